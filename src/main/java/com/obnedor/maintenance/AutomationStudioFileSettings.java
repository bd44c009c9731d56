package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.FilterFieldContainer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class manages file maintenance settings for Automation Studio
 *
 */
public class AutomationStudioFileSettings extends ContentPane {

	private static final long serialVersionUID = 1L;
	private ContentPane parent;
	private EclipseTable fileSettingsTable;
	private EDynArray fileData;
	/* Track what changes were made to notify D3RD of which files to enable/disable */
	private EDynArray filesToEnable = new EDynArray();
	private EDynArray filesToDisable = new EDynArray();
	
	protected Boolean isChanged;

	private FilterFieldContainer filterFieldContainer;
	/* Table status bar fields */
	private EclipseStatusBar statusBar;
	private JLabel lineLabel;
	private EButton viewLog;
	
	private static final String CLASS_NAME = AutomationStudioFileSettings.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
	/**
	 * Constructor.  Builds the screen.
	 * @param parent
	 */
	public AutomationStudioFileSettings(ContentPane parent) {
		this.parent = parent;
		// isChanged is a Boolean and starts false so saveData and windowCloseAllowed never unbox
		// null before the first table edit.
		isChanged = false;

		createInputs();
		createStatusBar();

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(fileSettingsTable.getScrollContainer(), BorderLayout.CENTER);
		
		viewLog = new EButton("view_log", "View Log",
				'O', this);
		
		JPanel logPanel = new JPanel(new BorderLayout());
		logPanel.add(viewLog, BorderLayout.EAST);

		filterFieldContainer = fileSettingsTable.getFilterFieldContainerForColumn(0);

		setLayout(new BorderLayout());
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(filterFieldContainer.getPanel(), BorderLayout.NORTH);
		panel.add(tablePanel, BorderLayout.CENTER);
		panel.add(statusBar, BorderLayout.SOUTH);

		add(panel, BorderLayout.CENTER);
		add(logPanel,BorderLayout.SOUTH);
		
		// setData runs last because it fills fileSettingsTable, which createInputs must already
		// have built.
		setData();
	}

	/**
	 * Builds input objects for table.
	 */
	private void createInputs() {
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("File Name", false, 10);
		cols[1] = TableColumnFactory.createCheckBoxColumn("Enable/Disable");
		
		fileSettingsTable = new EclipseTable(cols,false);
		fileSettingsTable.setHelpID("files_table");
		fileSettingsTable.addTableInputChangeListener(this);
	}

	/**
	 * Sets up the status bar to show table line info.
	 */
	private void createStatusBar() {

		lineLabel = fileSettingsTable.getLineInfoComponent();

		statusBar = new EclipseStatusBar();
		statusBar.add("", new JLabel(""), 1.0);
		statusBar.add(lineLabel, 16, 0.0);
	}
	
	/**
	 * Reads the file data from D3RD and loads it onto the table.
	 */
	public void setData() {
		
		//Clear changelist if it isn't empty
		filesToEnable.clearValue();
		// Both lists are cleared before the reload because an entry that points at stale fileData
		// would undo or repeat a change.
		filesToDisable.clearValue();
		
		try {
			EclipseSubroutine subr = new EclipseSubroutine("FLE.LIST", 3);
			subr.call(); 
			fileData = new EDynArray(subr.getArg(1));
			fileSettingsTable.setData(fileData);
		}catch (Exception e) {
			String msg = "Error calling FLE.LIST";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	/**
	 * Captures input changes in the java and populates change lists.
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		
		int row = evt.getRow();
		int col = evt.getColumn();
		
		if(col == 1) {
			String checkBoxVal = fileSettingsTable.getIDValueAt(row,1);
			String fileName = fileSettingsTable.getIDValueAt(row,0);
			// Assumes the file name shown in the table is present in fileData, which came from the
			// same FLE.LIST call.
			int pos = fileData.find(fileName).am_pos;
			// The third field of each fileData row is compared as text with the checkbox ID, so
			// both must use the same form, such as "1" for enabled.
			String isFileEnabledStatus = fileData.get(pos,2).toString();
			
			// A file goes into a change list only when its checkbox differs from the state last
			// read from FLE.LIST.
			if( !(checkBoxVal.equals(isFileEnabledStatus)) ) {
				if(checkBoxVal.equals("1")) {
					//Enable File
					filesToEnable.append(fileName);
				}else {
					//Disable File
					filesToDisable.append(fileName);
				}
			}else {
				int enPos = filesToEnable.locate(fileName,1);
				int disPos = filesToDisable.locate(fileName,1);
				
				// A file can sit in only one list at a time, because it is added only when it
				// differs from the loaded state.
				if(enPos > 0) {
					filesToEnable.delete(enPos);
				}else if (disPos > 0) {
					filesToDisable.delete(disPos);
				}
			}
			
			/*
			 * Very important: Set the boolean flag isChanged.
			 * It gets checked when we close window. If true, user gets prompted to enter reason for change.
			 */
			if(filesToEnable.length() == 0 && filesToDisable.length() == 0) {
				isChanged = false;
			}else {
				isChanged = true;
			}
		}
	}

	/**
	 * Handles button press to view the log.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();

		if (cmd.equals("View Log"))
			viewLog();
	}

	/**
	 * Handles view log event by creating the log viewer dialog.
	 */
	protected void viewLog() {
		MaintenanceLog maintLog = new MaintenanceLog("FILE.LAST.EVENTS", "FLE~DFLT", "File Settings");
		EclipseWindowController.showDialog(parent, maintLog, true);
	}
	
	/**
	 * Check if saving data is required and performs the action(s) that need to be done to save the data.
	 * Prompts for a reason for change.
	 * @return int
	 */
	public int saveData() {
		if (!isChanged) 
			return 3;
		
		StringBuffer reason = new StringBuffer();
		int res = EclipseOptionPane.showReasonForChangeDialog("reasonForChangeAS",parent,false, reason);
		// Results 1 and 0 from the reason dialog are passed back as they are, and the change lists
		// stay in place.
		if (res == EclipseOptionPane.NO_OPTION || res == EclipseOptionPane.CANCEL_OPTION)
			return res;
	
		if(filesToEnable.length() != 0) {
			enableFiles();
		}
		if(filesToDisable.length() != 0) {
			disableFiles();
		}
		
		// Reload so the change lists are cleared and fileData matches the saved state. isChanged
		// is not reset here; the caller clears it.
		setData();
		return 3;
	}

	/**
	 * Calls to D3RD to enable the files that have been flagged for enabling.
	 */
	public void enableFiles() {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("FLE.ENABLE.FOR", 3);
			subr.setArg(0, filesToEnable);
			subr.call(); 
			
			// The third argument returns the error text from the call; an empty string means it
			// succeeded.
			String error = subr.getArg(2);
			
			if (!"".equals(error)) {
				EclipseOptionPane.showErrorMessage("message", this,error, "ERROR");
			}
		}catch (Exception e) {
			String msg = "Error calling FLE.ENABLE.FOR";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	/**
	 * Calls to D3RD to disable the files that have been flagged for disabling.
	 */
	public void disableFiles() {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("FLE.DISABLE.FOR", 3);
			subr.setArg(0, filesToDisable);
			subr.call(); 
			
			String error = subr.getArg(2);
			
			if (!"".equals(error)) {
				EclipseOptionPane.showErrorMessage("message", this,error, "ERROR");
			}
		}catch (Exception e) {
			String msg = "Error calling FLE.DISABLE.FOR";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * Method to check if the window is allowed to be closed by the user,
	 * prompting a warning if unsaved data exists.
	 * @return boolean
	 */
	@Override
	public boolean windowCloseAllowed() {
		if (isChanged) {
			int retVal = EclipseOptionPane.showSaveDialog("save",this.parent);
			// Result 6 saves, 0 keeps the window open, and 1 discards; any other result closes
			// with isChanged left as it is.
			if (retVal == EclipseOptionPane.YES_OPTION) {
				int saveRes = saveData();
				if (saveRes == 1 || saveRes == 0)
					return false;
				isChanged = false;
			}
			else if (retVal == EclipseOptionPane.CANCEL_OPTION)
				return false;
			else if (retVal == EclipseOptionPane.NO_OPTION)
				isChanged = false;
		}
	
		return true;
	}
}
