/*
 * Lets the user pick exactly one filter (group, inside salesperson or outside salesperson) plus
 * activity criteria, then fetches dashboard rows from the host and shows them in a table with two
 * views. initContent builds the inputs, the table and the status bar. update checks the filter,
 * sets the mode and menu state, then opens DashboardProgressDialog, whose frameOpened runs
 * doUpdate to call the host subroutine and fill the table. In group mode rows are salespeople and
 * a double-click opens a new dashboard; in salesperson mode rows are customers and a double-click
 * opens a sales inquiry. update enables and disables the items made by createMenus, so
 * getExternalMenus must have run before it.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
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
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.SalesInquiry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SalespersonDashboard extends ContentPane
{
	/**
	 * Initial IDs that createInputs copies into the inside and outside salesperson fields; if
	 * either is non-empty, frameOpened runs update on its own.
	 */
	private String inSalesperson;
	private String outSalesperson;
	
	private InputField groupField;
	private InputField inSalesField;
	private InputField outSalesField;
	private InputField actTypeField;
	private NumberInput numDaysCurrentField;
	private DateInput actDateStartField;
	private DateInput actDateEndField;
	private EclipseRadioButton billToField;
	private EclipseRadioButton shipToField;
	private EButton updateButton;
	private ButtonGroup bgroup;
	private EclipseTable table;
	private EclipseStatusBar statusBar;
	private JLabel lineLabel;
	private EMenu menus[];
	/**
	 * Set by update and read by the double-click handler. The handler compares it with == against
	 * the constants, which works because it is only ever assigned one of those two constants.
	 */
	private String mode;
	/**
	 * cols[0] is shared by both views, and update renames its header to Salesperson or Customer to
	 * match the mode.
	 */
	private EclipseTableColumn[] cols;
	private EMenuItem salesInqMenu;
	private EMenuItem dashMenu;
	private EMenuItem actViewingMenu;
	private DefaultViewManager vm;
	
	private static final String GROUP_MODE = "Group";
	private static final String SALESPERSON_MODE = "Salesperson";
	private static final String CLASS_NAME = SalespersonDashboard.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
	public SalespersonDashboard()
	{
		inSalesperson = "";
		outSalesperson = "";
		mode = SALESPERSON_MODE;
	}
	
	/**
	 * Used by doNewDash to open a dashboard already filtered on one salesperson; the caller leaves
	 * the other argument empty.
	 */
	public SalespersonDashboard(String inSalesperson, String outSalesperson)
	{
		this.inSalesperson = inSalesperson;
		this.outSalesperson = outSalesperson;
		mode = SALESPERSON_MODE;
	}
	
	/**
	 * Runs update straight away only when a salesperson was passed in, for example from doNewDash.
	 * The default constructor leaves both empty, so the user must pick a filter first.
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		if (!inSalesperson.equals("") || !outSalesperson.equals(""))
		{
			update();
		}
	}
	
	/**
	 * Commands are matched by label; the Update button and the File menu's Update item both reach
	 * update.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if (cmd.equals("Update")) update();
		else if (cmd.equals("Sales Inquiry")) doSalesInquiry();
		else if (cmd.equals("New Dashboard")) doNewDash();
		else if (cmd.equals("View Customer Activities")) doViewActivities();
		else if (cmd.equals("Exit")) closeWindow();
	}
	
	/**
	 * Keeps only one of group, inside salesperson and outside salesperson
	 * in use as a filter.
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		// The branch is chosen by which filter just changed. If one of the other two still holds
		// an ID, the user is asked; No or Cancel clears the field just edited, and Yes clears the
		// other two. For example, with inside salesperson set and a group then entered, Yes leaves
		// only the group. The group branch passes an empty active ID, while the salesperson
		// branches pass the kept salesperson ID.
		if(evt.getSource().equals(groupField))
		{
			if(!inSalesField.getID().equals("") || !outSalesField.getID().equals(""))
			{
				String msg = "You may only filter on one of the three following fields:\n" +
							 "Group, Inside Salesperson, Outside Salesperson\n" +
							 "OK to clear current selection?";
				int retVal = EclipseOptionPane.showYesNoCancelDialog("one_filter", this, msg);
				if(retVal == EclipseOptionPane.CANCEL_OPTION || retVal == EclipseOptionPane.NO_OPTION)
				{
					groupField.setID("");
					groupField.setDisplayString("");
				}
				else
				{
					inSalesField.setID("");
					inSalesField.setDisplayString("");
					outSalesField.setID("");
					outSalesField.setDisplayString("");
					setActiveID("ACTIVE_ID", "");
				}
			}
		}
		else if(evt.getSource().equals(inSalesField))
		{
			if(!groupField.getID().equals("") || !outSalesField.getID().equals(""))
			{
				String msg = "You may only filter on one of the three following fields:\n" +
							 "Group, Inside Salesperson, Outside Salesperson\n" +
							 "OK to clear current selection?";
				int retVal = EclipseOptionPane.showYesNoCancelDialog("one_filter", this, msg);
				if(retVal == EclipseOptionPane.CANCEL_OPTION || retVal == EclipseOptionPane.NO_OPTION)
				{
					inSalesField.setID("");
					inSalesField.setDisplayString("");
				}
				else
				{
					groupField.setID("");
					groupField.setDisplayString("");
					outSalesField.setID("");
					outSalesField.setDisplayString("");
					setActiveID("ACTIVE_ID", inSalesField.getID());
				}
			}
		}
		else if(evt.getSource().equals(outSalesField))
		{
			if(!inSalesField.getID().equals("") || !groupField.getID().equals(""))
			{
				String msg = "You may only filter on one of the three following fields at a time:\n" +
				 			"Group, Inside Salesperson, Outside Salesperson\n" +
				 			"OK to clear current selection?";
				int retVal = EclipseOptionPane.showYesNoCancelDialog("one_filter", this, msg);
				if(retVal == EclipseOptionPane.CANCEL_OPTION || retVal == EclipseOptionPane.NO_OPTION)
				{
					outSalesField.setID("");
					outSalesField.setDisplayString("");
				}
				else
				{
					inSalesField.setID("");
					inSalesField.setDisplayString("");
					groupField.setID("");
					groupField.setDisplayString("");
					setActiveID("ACTIVE_ID", outSalesField.getID());
				}
			}
		}
	}
	
	/**
	 * Rejects a run with no filter, then picks the mode from the filter. Group mode disables the
	 * customer-based Sales Inquiry and activity items and enables New Dashboard; salesperson mode
	 * does the opposite.
	 */
	public void update()
	{
		//ensure some key has been selected
		if(groupField.getID().equals("") && inSalesField.getID().equals("") && 
		   outSalesField.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("id_needed", this, "You must select a group, inside salesperson, or outside salesperson");
			return;
		}
		
		// A group ID selects group mode; otherwise at least one salesperson ID is set, because the
		// empty case returned above.
		if(!groupField.getID().equals(""))
		{
			mode = GROUP_MODE;
			cols[0].setHeaderValue("Salesperson");
			salesInqMenu.setEnabled(false);
			actViewingMenu.setEnabled(false);
			dashMenu.setEnabled(true);
		}
		else
		{
			mode = SALESPERSON_MODE;
			cols[0].setHeaderValue("Customer");
			salesInqMenu.setEnabled(true);
			actViewingMenu.setEnabled(true);
			dashMenu.setEnabled(false);
		}
		
		// The dialog runs the host call itself when its frame opens and closes itself when the
		// call ends.
		DashboardProgressDialog dashboardDialog = new DashboardProgressDialog();
		EclipseWindowController.showDialog(this, dashboardDialog, true);
	}
	
	private void doSalesInquiry()
	{
		// Column 0 of the selected row holds the customer ID in salesperson mode; "3" is passed to
		// SalesInquiry as it stands.
		SalesInquiry inq = new SalesInquiry(table.getIDValueAtAbsolute(table.getSelectedRow(), 0), "3");
		EclipseWindowController.createWindow(this, inq);
	}
	
	private void doNewDash()
	{
		// In group mode column 0 is a salesperson ID. Choice 0 (Inside) opens the new dashboard
		// with it as the inside salesperson; any other return value, including a dismissed dialog,
		// uses it as the outside salesperson.
		int row = table.getSelectedRow();
		String slsPerson = table.getIDValueAtAbsolute(row, 0);
		
		String options[] = {"Inside", "Outside"};
		String message = "Open for inside or outside salesperson?";
		int retVal = EclipseOptionPane.showOptionDialog("inside_outside", this, message, getTitle(),
														EclipseOptionPane.QUESTION_MESSAGE, options, 0);
		SalespersonDashboard slsDash;
		if(retVal == 0)
		{
			slsDash = new SalespersonDashboard(slsPerson, "");
		}
		else
		{
			slsDash = new SalespersonDashboard("", slsPerson);
		}
		
		EclipseWindowController.createWindow(this, slsDash);
	}
	
	private void doViewActivities()
	{
		// Opens the entity log for the selected customer, using the activity type's display text
		// (or "All" when empty) and the end date ID.
		String customer = table.getIDValueAtAbsolute(table.getSelectedRow(), 0);
		String actType = actTypeField.getDisplayString();
		if(actType.equals("")) actType = "All";
		String endDate = actDateEndField.getID();
		
		EntityLog log = new EntityLog("C", customer, actType, endDate);
		EclipseWindowController.createWindow(this, log);
	}

	/**
	 * createTable must run before createStatusBar, because the status bar takes its line-info
	 * label from the table.
	 */
	public void initContent()
	{		
		createInputs();
		createTable();
		createStatusBar();
		
		JPanel showByPanel = new JPanel(new BorderLayout());
		showByPanel.add(billToField, BorderLayout.NORTH);
		showByPanel.add(shipToField, BorderLayout.CENTER);
		showByPanel.setBorder(BorderFactory.createCompoundBorder(
							 BorderFactory.createTitledBorder("Show By"), BorderFactory.createEmptyBorder(0, 0, 0, 20)));
		
		// Row 0 holds the three filter boxes and row 1 the four activity boxes. Each column has
		// weightx 1, so the boxes share any extra width.
		JPanel allInp = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;
		allInp.add(createTitledBox("Group", groupField, 'G'), gc);
		gc.gridx++;
		allInp.add(createTitledBox("Inside Salesperson", inSalesField, 'I'), gc);
		gc.gridx++;
		allInp.add(createTitledBox("Outside Salesperson", outSalesField, 'O'), gc);
		gc.gridx = 0;
		gc.gridy++;
		allInp.add(createTitledBox("Activity Type", actTypeField, 'A'), gc);
		gc.gridx++;
		allInp.add(createTitledBox("Activities Start Date", actDateStartField, 'S'), gc);
		gc.gridx++;
		allInp.add(createTitledBox("Activities End Date", actDateEndField, 'E'), gc);
		gc.gridx++;
		allInp.add(createTitledBox("# Days for Current Bids/Orders", numDaysCurrentField, 'D'), gc);
		
		InputPanel rightPanel = new InputPanel();
		rightPanel.add(showByPanel);
		rightPanel.add(updateButton);
		
		// The input grid takes the extra width, while the right panel (weightx 0) keeps its
		// preferred width and shares vertical space.
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints g = Tools.createConstraints();
		g.weightx = 1;
		p.add(allInp, g);
		g.gridx = 1;
		g.weightx = 0;
		g.weighty = .5;
		g.fill = GridBagConstraints.BOTH;
		p.add(rightPanel, g);
		
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
	}

	private void createInputs()
	{
		groupField =  new InputField("group", new Validation("S:VERF.MSG.GROUP", "MCU"), -1, true);
		inSalesField =  new InputField("inSales", new Validation("S:VERF.SALESMAN", "MCU"), -1, true);
		outSalesField =  new InputField("outSales", new Validation("S:VERF.SALESMAN", "MCU"), -1, true);
		// Attribute 1 of the CRM.ACTIVITY.TYPES control record supplies the values that the
		// activity type field validates against.
		EDynArray activityCtrlRec = Tools.readControlRecord("CRM.ACTIVITY.TYPES");
		actTypeField =  new InputField("activity_type", new DataValidation(activityCtrlRec.get(1)), -1, true);
		numDaysCurrentField = new NumberInput("currentDays", 0);
		actDateStartField = new DateInput("activityDateStart");
		actDateEndField = new DateInput("activityDateEnd");
		// Putting both buttons in one ButtonGroup makes them exclusive; doUpdate sends "1" when
		// Bill-To is selected and "0" otherwise.
		billToField =  new EclipseRadioButton("billTo", "Bill-To", true);
		shipToField =  new EclipseRadioButton("shipTo", "Ship-To", true);
		bgroup = new ButtonGroup();
		bgroup.add(billToField);
		bgroup.add(shipToField);
		updateButton = new EButton("update", "Update", 'd', this);
		
		groupField.setPreferredWidth(18);
		inSalesField.setPreferredWidth(18);
		outSalesField.setPreferredWidth(18);
		actTypeField.setPreferredWidth(18);
		numDaysCurrentField.setPreferredWidth(22);
		actDateStartField.setPreferredWidth(18);
		actDateEndField.setPreferredWidth(18);
		
		//set the fields passed in
		outSalesField.setID(outSalesperson);
		// Pre-fills the salesperson passed to the constructor, so that frameOpened's update finds
		// a filter to use.
		inSalesField.setID(inSalesperson);
		outSalesField.setDisplayString(outSalesperson);
		inSalesField.setDisplayString(inSalesperson);
		
		groupField.addInputChangeListener(this);
		inSalesField.addInputChangeListener(this);
		outSalesField.addInputChangeListener(this);
	}
	
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	public Component[] getExternalMenus()
	{
		// Menus are built once, on first request, and the same array is returned after that.
		if(menus == null) createMenus();
		return menus;
	}
	
	private void createMenus()
	{
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Update", 100, 100, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		
		menus[1] = new EMenu("Inquiry", 'I');
		dashMenu = menus[1].addItem("New Dashboard", KeyEvent.VK_N, KeyEvent.VK_N, this);
		salesInqMenu = menus[1].addItem("Sales Inquiry", KeyEvent.VK_Y, KeyEvent.VK_Y, this);
		actViewingMenu = menus[1].addItem("View Customer Activities", KeyEvent.VK_M, KeyEvent.VK_M, this);
		
		// The Inquiry items stay disabled until update sets a mode, since they all act on a table
		// row whose meaning depends on that mode.
		dashMenu.setEnabled(false);
		salesInqMenu.setEnabled(false);
		actViewingMenu.setEnabled(false);
	}
	
	public String getTitle()
	{
		return "Salesperson Dashboard";
	}
	
	private void createTable()
	{
		// Columns 0 and 1 are shown in both views; Orders adds the bid totals (2-3) and
		// Opportunity adds the opportunity totals (4-7).
		cols = new EclipseTableColumn[8];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Customer", false, 35);
		cols[1] = TableColumnFactory.createNumberColumn("Activities", 0, 0, false, 8);
		cols[2] = TableColumnFactory.createNumberColumn("Current Open Bid $", 2, 0, false, 15);
		cols[3] = TableColumnFactory.createNumberColumn("All Open Bid $", 2, 0, false, 15);
		EDynArray winLevels = Tools.readControlRecord("OPPORTUNITY.WIN.VALUES");
		// The headers of columns 4 to 6 come from values 1 to 3 of attribute 1 of the
		// OPPORTUNITY.WIN.VALUES control record, each followed by " Opportunity $".
		cols[4] = TableColumnFactory.createNumberColumn(winLevels.get(1, 1).toString() + " Opportunity $", 2, 0, false, 15);
		cols[5] = TableColumnFactory.createNumberColumn(winLevels.get(1, 2).toString() + " Opportunity $", 2, 0, false, 15);
		cols[6] = TableColumnFactory.createNumberColumn(winLevels.get(1, 3).toString() + " Opportunity $", 2, 0, false, 15);
		cols[7] = TableColumnFactory.createNumberColumn("Other Opportunity $", 20, 2, 0, false, 15);
		
		TableView[] views = new TableView[2];
		views[0] = new TableView("Orders", new int[] {0, 1, 2, 3});
		views[1] = new TableView("Opportunity", new int[] {0, 1, 4, 5, 6, 7});
		
		vm = new DefaultViewManager(cols, views, this);
		table = new EclipseTable(vm, false);
		table.setHelpID("salesPersonTable");
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Only double-clicks act, and only when a row is selected within the table's row
				// count.
				if(e.getClickCount() != 2) return;
				int row = table.getSelectedRow();
				if(row < 0 || row >= table.getRowCount()) return;
				if(mode == GROUP_MODE)
				{
					doNewDash();
				}
				else
				{
					doSalesInquiry();
				}
			}
		});
	}
	
	private void createStatusBar()
	{
		lineLabel = table.getLineInfoComponent();
		statusBar = new EclipseStatusBar();
		// The empty label has weight 1.0 and takes the spare width, which keeps the line-info
		// label at the right.
		statusBar.add("", new JLabel(), 1.0);
		statusBar.add(lineLabel, 16, 0.0);
	}
	
	/**
	 * setLabelFor ties the label's mnemonic to the component, so that key focuses the wrapped
	 * input; LabelBorder draws the title on the panel's border.
	 */
	private JPanel createTitledBox(String title, Component component, char mnemonic)
	{
		JPanel p = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setDisplayedMnemonic(mnemonic);
		label.setLabelFor(component);
		LabelBorder lb = new LabelBorder(p, label, SwingConstants.LEFT);
		p.setBorder(lb);
		p.add(component, BorderLayout.CENTER);
		return p;
	}
	
	/**
	 * Opened by update. Its frameOpened runs doUpdate, and windowCloseAllowed returns false, so
	 * only doUpdate's closeWindow(false) ends it.
	 */
	private class DashboardProgressDialog extends ContentPane
	{
		private SalesDashProgressBar progressBar;
		
		public DashboardProgressDialog()
		{
			super(SalespersonDashboard.this.getTitle());
		}
		
		private void doUpdate()
		{
			String error = "";
			
			//we need to save the search criteria as a hold ID
			String holdID = groupField.getID() + "~" +
			                inSalesField.getID() + "~" +
			                outSalesField.getID();
			// The bar ID is "DASHBOARD~" plus the three filter IDs and the user ID, joined by "~";
			// for example, inside salesperson JS and user U1 give "DASHBOARD~~JS~~U1".
			// SalesDashProgressBar reads and writes its running state in MISC.DATA under this key.
			progressBar.setHoldID("DASHBOARD~" + holdID + "~" + EclipseSession.getUserID());
			progressBar.start();
			
			try
			{
				// There are ten arguments: 0 to 7 are inputs, 8 returns the table data and 9
				// returns an error message, which is empty on success.
				EclipseSubroutine subr = new EclipseSubroutine("JAVA.SLS.DASH.GET.DATA", 10);
				subr.setArg(0, groupField.getID());
				subr.setArg(1, inSalesField.getID());
				subr.setArg(2, outSalesField.getID());
				subr.setArg(3, actTypeField.getID());
				subr.setArg(4, numDaysCurrentField.getID());
				subr.setArg(5, actDateStartField.getID());
				subr.setArg(6, actDateEndField.getID());
				subr.setArg(7, billToField.isSelected() ? "1" : "0");
				subr.call();
				EDynArray tableData = new EDynArray(subr.getArg(8));
				error = subr.getArg(9);
				// Loads the rows before the finally block closes the dialog.
				table.setData(tableData);
			}
			catch(SessionException se)
			{
				LOGGER.error("Unable to call JAVA.SLS.DASH.GET.DATA on the host!", se);
			}
			finally
			{
				// The bar is terminated and the dialog closed whether or not the call succeeded.
				// Any host error is shown afterwards, parented to the dashboard because the dialog
				// is gone.
				progressBar.terminate();
				closeWindow(false);
				
				if(!error.equals(""))
				{
					EclipseOptionPane.showErrorMessage("update_error", SalespersonDashboard.this, error);
				}
			}
		}
		
		public void initContent()
		{
			EButton tempButton = new EButton("Test", "Test");

			progressBar = new SalesDashProgressBar(this);
			// The throwaway button is used only to measure a standard control height, giving the
			// bar a 400-pixel width at that height.
			progressBar.setPreferredSize(new Dimension(400, tempButton.getPreferredSize().height));
			
			setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.insets = new Insets(15, 5, 15, 5);
			gc.gridx = 0;
			gc.gridy = 0;
			gc.anchor = GridBagConstraints.LINE_START;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.weightx = 1;
			add(progressBar, gc);
		}
		
		public void frameOpened(EclipseFrameEvent evt)
		{
			doUpdate();
		}
		
		public boolean windowCloseAllowed()
		{
			return false;
		}
	}
}
