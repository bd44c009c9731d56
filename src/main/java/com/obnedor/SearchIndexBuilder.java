/*
 * Lets the user choose which of four search indexes (sales order, purchase order, transfer order,
 * cash receipt) to rebuild, with an as-of date for each, and passes those choices to a server
 * phantom routine. When the frame opens, a control record is read for each index. Its stored value
 * sets that index's date input and enables its Clear File button. A Clear File button calls a
 * server subroutine with that index's number, reports the result, and then disables itself.
 * getParameterList packs the dates and checkbox states in the same 1 to 4 order that clearFile
 * uses.
 */
package com.obnedor;

import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class SearchIndexBuilder extends AbstractReportPane implements ActionListener {

    /**
     * The four indexes the pane manages; clearFile maps them to server numbers 1 to 4 with an
     * explicit switch, so reordering these constants does not change those numbers.
     */
    private enum Files {
        SalesOrder,
        PurchaseOrder,
        TransferOrder,
        CashReceipt
    }

    /**
     * Their IDs become positions 1 to 4 of the as-of list that getParameterList builds, so each
     * input is tied to one index by position.
     */
    private DateInput salesAsOfDate;
    private DateInput purchaseAsOfDate;
    private DateInput transferAsOfDate;
    private DateInput cashReceiptAsOfDate;
    private EclipseCheckBox salesOrderBox;
    private EclipseCheckBox purchaseOrderBox;
    private EclipseCheckBox transferOrderBox;
    private EclipseCheckBox cashReceiptBox;
    /**
     * All four start disabled; only reportFrameOpened enables one, and only when that index has a
     * stored value.
     */
    private EButton clearSalesOrder;
    private EButton clearPurchaseOrder;
    private EButton clearTransferOrder;
    private EButton clearCashReceipt;
    private static final long serialVersionUID = 1L;

    @Override
    protected void buildComponents() {
        salesAsOfDate = new DateInput("salesAsOfDate", true);
        purchaseAsOfDate = new DateInput("purchaseAsOfDate", true);
        transferAsOfDate = new DateInput("transferAsOfDate", true);
        cashReceiptAsOfDate = new DateInput("cashReceiptAsOfDate", true);
        salesOrderBox = new EclipseCheckBox("salesOrderBox", "Sales Order");
        // Every box starts selected, so all four indexes are sent for rebuilding unless the user
        // clears a box.
        salesOrderBox.setSelected(true);
        purchaseOrderBox = new EclipseCheckBox("purchaseOrderBox", "Purchase Order");
        purchaseOrderBox.setSelected(true);
        transferOrderBox = new EclipseCheckBox("transferOrderBox", "Transfer Order");
        transferOrderBox.setSelected(true);
        cashReceiptBox = new EclipseCheckBox("cashReceiptBox", "Cash Receipt");
        cashReceiptBox.setSelected(true);
        clearSalesOrder = new EButton("clear1", "Clear File");
        clearSalesOrder.setEnabled(false);
        // The four buttons share this pane as their listener, and actionPerformed tells them apart
        // by event source.
        clearSalesOrder.addActionListener(this);
        clearPurchaseOrder = new EButton("clear2", "Clear File");
        clearPurchaseOrder.setEnabled(false);
        clearPurchaseOrder.addActionListener(this);
        clearTransferOrder = new EButton("clear3", "Clear File");
        clearTransferOrder.setEnabled(false);
        clearTransferOrder.addActionListener(this);
        clearCashReceipt = new EButton("clear4", "Clear File");
        clearCashReceipt.setEnabled(false);
        clearCashReceipt.addActionListener(this);

        ELabel salesAsOf = new ELabel("salesAsOfLabel", "As of Date ");
        ELabel purchaseAsOf = new ELabel("purchaseAsOfLabel", "As of Date ");
        ELabel transferAsOf = new ELabel("transferAsOfLabel", "As of Date ");
        ELabel cashReceiptAsOf = new ELabel("cashReceiptAsOfLabel", "As of Date ");
        // One grid row per index: checkbox, label, date input, clear button. The checkbox and date
        // columns each have weightx 0.5 and split any extra width; the label and button columns
        // keep their preferred width.
        JPanel top = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 0.5d;
        top.add(salesOrderBox, gc);
        // gc is reused for every cell, so weightx must be reset before each add; otherwise the
        // label and button would inherit 0.5 and widen.
        gc.weightx = 0d;
        gc.gridx++;
        top.add(salesAsOf, gc);
        gc.gridx++;
        gc.weightx = 0.5d;
        top.add(salesAsOfDate, gc);
        gc.weightx = 0d;
        gc.gridx++;
        top.add(clearSalesOrder, gc);
        // Each new row moves gridy down and restarts gridx at 0, giving a four-column layout.
        gc.gridy = 1;
        gc.gridx = 0;
        gc.weightx = 0.5d;
        top.add(purchaseOrderBox, gc);
        gc.weightx = 0d;
        gc.gridx++;
        top.add(purchaseAsOf, gc);
        gc.gridx++;
        gc.weightx = 0.5d;
        top.add(purchaseAsOfDate, gc);
        gc.weightx = 0d;
        gc.gridx++;
        top.add(clearPurchaseOrder, gc);
        gc.gridy = 2;
        gc.gridx = 0;
        gc.weightx = 0.5d;
        top.add(transferOrderBox, gc);
        gc.weightx = 0d;
        gc.gridx++;
        top.add(transferAsOf, gc);
        gc.gridx++;
        gc.weightx = 0.5d;
        top.add(transferAsOfDate, gc);
        gc.weightx = 0d;
        gc.gridx++;
        top.add(clearTransferOrder, gc);
        gc.gridy = 3;
        gc.gridx = 0;
        gc.weightx = 0.5d;
        top.add(cashReceiptBox, gc);
        gc.weightx = 0d;
        gc.gridx++;
        top.add(cashReceiptAsOf, gc);
        gc.gridx++;
        gc.weightx = 0.5d;
        top.add(cashReceiptAsOfDate, gc);
        gc.weightx = 0d;
        gc.gridx++;
        top.add(clearCashReceipt, gc);
        setLayout(new BorderLayout());
        add(top, BorderLayout.NORTH);
        pack();
    }

    @Override
    public void reportFrameOpened(final EclipseFrameEvent evt) {
        // Field 2 of each control record holds the stored as-of value; an empty string there means
        // no value is stored for that index.
        final EDynArray soSearchRecord = Tools.readControlRecord("SO.SEARCH.REALTIME.UPD");
        final String soSearchAsOfDate = soSearchRecord.get(2).toString();
        final EDynArray poSearchRecord = Tools.readControlRecord("PO.SEARCH.REALTIME.UPD");
        final String poSearchAsOfDate = poSearchRecord.get(2).toString();
        final EDynArray toSearchRecord = Tools.readControlRecord("TO.SEARCH.REALTIME.UPD");
        final String toSearchAsOfDate = toSearchRecord.get(2).toString();
        final EDynArray crSearchRecord = Tools.readControlRecord("CR.SEARCH.REALTIME.UPD");
        final String crSearchAsOfDate = crSearchRecord.get(2).toString();


        // Clearing is offered only for indexes that have a stored value.
        if (!soSearchAsOfDate.isEmpty()) {
            clearSalesOrder.setEnabled(true);
        }
        if (!poSearchAsOfDate.isEmpty()) {
            clearPurchaseOrder.setEnabled(true);
        }
        if (!toSearchAsOfDate.isEmpty()) {
            clearTransferOrder.setEnabled(true);
        }
        if (!crSearchAsOfDate.isEmpty()) {
            clearCashReceipt.setEnabled(true);
        }
        // The value ALL leaves the date input untouched. An empty or digits-only value goes to
        // setID, and any other text goes to setValue. For example, 12345 goes to setID, while a
        // formatted string goes to setValue. The three blocks below apply the same rule to the
        // other indexes.
        if (!soSearchAsOfDate.equals("ALL")) {
            if (soSearchAsOfDate.isEmpty() || Tools.isNumeric(soSearchAsOfDate, true)) {
                salesAsOfDate.setID(soSearchAsOfDate);
            } else {
                salesAsOfDate.setValue(soSearchAsOfDate);
            }
        }
        if (!poSearchAsOfDate.equals("ALL")) {
            if (poSearchAsOfDate.isEmpty() || Tools.isNumeric(poSearchAsOfDate, true)) {
                purchaseAsOfDate.setID(poSearchAsOfDate);
            } else {
                purchaseAsOfDate.setValue(poSearchAsOfDate);
            }
        }
        if (!toSearchAsOfDate.equals("ALL")) {
            if (toSearchAsOfDate.isEmpty() || Tools.isNumeric(toSearchAsOfDate, true)) {
                transferAsOfDate.setID(toSearchAsOfDate);
            } else {
                transferAsOfDate.setValue(toSearchAsOfDate);
            }
        }
        if (!crSearchAsOfDate.equals("ALL")) {
            if (crSearchAsOfDate.isEmpty() || Tools.isNumeric(crSearchAsOfDate, true)) {
                cashReceiptAsOfDate.setID(crSearchAsOfDate);
            } else {
                cashReceiptAsOfDate.setValue(crSearchAsOfDate);
            }
        }
    }

    @Override
    public void actionPerformed(final ActionEvent ev) {
        final Object src = ev.getSource();
        // The button is disabled after clearFile returns, even if the server reported an error or
        // the call threw, because clearFile never rethrows.
        if (src.equals(clearSalesOrder)) {
            clearFile(Files.SalesOrder);
            clearSalesOrder.setEnabled(false);
        } else if (src.equals(clearPurchaseOrder)) {
            clearFile(Files.PurchaseOrder);
            clearPurchaseOrder.setEnabled(false);
        } else if (src.equals(clearTransferOrder)) {
            clearFile(Files.TransferOrder);
            clearTransferOrder.setEnabled(false);
        } else if (src.equals(clearCashReceipt)) {
            clearFile(Files.CashReceipt);
            clearCashReceipt.setEnabled(false);
        }
    }

    @Override
    public boolean hasPrintAbility() {
        // This pane has no print option.
        return false;
    }

    @Override
    protected String getPhantomRoutine() {
        // The server routine that performs the rebuild; it receives the array built by
        // getParameterList.
        return "OE.PH.BUILD.IDX.SEARCH";
    }

    @Override
    protected String getReportTitle() {
        return "Search Index Builder";
    }

    @Override
    public EDynArray getParameterList() {
        // Positions 1 to 4 follow the same index order as the Files numbering in clearFile.
        final EDynArray asOfDates = new EDynArray();
        asOfDates.set(1, salesAsOfDate.getID());
        asOfDates.set(2, purchaseAsOfDate.getID());
        asOfDates.set(3, transferAsOfDate.getID());
        asOfDates.set(4, cashReceiptAsOfDate.getID());

        // Checkbox states go in the same positions, so an unchecked box marks that index to be
        // skipped.
        final EDynArray filesToUpdate = new EDynArray();
        filesToUpdate.set(1, salesOrderBox.isSelected());
        filesToUpdate.set(2, purchaseOrderBox.isSelected());
        filesToUpdate.set(3, transferOrderBox.isSelected());
        filesToUpdate.set(4, cashReceiptBox.isSelected());

        // lower(1) is applied to each four-entry list so it can be stored as a single element of
        // args. Element 1 carries the dates and element 2 carries the selections.
        final EDynArray args = new EDynArray();
        args.set(1, asOfDates.lower(1));
        args.set(2, filesToUpdate.lower(1));
        return args;
    }

    private void clearFile(final Files file) {
        // fileToClear stays 0 only through the default branch, which none of the four current
        // constants reaches.
        int fileToClear = 0;
        switch (file) {
            case SalesOrder:
                fileToClear = 1;
                break;
            case PurchaseOrder:
                fileToClear = 2;
                break;
            case TransferOrder:
                fileToClear = 3;
                break;
            case CashReceipt:
                fileToClear = 4;
                break;
            default:
                break;
        }
        try {
            // The subroutine has two arguments. Argument 0 is the index number passed in, and
            // argument 1 returns error text. An empty string means success and brings up the
            // completion message.
            final EclipseSubroutine sbr = new EclipseSubroutine("SRCH.IDX.CLEAR.FILE", 2);
            sbr.setArg(0, fileToClear);
            sbr.call();
            final String error = sbr.getArg(1);
            if (!error.isEmpty()) {
                EclipseOptionPane.showErrorMessage("errorMessage", this, error);
            } else {
                EclipseOptionPane.showConfirmDialog("completeMessage", this, "The file has been cleared.");
            }
        } catch (final Exception e) {
            // A failed call is only logged, so the user sees no error dialog in this case.
            LOGGER.error("Failed to complete subroutine call to SRCH.IDX.CLEAR.FILE", e);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(SearchIndexBuilder.class);
    private final String title = "Search Index Builder";

}
