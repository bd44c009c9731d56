package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class ShipWhenSpecifiedBehavior  extends ContentPane implements ControlParameterEditor, EditabilityVerifier
{
	/**
	 * Ids are kept in the same order as disps, so one position found by Tools.locate in ids
	 * selects the matching display text in disps.
	 */
	private EDynArray ids = new EDynArray("C\u00fdW\u00fdH\u00fdA\u00fdM\u00fdL");
	private EDynArray tableDisps;
	private EDynArray disps = new EDynArray("C-Call When Complete\u00fdW-Call When Backordered\u00fdH-Ship When Complete\u00fdA-Ship When Available"
			 + "\u00fdM-Ship Item Complete\u00fdL-Call When Available");
	
	private EButton clearAllButton;
	private EButton setAllButton;
	private EButton logButton;
	private EButton saveButton;
	private EButton closeButton;
	
	private InputField backorderStatus;
	private EclipseTable table;
	
	private BranchInputField branch_field;
	
	private String cmpId;
	private String display;
	private EDynArray cmpRec;
	private EDynArray ctrlData;
	
	/**
	 * Rows are indexed from 1 and hold the branch in field 1, the ship-when flag in field 2 and
	 * the backorder status id in field 3. Table edits are written back here because switching
	 * branches rebuilds the visible table.
	 */
	private EDynArray fullTableData; // Contains all the data, not just what's in the table as this changes all the time
	private EDynArray dfltCtrlData;
	
	/**
	 * Zero-based table column indexes. The matching field in fullTableData is the column plus one,
	 * which is why several calls pass col + 1.
	 */
	public static final int BRANCH_COL = 0;
	public static final int SHIP_WHEN_COL = 1;
	public static final int BACKORDER_COL = 2;
    private boolean changed;
    
    /**
     * One-based field positions within a fullTableData row. These line up with the table columns,
     * so BRANCH_DATA is BRANCH_COL + 1.
     */
    public static final int BRANCH_DATA =  1;
	public static final int SHIP_WHEN_AVAIL = 2;
	public static final int BACKORDER_STAT = 3;
	private EDynArray tableIds;
	
	public static final String OK_OPTION = "OK";
	public static final String CANCEL_OPTION = "Cancel";
	private static final Logger LOGGER = Logger.getLogger(ShipWhenSpecifiedBehavior.class.getName());

	public ShipWhenSpecifiedBehavior()
	{
		// All fields stay null here, so initValues has to run before initContent or frameOpened
		// uses cmpId, ctrlData or dfltCtrlData.
		this(null, null, null, null);
	}
	
	/**
	 * Constructor for the shipWhenSpecified control.
	 * 
	 * @param id the company id
	 * @param disp The display of the company id
	 * @param cmpRec The company record
	 * @param data Array of the shipWhenSpecifiedData for each branch
	 */
	public ShipWhenSpecifiedBehavior(String id, String disp, EDynArray cmpRec, EDynArray data)
	{
		cmpId = id;
		display = disp;
		this.cmpRec = cmpRec;
		ctrlData = data;
	}
	
	/**
	 * processing for the basic buttons on the form
	 * 
	 * @param evt The action event sent from the button that was pressed
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		if (cmd.equals("Clear All"))
		{
			clearAll();
		}
		else if (cmd.equals("Set All"))
		{
			setAll();
		}
		else if (cmd.equals("Log"))
		{
			String brId = "";
			// The selected row is read twice, once here and once in the getValueAt call below.
			// With no selection brId stays empty and the log key becomes cmpId followed by "~"
			// alone.
			int row = table.getSelectedRow();
			if (row > -1)
				brId = table.getValueAt(table.getSelectedRow(), 0).toString();
			MaintenanceLog maintLog = new MaintenanceLog("CONTROL.BR", cmpId + "~" + brId, cmpRec.get(1).toString());
			
			EclipseWindowController.showDialog(this, maintLog, true);
		}
		else if (cmd.equals("Save"))
		{
			setReturnValue(OK_OPTION);
			closeWindow();
		}
		else if (cmd.equals("Exit") || cmd.equals("Close"))
		{
			setReturnValue(CANCEL_OPTION);
			closeWindow();
		}
	}
	
	/**
	 * Sets all the values in the selected column to blank
	 */
	private void clearAll()
	{
		int row_ct = table.getRowCount();
		int col = table.getSelectedColumn();
		for (int row = 0; row < row_ct; row++)
		{
			table.setValueAtAbsolute("", row, col);
			// The branch id is read from column 0 of the same visible row, so only branches
			// currently shown get cleared in fullTableData.
			setBranchValue(table.getValueAt(row, 0).toString(), col + 1, "");
		}
	}
	
	/**
	 * Creates the panel for displaying the branch field
	 * 
	 * @return The panel with the branch field
	 */
	private JPanel createBranchPanel()
	{
		branch_field = new BranchInputField("branchField", 10, true, true, false);
		branch_field.setValue("All");
		branch_field.addInputChangeListener(this);
		branch_field.setHelpID("CMP:" + cmpId);
		InputPanel panel = new InputPanel();
		panel.add("Branch/Territory", 'B', branch_field);
		return panel;
	}
	
	/**
	 * Creates the Branch/ShipWhenAvailable/Backorder table
	 * 
	 * @return The built table
	 */
	private EclipseTable createTable()
	{
		tableIds = new EDynArray(ids);
		// The table choices add "*" to the end of the default list. A branch can then point at the
		// default customer backorder status, which the top field does not offer.
		tableIds.set(1, -1, "*");
		tableDisps = new EDynArray(disps);
		tableDisps.set(1, -1, "*-Customer Backorder Status");
		DataValidation backorderValidation = new DataValidation(tableIds, tableDisps);
		EclipseTableColumn[] t_columns = new EclipseTableColumn[3];
		t_columns[BRANCH_COL] = TableColumnFactory.createBranchColumn("Branch", false, 4, true, true, 10);
		// createTable runs from initContent, which comes before frameOpened. frameOpened depends
		// on tableIds and tableDisps already being built here.
		t_columns[SHIP_WHEN_COL] = TableColumnFactory.createYNColumn("Ship When Specified When Available", true, false, 3);
		t_columns[BACKORDER_COL] = TableColumnFactory.createInputTableColumn("Backorder Status", backorderValidation, -1, true, false);
		EclipseTable table = new EclipseTable(t_columns, false, false);
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		return table;
	}
	
	/**
	 * Creates the bottom panel for buttons
	 * 
	 * @return The bottom panel
	 */
	private JPanel createBottomPanel()
	{
		RowPanel buttonPanel = new RowPanel();
		clearAllButton = new EButton("clearAll", "Clear All");
		clearAllButton.addActionListener(this);
		clearAllButton.setMnemonic(KeyEvent.VK_C);
		setAllButton = new EButton("setAll", "Set All");
		setAllButton.addActionListener(this);
		setAllButton.setMnemonic(KeyEvent.VK_S);
		logButton = new EButton("log", "Log");
		logButton.addActionListener(this);
		logButton.setMnemonic(KeyEvent.VK_L);
		saveButton = new EButton("save", "Save");
		saveButton.addActionListener(this);
		saveButton.setMnemonic(KeyEvent.VK_A);
		closeButton = new EButton("close", "Close");
		closeButton.addActionListener(this);
		closeButton.setMnemonic(KeyEvent.VK_E);
		buttonPanel.add(clearAllButton);
		buttonPanel.add(setAllButton);
		buttonPanel.add(logButton);
		buttonPanel.add(saveButton);
		buttonPanel.add(closeButton);
		return buttonPanel;
	}
	/**
	 * Creates the top panel for the branch and the default backorderstatus fields
	 * 
	 * @return The upper panel
	 */
	private JPanel createTopPanel()
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(createDefaultPanel(), "North");
		p.add(createBranchPanel(), "Center");
		return p;
	}

	/**
	 * Creates the panel holding the default customer backorder status field
	 * 
	 * @return The default status panel
	 */
	protected JPanel createDefaultPanel()
	{
		backorderStatus = new InputField("backOrderStatus",new DataValidation(ids, disps), 25, false);
		backorderStatus.addInputChangeListener(this);
	    backorderStatus.setPreferredWidth(15);
        EDynArray record = getOldRecord();
        // This assumes dfltCtrlData was loaded by initValues. An empty status leaves the field
        // blank. A status missing from ids would pass a non-positive position to ids.get.
        String status = record.get(1).toString();
        if (!status.isEmpty())
        {
        	int pos = Tools.locate(status, ids, 1, 1);
        	backorderStatus.setValue(ids.get(1,pos).toString(), disps.get(1,pos).toString());
        }
    	InputPanel mainPanel = new InputPanel(); 
    	mainPanel.add("Default Customer Backorder Status for 'Ship When Specified When Available'", backorderStatus);
	    Border loweredetched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
	    mainPanel.setBorder(loweredetched);
	    return mainPanel;
	}
	
	/**
	 * Coordinates loading the data into the table for viewing/editing.
	 * All the individual fields are loaded so the display can change for the backorderStatus column
	 * 
	 * @param evt The frame opened event that is sent when the control is opened
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// The return value is set to Cancel up front, so closing without a successful save reports
		// Cancel.
		setReturnValue(CANCEL_OPTION);
		fullTableData = new EDynArray();
		EDynArray displayTableData = new EDynArray();
		int ct = ctrlData.dcount(1);		
		String temp = "";
		for (int j = 1; j <= ct; j++)
		{
			// The same values are written to both arrays. Only displayTableData gets the id and
			// display pair in subvalues 1 and 2 of field 3. fullTableData keeps the bare id.
			fullTableData.set(j, 1, (ctrlData.get(1, j)));
			displayTableData.set(j, 1, (ctrlData.get(1, j)));
			// Each branch's value has the form "flag~status". For example, "Y~H" splits into flag
			// "Y" and status "H".
			temp = ctrlData.get(2, j, 1).toString();
			fullTableData.set(j, 2, ((Tools.field(temp, "~", 1))));
			displayTableData.set(j, 2, ((Tools.field(temp, "~", 1))));
			String backOrderStatus = (Tools.field(temp, "~", 2));
			String backOrderStatusStr = "";
			// An empty status leaves field 3 unset. An unknown status is stored with an empty
			// display string, because pos is then not above 0.
			if (!backOrderStatus.isEmpty())
			{
				int pos = Tools.locate(backOrderStatus, tableIds, 1, 1);
				if (pos > 0)
					backOrderStatusStr = tableDisps.get(1, pos).toString();
				fullTableData.set(j, 3, backOrderStatus);
				displayTableData.set(j, 3, 1, backOrderStatus);
				displayTableData.set(j, 3, 2, backOrderStatusStr);
			}
		}
		table.setData(displayTableData);
	}
	
	/**
	 * Return the index of the table record for the given branch
	 * 
	 * @param branch the branch to use to look up in the array
	 * @return The index of the record for this branch, returns -1 if the branch could not be found
	 */
	private int getBranchPos(String branch)
	{
		// This is a linear search from 1, and the first match wins. A branch that is absent
		// returns -1, and callers pass that value straight into get or set.
		int ct = fullTableData.dcount();
		for (int j = 1; j <= ct; j++)
			if( fullTableData.toString(j, 1).equals(branch))
				return j;
		return -1;
	}
	
	/**
	 * Gets a particular piece of data for a particular branch
	 * 
	 * @param branch The branch to look for
	 * @param dataPos The position of the data in the cell to get (BRANCH_DATA, SHIP_WHEN_AVAIL or BACKORDER_STAT)
	 * @param svm The svm to look at
	 * @return The piece of data at the given position for the given branch
	 */
	private EDynArray getBranchValue(String branch, int dataPos, int svm)
	{
		return fullTableData.get(getBranchPos(branch), dataPos, svm);
	}
	
	/**
	 * Returns the control record with the new values in it for saving to the db
	 * @return the shipWhenSpecifiedData record
	 */
	public EDynArray getNewRecord()
	{
		EDynArray record = getOldRecord();
		// When nothing changed, the old default record is returned unchanged. Otherwise a fresh
		// record holding only the default status id in field 1 is built.
		if (changed)
		{
			record = new EDynArray();
	        record.set(1, backorderStatus.getID());
		}
        return record;
	}

	/**
	 * Returns the data from the full table, leaving the value empty for rows whose values are all blank
	 * 
	 * @return The information for the shipWhenSpecifiedData file for the control record
	 */
	public EDynArray getData()
	{
		EDynArray tempData = new EDynArray("");
		int ct = fullTableData.dcount();
		for (int j = 1; j <= ct; j++)
		{
			tempData.set(j, 1, (fullTableData.get(j, 1)));
			String shipWhenAvail = fullTableData.get(j, 2).toString();
			String backOrderStat = fullTableData.get(j, 3).toString();
			// A row with both values blank is sent as an empty field 2 rather than a bare "~".
			// Rows with any value become "flag~status", for example "Y~*".
			if (shipWhenAvail.equals("") && backOrderStat.equals(""))
				tempData.set(j, 2, "");
			else
				tempData.set(j, 2, (shipWhenAvail + "~" + backOrderStat));
		}		
		return tempData;
	}

	public EDynArray getOldRecord()
	{
		return dfltCtrlData;
	}

	/**
	 * Initializes the content of the control
	 */
	@Override
	public void initContent()
	{
		setTitle(display);
		setLayout(new BorderLayout());
		table = createTable();
		table.setHelpID("CMP:" + cmpId);
		// The layout was already set two lines above, so setting it again here changes nothing.
		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createBottomPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Initializes the data values. This should be called right after the object is constructed
	 * 
	 * @param id The company id
	 * @param disp The display for the company id
	 * @param cmpRec The company record
	 * @param viewOnly  Whether we are in view Mode or Edit mode
	 */
	@Override
	public void initValues(String id, String disp, EDynArray cmpRec, boolean viewOnly)
	{
		this.cmpId = id;
		this.display = disp;
		this.cmpRec = cmpRec;
		EclipseSubroutine ctrlMaintGetData = new EclipseSubroutine("SWS.CTRL.MAINT.GET.DATA",2);
		try
		{
			ctrlMaintGetData.call();
		} catch (SessionException e)
		{
			String msg = "Could not communicate to the host to get control data.";
	        String addlInfo = ErrorLogDialog.showDialog(this, msg, ShipWhenSpecifiedBehavior.class.getName(), e);
			LOGGER.error(this, e, addlInfo);
		}
		// This runs even when the call above failed, so ctrlData and dfltCtrlData then come from
		// whatever args the subroutine holds.
		ctrlData = new EDynArray(ctrlMaintGetData.getArg(0));
		dfltCtrlData = new EDynArray(ctrlMaintGetData.getArg(1));
	}
	
	/**
	 * Coordinates setting of the table data when changing branch and tracking the changed flag
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		if (src == branch_field)
		{
			setTableData();
		}
		else
		{
			// The default status field and any other non-branch input set changed. Switching
			// branches only reloads the visible rows.
			changed = true;
        }
    }
	
	/**
	 * Updates the information in the full table data set for the table displayed that changes with the branch field
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		changed = true;
		int row = evt.getRow();
		int col = evt.getColumn();
		String branch = table.getIDValueAt(row, BRANCH_COL);
		int pos = getBranchPos(branch);
		// Column col is zero-based and maps to fullTableData field col + 1. Edits to a branch that
		// is missing from fullTableData are dropped.
		if (pos > 0)
			fullTableData.set(pos, col + 1, evt.getNewID());
	}
	
	/**
	 * Coordinates the Set All option that populates the selected column
	 * of the table with the value selected
	 */
	private void setAll()
	{
		int row_ct = table.getRowCount();
		int col = table.getSelectedColumn();
		// This needs a selected row. The value in that cell is copied to every visible row of the
		// selected column.
		if (table.getSelectedRow() < 0)
			return;
		Object value = table.getValueAt(table.getSelectedRow(), col);
		for (int row = 0; row < row_ct; row++)
		{
			// Unlike clearAll, this call passes true as a fourth argument to setValueAtAbsolute.
			table.setValueAtAbsolute(value, row, col, true);
			setBranchValue(table.getValueAt(row, 0).toString(), col + 1, value);
		}
	}
	
	/**
	 * Sets the value of the given column for the given branch
	 * 
	 * @param branch The branch to use to update
	 * @param dataPos The number of the svm to update
	 * @param value The value to update with
	 */
	private void setBranchValue(String branch, int dataPos, Object value)
	{
		fullTableData.set(getBranchPos(branch), dataPos, value);
	}
	
	/**
	 * Sets the table data up using the fullTableData as it should be holding the data for all the branches
	 * then populates the table with just the data for the selected branches
	 */
	private void setTableData()
	{
		EDynArray data = new EDynArray();
		EDynArray brs = branch_field.getSelectedBranches();
		int ct = brs.dcount(1);
		for (int j = 1; j <= ct; j++)
		{
			String branch = brs.toString(1, j);
			data.set(j, 1, branch);
			// The display column gets only the bare stored ids. The status display text is looked
			// up again from tableIds, so "*" shows its customer-default label.
			data.set(j, 2, getBranchValue(branch, 2, 1));
			String backOrderStatus = getBranchValue(branch, 3, 1).toString();
			String backOrderStatusStr = "";
			if (!backOrderStatus.isEmpty())
			{
				int pos = Tools.locate(backOrderStatus, tableIds, 1, 1);
				if (pos > 0)
					backOrderStatusStr = tableDisps.get(1, pos).toString();
				data.set(j, 3, 1, backOrderStatus);
				data.set(j, 3, 2, backOrderStatusStr);
			}
		}
		table.setData(data);
	}
	
	/**
	 * This checks that if Ship When Available is Checked, then the appropriate backorder 
	 * has been provided.
	 * 
	 * @return  True if the table data is executable, false otherwise.
	 */
	private boolean validateBackOrderStatus()
    {
        boolean result = true;
        // Only the rows currently shown are checked. Branches hidden by the branch filter are not
        // validated before saving.
        EDynArray visibleTable = table.getData();
        int ct = visibleTable.dcount();
        for (int i = 1; i <= ct; i++)
        	if ((visibleTable.get(i, SHIP_WHEN_COL + 1, 1).toBoolean())
        			&& visibleTable.get(i, BACKORDER_COL + 1, 1).toString().isEmpty())
            {
                EclipseOptionPane.showErrorMessage("requiredBackOrderStat", this, 
                		"Backorder Status for branch " + visibleTable.get(i, BRANCH_COL + 1, 1) + " is required");
                table.selectCellAt(i-1, BACKORDER_COL);
                return false;
            }
        return result;
    }
	
	@Override
	public boolean verifyEditability(int row, int col)
	{
		// The backorder status column can only be edited while the ship-when flag in column 1 of
		// the same row is true.
		if(col == 2 && !Tools.uniBoolean(table.getIDValueAtAbsolute(row, 1)))
			return false;
		return true;
	}

	@Override
	public boolean windowCloseAllowed()
    {
	    boolean retVal = true;
	    if (changed)
	    {
	        StringBuffer reason = new StringBuffer();
	        int promptValue = EclipseOptionPane.showReasonForChangeDialog("ReasonForChange", this, false, "", reason, 2);
	        // 0 means cancel, and it closes without saving. 3 means save, but only if validation
	        // passes. Any other result, or a failed validation, keeps the window open.
	        if (promptValue == EclipseOptionPane.CANCEL_OPTION)
	        {
	        	retVal = true;
	        	setReturnValue(CANCEL_OPTION);
	        }
	        else if (promptValue == EclipseOptionPane.OK_OPTION && (validateBackOrderStatus()))
	        {
		        EclipseSubroutine ctrlMaintUpdate = new EclipseSubroutine("SWS.CTRL.MAINT.UPDATE", 4);
		        try
		        {
		            ctrlMaintUpdate.setArg(0, getData());
		            ctrlMaintUpdate.setArg(1, reason);
		            ctrlMaintUpdate.setArg(2, getOldRecord());
                    ctrlMaintUpdate.setArg(3, getNewRecord());
		            ctrlMaintUpdate.call();
		            // The cached company data is cleared only after a successful update, so later
		            // reads pick up the new values.
		            StaticDataManager.clearCMPRecordData();
		        }
		        catch (SessionException e)
		        {
                    String addlInfo = ErrorLogDialog.showDialog(this, "Could not communicate with host to update record", 
                    		ShipWhenSpecifiedBehavior.class.getName(), e);
		            LOGGER.error(this, e, addlInfo);
		            return false;
		        }
	            // OK is returned only once the host update has succeeded.
	            setReturnValue(OK_OPTION);
	        }
	        else
	        {
	        	retVal = false;
	        }
	    }
	    return retVal;
    }
}
