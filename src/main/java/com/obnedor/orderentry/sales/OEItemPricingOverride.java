/*
 * Applies a price or cost override to chosen line items of an order. The constructor keeps the
 * order's value and the LDID list. initContent loads global basis names, records the original
 * price and cost dates, builds the inputs, and turns LDIDs into line numbers. Input edits set a
 * changed flag and adjust basis validation or order dates. OK asks the order whether an override
 * is allowed, and windowCloseAllowed then verifies items and runs doCheckPrice before doSavePrice
 * calls the host update. A close by any other means writes the kept value back. Callers read
 * getReturnValue for "1" (OK) or "0" (Cancel).
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.FormulaValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.LineItemSelectionDialog;
import com.obnedor.orderentry.LineItemVerifier;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class OEItemPricingOverride extends ContentPane
    implements ActionListener, InputChangeListener {
    
    /**
     * Creates a new instance of OEItemPricingOverride
    */
    public OEItemPricingOverride(Ledger current_order, EDynArray ldid_list) {
        super();
        setNoWindowCloseIfUnvalidated(true);
        this.ldid_list = ldid_list;
        // LDID list kept as a string for the global basis lookup in BasisValidation.
        this.initialLDIDs = ldid_list.toString();
        order = current_order;
        // Starts as cancel, so closing the window without OK takes the restore branch in
        // windowCloseAllowed.
        exit_option = CANCEL_OPTION;
        // Value written back to the order by windowCloseAllowed on a non-OK close, undoing date
        // fields set during editing.
        old_value = new EDynArray(order.getValue());
    }

    public void initContent() {
        EclipseSubroutine subr = new EclipseSubroutine("GLOBAL.BNAME.GET", 5);
        subr.setArg(0, "");
        subr.setArg(2, "1");
        try {
            subr.call();
            // Argument 1 returns the global basis names; doSavePrice finds the chosen basis's
            // position in this list.
            global_basis_list = new EDynArray(subr.getArg(1));
        }
        catch(SessionException se) {
            String msg = "Failed to complete call to subroutine " +
                         "GLOBAL.BNAME.GET.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME,
                                                        se);
            LOGGER.error(msg, se, addlInfo);
            // On failure an empty list is kept, so later lookups still have a list to search.
            global_basis_list = new EDynArray();
        }
        // Original dates let inputValueChanged restore the right date when Apply To switches, and
        // let doCheckPrice see whether the price date moved.
        orig_pdate = order.getField(Ledger.PRICE_DATE);
        orig_cdate = order.getField(Ledger.COST_DATE);
        createInputFields();
        createPanel();
        // Must follow createInputFields, because it installs the verifier on item_input and fills
        // its ID.
        setLineNumbers();
        // At level 1 a price date earlier than the previous one is refused, and only at that level
        // does a new price date reach the order.
        pcd_level = Authorization.getLevel("OE.PRICE.DATE.EDIT");
    }

    private void createInputFields() {
        // Basis validation parameters joined by tildes: mode, stock branch, order status, 1, an
        // empty slot, generation, 1 and 0; inputValueChanged rebuilds the same string.
        String costInfo = order.getMode() + "~" + order.getField(Ledger.STOCK_BRANCH) +
                          "~" + order.getField(Ledger.ORDER_STATUS) + "~1~~" + order.getGen() + "~1~0";

        String s_val = ",Price";
        // Cost targets are offered only to users holding the OE.COST.EDIT key prefixed by the
        // order mode.
        if(Authorization.checkKey(order.getMode() + "OE.COST.EDIT"))
            s_val = ",Price,Comm Cost,COGS";
        apply_input = new InputField("apply_input", new DataValidation(s_val), 
                                     10, false);
        price_date_input = new DateInput("price_date_input");
        // BasisValidation checks the basis against host cost data or against the global basis
        // list, depending on the Apply To value.
        basis_input = new InputField("basis_input", new BasisValidation(costInfo), 
                                     10, true);
        formula_input = new InputField("formula_input", 
                                       new FormulaValidation(this), 10, true);
        override_check_box = new EclipseCheckBox("override_check_box", "");
        item_input = new TextAreaInput("item_input", 3, 35);

        // add the Help key binding to the item_input text area
        ActionMap action_map = item_input.getActionMap();
        // The ancestor input map lets F10 fire while focus is on any component inside item_input,
        // such as its editor.
        InputMap  input_map = item_input.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        AbstractAction action = new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                selectLineItems();
            }
        };
        action_map.put("help_action", action);
        // F10 opens the line item picker through selectLineItems.
        input_map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, false), 
                      "help_action");

        //Set the default apply to field to Price.
        apply_input.setValue("Price");
        String dt = order.getField(Ledger.PRICE_DATE);
        price_date_input.setID(dt);
        formula_input.setPreferredWidth(15);

        // Listeners are attached after the defaults are set, so those initial values do not pass
        // through inputValueChanged.
        apply_input.addInputChangeListener(this);
        price_date_input.addInputChangeListener(this);
        basis_input.addInputChangeListener(this);
        formula_input.addInputChangeListener(this);

        addViewOnlyComponent(apply_input);
        addViewOnlyComponent(price_date_input);
        addViewOnlyComponent(basis_input);
        addViewOnlyComponent(formula_input);
        addViewOnlyComponent(override_check_box);

        // Formula stays read-only until a basis is entered, as inputValueChanged enforces.
        formula_input.setEditable(false);
    }
  
    /** Creates the panel. */
    private void createPanel() {
        setTitle("Price/Cost Override - " + order.getID());
        setLayout(new BorderLayout());

        JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        EButton ok_button = new EButton("ok", "OK");
        EButton cancel_button = new EButton("cancel", "Cancel");
        ok_button.setMnemonic('O');
        cancel_button.setMnemonic('C');
        ok_button.addActionListener(this);
        cancel_button.addActionListener(this);

        button_panel.add(ok_button);
        button_panel.add(cancel_button);

        GridBagConstraints gc = Tools.createConstraints();
    //------------------------------  ITEMS  --------------------------------//
        JPanel main_panel = new JPanel(new GridBagLayout());

        main_panel.add(Tools.createLabel("Apply To", 'T', apply_input),gc);
        main_panel.add(Tools.createLabel("Price Date", 'D', price_date_input),gc);
        main_panel.add(Tools.createLabel("Basis", 'B', basis_input),gc);
        main_panel.add(Tools.createLabel("Formula", 'F', formula_input),gc);
        main_panel.add(new JLabel("Reprice Overrides"), gc);

        gc.gridx = 1;
        // Inputs go in the second column with horizontal weight, so they take the spare width
        // beside their captions.
        gc.weightx = 1.0;

        main_panel.add(apply_input, gc);
        main_panel.add(price_date_input, gc);
        main_panel.add(basis_input, gc);
        main_panel.add(formula_input, gc);
        main_panel.add(override_check_box, gc);

        JPanel item_panel = new JPanel(new BorderLayout());
        item_panel.add(item_input, BorderLayout.CENTER);
        item_panel.setBorder(BorderFactory.createTitledBorder("Line Items"));

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(main_panel, BorderLayout.NORTH);
        panel.add(item_panel, BorderLayout.CENTER);

        panel.setBorder(BorderFactory.createTitledBorder(""));

        add(panel, BorderLayout.CENTER);
        add(button_panel, BorderLayout.SOUTH);
    }

    /** Perform verification before closing.
     * @return true if the window may be closed
     */
    public boolean windowCloseAllowed() {
        // Only an OK close verifies and saves; every other close writes old_value back to the
        // order.
        if(exit_option == OK_OPTION) {
            // Invalid line numbers keep the dialog open.
            if (!item_verifier.verify((JComponent)item_input.getEditor())) {
                return false;
            }
            // With no recorded edits, OK closes without calling the host update.
            if(changed) {
                if(doCheckPrice(this))
                    doSavePrice();
                else {
                    // When the check refuses, basis and formula are cleared and the option reset
                    // to cancel, so a later non-OK close restores the order.
                    basis_input.setValue("");
                    formula_input.setValue("");
                    exit_option = CANCEL_OPTION;
                    return false;
                }
            }
        }
        else
            order.setValue(old_value);
        return true;
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("OK")) {
            String line_numbers = Tools.expandValueMarks(item_input.getID());
            // The order decides from the chosen line numbers whether an override is permitted;
            // only then is OK recorded and a close attempted.
            if(order.isPriceOverrideAllowed(this, line_numbers)) {
                exit_option = OK_OPTION;
                closeWindow();
            }
        }
        else if (cmd.equals("Cancel")) {
            exit_option = CANCEL_OPTION;
            closeWindow();
        }
    }

    public void inputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();

        if(src.equals(apply_input)) {
            // "P" covers Price; "C" covers both Comm Cost and COGS.
            if(evt.getNewID().startsWith("P")) {
                // Back to Price: original price date and price-style basis validation are
                // restored.
                price_date_input.setID(orig_pdate);

                String costInfo = order.getMode() + "~" + order.getField(Ledger.STOCK_BRANCH) +
                  "~" + order.getField(Ledger.ORDER_STATUS) + "~1~~" + order.getGen() + "~1~0";
                basis_input.setValidation(new BasisValidation(costInfo));
            }
            else

                if(evt.getNewID().startsWith("C")) {
                price_date_input.setID(orig_cdate);
                String costInfo = "";
                // Comm Cost uses 25 in the fourth slot where Price and COGS use 1.
                if(evt.getNewID().equals("Comm Cost")) {
                    costInfo = order.getMode() + "~" + order.getField(Ledger.STOCK_BRANCH) +
                               "~" + order.getField(Ledger.ORDER_STATUS) + "~25~~" + order.getGen() + "~1~0";
                }
                else {
                    costInfo = order.getMode() + "~" + order.getField(Ledger.STOCK_BRANCH) +
                               "~" + order.getField(Ledger.ORDER_STATUS) + "~1~~" + order.getGen() + "~1~0";
                }
                basis_input.setValidation(new BasisValidation(costInfo));
            }
        }
        else

            if(src.equals(price_date_input)) {
            // Price date changes reach the order only at level 1; cost date changes are always
            // written.
            if (apply_input.getID().equals("Price")) {
                if(pcd_level == 1) {
                    // Dates compare as integers, e.g. old 20000 and new 19990 is earlier, so it
                    // beeps and reverts.
                    if(Tools.uniInt(evt.getNewID()) < Tools.uniInt(evt.getOldID())) {
                        Toolkit.getDefaultToolkit().beep();
                        price_date_input.setID(evt.getOldID());
                        // Returning here skips setting changed, so a refused date does not count
                        // as an edit.
                        return;
                    }
                    order.setField(Ledger.PRICE_DATE, evt.getNewID());
                }
            }
            else
                order.setField(Ledger.COST_DATE, evt.getNewID());
        }
        else

            if(src.equals(basis_input)) {
            // An empty basis locks the formula; any basis unlocks it.
            if(evt.getNewID().equals("")) {
                formula_input.setEditable(false);
            }
            else
                formula_input.setEditable(true);
        }

        // Any other accepted change from the four listened inputs marks the dialog as edited.
        changed=true;
    }

    /** Returns the result from the option dialog. This method is used
     *  by the caller of this dialog.
     */
    public String getReturnValue() {
        // "1" after OK, "0" after Cancel or any other close.
        return exit_option;
    }

    
    /**
     * Cost targets go through the superclass check with VERF.COST.GLVL. Price looks up global
     * bases from OE.SELECT.GBASIS for the initial LDIDs and validates the word against that list
     * via getReturn.
     */
    private class BasisValidation extends Validation {
        public BasisValidation(String costInfo) {
            super("S:VERF.COST.GLVL," + costInfo, "");
        }

        public int validate(InputField field, Object word, 
                            boolean help, String validation_mode) {

            if(apply_input.getID().startsWith("C")) {
                return super.validate(field, word, help, validation_mode);
            }
            else {
                OESubroutine sub = new OESubroutine(order, "OE.SELECT.GBASIS", 5, false, initialLDIDs);
                sub.setArg(0, order.getID());
                    try {
                        sub.call();
                        EDynArray global_base = new EDynArray(sub.getArg(1));
                        return getReturn(field, global_base);
                    }
                    catch(Exception ex) {
                        String msg="There was an error validating global basis";
                        String addlInfo = ErrorLogDialog.showDialog(field.getContentPane(), msg, CLASS_NAME, ex);
                        LOGGER.error(msg, ex, addlInfo);
                        }
                }
                // Reached only when the lookup throws; the error is logged and 0 returned.
                return 0;
        }
    }

    public void frameOpened(EclipseFrameEvent e) {
        boolean shouldShow = true;
        OESubroutine esub = new OESubroutine(order, "JAVA.CHECK.PRC.OVRD", 4);
        esub.setArg(0, order.getID());
        esub.setArg(1, order.getGen());
        try {
            esub.call();
        }
        catch(SessionException se) {
             String msg = "Error while running JAVA.CHECK.PRC.OVRD on host.";
             String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, 
                                                         se);
             LOGGER.error(msg, se, addlInfo);
        }
        // Argument 2 is read even when the call failed; its negation is passed to the lifecycle
        // check in doCheckPrice.
        authorized = Tools.uniBoolean(esub.getArg(2));

        String prc_key = order.getDefaultPriceKey();
        // A non-null default price key below 1, e.g. "0", shows the authority error and closes; a
        // null key leaves the dialog open.
        if(prc_key != null && Tools.uniInt(prc_key) < 1) {
            EclipseOptionPane.showMessageDialog("shouldShowPane", this,//NLS
                                                "You do not have the proper authority!",//NLS
                                                getTitle(), JOptionPane.ERROR_MESSAGE);
            shouldShow = false;
        }
        if(!shouldShow)
            closeWindow();
    }

    protected void doSavePrice() {
        String line_numbers = Tools.expandValueMarks(item_input.getDisplayString());
        // The basis is sent as its position in the global list, e.g. the third name gives "3"; a
        // name not found gives an empty base.
        int basis = Tools.locate(basis_input.getID(), global_basis_list, 1, 0);
        String base;
        if(basis < 1) {
            base = "";
        }
        else {
            base = "" + basis;
        }
        EDynArray no_gp_check = new EDynArray();
        try {
            OESubroutine subr =
                new OESubroutine(order, "OE.ITEM.PRICING.OVRD.UPD", 13);
            subr.setArg(0, order.getID());
            subr.setArg(1, "" + order.getGen());
            subr.setArg(2, order.getQSign());
            subr.setArg(3, line_numbers);
            // Full item list gathered by setLineNumbers.
            subr.setArg(4, all_items);
            subr.setArg(5, apply_input.getID());
            subr.setArg(6, price_date_input.getID());
            subr.setArg(7, base);
            subr.setArg(8, formula_input.getID());
            subr.setArg(9, override_check_box.getValue());
            subr.setArg(10, "");
            subr.setArg(11, no_gp_check);
            subr.setArg(12, old_prc_values);
            subr.call();
            // The host's returned values replace the stored ones, so each save passes on what the
            // previous save returned.
            old_prc_values = new EDynArray(subr.getArg(12));
        } catch (SessionException e) {
            String msg = "Failed to complete call to subroutine " +
                         "OE.ITEM.PRICING.OVRD.UPD.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME,
                                                        e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    private void setLineNumbers() {
        EDynArray temp_array = new EDynArray("");
        String invoice_number = order.getField(Ledger.INVOICE_ID);
        // An invoiced order takes items across all generations; otherwise only open items are
        // used.
        if(!invoice_number.equals("")) {
            all_items = order.getAllGensEField(Ledger.ITEMS_ON_GEN).raise(1);
        }
        else {
            all_items = order.getEField(Ledger.OPEN_ITEMS);
        }
        int ldid_count = ldid_list.dcount(1);
        for(int line_pos = 1; line_pos <= ldid_count; line_pos++) {
            // Each LDID becomes its position in all_items, e.g. LDIDs A and C against items A, B,
            // C give 1 and 3; unmatched LDIDs leave their slot empty.
            int line_number = Tools.locate(ldid_list.get(1, line_pos), all_items, 1, 0);
            if(line_number > 0) {
                temp_array.set(1, line_pos, "" + line_number);
            }
        }

        // The verifier checks typed line numbers against the same item list used above.
        item_verifier = new LineItemVerifier(item_input, all_items);
        item_input.setInputVerifier(item_verifier);
        item_input.setID(Tools.compressValueMarks(temp_array));
    }

     private void selectLineItems() {
         LineItemSelectionDialog sel_items = 
                 new LineItemSelectionDialog(order, 
                                             Tools.expandValueMarks(item_input.getID()));

         EclipseWindowController.showDialog(this, sel_items, true);
         String exit_option = sel_items.getReturnValue();
         // "1" means the picker was accepted; otherwise the current items stay.
         if(exit_option.equals("1")) {
             item_input.setID(Tools.compressValueMarks(sel_items.getSelectedItems()));
         }
     }

    private static final String CLASS_NAME =
        OEItemPricingOverride.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    public static final String CANCEL_OPTION = "0";
    public static final String OK_OPTION     = "1";
    private String exit_option;
    private Ledger order;
    private EDynArray global_basis_list;
    private EDynArray ldid_list;
    private EDynArray all_items;
    private InputField        apply_input;
    private DateInput  price_date_input;
    private InputField        basis_input;
    private InputField        formula_input;
    private TextAreaInput item_input;
    private EclipseCheckBox  override_check_box;
    private LineItemVerifier item_verifier;
    /**
     * Price date when the dialog opened, restored when Apply To returns to Price.
     */
    private String orig_pdate;
    private String orig_cdate;
    private int pcd_level;
    private EDynArray old_value;
    /**
     * Values returned by the last host update, sent back on the next one.
     */
    private EDynArray old_prc_values;
    private boolean allowed;
    /**
     * Set by inputValueChanged; without it OK closes without saving.
     */
    private boolean changed=false;
    private boolean authorized;
    private String initialLDIDs = "";
    
    protected boolean doCheckPrice(ContentPane parent) {
        allowed = true;

        // The lifecycle check runs only for Price when the price date differs from the original or
        // a basis is given; otherwise the override is allowed.
        if(apply_input.getID().equals("Price") &&
           (!price_date_input.getID().equals(orig_pdate) ||
            !basis_input.getID().equals(""))) {
            if(!order.checkMatrixLifecyclePriceOverride(this, order,
                            ldid_list.toString(), !authorized))
                allowed = false;
        }

        return allowed;
    }
}
