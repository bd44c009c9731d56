/*
 * Maintains one advanced cycle count record through a top panel (ID and title), a switcher with
 * four tabs, and a status bar. Entering an ID or choosing New puts a new AdvCycleCount in
 * cycleCount and pushes its data into each tab; saving pulls the title, Define and Select tab
 * values back into it and writes the record. Whether the screen opens ID-only or view-only depends
 * on the authorization check in frameOpened. Starting the count and running reports both go
 * through a modal phantom scheduler dialog before PhantomExecute runs a host program. The changed
 * flag, set by field edits and cleared by save and reset, decides when the user is asked to save.
 */
package com.obnedor.maintenance.physical;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.AdvCycleCount;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.switcher.SwitcherPanel;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AdvancedCycleCount extends ContentPane implements InputChangeListener
{
	/**
	 * Null until the first new, load or reset; getNewRecord, loadRecord and resetScreen each
	 * replace it with a fresh instance rather than reusing it.
	 */
	protected AdvCycleCount cycleCount;  // inited when new or load record.
	
	protected InputField countIDField;
	protected EButton newButton;
	protected InputField titleField;
	protected SwitcherPanel switcher;
	protected EclipseStatusBar statusBar;
	protected EMenuItem pickOptionMenu;
	protected ELabel viewOnlyLabel;
	/**
	 * Each list holds only the first character of every type, as built by setLocTypeDefaults;
	 * getNewRecord hands one of the two lists to the Select tab.
	 */
	protected EDynArray physLocTypes;
	protected EDynArray rfLocTypes;
	/**
	 * Parallel lists filled by getPrinters from subroutine arguments 0, 1 and 2; they stay empty
	 * if that call fails.
	 */
	protected EDynArray ptrBranches;
	protected EDynArray ptrNames;
	protected EDynArray ptrIDs;
	
	/**
	 * Host date as an integer, read once in initContent and exposed through getToday.
	 */
	protected int today;
	
	/**
	 * Declaration order matches the order tabs are added to the switcher, which requestFocus(Tabs)
	 * relies on to map each constant to indices 0 to 3.
	 */
	public enum Tabs
	{
		PROGRESS, DEFINE, SELECT, ADDL
	}
	
	private static final String TITLE = "Advanced Cycle Count";
	protected static final Logger LOGGER = Logger.getLogger(AdvancedCycleCount.class);

	public AdvancedCycleCount()
	{
		super(TITLE);
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		authOkay = Authorization.checkKey("ADVANCED.CYCLE.COUNT");
		
		// With the key, only the ID field is editable until a record is loaded or created; without
		// it, the whole screen and its tabs are view-only.
		if(authOkay)
			setAllIDOnly(true);
		else
			setAllViewOnly(true);
		
		getPrinters();
		countIDField.requestFocus();
	}
	
	/**
	 * Reads the location type control records, keeping only the
	 * first character of each type.
	 */
	protected void setLocTypeDefaults()
	{
		// Each entry is cut to its first character, so a type stored as "Shelf" would be kept as
		// "S".
		physLocTypes = Tools.readControlRecord("PHYS.COUNT.LOC.TYPES");
		
		int cnt = physLocTypes.dcount(1);
		for(int x = 1; x <= cnt; x++)
		{
			physLocTypes.set(1, x, physLocTypes.get(1, x).toString().substring(0, 1));
		}
		
		rfLocTypes = Tools.readControlRecord("RF.COUNT.LOC.TYPES");
		cnt = rfLocTypes.dcount(1);
		for(int x = 1; x <= cnt; x++)
		{
			rfLocTypes.set(1, x, rfLocTypes.get(1, x).toString().substring(0, 1));
		}
	}

	@Override
	public void initContent()
	{
		today = Tools.uniInt(ToolsDateTime.getHostDate());
		// Location type lists are read before the tabs are built in createSwitchable.
		setLocTypeDefaults();
		
		// Both calls must run before the add calls below, which place the switcher and statusBar
		// fields into the layout.
		createSwitchable();
		createStatusBar();
		
		setLayout(new BorderLayout());
		
		add(createTopPanel(), "North");
		add(switcher, "Center");
		add(statusBar, "South");
	}  	

	private JPanel createTopPanel()
    {
	
		countIDField = new InputField("countIDField", new Validation("WORK.MISC,1,,ACC:", ""), -1, true);
		// Changes to this field reach inputValueChanged, which treats the new value as a record ID
		// to load.
		countIDField.addInputChangeListener(this);
		countIDField.setAsInitialIDField(true);
        
        newButton = new EButton("newButton", "New");
        newButton.addActionListener(this);
        // newButton joins only the view-only group, while titleField joins both the ID-only and
        // view-only groups.
        addViewOnlyComponent(newButton);
        
		titleField = new InputField("title", null, -1, true);
        titleField.addInputChangeListener(this);
        addIDOnlyComponent(titleField);
		addViewOnlyComponent(titleField);        
        
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        // Labels sit in column 0 on rows 0 and 1; the fields go in column 1 with weightx 1.0 so
        // they take the spare width, and the New button goes in column 2 on row 0.
        GridBagConstraints gc = Tools.createConstraints();
        
        panel.add(new JLabel("Advanced Cycle Count ID"), gc);
        gc.gridy = 1;
        panel.add(new JLabel("Advanced Cycle Count Title"), gc);
        
        gc.gridy = 0;
        gc.gridx = 1;
        gc.weightx = 1.0;
        panel.add(countIDField, gc);
        gc.gridy = 1;
        panel.add(titleField, gc);
        
        //change newButton properties and set it to this location 
        gc.gridy = 0;
        gc.gridx = 2;
        gc.weightx = 0.05;
        gc.gridwidth = 1;
        panel.add(newButton, gc);
        
        return panel;
    }
	
	private void createSwitchable()
	{
		// Anything thrown while building the switcher or tabs is printed and not rethrown, so
		// initContent carries on with the remaining layout.
		try
		{

			switcher = new SwitcherPanel("SETTING_LIST", this);
			switcher.setBorder(BorderFactory.createEtchedBorder());

			progressTab = new AdvancedCycleCountProgress(this);
			defineTab = new AdvancedCycleCountDefine(this);
			selectTab = new AdvancedCycleCountSelect(this);
			addlCountsTab = new AdvancedCycleCountAdditional(this);

			// The order of these add calls sets the selector indices that requestFocus(Tabs) uses.
			switcher.add("PROGRESS", "Progress", 80, 80, EclipseIcon.BAR_CHART,progressTab);
			switcher.add("DEFINE", "Define Products", 68, 68, EclipseIcon.SETTINGS, defineTab);
			switcher.add("SELECT", "Define Count Selections", 83, 83, EclipseIcon.SETTINGS_MULTI, selectTab);
			switcher.add("ADDL", "Supplemental Counts", 65, 65, EclipseIcon.LIST_CHART, addlCountsTab);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}

	}
	
	/**
	 * Sets the focus on the Tab specified
	 * @param tab
	 */
	public void requestFocus(Tabs tab)
	{
		switch(tab)
		{
		case PROGRESS:switcher.getSelector().setSelectedIndex(0);break;
		case DEFINE:switcher.getSelector().setSelectedIndex(1);break;
		case SELECT:switcher.getSelector().setSelectedIndex(2);break;
		case ADDL:switcher.getSelector().setSelectedIndex(3);break;
		}
	}

	private void createStatusBar()
	{
		// Red text, filled with "View Only" by setAllViewOnly(true) and cleared by
		// setAllViewOnly(false).
		viewOnlyLabel = new ELabel("");
		viewOnlyLabel.setForeground(Color.red);
		
		statusBar = new EclipseStatusBar();
		statusBar.add("", viewOnlyLabel, 1.0);
	}

	@Override
	public Component[] getExternalMenus()
	{
		// actionPerformed matches on these same item labels, so renaming an item also means
		// updating its branch there.
		EMenu[] menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F');
		EMenuItem newMenu    = menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, this);
		addViewOnlyComponent(newMenu);
		menus[0].addSeparator();
		menus[0].addItem("Next Item", KeyEvent.VK_I, 46, this);
		EMenuItem saveMenu   = menus[0].addItem("Save", 115, 115, this, true, true);
		addViewOnlyComponent(saveMenu);
		addIDOnlyComponent(saveMenu);
		EMenuItem deleteMenu = menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this, true, true);
		addViewOnlyComponent(deleteMenu);
		addIDOnlyComponent(deleteMenu);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		
		menus[1] = new EMenu("Reports", 'R');
		EMenuItem brRptMenu   = menus[1].addItem("Branch Summary Report", KeyEvent.VK_B, KeyEvent.VK_B, this);
		menus[1].addSeparator();
		EMenuItem prdRptMenu  = menus[1].addItem("Products Not Counted Report - Exclude Open Date Ranges", KeyEvent.VK_P, KeyEvent.VK_P, this);
		EMenuItem prdRptInclMenu = menus[1].addItem("Products Not Counted Report - Include Open Date Ranges", KeyEvent.VK_I, KeyEvent.VK_I, this);
		// All three report items join the ID-only group.
		addIDOnlyComponent(brRptMenu);
		addIDOnlyComponent(prdRptMenu);
		addIDOnlyComponent(prdRptInclMenu);
		
		return menus;
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		
		// The report branch catches "Branch Summary Report" by its "Report" suffix, and the two
		// product items by their "Products Not" prefix, because their labels end in "Ranges".
		if(cmd.equals("Next Item"))
		{
			// checkSave returns false only on Cancel, which leaves the current record on screen.
			if(checkSave())
				resetScreen();
		}
		else if(cmd.equals("Save"))
		{
			saveData();
		}
		else if(cmd.equals("Delete"))
		{
			deleteCount();
		}
		else if(cmd.equals("New"))
		{
			if(checkSave())
			{
				// Tabs are cleared before the new record is created and filled in.
				resetScreen();
				getNewRecord();
			}
		}
		else if(cmd.endsWith("Report") || cmd.startsWith("Products Not"))
			runReport(cmd);
		else if(cmd.equals("Exit"))
			closeWindow();
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		// A change in the ID field loads that record; an edit in any other field marks the screen
		// changed only when the value really differs.
		if(evt.getSource().equals(countIDField))
			loadRecord(evt.getNewID());
		else if(!evt.getNewID().equals(evt.getOldID()))
			changed = true;
	}

	/**
	 * Creates a new Advanced Cycle Count record,
	 * then loads the tabs and sets the default values.
	 */
	protected boolean getNewRecord()
	{
		// createNew is expected to assign the ID; an empty ID means creation failed and the screen
		// stays locked.
		cycleCount = new AdvCycleCount(this);
		cycleCount.createNew();
		String id = cycleCount.getID();
		
		if(id.isEmpty())
		{
			EclipseOptionPane.showErrorMessage("idError", this, "Error creating new record!");
			return false;
		}
		
		setAllIDOnly(false);
		
		countIDField.setID(id);
		countIDField.setDisplayString(cycleCount.getIDDisplay());
		
		// Tabs are filled from the new record first, so the defaults set next overwrite anything
		// setData put in rank 1, stock days 365 and non-stock days 14.
		defineTab.setData();
		selectTab.setData();
		progressTab.setData();
		
		defineTab.rankNumber.setID("1");
		defineTab.stockDays.setID("365");
		defineTab.nonstockDays.setID("14");
		
		// An RF option value beginning with "RF" selects the RF location types; any other value
		// selects the physical ones.
		selectTab.setLocTypes(
				selectTab.RFOptions.getValue().startsWith("RF") ? rfLocTypes : physLocTypes);
		
		addlCountsTab.setData();
		
		requestFocus(Tabs.DEFINE);
		titleField.requestFocus();
		return true;
	}
	
	/**
	 * Read a VO based on passed in id, then set data in tabs.
	 * @param id
	 * @return
	 */
	protected boolean loadRecord(String id)
	{
		// cycleCount is replaced before the read, so when the ID is not found the method returns
		// false with a fresh unread record held and the tabs untouched.
		cycleCount = new AdvCycleCount(this);
		boolean recordExists = cycleCount.readRecord(id);
		
		if(!recordExists)
			return false;

		setAllIDOnly(false);
		
		String title = cycleCount.getField(AdvCycleCount.COUNT_TITLE).toString();
		titleField.setValue(title, title, false);
		
		defineTab.setData();
		selectTab.setData();
		progressTab.setData();
		addlCountsTab.setData();

		return true;
	}
	
	/**
	 * Prompts the user to save unsaved changes.
	 * @return false if the user cancelled
	 */
	protected boolean checkSave()
	{
		// Yes saves and continues, No continues without saving, Cancel returns false; view-only
		// screens and unchanged records skip the prompt.
		if(!view_only && changed)
		{
			int ans = EclipseOptionPane.showSaveDialog("saveRecord", this);
			if(ans == EclipseOptionPane.YES_OPTION)
				saveData();
			else if(ans == EclipseOptionPane.CANCEL_OPTION)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Returns true if the count has a last run date or a phantom ID.
	 * @return
	 */
	protected boolean countStarted()
	{
		// A count counts as started when either the last run date or the EPID ID field is
		// non-empty.
		return !cycleCount.getField(AdvCycleCount.LAST_RUN_DATE).toString().isEmpty() ||
			   !cycleCount.getField(AdvCycleCount.EPID_ID).toString().isEmpty();
	}
	
	/**
	 * Pull data from the title and the define and select tabs and save the record.
	 */
	protected void saveData()
	{
		if(view_only)
			return;
		
		// Only the title and the Define and Select tabs feed the record; Progress and Supplemental
		// data are not pulled here.
		cycleCount.setField(AdvCycleCount.COUNT_TITLE, titleField.getID());
		defineTab.getData();
		selectTab.getData();
		
		cycleCount.updateRecord();
		changed = false;
	}
	
	/**
	 * Starts the Schedule for the Advanced Cycle Count.
	 */
	public void startCount()
	{
		// Unlike checkSave, answering No aborts with a message, so a count is started only from
		// saved data.
		if(changed)
		{
			int ans = EclipseOptionPane.showSaveDialog("saveRecord", this);
			if(ans == EclipseOptionPane.YES_OPTION)
				saveData();
			else if(ans == EclipseOptionPane.CANCEL_OPTION)
			{
				return;
			}
			else
			{
				showMessage("The Advanced Cycle Count needs to be saved prior to starting the count!");
				return;
			}
		}
		
		// The Define tab's status label is refreshed first; a label beginning "Active" or
		// "Scheduled" stops a second start.
		defineTab.getActiveMessage();

		if(defineTab.activeLabel.getText().startsWith("Active"))
		{
			showMessage("The Advanced Cycle Count has already Started.");
			return;
		}
		else if(defineTab.activeLabel.getText().startsWith("Scheduled"))
		{
			String msg = defineTab.activeLabel.getText();
			showMessage("The Advanced Cycle Count is already " + msg);
			return;
		}
		
		String runTitle = titleField.getID();
		String programName = "ADV.CC.PH.RUN";
		
		// The schedule dialog is seeded with the count title and shown modally before anything
		// runs.
		EDynArray schedule = new EDynArray(runTitle);
		ReportPhantomScheduler rps = new ReportPhantomScheduler(schedule, true);
		EclipseWindowController.showDialog(this, rps, true);

		// Only an OK close proceeds, and a return value equal to the program name, compared
		// without case, is skipped.
		if(rps.getCloseOption().equals("OK"))
		{
			schedule = new EDynArray(rps.getReturnValue());

			if(!rps.getReturnValue().equalsIgnoreCase(programName)) 
			{
				ReportOptions rptOpts = new ReportOptions(this, runTitle, programName);
				rptOpts.setSchedule(schedule);
				
				EDynArray paramList = new EDynArray();
				// The host program receives the count ID as its only parameter.
				paramList.set(1, 1, cycleCount.getID());
			
				PhantomExecute.startReport(this, 3, runTitle, programName, paramList, rptOpts, null, null);
			
				// Once started, the Define tab is locked, the Supplemental tab is reloaded with
				// the started flag, and both status labels show "Active".
				defineTab.setDefineViewOnly(true);
				addlCountsTab.setData(true);
				setActiveMessage("Active");
			}
		}
	}
	
	/**
	 * Runs the appropriate report based on the runTitle
	 * @param runTitle
	 */
	public void runReport(String runTitle)
	{
		String programName = "";
		EDynArray paramList = new EDynArray();
		// Parameter 1 is the count ID; the "Include Open Date Ranges" item adds "1" as parameter
		// 2, so the Exclude item runs ADV.CC.PHR.PRDS with just the ID and the Include item with
		// the ID and "1".
		paramList.set(1, cycleCount.getID());
		
		if(runTitle.startsWith("Branch"))
			programName = "ADV.CC.PHR.BR.SUM";
		else if(runTitle.startsWith("Products"))
		{
			programName = "ADV.CC.PHR.PRDS";
			
			if(runTitle.contains("Include"))
				paramList.set(2, "1");
		}
		else
			return;

		EDynArray schedule = new EDynArray(runTitle);
		ReportPhantomScheduler rps = new ReportPhantomScheduler(schedule, true);
		EclipseWindowController.showDialog(this, rps, true);

		if(rps.getCloseOption().equals("OK"))
		{
			schedule = new EDynArray(rps.getReturnValue());

			if(!rps.getReturnValue().equalsIgnoreCase(programName)) 
			{
				String scheduleTitle = schedule.toString(1, 1);
				boolean titleChanged = false;
				
				// If the user entered a different title in the schedule, it replaces runTitle and
				// also becomes the report's user-defined heading.
				if(!scheduleTitle.isEmpty() && !scheduleTitle.equals(runTitle))
				{
					runTitle = scheduleTitle;
					titleChanged = true;
				}
				
				ReportOptions rptOpts = new ReportOptions(this, runTitle, programName);
				rptOpts.setSchedule(schedule);
			
				if(titleChanged)
					rptOpts.setUserDefinedHeading(schedule.get(1, 1));
				
				PhantomExecute.startReport(this, 3, runTitle, programName, paramList, rptOpts, null, null);
			}
		}
	}

	/**
	 * Sets the status label on the Define/Count Selections screen
	 * based on msg passed in.  If Aborted, color will change to red.
	 * @param msg
	 */
	public void setActiveMessage(String msg)
	{
		// A message beginning "Aborted" turns both labels red, any other message turns them blue,
		// and the Define and Select tabs always get the same text.
		if(msg.startsWith("Aborted"))
		{
			defineTab.activeLabel.setForeground(Color.red);
			selectTab.activeLabel.setForeground(Color.red);
		}
		else
		{
			defineTab.activeLabel.setForeground(Color.blue);
			selectTab.activeLabel.setForeground(Color.blue);
		}
		
		defineTab.activeLabel.setText(msg);
		selectTab.activeLabel.setText(msg);
	}
	
	/** 
	 * Deletes the Advanced Cycle Count. 
	 * Throws warning if count has been scheduled.
	 */
	protected void deleteCount()
	{
		if(view_only)
			return;
		
		// Nothing happens when no count ID is on screen.
		if(countIDField.getID().isEmpty())
			return;
		
		defineTab.getActiveMessage();

		// A count that is active or scheduled cannot be deleted here; the user is told to remove
		// it from the phantom status first.
		if(defineTab.activeLabel.getText().startsWith("Active") ||
		   defineTab.activeLabel.getText().startsWith("Scheduled"))
		{
			EclipseOptionPane.showWarningMessage("deleteWarning", this, "This Advanced Cycle Count is currently scheduled.\nYou will need to remove the Count from the Phantom Status prior to deleting.");
		}
		else
		{
			int delOpt = EclipseOptionPane.showConfirmDialog(
					"delete",this, "Are you sure you want to delete this Count?","Confirm Delete", EclipseOptionPane.YES_NO_OPTION );
			
			if(delOpt != EclipseOptionPane.YES_OPTION)
				return;
			
			try
			{
				// Argument 0 carries the count ID in, and argument 1 returns an error message; a
				// non-empty message is shown and the screen is left as is.
				EclipseSubroutine subr = new EclipseSubroutine("ADV.CC.DELETE", 2);
				subr.setParentPane(this);
				subr.setArg(0, cycleCount.getID());
				subr.call();
				String errorMsg = subr.getArg(1).toString();
				
				if(!errorMsg.isEmpty())
				{
					EclipseOptionPane.showErrorMessage("deleteError", this, errorMsg);
					return;
				}
				
				// The screen is cleared only after a delete with no error message.
				resetScreen();
			}
			catch(Exception ex)
			{
				// A failed call is only logged, so the record stays on screen.
				LOGGER.error("Failed to complete call to subroutine ADV.CC.DELETE", ex);
			}
		}
	}
	
	/**
	 * Resets all tabs to blank
	 */
	protected void resetScreen()
	{
		countIDField.setValue("");
		titleField.setValue("");
		cycleCount = new AdvCycleCount(this);
		defineTab.resetScreen();
		selectTab.resetScreen();
		progressTab.resetScreen();
		addlCountsTab.resetScreen();
		changed = false;
		// Relocking after the reset leaves only the ID field editable, ready for the next lookup.
		setAllIDOnly(true);
		countIDField.requestFocus();
	}
	
	public void setAllIDOnly(boolean val)
	{
		// Does nothing on a view-only screen, so the ID-only state never changes there.
		if(isViewOnly())
			return;
		
		countIDField.setEditable(val);
		setIDOnly(val);
		defineTab.setDefineIDOnly(val);
		selectTab.setSelectIDOnly(val);
		progressTab.setProgressIDOnly(val);
		addlCountsTab.setAddlCountIDOnly(val);
	}
	
	/**
	 * Sets view only on this screen and all tabs.
	 */
	public void setAllViewOnly(boolean enabled)
	{
		// The Progress tab is not included in the view-only switch.
		setViewOnly(enabled);
		defineTab.setDefineViewOnly(enabled);
		selectTab.setSelectViewOnly(enabled);
		addlCountsTab.setAddlCountViewOnly(enabled);
		viewOnlyLabel.setText(enabled ? "View Only" : "");
	}
	
	/**
	 * If a passed branch is not selected in Define, 
	 * show error that they must link Selection and Definition
	 * @param brs
	 * @return false if one is not selected. 
	 */
	public boolean checkBranches(EDynArray brs)
	{
		// Each passed branch is looked up among the branches selected on the Define tab; the first
		// one missing shows a message and returns false, and an empty list returns true.
		EDynArray validBrs = defineTab.branches.getSelectedBranches().raise(1);
		int cnt = brs.dcount(1);
		
		for(int x = 1; x <= cnt; x++)
		{
			String br = brs.get(1, x).toString();
			int pos = Tools.locate(br, validBrs, 1);
			if(pos < 0)
			{
				showMessage("Branch " + br + " is not included in this cycle count.");
				return false;
			}
		}
		
		return true;
	}
	
	private void getPrinters()
	{
		ptrBranches = new EDynArray();
		ptrNames    = new EDynArray();
		ptrIDs      = new EDynArray();
		
		EclipseSubroutine sub = new EclipseSubroutine("GET.PTR.LIST", 4);
		
		try
		{
			// Argument 3 is the only input; arguments 0 to 2 come back as the printer branches,
			// names and IDs.
			sub.setArg(3, "PLAIN");
			sub.call();
			ptrBranches.setValue(sub.getArg(0));
			ptrNames.setValue(sub.getArg(1));
			ptrIDs.setValue(sub.getArg(2));
		}
		catch(SessionException se)
		{
			// On failure the three lists keep the empty values set above.
			LOGGER.error("Could not get Printer Information", se);
		}
	}
	
	public int getToday()
	{
		return today;
	}

	@Override
	public boolean windowCloseAllowed()
	{
		// Closing goes ahead unless the user cancels the save prompt.
		return checkSave();
	}
	
	/**
	 * Set by edits to fields other than the ID, and cleared by saveData and resetScreen.
	 */
	protected boolean changed = false;
	/**
	 * Set only in frameOpened from the authorization check.
	 */
	protected boolean authOkay = false;
	/**
	 * The four tab panels are built in createSwitchable and are used by every load, save, reset
	 * and lock method.
	 */
	protected AdvancedCycleCountProgress progressTab;
	protected AdvancedCycleCountDefine defineTab;
	protected AdvancedCycleCountSelect selectTab;
	protected AdvancedCycleCountAdditional addlCountsTab;
}
