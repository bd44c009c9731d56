/*
 * Builds a screen that looks up one product by id, fetches its record from a host subroutine and
 * spreads it across product, pricing and hazardous-material tabs, and lets users with the edit key
 * send a set of block-flag check boxes back through a second subroutine. initContent checks
 * authorization, reads the multi-price-sheet control flag and builds every panel, and building
 * those panels is what creates the fields the later methods fill. frameOpened then enforces the
 * view right and may load an initial product. Picking a product runs getData, which may ask the
 * user to choose a price sheet, then reads the record and hands its attributes to updateInterface
 * and the three populate methods. johnstoneProdId, default_on and PSBRList carry the chosen sheet
 * from getData into updateBlockFlags, and shouldPromptForSave tracks unsaved check-box edits for
 * windowCloseAllowed.
 */
package com.obnedor.addon.johnstone;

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
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * The pane is its own listener for menu, button and check-box actions and for input-change events
 * from the product and hazard-code fields, so every user event reaches actionPerformed or
 * inputValueChanged and is dispatched there by command text or by source.
 */
public class JohnstoneProductInfo extends ContentPane implements InputChangeListener, ActionListener {

	private static final String CLASS_NAME = JohnstoneProductInfo.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	/**
	 * Display fields filled from positional attributes of the product or hazard record; nearly all
	 * are made read-only by readOnlyInputField, while productField and hazardCodes are built
	 * separately because the user selects values in them.
	 */
	private InputField aOCVendor, appendDate, buyerCode, changesFlag, catalogPage, certificationRequired,
			codedescription1, codedescription2, codedescription3, corporateMemo;
	private InputField dCCost, dCEffectiveCostDate, deptCategory, directCostEffectiveDate;
	private InputField discontinued, distributorPrice, endUserPrice, flyerActive, flyerMonthCode, eclipsepriceLine;
	private InputField freightCode1, freightCode2;
	private InputField hazardClass, hazMaterialCode1, hazMaterialCode2, hazardCodes;
	private InputField webNodeID, iDNumber, jSLabelNumber, johnstoneProductID, labelType, LastdCCost, LastdistributorPrice;
	private InputField lastEach, LastendUserPrice, lastlistPrice, listEach, listLot1, listLot2, lotPriceFlag;
	private InputField manufacturerProduct, mSDSIndicator;
	private InputField packGroup, productdescription, productField, customerdescription, seasonCode, sellLotFlag, serialized;
	private InputField standardPackQty, storeSpecificCode, storeSpecificPricing, taxable, transferDate, upArrowTy,
			uPCBarcode1, uPCBarcode2, uPCBarcode3, uPCBarcode4, VendorlistPrice, weight;
	private EButton updateButton;
	/**
	 * Block-flag check boxes: updateInterface sets them from record attributes, and
	 * updateBlockFlags reads them in a fixed order into the flag list it sends.
	 */
	private EclipseCheckBox serialFlag, weightUpdate, overall, description, flyer, packQuantity, corppackQuantity;
	private EclipseCheckBox buyMatrix, listPrice, vendorCost, priceLine, selectCode, commodityCode;
	private EclipseCheckBox dCCostUpdate;
	private EclipseTable auroraTable;
	private TitledBorder productSelectionBorder;
	private EclipseTable directCostInfo;
	private InputField typeInput;
	private EclipseTable lotTable;

	/**
	 * Set in initContent from the JS.PROD.INFO.EDIT key; frameOpened turns on view-only mode when
	 * it is false.
	 */
	boolean edit_ok;
	private JPanel topPanel;
	private InputField eclipseProductId;
	/**
	 * The last record returned by JS.GET.PRODUCT, read purely by attribute position.
	 */
	private EDynArray productRecord;
	private ELabel eclipseProductIdLabel, johnstoneProductIdLabel;
	private int idCounter = 0;
	/**
	 * Parallel lists built by getData for the price-sheet dialog: PSBRList holds the labels shown
	 * and PSBRListID the record keys behind them; both are rebuilt only when a lookup finds more
	 * than one sheet.
	 */
	private EDynArray PSBRList, PSBRListID;
	/**
	 * Read once in initContent from the control record; when false, getData never offers a
	 * price-sheet choice.
	 */
	private boolean isMultiEnabled;
	/**
	 * default_on is true when the key being edited is the bare product id of a DEFAULT sheet
	 * entry; updateBlockFlags sends it as the second subroutine argument.
	 */
	boolean view_ok,default_on=false;
	
	/**
	 * Product id given to the constructor; frameOpened loads it when it is non-empty.
	 */
	private String initialProductId ;
	/**
	 * The key actually sent to both subroutines: either the bare product id or a "product~sheet"
	 * key picked in the price-sheet dialog.
	 */
	private String johnstoneProdId;
	/**
	 * True once a block-flag check box has been toggled since the last load or save;
	 * windowCloseAllowed asks before closing only while it is set.
	 */
	private boolean shouldPromptForSave = false;

	/**
	 * Opens with no product; the empty initialProductId makes frameOpened skip the automatic load.
	 */
	public JohnstoneProductInfo(){
		super("Johnstone Product Maintenance");
		initialProductId = "";
	}
	
	/**
	 * Opens with a product preloaded once the frame is shown; a null or empty id behaves like the
	 * no-argument constructor.
	 */
	public JohnstoneProductInfo(String productId){
		super("Johnstone Product Maintenance");
		initialProductId = productId;
	}

	/**
	 * Commands are tested in order and the first match wins; any event from an EclipseCheckBox
	 * that is not one of the first two commands only marks the form dirty, whatever its command
	 * text.
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		// The button and the Save item both need a loaded product; with an empty product id
		// nothing is sent to the host.
		if (actionCommand.equals("Update Block Flags")) {
			String productId = productField.getID();
			if (productId != null && !productId.isEmpty()){
				updateBlockFlags(productId);
			}
		} else if(actionCommand.equals("Johnstone Onhand Inquiry")){
			String productId = productField.getID();
			if (productId != null && !productId.isEmpty()){
				// The inquiry gets both the product id and the text currently shown in the product
				// field.
				JohnstoneMembersQuantityOnHandInquiry onhandInquiry = new JohnstoneMembersQuantityOnHandInquiry(productId,productField.getDisplayString());
				EclipseWindowController.showDialog(this, onhandInquiry, false);
			}
		} else if (e.getSource() instanceof EclipseCheckBox){
			// A toggled flag is only remembered here; nothing reaches the host until Save, the
			// Update Block Flags button or the close prompt.
			this.shouldPromptForSave = true;
		} else if (actionCommand.equals("Save")){
			String productId = productField.getID();
			if (productId != null && !productId.isEmpty()){
				updateBlockFlags(productId);
				// updateBlockFlags reports failures through dialogs and returns no status, so the
				// dirty flag is cleared after any attempt with a product present.
				this.shouldPromptForSave = false;
			}
		} else if (actionCommand.equals("Exit")){
			this.closeWindow();
		}
	}

	/* (non-Javadoc)
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		// Choosing another product drops pending check-box edits without asking: the dirty flag is
		// cleared before getData reloads the check boxes from the new record.
		if (evt.getSource().equals(productField)) {
			String productId = productField.getID();
			if (productId != null && !productId.isEmpty()){
				this.shouldPromptForSave = false;
				getData(productId);	
			}
		} else if (evt.getSource().equals(hazardCodes)) {
			// The hazard codes offered here come from attribute 46 of the product record, loaded
			// by getData; picking one reads that code's own record.
			String hazCode = hazardCodes.getID();
			if (hazCode != null && !hazCode.isEmpty()){
				getHazmatData(hazCode);
			}
		}
			
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// Users who hold neither the view nor the edit key get an error and the window is asked to
		// close.
		if (!view_ok) {
			String msg="You are not authorized to view the Product Information screen.";
			EclipseOptionPane.showErrorMessage("CannotView",this, msg);
			closeWindow();
			
		}
		// Users without the edit key get view-only mode; the Save item, the flag check boxes, the
		// update button and the hazard-code field are registered for it through
		// addViewOnlyComponent.
		setViewOnly(!edit_ok);
		productField.requestFocus();
		productField.setAsInitialIDField(true);
		// Preloads the product passed to the constructor by showing its id in the field and
		// loading its data directly.
		if (initialProductId != null && !initialProductId.isEmpty()){
			productField.setValue(initialProductId);
			getData(initialProductId);
		}
	}

	/**
	 * Resolves which record key to read, possibly by asking the user to pick a price sheet, calls
	 * JS.GET.PRODUCT with that key and, if the host reports no error, fills every field, table and
	 * status label from the returned record.
	 */
	private void getData(String productId) {
		johnstoneProdId = productId;
		// Reset on every load so a DEFAULT selection from the previous product cannot carry over
		// when this product gets no sheet dialog.
		default_on = false;
		if (isMultiEnabled) {
			// The sheet names come back as the values of attribute 1 of the result, and ps_ct is
			// their count; the branch list read below is walked at the same positions.
			EDynArray priceSheetName = Tools.readRecord("PROD.BR", productId, 20);
			int ps_ct = priceSheetName.dcount(1); 
			PSBRListID = new EDynArray();
			PSBRListID.set(1, "");   // first position is blank
			
			// The user is asked only when there are two or more sheets; with zero or one the bare
			// product id is used and default_on stays false.
			if(ps_ct > 1) {
				PSBRList = new EDynArray();
				EDynArray priceSheetBranch = Tools.readRecord("PROD.BR", productId, 40);
				// For example, names ["", "", "S2"] with branches ["ALL", "B7", "B9"] give two
				// entries: "DEFAULT BR/Terr: ALL" for position 1 and "S2 BR/Terr: B9" for position
				// 3, while position 2 is skipped.
				for (int x = 1; x <= ps_ct; x++) {
					String PSName = priceSheetName.toString(1, x);
					// An unnamed sheet is kept only when its branch is ALL, and it is then shown
					// as DEFAULT; otherwise it is skipped in both lists, which keeps labels and
					// keys in step.
					if(PSName.equals("") || PSName.isEmpty()){				
						if(priceSheetBranch.toString(1, x).equals("ALL")) {
							PSName="DEFAULT";
						} else {
							continue;
						}
					}
	        		
					String list = PSName + " BR/Terr: " + priceSheetBranch.get(1, x);
					PSBRList.set(1, -1, list);
	        		
	        		if (PSName.equals("DEFAULT")){
						// The DEFAULT entry maps to the bare product id, and every other entry
						// maps to "product~sheet", e.g. "ABC~SHEET2". default_on stays set only when
						// the DEFAULT entry is selected, until updateBlockFlags clears it.
						PSBRListID.set(1, -1, productId);
						default_on = true;
	        		} else {
						PSBRListID.set(1, -1, productId + "~" + priceSheetName.toString(1, x));
	        		}
				}
				// The choice is read as soon as showDialog returns, so everything below runs with
				// the key the user picked.
				MenuTableDialog m = MenuTableDialog.create(this, "Price Sheet Branch/Territory", null, PSBRList, PSBRListID);
				m.showDialog();
        	
				int selectedRow = m.getSelectedRow() + 1; // We need the selected row + 1 because the first item in the list is blank. 
				johnstoneProdId = PSBRListID.get(1, selectedRow).toString(); // Use the selected row but the table index starts at 0 hence the selectedRow + 1
				// The loop's setting only shows that a DEFAULT entry exists; this line replaces it
				// with whether the chosen key is that entry.
				default_on = johnstoneProdId.equals(productId);
			}
		}
		
		// Argument 0 is the key sent, argument 1 receives the record and argument 2 receives any
		// error text from the host.
		EclipseSubroutine subr = new EclipseSubroutine("JS.GET.PRODUCT", 3);
		subr.setArg(0, johnstoneProdId);
		try {
			subr.call();
		} catch (Exception ex) {
			String msg="Error encountered while calling JS.GET.PRODUCT!";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg,ex,addlInfo);
		}
		
		String errorMessage = subr.getArg(2);
		// On a host error the method returns before any field is touched, so the previous
		// product's values stay on screen.
		if (!errorMessage.isEmpty()) {
			EclipseOptionPane.showErrorMessage("johstoneproderror", this,"I could not read the data from the host! More info: subr: JS.GET.PRODUCT Prod id:"+ productId);
			return;
		}
		// Text fields are filled first; the product id then goes to the read-only field and the
		// status bar, and the three tables take attributes 102, 103 and 104.
		productRecord = new EDynArray(subr.getArg(1));
		updateInterface(productRecord);
		eclipseProductId.setDisplayString(productId);
		eclipseProductIdLabel.setText(productId);
		populateDirectCostTable(productRecord);
		populateAuroraCosts(productRecord);
		populateLotTable(productRecord);
		// Attribute 46 is the same one whose first two values updateInterface shows as the two
		// haz-mat shipping codes.
		EDynArray hazard_codes = productRecord.get(46);
		int hazcount=hazard_codes.dcount();
		if (hazcount>0) {
			// The same code list is passed for both validation arguments, and the field is enabled
			// only outside view-only mode; with exactly one code it is selected and its details
			// loaded at once, while with several the user's pick goes through inputValueChanged.
			DataValidation hazardCodesVal = new DataValidation(hazard_codes, hazard_codes);
			hazardCodes.setValidation(hazardCodesVal);
			hazardCodes.setEnabled(!this.isViewOnly());
			if (hazcount==1) {
				hazardCodes.setValue(hazard_codes);
				getHazmatData(((hazard_codes.get(1, 1)).toString()));
			}	
		} else {
			// disable hazard code, drop its validation and clear the hazard display
			hazardCodes.setValidation(null);
			hazardCodes.setValidation(null);
			// updateHazardDisplay always writes "Hazardous" into the type field, so the type is
			// cleared after it, not before, to leave a product without codes showing blank hazard
			// details.
			hazardCodes.setEnabled(false);
			hazardCodes.setValue("");
			updateHazardDisplay(new EDynArray());
			typeInput.setDisplayString("");
		}
	}

	/**
	 * Returns attribute 2 of the JS.VALID.PRICE.SHEET control record as a boolean; on any
	 * exception it shows a message and returns false, so the screen still opens with single-sheet
	 * loading.
	 */
	private Boolean getIsMultiPriceSheetEnabled(){
		// Check the CTRL Record
		try {
			EDynArray ctrlRec=Tools.readControlRecord("JS.VALID.PRICE.SHEET");
			return ctrlRec.toBoolean(2);
		} catch (Exception ex) {
			EclipseOptionPane.showErrorMessage("unable_to_read_control_record", this, "There was an error while reading the conrol record Johnstone Price Sheet Update For New Products.");
			LOGGER.error("Couldn't read the control record", ex);
			return false;
		}		
	}

	/**
	 * Builds a File menu with Save (Ctrl+S) and Exit, and an Additional Actions menu with the
	 * on-hand inquiry; all items report to actionPerformed, which matches them by their command
	 * text.
	 */
	@Override
	public EMenu[] getExternalMenus() {
		EMenu[] menu = new EMenu[2];

		EMenuItem saveItem = new EMenuItem("Save", KeyEvent.VK_S);
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
		saveItem.addActionListener(this);
		// Registering the Save item for view-only mode ties it to the same edit check as the flag
		// check boxes.
		addViewOnlyComponent(saveItem);

		menu[0] = new EMenu("File", 'F');
		menu[0].setDefaultActionListener(this);
		menu[0].add(saveItem);
		menu[0].addSeparator();
		menu[0].addExitItem();

		menu[1] = new EMenu("Additional Actions", 'A');
		menu[1].addItem("Johnstone Onhand Inquiry",KeyEvent.VK_O,KeyEvent.VK_O,this);
		return menu;
	}
	/**
	 * Reads the hazard-code record and shows it; when no record is returned the previous hazard
	 * details stay on screen.
	 */
	private void getHazmatData(String hazCode){
		EDynArray hazardData = Tools.readRecord("JS.HAZARD.CODE",hazCode);
		if (hazardData!=null){
			updateHazardDisplay(hazardData);
		}		
		
	}

	@Override
	public String getTitle() {
		return "Johnstone Product Info";
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Authorization and the control flag are read before any panel is built, and productField must
	 * exist before buildProductSelectionPanel adds it. Each builder creates the fields that
	 * updateInterface and getData write to, so no load may run before this method finishes; the
	 * status bar is built last and creates the labels getData sets.
	 */
	@Override
	public void initContent() {
		edit_ok = Authorization.checkKey("JS.PROD.INFO.EDIT");
		view_ok = edit_ok || Authorization.checkKey("JS.PROD.INFO.VIEW"); // you can view if you can edit
		isMultiEnabled = getIsMultiPriceSheetEnabled(); // whether multiple price sheets are supported
		EclipseTabbedPane tabbedPane = new EclipseTabbedPane();
		productRecord = new EDynArray();
		// Product selector with product validation; it raises the input-change events that start
		// getData.
		productField = new InputField("product", new ProductValidation(), -1, false);
		productField.addInputChangeListener(this);
		productField.setAsInitialIDField(true);
		productField.setPreferredWidth(25);
		setLayout(new GridBagLayout());
	    // Three stacked rows: the selection panel with no vertical weight, the tabs filling both
	    // ways with the extra height, and the status bar anchored at the bottom.
	    GridBagConstraints c=new GridBagConstraints();
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.weightx = 0.1;
	    c.weighty = 0.0;
	    c.gridx = 0;
	    c.gridy = 0;
	    c.gridwidth=1;
	    c.gridheight=1;
	    c.anchor = GridBagConstraints.NORTHWEST;
	    topPanel=buildProductSelectionPanel();
	    add(topPanel,c);
	    c.weighty = 0.2;
	    c.weightx = 0.1;
	    c.gridy=1;
	    c.gridwidth=1;
	    c.fill=GridBagConstraints.BOTH;
	    tabbedPane.addTab("Product Information", buildProductTab(), KeyEvent.VK_P);
	    tabbedPane.addTab("Pricing Information", buildPricingTab(), KeyEvent.VK_R);
	    tabbedPane.addTab("Hazardous Material Information", buildHazPanel(), KeyEvent.VK_Z);
	    add(tabbedPane,c);
	    c.weighty = 0.0;
	    c.weightx = 0.1;
	    c.gridy = 2;
	    c.gridwidth=1;
	    c.anchor = GridBagConstraints.SOUTH;
	    add(createStatusBar(),c);
	}

	/**
	 * The two id labels are filled on each load; the empty JLabel is the only entry given 1.0 as
	 * its last argument, while the others get 0.
	 */
	private EclipseStatusBar createStatusBar(){
		johnstoneProductIdLabel = new ELabel("js_id_label");
		johnstoneProductIdLabel.setName("jsIdLbl");
		eclipseProductIdLabel = new ELabel("prodID_label");
		eclipseProductIdLabel.setName("prodIdLbl");
		EclipseStatusBar status_bar=new EclipseStatusBar();
		status_bar.add("Johnstone Product ID : ",johnstoneProductIdLabel,25,.0);
		status_bar.add("Product ID : ",eclipseProductIdLabel,15,.0);
		status_bar.add("",new JLabel(),15,1.0);
		status_bar.add("",getViewOnlyLabel(),8,.0);		
		return status_bar;
	}
	/**
	 * Each table takes one attribute of the record, raised one level by raise(1) before being
	 * wrapped as table data: 102 for direct costs, 103 for purchase quantity breaks and 104 for
	 * lot prices.
	 */
	private void populateAuroraCosts(EDynArray jsproductRecord) {
		EDynArray tableData;
		tableData=new EDynArray(jsproductRecord.get(103).raise(1));
		this.auroraTable.setData(tableData);
        
	}
	private void populateDirectCostTable(EDynArray jsproductRecord) {
		EDynArray tableData;
		tableData=new EDynArray(jsproductRecord.get(102).raise(1));
		this.directCostInfo.setData(tableData);
        
	}
	private void populateLotTable(EDynArray jsproductRecord) {
		EDynArray tableData;
		tableData=new EDynArray(jsproductRecord.get(104).raise(1));
		this.lotTable.setData(tableData);
        
	}
	/**
	 * Asks whether to save the block flags; when the result passes the mask test the flags are
	 * sent for the current product, and the return value is true only when the user cancels, which
	 * windowCloseAllowed uses to keep the window open.
	 */
	private boolean promptForSave(){
		int result = EclipseOptionPane.showSaveDialog(this, " block flags");
		if ((result & 6) == 6) {
			String productId = productField.getID();
			if (productId != null && !productId.isEmpty()){
				updateBlockFlags(productId);
			}
		}
		
		return result == EclipseOptionPane.CANCEL_OPTION;
	}
	/**
	 * For a DEFAULT sheet the user is first asked whether the flags should spread to the other
	 * sheets; answering No clears default_on until the next load, and any other answer leaves it
	 * set before the flags are sent.
	 */
	private void updateBlockFlags(String productId){
		if(default_on) {
			String msg = "Update block fields to other price sheets?";
			int opt = EclipseOptionPane.showYesNoCancelDialog("verify_update",this, msg);
			if (opt == EclipseOptionPane.NO_OPTION) {
				default_on=false;
			}
		}
	    // Argument 0 is the key, 1 the DEFAULT flag, 2 the sheet label list, 3 the flag list, and
	    // 4 receives any error text.
	    EclipseSubroutine subr=new EclipseSubroutine("JS.SET.BLOCK.FLAGS",5);
	    EDynArray blockFlags=new EDynArray();
	    // The positions 1 to 14 form a fixed layout the subroutine reads, and it differs from the
	    // record layout: weight is position 8 here but attribute 7 in updateInterface, so
	    // reordering these lines changes which flag the host sets.
	    blockFlags.set(1, 1,overall.getValue());
	    blockFlags.set(1, 2,description.getValue());
	    blockFlags.set(1, 3,flyer.getValue());
	    blockFlags.set(1, 4,priceLine.getValue());
	    blockFlags.set(1, 5,corppackQuantity.getValue());
	    blockFlags.set(1, 6,packQuantity.getValue());
	    blockFlags.set(1, 7,serialFlag.getValue());
	    blockFlags.set(1, 8,weightUpdate.getValue());
	    blockFlags.set(1, 9,buyMatrix.getValue());
	    blockFlags.set(1,10,listPrice.getValue());
	    blockFlags.set(1,11,dCCostUpdate.getValue());
	    blockFlags.set(1,12,vendorCost.getValue());
	    blockFlags.set(1,13,selectCode.getValue());
	    blockFlags.set(1,14,commodityCode.getValue());
	    subr.setArg(0, johnstoneProdId);
	    subr.setArg(1,default_on);
	    subr.setArg(2,PSBRList);
	    subr.setArg(3,blockFlags);
	    try {
			subr.call();
		} catch (Exception ex) {
			LOGGER.error("I was unable to JS.SET.BLOCK.FLAGS:" + ex.getMessage());
			EclipseOptionPane.showErrorMessage("unableGetSubrthingy", this, "I cannot set the block flags.\r\nI was unable to call JS.SET.BLOCK.FLAGS because:" + ex.getMessage(), "Error calling subroutine");
		}
	    String errorMessage = subr.getArg(4);
		if (errorMessage != null && !errorMessage.isEmpty()){
			// i.e an error occured.
			EclipseOptionPane.showErrorMessage("unableGetSubrthingy", this, "I cannot set the block flags.\r\nThe routine JS.SET.BLOCK.FLAGS says:" + errorMessage, "Error calling subroutine");
			// lets not try and show the results . they're undefined.
		}
 
	}
	/**
	 * Shows one hazard-code record: up to three description values from attribute 1, and
	 * attributes 2 to 8 in the other fields. An empty array blanks every text field but still sets
	 * the type to "Hazardous", which getData clears afterwards.
	 */
	private void updateHazardDisplay(EDynArray hazardData){
		codedescription1.setDisplayString((hazardData.get(1, 1, 0)).toString());
		codedescription2.setDisplayString((hazardData.get(1, 2, 0)).toString());
		codedescription3.setDisplayString((hazardData.get(1, 3, 0)).toString());
		labelType.setDisplayString((hazardData.get(5,0,0)).toString());
		jSLabelNumber.setDisplayString((hazardData.get(6,0,0)).toString());
		transferDate.setDisplayString((hazardData.get(8, 0, 0)).toString());
		hazardClass.setDisplayString((hazardData.get(2,0)).toString());
		upArrowTy.setDisplayString((hazardData.get(7)).toString());
		iDNumber.setDisplayString((hazardData.get(3)).toString());
		packGroup.setDisplayString((hazardData.get(4)).toString());
		typeInput.setDisplayString("Hazardous");
		
	}
	/**
	 * Purely positional: each field reads one attribute, and where a value index is given, one
	 * value of it. Attribute 11 feeds both storeSpecificPricing and storeSpecificCode, attribute
	 * 51 gives two freight codes, attribute 52 gives four bar codes and attribute 67 gives two
	 * list lots.
	 */
	private void updateInterface(EDynArray productRecord){
		johnstoneProductID.setDisplayString((productRecord.get(3,0,0)).toString());
		johnstoneProductIdLabel.setText((productRecord.get(3,0,0)).toString());
		productdescription.setDisplayString((productRecord.get(26,0,0)).toString());
		customerdescription.setDisplayString((productRecord.get(9,0,0)).toString());
		manufacturerProduct.setDisplayString((productRecord.get(56,0,0)).toString());
		corporateMemo.setDisplayString((productRecord.get(33,0,0)).toString());
		flyerMonthCode.setDisplayString((productRecord.get(21,0,0)).toString());
		appendDate.setDisplayString((productRecord.get(59,0,0)).toString());
		aOCVendor.setDisplayString((productRecord.get(12,0,0)).toString());
		catalogPage.setDisplayString((productRecord.get(2,0,0)).toString());
		deptCategory.setDisplayString((productRecord.get(19,0,0)).toString());
		buyerCode.setDisplayString((productRecord.get(50,0,0)).toString());
		standardPackQty.setDisplayString((productRecord.get(1,0,0)).toString());
		weight.setDisplayString((productRecord.get(18,0,0)).toString());
		storeSpecificPricing.setDisplayString((productRecord.get(11,0,0)).toString());
		discontinued.setDisplayString((productRecord.get(20,0,0)).toString());
		certificationRequired.setDisplayString((productRecord.get(63,0,0)).toString());
		freightCode1.setDisplayString((productRecord.get(51,1,0)).toString());
		freightCode2.setDisplayString((productRecord.get(51,2,0)).toString());
		serialized.setDisplayString((productRecord.get(62,0,0)).toString());
		taxable.setDisplayString((productRecord.get(64,0,0)).toString());
		seasonCode.setDisplayString((productRecord.get(45,0,0)).toString());
		changesFlag.setDisplayString((productRecord.get(23,0,0)).toString());
		// These two check boxes are set here among the display fields, from attributes 7 and 8,
		// apart from the other flags below.
		weightUpdate.setValue((productRecord.get(7,0,0)).toString());
		dCCostUpdate.setValue((productRecord.get(8,0,0)).toString());
		mSDSIndicator.setDisplayString((productRecord.get(49,0,0)).toString());
		hazMaterialCode1.setDisplayString((productRecord.get(46,1,0)).toString());
		hazMaterialCode2.setDisplayString((productRecord.get(46,2,0)).toString());
	    webNodeID.setDisplayString((productRecord.get(69,0,0)).toString());
	    uPCBarcode1.setDisplayString((productRecord.get(52,1,0)).toString());
	    uPCBarcode2.setDisplayString((productRecord.get(52,2,0)).toString());
	    uPCBarcode3.setDisplayString((productRecord.get(52,3,0)).toString());
	    uPCBarcode4.setDisplayString((productRecord.get(52,4,0)).toString());
	    //Flags
	    overall.setValue((productRecord.get(27,0,0)).toString());
	    description.setValue((productRecord.get(31,0,0)).toString());
	    flyer.setValue((productRecord.get(32,0,0)).toString());
	    priceLine.setValue((productRecord.get(10,0,0)).toString());
	    corppackQuantity.setValue((productRecord.get(28,0,0)).toString());
	    packQuantity.setValue((productRecord.get(29,0,0)).toString());
	    serialFlag.setValue((productRecord.get(35,0,0)).toString());
	    buyMatrix.setValue((productRecord.get(30,0,0)).toString());
	    listPrice.setValue((productRecord.get(5,0,0)).toString());
	    vendorCost.setValue((productRecord.get(6,0,0)).toString());
		eclipsepriceLine.setValue((productRecord.get(100,0,0)).toString());
		flyerActive.setDisplayString((productRecord.get(101,0,0)).toString());
		storeSpecificCode.setDisplayString((productRecord.get(11,0,0)).toString());
	    listLot1.setDisplayString((productRecord.get(67,1,0)).toString());
	    listLot2.setDisplayString((productRecord.get(67,2,0)).toString());
	    sellLotFlag.setDisplayString((productRecord.get(55,0,0)).toString());
	    lotPriceFlag.setDisplayString((productRecord.get(22,0,0)).toString());
	    listEach.setDisplayString((productRecord.get(66,0,0)).toString());
	    VendorlistPrice.setDisplayString((productRecord.get(25,0,0)).toString());
	    distributorPrice.setDisplayString((productRecord.get(15,0,0)).toString());
	    endUserPrice.setDisplayString((productRecord.get(65,0,0)).toString());
	    dCCost.setDisplayString((productRecord.get(24,0,0)).toString());
	    dCEffectiveCostDate.setDisplayString((productRecord.get(53,0,0)).toString());
	    lastEach.setDisplayString((productRecord.get(38,0,0)).toString());
	    lastlistPrice.setDisplayString((productRecord.get(37,0,0)).toString());
	    LastdistributorPrice.setDisplayString((productRecord.get(39,0,0)).toString());
	    LastendUserPrice.setDisplayString((productRecord.get(40,0,0)).toString());
	    LastdCCost.setDisplayString((productRecord.get(41,0,0)).toString());
	    directCostEffectiveDate.setDisplayString((productRecord.get(54,0,0)).toString());
	    // Overwrites what the product field shows with value 1 of attribute 105 of the returned
	    // record.
	    productField.setDisplayString((productRecord.get(105,1,0)).toString());
	    selectCode.setValue((productRecord.get(70,0,0)).toString());
	    commodityCode.setValue((productRecord.get(71,0,0)).toString());
	}

	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#windowCloseAllowed()
	 */
	public boolean windowCloseAllowed() {
		// Closing is refused only when there are unsaved flag edits and the user cancels the save
		// prompt; otherwise the window may close, with the flags saved first if the user chose
		// that.
		if (this.shouldPromptForSave && promptForSave()) {
			return false;
		}
		return true;
	}

	/**
	 * Three read-only columns for attribute 103 rows, with eight rows visible before scrolling.
	 */
	private JPanel buildAuroraTable(){
		JPanel panel = new JPanel(new BorderLayout());
		EclipseTableColumn columns[] = new EclipseTableColumn[3];
		columns[0] = TableColumnFactory.createReadOnlyColumn("Break", false);
		columns[1] = TableColumnFactory.createReadOnlyColumn("Quantity", false);
		columns[2] = TableColumnFactory.createReadOnlyColumn("Cost", false);
		auroraTable =new EclipseTable(columns, false);
		auroraTable.setVisibleRowCount(8); 
		panel.setBorder(BorderFactory
                .createTitledBorder("Purchase Quantity Breaks"));
		panel.add(auroraTable.getScrollContainer());
		return panel;
	
	}
	
	/**
	 * Current price fields, filled from attributes 66, 25, 15, 65, 24 and 53 in that order.
	 */
	private JPanel buildCurrentPrices(){
		InputPanel  panel=new InputPanel();
		listEach=readOnlyInputField();
		panel.add("List Each", listEach);
		VendorlistPrice=readOnlyInputField();
		panel.add("Sell Price Each", VendorlistPrice);
		distributorPrice=readOnlyInputField();
		panel.add("Distributor Price", distributorPrice);
		endUserPrice=readOnlyInputField();
		panel.add("End User", endUserPrice);
		dCCost=readOnlyInputField();
		panel.add("DC Cost", dCCost);
		dCEffectiveCostDate=readOnlyInputField();
		panel.add("DC Effective Cost Date", dCEffectiveCostDate);
		return panel;
	}
	
	/**
	 * Builds the product and pricing flag groups and the update button; each check box is
	 * registered for view-only mode and reports to this pane, so toggling it marks the form dirty.
	 */
	private JPanel buildDataUpdate(){
		InputPanel panelProduct = new InputPanel();
		InputPanel panelPricing = new InputPanel();
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c;
		overall=new EclipseCheckBox("overall","Overall");
		panelProduct.add(overall);
		addViewOnlyComponent(overall);
		description=new EclipseCheckBox("description","Description");
		panelProduct.add(description);
		addViewOnlyComponent(description);
		flyer=new EclipseCheckBox("Flyer","Flyer");
		panelProduct.add(flyer);
		addViewOnlyComponent(flyer);
		priceLine=new EclipseCheckBox("priceLine","Price Line");
		panelProduct.add(priceLine);
		addViewOnlyComponent(priceLine);
		corppackQuantity=new EclipseCheckBox("Corp_Pack_Quantity","Corp Pack Quantity");
		panelProduct.add(corppackQuantity);
		addViewOnlyComponent(corppackQuantity);
		packQuantity=new EclipseCheckBox("packQuantity","Pack Quantity");
		panelProduct.add(packQuantity);
		addViewOnlyComponent(packQuantity);
		serialFlag=new EclipseCheckBox("serialFlag","Serial Flag");
		panelProduct.add(serialFlag);
		addViewOnlyComponent(serialFlag);
		weightUpdate=new EclipseCheckBox("weighta","Weight");
		panelProduct.add(weightUpdate);
		addViewOnlyComponent(weightUpdate);
		selectCode=new EclipseCheckBox("selectCode","Select Code");
		panelProduct.add(selectCode);
		addViewOnlyComponent(selectCode);
		commodityCode=new EclipseCheckBox("commoditycode","Commodity Code");
		panelProduct.add(commodityCode);
		addViewOnlyComponent(commodityCode);
		panelProduct.setBorder(BorderFactory.createTitledBorder("Product Flags"));
		
		buyMatrix=new EclipseCheckBox("buyMatrix","Buy Matrix");
		panelPricing.add(buyMatrix);
		addViewOnlyComponent(buyMatrix);
		listPrice=new EclipseCheckBox("listPrice","List Price");
		panelPricing.add(listPrice);
		addViewOnlyComponent(listPrice);
		dCCostUpdate=new EclipseCheckBox("dCCost","DC Cost");
		panelPricing.add(dCCostUpdate);
		addViewOnlyComponent(dCCostUpdate);
		vendorCost=new EclipseCheckBox("vendorCost","Vendor Cost");
		panelPricing.add(vendorCost);
		addViewOnlyComponent(vendorCost);
		// Listeners are attached only after every box exists; the list must name each flag box for
		// its toggles to mark the form dirty.
		for (EclipseCheckBox box : new EclipseCheckBox[]{overall, description, flyer, priceLine, corppackQuantity, packQuantity,
				serialFlag, weightUpdate, selectCode, commodityCode, buyMatrix, listPrice, dCCostUpdate, vendorCost}) {
			box.addActionListener(this);
		}
		panelPricing.setBorder(BorderFactory.createTitledBorder("Pricing Flags"));
		panel.setBorder(BorderFactory.createTitledBorder("Update Block Flags"));
		// The button's label is the command text actionPerformed matches to send the flags.
		EButton updateButton=new EButton("udpateblockflags", "Update Block Flags", 'G', this);
		addViewOnlyComponent(updateButton);
		JPanel flowPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		flowPanel.add(updateButton);
		// The three parts stack in one column with equal weights, so they share any extra space.
		c = new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.gridheight=1;
		c.gridwidth=1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx=.5;
		c.weighty=.5;
		panel.add(panelProduct,c);
		c.gridy++;
		panel.add(panelPricing,c);
		c.gridy++;
		panel.add(flowPanel,c);
		return panel;
	}
	
	private JPanel buildDCCost(){
		InputPanel panel =new InputPanel();
		directCostEffectiveDate=readOnlyInputField();
		panel.add("Direct Cost Effective Date",directCostEffectiveDate);
		return panel;
		
	}
	/**
	 * Returns the table itself rather than a panel; buildMiddlePricing adds its scroll container
	 * under the effective-date field.
	 */
	private EclipseTable buildDirectCostTable(){
		EclipseTableColumn columns[] = new EclipseTableColumn[3];
		columns[0] = TableColumnFactory.createReadOnlyColumn("Quantity", false);
		columns[1] = TableColumnFactory.createReadOnlyColumn("Cost", false);
		columns[2] = TableColumnFactory.createReadOnlyColumn("Last", false);
	
		directCostInfo = new EclipseTable(columns, false ,true);
		directCostInfo.setVisibleRowCount(3);
		return directCostInfo;
	}
	
	/**
	 * Freight, tax, season, MSDS, haz-mat shipping and web node fields, filled by updateInterface
	 * from attributes 51, 62, 64, 45, 23, 49, 46 and 69.
	 */
	private JPanel buildFreightPanel(){
		InputPanel panel = new InputPanel();
		freightCode1=readOnlyInputField();
		panel.add("Freight Code",freightCode1);
		freightCode2=readOnlyInputField();
		panel.add("Freight Code 2",freightCode2);
		serialized=readOnlyInputField();
		panel.add("Serialized",serialized);
		taxable=readOnlyInputField();
		panel.add("Taxable",taxable);
		seasonCode=readOnlyInputField();
		panel.add("Season Code",seasonCode);
		changesFlag=readOnlyInputField();
		panel.add("Changes Flag",changesFlag);
		mSDSIndicator=readOnlyInputField();
		panel.add("MSDS Indicator",mSDSIndicator);
		hazMaterialCode1=readOnlyInputField();
		panel.add("Haz Mat Ship",hazMaterialCode1);
		hazMaterialCode2=readOnlyInputField();
		panel.add("Haz Mat Ship #2",hazMaterialCode2);
		webNodeID=readOnlyInputField();
		panel.add("Web Node ID",webNodeID);
		
		return panel;
	}
	
	/**
	 * hazardCodes starts disabled and is the one editable field on this tab; getData enables it
	 * when the record lists codes and the screen is not view-only, and its changes come back
	 * through inputValueChanged.
	 */
	private JPanel buildHazPanel(){
		hazardCodes=new InputField("hazard_code", null, -1,true);
		hazardCodes.setEnabled(false);
		JPanel panel = new JPanel(new BorderLayout());
		hazardCodes.addInputChangeListener(this);
		addViewOnlyComponent(hazardCodes);
		InputPanel hazp=new InputPanel();
		hazp.setBorder(BorderFactory.createTitledBorder("Hazard Info"));
		InputPanel hazPanel=new InputPanel();
		hazPanel.add("Hazard Code",hazardCodes);
		codedescription1=readOnlyInputField();
		codedescription2=readOnlyInputField();
		codedescription3=readOnlyInputField();
		labelType=readOnlyInputField();
		jSLabelNumber=readOnlyInputField();
		transferDate=readOnlyInputField();
		hazardClass=readOnlyInputField();
		upArrowTy=readOnlyInputField();
		iDNumber=readOnlyInputField();
		packGroup=readOnlyInputField();
		typeInput=readOnlyInputField();
		
		hazPanel.add("Code description 1",codedescription1);
		hazPanel.add("Code description 2",codedescription2);
		hazPanel.add("Code description 3",codedescription3);
		hazPanel.add("Label Type",labelType);
		hazPanel.add("J/SLabel Number",jSLabelNumber);
		hazPanel.add("Trans Date",transferDate);
		hazPanel.add("Hazard Class",hazardClass);
		hazPanel.add("UpArrowTy",upArrowTy);
		hazPanel.add("ID Number",iDNumber);
		hazPanel.add("Pack Group",packGroup);
		hazPanel.add("Type",typeInput);
		JPanel flow = new JPanel();
		flow.add(hazPanel);
		// The inner FlowLayout panel keeps the hazard fields at their preferred size at the left
		// edge instead of stretching across the tab.
		panel.add(flow, BorderLayout.WEST);
		return panel;
	}
	/**
	 * Previous price fields, filled from attributes 38, 37, 39, 40 and 41.
	 */
	private JPanel buildLastPrices(){
		InputPanel panel =new InputPanel();
		lastEach=readOnlyInputField();
		panel.add("Last Each",lastEach);
		lastlistPrice=readOnlyInputField();
		panel.add("Last Sell Price",lastlistPrice);
		LastdistributorPrice=readOnlyInputField();
		panel.add("Last Distributor Price",LastdistributorPrice);
		LastendUserPrice=readOnlyInputField();
		panel.add("Last End User",LastendUserPrice);
		LastdCCost=readOnlyInputField();
		panel.add("Last DC Cost",LastdCCost);
		return panel;
	}
	
	/**
	 * Descriptive product fields, filled by updateInterface from the attributes it maps to them.
	 */
	private JPanel buildLeftPanel(){
		InputPanel panel = new InputPanel();
		productdescription=readOnlyInputField();
		panel.add("Product Description",productdescription);
		customerdescription=readOnlyInputField();
		panel.add("Customer Description",customerdescription);
		manufacturerProduct=readOnlyInputField();
		panel.add("Manufacturer Part #",manufacturerProduct);
		corporateMemo=readOnlyInputField();
		panel.add("Corp. Memo",corporateMemo);
		flyerMonthCode=readOnlyInputField();
		panel.add("Flyer Month",flyerMonthCode);
		appendDate=readOnlyInputField();
		panel.add("Append Date",appendDate);
		aOCVendor=readOnlyInputField();
		panel.add("AOC Vendor",aOCVendor);
		catalogPage=readOnlyInputField();
		panel.add("Catalog Page#",catalogPage);
		deptCategory=readOnlyInputField();
		panel.add("Dept. Cateogry",deptCategory);
		buyerCode=readOnlyInputField();
		panel.add("Buyer's Code",buyerCode);
		standardPackQty=readOnlyInputField();
		panel.add("Standard Pack",standardPackQty);
		weight=readOnlyInputField();
		panel.add("Weight",weight);
		storeSpecificPricing=readOnlyInputField();
		panel.add("Store Specific Pricing",storeSpecificPricing);
		discontinued=readOnlyInputField();
		panel.add("Discontinued Flag",discontinued);
		certificationRequired=readOnlyInputField();
		panel.add("Certification Required",certificationRequired);
		
	
		
		return panel;
	}
	
	/**
	 * Three read-only columns for attribute 104 rows, with four rows visible before scrolling.
	 */
	private JPanel buildLotTable(){
		JPanel panel=new JPanel(new BorderLayout());
		EclipseTableColumn columns[] = new EclipseTableColumn[3];
		columns[0] = TableColumnFactory.createReadOnlyColumn("Lot", false);
		columns[1] = TableColumnFactory.createReadOnlyColumn("Quantity", false);
		columns[2] = TableColumnFactory.createReadOnlyColumn("Price", false);
		lotTable = new EclipseTable(columns, false ,true);
		lotTable.setVisibleRowCount(4);
		panel.add(lotTable.getScrollContainer());
		panel.setBorder(BorderFactory
                .createTitledBorder("Lot Prices/Quantities"));
		return panel;
	}
	/**
	 * The lot table sits above the pricing flags in the left column, and the quantity-break table
	 * spans both rows on the right.
	 */
	private JPanel buildLowerPricingHalf(){
		JPanel panel= new JPanel(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight=1;
		c.gridwidth=1;
		c.weightx=0.1;
		c.weighty=0.1;
		panel.add(buildLotTable(),c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy++;
		c.weighty=0.0;
		panel.add(buildPricingFlags(),c);
		c.fill = GridBagConstraints.BOTH;
		c.gridx++;
		c.gridy=0;
		c.gridheight=2;
		c.anchor = GridBagConstraints.NORTHEAST;
		panel.add(buildAuroraTable(), c);
		return panel;
		
	}
	
	/**
	 * Current and last prices sit side by side in the first row; the direct-cost panel spans both
	 * columns below and takes the vertical weight.
	 */
	private JPanel buildMiddlePricing(){
		JPanel all_panels= new JPanel(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();
		JPanel column1 = buildCurrentPrices();
		JPanel column2 = buildLastPrices();
		JPanel table = new JPanel(new BorderLayout());
		table.add(buildDCCost(),BorderLayout.NORTH);
		table.add(buildDirectCostTable().getScrollContainer(),BorderLayout.CENTER);
		table.setBorder(BorderFactory.createTitledBorder("Direct Cost Info"));
		//outer Grid Bag
		c.gridheight=1;
		c.gridwidth=1;
		c.gridx=0;
		c.gridy=0;
		c.weightx=.5;
		c.weighty=.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		all_panels.add(column1, c);
		c.gridx++;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		all_panels.add(column2, c);
		c.gridwidth=2;
		c.gridx=0;
		c.gridy++;
		c.weighty=.4;
		c.fill = GridBagConstraints.BOTH;
		all_panels.add(table,c);
		return all_panels;
	}
	
	/**
	 * Lot-related flag fields, filled from attributes 67 (two values), 55 and 22.
	 */
	private JPanel buildPricingFlags(){
		InputPanel panel=new InputPanel();
		panel.setBorder(BorderFactory
                .createTitledBorder("Pricing Flags"));
		listLot1=readOnlyInputField();
		panel.add("List Lot 1",listLot1);
		listLot2=readOnlyInputField();
		panel.add("List Lot 2", listLot2);
		sellLotFlag=readOnlyInputField();
		panel.add("Sell Lot Flag",sellLotFlag);
		lotPriceFlag=readOnlyInputField();
		panel.add("Lot Price Flag",lotPriceFlag);
		return panel;
	}
	/**
	 * Price line, flyer and specific-pricing fields, filled from attributes 100, 101 and 11.
	 */
	private JPanel buildPricingInfo(){
		InputPanel panel=new InputPanel();
		eclipsepriceLine=readOnlyInputField();
		panel.add("Eclipse Price Line", eclipsepriceLine);
		flyerActive=readOnlyInputField();
		panel.add("On Flyer", flyerActive);
		storeSpecificCode=readOnlyInputField();
		panel.add("Specific Pricing",storeSpecificCode);
		return panel;
	}
	/**
	 * The top info panel keeps its height with no vertical weight; the rest of the tab goes to a
	 * panel holding the middle pricing block at the top and the lower half at the bottom.
	 */
	private JPanel buildPricingTab(){
		JPanel tab=new JPanel(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight=1;
		c.gridwidth=1;
		c.weightx=0.0;
		c.weighty=0.0;
		c.gridx=0;
		c.gridy=0;
		tab.add(buildPricingTop(),c);
		c.gridy++;
		c.weighty=0.6;
		c.weightx=0.1;
		c.fill = GridBagConstraints.BOTH;
		JPanel lower=new JPanel(new BorderLayout());
		lower.add(buildLowerPricingHalf(),BorderLayout.SOUTH);
		lower.add(buildMiddlePricing(),BorderLayout.NORTH);
		tab.add(lower, c);
		return tab;
	}
	
	private JPanel buildPricingTop(){
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(buildPricingInfo(),BorderLayout.NORTH);
		panel.add(new JSeparator(SwingConstants.HORIZONTAL),BorderLayout.CENTER);
		return panel;
	}
	
	
	/**
	 * productField must already exist, which initContent ensures; the two read-only id fields
	 * beside it are set on each load.
	 */
	private JPanel buildProductSelectionPanel() {
        InputPanel panel = new InputPanel();
        productSelectionBorder = BorderFactory.createTitledBorder("");
        panel.setBorder(productSelectionBorder);
		updateButton=new EButton("updateJohnstone","Get Information");
        eclipseProductId=readOnlyInputField();
        johnstoneProductID=readOnlyInputField();
        panel.add("Product Description",productField);
        panel.add("Johnstone Product ID",johnstoneProductID);
        panel.add("Product ID", eclipseProductId);
        updateButton.addActionListener(this);
        return panel;
    }
	
	/**
	 * Two equal columns: descriptive fields over freight fields on the left, bar codes over block
	 * flags on the right.
	 */
	private JPanel buildProductTab(){
		JPanel tab=new JPanel(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
	    c.gridheight=1;
	    c.gridwidth=1;
	    c.weightx=0.1;
	    c.weighty=0.1;
	    JPanel insert=new JPanel(new BorderLayout());
	    insert.add(buildLeftPanel(),BorderLayout.NORTH);
	    insert.add(new JSeparator(SwingConstants.HORIZONTAL),BorderLayout.CENTER);
	    insert.add(buildFreightPanel(),BorderLayout.SOUTH);
	    JPanel insert2=new JPanel(new BorderLayout());
	    insert2.add(buildUPCPanel(),BorderLayout.NORTH);
	    insert2.add(buildDataUpdate(),BorderLayout.SOUTH);
	    tab.add(insert,c);
	    c.gridx=1;
	    tab.add(insert2,c);
		return tab;
	}
	
	private JPanel buildUPCPanel(){
		InputPanel panel =new InputPanel();
		uPCBarcode1=readOnlyInputField();
		panel.add("Vendor Bar Code 1",uPCBarcode1);
		uPCBarcode2=readOnlyInputField();
		panel.add("Vendor Bar Code 2",uPCBarcode2);
		uPCBarcode3=readOnlyInputField();
		panel.add("Vendor Bar Code 3",uPCBarcode3);
		uPCBarcode4=readOnlyInputField();
		panel.add("Vendor Bar Code 4",uPCBarcode4);
		panel.setBorder(BorderFactory
	                .createTitledBorder("UPC Info"));
		return panel;
	}
	
	/**
	 * Builds a non-editable display field with blue text, a grey line border and a 5-pixel margin;
	 * the casts require the field's editor to be a DefaultInputEditor.
	 */
	private InputField readOnlyInputField(){
		InputField field = new InputField("field"+idCounter,null,-1,true);
		field.setEditable(false);
		field.getEditor().setForeground(new Color(0x0000FF)); 
		field.setPreferredWidth(30);
		((DefaultInputEditor)field.getEditor()).setMargin(new Insets(5,5,5,5));
		((DefaultInputEditor)field.getEditor()).setBorder(BorderFactory.createLineBorder(new Color(0xAAAAAA)));
		return field;
	}
	
	
}
