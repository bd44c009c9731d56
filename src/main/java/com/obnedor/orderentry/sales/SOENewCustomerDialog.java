/*
 * Collects the details for a new sales-order customer and hands order entry the bill-to and
 * ship-to ids it should use. initContent must run first: it calls createInputFields, which builds
 * the inputs, links the address inputs to one ZipCodeValidator and prepares a blank or copied
 * Entity record. frameOpened then checks authorization, may prompt for a branch, and pre-fills the
 * name or phone. Entering a phone number normalises it and offers matching customers; picking one
 * sets bt_cn and st_cn and closes the dialog. Otherwise OK, Full Record or the save prompt in
 * windowCloseAllowed runs closeOK, which writes the new record once. return_option, cus_ok, bt_cn
 * and st_cn carry the outcome to getReturnValue, getBT and getST.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.addon.maps.MapHandler;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Entity;
import com.obnedor.inputs.AddressComponentInput;
import com.obnedor.inputs.AddressInputArea;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.ZipCodeValidator;
import com.obnedor.inputs.ZipcodeInputField;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.FieldLevelSecurity;
import com.obnedor.maintenance.PhoneTableMaintenance;
import com.obnedor.maintenance.WWWTableMaintenance;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 *
 * This class was created for use with SOE.
 * The user will be prompted for a phone number.  If a duplicate customer is found,
 * the user will have an option of selecting it or adding a new customer.
 * 
 */
public class SOENewCustomerDialog extends ContentPane implements ActionListener, InputChangeListener {
    
    /**
     * Creates new SOE New Customer Dialog
     * 
     * @param brch branch for the customer
     */
    public SOENewCustomerDialog(String brch) {
        // Passes an empty entity, so no existing record is copied into the new customer.
        this(brch, "");
    }

    /**
     * Creates new SOE New Customer Dialog
     * 
     * @param brch branch for the customer
     * @param ent entity whose record is used as the starting point for the customer
     */
    public SOENewCustomerDialog(String brch, String ent) {
        // The empty initial value makes frameOpened skip pre-filling, so INITIAL_CUSTOMER_NAME has
        // no effect here; non order-entry customers stay hidden in the duplicate search.
        this(brch, ent, "", INITIAL_CUSTOMER_NAME, true);
    }
    /**
     * Creates new SOE New Customer Dialog
     * 
     * @param brch branch for the customer
     * @param initVal Initial value
     * @param initType int type of initial value (INITIAL_CUSTOMER_NAME or INITIAL_CUSTOMER_PHONE)
     */
    public SOENewCustomerDialog(String brch, String initVal, int initType) {
        // No entity is copied; initVal is truncated and placed in the name or phone input by
        // frameOpened, depending on initType.
        this(brch, "", initVal, initType, true);
    }

    /**
     * Creates new SOE New Customer Dialog
     * 
     * @param brch branch for the customer
     * @param ent entity whose record is used as the starting point for the customer
     * @param initVal Initial value
     * @param initType int type of initial value (INITIAL_CUSTOMER_NAME or INITIAL_CUSTOMER_PHONE)   
     * @param hideNoOe boolean flag for hiding non order-entry customers
     */
    public SOENewCustomerDialog(String brch, String ent, String initVal, int initType, boolean hideNoOe) {
        // Only stores values here; createInputFields reads branch and entity later, when it builds
        // new_cus.
        branch = brch;
        entity = ent;
        initialValue = initVal;
        initialType = initType;
        hideNoOeCus = hideNoOe;
    }

    /**
     * User entered new customer and clicked OK or no customer and clicked Cancel
     */
    @Override
    public String getReturnValue() {
        // Holds OK_OPTION or CANCEL_OPTION once frameOpened has run; it is null before that and
        // briefly "" during the Full Record loop.
        return return_option;
    }

    
    @Override
    public String getTitle() {
        return "New Customer";
    }

    /**
     * Checks authorization
     */
    @Override
    public void frameOpened(EclipseFrameEvent e) {
        // Defaults to cancel, so any close that does not reach an OK path reports Cancel.
        return_option = CANCEL_OPTION;

        EDynArray u = null;

        boolean branchValid = true;

        sec_level = Authorization.getLevel("CUSTOMER.MAINT");
        // When this control flag is set, creating a customer needs CUSTOMER.MAINT level 2 instead
        // of level 1; for example, a level 1 user is refused only when the flag is on.
        boolean restrictCusCreation = Tools.readControlRecord("RESTRICT.NEW.CUS.WIDGET").toBoolean(1, 1);
        if (restrictCusCreation && (sec_level < 2)) {
            EclipseOptionPane.showErrorMessage("auth_error2", this, "You are not authorized to create a new customer.  You require the authorization key 'CUSTOMER.MAINT' to be equal or greater than 2.");
            closeWindow(false);
        }

        // A level below 1 also lets windowCloseAllowed close the window without the save prompt.
        if (sec_level < 1) {
            EclipseOptionPane.showErrorMessage("auth_error", this, "You are not authorized to create a new customer.  You require the authorization key 'CUSTOMER.MAINT' to be equal or greater than 1.");
            closeWindow();
        }

        if ((branch == null) || ("".equals(branch))) {
            branchValid = false;
        }

        // Prompts when setBranchPromptNeeded(true) was called or no branch was passed. Cancelling
        // or leaving the field blank sets cus_ok, so the window closes with no save prompt; the
        // branch falls back to "1" only when none was passed in.
        if (branch_prompt_needed || !branchValid) {
            BranchInputField br_field = new BranchInputField("Branch", 10, false, false);
            u = EclipseOptionPane.showInputDialog("frameOpened", this, "Enter Price Branch", br_field);
            String enteredBranch = br_field.getID();
            if ((u == null) || (u.equals(1, ""))) {
                cus_ok = true;
                if (!branchValid) {
                    branch = "1";
                }
                closeWindow();
            } else {
                branch = enteredBranch;
            }
        }

        // Values are cut to the input widths: 35 characters for a name and 12 for a phone in
        // 999-999-9999 form. A 40-character name keeps its first 35 characters and is copied into
        // Index as well.
        if (!initialValue.equals("")) {
            if (initialType == INITIAL_CUSTOMER_NAME) {
                int cusNameLength = initialValue.length();
                if (cusNameLength > 35) {
                    this.initialValue = initialValue.substring(0, 35);
                }
                name_input.setValue(this.initialValue);
                index_input.setValue(this.initialValue);
            } else if (initialType == INITIAL_CUSTOMER_PHONE) {
                int cusPhoneLength = initialValue.length();
                if (cusPhoneLength > 12) {
                    this.initialValue = initialValue.substring(0, 12);
                }
                phone_input.setValue(this.initialValue);
            }

        }

        // Field level security is applied only when this control flag is on and the user's
        // CUSTOMER.MAINT.LEVEL settings actually restrict something.
        boolean checkCusLevelAccess = Tools.readControlRecord("CUS.LVL.ACCS.SOE.NEW.CUS").toBoolean(1, 1);

        if (checkCusLevelAccess) {
            // field level security
            fld_lvl_security = new FieldLevelSecurity(this, "CUSTOMER.MAINT.LEVEL", 2, "CUSTOMER.MAINT.LEVEL");
            if (fld_lvl_security.hasRestrictions()) {
                initializeFieldLevelSecurity();
            }
        }
    }

    /**
     * Maps nine inputs to their CustomerMaint field ids and then lets secureComponents apply the
     * restrictions. Phone, state, country, SIC code and select code are not registered, so they
     * are never restricted here.
     */
    private void initializeFieldLevelSecurity() {
        if ((fld_lvl_security != null) && fld_lvl_security.hasRestrictions()) {
            fld_lvl_security.addSecureComponent(name_input, CustomerMaint.CUST_NAME);
            fld_lvl_security.addSecureComponent(index_input, CustomerMaint.INDEX);
            fld_lvl_security.addSecureComponent(address_input, CustomerMaint.ADDRESS1);
            fld_lvl_security.addSecureComponent(city_input, CustomerMaint.CITY);
            fld_lvl_security.addSecureComponent(zip_input, CustomerMaint.ZIP);
            fld_lvl_security.addSecureComponent(sortby_input, CustomerMaint.SORT_BY);
            fld_lvl_security.addSecureComponent(exempt_input, CustomerMaint.TAX);
            fld_lvl_security.addSecureComponent(in_sls_input, CustomerMaint.INSIDE_SALES);
            fld_lvl_security.addSecureComponent(out_sls_input, CustomerMaint.OUTSIDE_SALES);
            fld_lvl_security.secureComponents();
        }
    }

    /**
     * Called from initContent before any layout, because the layout and frameOpened both use the
     * inputs created here.
     */
    protected void createInputFields() {
        phone_input = new InputField("Phone Number", null, 12, false);
        // Phone is the only input registered as required this way; the other mandatory inputs are
        // checked one at a time in closeOK.
        addRequiredField(phone_input, "Phone Number is required.");
        
        name_input = new com.obnedor.inputs.InputField("Name", new Validation(), 35, true);
        index_input = new com.obnedor.inputs.InputField("Index", new Validation(), 35, true);
        city_input = new AddressComponentInput("City",new Validation(), 35, true);
        country_input = new AddressComponentInput("Country",new Validation(), 10, true);
        state_input = new AddressComponentInput("state",null,8, true);
        // The zip and address inputs share addressInfo with the validator built below, so all of
        // them read and write one set of address details.
        zip_input = new ZipcodeInputField("Zip Code",addressInfo);
        sortby_input = new com.obnedor.inputs.InputField("Sort By", new Validation("", "MCU"), 20, true);
        in_sls_input = new com.obnedor.inputs.InputField("In Salesperson", new Validation("S:VERF.SALESMAN", "MCU"), 20, true);
        out_sls_input = new com.obnedor.inputs.InputField("Out Salesperson", new Validation("S:VERF.SALESMAN", "MCU"), 20, true);
        exempt_input = new com.obnedor.inputs.InputField("Exempt", new Validation(), 20, true);
        sel_code_input = new com.obnedor.inputs.InputField("Select Code", new Validation("C:VALID.CUS.SEL.CODES", ""), 20, true);
        sic_code_input = new com.obnedor.inputs.InputField("SIC Code", new Validation(), 20, true);
        address_input = new AddressInputArea("Address", 2, 35,addressInfo);

        // Latitude and longitude are 7-wide numeric inputs; negatives are allowed further down so
        // that coordinates south of the equator or west of Greenwich can be entered.
        latitude_input = new NumberInput("latitudeField", 7, false);
        longitude_input = new NumberInput("longitudeField", 7, false);

        mapUtility = new MapHandler();
        // State and country start read-only; normally the zip validator fills them in.
        state_input.setEditable(false);
        state_input.setEnabled(false);
        country_input.setEditable(false);
        country_input.setEnabled(false);
        
        // The validator reports changes to inputValueChanged. Those events match neither the name
        // input nor the phone input, so that method ignores them.
        validator = new ZipCodeValidator(zip_input,city_input,state_input,country_input,address_input,addressInfo, null, null);
        validator.setPromptForZip4Override(false);
        validator.addInputChangeListener(this);
        validator.setParent(this);
        
        city_input.setValidator(validator);
        state_input.setValidator(validator);
        country_input.setValidator(validator);
        zip_input.setValidator(validator);
        address_input.setValidator(validator);
        
        // Manual state and country entry is opened up only when the validator runs in a non-zero
        // mode and international addresses are disabled.
        if (validator.getMode() != 0 && !ZipCodeValidator.isInternationalAddressEnabled()) { 
            state_input.setEnabled(true);
            state_input.setEditable(true);
            country_input.setEnabled(true);
            country_input.setEditable(true);
        }

        addIDOnlyComponent(latitude_input);
        addViewOnlyComponent(latitude_input);
        latitude_input.setNegativesAllowed(true);
        latitude_input.addInputChangeListener(this);
        addIDOnlyComponent(longitude_input);
        addViewOnlyComponent(longitude_input);
        longitude_input.setNegativesAllowed(true);
        longitude_input.addInputChangeListener(this);
        
        viewMap = new EButton("view_button",EclipseIcon.MAP_ALT.getImage(16.0F, EclipseColorManager.TEAL));
        viewMap.setMnemonic('m');
        viewMap.setToolTipText("View Map");
        viewMap.setActionCommand("View Map");
        viewMap.addActionListener(this);
        viewMap.setVerifyInputWhenFocusTarget(false); // allow buttons to be clicked with out requiring input verification
        viewMap.setFocusable(false);
        
        // The map button is disabled when the map service is off, unless the pane is view-only.
        if (!this.mapUtility.isMapServiceEnabled() && !isViewOnly()) {
        	viewMap.setEnabled(false);
        }

        // The record is created for the branch known at this point; a branch chosen later in
        // frameOpened's prompt is not applied to it.
        new_cus = Entity.createNewEntity("SOE", branch);

        // Copies the whole record of the given entity. The clearing below blanks name, address,
        // tax exemption number and similar fields, while values such as salespersons, SIC code,
        // select code and country carry over.
        if (!entity.equals("")) {
            Entity temp = new Entity(entity);
            new_cus.setRec(temp.toString());
        }

        // clear the fields that must not be carried over from the copied record
        new_cus.setField(Entity.NAME, "");
        new_cus.setField(Entity.ADDRESS, "");
        new_cus.setField(Entity.INDEX, "");
        new_cus.setField(Entity.CITY, "");
        new_cus.setField(Entity.STATE, "");
        new_cus.setField(Entity.ZIP_CODE, "");
        new_cus.setField(Entity.SORTBY, "");
        new_cus.setField(Entity.SHIP_TOS, "");
        new_cus.setField(Entity.TAX_EXP_NUM, "");
        new_cus.setField(Entity.BR_CASH_ACCT_FLAG, "");

        // Shows the prepared record: cleared fields appear blank, and fields carried over from a
        // copied entity show their copied values.
        name_input.setValue(new_cus.getField(Entity.NAME));
        address_input.setValue(new_cus.getField(Entity.ADDRESS));
        index_input.setValue(new_cus.getField(Entity.INDEX));
        city_input.setValue(new_cus.getField(Entity.CITY));
        state_input.setValue(new_cus.getField(Entity.STATE));
        country_input.setValue(new_cus.getField(Entity.COUNTRY));
        zip_input.setValue(new_cus.getField(Entity.ZIP_CODE));
        sortby_input.setValue(new_cus.getField(Entity.SORTBY));
        exempt_input.setValue(new_cus.getField(Entity.TAX_EXP_NUM));
        in_sls_input.setValue(new_cus.getField(Entity.SALESMAN_IN));
        out_sls_input.setValue(new_cus.getField(Entity.SALESPERSON));
        sic_code_input.setValue(new_cus.getField(Entity.SIC_CODE));
        sel_code_input.setValue(new_cus.getField(Entity.CUS_SEL_CODE));

        // Only phone and name changes drive logic in inputValueChanged; latitude, longitude and
        // validator events reach it but are ignored there.
        phone_input.addInputChangeListener(this);
        name_input.addInputChangeListener(this);

        // Without SOE.TAX.EDIT the tax exemption number stays at whatever was loaded into it.
        if (!Authorization.checkKey("SOE.TAX.EDIT")) {
            exempt_input.setEditable(false);
            exempt_input.setEnabled(false);
        }

        // Salesperson inputs are editable with CUSTOMER.MAINT above level 1, or with
        // SLSMN.CUSTOMER.MAINT at level 3 or more. At level 2 they are editable only if the user
        // is the in or out salesperson on the copied record; for example, a user whose id equals
        // the copied SALESMAN_IN can edit them.
        boolean cus_edit_ok = false;
        if (Authorization.checkKey("CUSTOMER.MAINT")) {
            if (Authorization.getLevel("CUSTOMER.MAINT") > 1) {
                cus_edit_ok = true;
            } else if (Authorization.checkKey("SLSMN.CUSTOMER.MAINT")) {
                int sls_lvl = Authorization.getLevel("SLSMN.CUSTOMER.MAINT");
                System.out.println("sls_lvl = " + sls_lvl);
                if (sls_lvl >= 3) {
                    cus_edit_ok = true;
                } else {
                    if (sls_lvl == 2) {//check if they are an in or out salesperson for this customer
                        String new_in = new_cus.getField(Entity.SALESMAN_IN).toString();
                        String new_out = new_cus.getField(Entity.SALESPERSON).toString();
                        String uid = EclipseSession.getUserID();
                        boolean in_ok = uid.equals(new_in);
                        boolean out_ok = uid.equals(new_out);
                        if (in_ok || out_ok) {
                            cus_edit_ok = true;
                        }
                    }
                }
            }
        }

        if (cus_edit_ok == false) {
            in_sls_input.setEditable(false);
            in_sls_input.setEnabled(false);
            out_sls_input.setEditable(false);
            out_sls_input.setEnabled(false);
        }
    }

    /**
     * The GridBagConstraints object is reused for every add, so each component takes whatever
     * values the preceding assignments left. Changing the order of these statements moves
     * components in the grid.
     */
    public void initContent() {
        createInputFields();

        // prepare original panels and layouts
        JPanel center_panel = new JPanel(new GridBagLayout());

        JPanel top_panel = new JPanel(new BorderLayout(5, 5));
        JPanel bottom_panel = new JPanel(new BorderLayout(0, 0));

        top_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

        GridBagConstraints gc = new GridBagConstraints();

        // build top panel
        top_panel.add(new JLabel("Phone"), BorderLayout.WEST);
        top_panel.add(phone_input, BorderLayout.CENTER);
        top_panel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.SOUTH);

        gc.gridheight = 1;
        // Labels occupy columns 0 and 1; the inputs start at column 2.
        gc.gridwidth = 2;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = gc.BOTH;
        gc.anchor = gc.NORTHWEST;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.insets = new Insets(5, 5, 0, 5);


        center_panel.add(new JLabel("Name"), gc);

        gc.gridy++;
                                
        center_panel.add(new JLabel("Index"), gc);

        gc.gridy++;
        gc.fill = gc.NONE;
        center_panel.add(new JLabel("Address"), gc);

        // Skips two rows because the address scroll pane spans rows 2 and 3.
        gc.gridy += 2;
        gc.fill = gc.BOTH;

        center_panel.add(Tools.createLabel("City", 'C', city_input), gc);

        gc.gridy++;


        center_panel.add(new JLabel("Zip"), gc);

        gc.gridy++;
        
        center_panel.add(new JLabel("Latitude"), gc);
        
        // Skips the latitude row (6) and the View Map row (7), so Sortby lands on row 8.
        gc.gridy += 2;

        center_panel.add(new JLabel("Sortby"), gc);

        gc.gridy++;
        center_panel.add(new JLabel("Exempt"), gc);

        gc.gridy++;
        center_panel.add(new JLabel("In Slsperson"), gc);

        gc.gridy++;
        center_panel.add(new JLabel("Out Slsperson"), gc);

        gc.gridy++;
        center_panel.add(new JLabel("SIC Code"), gc);

        gc.gridy++;
        gc.insets = new Insets(5, 5, 5, 5);
        center_panel.add(new JLabel("Sel Code"), gc);


        // second column
        gc.gridy = 0;
        // Rows run as follows: 0 name, 1 index, 2-3 address, 4 city and state, 5 zip and country,
        // 6 latitude and longitude, 7 map button, then sortby to select code on rows 8 to 13.
        gc.gridx = 2;
        gc.weightx = 1.0;
        gc.gridwidth = 4;
        gc.insets = new Insets(5, 0, 0, 5);

        center_panel.add(name_input, gc);

        gc.gridy++;
        center_panel.add(index_input, gc);

        gc.gridy++;
        gc.gridheight = 2;
        gc.weighty = 1.0;
        // Only the address area has a vertical weight, so it takes any extra height when the
        // window grows.
        center_panel.add(new JScrollPane(address_input), gc);


        gc.gridy += 2;
        gc.weighty = 0.0;
        gc.gridheight = 1;
        gc.gridwidth = 2;
        center_panel.add(city_input, gc);


        gc.gridx += 2;
        gc.weightx = 0.0;
        gc.gridwidth = 1;

        center_panel.add(new JLabel("State"), gc);


        gc.gridx += 1;
        gc.weightx = 1.0;
        center_panel.add(state_input, gc);

        gc.gridy++;
        gc.gridx = 2;
        gc.gridwidth = 2;
        gc.weightx = 1.0;
        center_panel.add(zip_input, gc);
        
        gc.gridy++;
        gc.gridwidth = 2;
        gc.weightx = 0.0;
        center_panel.add(latitude_input, gc);
        
        gc.gridx += 2;
        gc.weightx = 0.0;
        gc.gridwidth = 1;
        center_panel.add(new JLabel("Longitude"), gc);
        
        gc.gridx += 1;
        gc.weightx = 1.0;
        center_panel.add(longitude_input, gc);
        
        // gridx is still 5 here, so the map button sits under the longitude input.
        gc.gridy++;
        gc.weightx = 1.0;
        gc.gridwidth = 1;
        center_panel.add(viewMap, gc);

        gc.gridx = 2;
        gc.gridy++;
        gc.gridwidth = 4;
        gc.weightx = 1.0;
        center_panel.add(sortby_input, gc);

        gc.gridy++;
        center_panel.add(exempt_input, gc);

        gc.gridy++;
        center_panel.add(in_sls_input, gc);

        gc.gridy++;
        center_panel.add(out_sls_input, gc);

        gc.gridy++;
        center_panel.add(sic_code_input, gc);


        gc.gridy++;
        gc.insets = new Insets(5, 0, 5, 5);
        center_panel.add(sel_code_input, gc);

        // third column
        gc.gridx = 4;
        // Country goes on row 5 in columns 4 and 5, beside the zip input, which spans columns 2
        // and 3.
        gc.gridy = 5;
        gc.gridwidth = 1;
        gc.weightx = 0.0;

        gc.insets = new Insets(5, 0, 0, 5);
        center_panel.add(new JLabel("Country"), gc);

        gc.gridx = 5;
        gc.weightx = 1.0;
        center_panel.add(country_input, gc);

        // build bottom panel
        bottom_panel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.NORTH);

        // add panels to contentPane
        setLayout(new BorderLayout());
        add(top_panel, BorderLayout.NORTH);
        add(center_panel, BorderLayout.CENTER);
        add(bottom_panel, BorderLayout.SOUTH);

        installUserDefinedRequiredAbility();
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        // The Edit item labels are matched as action command strings in actionPerformed, so
        // renaming an item means changing the matching branch there as well.
        EMenu[] result = new EMenu[2];

        result[0] = new EMenu("File", 'F', this, this);
        result[0].addExitItem();

        result[1] = new EMenu("Edit");
        result[1].setMnemonic('E');

        EMenuItem menu_item;

        menu_item = new EMenuItem("Full Record", KeyEvent.VK_F);
        menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK, false));
        menu_item.addActionListener(this);
        result[1].add(menu_item);

        menu_item = new EMenuItem("Phone #'s", KeyEvent.VK_P);
        menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK, false));
        menu_item.addActionListener(this);
        result[1].add(menu_item);

        menu_item = new EMenuItem("WWW", KeyEvent.VK_W);
        menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK, false));
        menu_item.addActionListener(this);
        result[1].add(menu_item);

        return result;
    }

    // checks for duplicate customers by phone number
    // if the message returned from the host subroutine is blank, then there is no
    // duplicate.  if it is filled, then a duplicate customer may exist and details
    // of it are sent back in the message.
    public String checkDuplicateCustomer(String phone_number) {
        // Argument 0 is the phone number sent, argument 1 returns the matches and argument 2
        // passes the hide non order-entry flag.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.CHK.DUPCUS.BYPHONE", 3);

        String ret_val = "NEW";

        EDynArray dup_cus = new EDynArray("");

        try {
            sub.setArg(0, phone_number);
            sub.setArg(2, hideNoOeCus);
            sub.call();

            dup_cus = new EDynArray(sub.getArg(1));
        } catch (Exception ex) {
            String msg = "Error encountered while calling JAVA.CHK.DUPCUS.BYPHONE.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }

        if (dup_cus.toString().equals("")) {
            return "NEW";
        }

        // The number of values in attribute 1 is taken as the number of candidate customers, and
        // it sizes the table.
        int ct = dup_cus.dcount(1);
        MenuTableDialog d = new MenuTableDialog(this, "Possible Duplicate Customers", null, dup_cus.get(2), dup_cus.get(1));
        // Rows are allowed 17 pixels each up to 9 matches (3 matches give a height of 51); 10 or
        // more get a fixed 200-pixel table that scrolls.
        if (ct < 10) {
            d.setTableSize(200, ct * 17);
        } else {
            d.setTableSize(200, 200);
        }
        d.showDialog();
        ret_val = d.getSelectedID();

        // Closing the list without picking a row means "create a new customer".
        if (ret_val.equals("")) {
            ret_val = "NEW";
        }

        return ret_val;
    }

    // first goes through the string to get rid of all the non-number characters
    // then formats the number into a 12 character string in 3-3-4 format.
    // if the length comes out to be anything other than 12, it returns "Error"
    protected String checkPhoneNumber(String entered_phone) {
        // Keeps only the digits, drops one leading 1, and then pads or punctuates by digit count.
        // Example: "1 (555) 123-4567" becomes 5551234567, has 10 digits, and comes out as
        // 555-123-4567.
        String ret_val = "";
        String phone_s = "";

        // check first to get rid of non-numeric characters
        char[] char_arr = entered_phone.toCharArray();
        for (int i = 0; i < char_arr.length; i++) {
            if ((char_arr[i] >= '0') && (char_arr[i] <= '9')) {
                phone_s = phone_s + char_arr[i];
            }
        }

        // remove a leading 1
        if (phone_s.startsWith("1")) {
            phone_s = phone_s.substring(1, phone_s.length());
        }
        StringBuffer temp = new StringBuffer(phone_s);
        int len = phone_s.length();

        // get the local prefix if known
        String area_code = "";

        // The area code comes from the branch's territory record: its attribute 4 names an entity,
        // and that entity's attribute 17 is read as a phone number.
        EDynArray branch_data = Tools.readRecord("TERRITORY", branch);

        EDynArray branch_phone;
        if (branch_data == null) {
            branch_phone = new EDynArray("");
        } else {
            String branch_en = branch_data.toString(4);

            branch_phone = Tools.readRecord("ENTITY", branch_en, 17);
            if (branch_phone == null) {
                branch_phone = new EDynArray("");
            }
        }
        // Takes the first three characters only when the branch phone has more than 4, so a
        // missing or short branch phone leaves the area code empty.
        if (branch_phone.toString().length() > 4) {
            area_code = branch_phone.toString().substring(0, 3);
        }

        // do the amounts for the lengths
        switch (len) {
            // With area code 555, "1234567" becomes 555-123-4567. With no area code, the dashes
            // land at 123-456-7, which is 9 characters long and so fails the length check.
            case 7:
                temp.insert(0, area_code);
                temp.insert(3, "-");
                temp.insert(7, "-");
                break;
            // Eight digits simply get the area code and a dash in front: "12345678" with 555
            // becomes 555-12345678, which is 12 characters and passes.
            case 8:
                temp.insert(0, area_code + "-");
                break;
            case 10:
                temp.insert(3, "-");
                temp.insert(7, "-");
                break;
            default:
            //length is wrong
        }

        // Any other digit count, such as 9 or 11 after removing the leading 1, reaches the default
        // case unchanged and fails here.
        if (temp.toString().length() != 12) {
            ret_val = "Error";
        } else {
            ret_val = temp.toString();
        }

        return ret_val;
    }

    public String getBT() {
        // Null until a duplicate is picked, a customer is created in closeOK, or Full Record's
        // maintenance returns a bill-to id.
        return bt_cn;
    }

    public String getST() {
        return st_cn;
    }

    // creates a new customer
    private void createNewCustomer() {
        String new_address = address_input.getID();

        new_cus.setField(Entity.NAME, name_input.getID());
        new_cus.setField(Entity.ADDRESS, new_address);
        new_cus.setField(Entity.INDEX, index_input.getID());
        new_cus.setField(Entity.CITY, city_input.getID());
        new_cus.setField(Entity.STATE, state_input.getID());
        new_cus.setField(Entity.ZIP_CODE, zip_input.getID());
        new_cus.setField(Entity.COUNTRY, country_input.getID());
        new_cus.setField(Entity.SORTBY, sortby_input.getID());
        new_cus.setField(Entity.TAX_EXP_NUM, exempt_input.getID());
        new_cus.setField(Entity.SALESMAN_IN, in_sls_input.getID());
        new_cus.setField(Entity.SALESPERSON, out_sls_input.getID());
        new_cus.setField(Entity.SIC_CODE, sic_code_input.getID());
        new_cus.setField(Entity.CUS_SEL_CODE, sel_code_input.getID());
        new_cus.setField(Entity.START_DATE, ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance().getTime()));
        new_cus.setField(Entity.LATITUDE, latitude_input.getID());
        new_cus.setField(Entity.LONGITUDE, longitude_input.getID());
        EDynArray u = new_cus.getField(Entity.PHONES);
        u.set(1,1,phone_input.getID());
        new_cus.setField(Entity.PHONES, u);

        // Tax state code is filled from the state only when it is blank and an exemption number
        // was entered; for example, state TX with exemption number 123 sets tax state TX.
        if (new_cus.getField(Entity.TAX_STATE_CODE).toString().equals("") && !(new_cus.getField(Entity.TAX_EXP_NUM).toString().equals(""))) {
            new_cus.setField(Entity.TAX_STATE_CODE, new_cus.getField(Entity.STATE));
        }
        
        new_cus.update(this, false);
        // The id is read after update, and a non-null bt_cn is what stops closeOK from creating
        // the customer a second time.
        bt_cn = new_cus.getID();
        st_cn = bt_cn;

        new PhoneTableMaintenance("Contact", "Phone Number", new_cus);
    }

    /**
     * Checks name, index, address, city, zip and sortby in that order, and only the first blank
     * one is reported and given focus. When all are filled, a customer is created only if bt_cn is
     * still null, which also skips creation after a duplicate was chosen.
     */
    public boolean closeOK() {
        boolean allow_close = true;
        String err_msg = "";
        Component focus_component = phone_input;

        if (name_input.getID().equals("")) {
            err_msg = "Name field is required.";
            focus_component = name_input;
            allow_close = false;
        } else if (index_input.getID().equals("")) {
            err_msg = "Index field is required.";
            focus_component = index_input;
            allow_close = false;
        } else if (address_input.getID().equals("")) {
            err_msg = "Address field is required.";
            focus_component = address_input;
            allow_close = false;
        } else if (city_input.getID().equals("")) {
            err_msg = "City field is required.";
            focus_component = city_input;
            allow_close = false;
        } else if (zip_input.getID().equals("")) {
            err_msg = "Zip code is required.";
            focus_component = zip_input;
            allow_close = false;
        } else if (sortby_input.getID().equals("")) {
            err_msg = "Sortby field is required.";
            focus_component = sortby_input;
            allow_close = false;
        }

        if (!allow_close) {
            EclipseOptionPane.showErrorMessage("closeOK", this, err_msg, "Customer Creation Error");
            focus_component.requestFocus();
        } else {
            if (bt_cn == null) {
                createNewCustomer();
            }
        }

        return allow_close;
    }

    public void setBranchPromptNeeded(boolean b) {
        branch_prompt_needed = b;
    }

    public String getPrcBranch() {
        return branch;
    }

    public void inputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();
        // Name is copied into Index only while Index is blank, so an index the user typed is never
        // overwritten.
        if (src.equals(name_input)) {
            if (index_input.getID().equals("")) {
                index_input.setValue(name_input.getID());
            }

        } else if (src.equals(phone_input)) {
            // Invalid numbers are cleared and focus returns to the phone input. A valid number is
            // rewritten in 999-999-9999 form and checked for duplicates.
            String s = checkPhoneNumber(phone_input.getID());
            if (s.equals("Error")) {
                EclipseOptionPane.showErrorMessage("inputValueChanged", this, "A full phone number is required");
                phone_input.setValue("");
                phone_input.requestFocus();
            } else {
                phone_input.setValue(s);
                String cus = checkDuplicateCustomer(s);
                // Choosing an existing customer makes it the ship-to and uses its BILL_TO as the
                // bill-to, or the customer itself when BILL_TO is blank. cus_ok lets the window
                // close without the save prompt.
                if (!cus.equals("NEW")) {
                    return_option = OK_OPTION;
                    st_cn = cus;
                    Entity st_cus = new Entity(st_cn);

                    bt_cn = st_cus.getField(Entity.BILL_TO).toString();
                    if (bt_cn.equals("")) {
                        bt_cn = st_cn;
                    }
                    cus_ok = true;
                    closeWindow();
                }
            }
            // Runs for invalid numbers too, so PHONES may be set to an empty string here;
            // createNewCustomer sets the first phone value again before saving.
            new_cus.setField(Entity.PHONES, phone_input.getID());
        }

    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (evt.getActionCommand().equals("Exit")) {
            closeWindow();
        } else if (evt.getActionCommand().equals("Phone #'s")) {
            PhoneTableMaintenance phone = new PhoneTableMaintenance("Contact", "Phone Number", new_cus);
            EclipseWindowController.showDialog(this, phone, true);

        } else if (evt.getActionCommand().equals("Full Record")) {
            boolean doConvert = false;

            // Cleared so that the loop below repeats until a pass ends with OK_OPTION.
            return_option = "";

            // Applies the same checks as the Yes choice in windowCloseAllowed before closeOK
            // creates the customer.
            if (!checkRequiredFields() || !checkRequiredFieldsByRule()) {
                phone_input.requestFocus();
                return;
            }

            if(validator.isChanged() && !validator.doValidateWithService())
            {
            	return;
            }
            
            if (!closeOK()) {
                return;
            }

            // After closeOK, st_cn holds the id of the customer just created or of the chosen
            // duplicate, and the full maintenance screen opens on that record.
            CustomerMaint cus_maint = new CustomerMaint(st_cn);


            // The maintenance screen reopens for as long as the returned record is a prospect that
            // was not converted; a non-prospect ends the loop straight away.
            do {
                String newCusID = EclipseWindowController.showDialog(this, cus_maint, true);
                Entity prospect = new Entity(newCusID);

                if (!prospect.getBillToId().equals("")) {
                    bt_cn = prospect.getBillToId();
                }

                // Conversion needs CONVERT.PROSPECT plus a confirmation, or an override: a
                // non-empty user returned by getAuthorization counts as approval.
                if (!prospect.getField(Entity.PROSPECT_FLAG).equals("")) {
                    boolean change_ok = Authorization.checkKey("CONVERT.PROSPECT");
                    if (change_ok) {
                        if (EclipseOptionPane.showConfirmDialog("", this, "You Are About to Convert a Prospect to a Customer") == EclipseOptionPane.OK_OPTION) {
                            doConvert = true;
                        }
                    } else {
                        String usr = Authorization.getAuthorization(this, "Not Authorized to Convert a Prospect to a Customer.", "CONVERT.PROSPECT", 1);
                        if (!usr.equals("")) {
                            doConvert = true;
                        }
                    }

                    if (doConvert) {
                        return_option = OK_OPTION;
                        // A converted record loses its prospect flag, becomes a ship-to, also
                        // becomes a bill-to when it has a BILL_TO value, and is saved before the
                        // loop ends.
                        prospect.setField(Entity.PROSPECT_FLAG, "");
                        prospect.setField(Entity.SHIP_TO_FLAG, "1");
                        if (!prospect.getField(Entity.BILL_TO).equals("")) {
                            prospect.setField(Entity.BILL_TO_FLAG, "1");
                        }
                        prospect.update(this, false);
                        new_cus = prospect;
                    }
                } else {
                    return_option = OK_OPTION;
                }
            } while (return_option != OK_OPTION);

            closeWindow(false);
        } else if (evt.getActionCommand().equals("WWW")) {
            // Return is set to OK after the web entries are edited, whether or not anything was
            // changed.
            WWWTableMaintenance www_maint = new WWWTableMaintenance(new_cus, true);
            EclipseWindowController.showDialog(this, www_maint, true);
            return_option = OK_OPTION;
        }
        
        // Checked apart from the chain above, because View Map comes from the map button rather
        // than a menu item.
        if (evt.getActionCommand().equals("View Map")) {
        	showMap();
        }

    }

    /**
     * Closes without asking when a duplicate was chosen, the branch prompt was cancelled, or the
     * user lacks CUSTOMER.MAINT. Otherwise Yes validates and saves through closeOK, No reports
     * Cancel and blanks the branch so getPrcBranch returns "", and any other answer keeps the
     * window open.
     */
    public boolean windowCloseAllowed() {
        if ((cus_ok == true) || (sec_level < 1)) {
            return true;
        }

        int op = EclipseOptionPane.showSaveDialog("saveDialog", this);

        if (op == EclipseOptionPane.YES_OPTION) {
            if (!checkRequiredFields() || !checkRequiredFieldsByRule()) {
                phone_input.requestFocus();
                return false;
            }
            if(validator.isChanged() && !validator.doValidateWithService())
            {
            	return false;
            }
            return_option = OK_OPTION;
            return closeOK();
        } else if (op == EclipseOptionPane.NO_OPTION) {
            return_option = CANCEL_OPTION;
            branch = "";
            return true;
        }

        phone_input.requestFocus();

        return false;
    }
    
    /**
     * Hands the current location and address inputs to the map handler on a worker thread, so the
     * UI thread is not blocked while the browser opens.
     */
    protected void showMap() {
    	final ContentPane cp = this;
    	EclipseThreadResultsWorker<Boolean> fxRun = new EclipseThreadResultsWorker<Boolean>() {
    		@Override
    		public Boolean run() {
    			mapUtility.showMapOnBrowser(cp, latitude_input, longitude_input, address_input, city_input, state_input, country_input, zip_input);
    			return true;
    		}
		};

    	EclipseThreadHelper.executeWithoutUI(fxRun);

	}
    
    /**
     * Set when the window may close without the save prompt: after a duplicate is chosen or the
     * branch prompt is cancelled.
     */
    private boolean cus_ok = false;
    private boolean hideNoOeCus;

    /**
     * The record being built. It is replaced by the converted prospect in Full Record, and it is
     * what the Phone and WWW screens edit.
     */
    private Entity new_cus;
    private String return_option;
    private int initialType = INITIAL_CUSTOMER_NAME;
    private String initialValue = "";
    // so order entry knows what to set the prc_rec.bt_cn and prc_rec.st_cn

    private String bt_cn;
    /**
     * Differs from bt_cn only when a chosen duplicate or an edited record has a separate bill-to
     * customer.
     */
    private String st_cn;

    private InputField phone_input;
    private InputField name_input;
    private AddressComponentInput city_input;
    private AddressComponentInput country_input;
    private ZipcodeInputField zip_input;
    private InputField index_input;
    private AddressComponentInput state_input;
    private InputField sortby_input;
    private InputField in_sls_input;
    private InputField out_sls_input;
    private InputField exempt_input;
    private InputField sel_code_input;
    private InputField sic_code_input;
    private AddressInputArea address_input;

    /**
     * Blanked when the user declines to save, which signals to callers through getPrcBranch that
     * no branch was chosen.
     */
    private String branch = "";
    private String entity = "";
    private boolean branch_prompt_needed = false;
    /**
     * Shared by the zip input, the address area and the validator.
     */
    private AddressInformation addressInfo = new AddressInformation();
    
    /**
     * CUSTOMER.MAINT level read in frameOpened; windowCloseAllowed uses it to skip the save
     * prompt.
     */
    private int sec_level;
    
    /**
     * Consulted before saving: if the address changed, doValidateWithService must succeed or the
     * save stops.
     */
    private ZipCodeValidator validator;
    
    protected NumberInput latitude_input;
    protected NumberInput longitude_input;
    protected EButton viewMap;
    protected MapHandler mapUtility;
    
    private FieldLevelSecurity fld_lvl_security;
    
    // options
    public static final String OK_OPTION = "OK";
    /**
     * Compared by reference in the Full Record loop, so return_option must be assigned this
     * constant itself for the loop to end.
     */
    public static final String CANCEL_OPTION = "Cancel";

    // initialization type
    public static final int INITIAL_CUSTOMER_NAME = 1;
    /**
     * Makes frameOpened put the initial value into the phone input, cut to 12 characters.
     */
    public static final int INITIAL_CUSTOMER_PHONE = 2;

    /**
     * Passed to the error dialog and used to name the logger.
     */
    private static final String CLASS_NAME = SOENewCustomerDialog.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
