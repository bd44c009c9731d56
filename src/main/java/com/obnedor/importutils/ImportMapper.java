/*
 * Lets a user maintain import map records, each tying an import profile to a sample file, and run
 * the import from them. The screen holds description and profile fields, a preview table of the
 * chosen file, and four switchable tabs: field maps, actions, notifications and import errors.
 * Loading a map reads the record and then its profile, which fill the tabs and the preview
 * options; saving gathers the tab data back into the map. Begin Import checks the map, saves
 * pending changes, loads the file, stages it through a transfer dialog and runs a host subroutine
 * in a progress dialog. That subroutine's errors and skip rows feed the errors tab. An optional
 * order or bank reconciliation context, set by the constructor, changes validation, authorization
 * and the host call.
 */
package com.obnedor.importutils;

import com.obnedor.AbstractMaintenancePane;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EList;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.FileChangeEvent;
import com.obnedor.FileChangeListener;
import com.obnedor.OEAuthorization;
import com.obnedor.SessionException;
import com.obnedor.files.ImportMap;
import com.obnedor.files.ImportProfile;
import com.obnedor.files.Ledger;
import com.obnedor.gl.bank.recon.BankReconciliation;
import com.obnedor.help.tips.EclipseTipPane;
import com.obnedor.importutils.actions.AbstractActionsClass;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.switcher.Switchable;
import com.obnedor.switcher.SwitcherPanel;
import com.obnedor.table.ImportPreviewTable;
import com.obnedor.util.FlatFileImport;
import com.obnedor.util.FlatFileImportData;
import com.obnedor.util.XlsxExcelFileImport;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Maintenance screen for one import map record, built on the base pane's create, load, save and
 * delete hooks. Each constructor sets at most one of order and bankRecScreen, so the screen runs
 * in one of three contexts: plain, order or bank reconciliation.
 */
public class ImportMapper extends AbstractMaintenancePane
{
	private InputField descField;
	private InputField profileField;

	private ImportPreviewTable previewTable;
	private SwitcherPanel switcher;
	private EclipseStatusBar statusBar;
	private EMenuItem beginImportMenu;
	
	/**
	 * The four tab panels are created once in createSwitchable and reused for every record;
	 * loading or clearing only resets their contents.
	 */
	private ImportFieldsPanel fieldsPanel;
	private JPanel emptyActionsPanel;
	/**
	 * Null whenever the current profile names no action class or that class could not be built;
	 * every use checks for null first.
	 */
	private AbstractActionsClass actionsPanel;
	/**
	 * Holds exactly one child at a time, either actionsPanel or emptyActionsPanel.
	 */
	private Switchable actionsContainer;
	private NotificationsPanel notificationsPanel;
	private ImportErrorPanel importErrorPanel;

	/**
	 * Replaced by a fresh instance on every create or load, so the other methods always act on the
	 * record currently shown.
	 */
	private ImportMap importMap;
	
	/**
	 * When non-empty, the map is opened directly when the frame opens, and a
	 * dictionary-authorization failure closes the window instead of just rejecting the load.
	 */
	private String initialMapID;
	/**
	 * Authorization level for IMPORT.DICTIONARIES. Below 1 it blocks dictionary profiles and locks
	 * the profile field.
	 */
	private int dict_level;
	private Ledger order;
	private BankReconciliation bankRecScreen;
	/**
	 * Bank and branch IDs and display strings. They are passed to the actions panel in place of
	 * the stored action data when in bank reconciliation context.
	 */
	private EDynArray bankData;
	
	public ImportMapper()
	{
		// An empty map ID means no record is opened automatically in frameOpenedImpl.
		this("");
	}

	public ImportMapper(String initialMapID)
	{
		super(TITLE, "Import Map", new ImportMap(), new Validation("S:VERF.IMPORT.MAP", ""), 50, false);
		this.initialMapID = initialMapID;
		dict_level = Authorization.getLevel("IMPORT.DICTIONARIES");
	}
	
	public ImportMapper(Ledger order)
	{
		// The validation argument gets the suffix "1" in order context, the same suffix
		// initContent uses when validating the profile field.
		super(TITLE, "Import Map", new ImportMap(), new Validation("S:VERF.IMPORT.MAP," + (order != null ? "1" : ""), ""), 50, false);
		this.order = order;
		this.initialMapID = "";
		dict_level = Authorization.getLevel("IMPORT.DICTIONARIES");
	}
	
	//code for Bank Rec integration.
	public ImportMapper(BankReconciliation bankRecon, String bankId, String bankDisplay, String branchId, String branchDisplay){
		// Bank context uses the suffix "2" for map validation, matching the profile validation
		// built in initContent.
		super(TITLE, "Import Map", new ImportMap(), new Validation("S:VERF.IMPORT.MAP," + (bankRecon != null ? "2" : ""), ""), 50, false);

		this.initialMapID = "";
		bankRecScreen = bankRecon;
		dict_level = Authorization.getLevel("IMPORT.DICTIONARIES");
		bankData = new EDynArray();
		// Layout is value 1, with sub-values 1 and 2 holding bank ID and display, and 2 and 1 / 2
		// and 2 holding branch ID and display.
		bankData.set(1,1,1, bankId);
		bankData.set(1,1,2, bankDisplay);
		bankData.set(1,2,1, branchId);
		bankData.set(1,2,2, branchDisplay);
	}

	@Override
	public void initContent()
	{
		setLayout(new BorderLayout());
		JPanel headerPanel = getHeaderPanel();
		
		descField = new InputField("desc_field", null, 35, false);

		// The profile lookup is narrowed the same way as the map lookup: "1" for orders, "2" for
		// bank reconciliation, empty otherwise.
		String validationType = "";
		if(order != null){
			validationType = "1";
		}
		
		if(bankRecScreen != null){
			validationType = "2";
		}

		profileField = new InputField("profile_id", new Validation("S:VERF.IMPORT.PROFILES," + validationType, "MCU"), 35, false);	
		
		InputPanel ipPanel = new InputPanel();
		ipPanel.add("Map Description", descField);
		ipPanel.add("Import Profile", profileField);

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(createPreviewTable(), BorderLayout.NORTH);
		tablePanel.add(createSwitchable(), BorderLayout.CENTER);

		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(ipPanel, BorderLayout.NORTH);
		centerPanel.add(tablePanel, BorderLayout.CENTER);

		// Registering both fields as view-only and ID-only lets the base pane lock them, with the
		// preview table, in those modes.
		addViewOnlyComponent(descField);
		addViewOnlyComponent(profileField);
			
		addIDOnlyComponent(descField);
		addIDOnlyComponent(profileField);

		descField.addInputChangeListener(this);
		profileField.addInputChangeListener(this);
		
		ELabel oidLabel = new ELabel("oid", "");
		
		// In order or bank context the status bar's wide left slot names the record being imported
		// into; otherwise the label stays empty.
		if(order != null){
			oidLabel.setText("Order # :  " + order.getID());
			oidLabel.setHorizontalAlignment(SwingConstants.LEFT);
		}
		
		if(bankRecScreen != null){
			oidLabel.setText("Import for :  " + bankRecScreen.getTitle());
			oidLabel.setHorizontalAlignment(SwingConstants.LEFT);
		}
		
		statusBar = new EclipseStatusBar();
		// The two weights split the status bar 80/20 between the context label and the
		// change-status label.
		statusBar.add(oidLabel,0.80);
		statusBar.add(getStatusTracker().getStatusLabel(),0.20);
	
		
		add(headerPanel, BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
	}

	@Override
	public void frameOpenedImpl(EclipseFrameEvent evt)
	{
		// Opening with a given map ID loads it, creating it if absent per the true flag, and
		// disables next-record navigation so the screen stays on that map.
		if(!initialMapID.isEmpty())
		{
			setRecordID(initialMapID, true);
			setNextItemEnabled(false);
		}
	}

	private JPanel createPreviewTable()
	{
		previewTable = new ImportPreviewTable(this);
		previewTable.setHelpID("previewTable");
		// Runs on every preview file change. It sets Begin Import enablement, drops skip rows from
		// an earlier run because they refer to the old file's rows, shows a tip, and passes the
		// new column headers to the field map tab.
		previewTable.addFileChangeListener(new FileChangeListener()
		{
			@Override
			public void fileChanged(FileChangeEvent evt)
			{
				String new_file = evt.getNewFile();
				// An empty new file name means the preview was cleared, so importing is disabled; a
				// file previewed enables it once a map is loaded (not ID-only).
				if(new_file.isEmpty())
					beginImportMenu.setEnabled(false);
				else
					beginImportMenu.setEnabled(!isIDOnly());
			
				// clear skip row data
				importErrorPanel.clearSkipRows();
				String tip = "After closing this window, the Import Preview table will display the first five rows of data "
							+ "from your import file. This preview allows you to see a sample of the data and properly map "
							+ "the columns from the import file to each field in the Import Map.";

				// The tip pane is given a key, presumably so it can be tracked by that ID.
				EclipseTipPane previewTip = new EclipseTipPane(ImportMapper.this, tip, "IMPORT_PREVIEW_TIP");
	            previewTip.showTipPane();         				

				
				// Keeps the field map column choices in step with the file now previewed.
				fieldsPanel.setColumnHeader(previewTable.getColumnHeaders());
			}
		});

		addViewOnlyComponent(previewTable);
		addIDOnlyComponent(previewTable);
			
		// The caller places this wrapper panel, not the table itself.
		return previewTable.getImportPreviewTablePanel();
	}

	public ImportPreviewTable getPreviewTable(){
		return previewTable;
	}
	
	/**
	 * Builds the tab switcher. Tab order here fixes the indexes used by requestFocus: fields 0,
	 * actions 1, notifications 2, errors 3.
	 */
	private JPanel createSwitchable()
	{
		JPanel switchablePanel = new JPanel(new BorderLayout());
		emptyActionsPanel = new JPanel(new FlowLayout());
		emptyActionsPanel.add(new ELabel("no_action", "No Actions Defined For This Import"));
		actionsPanel = null;
		actionsContainer = new Switchable();
		actionsContainer.setLayout(new BorderLayout());
		// Starts with the placeholder until a profile with an action class is loaded.
		actionsContainer.add(emptyActionsPanel);
		fieldsPanel = new ImportFieldsPanel(this);
		notificationsPanel = new NotificationsPanel(this);
		importErrorPanel = new ImportErrorPanel(this);
		
		switcher = new SwitcherPanel("map_actions", this);
		switcher.add("FIELDS", "Field Map", 'M', 'M', "images/agt_Utilities.png", fieldsPanel);
		switcher.add("ACTIONS", "Actions", 'A', 'A', "images/agt_login.png", actionsContainer);
		switcher.add("NOTIFY", "Notifications", 'T', 'T', "images/mail_replay.png", notificationsPanel);
		switcher.add("ERRORS", "Import Errors", 'E', 'E', "images/errorLarge.png", importErrorPanel);
		
		switchablePanel.add(switcher, BorderLayout.CENTER);
		return switchablePanel;
	}

	@Override
	protected boolean isCreateNewOk(boolean is_copy)
	{
		// In order context, creating a map needs the SOE.IMPORT.PROFILE key. Without it, an
		// override prompt must return a non-empty user name, or creation is refused.
		if(order != null && !Authorization.checkKey("SOE.IMPORT.PROFILE")){
			String auth_usr = OEAuthorization.getAuthorization(this, "You need authorization to create New Import Maps.", "SOE.IMPORT.PROFILE", 0);
			if (auth_usr == null || auth_usr.equals(""))
			{
				EclipseOptionPane.showErrorMessage("Not Authorized", this, "You do not have the authority to create New Import Maps.");
				return false;
			}
		}
		if(bankRecScreen != null){
			// In bank context a level of 0 or less on BANK.RECONCILIATION refuses creation; plain
			// context has no extra checks.
			int level = Authorization.getLevel("BANK.RECONCILIATION");
			if (level <= 0)			
			{
				EclipseOptionPane.showErrorMessage("Not Authorized", this, "You do not have the authority to create New Import Maps for Bank Rec.");
				return false;
			}
		}
		return true;
	}

	/**
	 * Applies a profile to the current importMap and returns false if the profile record does not
	 * exist. The field and notification tabs are cleared before the existence check, so an unknown
	 * profile leaves them empty.
	 */
	private boolean setImportProfile(String profileID)
	{
		ImportProfile profile = new ImportProfile(this);
		boolean exists = profile.readRecord(profileID);
		
		fieldsPanel.clearDisplay();
		notificationsPanel.clearDisplay();
		if(!exists){
			return false;
		}

		fieldsPanel.setImportProfile(profile, importMap);
		notificationsPanel.setImportProfile(profile, importMap);

		// Preview options come from the map, not the profile. The first-row flag is true only when
		// the stored value is exactly "1".
		previewTable.setFirstRowColumnHeader(importMap.getField(ImportMap.FIRST_ROW_HEADER).equals("1"));
		previewTable.setSelectedDelimiters(importMap.getField(ImportMap.DELIMITER_OPTIONS));
		previewTable.setOtherDelimiter(importMap.getField(ImportMap.OTHER_DELIMITER).toString());

		String actionClass = profile.getField(ImportProfile.ACTION_CLASS).toString();
		// The container is always emptied first. Each path below re-adds exactly one panel, the
		// loaded actions panel or the placeholder, so the container never shows both.
		actionsContainer.removeAll();
		actionsPanel = null;
		if (actionClass != null && !actionClass.isEmpty()) 
		{
			try
			{
				// The action class is built by reflection and must have a public constructor
				// taking ImportMapper; any failure, such as a missing class, the wrong constructor
				// or a failed cast, falls to the catch and the placeholder.
				Class<?> clazz = Class.forName(actionClass);
				Constructor<?> constructor = clazz.getConstructor(ImportMapper.class);				
				actionsPanel = (AbstractActionsClass)constructor.newInstance(this);
				if(actionsPanel!= null){
					actionsPanel.setImportProfile(profile, importMap);
					// Stored action data is applied first. In bank context it is then overwritten
					// by bankData, so the bank and branch from the caller take effect.
					actionsPanel.setPanelData(importMap.getField(ImportMap.ACTIONS));
					actionsContainer.add(actionsPanel);
					if(bankRecScreen!=null){
						actionsPanel.setPanelData(bankData);
					}
				}
				else
					actionsContainer.add(emptyActionsPanel);
			}
			catch(Exception ex)
			{
				actionsPanel = null;
				actionsContainer.add(emptyActionsPanel);
			}
		} 
		else
			actionsContainer.add(emptyActionsPanel);
			// These lines sit outside the else and run after whichever actions branch was taken.
			// They pack the map's notifications as value 1 and the conditions as value 2, the
			// layout saveRecordImpl unpacks.
			EDynArray notificationData = new EDynArray();
			notificationData.set(1, importMap.getField(ImportMap.NOTIFICATIONS));
			notificationData.set(2, importMap.getField(ImportMap.NOTIFY_CONDITIONS));
			notificationsPanel.setPanelData(notificationData);

			// A dictionary profile needs dict_level of at least 1. When the screen was opened
			// without a map ID the load is rejected; when opened for a given map, the window is
			// closed and the method still returns true.
			if(profile.getField(ImportProfile.PICK_ROUTINE).equals("IMPORT.DICTIONARY") && dict_level < 1)
			{
				String message = "You are not authorized to run dictionary imports!\u00feAuth Key \"IMPORT.DICTIONARIES\" is required\u00feto run this import.";
				EclipseOptionPane.showErrorMessage("dict_error", this, message);
				if(initialMapID.isEmpty()){
					return false;
				}
				else{
					closeWindow(false);
				}			
			}
		return true;
	}

	/**
	 * Resets the field, notification and action tabs to empty; the error tab and preview table are
	 * left as they are.
	 */
	private void clearPanelDisplay()
	{
		fieldsPanel.clearDisplay();
		notificationsPanel.clearDisplay();
		actionsContainer.removeAll();
		actionsContainer.add(emptyActionsPanel);
		actionsPanel = null;
	}

	public void markChanged()
	{
		getStatusTracker().markChanged();
	}

	/**
	 * Each enum value maps to the tab index fixed by the add order in createSwitchable.
	 */
	public void requestFocus(Tabs tab)
	{
		switch(tab)
		{
			case FIELDS:
				switcher.getSelector().setSelectedIndex(0);
				break;
			case ACTIONS:
				switcher.getSelector().setSelectedIndex(1);
				break;
			case NOTIFICATIONS:
				switcher.getSelector().setSelectedIndex(2);
				break;
			case ERRORS:
				switcher.getSelector().setSelectedIndex(3);
				break;
		}
	}

	/**
	 * beginImportMenu is created only here, and the file-change listener and setIDOnlyImpl both
	 * call it, so they rely on this method having run first.
	 */
	@Override
	public EMenu[] getExternalMenusAdditional()
	{
		beginImportMenu = new EMenuItem("Begin Import", 'B');
		// Ctrl+B triggers Begin Import.
		beginImportMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK));
		beginImportMenu.addActionListener(this);

		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("Import", 'I', this, this);		
		menus[0].add(beginImportMenu);

		menus[1] = new EMenu("Preview Table", 'T', this, this);
		// Both preview items send their label as the action command, which actionPerformedImpl
		// matches.
		menus[1].addItem("Refresh Preview", 'R', 'R', this, false, true);
		menus[1].addItem("Open Preview File", 'O', 'O', this, false, true);

		return menus;
	}

	@Override
	protected void createNewRecordImpl(String mapID)
	{
		// A new map starts with empty field maps and actions; the profile is chosen afterwards,
		// which triggers inputValueChangedImpl.
		importMap = new ImportMap(this);
		importMap.createNew(mapID);

		descField.requestFocus();
	}

	@Override
	protected boolean loadRecordImpl(String mapID)
	{
		// Reads the map, fills both header fields, then applies the stored profile to fill the
		// tabs.
		importMap = new ImportMap(this);
		boolean recordExists = importMap.readRecord(mapID);
		if(!recordExists) return false;

		descField.setValue(importMap.getField(ImportMap.MAP_DESCRIPTION));
		profileField.setValue(importMap.getField(ImportMap.IMPORT_PROFILE));
		
		// If the profile is missing or a dictionary import is refused, the whole screen is cleared
		// and the load reports failure.
		if (setImportProfile(profileField.getID()))
		{
			return true;
		}
		else
		{
			clearAllFields();
			return false;
		}
	}

	@Override
	protected EComponent getDefaultFocusComponent()
	{
		return descField;
	}

	@Override
	protected void deleteRecordImpl()
	{
		importMap.deleteRecord();
	}

	@Override
	public boolean checkRequiredFields()
	{
		// Both tab checks pass true here and false in Begin Import, and must pass before the base
		// class checks.
		if(!fieldsPanel.doesPanelContainNoErrors(true)) return false;
		if(actionsPanel != null && !actionsPanel.doesPanelContainNoErrors(true)) return false;

		return super.checkRequiredFields();
	}

	@Override
	protected void saveRecordImpl(StringBuffer comment)
	{
		// Collects every tab's data into the map and writes it. With no actions panel the actions
		// field is saved as empty, replacing any stored actions.
		EDynArray fieldData = fieldsPanel.getPanelData();
		EDynArray actionData = new EDynArray();
		if(actionsPanel != null){
			actionData = actionsPanel.getPanelData();
		}
		EDynArray notificationData = notificationsPanel.getPanelData();

		importMap.setField(ImportMap.MAP_DESCRIPTION, descField.getID());
		importMap.setField(ImportMap.IMPORT_PROFILE, profileField.getID());
		importMap.setField(ImportMap.FIELD_MAPS, fieldData);
		importMap.setField(ImportMap.ACTIONS, actionData);
		// Notification data comes back in the same two-value layout built in setImportProfile: 1
		// holds notifications, 2 holds conditions.
		importMap.setField(ImportMap.NOTIFICATIONS, notificationData.get(1));
		importMap.setField(ImportMap.NOTIFY_CONDITIONS, notificationData.get(2));
		// The first-row flag is stored as "1" or empty, the form setImportProfile reads back.
		importMap.setField(ImportMap.FIRST_ROW_HEADER, (previewTable.isFirstRowColumnHeader() ? "1" : ""));
		importMap.setField(ImportMap.DELIMITER_OPTIONS, previewTable.getSelectedDelimiters());
		importMap.setField(ImportMap.OTHER_DELIMITER, previewTable.getOtherDelimiter());
		importMap.setField(ImportMap.CUSTOM_OPTIONS, previewTable.getSelectedCustomOptions());

		importMap.updateRecord(comment);
     }

	@Override
	protected void resetScreenImpl()
	{
		descField.requestFocus();
	}

	@Override
	protected void copyRecordImpl()
	{
		// Nothing to do here
	}

	@Override
	public void clearAllFields()
	{
		// Input fields are cleared with false, lists are deliberately left untouched, and any
		// other registered component gets the plain clearValue.
		if(e_components != null && e_components.size() > 0)
		{
			Iterator<Component> iter = e_components.iterator();
			while(iter.hasNext())
			{
				EComponent comp = (EComponent)iter.next();
				if(comp instanceof InputField) 
					((InputField)comp).clearValue(false);
				else if(comp instanceof EList) 
					;
				else 
					comp.clearValue();
			}
		}

		// Tab panels are not in e_components, so they are reset separately.
		clearPanelDisplay();
		clearUDScreens();
	}

	/**
	 * Dispatches the menu commands by label. Begin Import runs a chain of checks, each returning
	 * early after showing its own error, and only then loads the file.
	 */
	@Override
	public void actionPerformedImpl(ActionEvent evt)
	{
		String command = evt.getActionCommand();

		if(command.equals("Begin Import"))
		{
			// The tab checks run before saving so that an invalid map is never saved as part of
			// starting an import.
			if(!fieldsPanel.doesPanelContainNoErrors(false)) return;
			if(actionsPanel != null && !actionsPanel.doesPanelContainNoErrors(false)) return;
			// Unsaved changes are saved first, so the profile read below comes from the stored
			// map; a failed save cancels the import.
			if(getStatusTracker().isChanged() && !saveRecord(false)) return;
			
			ImportProfile profile = new ImportProfile(this);
			String profileID = importMap.getField(ImportMap.IMPORT_PROFILE).toString();
			if(!profile.readRecord(profileID))
			{
				String error_message = "The specified Import Profile (" + profileID + ") is not found!";
				EclipseOptionPane.showErrorMessage("import_error", this, error_message);
				return;
			}
			
			// check that the profile may be run from this screen
			
			if(profile.getField(ImportProfile.ORD_ENTRY_ONLY).toBoolean() && order == null)
			{
				String error_message = "This Import Profile can be run only from Sales Order Entry";
				EclipseOptionPane.showErrorMessage("import_error", this, error_message);
				return;
			}
			
			// A profile restricted to one context cannot run from the plain screen or from the
			// other context.
			if(profile.getField(ImportProfile.BANK_RECONCILIATION_ONLY).toBoolean() && bankRecScreen ==null)
			{
				String error_message = "This Import Profile can be run only from Bank Reconciliation";
				EclipseOptionPane.showErrorMessage("import_error", this, error_message);
				return;
			}

			String subroutine = profile.getField(ImportProfile.PICK_ROUTINE).toString();
			String prefix = "Unable to run import due to a problem with the processing routine.\u00fePlease contact your manager or IT:";
			if (!ImportProfiler.isImportRoutineValid(this, subroutine, true, prefix))
				return;
			
			// Field map errors are checked after the routine check, so a bad routine is reported
			// first.
			if (fieldsPanel.hasFieldMapErrors())
			{
				String error_message = "One or more fields are mapped to a column that does\u00fenot exist in the import file!";
				EclipseOptionPane.showErrorMessage("map_error", this, error_message);
				return;
			}
			
			// returns an empty string if there is no error
			String previewTableError = previewTable.getFileError();
			if (!previewTableError.isEmpty())
			{
				EclipseOptionPane.showErrorMessage("preview_table_error", this, previewTableError);
				return;
			}
			
			try 
			{
				ArrayList<FlatFileImportData> fileImport = null;

				// XLSX files are loaded separately from flat files
				if (previewTable.getPreviewFile().toUpperCase().endsWith("XLSX")) 
				{
					fileImport = XlsxExcelFileImport.loadXlsxExcelFile(previewTable.getPreviewFile(), previewTable.isFirstRowColumnHeader());


				}
				else
				{
					fileImport = FlatFileImport.loadFlatFile(previewTable.getPreviewFile(), previewTable.getSelectedDelimiter(), previewTable.isFirstRowColumnHeader());
				}
				
				// The transfer dialog is modal, so the code below runs only after it closes; a
				// failed transfer ends Begin Import quietly.
				ImportTransferDialog transferDialog = new ImportTransferDialog(fileImport);
				EclipseWindowController.showDialog(this, transferDialog, true);

				if(transferDialog.wasSuccessful())
				{
					// The hold ID and row count from the transfer are handed to the import dialog,
					// which runs the host processing as soon as it opens.
					ImportDialog importDialog = new ImportDialog(transferDialog.getHoldID(), previewTable.getColumnHeaders().raise(1), transferDialog.getRowCount());
					EclipseWindowController.showDialog(this, importDialog, true);
					fieldsPanel.requestFocus();
				}
			}
			catch(IOException ex)
			{
				String message = "An I/O error occurred when attempting to uploade the file!";
				EclipseOptionPane.showErrorMessage("io_error", this, message);
				LOGGER.error(message, ex);
			}
		}
		else if(command.equals("Refresh Preview"))
		{
			previewTable.refreshPreviewData();
		}
		else if(command.equals("Open Preview File"))
		{
			previewTable.openPreviewFile(true);
		}
	}

	@Override
	public boolean inputValueChangedImpl(InputChangeEvent evt)
	{
		// Only a non-empty change to the profile field is handled; clearing it or changing the
		// description passes through with true.
		Object source = evt.getSource();
		String new_id = evt.getNewID();
		String old_id = evt.getOldID();

		if(source == profileField && !new_id.isEmpty())
		{
			// Replacing an existing profile needs confirmation. A refusal restores the old ID and
			// display without firing another change event, and returns false to reject the change.
			if(!old_id.isEmpty())
			{
				String message = "Warning! Changing the Import Profile will clear all of the \u00fecurrent Field Maps and Conditional Notifications.\u00feDo you want to continue?";
				int ans = EclipseOptionPane.showConfirmDialog("replace_profile", this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
			
				if(ans != EclipseOptionPane.YES_OPTION)
				{
					profileField.setValue(old_id, evt.getOldDisplayString(), false);
					profileField.requestFocus();
					return false;
				}
			}

			// Field maps are emptied before the profile is applied, so the fields tab starts blank
			// for the new profile instead of showing maps meant for the old one.
			importMap.setField(ImportMap.FIELD_MAPS, new EDynArray());
			setImportProfile(new_id);
		}

		return true;
	}

	@Override
	public void setIDOnlyImpl(boolean value)
	{
		// the import can only begin once a map is loaded (not ID-only) and a preview file is loaded
		if (previewTable.getPreviewFile().isEmpty())
		{
			beginImportMenu.setEnabled(false);
		}
		else
		{
			beginImportMenu.setEnabled(!value);
		}
		
		// Users below dictionary level 1 can never edit the profile, whatever the mode.
		if(dict_level < 1){
			profileField.setEditable(false);
		}
		
		if(importMap != null){
			// Custom preview options are restored from the map; the second argument is the inverse
			// of the ID-only flag.
			previewTable.setSelectedCustomOptions(importMap.getField(ImportMap.CUSTOM_OPTIONS), !value);
		}
	}

	/**
	 * Modal progress dialog that runs the host import once when shown, then closes itself and
	 * reports the result on the map screen.
	 */
	private class ImportDialog extends ContentPane
	{
		private ImportProgressBar progressBar;
		private String holdID;
		private EDynArray columnHeaders;
		/**
		 * Row count reported by the transfer dialog, passed to the host as argument 3.
		 */
		private long rowct;

		public ImportDialog(String holdID, EDynArray columnHeaders, long rowct)
		{
			super(ImportMapper.this.getTitle());
			this.holdID = holdID;
			this.columnHeaders = columnHeaders;
			this.rowct = rowct;
		}

		private EclipseSubroutine getImportSubroutine()
		{
			// Order imports use the order-entry subroutine wrapper with the order; both variants
			// take 8 arguments.
			if(order != null)				// special case for orders
				return new OESubroutine(order, "JAVA.FILE.IMPORT.PROCESS", 8);
			else
				return new EclipseSubroutine("JAVA.FILE.IMPORT.PROCESS",8);
		}

		private void doProcessFile()
		{
		
			// message_type starts at 4 and becomes 3 only when the host returns error comments; 3
			// later selects the error branch.
			int message_type = 4;
			String import_message = "Import Complete!";
			String error_message = "";
			importSuccess = false;

			// The progress bar ID combines the hold ID and the current user, separated by tildes.
			progressBar.setImportID("IMPORT~"+ holdID + "~" + EclipseSession.getUserID());
			progressBar.start();
			EclipseSubroutine subr = getImportSubroutine();
			// Rows imported successfully on a previous run are passed in as skip rows.
			// Errors returned by the host are shown on the 'Import Errors' tab.
			
			try
			{
				importErrorPanel.clearDisplay(); // clear any previous errors
				
				// Host arguments: 0 map ID, 1 hold ID, 2 column headers, 3 row count, 4 skip rows
				// in, 7 context parameters. On return 4 holds skip rows, 5 error comments and 6 an
				// error message.
				subr.setArg(0, importMap.getID());
				subr.setArg(1, holdID);
				subr.setArg(2, columnHeaders);
				subr.setArg(3, rowct);
				subr.setArg(4, importErrorPanel.getSkipRows());
				
				// special case for orders
				if(order != null){
					// Order context passes the order ID and its gen value as values 1 and 2 of
					// argument 7.
					EDynArray addParams = new EDynArray();
					addParams.set(1, order.getID());
					addParams.set(2, order.getGen());
					subr.setArg(7, addParams);
				}

				// special case for bank rec
				if(bankRecScreen != null){
					// Bank context passes a generated ID as value 1 of argument 7; only one of the
					// two context blocks can run.
					EDynArray addParams = new EDynArray();
					addParams.set(1, bankRecScreen.generateId());
					subr.setArg(7, addParams);
				}

				subr.call();
				error_message = subr.getArg(6);
			    EDynArray skipRows = new EDynArray(subr.getArg(4));
			    EDynArray errorComments = new EDynArray(subr.getArg(5));
			    
			    // Only the first error comment value is tested; when it is non-empty the errors
			    // tab gets both comments and the returned skip rows, so a rerun on the same file
			    // can skip finished rows.
			    if(!errorComments.toString(1).isEmpty())
			    {
					message_type = 3;
					import_message += "\u00fe\u00feErrors were generated when processing the import file.\u00feSee the \"Import Errors\" tab for details.";
					ImportMapper.this.requestFocus(Tabs.ERRORS);	
					// show errors on error tab
					importErrorPanel.setErrors(errorComments, skipRows);
			    }
			}
			catch(SessionException se)
			{
				LOGGER.error("Unable to call JAVA.FILE.IMPORT.PROCESS on the host!", se);
				error_message = "Unable to call JAVA.FILE.IMPORT.PROCESS on the host!";
			}
			finally
			{
				// The finally block always stops the progress bar and closes this dialog, even
				// after a SessionException. In that case error_message is set, so the error is
				// shown instead of the success path.
				progressBar.terminate();
				closeWindow(false);

				// A clean run clears the preview and disables Begin Import, so the same file
				// cannot be imported twice by accident.
				if(error_message.isEmpty())
				{
					if (message_type == 3)
					{
						String tip = "One or more errors were encountered when processing the import file.<p>" +
								"You can correct the reported errors in the import file and run the import again for the same file. " +
								"By doing so, rows that were already successfully imported will be skipped, " +
								"preventing records from being created or updated a second time.<p>" +
								"<b>Note:</b> If you close the import screen or if you load a new file to import, " +
								"this feature will be lost and the import will run again for all rows in the import file.";

						EclipseTipPane errorTip = new EclipseTipPane(ImportMapper.this, tip, "IMPORT_ERROR_TIP");
			            errorTip.showTipPane();         		
						
						import_message += "\u00fe\u00feWould you like Eclipse to open the import file for you?\u00fe(Note: This will only work if \"Helper Programs\"\u00fehave been properly configured)";
						int ans = EclipseOptionPane.showConfirmDialog("process_complete", ImportMapper.this, import_message, getTitle(), EclipseOptionPane.YES_NO_OPTION, message_type);
						if (ans == EclipseOptionPane.YES_OPTION)
						{
							previewTable.openPreviewFile(false);
						}
					}
					else
					{
						previewTable.clearValue();
						beginImportMenu.setEnabled(false);
						EclipseOptionPane.showConfirmDialog("process_complete", ImportMapper.this, import_message, getTitle(), EclipseOptionPane.OK_OPTION, message_type);
						
						// close the import screen for order and Bank Rec screen imports
						if(order != null || bankRecScreen != null){
							importSuccess = true;
							ImportMapper.this.closeWindow();
						}
					}
				}
				else
					EclipseOptionPane.showErrorMessage("process_error", ImportMapper.this, error_message);
			}
		}

		@Override
		public void initContent()
		{
			// The button is never shown; it only supplies a standard control height for the
			// progress bar, which is 400 pixels wide.
			EButton tempButton = new EButton("Test", "Test");
			progressBar = new ImportProgressBar(this);
			progressBar.setPreferredSize(new Dimension(400, tempButton.getPreferredSize().height));

			setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.insets = new Insets(15, 5, 15, 5);
			gc.gridx = 0;
			gc.gridy = 0;
			gc.anchor = GridBagConstraints.LINE_START;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.weightx = 1.0;
			add(progressBar, gc);
		}

		@Override
		public void frameOpened(EclipseFrameEvent evt)
		{
			// Processing starts once the dialog opens, so it runs exactly once per dialog.
			doProcessFile();
		}

		@Override
		public boolean windowCloseAllowed()
		{
			// The user cannot close the dialog while the import runs; doProcessFile closes it from
			// its finally block.
			return false;
		}
	}
	
	/**
	 * True only after a clean import in order or bank context; it is never set back to false once
	 * set.
	 */
	public boolean getImportStatus(){
		return importSuccess;
	}

	/**
	 * Names the tabs for requestFocus; NOTIFICATIONS matches the tab added as NOTIFY.
	 */
	public static enum Tabs
	{
		FIELDS,
		ACTIONS,
		NOTIFICATIONS,
		ERRORS
	}

	/**
	 * Set by ImportDialog and read by callers through getImportStatus after the window closes.
	 */
	private boolean importSuccess = false;
	
	private static final String TITLE = "Solar Eclipse File Import";
	public static final Logger LOGGER = Logger.getLogger(ImportMapper.class);
}
