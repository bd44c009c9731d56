package com.obnedor.maintenance.forms;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The main Printer Settings maintenance class for Eclipse Forms.&nbsp; Printers are created and maintained 
 * in this class.&nbsp; Printers may also be copied and deleted, tray mapping modified, form type assignment
 * and trays assigned and a test print for each printer can be sent to each printer to determine that all
 * configuration settings are correct.
 * <p>
 * The driver object will return dynamic arrays containing information for the selected <code>Printer</code> and 
 * the application will parse this dynamic array of information into the appropriate array elements.
 * </p>
 */ 
public class EclipseFormsPrinterSettings extends Switchable implements ActionListener,InputChangeListener,TableInputChangeListener {
	
	protected boolean changed;
	protected boolean newPrinter;
	protected boolean allowClose;  // used during save to indicate whether or not we can actually close the window
	private boolean printerUpdated;
	
	protected EMenuItem copyMenuItem;
	protected EMenuItem logMenuItem; // used to track the logMenuItem so we can enable it for valid printers.
	protected InputField eclipsePrinterName;
	protected InputField networkPrinterPath;
	protected BranchInputField printerBranch;
	protected EclipseTable trayTable;
	protected EButton testPrintButton;
	protected EButton refreshPrinterButton;
	protected EclipseCheckBox manualOverride;
	protected EclipseTableColumn traysColumn;
	protected EclipseTableColumn formsColumn;
	
	protected String svPrinterPath;				// saved Printer Path
	protected EDynArray driverInfo;					// dynamic array returned by driver object with all printer info, tray map and supported form types
	protected EDynArray printerInfo;					// dynamic array	with printer data for printer selected
	protected EDynArray svPrinterInfo;					// dynamic array	with saved printer data for printer selected
	protected EDynArray printerIDList;					// dynamic array	with list of printer IDs matching the list of printers in the printerList combo box
	protected EDynArray validPrinters;
	protected EDynArray useTrays;					// dynamic array	with trays selected to use in printer
	protected EDynArray formTableData;					// dynamic array containing information on what trays forms are mapped to
	protected EDynArray traysNoLongerValid;			// dynamic array containing list of trays that no longer match up to trays in printer. 
	protected EDynArray addlFormTableData;              // dynamic array with list of any information/forms in local data not found in the driver data
	protected EDynArray remitCtrlData;                  // dynamic array with list of in-use supported remit control form types
	protected EDynArray allPrinterLocs;					// dynamic array	with all branch locations assigned to this printer
	protected EDynArray brPrinterLocs;					// dynamic array	with branch locations assigned to this printer for this branch
	protected EDynArray assignedPrinterLocs;			// dynamic array containing those branches assigned to the printer and branch
	
	protected DataValidation printerFormTypes = new DataValidation("");	// list of all form types
	protected DataValidation printerList = new DataValidation(""); 		// list of all printers
	
	protected EDynArray formsNotAssigned;
	protected EDynArray validTrays;
    
    protected static final int UPD_RECORD = 1;
    protected static final int DEL_RECORD = 2;
    protected static final int NEW_RECORD = 3;

    protected static final String helpid = "eclipseformsprintermaintenance~";
    protected static Logger LOGGER = Logger.getLogger(EclipseFormsUserControl.class);

	/**
	 * Class constructor.
	 */
    public EclipseFormsPrinterSettings () {
		super();
		init();
	}

    
    protected void init() {

    	//Initialize.
		changed = false;
	  
  	//Get list of printers for combo box
  	getPrinterList();     	

  	//Get list of printers with reselect drivers for combo box
  	getValidPrinters();     	
		
  	//Initialize eclipse printer path input field.
		eclipsePrinterName = new InputField(helpid + "eclipsePrinterName",printerList,60,true);
	  
	  //Initialize the input field.
		networkPrinterPath = new InputField(helpid +  "networkPrinterPath",new DataValidation(validPrinters),60,false);

	  //Initialize the printer branch field.
		printerBranch = new BranchInputField(helpid +  "printerBranch", 10,false);
	  
	  //Set the input card properties.
		eclipsePrinterName.setPreferredWidth(25);
		networkPrinterPath.setPreferredWidth(25);
	  
		//build new printer button
		EButton addPrinter = new EButton(helpid +  "addPtr","New Printer",ImageLoader.getImageIcon("printer_16.png"));
		addPrinter.setActionCommand("New Printer");
		addPrinter.setMnemonic('w');
		addPrinter.addActionListener(this);
		
		//build change Printer button
		EButton chgPrinterButton = new EButton(helpid + "chgPtrPath","Change Printer",ImageLoader.getImageIcon("printer_16.png"));
		chgPrinterButton.setActionCommand("Change Printer");
		chgPrinterButton.setMnemonic('n');
		chgPrinterButton.addActionListener(this);

		//Build the printer name panel.
		JPanel ptrName = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc = Tools.createConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;

		//Add the input fields to the screen.
		gc.gridx = 0; 
		gc.gridy = 0;	
		gc.weightx = 0.25;
		ptrName.add(new ELabel("", "Eclipse Printer Name"), gc); 
		gc.gridx++;
		gc.weightx = 0.50;
		ptrName.add(eclipsePrinterName, gc);
		gc.gridx++;
		gc.weightx = 0.25;
		ptrName.add(addPrinter, gc);
		gc.gridx = 0; 
		gc.gridy++;
		gc.weightx = 0.25;
		ptrName.add(new ELabel("", "Network Printer Name"), gc); 
		gc.gridx++;
		gc.weightx = 0.50;
		ptrName.add(networkPrinterPath, gc);
		gc.gridx++;
		gc.weightx = 0.25;
		ptrName.add(chgPrinterButton, gc);
		gc.gridx = 0; 
		gc.gridy++;
		gc.weightx = 0.25;
		ptrName.add(new ELabel("", "Printer Branch"), gc);
		gc.gridx++;
		gc.weightx = 0.50;
		ptrName.add(printerBranch, gc);
		gc.gridx++;
		gc.weightx = 0.25;
		ptrName.add(new ELabel("", ""));

		//Listen for events.
		eclipsePrinterName.addInputChangeListener(this);
		networkPrinterPath.addInputChangeListener(this);
		printerBranch.addInputChangeListener(this);

		//Disable the input fields.
		networkPrinterPath.setEnabled(false);
		printerBranch.setEnabled(false);

		//Build the tray table.
		trayTable = null;
		EclipseTableColumn [] cols = new EclipseTableColumn [3];
	    cols[0] = TableColumnFactory.createCheckBoxColumn("Allow Use?");
	    cols[1] = TableColumnFactory.createInputTableColumn("Trays",null,35,true,false,true,30);
	    cols[2] = TableColumnFactory.createInputTableColumn("Form Type",printerFormTypes,35,true,false,true,25);
	    traysColumn = cols[1];
	    formsColumn = cols[2];
	    traysColumn.setEditable(false);
	    formsColumn.setEditable((true));
	    trayTable = new EclipseTable(cols,false,true,false);
	    trayTable.setHelpID("trayTable");
	    trayTable.setEnterToTabMap();
	    trayTable.addTableInputChangeListener(this);

		//Build the test print button.
		testPrintButton = new EButton(helpid + "testprint","Print Test Page",ImageLoader.getImageIcon("print.gif"));
		testPrintButton.setMnemonic('P');
		testPrintButton.setActionCommand("Print");
		testPrintButton.addActionListener(this);
		testPrintButton.setEnabled(false);

		//Build the refresh button.
		refreshPrinterButton = new EButton(helpid + "refreshprinter","Refresh Printer Settings",ImageLoader.getImageIcon("refresh_16.png"));
		refreshPrinterButton.setMnemonic('R');
		refreshPrinterButton.setActionCommand("Refresh");
		refreshPrinterButton.addActionListener(this);
		refreshPrinterButton.setEnabled(false);
		
		//Build the manual override check box.
		manualOverride = new EclipseCheckBox(helpid + "manualoverride","Manual Override");
		manualOverride.setMnemonic('O');
		manualOverride.setActionCommand("Override");
		manualOverride.addActionListener(this);
		manualOverride.setEnabled(false);
		
		//Add the buttons to the panel.
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		gc = Tools.createConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.gridy = 0; 
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		buttonPanel.add(manualOverride, gc);
		gc.gridx++;
		buttonPanel.add(testPrintButton, gc);
		gc.gridx++;
		buttonPanel.add(refreshPrinterButton, gc);
   		
		//Build Tray panel
		JPanel tTable = new JPanel(new BorderLayout());
		tTable.setBorder(BorderFactory.createTitledBorder("Trays in this Printer"));
		tTable.add(trayTable.getScrollContainer(), BorderLayout.CENTER);
		tTable.add(buttonPanel, BorderLayout.SOUTH);

		//Set the current panel layout properties.
		setLayout(new BorderLayout());
		add(ptrName, BorderLayout.NORTH);
		add(tTable, BorderLayout.CENTER);

		eclipsePrinterName.requestFocus();
	}

  /**
   * Get Printer List from driver object.
   *
   * The subroutine returns a list of printer names and a list of printer
   * IDs.  The names are loaded into the printer list validation object and
   * the IDs are kept in printerIDList.
   *
   * @return		validation object containing the list of printer names
   * @see		com.obnedor.DataValue
   */
    public DataValidation getPrinterList() { 

    	EDynArray ptrList = new EDynArray();
		EDynArray ptrIDList = new EDynArray();
		printerIDList = new EDynArray();
		EclipseSubroutine subr;
		
		try {
			subr = new EclipseSubroutine("ECL.FORMS.GET.PTR.LIST",3);
			subr.call();
			ptrList.setValue(subr.getArg(0));
			ptrIDList.setValue(subr.getArg(1));
		}
		catch(SessionException se) {
	  	   // Log the error and return an empty list
		   LOGGER.error("Could Not Get Printer Listing", se);
		}
		printerList.setDataList(ptrList);  // Add the printer list to the validation object
		printerIDList.setValue(ptrIDList);
  	    return printerList;
   }

  	/**
   * use driver object to get list of valid printers from print server.
   */
   	protected void getValidPrinters () {
   		EclipseFormsGetPrinterInfo	driverData = new EclipseFormsGetPrinterInfo();
   		validPrinters = driverData.getPrinterInfo("");
   	}

    /**
   * Retrieves the printer data for the selected printer from the local database,
   * stores it in printerInfo and populates the screen with it.
   *
   * The printer data has the following dynamic array structure:
   * 			<ul><li>Attribute 2  = Printer Path</li>
   * 			    <li>Attribute 3  = Printer Branch</li>
   * 			    <li>Attribute 4  = Printer Trays</li>
   * 			    <li>Attribute 5  = Printer Forms</li>
   * 			    <li>Attribute 6  = Printer Locations</li>
   * 			    <li>Attribute 7  = Manual Override</li>
   * 			    <li>Attribute 8  = Printer Name</li>
   * 			    <li>Attribute 9  = Additional Forms</li></ul>
   * @see		com.obnedor.EDynArray
   */
  	protected void getPrinterInfo () {

		
		String eclPtrID = getPrinterID();
		EclipseSubroutine subr;
		
		try {
			  subr = new EclipseSubroutine("ECL.FORMS.GET.PTR.INFO",3);
			  subr.setArg(0,eclPtrID);
			  subr.call();  // call driver subroutine to get printer data
			  printerInfo = new EDynArray(subr.getArg(1));
			}
		catch(SessionException se) {
  	       // Log the error and return an empty list
	       LOGGER.error("Could Not Get Printer Info", se);
	       printerInfo = new EDynArray();
		}

  	   // The fields are filled in a fixed order. Branch, trays, forms and locations are raised one
  	   // level because the record stores each of them lowered into a single attribute. savePrinter
  	   // lowers them again before writing.
  	   networkPrinterPath.setValue(printerInfo.get(2));	// display printer path
  	   printerBranch.setValue(printerInfo.get(3).raise(1));	// display printer branch
  	   trayTable.setData(printerInfo.get(4).raise(1)); // display trays with allowed status
  	   manualOverride.setSelected(printerInfo.get(7).toBoolean());  // display manual override status
  	   eclipsePrinterName.setValue(printerInfo.get(8));  // store printer name, if it's different from ld
       setFormTableData(printerInfo.get(5).raise(1));// store form table in object.
       setAddlFormTableData(printerInfo.get(9).raise(1)); // store any forms in local database that are not in driver data
	   setAssignedPrinterLocs(printerInfo.get(6).raise(1)); // store printer locations
	   
	   // Under manual override the driver is not asked for form types. The Form Type list is
	   // emptied, and the user may edit tray names and add or delete rows by hand.
	   if (manualOverride.isSelected()) {  // don't call the driver to populate form types 
	   	  printerFormTypes.setDataList("");
	   	  traysColumn.setEditable(true);
		  trayTable.setNewOk(true);
		  trayTable.setDeleteOk(true);
	   	}
	   else {
	   	  getPrinterFormTypes(networkPrinterPath.getID());  // display supported form types
	   	  traysColumn.setEditable(false);
	   	  trayTable.setNewOk(false);
		  trayTable.setDeleteOk(false);
	   	}

	   // svPrinterPath and svPrinterInfo are set last, after every field is loaded.
	   // getPrinterSettings restores svPrinterPath when the user rejects a new path. svPrinterInfo
	   // refers to the same array as printerInfo, so later sets on printerInfo also appear in
	   // svPrinterInfo.
	   svPrinterPath = printerInfo.get(2).toString();     // store networkPrinterPath, if it's different from ld
	   svPrinterInfo = printerInfo; 		  // store printer list to see if any changes were made.

  }
    
    /**
     * Sets the form table data
     * 
     * @param		formData
     */
      protected void setFormTableData(EDynArray formData) {
  		formTableData = formData;
  	   }

      /**
       * Gets the form table data
       * 
       * @return		formTableData
       */
      protected EDynArray getFormTableData() {
  		return formTableData;
  	   }
      
      /**
       * Clears the tray assignment of every form that is mapped to one
       * of the given trays.
       *
       * @param		trayList the trays to remove from the form mapping
       */
      protected void removeTraysFromTableData(EDynArray trayList) {
     	 int formCnt = formTableData.dcount();
     	 for (int i = 1; i <= formCnt; i++) {
     		 // currTray is assigned here but never read before it is overwritten. Only the first
     		 // value of attribute 3, curTray, decides whether the whole tray entry for this form
     		 // is cleared.
     		 String currTray = formTableData.get(i,3).toString();
	 		 String curTray = formTableData.get(i,3,1).toString();
	 		 // A position greater than zero means the tray is in trayList. The whole attribute 3
	 		 // of that row is then blanked, not only its first value.
	 		 int pos = Tools.locate(curTray,trayList,0);
	 		 if (pos > 0) {
     			 currTray = "";
	 			 formTableData.set(i,3,currTray);
	 		 }
	 	 }
      }

      /**
       * Sets the additional form table data.  These forms will have a status
       * of unused/deleted on the form.
       * 
       * @param		addlFormData
       */
         protected void setAddlFormTableData(EDynArray addlFormData) {
     		 addlFormTableData = addlFormData;
     	   }

         /**
          * Gets any additional form table data.  These forms will have a status
          * of unused/deleted on the form.
          * 
          * @return		addlFormTableData
          */
         protected EDynArray getAddlFormTableData() {
     		return addlFormTableData;
     	   }
         
         
    /**
     * Use the driver object to populate the Form Types combo box list with the
     * forms supported by the printer.
     * 
     * @see		com.obnedor.DataValue
     */
    protected void getPrinterFormTypes (String printerPath) {
    	
    	EclipseFormsGetPrinterInfo	driverData = new EclipseFormsGetPrinterInfo();
		printerFormTypes.setDataList(driverData.getPrinterInfo(printerPath).get(2));
		
	}
    
    protected EDynArray getValidForms () {
    	return printerFormTypes.getDisplayList();
    }

    //Get Printer Path ID
    protected String getPrinterID() {
    	// An empty name makes getIdFromPrinterName use the name currently selected in
    	// eclipsePrinterName.
    	return (getIdFromPrinterName(""));
    }

    
    //Get Printer Name
    protected String getPrinterName() {
    	return (printerInfo.toString(8));
    }

       
    //Get ID from printer name
    protected String getIdFromPrinterName(String printerName) {
  	  	String eclPtrName = "";
  	  	
  	  	if (printerName.equals("")) {    	
	  	  	// get currently selected printer path from the printerList InputField
	  	  	eclPtrName = eclipsePrinterName.getID();
  	  	}
  	  	else {  // look for ID from printerName passed in
  	  		eclPtrName = printerName;
  	  	}
	  	// Printer names and IDs are kept as two parallel lists from ECL.FORMS.GET.PTR.LIST, so the
	  	// position of a name in the display list is used as the index into printerIDList. If the
	  	// name is not found, the result depends on what locate returns for a miss.
	  	EDynArray ptrList = printerList.getDisplayList();  // get list of printer names to match up to list of printer IDs
  		int pos = Tools.locate(eclPtrName, Tools.raise(ptrList,1) ,0);
  		String ptrID = printerIDList.get(1,pos).toString();	
  		return ptrID;
  	  }

  
  /**
   * Adds the printer maintenance selections to the File menu.
   *
   * @return  An array of JMenuItem containing the File menu selections.
   * @see 		javax.swing.JMenuItem
   */
   @Override
   protected JMenuItem [] getAdditionalFileMenuItems() {
   	 
   	 // The File menu items fire action commands equal to their labels, which actionPerformed
   	 // matches by string. Renaming a label without also changing the matching branch in
   	 // actionPerformed stops that item from working.
   	 EMenuItem [] items = new EMenuItem[5];
     items[0] = new EMenuItem("Next Item");
     items[0].setMnemonic('N');
     items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD,InputEvent.CTRL_DOWN_MASK,false));
     items[0].addActionListener(this);
     items[1] = new EMenuItem("New Printer");
     items[1].setMnemonic('w');
     items[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,InputEvent.CTRL_DOWN_MASK,false));
     items[1].addActionListener(this);
     items[2] = new EMenuItem("Save");
     items[2].setMnemonic('S');
     items[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_DOWN_MASK,false));
     items[2].addActionListener(this);
     items[3] = new EMenuItem("Copy Printer");
     items[3].setMnemonic('y');
     items[3].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,InputEvent.CTRL_DOWN_MASK,false));
     items[3].addActionListener(this);
     // A reference to the Copy item is kept so the copy action can disable it and clearAndRestart
     // can enable it again.
     copyMenuItem = items[3];  // pointer to the copy menu item so we can enable it if needed.
     copyMenuItem.setEnabled(true);
     items[4] = new EMenuItem("Delete Printer");
     items[4].setMnemonic('D');
     items[4].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,InputEvent.CTRL_DOWN_MASK,false));
     items[4].addActionListener(this);
     return items;

  }
  
  /**
   * Handles all events for the component.
   *
   * @param    evt  Contains the event that has occurred.
   */
  @Override
  public void actionPerformed(ActionEvent evt) {

    //Get the action command.
    String action = evt.getActionCommand();
    //Check the action command.
	  if (action.equals("Save")) {
		// Saving stops early on failure so that nothing further happens after a rejected save.
		// newPrinter chooses between insert and update.
		if (newPrinter) {		// saving a new printer
	  	   if (!savePrinterSettings(NEW_RECORD)){  // if save fails
	  	   	return;
	  	   }
		}
		else {	// updating an existing printer
  	       if (!savePrinterSettings(UPD_RECORD)){  // if save fails
  	       	return;
  	       }
		}
      } 
	  else if (action.equals("New Printer")) { // go to Printer Setup Wizard
		  addNewPrinter();
      }
	  else if (action.equals("Change Printer")) {  // go to enable reselect printer
		  if (!isPrinterLoaded()) {
			  return;
				   }
		  networkPrinterPath.setEnabled(true); // enable networkPrinterPath
      }
	  else if (action.equals("Next Item")) {  // User clicked next combo box option screen.
		  if (!isPrinterLoaded()) {
			  return;
		  }
		  // The user is not allowed to move to another printer while there are unsaved changes.
		  // The error is shown instead of clearing the screen, so no edits are lost.
		  if (changed) {  	// if data was changed
			  String errorMessage = "You must save settings to current printer first!";
			  EclipseOptionPane.showErrorMessage(helpid + "savecurrent",getContentPane(),errorMessage,"Save Settings");
		  }
		  else { // clear the screens for a new printer
			  clearAndRestart();
		  }
      }
	  else if (action.equals("Refresh")) {  // User clicked Refresh Printer button
		  getPrinterSettings(); 
      }
      else if(action.equals("Override")){  // User turned on/off manual override
        // Turning override on only unlocks the tray table. Turning it off re-reads the driver
        // settings, and if the user cancels that refresh, override is switched back on, so the
        // table is never left locked without driver data.
        if (manualOverride.isSelected()) {
          traysColumn.setEditable(true);
  		  trayTable.setNewOk(true);
  		  trayTable.setDeleteOk(true);
          }
          else {	  	      	
	      	  if (!getPrinterSettings()) {  //get printer settings to refresh trays and forms
		          manualOverride.setSelected(true); 
	          }
          }
      }
      else if (action.equals("Delete Printer")) {  // delete the current printer
    	  // DEL_RECORD skips the tray check in savePrinter. The screen is cleared whether or not
    	  // the delete call succeeds.
    	  if (deletePrinter()) {  // if user confirmed the delete
    	  	savePrinterSettings(DEL_RECORD);
      	  	clearAndRestart();
    	  }
      }
      else if (action.equals("Copy Printer")) { // go to Copy Printer
    	  if (copyPrinter()) {
    		  // Marking the copy as new makes the next save insert a record under the new name
    		  // instead of updating the source printer.
    		  newPrinter = true;  // prevent update of original printer in DB
    		  copyMenuItem.setEnabled(false);
                      
    	  }
      }
      else if (action.equals("Print")) { // print test page
    	  if (!checkTrayAssignment()) {
    		  return;
    	  }
    	  printTestPage();
      }
  }
  
  /**
   * Prompt for new printer name and copy current printer to new printer.
   * 
   * @return  true if copy was successful.
   */
  protected boolean copyPrinter() {
	 
	  if (!isPrinterLoaded()) {
		  return false;
	  }
	  
	  String message = "Eclipse Printer Name";
	  EDynArray ans = EclipseOptionPane.showInputDialog(helpid + "copyPrinter",getContentPane(),message, "Copy Printer", "", 20);
	  // A null answer (cancel) or an empty name aborts the copy.
	  if (ans == null || ans.equals(1,""))
		  return false;
	  // The new name is checked against existing printer IDs, so a copy can never overwrite a
	  // printer that already exists.
	  boolean printerExists = Tools.findString(ans.get(1).toString(),printerList.getIDList()); // check if the new name is already in use
      if (printerExists) {
      	String errMsg = "Printer already exists. Copy failed.";
      	EclipseOptionPane.showErrorMessage(helpid + "existingPrinterName",getContentPane(),errMsg,"Printer Exists");
      	return false;
      }

     	else {
    	   String newEclPtrName = ans.get(1).toString();
   	       // Only the name field and the title change. The loaded trays, forms and locations
   	       // become the data for the new printer, and changed=true forces a save prompt.
   	       eclipsePrinterName.setID(newEclPtrName);
		   eclipsePrinterName.setDisplayString(newEclPtrName);
   	       setTitle(getTitle() + " - " + newEclPtrName);
   	       changed = true;
	       return true;
     	}
    	  
  }
  
  /**
   * Give user chance to avoid accidental printer deletion.
   * 
   * @return  true if the user confirmed the deletion.
   */
  protected boolean deletePrinter() {
	 
	  if (!isPrinterLoaded()) {
		  return false;
	  }

	  String printerName = eclipsePrinterName.getID(); // current printer name
	  String msg = "Do you want to continue?";
	  // The dialog returns 6 for a yes answer; any other answer cancels the delete.
	  int resp = EclipseOptionPane.showConfirmDialog(helpid + "deletePrinter",getContentPane(),msg, "Delete Printer - " + printerName, 5, 2);  
	  if (resp != EclipseOptionPane.YES_OPTION) {  
		return false;
	  }
	  
	return true;
	  
  }
  
  /**
   * Clear the display so the next printer can be loaded.
   */
  protected void clearAndRestart() {
	  
	  eclipsePrinterName.setValue("");
	  networkPrinterPath.setValue("");
	  printerBranch.setValue("");
  	  setTitle(getTitle());
	  trayTable.clearTable();
	  networkPrinterPath.setEnabled(false);
      printerBranch.setEnabled(false);
      manualOverride.setEnabled(false);
      testPrintButton.setEnabled(false);
      refreshPrinterButton.setEnabled(false);
      copyMenuItem.setEnabled(true);
      logMenuItem.setEnabled(false);
	  trayTable.setEnabled(false);
	  getPrinterList();
	  setFormTableData(new EDynArray(""));
	  setAssignedPrinterLocs(new EDynArray(""));
      setAllPrinterLocs(new EDynArray(""));
      setBrPrinterLocs(new EDynArray(""));
	  changed = false;
	  eclipsePrinterName.requestFocus();
	  
  }
  
  /**
   * Re-load current printer.
   *  
   */
  protected void reloadPrinter() {
	  
	  // Reloading discards unsaved edits by re-reading the stored record, and it also resets the
	  // invalid-tray list.
	  if (!isPrinterLoaded()) {
		  return;
	  }

	  getPrinterInfo();
	  setAvailTrays();
	  setLocsTableData();
	  traysNoLongerValid = new EDynArray("");  // clear list
	  changed = false;

  }
  
  /**
   * Set the title of the window.
   * 
   * @param    title  String containing the new window title. 
   */
  protected void setTitle(String title) {
		getContentPane().setTitle(title);
  }

  /**
   * Get the title of the window.
   * 
   * @return  String containing the window title. 
   */
   @Override
  public String getTitle() {
		return("Eclipse Forms Printer Maintenance");
	}

   /**
    * Sends test page to printer.
    */
   private void printTestPage() {
   			
	  // check if tray is selected on the trayTable to print to
	  
	  EDynArray trays = new EDynArray();  // list of trays to send test print to
	  EDynArray formTypes = new EDynArray(); // form type to send to tray
	  boolean atleastOneTraySelected = false;
	  int rowCount = trayTable.getRowCount();
	  int trayCnt = 0;
	  // Selected rows are collected into 1-based parallel arrays of tray and form so that each
	  // test print pairs the right tray with its form type.
	  for (int tableRow = 0; tableRow < rowCount; tableRow++) {
	      if (Tools.uniBoolean(trayTable.getIDValueAt(tableRow,0))) {  // Check if the tray is selected
	    	 trayCnt++;
	    	 String trayId = trayTable.getDisplayValueAt(tableRow, 1);
	    	 String formId = trayTable.getDisplayValueAt(tableRow, 2);
	    	 trays.set(trayCnt, trayId);
	    	 formTypes.set(trayCnt, formId);
	         atleastOneTraySelected = true;		
	      }
	  }
	  if (atleastOneTraySelected) {
	      String printerName = eclipsePrinterName.getID(); // current printer name
          String printerPath = networkPrinterPath.getID();
	      EclipseFormsPrintTestPage testPage = new EclipseFormsPrintTestPage();
	      for (int tCnt = 1; tCnt <= trayCnt; tCnt++) {	          
	    	  String printerTray = trays.get(tCnt).toString();
	          String printerForm = formTypes.get(tCnt).toString();
	          String printerResponse = testPage.printTestPage(printerName, printerPath,printerTray, printerForm);
	          // A non-empty response from the test print is shown to the user, prefixed with the
	          // tray name. An empty response means that tray printed without a message.
	          if (!printerResponse.equals("")) {
	             EclipseOptionPane.showMessageDialog("printTestPage", getContentPane(), printerTray + ": " + printerResponse);
	          }
	      }	
	  }
	  else { // error - require tray selection
       String trayMsg = "Please select a tray to send a Test Page to.";
       EclipseOptionPane.showErrorMessage("f3", getContentPane(),trayMsg);
	  }

   }
   /**
    * Changes have been made to the printerName InputField,
    * networkPrinterPath InputField, etc.  Take appropriate action.
    * 
    * @param	  evt
    */
   
   @Override
   public void inputValueChanged(InputChangeEvent evt) {
	   
   	   Object src = evt.getSource();
   	   String oldId = evt.getOldID();
   	   String newId = evt.getNewID();
   	   // On a printer switch, pending changes are offered for saving under the old name. If that
   	   // save fails, the old name is put back and loading the new printer is skipped.
   	   if (src.equals(eclipsePrinterName)) { 
   		// check if data has changed
   		   if (changed) {
   			   if (confirmPrinterSave(oldId)) {
   				   if (!savePrinter(oldId,UPD_RECORD)){ // if save failed, then re-load the old printer 
   				   	   eclipsePrinterName.setValue(oldId);
   					   return;
   				   }
   			   }
   		   }
		  String eclPtrName = newId;
		  getPrinterInfo();
		  setAvailTrays(); // update validTrays with selected trays.
		  setLocsTableData();
		  setTitle(getTitle() + " - " + eclPtrName);
		  trayTable.setEnabled(true);
		  printerBranch.setEnabled(true);
		  manualOverride.setEnabled(true);
		  testPrintButton.setEnabled(true);
		  refreshPrinterButton.setEnabled(true);
		  logMenuItem.setEnabled(true);
		  changed = false;
		  newPrinter = false;
		  copyMenuItem.setEnabled(true);
      
      	}
   	   else if (src.equals(networkPrinterPath)) {
   		   // A rejected or unreadable path returns focus to the path field. An accepted path locks
   		   // the field again and marks the printer as changed.
   		   if (!getPrinterSettings()) { // get printer settings and update trays and forms 
   		   	 networkPrinterPath.requestFocus();
   		   	 return;
   		   }
   		   else {  // mark data changed
   			   trayTable.requestFocus();
   	           networkPrinterPath.setEnabled(false);
   			   changed = true;
   		   }
   	   }
   	   else if (src.equals(printerBranch)) {
    	   setLocsTableData();
		   changed = true;
      	}

   }
   
   /**
    * Changes have been made to the tray table, take appropriate action.
    *
    * @param	  evt
    */
   
   @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
	   // Any table edit refreshes validTrays first, then rechecks the form-to-tray mappings
	   // against the new selection.
	   changed = true;
	   setAvailTrays();
	   checkTraysAllowed();
	  
   }
   
    /**
     * Calls the driver object to retrieve the trays and supported form types for the
     * network printer path entered and updates the tray table with them.  If the printer
     * information cannot be read, the user may either clear the tray information and
     * continue with manual override, or cancel and keep the current printer.
     *
     * @return		false if the user cancels or does not accept the changes
     * @see		com.obnedor.DataValue
     * @see		com.obnedor.EDynArray
     */
  	protected boolean getPrinterSettings () {
    	
  	// get form type information from driver object
   	 
	 String printerPath = networkPrinterPath.getID();
     EclipseFormsGetPrinterInfo	driverData = new EclipseFormsGetPrinterInfo();	
	 driverInfo = driverData.getPrinterInfo(printerPath);
	 // An empty tray list or an empty form list from the driver is treated as the printer being
	 // unreadable.
	 if ((driverInfo.get(1).equals(""))  ||
		     (driverInfo.get(2).equals(""))) { // could not access printer information
		 	String accessPtrErrMsg = "<html><body>The system cannot read the printer information for the printer entered.<br><br>";
		 	accessPtrErrMsg += "Select OK to accept the changes to the new printer and <b>clear the current tray information</b> or <br>";
		 	accessPtrErrMsg += "Select Cancel to abort changes and keep the current printer.<br><br></body></html>";
		 	int resp = EclipseOptionPane.showConfirmDialog(helpid + "printeraccesserror",getContentPane(),accessPtrErrMsg, "Unable to access printer information", 2, 2);
		 	// A dialog result of 3 is the OK choice in this dialog. Any other answer restores the
		 	// previous path, or clears the path when there was none, and reports failure.
		 	if (resp != EclipseOptionPane.OK_OPTION){
	            if (svPrinterPath.equals("")) {
	            	networkPrinterPath.setValue("");
		        }
	            else if (!svPrinterPath.equals("") && !svPrinterPath.equals(networkPrinterPath.getID())){
		         	networkPrinterPath.setValue(svPrinterPath); // put the printer back to what it was.
		        }
		 		return(false);
		 	}
		 	else { // clear the tray list and ensure changes are okay.
		        trayTable.clearTable();
		  	    traysColumn.setEditable(true);
		 		trayTable.setNewOk(true);
		 		trayTable.setDeleteOk(true);
		   	    manualOverride.setSelected(true); 
		   	    
		 	}
      }
	 else {
	 	 if (!updateTraysForms(driverInfo)) {	
	 		 if (svPrinterPath.equals("")) {
	            	networkPrinterPath.setValue("");
		     }
	         else if (!svPrinterPath.equals(networkPrinterPath.getID())){
	         	networkPrinterPath.setValue(svPrinterPath); // put the printer back to what it was.
	         }
			 return(false);
	 	 }
	 }
  	
	// Update the control data
	svPrinterPath = networkPrinterPath.getDisplayString(); // remember the accepted printer path
	   
	return(true);
	
	  }
  	
   /**
    * Use driver object data to update form types and trays information, unless the
    * user is not sure, then prompt to go forward.
    *
    * This method populates the applicable combo boxes and the user control panel.
    * 
    *
    * @param	driverInfo dynamic array returned from driver object with printer information.
    * @return       false if the user does not want to accept changes.
    * @see		com.obnedor.DataValue
    * @see		com.obnedor.EDynArray
    */
  	protected boolean updateTraysForms(EDynArray driverInfo) {
  		
  	int	resp;
  	
  	EDynArray driverTrays = new EDynArray(driverInfo.get(1));	
	EDynArray driverForms = new EDynArray(driverInfo.get(2));
	EDynArray newTrayInfo = new EDynArray();
	EDynArray newTrays = new EDynArray();
	String defaultFormType = getDefaultFormType(driverForms);
	printerFormTypes.setDataList(driverForms);
	// Trays from the driver are separated by value marks, so the count is the number of trays the
	// driver reports.
	int newTrayCnt = Tools.dcount(driverTrays,'\u00fd');	
    int rowCount = trayTable.getRowCount();
	  
	// Each driver tray keeps the Allow flag of the table row at the same position. Matching is by
	// position, not by name, and a new row defaults to "0" with the default form type. For
	// example, with 2 existing rows and 3 driver trays, row 3 starts as not allowed.
	for (int tCnt = 1; tCnt <= newTrayCnt; tCnt++) {
		String useTray = "0";
		if (tCnt <= rowCount) { // check if tray already exists on the list.
       	 String trayName = trayTable.getIDValueAt(tCnt -1,1); // get value for corresponding table column.
       	 useTray = trayTable.getIDValueAt(tCnt -1,0); // get value for corresponding table column.
       	 if (!trayName.equals("")) {
       	     // newTrays holds the names currently in the table, position for position, so they can
       	     // be compared with the driver list. Empty rows are skipped.
       	     newTrays.set(1, tCnt, trayTable.getIDValueAt(tCnt -1,1));
       	 }
   	 	}
	    newTrayInfo.set(tCnt, useTray + "\u00fd" + driverTrays.get(1,tCnt) + "\u00fd" + defaultFormType);
	}
	// An empty table is filled without asking, since there are no trays for the user to lose.
	if (trayTable.getData().equals("")) {  // tray list does not exist, so populate it.
		trayTable.setData(newTrayInfo); // no need to prompt for change if not applicable
		return true;
	}
		
	// The user is asked only when the tray names differ. Accepting replaces the table, rechecks
	// the form mappings and turns manual override off. Declining leaves the table unchanged and
	// returns false.
	if (!driverTrays.equals(newTrays)) {  // if tray names are different (exluding unused rows), then prompt for change.
        String printerName = eclipsePrinterName.getID(); // current printer name
	    String msg = "You are about to change your Printer Trays.  Continue?";
	    resp = EclipseOptionPane.showConfirmDialog(helpid + "refreshPrinter",getContentPane(),msg, "Refresh Printer Settings - " + printerName, 5, 2);  
		if (resp != EclipseOptionPane.YES_OPTION) {
			return(false); // return without doing anything else
		}
	    trayTable.setData(newTrayInfo);
	    setAvailTrays();
	    checkTraysAllowed();
		traysColumn.setEditable(false);    // don't allow manual override changes
		trayTable.setNewOk(false);
		trayTable.setDeleteOk(false);
		manualOverride.setSelected(false); // turned off manual override option
	}
	return true;
  }
    
  	/*
	 * For each selected tray on the table, ensure a Form Type is specified,
	 * else, show error message.
	 * 
     * @return	true if for each selected tray, have a corresponding form type
     */
    private boolean checkTrayAssignment() {
	  
	  // For each selected tray on the table, ensure a Form Type is specified
	  
	  int rowCount = trayTable.getRowCount();
	  for (int tableRow = 0; tableRow < rowCount; tableRow++) {
	      if (Tools.uniBoolean(trayTable.getIDValueAt(tableRow,0))) {  // Check if the tray is selected
	    	  // Both a tray name and a form type are required for every allowed row before a test
	    	  // page is sent.
	    	  if (trayTable.getDisplayValueAt(tableRow, 1).equals("") ||
	    	      trayTable.getDisplayValueAt(tableRow, 2).equals("")) {
	    		 // no form type or tray specified for a tray that is allowed
	    	     String trayMsg = "Tray and Form Type assignment required for all selected trays.";
	             EclipseOptionPane.showErrorMessage(helpid + "TrayFormRequired",getContentPane(), trayMsg, "Tray and Form Type required");
 	             return false;		
	    	  } 
	      }
	  }
	  return true;
	  
  }
  
  	/**
     * Use driver object data to retrieve a list containing the most likely default form type
     * for use with the printer.
     *
     * 
     * @param	driverForms dynamic array returned from driver object with forms information.
     * @return		String with the default form type for the printer
     * @see		com.obnedor.EDynArray
     */
    
  	protected String getDefaultFormType(EDynArray driverForms) {
	 		
	 	String defaultFormType = "";
        int count = driverForms.dcount(1);
	 	// The first pass looks for an exact "Letter" match. If there are several matches, the last
	 	// one wins.
	 	for (int i = 1; i <= count; i++) {	
	 		String formType = driverForms.get(1, i).toString();
			if (Tools.findString("Letter", formType)){
				if (formType.equals(("Letter"))) {  // found a full match
		 		   defaultFormType = formType;
		 		}
			}
		}
	 	// The fallback pass takes a form type that begins with "Letter " followed by a space,
	 	// again keeping the last match. If neither pass finds one, the result is empty.
	 	if (defaultFormType.equals("")){
	 		for (int i = 1; i <= count; i++) {
		 		String formType = driverForms.get(1, i).toString();
				if (Tools.findString("Letter", formType)){
					if (formType.startsWith("Letter ")) {  // found a form type starting with Letter
			 		   defaultFormType = formType;
			 		}
				}
			}
		}	 	
		
	return defaultFormType;
		
	  }
    
      /**
       * Update tray table to move any newly selected trays in the Tray Table to the valid Trays object. 
       */
      protected void setAvailTrays() {	
          String trayName;
          int trayTblCnt = trayTable.getRowCount();
          int trayCnt = 0;
    	  useTrays = new EDynArray();
    	  for (int tableRow = 0; tableRow < trayTblCnt; tableRow++) {
    	      if (Tools.uniBoolean(trayTable.getIDValueAt(tableRow,0))) {  // Check if the tray is selected
    	    	  trayCnt++;
    	    	  trayName = trayTable.getIDValueAt(tableRow, 1);
    	          useTrays.set(1, trayCnt, trayName);
    	    	  
    	      }
    	  }	
    	  // validTrays is rebuilt from scratch each time, holding only the rows whose Allow box is
    	  // ticked, in table order.
    	  setValidTrays(useTrays);
      }    
    
      /**
       * Set trays that are selected for printing. To be used to be able to ensure trays mapped for forms
       * are selected by user as trays to use with this printer.
       * 
       */
      public void setValidTrays (EDynArray availableTrays) {
    			validTrays = availableTrays;	
      }
      
      
     /**
      * Retrieve list of trays that are selected for printing.
      * 
      */
    public EDynArray getValidTrays () {
    	return(validTrays);
    }
    
    /**
     * Check assigned trays mapped to forms to ensure they are marked allow on the table.    
     * 
     * Any tray mapped to an allowed form that is no longer selected in the tray table is
     * stored in traysNoLongerValid and an error message is shown.
     * 
     * @return false if a form is mapped to a tray that is no longer selected
     */
    
      protected boolean checkTraysAllowed() {
    	  
    	   EDynArray trays = getSelectedTrays();

    	   boolean traysAssignedOk = true;
		   String trayMsg;
		   traysNoLongerValid = new EDynArray("");
		   
		   // first check form table data and ensure all trays mapped to forms are marked allow in the tray table.
		   
		   int formRowCount = formTableData.dcount();
		   String trayAssigned = "";
		   int invalidCnt = 0;
		   
           // go through formTableData and check if all allowed forms are assigned a tray properly.  If
		   // there is a discrepency, then store that tray name in traysNoLongerValid and prompt user.
		   
    	   for (int tableRow = 1; tableRow <= formRowCount; tableRow++) {
    	      // Only allowed forms are checked. Attribute 3 value 1 of a form row is the tray it
    	      // is mapped to, and forms with no tray are skipped here.
    	      if (Tools.uniBoolean(formTableData.get(tableRow,1))) {  // Check if the form is allowed
    	    	  trayAssigned = formTableData.get(tableRow, 3, 1).toString(); // get the tray assigned only if not null
    	    	  if (!trayAssigned.equals("")) {
    	    	      // A position below 1 means the mapped tray is not among the selected trays.
    	    	      // It is recorded once per offending form, so a tray can appear in the list
    	    	      // more than once.
    	    	      int pos = Tools.locate(trayAssigned,trays,0);
	    	    	  if (pos < 1) { // did not find in trays array.
	    	    		  invalidCnt++;
	    	    		  traysNoLongerValid.set(invalidCnt,trayAssigned);
	    	    	  }
    	    	  }
    	      }
    	    }
   
	    if (invalidCnt > 0) {
	    	trayMsg = "There are forms mapped to trays that are no longer selected on this printer. \n";
	    	trayMsg += "You must update all forms mapped to these trays.";
	        EclipseOptionPane.showErrorMessage(helpid + "invalidtray",getContentPane(), trayMsg, "Tray Assignment Error");
	        return false;
	    }
		// traysAssignedOk is always true at this point, since failure has already returned above.
		return traysAssignedOk;
    	
    }
    
   /**
     * Retreive list of trays that are selected for printing.
     * 
     */
    protected EDynArray getSelectedTrays () {
    	
        int trayRowCount = trayTable.getRowCount();
        EDynArray trays = new EDynArray();
  	    int trayCnt = 0;
        for (int tTableRow = 0; tTableRow < trayRowCount; tTableRow++) {
        	
        	if (Tools.uniBoolean(trayTable.getIDValueAt(tTableRow,0))) {  // Check if the tray is selected
        	   	trayCnt++;
        	    trays.set(trayCnt, trayTable.getDisplayValueAt(tTableRow, 1));
        	}
        }
         
        return(trays);
    	
    }
    
    /**
     * Check the forms table data to ensure that for each allowed forms type in the table a tray assignment exists.
     * 
     * 
     */ 
     protected boolean checkFormAssignment() {
    	 
   	     if (formTableData == null) {
   		    return true; // no forms table prompt, so get out
   	     }
   	   
   	     formsNotAssigned = new EDynArray();
  	     boolean retVal = true;
  	     
  	     int rowCount = formTableData.dcount();
  	     int formsCnt = 0;
  	     String formId;
	     for (int tableRow = 1; tableRow <= rowCount; tableRow++) {
	    	 // An allowed form whose whole tray attribute is empty is listed in formsNotAssigned,
	    	 // and the save must be blocked until it has a tray.
	    	 if (Tools.uniBoolean(formTableData.get(tableRow, 1).toString())) {  // Check if the form has been approved for use by the user
	    		 if (formTableData.get(tableRow, 3).equals("")) { 
	    			 // Check if tray name is empty
		    	     formsCnt++;
		    	     formId = formTableData.get(tableRow, 2).toString();
		             formsNotAssigned.set(formsCnt, formId);
	    	         retVal = false;
	    	           		
	    		 } 
	    	 }
	     }
	     if (!retVal) {
	    	String formsMsg = "Tray assignment required for all selected forms"; 
	        EclipseOptionPane.showErrorMessage(helpid + "trayRequired",getContentPane(), formsMsg, "Tray Assignment Required");
	        return false;
	     }
	     return retVal;
  }

     /**
      * Get list of printer locations for this branch.
      * 
      */
   public void setLocsTableData () {
		EclipseSubroutine subr;
		allPrinterLocs = new EDynArray();
        brPrinterLocs = new EDynArray();		

        try {
 		   subr = new EclipseSubroutine("ECL.FORMS.GET.PTR.LOCS",3);
 		   // Only argument 2, the branch ID, is sent. The call returns all locations in argument 0
 		   // and this branch's locations in argument 1. On failure both lists stay empty.
 		   subr.setArg(2,printerBranch.getID()); 
 		   subr.call();  // call driver subroutine to get printer locations
 		   allPrinterLocs = new EDynArray(subr.getArg(0));
 		   brPrinterLocs = new EDynArray(subr.getArg(1));
         }
        catch(SessionException se) {
 			// Log the error and return an empty list
 			LOGGER.error("Could Not Get Printer Locations Listing", se);
         }
 			
	}
      
     /**
      * Check if we have a printer loaded.
      * 
      * @return true if a printer is loaded. 
      */
      public boolean isPrinterLoaded() {
	    String printerName = eclipsePrinterName.getID(); // current printer name
   	    // An empty printer name means nothing is loaded. Every action that needs a printer returns
   	    // early on this check.
   	    if (printerName.equals("")) {
   		  return false;
   	    } 
   	   return true;
      }
      
      /**
       * Set list of printer locations assigned to this printer.
       * 
       */
    public void setAssignedPrinterLocs (EDynArray assignedLocs) {
		
    	assignedPrinterLocs = assignedLocs;
    }
       
    /**
 	* Retrieve list of currently assigned printer locations.
 	* 
     */
    public EDynArray getAssignedPrinterLocs () {
    	return(assignedPrinterLocs);
    }

    /**
     * Set list of all printer locations.
     * 
     */
  public void setAllPrinterLocs (EDynArray allLocs) {
		
  	allPrinterLocs = allLocs;
  }
     
  /**
	* Retrieve list of all printer locations.
	* 
   */
  public EDynArray getAllPrinterLocs () {
  	return(allPrinterLocs);
  }

  /**
   * Set list of branch printer locations.
   * 
   */
public void setBrPrinterLocs (EDynArray brLocs) {
	
	brPrinterLocs = brLocs;
	
}

   /**
	* Retrieve list of branch printer locations.
	* 
    */
   public EDynArray getBrPrinterLocs () {
	  return(brPrinterLocs);   
   }    

   /**
	* Creates and displays the Printer Setup Wizard.
	* 
    */
   private void addNewPrinter() {

	   EclipseFormsPrinterSetupWizard efpsw = new EclipseFormsPrinterSetupWizard();	
	   // The wizard is shown modally, so the printer list is refreshed only after it closes, and
	   // only if a printer was actually created.
	   EclipseWindowController.showDialog(getContentPane(),efpsw,true,true);
	   boolean printerCreated = efpsw.newPrinterCreated();  // check if a printer was added
	   if (printerCreated) {
           getPrinterList();  // refresh printer list after adding new printer.
	   }
	   
   }

	   /**
		* Load a new printer and printer settings into the window.
	    * 
		*  @param  printerName  Printer name to load.
		*/
		protected void loadPrinter(String printerName) {
			
			loadPrinter(printerName,"");
			
		}
		
	   /**
		* Load printer and printer path into the window.
	    * 
		*  @param  printerName  Printer name to load.
		*  @param  printerPath	Printer path 
		*/
		protected void loadPrinter(String printerName, String printerPath) {
			eclipsePrinterName.setValue(printerName);
			getPrinterInfo();
			setAvailTrays();
			setLocsTableData();
			setTitle(getTitle() + " - " + printerName);
			trayTable.setEnabled(true);
			printerBranch.setEnabled(true);
			manualOverride.setEnabled(true);
			testPrintButton.setEnabled(true);
            logMenuItem.setEnabled(true);
			refreshPrinterButton.setEnabled(true);
			// A path passed in replaces the stored path and follows the same accept or reject flow
			// as a typed path change. If it is accepted, the printer is marked as changed.
			if (!printerPath.equals("")) { // request to use this printer instead
			
			    networkPrinterPath.setValue(printerPath);
			    networkPrinterPath.setEnabled(true);
   		        if (!getPrinterSettings()) {  // get printer settings and update trays and forms 
	   		   	 networkPrinterPath.requestFocus();
	   		   	 return;
   		        }
   		        else {  // mark data changed
	   			   trayTable.requestFocus();
	   	           networkPrinterPath.setEnabled(false);
	   			   changed = true;
   		        }
			}
			else {
	            // The record is read a second time here, so tray and location state built from the
	            // first read is replaced by fresh data.
	            getPrinterInfo();
				changed = false;
			}

		}
	
       /**
        * Allows the associated window to be closed.
        * 
        * @return  Boolean containing whether or not to allow the window to be closed.
        */
       @Override
       public boolean windowCloseAllowed() {
		 
		 //Set the default return.
		 boolean retval = true;
		 
		 //Check if the field has changed.
		 if (changed) {
		   //Prompt the user to save.
		   if (confirmSave()) {
			   if (newPrinter) {		// saving a new printer
			  	   if (!savePrinterSettings(NEW_RECORD)){  // if save fails
			      	 return false;
			  	   }
			   }
			   else {	// updating an existing printer
		  	       if (!savePrinterSettings(UPD_RECORD)){  // if save fails
		  	         return false;
		  	       }
			   }
		   } 
		   else {
             // Declining to save reverts the screen to the stored record, so the module is never
             // left showing unsaved edits.
             reloadPrinter();
		     changed = false;
		   }
		}

		//Return whether the window can be closed.
		return retval;
	}
	
	/**
	 * Save and update printer settings for the printer currently selected.
	 * 
     * @param	updateType Update|New|Delete
	 */
	protected boolean savePrinterSettings(int updateType) {
		
		return(savePrinter("",updateType));
	}
		
	/**
	 * Save and update printer settings for a specified printer
	 * 
	 * @param   printerName String containing the printer name to save (or the 
	 * 			current printer if none specified)
	 * @param   updateType type of record update to perform (update, new, delete)
	 */
	protected boolean savePrinter(String printerName,int updateType) {
		
 		if (!isPrinterLoaded()) {
  		   return false;
  	    }
 		
 		// Deletes skip the check for at least one selected tray. Inserts and updates require one.
 		if (updateType != DEL_RECORD) {  // if not deleting the printer, then check data fields.
			// ensure a tray is selected 
			EDynArray traysSelected = getSelectedTrays();
            
			if (traysSelected.equals("")) {
			   // no trays selected
			   String trayMsg = "";
		       trayMsg = "At least one tray must be selected on this printer.";
		       EclipseOptionPane.showErrorMessage(helpid + "notray",getContentPane(), trayMsg, "No Tray Selected");
			   return false;
			}
		}

  	    String ptrID = "";
   	    String ptrName = "";
  	    // An empty printerName saves the current printer. A name passed in is used when saving the
  	    // previous printer during a switch.
  	    if (printerName.equals("")) { 
  		   ptrID = getPrinterID();
  		   ptrName = eclipsePrinterName.getID();		   
  	    }
  	    else {  // get ID from printerName passed in
  		   ptrID = getIdFromPrinterName(printerName);
  		   ptrName = printerName;
  	    }
	    
	    String errMsg = "";
        EclipseSubroutine subr;
        // this data will update the ld with printer data for the printer selected.		    
		printerInfo.set(2,networkPrinterPath.getID()); // printer path
		printerInfo.set(3,printerBranch.getID()); // printer branch
		printerInfo.set(4,Tools.lower(trayTable.getData(),1)); // printer trays
		printerInfo.set(5,Tools.lower(getFormTableData(),1)); // printer forms
		printerInfo.set(6,Tools.lower(getAssignedPrinterLocs(),1)); // printer locations
  		printerInfo.set(7,manualOverride.isSelected()); // update manual override value
  		printerInfo.set(8,ptrName); // update printer name, if it's different from ld
 		// call the subroutine to update the printer data in the local database
		try {
			  subr = new EclipseSubroutine("ECL.FORMS.UPD.PTR.INFO",4);
			  subr.setArg(0,updateType);	  // update printer data
			  subr.setArg(1,ptrID);
			  subr.setArg(2,printerInfo);
			  subr.call();  
			  // Argument 3 returns an error text from the save. Anything that is not empty counts
			  // as a failed save.
			  errMsg = subr.getArg(3);
			}
		catch(SessionException se) {
			// Log the error and fail the save
		     LOGGER.error("Could not update printer settings", se);
  		     return false;
		}
			
		if (!errMsg.equals("")) {
		   EclipseOptionPane.showErrorMessage(helpid + "saveError",getContentPane(),"There was an error updating Printer settings.");
		  return false;
	    }
	  				  
	    // Flags are reset only after a successful call, so a failed save keeps the changed state
	    // and the prompts.
	    newPrinter = false;  // set newPrinter to false since we've added the printer to the list.
		changed = false;
		setUpdatedFlag(true);  // set flag to indicate update done.
		return true;
			
    }
		
	/**
	 * Confirm whether the user wants to save current printer changes before continuing.
	 *  @param    printerName  printer name to prompt to save.
	 *  @return	  boolean to indicate if user wants to save and proceed (yes), or not save and proceed (no)
	 */
	public boolean confirmPrinterSave(String printerName) {
		
		String ptrName = "";
  	    if (printerName.equals("")) { 
  		   ptrName = eclipsePrinterName.getID();		   
  	    }
  	    else {  // get ID from printerName passed in
  		   ptrName = printerName;
  	    }
		    
		{
		  //Ask the user.
		  boolean retVal = true;
		  int answer = EclipseOptionPane.showConfirmDialog(helpid + "saveChanges",getContentPane(),"Do you wish to save your changes?","Eclipse Forms Printer Maintenance - " + ptrName,5,2);
		  // The dialog returns 6 for a yes answer; any other answer, including cancel, is treated
		  // as not saving.
		  if (answer != EclipseOptionPane.YES_OPTION) {
		    retVal = false;
		  }
		  //Return the choice.
		  return retVal;
		}
	}
    
	/**
	 * Confirm whether the user wants to save current printer changes before continuing.
	 *  @return to indicate if user wants to save and proceed (yes), or not save and proceed (no)
	 */
	public boolean confirmSave() {
		   return confirmPrinterSave("");	
	}
    
	/**
	 * This method is called when the module is about to be selected.
	 * Method is used when the module is part of a switcher
	 * and the switcher is about to switch to the module.
	 */
	@Override
	protected void wasSelected() {
	}
	
	/**
	 * This method is called when the module is about to be deselected.
	 * If the module returns true, the switch button is allowed to change
	 * to the newly selected button and the module is deselected.  If the
	 * module returns false, the module is not deselected and the switch button
	 * is reset to the module's button.
	 */
	@Override
	public boolean willBeDeselected() {
		// Switching away from this module applies the same save-or-revert check as closing the
		// window.
		return windowCloseAllowed();
	}
	
	private void setUpdatedFlag(boolean uf) {
		printerUpdated = uf;
	}
	
	public boolean printerUpdated() {
		return printerUpdated;
	}

}
