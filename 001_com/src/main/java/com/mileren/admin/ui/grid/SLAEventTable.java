/*
 * Collects remote events from event producers into a Swing table of time, deployment, service and
 * description. addService registers one BasicEventConsumer per producer service ID with this panel
 * as listener. Those consumers call notify, which asks describe for three cells and, unless it
 * returns null, appends a timestamped row on the Swing event thread, puts an icon on the owning
 * tab and tells the observers. The row Vector is shared by the table model, the Delete and Clear
 * All buttons and getNumEvents. Subclasses pass their own descriptor and override describe to
 * choose and word the events shown.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.ui.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Date;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import net.jini.config.Configuration;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.jini.rio.core.ServiceElement;
import org.jini.rio.event.BasicEventConsumer;
import org.jini.rio.event.EventDescriptor;
import org.jini.rio.event.RemoteServiceEvent;
import org.jini.rio.event.RemoteServiceEventListener;
import org.jini.rio.event.SLAThresholdEvent;
import org.jini.rio.monitor.ProvisionMonitorEvent;

/**
 * Lists the SLA threshold events that the discovered event producers send: one event consumer is
 * registered with each producer added. A new row puts an icon on the owning tab until the table
 * is clicked, and observers are told of each new row. ProvisionFailureEventTable reuses it for
 * other events.
 */
public class SLAEventTable extends JPanel implements RemoteServiceEventListener {
    /** The event ID under which producers send SLA threshold events. */
    public static final long SLA_THRESHOLD_EVENT_ID = 0x534C41L;

    private static final Logger LOGGER = Logger.getLogger("com.mileren.admin.ui");
    /**
     * Column order matches the row arrays: index 0 holds the Date, 1 the deployment, 2 the service
     * and 3 the description; getNumEvents reads index 1.
     */
    private static final String[] COLUMNS = {"Time", "Deployment", "Service", "Description"};

    private final Configuration _config;
    private final EventDescriptor _descriptor;
    /**
     * Keyed by producer service ID, one consumer each; the concurrent map lets terminate remove
     * entries while iterating over its key set.
     */
    private final Map<ServiceID, BasicEventConsumer> _consumers = new ConcurrentHashMap<ServiceID, BasicEventConsumer>();
    /**
     * Each row is an Object[4]; rows are appended on the Swing event thread, and getNumEvents
     * locks the Vector to count over a stable list.
     */
    private final Vector<Object[]> _rows = new Vector<Object[]>();
    private final AbstractTableModel _model = new AbstractTableModel() {
        public int getRowCount() {
            return _rows.size();
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        public Object getValueAt(int row, int column) {
            return _rows.get(row)[column];
        }
    };
    private final JTable _table = new JTable(_model);
    private final ImageIcon _newItemIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/error.gif");
    private final Observatory _observatory = new Observatory();
    private JTabbedPane _tabbedPane;
    private Component _tabComponent;

    public SLAEventTable(JFrame parentFrame, Configuration config) {
        this(parentFrame, config, new EventDescriptor(RemoteServiceEvent.class, SLA_THRESHOLD_EVENT_ID));
    }

    protected SLAEventTable(JFrame parentFrame, Configuration config, EventDescriptor descriptor) {
        super(new BorderLayout());
        _config = config;
        _descriptor = descriptor;
        _table.getColumnModel().getColumn(0).setPreferredWidth(170);
        // A click anywhere in the table clears the new-event icon from the tab.
        _table.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                setTabIcon(null);
            }
        });
        add(new JScrollPane(_table), BorderLayout.CENTER);

        JButton delete = new JButton("Delete");
        delete.setToolTipText("Delete the selected events");
        delete.addActionListener(e -> {
            int[] rows = _table.getSelectedRows();
            // Removes from the highest selected index down so earlier removals do not shift rows
            // still to go: with rows 1 and 3 selected, 3 then 1 are removed, while the other order
            // would take what was row 4.
            for (int i = rows.length - 1; i >= 0; i--)
                _rows.remove(rows[i]);
            _model.fireTableDataChanged();
        });
        JButton clear = new JButton("Clear All");
        clear.setToolTipText("Delete all events");
        clear.addActionListener(e -> {
            _rows.clear();
            _model.fireTableDataChanged();
            setTabIcon(null);
        });
        JPanel buttons = new JPanel();
        buttons.add(delete);
        buttons.add(clear);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Until this is called, setTabIcon has no pane and changes nothing.
     */
    public void setTab(JTabbedPane tabbedPane, Component tabComponent) {
        _tabbedPane = tabbedPane;
        _tabComponent = tabComponent;
    }

    private void setTabIcon(ImageIcon icon) {
        // The tab index is looked up on each call rather than stored; when the component is not a
        // tab of the pane (index -1), nothing changes.
        if (_tabbedPane != null && _tabbedPane.indexOfComponent(_tabComponent) >= 0)
            _tabbedPane.setIconAt(_tabbedPane.indexOfComponent(_tabComponent), icon);
    }

    public void addObserver(Observer observer) {
        _observatory.addObserver(observer);
    }

    public void addService(ServiceItem item) {
        try {
            BasicEventConsumer consumer = new BasicEventConsumer(_descriptor, this, _config);
            consumer.register(item);
            // The new consumer is registered before it replaces the map entry, and only then is an
            // earlier consumer for the same ID terminated; if construction or registration throws,
            // the map keeps what it had.
            BasicEventConsumer old = _consumers.put(item.serviceID, consumer);
            if (old != null)
                old.terminate();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Registering for events of " + item.serviceID + " failed", e);
        }
    }

    public void removeService(ServiceID serviceID) {
        BasicEventConsumer consumer = _consumers.remove(serviceID);
        if (consumer != null)
            consumer.terminate();
    }

    public void terminate() {
        // removeService deletes from the map inside this loop, which the concurrent map's key set
        // allows.
        for (ServiceID serviceID : _consumers.keySet())
            removeService(serviceID);
    }

    public int getNumEvents(String opStringName) {
        int count = 0;
        // opStringName must not be null; a row matches when its deployment cell equals it.
        synchronized (_rows) {
            for (Object[] row : _rows)
                if (opStringName.equals(row[1]))
                    count++;
        }
        return count;
    }

    public void notify(RemoteServiceEvent event) {
        // describe runs on the caller's thread; the row is added later on the Swing event thread,
        // in the order notify posted them.
        final String[] row = describe(event);
        if (row == null)
            return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The time is taken when the row is added on the event thread, not from the event.
                _rows.add(new Object[]{new Date(), row[0], row[1], row[2]});
                _model.fireTableRowsInserted(_rows.size() - 1, _rows.size() - 1);
                setTabIcon(_newItemIcon);
                // Observers hear of each new row on the event thread.
                _observatory.stateChange();
            }
        });
    }

    /**
     * The deployment, service and description of an event, or null to leave it out.
     */
    protected String[] describe(RemoteServiceEvent event) {
        // A null deployment name or a missing element becomes an empty string in the cell.
        if (event instanceof ProvisionMonitorEvent) {
            ProvisionMonitorEvent pme = (ProvisionMonitorEvent) event;
            String opStringName = pme.getOperationalStringName();
            return new String[]{opStringName == null ? "" : opStringName,
                    pme.getServiceElement() == null ? "" : pme.getServiceElement().getName(), event.toString()};
        }
        if (event instanceof SLAThresholdEvent) {
            ServiceElement element = ((SLAThresholdEvent) event).getServiceElement();
            // The element must not be null here: its deployment and name fill the first two cells.
            return new String[]{element.getOperationalStringName(), element.getName(), event.toString()};
        }
        // Any other event is listed with blank deployment and service.
        return new String[]{"", "", event.toString()};
    }

    static class Observatory extends Observable {
        void stateChange() {
            // Observable.notifyObservers does nothing unless the changed flag is set, and it
            // clears the flag again.
            setChanged();
            notifyObservers();
        }
    }
}
