/*
 * Lists the invoices behind one sales account for a date range and branch set, with the cost
 * column labelled COGS or COST depending on the view mode. initContent builds the table and the
 * status bar labels, frameOpened runs getData inside a processing dialog, and getData calls
 * SLS.INQ.DETAIL.GET.DATA to fill both the table and the labels. The View and Edit commands pass
 * the selected row's invoice ID to Tools.viewEditString.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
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

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BusinessSalesInquiry extends ContentPane
  implements ActionListener {
  	 
  /**
   * Without a view mode, an empty string is used, which gives the COGS label in initContent.
   */
  public BusinessSalesInquiry(String standard_posting_id, String start_date, String end_date, EDynArray branches) {
  	this(standard_posting_id, start_date, end_date, branches, "");
  }
  public BusinessSalesInquiry(String standard_posting_id, String start_date, String end_date, EDynArray branches, String view_mode) {
  	this.standard_posting_id = standard_posting_id;
  	this.start_date = start_date;
  	this.end_date = end_date;
  	this.branches = branches;
  	this.view_mode = view_mode;
  }
  
  public String getTitle(){
  	return "Business Sales Detail Inquiry";
  }
  
  public boolean hasExternalMenus(){
  	return true;
  }

  public Component[] getExternalMenus()
  {
  	EMenu[] menus = new EMenu[1];
  	menus[0] = new EMenu("File",'F');
  	menus[0].addItem("View",KeyEvent.VK_W,KeyEvent.VK_W,this);
  	menus[0].addItem("Edit",KeyEvent.VK_E,KeyEvent.VK_E,this);
  	menus[0].addSeparator();
  	menus[0].addExitItem(this);
  	return menus;
  }

    /**
     * View and Edit both use the invoice ID in column 0 of the selected row; the last argument to
     * viewEditString is true only for View.
     */
    public void actionPerformed(ActionEvent evt) {
    	String command = evt.getActionCommand();
        if (command.equals("Exit"))
      		closeWindow();
        else if (command.equals("View"))
      		Tools.viewEditString(this,table.getIDValueAt(table.getSelectedRow(),0),true);
		else if (command.equals("Edit"))
      		Tools.viewEditString(this,table.getIDValueAt(table.getSelectedRow(),0),false);
    } // end actionPerformed()
    
    public void frameOpened(EclipseFrameEvent evt)
    {
    	// The data load is wrapped in a Runnable so it runs through the processing dialog, which
    	// shows "Retrieving Data" while it works.
    	Runnable get_data = new Runnable() {
    		public void run() {
    			getData();
    		}
    	};
 	EclipseOptionPane.showProcessingDialog("Retrieving Data", this,
 		"                Retrieving Data...                   ",getTitle(),get_data);
    } // end frameOpened()
    
    protected void getData() {
    	try {
    		// Seven slots: 0 to 3 and 6 carry the inputs, 4 returns the account shown in the
    		// status bar, and 5 returns the invoice rows.
    		EclipseSubroutine subr = new EclipseSubroutine("SLS.INQ.DETAIL.GET.DATA",7);
    		subr.setArg(0,branches);
    		subr.setArg(1,start_date);
    		subr.setArg(2,end_date);
    		subr.setArg(3,standard_posting_id);
    		subr.setArg(6, view_mode);
    		subr.call();
    		
    		// The branch list's value-mark separators are replaced with commas for display.
    		branches_label.setText(branches.toString().replace(EDynArray.VM,','));
    		account_label.setText(subr.getArg(4));
    		
    		table.setData(new EDynArray(subr.getArg(5)));
    		} // end try block
    	catch(Exception e) {
		    String msg = "Error encountered while calling SLS.INQ.DETAIL.GET.DATA.";
		    String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
		    LOGGER.error(msg, e, addlInfo);
	    } // end catch block
    } // end getData()

  public void initContent() {
  	// Only the "COMM.COST" mode shows COST; every other mode, including the empty default, shows
  	// COGS.
  	String cost_label = (view_mode.equals("COMM.COST")) ? "COST" : "COGS";
    cost_label += " Amount";
  	EclipseTableColumn columns[]={
  			TableColumnFactory.createReadOnlyColumn("Invoice",false,10),
			TableColumnFactory.createReadOnlyColumn("Customer",false,20),
			TableColumnFactory.createNumberColumn("Sales Amount",FIXED_POINT,2,true,true,false,false,-1,-1,-1,0,null),
			TableColumnFactory.createNumberColumn(cost_label,FIXED_POINT,2,true,true,false,false,15,-1,-1,0,null),
			TableColumnFactory.createNumberColumn("GP %",FIXED_POINT,2,true,true,false,false,6,-1,-1,0,null)
	};
	// The two popup items share this pane's actionPerformed, and the matching false flags go with
	// them to setPopupMenuItems.
	EMenuItem items[]=new EMenuItem[]{new EMenuItem("View"),new EMenuItem("Edit")};
	boolean multi[]=new boolean[]{false,false};
	items[0].addActionListener(this);
	items[1].addActionListener(this);
	items[0].setParentPane(this);
	items[1].setParentPane(this);
	table=new EclipseTable(columns,false,true,false);
	table.setPopupMenuItems(items,multi);
	
	// These labels must exist before getData runs, because it writes the branches and account into
	// them.
	branches_label = new JLabel();
	account_label = new JLabel();
	
	EclipseStatusBar bar = new EclipseStatusBar();
	// The account label takes all the extra width, with weight 1.0 against 0.0 for the branches
	// label.
	bar.add("Branches: ",branches_label, 10, 0.0);
	bar.add("Sales Account: ",account_label, 10, 1.0);
	
	JPanel table_panel = new JPanel(new BorderLayout());
	table_panel.add(table.getScrollContainer());
	table_panel.setBorder(new LabelBorder(table_panel,table.getLineInfoComponent(),LabelBorder.BOTTOM_RIGHT));
	
	setLayout(new BorderLayout());
	add(table_panel, BorderLayout.CENTER);
	add(bar, BorderLayout.SOUTH);
  } // end initContent()

  protected String standard_posting_id;
  protected String start_date;
  protected String end_date;
  protected String view_mode;
  protected EclipseTable table;
  protected JLabel branches_label;
  protected JLabel account_label;
  protected EDynArray branches;
  
  private static final int FIXED_POINT=2;
  
  private static final String CLASS_NAME = BusinessSalesInquiry.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
