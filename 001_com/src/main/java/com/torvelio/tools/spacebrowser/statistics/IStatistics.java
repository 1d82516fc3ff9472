/*
 * Holds the operation codes that statistics are gathered for and the fixed slot numbers of the
 * nine traces. Fields in an interface are implicitly public, static and final, so every
 * implementer shares these constants.
 */
package com.torvelio.tools.spacebrowser.statistics;

//you need to add every new Trace code to _statisticsCodes in this interface



public interface IStatistics {

    /**
     * Boxed Integer codes; their values are neither contiguous nor in the order they are declared
     * here.
     */
    public Integer OC_BEFORE_READ = 2;
    public Integer OC_AFTER_READ_MULTIPLE = 12;
    public Integer OC_BEFORE_WRITE = 0;
    public Integer OC_BEFORE_UPDATE = 9;
    public Integer OC_BEFORE_NOTIFY = 4;
    public Integer OC_BEFORE_NOTIFY_TRIGGER = 15;
    public Integer OC_AFTER_NOTIFY_TRIGGER = 16;
    public Integer OC_BEFORE_TAKE = 3;
    public Integer OC_AFTER_TAKE_MULTIPLE = 14;

    public Integer OC_BEFORE_EXECUTE = 20;
    public Integer OC_AFTER_CHANGE = 25;


    /**
     * Lists all eleven codes above; the array reference is final, but its elements can still be
     * reassigned.
     */
    public Integer[] _statisticsCodes = {
            OC_BEFORE_READ, OC_AFTER_READ_MULTIPLE,
            OC_BEFORE_WRITE, OC_BEFORE_UPDATE,
            OC_BEFORE_NOTIFY, OC_BEFORE_NOTIFY_TRIGGER, OC_AFTER_NOTIFY_TRIGGER,
            OC_BEFORE_TAKE, OC_AFTER_TAKE_MULTIPLE, OC_BEFORE_EXECUTE,
            OC_AFTER_CHANGE,
    };


    /**
     * Trace slots run from 0 to 8 with no gaps and are independent of the operation codes above.
     */
    public static final int TRACE_INDEX_READ = 0;
    public static final int TRACE_INDEX_WRITE = 1;
    public static final int TRACE_INDEX_UPDATE = 2;
    public static final int TRACE_INDEX_TAKE = 3;
    public static final int TRACE_INDEX_NOTIFY_REGISTRATION = 4;
    public static final int TRACE_INDEX_NOTIFY_SENT = 5;
    public static final int TRACE_INDEX_NOTIFY_ACK = 6;
    public static final int TRACE_INDEX_EXECUTORS = 7;
    public static final int TRACE_INDEX_CHANGE = 8;

}
