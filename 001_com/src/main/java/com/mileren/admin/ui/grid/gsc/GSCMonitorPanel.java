/*
 * Builds the Monitoring tab: a host-size slider above a GSCPanel that it creates, registers with
 * the Repository and forwards service add, update, change and remove events to. Slider moves are
 * stored in the static CUR_SIZE once dragging ends, and every host component is resized to a
 * square of ten times that value. Menus and toolbar buttons come from DeploymentActionsManager,
 * and the status bar from the main UI.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.IServiceGridUIComponent;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.utils.DeploymentActionsManager;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.jini.config.Configuration;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * Represents the 'Monitoring' panel
 * 
 * 
 */
public class GSCMonitorPanel extends JPanel implements IServiceGridUIComponent, ChangeListener {

	private GSCPanel gscPanel;
	private MainUI mainUI;

	private JSlider					resizingSlider;

	private final static int		MIN_SIZE		=	10;
	private final static int		MAX_SIZE		=	70;
	/**
	 * Static, so every instance shares it, and a new slider starts at the last size chosen; the
	 * starting value of 26 means 260 pixels.
	 */
	private static int				CUR_SIZE		=	26;
	
	
	public GSCMonitorPanel(MainUI parentFrame, Configuration config) {
		this.mainUI = parentFrame;
		setLayout(new BorderLayout());
		gscPanel = new GSCPanel(parentFrame, config);
		Repository.getInstance().setGSCPanel(gscPanel);
		
		// Create a Box for the slider
		createSlider();
		// createSlider must already have run, because the box adds resizingSlider, which is null
		// until then.
		Box sliderBox = new Box(BoxLayout.X_AXIS);
		sliderBox.add(Box.createHorizontalStrut(3));
		sliderBox.add(new JLabel(IconsRepository.getInstance().getIcon(203)));
		sliderBox.add(Box.createHorizontalStrut(3));
		sliderBox.add(resizingSlider);
		sliderBox.add(Box.createHorizontalStrut(3));
		sliderBox.add(new JLabel(IconsRepository.getInstance().getIcon(202)));
		this.add(sliderBox, BorderLayout.NORTH);
		
		this.add(gscPanel, BorderLayout.CENTER);
	}
	
	
	private void createSlider() {
		// Ranges from MIN_SIZE to MAX_SIZE (10 to 70), which after the factor of ten gives host
		// views of 100 to 700 pixels.
		resizingSlider = new JSlider(JSlider.HORIZONTAL, MIN_SIZE, MAX_SIZE, CUR_SIZE);

		resizingSlider.setToolTipText("Resize hosts");
		resizingSlider.addChangeListener(this);

		//Turn on tick marks.
		resizingSlider.setMajorTickSpacing(10);
		resizingSlider.setMinorTickSpacing(2);
		resizingSlider.setPaintTicks(true);
		
		Dimension sliderSize = new Dimension(300, 30);
		resizingSlider.setPreferredSize(sliderSize);
		resizingSlider.setMaximumSize(sliderSize);
	
		// Each wheel notch moves the value by one: down adds one and up subtracts one. JSlider
		// keeps the value within 10 to 70, and because the change is not an adjustment it resizes
		// the hosts at once.
		resizingSlider.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				if(e.getWheelRotation()>0){
					resizingSlider.setValue(resizingSlider.getValue()+1);
				}
				else{
					resizingSlider.setValue(resizingSlider.getValue()-1);
				}
				
			}			
		});
	}

	public void addService(ServiceItem serviceItem) {
		gscPanel.addService(serviceItem);		
	}

	/**
	 * A null ID makes GSCPanel reload the services of every host instead of removing a single
	 * service.
	 */
	public void update(ServiceID removedServiceID) {
		gscPanel.update(removedServiceID);
	}
	
	public void change(ServiceItem serviceItem) {
		gscPanel.change(serviceItem);		
	}
	
	public void remove(ServiceItem serviceItem) {
		gscPanel.remove(serviceItem);
	}
	
	public List<ServiceItem> getGSCItemsList(){
		return gscPanel.getGSCItemsList();
	}
	
	public GSCPanel getGSCPanel() {
		return gscPanel;
	}

	public void closeServices() {		
	}

	public String getComponentName() {
		return "Monitoring";
	}

	public String getComponentToolTip() {
		return "Monitoring";
	}

	public JMenu[] getMenus() {
		return DeploymentActionsManager.getInstance(mainUI).getMenusMonitoringView();
	}

	public JLabel getStatusBar() {
		return mainUI.getUIComponent().getStatusBar();
	}

	public JButton[] getToolBarButtons() {
		return DeploymentActionsManager.getInstance(mainUI).getToolBarButtonsMonitoringView();
	}
	
	public void resetInternalWindows() {
	}


	/**
	 * Pixel edge of a host view, for example 10 × 26 = 260.
	 */
	public static int getCurrentHostViewSize() {
		return 10 * CUR_SIZE;
	}


	/**
	 * Skips events while the user is still dragging, so resizing happens once on release. For
	 * example, releasing at 30 stores 30 and resizes every host to 300 by 300.
	 */
	public void stateChanged(ChangeEvent e) {
		JSlider source = (JSlider)e.getSource();
		if (!source.getValueIsAdjusting()) {
			int size = (int)source.getValue();
			CUR_SIZE = size;
			Dimension newSize = new Dimension(10 * size, 10 * size);
			gscPanel.resizeHostComponents(newSize);
		}
	}
}
