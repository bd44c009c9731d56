package com.obnedor.maintenance.pricing;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.PromptsManager;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.ViewUserHistory;
import com.obnedor.files.Matrix;
import com.obnedor.files.PriceLine;
import com.obnedor.files.util.MatrixBulkLoader;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.maintenance.sprc.SprcDataLevel;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableSortChangeEvent;
import com.obnedor.table.TableSortChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.ViewManager;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.userdefined.ScreenSettings;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Abstract ContentPane that registers itself with its own table as the listener for selection,
 * editability, row, key, sort and cell-change events, so all the handlers further down run on that
 * one table's events. A subclass must supply getType(), getMatrixTable(), the menus, the popup
 * items and the column move and view rules.
 */
public abstract class QuickMatrixMaintenance extends ContentPane
    implements PageScrollListener, ListSelectionListener, EditabilityVerifier, TableRowListener,
               DeleteabilityVerifier, KeyListener, TableSortChangeListener, CellChangeNotifier {

    protected JPanel main_panel;
    /**
     * Table whose named additional data per row ("Matrix IDS", "Matrix Data", "Matrix Addl",
     * "Valid Basis", "User Basis", "Updated", "New Cell") is the state that saving, rebates and
     * the menu actions read back by row index.
     */
    protected MatrixEclipseTable matrix_table;
    protected DefaultViewManager view_manager;
    /**
     * The EclipseTable's built-in scroll pane used for table scrolling.
     */
    protected PageableScrollPane pagescrollpane;
    /**
     * Status bar button that carries the "Select Criteria" command; it is shown only while
     * selection_criteria holds something, so it also serves as a visible marker that a selection
     * is active.
     */
    protected EButton addl_button;
    /**
     * Shows "ID: " plus the matrix ID of the cell last reported by tableCellChanged.
     */
    protected JLabel matrix_label;
    protected JLabel line_label;
    protected JLabel page_label;

    /**
     * Set by checkAuth from the BMATRIX.MAINT or SMATRIX.MAINT key; when false the window is
     * closed.
     */
    protected boolean has_auth;
    /**
     * Level of the maintenance key; it decides view-only mode in getMatrixData, whether Cost
     * Override is enabled (level 2 and up) and whether Adjust Formula is enabled (above 1 for buy,
     * above 2 for sell).
     */
    protected int key_level;

    /**
     * Rebuilt on every Search with field 1 set to "Yes" before being handed to the search dialog.
     */
    protected EDynArray search_criteria;
    protected QuickMatrixSearchDialog search_dialog;

    /**
     * Created in createStatusBar; for each criterion i, value 1 and value 2 of field i are copied
     * by selectItems into matrix_setup fields 6 and 5.
     */
    protected EDynArray selection_criteria;
    protected QuickMatrixCriteriaDialog criteria_dialog;

    /**
     * The four validations below are re-pointed at the selected line in valueChanged and
     * getNewData, so dropdowns in the basis and type columns list what is valid for that one line.
     */
    protected BasisValidation basis_validation;
    protected BasisValidation cbasis_validation;
    protected TypeValidation type_validation;
    protected CellValidation cell_validation;

    protected EMenuItem copy_menu;
    protected EMenuItem select_criteria;
    protected EMenuItem clear_selection;
    protected EMenuItem search_item;

    /**
     * The three Adjustments items act on cells the user picks in MatrixCellPreSelect and send the
     * change to JAVA.MATRIX.ALL.ADJUST.
     */
    protected EMenuItem adjust_eff_dates;
    protected EMenuItem adjust_exp_dates;
    protected EMenuItem adjust_formula;

    protected EMenuItem matrix_maint;

    protected EMenuItem product_maint;
    protected EMenuItem products_group_menu;
    protected EMenuItem products_group_popupitem;

    protected EMenuItem include_line;
    protected EMenuItem cost_menu;
    protected EMenuItem edit_cells;

    protected EMenuItem display_lines;

    protected EMenu adjust_menu;

    /**
     * Disabled holders of the chosen customer/vendor side and group/product side; setupData reads
     * their class, size, type, entity, group and product IDs to build mx_cc and mx_pp.
     */
    protected MatrixCCInputField cc_inp;
    protected MatrixPPInputField pp_inp;
    protected JLabel header_label;
    /**
     * Disabled field showing whichever of cc_inp or pp_inp has a display string, the cc side
     * winning.
     */
    protected InputField header_inp;
    protected InputField core_field;
    protected InputField pline_field;
    protected BranchInputField branch_field;
    protected DateInput effective_field;
    protected DateInput expiration_field;

    protected EButton save_button;
    protected EButton update_button;

    /**
     * Created on first use and cleared for each later item, so the same dialog instance is reused
     * across items.
     */
    private InitialMatrixDialog initial_dialog;

    /**
     * Whether the customer class key SMATRIX.MAINT.CUS.CLASS is held; for a buy matrix checkAuth
     * forces it to true.
     */
    private boolean cc_ok;
    /**
     * Customer class level: 0 blocks all sell editing, 1 blocks keys starting with C, Z or T, 2
     * blocks Z or T; buy uses 99 so none of those checks apply.
     */
    private int cc_level = 0;
    /**
     * One-based line of the selected row, kept at 1 or more by valueChanged; Product Maintenance
     * reads the row at line_num - 1.
     */
    private int line_num;
    /**
     * One-based line last passed to verifyEditability; most menu actions work on row cur_line - 1,
     * and redisplayPage re-selects it.
     */
    private int cur_line = 0;
    /**
     * Row from the previous verifyEditability call, so the first-column explanation is shown once
     * per row change and not on every edit check.
     */
    private int last_row = -1;
    /**
     * Cleared while updateGP writes its results back into the row, so those writes do not start
     * another GP update from inputValueChanged.
     */
    private boolean do_line_update = true;
    /**
     * Once set, by choosing "Suppress" or by deleting a row with no matrix type, later deletes
     * skip the confirmation; the shown code only ever sets it to true.
     */
    private boolean suppress_del_confirm;
    /**
     * Matrix IDs of rows approved for deletion; updateMatrixCells appends them with a delete flag,
     * then replaces the array with an empty one.
     */
    private EDynArray delete_mx_ids = new EDynArray();
    /**
     * Set by a changed cell value or the deletion of a row with an ID, and cleared after each load
     * and save; confirmUpdate only prompts while it is true.
     */
    private boolean data_changed = false;

    /**
     * The five auto fields hold the values from setAutoUpdate and are applied once by
     * showInitialDialog in place of showing the dialog.
     */
    private String autoBr = "";
    private String autoContract = "";
    private String autoContractName = "";
    private String effDate = "";
    private String expDate = "";
    /**
     * Branch in effect at the last row selection or confirmed delete; updateMatrixCells saves
     * under this branch if the header branch has changed since.
     */
    private String oldBranchId = "";
    private boolean isAutoUpdate = false;
    /**
     * Re-entrancy guard for keyPressed, since a page change triggered there can deliver further
     * key events.
     */
    private boolean locked = false;

    /**
     * CC_ENTERED when the customer/vendor side keyed the search, PP_ENTERED when the group/product
     * side did, 0 when setupData found neither.
     */
    protected int get_type;
    /**
     * Branch, cc key, pp key, dates and price line of the current search, set by setupData and
     * used in most host calls and matrix IDs.
     */
    protected String branch_id;
    protected String mx_cc;
    protected String mx_pp;
    protected String mx_eff;
    protected String mx_exp;
    protected String mx_pline;

    /**
     * Positional setup record sent to the host: field 1 "B" or "S", 2 "0", 3 mx_cc, 4 mx_pp, 5 and
     * 6 the selection criteria, and 7, 8, 9 and 14 branch, cc, pp and branch, filled before
     * adjusting or saving.
     */
    protected EDynArray matrix_setup = new EDynArray();

    /**
     * The arrays below run in parallel by one-based line: tableRowChanged inserts and deletes in
     * matrix_ids, matrix_data and matrix_addl together, and tableSorted reloads them from the
     * table after a sort.
     */
    protected EDynArray matrix_ids = new EDynArray();
    protected EDynArray matrix_ids_vmsep;
    protected EDynArray matrix_data;
    protected EDynArray matrix_addl;
    protected EDynArray matrix_core;
    protected EDynArray list_basis;
    protected EDynArray cost_basis;
    protected EDynArray list_val_basis;
    protected EDynArray cost_val_basis;
    protected EDynArray matrix_updated;
    protected EDynArray matrix_new;

    // For Paging
    protected int cur_page = 0;
    /**
     * Page shown by the previous load; getMatrixData compares it with cur_page to decide whether
     * page-down stays enabled, and a value of 0 makes the next load treat the page as a fresh one.
     */
    protected int last_page = 0;
    /**
     * Core position captured in update() by convertCore and sent with every save as argument 3.
     */
    protected int curCorePos = 0;
    /**
     * Paging keys returned by the host for the start of the current and next page; clearing both
     * restarts at the first page, and copying prev_root to next_root reloads the current page.
     */
    protected String prev_root;
    protected String next_root;
    /**
     * Count of cells per page as a string, sent to the host on each load; "0" stands for all
     * lines, as set by the display-lines dialog.
     */
    protected String minimum_display_lines = MAX_LINE_DISPLAY;
    /**
     * The user's own choice, kept apart because addNew raises minimum_display_lines to the maximum
     * for one reload; saveMinimumLines stores this one.
     */
    protected String user_min_disp_lines;
    protected boolean end_of_file;

    /**
     * Results of the Include Line dialog: selected IDs in field 1, descriptions in field 1, and
     * the chosen price line.
     */
    protected EDynArray selected_from_line;
    protected EDynArray selected_desc;
    protected String selected_pline;

    // For Edit
    protected EDynArray edit_data;
    /**
     * Field is not assigned in the shown code; the Edit action and addNew use local
     * QuickMatrixEdit instances.
     */
    protected QuickMatrixEdit mx_edit;

    /**
     * When true the next save sends "**" as its reason without prompting; updateMatrixCells resets
     * it on every save that reaches the host.
     */
    protected boolean skip_reason;

    /**
     * Template data for new cells filled by addNew's worker, or null when that host call failed.
     */
    private EDynArray mx_print_list;
    /**
     * Rebate check control record, read only for a sell matrix; checkRebateInfo replaces null with
     * an empty array so the check is off.
     */
    private EDynArray chk_rebate;
    /**
     * Price line IDs for pline_field, with "All" inserted first when loading succeeds.
     */
    private EDynArray priceLines;

    /**
     * Values returned by getType(); note that getType() == 1 in inputValueChanged is this
     * SELL_MATRIX value.
     */
    public static final int SELL_MATRIX = 1;
    public static final int BUY_MATRIX = 2;

    // Which header input was entered
    public static final int CC_ENTERED = 1;
    /**
     * Values stored in get_type to say which header side keyed the search.
     */
    public static final int PP_ENTERED = 2;

    public static final String OK_STR = "OK";
    public static final String CANCEL_STR = "Cancel";

    /**
     * From control record MATRIX.SHOW.PROD.COUNT; when true addNew also fills the product count
     * column 40.
     */
    protected boolean showProdCount;

    // Default maximum number of matrix cells to display
    public static final String MAX_LINE_DISPLAY = "500";

    /**
     * Level read once per instance; GOLD and PLATINUM add the core status field and core overrides
     * for a sell matrix.
     */
    protected SprcDataLevel sprcDataLevel = SprcDataLevel.getLevel();
    /**
     * True when the level ranks above NOT_AUTHORIZED; it picks which prompt verifyEditability
     * shows for the first column.
     */
    boolean has_sprc = false;

    private static final String CLASS_NAME = QuickMatrixMaintenance.class.getName();
    protected static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Uses the generic title; subclasses can pass their own through the other constructor.
     */
    public QuickMatrixMaintenance() {
        this("Quick Matrix Maintenance");
    }

    public QuickMatrixMaintenance(String title) {
        super(title);
        // has_sprc is fixed here and not re-read during the life of the screen.
        has_sprc = sprcDataLevel.compareTo(SprcDataLevel.NOT_AUTHORIZED) > 0;
    }

    /**
     * Authorization is checked first so view-only mode and cc_level are set before the initial
     * dialog leads to the first load.
     */
    @Override
    public void frameOpened(EclipseFrameEvent e) {
        checkAuth();
        showInitialDialog();
    }

    /**
     * Shows the initial selection dialog, or applies the automatic update
     * values if they were set.
     */
    protected void showInitialDialog() {
        // The screen stays ID-only, with its registered components greyed out, until update()
        // clears it after a search is set up.
        setIDOnly(true);

        if (initial_dialog == null) {
            initial_dialog = new InitialMatrixDialog(getTypeAsString(), true);
        }
        else {
            initial_dialog.clearAllFields();
        }

        // Automatic path: the dialog is filled directly from setAutoUpdate's values and never
        // shown.
        if (isAutoUpdate) {
            // Cleared first so that the next item, through nextItem, shows the dialog normally.
            isAutoUpdate = false;
            // initContent is called here because the dialog is not shown in this path and its
            // fields must exist before setAutoUpdateFields fills them.
            initial_dialog.initContent();
            initial_dialog.setAutoUpdateFields(autoBr, autoContract, autoContractName, effDate, expDate);
            setHeaderInfo();
            update();
        }
        else {
            String s = EclipseWindowController.showDialog(this, initial_dialog, true);

            // Any answer other than "OK", including closing the dialog, closes this window without
            // asking to save.
            if (!s.equals("OK")) {
                closeWindow(false);
            }
            else {
                setHeaderInfo();
                update();
            }
        }
    }

    /**
     * Sets values used to update automatically without showing the
     * initial matrix dialog.
     * @param br Branch Id
     * @param contract Contract Id
     * @param contractName
     * @param effDate
     * @param expDate
     */
    protected void setAutoUpdate(String br, String contract, String contractName, String effDate, String expDate) {
        // Both branch and contract must be non-empty; otherwise nothing is stored and the next
        // showInitialDialog shows the dialog as usual.
        if (!br.equals("") && !contract.equals("")) {
            autoBr = br;
            autoContract = contract;
            autoContractName = contractName;
            this.effDate = effDate;
            this.expDate = expDate;
            isAutoUpdate = true;
        }
    }

    /**
     * Build order matters: priceLines must be loaded before getNorthPanel builds pline_field from
     * it, the menu items must exist before getNorthPanel calls setIDOnly, which enables
     * search_item, and the table must exist before the status bar reads its line label and before
     * popup items are set on it.
     */
    @Override
    public void initContent() {
        // Load price line list
        loadPriceLineList();

        // Get the minimum display lines setting
        getMinimumLines();

        setLayout(new BorderLayout());
        // Creates search_item and the other standard items that setIDOnly and the menus rely on.
        createStandardMenuItems();
        add(getNorthPanel(), BorderLayout.NORTH);
        add(getTable(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        createMenus();
        createStandardPopupMenuItems();
        // Subclass popup items, if any, follow the three standard items after a separator.
        EMenuItem[] popup_menus = createPopupMenus();

        if (popup_menus != null) {
            matrix_table.addPopupSeparator();
            matrix_table.setPopupMenuItems(popup_menus);
        }

    }

    // Can be overridden by subclasses to add components in NorthPanel
    protected JPanel getNorthPanel() {
        // Row 0 holds the header label and a field spanning 8 columns; row 1 holds branch,
        // effective date, expire date, then core status for a gold or platinum sell matrix, price
        // line for any sell matrix, and the Update button, each step moving gridx one column
        // right.
        JPanel northPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        JLabel branch_label = new JLabel("Branch");
        JLabel effective_label = new JLabel("Effective Date");
        JLabel expire_label = new JLabel("Expire Date");
        JLabel core_status = new JLabel("Core Status");
        JLabel pline_label = new JLabel("Price Line");

        initMatrixFields();

        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.insets = new Insets(3, 0, 2, 5);
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.weightx = 0;
        northPanel.add(header_label, gc);
        gc.gridx++;
        gc.weightx = 1;
        gc.gridwidth = 8;
        northPanel.add(header_inp, gc);
        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        gc.gridwidth = 1;
        northPanel.add(branch_label, gc);
        gc.gridx++;
        gc.weightx = 1;
        gc.weighty = 1;
        northPanel.add(branch_field, gc);
        gc.gridx++;
        gc.weightx = 0;
        gc.weighty = 0;
        northPanel.add(effective_label, gc);
        gc.gridx++;
        gc.weightx = 1;
        gc.weighty = 1;
        northPanel.add(effective_field, gc);
        gc.gridx++;
        gc.weightx = 1;
        gc.weighty = 1;
        northPanel.add(expire_label, gc);
        gc.gridx++;
        gc.weightx = 1;
        gc.weighty = 1;
        northPanel.add(expiration_field, gc);

        // Core status appears only for a sell matrix with a GOLD or PLATINUM level, the same test
        // displayData uses before applying core overrides.
        if ((sprcDataLevel.equals(SprcDataLevel.GOLD) || sprcDataLevel.equals(SprcDataLevel.PLATINUM)) &&
            getType() == SELL_MATRIX) {
            gc.gridx++;
            gc.weightx = 1;
            gc.weighty = 1;
            northPanel.add(core_status, gc);
            gc.gridx++;
            gc.weightx = 1;
            gc.weighty = 1;
            // Starts at "Default", which convertCore maps to position 0, meaning no core override.
            core_field.setValue("Default");
            northPanel.add(core_field, gc);
        }

        if (getType() == SELL_MATRIX) {
            gc.gridx++;
            gc.weightx = 1;
            gc.weighty = 1;
            northPanel.add(pline_label, gc);
            gc.gridx++;
            gc.weightx = 1;
            gc.weighty = 1;
            northPanel.add(pline_field, gc);
        }

        gc.gridx++;
        gc.weightx = 0;
        gc.weighty = 0;
        northPanel.add(update_button, gc);

        return northPanel;
    }

    protected void checkAuth() {
        // A buy matrix has no customer class key, so cc_ok and cc_level 99 let the class checks
        // pass.
        if (getType() == BUY_MATRIX) {
            has_auth = Authorization.checkKey("BMATRIX.MAINT");
            key_level = Authorization.getLevel("BMATRIX.MAINT");
            cc_ok = true;
            cc_level = 99;
        }
        else {
            has_auth = Authorization.checkKey("SMATRIX.MAINT");
            key_level = Authorization.getLevel("SMATRIX.MAINT");
            cc_ok = Authorization.checkKey("SMATRIX.MAINT.CUS.CLASS");
            cc_level = Authorization.getLevel("SMATRIX.MAINT.CUS.CLASS");
            // Rebate check settings are read only for a sell matrix, where checkMatrixErrors uses
            // them.
            chk_rebate = Tools.readControlRecord("CHK.RBT.INFO");
        }

        // Without the key an error is shown and the window closes; the remaining checks still run.
        if (!has_auth) {
            EclipseOptionPane.showAuthorizationError(this);
            closeWindow(false);
        }

        // A level is meaningless without the key, so it is forced to 0, which blocks sell editing
        // in verifyEditability.
        if (cc_ok == false) {
            cc_level = 0;
        }

        if (getType() == SELL_MATRIX && (key_level <= 2) || (key_level == 1) || (cc_level == 0)) {
            setViewOnly(true);
        }
        else {
            setViewOnly(false);
        }
    }

    protected void setHeaderInfo() {
        // Dialog data by field: 1 cc value (value 1 ID, value 2 display), 2 cc label, 3 cc type
        // code, 4 to 6 the same for the pp side, 7 branch, 8 effective date, 9 expire date.
        EDynArray data = initial_dialog.getDataInfo();
        //Cus/Ven Valid/User
        EDynArray cc_value = data.raise(1, 1);
        String cc_label = data.toString(2);
        String cc_type = data.toString(3);
        //Group/Prod Valid/User
        EDynArray pp_value = data.raise(4, 1);
        String pp_label = data.toString(5);
        String pp_type = data.toString(6);
        PriceMatrixMaintenance.CCType cctype;
        // Type codes map to CCType: "C" class, "Z" size, "T" type, "CN" entity; any other code
        // leaves cctype null and clears cc_inp.
        if (cc_type.equals("C")) {
            cctype = PriceMatrixMaintenance.CCType.CLASS;
        }
        else if (cc_type.equals("Z")) {
            cctype = PriceMatrixMaintenance.CCType.CSIZE;
        }
        else if (cc_type.equals("T")) {
            cctype = PriceMatrixMaintenance.CCType.TYPE;
        }
        else if (cc_type.equals("CN")) {
            cctype = PriceMatrixMaintenance.CCType.ENTITY;
        }
        else {
            cctype = null;
        }

        PriceMatrixMaintenance.PPType pptype;
        // "G" maps to group and "PN" to product; anything else clears pp_inp.
        if (pp_type.equals("G")) {
            pptype = PriceMatrixMaintenance.PPType.GROUP;
        }
        else if (pp_type.equals("PN")) {
            pptype = PriceMatrixMaintenance.PPType.PRODUCT;
        }
        else {
            pptype = null;
        }

        if (cctype != null) {
            cc_inp.setValue(cc_value.toString(1), cc_value.toString(2), cctype);
        }
        else {
            cc_inp.clearValue();
        }

        if (pptype != null) {
            pp_inp.setValue(pp_value.toString(1), pp_value.toString(2), pptype);
        }
        else {
            pp_inp.clearValue();
        }

        // The header shows the cc side when it has a display string, otherwise the pp side, with
        // the matching label.
        if (cc_inp.getDisplayString().equals("")) {
            header_label.setText(pp_label);
            header_inp.setDisplayString(pp_inp.getDisplayString());
        }
        else {
            header_label.setText(cc_label);
            header_inp.setDisplayString(cc_inp.getDisplayString());
        }

        branch_field.setValue(data.raise(7, 1));
        effective_field.setValue(data.raise(8, 1));
        expiration_field.setValue(data.raise(9, 1));
    }

    /**
     * Reads QUICK.BUY or QUICK.SELL MAINTENANCE.MIN.LINES for this screen's settings ID; null,
     * empty or "ALL" fall back to MAX_LINE_DISPLAY, and the result becomes both the working and
     * the user value.
     */
    protected void getMinimumLines() {
        String mtype = "";
        if (getType() == BUY_MATRIX) {
            mtype = "BUY";
        }
        else {
            mtype = "SELL";
        }
        minimum_display_lines = ScreenSettings.getSetting("QUICK." + mtype +
            ".MAINTENANCE.MIN.LINES", getScreenSettingID());
        if (minimum_display_lines == null || minimum_display_lines.equals("") ||
            minimum_display_lines.equals("ALL")) {
            minimum_display_lines = MAX_LINE_DISPLAY;
        }
        user_min_disp_lines = minimum_display_lines;
    }

    /**
     * Stores the user's choice, not the working value, so a temporary raise by addNew is not
     * saved; called when the window is allowed to close.
     */
    protected void saveMinimumLines() {
        String mtype = "";
        if (getType() == BUY_MATRIX) {
            mtype = "BUY";
        }
        else {
            mtype = "SELL";
        }
        ScreenSettings.setSetting("QUICK." + mtype +
                                  ".MAINTENANCE.MIN.LINES", getScreenSettingID(), user_min_disp_lines);
    }

    /**
     * Creates the standard menu items for the matrix table and the
     * Adjustments menu.
     */
    private void createStandardMenuItems() {

        // Every item uses this pane as its action listener; actionPerformed dispatches on the same
        // texts used as labels here, so a label change needs a matching change there.
        copy_menu = new EMenuItem("Copy", KeyEvent.VK_C);
        copy_menu.addActionListener(this);
        copy_menu.setParentPane(this);

        select_criteria = new EMenuItem("Select Criteria", KeyEvent.VK_T);
        select_criteria.addActionListener(this);
        select_criteria.setParentPane(this);
        select_criteria.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));

        clear_selection = new EMenuItem("Clear Selection", KeyEvent.VK_C);
        clear_selection.addActionListener(this);
        clear_selection.setParentPane(this);

        // Set Min Lines Maximum Ctrl+L
        display_lines = new EMenuItem("Maximum Matrix Cells to Display", KeyEvent.VK_L);
        display_lines.addActionListener(this);
        display_lines.setParentPane(this);
        display_lines.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));

        include_line = new EMenuItem("Include Line", KeyEvent.VK_U);
        include_line.addActionListener(this);
        include_line.setParentPane(this);
        include_line.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
        // Registered as ID-only components, items are greyed out until a search is set up;
        // registered as view-only components, they are also greyed out while the screen is
        // view-only.
        addIDOnlyComponent(include_line);
        addViewOnlyComponent(include_line);

        edit_cells = new EMenuItem("Edit", KeyEvent.VK_I);
        edit_cells.addActionListener(this);
        edit_cells.setParentPane(this);
        addIDOnlyComponent(edit_cells);
        addViewOnlyComponent(edit_cells);
        edit_cells.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));

        search_item = new EMenuItem("Search", KeyEvent.VK_S);
        search_item.addActionListener(this);
        search_item.setParentPane(this);
        search_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        addIDOnlyComponent(search_item);

        //Adjustments Menu
        adjust_eff_dates = new EMenuItem("Adjust Effective Dates", KeyEvent.VK_E);
        adjust_eff_dates.addActionListener(this);
        adjust_eff_dates.setParentPane(this);
        adjust_eff_dates.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
        addIDOnlyComponent(adjust_eff_dates);
        addViewOnlyComponent(adjust_eff_dates);

        adjust_exp_dates = new EMenuItem("Adjust Expiration Dates", KeyEvent.VK_D);
        adjust_exp_dates.addActionListener(this);
        adjust_exp_dates.setParentPane(this);
        adjust_exp_dates.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));
        addIDOnlyComponent(adjust_exp_dates);
        addViewOnlyComponent(adjust_exp_dates);

        adjust_formula = new EMenuItem("Adjust Formula", KeyEvent.VK_F3);
        adjust_formula.addActionListener(this);
        adjust_formula.setParentPane(this);
        // The accelerator is Ctrl+R, independent of the mnemonic given to the constructor.
        adjust_formula.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
        addIDOnlyComponent(adjust_formula);
        addViewOnlyComponent(adjust_formula);

        // The menu itself is only ID-only; its items are also view-only, so in view-only mode the
        // menu opens with disabled items.
        adjust_menu = new EMenu("Adjustments", 'A');
        adjust_menu.add(adjust_eff_dates);
        adjust_menu.add(adjust_exp_dates);
        adjust_menu.add(adjust_formula);
        addIDOnlyComponent(adjust_menu);

        matrix_maint = new EMenuItem("Matrix Maintenance", KeyEvent.VK_M);
        matrix_maint.addActionListener(this);
        matrix_maint.setParentPane(this);
        matrix_maint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK));
        addIDOnlyComponent(matrix_maint);

        product_maint = new EMenuItem("Product Maintenance", KeyEvent.VK_P);
        product_maint.addActionListener(this);
        product_maint.setParentPane(this);
        product_maint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        addIDOnlyComponent(product_maint);

        // Shares Ctrl+Shift+P with products_group_popupitem; setDisableMenus enables both only for
        // a row whose ID starts with "G".
        products_group_menu = new EMenuItem("Display Products in this Group", KeyEvent.VK_S);
        products_group_menu.addActionListener(this);
        products_group_menu.setParentPane(this);
        products_group_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                                                                  ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
        addIDOnlyComponent(products_group_menu);

        cost_menu = new EMenuItem("Cost Override", KeyEvent.VK_O);
        cost_menu.setParentPane(this);
        cost_menu.addActionListener(this);
        // Disabled for key levels below 2, using key_level as set at the time these items are
        // built.
        if (key_level < 2) {
            cost_menu.setEnabled(false);
        }
        cost_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        addIDOnlyComponent(cost_menu);
    }

    private void createStandardPopupMenuItems() {
        // Three standard popup items: a separate Matrix Maintenance item with the same command
        // text, the shared product_maint item, and the group products item.
        EMenuItem[] popup_items = new EMenuItem[3];
        popup_items[0] = new EMenuItem("Matrix Maintenance", KeyEvent.VK_M);
        popup_items[0].setParentPane(this);
        popup_items[0].addActionListener(this);
        popup_items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
                                                             ActionEvent.CTRL_MASK));
        addIDOnlyComponent(popup_items[0]);
        popup_items[1] = product_maint;
        addIDOnlyComponent(popup_items[1]);
        products_group_popupitem = new EMenuItem("Display Products in this Group", KeyEvent.VK_S);
        products_group_popupitem.setParentPane(this);
        products_group_popupitem.addActionListener(this);
        products_group_popupitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                                                                       ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
        popup_items[2] = products_group_popupitem;
        addIDOnlyComponent(products_group_popupitem);
        // initContent later sets the subclass items after a separator.
        matrix_table.setPopupMenuItems(popup_items);
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Subclasses build their menu bar here from the items created in createStandardMenuItems.
     */
    protected abstract void createMenus();

    protected JPanel getTable() {
        // Field 1 of the control record is read as a boolean; it drives whether addNew fills the
        // product count column.
        showProdCount = Tools.readControlRecord("MATRIX.SHOW.PROD.COUNT").get(1).toBoolean();
        matrix_table = getMatrixTable();
        matrix_table.setHelpID("matrixTable");

        matrix_table.getSelectionModel().addListSelectionListener(this);
        matrix_table.setEditabilityVerifier(this);
        matrix_table.addTableInputChangeListener(this);
        matrix_table.addTableRowListener(this);
        matrix_table.addKeyListener(this);
        matrix_table.addTableSortChangeListener(this);
        // This pane receives every kind of table event registered here, which is why the class
        // implements all the listener interfaces.
        matrix_table.setCellChangeNotifier(this);
        matrix_table.setNewOk(true);
        matrix_table.setDeleteOk(true);
        matrix_table.setDeleteabilityVerifier(this);

        // Enable or disable the group menu items for the clicked row.
        matrix_table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                setDisableMenus();
                matrix_table.mouseReleased(e);
            }
        });

        matrix_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // A row of -1 means nothing is selected, and setDisableMenus reads the selected
                // row's ID.
                if (matrix_table.getSelectedRow() > -1) {
                    setDisableMenus();
                }
            }
        });

        // Allow generic enter-to-tab mapping.
        matrix_table.setEnterToTabMap();

        // Tell the builder which components need to be grayed out for ID Only.
        addIDOnlyComponent(matrix_table);

        // Page scroll events reach nextPageSelected and previousPageSelected through this
        // listener.
        pagescrollpane = matrix_table.getPageableScrollContainer();
        pagescrollpane.addPageScrollListener(this);
        JPanel table_panel = new JPanel(new BorderLayout());
        table_panel.add(pagescrollpane, BorderLayout.CENTER);

        return table_panel;
    }

    protected abstract MatrixEclipseTable getMatrixTable();

    protected EclipseStatusBar createStatusBar() {
        // The table's own line label is placed in the status bar.
        line_label = matrix_table.getLineInfoComponent();
        page_label = new JLabel("0");
        matrix_label = new JLabel();
        matrix_label.setHorizontalAlignment(JLabel.LEFT);

        EclipseStatusBar status_bar = new EclipseStatusBar();

        save_button = new EButton("Save Data", "Save Data");
        save_button.setMnemonic('S');
        save_button.addActionListener(this);
        status_bar.addButton(save_button);

        // Empty text but the "Select Criteria" command, so clicking it reopens the criteria
        // dialog.
        addl_button = new EButton("", "Select Criteria");
        addl_button.setMnemonic('T'); //T because of ctrl + T shortcut for Select Criteria
        addl_button.addActionListener(this);
        status_bar.addButton(addl_button);
        status_bar.add("", matrix_label, 1.0);
        status_bar.add("", getViewOnlyLabel(), 10, 0.0);
        status_bar.add("Line ", line_label, 15, 0.0);
        status_bar.add("Page ", page_label, 10, 0.0);
        // Created here so the criteria actions have an array to read even before any criteria are
        // chosen.
        selection_criteria = new EDynArray();
        addl_button.setVisible(false);

        return status_bar;
    }

    protected void initMatrixFields() {

        // Type number prefixes the field names, e.g. "1~ccinput" for a sell matrix.
        cc_inp = new MatrixCCInputField(getType() + "~ccinput", null, -1, true);
        pp_inp = new MatrixPPInputField(getType() + "~ppinput", null, -1, true);
        header_label = new JLabel(getType() == BUY_MATRIX ? "Vendor" : "Customer");
        header_inp = new InputField(getTypeAsString() + "~headerinput", null, -1, true); // 2nd Param is Validation
        header_inp.setPreferredWidth(50);
        branch_field = new BranchInputField(getTypeAsString() + "branchinput", 15, false, false);
        // The three header fields are filled by setHeaderInfo and never typed in.
        cc_inp.setEnabled(false);
        pp_inp.setEnabled(false);
        header_inp.setEnabled(false);

        effective_field = new DateInput("Effective Date", new Date());
        expiration_field = new DateInput("Expire Date");
        new StartEndDateVerifier(effective_field, expiration_field, this);
        // Choice list for core status; convertCore maps the four named choices to positions 1 to 4
        // and anything else to 0.
        core_field = new InputField("Core",
                                    new DataValidation(",Default,Core A,Core B,Non-Core C,Non-Core D"), 24, false);
        pline_field = new InputField("PLine", new DataValidation(priceLines), 24, false);
        update_button = new EButton("Update", "Update");
        update_button.setMnemonic('d');
        update_button.addActionListener(this);

        setupFields(effective_field, 10);
        setupFields(expiration_field, 10);
        setupFields(branch_field, 10);
        setupFields(core_field, 10);
        setupFields(pline_field, 10);
        // Default branch is "DFLT", which updateMatrixCells sends as empty in matrix_setup field
        // 7.
        branch_field.setValue("DFLT", "DFLT");
        pline_field.setValue("All", "All");
        // Requires search_item to exist already, since setIDOnly toggles it.
        setIDOnly(true);

    }

    /**
     * Each field reports changes to inputValueChanged(InputChangeEvent), which does nothing, so
     * header values only take effect when Update is pressed.
     */
    protected void setupFields(InputField field, int num_chars) {
        field.setPreferredWidth(num_chars);
        field.addInputChangeListener(this);
    }

    protected boolean loadOK() {
        // Nothing to load when neither c/c nor p/p has a value
        if (cc_inp.getID().equals("") && pp_inp.getID().equals("")) {
            // With no cc and no pp ID there is no search key, so getMatrixData returns without
            // loading or touching the display.
            return false;
        }
        else {
            return true;
        }
    }

    protected void selectItems() {
        // Check for changed data and offer to update.
        int save_ok = confirmUpdate();

        // A save answer of 0 means the user cancelled, 6 means they chose to save, and any other
        // value means continue without saving. This method stops on 0.
        if (save_ok == 0) {
            // Cancel stops here; choosing save first checks for errors and stays on the current
            // data if any are found.
            return;
        }
        else {
            if (save_ok == 6) {
                boolean data_error = checkMatrixErrors(true);
                if (data_error == true) {
                    return;
                }
                else { // Save the changed data
                    updateMatrixCells(true, false);
                }
            }
        }

        // Buy uses five criteria and stores the fifth at position 14; e.g. criterion 3 puts value
        // 2 in matrix_setup field 5 value 3 and value 1 in field 6 value 3, while criterion 5 goes
        // to value 14 of fields 5 and 6. Sell copies all 15 criteria in place.
        if (getType() == BUY_MATRIX) {
            for (int i = 1; i <= 5; i++) {
                if (i == 5) {
                    matrix_setup.set(5, 14, selection_criteria.get(i, 2));
                    matrix_setup.set(6, 14, selection_criteria.get(i, 1));
                }
                else {
                    matrix_setup.set(5, i, selection_criteria.get(i, 2));
                    matrix_setup.set(6, i, selection_criteria.get(i, 1));
                }
            }
        }
        else {
            for (int i = 1; i <= 15; i++) {
                matrix_setup.set(5, i, selection_criteria.get(i, 2));
                matrix_setup.set(6, i, selection_criteria.get(i, 1));
            }
        }

        // Cleared roots make the host start from the first page under the new criteria.
        prev_root = "";
        next_root = "";
        getMatrixData(false); // Start new search
    }

    protected void redisplayPage() {
        // last_page 0 and next_root set back to prev_root make getMatrixData load the page that is
        // already shown, and redisplay true also passes the current matrix_ids.
        last_page = 0;
        next_root = prev_root;
        int sv_cur_row = cur_line - 1;
        getMatrixData(true); // Redisplay to reflect any changes
        try {
            // The row is restored from cur_line; if that row no longer exists after the reload,
            // the first cell is selected.
            matrix_table.selectCellAt(sv_cur_row, 0);
        }
        catch (Exception e) {
            // Bad Row Select
            LOGGER.error("Error Selecting Row", e);
            matrix_table.selectCellAt(0, 0);
        }
    }

    protected void getMatrixDataLines(boolean redisplay) {
        try {
            MatrixDataListener listener = new MatrixDataListener();
            QuickMatrixMaintenanceGetLines matrixLines = new QuickMatrixMaintenanceGetLines();
            // Expiration is read from the field and the price line from pline_field, not from
            // mx_exp or mx_pline, so a changed header value affects the next load even without
            // Update.
            matrixLines.getLines(getType(), branch_id, mx_cc, mx_pp, mx_eff, expiration_field.getID(), matrix_setup,
                                 redisplay ? matrix_ids : null, cur_page, last_page, prev_root, next_root,
                                 minimum_display_lines, redisplay, this, listener, pline_field.getID());
            // The listener collects the rows, additional data and core data; the other results are
            // read from matrixLines after the call.
            matrix_data = listener.getTableData();
            matrix_addl = listener.getAdditionalData();
            matrix_core = listener.getCoreData();
            matrix_setup = matrixLines.getMatrixSetup();
            matrix_ids = matrixLines.getMatrixIds();
            // Fresh updated and new-cell lists for the freshly loaded page.
            matrix_updated = new EDynArray();
            matrix_new = new EDynArray();
            prev_root = matrixLines.getPreviousRoot();
            next_root = matrixLines.getNextRoot();
            list_val_basis = matrixLines.getListValBasis();
            list_basis = matrixLines.getListBasis();
            cost_val_basis = matrixLines.getCostValBasis();
            cost_basis = matrixLines.getCostBasis();
            end_of_file = matrixLines.isEndOfFile();
        }
        catch (QuickMatrixLinesException e) {
            // A data error is logged and the screen is reset to the initial dialog by nextItem; an
            // unknown error also shows the error log dialog first.
            String msg = "A data error occured while retrieving matrix data!";
            LOGGER.error(msg, e, e.getAdditionalData());
            nextItem();
        }
        catch (Exception e) {
            String msg = "An unknown error occured while retrieving matrix data!";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            nextItem();
        }
    }

    // Gets array of matrix data
    protected void getMatrixData(boolean redisplay) {
        // No need to do all this if no cc OR pp
        boolean is_ok = loadOK();
        // Loads one page, shows it, then sets view-only mode, page buttons, page label and focus;
        // nothing happens when loadOK finds no search key.
        if (!is_ok) {
            return;
        }

        getMatrixDataLines(redisplay);
        displayData();

        // Set Permissions
        if (key_level > 2) {
            // With key level above 2, editing depends on the class key: level 0 is always
            // view-only, level 1 is view-only when a class, size or type is chosen, level 2 when a
            // type or size is chosen. E.g. key 3, class level 2, class "ABC" only passes both
            // checks and is editable.
            if (cc_level == 0) {
                setViewOnly(true);
            }
            // If Class or Customer = ALL Verify Cust, Class and Type Authorization
            else if ((cc_level < 2) &&
                     ((!cc_inp.getClassID().equals("")) || (!cc_inp.getCSizeID().equals("")) ||
                      (!cc_inp.getTypeID().equals("")))) {
                setViewOnly(true);
            }
            // If Type = ALL verify Cus and Type
            else if ((cc_level < 3) &&
                     ((!cc_inp.getTypeID().equals("")) || (!cc_inp.getCSizeID().equals("")))) {
                setViewOnly(true);
            }
            else {
                setViewOnly(false);
            }
        }
        else if ((getType() == BUY_MATRIX) && (key_level == 2)) {
            // A buy matrix with key level 2 can edit; every other combination is view-only.
            setViewOnly(false);
        }
        else {
            setViewOnly(true);
        }

        // Set the next/previous page scroll buttons
        if (cur_page == 1) {
            // Page up is off on page 1.
            pagescrollpane.enablePageUp(false);
        }
        else {
            pagescrollpane.enablePageUp(true);
        }

        // Page down is off only after moving forward onto a page the host marked as the end; e.g.
        // going from page 2 to 3 with end_of_file disables it, while stepping back from 3 to 2
        // leaves last_page 3 above cur_page and keeps it on.
        if (end_of_file && (last_page < cur_page)) {
            pagescrollpane.enablePageDown(false);
        }
        else {
            pagescrollpane.enablePageDown(true);
        }

        page_label.setText("" + cur_page);
        // Recorded for the next comparison above and for the next getLines call.
        last_page = cur_page;

        // Once loaded, this is false since no modifications of data
        data_changed = false;

        // set focus on the first row
        matrix_table.selectCellAt(0, 0);

        // No IDs means no cells were found; the message wording depends on the matrix type.
        if (matrix_ids.dcount() < 1) {
            if (getType() == BUY_MATRIX) {
                EclipseOptionPane.showMessageDialog("B:no cells",
                                                    this,
                                                    "No Matrix Cells Found",
                                                    "Quick Buy Matrix",
                                                    EclipseOptionPane.ERROR_MESSAGE);
            }
            else {
                EclipseOptionPane.showMessageDialog("S:no cells",
                                                    this,
                                                    "No Matrix Cells Found",
                                                    "Quick Sell Matrix",
                                                    EclipseOptionPane.ERROR_MESSAGE);
            }
            // Make sure key is on the first item of the table
            matrix_table.selectCellAt(0, 0);
            matrix_table.requestFocus();
        }
    }

    @Override
    public void setViewOnly(boolean view_only) {
        // New and delete rows follow view-only mode before the base class updates the registered
        // components.
        matrix_table.setNewDeleleteOk(!view_only);
        super.setViewOnly(view_only);
    }

    protected void displayData() {
        EDynArray hasCore = new EDynArray();
        // The key names must match the names used in every getAdditionalData and setAdditionalData
        // call, and each key's array sits at the same index in addl.
        Object[] keys = new Object[] { "Matrix IDS",
                                       "Matrix Data", "Matrix Addl",
                                       "Valid Basis", "User Basis",
                                       "Updated", "New Cell" };
        Object[] addl = new Object[] { matrix_ids, matrix_data, matrix_addl, list_val_basis,
                                       list_basis, matrix_updated, matrix_new };

        // We only care if the cores are actually displaying...
        if ((sprcDataLevel.equals(SprcDataLevel.GOLD) || sprcDataLevel.equals(SprcDataLevel.PLATINUM)) &&
            getType() == SELL_MATRIX) {
            int ct = matrix_data.dcount();
            int corePos = convertCore();
            String mode;
            switch (getType()) {
                case BUY_MATRIX:
                    mode = "B";
                    break;
                default:
                    mode = "S";
            }
            // Every row's matrix ID is queued so that getBasis reads each Matrix from this loader.
            MatrixBulkLoader cache = new MatrixBulkLoader(mode);
            for (int i = 1; i < ct; i++) {
                cache.addToQueue(matrix_ids.get(i).toString(1, 1));
            }
            // mData is built from matrix_data's content and only it receives the core overrides.
            EDynArray mData = new EDynArray(matrix_data);
            for (int i = 1; i < ct; i++) {
                // For the chosen core position, value 1 of matrix_core holds a basis number and
                // value 2 a formula; they replace both values of fields 3 and 4 of the row.
                int bn = matrix_core.get(i, 1, corePos).toInt();
                mData.set(i, 3, 1, getBasis(bn, matrix_ids.get(i), cache));
                mData.set(i, 3, 2, getBasis(bn, matrix_ids.get(i), cache));
                mData.set(i, 4, 1, matrix_core.get(i, 2, corePos));
                mData.set(i, 4, 2, matrix_core.get(i, 2, corePos));
                // A row is highlighted if any of the four core positions has both a basis and a
                // formula, whichever core is chosen.
                for (int j = 1; j < 5; j++) {
                    if (!(matrix_core.get(i, 1, j).toString().equals("")) &&
                        !(matrix_core.get(i, 2, j).toString().equals(""))) {
                        //We have a row with overrides, highlight it.
                        hasCore.set(i, true);
                        break;
                    }
                    hasCore.set(i, false);
                }
            }
            // The overrides are shown only when a core other than Default is chosen; with position
            // 0 the plain data is displayed.
            if (corePos > 0) {
                addl = new Object[] { matrix_ids, mData, matrix_addl, list_val_basis,
                                      list_basis, matrix_updated, matrix_new };
                matrix_table.setData(mData, true, keys, addl);
            }
            else {
                matrix_table.setData(matrix_data, true, keys, addl);
            }
            for (int i = 1; i < ct; i++) {
                if (hasCore.get(i).toBoolean()) {
                    // Table rows are zero-based while lines are one-based, hence i - 1; override
                    // rows get a translucent green, others white.
                    matrix_table.setRowColor(i - 1, new Color(0, 255, 0, 70));
                }
                else {
                    matrix_table.setRowColor(i - 1, new Color(255, 255, 255));
                }
            }
        }
        else {
            matrix_table.setData(matrix_data, true, keys, addl);
        }
    }

    /**
     * Fetches the lists of valid basis and cost basis for a new line and stores them both in the
     * table's row (zero-based line - 1) and in the parallel arrays (one-based line), then
     * re-points the validations at that line.
     */
    protected void getNewData(int line) {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.MATRIX.GET.BASIS", 6);
            subr.setArg(0, getType());
            // With a pp key the basis comes from it; otherwise from the key just typed in the
            // row's first field.
            if (!mx_pp.equals("")) {
                subr.setArg(1, mx_pp);
            }
            else {
                subr.setArg(1, matrix_table.getInternalData().get(line, 1, 1).toString());
            }
            subr.call();

            //Set New Valid basis, basis
            matrix_table.setAdditionalData("Valid Basis", subr.getArg(2), line - 1);
            // Returned arguments: 2 valid basis, 3 user basis, 4 valid cost basis, 5 cost basis.
            matrix_table.setAdditionalData("User Basis", subr.getArg(3), line - 1);
            list_val_basis.set(line, subr.getArg(2));
            list_basis.set(line, subr.getArg(3));

            //Set New Valid cost
            cost_val_basis.set(line, subr.getArg(4));
            cost_basis.set(line, subr.getArg(5));

            basis_validation.setLineValidation(line, 1);
            type_validation.setLineValidation(line, 1);

            if (getType() == SELL_MATRIX) {
                // Cost basis validation applies only to a sell matrix.
                cbasis_validation.setLineValidation(line, 2);
                type_validation.setLineValidation(line, 2);
            }
        }
        catch (Exception e) {
            String msg = "Error Occured Calling Host Routine JAVA.MATRIX.GET.BASIS";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Shows the full Matrix Maintenance screen
     */
    private void showMatrixMaint() {
        // Opens the full maintenance screen for the matrix ID of row cur_line - 1, in the same
        // view-only state as this screen.
        int selectedRow = matrix_table.getSelectedRow();
        int selectedCol = matrix_table.getSelectedColumn();

        EDynArray matrix_id = matrix_table.getAdditionalData("Matrix IDS", cur_line - 1).get(1, 1);
        PriceMatrixMaintenance matrix_maint;
        switch (getType()) {
            case SELL_MATRIX:
                matrix_maint = new SellMatrixMaintenance(matrix_id.toString(), isViewOnly());
                break;
            case BUY_MATRIX:
                matrix_maint = new BuyMatrixMaintenance(matrix_id.toString(), isViewOnly());
                break;
            default:
                EclipseOptionPane.showErrorMessage("Openerror", this,
                                                   "Cannot Open Matrix Maintenance for Matrix Type " +
                                                   getType());
                return;
        }
        // Shown modally; if the other screen reports a change, the list reloads from the first
        // page, then the old cell is re-selected.
        EclipseWindowController.showDialog(this, matrix_maint, true);
        boolean needUpdate = matrix_maint.needRefresh();
        if (needUpdate) {
            prev_root = "";
            next_root = "";
            getMatrixData(false);
        }
        matrix_table.selectCellAt(selectedRow, selectedCol);
    }

    private void showContracts() {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.MATRIX.GET.CONTRACTS", 4);
            // Argument 0 is the matrix ID of the current row; argument 3 carries the customer ID
            // only when the header shows a customer.
            subr.setArg(0, matrix_table.getAdditionalData("Matrix IDS", cur_line - 1).get(1, 1));
            if (!cc_inp.getDisplayString().equals("")) {
                subr.setArg(3, cc_inp.getID());
            }
            else {
                subr.setArg(3, "");
            }
            subr.call();
            // Returned argument 1 holds the contract list and argument 2 a flag for a customer
            // that could not be found.
            EDynArray contract_data = new EDynArray(subr.getArg(1));
            boolean cus_not_found = Tools.uniBoolean(subr.getArg(2));
            if (cus_not_found) {
                // Error if the customer can't be found.
                EclipseOptionPane.showErrorMessage("nocusfound",
                                                   this,
                                                   PromptsManager.getPrompt("%501"));
            }
            else {
                int row_ct = contract_data.dcount();
                // Contracts are shown read-only in a list sized to their count.
                if (row_ct > 0) {
                    MultipleInputDialog contracts =
                        new MultipleInputDialog("Contracts", new Validation(),
                                                "", "Contracts", contract_data, 35, row_ct,
                                                false, "");
                    contracts.setPreferredSize(new Dimension(400, 300));
                    contracts.setViewOnly(true);
                    contracts.showDialog(this);
                }
                else {
                    EclipseOptionPane.showErrorMessage("NoContact", this,
                                                       "No Contracts Found.");
                }
            }
        }
        catch (Exception e) {
            String msg = "Error Getting Contract Data";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    protected void adjustEffective() {
        // The adjustment is skipped when the user leaves the date empty.
        DateInput adjust_eff = new DateInput("adjusteff");
        adjust_eff.setPreferredWidth(10);
        EclipseOptionPane.showInputDialog("adjusteff", this,
                                          PromptsManager.getPrompt("%588"),
                                          adjust_eff, "Adjust Effective Date");
        if (!adjust_eff.getID().equals("")) {
            // Date IDs are compared as integers: e.g. header 100 and new date 105 warns that cells
            // will drop out of the current selection, and cancelling stops the adjustment.
            if (Tools.uniInt(adjust_eff.getID()) > Tools.uniInt(mx_eff)) {
                String date_warning =
                    "New Effective date is greater than the date in the current matrix selection.  Some cells will no longer display!";
                int continue_ok = EclipseOptionPane.showConfirmDialog("datewarning", this, date_warning);
                if (continue_ok == EclipseOptionPane.CANCEL_OPTION) {
                    return;
                }
            }
            // Check for changed data and offer to update.
            int save_ok = confirmUpdate();
            // Cancel stops; saving happens without the error check before the cells are picked.
            if (save_ok == 0) {
                return;
            }
            else {
                if (save_ok == 6) {
                    // Save the changed data
                    updateMatrixCells(true, false);
                }
                // An empty selection adjusts nothing.
                EDynArray matrix_selected_ids = getSelectedCells();
                if (matrix_selected_ids != null && !matrix_selected_ids.toString().equals("")) {
                    EDynArray adjust_array = new EDynArray();
                    // Field 2 carries the new date; adjustUpdate adds fields 1 and 3.
                    adjust_array.set(2, adjust_eff.getID());
                    adjustUpdate(matrix_selected_ids, adjust_array, "EFF");
                }
            }
        }
    }

    private void adjustExpire() {
        // Confirm and Display dialog
        QuickMatrixAdjustExpireDialog expire_selection = new QuickMatrixAdjustExpireDialog();
        EclipseWindowController.showDialog(this, expire_selection, true);

        // Get revised Expiration Data and do update if appropriate
        EDynArray exp_date_info = expire_selection.getDates();
        // An empty result means the dialog was cancelled.
        if (!exp_date_info.toString().equals("")) {
            // Check for changed data and offer to update.
            int save_ok = confirmUpdate();
            if (save_ok == 0) {
                return;
            }
            else {
                if (save_ok == 6) {
                    // Save the changed data
                    updateMatrixCells(true, false);
                }
                EDynArray matrix_selected_ids = getSelectedCells();
                if (matrix_selected_ids != null && !matrix_selected_ids.toString().equals("")) {
                    EDynArray adjust_array = new EDynArray();
                    // Dialog fields 1 to 3 are the new expiration and a start and end date, sent
                    // in adjustment fields 2, 7 and 8.
                    String new_expire_date = exp_date_info.get(1).toString();
                    String start_date = exp_date_info.get(2).toString();
                    String end_date = exp_date_info.get(3).toString();
                    adjust_array.set(2, new_expire_date);
                    adjust_array.set(7, start_date);
                    adjust_array.set(8, end_date);
                    adjustUpdate(matrix_selected_ids, adjust_array, "EXP");
                }
            }
        }
    }

    private void adjustFormula() {
        // Confirm/Display and return select adjust data
        QuickMatrixAdjustFormula adjust_formula_dialog = new QuickMatrixAdjustFormula();
        EclipseWindowController.showDialog(this, adjust_formula_dialog, true);

        // Get Adjust Formula Data and do update if appropriate
        EDynArray adjust_formula_data = new EDynArray(adjust_formula_dialog.getAdjustData());
        // An empty result means the dialog was cancelled.
        if (!adjust_formula_data.toString().equals("")) {
            // Check for changed data and offer to update.
            int save_ok = confirmUpdate();
            if (save_ok == 0) {
                return;
            }
            else {
                if (save_ok == 6) {
                    // Save the changed data
                    updateMatrixCells(true, false);
                }
                EDynArray matrix_selected_ids = getSelectedCells();
                if (matrix_selected_ids != null && !matrix_selected_ids.toString().equals("")) {
                    // Field 9 tells the host which core position the formula applies to.
                    adjust_formula_data.set(9, convertCore());
                    adjustUpdate(matrix_selected_ids, adjust_formula_data, "FORMULA");
                }
            }
        }
    }

    /**
     * Let user select which cells to adjust
     * @return array of selected cells, by ID
     */
    private EDynArray getSelectedCells() {
        //Dialog with checkbox
        MatrixCellPreSelect pre_sel =
            new MatrixCellPreSelect(this, "Adjust Cells", "Select cells to adjust:");
        // The dialog starts at the current line and receives the paging state so it can list the
        // same cells as this screen.
        pre_sel.setStartLine(cur_line);
        EDynArray tmp_ids = pre_sel.getSelectedCells(branch_id, mx_cc, mx_pp, mx_eff,
                                                     matrix_setup, getType(),
                                                     cur_page, last_page,
                                                     prev_root, next_root, minimum_display_lines,
                                                     matrix_ids);

        // Empty IDs are dropped, so the result can be empty; callers test its text before
        // adjusting.
        EDynArray sel_ids = new EDynArray();
        for (int i = 1; i <= tmp_ids.dcount(); i++) {
            String currentID = tmp_ids.get(i).toString();
            if (currentID != null && !currentID.equals("")) {
                sel_ids.append(currentID);
            }
        }
        return sel_ids;
    }

    private void adjustUpdate(final EDynArray matrix_selected_ids,
                              final EDynArray adjust_array, final String adjust_type) {
        // The host reads branch, cc and pp from matrix_setup as well as from the arguments.
        matrix_setup.set(7, branch_id);
        matrix_setup.set(8, mx_cc);
        matrix_setup.set(9, mx_pp);
        matrix_setup.set(14, branch_id);

        // For date adjustments, fields 1 and 3 follow the subclass's current view: view 5 gives 3
        // and 1, view 6 gives 3 and 2, any other gives 0 and 1.
        if (adjust_type == "EXP" || adjust_type == "EFF") {
            switch (getCurrentMatrixView()) {
                case 5:
                    adjust_array.set(1, "3");
                    adjust_array.set(3, "1");
                    break;
                case 6:
                    adjust_array.set(1, "3");
                    adjust_array.set(3, "2");
                    break;
                default:
                    adjust_array.set(1, "0");
                    adjust_array.set(3, "1");
                    break;
            }
        }

        //prompt for reason before starting the thread
        String reason = "";
        // Attribute 6 of the MATRIX definition decides the reason prompt: "R" or "Y" always asks,
        // and any other value still asks for date adjustments but not for formulas.
        String LOGREC = Tools.readRecord("FILE.DEFINE", "MATRIX", 6).toString().trim();
        if ("R".equals(LOGREC) || "Y".equals(LOGREC) || adjust_type != "FORMULA") {
            //Actually get from user input.
            reason = getReason();
            // An empty answer comes back as "**", which is replaced by a note naming the current
            // user.
            if ("**".equals(reason)) {
                reason = "Formula Adjusted by " + EclipseSession.getUserID();
            }
        }
        // Copied to a final local so the worker can read it.
        final String comment = reason;

        // Host call runs inside the processing dialog; the screen is reloaded even if the call
        // fails, and a returned prompt code in argument 11 is shown afterwards.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String update_message = "";
                try {
                    EclipseSubroutine subr = new EclipseSubroutine("JAVA.MATRIX.ALL.ADJUST", 13);
                    subr.setArg(0, get_type);
                    subr.setArg(1, branch_id);
                    subr.setArg(2, mx_cc);
                    subr.setArg(3, mx_pp);
                    subr.setArg(4, mx_eff);
                    subr.setArg(5, matrix_setup);
                    subr.setArg(6, matrix_selected_ids);
                    subr.setArg(7, getType());
                    subr.setArg(8, adjust_type);
                    subr.setArg(9, adjust_array);
                    subr.setArg(10, comment); //Reason
                    subr.call();
                    update_message = subr.getArg(11);
                }
                catch (Exception e) {
                    String msg = "Error Calling JAVA.MATRIX.ALL.ADJUST";
                    String addlInfo = ErrorLogDialog.showDialog(QuickMatrixMaintenance.this, msg, CLASS_NAME, e);
                    LOGGER.error(msg, e, addlInfo);
                }
                redisplayPage();
                if (!update_message.equals("")) {
                    showMessage(PromptsManager.getPrompt(update_message));
                }

            }
        };

        EclipseOptionPane.showProcessingDialog("adjustMatrix",
                                               this,
                                               "Adjusting ",
                                               r);
    }

    @Override
    public void setIDOnly(boolean value) {
        // The base class greys out or restores the registered ID-only components.
        super.setIDOnly(value);
        if (get_type == BUY_MATRIX) {
            search_item.setEnabled(false);
        }
        else {
            search_item.setEnabled(!value);
        }
    }

    /**
     * Code letter for the matrix type, also used in field names and the initial dialog.
     */
    protected String getTypeAsString() {
        switch (getType()) {
            case BUY_MATRIX:
                return "B";
            default:
                return "S";
        }
    }

    protected String getBasis(int bn, EDynArray mid, MatrixBulkLoader cache) {
        String value = "";
        // Returns "" when the row has no matrix ID or the number is 0 or less after the shift
        // below.
        if (mid != null) {
            String matrix_id = mid.toString(1, 1);
            Matrix m = cache.getMatrix(matrix_id);
            if(getType() == BUY_MATRIX) {
                m.setMode("B");
            } else {
                m.setMode("S");
            }
            EDynArray basis = new EDynArray();
            // Basis names 1 to 20 come from the matrix's price line; names from 21 on come from
            // the fixed list below.
            if (m.getPriceLine() != null) {
                basis = new EDynArray(m.getPriceLine().getField(PriceLine.BASIS));
            }
            EDynArray valid_cbasis = new EDynArray();
            String s_cbasis = "Landed Cost\u00fdAvg Landed\u00fd\u00fd\u00fdOrder COGS\u00fd\u00fd\u00fdOrder " +
                "Comm\u00fdStrgc List\u00fdStrgc Cost";
            EDynArray valid_strgc = new EDynArray("Strgc List\u00fdStrgc Cost");
            valid_cbasis.setValue(s_cbasis);
            // With mx_pp "GALL" numbers below 21 are shifted by 2: e.g. 17 becomes 19, a Strgc
            // entry giving "Strgc List", and 19 becomes 21, giving "Landed Cost"; even 0 becomes 2
            // and reads price line basis 2.
            if (mx_pp.equals("GALL") && bn < 21) {
                bn = bn + 2;
            }
            if (bn > 0) {
                boolean is_strgc = false;
                int strgc_bn = 0;
                // Strgc numbers are 19 and 20 under "GALL" and 29 and 30 otherwise, mapped to 1
                // and 2 in valid_strgc.
                if (mx_pp.equals("GALL")) {
                    is_strgc = bn == 19 || bn == 20;
                    strgc_bn = bn - 18;
                }
                else {
                    is_strgc = bn == 29 || bn == 30;
                    strgc_bn = bn - 28;
                }
                if (is_strgc) {
                    value = valid_strgc.toString(1, strgc_bn);
                }
                else if (bn < 21) {
                    value = basis.toString(1, bn);
                }
                else {
                    // E.g. without "GALL", 25 reads value 5 of the fixed list, "Order COGS", while
                    // 23 reads an empty value.
                    value = valid_cbasis.toString(1, bn - 20);
                }
            }
        }
        return value;
    }

    /**
     * SELL_MATRIX or BUY_MATRIX, chosen by the subclass.
     */
    protected abstract int getType();

    /**
     * Header field changes are not acted on here; their values are read when Update is pressed.
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
    }

    /**
     * Clears the search key, all loaded arrays and paging state, empties the table and resets core
     * status and page buttons for a new item.
     */
    protected void resetData() {
        branch_id = "";
        mx_cc = "";
        mx_pp = "";
        mx_eff = "";
        mx_exp = "";
        mx_pline = "";
        matrix_ids = new EDynArray();
        matrix_data = new EDynArray();
        matrix_addl = new EDynArray();
        matrix_updated = new EDynArray();
        matrix_new = new EDynArray();
        list_basis = new EDynArray();
        cost_basis = new EDynArray();
        list_val_basis = new EDynArray();
        cost_val_basis = new EDynArray();
        cur_page = 0;
        last_page = 0;
        line_num = 0;
        prev_root = "";
        next_root = "";
        end_of_file = false;
        data_changed = false;

        matrix_table.clearTable();
        core_field.setValue("Default");
        pagescrollpane.enablePageUp(false);
        pagescrollpane.enablePageDown(true);

    }

    protected void nextItem() {
        // Unsaved changes are dropped by resetData; callers that care, such as Next Item, check
        // windowCloseAllowed first.
        resetData();
        if (initial_dialog != null) {
            initial_dialog.clearAllFields();
        }
        showInitialDialog();
    }

    protected void update() {
        // Builds the search key from the header; when no key can be built the window is closed.
        if (!setupData()) {
            closeWindow();
        }

        boolean update_ok = true;
        boolean redisplay_ok = true;
        // The save question is asked only when rows are shown: cancel skips the reload, save with
        // errors stops, and a good save reloads itself through updateMatrixCells, so the load
        // below is skipped.
        if (matrix_table.getRowCount() > 0) {
            // Check for changed data and offer to update.
            int save_ok = confirmUpdate();

            if (save_ok == 0) {
                update_ok = false;
            }
            else {
                if (save_ok == 6) {
                    boolean data_error = checkMatrixErrors(true);
                    if (data_error) {
                        return;
                    }
                    else { // Save the changed data
                        redisplay_ok = false;
                        updateMatrixCells(true, true);
                    }
                }
            }
        }

        if (update_ok && redisplay_ok) {
            getMatrixData(false);
        }

        // Once a search is set up the ID-only components are enabled, whether or not data loaded.
        setIDOnly(false);
        // The core chosen at this point is the one sent with later saves.
        curCorePos = convertCore();

        // Enable Adjustment Menu Item
        adjust_formula.setEnabled(false);
        // Adjust Formula needs key level above 1 for buy and above 2 for sell.
        if (getType() == BUY_MATRIX) {
            if (key_level > 1) {
                adjust_formula.setEnabled(true);
            }
        }
        else {
            if (key_level > 2) { // For Sell Matrix
                adjust_formula.setEnabled(true);
            }
        }
    }

    protected boolean setupData() {
        boolean get_pp = false;
        get_type = CC_ENTERED;
        // Value field 2 of the branch field holds the validation ID used as branch_id.
        branch_id = branch_field.getValue().get(2).toString(); // Validation Id
        mx_pline = "";
        if (getType() == BUY_MATRIX) {
            // Check for All Vendor
            if (cc_inp.getEntityID().equalsIgnoreCase("ALL")) {
                // Buy: "ALL" becomes "CVALL", a vendor ID becomes "V" plus the ID, and no vendor
                // falls through to the pp side.
                mx_cc = "CVALL";
            }
            // Check for a Vendor Id
            else if (!cc_inp.getEntityID().equals("")) {
                mx_cc = "V" + cc_inp.getEntityID();
            }
            else { //Must be Group or Product
                mx_cc = "";
                get_pp = true;
            }
        }
        else {
            // Sell checks in order class, size, customer, type: e.g. class "ABC" gives "CABC",
            // size "X" gives "ZX", a customer gives its bare ID.
            mx_pline = pline_field.getID();
            // Check for all class or type
            if (cc_inp.getClassID().equalsIgnoreCase("ALL")) {
                mx_cc = "CALL";
            }
            // Check for class Id
            else if (!cc_inp.getClassID().equals("")) {
                mx_cc = "C" + cc_inp.getClassID();
            }
            // Check for cUstomer SiZe ID
            else if (!cc_inp.getCSizeID().equals("")) {
                mx_cc = "Z" + cc_inp.getCSizeID();
            }
            // Check for Customer
            else if (!cc_inp.getEntityID().equals("")) {
                mx_cc = cc_inp.getEntityID();
            }
            // Check for type
            else if (!cc_inp.getTypeID().equals("")) { // Cus Type
                // A quote type ID carries the regular type in its second part.
                if (cc_inp.getTypeID().startsWith("QUOTE~")) {
                    // A type ID "QUOTE~RETAIL" gives "TRETAIL"; any other type ID uses its first
                    // "~" part, so "RETAIL~X" also gives "TRETAIL".
                    mx_cc = "T" + Tools.field(cc_inp.getTypeID(),"~",2);
                } else {
                    mx_cc = "T" + Tools.field(cc_inp.getTypeID(), "~", 1);
                }
            }
            else {
                mx_cc = "";
                get_pp = true;
            }
        }

        mx_pp = "";
        if (get_pp) {
            // A group gives "G" plus its ID and a product its bare ID; get_type becomes PP_ENTERED
            // even if both are empty.
            if (!pp_inp.getGroupID().equals("")) {
                mx_pp = "G" + pp_inp.getGroupID();
            }
            else if (!pp_inp.getProductID().equals("")) {
                mx_pp = pp_inp.getProductID();
            }
            else {
                mx_pp = "";
            }
            get_type = PP_ENTERED;
        }

        // No key at all leaves get_type 0 and reports failure.
        if (mx_cc.equals("") && mx_pp.equals("")) {
            get_type = 0;
            return false;
        }
        // Value field 1 of each date field is the date ID.
        mx_eff = effective_field.getValue().get(1).toString();
        mx_exp = expiration_field.getValue().get(1).toString();

        if (getType() == BUY_MATRIX) {
            matrix_setup.set(1, "B");
        }
        else {
            matrix_setup.set(1, "S");
        }

        // Fields 3 and 4 of the setup record carry the new keys; fields 5 and 6 keep any selection
        // criteria.
        matrix_setup.set(2, "0");
        matrix_setup.set(3, mx_cc);
        matrix_setup.set(4, mx_pp);
        matrix_ids = new EDynArray();
        matrix_data = new EDynArray();
        matrix_addl = new EDynArray();

        // A new search starts on page 1 with no previous page and cleared roots.
        cur_page = 1;
        last_page = 0;
        prev_root = "";
        next_root = "";
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Row and column are read before any dialog so each action can restore the same cell; the
        // clear, select and focus steps repeated below commit a pending edit, as the Copy branch
        // explains.
        String cmd = evt.getActionCommand();
        int row = matrix_table.getSelectedRow();
        int col = matrix_table.getSelectedColumn();

        // Checking windowCloseAllowed first runs the error and save prompts before the screen is
        // reset.
        if (cmd.equals("Next Item")) {
            // keep from killing several windows if the close is cancelled
            if (windowCloseAllowed()) {
                nextItem();
            }
        }
        else if (cmd.equals("Copy")) {

            //Force the table to lose focus so that edits get committed before
            // the copy is sent.
            matrix_table.clearSelection();
            matrix_table.selectCellAt(row, col);
            matrix_table.requestFocus();

            // The copy dialog gets the current search, paging state and the table itself.
            QuickMatrixCopy copy_matrix =
                new QuickMatrixCopy(getType(), get_type, matrix_setup, cur_page,
                                    cur_line, branch_id,
                                    mx_cc, mx_pp, mx_eff,
                                    matrix_table,
                                    minimum_display_lines, mx_exp, mx_pline);

            // The current row's rebate data is shown read-only inside the copy dialog.
            MatrixRebateDialog d = new MatrixRebateDialog(getRebateInformation(true));
            d.setViewOnly(true);
            copy_matrix.setRebateDialog(d);

            EclipseWindowController.showDialog(this, copy_matrix, true);
        }
        else if (cmd.equals("Update")) {

            //Make sure key is on the update button before continuing
            if (evt.getSource() instanceof EButton) {
                ((EButton)evt.getSource()).requestFocus();
            }

            // Runs the same save-or-discard prompt and reload as the Update button.
            update();
        }
        else if (cmd.equals("Include Line")) {
            QuickMatrixIncludeLine incl_line = new QuickMatrixIncludeLine();
            EclipseWindowController.showDialog(this, incl_line, true);
            selected_from_line = incl_line.getSelectedIDs();
            selected_desc = incl_line.getSelectedDesc();
            selected_pline = incl_line.getSelectedPline();
            EDynArray group_disp_list = new EDynArray();
            if (selected_from_line != null) {
                EDynArray pp_list = new EDynArray();
                // For groups the displayed key is "!" plus the ID without its first character,
                // e.g. "GPIPE" becomes "!PIPE"; other selections show their description.
                for (int i = 1; i <= selected_from_line.dcount(1); i++) {
                    pp_list.set(i, selected_from_line.get(1, i).toString());
                    int displaylength = selected_from_line.get(1, i).toString().length();
                    if (incl_line.getSelected().equals("Groups")) {
                        group_disp_list.set(i, "!" + selected_from_line.get(1, i).toString().
                            substring(1, displaylength));
                    }
                    else {
                        group_disp_list.set(i, selected_desc.get(1, i).toString());
                    }
                }
                // Row 0 and add_one false make addNew create all selected cells through
                // QuickMatrixEdit and reload.
                addNew(pp_list, 0, false, group_disp_list);
            }
        }
        else if (cmd.equals("Edit")) {
            // Check for changed data and offer to update.
            if (matrix_table.getRowCount() > 0) {
                // Only a save answer acts here; cancel still opens the edit dialog.
                int save_ok = confirmUpdate();
                if (save_ok == 6) {
                    boolean data_error = checkMatrixErrors(true);
                    if (data_error) {
                        return;
                    }
                    else { // Save the changed data
                        updateMatrixCells(true, false);
                    }
                }
            }

            //Make sure key is on the correct cell before continuing
            matrix_table.clearSelection();
            matrix_table.selectCellAt(row, col);
            matrix_table.requestFocus();

            EDynArray expire_dates = new EDynArray(getExpireDates());
            // The edit dialog starts at the selected line (row + 1) and gets the count of IDs in
            // field 1; the page is reloaded afterwards.
            QuickMatrixEdit mx_edit =
                    new QuickMatrixEdit(matrix_ids, expire_dates, matrix_table.getSelectedRow() + 1, matrix_ids.dcount(1), getType());
            EclipseWindowController.showDialog(this, mx_edit, true);
            redisplayPage();
        }
        else if (cmd.equals("Product Maintenance")) {
            //Make sure key is on the correct cell before continuing
            matrix_table.clearSelection();
            matrix_table.selectCellAt(row, col);
            matrix_table.requestFocus();

            //Product entered - use it
            //Otherwise pull product from the matrix ID of the table line
            if (get_type == PP_ENTERED) {
                // With a product keyed in the header, that product opens.
                if (!pp_inp.getProductID().equals("")) {
                    ProductMaint prod_maint = new ProductMaint(mx_pp);
                    EclipseWindowController.createWindow(this, prod_maint);
                }
            }
            else {
                // Otherwise the third "~" part of the row's matrix ID is used, e.g.
                // "DFLT~CABC~12345~100" gives "12345"; a non-numeric part such as a group opens
                // nothing.
                String tmp_mx_id = matrix_table.getAdditionalData("Matrix IDS",line_num - 1).toString();
                String pn = Tools.field(tmp_mx_id, "~", 3);
                if (Tools.isNumeric(pn) == true) {
                    ProductMaint prod_maint = new ProductMaint(pn);
                    EclipseWindowController.createWindow(this, prod_maint);
                }
            }
        }
        else if (cmd.equals("Search")) {
            // Criteria are reset for each search and the dialog is reused.
            search_criteria = new EDynArray();
            search_criteria.set(1, "Yes");
            if (search_dialog == null) {
                search_dialog = new QuickMatrixSearchDialog(search_criteria);
            }
            search_dialog.setValues(search_criteria);
            search_dialog.setSearchData(matrix_setup, get_type,
                                        branch_id, mx_cc,
                                        mx_pp, mx_eff, cur_page,
                                        cur_line, prev_root, next_root,
                                        minimum_display_lines);
            EclipseWindowController.showDialog(this, search_dialog, true);
            // Results: field 1 page number, field 2 one-based line, field 3 next root; last_page 0
            // makes the load treat the page as new.
            if (search_dialog.getReturnValue().equals("Search") && !search_dialog.wasError()) {
                EDynArray tmp = search_dialog.getSearchResults();
                last_page = 0;
                cur_page = Tools.uniInt(tmp.get(1));
                int found_line = Tools.uniInt(tmp.get(2));
                next_root = tmp.get(3).toString();
                getMatrixData(false);
                // Select the found line in the table
                try {
                    matrix_table.selectCellAt(found_line - 1, 0);
                }
                catch (Exception e) {
                    matrix_table.selectCellAt(0, 0);
                    LOGGER.error("Error Selecting Row", e);
                }
                matrix_table.requestFocus();
            }
        }
        else if (cmd.equals("Select Criteria")) {
            // The dialog is created once and reused with the current criteria.
            if (criteria_dialog == null) {
                criteria_dialog = new QuickMatrixCriteriaDialog(getType(), selection_criteria);
            }
            criteria_dialog.setValues(selection_criteria);
            String old_selection = selection_criteria.toString();
            EclipseWindowController.showDialog(this, criteria_dialog, true);
            // The reload happens only when the criteria text differs after the dialog.
            if (!selection_criteria.toString().equals(old_selection)) {
                selection_criteria = criteria_dialog.getValues();
                // Criteria made of nothing but field marks count as empty, which clears them and
                // hides the status bar button.
                if (Tools.trim(selection_criteria, 'þ').equals("")) {
                    selection_criteria.setValue("");
                    addl_button.setVisible(false);
                }
                else {
                    addl_button.setVisible(true);
                }
                prev_root = "";
                next_root = "";
                cur_page = 1;
                last_page = 0;
                selectItems();
            }
        }
        else if (cmd.equals("Adjust Effective Dates")) {
            //Make sure key is on the correct cell before continuing
            matrix_table.clearSelection();
            matrix_table.selectCellAt(row, col);
            matrix_table.requestFocus();
            adjustEffective();
        }
        else if (cmd.equals("Adjust Expiration Dates")) {
            //Make sure key is on the correct cell before continuing
            matrix_table.clearSelection();
            matrix_table.selectCellAt(row, col);
            matrix_table.requestFocus();
            adjustExpire();
        }
        else if (cmd.equals("Adjust Formula")) {
            //Make sure key is on the correct cell before continuing
            matrix_table.clearSelection();
            matrix_table.selectCellAt(row, col);
            matrix_table.requestFocus();
            adjustFormula();
        }
        else if (cmd.equals("Clear Selection")) {
            // Clearing criteria restarts at page 1 and runs the same save prompt and load as a new
            // selection.
            prev_root = "";
            next_root = "";
            cur_page = 1;
            last_page = 0;
            selection_criteria.setValue("");
            addl_button.setVisible(false);
            selectItems();

        }
        else if (cmd.equals("Matrix Maintenance")) {
            // Cancel stops before the maintenance screen opens; a save answer saves without the
            // error check.
            int save_ok = confirmUpdate();
            if (save_ok == 0) {
                return;
            }
            else {
                if (save_ok == 6) {
                    // Save the changed data
                    updateMatrixCells(true, false);

                }
            }
            //Make sure key is on the correct cell before continuing
            matrix_table.clearSelection();
            matrix_table.selectCellAt(row, col);
            matrix_table.requestFocus();
            showMatrixMaint();
        }
        else if (cmd.equals("Rebate Information")) {
            int save_ok = confirmUpdate();
            if (save_ok == 0) {
                return;
            }
            else {
                if (save_ok == 6) {
                    // Save the changed data
                    updateMatrixCells(true, false);
                }
            }

            //Make sure key is on the correct cell before continuing
            matrix_table.clearSelection();
            matrix_table.selectCellAt(row, col);
            matrix_table.requestFocus();

            // Rebate changes are compared with the row's current values to decide whether to write
            // them back.
            EDynArray row_addl = matrix_table.getAdditionalData("Matrix Addl", cur_line - 1);
            EDynArray old_rebate_data = getRebateInformation(true);

            MatrixRebateDialog rebates = new MatrixRebateDialog(old_rebate_data,
                                                                branch_id,
                                                                mx_cc,
                                                                mx_pp,
                                                                mx_eff,
                                                                matrix_setup,
                                                                getType(),
                                                                cur_page,
                                                                last_page,
                                                                prev_root,
                                                                next_root,
                                                                minimum_display_lines,
                                                                matrix_ids,
                                                                cur_line);
            EclipseWindowController.showDialog(this, rebates, true);

            // When the dialog copied rebates to other cells the page reloads instead of writing
            // this row.
            boolean copy_update = rebates.isCopyUpdate();
            if (copy_update) {
                redisplayPage();
            }
            else {
                String return_val = rebates.getReturnVal();
                if (OK_STR.equals(return_val)) {
                    EDynArray rebate_data = rebates.getRebateData();
                    if (!(old_rebate_data.toString().equals(rebate_data.toString()))) {
                        // Rebate field 1 values 1 to 4 go to absolute columns 16 to 19 and field 2
                        // values 1 to 4 to columns 20 to 23.
                        matrix_table.setValueAtAbsolute(rebate_data.get(1, 1), cur_line - 1, 16);
                        matrix_table.setValueAtAbsolute(rebate_data.get(1, 2), cur_line - 1, 17);
                        matrix_table.setValueAtAbsolute(rebate_data.get(1, 3), cur_line - 1, 18);
                        matrix_table.setValueAtAbsolute(rebate_data.get(1, 4), cur_line - 1, 19);
                        matrix_table.setValueAtAbsolute(rebate_data.get(2, 1), cur_line - 1, 20);
                        matrix_table.setValueAtAbsolute(rebate_data.get(2, 2), cur_line - 1, 21);
                        matrix_table.setValueAtAbsolute(rebate_data.get(2, 3), cur_line - 1, 22);
                        matrix_table.setValueAtAbsolute(rebate_data.get(2, 4), cur_line - 1, 23);
                        //Edit the rebate info in the additional data directly
                        matrix_addl.set(cur_line, 10, 1, rebate_data.toString(1, 5, 1));
                        // Values 5 to 7 of each rebate field go to matrix_addl fields 10 to 12,
                        // value 1 for field 1 and value 2 for field 2, then the row is marked
                        // updated and saved at once.
                        matrix_addl.set(cur_line, 10, 2, rebate_data.toString(2, 5, 1));
                        matrix_addl.set(cur_line, 11, 1, rebate_data.toString(1, 6, 1));
                        matrix_addl.set(cur_line, 11, 2, rebate_data.toString(2, 6, 1));
                        matrix_addl.set(cur_line, 12, 1, rebate_data.toString(1, 7, 1));
                        matrix_addl.set(cur_line, 12, 2, rebate_data.toString(2, 7, 1));
                        row_addl = matrix_addl.get(cur_line);
                        matrix_table.setAdditionalData("Matrix Addl", row_addl, cur_line - 1);
                        matrix_table.setAdditionalData("Updated", "true", cur_line - 1);
                        // Save directly to the host.
                        updateMatrixCells(true, false);
                    }
                }
            }

        }
        else if (cmd.equals("Contract Maintenance")) {
            //Make sure key is on the correct cell before continuing
            matrix_table.clearSelection();
            matrix_table.selectCellAt(row, col);
            matrix_table.requestFocus();

            showContracts();
        }
        else if (cmd.equals("Cost Override")) {
            //Make sure key is on the correct cell before continuing
            matrix_table.clearSelection();
            matrix_table.selectCellAt(row, col);
            matrix_table.requestFocus();
            // Unlike most actions, the save answer here saves without the error check.
            int save_ok = confirmUpdate();
            if (save_ok == 0) {
                return;
            }
            else {
                if (save_ok == 6) {
                    // Save the changed data
                    updateMatrixCells(false, false);
                }

            }
            String matrix_id = "";
            // A line of 0 or a row without a matrix ID opens nothing.
            if (cur_line > 0) {
                EDynArray e = matrix_table.getAdditionalData("Matrix IDS", cur_line - 1);
                if (e != null) {
                    matrix_id = e.toString(1, 1);
                }
            }
            if (matrix_id.equals("")) {
                return;
            }
            MatrixCostOverrideDialog cost_override = new MatrixCostOverrideDialog(matrix_id);
            String s = EclipseWindowController.showDialog(this, cost_override, true);
            // The page reloads only when the dialog closed with OK.
            if (s.equals(OK_STR)) {
                redisplayPage();
            }
        }
        else if (cmd.equals("Maximum Matrix Cells to Display")) {
            String old_minimum = user_min_disp_lines;
            MatrixMaxDisplayLinesDialog maxDisplayLinesDialog =
                new MatrixMaxDisplayLinesDialog(user_min_disp_lines);
            // The dialog returns the count as a string, "0" for all lines; it also updates
            // user_min_disp_lines itself.
            minimum_display_lines = EclipseWindowController.showDialog(this, maxDisplayLinesDialog, true);
            // A reload from page 1 happens only when the count changed and data is loaded.
            if (!old_minimum.equals(minimum_display_lines) && matrix_ids.dcount() > 0) {
                //Back to page 1.
                prev_root = "";
                next_root = "";
                cur_page = 1;
                last_page = 0;
                //Check for changed data and offer to update.
                boolean redisplay_ok = true;
                int save_ok = confirmUpdate();
                if (save_ok == 0) {
                    return;
                }
                else {
                    if (save_ok == 6) {
                        // Check matrix maintenance for errors.
                        boolean data_error = checkMatrixErrors(true);
                        if (data_error) {
                            return;
                        }
                        else { // Save the changed data
                            redisplay_ok = false;
                            updateMatrixCells(true, true);
                        }
                    }
                }
                if (redisplay_ok) {
                    getMatrixData(false); // Start new search
                }
            }
        }
        else if (cmd.equals("Display Products in this Group")) {
            //Make sure key is on the correct cell before continuing
            matrix_table.clearSelection();
            matrix_table.selectCellAt(row, col);
            matrix_table.requestFocus();
            String matrix_id = matrix_table.getIDValueAt(row, 0);
            // The group ID is the row key without its first character, e.g. "GPIPE" gives "PIPE".
            String group_id = matrix_id.substring(1, matrix_id.length());
            ProductGroupDialog products = new ProductGroupDialog(group_id, branch_id, getType());
            EclipseWindowController.showDialog(this, products, true, true);
        }
        else if (cmd.equals("Change Log")) {
            //Make sure key is on the correct cell before continuing
            matrix_table.clearSelection();
            matrix_table.selectCellAt(row, col);
            matrix_table.requestFocus();
            showLog();
        }
        else if (cmd.equals("Save Data")) {
            // Setting next_root to prev_root makes the reload after saving show the current page
            // again.
            next_root = prev_root;
            updateMatrixCells(true, true);
        }

        else if (cmd.equals("Exit")) {
            closeWindow();
        }
    }

    /**
     * Opens the change log for one cell, keyed "cc`pp" under "MATRIX"; the side not keyed in the
     * header comes from the selected row, e.g. mx_cc "CABC" with row key "GPIPE" gives
     * "CABC`GPIPE".
     */
    public void showLog() {
        String desc = "";
        String logpp = "";
        String logcc = "";
        // Set correct matrix and description
        if (mx_cc.equals("")) {
            logcc = matrix_table.getData().get(matrix_table.getSelectedRow() + 1, 1, 1).toString();
        }
        else {
            logcc = mx_cc;
        }
        if (mx_pp.equals("")) {
            logpp = matrix_table.getData().get(matrix_table.getSelectedRow() + 1, 1, 1).toString();
        }
        else {
            logpp = mx_pp;
        }
        // Set Description
        if (!cc_inp.getEntityID().equals("")) {
            // The description names the header side by its kind, or uses the selected row's
            // display value when the header has no cc ID.
            desc = cc_inp.getDisplayString();
        }
        else if (!cc_inp.getClassID().equals("")) {
            desc = "Class: " + cc_inp.getDisplayString();
        }
        else if (!cc_inp.getTypeID().equals("")) {
            desc = "Type: " + cc_inp.getDisplayString();
        }
        else {
            desc =
                    "Class: " + matrix_table.getData().get(matrix_table.getSelectedRow() + 1, 1, 2).toString();
        }
        desc += " - ";
        if (!pp_inp.getGroupID().equals("")) {
            desc += pp_inp.getDisplayString();
        }
        else if (!pp_inp.getProductID().equals("")) {
            desc += pp_inp.getDisplayString();
        }
        else {
            desc +=
                    "Group: " + matrix_table.getData().get(matrix_table.getSelectedRow() + 1, 1, 2).toString();
        }
        // Shown modally and read-only.
        MaintenanceLog maintLog = new MaintenanceLog("MATRIX", logcc + "`" + logpp, desc);
        EclipseWindowController.showDialog(this, maintLog, true);
    }

    /**
     * Runs the save prompt, moves one page on, reloads using the next_root from the last load, and
     * puts back the sort the user had.
     */
    @Override
    public void nextPageSelected() {
        // Check for changed data and offer to update.
        int save_ok = confirmUpdate();
        boolean data_error = false;
        if (save_ok == 0) {
            return;
        }
        else {
            if (save_ok == 6) {
                // Check matrix maintenance for errors.
                data_error = checkMatrixErrors(true);
                if (data_error) {
                    return;
                }
                else { // Save the changed data
                    updateMatrixCells(true, false);
                }
            }
        }
        // The page number moves only after the save question passed.
        cur_page++;
        // Conserve the current sort
        TableSortDescriptor save_sort = matrix_table.getSort();

        getMatrixData(false);
        matrix_table.selectCellAt(0, 0);
        matrix_table.requestFocus();
        matrix_table.setSort(save_sort);
    }

    /**
     * Same as nextPageSelected but one page back.
     */
    @Override
    public void previousPageSelected() {
        // Check for changed data and offer to update.
        int save_ok = confirmUpdate();
        boolean data_error = false;
        if (save_ok == 0) {
            return;
        }
        else {
            if (save_ok == 6) {
                // Check matrix maintenance for errors.
                data_error = checkMatrixErrors(true);
                if (data_error) {
                    return;
                }
                else { // Save the changed data
                    updateMatrixCells(true, false);
                }
            }
        }
        cur_page--;

        // Conserve the current sort
        TableSortDescriptor save_sort = matrix_table.getSort();
        getMatrixData(false);
        matrix_table.selectCellAt(0, 0);
        matrix_table.requestFocus();
        matrix_table.setSort(save_sort);
    }

    /**
     * Jumping to a page number is not handled.
     */
    @Override
    public void gotoPageSelected() {
    }

    //Implements CellChangeNotifier
    @Override
    public void tableCellChanged(int row, int col) {
        // Shows the row's matrix ID; rows without an ID, such as new rows, disable Copy,
        // Adjustments and Product Maintenance.
        String matrix_id = matrix_table.getAdditionalData("Matrix IDS", row).get(1, 1).toString();
        matrix_label.setText("ID: " + matrix_id);

        if (matrix_id.isEmpty()) {
            copy_menu.setEnabled(false);
            adjust_menu.setEnabled(false);
            product_maint.setEnabled(false);
        }
        else {
            copy_menu.setEnabled(true);
            adjust_menu.setEnabled(true);
            product_maint.setEnabled(true);
        }
    }

    /**
     * Re-points the basis and type validations at the newly selected line once selection has
     * settled.
     */
    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // Intermediate selection events are skipped so the validations change once per selection.
        if (evt.getValueIsAdjusting()) {
            return;
        }

        oldBranchId = branch_id;
        line_label = matrix_table.getLineInfoComponent(); // Reuse existing label
        line_num = matrix_table.getSelectedRow() + 1;
        if (line_num == 0) {
            line_num++;
        }

        basis_validation.setLineValidation(line_num, 1);
        type_validation.setLineValidation(line_num, 1);

        if (getType() == SELL_MATRIX) {
            cbasis_validation.setLineValidation(line_num, 2);
            type_validation.setLineValidation(line_num, 2);
        }

    }

    /**
     * Decides whether a cell may be edited; as side effects it records cur_line and last_row even
     * when editing is refused.
     */
    @Override
    public boolean verifyEditability(int row, int col) {
        int line = row + 1;
        String cur_id = matrix_table.getInternalData().get(line, 1, 1).toString();
        cur_line = line;
        int sv_last_row = last_row;
        last_row = row;
        // View-only refuses every cell.
        if (isViewOnly()) {
            return false;
        }
        else {

            char top_cc;
            if (!mx_cc.equals("")) {
                try {
                    top_cc = mx_cc.charAt(0);
                }
                catch (StringIndexOutOfBoundsException e) {
                    top_cc = ' ';
                    LOGGER.error("String Index Out Of Bounds", e);
                }
                catch (Exception e) {
                    top_cc = ' ';
                    LOGGER.error("Pulling First Character from Class/Customer/Type", e);
                }
            }
            else {
                top_cc = ' ';
            }

            char line_cc;
            if (!cur_id.equals("")) {
                try {
                    line_cc = cur_id.charAt(0);
                }
                catch (StringIndexOutOfBoundsException e) {
                    line_cc = ' ';
                    LOGGER.error("String Index Out Of Bounds", e);
                }
                catch (Exception e) {
                    line_cc = ' ';
                    LOGGER.error("Error Pulling First Character of class field", e);
                }
            }
            else {
                line_cc = ' ';
            }

            // For a sell matrix the class level limits by the first letter of both the header key
            // and the row key: level 1 refuses C, Z and T, level 2 refuses Z and T; e.g. level 2
            // with "CABC" is allowed.
            if (getType() == SELL_MATRIX) {
                switch (cc_level) {
                    case 0:
                        // No privileges whatsoever
                        return false;
                    case 1:
                        if (top_cc == 'C' || top_cc == 'Z' || top_cc == 'T' ||
                            line_cc == 'C' || line_cc == 'Z' || line_cc == 'T') {
                            return false;
                        }
                        break;
                    case 2:
                        if (top_cc == 'Z' || top_cc == 'T' ||
                            line_cc == 'Z' || line_cc == 'T') {
                            return false;
                        }
                        break;
                }
            }
            // If we're in the first cell, tell them why we can't edit it.
            if (col == 0) {
                // We need to make sure this is a new cell
                if (!matrix_table.getInternalData().get(line, 1).toString().equals("")) {
                    // The key column is editable only on a new row, whose field 1 is still empty.
                    return false;
                }

                // Once we know it is a new cell, tell the user why they cannot
                // Edit it.
                if (sv_last_row != row) {

                    // The prompt depends on which side keyed the search, the matrix type, the
                    // class level and the sprc level; it appears once per row change.
                    if (get_type == CC_ENTERED) {
                        showMessage(PromptsManager.getPrompt("%491"));
                    }
                    else if (getType() == BUY_MATRIX) {
                        showMessage(PromptsManager.getPrompt("%492"));
                    }
                    else if (cc_level < 2) {
                        showMessage(PromptsManager.getPrompt("%493"));
                    }
                    else if (cc_level < 3) {
                        showMessage(PromptsManager.getPrompt("%494"));
                    }
                    else {
                        if (has_sprc) {
                            showMessage(PromptsManager.getPrompt("%157"));
                        }
                        else {
                            showMessage(PromptsManager.getPrompt("%495"));
                        }
                    }
                }
                // New rows accept a typed key after the message.
                return true;
            }

            // Column 35 is editable only when a formula column holds a "$"; other columns need a
            // key already present in field 1.
            if (col == 35) {
                if (!hasConstantFormula(row)) {
                    return false;
                }
            }
            else if (matrix_table.getInternalData().get(line, 1).toString().equals("")) {
                return false;
            }
            // The row's matrix type, field 2 value 1, goes to the subclass rule for the last
            // check.
            String mx_type = matrix_table.getInternalData().get(line, 2, 1).toString();
            return checkMoveInTable(row,col,mx_type);
        }
    }

    /**
     * Subclass rule for whether a column may be edited in a row of the given matrix type.
     */
    abstract protected boolean checkMoveInTable(int selectedRow,int selectedColumn,String mx_type);

    abstract protected int getCurrentViewColumn(int column);

    /**
     * View number used by adjustUpdate, where views 5 and 6 change the date adjustment fields.
     */
    abstract protected int getCurrentMatrixView();

    /**
     * Returning true lets the table delete the row and queues its matrix ID for the next save.
     */
    @Override
    public boolean verifyDeleteability(int row) {
        if (isViewOnly()) {
            return false;
        }
        else {
            // Rows without a matrix type are deleted without confirmation.
            if (matrix_table.getIDValueAt(row, 1).equals("")) {
                // The flag stays set, so later deletes also skip the prompt.
                suppress_del_confirm = true;
            }

            if (!suppress_del_confirm) {
                int response = EclipseOptionPane.showOptionDialog("confirmDelete",
                                                                  this,
                                                                  "Delete Matrix Cell?",
                                                                  "Matrix Cell Deletion",
                                                                  EclipseOptionPane.QUESTION_MESSAGE,
                                                                  new String[] { "Yes", "No", "Suppress" },
                                                                  new char[] { 'Y', 'N', 'S' },
                                                                  1);
                // "Suppress" turns off later prompts but refuses this delete, since only "Yes"
                // returns true.
                if (response == 2) {
                    suppress_del_confirm = true;
                }
                if (response == 0) {
                    oldBranchId = branch_id;
                    delete_mx_ids.append(matrix_table.getAdditionalData("Matrix IDS", row).toString());
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                // Without a prompt the ID is queued and the delete allowed.
                delete_mx_ids.append(matrix_table.getAdditionalData("Matrix IDS", row).toString());
                return true;
            }
        }
    }

    @Override
    public void tableRowChanged(TableRowEvent evt) {
        // Keeps the parallel arrays aligned with the table's lines: event type 1 is a delete and 0
        // an insert, at one-based line.
        int type = evt.getType();
        int line = evt.getRow() + 1;

        if (type == 1) { // Row deleted
            // Only a row with an ID counts as a change, so deleting a blank new row leaves
            // data_changed alone.
            if (!matrix_ids.get(line).toString().equals("")) {
                data_changed = true;
                matrix_ids.delete(line);
                matrix_data.delete(line);
                matrix_addl.delete(line);
            }
        }
        else if (type == 0) { // Row inserted
            // Empty entries hold the new line's place, and the key cell of the new row is
            // selected.
            matrix_ids.insert(line, "");
            matrix_data.insert(line, "");
            matrix_addl.insert(line, "");
            matrix_table.selectCellAt(line - 1, 0);
        }
    }

    @Override
    public void tableSorted(TableSortChangeEvent evt) {
        // After a sort the line order changed, so the arrays are re-read from the table's
        // additional data.
        matrix_ids = matrix_table.getAdditionalData("Matrix IDS");
        matrix_addl = matrix_table.getAdditionalData("Matrix Addl");
        matrix_data = matrix_table.getAdditionalData("Matrix Data");
    }

    /**
     * Checks and records one edited cell: date order, key entry, changed value, override rules by
     * matrix type, and GP recalculation.
     */
    @Override
    public void inputValueChanged(final TableInputChangeEvent evt) {
        final int row = evt.getRow();
        final int col = evt.getColumn();
        String type = matrix_table.getIDValueAtAbsolute(row, 1);
        // Don't allow effective date after expiration date
        // Don't allow expiration date before effective date
        if (col == 7 || col == 19 || col == 23) {
            // Expiration columns 7, 19 and 23 compare with the effective date in the column
            // before; a non-zero effective date above a non-zero expiration reverts the cell, e.g.
            // 105 against 100.
            String msg = "";
            String eff = matrix_table.getIDValueAt(row, col - 1);
            String exp = matrix_table.getIDValueAt(row, col);
            if (Tools.uniInt(eff) != 0) {
                if (Tools.uniInt(eff) > Tools.uniInt(exp) && Tools.uniInt(exp) != 0) {
                    msg = "Effective Date Must be Prior to Expire Date";
                }
            }
            if (!msg.equals("")) {
                EclipseOptionPane.showErrorMessage("f1", this, msg);
                String oldVal = evt.getOldID() + "ü" + evt.getOldDisplayString();
                // The old ID and display string joined by the table's separator restore the cell
                // without firing another change.
                matrix_table.setValueAtAbsolute(oldVal, row, col, false);
                if (col == 19 || col == 23) {
                    matrix_table.selectCellAt(row, 4);
                }
                else {
                    matrix_table.selectCellAt(row, col);
                }
            }
        }
        // Effective columns 6, 18 and 22 must be on or before the row's expiration and not after
        // the header date; e.g. header 100 and cell 105 is refused, the header message replacing
        // the other.
        if (col == 6 || col == 18 || col == 22) {
            String headerEff = effective_field.getID();
            String currentEff = evt.getNewID();
            String expDate = matrix_table.getIDValueAt(row, col + 1);
            String msg = "";

            if (Tools.uniInt(currentEff) > Tools.uniInt(expDate) && Tools.uniInt(expDate) > 0) {
                msg = "Effective Date Must be Prior to Expire Date of " +
                    matrix_table.getDisplayValueAt(row, col + 1);
            }
            if (Tools.uniInt(headerEff) < Tools.uniInt(currentEff) && Tools.uniInt(headerEff) != 0) {
                msg =
                        "Cell Effective Date can not be After the Effective" +
                        "Date in the Header: " + effective_field.getDisplayString();
            }

            if (!(msg.equals(""))) {

                EclipseOptionPane.showErrorMessage("f1", this, msg);
                String oldVal = evt.getOldID() + "ü" + evt.getOldDisplayString();
                matrix_table.setValueAtAbsolute(oldVal, row, col, false);
                if (col == 18 || col == 22) {
                    matrix_table.selectCellAt(row, 3);
                }
                else {
                    matrix_table.selectCellAt(row, col);
                }
            }
        }

        // Table column c is field c + 1 of the row's "Matrix Data".
        int xref_col = evt.getColumn() + 1;
        final int line = evt.getRow() + 1;
        final String input_data = evt.getNewID();
        final String old_data = evt.getOldID();
        // A new cell ID was entered in the first column
        if (evt.getColumn() == 0) {
            // Marks the row so that saving sends it as "NEW~" plus the branch.
            matrix_table.setAdditionalData("New Cell", "true", line - 1);

            // Retrieve the basis data for the new cell. Run this in a thread
            EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
                // getNewData fills the new line's basis lists outside the UI thread.
                public Void run() {
                    getNewData(line);
                    return null;
                }
            });
        }

        // Only a real change is recorded, in the row data and the "Updated" flag that
        // updateMatrixCells collects.
        if (!(input_data.equals(old_data))) {
            data_changed = true;
            EDynArray row_data = matrix_table.getAdditionalData("Matrix Data", line - 1);
            if (row_data == null) {
                row_data = new EDynArray();
            }

            row_data.set(1, xref_col, input_data);
            matrix_table.setAdditionalData("Matrix Data", row_data.get(1), line - 1);
            matrix_table.setAdditionalData("Updated", "true", line - 1);
            // A key was entered on an empty line; load its template data
            if (old_data.equals("") && xref_col == 1) {
                // Typing a key into an empty first field loads the template values for that one
                // row through addNew.
                final EDynArray cc_pp_list = new EDynArray(input_data);

                EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
                    public Void run() {
                        addNew(cc_pp_list, line - 1, true, null);
                        return null;
                    }
                });
            }
        }
        // Basis vs Price Field Override check
        String eMsg = "";

        // Matrix types "C" and "G" need a group row, whose key display starts with "!".
        if (col == 1) {
            //check to see if it's a group
            boolean isGroup = matrix_table.getDisplayValueAtAbsolute(row, 0).startsWith("!");
            //type is 'C' or 'G' but the line is not a group
            if (((type.equals("C") || type.equals("G")) && !isGroup)) {
                eMsg = "Cannot Combo/Group Price an Individual Item";
            }
        }
        // Further rules for a sell matrix: type "D" locks basis, formula and sell override, and
        // "O", "D" and "C" lock split pricing.
        if (getType() == 1) {
            if (col == 2 ) { //Basis
                if (type.equals("D")) {
                    eMsg = "You Cannot Change Price Basis in a Matrix Type " + type + ".";
                }
            }
            else if (col == 3 ) { //Formula
                if (type.equals("D")) {
                    eMsg = "You Cannot Change Price Formula in a Matrix Type " + type + ".";
                }
            }
            else if (col == 29) {
                if (type.equals("O") || type.equals("D") ||
                    type.equals("C")) {
                    eMsg = "You Cannot Change Split Pricing in a Matrix Type " + type + ".";
                }
            }
            else if (col >= 30 && col <= 33) {
                // Columns 30 to 33 go straight into "Matrix Addl" field 1 values 1 to 4 and mark
                // the row updated.
                EDynArray row_addl = matrix_table.getAdditionalData("Matrix Addl", line - 1);
                row_addl.set(1, col - 29, 1, input_data.toString());
                matrix_table.setAdditionalData("Matrix Addl", row_addl, line - 1);
                matrix_table.setAdditionalData("Updated", "true", line - 1);
            }
            else if (col == 34) { //Sell Ovrd
                if (type.equals("D")) {
                    eMsg = "You Cannot Change Sell Price Ovrd in a Matrix Type " + type + ".";
                }
            }
        }

        if (!(eMsg.isEmpty())) {
            // A broken rule reverts the cell and skips GP recalculation.
            EclipseOptionPane.showErrorMessage("eMsg", this, eMsg);
            String oldVal = evt.getOldID() + "ü" + evt.getOldDisplayString();
            matrix_table.setValueAtAbsolute(oldVal, row, col, false);
            return;
        }

        // GP Calculations
        if (getType() == SELL_MATRIX && do_line_update) {
            // Only fields 3, 4, 25, 26 and 27 start a GP update, numbered 1 to 5 for the host.
            switch (xref_col) {
                case 3:
                    updateGP(1);
                    break;
                case 4:
                    updateGP(2);
                    break;
                case 25:
                    updateGP(3);
                    break;
                case 26:
                    updateGP(4);
                    break;
                case 27:
                    updateGP(5);
                    break;
            }
        }

    }

    /**
     * True when value 1 of absolute column 3, 9, 11, 13 or 15 contains "$"; checks stop at the
     * first hit.
     */
    private boolean hasConstantFormula(int row) {
        boolean has_dollar_formula = false;
        String formula = "";

        formula = (new EDynArray(matrix_table.getValueAtAbsolute(row, 3))).toString(1, 1, 1);
        has_dollar_formula = formula.contains("$");

        if (!has_dollar_formula) {
            formula = (new EDynArray(matrix_table.getValueAtAbsolute(row, 9))).toString(1, 1, 1);
            has_dollar_formula = formula.contains("$");
        }
        if (!has_dollar_formula) {
            formula = (new EDynArray(matrix_table.getValueAtAbsolute(row, 11))).toString(1, 1, 1);
            has_dollar_formula = formula.contains("$");
        }
        if (!has_dollar_formula) {
            formula = (new EDynArray(matrix_table.getValueAtAbsolute(row, 13))).toString(1, 1, 1);
            has_dollar_formula = formula.contains("$");
        }
        if (!has_dollar_formula) {
            formula = (new EDynArray(matrix_table.getValueAtAbsolute(row, 15))).toString(1, 1, 1);
            has_dollar_formula = formula.contains("$");
        }
        return has_dollar_formula;
    }

    /**
     * Moving up from the first row pages back and moving down from the row whose index equals the
     * count of matrix IDs pages forward, each only when that page button is enabled.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        // Page up/down when moving past the first or last row of the table
        if (!locked) {
            // Set before paging and cleared after, so events raised during paging are ignored.
            locked = true;
            int row = matrix_table.getSelectedRow();
            int mtotal = matrix_ids.dcount();
            int code = e.getKeyCode();
            if ((code == KeyEvent.VK_PAGE_UP || code == KeyEvent.VK_KP_UP || code == KeyEvent.VK_UP) &&
                row == 0) {
                if (pagescrollpane.isPageUpEnabled()) {
                    previousPageSelected();
                }
            }
            else if ((code == KeyEvent.VK_PAGE_DOWN || code == KeyEvent.VK_DOWN ||
                      code == KeyEvent.VK_KP_DOWN) &&
                     row == mtotal) {
                if (pagescrollpane.isPageDownEnabled()) {
                    nextPageSelected();
                }
            }
            locked = false;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * If data has changed since the last save, asks the user whether to
     * save and returns the answer; otherwise returns 1.
     */
    public int confirmUpdate() {
        // Callers treat 0 as cancel, 6 as save and any other value as go on without saving.
        if (data_changed) {
            int response = EclipseOptionPane.showSaveDialog("saveDialog", this);
            return response;
        }
        return 1;
    }

    protected void updateGP(int gp_from) {
        // Cleared so the values written back below do not start another update.
        do_line_update = false;
        // Works on row cur_line - 1, the line last checked for editing.
        int cur_row = cur_line - 1;
        EDynArray addl_data = matrix_table.getAdditionalData("Matrix Addl", cur_row);
        try {
            // Sends the matrix ID, type, changed field number, price and GP columns 24 to 26,
            // "Matrix Addl" field 1 values 5 to 8, basis, formula and columns 8 and 9.
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.MATRIX.ALL.GP.UPD", 17);
            subr.setArg(0, matrix_table.getAdditionalData("Matrix IDS", cur_row));
            subr.setArg(1, getType());
            subr.setArg(2, gp_from);
            subr.setArg(3, matrix_table.getIDValueAt(cur_row, 24));
            subr.setArg(4, matrix_table.getIDValueAt(cur_row, 25));
            subr.setArg(5, matrix_table.getIDValueAt(cur_row, 26));
            subr.setArg(6, addl_data.get(1, 5));
            subr.setArg(7, addl_data.get(1, 6));
            subr.setArg(8, addl_data.get(1, 7));
            subr.setArg(9, addl_data.get(1, 8));
            subr.setArg(10, matrix_table.getIDValueAt(cur_row, 2)); // Basis
            subr.setArg(11, matrix_table.getIDValueAt(cur_row, 3)); // Formula
            subr.setArg(12, matrix_table.getIDValueAt(cur_row, 8));
            subr.setArg(13, matrix_table.getIDValueAt(cur_row, 9));
            subr.call();
            // Results: argument 11 formula, 14 price, 15 and 16 the two GP values, written to
            // absolute columns 3, 24, 25 and 26.
            String formula = subr.getArg(11);
            String price = subr.getArg(14);
            String gp_dval = subr.getArg(15);
            String gp_val = subr.getArg(16);
            matrix_table.setValueAtAbsolute(formula, cur_row, 3);
            matrix_table.setValueAtAbsolute(price, cur_row, 24);
            matrix_table.setValueAtAbsolute(gp_dval, cur_row, 25);
            matrix_table.setValueAtAbsolute(gp_val, cur_row, 26);
            do_line_update = true;
        }
        catch (Exception e) {
            String msg = "Error Updating GP";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Fetches template data for new cells, then fills one row in place (add_one) or opens
     * QuickMatrixEdit for several new cells and reloads.
     */
    protected void addNew(final EDynArray cc_pp_list, final int row, final boolean add_one,
                          final EDynArray group_disp_list) {

        //Set the Branch ID + CC + PP ID; fill the EDA to be sent to sub
        EDynArray mx_id_list = new EDynArray();
        // One row uses only the first key; several rows build one ID per key.
        if (add_one) {
            String cc_or_pp = cc_pp_list.get(1).toString();
            mx_id_list.set(1, setMatrixID(cc_or_pp));
        }
        else {
            for (int i = 1; i <= cc_pp_list.dcount(); i++) {
                String cc_or_pp = cc_pp_list.get(i).toString();
                mx_id_list.set(i, setMatrixID(cc_or_pp));
            }
        }

        // The code after the processing dialog reads mx_print_list, so it relies on the dialog
        // returning only after this worker ran.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    EclipseSubroutine subr = new EclipseSubroutine("JAVA.MX.MAINT.GET.DATA", 5);
                    subr.setArg(0, mx_id_list);
                    subr.setArg(1, getType());
                    subr.setArg(2, mx_cc);
                    subr.setArg(3, mx_pp);
                    subr.call();
                    mx_print_list = new EDynArray(subr.getArg(4)); //Matrix Template Data
                }
                catch (Exception e) {
                    mx_print_list = null;
                    String msg = "Error Creating New Matrix Cell";
                    String addlInfo = ErrorLogDialog.showDialog(QuickMatrixMaintenance.this, msg, CLASS_NAME, e);
                    LOGGER.error(msg, e, addlInfo);
                }
            }
        };

        EclipseOptionPane.showProcessingDialog("Updating Matrix Cells",
                                               this,
                                               "Updating Matrix Cells ... ",
                                               r);
        // A failed fetch leaves the table as it was.
        if (mx_print_list == null) {
            return;
        }
        // Set the values for the added lines.
        String expiration = expiration_field.getID();
        // Default a blank expiration date
        if (expiration.length() <= 0) {
            // A blank header expiration is replaced by a fixed default expiration value.
            expiration = "2933628";
        }

        if (add_one) {

            EDynArray id = new EDynArray();
            // The key cell keeps the typed ID as value 1 and takes template field 1 value 1 as
            // value 2.
            id.set(1, 1, 1, matrix_table.getIDValueAtAbsolute(row, 0));
            id.set(1, 1, 2, mx_print_list.get(1, 1));

            // Template fields 5, 6 and 36 fill columns 4, 5 and 35; the effective date is the
            // header date or the host date when the header is empty.
            matrix_table.setValueAtAbsolute(id, row, 0, false);
            matrix_table.setValueAtAbsolute(mx_print_list.get(1, 5), row, 4);
            matrix_table.setValueAtAbsolute(mx_print_list.get(1, 6), row, 5);
            String new_date;
            if (!effective_field.getID().equals("")) {
                new_date = effective_field.getID();
            }
            else {
                new_date = ToolsDateTime.getHostDate();
            }
            matrix_table.setValueAtAbsolute(new_date, row, 6);
            //End Date
            matrix_table.setValueAtAbsolute(expiration, row, 7);
            matrix_table.setValueAtAbsolute(mx_print_list.get(1, 36), row, 35);
            // The product count column is filled only when that control record is on.
            if (showProdCount == true) {
                matrix_table.setValueAtAbsolute(mx_print_list.get(1, 41), row, 40, false);
            }
            if (getType() == SELL_MATRIX) {
                // A sell cell is checked for duplicates right away.
                checkOverlap(mx_id_list.get(1).toString());

            }
        }
        else { //Several lines selected

            //Matrix IDs and expiration dates into arrays
            int mx_prt_cnt = mx_print_list.dcount();
            EDynArray mx_ids = new EDynArray();
            EDynArray exp_dts = new EDynArray();
            for (int i = 1; i <= mx_prt_cnt; i++) {
                mx_ids.set(i, 1, mx_id_list.get(i).toString());
                exp_dts.set(i, 1, expiration);
            }
            QuickMatrixEdit mx_edit =
                    new QuickMatrixEdit(mx_ids, exp_dts, 1,
                                        selected_from_line.dcount(1), selected_pline, getType());
            EclipseWindowController.showDialog(this, mx_edit, true);
            //Get Matrix again to add to table.
            minimum_display_lines = MAX_LINE_DISPLAY;
            // The reload shows up to the maximum count from page 1, so the new cells can appear;
            // the user's own setting is kept in user_min_disp_lines.
            prev_root = "";
            next_root = "";
            cur_page = 1;
            last_page = 0;
            getMatrixData(false);
        }
    }

    public void checkOverlap(String matrixID) {
        try {
            // The host returns a message in argument 1 when the ID duplicates an existing cell; an
            // empty message means none.
            EclipseSubroutine subr = new EclipseSubroutine("MATRIX.CHK.DUPS",2);
            subr.setArg(0,matrixID);
            subr.call();
            String msg = subr.getArg(1);
            if (!msg.isEmpty()) {
                EclipseOptionPane.showErrorMessage("NewMatrixError",this,msg);
            }
        } catch (Exception e) {
            String msg = "Error Calling MATRIX.CHK.DUPS";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
       }
    }

    private String setMatrixID(String cc_or_pp) {
        // Builds branch~cc~key~effective~NEW, e.g. "DFLT~CABC~12345~100~NEW"; with a pp search the
        // key comes before mx_pp: "DFLT~CUS1~GPIPE~100~NEW".
        String id = branch_id + "~";
        if (!mx_cc.isEmpty()) {
            id = id + mx_cc + "~" + cc_or_pp;
        }
        else {
            id = id + cc_or_pp + "~" + mx_pp;
        }
        id = id + "~" + mx_eff + "~" + "NEW";

        return id;
    }

    /**
     * Uses the line last checked for editing.
     */
    private EDynArray getRebateInformation(boolean all_info) {
        return getRebateInformation(cur_line, all_info);
    }

    /**
     * Only the eight rebate values, without the extra fields from matrix_addl.
     */
    private EDynArray getRebateInformation(int line_num) {
        return getRebateInformation(line_num, false);
    }

    private int convertCore() {
        // Core A to Non-Core D give 1 to 4; Default or blank gives 0, meaning no core override.
        int corePos = 0;
        if (core_field.getDisplayString().equals("Core A")) {
            corePos = 1;
        }
        else if (core_field.getDisplayString().equals("Core B")) {
            corePos = 2;
        }
        else if (core_field.getDisplayString().equals("Non-Core C")) {
            corePos = 3;
        }
        else if (core_field.getDisplayString().equals("Non-Core D")) {
            corePos = 4;
        }
        return corePos;
    }

    private EDynArray getRebateInformation(int line_num, boolean all_info) {
        EDynArray rebate_info = new EDynArray();

        // Internal fields 17 to 20 of the one-based line form rebate field 1 and fields 21 to 24
        // form field 2, values 1 to 4 each.
        rebate_info.set(1, 1, matrix_table.getInternalData().get(line_num, 17));
        rebate_info.set(1, 2, matrix_table.getInternalData().get(line_num, 18));
        rebate_info.set(1, 3, matrix_table.getInternalData().get(line_num, 19));
        rebate_info.set(1, 4, matrix_table.getInternalData().get(line_num, 20));
        rebate_info.set(2, 1, matrix_table.getInternalData().get(line_num, 21));
        rebate_info.set(2, 2, matrix_table.getInternalData().get(line_num, 22));
        rebate_info.set(2, 3, matrix_table.getInternalData().get(line_num, 23));
        rebate_info.set(2, 4, matrix_table.getInternalData().get(line_num, 24));
        // Extra values 5 to 7 come from matrix_addl fields 10 to 12, value 1 for rebate field 1
        // and value 2 for rebate field 2.
        if (all_info) {
            rebate_info.set(1, 5, matrix_addl.toString(line_num, 10, 1));
            rebate_info.set(1, 6, matrix_addl.toString(line_num, 11, 1));
            rebate_info.set(1, 7, matrix_addl.toString(line_num, 12, 1));
            rebate_info.set(2, 5, matrix_addl.toString(line_num, 10, 2));
            rebate_info.set(2, 6, matrix_addl.toString(line_num, 11, 2));
            rebate_info.set(2, 7, matrix_addl.toString(line_num, 12, 2));

        }
        return rebate_info;
    }

    /**
     * Saves Matrix Maintenance Data
     */
    public void updateMatrixCells(boolean check_errors, boolean redisplay) {
        // Collects every row marked updated plus the queued deletes, sends them in one host call,
        // clears the flags of the rows the host accepted and optionally reloads.
        String mx_id = "";
        String mx_data = "";
        String mx_addl = "";
        String val_basis = "";
        String is_updated = "";
        int cell_counter = 0;
        EDynArray upd_mx_ids = new EDynArray();
        EDynArray upd_mx_data = new EDynArray();
        EDynArray upd_mx_addl = new EDynArray();
        EDynArray upd_val_basis = new EDynArray();
        EDynArray upd_rows_list = new EDynArray();
        EDynArray del_flag_list = new EDynArray();
        boolean data_error = false;

        //For Transaction entry
        boolean del_mx_only = true;
        // Check for errors then get list of changed cells from
        // table.
        if (check_errors) {
            // When checks are asked for, any row error stops the save with nothing sent.
            data_error = checkMatrixErrors(true);
        }
        if (data_error) {
            return;
        }
        else {
            // Get a list of all changed cells from the table and send to the subroutine for storing.

            for (int i = 0; i < matrix_table.getRowCount() - 1; i++) {
                // The loop stops one row short of the table's row count.
                is_updated = matrix_table.getAdditionalData("Updated", i).toString();
                if (is_updated.equals("true")) {
                    // For Transaction Entry
                    del_mx_only = false;
                    // cell_counter numbers the sent cells from 1; upd_rows_list maps each back to
                    // its table row.
                    cell_counter++;
                    if (matrix_table.getAdditionalData("New Cell", i).equals("true")) {
                        mx_id = "NEW~" + branch_id;
                    }
                    else {
                        mx_id = matrix_table.getAdditionalData("Matrix IDS", i).toString();
                    }
                    mx_data = matrix_table.getAdditionalData("Matrix Data", i).toString();
                    mx_addl = matrix_table.getAdditionalData("Matrix Addl", i).toString();
                    val_basis = matrix_table.getAdditionalData("Valid Basis", i).toString();
                    upd_mx_ids.set(cell_counter, mx_id);
                    upd_mx_data.set(cell_counter, mx_data);
                    upd_mx_addl.set(cell_counter, mx_addl);
                    upd_val_basis.set(cell_counter, val_basis);
                    upd_rows_list.set(cell_counter, i);
                }
            }

            // Get a list of the deleted cells and send to the subroutine along with updated list.
            int del_cnt = delete_mx_ids.dcount();
            if (upd_rows_list.equals("") && del_cnt <= 0) {
                return;
            }
            else {
                // Deletes follow the updates in the same lists, marked by "true" in del_flag_list.
                if (del_cnt > 0) {
                    for (int i = 1; i <= del_cnt; i++) {
                        String delete_mx_id = delete_mx_ids.get(i).toString();
                        cell_counter++;
                        upd_mx_ids.set(cell_counter, delete_mx_id);
                        del_flag_list.set(cell_counter, "true");
                    }
                }
                // Save with the branch that was current when the changes were made
                String auxBranchId = branch_id;
                // Changes are saved under the branch that was current when they were made, and
                // branch_id is restored after the call.
                if (!oldBranchId.isEmpty()) {
                    if (!branch_id.equals(oldBranchId)){
                        branch_id = oldBranchId;
                    }
                }
                // Field 7 sends the default branch as empty, while field 14 keeps the branch ID as
                // is.
                String branch_idt = branch_id.equals("DFLT") ? "" : branch_id;
                matrix_setup.set(7, branch_idt);
                matrix_setup.set(8, mx_cc);
                matrix_setup.set(9, mx_pp);
                matrix_setup.set(14, branch_id);
                int cell_count = cell_counter;
                // For Transaction Entry, put in an ** if user has entered no info
                String comment;
                // A reason is asked only when something other than deletes is sent and no earlier
                // step chose to skip it.
                if (del_mx_only == false && skip_reason == false) {
                    comment = getReason();
                }
                else {
                    comment = "**"; // So they aren't asked again for the cell
                }
                skip_reason = false;
                try {
                    EclipseSubroutine subr = new EclipseSubroutine("JAVA.MATRIX.UPDATE.LINE", 10);
                    subr.setArg(0, upd_mx_ids);
                    subr.setArg(1, upd_mx_data);
                    subr.setArg(2, upd_mx_addl);
                    subr.setArg(3, curCorePos);
                    subr.setArg(4, matrix_setup.toString());
                    subr.setArg(5, del_flag_list);
                    subr.setArg(6, upd_val_basis);
                    subr.setArg(7, comment.toString()); // For Transaction Entry
                    subr.call();
                    EDynArray new_mx_ids = new EDynArray(subr.getArg(0));
                    String err_msg = subr.getArg(8);
                    int err_row = Tools.uniInt(subr.getArg(9));
                    int end_pos;
                    // With an error, only cells before the returned error row count as saved: e.g.
                    // 3 cells and error row 2 clears cell 1 only; without one, all 3.
                    if (!err_msg.equals("")) {
                        //Update only the ones that do not error.
                        end_pos = err_row;
                    }
                    else {
                        end_pos = cell_count + 1;
                    }

                    // Deleted cells have no table row to clear.
                    for (int i = 1; i < end_pos; i++) {
                        if (del_flag_list.get(i).toString().equals("true")) {
                            continue;
                        }
                        int cur_row = Tools.uniInt(upd_rows_list.get(i).toString());
                        matrix_table.setAdditionalData("Updated", "", cur_row);
                        matrix_table.setAdditionalData("Matrix IDS", new_mx_ids.get(i), cur_row);
                        matrix_table.setAdditionalData("New Cell", "", cur_row);
                        // A new cell's ID not found in matrix_ids is inserted at the negated
                        // position from locate.
                        int mx_pos = matrix_ids.locate(new_mx_ids.get(i), 1);
                        if (mx_pos < 1) { // New Cell
                            mx_pos = mx_pos * -1;
                            matrix_ids.insert(mx_pos, new_mx_ids.get(i));
                        }
                    }

                    if (!err_msg.equals("")) {
                        EclipseOptionPane.showErrorMessage("Update Failed", this, err_msg);
                        //Cursor at the row that errored.
                        matrix_table.selectCellAt(err_row, 0);
                    }
                }
                catch (Exception e) {
                    String msg = "Error Updating Matrix Cells";
                    String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                    LOGGER.error(msg, e, addlInfo);
                }
                // Changes, flags and the delete queue are cleared even after a failed call.
                branch_id = auxBranchId;
                data_changed = false;
                delete_mx_ids = new EDynArray();
                if (redisplay) {
                    getMatrixData(false);
                }
            }
        }
    }

    /**
     * Checks the table rows for missing required matrix data.
     */
    public boolean checkMatrixErrors(boolean display_error) {

        // Checks each row in order and stops at the first row with any error, selecting it; the
        // loop stops one short of the row count.
        boolean error_found = false;

        int rowCount = matrix_table.getRowCount() - 1;

        for (int i = 0; i < rowCount; i++) {
            // Matrix Type is required
            String m_type = matrix_table.getIDValueAt(i, 1);
            // Every row needs a matrix type.
            if (m_type.equals("")) {
                if (display_error) {
                    EclipseOptionPane.showErrorMessage("MatrixTypeError",
                                                       this,
                                                       "Matrix Type Required For All Matrix Cells!");
                }
                error_found = true;
            }
            //If this is a type override or split price we don't really care what else is there.
            if (!m_type.equals("O") && !m_type.equals("D")) {
                //If we have core pricing turned on, we may have a disparity
                // between basis and formula.
                int corePos = convertCore();
                // Types "O" and "D" skip the basis checks; without a core the basis is required,
                // with a core basis and formula must both be filled or both be empty.
                if (corePos == 0) {
                    if (matrix_table.getIDValueAt(i, 2).equals("")) {
                        if (display_error) {
                            EclipseOptionPane.showErrorMessage("MatrixError",
                                                               this,
                                                               "Price Basis is a Require Field!");
                        }
                        error_found = true;
                    }
                }
                else {
                    // Both must be filled or both blank.
                    boolean bas = !(matrix_table.getIDValueAt(i, 2).equals(""));
                    boolean form = !(matrix_table.getIDValueAt(i, 3).equals(""));
                    if (form ^ bas) {
                        if (display_error) {
                            EclipseOptionPane.showErrorMessage("MatrixError",
                                                               this,
                                                               "Price Basis and Formula must either both be filled or both be blank.");
                        }
                        error_found = true;
                    }
                }
            }

            // Sell rows also pass the rebate check, which can ask the user itself.
            if (getType() == SELL_MATRIX) {
                String rebate_err = checkRebateInfo(i);
                if (!(rebate_err.equals(""))) {
                    error_found = true;
                }
            }

            if (error_found) {
                matrix_table.selectCellAt(i, 0);
                matrix_table.requestFocus();
                return true;
            }
        }

        return false;
    }

    protected String checkRebateInfo(int line_num) {
        String err_msg = "";

        if (chk_rebate == null) {
            chk_rebate = new EDynArray();
        }
        // Sub-value 1 of the control record turns the check on; "Warn" lets the user go on and
        // "Required" shows an error.
        if (chk_rebate.get(1, 1, 1).toBoolean()) {
            //If we turned on the rebate check
            EDynArray e = doRebateCheck(chk_rebate, line_num);
            // Result field 1 says whether the rebate data is complete and field 2 names the
            // override found.
            boolean rebate_info_ok = e.toBoolean(1);
            String mx_ovrd_type = e.toString(2);
            if (!rebate_info_ok) {
                err_msg = "Rebate information is missing and there is a " + mx_ovrd_type + " override";
                if (chk_rebate.get(1, 1, 1).toString(1).equals("Warn")) {
                    // Warn On Missing Rebate Info
                    int op = EclipseOptionPane.showConfirmDialog("RebateError",
                                                                 this,
                                                                 err_msg + "þDo you want to continue?",
                                                                 "Warning",
                                                                 EclipseOptionPane.YES_NO_OPTION);
                    if (op == EclipseOptionPane.YES_OPTION) {
                        err_msg = "";
                    }
                }
                else if (chk_rebate.get(1, 1, 1).equals("Required")) {
                    // Require Rebate Info for Pricing Methods
                    EclipseOptionPane.showErrorMessage("RebateError", this, err_msg);
                }
            }
        }
        return err_msg;
    }

    protected EDynArray doRebateCheck(EDynArray chk_rebate, int line_num) {
        // Starts as complete; each override present in zero-based row line_num is checked in turn,
        // COGS and cost against rebate field 1 for default and field 2 for direct, and the first
        // failure is returned.
        EDynArray result = new EDynArray("1þ");

        if (!matrix_table.getInternalData().get(line_num + 1, 13, 1).toString().equals("")) {
            result.set(2, "Default COGS");
            int chk_attr = 1;
            checkRebate(result, chk_rebate, chk_attr, line_num);
        }

        if (!result.toBoolean(1)) {
            return result;
        }

        if (!matrix_table.getInternalData().get(line_num + 1, 15, 1).toString().equals("")) {
            result.set(2, "Direct COGS");
            int chk_attr = 2;
            checkRebate(result, chk_rebate, chk_attr, line_num);
        }

        if (!result.toBoolean(1)) {
            return result;
        }

        if (!matrix_table.getInternalData().get(line_num + 1, 9, 1).toString().equals("")) {
            result.set(2, "Default Cost");
            int chk_attr = 1;
            checkRebate(result, chk_rebate, chk_attr, line_num);
        }

        if (!result.toBoolean(1)) {
            return result;
        }

        if (!matrix_table.getInternalData().get(line_num + 1, 11, 1).toString().equals("")) {
            result.set(2, "Direct Cost");
            int chk_attr = 2;
            checkRebate(result, chk_rebate, chk_attr, line_num);
        }

        return result;
    }

    /*
         * Checks Rebate Info for Missing Fields
         */
    protected void checkRebate(EDynArray init_data, EDynArray chk_rebate, int chk_attr, int line_num) {
        // Marks failure first; every enabled check in control sub-values 2 to 5 needs the matching
        // rebate value 1 to 4 filled, e.g. sub-value 2 on and rebate value 1 empty leaves the
        // failure.
        init_data.set(1, "0");

        // The row number is zero-based here, so one is added for the one-based line.
        EDynArray rebate_data = getRebateInformation(line_num + 1);

        if (chk_rebate.get(1, 1, 2).toBoolean()) {
            if (rebate_data.get(chk_attr, 1, 1).equals(""))
                return;
        }
        if (chk_rebate.get(1, 1, 3).toBoolean()) {
            if (rebate_data.get(chk_attr, 2, 1).equals(""))
                return;
        }
        if (chk_rebate.get(1, 1, 4).toBoolean()) {
            if (rebate_data.get(chk_attr, 3, 1).equals(""))
                return;
        }
        if (chk_rebate.get(1, 1, 5).toBoolean()) {
            if (rebate_data.get(chk_attr, 4, 1).equals(""))
                return;
        }
        // All enabled checks passed, so success is set and the override name cleared.
        init_data.set(1, "1");
        init_data.set(2, "");
    }

    protected String getReason() {
        // An empty reason comes back as "**".
        StringBuffer change_reason = new StringBuffer();
        EclipseOptionPane.showReasonForChangeDialog("reasonDialog", this, false, "", change_reason, 3);
        if (change_reason.toString().equals("")) {
            return "**"; // So we don't get asked time and time again
        }
        else {
            return change_reason.toString();
        }
    }

    /**
     * Subclass popup items; null adds none.
     */
    protected abstract EMenuItem[] createPopupMenus();

    /**
     * Errors are found without messages first; No shows them and keeps the window open, Yes saves
     * without checks only when no core is chosen, and without errors the usual save prompt
     * decides.
     */
    @Override
    public boolean windowCloseAllowed() {
        boolean data_error = checkMatrixErrors(false);
        if (data_error) {
            int ans =
                EclipseOptionPane.showConfirmDialog("Empty Cells",
                                                    this,
                                                    "One or more errors have been found. Ignore error(s) and continue with exit?",
                                                    "Quick Matrix Maintenance", EclipseOptionPane.YES_NO_OPTION);
            if (ans == EclipseOptionPane.NO_OPTION) {
                // Display The errors
                data_error = checkMatrixErrors(true);
                return false;
            }
            else {
                //skip the save prompt
                int pos = convertCore();
                // With a core chosen the save is skipped and the changes are dropped on close.
                if (pos == 0) {
                    updateMatrixCells(false, false);
                }
            }
        }
        else {
            int save_ok = confirmUpdate();
            // Check for changed data and offer to update.
            if (save_ok == 0) {
                // Cancel keeps the window open.
                return false;
            }
            else {
                if (save_ok == 6) {
                    // Save the changed data
                    updateMatrixCells(false, false);
                }
            }
        }

        // Now save the minimum user lines for the next time they enter.
        saveMinimumLines();


        return true;

    }

    /**
     * Rebuilds the matrix IDs from the table rows.
     *
     * @return EDynArray of matrix IDs
     */
    public EDynArray getMatrixIds() {
        // Rebuilds field 1 of matrix_ids from every row's key as branch~cc~key~effective,
        // replacing the loaded IDs.
        String mxid = "";
        matrix_ids = new EDynArray();
        for (int i = 0; i < matrix_table.getRowCount(); i++) {
            mxid =
                    branch_id + "~" + mx_cc + "~" +
                    matrix_table.getIDValueAt(i, 0) + "~" + mx_eff;
            matrix_ids.set(1, i + 1, mxid);
        }
        return matrix_ids;
    }

    public EDynArray getExpireDates() {
        // Value 1 of internal field 8 for each line from 1 to one below the row count, for the
        // edit dialog.
        EDynArray exp_dates = new EDynArray();
        for (int i = 1; i < matrix_table.getRowCount(); i++) {
            exp_dates.set(i, 1, matrix_table.getInternalData().get(i, 8, 1));
        }
        return exp_dates;
    }

    /**
     * Vendor validation that accepts "ALL" and offers the user's history when help is asked for an
     * empty entry.
     */
    public class QuickBuyVendorValidation extends Validation {

        public QuickBuyVendorValidation(String validation, String conversion) {
            super(validation, conversion);
        }

        @Override
        public int validate(InputField field, Object word, boolean help, String validation_mode) {
            String up_word = "";

            // A pick from history 7 gets a "." prefix before validation.
            if (help && word.toString().equals("")) {
                ViewUserHistory history = new ViewUserHistory(7);
                word = EclipseWindowController.showDialog(field.getContentPane(), history, true);
                if (!(word.equals(""))) {
                    word = "." + word;
                }
            }

            try {
                // The entry is upper-cased for the "ALL" test; a failed conversion leaves it
                // empty.
                up_word = Tools.oconv(word.toString(), "MCU");
            }
            catch (Exception e) {
                LOGGER.error("Error On OCONV", e);
            }
            if (up_word.toString().equalsIgnoreCase("ALL")) {
                // "ALL" sets both ID and display to "ALL" and returns 0.
                fireAllData(field, "ALL", "ALL");
                return 0;
            }

            // Other entries use the base validation with help turned off.
            return super.validate(field, word, false, validation_mode);
        }
    }

    /**
     * Customized Eclipse Table
     */
    public class MatrixEclipseTable extends EclipseTable {

        /**
         * Table used for the matrix with insert and delete actions that follow matrix rules.
         */
        public MatrixEclipseTable(ViewManager view_manager, boolean new_del_ok, boolean sortable) {
            super(view_manager, new_del_ok, sortable);

        }

        @Override
        protected void createInsDelActions() {

            insert_row_action = new AbstractAction("Insert Row") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only insert at a line that has an ID, when the line above has one too.
                    int row = MatrixEclipseTable.this.getSelectedRow();
                    int line = row + 1;

                    if (!MatrixEclipseTable.this.getInternalData().get(line, 1).toString().equals("")) {
                        if (row == 0 || (row > 0 && !MatrixEclipseTable.this.getInternalData().get(line - 1, 1).toString().equals(""))) {
                            MatrixEclipseTable.this.insertRow(row);
                        }
                    }
                }

                @Override
                public boolean isEnabled() {
                    // Both actions follow the flags set through setNewDeleleteOk by setViewOnly.
                    return MatrixEclipseTable.this.new_ok;
                }
            };

            delete_row_action = new AbstractAction("Delete Row") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Deletion still goes through verifyDeleteability for each row.
                    MatrixEclipseTable.this.deleteSelectedRows();
                }

                @Override
                public boolean isEnabled() {
                    return MatrixEclipseTable.this.del_ok;
                }
            };
        }

    }

    public class BasisValidation extends Validation {

        /**
         * Points the validation at one line's list: type 1 uses list_basis and type 2 cost_basis,
         * each prefixed "D:,"; a null list clears it.
         */
        public void setLineValidation(int line, int type) {

            switch (type) {
                case 1: //Basis
                    if (list_basis != null) {
                        setValidationString("D:," + list_basis.get(line).toString());
                    }
                    else {
                        setValidationString("");
                    }
                    break;

                case 2: // Cost Basis
                    if (cost_basis != null) {
                        setValidationString("D:," + cost_basis.get(line).toString());
                    }
                    else {
                        setValidationString("");
                    }
                    break;
            }
        }
    }

    public class TypeValidation extends DataValidation {

        /**
         * Builds the matrix type list; type 2 adds "O - Override Cost Only".
         */
        public void setLineValidation(int line, int type) {
            EDynArray type_list_id = new EDynArray();
            EDynArray type_list_disp = new EDynArray();
            switch (type) {
                case 1: // Basis
                    type_list_id.setValue("C\u00FDD\u00FDG\u00FDM\u00FDN\u00FDP");
                    type_list_disp.setValue("C - Combo Qty Break\u00FDD - Different Matrix" +
                                             "\u00FDG - Group Qty Break\u00FDM - Matrix Qty Break" +
                                             "\u00FDN - No Qty Break\u00FDP - Prod Level Qty Break");
                    break;

                case 2: // Cost Basis
                    type_list_id.setValue("C\u00FDD\u00FDG\u00FDM\u00FDN\u00FDO\u00FDP");
                    type_list_disp.setValue("C - Combo Qty Break\u00FDD - Different Matrix" +
                                             "\u00FDG - Group Qty Break\u00FDM - Matrix Qty Break" +
                                             "\u00FDN - No Qty Break\u00FDO - Override Cost Only" +
                                             "\u00FDP - Prod Level Qty Break");
                    break;
            }
            //Only offer type D when the row already has it
            if ((line - 1 < 0) || (!(QuickMatrixMaintenance.this.matrix_table.getData().toString().isEmpty()) &&
                !QuickMatrixMaintenance.this.matrix_table.getIDValueAtAbsolute(line - 1, 1).equals("D"))) {
                // "D" is dropped unless the row already has type "D", so it can only be kept and
                // not newly chosen.
                int pos = type_list_id.locate("D", 1, 1);
                if (pos > 0) {
                    type_list_id.delete(1,pos);
                    type_list_disp.delete(1, pos);
                }
            }
            setDataList(type_list_id, type_list_disp);
        }
    }

    /**
     * Shows and saves cost overrides for one matrix; OK and Cancel both close with their command
     * as the return value.
     */
    public class MatrixCostOverrideDialog extends ContentPane {
        private String mx_id = "";
        private Matrix matrix;
        private MatrixCostOverrideTable coTable;
        private String return_val;

        public MatrixCostOverrideDialog(String mx_id) {
            this.mx_id = mx_id;
        }

        @Override
        public void initContent() {
            // The matrix is loaded in "S" mode, or "B" for a buy screen, before the table gets it.
            matrix = new Matrix(mx_id);
            matrix.setMode("S");
            if (QuickMatrixMaintenance.this.getType() == BUY_MATRIX) {
                matrix.setMode("B");
            }
            matrix.loadMatrix();
            EButton ok = new EButton("OK", "OK", 'O', this);
            EButton cancel = new EButton("Cancel", "Cancel", 'C', this);
            JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
            p.add(ok);
            p.add(cancel);
            coTable = new MatrixCostOverrideTable(this);
            coTable.setMatrix(matrix);
            setLayout(new BorderLayout());
            add(p, BorderLayout.SOUTH);
            add(coTable, BorderLayout.CENTER);
            setTitle("Matrix Cost Override");
        }

        @Override
        public void frameOpened(EclipseFrameEvent e) {
            coTable.displayInformation();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The command is kept so windowCloseAllowed knows which button closed.
            return_val = e.getActionCommand();
            setReturnValue(return_val);
            closeWindow();
        }

        @Override
        public boolean windowCloseAllowed() {
            // Changed overrides are saved unless Cancel was chosen, with mode 1 for OK and 2
            // otherwise; a "Cancel" answer from the save keeps the dialog open.
            if (!CANCEL_STR.equals(return_val) && coTable.isChanged()) {
                String ans = matrix.updateRec(this, OK_STR.equals(return_val) ? 1 : 2, true);
                return !CANCEL_STR.equals(ans);
            }
            return true;
        }
    }

    /**
     * Validates the cell key with product, vendor or customer validation
     * through VERF.MATRIX.ALL.CELL.ID.
     */
    public class CellValidation extends Validation {

        /**
         * Delegate swapped in validate for the entry context; the paging and mode methods below
         * pass through to it.
         */
        private Validation validation = new Validation();
        private String[] validationModes;

        public CellValidation() {

            // Base string until validate sets the real one on the delegate.
            super.setValidationString("S:VERF.MATRIX.ALL.CELL.ID");
        }

        @Override
        public int getDefaultHelpMode() {
            // The next mode after the current one when it exists: e.g. mode "1" with 3 modes gives
            // 2; otherwise 0.
            if (validationModes != null && Tools.uniInt(getValidationMode()) + 1 < validationModes.length) {
                return Tools.uniInt(getValidationMode()) + 1;
            }
            else {
                return 0;
            }
        }

        @Override
        public int validate(InputField field, Object word, boolean help, String validation_mode) {
            String inputText = word.toString();
            boolean removeModeTabs = false;
            // A cc search keys products, a buy search keys vendors, any other keys customers; the
            // delegate and its mode tabs change only when the kind changes.
            if (QuickMatrixMaintenance.this.get_type == CC_ENTERED) {
                if (!(validation instanceof ProductValidation)) {
                    validation = new ProductValidation();
                    validationModes = validation.getValidationModes();
                    field.getPopupMenu().setValidationModes(validationModes);
                }
                // Product entries starting with "!" or "/" hide the mode tabs, and customer
                // entries starting with "!", "#" or "^" do too.
                removeModeTabs = inputText.startsWith("!") || inputText.startsWith("/");
            }
            else if (QuickMatrixMaintenance.this.getType() == BUY_MATRIX) {
                if (!(validation instanceof VendorValidation)) {
                    validation = new VendorValidation();
                    validationModes = validation.getValidationModes();
                    field.getPopupMenu().setValidationModes(validationModes);
                }
            }
            else {
                if (!(validation instanceof CustomerValidation)) {
                    validation = new CustomerValidation();
                    validationModes = validation.getValidationModes();
                    field.getPopupMenu().setValidationModes(validationModes);
                }
                removeModeTabs = inputText.startsWith("!") || inputText.startsWith("#") || inputText.startsWith("^");
            }
            // Tabs are hidden or restored only when their state must change.
            if (removeModeTabs && validationModes.length > 0) {
                validationModes = new String[0];
                field.getPopupMenu().setValidationModes(validationModes);
            }
            else if (!removeModeTabs && validationModes.length == 0) {
                validationModes = validation.getValidationModes();
                field.getPopupMenu().setValidationModes(validationModes);
            }

            //setValidation and conversion in validate, after we know type
            EDynArray opts = new EDynArray();
            // Class level, get_type and matrix type go as sub-values 1 to 3 after the routine name
            // in the validation string.
            opts.set(1, 1, 1, QuickMatrixMaintenance.this.cc_level);
            opts.set(1, 1, 2, QuickMatrixMaintenance.this.get_type);
            opts.set(1, 1, 3, QuickMatrixMaintenance.this.getType());
            validation.setValidationString(
                "S:VERF.MATRIX.ALL.CELL.ID," + opts.get().toString());
            validation.setConversion("");
            setInitialValidationMode(validation_mode);
            // Focus returns to the field after validation.
            int result = validation.validate(field, word, help, validation_mode);
            if(field.getPopupMenu().isVisible()) {
                field.getPopupMenu().repaint();
            }
            field.requestFocus();
            return result;
        }

        @Override
        public EDynArray getAllRecordIds() {
            return validation.getAllRecordIds();
        }

        @Override
        public EDynArray getPage(int start) {
            return validation.getPage(start);
        }

        @Override
        public EDynArray getHeaderInfo() {
            return validation.getHeaderInfo();
        }

        @Override
        public String getValidationMode() {
            return validation.getValidationMode();
        }

        @Override
        public boolean validationModeChanged() {
            return validation.validationModeChanged();
        }
    }

    /**
     * Shows N/A for rows with a key but without a constant formula
     */
    public class QuickMatrixCurrencyRenderer extends EclipseDisplayRenderer {

        @Override
        protected void setEditorValue(EDynArray value) {
            // Rows with a key but no "$" formula show "N/A"; empty rows render normally.
            if (matrix_table.getDisplayValueAtAbsolute(row, 0).isEmpty() ||
                hasConstantFormula(row)) {
                super.setEditorValue(value);
            }
            else {
                getTextLabel().setText("N/A");
            }

        }
    }

    private void loadPriceLineList() {
        // On a failed call the list stays empty and has no "All" entry.
        priceLines = new EDynArray();
        EclipseSubroutine sub = new EclipseSubroutine("PHYS.PLINE.GET.IDS", 1);
        try {
            sub.call();
            priceLines = new EDynArray(sub.getArg(0));
        }
        catch (Exception ex) {
            LOGGER.error("Failure to call PHYS.PLINE.GET.IDS", ex);
            return;
        }
        // "All" is inserted first, matching the default set on pline_field.
        priceLines.insert(1, 1, "All");
    }

    /**
     * Disabling menu items based on whether product or group is selected
     */
    private void setDisableMenus() {
        // Get the matrix id for the ProdGroup
        int row = matrix_table.getSelectedRow();
        // Only a key starting with "G" enables the group product items.
        String matrix_id = matrix_table.getIDValueAt(row, 0);
        Boolean isGroup = false;
        if (matrix_id.startsWith("G")) {
            isGroup = true;

        }
        products_group_menu.setEnabled(isGroup);
        products_group_popupitem.setEnabled(isGroup);
    }

    /**
     * Show a dialog that allows users to set the maximum lines (cells)
     * for Quick Buy|Sell Matrix to display.  All Lines returns "0".
     */
    private class MatrixMaxDisplayLinesDialog extends ContentPane {

        /**
         * Value shown when the dialog opens and returned if it is cancelled.
         */
        private String old_minimum;
        private String return_val;
        private NumberInput numInput;
        private EclipseCheckBox allLinesCheckBox;
        private EButton ok;
        private EButton cancel;
        private boolean closeCheck;

        /**
         * Message shown for a count below 2.
         */
        String prompt = "Maximum Matrix Cells to Display (between 2 and " + MAX_LINE_DISPLAY + ") ";

        public MatrixMaxDisplayLinesDialog(String user_min_disp_lines) {
            old_minimum = user_min_disp_lines;
        }

        @Override
        public void initContent() {
            // Empty until OK sets it, so any other close reverts to the old value.
            return_val = "";
            closeCheck = true;
            setLayout(new BorderLayout());
            JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
            p.add(new JLabel("Maximum Display Cells"));
            numInput = new NumberInput("DisplayLines");
            numInput.setValue("" + old_minimum);
            // Counts above MAX_LINE_DISPLAY are not accepted.
            numInput.setMaximumRange(Integer.valueOf(MAX_LINE_DISPLAY).intValue());
            numInput.setPreferredWidth(3);
            p.add(numInput);
            add(p, BorderLayout.NORTH);
            p = new JPanel(new FlowLayout(FlowLayout.CENTER));
            allLinesCheckBox = new EclipseCheckBox("allLines", "All Lines");
            allLinesCheckBox.addActionListener(this);
            p.add(allLinesCheckBox);
            add(p, BorderLayout.CENTER);
            p = new JPanel(new FlowLayout(FlowLayout.CENTER));
            ok = new EButton("OK", "OK", 'O', this);
            cancel = new EButton("Cancel", "Cancel", 'C', this);
            p.add(ok);
            p.add(cancel);
            add(p, BorderLayout.SOUTH);
            setTitle("Maximum Display Cells");
        }

        @Override
        public void frameOpened(EclipseFrameEvent e) {
            // "0" means all lines, so the box starts checked and the number is cleared.
            if (old_minimum.equals("0")) {
                allLinesCheckBox.setSelected(true);
                numInput.setEnabled(false);
                numInput.setDisplayString("");
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if (src.equals(allLinesCheckBox)) {
                if (allLinesCheckBox.isSelected()) {
                    numInput.setEnabled(false);
                }
                else {
                    numInput.setEnabled(true);
                }
            }
            else {
                if (src.equals(ok)) {
                    // All Lines returns "0"; otherwise the typed count.
                    if (allLinesCheckBox.isSelected()) {
                        return_val = "0";
                    }
                    else {
                        return_val = numInput.getID().toUpperCase();
                    }
                }
                if (src.equals(cancel)) {
                    // Cancel turns off the range check in windowCloseAllowed.
                    closeCheck = false;
                }
                closeWindow();
            }

        }

        @Override
        public boolean windowCloseAllowed() {
            //They cancelled - set it back to what it was before.
            if (return_val.equals("")) {
                return_val = "" + old_minimum;
            }
            // Counts below 2 are refused with the field cleared unless cancelled or All Lines is
            // checked; e.g. OK with "1" keeps the dialog open.
            if (Integer.valueOf(return_val).intValue() < 2 && closeCheck && !allLinesCheckBox.isSelected()) {
                EclipseOptionPane.showMessageDialog("ErrNumLines", this, prompt,
                                                    "Incorrect Number of Lines",
                                                    EclipseOptionPane.ERROR_MESSAGE);
                numInput.setID("");
                numInput.requestFocus();
                return false;
            }
            else {
                // Writes the choice back to the screen and returns it to the caller.
                QuickMatrixMaintenance.this.user_min_disp_lines = return_val;
                setReturnValue(return_val);
                return true;
            }
        }
    }

}
