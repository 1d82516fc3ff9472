/*
 * Shows a table of recorded exceptions with their time, type, description and message, and lets
 * the user open, delete or clear entries. addException appends an ExceptionEvent to the
 * ExceptionEventModel, flags the owning tab with an icon and notifies any observers through the
 * lazily created Observatory. The Details button, a double-click, the Enter key and the popup menu
 * all lead to showDetails, which hands the throwable to UIHelper.showError over the parent frame.
 * The tab icon works only after setTab has supplied the tabbed pane and component. A mouse click
 * on the table or Clear All resets that icon.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.ui.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class UIExceptionTable extends JPanel {

	JTable eventTable;
	ExceptionEventModel dataModel;
	JTabbedPane tabbedPane;
	/**
	 * Component inside tabbedPane whose tab gets the new-item icon; while it is null, every icon
	 * step is skipped.
	 */
	Component tabComponent;
	ImageIcon newItemIcon;
	/**
	 * Created on first use by getObservatory, so observers can be added before any exception
	 * arrives.
	 */
	Observatory observatory;
	JScrollPane scroller;
	JFrame _parentFrame;
	

	public UIExceptionTable(JFrame parentFrame) {

		setLayout(new BorderLayout());

		this._parentFrame = parentFrame;
		newItemIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/error.gif");
		eventTable = new JTable();
		eventTable.addMouseListener(new RowListener());
		eventTable.setBackground(Color.white);
		dataModel = new ExceptionEventModel();
		eventTable.setModel(dataModel);
		// Only three of the four columns get widths below, so the Message column takes up whatever
		// space is left when the panel is resized.
		eventTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		TableColumnModel cm = eventTable.getColumnModel();

		// Column 0
		cm.getColumn(0).setPreferredWidth(120);
		cm.getColumn(0).setMaxWidth(300);

		// Column 1
		cm.getColumn(1).setPreferredWidth(150);
		cm.getColumn(1).setMaxWidth(300);

		// Column 2
		cm.getColumn(2).setPreferredWidth(200);
		cm.getColumn(2).setMaxWidth(500);

		scroller = new JScrollPane(eventTable);
		scroller.getViewport().setBackground(Color.WHITE);
		add(scroller, BorderLayout.CENTER);

		JPanel buttons = new JPanel();

		JButton details = new JButton("Details");
		details.setToolTipText("Get details on the selected Exception");
		details.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int row = eventTable.getSelectedRow();
				if (row == -1)
					return;
				showDetails(getEvent(row));
			}
		});

		JButton remove = new JButton("Delete");
		remove.setToolTipText("Delete the selected Exception");
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int row = eventTable.getSelectedRow();
				if (row == -1)
					return;
				removeEvent(row);
			}
		});

		JButton clear = new JButton("Clear All");
		clear.setToolTipText("Clear all Exception items");
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int rows = eventTable.getRowCount();
				if (rows == 0)
					return;
				// reset tab icon
				if (tabComponent != null && tabbedPane.indexOfComponent(tabComponent) >= 0)
					tabbedPane.setIconAt(tabbedPane.indexOfComponent(tabComponent), null);

				// Empties the backing Vector directly and then fires a full data change, because
				// the model has no bulk-remove method; observers are not notified here.
				dataModel.tableData.clear();
				dataModel.fireTableDataChanged();
			}
		});

		buttons.add(details);
		buttons.add(remove);
		buttons.add(clear);

		add(buttons, BorderLayout.SOUTH);

		handleEnterKeyEvents();
	}

	/**
	 * Must be called before icon flagging can work; both arguments are kept as they are and looked
	 * up again on each add or reset.
	 */
	public void setTab(JTabbedPane tab, Component tabComp) {
		this.tabbedPane = tab;
		this.tabComponent = tabComp;
	}

	synchronized public void addObserver(Observer observer) {
		getObservatory().addObserver(observer);
	}

	public Observatory getObservatory() {
		if (observatory == null) {
			observatory = new Observatory();
		}
		return observatory;
	}

	/**
	 * This is the only path that calls Observatory.stateChange, so observers hear about additions
	 * but not about deletions or clears.
	 */
	public void addException(Throwable t, String reason, Date when) {
		dataModel.getRowCount();
		ExceptionEvent ee = new ExceptionEvent(t, when, reason);
		// addItem already fires a row-inserted event; the extra full data change makes the whole
		// table repaint.
		dataModel.addItem(ee);
		dataModel.fireTableDataChanged();

		if (newItemIcon != null && tabComponent != null && tabbedPane.indexOfComponent(tabComponent) >= 0)
			tabbedPane.setIconAt(tabbedPane.indexOfComponent(tabComponent), newItemIcon);
		
		Rectangle lastCell = eventTable.getCellRect(eventTable.getRowCount(), 0, true); 
		scroller.getViewport().scrollRectToVisible(lastCell);
		getObservatory().stateChange();
	}

	public void removeEvent(int row) {
		dataModel.removeItem(row);
	}

	/**
	 * Returns null for -1, the "no row" value that JTable selection and rowAtPoint give; any other
	 * index outside the model makes Vector.elementAt throw.
	 */
	public ExceptionEvent getEvent(int row) {
		if (row == -1)
			return null;
		return (ExceptionEvent) dataModel.getItem(row);
	}

	public int getNumEvents() {
		return dataModel.getRowCount();
	}

	/// Class declarations

	// /////////////////////////////////////////////////////////////////////////
	// ExceptionEvent class - holds an Exception.
	// /////////////////////////////////////////////////////////////////////////
	class ExceptionEvent {
		/**
		 * Holds the throwable, the time and the reason text exactly as passed to addException;
		 * getValueAt reads them for the four columns.
		 */
		Throwable t;
		Date when;
		String description;

		ExceptionEvent(Throwable t, Date when, String description) {
			this.t = t;
			this.when = when;
			this.description = description;
		}

		Throwable getThrowable() {
			return t;
		}

		Date getWhen() {
			return when;
		}

		String getDescription() {
			return description;
		}

	}

	// /////////////////////////////////////////////////////////////////////////
	// Observatory class - Used to notify Observers of changes.
	// /////////////////////////////////////////////////////////////////////////
	class Observatory extends Observable {
		/**
		 * setChanged is required because Observable.notifyObservers does nothing unless the
		 * changed flag is set; notifyObservers then clears the flag again.
		 */
		void stateChange() {
			setChanged();
			notifyObservers();
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// ExceptionEventModel class - Encapsulates the data for a table.
	// /////////////////////////////////////////////////////////////////////////
	class ExceptionEventModel extends AbstractTableModel {
		/** table data */
		Vector tableData;
		/**
		 * The index of each name matches a case in getValueAt: 0 time, 1 class name, 2
		 * description, 3 localized message.
		 */
		final String[] columnNames = { "Time", "Exception", "Description", "Message" };

		public ExceptionEventModel() {
			tableData = new Vector();
		}

		/**
		 * Any failure, such as a null date or throwable in the event, is printed and the cell
		 * shows empty (null) instead of breaking table painting.
		 */
		public Object getValueAt(int index, int columnIndex) {
			try {
				ExceptionEvent event = (ExceptionEvent) tableData.elementAt(index);
				switch (columnIndex) {
				case 0:
					return event.getWhen().toString();
				case 1:
					return event.getThrowable().getClass().getName();
				case 2:
					return event.getDescription();
				case 3:
					return event.getThrowable().getLocalizedMessage();
				default:
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Always appends: with 3 rows, the item goes to index 3 and a row-inserted event is fired
		 * for rows 3 to 3.
		 */
		public void addItem(Object item) {
			int rowNum = tableData.size();
			tableData.insertElementAt(item, rowNum);
			fireTableRowsInserted(rowNum, rowNum);
		}

		/**
		 * Removal shifts every later row up, so a full data change is fired rather than a
		 * single-row event.
		 */
		public void removeItem(int row) {
			tableData.removeElementAt(row);
			fireTableDataChanged();
		}

		public Object getItem(int row) {
			return tableData.elementAt(row);
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return tableData.size();
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		/**
		 * Has two parameters, so it overloads AbstractTableModel.setValueAt rather than overriding
		 * it: it replaces a whole row object, and JTable cell editing never calls it.
		 */
		public void setValueAt(Object item, int rowNum) {
			tableData.setElementAt(item, rowNum);
			fireTableRowsUpdated(rowNum, rowNum);
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// RowListener class - Handle clicks and popup menu.
	// /////////////////////////////////////////////////////////////////////////
	class RowListener extends MouseAdapter {
		/**
		 * Any click clears the new-item icon, treating a click as the user having seen the list.
		 * Only a double-click opens details, and then for the row under the pointer, which need
		 * not be the selected row.
		 */
		public void mouseClicked(MouseEvent e) {
			int clickCount = e.getClickCount();
			// reset tab icon
			if (tabComponent != null && tabbedPane.indexOfComponent(tabComponent) >= 0)
				tabbedPane.setIconAt(tabbedPane.indexOfComponent(tabComponent), null);

			if (clickCount == 2) {
				int row = eventTable.rowAtPoint(new Point(e.getX(), e.getY()));
				if (row == -1)
					return;
				showDetails(getEvent(row));
			}
		}

		// the popup trigger may come with either press or release, depending on platform
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * A new menu is built on each trigger. Both actions use the row under the original mouse
		 * event's position, not the current selection.
		 */
		void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				JPopupMenu popup = new JPopupMenu();

				JMenuItem delete = new JMenuItem("Delete");
				delete.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						int row = eventTable.rowAtPoint(new Point(e.getX(), e.getY()));
						removeEvent(row);
					}
				});

				JMenuItem details = new JMenuItem("Details");
				details.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						int row = eventTable.rowAtPoint(new Point(e.getX(), e.getY()));
						showDetails(getEvent(row));
					}
				});

				popup.add(delete);
				popup.addSeparator();
				popup.add(details);
				popup.pack();
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}

	}

	/**
	 * Binds Enter in the table's WHEN_FOCUSED map, which Swing checks before the ancestor map
	 * holding JTable's own Enter binding, so Enter opens details instead of moving to the next
	 * row.
	 */
	private void handleEnterKeyEvents() {
		KeyStroke stroke = KeyStroke.getKeyStroke("ENTER"); 
		Action actionListener = new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				int selRow = eventTable.getSelectedRow();
				if(selRow >= 0){
					showDetails(getEvent(selRow));
				}
			}
		};
		InputMap inputMap = eventTable.getInputMap(JComponent.WHEN_FOCUSED);
		inputMap.put(stroke, "ENTER");
		eventTable.getActionMap().put("ENTER", actionListener);
	}
	      
	void showDetails(ExceptionEvent event)
	{
     	Throwable t = event.getThrowable();
    	
    	// show the innermost of up to two levels of causes
    	final Throwable cause = t.getCause();
    	if (cause != null) {
    		final Throwable nested = cause.getCause();
    		UIHelper.showError(nested == null ? cause : nested, _parentFrame);
    	}
    	else {
    		UIHelper.showError(t, _parentFrame);
    	}
	}
	
	/**
	 * Joins the newline-separated pieces with "<br>". StringTokenizer skips empty tokens, so
	 * "a\n\nb" becomes "a<br>b". Input with no tokens at all, such as "" or "\n\n", is returned
	 * unchanged.
	 */
	String scrub(String input) {
		StringBuilder sb = new StringBuilder();
		StringTokenizer st = new StringTokenizer(input, "\n");
		if (st.countTokens() == 0)
			return input;
		int i = 0;
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (i > 0)
				sb.append("<br>");
			sb.append(s);
			i++;
		}
		return sb.toString();
	}

}
