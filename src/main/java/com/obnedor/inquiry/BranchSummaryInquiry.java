/*
 * Shows a branch summary window in which the user picks branches, a bookings type and an as-of
 * date, then presses Update to fill five read-only grids. initContent builds the layout once,
 * creating every grid, input and the status label as fields. loadData later reads the inputs and
 * calls the BRANCH.SUM.INQ.GET.DATA subroutine three times, once per load mode, routing the two
 * returned arrays of each call into the matching grids. The order of those three calls decides
 * which grid gets which array, so the mode constants, the argument slot constants and the grid
 * routing must stay in step.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.AbstractEclipseCellRenderer;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.LeftLineBorder;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Branch Summary Inquiry -- This window shows information for a selected branch
 */
public class BranchSummaryInquiry extends ContentPane
	implements ActionListener {

	/**
	 * Nothing is built here; every field stays null until initContent runs.
	 */
	public BranchSummaryInquiry() {
	}

  /**
   * Dispatches on the action command text, so the "Update" button label and the "Exit" menu item
   * text must match these strings exactly.
   */
  public void actionPerformed(ActionEvent ev)
  {
  	String cmd = ev.getActionCommand();
    if (cmd.equals("Update"))
      loadData();
    else if (cmd.equals("Exit"))
      closeWindow();
  }

  /**
   * Checks that both required inputs have a value, clears all five grids, then fills them from
   * three subroutine calls that share one argument set and differ only in the load mode.
   */
  private void loadData()
  {
    // With no branch entered, the user gets an error, focus moves to the branch field and no grid
    // is touched.
    if (branch_input.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("loadData(1)",this,"Branch is required.");
      branch_input.requestFocus();
      return;
    }

    if (date_input.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("loadData(2)",this,"As Of Date is required.");
      date_input.requestFocus();
      return;
    }

    // Clearing happens before the calls, so a failure partway leaves the grids not yet reached
    // empty rather than showing the previous branch's figures.
    order_table.clearTable();
    ap_table.clearTable();
    ar_table.clearTable();
    open_table.clearTable();
    inventory_table.clearTable();

    try
    {
      // One subroutine object is reused across all three modes; slots 0 to 3 carry inputs and
      // slots 4 and 5 carry the two returned arrays, six slots in all.
      EclipseSubroutine sbr = new EclipseSubroutine("BRANCH.SUM.INQ.GET.DATA",PORV_COUNT);
      sbr.setArg(ARG_BRANCHES,branch_input.getSelectedBranches().toString());
      sbr.setArg(ARG_BOOKINGS_TYPE,bookings_input.getID());
      sbr.setArg(ARG_AS_OF_DATE,date_input.getID());
			
      // Mode 1 fills order information and open purchases, mode 2 fills inventory and accounts
      // payable, and mode 3 fills accounts receivable only, leaving its second return slot unused.
      for (int i=1; i<=3; i++) {
        int mode = i;
        // The status text names the section being fetched for the current mode.
        if (mode == ORDER_INFORMATION)
          status_label.setText("Updating Order Information...");
        else if (mode == ACCOUNTS_PAYABLE)
          status_label.setText("Updating Accounts Payable...");
	else if (mode == ACCOUNTS_RECEIVABLE)
          status_label.setText("Updating Accounts Receivable...");
        // Only the load mode changes between iterations; the branch, bookings and date slots keep
        // the values set above.
        sbr.setArg(ARG_LOAD_MODE,""+i);
        sbr.call();
        EDynArray data = new EDynArray(sbr.getArg(PORV_RETURN));
        EDynArray data2 = new EDynArray(sbr.getArg(PORV_RETURN_2));
	if (mode == ORDER_INFORMATION) {
			order_table.setData(data);
			// Row 4 is where TOTAL sits, counting from zero, in the order grid's row labels
			// (Warehouse, Credits, Directs, Direct Credits, TOTAL), so only the total row is
			// tinted.
			order_table.setRowColor(4,total_color);
			open_table.setData(data2);
			// Index 3 is the TOTAL row of the open purchases labels, just as index 2 is for
			// accounts payable below.
			open_table.setRowColor(3,total_color);
		} // end if
        else if (mode == ACCOUNTS_PAYABLE) {
          inventory_table.setData(data);
          ap_table.setData(data2);
          ap_table.setRowColor(2,total_color);
        } // end if
	else if (mode == ACCOUNTS_RECEIVABLE) {
		ar_table.setData(data);
	}
      } // end for loop
    } // end try block
     catch(Exception e) {
       String msg = "Error encountered while calling BRANCH.SUM.INQ.GET.DATA";
       // The dialog returns extra text from the user, which is logged along with the exception.
       String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
       LOGGER.error(msg, e, addlInfo);
       return;
     }// end catch block
     finally {
       // Runs on success and on failure, so the red progress text never stays behind after a load.
       status_label.setText("");
     } // end finally block
  } // end loadData()

  /**
   * Builds the single row of inputs and the Update button, creating the input fields that loadData
   * reads.
   */
  private JPanel createTopPanel() {
    branch_input = new BranchInputField("branch_input",25,true,false);
    branch_input.setPreferredWidth(7);
    branch_input.setAsInitialIDField(true);

    // Bookings starts as "Original"; its value is passed to the subroutine as the bookings type.
    bookings_input = new InputField("bookings_input",new DataValidation(",Original,Net"),15,false);
    bookings_input.setPreferredWidth(8);
    bookings_input.setValue("Original");

    date_input = new DateInput("date_input");
    // Nulls are refused, which backs up the empty-date check in loadData.
    date_input.setNullsAllowed(false);
    date_input.setPreferredWidth(5);

    EButton update = new EButton("update_button","Update");
    update.setMnemonic('p');
    update.addActionListener(this);
    
    JPanel top_panel = new JPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    // RELATIVE x with a fixed row 0 places each added component to the right of the previous one
    // on one line.
    gc.gridx=GridBagConstraints.RELATIVE;
    gc.gridy=0;
    gc.gridheight=1;
    gc.gridwidth=1;
    gc.anchor=GridBagConstraints.WEST;
    gc.fill=GridBagConstraints.NONE;
    gc.weighty=0.0;
    gc.weightx=0.0;
    gc.insets = new Insets(0,5,0,0);
    top_panel.add(Tools.createLabel("Branch",'B',branch_input),gc);
    // Each input gets a 0.25 horizontal weight and fills its cell, so spare width goes to the
    // inputs while the labels keep their natural size.
    gc.weightx=0.25;
    gc.fill=GridBagConstraints.HORIZONTAL;
    top_panel.add(branch_input,gc);
    gc.weightx=0.0;
    gc.fill=GridBagConstraints.NONE;
    top_panel.add(new JLabel("Bookings"),gc);
    gc.fill=GridBagConstraints.HORIZONTAL;
    gc.weightx=0.25;
    top_panel.add(bookings_input,gc);
    gc.weightx=0.0;
    gc.fill=GridBagConstraints.NONE;
    top_panel.add(new JLabel("As Of Date"),gc);
    gc.fill=GridBagConstraints.HORIZONTAL;
    gc.weightx=0.25;
    top_panel.add(date_input,gc);
    // The button inherits the last weight and fill, so it stretches like the inputs; only its
    // right inset is added.
    gc.insets = new Insets(0,5,0,5);
    top_panel.add(update,gc);
    top_panel.setBorder(BorderFactory.createTitledBorder(""));
    return top_panel;
  } // end createTopPanel()

  /**
   * Stacks the order grid on top, accounts receivable beside accounts payable in the middle, and
   * open purchases beside inventory at the bottom.
   */
  private JPanel createCenterPanel() {
    JPanel cp = new JPanel(new BorderLayout());
    cp.add(createOrderTable(),BorderLayout.NORTH);

    JPanel cp1 = new JPanel(new GridLayout(1,2));
    cp1.add(createARTable());
    cp1.add(createAPTable());
    cp.add(cp1,BorderLayout.CENTER);

    JPanel cp2 = new JPanel(new GridLayout(1,2));
    cp2.add(createOpenTable());
    cp2.add(createInventoryTable());
    cp.add(cp2,BorderLayout.SOUTH);

    return cp;
  } // end createCenterPanel()

  /**
   * Creates the red status label that loadData writes progress messages into.
   */
  private JPanel createStatusBar() {
    EclipseStatusBar sbar = new EclipseStatusBar();
    status_label = new JLabel();
    status_label.setForeground(Color.red);
    sbar.add(new JLabel(""),10,0.7);
    sbar.add(status_label,5,0.3);
    return sbar;
  } // end createStatusBar()

  /**
   * Builds a seven-column grid with five fixed rows; left borders on the Sales $ and Open $
   * columns split the columns into booked, sales and open groups.
   */
  private JPanel createOrderTable() {
    EclipseTableColumn[] cols = new EclipseTableColumn[7];
    cols[0] = TableColumnFactory.createNumberColumn("MTD Booked $",FIXED_POINT,2,
	false,true,true,true,15);
    cols[1] = TableColumnFactory.createNumberColumn("GP%",FLOAT,1,false,10);
    cols[2] = TableColumnFactory.createNumberColumn("Sales $",FIXED_POINT,2,
	false,true,true,true,15);

    ((AbstractEclipseCellRenderer)cols[2].getCellRenderer()).setCellBorder(new LeftLineBorder(Color.black,1));
    cols[3] = TableColumnFactory.createNumberColumn("GP $",FIXED_POINT,2,
	false,true,true,true,15);
    cols[4] = TableColumnFactory.createNumberColumn("GP %",FLOAT,1,false,10);

    cols[5] = TableColumnFactory.createNumberColumn("Open $",FIXED_POINT,2,
	false,true,true,true,15);
    ((AbstractEclipseCellRenderer)cols[5].getCellRenderer()).setCellBorder(new LeftLineBorder(Color.black,1));
    cols[6] = TableColumnFactory.createNumberColumn("GP %",FLOAT,1,false,10);

    order_table = new DataGrid(cols,new String[] { "Warehouse", "Credits", "Directs",
											"Direct Credits","TOTAL"});
    // Reordering is turned off so the group borders, which belong to specific columns, stay
    // between the right groups.
    order_table.getTableHeader().setReorderingAllowed(false);
    order_table.setHelpID("orderTable");
    JPanel p=new JPanel(new BorderLayout());
    p.add(order_table.getScrollContainer(),BorderLayout.CENTER);
p.setBorder(new LabelBorder(p,new JLabel("Order Information"), LabelBorder.TOP_CENTER));
    return p;
  } // end createOrderTable()

   private JPanel createARTable() {
  	EclipseTableColumn[] cols = new EclipseTableColumn[1];
  	cols[0] = TableColumnFactory.createNumberColumn("Dollars",FIXED_POINT,2,false,true,true,true,8);
	ar_table = new DataGrid(cols,new String[] { "Open", "Cash Receipts", "Invoice To Print"});

	ar_table.setHelpID("arTable");
	JPanel p = new JPanel(new BorderLayout());
	p.setBorder(new LabelBorder(p,new JLabel("Accounts Receivable"), LabelBorder.TOP_CENTER));
	p.add(ar_table.getScrollContainer(),BorderLayout.CENTER);
	return p;
   }

  private JPanel createAPTable() {
    EclipseTableColumn[] cols = new EclipseTableColumn[1];
    cols[0] = TableColumnFactory.createNumberColumn("Dollars",FIXED_POINT,2,false,true,true,true,8);
    // Accounts payable and open purchases mark their single column as totaled; the receivable and
    // inventory grids do not.
    cols[0].setIsTotaled(true);
    ap_table = new DataGrid(cols,new String[] {"Open","UnBilled","TOTAL"});
    ap_table.setHelpID("apTable");
    JPanel p=new JPanel(new BorderLayout());
    p.setBorder(new LabelBorder(p,new JLabel("Accounts Payable"),LabelBorder.TOP_CENTER));
    p.add(ap_table.getScrollContainer(),BorderLayout.CENTER);
    return p;
  } // end createAPTable()

  private JPanel createOpenTable() {
    EclipseTableColumn[] cols = new EclipseTableColumn[1];
    cols[0] = TableColumnFactory.createNumberColumn("Dollars",FIXED_POINT,2,false,true,true,true,8);
    cols[0].setIsTotaled(true);
    open_table=new DataGrid(cols,new String[] {"Warehouse", "Directs", "Returns", "TOTAL"});
    open_table.setHelpID("openTable");
    JPanel p=new JPanel(new BorderLayout());
    p.setBorder(new LabelBorder(p,new JLabel("Open Purchases"), LabelBorder.TOP_CENTER));
    p.add(open_table.getScrollContainer(),BorderLayout.CENTER);
    return p;
  }

  private JPanel createInventoryTable() {
    EclipseTableColumn[] cols = new EclipseTableColumn[1];
    cols[0] = TableColumnFactory.createNumberColumn("Dollars",FIXED_POINT,2,false,true,true,true,8);
    inventory_table = new DataGrid(cols,new String[] {"G/L","Average","Default","Last","COGS"});
    inventory_table.setHelpID("inventoryTable");
    JPanel p = new JPanel(new BorderLayout());
p.setBorder(new LabelBorder(p,new JLabel("Inventory Valuation"), LabelBorder.TOP_CENTER));
    p.add(inventory_table.getScrollContainer(),BorderLayout.CENTER);
    return p;
  } // end createInventoryTable()

	public boolean hasExternalMenus() {
		return true;
	}

  /**
   * Provides a File menu with just Exit, handled by actionPerformed.
   */
  public Component[] getExternalMenus()
  {
    EMenu[] menu = new EMenu[1];
    menu[0] = new EMenu("File",'F');
    menu[0].addItem("Exit",120,0,this);
		return menu;
  }

  public void initContent()
  {
	// The total row colour has to exist before any load, since loadData applies it to three grids.
	total_color = new Color(200,230,200);
	setLayout(new BorderLayout());
	add(createTopPanel(),BorderLayout.NORTH);
	add(createCenterPanel(),BorderLayout.CENTER);
	add(createStatusBar(),BorderLayout.SOUTH);
	// Packing comes after all three panels are added so the window is sized to the full content.
	pack();
	setTitle("Branch Summary Inquiry");
  } // end initContent()
	
  private DataGrid order_table,ar_table,ap_table,open_table,inventory_table;
  private BranchInputField branch_input;
  private DateInput date_input;
  private Color total_color;
  private InputField bookings_input;
  private JLabel status_label;

  /**
   * Number format codes passed to TableColumnFactory for decimal and fixed-point columns.
   */
  private static final int FLOAT=1;
  private static final int FIXED_POINT=2;
  /**
   * Load mode values; they must equal the loop counter in loadData, which runs 1 to 3.
   */
  private static final int ACCOUNTS_PAYABLE=2;
  private static final int ORDER_INFORMATION=1;
  private static final int ACCOUNTS_RECEIVABLE=3;

  /**
   * Subroutine argument slots: 0 to 3 are inputs, 4 and 5 are the two returned arrays, and
   * PORV_COUNT is the total slot count.
   */
  private static final int ARG_BRANCHES=0;
  private static final int ARG_BOOKINGS_TYPE=1;
  private static final int ARG_AS_OF_DATE=2;
  private static final int ARG_LOAD_MODE=3;
  private static final int PORV_RETURN=4;
  private static final int PORV_RETURN_2=5;
  private static final int PORV_COUNT=6;

  private static final String CLASS_NAME = BranchSummaryInquiry.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
