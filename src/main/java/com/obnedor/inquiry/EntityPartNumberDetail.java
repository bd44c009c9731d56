/*
 * Shows and maintains one customer or vendor part number linked to a product, stored through
 * remote subroutine calls. initContent builds the fields and panels. frameOpened then either loads
 * a record from the passed row or asks whether to work with customers or vendors. Edits to the
 * entity, product and part number fields arrive in inputValueChanged, which clears the screen and
 * runs getPartNumberID, verifyEPN and getData in turn to find and load the record. Save and Delete
 * both go through JAVA.EPN.UPDATE. The methods share the changed, record_displaying and secondary
 * flags, which decide when to prompt before leaving a record and which record variant is read or
 * written.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.pricing.SellMatrixMaintenance;
import com.obnedor.maintenance.product.PrimaryInventoryMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Receives change events from both plain input fields and the two tables, so any edit can raise
 * the same unsaved-changes flag.
 */
public class EntityPartNumberDetail extends ContentPane implements InputChangeListener, TableInputChangeListener {

    /**
     * Holds the customer or vendor ID; it starts with customer validation, and frameOpened
     * switches it to vendor validation when the user picks vendor.
     */
    private InputField entity_field;
    private InputField product_field;
    /**
     * Holds the entity part number; verifyEPN gives a leading "!", a bare "@" and a leading period
     * special handling.
     */
    private InputField pn_field;
    private NumberInput min_level, max_level;
    private NumberInput sstock_level;
    private NumberInput contract_qty_input;
    private BranchInputField sstock_branch;
    private DateInput sstock_exp_date;
    private DateInput contract_eff_input;
    private DateInput contract_exp_input;
    private DateInput sstock_eff_input;
    private InputField po_field;
    private InputField rel_field;
    private InputField break_field;
    private InputField prt_override_field;
    private InputField location;

    private EclipseTable commodity_table;
    private EclipseTable comment_table;

    /**
     * Read-only display fields filled by getData from values 1 to 3 of the loaded record.
     */
    private InputField rank1, rank2, rank3;
    private InputField eff_date, exp_date;
    private InputField source_cc, source_pp;
    /**
     * Read-only pricing and date fields filled by getData and blanked by clearData; the user never
     * edits them.
     */
    private InputField gp_perc, cust_price;

    /**
     * Holds CUSTOMER or VENDOR; the no-argument constructor leaves it empty, and frameOpened then
     * asks the user to choose.
     */
    private String type;
    private JLabel entity_id_label;
    private JLabel product_id_label;
    private JLabel new_item_label;

    /**
     * Set by every edit except changes to the entity or product field, and cleared after a save, a
     * declined save or a delete; closeOK prompts to save only while it is true.
     */
    private boolean changed;
    /**
     * Becomes true once getData loads a record, or when a part number replaces a non-empty one;
     * closeOK never prompts while it is false.
     */
    private boolean record_displaying = false;

    /**
     * When present, row 1 carries entity, part number, product, location and secondary flag in
     * values 1 to 5, and the screen opens on that record with entity and product locked.
     */
    private EDynArray passer;

    /**
     * Secondary flag sent with every load, save and delete.
     */
    private boolean is_secondary = false;
    /**
     * The flag as it was when the record was loaded; verifyEPN uses it to delete the old record
     * and to restore the flag when the user keeps the old one.
     */
    private boolean init_is_secondary = false;
    /**
     * Set only when the pane opens without a passed row; it makes getData look up the secondary
     * flag for each record it loads.
     */
    private boolean secondary_needed = false;
    /**
     * Attribute 7 of the loaded record; editMatrix puts it first in the matrix ID.
     */
    private String wbr = "";

    private JLabel en_label;

    public static final String CUSTOMER = "C";
    public static final String VENDOR = "V";

    private static final String CLASS_NAME = EntityPartNumberDetail.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * With an empty type, frameOpened prompts for customer or vendor.
     */
    public EntityPartNumberDetail(){
        this("", null, false);
    }

    public EntityPartNumberDetail(String type){
        this(type, null, false);
    }

    /**
     * vonly sets view-only mode at once; shouldShowPane can also force it later from the user's
     * authorization level.
     */
    public EntityPartNumberDetail(String type, EDynArray passer, boolean vonly){
        this.type = type;
        this.passer = passer;
        setViewOnly(vonly);
    }
    /**
     * This method will destroy this content pane if this method
     * returns false.
     */
    @Override
    public boolean shouldShowPane(ContentPane dialog_parent){
        // A level of -1 refuses the pane entirely; 0 or 1 opens it view-only; higher levels allow
        // editing.
        int entry_level = Authorization.getLevel("ENTITY.PN.EDIT");
        if(entry_level == -1){
            EclipseOptionPane.showAuthorizationError(this);
            return false;
        }
        if (entry_level <= 1){
            setViewOnly(true);
        }
        return true;
    }

    /**
     * This method is called when the frame containing this pane is opened. This
     * pane will only need to call this when it is contained in a
     * WindowController. If this pane is contained in a ContentDialog, the
     * shouldShowPane and winOpen methods will be called.
     */
    public void frameOpened(EclipseFrameEvent e) {
        // frameOpened reads fields that createFields builds, so initContent must have run before
        // it.
        if(passer != null){
            entity_field.setID(passer.toString(1, 1));
            if(type.equals(CUSTOMER)){
                entity_id_label.setText("Customer : " + passer.toString(1, 1));
            } else {
                entity_id_label.setText("Vendor : " + passer.toString(1, 1));
            }
            pn_field.setID(passer.toString(1, 2));
            product_field.setID(passer.toString(1, 3));
            product_id_label.setText(passer.toString(1, 3));
            // Location is set before getData because getData sends it as the fourth key argument.
            location.setValue(passer.get(1, 4));
            is_secondary = passer.toBoolean(1, 5);
            // Copies the loaded flag so verifyEPN can later restore it or use it to delete the
            // record.
            init_is_secondary = is_secondary;

            // A null branch leaves the branch slot of the data call unset.
            getData(null);

            entity_field.setEditable(false);
            product_field.setEditable(false);

        } else {
            secondary_needed = true;
            // Only prompts when no type was given; option 0 picks customer, and any other result,
            // including a closed dialog, picks vendor.
            if(type == null || type.equals("")){
                int opt = EclipseOptionPane.showOptionDialog("frameOpened", this,
                        	"Customer or Vendor ?",
                            "Part Number Type",
                            EclipseOptionPane.QUESTION_MESSAGE,
                            new String[]{"Customer", "Vendor"},
                            new char[]{'C', 'V'},
                            0); /*default*/

                if(opt == 0){
                    type = CUSTOMER;
                    // Swaps the entity field's validation and relabels it, because
                    // createFirstPanel and createStatusBar built their labels for customer by
                    // default.
                    entity_field.setValidation( new CustomerValidation());
                    en_label.setText("Customer");
                    entity_id_label.setText("Customer : ");
                } else {
                    type = VENDOR;
                    entity_field.setValidation(new VendorValidation());
                    en_label.setText("Vendor");
                    entity_id_label.setText("Vendor : ");
                }
                // Refreshes the title because getTitle depends on type, which was only just
                // decided.
                this.setTitle(getTitle());
            }
        }
    }

    public boolean hasExternalMenus(){
        return true;
    }

    /**
     * Menu item labels double as action commands, so they must match the strings actionPerformed
     * compares against.
     */
    public Component[] getExternalMenus(){
        EMenu[] menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("Next Item", KeyEvent.VK_N, KeyEvent.VK_PERIOD, false, false);
        menus[0].addItem("Save", KeyEvent.VK_S, 0, true, true);
        menus[0].addItem("Delete", KeyEvent.VK_D, 0, true, true);
        menus[0].addSeparator();
        menus[0].addExitItem();

        menus[1] = new EMenu("Inquiries", 'Q', this, this);
        menus[1].addItem("Inventory Inquiry", KeyEvent.VK_I, 'I', false, true);
        menus[1].addItem("Future Ledger", KeyEvent.VK_F, 'F', false, true);
        menus[1].addItem("History Ledger", KeyEvent.VK_H, 'H', false, true);
        menus[1].addItem("Inventory Data", KeyEvent.VK_D, 0, false, true);
        menus[1].addItem("Sales History", KeyEvent.VK_S, 0, false, true);
        menus[1].addSeparator();
        menus[1].addItem("Product Maintenance", KeyEvent.VK_P, 'P', false, true);
        menus[1].addItem("Matrix Maintenance", KeyEvent.VK_M, 'M', false, true);

        return menus;
    }

    /**
     * Fields are created first because every panel adds the field objects; the status bar comes
     * last and creates the labels that frameOpened and clearData update.
     */
    public void initContent(){
        createFields();
        setLayout(new BorderLayout());

        add(createFirstPanel(), BorderLayout.NORTH);
        JPanel p = new JPanel(new BorderLayout());
        p.add(createSecondPanel(), BorderLayout.CENTER);
        p.add(createThirdPanel(), BorderLayout.SOUTH);
        add(p, BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }

    /**
     * Each column pair adds its labels, then moves gridx on and adds the matching inputs in the
     * same order, so the labels and the inputs must stay in matching order to line up in rows.
     */
    private JPanel createFirstPanel(){
        JPanel p1 = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();

        en_label = new JLabel("Customer");
        if(type.equals(VENDOR)) {
            en_label.setText("Vendor");
        }
        p1.add(en_label, gc);

        p1.add(new JLabel("Description"), gc);
        // This label copies en_label's text when the panel is built, so the later switch to vendor
        // in frameOpened does not change it.
        p1.add(new JLabel(en_label.getText() + " Part Number  "), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p1.add(entity_field, gc);
        p1.add(product_field, gc);
        p1.add(pn_field, gc);

        gc.gridx++;
        gc.weightx = 0.0;
        p1.add(new JLabel("Rank # 1"), gc);
        p1.add(new JLabel("Rank # 2"), gc);
        p1.add(new JLabel("Rank # 3"), gc);
        gc.gridx++;
        gc.weightx = 0.2;
        p1.add(rank1, gc);
        p1.add(rank2, gc);
        p1.add(rank3, gc);

        p1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 2), BorderFactory.createTitledBorder("")));
        return p1;
    }

    private void createFields(){
        // The -1 and false arguments differ from the 8/30 and true passed to the other fields; the
        // entity and product fields are also marked as initial ID fields.
        entity_field = new InputField("EPND_ENTITY", new CustomerValidation(), -1, false);
        entity_field.setAsInitialIDField(true);
        entity_field.addInputChangeListener(this);
        entity_field.setPreferredWidth(20);
        product_field = new InputField("EPND_PRODUCT", new Validation("",""), -1, false);
        product_field.setAsInitialIDField(true);
        product_field.addInputChangeListener(this);

        pn_field = new InputField("EPND_PN", new Validation("", "MCU"), -1, true);
        pn_field.addInputChangeListener(this);
        // Rank values come only from getData, so these fields are made read-only.
        rank1 = new InputField("EPND_RANK1", null, 8, true);
        rank2 = new InputField("EPND_RANK2", null, 8, true);
        rank3 = new InputField("EPND_RANK3", null, 8, true);
        rank1.setEditable(false);
        rank2.setEditable(false);
        rank3.setEditable(false);

        min_level = new NumberInput("EPND_MIN_LEVEL");
        min_level.addInputChangeListener(this);
        max_level = new NumberInput("EPND_MAX_LEVEL");
        max_level.addInputChangeListener(this);
        sstock_level = new NumberInput("EPND_SSTOCK_LEVEL");
        sstock_level.addInputChangeListener(this);
        // Changing the service stock branch makes inputValueChanged reload the record for that
        // branch.
        sstock_branch = new BranchInputField("EPND_SSTOCK_BR", 10, false, false);
        sstock_branch.addInputChangeListener(this);
        sstock_exp_date = new DateInput("SS_EPND_EXP_DATE");
        sstock_exp_date.addInputChangeListener(this);
        // Unlike the other record inputs, the service stock effective date and the three contract
        // inputs get no change listener, so editing them alone does not set changed.
        sstock_eff_input = new DateInput("EPND_EFF_INPUT");
        contract_qty_input = new NumberInput("EPND_CONTRACT_QTY");
        contract_eff_input = new DateInput("EPND_CONTRACT_EFF");
        contract_exp_input = new DateInput("EPND_CONTRACT_EXP");

        eff_date = new InputField("EPND_EFF_DATE", null, 8, true);
        exp_date = new InputField("EPND_EXP_DATE", null, 8, true);
        source_pp = new InputField("EPND_SOURCE_PP", null, 8, true);
        gp_perc = new InputField("EPND_GP_PERC", null, 8, true);
        source_cc = new InputField("EPND_SOURCE_CC", null, 8, true);
        cust_price = new InputField("EPND_CUST_PRICE", null, 8, true);
        eff_date.setEditable(false);
        exp_date.setEditable(false);
        source_cc.setEditable(false);
        source_pp.setEditable(false);
        gp_perc.setEditable(false);
        cust_price.setEditable(false);

        po_field = new InputField("EPND_PO", null, 30, true);
        po_field.addInputChangeListener(this);
        rel_field = new InputField("EPND_REL", null, 30, true);
        rel_field.addInputChangeListener(this);
        break_field = new InputField("EPND_BREAK", null, 30, true);
        break_field.addInputChangeListener(this);
        prt_override_field = new InputField("EPND_PRT_OVERRIDE", null, 27, true);
        prt_override_field.addInputChangeListener(this);

        location = new InputField("EPND_LOCATION", null, 20, true);
        location.addInputChangeListener(this);

        po_field.setPreferredWidth(30);

        commodity_table = createTable();
        comment_table = createTable();
        // These components are registered with the base ContentPane; location and pn_field are
        // absent from this ID-only list but appear in the view-only list below.
        addIDOnlyComponent(min_level);
        addIDOnlyComponent(max_level);
        addIDOnlyComponent(sstock_level);
        addIDOnlyComponent(sstock_branch);
        addIDOnlyComponent(sstock_exp_date);
        addIDOnlyComponent(po_field);
        addIDOnlyComponent(rel_field);
        addIDOnlyComponent(break_field);
        addIDOnlyComponent(prt_override_field);
        addIDOnlyComponent(commodity_table);
        addIDOnlyComponent(comment_table);
        addIDOnlyComponent(contract_exp_input);
        addIDOnlyComponent(contract_qty_input);
        addIDOnlyComponent(contract_eff_input);
        addIDOnlyComponent(sstock_eff_input);

        addViewOnlyComponent(pn_field);
        addViewOnlyComponent(min_level);
        addViewOnlyComponent(max_level);
        addViewOnlyComponent(sstock_level);
        addViewOnlyComponent(sstock_branch);
        addViewOnlyComponent(sstock_exp_date);
        addViewOnlyComponent(sstock_eff_input);
        addViewOnlyComponent(contract_exp_input);
        addViewOnlyComponent(contract_qty_input);
        addViewOnlyComponent(contract_eff_input);
        addViewOnlyComponent(po_field);
        addViewOnlyComponent(rel_field);
        addViewOnlyComponent(break_field);
        addViewOnlyComponent(prt_override_field);
        addViewOnlyComponent(commodity_table);
        addViewOnlyComponent(comment_table);
        addViewOnlyComponent(location);

        // checkRequiredFields enforces these two fields before a Save from the menu and again
        // inside saveData.
        addRequiredField(product_field, "Product Description is required.");
        addRequiredField(pn_field, "Entity Part Number is required.");
    }

    /**
     * This method saves the data currently on the screen.
     */
    protected boolean saveData(){
        // Empty overrides make the other overload take the entity and product from the fields.
        return saveData("","");
    }

    /**
     * Non-empty overrides come from closeOK during a change event, so the save goes to the entity
     * or product being left rather than to the new value already in the field; the return value is
     * set to OK before the save and changed to CANCEL on failure.
     */
    protected boolean saveData(String entityID, String productID) {
        setReturnValue("OK");
        if(!checkRequiredFields()){
            return false;
        }

        // Slot 4 is left unset, which tells this call apart from deleteRecord's use of the same
        // subroutine with slot 4 set to "1".
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.EPN.UPDATE", 7);
        sub.setArg(0, entityID.isEmpty() ? entity_field.getID() : entityID);
        sub.setArg(1, productID.isEmpty() ?  product_field.getID() : productID);
        sub.setArg(2, pn_field.getID());
        sub.setArg(3, location.getID());
        // Slot 5 carries the record body packed by getPassedData.
        sub.setArg(5, getPassedData());
        sub.setArg(6, is_secondary);
        try {
        	sub.call();
        } catch (Exception ex) {
        	setReturnValue("CANCEL");
        	ex.printStackTrace();
        	return false;
        }
        return true;
    }

    /**
     * Packs attribute 1 with the thirteen scalar inputs in a fixed order. Attributes 2 and 3 hold
     * the non-blank commodity and comment rows in table order, each passed through lower(1).
     * Example: comment rows "A", "" and "B" store only A and B.
     */
    private EDynArray getPassedData(){
        EDynArray u = new EDynArray();
        u.set(1, 1, min_level.getID());
        u.set(1, 2, max_level.getID());
        u.set(1, 3, po_field.getID());
        u.set(1, 4, break_field.getID());
        u.set(1, 5, rel_field.getID());
        u.set(1, 6, prt_override_field.getID());
        u.set(1, 7, sstock_level.getID());
        u.set(1, 8, sstock_branch.getID());
        u.set(1, 9, sstock_exp_date.getID());

        u.set(1, 10, sstock_eff_input.getID());
        u.set(1, 11, contract_qty_input.getID());
        u.set(1, 12, contract_exp_input.getID());
        u.set(1, 13, contract_eff_input.getID());
        EDynArray commodity = new EDynArray();
        EDynArray comment = new EDynArray();

        for(int i = 0; i < commodity_table.getRowCount(); i++){
            if(!commodity_table.getIDValueAt(i, 0).equals("")){
                commodity.set(-1, commodity_table.getIDValueAt(i, 0));
            }
        }
        for(int i = 0; i < comment_table.getRowCount(); i++){
            if(!comment_table.getIDValueAt(i , 0).equals("")){
                comment.set(-1, comment_table.getIDValueAt(i, 0));
            }
        }
        u.set(2, commodity.lower(1));
        u.set(3, comment.lower(1));
        return u;
    }

    /**
     * This method checks to see if changes have been made to the current record.
     * If so user will be asked if the record should be saved.
     * If this method returns false, this pane will be left open.
     */
    public boolean windowCloseAllowed(){
        // Returning false keeps the pane open; that happens when the user cancels the save prompt
        // or when the save fails.
        return closeOK();
    }

    /**
     * Any table cell edit counts as an unsaved change.
     */
    public void inputValueChanged(TableInputChangeEvent e) {
        changed = true;
    }

    public void inputValueChanged(InputChangeEvent e){
        Object source = e.getSource();
        if(source.equals(entity_field)){
            // The old entity ID is passed so that a save triggered here goes to the record still
            // on screen; a cancelled prompt or a failed save stops the reset.
            if(record_displaying  && !closeOK(e.getOldID(), product_field.getID())){
                return;
            }
            if(type.equals(CUSTOMER)){
                entity_id_label.setText("Customer : " + e.getNewID());
            } else {
                entity_id_label.setText("Vendor : " + e.getNewID());
            }
            // Changing the entity clears product, part number and all record data, but not the
            // entity itself.
            clearData(true, true, false);
        } else if (source.equals(product_field)){
            // Same guard as the entity branch, with the old product ID.
            if(record_displaying && !closeOK(entity_field.getID(), e.getOldID())){
                return;
            }
            clearData(false, true, false);
            // The part number is cleared first, so the lookup starts from entity and product
            // alone.
            getPartNumberID();
            product_id_label.setText(product_field.getDisplayString());
        } else if (source.equals(pn_field)){
            // A part number cannot be checked without a product, so focus goes back to the product
            // field.
            if(product_field.getID().trim().isEmpty()) {
                product_field.requestFocus();
                return;
            }
            // Location is saved before clearData blanks it, so verifyEPN can restore it or delete
            // the old record at that location.
            String loc = location.getID();
            clearData(false, false, false);
            verifyEPN(e.getNewID(), e.getOldID(), loc);
            if(!e.getOldID().equals("")){
                record_displaying = true;
            }

        } else if (source.equals(sstock_branch)){
            // Reloads the record with the new branch in the data call's branch slot.
            getData(e.getNewID());
        }
        // Entity and product changes only start a lookup; any other source, the part number
        // included, marks the record as changed.
        if(!source.equals(entity_field) && !source.equals(product_field))
        	changed = true;
    }

    public void actionPerformed(ActionEvent e){
        // The base class handles the action first; the home branch is read on every action because
        // two ledger windows need it.
        super.actionPerformed(e);
        String home_br = UserInformation.getField(Initials.HOME_BRANCH).toString();
        String cmd = e.getActionCommand();
        if(cmd.equals("Next Item")){
            // A refused close, from a cancelled save prompt or a failed save, keeps the current
            // record on screen.
            if(closeOK()){
                //reset everything
                clearData(true, true, false);
                product_field.requestFocus();
            }
        } else if(cmd.equals("Exit")){
            closeWindow();
        } else if(cmd.equals("Delete")){

            int op = EclipseOptionPane.showConfirmDialog("actionPerformed", this,
                    "Are you sure you want to delete this entity part number?",
                    getTitle(),
                    EclipseOptionPane.YES_NO_OPTION);
            // The delete uses the current secondary flag. When the pane was opened from a passed
            // row, it then closes with DELETE as its return value.
            if(op == EclipseOptionPane.YES_OPTION){
                deleteRecord(entity_field.getID(),
                                            pn_field.getID(),
                                            location.getID(),
                                            product_field.getID(),
                                            is_secondary);
                clearData(false, true, false);
                if(passer != null){
                    changed = false;
                    setReturnValue("DELETE");
                    closeWindow();
                }
            }
            // The flag is cleared whether or not the user confirmed, so a declined delete also
            // drops the unsaved-change prompt.
            changed = false;
        } else if(cmd.equals("Save")){
            // saveData repeats this check; changed stays true if the save call throws.
            if(checkRequiredFields()){
                if(saveData()){
                    changed = false;
                }
            }
        } else if(cmd.equals("Product Maintenance")){
            // Each inquiry window opens on the current product ID, and some also take the
            // view-only state or home branch.
            EclipseWindowController.createWindow(this, new ProductMaint(product_field.getID(), isViewOnly()));
        } else if(cmd.equals("Inventory Inquiry")){
            EclipseWindowController.createWindow(this, new InventoryInquiry(product_field.getID(), isViewOnly()));
        } else if(cmd.equals("Future Ledger")){
            EclipseWindowController.createWindow(this, new ProductFutureLedger(product_field.getID(), home_br, isViewOnly()));
        } else if( cmd.equals("History Ledger")){
            EclipseWindowController.createWindow(this, new InventoryHistoryLedger(product_field.getID(), "", home_br));
        } else if(cmd.equals("Inventory Data")){
            EclipseWindowController.createWindow(this, new PrimaryInventoryMaint(product_field.getID()));
        } else if(cmd.equals("Sales History")){
            EclipseWindowController.createWindow(this, new ProductSalesHistory(product_field.getID(), home_br));
        } else if(cmd.equals("Matrix Maintenance")){
            editMatrix();
        }
    }

    private boolean closeOK() {
        return closeOK("","");
    }

    /**
     * Prompts only when a record is showing, changed is set and the product is non-empty. Yes
     * saves and returns the save result, No discards and returns true, and any other answer
     * returns false. Example: changed true, product "P1", user cancels gives false.
     */
    private boolean closeOK(String entityID, String productID) {
        if(!record_displaying){
            return true;
        }
        // An override product ID is checked for emptiness instead of the field, because the field
        // may already hold the new value.
        String product = productID.isEmpty() ? product_field.getID() : productID;
        if(changed && !product.equals("")){
            int op = EclipseOptionPane.showSaveDialog("saveDialog", this);
            if(op == EclipseOptionPane.YES_OPTION){
                if(saveData(entityID, productID)){
                    changed = false;
                    return true;
                } else {
                    return false;
                }
            } else if(op == EclipseOptionPane.NO_OPTION){
                changed = false;
                return true;
            } else {
                return false;
            }

        }
        return true;
    }

    /**
     * Queries the database to find the ID's
     */
    public void getPartNumberID(){
        // Calls JAVA.ENTITY.PN.GET twice. The first call, with slot 3 set to "1", resolves the
        // typed product into product IDs (attribute 1) and descriptions (attribute 2). The second
        // call lists part number and location pairs for the chosen product.
        try{
            EclipseSubroutine sub = new EclipseSubroutine("JAVA.ENTITY.PN.GET", 4);
            sub.setArg(0, entity_field.getID());
            sub.setArg(1, product_field.getID());
            sub.setArg(3, "1");

            sub.call();
            EDynArray select_ids = new EDynArray(sub.getArg(2));

            EDynArray ids = select_ids.get(1);
            EDynArray displayString = select_ids.get(2);
            String pn = "";
            String prodDesc = "";

            // More than one matching product makes the user pick from a list instead of taking the
            // first.
            if(ids.dcount(1) > 1){

                MenuTableDialog dlg = new MenuTableDialog(this, "Duplicate Customer PN Selection for " + product_field.getID(), new EDynArray(), displayString, ids);
                dlg.showDialog();
                String prod = dlg.getSelectedID();
                if(!prod.equals("")){
                    // The dialog row is zero-based but the value positions are one-based, so the
                    // third row (index 2) reads value 3.
                    int pos = dlg.getSelectedRow() + 1;
                    pn = ids.toString(1, pos);
                    prodDesc = displayString.toString(1, pos);
                } else {
                    pn = "";
                    prodDesc = "";
                    select_ids.setValue("");
                }
            } else {
                pn = ids.get(1, 1).toString();
                prodDesc = displayString.get(1, 1).toString();
            }

            // No product chosen or found clears the product, part number and location and puts
            // focus back on the product field.
            if(pn.isEmpty()){
                location.setValue("");
                pn_field.setValue("");
                product_field.setValue("");
                product_field.requestFocus();
                return;
            } else {
                product_field.setID(pn);
                product_field.setDisplayString(prodDesc);
            }

            sub = new EclipseSubroutine("JAVA.ENTITY.PN.GET", 4);
            sub.setArg(0, entity_field.getID());
            sub.setArg(1, product_field.getID());
            sub.call();

            select_ids = new EDynArray(sub.getArg(2));
            ids = select_ids.get(1);
            displayString = select_ids.get(2);
            if(ids.dcount(1) > 1){
                EDynArray heading = new EDynArray();
                // Attribute 1 of the heading holds the column titles and attribute 2 their widths.
                heading.set(1, 1, "Entity Part Number");
                heading.set(1, 2, "Location");
                heading.set(2, 1, 35);
                heading.set(2, 2, 30);

                MenuTableDialog dialog = new MenuTableDialog(this, "Entity Part Numbers", heading, displayString, ids);
                dialog.showDialog();
                String locID = dialog.getSelectedID();
                if(!locID.isEmpty()){
                    // Each selectable ID joins part number and location with "~"; for example
                    // "ABC~MAIN" gives part number ABC and location MAIN.
                    pn_field.setValue(Tools.field(locID, "~", 1));
                    location.setValue(Tools.field(locID, "~", 2));
                }

            } else {
                // With one or no pair, the fields are split straight from the result, so an empty
                // result leaves both blank.
                pn_field.setValue(Tools.field(ids, "~", 1));
                location.setValue(Tools.field(ids, "~", 2));
            }

            // A blank part number falls back to setPNFocus, which still calls getData, so the
            // other fields are refreshed either way.
            if(pn_field.getID().isEmpty()){
                setPNFocus("");
            } else {
                getData();
            }
        } catch(Exception ex){
            // Any failure in either call is shown to the user and logged with the extra details
            // the dialog returns.
            String msg = "Error encountered while calling JAVA.ENTITY.PN.GET.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    /**
     * Checks a new part number in order: blank, leading period, change to an old "!" value, bare
     * "!", then the server check. Every rejection restores old_id through setPNFocus. The server's
     * location list then decides whether to load an existing record, start a new one or replace
     * the old one.
     */
    private void verifyEPN(String new_id, String old_id, String loc){
        // A blank entry reverts to the previous part number rather than clearing the record.
        if(new_id.trim().equals("")){
            setPNFocus(old_id);
            return;
        }

        // indexOf returning 0 means the period is the first character.
        if(new_id.indexOf(".") == 0){
            EclipseOptionPane.showErrorMessage("verifyEPN(1)", this,
                    "The first character of part number can not be a period");
            setPNFocus(old_id);
            return;
        }

        if (old_id.startsWith("!")) { // User updating replenish PN
            int op = EclipseOptionPane.showConfirmDialog(
                "verifyEPN(2)", this,
                "Changes to replenishment numbers are permanent. Do you want " +
                "to continue?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (op != EclipseOptionPane.YES_OPTION) {
                setPNFocus(old_id);
                return;
            }
        }

        // A bare "!" reads value 7 of the entity's record. A missing or empty record is refused,
        // and so is one whose first value is true and second false.
        if(new_id.equals("!")){
            EDynArray u = Tools.readRecord("ENTITY", entity_field.getID(), 7);
            if(u==null)u=new EDynArray("");
            boolean b = (Tools.uniBoolean(u.get(1,1)) && !Tools.uniBoolean(u.get(1,2))) || u.toString().equals("");
            if(b){
                EclipseOptionPane.showErrorMessage("verifyEPN(3)", this,
                    "Bill-To Only's can not be assigned replenishment numbers");
                setPNFocus(old_id);
                return;
            }
        }

        // A bare "@" becomes "@" plus the product ID; from here on, any ID that starts with "@"
        // sends the field value rather than the typed text.
        if(new_id.equals("@")){
            pn_field.setValue("@" + product_field.getID());
        }

        try{
            EclipseSubroutine sub = new EclipseSubroutine("JAVA.GET.VALID.PN", 6);
            sub.setArg(0, entity_field.getID());
            sub.setArg(1, product_field.getID());
            if(new_id.startsWith("@")){
                sub.setArg(2, pn_field.getID());  //don't pass @
            } else {
                sub.setArg(2, new_id);
            }
            //if in view only don't allow new record to be created
            if(isViewOnly()){
                sub.setArg(3, "1");
            }
            sub.call();
            // Slot 5 returns a status text, slot 4 the location list in attribute 2, and slot 2
            // the part number to show.
            String err = sub.getArg(5);
            EDynArray sel_list = new EDynArray(sub.getArg(4));
            String epn = sub.getArg(2);

            // Status texts are compared in upper case, so their case in the reply does not matter.
            if(err.toUpperCase().equals("ALREADY ASSIGNED")){

                EclipseOptionPane.showErrorMessage("verifyEPN(4)", this,
                        "Part Number : " + new_id + " has already been assigned");
                setPNFocus(old_id);
                return;
            }
            // Any status other than these two resets the flag to false.
            if(err.toUpperCase().equals("SET TO SECONDARY")){
                is_secondary = true;
            } else if(err.toUpperCase().equals("PRESERVE SECONDARY")) {
            	  // keep the current secondary flag
            } else {
                is_secondary = false;
            }

            pn_field.setValue(epn);

            // A single location value means either an existing record, which is loaded at once, or
            // the marker "New", which falls through to the new-record handling below.
            if(sel_list.get(2).dcount(1) == 1){
                if(!sel_list.toString(2).equals("New")){
                    location.setValue(sel_list.toString(2, 1, 1));
                    getData();
                    new_item_label.setText("");
                    return;
                }

                // Replacing only arises when a part number was already showing; the user is asked
                // whether to delete it.
                boolean b = false;
                if(!old_id.equals("")){
                    b = confirmDelete();
                }
                if(b){
                    // Deletes the old part number at its old location, with the flag it was loaded
                    // with, then adopts the new flag as the loaded one.
                    deleteRecord(
                                        entity_field.getID(),
                                        old_id,
                                        loc,
                                        product_field.getID(),
                                        init_is_secondary);
                    location.setValue("");
                    new_item_label.setText("New Item");
                    init_is_secondary = is_secondary;
                    return;
                }
                // The user kept the old record, or there was none, so the loaded flag is restored.
                is_secondary = init_is_secondary;
                if(old_id.equals("")){
                    new_item_label.setText("New Item");
                    getData();
                    return;
                }

                // Declining the replacement puts the old part number and location back and reloads
                // them.
                pn_field.setValue(old_id);
                location.setValue(loc);
                getData();
                new_item_label.setText("");
                return;
            } else if(sel_list.toString().equals("")){
                boolean b = false;
                if(!old_id.equals("")){
                    b = confirmDelete();
                }
                if(b){
                    deleteRecord(
                                        entity_field.getID(),
                                        old_id,
                                        loc,
                                        product_field.getID(),
                                        init_is_secondary);
                    pn_field.setValue(epn);
                    new_item_label.setText("New Item");
                    init_is_secondary = is_secondary;
                    return;
                }
                is_secondary = init_is_secondary;
                if(old_id.equals("")){
                    new_item_label.setText("New Item");
                    getData();
                    return;
                }

                pn_field.setValue(old_id);
                location.setValue(loc);
                getData();
                new_item_label.setText("");
                return;

            } else{
                //multiple locations found
                MenuTableDialog dialog = new MenuTableDialog(this, "Location", sel_list.get(2), sel_list.get(2));
                dialog.showDialog();
                String loca = dialog.getSelectedID();
                // A cancelled location choice falls through to setPNFocus below, which reverts to
                // the old part number.
                if(!loca.equals("")){

                    pn_field.setValue(epn);
                    location.setValue(loca);
                    getData();
                    new_item_label.setText("");
                    return;

                }
            }
            setPNFocus(old_id);
        } catch(Exception ex){
            // Failures here are only printed; the screen keeps whatever values were set before the
            // error.
            ex.printStackTrace();
        }
    }

    /**
     * The three flags choose which key fields to blank; the detail fields, tables, new-item label
     * and record_displaying are reset every time.
     */
    public void clearData(boolean clear_pn, boolean clear_epn, boolean clear_entity){
        if(clear_pn){
            product_field.setValue("");
            product_field.resetIDFieldState();
            product_id_label.setText("");
        }

        if(clear_epn){
            pn_field.setValue("");
            pn_field.resetIDFieldState();
        }

        if(clear_entity){
            entity_field.setValue("");
            entity_field.resetIDFieldState();
        }

        rank1.setDisplayString("");
        rank2.setDisplayString("");
        rank3.setDisplayString("");
        min_level.setValue("");
        max_level.setValue("");
        sstock_level.setValue("");
        sstock_branch.setValue("");
        sstock_exp_date.setValue("");
        cust_price.setDisplayString("");
        gp_perc.setDisplayString("");
        source_cc.setDisplayString("");
        source_pp.setDisplayString("");
        eff_date.setDisplayString("");
        exp_date.setDisplayString("");
        po_field.setValue("");
        rel_field.setValue("");
        break_field.setValue("");
        prt_override_field.setValue("");
        location.setValue("");
        // Loading empty data still leaves three blank rows, because the table's setData override
        // pads it.
        commodity_table.setData(new EDynArray(""));
        comment_table.setData(new EDynArray(""));
        new_item_label.setText("");
        record_displaying = false;
    }

    private void getData(){
        getData(null);
    }

    /**
     * When secondary_needed is set, checks whether a secondary record exists before loading. A
     * successful load marks the record as displaying, and any failure leaves it not displaying.
     */
    private void getData(String branch){

        if(secondary_needed){
            // Key example: entity C1, part number X, location L and product P give "C1~X~L~P~D";
            // the flag is true when that record exists.
            String epn_id = entity_field.getID() + "~" + pn_field.getID() + "~" + location.getID() + "~" + product_field.getID() + "~D";

            EDynArray tst = Tools.readRecord("ENTITY.PN.IDS", epn_id);
            if(tst != null){
                is_secondary = true;
                
            } else {
                is_secondary = false;
            }
            init_is_secondary = is_secondary;
        }
        // Reply in slot 4: attributes 4 to 6 are display strings for the three key fields,
        // attribute 7 is wbr, attribute 1 holds values 1 to 22 for the detail fields, and
        // attributes 2 and 3 hold the commodity and comment lists.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.EPN.GET.DATA", 9);
        try{
            sub.setArg(0, entity_field.getID());
            sub.setArg(1, product_field.getID());
            sub.setArg(2, pn_field.getID());
            sub.setArg(3, location.getID());
            sub.setArg(8, is_secondary);
            if(branch != null){
                sub.setArg(5, branch);
            }
            sub.call();
            EDynArray u = new EDynArray(sub.getArg(4));
            entity_field.setDisplayString(u.toString(4));
            product_field.setDisplayString(u.toString(5));
            pn_field.setDisplayString(u.toString(6));
            wbr = u.toString(7);
            rank1.setDisplayString(u.toString(1, 1));
            rank2.setDisplayString(u.toString(1, 2));
            rank3.setDisplayString(u.toString(1, 3));

            min_level.setValue(u.toString(1, 4));
            max_level.setValue(u.toString(1, 5));

            sstock_level.setValue(u.toString(1, 6));
            sstock_branch.setValue(u.toString(1, 7));
            sstock_exp_date.setID(u.toString(1, 8));

            cust_price.setDisplayString(u.toString(1, 9));
            gp_perc.setDisplayString(u.toString(1, 10));
            source_cc.setDisplayString(u.toString(1, 11));
            source_pp.setDisplayString(u.toString(1, 12));
            eff_date.setDisplayString(u.toString(1, 13));
            exp_date.setDisplayString(u.toString(1, 14));

            po_field.setValue(u.toString(1, 15));
            rel_field.setValue(u.toString(1, 16));
            break_field.setValue(u.toString(1, 17));
            prt_override_field.setValue(u.toString(1, 18));
            sstock_eff_input.setDate(u.toString(1, 19));
            contract_qty_input.setValue(u.toString(1, 20));
            contract_exp_input.setDate(u.toString(1, 21));
            contract_eff_input.setDate(u.toString(1, 22));

            // Slot 7 returns the allowed print override values, used both as IDs and as display
            // text in the new validation.
            EDynArray valid_vals = new EDynArray(sub.getArg(7));
            prt_override_field.setValidation(new DataValidation(valid_vals, valid_vals));

            // The stored lists are raised before loading so that each entry fills its own table
            // row.
            commodity_table.setData(new EDynArray(Tools.raise(u.toString(2))));
            comment_table.setData(new EDynArray(Tools.raise(u.toString(3))));
            record_displaying = true;
        } catch(Exception ex){
        	   ex.printStackTrace();
            // A failed load leaves record_displaying false, so closeOK will not prompt about this
            // record.
            record_displaying = false;
        }
    }

    /**
     * Reverts the part number and reloads; with an empty old_id the load runs with a blank part
     * number.
     */
    private void setPNFocus(String old_id){
        pn_field.setValue(old_id);
        pn_field.requestFocus();
        new_item_label.setText("");
        getData();
    }

    private boolean confirmDelete(){
        int op = EclipseOptionPane.showConfirmDialog(
                	"confirmDelete", this, "Delete the old record and create a new one?",
                    getTitle(), EclipseOptionPane.YES_NO_OPTION);
        if(op == EclipseOptionPane.YES_OPTION){
            return true;
        }
        return false;
    }

    /**
     * Two label and input column pairs; the Effective Date row holds both the effective and expire
     * dates in one horizontal box, so the right column keeps the same row count as the left.
     */
    private JPanel createSecondPanel(){
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        p.add(new JLabel("Minimum Level"), gc);
        p.add(new JLabel("Maximum Level"), gc);
        p.add(new JLabel("Service Stock Level"), gc);
        p.add(new JLabel("Service Stock Branch"), gc);
        p.add(new JLabel("Service Stock Expire Date"), gc);
        p.add(new JLabel("Service Stock Effective Date"), gc);
        p.add(new JLabel("Contract Stock Quantity"), gc);
        gc.gridx++;
        gc.weightx = 0.5;
        p.add(min_level, gc);
        p.add(max_level, gc);
        p.add(sstock_level, gc);
        p.add(sstock_branch, gc);
        p.add(sstock_exp_date, gc);
        p.add(sstock_eff_input, gc);
        p.add(contract_qty_input, gc);
        gc.weightx = 0.0;
        gc.gridx++;
        p.add(new JLabel("Customer Price"), gc);
        p.add(new JLabel("GP Percentage"), gc);
        p.add(new JLabel("Source CC"), gc);
        p.add(new JLabel("Source PP"), gc);
        p.add(new JLabel("Effective Date"), gc);
        p.add(new JLabel("Contract Stock Expire Date"), gc);
        p.add(new JLabel("Contract Stock Effective Date"), gc);
        gc.gridx++;
        gc.weightx = 0.5;
        p.add(cust_price, gc);
        p.add(gp_perc, gc);
        p.add(source_cc, gc);
        p.add(source_pp, gc);
        Box b = Box.createHorizontalBox();

        eff_date.setPreferredWidth(6);
        exp_date.setPreferredWidth(6);
        b.add(eff_date);
        JLabel expireLabel = new JLabel("Expire Date");
        expireLabel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
        b.add(expireLabel);
        b.add(exp_date);
        p.add(b, gc);
        p.add(contract_exp_input, gc);
        p.add(contract_eff_input, gc);

        p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 2), BorderFactory.createTitledBorder("")));
        return p;
    }

    /**
     * @return EDynArray of the record data, by field number:
     * 1 : entity part number
     * 2 : location
     * 3 : min level
     * 4 : max level
     * 5 : comments
     * 6 : po
     * 7 : break
     * 8 : rel
     * 9 : print override
     * 10 : secondary flag
     */
    public EDynArray getReturnData(){
        // Only the first three comment rows are returned; the table never holds fewer than three
        // rows, so indexes 0 to 2 always exist.
        EDynArray u = new EDynArray();
        u.set(1, pn_field.getID());
        u.set(2, location.getID());
        u.set(3, min_level.getID());
        u.set(4, max_level.getID());
        u.set(5, 1, comment_table.getIDValueAt(0, 0));
        u.set(5, 2, comment_table.getIDValueAt(1, 0));
        u.set(5, 3, comment_table.getIDValueAt(2, 0));

        u.set(6, po_field.getID());
        u.set(7, break_field.getID());
        u.set(8, rel_field.getID());
        u.set(9, prt_override_field.getID());
        u.set(10, is_secondary);
        return u;
    }

    /**
     * Builds a one-column table with an empty header. Its setData override pads the data to at
     * least three rows after every load, and createFields builds both the commodity and comment
     * tables this way.
     */
    private EclipseTable createTable(){
        EclipseTableColumn[] col = new EclipseTableColumn[1];
        col[0] =  TableColumnFactory.createInputTableColumn("", null, 35, true, false, true, 12);
        col[0].setHeaderRenderer( new DefaultTableCellRenderer(){
                public Component getTableCellRendererComponent( JTable table, Object value,
                                                                boolean isSelected, boolean hasFocus, int row, int column){
                    return new JLabel("");
                }
            });

        EclipseTable table =  new EclipseTable(col, false, false){
                public void setData(EDynArray data){
                    super.setData(data);
                    if(getRowCount() < 3){
                        for(int i = getRowCount(); i < 3; i++){
                            addRow();
                        }
                    }
                }
            };
        // Selection uses the normal colours, so selected rows do not stand out.
        table.setSelectionBackground( table.getBackground());
        table.setSelectionForeground( table.getForeground());
        table.setVisibleRowCount(3);
        table.setData(new EDynArray(" \u00fe \u00fe \u00fe"));
        table.setShowGrid(false);
        // Cell edits reach inputValueChanged(TableInputChangeEvent), which sets changed.
        table.addTableInputChangeListener(this);
        return table;
    }

    /**
     * Creates the purchase, release, break and print override panel
     */
    private Component createThirdPanel(){
        // Left side holds the four replenishment inputs; right side holds the location above a
        // tabbed pane with the two tables.
        InputPanel p = new InputPanel();
        p.add("Purchase Order", po_field);
        p.add("Release", rel_field);
        p.add("Break", break_field);
        p.add("Print Override", prt_override_field);
        p.setBorder(BorderFactory.createTitledBorder("Replenishment Information"));

        EclipseTabbedPane pane = new EclipseTabbedPane();
        pane.addTab("Commodity Code", commodity_table.getScrollContainer(), KeyEvent.VK_C);
        commodity_table.setHelpID("commodityTable");
        pane.addTab("Comments", comment_table.getScrollContainer(), KeyEvent.VK_M);
        comment_table.setHelpID("commentTable");

        JPanel right = new JPanel(new BorderLayout());
        right.add(pane, BorderLayout.CENTER);

        InputPanel loc_pane = new InputPanel();
        loc_pane.add("Location", location);
        right.add(loc_pane, BorderLayout.NORTH);

        right.setBorder(BorderFactory.createTitledBorder("Additional Information"));
        Box b = Box.createHorizontalBox();
        b.add(p);
        b.add(right);
        return b;
    }

    /**
     * Creates the entity, product, new-item and view-only labels; the labels that frameOpened,
     * clearData and verifyEPN update exist only after this runs.
     */
    private EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        entity_id_label = new ELabel("entity_lbl");
        String s = "Customer : ";
        if(type.equals(VENDOR)){
            s = "Vendor : ";
        }
        entity_id_label.setText(s);
        product_id_label = new ELabel("product_lbl");
        bar.add("", entity_id_label, 0.3);
        bar.add("Product : ", product_id_label, 0.3);
        new_item_label = new ELabel("newItem_lbl");
        new_item_label.setForeground(Color.red);
        bar.add(new_item_label, 0.3);

        bar.add(getViewOnlyLabel(), 0.3);
        return bar;
    }

    /**
     * Any type other than CUSTOMER, an empty one included, gives the vendor title.
     */
    public String getTitle(){
        if (type.equals(CUSTOMER)) {
            return "Customer Part Number Detail";
        } else {
            return "Vendor Part Number Detail";
        }
    }

    /**
     * Uses the same subroutine and slots as saveData, with cn in slot 0, pn in the product slot 1
     * and epn in the part number slot 2. Slot 4 set to "1" makes the call a delete. Failures are
     * only printed, so callers carry on as if it succeeded.
     */
    private void deleteRecord(String cn,  String epn, String loc, String pn, boolean is_sec_flag){
        EclipseSubroutine sub;
        try{
            sub = new EclipseSubroutine("JAVA.EPN.UPDATE", 7);
            sub.setArg(0, cn);
            sub.setArg(1, pn);
            sub.setArg(2, epn);
            sub.setArg(3, loc);
            sub.setArg(4, "1");
            sub.setArg(6, is_sec_flag);
            sub.call();
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Matrix ID joins wbr, entity, product and today's date in the Eclipse date format with "~";
     * for example wbr B1, entity C1 and product P1 give "B1~C1~P1~" followed by the date.
     */
    protected void editMatrix(){
        String effective_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
        String matrix_id = wbr + "~" + entity_field.getID() + "~" + product_field.getID() + "~" + effective_date;
        SellMatrixMaintenance matrix = new SellMatrixMaintenance(matrix_id, false);
        EclipseWindowController.createWindow(this, matrix);
    }

}
