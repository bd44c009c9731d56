/*
 * Shows and edits the header of a purchase-order ledger (branch, order date, writer, order ID, job
 * name, terms, freight, phone, email, print style, vendor instructions and internal notes). Each
 * edited field reaches update() through inputValueChanged; update() packs the order context with
 * setData, calls the server subroutine POE.HEADER.UPD with a key and the new value, then
 * redisplays the returned data through parseData. The copy mode (0 Off, 1 On, 2 Prompt) decides
 * whether changes are also gathered in upd_array for every generation, either at once or after a
 * prompt when the user leaves the tab. getExternalMenus must have built the menus, and an
 * INITIALIZE update must have loaded the copy mode, branch-copy setting and required flags, before
 * the required-field checks run.
 */
package com.obnedor.orderentry.purchase;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EmailInput;
import com.obnedor.inputs.EmailValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.PhoneNumberValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ClassificationMaint;
import com.obnedor.maintenance.entity.EntityAdditionalAddress;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.orderentry.EntityComment;
import com.obnedor.orderentry.OEChangeEntity;
import com.obnedor.orderentry.OEChangeShipTo;
import com.obnedor.orderentry.OEHeader;
import com.obnedor.orderentry.OEHeaderCopyChanges;
import com.obnedor.orderentry.OEHeaderDialog;
import com.obnedor.orderentry.OEHeaderFormType;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.tools.ContactInfoUpdate;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Header panel for purchase orders: listens to its own input fields, to the Additional menu
 * commands and to focus, and drives the server updates for the current order generation.
 */
public class POEHeader extends OEHeader implements FocusListener, InputChangeListener, ActionListener
{
    /**
     * Ledger being edited; set by orderLoaded or setOrder and read by nearly every method, so it
     * must be set before any display or update.
     */
    protected Ledger order;

    protected InputField po_field;
    protected BranchInputField branch_field;
    protected DateInput date_ordered_field;
    protected EmailInput email_field;

    protected InputField written_by_field;
    protected InputField order_id_field;
    protected InputField job_name_field;
    protected InputField confirming_po_field;
    protected InputField ordered_with_field;
    protected InputField payment_terms_field;
    protected InputField freight_field;
    protected InputField phone_number_field;
    protected InputField print_style_field;

    /**
     * Vendor instructions text; its ID holds the raised SHIPPING_INSTRUCTIONS value, and its
     * changes are sent with the key UPDATE_SHIP_INSTRUCTIONS.
     */
    protected TextAreaInput instructions_area;
    /**
     * Built by getExternalMenus; index 0 is the Additional menu, which doCheckAuth, update and
     * doUpdateAllGens reach through menus[0].
     */
    protected EMenu[] menus;
    
    protected TextAreaInput notes_area;
    /**
     * Sent to the server as attribute 5 ("1" or "0") and replaced from attribute 5 of the data
     * returned to parseData.
     */
    protected boolean notes_edit_ok;
    /**
     * True when the user has any level for POE.WRITER.EDIT; parseData then leaves Written By
     * editable.
     */
    protected boolean edit_writer_auth;

    protected JLabel payment_terms_label;

    /**
    * Constructor
    */
    public POEHeader(ContentPane parent)
    {
        // The superclass is built first so that order_entry is already available when
        // createComponents registers the view-only components.
        super(parent);
        // Fields must exist before buildLayout adds them to the grid, which initContent guarantees
        // by its call order.
        initContent();
    }

    /**
    * orderLoaded
    */
    @Override
    public void orderLoaded(LedgerGen ledger_gen)
    {
        // Only stores the ledger; the screen is refreshed later through displayInformation, which
        // runs an INITIALIZE update.
        order = ledger_gen.getLedger();
    }

    /**
    * setOrder
    */
    public void setOrder(Ledger order)
    {
        this.order = order;
    }

    /**
    * orderUpdated
    */
    @Override
    public void orderUpdated()
    {
    }

    /**
    * hasExternalMenus
    */
    @Override
    public boolean hasExternalMenus()
    {
        // Tells the host that this header supplies its own menus through getExternalMenus.
        return true;
    }

    /**
    * actionPerformed
    */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Commands are the menu item texts set in getExternalMenus, so renaming an item there
        // requires the same change here.
        String cmd = e.getActionCommand();

        if (cmd.equals("Additional Header Information"))
        {
            doPOEHeaderAddtional();
        }
        else if (cmd.equals("Change Ship-To"))
        {
            doOEChangeShipTo();
        }
        else if (cmd.equals("Change Ship-From"))
        {
            doChangeShipFrom();
        }
        else if (cmd.equals("Additional Address"))
        {
            doAdditionalAddress();
        }
        else if (cmd.equals("Standard Instructions"))
        {
            // Comment type 2 edits the shipping instructions; doStandardInstruction then copies
            // the result into the instructions area.
            doStandardInstruction(2);
        }
        else if (cmd.equals("Vendor Internal Notes"))
        {
            // Comment type 3 edits the ledger notations shown in the internal notes area.
            doStandardInstruction(3);
        }
        else if (cmd.equals("EDI"))
        {
            doEDI();
        }
        else if (cmd.equals("Form Type Override"))
        {
            doFormTypeOverrides();
        }
        else if (cmd.equals("On") || cmd.equals("Off") || cmd.equals("Prompt"))
        {
            // The three copy-mode radio items share their text as the command; the superclass
            // doCheckBoxTask handles the choice.
            doCheckBoxTask(cmd);
        }
    }

    /**
    * getExternalMenus
    */
    @Override
    public Component[] getExternalMenus()
    {
        // A new menu array is built on every call, and the menus field is what update and
        // doCheckAuth rely on later.
        menus = new EMenu[1];

        // Additional
        menus[0] = new EMenu("Additional", 'A');
        // Item arguments: label, mnemonic, accelerator key, listener and two flags passed through
        // to EMenu.addItem.
        menus[0].setParentPane(order_entry);

        menus[0].addItem("Additional Header Information", KeyEvent.VK_D, KeyEvent.VK_D, this, false, false);
        menus[0].addSeparator();
        menus[0].addItem("Additional Address", KeyEvent.VK_T, KeyEvent.VK_T, this, false, false);
        menus[0].addItem("Change Ship-To", KeyEvent.VK_S, KeyEvent.VK_S, this, true, false);
        menus[0].addItem("Change Ship-From", KeyEvent.VK_F, KeyEvent.VK_F, this, true, false);

        menus[0].addSeparator();
        menus[0].addItem("Standard Instructions", KeyEvent.VK_I, KeyEvent.VK_I, this, false, false);
        menus[0].addItem("Vendor Internal Notes", KeyEvent.VK_N, KeyEvent.VK_N, this, false, false);

        menus[0].addSeparator();
        menus[0].addItem("EDI", KeyEvent.VK_E, KeyEvent.VK_E, this, false, false);

        if(EclipseForms.isEclipseFormsEnabled())
        {
            // Added only when forms are enabled; buildLayout hides the Print Style row in that
            // case, so print styles are then changed through this override.
            menus[0].addItem("Form Type Override", KeyEvent.VK_O, KeyEvent.VK_O, this, false, false);
        }

        // job header can't have second copy & job header no ship from
        if(order.isDirectPOGen() && order.isJobMgmt())
        {
            // JMenu indices count separators: 0 Additional Header Information, 1 separator, 2
            // Additional Address, 3 Change Ship-To, 4 Change Ship-From, so this disables Change
            // Ship-From for a direct job-management order.
            menus[0].getItem(4).setEnabled(false);
        }

        EMenu copy_menu = new EMenu("Copy To All");
        copy_menu.setMnemonic('C');

        // Update screen with all gens
        on_item = new ECheckBoxMenuItem("On",KeyEvent.VK_O);
        on_item.setParentPane(order_entry);
        on_item.addActionListener(this);
        off_item = new ECheckBoxMenuItem("Off",'f');
        off_item.setParentPane(order_entry);
        off_item.addActionListener(this);
        prompt_item = new ECheckBoxMenuItem("Prompt",KeyEvent.VK_P);
        prompt_item.setParentPane(order_entry);
        prompt_item.addActionListener(this);

        // The button group keeps exactly one of On, Off and Prompt selected; setCopyMode selects
        // the one matching copy_mode.
        ButtonGroup bg=new ButtonGroup();
        bg.add(on_item);bg.add(off_item);bg.add(prompt_item);

        copy_menu.add(on_item);copy_menu.add(off_item);copy_menu.add(prompt_item);
        menus[0].add(copy_menu);

        return(menus);
    }

    /**
    * focusGained
    */
    @Override
    public void focusGained(FocusEvent e)
    {
        // The next parseData then moves focus to the branch field unless a field was requested
        // through requestFieldFocus.
        initial_view = true;
    }

    /**
    * focusLost
    */
    @Override
    public void focusLost(FocusEvent e)
    {
    }

    /**
    * displayInformation
    */
    @Override
    public void displayInformation()
    {
        doDisplayInformation();
    }

    /**
    * requestFieldFocus remembers the display field to focus after the next data load.
    */
    public void requestFieldFocus(String field)
    {
        // Unknown names are ignored, so an earlier request stays in place; parseData focuses and
        // clears the request after the next load.
        if (field.equals("FREIGHT_TERMS_FIELD"))
        {
            request_focus_field = freight_field;
        }
        else if (field.equals("UPD.ORDER.ID"))
        {
            request_focus_field = order_id_field;
        }
        else if (field.equals("UPD.ORDER.WITH"))
        {
            request_focus_field = ordered_with_field;
        }
    }

    /**
    * update
    */
    protected String update(String key, Object value, String attb_desc, String led_attb)
    {
        // copying to all gens is turned off when the order status is 'Y'
        String order_stat = order.getField(Ledger.ORDER_STATUS);
        // A status of 'Y' forces Off even when the user chose On or Prompt, so nothing is recorded
        // for other generations.
        if (order_stat.equals("Y"))
        {
            copy_mode = 0;
        }

        // INITIALIZE, branch and print-style updates are never recorded for copying; every other
        // key is stored in upd_array by attribute description.
        if (copy_mode != 0 && !key.equals(INITIALIZE) && !key.equals(UPDATE_BRANCH) && !key.equals(UPDATE_PRINT_STYLES))
        {
            // add to update array for updating all entries later
            updateCopyGen(key, value, attb_desc, led_attb);
        }

        if (copy_mode == 1)
        {
            // In On mode the flag goes to the server as argument 7 so it applies the change to all
            // generations itself; it is cleared after the call.
            copy_to_all_gens = "1";
        }

        ContentPane parent = order_entry;
        try
        {
            // The subroutine is created with 14 arguments, which covers indices 0 to 13 read and
            // written below.
            OESubroutine subr = new OESubroutine(order, "POE.HEADER.UPD", 14, true);
            subr.setParentPane(order_entry);

            EDynArray data = setData();

            if (key.equals(UPDATE_BRANCH))
            {
                // Attribute 11 carries the branch-copy answer chosen in doBranch (for example the
                // price branch only or all branches).
                data.set(11, copy_brch);
            }

            subr.setArg(0, data);
            subr.setArg(1, key);
            subr.setArg(2, value);
            subr.setArg(3, "1"); // screen
            // Argument 5 is "1" only for a new order, otherwise empty.
            subr.setArg(5, (order.isNewItem()) ? "1" : "");
            subr.setArg(7, copy_to_all_gens);

            subr.call();

            // Argument 10 returns the branches this entity is authorized for, and the branch field
            // validation is rebuilt from it after every update.
            entity_auth_brs = new EDynArray(subr.getArg(10));
            branch_field.setValidation(new BranchValidation(-1, false, entity_auth_brs));

            copy_to_all_gens = "";

            String err = subr.getArg(4);
            if (!err.equals(""))
            {
                if (err.equals("Invalid key"))
                {
                    // The exception is caught below, so an undefined key ends in the error log
                    // dialog and the log rather than escaping to the caller.
                    throw new IllegalArgumentException("Key : " + key + " is not defined!");
                }
                else
                {
                    EclipseOptionPane.showErrorMessage("update(1)", parent, err);
                }
            }

            // using freight terms?
            using_freight_terms = Tools.uniBoolean(subr.getArg(8));
            // Argument 9 carries the freight terms list, which replaces the choices of the freight
            // field validation.
            EDynArray terms = new EDynArray(subr.getArg(9));
            if (!terms.equals(""))
            {
                freight_validation.setDataList(terms);
            }

            EDynArray temp = new EDynArray(subr.getArg(0));
            EDynArray msgs = new EDynArray(subr.getArg(12));

            // Argument 7 comes back as the server's copy-mode text ("On", "Prompt" or another
            // value), applied below only on INITIALIZE.
            String cmode = subr.getArg(7);

            if (key.equals(INITIALIZE))
            {
                // Held in the static copy_br, so the last INITIALIZE of any header instance sets
                // the branch-copy behavior for all of them.
                copy_br = subr.getArg(13);
            }

            // Redisplay happens before the INITIALIZE bookkeeping so the fields reflect the server
            // data even if the copy-mode handling fails.
            parseData(temp);

            if (key.equals(INITIALIZE))
            {
                // Each INITIALIZE starts a fresh list of pending copies, discarding changes not
                // yet copied to the other generations.
                upd_array = new EDynArray();

                setCopyMode(cmode);
                if (!msgs.toString().equals(""))
                {
                    ActionManager.displayActions(order_entry, msgs);
                }
            }

            // For notes the subroutine is called again while argument 2 returns a message and the
            // user answers Yes to it.
            if (key.equals(UPDATE_NOTES))
            {
                boolean ans = false;
                do
                {
                    subr.call();
                    err = subr.getArg(2);

                    if (err.equals(""))
                    {
                        ans = false;
                    }
                    else
                    {
                        int result = EclipseOptionPane.showConfirmDialog("update(2)", parent, err, parent.getTitle(), EclipseOptionPane.YES_NO_OPTION,
                                                                      EclipseOptionPane.INFORMATION_MESSAGE);
                        ans = (result == EclipseOptionPane.YES_OPTION);
                    }
                }
                while (ans);
            }

            // Argument 11 carries a server refusal; the closed-period edit flag is reset, the
            // header redisplayed from a new INITIALIZE and focus moved to the Additional menu.
            EDynArray upd_err_msg = new EDynArray(subr.getArg(11));
            if (!upd_err_msg.toString().equals(""))
            {
                EclipseOptionPane.showErrorMessage("update(3)", order_entry, upd_err_msg.toString(1));
                order.setEditClosedPeriod(false);
                displayInformation();
                menus[0].grabFocus();
            }
        }
        catch(Exception e)
        {
            String msg = "Error encountered while calling POE.HEADER.UPD.";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        // The server results are applied inside this method, so callers always receive an empty
        // string.
        return("");
    }

    /**
    * updateCopyGen
    */
    protected void updateCopyGen(String key, Object value, String attb_desc, String led_attb)
    {
        // The attribute description in attribute 3 identifies the entry, so all four attributes of
        // one change are written at the same position.
        int pos = upd_array.locate(attb_desc, 3, 0); // do we have the attribute already ?
        upd_array.set(1, pos, key); // key
        if (key.equals(UPDATE_SHIP_INSTRUCTIONS) || key.equals(UPDATE_NOTES))
        {
            // Multi-line text is lowered into one value so it fits a single position of upd_array.
            upd_array.set(2, pos, Tools.lower(value)); // new value, lowered
        }
        else
        {
            upd_array.set(2, pos, value); // new value
        }
        upd_array.set(3, pos, attb_desc); // attribute desc
        // The ledger field number; isCopiable lists the same numbers that the input handlers pass
        // here.
        upd_array.set(4, pos, led_attb); // field number
    }

    /**
    * updateAllGens
    */
    protected void updateAllGens()
    {
        doUpdateAllGens();
    }

    /**
    * isFreightRequired tells whether freight terms are required but not yet entered.
    */
    public boolean isFreightRequired()
    {
        // it is possible that the focus change is never called (if the user goes directly from the query
        // screen to the item table). In this case, the header may not have been displayed.
        // If this scenario is detected, force a call to the update method.
        if (!has_been_displayed)
        {
            // update uses menus[0] when the server reports an error, so the menus must be created
            // before the forced INITIALIZE.
            if (menus == null)
            {
                getExternalMenus(); // the function getExternalMenus must be called before the update function .
            }

            // Loads the header from the server so freight and required settings are current before
            // the check.
            update(INITIALIZE, "", "", "");
        }

        // This means the order is deleted or freight is not required
        if (order.isDeleted() || Tools.uniBoolean(order.getField(Ledger.FRT_EXEMPT_OUT)))
        {
            return(false);
        }
        // make sure we don't have an old setting
        if (freight_validation == null || freight_validation.getDisplayList() == null || freight_validation.getDisplayList().equals(""))
        {
            // check the control record for freight terms
            EDynArray tmp = Tools.readControlRecord("", "VENDOR.FREIGHT.TERMS", true);
            // A null record means freight terms are not in use, so freight is then never required
            // here.
            using_freight_terms = (tmp != null) ? true : false;
        }

        // freight is required when freight terms are in use and none is entered
        return(using_freight_terms && freight_field.getID().equals(""));
    }

    /**
    * checkFreight
    */
    private boolean checkFreight()
    {
        // A view-only order is not checked, so freight can only block a change the user can
        // actually make.
        if (!order.isViewOnly())
        {
            if (isFreightRequired())
            {
                EclipseOptionPane.showErrorMessage("checkFreight", order_entry, "Freight Terms are required");
                // Focus goes to the freight field so the user can enter it at once; the caller
                // must not leave the tab when false is returned.
                freight_field.requestFocus();
                return(false);
            }
        }
        
        return(true);
    }

    /**
    * checkRequiredField
    */
    public boolean checkRequiredField()
    {
        // if the order is in View Only mode, no verification are required

        if (order.isViewOnly())
        {
            // A view-only order passes without the INITIALIZE call below.
            return(true);
        }

        // it is possible that the focus change is never called (if the user goes directly from the query
        // screen to the item table). In this case, the header may not have been displayed.
        // If this scenario is detected, force a call to the update method.
        if (!has_been_displayed)
        {
            if (menus == null)
            {
                getExternalMenus(); // the function getExternalMenus must be called before the update function .
            }

            update(INITIALIZE, "", "", "");
        }

        // Check for required fields - if the P/O status is 'B' or 'X'
        // the values are not required.
        String status = order.getField(Ledger.ORDER_STATUS);
        if (!(status.equals("B") || status.equals("X")))
        {
            // ord_id_req and ord_with_req come from attributes 14 and 13 of the server data, and
            // parseData clears both for view-only orders.
            if (ord_id_req && order_id_field.getID().equals(""))
            {
                EclipseOptionPane.showErrorMessage("Order Id", order_entry, "You must enter an Order Id.");
                order_id_field.requestFocus();
                return(false);
            }

            if (ord_with_req && ordered_with_field.getID().equals(""))
            {
                EclipseOptionPane.showErrorMessage("Order With", order_entry, "You must enter an Ordered with.");
                ordered_with_field.requestFocus();
                return(false);
            }
        }

        // check for freight terms
        if (!checkFreight())
        {
            // Freight is checked for every status, including 'B' and 'X'.
            return(false);
        }
        
        return(true);
    }

    /**
    * isLeavingTabAllowedImpl
    */
    @Override
    public boolean isLeavingTabAllowedImpl()
    {
        // The superclass calls this implementation to decide whether the user may switch away from
        // the header tab.
        return(isLeavingTabOK());
    }

    /**
    * checkRequiredFieldsByRule checks all the required fields for this panel.
    */
    @Override
    protected boolean checkRequiredFieldsByRule()
    {
        // The rule check itself is done by the order entry pane for this panel.
        return(order_entry.checkRequiredFieldsByRule(this));
    }

    /**
    * isLeavingTabOK
    */
    private boolean isLeavingTabOK()
    {
        // if the order is in View Only mode, no verification are required but still set
        // the initial view to true for the next tab
        if (order.isViewOnly())
        {
            initial_view = true;
            return(true);
        }

        // check required fields first
        if (checkRequiredField() == false)
        {
            // A failed check keeps the user on the tab, and the failing field already has focus.
            return(false);
        }

        // prompt user to copy changes to all generations;
        // this only applies when the parent is an OrderEntry
        OrderEntry oe;
        try
        {
            // Dialog parents that are not an OrderEntry cannot show the copy prompt or switch
            // generation, so they leave the tab here.
            oe = (OrderEntry)order_entry;
        }
        catch (ClassCastException e)
        {
            // reset flag, and quit
            initial_view = true;
            return(true);
        }
        int gen_ct = order.getNumGens();

        // The copy prompt appears only in Prompt mode, with more than one generation and at least
        // one recorded change.
        if ((gen_ct > 1) && (copy_mode == 2) && !upd_array.equals(""))
        {
            OEHeaderCopyChanges chg_dialog = new OEHeaderCopyChanges(order, upd_array);
            String ret = EclipseWindowController.showDialog(oe, chg_dialog, true);
            if (ret.equals("CANCEL"))
            {
                // Cancel keeps the user on the tab with the pending changes still in upd_array.
                return(false); // don't leave this tab
            }
            // Any non-empty result other than CANCEL applies the recorded changes to all
            // generations; an empty result leaves without copying.
            if (!ret.equals(""))
            {
                updateAllGens();
            }
        }
        // The cast succeeds because non-OrderEntry parents already returned above.
        int attempted_index = ((OrderEntry)order_entry).getTabbedPane().getAttemptedIndex();

        // during entry of generations in a direct po we must always add shipfrom info
        if (order.getMode().equals("S") && order.getField(Ledger.ORDER_STATUS).equals("Y") && attempted_index != 2)
        {
            // getDirectGen gives the generation to switch to; zero or less leaves the current
            // generation selected.
            int x = order.getDirectGen();
            if (x > 0)
            {
                oe.setGen(x, false);
            }
        }

        initial_view = true;

        return(true);
    }

    /**
    * isCopiable
    */
    protected boolean isCopiable(int value)
    {
        // Mode "S" never copies fields to other generations.
        if (order.getMode().equals("S"))
        {
            return(false);
        }

        switch (value)
        {
            // these fields can be copied to all gens
            case 13:
            // Each number matches a ledger field number passed as led_attb by the input handlers:
            // 13 order ID, 29 terms, 67 confirming P/O, 68 ordered with, 69 freight, 71 phone, 73
            // writer, 74 instructions, 77 print style, 80 notes, 95 job name.
            case 29:
            case 67:
            case 68:
            case 69:
            case 71:
            case 73:
            case 74:
            case 77:
            case 80:
            case 95:
                return(true);

            // all other fields are not copiable
            default:
                return(false);
        }
    }

    /**
    * setData
    */
    protected EDynArray setData()
    {
        // Attributes 1 to 5 identify the order and generation, the view-only mode, the order log
        // and the notes-edit flag; update adds attribute 11 for branch changes.
        EDynArray data = new EDynArray();
        data.set(1, order.getID());
        data.set(2, "" + order.getGen());
        data.set(3, OrderTools.getHeaderViewOnlyMode(order));
        data.set(4, order.getLogMV());
        data.set(5, notes_edit_ok ? "1" : "0");

        return(data);
    }

    /**
    * parseData
    */
    protected void parseData(EDynArray data)
    {
        // The returned log entries are added to the order log, which setData sends back on the
        // next call.
        order.addLogMV(data.get(4));
        notes_edit_ok = data.toBoolean(5);

        po_field.setValue(data.toString(6));

        String br = order.getField(Ledger.PRICE_BRANCH);
        branch_field.setID(br);
        branch_field.setDisplayString(br);

        date_ordered_field.setDate(order.getField(Ledger.ORDER_DATE));
        written_by_field.setValue(order.getField(Ledger.WRITER));

        order_id_field.setValue(order.getField(Ledger.TRANSACTION_ID));
        // An order ID starting with "SPJ" is disabled and taken out of the view-only component
        // list, so view-only toggling by the parent leaves it alone.
        if (order_id_field.getID().startsWith("SPJ")) 
        {
            order_id_field.setEnabled(false);
            order_entry.removeViewOnlyComponent(order_id_field);
        } 
        else 
        {
            order_entry.addViewOnlyComponent(order_id_field);
        }

        job_name_field.setValue(order.getField(Ledger.JOB_NAME));
        // The field keeps the ledger job name as its value and shows the description returned in
        // attribute 8.
        job_name_field.setDisplayString(data.toString(8));

        confirming_po_field.setValue(order.getField(Ledger.CONFIRM_PO));
        ordered_with_field.setValue(order.getField(Ledger.ORDERED_BY));
        payment_terms_field.setValue(order.getField(Ledger.TERMS));
        // Attribute 9 holds the payment terms description shown in blue next to the terms code.
        payment_terms_label.setText(data.toString(9));

        String fgt = order.getField(Ledger.FRT_EXEMPT_OUT);
        if (!using_freight_terms)
        {
            EDynArray list = freight_validation.getDisplayList();
            // Without freight terms the ledger holds an index into the display list, whose first
            // entry is blank: a stored "1" gives idx 2, the second entry.
            int idx = Tools.uniInt(fgt) + 1; // because of the blank in the data
            fgt = list.toString(1, idx);
        }
        freight_field.setValue(fgt);

        phone_number_field.setValue(order.getField(Ledger.PHONE_NO));
        EDynArray emailID = new EDynArray(order.getField(Ledger.EMAIL_ADDRESS));
        // The email field holds address and name as values 1 and 2 of one group; the ID keeps the
        // whole value and the display shows "name <address>" when a name exists, or the address
        // alone.
        String addr = emailID.raise(1).get(1, 1, 1).toString(); //Email Address
        String name = emailID.raise(1).get(1, 1, 2).toString(); //Email Name
        email_field.setID(emailID.toString());
        email_field.setDisplayString(addr);
        
        if (!name.isEmpty())
        {
            email_field.setDisplayString(name + " <" + addr + ">" );
        }
        
        // The phone and email validations depend on the ship-to entity, so they are rebuilt on
        // each load in case it changed.
        setContactMediaValidations();
        print_style_field.setValue(order.getField(Ledger.PRINT_STYLE, order.getGen()));
        instructions_area.setID(Tools.raise(order.getField(Ledger.SHIPPING_INSTRUCTIONS)));
        notes_area.setID(Tools.raise(order.getField(Ledger.LEDGER_NOTATIONS)));
        // The confirming P/O flag is stored as a Y/N value and shown as Yes or No.
        confirming_po_field.setDisplayString(Tools.uniBoolean(confirming_po_field.getID()) ? "Yes" : "No");

        // The writer field stays under view-only control only for users with writer-edit authority
        // or the writer; otherwise it is fixed as read-only.
        if(edit_writer_auth || order.getField(Ledger.WRITER).equals(EclipseSession.getUserID()))
        {
            order_entry.addViewOnlyComponent(written_by_field);
        }
        else
        {
            written_by_field.setEditable(false);
        }

        ord_with_req = Tools.uniBoolean(data.get(13));
        ord_id_req = Tools.uniBoolean(data.get(14));

        if (order.isViewOnly())
        {
            order_entry.setViewOnly(true);
            // Outside a closed-period edit, menu items are limited by authority; during one, the
            // contact, print style and text fields reopen and the phone field takes focus.
            if(!order.isEditClosedPeriod())
            {
                doCheckAuth();
            }
            else
            {
                ordered_with_field.setEditable(true);
                print_style_field.setEditable(true);
                phone_number_field.setEditable(true);
                email_field.setEditable(true);
                instructions_area.setEditable(true);
                notes_area.setEditable(true);
                
                phone_number_field.requestFocus();
            }
            // The POE.EDIT.VIEW.ONLY.NOTES key reopens the notes on a view-only order, and its
            // focus request comes after the phone field's.
            boolean notes_ok = Authorization.checkKey("POE.EDIT.VIEW.ONLY.NOTES");
            if(notes_ok)
            {
                notes_area.setEditable(true);
                notes_area.requestFocus();
            }
            // A view-only order cannot be edited, so order ID and ordered-with are never required
            // for it.
            ord_with_req = false;
            ord_id_req = false;
        }

        if (initial_view && (request_focus_field == null))
        {
            branch_field.requestFocus();
        }

        // Only the first load after focus or construction moves focus to the branch field.
        initial_view = false;

        // a requested focus field takes focus last
        if (request_focus_field != null)
        {
            request_focus_field.requestFocus();
            request_focus_field = null;
        }
    }

    /**
     * Set the validation for phone number and email field based on ship-to entity.
     */
    private void setContactMediaValidations()
    {
        // The validation type is "E~" followed by the ship-to entity ID.
        String type = "E~" + order.getField(Ledger.SHIP_TO_ENTITY);
        phone_number_field.setValidation(new PhoneNumberValidation(type));
        email_field.setValidation(new EmailValidation(type));
    }

    /**
    * initContent
    */
    public void initContent()
    {
        createComponents();
        buildLayout();
    }

    /**
    * inputValueChanged
    */
    @Override
    public void inputValueChanged(InputChangeEvent e)
    {
        // Each field reports its own change; most pass their ID with a key, a description used by
        // the copy list and a ledger field number to doUpdate.
        Object src = e.getSource();
        if (src.equals(branch_field))
        {
            doBranch();
        }
        else if (src.equals(date_ordered_field))
        {
            doDateOrdered();
        }
        else if (src.equals(written_by_field))
        {
            doUpdate(UPDATE_WRITER, written_by_field, "Written By", "73");
        }
        else if (src.equals(order_id_field))
        {
            doOrderID();
        }
        else if (src.equals(job_name_field))
        {
            doUpdate(UPDATE_J0B_NAME, job_name_field, "Job Bid Name", "95");
        }
        else if (src.equals(confirming_po_field))
        {
            doUpdate(UPDATE_PO, confirming_po_field, "Confirming P/O", "67");
        }
        else if (src.equals(ordered_with_field))
        {
            doUpdate(UPDATE_ORDER_WITH, ordered_with_field, "Ordered With", "68");
        }
        else if (src.equals(payment_terms_field))
        {
            doUpdate(UPDATE_TERMS, payment_terms_field, "Payment Terms", "29");
        }
        else if (src.equals(freight_field))
        {
            doUpdate(UPDATE_FREIGHT_ALLOWED, freight_field, "Freight", "69");
        }
        else if (src.equals(phone_number_field))
        {
            // A new phone number is first offered for the ship-from entity's contact record;
            // Cancel restores the previous ID and display and sends nothing to the server.
            String id = order.getField(Ledger.SHIP_FROM_ENTITY,order.getGen());
            ContactInfoUpdate messageDialog = new ContactInfoUpdate("Ship From",id, "Phone Number", phone_number_field.getID(), e.getOldID(), order.getID());
            String result = EclipseWindowController.showDialog(order_entry, messageDialog, true);
            if (result != null && result.equals("Cancel"))
            {
                phone_number_field.setID(e.getOldID());
                phone_number_field.setDisplayString(e.getOldDisplayString());
                return;
            }
            doUpdate(UPDATE_PHONE_NUMBER, phone_number_field, "Phone Number", "71");
        }
        else if (src.equals(print_style_field))
        {
            doUpdate(UPDATE_PRINT_STYLE, print_style_field, "Print Style", "77");
        }
        else if (src.equals(instructions_area))
        {
            doUpdate(UPDATE_SHIP_INSTRUCTIONS, instructions_area, "Vendor Instructions", "74");
        }
        else if (src.equals(notes_area))
        {
            doNotesArea();
        }
        else if (src.equals(email_field))
        {
            /*
             * The entered value may be a plain address or "name <address>".
             * Split it into name and address, build the ID and display string
             * from them, and set them on the field before the update.
             */
            String emailID = "";
            String emailDisp = "";
            // Example: an ID "N <A>" gives name "N" and address "A"; a plain "A" has no '<', so
            // the whole ID is the address and the name becomes "A" too.
            if (!email_field.getID().isEmpty())
            {
                String emailName = Tools.trim(Tools.field(email_field.getID().toString(), '<', 1), 2);
                emailID = Tools.field(email_field.getID().toString(), '<', 2);
                if (emailID.isEmpty())
                {
                    emailID = email_field.getID().toString();
                }
                else
                {
                    emailID = Tools.field(emailID, '>', 1); //strip the closing bracket
                }
                emailDisp = email_field.getDisplayString().toString();
                //the ID holds a single value: build the name and address form
                if (Tools.dcount(email_field.getID(), '\u00fb') == 1)
                {
                    if (emailName.isEmpty())
                    {
                        emailName = emailID;
                    }
                    emailDisp = emailName + " <" + emailID + ">"; //Set Display String
                    emailID = emailID + '\u00fb' + emailName; //Set ID
                    if (emailDisp.equals(e.getOldDisplayString())) //If email id is not  changed return
                    {
                        return;
                    }
                }
            }
            String id = order.getField(Ledger.SHIP_FROM_ENTITY,order.getGen());
            // The dialog receives the email address from the field, while the old ID from the
            // event is used to restore on Cancel.
            ContactInfoUpdate messageDialog = new ContactInfoUpdate("Ship From", id, "Email Address", email_field.getEmailAddress(), e.getOldID(), order.getID());
            String result = EclipseWindowController.showDialog(order_entry, messageDialog, true);
            if (result != null && result.equals("Cancel"))
            {
                email_field.setID(e.getOldID());
                email_field.setDisplayString(e.getOldDisplayString());
                return;
            }
            // The rebuilt ID and display are applied only after confirmation; a cleared field is
            // sent empty.
            if (!email_field.getID().isEmpty())
            {
                //set email ID and Display Name to email filed input fields
                email_field.setID(emailID);
                email_field.setDisplayString(emailDisp);
            }
            // The ledger field number here holds two numbers, unlike the single numbers used by
            // the other fields.
            doUpdate(UPDATE_EMAIL_ADDRESS, email_field, "Email Address", "136,15");
        }
    }

    /**
    * createComponents
    */
    public void createComponents()
    {
        Validation user = new Validation("INITIALS", "MCU");
        
        Validation quote = new Validation("S:VERF.LOT.ID", "TJOB.QUOTE;X;1;1");
        Validation yn = new YNValidation();
        // Starts with an empty list; update replaces its choices with the freight terms returned
        // by the server.
        freight_validation = new DataValidation("");

        Validation terms = new Validation("S:VERF.INP.PTERMS", "MCU");
        Validation pstyle = new Validation("F:PRINT.STYLES", "");

        // -1 appears as the size for most fields; the order ID field uses 20.
        po_field = new InputField("PO_Num", null, -1, true);
        // The branch field's validation is replaced after every update with the authorized branch
        // list.
        branch_field = new BranchInputField("Branch", 5, false,false);
        
        date_ordered_field = new DateInput("OrderDt");
        written_by_field = new InputField("WrittenBy", user, -1, true);

        order_id_field = new InputField("OrdId", null, 20, true);
        job_name_field = new InputField("JobName", quote, -1, true);
        confirming_po_field = new InputField("ConfPO", yn, -1, true);
        ordered_with_field = new InputField("OrderWith", null, -1, true);
        payment_terms_field = new InputField("PmtTerms", terms, -1, true);
        freight_field = new InputField("Freight", freight_validation, -1, true);
        phone_number_field = new InputField("PhoneNo", new PhoneNumberValidation(), -1, true);
        email_field = new EmailInput("emailAddress",50, true);
        print_style_field = new InputField("PrintStyle", pstyle, -1, true);
        instructions_area = new TextAreaInput("Instructions", 3, 38);

        notes_area = new TextAreaInput("Notes", 3, 38);
        payment_terms_label = new JLabel();

        // The P/O number is shown only; it is not registered with the change listener or view-only
        // list.
        po_field.setEditable(false);
        payment_terms_label.setForeground(Color.blue);
        payment_terms_field.setPreferredWidth(6);

        branch_field.setPreferredWidth(10);

        // update when a value has been changed
        branch_field.addInputChangeListener(this);
        date_ordered_field.addInputChangeListener(this);
        written_by_field.addInputChangeListener(this);
        order_id_field.addInputChangeListener(this);
        job_name_field.addInputChangeListener(this);
        confirming_po_field.addInputChangeListener(this);
        ordered_with_field.addInputChangeListener(this);
        payment_terms_field.addInputChangeListener(this);
        freight_field.addInputChangeListener(this);
        phone_number_field.addInputChangeListener(this);
        email_field.addInputChangeListener(this);
        print_style_field.addInputChangeListener(this);
        instructions_area.addInputChangeListener(this);
        notes_area.addInputChangeListener(this);

        // Registered fields are switched on and off together by the order entry pane when the
        // order becomes view only.
        order_entry.addViewOnlyComponent(branch_field);
        order_entry.addViewOnlyComponent(date_ordered_field);
        order_entry.addViewOnlyComponent(written_by_field);
        order_entry.addViewOnlyComponent(order_id_field);
        order_entry.addViewOnlyComponent(job_name_field);
        order_entry.addViewOnlyComponent(confirming_po_field);
        order_entry.addViewOnlyComponent(ordered_with_field);
        order_entry.addViewOnlyComponent(payment_terms_field);
        order_entry.addViewOnlyComponent(freight_field);
        order_entry.addViewOnlyComponent(phone_number_field);
        order_entry.addViewOnlyComponent(email_field);
        order_entry.addViewOnlyComponent(print_style_field);
        order_entry.addViewOnlyComponent(instructions_area);
        order_entry.addViewOnlyComponent(notes_area);

        int level = Authorization.getLevel("POE.WRITER.EDIT");
        // getLevel returns -1 when the user has no level for the key.
        edit_writer_auth = (level != -1);
    }

    /**
    * buildLayout
    */
    public void buildLayout()
    {
        // A six-column grid: labels in columns 0, 2 and 4, fields in 1, 3 and 5, with rows 0 to 3
        // and a fifth row for Print Style only when forms are disabled.
        JPanel north = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        // add left labels
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        // Labels keep weightx 0 so extra width goes only to the input columns, which get 1.0
        // below.
        gc.insets = new Insets(3, 10, 3, 10);

        north.add(new ELabel("P/O#", "P/O #"),gc);
        gc.gridy = 1;
        north.add(new ELabel("Branch", "Branch"), gc);
        gc.gridy = 2;
        north.add(new ELabel("DateOrdered", "Date Ordered"), gc);
        gc.gridy = 3;
        north.add(new ELabel("WrittenBy", "Written by"), gc);

        // add middle labels
        gc.gridx = 2;
        gc.gridy = 0;
        north.add(new ELabel("OrderID", "Order ID"), gc);
        gc.gridy = 1;
        north.add(new ELabel("JobBidName", "Job Bid Name"), gc);
        gc.gridy = 2;
        north.add(new ELabel("ConfirmingP/O", "Confirming P/O"), gc);
        gc.gridy = 3;
        north.add(new ELabel("OrderedWith", "Ordered with"), gc);

        // add right labels
        ELabel terms_label = new ELabel("PaymentTerms", "Payment Terms");
        // 'Y' is given explicitly so the Payment Terms label moves focus to the terms field.
        terms_label.setDisplayedMnemonic('Y');
        terms_label.setLabelFor(payment_terms_field);

        gc.gridx = 4;
        gc.gridy = 0;
        north.add(terms_label, gc);
        gc.gridy = 1;
        north.add(new ELabel("Freight", "Freight"), gc);
        gc.gridy = 2;
        north.add(new ELabel("PhoneNumber", "Phone Number"), gc);
        gc.gridy = 3;
        north.add(new ELabel("EmailAddress", "Email Address"), gc);
        if(!EclipseForms.isEclipseFormsEnabled())
        {
            gc.gridy = 4;
            north.add(new ELabel("Print Style", "Print Style"), gc);
        }

        // add input fields
        gc.gridx = 1;
        gc.gridy = 0;

        gc.weightx = 1.0;

        north.add(po_field, gc);
        gc.gridy = 1;
        north.add(branch_field, gc);
        gc.gridy = 2;
        north.add(date_ordered_field, gc);
        gc.gridy = 3;
        north.add(written_by_field, gc);

        gc.gridx = 3;
        gc.gridy = 0;
        north.add(order_id_field, gc);
        gc.gridy = 1;
        north.add(job_name_field, gc);
        gc.gridy = 2;
        north.add(confirming_po_field, gc);
        gc.gridy = 3;
        north.add(ordered_with_field, gc);

        gc.gridx = 5;
        gc.gridy = 0;
        north.add(payment_terms_field, gc);
        gc.gridy = 1;
        north.add(freight_field, gc);
        gc.gridy = 2;
        north.add(phone_number_field, gc);
        gc.gridy = 3;
        north.add(email_field, gc);
        if(!EclipseForms.isEclipseFormsEnabled())
        {
            gc.gridy = 4;
            north.add(print_style_field, gc);
        }

        // The lower part splits evenly between vendor instructions and internal notes.
        JPanel center = new JPanel(new GridLayout(1, 2));
        center.add(createVendorInstructions());
        center.add(createNotes());

        // create main layout
        setLayout(new BorderLayout());
        add(north, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
    }

    /**
    * createVendorInstructions
    */
    public TextAreaInput createVendorInstructions()
    {
        // The label gets mnemonic 'I' for the instructions area.
        JLabel title = Tools.createLabel("Vendor Instructions", 'I', instructions_area);

        instructions_area.setBorder(new LabelBorder(this, title,
                                    SwingConstants.TOP));

        return(instructions_area);
    }

    /**
    * createNotes
    */
    public TextAreaInput createNotes()
    {
        // Unlike the instructions title, this label has no mnemonic or target component.
        JLabel title = new JLabel("Internal Notes");

        notes_area.setBorder(new LabelBorder(this, title,
                                 SwingConstants.TOP));

        return(notes_area);
    }

    //************************************** PRIVATE METHODS ***************************************

    private void doCheckAuth()
    {
        JMenuItem item = null;
        // Called for view-only orders outside a closed-period edit; it depends on menus already
        // being built.
        boolean notes_ok = Authorization.checkKey("POE.EDIT.VIEW.ONLY.NOTES");
        if (menus != null)
        {
            for (int i = 0; i < menus[0].getItemCount(); i++)
            {
                item = menus[0].getItem(i);
                if (item != null)
                {
                    // Because && binds tighter than ||, Standard Instructions is disabled whenever
                    // it is found here and Vendor Internal Notes only without the notes key;
                    // either match also makes the notes area read-only.
                    if(item.getText().equals("Standard Instructions") ||
                       item.getText().equals("Vendor Internal Notes") && (!notes_ok))
                    {
                        item.setEnabled(false);
                        notes_area.setEditable(false);
                    }
                }
            }
        }
    }

    /**
    * doPOEHeaderAddtional
    */
    private void doPOEHeaderAddtional()
    {
        // The dialog edits the ledger directly; no update call follows here.
        showDialog(new POEHeaderAdditional(order));
    }

    /**
    * doOEChangeShipTo
    */
    private void doOEChangeShipTo()
    {
        // The ship-to address is saved so the server is called only when the dialog changed it.
        EDynArray saveShipToInfo = order.getEField(Ledger.SHIP_TO_ADDRESS);

        showDialog(new OEChangeShipTo(order));

        // Call function to update ship_to_info field
        EDynArray newShipToInfo = order.getEField(Ledger.SHIP_TO_ADDRESS);

        if(!saveShipToInfo.equals(newShipToInfo))
        {
            update(UPDATE_SHIPTO_INFO, newShipToInfo, "Ship-To Address", "109");
        }
    }

    /**
    * showDialog
    */
    private void showDialog(ContentPane pane)
    {
        EclipseWindowController.showDialog(order_entry, pane, true);
    }

    /**
    * doChangeShipFrom
    */
    private void doChangeShipFrom()
    {
        boolean change_ent     = false;
        boolean update_flag    = false;
        // Only the number of ship-date values is used, as the count of generations to scan.
        EDynArray shp_dts      = order.getEField(Ledger.SHIP_DATE);
        boolean closed         = false;
        String gen_bt          = order.getField(Ledger.DOLLAR_ENTITY);

        // if any of the gens have the same entity then check for closed periods
        for (int i = 1; i <= shp_dts.dcount(1); i++)
        {
            String cur_bt = order.getField(Ledger.DOLLAR_ENTITY, i);

            // A non-empty pay-to entity equal to the current one on any generation makes the
            // change need POE.CLOSED.CHANGE.VENDOR authority.
            if (!cur_bt.equals("") && cur_bt.equals(gen_bt))
            {
                closed = true;
                break;
            }
        }

        if (closed == true)
        {
            String user =  OrderTools.isUserAuthorized("Move Invoices/Payments", "POE.CLOSED.CHANGE.VENDOR",
                                                       order_entry, order);
            // An empty user means authorization was refused or cancelled, so the entity stays
            // unchanged.
            if (user.equals(""))
            {
                return;
            }
        }

        // In full order entry the entity is changed through OrderTools; other parents show the
        // change-entity dialog here.
        if (order_entry instanceof OrderEntry)
        {
            change_ent = true;
        }
        else
        {
            String copyFlag = getCopyFlag();
            String result = EclipseWindowController.showDialog(order_entry, new OEChangeEntity(order, order_entry, copyFlag), true);

            if (result.equals("Update"))
            {
                update_flag = true;
                // Reloading on "Update" makes the header match the new entity before the panels
                // are refreshed below.
                update(INITIALIZE, "", "", ""); // reload the header after the entity change
            }
        }

        if (change_ent)
        {
            OrderTools.changeEntity((OrderEntry)order_entry, order, getCopyFlag());
        }

        if (update_flag)
        {
            // The result is not used; the call reinitializes if needed and shows the first missing
            // required field.
            checkRequiredField();
            String st_cn = order.getField(Ledger.PRODUCT_ENTITY);
            // The product and dollar entities are the ship-from and pay-to entities shown by the
            // parent dialog's entity panels.
            String bt_cn = order.getField(Ledger.DOLLAR_ENTITY);
            ((OEHeaderDialog)order_entry).updateEntityPanels(st_cn, bt_cn);
        }
    }

    /**
    * doAdditionalAddress
    */
    private void doAdditionalAddress()
    {
        EDynArray cust_address = new EDynArray();                                               // this holds the info to be sent off to the customer panel
        EDynArray addl_choices = new EDynArray("Pay-to" + '\u00fd' + "Ship-from");

        //------------- Display the user's choices in a dialog box. -------------------
        MenuTableDialog choice_dialog = new MenuTableDialog(order_entry, addl_choices, addl_choices);
        choice_dialog.setTitle("Additional Address");
        choice_dialog.setResizeWindowToFitTitle(true);
        choice_dialog.showDialog();

        String selected = choice_dialog.getSelectedID();
        if (selected.equals("")) // do nothing since they cancelled
        {
            return;
        }

        //----------------- When using 'Pay-to' info ------------------------------------
        // load info into additional address and reset the additional address flag

        Entity entity;

        if (selected.equals("Pay-to"))
        {
            // load dollar entity into entity
            String ent_id = order.getField(Ledger.DOLLAR_ENTITY);
            entity = new Entity(ent_id);

            // concatenate the entity name and additional name
            cus_name     = new EDynArray(entity.getField(Entity.NAME).toString() + '\u00fd' +
                                       entity.getField(Entity.ADDL_NAME).toString());
            cust_address = entity.getField(Entity.ADDRESS);
            // The pay-to address comes from the entity record and is only shown, never edited.
            add_view_only = true;
        }

        //----------------- When using 'Ship-from' info ------------------------------------
        // load info into additional address and reset the additional address flag

        else
        {
            add_view_only = false;
            String ent_id         = order.getField(Ledger.PRODUCT_ENTITY);
            entity                = new Entity(ent_id);
            EDynArray shp_addr    = order.getEField(Ledger.SHIP_ADDRESS);
            // Value 6 of the current generation's ship address holds the ship-from name.
            EDynArray shp_name    = shp_addr.get(1, order.getGen(), 6);
            if (!shp_name.toString().equals("")) // only transfer if a shipfrom addess has been set previously
            {
                cus_name = shp_name.raise(2);
            }
            else
            {
                // concatenate the entity name and additional name
                cus_name = new EDynArray(entity.getField(Entity.NAME).toString() + '\u00fd' +
                                         entity.getField(Entity.ADDL_NAME).toString());
            }

            // perform some necessary manipulation of the shipfrom address before transferring it to the address panel
            address = order.getEField(Ledger.SHIP_ADDRESS).raise(1);
            cust_address.set(1, 1, address.get(1, 1)); // set the address1 line
            cust_address.set(1, 2, address.get(1, 2)); // set the address2 line

            // set the remaining address lines
            for (int i = 1; i <= address.dcount(1, 7); i++)
            {
                cust_address.set(1, i + 2, address.get(1, 7, i));
            }
        }

        // initiate the data dialog for the additional address,
        // read only when the order is view only, the pay-to is shown or the order is a job
        EntityAdditionalAddress addl_dialog;

        // Editing is also refused for job-management orders.
        if (order.isViewOnly() || add_view_only || order.isJobMgmt()) // view form only
        {
            addl_dialog = new EntityAdditionalAddress(cus_name, cust_address, true);
        }
        else // accept edits into additional address
        {
            addl_dialog = new EntityAdditionalAddress(cus_name, cust_address, false);

            // the setRestoreOriginal is used to let the system know that
            // user can restore the address to the original one if his editing has changed
            // the addresses.
            addl_dialog.setRestoreOriginal(true, entity);
        }

        // turn on the dialog
        String sel = EclipseWindowController.showDialog(order_entry, addl_dialog, true);
        if (sel.equals("OK"))
        {
            // All generations are sent, but only the current generation's values 1, 2, 6 and 7 are
            // changed.
            EDynArray order_shp_addr = order.getAllGensEField(Ledger.SHIP_ADDRESS);                                                                                       // retrieve the ship address for all gens
            EDynArray ename          = addl_dialog.getEntityName();                                                                                                                    // get the editable entity name & addl_name from the dialog
            EDynArray eaddress       = addl_dialog.getEntityAddress();                                                                                                                 // get the editable entity address from the dialog

            // check if the entity name was changed
            if (!ename.toString().equals(cus_name.toString()))
            {
                // The name is written back only when changed, so an unchanged address keeps an
                // empty value 6 if it had one.
                order_shp_addr.set(1, order.getGen(), 6, Tools.lower(ename, 2)); // updated entity name
            }
            order_shp_addr.set(1, order.getGen(), 1, eaddress.get(1, 1)); // updated address1
            order_shp_addr.set(1, order.getGen(), 2, eaddress.get(1, 2)); // updated address2

            // this part takes the data from the dialog box and loads it into the ship_address field
            EDynArray temp_addl_addr = new EDynArray();
            temp_addl_addr.set(1, 1, eaddress.get(1, 3));
            temp_addl_addr.set(1, 2, eaddress.get(1, 4));
            temp_addl_addr.set(1, 3, eaddress.get(1, 5));
            order_shp_addr.set(1, order.getGen(), 7, temp_addl_addr.lower(2));                                                                                            // load the raised temp data into ship_address

            // UPDATE_ADDL_ADDR is not excluded from copying, so it is also recorded in upd_array
            // when copy mode is not Off.
            update(UPDATE_ADDL_ADDR, order_shp_addr, "Additional Address", "78");                                                                                       // update the ledger
        }
    }

    /**
    * doUpdateAllGens
    */
    private void doUpdateAllGens()
    {
        boolean update_flag = false;

        try
        {
            // Sends every recorded change in upd_array in one call; arguments 3 to 5 return the
            // error, update refusal and warning messages.
            OESubroutine subr = new OESubroutine(order, "POE.HEADER.UPD.ALL", 6, true);
            subr.setParentPane(order_entry);
            subr.setArg(0, setData());
            subr.setArg(1, upd_array);
            subr.setArg(2, (order.isNewItem()) ? "1" : "");

            subr.call();

            String err = subr.getArg(3);
            EDynArray upd_err_msg = new EDynArray(subr.getArg(4));
            String msgs = subr.getArg(5);
            if (!err.equals(""))
            {
                if (err.equals("Invalid key"))
                {
                    throw new IllegalArgumentException("Key is not defined!");
                }
                else
                {
                    EclipseOptionPane.showErrorMessage("updateAllGens(1)", order_entry, err);
                }
            }

            // display warning messages.
            if (!msgs.toString().equals(""))
            {
                ActionManager.displayActions(order_entry, new EDynArray(msgs));
            }

            if (!upd_err_msg.toString().equals(""))
            {
                // On a refusal the header is reloaded through INITIALIZE, which also clears
                // upd_array.
                EclipseOptionPane.showErrorMessage("updateAllGens(2)", order_entry, upd_err_msg.toString(1));
                order.setEditClosedPeriod(false);
                update_flag = true;
                update(INITIALIZE, "", "", "");
                menus[0].grabFocus();
            }
        }
        catch(Exception e)
        {
            String msg = "Error encountered while calling POE.HEADER.UPD.ALL.";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        // Required fields are checked only after the reload, so the user sees missing values from
        // the reloaded data.
        if (update_flag)
        {
            checkRequiredField();
        }
    }

    /**
    * doStandardInstruction
    */
    private void doStandardInstruction(int commentType)
    {
        // override view only mode with POE.EDIT.VIEW.ONLY.NOTES for vendor notes
        int editAllowed = OrderTools.getHeaderViewOnlyMode(order);
        // Mode 1 from getHeaderViewOnlyMode becomes 2 for vendor notes when the user holds
        // POE.EDIT.VIEW.ONLY.NOTES.
        if(editAllowed == 1 && commentType == 3 && Authorization.checkKey("POE.EDIT.VIEW.ONLY.NOTES"))
        {
            editAllowed = 2;
        }
        // The comment dialog writes directly to the ledger, so the area is refreshed from the
        // ledger afterwards.
        EntityComment.getStandardComment(getDialogParent(), order, 1, commentType, editAllowed);

        if (commentType == 2)
        {
            String comment = Tools.raise(order.getField(Ledger.SHIPPING_INSTRUCTIONS));
            instructions_area.setID(comment);
            instructions_area.requestFocus();
            // Only recorded for copying; no server update is sent because the dialog already saved
            // the text.
            updateCopyGen(UPDATE_SHIP_INSTRUCTIONS, comment, "Vendor Instructions", "74");
        }
        else if (commentType == 3)
        {
            String comment = Tools.raise(order.getField(Ledger.LEDGER_NOTATIONS));
            notes_area.setID(comment);
            notes_area.requestFocus();
            updateCopyGen(UPDATE_NOTES, comment, "Internal Notes", "80");
        }
        else
        {
            // Other comment types refresh the whole header from the server.
            update(INITIALIZE, "", "", "");
        }
    }

    /**
    * doDisplayInformation
    */
    private void doDisplayInformation()
    {
        // The order is displayed first so the required checks use current flags;
        // has_been_displayed then stops those checks from reloading again.
        update(INITIALIZE, "", "", "");
        has_been_displayed = true;

        // Check for required fields
        checkRequiredField();
    }

    /**
    * doEDI
    */
    private void doEDI()
    {
        ClassificationMaint cm = new ClassificationMaint("O", order.getID());
        EclipseWindowController.showDialog(order_entry, cm, true);
    }

    /**
    * doFormTypeOverrides
    */
    private void doFormTypeOverrides()
    {
        if(EclipseForms.isEclipseFormsEnabled())
        {
            OEHeaderFormType formType = new OEHeaderFormType(order);
            EclipseWindowController.showDialog(order_entry, formType, true);

            update(UPDATE_PRINT_STYLES, order.getAllGensField(Ledger.PRINT_STYLE), "Print Styles", "77");
        }
    }

    /**
    * doUpdate
    */
    private void doUpdate(String key, InputField value, String attb_desc, String led_attb)
    {
        update(key, value.getID(), attb_desc, led_attb);
    }

    /**
    * doOrderID
    */
    private void doOrderID()
    {
        // The order ID is sent as an EDynArray of the field ID rather than the plain string.
        EDynArray value = new EDynArray(order_id_field.getID());
        update(UPDATE_ORDER_ID, value, "Order ID", "13");
    }

    /**
    * doNotesArea
    */
    private void doNotesArea()
    {
        String err = "";
        boolean ans = false;
        do
        {
            // update always returns an empty string, so the error text comes from the notes loop
            // inside update.
            err = update(UPDATE_NOTES, notes_area.getID(), "Internal Notes", "80");

            if (err.equals(""))
            {
                ans = false;
            }
            else
            {
                int result = EclipseOptionPane.showConfirmDialog("inputValueChanged(1)", order_entry, err, order_entry.getTitle(), EclipseOptionPane.YES_NO_OPTION,
                                                              EclipseOptionPane.INFORMATION_MESSAGE);
                ans = (result == EclipseOptionPane.YES_OPTION);
            }
        }
        while (ans);
    }

    /**
    * doBranch
    */
    private void doBranch()
    {
        // when copy_br is 'T' ask the user where the branch change is copied to:
        // the price branch or all branches
        if (copy_br.equals("T"))
        {
            InputField input = new InputField("COPYBR",
                                              new Validation("D:,P - Price Branch,A - All",
                                                             "MCU"), -1, false);
            input.setPreferredWidth(15);
            copy_brch = EclipseOptionPane.showInputDialog("CopyBR", order_entry, "Copy Branch Change To", input, "Copy Branch Change").toString();

            if (copy_brch.equals(""))
            {
                return;
            }
        }
        else
        {
            //get copy branch settings.
            copy_brch = copy_br;
        }

        // Only the first selected branch is sent.
        update(UPDATE_BRANCH, branch_field.getSelectedBranches().get(1, 1, 1), "Branch #", "2");
    }

    /**
    * doDateOrdered
    */
    private void doDateOrdered()
    {
        // Clearing the date restores the stored order date without calling the server.
        if (date_ordered_field.getDisplayString().equals(""))
        {
            date_ordered_field.setDate(order.getField(Ledger.ORDER_DATE));
        }
        else
        {
            update(UPDATE_ORDER_DATE, date_ordered_field.getEclipseDate(), "Date Ordered", "4");
        }
    }

    @Override
    public void clearAllData()
    {
        po_field.setValue("");
        date_ordered_field.setValue("");
        written_by_field.setValue("");
        order_id_field.setValue("");
        job_name_field.setValue("");
        confirming_po_field.setValue("");
        ordered_with_field.setValue("");
        payment_terms_field.setValue("");
        freight_field.setValue("");
        phone_number_field.setValue("");
        email_field.setValue("");
        print_style_field.setValue("");
        instructions_area.setID("");
        notes_area.setValue("");
        // Clearing means the next checkRequiredField or isFreightRequired reloads the header from
        // the server.
        has_been_displayed = false; // we want to force an update to the order should the source change
    }

    /**
    * setCopyMode
    */
    private void setCopyMode(String cmode)
    {
        // selectedCopyMode is set elsewhere; until then the server's mode is taken, and after it
        // the user's choice is kept and only its menu item reselected.
        if (!selectedCopyMode)
        {
            if (cmode.equals("On"))
            {
                copy_mode = 1;
                if (on_item != null)
                {
                    on_item.setSelected(true);
                }
            }
            else if (cmode.equals("Prompt"))
            {
                copy_mode = 2;
                if (prompt_item != null)
                {
                    prompt_item.setSelected(true);
                }
            }
            else // "Off" or any other value
            {
                // Any text other than "On" or "Prompt" gives Off, so an empty or unknown server
                // value disables copying.
                copy_mode = 0;
                if (off_item != null)
                {
                    off_item.setSelected(true);
                }
            }
        }
        else
        {
            switch(copy_mode)
            {
                case 0:
                    off_item.setSelected(true);
                    break;

                case 1:
                    on_item.setSelected(true);
                    break;

                case 2:
                    prompt_item.setSelected(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * disableUnauthorizedFields disables purchase order header fields not authorized.
     */
    public void disableUnauthorizedFields()
    {
        // Only the branch is locked for a DTS purchase order.
        if (order.isDTSPurchaseOrder())
        {
            branch_field.setEditable(false);
        }
    }

    /**
     * Holds "1" only during an update in On mode.
     */
    protected String copy_to_all_gens = "";

    /**
     * True after construction or focus gain until the next parseData; selects branch-field focus
     * on that load.
     */
    private boolean initial_view = true;
    private DataValidation freight_validation;
    /**
     * Set from argument 8 of each update, or from the control record when no terms list is loaded;
     * false means freight is shown as an index into the display list.
     */
    private boolean using_freight_terms;

    private ECheckBoxMenuItem prompt_item;
    private ECheckBoxMenuItem off_item;
    private ECheckBoxMenuItem on_item;

    private EDynArray address;
    /**
     * Rows of pending changes for other generations: attribute 1 key, 2 value, 3 description, 4
     * ledger field number.
     */
    private EDynArray upd_array;
    private EDynArray cus_name;
    private EDynArray entity_auth_brs;

    /**
     * Field to focus after the next load, set by requestFieldFocus and cleared by parseData.
     */
    private Component request_focus_field;

    private boolean add_view_only; // used for view only mode in additional address
    private boolean ord_with_req;
    private boolean ord_id_req;

    /**
     * Static, so one branch-copy setting is shared by every header instance; "T" makes doBranch
     * ask the user.
     */
    private static String copy_br;
    /**
     * Answer for the current branch change, sent as data attribute 11.
     */
    private String copy_brch;

    /**
     * False until doDisplayInformation runs and again after clearAllData; the required checks
     * reload the header while false.
     */
    private boolean has_been_displayed = false;

    /**
     * Keys sent to POE.HEADER.UPD as argument 1; the server answers "Invalid key" for a key it
     * does not define.
     */
    protected static final String INITIALIZE = "INIT";
    protected static final String UPDATE_BRANCH = "UPD.BRANCH";
    protected static final String UPDATE_ORDER_DATE = "UPD.ORDER.DATE";
    protected static final String UPDATE_WRITER = "UPD.WRITER";
    protected static final String UPDATE_ORDER_ID = "UPD.ORDER.ID";
    protected static final String UPDATE_J0B_NAME = "UPD.JOB.NAME";
    protected static final String UPDATE_PO = "UPD.PO";
    protected static final String UPDATE_ORDER_WITH = "UPD.ORDER.WITH";
    protected static final String UPDATE_TERMS = "UPD.PAYMENT.TERMS";
    protected static final String UPDATE_FREIGHT_ALLOWED = "UPD.FREIGHT.ALLOWED";
    protected static final String UPDATE_PHONE_NUMBER = "UPD.PHONE.NUMBER";
    protected static final String UPDATE_EMAIL_ADDRESS = "UPD.EMAIL.ADDRESS";
    protected static final String UPDATE_PRINT_STYLE = "UPD.PRINT.STYLE";
    /**
     * Differs from UPDATE_PRINT_STYLE: it carries the print styles of all generations and is never
     * recorded for copying.
     */
    protected static final String UPDATE_PRINT_STYLES = "UPD.PRINT.STYLES";
    protected static final String UPDATE_SHIP_INSTRUCTIONS = "UPD.SHIP.INSTRUCTIONS";
    protected static final String UPDATE_NOTES = "UPD.NOTES";
    protected static final String UPDATE_SHIPTO_INFO = "UPD.SHIPTO.INFO";
    protected static final String UPDATE_ADDL_ADDR = "UPD.ADDL.ADDR";
    
    /**
     * The same text requestFieldFocus matches to focus the freight field.
     */
    public static final String FREIGHT_TERMS_FIELD = "FREIGHT_TERMS_FIELD";

    //Constants for the logger
    private static final String CLASS_NAME = POEHeader.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
