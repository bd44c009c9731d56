package com.obnedor.orderentry;
import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import java.awt.event.ActionListener;
import javax.swing.event.ListSelectionListener;

/**
 * Status tab of order entry: table edits are handled by task objects that apply the change to the
 * order and, when it is refused, restore the cell's old value.
 */
public class OEStatus extends OETabPanel implements EditabilityVerifier, ListSelectionListener, ActionListener, TableInputChangeListener {

    private OrderEntry order_entry;

    private Ledger order;

    private EclipseTable table;

    /**
     * One task per cell edit. The event's row, column, IDs and next row are copied at
     * construction, so later table changes don't alter what the task works on.
     */
    private abstract class TableAbsTask {
        protected final int row;
        protected final int col;
        protected String new_value; //Not final, it can be replaced with the order's current status
        protected final String old_value;
        protected final String old_display;
        protected final int nxt_row;

        protected boolean reset_flag;
        protected boolean reset_select_flag;
        protected int reset_col;

        public TableAbsTask(TableInputChangeEvent e) {
            row = e.getRow();
            col = e.getColumn();
            new_value = e.getNewID();
            old_value = e.getOldID();
            old_display = e.getOldDisplayString();
            nxt_row = getNextRow(row);
            reset_flag = false;
            reset_select_flag = false;
            reset_col = col;
        }

        /**
         * The authorization prompt is set from the upper-cased new value before the edit is
         * applied. A null new ID would throw here.
         */
        public void run() {
            setAuthPrompt(new_value.toUpperCase());
            runImpl();
        }

        /**
         * Kept apart from run() so the work and the cell repaint can happen as separate steps.
         */
        public void updateUI() {
            updateUIImpl();
        }

        public abstract void runImpl();

        public abstract void updateUIImpl();
    }

    private class StatusColTableTask extends TableAbsTask {
        @Override
        public void updateUIImpl() {
            if (reset_flag) {
                resetTableValue(old_value, old_display, row, reset_col, reset_select_flag);
            }
        }

        /**
         * Returns true when the check subroutine leaves no message in argument 2, or when a user
         * authorizes past that message. A session failure counts as not allowed.
         */
        private boolean packCheckCancel() {
            try {
                OESubroutine subr = new OESubroutine(order, "PACK.CHECK.CANCEL.ORDER", 3);
                subr.setParentPane(order_entry);
                subr.setArg(0, order.getID());
                subr.setArg(1, order.getGen());
                subr.call();
                String errMsg = subr.getArg(2).toString();
                if (errMsg.isEmpty()) {
                    return true;
                }
                String authorized_user = Authorization.getAuthorization(order_entry, errMsg, "PACK.ORDER.CANCEL", 0);
                if (authorized_user.isEmpty()) {
                    return false;
                }
                return true;
            } catch (SessionException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * On any error text from argument 4, the message is shown and new_value is replaced with
         * the order's current status, so later steps use that value instead of the typed one. This
         * method returns false on every path, including a successful authorization.
         */
        private boolean authCreditCard() {
            boolean cardAuthorized = false;
            try {
                EDynArray error = new EDynArray();
                OESubroutine subr = new OESubroutine(order, "OE.PROCESS.AUTH.CC", 6);
                subr.setParentPane(order_entry);
                subr.setArg(0, order.getID());
                subr.setArg(1, order.getGen());
                subr.setArg(2, new_value.toUpperCase());
                subr.setArg(3, 1);
                subr.call();
                error = new EDynArray(subr.getArg(4));
                if (error.equals("")) {
                    cardAuthorized = false;
                } else {
                    EclipseOptionPane.showErrorMessage("err1", order_entry, error);
                    new_value = order.getField(order.ORDER_STATUS);
                    displayInformation(false);
                }
            } catch (SessionException e) {
                e.printStackTrace();
            }
            return cardAuthorized;
        }

        /**
         * Switches the row's generation to direct mode. The order's generation is set to the row's
         * for the call and is restored afterwards whether or not the change succeeds. Returns true
         * when the caller should put back the old cell value.
         */
        private boolean createDirect(boolean invoiceCheck) {
            boolean resetFlag = false;
            int gn = getGen(row);
            int old_gen = order.getGen();
            order.setGen(gn);
            boolean shipToday = true;
            EDynArray keepShipDate = Tools.readControlRecord("KEEP.SHIPDATE.FOR.NEW.DIR");
            // Shipping today is the default. It is turned off only when the control record exists
            // and reads true.
            if (keepShipDate != null) { // user doesn't want to ship after change to dir
                if (keepShipDate.toBoolean() == true) {
                    shipToday = false;
                }
            }
            if (!OrderTools.changeModeToDirect(order_entry, order, "", gn, true, false, invoiceCheck, shipToday)) {
                resetFlag = true;
            } else {
                // Advance delivery is cleared only after a successful change to direct.
                order.setField(Ledger.ADVANCE_DELIVERY, "");
                order_entry.displayStatusBar(getGen(row));
                displayInformation(false);
                table.requestFocus();
            }
            order.setGen(old_gen);
            return resetFlag;
        }
    }

    private class PrintColTableTask extends TableAbsTask {
        public PrintColTableTask(TableInputChangeEvent e) {
            super(e);
        }

        @Override
        public void runImpl() {
            // Print status rules: an open PO with level 1 needs authorization to print or is reset
            // to N, an Avalara error on an invoiced sales order forces H, and an open PO at level
            // -1 cannot take Y.
            String auth_meth = order.getField(order.CC_AUTH_METHOD);
            int POElevel = Authorization.getLevel("POE.OPEN.ORDER.PRINT");
            double total = getTotal();
            if (order.getMode().equalsIgnoreCase("P") && order.getField(order.ORDER_STATUS, getGen(row)).equals("O") && POElevel == 1 && total > 0 && (new_value.equals("Y") || new_value.equals("F") || new_value.equals("A") || new_value.equals("E"))) {
                String auth = Authorization.getAuthorization(order_entry, "You are not authorized to print on open PO.", "POE.OPEN.ORDER.PRINT", 2);
                if (auth.isEmpty()) {
                    updateValue("PRT.STAT", "N", row);
                    order.addLogMV(order.getGen());
                    return;
                }
            }

            // An Avalara error keeps an invoiced sales order from being set to print
            if (getAvalaraError() && (order.getMode().equals("S") && order.getField(order.ORDER_STATUS, getGen(row)).equals("I") && (new_value.equals("Y") || new_value.equals("F") || new_value.equals("A") || new_value.equals("B")))) {
                EclipseOptionPane.showErrorMessage("Avalara Error", order_entry, "You can't set the Print Status to " + new_value + " if an Avalara error exists.");
                updateValue("PRT.STAT", "H", row);
                order.addLogMV(order.getGen());
                return;
            }
            if ((order.getMode().equals("P") && order.getField(order.ORDER_STATUS, getGen(row)).equals("O")) && (POElevel == -1) && new_value.equals("Y")) {
                EclipseOptionPane.showErrorMessage("Not Authorized", order_entry, "You are not authorized to print this order!");
                updateValue("PRT.STAT", "N", row);
            } else if (!(order.getMode().equals("P")) && (!(order.isDirectPOGen()) || !new_value.equals("Y") && !new_value.equals("F") && !new_value.equals("A") && !new_value.equals("E"))) {
                // For credit card auth method 5, B is stored as C.
                if (new_value.equals("B") && auth_meth.equals("5")) {
                    updateValue("PRT.STAT", "C", row);
                } else {
                    updateValue("PRT.STAT", new_value, row);
                }
            } else if (!doTargetCheck(new_value)) {
                reset_flag = true;
                reset_select_flag = true;
            } else {
                updateValue("PRT.STAT", new_value, row);

            }
            // A log entry is added on every path that updates or keeps the order; the early
            // returns add their own.
            order.addLogMV(order.getGen());
        }

        @Override
        public void updateUIImpl() {
            if (reset_flag) {
                resetTableValue(old_value, old_display, row, reset_col, reset_select_flag);
            }
        }
    }

}
