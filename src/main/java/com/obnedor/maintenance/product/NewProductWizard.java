/*
 * A four-step Swing wizard collects the data for a new product: description and keywords, then
 * price and buy lines with product, procure and matrix types, then unit-of-measure quantities,
 * then status, index type and UPC. Each step is a card in a CardLayout, and the step counter
 * decides which buttons are enabled, which field gets focus and which checks verifyNextOK runs.
 * Finish or Cancel records close_option and closes the window. windowCloseAllowed then either asks
 * to confirm the cancel or builds the Product and ProductBranch. Callers read those through
 * getNewProduct and getNewProductBranch once getReturnValue gives FINISH.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.userdefined.ScreenSettings;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Listens to the price line field, so the unit-of-measure table follows the chosen line, and to
 * the unit-of-measure table model, so edits are copied into the product.
 */
public class NewProductWizard extends ContentPane implements InputChangeListener, TableInputChangeListener {

    /**
     * Holds the four cards in the order initContent adds them; next and previous walk that order,
     * so step must move with every card change.
     */
    private CardLayout card_layout;
    /**
     * Set on the first Next press, even if that step fails validation; from then on, cancelling
     * asks for confirmation.
     */
    private boolean moved_on = false;
    private TextAreaInput desc_input;
    private TextAreaInput keyword_input;
    /**
     * Stays CANCEL unless Finish passes validation; windowCloseAllowed branches on this value.
     */
    private String close_option = CANCEL_OPTION;
    private InputField line_input, bline_input, type_input, proc_input, status_input, index_input, upc_input, matrixTypeInput;
    private UMTable um_table;
    private EButton previous_button, next_button, finish_button, cancel_button;
    private Font hdg_font;
    private JPanel wizard_panel;
    /**
     * One-based step number, from 1 to 4, matching the cards Description, Line, UOM and Status in
     * that order.
     */
    private int step = 1;
    /**
     * Attribute 1 and attribute 2 of this array are passed as the two lists of the product type
     * DataValidation.
     */
    private EDynArray prod_types;
    /**
     * Null until createProduct obtains a new product number.
     */
    private Product product;
    private ProductBranch prod_br;
    private DataValidation gl_validation;
    private EclipseCheckBox wizard;
    /**
     * createProduct searches attribute 1 of this array for the chosen status ID and stores the
     * position found.
     */
    private EDynArray statuses;
    private boolean productTypeRequired = false;
    /**
     * Known only after createLinePanel has read the matrix type control record.
     */
    private boolean matrix_type_required;

    /**
     * Creates the wizard.
     * 
     * @param gl_types
     *            EDynArray containing product types
     * @param statuses
     *            EDynArray containing product statuses
     */
    public NewProductWizard(EDynArray gl_types, EDynArray statuses) {
        super();
        prod_types = gl_types;
        product = null;
        this.statuses = statuses;
        // Any value in the type list makes Product Type required and validated against that list;
        // an empty list leaves the field optional and unvalidated.
        if (prod_types.dcount(1) > 0) // if there is data
        { // then product type is required
            productTypeRequired = true;
        }
    }

    /** Initialize all object attributes for this screen. */
    public void initContent() {
        // Bold 14-point font based on the look-and-feel label font; it must be set before the
        // create panel methods below use it for their headings.
        hdg_font = UIManager.getFont("Label.font").deriveFont(Font.BOLD, 14);

        setTitle("New Product Wizard - Step " + step + " of 4");
        setLayout(new BorderLayout());
        wizard_panel = new JPanel();
        card_layout = new CardLayout();
        wizard_panel.setLayout(card_layout);

        // Card order fixes step numbering: Description is step 1 and Status is step 4.
        wizard_panel.add(createDescriptionPanel(), "DescriptionPanel");
        wizard_panel.add(createLinePanel(), "LinePanel");
        wizard_panel.add(createUOMPanel(), "UOMPanel");
        wizard_panel.add(createStatusPanel(), "StatusPanel");
        wizard_panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        add(wizard_panel, BorderLayout.CENTER);

        add(createButtonPanel(), BorderLayout.SOUTH);
        // Required fields are registered only after the panels exist, because the fields are built
        // inside the create methods and matrix_type_required is only set once createLinePanel has
        // run.
        addRequiredField(desc_input, null);
        addRequiredField(line_input, null);
        addRequiredField(bline_input, null);
        if (matrix_type_required) {
            addRequiredField(matrixTypeInput, null);
        }
        if (productTypeRequired) {
            addRequiredField(type_input, null);
        }
        addRequiredField(status_input, null);

        /*
         * create action map
         */
        ActionMap amap = getActionMap();
        // F12 does the same as the Cancel button; the input map below binds the key for any
        // focused child of this pane.
        amap.put("F12", new EAction(this) {
            public void runAction(ActionEvent e) {
                NewProductWizard.this.close_option = CANCEL_OPTION;
                NewProductWizard.this.closeWindow();
            }
        });
        /*
         * create input map
         */
        InputMap imap = getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // associate keyboard stroke with action map
        imap.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F12, 0), "F12");
    }

    /**
     * Handles the action commands given to the buttons and the checkbox in createButtonPanel.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (cmd.equals("Next")) {
            // Set before validation, so even a failed first Next makes a later cancel ask for
            // confirmation.
            moved_on = true;
            if (verifyNextOK()) {
                // The card and step advance only when the current step passes, which keeps step in
                // line with the visible card.
                card_layout.next(wizard_panel);
                step++;
                setEnabledButtons();
                setTitle("New Product Wizard - Step " + step + " of 4");
            }
        } else if (cmd.equals("Previous")) {
            // Back skips validation; the button is disabled on step 1, so step cannot fall below
            // 1.
            card_layout.previous(wizard_panel);
            step--;
            setEnabledButtons();
            setTitle("New Product Wizard - Step " + step + " of 4");
        } else if (cmd.equals("Cancel")) {
            close_option = CANCEL_OPTION;
            closeWindow();
        } else if (cmd.equals("Finish")) {
            // Only the current step is validated; Finish is enabled on steps 3 and 4, so finishing
            // from step 3 checks the quantities and keeps the default status and index values.
            if (verifyNextOK()) {
                close_option = FINISH_OPTION;
                closeWindow();
            }
        } else if (cmd.equals("Wizard")) {
            // A checked box is saved as "1" and an unchecked one as an empty string, and the
            // setting is saved straight away.
            String sel = wizard.isSelected() ? "1" : "";
            String screen = "maintenance.product.ProductMaint";
            ScreenSettings.setSetting("NEW.OPTION", screen, sel);
            ScreenSettings.saveSettings(screen);
        }
    }

    public String getReturnValue() {
        return close_option;
    }

    /**
     * A change of price line builds a throwaway product holding only that price line and hands it
     * to the table, so the table can show data for the selected line.
     */
    public void inputValueChanged(InputChangeEvent e) {
        Object src = e.getSource();

        if (src.equals(line_input)) {
            Product tmp_prd = new Product("DUMMYID", new EDynArray(), true);
            tmp_prd.setField(Product.PRICE_LINE, line_input.getID());
            um_table.setData(tmp_prd);
        }
    }

    /**
     * Each edit in the unit-of-measure table model is written straight into product.
     */
    public void inputValueChanged(TableInputChangeEvent evt) {
        Object src = evt.getSource();

        if (src.equals(um_table.getModel())) {
            um_table.writeData(product);
        }
    }

    /**
     * Null if no product number was issued, or if Finish was never used.
     */
    public Product getNewProduct() {
        return product;
    }

    public ProductBranch getNewProductBranch() {
        return prod_br;
    }

    /**
     * Runs as the window closes. A cancel after any Next press needs a Yes answer, and any other
     * answer keeps the window open. A finish builds the product here and still allows the close if
     * createProduct reports an error.
     */
    public boolean windowCloseAllowed() {
        boolean close_ok = true;
        int ans;

        if (moved_on && close_option.equals(CANCEL_OPTION)) {
            ans = EclipseOptionPane.showConfirmDialog("confirm_cancel", this, "Are you sure that you want to cancel the creation of this product?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (ans != EclipseOptionPane.YES_OPTION) {
                close_ok = false;
            } // end if we want to cancel
        } else if (close_option.equals(FINISH_OPTION)) {
            createProduct();
        }

        return close_ok;
    }

    /**
     * Sets the button states for step 1 and puts focus on the description when the frame first
     * opens.
     */
    public void frameOpened(EclipseFrameEvent evt) {
        setEnabledButtons();
    }

    private JPanel createDescriptionPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel desc_panel;
        // Three rows by 35 columns; its ID is what step 1 checks for emptiness and what
        // createProduct stores as the description.
        desc_input = new TextAreaInput("desc_input", 3, 35);
        desc_panel = new JPanel(new BorderLayout());
        desc_panel.add(desc_input, BorderLayout.CENTER);
        desc_panel.setBorder(BorderFactory.createTitledBorder("Description"));

        keyword_input = new TextAreaInput("keyword_input", 1, 35);
        JPanel keywords = new JPanel(new BorderLayout());
        keywords.add(keyword_input, BorderLayout.CENTER);
        keywords.setBorder(BorderFactory.createTitledBorder("Additional Keywords"));

        panel.add(desc_panel, BorderLayout.CENTER);
        panel.add(keywords, BorderLayout.SOUTH);
        return panel;
    }

    private JPanel createLinePanel() {
        JPanel panel = new JPanel(new BorderLayout());

        InputPanel ipanel = new InputPanel();
        // Price line and buy line are both required in step 2 and both checked there before the
        // other step 2 fields.
        line_input = new InputField("line_input", new Validation("PRICE.LINE,1", "MCU"), 8, true);
        bline_input = new InputField("bline_input", new Validation("BUY.LINE,1", "MCU"), 8, true);

        // A missing control record counts as an empty list, which makes Matrix Type optional.
        EDynArray mtypes = Tools.readControlRecord("PRD.MATRIX.TYPES");
        if (mtypes == null) {
            mtypes = new EDynArray();
        }
        matrix_type_required = (mtypes.dcount(1) > 0);
        // The same array is passed as both lists of the DataValidation.
        matrixTypeInput = new InputField("matrixTypeInput", new DataValidation(mtypes, mtypes), -1, true);

        gl_validation = new DataValidation(prod_types.get(1), prod_types.get(2));
        type_input = new InputField("type_input", productTypeRequired ? gl_validation : null, 20, true); // doesn't
                                                                                                         // have
                                                                                                         // to
                                                                                                         // be
                                                                                                         // a
                                                                                                         // set
                                                                                                         // value
        proc_input = new InputField("proc_input", new Validation("PROCURE.GROUP_PROCURE.GRP.MAINT,1", "MCU"), 15, true);
        // Only the price line notifies this class, because the unit-of-measure table depends on
        // it.
        line_input.addInputChangeListener(this);
        ipanel.add("Price Line", line_input);
        ipanel.add("Buy Line", bline_input);
        ipanel.add("Product Type", type_input);
        ipanel.add("Procure Group", proc_input);
        ipanel.add("Matrix Type", matrixTypeInput);
        JLabel hdg = new JLabel("Product Pricing and Purchasing Information");
        hdg.setFont(hdg_font);
        hdg.setHorizontalAlignment(SwingConstants.CENTER);
        hdg.setVerticalAlignment(SwingConstants.CENTER);
        JPanel hdg_panel = new JPanel(new BorderLayout());
        hdg_panel.add(hdg, BorderLayout.NORTH);
        hdg_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
        panel.add(hdg_panel, BorderLayout.NORTH);
        panel.add(ipanel, BorderLayout.CENTER);
        return panel;
    }

    private JPanel createUOMPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel um_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        um_table = new UMTable();
        um_panel.add(new JScrollPane(um_table));
        // Registers this class for table edits, which arrive in the TableInputChangeEvent handler.
        um_table.addUOMTableListener(this);

        JLabel hdg = new JLabel("Product Unit  of Measure Information");
        hdg.setFont(hdg_font);
        hdg.setHorizontalAlignment(SwingConstants.CENTER);
        hdg.setVerticalAlignment(SwingConstants.CENTER);
        JPanel hdg_panel = new JPanel(new BorderLayout());
        hdg_panel.add(hdg, BorderLayout.NORTH);
        hdg_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
        panel.add(hdg_panel, BorderLayout.NORTH);
        panel.add(um_panel, BorderLayout.CENTER);
        return panel;
    }

    private JPanel createStatusPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        InputPanel ipanel = new InputPanel();
        EDynArray inputValidation = new EDynArray();
        // Builds two parallel attributes, codes P and C in attribute 1 and descriptions Primary
        // and Catalog in attribute 2, which become the two lists of the index type validation.
        inputValidation.set(1, 1, "P");
        inputValidation.set(2, 1, "Primary");
        inputValidation.set(1, 2, "C");
        inputValidation.set(2, 2, "Catalog");

        index_input = new InputField("index_input", new DataValidation(inputValidation.get(1), inputValidation.get(2)), 10, false);
        status_input = new InputField("status_input", new ControlValidation("PROD.STATUS"), 10, false);
        upc_input = new InputField("upc_input", null, 16, true);
        // The status ID, not its display value, is what createProduct looks up in statuses.
        status_input.setValue("1", "Stock");
        status_input.setID("Stock");
        // Index type starts as Primary, so step 4 needs no input.
        index_input.setValue("P", "Primary");
        ipanel.add("Status", status_input);
        ipanel.add("Index Type", index_input);
        ipanel.add("UPC Number", upc_input);

        JLabel hdg = new JLabel("Product Index Information");
        hdg.setFont(hdg_font);
        hdg.setHorizontalAlignment(SwingConstants.CENTER);
        hdg.setVerticalAlignment(SwingConstants.CENTER);
        JPanel hdg_panel = new JPanel(new BorderLayout());
        hdg_panel.add(hdg, BorderLayout.NORTH);
        hdg_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);

        panel.add(hdg_panel, BorderLayout.NORTH);
        panel.add(ipanel, BorderLayout.CENTER);
        return panel;
    }

    private JPanel createButtonPanel() {
        // Two rows: the default-wizard checkbox sits above the navigation buttons.
        JPanel mainp = new JPanel(new GridLayout(2, 1));
        JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        previous_button = new EButton("", "< Back");
        next_button = new EButton("", "Next >");
        cancel_button = new EButton("", "Cancel");
        finish_button = new EButton("", "Finish");
        wizard = new EclipseCheckBox("wizard", "Use new wizard by default");
        wizard.setActionCommand("Wizard");
        wizard.addActionListener(this);
        String screen = "maintenance.product.ProductMaint";
        String val = ScreenSettings.getSetting("NEW.OPTION", screen);
        // The checkbox shows the saved setting read from the same screen key that the Wizard
        // command writes.
        wizard.setSelected(Tools.uniBoolean(val));
        previous_button.setActionCommand("Previous");
        next_button.setActionCommand("Next");
        previous_button.setMnemonic('B');
        next_button.setMnemonic('N');
        cancel_button.setMnemonic('C');
        finish_button.setMnemonic('F');
        previous_button.addActionListener(this);
        next_button.addActionListener(this);
        cancel_button.addActionListener(this);
        finish_button.addActionListener(this);
        button_panel.add(previous_button);
        button_panel.add(next_button);
        button_panel.add(finish_button);
        button_panel.add(cancel_button);
        JPanel top = new JPanel(new FlowLayout(FlowLayout.CENTER));
        top.add(wizard);
        mainp.add(top);
        mainp.add(button_panel);
        return mainp;
    }

    /**
     * Cancel is always enabled, Finish only on steps 3 and 4, and focus moves to the main input of
     * the current card; any other step value leaves the other buttons as they are.
     */
    private void setEnabledButtons() {
        cancel_button.setEnabled(true);
        switch (step) {
        case 1:
            previous_button.setEnabled(false);
            next_button.setEnabled(true);
            finish_button.setEnabled(false);
            desc_input.requestFocus();
            break;
        case 2:
            previous_button.setEnabled(true);
            next_button.setEnabled(true);
            finish_button.setEnabled(false);
            line_input.requestFocus();
            break;
        case 3:
            previous_button.setEnabled(true);
            next_button.setEnabled(true);
            finish_button.setEnabled(true);
            um_table.requestFocus();
            break;
        case 4:
            previous_button.setEnabled(true);
            next_button.setEnabled(false);
            finish_button.setEnabled(true);
            status_input.requestFocus();
            break;
        }
    }

    /**
     * Checks only the current step. It shows the first failure it finds, focuses that field and
     * returns false, so the caller does not move on.
     */
    private boolean verifyNextOK() {
        boolean switch_ok = true;

        switch (step) {
        case 1: // description
            if (desc_input.getID().equals("")) {
                EclipseOptionPane.showErrorMessage("desc_req", this, "Description is a required field.", getTitle());
                switch_ok = false;
                desc_input.requestFocus();
            }
            break;

        // Fields are checked in order price line, buy line, product type, matrix type, so only the
        // first missing one is reported.
        case 2: // pricing and purchasing
            if (line_input.getID().equals("")) {
                EclipseOptionPane.showErrorMessage("pline_req", this, "Price Line is a required field.", getTitle());
                switch_ok = false;
                line_input.requestFocus();
            } else if (bline_input.getID().equals("")) {
                EclipseOptionPane.showErrorMessage("buyline_req", this, "Buy Line is a required field.", getTitle());
                switch_ok = false;
                bline_input.requestFocus();
            } else if (type_input.getID().equals("") && productTypeRequired) {
                EclipseOptionPane.showErrorMessage("prod_type_req", this, "Product Type is a required field.", getTitle());
                switch_ok = false;
                type_input.requestFocus();
            } else if (matrixTypeInput.getID().equals("") && matrix_type_required) {
                EclipseOptionPane.showErrorMessage("matrix_type_req", this, "Matrix Type is a required field.", getTitle());
                switch_ok = false;
                matrixTypeInput.requestFocus();
            }
            break;

        case 3: // uom
            // A true result from checkQuantities blocks leaving the unit-of-measure step.
            if (um_table.checkQuantities()) {
                EclipseOptionPane.showMessageDialog("um_err", this, "Product U/M Quantities must be entered first.");
                switch_ok = false;
                um_table.requestFocus();

            }
            break;

        case 4: // STATUS
            // Status and index type have defaults and UPC is optional, so step 4 never blocks.
            break;
        }

        return switch_ok;
    }

    private void createProduct() {
        String new_id;
        String line, bline;
        int statusID;
        try {

            // Asks for the next product number; a null or empty result means none was issued, and
            // the product stays unset.
            new_id = Tools.getNewID("NEXT.PN", "", "", "PRODUCT", true);
            if (new_id != null && !new_id.equals("")) {
                product = new Product(new_id, new EDynArray(), true);
                prod_br = new ProductBranch(new_id, new EDynArray(), true);
                product.setField(Product.DESCRIPTION, desc_input.getID());
                product.setField(Product.KEYWORDS, keyword_input.getID());
                product.setField(Product.PRICE_LINE, line_input.getID());
                product.setField(Product.BUY_LINE, bline_input.getID());
                product.setField(Product.MATRIX_TYPE, matrixTypeInput.getID());
                product.setField(Product.GL_TYPE, type_input.getID());
                product.setField(Product.PROCURE_GROUP, proc_input.getID());
                // The product stores the int that Tools.locate returns for the status ID in
                // attribute 1 of statuses, not the ID text itself.
                statusID = Tools.locate(status_input.getID(), statuses, 1, 1);
                product.setField(Product.STATUS, statusID);
                product.setField(Product.INDEX_TYPE, index_input.getID());
                product.setField(Product.UPC_NUMBERS, upc_input.getID());

                line = line_input.getID();
                bline = bline_input.getID();
                // The "ALL" branch record gets the price line as its sell group and the buy line
                // as its buy group.
                prod_br.setField("ALL", ProductBranch.SELL_GRP, line);
                prod_br.setField("ALL", ProductBranch.BUY_GRP, bline);
                // Unit-of-measure data is written after the other fields, into the newly created
                // product.
                um_table.writeData(product);
            } else {
                EclipseOptionPane.showMessageDialog("create_err", this, "System cannot create a new product. Please try again later.");
            }
        } catch (Exception e) {
            String msg = "Error encountered while creating the new product.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * The two values getReturnValue can return; close_option starts as CANCEL.
     */
    public static final String CANCEL_OPTION = "CANCEL";
    public static final String FINISH_OPTION = "FINISH";

    private static final String CLASS_NAME = NewProductWizard.class.getName();
    private static final Logger LOGGER = Logger.getLogger(NewProductWizard.CLASS_NAME);
}
