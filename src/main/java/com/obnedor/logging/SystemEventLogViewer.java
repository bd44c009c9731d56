/*
 * Lists system event log entries one page at a time, filtered by start/end date and time, user and
 * four event-type check boxes. update passes the filters and paging state to the subroutine
 * SYS.EVENT.LOG.GET.DATA. It loads the returned rows into the table, keeping message detail and
 * stack trace as additional row data. pageNum and pageSize are shared by actionPerformed, update
 * and the status-bar labels. createStatusBar starts them at 1 and 100. Double-clicking a row or
 * choosing View Detail opens SystemEventLogDetail for the log id held in column 8.
 */
package com.obnedor.logging;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * SystemEventLogViewer is used to view entries
 * of the system event log
 */

public class SystemEventLogViewer extends ContentPane {
	
	private DateInput startDate;
	private DateInput endDate;
	
	private InputField startTime;
	private InputField endTime;
	
	private InputField userField;
	
	private EclipseCheckBox criticalBox;
	private EclipseCheckBox errorBox;
	private EclipseCheckBox warnBox;
	private EclipseCheckBox infoBox;
	
	private EButton update;
	private EButton prevButton;
	private EButton nextButton;
	/**
	 * 1-based page sent to the subroutine; reset to 1 by Update and never taken below 1.
	 */
	private int pageNum;
	/**
	 * Number of rows asked for per page; also decides whether ">" may advance.
	 */
	private int pageSize;
	
	private EclipseTable table;
	private EMenu[] menus;
	private JLabel pageLabel;
	private JLabel pageSizeLabel;
	private JLabel itemsLabel;
	private EclipseStatusBar statusBar;
	
	private DefaultViewManager viewManager;
	
	/**
	 * Read once per class load; appended to the date and time captions and column headers.
	 */
	private static final String SYSTEM_TIME_ZONE = TimeZoneUtil.getSystemTimeZone();
	
	private static final String CLASS_NAME = SystemEventLogViewer.class.getName();
	private static final Logger LOGGER = Logger.getLogger(SystemEventLogViewer.CLASS_NAME);

	@Override
	public void actionPerformed(ActionEvent e){
		
		String cmd = e.getActionCommand();
		
		// A new search always starts on page 1. The labels are refreshed from whatever the table
		// holds after update returns, including when validation stopped it.
		if (cmd.equals("Update")) {
				table.clearTable();
				pageNum=1;
				update();
				pageLabel.setText("Page "+pageNum);	
				itemsLabel.setText("Items on Page: "+table.getRowCount());
		}	
		else if (cmd.equals("View Detail")) {
			viewDetail();
		}
		else if (cmd.equals("Exit")) {		
			closeWindow();
		}
		else if (cmd.equals("<")) {
			// Page 1 is the lowest page, so "<" does nothing there.
			if (pageNum==1) {
				return;
			}
			table.clearTable();
			pageNum-=1;
			update();
			pageLabel.setText("Page "+pageNum);
			itemsLabel.setText("Items on Page: "+table.getRowCount());
		}
		else if (cmd.equals(">")) {
			// A page shorter than pageSize is treated as the last one. With pageSize 100, a full
			// page of 100 rows moves to page 2, but 37 rows leaves the page as is. If the next
			// page comes back empty, 0 < 100 blocks further moves.
			if (table.getRowCount() < pageSize) {
				return;
			}
			table.clearTable();
			pageNum+=1;
			update();
			pageLabel.setText("Page "+pageNum);	
			itemsLabel.setText("Items on Page: "+table.getRowCount());
		}
		else if (cmd.equals("Set Page Size")) {
			
			EDynArray result = EclipseOptionPane.showInputDialog("page",this, "Enter page size: ",new NumberInput("pageSize"));
			
			// toInt is only called on a non-empty answer; values such as 0 or -5 are rejected with
			// a message.
			if (!result.get(1).toString().equals("") && result.get(1).toInt() < 1) {
				EclipseOptionPane.showErrorMessage("page_size_error", this, "Page size must be greater than 0");
				return;
			}
			
			// An empty answer leaves the page size unchanged.
			if (result.get(1).toString().equals("")) {
				return;
			}
			
			// The new size applies on the next fetch; the rows already shown are not reloaded and
			// pageNum is kept.
			pageSize= result.get(1).toInt();
			pageSizeLabel.setText("Page Size: "+ pageSize);
		}
	}
	
	public void inputValueChanged(InputChangeEvent e) {
		Object src = e.getSource();

		if (src.equals(startTime) || src.equals(endTime)) {
			
			// Times are only compared when both dates hold the same value, including both being
			// empty. Across different dates any times are allowed.
			if (!startDate.getID().equals(endDate.getID())) {
				return;
			}
			
			if (startTime.getID().equals("") || endTime.getID().equals("")) {
				return;
			}
			
			// The internal IDs of the time fields are compared as integers. For example, a start
			// of 500 and an end of 400 fail. The field that was just edited is cleared and
			// refocused, and the other keeps its value.
			int start = Integer.parseInt(startTime.getID());
			int end = Integer.parseInt(endTime.getID());
			
			if (start > end) {
				String msg = "Start time must be before end time.";
				EclipseOptionPane.showErrorMessage("start_end_time",this,msg);
				if (src.equals(startTime)) {
					startTime.clearValue();
					startTime.requestFocus();
				}
				else {
					endTime.clearValue();
					endTime.requestFocus();
				}
			}
		}
	}

	/**
	 * Update table by calling EclipseSubroutine 
	 */
	private void update() {
		
		//validate start and end dates and times
		if (!startTime.getID().equals("") && startDate.getID().equals("")) {
			// A time is only meaningful with a date on the same side, so the fetch stops here.
			// Callers have already cleared the table, so it stays empty.
			EclipseOptionPane.showErrorMessage("emptyDate1", this, "Start date is required if using start time.");
			startDate.requestFocus();
        	return;
		}
		if (!endTime.getID().equals("") && endDate.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("emptyDate2", this, "End date is required if using end time.");
			endDate.requestFocus();
        	return;
		}

		try {
			// Twelve arguments: 0–7 carry the page and filters in. On return, 8 holds the rows, 9
			// and 10 the message detail and stack trace, and 11 an error message that is empty on
			// success.
			EclipseSubroutine subr = new EclipseSubroutine("SYS.EVENT.LOG.GET.DATA", 12);
			subr.setArg(0, pageNum);
			subr.setArg(1, pageSize);
			subr.setArg(2, startDate.getID());
			subr.setArg(3, endDate.getID());
			subr.setArg(4, startTime.getID());
			subr.setArg(5, endTime.getID());
			subr.setArg(6, userField.getID());
			subr.setArg(7, getSelectedLogTypes());
			subr.call();
			
			String errMsg = subr.getArg(11);
			// A non-empty error message shows a generic dialog and leaves the table empty.
			if (!errMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("subrError", this, "Error retrieving log information");
				return;
			}
			//add original message detail and stack trace as table meta data.
			String [] keys = {"Message Detail","Stack Trace"};
			// The two arrays are attached under these keys, which viewDetail later reads back by
			// row.
			EDynArray [] additionalData = {new EDynArray(subr.getArg(9)),new EDynArray(subr.getArg(10))};
			table.setData(new EDynArray(subr.getArg(8)), true, keys, additionalData);
			
		}catch (SessionException e) {
			// A session failure is logged with the exception and reported to the user.
			LOGGER.error("Error encountered calling SYS.EVENT.LOG.GET.DATA", e);
			EclipseOptionPane.showErrorMessage("subrError", this, "Error retrieving log information");
		}
		
	}
	
	/** Build a dynamic array with 4 fields for the subroutine SYS.EVENT.LOG.GET.DATA
	 * which contain the users preferences for which types of log events to view.
	 */
	private EDynArray getSelectedLogTypes() {
		EDynArray logTypes = new EDynArray();
		// Attributes 1–4 are critical, error, warn and info. With the default check boxes the
		// result is 1, 1, 0, 0.
		logTypes.set(1, getBoolean(criticalBox.isSelected()));
		logTypes.set(2, getBoolean(errorBox.isSelected()));
		logTypes.set(3, getBoolean(warnBox.isSelected()));
		logTypes.set(4, getBoolean(infoBox.isSelected()));
		return logTypes;
	}
	
	/** 
	 * Helper method to convert a boolean to a string when 
	 * setting subroutine arguments
	 * @param b boolean to convert
	 * @return "1" or "0"
	 */
	private String getBoolean(boolean b) {
		return (b) ? "1" : "0";
	}
	
	/**
	 * Display a detailed view of the current selected row
	 * consisting of different elements of the SYSTEM.EVENT.LOG
	 * record
	 */
	private void viewDetail() {
		// The action uses the table's selected row, whether it came from the popup, the menu or a
		// double-click.
		int row = table.getSelectedRow();

		if (row < 0) {
			EclipseOptionPane.showErrorMessage("no_detail",this, "No detail exists for the current selection");
			return;
		}
		
		//check to see if any detail exists for current selection
		String detail = table.getAdditionalData("Message Detail", row).toString();
		
		// An empty message detail counts as no detail, so the dialog is not opened.
		if (detail.isEmpty()) {
			EclipseOptionPane.showErrorMessage("NoDetail",this, "No detail exists for the current selection");
			return;
		}
		
		// Column 8, the log id, is outside the default view, so it is read by absolute column
		// index; the id becomes the record key for SystemEventLogDetail.
		String logId = table.getIDValueAtAbsolute(row, 8);
		
		if (logId.equals("")) {
			return;
		}
		else {
			SystemEventLogDetail logDet = new SystemEventLogDetail(logId);
			EclipseWindowController.showDialog((ContentPane)this, logDet, true);
		}
	}

	@Override
	public void initContent() {
		// These create every input, the table and the status bar used below. createStatusBar also
		// sets the starting page and page size.
		createInputs();
		createTable();
		createStatusBar();

		JPanel userPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc = new GridBagConstraints();
		gc.insets = new Insets(0, 0, 0, 0);
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1;
		gc.gridwidth = 1;
		userPanel.add(createTitledBox("User", userField, 'r'), gc);
		gc.gridx++;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.SOUTHWEST;
		userPanel.add(update, gc);
		
		JPanel leftPanel = new JPanel(new BorderLayout());
		// Each caption carries the system time zone, and the character sets the label's mnemonic,
		// which moves focus to the field.
		leftPanel.add(createTitledBox("Start Date "+SYSTEM_TIME_ZONE, startDate, 'S'),BorderLayout.NORTH);
		leftPanel.add(createTitledBox("Start Time "+ SYSTEM_TIME_ZONE,startTime, 't'),BorderLayout.CENTER);
		
		JPanel middlePanel = new JPanel(new BorderLayout());
		middlePanel.add(createTitledBox("End Date "+SYSTEM_TIME_ZONE,endDate, 'n'),BorderLayout.NORTH);
		middlePanel.add(createTitledBox("End Time "+SYSTEM_TIME_ZONE, endTime,'d'),BorderLayout.CENTER);
		
		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add(createTitledCheckBox("Event Type", criticalBox, errorBox, warnBox, infoBox), BorderLayout.NORTH);
		rightPanel.add(userPanel,BorderLayout.CENTER);
		
		//add top parts to north panel, left aligned
		
		JPanel headerPanel = new JPanel();
		headerPanel.add(leftPanel);
		headerPanel.add(middlePanel);
		headerPanel.add(rightPanel);
		// FlowLayout LEFT keeps the three header panels packed at the left instead of centred.
		headerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		setLayout(new BorderLayout());
		add(headerPanel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);

		setPreferredSize(new Dimension(800, 500));
	}
	
	/**
	 * Method createTitledCheckBox. Create a titled border around
	 * a row of checkbox components. 
	 *
	 * @return JPanel
	 */
	private JPanel createTitledCheckBox(String title, Component first, Component second, Component third, Component fourth){
		JPanel boxPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx=0;
		gc.gridy=0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1;
		gc.gridwidth=1;
        boxPanel.add(first,gc);
        gc.gridx++;
        boxPanel.add(second,gc);
        gc.gridx++;
        boxPanel.add(third,gc);
        gc.gridx++;
        boxPanel.add(fourth,gc);
        boxPanel.setBorder(BorderFactory.createTitledBorder(title));
		return boxPanel;
	}

	private JPanel createTitledBox(String title, Component component, char mnemonic) {
		JPanel p = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setDisplayedMnemonic(mnemonic);
		label.setLabelFor(component);
		LabelBorder lb = new LabelBorder(p, label, SwingConstants.LEFT);
		p.setBorder(lb);
		p.add(component, BorderLayout.CENTER);
		return p;
	}

	private void createInputs(){
		startDate = new DateInput("start_date");
		endDate = new DateInput("end_date");
		new StartEndDateVerifier(startDate, endDate,this);
	
		// Both time fields report edits to this pane, which runs the start-before-end check in
		// inputValueChanged.
		startTime = new InputField("start_time", new TimeValidation(),25,true);
		endTime = new InputField("end_time", new TimeValidation(), 25,true);
		startTime.addInputChangeListener(this);
		endTime.addInputChangeListener(this);
		
		userField = new InputField("Writer", new Validation("S:VERF.USER.ID","MCU"), 15,true);
		
		startDate.setPreferredWidth(15);
		endDate.setPreferredWidth(15);	
		startTime.setPreferredWidth(15);
		endTime.setPreferredWidth(15);
		userField.setPreferredWidth(15);
	
		//create check boxes
		criticalBox = new EclipseCheckBox("Critical","Critical",true);
		criticalBox.setEnterToTabMap(true);
		errorBox = new EclipseCheckBox("Error","Error",true);
		errorBox.setEnterToTabMap(true);
		warnBox = new EclipseCheckBox("Warn", "Warn", false);
		warnBox.setEnterToTabMap(true);
		infoBox = new EclipseCheckBox("Info", "Info", false);	
		infoBox.setEnterToTabMap(true);
		
		update = new EButton("update", "Update",'U', this);
	}

	private void createTable() {
	
		// All nine columns exist in the data. The only view shows columns 0–6, so Current Version
		// and Log Id are hidden while column 8 can still be read by viewDetail.
		EclipseTableColumn[] cols = new EclipseTableColumn[9];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Event Type", false, 8);
		cols[1] = TableColumnFactory.createDateColumn("Date "+SYSTEM_TIME_ZONE, 6);
		cols[1].setEditable(false);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Time "+SYSTEM_TIME_ZONE, false, 8);
		cols[3] = TableColumnFactory.createReadOnlyColumn("User", false, 8);
		cols[4] = TableColumnFactory.createReadOnlyColumn("Client", false, 10);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Program Name", false, 25);
		cols[6] = TableColumnFactory.createReadOnlyColumn("Message", true, 40);
		cols[7] = TableColumnFactory.createReadOnlyColumn("Current Version", false, 8);
		cols[8] = TableColumnFactory.createReadOnlyColumn("Log Id", false, 6);
		
		//implement default views
		TableView [] views = new TableView[1];
		views[0] = new TableView("Log Details", new int [] {0,1,2,3,4,5,6});
		viewManager = new DefaultViewManager(cols, views,this);
		table = new EclipseTable(viewManager,false,true,false);
		// The popup item texts match the commands handled in actionPerformed.
		table.addPopupItem("View Detail",this,false,false);
		table.addPopupItem("Set Page Size",this,false,false);
		table.setHelpID("systemEventTable");
		
		// add mouse listener so the user can double-click
		// on a record to view additional details
		
		table.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
		        int row = table.rowAtPoint(e.getPoint());
		        // Only double-clicks on an actual row open the detail; clicks below the last row
		        // give -1 and are ignored.
		        if (e.getClickCount() == 2 && row >= 0) {
		            viewDetail();
		        }
		    }
		});
		

	}

	private void createStatusBar() {
		// Paging state is set here, so it must run before any Update or page action.
		pageNum=1;
		pageSize=100;	
		
		pageLabel = new JLabel("Page "+pageNum); 
		pageSizeLabel = new JLabel("Page Size: "+pageSize);
		// The item count stays blank until the first search fills it in.
		itemsLabel = new JLabel("Items on Page: ");
		
		statusBar = new EclipseStatusBar();	
		
		statusBar.add(pageSizeLabel, 16, 0);
		statusBar.add(itemsLabel, 18, 0);
		statusBar.add("", new JLabel(""), 1.0);
		
		prevButton = new EButton("Previous", "<", 'b', this);
		statusBar.add(prevButton, 8, 0);
		statusBar.add(pageLabel,7,0);
		nextButton = new EButton("Next",">",'f',this);
		statusBar.add(nextButton,8,0);		
	}
	
	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		if (menus == null) {
			createMenus();
		}

		return menus;
	}

	private void createMenus() {

		menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F');
		// The menu item texts are the same strings actionPerformed compares against, so both menus
		// share one dispatcher.
		menus[0].addItem("Update", KeyEvent.VK_U,KeyEvent.VK_U, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		
		menus[1] = new EMenu("Options", 'O');
		menus[1].addItem("View Detail", KeyEvent.VK_D, KeyEvent.VK_D, this);
		menus[1].addItem("Set Page Size", KeyEvent.VK_P,KeyEvent.VK_P, this);
	}

	public String getTitle() {
		return "System Event Log Viewer";
	}
}
