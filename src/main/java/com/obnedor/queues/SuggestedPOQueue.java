/*
 * Shows a queue of suggested purchase orders, one row per branch and buy line, and lets the user
 * combine, convert, delete, recalculate, report on and re-target them. Typing criteria and
 * pressing Update runs displayImpl, which clears the table and starts a SearchItemDialog search
 * fed by inputData; the search calls itemFound once per record and searchEnded at the end. Each
 * row keeps a hidden "_DATA" record beside the visible cells, and most actions read the branch
 * (attribute 2) and buy line (attribute 3) from it. Menu and popup commands all go through
 * actionPerformed, while check-box edits go through the table listener, which keeps the Short,
 * Line, Line #2 and Selected columns consistent.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.BuyLineMaint;
import com.obnedor.maintenance.ProcureGroupMaint;
import com.obnedor.queues.fx.ROAICalculation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class SuggestedPOQueue extends ContentPane implements InputChangeListener, SearchListener
{

	/**
	 * While true, the overridden table deleteRow asks for confirmation; bulk deletes after a
	 * conversion or a detail-queue close set it false around their deleteRow calls and back to
	 * true afterwards.
	 */
	private boolean delete_prompt=true;
	private EMenu[] menus;
	/**
	 * Extra criteria from QueueSelectDialog or widget parameters, sent as positions 4 to 6 of the
	 * search input; empty until one of those sets them.
	 */
	private String rank_number           = "";
	private String rank_type             = "";
	private String minimum_hits      	 = "";
	private DefaultViewManager 	view_manager;
	private EclipseTable 		  		  		table;
	private BranchInputField  		  		branch;
	private InputField 			  		  		buyer;
	private InputField 			  		  		type;
	private WidgetParameters params;
	private SearchItemDialog  		  		searchDialog;
	/**
	 * Holds the sort to restore after a search; displayImpl saves the table's current sort here
	 * before clearing, and searchEnded reapplies it when no saved sort exists.
	 */
	private TableSortDescriptor 	  tsd;

	/**
	 * The no-argument pane starts in ID-only mode; searchEnded turns this off once a search
	 * returns at least one row.
	 */
	public SuggestedPOQueue() { setIDOnly(true); }

	/**
	 * Keeping params non-null makes frameOpened load the parameters and run a search as soon as
	 * the window opens.
	 */
	public SuggestedPOQueue(WidgetParameters widgetParams)
	{
		params = widgetParams;
	}

	@Override
	public void initContent()
	{
		// The table must exist before the layout is built, because the scroll pane, the search
		// dialog's backloading and getExternalMenus all use table or view_manager.
		createTable();

		JPanel scroll_pane=new JPanel(new BorderLayout());
		scroll_pane.add(table.getScrollContainer());
		scroll_pane.setBorder(new LabelBorder(scroll_pane,table.getLineInfoComponent(),LabelBorder.BOTTOM_RIGHT));
		setLayout(new BorderLayout());
		add(createInputs(),		BorderLayout.NORTH);
		add(scroll_pane,	   	BorderLayout.CENTER);
		add(createStatusBar(),	BorderLayout.SOUTH);

		searchDialog=new SearchItemDialog(this, "Suggested PO Queue", "Selecting items ....", 30);
		searchDialog.addSearchListener(this);
		searchDialog.enableUDBackloading(table);
	}


	/**
	 * Builds the 1-based criteria array the queue search reads: 1 selected branches, 2 buyer, 3
	 * type, 4 rank number, 5 rank type, 6 minimum hits.
	 */
	protected EDynArray inputData()
	{
		EDynArray inputs=new EDynArray();
		inputs.set(1,branch.getSelectedBranches());
		inputs.set(2,buyer.getID());
		inputs.set(3,type.getID());
		inputs.set(4,rank_number);
		inputs.set(5,rank_type);
		inputs.set(6,minimum_hits);

		return inputs;
	}

	/**
	 * Collects the rows to turn into purchase orders and opens MakeSuggestedPO for them. Rows with
	 * Short, Line or Line #2 ticked are taken in row order with type "S", "L" or "L2", and the
	 * user must agree to combine them. With nothing ticked, only the selected row is used and
	 * multiBlines stays false. If the dialog returns "OK", the converted rows are removed from the
	 * queue.
	 */
	protected void convertPOs()
	{
    	int pos=0;

    	boolean multiBlines=false;

    	EDynArray branchIDs   = new EDynArray();
    	EDynArray blines  	  = new EDynArray();
    	EDynArray types		  = new EDynArray();
    	EDynArray updateRows  = new EDynArray();

    	int row;

    	for (row = 0; row < table.getRowCount(); row++)
    	{
			// A row is counted once even if several boxes are ticked; Short wins over Line, and
			// Line wins over Line #2.
			if (table.getIDValueAtAbsolute(row, 13).equals("1"))
			{
	    		pos++;

        		// The four arrays share the 1-based index pos, so entry n in each describes the
        		// same row.
        		branchIDs.set(pos,	 table.getAdditionalData("_DATA", row).get(1,2));
				blines.set(	   pos,  table.getAdditionalData("_DATA", row).get(1,3));
				types.set(     pos, "S");
				updateRows.set(pos,  row);
			}
			else if (table.getIDValueAtAbsolute(row, 14).equals("1"))
			{
				pos++;

	    		branchIDs.set(pos,	 table.getAdditionalData("_DATA", row).get(1,2));
				blines.set(	   pos,  table.getAdditionalData("_DATA", row).get(1,3));
				types.set(     pos, "L");
				updateRows.set(pos,  row);
	    	}
			else if (table.getIDValueAtAbsolute(row, 22).equals("1"))
			{
				pos++;

	    		branchIDs.set(pos,	 table.getAdditionalData("_DATA", row).get(1,2));
				blines.set(	   pos,  table.getAdditionalData("_DATA", row).get(1,3));
				types.set(     pos, "L2");
				updateRows.set(pos,  row);
	    	}
    	}

    	if (pos > 0)
    	{
			int op=EclipseOptionPane.showConfirmDialog("combinePOs", this, "Do you want to combine selected P/Os?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
    		if (op != EclipseOptionPane.YES_OPTION)
    			return;

    		multiBlines = true;
    	}

		else
		{
			// Fallback when no box is ticked: act on the current selection, or do nothing if there
			// is none.
			if ((row = table.getSelectedRow()) < 0)
				return;

			pos++;

			branchIDs.set(pos,	 table.getAdditionalData("_DATA", row).get(1,2));
			blines.set(	  pos,   table.getAdditionalData("_DATA", row).get(1,3));
			updateRows.set(pos,  row);
		}


		String createdPO=EclipseWindowController.showDialog(this, new MakeSuggestedPO(branchIDs, blines, types, multiBlines, ""), true, true);
      	if (createdPO.equals("OK"))
      	{
    		delete_prompt = false;

        	// Rows were stored in ascending order, so deleting from the last index down removes
        	// higher rows first and the lower row numbers still in updateRows stay valid; for
        	// example rows 2 and 5 are deleted as 5 then 2.
        	for (int x=pos; x > 0; x--)
        		table.deleteRow(updateRows.toInt(x));

        	delete_prompt = true;
		}
	}

	/**
	 * Opens SuggestedPOReport (the "Recalculate" command) for the selected row's buy line and
	 * branch; a missing _DATA value becomes an empty array so the dialog always gets a string.
	 */
	protected void editReport()
	{
		int row=table.getSelectedRow();
		if (row < 0)
			return;

		EDynArray bline=table.getAdditionalData("_DATA", row).get(1,3);
		if (bline==null) bline=new EDynArray("");
		
		EDynArray branches=table.getAdditionalData("_DATA", row).get(1,2);
		if (branches==null) branches=new EDynArray("");
		
		EclipseWindowController.showDialog(this, new SuggestedPOReport(bline.toString(), branches.toString()), true);
	}

	protected void display()
	{
		displayImpl();
	}

	/**
	 * Clearing first means itemFound appends to an empty table; the sort is captured before the
	 * search because rows arriving during it may change the table's order.
	 */
	protected void displayImpl()
	{
		table.clearTable();
		tsd=table.getSort();
		// The same criteria are passed twice, once for the select routine and once for the filter
		// routine, each from a fresh inputData call.
		searchDialog.startSearch("QUEUE.SELECT.SPO", inputData(), "QUEUE.FILTER.SPO", inputData(), "", "");
	}

	@Override
	public void inputValueChanged(InputChangeEvent e)
	{
		// "Select" is the last entry of the Type list; choosing it opens the dialog that fills
		// rank_number, rank_type and minimum_hits for the next search.
		if (e.getSource().equals(type) && e.getNewID().equals("Select"))
    	{
			QueueSelectDialog qs=new QueueSelectDialog();
			EclipseWindowController.showDialog(this, qs, true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The superclass handles the event first; every command string below matches a menu, popup
		// or button label defined in this class.
		super.actionPerformed(e);
      	String cmd=e.getActionCommand();
      	if (cmd.equals("Update")) display();
      	else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
      	else if (cmd.equals("View Report")) printReport(false);
      	else if (cmd.equals("Print Report")) printReport(true);
      	else if (cmd.equals("Deselect All")) deselectAll();
      	else if (cmd.equals("Delete"))
      	{
    		int row=table.getSelectedRow();
    		if (row < 0)
    			return;

        	// Goes through the overridden deleteRow, which confirms with the user and removes the
        	// line on the host before dropping the table row.
        	table.deleteRow(row);
      	}
      	else if (cmd.equals("Recalculate"))
      	{
      		editReport();
      	}
      	else if (cmd.equals("Convert To Actual POs"))
      		convertPOs();
      	else if (cmd.equals("Transfer Queue"))
      		openTransferQueue();
      	else if (cmd.equals("Buy Line Maintenance"))
      		editBuyLine();
      	else if (cmd.equals("Procurement Maintenance"))
      		editProcureGroup();
      	else if (cmd.equals("Set Preferred Search Length"))
		{
			if (searchDialog!=null)
				searchDialog.setPreferedSearchLength(this,true);
		}
      	else if (cmd.equals("Print Setup"))
      		editPrintSetup();

      	else if (cmd.equals("ROAI Calculation"))
      	{
      		// Lets the user derive a new Target #2 for the selected row through ROAICalculation,
      		// then saves it as an override with JAVA.OVERRIDE.SPO. This only works when the row's
      		// target unit (the ID of column 3) is "$".
      		int row=table.getSelectedRow();
    		if (row < 0)
    			return;

    		String buyline=table.getAdditionalData("_DATA",row).get(1,3).toString();
    		String targetUnit=table.getIDValueAt(row,3);

    		if (!targetUnit.equals("$"))
    		{
    			String errMsg="Unable to calculate ROAI for buy line "+buyline+". Target type is not in dollars.";
    			EclipseOptionPane.showErrorMessage("targetTypeNotDollars", this, errMsg);
    			return;
    		}

    		// Column 3 is the current target and column 16 is Target #2; _DATA attribute 10
    		// supplies the EOQ percentage the calculation starts from. The local branch here is a
    		// string from _DATA and hides the branch field inside this block.
    		String target=table.getDisplayValueAt(row, 3).toString();
    		String oldTarget2=table.getDisplayValueAt(row, 16).toString();
    		String       eoqPct=table.getAdditionalData("_DATA",row).get(1,10).toString();
    		String       branch=table.getAdditionalData("_DATA",row).get(1, 2).toString();
    		ROAICalculation     roaiCalc=new ROAICalculation(branch,buyline,target,eoqPct);
    		String        newTarget=EclipseWindowController.showDialog(this,roaiCalc,true,true);

    		if (newTarget == null || newTarget.equals(""))
    			return;

    		// The dialog's answer is cut to a whole number before use; for example "1500.75"
    		// becomes 1500, and with unit "$" newTarget becomes "1500$", which is then compared
    		// with the old Target #2 text.
    		int targetValue=0; try{targetValue=(int)(Double.parseDouble(newTarget));}
    		catch(Exception ex)
    		{
    			String errMsg="Can't use '"+newTarget+"' as a new target#2";
    			EclipseOptionPane.showErrorMessage("targetNotANumber", this, errMsg);
    			return;
    		}

    		newTarget=targetValue+targetUnit;

    		if (newTarget.equals(oldTarget2))
    		{
    			EclipseOptionPane.showMessageDialog("targetsSame", this, "Target#2 is the same as before, no recalculation will be done.", "No Target change", EclipseOptionPane.WARNING_MESSAGE);
    			return;
    		}

    		// Confirmation is asked only when a Target #2 already exists; a blank old value is
    		// overwritten without asking.
    		if (oldTarget2!=null && !oldTarget2.trim().equals(""))
    		{
    			int ovrdResponse=EclipseOptionPane.showConfirmDialog("confirmOverrideTgt", this,
        				"This will change Target #2 for Buy Line "+buyline+" from "+oldTarget2+" to "+newTarget+".\nDo you want to continue?",
        				"Confirm Target#2 override",
        				EclipseOptionPane.YES_NO_OPTION,
        				EclipseOptionPane.QUESTION_MESSAGE);

        		if (ovrdResponse==EclipseOptionPane.NO_OPTION)
        			return;
    		}

    		EDynArray targetOverride=new EDynArray();
    		// The override array carries the new value at attribute 1, value 2; that position is
    		// what the host routine reads as Target #2.
    		targetOverride.set(1,2,targetValue);

    		// View 4 is "Target Comparison", the view that contains column 16, so the new value
    		// written next is visible.
    		view_manager.setView(4); // make sure we have a panel with 'target#2'
    		table.setDisplayValueAt(newTarget,row,16,false);

    		table.selectCellAt(row,11);

    		// Arguments 0 to 3 are branch, buy line, override values and a true flag; argument 4
    		// comes back empty on success or holds the host's error text.
    		EclipseSubroutine sub=new EclipseSubroutine("JAVA.OVERRIDE.SPO",5);
    		sub.setArg(0,branch);
    		sub.setArg(1,buyline);
    		sub.setArg(2,targetOverride);
    		sub.setArg(3,true);
    		try
    		{
				sub.call();
				String errMsg=sub.getArg(4);
				if (errMsg.toString().equals(""))
				{
					EclipseOptionPane.showMessageDialog("overrideFinished", this, 
							"Target#2 for Buy Line "+buyline+" has been changed to "+newTarget+".\n"+
							"Suggested P/O will now be recalculated, you will receive a message when done.",
							"Target#2 Overriden",
							EclipseOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				EclipseOptionPane.showErrorMessage("OverrideErrMsg", this, errMsg);
				return;
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
      	}
      	else if (cmd.equals("Detail Queue"))
      		detailQueue();

	}


	@SuppressWarnings("deprecation")
	@Override
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		int row=evt.getRow();
		int col=evt.getColumn();
		String newVal=evt.getNewID();

		if (col==13 || col==14 || col==22)
		{
			if (col==13 && newVal.equals("1"))
			{
				table.setValueAtAbsolute(Tools.uniDouble(table.getIDValueAtAbsolute(row,8)),row,15,false);
				table.setValueAtAbsolute("0",row,14,false);
				table.setValueAtAbsolute("0",row,22,false);
			}
			else if (col==14 && newVal.equals("1"))
			{
				table.setValueAtAbsolute(Tools.uniDouble(table.getIDValueAtAbsolute(row,9)),row,15,false);
				table.setValueAtAbsolute("0",row,13,false);
				table.setValueAtAbsolute("0",row,22,false);
			}
			else if (col==22 && newVal.equals("1"))
			{
				table.setValueAtAbsolute(Tools.uniDouble(table.getIDValueAtAbsolute(row,20)),row,15,false);
				table.setValueAtAbsolute("0",row,13,false);
				table.setValueAtAbsolute("0",row,14,false);
			}
			else
				table.setValueAtAbsolute("0",row,15,false);

			// When a row has a target of type "#" or "L", or an empty type, Total Buy (column 10)
			// is reset from _DATA: attribute 9 when Short is ticked, otherwise attribute 8.
			if (!table.getDisplayValueAtAbsolute(row,3).isEmpty())
			{
				String targetType=table.getIDValueAtAbsolute(row,3).toString();
				if (targetType.equals("#") || targetType.equals("L") || targetType.isEmpty())
				{
					if (table.getIDValueAtAbsolute(row,13).equals("1"))
						table.setValueAtAbsolute(table.getAdditionalData("_DATA",row).get(1,9),row,10,false);
					else
						table.setValueAtAbsolute(table.getAdditionalData("_DATA",row).get(1,8),row,10,false);
				}
        	}
		}
	}

	protected void editPrintSetup()
	{
		SPOReportSetUp setup=new SPOReportSetUp();
		EclipseWindowController.showDialog(this,setup,true,true);
	}

	/**
	 * _DATA attribute 4 holds the procurement group ID; when it is empty, the user is told which
	 * buy line has no group instead of opening the maintenance window.
	 */
	protected void editProcureGroup()
	{
		int row = table.getSelectedRow();
		if (row >= 0)
		{
			String proc_id = table.getAdditionalData("_DATA", row).get(1, 4).toString();
			if (!proc_id.equals(""))
				EclipseWindowController.createWindow(this, new ProcureGroupMaint(proc_id));
			else
			{
				String buy_id = table.getAdditionalData("_DATA", row).get(1, 3).toString();
				EclipseOptionPane.showMessageDialog("editProcureGroup", this, "No Procure Group Defined for Buy Line '"+buy_id+"'", getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	protected void editBuyLine()
	{
		int row=table.getSelectedRow();
		if (row < 0)
			return;

		String buyline=table.getAdditionalData("_DATA", row).get(1,3).toString();
		String br=table.getAdditionalData("_DATA", row).get(1,2).toString();
		EclipseWindowController.createWindow(this,new BuyLineMaint(buyline,br,false));
	}

    /**
     * Opens TransferSurplusQueue for either the selected row's buy line and branch or every buy
     * line in the table with the branch input's ID. Nothing happens without a selected row or if
     * the option dialog returns anything other than its two choices.
     */
    private void openTransferQueue()
    {
		int row = table.getSelectedRow();
		String[] choices={"Current", "All Listed"};
		char[] mnemonics = { 'C', 'A' };
		EDynArray to_branches=new EDynArray();
		EDynArray buy_lines=new EDynArray();
		if (row < 0)
		   return;

		int option=EclipseOptionPane.showOptionDialog("openTransferQueue", this, "", "Select Lines", EclipseOptionPane.PLAIN_MESSAGE, choices, mnemonics, 0);

		if (option == 0)   //Current Line
		{
			buy_lines = table.getAdditionalData("_DATA",row).get(1,3);
			to_branches = table.getAdditionalData("_DATA",row).get(1,2);
		}
		else if (option == 1)  // All Listed Lines
		{
			// Walks every row's _DATA buy line; locate returns a negative value when the line is
			// not yet in buy_lines, and its absolute value is used as the position to store it, so
			// each buy line is added only once.
			int totalLines = table.getData().dcount();
			EDynArray temp_buy_lines=new EDynArray();
			for (int i=0; i<totalLines; i++)
				temp_buy_lines.append(table.getAdditionalData("_DATA",i).get(1, 3));
			int pos=0;
			int line_ct = temp_buy_lines.dcount();
			for (int ii=1; ii<=line_ct; ii++)
			{
				pos = buy_lines.locate(temp_buy_lines.toString(ii),1,1);
				if (pos < 0)
					buy_lines.set(1, Math.abs(pos), temp_buy_lines.get(ii));
			}
			to_branches.setValue(branch.getID());
		}
		else
			return;

		EclipseWindowController.createWindow(this, new TransferSurplusQueue(to_branches, buy_lines, "2"));
    }
    
    /**
     * Opens the detail queue for the selected row, using the branch from column 0 and the buy line
     * from column 2; an "OK" result means the line was handled there, so the row is removed
     * without another confirmation.
     */
    private void detailQueue()
    {
    	int row=table.getSelectedRow();
    	if (row < 0)
    		return;

       	String  defBranch=table.getValueAtAbsolute(row, 0).toString();
       	String defBuyline=table.getValueAtAbsolute(row, 2).toString();
       	
       	SuggestedPODetailQueue detailQ=new SuggestedPODetailQueue(defBranch,defBuyline);
       	String deleteRowFromQueue=EclipseWindowController.showDialog(this,detailQ, true, true);
       	if (deleteRowFromQueue.equals("OK"))
       	{
       		delete_prompt=false;
       		table.deleteRow(row);
       		delete_prompt=true;
       	}
    }

	/**
	 * Builds the audit report for the selected row through SPOAuditRunnable, keyed as
	 * branch~buyline, on a worker thread behind a processing dialog; print_it selects printing
	 * over viewing. Rows whose _DATA lacks a branch or buy line are skipped.
	 */
	protected void printReport(boolean print_it)
    {
      	int row=-1;

		if ((row = table.getSelectedRow()) < 0) return;

	 	EDynArray r_data=new EDynArray("");
		if (print_it) r_data.set(27,"VIEW");

      	EDynArray br=table.getAdditionalData("_DATA", row).get(1,2);
      	if (br == null)
      		return;

      	EDynArray id=table.getAdditionalData("_DATA", row).get(1,3);
      	if (id == null)
      		return;
      	
      	// br, id and print_it are effectively final locals, so the anonymous worker can capture
      	// them; any error text from the runnable is shown after the processing dialog closes.
      	new EclipseThreadWorker()
		{
			@Override
			public Void run()
			{
		      	SPOAuditRunnable r = new SPOAuditRunnable(SuggestedPOQueue.this, br+"~"+id, print_it, "");
		      	EclipseOptionPane.showProcessingDialog("printReport", SuggestedPOQueue.this, "Compiling Report ... Please wait.", "Report", r);
		      	String errMsg=r.getError();
		      	if (!errMsg.equals(""))
		      		EclipseOptionPane.showErrorMessage("NoAuditRecord", SuggestedPOQueue.this,errMsg);
				return null;
			}
		}.runWithContentPane(this);
    }

	/**
	 * Clears Short, Line, Line #2 and Selected on every row.
	 */
	protected void deselectAll()
	{
		// Writes through setValueAtAbsolute with the same false flag the check-box listener uses.
		int cnt = table.getRowCount();
		for (int row = 0; row < cnt; row++)
		{
			table.setValueAtAbsolute("0", row, 13, false);
			table.setValueAtAbsolute("0", row, 14, false);
			table.setValueAtAbsolute("0", row, 15, false);
			table.setValueAtAbsolute("0", row, 22, false);
		}
	}

	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		// Without the SUGGESTED.PO.QUEUE key the window closes at once; below level 2 it stays
		// open but view-only.
		if (!Authorization.checkKey("SUGGESTED.PO.QUEUE"))
		{
			EclipseOptionPane.showAuthorizationError("Auth Error", this);
			closeWindow();
			return;
    	}

    	if (Authorization.getLevel("SUGGESTED.PO.QUEUE") < 2)
    	{
    		setViewOnly(true);
    	}

		if (searchDialog!=null)
			searchDialog.setPreferedSearchLength(this, false);

		branch.requestFocus();

		// Widget-launched panes copy their parameters into the inputs before display, because
		// display reads them through inputData.
		if (params != null)
		{
			initParams();
			display();
		}
	}

	@Override
	public boolean hasExternalMenus() { return true; }

	@Override
	public Component[] getExternalMenus()
	{
		// The menu array is rebuilt on each call; menus[4] comes from view_manager, so createTable
		// must already have run. The Options menu gets its listener per item rather than through
		// the EMenu constructor.
		menus=new EMenu[5];

      	menus[0] = new EMenu("File", 'F', this, this);
      	menus[0].addItem("Transfer Queue",        'Q', 'Q', true, true);
       	menus[0].addItem("Detail Queue",          'E', 'E', true, true);
      	menus[0].addSeparator();
      	menus[0].addItem("View Report",           'V', 'I', true, true);
      	menus[0].addItem("Print Report",		   'P', 'P', true, true);
     	menus[0].addSeparator();
      	menus[0].addItem("Print Setup",			   'S',   0, true, true);
      	menus[0].addExitItem();


      	menus[1] = new EMenu("Edit", 'E', this, this);
      	menus[1].addItem("Convert To Actual POs", 'C', 'N', true, true);
      	menus[1].addItem("Recalculate",                      'R', 'R', true, true);
      	menus[1].addItem("Delete",                       'D', 'D', true, true);
      	menus[1].addSeparator();
      	menus[1].addItem("ROAI Calculation",      	  'A', 'L', true, true);
      	
      	menus[2] = new EMenu("Maintenance", 'M', this, this);
      	menus[2].addItem("Buy Line Maintenance",   'B', 'B', true, true);
      	menus[2].addItem("Procurement Maintenance", 'O', 'O', true, true);

      	menus[3]=new EMenu("Options",'O');
		menus[3].addItem("Set Preferred Search Length",'L',0,this);

      	menus[4] = (EMenu)view_manager.getViewMenu("Change View");
      	menus[4].setMnemonic('G');
      	return menus;
	}

	@Override
    public String getTitle() { return "Suggested P/O Queue"; }

   private void createTable()
   {
		// Column indices are fixed and used elsewhere by number: 3 Target, 8 Short Amount, 9 Line
		// Buy, 10 Total Buy, 11 Last Line Buy, 13 and 14 the Short and Line boxes, 15 Selected, 16
		// Target #2, 20 Line Buy #2, 22 the Line #2 box.
		EclipseTableColumn[] cols=new EclipseTableColumn[23];
		cols[0]=TableColumnFactory.createReadOnlyColumn("Br", false, 2);
		cols[1]=TableColumnFactory.createReadOnlyColumn("Buyer", false, 7);
		cols[2]=TableColumnFactory.createReadOnlyColumn("Buy Line", false, 7);
		cols[3]=TableColumnFactory.createReadOnlyColumn("Target", false, 5);
		cols[4]=TableColumnFactory.createNumberColumn("OCD", 0, 0, false, 4);
		cols[5]=TableColumnFactory.createNumberColumn("LBD", 0, 0, false, 4);
		cols[6]=TableColumnFactory.createNumberColumn("#BOP", 0, 0, false, 5);
		cols[7]=TableColumnFactory.createNumberColumn("Carry Cost", 2, 0, false, 8);
		cols[8]=TableColumnFactory.createNumberColumn("Short Amount", 2, 2, false, 8);
		cols[9]=TableColumnFactory.createNumberColumn("Line Buy", 2, 2, false, 8);
		cols[10]=TableColumnFactory.createNumberColumn("Total Buy", 1, 0, false, 8);
		cols[11]=TableColumnFactory.createDateColumn("Last Line Buy", false);
		cols[12]=TableColumnFactory.createDateColumn("Next PO", false);
		cols[13]=TableColumnFactory.createCheckBoxColumn("Short", 1);
		cols[14]=TableColumnFactory.createCheckBoxColumn("Line", 1);
		cols[15]=TableColumnFactory.createNumberColumn("Selected", 2, 2, false, 8);
		cols[15].setIsTotaled(true);
		cols[16]=TableColumnFactory.createReadOnlyColumn("Target #2", false, 5);
		cols[17]=TableColumnFactory.createNumberColumn("OCD #2", 0, 0, false, 4);
		cols[18]=TableColumnFactory.createNumberColumn("LBD #2", 0, 0, false, 4);
		cols[19]=TableColumnFactory.createNumberColumn("Carry Cost #2", 2, 0, false, 8);
		cols[20]=TableColumnFactory.createNumberColumn("Line Buy #2", 2, 2, false, 8);
		cols[21]=TableColumnFactory.createNumberColumn("Total Buy #2", 1, 0, false, 8);
		cols[22]=TableColumnFactory.createCheckBoxColumn("Line #2", 1);
       
       EclipseDisplayRenderer ren=(EclipseDisplayRenderer)cols[3].getCellRenderer();
       ren.setHorizontalAlignment(SwingConstants.RIGHT);
       
       EclipseDisplayRenderer ren_two=(EclipseDisplayRenderer)cols[16].getCellRenderer();
       ren_two.setHorizontalAlignment(SwingConstants.RIGHT);

       // Each view is a subset of the 23 columns. Only "Combine P/Os" shows the check boxes and
       // the Selected total, and only "Target Comparison" (index 4) shows the #2 columns beside
       // the originals, which the ROAI command relies on.
       TableView[] views=new TableView[5];
       views[0]=new TableView("Total Buy", new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9,  10});
       views[1]=new TableView("Last Line Buy", new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9,  11});
       views[2]=new TableView("Next PO Date", new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9,  12});
       views[3]=new TableView("Combine P/Os", new int[]{0, 1, 2, 3, 4, 5, 8, 13, 9, 14, 10, 16, 17, 18, 20, 22, 21, 15});
       views[4]=new TableView("Target Comparison", new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 16, 17, 18, 19, 20, 21});
       view_manager=new DefaultViewManager(cols,views,this);
       // The table's deleteRow is overridden so that every delete path, the Delete command, the
       // table's own delete and the bulk deletes, first removes the line on the host through
       // JAVA.SPOQ.DEL.LINE with key branch~buyline. The local row is removed even if the host
       // call throws, and is left in place when the user declines the prompt.
       table=new EclipseTable(view_manager, false,true, true)
       {
		  @Override
		  public void deleteRow(int row)
		  {
			  int op=6;

			  if (delete_prompt)
				  op=EclipseOptionPane.showConfirmDialog("createTable(1)", SuggestedPOQueue.this, "Are you sure you want to delete this row?", SuggestedPOQueue.this.getTitle(), EclipseOptionPane.YES_NO_OPTION);
			  if (op == EclipseOptionPane.YES_OPTION)
			  {
				  EDynArray br = table.getAdditionalData("_DATA", row).get(1, 2);
				  EDynArray id = table.getAdditionalData("_DATA", row).get(1, 3);
				  if (br != null && id != null)
				  {
					  EclipseSubroutine sub=new EclipseSubroutine("JAVA.SPOQ.DEL.LINE",2);
					  try
					  {
						  sub.setArg(0, br.toString()+"~"+id.toString());
						  sub.call();
						  String msg=sub.getArg(1);
						  if (!msg.toString().equals(""))
	        					  EclipseOptionPane.showMessageDialog("createTable(2)", SuggestedPOQueue.this, msg);
					  }
					  catch(Exception ex)
					  {
						  ex.printStackTrace();
					  }
				  }
				  super.deleteRow(row);
			  }
	      }
	   };
	   table.setDeleteOk(true);
	   table.addTableInputChangeListener(this);
	   tsd = new TableSortDescriptor();
       // The default sort is Carry Cost (column 7) and then Buy Line (column 2); searchEnded
       // reapplies it when no saved sort exists.
       int[] columnSort = { 7, 2 };
       int[] sortDirection = { 0, 0 };
       tsd.setSortValue(columnSort, sortDirection);
	   table.setSort(tsd);
	   table.setHelpID("suggestedTable");

	   setTablePopupMenus();

   }

   private void setTablePopupMenus()
   {
		 table.addPopupItem("View Report", this);
		 table.addPopupItem("Print Report",this);
		 table.addPopupSeparator();
		 table.addPopupItem("Deselect All",this);
		 table.addPopupSeparator();

		 // These popup items are built by createMenuItem so they get Ctrl accelerators matching
		 // the menu bar, and they are registered with addViewOnlyComponent; View Report, Print
		 // Report and Deselect All are added as plain popup items.
		 EMenuItem menuItem1=createMenuItem("Convert To Actual POs",'N');
		 EMenuItem menuItem2=createMenuItem("Recalculate",'R');
		 EMenuItem menuItem3=createMenuItem("ROAI Calculation",'L');
		 EMenuItem menuItem4=createMenuItem("Transfer Queue",'Q');
		 EMenuItem menuItem5=createMenuItem("Detail Queue",'E');

		 addViewOnlyComponent(menuItem1);
		 addViewOnlyComponent(menuItem2);
		 addViewOnlyComponent(menuItem3);
		 addViewOnlyComponent(menuItem4);
		 addViewOnlyComponent(menuItem5);

		 table.addPopupItem(menuItem1, false, false);
		 table.addPopupItem(menuItem2, false, false);
		 table.addPopupItem(menuItem3, false, false);
		 table.addPopupItem(menuItem4, false, false);
		 table.addPopupItem(menuItem5, false, false);
   }

  /**
   * The character passed in is used as the key code, so 'N' gives Ctrl+N; the item reports to this
   * pane's actionPerformed.
   */
  private EMenuItem createMenuItem(String name,int accelerator)
   {
       EMenuItem item=new EMenuItem(name);
       item.setParentPane(this);
       item.addActionListener(this);
       item.setAccelerator(KeyStroke.getKeyStroke(accelerator, InputEvent.CTRL_DOWN_MASK));
       return item;
   }


	/**
	 *  Method <code>createInputs</code> creates the selection input panel
	 *  @return JPanel
	 */
	private JPanel createInputs()
    {
		 branch  =new  BranchInputField("branch",10,true,false,false);
         buyer   =new         InputField("buyer",new Validation("INITIALS", "MCU"),25,true);
	     // The leading comma in the list gives an empty first choice before Normal, Emergency,
	     // Overdue PO, Open PO and Select; Normal is set as the default just below.
	     type    =new         InputField("type_input", new DataValidation(",Normal,Emergency,Overdue PO,Open PO,Select"), 20,true);

		 branch.addInputChangeListener(this);
		 branch.setAsInitialIDField(true);
		 buyer.addInputChangeListener(this);
		 type.addInputChangeListener(this);

		 type.setValue("Normal");
		 type.setPreferredWidth(10);
		 buyer.setPreferredWidth(10);

		 // Pressing Update sends the "Update" command, which runs display.
		 EButton update_button = new EButton("update_button","Update");
		 update_button.setMnemonic('p');
		 update_button.addActionListener(this);
		 update_button.setMargin(new Insets(0,10,0,10));

         JPanel panel=new JPanel(new GridBagLayout());
         GridBagConstraints c=Tools.createConstraints();
         c.gridx=GridBagConstraints.RELATIVE;
         c.gridy=0;
         c.weightx=0;
         panel.add(Tools.createLabel("Branch",'B',branch),c);
         c.weightx=0.3;
         panel.add(branch,c);

	     c.weightx=0;
	     panel.add(new JLabel("Buyer"),c);
	     c.weightx=0.3;
	     panel.add(buyer,c);

	     c.weightx=0;
	     panel.add(new JLabel("Type"),c);
	     c.weightx=0.4;
	     panel.add(type,c);

	     c.weightx=0;
	     panel.add(update_button,c);

	     panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,2,0,2),
		 BorderFactory.createTitledBorder("")));
         return panel;
    }

	protected JPanel createStatusBar()
	{
		EclipseStatusBar bar=new EclipseStatusBar();
		bar.add("",getViewOnlyLabel(),0.25);
		return bar;
	}

    /**
     * A modal dialog that edits the outer pane's rank_number, rank_type and minimum_hits. It
     * starts from their current values and writes them back only when OK passes the rank check, so
     * Cancel leaves them unchanged.
     */
    private class QueueSelectDialog extends ContentPane implements InputChangeListener
    {
    	private NumberInput 	rank_num;
    	private InputField     	rank;
    	private NumberInput		min_hits;

    	public QueueSelectDialog() { }

    	@Override
    	public void initContent()
    	{
			rank_num = new NumberInput("rank_num");
			rank_num.setValue(rank_number);
			rank_num.addInputChangeListener(this);
			rank = new InputField("rank_input", new Validation("", "MCU"), -1,true);
			rank.setValue(rank_type);
			min_hits = new NumberInput("min_hits");
			min_hits.setValue(minimum_hits);

			rank_num.setPreferredWidth(15);
	   		InputPanel p=new InputPanel();
			p.add("Rank Number ", rank_num);
			p.add("Rank        ", rank);
			p.add("Minimum Hits", min_hits);

	        EButton ok = new EButton("ok_button","OK");
	        ok.setMnemonic('O');
	        EButton cancel = new EButton("cancel_button","Cancel");
	        cancel.setMnemonic('C');
	        cancel.addActionListener(this);
        	ok.addActionListener(this);

        	JPanel p1=new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
	        p1.add(ok);
	        p1.add(cancel);

	   	 	setLayout(new BorderLayout());
	   	 	add(p,  BorderLayout.CENTER);
	   	 	add(p1, BorderLayout.SOUTH);
		}
    	
    	
    	private void showErr()
    	{
    		EclipseOptionPane.showErrorMessage("showErr",this,"Value must be greater than 0 and less than 7");
    	}

    	@Override
    	public void inputValueChanged(InputChangeEvent e)
    	{
    		// Gives immediate feedback while typing and returns focus to the rank number field
    		// when its value exceeds 6; OK repeats the same check before saving.
    		if (e.getSource().equals(rank_num) && Tools.uniInt(e.getNewID()) > 6)
    		{
    			showErr();
    			rank_num.requestFocus();
    		}
    	}

    	@Override
   	 	public void actionPerformed(ActionEvent e)
	    {
		     super.actionPerformed(e);
         	 if (e.getActionCommand().equals("OK"))
         	 {
         	 	if (Tools.uniInt(rank_num.getID()) > 6)
         	 	{
         	 		showErr();
         	 		return;
         	 	}

         	 	rank_number = rank_num.getID();
         	 	rank_type   = rank.getID().replace(',','\u00fd');
         	 	minimum_hits= min_hits.getID();
         	 	setReturnValue("OK");
         	 	closeWindow();
         	 }

         	 if (e.getActionCommand().equals("Cancel")) closeWindow();
    	}

    	@Override
    	public String getTitle() { return "Suggested PO Queue Select Criteria"; }
    }


	/**
	 * The id carries one queue record: attribute 1 holds the visible row values and attribute 2
	 * the hidden _DATA record, each converted with raise(1) before use. The new row is taken to be
	 * the last one, so its index is the row count minus 1.
	 */
	@Override
	public void itemFound(Object source, String id, String data)
	{
		EDynArray temp=new EDynArray(id);
		EDynArray tableData=temp.get(1,1).raise(1);
		EDynArray additionalData=temp.get(1, 2).raise(1);

		table.addRow(tableData);
		int row=table.getRowCount();
		table.setAdditionalData("_DATA",additionalData,row-1);
	}

	@Override
	public void searchEnded(Object source)
	{
		// An empty result puts the pane back into ID-only mode; otherwise a saved user sort takes
		// priority over the sort captured in tsd.
		if (table.getRowCount() >= 1)
		{
			if (table.hasSavedSort()) table.setSavedTableSort();
			else table.setSort(tsd);

			table.requestFocus();
			setIDOnly(false);
		}
		else
			setIDOnly(true);
	}

	protected void initParams()
	{
		if (params.getNonNullParamValue("display branch").equals("ALL"))
			branch.setValue(new EDynArray(params.getNonNullParamValue("display branch")));
		else
			branch.setSelectedBranches(new EDynArray(params.getNonNullParamValue("branch").replace(',','\u00fd')));
		buyer.setValue(params.getNonNullParamValue("buyer"));
		type.setValue(params.getNonNullParamValue("type"));
		rank_number=params.getNonNullParamValue("rank number");
		rank_type = params.getNonNullParamValue("rank");
		minimum_hits = params.getNonNullParamValue("min hits");
	}
}
