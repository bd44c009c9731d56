/*
 * Shows an order's per-generation totals in a table whose columns change with the selected view,
 * and lets the user edit the deposit required on each row. initContent builds fourteen columns and
 * the views that the user's authorization keys allow. getExternalMenus then needs the view manager
 * that initContent created to build the View menu. display runs when the window opens, whenever
 * the view changes (through a worker) and after each deposit edit: it calls the
 * SOE.VIEW.ALL.TOTALS.DISP subroutine, moves its rows into the view's column positions and fills
 * in the percentage totals. inputValueChanged saves an edited deposit through
 * SOE.VIEW.ALL.TOTALS.UPD, using the generation list that display stored in gens.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JMenu;

public class SOEViewAllTotals extends ContentPane implements ActionListener, TableInputChangeListener {

	/**
	 * Fourteen model columns, built in initContent; each view shows seven of them, chosen by
	 * index.
	 */
	protected EclipseTableColumn[] columns;

	/**
	 * Generation number of each displayed row, in row order, taken from argument 6 of the display
	 * subroutine; inputValueChanged maps a table row to its generation through it.
	 */
	protected EDynArray gens;
	protected EclipseTable table;
	protected Ledger order;
	protected JMenu view_menu;
	protected int qsign;
	protected int view;
	protected boolean edit_ok;
	protected ELabel currency_field;
	
	private DefaultViewManager view_manager;

	private enum viewType {
		FREIGHT,
		COST,
		COGS,
		POCOMM
	}
	/**
	 * Maps a view's position in the view manager to its view kind. createTableViews fills it in
	 * the same order as the views, so position and kind stay aligned even when some views are
	 * withheld.
	 */
	private viewType[] viewsAvailableList;
	// column positions shown by each view
	private final int[] freightViewCol = new int[] { 0, 1, 2, 3, 4, 5, 6 };
	/**
	 * All four views share positions 0, 1, 5 and 6 (Ship Date, Sub Total, Total, Dep Reqd) and
	 * differ only in the middle three; getDataForView uses these arrays to place the returned
	 * values.
	 */
	private final int[] costViewCol = new int[] { 0, 1, 7, 8, 9, 5, 6 };
	private final int[] cogsViewCol = new int[] { 0, 1, 10, 8, 9, 5, 6 };
	private final int[] poCommViewCol = new int[] { 0, 1, 11, 12, 13, 5, 6 };

	private static final Logger LOGGER = Logger.getLogger(SOEViewAllTotals.class);

	public SOEViewAllTotals(Ledger order, int qsign, boolean edit_ok) {
		this.order = order;
		this.qsign = qsign;
		this.edit_ok = edit_ok;
		setNoWindowCloseIfUnvalidated(true);
	} // SOEViewAllTotals

	/**
	 * Method to add menus to the external menu bar.
	 * This content pane supplies its own menus.
	 */
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Method to return the menus for this content pane to display on
	 * the external menubar.
	 * Returns the File and View menus.
	 */
	public Component[] getExternalMenus() {

		boolean po_cost_authorization = OrderTools.orderEntryWriterCostAuth(order);
		
		// create the menubar
		EMenu[] menu = new EMenu[2];

		// File Menu
		menu[0] = new EMenu("File", 'F', this, this);
		menu[0].addExitItem(this);
				
		menu[1] = new EMenu("View", 'V');
		
		// Without writer cost authorization both items are still added but disabled, so the View
		// menu has the same items for every user.
		if (po_cost_authorization ) {
			menu[1].addItem("Totals Summary", KeyEvent.VK_T, 0, this);
			menu[1].addItem("Lot Order Ledger", KeyEvent.VK_L, 0, this);
		}
		else {
			menu[1].addItem("Totals Summary", KeyEvent.VK_T, 0, this).setEnabled(false);
			menu[1].addItem("Lot Order Ledger", KeyEvent.VK_L, 0, this).setEnabled(false);
		}
	  menu[1].addActionListener(this);

		// createViewMenu reads view_manager, which only initContent assigns, so this method must
		// run after initContent.
		createViewMenu(); // builds view_menu, which is inserted below
		menu[1].insert(view_menu, 0);
		return menu;
	}

	/**
	 * This method is called when a menubar choice is selected
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Commands are matched by item text, so renaming a menu item also means changing the
		// string compared here.
		if (evt.getActionCommand().equals("Exit")) {
			closeWindow();
		}
		else if (evt.getActionCommand().equals("Totals Summary")) {
			EclipseMainWindow.showDialog(this, new SOETotalsSummary(order), true);
		}
		else if (evt.getActionCommand().equals("Lot Order Ledger")) {
			EclipseMainWindow.showDialog(this, new SOELotOrderLedger(order), true);
		}
	} //actionPerformed

	/**
	 * Method to initialize the content of this window.
	 */
	@Override
	public void initContent() {
		// Dep Reqd is flagged editable only when the order is not view-only and the caller allowed
		// editing; the editability verifier below also refuses edits on a view-only order.
		boolean edit_total = !order.isViewOnly() && edit_ok;
		columns = new EclipseTableColumn[14];
		columns[0] = TableColumnFactory.createDateColumn("Ship Date", false);
		columns[1] = TableColumnFactory.createNumberColumn("Sub Total", 2, 2, true, true, false, false, 12);
		columns[2] = TableColumnFactory.createNumberColumn("Freight", 2, 2, true, true, false, false, 12);
		columns[3] = TableColumnFactory.createNumberColumn("Handling", 2, 2, true, true, false, false, 12);
		columns[4] = TableColumnFactory.createNumberColumn("Sales Tax", 2, 2, true, true, false, false, 12);
		columns[5] = TableColumnFactory.createNumberColumn("Total", 2, 2, true, true, false, false, 12);
		columns[6] = TableColumnFactory.createNumberColumn("Dep Reqd", 2, 2, edit_total, true, false, true, 12);
		columns[7] = TableColumnFactory.createNumberColumn("Cost", 2, 2, true, true, false, false, 12);
		columns[8] = TableColumnFactory.createNumberColumn("GM$", 2, 2, true, true, false, false, 12);
		columns[9] = TableColumnFactory.createReadOnlyColumn("GP%", false, 7);
		columns[10] = TableColumnFactory.createNumberColumn("COGS Cost", 2, 2, true, true, false, false, 12);
		columns[11] = TableColumnFactory.createNumberColumn("CPlan$", 2, 2, true, true, false, false, 12);
		columns[12] = TableColumnFactory.createReadOnlyColumn("CPlan%", false, 7);
		columns[13] = TableColumnFactory.createReadOnlyColumn("Cost GP%", false, 7);

		TableView[] views = createTableViews();
		
		view_manager = new DefaultViewManager(columns,  views,  this);
		view_manager.setUDViewsUnavailable(true);

		// Every column except Ship Date is totaled, then CPlan% is turned back off. GP% and Cost
		// GP% keep a total because display overrides it with a percentage computed from the row
		// sums.
		for (int i = 1; i < 14; i++) {
			columns[i].setIsTotaled(true);
		}
		columns[12].setIsTotaled(false);

		table = new EclipseTable(view_manager, false, false, true);
		table.setHelpID("SOEViewAllTotalsTable");
		
		// reload the data in the background whenever the view changes
		view_manager.addTableViewChangeListener(new TableViewChangeListener() {
			@Override
			public void tableViewChanged(TableViewChangeEvent e) {
				new EclipseThreadWorker() {
					@Override
					protected Void run() {
						display();
						return null;
					}
				}.runWithContentPane(SOEViewAllTotals.this);
			}
		});


		table.setEditabilityVerifier(new EditabilityVerifier() {
			@Override
			public boolean verifyEditability(int row, int col) {
				// Only column 6 can be edited, and never while the order is view-only. Index 6 is
				// Dep Reqd, and Dep Reqd also sits at position 6 in every view, so the check holds
				// whichever view is shown.
				if( ( order != null ) && order.isViewOnly()) {
					return false;
				}
				return col == 6;
			} // verifyEditability
		});


		table.addTableInputChangeListener(this);

		// create the statusbar
		EclipseStatusBar bar = new EclipseStatusBar();
		JLabel order_label = new JLabel(order.getID());
		bar.add("Order : ", order_label, 1.0);
		JLabel view_only_label = new JLabel("");
		if (order.isViewOnly()) {
			view_only_label.setForeground(Color.red);
			view_only_label.setText("View Only");
		}

		bar.add("", view_only_label, 8, 0.0);

		// Starts blank; display fills it with the exchange code and rate only when the rate isn't
		// 1.0.
		currency_field = new ELabel("currency");
		bar.add("", currency_field, 20, 0.0);
		currency_field.setText("");
		currency_field.setForeground(Color.red);
		currency_field.setOpaque(true);

		setLayout( new BorderLayout());
		add( table.getScrollContainer(), BorderLayout.CENTER);
		add( bar, BorderLayout.SOUTH);
		addViewOnlyComponent(table);
	} // initContent

	/**
	 * Return the text to display as the title of this window.
	 */
	@Override
	public String getTitle() {
		// The order mode is prefixed to the title, e.g. mode "P" gives "POE View All Totals".
		return order.getMode() + "OE View All Totals";
	} // getTitle

	/**
	 * Return the object that the caller wishes to be returned to them after this window close.
	 */
	@Override
	public String getReturnValue() {
		return "";
	} // getReturnValue

	/**
	 *  Method to handle a window open event.
	 *  Retrieve and display the data.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		display();
	} // frameOpened

	
	protected TableView[] createTableViews() {
		// The authorization keys are checked twice, first to size the arrays and then to fill
		// them, so both blocks must test the same keys in the same order. In mode "P" only the
		// freight view exists; otherwise there are one to four views.
		int view_count = 1;
		int view_pos = 1;
		
		if( !order.getMode().equals("P")) {
			if( Authorization.checkKey("COST.VIEW")) {
				view_count++;
			}
			if( Authorization.checkKey("COGS.VIEW")) {
				view_count++;
			}
			if( Authorization.checkKey("COMMISSIONS.USER.AUTH")) {
				view_count++;
			}
		}
		TableView[] views = new TableView[view_count];
		views[0] = new TableView("Freight/Handling", freightViewCol);
		viewsAvailableList = new viewType[view_count]; // viewsAvailable by key authorization
		viewsAvailableList[0] = viewType.FREIGHT;
		

		if( !order.getMode().equals("P")) {
			if( Authorization.checkKey("COST.VIEW")) {
				views[view_pos] = new TableView("Cost/Margin$", costViewCol); // passing the relevant columns to the cost view
				viewsAvailableList[view_pos] = viewType.COST;
				view_pos++;
			}
			if( Authorization.checkKey("COGS.VIEW")) {
				views[view_pos] = new TableView("COGS/Margin$", cogsViewCol); // passing the relevant columns to the cogs view
				viewsAvailableList[view_pos] = viewType.COGS;
				view_pos++;
			}
			if( Authorization.checkKey("COMMISSIONS.USER.AUTH")) {
				views[view_pos] = new TableView("CPlan$/Cplan%", poCommViewCol); // passing the relevant columns to the pocomm view
				viewsAvailableList[view_pos] = viewType.POCOMM;
				view_pos++;
			}
		}
		
		return views;
	}

	protected void createViewMenu() {
		view_menu = view_manager.getViewMenu("Change View");
	} // createViewMenu
	
	public void display() {
		// getView returns a position among the available views, not a view kind. For example, with
		// COST.VIEW denied but COGS.VIEW granted, position 1 holds COGS, whose ordinal 2 becomes
		// viewTypeSel 3.
		view = view_manager.getView();

		int viewTypeSel = viewsAvailableList[view].ordinal();
		
		viewTypeSel++; // the subroutine numbers the views from 1

		try {
			// Sends the order id, qsign, the 1-based view kind and the view-only flag; reads back
			// the row data from argument 3, the generation list from 6 and the currency details
			// from 8.
			OESubroutine subr = new OESubroutine(order, "SOE.VIEW.ALL.TOTALS.DISP", 10);
			subr.setArg(0, order.getID());
			subr.setArg(1, "" + qsign);
			subr.setArg(2, (viewTypeSel) + "");
			subr.setArg(9, order.isViewOnly());

			subr.call();

			String table_data = subr.getArg(3);
			gens = new EDynArray(subr.getArg(6));
			EDynArray currInfo = new EDynArray(subr.getArg(8));
			String currExch = Tools.uniString(currInfo.get(1));
			double xrate = Tools.uniDouble(currInfo.get(2));
			String errMsg = Tools.uniString(currInfo.get(3));
			// The currency label is set only when there is no error and the rate isn't 1.0; an
			// error message instead raises a warning and leaves the label as it was.
			if (errMsg.equals("")){
				if (xrate != 1.0){
					currency_field.setText(currExch + " - " + xrate);
				}
			}
			if (!errMsg.equals("")){
				EclipseOptionPane.showWarningMessage("Currency Issue", this, Tools.raise(errMsg));
			}

			//alter data for the table view before being passed
			EDynArray disp_data = getDataForView(viewTypeSel, new EDynArray(table_data));
			// calculate the total GP% or CPlan%
			String res = "   ";
			double d1 = 0;
			double d2 = 0;
			// Sums the cost field (3 in the cost and COGS views, 8 otherwise) and field 2 of the
			// raw rows over all rows. For example, 1000 in field 2 and 750 cost give
			// (1000-750)/1000*100 = 25, shown as "25.00%".
			int col_n = 8;
			EDynArray temp = new EDynArray(table_data);
			int ct = Tools.dcount(table_data, '\u00fd');
			if (viewTypeSel == 2 || viewTypeSel == 3) {
				col_n = 3;
			} else if (viewTypeSel == 4) {
				col_n = 8;
			}
			for(int i = 1; i <= ct; i++) {
				d1 += Tools.uniDouble(temp.get(i, col_n));
				d2 += Tools.uniDouble(temp.get(i,2));
			}
			// A zero cost sum yields "0.0%" without dividing.
			if(d1==0) {
				res = "0.0%";
			}
			else {
				double perc = ((d2-d1)/d2)*100;
				DecimalFormat f = new DecimalFormat("##.##");
				f.setMinimumFractionDigits(2);
				res = f.format(perc) + "%";
			}
			// The cost and COGS views override the GP% total and the commission view overrides
			// Cost GP%; in the freight view the computed result is not used.
			if (viewTypeSel == 2 || viewTypeSel == 3) {
				columns[9].setOverridenTotalValue(res);
			} else if (viewTypeSel == 4) {
				columns[13].setOverridenTotalValue(res);
			}
			table.setData(new EDynArray(disp_data));
			table.requestFocus();
			// Places the cursor on Dep Reqd in the first row, the only editable column.
			table.selectCellAt(0, 6);
			setViewOnly( order.isViewOnly());
		}
		catch(Exception e) {
			LOGGER.error("error when displaying information in SOE View All Totals", e);
		}
	} // display

	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		// getNewID carries the edited Dep Reqd value. gens is 1-based, so table row 0 uses the
		// first generation.
		String deposit = evt.getNewID();
		int row = evt.getRow();
		try {
			OESubroutine subr = new OESubroutine(order, "SOE.VIEW.ALL.TOTALS.UPD", 6);
			int gen = Tools.uniInt(gens.get(row+1));
			subr.setArg(0, order.getID());
			subr.setArg(1, gen + "");
			subr.setArg(2, qsign + "");
			subr.setArg(3, deposit);
			subr.call();
			// Redisplays after saving so the totals and percentages reflect the new deposit.
			display();
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine SOE.VIEW.ALL.TOTALS.UPD.", e);
			EclipseOptionPane.showWarningMessage("Deposit Update", this, "The deposit could not be saved.");
			// Reloading the rows after a failure replaces the unsaved edit that is still shown in
			// the cell.
			display();
		}
	}// inputValueChanged
	
	// moves each returned value into the column position of the chosen view; percent columns are formatted
	private EDynArray getDataForView(int view, EDynArray data) {
		EDynArray ret_val = new EDynArray();
		int count = Tools.dcount(data, '\u00fe');
		int[] view_cols;
		
		// View kinds 1 to 3 pick their own arrays; any other value falls through to the commission
		// layout.
		if( view == 1) {
			view_cols = freightViewCol;
		}
		else if( view == 2) {
			view_cols = costViewCol;
		}
		else if (view == 3) {
			view_cols = cogsViewCol;
		}
		else {
			view_cols = poCommViewCol;
		}
		
		// Returned value j+1 of each row goes to field view_cols[j]+1. For example, in the cost
		// view the third value lands in field 8 (Cost) and the fifth in field 10 (GP%), which gets
		// two decimals and a sign, so 12.5 becomes "12.50%".
		for( int i = 1; i <= count; i++) {
			for ( int j = 0; j < view_cols.length; j++) {
				if( view_cols[j] == 9 || view_cols[j] == 12 || view_cols[j] == 13 ) {
					double d = Tools.uniDouble(data.get(i, j+1));
					DecimalFormat f = new DecimalFormat("##.##");
					f.setMinimumFractionDigits(2);
					String s = f.format(d);
					ret_val.set(i, view_cols[j]+1, s+ "%" );
				}
				else {
					ret_val.set(i,view_cols[j]+1,data.get(i,j+1));
				}
			}
		}
		return ret_val;
	}
}// SOEViewAllTotals
