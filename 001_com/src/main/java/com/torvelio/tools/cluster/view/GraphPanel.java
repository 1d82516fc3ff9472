/*
 * Abstract Swing component that draws cluster members as a force-directed graph, lets the user
 * drag nodes and open per-member popup menus, and fetches each member's object count in the
 * background. Nodes enter through addNode or through findNodeByID, which creates a missing node
 * from a resolved GUI id; addEdge links them by their index in nodesList. setGraphPanel must run
 * before start, which launches the relaxer thread; it calls relax about every 100 ms while
 * isInvokeRelax holds. paintComponent then double-buffers the edges and hands each node to the
 * subclass's paintNode. Menu actions use the node stored in clickedNode by the last right-click.
 */
package com.torvelio.tools.cluster.view;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.internal.utils.concurrent.GSTimer;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.exception.SpaceStoppedException;
import com.torvelio.jmx.util.JMXUtilities;
import com.torvelio.kernel.IConsumerObject;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.WorkingGroup;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.JConsoleUIUtils;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;



public abstract class GraphPanel extends JComponent implements Runnable , MouseListener,MouseMotionListener, ActionListener {

    /**
     * System property that sets graphStep; the constructor reads it with a default of "5".
     */
    private final static String PROPERTY_STEP = "cluster.view.GraphPanel.step";
	
	protected Component parent;
	/**
	 * Used for edge clamping in relax and for hit testing in getClickedNode; the zoom methods swap
	 * it between the two NODE_RADIUS constants.
	 */
	protected int nodeRadius;
	/**
	 * Repulsion range in relax, 2.4 times nodeRadius (radius 23 gives 55, radius 15 gives 36); it
	 * is computed only in setGraphPanel, so the zoom methods leave it unchanged.
	 */
	protected int nodeDistance;
	/**
	 * Rest length that the zoom methods copy into every existing edge.
	 */
	protected int edgeLength;
	/**
	 * Largest distance in pixels a node may move along each axis in one relax pass.
	 */
	protected int graphStep;
	/**
	 * Number of valid entries in nodesList; loops run to this count rather than size(), and
	 * addNode and reset keep the two in step.
	 */
	int  nnodes;
	/**
	 * Edge.from and Edge.to hold indexes into this list, so entries are only appended, or the list
	 * is replaced as a whole by reset.
	 */
	protected ArrayList<Node> nodesList = new ArrayList<Node>( 100 );
    Image imgMember;
	/**
	 * Set on the back buffer before paintNode is called, so subclass outlines draw with a 2-pixel
	 * line.
	 */
	BasicStroke strokeNormal = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
    // dotted line definition
	BasicStroke strokeDotted = new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0, 
		new float[] { 2f, 6f, 2f, 6f }, 0);
    // backward replication definition
	BasicStroke strokeBackward = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
	/**
	 * Number of valid entries in edgesList, advanced by addEdge.
	 */
	protected int nedges;
    protected ArrayList<Edge> edgesList = new ArrayList<Edge>( 100 );
	/**
	 * Thread running run(); its loop continues only while this field refers to the running thread.
	 */
	Thread relaxer;
	
	/**
	 * When set, run blocks in wait() after its next pass until start() calls notify.
	 */
	boolean paused;
	boolean stress;
	boolean random;
	/**
	 * Gate checked by relax; setRelaxAllowed sets it and its timer clears it after RELAX_DURATION.
	 * It starts true with no timer, so the layout keeps moving until the first setRelaxAllowed
	 * call schedules the cutoff.
	 */
	protected boolean isInvokeRelax = true;
	/**
	 * Node being dragged or double-clicked, chosen as the node nearest the pointer.
	 */
	Node   pick;
    Node   source;
	/**
	 * Holds pick's fixed flag from before the press, so mouseReleased can restore it after the
	 * node was pinned for the drag.
	 */
	boolean pickfixed;
	/**
	 * Back buffer; paintComponent recreates it whenever the panel size changes.
	 */
	Image offscreen;
	Dimension offscreensize;
    /**
     * Also read by getClickedNode for label font metrics.
     */
    Graphics2D  offgraphics;
    final Color fixedColor  = Color.red;
  final Color selectColor = Color.pink;
    final Color edgeColor   = Color.black;
    final Color nodeColor   = new Color(143, 143, 190);
    final Color stressColor = Color.darkGray;
    final Color arcColor1 = Color.black;
    final Color arcColor2 = Color.black;
    final Color arcColor3 = Color.black;
    /**
     * Padding added to the label width for the rectangle hit box; a 30-pixel label gives a
     * 40-pixel box, 20 each side of the centre.
     */
    protected final int rectWidthIncrement = 10;

    /**
     * Zooming in pairs the small radius with the large edge length and small font; zooming out
     * pairs the opposite values.
     */
    public static final int NODE_RADIUS_SMALL = 15;
    public static final int NODE_RADIUS_LARGE = 23;
    public static final int EDGE_LENGTH_SMALL = 80;
    public static final int EDGE_LENGTH_LARGE = 240;
    public static final Font FONT_SIZE_SMALL = new Font("Tahoma", Font.PLAIN, 9);
    public static final Font FONT_SIZE_LARGE = new Font("Tahoma", Font.PLAIN, 11);
    /**
     * Font applied to the back buffer just before the nodes are painted.
     */
    private Font curFont = FONT_SIZE_LARGE;
    
    /**
     * Selects the hit-test shape in getClickedNode: a square of side nodeRadius, or a box as wide
     * as the label.
     */
    private boolean _isOvalShapeMode = true;

    // panels
    private JPopupMenu mirrorSpaceManagementPopupMenu;
    /**
     * Items of the menu shown for members whose status is "MirrorAlive".
     */
    private JMenuItem mirrorConnectionsMenuItem;
    private JMenuItem selMirrorMemberNameMenuItem;
    private JMenuItem launchJConsoleForMirrorMenuItem;

    /**
     * Menu shown for members whose status is "Alive".
     */
    private JPopupMenu spaceManagementPopupMenu;
    private JMenuItem classesMenuItem ;
    private JMenuItem transactionsMenuItem;
    private JMenuItem queryMenuItem;
    private JMenuItem statisticsMenuItem;
    private JMenuItem connectionsMenuItem;
    private JMenuItem benchmarkMenuItem;
    private JMenuItem selMemberNameMenuItem;
    private JMenuItem launchJConsoleMenuItem;

    /**
     * Node under the last right-click that opened a menu; actionPerformed reads its ServiceID.
     */
    private Node clickedNode;

    /**
     * Length of the relax window, 5000 ms.
     */
    private static final int RELAX_DURATION = 1000 * 5;

    /**
     * Background queue that Node.calculateCountObjects feeds; CounterCalculatorConsumer processes
     * the queued nodes.
     */
    private final WorkingGroup<Node> _workingGroup;

    /**
     * Value returned by the second manageJConsoleMenuItem call, passed to createJConsoleCommand
     * when JConsole is launched.
     */
    private String _calculatedJavaHome;

    private final static Logger _logger = Logger.getLogger("com.mileren.admin.ui.cluster.view");

    /**
     * _parentFrame is assigned first because initPopupMenu passes it to the JConsole helpers; the
     * motion listener is not added here but only while a button is held.
     */
    public GraphPanel(JFrame parentFrame) {

        _parentFrame = parentFrame;

        addMouseListener(this);

        // A non-numeric property value makes parseInt throw here, so construction fails.
        graphStep = Integer.parseInt(System.getProperty(PROPERTY_STEP, "5"));
        
        initPopupMenu();

        // Count requests from nodes run in CounterCalculatorConsumer.dispatch on the working
        // group's threads rather than on the Swing thread.
        _workingGroup = new WorkingGroup<Node>(new CounterCalculatorConsumer(), 5, "UI-Cluster-RuntimeInfo-view", 1, 
                10, 15000L);
        _workingGroup.start();
    }

	
	/**
	 * Must be called before start(), which calls isAlive on the relaxer created here; the thread
	 * is created but not started.
	 */
	public void setGraphPanel(Component parent, int nodeRadius, int edgeLen ) {
		try {
			this.parent = parent;
            this.nodeRadius = nodeRadius;
            this.nodeDistance = (int)(1.2 * 2.0 * nodeRadius);
			this.edgeLength = edgeLen;
			this.relaxer = new Thread(this);
		}
		catch (NumberFormatException ex) {
			graphStep = 5;
		}
        catch(Exception ex)
        {
            if(_logger.isLoggable(Level.SEVERE)){
                _logger.log(Level.SEVERE, ex.toString(), ex);
            }
        }
	}
	
	/**
	 * Only the first node whose label matches receives the ID; if no label matches, nothing
	 * changes.
	 */
	public void setSpaceIDToNode(ServiceID spaceID, String lbl) {
		for (Node node : nodesList) {
			if (node.lbl.equals(lbl)) {
				node.setServiceID(spaceID);
				break;
			}
		}
		
	}
	
	/**
	 * Called for each node on every paint with the back buffer, which already has curFont and
	 * strokeNormal set; fm is taken before curFont is applied, so for one paint after a zoom
	 * change it measures the previous font.
	 */
	public abstract void paintNode(Graphics g, Node n, FontMetrics fm);

    /**
     * Called on a double-click after the chosen node has been moved to the click point.
     */
    public abstract void performNodeAction(Node node);
	
	/**
	 * Smaller nodes and longer edges spread the graph out; reopening the relax window lets the
	 * layout settle to the new lengths.
	 */
	public void increaseZoom() {

        nodeRadius = NODE_RADIUS_SMALL;
        edgeLength = EDGE_LENGTH_LARGE;
        curFont = FONT_SIZE_SMALL;
        // Only existing edges get the new length; later edges keep the len passed to addEdge.
        updateEdgeLength(edgeLength);

        this.setRelaxAllowed();
	}

	/**
	 * Restores the larger nodes, shorter edges and larger font, then reopens the relax window the
	 * same way.
	 */
	public void decreaseZoom() {

        nodeRadius = NODE_RADIUS_LARGE;
        edgeLength = EDGE_LENGTH_SMALL;
        curFont = FONT_SIZE_LARGE;
        updateEdgeLength(edgeLength);

        this.setRelaxAllowed();
	}

    private Timer refreshTimer = null;
    /**
     * Cancelling the previous timer makes each call restart the window rather than letting an
     * earlier timer cut it short; calls at 0 s and 3 s stop relaxing at 8 s.
     */
    protected void setRelaxAllowed() {
        isInvokeRelax = true;
        if (refreshTimer != null)
            refreshTimer.cancel();
        refreshTimer = new GSTimer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                isInvokeRelax = false;
                // The task cancels its own timer once it has run.
                refreshTimer.cancel();
            }
        };
        long curTime  = System.currentTimeMillis();
        refreshTimer.schedule(timerTask, new Date(curTime + RELAX_DURATION));
    }

	/**
	 * Synchronized with relax and addNode so the relaxer never sees half-cleared state; the lists
	 * are replaced rather than cleared, and open menus are hidden.
	 */
	public synchronized void reset () {
            nnodes = 0;
            nodesList = new ArrayList<Node>( 100 );
            nedges = 0;
            edgesList = new ArrayList<Edge>( 100 );
            pick = null;
            source = null;
            spaceManagementPopupMenu.setVisible(false);
            mirrorSpaceManagementPopupMenu.setVisible(false);
	}

    private void updateEdgeLength(int edgeLen) {
        int listSize = edgesList.size();
        for (int i = 0; i < listSize; i++) {
            edgesList.get(i).len = edgeLen;
        }
    }

    /**
     * Builds two menus: a full one for regular members and a shorter one for mirrors; each starts
     * with a bold item whose text is set to the member label at popup time.
     */
    private void initPopupMenu() {
        spaceManagementPopupMenu = new JPopupMenu();

        // items to be set at popup time
        selMemberNameMenuItem = new javax.swing.JMenuItem();

        classesMenuItem = new javax.swing.JMenuItem("Data Types");
        transactionsMenuItem = new javax.swing.JMenuItem("Transactions");
        queryMenuItem = new javax.swing.JMenuItem("Query");
        statisticsMenuItem = new javax.swing.JMenuItem("Statistics");
        connectionsMenuItem = new javax.swing.JMenuItem("Connections");

        spaceManagementPopupMenu.add(selMemberNameMenuItem);
        spaceManagementPopupMenu.addSeparator();
        spaceManagementPopupMenu.add(classesMenuItem);
        spaceManagementPopupMenu.add(transactionsMenuItem);
        spaceManagementPopupMenu.add(queryMenuItem);
        spaceManagementPopupMenu.add(statisticsMenuItem);
        spaceManagementPopupMenu.add(connectionsMenuItem);

        benchmarkMenuItem = new JMenuItem("Benchmark");
        benchmarkMenuItem.addActionListener(this);
        spaceManagementPopupMenu.add(benchmarkMenuItem);

        launchJConsoleMenuItem = new JMenuItem("Launch JConsole...");
        // The helper is called once for each JConsole item; the field keeps only the second call's
        // return value.
        _calculatedJavaHome = JConsoleUIUtils.manageJConsoleMenuItem(_parentFrame, launchJConsoleMenuItem, "", _logger, false, false, _parentFrame);
        launchJConsoleForMirrorMenuItem = new JMenuItem("Launch JConsole...");
        _calculatedJavaHome = JConsoleUIUtils.manageJConsoleMenuItem(_parentFrame, launchJConsoleForMirrorMenuItem, "", _logger, false, false, _parentFrame);

        spaceManagementPopupMenu.addSeparator();
        spaceManagementPopupMenu.add(launchJConsoleMenuItem);

        // set text font
        Font curFont = selMemberNameMenuItem.getFont();
        selMemberNameMenuItem.setFont(curFont.deriveFont(Font.BOLD));

        selMemberNameMenuItem.addActionListener(this);
        classesMenuItem.addActionListener(this);
        transactionsMenuItem.addActionListener(this);
        queryMenuItem.addActionListener(this);
        statisticsMenuItem.addActionListener(this);
        connectionsMenuItem.addActionListener(this);
        launchJConsoleMenuItem.addActionListener(this);



        mirrorSpaceManagementPopupMenu = new JPopupMenu();

        // items to be set at popup time
        selMirrorMemberNameMenuItem = new javax.swing.JMenuItem();

        mirrorConnectionsMenuItem = new javax.swing.JMenuItem("Connections");

        // set text font
        selMirrorMemberNameMenuItem.setFont(curFont.deriveFont(Font.BOLD));

        mirrorSpaceManagementPopupMenu.add(selMirrorMemberNameMenuItem);
        mirrorSpaceManagementPopupMenu.addSeparator();
        mirrorSpaceManagementPopupMenu.add(mirrorConnectionsMenuItem);
        mirrorSpaceManagementPopupMenu.addSeparator();
        mirrorSpaceManagementPopupMenu.add(launchJConsoleForMirrorMenuItem);

        launchJConsoleForMirrorMenuItem.addActionListener(this);
        selMirrorMemberNameMenuItem.addActionListener(this);
        mirrorConnectionsMenuItem.addActionListener(this);
    }

    /**
     * Operation items pass their own text as the operation name, title items pass null to select
     * the member only, and JConsole items build a JMX URL from the member's JNDI URL and run the
     * command. Each branch depends on clickedNode being set by mousePressed before the menu
     * appeared.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == classesMenuItem
                || source == queryMenuItem
                || source == statisticsMenuItem
                || source == connectionsMenuItem
                || source == transactionsMenuItem
                || source == benchmarkMenuItem
                || source == mirrorConnectionsMenuItem) {
            SpaceBrowser.getInstance().selectSpaceOperationNode(
                    clickedNode.getServiceID(),
                    ((JMenuItem) source).getText());
        } else if (source == selMemberNameMenuItem
                || source == selMirrorMemberNameMenuItem) {
            SpaceBrowser.getInstance().selectSpaceOperationNode(
                    clickedNode.getServiceID(), null);
        } else if (source == launchJConsoleMenuItem
                || source == launchJConsoleForMirrorMenuItem) {
            String jndiURL = SpaceBrowser.getInstance().getJndiURL(
                    clickedNode.getServiceID());
            String jmxServiceURL = JMXUtilities.createJMXUrl(jndiURL);

            String[] commandArray = JConsoleUIUtils.createJConsoleCommand(_parentFrame, jmxServiceURL, _calculatedJavaHome);
            // A null command array means nothing is launched; a failing exec is only logged.
            if (commandArray != null) {
                try {
                    Runtime.getRuntime().exec(commandArray);
                } catch (IOException ioe) {
                    if (_logger.isLoggable(Level.SEVERE))
                    {
                        _logger.log(Level.SEVERE, ioe.toString(), ioe);
                    }
                }
            }
        }
    }

	/**
	 * Linear search over the first nnodes entries; if no match is found, the id is split into
	 * cluster, group and member, and a new non-mirror node without a ServiceID is appended. A
	 * lookup therefore never fails but may add a node.
	 */
	private int findNodeByID(String nodeID) {
		for (int i = 0 ; i < nnodes ; i++) {
			if (nodesList.get(i).getNodeId().equals(nodeID))
				return i;
		}
        String [] resultArray = JSpaceUIUtils.resolveClusterGuiId(nodeID);
        String clusterName = resultArray[0];
        String groupName = resultArray[1];
        String memberName = resultArray[2];
		return addNode(memberName, clusterName, groupName, null, false);
	}
	
	/**
	 * Places the node at random inside x 30 to 330 and y 30 to 230 and stores it at index nnodes;
	 * with nnodes at 3, the node goes to index 3 and 3 is returned. Duplicate labels are not
	 * checked.
	 */
	protected synchronized int addNode ( String lbl , String clusterName, String clusterGroupName, ServiceID ID, boolean isMirror)
	{ 
		double x = 30 + (300 *Math.random ( ));
		double y = 30 + (200 *Math.random ( ));
		Node n = new Node (x, y, false, lbl, clusterName, clusterGroupName, ID, isMirror);
		nodesList.add(nnodes, n);
		return nnodes++;
	}
    /**
     * Both endpoints are resolved by id and created if missing; the target node is marked
     * isTarget, and the endpoint lookup runs again through getNodebyId.
     */
    synchronized void addEdge(String fromGUIId, String toGUIId, int len, boolean bVisible, boolean backwardRepl) {
		Edge e = new Edge ( );
		e.from = findNodeByID(fromGUIId);
		e.to = findNodeByID(toGUIId);
		e.len = len;
		e.visible = bVisible;
		e.setStatus(1);
		e.backwardRepl = backwardRepl;
		edgesList.add (nedges++, e);
        getNodebyId(toGUIId).isTarget = true;
	}		
	/**
	 * Starts the thread on the first call; notify wakes run if it is blocked after a pause.
	 */
	public synchronized void start ( ) {
		if (!relaxer.isAlive ( )) relaxer.start ( );
		paused = false;
		notify ( );
	}
	/**
	 * Takes effect only after the current wait(100) ends, at which point run blocks.
	 */
	public void stop ( ) {
		paused = true;
	}
	/**
	 * Waiting on the monitor rather than sleeping lets start()'s notify cut the pause short; an
	 * interrupt is logged and the loop continues.
	 */
	public void run ( ) {
		Thread me = Thread.currentThread ( );
		while (relaxer == me) {
			relax ( );
			try {
				synchronized(this) {
                    wait(100);
				}
				if (paused) {
					synchronized (this) { wait ( ); }
				}
			}
			catch (InterruptedException e) {
                if(_logger.isLoggable(Level.SEVERE)){
                    _logger.log(Level.SEVERE, e.toString(), e);
                }
			}
		}
	}

    /**
     * Three passes: springs along edges, repulsion between nodes closer than nodeDistance, then a
     * capped move clamped to the panel with the velocities halved.
     */
    synchronized void relax() {
        if (!isInvokeRelax) return;
		for (int i = 0; i < nedges; i++) {
			Edge e = (Edge)edgesList.get (i);
			Node toNode = nodesList.get (e.to);
			Node fromNode = nodesList.get (e.from);
			double vx = toNode.x - fromNode.x;
			double vy = toNode.y - fromNode.y;
			double len = Math.sqrt (vx * vx + vy * vy);
			// Coincident endpoints would divide by zero, so a tiny length is used instead.
			len = (len == 0) ? .0001 : len;
			// Positive when the edge is shorter than its rest length, which pushes the nodes
			// apart; with rest 240, length 120 and vx 120, f is 120/360 and the to-node gains dx
			// 40 while the from-node loses 40.
			double f = (e.len - len) / (len * 3);
			double dx = f * vx;
			double dy = f * vy;
			toNode.dx += dx;
			toNode.dy += dy;
			fromNode.dx += -dx;
			fromNode.dy += -dy;
		}
		for (int i = 0 ; i < nnodes; i++) {
			Node n1 = nodesList.get(i);
			double dx = 0, dy = 0;

			for (int j = 0 ; j < nnodes; j++) {
				if (i == j) continue;
				Node n2 = nodesList.get(j);
				double vx = n1.x - n2.x;
				double vy = n1.y - n2.y;
				// Squared distance here, compared with nodeDistance squared; with range 55 the
				// threshold is 3025, and a node 30 pixels away in x adds 30/900, about 0.033, to
				// dx.
				double len = vx * vx + vy *vy;
				// Nodes at the same spot get a random nudge so they can separate.
				if (len == 0) {
					dx += Math.random ( );
					dy += Math.random ( );
				} else if (len < nodeDistance * nodeDistance) {
					dx += vx/(len);
					dy += vy/(len);
				}
			}
			double dlen = dx * dx + dy * dy;
			// Scales the summed repulsion to length 2: a sum of (0.03, 0.04) has length 0.05, dlen
			// becomes 0.025, and (1.2, 1.6) is added.
			if (dlen > 0) { dlen = Math.sqrt(dlen)/2; n1.dx += dx /dlen; n1.dy += dy / dlen;}
		}
        Dimension d = getSize ( );
        // The bottom edge keeps 12 extra pixels clear beyond the radius; the right edge keeps only
        // the radius.
        d.height -= (nodeRadius + 12);
        d.width -= nodeRadius;
        int halfRadius = nodeRadius / 2;
		for (int i = 0 ; i < nnodes; i++) {
            Node n = nodesList.get(i);
			// Fixed nodes and a global freeze skip the move, but all nodes are still clamped to
			// the panel.
			if (!n.fixed && !ClusterViewMenuBar.FREEZE_ALL_MEMBERS) {
                // With graphStep 5, an accumulated dx of 40 moves the node only 5 pixels.
                n.x += Math.max (-graphStep, Math.min (graphStep, n.dx));
                n.y += Math.max (-graphStep, Math.min (graphStep, n.dy));
			}
            if (n.x < halfRadius) { n.x = 0 + halfRadius; } else if (n.x > d.width) {	n.x = d.width; }
            if (n.y < halfRadius) { n.y = 0 + halfRadius; } else if (n.y > d.height) {	n.y = d.height; }
			// Halving the leftover velocity damps the motion so the layout settles.
			n.dx /= 2;
			n.dy /= 2;
		}
		repaint ( );		
	}
	/**
	 * Draws to the back buffer, edges before nodes so nodes cover the line ends, then copies the
	 * buffer to the screen in one call.
	 */
	public void paintComponent (Graphics g) {
		super.paintComponent(g);

		Dimension d = getSize ( );
        // The size is checked on every paint so resizing gets a matching buffer; the old graphics
        // context is disposed before it is replaced.
        if (offscreen == null || d.width != offscreensize.width || d.height != offscreensize.height) {
            offscreen = createImage (d.width, d.height);
            offscreensize = d;
			if (offgraphics != null) offgraphics.dispose( );
			offgraphics = (Graphics2D)offscreen.getGraphics( );
			offgraphics.setFont(getFont());
            offgraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		}

        offgraphics.setColor(MembersLegend.getColor("Background"));
		offgraphics.fillRect (0, 0, d.width, d.height);
        for (int i = 0; i < nedges; i++) {
            Edge e = (Edge)edgesList.get(i);
            Node fromNode = nodesList.get(e.from);
            Node toNode = nodesList.get(e.to);
			int x1 = (int) fromNode.x;
			int y1 = (int) fromNode.y;
			int x2 = (int) toNode.x;
			int y2 = (int) toNode.y;
			int len = (int) Math.abs (Math.sqrt ((x1 - x2) * (x1 - x2 ) + (y1 - y2) * (y1 - y2)) - e.len);

			// Backward-replication edges draw as thin solid black lines; other edges draw dotted
			// in the legend colour for their status.
			if (e.backwardRepl) {
				offgraphics.setColor(Color.black);
				offgraphics.setStroke(strokeBackward);
			}
			else {
				offgraphics.setColor(MembersLegend.getColor(e.getStatus()));
				offgraphics.setStroke(strokeDotted);
			}
			offgraphics.drawLine (x1,y1,x2,y2);
		}
	
		FontMetrics fm = offgraphics.getFontMetrics();
		offgraphics.setStroke(strokeNormal);
		offgraphics.setFont((curFont));
		for (int i = 0 ; i < nnodes; i++) {
			paintNode(offgraphics,  nodesList.get(i), fm);
		}
		
		      	g.drawImage (offscreen, 0, 0, null);
	}

	/**
	 * Returns the nearest node however far away it is; null only when there are no nodes.
	 */
	public Node findNode (MouseEvent e) {
        Node node = null;
        double bestdist = Double.MAX_VALUE;
		int x = e.getX ( ), y = e.getY( );
        for (int i = 0; i < nnodes; i++) {
            Node n = nodesList.get(i);
            double dist = (n.x - x) * (n.x - x ) + (n.y - y) * (n.y - y);
			if (dist < bestdist) {
                node = n;
                bestdist = dist;
			}
		}
		return (node);
	}
	/**
	 * Maps each target label to the edge leading to it from source; targets sharing a label
	 * overwrite one another, and a source not yet listed is added by findNodeByID.
	 */
	public Hashtable findEdges (Node source) {
		Hashtable hash = new Hashtable ( );
        int from = findNodeByID(source.getNodeId());
		for (int i = 0; i < nedges; i++) {
            Edge edge = edgesList.get(i);
			if (edge != null)
				if (edge.from == from) 
				{
					int to = edge.to;
                    hash.put(nodesList.get(to).lbl, edge);
				}
		}             
		return hash;
	}
	/**
	 * A double-click moves the nearest node to the pointer and hands it to performNodeAction.
	 */
	public void mouseClicked (MouseEvent e) {

		int x, y;
		if (e.getClickCount ( ) ==2) {
			pick = findNode (e);
			// no nodes to pick
			if (pick == null) return;
			x = e.getX ( );
			y = e.getY ( );
			pickfixed = pick.fixed;
			pick.x = x; pick.y = y;
			repaint();
			e.consume();
            performNodeAction(pick);
		}
	}

    private final JFrame _parentFrame;
	/**
	 * The right button opens a menu only for a node in the hit box that is "Alive" or
	 * "MirrorAlive" and has a ServiceID, choosing the menu by status. Any other button picks the
	 * nearest node and pins it as fixed so relax does not move it while it is dragged.
	 */
	public void mousePressed (MouseEvent e) {

		int x = e.getX( ); int y = e.getY ( );

        if (SwingUtilities.isRightMouseButton(e)) {

            clickedNode = getClickedNode(e.getX(), e.getY());
            if (clickedNode != null) {
                if ((clickedNode.status.equals("Alive") ||
                        clickedNode.status.equals("MirrorAlive")) &&
                        clickedNode.getServiceID() != null) {
                    if (clickedNode.status.equals("MirrorAlive")) {
                        selMirrorMemberNameMenuItem.setText(clickedNode.lbl);
                        mirrorSpaceManagementPopupMenu.show(this, x, y);
                    } else {
                        selMemberNameMenuItem.setText(clickedNode.lbl);
                        spaceManagementPopupMenu.show(this, x, y);
                    }
                }
            }
        } else {
            // Motion events are wanted only while a button is held; mouseReleased removes the
            // listener again.
            addMouseMotionListener (this);
            double bestdist = Double.MAX_VALUE;
            for (int i = 0; i < nnodes; i++) {
                Node n = nodesList.get(i);
                double dist = (n.x - x) * (n.x - x ) + (n.y - y) * (n.y - y);
                if (dist < bestdist) {
                    pick = n;
                    bestdist = dist;
                }
            }
            if (pick != null) {
                pickfixed = pick.fixed;
                pick.fixed = true;
                pick.x = x; pick.y = y;
            }
            repaint ( );
            e.consume ( );
        }
	}

    /**
     * Get node if clicked, return null if not found.
     */
    private Node getClickedNode(int clickedX, int clickedY) {
        FontMetrics fm = offgraphics.getFontMetrics();

        for (Node node : nodesList) {
            if (_isOvalShapeMode) {
                if (clickedX <= (node.x + nodeRadius / 2.0) &&
                    clickedX >= (node.x - nodeRadius / 2.0) &&
                    clickedY <= (node.y + nodeRadius / 2.0) &&
                    clickedY >= (node.y - nodeRadius / 2.0)) {
                    return node;
                }
            } else {
                int rectWidth = fm.stringWidth(node.lbl) + rectWidthIncrement;
                if (clickedX <= (node.x + rectWidth / 2.0) &&
                    clickedX >= (node.x - rectWidth / 2.0) &&
                    clickedY <= (node.y + nodeRadius / 2.0) &&
                    clickedY >= (node.y - nodeRadius / 2.0)) {
                    return node;
                }
            }
        }
        return null;
    }

	/**
	 * Drops the node at the release point and restores its earlier fixed flag so relax can move it
	 * again.
	 */
	public void mouseReleased (MouseEvent e) {
		removeMouseMotionListener (this);
		if (pick != null) {
			pick.x = e.getX();
			pick.y = e.getY();
			pick.fixed = pickfixed;
			pick = null;
		}
		repaint();
		e.consume ( );
	}
	public void mouseDragged (MouseEvent e) {
		if (pick != null) {
			pick.x = e.getX( );
			pick.y = e.getY( );
			repaint( );
			e.consume ( );
		}
	}
	public void mouseEntered (MouseEvent e) {
	}
	public void mouseExited (MouseEvent e) {
	}
	public void mouseMoved (MouseEvent e) {

	}

    /**
     * Like findNodeByID, this creates the node when the id is unknown.
     */
    public Node getNodebyId(String nodeId) {

        return (nodesList.get(findNodeByID(nodeId)));
    }

    public Node getNodeByIndex(int nodeIndex) {

        return (nodesList.get(nodeIndex));
    }

    /**
     * Reopens the relax window after the shape change.
     */
    public void setOvalShapeMode(boolean isOvalShapeMode) {
        _isOvalShapeMode = isOvalShapeMode;    
        this.setRelaxAllowed();
    }

    public boolean isOvalShapeMode() {
        return _isOvalShapeMode;
    }

    /**
     * A graph vertex: x and y are its position, dx and dy the velocity accumulated by relax, and
     * its index in nodesList is its identity for edges.
     */
    class Node {
		double x;
		double y;
		double dx;
		double dy;
		boolean fixed;
        boolean isTarget;
		String lbl;
		String token1;
		String token2;
        String status;
        String policies;
        private final String nodeId;
        private ServiceID _serviceID;
        private final boolean isMirror;
        private boolean _isPersistent;
        private String _objectsCount = "n/a";

		public Node (double x, double y, boolean fixed, String lbl, String clusterName, String clusterGroupName, ServiceID ID, boolean isMirror) {
			this.x = x;
			this.y = y;
			this.fixed = fixed;
			// Every node starts unreachable, so the calculateCountObjects call below never queues
			// work from the constructor.
			this.lbl = lbl; this.status = isMirror? "MirrorUnreachable" : "Unreachable"; this.policies = "";
            this.isMirror = isMirror;
            this.nodeId = JSpaceUIUtils.createClusterGuiId(clusterName, clusterGroupName, lbl);
            this._serviceID = ID;

            calculateCountObjects();

			try {
				// Splits the label on colons: "a:b:c" gives "a" and "b", and a label without a
				// colon gives an empty token2; an empty label makes nextToken throw, which is
				// logged and leaves both tokens null.
				StringTokenizer st = new StringTokenizer(lbl, ":");
				this.token1 = st.nextToken();
				if (st.hasMoreTokens())
					this.token2 = st.nextToken();
				else this.token2 = "";
			}
			catch (Exception ex) {
                _logger.log(Level.SEVERE, ex.toString(), ex);
			}
		}

        /**
         * Clears the count when counts are hidden, shows "n/a" for unreachable members, and
         * otherwise queues the node; the result arrives later through setObjectsCount.
         */
        public void calculateCountObjects() {

            if (!ClusterViewMenuBar.SHOW_OBJECTS_COUNT) {
                _objectsCount = "";
                return;
            }
            // working in a separate thread for non-blocking UI operation
            if (!status.equals("MirrorAlive") && !status.equals("Alive")) { // if unreachable
                _objectsCount = "n/a";
            } else {
                _workingGroup.enqueueBlocked(this);
            }
        }



        public String getNodeId() {
            return nodeId;
        }

        public ServiceID getServiceID() {
            return _serviceID;
        }

        public void setServiceID(ServiceID serviceID) {
            this._serviceID = serviceID;
        }

        public boolean isMirror() {
            return isMirror;
        }

        public String getObjectsCount() {
            return _objectsCount;
        }

        public void setObjectsCount(String objectsCount) {
            _objectsCount = objectsCount;
        }
    }

	/**
	 * from and to are indexes into nodesList, len is the spring's rest length, and the status
	 * picks the legend colour.
	 */
	class Edge{
		int from;
		int to;
		double len;
		boolean backwardRepl;
		boolean visible;

        private int _status;

        public Edge(int from, int to, double len, boolean visible) {
            this.from = from;
            this.to = to;
            this.len = len;
            this.visible = visible;
            this._status = 1;
        }

        /**
         * Leaves the status at 0; addEdge sets it to 1 afterwards.
         */
        public Edge(){
        }

        public int getStatus() {
            return _status;
        }

        public void setStatus(int status) {
            this._status = status;
        }
    }

	
    
    /**
     * This class referred in WorkingGroup in order to perform current-objects-count calculation in background.
     */
    public static class CounterCalculatorConsumer implements com.torvelio.kernel.IConsumerObject<Node> {
        public void cleanUp() {
        }

        /**
         * Needs both the admin object and the connected service item. Without monitor permission
         * the count is masked; mirrors show nothing, and persistent LRU spaces are labelled while
         * runtime retrieval for them is disabled. Otherwise the count comes from the runtime info.
         */
        public void dispatch(Node node) {
            String objectsCount;
            try {
                ServiceID serviceID = node.getServiceID();
                IRemoteJSpaceAdmin spaceAdminObject = SpaceBrowser.getInstance().getSpaceAdminObject(serviceID);
                ServiceItem spaceServiceItem = Repository.getInstance().getServiceItem(serviceID);

                IJSpace space = null;
                if (spaceServiceItem != null){ // if we're connected
                    space = (IJSpace) spaceServiceItem.service;

                }
                if (spaceAdminObject != null && space != null) {
                    if (!JSpaceUIUtils.hasPermittedPermission((SecuredService)space, serviceID, MonitorAuthority.MonitorPrivilege.MONITOR_PU,
                                                              space.isSecured())) {
                        objectsCount = "****";
                    }
                    else {

                        boolean isPersistentLRUSpace = SpaceBrowser.getInstance().isPersistentLRUSpace(node._serviceID);
                        boolean isMirrorService = SpaceBrowser.getInstance().isMirrorService(node._serviceID);

                        if (isMirrorService) {
                            objectsCount = "";
                        }
                        else if (!SpaceBrowser.getInstance().isRetrieveRuntimeForPersistentLRUSpace() && isPersistentLRUSpace) {
                            objectsCount = "n/a - Persistent LRU";
                        }
                        else {
                            objectsCount = String.valueOf(JSpaceUtilities.countSpaceObjects(
                                    spaceAdminObject.getRuntimeInfo()));
                        }
                    }
                } else {
                    objectsCount = "n/a";
                }
            } catch (Exception ex) {
                if (_logger.isLoggable(Level.WARNING))
                    if (!(ex instanceof SpaceStoppedException) && (JSpaceUtilities.getCauseExceptionMessageFromHierarchy(ex, SpaceStoppedException.class) == null)) {
                        _logger.log(Level.WARNING, ex.toString(), ex);
                    }
                objectsCount = "n/a";
            }
            node.setObjectsCount(objectsCount);
        }
    }
}
