/*
 * Wraps one three-column ship-to table (headed "Ship From" in mode "P") and notifies
 * OEInitialSelectionListeners. Events carry type 0 when a different row is selected and type 4
 * when Enter is pressed. Both kinds are delivered through a task submitted to the table's content
 * pane task manager. getSelectedShipTo reads the selected row's "SHIPTOS" additional data as text.
 */
package com.obnedor.orderentry.prototype;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ShipToTable implements ListSelectionListener {

	private EclipseTable table;
	private String orderMode;
	
	// selection specific
	private int selRow = -1;
	
	// event stuff
	private EventListenerList listenerList = new EventListenerList();

	public ShipToTable(String orderMode) {
		super();
		this.orderMode = orderMode;
		init();
	}
	
	/**
	 * Resetting selRow lets the same row index fire again after the table is reloaded.
	 */
	public void clearData() {
		table.clearTable();
		selRow = -1;
	}
	
	/**
	 * Returns "" when nothing is selected (-1), the row is past the row count, or the row has no
	 * SHIPTOS data, so callers cannot tell these cases apart.
	 */
	public String getSelectedShipTo() {
		int row = table.getSelectedRow();
				
		if( row < 0 ||
		    row >= table.getRowCount() ) {
			return "";
		}
		
		EDynArray e = table.getAdditionalData("SHIPTOS", row);
		
		if( e != null ) {
			return e.toString();
		}
		
		return "";
	}
	
	public EclipseTable getShipToTable() {
		return table;
	}
	
	private void init() {
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		
		String text = "Ship To";
		if( orderMode.equals("P") ) {
			text = "Ship From";
		}
		
		cols[0] = TableColumnFactory.createReadOnlyColumn(text, false, 35);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Address", false, 25);
		cols[2] = TableColumnFactory.createReadOnlyColumn("City", false, 18);
		
		table = OEInitialTools.createTable(cols);
		table.getSelectionModel().addListSelectionListener(this);
		
		// add a listener to the table for the ENTER key, which fires an event to the listeners
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter arrives as key char '\n'; consuming it keeps the table's own Enter key
				// binding from also acting. Type 4 fires even when no row is selected.
				if( e.getKeyChar() == '\n' ) {
					e.consume();
					fireOEInitialEvent(table.getContentPane(), 4);
				}
			}
		});
	}	
	
	public synchronized void addOEInitialSelectionListener(OEInitialSelectionListener listener) {
		listenerList.add(OEInitialSelectionListener.class, listener);
	}
	
	public synchronized void removeOEInitialSelectionListener(OEInitialSelectionListener listener) {
		listenerList.remove(OEInitialSelectionListener.class, listener);
	}
	
	public void valueChanged(ListSelectionEvent e) {
		if( !e.getValueIsAdjusting() ) {
			
			int row = table.getSelectedRow();
			
			// A cleared selection is ignored and selRow keeps its old value. Example: with selRow
			// 2, clearing and then picking row 2 again fires nothing.
			if( row < 0 ) {
				return;
			}
			
			if( row != selRow ) {
				selRow = row;
				fireOEInitialEvent(table.getContentPane(), 0);
			}						
		}
	}	
	
	/**
	 * The given type is copied into the event, and the listeners run later on the pane's task
	 * manager.
	 */
	private void fireOEInitialEvent(final ContentPane pane, final int type) {
		// notify the listeners through the pane's task manager, allowing the event dispatching
		// thread to carry on
		Runnable r = new Runnable() {
			public void run() {
				OEInitialSelectionEvent e = new OEInitialSelectionEvent(ShipToTable.this, type);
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
}
