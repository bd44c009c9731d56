/*
 * Edits one customer Entity's pricing, printing, statement, consolidated-invoicing and
 * price-class-override settings in a tabbed window. The constructor fixes the view-only state.
 * initContent builds every input through initInputFields and then lays them out on tabs.
 * frameOpened applies view-only and calls initData, which copies entity fields into the inputs.
 * Listeners mark changed_flag, and a few write to the entity at once; Save, or a confirmed close,
 * runs the checks and then saveData writes the rest back. The use_eclipse_forms flag decides
 * whether the form-types table or the print-style, TIFF and email fields exist, and every later
 * method branches on it the same way.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Authorization;
import com.obnedor.ComponentBorderPanel;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.maintenance.FieldLevelSecurity;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.maintenance.forms.EclipseFormsTypesTable;
import com.obnedor.maintenance.sprc.SprcDataLevel;
import com.obnedor.maintenance.sprc.SprcMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CustPricingMaint extends ContentPane implements ActionListener,InputChangeListener {
    /**
     * Set once in initContent. When true, the print style, TIFF and email inputs are never created
     * and stay null, while formsTypes and multipleInvs are used instead. Any new code touching
     * either group must check this flag first.
     */
    private boolean use_eclipse_forms;

    /** the customer type name */
    private InputField cust_type;

    /** the print style name */
    private InputField print_style;

    /** the invoice print style name */
    private InputField inv_print_style;

    /** the invoice print copies number */
    private NumberInput inv_print_copies;

    /** the fax copies number */
    private InputField inv_fax_copies;

    /** the statement print copies number */
    private InputField batch_stmt;

    /** the invoice select code */
    private InputField inv_select_code;

    /** the primary currency */
    private InputField currency;

    /** the default price class */
    private InputField default_class;
    
    /** the Statement cycle id */
    private InputField st_cycle;
    
    /** the statement type field */
    private InputField statement_type;

    /** the tax on bids option */
    private InputField tax_on_bids_type;
    
    /** the consolidated invoicing grouping */
    private InputField consolidateBy;

    /** the consolidated invoicing ship-to */
    private InputField consolidateShipTo;
    
    /** the fill rate measure in nonuniversal values     */
    private NumberInput perc_fill;

    /** the fill rate measurement method     */
    private InputField measure_rate;    

    /** contains the status bar for the window */
    private EclipseStatusBar status_bar;

		/**
		 * Supplied by the caller and used for the SPA menu check and the INBALF statement-type
		 * check, so it must be non-null before getExternalMenus or initContent runs.
		 */
		private FieldLevelSecurity fld_lvl_security;
    
    /**
     * Rebuilt from scratch on every getExternalMenus call; nothing else reads it.
     */
    private EMenu[] menus;

		/**
		 * The record being edited. After a saved Contract Upload Settings dialog it is replaced by
		 * the dialog's entity, so later writes and getEntity go to that object.
		 */
		private Entity entity;
		/**
		 * The final view-only decision, used by menus, the status bar, dialogs, setViewOnly and
		 * changesMade.
		 */
		private boolean view_only;
		
		/**
		 * The vonly argument can only be tightened. A user without the CUST.PRICING.EDIT key is
		 * forced to view-only even when the caller passed false, but a caller's true is never
		 * turned back to false.
		 */
		public CustPricingMaint(Entity e, boolean vonly, FieldLevelSecurity fls) {
				super("Customer Pricing and Printing Information");    
				entity = e;
				fld_lvl_security = fls;
				if(!Authorization.checkKey("CUST.PRICING.EDIT")) 
						vonly=true;
				view_only = vonly;
		}
   
    /********************************************************************/
    public boolean hasExternalMenus(){
				// Always true, so the host frame asks getExternalMenus for this window's File and
				// Edit menus.
				return true;
		}    
    /**
     * actionPerformed compares the action command with these same item texts ("Save", "Exit",
     * "Contracts", "Contract Upload Settings", "Strategic Pricing"), so a label and its comparison
     * there must change together.
     */
    public Component[] getExternalMenus(){  
        menus = new EMenu[2];
        
        //----	  Construct File menu 
        menus[0] = new EMenu("File",'F',this, this);
        menus[0].addItem("Save",'S',  0,       this, true, false);
        menus[0].addSeparator();
        menus[0].addItem("Exit",  'x',  0,       this);
	        
        // Construct edit menu
        menus[1] = new EMenu("Edit",'E');
        menus[1].addItem("Contracts", 'C',  0,       this);
        menus[1].addItem("Contract Upload Settings", 'U',  0,  this);

        SprcDataLevel sprcDataLevel = SprcDataLevel.getLevel();
                                                                        
        // compareTo greater than zero means the data level ranks above NOT_AUTHORIZED. At that
        // level itself, or anything ordered below it, the Strategic Pricing item is not added at
        // all.
        if (sprcDataLevel.compareTo(SprcDataLevel.NOT_AUTHORIZED) > 0) {
            EMenuItem spaMenu = menus[1].addItem("Strategic Pricing",'P',  KeyEvent.VK_F1,       this);

            // The item stays visible but disabled when the window is view-only or the user lacks
            // the SPA field-level right.
            if (view_only || !fld_lvl_security.isAuthorized("SPA")) 
                spaMenu.setEnabled(false);
        }
        return menus;     
    }           
         
    /********************************************************************/
    public void initContent() {

    	installUserDefinedRequiredAbility();

        // Must be read before initInputFields, because that method creates different fields
        // depending on it.
        use_eclipse_forms = EclipseForms.isEclipseFormsEnabled();
        
				initInputFields();        
                                                                       
        // The tabs end up in a fixed order: Pricing, Printing, Additional, then either Form Types
        // or Print Styles, then Price Class Overrides at index 4. displayPriceClassOverrides
        // disables index 4 by number, so inserting a tab earlier would disable the wrong one.
        tabs = new EclipseTabbedPane(SwingConstants.TOP);                   
        tabs.addTab("Pricing", getPricingPanel(), 'R');
        tabs.addTab("Printing", getPrintingPanel(), 'N');
        tabs.addTab("Additional", getAditionalPanel(), 'A');
        
        if (use_eclipse_forms) {
        		// Created only in forms mode; saveData, changesMade and the Save and discard paths
        		// call it only under the same flag.
        		formsTypes = new EclipseFormsTypesTable(this, entity);
		        formsTypes.setMode("S");        
		        tabs.addTab("Form Types", formsTypes.getTablePanel(), 'T');
        }
        else {  
        		tabs.addTab("Print Styles", buildEmailPStylePanel(), 'I');
        }
        
        // This is where price_class_ovrd is created, so displayPriceClassOverrides and saveData
        // depend on initContent having run first.
        tabs.addTab("Price Class Overrides", buildPriceClassTable(), 'P');
        
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.NORTH);
        // Receives the already-final view_only value, so the red "View Only" text also reflects a
        // failed edit-key check.
        add(createStatusBar(view_only), BorderLayout.SOUTH); 
        pack();  
   } 
         
    /********************************************************************/
    private void initInputFields() {
    	  
    	  //--- cust. types
      cust_type=new InputField("cust_type", new Validation("C:VALID.CUS.TYPES","MCU"),-1,true,"Customer Types",null);                
      // Unlike most inputs, cust_type is not passed to addViewOnlyComponent; its enabled state is
      // fixed here from view_only.
      cust_type.setPreferredWidth(10);                        
      cust_type.addInputChangeListener(this);
      cust_type.setEnabled(!view_only);
      cust_type.setMultipleInputEditable(view_only);
      
      //--- invoices print copies
      inv_print_copies=new NumberInput("inv_print_copies");         
      inv_print_copies.setPreferredWidth(3);                        
      inv_print_copies.addInputChangeListener(this);
      inv_print_copies.setNegativesAllowed(true);
      addViewOnlyComponent(inv_print_copies);
      
      //--- invoice fax copies                                                         
      inv_fax_copies=new InputField("inv_fax_copies", new DataValidation(), 7, true);                                            
      inv_fax_copies.setPreferredWidth(4);            
      inv_fax_copies.addInputChangeListener(this);   
      addViewOnlyComponent(inv_fax_copies);
            
      //--- set up the fax validation
      
      //--- generate nondynamic list of display names
      EDynArray invList = new EDynArray();
      // Picked entries are cut to their first character in inputValueChanged. For example, "2
      // Faxes" is stored as "2", "B2B" as "B" and "EDI" as "E".
      invList.set(1,1,"0 Faxes");
      invList.set(1,2,"1 Fax");
      invList.set(1,3,"2 Faxes");
      
      //--- add 'B2B' when remote data is set up for this entity
      String remoteData = entity.getField(Entity.REMOTE_DATA).get(1,26).toString();
      if (!remoteData.equals("") && !remoteData.equals("http://"))
        invList.set(1,4,"B2B");
      
      DataValidation v = new DataValidation(invList);
      inv_fax_copies.setValidation(v);
      
      //--- see if there are any edi profile id's attached to cust.
      String ediIds = entity.getField(Entity.EDI_IDS).toString();
      // The EDI check runs only when the customer has EDI profile IDs at all, which avoids a
      // subroutine call for most customers.
      if (!ediIds.equals("")) {
      		//--- check to see if there are any outbound ids, if so add an EDI entry
      		try{
      				// Arg 1 carries the profile IDs and arg 2 starts as "0". The answer is read
      				// from arg 0, and only "1" adds the EDI option.
      				EclipseSubroutine subr = new EclipseSubroutine("UT.EDI.OUTBOUND.GRP.OK",4);
      				subr.setArg(1,ediIds);
      				subr.setArg(2,"0");
      				subr.call();
      				
      				if (subr.getArg(0).equals("1")) {
      						EDynArray currentList = v.getIDList();
      						
      						// The updated ID list is given as both the ID and the display list, so
      						// "EDI" is stored and shown the same way.
      						currentList.insert(1,-1,"EDI");
      						v.setDataList(currentList,currentList);
      				}
      		
      		}catch(Exception ex) {
      				// Any failure is only logged; the window still opens, with the fax list
      				// lacking the EDI entry.
      				LOGGER.error("Unable to retrive EDI profiles",ex,"CustPricingMaint");
      		}
      }
      
                                                                   
      //--- statements print copies   
      EDynArray stmtList = new EDynArray();
            
      // As with fax copies, the ID is cut to its first character on change, so "1 Copy" is stored
      // as "1" and "F Fax" as "F".
      stmtList.set(1,1,"0 Copies");
      stmtList.set(1,2,"1 Copy");
      stmtList.set(1,3,"2 Copies");
      stmtList.set(1,4,"F Fax");
                                                                   
      batch_stmt=new InputField("batch_stmt", new DataValidation(stmtList), 8, true);                                            
      batch_stmt.setPreferredWidth(7);            
      batch_stmt.addInputChangeListener(this);  
      addViewOnlyComponent(batch_stmt);
      
      
      
      //--- statement type field
  	 	//--- the different ways (id, display, table display)
      EDynArray stm_ids = new EDynArray("B\u00fdO");
			EDynArray stm_dis = new EDynArray("Balance Forward\u00fdOpen Item");
			EDynArray tbl_dis = new EDynArray("B\u00fcBalance Forward\u00fdO\u00fcOpen Item");
                                          		    
      statement_type=new InputField("statement_type", new DataValidation(stm_ids,stm_dis,tbl_dis),20,true);
      addViewOnlyComponent(statement_type);
  		statement_type.addInputChangeListener(this);
  		// Registered under INBALF so field-level security can manage it; it is also disabled here
  		// at once when the user lacks that right.
  		fld_lvl_security.addSecureComponent(statement_type,"INBALF");
  		if(!fld_lvl_security.isAuthorized("INBALF"))  statement_type.setEnabled(false);

      //--- invoices print select code                
      inv_select_code=new InputField("inv_select_code", new Validation("C:VALID.SEL.CODES",""),-1,true);
      inv_select_code.addInputChangeListener(this);
      addViewOnlyComponent(inv_select_code);
      
      //--- currency
      currency=new CurrencyInputField("currency",true,false);
      currency.addInputChangeListener(this);
      addViewOnlyComponent(currency);
            
      //--- restrict pricing in SOE
      restrict_pricing = new InputField("restrict_pricing",new YNValidation(),5,true);
      // Defaults to an empty ID shown as "No" until initData maps the stored flag to "1"/"Yes" or
      // ""/"No".
      restrict_pricing.setID("");
      restrict_pricing.setDisplayString("No");
      restrict_pricing.addInputChangeListener(this);
      addViewOnlyComponent(restrict_pricing);
      
      //--- default pricing class                                                         
      default_class = new InputField("default_class",new Validation("S:VERF.PRICE.CLASS",""),-1,true);
      default_class.addInputChangeListener(this);
      // The only field registered as required, with the message shown when it is empty; both save
      // paths call checkRequiredFieldsByRule before saveData.
      addRequiredField(default_class,"Default Class is Required");
      addViewOnlyComponent(default_class);
      
      //--- statement cycle
      st_cycle = new InputField("st_cycle",new ControlValidation("VLD.STMT.CYCLES"),-1,true);
      st_cycle.addInputChangeListener(this);
      addViewOnlyComponent(st_cycle);
      
      //--- fill rate measurement type
      measure_rate = new InputField("measure_rate",new DataValidation(",Pieces,Weight,Dollars"),-1,true);
	  measure_rate.addInputChangeListener(this);
	  addViewOnlyComponent(measure_rate);
	  
      //--- fill rate measurement percent
      perc_fill = new NumberInput("perc_fill");
	  // Up to three characters with a ceiling of 100.0, so any whole percentage from 0 to 100
	  // fits.
	  perc_fill.setMaximumCharacters(3);
	  perc_fill.setMaximumRange(100.0);
	  perc_fill.setPreferredWidth(4);
	  addViewOnlyComponent(perc_fill);
      
     
      //--- the label controls for translation of print types
      printInvoiceType=new JLabel("");  
      printInvoiceType.setHorizontalAlignment(SwingConstants.RIGHT);
      
      realFaxInvoice = new InputField("fax_invoice");   /* real type of fax invoices */
      realFaxInvoice.setEditable(false);
      
      faxInvoiceType=new JLabel("");        /* dynamic type of fax invoices */
      faxInvoiceType.setHorizontalAlignment(SwingConstants.RIGHT);
      
      realPrintStatement = new InputField("print_statement");   /* real type of print statements */
      realPrintStatement.setEditable(false);
      
      printStatementType=new JLabel("");        /* dynamic type of print statements */
      printStatementType.setHorizontalAlignment(SwingConstants.RIGHT);
      
      realPrintInvoice = new InputField("print_invoice");   /* real type of print invoices */
      realPrintInvoice.setEditable(false);
      
      //--- disable FTP 
      disableFTP = new EclipseCheckBox("disableFTP_box");                                             
      disableFTP.addInputChangeListener(this);
      
      //--- separate ar and bill to
      separate_AR = new EclipseCheckBox("separate_AR");                                             
      separate_AR.addInputChangeListener(this);

      //--- exclude inv from bullpen
      exc_inv_bullpen = new EclipseCheckBox("exc_inv_bullpen");                                             
      exc_inv_bullpen.addInputChangeListener(this);
      
      // Created only in forms mode; the Printing tab, initData and saveData touch it only under
      // the same flag, since it is null otherwise.
      if (use_eclipse_forms) {                                                            
	      //--- multiple invoices per email                                                         
	      multipleInvs = new InputField("multipleInvs",new DataValidation(",Single,Multiple"),-1, true);
	      multipleInvs.addInputChangeListener(this);
	      addViewOnlyComponent(multipleInvs);
      }
      //--- print kit components                                                         
      print_kit_comp = new InputField("print_kit_comp",new DataValidation(",Yes,No,Default"),-1, true);
      print_kit_comp.setPreferredWidth(10);
      addViewOnlyComponent(print_kit_comp);
      
      //--- UD.SHIP.FORMATS dropdown list                                                         
      snames = Tools.readControlRecord("UD.SHIP.FORMATS");
      if(snames==null) snames = new EDynArray("");
      SOE_user_doc = new InputField("SOE_user_doc",new DataValidation(snames,snames),-1, true,"SOE User Defined Documents","");
      SOE_user_doc.setPreferredWidth(10);
      SOE_user_doc.addInputChangeListener(this);
      addViewOnlyComponent(SOE_user_doc);

      //--- parent statement customer
      parent_stmt_cust=new InputField("parentStmtCust", new CustomerValidation(4,entity.getID()),-1,true);      
      addViewOnlyComponent(parent_stmt_cust);
      parent_stmt_cust.addInputChangeListener(this);
      
      //--- single invoice checkbox
      single_inv = new EclipseCheckBox("single_inv");
      single_inv.setHorizontalTextPosition(SwingConstants.LEFT);
      single_inv.setMnemonic('g');
      single_inv.addActionListener(this);
      addViewOnlyComponent(single_inv);
      
      //--- consolidated invoicing checkbox
      consolidateInvBox = new EclipseCheckBox("consolidate_inv_box","Consolidated Invoicing");
      // Toggling this box writes CONS_INVOICE_FLAG straight to the entity and enables or disables
      // the two fields below.
      consolidateInvBox.addInputChangeListener(this);
      addViewOnlyComponent(consolidateInvBox);

      //--- consolidate invoice by field                                     
      consolidateBy = new InputField("consolidate_by",new DataValidation(",,Ship-To,Bill-To,Parent,Master Job Bid,Purchase Order"),14,true);
      consolidateBy.addInputChangeListener(this);
      // Both consolidation fields start disabled. initData and inputValueChanged enable
      // Consolidate By only while the box is checked, and Consolidate Ship-To only when
      // Consolidate By is also not "Ship-To".
      consolidateBy.setEnabled(false);
      
      //--- consolidate invoice ship-to field                                     
      consolidateShipTo = new InputField("consolidate_ship_to",new Validation("S:VERF.CUS.ST",""),-1,true);
      consolidateShipTo.addInputChangeListener(this);
      consolidateShipTo.setEnabled(false);
      
      //--- last price logic
      last_price = new InputField("last_price",new DataValidation(",Both,Price Only,Cost Only,Prompt,Prompt If Different,None,"),50,true);
      last_price.addInputChangeListener(this);
      addViewOnlyComponent(last_price);
      
      //--- Remit-to override field                                     
      remit_to_ovrd = new InputField("remit_to_ovrd",new Validation("BR.REMIT.TO,0", "MCU"), -1, true);
      remit_to_ovrd.addInputChangeListener(this);
      addViewOnlyComponent(remit_to_ovrd);
      
      //--- BO printing override field                                     
      bo_printing = new InputField("bo_printing",new DataValidation(",No Back Order Printing,Print on First Gen Only,Print Back Orders"),-1,true);
      bo_printing.addInputChangeListener(this);
      addViewOnlyComponent(bo_printing);
      
      //--- Decimal Places override field                                     
      decimal_places = new InputField("decimal_places",new DataValidation(",0,2,3,4,5,6,7,8,9"),4,true);
      decimal_places.setPreferredWidth(3);
      decimal_places.addInputChangeListener(this);
      addViewOnlyComponent(decimal_places);
      
      //--- parent or child field                                     
      EDynArray options = new EDynArray();
      options.set(1,1,"Parent");
      options.set(1,2,"Child");
      options.set(1,3,"Both");
      options.set(1,4,"Use Default");
      // "Use Default" here and in the two lists below stands for an empty stored value.
      // applyDefault maps "" to it on load and removeDefault maps it back on save, so a stored ""
      // shows as "Use Default" and is saved as "" again.
      parent_child_stmt = new InputField("parent_child_stmt",new DataValidation(options),12,true);
      parent_child_stmt.setPreferredWidth(13);
      parent_child_stmt.addInputChangeListener(this);
      addViewOnlyComponent(parent_child_stmt);
      
      //--- statement subtotal field                                     
      EDynArray options1 = new EDynArray();
      options1.set(1,1,"Bill-To");
      options1.set(1,2,"Ship-To");
      options1.set(1,3,"Bill-To/Ship-To");
      options1.set(1,4,"None");
      options1.set(1,5,"Use Default");
      subtotal_stmt = new InputField("subtotal_stmt",new DataValidation(options1),15,true);
      subtotal_stmt.setPreferredWidth(16);
      subtotal_stmt.addInputChangeListener(this);
      addViewOnlyComponent(subtotal_stmt);
      
      //--- statement page break field                                     
      EDynArray options2 = new EDynArray();
      options2.set(1,1,"Bill-To");
      options2.set(1,2,"Bill-To/Ship-To");
      options2.set(1,3,"None");
      options2.set(1,4,"Use Default");
      pagebreak_stmt = new InputField("pagebreak_stmt",new DataValidation(options2),15,true);
      pagebreak_stmt.setPreferredWidth(16);        
      pagebreak_stmt.addInputChangeListener(this);
      addViewOnlyComponent(pagebreak_stmt);
      
      // This whole group exists only outside forms mode; in forms mode these fields stay null, and
      // every reader checks use_eclipse_forms first.
      if (!use_eclipse_forms) {
	      //----------------------------------------------------------------
	      //--- General print style stuff	      
	      //----------------------------------------------------------------
	      
	      //--- print style code                
	      print_style=new InputField("print_style", new Validation("PRINT.STYLES",""),-1,true);
	      print_style.addInputChangeListener(this);
	      addViewOnlyComponent(print_style);
	
	      //--- invoices print style code                
	      inv_print_style=new InputField("inv_print_style", new Validation("PRINT.STYLES",""),-1,true);
	      inv_print_style.addInputChangeListener(this);
	      addViewOnlyComponent(inv_print_style);
	      
	      //--- TIFF/PDF output override options
			//Set up list of IDs stored in the file
			tiffListSave = new EDynArray();
	      tiffListSave.set(1,1,"1");
	      tiffListSave.set(1,2,"2");
	      tiffListSave.set(1,3,"3");
	      tiffListSave.set(1,4,"4");
	      tiffListSave.set(1,5,"Disable");
	
			//Set up list of matching display values
			tiffListDisp = new EDynArray();
	      tiffListDisp.set(1,1,"Tiff of Print Form");
	      tiffListDisp.set(1,2,"Tiff of Fax Form");
	      tiffListDisp.set(1,3,"PDF of Print Form");
	      tiffListDisp.set(1,4,"PDF of Fax Form");
	      tiffListDisp.set(1,5,"Disable Tiff/PDF Output");
	
			//Create domain validation
	      DataValidation tiffDV = new DataValidation (tiffListSave, tiffListDisp, tiffListDisp);
	      
	      tiffInput = new InputField("tiffInput", tiffDV, -1, true);
	      tiffInput.addInputChangeListener(this);
	      addViewOnlyComponent(tiffInput);
	      
			// Uses its own DataValidation built from the same two lists, so the statement option
			// offers exactly the same choices as the SO/PO option.
			tiffSTMTInput = new InputField("tiffSTMTInput", new DataValidation (tiffListSave, tiffListDisp, tiffListDisp), -1, true);
	      tiffSTMTInput.addInputChangeListener(this);
	      addViewOnlyComponent(tiffSTMTInput);
	
			//----------------------------------------------------------------
	      //--- Email print style stuff      
	      //----------------------------------------------------------------
	      // invoices 
	      email_invoices = new InputField("EmailInvoices", new Validation("PRINT.STYLES","MCU"),20,true);
	      email_invoices.addInputChangeListener(this);
	      addViewOnlyComponent(email_invoices);
	       // bids
	      email_bids = new InputField("EmailBids", new Validation("PRINT.STYLES","MCU"),20,true);
	      email_bids.addInputChangeListener(this);
	      addViewOnlyComponent(email_bids);
	       // shipping tickets
	      email_tickets = new InputField("EmailTickets", new Validation("PRINT.STYLES","MCU"),20,true);
	      email_tickets.addInputChangeListener(this);
	      addViewOnlyComponent(email_tickets);
	
	       // acknowledgements
	      email_acknments = new InputField("EmailAcknowledge", new Validation("PRINT.STYLES","MCU"),20,true);
	      email_acknments.addInputChangeListener(this);
	      addViewOnlyComponent(email_acknments);
      }            
      // Tax on bids
      tax_on_bids_type = new InputField("tax_on_bids_type",new Validation("C:VALID.TAX.ON.BIDS,1,2",""),-1,true);
      addViewOnlyComponent(tax_on_bids_type); 
      tax_on_bids_type.addInputChangeListener(this);

   } 
    
    /********************************************************************/
    private Component getPricingPanel(){
    		InputPanel pricingPanel=new InputPanel();
    						
				pricingPanel.add(new JLabel("Default Price Class"), default_class);
				pricingPanel.add(new JLabel("Customer Type"), cust_type);
				pricingPanel.add(new JLabel("Use Last Price/Cost Logic"), last_price);
				pricingPanel.add(new JLabel("Restrict Price Changes In SOE"), restrict_pricing);
				pricingPanel.add(new JLabel("Decimal Places For Pricing"), decimal_places);
				pricingPanel.add(new JLabel("Primary Currency"), currency);

        // Placing the form in the NORTH slot of a BorderLayout keeps it at its preferred height
        // instead of stretching it to fill the tab.
        JPanel p=new JPanel(new BorderLayout(0,5));
        p.add(pricingPanel, BorderLayout.NORTH);
        return p;
    } 
    private Component getPrintingPanel() {
        
        //------    
        InputPanel printingPanel = new InputPanel(); 
        
        //----------------------        
        JPanel invoicePrintBox = new JPanel(new GridLayout(1,3));
						// Each 1x3 row holds the copy-count input, the action label and the
						// read-only resulting value that getRealAction fills, side by side.
						invoicePrintBox.add(inv_print_copies);
						invoicePrintBox.add(printInvoiceType);
						invoicePrintBox.add(realPrintInvoice);

        JPanel invoiceFaxBox = new JPanel(new GridLayout(1,3));
						invoiceFaxBox.add(inv_fax_copies);
						invoiceFaxBox.add(faxInvoiceType);
						invoiceFaxBox.add(realFaxInvoice);

        JPanel stmtPrintBox = new JPanel(new GridLayout(1,3));
						stmtPrintBox.add(batch_stmt);
						stmtPrintBox.add(printStatementType);
						stmtPrintBox.add(realPrintStatement);
												

		//----------------------------
						
        JPanel stmtTypeBox = new JPanel(new GridLayout(1,3));						
						stmtTypeBox.add(separate_AR);                                                            
						JLabel stmt_typ_lbl=new JLabel("Statement Type");    
						stmt_typ_lbl.setHorizontalAlignment(SwingConstants.RIGHT);
						stmtTypeBox.add(stmt_typ_lbl);
						stmtTypeBox.add(statement_type);

        JPanel invoiceChkBox = new JPanel(new GridLayout(1,3));						
						invoiceChkBox.add(single_inv);                                                            
						JLabel exc_inv_lbl=new JLabel("Exclude from Minimum Dollars to Print");
						exc_inv_lbl.setHorizontalAlignment(SwingConstants.RIGHT);    
						invoiceChkBox.add(exc_inv_lbl);
						invoiceChkBox.add(exc_inv_bullpen);
		
		// consolidated invoicing check box
		///////////////////////////////////////////////
		
		InputPanel ip = new InputPanel();
		
		// This small form is framed by consolidateInvBox through the ComponentBorderPanel below,
		// so the checkbox acts as the title of its own group.
		ip.add("Consolidate By", consolidateBy);                             
		ip.add("Consolidate Ship-To",consolidateShipTo);
		
		//////////////////////////////
		
        printingPanel.addSeparator("Invoices");   
                                                                    
       	printingPanel.add(new JLabel("Invoice Select Code"),inv_select_code);  
        printingPanel.add(new JLabel("Invoice Print Copies"),invoicePrintBox);
        printingPanel.add(new JLabel("Invoice Fax Copies"),invoiceFaxBox);
        
        if (use_eclipse_forms)
        	printingPanel.add(new JLabel("Grouping Method for Emailed Batch Invoices"),multipleInvs);
        	
        printingPanel.add(new JLabel("Remit-To Override"),remit_to_ovrd);
        printingPanel.add(new JLabel("Single Invoicing"),invoiceChkBox);
        printingPanel.add(new ComponentBorderPanel(consolidateInvBox,ip));
		  	
        printingPanel.addSeparator("Pick/Ship Tickets");                                                    

        // ship-to only customers cannot be excluded; bill-to only customers cannot split AR
        EDynArray is_bill_to = entity.getField(Entity.BILL_TO_FLAG);
        // Both flags are compared as whole field values. For example, bill-to "" with ship-to "1"
        // disables the exclusion box, bill-to "1" with ship-to "" disables the split-AR box, and
        // "1" with "1" leaves both enabled.
        EDynArray is_ship_to = entity.getField(Entity.SHIP_TO_FLAG);
        if (!is_bill_to.equals("1") && is_ship_to.equals("1"))
            exc_inv_bullpen.setEnabled(false);
        if (is_bill_to.equals("1") && is_ship_to.equals(""))
            separate_AR.setEnabled(false);

		  	printingPanel.add(new JLabel("Back Order Printing"),bo_printing);
		  	printingPanel.add(new JLabel("Print Kit Component Override"),print_kit_comp);
		  	 
		  	printingPanel.addSeparator("Statements");
		  	printingPanel.add(new JLabel("Split AR From Bill-To"),stmtTypeBox);    
				printingPanel.add(new JLabel("Batch Statement"),stmtPrintBox);
        printingPanel.add(new JLabel("Customer Statement Cycle"),st_cycle);
        printingPanel.add(new JLabel("Parent Statement Customer"),parent_stmt_cust);
        printingPanel.add(new JLabel("Print Parent Statments"),parent_child_stmt);
        JPanel sub_pane = new JPanel(new GridLayout(1,3));
        sub_pane.add(subtotal_stmt);
				JLabel l=new JLabel("Page Break on ");    
				l.setHorizontalAlignment(SwingConstants.RIGHT);
				sub_pane.add(l);
        sub_pane.add(pagebreak_stmt);
        printingPanel.add(new JLabel("Subtotal on"),sub_pane);
                         
          // Tax on bids
        if(EclipseForms.isEclipseFormsEnabled() ) {
					printingPanel.addSeparator("Bids");
					printingPanel.add(new JLabel("Show Tax on Bids"),tax_on_bids_type);
        }
				printingPanel.addSeparator("User Defined Options");
				printingPanel.add(new JLabel("SOE User Defined Document"),SOE_user_doc);


        JPanel p=new JPanel(new BorderLayout(0,5));
        p.add(printingPanel, BorderLayout.NORTH);
        return p;
    } 
										  	
    /********************************************************************/
    private Component getAditionalPanel() {
    		InputPanel aditionalPanel = new InputPanel();
    		
    		// The fill-rate pair shown here is stored as two values of one SOE_FILL_RATE field by
    		// initData and saveData.
    		aditionalPanel.add(new JLabel("Fill Rate Measurement"),measure_rate);
			aditionalPanel.add(new JLabel("Percent of Order to Fill Before Automatically Shipping"),perc_fill);
			aditionalPanel.add(new JLabel("Disable FTP Billing"),disableFTP);
			
			JPanel p=new JPanel(new BorderLayout(0,5));
        	p.add(aditionalPanel, BorderLayout.NORTH);
        	return p;
    }
    /**
     * Called only outside forms mode, which is the only mode where these print-style, TIFF and
     * email fields exist.
     */
    private JPanel buildEmailPStylePanel() {
	    InputPanel general_panel = new InputPanel();
        general_panel.setBorder(BorderFactory.createTitledBorder("General"));
		general_panel.add(new JLabel("Print Style"), print_style);
		general_panel.add(new JLabel("Invoice Print Style"), inv_print_style);
		general_panel.add(new JLabel("SO / PO Tiff/PDF Options"), tiffInput);
		general_panel.add(new JLabel("Statement Tiff/PDF Options"), tiffSTMTInput);

 	    InputPanel email_panel = new InputPanel();
        email_panel.setBorder(BorderFactory.createTitledBorder("Email Print Styles"));
		email_panel.add(new JLabel("Invoices"), email_invoices);
		email_panel.add(new JLabel("Bids"), email_bids);
		email_panel.add(new JLabel("Ship Tickets"), email_tickets);
		email_panel.add(new JLabel("Acknowledgements"), email_acknments);
				
	    InputPanel input_panel = new InputPanel();
		input_panel.add(general_panel);
		input_panel.add(email_panel);
				    	
        JPanel p=new JPanel(new BorderLayout(0,5));
        p.add(input_panel, BorderLayout.NORTH);
        
    	return  p;
    }
    private Container buildPriceClassTable() {
				// When no matrix types are configured, the helper has no table and getContainer
				// returns null.
				price_class_ovrd = new PriceClassOverride();
		    return price_class_ovrd.getContainer();
    }
               
    /********************************************************************/
    public void actionPerformed(ActionEvent e)
    {
    		String cmd = e.getActionCommand();
    		    		
        // single_inv is matched by source before any command string, so its ActionEvent never
        // reaches the menu-command branches.
        if(e.getSource().equals(single_inv)) {  
						if(!single_inv.isSelected()) {
		     				entity.setField(Entity.SINGLE_INV_FLAG,"");
		 				
		 			} else {
		    				boolean gl_err=false;
		    				// Turning single invoicing on needs a value for UNEARN in the GL auto
		    				// table. The code finds UNEARN's position in the first row and reads
		    				// row 2 at that position. If UNEARN is present with an empty value,
		    				// the box is unchecked and the flag cleared. If UNEARN is not found at
		    				// all, pos is 0, gl_err stays false and the flag is set to "1".
		    				EDynArray gl_auto=GLAuto.getGLAuto();
		   			    int pos= Tools.locate("UNEARN", gl_auto, 1, 0);
		   			    if(pos>0) {
		    					gl_err = gl_auto.get(2,pos).toString().equals("");
		                }
		    				if(gl_err){
		    					EclipseOptionPane.showErrorMessage("MaintEnt CustPricingMaint 1", this,"G/L unearned revenue account is not defined!"); 
		    					single_inv.setSelected(false);
		    					entity.setField(Entity.SINGLE_INV_FLAG,"");
		    				} else		
		    					entity.setField(Entity.SINGLE_INV_FLAG,"1");
		 			}
		 			// SINGLE_INV_FLAG is written to the entity right here and saveData never
		 			// writes it, so this branch is the only place that stores it.
		 			changed_flag=true;
		 	
        } else if (cmd.equals("Contracts")) {
				EDynArray ids = entity.getField(Entity.CONTACT_PRC_IDS);
						
				EDynArray names = new EDynArray("");
				
				// CUS.GET.IDS takes the contract IDs in arg 0 and returns their names in arg 1. If
				// it fails, names stays empty and the dialog shows IDs with blank names.
				EclipseSubroutine sub = new EclipseSubroutine("CUS.GET.IDS",2);
				
				try {
						sub.setArg(0,entity.getField(Entity.CONTACT_PRC_IDS));
						sub.call();
						
						names = new EDynArray(sub.getArg(1));
				}catch(Exception ex) {
						LOGGER.error("Failed to call subroutine CUS.GET.IDS.",ex);
				}
				
				EDynArray display = new EDynArray();
				
				int count = Tools.dcount(ids,'\u00fd');
				
				// Each row i of the dialog table gets the ID in value 1 and the name in value 2,
				// taken from position i of the ID and name lists.
				for(int i = 1; i <= count; i++) {
						display.set(i,1,1,ids.get(1,i));
						display.set(i,1,2,names.get(1,i));
				}
				
				Validation con_val = new CustomerValidation();
				MultipleInputDialog con_dialog = new MultipleInputDialog("Contract Pricing","Contract Pricing",con_val,6,35);       
        		
				con_dialog.setTableData(display);
				con_dialog.setFileCode("CONTRACT PRICING");
				con_dialog.setViewOnly(view_only); 
				con_dialog.showDialog(this);
				
				// CONTACT_PRC_IDS is replaced only when the user pressed OK and actually changed
				// the table, so cancelling or viewing leaves the entity as it was.
				if(con_dialog.getReturnValue().equals("OK") && con_dialog.tableHasChanged()) {
						changed_flag = true;
						
						entity.setField(Entity.CONTACT_PRC_IDS,con_dialog.getData());
				}
				
			} else if (cmd.equals("Contract Upload Settings")) {
					// On "save", the dialog's entity replaces this window's entity reference, and
					// later saveData writes go into that object.
					CustomerContractUploadSettings ccus = new CustomerContractUploadSettings(entity,view_only);
		 			
					EclipseWindowController.showDialog(this,ccus,true);
					
					if(ccus.getReturnValue().equals("save")) {
							entity = ccus.getEntity();
							
							changed_flag = true;
					}
		 			
				} else if (cmd.equals("Strategic Pricing")) {
					
					// Opens the strategic pricing window modally for this customer ID; nothing
					// here sets changed_flag afterwards.
					EclipseWindowController.showDialog(this, new SprcMaintenance(5, null, entity.getID()), true);
					
					
				}
				//Save
				else if(cmd.equals("Save"))
				{
						// Both checks must pass before saving. ret_val becomes "save" so
						// getReturnValue still reports a save after changed_flag has been cleared.
						if (checkRequiredFieldsByRule() && checkConsInvFlags()) 
						{
		      				saveData();
		      				changed_flag = false;
		      			  if (use_eclipse_forms)
		      			  		formsTypes.clearChangesFlag();
		      				ret_val = "save";
	     			}    
	     		}
	     		else if (cmd.equals("Exit")) {
	     			closeWindow();
	     		}
    }
    
		/**
		 * Blocks saving when the box is checked, Consolidate By is set to something other than
		 * "Ship-To", and no ship-to is chosen. For example, "Bill-To" with a blank ship-to fails
		 * and focuses that field, "Ship-To" passes, and an unchecked box always passes.
		 */
		private boolean checkConsInvFlags() {

			boolean saveOK = true ;

			String consBy = consolidateBy.getDisplayString() ;
			
			// Consolidate ship-to required when consolidate by not ship-to

			if (consolidateInvBox.isSelected() &&
			   !consBy.equals("Ship-To") && 
			   !consBy.equals("") &&
				consolidateShipTo.getID().equals("")) {
					
				String exitErrMsg = "Consolidate Ship-To is required." ;
			    EclipseOptionPane.showErrorMessage("exit_err_msg", this, exitErrMsg);
			    consolidateShipTo.requestFocus() ;					
			    saveOK = false ;

			}

			return saveOK ;
			
		}
    
    /********************************************************************/
    public void inputValueChanged(InputChangeEvent e) {
       	Object src=e.getSource();
       	// Any change event marks the window dirty first, whatever branch follows.
       	changed_flag = true ;
       	
       	if(src.equals(inv_fax_copies)) {
    		// Cuts the chosen option to its first character, so "0 Faxes" is stored as "0" and
    		// "EDI" as "E". getRealAction then refreshes the action preview with the new count.
    		String invFaxValue = inv_fax_copies.getID();
            if (!invFaxValue.equals(""))
    			inv_fax_copies.setID(invFaxValue.substring(0,1));
    			
    			getRealAction();
    	} else if(src.equals(inv_print_copies)) {
    		// The typed number's display text becomes its ID, so getRealAction and saveData read
    		// what is shown.
    		String invPrintValue = inv_print_copies.getDisplayString();
    		if (!invPrintValue.equals("")) 
    				inv_print_copies.setID(invPrintValue);
    			
    			getRealAction();
	    } else if(src.equals(batch_stmt)) {
	    	// Same first-character rule as fax copies: "2 Copies" becomes "2".
	    	String batchValue = batch_stmt.getID();
	        if (!batchValue.equals(""))
                batch_stmt.setID(batchValue.substring(0,1));
	       	getRealAction();
	    } else if (src.equals(parent_stmt_cust)) {
	    		 parentStmtCustCheck();
		} else if (src.equals(tax_on_bids_type)) {
	        changed_flag = true ;
		}
	                                                
        // This chain runs independently of the branches above, and checks only the consolidation
        // controls.
        if(src.equals(consolidateInvBox)) {
            if(!consolidateInvBox.isSelected()) {
                // Consolidation settings are written to the entity immediately. saveData never
                // writes CONS_INVOICE_FLAG, CONS_INV_CONS_BY or CONS_INV_CONS_ST, so these
                // branches are the only place they are stored.
                entity.setField(Entity.CONS_INVOICE_FLAG,""); 
                consolidateBy.setEnabled(false);
                consolidateShipTo.setEnabled(false);
            } else {
                entity.setField(Entity.CONS_INVOICE_FLAG,1);
                // Only enable Consolidate by when consolidate box checked 
                consolidateBy.setEnabled(true);
                if (!consolidateBy.getDisplayString().equals("Ship-To")) {
                		consolidateShipTo.setEnabled(true);
                }
            }
        } else if (src.equals(consolidateBy)) {
            // Stores the display string, not an ID, and initData loads it back with setValue.
            // Choosing "Ship-To" clears and locks the ship-to field, because it is then implied.
            entity.setField(Entity.CONS_INV_CONS_BY,consolidateBy.getDisplayString());
            boolean consolidateByShipTo = consolidateBy.getDisplayString().equals("Ship-To");
            if (consolidateByShipTo) {  //if cons-by shipto then blank out cons-shipto and don't allow input
                consolidateShipTo.setValue("");
				entity.setField(Entity.CONS_INV_CONS_ST,""); 
            }
            consolidateShipTo.setEnabled(!consolidateByShipTo);
        } else if (src.equals(consolidateShipTo)) {
        		try{
        				// CINV.CHK.ST.RELATION gets the customer ID in arg 0 and the chosen
        				// ship-to in arg 1, and returns an error text in arg 2. Only an empty
        				// error stores the ship-to on the entity. On an error the field is cleared
        				// and refocused, and the entity keeps its previous value.
        				EclipseSubroutine subr = new EclipseSubroutine("CINV.CHK.ST.RELATION",3);
        				
        				subr.setArg(0,entity.getID());
        				subr.setArg(1,consolidateShipTo.getID());
        				
        				subr.call();
        				
        				String errMsg = subr.getArg(2);

                		if (!errMsg.equals("")) {
                		    EclipseOptionPane.showErrorMessage("no_relation", this, errMsg);
                			consolidateShipTo.setValue("");
                			consolidateShipTo.requestFocus();					
                		} else {
                				entity.setField(Entity.CONS_INV_CONS_ST,consolidateShipTo.getID());
                		}
        				
        		}catch(Exception except) {
        				// On failure only a log entry is made and the entity's ship-to is left
        				// unchanged.
        				LOGGER.error("Failed to complete subroutine call to CINV.CHK.ST.RELATION.",except);
        		}
      } 
    }
       
    /**********************************************************************/
    private void parentStmtCustCheck() {
        // parentStmtCustOld holds the ID in position 1 and the display name in position 2, as
        // cached by initData.
        String oldParentID = parentStmtCustOld.get(1).toString();
        String oldParentName = parentStmtCustOld.get(2).toString();
        String errMsg ="";

        // The history check runs only when a parent existed before and the ID now differs, which
        // covers both clearing it and switching it. A customer that had no parent can pick one
        // freely.
        if (!oldParentID.equals("") &&
                    !oldParentID.equals(parent_stmt_cust.getID())) {

            errMsg = "";
        		    // CUS.CHECK.PARENT.HISTORY gets the old parent in arg 0 and this customer in
        		    // arg 1, and returns an error in arg 2. A non-empty error refuses the change
        		    // and restores the old ID and name in the field.
        		    EclipseSubroutine subr = new EclipseSubroutine("CUS.CHECK.PARENT.HISTORY",3);
                    subr.setArg(0,oldParentID);
                    subr.setArg(1,entity.getID());
                    subr.setArg(2,errMsg);
                    try {
							subr.call();

                        errMsg = subr.getArg(2);

                        if (errMsg.equals("")) {
                            changed_flag = true;
						} else {
                          	String errMsg_ = "You Can Not Change Parent With Applied History.";
		                    changed_flag = false;
                        	EclipseOptionPane.showErrorMessage("", this, errMsg_, errMsg);
                        	parent_stmt_cust.setID(oldParentID);
                          	parent_stmt_cust.setDisplayString(oldParentName);								               
						}					                                                             
						                                                             
                   } catch (Exception ex) {
						// A failed call is only logged, and the new parent stays in the field.
						LOGGER.error("Failed to complete call to subroutine CUS.CHECK.PARENT.HISTORY.",ex);
					}			   
    		
        
            } 
    }

    /**********************************************************************/
    private void getRealAction() {
    		try{
    				changed_flag = true;
    				
    				// Works on a copy rebuilt from entity.toString(), with the three copy counts
    				// overwritten by the current inputs. The subroutine then sees unsaved choices
    				// while the entity itself is untouched.
    				EDynArray activeCus = new EDynArray(entity.toString());
    				
    				activeCus.set(Entity.INV_PRINT_COPY_CT,inv_print_copies.getID());
    				activeCus.set(Entity.INV_FAX_COPY_CT,inv_fax_copies.getID());
    				activeCus.set(Entity.BATCH_STAT,batch_stmt.getID());
    				
    				// CUS.BATCH.ACTION.GET gets the customer ID in arg 0 and the record in arg 1,
    				// and returns invoice actions in arg 2 and statement actions in arg 3.
    				EclipseSubroutine subr = new EclipseSubroutine("CUS.BATCH.ACTION.GET",4);
    				
    				subr.setArg(0,entity.getID());
    				subr.setArg(1,activeCus);
      				
    				subr.call();
    				
    				EDynArray invActions = new EDynArray(subr.getArg(2));
    				EDynArray stmtActions = new EDynArray(subr.getArg(3));
    				
    				// In the invoice result, row 1 is printing and row 2 is faxing; in each row,
    				// value 1 is the label text and value 2 the shown value. The trailing space
    				// separates the right-aligned label from the next cell.
    				printInvoiceType.setText(invActions.get(1,1).toString()+" ");
    				realPrintInvoice.setValue(invActions.get(1,2).toString());
    				
     				faxInvoiceType.setText(invActions.get(2,1).toString()+" ");
    				realFaxInvoice.setValue(invActions.get(2,2).toString());
    				
    				printStatementType.setText(stmtActions.get(1,1).toString()+" ");
    				realPrintStatement.setValue(stmtActions.get(1,2).toString());
    				
    		}catch(Exception ex) {
    				// On failure the previews keep their previous text, and changed_flag stays
    				// set.
    				LOGGER.error("Unable to update batch actions",ex,"CustPricingMaint");
    		}
   	}
    
    /********************************************************************/
    public String getReturnValue()
    {
    	// Returns "save" while changes are pending, and otherwise ret_val, which is "save" only
    	// after a successful Save. A window closed without saving and without edits returns "".
    	String returnValue = "";
    	if(changesMade())
    	{
    		returnValue = "save";
    	}
    	else
    		returnValue = ret_val;
    	return returnValue;
    } 
    
    /********************************************************************/  
    protected EclipseStatusBar createStatusBar(boolean view_only)
    {
        status_bar=new EclipseStatusBar(); 
        JLabel vonly_label=new JLabel("");
        vonly_label.setForeground(Color.red);
        // The red label stays empty unless the window is view-only.
        if(view_only) vonly_label.setText("View Only");
        
        JLabel en_id = new JLabel("");
        if(entity !=null) en_id.setText("Customer: "+entity.getID());

        status_bar.add("",en_id,20,1.0);
        status_bar.add("",vonly_label,10);
        
        return status_bar;
    }

    /********************************************************************/
    public void initData() {
       
       	cust_type.setValue(entity.getField(Entity.TYPE));       
       	
       	if (!use_eclipse_forms) {
	       	print_style.setValue(entity.getField(Entity.PRICE_STYLE));      
	       	inv_print_style.setValue(entity.getField(Entity.INV_PRINT_STYLE));          
       	}
       	
       	String invPCopies = entity.getField(Entity.INV_PRINT_COPY_CT).toString();
       	String invFCopies = entity.getField(Entity.INV_FAX_COPY_CT).toString();
       	// Only value 1 of BATCH_STAT is shown, while saveData writes the whole field from the
       	// single input ID.
       	String stmtCopies = entity.getField(Entity.BATCH_STAT).get(1,1).toString();
       	String stmtType = entity.getField(Entity.STMT_TYPE).toString();
	   	String dispStmtType = "";
		// Any STMT_TYPE other than "B", including empty, is displayed as "Open Item", while the ID
		// keeps the raw stored value.
		if (stmtType.equals("B"))	
			dispStmtType = "Balance Forward";
		else
			dispStmtType = "Open Item";
			
       	inv_print_copies.setID(invPCopies);
       	inv_fax_copies.setID(invFCopies);
       	batch_stmt.setID(stmtCopies);
       	statement_type.setID(stmtType) ;
        statement_type.setDisplayString(dispStmtType);
       	
       	// These checkboxes are only ever set to selected here, so they rely on starting unselected
       	// when the window is first loaded.
       	if (entity.getField(Entity.DISABLE_FTP).equals("1")) 
            disableFTP.setSelected(true); 	  
            
       	if (entity.getField(Entity.SEPARATE_AR).equals("1")) 
            separate_AR.setSelected(true); 
            
       	if (entity.getField(Entity.EXC_INV_BULLPEN).equals("1")) 
            exc_inv_bullpen.setSelected(true); 
            
      	// Maps stored fax codes back to the list texts: "1" shows "1 Fax", "0" and "2" show "0
      	// Faxes" and "2 Faxes", "E" shows "EDI", and any other code, such as "B", is shown as
      	// stored.
      	if (invFCopies.equals("1"))
            inv_fax_copies.setDisplayString("1 Fax");
        else if (invFCopies.equals("2") || invFCopies.equals("0"))
            inv_fax_copies.setDisplayString(invFCopies+" Faxes");
       	else if (invFCopies.equals("E"))
            inv_fax_copies.setDisplayString("EDI");
        else 
            inv_fax_copies.setDisplayString(invFCopies);
            
      	// Same mapping for statements: "1" shows "1 Copy", "0" and "2" show "n Copies", "F" shows
      	// "F Fax", and anything else is shown raw.
      	if (stmtCopies.equals("1"))
            batch_stmt.setDisplayString("1 Copy");
        else if (stmtCopies.equals("2") || stmtCopies.equals("0"))
            batch_stmt.setDisplayString(stmtCopies+" Copies");
       	else if (stmtCopies.equals("F"))
            batch_stmt.setDisplayString("F Fax");
        else batch_stmt.setDisplayString(stmtCopies);
       	
       	inv_select_code.setValue(entity.getField(Entity.SEL_CODE));
       	currency.setValue(entity.getField(Entity.CURRENCY));
       	EDynArray kit=entity.getField(Entity.PRT_KIT_COMPS);
       	EDynArray soe=entity.getField(Entity.AUTO_DOC_ID);
       	SOE_user_doc.setValue(soe);
       	print_kit_comp.setValue(kit);
     	// When more than one kit value is stored, the display shows "*multiple*" instead of a
     	// single choice.
     	if (Tools.dcount(kit,'\u00fd') > 1) {
			print_kit_comp.setDisplayString("*multiple*");
		}
		        		
        try {
        		// Created before anything that can throw, so parentStmtCustCheck always finds a
        		// non-null cache.
        		parentStmtCustOld = new EDynArray();
 				// The parent statement customer is editable only for a bill-to customer with no
 				// children list. The current parent ID and its formatted name are cached for
 				// parentStmtCustCheck; otherwise the field is disabled and the cache holds blanks,
 				// so that check never runs.
 				if ((entity.getField(Entity.CHILDREN_LIST)).equals("") &&
		            Tools.uniBoolean(entity.getField(Entity.BILL_TO_FLAG))) {
                            
                String dispString = Tools.oconv(entity.getField(Entity.PARENT_ID),"TENTITY;X;9;9");
            	String id = entity.getField(Entity.PARENT_ID).toString();
            	
                parent_stmt_cust.setEnabled(true);
            	parent_stmt_cust.setID(id);
                parent_stmt_cust.setDisplayString(dispString);
   				parentStmtCustOld.set(1,id);
   				parentStmtCustOld.set(2,dispString);
	            		
            } else {  
                parent_stmt_cust.setEnabled(false);
            	parent_stmt_cust.setDisplayString("");
                parent_stmt_cust.setID("");
   				parentStmtCustOld.set(1,"");
   				parentStmtCustOld.set(2,"");
            }
        } catch (Exception ex) {
         	// If anything above throws, the field is simply loaded from PARENT_ID, and the cache
         	// may keep only whatever was set before the failure.
         	parent_stmt_cust.setValue(entity.getField(Entity.PARENT_ID));
        }
         	
           	    	 
       	String s_flag=entity.getField(Entity.SINGLE_INV_FLAG).toString();
    	single_inv.setSelected(!s_flag.equals(""));       	
                            
        consolidateInvBox.setSelected(entity.getField(Entity.CONS_INVOICE_FLAG).toBoolean(1,1));                            
        consolidateBy.setValue(entity.getField(Entity.CONS_INV_CONS_BY));   
                               
		String shipTo = entity.getField(Entity.CONS_INV_CONS_ST).toString();
	
		if (!shipTo.equals("")) {                                                         
	        // The ship-to's display name is read from the ENTITY record. When that record is
	        // missing, the field stays blank although the entity still holds the ship-to ID.
	        EDynArray name = Tools.readRecord("ENTITY",shipTo,1);                        
			if (name != null) 
      			consolidateShipTo.setValue(shipTo,name.toString());
		} 
		
		// Applies the same enabling rule as inputValueChanged, so a reopened window matches the
		// state the user left.
		if(consolidateInvBox.isSelected()) {
			consolidateBy.setEnabled(true);
			
			if(!consolidateBy.getDisplayString().equals("Ship-To")) {
				consolidateShipTo.setEnabled(true);
			}
		}
		                                                          
		last_price.setValue(entity.getField(Entity.LAST_PRICE_CHK)); 
		decimal_places.setValue(entity.getField(Entity.PRICE_PRECISION));
		remit_to_ovrd.setValue(entity.getField(Entity.REMIT_TO_OVRD).toString()); 
		bo_printing.setValue(entity.getField(Entity.BO_PRINT_OPT_FLAG).toString());
		// Any value that uniBoolean accepts as true loads as "1"/"Yes"; everything else loads as
		// ""/"No", and saveData writes the ID back.
		if (Tools.uniBoolean(entity.getField(Entity.SOE_RESTRICT_PRICE).toString())) {
			restrict_pricing.setID("1");
			restrict_pricing.setDisplayString("Yes");
		} else {
			restrict_pricing.setID("");
			restrict_pricing.setDisplayString("No");
		}
		default_class.setValue(entity.getField(Entity.CLASS));
		st_cycle.setValue(entity.getField(Entity.STATEMENT_CYCLE).toString());
		parent_child_stmt.setValue(applyDefault(entity.getField(Entity.CUST_PARENT_STMT)));
		subtotal_stmt.setValue(applyDefault(entity.getField(Entity.STMT_SUBTOTAL_BY)));
		pagebreak_stmt.setValue(applyDefault(entity.getField(Entity.STMT_PAGEBREAK_ON)));
	    // SOE_FILL_RATE keeps the percentage in value 1 and the measurement method in value 2;
	    // saveData writes them back to the same positions.
	    measure_rate.setValue(entity.getField(Entity.SOE_FILL_RATE).toString(1,2));
	    perc_fill.setValue(entity.getField(Entity.SOE_FILL_RATE).toString(1,1));
	    
	    
		if (!use_eclipse_forms) { 
		    //----- TIFF fields                                                 
		    String m = entity.getField(Entity.TIFF_OVRD).toString(1,1);
	
		    if (m.equals("Disable"))
			     tiffInput.setValue(m, tiffListDisp.get(1,5).toString());
			else {
				int tiffInit = Tools.uniInt(m);		
				if(tiffInit > 0)tiffInput.setValue(m, tiffListDisp.get(1,tiffInit).toString());
					
			}
	
		   	String n = entity.getField(Entity.TIFF_OVRD).toString(1,2);
	
		    if (n.equals("Disable"))
			     tiffSTMTInput.setValue(n, tiffListDisp.get(1,5).toString());
			else {
				int tiffSTMTInit = Tools.uniInt(n);
				if(tiffSTMTInit > 0) tiffSTMTInput.setValue(n, tiffListDisp.get(1,tiffSTMTInit).toString());
			}
			displayEmailPrintStyles();			    
		}
		else {
			multipleInvs.setValue(entity.getField(Entity.MULTIPLE_INVS).toString());
		}
		displayPriceClassOverrides();
			
        // getRealAction sets changed_flag, so it must run before the reset below, or merely
        // loading the window would count as an edit.
        getRealAction();
		changed_flag = false ;
		tax_on_bids_type.setValue(entity.getField(Entity.TAX_ON_BIDS));				     	
	}
    
	/**
	 * Turns an empty stored value into "Use Default" so the dropdown has a matching entry;
	 * removeDefault undoes it on save.
	 */
	private EDynArray applyDefault(EDynArray value) {
		if ("".equals(value.toString())) {
			return new EDynArray("Use Default");
		}
		return value;
	}
	
	private String removeDefault(String value) {
		if ("Use Default".equals(value)) {
			return "";
		}
		return value;
	}

    /**
     * Called only outside forms mode, where these four fields exist.
     */
    private void displayEmailPrintStyles() {
	// email print styles
        email_invoices.setValue(entity.getField(Entity.EMAIL_PSTYLE_INV).toString());
        email_bids.setValue(entity.getField(Entity.EMAIL_PSTYLE_BID).toString());
        email_tickets.setValue(entity.getField(Entity.EMAIL_PSTYLE_TIC).toString());
        email_acknments.setValue(entity.getField(Entity.EMAIL_PSTYLE_ACK).toString());
    }
      
   private void displayPriceClassOverrides() {
   		// With no configured matrix types, the override tab at index 4 is disabled instead of
   		// being loaded.
   		if (price_class_ovrd.isEnabled()) {    	
			EDynArray data = entity.getField(Entity.PRC_CLS_OVRDS);
			
			price_class_ovrd.setData(data);
		}
		else
			tabs.setEnabledAt(4, false);
    } 
    
    /********************************************************************/
    public void frameOpened(EclipseFrameEvent e) {
		// View-only must be applied before initData, which may then enable or disable fields such
		// as the consolidation pair and the parent statement customer.
		setViewOnly(view_only);    
		initData();    	
  	}
   
   /********************************************************************/
   public void saveData()
	 {
      // Writes the inputs back into the entity. The consolidation, single-invoice and contract
      // settings are not written here, because their handlers already stored them on the entity
      // during editing.
      entity.setField(Entity.TYPE,cust_type.getID());    	
      
      if (use_eclipse_forms) {
	      formsTypes.saveTableData();
		} else {                                                 
	    	entity.setField(Entity.PRICE_STYLE,print_style.getID());
           	entity.setField(Entity.INV_PRINT_STYLE,inv_print_style.getID());
      }
      entity.setField(Entity.INV_PRINT_COPY_CT,inv_print_copies.getID());
      entity.setField(Entity.INV_FAX_COPY_CT,inv_fax_copies.getID());
      entity.setField(Entity.BATCH_STAT,batch_stmt.getID());
      entity.setField(Entity.SEL_CODE, inv_select_code.getID());
      entity.setField(Entity.STMT_TYPE, statement_type.getID()); 
      
      	//====== DISABLE FTP ======                                          
		   if (disableFTP.isSelected()) 
               entity.setField(Entity.DISABLE_FTP,"1");
        	else 
            	entity.setField(Entity.DISABLE_FTP,"");
            	
         //====== SEPARATE_AR ======  
         if (separate_AR.isSelected()) 
               entity.setField(Entity.SEPARATE_AR,"1");
        	else 
            	entity.setField(Entity.SEPARATE_AR,"");
            	
         //====== EXCLUDE_INVOICE_BULLPEN ======  
         if (exc_inv_bullpen.isSelected()) 
               entity.setField(Entity.EXC_INV_BULLPEN,"1");
        	else 
            	entity.setField(Entity.EXC_INV_BULLPEN,"");
            	 	          
      entity.setField(Entity.CURRENCY,currency.getID());
      entity.setField(Entity.PRT_KIT_COMPS, print_kit_comp.getID());
      entity.setField(Entity.PARENT_ID, parent_stmt_cust.getID());
      entity.setField(Entity.AUTO_DOC_ID,SOE_user_doc.getID());
      entity.setField(Entity.LAST_PRICE_CHK,last_price.getID());
      entity.setField(Entity.PRICE_PRECISION,decimal_places.getID());
      entity.setField(Entity.SOE_RESTRICT_PRICE,restrict_pricing.getID());
      entity.setField(Entity.CLASS,default_class.getID());
      entity.setField(Entity.REMIT_TO_OVRD,remit_to_ovrd.getID());  
      entity.setField(Entity.BO_PRINT_OPT_FLAG,bo_printing.getID());  
      entity.setField(Entity.STATEMENT_CYCLE,st_cycle.getID());  
      entity.setField(Entity.CUST_PARENT_STMT,removeDefault(parent_child_stmt.getID()));      
      entity.setField(Entity.STMT_SUBTOTAL_BY,removeDefault(subtotal_stmt.getID()));      
      entity.setField(Entity.STMT_PAGEBREAK_ON,removeDefault(pagebreak_stmt.getID()));      
      // A read-modify-write of SOE_FILL_RATE, so any other positions in that field survive while
      // only values 1 and 2 change.
      EDynArray e = entity.getField(Entity.SOE_FILL_RATE); 
      e.set(1,1,perc_fill.getID());
      e.set(1,2,measure_rate.getID());
      entity.setField(Entity.SOE_FILL_RATE,e);
      
      if (!use_eclipse_forms) {
	      //====== TIFF_OVRD ======                                           
	      EDynArray m =   entity.getField(Entity.TIFF_OVRD);
	      m.set(1,1,tiffInput.getID());
	      m.set(1,2,tiffSTMTInput.getID());
	      entity.setField(Entity.TIFF_OVRD,m);  
	      entity.setField(Entity.EMAIL_PSTYLE_INV,email_invoices.getID());
	      entity.setField(Entity.EMAIL_PSTYLE_BID,email_bids.getID());
	      entity.setField(Entity.EMAIL_PSTYLE_TIC,email_tickets.getID());
	      entity.setField(Entity.EMAIL_PSTYLE_ACK,email_acknments.getID());
      } else {
      		entity.setField(Entity.MULTIPLE_INVS,multipleInvs.getID());
      }
      // getData packs only complete rows, so a row with just one column filled is dropped on save.
      entity.setField(Entity.PRC_CLS_OVRDS, price_class_ovrd.getData());
      entity.setField(Entity.TAX_ON_BIDS, tax_on_bids_type.getID()); 
     }  
  	
  	/****************************************************************/
  	public Entity getEntity() {
  		
  			// Callers read the edited record from here; after a saved Contract Upload Settings
  			// dialog this is the object that dialog returned.
  			return entity;
  	}

    public boolean windowCloseAllowed() {
    		boolean closeWindow = true;
			if (changesMade()) 
			{
	            // Only consulted when changes are pending; an unchanged or view-only window always
	            // closes.
	            int i = EclipseOptionPane.showSaveDialog("close",this);
	            // 6 = save, 1 = discard, 0 = cancel
	            if (i==EclipseOptionPane.YES_OPTION)  {	      		      				  				
			// Saving on close needs both the required-field check and the consolidation check to
			// pass. If either fails, the window stays open. After saving, changed_flag is left
			// set, so getReturnValue still answers "save".
			if (checkRequiredFieldsByRule()) {
			    if (checkConsInvFlags())
		      		saveData();
		      	    else closeWindow = false;
		            
		    	    } else closeWindow = false;
		      	} else if (i==EclipseOptionPane.NO_OPTION) {
		      		// Discarding only clears the dirty flags. Values that the handlers already
		      		// wrote into the entity, such as the consolidation fields, single invoicing or
		      		// contracts, remain there.
		      		changed_flag = false;
		      		if (use_eclipse_forms)
			      		formsTypes.clearChangesFlag();
				} 
		        else if (i==EclipseOptionPane.CANCEL_OPTION)
		        	closeWindow = false;
		}
		
      	return closeWindow;  			
		
     }
	    
  	/****************************************************************/
  	protected boolean changesMade() {
  		
  		// View-only always reports no changes. Otherwise the window's own flag counts, and in
  		// forms mode the form-types table's own flag counts as well.
  		if (!view_only && changed_flag)
  				return true;
  		else if (!view_only && use_eclipse_forms)
  				return formsTypes.changesMade();
  		else
  				return false;
  	}
  	
  	/****************************************************************/
  	private class PriceClassOverride {
  			/**
  			 * Stays null when no matrix types are configured; every method below checks for that.
  			 */
  			private EclipseTable table;
		  	
		  	PriceClassOverride() {    
				EDynArray matrix_types = Tools.readControlRecord("PRD.MATRIX.TYPES");
				
				if (matrix_types == null) 
					matrix_types = new EDynArray();
      			
      			// The table is built only when the PRD.MATRIX.TYPES record is non-empty and its
      			// first position holds at least one entry.
      			if((!matrix_types.toString().equals("")) && (matrix_types.dcount(1) > 0)) {
      					buildTable(matrix_types);
      			} 
      			
  			}
  			
  			boolean isEnabled() {
  					return table != null;
  			}
  			private void buildTable(EDynArray matrix_types) {
      			Validation val = new Validation("D:"+matrix_types.toString(),"MCU");
      			
      			EclipseTableColumn[] cols = new EclipseTableColumn[2];
      			
      			// Column 0 takes a matrix type from the configured list, and column 1 takes a
      			// price class verified by VERF.PRICE.CLASS.
      			cols[0] = TableColumnFactory.createInputTableColumn("Matrix Type",val,20,true, false);
  				cols[1] = TableColumnFactory.createInputTableColumn("Price Class",new Validation("S:VERF.PRICE.CLASS",""),-1,true, false); 
      		
		    	table = new EclipseTable(cols, true);
		    	table.setGraphEnabled(false);
      			
      			table.addTableInputChangeListener(new TableInputChangeListener() {
  					public void inputValueChanged(TableInputChangeEvent evt) {
  						String new_id = evt.getNewID();
  						
  						if((evt.getColumn() == 0) && (new_id.length() > 0)) {
							int row = evt.getRow();
							
		      				for (int i = 0; i < table.getRowCount(); i++) {
		      						if (i != row && new_id.equals(table.getIDValueAt(i,0))) {
		            					EclipseOptionPane.showErrorMessage("",CustPricingMaint.this, 
		            							"Matrix Type "+evt.getNewDisplayString()+" already exists on line "+(i+1)+".");
		            					table.setIDValueAt(evt.getOldID(),row,0,false);
		            					table.setDisplayValueAt(evt.getOldDisplayString(),row,0,false);
		            					
		            					return;
		          				}
		        			}
  						}
  						
  						int row = evt.getRow();
  						
  						// A price class entered before its row's matrix type is reverted with an
  						// error, although changed_flag is still set below.
  						if ((evt.getColumn() == 1) && table.getIDValueAt(row,0).compareTo("") == 0) {
  								EclipseOptionPane.showErrorMessage("",
		            						CustPricingMaint.this, "Must populate Matrix Type first.");
		            			table.setIDValueAt(evt.getOldID(), row,1,false);
		            			table.setDisplayValueAt(evt.getOldDisplayString(), row,1,false);
  						}
  						
  						changed_flag = true ;
  					}
  				});
  				
  				
  				// Adding or removing rows also marks the window dirty.
  				table.addTableRowListener(new TableRowListener() {
  					public void tableRowChanged(TableRowEvent evt) {
  		            		CustPricingMaint.this.changed_flag = true;
      				}
   				});
  			}
  			
  			Container getContainer() {
  					// Returns null when the table was never built.
  					return table == null ? null : table.getScrollContainer();
  			}
  			
  			/**
  			 * Stored overrides sit at positions (1,1,i) for the matrix type and (1,2,i) for the
  			 * class. Each pair becomes table row i, with the type in column 1 and the class in
  			 * column 2. The count comes from the matrix-type positions.
  			 */
  			void setData(EDynArray data) {
  					if (table != null){
				    	// reload the price class overrides 
				    	EDynArray class_data = new EDynArray();
	
						int count;
						count = data.dcount(1,1 );
			            for (int i=1; i<=count; i++) {
			            	class_data.set(i, 1, data.toString(1, 1, i));
			            	class_data.set(i, 2, data.toString(1, 2, i));
			            }
	
	        			table.setData(class_data);
				 	}
  			}
  			
  			/**
  			 * Reverses setData, keeping only rows with both cells filled and renumbering without
  			 * gaps. For example, rows A/X, B/empty, C/Y are stored as A/X at index 1 and C/Y at
  			 * index 2.
  			 */
  			EDynArray getData() {
  					EDynArray data = new EDynArray();
  					
  					if(table != null) {
  							EDynArray display_data = table.getData();
  							int index = 0;
  							int count = display_data.dcount();
  							
  							for(int i = 1; i <= count; i++) {
  							
  									String matrix = display_data.toString(i,1,1);        
        							String pclass = display_data.toString(i,2,1);   
        							
        							if(matrix.length() > 0 && pclass.length() > 0) {
        								index++;        							
        								data.set(1,1,index,matrix);
        								data.set(1,2,index,pclass);
        							
        							}
  							}
  					}
  					
  					return data;
  			
  			}
  	
  	}
  	
  	
  	
  	
  	/**
  	 * Set by every input, table and dialog handler. It is cleared after initData, after a
  	 * successful Save and when changes are discarded on close.
  	 */
  	private boolean changed_flag = false ;

    private EclipseCheckBox disableFTP;    
    private InputField tiffInput;
    private InputField tiffSTMTInput;
    private EDynArray tiffListSave;
    private EDynArray tiffListDisp;
    private EclipseCheckBox separate_AR;  
    private EclipseCheckBox exc_inv_bullpen;     
    private EclipseCheckBox consolidateInvBox;
    private InputField print_kit_comp;
    private InputField SOE_user_doc;
    private InputField parent_stmt_cust;
   	private EDynArray parentStmtCustOld;		// where we cache the old values for comparison
   	private JCheckBox single_inv;   
   	private InputField last_price;    
 	private InputField decimal_places;
 	private InputField restrict_pricing;
 	private InputField remit_to_ovrd;
 	private InputField bo_printing;
 	
 	private EclipseTabbedPane tabs;
 	/**
 	 * The UD.SHIP.FORMATS list backing SOE_user_doc; it is never null once initInputFields has
 	 * run.
 	 */
 	private EDynArray snames;
 	/**
 	 * Becomes "save" only after the Save menu command succeeds; getReturnValue falls back to it
 	 * when no changes are pending.
 	 */
 	private String ret_val = "";
 	
 	/**
 	 * These four email inputs exist only outside forms mode, and stay null otherwise.
 	 */
 	private InputField email_invoices;
 	private InputField email_bids;
 	private InputField email_tickets;
 	private InputField email_acknments;
 	
 	private EclipseFormsTypesTable formsTypes;
 	private PriceClassOverride price_class_ovrd;
 	
 	/**
 	 * The batch-action preview labels and read-only values; getRealAction fills them, and saveData
 	 * never writes them.
 	 */
 	private JLabel printInvoiceType;
 	private JLabel faxInvoiceType;
 	private JLabel printStatementType;
 	private InputField realPrintInvoice;
 	private InputField realFaxInvoice;
 	private InputField realPrintStatement;
 	private InputField multipleInvs;
 	
 	private InputField parent_child_stmt;
 	private InputField subtotal_stmt;
 	private InputField pagebreak_stmt;

			private static final Logger LOGGER = Logger.getLogger(CustPricingMaint.class);  	  
}
