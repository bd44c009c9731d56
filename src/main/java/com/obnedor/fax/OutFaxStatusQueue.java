package com.obnedor.fax;

import com.obnedor.Authorization;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DisplayCellComparator;
import com.obnedor.table.ETableComparator;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.util.TimeZoneUtil;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A panel displaying the current status of fax messages sent by a user.
 *
 */
public class OutFaxStatusQueue extends FaxStatusQueue implements ActionListener, InputChangeListener, MenuListener {

	private static final String CLASS_NAME = OutFaxStatusQueue.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	private InputField userInput;
	private InputField timeZoneInput;

	private JLabel serverTimeLabel;
	private JLabel clientTimeLabel;

	private WidgetParameters widgetParams;
	
	private enum Actions {RETRY, CANCEL, RESET, UPDATEPRIORITY, UPDATEDATETIME, UPDATEPHONE};

	private static final long serialVersionUID = 122949565688392954L;

	/**
	 * Default Constructor
	 */
	public OutFaxStatusQueue() {
		super("Outgoing Fax Status Queue");
	}

    public OutFaxStatusQueue(WidgetParameters widgetParams) {
        this();
        this.widgetParams = widgetParams;
    }

	@Override
	public Component[] getExternalMenus() {
		EMenu[] menu = new EMenu[3];
		menu[0] = new EMenu("File", 'F');
		menu[0].addMenuListener(this);
		menu[0].setParentPane(this);
		menu[0].addItem("Retry", 'R', 'R', this,false,true);
		menu[0].addItem("Cancel", 'n', 'n', this,false,true);
		menu[0].addSeparator();
		menu[0].addItem("Reset", 'e', 'e', this);
		menu[0].addSeparator();
		menu[0].addExitItem(this);

		menu[1] = new EMenu("Edit", 'E');
		menu[1].addMenuListener(this);
		menu[1].setParentPane(this);
		menu[1].addItem("Priority", 'i', 'i', this,false,true);
		menu[1].addItem("Schedule", 'd', 'd', this,false,true);
		menu[1].addItem("Phone", 'o', 'o', this,false,true);

		menu[2] = new EMenu("View", 'V');
		menu[2].addMenuListener(this);
		menu[2].setParentPane(this);
		menu[2].addItem("Fax Memo", 'M', 'M', this,false,true);
		menu[2].addItem("Fax Status", 't', 't', this);
		menu[2].addItem("Attached Order", 'h', 'h', this);

		// ID-only mode stays on until setFaxData loads at least one row or any command runs.
		setIDOnly(true);

		return menu;
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// The key binding is added when the frame opens, after initContent has created faxTable,
		// which the action reads.
		addGetFaxIDAction();

		// Widget parameters override the defaults set in createPanel, and the table loads
		// immediately. Without parameters the user must press Update.
		if(widgetParams != null) {
			userInput.setValue(widgetParams.getNonNullParamValue("user id"));
			timeZoneInput.setValue(widgetParams.getNonNullParamValue("time zone"));
			this.doUpdate();
		}
	}
	
	@Override
	public void initContent() {
		this.setLayout(new BorderLayout());
		add(createPanel(),BorderLayout.NORTH);
		faxTable = getFaxTable();
		this.add(faxTable.getScrollContainer(),BorderLayout.CENTER);
		this.add(createStatusBar(),BorderLayout.SOUTH);
	}

	/**
	 * Adds a handler for alt-k that displays the fax ID of the selected row
	 */
	private void addGetFaxIDAction() {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_K,InputEvent.ALT_MASK);
		EAction showIDAction = new EAction(this) {
			// The fax ID comes from additional data slot 2, which setFaxData fills from source
			// field 1 for each row.
			@Override
			public void runAction(ActionEvent evt) {
				int row = faxTable.getSelectedRow();
				if (row >= 0){
					String faxId = faxTable.getAdditionalData(Integer.valueOf(2), row).toString();
					EclipseOptionPane.showMessageDialog("FaxID", OutFaxStatusQueue.this,
							"ID "+ faxId);
				}
			}
		};

		ActionMap amap = this.getActionMap();
		// The binding uses WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so alt-K works while any child of
		// this panel, such as the table, has focus.
		InputMap imap = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		amap.put("showID",showIDAction);
		imap.put(keyStroke,"showID");
	}

	/**
	 * Creates panel to hold the user and time zone inputs and the update button
	 * @return panel with above components
	 */
	private JPanel createPanel(){
		userInput = new InputField("userInput", new Validation("S:VERF.USER.ID", "MCU"), -1, true);
		userInput.setValue(EclipseSession.getUserID());
		userInput.addInputChangeListener(this);

		timeZoneInput = new InputField("timeZoneInput", new Validation("S:VERF.TIME.ZONE", "MCU"), -1, true);
		timeZoneInput.setValue(TimeZoneUtil.getTimeZone());
		EButton viewFax = new EButton("viewFax", "Update");
		viewFax.addActionListener(this);
		// This places the Update button next after the user field in the focus order, skipping the
		// time zone field.
		this.setComponentAfter(viewFax,userInput);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;

		c.weightx = 0.0;
		panel.add(new JLabel("User ID"),c);
		c.weightx = 0.3;
		panel.add(userInput,c);

		c.weightx = 0.0;
		panel.add(new JLabel("Time Zone"),c);
		c.weightx = 0.3;
		panel.add(timeZoneInput,c);

		c.weightx = 0.0;
		panel.add(viewFax,c);

		return panel;
	}

	/**
	 * Creates a status bar with the current time on the server and client machine along with the number of rows
	 * in the table and the index of the selected row
	 * @return the created status bar
	 */
	private JPanel createStatusBar(){
		serverTimeLabel = new JLabel();
		clientTimeLabel = new JLabel();

		EclipseStatusBar statusBar = new EclipseStatusBar();
		statusBar.add("Server Time: ",serverTimeLabel,15,0.25);
		statusBar.add("Client Time: ",clientTimeLabel,15,0.25);
		statusBar.add(faxTable.getLineInfoComponent(),6,0.25);

		return statusBar;
	}

	/**
	 * Creates a table to display the user's fax messages
	 * @return created table
	 */
	private EclipseTable getFaxTable() {
		EclipseTableColumn[] columns = createTableColumns();

		EclipseTable faxTable = new EclipseTable(columns,false,true);

		faxTable.addPopupItem("Retry",this);

		EMenuItem cancel = new EMenuItem("Cancel");
		cancel.addActionListener(this);
		cancel.setParentPane(this);

		EMenuItem reset = new EMenuItem("Reset");
		reset.addActionListener(this);
		reset.setParentPane(this);

		EMenuItem priority = new EMenuItem("Priority");
		priority.addActionListener(this);
		priority.setParentPane(this);

		faxTable.addPopupItem(cancel,false,false);
		faxTable.addPopupItem(reset,false,false);
		faxTable.addPopupItem(priority,false,false);

		faxTable.addPopupItem("Phone",this);
		faxTable.addPopupItem("Schedule",this);
		faxTable.addPopupItem("Fax Memo",this);
		faxTable.addPopupItem("Attached Order",this);

		faxTable.setHelpID("faxTable");

		return faxTable;
	}

	/**
	 * Creates columns for the fax status table
	 * @return array of created columns
	 */
	private EclipseTableColumn[] createTableColumns() {
		int colCount = 8;
		EclipseTableColumn[] columns = new EclipseTableColumn[colCount];
		columns[0] = TableColumnFactory.createReadOnlyColumn("User", false, 12);
		columns[1] = TableColumnFactory.createReadOnlyColumn("Submitted Date/Time",false,20);
		columns[2] = TableColumnFactory.createReadOnlyColumn("Status", false, 15);
		columns[3] = TableColumnFactory.createReadOnlyColumn("# of Attempts",false);
		columns[4] = TableColumnFactory.createReadOnlyColumn("Priority", false);
		columns[5] = TableColumnFactory.createReadOnlyColumn("Queue Sequence", false);
		columns[6] = TableColumnFactory.createReadOnlyColumn("Fax Number", false, 18);
		columns[7] = TableColumnFactory.createReadOnlyColumn("Description",false, 18);
		//Queue Sequence needs to be sorting by numbers first or alphas first
		columns[5].setComparator(this.getSequenceComparator());
		return columns;
	}

	/**
	 * Comparator used for Queue Sequence/Queue Index sorting.
	 * If there is a QueueIndex display the QueueIndex
	 * If not display the QueueSequence
	 * If both entries contain a number compare as numbers
	 * If both entries contain letters just do a string compare
	 * If one entry contains an number and the other a letter always put the number first
	 * @return a comparator for sorting the Queue Sequence
	 */
	protected ETableComparator getSequenceComparator() {
		return new DisplayCellComparator() {
			@Override
			public int compare(EDynArray data, int row1, int col1, int row2, int col2) {
				int r1use, r2use;
				String s1, s2;

				//Set which column to use in data array
				r1use = data.equals(row1, col1, 2, "") ?  1 : 2;
				r2use = data.equals(row2, col2, 2, "") ? 1 : 2;

				//Get the values to sort as a string
				s1 = data.toString(row1, col1 ,r1use);
				s2 = data.toString(row2, col2, r2use);

				//Test to determine if the values are numbers
				boolean s1isNum, s2isNum;
				int s1num=0, s2num=0;
				try {
					s1num = Integer.parseInt(s1);
					s1isNum = true;
				}
				catch(NumberFormatException err) {
					s1isNum = false;
				}
				try {
					s2num = Integer.parseInt(s2);
					s2isNum = true;
				}
				catch(NumberFormatException err) {
					s2isNum = false;
				}

				//Get the return values based on values types
				int retval;
				if(s1isNum && s2isNum) {
					// Subtraction is used as the ordering; values come from Integer.parseInt, so
					// two numbers of opposite sign far enough apart (for example 2000000000 and
					// -2000000000) overflow int and give the wrong sign.
					retval = s1num - s2num;
				}
				else if(!s1isNum && !s2isNum) {
					// Two non-numeric entries use plain String order, which is case-sensitive and
					// ranks "10a" before "9a".
					retval = s1.compareTo(s2);
				}
				else {	//Always put numbers first
					// Mixed pairs rank a numeric entry before a non-numeric one whichever side it
					// is on, so "12" sorts ahead of "A1" in ascending order.
					retval = s1isNum ? -1 : 1;
				}

				return retval;
			}
		};
	}

	/*Sets and formats the data in the tables*/

	@Override
	protected void setFaxData() {
		// The current sort is saved before the table is replaced, so a refresh does not drop the
		// user's chosen ordering.
		TableSortDescriptor sortDescriptor = faxTable.getSort();

		//Pass the data from the call to the subroutine to the table
		EDynArray tableData = new EDynArray();
		EDynArray additionalData = new EDynArray();
		EDynArray resultData = null;
		int rowCounter = 1;
		String errorMsg = null;

		int selectedColumn = faxTable.getSelectedColumn();
		EclipseSubroutine subroutine = new EclipseSubroutine("FAX.QUEUE.GET.INFO",7);

		// "O" selects outgoing faxes. Arguments 3 and 4 filter by the displayed user and time
		// zone; results come back in 1, 5 and 6, and errors in 0.
		subroutine.setArg(2,"O");
		subroutine.setArg(3,userInput.getDisplayString());
		subroutine.setArg(4,timeZoneInput.getDisplayString());

		try {
			subroutine.call();

			// A non-empty argument 0 means the lookup failed. In that case the table, labels and
			// ID-only flag are left unchanged.
			errorMsg = subroutine.getArg(0);
			//Make sure there isn't an error message
			if(!errorMsg.equals("")){
				EclipseOptionPane.showErrorMessage("SetFaxData", this, "Error Getting Fax Data " + errorMsg);
				return;
			}
			//If not parse result into the table
			resultData = new EDynArray(subroutine.getArg(1));
			String serverTime = new String(subroutine.getArg(5));
			String clientTime = new String(subroutine.getArg(6));

			int count = resultData.dcount();
			// Source fields 2 to 9 fill the eight display columns in order, with field 6 decoded
			// into a priority name.
			for(int i=1;i<=count;i++){
				tableData.set(rowCounter,1,resultData.get(i,2));
				tableData.set(rowCounter,2,resultData.get(i,3));
				tableData.set(rowCounter,3,resultData.get(i,4));
				tableData.set(rowCounter,4,resultData.get(i,5));

				// Only the first character of the priority field is mapped; an empty field shows
				// blank rather than triggering the unknown-priority error in getPriorityString.
				char[] chars = resultData.get(i,6).toString().toCharArray();
				if (chars.length == 0){
					tableData.set(rowCounter,5,"");
				}else{
					tableData.set(rowCounter,5,getPriorityString(chars[0]));
				}
				tableData.set(rowCounter,6,resultData.get(i,7));
				tableData.set(rowCounter,7,resultData.get(i,8));
				tableData.set(rowCounter,8,resultData.get(i,9));

				// Additional data slots, in the order the rest of the class reads them: 1 holds
				// source field 11 (read back as the schedule date), 2 holds field 10 (schedule
				// time), 3 holds field 1 (the fax ID used by updateFaxInfo and alt-K), and 4 holds
				// field 12 (the attached order list).
				additionalData.set(rowCounter,1,resultData.get(i,11).toString());
				additionalData.set(rowCounter,2,resultData.get(i,10).toString());
				additionalData.set(rowCounter,3,resultData.get(i,1).toString());
				additionalData.set(rowCounter,4,resultData.get(i,12).toString());

				rowCounter ++;
			}

			faxTable.setData(tableData);

			// Table rows are 0-based while EDynArray rows are 1-based, so table row i reads
			// additionalData row i+1. This relies on setData leaving the rows in subroutine order,
			// which is why the saved sort is reapplied only after this loop.
			for(int i=0;i<faxTable.getRowCount();i++){
				faxTable.setAdditionalData(Integer.valueOf(0),additionalData.get(i+1,1).toString(),i);
				faxTable.setAdditionalData(Integer.valueOf(1),additionalData.get(i+1,2).toString(),i);
				faxTable.setAdditionalData(Integer.valueOf(2),additionalData.get(i+1,3).toString(),i);
				faxTable.setAdditionalData(Integer.valueOf(3),additionalData.get(i+1,4).toString(),i);
			}
			// The sort captured before the reload is reapplied after the additional data is
			// attached, so each row keeps its own fax ID and schedule values while it moves.
			faxTable.setSort(sortDescriptor,false);

			serverTimeLabel.setText(serverTime);
			clientTimeLabel.setText(clientTime);

			//Re-select the cell that was selected before the update
			int selectedRow = faxTable.getSelectedRow();
			if (selectedRow != -1){
				faxTable.selectCellAt(selectedRow,selectedColumn);
			}
		} catch (Exception e) {
			final String msg = "Error calling FAX.QUEUE.GET.INFO";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		// The ID-only mode set when the menus were built is cleared once data has loaded; an empty
		// result leaves it in place.
		if (faxTable.getRowCount() > 0){
			setIDOnly(false);
		}
	}

	/*Listener methods*/

	/* (non-Javadoc)
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		// Changing the user replaces the time zone with that user's INITIALS time zone, or with
		// the system time zone when the user is cleared. This does not reload the table; Update
		// does that.
		if (evt.getSource().equals(userInput)){
			if (userInput.getDisplayString().equals("")){
				timeZoneInput.setValue(TimeZoneUtil.getSystemTimeZone());
			}else{
				EDynArray timeZoneValue = Tools.readRecord("INITIALS",userInput.getDisplayString(),Initials.TIME_ZONE);
				timeZoneInput.setValue(timeZoneValue.toString());
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Any command clears ID-only mode, even if the table has never been loaded.
		setIDOnly(false);
		String command = evt.getActionCommand();
		if (command.equals("Exit")){
			closeWindow();
		}else if (command.equals("Update")){
			doUpdate();
		}else if (command.equals("Retry")){
			retryFax();
		}else if (command.equals("Cancel")){
			cancelFax();
		}else if (command.equals("Reset")){
			resetFax();
		}else if (command.equals("Priority")){
			changePriority();
		}else if (command.equals("Schedule")){
			openSchedule();
		}else if(command.equals("Phone")){
			changePhone();
		}else if (command.equals("Fax Memo")){
			viewFaxMemo();
		}else if (command.equals("Fax Status")){
			getStatus();
		}else if (command.equals("Attached Order")){
			viewOrder();
		}
	}

	/**
	 * Updates the fax data.  Also starts the timer
	 */
	private void doUpdate(){
		// The timer is started before the first load, so refreshes continue even if this load
		// reports an error.
		startTimer();
		this.setFaxData();
	}

	/*
	 * Fax Status MenuItem
	 */

	/**
	 * Gets the status of the fax sub-system and displays it to the user.
	 */
	private void getStatus(){
		stopTimer();
		EclipseSubroutine subroutine = new EclipseSubroutine("FAX.STATUS.GET.INFO",1);
	    EDynArray status = null;
		try {
			subroutine.call();
			status = new EDynArray(subroutine.getArg(0));

			final TextAreaDialog textDialog = new TextAreaDialog("","Eclipse Fax Status",25,77,true,true);
			textDialog.setID(status.toString());
			EclipseWindowController.showDialog(this,textDialog,false);
		} catch (Exception e) {
			final String msg = "Error calling FAX.STATUS.GET.INFO";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}finally{
			startTimer();
		}
	}

	/*
	 * Reset Fax MenuItem
	 */

	/**
	 * Resets the fax sub-system
	 */
	private void resetFax(){
		if(!Authorization.checkKey("FAX.RESET")){
			EclipseOptionPane.showErrorMessage("AuthError", this, "You do not have permissions to Reset");
			return;
		}
		int option = EclipseOptionPane.showOptionDialog("Reset",this,"All active faxes will be halted and rescheduled.  Would you like to Continue?",
														"Reset Fax",JOptionPane.OK_CANCEL_OPTION,new String[]{"OK","Cancel"},
														new char[]{'O','C'},1);
		// The timer is stopped only after the confirmation dialog closes, so a refresh can still
		// run while the dialog is open. The finally block restarts it even when the user cancels.
		try{
			stopTimer();
			if (option == JOptionPane.OK_OPTION){
				EclipseOptionPane.showProcessingDialog("ResetFax", this, "Resetting fax...Please Wait...",getTitle(),new Runnable() {
						@Override
						public void run() {
							updateFaxInfo(0,new EDynArray(),Actions.RESET,false);
						}
				});
				EclipseOptionPane.showConfirmDialog("ResetComplete", this, "The fax subsystem has been reset.", "Reset Confirmation",EclipseOptionPane.OK_OPTION);
			}
		}finally{
			startTimer();
		}
	}

	/*
	 * Change Phone MenuItem
	 */

	/**
	 * Changes the phone number for the selected fax
	 */
	private void changePhone(){
		// Every edit action stops the timer before its dialogs and restarts it in finally, so a
		// periodic refresh cannot reorder rows or change the selection while a row index is being
		// used.
		stopTimer();
		int row = faxTable.getSelectedRow();
		EDynArray data = null;
		try{
			if (row >= 0){
				data = new EDynArray();
				String phoneNbr = faxTable.getDisplayValueAt(row, 6);

				InputField inputField = new InputField("Phone");
				inputField.setValue(phoneNbr);

				EDynArray result = EclipseOptionPane.showInputDialog("Phone", this, "Phone", inputField,"Change Phone",true);
				//Make sure the user didn't hit cancel
				if(!result.equals("")){
					data.set(1,result.get(1,1));
					updateFaxInfo(row,data,Actions.UPDATEPHONE,true);
				}
			}else{
				EclipseOptionPane.showErrorMessage("OutFaxStatusQueue change phone", this, "You must select the row that you want to edit the phone for.");
			}
		}finally{
			startTimer();
		}
	}

	/*
	 * Change Priority MenuItem
	 */

	/**
	 * Changes the priority for the selected fax to the value chosen by the user
	 */
	private void changePriority(){
		stopTimer();
		try{
			int row = faxTable.getSelectedRow();
			EDynArray data = null;
			if (row >=0){
				data = new EDynArray();
				String priority = faxTable.getDisplayValueAt(row,4);

				Validation validation = new Validation("S:VERF.FAX.PRIORITY","");
				InputField inputField = new InputField("Priority",validation,-1,false);
				inputField.setValue(priority);

				EDynArray result = EclipseOptionPane.showInputDialog("Priority",this,"Priority",inputField,"Change Priority",true);
				//Make sure the user didn't hit cancel
				if (!result.equals("")){
					// Only the first character of the chosen priority is sent, which matches the
					// single-letter codes that getPriorityString decodes. A result holding an
					// empty first value would throw StringIndexOutOfBoundsException here.
					data.set(1,result.get(1,1).toString().substring(0,1));
					updateFaxInfo(row,data,Actions.UPDATEPRIORITY,true);
				}
			}else{
				EclipseOptionPane.showErrorMessage("OutFaxStatusQueue change priority", this, "You must select the row that you want to edit the priority for.");
			}
		}finally{
			startTimer();
		}

	}

	/*
	 * Schedule MenuItem
	 */

	/**
	 * Opens a dialog that allows the user to choose the scheduled time and date for a fax
	 */
	private void openSchedule(){
		stopTimer();
		int row = faxTable.getSelectedRow();
		EDynArray data = null;
		String scheduledTime = null;
		try{
			if (row >= 0){
				data = new EDynArray();

				JLabel[] labels = new JLabel[3];
				JLabel timeZone = new JLabel("Time Zone");
				JLabel scheduledTimeLabel = new JLabel("Schedule Time");
				JLabel scheduledDateLabel = new JLabel("Schedule Date");
				labels[0] = timeZone; labels[1] = scheduledTimeLabel; labels[2] = scheduledDateLabel;

				InputField[] inputFields = new InputField[3];
				InputField scheduleTimeZoneInput = new InputField("TimeZone");
				scheduleTimeZoneInput.setValue(timeZoneInput.getDisplayString());
				scheduleTimeZoneInput.setEditable(false);

				InputField scheduleTimeInput = new InputField("ScheduleTime",new TimeValidation(false),-1,false);
				scheduleTimeInput.setValue(faxTable.getAdditionalData(Integer.valueOf(1), row));
				InputField scheduleDateInput = new DateInput("ScheduleDate");
				scheduleDateInput.setValue(faxTable.getAdditionalData(Integer.valueOf(0), row));
				scheduleDateInput.setPreferredWidth(12);
				inputFields[0] = scheduleTimeZoneInput;inputFields[1] = scheduleTimeInput;inputFields[2] = scheduleDateInput;

				EDynArray result = EclipseOptionPane.showInputDialog("Schedule",this, labels,inputFields, "Schedule");
				//Check if user cancelled
				if (!result.equals("")){
					scheduledTime = scheduleTimeInput.getDisplayString();
					// Value 4 of the dialog result is sent as the date. The time is taken straight
					// from the time input instead of from the result, and the zone comes from the
					// main panel's time zone field.
					data.set(1,result.get(4,1));
					data.set(2,scheduledTime);
					data.set(3,timeZoneInput.getDisplayString());
					updateFaxInfo(row,data,Actions.UPDATEDATETIME,true);
				}
			}else{
				EclipseOptionPane.showErrorMessage("OutFaxStatusQueue change schedule", this, "You must select the row that you want to edit the scheule for.");
			}
		}finally{
			startTimer();
		}

	}

	/*
	 * Cancel MenuItem
	 */

	/**
	 * Cancels the select fax to be sent
	 */
	private void cancelFax(){
		stopTimer();
		int row = faxTable.getSelectedRow();
		try{
			if (row >= 0){
				int option = EclipseOptionPane.showConfirmDialog("Cancel",this,"Are you sure you want to cancel the fax?");
				// A result of 3 is treated as confirmation, the same value resetFax passes as the
				// dialog type of its completion message.
				if (option == EclipseOptionPane.OK_OPTION){
					updateFaxInfo(row,new EDynArray(),Actions.CANCEL,true);
				}
			}else{
				EclipseOptionPane.showErrorMessage("OutFaxStatusQueue cancel fax", this, "You must select the row that you want to cancel the fax for.");
			}
		}finally{
			startTimer();
		}
	}

	/*
	 * Retry MenuItem
	 */

	/**
	 * Retries the selected fax to be sent
	 */
	private void retryFax(){
		stopTimer();
		int row = faxTable.getSelectedRow();
		try{
			if (row >= 0){
				updateFaxInfo(row,new EDynArray(),Actions.RETRY,true);
			}else{
				EclipseOptionPane.showErrorMessage("OutFaxStatusQueue retry fax", this, "You must select the row that you want to retry the fax for.");
			}
		}finally{
			startTimer();
		}
	}

	/*
	 * View Order MenuItem
	 */

	/**
	 * Displays the order attached to the fax
	 */
	private void viewOrder(){
		stopTimer();
		int row = faxTable.getSelectedRow();
		try{
			if (row >= 0){
				String orderList = faxTable.getAdditionalData(Integer.valueOf(3), row).toString();
				if (!orderList.equals("")){
					Tools.viewEditString(OutFaxStatusQueue.this, orderList, true);
				}
			}else{
				EclipseOptionPane.showErrorMessage("OutFaxStatusQueue view attached order", this, "You must select the row that you want to view order for.");
			}
		}finally{
			startTimer();
		}
	}

	/**
	 * Calls FAX.QUEUE.SET.INFO to set the values for the selected fax
	 *
	 * @param row the row of the fax
	 * @param data the values to set
	 * @param action the action to perform
	 * @param needFaxID whether or not the action needs to be based on the fax ID
	 */
	private void updateFaxInfo(int row,EDynArray data,Actions action,boolean needFaxID){
		EclipseSubroutine subroutine = new EclipseSubroutine("FAX.QUEUE.SET.INFO", 5);

		String faxID = "";
		// Reset passes needFaxID false and an unused row of 0, so an empty ID is sent and no table
		// row is read. Every other action requires a selected row.
		if (needFaxID){
			faxID = faxTable.getAdditionalData(Integer.valueOf(2), row).toString();
		}
		try {
			// Arguments: 1 is the direction ("O"), 2 the fax ID, 3 the action name taken from the
			// enum constant, and 4 the action's data. The reply's error text comes back in
			// argument 0.
			subroutine.setArg(1,"O");
			subroutine.setArg(2,faxID);//Fax Id
			subroutine.setArg(3,action.toString());//Action to Performe (Retry, Cencel, ect.)
			subroutine.setArg(4,data);//Data to update
			subroutine.call();

 			String errorMsg = subroutine.getArg(0);

 			//Check for errors
			if (!errorMsg.equals("")){
				// An error reported by the subroutine is shown to the user but not logged; only
				// exceptions reach the log.
				EclipseOptionPane.showErrorMessage("UpdateError", this,"Error performing action " +action.toString() + ": "+ subroutine.getArg(0));
 			}
		} catch (Exception e) {
			final String msg = "Failed to update " + action.toString();
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		} finally{
			// The table is reloaded on success, on an error message and on an exception alike, so
			// the view always reflects the server state after an attempt.
			this.setFaxData();
		}
	}

	/*
	 * Utility methods
	 */

	/**
	 * Returns the a string version of a character code
	 *
	 * @param character the priority code (u,h,m,l)
	 * @return a string interpretation of the code
	 */
	private String getPriorityString(int character){
		String priorityValue = null;
		switch (character){
			case 'u':
				priorityValue = "Urgent";
				break;
			case 'h':
				priorityValue = "High";
	      		break;
			case 'm':
				priorityValue = "Medium";
				break;
			case 'l':
				priorityValue = "Low";
				break;
			// An unknown code is reported to the user and null is returned, which leaves the
			// priority cell with that null value.
			default:
				EclipseOptionPane.showErrorMessage("SetPriorityField", this,"Priority "+character + " not found in standar list");
		}

		return priorityValue;
	}
	/* (non-Javadoc)
	 * @see javax.swing.event.MenuListener#menuSelected(javax.swing.event.MenuEvent)
	 */
	@Override
	public void menuSelected(MenuEvent e) {
		stopTimer();
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.MenuListener#menuDeselected(javax.swing.event.MenuEvent)
	 */
	@Override
	public void menuDeselected(MenuEvent e) {
		startTimer();
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.MenuListener#menuCanceled(javax.swing.event.MenuEvent)
	 */
	@Override
	public void menuCanceled(MenuEvent e) {
		startTimer();
	}
}
