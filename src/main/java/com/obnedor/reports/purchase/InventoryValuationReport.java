/*
 * Builds and runs the Swing input screen for an inventory valuation report. buildComponents
 * assembles three tabs of driver fields. reportFrameOpened fills them from the user's saved screen
 * settings, or from a stored report read through PH.READ.ARGS when a system queue ID was given.
 * getParameterList flattens them into the delimited parameter string used for a run. The cost
 * basis returned for the current column layout decides which FIFO-COST and consignment fields are
 * enabled, while the consignment and DTS selectors keep one another consistent. Values pass
 * through the default* fields in both directions, and in queue mode a changed flag guards closing
 * without saving.
 */
package com.obnedor.reports.purchase;

import com.obnedor.AddOnProducts;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiInputDialogProperties;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.RankInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Acts as its own listener: menu items, queue-mode radio buttons and one page-break box report to
 * actionPerformed, while most input fields report to inputValueChanged. The widget fields are
 * created only by buildComponents and its panel builders, so methods that touch them,
 * reportFrameOpened included, depend on that having run first.
 */
public class InventoryValuationReport extends AbstractReportPane implements InputChangeListener {


    /** Default as of screen field. */
    private String defaultAsOf = "";

    /** Default cost as of screen field. */
    private String defaultCostAsOf = "";

    /** Default select by screen field. */
    private String defaultSelectBy;

    /** Default cost basis screen field. */
    private String defaultBasis;

    /** Default report type screen field. */
    private String defaultReportType;

    /** Default sort by screen field. */
    private String defaultSortBy;

    /** Default extended value screen field. */
    private String defaultExtVal;

    /** Default non stock screen field. */
    private String defaultNonstock;

    /** Default negative onhand screen field. */
    private String defaultNegOff;

    /** Default zero screen field. */
    private String defaultZero;

    /** Default customer consignment screen field. */
    private String defaultCusCsgn;

    /** Default vendor consignment screen field. */
    private String defaultVenCsgn;

    /** Default DTS screen field. */
    private String defaultDTS;

    /** Default Group by ranks flag. */
    private Boolean defaultGroupRanks;

    /** Default Sub sort by flag. */
    private Boolean defaultSubSortBy;

    /** Default zero average cost by flag. */
    private Boolean defaultAvgCost;

    /** Default product select narrow down list. */
    private String defaultSelectList = "";

    /** Flag indicates whether the extract is required or not. */
    private Boolean runExtract = false;

    /** Flag indicates whether the extract is to be emailed or not. */
    private Boolean extractViaEmail = false;

    /** Flag indicate if multiple cost basis for non FIFO-COST found. */
    private boolean multiNonFifoFound = false;

    /** System queue ID. */
    private String systemQueueID = "";

    /** Schedule report. */
    private EDynArray schedule = new EDynArray();

    /** Flag indicates whether the input fields of the report changed or not. */
    private boolean changed = false;

    /** Default list of all inventory accounts. */
    private String defaultInventoryIds;

    /** Eclipse tabs. */
    private EclipseTabbedPane tabbed_pane;

    /** Branch input. */
    private BranchInputField branch_input;

    /** As of Date. */
    private DateInput as_of_date_input;

    /** Cost as of Date. */
    private DateInput cost_as_of_date_input;

    /** Select by group including product id. */
    private SelectionComboInput select_input;

    /** Extended value input. */
    private NumberInput ext_value_input;

    /** Quantity types. */
    private InputField qty_types_input;

    /** Inventory Accounts. */
    private InputField inventory_accounts_input;

    /** Include nonstock. */
    private EclipseRadioButton nonstock_inc;

    /** Exclude nonstock. */
    private EclipseRadioButton nonstock_ex;

    /** Only nonstock. */
    private EclipseRadioButton nonstock_only;

    /** Include zero onhand. */
    private EclipseRadioButton zero_onhand_inc;

    /** Exclude zero onhand. */
    private EclipseRadioButton zero_onhand_ex;

    /** Include negative quantity. */
    private EclipseRadioButton negative_qty_inc;

    /** Exclude negative quantity. */
    private EclipseRadioButton negative_qty_ex;

    /** Only negative quantity. */
    private EclipseRadioButton negative_qty_only;

    /** Report mode. */
    private InputField report_mode;

    /** Sort By. */
    private InputField sort_by;

    /** Group by rank flag. */
    private EclipseCheckBox group_by_rank;

    /** Zero average costs flag. */
    private EclipseCheckBox zero_avg_costs;

    /** Subtotal on sort by flag. */
    private EclipseCheckBox subtotal;

    /** Vendor consignment. */
    private InputField ven_consign_input;

    /** Customer consignment. */
    private InputField cus_consign_input;

    /** Consignment vendor. */
    private InputField consign_vendor_input;

    /** Consignment customer. */
    private InputField consign_cust_input;

    /** Direct Through Stock. */
    private InputField dts_input;

    /** Direct Through Stock - Customer. */
    private InputField dts_cust_input;

    /** Direct Through Stock - page break. */
    private EclipseCheckBox dts_page_break;

    /** Customer consign page break. */
    private EclipseCheckBox cus_page_break;

    /** Vendor consign page break. */
    private EclipseCheckBox ven_page_break;

    /** Include the vendor price or not. */
    private EclipseCheckBox show_ven_price;

    /** Number of years to go back on FIFO-COST. */
    private NumberInput hist_years;

    /** Include Adjustments. */
    private EclipseCheckBox incl_adj;

    /**
     * Serves both as the on-screen label and as the key under which the years-back value is saved
     * as its own screen setting, apart from the USER_SCREEN_SETTINGS record; changing the text
     * means values saved under the old key are no longer read.
     */
    private static final String HIST_YEARS_LABEL = "Number Of Years To Go Back On FIFO-COST";

    /**
     * Likewise both the check box text and the screen-setting key for the Include Adjustments
     * flag, which setUserScreenDefaults stores as 1 or 0.
     */
    private static final String INCL_ADJ_LABEL = "Include Adjustments";

    /**
     * Years-back value shown when getScreenSetting returns an empty string for HIST_YEARS_LABEL,
     * that is when nothing has been saved yet.
     */
    private static final String DEF_HIST_YEARS = "5";

    /** Value set to determine if Inventory Modeling is in user's licence codes. */
    private static final int INVENTORY_MODELING = 81;

    /** Value set to determine if OUTBOUND_EMAIL is in user's licence codes. */
    private static final int OUTBOUND_EMAIL = 22;

    /** Rank selection data, will typically pass this array between InputPane and
     * Eclipse routines.
     */
    private EDynArray rank_data;

    /** List of cost basis selected.
     */
    private EDynArray basis_list;

    /** Valid consignment options. */
    private String valid_consign_opts = ",Include,Exclude,Only";


    /** Valid location types. */
    private String valid_qtypes =
            Tools.replace(Tools.getProdLocTypes(3, 0).toString(2), Character.valueOf('\u00fd'), ",");

    /** All quantity types. */
    private String all_qtypes = Tools.getProdLocTypes(3, 0).toString(1);

    /** Cost basis option selected. */
    private enum CostBasisOption {

        /** None. */
        NONE,

        /** Non FIFO-COST only. */
        NON_FIFO,

        /** FIFO-COST only. */
        FIFO,

        /** Both non FIFO-COST and FIFO-COST. */
        BOTH
    }

    /** Logger. */
    private static final Logger LOGGER = Logger.getLogger(InventoryValuationReport.class);

    /** User screen defaults. */
    private static final String USER_SCREEN_SETTINGS = "Inventory Valuation Report Settings";

    /** Screen defaults are field number based (raised). */
    private EDynArray screenDefaults;


    /** Constructor.
     * @param sqID system queue ID.
     * @param sched schedule.
     */
    public InventoryValuationReport(String sqID, EDynArray sched) {
        super(NO_SELECTION_TYPE);
        // Rank criteria start with position 2 set to Any and position 1 empty; the rank dialog and
        // loadReport replace them, and getParameterList writes both positions out as separate
        // fields.
        rank_data = new EDynArray();
        rank_data.set(2, "Any");
        // An empty ID means the screen runs stand-alone; a non-empty one puts many methods here
        // into queue mode, where settings come from the stored report, column layouts are locked
        // and edits are tracked for the close warning.
        systemQueueID = sqID;
        // Kept by reference, so the title that getSchedule fills in is also written into the
        // caller's array.
        schedule = sched;
    }

    /** Constructor. */
    public InventoryValuationReport() {
        // The no-argument form gives stand-alone mode: an empty queue ID and an empty schedule.
        this("", new EDynArray());
    }


    /** Checks if the Inventory Modeling is in user's list of licensed products or not.
     * @return true if Inventory Modeling is in the licensed product codes, false otherwise.
     */
    private boolean hasInventoryModeling() {
        // Read on each call, not cached; used when building the File menu and in
        // runReportAllowed's extract checks.
        return AddOnProducts.isAddOnEnabled(INVENTORY_MODELING);
    }


    /** Checks if the Outbound Email is in user's list of licensed products or not.
     * @return true if Outbound Email is in the licensed product codes, false otherwise.
     */
    private boolean hasOutboundEmail() {
        // Decides whether Extract offers the Email or Holdfile choice and whether getParameterList
        // adds the email part after the XML marker.
        return AddOnProducts.isAddOnEnabled(OUTBOUND_EMAIL);
    }



    @Override
    protected JMenu[] createAdditionalMenus() {

        // actionPerformed looks for the command Product Rank Selection, the same text given to
        // addItem here, so keep the two in step.
        JMenu[] extra_menus = new EMenu[1];

        // Rank Selection Menu
        extra_menus[0] = new EMenu("Rank Selection", 'R');
        ((EMenu)extra_menus[0]).addItem("Product Rank Selection", KeyEvent.VK_R, 0, this);

        return extra_menus;
    }


    @Override
    protected EMenuItem[] addAdditionalFileMenuItems() {

        // Create a new JMenuItem and intializes it with the text and the shortcut key.
        EMenuItem[] item = new EMenuItem[2];

        // Need to create and enable Extract menu option only for if configured.
        item[0] = new EMenuItem("Extract", KeyEvent.VK_R);
        // Both items report to actionPerformed, which tells them apart by the strings Extract and
        // Save Settings.
        item[0].addActionListener(this);
        item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK, false));
        item[0].setParentPane(this);

        // Extract stays in the menu but is disabled unless Inventory Modeling is licensed and the
        // screen runs stand-alone; any queue ID disables it.
        if (!hasInventoryModeling() || !systemQueueID.isEmpty()) {
            item[0].setEnabled(false);
        }

        item[1] = new EMenuItem("Save Settings", KeyEvent.VK_T);
        item[1].addActionListener(this);
        item[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK, false));
        item[1].setParentPane(this);

        return item;
    }


    @Override
    public void actionPerformed(ActionEvent evt) {

        // Commands are matched by exact text. Anything else, such as the queue-mode radio buttons
        // and the customer page-break box registered elsewhere, falls to the last branch and marks
        // the screen changed.
        if (evt.getActionCommand().equals("Product Rank Selection")) {
            //Product Rank Selection was selected
            RankInput rank_input = new RankInput(rank_data);
            // Only an OK result copies the dialog's criteria back, so any other result leaves
            // rank_data as it was; in queue mode the changed flag is raised only if the dialog
            // reports a change.
            String dialog_return = EclipseWindowController.showDialog(this, rank_input, true);
            if (dialog_return.equals("OK")) {
                // If there was a change in data, and this is a non-interactive window, then set
                //  "changed" flag later used to allow the user to save their settings prior to exit.
                if (!systemQueueID.isEmpty() && rank_input.getChanged()) {
                    changed = true;
                }
                rank_data = rank_input.getSelectionCriteria();
            }
        } else if (evt.getActionCommand().equals("Save Settings")) {
            // Copies the screen values into the default* fields and writes them; see
            // setUserScreenDefaults.
            setUserScreenDefaults();
        } else if (evt.getActionCommand().equals("Extract")) {
            // runExtract is raised before validation because runReportAllowed applies its
            // extract-only checks, and getParameterList appends the XML marker, only while it is
            // true. extractViaEmail is cleared so an earlier email choice does not carry over.
            runExtract = true;
            extractViaEmail = false;
            if (runReportAllowed()) {
                /* No preview for extract, set mode to detail */
                report_mode.setValue("Detail");
                // Without Outbound Email the dialog is skipped and the extract always takes the
                // Holdfile route.
                if (hasOutboundEmail()) {
                    String[] choices = {"Email", "Holdfile"};
                    char[] mnemonics = {'E', 'H'};
                    int option = EclipseOptionPane.showOptionDialog("extractVia", this, "",
                            "Send extract via?",
                            EclipseOptionPane.PLAIN_MESSAGE,
                            choices, mnemonics, 0);

                    // The option index follows the choices array: 0 is Email, 1 is Holdfile, and
                    // -1 means the dialog was dismissed, which cancels the run.
                    if (option == -1) {
                        runExtract = false;
                    } else if (option == 0) {
                        extractViaEmail = true;
                    }
                }

                /* Run the extract unless the choice dialog was closed */
                if (runExtract) {
                    // The email extract calls the inherited runReport with 5 and the holdfile
                    // extract with 3.
                    if (extractViaEmail) {
                        runReport(5);
                    } else {
                        runReport(3);
                    }
                }
            }
            // Cleared on every path, whether validation failed, the dialog was dismissed or the
            // run went ahead, so later ordinary runs build no extract parameters. The Detail mode
            // set above is not restored.
            runExtract = false;
        } else {
            // If there was a change in data, and this is a non-interactive window, then set
            //  "changed" flag later used to allow the user to save their settings prior to exit.
            changed = true;
        }
    }


    @Override
    public void reportFrameOpened(EclipseFrameEvent evt) {

        // Stand-alone screens start from the user's saved settings and queue screens from the
        // stored report. Either way the default* fields end up filled, and getReportInfo then
        // pushes them into the widgets.
        if (systemQueueID.isEmpty()) {
            getUserScreenDefaults();
        } else {
            loadReport();
        }
        getReportInfo();
        // Must follow getReportInfo, because the consignment and DTS checks it triggers read the
        // selector values just restored; it also refreshes basis_list from the current layout.
        setDriverFieldsEnabled();
        branch_input.requestFocus();
    }


    /** Loads an existing report for interactive use. */
    protected void loadReport() {
        try {
            // Reads the stored report's arguments for this queue ID. A non-empty argument 0 is
            // treated as an error and stops the load before any field is changed.
            EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
            sbr.setArg(1, systemQueueID);
            sbr.call();

            // Check for error first and display message.
            String err = sbr.getArg(0);
            if (!err.isEmpty()) {
                EclipseOptionPane.showErrorMessage("loadReportError", this,
                        "Can not load report settings.");
                return;
            } else {
                // Both the report options and a local copy take argument 2. Its field 56 supplies
                // the column setup type that checkCostBasisSelected later sends, and its sub-value
                // 4,1 is added to the title.
                report_options.setDRPT(new EDynArray(sbr.getArg(2)));
                EDynArray drpt = new EDynArray(sbr.getArg(2));
                column_setup_type = drpt.get(56).toString();
                super.setTitle(getTitle() + " - Column Layout: "
                        + drpt.get(56, 4, 1).toString());
            }

            // Set Branch data.
            EDynArray branches = new EDynArray(sbr.getArg(4));
            String brList = "";
            String brDisp = "";

            // A branch list starting with $BRLIST$ is resolved again through PH.PARSE.BR.LIST for
            // the stored user, and the resolved IDs and display string replace the stored ones;
            // otherwise the stored values are shown as saved.
            if (branches.get(1, 1).toString().startsWith("$BRLIST$")) {
                String userID = sbr.getArg(3);
                brList = branches.toString();
                brDisp = sbr.getArg(5);
                branches = getCurrentBranches(brList, brDisp, userID);

                // Update display
                branch_input.setID(branches.get(1).toString());
                branch_input.setDisplayString(branches.get(2).toString());
            } else {
                branch_input.setID(branches.toString());
                branch_input.setDisplayString(sbr.getArg(5));
            }

            // Set additional driver data.
            EDynArray selectData = new EDynArray(sbr.getArg(7));
            // Argument numbers here mirror getParameterList's field order offset by three: branch
            // list field 1 is read from argument 4, the additional-options field 12 from argument
            // 15 and the group flags field 15 from argument 18. A change to either layout needs
            // the matching change in the other.
            EDynArray incExcData = new EDynArray(sbr.getArg(12));
            EDynArray miscData = new EDynArray(sbr.getArg(17));
            EDynArray groupRankData = new EDynArray(sbr.getArg(18));

            defaultAsOf = sbr.getArg(6);
            // Argument 7 holds the select list and the select-by type as parts 1 and 2; the list
            // is raised here, while getParameterList lowers it on the way out.
            defaultSelectList = selectData.get(1, 1).raiseString(1);
            defaultSelectBy = selectData.get(1, 2).toString();
            defaultBasis = Tools.raise(sbr.getArg(8).toString());
            defaultCostAsOf = sbr.getArg(14);
            defaultReportType = sbr.getArg(9);
            defaultSortBy = sbr.getArg(10);
            // Flags come back as text and pass through Tools.uniBoolean; group by ranks and
            // subtotal share argument 18 as parts 1 and 2.
            defaultGroupRanks = Tools.uniBoolean(groupRankData.get(1, 1).toString());
            defaultSubSortBy = Tools.uniBoolean(groupRankData.get(1, 2).toString());
            defaultNonstock = incExcData.get(1, 1).toString();
            defaultExtVal = sbr.getArg(11);
            defaultNegOff = incExcData.get(1, 2).toString();
            defaultZero = incExcData.get(1, 3).toString();
            defaultAvgCost = Tools.uniBoolean(miscData.get(1, 4).toString());
            defaultInventoryIds = Tools.raise(miscData.get(1, 3).toString());
            // Quantity types go through qtyTypesDisplay, which also drops the consignment codes
            // before display.
            qtyTypesDisplay(new EDynArray(sbr.getArg(13)));
            // Rank criteria are split across argument 16 and part 1 of argument 17, matching the
            // two rank fields that getParameterList writes.
            rank_data.set(1, sbr.getArg(16));
            rank_data.set(2, miscData.get(1, 1).toString());

            // Add on driver data.
            EDynArray addlData = new EDynArray(sbr.getArg(15));
            // The selectors are set first because the branches below choose which party to restore
            // by testing their IDs.
            ven_consign_input.setValue(addlData.get(1, 1, 1));
            cus_consign_input.setValue(addlData.get(1, 1, 2));
            dts_input.setValue(addlData.get(1, 1, 10));

            // At most one party ID is restored, tested in the order vendor, customer, DTS. Vendor
            // and customer share part 3, while the DTS customer sits in part 12, as
            // getParameterList writes them.
            if (ven_consign_input.getID().equals("Only")) {
                // Vendor number.
                String vendorID = addlData.toString(1, 1, 3);
                if (!vendorID.isEmpty()) {
                    // The ENTITY record's first field is used as the display name; if the record
                    // is missing, the ID itself is shown.
                    EDynArray name = Tools.readRecord("ENTITY", vendorID, 1);
                    if (name == null) {
                        name = new EDynArray(vendorID);
                    }
                    consign_vendor_input.setValue(vendorID, name.toString());
                }

            } else if (cus_consign_input.getID().equals("Only")) {
                // Get customer number.
                String customerID = addlData.toString(1, 1, 3);
                if (!customerID.isEmpty()) {
                    EDynArray name = Tools.readRecord("ENTITY", customerID, 1);
                    if (name == null) {
                        name = new EDynArray(customerID);
                    }
                    consign_cust_input.setValue(customerID, name.toString());
                }

            } else if (dts_input.getID().equals("Only")) {
                // Get customer number.
                String customerID = addlData.toString(1, 1, 12);
                if (!customerID.isEmpty()) {
                    EDynArray name = Tools.readRecord("ENTITY", customerID, 1);
                    if (name == null) {
                        name = new EDynArray(customerID);
                    }
                    dts_cust_input.setValue(customerID, name.toString());
                }
            }

            // Page Breaks.
            if (addlData.get(1, 1, 4).toBoolean()) {
                ven_page_break.setSelected(true);
            } else {
                ven_page_break.setSelected(false);
            }

            if (addlData.get(1, 1, 5).toBoolean()) {
                cus_page_break.setSelected(true);
            } else {
                cus_page_break.setSelected(false);
            }

            // Show Vendor Price.
            if (addlData.get(1, 1, 7).toBoolean()) {
                show_ven_price.setSelected(true);
            } else {
                show_ven_price.setSelected(false);
            }

            // Number of Years to go back on FIFO-COST.
            hist_years.setValue(addlData.get(1, 1, 8));

            // Include Adjustments.
            if (addlData.get(1, 1, 9).toBoolean()) {
                incl_adj.setSelected(true);
            } else {
                incl_adj.setSelected(false);
            }

            // DTS Page break
            if (addlData.get(1, 1, 11).toBoolean()) {
                dts_page_break.setSelected(true);
            } else {
                dts_page_break.setSelected(false);
            }
        } catch (Exception e) {
            // A failure is only logged. Fields set before it keep their new values and the rest
            // keep their prior ones, which getReportInfo then applies.
            LOGGER.error(this, e);
        }
    }


    /** Process the Quantity types.
     * @param qtyTypes List of quantity types selected.
     */
    public void qtyTypesDisplay(EDynArray qtyTypes) {
        // C and V are the codes getParameterList adds from the customer and vendor consignment
        // selectors. They are removed, each at most once, so the quantity types field shows only
        // the types chosen there.
        int pos = Tools.locate("C", qtyTypes, 1, 1);
        if (pos > 0) {
            qtyTypes.delete(1, pos);
        }

        pos = Tools.locate("V", qtyTypes, 1, 1);
        if (pos > 0) {
            qtyTypes.delete(1, pos);
        }

        // A list equal to all types is shown blank, which getParameterList turns back into all
        // types, so a blank field and a full list produce the same run.
        if (qtyTypes.toString().equals(all_qtypes)) {
            qty_types_input.setValue("");
        } else if (qtyTypes.dcount(1) > 1) {
            qty_types_input.setValue(qtyTypes);
        } else {
            // A single type is located in the list of all type codes, and the display name at
            // the same position is shown.
            pos = Tools.locate(qtyTypes.get(1, 1), new EDynArray(all_qtypes), 1, 1);
            if (pos > 0) {
                String ltypes = valid_qtypes.replace(',', '\u00fd');
                EDynArray dispTypes = new EDynArray(ltypes);
                qty_types_input.setValue(dispTypes.toString(1, pos));
            }
        }
    }


    /** Fills the branch user defaults.
     * @param brList  branch list.
     * @param brDisp        branch display.
     * @param userID   user id.
     * @return EDynArray    list of branches.
     */
    public EDynArray getCurrentBranches(String brList, String brDisp, String userID) {

        // Positions 1 and 2 of the result hold the resolved branch IDs and display string; on any
        // failure the array is returned empty after logging.
        EDynArray branches = new EDynArray();
        try {
            EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST", 1);
            EDynArray args = new EDynArray();
            // The routine takes one argument array: user ID at 3, list at 10 and display at 11.
            // The resolved list and display are read back from the same positions 10 and 11.
            args.set(3, userID);
            args.set(10, brList);
            args.set(11, brDisp);
            sbr.setArg(0, args);
            sbr.call();

            args = new EDynArray(sbr.getArg(0));
            branches.set(1, args.get(10));
            branches.set(2, args.get(11));
        } catch (Exception e) {
            LOGGER.error(this, e);
        }

        return branches;
    }


    @Override
    public void postFileMenuAction(MenuAction action) {
        // The cost basis that drives enabling is fetched for column_setup_type, so the fields are
        // re-evaluated after a layout switch.
        if (action == MenuAction.SWITCH_LAYOUT) {
            setDriverFieldsEnabled();
        }
    }

    @Override
    protected void showColumnSelection() {
        super.showColumnSelection();
        // Re-evaluated after the base column dialog returns, for the same reason as after a layout
        // switch.
        setDriverFieldsEnabled();

    }

    @Override
    public boolean promptForColumnLayoutWhenLoading() {
        // If running as a query - the user can't select a layout, it would have to be edited
        if (!systemQueueID.isEmpty()) {
            return false;
        }
        return true;
    }


    @Override
    public boolean columnSelectionAllowed() {
        // Any report that has a 'SystemQueueID' value (i.e. the report ID if the report is run as a queue or query)
        // does not allow the user to select the column setup type.
        if (!systemQueueID.isEmpty()) {
            return false;
        }
        return true;
    }




    /** Creates the display settings panel.
     * @return JPANEL with display settings panel.
     */
    private JPanel createDisplaySettingsPanel() {

        // The leading comma puts an empty entry first in the options. Summary is only the starting
        // value until getReportInfo applies the default. inputValueChanged has no branch for this
        // field beyond the queue-mode change flag.
        report_mode = new InputField("Mode", new DataValidation(",Summary,Summary by Branch,Summary"
                + " by Branch (No Totals),Summary by Product,Detail,Detail by Branch"), 30, true);
        report_mode.setValue("Summary");
        report_mode.addInputChangeListener(this);


        ext_value_input = new NumberInput("ext_value_input");
        ext_value_input.setPreferredWidth(3);

        // IDs and display labels are parallel lists that differ only in the last entry, Prod GL
        // Code shown as Product GL Code; setReportInfo saves the ID and the display text together.
        sort_by = new InputField("Sort By",
                new DataValidation(new EDynArray("Price Line" + "\u00fd" + "Buy Line"
                        + "\u00fd" + "Sell Group" + "\u00fd" + "Buy Group"
                        + "\u00fd" + "Prod GL Code"),
                        new EDynArray("Price Line" + "\u00fd" + "Buy Line"
                              + "\u00fd" + "Sell Group" + "\u00fd" + "Buy Group"
                              + "\u00fd" + "Product GL Code")), 20, true);

        sort_by.setValue("Price Line");

        // Its listener is added in both modes because inputValueChanged ties Subtotal's enabling
        // to this box; the other display fields listen only in queue mode, to mark changes.
        group_by_rank = new EclipseCheckBox("Group by Rank", "Group by Ranks", false);
        group_by_rank.addInputChangeListener(this);

        subtotal = new EclipseCheckBox("Subtotal on Sort By", "Subtotal on Sort By", true);

        zero_avg_costs = new EclipseCheckBox("Zero Average Costs", "Show $0 Average Costs", false);

        if (!systemQueueID.isEmpty()) {
            ext_value_input.addInputChangeListener(this);
            sort_by.addInputChangeListener(this);
            subtotal.addInputChangeListener(this);
            zero_avg_costs.addInputChangeListener(this);
        }

        InputPanel rank_panel = new InputPanel(new Insets(0, 0, 0, 0));

        InputPanel input_panel = new InputPanel();
        input_panel.add("Report Type ", report_mode);
        input_panel.add("Only Detail Extended Values Over", ext_value_input);
        input_panel.add("Sort By", sort_by);
        input_panel.add(group_by_rank, rank_panel);
        input_panel.add(subtotal);
        input_panel.add(zero_avg_costs);

        JPanel display_panel = new JPanel(new BorderLayout());
        display_panel.add(input_panel, BorderLayout.NORTH);

        return display_panel;
    }


    /** Creates the Product selection panel.
     * @return JPanel with Product selection panel.
     */
    private JPanel createProductSelectPanel() {

        // The multi-value conversion uses the same table spec as the single one, and getReportInfo
        // converts the stored IDs with that spec to get their display text.
        Validation inventory_accounts_val =
                new Validation("S:VERF.GL,ALL~INVP~~1~1", "TGENLED;X;3;3");
        inventory_accounts_val.setMultiConversion("TGENLED;X;3;3");

        branch_input = new BranchInputField("Branch", 20, true, false, true);

        branch_input.setPreferredWidth(10);

        as_of_date_input = new DateInput("As of Date", true);

        cost_as_of_date_input = new DateInput("Cost As of Date", true);

        // A comma is prepended to the comma-joined type names, so the list starts with an empty
        // entry; a blank field means all types.
        qty_types_input = new InputField("Qty Types", new DataValidation("," + valid_qtypes),
                                            20, true, "Quantity Types", "");
        qty_types_input.setPreferredWidth(15);

        inventory_accounts_input = new InputField("Inventory Accounts", inventory_accounts_val, 20,
                                                    true, "Inventory Accounts", "");

        // Select by data.
        EDynArray selections =
                new EDynArray("Price Line" + "\u00fe" + "Buy Line"
                        + "\u00fe" + "Buy Group" + "\u00fe"
                        + "Sell Group" + "\u00fe" + "Product"
                        + "\u00fe" + "Product Lifecycle");

        // selections, vals, the dialog titles and multiProps are parallel six-entry arrays matched
        // by index, so an entry added to one needs its partners in the others. Buy Group and Sell
        // Group use the same validation.
        Validation[] vals = {
                new Validation("F:PRICE.LINE", "MCU"),
                new Validation("F:BUY.LINE", "MCU"),
                new Validation("PRICE-GRP,1", ""),
                new Validation("PRICE-GRP,1", ""),
                new ProductValidation(),
                new Validation("S:VERF.LIFECYCLE", "TPRODUCT.LIFECYCLE;X;1;1")
       };

        // Only Price Line and Buy Line get a multi-select dialog backed by
        // JAVA.PHYS.PLINE.GET.IDS; their third object argument differs, empty for price lines and
        // 1 for buy lines.
        MultiInputDialogProperties[] multiProps = {
                new MultiInputDialogProperties(2, true, "JAVA.PHYS.PLINE.GET.IDS",
                                        new Object[] {"", "", ""}, "PLINES"),
                new MultiInputDialogProperties(2, true, "JAVA.PHYS.PLINE.GET.IDS",
                                        new Object[] {"", "", "1"}, "BLINES"),
                new MultiInputDialogProperties(1, false, null, null, null),
                new MultiInputDialogProperties(1, false, null, null, null),
                new MultiInputDialogProperties(1, false, null, null, null),
                new MultiInputDialogProperties(1, false, null, null, null)
            };

        select_input = new SelectionComboInput("select_input", selections, "Select By", vals,
                                                 true,
                                                 new String[] {"Price Lines", "Buy Lines",
                                                                 "Buy Groups", "Sell Groups",
                                                                 "Product", "Product Lifecycle"},
                                                 multiProps);


        select_input.getInputField().setHelpID("buy_price_line_select");

        // In queue mode these fields report to inputValueChanged, which only raises the changed
        // flag for them.
        if (!systemQueueID.isEmpty()) {
            branch_input.addInputChangeListener(this);
            as_of_date_input.addInputChangeListener(this);
            cost_as_of_date_input.addInputChangeListener(this);
            qty_types_input.addInputChangeListener(this);
            inventory_accounts_input.addInputChangeListener(this);
        }


        // Get All Inventory ids, record if not already retrieved
        try {
            // Called on every build, but its result replaces defaultInventoryIds only while that
            // is still null; a failure is logged and leaves the value as it was.
            EclipseSubroutine inv_subr = new EclipseSubroutine("INV.DVR.INV.VALUE.GET.GL", 3);

            inv_subr.call();

            if (defaultInventoryIds == null) {
                defaultInventoryIds = inv_subr.getArg(0);
            }
        } catch (Exception e1) {
            LOGGER.error("Failed to complete call to subroutine INV.DVR.INV.VALUE.GET.GL.", e1);
        }

        InputPanel input_panel = new InputPanel();
        input_panel.add("Branch", branch_input);
        input_panel.add("As of Date", as_of_date_input);
        input_panel.add(select_input.getSelectionBox(), select_input.getInputField());
        input_panel.add("Cost As of Date", cost_as_of_date_input);
        input_panel.add("Quantity Types (Blank = All)", qty_types_input);
        input_panel.add("Inventory Accounts to Include", inventory_accounts_input);

        JPanel product_select_panel = new JPanel(new BorderLayout());
        product_select_panel.add(input_panel, BorderLayout.NORTH);
        // The Nonstock, Negative and Zero radio groups sit below the labelled inputs.
        product_select_panel.add(createButtonSets(), BorderLayout.CENTER);

        return product_select_panel;
    }


    /** Creates additional pane for additional driver fields.
     * @return JPanel additional driver fields.
     */
    private JPanel createAdditionalPanel() {

        // Vendor Consignment
        DataValidation consign_validation = new DataValidation(valid_consign_opts);

        // Starts at Exclude; the check calls near the end of this method depend on that starting
        // value.
        ven_consign_input = new InputField("Vendor Consignment", consign_validation, 10, false);
        ven_consign_input.addInputChangeListener(this);
        ven_consign_input.setValue("Exclude");
        ven_consign_input.setPreferredWidth(10);

        ven_page_break = new EclipseCheckBox("Vendor Page Break", "Page Break");
        show_ven_price = new EclipseCheckBox("Show Consignment Vendor Price", "Show Price");


        // cus_p holds the vendor row (selector, spacer, page break, spacer, price box) and ven_p
        // below holds the customer row; only the order in which they are added to p decides
        // placement.
        JPanel cus_p = new JPanel(new GridBagLayout());
        GridBagConstraints c = Tools.createConstraints();
        c.insets = new Insets(0, 0, 0, 0);
        c.gridy = 0;
        c.weightx = 1.0;
        cus_p.add(ven_consign_input, c);
        c.weightx = 0.0;
        c.gridx++;
        cus_p.add(new JLabel("    "), c);
        c.gridx++;
        cus_p.add(ven_page_break, c);
        c.weightx = 0.0;
        c.gridx++;
        cus_p.add(new JLabel("    "), c);
        c.gridx++;
        cus_p.add(show_ven_price, c);

        consign_vendor_input = new InputField("Vendor", new Validation("S:VERF.VEN.SF", ""),
                                                20, true);

        // Customer Consignment
        Validation cus_validation = new Validation("S:VERF.CUS.ST", "");

        consign_cust_input = new InputField("Consignment Customer", cus_validation, -1, true);

        cus_consign_input = new InputField("Customer Consignment", consign_validation, 10, false);
        cus_consign_input.setValue("Exclude");
        consign_cust_input.setPreferredWidth(10);
        cus_consign_input.addInputChangeListener(this);

        cus_page_break = new EclipseCheckBox("Customer Page Break", "Page Break");
        JPanel ven_p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.insets = new Insets(0, 0, 0, 0);
        gc.gridy = 0;
        gc.weightx = 1.0;
        ven_p.add(cus_consign_input, gc);
        gc.weightx = 0.0;
        gc.gridx++;
        ven_p.add(new JLabel("    "), gc);
        gc.gridx++;
        ven_p.add(cus_page_break, gc);


        InputPanel p = new InputPanel();
        p.add(new JLabel("Vendor Consignment"), cus_p);
        p.add(new JLabel("Consignment Vendor"), consign_vendor_input);
        p.add(new JLabel("Customer Consignment"), ven_p);
        p.add(new JLabel("Consignment Customer"), consign_cust_input);

        p.setBorder(BorderFactory.createTitledBorder(
                "Additional Consigned Product Selection"));

        if (!systemQueueID.isEmpty()) {
            ven_page_break.addInputChangeListener(this);
            show_ven_price.addInputChangeListener(this);
            consign_vendor_input.addInputChangeListener(this);
            consign_cust_input.addInputChangeListener(this);
            // This box gets an action listener rather than an input-change listener, so in queue
            // mode its clicks reach actionPerformed's fallback branch, which sets changed.
            cus_page_break.addActionListener(this);
        }

        // These run before createDTSPanel builds the DTS fields. They work only because both
        // selectors hold Exclude here; the Only branches would use dts_input and dts_cust_input
        // while they are still null.
        checkVenConsignment();
        checkCusConsignment();

        // Consignment, Direct Through Stock and FIFO-COST panels
        JPanel consign_panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = Tools.createConstraints();
        // The consignment group, the DTS panel and the FIFO-COST panel are stacked in rows 0 to 2
        // of one column.
        gbc.insets = new Insets(7, 5, 7, 5);

        gbc.gridy = 0;
        gbc.weightx = 1.0;
        consign_panel.add(p, gbc);
        gbc.gridy++;
        consign_panel.add(createDTSPanel(), gbc);
        gbc.gridy++;
        consign_panel.add(createFIFOInfoPanel(), gbc);

        return consign_panel;
    }


    /** Creates the direct through stock panel.
     * @return JPANEL with direct through stock panel.
     */
    private JPanel createDTSPanel() {

        // Direct Through Stock
        DataValidation dts_validation = new DataValidation(",Include,Exclude,Only");
        // Starts at Exclude, so checkDTS below disables the customer and page-break fields. Unlike
        // the consignment selectors' other fields, its listener is attached in both modes.
        dts_input = new InputField("Direct Through Stock", dts_validation, 10, false);
        dts_input.addInputChangeListener(this);
        dts_input.setValue("Exclude");
        dts_input.setPreferredWidth(10);

        Validation cus_validation = new Validation("S:VERF.CUS.ST", "");
        dts_cust_input = new InputField("DTS Customer", cus_validation, -1, true);
        dts_cust_input.addInputChangeListener(this);
        dts_cust_input.setPreferredWidth(30);

        dts_page_break = new EclipseCheckBox("DTS Page Break", "Page Break");

        if (!systemQueueID.isEmpty()) {
            dts_input.addInputChangeListener(this);
            dts_cust_input.addInputChangeListener(this);
            dts_page_break.addInputChangeListener(this);
        }

        // All consignment fields exist by now, so any branch of checkDTS can run here.
        checkDTS();

        JPanel dts_p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.insets = new Insets(0, 0, 0, 0);
        gc.gridy = 0;
        gc.weightx = 1.0;
        dts_p.add(dts_input, gc);
        gc.weightx = 0.0;
        gc.gridx++;
        dts_p.add(new JLabel("    "), gc);
        gc.gridx++;
        dts_p.add(dts_page_break, gc);

        InputPanel p = new InputPanel();
        p.add(new JLabel("Direct Through Stock    "), dts_p);
        p.add(new JLabel("Customer"), dts_cust_input);

        p.setBorder(BorderFactory.createTitledBorder(
                "Additional Direct Through Stock Selection"));

        return p;
    }

    /** Create the FIFO-COST Information panel.
    * @return JPanel for FIFO-COST info.
    */
    private JPanel createFIFOInfoPanel() {

        // Negatives are refused, and the value starts from the saved setting or from
        // DEF_HIST_YEARS when none is saved. Both FIFO-COST settings are read at build time rather
        // than in getUserScreenDefaults, so they also apply in queue mode until loadReport
        // overwrites them.
        hist_years = new NumberInput(HIST_YEARS_LABEL);
        hist_years.setPreferredWidth(3);
        hist_years.setNegativesAllowed(false);
        String saved_years_back = getScreenSetting(HIST_YEARS_LABEL);
        hist_years.setValue("".equals(saved_years_back) ? DEF_HIST_YEARS : saved_years_back);

        incl_adj = new EclipseCheckBox(INCL_ADJ_LABEL, INCL_ADJ_LABEL);
        String saved_incl_adj = getScreenSetting(INCL_ADJ_LABEL);

        incl_adj.setSelected(Tools.uniBoolean(saved_incl_adj));

        if (!systemQueueID.isEmpty()) {
            hist_years.addInputChangeListener(this);
            incl_adj.addInputChangeListener(this);
        }

        InputPanel p = new InputPanel();
        p.add(new JLabel(HIST_YEARS_LABEL), hist_years);
        p.add(incl_adj);

        p.setBorder(BorderFactory.createTitledBorder(
            "Additional FIFO-COST Selection Criteria"));

        return p;
    }


    /** Enable/disable driver fields. */
    protected void setDriverFieldsEnabled() {

        // Calls the cost-basis subroutine each time, which also refreshes basis_list and
        // multiNonFifoFound.
        CostBasisOption basisOption = checkCostBasisSelected();

        // The years-back and adjustments fields are usable only when FIFO-COST is among the bases.
        if (basisOption == CostBasisOption.BOTH || basisOption == CostBasisOption.FIFO) {
            hist_years.setEnabled(true);
            incl_adj.setEnabled(true);
        } else {
            hist_years.setEnabled(false);
            incl_adj.setEnabled(false);
        }

        // Consignment and DTS apply only with a non FIFO-COST basis. When they are enabled, the
        // three checks re-apply each selector's rules, and their order matters because a selector
        // at Only forces the others to Exclude. For example, with vendor at Only,
        // checkVenConsignment sets customer and DTS to Exclude, so the next two checks take their
        // Exclude branches. When they are disabled, every dependent field is switched off but its
        // value is kept.
        if (basisOption == CostBasisOption.BOTH || basisOption == CostBasisOption.NON_FIFO) {
            ven_consign_input.setEnabled(true);
            cus_consign_input.setEnabled(true);
            dts_input.setEnabled(true);
            checkVenConsignment();
            checkCusConsignment();
            checkDTS();
        } else {
            ven_consign_input.setEnabled(false);
            ven_page_break.setEnabled(false);
            show_ven_price.setEnabled(false);
            consign_vendor_input.setEnabled(false);
            consign_cust_input.setEnabled(false);
            cus_consign_input.setEnabled(false);
            cus_page_break.setEnabled(false);
            dts_input.setEnabled(false);
            dts_page_break.setEnabled(false);
            dts_cust_input.setEnabled(false);
        }

    }


    /** Gets the Nonstock type.
     * @return String Non stock type.
     */
    private String getNonStockType() {
        // Returns the label of the selected option; the empty string comes back only when no
        // button in the group is selected.
        if (nonstock_inc.isSelected()) {
            return "Include";
        } else if (nonstock_ex.isSelected()) {
            return "Exclude";
        } else if (nonstock_only.isSelected()) {
            return "Only";
        }
        return "";
    }


    /** Gets the Negative type.
     * @return String Negative type.
     */
    private String getNegativeType() {
        if (negative_qty_inc.isSelected()) {
            return "Include";
        } else if (negative_qty_ex.isSelected()) {
            return "Exclude";
        } else if (negative_qty_only.isSelected()) {
            return "Only";
        }
        return "";
    }


    /** Gets the Zero type.
     * @return String Zero type.
     */
    private String getZeroType() {
        // The zero group has only two options, so Only is never returned.
        if (zero_onhand_inc.isSelected()) {
            return "Include";
        } else if (zero_onhand_ex.isSelected()) {
            return "Exclude";
        }
        return "";
    }

    /**
    Processes Input Change Event.
    @param evt InputChangeEvent raised after user input lose focus or press enter.
    */
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        // If there was a change in data, and this is a non-interactive window, then set
        //  "changed" flag later used to allow the user to save their settings prior to exit.
        if (!systemQueueID.isEmpty()) {
            // Raised before the source-specific handling, so in queue mode fields with no branch
            // below, such as dates and branches, still count as edits.
            changed = true;
        }

        Object src = evt.getSource();

        // Each selector applies its enabling rules first, then moves focus: to the party field for
        // Include, to the page break for Only, otherwise to the next section (vendor to customer,
        // customer to DTS, DTS to years back).
        if (src.equals(ven_consign_input)) {
            checkVenConsignment();

            if (ven_consign_input.getID().equals("Include")) {
                consign_vendor_input.requestFocus();
            } else if (ven_consign_input.getID().equals("Only")) {
                ven_page_break.requestFocus();
            } else {
                cus_consign_input.requestFocus();
            }

        } else if (src.equals(cus_consign_input)) {
            checkCusConsignment();

            if (cus_consign_input.getID().equals("Include")) {
                consign_cust_input.requestFocus();
            } else if (cus_consign_input.getID().equals("Only")) {
                cus_page_break.requestFocus();
            } else {
                dts_input.requestFocus();
            }

        } else if (src.equals(dts_input)) {
            checkDTS();

            if (dts_input.getID().equals("Include")) {
                dts_cust_input.requestFocus();
            } else if (dts_input.getID().equals("Only")) {
                dts_page_break.requestFocus();
            } else {
                hist_years.requestFocus();
            }
        } else if (src.equals(group_by_rank)) {
            // Subtotal can be turned off only while grouping by rank; unchecking the group forces
            // Subtotal on and locks it, the same rule getReportInfo applies on load.
            if (group_by_rank.isSelected()) {
                subtotal.setEnabled(true);
            } else {
                subtotal.setSelected(true);
                subtotal.setEnabled(false);
            }
        }

    }


    /** Sets the Vendor Consignment enabled or disabled.
     * @param enabled indicates whether the fields should be enabled or disabled.
     */
    private void setVenConsignEnabled(boolean enabled) {
        // Disabling also clears Show Price, so a disabled box never sends 1 from getParameterList.
        consign_vendor_input.setEnabled(enabled);
        show_ven_price.setEnabled(enabled);

        if (!enabled) {
            show_ven_price.setSelected(false);
        }

        // The page break is offered only for Only, and is cleared whenever it is not offered.
        if (enabled && ven_consign_input.getID().equals("Only")) {
            ven_page_break.setEnabled(true);
        } else {
            ven_page_break.setEnabled(false);
            ven_page_break.setSelected(false);
        }
    }


    /** Sets the Customer Consignment enabled or disabled.
     * @param enabled indicates whether the fields should be enabled or disabled.
     */
    private void setCusConsignEnabled(boolean enabled) {
        consign_cust_input.setEnabled(enabled);

        // Same page-break rule as for vendor consignment.
        if (enabled && cus_consign_input.getID().equals("Only")) {
            cus_page_break.setEnabled(true);
        } else {
            cus_page_break.setEnabled(false);
            cus_page_break.setSelected(false);
        }
    }


    /** Sets the DTS enabled or disabled.
     * @param enabled indicates whether the fields should be enabled or disabled.
     */
    private void setDTSEnabled(boolean enabled) {
        dts_cust_input.setEnabled(enabled);

        // Same page-break rule for DTS.
        if (enabled && dts_input.getID().equals("Only")) {
            dts_page_break.setEnabled(true);
        } else {
            dts_page_break.setEnabled(false);
            dts_page_break.setSelected(false);
        }
    }


    /** Checks and enable/disable the vendor consignment fields based on the vendor consignment field.
     */
    private void checkVenConsignment() {
        // Only makes vendor consignment the sole selection: customer and DTS are reset to Exclude,
        // their parties are cleared and their fields disabled. Exclude clears the vendor and
        // disables its fields, while Include or an empty choice enables them.
        if (ven_consign_input.getID().equals("Only")) {
            cus_consign_input.setValue("Exclude");
            consign_cust_input.setValue("");
            setCusConsignEnabled(false);
            dts_input.setValue("Exclude");
            dts_cust_input.setValue("");
            setDTSEnabled(false);
            setVenConsignEnabled(true);
        } else if (ven_consign_input.getID().equals("Exclude")) {
            consign_vendor_input.setID("");
            setVenConsignEnabled(false);
        } else {
            setVenConsignEnabled(true);
        }
    }


    /** Checks and enable/disable the customer consignment fields based on the customer consignment
     *  field.
     */
    private void checkCusConsignment() {
        // Mirrors checkVenConsignment for the customer selector, with vendor and DTS forced to
        // Exclude on Only.
        if (cus_consign_input.getID().equals("Only")) {
            ven_consign_input.setValue("Exclude");
            consign_vendor_input.setValue("");
            setVenConsignEnabled(false);
            dts_input.setValue("Exclude");
            dts_cust_input.setValue("");
            setDTSEnabled(false);
            setCusConsignEnabled(true);
        } else if (cus_consign_input.getID().equals("Exclude")) {
            consign_cust_input.setValue("");
            setCusConsignEnabled(false);
        } else {
            setCusConsignEnabled(true);
        }
    }


    /** Checks and enable/disable the DTS fields based on DTS field.
     */
    private void checkDTS() {
        // Same rule for DTS: Only resets both consignment selectors to Exclude and clears their
        // parties.
        if (dts_input.getID().equals("Only")) {
            ven_consign_input.setValue("Exclude");
            consign_vendor_input.setValue("");
            setVenConsignEnabled(false);
            cus_consign_input.setValue("Exclude");
            consign_cust_input.setValue("");
            setCusConsignEnabled(false);
            setDTSEnabled(true);
        } else if (dts_input.getID().equals("Exclude")) {
            dts_cust_input.setValue("");
            setDTSEnabled(false);
        } else {
            setDTSEnabled(true);
        }
    }


    @Override
    public String getReportTitle() {
        return "Inventory Valuation Report";
    }


    @Override
    public String getPhantomRoutine() {
        String routines = "INV.PHR.INV.VALUE";
        routines += "\u00fd" + "INV.DVR.INV.VALUE";
        routines += "\u00fd" + getScreenID();
        return routines;
    }

    @Override
    protected String getSchedule() {
        // When part 1,1 is blank, the report title is written into the schedule itself, not into a
        // copy.
        if (schedule.get(1, 1).equals("")) {
            schedule.set(1, 1, getReportTitle());
        }
        return schedule.toString();
    }


    @Override
    protected String getSystemQueueID() {
        return systemQueueID;
    }

    @Override
    public String getColumnSelectionPrefixCode() {
        return "INV.VALUE";
    }

    @Override
    public void buildComponents() {
        this.setLayout(new BorderLayout());

        // All three tabs must be built before reportFrameOpened, which reads fields from every
        // tab. The additional panel comes last because its checks expect the fields it creates
        // itself.
        tabbed_pane = new EclipseTabbedPane();
        tabbed_pane.addTab("Product Selection", createProductSelectPanel());
        tabbed_pane.addTab("Display Settings", createDisplaySettingsPanel());
        tabbed_pane.addTab("Additional Selection", createAdditionalPanel());

        this.add(tabbed_pane);
    }


    @Override
    protected boolean runReportAllowed() {
        // Checks run in a fixed order (branch, select-by, as-of date, cost basis, extract limits,
        // then the consignment and DTS confirmations) and stop at the first failure after a
        // warning and a focus move.
        if (branch_input.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("No Branch Selected", this,
                    "You must select a branch", "Warning");
            branch_input.requestFocus();
            return false;
        }

        // The combo's Select By value means no selection type was chosen; it is also what
        // getUserScreenDefaults stores for a fresh user.
        if (select_input.getCurrentSelectionValue().equals("Select By")) {
            EclipseOptionPane.showErrorMessage("No Select By", this,
                    "Missing Require Field(s):  Select By", "Warning");
            select_input.getSelectionBox().requestFocus();
            return false;
        }

        if (as_of_date_input.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("Enter Date", this,
                    "You must enter a date", "Warning");
            as_of_date_input.requestFocus();
            return false;
        }
        // Also refreshes multiNonFifoFound for the extract checks below and basis_list, which
        // getParameterList writes out.
        CostBasisOption basisOption = checkCostBasisSelected();

        if (basisOption == CostBasisOption.NONE) {
            EclipseOptionPane.showErrorMessage("No Cost Basis", this,
                    "There is no Cost Basis selected on the report!", "Warning");
            branch_input.requestFocus();
            return false;
        }

        if (hasInventoryModeling() && runExtract) {
            if (Tools.dcount(branch_input.getID(), '\u00fd') > 1) {
                EclipseOptionPane.showErrorMessage("No More Than One Branch", this,
                        "Inventory Modeling Extract cannot be run for more than one branch",
                        "Warning");
                branch_input.requestFocus();
                return false;
            }

            if (basisOption == CostBasisOption.FIFO || basisOption == CostBasisOption.BOTH) {
                EclipseOptionPane.showErrorMessage("NoRunForFIFO", this,
                      "Inventory Modeling Extract cannot be run for FIFO-COST!", "Warning");
                branch_input.requestFocus();
                return false;
            }

            if (multiNonFifoFound) {
                EclipseOptionPane.showErrorMessage("NoRunForMultiNonFifo", this,
                    "Inventory Modeling Extract cannot be run for mutiple Cost Basis!", "Warning");
                branch_input.requestFocus();
                return false;
            }
        }

        // Choosing Only without naming a party asks for confirmation; answering No returns focus
        // to the party field and stops the run.
        boolean ask_consign = false;
        String temp = new String();

        if (ven_consign_input.getID().equals("Only")
                        && consign_vendor_input.getID().equals("")) {
            ask_consign = true;
            temp = "vendor";
        }
        if (cus_consign_input.getID().equals("Only")
                        && consign_cust_input.getID().equals("")) {
            ask_consign = true;
            temp = "customer";
        }

        if (ask_consign && (EclipseOptionPane.showConfirmDialog("Consignment Warning", this,
                "Are you sure you want all " + temp + " consignments?",
            "Warning", EclipseOptionPane.YES_NO_OPTION) == EclipseOptionPane.NO_OPTION)) {
            if (temp.equals("vendor")) {
                consign_vendor_input.requestFocus();
            } else {
                consign_cust_input.requestFocus();
            }
            return false;
        }

        // Same confirmation for DTS Only without a customer.
        if (dts_input.getID().equals("Only") && dts_cust_input.getID().equals("")) {
            if (EclipseOptionPane.showConfirmDialog("DTS Warning", this,
                "Are you sure you want all Direct Through Stocks?",
                "Warning", EclipseOptionPane.YES_NO_OPTION) == EclipseOptionPane.NO_OPTION) {
                dts_cust_input.requestFocus();
                return false;
            }
        }

        return true;
    }


    /** Creates the button set panel.
     * @return JPanel with button sets.
     */
    private JPanel createButtonSets() {
        // Each group starts on Include; getReportInfo later selects the saved option.
        nonstock_inc = new EclipseRadioButton("Nonstock", "Include", true);
        nonstock_ex = new EclipseRadioButton("Nonstock", "Exclude", false);
        nonstock_only = new EclipseRadioButton("Nonstock", "Only", false);

        zero_onhand_inc = new EclipseRadioButton("Zero", "Include", true);
        zero_onhand_ex = new EclipseRadioButton("Zero", "Exclude", false);

        negative_qty_inc = new EclipseRadioButton("Negative", "Include", true);
        negative_qty_ex = new EclipseRadioButton("Negative", "Exclude", false);
        negative_qty_only = new EclipseRadioButton("Negative", "Only", false);

        // In queue mode the buttons report to actionPerformed, whose fallback branch sets changed.
        if (!systemQueueID.isEmpty()) {
            nonstock_inc.addActionListener(this);
            nonstock_ex.addActionListener(this);
            nonstock_only.addActionListener(this);

            zero_onhand_inc.addActionListener(this);
            zero_onhand_ex.addActionListener(this);

            negative_qty_inc.addActionListener(this);
            negative_qty_ex.addActionListener(this);
            negative_qty_only.addActionListener(this);
        }


        // Button groups make the options in each set exclusive, which the get*Type methods rely
        // on.
        ButtonGroup nonstock_group = new ButtonGroup();
        ButtonGroup zero_onhand_group = new ButtonGroup();
        ButtonGroup negative_qty_group = new ButtonGroup();

        nonstock_group.add(nonstock_inc);
        nonstock_group.add(nonstock_ex);
        nonstock_group.add(nonstock_only);

        zero_onhand_group.add(zero_onhand_inc);
        zero_onhand_group.add(zero_onhand_ex);

        negative_qty_group.add(negative_qty_inc);
        negative_qty_group.add(negative_qty_ex);
        negative_qty_group.add(negative_qty_only);

        JPanel nonstocks_panel = new JPanel(new GridLayout(3, 1));

        nonstocks_panel.setBorder(BorderFactory.createTitledBorder("Nonstocks"));
        nonstocks_panel.add(nonstock_inc);
        nonstocks_panel.add(nonstock_ex);
        nonstocks_panel.add(nonstock_only);

        JPanel negative_panel = new JPanel(new GridLayout(3, 1));

        negative_panel.setBorder(BorderFactory.createTitledBorder("Negative Onhands"));
        negative_panel.add(negative_qty_inc);
        negative_panel.add(negative_qty_ex);
        negative_panel.add(negative_qty_only);

        JPanel zero_panel = new JPanel(new GridLayout(3, 1));

        zero_panel.setBorder(BorderFactory.createTitledBorder("Zero Onhands"));
        zero_panel.add(zero_onhand_inc);
        zero_panel.add(zero_onhand_ex);

        JPanel button_sets_panel = new JPanel(new GridLayout(1, 3));
        button_sets_panel.add(nonstocks_panel);
        button_sets_panel.add(negative_panel);
        button_sets_panel.add(zero_panel);

        return button_sets_panel;
    }


    @Override
    public EDynArray getParameterList() {

        // Building the parameters clears the pending-change flag, so windowCloseAllowed will not
        // warn about earlier edits unless the select list also differs.
        changed = false;

        String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();
        String param_list = new String();

        param_list += br_list + "\u00fe";
        param_list += br_disp + "\u00fe";

        param_list += as_of_date_input.getEclipseDate() + "\u00fe";

        String line_type = select_input.getCurrentSelectionValue();
        String line_data = select_input.getCurrentFieldID();
        // The select list is lowered, and the select-by type follows it as part 2.
        param_list += Tools.lower(line_data) + "\u00fd";
        param_list += line_type + "\u00fe";

        // basis_list holds whatever the last checkCostBasisSelected call returned.
        param_list += Tools.lower(basis_list) + "\u00fe";
        param_list += report_mode.getID() + "\u00fe";
        param_list += sort_by.getID() + "\u00fe";
        param_list += ext_value_input.getID() + "\u00fe";
        param_list += getNonStockType() + "\u00fd";
        param_list += getNegativeType() + "\u00fd";
        param_list += getZeroType() + "\u00fe";

        String qty_types = qty_types_input.getID();

        // A selector at Only replaces the quantity types with its single code, V, C or W, tested
        // in that order.
        if (ven_consign_input.getID().equals("Only")) {
            qty_types = "V";
        } else if (cus_consign_input.getID().equals("Only")) {
            qty_types = "C";
        } else if (dts_input.getID().equals("Only")) {
            qty_types = "W";
        }

        if (qty_types.equals("")) {
            qty_types = all_qtypes;
        } else {
            EDynArray qtemp = new EDynArray(qty_types);
            //We only need the first letter of the qty type
            for (int i = 0; i < qtemp.dcount(1); i++) {
                qtemp.set(1, i + 1, qtemp.get(1, i + 1).toString().substring(0, 1));
            }
            qty_types = qtemp.toString();
        }

        if (ven_consign_input.getID().equals("Include")) {
            // Vendor Consignment
            qty_types += "\u00fd" + "V";
        }

        if (cus_consign_input.getID().equals("Include")) {
            // Customer Consignment
            qty_types += "\u00fd" + "C";
        }

        if (dts_input.getID().equals("Include")) {
            // DTS
           qty_types += "\u00fd" + "W";
        }

        param_list += qty_types + "\u00fe";
        param_list += cost_as_of_date_input.getEclipseDate() + "\u00fe";
        // Parts of field 12, in order: vendor selector, customer selector, party ID, vendor page
        // break, customer page break, an empty part, show vendor price, years back, include
        // adjustments, DTS selector, DTS page break, DTS customer; loadReport reads the same
        // positions.
        param_list += ven_consign_input.getID() + "\u00fc";
        param_list += cus_consign_input.getID() + "\u00fc";

        // The party part holds the vendor for vendor Only, the customer for customer Only, and is
        // empty otherwise; the DTS customer has its own part at the end.
        if (ven_consign_input.getID().equals("Only")) {
            param_list += consign_vendor_input.getID() + "\u00fc";
        } else if (cus_consign_input.getID().equals("Only")) {
            param_list += consign_cust_input.getID() + "\u00fc";
        } else {
            param_list += "\u00fc";
        }

        if (ven_page_break.isSelected()) {
            param_list += "1";
        } else {
            param_list += "0";
        }

        param_list += "\u00fc";

        if (cus_page_break.isSelected()) {
            param_list += "1";
        } else {
            param_list += "0";
        }

        // Two separators in a row leave part 6 empty.
        param_list += "\u00fc" + "\u00fc";

        if (show_ven_price.isSelected()) {
            param_list += "1";
        } else {
            param_list += "0";
        }

        param_list += "\u00fc";
        param_list += hist_years.getID();

        param_list += "\u00fc";
        // Include adjustments is written as 1 or empty, unlike the page-break flags, which use 1
        // or 0.
        param_list += incl_adj.isSelected() ? "1" : "";

        param_list += "\u00fc";
        param_list += dts_input.getID();

        param_list += "\u00fc";
        if (dts_page_break.isSelected()) {
            param_list += "1";
        } else {
            param_list += "0";
        }

        param_list += "\u00fc";
        param_list += dts_cust_input.getID();

        param_list += "\u00fe";
        // Rank data fills field 13 and starts field 14; the rest of field 14 is an empty part, the
        // lowered inventory account list and the zero average cost flag.
        param_list += rank_data.get(1).toString() + "\u00fe";
        param_list += rank_data.get(2).toString();
        param_list += "\u00fd";
        param_list += "\u00fd" + Tools.lower(inventory_accounts_input.getID()) + "\u00fd";
        param_list += zero_avg_costs.isSelected() ? "1" : "";

        // Extract runs add an XML part, plus a further part 1 when sending by email with Outbound
        // Email licensed.
        if (runExtract) {
           param_list += "\u00fd" + "XML";
           if (hasOutboundEmail() && extractViaEmail) {
               param_list += "\u00fd" + "1";
           }
        }

        param_list += "\u00fe";
        param_list += group_by_rank.isSelected() ? "1" : "";
        param_list += "\u00fd";
        param_list += subtotal.isSelected() ? "1" : "";

        return new EDynArray(param_list);
    }


    /** Checks which cost basis are selected.
     * @return the cost basis option selected: none, FIFO-COST only, non FIFO-COST only,
     *      or both FIFO-COST and non FIFO-COST.
     */
    protected CostBasisOption checkCostBasisSelected() {
        // The flags are reset on each call, so a failed subroutine call yields NONE while
        // basis_list keeps its previous content.
        boolean fifo_basis_found = false;
        boolean non_fifo_basis_found = false;
        multiNonFifoFound = false;

        try {
            // Argument 2 carries column_setup_type, so the bases follow the current column layout;
            // the list comes back in argument 1.
            EclipseSubroutine subr = new EclipseSubroutine("INV.VAL.GET.COST.BASIS", 3);
            subr.setArg(0, "");
            subr.setArg(2, column_setup_type);
            subr.call();

            basis_list = new EDynArray(subr.getArg(1));

            int basis_count = basis_list.dcount();

            if (basis_count > 0) {
                // Check for FIFO-COST first
                Tools.EclipseInteger sel_am = new Tools.EclipseInteger();
                Tools.EclipseInteger sel_vm = new Tools.EclipseInteger();
                Tools.EclipseInteger sel_svm = new Tools.EclipseInteger();
                // FIFO-COST is counted when the string 1001 is found and the two lower position
                // outputs are both 1; that entry is then taken off the count, so whatever remains
                // is non FIFO-COST.
                Tools.findString("1001", basis_list.toString(), sel_am, sel_vm, sel_svm);
                if (sel_am.getValue() > 0  && sel_vm.getValue() == 1 && sel_svm.getValue() == 1) {
                    fifo_basis_found = true;
                    basis_count--;
                }
            }

            // Worked example: three bases including FIFO-COST leave a count of 2, so non FIFO-COST
            // is found and multiNonFifoFound is set, giving BOTH. A single FIFO-COST base leaves
            // 0, giving FIFO. A single other base gives NON_FIFO without the multiple flag.
            if (basis_count > 0) {
               non_fifo_basis_found = true;
            }

            if (non_fifo_basis_found && basis_count > 1) {
                multiNonFifoFound = true;
            }

        } catch (SessionException se) {
            LOGGER.error("Failed to complete call to subroutine INV.VAL.GET.COST.BASIS.", se);
        }

        CostBasisOption basisOption = CostBasisOption.NONE;

        if (fifo_basis_found && non_fifo_basis_found) {
            basisOption = CostBasisOption.BOTH;
        } else if (fifo_basis_found && !non_fifo_basis_found) {
            basisOption = CostBasisOption.FIFO;
        } else if (!fifo_basis_found && non_fifo_basis_found) {
            basisOption = CostBasisOption.NON_FIFO;
        }

        return basisOption;
    }


    /** Gets user specific defaults from user settings.
     * Needed only in stand alone mode.
     */
    protected void getUserScreenDefaults() {
        // Stand-alone settings are one record saved under USER_SCREEN_SETTINGS, raised at level 1
        // here to match lowerString(1) on write. With no record, built-in defaults fill positions
        // 1 as-of date, 2 select-by, 3 cost basis, 4 cost as-of date, 5 report type, 7 sort by, 8
        // group by ranks, 9 subtotal, 10 nonstock, 11 extended value, 12 negative, 13 zero, 15
        // zero average cost, 17 inventory accounts, 18 customer, 19 vendor, 20 DTS.
        String defaults = getScreenSetting(USER_SCREEN_SETTINGS);
        if (!defaults.equals("")) {
            screenDefaults = new EDynArray(defaults).raise(1);
        } else {
            screenDefaults = new EDynArray();
            screenDefaults.set(1, "");
            screenDefaults.set(2, "Select By");
            screenDefaults.set(3, "COGS-COST");
            screenDefaults.set(4, "");
            screenDefaults.set(5, "Summary");
            screenDefaults.set(6, "No");
            screenDefaults.set(7, "Price Line");
            screenDefaults.set(8, false);
            screenDefaults.set(9, true);
            screenDefaults.set(10, "Include");
            screenDefaults.set(11, "");
            screenDefaults.set(12, "Include");
            screenDefaults.set(13, "Include");
            screenDefaults.set(14, false);
            screenDefaults.set(15, false);
            screenDefaults.set(16, true);
            screenDefaults.set(17, "");
            screenDefaults.set(18, "Include");
            screenDefaults.set(19, "Include");
            screenDefaults.set(20, "Exclude");
            defaultInventoryIds = null;
        }

        defaultAsOf = screenDefaults.get(1).toString();
        defaultSelectBy = screenDefaults.get(2).toString();
        defaultBasis = screenDefaults.get(3).toString();
        defaultCostAsOf = screenDefaults.get(4).toString();
        defaultReportType = screenDefaults.get(5).toString();
        defaultSortBy = Tools.raise(screenDefaults.get(7).toString());
        // Flags are read with Boolean.parseBoolean, which yields true only for the text true,
        // ignoring case.
        defaultGroupRanks = Boolean.parseBoolean(screenDefaults.get(8).toString());
        defaultSubSortBy = Boolean.parseBoolean(screenDefaults.get(9).toString());
        defaultNonstock = screenDefaults.get(10).toString();
        defaultExtVal = screenDefaults.get(11).toString();
        defaultNegOff = screenDefaults.get(12).toString();
        defaultZero = screenDefaults.get(13).toString();
        defaultAvgCost = Boolean.parseBoolean(screenDefaults.get(15).toString());

        defaultInventoryIds = Tools.raise(screenDefaults.get(17)).toString();

        defaultCusCsgn = screenDefaults.get(18).toString();
        defaultVenCsgn = screenDefaults.get(19).toString();
        defaultDTS = screenDefaults.get(20).toString();

        // Only variable dates survive; a fixed saved date is blanked, so getReportInfo shows
        // today's date instead.
        if (!isDateVariable(defaultAsOf)) {
            defaultAsOf = "";
        }
        if (!isDateVariable(defaultCostAsOf)) {
            defaultCostAsOf = "";
        }
    }


    /** Tests if the given date is a variable date or not.
     * @param date string date.
     * @return boolean  true if the date is a non-numeric variable date, false otherwise.
     */
    protected boolean isDateVariable(String date) {
        // Empty text is not variable. Text that parses as an int, such as 12345, is a fixed date
        // and returns false; anything else is left to ToolsDateTime.isVariableDate.
        if (!date.isEmpty()) {
            try {
                Integer.parseInt(date);
                return false;
            } catch (Exception ex) {
                return ToolsDateTime.isVariableDate(date);
            }
        }
        return false;
    }


    /** Saves the screen settings when user clicks on save settings. */
    protected void setUserScreenDefaults() {

        // Copies the widgets into the default* fields first, so the record built below reflects
        // the screen as it is now.
        setReportInfo();
        EDynArray userDefaults = new EDynArray();
        // Fixed dates are saved as empty, matching the rule applied on load.
        if (isDateVariable(defaultAsOf)) {
            userDefaults.set(1, defaultAsOf);
        } else {
            userDefaults.set(1, "");
        }
        userDefaults.set(2, defaultSelectBy);
        userDefaults.set(3, defaultBasis);
        if (isDateVariable(defaultCostAsOf)) {
            userDefaults.set(4, defaultCostAsOf);
        } else {
            userDefaults.set(4, "");
        }
        userDefaults.set(5, defaultReportType);
        // Sort by is lowered here and raised again by getUserScreenDefaults.
        userDefaults.set(7, Tools.lower(new String(defaultSortBy)));
        userDefaults.set(8, defaultGroupRanks);
        userDefaults.set(9, defaultSubSortBy);
        userDefaults.set(10, defaultNonstock);
        userDefaults.set(11, defaultExtVal);
        userDefaults.set(12, defaultNegOff);
        userDefaults.set(13, defaultZero);

        userDefaults.set(15, defaultAvgCost);
        userDefaults.set(17, Tools.lower(new String(defaultInventoryIds)));
        userDefaults.set(18, defaultCusCsgn);
        userDefaults.set(19, defaultVenCsgn);
        userDefaults.set(20, defaultDTS);

        setScreenSetting(HIST_YEARS_LABEL, hist_years.getID());
        setScreenSetting(INCL_ADJ_LABEL, incl_adj.isSelected() ? "1" : "0");

        // Settings are written only when they differ from those last loaded or saved. The FIFO settings above
        // are stored every time.
        if (!userDefaults.equals(screenDefaults)) {
            // screenDefaults is replaced only after a write, so the next save compares against
            // what was last stored.
            setScreenSetting(USER_SCREEN_SETTINGS, userDefaults.lowerString(1).toString());

            saveScreenSettings();
            screenDefaults = userDefaults;
        }
    }


    /**   Updates screen fields from current report Info.
     */
    private void getReportInfo() {

        // An empty default shows today's date; a variable date is shown as its own text rather
        // than as the resolved date.
        if (!defaultAsOf.isEmpty()) {
            as_of_date_input.setDate(defaultAsOf);

            if (isDateVariable(defaultAsOf)) {
                as_of_date_input.setDisplayString(defaultAsOf);
            }
        } else {
            as_of_date_input.setDate(Calendar.getInstance().getTime());
        }

        // The select-by type is set before its list.
        select_input.setSelectedValue(defaultSelectBy, true, true);
        select_input.setCurrentFieldID(defaultSelectList);

        if (!defaultCostAsOf.isEmpty()) {
            cost_as_of_date_input.setDate(defaultCostAsOf);
            if (isDateVariable(defaultCostAsOf)) {
                cost_as_of_date_input.setDisplayString(defaultCostAsOf);
            }
        } else {
            cost_as_of_date_input.setDate(Calendar.getInstance().getTime());
        }

        report_mode.setValue(defaultReportType);
        // defaultSortBy holds the ID and display text joined in the form setReportInfo builds.
        sort_by.setValue(new EDynArray(defaultSortBy));
        group_by_rank.setSelected(defaultGroupRanks);

        if (defaultGroupRanks) {
            subtotal.setSelected(defaultSubSortBy);
            subtotal.setEnabled(true);
        } else {
            subtotal.setSelected(true);
            subtotal.setEnabled(false);
        }

        // Any value other than Include or Exclude selects Only, so an empty default lands on Only.
        if (defaultNonstock.equals("Include")) {
            nonstock_inc.setSelected(true);
        } else if (defaultNonstock.equals("Exclude")) {
            nonstock_ex.setSelected(true);
        } else {
            nonstock_only.setSelected(true);
        }

        ext_value_input.setValue(defaultExtVal);


        if (defaultNegOff.equals("Include")) {
            negative_qty_inc.setSelected(true);
        } else if (defaultNegOff.equals("Exclude")) {
            negative_qty_ex.setSelected(true);
        } else {
            negative_qty_only.setSelected(true);
        }


        // Zero on-hand has no Only: anything but Include selects Exclude.
        if (defaultZero.equals("Include")) {
            zero_onhand_inc.setSelected(true);
        } else {
            zero_onhand_ex.setSelected(true);
        }

        zero_avg_costs.setSelected(defaultAvgCost);

        // The account IDs are converted with the same table spec as the field's validation, and
        // part 2 of the result gives their display text.
        inventory_accounts_input.setValue(defaultInventoryIds,
                                Tools.convertIDS(defaultInventoryIds, "TGENLED;X;3;3").get(2).toString());

        // The selectors are changed only when Tools.uniBoolean accepts the saved text; otherwise
        // they keep the values set at build time or by loadReport.
        if (Tools.uniBoolean(defaultCusCsgn)) {
            cus_consign_input.setValue(defaultCusCsgn);
        }

        if (Tools.uniBoolean(defaultVenCsgn)) {
            ven_consign_input.setValue(defaultVenCsgn);
        }

        if (Tools.uniBoolean(defaultDTS)) {
            dts_input.setValue(defaultDTS);
        }
    }


    /** Saves report settings into report info.
     */
    private void setReportInfo() {

        // Reverse of getReportInfo: widget values go back into the default* fields, which
        // setUserScreenDefaults then stores.
        defaultAsOf = as_of_date_input.getID();
        defaultSelectBy = select_input.getCurrentSelectionValue();
        defaultCostAsOf = cost_as_of_date_input.getID();
        defaultReportType = report_mode.getValue().toString();

        // Stored as the sort by ID and display string
        defaultSortBy = sort_by.getID() + "\u00fe"
                                + sort_by.getDisplayString();
        defaultGroupRanks = group_by_rank.isSelected();
        defaultSubSortBy = subtotal.isSelected();

        if (nonstock_inc.isSelected()) {
            defaultNonstock = "Include";
        } else if (nonstock_ex.isSelected()) {
            defaultNonstock = "Exclude";
        } else {
            defaultNonstock = "Only";
        }

        defaultExtVal = ext_value_input.getValue().toString();

        if (negative_qty_inc.isSelected()) {
            defaultNegOff = "Include";
        } else if (negative_qty_ex.isSelected()) {
            defaultNegOff = "Exclude";
        } else {
            defaultNegOff = "Only";
        }


        if (zero_onhand_inc.isSelected()) {
            defaultZero = "Include";
        } else {
            defaultZero = "Exclude";
        }

        defaultAvgCost = zero_avg_costs.isSelected();

        defaultInventoryIds = inventory_accounts_input.getID();

        // Selectors are saved by display string, which getReportInfo passes back through setValue.
        defaultCusCsgn = cus_consign_input.getDisplayString();
        defaultVenCsgn = ven_consign_input.getDisplayString();
        defaultDTS = dts_input.getDisplayString();
    }


    @Override
    public boolean windowCloseAllowed() {
        // Only queue-mode screens warn, and only when a tracked change is pending or the select
        // list differs from the one loaded from the report; stand-alone screens always close.
        if (!systemQueueID.isEmpty() && (changed
                || !select_input.getCurrentFieldID().equals(defaultSelectList))) {
            // True will only be returned if user accepts to close window
            int ret = EclipseOptionPane.showConfirmDialog("ExitOK",
                    this, "You are about to exit without saving your changes.\n"
                             + "Update to your report parameters will be lost.\n"
                             + "Do you want to continue?", getReportTitle(),
                             EclipseOptionPane.YES_NO_OPTION);
            return ret == EclipseOptionPane.YES_OPTION;
        } else {
            return true;
        }
    }

    private static final long serialVersionUID = 1L;

}
