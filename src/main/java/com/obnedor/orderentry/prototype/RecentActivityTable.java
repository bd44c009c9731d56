/*
 * Shows three five-column read-only order tables as tabs and turns row selection changes into
 * OEInitialSelectionEvents of type 2 for registered listeners. The tab titles are open items,
 * bids, and a third tab whose title depends on the order mode. Every table's selection model
 * reports to valueChanged. It finds the affected table from the selected tab's title and compares
 * the new row with the last row remembered for that table. Only when they differ does it submit a
 * notification task to the table's content pane task manager. clearData empties the tables and
 * resets the remembered rows to -1.
 */
package com.obnedor.orderentry.prototype;

import com.obnedor.ContentPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.event.ActionListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RecentActivityTable extends EclipseTabbedPane implements ListSelectionListener {

	// the current mode, S == Sales, P == Purchasing 
	private String orderMode;
	
	// the three tables
	private EclipseTable openTable;
	private EclipseTable bidTable;
	private EclipseTable arTable;
	
	// keep track of row selections in the tables, so that the change event
	// is only fired when the selected row changes
	private int openSelRow = -1;
	private int bidSelRow = -1;
	private int arSelRow = -1;
	
	/**
	 * The mode must be set before init, because createTable and the tab titles read it; a null
	 * mode throws in init at equals.
	 */
	public RecentActivityTable(String orderMode) {
		super();
		this.orderMode = orderMode;
		init();
	}
	
	/**
	 * Resetting to -1 means that after a reload, selecting the same row index as before (say row
	 * 3) still fires an event.
	 */
	public void clearData() {
		arTable.clearTable();
		bidTable.clearTable();
		openTable.clearTable();
		
		openSelRow = -1;
		bidSelRow = -1;
		arSelRow = -1;
	}
	
	private void init() {
		openTable = createTable();
		bidTable = createTable();
		arTable = createTable();
		
		addTab("Open Items", openTable.getScrollContainer());
		addTab("Bids", bidTable.getScrollContainer());
		// Only "S" or "P" adds a third tab; with any other mode, arTable is still built and
		// listened to but has no tab.
		if( orderMode.equals("S") )
			addTab("A/R Items", arTable.getScrollContainer());
		else if( orderMode.equals("P") )
			addTab("Unreconciled Receivers", arTable.getScrollContainer());
	}
	
	public String getSelectedTitle() {
		return getTitleAt(getSelectedIndex());
	}
	
	private EclipseTable createTable() {
		
		String text = "Ship To";
		// Same mode test as the third tab title; "P" labels the fifth column "Ship From".
		if( orderMode.equals("P") ) {
			text = "Ship From";
		}
		
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		
		cols[0] = TableColumnFactory.createReadOnlyColumn("Order #", false, 15);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Branch", false, 8);
		cols[2] = TableColumnFactory.createDateColumn("Ship Date", false, 12);
		cols[3] = TableColumnFactory.createReadOnlyColumn("PO #", false, 15);
		cols[4] = TableColumnFactory.createReadOnlyColumn(text, false, 30);
		
		EclipseTable table = OEInitialTools.createTable(cols, true);
		table.getSelectionModel().addListSelectionListener(this);
		
		return table;
	}	
	
	public String getOrderMode() {
		return orderMode;
	}
	
	/**
	 * Only the field changes; tab titles and column headers built by init keep the mode given to
	 * the constructor.
	 */
	public void setOrderMode(String orderMode) {
		this.orderMode = orderMode;
	}
	
	public EclipseTable getArTable() {
		return arTable;
	}

	public EclipseTable getBidTable() {
		return bidTable;
	}

	public EclipseTable getOpenTable() {
		return openTable;
	}
	
	/**
	 * Get the currently-selected table.
	 * 
	 * @return the relevant EclipseTable component.
	 */
	public EclipseTable getSelectedTable() {
		// the table is picked by the title of the selected tab
		if( getSelectedTitle().equals("Open Items") ) {
			return openTable;
		}
		else if( getSelectedTitle().equals("Bids") ) {
			return bidTable;
		}
		else if( getSelectedTitle().equals("A/R Items") || getSelectedTitle().equals("Unreconciled Receivers") ) {
			return arTable;
		}
		
		// Reached when the selected tab's title matches none of the four titles.
		return null;
	}	
		
	// event handling stuff
	
	public synchronized void addOEInitialSelectionListener(OEInitialSelectionListener listener) {
		listenerList.add(OEInitialSelectionListener.class, listener);
	}

	public synchronized void removeOEInitialSelectionListener(OEInitialSelectionListener listener) {
		listenerList.remove(OEInitialSelectionListener.class, listener);
	}
	
	/**
	 * Type 2 identifies this component's selection events; the event is built and delivered in a
	 * task handed to the pane's task manager, not inside the selection callback.
	 */
	private void fireOEInitialEvent(final ContentPane pane) {
		
		Runnable r = new Runnable() {
			public void run() {
				OEInitialSelectionEvent e = new OEInitialSelectionEvent(RecentActivityTable.this, 2);
				OEInitialSelectionListener[] listeners = listenerList.getListeners(OEInitialSelectionListener.class);
			
				if( listeners == null ||
					listeners.length == 0 ) {
					return;
				}
				
				for( OEInitialSelectionListener l : listeners ) {
					l.oeInitialSelected(e);
				}
			}
		};
		
		pane.getTaskManager().submitTask(r);		
	}
	
	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events are skipped, so a mouse drag across rows fires once, when it ends.
		if( !e.getValueIsAdjusting() ) {
			
			// The table is found from the visible tab rather than from e.getSource().
			EclipseTable table = getSelectedTable();
			int row = table.getSelectedRow();
			// Defaults to the A/R row, so any table other than open or bids is compared against
			// arSelRow.
			int oldRow = arSelRow;
			
			if( table.equals(openTable) ) {
				oldRow = openSelRow;
			}
			else if( table.equals(bidTable) ) {
				oldRow = bidSelRow;
			}
						
			// Example: with openSelRow 4, clicking row 4 again fires nothing; clicking row 6
			// fires. A cleared selection (-1) also differs from 6 and fires.
			if( row != oldRow ) {
				fireOEInitialEvent(table.getContentPane());	
			}
			
			// The row is stored whether or not an event fired, so the next comparison uses the
			// latest selection.
			if( table.equals(openTable) ) {
				openSelRow = row;
			}
			else if( table.equals(bidTable) ) {
				bidSelRow = row;
			}
			else {
				arSelRow = row;
			}
		}		
	}
	
	/**
	 * Add a popup menu item to open the selected order.
	 * 
	 * @param listener the ActionListener for the item's selection.
	 */
	public void addOpenOrderItem(ActionListener listener) {
		// All three tables get the same label and listener; the listener must find the selected
		// table itself, for example through getSelectedTable.
		openTable.addPopupItem("Open Selected Order", listener, true);
		bidTable.addPopupItem("Open Selected Order", listener, true);
		arTable.addPopupItem("Open Selected Order", listener, true);
	}
	
}
