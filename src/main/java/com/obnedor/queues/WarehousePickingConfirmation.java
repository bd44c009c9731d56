/*
 * Runs a warehouse pick confirmation screen. The user enters an order number, validateOrderInput
 * resolves a generation through WHSE.PICK.CONFIRM.VERF, and orderGetData fills the header fields
 * and the package table from WHSE.PICK.CONFIRM.LOAD into the shared orderData array. Saves, menu
 * actions and confirmations send orderData, the table and the manifest comments back through
 * WHSE.PICK.CONFIRM.UPDATE or WHSE.PICK.CONFIRM.ONE, then refresh the status fields from what
 * those subroutines return. Ledger-based actions read the order through getActiveLedger and
 * release it through unlockActiveLedger. frameOpened must run before an order loads, because it
 * adds the table's quantity, tracking and picker columns.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.FileRegistry;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.client.ClientResources;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.LedgerIDValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.warehouse.CartonPacking;
import com.obnedor.maintenance.warehouse.PackOrderStatus;
import com.obnedor.orderentry.ItemSerialNumberEntry;
import com.obnedor.orderentry.OEFreightDistribution;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OETotalsDialog;
import com.obnedor.orderentry.manifest.ReadyManifest;
import com.obnedor.orderentry.sales.SOEHeatNumbers;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.userdefined.UserDefinedDocumentPrint;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implements the table change listener so that edits in the package table mark the screen as
 * changed.
 */
public class WarehousePickingConfirmation extends ContentPane
    implements TableInputChangeListener
{
    /**
     * Built by getExternalMenus and later enabled or disabled by setUpMenuItems, so setUpMenuItems
     * depends on getExternalMenus having run first.
     */
    private EMenu[] menus;

    /**
     * Opens with no preloaded order, so the user types one into the order field.
     */
    public WarehousePickingConfirmation()
    {
        this("");
    }

    /**
     * Constructor for WarehousePickingConfirmation with an order ID passed in to load
     * immediately
     */
    public WarehousePickingConfirmation(String sentOrderID)
    {
        // frameOpened reads this to load the order at once, and confirm reads it to decide between
        // resetting the screen and closing the window.
        this.sentOrderID = sentOrderID;
        setNoWindowCloseIfUnvalidated(true);
    }

    /**
     * Menus come from getExternalMenus rather than from the pane itself.
     */
    public boolean hasExternalMenus() { return true; }

    public Component[] getExternalMenus()
    {
        // Rebuilt on each call, so setUpMenuItems works against the set created most recently.
        menus = new EMenu[3];

        //---Create File Menu---
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("Save", 'S', KeyEvent.VK_S, this, true, true);
        menus[0].addItem("Confirm", 'C', KeyEvent.VK_O, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("RePrint", 'P', KeyEvent.VK_P, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("View Order", 'V', 0, this, false, true);
        menus[0].addItem("Edit Order", 'E', 0, this, false, true);
        menus[0].addSeparator();
        menus[0].addItem("Exit", 'x', 0, this);

        //---Create the Options Menu---
        menus[1] = new EMenu("Options", 'O', this, this);
        menus[1].addItem("Label", 'L', KeyEvent.VK_L, this, true, true);
        menus[1].addItem("Freight", 'F', 0, this, true, true);
        menus[1].addItem("Warehouse Inprocess Queue", 'I', 0, this, false, true);
        menus[1].addItem("Serial Numbers", 'N', 0, this, true, true);
        menus[1].addItem("Enter Heat Numbers", 'H', KeyEvent.VK_H, this, false, true);
        menus[1].addItem("Carton Status", 'C', 0, this, true, true);

        //---Create the Manifest Menu---
        menus[2] = new EMenu("Manifest", 'M', this, this);
        menus[2].addItem("Ready to Manifest", 'R', 0, this, true, true);
        menus[2].addItem("Manifest Comments", 'C', 0, this, true, true);
        menus[2].addItem("Edit Manifest", 'D', 0, this, true, true);

        return menus;

    }

    private void createTable()
    {
        // Only the staging location column exists at this point; setTableColumnHeadings appends
        // the quantity, tracking and picker columns once frameOpened has the headings.
        EclipseTableColumn [] cols = new EclipseTableColumn[1];

        cols[0] = TableColumnFactory.createInputTableColumn("Staging Location",null, -1,
                                                       false, false, true, 15);
        table = new EclipseTable(cols, true, true, false);
        table.setEditabilityVerifier(new EditabilityVerifier()
        {
            // Column 0, the staging location, stays editable in every case. Later columns are
            // locked when the user holds the closed-staging-location key and the order shows
            // CLOSED, or when the row's staging location is empty. For example, a row with no
            // staging location cannot take a quantity until column 0 is filled.
            public boolean verifyEditability(int row, int col)
            {
                boolean editCell = true;

                if (editStagingLoc && currentStatus.getDisplayString().equals("CLOSED") && col > 0)
                {
                    editCell = false;
                }

                if (col > 0 && (table.getIDValueAt(row, 0)).equals(""))
                {
                    editCell = false;
                }

                return editCell;
            }
        });

        // Any cell edit sets changed through inputValueChanged. That flag drives the save prompt
        // on close and the automatic save when the user switches orders.
        table.addTableInputChangeListener(this);
        table.setHelpID("wareHouseTable");
        addIDOnlyComponent(table);
        addViewOnlyComponent(table);
    }



    /**
     * Appends columns after the staging location column in a fixed order: eight quantity columns
     * at indexes 1 to 8, two tracking columns at 9 and 10, and a hidden picker column at 11.
     */
    public void setTableColumnHeadings(EDynArray packageHeadings, EDynArray trackingHeadings, boolean displayHeader)
    {
        int headerCount = Tools.dcount(packageHeadings, '\u00fd');
        String userDefinedHeader = "";
        boolean setColumnVisible = true;

        // For example, with the two headings Box and Pallet, columns 1 and 2 show those titles,
        // while columns 3 to 8 are added hidden and named Qty3 to Qty8.
        for (int col = 1; col < 9; col++)
        {
            if (col <= headerCount)
            {
                setColumnVisible = true;
                userDefinedHeader = packageHeadings.get(1,col).toString();
            }
            else
            {
                setColumnVisible = false;
                userDefinedHeader = "Qty" + col;
            }
            EclipseTableColumn staticColumn = TableColumnFactory.createInputTableColumn(userDefinedHeader,null, -1,
                                                           true, false, true, 15);
            staticColumn.setVisible(setColumnVisible);
            table.addColumn(staticColumn);
        }

        // The default titles apply only while the tracking columns stay hidden; when displayHeader
        // is true, both titles come from the first two positions of trackingHeadings.
        String qtyHeader = "Trk1";
        String trkHeader = "Trk2";
        if (displayHeader)
        {
            qtyHeader = trackingHeadings.get(1,1).toString();
            trkHeader = trackingHeadings.get(1,2).toString();
        }

        EclipseTableColumn staticColumn = TableColumnFactory.createInputTableColumn(qtyHeader,null, -1,
                                                   true, false, true, 15);
        staticColumn.setVisible(displayHeader);
        table.addColumn(staticColumn);
        staticColumn = TableColumnFactory.createInputTableColumn(trkHeader,null, -1,
                                                   true, false, true, 15);
        staticColumn.setVisible(displayHeader);
        table.addColumn(staticColumn);

        // The picker column is added hidden in every case.
        staticColumn = TableColumnFactory.createInputTableColumn("Picker",null, -1,
                                                   true, false, true, 15);
        staticColumn.setVisible(false);
        table.addColumn(staticColumn);

    }

    private JPanel headerPanel()
    {
        JPanel headerPanel = new JPanel(new GridLayout(1, 2));
        InputPanel orderInputPanel = new InputPanel();
        InputPanel statusPanel = new InputPanel();

        // The order field is an ID field; each change first saves any unsaved edits and then
        // resolves and loads the new entry.
        orderNumber = new InputField("pickOrder", new LedgerIDValidation(), 14, true);
        orderNumber.setPreferredWidth(10);
        orderNumber.addInputChangeListener(new InputChangeListener()
        {
            public void inputValueChanged(InputChangeEvent ev)
            {
                // orderData still describes the previously loaded order here, so saveOrder writes
                // the pending edits to that order before loadPickingData replaces it. View-only
                // screens and screens with no changes skip the save.
                if (!orderNumber.getID().equals("") &&
                    changed && !isViewOnly())
                    saveOrder();
                loadPickingData();
            }
        });

        customerName = new InputField("pickName", null, 35, false);
        customerName.setEditable(false);

        shipDate = new DateInput("pickDate", false);
        shipDate.setEditable(false);

        shipVia = new InputField("pickVia", null, 12, false);
        shipVia.setEditable(false);

        orderInputPanel.add("Order #", orderNumber);
        orderInputPanel.add("Customer Name", customerName);
        orderInputPanel.add("Ship Date", shipDate);
        orderInputPanel.add("Ship Via", shipVia);

        // Among the header inputs, only the picker marks the screen changed; the other header
        // fields are read-only displays filled from orderData.
        picker = new InputField("pickUser", new Validation("F:INITIALS", "MCU"), 10, false);
        picker.setPreferredWidth(10);
        addIDOnlyComponent(picker);
        picker.addInputChangeListener(new InputChangeListener()
        {
            public void inputValueChanged(InputChangeEvent ev)
            {
                changed = true;
            }
        });

        // refreshOrderData copies the IDs held in currentStatus and nextStatus into orderData
        // before each subroutine call, and refreshStatusInputs copies them back afterwards.
        currentStatus = new InputField("pickCSTAT", null, 12, false);
        currentStatus.setEditable(false);

        nextStatus = new InputField("pickNSTAT", null, 12, false);
        nextStatus.setEditable(false);

        manifest = new InputField("pickManifest", null, 14, false);
        manifest.setEditable(false);

        statusPanel.add("Current User ID", picker);
        statusPanel.add("Review Queue Status", currentStatus);
        statusPanel.add("Next Status", nextStatus);
        statusPanel.add("Manifest#", manifest);

        headerPanel.add(orderInputPanel);
        headerPanel.add(statusPanel);

        return headerPanel;
    }


    private EclipseStatusBar createStatusBar()
    {
        EclipseStatusBar status_bar = new EclipseStatusBar();

        // setViewOnly rewrites this label whenever the view-only state changes, so it starts from
        // the current state here.
        viewOnlyLabel = new JLabel((isViewOnly()? "View Only" : ""));
        viewOnlyLabel.setForeground(Color.RED);
        status_bar.add(viewOnlyLabel,10,.2);
        status_bar.add(new JPanel(), 15, .8);

        return status_bar;
    }


    public void initContent()
    {
        // The table must exist before the layout adds its scroll container.
        createTable();

        setLayout(new BorderLayout());
        add(headerPanel(), BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        setTitle("Warehouse Picking Confirmation");
        // Starts in ID-only mode; loadPickingData leaves that mode once it finds a valid
        // generation, and reset returns to it.
        setIDOnly(true);
    }


    public void frameOpened(EclipseFrameEvent e)
    {
        // WHSE.PICK.CONFIRM.INIT returns its control data in argument 0: position 1 holds the
        // package headings, position 2 the tracking headings, and position 3 the flag that shows
        // the tracking columns.
        EclipseSubroutine subr = new EclipseSubroutine("WHSE.PICK.CONFIRM.INIT", 2);
        try
        {
            subr.call();
            EDynArray ctrlData = new EDynArray(subr.getArg(0));
            // Columns are added before any order loads, so loaded table data has its quantity,
            // tracking and picker columns in place.
            setTableColumnHeadings(ctrlData.get(1), ctrlData.get(2), Tools.uniBoolean(ctrlData.get(3)));

            // An order passed to the constructor is loaded here, once the columns exist.
            if (!sentOrderID.equals(""))
            {
                orderNumber.setValue(sentOrderID);
                loadPickingData();
            }
        }
        catch (Exception ex)
        {
            String msg = "Error encountered while calling WHSE.PICK.CONFIRM.INIT";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    ///---Handles Menus---
    public void actionPerformed(ActionEvent e)
    {
        // A command that matches none of these labels does nothing.
        String cmd = e.getActionCommand();

        if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("Save"))
            saveOrder();
        else if (cmd.equals("Confirm"))
            confirmOrder();
        else if (cmd.equals("RePrint"))
            printOrder();
        else if (cmd.equals("View Order"))
            viewEditOrder(true);
        else if (cmd.equals("Edit Order"))
            viewEditOrder(false);
        else if (cmd.equals("Label"))
            printLabels();
        else if (cmd.equals("Freight"))
            editFreight();
        else if (cmd.equals("Warehouse Inprocess Queue"))
            inprocessQueue();
        else if (cmd.equals("Serial Numbers"))
            serialEntry();
        else if (cmd.equals("Enter Heat Numbers"))
            heatNumberEntry();
        else if (cmd.equals("Carton Status"))
            cartonStatus();
        else if (cmd.equals("Ready to Manifest"))
            readyManifest();
        else if (cmd.equals("Manifest Comments"))
            editManifestComments();
        else if (cmd.equals("Edit Manifest"))
            editManifest();
    }



    /**
     * A table edit only raises the flag; nothing is sent until saveOrder, confirm or an update
     * call runs.
     */
    public void inputValueChanged(TableInputChangeEvent e)
    {
        changed = true;
    }

    public boolean windowCloseAllowed()
    {
        boolean closeWindow = true;
        // The prompt appears only on editable screens with unsaved picker, table or manifest
        // comment changes; view-only screens close without asking.
        if ((changed || manifestCommentsChanged) && !isViewOnly())
        {
            int ans = EclipseOptionPane.showSaveDialog("saveMsg", this);
            switch (ans)
            {
                case EclipseOptionPane.CLOSED_OPTION:
                    closeWindow = false;
                    break;
                case EclipseOptionPane.CANCEL_OPTION:
                    closeWindow = false;
                    break;
                case EclipseOptionPane.NO_OPTION:
                    closeWindow = true;
                    break;
                // Yes saves the order and leaves closeWindow true, so the window closes after the
                // save even if the save reports errors.
                case EclipseOptionPane.YES_OPTION:
                    saveOrder();
                    break;
                default:
                    break;
            }
        }
        return closeWindow;
    }


    /**
     * Sends the selected order's carton information table data to the
     * WHSE.PICK.CONFIRM.UPDATE subroutine. Also sends the manifest comments
     * when they have been changed.
     */
    public void saveOrder()
    {
        // A user with the closed-staging-location key on a CLOSED order can edit only staging
        // locations, so only mode "7" is sent here. This branch returns before changed is cleared.
        if (editStagingLoc && currentStatus.getDisplayString().equals("CLOSED"))
        {
            EDynArray updatesToPerform = new EDynArray("7");
            update(updatesToPerform);
            return;
        }

        // Nothing is sent while no order is loaded, that is, while orderData holds an empty order
        // number; changed is still cleared afterwards.
        if (!orderData.get(ORDER_NUMBER).toString().isEmpty())
        {
            // send package info
            EDynArray updatesToPerform = new EDynArray("1");

            if (manifestCommentsChanged)
                updatesToPerform.set(2,"3");

            update(updatesToPerform);
        }

        changed = false;
    }

    /**
     * Handles the close actions when the next status closes the order, then
     * confirms the order with the next review queue status.
     */
    public void confirmOrder()
    {
        // Only CLOSE and SIG-CLOSE run the close steps first: heat numbers, serial numbers,
        // payment and the ship ticket prompt. When handleCloseActions returns "false" in position
        // 1, the confirm stops.
        String nextActionStatus = nextStatus.getID();
        EDynArray tempUserInputs = new EDynArray();
        if (nextActionStatus.equals("CLOSE") || nextActionStatus.equals("SIG-CLOSE"))
        {
            tempUserInputs = handleCloseActions();
            if (tempUserInputs.get(1).equals("false"))
               {
                return;
            }
        }

        EDynArray userInputs = tempUserInputs;
        // The confirm is sent when close inputs were gathered or a next status exists; with
        // neither, nothing is sent.
        if (userInputs.dcount() != 0 || !nextActionStatus.equals(""))
            confirm(userInputs, nextActionStatus);
    }

    /**
     * Sends the table data entered and the review queue confirmation action to
     * the WHSE.PICK.CONFIRM.ONE subroutine and handles the returned messages,
     * carton packing prompt, document printing and signature capture.
     */
    public void confirm(EDynArray userInputs, String nextActionStatus)
    {
        // The heat number check runs when the order sits at its first status or at the heat-number
        // status. getRequiredHeatNums enforces entry only at the heat-number status, so at a
        // different first status the check passes.
        String currStatus = currentStatus.getID();
        String firstStatus = orderData.get(FIRST_STATUS).toString();
        String heatNumsReqdStatus = orderData.get(REQ_HEAT_STATUS).toString();
        if ((currStatus.equals(firstStatus) || currStatus.equals(heatNumsReqdStatus)) && heatNumbersRequired())
        {
            Boolean gotRequired = getRequiredHeatNums();
            if (!gotRequired)
                return;
        }

        EDynArray results = new EDynArray("");
        String errors = "";
        boolean abort = false;
        EclipseSubroutine subr = new EclipseSubroutine("WHSE.PICK.CONFIRM.ONE", 5);

        try
        {
            // Status and picker values are copied into orderData first, so the subroutine sees the
            // fields as they are displayed.
            refreshOrderData();
            subr.setArg(0, orderData);
            subr.setArg(1, table.getData());
            subr.setArg(2, userInputs);

            subr.call();

            // Argument 0 returns the updated orderData and argument 3 the abort flag. Argument 2
            // holds the results: position 1 a message, 3 the packing prompt, 4 and 5 the form and
            // document references, and 6 the signature capture argument.
            orderData.setValue(subr.getArg(0));
            results.setValue(subr.getArg(2));
            abort = Tools.uniBoolean(subr.getArg(3));
            errors = subr.getArg(4).toString();
        }
        catch (Exception e)
        {
            String msg = "Error encountered while calling WHSE.PICK.CONFIRM.ONE";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        // Errors end the confirm before changed is cleared, so the edits still count as unsaved.
        if (!errors.equals(""))
        {
            EclipseOptionPane.showErrorMessage("pickUpdateError", this, errors, getTitle());
            return;
        }

        if (!results.get(1).equals(""))
        {
            EclipseOptionPane.showMessageDialog("pickUpdateError", this, results, getTitle());
        }

        changed = false;

        // A packing prompt that starts with "P" asks the user, and one that starts with "A" opens
        // Carton Packing without asking. Any other non-empty value opens nothing but still
        // re-confirms.
        if (!results.get(3).equals(""))
        {
            boolean displayCartonPacking = false;
            String packPrompt = results.get(3).toString();
            if (packPrompt.startsWith("P"))
            {
                String promptMessage = "Use Carton Packing to pack this order?";
                    int ans = EclipseOptionPane.showConfirmDialog("PackingPrompt", this, promptMessage, getTitle(),
                                                                  EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                    if (ans == EclipseOptionPane.YES_OPTION)
                        displayCartonPacking = true;
            }
            else if (packPrompt.startsWith("A"))
                displayCartonPacking = true;

            if (displayCartonPacking)
            {
                String orderID = orderData.get(ORDER_NUMBER).toString();
                CartonPacking cp = new CartonPacking(false, orderID);
                EclipseWindowController.showDialog(this, cp, true);
            }

            // Re-confirms with the PROMPTED_FOR_PACK marker in position 3, presumably so the
            // subroutine does not ask about packing again. This recursive call runs the remaining
            // steps itself, so this call stops after it.
            EDynArray cartonInputs = new EDynArray("");
            // The recursive call reads nextStatus as it is currently displayed, because
            // refreshStatusInputs has not run yet in this call.
            cartonInputs.set(3, "PROMPTED_FOR_PACK");
            confirm(cartonInputs, nextStatus.getID());
            return;
        }

        // documentData uses the layout that rePrintOrder expects: position 1 holds the form
        // reference and position 2 the document reference.
        if (!results.get(4).equals(""))
        {
            EDynArray documentData = new EDynArray("");
            documentData.set(1, results.get(4));
            documentData.set(2, results.get(5));
            rePrintOrder(documentData);
        }

        refreshStatusInputs();

        // A SIGNATURE confirm launches the capture program with position 1 of result 6 as its only
        // argument, then runs the close steps and confirms again. The rest of this call still runs
        // after that inner confirm returns.
        if (nextActionStatus.equals("SIGNATURE"))
        {
            String[] args = new String[1];
            args[0] = results.get(6).raise(1).toString();

            String signatureCapturePath = ClientResources.getSignatureCapturePath();
            // A missing or empty path skips the launch without any message and moves straight to
            // the close steps.
            if(signatureCapturePath != null && !signatureCapturePath.equals(""))
            {
                Process result = null;
                result = FileRegistry.runProgramWithoutQuotedArguments(this, signatureCapturePath, args, false);

                // A null Process from runProgramWithoutQuotedArguments is treated as a failed
                // launch.
                if(result == null)
                {
                    String errorMsg = "Could not launch the signature capture program.\n" +
                       "If this application has been installed in a non-default location, \n" +
                       "try setting the signature capture path variable in preferences.";

                    EclipseOptionPane.showErrorMessage("Sig Capture Error",this,errorMsg);
                }
            }

            EDynArray closeInputs = handleCloseActions();
            confirm(closeInputs, nextStatus.getID());
        }

        // On success, a screen opened without an order clears itself for the next one, while a
        // screen opened for a given order closes. An abort from the subroutine keeps the order on
        // screen.
        if (!abort)
        {
            if (sentOrderID.equals(""))
            {
                reset();
                refreshStatusInputs();
            }
            else
                closeWindow();
        }
    }

    /**
     * If closing the order, gets required heat numbers, gets serial numbers,
     * takes payment if required and prompts for ticket printing. Creates a
     * dynarray of input to pass to WHSE.PICK.CONFIRM.ONE.
     */
    public EDynArray handleCloseActions()
    {
        // Position 1 carries false when heat numbers stop the close. Position 2 gets Y or N from
        // the ship ticket prompt and stays empty on Cancel or after an earlier decline.
        EDynArray userInputs = new EDynArray();

        Boolean gotRequired = getRequiredHeatNums();
        if (!gotRequired)
        {
            // Built from the false flag, so confirmOrder's check of position 1 for "false" stops
            // the confirm.
            userInputs = new EDynArray(gotRequired);
            return userInputs;
        }

        // serialEntry runs on every close; WHSE.PICK.CONFIRM.SERS returns the items that need
        // serial numbers, if any.
        serialEntry();
        if (!enterRequiredHeatNumbers())
            return userInputs;
        // Cash-required orders open the totals dialog for payment. Users holding the
        // SOE.CASH.REQD.EDIT key go straight to it, and other users are asked first.
        if (cashRequired)
        {
            if (!Authorization.checkKey("SOE.CASH.REQD.EDIT"))
            {
                int answer = EclipseOptionPane
                    .showConfirmDialog("pickEnterPayment", this,
                                       "Payment is required to print ticket. Enter payment now?",
                                       getTitle(), EclipseOptionPane.YES_NO_OPTION);
                if (answer != EclipseOptionPane.YES_OPTION)
                    return userInputs;
            }
            EDynArray lockedMessage = new EDynArray();
            // The ledger is read for editing so the totals dialog can change it, and the finally
            // block releases it even if the dialog throws.
            Ledger activeOrder = getActiveLedger(false, lockedMessage);
            if (!lockedMessage.equals(""))
            {
                EclipseOptionPane.showErrorMessage("WarehousePickingConfirmation.promptForCash", this,
                                               "Error - Cannot Close Pick Ticket\n" + lockedMessage);
                return userInputs;
            }

            try
            {
                // Display the SOE Totals dialog.
                OETotalsDialog soeTotals = new OETotalsDialog(activeOrder, true, true);
                EclipseWindowController.showDialog(this, soeTotals,true);
            }
            finally
            {
                // Unlock the Ledger
                unlockActiveLedger(activeOrder);
            }
        }
        // Cancel leaves position 2 empty.
        int result = EclipseOptionPane.showYesNoCancelDialog("pickClosePrint", this,
                                                             "Do you want to print a ship ticket now?");
        if (result == EclipseOptionPane.YES_OPTION)
            userInputs.set(2, "Y");
        else if (result == EclipseOptionPane.NO_OPTION)
            userInputs.set(2, "N");
        return userInputs;
    }

    /**
     * Determine if the required heat numbers have been entered.
     */
    private Boolean getRequiredHeatNums()
    {
        // Enforced only at the heat-number status: the heat number window opens once, and if
        // numbers are still missing afterwards an error is shown and false is returned.
        String currStatus = currentStatus.getID();
        String heatNumsReqdStatus = orderData.get(REQ_HEAT_STATUS).toString();
        if (currStatus.equals(heatNumsReqdStatus) && heatNumbersRequired())
        {
            heatNumberEntry();
            if (heatNumbersRequired())
            {
                String errMsg = "You must enter heat numbers before the " + currentStatus.getID() +
                                " status can be confirmed.";
                EclipseOptionPane.showErrorMessage("heatNumbersRequired", this, errMsg, getTitle());
                return false;
            }
        }

        return true;
    }

    /**
     * Reprints the pick ticket.
     * If the ledger is read successfully, a user authorization check
     * validating permissions to reprint a pick ticket is performed against the
     * Ledger.  If the user is authorized, an update is performed to process
     * the pick ticket print.
     */
    private void printOrder()
    {
        // A null ledger, from a failed read, skips the reprint.
        Ledger activeOrder = getActiveLedger(true, new EDynArray());
        if ( activeOrder != null )
        {
        	try
        	{

	            // Check for proper user authorization.
	            String message = "Reprint a Pick Ticket";
	            String key = "SOE.REPRINT.PICK.TICK";
	            String auth = OrderTools.isUserAuthorized(message, key, this, activeOrder);
	            // A non-empty result from isUserAuthorized lets the reprint go ahead. The modes
	            // send package data ("1") together with the print mode "6", and update prints the
	            // document the subroutine returns.
	            if (!auth.equals(""))
	            {
	                EDynArray updateModes = new EDynArray();
	                updateModes.set(1, "1");
	                updateModes.set(2, PRINT_ORDER);
	                update(updateModes);
	            }
        	}
        	finally
        	{
        		// Unlock the Ledger
        		unlockActiveLedger(activeOrder);
        	}
        }
    }

    /**
     * Opens the view or edit string on this warehouse picking confirmation.
     */
    private void viewEditOrder(boolean orderViewOnly)
    {
        // orderID holds the order text captured at the last validation, before the generation
        // suffix was added to the field.
        Tools.viewEditString(this, orderID, orderViewOnly);
    }

    /**
     * Opens the User Defined Document Print with data for the order to print labels
     * for this order.
     */
    private void printLabels()
    {
        // Saves first so that pending table edits are sent before the label print opens.
        saveOrder();

        int packingDataSum = getPackingDataSum();
        String specialOrigLdid =  "PICK.CONF" + '\u00fd' + packingDataSum;

        // Only the order part before the first "." is passed; the generation is passed separately.
        UserDefinedDocumentPrint d = new UserDefinedDocumentPrint(Tools.field(orderNumber.getID(), ".", 1),
                                                                  orderGeneration, specialOrigLdid);
        d.setCallFrom("2");
        EclipseWindowController.showDialog(this, d,true);
    }

    /**
     * Edits the Ledger Freight Distribution.
     */
    private void editFreight()
    {
        Ledger activeOrder = getActiveLedger(false, new EDynArray());
        if ( activeOrder != null )
        {
        	try
        	{
	            // Freight is edited against the ledger read here, and update receives the same
	            // ledger, so WHSE.PICK.CONFIRM.UPDATE runs with it under mode "2".
	            OEFreightDistribution oe_dis = new OEFreightDistribution(activeOrder, activeOrder.getQSign(),
	                                                                     new EDynArray(""));
	            EclipseWindowController.showDialog(this, oe_dis, true);

	            update(new EDynArray(FREIGHT), activeOrder);  // freight is the only thing being updated from here
        	}
        	finally
        	{
        		// Unlock the Ledger
        		unlockActiveLedger(activeOrder);
        	}
        }
    }

    /**
     * Opens the Warehouse Inprocess Queue with this order ID loaded.
     */
    private void inprocessQueue()
    {
        // Passes only the order part before the first "." and opens a separate window rather than
        // a dialog.
        EclipseWindowController.createWindow(this, new WarehouseInProcessQueue(Tools.field(orderNumber.getID(),
                                              ".", 1), 0));
    }

    /**
     * Opens the Ready Manifest Window with this order ID loaded.
     */
    private void readyManifest()
    {
        Ledger activeOrder = null;
        activeOrder = getActiveLedger(false, new EDynArray());
        if ( activeOrder != null )
        {
        	try
        	{
	        	ReadyManifest maint = new ReadyManifest(activeOrder, true);
	            EclipseWindowController.showDialog(this, maint, true);
	            // Mode "4" is sent without a ledger, so the update subroutine is built with none.
	            update(new EDynArray(MANIFEST_READY));  // manifest is the only thing being updated from here
        	}
        	finally
        	{
        		// Unlock the Ledger
        		unlockActiveLedger(activeOrder);
        	}
        }
    }

    /**
     * Opens the Edit Manifest Comments Maintenance Window.
     */
    private void editManifestComments()
    {
        String passComments = manifestComments.toString();
        passComments = passComments.replace('\n', '\u00fd');
        SOEManifestComments editManifestComments = new SOEManifestComments(manifest.getID(),
                                                                           passComments, manifestViewOnly);
        EclipseWindowController.showDialog(this, editManifestComments,true);

        String returnComments = editManifestComments.getComments();
        returnComments = returnComments.replace('\n', '\u00fd');

        // Once an edit is accepted, the flag stays set until an update sends mode "3"; a cancelled
        // dialog leaves the stored comments untouched.
        boolean accepted = editManifestComments.getReturnValue().equals("OK");
        manifestCommentsChanged = manifestCommentsChanged || accepted;

        if ( accepted )
            manifestComments.setValue(returnComments);
    }

    /**
     * Opens the Edit Manifest Order.
     */
    private void editManifest()
    {
        // Pending comment edits are sent with mode "3" first, so the manifest queue opens on the
        // saved comments.
        if (manifestCommentsChanged)
            update(new EDynArray(MANIFEST_COMMENTS));

        SOEManifestQueue editManifestOrder = new SOEManifestQueue(manifest.getID(), false, 0);
        EclipseWindowController.showDialog(this, editManifestOrder,true);
    }

    /**
     * Allows the user to enter serial numbers for the items returned by the
     * WHSE.PICK.CONFIRM.SERS subroutine.
     */
    private void serialEntry()
    {
        Ledger activeOrder = getActiveLedger(false, new EDynArray());
        if ( activeOrder != null )
        {
        	try
        	{
	            OESubroutine subr = new OESubroutine(activeOrder, "WHSE.PICK.CONFIRM.SERS", 3, false);
	            subr.setArg(1, orderNumber.getID());
	            subr.setArg(2, orderData.get(GENERATION));
	
	            subr.call();
	
	            serialNumbers.setValue(subr.getArg(0));
	            int serNumCt = Tools.dcount(serialNumbers.get(), '\u00fe');
	            for (int i = 1; i <= serNumCt; i++)
	            {
	                String ldid = serialNumbers.get(i, 1).toString();
	                String pn = serialNumbers.get(i, 2).toString();
	                EDynArray opns = serialNumbers.raise(i, 3, 2);
	                ItemSerialNumberEntry.getSerialNumbers(this, activeOrder, ldid, pn, opns);
	            }
        	}
        	catch(Exception e)
        	{
	            String msg = "Error encountered while calling WHSE.PICK.CONFIRM.SERS";
	            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
	            LOGGER.error(msg, e, addlInfo);
        	}
        	finally
        	{
	            // Unlock the Ledger
	            unlockActiveLedger(activeOrder);
        	}
        }
    }

    /**
     * Displays the SOE Heat Numbers Window until all required heat numbers
     * have been entered or the user declines to enter them.
     */
    private boolean enterRequiredHeatNumbers()
    {
        // Returns true at once when no heat number is missing. Otherwise it loops until none are
        // missing, and returns false as soon as the user answers anything but Yes.
        boolean heatRequired = heatNumbersRequired();
        while (heatRequired)
        {
            heatNumberEntry ();
            heatRequired = heatNumbersRequired();

            if (heatRequired)
            {
                int answer = EclipseOptionPane
                    .showConfirmDialog("heatNumbersRequired", this,
                                       "Heat Numbers are required. Enter Heat Numbers now?",
                                       getTitle(), EclipseOptionPane.YES_NO_OPTION);
                if (answer != EclipseOptionPane.YES_OPTION)
                    return false;
            }
        }
        return true;
    }

    private boolean heatNumbersRequired()
    {
        boolean required = false;

       	// Each call reads the ledger and releases it, so callers that loop on this method reread
       	// the ledger on every pass.
       	Ledger activeOrder = getActiveLedger(false, new EDynArray());
        if ( activeOrder != null )
        {
	        // Scans the items on the current generation. An item needs a heat number when its
	        // PROD_PRINT_MTR field is "1" and its HEAT_NUM for this generation is empty; the first
	        // such item ends the scan.
	        EDynArray items = activeOrder.getEField(Ledger.ITEMS_ON_GEN, activeOrder.getGen()).raise(2);

	        int cnt = Tools.dcount(items, '\u00fe');
	        for (int x = 1; x <= cnt; x++)
	        {
	            LedgerDetail det = LedgerDetail.readLedgerDetail(activeOrder.getID(), items.get(x).toString());

	            if (det.getField(LedgerDetail.PROD_PRINT_MTR).toString().equals("1"))
	            {
	                 if (det.getEField(LedgerDetail.HEAT_NUM, activeOrder.getGen()).toString().isEmpty())
	                 {
	                     required = true;
	                     break;
	                 }
	            }
	        }
	        
	        // unlock the active Ledger
	        unlockActiveLedger(activeOrder);
        }

        return required;
    }

    /**
     * Displays the SOE Heat Numbers Window.
     */
    private void heatNumberEntry()
    {
        Ledger activeOrder = getActiveLedger(false, new EDynArray());
        if ( activeOrder != null )
        {
	       	// The dialog works on the ledger read here, which is released only after showDialog
	       	// returns.
	       	SOEHeatNumbers dialog = new SOEHeatNumbers(activeOrder, false);
	        EclipseWindowController.showDialog(this, dialog,true);
	        
	        // need to unlock the active Ledger after 
	        // we are done with it 
	        unlockActiveLedger(activeOrder);
        }
    }

    /**
     * Displays the Pack Order Status Window.
     */
    private void cartonStatus()
    {
        // Reads branch and order from orderData rather than the order field, so the values come
        // from the last loaded order.
        String branch = orderData.get(STOCK_BRANCH).toString();
        String orderID = orderData.get(ORDER_NUMBER).toString();

        PackOrderStatus pos = new PackOrderStatus(orderID, branch);
        EclipseWindowController.showDialog(this, pos,true);
    }

    /**
     * Sends the field mode conditions for which items of the order to update to
     * the WHSE.PICK.CONFIRM.UPDATE subroutine for update.
     *
     * @param updateModes Field mode conditions for which items of the order to update.
     *
     */
    public void update(EDynArray updateModes)
    {
        // Convenience form that passes no ledger.
        update(updateModes, null);
    }

    /**
     * Sends the field mode conditions for which items of the order to update to
     * the WHSE.PICK.CONFIRM.UPDATE subroutine for update.
     *
     * @param updateModes Field mode conditions for which items of the order to update.
     * @param activeOrder The ledger to pass to the subroutine, or null.
     */
    public void update(EDynArray updateModes, Ledger activeOrder)
    {
        EDynArray returnData = new EDynArray();
        String errors = "";
        // The last constructor flag is true only when a ledger is supplied.
        OESubroutine subr = new OESubroutine(activeOrder, "WHSE.PICK.CONFIRM.UPDATE", 7, activeOrder != null);

        try
        {
            // refreshOrderData also copies the current table into initialTableData.
            refreshOrderData();
            subr.setArg(0, orderData);
            subr.setArg(1, table.getData());
            subr.setArg(2, manifestComments);
            subr.setArg(3, updateModes);
            // Argument 4 goes in as the current view-only state and is read back after the call;
            // if the subroutine returns true for an editable screen, the screen becomes view-only
            // and the menus are reset.
            subr.setArg(4, isViewOnly());
            subr.call();

            // If the call throws, errors and returnData stay empty, so only the logging dialog
            // appears and nothing prints.
            errors = subr.getArg(5);
            returnData.setValue(subr.getArg(6));
        }
        catch (Exception e)
        {
            String msg = "Error encountered while calling WHSE.PICK.CONFIRM.UPDATE";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        if (!errors.equals(""))
        {
            EclipseOptionPane.showErrorMessage("pickUpdateError", this,
                                               errors, getTitle());
        }

        refreshStatusInputs();

        // locate returns a non-negative position when "3" is among the modes, which means the
        // comments were just sent.
        if (updateModes.locate(MANIFEST_COMMENTS, 1, 1) >= 0)
            manifestCommentsChanged = false;

        if (!isViewOnly() && Tools.uniBoolean(subr.getArg(4))) //if order becomes viewOnly from elsewhere, follow suit
        {
            setViewOnly(Tools.uniBoolean(subr.getArg(4)));
            setUpMenuItems();
        }

        // Prints whatever document references the subroutine returned; nothing prints when the
        // document reference is empty.
        rePrintOrder(returnData);
    }

    /**
     * Prints the document referenced in the given document data.
     *
     * @param documentData Form and document references of the document to print.
     */
    private void rePrintOrder(EDynArray documentData)
    {
        //print whatever is pointed to in returnData
        String formID = Tools.field(documentData.get(1, 1).toString(), "#", 2);
        // The form and document IDs are the second "#"-separated field of positions 1 and 2; for
        // example, a reference of abc#123 yields 123. Only an empty document ID stops the print.
        String docID = Tools.field(documentData.get(2, 1).toString(), "#", 2);
        if (!docID.equals(""))
        {
            // The printer location is read from the session's common data.
            String location = Common.getField(60);
            ReportPrintJob job = new ReportPrintJob(docID);
            job.setForm(formID);
            job.setPrinterLocation(location);
            job.setDuplex("0");
            job.setDeleteDocument("1");
            job.print(this);
        }
    }

    /**
     * Updates the orderData DynArray with the latest current and next status
     * information and the picker, and stores the table data.
     */
    private void refreshOrderData()
    {
        // The index constants below give the positions in orderData; for example, the picker goes
        // to position 6.
        orderData.set(CURRENT_STATUS, currentStatus.getID());
        orderData.set(NEXT_STATUS, nextStatus.getID());
        orderData.set(PICKER, picker.getID());
        initialTableData.setValue(table.getData());
    }

    /**
     * Reset the status fields in this order confirmation.
     */
    private void refreshStatusInputs()
    {
        // The reverse of refreshOrderData for the two status fields, run after each subroutine
        // that can move the order.
        currentStatus.setValue(orderData.get(CURRENT_STATUS));
        nextStatus.setValue(orderData.get(NEXT_STATUS));
    }

    /**
     * Calls validateOrderInput to get the correct order number and generation.
     * If this generation returns positive, calls orderGetData for this valid
     * order.  Otherwise, reset.
     */
    private void loadPickingData()
    {
        // A generation of 0 means no usable generation was found, so the screen clears back to the
        // order field.
        final int generation = validateOrderInput();
        if (generation > 0)
        {
            setIDOnly(false);
            orderGetData();
        }
        else
            reset();
    }

    /**
     * Performs the validation for the ledger ID supplied by the user and
     * returns the valid ledger generation.
     */
    private int validateOrderInput()
    {
        int validOrderGeneration = 0;
        // An entry such as 12345.2 splits into order 12345 and invoice 2. Both go to
        // WHSE.PICK.CONFIRM.VERF, which returns generation IDs in argument 2 and display rows in
        // argument 3.
        orderID = orderNumber.getID();
        String order = Tools.field(orderID, ".", 1);
        String invoice = Tools.field(orderID, ".", 2);

        EDynArray genList = new EDynArray("");
        EDynArray genDispList = new EDynArray("");
        EclipseSubroutine subr = new EclipseSubroutine("WHSE.PICK.CONFIRM.VERF", 4);
        try
        {
            subr.setArg(0, order);
            subr.setArg(1, invoice);
            subr.call();

            genList.setValue(subr.getArg(2));
            genDispList.setValue(subr.getArg(3));
        }
        catch (Exception e)
        {
            String msg = "Error encountered while calling WHSE.PICK.CONFIRM.VERF";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        int selPos = 0;
        int genCount = Tools.dcount(genList, '\u00fd');

        // One generation is taken directly, and several open a ship-date picker. With none,
        // position 0 is used and the empty entry there returns 0.
        if (genCount == 1)
            selPos = 0;
        else if (genCount > 1)
        {
            MenuTableDialog selectShipDate = new MenuTableDialog
                (this, "Select Ship Date", null, genDispList, genList);
            selectShipDate.showDialog();
            selPos = selectShipDate.getSelectedRow();
        }

        // A negative selected row skips setting a generation. For example, picking the second row
        // from generations 1 and 3 gives 3, and the field becomes 12345.3.
        if (selPos >= 0)
        {
            String generation = genList.get(1, selPos+1).toString();
            if (!generation.equals(""))
            {
                // parseInt throws on a generation that is not numeric, and this method does not
                // catch that.
                validOrderGeneration = Integer.parseInt(genList.get(1, selPos+1).toString());
                orderNumber.setValue(order + "." + validOrderGeneration);
            }
        }

        return validOrderGeneration;
    }

    /**
     * Calls the WHSE.PICK.CONFIRM.LOAD subroutine to get the header data and
     * table data for the order in the order number field.
     */
    private void orderGetData()
    {
        EDynArray tableData = new EDynArray();
        String errors = "";
        boolean abort = false;
        boolean viewOnly = false;

        EclipseSubroutine subr = new EclipseSubroutine("WHSE.PICK.CONFIRM.LOAD", 8);
        try
        {
            // WHSE.PICK.CONFIRM.LOAD returns orderData in argument 1, table rows in 2, manifest
            // comments in 3, view-only in 4, manifest view-only in 5, abort in 6 and errors in 7.
            subr.setArg(0, orderNumber.getID());
            subr.call();

            orderData.setValue(subr.getArg(1));
            orderData.raise(1);
            tableData.setValue(subr.getArg(2));
            manifestComments.setValue(subr.getArg(3));
            viewOnly = Tools.uniBoolean(subr.getArg(4));
            manifestViewOnly = Tools.uniBoolean(subr.getArg(5));
            abort = Tools.uniBoolean(subr.getArg(6));
            errors = subr.getArg(7).toString();
        }
        catch (Exception e)
        {
            String msg = "Error encountered while calling WHSE.PICK.CONFIRM.LOAD";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            // A failed call forces abort, so the screen resets instead of showing partial data.
            abort = true;
        }

        // Errors are shown even when the load goes on, and an abort resets the screen.
        if (!errors.equals(""))
        {
            EclipseOptionPane.showErrorMessage("pickLoadError", this,
                                               errors, getTitle());
        }

        if (abort)
            reset();
        else
        {
            orderNumber.setValue(orderData.get(ORDER_NUMBER).toString());
            // getActiveLedger and printLabels later use the generation from orderData, not the one
            // that was typed.
            orderGeneration = Integer.parseInt(orderData.get(GENERATION).toString());
            customerName.setDisplayString(orderData.get(CUSTOMER_NAME).toString());
            shipDate.setValue(ToolsDateTime.convertEclipseDate(orderData.get(SHIP_DATE).toString()));
            shipVia.setValue(orderData.get(SHIP_VIA).toString());
            refreshStatusInputs();
            picker.setValue(orderData.get(PICKER).toString());
            manifest.setValue(orderData.get(MANIFEST_ID).toString());
            cashRequired = Tools.uniBoolean(orderData.get(CASH_REQUIRED).toString());
            table.setData(tableData);
            table.selectCellAt(0,0);

            // Users with the closed-staging-location key can edit a CLOSED order even when the
            // load marked it view-only; the editability check then limits them to column 0.
            if ( editStagingLoc && currentStatus.getDisplayString().equals("CLOSED"))
                setViewOnly(false);
            else
                setViewOnly(viewOnly);

            // Menus are set after view-only is decided, because several items depend on that
            // state.
            setUpMenuItems();
            picker.requestFocus();
        }
    }

    /**
     * Reads the ledger for the input order ID and sets its generation.
     */
    private Ledger getActiveLedger(boolean viewOnly, final EDynArray lockedMessage)
    {
        // Reads only the order part before the first "."; the result is null when the read fails.
        // Callers pass a non-null result to unlockActiveLedger when they are done.
        Ledger order = Ledger.readLedger(this, Tools.field(orderNumber.getID(), ".", 1), viewOnly, lockedMessage);

        if (order != null)
            order.setGen(orderGeneration);

        return order;
    }

    private void unlockActiveLedger(Ledger activeOrder)
    {
        // A ledger whose isPrevLock returns true is left locked; only other ledgers are unlocked
        // here. A null argument throws.
        if (!activeOrder.isPrevLock())
            activeOrder.unlock();
    }

    /**
     * Keeps the red status label in step with the view-only state set on the pane.
     */
    public void setViewOnly(boolean viewOnly)
    {
        viewOnlyLabel.setText((viewOnly ? "View Only" : ""));
        super.setViewOnly(viewOnly);
    }

    /**
     * Reset all the components of the ledger confirmation.
     */
    private void reset()
    {
        shipDate.setValue("");
        orderNumber.setValue("");
        customerName.setValue("");
        shipVia.setValue("");
        currentStatus.setValue("");
        nextStatus.setValue("");
        // The picker defaults to the signed-in user rather than to blank.
        picker.setValue(EclipseSession.getUserID());
        manifest.setValue("");
        table.setData(new EDynArray(""));
        orderData.setValue("");
        manifestComments.setValue("");
        serialNumbers.setValue("");
        // Leaves view-only and returns to ID-only mode, so the screen waits for the next order.
        setViewOnly(false);
        setIDOnly(true);
        // Focus returns to the order field, ready for the next entry.
        orderNumber.resetIDFieldState();
        orderNumber.requestFocus();
    }

    /**
     * Checks conditions of the ledger and sets the availability of menu items.
     */
    private void setUpMenuItems()
    {
        // The manifest ID itself is passed through uniBoolean to decide whether the order is on a
        // manifest.
        boolean onManifest = Tools.uniBoolean(orderData.get(MANIFEST_ID));
        boolean rfInprocess = Tools.uniBoolean(orderData.get(INPROCESS_ENABLED));
        boolean orderInprocess = Tools.uniBoolean(orderData.get(INPROCESS_FLAG));
        boolean hasSerials = Tools.uniBoolean(orderData.get(HAS_SERIALS));

        // On view-only screens the inprocess queue item follows the order's inprocess flag;
        // otherwise it follows the inprocess-enabled setting.
        if (isViewOnly())
            menus[1].getMenuComponent(2).setEnabled(orderInprocess);
        else
            menus[1].getMenuComponent(2).setEnabled(rfInprocess);
        // Serial Numbers needs an editable screen and an order with serials. Ready to Manifest
        // needs an editable order not yet on a manifest, while comment and manifest editing need
        // an order already on one.
        menus[1].getMenuComponent(3).setEnabled(!isViewOnly() && hasSerials);
        menus[2].getMenuComponent(0).setEnabled(!isViewOnly() && !onManifest);
        menus[2].getMenuComponent(1).setEnabled(onManifest);
        menus[2].getMenuComponent(2).setEnabled(onManifest);

        // In closed-staging-location mode these items are turned off, overriding the settings
        // above: positions 1 and 3 of the File menu, Label, Freight, Serial Numbers, Carton Status
        // and every Manifest item. Save, at File position 0, stays enabled.
        if ( editStagingLoc && currentStatus.getDisplayString().equals("CLOSED"))
        {
            menus[0].getMenuComponent(1).setEnabled(false);
            menus[0].getMenuComponent(3).setEnabled(false);

            menus[1].getMenuComponent(0).setEnabled(false);
            menus[1].getMenuComponent(1).setEnabled(false);
            menus[1].getMenuComponent(3).setEnabled(false);
            menus[1].getMenuComponent(5).setEnabled(false);

            menus[2].getMenuComponent(0).setEnabled(false);
            menus[2].getMenuComponent(1).setEnabled(false);
            menus[2].getMenuComponent(2).setEnabled(false);
        }
    }

    /**
     * Sums up the package quantity columns for the warehouse picking
     * confirmation table and returns the sum of the integers.
     *
     * @return int
     */
    public int getPackingDataSum()
    {
        // Adds every parsable integer in column 1 onward of each row, skipping the staging
        // location column; empty cells are skipped. For example, row values 2, 3 and abc give a
        // sum of 5.
        int sumPackingData = 0;
        int colCount = table.getColumnCount();
        int rowCount = table.getRowCount();

        for (int rowNumber = 0; rowNumber < rowCount; rowNumber++)
        {
            // Every column after 0 is included, hidden ones too, so numbers in the tracking or
            // picker columns also add to the sum.
            for (int colNumber = 1; colNumber < colCount; colNumber++)
            {
                String tablePackQty = table.getIDValueAt(rowNumber, colNumber);
                if (!tablePackQty.equals(""))
                {
                    try
                    {
                       int packQtyNum = Integer.parseInt(tablePackQty);
                       sumPackingData += packQtyNum;
                    }
                    catch (NumberFormatException e)
                    {
                        //ignore the value to continue getting the combined sum
                    }
                }
            }
        }
        return sumPackingData;
    }

    /**
     * Determines if the specified row has at least one value in the tracking
     * data columns.
     */
    public boolean hasTrackingData(int row)
    {
        // True when column 5 or column 6 has a value; false only when both are empty.
        boolean hasTrackData = ((table.getIDValueAt(row, 5)).equals("") &&
                                (table.getIDValueAt(row, 6)).equals("") ? false : true);
        return hasTrackData;
    }

    /**
     * Empty when the screen opens without an order.
     */
    private String sentOrderID = "";
    /**
     * Set by validateOrderInput from the raw text of the order field.
     */
    private String orderID = "";
    private EclipseTable table;
    private DateInput shipDate;
    private InputField orderNumber;
    private InputField customerName;
    private InputField shipVia;
    private InputField currentStatus;
    private InputField nextStatus;
    private InputField picker;
    private InputField manifest;
    /**
     * refreshOrderData fills this with the table data sent on each call.
     */
    private EDynArray initialTableData = new EDynArray();
    /**
     * Positions are given by the index constants below; WHSE.PICK.CONFIRM.LOAD fills this array
     * and WHSE.PICK.CONFIRM.ONE rewrites it.
     */
    private EDynArray orderData = new EDynArray();
    private EDynArray manifestComments = new EDynArray();
    private EDynArray serialNumbers = new EDynArray();
    /**
     * Holds this default until orderGetData reads the generation; getActiveLedger and printLabels
     * use it.
     */
    private int orderGeneration = 1;
    /**
     * Set by the load and passed to the comments dialog.
     */
    private boolean manifestViewOnly = false;
    /**
     * Stays true from an accepted comments edit until an update sends mode "3".
     */
    private boolean manifestCommentsChanged = false;
    /**
     * When true, closing the order goes through the payment step in handleCloseActions.
     */
    private boolean cashRequired = false;
    private boolean changed = false;  // set when the picker or the table data has been changed
    private JLabel viewOnlyLabel;
    /**
     * Checked once when the pane is created; it governs staging-location editing of CLOSED orders
     * in the table, saves, loads and menus.
     */
    private boolean editStagingLoc = Authorization.checkKey("WPCQ.EDIT.CLOSED.STG.LOC");
    // Array index for ledger information.
    private static final int ORDER_NUMBER       = 1;
    private static final int GENERATION         = 2;
    private static final int INPROCESS_ENABLED  = 3;
    private static final int CURRENT_STATUS     = 4;
    private static final int NEXT_STATUS        = 5;
    private static final int PICKER             = 6;
    private static final int INPROCESS_FLAG     = 7;
    private static final int MANIFEST_ID        = 9;
    private static final int CUSTOMER_NAME      = 12;
    private static final int SHIP_VIA           = 13;
    private static final int SHIP_DATE          = 14;
    private static final int HAS_SERIALS        = 16;
    private static final int CASH_REQUIRED      = 17;
    private static final int PACK_ENABLED       = 18;
    private static final int PACK_PROMPT        = 19;
    private static final int STOCK_BRANCH       = 21;
    private static final int FIRST_STATUS       = 22;
    private static final int REQ_HEAT_STATUS    = 23;
    // The following strings set modes for the update subroutine.
    private static final String PACKAGE             = "1";
    private static final String FREIGHT             = "2";
    private static final String MANIFEST_COMMENTS   = "3";
    private static final String MANIFEST_READY      = "4";
    private static final String PRINT_ORDER      = "6";
    private static final String STAGING_LOCATION    = "7";

    private static final String CLASS_NAME = WarehousePickingConfirmation.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
