/* Stand-in for the grid platform's processing-unit details: only the members the console calls (see README). */
package org.openspaces.events.notify;

import org.openspaces.pu.service.PlainServiceDetails;

/** An event container notified by a space of the operations it registered for. */
public class NotifyEventContainerServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final int batchSize;
    private final long batchTime;
    private final boolean transactional;
    private final String commType;
    private final boolean notifyWrite;
    private final boolean notifyUpdate;
    private final boolean notifyTake;
    private final boolean notifyLeaseExpire;
    private final boolean fifo;
    private final boolean takeOnNotify;
    private final boolean passArrayAsIs;

    public NotifyEventContainerServiceDetails(String id, String spaceName, int batchSize, long batchTime,
                                              boolean transactional, String commType, boolean notifyWrite,
                                              boolean notifyUpdate, boolean notifyTake, boolean notifyLeaseExpire,
                                              boolean fifo, boolean takeOnNotify, boolean passArrayAsIs) {
        super(id, "event-container", "notify", spaceName, "Notify container on " + spaceName);
        this.batchSize = batchSize;
        this.batchTime = batchTime;
        this.transactional = transactional;
        this.commType = commType;
        this.notifyWrite = notifyWrite;
        this.notifyUpdate = notifyUpdate;
        this.notifyTake = notifyTake;
        this.notifyLeaseExpire = notifyLeaseExpire;
        this.fifo = fifo;
        this.takeOnNotify = takeOnNotify;
        this.passArrayAsIs = passArrayAsIs;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public long getBatchTime() {
        return batchTime;
    }

    public boolean isTransactional() {
        return transactional;
    }

    public String getCommType() {
        return commType;
    }

    public boolean isNotifyWrite() {
        return notifyWrite;
    }

    public boolean isNotifyUpdate() {
        return notifyUpdate;
    }

    public boolean isNotifyTake() {
        return notifyTake;
    }

    public boolean isNotifyLeaseExpire() {
        return notifyLeaseExpire;
    }

    public boolean isFifo() {
        return fifo;
    }

    public boolean isTakeOnNotify() {
        return takeOnNotify;
    }

    public boolean isPassArrayAsIs() {
        return passArrayAsIs;
    }
}
