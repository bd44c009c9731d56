/*
 * Provides the customer maintenance window. It is a subclass of EntityMaint that loads, edits,
 * checks and saves one customer record, and it adds customer type check boxes, sales and freight
 * fields, four menus and field-level security on top of the inherited entity screen. A record
 * loads when an ID arrives through the constructor and frameOpened, or through a change in
 * customer_field; both paths run access checks, setCustomerTitle and the display overrides that
 * copy entity fields into widgets. Edits set changed_flag, and leaving the record through new,
 * next, copy, another ID or an editable close first calls verifySave, which asks for a reason and
 * saves through checkCustomerData and saveCustomerData. Many menu commands open a dialog over the
 * shared entity field and, when it reports a save, take the dialog's entity and mark the screen
 * changed.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermProgram;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.customize.properties.PropertyConstants;
import com.obnedor.files.Entity;
import com.obnedor.files.EntityTools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Initials;
import com.obnedor.files.ReminderMessage;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.PriceLineInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InquirySummary;
import com.obnedor.maintenance.AccessControlListMaint;
import com.obnedor.maintenance.ActivityTriggerMaint;
import com.obnedor.maintenance.ClassificationMaint;
import com.obnedor.maintenance.EntityNewWizard;
import com.obnedor.maintenance.FieldLevelSecurity;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.NotesMaintenance;
import com.obnedor.maintenance.ProductCertificationMaintenance;
import com.obnedor.maintenance.ReminderMaint;
import com.obnedor.remote.EclipseSiteConnector;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableColumnModel;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.userdefined.FormScreen;
import com.obnedor.userdefined.ScreenSettings;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class CustomerMaint extends EntityMaint
{
    /**
     * Authorization level for CUSTOMER.MAINT, read once in the constructor and never refreshed.
     * The code treats -1 as no customer access and values up to 1 as unable to create customers.
     * Paired with sec_prospect_level, it picks out prospect-only users in allowEdit, setNewItem
     * and createNewEntity.
     */
    private int sec_level;
    private int sec_prospect_level;
    /**
     * Only levels 1 and 2 have an effect, in verifyBranchAuthorization, where they turn the screen
     * view-only for customers outside the user's home or authorized branches.
     */
    private int sec_branch_level;
    /**
     * fld_lvl_security guards widgets and dialogs under CUSTOMER.MAINT.LEVEL for every record.
     * fld_lvl_security_new is consulted only for new, editable records in setFieldLevelSecurity,
     * where it decides whether the type boxes and the bill-to field are freed from restriction.
     */
    private FieldLevelSecurity fld_lvl_security;
    private FieldLevelSecurity fld_lvl_security_new;

    /**
     * A change event from this field drives record loading in inputValueChanged, and
     * saveCustomerData writes the new ID back into it after a first save.
     */
    private InputField customer_field;      // customer name and id
    /**
     * Required under the MUST_BILLTO message unless the record is marked bill-to or prospect;
     * displayCheckBoxes, the box handlers, prospectValidation and clearFields add and remove that
     * requirement.
     */
    private InputField billto_field;        // name of billto entity
    private InputField back_order;          // backorder status
    private InputField  out_slsperson;
    private InputField  in_slsperson;
    private InputField  ship_via;
    private InputField  frt_out_exempt;
    private InputField  frt_in_exempt;
    private InputField  export_only;

    /**
     * billto_box is registered both as an input-change listener and as an action listener, so one
     * click runs through inputValueChanged and actionPerformed; each handler covers a different
     * part of the bill-to flag change.
     */
    private EclipseCheckBox  billto_box;
    private EclipseCheckBox  shipto_box;
    private EclipseCheckBox  addr_change_box; 

    private EclipseCheckBox  branch_box;
    private EclipseCheckBox  br_cash_box;
    private EclipseCheckBox  prospect_box;
    private EclipseCheckBox  po_req_box;
    private EclipseCheckBox  rel_req_box;
    private EclipseCheckBox  auto_del_box;

    /**
     * ID of the customer requested or shown. It is null or empty when the screen is blank, and
     * frameOpened, contentEquals and the Dial Site action test for exactly those two cases.
     */
    private String cn;
    /**
     * Built by createMenus with four entries (File, Orders, Pricing, Additional), handed to the
     * frame by getExternalMenus and walked by text in disableMenus.
     */
    private EMenu menu[];
    /**
     * Set by checkCustomerData when a check fails and read at its end to place focus and show the
     * error; both fields keep their values between calls.
     */
    private Component field_to_focus;
    private String exit_err_msg;

    /**
     * Menu items kept in fields so addSecureComponents and displayCheckBoxes can reach them after
     * createMenus has built them.
     */
    private EMenuItem delete_menu;
    private EMenuItem ent_relation_menu;
    private EMenuItem maint_log_menu;
    private EMenuItem copy_menu;
    private EMenuItem altSTAddressMenu;

    public CustomerMaint() { this(null,false); }

    public CustomerMaint(String cn) { this(cn,false); }

    /**
     * The field initializers at the end of the class run inside the two-argument constructor
     * called here, before these assignments, so the values stored here are the ones openScreens
     * and displayCreditControls later read.
     */
    public CustomerMaint(String cn, String option_to_open, String ext_option)
    {
        this(cn,false);
        this.option_to_open = option_to_open;
        this.ext_option = ext_option;
    }
    
    /**
     *  This special constructor is used if we want the Select Branch
     *  dialog to appear when maintenance on this customer is opened.
     */
    public CustomerMaint(String customer_id, boolean view_only_flag, boolean selectBranch)
    {
        // With selectBranch set, displayCheckBoxes ticks the Branch box on load and marks the
        // record changed if the stored type lacks the branch flag.
        this(customer_id, view_only_flag);
        this.selectBranch = selectBranch;
    }

    public CustomerMaint(String customer_id, boolean view_only_flag)
    {
        // Only the ID and view mode are stored here; the record loads later in frameOpened, once
        // initContent has built the widgets.
        cn = customer_id;
        setViewOnly(view_only_flag);
        sec_level = Authorization.getLevel("CUSTOMER.MAINT");
        sec_prospect_level = Authorization.getLevel("PROSPECT.MAINT");
        sec_branch_level = Authorization.getLevel("CUST.BRANCH.EDIT");
    }

    @Override
    public void initContent()
    {
        // Order matters: the inherited setup must exist first, and createMenus must run before
        // addSecureComponents because the latter registers delete_menu, maint_log_menu and
        // copy_menu with field-level security.
        super.initContent();
        installUserDefinedRequiredAbility();
        fld_lvl_security = new FieldLevelSecurity(this,  "CUSTOMER.MAINT.LEVEL",2,"CUSTOMER.MAINT.LEVEL");
        fld_lvl_security_new = new FieldLevelSecurity(this, "CUSTOMER.MAINT.LEVEL.NEW",1,"CUSTOMER.MAINT.LEVEL");
        createMenus();
        addSecureComponents();
        setTitle("Customer Maintenance");
        setComponentAfter(customer_field,entity_name_field);
        // The first attribute of the COPY.TAX.INFO.TO.SHIPTO control record equal to "1" turns on
        // copying of bill-to tax changes to ship-tos, tested in the Sales Tax and Tax Groups
        // commands and in saveCustomerData.
        copy_tax_info = new EDynArray(Tools.readControlRecord("COPY.TAX.INFO.TO.SHIPTO"));
    }

    @Override
    protected void displayAddlLabel()
    {
        // Freight exemption is stored as "1"; any other stored value, the empty string included,
        // shows as "No", so "1" becomes "Yes" and "0" or "" become "No".
        String frt_in = entity.getField(Entity.FGHT_IN_EXEMPT).toString();
        String frt_out = entity.getField(Entity.FGHT_OUT_EXEMPT).toString();
        if(frt_in.equals("1"))
            frt_in = "Yes";
        else
            frt_in = "No";
        if(frt_out.equals("1"))
            frt_out = "Yes";
        else
            frt_out = "No";
        
        // The stored code is shown together with its text, for example "A" with "Ship When
        // Available"; an unknown code is kept with empty display text.
        String back_order_stat = entity.getField(Entity.BO_ACTION_CUS).toString();
        String display_stat = getBackOrderDisplay(back_order_stat);
        back_order.setValue(back_order_stat,display_stat);

        out_slsperson.setValue(entity.getField(Entity.SALESPERSON).toString());
        in_slsperson.setValue(entity.getField(Entity.SALESMAN_IN).toString());
        ship_via.setValue(entity.getField(Entity.SHIP_VIA).toString());
        // An empty export flag is shown as "No", so a record that never set it reads the same as
        // one set to "No".
        String export = entity.getField(Entity.EXPORT_ONLY).toString();
        if(export.equals(""))
            export = "No";
        export_only.setValue(export);
        frt_in_exempt.setValue(frt_in);
        frt_out_exempt.setValue(frt_out);
        
        String bill_to_id = entity.getField(Entity.BILL_TO).toString();
        String parent_id = entity.getField(Entity.PARENT_ID).toString();
        
        // If customer has children, then it is a parent, no matter what value it's parent_id is.
        if(!(entity.getField(Entity.CHILDREN_LIST).equals("")))
        {
            setParentItem(true, "");
        }
        // If customer is not a parent and it has a parent_id set, the customer has a parent assigned.
        else if(!(parent_id.equals("")))
        {
            setParentItem(false,parent_id);
        }
        // If the parent id is not set, check if the customer has a bill to assigned. If they do, pull the parent id from the bill to.
        else if(!(bill_to_id.equals("")))
        {
            // When neither a child list nor a parent ID is set, the parent is looked up on the
            // bill-to record. For example, a bill-to whose parent is P100 is passed as "BP100",
            // which setParentItem shows as "Bill-To Parent : P100".
            Entity bill_to = new Entity(bill_to_id);
            parent_id = bill_to.getField(Entity.PARENT_ID).toString();
            if(!(parent_id.equals("")))
            {
                setParentItem(false,"B"+parent_id);
            }
            else
            {
                setParentItem(false,"");
            }
        }
        else
        {
            setParentItem(false,"");
        }
        // Refreshed last, after the parent label, so the hold label reflects the same loaded
        // entity.
        setShippingHoldLabel();
    }
    
    protected void openScreens()
    {
        // Called at the end of frameOpened once the record is loaded; "Credit Controls" is the
        // only value acted on, and any other value, including the default empty string, does
        // nothing.
        if(option_to_open.equals("Credit Controls"))
        {
            displayCreditControls();
            // The window closes as soon as the credit controls dialog returns, so opening with
            // this option acts as a direct route to credit controls.
            closeWindow();
        }
    }

    @Override
    protected void displayParentLabel()
    {
        String           bt_cn = entity.getField(Entity.BILL_TO).toString();
        // Attribute 1 of the bill-to's ENTITY record is used as its display name. When no record
        // is found, the bill-to field keeps whatever it had.
        EDynArray        tmp = Tools.readRecord("ENTITY", bt_cn, 1);
        String           bt_cn_name = tmp == null ? null : tmp.toString();

        if ( bt_cn_name != null )
            billto_field.setValue(bt_cn, bt_cn_name);

        // The customer field is filled from the entity only when empty, so an ID the user just
        // typed is not overwritten.
        if ( customer_field.getID().equals("") )
            customer_field.setValue(entity.getID(), entity.getField( Entity.INDEX ).toString() );
        
        entity.displayAltBillingAddressMessage(this);
    }

    public void setParentItem(boolean parent_item, String parent_id)
    {
        // Three label states: a parent customer shows "Parent Customer"; an ID shows "Parent : X",
        // or "Bill-To Parent : X" when passed with a leading B that is stripped first (for example
        // "B42" shows "Bill-To Parent : 42"); an empty ID clears the label.
        if(parent_item)
        {
            parent_label.setText("Parent Customer");
            parent_label.setForeground(Color.red);
        }
        else if(!(parent_id.equals("")))
        {
            if(parent_id.startsWith("B"))
            {
                parent_id = parent_id.substring(1);
                parent_label.setText("Bill-To Parent : "+ parent_id);
            }
            else
            {
                parent_label.setText("Parent : "+ parent_id);
            }
            parent_label.setForeground(Color.red);
        }
        else
            parent_label.setText("");
    }

    private void setShippingHoldLabel()
    {
        setShippingHoldLabel(false);
    }
    
    private void setShippingHoldLabel(boolean force_clear)
    {
        // Record switches pass true to blank the label before the next record is read, without
        // consulting the entity.
        if(force_clear)
        {
            ship_hold_label.setText("");
            return;
        }
        
        // The customer's own hold flag, at position 1,1,1 of SHIPPING_HOLD_INFO, wins over the
        // bill-to's; the bill-to record is read only when the customer has no hold and a bill-to
        // ID is set.
        if(entity.getField(Entity.SHIPPING_HOLD_INFO).toBoolean(1,1,1))
        {
            ship_hold_label.setText("Shipping Hold");
            ship_hold_label.setForeground(Color.red);
        }
        else if(!(entity.getField(Entity.BILL_TO).toString(1).isEmpty()))
        {
            Entity bill_to = new Entity(entity.getField(Entity.BILL_TO).toString(1));
            if(bill_to.getField(Entity.SHIPPING_HOLD_INFO).toBoolean(1,1,1))
            {
                ship_hold_label.setText("Bill-To Shipping Hold");
                ship_hold_label.setForeground(Color.red);
            }
        }
        else
            ship_hold_label.setText("");
    }

    /**
     * Set the values of any check boxes from values read from the record
     */
    @Override
    protected void displayCheckBoxes()
    {
        // Each flag starts false and is raised only by the matching stored value, so a missing
        // value leaves its box unchecked.
        boolean billto = false;
        boolean shipto = false;
        boolean branch = false;
        boolean br_cash = false;
        boolean prospect = false;
        boolean cust_po = false;
        boolean cust_rel = false;
        boolean auto_del = false;
        boolean addr_change = false;
       

        // The first value of PO_NUM_REQ chooses the two requirement boxes: "B" ticks both, "P" or
        // "1" only P/O, "R" only release, and anything else neither.
        String po_rel_req = entity.getField(Entity.PO_NUM_REQ).toString(1,1);
        // Positions of the first attribute of ENTITY_TYPE read below: 1 bill-to, 2 ship-to, 4
        // branch, 7 branch cash, 9 prospect and 11 restricted address changes, each set when its
        // value is "1".
        EDynArray customer_type = entity.getField(Entity.ENTITY_TYPE);

        String sel = new String("1");        // branchs/prospects only have 1 stuffed
        String po_sel = new String("P");
        String both_sel = new String("B");
        String rel_sel = new String("R");
        if ( customer_type.equals(1,1,sel) )
            billto = true;
        if ( customer_type.equals(1,2,sel) ){
            shipto = true;}
        if(customer_type.equals(1,11,sel))
            addr_change = true; 
        
        // real branch or 1st time through
        if(customer_type.equals(1,4,sel) || selectBranch) 
        {
            branch = true;
            // if 1st time through, we need to start saving
            if(!customer_type.equals(1,4,sel))
                changed_flag = true;
        }
        if(customer_type.equals(1,7,sel))
            br_cash = true;
        if ( customer_type.equals(1,9,sel) )
            prospect = true;
        if(entity.getField(Entity.DELETE_FLAG).equals(sel))
            auto_del = true;
        if(po_rel_req.equals(both_sel))
            cust_po = cust_rel = true;
        else if(po_rel_req.equals(po_sel) || po_rel_req.equals(sel))
            cust_po = true;
        else if(po_rel_req.equals(rel_sel))
            cust_rel = true;
        
        // A record that is neither prospect nor bill-to must name a bill-to, so the field is
        // enabled and required. A bill-to record cannot have one, so its field is disabled, while
        // a prospect keeps the field but loses the requirement.
        if ( !prospect && !billto )
        {
            EclipseThreadHelper.threadsafeEnable(billto_field,true);
            
            addRequiredField(billto_field, MUST_BILLTO);
        }
        else
        {
            removeRequiredField(billto_field);
            if ( billto )
                EclipseThreadHelper.threadsafeEnable(billto_field,false);
        }
        billto_box.setSelected(billto);
        shipto_box.setSelected(shipto);
        addr_change_box.setSelected(addr_change);
        branch_box.setSelected(branch);
        br_cash_box.setSelected(br_cash);
        prospect_box.setSelected(prospect);
        po_req_box.setSelected(cust_po);
        rel_req_box.setSelected(cust_rel);
        auto_del_box.setSelected(auto_del);

        // If there are no ship-tos or bill-tos, disable corresponding fields
        if((entity.getField(Entity.SHIP_TOS).toString().equals("") || 
            entity.getField(Entity.SHIP_TOS).toString().equals(entity.getID()))&&
            entity.getField(Entity.BILL_TO).toString().equals(""))
            ent_relation_menu.setEnabled(false);
        // Alternate ship-to addresses apply only to records whose SHIP_TO_FLAG is "1"; the Ship-To
        // box handler turns the menu back on when the flag is set.
        if(!entity.getField(Entity.SHIP_TO_FLAG).toString().equals("1"))
            altSTAddressMenu.setEnabled(false);
    }

    /*
     * Translates the back order status code into its display text.
     */
    protected String getBackOrderDisplay( String bo_stat )
    {
        // Uses the same code-to-text pairs as STAT_LIST and the back order list in
        // createAddlPanel; any other code, including empty, returns an empty string.
        if(bo_stat.equals("C"))
            return "Call When Complete";
        else if(bo_stat.equals("L"))
            return "Call When Available";
        else if(bo_stat.equals("M"))
            return "Ship Item Complete";
        else if(bo_stat.equals("X"))
            return "Cancel";
        else if(bo_stat.equals("A"))
            return "Ship When Available";
        else if(bo_stat.equals("H"))
            return "Ship When Complete";
        
        return "";
    }
    /**
     * Create the label which identifies the field containing the bill-to
     */
    @Override
    protected JComponent createParentLabel()
    {
        return new JLabel("Bill-To");
    }

    /**
     * Create the field which contains the bill-to
     */
    @Override
    protected JComponent createParentInput()
    {
        // Bill-to lookup field; its change events go to inputValueChanged, which refuses
        // self-reference and blocked changes before accepting a new bill-to.
        billto_field = new InputField("billto_field", new Validation("S:VERF.CUS.BT","TENTITY;X;1;1"),35,true);
        billto_field.setCustomizationText("Bill-To");
        addIDOnlyComponent(billto_field);
        addViewOnlyComponent(billto_field);
        billto_field.addInputChangeListener(this);
        
        // Add BillTo field as required dynamically.        
        addRequiredField(billto_field,MUST_BILLTO);

        return billto_field;
    }
    
    /**
     * Create the main input field
     */
    @Override
    protected JComponent createMainInput()
    {
        JPanel main_input = new JPanel(new BorderLayout(5,5));
        main_input.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
        CustomerValidation validation;
        
        // Without customer maintenance access, validate without the security key.
        if(sec_level != -1)
            validation = new CustomerValidation(0,"~CUSTOMER.MAINT");
        else 
            validation = new CustomerValidation(5,"");
        customer_field = new InputField("customer_field",validation, 35, false)
        {
            // While the window is closing, the field returns 0 without running the inherited focus
            // check, so an unfinished or invalid ID does not hold the window open.
            @Override
            public int  canReleaseFocus(EComponent new_target, boolean help, boolean window_close)
            {
                if(window_close) return 0;
                return super.canReleaseFocus(new_target, help, window_close);
            }
        };
        // Screen customization may not disable the ID field or change whether it is required,
        // because record loading depends on it.
        customer_field.addCustomizationPropertyNotAllowed(PropertyConstants.Properties.Disabled);
        customer_field.addCustomizationPropertyNotAllowed(PropertyConstants.Properties.Required);
        
        EButton new_button = new EButton("new_button","New Customer");
        new_button.setMnemonic('m');
        new_button.addActionListener(this);
        // The button takes no focus and does not trigger input verification of the focused field,
        // so pressing it mid-edit starts a new customer without first validating the half-typed
        // value.
        new_button.setVerifyInputWhenFocusTarget(false);
        new_button.setFocusable(false);

	// If user does not have either authority then disable new button 
	if(sec_level <= 1 && sec_prospect_level <= 1)
	    new_button.setEnabled(false);

        // Its change events start the load sequence in inputValueChanged, and verifyOnDuplicates
        // is set so duplicate matches are verified rather than taken as they are.
        customer_field.setAsInitialIDField(true);
        customer_field.addInputChangeListener(this);
        customer_field.setVerifyOnDuplicates(true);
        setComponentAfter(customer_field,entity_name_field); 
        main_input.add(Tools.createLabel("Customer", 'C', customer_field), BorderLayout.WEST);
        main_input.add(customer_field, BorderLayout.CENTER);
        main_input.add(new_button, BorderLayout.EAST);
        main_input.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.SOUTH);

        return main_input;
    }

    /**
     * Create the customer type setting (i.e. bill-to, ship-to...)
     */
    @Override
    protected JComponent createCheckBoxes()
    {
        // One shared zero Insets keeps the nine boxes tightly packed; the per-box calls register
        // each with ID-only and view-only handling and route clicks to actionPerformed.
        Insets i = new Insets (0, 0, 0, 0);
        
        billto_box = new EclipseCheckBox("billto_box", "Bill-To");
        billto_box.addInputChangeListener(this);
        addIDOnlyComponent(billto_box);
        addViewOnlyComponent(billto_box);
        billto_box.setMargin(i);
        billto_box.addActionListener(this);

        shipto_box = new EclipseCheckBox("shipto_box", "Ship-To");
        addIDOnlyComponent(shipto_box);
        addViewOnlyComponent(shipto_box);
        shipto_box.setMargin(i);
        shipto_box.addActionListener(this);
        
        addr_change_box = new EclipseCheckBox("addr_change", "Ship-To Address Changes Restricted");
        addIDOnlyComponent(addr_change_box);
        addViewOnlyComponent(addr_change_box);
        addr_change_box.setMargin(i);
        addr_change_box.addActionListener(this);

        branch_box = new EclipseCheckBox("branch_box", "Branch");
        addIDOnlyComponent(branch_box);
        addViewOnlyComponent(branch_box);
        branch_box.setMargin(i);
        branch_box.addActionListener(this);

        br_cash_box = new EclipseCheckBox("br_cash_box", "Branch Cash Account");
        addIDOnlyComponent(br_cash_box);
        addViewOnlyComponent(br_cash_box);
        br_cash_box.setMargin(i);
        br_cash_box.addActionListener(this);

        prospect_box = new EclipseCheckBox("prospect_box", "Prospect");
        addIDOnlyComponent(prospect_box);
        addViewOnlyComponent(prospect_box);
        prospect_box.setMargin(i);
        prospect_box.addActionListener(this);

        po_req_box = new EclipseCheckBox("po_req_box", "Customer P/O Required");
        addIDOnlyComponent(po_req_box);
        addViewOnlyComponent(po_req_box);
        po_req_box.setMargin(i);
        po_req_box.addActionListener(this);

        rel_req_box = new EclipseCheckBox("rel_req_box", "Customer Release Number Required");
        addIDOnlyComponent(rel_req_box);
        addViewOnlyComponent(rel_req_box);
        rel_req_box.setMargin(i);
        rel_req_box.addActionListener(this);

        auto_del_box = new EclipseCheckBox("auto_del_box", "Auto-Delete");
        addIDOnlyComponent(auto_del_box);
        addViewOnlyComponent(auto_del_box);
        auto_del_box.setMargin(i);
        auto_del_box.addActionListener(this);

        // Two-column grid of five rows: bill-to alone in row 0, then ship-to with restricted
        // address changes, branch with branch cash, prospect with P/O required, and auto-delete
        // with release number required.
        JPanel boxes = new JPanel();
        
        GridBagLayout gb = new GridBagLayout();
        boxes.setLayout(gb);
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        
        gc.weightx = .25;
        gc.gridx = 0;
        gc.gridy = 0;
        boxes.add(billto_box,gc);
        gc.gridy = 1;
        boxes.add(shipto_box,gc);
        gc.gridx = 1;
        boxes.add(addr_change_box,gc);
        gc.gridy = 2;
        gc.gridx = 0;
        boxes.add(branch_box,gc);
        gc.gridx = 1;
        boxes.add(br_cash_box,gc);
        gc.gridy = 3;
        gc.gridx = 0;
        boxes.add(prospect_box,gc);
        gc.gridx = 1;
        boxes.add(po_req_box,gc);
        gc.gridy = 4;
        gc.gridx = 0;
        boxes.add(auto_del_box,gc);
        gc.gridx = 1;
        boxes.add(rel_req_box,gc);

        // setLabelFor ties the mnemonic to billto_box, so Alt+Y moves focus to the first box in
        // the group.
        JLabel label = new JLabel("Customer Type");
        label.setDisplayedMnemonic('y');
        label.setLabelFor(billto_box);
        LabelBorder lb = new LabelBorder(this, label, JLabel.LEFT);
        boxes.setBorder(BorderFactory.createCompoundBorder(lb, BorderFactory.createEmptyBorder(0, 5, 0, 5)));

        return boxes;
    }

    @Override
    protected JComponent createAddlPanel()
    {
        JPanel addl_field = new JPanel();
        EDynArray export_opts = new EDynArray("Yes" + "\u00fd" + "No" + "\u00fd" + "Prompt");
        export_only = new InputField("export", new DataValidation(export_opts), 20, false);
        addIDOnlyComponent(export_only);
        addViewOnlyComponent(export_only);

        // bo_dis and bo_ids are parallel lists in the same order, so position 2 pairs "Ship When
        // Complete" with "H"; reordering one without the other mismatches codes and texts.
        String bo_dis = "Call When Complete,Ship When Complete,Ship When Available,Call When Available,Ship Item Complete,Cancel";
        bo_dis = bo_dis.replace(',', '\u00fd');
        String bo_ids = "C" + "\u00fd" + "H" + "\u00fd" + "A" + "\u00fd" + "L" + "\u00fd" + "M" + "\u00fd" + "X";
        String temp = STAT_LIST.replace(',', '\u00fd');
        String bo_tbl = temp.replace('-', '\u00fc');
        back_order = new InputField("back_order", new DataValidation(new EDynArray(bo_ids), new EDynArray(bo_dis), new EDynArray(bo_tbl)), 20, true);
        addIDOnlyComponent(back_order);
        addViewOnlyComponent(back_order);

        // Both salesperson fields use the same lookup; a change in either runs checkSplitComms
        // with "O" or "I" from inputValueChanged.
        out_slsperson = new InputField("out_slsperson", new Validation("S:VERF.SALESMAN","MCU"), 15, true);
        addIDOnlyComponent(out_slsperson);
        addViewOnlyComponent(out_slsperson);

        in_slsperson = new InputField("in_slsperson", new Validation("S:VERF.SALESMAN","MCU"), 15, true);
        addIDOnlyComponent(in_slsperson);
        addViewOnlyComponent(in_slsperson);

        ship_via = new InputField("ship_via", new Validation("S:VERF.BR.SHIPVIA","MCU"), 16, true);
        addIDOnlyComponent(ship_via);
        addViewOnlyComponent(ship_via);

        frt_out_exempt = new InputField("frt_out_exempt", new Validation("D:,Yes,No",""), 3, true);
        addIDOnlyComponent(frt_out_exempt);
        addViewOnlyComponent(frt_out_exempt);

        frt_in_exempt = new InputField("frt_in_exempt", new Validation("D:,Yes,No",""), 3, true);
        addIDOnlyComponent(frt_in_exempt);
        addViewOnlyComponent(frt_in_exempt);

        // Ship Via is built 16 wide and then given a preferred width of 15, as the note on this
        // line says.
        ship_via.setPreferredWidth(15);             // make ship via (MCU) smaller
        // Every additional field reports changes to this class; inputValueChanged marks the record
        // changed for each and also checks split commissions for the salesperson fields.
        export_only.addInputChangeListener(this);
        back_order.addInputChangeListener(this);
        out_slsperson.addInputChangeListener(this);
        in_slsperson.addInputChangeListener(this);
        ship_via.addInputChangeListener(this);
        frt_out_exempt.addInputChangeListener(this);
        frt_in_exempt.addInputChangeListener(this);
        
        export_only.setCustomizationText("Export Only");
        back_order.setCustomizationText("Backorder Status");
        out_slsperson.setCustomizationText("Out Salesperson");
        in_slsperson.setCustomizationText("Inside Salesperson");
        ship_via.setCustomizationText("Ship Via");
        frt_out_exempt.setCustomizationText("Freight Out Exempt");
        frt_in_exempt.setCustomizationText("Freight In Exempt");
        
        // add them to the panel
        addl_field.setLayout(new GridBagLayout());
        // Labels go in column 0 and inputs in column 1 with weightx 1, so the inputs take the
        // extra width; each label row must stay in the same order as its input row, for example
        // row 4 pairs Freight In Exempt with frt_in_exempt.
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(5,0,0,5);
        gc.weightx = 0;
        gc.weighty = 0;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 1;
        addl_field.add(new JLabel("Backorder Status"), gc);
        gc.gridy++;
        addl_field.add(new JLabel("Outside Salesperson"), gc);
        gc.gridy++;
        addl_field.add(new JLabel("Inside Salesperson"), gc);
        gc.gridy++;
        addl_field.add(new JLabel("Ship Via"), gc);
        gc.gridy++;
        addl_field.add(new JLabel("Freight In Exempt"), gc);
        gc.gridy++;
        addl_field.add(new JLabel("Freight Out Exempt"), gc);
        gc.gridy++;
        addl_field.add(new JLabel("Export Only"), gc);
        gc.gridy = 0;
        gc.gridx = 1;
        gc.weightx = 1;
        gc.gridwidth = 1;
        gc.gridx=1; gc.gridy=0;
        addl_field.add(back_order, gc);
        gc.gridy++;
        addl_field.add(out_slsperson, gc);
        gc.gridy++;
        addl_field.add(in_slsperson, gc);
        gc.gridy++;
        addl_field.add(ship_via, gc);
        gc.gridy++;
        addl_field.add(frt_in_exempt, gc);
        gc.gridy++;
        addl_field.add(frt_out_exempt, gc);
        gc.gridy++;
        addl_field.add(export_only, gc);
        addl_field.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));

        return addl_field;
    }

    /**
     * Override the createNewEntity method to clear the customer_field
     */
    @Override
    protected void createNewEntity()
    {
        // The ID field is emptied and allowed to be empty before verifySave, so a new customer can
        // start with no ID.
        customer_field.setValue("");
        customer_field.setNullsAllowed(true);
        boolean new_okay = true;
        
        new_okay = verifySave();
        if ( new_okay )
        {
            // A fresh customer record is created only after verifySave returns true, meaning the
            // user saved, discarded or had nothing pending; a cancelled prompt leaves the current
            // record on screen.
            Entity new_rec = Entity.createNewEntity("C");
            setNewItem(true);
            setEntity(new_rec, "Customer Maintenance");

            // user has prospect only authority - preset fields for them
            if(sec_level <= 1 && sec_prospect_level >= 2)
            {
                out_slsperson.setValue(EclipseSession.getUserID());
                checkSplitComms("O");
                prospect_box.setSelected(true);
                prospectValidation();
                changed_flag = false;
                billto_field.setEnabled(false); 
            }
            entity_name_field.requestFocus();
        }
    }
    
    @Override
    public void setNewItem(final boolean new_item)
    {
        // The work is wrapped in a Runnable and run directly on the Swing event thread or queued
        // to it from any other thread, because it enables and disables widgets.
        Runnable doRun = new Runnable()
        {
            @Override
            public void run() 
            {
                customer_field.setEnabled(!new_item);
                setNewItemImpl(new_item);
                
                // Prospect-level users (customer level 1 or below, prospect level 1 or above) lose
                // the customer-only fields; those with no customer access at all also lose most
                // menus.
                if (sec_level <= 1 && sec_prospect_level >= 1) 
                {
                    disableProspectFields();
                    if(sec_level == -1)
                        disableMenus();
                }
            }
        };
        
        if (SwingUtilities.isEventDispatchThread()) 
            doRun.run();
        else
            SwingUtilities.invokeLater(doRun);
    }

    /**
     * A new entity record has now been created based on the settings in the locate record, copy in the values from that record
     * 
     * @param old the ID of the customer that was copied
     */
    public void setNewItemCopied(final String old)
    {
        // The new-item switch happens first; restoring values from the copied record is then
        // scheduled on the Swing thread through EclipseThreadHelper.
        setNewItem(true);
        EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker()
        {            
            @Override
            protected Void run()
            {
                setNewItemFromCopy(old);
                return null;
            }
        });
    }
    
    /*
     * This method was created to allow the setNewItem method to run on the Event Dispatch Thread.
     */
    private void setNewItemImpl(boolean new_item)
    {
        // Inside an anonymous Runnable a plain super call would refer to the Runnable's own
        // superclass, so this helper forwards to EntityMaint's setNewItem.
        super.setNewItem(new_item); 
    }

    @Override
    public void inputValueChanged(InputChangeEvent e)
    {
        Object		src = e.getSource();
        // A new ID first goes through verifySave; if the user cancels, the old record stays loaded
        // and none of the clearing below happens.
        if ( src.equals(customer_field) )
        {
            boolean     		next_okay = true;
            next_okay = verifySave();
            if(next_okay)
            {
                // The screen is cleared and both labels reset before loading, so nothing from the
                // previous customer shows if the new one fails to load.
                clearFields();
                setParentItem(false,"");
                setShippingHoldLabel(true);
                
                cn = customer_field.getID();

                if( !StringUtils.isEmpty(cn) ){                  
                    // The CUST.MAINT.ACCS.CHECK subroutine decides per record whether this user
                    // may see it; refusal shows an error and closes the window.
                    boolean userAllowed = allowUserToAccessCustomer();
                    
                    if(!userAllowed){
                        EclipseOptionPane.showErrorMessage("CustomerMaintAccess", this, "You are not authorized to access this customer record. Click OK to close Customer Maintenance.");
                        closeWindow();
                    } 
                        
                    setCustomerTitle(customer_field.getID());
                }
                else
                    setIDOnly(true);
                verifyBranchAuthorization();
            }
            
        }
        else if ( src.equals(billto_field) )
        {
            boolean billto = billto_box.isSelected();

            Entity bill_to = new Entity(e.getNewID());            
            // A bill-to change is refused when the entity type may not change, the new ID differs
            // from the last accepted one in old_dollar_ent and the record already has a bill-to;
            // the field is reset to the last accepted value and text.
            if ( !change_ent_type_ok && !billto_field.getID().equals(old_dollar_ent) && !entity.getField(Entity.BILL_TO).equals("") )
            {
                EclipseOptionPane.showErrorMessage("no_change_bt",
                    this,
                    "Multiple Ship-tos on this Bill-to Customer.  Cannot Change Bill-to Name."
                );
                billto_field.setValue(old_dollar_ent, e.getOldDisplayString());
                billto_box.setSelected(billto);
            }
            else
            {
                // A customer cannot be its own bill-to, for example customer C10 entering C10;
                // this beeps, shows an error and restores the previous value.
                if(e.getNewID().equals(entity.getID()))
                {
                    Toolkit.getDefaultToolkit().beep();
                    EclipseOptionPane.showErrorMessage("no_change_bt",
                        this,
                        "Bill-to can not be the same as Customer itself."
                    );
                    billto_box.setSelected(billto);
                    billto_field.setValue(old_dollar_ent, e.getOldDisplayString());
                }
                else
                {
                    // An accepted bill-to becomes the new old_dollar_ent baseline for later
                    // reverts, and unticks the Bill-To and Prospect boxes because a customer with
                    // a bill-to is neither.
                    old_dollar_ent = billto_field.getID();
                    changed_flag = true;
                    billto_box.setSelected(false);
                    prospect_box.setSelected(false);
                    addRequiredField(billto_field,MUST_BILLTO);
                }
            }
            // Runs whether or not the change was accepted. If the new bill-to's credit info has
            // position 1,12 set (the total credit hold flag read in setCustomerTitle), the current
            // USE_DFLT_BT_CR is saved aside and set to "2"; otherwise, if a saved value exists, it
            // becomes "1".
            if(Tools.uniBoolean(new EDynArray(bill_to.getField(Entity.CREDIT_INFO)).get(1,12).toString()))
            {
                entity.setField(Entity.SAVE_USE_DFLT_BT_CR,entity.getField(Entity.USE_DFLT_BT_CR));
                entity.setField(Entity.USE_DFLT_BT_CR,"2");
            }
            else if(!entity.getField(Entity.SAVE_USE_DFLT_BT_CR).equals(""))
            {
                entity.setField(Entity.USE_DFLT_BT_CR, "1");
            }
        }
        else if(src.equals(billto_box))
        {        
            // If parent is assigned but bill-to box is unchecked, remove parent assignment
            if(!billto_box.isSelected()&&!entity.getField(Entity.PARENT_ID).equals(""))
            {
                String btWarnMessage = "This customer has a parent customer assigned.\n"
                        + "Bill-To must be selected if a parent customer is assigned. Click OK to clear the parent customer information and continue.";
                
                int opt = EclipseOptionPane.showConfirmDialog("WarnParentBillTo", this, btWarnMessage, 
                        "Clear Parent Relationship", EclipseOptionPane.YES_NO_OPTION);

                if(opt == EclipseOptionPane.YES_OPTION) {                
                    entity.setField(Entity.PARENT_ID, "");
                    entity.setField(Entity.BILL_TO_FLAG, "");
                    
                }
                else {
                    billto_box.setSelected(true);
                }
            }
            else
                entity.setField(Entity.BILL_TO_FLAG,e.getNewID());
        }
        else if ( src.equals(out_slsperson) )
        {
            // A salesperson change may open the split commission editor when commissions are split
            // for that type ("O" outside, "I" inside).
            checkSplitComms("O");
            changed_flag = true;
        }
        else if ( src.equals(in_slsperson) )
        {
            checkSplitComms("I");
            changed_flag = true;
        }
        else if(src.equals(back_order) || src.equals(frt_out_exempt) || src.equals(frt_in_exempt)
            || src.equals(ship_via) || src.equals(export_only))
        {
                // These fields need no extra checks; any change only marks the record unsaved.
                changed_flag = true;
        }
        else
        {
                // Events from fields not handled here go to the inherited handler.
                super.inputValueChanged(e);
        }
    }
    
    /**
     * Passes cn as argument 0 and reads the answer from argument 1; a session failure is logged
     * and counts as denied, so a broken connection closes the record rather than showing it.
     */
    private boolean allowUserToAccessCustomer()
    {
        boolean allowed = false;
        EclipseSubroutine subr;
        try {  
            subr = new EclipseSubroutine("CUST.MAINT.ACCS.CHECK", 2);
            subr.setArg(0, cn);
            subr.call();
            allowed = Tools.uniBoolean(subr.getArg(1));
        } catch (SessionException e) {
            LOGGER.error("Failed to complete subroutine call to CUST.MAINT.ACCS.CHECK.", e);
        }
        
        return allowed;
    }
    
    @Override
    public boolean isUDScreenAttachmentAllowed()
    {
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The inherited handler runs first for every event; this method then dispatches by source
        // for the boxes and a form screen, and by command text for menu items.
        super.actionPerformed(e);
        Object 			src = e.getSource();
        Object          	cmd = e.getActionCommand();

        // A user-defined form screen reports edits through the UD_CHANGE_FLAG command, which only
        // marks the record changed.
        if(src instanceof FormScreen)
        {
            if(cmd.equals("UD_CHANGE_FLAG"))
                changed_flag = true;
        }
        else if ( src.equals(billto_box) )
        {
            // checkBTFlagChange may refuse the change or ask for confirmation; on refusal the box
            // is flipped back, and on acceptance a newly ticked bill-to drops its own bill-to and
            // prospect status.
            boolean billto = billto_box.isSelected();
            if ( checkBTFlagChange(billto) ) 
            {
                if ( billto )
                {
                    billto_field.setValue("", "");
                    entity.setField(Entity.BILL_TO, "");
                    prospect_box.setSelected(false);
                }
                changed_flag = true;
            }
            else
            {
                billto_box.setSelected(!billto);
            }
            // The field state always follows the final box state: a bill-to disables and frees the
            // field, and a non-bill-to enables and requires it.
            if(billto_box.isSelected())
            {
                removeRequiredField(billto_field);
                billto_field.setEnabled(false);
            }
            else
            {
                billto_field.setEnabled(true);
                addRequiredField(billto_field,MUST_BILLTO);                    
                // When the flag is removed, setTotalCreditHold runs in "Bill To" mode if the
                // customer's own total hold at position 1,12 is set, lifting it, and in "No
                // Changes" mode otherwise.
                if(Tools.uniBoolean(entity.getField(Entity.CREDIT_INFO).get(1,12)))
                {
                    setTotalCreditHold(null, "Bill To");                    
                }
                else
                {
                    setTotalCreditHold(null, "No Changes");
                }
            }
            
        }
        else if ( src.equals(shipto_box) )
        {
            // checkSTFlagChange may refuse, ask for confirmation or pick a ship-to to take the
            // history. When accepted, prospect status is dropped and a ship-to without the bill-to
            // flag must name a bill-to.
            boolean shipto = shipto_box.isSelected();
            if ( checkSTFlagChange(shipto) )
            {
                prospect_box.setSelected(false);
                if(!billto_box.isSelected()) // a ship-to that is not a bill-to needs a bill-to
                    addRequiredField(billto_field,MUST_BILLTO);
                
                // Alternate ship-to addresses follow the ship-to flag; on removal they are cleared
                // only when the customer has no history.
                altSTAddressMenu.setEnabled(shipto);
                if(!shipto && !entity.hasHistory())
                    entity.setField(Entity.ALT_ST_ADDRS, "");

                changed_flag = true;
            }
            else
                shipto_box.setSelected(!shipto);
        }
        else if ( src.equals(branch_box) || 
                  src.equals(br_cash_box) ||
                  src.equals(po_req_box) ||
                  src.equals(rel_req_box) ||
                  src.equals(addr_change_box)
        ) {
            // These boxes only mark the record changed; their values are written back to the
            // entity in saveCustomerData.
            changed_flag = true;
        }
        else if ( src.equals(prospect_box) )
        {
            // Ticking or unticking Prospect is checked against open orders, history and children
            // in prospectValidation.
            prospectValidation();
        }
        else if(src.equals(auto_del_box) || src.equals(export_only))
        {
            changed_flag = true;
        }
        else if ( cmd.equals("A/R Summary") )
        {
            EclipseWindowController.createWindow(this, new InquirySummary("A/R", customer_field.getID()));
        }
        else if ( cmd.equals("New Wizard") )
        {
            newWizard();
        }
        else if ( cmd.equals("New Customer") )
        {
            // The NEW.OPTION screen setting chooses the path: empty creates a blank customer, "1"
            // opens the wizard, and any other value does nothing.
            String new_opt = ScreenSettings.getSetting("NEW.OPTION", "maintenance.entity.CustomerMaint");
            if ( new_opt.equals("") )
            {
                setIDOnly(false);
                createNewEntity();
            }
            else if ( new_opt.equals("1") )
            {
                newWizard();
            }
        }
        else if(cmd.equals("Save"))
        {
            // Save checks required data first; it then saves only when something changed and
            // editing is allowed, shows a view-only error when editing is not allowed, and does
            // nothing for an unchanged editable record.
            boolean save_ok = checkCustomerData();
            if(save_ok)
            {
                if(changed_flag && allowEdit())
                    saveCustomerData();
                else if(!allowEdit())
                {
                    EclipseOptionPane.showErrorMessage("view_only_error", this, "You are in view only mode!");
                }
            }
        }
        else if ( cmd.equals("Exit") )
            closeWindow();
        else if ( cmd.equals("EDI") )
        {
            String s = allowEdit() && isAuthorizedToEdit(EDI) ? "" : "1";
            EtermProgram edi = new EtermProgram("JAVA.EDI.ISA.MAINT",
                Tools.field(entity.getField(Entity.EDI_IDS), "~", 1)+"~"+Tools.field(entity.getField(Entity.EDI_IDS), "~", 2)+"\u00fc"+s);
            EclipseWindowController.createWindow(this, edi);
        }
        else if ( cmd.equals("Classify") )
        {
            boolean tempViewOnly = false;
            
            // Classification edit rights come only from the CLASSIFY field-level key, not from
            // allowEdit; a "save" from the dialog copies the UPDATED field back and marks the
            // record changed.
            if(!fld_lvl_security.isAuthorized(CLASSIFY))
               tempViewOnly = true;
            
            ClassificationMaint maint = new ClassificationMaint("C", entity.getID(), tempViewOnly);
            EclipseWindowController.showDialog(this, maint, true);
            if ( maint.getReturnValue().equals("save") )
            {
                entity.setField(Entity.UPDATED, maint.getUpdated());
                changed_flag = true;
            }
        }
        else if ( cmd.equals("Customer Groups") )
        {
            String v = allowEdit() && isAuthorizedToEdit(CUST_GROUPS) ? "" : "1111";
            EtermProgram cg = new EtermProgram("CLASS.MAINT", "CG"+"\u00fd"+entity.getID()+"\u00fd"+v);
            EclipseWindowController.createWindow(this, cg);
        }
        else if ( cmd.equals("Delete") )
        {
            // A record not yet saved has nothing to delete, so Delete returns silently for new
            // items.
            if ( is_new_flag )
            {
                return;
            }
            if (!allowEdit() || !isAuthorizedToEdit(DELETE)) {
                EclipseOptionPane.showErrorMessage("DeleteCustomer", this, "You are not authorized to delete this customer.");
                return;
            }
            // deleteAllowed refuses parents with attached bill-tos and customers with history;
            // each case gets its own message and nothing is changed.
            if (!entity.deleteAllowed())
            {
                if ( entity.hasKids() )
                {
                    EclipseOptionPane.showErrorMessage("DeleteParent", this, "Cannot delete this parent customer. The following \nbill-to customers are attached: " + entity.getKidsList());
                } 
                else
                {
                    EclipseOptionPane.showErrorMessage("DeleteCustomer",this,"Can't Delete. This customer has history on file.");
                }
                return;
            }
            else
            {
                // After confirmation changed_flag is cleared before the entity update so later
                // navigation does not ask to save the removed record; the screen then returns to
                // an empty ID-only state. Declining returns focus to the name field.
                if ( EclipseOptionPane.showConfirmDialog(
                    "DeleteItem",
                    this,
                    "             Delete the current item?              ",
                    getTitle(),
                    EclipseOptionPane.YES_NO_OPTION) == EclipseOptionPane.YES_OPTION )
                {
                    changed_flag = false;
                    entity.update(this, true);
                    clearFields();
                    setIDOnly(true);
                    customer_field.setValue("");
                    customer_field.requestFocus();
                    customer_field.resetIDFieldState();
                }
                else
                    entity_name_field.requestFocus();
            }
        }
        else if ( cmd.equals("Customer Part #") )
        {   
            // Customer part numbers ignore allowEdit and use only the PART_NUM field-level key;
            // the part number window opens as a separate window, not a modal dialog.
            boolean vonly = !isAuthorizedToEdit(PART_NUM);
            
            EntityPNMaint epn_maint_cp = new EntityPNMaint(entity.getID(), "C", vonly);
            EclipseWindowController.createWindow(this, epn_maint_cp);
        }
	else if(cmd.equals("Additional Customer Information"))
	{
            // Pattern shared by most dialogs below: read-only when the screen cannot be edited or
            // the field-level key is missing, shown as a dialog, and on a "save" result the
            // dialog's entity replaces the screen's and the record is marked changed.
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(MISC_CUST_INFO);
	    MiscAdditionalCustomerInfo maci = new MiscAdditionalCustomerInfo(entity, vonly);
	    EclipseWindowController.showDialog(this, maci, true, true);
	    if(maci.getReturnValue().equals("save"))
	    {
		entity = maci.getEntity();
		changed_flag = true;
	    }
	}
	else if(cmd.equals("Freight Data"))
	{
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(FREIGHT_DATA);
	    MiscDefaultFreightData mdfd = new MiscDefaultFreightData(entity, vonly);
	    EclipseWindowController.showDialog(this, mdfd, true, true);
	    if(mdfd.getReturnValue().equals("save"))
	    {
		entity = mdfd.getEntity();
		changed_flag = true;
	    }
	}
	else if(cmd.equals("Points Maintenance"))
	{
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(POINTS_MAINT);
	    CustomerPointMaintenance cpm = new CustomerPointMaintenance(entity,vonly);
	    EclipseWindowController.showDialog(this, cpm, true, true);
	    if(cpm.getReturnValue().equals("save"))
	    {
		entity = cpm.getEntity();
		changed_flag = true;
	    }
	}
        else if(cmd.equals("Alternate Billing Address"))
        {
            // When editable, the dialog gets a per-field rights array in the fixed order name,
            // address 1, city, zip, contact phone and sort-by, so each part of the alternate
            // address follows the same key as the main address field.
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(ALT_BILL_ADDR);
            AltBillingAddress aba;
            
            if(vonly)
            {
               aba = new AltBillingAddress(entity, vonly);
            }
            else
            {
                boolean[] auth = {
                        isAuthorizedToEdit(CUST_NAME),
                        isAuthorizedToEdit(ADDRESS1),
                        isAuthorizedToEdit(CITY),
                        isAuthorizedToEdit(ZIP),
                        isAuthorizedToEdit(CONTACT_PHONE),
                        isAuthorizedToEdit(SORT_BY)
                    };
                aba = new AltBillingAddress(entity, auth);
            }
            
            EclipseWindowController.showDialog(this, aba, true, true);
            if(aba.getReturnValue().equals("save"))
            {
                entity = aba.getEntity();
                changed_flag = true;
            }
        }
        else if(cmd.equals("Alternate Ship-To Addresses"))
        {
            // The ship-to address dialog is built the same way whatever the view mode; on "Update"
            // its address list replaces ALT_ST_ADDRS.
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(ALT_SHIP_ADDR);
            AltShipToAddresses altSTAddrs;
            
            if(vonly){
                altSTAddrs = new AltShipToAddresses(entity, vonly);
            }
            else{
                altSTAddrs = new AltShipToAddresses(entity, vonly);
            }
            
            EclipseWindowController.showDialog(this, altSTAddrs, true, true);
            if(altSTAddrs.getReturnValue().equals("Update"))
            {
                entity.setField(Entity.ALT_ST_ADDRS, altSTAddrs.getAddrs());
                changed_flag = true;
            }
        }
	else if(cmd.equals("Additional Keywords"))
	{
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(ADDL_KEY_WORDS);
	    // Keywords travel as one string and come back through getData when the dialog reports an
	    // update.
	    String s = entity.getField(Entity.KEYWORDS).toString();
	    AdditionalKeywords kw = new AdditionalKeywords(entity.getID(), entity.getField(Entity.NAME).toString(), s, vonly);
	    String ret = EclipseWindowController.showDialog(this, kw, true, true);
	    if(ret == AdditionalKeywords.UPDATE)
	    {
		entity.setField(Entity.KEYWORDS, kw.getData());
		changed_flag = true;
	    }
	}
	else if(cmd.equals("Commission Override"))
	{
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(COMM_OVERRIDE);
	    CustCommissionOverride cco = new CustCommissionOverride(entity,vonly);
	    EclipseWindowController.showDialog(this, cco, true);
	    if(cco.getReturnValue().equals("save"))
	    {
		entity = cco.getEntity();
		changed_flag = true;
	    }
	}
	else if(cmd.equals("Split Commission Percentages"))
	{
	    // Opened from the menu with no message and no starting tab; checkSplitComms opens the same
	    // editor with a message and the salesperson type as the tab.
	    editSplitPercentages("", "");
	}
	else if ( cmd.equals("Branch Overrides") )
        {
	    // Branch overrides use the CUS.BR.CATEGORY category; no result is read back, so this
	    // command never marks the record changed.
	    EntityBranchMaint	ebm = new EntityBranchMaint(entity, "CUS.BR.CATEGORY");
            ebm.setViewOnly(!allowEdit() || !isAuthorizedToEdit(BRANCH_OVERRIDES));
            EclipseWindowController.showDialog(this, ebm, true, true);
        }
	else if(cmd.equals("Virtual Supplier") && virtual_supplier_ok)
	{
            // Reached only when the add-on flag read in createMenus is on; otherwise the command
            // matches no later branch and nothing happens.
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(VIRTUAL_SUPPLIER);
	    VirtualSupplierMaintenance vsMaint = new VirtualSupplierMaintenance(this, entity, vonly);
	    EclipseWindowController.showDialog(this, vsMaint, true, true);
	}
        else if ( cmd.equals("P/O Validation") )
        {
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(PO_VALIDATION);
	    CustomerPOLayoutMaintenance cpoLMaint = new CustomerPOLayoutMaintenance(entity, vonly);
	    EclipseWindowController.showDialog(this, cpoLMaint, true, true);
	    if(cpoLMaint.getReturnValue().equals("save"))
            {
                entity = cpoLMaint.getEntity();
                changed_flag = true;
            }
        }
        else if ( cmd.equals("Order Entry Prompts") )
        {
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(OE_PROMPTS);
	    UserDefinedOEPrompts uoe = new UserDefinedOEPrompts(entity, vonly);
	    EclipseWindowController.showDialog(this, uoe, true, true);
	    if(uoe.getReturnValue().equals("save"))
	    {
		entity = uoe.getEntity();
		changed_flag = true;
	    }
        }
	else if(cmd.equals("Customer Notes"))
	{
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(NOTES);
	    NotesMaintenance nm = new NotesMaintenance("C", entity.getID(), entity.getField(Entity.NAME).toString(), 0, vonly);
	    EclipseWindowController.showDialog(this, nm, true, true);
	}
        else if(cmd.equals("Reminder Notes"))
        {
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(REMIND_NOTES);
	    ReminderMaint rm = new ReminderMaint(entity.getID(), entity.getField(Entity.NAME).toString(), ReminderMaint.TypeIds.CUST_TYPE.getValue(), vonly);
	    EclipseWindowController.showDialog(this, rm, true, true);
        }
        else if ( cmd.equals("Customer Pricing and Printing") )
        {
            openPriceInfomation();
        }
        else if ( cmd.equals("Sales Tax") )
        {
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(TAX);
            CustTaxMaint ctm = new CustTaxMaint(entity, vonly, hasImagesAttached());
            // The six tax fields and the sync data are captured before the dialog so they can be
            // compared afterwards.
            Entity old_entity = entity;
            String oTaxStateCode = old_entity.getField(Entity.TAX_STATE_CODE).toString();
            String oTaxExpNum = old_entity.getField(Entity.TAX_EXP_NUM).toString();
            String oTaxJurOvr = old_entity.getField(Entity.TAX_JUR_OVRD).toString();
            String oTaxExempCodes = old_entity.getField(Entity.TAX_EXEMPT_CODES).toString();
            String oLineItemsTax = old_entity.getField(Entity.LINE_ITEM_TAX).toString();
            String oTaxExmptExpDate = old_entity.getField(Entity.TAX_EXEMPT_EXP_DATE).toString();
            String oAvaCustSync = old_entity.getField(Entity.AVALARA_SYNC_DATA).toString();
            EclipseWindowController.showDialog(this, ctm, true, true);
            if ( ctm.getReturnValue().equals("save") )
            {
                entity = ctm.getEntity();
                changed_flag = true;
                // For a bill-to with tax copying on, any change among the six tax fields sets
                // tax_info_upd, so the next save offers to copy tax data to the ship-tos. A change
                // in the sync data alone saves the record at once.
                if ( entity.getField(Entity.BILL_TO_FLAG).toString().equals("1") && copy_tax_info.equals(1, "1"))
                {
                    String nTaxStateCode = entity.getField(Entity.TAX_STATE_CODE).toString();
                    String nTaxExpNum = entity.getField(Entity.TAX_EXP_NUM).toString();
                    String nTaxJurOvr = entity.getField(Entity.TAX_JUR_OVRD).toString();
                    String nTaxExempCodes = entity.getField(Entity.TAX_EXEMPT_CODES).toString();
                    String nLineItemsTax = entity.getField(Entity.LINE_ITEM_TAX).toString();
                    String nTaxExmptExpDate = entity.getField(Entity.TAX_EXEMPT_EXP_DATE).toString();
                    String nAvaCustSync = entity.getField(Entity.AVALARA_SYNC_DATA).toString();

                    if (nTaxStateCode.compareTo(oTaxStateCode) != 0 || nTaxExpNum.compareTo(oTaxExpNum) != 0 ||
                        nTaxJurOvr.compareTo(oTaxJurOvr) != 0 || nTaxExmptExpDate.compareTo(oTaxExmptExpDate) != 0 ||
                        nTaxExempCodes.compareTo(oTaxExempCodes) != 0 || nLineItemsTax.compareTo(oLineItemsTax) != 0) 
                    {
                        tax_info_upd = true;
                    }
                    if(nAvaCustSync.compareTo(oAvaCustSync) != 0)
                    {
                        saveCustomerData();
                    }
                }
                
            }
        }
        else if ( cmd.equals("Tax Groups") )
        {
            EDynArray u;
            EDynArray val_u;
            // Valid groups come from the PROD.TAX.EXP.GRPS control record, with an empty list when
            // it is missing, lowered one level for the dialog's validation list.
            val_u = Tools.readControlRecord("PROD.TAX.EXP.GRPS");
            if(val_u == null)
                val_u = new EDynArray("");
            val_u = val_u.lower(1);
            u = entity.getField(Entity.TAX_EXP_GRPS);
            EDynArray o = u;
            customerTaxGroupDialog = new CustomerTaxGroup(new DataValidation( val_u ), "",
                                               "Tax Exception Groups", u,
                                               20,5,true, "TAX GROUPS MAINT");
            if(!allowEdit() || !isAuthorizedToEdit(TAX_GROUPS))
                customerTaxGroupDialog.setViewOnly(true);
            String ret = customerTaxGroupDialog.showDialog(this);
            // Groups are written back only when the dialog returns "OK" and its table changed.
            if ( ret.equals("OK") && customerTaxGroupDialog.tableHasChanged() )
            {
                entity.setField(Entity.TAX_EXP_GRPS,customerTaxGroupDialog.getData());
                changed_flag = true;
                if ( entity.getField(Entity.BILL_TO_FLAG).toString().equals("1") &&
                    copy_tax_info.equals(1,"1") && u!=o
                )
                {
                    tax_info_upd = true;
                } 
            }
        }
        else if ( cmd.equals("Credit Controls") )
        {
            displayCreditControls();
        }
        else if ( cmd.equals("Delivery") )
        {
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(DELIVERY);
            // The delivery dialog receives only the ship via and name; nothing is read back.
            CustomerDeliveryMaint cdm = new CustomerDeliveryMaint( entity.getField( Entity.SHIP_VIA ).toString(),
                    entity.getField( Entity.NAME ).toString(), vonly );
            EclipseWindowController.showDialog( this, cdm, true);
        }
        else if ( cmd.equals("Rebate") )
        {
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(REBATE);
            CustomerRebateMaint crm = new CustomerRebateMaint(entity.getID(),
                entity.getField(Entity.NAME).toString(),
                entity.getField(Entity.REBATE_DATA),
                vonly
            );
            EclipseWindowController.showDialog(this, crm, true, true);
            // The dialog's return value is the new rebate data; it is stored only when it differs
            // from the current REBATE_DATA text.
            String ret = crm.getReturnValue();
            if (!ret.equals(entity.getField(Entity.REBATE_DATA).toString())) {
                changed_flag = true;
                entity.setField(Entity.REBATE_DATA, ret);
            }
        }
        else if(cmd.equals("Remote Order Entry Parameters"))
        {
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(REMOTE);
            RemoteSetupMaint rsm = new RemoteSetupMaint(entity, vonly);
            String s = EclipseWindowController.showDialog(this, rsm, true, true);
            if(s.equals("OK"))
                changed_flag = true;
        }
	else if(cmd.equals("Access List"))
	{
	    // The same two arrays handed to the dialog are written back to the entity when it returns
	    // "Update".
	    EDynArray users = entity.getField(Entity.ACL_USERS);
	    EDynArray levels = entity.getField(Entity.ACL_LEVEL);
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(ACCESS);
	    AccessControlListMaint acl = new AccessControlListMaint(users,levels,vonly);
	    String s = EclipseWindowController.showDialog(this, acl, true);
	    if(s.equals("Update"))
	    {
		entity.setField(Entity.ACL_LEVEL,levels);
		entity.setField(Entity.ACL_USERS,users);
		changed_flag = true;
	    }
	}
        else if ( cmd.equals("Price Lines") )
        {
            EDynArray pr_line = entity.getField(Entity.PRC_LINES);
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(PRICE_LINES);
            // The dialog result is the new price line list; it is stored when it differs from the
            // current text.
            PriceLineInput dia = new PriceLineInput("Price Line Selection", pr_line);
	    dia.setViewOnly(vonly);
            String ret_val = EclipseWindowController.showDialog(this, dia, true, true);
            if (!ret_val.equals(pr_line.toString())) {
                entity.setField(Entity.PRC_LINES, ret_val);
		changed_flag = true;
            }
        }
	else if(cmd.equals("Product Certification"))
	{
	    boolean vonly = !allowEdit() || !isAuthorizedToEdit(PRODUCT_CERT);
	    ProductCertificationMaintenance pcm = new ProductCertificationMaintenance(entity.getField(Entity.NAME).toString(),
									      entity.getID(),
									      entity.getField(Entity.CERT_DATA),
                                                                              vonly);
	    EclipseWindowController.showDialog(this, pcm, true, true);
	    // Any non-null result is stored as the certification data, even when it matches the old
	    // value.
	    if(pcm.getReturnValue() != null)
	    {
		entity.setField(Entity.CERT_DATA, pcm.getReturnValue());
		changed_flag = true;
	    }
	}
	else if(cmd.equals("Activity Trigger"))
	{
            // The inherit flag kept in the field with key 182 is compared with the dialog's
            // answer, and the record is marked changed only when they differ; an empty dialog
            // result keeps the flag.
            String flag = entity.getField(FieldKey.getFieldKey(182) ).toString();
            
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(ACTIVITY_TRIGGERS);
            ActivityTriggerMaint trigger = new ActivityTriggerMaint(0, vonly, entity);
            String s = EclipseWindowController.showDialog(this, trigger, true, true);
            if(!s.equals(""))
            {
                String inherit = trigger.getInheritFlag();
                if(!inherit.equals(flag))
                {
                    entity.setField(FieldKey.getFieldKey(182), inherit);
                    changed_flag = true;
                }
            }
	}
        else if ( cmd.equals("Copy") )
        {
            copyCustomer();
        }
        else if ( cmd.equals("Next Item") )
            nextItem();
        else if ( cmd.equals("Maintenance Log") )
        {
            EclipseWindowController.createWindow(this, new MaintenanceLog("Customer",customer_field.getID(), entity_name_field.getID()));
        }
	else if(cmd.equals("Product Zone"))
	{
	    MultipleInputDialog m_dialog = new MultipleInputDialog("Product Zones","Product Zones",new Validation("C:VALID.PRD.ZONES",""));
	    // Product zones are raised one level to become the dialog's table rows and stored from
	    // getData on an "OK" with changes.
	    m_dialog.setTableData(entity.getField(Entity.PRODUCT_ZONE).raise(1));
	    m_dialog.setSize(200,150);
            m_dialog.setViewOnly(!allowEdit() || !isAuthorizedToEdit(PRODUCT_ZONES));
	    String ret = EclipseWindowController.showDialog(this, m_dialog, true);
	    if (ret.equals("OK") && m_dialog.tableHasChanged()) 
	    {
		entity.setField(Entity.PRODUCT_ZONE,m_dialog.getData());
		changed_flag = true;
	    }
	}
        else if( cmd.equals("Reorder Pad Excluded Products") )
        {
            // callRoutine with an empty type fills u with the current exclusion list; an error
            // from the subroutine ends the command before the dialog opens.
            EDynArray u = new EDynArray();
            if(!callRoutine("",u))
                return;

            MultipleInputDialog d;
     	    d = new MultipleInputDialog("Product Selection","Product Selection",new ProductValidation(),10,30);
            d.setTableData(u);
            d.setViewOnly(!allowEdit() || !isAuthorizedToEdit(REORD_PAD_EXCL_PROD));
            String return_op = d.showDialog(this);
            if(d.tableHasChanged() && return_op.equals("OK"))
            {
                EDynArray data = d.getTableData();
                EDynArray upd_data = new EDynArray();
                // Only the first column of each table row is kept, so the update list holds
                // product IDs only; for example two rows give a list of two IDs.
                int ct = data.dcount();
                for(int i = 1; i <=ct; i++)
                    upd_data.set(1,i,data.get(i,1,1));
                callRoutine("UPDATE", upd_data);
            }
        }
        else if(cmd.equals("Customer Staging Location"))
        {
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(STAGING_LOCS);
            // Any non-empty result from the staging location dialog marks the record changed.
            String op = EclipseWindowController.showDialog(this, new CustomerStagingLocation(entity, vonly), true, true);
            if(!op.equals(""))
                changed_flag = true;
        }
        else if ( cmd.equals("Additional Address") )
        {
            // The dialog gets the name and the additional name as two values of one array; on "OK"
            // value 1 becomes NAME, value 2 goes to position 1,1 of ADDL_NAME, and the address
            // field on screen is refreshed.
            EDynArray name = new EDynArray(entity.getField(Entity.NAME).toString() +
                                           "\u00fd" + entity.getField(Entity.ADDL_NAME).toString());
            EDynArray address = new EDynArray(entity.getField(Entity.ADDRESS));

            EntityAdditionalAddress a;
             // When editable, name and first address line rights come from their field-level keys;
             // otherwise the dialog opens read-only.
             if (allowEdit() && isAuthorizedToEdit(ADDL_ADDRESS)) {
                a = new EntityAdditionalAddress(name, address,isAuthorizedToEdit(CUST_NAME),isAuthorizedToEdit(ADDRESS1));
            } else {
                a = new EntityAdditionalAddress(name, address, true);
            }
            String s = EclipseWindowController.showDialog(this, a, true);
            if ( s.equals("OK") )
            {
                EDynArray ename = a.getEntityName();
                EDynArray addl_name = entity.getField(Entity.ADDL_NAME);
                addl_name.set(1, 1, ename.get(1,2));
                entity.setField(Entity.ADDL_NAME, addl_name);
                entity.setField(Entity.NAME, ename.get(1,1));
                entity.setField(Entity.ADDRESS, a.getEntityAddress());
                address_field.setID(a.getEntityAddress().toString());
                changed_flag = true;
            }
        }
        else if(cmd.equals("Entity Relations"))
        {
            // With a bill-to assigned, its own maintenance opens as a nested dialog, read-only
            // when this screen cannot edit; otherwise the list of this customer's ship-tos is
            // shown.
            if(!billto_field.getID().equals(""))
            {
                EclipseWindowController.showDialog(this, new CustomerMaint(billto_field.getID(), !allowEdit()), true, true);
            }
            else
            {
                EntityRelationList el = new EntityRelationList(entity.getID(), "C", new EDynArray(entity.getField(Entity.SHIP_TOS)));
                EclipseWindowController.showDialog(this, el, true, true);
            }
        }
	else if(cmd.equals("Vendor Hold List"))
	{
	    // The hold list is converted into IDs at attribute 1 and names at attribute 2 with
	    // matching positions, and the loop turns each pair into one table row; for example the
	    // i-th ID and the i-th name become row i.
	    EDynArray asl_list = Tools.convertIDS(entity.getField(Entity.ASL_INFO), "TENTITY;X;1;1"); 
            EDynArray aslDisp = new EDynArray();
            
            // populate name on vendor hold list.
            for (int i = 1; i <= asl_list.dcount(1); i++) 
            {
                aslDisp.set(i, 1, 1, asl_list.get(1, i));
                aslDisp.set(i, 1, 2, asl_list.get(2, i));
            }
            
	    MultipleInputDialog dialog = new MultipleInputDialog("Vendor Hold",
                                                    new Validation("S:VERF.VEN.PT", "TENTITY;X;1;1"),
                                                    "", 
                                                    "Vendor Hold List Selection",
                                                    aslDisp,
                                                    20,7,true,"");
            dialog.setViewOnly(!allowEdit() || !isAuthorizedToEdit(VEN_HOLD_LIST));
            String ret = EclipseWindowController.showDialog(this, dialog, true);
            if(ret.equals("OK") && dialog.tableHasChanged())
            {
                asl_list.setValue(dialog.getData());
                entity.setField(Entity.ASL_INFO, asl_list);
                changed_flag = true;
            }
	}
        else if(cmd.equals("Commerce Fee"))
        {
            EclipseWindowController.showDialog(this,new ContractRateMaintenance(entity,
                    !allowEdit() || !isAuthorizedToEdit(COMMERCE_FEE)), true, true);
        }
	else if(cmd.equals("Customer Ranks"))
	{
            // A copy of the original ranks is kept, and ranks and manual flags are written back
            // only when the dialog's ranks differ from it.
            EDynArray cus_ranks = new EDynArray(entity.getField(Entity.RANK));
            EDynArray old_ranks = new EDynArray(cus_ranks);
            EDynArray manual_flags = entity.getField(Entity.RANK_TYPE);
            
            CusRankMaintenance customerRankMaint = new CusRankMaintenance(cus_ranks, manual_flags, !allowEdit() || !isAuthorizedToEdit(CUS_RANKS));
            EclipseWindowController.showDialog(this, customerRankMaint, true, true);            
            cus_ranks = customerRankMaint.getCustomerRanks();
            
            boolean save_ok = !cus_ranks.equals(old_ranks);
            if(save_ok)
	    {
		changed_flag = true;
                entity.setField(Entity.RANK, cus_ranks);
                entity.setField(Entity.RANK_TYPE, customerRankMaint.getManualFlags());
	    }
	}
        else if(cmd.equals("Customer Shipping Hold"))
        {
            EDynArray shippingHoldData = entity.getField(Entity.SHIPPING_HOLD_INFO);
            // Shipping hold editing is limited only by allowEdit, with no field-level key; after a
            // change the hold label is refreshed at once.
            boolean view_only = !allowEdit();
            CustomerShippingHoldMaint holdMaint = new CustomerShippingHoldMaint(this, shippingHoldData, view_only);
            EclipseWindowController.showDialog(this, holdMaint, true, true);
            if(holdMaint.wasDataChanged())
            {
                changed_flag = true;
                entity.setField(Entity.SHIPPING_HOLD_INFO, holdMaint.getData());
                setShippingHoldLabel();
            }
        }
    }

    /**
     * Ticking Prospect is refused, and the box unticked, when the entity has open orders, history
     * or children. Accepted, it drops the bill-to requirement and clears both type boxes, since a
     * prospect is neither; unticking makes the bill-to required again.
     */
    private void prospectValidation()
    {   
        boolean prospect= prospect_box.isSelected();
        if ( prospect )
        {
            if ( entity.hasOpenOrders() )
            {
                EclipseOptionPane.showErrorMessage("no_convert_error",
                    this,
                    "This entity cannot be converted into a prospect.\nThere are open orders and/or invoices on file."
                );
                prospect_box.setSelected(false);
            }
            else if ( entity.hasHistory() )
            {
                EclipseOptionPane.showErrorMessage("no_purge_error",
                    this,
                    "This customer has history on file.\nCannot be converted to a prospect until purged."
                );
                prospect_box.setSelected(false);
            }
            else if ( entity.hasKids() )
            {
                EclipseOptionPane.showErrorMessage("no_children_error", this, "Cannot convert this parent customer.");
                prospect_box.setSelected(false);
            }
            else
            {
                removeRequiredField(billto_field);
                billto_field.setEnabled(true);
                billto_box.setSelected(false);
                shipto_box.setSelected(false);
                changed_flag = true;
            }
        }
        else
        {
            billto_field.setEnabled(true);
            addRequiredField(billto_field,MUST_BILLTO);
        }
    }

    private void displayCreditControls()
    {
        // The full record text is saved first so a cancelled dialog can restore it with setRec.
        String rec = "" + entity.toString();
        // The flags are copied from the boxes before the dialog opens, so credit controls see the
        // type currently on screen even if it is unsaved.
        if ( billto_box.isSelected() )
            entity.setField(Entity.BILL_TO_FLAG,"1");
        else
            entity.setField(Entity.BILL_TO_FLAG,"");
        if ( shipto_box.isSelected() )
            entity.setField(Entity.SHIP_TO_FLAG,"1");
        else
            entity.setField(Entity.SHIP_TO_FLAG,"");

        EDynArray previousTotalCreditHold = new EDynArray(entity.getField(Entity.CREDIT_INFO));
            
        boolean vonly = !allowEdit() || !isAuthorizedToEdit(CREDIT);
        CreditControlMaint ccm = new CreditControlMaint(entity, fld_lvl_security, vonly);
        if ( !ext_option.equals("") )
            ccm.setSelect_option(ext_option);
        EclipseWindowController.showDialog(this, ccm, true, true);
        // On save, setTotalCreditHold compares the credit info copied before the dialog with the
        // new one and records any change of the total hold; on cancel, the record is restored and
        // the account manager is told that card data was not saved.
        if ( ccm.getReturnValue().equals("save") )
        {
            entity = ccm.getEntity();
            changed_flag = true;
            setTotalCreditHold(previousTotalCreditHold, "Total Hold");                   
        }
        else
        {
            entity.setRec(rec);         // this is the original - put it back
            entity.getAccountManager().cardInfoNotSaved();
        }
    }

    protected void copyCustomer()
    {
        boolean copy_ok = true;

        // Copying first settles pending changes; a cancelled prompt stops the copy.
        copy_ok = verifySave();
        if ( !copy_ok ){
            return;}

        // New IDs come from the NEXT.CN sequence; an empty result means no ID could be issued, and
        // the copy is abandoned with an error.
        String id = Tools.getNewID("NEXT.CN", "", "", "ENTITY", true);
        if ( !id.equals("") )
        {
            String old_id = entity.getID();
            // The copy keeps the source's fields except those cleared below: name, credit
            // statistics, ship-tos of a bill-to, children, card and EFT data, pay-to and ship-from
            // flags, EDI IDs and sync data; its start date is today's host date.
            Entity copy_en = new Entity(id, entity);
            copy_en.setField(Entity.NAME,"");
            copy_en.setField(Entity.CREDIT_STATS,"");
            copy_en.setField(Entity.START_DATE,ToolsDateTime.getHostDate());

            // remove ship tos if bill to
            if(copy_en.getField(Entity.ENTITY_TYPE).get(1,1).toString().equals("1"))
                copy_en.setField(Entity.SHIP_TOS,"");

            copy_en.setField(Entity.CHILDREN_LIST, ""); // copied parent can't have kids

            copy_en.setField(Entity.ELEMENT_CC, "");// so they don't copy credit card
            copy_en.setField(Entity.EFT_INFO, "");// so they don't copy EFT information

            // If the new entity is a pay-to, remove the flag.
            copy_en.setField(Entity.PAY_TO_FLAG,"");
            // If the new entity is a ship-from, remove the flag.
            copy_en.setField(Entity.SHIP_FROM_FLAG,"");

            // If the new entity is a EDI customer, don't copy the EDI_IDS field.
            copy_en.setField(Entity.EDI_IDS,"");
            
            // reset avalara sync data
            copy_en.setField(Entity.AVALARA_SYNC_DATA, "");

	    // An invoice fax copy count of "E" is not carried over to the copy.
	    if(copy_en.getField(Entity.INV_FAX_COPY_CT).toString().equals("E"))
		copy_en.setField(Entity.INV_FAX_COPY_CT, "");
                
            // A notes record is always written for the new ID, holding a single space when the
            // source has none.
            EDynArray temp = Tools.readRecord("ENTITY.NOTES", old_id);
            if ( temp == null ){
                temp = new EDynArray(" "); }                    // create empty record
            Tools.writeRecord("ENTITY.NOTES", id, temp);
            
            // Branch-specific overrides are copied only when the source has them and the user
            // agrees.
            temp = Tools.readRecord("ENTITY.BR", old_id);
            if(temp != null)
            {
                int result = EclipseOptionPane.showConfirmDialog(
                        "copy branch overrides", 
                        this,
                        "Copy Branch-Specific Overrides?",
                        getParentFrame().getTitle(), 
                        EclipseOptionPane.YES_NO_OPTION);
                if(EclipseOptionPane.YES_OPTION == result)
                    Tools.writeRecord("ENTITY.BR", id, temp);
            }
            
            // When the COPY.ADDL.ENTITY.DATA control record has a value, a subroutine gets the new
            // and old IDs; a failure is logged and the copy continues.
            if(!Tools.readControlRecord("COPY.ADDL.ENTITY.DATA").toString(1).isEmpty())
            {
                try
                {
                    EclipseSubroutine subr = new EclipseSubroutine("COPY.ADDL.ENTITY.DATA", 3);
                    subr.setArg(0, id);
                    subr.setArg(1, old_id);
                    subr.call();
                }
                catch(Exception e)
                {
                    LOGGER.error("Failed to complete subroutine call to COPY.ADDL.ENTITY.DATA", e);
                }
            }
            
            // The screen switches to new-item mode and shows the copy marked changed, so it must
            // be saved or discarded before leaving.
            setNewItemCopied(old_id);
            setEntity(copy_en, "Customer Maintenance");

            entity_name_field.requestFocus();
            changed_flag = true;
        }
        else
            EclipseOptionPane.showErrorMessage("no_new_id_error", this, "Can not get a new ID");
    }

    protected void newWizard()
    {
        // nextItem settles and clears the current record first; a cancelled save prompt stops the
        // wizard from opening.
        if(nextItem())
        {
            EntityNewWizard wizard = new EntityNewWizard (6, "C");
            String ret = EclipseWindowController.showDialog(this, wizard, true);
            if (ret.equals("OK"))
            {
                // A completed wizard loads its entity as a new, editable, changed record; any
                // other result leaves the screen empty in ID-only mode.
                setNewItem(true);
                setEntity(wizard.getEntity(),"Customer Maintenance");

                changed_flag = true;
                setIDOnly(false);
                setViewOnly(false);
                entity_name_field.requestFocus();
            }
            else
                setIDOnly(true);
        }
    }

    
    private void openPriceInfomation()
    {
        // Pricing takes the whole field-level security object so the dialog can apply its own
        // per-field rules.
        boolean vonly = !allowEdit() || !isAuthorizedToEdit(PRICING);
        CustPricingMaint cpm = new CustPricingMaint(entity, vonly, fld_lvl_security);
        EclipseWindowController.showDialog(this, cpm, true, true);
        if(cpm.getReturnValue().equals("save"))
        {
            entity = cpm.getEntity();
            changed_flag = true;
        }
    }
    
    /**
     * Calls CUS.REORDER.PAD.EXC.PRDS with the customer ID in argument 0 and the type in argument
     * 3; "UPDATE" sends data in argument 1, any other type reads the list back into data. A
     * non-empty argument 2 is shown as an error and gives false, while a call exception is only
     * logged and still returns true.
     */
    private boolean callRoutine(String upd_type, EDynArray data){
	
        boolean return_val = true;
        EclipseSubroutine sub =
            new EclipseSubroutine("CUS.REORDER.PAD.EXC.PRDS", 4);

        sub.setArg(0, customer_field.getID());
        sub.setArg(3, upd_type);
        if ( upd_type.equals("UPDATE") )
            sub.setArg(1, data);
        try
        {
            sub.call(); 
            if(!sub.getArg(2).equals("")){
                EclipseOptionPane.showErrorMessage("pad_exclude_error", this, sub.getArg(2));
                return_val = false;
            }
            else if(!upd_type.equals("UPDATE"))
                data.setValue(sub.getArg(1));
        }
        catch(Exception ex)
        {
            LOGGER.error("Failed to complete subroutine call to CUS.REORDER.PAD.EXC.PRDS.", ex);
        }
        return return_val;
    }

    private boolean nextItem()
    {
        // Returns false only when verifySave is cancelled or fails; otherwise the screen returns
        // to an empty ID-only editable state, leaving new-item mode when it was in it.
        boolean clear_ok = true;

        clear_ok = verifySave();
        if(clear_ok)
        {
            clearFields();
            customer_field.setValue("");
            clearIDLabel();
            customer_field.requestFocus();
            customer_field.setNullsAllowed(false);
            customer_field.resetIDFieldState();
            if ( is_new_flag )
            {
                setNewItem(false);
            }
            setViewOnly(false);
            setIDOnly(true);
            setParentItem(false,"");
            setShippingHoldLabel(true);
            return true;
        }
        return false;
    }

    /**
     * Determine if the window will allow itself to be closed or not
     */
    @Override
    public boolean windowCloseAllowed()
    {
        boolean close_allowed = true;

        // A screen that cannot edit has nothing to save, so it closes without the checks below.
        if(!allowEdit())
            return close_allowed;

        // A loaded record is recognized by a title other than the blank "Customer Maintenance"
        // title restored by clearFields. When the flag read from Common field 53 is on and zip
        // validation mode is 0, a zip with no part after "-" (for example "12345", unlike
        // "12345-6789") asks before closing.
        if(entity != null && !getTitle().equals("Customer Maintenance") &&
            Tools.uniBoolean(Common.getField(53)) &&
            zipCodeValidator.getMode() == 0 &&
            Tools.field(zip_field.getID(), "-", 2).trim().equals(""))
        {
            int opt= EclipseOptionPane.showConfirmDialog("zip4",this," No Zip+4 Extension!!!. Do you want to continue?",
                "Zip+4 Verification", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
            if(opt != EclipseOptionPane.YES_OPTION)
            {
                zip_field.requestFocus();
                return false;
            }
        }
        // The close then depends on verifySave, so a cancelled save prompt keeps the window open.
        close_allowed = verifySave();
        return close_allowed;
    }

    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    @Override
    public Component[] getExternalMenus()
    {
        // The same array built by createMenus is returned, so later enabling changes show in the
        // frame.
        return menu;
    }

    /**
     * Method to perform certain actions when the frame is opened for this class
     *
     * @param evt the frame event
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt)
    {
        ((javax.swing.JComponent)customer_field.getEditor().getEditorComponent()).putClientProperty("debug-name","ID");
        ((javax.swing.JComponent)entity_name_field.getEditor().getEditorComponent()).putClientProperty("debug-name","name");

        // users without customer or prospect access cannot view customers
        if(sec_level == -1 && sec_prospect_level == -1) 
        {
            // The message is shown only when the frame is visible, while closeWindow runs either
            // way.
            if ( parent_frame.isVisible() )
                EclipseOptionPane.showErrorMessage("auth_error", this, "You do not have authorization for this action.");
            closeWindow();
        }

        if ( cn != null && !cn.equals("") )
        {
            // Users without customer access may open only records whose PROSPECT_FLAG is "1"; a
            // missing record counts as not a prospect.
            if(sec_level == -1)           // prospect user brought a non-prospect customer up
            {
               
                EDynArray isPros = Tools.readRecord("ENTITY", cn, Entity.PROSPECT_FLAG);
                if(isPros == null || !isPros.toString().equals("1"))
                {
                    if ( parent_frame.isVisible() )
                        EclipseOptionPane.showErrorMessage("auth_error", this, "You do not have authorization for this action.");
                    closeWindow();
                }
                
            }
            
            // The same per-record access subroutine as for typed IDs is run for an ID passed to
            // the constructor.
            boolean userAllowed = allowUserToAccessCustomer();
        
            if(!userAllowed){
                EclipseOptionPane.showErrorMessage("CustomerMaintAccess", this, "You are not authorized to access this customer record. Click OK to close Customer Maintenance.");
                closeWindow();
            } 

            // A record is taken as a customer when any of positions 1 (bill-to), 2 (ship-to) or 9
            // (prospect) of its type has a value; when all three are empty the window closes.
            EDynArray entityType = Tools.readRecord("ENTITY", cn, Entity.ENTITY_TYPE);
            if(entityType.get(1, 1).toString().isEmpty() && entityType.get(1, 2).toString().isEmpty() 
                && entityType.get(1, 9).toString().isEmpty()){
                EclipseOptionPane.showErrorMessage("CustomerMaintNoCustomer", this, "You are trying to open a record which is not a Customer. Click OK to close Customer Maintenance.");
                closeWindow();
            }

            setCustomerTitle(cn);
            entity_name_field.requestFocus();

            // display the reminder
            ReminderMessage.Area reminder_id = ReminderMessage.Area.CUSTOMER_MAINT;
            // Reminders for the customer maintenance area are shown after loading, and openScreens
            // then handles any option passed to the constructor.
            ReminderMessage rm = new ReminderMessage(entity.getID(), this);
            rm.displayReminder(reminder_id);
            openScreens();
        }
        else
        {
            // With no ID, the screen waits in ID-only mode with focus on the customer field.
            setIDOnly(true);
            customer_field.requestFocus();
        }
    }

    @Override
    protected void setFieldLevelSecurity()
    {
        // Only a new, editable record can earn the NEW level; for it the type boxes and bill-to
        // field are taken out of security, and in all other cases they are put back under the
        // BILL_TO, SHIP_TO and BILL_TO_ENTITY keys before secureComponents applies the rules.
        boolean newCustAccLvlGranted = false;
        
        if(!isViewOnly() && is_new_flag)
            newCustAccLvlGranted = fld_lvl_security_new.isAuthorized(1);
        
        if(newCustAccLvlGranted)
        {
            fld_lvl_security.removeSecureComponent(billto_box);
            fld_lvl_security.removeSecureComponent(shipto_box);

            fld_lvl_security.removeSecureComponent(billto_field);
        }
        else
        {
            fld_lvl_security.addSecureComponent(billto_box,BILL_TO);
            fld_lvl_security.addSecureComponent(shipto_box,SHIP_TO);

            fld_lvl_security.addSecureComponent(billto_field,BILL_TO_ENTITY);
        }
        fld_lvl_security.secureComponents();
    }

    private void addSecureComponents()
    {
        // Nothing is registered when the security object reports no restrictions.
        if ( fld_lvl_security.hasRestrictions() )
        {
            fld_lvl_security.addSecureComponent(entity_name_field,CUST_NAME);
            fld_lvl_security.addSecureComponent(address_field,ADDRESS1);
            fld_lvl_security.addSecureComponent(city_field,CITY);
            fld_lvl_security.addSecureComponent(zip_field,ZIP);
            fld_lvl_security.addSecureComponent(sortby_field,SORT_BY);
            fld_lvl_security.addSecureComponent(billto_field,BILL_TO_ENTITY);
            fld_lvl_security.addSecureComponent(index_field,INDEX);
            
            // contact columns are referenced by their absolute index
            if(isAuthorizedToEdit(CONTACT_TYPE) || isAuthorizedToEdit(CONTACT_PHONE))
            {
		TableColumn col =  ((EclipseTableColumnModel) company_table.getTable().getColumnModel()).getColumnAbsolute(0);
		fld_lvl_security.addSecureComponent((EclipseTableColumn)col, CONTACT_TYPE);
		col =  ((EclipseTableColumnModel) company_table.getTable().getColumnModel()).getColumnAbsolute(1);
		fld_lvl_security.addSecureComponent((EclipseTableColumn)col, CONTACT_PHONE);
            }
            else
            {
                fld_lvl_security.addSecureComponent( company_table.getTable(),CONTACT_TYPE);
            }
    
            fld_lvl_security.addSecureComponent(billto_box,BILL_TO);
            fld_lvl_security.addSecureComponent(shipto_box,SHIP_TO);
            fld_lvl_security.addSecureComponent(addr_change_box,ADDR_CHANGE);
            fld_lvl_security.addSecureComponent(branch_box,BRANCH);
            fld_lvl_security.addSecureComponent(br_cash_box,BRANCH_CASH_ACCOUNT);
            fld_lvl_security.addSecureComponent(prospect_box,PROSPECT);
            fld_lvl_security.addSecureComponent(po_req_box,PO_REL_NUM_REQ);
            fld_lvl_security.addSecureComponent(rel_req_box,PO_REL_NUM_REQ);
            fld_lvl_security.addSecureComponent(auto_del_box,AUTO_DELETE);
            fld_lvl_security.addSecureComponent(back_order,BO_STATUS);
            fld_lvl_security.addSecureComponent(out_slsperson,OUTSIDE_SALES);
            fld_lvl_security.addSecureComponent(in_slsperson,INSIDE_SALES);
            fld_lvl_security.addSecureComponent(ship_via,SHIP_VIA);
            fld_lvl_security.addSecureComponent(frt_in_exempt,FRT_IN_EXEMPT);
            fld_lvl_security.addSecureComponent(frt_out_exempt,FRT_OUT_EXEMPT);
            fld_lvl_security.addSecureComponent(www_panel,WWW);
            fld_lvl_security.addSecureComponent(delete_menu,DELETE);
            fld_lvl_security.addSecureComponent(maint_log_menu, LOG);
            fld_lvl_security.addSecureComponent(contact_panel, CONTACTS);
            fld_lvl_security.addSecureComponent(copy_menu,COPY);
    	    fld_lvl_security.addSecureComponent(export_only, EXPORT);
        }
    }

    protected boolean isAuthorizedToEdit(String fName)
    {
        // Answers from fld_lvl_security for the given key from CTRL_NAMES; most menu handlers
        // combine it with allowEdit to decide read-only mode.
        return fld_lvl_security.isAuthorized(fName);
    }
    
    protected void createMenus()
    {
        // The add-on check is made once here; actionPerformed reuses the flag, so the Virtual
        // Supplier item and its handler stay in step.
        virtual_supplier_ok = AddOnProducts.isAddOnEnabled(42);

        new_entity_menu.setVerifyInputWhenFocusTarget(false);
        menu = new EMenu[4];
        menu[0] = new EMenu("File", 'F', this, this);
        menu[0].add(new_entity_menu);
        EMenuItem new_wizard_menu = menu[0].addItem("New Wizard", 'W', 0, false, false);
        new_wizard_menu.setVerifyInputWhenFocusTarget(false);
	// Users at customer level 1 or below cannot use the wizard, and the plain new item is disabled
	// only when the prospect level is also 1 or below.
	if(sec_level <= 1) {
	    if(sec_prospect_level <= 1)
		new_entity_menu.setEnabled(false);
	    new_wizard_menu.setEnabled(false);
	}
        menu[0].addSeparator();
        maint_log_menu = menu[0].addItem("Maintenance Log", 'G', 0, false, true);
       
        // Items gated by an authorization key are still added, but disabled when the key is
        // missing, so the menu layout does not change between users.
        if(!Authorization.checkKey("ENTITY.PN.EDIT")) {
           menu[0].addItem("Customer Part #", '#', KeyEvent.VK_3, false, false).setEnabled(false);
        }
        else {
           menu[0].addItem("Customer Part #", '#', KeyEvent.VK_3, false, true);
        }

	menu[0].addItem("Classify",'F',0, true, true);
	menu[0].addItem("Access List",'L',0, false, true);
	menu[0].addSeparator();
	menu[0].addItem("Next Item",'I',KeyEvent.VK_PERIOD, false, true);
        menu[0].addItem("Save",'S',0, false, true);
        copy_menu = menu[0].addItem("Copy", 'Y', 0, true, true);
        delete_menu = menu[0].addItem("Delete", 'D', 0, true, true);
        
        // The Dial Site item and its shortcut are added only when the site connector allows the
        // feature.
        if ( EclipseSiteConnector.canEnableFeature() )
            addDialSiteOption(menu[0]);

        menu[0].addSeparator();
        menu[0].addExitItem();

	menu[1] = new EMenu("Orders",'O', this, this);
	oe_instr_menu = menu[1].addItem("Customer Order Entry Instructions",'I',0, this, false, true);
	menu[1].addItem("Order Entry Prompts", 'P', 0, this, false, true);
        menu[1].addSeparator();
        menu[1].addItem("P/O Validation", 'V', 0, this, false, true);
	menu[1].addItem("Accessible Branches", 'B', KeyEvent.VK_B, this, false, true);
        menu[1].addSeparator();
	menu[1].addItem("Alternate Billing Address", 'A', 0, this, false, true);
        altSTAddressMenu = menu[1].addItem("Alternate Ship-To Addresses", 'S', 0, this, false, true);
	menu[1].addItem("Remote Order Entry Parameters", 'R', 0, this, false, true);
	menu[1].addItem("Points Maintenance", 'o', 0, this, false, true);
	menu[1].addItem("Delivery", 'D', 0, this, false, true);
	menu[1].addItem("Freight Data", 'F', 0, this, false, true);

	menu[2] = new EMenu("Pricing",'P', this, this);
	menu[2].addItem("Credit Controls", 'I', KeyEvent.VK_I, this, false, true);
	menu[2].addItem("Customer Pricing and Printing", 'P', 0, this, false, true);
	menu[2].addItem("Rebate", 'b', 0, this, false, true);
	menu[2].addSeparator();
        // Sales Tax and Tax Groups are enabled when the user holds either the edit or the view
        // key; read-only mode inside them comes later from allowEdit and field-level keys.
        if(!Authorization.checkKey("SOE.TAX.EDIT") && !Authorization.checkKey("CUST.TAX.VIEW")) {
            menu[2].addItem("Sales Tax", 'x', 0, false, false).setEnabled(false);
            menu[2].addItem("Tax Groups", 'G', 0, false, false).setEnabled(false);
        }
        else {
            menu[2].addItem("Sales Tax", 'x', 0, this, false, true);
            menu[2].addItem("Tax Groups", 'G', 0, this, false, true);
        }
	
	menu[3] = new EMenu("Additional", 'A', this, this);
	menu[3].addItem("A/R Summary",'S',0, this, false, true);
        menu[3].addSeparator();
	menu[3].addItem("Additional Address", 'A', 0, this, false, true);
	ent_relation_menu = menu[3].addItem("Entity Relations", 'E', 0, this, false, true);
	menu[3].addItem("Customer Groups", 'G', 0, this, false, true);
	menu[3].addItem("Product Certification", 'P', 0, this, false, true);
	menu[3].addItem("Additional Keywords", 'K', 0 , this, false, true);
	menu[3].addItem("Additional Customer Information", 'M', 0, this, false, true);
	menu[3].addItem("EDI", 'E', 0, this, false, true);
        menu[3].addItem("Customer Notes", 'N', 0, this, false, true); 
	menu[3].addItem("Reminder Notes", 'R', 0, this, false, true);
        menu[3].addItem("Price Lines",'L', 0, this, false, true);
        menu[3].addItem("Branch Overrides",'B', 0, this, false, true);

	if(virtual_supplier_ok)
	    menu[3].addItem("Virtual Supplier", 'U', 0, this, false, true);
	
	menu[3].addSeparator();
	menu[3].addItem("Commission Override", 'C', 0, this, false, true);
	menu[3].addItem("Split Commission Percentages", 't', 0, this, false, true);
	
        if(!Authorization.checkKey("ENTITY.TRIGGER")) {
           menu[3].addItem("Activity Trigger" , 'I', 0, this, false, false).setEnabled(false);
        }
        else {
	   menu[3].addItem("Activity Trigger", 'I', 0, this, false, true);
        }

	menu[3].addItem("Product Zone", 'Z', 0, this, false, true);
	menu[3].addItem("Reorder Pad Excluded Products", 'x', 0, this, false, true);
	menu[3].addItem("Customer Staging Location", 'o', 0, this, false, true);
	menu[3].addItem("Vendor Hold List", 'V', 0, this, false, true);
        menu[3].addItem("Commerce Fee", 'F', 0, this, false, true);
        menu[3].addItem("Customer Ranks", '5', 0, this, false, true);
        menu[3].addItem("Customer Shipping Hold", '6', 0, this, false, true);
    }
    
    private void addDialSiteOption(EMenu menu)
    {
        // The action does nothing until a customer ID is set, then connects to that customer's
        // site.
        EAction action = new EAction(this)
        {
            @Override
            public void runAction(ActionEvent e)
            {
                if(cn != null && cn.length() > 0)
                    EclipseSiteConnector.connectToSite(CustomerMaint.this, cn, 1);
            }
        };
        
        menu.addSeparator();
        menu.addItem("Dial Site", 'A', 0, action, false, true);

        // add associated shortcut key to dial site
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_0, KeyEvent.ALT_MASK);
        ActionMap amap = getActionMap();
        InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        amap.put("DialSite", action);
        imap.put(stroke, "DialSite");
    }

    /**
     * Clear all the fields of the current customer
     */
    @Override
    protected void clearFields()
    {
        // After the inherited clear, the boxes, additional fields, web panel and credit hold
        // banner are reset, and the bill-to field is enabled and required again as for a customer
        // with no type.
        super.clearFields();
        setTitle("Customer Maintenance");

        billto_box.setSelected(false);
        shipto_box.setSelected(false);
        addr_change_box.setSelected(false);
        branch_box.setSelected(false);
        br_cash_box.setSelected(false);
        prospect_box.setSelected(false);
        auto_del_box.setSelected(false);
        po_req_box.setSelected(false);
        rel_req_box.setSelected(false);

        billto_field.setValue("","");
        back_order.setValue("","");
        out_slsperson.setValue("");
        in_slsperson.setValue("");
        ship_via.setValue("");
        frt_in_exempt.setValue("");
        frt_out_exempt.setValue("");
        export_only.setValue("");
        www_panel.setHomePage(new EDynArray(""));
        www_panel.setTableData(new EDynArray(""));
        
        new_item_label.setText("");
        new_item_label.setToolTipText("");
        new_item_label.setIcon(null);
        
        EclipseThreadHelper.threadsafeEnable(billto_field,true);
        addRequiredField(billto_field,MUST_BILLTO);
        clearUDScreens();
    }
    
    private void setCustomerTitle(String cn){
        // The record loads in normal mode, then branch rights may make it view-only.
        setNewItem(false); 
        setEntity(cn, "Customer Maintenance");
        verifyBranchAuthorization();
        
        Runnable doRun = new Runnable()
        {
            @Override
            public void run() 
            {
                boolean totalCreditHold = false;
                String totalCreditMessage = "Total Credit Hold";
                
                // The banner uses the customer's own total hold at CREDIT_INFO 1,12 when it has no
                // bill-to, and the bill-to's flag with a "Bill-To" message otherwise. It only ever
                // sets the banner; clearFields is what empties it.
                if(entity.getField(Entity.BILL_TO).toString().isEmpty()){
                    totalCreditHold = Tools.uniBoolean(new EDynArray(entity.getField(Entity.CREDIT_INFO)).get(1,12).toString());
                }
                else{
                    Entity bill_to = new Entity(entity.getField(Entity.BILL_TO).toString());
                    totalCreditHold = Tools.uniBoolean(new EDynArray(bill_to.getField(Entity.CREDIT_INFO)).get(1,12).toString());
                    totalCreditMessage = "Bill-To Total Credit Hold";
                }
                
                if(totalCreditHold)
                {
                    new_item_label.setIcon(ImageLoader.getImageIcon("exclaim_yield_transparent.png"));
                    new_item_label.setForeground(Color.RED);
                    new_item_label.setText(totalCreditMessage);
                    new_item_label.setToolTipText("Total Credit Hold applies a credit hold to all ship-to entities for a bill-to customer.");
                }
            }
        };
        
        // The banner is changed on the Swing event thread, run directly or queued as in
        // setNewItem.
        if (SwingUtilities.isEventDispatchThread()) 
            doRun.run();
        else
            SwingUtilities.invokeLater(doRun);        
        
    }

    /**
     * Check to see if any changes have been made to the data being displayed and allow the user to save the changes.  Return false if
     * the user cancels or the changes could not be saved.
     */
    private boolean verifySave()
    {
        boolean next_okay = true;

        // A changed zip counts as an edit on its own and must pass the online check before
        // anything else; a failure returns false so the caller stays on the record.
        if(zipCodeValidator.isChanged())
        {
            changed_flag = true; // user may not have done anything else
            if(!zipCodeValidator.doValidateWithService()) // validate the zip code with the service
                return false;
        }

        // The prompt appears only when a field, the contact table or the web table changed;
        // otherwise the method returns true straight away.
        if ( changed_flag || contact_panel.tableHasChanged() || www_panel.tableHasChanged() )
        {
            StringBuffer change_buffer = new StringBuffer();
            
            int ans = EclipseOptionPane.showReasonForChangeDialog("saveCustomer", this, false, change_buffer);
            switch(ans) {
                case EclipseOptionPane.CLOSED_OPTION:
                // Cancel or closing the prompt returns false, telling callers such as nextItem and
                // copyCustomer to stop.
                case EclipseOptionPane.CANCEL_OPTION: {      // cancel
                    next_okay = false;                              // cancel anything that may follow
                    break;
                }
                // Discarding clears changed_flag and card data. For a new item whose ID already
                // has a CUSTOMER record, the entity is updated so the ID can be used again, and
                // the screen leaves new-item mode.
                case EclipseOptionPane.NO_OPTION: { // don't save data
                        changed_flag = false;
                        entity.getAccountManager().cardInfoNotSaved();
                        
                        if(is_new_flag)
                        {   
                            EDynArray oldrec = Tools.readRecord("CUSTOMER", customer_field.getID());
                            // if the record is also a new or exists on the host, update it so that the field can be used again
                            if(oldrec != null)
                                entity.update(this,true, false);
                            setNewItem(false); 
                        }   
                        break;
                }
                // Saving must pass checkCustomerData first; the reason typed into the prompt is
                // passed to the save.
                case EclipseOptionPane.YES_OPTION: {
                    if(!checkCustomerData()) {
                        return false;
                    }
                    LOGGER.debug("Saving Customer data with buffer: " + change_buffer.toString());
                    next_okay = saveCustomerData(change_buffer.toString());
                    break;
                }
            }
        }
        return next_okay;
    }

    /**
     * Test to see if this object and the parameter object contain the same content. For the customer the test is based on the customer (entity) ID.
     *
     * @param src is the object to test contains same information
     * @return boolean true if equal
     */
    @Override
    public boolean contentEquals(Object src)
    {
        // Two windows match only when both have the same non-empty cn and either share the view
        // mode or this one is editable. For example, an editable window for C10 matches a
        // view-only one for C10 and makes it editable, but not the other way round.
        if ( src instanceof CustomerMaint )
        {
            CustomerMaint cm = (CustomerMaint) src;
            if ( cm.cn == null || this.cn == null )
                return false;
            if ( cm.cn.equals("") || this.cn.equals("") )
                return false;
            if ( cm.cn.equals(this.cn) && (cm.view_only == this.view_only || !this.view_only))
            {
                if(!this.view_only)
                    cm.setViewOnly(false);
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean isCustomerMaintenance()
    {
        return true;
    }

    private boolean checkCustomerData()
    {
        // Required fields are checked first; a failure returns at once, without the type and class
        // messages below.
        if(!checkRequiredFields())
            return false;
        
        boolean exit_okay = true;
        
        // At least one of bill-to, ship-to or prospect must be ticked. If none is and a history
        // target was chosen, confirming makes this customer a bill-to with no bill-to of its own;
        // declining, or having no history target, fails with focus on a type box.
        if(!billto_box.isSelected() && !shipto_box.isSelected() && !prospect_box.isSelected())
        {
            if(entity != null && entity.getHistoryEntity() != null && !entity.getHistoryEntity().equals(""))
            {
                int ans = EclipseOptionPane.showConfirmDialog("HistoryMove",this,"You are about to move all history for this entity to another ship-to\n   customer and break the bill-to relationship for this entity.");
                if(ans == EclipseOptionPane.OK_OPTION){
                    billto_box.setSelected(true);
                    billto_field.setValue("","");
                    entity.setField(Entity.BILL_TO,"");
                    prospect_box.setSelected(false);
                }
                else{
                    exit_okay = false;
                    exit_err_msg = new String("Customer type is required.");
                    field_to_focus = billto_box;
                }
            }
            else
            {
               exit_okay = false;
               exit_err_msg = new String("Customer type is required.");
               field_to_focus = shipto_box;
            }
        }
        if(exit_okay)
        {
            // A missing or empty price class fails the check with its own message.
            EDynArray default_class = entity.getField(Entity.CLASS);
            if(default_class == null || default_class.equals(""))
            {
                exit_okay = false;
                exit_err_msg = "No Default Price Class Defined.";
            }

            // A record whose stored ship-to flag is "1" and bill-to flag is not "1" passes this
            // stage whatever the class check found.
            EDynArray is_bill_to = entity.getField(Entity.BILL_TO_FLAG);
            EDynArray is_ship_to = entity.getField(Entity.SHIP_TO_FLAG);
            if(!is_bill_to.equals("1") && is_ship_to.equals("1"))
                exit_okay = true;
        }
        // On failure, focus goes to the stored field when there is one, before the message is
        // shown.
        if(!exit_okay)
        {
            if(field_to_focus != null)
                field_to_focus.requestFocus();
            EclipseOptionPane.showErrorMessage("exit_err_msg", this, exit_err_msg);
        }
        return exit_okay;
    }

    protected boolean saveCustomerData(String reason_for_change)
    {
            // Check that all required fields have values.
            if(!checkRequiredFieldsByRule())
                return false;
        
            // Saving a customer that is not a bill-to, whose bill-to is on total hold and whose
            // USE_DFLT_BT_CR is not "2", asks first; Yes saves the old value aside and sets "2",
            // No cancels the save and returns false.
            if(!billto_box.isSelected()) 
            {
                Entity bill_to = new Entity(billto_field.getID());
                if(Tools.uniBoolean(new EDynArray(bill_to.getField(Entity.CREDIT_INFO)).get(1,12).toString()) && !entity.getField(Entity.USE_DFLT_BT_CR).equals("2"))
                {
                    String btWarnMessage = "The Bill-To assigned to this customer is on Total Credit Hold.\n \nIf you select the "
                            + "Bill-To flag on this screen, the hold will be lifted and the Credit Control Parameters will be "
                            + "automatically changed to Use Bill-To.\n \nDo you want to continue?";

                    int opt = EclipseOptionPane.showConfirmDialog("WarnParentBillTo", this, btWarnMessage, 
                            "Total Credit Hold", EclipseOptionPane.YES_NO_OPTION);

                    if(opt == EclipseOptionPane.YES_OPTION) {                
                        entity.setField(Entity.SAVE_USE_DFLT_BT_CR, entity.getField(Entity.USE_DFLT_BT_CR));
                        entity.setField(Entity.USE_DFLT_BT_CR, "2");
                    }
                    else
                        return false;
                }                
            }
            
            // The entity and every type box and additional field are handed to EntityTools in this
            // fixed order, then user-defined screens and the entity itself are saved with the
            // reason.
            EntityTools.saveCustomerData(entity,
                                         billto_box,
                                         shipto_box,
                                         addr_change_box,
                                         branch_box,
                                         br_cash_box,
                                         prospect_box,
                                         auto_del_box,
                                         po_req_box,
                                         rel_req_box,
                                         export_only,
                                         billto_field, null,
                                         back_order,
                                         out_slsperson,
                                         in_slsperson,
                                         ship_via,
                                         frt_in_exempt,
                                         frt_out_exempt
            );
            saveUDScreen();
            saveEntityData(reason_for_change);

            // After the first save of a new customer, the ID field shows the saved ID and index
            // when it was empty, different or had no display text, and the screen leaves new-item
            // mode.
            if ( is_new_flag ){
                if ( customer_field.getID().equals("") ||      // not an existing customer
                    !customer_field.getID().equals(entity.getID()) || // gave it a new name
                     customer_field.getDisplayString().equals("")
                ) 
                    customer_field.setValue(entity.getID(),entity.getField(Entity.INDEX).toString());
                setNewItem(false);   // customer has been added - set to normal mode
            }

            // When tax copying is on and a tax edit set tax_info_upd, the user is asked whether to
            // copy tax data to the ship-tos. Ship-tos count as present when dcount(253) gives more
            // than one entry, or the single entry is not the customer itself.
            if ( copy_tax_info.equals(1, "1") && tax_info_upd)
            {        
                EDynArray ship_tos = new EDynArray(entity.getField(Entity.SHIP_TOS));
                if ((ship_tos.dcount(253) > 1) ||
                    (!ship_tos.toString().equals("") && !ship_tos.toString().equals(entity.getID()))
                )
                {
                    String msg = "Copy Tax Information to All Related Ship-To Accounts?";
                    if (EclipseOptionPane.showConfirmDialog("CopyTaxInfo", this, msg) == EclipseOptionPane.OK_OPTION)
                    {
                        try
                        {
                            EclipseSubroutine copyTaxInfo =
                                new EclipseSubroutine("COPY.BILLTO.TAX.INFO", 1);
                            copyTaxInfo.setArg(0, entity.getID());
                            copyTaxInfo.call();
                        }
                        catch (SessionException e)
                        {
                            LOGGER.error("Failed to complete subroutine call to COPY.BILLTO.TAX.INFO.", e);
                        }
                    }
                }
            }
            return true;
    }
   
    protected void saveCustomerData()
    {
        // Saves with no reason for change, as used by the Save command and by the Sales Tax
        // command after a sync data change.
        saveCustomerData(null);
    }

    // Checks conditions associated with the two flags. Also gives the user a chance to
    // move all history to another entity. Returns true if the change is allowed
    private boolean checkBTFlagChange(boolean changed_to_bt)
    {
        // A null entity always refuses. Order of checks: a chosen history target refuses, a
        // blocked type change refuses when setting the flag, and a blocked type change when
        // clearing it asks for confirmation; otherwise the change is allowed.
        String         errmsg = "";

	if(entity == null)
	    return false;

        if ( entity.getHistoryEntity() != null && !entity.getHistoryEntity().equals("") )
            errmsg = "Cannot change both ship-to and bill-to flags at the same time on a multi-ship-to entity.";
        else if ( !change_ent_type_ok && changed_to_bt )
            errmsg = "Multiple ship-tos on this bill-to customer.  Cannot set bill-to flag";
        else if ( !change_ent_type_ok )
        {
            errmsg = "This will change history for multiple ship-tos and cannot be reversed.";
            return EclipseOptionPane.showConfirmDialog("ChangeHist", this, errmsg) == EclipseOptionPane.OK_OPTION;
        }

        if ( errmsg != null && !errmsg.equals("") )
        {
            EclipseOptionPane.showErrorMessage("bt_flag_error", this, errmsg);
            return false;
        }

        return true;
    }

    // Checks conditions associated with the two flags. Also gives the user a chance to
    // move all history to another entity. Returns true if the change is allowed
    private boolean checkSTFlagChange(boolean changed_to_st)
    {
        // A null entity always refuses the change.
        if(entity == null)
            return false;

        String errmsg = "";

        // Setting the ship-to flag drops any history target chosen earlier.
        if ( changed_to_st )
            entity.setHistoryEntity(null);
            
        if ( !changed_to_st ) 
        {
            // items refers to the same object as the inherited ship_ent_list, so removing this
            // customer's own ID acts on that list as well.
            EDynArray items = ship_ent_list;       
            int pos = Tools.locate(entity.getID(),items , 1, 0);
            if ( pos >= 0 )
                items.delete(1, pos);
            
            // With no other ship-to left and history on file the change is refused. With more than
            // one, the user picks the history target from a menu of names; with exactly one (or
            // none and no history), that ID becomes the target.
            int st_ct = items.dcount(1);
            if ( st_ct < 1 && entity.hasHistory() )
            {
                errmsg = "Cannot remove ship-to, no ship-to customers left to move history to.";
                EclipseOptionPane.showErrorMessage("ship_to_error", this, errmsg);
                return false;
            } 
            
            else if ( st_ct > 1 )
            {
                try
                {
                    // JAVA.GET.CUS.NAMES turns the remaining IDs into display names for the menu;
                    // a session failure is logged and refuses the change, as does closing the menu
                    // without a choice.
                    EclipseSubroutine getNames =
                        new EclipseSubroutine("JAVA.GET.CUS.NAMES", 2);
     
                    getNames.setArg(0, items);
                    getNames.call();
                    EDynArray disp_vals = new EDynArray(getNames.getArg(1));
                    MenuTableDialog mt = new MenuTableDialog(this, "Select ship-to to move history to", disp_vals, items);
                    mt.showDialog();
                    entity.setHistoryEntity(mt.getSelectedID());
                }
                catch (com.obnedor.SessionException e)
                {
                    LOGGER.error("Failed to complete subroutine call to JAVA.GET.CUS.NAMES.", e);
                    return false;
                }

                if ( entity.getHistoryEntity() == null || entity.getHistoryEntity().equals("") )
                    return false;
            }
            else
                entity.setHistoryEntity(items.toString(1,1));
   
            // With history on file, the user must confirm the irreversible history move; declining
            // clears the target and refuses.
            if ( entity.hasHistory() )
            {
                errmsg = "This may change history and cannot be reversed!";
                if(EclipseOptionPane.showConfirmDialog("ChangeHist2", this, errmsg) == EclipseOptionPane.OK_OPTION)
                    return true;
                else {
                     entity.setHistoryEntity(null);
                     return false;
                }
                 
            }            
            
            // Without history, existing alternate ship-to addresses need confirmation because they
            // are cleared when the flag is removed; declining clears the target and refuses.
            String altAddrs = entity.getField(Entity.ALT_ST_ADDRS).toString();
            if(!StringUtils.isEmpty(altAddrs)){
                errmsg = "This will remove all Alternate Ship-To Addresses!";
                if(EclipseOptionPane.showConfirmDialog("removeAltSTAddrs", this, errmsg) == EclipseOptionPane.OK_OPTION)
                    return true;
                else {
                     entity.setHistoryEntity(null);
                     return false;
                }
            }
        }
        return true;
    }

    /** Returns fax phone number
     *
     *  @return  The fax number we find
     *  @return empty string when no fax is found
     */
    public String getFaxNumber()
    {
        // Rows are scanned in order and the first whose type column contains FAX in any case wins;
        // for example a type of "Home Fax" returns that row's number column.
        EclipseTable phone_table = company_table.getTable();
        for(int i = 0; i < phone_table.getRowCount(); i++)
        {
            if((phone_table.getIDValueAt(i, 0)).toUpperCase().indexOf("FAX") >= 0)
                return phone_table.getIDValueAt(i, 1);
        }
        return "";
    }
    @Override
    protected void showBranchMaintDialog()
    {
        // Branch maintenance opens read-only unless the screen can edit and the BRANCHES key
        // allows it.
        showBranchMaintDialog(!allowEdit() || !isAuthorizedToEdit(BRANCHES));
    }
    @Override
    protected void showOEInstructions()
    {
        // Order entry instructions follow the same rule under the OE_INSTRUCTIONS key.
        showOEInstructions(!allowEdit() || !isAuthorizedToEdit(OE_INSTRUCTIONS));
    }

    protected void checkSplitComms(String sls_type)
    {
        int split_pos;
        // The editor opens only when the salesperson type is found in COMM_TYPES, so a customer
        // with no split for that type sees nothing.
        split_pos = entity.getField(Entity.COMM_TYPES).locate(sls_type,1,1);	
        if(split_pos > 0)
            editSplitPercentages("There are split commissions in effect for \n this salesperson - Please review.", 
                sls_type);
    }

    protected void editSplitPercentages(String init_msg, String init_tab) 
    {
            // Read-only under allowEdit and the shared ADDITIONAL key; a "save" replaces the
            // entity and marks the record changed.
            boolean vonly = !allowEdit() || !isAuthorizedToEdit(SPLIT_COMM);
	    SalepersonPercentage sp = new SalepersonPercentage(entity, vonly, init_msg, init_tab);
	    EclipseWindowController.showDialog(this, sp, true, true);
	    if(sp.getReturnValue().equals("save"))
	    {
		entity = sp.getEntity();
		changed_flag = true;
	    }
    }

    private void disableProspectFields(){

        // Disables every customer-only field and box for prospect-level users; they stay disabled
        // until something enables them again, such as the threadsafeEnable calls in
        // displayCheckBoxes and clearFields.
        billto_field.setEnabled(false); 
        back_order.setEnabled(false);
        out_slsperson.setEnabled(false);
        out_slsperson.setEnabled(false);
        in_slsperson.setEnabled(false);
        ship_via.setEnabled(false);
        frt_out_exempt.setEnabled(false);
        frt_in_exempt.setEnabled(false);
        export_only.setEnabled(false);
        billto_box.setEnabled(false);        
        shipto_box.setEnabled(false); 
        addr_change_box.setEnabled(false); 

        branch_box.setEnabled(false); 
        br_cash_box.setEnabled(false); 
        prospect_box.setEnabled(false); 
        po_req_box.setEnabled(false); 
        rel_req_box.setEnabled(false); 
        auto_del_box.setEnabled(false);     
    }
    
    private void disableMenus(){
        
        // Items of the File menu whose text is in this list stay usable; New is kept only above
        // prospect level 1, and Save, Copy and Delete only when the screen can edit.
        List<String> validMenus = new ArrayList<>();
        validMenus.add("Maintenance Log");
        validMenus.add("Exit");
        if(sec_prospect_level > 1)
            validMenus.add("New");
        if(allowEdit()){
            validMenus.add("Save");
            validMenus.add("Copy");
            validMenus.add("Delete");
        }
        
        // Every other item in File is disabled one by one, and every other menu is disabled as a
        // whole.
        for(int i = 0; i < menu.length; i++){
            EMenu tempMenu = menu[i];
            if(tempMenu.getText().equals("File")){
                for(int j = 0; j < tempMenu.getItemCount(); j++){
                    if(tempMenu.getItem(j) != null && !validMenus.contains(tempMenu.getItem(j).getText()))
                        tempMenu.getItem(j).setEnabled(false);
                }
            }
            else
                tempMenu.setEnabled(false);
        }
    }
    
    private boolean allowEdit(){
        
        // Editing is refused in view-only mode and for users at customer level 1 with prospect
        // level 2 or more.
        if(view_only)
            return false;
        
        if(sec_level == 1 && sec_prospect_level >= 2)
            return false;
        
        return true;
    }

    private void verifyBranchAuthorization()
    {
        // View-only screens skip the branch check since they cannot edit anyway.
        if(isViewOnly())
            return;
        
        // Level 1 allows editing only when the customer's home branch equals the user's home
        // branch from INITIALS, or is empty. Level 2 allows it when the home branch is among the
        // user's authorized branches, or empty. Any other outcome makes the screen view-only.
        if(sec_branch_level >=1 && sec_branch_level<=2)
        {
            EDynArray user = Tools.readRecord("INITIALS", EclipseSession.getUserID());        
            String customerHomeBranch = entity.getField(Entity.HOME_BR).toString();
            String entityHomeBranch = user.get(Initials.HOME_BRANCH).toString();
            
            if(sec_branch_level == 1 && entity != null)
            {
                if(customerHomeBranch.equals(entityHomeBranch)||customerHomeBranch.equals(""))
                    return;
                
            }
            else if(sec_branch_level == 2 && entity != null)
            {
                EDynArray user_branches = user.get(Initials.AUTH_BRANCHES).raise(1);
                if(user_branches.locate(customerHomeBranch,1)>0 || customerHomeBranch.equals(""))  
                return;
            }

            setViewOnly(true);
        }
    }
    
    // Determines whether the Total Credit Hold value needs to change and records the
    // kind of change in the customer's credit info
    private void setTotalCreditHold(EDynArray previousTotalCreditHold, String type) {     
        
        // Starts from a copy of the current credit info; position 13 records the kind of change
        // for the save, and each case below sets it.
        credit_info = new EDynArray(entity.getField(Entity.CREDIT_INFO));
        
        switch(type)
        {
            // "Bill To" clears a set total hold at position 12 and records "Bill To"; when the
            // hold was not set, only "No Changes" is recorded.
            case "Bill To":
                credit_info.set(1, 13, "No Changes");
                if(Tools.uniBoolean(entity.getField(Entity.CREDIT_INFO).get(1, 12)))
                {
                    credit_info = new EDynArray(entity.getField(Entity.CREDIT_INFO));
                    credit_info.set(1, 12, "0");
                    credit_info.set(1, 13, "Bill To");
                    entity.setField(Entity.CREDIT_INFO, credit_info);                
                }
                break;
            // "Total Hold" needs the credit info copied before the dialog. When position 12
            // differs between old and new, position 12 ends holding the new value and 13 records
            // "Total Hold"; for example an old "1" and a new "0" leave "0" with "Total Hold".
            case "Total Hold":
                credit_info.set(1, 13, "No Changes");
                if (!previousTotalCreditHold.get(1, 12).equals(entity.getField(Entity.CREDIT_INFO).get(1, 12))){ 
                    if(Tools.uniBoolean(previousTotalCreditHold.get(1, 12))){
                        credit_info.set(1, 12, "0");
                        credit_info.set(1, 13, "Total Hold");
                    }
                    else{
                        credit_info.set(1, 12, "1"); 
                        credit_info.set(1, 13, "Total Hold");
                    }
                }
                break;
            // Any other type records "No Changes" and leaves the hold flag alone.
            default:
                credit_info.set(1, 13, "No Changes");
                break;
        }      
        
        entity.setField(Entity.CREDIT_INFO, credit_info);
    }
    
    /**
     * Set by tax edits on a bill-to and read by saveCustomerData to decide whether to offer
     * copying tax data to the ship-tos.
     */
    private Boolean tax_info_upd = false;
    private EDynArray copy_tax_info; 
    /**
     * Set in createMenus from the add-on check and read by the Virtual Supplier command.
     */
    protected boolean virtual_supplier_ok =false;
    /**
     * Option passed to the three-argument constructor; only "Credit Controls" is acted on, by
     * openScreens.
     */
    private String option_to_open = "";
    /**
     * When non-empty, passed to the credit controls dialog as its selected option.
     */
    private String ext_option = "";
    private boolean selectBranch = false;
    /**
     * Working copy of CREDIT_INFO rebuilt on each setTotalCreditHold call and written back to the
     * entity at its end.
     */
    private EDynArray credit_info;

    /**
     * Code-and-text list in the same order and pairs as bo_ids and bo_dis; createAddlPanel
     * converts its commas and hyphens into separators.
     */
    private static final String STAT_LIST = "C - Call When Complete,H - Ship When Complete,A - Ship When Available,L - Call When Available,"
                                           +"M - Ship Item Complete,X - Cancel";
    
    private CustomerTaxGroup customerTaxGroupDialog = null;
    
    /**
     * Message shown when the required bill-to field is empty; the same text is used wherever the
     * bill-to requirement is added.
     */
    public  static final String MUST_BILLTO = "There is no Bill-To information for this customer. You must specify a Bill-To.";
    /**
     * Field-level security keys. Index 0 is empty so the named constants below start at 1; for
     * example CUST_NAME is INNAME at index 1 and SPA is at index 49, the last entry.
     */
    public static final String[] CTRL_NAMES = {"", "INNAME", "INADDR1", "INADDR2", "INCITY", "INZIP", "INSORT", "INBT",
    "INSNAME", "INCONT", "INPHN", "INET1","INET2", "INET3","INET4", "INPROS","INPOREQ", "INDEL", "INBALF", "INBOS",
    "INSLSMN", "INOSLSM", "INVIA"	, "INFGHTIN", "INFGHT", "CLASSIFY", "WWW", "ACL", "ADDL", "CREDIT", "PRICING",
    "TAXEX"	, "EXP.GRPS"	, "REBATE", "CUST.PN", "REMOTE", "EDI", "DEL.CUS", "DISP.LOG", "CONTACT", "COPYIT", "BRANCHES",
    "SHIP.INS", "DEL.SEQ","PLINES", "NOTES", "UET", "EFT", "EXPORT", "SPA"};
    
    public static final String CUST_NAME = CTRL_NAMES[1];
    public static final String ADDRESS1 = CTRL_NAMES[2];
    public static final String CITY = CTRL_NAMES[4];
    public static final String ZIP = CTRL_NAMES[5];
    public static final String SORT_BY = CTRL_NAMES[6];
    public static final String BILL_TO_ENTITY = CTRL_NAMES[7];
    public static final String INDEX = CTRL_NAMES[8];
    public static final String CONTACT_TYPE = CTRL_NAMES[9];
    public static final String CONTACT_PHONE = CTRL_NAMES[10];
    public static final String BILL_TO = CTRL_NAMES[11];
    public static final String SHIP_TO = CTRL_NAMES[12];
    public static final String ADDR_CHANGE = CTRL_NAMES[12];
    public static final String BRANCH = CTRL_NAMES[13];
    public static final String BRANCH_CASH_ACCOUNT = CTRL_NAMES[14];
    public static final String PROSPECT = CTRL_NAMES[15];
    public static final String PO_REL_NUM_REQ = CTRL_NAMES[16];
    public static final String AUTO_DELETE = CTRL_NAMES[17];
    public static final String STATEMENT_TYPE = CTRL_NAMES[18];
    public static final String BO_STATUS = CTRL_NAMES[19];
    public static final String OUTSIDE_SALES = CTRL_NAMES[20];
    public static final String INSIDE_SALES = CTRL_NAMES[21];
    public static final String SHIP_VIA = CTRL_NAMES[22];
    public static final String FRT_IN_EXEMPT = CTRL_NAMES[23];
    public static final String FRT_OUT_EXEMPT = CTRL_NAMES[24];
    public static final String CLASSIFY = CTRL_NAMES[25];
    public static final String WWW = CTRL_NAMES[26];
    public static final String ACCESS = CTRL_NAMES[27];
    public static final String ADDITIONAL = CTRL_NAMES[28];
    public static final String CREDIT = CTRL_NAMES[29];
    public static final String PRICING = CTRL_NAMES[30];
    public static final String TAX = CTRL_NAMES[31];
    public static final String TAX_GROUPS = CTRL_NAMES[32];
    public static final String REBATE = CTRL_NAMES[33];
    public static final String PART_NUM = CTRL_NAMES[34];
    public static final String REMOTE = CTRL_NAMES[35];
    public static final String EDI = CTRL_NAMES[36];
    public static final String DELETE = CTRL_NAMES[37];
    public static final String LOG = CTRL_NAMES[38];
    public static final String CONTACTS = CTRL_NAMES[39];
    public static final String COPY = CTRL_NAMES[40];
    public static final String BRANCHES = CTRL_NAMES[41];
    public static final String OE_INSTRUCTIONS = CTRL_NAMES[42];
    public static final String DELIVERY = CTRL_NAMES[43];
    public static final String PRICE_LINES = CTRL_NAMES[44];
    public static final String NOTES = CTRL_NAMES[45];
    public static final String UET = CTRL_NAMES[46];
    public static final String EFT = CTRL_NAMES[47];
    public static final String EXPORT = CTRL_NAMES[48];
    public static final String SPA = CTRL_NAMES[49];
    
    /**
     * These aliases all share the ADDITIONAL key, so one right at index 28 governs every dialog
     * listed here; separating one needs its own key in CTRL_NAMES.
     */
    public static final String MISC_CUST_INFO = ADDITIONAL;
    public static final String POINTS_MAINT = ADDITIONAL;
    public static final String PRODUCT_CERT = ADDITIONAL;
    public static final String OE_PROMPTS = ADDITIONAL;
    public static final String FREIGHT_DATA = ADDITIONAL;
    public static final String CUST_GROUPS = ADDITIONAL;
    public static final String ACTIVITY_TRIGGERS = ADDITIONAL;
    public static final String PRODUCT_ZONES = ADDITIONAL;
    public static final String ALT_BILL_ADDR = ADDITIONAL;
    public static final String LOT = ADDITIONAL;
    public static final String SPLIT_COMM = ADDITIONAL;
    public static final String COMM_OVERRIDE = ADDITIONAL;
    public static final String ADDL_KEY_WORDS = ADDITIONAL;
    public static final String REMIND_NOTES = ADDITIONAL;
    public static final String REORD_PAD_EXCL_PROD = ADDITIONAL;
    public static final String VIRTUAL_SUPPLIER = ADDITIONAL;
    public static final String PO_VALIDATION = ADDITIONAL;
    public static final String STAGING_LOCS = ADDITIONAL;
    public static final String BRANCH_OVERRIDES = ADDITIONAL;
    public static final String AR_SUMMARY = ADDITIONAL;
    public static final String VEN_HOLD_LIST = ADDITIONAL;
    public static final String GL_OVERRIDE = ADDITIONAL;
    public static final String ADDL_ADDRESS = ADDITIONAL;
    public static final String CUS_RANKS = ADDITIONAL;
    public static final String ALT_SHIP_ADDR = ADDITIONAL;
    public static final String COMMERCE_FEE = ADDITIONAL;
    private static final Logger LOGGER = Logger.getLogger(CustomerMaint.class);
    
}
