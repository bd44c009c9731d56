package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * A VendorLoad report requests the entry of data required to run the
 * process of loading the vendor file from Johnstone's corporate files
 */
public class JohnstoneVendorLoad extends AbstractReportPane implements InputChangeListener
{

private static final long serialVersionUID = 1L;

/** Corporate Branch */
private BranchInputField corpBranch;

/** Y/N flag to create new vendors */
private InputField createNewVendors;

/** Flag to create buy line */
private InputField createBuyLine;

/** Flag to create price line */
private InputField createPriceLine;

/** Value representing NO */
private static final String NO_OPTION = "No"; //$NON-NLS-1$
/** Value representing JS Vendor # */
private static final String JS_VENDOR_NUMBER_OPTION = "JS Vendor #"; //$NON-NLS-1$
/** Value representing AOC Vendor# */
private static final String AOC_NUMBER_OPTION = "AOC Vendor#"; //$NON-NLS-1$
/** Value representing JS and AOC Vendor# */
private static final String JS_AND_AOC_NUMBER_OPTION = "JS and AOC Vendor#"; //$NON-NLS-1$

/** Validation for createPriceLine and createBuyLine */
private static final Validation LINE_VALIDATION = new Validation("D:," + NO_OPTION + "," + JS_VENDOR_NUMBER_OPTION + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
 "," + AOC_NUMBER_OPTION + "," + JS_AND_AOC_NUMBER_OPTION, ""); //$NON-NLS-1$ //$NON-NLS-2$

/** Terms for new vendors */
private InputField termsNewVendor;

/** Flag that determines whether the Vendor file should be updated */
private InputField updateEclipseVendor;

/** Flag that determines whether the OE messages should be loaded */
private InputField loadOEMessages;

/** Flag that determines whether the vendor is added to the corporate EDI profile */
private InputField addVendorToEDI;

/** Corporate file path */
private InputField corpFilePath;

/** Return file name */
private InputField returnFile;

/** Vendor file name */
private InputField vendorFile;

/**
 * Initializes and loads the initial data in the GUI
 */
public void buildComponents()
 {
  setLayout(new BorderLayout());
        
  InputPanel params = new InputPanel();
  JLabel warningLabel = new JLabel("<html><font color=\"red\" size=\"+1\">Warning:Do not change data below unless you are certain</font></html>"); //$NON-NLS-1$

  createNewVendors = new InputField("create_new_vendors", new Validation("D:,Yes,No", ""), 26, false); //$NON-NLS-1$ //$NON-NLS-2$
  termsNewVendor = new InputField("terms_new_vendor", new Validation("S:VERF.INP.PTERMS", ""), 26, false); //$NON-NLS-1$ //$NON-NLS-2$
  corpBranch = new BranchInputField("corp_branch", 26, false);//$NON-NLS-1$
  updateEclipseVendor = new InputField("update_eclipse_vendor", new Validation("D:,Yes,No", ""), 26, false);//$NON-NLS-1$ //$NON-NLS-2$
  loadOEMessages = new InputField("load_OE_messages", new Validation("D:,Yes,No", ""), 26, false); //$NON-NLS-1$ //$NON-NLS-2$
  createPriceLine = new InputField("create_price_line", LINE_VALIDATION, 26, false); //$NON-NLS-1$
  createBuyLine = new InputField("create_buy_line", LINE_VALIDATION, 26, false); //$NON-NLS-1$
  addVendorToEDI = new InputField("add_vendor_to_EDI", new Validation("D:,Yes,No", ""), 26, false);//$NON-NLS-1$ //$NON-NLS-2$
  corpFilePath = new InputField("corp_file_path", null, -1, true); //$NON-NLS-1$
  vendorFile = new InputField("vendor_file", null, -1, true); //$NON-NLS-1$
  returnFile = new InputField("return_file", null, -1, true); //$NON-NLS-1$

  params.add("Create New Vendors", createNewVendors); //$NON-NLS-1$  
  params.add("Terms For New Vendor", termsNewVendor); //$NON-NLS-1$
  params.add("Branch for Corporate Vendor", corpBranch); //$NON-NLS-1$
  params.add("Update Eclipse Vendor", updateEclipseVendor); //$NON-NLS-1$  
  params.add("Load OE Messages", loadOEMessages); //$NON-NLS-1$  
  params.add("Load New Price Line", createPriceLine); //$NON-NLS-1$  
  params.add("Load New Buy Line", createBuyLine); //$NON-NLS-1$  
  params.add("Add Vendor to Corporate EDI Profile", addVendorToEDI); //$NON-NLS-1$
  params.add(warningLabel);
  params.add("Corp File Path", corpFilePath); //$NON-NLS-1$
  params.add("Vendor File", vendorFile); //$NON-NLS-1$
  params.add("Return File", returnFile); //$NON-NLS-1$
        
  add(params, BorderLayout.CENTER);

 // All Yes/No and line options start at No, so a run does nothing optional unless the user picks
 // it.
 createNewVendors.setValue(NO_OPTION);
 updateEclipseVendor.setValue(NO_OPTION);
 loadOEMessages.setValue(NO_OPTION);
 createPriceLine.setValue(NO_OPTION);
 createBuyLine.setValue(NO_OPTION);
 addVendorToEDI.setValue(NO_OPTION);
  
 // The saved setting holds the path, the two file names and the branch as values 1 to 4 of
 // attribute 1, the layout written by preFileMenuAction.
 String defaults = this.getScreenSetting("PATH"); //$NON-NLS-1$
 if (defaults.equals("")) { //$NON-NLS-1$
  corpFilePath.setValue("/corpout"); //$NON-NLS-1$
  vendorFile.setValue("buying.ftp"); //$NON-NLS-1$
  returnFile.setValue("returns"); //$NON-NLS-1$
  corpBranch.setValue(""); //$NON-NLS-1$
 } else {
  EDynArray vals = new EDynArray(defaults);
  corpFilePath.setValue(vals.get(1,1,1).toString());
  vendorFile.setValue(vals.get(1,1,2).toString());
  returnFile.setValue(vals.get(1,1,3).toString());
  corpBranch.setValue(vals.get(1, 1, 4).toString());
 }
 // Runs after the saved settings or the built-in defaults are applied, so the branch subroutine is
 // called only when neither gave a branch.
 if (corpBranch.getValue().equals("")) { //$NON-NLS-1$
  EclipseSubroutine subr = new EclipseSubroutine("JS.GET.DFLT.BR", 1); //$NON-NLS-1$
  subr.setArg(0, ""); //$NON-NLS-1$
  try
  {
   subr.call();
   // The subroutine returns the branch in argument 0, the slot that was set to empty before the
   // call.
   corpBranch.setValue(subr.getArg(0));
  }
  catch (Exception ex)
  {
   String msg = "Error encountered while calling JS.GET.DFLT.BR!"; //$NON-NLS-1$
   // A failed lookup is reported and logged, but the form stays usable with the branch left empty.
   String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
   LOGGER.error(msg, ex, addlInfo);
  }
 }
}

/**
 * Implements getScreenSettingID. Returns the id "JS.DVR.VEND.LOAD".
 * @return The screen setting ID for the JohnstoneVendorLoad
 */
public String getScreenSettingID()
 {
  return "JS.DVR.VEND.LOAD"; //$NON-NLS-1$
 }

/**
 * Saves the file path, file names and branch as screen settings when the report begins.
 */
public void preFileMenuAction(MenuAction action) {
 // Settings are saved only when the report is begun, so values typed and then abandoned are not
 // kept.
 if (action == MenuAction.BEGIN) {
  EDynArray defaults = new EDynArray();
  defaults.set(1,1,1,corpFilePath.getID());
  defaults.set(1,1,2,vendorFile.getID());
  defaults.set(1,1,3,returnFile.getID());
  defaults.set(1,1,4,corpBranch.getID());
  setScreenSetting("PATH", defaults.toString()); //$NON-NLS-1$
 }
}

/**
 * Implements getParameterList. Returns the list of parameters
 * that are passed to the phantom routine
 */
protected EDynArray getParameterList()
 {
  String new_vend = "0"; //$NON-NLS-1$
  String upd_entity = "0"; //$NON-NLS-1$
  String load_OE_msgs = "0"; //$NON-NLS-1$
  String add_vendor_to_EDI = "0"; //$NON-NLS-1$
  // Two values, one for the JS vendor number and one for the AOC number, each "0" or "1". The
  // selected option sets value 1, value 2 or both to "1".
  EDynArray create_price_line = new EDynArray("0\u00fd0"); //$NON-NLS-1$
  EDynArray create_buy_line = new EDynArray("0\u00fd0"); //$NON-NLS-1$

  if (this.createNewVendors.getID().equals("Yes")) //$NON-NLS-1$
   new_vend = "1"; //$NON-NLS-1$

  if (this.updateEclipseVendor.getID().equals("Yes")) //$NON-NLS-1$
   upd_entity = "1"; //$NON-NLS-1$

  if (this.loadOEMessages.getID().equals("Yes")) //$NON-NLS-1$
   load_OE_msgs = "1"; //$NON-NLS-1$
  
  if (this.addVendorToEDI.getID().equals("Yes")) //$NON-NLS-1$
   add_vendor_to_EDI = "1";   //$NON-NLS-1$

  // A switch on a String throws a NullPointerException if getID returns null. "No" matches no case
  // and keeps both values at "0".
  switch (this.createPriceLine.getID())
  {
   case JS_VENDOR_NUMBER_OPTION :
    create_price_line.set(1, 1, "1"); //$NON-NLS-1$ 
    break;
   case AOC_NUMBER_OPTION :
    create_price_line.set(1, 2, "1"); //$NON-NLS-1$ 
    break;
   case JS_AND_AOC_NUMBER_OPTION :
    create_price_line.set(1, 1, "1"); //$NON-NLS-1$
    create_price_line.set(1, 2, "1"); //$NON-NLS-1$
    break;
  }

  switch (this.createBuyLine.getID())
  {
   case JS_VENDOR_NUMBER_OPTION :
    create_buy_line.set(1, 1, "1"); //$NON-NLS-1$ 
    break;
   case AOC_NUMBER_OPTION :
    create_buy_line.set(1, 2, "1"); //$NON-NLS-1$ 
    break;
   case JS_AND_AOC_NUMBER_OPTION :
    create_buy_line.set(1, 1, "1"); //$NON-NLS-1$
    create_buy_line.set(1, 2, "1"); //$NON-NLS-1$
    break;
  }
  	
  // The phantom routine reads parameters by attribute position, so this numbering and the value
  // order inside attributes 9 and 10 must stay as they are.
  EDynArray parameters = new EDynArray();
  parameters.set(1, new_vend);
  // Path, file names, terms and branch are passed as display strings, while the Yes/No flags are
  // passed as "0" or "1".
  parameters.set(2, corpFilePath.getDisplayString());
  parameters.set(3, vendorFile.getDisplayString());
  parameters.set(4, returnFile.getDisplayString());
  parameters.set(5, termsNewVendor.getDisplayString());
  parameters.set(6, corpBranch.getDisplayString());
  parameters.set(7, upd_entity);
  parameters.set(8, load_OE_msgs);
  parameters.set(9, create_price_line); 
  parameters.set(10, create_buy_line); 
  parameters.set(11, add_vendor_to_EDI);
  return parameters;
 }

/**
 * Implements getPhantomRoutine. Returns the phantom
 * routine name which is "JS.PHR.VEND.LOAD".
 * @return The phantom routine name
 */
public String getPhantomRoutine()
 {
  return "JS.PHR.VEND.LOAD"; //$NON-NLS-1$
 }

/**
 * Implements getReportTitle. Returns
 * the report title which is 'Johnstone Vendor Load'.
 * @return The report title.
 */
public String getReportTitle()
 {
  return "Johnstone Vendor Load"; //$NON-NLS-1$
 }

/**
 * Implements hasPrintAbility. This report cannot be printed.
 * @return false
 */
public boolean hasPrintAbility()
 {
  return false;
 }

private static final String CLASS_NAME = JohnstoneVendorLoad.class.getName();

}
