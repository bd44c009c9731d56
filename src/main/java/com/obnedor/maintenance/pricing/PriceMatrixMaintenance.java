/*
 * An abstract Swing maintenance window for one price matrix record. It shows a read-only header,
 * date and type fields, a "Different Matrix" pointer, expire quantities, a six-row quantity break
 * table, a cost override tab and tag-along comments. frameOpened checks authorization and calls
 * initData, which either rebuilds the header from the tilde-separated ID given to the constructor
 * or runs the initial dialog; both paths end in recallMatrix, which builds the Matrix and fills
 * every field. Edits arrive through the two inputValueChanged handlers, which write into the
 * shared matrix and set changed. windowCloseAllowed runs verifyInput and then save, which hands
 * the record to a server subroutine; subclasses supply the layout, the type code and the rebate
 * and strategic-pricing hooks.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.Authorization;
import com.obnedor.ComponentBorderPanel;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.PromptsManager;
import com.obnedor.SessionException;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Matrix;
import com.obnedor.files.OrderTools;
import com.obnedor.files.PriceLine;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CurrencyValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MatrixBasisValidation;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.sprc.SprcDataLevel;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.table.AbstractEclipseCellRenderer;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.MenuTablePopup;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The pane listens to its own input fields and its break table, and also decides cell editability
 * for that table, so all edit rules for the screen are in this one class.
 */
abstract public class PriceMatrixMaintenance 
	extends ContentPane 
	implements InputChangeListener, TableInputChangeListener, EditabilityVerifier {
    /**
     * Six fixed rows. Column 0 holds the read-only range label, column 1 the break quantity,
     * column 2 the basis and column 3 the formula; row r uses Break r as its lower bound.
     */
    protected QuantityBreakTable break_table;
    /**
     * Validator for the quantity column. Its unit state depends on the matrix type, so it is
     * re-initialised whenever a matrix is recalled or the type changes.
     */
    protected MatrixQtyValidation qtyValidation;
    
    /**
     * Its value is stored at field key 27,1. checkType forces it on for type P and clears it for
     * every type except M, C and G. When it is ticked, checkQtyBreak requires each break to be a
     * multiple of the previous one.
     */
    protected EclipseCheckBox split_qty_break_box;
    
    protected DateInput eff_date_inp;
    protected DateInput exp_date_inp;
    protected InputField matrix_type_inp;
    protected InputField diff_class_inp;
    protected InputField diff_group_inp;
    protected InputField exp_type_inp;
    /**
     * Written straight into PRC_DATE_OVRD. It is enabled only while the different-matrix fields
     * are disabled, so a matrix uses either a price date or a pointer, never both at once.
     */
    protected DateInput price_date_inp;
    /**
     * checkConstantFormula enables this field only while some price or cost constant is non-zero;
     * otherwise it shows "Not Applicable" and is disabled.
     */
    protected InputField currency_inp;
    
    /**
     * A display value of "All" is turned into "DFLT", and checkDiffMatrix stores DFLT as an empty
     * branch in the DIFF_MATRIX key.
     */
    protected BranchInputField diff_branch_inp;
    /**
     * Original and remaining expire quantities. A change to original shifts remaining by the same
     * difference, so the quantity already used stays constant.
     */
    protected NumberInput  original_inp;
    protected NumberInput remaining_inp;
    protected JLabel cc_label;
    protected JLabel pp_label;
    protected JLabel vel_prc_label;
    
    protected MatrixCCInputField cc_inp;
    protected MatrixPPInputField pp_inp;
    protected BranchInputField branch_inp;
    /**
     * Fed with the RESTRIC_PRICE flag and the AUTHS field in recallMatrix, and only when it is
     * non-null.
     */
    protected RestrictPriceChanges restrictChanges;
    protected EclipseTabbedPane tabs;
    /**
     * The record being edited. It is null from nextItem until the next recallMatrix, and most
     * handlers dereference it without a check, so they must only run while a matrix is loaded.
     */
    protected Matrix matrix;
    /**
     * Set by nextItem. When the next recalled record does not yet exist, its data can be copied in
     * as a prototype.
     */
    protected Matrix previous_matrix;
    private JLabel new_item_label;
    private JLabel matrix_id_label;
    private JLabel pmsg_label;
    
    /**
     * The parts of the ID passed to the constructor. While init_cc is empty, recallMatrix and
     * setHeaderInfo take their data from initial_dialog instead. clearAllFields empties all of
     * them, so after Next Item the window always runs in dialog mode.
     */
    private String init_branch_id = "";
    private String init_cc = "";
    private String init_pp = "";
    private String init_eff_date = "";
    private String init_multi = "";
    /**
     * The product's unit list, or failing that the price line's, as last computed by
     * checkQtyBreak.
     */
    private String ums = "";
    
    /**
     * The effective date the record was loaded under; it stays empty for a new item. save sends it
     * as the old date, and a redo recall reuses it.
     */
    private String old_effective_date = "";
    /**
     * The last answer to the "use previous matrix as prototype" prompt. "Always" and "Never" stop
     * the prompt from appearing again for as long as this window lives.
     */
    private String use_previous = "";
    
    /**
     * Customer-class authorization level. It starts at 999, which passes every test, and
     * frameOpened lowers it for sell matrices only; matrixFound compares it against 0, 2 and 3.
     */
    private int cc_level = 999;
    private InitialMatrixDialog initial_dialog;
    /**
     * MATRIX.DATES record. Attribute 1 holds the effective dates, and at the same position
     * attributes 2 to 5 hold expire date, remaining quantity, expire type and original quantity.
     * Attribute 6 holds the multi suffixes, with one subvalue per multi.
     */
    protected EDynArray matrix_date_array = new EDynArray();
    /**
     * Set by every edit path and cleared only after a successful save or by nextItem. Together
     * with the cost override table's own flag it decides whether closing asks to save.
     */
    protected boolean changed = false;
    /**
     * Controls what happens after a successful delete: a window opened with an ID closes, and any
     * other window moves to the next item.
     */
    protected boolean initial_id_passed_in = false;
    /**
     * True when the basis starts with STRGC. Split quantity pricing is refused while it is set.
     */
    protected boolean is_strategic_basis = false;
    /**
     * Set when the user chooses "New". The next non-empty effective date then loads a new item,
     * and the flag is cleared.
     */
    protected boolean creating_new_matrix = false;
    protected MatrixBasisValidation basis_validation;
    /**
     * When true, recallMatrix opens the Cost Override tab after loading.
     */
    protected boolean init_cost_tab = false;
    
    protected SprcDataLevel sprcDataLevel = SprcDataLevel.getLevel();
    
    /**
     * Raised after a successful save and read back through needRefresh.
     */
    protected boolean need_refresh = false;
    protected TextAreaInput comment_area;
    protected InputField comment_type_field;
    protected DataValidation comment_type_val;
    /**
     * Parallel lists of comment type codes and descriptions offered by comment_type_field.
     * setComments always starts them with "A".
     */
    protected EDynArray types_xref;
    protected EDynArray types_desc;
    protected MenuTablePopup comment_pop_up;
    protected EButton add_type_button;
    /**
     * The codes and descriptions offered by the Add Type popup, with any type already in
     * types_xref removed.
     */
    protected EDynArray addTypes;
    protected EDynArray addTypeDescs;
    protected MatrixCostOverrideTable cost_ovrd_table;
    
    /**
     * Tells cc_inp what kind of value it holds. setHeaderInfo maps the dialog codes C, Z, T and CN
     * to these constants, and any other code gives null.
     */
    protected static enum CCType { CLASS, CSIZE, ENTITY, TYPE }

    /**
     * setHeaderInfo maps the code G to GROUP and PN to PRODUCT; any other code gives null.
     */
    protected static enum PPType { GROUP, PRODUCT }
    
    
    /**
	 * Logger for this class
	 */
	private static final Logger LOGGER = Logger.getLogger(PriceMatrixMaintenance.class);

    /**
     * The sell and buy codes. Code in this class tests getType() against the literals "S" and "B"
     * directly.
     */
    public final static String SELL_MATRIX = "S";
    public final static String BUY_MATRIX = "B";
    
    /**
     * Leaves every init_ field empty, so initData goes straight to the initial dialog.
     */
    public PriceMatrixMaintenance(String title) {
        super(title);
    }
    
    /**
     * The ID has the form branch~cc~pp~effective.multi. For example, "BR1~C10~G5~19000.2" gives
     * branch "BR1", cc "C10", pp "G5", effective "19000" and multi "2".
     */
    public PriceMatrixMaintenance(String matrix_id, boolean view_only, String title) {
        super(title);
        this.view_only = view_only;
            
        init_branch_id = Tools.field(matrix_id, "~", 1);
        init_cc = Tools.field(matrix_id, "~", 2);
        init_pp = Tools.field(matrix_id, "~", 3);
        init_eff_date = Tools.field(Tools.field(matrix_id, "~", 4), ".", 1);
        init_multi = Tools.field(Tools.field(matrix_id, "~", 4), ".", 2);
        
        // A null or empty ID leaves the flag false, so a later delete moves to the next item
        // instead of closing.
        if (matrix_id != null && !matrix_id.equals("")) {
            initial_id_passed_in = true;
        }
        // Uses the first three tilde parts ("BR1~C10~G5" in the example) as the dates key. A
        // missing record becomes an empty array, so the later locate calls never see null.
        String mad_id = Tools.field(matrix_id, "~", 1, 3);
        matrix_date_array = Tools.readRecord("MATRIX.DATES", mad_id);
        if (matrix_date_array == null) {
            matrix_date_array = new EDynArray();
        }
    }
    
    /**
     * Components must exist before the required-field rules are installed, because those rules act
     * on them.
     */
    public /* overridden */ void initContent() {
        layoutComponents();
        installUserDefinedRequiredAbility();
    }

    abstract public void layoutComponents();

    abstract public String getType();
    
    abstract public void loadRebateInfo();
    
//======================================================================================================
/*
 * 
 * Layout methods/Components
 * 
 */
    
    protected JPanel createTopPanel() {
        // All three header fields are built disabled. They are filled from the passed ID or the
        // dialog and are never typed into.
        cc_label = new JLabel("Customer");
        cc_inp = new MatrixCCInputField(getType() + "~ccinput",null, -1, true);
        cc_inp.setPreferredWidth(30);
        pp_label = new JLabel("Product");
        pp_inp = new MatrixPPInputField(getType() + "~ppinput",null, -1, true);
        pp_inp.setPreferredWidth(30);
        branch_inp = new BranchInputField(getType() + "branchinput",15, true, false);
        
        cc_inp.setEnabled(false);
        pp_inp.setEnabled(false);
        branch_inp.setEnabled(false);
        
        // Two-column grid with labels at weight 0 and inputs at weight 1, so any extra width goes
        // to the inputs.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0; gc.gridy = 0;
        gc.gridwidth = 1;
        gc.weightx = 0;
        p.add(cc_label, gc);
        gc.gridx++;
        gc.weightx = 1;
        gc.gridwidth = 1;
        p.add(cc_inp, gc);
        gc.gridwidth = 1;
        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(pp_label, gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(pp_inp, gc);
        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Branch/Territory"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(branch_inp, gc);
        p.setBorder(BorderFactory.createTitledBorder(""));
        return p;
    }

    protected JPanel createBodyPanel() {
        eff_date_inp = new DateInput(getType() + "~effdateinp");
        eff_date_inp.setAsInitialIDField(true);
        // When focus leaves for good with no date entered, the field beeps and takes focus back,
        // so the effective date cannot be left blank. Temporary losses, such as a popup opening,
        // are ignored.
        eff_date_inp.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary() && eff_date_inp.getID().equals("")) {
                    Toolkit.getDefaultToolkit().beep();
                    eff_date_inp.requestFocus();
                }
            }
        });
        eff_date_inp.addInputChangeListener(this);
        addViewOnlyComponent(eff_date_inp);
        
        exp_date_inp = new DateInput(getType() + "~expdateinp");
        // When focus leaves for good with an empty expiry date, the field gets the fixed ID
        // 2933628, the same value inputValueChanged uses when the date is cleared.
        exp_date_inp.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary() && exp_date_inp.getID().equals("")) {
                    exp_date_inp.setID("2933628");
                }
            }
        });
        exp_date_inp.addInputChangeListener(this);
        addViewOnlyComponent(exp_date_inp);
        addIDOnlyComponent(exp_date_inp);
        
        // Changes are checked by checkType through inputValueChanged, and a rejected value is
        // reverted there.
        matrix_type_inp = new InputField(getType() + "~matrixtype", 
                createMatrixTypeValidation(), -1, true);
        addViewOnlyComponent(matrix_type_inp);
        addIDOnlyComponent(matrix_type_inp);
        matrix_type_inp.addInputChangeListener(this);
        
        price_date_inp = new DateInput(getType() + "~pricedate");
        addIDOnlyComponent(price_date_inp);
        addViewOnlyComponent(price_date_inp);
        price_date_inp.addInputChangeListener(this);
        
        // Width 14 and no button. Whether it can be edited is decided later by
        // checkConstantFormula, not here.
        currency_inp = new InputField(getType() + "~currency", new CurrencyValidation(), 14, false);
        addIDOnlyComponent(currency_inp);
        addViewOnlyComponent(currency_inp);
        currency_inp.addInputChangeListener(this);
        
        InputPanel p1 = new InputPanel();
        p1.add("Effective Date", eff_date_inp);
        p1.add("Expire Date", exp_date_inp);
        p1.add("Matrix Type", matrix_type_inp);
        p1.add("Price Date", price_date_inp);
        p1.add("Currency", currency_inp);
        eff_date_inp.setPreferredWidth(12);
        
        // The three "Different Matrix" fields are enabled only for type D, through
        // enableDifferentMatrixFields. The group field's handler checks the whole pointer.
        diff_branch_inp = new BranchInputField(getType() + "diffbranchfield",15, true, true);
        diff_branch_inp.addInputChangeListener(this);
        addViewOnlyComponent(diff_branch_inp);
        addIDOnlyComponent(diff_branch_inp);
         
        diff_class_inp = new InputField(getType() + "~diffbranchfield", 
                new Validation("S:VERF.PRICE.CLASS", "MCU"), -1, true);
        addViewOnlyComponent(diff_class_inp);
        addIDOnlyComponent(diff_class_inp);
        diff_class_inp.addInputChangeListener(this);
         
        diff_group_inp = new InputField(getType() + "~diffgroupfield",
                new Validation("PRICE-GRP,1", "MCU"), -1, true);
        // Validates on Enter and also when the same value is entered again, so re-entering a group
        // still triggers the check and the recall.
        diff_group_inp.setValidateOnEnter(true);
        diff_group_inp.setVerifyOnDuplicates(true);
        addViewOnlyComponent(diff_group_inp);
        addIDOnlyComponent(diff_group_inp);
        diff_group_inp.addInputChangeListener(this);
        
        InputPanel p2 = new InputPanel();
        
        p2.add("Branch", diff_branch_inp);
        p2.add("Class", diff_class_inp);
        p2.add("Group", diff_group_inp);
        
        LabelBorder lb = new LabelBorder(p2, Tools.createLabel(
                "Different Matrix", 'D', diff_branch_inp),
                2);
        p2.setBorder(lb);
         
        original_inp = new NumberInput(getType() + "~origfield",2,2,true);
        addIDOnlyComponent(original_inp);
        addViewOnlyComponent(original_inp);
        original_inp.addInputChangeListener(this);
         
        remaining_inp = new NumberInput(getType() + "~remainfield",2,2,true);
        // Negative values get past the field, but inputValueChanged puts the old value back.
        remaining_inp.setNegativesAllowed(true);
        addIDOnlyComponent(remaining_inp);
        addViewOnlyComponent(remaining_inp);
        remaining_inp.addInputChangeListener(this);
        
        exp_type_inp = new InputField(getType() + "~exptypefield", createExpQtyTypeValidation(),
                -1, true);
        addIDOnlyComponent(exp_type_inp);
        addViewOnlyComponent(exp_type_inp);
        exp_type_inp.addInputChangeListener(this);
        
        InputPanel p3 = new InputPanel();
        
        p3.add("Original", original_inp);
        p3.add("Remaining", remaining_inp);
        p3.add("Type", exp_type_inp);
        original_inp.setPreferredWidth(12);
        LabelBorder elb = new LabelBorder(p3, Tools.createLabel(
                "Expire Quantities", 'x', original_inp),
                2);
        p3.setBorder(elb);
        
        // The three groups sit in one row with equal weight and BOTH fill, so they share the width
        // and stretch to the same height.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0; gc.gridy = 0;
        gc.weightx = 1.0;
        gc.anchor = GridBagConstraints.LINE_START;
        gc.fill = GridBagConstraints.BOTH;
        
        p.add(p1, gc);
        gc.gridx++;
        p.add(p2, gc);
        gc.gridx++;
        p.add(p3, gc);
        
        p.setBorder(BorderFactory.createTitledBorder(""));
        return p;
    }
    
    /**
     * Builds parallel ID and display lists joined with the same separator, so entry n of one
     * matches entry n of the other. A buy matrix gets C, D, G, M, N and P (six entries); any other
     * type also gets O, seven entries in all.
     */
    protected Validation createMatrixTypeValidation() {
        String disp = "C - Combo Qty Break";
        String id = "C";
        disp += "\u00fdD - Different Matrix";
        id += "\u00fdD";
        disp += "\u00fdG - Group Qty Break";
        id += "\u00fdG";
        disp += "\u00fdM - Matrix Qty Break";
        id += "\u00fdM";
        disp += "\u00fdN - No Qty Break";
        id += "\u00fdN";
        if (!getType().equals("B")) {
            disp += "\u00fdO - Override Cost Only";
            id += "\u00fdO";
        }
        disp += "\u00fdP - Product Level Qty Break";
        id += "\u00fdP";
        return new DataValidation(new EDynArray(id), new EDynArray(disp));
    }
    
    /**
     * Sell matrices get "L - Load Factor" before the default entry, giving U, W, L and D; all
     * other types get U, W and D.
     */
    protected Validation createExpQtyTypeValidation() {
        String disp = "U - Unit\u00fdW - Weight\u00fdD - DFLT LIST";
        String id = "U\u00fdW\u00fdD";
        if (getType().equals("S")) {
            disp = "U - Unit\u00fdW - Weight\u00fdL - Load Factor" 
                    + "\u00fdD - DFLT LIST";
            id = "U\u00fdW\u00fdL\u00fdD";
        }
        return new DataValidation(new EDynArray(id), new EDynArray(disp));
    }
    
    /**
     * Builds the break table, its popup and keyboard row commands, and the split-quantity box, all
     * inside one tab panel.
     */
    protected TabPanel createQtyBreakPanel() {
        basis_validation = new MatrixBasisValidation();
        EclipseTableColumn[] cols = new EclipseTableColumn[4];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Quantity Range", false, 15);
        
        qtyValidation = new MatrixQtyValidation();
        // The quantity column is right-aligned in both the editor and the renderer, so numbers
        // line up while typing and while displayed.
        cols[1] = TableColumnFactory.createInputTableColumn("Quantity Breaks", qtyValidation, 
                -1, true, false, true, 20);
        ((DefaultInputEditor)((InputField)((EclipseInputFieldEditor)cols[1].getCellEditor())
                .getEditor()).getEditor()).setHorizontalAlignment(SwingConstants.RIGHT);
        ((EclipseDisplayRenderer)cols[1].getCellRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
        // The basis validator is handed each newly recalled matrix in recallMatrix.
        cols[2] = TableColumnFactory.createInputTableColumn("Basis", basis_validation, 
                -1, true, false, true, 20);
			    cols[2].setHelpID("QBBasis");	
        cols[3] = TableColumnFactory.createInputTableColumn("Formula", null, -1, true, false, true, 20);  
			    cols[3].setHelpID("QBFormula");

        cols[0].setCellRenderer(new EclipseButtonRenderer(2));
			
        // Row add and delete are turned off on the table; rows only move through the insert and
        // delete routines, which shift values within the fixed six rows.
        break_table = new QuantityBreakTable(cols,false,false);
			  break_table.setHelpID("breakTable");
        break_table.setEnterToTabMap();
        break_table.setVisibleRowCount(6);
        // The six range labels are fixed, and clearTable starts at column 1, so they are never
        // erased.
        break_table.addRow(new EDynArray("< Break 1"));
        break_table.addRow(new EDynArray(">= Break 1 but < Break 2"));
        break_table.addRow(new EDynArray(">= Break 2 but < Break 3"));
        break_table.addRow(new EDynArray(">= Break 3 but < Break 4"));
        break_table.addRow(new EDynArray(">= Break 4 but < Break 5"));
        break_table.addRow(new EDynArray(">= Break 5"));
        break_table.addTableInputChangeListener(this);
        break_table.setEditabilityVerifier(this);
        
        // Both popup items report to actionPerformed, which matches the "Insert Row" and "Delete
        // Row" command strings.
        EMenuItem[] items = new EMenuItem[2];
        items[0] = new EMenuItem("Insert Row");
        items[0].addActionListener(this);
        items[0].setParentPane(this);
        items[1] = new EMenuItem("Delete Row");
        items[1].addActionListener(this);
        items[1].setParentPane(this);
        break_table.setPopupMenuItems(items, new boolean[]{false,false});
        
        // Alt+Insert and Alt+Delete run the same insert and delete routines as the popup while
        // focus is anywhere inside the table.
        ActionMap amap = break_table.getActionMap();
        amap.put("ins-row", new EAction(this) {
            public void runAction(ActionEvent ev) {
                quantityBreakInsertRow();
            }
        });
        amap.put("del-row", new EAction(this) {
            public void runAction(ActionEvent ev) {
                quantityBreakDeleteRow();
            }
        });
        
        InputMap imap = break_table.getInputMap(
                JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, ActionEvent.ALT_MASK), 
                "ins-row");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, ActionEvent.ALT_MASK), 
                "del-row");
        
        //  Keep the selection out of the row header column
        ListSelectionListener listener = new DonNotAllowFocusInRowHeaderListener();
        break_table.getSelectionModel().addListSelectionListener(listener);
        break_table.getColumnModel().getSelectionModel().addListSelectionListener(
                listener);		
                
        addViewOnlyComponent(break_table);
        
        split_qty_break_box = new EclipseCheckBox(getType() + "~splitqty", 
                "Restrict Quantity Breaks to Multiples of Quantity Break 1");
        split_qty_break_box.setEnterToTabMap(true);
        split_qty_break_box.addInputChangeListener(this);
        split_qty_break_box.setHorizontalTextPosition(SwingConstants.LEFT);
        addViewOnlyComponent(split_qty_break_box);
        
        // The quantity break tab refuses to give up focus until a matrix has been loaded.
        TabPanel p = new TabPanel(this)
        {
            public boolean isLeavingTabAllowed() {
                return matrix != null;
            }
        };        
        p.setLayout(new BorderLayout());
        p.add(split_qty_break_box, BorderLayout.NORTH);
        p.add(break_table.getScrollContainer(), BorderLayout.CENTER);
        LabelBorder lb = new LabelBorder(p, Tools.createLabel(
                "Quantity Breaks", 'B', break_table),
                2);
        p.setBorder(lb);
        addIDOnlyComponent(break_table);
        addIDOnlyComponent(split_qty_break_box);
        return p;
    }
	
    /**
     * In any view other than default, each row whose own basis or formula (fetched with false) is
     * empty shows the value fetched with true, and its renderer marks the cell as a default; rows
     * with their own value are unmarked. In the default view every mark is cleared. All six rows
     * are visited each time.
     */
    protected void updateQBDefaultValues() {		
      if(matrix.getCoreStatusDisplay()!=Matrix.CoreStatusDisplay.DEFAULT) {
        for(int row=0;row<6;row++) {
          if(matrix.getBreakBasisColumn(row, false).isEmpty()) {
            break_table.setDisplayValueAt(
                      matrix.getBreakBasisColumn(row, true), row, 2, false);
            ((AbstractEclipseCellRenderer)break_table.getCellRenderer(row, 2)).
                setDefaultValueAt(row, 2, true);
          } else { 
            ((AbstractEclipseCellRenderer)break_table.getCellRenderer(row, 2)).
                setDefaultValueAt(row, 2, false);
          }
          if(matrix.getBreakFormulaColumn(row, false).isEmpty()) {
            break_table.setDisplayValueAt(
                      matrix.getBreakFormulaColumn(row, true), row, 3, false);
            ((AbstractEclipseCellRenderer)break_table.getCellRenderer(row, 3)).
                setDefaultValueAt(row, 3, true);
          } else {
            ((AbstractEclipseCellRenderer)break_table.getCellRenderer(row, 3)).
                setDefaultValueAt(row, 3, false);
          }
        } 
      } else {
        for(int row=0;row<6;row++) {
          ((AbstractEclipseCellRenderer)break_table.getCellRenderer(row, 2)).
              setDefaultValueAt(row, 2, false);
          ((AbstractEclipseCellRenderer)break_table.getCellRenderer(row, 3)).
              setDefaultValueAt(row, 3, false); 
        }
      }
    }
    
    /**
     * Returns false for type D, for column 0, and for row 0's quantity. Later break quantities are
     * editable only for types M and G and only in the default view, and type N allows row 0 alone.
     * For example, type M in the default view allows row 2 column 1, while type C refuses it.
     */
    public boolean verifyEditability(int row, int col) {
        if(matrix_type_inp.getID().equals("D")) return false; // D's are view only
        if(col == 0) return false;
        if(col==1 && row==0) return false;
        if(col==1 && row>0 && !matrix_type_inp.getID().equals("M") && 
                !matrix_type_inp.getID().equals("G")) return false;
        // Quantity breaks can only be updated from the default view.
        if (col==1 && matrix.getCoreStatusDisplay()!=Matrix.CoreStatusDisplay.DEFAULT) {
          return false;
        }
        if(row>0 && matrix_type_inp.getID().equals("N")) return false;
        return true;
    }

//============================================================================================
//
// Update Methods
//
    
    public void inputValueChanged(TableInputChangeEvent e) {
        // Dispatches on the edited column: 1 is quantity, 2 is basis and 3 is formula. The
        // quantity and unit lists are read before the branch and written back whole.
        int row = e.getRow();
        int col = e.getColumn();
        
        EDynArray tqty = matrix.getField(Matrix.QTY_BREAKS);
        EDynArray tum = matrix.getField(Matrix.UM_QTY_BREAKS);
        // 0 means the default view; any other value picks the matching entry in the core status
        // basis and formula lists.
        int cs_pos = matrix.getCoreStatusPosition();
        if(col==1) {
            // Row 0 never stores a quantity; the first editable break is row 1.
            if(row>=1) {
                String err_msg = "";
                if(!e.getNewID().equals("")) err_msg = checkQtyBreak(e.getNewID(),row);
                if(!err_msg.equals("")) {
                    EclipseOptionPane.showErrorMessage("QtyBreakError", this, err_msg);
                    // On error, the old ID and its display text are joined again with the cell
                    // separator, written back without firing events, and the cell is reselected.
                    break_table.setValueAtAbsolute(e.getOldID()+"\u00fc"+
                            e.getOldDisplayString(), row, col, false);
                    break_table.selectCellAt(row,col);
                } else {
                    // The validator's ID is "qty~unit". For example, "100~EA" in row 2 stores 100
                    // at position 2 of QTY_BREAKS and EA at position 2 of UM_QTY_BREAKS.
                    tqty.set(1,row,Tools.field(e.getNewID(),"~",1));
                    tum.set(1,row,Tools.field(e.getNewID(),"~",2));	
                    matrix.setField(Matrix.QTY_BREAKS,tqty);
                    matrix.setField(Matrix.UM_QTY_BREAKS,tum);
                    matrix.setBreakQuantityColumn(row,e.getNewDisplayString());
                    updateQBDefaultValues();
                    changed = true;
                }
            }
        } else if(col==2) {
          Runnable sprc_run = new Runnable() {
            public void run() {
              resetStrategicFields();
              is_strategic_basis=true;
            }
          };
          boolean do_run = false;
          EDynArray tbas = new EDynArray();
          EDynArray cs_bas = new EDynArray();
          // In the default view the basis list is edited in place. Otherwise the slot at cs_pos of
          // CORE_STATUS_BASIS is raised to a working list, edited, and lowered back into that
          // slot.
          if(cs_pos==0)
            tbas = matrix.getField(Matrix.BASIS_QTY_BREAKS);
          else {
            cs_bas = matrix.getField(Matrix.CORE_STATUS_BASIS);
            tbas = cs_bas.get(1,cs_pos).raise(1);
          }
          
          // Any display text starting with STRGC marks the reset to run later; any other basis
          // clears the strategic flag at once.
          String bas_disp = e.getNewDisplayString().toUpperCase();
          if (bas_disp.startsWith("STRGC")) {
            do_run = true;
          }
          else 
            is_strategic_basis=false;
            
          // Basis positions are one ahead of rows, so row 0 uses position 1. A negative number
          // clears the position, and so does 0 when cs_pos is 0 or more. A number from 1 to 20 on
          // a GALL matrix is stored 2 lower, so 5 becomes 3.
          int bn = Tools.uniInt(e.getNewID());
          if(bn>=0) { 
              if (cs_pos>=0 && bn==0)
                tbas.set(1,row+1,"");
              else {
                if(bn>0 && bn<21 && matrix.getPP().equals("GALL")) bn = bn-2;
                tbas.set(1,row+1,bn);
              }
          } else {
            tbas.set(1,row+1,"");
          }
          if(cs_pos==0)
            matrix.setField(Matrix.BASIS_QTY_BREAKS, tbas);
          else {
            cs_bas.set(1, cs_pos, tbas.lower(1));
            matrix.setField(Matrix.CORE_STATUS_BASIS, cs_bas);
          }
          matrix.setBreakBasisColumn(row, e.getNewDisplayString());
          updateQBDefaultValues();
          changed = true;
          // The strategic reset runs only after the basis has been stored and redisplayed, so
          // resetStrategicFields sees the new state. On the event thread it runs directly,
          // otherwise through invokeAndWait, and a failure there is only logged.
          if (do_run) {
            try {
              if (SwingUtilities.isEventDispatchThread())
                sprc_run.run();
              else
                SwingUtilities.invokeAndWait(sprc_run);
            } catch (Exception ex) {
              LOGGER.error("Unable to run Strategic Pricing update", ex);
            }
          }
        } else if(col==3) {
            // Column 3: the formula is parsed and stored by checkFormula, then shown and the
            // currency field re-evaluated.
            String form = e.getNewID();
            String old_val = e.getOldID();
            checkFormula(form,old_val,row);
            matrix.setBreakFormulaColumn(row, e.getNewDisplayString());
            updateQBDefaultValues();
            checkConstantFormula();
            changed = true;
        }
    }
    
    protected abstract void resetStrategicFields();
    
    /**
     * PARSE.FORMULA takes the formula in argument 0 and returns the multiplier in 1, the constant
     * in 2 and an error flag in 3. On error, prompt %8 is shown and the old cell value restored.
     * In the default view the formula, multiplier and constant go to field keys 8, 9 and 10 at
     * position row+1; in a core status view only the formula is stored, in its slot. Exceptions
     * are only printed.
     */
    protected void checkFormula(String form, String old_value, int row) {
        EclipseSubroutine sub = new EclipseSubroutine("PARSE.FORMULA",4);
        sub.setArg(0,form);
	try {		
            sub.call();
            String mult = sub.getArg(1);
            String constant = sub.getArg(2);
            String err = sub.getArg(3);
            if(Tools.uniBoolean(err)) {
                EclipseOptionPane.showMessageDialog("FormulaError", this, Tools.raise(
                        PromptsManager.getPrompt("%8")));
                break_table.setValueAtAbsolute(old_value, row, 3, false);
                break_table.selectCellAt(row,3);
            } else {
              int cs_pos = matrix.getCoreStatusPosition();
              EDynArray tform = new EDynArray();
              EDynArray cs_form = new EDynArray();
              
              if(cs_pos==0) {
                matrix.setField(FieldKey.getFieldKey(8,row+1),form);
                matrix.setField(FieldKey.getFieldKey(10,row+1),constant);
                matrix.setField(FieldKey.getFieldKey(9,row+1),mult);
              } else {
                cs_form = matrix.getField(Matrix.CORE_STATUS_FORMULA);
                tform = cs_form.get(1,cs_pos).raise(1);
                tform.set(1,row+1,form);
                cs_form.set(1, cs_pos, tform.lower(1));
                matrix.setField(Matrix.CORE_STATUS_FORMULA, cs_form);
              }
            }
	} catch(Exception ex) {ex.printStackTrace();}
    }
    
    /**
     * Returns an error message, or "" when the break is accepted. Units are ranked by their
     * position in the product unit list, falling back to the price line's, and an unlisted unit
     * counts as position 1. With units EA, BX, CS, a previous break in BX followed by EA is
     * refused as out of order. Only rows 2 and up are compared with a previous break.
     */
    protected String checkQtyBreak(String qty, int row) {
        String q1 = Tools.field(qty,"~",1);
        String u1 = Tools.field(qty,"~",2);
        EDynArray tum = matrix.getField(Matrix.UM_QTY_BREAKS);
        EDynArray tqty = matrix.getField(Matrix.QTY_BREAKS);
        ums = "";
        if(matrix.getProduct() != null)
            ums = matrix.getProduct().getField(Product.PRODUCT_UMS);
        if(ums.equals("") && matrix.getPriceLine() != null)
                ums = matrix.getPriceLine().getField(PriceLine.UM);
        int pos = 0;
        if(row-1>0)
            pos = Tools.locate(tum.toString(1,row-1),ums,1,0);
        if(pos<=0) pos=1;
        int u1pos = Tools.locate(u1,ums.toString(),1,0);
        if(u1pos<=0) u1pos=1;
        if(pos>u1pos) return "Invalid Order of Unit Measure. Please re-enter";
        // Same unit and a smaller quantity is refused; an equal quantity gets through this test.
        if(row-1>0 && pos==u1pos && Tools.uniInt(q1)<tqty.toInt(1,row-1)) 
            return "Current Qty <= Previous Qty. Please re-enter";
        if(row-1>0) {
          int prev_qty = tqty.toInt(1,row-1);
          // With the split box ticked, the quantity must divide evenly by the previous break: 30
          // after 12 leaves 6 and is refused, while 36 passes. A previous quantity of 0 skips the
          // test.
          boolean b = (prev_qty!=0)?(Tools.uniInt(q1)%prev_qty)!=0:false;
          if(split_qty_break_box.isSelected() && b)
              return "Current Qty is not a multiplier of previous Qty. Please re-enter";
        } 
        return "";
    }
    
    /**
     * Returns "" when the input is valid. Both expire quantities require an expire type, and the
     * matrix type is then checked. The rebate check always runs afterwards and replaces any
     * earlier message. The diff matrix and rebate checks show their own dialogs, so shown_error
     * stops a second one.
     */
    protected String verifyInput() {
        String err_msg = "";
        boolean shown_error = false;
        if(!remaining_inp.getID().equals("") || !original_inp.getID().equals(""))
            if(exp_type_inp.getID().equals("")) {
                err_msg = "Expire Type Must Be Specified";
                requestFocusLater(exp_type_inp);
            }
        if(err_msg.equals("")) {
            if(matrix_type_inp.getID().equals("")) {
                err_msg = "Matrix Type Must Be Specified";
                requestFocusLater(matrix_type_inp);
            } else if(matrix_type_inp.getID().equals("D")) {
                err_msg = checkDiffMatrix();
                shown_error = true;
            } else if(matrix_type_inp.getID().equals("O")) {
                err_msg = "";
            } else if(matrix.getField(Matrix.BASIS_QTY_BREAKS).toString(1,1,1).equals("") && 
                    !matrix_type_inp.getID().equals("O") && 
                    !matrix_type_inp.getID().equals("D")) {
                err_msg = "Default Price Is Incomplete";
                tabs.setSelectedIndex(0);
            } else if(!matrix_type_inp.getID().equals("N") && !matrix_type_inp.getID().equals("P")) {
                EDynArray qb = new EDynArray();
                if(matrix_type_inp.getID().equals("C")) {
                    // For combo matrices the breaks come from attribute 5 of the COMBO.GROUP
                    // record keyed by position 4 of the price group; every other type uses the
                    // matrix's own breaks.
                    EDynArray tst = Tools.readRecord("COMBO.GROUP",matrix.getPriceGroup().toString(4),5);
                    if(tst != null) qb.setValue(tst);
                } else
                    qb.setValue(matrix.getField(Matrix.QTY_BREAKS));
                EDynArray tbas = matrix.getField(Matrix.BASIS_QTY_BREAKS);
                boolean err = false;
                int line_err = -1;
                // Break i is paired with basis position i+1. It fails when a break has a quantity
                // but no basis, when a break after the first has a basis but no quantity, or when
                // a zero break is followed by a non-zero one. For example, breaks 10, 0, 50 with
                // basis on 1 and 3 fail at break 2.
                for(int i=1;i<=5;i++) {
                    if(qb.toInt(1,i)>0 && tbas.toString(1,i+1).equals("")) {
                        err=true; line_err=i; break;
                    }
                    if(qb.toInt(1,i)==0 && !tbas.toString(1,i+1).equals("") && i!=1) {
                        line_err=i; err=true; break;
                    }
                    if(qb.toInt(1,i)==0 && qb.toInt(1,i+1)>0 && i!=5) {
                        line_err=i; err=true; break;
                    }
                }
                if(err) err_msg = "Qty Break # "+line_err+" Is Incomplete";
            }
        }
        String rebate_err = checkRebateInfo();
        if(!rebate_err.equals("")) {
            err_msg = rebate_err;
            shown_error = true;
        }
        if(!err_msg.equals("") && !shown_error) {
            EclipseOptionPane.showErrorMessage("inputError", this, err_msg);
        }
        return err_msg;
    }
    
    /**
     * Reads control record CHK.RBT.INFO. When value 1,1,1 tests true, doRebateCheck runs. In
     * "Warn" mode, Yes clears the message; in "Required" mode an error is shown. Any other setting
     * returns the message without a dialog, and callers then treat the matrix as invalid.
     */
    protected String checkRebateInfo() {
        EDynArray chk_rebate = Tools.readControlRecord("CHK.RBT.INFO");
        String err_msg = "";
        if(chk_rebate == null) chk_rebate = new EDynArray();
        if(chk_rebate.get(1,1,1).toBoolean()) {
            EDynArray e = doRebateCheck(chk_rebate);
            boolean rebate_info_ok = e.toBoolean(1);
            String mx_ovrd_type = e.toString(2);
            if(!rebate_info_ok) {
                err_msg = "Rebate information is missing and there is a " +
                    mx_ovrd_type + " override";
                if(chk_rebate.get(1,1,1).toString(1).equals("Warn")) {
                    int op = EclipseOptionPane.showConfirmDialog("RebateError", this, err_msg + 
                        "\u00feDo you want to continue?", "Warning",
                        EclipseOptionPane.YES_NO_OPTION);
                    if(op == EclipseOptionPane.YES_OPTION)
                        err_msg = "";
                    else
                        requestFocusLater(eff_date_inp);
                } else if(chk_rebate.get(1,1,1).equals("Required")) {
                    EclipseOptionPane.showErrorMessage("RebateError", this, err_msg);
                    requestFocusLater(eff_date_inp);
                }
            }
        }
        return err_msg;
    }
    
    /**
     * Code 0 moves to the next item, or closes the window when it was opened with an ID. Code 1
     * reloads the record under its old effective date. Codes 2 and 3 leave the screen as it is,
     * since save has already reported or logged the problem.
     */
    protected void deleteMatrix() {
        StringBuffer buffer = new StringBuffer();
        int op = EclipseOptionPane.showReasonForChangeDialog("deleteDialog",this,false, "Are you sure you want to delete this matrix?",buffer, 5);
        if(op != EclipseOptionPane.YES_OPTION) return;
        String reason = buffer.toString();
        int ret_code = save(reason, true,checkSubMatrices("Delete"));
        if(ret_code==0) {
          if(!initial_id_passed_in)
            nextItem();
          else
            closeWindow(false);
        }
        else if(ret_code==1)
          recallMatrix(matrix.getID(),old_effective_date,false, matrix.getMulti()); // case for redoing this
    }    
    
    /**
     * The current matrix is kept as previous_matrix for prototyping, and matrix stays null until
     * the dialog leads to another recall.
     */
    protected void nextItem() {
        clearAllFields();
        changed = false;
        if(initial_dialog != null)
            initial_dialog.clearAllFields();
        tabs.setSelectedIndex(0);
        previous_matrix = matrix;
        matrix = null;
        showInitialDialog();
    }      
    
    /**
     * Asks only when the class ID is "WEB", the product ID is empty or not numeric, a product is
     * loaded and its field 116 lists sub-products. It returns true only when the user answers Yes.
     */
    protected boolean checkSubMatrices(String desc) {
        if(!cc_inp.getClassID().equals("WEB")) return false;
        if(pp_inp.getProductID().equals("") || !Tools.isNumeric(pp_inp.getProductID())) {
          if(matrix.getProduct() != null) {
            EDynArray sub_pns = new EDynArray(matrix.getProduct().
                    getField(FieldKey.getFieldKey(116)));
            if(sub_pns.toString().equals("")) return false;
            int ct = sub_pns.dcount(1);
            if(ct==0) return false;
            
            String msg = "This product has sub-products associated with it.\u00fe"
                    + "Do you want to " + desc + " the associated matrices for " + 
                    "these products?";
            int opt =  EclipseOptionPane.showConfirmDialog("SubProductError", 
                    this, msg, this.getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if(opt != EclipseOptionPane.YES_OPTION) return false;
            return true;
          }
        } 
        return false;
    }    
    
    /**
     * Result attribute 1 starts as "1". For each override flag 13,1 to 13,4 that is set, attribute
     * 2 is labelled and checkRebate runs, with rebate attribute 1 for the default overrides and 2
     * for the direct ones. The first failure stops the scan and keeps its label.
     */
    protected EDynArray doRebateCheck(EDynArray chk_rebate) {
        EDynArray result = new EDynArray("1\u00fe");
        if (matrix.getField(FieldKey.getFieldKey(13,1)).toBoolean()) {
            result.set(2,"Default COGS");
            int chk_attr = 1;
            checkRebate(result,chk_rebate,chk_attr);
        }
        if(!result.toBoolean(1)) return result;
        if (matrix.getField(FieldKey.getFieldKey(13,2)).toBoolean()) {
            result.set(2,"Direct COGS");
            int chk_attr = 2;
            checkRebate(result,chk_rebate,chk_attr);
        }
        if(!result.toBoolean(1)) return result;
        if (matrix.getField(FieldKey.getFieldKey(13,3)).toBoolean()) {
            result.set(2,"Default Cost");
            int chk_attr = 1;            
            checkRebate(result,chk_rebate,chk_attr);
        }
        if(!result.toBoolean(1)) return result;
        if (matrix.getField(FieldKey.getFieldKey(13,4)).toBoolean()) {
            result.set(2,"Direct Cost");
            int chk_attr = 2;
            checkRebate(result, chk_rebate, chk_attr);
        }
        return result;
    }
    
    /**
     * Marks failure first. For each rebate field the control record requires (1,1,2 to 1,1,5),
     * field key 21,n at chk_attr must be non-empty, and any gap returns with the failure and label
     * kept. Only when every required field is present are success and an empty label written.
     */
    protected void checkRebate(EDynArray init_data, EDynArray chk_rebate, int chk_attr) {
        init_data.set(1,"0");
        if (chk_rebate.get(1,1,2).toBoolean() && 
                matrix.getField(FieldKey.getFieldKey(21,1,chk_attr)).toString().equals("")) {
                return;
        }
        if (chk_rebate.get(1,1,3).toBoolean() && 
                matrix.getField(FieldKey.getFieldKey(21,2,chk_attr)).toString().equals("")) {
                return;
        }
        if (chk_rebate.get(1,1,4).toBoolean() && 
                matrix.getField(FieldKey.getFieldKey(21,3,chk_attr)).toString().equals("")) {
                return;
        }
        if (chk_rebate.get(1,1,5).toBoolean() && 
                matrix.getField(FieldKey.getFieldKey(21,4,chk_attr)).toString().equals("")) {
                return;
        }
        init_data.set(1,"1");
        init_data.set(2,"");
    }		    
    
    public boolean isStrategicBasis() {
      return is_strategic_basis;
    }
    
    /**
     * Dispatches on the source field. All paths set changed at the end, except the rejected split
     * box and a rejected matrix type, which return early.
     */
    public void inputValueChanged(InputChangeEvent e) {
        String new_id = e.getNewID();
        if(e.getSource().equals(eff_date_inp)) {
            // While a new matrix is pending, the first non-empty effective date loads it as a new
            // item using the dialog's ID and that date.
            if (creating_new_matrix) {
                if (!e.getNewID().equals("")) {
                    recallMatrix(initial_dialog.getMatrixIDInfo(), new_id, true,"");
                    creating_new_matrix = false;
                } else {
                    EclipseOptionPane.showErrorMessage("EffectiveDateRequired", this, 
                            "You must enter an effective date");
                    eff_date_inp.requestFocus();
                }
            }
            // Dates are compared as integers; an effective date later than a non-empty expiry date
            // is reverted and focus returned to the field.
            if(Tools.uniInt(e.getNewID())>0 && !exp_date_inp.getID().equals("") &&
                    Tools.uniInt(e.getNewID())>Tools.uniInt(exp_date_inp.getID())) {
                EclipseOptionPane.showErrorMessage("EffectiveDateRange", this, 
                        "Effective Date must be prior to expiry date");
                eff_date_inp.setID(e.getOldID());
                eff_date_inp.requestFocus();
            }
        } else if (e.getSource().equals(split_qty_break_box)) {
          if (isStrategicBasis() && split_qty_break_box.isSelected()) {
            EclipseOptionPane.showErrorMessage("splitqtyerror", this, 
                  "Split Quantity Pricing not allowed for Strategic Pricing!");
            split_qty_break_box.setSelected(false);
            return;
          }
          matrix.setField(FieldKey.getFieldKey(27,1),e.getNewID());
        }
        else if(e.getSource().equals(matrix_type_inp)) {
            // checkType can change the split box and tabs even when it refuses the type. On
            // refusal only the type field is reverted.
            String err_msg = checkType(e.getNewID());
            if(!err_msg.equals("")) {
                matrix_type_inp.setValue(e.getOldID(),e.getOldDisplayString());
                matrix_type_inp.requestFocus();
                return;
            }
            if (e.getNewID().equals("O")) {
                tabs.setEnabledAt(0,false);
            } else {
                tabs.setEnabledAt(0,true);
            }
            if(e.getNewID().equals("D")) requestFocusLater(diff_branch_inp);
            if (e.getNewID().equals("N")) clearQuantityBreakTable();
            // The server recall runs before MATRIX_TYPE is written here, and the quantity
            // validator is re-initialised afterwards so its common unit follows the new type.
            recallSpecialMatrix();
            matrix.setField(Matrix.MATRIX_TYPE, e.getNewID());
            if(qtyValidation != null)
              qtyValidation.initializeQtyValidation(); 
        }  else if(e.getSource().equals(exp_date_inp)) {
            if(Tools.uniInt(e.getNewID())>0 && !eff_date_inp.getID().equals("") &&
                    Tools.uniInt(e.getNewID())<Tools.uniInt(eff_date_inp.getID())) {
                EclipseOptionPane.showErrorMessage("ExpiryDateRange", this,
                        "Expiry Date must be after Effective Date");
                exp_date_inp.setID(e.getOldID());
                exp_date_inp.requestFocus();
            }
            // A cleared expiry is replaced with the same fixed ID the focus listener uses, so the
            // date is never left empty.
            if(e.getNewID().equals("")) {
			    exp_date_inp.setID("2933628");
            }
        } else if(e.getSource().equals(original_inp)) {
            // For example, original changed from 100 to 150 with remaining 40 gives remaining 90.
            int old_val = Tools.uniInt(e.getOldID());
            int new_val = Tools.uniInt(e.getNewID());
            int remain = Tools.uniInt(remaining_inp.getID());
            remain = remain +(new_val-old_val);
            remaining_inp.setValue(""+remain);
        } else if(e.getSource().equals(remaining_inp)) {
            double new_val = Tools.uniDouble(e.getNewID());
            if(new_val<0)
                remaining_inp.setValue(e.getOldID());
        } else if (e.getSource().equals(diff_branch_inp)) {
			if (e.getNewDisplayString().equalsIgnoreCase("All"))
				diff_branch_inp.setValue("DFLT");
		} else if(e.getSource().equals(diff_group_inp)) {
            // The group is the last of the three pointer fields to be entered, so its change
            // checks the whole pointer. Only a valid pointer fetches the referenced matrix's data.
            String err_msg = checkDiffMatrix();
            if(!err_msg.equals("")) {
                requestFocusLater(diff_branch_inp);
            } else {
                recallSpecialMatrix();
            }
        }  else if(e.getSource().equals(price_date_inp)) {
            matrix.setField(Matrix.PRC_DATE_OVRD, e.getNewID());
        } else if(e.getSource().equals(currency_inp)) {
            matrix.setField(Matrix.CURRENCY, e.getNewID());
        }  else if(e.getSource().equals(comment_type_field)) {
            int typePos = Tools.locate(new_id, matrix.getField(Matrix.MATRIX_CMT_TYPE), 1, 0);
            if (typePos > 0) {
                comment_area.setID(matrix.getField(Matrix.MATRIX_TAG_COMM).toString(1, typePos).replace(
                        '\u00fc', '\n'));
            } else {
                comment_area.setID("");
            }
            comment_area.requestFocus();
        } else if (e.getSource().equals(comment_area)) {
            // For a type already stored, empty text deletes the type and the comment at the same
            // position, keeping both lists aligned, and other text is stored at key 23 at that
            // position. A type not yet stored is appended at the same new position in both lists.
            String cmt_type = comment_type_field.getID();
            int cmt_pos = Tools.locate(cmt_type, matrix.getField(Matrix.MATRIX_CMT_TYPE), 1, 0);
            if (cmt_pos > 0) {
                if ("".equals(new_id)) {
                    EDynArray cmts = matrix.getField(Matrix.MATRIX_TAG_COMM);
                    EDynArray cmtTypes = matrix.getField(Matrix.MATRIX_CMT_TYPE);
                    cmts.delete(1, cmt_pos);
                    cmtTypes.delete(1, cmt_pos);
                    matrix.setField(Matrix.MATRIX_TAG_COMM, cmts);
                    matrix.setField(Matrix.MATRIX_CMT_TYPE, cmtTypes);
                } else {
                    matrix.setField(FieldKey.getFieldKey(23, cmt_pos), Tools.lower(comment_area.getID()));
                }
            } else {
                EDynArray cmts = matrix.getField(Matrix.MATRIX_TAG_COMM);
                EDynArray cmtTypes = matrix.getField(Matrix.MATRIX_CMT_TYPE);
                int insertpos = cmtTypes.dcount(1) + 1;
                cmtTypes.set(1, insertpos, cmt_type);
                cmts.set(1, insertpos, Tools.lower(new_id));
                matrix.setField(Matrix.MATRIX_TAG_COMM, cmts);
                matrix.setField(Matrix.MATRIX_CMT_TYPE, cmtTypes);
            }
        }
        changed=true;
    }
    
    /**
     * Focus is requested on p directly, at the time of the call.
     */
    private void requestFocusLater(final Component p) {
        p.requestFocus();
    } 
    
    /**
     * Builds the key branch~Cclass~Ggroup, with DFLT written as an empty branch; for example,
     * DFLT, 10 and 7 give "~C10~G7". The key is written to DIFF_MATRIX even when no dates record
     * exists. Attribute 3 of the group's PRICE-GRP record must match the matrix's price line, or
     * the group is cleared. The price line message overrides the missing record message.
     */
    protected String checkDiffMatrix() {
        String err_msg = "";
        String use_br = diff_branch_inp.getDisplayString();
        if(use_br.equals("DFLT")) use_br = "";
        EDynArray tst = Tools.readRecord("MATRIX.DATES",use_br+"~C"+diff_class_inp.getID()+
                "~G"+diff_group_inp.getID(),1);
        if(tst == null) err_msg = "Matrix Specified Does Not Exist";
        matrix.setField(Matrix.DIFF_MATRIX,use_br+"~C"+diff_class_inp.getID()+"~G"+
                diff_group_inp.getID());
        EDynArray prc_line = Tools.readRecord("PRICE-GRP",diff_group_inp.getID(),3);
        if(prc_line==null) prc_line = new EDynArray();
        if(!matrix.getPriceLine().getID().equals(prc_line.toString())) {
            diff_group_inp.setValue("");
            err_msg = "Group Must be in the same price line";
        }
        if(!err_msg.toString().equals("")) EclipseOptionPane.showErrorMessage("DiffMatrix", this, err_msg);
        return err_msg;
    }  
    
    public boolean hasExternalMenus() {
        return true;
    }
    
    /**
     * Without the maintenance key the window closes. Level 1 makes it view-only and disables tab
     * 1, and a sell matrix at level 2 is also view-only. A class ID needs OE.PRICE.CLASS.LEVEL.
     * The view-only state is applied before initData loads anything.
     */
    public void frameOpened(EclipseFrameEvent evt) {
        if(!Authorization.checkKey(getType() + "MATRIX.MAINT")) {
            EclipseOptionPane.showAuthorizationError(this);
            closeWindow(false);
            return;
        }
        
        int matrix_maint_level = Authorization.getLevel(getType() + "MATRIX.MAINT");
        if(matrix_maint_level==1) { 
            view_only = true;
            tabs.setEnabledAt(1, false);
        } else if (getType().equals("S") && matrix_maint_level==2) {
            view_only = true;
        }
       
        if(getType().equals("S"))
            cc_level = Authorization.getLevel("SMATRIX.MAINT.CUS.CLASS");
        else
            cc_level = 999;
        
       boolean price_class_ok = Authorization.checkKey("OE.PRICE.CLASS.LEVEL");
        if(!price_class_ok && init_cc.startsWith("C")) {
            EclipseOptionPane.showAuthorizationError(this);
            closeWindow(false);
            return;
        }
        setViewOnly(view_only);
        initData();
        if(view_only) break_table.requestFocus();
    }

    /**
     * The branch display defaults to DFLT, but the rebuilt ID uses the raw init_branch_id. With
     * cc, pp and effective date all present, the header is set from the prefixes and the record
     * loaded; otherwise the initial dialog runs.
     */
    protected void initData() {
        String brd = "";
        if(init_branch_id.equals("")) 
            brd = "DFLT";
        else
            brd = init_branch_id;
        branch_inp.setValue(brd);
        if(!init_cc.equals("") && !init_pp.equals("") && !init_eff_date.equals("")) {
            String id,disp;
            // Checked before the plain C test, since a CV prefix also starts with C.
            if(getType().equals("B") && init_cc.startsWith("CV")) {
                cc_label.setText("Vendor");
                cc_inp.setValue("ALL",CCType.ENTITY);
            } else if(init_cc.startsWith("C")) {
                cc_label.setText("Class");
                cc_inp.setValue(Tools.subString(2,9,init_cc),CCType.CLASS);
            } else if(init_cc.startsWith("Z")) {
                cc_label.setText("Cust Size / Category");
                cc_inp.setValue(Tools.subString(2,25,init_cc),CCType.CSIZE);
            } else if(init_cc.startsWith("T")) {
                cc_label.setText("Type / Quote");
                cc_inp.setValue(Tools.subString(2,15,init_cc),CCType.TYPE);
            } else if(init_cc.startsWith("V")) {
                try {
                    id = Tools.subString(2,99,init_cc);
                    disp = Tools.oconv(id,"TENTITY;X;9;9");
                    cc_label.setText("Vendor");
                    cc_inp.setValue(id,disp,CCType.ENTITY);
                } catch(Exception ex) { ex.printStackTrace(); }
            } else {
                try {
                    id = init_cc;
                    disp = Tools.oconv(id,"TENTITY;X;9;9");
                    cc_label.setText("Customer");
                    cc_inp.setValue(id,disp,CCType.ENTITY);
                }  catch(Exception ex) { LOGGER.error("Failed to convert entity id "
                      + "to display value.", ex); }
            }
            if(init_pp.startsWith("G")) {
                pp_label.setText("Group");
                pp_inp.setValue(Tools.subString(2,99,init_pp),PPType.GROUP);
            } else {
                try {
                    id = init_pp;
                    disp = Tools.oconv(id,"TPRODUCT;X;1;1");
                    pp_label.setText("Product");
                    pp_inp.setValue(id,disp,PPType.PRODUCT);
                } catch(Exception ex) { LOGGER.error("Failed to convert product "
                      + "id to display value.", ex); }
            }
            String mx_id = init_branch_id + "~" + init_cc + "~"+ init_pp +"~"+ init_eff_date;
            if (!init_multi.equals("")) {
                mx_id = mx_id + "." + init_multi;
            }
            matrixFound(mx_id);
        } else {
            showInitialDialog();
        }
    }   

    /**
     * The pointer fields and the price date are mutually exclusive; in view-only mode all of them
     * are disabled.
     */
    protected void enableDifferentMatrixFields(boolean enabled) {
        diff_branch_inp.setEnabled(enabled && !view_only);
        diff_class_inp.setEnabled(enabled && !view_only);
        diff_group_inp.setEnabled(enabled && !view_only);
        price_date_inp.setEnabled(!enabled && !view_only);
    }

    /**
     * Switches to ID-only mode and reuses one dialog for the window's life. Any answer other than
     * OK closes the window; OK fills the header, picks an effective date, and hands the choice to
     * matrixFound.
     */
    protected void showInitialDialog() {
        setIDOnly(true);
        if(initial_dialog==null)
            initial_dialog = new InitialMatrixDialog(getType(),false);
        else
            initial_dialog.clearAllFields();
        String s = EclipseWindowController.showDialog(this, 
                initial_dialog,true);
        if(!s.equals("OK"))
            closeWindow(false);
        else {
            setHeaderInfo();
            matrixFound(selectMatrixID(initial_dialog.getMatrixIDInfo()));
        }
    }
    
    /**
     * Three cases: an existing ID, "New", or none. At cc_level 0 every matrix is view-only, C and
     * T matrices need level 2, and T matrices need level 3. For example, level 2 makes a T matrix
     * view-only.
     */
    protected void matrixFound(String matrix_id) {
        if(matrix_id != null && !matrix_id.equals("") && !matrix_id.equalsIgnoreCase("New")) {
            String effective = Tools.field(Tools.field(matrix_id,"~",4),".",1).trim();
            String multi = Tools.field(Tools.field(matrix_id,"~",4),".",2).trim();
            String mx_cc = Tools.field(matrix_id,"~",2).trim();
            if(cc_level==0)
                setViewOnly(true);
            else if((mx_cc.startsWith("C") || mx_cc.startsWith("T")) && cc_level<2)
                setViewOnly(true);
            else if(mx_cc.startsWith("T") && cc_level<3)
                setViewOnly(true);
            recallMatrix(matrix_id,effective,false, multi);
        } else if("New".equalsIgnoreCase(matrix_id)) {
            boolean not_allowed = false;
            if(cc_level<2 && cc_inp.getEntityID().equals("")) not_allowed = true;
            else if(cc_level<3 && !cc_inp.getTypeID().equals("")) not_allowed = true;
            if(not_allowed) {
                clearAllFields();
                showInitialDialog();
                return;
            }
            eff_date_inp.setValue("");
            creating_new_matrix = true;
            eff_date_inp.requestFocus();
        } else if (matrix_id == null || matrix_id.equals(""))
            nextItem();
    }    
    
    /**
     * JAVA.MX.GET.EFF.DATES returns IDs in attribute 1 and display text in attribute 2. "New" is
     * appended only when editing is allowed. A failed call returns null, which matrixFound handles
     * by moving to the next item.
     */
    protected String selectMatrixID(String mxd_id) {
        String sel_id = null;
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.MX.GET.EFF.DATES",2);
        sub.setArg(0,mxd_id);
        try {
            sub.call();
            EDynArray sel_list = new EDynArray(sub.getArg(1));
            if(!isViewOnly()) {
                sel_list.set(1,-1,"New");
                sel_list.set(2,-1,"New");
            }
            EDynArray heading = new EDynArray();
            heading.set(1,1,"Effective Date");  
            heading.set(1,2,"Expire Date");
            heading.set(1,3,"Comment");
            heading.set(2,1,10);
            heading.set(2,2,10);
            heading.set(2,3,35);
            MenuTableDialog mt = new MenuTableDialog(this,heading,
                    sel_list.get(1),sel_list.get(2));
            mt.setTitle("Matrix Effective Dates");
            mt.showDialog();
            sel_id = mt.getSelectedID();
        } catch(Exception ex) { LOGGER.error("Failed to complete call to subroutine"
              + " JAVA.MX.GET.EFF.DATES.", ex); }
        return sel_id;
    } 

    public EMenu getFileMenu() {
        EMenu menu = new EMenu("File",'F',this,this);
        menu.addItem("Next Item",KeyEvent.VK_F5,KeyEvent.VK_PERIOD,this, true, true);
        menu.addSeparator();
        menu.addItem("Change Log",KeyEvent.VK_G,KeyEvent.VK_G,this, false, true);
        menu.addSeparator();
        menu.addItem("Delete",KeyEvent.VK_D,KeyEvent.VK_D,this, true, true);
        menu.addItem("Save",KeyEvent.VK_S,0,this, true, true);
        menu.addSeparator();
        menu.addExitItem(this);
        return menu;
    }
    
    /**
     * All five labels take equal weight. New item, message and velocity labels are red, and the
     * velocity label stays hidden until recallMatrix finds velocity ranking.
     */
    protected EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        
        new_item_label = new JLabel();
        new_item_label.setForeground(Color.red);
        matrix_id_label = new JLabel();
        pmsg_label = new JLabel();
        pmsg_label.setForeground(Color.red);
        vel_prc_label = new JLabel("Velocity Pricing Enabled");
        vel_prc_label.setForeground(Color.red);
        vel_prc_label.setVisible(false);

        bar.add("ID : ", matrix_id_label,0.3);
        bar.add("", this.getViewOnlyLabel(),0.3);
        bar.add("",new_item_label, 0.3);
        bar.add("",pmsg_label,0.3);
        bar.add("",vel_prc_label,0.3);
        return bar;
    }
    
    /**
     * True when any one of the customer rank, product rank or alternate rank basis fields tests
     * true.
     */
    protected boolean hasVelocityPricing(Matrix mx) {
        return mx.getField(Matrix.CUST_VELOC_RANK).toBoolean() || mx.getField(Matrix.PRD_VELOC_RANK).toBoolean() ||
                mx.getField(Matrix.ALT_RANK_BASIS).toBoolean();
    }

    /**
     * Receives attribute 1 best cost, 2 the best price check flag as "1" or "0", and 3 the split
     * quantity flag, from recallMatrix and checkType.
     */
    protected void displayBestPriceChecks(EDynArray data) {
        // To be implemented by subclass
    }

    protected void displayDisableSPA(boolean selected) {
        // To be implemented by subclass
    }

    protected void validateMatrix() {
        // To be implemented by subclass
    }

    public void recallMatrix(String matrix_id, String effective,boolean new_item, String multi) {
    	// Only when the window was not opened with an ID: the dates are reread, and for a new item
    	// a multi is chosen and the ID rebuilt. For example, dialog info "~C10~G5", effective
    	// 19000 and multi "1" give "~C10~G5~19000.1"; multi "0" leaves no suffix.
    	if (init_cc==null || init_cc.equals("")) {
        matrix_date_array = Tools.readRecord("MATRIX.DATES",matrix_id);
        if (matrix_date_array == null) matrix_date_array = new EDynArray();
        if(new_item) {
            new_item_label.setText("New Item");
            multi = getNewMulti(effective);
        } else new_item_label.setText("");
        if(new_item) {
            if (!multi.equals("0") && !multi.equals("")) {
                matrix_id = initial_dialog.getMatrixIDInfo() + "~" + effective + "." + multi;
            } else {
                matrix_id = initial_dialog.getMatrixIDInfo() + "~" + effective;
            }
        }
    	}
    	setActiveID("ACTIVE_ID", matrix_id);
        matrix_id_label.setText(matrix_id);
        // A fresh Matrix replaces the old one on every recall, so any reference taken from the
        // previous object no longer follows the screen.
        matrix = new Matrix(matrix_id);
        validateMatrix();
        vel_prc_label.setVisible(hasVelocityPricing(matrix));
        // A new item starts with comment type "A" and no old effective date, so save treats it as
        // a create.
        if(new_item) {
            matrix.setField(Matrix.MATRIX_CMT_TYPE, "A"); 
            old_effective_date = ""; 
        }
        else {
            old_effective_date = effective;
        } 
        basis_validation.setMatrix(matrix);
        matrix.setMode(getType());
        // Whether a MATRIX record exists under this ID decides the New Item label and whether
        // prototyping is offered.
        EDynArray tst = Tools.readRecord("MATRIX", matrix.getID(), 1);
        boolean use_prototype = false;
        if (tst != null) {
            new_item_label.setText("");
        } else {
            new_item_label.setText("New Item");
        }
        // For a record that does not exist yet, the previous matrix's data is copied in. If it had
        // a type, the user chooses whether to keep it, unless "Always" or "Never" was answered
        // before; any answer other than Yes or Always empties the record.
        if(previous_matrix != null && tst == null) {
            new_item_label.setText("New Item");
            matrix.setRec(previous_matrix.getData());
            if(matrix.getField(Matrix.MATRIX_TYPE).toBoolean()) {
                if(!use_previous.equals("Always") && !use_previous.equals("Never")) {
                    InputField field = new InputField("usepreviousasprototype", 
                        new DataValidation(",Yes,No,Always,Never"), -1, true);
                    
                    field.setPreferredWidth(8);
                    field.setValue(use_previous);
                    EDynArray e = EclipseOptionPane.showInputDialog("UsePrevious", this,
                            "Use previous matrix as prototype", field, "Use Previous Matrix", false);
                    use_previous = e.toString(1, 1, 1);
                }
                if (!use_previous.equals("Always") && !use_previous.equals("Yes")) {
                        matrix.setRec(new EDynArray());
                } else {
                    matrix.setRec(previous_matrix.getData());
                    use_prototype = true;
                }
            } 
        }
        
        // A new sell matrix that is not prototyped takes its best price flag from control record
        // SELL.BEST.CHK.OFF.
        if (new_item && !use_prototype && matrix.getMode().equals("S")) {
            //Turning off matrix check of sell
            EDynArray turn_off = Tools.readControlRecord("SELL.BEST.CHK.OFF");
            if(turn_off == null) turn_off = new EDynArray();
            if(turn_off.toBoolean()) matrix.setField(Matrix.BEST_PRICE, "1");
            else matrix.setField(Matrix.BEST_PRICE, "");
        }
        String expire = "";
        String exp_qty = "";
        String exp_type = "";
        String exp_oqty = "";
        EDynArray mad = null;
        if (init_cc==null || init_cc.equals("")) {
        	mad = Tools.readRecord("MATRIX.DATES",initial_dialog.getMatrixIDInfo());
        	if (mad == null) mad = new EDynArray();
        } else {
        	mad = matrix_date_array;
        }
        // The effective date is located in attribute 1, and the multi within attribute 6 at that
        // position; multi "0" counts as empty, which means sub-position 1. For example, date 19000
        // at position 2 with multi "1" at sub-position 2 reads the expiry from 2,2,2.
        int pos = Tools.locate(effective,mad,1,0);
        if(pos >0) {
        	if (multi.equals("0")) multi = "";
            EDynArray mul_dat = mad.get(6, pos);
            int mul_pos = Tools.locate(multi,mul_dat,1,1,0);
            if (multi.equals("")) {
				mul_pos = 1;
			}
			if (mul_pos > 0) {
				expire = mad.toString(2,pos,mul_pos);
				exp_qty = mad.toString(3,pos,mul_pos);
				exp_type = mad.toString(4,pos,mul_pos);
				exp_oqty = mad.toString(5,pos,mul_pos);
			}
        }
        String usebr = "";
        String use_class = "";
        String use_group = "";
        // DIFF_MATRIX "~C10~G7" gives branch DFLT, class 10 and group 7; the first character of
        // each part is dropped.
        if(matrix.getField(Matrix.MATRIX_TYPE).equals("D")) {
            usebr = Tools.field(matrix.getField(Matrix.DIFF_MATRIX),"~",1);
            if(usebr.equals("")) usebr = "DFLT";
            use_class = Tools.subString(2,99,Tools.field(matrix.getField(
                    Matrix.DIFF_MATRIX),"~",2));
            use_group = Tools.subString(2,99,Tools.field(matrix.getField(
                    Matrix.DIFF_MATRIX),"~",3));
        }
        // Loaded before the rebate info and the currency lookup, which both read the loaded
        // record.
        matrix.loadMatrix();
        if (matrix.getMode().equals("S")) {
          loadRebateInfo();
        }
        // With no currency on the record, MATRIX.UPD.CURRENCY gets the ID, "0" for new or "1" for
        // existing, and "1" in argument 4. It returns the currency in argument 2 and an updated
        // flag in 3. For an existing record that was updated, attribute 41 of the old record takes
        // the same currency.
        if (matrix.getField(Matrix.CURRENCY).toString().isEmpty()) {
          EclipseSubroutine subr = new EclipseSubroutine("MATRIX.UPD.CURRENCY", 5);
          subr.setArg(0, matrix_id);
          subr.setArg(1, new_item ? "0" : "1");
          subr.setArg(4, "1");
          try {
            subr.call();
            String currency = subr.getArg(2);
            matrix.setField(Matrix.CURRENCY, currency);
            if (!new_item) {
              boolean did_update = Tools.uniBoolean(subr.getArg(3));
              if (did_update) {
                matrix.getOldRec().set(41, currency);
              }
            }
          } catch (SessionException ex) {
            LOGGER.error("Unable to call MATRIX.UPD.CURRENCY!", ex);
          }
        }
        price_date_inp.setID(matrix.getInitialPriceDate());
        redisplayQuantityBreakTable();
	setHeaderInfo();
        eff_date_inp.setID(effective);
        exp_date_inp.setID(expire);
        // The expire quantities are filled only when the expire type tests true, so an empty type
        // leaves the three fields as they were.
        if(Tools.uniBoolean(exp_type)) {
            exp_type_inp.setValue(exp_type);
            original_inp.setValue(exp_oqty);
            remaining_inp.setValue(exp_qty);
        }
        matrix_type_inp.setValue(matrix.getField(Matrix.MATRIX_TYPE));
        split_qty_break_box.setValue(matrix.getField(Matrix.RESTRICT_QTY_BRK).toString());
        diff_branch_inp.setValue(usebr);
        diff_class_inp.setValue(use_class);
        diff_group_inp.setValue(use_group);
        displayDisableSPA(matrix.getField(Matrix.DISABLED_SPA).toString().equals("1"));
        displayCostOverride();
        setComments();
        // ID-only mode ends only after every field is filled. Focus then goes to the expiry date
        // for a new item or to the type otherwise.
        setIDOnly(false);
        if (new_item) {
            exp_date_inp.requestFocus();
        } else {
            matrix_type_inp.requestFocus();
        }
        enableDifferentMatrixFields(matrix_type_inp.getID().equals("D"));
        EDynArray best_checks = new EDynArray();
        best_checks.set(1, matrix.getField(Matrix.BEST_COST).toString());
        best_checks.set(2, matrix.isBestPriceCheck()?"1":"0");
        best_checks.set(3, matrix.getSplitQuantityFlag());
        displayBestPriceChecks(best_checks);
        // An override-only matrix opens on the Cost Override tab and disables the quantity break
        // tab.
        if(matrix_type_inp.getID().equals("O")) {
            tabs.setSelectedHeading("Cost Override");
            tabs.setEnabledAt(0, false);
        } else if(init_cost_tab) {
            tabs.setSelectedHeading("Cost Override");
        }
        if(qtyValidation != null && matrix != null) {                  
            qtyValidation.initializeQtyValidation();
        }
        if(restrictChanges != null && matrix != null) {
            restrictChanges.setData(
                  matrix.getField(Matrix.RESTRIC_PRICE).toBoolean(),
                  matrix.getField(Matrix.AUTHS));
        }
        checkConstantFormula();
    }
    
    /**
     * All six rows are cleared and refilled with each row's own values before the default markers
     * are applied. The strategic flag is taken from the basis of row 1.
     */
    public void redisplayQuantityBreakTable() {
        break_table.clearTable();
        for(int row = 0; row< 6; row++) {
            break_table.setValueAtAbsolute(matrix.getBreakQuantityColumn(row), 
                    row, 1, false);
            break_table.setValueAtAbsolute(matrix.getBreakBasisColumn(row, false), 
                    row, 2, false);
            break_table.setValueAtAbsolute(matrix.getBreakFormulaColumn(row, false), 
                    row, 3, false);
            if(matrix.getCoreStatusDisplay()!=Matrix.CoreStatusDisplay.DEFAULT) {
            }
        }
        updateQBDefaultValues();
        String one_basis = matrix.getBreakBasisColumn(1, false).toUpperCase();
        is_strategic_basis=one_basis.startsWith("STRGC");
    }

    /**
     * Reads control record OE.COMMENT.TYPES: attribute 1 holds codes, 2 descriptions, and 7 a flag
     * that this method clears for types it has already listed. The list starts with A, then the
     * matrix's own types that have a description, then any type whose attribute 7 is still set and
     * not on the matrix.
     */
    private void setComments()
    {
        EDynArray valid_types = Tools.readControlRecord("OE.COMMENT.TYPES");
        if (valid_types == null) valid_types = new EDynArray();

        types_xref = new EDynArray("A");
        types_desc= new EDynArray("Matrix Tag Along Comments");
        int apos = Tools.locate("A", valid_types,1,0);
        if (apos>0)
        {
            types_desc.set(1,1,valid_types.get(2,apos));
            valid_types.set(7,apos,"");						// "used" flag
        }

        int ppos;
        EDynArray current_types = matrix.getField(Matrix.MATRIX_CMT_TYPE);
        int cur_ct = current_types.dcount(1);
        for(int i=1; i<=cur_ct;i++) {
            if(current_types.toString(1,i).equals("A")) continue;
            ppos = Tools.locate(current_types.toString(1,i), valid_types,1,0);

            if (ppos > 0 && !current_types.toString(1,i).equals("") && !valid_types.toString(2,ppos).equals(""))
              {
                if (Tools.locate(valid_types.get(2,ppos),types_desc,1,0)<=0) {
                    types_xref.insert(1,-1,current_types.toString(1,i));
                    types_desc.insert(1,-1,valid_types.toString(2,ppos));
                    valid_types.set(7,ppos,"");
                }                                                                                                         
              }
        }
        EDynArray workTypes = valid_types.get(7);
        int workCnt = workTypes.dcount(1);
        for(int i = 1; i<=workCnt; i++) {
            String wt = workTypes.toString(1,i);
            if(!"".equals(wt)) {
                if (Tools.locate(wt, current_types,1,0)<=0) {
                    types_xref.insert(1,-1,valid_types.toString(1,i));
                    types_desc.insert(1,-1,valid_types.toString(2,i));    
                }
            }
        }
        comment_type_val.setDataList(types_xref,types_desc);
        // Selects the first listed type and shows its comment. An unlisted type falls back to
        // position 1.
        if(!types_xref.toString().equals("")) {
            comment_type_field.setValue(types_xref.toString(1,1), 
                    types_desc.toString(1,1));
        }
        int cmt_pos = Tools.locate(comment_type_field.getID(), matrix.getField(Matrix.MATRIX_CMT_TYPE), 1, 0);
        if(cmt_pos<1) cmt_pos=1;
        comment_area.setID(matrix.getField(Matrix.MATRIX_TAG_COMM).toString(1, 
                cmt_pos).replace('\u00fc','\n'));
        
        // The popup offers the control codes without its first two entries. The loop runs
        // backwards so that each delete leaves the positions still to visit unchanged.
        addTypes = valid_types.get(1);
        addTypes.delete(1,2);
        addTypes.delete(1, 1);          
        addTypeDescs = valid_types.get(2);
        addTypeDescs.delete(1,2);
        addTypeDescs.delete(1, 1);
        
        // If the comment type is already in the types_xref table,
        // we don't want it in the popup list too
        
        int type_ct =  addTypes.dcount(1);
        for(int x=type_ct; x >= 1; x--) {	
            if(Tools.locate(addTypes.toString(1,x),types_xref,1,0)>0) {
                addTypes.delete(1,x);
                addTypeDescs.delete(1,x);
            }
        }                  
        
        comment_pop_up.setData(addTypes, addTypeDescs);
    }

    protected void setPMsgText(String value) {
        pmsg_label.setText(value);
    }

    protected void displayCostOverride() {
		cost_ovrd_table.setMatrix(matrix);
	}

    /**
     * Pads attribute 6 so each effective date has a multi slot. For an existing date it tries "",
     * "1", "2" and so on until one is not used, and an empty candidate is turned back into "0", so
     * the loop only ends on a numbered multi. For example, with "" and "1" used it returns "2". An
     * unknown date gives "0".
     */
    protected String getNewMulti(String effective) {
      String multi ="0";
      String chk_id="";
      int eff_ct = matrix_date_array.dcount(1);
      int multi_ct = matrix_date_array.dcount(6);
      if (eff_ct > multi_ct) {
      	for (int i=1; i<=(eff_ct-multi_ct); i++) {
      		matrix_date_array.insert(6,-1,"");
      	}
	  }
      int pos = Tools.locate(effective, matrix_date_array,1,0);
      if (pos>0) {
        while (multi.equals("0")) {
          int chk_pos = Tools.locate(chk_id, matrix_date_array,6,pos,0);
          if(chk_pos<1) multi = chk_id;
          if (chk_id.equals("")) {
          	chk_id = "1";
          } else {
		        chk_id = "" + (Tools.uniInt(chk_id)+1);
          }
          if(multi.equals("")) multi = "0";
        }
      } else {
        multi = "";
      }
      if(multi.equals("")) multi = "0";
      return multi;
    }

    protected TabPanel createCostOverrideTable() {
        cost_ovrd_table = new MatrixCostOverrideTable(this);
        addViewOnlyComponent(cost_ovrd_table.getTable());
        return cost_ovrd_table;
    }

    /**
     * Runs only when the window was not opened with an ID. Dialog attributes 1 to 3 give the cc
     * value, label and type code, 4 to 6 the same for pp, and 7 the branch.
     */
    protected void setHeaderInfo() {
        if (init_cc==null || init_cc.equals("")) {
    	    EDynArray data = initial_dialog.getDataInfo();
            EDynArray cc_value = data.raise(1,1);
            String cc_type = data.toString(3);
            EDynArray pp_value = data.raise(4,1);
            String pp_type = data.toString(6);
    
            CCType cctype;
            if(cc_type.equals("C")) cctype = CCType.CLASS;
            else if(cc_type.equals("Z")) cctype = CCType.CSIZE;
            else if(cc_type.equals("T")) cctype = CCType.TYPE;
            else if(cc_type.equals("CN")) cctype = CCType.ENTITY;
            else cctype = null;
    
            PPType pptype;
            if(pp_type.equals("G")) pptype = PPType.GROUP;
            else if(pp_type.equals("PN")) pptype = PPType.PRODUCT;
            else pptype = null;
    
            cc_inp.setValue(cc_value.toString(1),cc_value.toString(2),
                            cctype);
            pp_inp.setValue(pp_value.toString(1),pp_value.toString(2),
                            pptype);
            cc_label.setText(data.toString(2));
            pp_label.setText(data.toString(5));
    
            branch_inp.setValue(data.raise(7,1));
        }
    }

    /**
     * Returns "" when the type is allowed. D cannot point from a class/group matrix or a GALL
     * matrix, and C or G need a group. C also needs a COMBO.GROUP record; without one, the price
     * group maintenance window opens. The split box is set for P and cleared for all types but M,
     * C and G, before any error is known.
     */
    protected String checkType(String type) {
        String cc = matrix.getCC();
        String pp = matrix.getPP();
        String err_msg="";
        if(type.equals("")) err_msg = "Matrix type must be supplied";
        else if(type.equals("D") && cc.startsWith("C") && pp.startsWith("G"))
            err_msg = "You cannot point a class/group matrix cell to another matrix cell";
        else if(type.equals("D") && pp.equals("GALL"))
            err_msg = "You cannot point a Customer/Group:All matrix to another matrix";
        else if((type.equals("C") || type.equals("G")) && 
                !pp.startsWith("G"))
            err_msg = "Cannot Combo/Group Price an individual item";
        else if(type.equals("C")) {
            String id = matrix.getPriceGroup().toString(4);
            EDynArray tst = Tools.readRecord("COMBO.GROUP",id,1);
            if(tst == null) err_msg = "No Combo Group Specified";
        }
        if (type.equals("P")) {
            matrix.setField(FieldKey.getFieldKey(27,1), "1");
            split_qty_break_box.setValue("1");
        } else if (!type.equals("M") && !type.equals("C") && !type.equals("G")) {
          matrix.setField(FieldKey.getFieldKey(27,1), "");
          split_qty_break_box.setValue("");
        }
        if(!err_msg.equals("")) {
            EclipseOptionPane.showErrorMessage("checkType", this, err_msg);
            if(err_msg.equals("No Combo Group Specified")) {
                String grp_id = Tools.subString(2,999,pp);
                PriceGroupMaintenance maint = new PriceGroupMaintenance(grp_id);
                EclipseWindowController.showDialog(this, maint,true);
                String id = matrix.getPriceGroup().toString(4);
                EDynArray tst = Tools.readRecord("COMBO.GROUP",id,1);
                if(tst == null) err_msg = "No Combo Group Specified";
            }
        } else {
            matrix.setField(Matrix.MATRIX_TYPE, type);
            if(!type.equals("G") && !type.equals("M")) {
                clearQuantityUOMColumn();
            }
            // A pointer matrix keeps no prices of its own: field keys 2 to 10, the split box, the
            // best checks and the whole break table are cleared.
            if(type.equals("D")) {
                enableDifferentMatrixFields(true);
                for(int i=2;i<=10;i++)
                    matrix.setField(FieldKey.getFieldKey(i),"");
                split_qty_break_box.setValue("");
                displayBestPriceChecks(new EDynArray());
                clearQuantityBreakTable();
                clearQuantityBreakFirstRow();
            } else {
                enableDifferentMatrixFields(false);
                diff_branch_inp.setValue("");
                diff_class_inp.setValue("");
                diff_group_inp.setValue("");
                EDynArray best_checks = new EDynArray();
                best_checks.set(1, matrix.getField(Matrix.BEST_COST).toString());
                best_checks.set(2, matrix.isBestPriceCheck()?"1":"0");
                best_checks.set(3, matrix.getSplitQuantityFlag());
                displayBestPriceChecks(best_checks);
            }
            if(type.equals("N")) {
                matrix.setField(Matrix.SPLIT_PRC, "");
                clearQuantityBreakTable();
            } 
            if (type.equals("O")) {
                matrix.setField(Matrix.SPLIT_PRC, "");
                split_qty_break_box.setValue("");
                clearQuantityBreakTable();
                clearQuantityBreakFirstRow();
                tabs.setSelectedHeading("Cost Override");
                tabs.setEnabledAt(0, false);
            } else {
                tabs.setSelectedIndex(0);
            }
        }
        if(err_msg.equals("")) {
          matrix.setField(Matrix.MATRIX_TYPE, type);
        }
        return err_msg;
    }

//==================================================================================================================
//  Save / Clear
//
    
	protected int save(String comment, boolean delete_it,boolean do_sub) {
  	// JAVA.MATRIX.MAINT.UPD gets the ID, old record, dates, expire fields, data and reason, plus
  	// delete and sub-matrix flags when set. It returns 1 for a redo message, 2 for error codes and
  	// 3 when the call fails. On success for a non-delete, argument 14 becomes the old record.
  	int return_code = 0;
  	EclipseSubroutine sub = new EclipseSubroutine("JAVA.MATRIX.MAINT.UPD",15);
  	sub.setArg(0,matrix.getID());
  	sub.setArg(1,matrix.getOldRec());
  	sub.setArg(2,eff_date_inp.getID());
  	sub.setArg(3,old_effective_date);
  	sub.setArg(4,exp_date_inp.getID());
  	sub.setArg(5,remaining_inp.getID());
  	sub.setArg(6,exp_type_inp.getID());
  	sub.setArg(7,original_inp.getID());
  	sub.setArg(10,matrix.getData());
  	sub.setArg(11,comment);
  	if(delete_it) sub.setArg(12,delete_it);
  	if(do_sub) sub.setArg(13,do_sub);
  	try {
   		sub.call();
   		String redo_message = sub.getArg(8);
   		EDynArray error_codes = new EDynArray(sub.getArg(9));
   		if(!redo_message.equals("")) {
   		    EclipseOptionPane.showErrorMessage("redoMessage", this, redo_message);
   		    return_code = 1;
   		} else if(!error_codes.toString().equals("")) {
    			displayUpdateError(error_codes);
        return_code = 2;
   		} else if(!delete_it) 
        matrix.setOldRec(sub.getArg(14));
  	} catch(Exception ex) { 
  		  return_code = 3;
        LOGGER.error("Failed to complete call to subroutine JAVA.MATRIX.MAINT.UPD.", ex);
  	}
    return return_code;
  }
    
  /**
   * For D it sends the branch display text, "C" plus the class and "G" plus the group; for C the
   * combo group ID; for other types nothing. The returned data replaces the record, and the table
   * is redrawn even when the call fails.
   */
  private void recallSpecialMatrix() {
    String type = matrix_type_inp.getID();
    String eff = eff_date_inp.getID();
    EDynArray in_data = new EDynArray();
    if(type.equals("D")) {
      in_data.set(1,diff_branch_inp.getDisplayString());
      in_data.set(2, "C"+diff_class_inp.getID());
      in_data.set(3, "G"+diff_group_inp.getID());
    } else if(type.equals("C")) 
      in_data.set(1, matrix.getPriceGroup().toString(4));
		
    EclipseSubroutine sub = new EclipseSubroutine("JAVA.RECALL.MATRIX",4);				
    sub.setArg(0,eff);				
    sub.setArg(1,in_data);
    sub.setArg(2,type);					
    sub.setArg(3,matrix.getData());
    try {
      sub.call();	
      EDynArray data = new EDynArray(sub.getArg(3));
      matrix.setRec(data);
      matrix.loadMatrix();					
    } catch(Exception ex) { 
      LOGGER.error("Failed to complete call to subroutine JAVA.RECALL.MATRIX.", ex); 
    }
    redisplayQuantityBreakTable();
  }

    /**
     * Also used by Save and Next Item. With changes, the user chooses Yes to validate and save, No
     * to discard, or cancels. A save that fails keeps the window open, and a redo result reloads
     * the record first. With no changes, a loaded matrix can still be held open by the rebate
     * check.
     */
    public boolean windowCloseAllowed() {
        if(isChangeMade()) {
            StringBuffer buffer = new StringBuffer();
            int opt = EclipseOptionPane.showReasonForChangeDialog("saveDialog",this,false, buffer);
            if (opt == EclipseOptionPane.YES_OPTION) {
                String err_msg = verifyInput();
                if(!err_msg.equals("")) return false;
                if(!checkRequiredFieldsByRule()) return false;
                if(!tabs.windowCloseAllowed()) return false;
                int ret_code = save(buffer.toString(),false,checkSubMatrices("Update"));
                if(ret_code==0) {
                  changed = false;
                  need_refresh = true;
                  return true;
                }
                else if(ret_code==1)
                  recallMatrix(matrix.getID(),old_effective_date,false,matrix.getMulti()); // case for redoing this
                return false;
            } else if (opt == EclipseOptionPane.NO_OPTION) {
                return true;
            } else return false;
        } else {
        	if(matrix != null) {
        		String rebate_err = checkRebateInfo();
        		if(!"".equals(rebate_err)) {
        			return false;
        		}
        	}
            return true;
        }
    }
    
    /**
     * Edits in the cost override table count as changes even when changed is false.
     */
    public boolean isChangeMade() {
        boolean changeAux = false;
        
        if (changed) {
            changeAux = true;
        } else if (cost_ovrd_table.isChanged()) {
            changeAux = true;
        }
                
        return changeAux;
    }
    
    public boolean needRefresh() {
        return need_refresh;
    }

    /**
     * Codes 1 to 5 each add one message, unknown codes are skipped, and everything appears in a
     * single dialog.
     */
    protected void displayUpdateError(EDynArray err_codes) {
        int ct = err_codes.dcount(1);
        EDynArray err_msg = new EDynArray();
        for(int i=1; i<=ct; i++) {
            int err_code = err_codes.toInt(1,i);
            switch(err_code) {
                case 1: err_msg.set(-1,
                    "Error writing matrix record. Record Not Created.");
                break;
                case 2: err_msg.set(-1,
                    "Error writing matrix dates record. Record Not Created.");
                break;
                case 3: err_msg.set(-1,
                    "Error Deleting Matrix Record. Record Not Deleted");
                break;
                case 4: err_msg.set(-1,
                    "Error Deleting Matrix Dates Record. Record Not Deleted");
                break;
                case 5: err_msg.set(-1,
                    "Old and New Effective Date NULL. No Records Updated");
                break;
            }
        }
        if(!err_msg.toString().equals(""))
            EclipseOptionPane.showErrorMessage("displayUpdateError", this, err_msg);
    }    
    
//======================================================================================================
//
// Action Methods
//

    public void actionPerformed(ActionEvent e) {
        // Save runs the close checks and the save without closing the window. Next Item clears
        // only after those checks pass.
        String cmd = e.getActionCommand();
        if(cmd.equals("Exit")) {
            closeWindow();
        } else if(cmd.equals("Save")) {
            windowCloseAllowed();
        } else if(e.getSource().equals(add_type_button)) {
            comment_pop_up.show(add_type_button ,0, add_type_button.getHeight());

        } else if(cmd.equals("Change Log")) {
            showChangeLog();
        } else if(cmd.equals("Delete")) {
            deleteMatrix();
        } else if(cmd.equals("Next Item")) {
            if(windowCloseAllowed()) nextItem();
        } else if(e.getSource().equals( comment_pop_up)) {
            // The chosen description is looked up in types_desc, and its code is used when found;
            // otherwise the popup's own ID is used. The type is appended to the matrix and to the
            // field's lists, and removed from the popup. Any comment already stored for it is then
            // shown.
            String disp = comment_pop_up.getSelectedDisplayData().toString();
            int dpos = Tools.locate(disp,types_desc,1,0);
            String cmt_type = "";
            if (dpos > 0) {
                cmt_type = types_xref.get(1,dpos).toString();
            } else {
                cmt_type = comment_pop_up.getSelectedID();
            }
            if(!cmt_type.equals("")) {
                EDynArray matrix_types = matrix.getField(Matrix.MATRIX_CMT_TYPE);
                matrix_types.set(1,-1,cmt_type);
                comment_type_field.setValue(cmt_type,disp);
                EDynArray id_list = comment_type_val.getIDList();
                EDynArray disp_list = comment_type_val.getDisplayList();
                id_list.set(1,-1,cmt_type);
                disp_list.set(1,-1,disp);
                comment_type_val.setDataList(id_list, disp_list);
                matrix.setField(Matrix.MATRIX_CMT_TYPE,matrix_types);
                EDynArray matrix_cmt = 
                        matrix.getField(Matrix.MATRIX_TAG_COMM);
                
                int cmt_pos = Tools.locate(cmt_type, matrix_types, 1,0);
                String commentString = "";
                if(cmt_pos > 0) commentString = matrix_cmt.get(1,cmt_pos).toString();
                int pos = Tools.locate(disp, addTypeDescs, 1, 0);
                addTypes.delete(1,pos);
                addTypeDescs.delete(1,pos);
                comment_pop_up.setData(addTypes, addTypeDescs);                  
                comment_area.setID(commentString);
                comment_area.requestFocus();
                changed=true;   
            }
        } else if(cmd.equals("Delete Row")) {
            quantityBreakDeleteRow();
        } else if(cmd.equals("Insert Row")) {
            quantityBreakInsertRow();
        }
    }

    /**
     * Builds a description like "Class:10 - Group:5" for a class matrix with no entity name, or
     * uses the product's first field when a product is loaded. The log key is cc and pp joined by
     * a backquote.
     */
    protected void showChangeLog() {
        String item_desc = "";
        if(!cc_inp.getEntityDisplayString().equals(""))
            item_desc = cc_inp.getEntityDisplayString();
        else {
            if(matrix.getCC().startsWith("C"))
                item_desc = "Class:";
            else
                item_desc = "TQ:";
            item_desc += Tools.subString(2,30,matrix.getCC());
        }
        item_desc += " - ";
        if(matrix.getProduct() != null)
            item_desc += matrix.getProduct().getField(
                    FieldKey.getFieldKey(1,1,1));
        else
            item_desc += "Group:"+ Tools.subString(2,20,matrix.getPP());

        MaintenanceLog log = new MaintenanceLog("MATRIX",
                matrix.getCC()+"`"+matrix.getPP(),item_desc);
        EclipseWindowController.createWindow(this,log);
    }

    /**
     * Resets every field and every init_ value, so the next load always goes through the dialog.
     * The different branch returns to DFLT rather than to blank.
     */
    public void clearAllFields() {
        setActiveID("ACTIVE_ID", "");
        break_table.clearTable();
        split_qty_break_box.setSelected(false);
        eff_date_inp.setValue("");
        exp_date_inp.setValue("");
        matrix_type_inp.setValue("");
        price_date_inp.setValue("");
        diff_branch_inp.setValue("DFLT");
        diff_class_inp.setValue("");
        diff_group_inp.setValue("");
        original_inp.setValue("");
        remaining_inp.setValue("");
        exp_type_inp.setValue("");
        cc_inp.clearValue();
        pp_inp.clearValue();
        branch_inp.setValue("");
        new_item_label.setText("");
        matrix_id_label.setText("");
        old_effective_date = "";
        matrix_date_array.setValue("");
        init_branch_id = "";
        init_cc = "";
        init_pp = "";
        init_eff_date = "";
        init_multi = "";
        comment_type_field.setValue("");
        comment_area.setValue("");
		cost_ovrd_table.clear();
        currency_inp.clearValue();
    }

    /**
     * Row 0 is kept. Quantities and units are emptied, and rows 5 down to 1 are deleted in the
     * matrix from the bottom so each delete leaves the higher rows already gone.
     */
    public void clearQuantityBreakTable() {
        break_table.clearTable(true);
        matrix.setField(Matrix.QTY_BREAKS, "");
        matrix.setField(Matrix.UM_QTY_BREAKS, "");
        for(int row=5;row>0;row--) {
            matrix.quantityBreakDeleteRow(row);
        }
    }
    
    public void clearQuantityUOMColumn() {
        break_table.clearQuantityUOMColumn();
        matrix.setField(Matrix.QTY_BREAKS, "");
        matrix.setField(Matrix.UM_QTY_BREAKS, "");
    }
    
    /**
     * Also clears the formula, basis, multiplier and constant fields that hold row 0's price.
     */
    public void clearQuantityBreakFirstRow() {
        break_table.clearQuantityBreakRow(0);        
        matrix.setField(Matrix.FORM_QTY_BREAKS, "");
        matrix.setField(Matrix.BASIS_QTY_BREAKS, "");
        matrix.setField(Matrix.MULTIPLIER, "");
        matrix.setField(Matrix.CONSTANT, "");        
    }
    
    /**
     * Allowed only in the default view and where the selected row's quantity is editable. Rows
     * below move up one, row 0 keeps its quantity, and the last row moved from is cleared. For
     * example, deleting row 2 moves rows 3 to 5 up and clears row 5.
     */
    private void quantityBreakDeleteRow() {
      if(matrix.getCoreStatusDisplay()!=Matrix.CoreStatusDisplay.DEFAULT) {
        EclipseOptionPane.showErrorMessage("CoreInsert", this, 
            "Please delete rows from the default quantity break view.");
        return;
      } 
        int row = break_table.getSelectedRow();
        if(!verifyEditability(row,1)) return;
        changed = true;
        int j=row;
        // move cells up
        if(j<5) {
            for(j=row;j<5;j++) {
                String nextQty = break_table.
                        getValueAt(j+1,1).toString();
                String nextBase = break_table.
                        getValueAt(j+1,2).toString();
                String nextFormula = break_table.
                        getValueAt(j+1,3).toString();
                if(j!=0)
                    break_table.setValueAtAbsolute(nextQty,j,1,false);
                break_table.setValueAtAbsolute(nextBase,j,2,false);
                break_table.setValueAtAbsolute(nextFormula,j,3,false);
            }
        }
        // clear bottom row
        break_table.clearQuantityBreakRow(j);
        matrix.quantityBreakDeleteRow(row);
        updateQBDefaultValues();
    }
    
    /**
     * Rows from the selection down move one place lower, the old row 5 is lost, and the selected
     * row is cleared for new input.
     */
    private void quantityBreakInsertRow() {
      if(matrix.getCoreStatusDisplay()!=Matrix.CoreStatusDisplay.DEFAULT) {
        EclipseOptionPane.showErrorMessage("CoreInsert", this, 
            "Please insert rows from the default quantity break view.");
        return;
      }
        int row = break_table.getSelectedRow();
        if(!verifyEditability(row,1)) return;
        changed = true;
        if(row<5) {
            for(int j=5;j>row;j--) {
                String prevQty = break_table.
                        getValueAt(j-1,1).toString();
                String prevBase = break_table.
                        getValueAt(j-1,2).toString();
                String prevFormula = break_table.
                        getValueAt(j-1,3).toString();
                break_table.setValueAtAbsolute(prevQty,j,1,false);
                break_table.setValueAtAbsolute(prevBase,j,2,false);
                break_table.setValueAtAbsolute(prevFormula,j,3,false);
            }
        }
        break_table.clearQuantityBreakRow(row);
        matrix.quantityBreakInsertRow(row);
        updateQBDefaultValues();
    }

    /**
     * The popup starts with a one-entry list that setComments replaces once a matrix is loaded.
     */
    protected JPanel createCommentPanel() {
        JPanel comp = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.weightx = 0;
        comp.add(new JLabel("Select Comment Type"), gc);
        
        comment_type_val = new DataValidation();
        comment_type_field = new InputField("Comment type",comment_type_val,-1,true);
        comment_type_field.setPreferredWidth(25);
        comment_type_field.addInputChangeListener(this);
        addViewOnlyComponent(comment_type_field);
        addIDOnlyComponent(comment_type_field);
        gc.gridx++;
        gc.weightx = 0;
        comp.add(comment_type_field, gc);
        
        gc.gridx++;
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.NONE;
        add_type_button = new EButton("addtypebutton","Add Type",'T',this);
        addViewOnlyComponent(add_type_button);
        addIDOnlyComponent(add_type_button);
        // match the button height to the comment type field
        Dimension d = add_type_button.getPreferredSize();
        d.height = comment_type_field.getPreferredSize().height;
        add_type_button.setPreferredSize(d);
        comp.add(add_type_button, gc);
        
        comment_pop_up = new MenuTablePopup(null,new EDynArray("Test data"),
                new EDynArray("Data Test"));
        comment_pop_up.setPopupSize(250,100);
        comment_pop_up.addActionListener(this);
        
        comment_area = new TextAreaInput("commentarea",5,50);
        addViewOnlyComponent(comment_area);
        addIDOnlyComponent(comment_area);
        comment_area.addInputChangeListener(this);
        
        ComponentBorderPanel comp_border = new ComponentBorderPanel(comp,comment_area,1);
        return comp_border;
    }

//============================================================================================
//
// Inner Classes        
//    
    
    protected class QuantityBreakTable extends EclipseTable {

        /**
         * Adds clearing helpers that start at column 1, so the range labels in column 0 survive
         * every clear.
         */
        public QuantityBreakTable(EclipseTableColumn[] cols, boolean new_del_ok,
                                  boolean sortable) {
            super(cols,new_del_ok, sortable);
        }

        public void clearTable() {
            clearTable(false);
        }
    
        public void clearTable(boolean preserve_first_row) {
            int start_row = preserve_first_row ? 1 : 0;
            for (int i = start_row; 
                 i < break_table.getRowCount(); 
                 i++) {
                for (int j = 1; 
                     j < break_table.getColumnCount(); 
                     j++) {
                    
                    setValueAtAbsolute("", i, j, false);
                }
            }
        }
        
        public void clearQuantityUOMColumn() {
            for(int i = 0;i<break_table.getRowCount();i++)
                break_table.setValueAtAbsolute("",i,1,false);
        }

        public void clearQuantityBreakRow(int row) {
            for (int j = 1; 
                 j < break_table.getColumnCount(); 
                 j++) {
                break_table.setValueAtAbsolute("", row, j, false);
            }
        }

    }

    private class DonNotAllowFocusInRowHeaderListener implements
            ListSelectionListener {
        /**
         * When column 0 alone is selected, selection moves to column 1 of the same row, or of row
         * 0 when the row is out of range.
         */
        public void valueChanged(ListSelectionEvent e) {
            if (break_table.getSelectedColumns().length == 1
                    && break_table.getSelectedColumn() == 0) {
                int row = break_table.getSelectedRow();
                if (row < 0 || row > break_table.getRowCount()) row = 0;
                break_table.selectCellAt(row, 1);  //Force column 1 selection
            }
        }
    }
    
    public class MatrixQtyValidation extends Validation {
            private String dispUM = "N";
            private String comm_um = "";
            private String type = "";
            private String group_um = "";
            /**
             * The unit display option comes from control record OE.UOM.DISP and defaults to "N".
             */
            public MatrixQtyValidation() {
                super();
                EDynArray prompt = Tools.readControlRecord("OE.UOM.DISP");
                if(prompt==null) prompt = new EDynArray();
                dispUM = prompt.toString(1,1,1);
                if(dispUM.equals("")) dispUM = "N";
            }
            /**
             * For G the group unit is attribute 2 of the price group; for C it is attribute 8 of
             * COMBO.GROUP keyed "~" plus the combo ID. For C, G and M, when the first break unit
             * is "$" or "#", every break with a positive quantity takes the group unit. The first
             * unit becomes the common unit.
             */
            public void initializeQtyValidation() {
                final String excp_ums = "$\u00fd#";
                type = matrix.getField(Matrix.MATRIX_TYPE).toString();
                EDynArray tum = matrix.getField(Matrix.UM_QTY_BREAKS);
                if(type.equals("G") && matrix.getPriceGroup() != null) {
                    group_um = matrix.getPriceGroup().toString(2);
                } else if(type.equals("C") && matrix.getPriceGroup() != null) {
                    String combo_grp = matrix.getPriceGroup().toString(4);
                    String prc_group = "~"+combo_grp;
                    EDynArray tst = Tools.readRecord("COMBO.GROUP",prc_group,8);
                    if(tst==null) tst = new EDynArray();
                    group_um = tst.toString();
                }  
                if(type.equals("C") || type.equals("G") || type.equals("M")) {
                  if (!group_um.equals("")) {
					    int pos = Tools.locate(tum.toString(1,1),excp_ums,1,0);
					    if(pos > 0) {
							EDynArray tqty = matrix.getField(Matrix.QTY_BREAKS);
							int ct = tum.dcount(1);
							for(int i=0; i<=ct; i++) {
								if(tqty.toInt(1,i) >0 && !group_um.equals("")) {
										tum.set(1,i,group_um);
								}
								matrix.setField(Matrix.UM_QTY_BREAKS, tum.toString());
							}
					    }
                    }
                }
                comm_um = tum.toString(1,1); 
            }
            public boolean hasButton() { return false; }
            public int validate(InputField field, Object 
                                value, boolean help, String validation_) {
              // A zero quantity is refused, and so is one above 99,999,999,999.
              String word = value.toString();
              EDynArray e = OrderTools.parseQty(word);
              String q1 = e.toString(1);
              String u1 = e.toString(2);
              String q2 = e.toString(3);
              String u2 = e.toString(4);
              if(Tools.uniInt(q1)==0) {
                  fireInvalidData(field);
                  return 1;
              }
              if(Tools.uniLong(q1)>99999999999L) {
                  EclipseOptionPane.showErrorMessage("MaxQuantityExceeded",
                          field.getContentPane(), "Maximum Quatity Exceeded");
                  fireInvalidData(field);
                  return 1;
              }
                // For C and G, rows 0 and 1 reset the common unit. Any other typed unit is
                // replaced by the common unit with a message, and a blank unit takes it. Without a
                // common unit, a normal unit goes to unit selection. M selects any unit except "$"
                // and "#", and other types always select.
                boolean do_val = false;
                boolean excp = u1.equals("#")||u1.equals("$");
                if(type.equals("C") || type.equals("G")) {
                  if (break_table.getSelectedRow()<=1) {
                      if(excp)
                          comm_um = u1;
                      else
                          comm_um = group_um;
                  }
                  if(!comm_um.equals("") && !u1.equals("") && !comm_um.equals(u1)) {
                      EclipseOptionPane.showMessageDialog("commonUnit", field.getContentPane(),
                                      "Common Unit "+comm_um+" must be used");
                      u1 = comm_um;  
                  } else if(!comm_um.equals("") && u1.equals(""))
                      u1 = comm_um;
                  else if(!excp) do_val = true;    
                } else if(type.equals("M")) {
                  if (!excp)
                      do_val = true;
                } else do_val = true;
                if(do_val) {
                    EDynArray um_tbl = new EDynArray();
                    EDynArray um_qtys = new EDynArray();
                    // Numeric M matrices with product units use the product's units and unit
                    // quantities; every other case uses the price line's units with no quantities.
                    if(type.equals("M") && Tools.isNumeric(matrix.getPP()) &&
                       matrix.getProduct() != null &&
                       !matrix.getProduct().getField(Product.PRODUCT_UMS).equals("")) {
                           um_tbl.setValue(matrix.getProduct().getField(Product.PRODUCT_UMS));
                           um_qtys.setValue(matrix.getProduct().getField(Product.UOM_QTY));
                        } else {
                            um_tbl.setValue(matrix.getPriceLine().getField(PriceLine.UM));
                    }
                    EDynArray um_e = OEActionManager.selectUM(field.getContentPane(),
                                 um_tbl,um_qtys,q1,q2,u1,u2,dispUM,OrderTools.getDefaultPer(
                                      "S", matrix.getProduct(), matrix.getPriceLine()
                                 ).toString(2),"");
                                 
                    if (um_e == null) um_e = new EDynArray();
                    q1 = um_e.toString(2);
                    u1 = um_e.toString(3);
                    q2 = um_e.toString(4);
                    u2 = um_e.toString(5);
                }
                if(q1.equals("")) {
                    fireInvalidData(field);
                    return 1;
                }
                // For example, q1 "100" and u1 "EA" give ID "100~EA" and display "100EA", the form
                // inputValueChanged splits on "~".
                fireAllData(field,q1+"~"+u1,q1+u1);
                return 0;
            }
        }
    
    public void checkConstantFormula() {
        checkConstantFormula(matrix.getField(Matrix.CURRENCY).toString());
    }
    
    public void checkConstantFormula(String currency)
    {
    	if (hasConstantFormula(matrix.getField(Matrix.CONSTANT), matrix.getField(Matrix.COST_CONSTANT))) {
              currency_inp.setValue(currency);
              currency_inp.setEnabled(true);
          } else {
              currency_inp.setValue("Not Applicable");
              currency_inp.setEnabled(false);
          }
    }
    
    /**
     * True when any price constant in attribute 1 is non-zero, or any cost constant at positions 1
     * to 4. For example, price constants 0, 0 and cost constant 5 at position 3 give true.
     */
    public static boolean hasConstantFormula(EDynArray price_constant, EDynArray cost_constant)
    {
	    for (int qbc = 1; qbc <= price_constant.dcount(1); qbc++) {
		      if (price_constant.toLong(1, qbc) != 0) {
	    			return true;
    		  }
    	}
		for (int cct = 1; cct < 5; cct++) {
    			if (cost_constant.toLong(1, cct) != 0) {
    				return true;
    			}
    	}
        return false;
    }
}
