/*
 * Opens a frame showing a Jini ServiceItem's Service UI components as tabs. The constructor reads
 * the Name and ApplianceInfo attributes and loads the UI factories on a UIComponentFetcher thread.
 * Meanwhile a daemon Timer runs WaitingToLoadTask, which shows a non-modal delay warning, and
 * TimeoutTask, which interrupts the fetcher. After waiting on the fetcher, the constructor cancels
 * both tasks and turns a timeout or load error into an exception. Only then does it add the host
 * tab and Close button and show the frame. The fetcher fills the shared tabpane and
 * jComponentList; terminate calls each component's own terminate method before disposing.
 */
package com.mileren.admin.ui.serviceui;

import com.mileren.admin.ui.util.UIHelper;
import com.mileren.internal.utils.concurrent.GSThread;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JWindow;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Name;
import net.jini.lookup.ui.factory.JComponentFactory;
import net.jini.lookup.ui.factory.JDialogFactory;
import net.jini.lookup.ui.factory.JFrameFactory;
import net.jini.lookup.ui.factory.JWindowFactory;

import org.jini.rio.entry.ApplianceInfo;
import org.jini.rio.resources.serviceui.UILoader;

public class AdminViewer extends JFrame {
    private JButton closeB;
    /**
     * The service whose UI is shown; the constructor casts its Object argument to ServiceItem, so
     * any other type fails there with ClassCastException.
     */
    ServiceItem item = null;
    Entry[] attrs;
    JTabbedPane tabpane;
    JPanel base;
    JPanel substrate;
    /**
     * Factory objects returned by UILoader and written by the fetcher thread; null until loading
     * succeeds.
     */
    Object[] uiComponents;
    /**
     * Every tab component the fetcher created, including launch panels; terminate walks this list.
     */
    List<JComponent> jComponentList = new ArrayList<JComponent>();
    /**
     * Default startup limit in milliseconds: 30 * 1000 = 30000, that is 30 seconds.
     */
    public static final long DEFAULT_DELAY = 30L*1000L;


    public AdminViewer(String titlePrefix, Object object) throws Exception {
        this(titlePrefix, object, DEFAULT_DELAY);
    }

    public AdminViewer(Object object) throws Exception {
        this(null, object, DEFAULT_DELAY);
    }
    /**
     * Constructor for AdminViewer.
     *
     * @throws Exception if the UI components could not be loaded in time
     */
    public AdminViewer(String titlePrefix, Object object, long startupDelay)
            throws Exception {
        ImageIcon frameIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/jspacesIcon.gif");
        setIconImage(frameIcon.getImage());
        item = (ServiceItem) object;
        attrs = item.attributeSets;
        substrate = new JPanel();
        substrate.setLayout(new BorderLayout(8, 8));
        base = new JPanel();
        base.setLayout(new BorderLayout(8, 8));
        tabpane = new JTabbedPane();


        String svcName = null;
        Name name = getName(attrs);
        if (name != null) {
            svcName = name.name;
            setTitle(svcName + " Administration UI");
        } else {
            // Without a Name attribute, the service's class name stands in for the name in the
            // delay dialog and the error messages, and the title omits it.
            svcName = item.service.getClass().getName();
            setTitle("Administration UI");
        }
        // A non-null titlePrefix replaces the name-based title; for example, prefix "Space" gives
        // "Space Administration UI" even when a Name attribute exists.
        if (titlePrefix != null) {
            setTitle(titlePrefix + " Administration UI");
        }


        ApplianceInfo aInfo = getApplianceInfo(attrs);

        // Schedule a task to control AdminViewer load time
        Timer taskTimer = new Timer(true);
        // Both tasks are scheduled from this single clock reading. The timer above is a daemon, so
        // its thread does not by itself keep the JVM running.
        long now = System.currentTimeMillis();

        UIComponentFetcher uiFetcher = new UIComponentFetcher();

        // Schedule a task to notify user that the load operation is
        // taking longer than expected
        WaitingToLoadTask waitingToLoadTask = null;
        // Without ApplianceInfo, the warning dialog shows "unknown" for both host name and
        // address.
        if (aInfo != null)
            waitingToLoadTask = new WaitingToLoadTask(svcName, aInfo.hostName, aInfo.hostAddress);
        else
            waitingToLoadTask = new WaitingToLoadTask(svcName, "unknown", "unknown");

        // Schedule a task to interrupt/abort the component load in case
        // it is taking too long or it will never finish
        TimeoutTask timeoutTask = new TimeoutTask(uiFetcher);

        // Schedule
        taskTimer.schedule(waitingToLoadTask, new Date(now+Math.min(5*1000, startupDelay)));
        // The warning fires after min(5000, startupDelay) ms and the timeout after startupDelay
        // ms. With the 30000 ms default they fire at 5 s and 30 s; with a startupDelay of 2000
        // both fire at 2 s.
        taskTimer.schedule(timeoutTask, new Date(now+startupDelay));

        // Fetch UI Components in a separate thread
        uiFetcher.start();

        // Wait for the fetch at most the expected startup time
        try {
            // join returns when the fetcher ends or after startupDelay ms, whichever comes first,
            // and does not stop the fetcher. The catch covers an interrupt of the constructing
            // thread itself, which is reported with the same timeout message.
            uiFetcher.join(startupDelay);
        } catch (InterruptedException e) {
            throw new Exception("Unable to obtain Service UI attributes for " +
                    svcName + " in allotted time of " +startupDelay/1000 + " seconds");
        }

        // Cancel the waiting notification
        waitingToLoadTask.cancel();
        // The dialog exists only if the warning task has already run; disposing it here removes
        // the warning once loading has finished or timed out.
        if(waitingToLoadTask.dialog != null)
            waitingToLoadTask.dialog.dispose();

        // The fetcher's interrupt flag is the timeout signal, set by TimeoutTask when startupDelay
        // has passed.
        if(uiFetcher.isInterrupted()) {// Check for interrupt set by TimeoutTask

            // Interrupted by Timeout task throw a new Exception
            throw new Exception("Unable to obtain Service UI attributes for " +
                        svcName + " in allotted time of " +startupDelay/1000 + " seconds");
        }

        // Cancel the last scheduled task
        timeoutTask.cancel();

        // Propagate any exception thrown by the fetcher
        if(uiFetcher.exception != null)
            throw uiFetcher.exception;

        // The host tab is added after the fetched tabs, so it appears last.
        if (aInfo != null) {
            ApplianceInfoPanel aInfoPanel = new ApplianceInfoPanel();
            aInfoPanel.setApplianceInfo(aInfo);
            tabpane.add("Host Attributes", aInfoPanel);
        }

        JPanel buttonPanel = new JPanel();
        // The button row may take any width but is limited to 50 pixels in height.
        buttonPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 8));
        closeB = new JButton("Close");
        closeB.setToolTipText("Close the window");
        closeB.addActionListener(new DismissHandler());
        buttonPanel.add(closeB);

        base.add(tabpane, BorderLayout.CENTER);
        base.add(buttonPanel, BorderLayout.SOUTH);
        substrate.add(BorderLayout.CENTER, base);
        substrate.add(BorderLayout.SOUTH, buttonPanel);
        display();
    }

    /**
     * Get UI Components
     */
    public Object[] getUIComponents() {
        // Returns an empty array rather than null before loading. Otherwise it returns a new array
        // holding the same factory references, so callers cannot reorder the stored one.
        if (uiComponents == null)
            return new Object[0];

        Object[] comps = new Object[uiComponents.length];
        System.arraycopy(uiComponents, 0, comps, 0, uiComponents.length);
        return (comps);
    }

    /**
     * Closes the viewer when the Close button is pressed.
     */
    public class DismissHandler implements ActionListener {
        /**
         * Same teardown as closing the window.
         */
        public void actionPerformed(ActionEvent e) {

            terminate();
        }
    }

    /**
     * Displays AdminViewer onscreen .
     */
    private void display() {
        // Closing the window runs terminate, so loaded components are told to stop before the
        // frame is disposed.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                terminate();
            }
        };
        addWindowListener(l);
        Container container = getContentPane();
        if (container != null) {
            container.add(substrate);
        }
        // Fixed initial size of 490 x 505 at screen position (50, 100).
        setSize(490, 505);
        setLocation(50, 100);
        setVisible(true);
    }

    /**
     * Get the correct component.
     *
     * @param factory
     * @param item
     * @return JComponent.
     * @throws Exception
     */
    private JComponent getComponent(Object factory, Object item) throws Exception {
        JComponent uiComponent = null;
        Class factoryClass = factory.getClass();

        // Frame, window and dialog factories are not embedded; each gets a LaunchPanel whose
        // button opens the UI on demand. A JComponentFactory's component goes into the tab
        // directly, and its accessible name, defaulting to its class name, later becomes the tab
        // title. Any other factory type yields null.
        if (JFrameFactory.class.isAssignableFrom(factoryClass)) {
            uiComponent = new LaunchPanel(factory, item);
        } else if (JWindowFactory.class.isAssignableFrom(factoryClass)) {
            uiComponent = new LaunchPanel(factory, item);
        } else if (JComponentFactory.class.isAssignableFrom(factoryClass)) {
            JComponentFactory fac = (JComponentFactory) factory;
            uiComponent = (JComponent) fac.getJComponent(item);
            String name = uiComponent.getAccessibleContext().getAccessibleName();
            if (name == null)
                uiComponent.getAccessibleContext().setAccessibleName(uiComponent.getClass().getName());
        } else if (JDialogFactory.class.isAssignableFrom(factoryClass)) {
            uiComponent = new LaunchPanel(factory, item);
        }
        return uiComponent;
    }

    /**
     * Helper class for load via separate thread.
     */
    class UIComponentFetcher extends GSThread {
        /**
         * Holds any exception from loading or building a component, for the constructor to rethrow
         * after join.
         */
        Exception exception;

        public UIComponentFetcher() {
            super("UIComponentFetcher");
        }

        public void run() {
            try {
                uiComponents = UILoader.loadUI(item);

                if (uiComponents != null) {
                    // Walks the array from the last factory to the first, and tabpane.add appends,
                    // so tabs appear in reverse order of the loader's array: factories [A, B, C]
                    // give tabs C, B, A.
                    for (int i = uiComponents.length - 1; i >= 0; i--) {
                        // Stop if the thread was interrupted after timing out
                        if(isInterrupted())
                            break;

                        JComponent jComp = getComponent(uiComponents[i], item);
                        if (jComp != null) {
                            String name = jComp.getAccessibleContext().getAccessibleName();
                            // The accessible name becomes the tab title; for a LaunchPanel it is
                            // the factory class name.
                            tabpane.add(name, jComp);
                            jComponentList.add(jComp);
                        } else {
                            // Factories of unrecognised types get no tab and are only reported on
                            // stderr.
                            System.err.println("Unsupported UI class");
                        }
                    }
                }
            } catch (Exception e) {
                // The first exception ends the loop, so tabs already added stay but later
                // factories are skipped.
                exception = e;
            }

        }
    }

    /**
     * When task is run it interrupts specified thread
     * indicating that the thread is most likely hung
     * and failed to load within expected timeframe
     */
    private static class TimeoutTask extends TimerTask{
        Thread thread;

        TimeoutTask(Thread thread){
            this.thread = thread;
        }
        public void run() {
            // The fetcher notices this only between factories through isInterrupted, and the
            // constructor reads the same flag to decide whether to throw the timeout exception.
            thread.interrupt();
            System.out.println("Cancelled Admin Viewer startup");
        }
    }

    /**
     * If task is run it pops up dialog to provide a feedback
     * to the user that the load is taking longer then expected.
     */
    private static class WaitingToLoadTask extends TimerTask{
        String svcName;
        String hostName;
        String hostAddress;
        /**
         * Set only once run has executed; the constructor disposes it after the fetch.
         */
        JDialog dialog;

        WaitingToLoadTask(String svcName, String hostName, String hostAddress){
            this.svcName = svcName;
            this.hostName = hostName;
            this.hostAddress = hostAddress;
        }

        public void run() {
            JOptionPane pane = new JOptionPane(
                                        "<html>"+
                                        "<font color=black>" +
                                        "Waiting to load UI Components for the " +
                                        "</font>" +
                                        "<br>" +
                                        "<font color=blue>"+ svcName  +"</font>"+
                                        "<font color=black>"+ " service running " + "on<br>"+
                                        "machine: <font color=blue>" + hostName +
                                        "</font>"+
                                        "<font color=black>"+ " address: " +
                                        "</font>" +
                                        "<font color=blue>" + hostAddress + "</font>"+
                                        "<br>"+
                                        "<font color=black>" +
                                        "The timeframe is longer then " + "expected,<br>"+
                                        "verify network connections." +
                                        "</font>" +
                                        "</html>",
                                        JOptionPane.WARNING_MESSAGE);
            dialog = pane.createDialog(null, "Network Delay");
            // Non-modal, so setVisible returns at once instead of blocking the timer thread until
            // the user closes the warning.
            dialog.setModal(false);
            dialog.setVisible(true);
        }
    }

    /**
     * Panel with a button that launches a frame, window or dialog service UI.
     */
    private static class LaunchPanel extends JPanel {
        Object uiObj;

        LaunchPanel(final Object factory, final Object item) {
            // The factory class name labels the button and, through the accessible name, the tab.
            String info = factory.getClass().getName();
            getAccessibleContext().setAccessibleName(info);
            JButton button = new JButton("Launch " + info);
            button.addActionListener(new ActionListener() {
                Class factoryClass = factory.getClass();

                public void actionPerformed(ActionEvent ae) {

                    try {

                        // Each click asks the factory for a new frame, window or dialog, and uiObj
                        // keeps only the last one. Exceptions from the factory are reported
                        // through UIHelper.showError instead of propagating out of the click
                        // handler.
                        if (JFrameFactory.class.isAssignableFrom(factoryClass))
                            launchFrameUI(factory, item);
                        else if (JWindowFactory.class.isAssignableFrom(factoryClass))
                            launchWindowUI(factory, item);
                        else if (JDialogFactory.class.isAssignableFrom(factoryClass))
                            launchDialogUI(factory, item);



                    } catch (Exception e) {
                        UIHelper.showError(e, "Creating Service UI Factory");
                    }
                }
            });
            add(button);
        }

        private void launchFrameUI(Object factory, Object item) {
            JFrameFactory fac = (JFrameFactory) factory;
            JFrame frame = fac.getJFrame(item);
            frame.validate();
            frame.setSize(frame.getSize());
            frame.setLocation(frame.getLocation());
            frame.pack();
            frame.setVisible(true);
            uiObj = frame;
        }

        private void launchWindowUI(Object factory, Object item) {
            JWindowFactory fac = (JWindowFactory) factory;
            JWindow win = fac.getJWindow(item);
            win.validate();
            win.pack();
            win.setVisible(true);
            uiObj = win;
        }

        private void launchDialogUI(Object factory, Object item) {
            JDialogFactory fac = (JDialogFactory) factory;
            JDialog d = fac.getJDialog(item);
            d.validate();
            d.pack();
            d.setVisible(true);
            uiObj = d;
        }
    }

    /**
     * Called by the Close button and by closing the window. Each component's public no-argument
     * terminate method is found by reflection and invoked. Components without one, such as launch
     * panels, throw NoSuchMethodException, which is swallowed so the loop moves on to the next
     * component.
     */
    public void terminate() {
        Iterator<JComponent> it = jComponentList.iterator();
        while (it.hasNext()) {
            try {
                Object jComp = it.next();
                Method terminate = jComp.getClass().getMethod("terminate", (Class[])null);
                terminate.invoke(jComp, (Object[])null);
            } catch (Exception e) {
            }
        }

        dispose();
    }

     /**
      * Returns the first ApplianceInfo entry in the attribute array, or null if there is none.
      */
     ApplianceInfo getApplianceInfo(Entry[] attrs) {
        for (int x=0;x<attrs.length;x++) {
            if (attrs[x] instanceof ApplianceInfo)
               return ((ApplianceInfo)attrs[x]);
        }
        return (null);
    }

     /**
      * Returns the first Name entry, or null when the service has no Name attribute.
      */
     Name getName(Entry[] attrs) {
        for (int x=0;x<attrs.length;x++) {
            if (attrs[x] instanceof Name)
               return ((Name)attrs[x]);
        }
        return (null);
    }
}
