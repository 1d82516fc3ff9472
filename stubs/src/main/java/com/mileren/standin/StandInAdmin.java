/* Stand-in for the grid platform's service admin: makes the exported proxies Administrable and JoinAdmin (see README). */
package com.mileren.standin;

import java.rmi.Remote;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;

public interface StandInAdmin extends Remote, Administrable, JoinAdmin {
}
