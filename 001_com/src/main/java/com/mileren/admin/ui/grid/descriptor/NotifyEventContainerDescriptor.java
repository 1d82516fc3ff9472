/*
 * Reads notify container settings (batching, transactions, communication type, FIFO and
 * take-on-notify) from the details given at construction. It also builds a readable list of the
 * notified operations.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.events.notify.NotifyEventContainerServiceDetails;

public class NotifyEventContainerDescriptor extends EventContainerDescriptor {

    public NotifyEventContainerDescriptor(NotifyEventContainerServiceDetails details) {
        super(details);
    }

    private NotifyEventContainerServiceDetails details() {
        // The cast holds since the only constructor takes notify details.
        return (NotifyEventContainerServiceDetails) getPlainServiceDetails();
    }

    public int getBatchSize() {
        return details().getBatchSize();
    }

    public long getBatchTime() {
        return details().getBatchTime();
    }

    public boolean isTransactional() {
        return details().isTransactional();
    }

    public String getCommType() {
        return details().getCommType();
    }

    public boolean isFifo() {
        return details().isFifo();
    }

    public boolean isTakeOnNotify() {
        return details().isTakeOnNotify();
    }

    public boolean isPassArrayAsIs() {
        return details().isPassArrayAsIs();
    }

    /**
     * The operations notified on, e.g. "Write, Take".
     */
    public String getNotifyOperationsPresentation() {
        // Operations appear in the fixed order Write, Update, Take, Lease Expire; with none set
        // the result is empty.
        NotifyEventContainerServiceDetails d = details();
        StringBuilder sb = new StringBuilder();
        append(sb, d.isNotifyWrite(), "Write");
        append(sb, d.isNotifyUpdate(), "Update");
        append(sb, d.isNotifyTake(), "Take");
        append(sb, d.isNotifyLeaseExpire(), "Lease Expire");
        return sb.toString();
    }

    private static void append(StringBuilder sb, boolean on, String operation) {
        // A separator goes in only once something is already written; e.g. Write off with Update
        // and Take on gives "Update, Take".
        if (on)
            sb.append(sb.length() > 0 ? ", " : "").append(operation);
    }
}
