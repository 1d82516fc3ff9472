/* Stand-in for the grid platform's log access: only the members the console calls (see README). */
package com.mileren.log;

public enum LogProcessType {
    GSA, GSC, GSM, ESM, LUS
}
