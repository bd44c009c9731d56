/*
 * Maintains SALES.TAX records through one Swing form. Each record is keyed by a geocode and an
 * effective date joined with "~", and the form shows a location header, invoice-date and county
 * settings, and a grid of five tax levels with sales, reduced and use rates. Entering a geocode
 * runs the SALES.TAX.DATE.GEOCODE subroutine and shows a table of its effective dates plus "New";
 * the form then either loads the stored record or prepares an empty one. Edits land in the fields
 * and in the salesTaxData array, while the changed flag tracks unsaved work; saving merges both
 * into dataToSave and writes it with Tools.updateRecord. A sales-rate field with focus enables
 * Split Rates, and a form opened with a "geocode~date" key loads that record directly and is
 * view-only.
 */
package com.obnedor.maintenance.tax;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Zip4Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.MenuTableDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Form used for Eclipse main form program. This program was created o enter records into the  <br>
 * file SALES.TAX. In this form are included fields entered by the users and fields that are <br>
 * calculated and filled by MicroEclipse automatically. <br>
 * 
 */
public class NationalSalesTaxDatabaseMaintenance extends ContentPane implements InputChangeListener {
		
	/**
	 * Holds the single File menu. Its items are added in a fixed order, so menu component 4 is
	 * Split Rates, which the focus listeners switch on and off.
	 */
	private EMenu[] menu;
	private InputField geoCode, state, county, city, zip;
	private DateInput throughInvoiceDate, effDT;
	private InputField countyItem;
	private NumberInput countyMaxAmt;
	/**
	 * salesTaxData is the record being edited, with fields addressed by number: 1 zip codes, 2–6
	 * sales rates, 7–11 use rates, 12 county flag and max amount, 13 split types and the loaded
	 * county flag, 17–19 city, state and county, 26–30 reduced rates, 32–36 split data per tax, 37
	 * through invoice date. org_Data holds the record as read and is passed to Tools.updateRecord
	 * alongside the data to save.
	 */
	private EDynArray salesTaxData, org_Data;
	private NumberInput stateTaxSales, stateTaxReduced, stateTaxUse;
	private NumberInput countyTaxSales, countyTaxReduced, countyTaxUse;
	private NumberInput countyLocalTaxSales, countyLocalTaxReduced, countyLocalTaxUse;
	private NumberInput cityTaxSales, cityTaxReduced, cityTaxUse;
	private NumberInput cityLocalTaxSales, cityLocalTaxReduced, cityLocalTaxUse;
	/**
	 * Recreated each time Split Rates is chosen; its result is read back in doSplitRates.
	 */
	private NationalSalesTaxDatabaseMaintenanceSplitTax split;
	/**
	 * Built by setEDynArrayWithDataToSave just before each save. For a new record it is the
	 * salesTaxData object itself.
	 */
	private EDynArray dataToSave;
	/**
	 * isNew selects how the save data is built. callFromSO is set only by the geocode constructor;
	 * it makes the form view-only, turns any geocode entry into a form clear, and loads the given
	 * key directly.
	 */
	private boolean isNew, callFromSO;
	/**
	 * geocodeNumber is either a bare geocode or, from the constructor, a "geocode~date" key.
	 * taxName names the tax row whose sales field has focus, or is empty, and it is handed to the
	 * split dialog.
	 */
	private String geocodeNumber, taxName;
	/**
	 * True while the form holds edits not yet written. It decides whether Save acts and whether
	 * closing or switching geocodes asks first.
	 */
	private boolean changed;

	
	/**
	 * Opens an empty form. With geocodeNumber empty, frameOpened loads nothing and the user starts
	 * from the geocode field.
	 */
	public NationalSalesTaxDatabaseMaintenance() {
		super();
		this.callFromSO = false;
		this.geocodeNumber = "";
	}
	
	/**
	 * Accepts only a key with "~" after at least one character, such as "ABC~1234". A null or
	 * blank key, one without "~", or one starting with "~" (indexOf gives 0) throws. A valid key
	 * is loaded as is when the frame opens.
	 */
	public NationalSalesTaxDatabaseMaintenance(String geocode) throws Exception {
		if(geocode != null && !geocode.trim().equals("") && geocode.indexOf("~") > 0) {
			this.callFromSO = true;
			this.geocodeNumber = geocode;
		} else {
			throw new Exception("Invalid GeoCode Number");
		}
	}
	
	/**
	 * Returns the title of this form. 
	 */
	public String getTitle() {
		return "National Sales Tax Database Maintenance";
	}

	/**
	 * Returns true because the window has it's menu in the menu bar. 
	 */
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Returns the frame menu bar components. 
	 */
	public Component[] getExternalMenus() {
		 // Keep the items in this order: the focus listeners address Split Rates as menu component
		 // 4, so an item inserted above it would shift which item they toggle. The array is
		 // created here, so this must run before any sales-rate field gains focus, because those
		 // listeners read menu[0].
		 this.menu = new EMenu[1];
		 
		 /* FILE MENU */
		 this.menu[0] = new EMenu("File", 'F', this, this);
		 this.menu[0].addItem("New", 'N', 'N', this, false, false);
		 this.menu[0].addItem("Save", 'S', 'S', this, false, false);
		 this.menu[0].addItem("Delete", 'D', 'D', this, false, false);
		 this.menu[0].addItem("Change Log", 'L', 'L', this, false, false);
		 // Starts disabled. It is enabled only while one of the five sales-rate fields holds
		 // focus.
		 this.menu[0].addItem("Split Rates", 'R', 'R', this, false, false).setEnabled(false);
		 this.menu[0].addSeparator(); 	     
		 this.menu[0].addExitItem(this);
		 this.menu[0].getItem(0).setEnabled(true);
		 
		 return this.menu;
	}

	/**
	 * Setup the form's components.
	 */
	public void initContent() {
		// Without the add-on, the method returns before any panel or field is created, so the form
		// stays empty.
		if(!this.checkSecurity()) {
			return;
		}
		
		this.setLayout(new BorderLayout(5, 5));
		this.add(initUpperContent(), BorderLayout.NORTH);
		this.add(initMiddleContent(), BorderLayout.CENTER);
		this.add(initLowerContent(), BorderLayout.SOUTH);

		// Runs after the three panels are built so that every field it registers already exists.
		this.addComponentViewOnly() ;
		
		// The form is read-only whenever it was opened with a geocode key or the user lacks the
		// NATL.TAX.MAINT key.
		if (this.formShouldBeReadOnly()) {
			this.setViewOnly (true); 
		}
	}	
	/**
	 * initUpperContent - The Upper Section on the Titles Forms.
	 * @return JPanel - Upper Section on the forms.
	 */
	private JPanel initUpperContent() {		
		InputPanel UpperFields = new InputPanel();
		
		// At first geocode is the only header field open for typing. Its change event drives
		// lookup, loading and new-record creation in inputValueChanged.
		this.geoCode = new InputField("geoCode", new Validation("S:VERF.GEOCODE", "OCONV(GEOCODE,'MCU')"), 15, false);
		this.geoCode.setPreferredWidth(15);
		this.geoCode.addInputChangeListener(this);
		
		this.effDT = new DateInput("effDT", true);
		this.effDT.addInputChangeListener(this);
		
		// State, county, city and zip stay locked until enableFields(true) opens them for a new
		// record.
		this.state = new InputField("state", new Validation("C:VALID.STATES",""), -1, false); 
		this.state.setEditable(false);
		this.state.setPreferredWidth(15);
		this.state.addInputChangeListener(this);
		
		this.county = new InputField("county", null, -1, false);  
		this.county.setEditable(false);
		this.county.setPreferredWidth(15);
		this.county.addInputChangeListener(this);
		
		this.city = new InputField("city", null, -1, false);  
		this.city.setEditable(false);
		this.city.setPreferredWidth(15);
		this.city.addInputChangeListener(this);
		
		// A change here triggers a zip-code lookup for the entered state in inputValueChanged.
		this.zip = new InputField("ZipCodes", new Validation("", ""), -1, true);
		this.zip.addInputChangeListener(this);
		this.zip.setEditable(false);
		
		UpperFields.add(new JLabel("Geocode"), this.geoCode);
		UpperFields.add(new JLabel("Eff Dt"), this.effDT);
		UpperFields.add(new JLabel("State"), this.state);
		UpperFields.add(new JLabel("County"), this.county);
		UpperFields.add(new JLabel("City"), this.city);
		UpperFields.add(new JLabel("Zip"), this.zip);
		
		return UpperFields;
	}
	/**
	 * initMiddleContent - The Medium Section on the Titles Forms.
	 * @return InputPanel - Medium Section on the forms.
	 */
	private InputPanel initMiddleContent() {
		InputPanel MiddlePLabels = new InputPanel();

		this.throughInvoiceDate = new DateInput("ThroughInvoiceDate");
		this.throughInvoiceDate.addInputChangeListener(this);
		
		// Its ID is compared with "Yes" on change and when saving. A loaded record shows "Yes"
		// when its flag is "1" and "No" otherwise.
		this.countyItem = new InputField("countyItem", new Validation("D:,Yes,No", "" ) , 5, false);
		this.countyItem.addInputChangeListener(this);
		
		this.countyMaxAmt = new NumberInput("countyMaxAmt", 2, 2, true);
		this.countyMaxAmt.addInputChangeListener(this);
		
		MiddlePLabels.add(new JLabel("Orders Entered Before Effective Date Keep Old Rates"));
		MiddlePLabels.add(new JLabel("Through Invoice Date of:"),this.throughInvoiceDate);
		MiddlePLabels.add(new JLabel(" "));
		
		MiddlePLabels.add(new JLabel("County Item (Y/N)"), this.countyItem);
		MiddlePLabels.add(new JLabel("County Max Amount"), this.countyMaxAmt);
				
		return MiddlePLabels;
	}
	/**
	 * initLowerContent - The Lower Section on the Titles Forms.
	 * @return JPanel - Lower Section on the forms.
	 */
	private JPanel initLowerContent() {
		// Seven rows of four: a header row, five tax rows each holding a label plus sales, reduced
		// and use rates, and a trailing blank cell. GridLayout fills the cells row by row in the
		// order of the add calls below.
		JPanel LowerPLabels = new JPanel(new GridLayout(7, 4, 1, 1));
		
		JLabel salesHdr = new JLabel("Sales Tax", JLabel.CENTER);						
		JLabel reducedHdr = new JLabel("Reduced Tax", JLabel.CENTER);		
		JLabel useHdr = new JLabel("Use Tax", JLabel.CENTER);
		JLabel stateTax = new JLabel("State Tax");
		
										
		this.stateTaxSales = new NumberInput("stateTaxSales", 4, 4, true);
		this.stateTaxSales.addInputChangeListener(this);
		// Only the five sales-rate fields get this listener. Gaining focus enables Split Rates and
		// records which tax it applies to; losing focus disables it and empties taxName. Focus
		// changes flagged temporary are ignored, so both stay as they were across them.
		this.stateTaxSales.getEditor().addFocusListener(new java.awt.event.FocusAdapter(){
			public void focusGained(java.awt.event.FocusEvent evt) {
				if(!evt.isTemporary()){
					menu[0].getMenuComponent(4).setEnabled(true);
					taxName = "State Tax";
				}
			}
			public void focusLost(java.awt.event.FocusEvent evt) {
				if(!evt.isTemporary()){
					menu[0].getMenuComponent(4).setEnabled(false);
					taxName = "";
				}
			}
		});
		
		// Reduced and use rates have no split handling. Their edits fall through to the last
		// branch of inputValueChanged, which only marks the form changed.
		this.stateTaxReduced = new NumberInput("stateTaxReduced", 4, 4, true);
		this.stateTaxReduced.addInputChangeListener(this);

		this.stateTaxUse = new NumberInput("stateTaxUse", 4, 4, true);
		this.stateTaxUse.addInputChangeListener(this);

		
		
		JLabel countyTax = new JLabel("County Tax");
		
		this.countyTaxSales = new NumberInput("countyTaxSales", 4, 4, true);
		this.countyTaxSales.addInputChangeListener(this);
		// Same toggle as the state row, naming the county tax.
		this.countyTaxSales.getEditor().addFocusListener(new java.awt.event.FocusAdapter(){
			public void focusGained(java.awt.event.FocusEvent evt) {
				if(!evt.isTemporary()){
					menu[0].getMenuComponent(4).setEnabled(true);
					taxName = "County Tax";
				}
			}
			public void focusLost(java.awt.event.FocusEvent evt) {
				if(!evt.isTemporary()){
					menu[0].getMenuComponent(4).setEnabled(false);
					taxName = "";					
				}
			}
		});

		this.countyTaxReduced = new NumberInput("countyTaxReduced", 4, 4, true);
		this.countyTaxReduced.addInputChangeListener(this);

		this.countyTaxUse = new NumberInput("countyTaxUse", 4, 4, true);
		this.countyTaxUse.addInputChangeListener(this);
		
		
		
		JLabel countyLocalTax = new JLabel("County Local Tax");	
		
		this.countyLocalTaxSales = new NumberInput("countyLocalTaxSales", 4, 4, true);
		this.countyLocalTaxSales.addInputChangeListener(this);
		// Same toggle, naming the county local tax.
		this.countyLocalTaxSales.getEditor().addFocusListener(new java.awt.event.FocusAdapter(){
			public void focusGained(java.awt.event.FocusEvent evt) {
				if(!evt.isTemporary()){
					menu[0].getMenuComponent(4).setEnabled(true);
					taxName = "County Local Tax";
				}
			}
			public void focusLost(java.awt.event.FocusEvent evt) {
				if(!evt.isTemporary()) {
					menu[0].getMenuComponent(4).setEnabled(false);
					taxName = "";					
				}
			}
		});

		this.countyLocalTaxReduced = new NumberInput("countyLocalTaxReduced", 4, 4, true);
		this.countyLocalTaxReduced.addInputChangeListener(this);

		this.countyLocalTaxUse = new NumberInput("countyLocalTaxUse", 4, 4, true);
		this.countyLocalTaxUse.addInputChangeListener(this);
		
		
		
		JLabel cityTax = new JLabel("City Tax");		
		
		this.cityTaxSales = new NumberInput("cityTaxSales", 4, 4, true);
		this.cityTaxSales.addInputChangeListener(this);
		// Same toggle, naming the city tax.
		this.cityTaxSales.getEditor().addFocusListener(new java.awt.event.FocusAdapter(){
			public void focusGained(java.awt.event.FocusEvent evt) {
				if(!evt.isTemporary()){
					menu[0].getMenuComponent(4).setEnabled(true);
					taxName = "City Tax";
				}
			}
			public void focusLost(java.awt.event.FocusEvent evt) {
				if(!evt.isTemporary()) {
					menu[0].getMenuComponent(4).setEnabled(false);
					taxName = "";
				}
			}
		});

		this.cityTaxReduced = new NumberInput("cityTaxReduced", 4, 4, true);
		this.cityTaxReduced.addInputChangeListener(this);

		this.cityTaxUse = new NumberInput("cityTaxUse", 4, 4, true);
		this.cityTaxUse.addInputChangeListener(this);
		
		
		
		JLabel cityLocalTax = new JLabel("City Local Tax");		
		
		this.cityLocalTaxSales = new NumberInput("cityLocalTaxSales", 4, 4, true);
		this.cityLocalTaxSales.addInputChangeListener(this);
		// Same toggle, naming the city local tax.
		this.cityLocalTaxSales.getEditor().addFocusListener(new java.awt.event.FocusAdapter(){
			public void focusGained(java.awt.event.FocusEvent evt) {
				if(!evt.isTemporary()){
					menu[0].getMenuComponent(4).setEnabled(true);
					taxName = "City Local Tax";
				}				
			}
			public void focusLost(java.awt.event.FocusEvent evt) {
				if(!evt.isTemporary()){
					menu[0].getMenuComponent(4).setEnabled(false);
					taxName = "";
				}				
			}
		});

		this.cityLocalTaxReduced = new NumberInput("cityLocalTaxReduced", 4, 4, true);
		this.cityLocalTaxReduced.addInputChangeListener(this);

		this.cityLocalTaxUse = new NumberInput("cityLocalTaxUse", 4, 4, true);
		this.cityLocalTaxUse.addInputChangeListener(this);	
		
		
		
		// The order of these add calls sets each grid position: the header row first, then each
		// tax row from left to right.
		LowerPLabels.add(new JLabel(" "));
		LowerPLabels.add(salesHdr);
		LowerPLabels.add(reducedHdr);
		LowerPLabels.add(useHdr);
		
		LowerPLabels.add(stateTax);
		LowerPLabels.add(this.stateTaxSales);
		LowerPLabels.add(this.stateTaxReduced);
		LowerPLabels.add(this.stateTaxUse);

		LowerPLabels.add(countyTax);
		LowerPLabels.add(this.countyTaxSales);
		LowerPLabels.add(this.countyTaxReduced);
		LowerPLabels.add(this.countyTaxUse);

		LowerPLabels.add(countyLocalTax);
		LowerPLabels.add(this.countyLocalTaxSales);
		LowerPLabels.add(this.countyLocalTaxReduced);
		LowerPLabels.add(this.countyLocalTaxUse);
		
		LowerPLabels.add(cityTax);
		LowerPLabels.add(this.cityTaxSales);
		LowerPLabels.add(this.cityTaxReduced);
		LowerPLabels.add(this.cityTaxUse);
		
		LowerPLabels.add(cityLocalTax);
		LowerPLabels.add(this.cityLocalTaxSales);
		LowerPLabels.add(this.cityLocalTaxReduced);
		LowerPLabels.add(this.cityLocalTaxUse);
		
		LowerPLabels.add(new JLabel(" "));
		
		return LowerPLabels;
	}
	
	/**
	 * All the form's textfield are cleaned
	 */
	private void clearForm() {
		this.geoCode.setValue("");
		this.effDT.setValue("");
		
		this.state.setValue("");
		this.county.setValue("");
		this.city.setValue("");
		this.zip.setValue("");
				
		this.throughInvoiceDate.setValue("");
		
		this.countyItem.setValue("");
		this.countyMaxAmt.setValue("");
		
		this.stateTaxSales.setValue("");
		this.stateTaxReduced.setValue("");
		this.stateTaxUse.setValue("");

		this.countyTaxSales.setValue("");
		this.countyTaxReduced.setValue("");
		this.countyTaxUse.setValue("");
		
		this.countyLocalTaxSales.setValue("");
		this.countyLocalTaxReduced.setValue("");
		this.countyLocalTaxUse.setValue("");

		this.cityTaxSales.setValue("");
		this.cityTaxReduced.setValue("");
		this.cityTaxUse.setValue("");

		this.cityLocalTaxSales.setValue("");
		this.cityLocalTaxReduced.setValue("");
		this.cityLocalTaxUse.setValue("");
		
		// Focus returns to geocode. changed, isNew and the data arrays are left as they were, so
		// callers reset those themselves.
		this.geoCode.requestFocus();
	}
	
	/**
	 * Sets whether the effective date, state, county, city and zip fields are editable.
	 * @param enabled boolean
	 */
	private void enableFields(boolean enabled) {
		// Called with true only from newRecord for a brand-new geocode, and with false whenever a
		// record is loaded, so stored records keep their location and date fixed.
		this.effDT.setEditable(enabled);
		this.state.setEditable(enabled);
		this.county.setEditable(enabled);
		this.city.setEditable(enabled);
		this.zip.setEditable(enabled);
	}
	
	/**
	 * Check if the SalesTax File should or not be readOnly
	 * @return boolean
	 */
	private boolean formShouldBeReadOnly() {
		boolean ShouldBeReadOnly = true;

		// Editable only when not called from Sales Order and the user holds the maintenance key
		if(!callFromSO && Authorization.checkKey("NATL.TAX.MAINT")) {
			ShouldBeReadOnly = false;
		}
		
		return ShouldBeReadOnly;
	}
	
	/**
	 * This program cannot be used unless the required add-on is enabled.
	 * @return boolean
	 */
	private boolean checkSecurity() {
		// Add-on 27 must be enabled; when this returns false, initContent builds nothing.
		return (AddOnProducts.isAddOnEnabled(27));
	}
	
	/**
	 * Add into the addViewOnlyComponent and addIDOnlyComponent list the InputFields pressent in This Form.
	 *
	 */
	private void addComponentViewOnly() {
		
		// Every date, county and rate field goes into both lists. geoCode, state, county, city and
		// zip are left out of both.
		this.addViewOnlyComponent(this.effDT);
		this.addIDOnlyComponent(this.effDT);
		
		this.addViewOnlyComponent(this.throughInvoiceDate);
		this.addIDOnlyComponent(this.throughInvoiceDate);
		
		this.addViewOnlyComponent(this.countyItem);
		this.addIDOnlyComponent(this.countyItem);
		
		this.addViewOnlyComponent(this.countyMaxAmt);
		this.addIDOnlyComponent(this.countyMaxAmt);
		
		this.addViewOnlyComponent(this.stateTaxSales);
		this.addIDOnlyComponent(this.stateTaxSales);
		this.addViewOnlyComponent(this.stateTaxReduced);
		this.addIDOnlyComponent(this.stateTaxReduced);
		
		this.addViewOnlyComponent(this.stateTaxUse);
		this.addIDOnlyComponent(this.stateTaxUse);
		
		this.addViewOnlyComponent(this.countyTaxSales);
		this.addIDOnlyComponent(this.countyTaxSales);
		this.addViewOnlyComponent(this.countyTaxReduced);
		this.addIDOnlyComponent(this.countyTaxReduced);
		
		this.addViewOnlyComponent(this.countyTaxUse);
		this.addIDOnlyComponent(this.countyTaxUse);
		
		this.addViewOnlyComponent(this.countyLocalTaxSales);
		this.addIDOnlyComponent(this.countyLocalTaxSales);
		this.addViewOnlyComponent(this.countyLocalTaxReduced);
		this.addIDOnlyComponent(this.countyLocalTaxReduced);
		this.addViewOnlyComponent(this.countyLocalTaxUse);
		this.addIDOnlyComponent(this.countyLocalTaxUse);
		
		this.addViewOnlyComponent(this.cityTaxSales);
		this.addIDOnlyComponent(this.cityTaxSales);
		this.addViewOnlyComponent(this.cityTaxReduced);
		this.addIDOnlyComponent(this.cityTaxReduced);
		this.addViewOnlyComponent(this.cityTaxUse);
		this.addIDOnlyComponent(this.cityTaxUse);
		
		this.addViewOnlyComponent(this.cityLocalTaxSales);
		this.addIDOnlyComponent(this.cityLocalTaxSales);
		this.addViewOnlyComponent(this.cityLocalTaxReduced);
		this.addIDOnlyComponent(this.cityLocalTaxReduced);
		this.addViewOnlyComponent(this.cityLocalTaxUse);
		this.addIDOnlyComponent(this.cityLocalTaxUse);
		
	}
	
	/**
	 * Check if the content can be closed.
	 * The user is asked to save when there are pending changes.
	 */
	public boolean windowCloseAllowed() {
		// Example: with changed true and the answer Yes, saveData runs. If the effective date is
		// blank it returns early, changed stays true and the close is refused. No closes without
		// saving, and Cancel keeps the window open.
		if(this.changed) { 
			int ans = EclipseOptionPane.showSaveDialog("", this);
			if(ans == EclipseOptionPane.CANCEL_OPTION) {
				return false;	
			} else if(ans == EclipseOptionPane.YES_OPTION) {
				this.saveData();
				if(this.changed) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Process the inputChanged event on the components 
	 */
	public void inputValueChanged(InputChangeEvent ev) {
		// A blank state stops the lookup, empties zip and sends focus to State. Otherwise
		// Zip4Tools picks a code for that state, and the full code replaces the field value.
		if(ev.getSource() == this.zip) {
			// Open a window to the the user select any posible zip code <br>
			
			if (this.state.getDisplayString().trim().equals("")) {
				EclipseOptionPane.showErrorMessage("BadState", this, "Please fill the State field");
				this.zip.setDisplayString("");
				this.state.requestFocus();
			} else {
				String state = this.state.getDisplayString();
				AddressInformation info = Zip4Tools.getZipCode(this, state); 
				this.zip.setValue(info.getFullZipCode());
			}
			
		} else if(ev.getSource() == this.geoCode) {
			// Case: User enter data into GeoCode
			String dispString = this.geoCode.getDisplayString();
			String geoCodeID = this.geoCode.getID();
			
			// On the first entry the field may not yet report its value, so the event's new
			// display string is used for both the ID and the display. A new value of "new" is taken
			// from the event as well.
			if ((dispString.trim().equals("") && geoCodeID.trim().equals("")) || ev.getNewDisplayString().equalsIgnoreCase("new")) { // Field is empty or a new record is asked for, take the value from the event
				geoCodeID = ev.getNewDisplayString();
				dispString  = ev.getNewDisplayString();
			}
			
			// Needs at least one character and a form not opened with a key; otherwise the form is
			// only cleared.
			if (dispString.length() >= 1 && !this.callFromSO) {
								
				if(this.changed) { // If false, there are not changes so procede to change geoCode
					int ans = EclipseOptionPane.showSaveDialog("", this);
					if(ans == EclipseOptionPane.CANCEL_OPTION) { // Cancel, keep the current record
						this.geoCode.setDisplayString(ev.getOldDisplayString());
						return;
					}
					if(ans == EclipseOptionPane.YES_OPTION) { // Save value
						this.saveData();
						this.clearAllFields();
					} else { // Discard the value
						// With no "~" in geocodeNumber, indexOf gives -1 and substring(0) keeps
						// the whole value, so "ABC" stays "ABC". The key "ABC~1234" gives "1234".
						this.geoCode.setValue(this.geocodeNumber.substring(this.geocodeNumber.indexOf("~") + 1));
					}
				}
				// This runs for any answer except Cancel, so the form is always cleared
				// before the newly entered geocode is handled. After a save, clearAllFields
				// therefore runs twice.
				this.clearAllFields();
				// The entered value is put back after the clear so that later steps read it from
				// the field.
				this.geoCode.setValue(dispString);
				
				// An ID holding "~", such as "ABC~1234", is cut to "ABC" before loading. The value
				// passed on then has no "~", so validateAndLoadData still shows the effective-date
				// choice. An ID or display of "new" goes to newRecord instead.
				if (geoCodeID.contains("~") || geoCodeID.toLowerCase().equals("new")) {
					if(dispString.toLowerCase().equals("new")) {
						this.newRecord();	
					} else {
						this.geoCode.setDisplayString(geoCodeID.substring(0, geoCodeID.indexOf("~")));
						this.geocodeNumber = this.geoCode.getDisplayString();

						this.validateAndLoadData(this.geoCode.getDisplayString(), null);
						// Reset after loading so the newly shown record starts with no pending
						// edits.
						this.changed = false;
					}
					return;
				} 
				
				// Any other ID is looked up directly. The subroutine result is passed on, so
				// validateAndLoadData does not call the subroutine a second time.
				EclipseSubroutine effdt = getGeoCodesDates(geoCodeID.toUpperCase());
				EDynArray dates = new EDynArray(effdt.getArg(1));
				// No dates means the geocode is unknown. The user is told to type "new", and the
				// form is cleared with isNew reset.
				if (dates.dcount() <= 0) {
					EclipseOptionPane.showErrorMessage("InvalidGeoCodeID", this, "ID Invalid, to create a new record write 'new'", "Invalid Geocode ID");
					this.clearAllFields();
					this.isNew = false;
					this.geoCode.requestFocus();
				} else {
					this.geocodeNumber = geoCodeID.toUpperCase();
					this.validateAndLoadData(geoCodeID.toUpperCase(), effdt);
				}
			} else { // Clear the form
				this.clearForm();
			}
		} else if(ev.getSource() == this.countyItem) {
			// "Yes" sets value 2, subvalue 1 of field 13 to "1" and clears subvalue 3; any other
			// choice clears only subvalue 1.
			this.changed = true;
			if(this.countyItem.getID().equals("Yes")) {
				this.salesTaxData.set(13,2,1,"1");
				this.salesTaxData.set(13,2,3,"");
			} else {
				this.salesTaxData.set(13,2,1,"");
			}			
		} else if(ev.getSource() == this.stateTaxSales) {
			// More than one value in field 32 means split rates exist. Any answer other than
			// Cancel replaces field 2 with the new rate, keeps the previous first subvalue as
			// subvalue 2, and collapses field 32 to the new rate alone. Example: field 2 "0.06"
			// and new rate "0.0625" give field 2 = "0.0625" with subvalue 2 "0.06", and field 32 =
			// "0.0625". Field 32 then has one value, so the next edit takes the plain path.
			if(this.salesTaxData.get(32).dcount(1) > 1) {
				if(EclipseOptionPane.showConfirmDialog("", this, "This Change will Affect Your Split Rates. Continue? (Y/N):") != EclipseOptionPane.CANCEL_OPTION) {
					String oldValue = this.salesTaxData.toString(2,1,1);
					this.salesTaxData.set(2, this.stateTaxSales.getID());
					this.salesTaxData.set(2,1,2,oldValue);
					this.salesTaxData.set(32, this.stateTaxSales.getID());
					this.changed = true;					
				} else {
					// Cancel only restores the display; salesTaxData keeps the old rate.
					this.stateTaxSales.setDisplayString(ev.getOldDisplayString());
				}
			} else {
				// Without a split, field 2 is simply replaced by the new rate.
				this.salesTaxData.set(2, this.stateTaxSales.getID());
				this.changed = true;					
			}
		} else if(ev.getSource() == this.countyTaxSales) {
			// Same handling as the state rate, using field 3 and split field 33.
			if(this.salesTaxData.get(33).dcount(1) > 1) {
				if(EclipseOptionPane.showConfirmDialog("", this, "This Change will Affect Your Split Rates. Continue? (Y/N):") != EclipseOptionPane.CANCEL_OPTION) {
					String oldValue = this.salesTaxData.toString(3,1,1);
					this.salesTaxData.set(3, this.countyTaxSales.getID());
					this.salesTaxData.set(3,1,2,oldValue);
					this.salesTaxData.set(33, this.countyTaxSales.getID());
					this.changed = true;					
				} else {
					this.countyTaxSales.setDisplayString(ev.getOldDisplayString());
				}
			} else {
				this.salesTaxData.set(3, this.countyTaxSales.getID());
				this.changed = true;					
			}
		} else if(ev.getSource() == this.countyLocalTaxSales) {
			// Same handling, using field 4 and split field 34.
			if(this.salesTaxData.get(34).dcount(1) > 1) {
				if(EclipseOptionPane.showConfirmDialog("", this, "This Change will Affect Your Split Rates. Continue? (Y/N):") != EclipseOptionPane.CANCEL_OPTION) {
					String oldValue = this.salesTaxData.toString(4,1,1);
					this.salesTaxData.set(4, this.countyLocalTaxSales.getID());
					this.salesTaxData.set(4,1,2,oldValue);
					this.salesTaxData.set(34, this.countyLocalTaxSales.getID());
					this.changed = true;					
				} else {
					this.countyLocalTaxSales.setDisplayString(ev.getOldDisplayString());
				}
			} else {
				this.salesTaxData.set(4, this.countyLocalTaxSales.getID());
				this.changed = true;					
			}
		} else if(ev.getSource() == this.cityTaxSales) {
			// Same handling, using field 5 and split field 35.
			if(this.salesTaxData.get(35).dcount(1) > 1) {
				if(EclipseOptionPane.showConfirmDialog("", this, "This Change will Affect Your Split Rates. Continue? (Y/N):") != EclipseOptionPane.CANCEL_OPTION) {
					String oldValue = this.salesTaxData.toString(5,1,1);
					this.salesTaxData.set(5, this.cityTaxSales.getID());
					this.salesTaxData.set(5,1,2,oldValue);
					this.salesTaxData.set(35, this.cityTaxSales.getID());
					this.changed = true;					
				} else {
					this.cityTaxSales.setDisplayString(ev.getOldDisplayString());
				}
			} else {
				this.salesTaxData.set(5, this.cityTaxSales.getID());
				this.changed = true;					
			}
		} else if(ev.getSource() == this.cityLocalTaxSales) {
			// Same handling, using field 6 and split field 36.
			if(this.salesTaxData.get(36).dcount(1) > 1) {
				if(EclipseOptionPane.showConfirmDialog("", this, "This Change will Affect Your Split Rates. Continue? (Y/N):") != EclipseOptionPane.CANCEL_OPTION) {
					String oldValue = this.salesTaxData.toString(6,1,1);
					this.salesTaxData.set(6, this.cityLocalTaxSales.getID());
					this.salesTaxData.set(6,1,2,oldValue);
					this.salesTaxData.set(36, this.cityLocalTaxSales.getID());
					this.changed = true;					
				} else {
					this.cityLocalTaxSales.setDisplayString(ev.getOldDisplayString());
				}
			} else {
				this.salesTaxData.set(6, this.cityLocalTaxSales.getID());
				this.changed = true;					
			}
		} else {
			// Any other field only marks the form changed; its value is read from the field itself
			// at save time.
			this.changed = true;
		}
	}

	/**
	 * This Event Methond is for load the data once the form is opened
	 * @param evt Event to process 
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		// With the geocode constructor, this loads the given key straight away through the
		// callFromSO branch. With the default constructor, geocodeNumber is empty and nothing
		// happens.
		this.validateAndLoadData(this.geocodeNumber, null);
	}


	/**
	 * Process Menu Events
	 * @param ev event to process 
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		
		if(cmd.equals("Change Log")) {
			// Needs both a geocode and an effective date, because the log is keyed like the
			// record, for example "ABC~1234".
			if(this.geoCode.getDisplayString().equals("") || this.effDT.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("", this, "Firts select a geocode");
			} else {
			MaintenanceLog ml = new MaintenanceLog("SALES.TAX", (this.geoCode.getDisplayString() + "~" + this.effDT.getID()), "National Sales Tax Database Maint");
				EclipseWindowController.createWindow(this, ml);	
			}
		} else if(cmd.equals("New")) {
			// Feeds the geocode handler a synthetic change whose new value is "new". If the form
			// was not opened with a key, this reaches newRecord after any save prompt.
			inputValueChanged(new InputChangeEvent(this.geoCode, this.geoCode.getID().toString(), this.geoCode.getDisplayString(), "new", "new"));
		} else if(cmd.equals("Save")) {
			// Save does nothing when no edits are pending.
			if(this.changed) {
				saveData();	
			}
		} else if(cmd.equals("Delete")) {
			// Offers two rows and then asks for confirmation. The row picked decides the flag
			// passed to deleteActualRecord.
			EDynArray options = new EDynArray();
			options.insert(1, 1, "Current Geocode");
			options.insert(1, 2, "Current Date");
			MenuTableDialog dialog = new MenuTableDialog(this, "Delete", options, options);
			dialog.showDialog();
			int ans = EclipseOptionPane.showConfirmDialog("Confirm delete", this, "This Action Cannot Be Reversed. Continue?");
			if(ans == EclipseOptionPane.OK_OPTION) {
				if(dialog.getSelectedDisplayData().equals("Current Date")) {
					deleteActualRecord(true);
				} else {
					deleteActualRecord(false);
				}
			}
		} else if(cmd.equals("Split Rates")) {
			doSplitRates();
		} else if(cmd.equals("Exit")) {
			this.closeWindow();
		}
	}

	/**
	 * Extract all the zipcodes into a String.
	 * @param zipCodes The EDynArray with all the zipcodes
	 * @return String with the Zip Codes
	 */
	private String getZipCodes(EDynArray zipCodes) {
		String zipCodesStr = "";
		
		int zipCount = zipCodes.dcount(1);
		// Joins the values of field 1 with ", ": three values 11111, 22222 and 33333 give "11111,
		// 22222, 33333". A single value gets no separator, and no values give an empty string.
		for(int x = 1; x <= zipCount ; x++) {
			if(x == zipCount)	zipCodesStr += zipCodes.get(1, x);
			else 				zipCodesStr += zipCodes.get(1, x) + ", ";
		}
		
		return zipCodesStr;
	}
	
	/**
	 * If the GeoCode doesn't exists Allow to the user create a new one
	 */
	private void newRecord() {
		// Field 1 of the input dialog's result is taken as the new ID.
		String newID = EclipseOptionPane.showInputDialog("NewGeocodeID", this, "Please enter the new ID", 15).get(1).toString();
		if(newID.trim().equalsIgnoreCase("NEW")) {
			newID = "";
			EclipseOptionPane.showErrorMessage("newID", this, "Enter New ID");
		}
		// Any inner space splits the trimmed ID into several parts; "AB CD" gives two parts and is
		// rejected.
		if (newID.trim().split(" ").length > 1) {
			newID = "";
			EclipseOptionPane.showErrorMessage("noSpaceInID",
							this, "Error! Geocode IDs cannot contain spaces."
									+ (char) 254 + "Check your entry and try again.");
		}
		
		// After either error above the ID is blank, so this branch returns the user to the geocode
		// field.
		if(newID.trim().equals("")) { // Validate the new ID
			this.geoCode.setValue(""); // The user click ok and don't enter any data.
			this.geoCode.requestFocus(); // return to the geocode field.
			return;
		}
		
		if(!newID.trim().equals("")) {
			// An ID that already has dates is treated as an existing geocode and goes through the
			// date choice. Otherwise the form becomes a blank new record with editable location
			// and date fields.
			EclipseSubroutine effdt = getGeoCodesDates(newID.toUpperCase());
			EDynArray dates = new EDynArray(effdt.getArg(1));
			this.geoCode.setDisplayString(newID.toUpperCase());
			if (dates.dcount() > 0) {
				this.geocodeNumber = newID.toUpperCase();	
				this.validateAndLoadData(newID, effdt);	
			} else {
				this.isNew = true;
				this.changed = false;
				this.enableFields(true);
				this.salesTaxData = new EDynArray();				
			}
		}
	}
	
	/**
	 * Delete Operation: removes the record for the current geocode and effective date.
	 * @param deleteDate boolean option chosen in the delete dialog
	 */
	public void deleteActualRecord(boolean deleteDate) {
		String result = "";
		// The key is the displayed geocode and the effective-date ID joined by "~". An empty
		// result counts as success and clears the form; any other text is shown as the reason.
		result = Tools.deleteRecord("SALES.TAX", this.geoCode.getDisplayString()+"~"+this.effDT.getID());
		if(result.equals("")) {
			this.clearForm();
		} else {
			EclipseOptionPane.showErrorMessage("ErrorDelete", this, "The record cannot be deleted: \n" + result);
		}
	}
	
	/**
	 * Opens the split rates dialog for the focused tax and applies its changes to the form.
	 */
	public void doSplitRates() {
		// taxName comes from the sales-rate field that last held focus, and the dialog works on
		// salesTaxData.
		this.split = new NationalSalesTaxDatabaseMaintenanceSplitTax(this.geoCode.getDisplayString(), this.taxName, this.salesTaxData, this.callFromSO);
		EclipseWindowController.showDialog(this, this.split, true);
		// Nothing is copied back unless the dialog reports a change. On a change the split data
		// goes into salesTaxData, the five sales fields show subvalue 1 of fields 2–6, and field
		// 13 takes the split types.
		if (this.split.getIsChanged()) {
			this.split.setNewModifiedDataToEDynArray(this.salesTaxData);
			this.stateTaxSales.setID(this.salesTaxData.get(2,1,1).toString());
			this.countyTaxSales.setID(this.salesTaxData.get(3,1,1).toString());
			this.countyLocalTaxSales.setID(this.salesTaxData.get(4,1,1).toString());
			this.cityTaxSales.setID(this.salesTaxData.get(5,1,1).toString());
			this.cityLocalTaxSales.setID(this.salesTaxData.get(6,1,1).toString());
			this.salesTaxData.set(13, this.split.getSplitTypes());
			this.changed = true;
		}
	}
	
	/**
	 * Store the new values into the file.  
	 */
	public void saveData() {
		// A blank effective date stops the save before anything is built. changed stays true,
		// which windowCloseAllowed uses to refuse closing.
		if (this.effDT.getDisplayString().trim().equals("")) {
			EclipseOptionPane.showErrorMessage("EffBlank", this, "The Eff Date cannot be in blank");
			return;
		}
		
		this.setEDynArrayWithDataToSave();
		
		// Key example: geocode "ABC" and date ID "1234" give "ABC~1234", the same form of key that
		// loadTaxSalesData reads.
		String geocodeKey = this.geoCode.getDisplayString() + "~" + this.effDT.getID();
		Tools.updateRecord(this, geocodeKey, this.dataToSave, this.org_Data, false, "", "SALES.TAX", 1, true);
		this.clearAllFields();
		// changed and isNew are reset only after the write call returns.
		this.changed = false;
		this.isNew = false;
	}

	/**
	 * Execute the Subroutine SALES.TAX.DATE.GEOCODE
	 * @param geocodeID input parameter
	 * @return EclipseSubroutine 
	 */
	private EclipseSubroutine getGeoCodesDates(String geocodeID) {
		// Uses three arguments: 0 carries the geocode in. Callers read 1 as the effective dates
		// and 2 as location data, with state, county and city in field 1 and zip codes in field 2.
		EclipseSubroutine effdt = new EclipseSubroutine("SALES.TAX.DATE.GEOCODE", 3);
		effdt.setArg(0, geocodeID);
		try {
			// A SessionException is only printed, so callers then read whatever the arguments
			// hold.
			effdt.call();
		} catch (SessionException e) {
			e.printStackTrace();
		}
		return effdt;
	}

	/**
	 * Validate and then set all the values to the form
	 * @param geocodeKey String
	 * @param effdtP EclipseSubroutine
	 */
	private void validateAndLoadData(String geocodeKey, EclipseSubroutine effdtP) {
		String geocodeDateEcl = "";
		// Text after "~" is the effective date, so "ABC~1234" gives "1234"; a bare geocode leaves
		// it empty.
		if (!geocodeKey.equals("") && geocodeKey.contains("~")) {
			geocodeDateEcl = geocodeKey.substring(geocodeKey.indexOf("~") + 1);
		}
		
		// The date table is shown only for a typed geocode without a date. A keyed call loads its
		// key directly, and any other case does nothing.
		if (!this.geocodeNumber.trim().equals("") && !this.callFromSO && geocodeDateEcl.equals("")) {
			EclipseSubroutine effdt;
			if(effdtP == null) {
				effdt = getGeoCodesDates(this.geoCode.getDisplayString());
			} else {
				effdt = effdtP;
			}
			EDynArray dates = new EDynArray(effdt.getArg(1));
			// "New" is inserted as the first row of both columns so the user can start a record
			// for a new date.
			dates.insert(1, 1, "New");
			dates.insert(2, 1, "New");
						
			MenuTableDialog dialog = new MenuTableDialog(this, "Eff Dates", dates.get(2), dates.get(1));
			
			dialog.showDialog();
			
			// Closing the table without a choice gives row -1, which clears the geocode and
			// returns.
			if(dialog.getSelectedRow() == -1) {
				this.geoCode.setValue("");
				this.geoCode.requestFocus();
				return;
			}
			
			if (dialog.getSelectedID().equals("New")) { // Is a new record 
		        this.effDT.setEditable(true);
		        this.effDT.setDisplayString("");
				// Location fields come from the subroutine's second result. Both arrays start
				// empty, and isNew makes the save build from salesTaxData.
				EDynArray geoData = new EDynArray(effdt.getArg(2));
				
				this.state.setDisplayString(geoData.get(1,1).toString());
				this.county.setDisplayString(geoData.get(1,2).toString());
				this.city.setDisplayString(geoData.get(1,3).toString());
				this.zip.setValue(this.getZipCodes(geoData.get(2)));
				
				this.salesTaxData = new EDynArray();
				this.org_Data = new EDynArray();
				this.isNew = true;
			} else { // Existing record
				// Locks the date and loads the record keyed by the geocode and the selected date
				// ID.
				this.effDT.setEditable(false);
				geocodeDateEcl = dialog.getSelectedID();
				this.loadTaxSalesData(this.geoCode.getDisplayString() + "~" + geocodeDateEcl);
			}
		} else if(this.callFromSO) {
			this.loadTaxSalesData(geocodeKey);
		}
	}
	
	/**
	 * Set the Dynamic Array from this entire form for save it
	 */
	private void setEDynArrayWithDataToSave() {
		// For a new record the working array itself is saved, with zip codes taken from the zip
		// field's ID and an empty original.
		if(this.isNew) {
			this.dataToSave = this.salesTaxData;
			this.org_Data = new EDynArray();
			this.dataToSave.set(1, this.zip.getID());
		} else {
			// For an existing record the array kept at load is the base, and only the fields below
			// are written over it.
			this.dataToSave = this.org_Data.get(0);
			this.dataToSave.set(1, this.salesTaxData.get(1)); // zip codes
		}
		this.dataToSave.set(18, this.state.getDisplayString());
		this.dataToSave.set(19, this.county.getDisplayString());
		this.dataToSave.set(17, this.city.getDisplayString());
		
		// The county flag goes in value 1 of field 12: "1" for "Yes" or a loaded "1", otherwise
		// empty. Value 2 takes the max amount in both cases.
		if (this.countyItem.getID().equals("Yes") || this.countyItem.getID().equals("1")) {
			this.dataToSave.set(12,1,"1");
			this.dataToSave.set(12,2,this.countyMaxAmt.getID());
		} else {
			this.dataToSave.set(12,1,"");
			this.dataToSave.set(12,2,this.countyMaxAmt.getID());
		}
		this.dataToSave.set(37,this.throughInvoiceDate.getID());
		
		
		// Existing records keep value 2 of the reduced (26–30) and use (7–11) fields from
		// salesTaxData before value 1 is written from the form.
		if(!this.isNew) {
			this.dataToSave.set(26,2,this.salesTaxData.get(26,2));
			this.dataToSave.set(7,2,this.salesTaxData.get(7,2));		
			this.dataToSave.set(27,2,this.salesTaxData.get(27,2));
			this.dataToSave.set(8,2,this.salesTaxData.get(8,2));
			this.dataToSave.set(28,2,this.salesTaxData.get(28,2));
			this.dataToSave.set(9,2,this.salesTaxData.get(9,2));
			this.dataToSave.set(29,2,this.salesTaxData.get(29,2));
			this.dataToSave.set(10,2,this.salesTaxData.get(10,2));
			this.dataToSave.set(30,2,this.salesTaxData.get(30,2));
			this.dataToSave.set(11,2,this.salesTaxData.get(11,2));
		}
		
		// Sales fields 2–6 are copied whole from salesTaxData. They carry the rates set in
		// inputValueChanged or the split dialog, including any earlier rate kept in subvalue 2.
		this.dataToSave.set(2,this.salesTaxData.get(2));
		this.dataToSave.set(26,1,this.stateTaxReduced.getID());
		this.dataToSave.set(7,1,this.stateTaxUse.getID());
		
		this.dataToSave.set(3,this.salesTaxData.get(3));
		this.dataToSave.set(27,1,this.countyTaxReduced.getID());
		this.dataToSave.set(8,1,this.countyTaxUse.getID());
		
		this.dataToSave.set(4,this.salesTaxData.get(4));
		this.dataToSave.set(28,1,this.countyLocalTaxReduced.getID());
		this.dataToSave.set(9,1,this.countyLocalTaxUse.getID());
		
		this.dataToSave.set(5,this.salesTaxData.get(5));
		this.dataToSave.set(29,1,this.cityTaxReduced.getID());
		this.dataToSave.set(10,1,this.cityTaxUse.getID());
		
		this.dataToSave.set(6,this.salesTaxData.get(6));
		this.dataToSave.set(30,1,this.cityLocalTaxReduced.getID());
		this.dataToSave.set(11,1,this.cityLocalTaxUse.getID());
		
		// Field 13 and split fields 32–36 also come straight from salesTaxData.
		this.dataToSave.set(13,this.salesTaxData.get(13));
		
		this.dataToSave.set(32,this.salesTaxData.get(32));
		this.dataToSave.set(33,this.salesTaxData.get(33));
		this.dataToSave.set(34,this.salesTaxData.get(34));
		this.dataToSave.set(35,this.salesTaxData.get(35));
		this.dataToSave.set(36,this.salesTaxData.get(36));

	}
		
	/**
	 * Load the data at thi form depending on the effDT and Geocode
	 * @param taxSalesID geocode~Effdate
	 */
	private void loadTaxSalesData(String taxSalesID) {
		// A null result means there is no record for the key. The fields are locked in either
		// case.
		this.salesTaxData = Tools.readRecord("SALES.TAX", taxSalesID);
		this.enableFields(false);
		
		if(salesTaxData != null) {
			// Kept as the record read, to serve as the base and the original at save time.
			this.org_Data = this.salesTaxData.get(0);

			// Only the part before "~" is shown, so "ABC~1234" and "ABC" both display "ABC".
			this.geoCode.setDisplayString(this.geocodeNumber.split("~")[0]);
			// The effective date is the text after "~" in the key read.
			this.effDT.setDate(taxSalesID.substring(taxSalesID.indexOf("~") + 1));

			this.state.setDisplayString(this.salesTaxData.get(18).toString());
			this.county.setDisplayString(this.salesTaxData.get(19).toString());
			this.city.setDisplayString(this.salesTaxData.get(17).toString());

			String strZip = this.getZipCodes(this.salesTaxData.get(1));
			this.zip.setToolTipText(strZip);
			this.zip.setDisplayString(strZip);

			this.throughInvoiceDate.setDate(this.salesTaxData.get(37).toString());
					
			// Shows "Yes" when value 2, subvalue 1 of field 13 is "1", and "No" for anything else,
			// including empty.
			this.countyItem.setValue(this.salesTaxData.get(13,2,1).toString(), (this.salesTaxData.get(13,2,1).toString().equals("1")) ? "Yes" : "No" );
			this.countyMaxAmt.setValue(this.salesTaxData.get(12,2));
								
			// Each rate field shows subvalue 1 of value 1 of its field; earlier rates and split
			// data stay only in salesTaxData.
			this.stateTaxSales.setValue(this.salesTaxData.get(2,1,1));
			this.stateTaxReduced.setValue(this.salesTaxData.get(26,1,1));
			this.stateTaxUse.setValue(this.salesTaxData.get(7,1,1));
					
			this.countyTaxSales.setValue(this.salesTaxData.get(3,1,1));
			this.countyTaxReduced.setValue(this.salesTaxData.get(27,1,1));
			this.countyTaxUse.setValue(this.salesTaxData.get(8,1,1));
					
			this.countyLocalTaxSales.setValue(this.salesTaxData.get(4,1,1));
			this.countyLocalTaxReduced.setValue(this.salesTaxData.get(28,1,1));
			this.countyLocalTaxUse.setValue(this.salesTaxData.get(9,1,1));

			this.cityTaxSales.setValue(this.salesTaxData.get(5,1,1));
			this.cityTaxReduced.setValue(this.salesTaxData.get(29,1,1));
			this.cityTaxUse.setValue(this.salesTaxData.get(10,1,1));

			this.cityLocalTaxSales.setValue(this.salesTaxData.get(6,1,1));
			this.cityLocalTaxReduced.setValue(this.salesTaxData.get(30,1,1));
			this.cityLocalTaxUse.setValue(this.salesTaxData.get(11,1,1));
						
			// Cleared last so the freshly loaded record starts with no pending edits.
			this.changed = false;
		} else {
			EclipseOptionPane.showErrorMessage("Record not Found", this, "The Geocode doesn't Exists");
		}
	}
}
