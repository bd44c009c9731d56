/*
 * Edits one printer or fax record of the PRINT.PORT file. initContent gets the list of valid
 * numbers from the PRINTER.FAX.ARRAY subroutine and builds the form with most inputs locked.
 * inputValueChanged fills the form from the chosen record and unlocks the inputs once a usable
 * name is typed. The File menu actions gather extra data into fields: the fax setup result, an
 * alternate UNC path, the loadable forms dialog and the macro dialog. This data waits until
 * saveData, called from windowCloseAllowed, merges it with the form values and writes the record.
 * The menu array is built in getExternalMenus, so that must run before the listeners that enable
 * or disable its items.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;

public class AssignPrinterFax extends ContentPane implements ItemListener,KeyListener {

	private InputField printerFaxNoField, nameField, printerTypeField, printerFaxField, descriptionField;
	private TextAreaInput printerPathField;
	private EclipseRadioButtonGroup macroCheckBox_Group;
	private EclipseCheckBox yesNoMacros_CheckBox;
	private EMenu[] menu;
	/**
	 * Number given to the constructor; initContent makes the number field editable only when this
	 * is empty.
	 */
	private String printerFaxNumber;
	private EDynArray printerNameArray;
	private boolean IsValuechanged;
	private EDynArray uncInputArray;
	private EDynArray initial_loadable_data;
	private EDynArray macroArray = new EDynArray();
	/**
	 * Parts of the alternate UNC path; element 0 is passed to Fax Setup and saved at position 14.
	 */
	private String[] uncString = new String[50];
	private EDynArray printerIdArray;
	private MultipleInputDialog loadableScreen, macroScreen;
	/**
	 * Text returned by the Fax Setup dialog; when it is not empty, saveData builds the record from
	 * it instead of from the stored record.
	 */
	private String faxSetupReturnValue = "";
	public boolean IsDataSaved = false;
	/**
	 * Key of the PRINT.PORT record being edited, used for the reads, the delete and the write.
	 */
	private String printerId = new String();
	/**
	 * Stays true until getMacro has found the stored record, so later Show Macros calls reuse
	 * macroArray instead of appending the same values again.
	 */
	private boolean readMacroArray = true;
	
	/**
	 * Starts with an empty number, which leaves the number field editable.
	 */
	public AssignPrinterFax(){
		this("");
	}

	public AssignPrinterFax(String printerFaxNum) {
		printerFaxNumber = printerFaxNum;
	}
	
	public boolean getSaved(){
		return IsDataSaved;
	}

	public String getTitle(){
		return "Asssign Printer/Fax";
	}
	
	public boolean hasExternalMenus(){
		return true; 
	}
	
	/**
	 * Builds the menu array that the listeners read by index: Fax Setup is item 2, Show Macros
	 * item 4 and Reset Macros item 5. Fax Setup, both macro items and Locations start disabled.
	 */
	public Component[] getExternalMenus(){
		menu = new EMenu[2];
		menu[0] = new EMenu("File", 'F', this, this);
		menu[0].addItem("Delete", 'D', 'd', false, true);
		menu[0].addItem("Loadable Forms", 'L', 'l', false, true);
		menu[0].addItem("Fax Setup", 'F', 'f', false, true).setEnabled(false);
		menu[0].addItem("Alt UNC path", 'A', 'a', false, true);
		menu[0].addItem("Show Macros", 'M', 'm', false, true).setEnabled(false);
		menu[0].addItem("Reset Macros", 'R', 'r', false, true).setEnabled(false);
		menu[0].addItem("Locations", 'O', 'o', false, true).setEnabled(false);
		menu[0].addItem("Exit", 'X', 'x', false, true);
		return menu;
	}
	
	
	/**
	 * Handles changes to the number, printer/fax and name fields; a change from any source sets
	 * IsValuechanged.
	 */
	public void inputValueChanged(InputChangeEvent ev)
	{
		if (ev.getSource().equals(printerFaxNoField) && printerFaxNoField.getID() != null) 
		{
			String printerFaxnom = printerFaxNoField.getID();
			// Takes one dash-separated part of the chosen entry as the record key and writes that
			// key back into the field.
			printerId = Tools.field(printerFaxnom, "-", 1);
			printerIdArray = Tools.readRecord("PRINT.PORT", printerId.trim());
			printerFaxNoField.setValue(printerId);
			// A new ID is asked for again only when the first answer is "slave". The last answer
			// becomes the record ID.
			if (printerId.trim().equals("New"))
			{
				EDynArray option = EclipseOptionPane.showInputDialog("New Id", this, "Enter New ID:");
				String optionmade = option.toString();
				if (optionmade.toLowerCase().equals("slave")) {
					option = EclipseOptionPane.showInputDialog("New Id", this, "Enter New ID:");
					printerFaxNoField.requestFocus();
				}
				// The key is taken from the last dialog answer, so saveData later writes a new
				// record under it.
				printerId = option.toString(1);
			}
			else 
			{
				// Copies stored positions 1, 9, 20 and 22 into the form. This branch expects the
				// record to exist, because printerIdArray is used without a null check. Position 2
				// holds P for a printer; any other value shows as Fax.
				printerTypeField.setValue(printerIdArray.get(1).toString());
				nameField.setValue(printerIdArray.get(9).toString());
				if (printerIdArray.get(2).equals("P")) 
				{
					printerFaxField.setValue("Printer");
				}
				else 
				{
					printerFaxField.setValue("Fax");
				}
				descriptionField.setValue(printerIdArray.get(20).toString());
				printerPathField.setValue(printerIdArray.get(22).toString());
			}
		}
		if (ev.getSource().equals(printerFaxField)) 
		{
			// Only the Fax choice enables Fax Setup, menu item 2.
			if (printerFaxField.getID().equals("Fax")) 
			{
				menu[0].getItem(2).setEnabled(true);
			}
			else 
			{
				menu[0].getItem(2).setEnabled(false);
			}
		}
		// A non-empty name other than slave, in any letter case, unlocks the inputs that
		// initContent locked.
		if (ev.getSource().equals(nameField) && (!nameField.getID().equals("") &&
				!nameField.getID().toLowerCase().equals("slave"))) {
			printerTypeField.setEnabled(true);
			printerFaxField.setEnabled(true);
			descriptionField.setEnabled(true);
			printerPathField.setEditable(true);
			yesNoMacros_CheckBox.setEnabled(true);
		}
		IsValuechanged = true;
	}
	
	/**
	 * Closing always saves and never asks first. IsDataSaved is set true even when saveData wrote
	 * nothing because the name was empty.
	 */
	public boolean windowCloseAllowed() {
		saveData();
		IsDataSaved = true;
		return true;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		if (cmd.equals("Delete")) {
			int option = EclipseOptionPane.showConfirmDialog("Warning", this,
					"Are you sure you want to delete?", "CONFIRM DELETE");
			// Only OK deletes. The form is then reset to a blank printer entry, but printerId
			// keeps the deleted key.
			if (option == EclipseOptionPane.OK_OPTION) 
			{
				Tools.deleteRecord("PRINT.PORT", printerId.trim());
				printerFaxNoField.setValue("");
				nameField.setValue("");
				printerTypeField.setValue("");
				printerFaxField.setValue("Printer");
				descriptionField.setValue("");
				printerPathField.setValue("");
				yesNoMacros_CheckBox.setSelected(false);
				printerIdArray = null;
			}
		}
		if (cmd.equals("Loadable Forms"))
		{
			showLoadableForms();
		}
		if (cmd.equals("Fax Setup")) 
		{
			// With no alternate UNC path the dialog opens empty; otherwise it gets the path and
			// the current number. Its return value is kept for saveData.
			if (uncString[0] == null || uncString[0].equals(""))
			{
				faxSetupReturnValue = EclipseWindowController.showDialog(
					this, new FaxSetup(), true);
			}
			
			else 
			{
				faxSetupReturnValue = EclipseWindowController.showDialog(
						this, new FaxSetup(uncString[0].toString(), printerFaxNoField.getID()), true);
				
			}
		}
		if (cmd.equals("Alt UNC path")) 
		{
			uncInputArray = EclipseOptionPane.showInputDialog("Alt UNC Path", this, "Enter UNC Path:");
			String unc = uncInputArray.toString();
			uncString = unc.split("\u00fe");
		}
		if (cmd.equals("Locations")) 
		{
			
		}
		if (cmd.equals("Show Macros")) 
		{
			getMacro();
		}
		// Opens the macro dialog with no data and replaces any earlier macro dialog, so saveData
		// stores only what is entered here.
		if (cmd.equalsIgnoreCase("Reset macros"))
		{
			macroScreen = new MultipleInputDialog("ShowMacro",null,"","Reset Macros",null,20,10,true,"") ;
			macroScreen.showDialog(this);
		}
		if (cmd.equalsIgnoreCase("Exit")) 
		{
			this.closeWindow();
		}
	}

	/**
	 * Builds the record on top of the value FaxSetup returned, so fax settings are kept, or on the
	 * stored record when Fax Setup was not used. It then
	 * overwrites positions 1, 2, 3, 5, 9, 14, 20, 22 and 25, plus 6 for faxes and 26 to 28 once the
	 * macros were shown.
	 */
	private void saveData() {
		// finalData is the stored record only when Fax Setup returned nothing and the record
		// exists; otherwise it is built from the Fax Setup text.
		EDynArray storedRecord = Tools.readRecord("PRINT.PORT", printerId.trim());
		EDynArray finalData = (faxSetupReturnValue.equals("") && storedRecord != null)
				? storedRecord : new EDynArray(faxSetupReturnValue);
		finalData.set(1, printerTypeField.getID().trim());
		// Stores only the first letter of the choice, so Printer becomes P and Fax becomes F, the
		// letter inputValueChanged tests for; an empty choice stores an empty value.
		finalData.set(2, printerFaxField.getID().isEmpty() ? "" : "" + printerFaxField.getID().charAt(0));
		finalData.set(3, printerPathField.getDisplayString());
		finalData.set(9, nameField.getID());
		// With no alternate UNC path entered, position 14 is cleared.
		if(uncString != null && uncString[0]!=null) 
		{
			finalData.set(14, uncString[0]);
		}
		else
		{
			finalData.set(14, "");
		}
		finalData.set(20, descriptionField.getID());
		finalData.set(22, printerPathField.getDisplayString());
		if (macroScreen == null) 
		{
			finalData.set(25,"");
		}
		else 
		{
			// The dialog showed positions 25 to 28 as one list, which is now kept in 25 alone.
			finalData.set(25,macroScreen.getData());
			finalData.set(26,"");
			finalData.set(27,"");
			finalData.set(28,"");
		}
		// For a fax, positions 5 and 6 get the fixed text Fax and any forms list is dropped. For a
		// printer, position 5 holds the forms list, or is cleared when the forms dialog was never
		// confirmed with OK.
		if (printerFaxField.getID().equals("Fax")) 
		{
			finalData.set(5, "Fax");
			finalData.set(6, "Fax");
		}
		else 
		{
			if (loadableScreen == null) 
			{
				finalData.set(5, "");
			}
			else 
			{
				finalData.set(5, loadableScreen.getData());
			}
		}
		// The record is written only when a name is set, but the form fields below are cleared
		// either way.
		if(nameField.getID() != null && !nameField.getID().equals(""))
		{	
			Tools.writeRecord("PRINT.PORT",printerId.trim() , finalData);
			IsDataSaved = true;
		}
		printerFaxNoField.clearValue();
		nameField.clearValue();
		printerTypeField.clearValue();
		descriptionField.clearValue();
		printerPathField.clearValue();
	}

	/**
	 * Reopens on the last confirmed list. Only OK replaces loadableScreen and keeps its data,
	 * passed through Tools.raise, as the start list for the next opening.
	 */
	private void showLoadableForms() {
		MultipleInputDialog formsScreen = new MultipleInputDialog("ShowLoadables",new Validation("F:FORMS",""),"","Loadable Forms",initial_loadable_data,20,10,true,"") ;
		String ok_Cancel = formsScreen.showDialog(this);
		if (ok_Cancel.equals("OK"))
		{
			loadableScreen = formsScreen;
			initial_loadable_data = new EDynArray(Tools.raise(loadableScreen.getData()));
		}
	}

	private void getMacro() {
		// The first call that finds the record appends positions 25 to 28, each passed through
		// Tools.raise. readMacroArray then turns false, so the values are not appended twice.
		if(readMacroArray) 
		{
			EDynArray resultArray = Tools.readRecord("PRINT.PORT", printerId.trim());
			if(resultArray != null) {
				macroArray.append(Tools.raise(resultArray.get(25)));
				macroArray.append(Tools.raise(resultArray.get(26)));
				macroArray.append(Tools.raise(resultArray.get(27)));
				macroArray.append(Tools.raise(resultArray.get(28)));
				readMacroArray = false;
			}
		}
		if(macroArray == null)
		{
			macroScreen = new MultipleInputDialog("ShowMacro",null,"","Show Macros",null,20,10,true,"") ;
			macroScreen.showDialog(this);
		}
		else 
		{
			macroScreen = new MultipleInputDialog("ShowMacro",null,"","Show Macros",macroArray,20,10,true,"") ;
			macroScreen.showDialog(this);
			macroScreen.setData(macroArray);
		}
	}
	
	/**
	 * Calls PRINTER.FAX.ARRAY with the number in argument 0 and reads argument 1 as the list of
	 * valid numbers. A failed call is only printed, and the list is still built from argument 1.
	 */
	public void initContent() 
	{
		EclipseSubroutine subroutine = new EclipseSubroutine("PRINTER.FAX.ARRAY",2);
		subroutine.setArg(0, printerFaxNumber);
		try 
		{
			subroutine.call();
		} 
		catch (SessionException ex) 
		{
			System.out.print("Could Not Call printer.array");
		}
		printerNameArray = new EDynArray(subroutine.getArg(1));

		
		printerFaxNoField = new InputField("printerFaxNumber",
				new DataValidation(printerNameArray), -1, true);
		printerFaxNoField.addInputChangeListener(this);
		
		printerFaxNoField.setValue(printerFaxNumber);//Set the printer fax number passed to the constructor
		// An empty number lets the user choose one; a given number locks the field and becomes
		// printerId at once.
		if (printerFaxNumber.equals("")) {
			printerFaxNoField.setEditable(true);
		}
		else {
			printerFaxNoField.setEditable(false);
			printerId = printerFaxNoField.getID();
		}

		nameField = new InputField("Name", null, 9, true);
		nameField.addInputChangeListener(this);
		// This key listener lets keyPressed stop the focus from leaving the name field while the
		// name is not allowed.
		nameField.getEditor().getEditorComponent().addKeyListener(this);
		
		// Type, printer/fax, description, path and check box stay locked until inputValueChanged
		// sees a usable name.
		printerTypeField = new InputField(null,
		new Validation("F:PRINTER.DEFINE", ""), 25, true);
		printerTypeField.setEnabled(false);
		
		printerFaxField = new InputField("PrinterFax", new DataValidation(
				",Printer,Fax"), 15, true);
		
		printerFaxField.setValue("Printer");
		printerFaxField.addInputChangeListener(this);
		printerFaxField.setEnabled(false);
		
		descriptionField = new InputField("Description");
		descriptionField.setEnabled(false);
		
		printerPathField = new TextAreaInput("Name", 3, -1);
		printerPathField.setEditable(false);
		
		yesNoMacros_CheckBox = new EclipseCheckBox("Yes Macro", "");
		yesNoMacros_CheckBox.addItemListener(this);
		yesNoMacros_CheckBox.setEnabled(false);
		
		InputPanel Ipane = new InputPanel();
		
		Ipane.add(new JLabel("Printer/Fax #"), printerFaxNoField);
		Ipane.add(new JLabel("Name"), nameField);
		Ipane.add(new JLabel("Printer Type"), printerTypeField);
		Ipane.add(new JLabel("Printer/Fax"), printerFaxField);
		Ipane.add(new JLabel("Description"), descriptionField);
		Ipane.add(new JLabel("Printer Path"), printerPathField);
		Ipane.add(new JLabel("Macro Enabled"), yesNoMacros_CheckBox);
		
		setLayout(new BorderLayout());
		add(Ipane);
		yesNoMacros_CheckBox.setSelected(false);// Default Selection
		readMacroArray = true;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if(e.getSource().equals(yesNoMacros_CheckBox)) {
			if(yesNoMacros_CheckBox.isSelected()) {
				menu[0].getItem(4).setEnabled(true);
				menu[0].getItem(5).setEnabled(true);
			} else {
				menu[0].getItem(4).setEnabled(false);
				menu[0].getItem(5).setEnabled(false);
			}
		}
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
			// Enter, Up, Down and Tab are swallowed while the name is empty or is LOCAL or SLAVE
			// in any case. Only the two reserved names get a message.
			if ((nameField.getEditor().getText().equals("") || nameField.getID().isEmpty() || 
					nameField.getEditor().getText().toLowerCase().equals("slave") ||
					nameField.getEditor().getText().toLowerCase().equals("local")) && 
					(e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_UP ||
					e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_TAB)) {
				String upCaseName = nameField .getEditor().getText().toUpperCase().trim();
				if ("LOCAL".equals(upCaseName) || "SLAVE".equals(upCaseName)) {
					EclipseOptionPane.showConfirmDialog("Dialog_Abort",
						this,"You are not allowed to name a printer as '"+ upCaseName + "'");
				}
				e.consume();// The name is not allowed, so keep the key from leaving the field
			}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// The warning is shown each time the frame opens.
		EclipseOptionPane.showErrorMessage("Message", this,
		"Eclipse Forms only\n requires " +
		"FAX & LABEL printers\n to be assigned here.  For all \n"+
		 " other printers, use Eclipse \n Forms Printer Setup in Solar","Warning");
	}
	

}
