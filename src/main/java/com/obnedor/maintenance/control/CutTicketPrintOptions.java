/*
 * Edits a per-branch control parameter that packs four cut-ticket print options into one string.
 * ctrl_data, given to the constructor or fetched by initValues, holds branches and packed
 * "ticket~label~lot label~stage" values, and frameOpened unpacks these into full_data, one row per
 * branch. The table shows only the branches chosen in branch_field. Cell edits and the Clear All,
 * Set All and Copy actions write back into full_data by branch lookup. On close with changes,
 * windowCloseAllowed asks for a reason and sends getData's repacked rows to the host.
 */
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
import com.obnedor.inputs.HyperlinkButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlBranchMaint;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.AbstractEclipseCellEditor;
import com.obnedor.table.AbstractEclipseCellRenderer;
import com.obnedor.table.DisplayCellComparator;
import com.obnedor.table.ETableComparator;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CutTicketPrintOptions extends ContentPane implements InputChangeListener, 
	TableInputChangeListener, ActionListener, ControlParameterEditor
{
	private BranchInputField branch_field;
	private EclipseTable table;
	
	private EButton clearAllButton;
	private EButton setAllButton;
	private EButton copyButton;
	private EButton expandButton;
	private EButton logButton;
	private EButton saveButton;
	private EButton closeButton;
	
	private String cmp_id;
	private String display;
	private EDynArray cmp_rec;
	/**
	 * ctrl_data layout as read here: attribute 1 holds branches, 2 packed values, 3 label choices,
	 * 4 format, 5 conversion, 6 column width and 7 expand flag.
	 */
	private EDynArray ctrl_data;
	/**
	 * full_data row j holds the branch at position 1 and the four options at the *_DATA positions.
	 * old_full_data is built from it at open, and isChanged compares the two.
	 */
	private EDynArray full_data;
	private EDynArray old_full_data;
	private JLabel helpLabel;
	
	/**
	 * Table column indexes start at 0, and each maps to the full_data position one higher; this is
	 * why edits store at col+1.
	 */
	public static final int BRANCH_COL = 0;
	public static final int TICKET_COL = 1;
	public static final int LABEL_COL = 2;
	public static final int STAGE_COL = 3;
	public static final int LOTLBL_COL = 4;
	
	/**
	 * STAGE_DATA and LOTLBL_DATA are in the reverse of their order in the packed host string, and
	 * frameOpened and getData swap them.
	 */
	public static final int BRANCH_DATA = 1;
	public static final int TICKET_DATA = 2;
	public static final int LABEL_DATA = 3;
	public static final int STAGE_DATA = 4;
	public static final int LOTLBL_DATA = 5;
	
	public static final String OK_OPTION = "OK";
	public static final String CANCEL_OPTION = "Cancel";
	
	private static final Logger LOGGER = Logger.getLogger(CutTicketPrintOptions.class.getName());
	
	public CutTicketPrintOptions(String id, String disp, EDynArray cmp_rec, EDynArray data) {
		cmp_id = id;
		display = disp;
		this.cmp_rec = cmp_rec;
		ctrl_data = data;
	}
	
	/**
	 * This constructor leaves every field null, so initValues must run before initContent, which
	 * reads display, cmp_id and ctrl_data.
	 */
	public CutTicketPrintOptions() {
		this(null, null, null, null);
	}

	public void initValues(String id, String disp, EDynArray cmp_rec, boolean viewOnly) {
		cmp_id = id;
		display = disp;
		this.cmp_rec = cmp_rec;
		EclipseSubroutine ctrlMaintGetData = new EclipseSubroutine("CONTROL.MAINT.GET.DATA",5);
		ctrlMaintGetData.setArg(0,id);
		try {
			ctrlMaintGetData.call();
		} catch (SessionException e) {
			String msg = "Could not communicate to the host to get control data.";
	    	String addlInfo = ErrorLogDialog.showDialog(this, msg, CutTicketPrintOptions.class.getName(), e);
	    	LOGGER.error(this, e, addlInfo);
		}
		// This line also runs after a host error, so ctrl_data is then built from whatever
		// argument 4 holds.
		ctrl_data = new EDynArray(ctrlMaintGetData.getArg(4));
	}
	
	/**
	 * Any change to the branch selection rebuilds the visible rows from full_data.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();
		if (src == branch_field) {
			setTableData();
		}
	}
	
	public void inputValueChanged(TableInputChangeEvent evt) {
		String new_id = new String("");
		// With no conversion, or with MCU, the shown text is stored; otherwise the cell's ID is
		// stored.
		String conv = ctrl_data.toString(5);
		int row = evt.getRow(); int col = evt.getColumn();
		
		if(conv.equals("") || conv.equals("MCU")) {
			new_id = evt.getNewDisplayString();
		} else {
			new_id = evt.getNewID();
		}
		
		// Rows are matched by branch rather than by table index, because the table shows only
		// selected branches and re-sorts on change.
		String branch = table.getIDValueAt(row,BRANCH_COL);
		int pos = getBranchPos(branch);
		// A branch not found in full_data gets a new row.
		if (pos < 1) {
			pos = full_data.dcount() + 1;
			full_data.set(pos, BRANCH_DATA, branch);
		}
		if (pos > 0) {
			// Example: an edit in STAGE_COL (3) for a branch missing from a two-row full_data
			// creates row 3, with the branch at position 1 and the value at position 4.
			full_data.set(pos, col+1, new_id);
		}
	}
	
	public void frameOpened(EclipseFrameEvent evt) {
		// Cancel is the default result, so closing without saving reports Cancel.
		setReturnValue(CANCEL_OPTION);
		expandButton.setEnabled(false);
		full_data = new EDynArray();
		int ct = ctrl_data.dcount(1);
		String temp = "";
		// Value j of ctrl_data attribute 1 is a branch, and subvalue 1 of value j of attribute 2
		// is its packed string. "T~L~Lot~S" becomes T at 2, L at 3, S at 4 and Lot at 5.
		for (int j=1; j<=ct; j++) {
			full_data.set(j, 1, ctrl_data.get(1,j));
			temp = ctrl_data.get(2,j,1).toString();
			full_data.set(j, 2, Tools.field(temp, "~", 1));
			full_data.set(j, 3, Tools.field(temp, "~", 2));
			full_data.set(j, 4, Tools.field(temp, "~", 4));
			full_data.set(j, 5, Tools.field(temp, "~", 3)); //stored as ticket~label~lot label~stage
		}
		old_full_data = new EDynArray(full_data);
		// The table starts with every loaded branch, not just the branch_field selection.
		table.setData(full_data);
	}

	public boolean windowCloseAllowed() {
		boolean retVal = true;
		// Unchanged data lets the window close without changing the return value already set.
		if (isChanged()) {
			StringBuffer reason = new StringBuffer();
			int promptValue = EclipseOptionPane.showReasonForChangeDialog("ReasonForChange", this, false,
						"", reason, 2);
			// Cancel on the reason prompt still allows the close and drops the edits. Any result
			// other than Cancel or OK keeps the window open.
			if (promptValue == EclipseOptionPane.CANCEL_OPTION) {
				retVal = true;
				setReturnValue(CANCEL_OPTION);
			} else if (promptValue == EclipseOptionPane.OK_OPTION) {
				EclipseSubroutine ctrlMaintUpdate = new EclipseSubroutine("CONTROL.MAINT.UPDATE",5);
				try {
					// The host call receives 3 at argument 0, then cmp_id, cmp_rec as a string,
					// the repacked rows and the reason.
					ctrlMaintUpdate.setArg(0, 3);
					ctrlMaintUpdate.setArg(1, cmp_id);
					ctrlMaintUpdate.setArg(2, cmp_rec.toString());
					ctrlMaintUpdate.setArg(3, getData());
					ctrlMaintUpdate.setArg(4, reason);
					ctrlMaintUpdate.call();
					StaticDataManager.clearCMPRecordData();
				} catch (SessionException e) {
			    	String addlInfo = ErrorLogDialog.showDialog(this, "Could not communicate with host to update record", ControlBranchMaint.class.getName(), e);
			    	LOGGER.error(this, e, addlInfo);
			    	// A host failure keeps the window open, so the edits remain in full_data.
			    	return false;
				}
				// OK is returned once the host update has succeeded.
				setReturnValue(OK_OPTION);
			} else {
				retVal = false;
			}
		}
		return retVal;
	}
	
	/**
	 * Requires frameOpened to have built both arrays first.
	 */
	public boolean isChanged() {
		return !old_full_data.equals(full_data);
	}
	
	/**
	 * Repacks each full_data row into the host layout, with the branch at 1 and "ticket~label~lot
	 * label~stage" at 2. A row with all four options blank gets an empty value instead of "~~~".
	 * Ticket Default with only the stage set gives "Default~~~Print When Completed".
	 */
	public EDynArray getData() {
		EDynArray tempData = new EDynArray("");
		int ct = full_data.dcount();
		for(int j=1; j<=ct; j++) {
			tempData.set(j, 1, full_data.get(j, 1));
			
			String ticket = full_data.get(j, 2).toString();
			String label = full_data.get(j, 3).toString();
			String lotLabel = full_data.get(j, 5).toString();
			String stage = full_data.get(j, 4).toString();
			if (ticket.equals("") && label.equals("") && lotLabel.equals("") && stage.equals("")) {
				tempData.set(j, 2, "");
			} else {
				tempData.set(j, 2, ticket + "~" + label + "~" + lotLabel + "~" + stage);
			}
		}
		return tempData;
	}
	
	/**
	 * Shows only the branches selected in branch_field, each filled from its full_data row, so
	 * filtering never discards data held for other branches.
	 */
	private void setTableData() 
	{
		EDynArray data = new EDynArray();
		EDynArray brs =branch_field.getSelectedBranches();
		int ct = brs.dcount(1);
		for (int j=1; j<=ct; j++)
		{
			String branch = brs.toString(1, j);
			data.set(j, BRANCH_DATA, branch);
			data.set(j, TICKET_DATA, getBranchValue(branch, TICKET_DATA, 1));
			data.set(j, LABEL_DATA, getBranchValue(branch, LABEL_DATA, 1));
			data.set(j, LOTLBL_DATA, getBranchValue(branch, LOTLBL_DATA, 1));
			data.set(j, STAGE_DATA, getBranchValue(branch, STAGE_DATA, 1));
		}
		table.setData(data);
	}
	
	/**
	 * Linear search on position 1 of each row. Returns -1 when the branch has no row.
	 */
	private int getBranchPos(String branch) {
		int ct = full_data.dcount();
		for (int j=1; j<=ct; j++)
		{
			if (full_data.toString(j, 1).equals(branch)) {
				return j;
			}
		}
		return -1;
	}
	
	/**
	 * Appends a row keyed by the branch when none exists, so the value is never lost.
	 */
	private void setBranchValue (String branch, int dataPos, Object value) {
		int pos = getBranchPos(branch);
		if (pos < 1) {
			pos = full_data.dcount() + 1;
			full_data.set(pos, BRANCH_DATA, branch);
		}
		full_data.set(pos, dataPos, value);
	}
	
	private EDynArray getBranchValue(String branch, int dataPos, int svm) {
		return full_data.get(getBranchPos(branch), dataPos, svm);
	}
	
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// Commands are matched by their text. "Exit" and "Close" both cancel.
		if (cmd.equals("Clear All")) {
			clearAll();
		} else if (cmd.equals("Set All")) {
			setAll();
		} else if (cmd.equals("Copy")) {
			copyValue();
		} else if (cmd.equals("Log")) {
			// The log key joins cmp_id and the selected row's branch with "~", so a row must be
			// selected.
			MaintenanceLog maintLog = new MaintenanceLog("CONTROL.BR", cmp_id+"~"+table.getValueAt(table.getSelectedRow(), 0), cmp_rec.get(1).toString());
			EclipseWindowController.showDialog(this,maintLog,true);
		} else if (cmd.equals("Save")) {
			// Save only sets OK and closes. The host write is made in windowCloseAllowed, not
			// here.
			setReturnValue(OK_OPTION);
			closeWindow();
		} else if (cmd.equals("Exit") || cmd.equals("Close")) {
			setReturnValue(CANCEL_OPTION);
			closeWindow();
		} else if (cmd.equals("helpLink")) {
			if (helpLabel.isVisible()) {
				helpLabel.setVisible(false);
			} else {
				helpLabel.setVisible(true);
			}
			// Repacking resizes the window to fit the help text as it appears or hides.
			pack();
		}
	}
	
	private void clearAll() {
		int row_ct = table.getRowCount();
		int col = table.getSelectedColumn();
		// The branch column is never cleared, because branch names are the keys into full_data.
		if (col == BRANCH_COL) return;
		for (int row=0; row<row_ct; row++) {
			table.setValueAtAbsolute("",row,col);
			setBranchValue(table.getValueAt(row,0).toString(), col+1, "");
		}
	}
	
	private void setAll() {
		int row_ct = table.getRowCount();
		int col = table.getSelectedColumn();
		// The selected cell's value goes to every displayed row. Branches hidden by branch_field
		// are left as they are.
		Object value = table.getValueAt(table.getSelectedRow(),col);
		for (int row=0; row<row_ct; row++) {
			table.setValueAtAbsolute(value,row,col,true);
			setBranchValue(table.getValueAt(row,0).toString(), col+1, value);
		}
	}
	
	private void copyValue() {
		int col = table.getSelectedColumn();
		// The ID is copied whatever the conversion setting, unlike cell edits, which may store the
		// display text.
		String value = table.getIDValueAt(table.getSelectedRow(),col);
		String message = "Enter branch or territory to copy to";
		BranchInputField field = new BranchInputField("Branch_Input",4,true,true,false);
		EDynArray result = EclipseOptionPane.showInputDialog("Branch_Input",this,message,field,getTitle(),true);
		EDynArray brs = result.get(1);
		// An empty answer copies nothing. Otherwise every branch entered gets the value, even one
		// not shown, and the table is then rebuilt from the current selection.
		if (brs.equals("")) return;
		int ct = brs.dcount(1);
		for (int j=1; j<=ct; j++)
		{
			setBranchValue(brs.toString(1, j), col+1, value);
		}
		setTableData();
	}
	
	public void initContent() {
		setTitle(display);
		JPanel top_panel = createTopPanel();
		table = createTable();
		table.setHelpID("CMP:"+cmp_id);
		RowPanel buttonPanel = createButtonPanel();
		setLayout(new BorderLayout());
		add(top_panel, BorderLayout.NORTH);
    	add(table.getScrollContainer(), BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	private JPanel createTopPanel() {
		JPanel p = new JPanel(new BorderLayout());
		JPanel branchPanel = createBranchPanel();
		HyperlinkButton helpLink = new HyperlinkButton("what_are_the_default_settings", "What are the default print settings?", 'W', this);
		helpLink.setActionCommand("helpLink");
		helpLabel = new JLabel("<html>If the option is set to Default or blank, Cut Tickets and Cut Labels will print using default settings:<br>"
				+ "* If using an Auto-Process Ship Via, printing occurs when order is processed or released.<br>"
				+ "* If not using an Auto-Process Ship Via, printing occurs when the cut is set to In Process in the Cut Product Queue.</html>");
		p.add(branchPanel, BorderLayout.NORTH);
		p.add(helpLink, BorderLayout.CENTER);
		helpLabel.setVisible(false);
		p.add(helpLabel, BorderLayout.SOUTH);
		return p;
	}
	
	private JPanel createBranchPanel() {
		branch_field = new BranchInputField("branch_field",10,true,true,false);
		// The field starts on "All" with this pane as its listener, so any change of selection
		// calls setTableData.
		branch_field.setValue("All");
		branch_field.addInputChangeListener(this);
		branch_field.setHelpID("CMP:"+cmp_id);
		
		InputPanel panel = new InputPanel();
    	panel.add("Branch/Territory", 'B', branch_field);
    	return panel;	
	}
	
	private EclipseTable createTable() {
		// Lot label choices are the attribute 1 values of UD.PROD.FORMATS whose text contains
		// "lot" in any case. Values "Lot Tag" and "Bin" give "D:Lot Tag,", and a missing record
		// gives "D:".
		EDynArray label_control = Tools.readControlRecord("UD.PROD.FORMATS");
    	if (label_control == null){ label_control = new EDynArray(); }
		String ticketVerf = "D:Do Not Print,Default";
		String stagingVerf = "D:Do Not Print,Print When Completed";
		String labelVerf = ctrl_data.toString(3);
		String lotlabelVerf = "D:";
		String tmplotlabelval = "";
		int tmpcnt = label_control.dcount(1);
		for (int j=1; j<=tmpcnt;j++)
		{
			tmplotlabelval = label_control.toString(1,j);
			if (tmplotlabelval.toLowerCase().contains("lot")) {
			lotlabelVerf = lotlabelVerf + tmplotlabelval + ",";
			}

		}
		
		// The column order must match the *_COL constants, since edits map a column index to
		// full_data position col+1.
		EclipseTableColumn[] columns = new EclipseTableColumn[5];
		columns[0] = TableColumnFactory.createBranchColumn("Branch",false,4,true,true,10);
		columns[TICKET_COL] = createTableColumn("Cut Ticket", ticketVerf);
		columns[LABEL_COL] = createTableColumn("Cut Label", labelVerf);
		columns[STAGE_COL] = createTableColumn("Staging Ticket", stagingVerf);
		columns[LOTLBL_COL] = createTableColumn("Auto Cut Process Lot Label", lotlabelVerf);
		EclipseTable table = new EclipseTable(columns, false, true);
		table.addTableInputChangeListener(this);
		table.setSortOnChange(true);
		return table;
	}
	
	private RowPanel createButtonPanel() {
		RowPanel buttonPanel = new RowPanel();
		
		clearAllButton = new EButton("clearAll", "Clear All");
		clearAllButton.addActionListener(this);
		clearAllButton.setMnemonic(KeyEvent.VK_C);
		setAllButton = new EButton("setAll", "Set All");
		setAllButton.addActionListener(this);
		setAllButton.setMnemonic(KeyEvent.VK_S);
		copyButton = new EButton("copy", "Copy");
		copyButton.addActionListener(this);
		copyButton.setMnemonic(KeyEvent.VK_O);
		expandButton = new EButton("expand", "Expand");
		expandButton.addActionListener(this);
		expandButton.setMnemonic(KeyEvent.VK_X);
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
		buttonPanel.add(expandButton);
		buttonPanel.add(logButton);
		buttonPanel.add(saveButton);
		buttonPanel.add(closeButton);
		
		return buttonPanel;
	}
	
	private EclipseTableColumn createTableColumn(String heading, String verf) 
	{
		// Every option column shares the format, conversion, width and expand flag from ctrl_data
		// positions 4 to 7, and the expand flag is passed negated. A width smaller than the
		// heading's pixel width is raised to it, so 60 becomes 110 for a 110-pixel heading.
		int title_wd = getFontMetrics(getFont()).stringWidth(heading);
		String format = ctrl_data.toString(4);
		String conv = ctrl_data.toString(5);
		int width = ctrl_data.toInt(6);
		boolean expand = ctrl_data.toBoolean(7);
		ETableComparator comp = new DisplayCellComparator();
		AbstractEclipseCellEditor editor = ControlBranchMaint.buildCellEditor(verf, format, conv, "");
		AbstractEclipseCellRenderer renderer = ControlBranchMaint.buildCellRenderer(verf, format, conv);
		EclipseTableColumn column = new EclipseTableColumn(heading, editor, renderer, comp, !expand, width);
		if (column.getPreferredWidth() < title_wd) { column.setPreferredWidth(title_wd); }
		return column;
	}
}
