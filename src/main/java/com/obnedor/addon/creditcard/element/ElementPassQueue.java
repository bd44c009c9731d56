/*
 * Shows PASS card records fetched by the ECC.PASS.UTILITY.SELECT subroutine in a table, and lets
 * the user open detail for one record, delete one, delete all, or send the table to the hold
 * subroutine. initContent builds the table and status bar, then display fills the table. For each
 * row, display also stores the pass id, reference number and branch as additional data keyed by
 * zero-based row. detail, delete and deleteAll read those stored values by row index, so they rely
 * on display having filled them for the same rows. Popup and File menu items all come back through
 * actionPerformed, matched by their label text.
 */
package com.obnedor.addon.creditcard.element;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ElementPassQueue extends ContentPane implements ActionListener
{
	/**
	 * Appears in the window title and is passed as argument 3 to the hold subroutine.
	 */
	private String acceptorId;
	private EclipseTable table;
	
	/**
	 * Selection fields copied one by one into the select subroutine's arguments in display.
	 */
	private EDynArray params;

	public ElementPassQueue(EDynArray selection_parameters, String acceptor_id)
	{
		params = selection_parameters;
		acceptorId = acceptor_id;
	}
	
	/**
	 * buildList must run before createStatusBar, because the status bar reads this.table's line
	 * info component. display runs last so the table already exists when data arrives.
	 */
	public void initContent()
	{
		setLayout(new BorderLayout());
		add(buildList(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		
		setTitle(getTitle());
		display();
	}
	
	private Container buildList()
	{
		// The position of a column in this array is the index that the TableView int arrays below
		// refer to.
		EclipseTableColumn[] cols = new EclipseTableColumn[8];
		cols[0] = TableColumnFactory.createReadOnlyColumn("PASS Type", false, 12);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Brand", false, 10);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Last Digits", false, 20);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Expire Date", false, 15);
		cols[4] = TableColumnFactory.createReadOnlyColumn("Name", false, 30);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Date Last Used", false, 15);
		cols[6] = TableColumnFactory.createReadOnlyColumn("PASS GUID", false, 40);
		cols[7] = TableColumnFactory.createReadOnlyColumn("Reference Number", false, 15);

		TableView[] views = new TableView[2];
		// The Default view shows the first six columns; Details adds the PASS GUID and Reference
		// Number columns.
		views[0] = new TableView("Default", new int[]{0,1,2,3,4,5});
		views[1] = new TableView("Details", new int[]{0,1,2,3,4,5,6,7});

		DefaultViewManager commViewManager = new DefaultViewManager(cols, views, this);
		
		this.table = new EclipseTable(commViewManager,false); 
		// Popup labels must match the command strings tested in actionPerformed. Hold and Exit are
		// offered only in the File menu.
		EMenuItem[] items = new EMenuItem[3];
		items[0] = new EMenuItem("Detail");
		items[0].addActionListener(this);
		items[0].setParentPane(this);
		items[1] = new EMenuItem("Delete");
		items[1].addActionListener(this);
		items[1].setParentPane(this);
		items[2] = new EMenuItem("Delete All");
		items[2].addActionListener(this);
		items[2].setParentPane(this);
		
		this.table.setPopupMenuItems(items);
		return this.table.getScrollContainer();
	}

	private JPanel createStatusBar()
	{
		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add(new JLabel(), 10, 1.0);
		sbar.add(this.table.getLineInfoComponent(), 7, .25);
		return sbar;
	}

	private void display()
	{
		try
		{

			// The loop copies params field i+1 into argument i, for i from 0 through dcount
			// inclusive. With the five fields ElementPassUtility builds, arguments 0 through 5
			// receive fields 1 through 6. Argument 5 is read back as the records and argument 6 as
			// the error text.
			EclipseSubroutine sbr = new EclipseSubroutine("ECC.PASS.UTILITY.SELECT",7);
			int pct = this.params.dcount();
			for(int i=0;i<=pct;i++){
				sbr.setArg(i,  this.params.get(i+1));
			}
			sbr.call();
			
			// A non-empty error text is shown, but processing still goes on to read the records
			// from argument 5.
			String errorMsg = sbr.getArg(6);
			if(!errorMsg.equals("")){
				EclipseOptionPane.showErrorMessage("error", this, errorMsg);
			}
			// Each attribute i of the result is one record, and its values are reordered into
			// table columns. Value 1 becomes column 1, 5 becomes 2, 6 becomes 3, 7 becomes 4, 3
			// becomes 5, 2 becomes 6, 4 becomes 7 and 8 becomes 8.
			EDynArray passData = new EDynArray(sbr.getArg(5));
			int dct = passData.dcount();
			
			EDynArray displayData = new EDynArray();
			for(int i=1;i<=dct;i++){
				displayData.set(i,1,passData.get(i,1).toString());
				displayData.set(i,2, passData.get(i,5).toString());
				displayData.set(i,3, passData.get(i,6).toString());
				displayData.set(i,4, passData.get(i,7).toString());
				displayData.set(i,5, passData.get(i,3).toString());
				displayData.set(i,6, passData.get(i,2).toString());
				displayData.set(i,7, passData.get(i,4).toString());
				displayData.set(i,8, passData.get(i,8).toString());
				
				// passData rows are 1-based and table rows are 0-based, hence i-1. Value 12, the
				// branch, is kept here only and is not shown as a column.
				this.table.setAdditionalData("passId",passData.get(i,4).toString(), i-1);
				this.table.setAdditionalData("refNum",passData.get(i,8).toString(), i-1);
				this.table.setAdditionalData("branch",passData.get(i,12).toString(),i-1);
			}
			
			this.table.setData(displayData);
			this.table.requestFocus();
	
		} catch (Exception e )
		{
			// On any failure the table keeps whatever it held, and the error is only logged.
			LOGGER.error("Failed to complete call to subroutine ECC.PASS.UTILITY.", e);
		}
	}
	
	/**
	 * Paired with getExternalMenus, which supplies this pane's File menu.
	 */
	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{

		// Each label here is a command string handled in actionPerformed.
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Detail", KeyEvent.VK_E, KeyEvent.VK_E, this);
		menus[0].addSeparator();
		menus[0].addItem("Hold", KeyEvent.VK_H, KeyEvent.VK_H, this);
		menus[0].addSeparator();
		menus[0].addItem("Delete", KeyEvent.VK_L, KeyEvent.VK_L, this);
		menus[0].addItem("Delete All", KeyEvent.VK_A, KeyEvent.VK_A, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, KeyEvent.VK_F12, this);
		return menus;
	}

	/**
	 * Commands not listed here are ignored.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit"))
			closeWindow();
		else if(cmd.equals("Detail")){
			detail();
		}
		else if(cmd.equals("Delete")){
			delete();
		}
		else if(cmd.equals("Delete All")){
			deleteAll();
		}
		else if(cmd.equals("Hold")){
			hold();
		}

	}

	/**
	 * Does nothing without a selected row. Otherwise it opens ElementPassDetail with the row's
	 * stored pass id and reference number.
	 */
	private void detail(){
		int row = this.table.getSelectedRow();
		if(row < 0)
			return;
		
		String passId = this.table.getAdditionalData("passId",row).toString();
		String refNum = this.table.getAdditionalData("refNum", row).toString();
		
		//instantiate a dialog with passId and refNum
		//then show the dialog
		EclipseWindowController.showDialog(this, new ElementPassDetail(passId,refNum), true);
	}
	
	/**
	 * Runs only with a selected row and a Yes answer. ECC.DELETE.CARD takes the pass id, reference
	 * number, a note and a branch array in arguments 1 to 4, and returns an error text in argument
	 * 0. The table row is removed only when that text is empty.
	 */
	private void delete(){
		int row = this.table.getSelectedRow();
		if(row < 0)
			return;
		
		int ret_val = EclipseOptionPane.showConfirmDialog("verifyDeleteability", this, "Are you sure you want to delete this PASS account?", "Confirm Delete", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
		
		if(ret_val != EclipseOptionPane.YES_OPTION)
			return;
		
		String passId = this.table.getAdditionalData("passId",row).toString();
		String refNum = this.table.getAdditionalData("refNum", row).toString();
		EDynArray ccInfo = new EDynArray();
		ccInfo.set(1,this.table.getAdditionalData("branch", row).toString());
		
		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("ECC.DELETE.CARD",5);
			sbr.setArg(1, passId);
			sbr.setArg(2, refNum);
			sbr.setArg(3, "Card "+passId+" deleted from PASS Utility");
			sbr.setArg(4, ccInfo);
			
			sbr.call();
			
			String errorMsg = sbr.getArg(0);
			
			if(!errorMsg.equals("")){
				EclipseOptionPane.showErrorMessage("error", this, errorMsg);
			}else{
				this.table.deleteRow(row);
			}
			
		} catch (Exception e )
		{
			LOGGER.error("Failed to complete call to subroutine ECC.DELETE.CARD.", e);
		}

	}
	
	/**
	 * Gathers the stored pass ids, reference numbers and branches of every row into 1-based lists,
	 * so table row 0 becomes field 1.
	 */
	private void deleteAll(){
		int rows = this.table.getRowCount();
		if(rows < 0)
			return;

		int ret_val = EclipseOptionPane.showConfirmDialog("verifyDeleteability", this, "Are you sure you want to delete all PASS accounts in this table?", "Confirm Delete", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
		
		if(ret_val != EclipseOptionPane.YES_OPTION)
			return;
		
		EDynArray allPassIds = new EDynArray();
		EDynArray allRefNums = new EDynArray();
		EDynArray allAcctBrs = new EDynArray();
		for(int xx = 0; xx < rows; xx++){
			allPassIds.set(xx+1, this.table.getAdditionalData("passId",xx).toString());
			allRefNums.set(xx+1, this.table.getAdditionalData("refNum", xx).toString());
			allAcctBrs.set(xx+1, this.table.getAdditionalData("branch",xx).toString());
		}
		
		
		try
		{
			// Arguments 1 to 5 carry the id list, the reference list, a note, the whole table data
			// and the branch list. Argument 0 returns one error text per row, in the same order.
			EclipseSubroutine sbr = new EclipseSubroutine("ECC.DELETE.CARD.MULTI",6);
			sbr.setArg(1, allPassIds);
			sbr.setArg(2, allRefNums);
			sbr.setArg(3, "Card deleted from PASS Utility");
			sbr.setArg(4, this.table.getData());
			sbr.setArg(5, allAcctBrs);
			
			sbr.call();
			
			EDynArray errorMsgs = new EDynArray(sbr.getArg(0));
			
			int errCount = errorMsgs.dcount();
			// If the count of error texts differs from the row count, results cannot be matched to
			// rows, so the window closes instead of guessing.
			if(errCount != rows){
				EclipseOptionPane.showErrorMessage("error", this, "Mismatch error: please re-enter this screen for updated view");
				closeWindow();
			}else{
				boolean wasError = false;
				// Walks from the last row to the first, so that deleting row yy-1 does not shift
				// rows still to be checked. Example: with 3 rows and errors "", "x", "", rows 2
				// and 0 are deleted, row 1 stays, and wasError becomes true.
				for(int yy = errCount; yy > 0; yy--){
					if(errorMsgs.get(yy).equals(""))
						this.table.deleteRow(yy-1);
					else if(!wasError)
						wasError = true;
				}
				
				if(wasError){
					EclipseOptionPane.showErrorMessage("error", this, "Not all PASS account could be deleted. The remaining PASS accounts had errors.\nPlease try to delete them individually to see their errors\nor see the hold file for more details");
				}
			}
			
		} catch (Exception e )
		{
			LOGGER.error("Failed to complete call to subroutine ECC.DELETE.CARD.", e);
		}
		
	}

	/**
	 * Sends the title in argument 0, the table data in argument 2 and the acceptor id in argument
	 * 3; argument 1 is left unset. Only SessionException is caught and logged.
	 */
	public void hold(){
		EclipseSubroutine sbr = new EclipseSubroutine("PASS.ACC.UTILITY.HOLD",4);
		sbr.setArg(0, getTitle());
		sbr.setArg(2, table.getData());
		sbr.setArg(3, acceptorId);
		
		try
		{
			sbr.call();
		} catch (SessionException e)
		{
			LOGGER.error("Failed to complete call to subroutine PASS.ACC.UTILITY.HOLD ", e);
		}
	}

	/**
	 * Used both for the pane title and as argument 0 of the hold call.
	 */
	public String getTitle()
	{
		return "Element PASS Accounts - " + acceptorId;
	}
	private final static Logger LOGGER = Logger.getLogger(ElementPassQueue.class);
}
