/*
 * Builds a window for choosing lots, plans and plan options for a tract housing job, then either
 * creates a new bid or open order on the host or returns the chosen lines for an existing order.
 * frameOpened checks authority and takes the bill-to, ship-to and branch from the ledger, from
 * planInfo or from an initial dialog. It then loads the customer note and the plans that have
 * options from the host, and for an existing ledger it also loads that order's lots. While the
 * user edits the lot table, LotTableManager rebuilds the option table for the current row and
 * stores it as that row's additional data, and OptionTableManager writes checkbox changes back
 * there. getLineItems reads that stored data to turn each lot row that has a plan into one line
 * item. initContent must run before frameOpened, because it creates the fields and tables that
 * frameOpened fills.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.PlanValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.TractPlanValidation;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableUI;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.FocusProxyAction;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Content pane for the lot/plan screen. The instance fields near the end are shared by the outer
 * class and the inner table managers and focus action, so they all work on one lot table, one
 * option table and one set of host results.
 */
public class TractHousingPlanOrder
extends ContentPane
{
    
    public TractHousingPlanOrder()
    {
        // With neither a ledger nor planInfo, frameOpened shows InitialTractHousingOrder to ask
        // for the bill-to, ship-to and branch.
        this(null, null);
    }
    
    public TractHousingPlanOrder(EDynArray planInfo)
    {
        // frameOpened reads bill-to, ship-to and branch from attributes 1, 2 and 3 of planInfo
        // when no ledger is given.
        this(null, planInfo);
    }

    /**
     * A non-null ledger marks an existing order: frameOpened then loads its lots, getExternalMenus
     * leaves out Create Bid and Create Order, and windowCloseAllowed asks whether to add the plans
     * to the order.
     */
    public TractHousingPlanOrder(Ledger ledger, EDynArray planInfo)
    {
        super("Tract Housing Lot Selection");
        this.ledger = ledger;
        this.planInfo = planInfo;
        
        // Both lookup arrays start empty, so the locate calls in getPlanOptionsTableData return no
        // match instead of failing when a host load never runs or fails.
        this.plansWithOptions = new EDynArray();
        existingPlanOptions = new EDynArray();
    }
    
    /**
     * Returns an empty array unless add_to_order is set, either by the Yes answer in
     * windowCloseAllowed or by createOrder. Each lot row with a non-empty plan ID becomes one
     * attribute, where value 1 holds plan, lot, tract and address as subvalues 1 to 4 and value 2
     * holds the selected option IDs. Rows without a plan are skipped and index only advances on
     * kept rows, so table rows 0 and 2 with plans become attributes 1 and 2.
     */
    public EDynArray getLineItems()
    {
        EDynArray planLines = new EDynArray();
        
        if (!add_to_order)  // User has requested to close the window without adding lines to the order
        {
            return planLines;  // Return an empty EDynArray
        }
        
        // At this point the user has requested the lines to be added to the order
        int index = 0;
        
        for (int row = 0; row < lotTable.getRowCount(); row++)
        {
            String lot_id    = lotTable.getIDValueAt(row, AUTO_LOT_ID);
            String tract_id  = lotTable.getIDValueAt(row, TRACT_ID);
            String plan_id   = lotTable.getIDValueAt(row, PLAN_ID);
            String address   = lotTable.getIDValueAt(row, ADDRESS);
            
            // We only add this line if the Plan ID is present
            if ((plan_id != null) && (!plan_id.isEmpty()))
            {
                // We have a lot/plan to add
                EDynArray options = new EDynArray();
                // The option table for a row is stored lowered. raise(1) restores the table
                // layout, where each attribute is one option row with the checkbox in value 1 and
                // the option ID and name as subvalues of value 2.
                EDynArray planOpts = lotTable.getAdditionalData(ROW_ID, row);
                if (planOpts != null)
                {
                    boolean s = false;
                    planOpts = planOpts.raise(1);
                    
                    for (int idx = 1; idx <= planOpts.dcount(); idx++)
                    {
                        // The checkbox column holds "1" for a selected option; only those rows add
                        // their option ID, which is subvalue 1 of value 2.
                        s = planOpts.toBoolean(idx, 1, 1);
                        if (s)
                        {
                            options.append(1, planOpts.toString(idx, 2, 1));
                        }
                    }   
                }
                
                index++;
                planLines.set(index, 1, 1, plan_id);
                planLines.set(index, 1, 2, lot_id);
                planLines.set(index, 1, 3, tract_id);
                planLines.set(index, 1, 4, address);
                // The ID list is lowered so it fits inside value 2 of this single line's
                // attribute.
                planLines.set(index, 2, options.lower(1));
            }
        }
        
        return planLines;
    }
    
    /**
     * createOrder sends only attribute 1 of this value to the host.
     */
    public EDynArray getPlanNotes()
    {
        return tractHousingNote.getValue();
    }
    
    public String getPhaseNumber()
    {
        // windowCloseAllowed warns when this is empty before adding plans to an existing order.
        return phaseNumberField.getDisplayString();
    }
    
    private JPanel createCenterPanel()
    {
        // createLotTable also creates planValidation, which frameOpened configures later, so this
        // panel must be built before frameOpened runs.
        JPanel admin = createHeaderPanel();
        JPanel lotTablePanel = createLotTable();
        
        JPanel panel = new JPanel(new BorderLayout());
        
        panel.add(admin, BorderLayout.NORTH);
        panel.add(lotTablePanel, BorderLayout.CENTER);
        panel.add(createOptionNotesPanel(), BorderLayout.EAST);
        
        return panel;
    }
    
    private JPanel createOptionNotesPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());

        // Filled by loadCustomerNotes once the ship-to is known.
        tractHousingNote = new TextAreaInput("tract_notes", 6, 38);
        JPanel notePanel = new JPanel(new BorderLayout());
        notePanel.add(tractHousingNote, BorderLayout.CENTER);
        notePanel.setBorder(BorderFactory.createTitledBorder("Tract Housing Note"));
        
        // Add the components
        panel.add(createOptionTable(), BorderLayout.CENTER);
        panel.add(notePanel, BorderLayout.SOUTH);
        
        return panel;
    }
    
    private JPanel createHeaderPanel()
    {
        // The same constraints object is reused for all three cells, so each gets weightx 0.33.
        // The two empty labels take the last two columns and keep the phase input to about a third
        // of the width.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        InputPanel ip = new InputPanel();

        phaseNumberField = new InputField("phase_number", null, 20, true);
        // Registering it as view-only lets setViewOnly(true) in loadPlansAndLotsFromOrder lock the
        // phase field together with the tables.
        addViewOnlyComponent(phaseNumberField);
        ip.add("Phase", phaseNumberField);
        
        gc.insets = new Insets(5, 5, 5, 0);
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0.33;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.LINE_START;
        panel.add(ip, gc);
        
        gc.gridx++;
        panel.add(new JLabel(""), gc);
        
        gc.gridx++;
        gc.insets = new Insets(5, 5, 5, 5);
        panel.add(new JLabel(""), gc);
        
        return panel;
    }
    
    private JPanel createLotTable()
    {
        lotTableManager = new LotTableManager();
        // The plan column is checked against this validation, which frameOpened later limits to
        // the chosen branch and ship-to.
        planValidation = new TractPlanValidation(PREFIX, false);
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Lot/Plan Selection"));
        
        // The column constants double as array positions here and as column numbers in every
        // getIDValueAt call, so their values must stay 0 to 3 and in step.
        EclipseTableColumn[] cols = new EclipseTableColumn[4];
        cols[AUTO_LOT_ID] = TableColumnFactory.createInputTableColumn("Lot #", null, 20, true, false, 10);
        cols[TRACT_ID]    = TableColumnFactory.createInputTableColumn("Tract #", null, 30, true, false, 15);
        cols[PLAN_ID]     = TableColumnFactory.createInputTableColumn("Plan / Building", planValidation, 75, true, false, 30);
        cols[ADDRESS]     = TableColumnFactory.createInputTableColumn("Address", null, 100, true, false, 30);
        
        // Create the table
        lotTable = new LotTable(cols);
        // One LotTableManager object serves as the editability check, the cell-change notifier and
        // the input listener, so last_row is shared across all three roles.
        lotTable.setEnterToTabMap();
        lotTable.setEditabilityVerifier(lotTableManager);
        lotTable.setCellChangeNotifier(lotTableManager);
        lotTable.addTableInputChangeListener(lotTableManager);
        addViewOnlyComponent(lotTable);
        panel.add(lotTable.getScrollContainer(), BorderLayout.CENTER);
        
        return panel;
    }
    
    private JPanel createOptionTable()
    {
        optionTableManager = new OptionTableManager();
        
        JPanel panel = new JPanel(new BorderLayout());
        
        panel.setBorder(BorderFactory.createTitledBorder("Plan Options"));
        
        // Column 0 is a checkbox whose ID "1" marks a chosen option, which getLineItems and the
        // plan-change warning both test. Column 1 is a read-only option name. The rows come from
        // getPlanOptionsTableData.
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createCheckBoxColumn("Select", true);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Plan Option Name", false, 50);

        optionTable = new EclipseTable(cols, false, true);
        optionTable.addTableInputChangeListener(optionTableManager);
        addViewOnlyComponent(optionTable);
        panel.add(optionTable.getScrollContainer(), BorderLayout.CENTER);
        
        return panel;
    }

    private void loadPlansAndLotsFromOrder()
    {
        // We have an existing tract housing order from which to load the data.
        // Retrieve the existing plans and lots from the order.
        // Place those plans and lots on the table.
        
        String oid = ledger.getID();
        // The host routine takes the order ID and generation in args 0 and 1 and returns the phase
        // in arg 2 and the lot data in arg 3. In the lot data, attributes 1 to 4 are the table
        // columns and attribute 5 holds the options, with one value position per lot row.
        int gen = ledger.getGen();
        OESubroutine subr = new OESubroutine(ledger, "TRACT.LOT.LOAD.ORDER", 4);
        subr.setArg(0, oid);
        subr.setArg(1, gen);
        String phase_id = "";
        EDynArray lotData;
        
        try
        {
            subr.call();
            phase_id = subr.getArg(2);
            lotData = new EDynArray(subr.getArg(3));
            
            // With no lots on the order, the method returns before setViewOnly, so the screen
            // stays editable and the table stays empty.
            if (lotData.dcount(1) == 0)
            {
                return;
            }
        }
        catch (SessionException se)
        {
            // A host failure only logs; the screen then opens like a new selection with no lots
            // loaded.
            LOGGER.error("Unable to call TRACT.LOG.LOAD.ORDER on the host!");
            return;
        }
        
        // An order that already has lots is shown read-only, and frameOpened then puts focus on
        // the table instead of the phase field.
        setViewOnly(true);
        phaseNumberField.setValue(phase_id, phase_id, false);
        
        EDynArray tableData = new EDynArray();
        // Transposes column-wise host data into rows: lotData attribute 1 value 2, the second lot
        // number, becomes tableData attribute 2 value 1.
        for (int attb = 1; attb <= lotData.dcount(1); attb++)
        {
            tableData.set(attb, 1, lotData.get(1, attb));
            tableData.set(attb, 2, lotData.get(2, attb));
            tableData.set(attb, 3, lotData.get(3, attb));
            tableData.set(attb, 4, lotData.get(4, attb));
        }
        
        lotTable.setData(tableData);
        
        // Attribute 1 holds "lot~plan" keys and attribute 2 holds each key's options at the same
        // value position, so a locate on attribute 1 gives the position to read in attribute 2.
        // For example, lot "12" with plan "A" is keyed "12~A".
        existingPlanOptions = new EDynArray();
        for (int attb = 1; attb <= lotData.dcount(1); attb++)
        {
            String lot_id  = lotData.toString(1, attb);
            String plan_id = lotData.toString(3, attb, 1);

            existingPlanOptions.set(1, attb, lot_id + "~" + plan_id);
            existingPlanOptions.set(2, attb, lotData.get(5, attb));
        }
    }
    
    private void loadPlansWithOptions()
    {
        //Create the E+ subroutine call
        EclipseSubroutine subr = new EclipseSubroutine("PLAN.GET.PLANS.WITH.OPTS", 4);
        
        // Arg 0 is left for the result, which holds plan IDs in attribute 1 and their options in
        // attribute 3, as read by getPlanOptionsTableData.
        subr.setArg(1, "TRACT");
        subr.setArg(2, shipto);
        subr.setArg(3, ship_br);
        
        try
        {
            // Call E+
            subr.call();
            plansWithOptions = new EDynArray(subr.getArg(0));
        }
        catch (SessionException ex)
        {
            // This is bad, close the window
            String message = "Unable to call PLAN.GET.PLANS.WITH.OPTS on the host!";
            EclipseOptionPane.showErrorMessage("host_error", this, message);
            LOGGER.error(message, ex);
            // The window closes on failure; until then plansWithOptions keeps its earlier empty
            // value, so no plan would show any options.
            closeWindow(false);
        }
    }
    
    private EDynArray getPlanOptionsTableData(String lot_id, String plan_id)
    {
        // A row without a plan gets an empty option table, which also clears any cached options
        // when a plan is blanked out.
        if ((plan_id == null) || (plan_id.isEmpty()))
        {
            return new EDynArray();
        }
        
        // Now retrieve existing options for the lot/plan
        String existing_id = lot_id + "~" + plan_id;
        // A result above 0 is the position of the key; 0 means the lot/plan pair was not on the
        // loaded order, so no option starts out checked.
        int exist_loc = existingPlanOptions.locate(existing_id, 1, 1);
        EDynArray existing = new EDynArray();
        
        if (exist_loc > 0)
        {
            int ct = Tools.dcount(existingPlanOptions.get(2), '\u00fc');

            for (int i = 1; i <= ct; i++)
            {
                if (Tools.dcount(existingPlanOptions.get(2, exist_loc, i), '\u00fb') > 1)
                {
                    // If there are multiple fields in an attr, we only need the first one
                    existing.append(Tools.raise(Tools.raise(Tools.raise(existingPlanOptions.get(2, exist_loc, i), 1), 1), 1));
                }
                else
                {
                    // The existing option entry is kept whole when it has no more than one part at
                    // the delimiter checked above.
                    existing.append(existingPlanOptions.get(2, exist_loc, i));
                }
            }    
        }
        
        // Plans are matched by ID in attribute 1. The options at the same position are raised out
        // of attribute 3, giving option IDs in attribute 1 and names in attribute 2, one value per
        // option.
        int loc = plansWithOptions.locate(plan_id, 1, 1);
        
        if (loc > 0)
        {
            EDynArray tableData = new EDynArray();
            EDynArray options = plansWithOptions.raise(3, loc, 2);
            
            for (int row = 1; row <= options.dcount(1); row++)
            {
                String option_id = options.toString(1, row);
                String option_name = options.toString(2, row);
                
                // Determine if this particular option is a currently existing option
                int opt_loc = existing.locate(option_id, 1);
                // Only options already on the order are pre-checked; the rest keep a blank
                // checkbox value.
                if (opt_loc > 0)
                {
                    tableData.set(row, 1, 1, "1");
                }
                
                // For example, a second option with ID "X" and name "Deck" becomes tableData
                // attribute 2 with value 1 "1" if it already exists, and value 2 holding subvalues
                // "X" and "Deck".
                tableData.set(row, 2, 1, option_id);
                tableData.set(row, 2, 2, option_name);
            }
            
            return tableData;
        }
        else
        {
            return new EDynArray();
        }
    }
    
    private void updatePlanOptionsTable(int row, boolean refresh)
    {
        // Determine if we've already built out the table data for this row
        EDynArray tableData = lotTable.getAdditionalData(ROW_ID, row);
        // The cached copy is used only when it has content and no refresh is asked for. A plan
        // with no options leaves an empty cache, so it is rebuilt on each visit to that row.
        if ((tableData != null) && (tableData.dcount(1, 1) > 0) && !refresh)
        {
            tableData = tableData.raise(1);
        }
        else
        {
            // Table data has not been built for this row.  Build it and store it.
            tableData = getPlanOptionsTableData(lotTable.getIDValueAt(row, AUTO_LOT_ID), lotTable.getIDValueAt(row, PLAN_ID));
            // Stored lowered so a whole option table fits in one lot row's additional data.
            // OptionTableManager overwrites it on each checkbox change, so the cache also keeps
            // the user's selections.
            lotTable.setAdditionalData(ROW_ID, tableData.lower(1), row);
        }
        
        // Now set the data on the option table
        optionTable.setData(tableData);
    }
    
    private void loadCustomerNotes()
    {
        EclipseSubroutine subr = new EclipseSubroutine("PLAN.GET.CUS.NOTES", 4);
        subr.setArg(0, shipto);
        subr.setArg(1, "TRACT.HOUSE.CUS.NOTES");
        int error;
        
        try
        {
            subr.call();
            // Arg 2 is a status where 0 means arg 3 holds the note. Value marks are turned into
            // newlines for the text area, and any other status leaves the note empty.
            error = Tools.uniInt(subr.getArg(2));
            switch (error)
            {
                case 0:
                    String note = subr.getArg(3).replace(EDynArray.AT_VM, "\n");
                    tractHousingNote.setID(note);
                    break;
                default:
                    break;
            }
            
        }
        catch (SessionException ex)
        {
            String message = "Unable to retrieve customer notes from the host!";
            EclipseOptionPane.showErrorMessage("notes_error", this, message);
            // A note failure shows an error but, unlike loadPlansWithOptions, leaves the window
            // open.
            LOGGER.error("Unable to call PLAN.GET.CUS.NOTES on the host!", ex);
        }
    }
    
    private void createBid()
    {
        // Status "B" is passed for a bid; createOpenOrder passes an empty status.
        createOrder("B");
    }
    
    private void createOpenOrder()
    {
        createOrder("");
    }
    
    private void createOrder(String order_status)
    {
        // The flag is set first because getLineItems returns nothing without it. It stays set even
        // if the host call below fails.
        add_to_order = true;
        EDynArray planLines = getLineItems();
        
        if (planLines == null)
        {
            return;
        }
        
        // Args 0 to 7 are inputs. The host returns the new order ID in arg 8 and its generation in
        // arg 9.
        EclipseSubroutine subr = new EclipseSubroutine("OE.CREATE.PLAN.ORDER", 11);
        subr.setArg(0, billto);
        subr.setArg(1, shipto);
        subr.setArg(2, ship_br);
        subr.setArg(3, order_status);
        subr.setArg(4, "");
        subr.setArg(5, planLines);
        subr.setArg(6, getPhaseNumber());
        subr.setArg(7, getPlanNotes().get(1));
        
        try
        {
            subr.call();
            String oid = subr.getArg(8);
            int gen = Tools.uniInt(subr.getArg(9));
            subr.getArg(10);
            
            // An empty order ID means no order was made; the window stays open so the user can try
            // again.
            if (oid.isEmpty())
            {
                String message = "Unable to create bid due to a error with the host!";
                EclipseOptionPane.showErrorMessage("notes_error", this, message);
                LOGGER.error(message);
                return;
            }
            
            // The first character of the returned order id is passed to OrderEntry as its own
            // argument. An empty id is reported as an error above.
            OrderEntry oe = new OrderEntry(oid.substring(0, 1), oid, false, gen, true, "");
            
            // The new order window opens before this one closes, with the order ID, its first
            // character and the generation passed to OrderEntry.
            EclipseWindowController.createWindow(this, oe);
            
            closeWindow(false);
        }
        catch (SessionException ex)
        {
            String message = "Unable to create bid due to a error with the host!";
            EclipseOptionPane.showErrorMessage("notes_error", this, message);
            LOGGER.error("Unable to call OE.CREATE.PLAN.BID on the host!", ex);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.obnedor.ContentPane#initContent()
     */
    @Override
    public void initContent()
    {
        // Builds every component that frameOpened and the table managers use. The address panels
        // stay empty until frameOpened sets the entities.
        setLayout(new BorderLayout());
        
        //Construct the bill to and ship to address panels, side by side
        JPanel addrPanel = new JPanel(new GridLayout(1, 2));
        billToAddressPanel = new EntityAddressPanel("Builder / Bill-To");
        shipToAddressPanel = new EntityAddressPanel("Project / Ship-To");
        addrPanel.add(billToAddressPanel);
        addrPanel.add(shipToAddressPanel);
        add(addrPanel, BorderLayout.NORTH);
        add(createCenterPanel(), BorderLayout.CENTER);
    }

    /*
     * (non-Javadoc)
     * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt)
    {
        // The user needs this key at level 2 or above to use the screen at all.
        String authKey = "SOE.OPEN.QTY.EDIT";
        
        if (!Authorization.checkKey(authKey) || (Authorization.getLevel(authKey) < 2))
        {
            // The user is not authorized to use this since the Tract MiscChrg product could be used.
            authorized = false;
            // authorized is cleared before closing so windowCloseAllowed closes without asking any
            // questions.
            EclipseOptionPane.showErrorMessage("No Authority", this, "You do not have the proper authority. \n" +
                    "Authorization Key SOE.OPEN.QTY.EDIT level 2 is needed to create orders " +
                    "\n.due to Tract Housing MiscChrg Product that could be used.",
                    getTitle());
            closeWindow();
            return;
        }
        
        // There are three sources for bill-to, ship-to and branch: planInfo when there is no
        // ledger, the ledger's own fields for an existing order, and otherwise the initial dialog.
        if ((ledger != null) || (planInfo != null))
        {
            if (ledger == null)
            {
                billto  = Tools.uniString(planInfo.get(1));
                shipto  = Tools.uniString(planInfo.get(2));
                ship_br = Tools.uniString(planInfo.get(3));
            }
            else
            {
                billto = ledger.getField(Ledger.BILL_TO_ENTITY);
                shipto = ledger.getField(Ledger.SHIP_TO_ENTITY);
                ship_br = ledger.getField(Ledger.SHIP_BRANCH);
                
                // Loaded only for an existing order, after its bill-to, ship-to and branch are
                // known.
                loadPlansAndLotsFromOrder();
            }
        }
        else
        {
            // Need to get some information first
            InitialTractHousingOrder initialOrder = new InitialTractHousingOrder();
            initialOrder.showDialog(this);
            
            if (initialOrder.isCanceled())
            {
                // The user canceled the order
                closeWindow(false);
                // A cancelled dialog closes the screen before any host call uses the empty bill-to
                // and ship-to.
                return;
            }
            
            billto = initialOrder.getBillTo();
            shipto = initialOrder.getShipTo();
            ship_br = initialOrder.getBranch();
        }
        
        // Plan validation can only be limited to a branch and ship-to once one of the three
        // sources above has supplied them.
        planValidation.setBranch(ship_br);
        planValidation.setShipTo(shipto);
        
        // Build bill-to/ship-to display
        Entity billToRec = new Entity(billto);
        Entity shipToRec = new Entity(shipto);
        
        billToAddressPanel.setAddress(billToRec);
        shipToAddressPanel.setAddress(shipToRec);

        // Both host loads are keyed by shipto, so they must come after shipto is set.
        loadCustomerNotes();
        loadPlansWithOptions();
        
        // if viewOnly set focus to table, else set focus to phase field
        EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker()
        {
            @Override
            protected Void run()
            {
                // Read-only orders start on the first lot cell; new selections start on the phase
                // field.
                if (isViewOnly())
                {
                    lotTable.selectCellAt(0,0);
                }
                else
                {
                    phaseNumberField.requestFocus();
                }
                
                return null;
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.obnedor.ContentPane#windowCloseAllowed()
     */
    @Override
    public boolean windowCloseAllowed()
    {
        // Take care of any checking or setup that must be done
        // when the closing of the windows is clicked.
        String message = "";
        
        // Skipped for read-only screens and after a failed authority check, which close with no
        // prompt.
        if (!isViewOnly() && authorized)
        {
            if (ledger == null)
            {
                // Without a ledger, closing creates nothing, so the user only confirms leaving;
                // any answer but Yes keeps the window open.
                message = "Are you sure you want to close the screen without\u00fecreating a Bid Order?";
                int ans = EclipseOptionPane.showConfirmDialog("no_order",
                        this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                
                if (ans != EclipseOptionPane.YES_OPTION)
                {
                    return false;
                }
                
                return true;
            }
            else
            {
                message = "Would you like to add these plans to the order?";
                int ans = EclipseOptionPane.showConfirmDialog("no_order",
                        this, message, getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                
                // Yes sets add_to_order so getLineItems returns the rows, No closes while
                // returning no lines, and Cancel or closing the dialog keeps the window open.
                switch (ans)
                {
                    case EclipseOptionPane.YES_OPTION:
                        add_to_order = true;
                        
                        if (phaseNumberField.getDisplayString().isEmpty())
                        {
                            message = "Do you want to leave the Phase field blank?";
                            int ans1 = EclipseOptionPane.showConfirmDialog("no_phase",
                                    this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                            
                            // Only an explicit No returns to the phase field; Yes or closing the
                            // dialog lets the window close with a blank phase.
                            switch (ans1)
                            {
                                case EclipseOptionPane.NO_OPTION:
                                    phaseNumberField.requestFocus();
                                    return false;
                                default:
                                    break;
                            }
                        }
                        
                        return true;
                    case EclipseOptionPane.NO_OPTION:
                        add_to_order = false;
                        return true;
                    default:
                        return false;
                }
            }
        }
        else
        {
            return true;
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.obnedor.ContentPane#actionPerformed(java.awt.event.ActionEvent )
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        evt.getSource();
        // Commands are the menu item labels set up in getExternalMenus.
        String cmd = evt.getActionCommand();
        
        if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("Add New Plan"))
        {
            // Move to the last row of the table
            EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker()
            {
                @Override
                protected Void run()
                {
                    lotTable.requestFocus();
                    lotTable.selectCellAt(lotTable.getRowCount() - 1, 0);
                    return null;
                }
            });
        }
        else if (cmd.equals("Create Bid"))
        {
            createBid();
        }
        else if (cmd.equals("Create Order"))
        {
            createOpenOrder();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.obnedor.ContentPane#getExternalMenus()
     */
    @Override
    public EMenu[] getExternalMenus()
    {
        // Bid and order creation are offered only when there is no ledger, which matches the host
        // calls in createOrder that make a new order.
        EMenu[] menus = new EMenu[1];
        
        // Create the file menu
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Add New Plan", KeyEvent.VK_N, KeyEvent.VK_N, this, true,
                true);
        
        if (ledger == null)
        {
            menus[0].addSeparator();
            menus[0].addItem("Create Bid", KeyEvent.VK_B, KeyEvent.VK_B, this, true, true);
            menus[0].addItem("Create Order", KeyEvent.VK_O, KeyEvent.VK_O, this, true, true);
        }
        
        menus[0].addExitItem(this);

        return menus;
    }
    
    /*
     * (non-Javadoc)
     * @see com.obnedor.ContentPane#hasExternalMenus()
     */
    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }
    
    /**********************************************************************************
     * PRIVATE OBJECT DECLARATIONS
     **********************************************************************************/
    
    // Private Internal Data and Objects
    private LotTable lotTable;
    /**
     * Shows the checkbox options for the lot row that is currently selected.
     */
    private EclipseTable optionTable;
    private PlanValidation planValidation;
    private LotTableManager lotTableManager;
    private OptionTableManager optionTableManager;
    /**
     * Null for a new bid or order; non-null means this screen adds lines to an existing order.
     */
    private Ledger ledger = null;
    private EDynArray planInfo = null;
    /**
     * Set by createOrder or a Yes on close, and read by getLineItems; false makes getLineItems
     * return an empty array.
     */
    private boolean add_to_order = false;
    private String billto = "";
    private String shipto = "";
    private String ship_br = "";
    /**
     * Host list of plans with their options, searched by plan ID.
     */
    private EDynArray plansWithOptions;
    /**
     * Options already on a loaded order, keyed by "lot~plan" as built in
     * loadPlansAndLotsFromOrder.
     */
    private EDynArray existingPlanOptions;
    private EntityAddressPanel billToAddressPanel;
    private EntityAddressPanel shipToAddressPanel;
    private InputField phaseNumberField;
    private TextAreaInput tractHousingNote;
    /**
     * Cleared only when the authority check in frameOpened fails.
     */
    private boolean authorized = true;
    /**
     * Set when an address is entered and read by LotTableFocusProxyAction, which can run in a
     * separate event.
     */
    private volatile boolean nav_to_options = false;
    
    /**
     * Keeps the option table in step with the lot table and enforces the lot table's entry order:
     * lot number first, then tract copy, plan change warning and option navigation.
     */
    private class LotTableManager
        implements EditabilityVerifier, CellChangeNotifier, TableInputChangeListener
    {
        /**
         * When the current row has a plan, the option table is enabled and rebuilt only if the row
         * differs from last_row. Otherwise the option table is cleared and disabled.
         */
        @Override
        public void tableCellChanged(int row, int col)
        {
            boolean validPlan = !lotTable.getDisplayValueAt(row, PLAN_ID).isEmpty();
            if (validPlan)
            {
                if (row != last_row)
                {
                    last_row = row;
                    updatePlanOptionsTable(row, false);
                }
                
                optionTable.setEnabled(true);
            }
            else
            {
                optionTable.setEnabled(false);
                optionTable.clearTable();
                
                // Force the current cell into edit mode
                if (row != last_row)
                {
                    // The selection is made later, after the current change event, and last_row is
                    // updated only then, so the cell change that selection causes sees the same
                    // row and is not handled again.
                    EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker()
                    {
                        @Override
                        protected Void run()
                        {
                            lotTable.selectCellAt(row, 0);
                            last_row = row;
                            return null;
                        }
                    });
                }
            }
        }

        /**
         * Until a row has a lot number, only column 0 can be edited, which forces the lot number
         * to be entered first.
         */
        @Override
        public boolean verifyEditability(int row, int col)
        {
            if (lotTable.getDisplayValueAt(row, AUTO_LOT_ID).isEmpty())
            {
                return col == 0;
            }
            else
            {
                return true;
            }
        }
        
        @Override
        public void inputValueChanged(TableInputChangeEvent evt)
        {
            boolean has_options = false;
            int row = evt.getRow();
            int col = evt.getColumn();
            
            if (row < 0)
            {
                // -1 can come in when the user is tabbing to a completely empty table,
                // and the attempt to tab to the first field after the table reaches the
                // header panel.
                return;
            }
            
            if (col == AUTO_LOT_ID)
            {
                // Row 0 has no row above it. For a later row with a non-blank lot number, the
                // tract of the row above is copied in, so row 3 with lot "14" gets row 2's tract.
                if (row > 0)
                {
                    String last_tract = lotTable.getDisplayValueAt((row - 1), TRACT_ID);
                    String last_lot   = lotTable.getDisplayValueAt(row, AUTO_LOT_ID).trim();
                    if (!last_lot.equalsIgnoreCase(""))
                    {
                        // The final false is passed so this copy does not itself raise another
                        // input change.
                        lotTable.setValueAtAbsolute(last_tract, row, TRACT_ID, false);
                    }
                }
            }
            else if (col == PLAN_ID)
            {
                // User chose a plan name for this row
                
                nav_to_options = false;
                // If this lot has selected options, warn user that changing the plan will delete the options associated with it
                
                // Determine if we need to worry about this lot having selected options first
                for (int opt_row = 0;
                     ((opt_row < optionTable.getRowCount()) && !has_options);
                     opt_row++)
                {
                    // Stops at the first checked option, since one is enough to warn.
                    has_options = optionTable.getIDValueAt(opt_row, 0).equals("1");
                }
                
                if (has_options)
                {
                    // At this point we know that this lot/jobsite has options selected
                    String message = "Are you sure you want to change the plan for this lot?" +
                            "\u00feAny plan options selected for this lot will be lost.";
                    int ans = EclipseOptionPane.showConfirmDialog("change_plan",
                            TractHousingPlanOrder.this, message, "Change Lot Plan", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                    
                    // Any answer but Yes restores the old plan ID and display text without passing
                    // on the change, and then puts the cell back into editing.
                    if (ans != EclipseOptionPane.YES_OPTION)
                    {
                        // Reset the cell to the old ID/Display value
                        lotTable.setIDValueAt(evt.getOldID(), row, col, false);
                        lotTable.setDisplayValueAt(evt.getOldDisplayString(), row, col, false);
                        
                        // Force the current cell into edit mode
                        EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker()
                        {
                            @Override
                            protected Void run()
                            {
                                lotTable.selectCellAt(row, col);
                                return null;
                            }
                        });
                        return;
                    }
                }
                // refresh is true so options cached for the old plan are replaced by the new
                // plan's options, and earlier checkbox choices are dropped.
                updatePlanOptionsTable(row, true);
           }
            else if (col == ADDRESS)
            {
                // Arms the one-time move to the option table on the next focus-proxy action, since
                // the address is the last lot column.
                nav_to_options = true;
            }
       }
        
        /**
         * Starts at -1 so the first row seen always counts as a change of row.
         */
        private int last_row = -1;
    }
    
    /**
     * On every checkbox change, copies the whole option table back to the selected lot row's
     * additional data, so getLineItems and later visits to the row see the choices.
     */
    private class OptionTableManager
        implements TableInputChangeListener
    {
        @Override
        public void inputValueChanged(TableInputChangeEvent evt)
        {
            int lot_row = lotTable.getSelectedRow();
            
            // With no lot row selected there is no row to store the options on, so the change is
            // not saved.
            if (lot_row < 0)
            {
                return;
            }
            
            EDynArray data = optionTable.getData();
            lotTable.setAdditionalData(ROW_ID, data.lower(1), lot_row);
        }
    }
    
    /**
     * Lot table whose init installs LotTableUI, so the table uses the custom focus-proxy action.
     */
    private class LotTable
        extends EclipseTable
    {
        public LotTable(EclipseTableColumn[] cols)
        {
            super(cols);
        }
        
        @Override
        protected void init(boolean new_ok, boolean del_ok, boolean sortable, boolean show_total_row)
        {
            // The base init runs first; the UI is replaced after it.
            super.init(new_ok, del_ok, sortable, show_total_row);
            setUI(new LotTableUI());
        }
    }
    
    /**
     * Wraps the table's existing focus-proxy action so it can take a detour to the option table.
     */
    private class LotTableUI
        extends EclipseTableUI
    {
        @Override
        protected void installFocusProxy(ActionMap amap, String action_name)
        {
            Action action = amap.get(action_name);
            if (action == null)
            {
                // Without an existing action there is nothing to wrap, so the map is left as it
                // is.
                LOGGER.error("Action Map was NULL! Action may not have been installed on the table!");
                return;
            }
            
            // Override the table's focus proxy action to navigate through the option table
            // after values have been selected on the lot table
            amap.put(action_name, new LotTableFocusProxyAction(this, action));
        }
    }
    
    /**
     * When nav_to_options is set, this sends focus to the option table or the next lot row instead
     * of running the wrapped action.
     */
    public class LotTableFocusProxyAction
        extends FocusProxyAction
    {
        public LotTableFocusProxyAction(EclipseTableUI tableUI, Action real_action)
        {
            super(tableUI, real_action);
        }
        
        @Override
        protected void performAction()
        {
            if (nav_to_options)
            {
                // The flag is cleared at once, so only the first action after an address entry
                // takes the detour.
                nav_to_options = false;
                
                // Run the following on the SwingUI Queue
                EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker()
                {
                    @Override
                    protected Void run()
                    {
                        // Move to the option table if it has options, otherwise to the next lot row
                        if (optionTable.getRowCount() > 0)
                        {
                            optionTable.selectCellAt(0,0);
                            optionTable.requestFocus();
                        }
                        else
                        {
                            // With no options to choose, the move skips to column 0 of the next
                            // lot row.
                            lotTable.selectCellAt((lotTable.getSelectedRow() + 1), 0);
                        }
                        
                        return null;
                    }
                });    
            }
            else
            {
                // With no pending move to the options, the table's own action runs unchanged.
                super.performAction();
            }
        }
    }
    
    // Lot table column indexes
    private static final int AUTO_LOT_ID = 0;
    /**
     * Column positions in the lot table, used both to build the columns and to read cells.
     */
    private static final int TRACT_ID = 1;
    private static final int PLAN_ID  = 2;
    private static final int ADDRESS  = 3;
    
    // Private Static Data and Objects
    public static final String PREFIX = "TRACT";
    
    /**
     * Key under which each lot row stores its lowered option table as additional data.
     */
    private static final String ROW_ID = "ROW_ID";
    
    // Logger for this class.
    protected static final Logger LOGGER = Logger.getLogger(TractHousingPlanOrder.class);
}
