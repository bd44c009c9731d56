/*
 * Lists sales accounts with sales, cost and GP% for one period and branch set, and lets the user
 * drill into the invoices behind an account. The constructor stores the query inputs, frameOpened
 * runs getData, and getData calls BUS.SLS.DET.GET.DATA, keeping the full result in
 * save_table_data. updateTableData either shows that saved copy or removes rows whose sales and
 * cost are both zero, and the Show Zeros menu box switches between the two. The Detail Inquiry
 * command opens BusinessSalesInquiry for the selected account, using the end date returned by the
 * subroutine.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/** Business Sales Detail
 */
public class BusinessSalesDetail extends ContentPane
  implements ActionListener {

	/**
	 * The selection names the period; "Month-to-Date" and "Year-to-Date" trigger a wait warning
	 * before drilling down.
	 */
	public BusinessSalesDetail(String selection, String as_of_date,
			EDynArray branches, String view_type) {
		this.selection = selection;
		this.as_of_date = as_of_date;
		this.branches = branches;
		this.view_type = view_type;
	}

	public String getTitle() {
		return "Business Sales Detail";
	}
	
	public boolean hasExternalMenus() {
		return true;
	}
	
	public Component[] getExternalMenus() {
		EMenu[] menu = new EMenu[1];
		menu[0] = new EMenu("File",'F',this,this);
		menu[0].addItem("Detail Inquiry",KeyEvent.VK_D,0,this);
		// The check box is kept in a field because getData sets it and actionPerformed reads it,
		// so this menu must be built before getData runs.
		zero_box = menu[0].addCheckBoxItem("Show Zeros",KeyEvent.VK_S,0,false,false);
		menu[0].addSeparator();
		menu[0].addItem("Exit",120,0,this);
		return menu;
    } // end getExternalMenus()

	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		
		if (command.equals("Exit"))
			closeWindow();
		else if (command.equals("Detail Inquiry")) {
			// open the detail line inquiry for the selected row
			int row = table.getSelectedRow();
			if (row >= 0) {
				// Only the two longer periods ask for confirmation; any answer other than yes
				// cancels the drill-down.
				if (selection.equals("Month-to-Date") || selection.equals("Year-to-Date")) {
					String message = "This could take several minutes. Do you want to continue?";
					int ans = EclipseOptionPane.showConfirmDialog("Confirm Wait", this,
										message,getTitle(), EclipseOptionPane.YES_NO_OPTION,
										EclipseOptionPane.WARNING_MESSAGE);
					if (ans != EclipseOptionPane.YES_OPTION) {
						return;
					} // end inner-most if
				} // end inner if
				// The subroutine's returned end date becomes the detail window's start date and
				// the as-of date its end date, and column 0 supplies the account ID.
				BusinessSalesInquiry inquiry =
						new BusinessSalesInquiry(table.getIDValueAt(row,0),
						end_date,as_of_date,branches,view_type);
				EclipseWindowController.createWindow(this,inquiry);
			} // end if
			else {
				 EclipseOptionPane.showErrorMessage("No Item Selected", this,
									"You must select a row first.");
			} // end else
		} // end elseif
		else if (command.equals("Show Zeros")) {
			if (zero_box.isSelected()) 
				show_zeros = true;
			else
			 	show_zeros = false;
			updateTableData();
		} // end elseif
	} // end actionPerformed()

	/**
	 * Loads data once the window opens, so zero_box and the table already exist.
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		getData();
	}

	protected void getData() {
		try {
			// A missing control record is treated as empty, and then its first value is read; when
			// that value is not true, zeros are shown and the box is ticked.
			EDynArray zeros = Tools.readControlRecord("GL.BUS.SUM.HIDE.ZEROS");
			if (zeros == null)
				zeros = new EDynArray();
			zeros = zeros.get(1);
			if (!zeros.toBoolean()) {
				show_zeros = true;
				zero_box.setSelected(true);
			} // end if
				
			// Slots 0, 1, 2 and 5 carry the inputs, and slots 3 and 4 return the end date and the
			// rows.
			EclipseSubroutine subr = new EclipseSubroutine("BUS.SLS.DET.GET.DATA",6);
			subr.setArg(0,selection);
			subr.setArg(1,as_of_date);
			subr.setArg(2,branches);
			subr.setArg(5,view_type);
			subr.call();
			end_date = subr.getArg(3);
			save_table_data = new EDynArray(subr.getArg(4));
			// The full result is shown first and kept unchanged, so unticking Show Zeros later can
			// bring back the removed rows.
			table.setData(save_table_data);
			updateTableData();
		}
		catch(Exception e) {
			String msg = "Error encountered while calling BUS.SLS.DET.GET.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	public void initContent() {
		// Any view type other than "COGS" labels the cost column "COST Amount".
		String cost_label = (view_type.equals("COGS")) ? "COGS" : "COST";
		cost_label += " Amount";
		EclipseTableColumn[] columns = {
			TableColumnFactory.createReadOnlyColumn("Sales Account",false,30),
			TableColumnFactory.createNumberColumn("Sales Amount",FIXED_POINT,2,false,
                    true,true,true,15),
			TableColumnFactory.createNumberColumn(cost_label,FIXED_POINT,2,false,true,true,true,15),
			TableColumnFactory.createNumberColumn("GP %",FLOAT,0,false,true,true,true,10) };
			table = new EclipseTable(columns,false,true,false);
			table.addPopupItem("Detail Inquiry",this,false,true);
			setLayout(new BorderLayout());
			add(table.getScrollContainer());
			setBorder(new LabelBorder(this,table.getLineInfoComponent(),LabelBorder.BOTTOM_RIGHT));
	} // end initContent()

	/**
	 * Shows the saved rows when zeros are wanted; otherwise removes rows whose sales and cost text
	 * are both exactly "0" from the table's current data.
	 */
	private void updateTableData() {
		EDynArray new_data = table.getData();
		if (show_zeros) {
			table.setData(save_table_data);
			return;
		}
		// not showing zeros
		int row_count = save_table_data.dcount();
		for (int i=0; i<row_count; i++) {
			String sales_amt = new_data.get(i+1,2).toString();
			String cogs_comm_amt = new_data.get(i+1,3).toString();
			if (sales_amt.equals("0") && cogs_comm_amt.equals("0")) {
				// Deleting shifts the following rows up, so the count is refreshed and i steps
				// back to recheck the same position. For example, with rows A(0,0), B(0,0),
				// C(5,1), A is deleted, B moves to row 1 and is deleted next, and only C remains.
				new_data.delete(i+1);
				row_count = new_data.dcount();
				i--;
			} // end if
		} // end for loop
		table.setData(new_data);
	} // end updateTableData()

	protected EclipseTable table;
	protected EDynArray save_table_data;
        protected String selection, as_of_date, end_date;
	protected EDynArray branches;
	protected String view_type;
	protected boolean show_zeros;
	protected ECheckBoxMenuItem zero_box;

	private static final int FLOAT=1;
	private static final int FIXED_POINT=2;
	
	private static final String CLASS_NAME = BusinessSalesDetail.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
