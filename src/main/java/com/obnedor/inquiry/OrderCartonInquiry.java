package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.warehouse.CartonPacking;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class OrderCartonInquiry extends ContentPane implements  InputChangeListener
{
/*************************************************************************************
	Constructs a new <CODE>OrderCartonInquiry</CODE> object using the supplied id.
	
	@param	orderID			The order id to look up the carton data for.
*************************************************************************************/
public OrderCartonInquiry(String orderID, String gid, String pn,String invn, String branch)
{
    this.orderID = orderID;
    this.gid = gid;
    this.pn = pn;
    this.invn=invn;
    this.branch=branch;
}   // end constructor

/** Returns the title of this dialog. */
public String getTitle() { return "Order Carton Inquiry"; }

/*************************************************************************************
	Event method that performs post-initialization operations on the window.
	Closes the window when no line item was supplied.
*************************************************************************************/
public void frameOpened(EclipseFrameEvent e)
{   
    // Without a line item there is nothing to look up, so the window closes at once.
    if (pn != null)
    {
	getData();
    }
    else
	closeWindow();
}

/*************************************************************************************
	<CODE>EclipseWindow</CODE> method that indicates this window has its own menu items that will
	be added to the application menu bar.
*************************************************************************************/
public boolean hasExternalMenus()
{
    return true;
}

/*************************************************************************************
	<CODE>EclipseWindow</CODE> method that creates the menu items for this window.
*************************************************************************************/
public Component[] getExternalMenus()
{
    menus = new EMenu[2];

    // File menu
    menus[0] = new EMenu("File", 'F', this, this);
    menus[0].addItem("Exit", 120, 0, this);

    // Edit menu
    menus[1] = new EMenu("Edit", 'E');
    menus[1].addSeparator();
    // Detail and Show Cartons match the command strings tested in actionPerformed; renaming one
    // breaks the dispatch.
    menus[1].addItem("Detail", KeyEvent.VK_D, 0, this, true, true);  
    menus[1].addItem("Show Cartons", KeyEvent.VK_S, 0, this, true, true);


    return menus;
}

/*************************************************************************************
	<CODE>EclipseWindow</CODE> method that creates and adds up the GUI.
*************************************************************************************/
public void initContent()
{
    setLayout(new BorderLayout());

    // add the panels
    add(createTable(), BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);

}	// end initContent

/*************************************************************************************
	Input change events are not used by this window.
*************************************************************************************/
public void inputValueChanged(InputChangeEvent e)
{
    
}

/*************************************************************************************
	Performs the requested action.
*************************************************************************************/
public void actionPerformed(ActionEvent e)
{
    String cmd = e.getActionCommand();

    if (cmd.equals("Exit"))
    {
	closeWindow();
    }
    else if (cmd.equals("Detail"))
    {
	// Reads the carton ID stored beside the selected row under CIDS_DATA_KEY, not from a visible
	// column.
	int row = table.getSelectedRow();
	String ctn = table.getAdditionalData(CIDS_DATA_KEY, row).toString();
	EclipseWindowController.createWindow(this,new CartonPacking(false, ctn));
    }
    
    else if(cmd.equals("Show Cartons")) 
    {
	ShowCartons();
    }
}

/*************************************************************************************
	Creates the table for this window.
*************************************************************************************/
private Container createTable()
{
    // An empty branch yields an empty label, which selects the view without the master carton
    // column.
    String masterPackageLabel = getMasterCartonLabel();

    EclipseTableColumn[] cols = new EclipseTableColumn[10];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Carton Number", false, 25);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Product Description", false, 35);
    cols[2] = TableColumnFactory.createNumberColumn("Quantity", 0, 0, false, true, true, true, 15);
    cols[3] = TableColumnFactory.createReadOnlyColumn("Carton ID", false, 10);
    cols[4] = TableColumnFactory.createReadOnlyColumn("Tracking Number", false, 30);
    cols[5] = TableColumnFactory.createReadOnlyColumn("Product ID", false, 20);
    cols[6] = TableColumnFactory.createReadOnlyColumn("Carton Type", false, 15);
    cols[7] = TableColumnFactory.createReadOnlyColumn(masterPackageLabel + " Number", false, 25);
    cols[8] = TableColumnFactory.createReadOnlyColumn("UM", false, 2);
    cols[9] = TableColumnFactory.createReadOnlyColumn("UM Qty", false, 4);

    TableView[] views = new TableView[1];
    // When a master carton label is configured, its column (index 7) is shown first, e.g. a label
    // "Pallet" gives the column "Pallet Number".
    if (Tools.uniBoolean(masterPackageLabel))
    {
	views[0] = new TableView("Default View", new int[] {  7, 0, 1, 2, 8, 6 });
    }
    else
    {
	views[0] = new TableView("Default View", new int[] {  0, 1, 2, 8, 6});
    }

    viewManager = new DefaultViewManager(cols, views, this);
    table = new EclipseTable(viewManager, false, true, false);
    setPopupMenuItems(table);
    table.setHelpID("orderCartonInq");
    return table.getScrollContainer();
}

private String getMasterCartonLabel()
{
    // The branch must not be null; an empty branch skips reading the control record.
    if (branch.equals(""))
	return "";
    else
	return Tools.readControlRecord(branch,"MASTER.CARTON.PACKAGE",false).toString();
}

/*************************************************************************************
	Creates the popup menu items for the table.
*************************************************************************************/
private void setPopupMenuItems(EclipseTable table)
{
    table.addPopupItem(createMenuItem("Detail"), false, false);
    table.addPopupItem(createMenuItem("Show Cartons"), false, false);
}

/*************************************************************************************
	Convenience method to reduce redundant code that creates an EMenuItem, sets the
	parent pane and listener on that menu item, and returns it.
*************************************************************************************/
private EMenuItem createMenuItem(String name)
{
    EMenuItem item = new EMenuItem(name);
    item.setParentPane(this);
    item.addActionListener(this);
    return item;
}

/*************************************************************************************
	Creates the status bar for this window.
*************************************************************************************/
private EclipseStatusBar createStatusBar()
{
    // The invoice number is padded to three characters with '0', so with orderID "S100" and invn
    // "1" the bar shows "S100." followed by "1" padded to three.
    String orderNum = orderID + "." + Tools.padRight(invn,'0', 3);
    orderLabel.setText(orderNum);

    EclipseStatusBar sBar = new EclipseStatusBar();
    sBar.add("Order : ", orderLabel, 0.7);
    sBar.add("Total Cartons : ", totalCartonsLabel, 0.3);

    return sBar;
}

/*************************************************************************************
    Gets the data to show in the table and updates the total cartons down at the
    bottom.
*************************************************************************************/
private void getData()
{
    // Four arguments: 0-2 are the order ID, gid and line item inputs, and argument 3 returns the
    // carton rows for that line.
    EclipseSubroutine sub = new EclipseSubroutine("PACK.GET.DATA.LINE.ITEM", 4);
    sub.setArg(0, orderID);
    sub.setArg(1, gid);
    sub.setArg(2, pn);

    try
    {
	sub.call();
	// If the call fails, cartonData keeps its previous value; on the first load it stays null and
	// the loop below cannot run.
	cartonData = new EDynArray(sub.getArg(3));
    }
    catch (Exception ex)
    {
	String msg = "Could not read the carton data.";
	String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,ex);
	LOGGER.error(msg, ex, addlInfo);
	return;
    }


    // all cartons of the order, used by the second carton table
    EclipseSubroutine subr = new EclipseSubroutine("PACK.GET.ALL.CTNS", 4);
    subr.setArg(0, orderID);
    subr.setArg(1, gid);
    try
    {
	subr.call();
	allCartons = new EDynArray(subr.getArg(2));
	cartonCount = subr.getArg(3);
    }
    catch (Exception ex)
    {
	String msg = "Count not read the carton data.";
	String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,ex);
	LOGGER.error(msg, ex, addlInfo);
    }

    // Builds a list of carton IDs parallel to the rows, taken from value 4 of each row, so Detail
    // can open a carton by its ID.
    EDynArray cids = new EDynArray();
    int rows = cartonData.dcount();
    // The loop runs to rows + 1, one step past dcount, so the list covers a possible final row
    // that dcount does not count.
    for (int i = 1; i <= rows + 1; i++)
    {
	String cid = cartonData.get(i, 4).toString();
	cids.set(i, cid);
    }

    table.setData(cartonData, true, CIDS_DATA_KEY, cids);

    // The count is shown as returned by the subroutine, not as the number of table rows.
    totalCartonsLabel.setText(cartonCount);
}

/*************************************************************************************
	Shows all cartons of the order in a dialog.
*************************************************************************************/

private void ShowCartons()
{
   

// This title pads gid, while the status bar pads invn, so the two order numbers can differ.
String orderNum = orderID + "." + Tools.padRight(gid,'0', 3);

    String h = "All Cartons for "+orderNum; 
    // Copies attribute 1 of allCartons and sets its first value again as a string before handing
    // it to the dialog.
    EDynArray temp = new EDynArray( allCartons.get(1));
    temp.set(1, 1, allCartons.get(1, 1).toString());
    MenuTableDialog dialog = new MenuTableDialog( this, h, temp, allCartons.get(1));

    dialog.showDialog();
}

///////////////////////////////////////////////////////////////////////////////////
// Member Variables
///////////////////////////////////////////////////////////////////////////////////
private static final String CLASS_NAME = OrderCartonInquiry.class.getName();
private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

private static final String CIDS_DATA_KEY = "carton ids";
private EclipseTable table;
private DefaultViewManager viewManager;
private EDynArray allCartons ;
private EMenu[] menus;
private EDynArray cartonData;

private JLabel orderLabel = new JLabel();
private JLabel totalCartonsLabel = new JLabel();

private String pn;
private String orderID;
private String cartonCount;
private String gid; //To query data
private String invn; // Needs to show in the Status bar
private String branch; 
}
