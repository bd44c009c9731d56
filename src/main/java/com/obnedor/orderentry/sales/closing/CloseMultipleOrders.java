/*
 * A screen where the user picks a customer and moves that customer's orders between an available
 * table and a selected table so they can be closed together. The subroutine
 * SOLAR.GET.MULT.CCO.ORDERS fills both tables. It takes the customer, the bill-to flag and the
 * current selection, and returns the two lists plus a count of extra orders. Adding an order can
 * open a heat-number dialog for it. Touching a row in either table shows that order's lines in the
 * summary pane. OK or Save sets the return value to update, and Cancel or Exit sets it to cancel.
 * Callers then read getReturnValue and getReturnData. initContent must build the components before
 * frameOpened or any handler runs.
 */
package com.obnedor.orderentry.sales.closing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.OrderSummaryPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.orderentry.sales.SOEHeatNumbers;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.domainobjects.users.UserHistory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CloseMultipleOrders extends ContentPane {

	/**
	 * Null until the window is closed through OK/Save or Cancel/Exit, then UPDATE_OPTION or
	 * CANCEL_OPTION.
	 */
	protected String returnVal;
	
	protected InputField customer;
	protected EclipseCheckBox includeBillTo;
	protected JLabel numBillToOrders;
	protected JPanel previewPanel;
	
	/**
	 * The customer id, where "" means none. It must not be null, because frameOpened calls
	 * cn.equals.
	 */
	protected String cn;
	/**
	 * Orders that seed the selected table whenever it is empty. Null is turned into an empty array
	 * in populateAvailableTable.
	 */
	protected EDynArray initialOrders;
	
	protected EclipseTable availableTable;
	protected EclipseTable selectedTable;
	
	protected OrderSummaryPane summaryPane;
	protected EButton add,
			remove,
			ok,
			cancel;
	
	ArrayList<UserHistory.SalesOrderIncludes> orderColumns;
	protected UserHistory userHistory;
	protected EMenu[] menus;
	
	public static final String
		UPDATE_OPTION="update",
		CANCEL_OPTION="cancel";
	
	public CloseMultipleOrders() {
		this("", null);
	}
	
	public CloseMultipleOrders(String cn) {
		this(cn, null);
	}
	
	/**
	 * The constructors only store state; no components exist until initContent runs.
	 */
	public CloseMultipleOrders(String cn, EDynArray initialOrders) {
		this.cn = cn;
		this.initialOrders = initialOrders;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		String s = evt.getActionCommand();
		Object src = evt.getSource();
		
		// Toggling the bill-to box reloads both lists with the new flag. The current selection is
		// kept because populateAvailableTable sends the selected table's rows.
		if( src.equals( includeBillTo ) ){
			populateAvailableTable();
		}
		
		// The checks are not chained with else, so each matching command runs on its own. Commands
		// are matched by their text, so the button and menu labels must stay in step with these
		// strings.
		if (s.equals("Add Order >>")) {
			doAddOrder();
		}
		if (s.equals("<< Remove Order")) {
			doRemoveOrder();
		}
		// The OK button and the File menu's Save item give the same result.
		if (s.equals("OK") || s.equals("Save")) {
			returnVal = UPDATE_OPTION;
			closeWindow();
		}
		if (s.equals("Cancel") || s.equals("Exit")) {
			returnVal = CANCEL_OPTION;
			closeWindow();
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		Object src = e.getSource();
		
		// A new customer clears the preview and empties both tables before reloading. With the
		// selected table empty, the reload falls back to initialOrders. setIDOnly(false) reverses
		// the setIDOnly(true) that initContent applied after registering Add and Remove.
		if( src == customer ){
			cn = customer.getID();
			previewPanel.setBorder(BorderFactory.createTitledBorder("Order Preview"));
			summaryPane.clearDisplay();
			availableTable.setData( new EDynArray() );
			selectedTable.setData( new EDynArray() );
			populateAvailableTable();
			setIDOnly( false );
		}
		
	}

	@Override
    public void frameOpened(EclipseFrameEvent ev)
    {
	    // A given customer is shown with its TENTITY description. A SessionException only prints
	    // the trace, and loading still goes on.
	    if (!cn.equals(""))
	    {
	    	try
            {
		    	String desc = Tools.oconv(cn, "TENTITY;X;1;1");
				customer.setValue(cn, desc);
            }
            catch (SessionException e)
            {
	            e.printStackTrace();
            }
	    }
		// Runs even when no customer is set, in which case "" is passed as the customer.
		populateAvailableTable();

	    if (!cn.equals(""))	{
			setIDOnly( false );
	    }
    }
	
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus()
    {
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return menus;
	}

	@Override
	public String getTitle() {
		return "Close Multiple Orders";
	}

	@Override
	public boolean windowCloseAllowed() {
		return true;
	}
	
	
	
	private void doAddOrder() {
		// Moves only the selected row, and does nothing on an empty table or when no row is
		// selected.
		int avail_count = availableTable.getRowCount();
		if (avail_count == 0)
			return;
		int row = availableTable.getSelectedRow();
		if (row < 0)
			return;
		String oid = availableTable.getValueAt(row, 0).toString();
		String total = availableTable.getValueAt(row, 1).toString();
		if (!oid.equals("")) {
			selectedTable.addRow(new EDynArray(oid + "\u00fd" + total));
			availableTable.deleteRow(row);
			// The ledger is read with field 1 of the '.'-delimited order id.
			getHeatNumbers(Tools.field(oid, '.', 1));
		}
	}
	
    private void getHeatNumbers(String oid)
    {
        Ledger activeOrder;
        EDynArray items;
        boolean required = false;

        activeOrder = Ledger.readLedger(this, oid, true, new EDynArray());
        if (activeOrder != null)
        {
            items = activeOrder.getEField(
                    Ledger.ITEMS_ON_GEN, activeOrder.getGen()).raise(2);
            int cnt = Tools.dcount(items, '\u00FE');
            // Heat numbers are needed when any line prints an MTR but has no heat number yet
            for (int x = 1; x <= cnt; x++)
            {
            	LedgerDetail det =
            			LedgerDetail.readLedgerDetail(oid, items.get(x).toString());
            	if (det.getField(LedgerDetail.PROD_PRINT_MTR).equals("1") &&
            			det.getField(LedgerDetail.HEAT_NUM).isEmpty())
            	{
            		required = true;
            		break;
            	}
            }
        }

        // When the ledger read returns null, required stays false and no dialog opens.
        if( required )
        {
            SOEHeatNumbers dialog = new SOEHeatNumbers( activeOrder, false );
            EclipseWindowController.showDialog(this, dialog, true);
        }
    }
	
	/**
	 * The reverse of doAddOrder, without the heat-number check.
	 */
	private void doRemoveOrder() {
		int unavail_count = selectedTable.getRowCount();
		if (unavail_count == 0)
			return;
		int row = selectedTable.getSelectedRow();
		if (row < 0)
			return;
		String oid = selectedTable.getValueAt(row, 0).toString();
		String total = selectedTable.getValueAt(row, 1).toString();
		if (!oid.equals("")) {
			availableTable.addRow(new EDynArray(oid + "\u00fd" + total));
			selectedTable.deleteRow(row);
		}
	}
	
	public void populateAvailableTable() {
		if (initialOrders == null)
			initialOrders = new EDynArray();
		EDynArray availData = new EDynArray();
		EDynArray unavailData = selectedTable.getData();
		// When the selected table's first cell is blank, it is treated as empty and seeded with
		// initialOrders. So the initial orders apply only while nothing is selected.
		if( unavailData == null || unavailData.toString(1,1).isEmpty() )
			unavailData = new EDynArray(initialOrders);
		// Five arguments: 0 is the customer, 1 is the bill-to flag, 2 is the selection in and out,
		// 3 is the available list out, and 4 is the count of extra orders.
		EclipseSubroutine subr = new EclipseSubroutine("SOLAR.GET.MULT.CCO.ORDERS", 5);
		subr.setArg(0, cn);
		subr.setArg(1, includeBillTo.isSelected());
		subr.setArg(2, unavailData);
		try {
			subr.call();
			unavailData = new EDynArray(subr.getArg(2));
			availData = new EDynArray(subr.getArg(3));
			numBillToOrders.setText("       " + subr.getArg(4).toString() + " additional orders");
		}catch (Exception ex) {
			LOGGER.error("Exception encountered in CollectPaymentPanel calling OE.LOG.PRINT: ", ex);
		}
		availableTable.setData(availData);
		selectedTable.setData(unavailData);
	}
	
	@Override
	public String getReturnValue() {
		return returnVal;
	}
	
	/**
	 * Keeps column 1, the order id, of each selected row whose id is not blank. Each id is
	 * inserted at that row's own index.
	 */
	public EDynArray getReturnData() {
		EDynArray retVal = new EDynArray();
		EDynArray data = new EDynArray(selectedTable.getData());
		for (int i = 1; i <= data.dcount(); i++) {
			if (!data.get(i, 1).toString().equals("")) {
				retVal.insert(i,  data.get(i, 1));
			}
		}
		return retVal;
	}
	
	public String getCN() {
		return cn;
	}

	@Override
	public void initContent() {
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		customer =
				new InputField("Customer", new CustomerValidation(), -1, true);
		customer.addInputChangeListener(this);
		InputPanel tp = new InputPanel();
		tp.add("Customer", customer);
		JPanel bPanel = new JPanel();
		bPanel.setLayout(new BorderLayout());
		includeBillTo = new EclipseCheckBox("billTo", "Include Orders for Bill-To");
		includeBillTo.addActionListener(this);
		bPanel.add(includeBillTo, BorderLayout.NORTH);
		numBillToOrders = new JLabel("       0 available orders");
		bPanel.add(numBillToOrders, BorderLayout.SOUTH);
		topPanel.add(bPanel, BorderLayout.EAST);
		topPanel.add(tp, BorderLayout.CENTER);
		topPanel.setBorder(BorderFactory.createTitledBorder(""));

		JPanel availPanel = new JPanel(); 
		availPanel.setLayout(new BorderLayout());
		
		EclipseTableColumn[] availColumns = new EclipseTableColumn[2];
		availColumns[0] = 
				TableColumnFactory.createReadOnlyColumn("Available Orders", "LEFT", "TOP", 24);
		availColumns[1] =
				TableColumnFactory.createNumberColumn("Order Total", 2, 2, false, 20);
		
		// isCellEditable serves as a hook. Whenever the table asks it, the summary pane shows that
		// row from table 0, and editing is always refused.
		availableTable = new EclipseTable(availColumns, false, true) {
			@Override
			public boolean isCellEditable(int row, int col){
				CloseMultipleOrders.this.summaryPane.displayRow(row, false, 0);
				return false;
			}
		};
		availableTable.setVisibleRowCount(10);
		availableTable.setHelpID("availableTable");
		availPanel.add(availableTable.getScrollContainer(), BorderLayout.CENTER);
		
		
		JPanel selectedPanel = new JPanel();
		selectedPanel.setLayout(new BorderLayout());
		EclipseTableColumn[] selectColumns = new EclipseTableColumn[2];
		selectColumns[0] = 
				TableColumnFactory.createReadOnlyColumn("Selected Orders", "LEFT", "TOP", 24);
		selectColumns[1] =
				TableColumnFactory.createNumberColumn("Order Total", 2, 2, false, 20);
		// The selected table sums its Order Total column.
		selectColumns[1].setIsTotaled(true);
		selectedTable = new EclipseTable(selectColumns, false, true, true) {
			@Override
			public boolean isCellEditable(int row, int col){
				CloseMultipleOrders.this.summaryPane.displayRow(row, false, 1);
				return false;
			}
		};
		selectedTable.setVisibleRowCount(10);
		selectedTable.setHelpID("selectedTable");
		selectedPanel.add(selectedTable.getScrollContainer(), BorderLayout.CENTER);
		
		add = new EButton("Add Order", "Add Order >>");
		remove = new EButton("Remove Order", "<< Remove Order");
		add.addActionListener(this);
		remove.addActionListener(this);
		// Add and Remove are registered as id-only components before setIDOnly(true).
		// inputValueChanged and frameOpened call setIDOnly(false) once a customer is set.
		addIDOnlyComponent(add);
		addIDOnlyComponent(remove);
		setIDOnly(true);
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.anchor = GridBagConstraints.CENTER;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		buttonPanel.add(add, gc);
		gc.gridy++;
		buttonPanel.add(remove, gc);
		ok = new EButton("OK", "OK");
		cancel = new EButton("Cancel", "Cancel");
		ok.addActionListener(this);
		cancel.addActionListener(this);
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new GridBagLayout());
		gc = Tools.createConstraints();
		gc.anchor = GridBagConstraints.CENTER;
		gc.gridy = 0;
		gc.weightx = 0.0;
		gc.weighty = 1.0;
		bottomPanel.add(ok, gc);
		gc.gridx++;
		bottomPanel.add(cancel, gc);
		EclipseTableColumn[] previewColumns = new EclipseTableColumn[2];
		previewColumns[0] = 
				TableColumnFactory.createReadOnlyColumn("Qty", "RIGHT", "TOP", 8);
		previewColumns[1] = 
				TableColumnFactory.createReadOnlyColumn("Product Description", "LEFT", "TOP", 48);
		// The index of each table in this array is the one passed to displayRow: 0 for available
		// and 1 for selected. Each keeps its order id in column 0.
		EclipseTable[] tables = { availableTable, selectedTable };
		int[] oid_columns = { 0, 0 };
				
		summaryPane = 
			new OrderSummaryPane(tables, oid_columns) {
				@Override
				public EDynArray getAdditionalHeaderInformation(Ledger ledger) {
					EDynArray ship_to = new EDynArray();
					// The ship-to id is the first value of PRODUCT_ENTITY. If conversion fails,
					// the label cell becomes "CN#" plus that id and the description cell stays
					// empty.
					String ship_to_id = ledger.getEField(Ledger.PRODUCT_ENTITY).toString(1, 1);
					ship_to.set(1, 1, "Ship-To");
					try {
						ship_to.set(1, 2, Tools.oconv(ship_to_id,
										"TENTITY;X;1;1"));
					} catch (SessionException se) {
						ship_to.set(1, 1, "CN#" + ship_to_id);
					}
					return ship_to;
				}
			};
		previewPanel = new JPanel();
		previewPanel.setLayout(new BorderLayout());
		previewPanel.add(summaryPane, BorderLayout.CENTER);
		previewPanel.add(bottomPanel, BorderLayout.SOUTH);
		previewPanel.setBorder(BorderFactory.createTitledBorder("Order Preview"));
		JPanel center_pane = new JPanel(new GridBagLayout());
		gc = Tools.createConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		center_pane.add(availPanel, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		center_pane.add(buttonPanel, gc);
		gc.gridx++;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		center_pane.add(selectedPanel, gc);
		center_pane.setBorder(BorderFactory.createTitledBorder(""));
		this.setLayout(new BorderLayout());
		this.add(topPanel, BorderLayout.NORTH);
		this.add(center_pane, BorderLayout.CENTER);
		this.add(previewPanel, BorderLayout.SOUTH);
	}


	/**
	 * Used by populateAvailableTable to log a failed subroutine call.
	 */
	public static final Logger LOGGER = Logger.getLogger(CloseMultipleOrders.class);
}
