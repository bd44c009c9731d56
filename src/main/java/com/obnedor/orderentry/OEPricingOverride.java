/*
 * Lets a user override an order's pricing defaults (price date, expiration, customer type,
 * customer size/category, price class, quote, global basis and formula) and optionally reprice its
 * items on the host. The constructor reads authorization levels, initContent builds the fields and
 * layout, frameOpened loads global basis names from the host, and getExternalMenus builds the File
 * and Edit menus after checking for multiple cost matrices. inputValueChanged validates each edit,
 * reverts rejected ones and sets the shared changed flag, which gates the save prompt on close and
 * the work done by checkPrice and saveOrder. saveOrder writes the values into each eligible
 * generation, adds audit comments, updates the order and, with Reprice All checked, calls the host
 * repricing routine. getReturnValue then tells the caller whether to redisplay the order.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.UserGPMaint;
import com.obnedor.maintenance.sprc.SprcDataLevel;
import com.obnedor.orderentry.purchase.POESelectCostMatrix;
import com.obnedor.orderentry.sales.SOEJobSubtotals;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Override pricing options defaulting for an order.
 */

public class OEPricingOverride extends ContentPane implements ActionListener,
        InputChangeListener
{
    /**
     * Every read and write of pricing data goes through this ledger; changes reach the host when
     * order.update is called, in saveOrder or the GP% Controls action.
     */
    private Ledger     order;                  // Order reference.
    /**
     * Line detail id used by the cost matrix lookup and selection; when it is empty,
     * checkForMultipleMatrixCells reports no multiple matrices.
     */
    private String     ldid;
    private JLabel     order_label;            // Order information
    private JLabel     bill_label;
    private JLabel     ship_label;
    private JLabel     view_label;
    /**
     * Set by inputValueChanged on each accepted edit and cleared at the end of saveOrder or when
     * checkPrice rejects the override; while false, closing asks nothing and saveOrder skips all
     * writes.
     */
    private boolean    changed;
    /**
     * Reported to the caller by getReturnValue as "1"; set after a repricing save, a COGS override
     * that returns a value, or the Jobs Subtotals dialog.
     */
    private boolean    redisplay_order;
    /**
     * Order mode: "P" hides the customer fields, relabels the status bar and is the only mode that
     * checks cost matrices; "S" and "T" add the COGS and Jobs Subtotals menu items.
     */
    private String     mode;

    // Data items.
    private int        class_level;            // Pricing authorization.
    /**
     * Price date edit level: below 1 rejects any change, exactly 1 accepts only the same or a
     * later date, and above 1 accepts any date and turns Reprice All on.
     */
    private int        date_level;
    /**
     * Taken from the order's default price key, not from an authorization key; below 1 it locks
     * several fields, and together with class_level it decides whether the pane opens at all.
     */
    private int        price_level;
    /**
     * Added to stored basis numbers below 21 to index system_global_basis_names and subtracted
     * again on save; every assignment in this class sets it to 2.
     */
    private int        basis_offset;           // Offset applied to global basis numbers.
    
    // Cost matrix
    private boolean    multiple_matrix;        // More than one cost matrix applies
    /**
     * Filled by POE.GET.COST.MATRIX.LIST only when multiple_matrix is true, then handed to the
     * selection dialog and to POE.SET.COST.MATRIX.
     */
    private EDynArray  matrixData;             // EDynArray of effective dated matrices
    
    // Input fields
    private DateInput          price_date_input;
    private DateInput          expiration_input;
    private InputField         customer_type_input;
    private InputField         csize_category_input;
    private InputField         class_input;
    private InputField         basis_input;
    private InputField         formula_input;
    private InputField         quote_input;
    private EclipseCheckBox    all_check_box;
    private EclipseCheckBox    override_check_box;
    
    // Global basis data
    private EDynArray         system_global_basis_names;
    /**
     * Supplies the choices for basis_input through basisDataVal and is passed as a string to the
     * Jobs Subtotals dialog.
     */
    private EDynArray         user_global_basis_names;
    /**
     * Assigned in doFrameOpened from user_global_basis_names, which then installs it on
     * basis_input with setValidation.
     */
    private DataValidation    basisDataVal;

    /**
     * Only records state and authorization here; components are built later by initContent.
     * current_order must be non-null because its mode and price key are read at once.
     */
    public OEPricingOverride(Ledger current_order, String current_ldid)
    {
        order = current_order;
        ldid = current_ldid;
        changed = false;
        redisplay_order = false;
        basis_offset = 2;
        mode = order.getMode();

        // Check authorization
        class_level = Authorization.getLevel("OE.PRICE.CLASS.LEVEL");
        date_level = Authorization.getLevel("OE.PRICE.DATE.EDIT");
        price_level = Tools.uniInt(order.getDefaultPriceKey());
        
        setNoWindowCloseIfUnvalidated(true);
    }

    /**
     * Initialize frame content.
     */
    @Override
    public void initContent()
    {
        createPanel();
    }

    /**
     * Create input screen.
     */
    private void createPanel()
    {
        // Builds a four-column grid: column 0 labels, 1 fields, 2 labels, 3 fields. With gridy
        // RELATIVE each column fills top-down in the order of its add calls, so a label and its
        // field must be added at the same position in their columns to share a row.
        setTitle("Order Pricing Override - " + order.getID());

        // Input fields
        createInputFields();

        // Frame layout
        this.setLayout(new BorderLayout());

        // Format and set frame content.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        // Set common constraint values.
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.gridx = 0;
        gc.gridy = GridBagConstraints.RELATIVE;
        gc.insets = new Insets(0, 0, 5, 5);

        // Add in labels.
        panel.add(Tools.createLabel("Price Date", 'P', price_date_input), gc);
        // In mode "P" the Customer Type label is skipped here and its field below, so the rows of
        // columns 0 and 1 stay paired.
        panel.add(Tools.createLabel("Expiration", 'x', expiration_input), gc);
        if (!mode.equals("P"))
        {
            panel.add(Tools.createLabel("Customer Type", 'T',
                    customer_type_input), gc);
        }
        panel.add(Tools.createLabel("Quote", 'Q', quote_input), gc);
        // The two blank labels fill column 0 beside the two check boxes added to column 1, keeping
        // both columns the same height.
        panel.add(new JLabel(""), gc);
        panel.add(new JLabel(""), gc);

        // Add in fields.
        gc.gridx = 1;
        gc.weightx = .5;
        gc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(price_date_input, gc);
        panel.add(expiration_input, gc);
        if (!mode.equals("P"))
        {
            panel.add(customer_type_input, gc);
        }

        // Quote and the check boxes get full horizontal weight, so they take most of the extra
        // width.
        gc.weightx = 1.0;
        panel.add(quote_input, gc);
        panel.add(all_check_box, gc);
        panel.add(override_check_box, gc);

        gc.gridx = 2;
        gc.weightx = 0.0;
        gc.fill = GridBagConstraints.NONE;
        if (!mode.equals("P"))
        {
            // sprc_enabled is declared further down, but field initializers run before the
            // constructor body, so it already holds its value when this runs.
            if(sprc_enabled)
            {
                panel.add(Tools.createLabel("Customer Size/Category", 'Z', csize_category_input), gc);
            }
            panel.add(Tools.createLabel("Price Class", 'C', class_input), gc);
        }
        panel.add(Tools.createLabel("Basis", 'B', basis_input), gc);
        panel.add(Tools.createLabel("Formula", 'm', formula_input), gc);

        gc.gridx = 3;
        gc.weightx = .5;
        // The last column drops the right inset so fields sit flush with the panel border.
        gc.insets = new Insets(0, 0, 5, 0);
        gc.fill = GridBagConstraints.HORIZONTAL;
        if (!mode.equals("P"))
        {
            if(sprc_enabled)
            {
                panel.add(csize_category_input, gc);
            }
            panel.add(class_input, gc);
        }
        panel.add(basis_input, gc);
        panel.add(formula_input, gc);

        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.add(panel, BorderLayout.CENTER);

        // Create status bar
        this.add(createStatusBar(), BorderLayout.SOUTH);

        // Set focus attributes.
        this.getEFocusTraversalPolicy().setComponentAfter(price_date_input,
                expiration_input);
        // Focus order is set by hand and must skip the fields that were not added. For example, in
        // a non-"P" mode with size/category enabled it runs price date, expiration, customer type,
        // quote, size/category, class, basis, formula, then the Reprice All check box.
        if (!mode.equals("P"))
        {
            this.getEFocusTraversalPolicy().setComponentAfter(expiration_input,
                    customer_type_input);
            this.getEFocusTraversalPolicy().setComponentAfter(
                    customer_type_input, quote_input);
            if(sprc_enabled)
            {
                this.getEFocusTraversalPolicy()
                        .setComponentAfter(quote_input, csize_category_input);
                this.getEFocusTraversalPolicy().setComponentAfter(
                        csize_category_input, class_input);
            }
            else
            {
                this.getEFocusTraversalPolicy()
                        .setComponentAfter(quote_input, class_input);
            }
            this.getEFocusTraversalPolicy().setComponentAfter(class_input,
                    basis_input);
        }
        else
        {
            // In mode "P" focus goes straight from expiration to quote and from quote to basis,
            // matching the reduced layout.
            this.getEFocusTraversalPolicy().setComponentAfter(expiration_input,
                    quote_input);
            this.getEFocusTraversalPolicy().setComponentAfter(quote_input,
                    basis_input);
        }
        this.getEFocusTraversalPolicy().setComponentAfter(basis_input,
                formula_input);
        // Focus leaves formula for the Reprice All box; override_check_box is not in this chain.
        this.getEFocusTraversalPolicy().setComponentAfter(formula_input,
                all_check_box);
    }

    /**
     * Create input fields.  This method is used to preset any values
     * for the input fields for this screen.
     */
    private void createInputFields()
    {
        // Validations
        Validation quote_validation = new Validation(
                "MISC.DATA,1,,QUOTE~,,CSUB.MATRIX.QUOTE", "");
        // The quote validation is tied to this order; inputValueChanged then checks the chosen
        // quote against the order's entities and price date.
        quote_validation.setOrderInformation(order, "", "");

        // Create fields.
        price_date_input = new DateInput("price_date_input",
        order.getField(Ledger.PRICE_DATE));
        // Both date fields start from the stored order dates; saveOrder compares these stored
        // values with the new ones to write change comments.
        expiration_input = new DateInput("expiration_input",
        order.getField(Ledger.PRICE_EXPIRE_DATE));
        customer_type_input = new InputField("customer_type_input",
                new Validation("C:VALID.CUS.TYPES", "MCU"), -1, true,
                "Customer Types", null);
        quote_input = new InputField("quote_input", quote_validation, 15, true);
        csize_category_input = new InputField("csize_input", new Validation("S:VERF.CUS.SIZE.CATEGORY", "MCU"), 35, true);
        class_input = new InputField("class_input", new Validation(
                "S:VERF.PRICE.CLASS", ""), -1, true);
        // basisDataVal has not been assigned yet at this point; doFrameOpened later builds it and
        // calls setValidation on this field.
        basis_input = new InputField("basis_input", basisDataVal, 10, true);
        // No validation object is given; inputValueChanged checks the formula format through the
        // host routine PARSE.FORMULA.
        formula_input = new InputField("formula_input", null, 14, true);
        all_check_box = new EclipseCheckBox("all_check_box", "Reprice All Items");
        all_check_box.setEnterToTabMap(true);
        override_check_box = new EclipseCheckBox("override_check_box",
                "Reprice Overrides");
        override_check_box.setEnterToTabMap(true);

        // Set input sizes
        customer_type_input.setPreferredWidth(12);
        csize_category_input.setPreferredWidth(18);
        class_input.setPreferredWidth(10);

        // Set component behavior
        override_check_box.setEnabled(false);

        // Add entity listeners
        all_check_box.addInputChangeListener(this);
        // Each input reports to inputValueChanged, which branches on the event source, so a new
        // input needs both a listener here and a branch there.
        override_check_box.addInputChangeListener(this);
        quote_input.addInputChangeListener(this);
        csize_category_input.addInputChangeListener(this);
        class_input.addInputChangeListener(this);
        basis_input.addInputChangeListener(this);
        formula_input.addInputChangeListener(this);
        price_date_input.addInputChangeListener(this);
        expiration_input.addInputChangeListener(this);
        customer_type_input.addInputChangeListener(this);

        // Set component helpIDs
        override_check_box.setHelpID("overrideCheckBox");
        all_check_box.setHelpID("allCheckBox");

        // Add components to view only list
        addViewOnlyComponent(price_date_input);
        // Registering these lets setViewOnly, through the superclass, switch all of them between
        // editable and view only together.
        addViewOnlyComponent(expiration_input);
        addViewOnlyComponent(customer_type_input);
        addViewOnlyComponent(quote_input);
        addViewOnlyComponent(csize_category_input);
        addViewOnlyComponent(class_input);
        addViewOnlyComponent(basis_input);
        addViewOnlyComponent(formula_input);
        addViewOnlyComponent(all_check_box);
        addViewOnlyComponent(override_check_box);

        // restrict pricing edits depending on the user's price level
        // and bid authorization
        if (price_level < 1)
        {
            // A price level below 1 locks expiration, customer type, size/category, basis and
            // formula; price date, quote and class stay under their own checks.
            expiration_input.setEditable(false);
            customer_type_input.setEditable(false);
            csize_category_input.setEditable(false);
            basis_input.setEditable(false);
            formula_input.setEditable(false);
        }
        else if (order.getOrderStatus().equals("Bid")
                && !Authorization.checkKey("SOE.BID.APPRV.EXPIRED")
                && !Authorization.checkKey("SOE.BID.EDIT.EXP.PRC.DATE"))
        {
            // A bid order locks only its expiration date, and only when the user holds neither of
            // the two bid expiration keys.
            expiration_input.setEditable(false);
        }

        // restrict access to change original price class to authorized users
        if (class_level < 1)
        {
            // Price class is editable only with a class level of at least 1, independent of
            // price_level.
            class_input.setEditable(false);
        }

        // Set initial values.
        String price_class = order.getEField(Ledger.CLASS).get(1, 1, 1)
                .toString();
        // The CLASS field holds the price class at position (1,1,1), customer types at (1,1,2),
        // quote at (1,1,3) and the size/category override at (1,1,4); saveOrder writes the same
        // positions back.
        String quote_id = order.getEField(Ledger.CLASS).get(1, 1, 3).toString();
        String formula = order.getField(Ledger.GLOBAL_FORM_PRICE);

        if(sprc_enabled)
        {
            // With check_override true the stored override is shown when present, otherwise the
            // default found from the order's entities.
            csize_category_input.setValue(getCustomerSizeCategory(true));
        }
        class_input.setValue(price_class);
        // Customer types are raised by one level for the input and lowered back with lower(2) in
        // saveOrder, so the two calls must stay paired.
        customer_type_input.setValue(order.getEField(Ledger.CLASS).get(1, 1, 2).raise(2));
        quote_input.setValue(quote_id);
        formula_input.setValue(formula);
    }
    
    /**
     * Builds "SIZE:CATEGORY" from the entity's first size and category values, upper-cased; for
     * example size "m" and category "retail" give "M:RETAIL". If either is empty the result is "",
     * which callers treat as not found.
     */
    protected String getSizeCategoryFromEntity (Entity entity)
    {   
        String cus_category = entity.getField(Entity.SPRC_CATEGORY).toString(1, 1);
        String cus_size = entity.getField(Entity.SPRC_SIZE).toString(1, 1);
        
        if(cus_category.equals("") || cus_size.equals(""))
        {
            return "";
        }
        else
        {
            return cus_size.toUpperCase() + ":" + cus_category.toUpperCase();
        }
    }
    
    /**
     * Evaluated once per instance; true only when the user's data level ranks above
     * NOT_AUTHORIZED, and it decides whether the size/category field is shown and filled.
     */
    private final boolean sprc_enabled = SprcDataLevel.getLevel().compareTo(SprcDataLevel.NOT_AUTHORIZED) > 0;
    /**
     * Cached default size/category; null means not yet looked up, while "" means looked up and
     * none found.
     */
    private String originalCustomerSizeCategory;
    
    /**
     * Returns the default size/category, or the stored override when check_override is true and
     * the override is non-empty. For example, with override "L:X" and default "M:Y", true gives
     * "L:X" and false gives "M:Y"; saveOrder relies on the false form to tell a real override from
     * the default.
     */
    protected String getCustomerSizeCategory(boolean check_override)
    {   
        String overrideCustomerSizeCategory = order.getEField(Ledger.CLASS).get(1, 1, 4).toString();
        // Only look up the default category once, so any new override entries are preserved
        if(originalCustomerSizeCategory == null)
        {
            // The default comes from the first value of the current generation's ship-to entity.
            EDynArray ship_to_id = new EDynArray(order.getEField(Ledger.PRODUCT_ENTITY, order.getGen()));
            Entity ship_to = new Entity(ship_to_id.toString(1, 1));

            originalCustomerSizeCategory = getSizeCategoryFromEntity(ship_to);

            // Only when the ship-to entity gives no size/category is the bill-to entity tried; if
            // both are empty the cached default is "".
            if(originalCustomerSizeCategory.equals(""))
            {
                EDynArray bill_to_id = new EDynArray(order.getEField(Ledger.DOLLAR_ENTITY, order.getGen()));
                Entity bill_to = new Entity(bill_to_id.toString(1, 1));

                originalCustomerSizeCategory = getSizeCategoryFromEntity(bill_to);
            }
        }
                
        if(overrideCustomerSizeCategory.equals("") || !check_override){
            return originalCustomerSizeCategory;
        } else {
            return overrideCustomerSizeCategory;
        }
    }

    /**  Create the status bar for this panel */
    protected EclipseStatusBar createStatusBar()
    {
        EclipseStatusBar status_bar = new EclipseStatusBar();
        String invoice_number = order.getField(Ledger.INVOICE_ID);
        // With an invoice id, the order label becomes the order id, a dot and the invoice id
        // padded by Tools.padRight to width 3.
        if (!invoice_number.equals("")) invoice_number = "."
                + Tools.padRight(invoice_number, '0', 3);

        String oid = order.getID() + invoice_number;
        order_label = new JLabel(oid);
        bill_label = new JLabel(order.getField(Ledger.DOLLAR_ENTITY));
        ship_label = new JLabel(order.getField(Ledger.PRODUCT_ENTITY));
        view_label = new JLabel();

        String imports_order = "Ship To :  ";
        String exports_order = "Bill To :  ";

        // Purchase mode relabels the entity fields as Pay To and Ship From.
        if (mode.equals("P"))
        {
            exports_order = "Pay To :  ";
            imports_order = "Ship From :  ";
        }

        status_bar.add("Order :  ", order_label, 15);
        status_bar.add(exports_order, bill_label, 12);
        status_bar.add(imports_order, ship_label, 12);
        // The last slot takes the spare width; setViewOnly writes into view_label, so this bar
        // must exist before setViewOnly is called.
        status_bar.add("", view_label, 8, 1.0);

        return status_bar;
    }

    /**
     * If this returns true, the frame's menu bar will be set to the
     * value returned by getExternalMenus().
     */
    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    /** Create menus. */
    @Override
    public Component[] getExternalMenus()
    {
        // Must run before the menus are built because the Select Cost Matrix item depends on
        // multiple_matrix, and the action uses the matrixData it loads.
        checkForMultipleMatrixCells();
     
        EMenu[] menus = new EMenu[2];
        
        menus[0] = new EMenu("File", 'F', this);
        menus[0].addItem("Save", (int) 'S', 0, this, true, true);
        menus[0].addExitItem(this);
        
        menus[1] = new EMenu("Edit", 'E', this);
        // The GP% Controls item is registered for view-only handling, so it follows the pane's
        // view-only state like the inputs.
        JMenuItem item2 = menus[1].addItem("GP% Controls", (int) 'G',
                (int) 'G', this, false, false);
        addViewOnlyComponent(item2);
                
        if (mode.equals("S") || mode.equals("T"))
        {
            // The item text doubles as the action command that actionPerformed compares, so
            // renaming an item here breaks its action unless both change together.
            menus[1].addItem("COGS Override", (int) 'O', (int) 'O', this,
                    false, false);
            EMenuItem subItem = menus[1].addItem("Jobs Subtotals", (int) 'S',
                    (int) 'S', this, false, false);
            String cosign_flag = order.getEField(Ledger.CONSIGN_FLAG).get(1, 1, 1).toString();
            // Jobs Subtotals is added but disabled when the first value of CONSIGN_FLAG is "S".
            if (cosign_flag.equals("S"))
            {
                subItem.setEnabled(false);
            }
        }
        // Matrix Creation needs the customer-class matrix key and is never offered in mode "T".
        if (Authorization.checkKey("SMATRIX.MAINT.CUS.CLASS")
                && !mode.equals("T"))
        {
            menus[1].addItem("Matrix Creation", (int) 'M', (int) 'M', this,
                    true, false);
        }
        // Shares the mnemonic 'S' with Jobs Subtotals, but the two never appear together:
        // multiple_matrix can be true only in mode "P", and Jobs Subtotals appears only in modes
        // "S" and "T".
        if ( multiple_matrix )
        {
            menus[1].addItem("Select Cost Matrix", (int) 'S', (int) 'S', this,
                    true, true);   
        }
        
        // Disable functions that don't apply to JM.
        if (order.isJobMgmt())
        {
            // For job-management orders every menu item except Exit and Jobs Subtotals ends up
            // disabled, Save included.
            disableJMMenus(menus);
        }
        return menus;
    }

    /**
     * Disable menu items that don't apply to job management.
     */
    public void disableJMMenus(EMenu menus[])
    {
        boolean newEnable;
        for (EMenu currMenu : menus) {
            // menuct is the last index, so the loop bound uses <= to include it.
            int menuct = currMenu.getItemCount() - 1;
            for (int mct = 0; mct <= menuct; mct++)
            {
                // getItem returns null for separators, which are skipped.
                if (currMenu.getItem(mct) != null) // Skip separators
                {
                    // The comparison uses the item's component name; items whose name is not
                    // exactly "Exit" or "Jobs Subtotals" are disabled.
                    if (currMenu.getItem(mct).getName().equals("Exit")
                            || currMenu.getItem(mct).getName().equals(
                                    "Jobs Subtotals")) // Never disable these
                    {
                        newEnable = true;
                    }
                    else
                    {
                        newEnable = false;
                    }
                    currMenu.getItem(mct).setEnabled(newEnable);
                }
            }
        }
    }

    /**
     * Queries the panel to determine whether it is okay to close the window when
     * cancel is called for.
     *
     * Returns: a boolean indicating whether the close is allowed or not.
     */
    @Override
    public boolean windowCloseAllowed()
    {
        // Without unsaved changes the window closes with no prompt.
        boolean exit_allowed = true;

        if (changed)
        {
            int ans = EclipseOptionPane.showSaveDialog("saveOverride", this);
            switch (ans)
            {
                // Save and exit.
                case EclipseOptionPane.YES_OPTION:
                    // Validate price changes
                    if(all_check_box.isSelected())
                    {
                        // On Yes, checkPrice runs only when Reprice All is checked; if it rejects
                        // the override it clears changed, so the saveOrder call that follows
                        // writes nothing.
                        checkPrice();
                    }
                    
                    // The window closes after Yes even if saveOrder returned early because the
                    // price override was not allowed.
                    exit_allowed = true;

                    saveOrder();
                    break;

                case EclipseOptionPane.NO_OPTION:
                {
                    exit_allowed = true;
                    break;
                }
                // Closing the prompt behaves like No: the window closes and edits are dropped.
                case EclipseOptionPane.CLOSED_OPTION:
                {
                    exit_allowed = true;
                    break;
                }

                // Only Cancel keeps the window open; any other answer leaves exit_allowed true.
                case EclipseOptionPane.CANCEL_OPTION:
                {
                    exit_allowed = false;
                    break;
                }
            }
        }

        return exit_allowed;
    }

    /**
     * Invoked when this ContentPane's frame is opened.
     * @param e
     *            the frame event
     */
    @Override
    public void frameOpened(EclipseFrameEvent e)
    {
        doFrameOpened();
    }

    /**
     * Load global basis data and set the view only state.
     */
    private void doFrameOpened()
    {
        // Setup system global basis names
        try
        {
            // Asks the host for the system basis names; the result comes back in argument 1 with
            // names as values of field 1.
            EclipseSubroutine sbr = new EclipseSubroutine("GLOBAL.BNAME.GET", 5);
            sbr.setArg(0, "");
            sbr.setArg(2, "1");
            sbr.call();
            system_global_basis_names = new EDynArray(sbr.getArg(1));
        }
        catch (SessionException ex)
        {
            String msg = "Error communicating with host while getting system global basis names.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }

        // Setup user global basis names
        try
        {
            // Asks the host for this order's basis names, returned in argument 2; they become the
            // validation choices for basis_input.
            OESubroutine subr = new OESubroutine(order, "OE.GET.GBASIS", 4);
            subr.setArg(0, order.getID());
            subr.call();
            user_global_basis_names = new EDynArray(subr.getArg(2));
        }
        catch (SessionException ex)
        {
            String msg = "Error communicating with host while getting global basis.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }

        // Restrict access to invoiced orders depending on user's clearence level
        if (order.isViewOnly() || order.isJobMgmt()
                || ((!order.getField(Ledger.INVOICE_ID).equals(""))
                        && (price_level < 1)))
        {
            // Goes view only when the order is view only or job management, or when it is invoiced
            // and price_level is below 1.
            setViewOnly(true);
            requestFocus();
        }

        // Set global basis information
        basisDataVal = new DataValidation(user_global_basis_names.toString());
        String globalBase = order.getField(Ledger.GLOBAL_BASE);
        // Maps the stored basis number to a name. For example, GLOBAL_BASE "5" is below 21, gains
        // basis_offset 2 and reads value 7 of the system names; "25" stays 25. saveOrder reverses
        // this: a name found at position 7 is stored as 5.
        int global_basis_number = Tools.uniInt(globalBase);
        // An empty stored base skips the offset step.
        if (!"".equals(globalBase))
        {
            if (global_basis_number < 21)
            {
                global_basis_number += basis_offset;
            }
        }
        String global_basis_name;
        // A basis number of 0 gives an empty name instead of a lookup.
        if (global_basis_number != 0)
        {
            global_basis_name = system_global_basis_names.get(1,
                    global_basis_number).toString();
        }
        else
        {
            global_basis_name = "";
        }

        // The validation must be set before the value so the basis name is checked against the
        // loaded choices.
        basis_input.setValidation(basisDataVal);
        basis_input.setValue(global_basis_name);

        // Repeated here so the override box is disabled when the pane opens, whatever state the
        // view-only switch left it in.
        override_check_box.setEnabled(false);
    }

    /**
     * Shared by every logging and error-dialog call in this class.
     */
    private static final String CLASS_NAME = OEPricingOverride.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    private void checkForMultipleMatrixCells()
    {
        // Multiple matrices are looked for only in mode "P" and only with a line id; otherwise the
        // flag is cleared and no host call is made.
        if ( !mode.equals("P") || ldid.isEmpty() )
        {
            multiple_matrix = false;
            return;
        }
        // The line detail supplies the product id and ordered quantity that both host routines
        // need.
        LedgerDetail ledgerDetail = LedgerDetail.readLedgerDetail(order.getID(), ldid);
        String pn = ledgerDetail.getField(LedgerDetail.PRODUCT_ID);
        String priceBranch = order.getField(Ledger.PRICE_BRANCH);
        try
        {
            // The first routine only reports whether effective matrices exist; its list comes back
            // in argument 14.
            OESubroutine subr = new OESubroutine(order, "POE.GET.COST.MATRICES", 21, false);
            subr.setArg(0, order.getID());
            subr.setArg(1, order.getGen());
            subr.setArg(2, ldid);
            subr.setArg(3, order.getEField(Ledger.REMIT_TO_ENTITY));
            subr.setArg(4, order.getEField(Ledger.SHIP_FROM_ENTITY));
            subr.setArg(5, pn);
            subr.setArg(7, priceBranch);
            // The quantity is multiplied by the order's quantity sign before it is sent.
            subr.setArg(8, ledgerDetail.getEField(LedgerDetail.QTY_ORDERED).toInt() * order.getQSign() );
            subr.setArg(9, order.getEField(Ledger.PRICE_DATE));
            subr.call();
            EDynArray effectiveList = new EDynArray(subr.getArg(14));
            // Any value in field 1 of the effective list turns on multiple matrices.
            multiple_matrix = effectiveList.dcount(1) > 0;
        }
        catch (SessionException se)
        {
            String message = "Error calling host routine POE.GET.COST.MATRICES!";
            LOGGER.error(message, se);
            // On a host failure the item is hidden by clearing the flag; the error is logged
            // without a dialog.
            multiple_matrix = false;
            return;
        }
        if ( multiple_matrix )
        {
            try
            {
                // The second call fetches the full list into matrixData. Its argument positions
                // differ from the first call's (price branch at 6 here and 7 there), so arguments
                // cannot be copied between the two unchanged.
                OESubroutine subr = new OESubroutine(order, "POE.GET.COST.MATRIX.LIST", 11, false);
                subr.setArg(0, order.getID());
                subr.setArg(1, order.getGen());
                subr.setArg(2, ldid);
                subr.setArg(3, order.getEField(Ledger.REMIT_TO_ENTITY));
                subr.setArg(4, order.getEField(Ledger.SHIP_FROM_ENTITY));
                subr.setArg(5, pn);
                subr.setArg(6, priceBranch);
                subr.setArg(7, ledgerDetail.getEField(LedgerDetail.QTY_ORDERED).toInt() * order.getQSign() );
                subr.setArg(8, order.getEField(Ledger.PRICE_DATE));
                subr.setArg(9, "Always");
                subr.call();
                matrixData = new EDynArray(subr.getArg(10));                
            }               
            catch (SessionException se)
            {
                String message = "Error calling host routine POE.GET.COST.MATRIX.LIST!";
                LOGGER.error(message, se);
                // If the list cannot be read, multiple_matrix goes back to false so the menu never
                // offers a selection without matrixData.
                multiple_matrix = false;
                return;
            }                
        }
    }

    /**
     * this method is called when the frame is being opened and is expecting
     * a yes or no answer as to whether to continue
     * if shouldShowPane() returns false, it is expected that an error message will
     * be shown and the window will not be opened
     *
     * @param diag_parent ContentPane
     * @return boolean
     */
    @Override
    public boolean shouldShowPane(ContentPane diag_parent)
    {
        // Make sure the user is authorized to override pricing
        if ((class_level < 1) && (price_level != 1))
        {
            // The pane opens when class_level is at least 1 or price_level is exactly 1. For
            // example, class 0 with price 2 is refused, while class 1 with price 0 is allowed.
            EclipseOptionPane.showMessageDialog("shouldShowPane", diag_parent,
                    "You do not have the proper authority!", getTitle(),
                    EclipseOptionPane.ERROR_MESSAGE);
            return (false);
        }
        return true;
    }
    
    /**
     * changes the components in this frame to be either editable or view only
     *
     * @param vonly  true if only viewable, false if editable
     */
    @Override
    public void setViewOnly(boolean vonly)
    {
        // view_label is created in createStatusBar, so this must not run before createPanel.
        if (vonly)
        {
            view_label.setText("View Only");
            view_label.setForeground(Color.red);
        }
        else
        {
            view_label.setText("");
        }

        super.setViewOnly(vonly);
    }

    /**
     * Return the result of the operations on the ContentPane
     * here a flag regarding whether it is OK to reload the
     * order or not.
     */
    @Override
    public String getReturnValue()
    {
        // "1" asks the caller to redisplay the order; "" means no redisplay.
        String redisplay = redisplay_order ? "1" : "";
        return redisplay;
    }

    /** 
     * Process action events for this window.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // The action command is the menu item text, so each branch matches the label used in
        // getExternalMenus.
        String src = evt.getActionCommand();

        // COGS Override.
        if (src.equals("COGS Override"))
        {
            OECOGSOverride cogs_override = new OECOGSOverride(order);
            EclipseWindowController.showDialog(this, cogs_override, true);
            // An empty return from the COGS dialog means nothing changed, so the order is not
            // flagged for redisplay.
            if (!cogs_override.getReturnValue().equals(""))
            {
                redisplay_order = true;
                basis_offset = 2;
            }
        }
        
        // Matrix copy.
        else if (src.equals("Matrix Creation"))
        {
            OEPricingOverrideCopy matrix_copy = new OEPricingOverrideCopy(
                    order);
            EclipseWindowController.showDialog(this, matrix_copy, true);
            basis_offset = 2;
        }
        
        // Multiple matrix selection.
        else if (src.equals("Select Cost Matrix"))
        {
            // The line detail is read again here rather than kept from
            // checkForMultipleMatrixCells.
            LedgerDetail ledgerDetail = LedgerDetail.readLedgerDetail(order.getID(), ldid);
            String pn = ledgerDetail.getField(LedgerDetail.PRODUCT_ID);      
            String line = "";
            String vendor = new Entity(order.getField(Ledger.SHIP_FROM_ENTITY)).getField(Entity.NAME).toString();
            String product = new Product(pn).getField(Product.DESCRIPTION);
            // The vendor name comes from the ship-from entity and the description from the product
            // record, for display in the selection dialog.
            POESelectCostMatrix selectMatrix = new POESelectCostMatrix(order.getID(), vendor, product, matrixData, pn, order.getField(Ledger.SHIP_BRANCH));
            line = EclipseWindowController.showDialog(this, selectMatrix, true);
            // An empty result means no matrix was chosen and nothing is sent to the host.
            if (!line.equals(""))
            {
                // The host routine receives the list loaded earlier in matrixData together with
                // the chosen line and the line id; the quantity here is ORIG_QTY times the
                // quantity sign, not QTY_ORDERED.
                OESubroutine subr = new OESubroutine(order, "POE.SET.COST.MATRIX", 11);
                subr.setArg(0, order.getID());
                subr.setArg(1, order.getGen());
                subr.setArg(2, order.getField(Ledger.PRICE_BRANCH));
                subr.setArg(3, pn);
                subr.setArg(4, ledgerDetail.getEField(LedgerDetail.ORIG_QTY).toInt() * order.getQSign() );
                subr.setArg(5, matrixData);
                subr.setArg(6, line);
                subr.setArg(9, true);
                subr.setArg(10, ldid);
                try
                {
                    // A failure is only logged; the user sees no dialog and the order is not
                    // flagged for redisplay.
                    subr.call();
                }
                catch (SessionException se)
                {
                    String message = "Error calling host routine POE.SET.COST.MATRIX!";
                    LOGGER.error(message, se);               
                }                    
            }
        }
        
        // Jobs Subtotals.
        else if (src.equals("Jobs Subtotals"))
        {
            SOEJobSubtotals subtotals = new SOEJobSubtotals(order, user_global_basis_names.toString());
            EclipseWindowController.showDialog(this, subtotals, true);
            // Redisplay is requested whatever the subtotals dialog did.
            redisplay_order = true;
            basis_offset = 2;
        }
        
        // GP% Controls.
        else if (src.equals("GP% Controls"))
        {
            String auth_prompt = "You are not authorized to change " +
                                 "pricing controls.";
            String auth_user = EclipseSession.getUserID();
            // Users without the GP control key are prompted for another user's authorization; an
            // empty user id back means it was refused and nothing is shown.
            if (!Authorization.checkKey("SOE.GP.CONTROL.EDIT"))
            {
                auth_user = Authorization.getAuthorization(this,
                                                          auth_prompt,
                                                          "SOE.GP.CONTROL.EDIT",
                                                          1,
                                                          order.getID());
            }
            if (!auth_user.equals(""))
            {
                EDynArray gp_data = order.getEField(Ledger.PRICE_CONTROLS);
                UserGPMaint gp_maint = new UserGPMaint(gp_data, order.getID());
                EclipseWindowController.showDialog(this, gp_maint, true);
                // Comparing the old and returned control strings keeps an unchanged dialog from
                // writing or commenting.
                if (!gp_data.toString().equals(gp_maint.getReturnValue()))
                {
                    order.setField(Ledger.PRICE_CONTROLS,
                                   gp_maint.getReturnValue());
                    // Pricing controls are saved to the host at once, apart from Save and
                    // independent of the changed flag.
                    order.update(this); //save pricing controls
                    
                    gp_data.setValue(gp_maint.getReturnValue());
                    // The comment records the authorizing user and the first two control values,
                    // each formatted with Tools.oconvMR and 1.
                    String comment = auth_user + " Authorized : "
                                   + "Change pricing controls - Min GP : "
                                   + Tools.oconvMR(gp_data.get(1, 1), 1) + "% - Max Disc : "
                                   + Tools.oconvMR(gp_data.get(1, 2), 1) + "%";
                    OrderTools.addComment(order, comment);
                }
            }            
        }
        
        // Exit.
        else if (src.equals("Exit"))
        {
            closeWindow();
        }
        
        // Save.
        else if (src.equals("Save"))
        {
            if(changed)
            {
                // checkPrice runs only when something changed; if it rejects the override it
                // clears changed, and saveOrder then writes nothing.
                checkPrice();
            }
            
            // saveOrder runs even with no changes, which still resets the expiration field from
            // the order.
            saveOrder();
        }
    }

    /**
     * Invoked when an input's value changes.
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt)
    {
        // The formula and Reprice All checks are separate ifs and the rest form one else-if chain
        // starting at override_check_box; each source matches just one branch since the inputs are
        // distinct objects.
        boolean formula_error = false;

        Object src = evt.getSource();

        // Global formula error dialog.
        if (src.equals(formula_input))
        {
            formula_error = false;
            try
            {
                // PARSE.FORMULA gets the new formula in argument 0 and returns an error flag in
                // argument 3. If the call fails, formula_error stays false and the edit is
                // accepted.
                EclipseSubroutine subr = new EclipseSubroutine("PARSE.FORMULA", 4);
                subr.setArg(0, evt.getNewID());
                subr.call();
                formula_error = Tools.uniBoolean(subr.getArg(3));
            }
            catch (SessionException e)
            {
                String msg = "Failed to complete call to subroutine PARSE.FORMULA.";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
            if (formula_error)
            {
                Toolkit.getDefaultToolkit().beep();
                EclipseOptionPane.showMessageDialog("inputValueChanged2",
                        this, "Invalid formula format.", getTitle(),
                        EclipseOptionPane.ERROR_MESSAGE);
                // A bad formula is replaced by the previous value and does not mark the pane
                // changed.
                formula_input.setValue(evt.getOldID());
            }
            else
            {
                changed = true;
            }
        }

        // All flag.
        if (src.equals(all_check_box))
        {
            // The override box is usable only while Reprice All is checked, and unchecking Reprice
            // All also clears override.
            override_check_box.setEnabled(all_check_box.isSelected());
            if (!all_check_box.isSelected())
            {
                override_check_box.setSelected(false);
            }
            this.changed = true;
        }

        // Override flag.
        if (src.equals(override_check_box))
        {
            this.changed = true;
        }
        // Price class , global basis, and customer size/category
        else if (src.equals(class_input) || src.equals(basis_input) || src.equals(csize_category_input))
        {
            // Changing class, basis or size/category forces Reprice All on and then re-syncs the
            // override box the same way as the Reprice All branch.
            this.changed = true;
            if (!all_check_box.isSelected())
            {
                all_check_box.setValue("1");
                override_check_box.setEnabled(all_check_box.isSelected());
                if (!all_check_box.isSelected())
                {
                    override_check_box.setSelected(false);
                }
            }
            
            // If the user did not enter a Customer Size/Category value,
            // fall back to the default one.
            if (csize_category_input.getID().equals("") )
            {
                // An emptied size/category is refilled with the default; saveOrder then finds it
                // equal to the default and stores an empty override.
                csize_category_input.setValue(getCustomerSizeCategory(false));
            }
        }
        // Quote ID.
        else if (src.equals(quote_input))
        {
            // The display string and id are trimmed before any check.
            String desc = evt.getNewDisplayString().trim();
            String id = evt.getNewID().trim();
            
            if (!id.isEmpty())
            {
                if (id.startsWith("QUOTE~"))
                {
                    // A "QUOTE~" prefix is stripped (6 characters), so "QUOTE~ABC" becomes "ABC"
                    // before the record "QUOTE~ABC" is read.
                    id = id.substring(6, id.length()).trim();
                }
                
                EDynArray quote = Tools.readRecord("MISC.DATA", "QUOTE~" + id);
                
                // When no quote record exists, none of the checks below run and the entered quote
                // is accepted.
                if (quote != null)
                {
                    // A non-empty field 3 lower than the price date clears the quote at once and
                    // returns without marking the pane changed.
                    if (!quote.get(3).toString().isEmpty() && Tools.uniLong(quote.get(3)) < Tools.uniLong(price_date_input.getID()))
                    {
                       quote_input.setValue("", "");
                       return;
                    }
                    
                    EDynArray entities = quote.get(2);
                    
                    // An empty entity list in field 2 puts no limit on the quote's entities.
                    if (!entities.equals(""))
                    {
                        String bill_to = order.getEField(Ledger.DOLLAR_ENTITY).toString();
                        String ship_to = order.getEField(Ledger.PRODUCT_ENTITY).toString();
                        
                        // The quote is rejected only when neither the bill-to nor the ship-to
                        // entity appears among the values in field 2.
                        if (entities.locate(bill_to, 1, 1) < 0 && entities.locate(ship_to, 1, 1) < 0)
                        {
                            String message = "The quote \"" + id + "\" is not authorizied for the entities on this order.";
                            EclipseOptionPane.showErrorMessage("quote_error", this, message);
                            // The old quote is restored, focus returns to the field and the pane
                            // is not marked changed.
                            quote_input.setValue(evt.getOldID(), evt.getOldDisplayString(), false);
                            quote_input.requestFocus();
                            
                            return;
                        }
                    }
                }
            }
            
            if (desc.isEmpty())
            {
                // With no description from the validation, the id is shown in its place.
                quote_input.setValue(evt.getNewID());
            }
            
            this.changed = true;
        }
        else if (src.equals(price_date_input))
        {
            if(date_level == 1)
            {
                // At level 1 a date earlier than the old one beeps and is reverted; for example
                // old 500 and new 499 revert, new 500 or 501 is kept.
                if(Tools.uniLong(evt.getNewID()) < Tools.uniLong(evt.getOldID()))
                {
                    Toolkit.getDefaultToolkit().beep();
                    price_date_input.setID(evt.getOldID());
                }
                else
                {
                    this.changed = true;
                }
            }
            else if(date_level < 1)
            {
                // Below level 1 every price date change is reverted.
                Toolkit.getDefaultToolkit().beep();
                price_date_input.setID(evt.getOldID());
            }
            else
            {
                // Above level 1 any date is accepted and Reprice All is forced on, like a class or
                // basis change.
                this.changed = true;
                if(!all_check_box.isSelected())
                {
                    all_check_box.setValue("1");
                    override_check_box.setEnabled(all_check_box.isSelected());
                    if (!all_check_box.isSelected())
                    {
                        override_check_box.setSelected(false);
                    }
                }
            }
        }
        else if (src.equals(expiration_input))
        {
            // The expiration is checked against the current price date field; an equal or later
            // date is accepted, an earlier one is reverted and reported.
            if(Tools.uniLong(evt.getNewID()) < Tools.uniLong(price_date_input.getID()))
            {
                 expiration_input.setID(evt.getOldID());
                 EclipseOptionPane.showMessageDialog("inputValueChanged1", this, "The expiration date must be after the price date.", getTitle(), EclipseOptionPane.ERROR_MESSAGE);
            }
            else
            {
                this.changed = true;
            }
        }
        else if(src.equals(customer_type_input))
        {
            // Customer type changes only mark the pane changed; they do not force Reprice All.
            changed = true;
        }
    }
    
    private void checkPrice()
    {
        boolean authorized = false;
        
        // The host routine gets the order id and generation and returns in argument 2 whether the
        // override is authorized.
        OESubroutine esub = new OESubroutine(order, "JAVA.CHECK.PRC.OVRD", 4);
        esub.setArg(0, order.getID());
        esub.setArg(1, order.getGen());
        
        try
        {
            esub.call();
        }
        catch (SessionException se)
        {
            String msg = "Error while running JAVA.CHECK.PRC.OVRD on host.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, se);
            LOGGER.error(msg, se, addlInfo);
        }
        
        authorized = Tools.uniBoolean(esub.getArg(2));
        String ldid_list = "";
        
        // An uninvoiced order checks its open items; an invoiced one checks the items on its
        // generation, raised one level.
        if(order.getField(Ledger.INVOICE_ID).equals(""))
        {
            ldid_list = order.getField(Ledger.OPEN_ITEMS);
        }
        else
            ldid_list = Tools.raise(order.getField(Ledger.ITEMS_ON_GEN));
        
        // The authorization result is passed negated; when the ledger check returns false the
        // override is undone.
        if(!order.checkMatrixLifecyclePriceOverride(this, order, ldid_list, !authorized))
        {
            // Clearing changed and the basis, formula and check boxes makes the saveOrder call
            // that follows write nothing.
            changed = false;
            basis_input.setValue("");
            formula_input.setValue("");
            all_check_box.setSelected(false);
            override_check_box.setSelected(false);
        }
    }

    /**
     * Save information.
     */
    private void saveOrder()
    {
        int gn, gnCt;
        
        // Was anything changed?
        if (changed)
        {
            // Nothing is written unless an edit was accepted; only the expiration reset and the
            // clearing of changed at the end still run.
            String cmt = "";
            
            if(all_check_box.isSelected())
            {
                // If the price override is refused, the method returns before the final reset, so
                // changed stays true and a later close prompts again.
                if(!order.isPriceOverrideAllowed(this))
                {
                    return;
                }
            }
            
            // Update price date
            String oldPriceDate = order.getField(Ledger.PRICE_DATE);
            // The price date is written to the order before the expiration date is worked out,
            // because the Reprice All branch reads it back.
            order.setField(Ledger.PRICE_DATE, price_date_input.getID());
            // Set comments if there is a date change.
            if (!oldPriceDate.equals(price_date_input.getID()))
            {
                cmt = "Changed Price Date From "
                        + ToolsDateTime.convertEclipseDate(oldPriceDate)
                                .toString()
                        + " to "
                        + ToolsDateTime.convertEclipseDate(
                                price_date_input.getID()).toString();
                // Price date and expiration comments are tied to the current generation, while
                // class, basis and formula comments name each generation they change.
                OrderTools.addComment(order, cmt,
                        Integer.valueOf(order.getGen()));
            }

            // Update expiration date
            String oldExpireDate = order.getField(Ledger.PRICE_EXPIRE_DATE);
            
            // With Reprice All checked the expiration field is ignored; the new date is the price
            // date plus BID.EXP.DAYS, and an empty price date leaves the stored expiration
            // unchanged.
            if (all_check_box.isSelected())
            {
                if(!order.getField(Ledger.PRICE_DATE).isEmpty())
                {
                    EDynArray expire_days_control = Tools.readControlRecord("BID.EXP.DAYS");
                    // Without a control value the span defaults to 30; for example price date 500
                    // becomes expiration 530.
                    int expire_days = 30;
                    
                    // Set Default Bid Expiration Days
                    if (!expire_days_control.toString().equals(""))
                    {
                        expire_days = expire_days_control.toInt();
                    }
                       
                    // Set Expiration date to price date plus default days
                    String date = new Integer(new Integer(order.getField(Ledger.PRICE_DATE))
                                                   .intValue() + expire_days).toString();
                    order.setField(Ledger.PRICE_EXPIRE_DATE, date);
                }
            }
            else
            {
                // Without Reprice All the expiration comes straight from the input, already
                // checked against the price date by inputValueChanged.
                order.setField(Ledger.PRICE_EXPIRE_DATE, expiration_input.getID());
            }

            // Set comments if there is a Expiration date change.
            if (!oldExpireDate.equals(order.getField(Ledger.PRICE_EXPIRE_DATE)))
            {
                  cmt = "Changed Expiration Date From "
                         + ToolsDateTime.convertEclipseDate(oldExpireDate).toString()
                         + " to "
                         + ToolsDateTime.convertEclipseDate(order.getField(Ledger.PRICE_EXPIRE_DATE)).toString();
                  OrderTools.addComment(order, cmt, Integer.valueOf(order.getGen()));
            }

            // Set global variables
            int global_basis_number = Tools.locate(basis_input.getID(), system_global_basis_names, 1, 0);
            // Reverses the offset from doFrameOpened: a name at position 7 is below 21 and is
            // stored as 5, while position 25 is stored as 25.
            if (global_basis_number < 21)
            {
                global_basis_number -= basis_offset;
            }
            String global_base;
            // A result below -1 stores an empty global base.
            if (global_basis_number < -1)
            {
                global_base = "";
            }
            else
            {
                global_base = Integer.toString(global_basis_number);
            }

            // Write class info, global basis number and formula to each open gen.
            gnCt = order.getNumGens();
            for (gn = 1; gn <= gnCt; gn++)
            {
                // Generations are written when they are uninvoiced or the current one; in mode "T"
                // every generation is written.
                if (order.getEField(Ledger.INVOICE_ID, gn).toString().isEmpty()
                        || gn == order.getGen() || order.getMode().equals("T"))
                {
                    EDynArray class_info;
                    EDynArray oldClassInfo = order.getEField(Ledger.CLASS, gn);
                    class_info = order.getEField(Ledger.CLASS, gn);
                    // The new class is set before the old value is compared, so the old values are
                    // read from oldClassInfo rather than class_info.
                    class_info.set(1, 1, 1, class_input.getID());
                    if (!oldClassInfo.get(1, 1, 1).toString().equals(
                            class_input.getID()))
                    {
                        cmt = "Changed Customer Class From "
                                + oldClassInfo.get(1, 1, 1) + " to "
                                + class_input.getID();
                        OrderTools.addComment(order, cmt, Integer.valueOf(gn));
                    }
                    
                    // Customer types are lowered back one level, undoing the raise(2) used when
                    // the field was filled.
                    class_info.set(1, 1, 2,
                            new EDynArray(customer_type_input.getID()).lower(2));
                    
                    
                    if (!oldClassInfo.get(1, 1, 2).toString().equals(
                            class_info.get(1, 1, 2).toString()))
                    {
                        cmt = "Changed Customer Types";
                        OrderTools.addComment(order, cmt, Integer.valueOf(gn));
                    }
                    
                    // The quote is stored from the display string, not the id.
                    class_info.set(1, 1, 3, quote_input.getDisplayString());
                    if (!oldClassInfo.get(1, 1, 3).toString().equals(quote_input.getDisplayString()))
                    {
                        cmt = "Changed Quote ID From "
                                + oldClassInfo.get(1, 1, 3) + " to "
                                + quote_input.getDisplayString();
                        OrderTools.addComment(order, cmt, Integer.valueOf(gn));
                    }
                    
                    String csize_override = csize_category_input.getID();
                    // A value equal to the default is stored as an empty override, so only real
                    // overrides are kept at position (1,1,4).
                    if(getCustomerSizeCategory(false).equals(csize_override))
                    {
                        class_info.set(1, 1, 4, "");
                    }
                    else
                    {
                        class_info.set(1, 1, 4, csize_override);
                    }
                    
                    if (!oldClassInfo.get(1, 1, 4).toString().equals(class_info.get(1, 1, 4).toString()))
                    {
                        cmt = "Changed Customer Size/Category From "
                            + oldClassInfo.get(1, 1, 4) + " to "
                            + class_info.get(1, 1, 4).toString();

                        OrderTools.addComment(order, cmt, Integer.valueOf(gn));
                    }
                    
                    // Old basis and formula are read before the writes below so changes can be
                    // commented.
                    String oldBasis = order.getField(Ledger.GLOBAL_BASE, gn);
                    String oldFormula = order.getField(Ledger.GLOBAL_FORM_PRICE, gn);

                    order.setField(Ledger.CLASS, gn, class_info.toString());
                    order.setField(Ledger.GLOBAL_BASE, gn, global_base);
                    // The same basis and formula go to every generation written.
                    order.setField(Ledger.GLOBAL_FORM_PRICE, gn, formula_input.getID());

                    // Set comments if there is a global basis change.
                    if (!oldBasis.equals(global_base))
                    {
                        cmt = "Changed Basis From " + oldBasis + " to "
                                + global_base;
                        OrderTools.addComment(order, cmt, Integer.valueOf(gn));
                    }

                    // Set comments if there is a formula change.
                    if (!oldFormula.equals(formula_input.getID()))
                    {
                        cmt = "Changed Formula From " + oldFormula + " to "
                                + formula_input.getID();
                        OrderTools.addComment(order, cmt, Integer.valueOf(gn));
                    }
                }
            }
            // All generations are sent to the host in one update, after the loop.
            order.update(this);

            if (all_check_box.isSelected())
            {
                // Repricing always asks the caller to redisplay, even if the host call below
                // fails.
                redisplay_order = true;

                try
                {
                    OESubroutine subr = new OESubroutine(order,
                            "JAVA.OE.UPDATE.PRICING", 6);
                    subr.setArg(0, order.getID());
                    subr.setArg(1, order.getGen());
                    subr.setArg(2, order.getQSign());
                    subr.setArg(3, "PRICE");
                    // The override flag from the check box tells the host whether lines with
                    // overridden prices are repriced too.
                    subr.setArg(4, override_check_box.getValue());
                    subr.call();
                    String minPrcErr = subr.getArg(5);

                    // A non-empty argument 5 is a minimum price message shown as a warning; it
                    // does not undo the save.
                    if (!minPrcErr.equals(""))
                    {
                        EclipseOptionPane.showConfirmDialog(
                                "OEPricingOverride.minPriceOk", this,
                                minPrcErr, "OE Pricing Override",
                                EclipseOptionPane.OK_OPTION,
                                EclipseOptionPane.WARNING_MESSAGE);
                    }
                }
                catch (SessionException se)
                {
                    String msg = "Error communicating with host during save.";
                    String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, se);
                    LOGGER.error(msg, se, addlInfo);
                }
            }
        }
        // The expiration field is reset from the order on every call, so it shows a date computed
        // from the price date after repricing.
        expiration_input.setID(order.getField(Ledger.PRICE_EXPIRE_DATE));
        changed = false;

    }

}
