package com.mileren.admin.discovery;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.EscapeDialog;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.admin.ui.views.utils.CheckBoxHeader;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.jini.core.lookup.ServiceItem;

/**
 * Dialog for choosing the zones whose components are displayed.
 */
public class ZonesManagementDialog extends EscapeDialog implements
		ActionListener {

	/**
	 * Main UI instance.
	 */
	private final MainUI _mainUI;

	/**
	 * Buttons preferred size.
	 */
	private final Dimension buttonSize = new Dimension(80, 22);

	/**
	 * Zones table.
	 */
	private JTable _zonesTable;

	/**
	 * Table header label.
	 */
	private JLabel tableHeaderLabel;

	/**
	 * OK button.
	 */
	private JButton _okButton;

	/**
	 * Cancel button.
	 */
	private JButton _cancelButton;

	/**
	 * Refresh button.
	 */
	private JButton _refreshButton;

	/**
	 * Left right margin (around zones table).
	 */
	private final int LEFT_RIGHT_MARGIN = 3;

	private ZonesTableModel _zonesTableModel;

	/**
	 * Set of <code>String</code>. The selected zones set.
	 */
	private Set<String> _selectedZonesSet;

	private ZonesCheckBoxHeader _zonesCheckBoxHeader;

	/**
	 * Wrapper for No Zones constant record.
	 */
	protected final ZoneWrapper NO_ZONES_WRAPPER = new ZoneWrapper(
			"<No Zone>", true, true);

	/**
	 * The dialog is modal and builds its contents once; the rows are filled when the dialog is
	 * shown.
	 */
	public ZonesManagementDialog(MainUI mainUI) {
		super(mainUI, "Zones Selection", true);
		_mainUI = mainUI;

		init();

		setSize(300, 500);
		setLocationRelativeTo(mainUI);
	}

	private void init() {
		Container contentPane = getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

		// Create containers.
		Box tableHeaderBox = createTableHeaderBox();
		Box tableBox = createTableBox();
		Box refreshButtonBox = createRefreshButtonBox();
		Box buttonsBox = createBottomButtonsBox();

		// Add to content pane.
		contentPane.add(Box.createVerticalStrut(LEFT_RIGHT_MARGIN));
		contentPane.add(tableHeaderBox);
		contentPane.add(Box.createVerticalStrut(LEFT_RIGHT_MARGIN));
		contentPane.add(tableBox);
		contentPane.add(Box.createVerticalStrut(2));
		contentPane.add(refreshButtonBox);
		contentPane.add(Box.createVerticalStrut(6));
		contentPane.add(new JSeparator());
		contentPane.add(Box.createVerticalStrut(4));
		contentPane.add(buttonsBox);
		contentPane.add(Box.createVerticalStrut(LEFT_RIGHT_MARGIN));
	}

	/**
	 * Create the table box.
	 * 
	 * @return The table box.
	 */
	private Box createTableBox() {
		_zonesTableModel = new ZonesTableModel();

		// The model must exist before the table is configured, because setTableProperties reads
		// columns 0 and 1 from it.
		_zonesTable = new BasicTable(_zonesTableModel);
		setTableProperties(_zonesTable);

		JScrollPane tableScrollPane = new JScrollPane(_zonesTable);

		Box horizBox = new Box(BoxLayout.X_AXIS);
		horizBox.add(tableScrollPane);
		horizBox.add(Box.createHorizontalGlue());

		return horizBox;
	}

	/**
	 * Set the table properties.
	 * 
	 * @param table
	 *            The table to set.
	 */
	private void setTableProperties(JTable table) {
		// Disable table reordering (dragging).
		JTableHeader tableHeader = table.getTableHeader();
		tableHeader.setReorderingAllowed(false);

		// Set auto create columns.
		table.setAutoCreateColumnsFromModel(false);

		// Set auto resize mode.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

		// Set auto scrolls property.
		table.setAutoscrolls(true);

		TableColumnModel tableColumnModel = table.getColumnModel();

		TableColumn includeTableColumn = tableColumnModel.getColumn(0);
		TableColumn zoneTableColumn = tableColumnModel.getColumn(1);

		// The header is created here, so setZones depends on setTableProperties having run first.
		_zonesCheckBoxHeader = new ZonesCheckBoxHeader(table);
		// Set check box header renderer for the Include column.
		includeTableColumn.setHeaderRenderer(_zonesCheckBoxHeader);

		// 25 + 267 = 292 pixels, which fits inside the 300 pixel dialog width set in the
		// constructor.
		includeTableColumn.setPreferredWidth(25);
		zoneTableColumn.setPreferredWidth(267);
	}

	/**
	 * Create the table instructions.
	 * 
	 * @return The table instructions box.
	 */
	private Box createTableHeaderBox() {
		tableHeaderLabel = new JLabel(
				"<HTML>Choose the zones you would like to filter on. Only components which belong to the selected zones will be displayed</HTML>");

		Box horizBox = new Box(BoxLayout.X_AXIS);

		horizBox.add(tableHeaderLabel);
		horizBox.add(Box.createHorizontalStrut(LEFT_RIGHT_MARGIN));

		return horizBox;
	}

	/**
	 * Create the refresh button box.
	 * 
	 * @return The button box components.
	 */
	private Box createRefreshButtonBox() {
		_refreshButton = new JButton("Refresh");

		_refreshButton.setPreferredSize(buttonSize);
		_refreshButton.setMinimumSize(buttonSize);

		_refreshButton.addActionListener(this);

		Box horizBox = new Box(BoxLayout.X_AXIS);

		horizBox.add(Box.createHorizontalStrut(LEFT_RIGHT_MARGIN));
		horizBox.add(_refreshButton);
		horizBox.add(Box.createHorizontalGlue());

		return horizBox;
	}

	/**
	 * Create the buttons panel at the bottom of the dialog.
	 * 
	 * @return The buttons panel at the UI bottom.
	 */
	private Box createBottomButtonsBox() {
		_okButton = new JButton("OK");
		_cancelButton = new JButton("Cancel");

		_okButton.setPreferredSize(buttonSize);
		_cancelButton.setPreferredSize(buttonSize);

		_okButton.setMinimumSize(buttonSize);
		_cancelButton.setMinimumSize(buttonSize);

		// Register as action listener.
		_okButton.addActionListener(this);
		_cancelButton.addActionListener(this);

		Box horizBox = new Box(BoxLayout.X_AXIS);

		horizBox.add(Box.createHorizontalGlue());
		horizBox.add(_okButton);
		horizBox.add(Box.createHorizontalStrut(10));
		horizBox.add(_cancelButton);
		horizBox.add(Box.createHorizontalGlue());

		return horizBox;
	}

	/**
	 * The table is rebuilt from the repository every time the dialog is shown, so it reflects
	 * zones discovered since the last opening.
	 */
	public void setVisible(boolean visible) {
		if (visible)
			setZones();
		super.setVisible(visible);
	}

	/**
	 * Set the Zones in the table model.
	 */
	public void setZones() {
		_zonesTableModel.clear();
		// Clone set so the operation on the repository won't affect it.
		Set<String> allZonesSet = new HashSet<String>(Repository.getInstance()
				.getAllZones());
		// The repository may report the No Zone label as an ordinary zone. It is taken out here so
		// it is not listed twice, because the constant row is added separately below.
		allZonesSet.remove(NO_ZONES_WRAPPER.getZone()); // Remove the No Zones
														// constant.
		Iterator<String> iterator = allZonesSet.iterator();
		List<BasicWrapper> wrappersList = new ArrayList<BasicWrapper>(
				allZonesSet.size());

		// The list always holds at least this row, even when the repository reports no zones.
		NO_ZONES_WRAPPER.setInclude(_mainUI.isDisplayZone(NO_ZONES_WRAPPER.getZone()));
		wrappersList.add(NO_ZONES_WRAPPER);

		while (iterator.hasNext()) {
			String zone = iterator.next();
			ZoneWrapper zoneWrapper = new ZoneWrapper(zone, _mainUI
					.isDisplayZone(zone));
			wrappersList.add(zoneWrapper);
		}

		_zonesTableModel.setWrappersList(wrappersList, true);

		// Set the Include CB selected (if all include are selected) in order to
		// avoid inconsistency.
		if (wrappersList.size() != 0) {
			boolean isSelectHeaderCheckBox = true;
			for (BasicWrapper basicWrapper : wrappersList) {
				if (!((ZoneWrapper) basicWrapper).isInclude()) {
					isSelectHeaderCheckBox = false;
					break;
				}
			}

			_zonesCheckBoxHeader.setSelected(isSelectHeaderCheckBox);

		} else
			_zonesCheckBoxHeader.setSelected(false);

	}

	/**
	 * Stores the header of the Include column.
	 * 
	 */
	private class ZonesCheckBoxHeader extends CheckBoxHeader {

		/**
		 * Constructs the header.
		 * 
		 * @param jTable
		 *            the JTable that contains this component
		 */
		public ZonesCheckBoxHeader(JTable jTable) {
			// Column 0 is the Include column (CI_INCLUDE_ID), so this header drives that column's
			// checkboxes.
			super(jTable, 0);
		}

		@Override
		protected void handleSelection(boolean isSelected) {
			// Set all table zones records accordingly.
			_zonesTableModel.setSelectedAllZones(isSelected);
		}
	}

	public class ZoneWrapper extends BasicWrapper {

		private final String zone;

		private boolean include;

		private final boolean isConstant;

		/**
		 * @param zone
		 * @param include
		 * @param isConstant
		 */
		public ZoneWrapper(String zone, boolean include, boolean isConstant) {
			this.zone = zone;
			this.include = include;

			this.isConstant = isConstant;
		}

		/**
		 * Wrappers built for discovered zones are never marked constant.
		 */
		private ZoneWrapper(String zone, boolean include) {
			this(zone, include, false);
		}

		public void setInclude(boolean include) {
			this.include = include;
		}

		public String getZone() {
			return zone;
		}

		public boolean isInclude() {
			return include;
		}

		public boolean isConstant() {
			return isConstant;
		}

		@Override
		public boolean compareRuntimeDetails(BasicWrapper wrapper) {
			return false;
		}

		private ZonesManagementDialog getOuterType() {
			return ZonesManagementDialog.this;
		}

		/**
		 * The hash combines the owning dialog, the include flag and the zone name. Because the
		 * include flag can change, a wrapper's hash changes when its checkbox is toggled.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + (include ? 1231 : 1237);
			result = prime * result + ((zone == null) ? 0 : zone.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ZoneWrapper other = (ZoneWrapper) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (include != other.include)
				return false;
			if (zone == null) {
				if (other.zone != null)
					return false;
			} else if (!zone.equals(other.zone))
				return false;
			return true;
		}

	}

	/**
	 * This class represents the model for the zones table.
	 * 
	 */
	private class ZonesTableModel extends BasicSortableTableModel {
		// Column Names Constants.
		private static final String CN_INCLUDE = "\u00a0";
		/**
		 * The Include header text is a non-breaking space, so the column has no visible title next
		 * to the checkbox renderer.
		 */
		private static final String CN_ZONE = "Zone";

		// Column Indices Constants.
		public static final int CI_INCLUDE_ID = 0;
		public static final int CI_ZONE_ID = 1;

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.mileren.admin.ui.views.utils.BasicSortableTableModel#initColumnNames
		 * ()
		 */
		protected void initColumnNames() {
			columnNames = new String[2];
			columnNames[CI_INCLUDE_ID] = CN_INCLUDE;
			columnNames[CI_ZONE_ID] = CN_ZONE;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.mileren.admin.ui.views.utils.BasicSortableTableModel#
		 * getColumnClass(int)
		 */
		public Class getColumnClass(int c) {
			// Boolean tells the table to render and edit this column as checkboxes.
			if (c == CI_INCLUDE_ID)
				return Boolean.class;
			else
				return super.getColumnClass(c);
		}

		/**
		 * @param basicWrapper
		 *            The Zone Wrapper.
		 * @param column
		 *            The specified column.
		 * @return Returns the table cell value.
		 */
		public Object getCellValue(BasicWrapper basicWrapper, int column) {
			ZoneWrapper zoneWrapper = (ZoneWrapper) basicWrapper;

			switch (column) {
			case CI_INCLUDE_ID: // Zone include.
				return zoneWrapper.isInclude();

			case CI_ZONE_ID: // Zone.
				return zoneWrapper.getZone();

			default:
				// Unknown column indices show an empty cell.
				return "";
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int row, int column) {
			return column == CI_INCLUDE_ID;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object,
		 * int, int)
		 */
		public void setValueAt(Object aValue, int row, int column) {
			// Only the Include column is editable, so other columns are ignored. Unchecking a row
			// always clears the header. Checking a row ticks the header only if every row is now
			// included.
			if (column == CI_INCLUDE_ID) {
				ZoneWrapper zoneWrapper = (ZoneWrapper) getWrapperAt(row);
				boolean isInclude = (Boolean) aValue;

				zoneWrapper.setInclude(isInclude);

				if (isInclude) {
					List<BasicWrapper> zonesWrappersList = getWrappersList();
					boolean isSelectHeaderCB = true;

					for (BasicWrapper basicWrapper : zonesWrappersList) {
						if (!((ZoneWrapper) basicWrapper).isInclude()) {
							isSelectHeaderCB = false;
							break;
						}
					}
					_zonesCheckBoxHeader.setSelected(isSelectHeaderCB);
				} else
					_zonesCheckBoxHeader.setSelected(false);

				// Notify listeners that the data changed.
				fireTableRowsUpdated(row, row);
			}
		}

		/**
		 * @param wrapper1
		 *            First Wrapper.
		 * @param wrapper2
		 *            Second Wrapper.
		 * @param colIndex
		 *            Column Index.
		 * @param ascending
		 *            The sort direction.
		 * @return A negative integer, zero, or a positive integer as the first
		 *         argument is less than, equal to, or greater than the second.
		 */
		protected int compareWrappers(BasicWrapper wrapper1,
				BasicWrapper wrapper2, int colIndex, boolean ascending) {
			ZoneWrapper zoneWrapper1 = (ZoneWrapper) wrapper1;
			ZoneWrapper zoneWrapper2 = (ZoneWrapper) wrapper2;

			switch (colIndex) {
			// Only the Zone column sorts, case-insensitively; for example "b" sorts before "C" in
			// ascending order. Rows compared on any other column count as equal.
			case CI_ZONE_ID: // Sort names.
				String zone1 = zoneWrapper1.getZone();
				String zone2 = zoneWrapper2.getZone();

				if (ascending)
					return zone1.compareToIgnoreCase(zone2);
				else
					return zone2.compareToIgnoreCase(zone1);

			default:
				return 0;
			}
		}

		/**
		 * Set all table zones records accordingly.
		 * 
		 * @param selected
		 *            Decides whether to select or deselect (accordingly) all
		 *            items in the model.
		 */
		public void setSelectedAllZones(boolean selected) {
			// Sets the flag on every row, the No Zone row included, then repaints the whole table.
			List<BasicWrapper> wrappersList = getWrappersList();

			for (BasicWrapper basicWrapper : wrappersList) {
				ZoneWrapper zoneWrapper = (ZoneWrapper) basicWrapper;
				zoneWrapper.setInclude(selected);
			}

			fireTableDataChanged();
		}
	}// <-- ZonesTableModel.

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// On OK the checkbox states are split into selected and unselected names. The No Zone
		// label counts as a selected name when its row is ticked.
		if (source.equals(_okButton)) {
			// Get all model Zones wrappers.
			List<BasicWrapper> allZoneWrappersList = _zonesTableModel
					.getWrappersList();
			_selectedZonesSet = new HashSet<String>();
			Set<String> unselectedZonesSet = new HashSet<String>();

			// Get selected zones.
			for (BasicWrapper wrapper : allZoneWrappersList) {
				ZoneWrapper zoneWrapper = (ZoneWrapper) wrapper;

				if (zoneWrapper.isInclude()) // Marked for include.
					_selectedZonesSet.add(zoneWrapper.getZone());
				else
					// Not marked for include.
					unselectedZonesSet.add(zoneWrapper.getZone());
			}

			String[] selectedZonesArray = _selectedZonesSet
					.toArray(new String[_selectedZonesSet.size()]);
			Set<String> prevDisplayedZonesSet = _mainUI.getDisplayedZones();

			String[] prevDisplayedZonesArray = prevDisplayedZonesSet
					.toArray(new String[prevDisplayedZonesSet.size()]);

			// Get removed zones.
			Set<String> removedZones = getRemovedZones(prevDisplayedZonesArray,
					_selectedZonesSet);

			// Get added zones.
			Set<String> addedZones = getAddedZones(prevDisplayedZonesSet,
					selectedZonesArray);

			// Set the new set of selected zones.
			_mainUI.setDisplayedZones(_selectedZonesSet);

			// Check if need to display services with no zones.
			_mainUI.setDisplayServicesWithNoZone(_selectedZonesSet
					.contains(NO_ZONES_WRAPPER.getZone()));

			// Service removed.
			for (String removedZone : removedZones) {
				List<ServiceItem> removedServiceItemsList = Repository
						.getInstance().getServicesItems(removedZone);

				// A service from a deselected zone is removed only if it does not belong to any
				// zone that is still selected. This keeps services that belong to several zones on
				// screen.
				for (ServiceItem removedServiceItem : removedServiceItemsList) {
					if (!Repository.getInstance()
							.isServiceAssociatedWithAnotherZones(
									removedServiceItem, _selectedZonesSet))
						_mainUI.serviceRemoved(removedServiceItem, false, true);
				}
			}

			// Service added.
			for (String addedZone : addedZones) {
				List<ServiceItem> addedServiceItemsList = Repository
						.getInstance().getServicesItems(addedZone);

				// Every service in a newly selected zone is passed on, whatever other zones it
				// belongs to.
				for (ServiceItem addedServiceItem : addedServiceItemsList)
					_mainUI.serviceAdded(addedServiceItem);
			}

			// Exit dialog.
			dispose();
		}

		else if (source.equals(_cancelButton)) {
			// A null selection marks the dialog as cancelled for callers of getSelectedZones.
			_selectedZonesSet = null;

			dispose();
		}

		else if (source.equals(_refreshButton))
			setZones();
	}

	/**
	 * Gets the removed zones.
	 * 
	 * @param prevSelectedZones
	 *            Previous selected zones.
	 * @param curSelectedZones
	 *            Current selected zones.
	 * @return The zones that were removed.
	 */
	private Set<String> getRemovedZones(String[] prevSelectedZones,
			Set<String> curSelectedZones) {
		// Returns the entries of prevSelectedZones that are missing from curSelectedZones. An
		// empty previous array gives an empty result.
		Set<String> removedZonesSet = new HashSet<String>();

		for (String prevSelectedZone : prevSelectedZones) {
			if (!curSelectedZones.contains(prevSelectedZone))
				removedZonesSet.add(prevSelectedZone);
		}

		return removedZonesSet;
	}

	/**
	 * Get the new Zones.
	 * 
	 * @param prevSelectedZones
	 *            Previous selected zones.
	 * @param curSelectedZones
	 *            Current selected zones.
	 * @return The zones that were added.
	 */
	private Set<String> getAddedZones(Set<String> prevSelectedZones,
			String[] curSelectedZones) {
		// Returns the entries of curSelectedZones that are missing from prevSelectedZones.
		// Duplicates collapse because the result is a set.
		Set<String> newZonesSet = new HashSet<String>();

		for (String curSelectedZone : curSelectedZones) {
			if (!prevSelectedZones.contains(curSelectedZone))
				newZonesSet.add(curSelectedZone);
		}

		return newZonesSet;
	}

	/**
	 * @return The set of zones selected in this dialog, <code>null</code> if
	 *         cancel button was pressed.
	 */
	public Set<String> getSelectedZones() {
		// Returns null before OK has ever been pressed, and again after Cancel.
		return _selectedZonesSet;
	}
}
