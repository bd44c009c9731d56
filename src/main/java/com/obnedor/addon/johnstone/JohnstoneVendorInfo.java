package com.obnedor.addon.johnstone;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.VendorValidation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A JohnstoneVendorInfo instance is a subclass of ContentPane
 * that provides the end-user with a way to display all
 * of the fields that are used for vendor maintenance.
 * This class is responsible for the generating a GUI
 * that displays the fields in the 
 * JS.VENDOR file and lets the user change the block update flag.
 * The following features are included in the GUI
 * <ul>
 * <li>Reports an error when the selected vendor is not a Johnstone vendor</li>
 * <li>Displays all of the vendor's data within a vendor information panel</li>
 * </ul>
 */
public class JohnstoneVendorInfo extends ContentPane implements ActionListener,
	InputChangeListener
{
private static final long serialVersionUID = 1L;

/** A simple input field */
private InputField address;
/**
 * Most of these fields are read-only displays filled from numbered attributes of the JS.VENDOR
 * record in loadVendorId.
 */
private InputField buyerCode;
private InputField CashTerms;
private InputField cityState;
private InputField contactName;
/**
 * The Eclipse vendor ID whose record is on screen. save_change writes under this key, so it must
 * follow the last successful load.
 */
private String currentVendorId;
private InputField customerServFax;
private InputField customerServiceEmail;
private InputField customerServName;
private InputField customerServPhone;
private InputField dropShipMult;
private InputField fax;
private InputField frtTerms;
private InputField futurePrcChg;

/** Used to aid in the quick creation of InputFields */
private int idCounter;

/** The corresponding Johnstone Vendor ID */
private InputField jsVendorNumber;
private InputField lastChangeDate;
private InputField lastPriceChg;
private InputField lastUpdate;
private InputField payTo;
private InputField phone;

/** The purchasing order city state */
private InputField POCityState;

/** The purchasing order vendor address */
private InputField POVendorAddress;

/** The purchasing order vendor name */
private InputField POVendorName;

/** The purchasing order vendor zip */
private InputField POVendorZip;
private InputField priceChangeNotes;
private InputField pricingMemo1;
private InputField pricingMemo2;

/** The string value "Program Available" */
private InputField programAvailable;

/** The return vendor restocking charge */
private InputField restockCharge;

/** Return freight policy */
private InputField returnFreightPolicy;

/** The phone number to call for returns */
private InputField returnPhoneNumber;

/** The return policy */
private InputField returnPolicy;

/** The return procedure */
private InputField returnsProcedure;

/** The name of the vendor for returns */
private InputField returnVendorName;

/** The string value "RGA Required" */
private InputField RGARequired;

/** The sales manager email */
private InputField salesManagerEmail;

/** A simple input field */
private InputField salesManagerFax;

/** A simple input field */
private InputField salesManagerName;

/** A simple input field */
private InputField salesManagerPhone;

/** A special instruction */
private InputField specialInstructions1;

/** A special instruction */
private InputField specialInstructions2;

/** A tabbed pane */
private EclipseTabbedPane tabbedPane;

/** The corresponding vendor for this Johnstone vendor */
private InputField vendorInput;

/** The name of the vendor */
private InputField vendorName;

/** The web page for the vendor */
private InputField vendorWebPage;

/** The zip code for the vendor */
private InputField zip;

/** The Eclipse vendor ID of the loaded vendor */
private InputField vendorIdDisplay;

private EclipseCheckBox block_update;

/**
 * The block update setting as last read from attribute 48. verifySave compares the check box
 * against it to decide whether there is anything to save.
 */
private Boolean blockFlag;


/**
 * Constructs a new JohnstoneVendorInfo instance
 */
public JohnstoneVendorInfo()
 {
  super("Johnstone Vendor Maintenance");
  // Starts unset, so an unchecked box counts as unchanged until a vendor has been loaded.
  blockFlag=false;
 }

/**
 * Constructs a new JohnstoneVendorInfo instance.
 *
 * @param vendorId - The Eclipse Vendor ID to display
 */
public JohnstoneVendorInfo(String vendorId)
 {
  super("Johnstone Vendor Maintenance");
  currentVendorId = vendorId;
  blockFlag=false;
 }

/**
 * Takes two parts of an address and puts them on the same line.
 *
 * @param firstPartOfAddress A part of the vendor address
 * @param secondPartOfAddress Second part of the vendor address
 * @return A formatted address
 */
private static String formatAddress(String firstPartOfAddress,
	String secondPartOfAddress)
 {
  // Joins the two address attributes with six spaces so both fit in a single display field. For
  // example "12 Main St" and "Suite 4" become "12 Main St      Suite 4".
  return firstPartOfAddress + "      " + secondPartOfAddress;
 }
/**
 * Handles the Save and Exit menu commands
 */
public void actionPerformed(ActionEvent evt)
 {
  if (evt.getActionCommand().equals("Save"))
  {
	verifySave();
  }
  else if (evt.getActionCommand().equals("Exit"))
   closeWindow();
 }

/**
 * Closing the window goes through the same save prompt as the Save command, so a changed flag is
 * not lost without asking.
 */
public boolean windowCloseAllowed()
{
	return verifySave();
}
/**
 * Asks the user whether a changed block update flag should be saved.
 * @return false if the user cancelled, true otherwise
 */
public boolean verifySave()
{
	int ans;
	boolean close_allowed = true;
	// The prompt appears only when the check box differs from the stored flag. If nothing changed,
	// the method returns true without a dialog.
	if (blockFlag !=block_update.isSelected())
	  {
	    ans = EclipseOptionPane.showSaveDialog("saveJSVendorInfo", this);//$NON-NLS-1$ 
	    switch (ans)
		    {
		        // A dialog result of 0 blocks the close. 6 saves before continuing. Any other
		        // answer continues without saving.
		        case EclipseOptionPane.CANCEL_OPTION:
		        	// Only this branch returns false, so only this answer keeps the window open.
		        	close_allowed = false;
		            break;
   
		        case EclipseOptionPane.YES_OPTION:
		            save_change();
		            blockFlag = block_update.isSelected();
		            break;
   
		        default:
		            break;
		    }
	  }
	 return close_allowed;
}
/**
 * Writes the block update flag to attribute 48 of the JS.VENDOR record
 */
public void save_change()
{
	String curSetting;
	// Whatever string the check box value turns into is written as is. loadVendorId reads the box
	// as set only when attribute 48 equals "1".
	curSetting = block_update.getValue().toString();
	// Writes only attribute 48 of the JS.VENDOR record for the current vendor and leaves the other
	// displayed attributes as they are.
	if ((currentVendorId == null) || currentVendorId.isEmpty())
		return;
	Tools.writeRecord("JS.VENDOR", currentVendorId, curSetting, 48);
}
/**
 * Called when an input changes. This is called in order to update the display of the form
 * @param evt A InputChangeEvent
 * @see com.obnedor.inputs.InputChangeEvent
 */
public void inputValueChanged(InputChangeEvent evt)
 {
  // Only changes to the vendor field reload the form. Changes from the block update check box pass
  // through without action.
  if (evt.getSource() == vendorInput)
  {
	  String vendorId = vendorInput.getID();
	  // An empty or cleared vendor field leaves the previous vendor's data on screen.
	  if ((vendorId != null) && (!vendorId.isEmpty()))
	  {
		  if (!verifySave())
			  return;
		  // If the load fails, the form keeps showing the previous vendor's data and
		  // currentVendorId keeps its old value.
		  if (!loadVendorId(vendorId))
		   {
		      EclipseOptionPane.showErrorMessage("unable_to_display_vendor", this, //$NON-NLS-1$ 
				"The data for this Johnstone vendor (Eclipse ID:" + vendorId + ") could " + //$NON-NLS-1$ //$NON-NLS-2$ 
		              "not be loaded.  Please ensure that the vendor is a Johnstone vendor."); //$NON-NLS-1$ 
		    }
		}
	}
 }
/**
 * Builds the Additional Data panel.
 * @return the Additional Data panel.
 */
private JPanel buildAdditionalData()
 {
  InputPanel panel = new InputPanel();
  panel.add("Special Instructions # 1", specialInstructions1); //$NON-NLS-1$ 
  panel.add("Special Instructions # 2", specialInstructions2); //$NON-NLS-1$ 
  panel.add("Pricing Memo # 1", pricingMemo1); //$NON-NLS-1$
  panel.add("Pricing Memo # 2", pricingMemo2); //$NON-NLS-1$
  panel.add("Vendor Web Page", vendorWebPage); //$NON-NLS-1$ 
  panel.add("Sales Manager Email", salesManagerEmail); //$NON-NLS-1$
  panel.add("Customer Service Email", customerServiceEmail); //$NON-NLS-1$ 
        
  JPanel borderPadder = new JPanel(new BorderLayout());
  // Adding the panel at NORTH keeps the fields at their natural height at the top instead of
  // stretching them to fill the tab.
  borderPadder.add(panel, BorderLayout.NORTH);
  return borderPadder;
}
/**
 * Builds the return data panel
 * @return the return data panel
 */
private JPanel buildReturnData()
 {
  InputPanel panel = new InputPanel();
  panel.add("Return Vendor Name", returnVendorName); //$NON-NLS-1$ 
  panel.add("Last Change Date", lastChangeDate); //$NON-NLS-1$
  panel.add("Freight Policy", returnFreightPolicy); //$NON-NLS-1$ 
  panel.add("Contact Name", contactName); //$NON-NLS-1$ 
  panel.add("Return Phone Number", returnPhoneNumber); //$NON-NLS-1$ 
  panel.add("RGA Required", RGARequired); //$NON-NLS-1$ 
  panel.add("Program Available", programAvailable); //$NON-NLS-1$
  panel.add("Restock Charge", restockCharge); //$NON-NLS-1$
  panel.add("Return Policy", returnPolicy); //$NON-NLS-1$  
  panel.add("Returns Procedure", returnsProcedure); //$NON-NLS-1$  
   
  JPanel borderPadder = new JPanel(new BorderLayout());
  borderPadder.add(panel, BorderLayout.NORTH);
  return borderPadder;
 }
/**
 * Builds the vendor information panel
 * @return The vendor information panel
 */
private JPanel buildVendorInfoPanel()
 {
  InputPanel vendorInfoPanel = new InputPanel();
                
  vendorInfoPanel.add("Address", address); //$NON-NLS-1$ 
  vendorInfoPanel.add("City / State", cityState); //$NON-NLS-1$
  vendorInfoPanel.add("Zip", zip); //$NON-NLS-1$
  vendorInfoPanel.add("Phone", phone); //$NON-NLS-1$
  vendorInfoPanel.add("Fax", fax); //$NON-NLS-1$
  vendorInfoPanel.add("Pay To", payTo); //$NON-NLS-1$
  vendorInfoPanel.add("Last Update", lastUpdate); //$NON-NLS-1$
        
  vendorInfoPanel.add("PO Vendor Name", POVendorName); //$NON-NLS-1$
  vendorInfoPanel.add("PO Vendor Address", POVendorAddress); //$NON-NLS-1$
  vendorInfoPanel.add("PO Vendor City / State", POCityState); //$NON-NLS-1$
  vendorInfoPanel.add("PO Vendor Zip", POVendorZip); //$NON-NLS-1$
        
  vendorInfoPanel.addSeparator();
    
  vendorInfoPanel.add("Customer Serv. Name", customerServName); //$NON-NLS-1$
  vendorInfoPanel.add("Customer Serv. Phone", customerServPhone); //$NON-NLS-1$
  vendorInfoPanel.add("Customer Serv. Fax", customerServFax); //$NON-NLS-1$
  vendorInfoPanel.add("Sales Manager Name", salesManagerName); //$NON-NLS-1$
  vendorInfoPanel.add("Sales Manager Phone", salesManagerPhone); //$NON-NLS-1$
  vendorInfoPanel.add("Sales Manager Fax", salesManagerFax); //$NON-NLS-1$
  vendorInfoPanel.add("Cash Terms", CashTerms); //$NON-NLS-1$
  
  vendorInfoPanel.add("Drop Ship Mult.", dropShipMult); //$NON-NLS-1$
  vendorInfoPanel.add("Buyer Code", buyerCode); //$NON-NLS-1$
  vendorInfoPanel.add("Price Change Notes", priceChangeNotes); //$NON-NLS-1$
  vendorInfoPanel.add("Frt Terms", frtTerms); //$NON-NLS-1$
  vendorInfoPanel.add("Future Prc Chg", futurePrcChg); //$NON-NLS-1$
  vendorInfoPanel.add("Last Price Chg", lastPriceChg); //$NON-NLS-1$
  
  return vendorInfoPanel;
 }
/**
 * Called when the frame is opened; loads the vendor given to the constructor
 */
public void frameOpened(EclipseFrameEvent evt)
 {
  if ((currentVendorId != null) && (!currentVendorId.isEmpty()))
  {
		// Unlike a failed lookup from the vendor field, a failed initial load closes the window,
		// because nothing valid could be shown.
		if (!loadVendorId(currentVendorId))
		{
		  EclipseOptionPane.showErrorMessage("unable_to_display_vendor", this, //$NON-NLS-1$ 
			"The data for this Johnstone vendor (Eclipse ID:" + currentVendorId + ") could " + //$NON-NLS-1$ //$NON-NLS-2$ 
		          "not be loaded.  Please ensure that the vendor is a Johnstone vendor."); //$NON-NLS-1$ 
		  closeWindow();
		}
   }
}
/**
 * Gets the external menu
 */
public Component[] getExternalMenus()
 {
  EMenu[] menus;
        
  menus = new EMenu[1];
  menus[0] = new EMenu("File", 'F'); //$NON-NLS-1$ 
  // The "Save" command string must match the check in actionPerformed.
  menus[0].addItem("Save", 'S', KeyEvent.VK_S, this); //$NON-NLS-1$ 
  menus[0].addSeparator();
  menus[0].addExitItem(this);
        
  return menus;
 }
public boolean hasExternalMenus()
 {
  return true;
 }
/**
 * Initiates the input fields and builds the layout
 */
public void initContent()
 {
  vendorIdDisplay = readOnlyInputField();
  jsVendorNumber = readOnlyInputField();
  // The only editable vendor input. Its change events drive inputValueChanged.
  vendorInput = new InputField("vendor_field", new VendorValidation(), -1, true); //$NON-NLS-1$ 
  vendorInput.addInputChangeListener(this);
  vendorName = readOnlyInputField();
  block_update = new EclipseCheckBox("block_update","Block Update");
  // The check box reports changes to this listener too, but inputValueChanged ignores any source
  // other than vendorInput.
  block_update.addInputChangeListener(this);
  address = readOnlyInputField();
  cityState = readOnlyInputField();
  phone = readOnlyInputField();
  POVendorName = readOnlyInputField();
  POVendorAddress = readOnlyInputField();
  POCityState = readOnlyInputField();
  customerServName = readOnlyInputField();
  salesManagerName = readOnlyInputField();
  CashTerms = readOnlyInputField();
  dropShipMult = readOnlyInputField();
  buyerCode = readOnlyInputField();
  priceChangeNotes = readOnlyInputField();
  lastUpdate = readOnlyInputField();
  payTo = readOnlyInputField();
  zip = readOnlyInputField();
  fax = readOnlyInputField();
  POVendorZip = readOnlyInputField();
  customerServPhone = readOnlyInputField();
  customerServFax = readOnlyInputField();
  salesManagerPhone = readOnlyInputField();
  salesManagerFax = readOnlyInputField();
  frtTerms = readOnlyInputField();
  futurePrcChg = readOnlyInputField();
  lastPriceChg = readOnlyInputField();
  returnVendorName = readOnlyInputField();
  specialInstructions1 = new TextAreaInput("special_instructions1", 2, 50); //$NON-NLS-1$
  specialInstructions1.setEditable(false);
  specialInstructions2 = new TextAreaInput("special_instructions2", 2, 50); //$NON-NLS-1$ 
  specialInstructions2.setEditable(false);
  pricingMemo1 = new TextAreaInput("pricingMemo1", 2, 50); //$NON-NLS-1$
  pricingMemo1.setEditable(false);
  pricingMemo2 = new TextAreaInput("pricingMemo2", 2, 50); //$NON-NLS-1$
  pricingMemo2.setEditable(false);
  vendorWebPage = readOnlyInputField();
  salesManagerEmail = readOnlyInputField();
  customerServiceEmail = readOnlyInputField();
  lastChangeDate = readOnlyInputField();
  contactName = readOnlyInputField();
  RGARequired = readOnlyInputField();
  restockCharge = readOnlyInputField();
  returnFreightPolicy = readOnlyInputField();
  returnsProcedure = new TextAreaInput("returnsProcedure", 2, 50); //$NON-NLS-1$
  returnsProcedure.setEditable(false);
  returnPolicy = new TextAreaInput("returnsPolicy", 2, 50); //$NON-NLS-1$
  returnPolicy.setEditable(false);
  // This repeats the assignment above. The panels are built after this point, so the second field
  // instance is the one shown and filled.
  returnFreightPolicy = readOnlyInputField();
  returnPhoneNumber = readOnlyInputField();
  programAvailable = readOnlyInputField();
        
  InputPanel vendorIdPanel = new InputPanel();
  vendorIdPanel.setBorder(BorderFactory.createTitledBorder("Vendor")); //$NON-NLS-1$ 
        
  vendorIdPanel.add("Vendor", vendorInput); //$NON-NLS-1$ 
  vendorIdPanel.add("Vendor Name", vendorName); //$NON-NLS-1$ 
  vendorIdPanel.add("Vendor ID", vendorIdDisplay); //$NON-NLS-1$  
  vendorIdPanel.add("JS Vendor Number", jsVendorNumber); //$NON-NLS-1$ 
  vendorIdPanel.add("Block Update", block_update); //$NON-NLS-1$ 
        
  // Setup the tabbed pane
  tabbedPane = new EclipseTabbedPane();
  tabbedPane.add("Vendor Info", buildVendorInfoPanel()); //$NON-NLS-1$ 
  tabbedPane.add("Additional Data", buildAdditionalData()); //$NON-NLS-1$ 
  tabbedPane.add("Return Info", buildReturnData()); //$NON-NLS-1$ 
        
        
  setLayout(new BorderLayout());
  add(vendorIdPanel, BorderLayout.NORTH);
  add(tabbedPane, BorderLayout.CENTER);
 }
/**
 * Loads the given vendor ID into the form
 * @param vendorId
 * @return true if the vendor ID was successfully loaded and false if the vendor ID could not be loaded or if the vendor ID is not a Johnstone vendor ID
 */
private boolean loadVendorId(String vendorId)
 {
  if ((vendorId != null) && (!vendorId.isEmpty()))
  {
	  EDynArray record = Tools.readRecord("JS.VENDOR", vendorId); //$NON-NLS-1$
	  if (record != null)
	  {
	  // The vendor field is filled in only when it is empty, which is the case on the initial load
	  // from frameOpened. When the user picked the vendor, the field keeps their entry.
	  if ((vendorInput.getID() == null) || (vendorInput.getID().isEmpty()))
	   {
	    try
	     {
	      // If the conversion throws a SessionException, the fallback shows the vendor name from
	      // attribute 2 as the field value.
	      vendorInput.setValue(vendorId, Tools.oconv(vendorId, "TENTITY;X;1;1")); //$NON-NLS-1$ 
	     }
	    catch (SessionException ex)
	     {
	      vendorInput.setValue(record.get(2).toString()); //$NON-NLS-1$ 
	     }
	    }
	    vendorIdDisplay.setValue(vendorId);
	    jsVendorNumber.setValue(record.get(1).toString());//$NON-NLS-1$ 
	    lastUpdate.setValue(record.get(30).toString());		              //$NON-NLS-1$
	    vendorName.setValue(record.get(2).toString());//$NON-NLS-1$ 
	    // Only the exact string "1" counts as blocked. Anything else, including an empty value,
	    // unchecks the box.
	    if (record.get(48).toString().equals("1"))
	     blockFlag = true;
	    else
	     blockFlag = false;
	    // Resetting both the stored flag and the check box on every load keeps verifySave from
	    // seeing a change that the user did not make.
	    block_update.setSelected(blockFlag);
	    payTo.setValue(record.get(15).toString()); //$NON-NLS-1$
	    address.setValue(formatAddress(record.get(3).toString(), record.get(4).toString())); //$NON-NLS-1$
	    cityState.setValue(record.get(5).toString()); //$NON-NLS-1$
	    zip.setValue(record.get(6).toString());//$NON-NLS-1$ 
	    phone.setValue(record.get(7).toString());//$NON-NLS-1$ 
	    fax.setValue(record.get(8).toString());//$NON-NLS-1$ 
	    POVendorName.setValue(record.get(16).toString());//$NON-NLS-1$ 
	    POVendorAddress.setValue(formatAddress(record.get(17).toString(), record.get(18).toString())); //$NON-NLS-1$
	    POCityState.setValue(record.get(19).toString());//$NON-NLS-1$ 
	    POVendorZip.setValue(record.get(20).toString());//$NON-NLS-1$ 
	    customerServName.setValue(record.get(9).toString());//$NON-NLS-1$ 
	    customerServPhone.setValue(record.get(10).toString()); //$NON-NLS-1$
	    customerServFax.setValue(record.get(11).toString());		                  //$NON-NLS-1$
	    salesManagerName.setValue(record.get(12).toString());		                  //$NON-NLS-1$
	    salesManagerPhone.setValue(record.get(13).toString());		                  //$NON-NLS-1$
	    salesManagerFax.setValue(record.get(14).toString());		                  //$NON-NLS-1$
	    CashTerms.setValue(record.get(21).toString());              //$NON-NLS-1$
	    frtTerms.setValue(record.get(22).toString());               //$NON-NLS-1$
	    dropShipMult.setValue(record.get(27).toString());           //$NON-NLS-1$
	    futurePrcChg.setValue(record.get(35).toString());           //$NON-NLS-1$
	    lastPriceChg.setValue(record.get(34).toString());           //$NON-NLS-1$
	    buyerCode.setValue(record.get(28).toString());              //$NON-NLS-1$
	    priceChangeNotes.setValue(record.get(36).toString());       //$NON-NLS-1$
	    specialInstructions1.setValue(record.get(23).toString());   //$NON-NLS-1$
	    specialInstructions2.setValue(record.get(24).toString());   //$NON-NLS-1$
	    pricingMemo1.setValue(record.get(25).toString());           //$NON-NLS-1$
	    pricingMemo2.setValue(record.get(26).toString());           //$NON-NLS-1$
	    vendorWebPage.setValue(record.get(31).toString());          //$NON-NLS-1$
	    salesManagerEmail.setValue(record.get(32).toString());      //$NON-NLS-1$
	    customerServiceEmail.setValue(record.get(33).toString());   //$NON-NLS-1$
	    returnVendorName.setValue(record.get(37).toString());       //$NON-NLS-1$
	    lastChangeDate.setValue(record.get(46).toString());         //$NON-NLS-1$
	    returnFreightPolicy.setValue(record.get(43).toString());    //$NON-NLS-1$
	    contactName.setValue(record.get(40).toString());            //$NON-NLS-1$
	    returnPhoneNumber.setValue(record.get(39).toString());      //$NON-NLS-1$
	    RGARequired.setValue(record.get(42).toString());            //$NON-NLS-1$
	    programAvailable.setValue(record.get(38).toString());       //$NON-NLS-1$
	    restockCharge.setValue(record.get(41).toString());          //$NON-NLS-1$
	    returnPolicy.setValue(record.get(44).toString());           //$NON-NLS-1$
	    returnsProcedure.setValue(record.get(45).toString());       //$NON-NLS-1$
	    // Set only after the whole record has been shown, so a failed load leaves the earlier
	    // vendor as the save target.
	    currentVendorId = vendorId;
	    return true;
      }
	  else
	   return false;
    }
   else
    return false;
  }
/**
 * Creates a read only input field
 * @return a read only input field
 */
private InputField readOnlyInputField()
 {
  InputField field;
        
  // The counter gives each read-only field a distinct name: field0, field1, and so on, in creation
  // order.
  field = new InputField("field" + (idCounter++), null, -1, true); //$NON-NLS-1$ 
  field.setEditable(false);
  // Sets the text colour. A Color built from the int 255 has red and green at 0 and blue at 255,
  // so the text is blue.
  field.getEditor().setForeground(new Color(255));
  // Every read-only field gets the same preferred width, so the panel columns line up.
  field.setPreferredWidth(30);
  ((DefaultInputEditor)field.getEditor()).setMargin(new Insets(5, 5, 5, 5));
  ((DefaultInputEditor)field.getEditor()).setBorder(BorderFactory.createLineBorder(new Color(11184810)));
        
  return field;
 }
}
