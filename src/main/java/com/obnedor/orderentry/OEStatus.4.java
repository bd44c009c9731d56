package com.obnedor.orderentry;

import com.obnedor.ActionManager;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.files.UET;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.event.ActionListener;
import java.util.Calendar;
import javax.swing.event.ListSelectionListener;

/**
 * Status tab of order entry: shows one table row per generation of the order and sends status
 * edits back to the host through OESubroutine calls.
 */
public class OEStatus extends OETabPanel implements EditabilityVerifier, ListSelectionListener,  ActionListener,
                                                    TableInputChangeListener
{
    private static final String CLASS_NAME = OEStatus.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    private OrderEntry order_entry;
    private Ledger order;
    private LedgerGen ledger_gen;
    private EclipseTable table;
    private DefaultViewManager view_manager;
    private String mode;

    private int lead_time = 0;
    /**
     * Many keys.* flags below are loaded only while first_pass is true, so they stay at their
     * defaults until the first update after a load.
     */
    private boolean first_pass = true;   // "first" means first after the order is loaded.
    private boolean post_entry = false;
    private boolean closed_open_ok;      // General Closed flag.
    private boolean closed_ok;
    private boolean cancel_closed_ok;
    private boolean pack_cancel_ok;
    private boolean email_ok;
    private boolean direct_ok;
    private boolean closed_fax_ok;
    /**
     * Starts true so ship-via changes stay allowed until the first update replaces it from
     * keys.get(14).
     */
    private boolean closed_via_ok = true;
    private boolean check_req_date = false;
    private boolean ord_to_inv_ok;
    private boolean skip_upd_adv = false;
    private int fax_level;
    private EDynArray mirror_req_dates;
    private EDynArray dflt_status_validation;
    private int initial_gen;
    /**
     * Cleared only for the single recursive update after a supervisor approves an overcommit, then
     * set back to true after the next host call.
     */
    private boolean check_shipdate_overcommit = true;
    protected boolean prtStatusChgViewOnly = false;
    private boolean resortTable = false;

    /********************************************************************************
     * Update the LEDGER.2 record with the current data in the table.
     *******************************************************************************/
    private void updateValue(EDynArray field_name, EDynArray value, int line)
    {
        if (order != null)
        {
            String error = "";
            String overcommit_warning = "";
            String uet_data = "";
            boolean ship_date_ok = true;
            // Snapshot of the gen ids, compared after the update so initial_gen can be reset if
            // gens were added or removed.
            String initial_gids = order.getField(Ledger.GEN_ID).toString();

            String gen_str;
            String abc_logged;

            if (line == -1)
            {
                gen_str = Integer.toString(order.getGen());
                // With no table row there is no logged flag to read, so the order-level update is
                // treated as already logged.
                abc_logged = "1";
            }
            else
            {
                gen_str = table.getAdditionalData("GENS", line).toString();
                abc_logged = table.getAdditionalData("ABC_LOGGED", line).toString();
                if (abc_logged == null) abc_logged = "";
            }

            try
            {
                EDynArray actions = new EDynArray();
                EDynArray responses = new EDynArray();
                boolean aborted = false;
                // EDynArray positions are 1-based, so locate returns a value greater than 0 only
                // when the field is present.
                int shipViaPos = field_name.locate("SHIP.VIA", 1);

                // Display messages for ship via if changing.
                if (shipViaPos > 0)
                {
                    // Check if user can edit in process order.
                    if (Tools.uniBoolean(table.getAdditionalData("GENS_INPROC", line)))
                    {
                        // A blank authorizing user means the user was refused, so the ship-via
                        // change is dropped.
                        String auth_user = OrderTools.isUserAuthorized("Edit Order Being Picked/Received", "WHSE.INPROCESS.EDIT",
                            parent_content_pane, 2, "", order.getID(), new EDynArray());
                        if (auth_user.isBlank())
                        {
                            displayInformation(false);
                            return;
                        }
                    }


                    // Check for messages.
                    OESubroutine subr = new OESubroutine(order, "OE.CHNG.SHIPVIA.CHECK", 6);
                    subr.setParentPane(order_entry);
                    subr.setArg(0, order.getID());
                    subr.setArg(1, gen_str);
                    subr.setArg(2, actions);  // Return.
                    subr.setArg(3, responses);  // Return.
                    subr.setArg(4, value.get(shipViaPos));  // New ship via.
                    subr.call();
                    // Args 2 and 3 are filled in by the call, so they are read back after it. The
                    // same actions and responses are passed on to the main update later as args 21
                    // and 22.
                    actions = new EDynArray(subr.getArg(2));
                    responses = new EDynArray(subr.getArg(3));
                    aborted = ActionManager.displayActions(order_entry, actions, responses);

                    if (!aborted)
                    {
                        EDynArray expediteInfo = new EDynArray(subr.getArg(5));

                        ShipViaExpediteInformation expediteWindow = new ShipViaExpediteInformation(order_entry, order,
                            value.get(shipViaPos).toString(), expediteInfo);

                        // The expedite window can still block the ship via after all host actions
                        // were accepted.
                        aborted = (!expediteWindow.isShipViaAllowed());
                    }
                }

                if (aborted)
                {
                    displayInformation(false);
                    return;
                }

                // When the print status changes on a view only ledger, verify that no other
                // process has the ledger locked.  If one does, display its message.
                int prtStatPos = field_name.locate("PRT.STAT", 1);
                // Only view-only ledgers are checked, because an editable ledger is already held
                // by this session.
                if ((prtStatPos > 0) && (order.isViewOnly()))
                {
                   OESubroutine subr = new OESubroutine(order, "JAVA.CHECK.LEDGER.LOCK", 2);
                   subr.setParentPane(order_entry);
                   subr.setArg(0, order.getID());
                   subr.call();

                   String lock_msg = subr.getArg(1);
                   // A non-empty lock message means another process holds the ledger, so the
                   // print-status change is dropped.
                   if (!lock_msg.equals(""))
                   {
                      EclipseOptionPane.showErrorMessage("lock_message",  // ID
                                                     order_entry,                  // Component
                                                     lock_msg);                    // Message
                      displayInformation (false);
                      return;
                   }

                   // OK to unlock the ledger and  ledger gen.
                   if (order_entry.getInitViewOnly())
                      prtStatusChgViewOnly = true;
                }

                // Change ship date
                int shipDatePos = field_name.locate("SHIP.DT", 1);
                if (shipDatePos > 0)
                {
                   // Validate the ship date.
                   EDynArray value_array = value.get(shipDatePos);
                   OESubroutine subr = new OESubroutine(order, "OE.CHANGE.SHIPDATE", 11);
                   subr.setParentPane(order_entry);
                   subr.setArg(0, order.getID());
                   subr.setArg(1, gen_str);
                   // Only the first value of the first multivalue is sent, so one new ship date is
                   // applied per call.
                   subr.setArg(2, value_array.get(1, 1));
                   subr.setArg(3, order.getQSign());
                   subr.setArg(7, "1");  // Using New Status Screen
                   subr.call();

                   String ship_date_error = subr.getArg(6);
                   EDynArray error_codes = new EDynArray(subr.getArg(9));
                   if (error_codes != null && !error_codes.toString().equals(""))
                   {
                      // Codes 1 to 4 reject the change. Codes 5 and 6 ask the user whether to
                      // continue. Code 7 only warns and keeps the date.
                      int error_code = Tools.uniInt(error_codes.get(1));

                      if (error_code == 1 || error_code == 2 || error_code == 3)
                      {
                          EclipseOptionPane.showErrorMessage("shipdate_check_error",    // ID
                                                             order_entry,          // Component
                                                             ship_date_error); // Message
                         ship_date_ok = false;
                      }
                      // This is a separate if rather than an else-if, so after codes 1 to 3 the
                      // else-if chain below is still tested, but none of its branches match those
                      // codes.
                      if (error_code == 5 || error_code == 6)
                      {
                         // Display error and option of changing ship date.
                         int ship_change_ok = EclipseOptionPane.showYesNoCancelDialog("shipdate_change_error",    // ID
                                                                                       order_entry,                 // Component
                                                                                       ship_date_error + "\nContinue?");            // Message
                         // 6 is the Yes result of the dialog; No or Cancel drops the change.
                         if (ship_change_ok == 6)
                            ship_date_ok = true;
                         else
                            ship_date_ok = false;
                      }
                      else if (error_code == 4)
                      {
                         // The user has not been properly authorized to efficiency update
                         EclipseOptionPane.showErrorMessage("NoAuthShipError",
                                                             order_entry,
                                                             ship_date_error);

                         ship_date_ok = false;
                      }
                      else if(error_code == 7)
                      {
                          // display date warning message; the new ship date is kept
                          EclipseOptionPane.showMessageDialog("ship_date_warning",
                                                               order_entry,
                                                               ship_date_error);
                          ship_date_ok = true;
                      }
                      if (!ship_date_ok)
                      {
                         displayInformation(false);
                         return;
                      }
                   }

                   // Add log entry if ship date has been updated.
                   order.addLogMV(order.getGen());
                }

                // Argument layout: 0 to 6 and 17, 18, 21, 22 are inputs. The rest are read back
                // below: 3 is the gen, 7 and 8 the lead time, 9 to 14 and 24 to 29 the table
                // columns, 15 the error, 16 the UET data, 17 the overcommit, 18 ABC logged, 19 the
                // keys, 21 messages, 27 credit text.
                OESubroutine subr = new OESubroutine(order, "JAVA.OE.STATUS.UPD.LINE", 30, true);
                subr.setParentPane(order_entry);
                subr.setArg(0, field_name);
                subr.setArg(1, value);
                subr.setArg(2, order.getID());
                subr.setArg(3, gen_str);
                subr.setArg(4, order.getQSign());
                subr.setArg(5, order.isNewItem());
                subr.setArg(6, order.isViewOnly());
                subr.setArg(17, check_shipdate_overcommit);
                subr.setArg(18, abc_logged);
                subr.setArg(21, actions);
                subr.setArg(22, responses);
                subr.call();

                // Credit status messages are returned in ARG_27 of this subroutine.
                EDynArray misc_data = new EDynArray();
                misc_data.setValue(subr.getArg(27));
                order_entry.getStatusBar().setCreditMessageText(misc_data.toString(1));
                // The credit settings text is shown after Tools.raise, both on the status bar and
                // on the ledger gen.
                order_entry.getStatusBar().setCreditSettingsText(Tools.raise(misc_data.toString(2)));
                ledger_gen.setCreditMessage(misc_data.toString(1));
                ledger_gen.setCreditSettingsMessage(Tools.raise(misc_data.toString(2)));

                uet_data = subr.getArg(16);
                EDynArray keys = new EDynArray(subr.getArg(19));
                // Overcommit checking is turned back on here, so any suppression lasts for one
                // host call only.
                check_shipdate_overcommit = true;

                int fullPassPos = field_name.locate("FULL.PASS", 1);
                int allCompletePos = field_name.locate("ALL.COMPLETE", 1);
                // FULL.PASS takes precedence: when both fields are present, the All Complete
                // resort flag is not set.
                if (fullPassPos > 0)
                {
                    // Check to see if lead time warning should be issued
                    lead_time = Tools.uniInt(subr.getArg(7));
                    boolean do_trigger = Tools.uniBoolean(keys.get(12));
                    if (do_trigger)
                    {
                        OEActionManager.triggerAction(order_entry, order, "", new EDynArray("TRIGGERS"), new EDynArray("5"), new EDynArray());
                        table.requestFocus();
                    }
                }
                else if (allCompletePos > 0)
                {
                    // All Complete changed, force a resort of the
                    // table rows since all committed records go to the
                    // bottom!
                    resortTable = true;
                }
                // The keys index mapping here must match what the host puts at each position;
                // indexes 3, 12 and 16 are not loaded into flags.
                if (first_pass)
                {
                    // Do lead time check only here.
                    boolean warn_lead_time = Tools.uniBoolean(subr.getArg(8));

                    // Process else with new controls from Subroutine and
                    // bring these in line with the Status menus message.
                    closed_open_ok = Tools.uniBoolean(keys.get(1));
                    closed_ok = Tools.uniBoolean(keys.get(2));
                    email_ok = Tools.uniBoolean(keys.get(4));
                    direct_ok = Tools.uniBoolean(keys.get(5));
                    fax_level = Tools.uniInt(keys.get(6));
                    closed_fax_ok = Tools.uniBoolean(keys.get(7));
                    cancel_closed_ok = Tools.uniBoolean(keys.get(13));
                    mirror_req_dates = new EDynArray(keys.get(8));
                    check_req_date = Tools.uniBoolean(keys.get(9));
                    closed_via_ok = Tools.uniBoolean(keys.get(14));
                    pack_cancel_ok = Tools.uniBoolean(keys.get(15));
                    ord_to_inv_ok = Tools.uniBoolean(keys.get(17));

                    // Set Default Status Validation Array based on what is allowed
                    // for items in all generations.
                    EDynArray valid_stats = new EDynArray(keys.get(10));
                    EDynArray help_stats = new EDynArray(keys.get(11));
                    dflt_status_validation = buildStatValidationString(valid_stats, help_stats);

                    if (warn_lead_time)
                    {
                        if (lead_time > 0)
                        {
                           // Get customer's name to use in a lead time message.
                            Entity st_entity = order_entry.getLedgerGen().getSTEntity();
                            String cus_desc = st_entity.getField(Entity.NAME).get(1, 1, 1).toString();
                            // Example: lead_time 4 gives "Warning: It takes 4 days to ship to "
                            // followed by the ship-to name.
                            String message = "Warning: It takes " + lead_time + " days to ship to " + cus_desc;
                            String title = order_entry.getTitle();
                            EclipseOptionPane.showMessageDialog("Lead Time",                    // ID
                                                                 order_entry,                    // Component
                                                                 message,                        // Message
                                                                 title,                          // Window title
                                                                 3);                             // Message Type
                        }
                    }
                    first_pass = false;
                    if (post_entry)
                    {
                        order_entry.getSerialNumbers();
                    }
                }
                else if (fullPassPos > 0)
                {
                    // Status validation is rebuilt after the first pass only for full passes on
                    // DTS orders whose flag starts with W.
                    if (order.getField(Ledger.DTS_FLAG, 1).startsWith("W"))
                    {
                        // DTS order has been picked...update the status validation
                        EDynArray valid_stats = new EDynArray(keys.get(10));
                        EDynArray help_stats = new EDynArray(keys.get(11));
                        dflt_status_validation = buildStatValidationString(valid_stats, help_stats);
                    }
                }

                // Check that table was up to date.
                if (order.getGen() != Tools.uniInt(subr.getArg(3)))
                {
                   // GEN has changed since we read the ledger.  This resets the gen.
                   order.setGen(Tools.uniInt(subr.getArg(3)));
                }

                // Q-flag and Overcommit to review.
                abc_logged = subr.getArg(18);
                EDynArray overcommit = new EDynArray(subr.getArg(17));
                // Only the second value is the warning text. An empty value means no overcommit
                // prompt is shown.
                overcommit_warning = overcommit.toString(2);

                error = subr.getArg(15);

                EDynArray msgs = new EDynArray(subr.getArg(21));

                // Update table values with color information.
                EDynArray tbl_data = new EDynArray(subr.getArg(9));
                EDynArray gens = new EDynArray(subr.getArg(10));
                EDynArray edit_allowed = new EDynArray(subr.getArg(11));
                EDynArray prt_allowed = new EDynArray(subr.getArg(12));
                EDynArray inp_allowed = new EDynArray(subr.getArg(13));
                EDynArray edi_flags = new EDynArray(subr.getArg(14));
                EDynArray locked_dirs = new EDynArray(subr.getArg(24));
                EDynArray exp_vias = new EDynArray(subr.getArg(25));
                EDynArray ret_gens = new EDynArray(subr.getArg(26));
                EDynArray rcv_gens = new EDynArray(subr.getArg(28));
                EDynArray gens_inProc = new EDynArray(subr.getArg(29));

                displayData(tbl_data, gens, edit_allowed, prt_allowed, inp_allowed,
                        edi_flags, locked_dirs, exp_vias, ret_gens, rcv_gens, gens_inProc);

                focusOnGen(order.getGen(), false);

                // Reset the initial gen if the gen ids have changed.
                String new_gids = order.getField(Ledger.GEN_ID).toString();
                if (!new_gids.equals(initial_gids))
                {
                   initial_gen = 0;
                }

                EDynArray tmsgs = new EDynArray(msgs);
                // Messages from the host are shown as responses with no action ids.
                if (!tmsgs.equals(""))
                {
                   OEActionManager.displayActions (order_entry,  // Framework
                        order,               // Ledger.
                        new EDynArray(""),  // Action_ids
                        tmsgs,           // responses
                        new EDynArray(),     // messages
                            false);           // displayTriggerActions
                }

                // Update the ABC Logged.
                table.setAdditionalData("ABC_LOGGED", abc_logged, line);

                // UET logging.
                UET.logProcessOrderUET(order_entry, order.getID(), new EDynArray(uet_data));
            }
            catch (SessionException e)
            {
                // A session failure here skips the table refresh, but the overcommit, shipment
                // pane and error steps below still run with whatever values were set before the
                // failure.
                e.printStackTrace();
            }

            if (!overcommit_warning.equals(""))
            {
                String key_reqd = "OE.OVERCOMMIT.STOCK";
                EDynArray key_detail = new EDynArray();
                key_detail.set(1, 1, field_name);
                key_detail.set(1, 2, value);
                // A non-empty authorizing user means a supervisor approved the overcommit. The
                // same update is then resent once with the overcommit check turned off. Because
                // the recursion clears check_shipdate_overcommit only for that call, it cannot
                // loop.
                if (!OrderTools.isUserAuthorized(overcommit_warning,     // Failure Message
                                                 key_reqd,               // Security Key Id.
                                                 order_entry,            // Parent Component.
                                                 0,                      // Scenario_id.
                                                 null,                   // OEActionFlow
                                                 order,                  // Ledger gen
                                                 key_detail.toString()).equals(""))
                {
                   // Supervisor approves, update without checking back.
                   check_shipdate_overcommit = false;
                   updateValue(field_name, value, line);
                }
                else
                {
                   // Check Advance Delivery.
                   if (Tools.uniBoolean(order.getField(Ledger.ADVANCE_DELIVERY)))
                   {
                      if (!skip_upd_adv)
                      {
                         int changeDate = 0;
                         int availableDate = OrderTools.checkAvail(order_entry, order, getGen(line));

                         // Calculate number of days difference between
                         // available date and today's date.
                         changeDate = availableDate -
                            Tools.uniInt(ToolsDateTime.getHostDate());

                         if (changeDate > 0)
                         {
                            doUpdateShipDateThroughADS(order_entry, 0, changeDate, line, true, "");
                         }
                      }

                      // Set this back for next time.
                      skip_upd_adv = false;
                   }
                }
            }

            // Update the shipping details when changing status lines.
            order_entry.updateShipmentPane();

            if (!error.equals(""))
            {
                EclipseOptionPane.showErrorMessage("update value", order_entry, error);
            }
        }
        return;
    }

    /********************************************************************************
     * See if the user wants to edit the required dates.
     *******************************************************************************/
    public void checkRequiredDates(int gen)
    {
        if (check_req_date && (mode.equals("S") || order.getMode().equals("S")))
        {
            if (!order.isViewOnly() && !order.isNewItem())
            {
                if (!order.getField(Ledger.ORDER_STATUS, gen).equals("X"))
                {
                    String message = "Ship Dates have changed, edit Required Dates?";
                    int ret = EclipseOptionPane.showConfirmDialog("Required Date",
                                                         order_entry,
                                                         message,
                                                         "Required Date",
                                                         5,
                                                         2);
                    // 6 is Yes; view 1 and column 5 are where the required date is edited.
                    if (ret == 6)
                    {
                        view_manager.setView(1);
                        table.requestFocus();
                        table.selectCellAt(table.getSelectedRow(), 5);
                    }
                }
            }
        }
    }

    /********************************************************************************
     * Check if a branch (terminal or home branch) and stock branch of ledger are
     * different when the Qty rec quantity is entered on a TOE or POE order.
     *******************************************************************************/
    private boolean checkPOReceiveBranch(int row, int col, String old_value, String old_display)
    {
        String order_mode = order.getMode();
        EDynArray user_info = UserInformation.getField(Initials.DISPLAY_WARNING);
        EDynArray value = user_info.get(1);
        String check_receive = value.toString();
        if (check_receive.equals("Never")) return true;

        // We want the check on a POE if set to POE or Both, or on a TOE
        // if set to TOE or Both.
        if ((check_receive.equals("POE") && order_mode.equals("P")) ||
             (check_receive.equals("TOE") && order_mode.equals("T")) ||
              check_receive.equals("Both"))
        {
            String chk_branch;
            String branch_type;
            // See what to get branch from.
            if (TTYData.getField(13).equals(""))
            {
                // Get branch from initials.
                EDynArray branch_info = UserInformation.getField(Initials.HOME_BRANCH);
                EDynArray branch_value = branch_info.get(1);
                chk_branch = branch_value.toString();
                branch_type = "Home";
            }
            else
            {
                chk_branch = TTYData.getField(13);
                branch_type = "Terminal";
            }
            if (chk_branch.equals(order.getField(Ledger.STOCK_BRANCH, getGen(row))))
            {
                return true;
            }

            // Display message & offer to change.
            String order_type = "";
            if (order_mode.equals("P"))
                order_type = "Purchase";
            else
                order_type = "Transfer";

            String receive_message = "The Receive Branch On This "
                                       + order_type
                                       + " Order Does Not Match Your "
                                       + branch_type
                                       + " Branch!!!  Continue?";

            int rop = EclipseOptionPane.showConfirmDialog("Receive Quantities",
                                                 order_entry,
                                                 receive_message,
                                                 "Verify Receive",
                                                 5,
                                                 2);

            // 1 is the No result; any other answer, including closing the dialog, lets the
            // quantity stand.
            if (rop == 1)
            {
                // Put back original amount & return.
                table.setIDValueAt(old_value, row, col,false);
                table.setDisplayValueAt(old_display, row, col,false);
                table.selectCellAt(row, col);
                return false;
            }
            else
                return true;
        }

        return true;

    }

    /********************************************************************************
     * Generally get a GEN number from the table.
     *******************************************************************************/
    private int getGen(int row)
    {
        return Tools.uniInt(table.getAdditionalData("GENS", row));
    }

    /********************************************************************************
     * Select a row on the status table.
     *******************************************************************************/
    void setSelectedTableRow(int row)
    {
        if (row >= 0)
        {
            table.setRowSelectionInterval(row, row);
        }
    }

    /********************************************************************************
     * Returns a row for a gen on the status table.
     *******************************************************************************/
    int getRowForGen(int gen)
    {
        for (int i = 0; i < table.getRowCount(); i++)
        {
            if (getGen(i) == gen)
                return i;
        }
        return -1;
    }

    /********************************************************************************
     * Returns true if a line is editable.
     *******************************************************************************/
    private boolean getEditable(int row)
    {
        return Tools.uniBoolean(table.getAdditionalData("EDIT_OKS", row));
    }

    /********************************************************************************
     * Returns true if a line is printable.
     *******************************************************************************/
    private boolean getPrintable(int row)
    {
        return Tools.uniBoolean(table.getAdditionalData("PRT_OKS", row));
    }

    /********************************************************************************
     * Returns true if a line is Print Editable, @ Branch
     *******************************************************************************/
    private boolean getPrintEditable(int row)
    {
        return Tools.uniBoolean(table.getAdditionalData("PRT_INPS", row));
    }

    /********************************************************************************
     * Returns true if a line is Ok to EDI.
     *******************************************************************************/
    private boolean getEDIFlag(int row)
    {
        return Tools.uniBoolean(table.getAdditionalData("EDI_FLAGS", row));
    }

    /********************************************************************************
     * Returns true if a line has a locked dir flag.
     *******************************************************************************/
    private boolean getLockedDirFlag(int row)
    {
        return Tools.uniBoolean(table.getAdditionalData("LOCKED_DIRS", row));
    }

    /********************************************************************************
     * Get the current status of a specific line.
     *******************************************************************************/
    private char getCurrentStatus(int row)
    {
        String tmp = table.getIDValueAt(row, 2).toString();
        // An empty status cell yields '0', which no status case uses.
        return tmp.length() > 0 ? tmp.charAt(0) : '0';
    }

    /********************************************************************************
     * Get a display for print status.
     *******************************************************************************/
    private String getPrintDisplay(char print_stat)
    {
        switch (print_stat)
        {
            case 'Y' : return "Yes";
            case 'N' : return "No";
            case 'B' : return "Batch Print";
            case 'H' : return "Hold";
            case 'P' : return "Detailed Preview";
            case 'M' : return "Manifest";
            case 'F' : return "Fax";
            case 'Q' : return "Preview Queue";
            case 'E' : return "EDI";
            case 'A' : return "E-Mail";
            case 'C' : return "Credit Card Authorization";
            case '2' : return "B2B Transmit";
            default  : return "";
        }
    }

    /********************************************************************************
     * Get an additional display value for the table.
     *******************************************************************************/
    private String getPrintTableDisplay(char type, char invoice_status)
    {
        switch (type)
        {
            case 'Y' : return "Y  \u00fc- Yes Print";
            case 'N' : return "N  \u00fc- No Print";
            case 'B' : return "B  \u00fc- Batch Print";
            case 'H' : 
                // Hold on an invoiced line ('I') means it is also kept out of batch print.
                if (invoice_status == 'I')
                {
                    return "H  \u00fc- Hold - No Batch Print";
                }
                return "H  \u00fc- Hold for Printing";
            case 'P' : return "P  \u00fc- Detailed Invoice Preview Report";
            case 'M' : return "M  \u00fc- Flag to be Placed on Manifest";
            case 'F' : return "F  \u00fc- Fax";
            case 'Q' : return "Q  \u00fc- Invoice Preview Queue";
            case 'E' : return "E  \u00fc- EDI";
            case 'A' : return "A  \u00fc- E-Mail";
            case 'C' : return "C  \u00fc- Credit Card Authorization";
            case '2' : return "2  \u00fc- B2B Transmit";
            default  : return "";
        }
    }

    /********************************************************************************
     * Build the EDyn that contains both the status codes for validation and the
     * strings for the combo boxes.
     *******************************************************************************/
    private EDynArray buildStatValidationString(EDynArray valid_stats, EDynArray help_stats)
    {
        EDynArray ids = valid_stats;
        EDynArray tbl_disp = help_stats;
        tbl_disp.change("-", "  - ");
        tbl_disp.change("-", "\u00fc-");
        EDynArray result = new EDynArray(ids);

        // Build keys.
        int ct = ids.dcount(1);
        // One entry per value in the first attribute of ids; help texts beyond that count are
        // ignored.
        for (int i = 1; i <= ct; i++)
        {
            result.set(2, i, tbl_disp.get(1, i, 1));
            result.set(3, i, tbl_disp.get(1, i));
        }

        return result;
    }

    /********************************************************************************
     * Check for overcommits on a line.
     *******************************************************************************/
    private boolean checkOverCommit(int row)
    {
        // Today is converted to the host's day-number form before the overcommit check.
        int today = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance().getTime()));
        return OrderTools.checkOverCommit(order, order_entry, getGen(row), today, null);
    }

    /**
     * Returns true when no product on the current gen is scheduled to be discontinued, or when a
     * user with OE.PRODUCT.USE.DISCONTD authorizes their use. Returns false on refusal or on a
     * session error, after the error has been logged.
     */
    private boolean checkUseDelete()
    {
        // Check for products scheduled to be discontinued.
        OESubroutine check_delete = new OESubroutine(order, "OE.CHK.DEL.PRODS", 4);

        try
        {
            check_delete.setParentPane(order_entry);
            check_delete.setArg(0, order.getID());
            check_delete.setArg(1, order.getGen());
            check_delete.call();

            EDynArray prompts = new EDynArray(check_delete.getArg(2));
            EDynArray ldids = new EDynArray(check_delete.getArg(3));
 
            int count = prompts.dcount();
            if (count <= 0)
            {
                return true;
            }

            String prompt;
            // With several products a count is shown; with one product its own prompt text is
            // used.
            if (count > 1)
            {
                prompt = "use " + count + " products which are scheduled to be discontinued";
            }
            else
            {
                prompt = prompts.toString(1);
            }

            return !OrderTools.isUserAuthorized(prompt,  // Failure Message
                                        "OE.PRODUCT.USE.DISCONTD",    // Security Key Id.
                                        order_entry,              // Parent Component.
                                        0,                     // Scenario_id.
                                        null,                  // OEActionFlow
                                        order,                 // Ledger gen
                                        ldids.toString()).equals("");
        }
        catch (SessionException e)
        {
            String msg = "There was an error checking discontinued products (OE.CHK.DEL.PRODS).";
            String addlInfo = ErrorLogDialog.showDialog(parent_content_pane, msg, CLASS_NAME,
                    e);

            LOGGER.error(msg, e, addlInfo);
        }
        return false;
    }
}
