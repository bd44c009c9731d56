/*
 * Swing maintenance pane for tax exception groups. The pane holds a CONTROL record lock for the
 * whole time it is open, and that record also stores the list of all group ids. Choosing an id
 * loads a TaxExceptionGroup, fills the header and the code table from it, and routes every edit
 * back into that object. saveCurrentGroup runs before any switch, new, copy, next, delete or
 * close; it asks the user to save or delete, and it writes both the group record and the control
 * list. useStax chooses between an override-geocode layout and a zip/state layout, and it decides
 * whether the override widgets exist at all.
 */
package com.obnedor.maintenance.tax;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class TaxExceptionGroupMaint extends ContentPane implements TableRowListener
{
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// The lock subroutine takes the file and key in args 0 and 1. It returns the stored id
		// list in arg 2, the holding user in arg 4 and an error code in arg 5.
		EclipseSubroutine subr = new EclipseSubroutine("CREATE.RECORD.LOCK",6);
		boolean errorLock = false;
		try
		{
			subr.setArg(0, "CONTROL");
			subr.setArg(1, controlRecordName);
			subr.call();
			exceptionGroupList = new EDynArray(subr.getArg(2)).lower(1);
		}
		catch (SessionException ex)
		{

			LOGGER.error("Error creating record lock "+ ex);
			errorLock = true;
		}
		
		// A lock error code also counts as a failure when the call itself did not throw, so the
		// pane closes rather than editing a record locked elsewhere.
		String lockErr = subr.getArg(5);
		if (!lockErr.equals("")){
			errorLock = true;			
		}
		
		if (errorLock){
			
			String userID = subr.getArg(4);			
			// Codes 1 and 2 with no user id are shown as the user's own other session, so the
			// message never ends with a blank name.
			if (userID.equals("") &&  (lockErr.equals("1")||lockErr.equals("2")))
				userID = "you in another session.";
			
			EclipseOptionPane.showErrorMessage("error create", this, "This record is currently in use by "+userID);
			closeWindow();
			
		}
		else{
		
			// Loaded only once the lock is held; the search field checks typed state abbreviations
			// against this list.
			validStateList = new EDynArray(Tools.readControlRecord("VALID.STATES")).raise(1);
		
			// The ID field was built in initContent while the list was still empty, so its
			// validation is rebuilt here with the loaded ids.
			exceptionGroupID.setValidation(new DataValidation(exceptionGroupList, exceptionGroupList));
			
			//No exception group selected yet, disable menus until an id is entered
			setMenusEnabled(false);
		}
	}
	
	
	@Override
	public String getTitle()
	{
		return "Tax Exception Group Maintenance";
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		// setMenusEnabled reads menus[0], so this menu has to be built before the first call to
		// it.
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		
		menus[0].setParentPane(this);
		menus[0].addItem("New", 'N', KeyEvent.VK_N, this);
		menus[0].addItem("Next Item", '.', KeyEvent.VK_PERIOD, this);		
		menus[0].addSeparator();
		menus[0].addItem("Save", 'S', KeyEvent.VK_S, this);
		menus[0].addItem("Copy", 'p', 'p', this);
		menus[0].addItem("Delete", 'D',KeyEvent.VK_D, this);
		menus[0].addSeparator();
		menus[0].addItem("Search", 'e', 'e', this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return menus;
	}

	@Override
	public void initContent()
	{
		setLayout(new BorderLayout());
		JPanel headerPanel = buildHeader();
		add(headerPanel, BorderLayout.NORTH);

		JPanel tablePanel = buildTable();
		add(tablePanel, BorderLayout.CENTER);

		InputPanel searchPanel = new InputPanel();
		searchField = new InputField("search", new Validation(), 10, false);
		searchField.setWatermarkText("Enter State Abbreviation to Search");
		searchField.addInputChangeListener(this);
		searchField.setPreferredWidth(30);
		searchPanel.add("Enter Search Criteria", 'S', searchField);
		add(searchPanel, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		Object source = evt.getSource();

		//New exception group
		if (command.equals("New"))
		{
			if (saveCurrentGroup(false))
			{
				// Validation("", "MCU") is applied to the typed id. An empty answer skips creating
				// a group, although the form is still reset and the menus are enabled afterwards.
				String newID = EclipseOptionPane.showInputDialog("new", this, "Enter new Exception Group ID", new Validation("", "MCU"), 10).get(1, 1).toString();

				if (!newID.equals(""))
				{
					if (checkNewExceptionGroupID(newID))
					{
						exceptionGroupID.setValue(newID);
						// recall false marks the new group as changed, so it reaches the save
						// prompt even if nothing else is entered. The id added to
						// exceptionGroupList is written to the control record only when a save or
						// delete is confirmed.
						exceptionGroup = new TaxExceptionGroup(newID, false);				
						exceptionGroupList.append(1, newID);
					}

				}
				resetData();
				setMenusEnabled(true);
			}
		}
		else
		//Copy currentGroup
		if (command.equals("Copy"))
		{
			if (saveCurrentGroup(false))
			{
				String newID = EclipseOptionPane.showInputDialog("new", this, "Enter new Exception Group ID", new Validation("", "MCU"), 10).get(1, 1).toString();
				if (checkNewExceptionGroupID(newID))
				{
					// copy reads the source record from file, so the copy holds whatever the save
					// prompt above left stored, not the unsaved on-screen state.
					String copyExceptionGroupID = exceptionGroupID.getID();
					exceptionGroupID.setValue(newID);
					exceptionGroup = new TaxExceptionGroup(newID, false);
					exceptionGroup.copy(copyExceptionGroupID);
					exceptionGroupList.append(1, newID);
				}	
			}
		}
		else
		if (command.equals("Delete"))
		{
			// Tools.locate returns a positive position when the id is found. Here a negative
			// result means the id is not a known group.
			int pos = Tools.locate(exceptionGroupID.getID(), exceptionGroupList, 1, 1);

			if (pos < 0)
			{
				EclipseOptionPane.showErrorMessage("invalid id", this, "You must have a valid exception group to delete");
				return;
			}
			
			//Ask for the delete, then reset data once the group has been deleted
			saveCurrentGroup(true);
			// The id is still in the list only if the user declined the delete prompt, so the form
			// keeps its data.
			if (Tools.locate(exceptionGroupID.getID(), exceptionGroupList, 1, 1) > 0)
				return;
			exceptionGroupID.setValue(new EDynArray());
			resetData();
			//No exception group selected, disable menus until an id is entered
			setMenusEnabled(false);
			exceptionGroupID.requestFocus();
		}
		else
		if (command.equals("Exit"))
		{
			closeWindow();
		}
		else
		//Search For Geocodes for Exception Group
		if (command.equals("Search"))
		{
			ContentPane search = new TaxCodeSearchDialog("");
			// The dialog returns the chosen ids, and each one goes through addCode; the table is
			// then redrawn from the group so that it shows field 2 exactly as stored.
			EDynArray addIDS = new EDynArray(EclipseWindowController.showDialog(this, search, true));
			exceptionGroup.addCodes(addIDS);
			table.setData(exceptionGroup.getAllCodes());
		}
		else
		if (command.equals("Save"))
		{
			saveCurrentGroup(false);
		}
		else
		if (command.equals("Next Item"))
		{
			if (saveCurrentGroup(false))
			{
				exceptionGroupID.setValue(new EDynArray());				
				resetData();
				//No exception group selected, disable menus until an id is entered
				setMenusEnabled(false);
				exceptionGroupID.requestFocus();
			}
		}
		else
		if (source.equals(stateCheck)){
			// The setters only mark the group changed when the box differs from the stored flag,
			// so re-selecting the same value does not trigger a save prompt.
			exceptionGroup.setOverrideState(stateCheck.isSelected());
		}
		else		
		if (source.equals(countyCheck)){
			exceptionGroup.setOverrideCounty(countyCheck.isSelected());			
		}
		else		
		if (source.equals(cityCheck)){
			exceptionGroup.setOverrideCity(cityCheck.isSelected());
		}
		else		
		if (source.equals(countyLocalCheck)){
			exceptionGroup.setOverrideCountyLocal(countyLocalCheck.isSelected());	
		}
		else		
		if (source.equals(cityLocalCheck)){
			exceptionGroup.setOverrideCityLocal(cityLocalCheck.isSelected());
		}
	}

	@Override
	public void tableRowChanged(TableRowEvent evt)
	{
		// Only the part before the first "~" of the row's first value is treated as the code,
		// which matches how updateTable stores it.
		String id = evt.getRowData().get(1, 1, 1).toString();
		String code = Tools.field(id, "~", 1);

		//If evt is of type row removed delete element from array
		if (evt.getType() == TableRowEvent.ROW_DELETED)
			exceptionGroup.removeCode(code);
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		//If it's the search field....
		if (evt.getSource().equals(searchField))
		{
			// Upper-cased before the lookup, so "tx" matches an entry "TX" in the valid state
			// list.
			String state = searchField.getDisplayString().toUpperCase();
			int pos = Tools.locate(state, validStateList, 1);

			if (pos < 0)
			{
				EclipseOptionPane.showErrorMessage("invalid state", this, "Please enter a valid state abbreviation");
				return;
			}

			if (exceptionGroup == null)
			{
				EclipseOptionPane.showErrorMessage("invalid id", this, "You must have a valid exception group to search");
				return;
			}

			ContentPane search = new TaxCodeSearchDialog(state);
			EDynArray addIDS = new EDynArray(EclipseWindowController.showDialog(this, search, true));
			exceptionGroup.addCodes(addIDS);
			table.setData(exceptionGroup.getAllCodes());
		}
		else if (evt.getSource().equals(exceptionGroupID))
		{
			boolean savedSuccess = true;
			//Check if this is not the first instance of this exception group id.  If so then we are free to save the data, otherwise just read in the data
			if (!evt.getOldID().equals(""))
					savedSuccess = saveCurrentGroup(false);

			//If we are saving the group successfully, then its OK to proceed with loading the new one
			if (savedSuccess)
			{
				//Read the data of the selected exception group
				exceptionGroup = new TaxExceptionGroup(exceptionGroupID.getID(), true);
				
				// The override widgets exist only when useStax is set; touching them otherwise
				// would hit null fields.
				if (useStax){
					overrideGeocode.setValue(exceptionGroup.getOverrideGeocode());
					stateCheck.setSelected(exceptionGroup.getOverridenState());
					countyCheck.setSelected(exceptionGroup.getOverridenCounty());
					cityCheck.setSelected(exceptionGroup.getOverridenCity());
					cityLocalCheck.setSelected(exceptionGroup.getOverridenCityLocal());
					countyLocalCheck.setSelected(exceptionGroup.getOverridenCountyLocal());
					
					// An empty override geocode disables the boxes, and disabling also clears any
					// stored override flags (see setOverrideCheckBoxesEnabled).
					if(exceptionGroup.getOverrideGeocode().equals("")){
						setOverrideCheckBoxesEnabled(false);
					}else{
						setOverrideCheckBoxesEnabled(true);
					}					
				}
				applyToCustomers.setSelected(exceptionGroup.isApplyToCustomers());
				table.setData(exceptionGroup.getAllCodes());
				setMenusEnabled(true);
			}
			else
				exceptionGroupID.setValue(evt.getOldID(), evt.getOldDisplayString(), false);
		}
		else if (evt.getSource().equals(overrideGeocode))
		{
			// Keeps only the text before the first "~" of the lookup result, and shows it in the
			// field as both id and display text.
			String filtered = Tools.field(overrideGeocode.getID(), "~", 1);
			overrideGeocode.setValue(filtered, filtered, false);
			exceptionGroup.setOverrideGeocode(filtered);
			//If the override geocode is empty, disable the override checkboxes, otherwise enable them
			if (!exceptionGroup.getOverrideGeocode().equals("")){
				setOverrideCheckBoxesEnabled(true);				
			}
			else{
				setOverrideCheckBoxesEnabled(false);				
			}
				
		}
		else if (evt.getSource().equals(applyToCustomers))
		{
			exceptionGroup.setApplyToCustomers(applyToCustomers.isSelected());
		}
		else
			if (overrideGeocode !=null & evt.getSource().equals(overrideGeocode)){
				if(overrideGeocode.getID().equals("")){
					setOverrideCheckBoxesEnabled(false);
				}else{
					setOverrideCheckBoxesEnabled(true);
				}				
			}		
		
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		String id = evt.getNewID();
		String oldID = evt.getOldID();
		// updateTable moves the code in the group first; when the cell was cleared, the table is
		// then reloaded from the group so the emptied row disappears.
		updateTable(id, oldID, evt.getRow());

		if (id.equals(""))
		{
			table.setData(exceptionGroup.getAllCodes());
		}
	}

	
	@Override
	public boolean windowCloseAllowed()
	{
		// Closing is blocked only when the user cancels the save prompt; choosing No discards the
		// edits and closes.
		return saveCurrentGroup(false);
	}
	
	@Override
	public void frameClosed(EclipseFrameEvent evt){
		super.frameClosed(evt);
		// Releases the lock taken in frameOpened using the same file and key; arg 2 carries any
		// error text, which is only logged.
		EclipseSubroutine subr = new EclipseSubroutine("DELETE.RECORD.LOCK",3);		
		try
		{
			subr.setArg(0, "CONTROL");
			subr.setArg(1, controlRecordName);			    		    
			subr.call();
		}
		catch (SessionException ex)
		{				
			LOGGER.error("Error deleting record lock "+ ex);				
		}
		if (!subr.getArg(2).equals("")){
			LOGGER.error("Error deleting record lock "+ subr.getArg(2));
		}
	}
	
	private JPanel buildHeader()
	{
		InputPanel headerInput = new InputPanel();

		// exceptionGroupList is still empty at this point; frameOpened and resetData replace this
		// validation with one built from the loaded list.
		exceptionGroupID = new InputField("id", new DataValidation(exceptionGroupList, exceptionGroupList), 20, false);
		exceptionGroupID.addInputChangeListener(this);
		headerInput.add("Exception Group ID", 'G', exceptionGroupID);

		applyToCustomers = new EclipseCheckBox("apply");
		applyToCustomers.addInputChangeListener(this);
		headerInput.add("Apply to Customers", applyToCustomers);
		if (useStax)
		{
			overrideGeocode = new InputField("override", new Validation("S:VERF.GEOCODE", "MCU"), 20, true);
			overrideGeocode.addInputChangeListener(this);
			headerInput.add("Override Geocode", overrideGeocode);	

			// Five boxes share a 2 by 3 grid, so one cell stays empty.
			JPanel checkBoxPanel =  new JPanel(new GridLayout(2, 3));
			
			stateCheck = new EclipseCheckBox("Override State","State");
			stateCheck.addActionListener(this);
			checkBoxPanel.add("  Override State", stateCheck);
			
			countyCheck = new EclipseCheckBox("Override County", "County");
			countyCheck.addActionListener(this);
			checkBoxPanel.add("  Override County", countyCheck);
			
			cityCheck = new EclipseCheckBox("Override City", "City");
			cityCheck.addActionListener(this);
			checkBoxPanel.add("  Override City", cityCheck);
			
			countyLocalCheck = new EclipseCheckBox("Override County Local", "County Local");
			countyLocalCheck.addActionListener(this);
			checkBoxPanel.add("  Override County Local", countyLocalCheck);
			
			cityLocalCheck = new EclipseCheckBox("Override City Local", " City Local");
			cityLocalCheck.addActionListener(this);
			checkBoxPanel.add("  Override City Local", cityLocalCheck);
			
			headerInput.add(" ",checkBoxPanel);
		}

		return headerInput;
	}

	private JPanel buildTable()
	{
		JPanel panel = new JPanel(new BorderLayout());	
		EclipseTableColumn[] columns = new EclipseTableColumn[1];
		if (useStax){
			panel.setBorder(BorderFactory.createTitledBorder("Enter Geocode or State"));
			// With useStax each entry is checked as a geocode; otherwise ZipStateGeoValidation
			// accepts either a zip code or a state.
			columns[0] = TableColumnFactory.createInputTableColumn("",new Validation("S:VERF.GEOCODE", ""), 20, true, false);
		}
		else{
			panel.setBorder(BorderFactory.createTitledBorder("Enter Zip Code or State"));		
			columns[0] = TableColumnFactory.createInputTableColumn("", new ZipStateGeoValidation(), 20, true, false);
		}

		table = new EclipseTable(columns);
		table.setTableHeader(new EclipseTableHeader(null));
		table.setVisibleRowCount(10);
		table.addTableInputChangeListener(this);
		table.addTableRowListener(this);
		table.setHelpID("exceptionTable");
		panel.add(table.getScrollContainer(), BorderLayout.CENTER);

		return panel;
	}

	/**
	 * A duplicate id shows an error, but an empty id is rejected silently because the caller has
	 * already handled that case.
	 */
	private boolean checkNewExceptionGroupID(String newID)
	{
		boolean ok = true;
		int pos = Tools.locate(newID, exceptionGroupList, 1, 1);

		if (pos > 0)
		{
			EclipseOptionPane.showErrorMessage("exists", this, "This exception group has already been defined. Please enter a new id");
			ok = false;
		}

		if (newID.equals(""))
		{
			ok = false;
		}

		return ok;
	}

	private void resetData()
	{
		applyToCustomers.setSelected(false);
		searchField.setValue(new EDynArray());
		table.setData(new EDynArray());
		if (useStax)
		{
			overrideGeocode.setValue(new EDynArray());
			setOverrideCheckBoxesEnabled(false);
		}

		// The id list may have grown or shrunk through New, Copy or Delete, so the ID field's
		// validation is rebuilt from it.
		exceptionGroupID.setValidation(new DataValidation(exceptionGroupList, exceptionGroupList));
	}

	private void updateTable(String id, String oldID, int row)
	{
		if (!id.equals(""))
		{
			// Only the part before the first "~" is stored; for example, "84101~X" is stored as
			// "84101". The old code is removed only when it differs from the new one, and the new
			// code is then added through addCode.
			String code = Tools.field(id, "~", 1);
			table.setValueAtAbsolute(code, row, 0, false);
			if (!oldID.equals("") && !oldID.equals(code))
				exceptionGroup.removeCode(oldID);
			exceptionGroup.addCode(code);
		}
		else
		{
			// A cleared cell removes the old code from the group.
			exceptionGroup.removeCode(oldID);
		}
	}

	private boolean saveCurrentGroup(boolean deleteFlag)
	{
		// Returns false only when the user cancels. With no group, no id or no changes it returns
		// true without asking; with No it returns true and the edits are dropped when another
		// group loads.
		boolean saved = true;

		if (exceptionGroup != null)
		{
			if (!exceptionGroupID.getID().equals(""))
			{
				//If there are any changes found or a delete has been requested....
				if (exceptionGroup.hasChanged() || deleteFlag)
				{
					int option;

					if (deleteFlag)
						option = EclipseOptionPane.showDeleteDialog("delete", this, "MISC.DATA", new StringBuffer());
					else
						option = EclipseOptionPane.showSaveDialog("save", this);

					//On yes then do as asked
					if (option == EclipseOptionPane.YES_OPTION)
					{
						if (deleteFlag)
						{
							// The id is dropped from the list before the record is deleted, and
							// the list is then rewritten to the control record below. This rewrite
							// also happens on a plain save, so that new ids added by New or Copy
							// get stored.
							int pos = Tools.locate(exceptionGroupID.getID(), exceptionGroupList, 1, 1);
							exceptionGroupList.remove(1, pos);
							exceptionGroup.delete();
						}
						else
							exceptionGroup.save();

						Tools.writeRecord("CONTROL", controlRecordName, exceptionGroupList.raise(1));
					}
					else if (option == EclipseOptionPane.CANCEL_OPTION)
						saved = false;

					//If they say no, then just return
				}
			}
		}

		return saved;
	}

	/**
	 * Enables or disables all the menuItems based on the boolean variable passed in
	 * @param enabled
	 */
	private void setMenusEnabled(boolean enabled) {
		
		EMenu fileMenu = menus[0];
		
		Component[] menuItems = fileMenu.getMenuComponents();
		for (int i = 0; i<menuItems.length ; i++){
			// Items without a name, and the New and Exit items, are left alone, so a new group can
			// always be started and the window closed even when no group is selected.
			if (menuItems[i].getName()!=null &&!menuItems[i].getName().equals("New") &&!menuItems[i].getName().equals("Exit")){
				menuItems[i].setEnabled(enabled);
			}			
		}
		
	}
	
	/**
	 * Sets all the checkboxes for the override geocodes enabled or not
	 * @param enabled
	 */
	private void setOverrideCheckBoxesEnabled(boolean enabled) {
		// The boxes exist only when useStax is set, so callers only reach this when that layout
		// was built.
		stateCheck.setEnabled(enabled);
		countyCheck.setEnabled(enabled);
		cityCheck.setEnabled(enabled);
		cityLocalCheck.setEnabled(enabled);
		countyLocalCheck.setEnabled(enabled);
		
		/**
		 * If the check boxes are clicked the event gets processed in
		 * actionPerformed and sets config fields using the set*() methods.
		 * 
		 * So when the check boxes are set false here, the config fields
		 * are cleared as well.
		 * 
		 */
		if (!enabled){
			if (exceptionGroup != null) {
				exceptionGroup.setOverrideCity(false);
				exceptionGroup.setOverrideCityLocal(false);
				exceptionGroup.setOverrideCounty(false);
				exceptionGroup.setOverrideCountyLocal(false);
				exceptionGroup.setOverrideState(false);
			}
			stateCheck.setSelected(false);
			countyCheck.setSelected(false);
			cityCheck.setSelected(false);
			cityLocalCheck.setSelected(false);
			countyLocalCheck.setSelected(false);			
		}
	}

	
	/**
	 * Used only for the table column in the non-STAX layout.
	 */
	private class ZipStateGeoValidation extends Validation
	{
		
		public ZipStateGeoValidation()
		{
			super();
			
		}
		
		//Numbers and entries containing a "-" are validated as zip codes, anything else as a state
		@Override
		public int validate(final InputField field, final Object word, final boolean help, final String validation_mode)
		{
			int validationResult;
			String inputData = word.toString();
			
			try
			{
				// For example, "84101-1234" skips the parse and is checked as a zip code, "84101"
				// parses and is also checked as a zip code, and "UT" throws and is checked as a
				// state.
				if ( (!inputData.contains("-")) )
				{
					Long.parseLong(inputData);
				}
				
				validationResult = zipValidation.validate(field, word, help, validation_mode);
			}
			catch (NumberFormatException nfe)
			{
				
				validationResult = stateValidation.validate(field, word, help, validation_mode);
			}

			
			return validationResult;
		}
		
		private Validation stateValidation = new ControlValidation("VALID.STATES");
		private Validation zipValidation = new Validation("S:VERF.ZIP.CODE", "");
		
	}
	
	
	/**
	 * The ID field is the main selector; its change event saves the current group and loads the
	 * newly chosen one.
	 */
	private InputField exceptionGroupID;
	private InputField overrideGeocode;
	
	private EclipseCheckBox applyToCustomers;
	private InputField searchField;
	private EclipseTable table;
	/**
	 * Filled in frameOpened and used only to check what is typed into the search field.
	 */
	private EDynArray validStateList = new EDynArray();
	
	//Control list of all the tax exception groups
	private EDynArray exceptionGroupList = new EDynArray();
	
	/**
	 * Read once when the pane is created; it decides which header widgets and which table
	 * validation are built.
	 */
	private boolean useStax = Tools.uniBoolean(Common.getField(52));
	
	/**
	 * Stays null until an id is chosen or created; the search field checks for this before adding
	 * codes.
	 */
	private TaxExceptionGroup exceptionGroup;
	
	private EclipseCheckBox stateCheck;
	private EclipseCheckBox cityCheck;
	private EclipseCheckBox countyCheck;
	private EclipseCheckBox cityLocalCheck;
	private EclipseCheckBox countyLocalCheck;
	
	private EMenu[] menus;
	
	
	
	//LOGGING
	private static final String CLASS_NAME = TaxExceptionGroupMaint.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
	/**
	 * Used as the key for both the record lock and the stored list of group ids, so all three uses
	 * refer to the same CONTROL record.
	 */
	private static String controlRecordName =  "PROD.TAX.EXP.GRPS";

}
