/*
 * Builds and runs the first dialog of order entry, which collects the price branch, the customer,
 * vendor or order, the location, the sales source and the required and ship dates, plus a separate
 * order ID when posting. The constructor stores the mode, the post flag and the GL sources, and
 * initContent builds the inputs from terminal, user and common data. frameOpened then sets focus
 * and checks the sales sources. Input change events go to the branch, required date and order
 * number handlers, which share the control record, host date, lead time and one-shot flags.
 * windowCloseAllowed gates closing unless the return value is "Cancel", and callers read the
 * results through the getters afterwards.
 */
package com.obnedor.orderentry;

import com.obnedor.AutoRelogManager;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.DialogConstants;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.GLAuto;
import com.obnedor.StaticDataManager;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.OrderEntityInput;
import com.obnedor.inputs.OrderEntityValidation;
import com.obnedor.inputs.PostOrderIDValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The return value is "Cancel" unless OK is pressed or doOrderNumberTask accepts an order, and
 * windowCloseAllowed can set it back to "Cancel" when a check fails.
 */
public class InitialOrderDialog extends ContentPane implements ActionListener, DialogConstants, InputChangeListener
{
    /**
     * Holds the customer, vendor or existing order; its OrderEntityValidation supplies the OID,
     * the Bt and St entities, the lead time and the new order flag used throughout.
     */
    protected OrderEntityInput order_number_input;
    /**
     * Its ID is passed to the order input and the post order ID validation, and it keys the
     * control record read by getRequiredDateInfo.
     */
    protected BranchInputField prc_br_input;
    
    protected InputField location_input;
    /**
     * Created only when postentry is true at initContent, so it is null otherwise;
     * doPriceBranchChange checks for null, and the other users test postentry first.
     */
    protected InputField post_order_id_input;
    protected InputField sales_source_input;
    protected DateInput ship_date_input;
    protected DateInput require_date_input;
    
    protected EButton cancel_button;
    protected EButton ok_button;
    /**
     * Compared against "S", "P" and "T"; it picks the labels, the branch input argument, the GL
     * period type and whether the new customer button exists.
     */
    protected String mode;
    /**
     * Can be cleared by doOrderNumberTask when a ledger record already exists for the typed order.
     * That changes isNewItem, getOID, the past-date rule and the close checks.
     */
    protected boolean postentry;
    protected boolean focus_req_dt;
    
    /**
     * gl_sources must be set here because initContent reads it to work out no_sales_source.
     */
    public InitialOrderDialog(String order_mode, boolean post_entry, EDynArray gl_sources)
    {
        mode = order_mode;
        postentry = post_entry;
        // Starting at "Cancel" means a close without OK or an accepted order reports a cancel.
        setReturnValue("Cancel");
        this.gl_sources = gl_sources;
        setImplementsTaskQueues(true);
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // OK first reapplies the remote customer, so the order input is filled with it if still
        // empty, then returns "OK".
        if (e.getSource().equals(ok_button))
        {
            doVerifyRemoteCustomer();
            doButton("OK");
        }
        else if (e.getSource().equals(cancel_button))
        {
            doButton("Cancel");
        }
        else if (e.getSource().equals(new_cus_button))
        {
            doNewCustomer();
        }
    }
    
    @Override
    public void inputValueChanged(InputChangeEvent e)
    {
        if (e.getSource().equals(prc_br_input))
        {
            // doPriceBranchChange may put the old branch back. The match test below then fails,
            // and the control record is not reread for a rejected branch.
            doPriceBranchChange(e);
            doVerifyRemoteCustomer();
            if (prc_br_input.getID().equals(e.getNewID())
                    && prc_br_input.getDisplayString().equals(e.getNewDisplayString()))
            {
                /*
                 * the id and diplay strings are matching together, that means the branch data is
                 * loaded.
                 */
                getRequiredDateInfo(prc_br_input.getID());
            }
        }
        else if (e.getSource().equals(require_date_input))
        {
            doRequireDate();
        }
        else if (e.getSource().equals(order_number_input))
        {
            doOrderNumberTask();
        }
    }
    
    /**
     * Only acts when the user has a remote customer and the order input is still empty. It briefly
     * makes the input editable and types "." followed by the customer ID, so remote ID 1234
     * becomes ".1234". It then validates, locks the input again and shows the stored display name
     * in place of the typed key.
     */
    private void doVerifyRemoteCustomer()
    {
        
        String remoteCustomerID =
                UserInformation.getField(Initials.REMOTE_CUSTOMER).toString();
        if (remoteCustomerID != null && !remoteCustomerID.equals("")
                && order_number_input.getID().equals(""))
        {
            order_number_input.setEditable(true);
            order_number_input.setDisplayString("." + remoteCustomerID);
            order_number_input.doValidation(false, false, false);
            // Locking again after validation keeps the user from changing the remote customer, and
            // the display string is swapped so the name shows rather than the dotted key.
            order_number_input.setEditable(false);
            order_number_input.setDisplayString(remoteCustomerDisplayName);
        }
    }
    
    /**
     * @return the orderedBy
     */
    public String getOrderedBy()
    {
        // Null before the frame opens and empty after frameOpened, until requireOrderedBy stores
        // the ID picked from the authorized personnel table.
        return orderedBy;
    }
    
    @Override
    public void initContent()
    {
        
        // True when the user record lists no authorized sales sources.
        boolean no_user_ss = UserInformation.getField(Initials.AUTH_SALE_SOURCES).toString().trim().equals("");
        
        // When true, the sales source input is disabled, the location is taken as set, and
        // windowCloseAllowed skips the sales source and location checks.
        no_sales_source =
                (gl_sources.toString().trim().equals("")) || no_user_ss;
        
        // Set the main border layout
        setLayout(new BorderLayout(0, 0));
        
        // if this is an actual post entry, set the title to post entry
        String dialog_title = "Initial Order Entry";
        if (postentry)
        {
            dialog_title = "Initial Post Order Entry";
        }
        setTitle(dialog_title);
        
        JPanel top_panel = new JPanel();
        top_panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createTitledBorder("Initial Order Information"), BorderFactory.createEmptyBorder(5,
                10, 10, 10)));
        
        // set the input prompt label for a normal order number
        String order_label_text = "";
        
        // Create the top panel with default inputs.
        int branch_val;
        if (mode.equals("P"))
        {
            branch_val = 15;
        }
        else
        {
            branch_val = 14;
        }
        prc_br_input =
                new BranchInputField(getScreenID() + "~branch", 13, branch_val, false, false);
        prc_br_input.addInputChangeListener(this);
        prc_br_input.setAsInitialIDField(true);
        
        // A price branch from the terminal data is used as is. When it is blank, a stored flag
        // decides whether frameOpened clears the branch so the user must choose it again.
        String price_branch = TTYData.getField(1).toString();
        if (price_branch.equals(""))
        {
            EDynArray tst = new EDynArray(Common.getField(68));
            if (tst == null)
            {
                tst = new EDynArray();
            }
            reprompt_price = tst.toBoolean(1);
        }
        else
        {
            reprompt_price = false; // If price branch comes through the TTY
                                    // data, default to that and never reprompt
        }
        
        // The branch is set before the order input is built, so its selected branches can be
        // passed to the OrderEntityInput constructor.
        prc_br_input.setValue(price_branch);
        
        order_number_input =
                new OrderEntityInput(mode, prc_br_input.getSelectedBranches().toString(), postentry,
                        false);
        order_number_input.setAsInitialIDField(true);
        order_number_input.setVerifyInputWhenFocusTarget(false);
        order_number_input.setPreferredWidth(15);
        order_number_input.addInputChangeListener(this);
        
        // pass the price branch to the order input
        order_number_input.setPrcBranch(prc_br_input.getID());
        String remoteCustomerID =
                UserInformation.getField(Initials.REMOTE_CUSTOMER).toString();
        // For a remote customer the order input is locked and shows the entity name read from the
        // ENTITY record. It is resolved now only if a branch is already known; otherwise a branch
        // change or OK does it later.
        if (remoteCustomerID != null && !remoteCustomerID.equals(""))
        {
            
            remoteCustomerDisplayName =
                    Tools.readRecord("ENTITY", remoteCustomerID, 1).toString();
            order_number_input.setEditable(false);
            order_number_input.setDisplayString(remoteCustomerDisplayName);
            if (price_branch != null && !price_branch.equals(""))
            {
                doVerifyRemoteCustomer();
            }
        }
        
        // The post order ID validation is bound to the branch known now, and doPriceBranchChange
        // rebuilds it when the branch changes.
        if (postentry) // Add post order id input if this is a post for
                       // either sales or purchase
        {
            post_order_id_input = new InputField(getScreenID() + "~postOrderID",
                    new PostOrderIDValidation(mode, prc_br_input.getID()), 10, true);
            post_order_id_input.addInputChangeListener(this);
        }
        
        // Users with no location list fall back to the static ALL.LOCATIONS list, passed through
        // Tools.lower.
        String user_locations = UserInformation.getField(Initials.LOCATIONS).toString();
        if (user_locations.equals(""))
        {
            user_locations =
                    Tools.lower((EDynArray) StaticDataManager
                            .getData("ALL.LOCATIONS"));
        }
        String location = Common.getField(60);
        location_input =
                new InputField(getScreenID() + "~location", new Validation("D:" + user_locations,
                        ""), 15, true);
        // If the default location is in the user's list, it is used and locked when nonblank. If
        // it is not in the list but no sales source is defined, it is still used and locked.
        // Otherwise the input is left empty and editable.
        int x = Tools.locate(location, user_locations, 1, 0);
        if (x > 0)
        {
            location_input.setValue(location);
            if (!(location.toString().equals("")))
            {
                location_input.setEnabled(false);
            }
        }
        else if (no_sales_source)// If no sales source defined, then take the
                                 // location as set
        {
            location_input.setValue(location);
            location_input.setEnabled(false);
        }
        
        location_input.setPreferredWidth(15);
        location_input.addInputChangeListener(this);
        
        sources = UserInformation.getField(Initials.AUTH_SALE_SOURCES);
        boolean allow_nulls = sources.equals("");
        
        // Create the sales source input, disabling it if a source is already
        // set or no sources are defined
        
        Validation src_validate = new Validation("S:VERF.USER.SALES.SOURCE", "");
        sales_source_input = new InputField("salesSource", src_validate, -1, allow_nulls);
        sales_source_input.addInputChangeListener(this);
        
        // A sales source from the terminal data is preset and locked; frameOpened later checks it
        // against the user's authorized sources.
        String sales_source = TTYData.getField(4);
        if (!sales_source.equals(""))
        {
            sales_source_input.setValue(sales_source);
            sales_source_input.setEnabled(false);
        }
        
        // Also disabled when no sources are defined; frameOpened re-enables it only when it is
        // blank and sources exist.
        if (no_sales_source)
        {
            sales_source_input.setEnabled(false);
        }
        
        require_date_input = new DateInput("requiredate");
        ship_date_input = new DateInput("shipdate");
        
        require_date_input.setPreferredWidth(15);
        ship_date_input.addInputChangeListener(this);
        require_date_input.addInputChangeListener(this);
        
        // Fill in the top panel
        top_panel.setLayout(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy = 0;
        
        // Post entry asks only for the customer or vendor, because the order ID has its own field.
        // In mode "T" none of these match, so the label stays empty.
        if (mode.equals("S") && postentry)
        {
            order_label_text = "Customer";
        }
        else if (mode.equals("P") && postentry)
        {
            order_label_text = "Vendor";
        }
        else if (mode.equals("S"))
        {
            order_label_text = "Customer/Order #";
        }
        else if (mode.equals("P"))
        {
            order_label_text = "Vendor/Order #";
        }
        
        InputPanel p1 = new InputPanel();
        p1.add("Branch", prc_br_input);
        p1.add(order_label_text, order_number_input);
        if (postentry)
        {
            p1.add(new JLabel("Order Number"), post_order_id_input);
        }
        p1.add("Location", location_input);
        
        InputPanel p2 = new InputPanel();
        
        // The blank label pairs pad p2 so both columns have the same row count. p1 has three rows,
        // four when posting. For "S", p2 has three plus one pad when posting; for other modes it
        // has two plus one pad, plus another when posting.
        if (mode.equals("S"))
        {
            p2.add("Sales Source", sales_source_input);
            p2.add("Required Date", require_date_input);
            p2.add("Ship Date", ship_date_input);
            if (postentry)
            {
                p2.add(new JLabel("      "), new JLabel("       "));
            }
        }
        else
        {
            p2.add("Required Date", require_date_input);
            p2.add("Ship Date", ship_date_input);
            p2.add(new JLabel("      "), new JLabel("       "));
            if (postentry)
            {
                p2.add(new JLabel("      "), new JLabel("       "));
            }
        }
        gc.gridx = 0;
        // Both columns get weight 1, so they share any extra width equally.
        gc.weightx = 1;
        
        top_panel.add(p1, gc);
        gc.gridx++;
        top_panel.add(p2, gc);
        
        cancel_button = new EButton("~cancelbutton", "Cancel");
        ok_button = new EButton("~okbutton", "OK");
        ok_button.setMnemonic('O');
        cancel_button.setMnemonic('C');
        // Turning off verification on the cancel target lets Cancel be clicked without the focused
        // input's verifier running first.
        cancel_button.setVerifyInputWhenFocusTarget(false);
        
        // Create the bottom panel
        JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ok_button.addActionListener(this);
        cancel_button.addActionListener(this);
        ok_button.setMnemonic('O');
        cancel_button.setMnemonic('C');
        button_panel.add(ok_button);
        button_panel.add(cancel_button);
        
        // Mode "T" gets no new entity button; mode "P" labels it for vendors.
        if (!mode.equals("T"))
        {
            new_cus_button = new EButton(getScreenID() + "~newcusbutton", "New Customer");
            if (mode.equals("P"))
            {
                new_cus_button.setText("New Vendor");
            }
            new_cus_button.setMnemonic('N');
            new_cus_button.setVerifyInputWhenFocusTarget(false);
            new_cus_button.addActionListener(this);
            button_panel.add(new_cus_button);
        }
        
        // Add the panels to the content pane
        add(top_panel, "Center");
        add(button_panel, "South");
        
        // F12 cancels from any focused child. Both required inputs are first marked as allowing
        // empty values, then the window closes with "Cancel".
        InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        imap.put(KeyStroke.getKeyStroke("F12"), "Cancel");
        ActionMap amap = getActionMap();
        amap.put("Cancel", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent ev)
            {
                setReturnValue("Cancel");
                order_number_input.setNullsAllowed(true);
                prc_br_input.setNullsAllowed(true);
                closeWindow();
            }
        });
    }
    
    /**
     * Undoes the entity name that doOrderNumberTask puts in the title for new orders.
     */
    private void resetTitle()
    {
        setTitle("Initial Order Entry");
    }
    
    @Override
    public void frameOpened(EclipseFrameEvent ev)
    {
        // Clearing the preset branch makes the user choose it again when the stored reprompt flag
        // was set.
        if (reprompt_price)
        {
            prc_br_input.setValue("");
        }
        
        // focus the order number if a price branch is already set,
        // otherwise the price branch input
        if (!(prc_br_input.getID().equals("")))
        {
            order_number_input.requestFocus();
        }
        else
        {
            prc_br_input.requestFocus();
        }
        
        // Cleared on every open, so an earlier authorization pick does not carry over.
        orderedBy = "";
        
        if (mode.equals("S"))
        {
            boolean valid_source = false;
            EDynArray invalid_source_names = new EDynArray("");
            int n = 1;
            // The source checks run only in sales mode and only when GL sources exist for the
            // mode.
            if (gl_sources.dcount() > 0)
            {
                // Walks the user's sources at 1-based positions. valid_source is set if any one of
                // them is in gl_sources, and the rest are collected at positions 1 to n. Example:
                // with sources A and B and gl_sources holding only B, valid_source is true and the
                // list holds A.
                for (int i = 1; i < sources.dcount(1) + 1; i++)
                {
                    if (Tools.locate(sources.get(1, i, 1), gl_sources, 1, 0) > 0)
                    {
                        valid_source = true;
                    }
                    else
                    {
                        invalid_source_names.set(1, n, sources.get(1, i, 1));
                        n++;
                    }
                }
                
                // A preset source that the user is not authorized for cancels the dialog at once
                // and skips the rest of this method.
                if (!sales_source_input.getID().equals("") && (Tools.locate(
                        sales_source_input.getID(), sources, 1, 0) < 1))
                {
                    EclipseOptionPane.showErrorMessage("NoAuthSalesSources", this,
                            "Not Authorized for Sales Source : " + sales_source_input.getID());
                    order_number_input.setNullsAllowed(true);
                    prc_br_input.setNullsAllowed(true);
                    setReturnValue("Cancel");
                    closeWindow();
                    return;
                }
                else if (sources.dcount() > 0 && !valid_source)
                {
                    EclipseOptionPane.showErrorMessage("InvalidSalesSources", this,
                            "Invalid Sales Source : "
                                    + Tools.replace(invalid_source_names, "\u00fd", ", "));
                    order_number_input.setNullsAllowed(true);
                    prc_br_input.setNullsAllowed(true);
                    setReturnValue("Cancel");
                    closeWindow();
                }
            }
            if (sales_source_input.getID().equals("") && !no_sales_source)
            {
                // if the value was passed into this dialog and it was invalid, we should give them
                // the ability to choose a valid one
                sales_source_input.setEnabled(true);
            }
        }
        
        // Fires only if setShouldFireRelogEvent(true) was called before the frame opened.
        if(shouldFireRelogEvent())
        {
            AutoRelogManager.getInstance().fireOrderEntryRelogEvent(this);
        }
        
    }
    
    private boolean shouldFireRelogEvent()
    {
        return fireRelogEvent;
    }

    public void setShouldFireRelogEvent(boolean fireRelogEvent)
    {
        this.fireRelogEvent = fireRelogEvent;
    }
    
    /**
     * get the control record info from the database and set the variables for this order.
     */
    protected void getRequiredDateInfo(String prc_br)
    {
        String req_date;
        
        // Read control record to check price branch warehouse settings
        // for autoamtically defaulting require date
        req_dt_ctrl_rec = Tools.readRecord("CONTROL.BR", "REQ.SHIP.DT~" + prc_br);
        if (req_dt_ctrl_rec == null)
        {
            req_dt_ctrl_rec = new EDynArray();
        }
        host_date = ToolsDateTime.getHostDate();
        if (prc_br != null && !prc_br.equals("")
                && req_dt_ctrl_rec != null)
        {
            String req_it = req_dt_ctrl_rec.get(1).toString();
            // Setting "Y", or "R" in sales mode, leaves the required date blank for the user;
            // every other setting, including "D", defaults to today. Example: "R" in mode "P"
            // gives today.
            if (req_it.equals("Y") || (mode.equals("S") && req_it.equals("R")))
            {
                req_date = "";
            }
            else if (req_it.equals("D"))
            {
                req_date = host_date;
            }
            else
            {
                // any other setting defaults to today
                req_date = host_date;
            }
            doResetReqDate(req_date);
            // Re-arms the one-shot lead-time warning for the next ship date calculation.
            lead_time_warning = true;
        }
    }
    
    /**
     * Check the date to see if it is valid.
     */
    protected String checkRequiredDate(boolean display_msg)
    {
        String err_msg = "";
        String prc_br = prc_br_input.getID();
        String req_dt = require_date_input.getEclipseDate();
        // Expects req_dt_ctrl_rec to be loaded already, and treats a missing record as no rule. It
        // is set by getRequiredDateInfo, and doOrderNumberTask loads it before calling here if it
        // is missing.
        String req_it = (req_dt_ctrl_rec == null) ? "" : req_dt_ctrl_rec.get(1).toString();
        // Applied once per new order: creating_new_order is cleared here. With setting "N" and a
        // lead time, the required date becomes today plus the lead time in days, so host date
        // 20000 and lead time 5 give 20005.
        if (creating_new_order && !(prc_br.equals("")))
        {
            if (req_it.equals("N"))
            {
                lead_time = order_number_input.getLeadTime();
                if (lead_time != null && !lead_time.equals(""))
                {
                    req_dt = "" + (Tools.uniInt(host_date) + Tools.uniInt(lead_time));
                    doResetReqDate(req_dt);
                }
            }
            creating_new_order = false;
        }
        
        // Sales orders with setting "R" may leave the date blank, matching the blank default that
        // getRequiredDateInfo sets.
        if (req_dt.equals("") && !(mode.equals("S") && req_it
                .equals("R")))
        {
            // date is required
            err_msg = "You must enter a required date";
            if (display_msg)
            {
                EclipseOptionPane.showErrorMessage("EnterRequiredDate", this, err_msg);
            }
            return err_msg;
        }
        else
        {
            // a required date is present, make sure that it is not before today
            if (host_date == null)
            {
                host_date = ToolsDateTime.getHostDate();
            }
            // Post entries may carry past required dates; only live orders are held to today or
            // later.
            if (!(postentry) && !(req_dt.equals(""))
                    && Integer.parseInt(req_dt) < Integer.parseInt(host_date))
            {
                String disp_host_date = ToolsDateTime.convertEclipseDate(host_date);
                err_msg = "Required date cannot be before today : " + disp_host_date;
                if (display_msg)
                {
                    EclipseOptionPane.showErrorMessage("RequiredBeforeToday", this, err_msg);
                }
                return err_msg;
            }
        }
        
        // The Required/Ship Date should not be on/before the last closed
        // accounting date
        char ord_mode = mode.charAt(0);
        int ord_type;
        // The order type sent to GLAuto.getGLCloseDate is 1 for sales, 2 for purchase and 3 for
        // "T", and any other first letter falls back to 1.
        switch (ord_mode)
        {
            case 'S':
                ord_type = 1;
                break;
            case 'P':
                ord_type = 2;
                break;
            case 'T':
                ord_type = 3;
                break;
            default:
                ord_type = 1;
                break;
        }   
        
        String ship_date = ship_date_input.getEclipseDate();
        String require_date = require_date_input.getEclipseDate();
        String gl_close_date = GLAuto.getGLCloseDate(ord_type);

        // A ship date on or before the GL close date fails; it is checked before the required
        // date, so only its message is returned when both fail. A blank date or close date skips
        // the test.
        if (!StringUtils.isEmpty(ship_date) && !StringUtils.isEmpty(gl_close_date)
                && Tools.uniInt(ship_date) <= Tools.uniInt(gl_close_date))
        {
            err_msg = "Ship Date is in a Closed G/L Accounting Period.";
            if (display_msg)
            {
                EclipseOptionPane.showErrorMessage("ShipClosedGLPeriod", this, err_msg);
            }
            return err_msg;
        }
        
        if (!StringUtils.isEmpty(require_date) && !StringUtils.isEmpty(gl_close_date)
                && Tools.uniInt(require_date) <= Tools.uniInt(gl_close_date))
        {
            err_msg = "Required Date is in a Closed G/L Accounting Period.";
            if (display_msg)
            {
                EclipseOptionPane.showErrorMessage("RequiredClosedGLPeriod", this, err_msg);
            }
            return err_msg;
        }
        
        return err_msg;
    }
    
    /**
     * this method will calculate the ship date and set the ship date field.
     */
    protected void calculateShipDate()
    {
        String ship_date = new String();
        String req_dt = require_date_input.getEclipseDate();
        lead_time = order_number_input.getLeadTime();
        
        // without a lead time the ship date is the required date; otherwise
        // it moves back by the lead time, but never before today
        if (lead_time == null || lead_time.equals("")
                || req_dt.equals(""))
        {
            ship_date = req_dt;
        }
        else
        {
            if (host_date == null)
            {
                host_date = ToolsDateTime.getHostDate();
            }
            ship_date = Integer.toString(Integer.parseInt(req_dt) - Integer.parseInt(lead_time));
            if (Integer.parseInt(ship_date) < Integer.parseInt(host_date))
            {
                // The converted date is only for the message; the stored ship date is replaced by
                // host_date just below.
                ship_date = ToolsDateTime.convertEclipseDate(ship_date);
                if (lead_time_warning)
                {
                    EclipseOptionPane.showMessageDialog("LeadtimeError", this, "Shipdate of "
                            + ship_date + " required to meet customer's leadtime of " + lead_time
                            + " days -- Set to today.", "",
                            EclipseOptionPane.WARNING_MESSAGE);
                }
                ship_date = host_date;
            }
        }
        String ship_date_f = ship_date;
        ship_date_input.setDate(ship_date_f);
        // Clearing the flag keeps later calculations quiet until doRequireDate,
        // getRequiredDateInfo or resetOEInput arms it again.
        lead_time_warning = false;
    }
    
    /**
     * If there are some errors, the the window is not able to be closed!
     */
    @Override
    public boolean windowCloseAllowed()
    {
        boolean exit_allowed = false;
        // The checks run only for post entries, new orders or invalid data when not cancelling; an
        // existing valid order or a cancel closes directly.
        if ((postentry || order_number_input.isNewOrder() || !(order_number_input.isValidData()))
                && !getReturnValue().equals("Cancel"))
        {
            String err_msg = "";
            Component focus_component = order_number_input;
            // An existing order that failed validation cannot be accepted outside post entry.
            if ((!order_number_input.isNewOrder()) && (!postentry))
            {
                exit_allowed = false;
                err_msg = "A valid order must be specified.";
                focus_component = order_number_input;
            }
            else
            {
                // Computed before the field checks, so a new order's lead-time required date is
                // applied even if an earlier check fails. Messages are suppressed, and this one is
                // used only if the earlier checks pass.
                String require_dt_msg = checkRequiredDate(false);
                if (prc_br_input.getSelectedBranches().equals(""))
                {
                    err_msg = "A price branch must be specified.";
                    exit_allowed = false;
                    focus_component = prc_br_input;
                }
                else if (!no_sales_source && !mode.equals("P")
                        && sales_source_input.getID().equals(""))
                {
                    
                    err_msg = "A sale source must be specified.";
                    exit_allowed = false;
                    focus_component = sales_source_input;
                }
                else if (location_input.getID().equals("")
                        && !no_sales_source)
                {
                    err_msg = "A location must be specified.";
                    exit_allowed = false;
                    focus_component = location_input;
                }
                else if (!(require_dt_msg == null) && !(require_dt_msg.equals("")))
                {
                    err_msg = require_dt_msg;
                    exit_allowed = false;
                    focus_component = require_date_input;
                }
                else if (postentry && (post_order_id_input.getID().equals("")))
                {
                    err_msg = "An Order ID must be specified.";
                    exit_allowed = false;
                    focus_component = post_order_id_input;
                }
                else
                {
                    exit_allowed = true;
                }
            }
            // On any failure the return value drops back to "Cancel" and focus moves to the first
            // input that failed.
            if (!exit_allowed)
            {
                // a problem occurred displaying an error message.
                EclipseOptionPane
                        .showErrorMessage("NoExitAllowed", this, err_msg, "Initial Order Entry");
                setReturnValue("Cancel");
                focus_component.requestFocus();
            }
            else if (ship_date_input.getID().equals(""))
            {
                // no ship date is defined, so set it on window close
                calculateShipDate();
            }
        }
        else
        {
            // an existing valid order was chosen or the user cancelled
            exit_allowed = true;
        }
        return exit_allowed;
    }
    
    public boolean isNewItem()
    {
        // A post entry counts as new whether or not the entity was found.
        if (postentry)
        {
            return true;
        }
        else
        {
            return order_number_input.isNewOrder();
        }
    }
    
    /**
     * return the order id
     */
    public String getOID()
    {
        // Uses the typed post order ID while posting; once doOrderNumberTask clears postentry, the
        // order input's OID is returned instead.
        if (postentry)
        {
            return post_order_id_input.getID();
        }
        return order_number_input.getOID();
    }
    
    /**
     * return the current generation of the order
     */
    public int getGen()
    {
        return order_number_input.getCurrentGen();
    }
    
    /**
     * returns the price branch
     */
    public String getPriceBranch()
    {
        // Returns the branch selection, while most internal uses read getID.
        return prc_br_input.getSelectedBranches().toString();
    }
    
    /**
     * return the dollar entity from the order entity input.
     */
    public String getDollarEntity()
    {
        return order_number_input.getBt();
    }
    
    /**
     * return the product entity from the order entity input.
     */
    public String getProductEntity()
    {
        return order_number_input.getSt();
    }
    
    public String getGLSource()
    {
        return sales_source_input.getID();
    }
    
    public String getRequiredDate()
    {
        return require_date_input.getID();
    }
    
    public String getShipDate()
    {
        return ship_date_input.getID();
    }
    
    public String getLoc()
    {
        return location_input.getID();
    }
    
    /**
     * Clears the order editor and reloads the required date default for the selected branches. It
     * also re-arms the warning, which getRequiredDateInfo skips for a blank branch, and blanks the
     * ship date and the post order ID.
     */
    public void resetOEInput()
    {
        order_number_input.resetEditorText();
        // clear out the order data
        getRequiredDateInfo(prc_br_input.getSelectedBranches().toString());
        lead_time_warning = true;
        ship_date_input.setDate("");
        if (postentry)
        {
            post_order_id_input.setValue("", "");
        }
    }

    @Override
    public void closeWindow()
    {
        // reset the title bar
        resetTitle();
        // The title is reset first, so a new-order title does not outlive the dialog.
        super.closeWindow();
    }
    
    @Override
    public String getHelpID()
    {
        // Example: with mode "s", the ID ends in ".SOE".
        return getScreenSettingID() + "." + mode.toUpperCase() + "OE";
    }
    
    private void doResetReqDate(String req_dt_f)
    {
        require_date_input.setDate(req_dt_f);
    }
    
    /**
     * This method is called when the price branch is changed, it will get the data required from it
     * and set all the defaults if need be.
     */
    private void doPriceBranchChange(InputChangeEvent e)
    {
        
        order_number_input.setPrcBranch(e.getNewID());
        // check for a product entity specified
        if (order_number_input.getSt() != null
                && !order_number_input.getSt().equals(""))
        {
            boolean reset_display = false;
            OrderEntityValidation val =
                    (OrderEntityValidation) order_number_input.getValidation();
            if (!val.checkBranchAccess(order_number_input.getContentPane()))
            {
                reset_display = true;
            }
            if (reset_display)
            {
                prc_br_input.setValue(e.getOldID(), e.getOldDisplayString());
                prc_br_input.requestFocus();
            }
        }
        
        if (post_order_id_input != null)
        {
            post_order_id_input.setValidation(new PostOrderIDValidation(mode, e.getNewID()));
        }
    }
    
    /**
     * This method is called when the required date is changed.
     */
    private void doRequireDate()
    {
        // An invalid date keeps focus on the field; a valid one re-arms the warning and recomputes
        // the ship date.
        String err_msg = checkRequiredDate(false);
        if (!(err_msg.equals("")))
        {
            EclipseOptionPane.showErrorMessage("InitOrderDialog", this, err_msg);
            require_date_input.requestFocus();
        }
        else
        {
            // this should be set so that every time the leadtime is available,
            // we will do the task
            lead_time_warning = true;
            calculateShipDate();
        }
    }
    
    /**
     * This method will be called when the order number is changed. Most processing will happen
     * here.
     */
    private void doOrderNumberTask()
    {
        // this may be a customer/vendor number, however is set into the order number
        OrderEntityValidation val = (OrderEntityValidation) order_number_input.getValidation();
        boolean post_order_process = false;
        int update_type = 0;
        boolean close_window = false;
        
        // first check to see if this is POST_ENTRY and there is an ORDER out there.
        // if there is an order with this order id, this is really a POST OF AN ORDER.
        if (postentry)
        {
            String oid = val.getOID();
            EDynArray ledger = null;
            if (!oid.equals(""))
            {
                ledger = Tools.readRecord("LEDGER", oid, 1);
            }
            if (ledger != null)
            {
                // Leaving post entry here changes isNewItem, getOID, the past-date rule and the
                // close checks from now on.
                postentry = false;
                post_order_process = true;
            }
        }
        
        // if we do not have a request date info record, get one!
        if (req_dt_ctrl_rec == null)
        {
            getRequiredDateInfo(prc_br_input.getID());
        }
        
        // show the entity in the title bar for new orders
        String st = order_number_input.getSt();
        String st_disp = order_number_input.getStDisplay();
        if (st != null && !st.equals("") && order_number_input.isNewOrder())
        {
            setTitle("Initial Order Entry - " + st_disp);
        }
        
        // 1: existing order, 2: new post entry order, 3: new order
        if ((!order_number_input.isNewOrder()) && (!postentry))
        {
            update_type = 1;
        }
        else
        {
            // Arms the one-time lead-time default that checkRequiredDate applies.
            creating_new_order = true;
            update_type = (postentry) ? 2 : 3;
            // Only sales orders need an authorized orderer. In other modes isOrderedByOK keeps its
            // last value, which starts true.
            if ("S".equals(order_number_input.getOrderMode()))
            {
                isOrderedByOK = requireOrderedBy(st);
            }
            if (isOrderedByOK)
            {
                // Called for the lead-time default only; its message is ignored here and checked
                // again when the window closes.
                checkRequiredDate(false);
            }
        }
        
        if (post_order_process)
        {
            // we just posted an order, set the ID.
            OrderEntityValidation val_f = val;
            post_order_id_input.setValue(val_f.getOID());
            setReturnValue("OK");
            close_window = true;
            closeWindow();
            return;
        }
        
        // An open order was found: the location and sales source are locked and the dialog closes
        // with "OK" at the end.
        if (update_type == 1)
        {
            // this means that we found an open order and should set the data
            // that belongs to it.
            location_input.setEnabled(false);
            sales_source_input.setEnabled(false);
            checkRequiredDate(false);
            setReturnValue("OK");
            close_window = true;
        }
        else if (update_type == 2)
        {
            if (isOrderedByOK)
            {
                // set the ship date from the required date and lead time
                calculateShipDate();
                post_order_id_input.requestFocus();
            }
            else
            {
                // Without an authorized orderer, the branch, entity and order ID are cleared and
                // the user starts again at the branch.
                prc_br_input.setValue("");
                order_number_input.setValue("");
                post_order_id_input.setValue("");
                prc_br_input.requestFocus();
            }
        }
        else if (update_type == 3)
        {
            if (isOrderedByOK)
            {
                order_number_input.setDisplayString("NEW ORDER");
                // set the ship date from the required date and lead time
                calculateShipDate();
            }
            else
            {
                prc_br_input.setValue("");
                order_number_input.setValue("");
                prc_br_input.requestFocus();
            }
        }
        
        if (close_window)
        {
            closeWindow();
        }
    }
    
    /**
     * Returns true when the subroutine reports status "1" and false for "2" or "3" after showing
     * an error. For any other status, the user picks from the returned display and ID lists, and
     * the result is true only if an ID was chosen. A failure in the call is logged and returns
     * false.
     */
    public boolean requireOrderedBy(String custId)
    {
        
        try
        {
            
            EclipseSubroutine subr = new EclipseSubroutine("SOE.GET.AUTH.ORDER.BY", 6);
            subr.setArg(0, custId);
            subr.call();
            EDynArray authRecsDisp = new EDynArray(subr.getArg(1));
            EDynArray authRecsIds = new EDynArray(subr.getArg(2));
            String authError = subr.getArg(3);
            
            if (authError.equals("1"))
            {
                return true;
            }
            else if (authError.equals("2") || authError.equals("3"))
            {
                
                EclipseOptionPane.showMessageDialog("No auths listed", this,
                        "No authorizations are listed for this customer and an authorization is required.",
                        "", EclipseOptionPane.ERROR_MESSAGE);
                return false;
                
            }
            
            MenuTableDialog tbl =
                    new MenuTableDialog(this, "Select Authorized Personnel", authRecsDisp,
                            authRecsIds);
            tbl.setResizeWindowToFitTitle(true);
            tbl.showDialog();
            // Stored even when empty, which makes getOrderedBy return "" after a cancelled pick.
            orderedBy = tbl.getSelectedID();
            return !"".equals(orderedBy);
            
        }
        catch (Exception e)
        {
            LOGGER.error("Error calling subroutine SOE.GET.AUTH.ORDER.BY", e);
            return false;
            
        }
        
    }
    
    /**
     * this takes the current order number input and sets it to "NEW", which starts creating a new
     * entity.
     */
    private void doNewCustomer()
    {
        if (order_number_input != null)
        {
            if (prc_br_input.getID().equals(""))
            {
                EclipseOptionPane.showErrorMessage("EnterPriceBranch", order_number_input
                        .getContentPane(), "Please enter a price branch");
                prc_br_input.requestFocus();
                return;
            }
            order_number_input.setValue("NEW");
            order_number_input.doValidation(false, false, true);
        }
    }
    
    private void doButton(String return_string)
    {
        setReturnValue(return_string);
        closeWindow();
    }
    
    /**
     * Null until the first getRequiredDateInfo call; doOrderNumberTask uses null to decide whether
     * to load it.
     */
    protected EDynArray req_dt_ctrl_rec = null;
    
    /**
     * Loaded on demand wherever a date is compared or defaulted.
     */
    protected String host_date = null;
    
    /**
     * One-shot flag: calculateShipDate warns only while it is set, then clears it.
     */
    protected boolean lead_time_warning = true;
    /**
     * Set by doOrderNumberTask for new orders and cleared by checkRequiredDate once it has been
     * applied.
     */
    protected boolean creating_new_order;
    
    /**
     * The lead time last read from the order input, in days.
     */
    protected String lead_time;
    protected boolean reprompt_price = false;
    protected boolean no_sales_source = false;
    
    /**
     * list of avilable gl sources for the current order mode
     */
    protected EDynArray gl_sources;
    
    /**
     * The user's authorized sales sources, read in initContent and checked against gl_sources in
     * frameOpened.
     */
    protected EDynArray sources;
    
    /**
     * Stays null in mode "T".
     */
    protected EButton new_cus_button;
    
    protected String orderedBy;
    /**
     * Result of the last authorization check; it starts true so modes without the check pass.
     */
    protected boolean isOrderedByOK = true;
    private boolean fireRelogEvent = false;
    private String remoteCustomerDisplayName;
    private static final String CLASS_NAME = OETabPanel.class.getName();
    /**
     * Used by requireOrderedBy to log failed subroutine calls.
     */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
}
