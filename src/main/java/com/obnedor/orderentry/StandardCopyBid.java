/*
 * Copies an order bid into a purchase order bid (mode 'P') or a sales order bid through CopyBid's
 * dialog. buildContent creates the branch, entity and copy-option fields with this object as their
 * listener. buildPanel shows the same-entity and copy-option rows only when the source and target
 * modes match. frameOpened loads the order's branches, sets defaults and installs the cost and
 * COGS validations, and inputValueChanged mirrors each field into state read later. update gates
 * the copy: entity branch authorization, a required-field check, then an order-entry check cached
 * per entity, and only then CopyBid's update.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.BranchAuthorization;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.JPanel;

/**
 * Copy Bid from sales order or purchasing order to another order bid.
 */
public class StandardCopyBid
    extends CopyBid
    implements InputChangeListener {

    /**
     * Each constructor passes its arguments unchanged to the matching CopyBid constructor; the
     * one-argument form leaves the target mode to CopyBid.
     */
    public StandardCopyBid(Ledger order) {
        super(order);
    }

    public StandardCopyBid(Ledger order, boolean is_post_order) {
        super(order, is_post_order);
    }

    public StandardCopyBid(Ledger order, char new_mode) {
        super(order, new_mode);
    }

    public StandardCopyBid(Ledger order, char new_mode, boolean is_post_order) {
        super(order, new_mode, is_post_order);
    }

    public StandardCopyBid(Ledger order, char new_mode, boolean is_post_order, boolean modal_display) {
        super(order, new_mode, is_post_order, modal_display);
    }

    /**
     * Any mode other than 'P' is titled as a sales order bid copy; the title is also the caption
     * of the dialogs shown in checkOEAllowed.
     */
    public String getTitle() {
        return new_mode == 'P' ? "Copy to Purchase Order Bid" : "Copy to Sales Order Bid";
    }

    /**
     * Dispatches on the event's source field and copies the new value into the state that update,
     * checkEntity and checkOEAllowed read.
     */
    public void inputValueChanged(InputChangeEvent evt) {
        final Object src = evt.getSource();
        final String id = evt.getNewID();

        if (src.equals(same_entity_field)) {
            this.use_same_cn = Tools.uniBoolean(id);

            // Keeping the same entity blanks and locks the entity field, moves focus to the gens
            // field and forces all three copy options to No, setting both the fields and their
            // mirrored strings so the two agree.
            if (this.use_same_cn) {
                this.entity_field.setValue("");
                this.entity_field.setEditable(false);
                this.copy_gens_field.requestFocus();
                this.copy_pricing_field.setValue("No");
                this.copy_costs_field.setValue("No");
                this.copy_cogs_field.setValue("No");
                this.copy_pricing = "No";
                this.copy_costs = "No";
                this.copy_cogs = "No";
            }
            else {
                // Choosing a different entity unlocks the entity field and defaults pricing to
                // Yes; costs and COGS keep whatever they held.
                this.entity_field.setEditable(true);
                this.entity_field.requestFocus();
                this.copy_pricing_field.setValue("Yes");
                this.copy_pricing = "Yes";
            }
        }
        else if (src.equals(entity_field)) {
            this.product_entity = this.entity_field.getID();
        }
        else if (src.equals(priceBranchField)) {
            this.price_branch = evt.getNewID();
        }
        else if (src.equals(shipBranchField)) {
            // checkEntity validates the entity against receive_branch, so changing the ship branch
            // clears any chosen entity and drops the cached order-entry result, and the user must
            // pick and validate an entity again.
            this.receive_branch = evt.getNewID();

            if (!entity_field.getID().isEmpty()) {
                this.entity_field.setValue("", "", false);
                this.product_entity = "";
                this.validSave = false;
            }
        }
        else if (src.equals(copy_pricing_field)) {
            this.copy_pricing = evt.getNewID();
        }
        else if (src.equals(copy_costs_field)) {
            this.copy_costs = evt.getNewID();
        }
        else if (src.equals(copy_cogs_field)) {
            this.copy_cogs = evt.getNewID();
        }
    }

    public void frameOpened(EclipseFrameEvent evt) {
        // CopyBid's frameOpened runs first; the branch fields are then seeded from the order's
        // price and stock branches.
        super.frameOpened(evt);
        priceBranchField.setValue(order.getField(Ledger.PRICE_BRANCH));
        shipBranchField.setValue(order.getField(Ledger.STOCK_BRANCH));

        // For a P-to-P or S-to-S copy, a set flag in the entity record (attribute 23, value 5)
        // forces a different entity: pricing defaults to "Yes", costs and COGS to "No", and the
        // same-entity choice is locked at "No".
        if (new_mode == old_mode) {
            if ((new_mode == 'P' || new_mode == 'S')
                && Tools.uniBoolean(Tools.readRecord("ENTITY", product_entity, 23, 5))) {
                this.use_same_cn = false;
                this.copy_pricing_field.setValue("Yes");
                this.copy_pricing = "Yes";
                this.copy_costs = "No";
                this.copy_cogs = "No";
                this.same_entity_field.setValue("No");
                this.same_entity_field.setID("");
                this.same_entity_field.setEditable(false);
                entity_field.setEditable(true);
            }
            else {
                // Without the flag, same-entity is preset to Yes with ID "1" and the entity field
                // is locked.
                entity_field.setEditable(false);
                this.same_entity_field.setValue("Yes");
                this.same_entity_field.setID("1");
            }
        }
        else {
            // When the modes differ the same-entity row is not on the panel, but its value is
            // still preset to Yes.
            this.same_entity_field.setValue("Yes");
            this.same_entity_field.setID("1");
        }

        // The ship branch stays editable only when the source and target modes match; a cross-mode
        // copy leaves it disabled at the order's stock branch.
        shipBranchField.setEnabled(true);

        if (old_mode != new_mode) {
            shipBranchField.setEnabled(false);
        }

        // The empty validations the fields received in buildContent are replaced here, after the
        // order is loaded, by lists from getCopyValidation, so the cost and COGS fields may offer
        // only No.
        copy_cost_validation =
            new DataValidation(getCopyValidation("DISALLOW.COST.COPY"));
        copy_costs_field.setValidation(copy_cost_validation);
        copy_cogs_validation =
            new DataValidation(getCopyValidation("DISALLOW.COGS.COPY"));
        copy_cogs_field.setValidation(copy_cogs_validation);
    }

    /**
     * Appends the target mode character to CopyBid's ID, so copies to 'P' and to 'S' use different
     * setting IDs; for example a base ID of X gives XP.
     */
    public String getScreenSettingID() {
        String old_id = super.getScreenSettingID();
        old_id += new_mode;
        return old_id;
    }

    /**
     * Only creates and wires the fields; values that depend on the order are set later in
     * frameOpened. The entity validation uses a vendor lookup for 'P' and a customer lookup
     * otherwise.
     */
    protected void buildContent() {
        Validation ent_val = new Validation("S:" +
            (this.new_mode == 'P' ? "VERF.VEN.SF" : "VERF.CUS.ST") + ",~FILTER.AUTO.DEL", "");
        ent_val.setConversion("TENTITY;X;1;1");
        priceBranchField = new BranchInputField("branch_field", 3, false, false);
        shipBranchField = new BranchInputField("ship_branch", 3, 16, false, false);
        this.same_entity_field = new InputField("same_entity_field", new YNValidation(), -1, false);
        this.entity_field = new InputField("entity_field", ent_val, -1, false);
        copy_pricing_field =
                new InputField("copy_pricing_field", new DataValidation(",Yes,No,Manual Overrides Only"), -1, false);
        copy_costs_field = new InputField("copy_costs_field", this.copy_cost_validation, -1, false);
        copy_cogs_field = new InputField("copy_cogs_field", this.copy_cogs_validation, -1, false);
        // All copy options start at No until frameOpened or a same-entity change sets them.
        copy_pricing_field.setValue("No");
        copy_costs_field.setValue("No");
        copy_cogs_field.setValue("No");
        this.same_entity_field.addInputChangeListener(this);
        this.entity_field.addInputChangeListener(this);
        priceBranchField.addInputChangeListener(this);
        shipBranchField.addInputChangeListener(this);
        copy_pricing_field.addInputChangeListener(this);
        copy_costs_field.addInputChangeListener(this);
        copy_cogs_field.addInputChangeListener(this);
    }

    /**
     * Returns the choice list for the cost or COGS copy field. For 'P' it is the full list.
     * Otherwise the named control record decides: YES limits the list to No; NO limits it to No
     * only if the user lacks COGS.EDIT (for DISALLOW.COGS.COPY) or SOE.COST.EDIT (for
     * DISALLOW.COST.COPY); a missing record or any other value keeps the full list. Example:
     * DISALLOW.COST.COPY set to NO and a user without SOE.COST.EDIT gives No.
     */
    protected String getCopyValidation(String disallowControlRec) {
        String copyValidation = ",Yes,No,Manual Overrides Only";

        if (new_mode != 'P') {
            EDynArray disallowCogsCost = Tools.readControlRecord("", disallowControlRec, true);
            boolean checkAuth = false;
            boolean disallowCogsCostCopy = false;

            if (disallowCogsCost != null) {
                if (disallowCogsCost.toString().equals("YES")) {
                    disallowCogsCostCopy = true;
                }
                else if (disallowCogsCost.toString().equals("NO")) {
                    checkAuth = true;
                }
            }

            if (disallowCogsCostCopy) {
                copyValidation = "No";
            }
            else if (disallowControlRec.equals("DISALLOW.COGS.COPY") && checkAuth) {
                if (!Authorization.isUserAuthorized(this, "COGS.EDIT", 0, new EDynArray(""))) {
                    copyValidation = "No";
                }
            }
            else if (disallowControlRec.equals("DISALLOW.COST.COPY") && checkAuth) {
                if (!Authorization.isUserAuthorized(this, "SOE.COST.EDIT", 0, new EDynArray(""))) {
                    copyValidation = "No";
                }
            }
        }

        return copyValidation;
    }

    /**
     * Lays out fields made in buildContent, so buildContent must run first; labels name a vendor
     * for 'P' and a customer otherwise.
     */
    protected javax.swing.JPanel buildPanel() {
        String same_label = "";
        String entity_label = "";

        if (this.new_mode == 'P') { //PO
            same_label = "Ship-From Same Vendor";
            entity_label = "Ship-From Vendor";
        }
        else { //all other modes
            same_label = "Ship-To Same Customer";
            entity_label = "Ship-To Customer";
        }

        InputPanel panel = new InputPanel();
        panel.add("Enter Price Branch", priceBranchField);
        panel.add("Enter Ship Branch", shipBranchField);

        if (new_mode == old_mode) {
            panel.add(same_label, same_entity_field);
        }

        panel.add(entity_label, entity_field);
        panel.add("Gens to Copy", copy_gens_field);

        // Copy-option rows appear only for P-to-P or S-to-S copies; otherwise the options stay at
        // their defaults.
        if ((new_mode == 'P' && old_mode == 'P') || (new_mode == 'S' && old_mode == 'S')) {
            panel.add("Copy Original Prices?", copy_pricing_field);
            panel.add("Copy Original Costs?", copy_costs_field);
            panel.add("Copy Original COGS?", copy_cogs_field);
        }

        return panel;
    }

    /**
     * Requires an entity when copying to 'P' or 'S' without keeping the same one, naming the
     * missing field and focusing it on failure; other target modes always pass.
     */
    protected boolean isFieldDataComplete() {
        //When copying to a PO or SO, an entity is required unless the same one is kept
        if ((this.new_mode == 'P' || this.new_mode == 'S') && !this.use_same_cn &&
            this.entity_field.getID().equals("")) {
            String field_name = "Ship-To Customer";

            if (this.new_mode == 'P') {
                field_name = "Ship-From Vendor";
            }

            String message = field_name + " is required";
            EclipseOptionPane.showErrorMessage("isFieldDataComplete", this, message);
            this.entity_field.requestFocus();

            return false;
        }

        return true;
    }

    /**
     * Decides whether order entry is allowed for the order and the given entity, first requiring
     * complete fields. The answer is cached in validSave and entitySave, so a repeated update with
     * the same entity skips the subroutine; inputValueChanged clears the cache when the ship
     * branch changes.
     */
    private boolean checkOEAllowed(String entityId) {
        if (!isFieldDataComplete()) {
            return false;
        }

        // If the selected entity is the same as had been validated, use
        // previous result.
        if (this.validSave && this.entitySave.equals(entityId)) {
            return true;
        }

        boolean oeAllowed = false;

        // Argument 0 carries the order ID in attribute 1 and the entity in attribute 7; the result
        // code comes back in argument 2. A result of 2 allows entry, 1 denies it unless
        // overridden, and anything else denies it.
        OESubroutine subr = new OESubroutine(this.order.getID(), "JAVA.OE.COPY.BID.NO.OE", 3);
        EDynArray vars = new EDynArray();
        vars.set(1, this.order.getID());
        vars.set(7, entityId);

        try {
            subr.setArg(0, vars);
            subr.call();

            int result = Tools.uniInt(subr.getArg(2));

            switch (result) {
            case 1: // Order Entry Not Allowed.
                // Check to see if they are authorized to do it anyway.
                if (Authorization.isSuperUser() ||
                    Authorization.isUserAuthorized(this, "SOE.CREDIT.RELEASE", 999,
                        new EDynArray(""))) {
                    // User is authorized
                    EDynArray mesg = new EDynArray();
                    // A super user or a user holding SOE.CREDIT.RELEASE at level 999 only has to
                    // confirm the override.
                    mesg.set(1, "You Are About to Allow Order Entry!");
                    mesg.set(2, "Continue (Y/N) :");
                    int ans =
                            EclipseOptionPane.showConfirmDialog("f1", this, mesg.toString(),
                                this.getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

                    // Only a Yes answer allows entry. In the branch below, an unauthorized user
                    // gets an authorization prompt at level 1000, and any non-empty return counts
                    // as granted.
                    oeAllowed = (ans == EclipseOptionPane.YES_OPTION);
                }
                else {
                    // User is NOT Authorized
                    oeAllowed =
                            !"".equals(Authorization.getAuthorization(this,
                                    "You Are Not Authorized to Allow Order Entry",
                                    "SOE.CREDIT.RELEASE", 1000));
                }

                break;
            // End case 1
            case 2: // Order Entry Allowed.
                oeAllowed = true;

                break;
            // End case 2
            default: // Order Entry Not Allowed
                oeAllowed = false;
            }
        }
        catch (Exception ex) {
            // Any failure in the call denies entry, shows the error dialog and logs the error with
            // the extra information the dialog returns.
            oeAllowed = false;

            String msg = "Error encountered while calling JAVA.OE.COPY.BID.UPD.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }

        // On denial the entity is cleared and refocused so the user must choose another.
        if (!oeAllowed) {
            EclipseOptionPane.showConfirmDialog("f3", this, "Order Entry Not Allowed!!!",
                this.getTitle(), EclipseOptionPane.OK_OPTION, EclipseOptionPane.ERROR_MESSAGE);
            this.entity_field.clearValue();
            this.entity_field.requestFocus();
            this.entitySave = "";
            this.validSave = false;
        }

        // The result is stored for entityId whether allowed or denied; the cache check above
        // reuses only a stored true.
        this.validSave = oeAllowed;
        this.entitySave = entityId;

        return oeAllowed;
    }

    /**
     * Each check stops the copy on failure: entity branch authorization first, then field
     * completeness and order entry inside checkOEAllowed, then CopyBid's update.
     */
    protected void update() {
        // Check valid entity.
        if (!checkEntity()) {
            return;
        }

        // Check whether order entry is allowed for the entity
        if (!checkOEAllowed(this.entity_field.getID())) {
            return;
        }

        super.update();
    }

    /**
     * Asks BranchAuthorization whether product_entity may be used at receive_branch; false stops
     * update.
     */
    protected boolean checkEntity() {
        boolean isActive =
            BranchAuthorization.checkEntityAuthorization(this, product_entity, receive_branch);

        if (!isActive) {
            return false;
        }

        return true;
    }

    public String getNewBidID() {
        return super.getNewBidID();
    }

    /**
     * priceBranchField feeds price_branch and shipBranchField feeds receive_branch through
     * inputValueChanged.
     */
    protected BranchInputField priceBranchField;
    protected BranchInputField shipBranchField;

    protected InputField same_entity_field;
    protected InputField entity_field;
    protected InputField copy_pricing_field;
    protected InputField copy_costs_field;
    protected InputField copy_cogs_field;
    /**
     * Empty until frameOpened fills them from getCopyValidation.
     */
    protected DataValidation copy_cost_validation = new DataValidation();
    protected DataValidation copy_cogs_validation = new DataValidation();

    /**
     * Cache for checkOEAllowed: the entity last checked and whether it was allowed.
     */
    protected String entitySave = "";
    protected boolean validSave = false;
    private static final String CLASS_NAME = StandardCopyBid.class.getName();
    private static final Logger LOGGER = Logger.getLogger(StandardCopyBid.CLASS_NAME);
} // end of class
