package com.obnedor.orderentry.ap;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.BranchAuthorization;
import com.obnedor.files.EclipseDataEvent;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.Entity;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.InputField;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

/**
 * Provides the facilities necessary to gather information about a vendor for an
 * A/P Entry transaction.
 * <p>
 * An instance is created and the <code>show</code> method is called passing in
 * partial information about the article to be entered. If necessary,
 * <code>APGetVendor</code>
 * will ask the user for sufficient information to determine which article is to
 * be used. Once the form is filled in, an action event will be
 * fired indicating
 * whether the process was cancelled or completed (<code>command</code>).
 * Additional information can be retrieved using the accessor methods.
 *
 */
public class APGetVendor
{
    /**
     * Creates an instance of <code>APGetVendor</code>.
     */

    public APGetVendor( ContentPane parent )
    {
        super();

        if (parent == null)
            throw new NullPointerException();

        this.parent = parent;
        ap_id = null;
        ap_br = null;
        order_id = null;
        freight_mode = false;
        bt_cn = null;
        st_cn = null;
        po_leds = null;
        os_dolar = null;
        os_percent = null;
        havePOLeds = false;

        // we need to check if we are restricting access to vendors
        EDynArray tmp = Tools.readControlRecord( "AP.ENTRY.AUTH.VENDOR" );

        // vendor branch authorization applies when the record is missing or
        // not set
        if (tmp == null || !tmp.toBoolean())
        {
            // vendor_br_auth is never set back to false, so the flag stays at its default unless
            // this line runs.
            vendor_br_auth = true;
        }

        // create a searching dialog that can be opened at a later time (see
        // getPaid())
        searching_dialog = new ContentPane( "A/P Entry" );
        // Created once and reused. getPaid only changes the label text before each search.
        searching_label = new JLabel( "Searching" );
        searching_dialog.add( searching_label );
    }

    private EDynArray getDynArray( String[][] h )
    {
        EDynArray dyna = new EDynArray();
        String s;
        for (int i = 0; i < h.length; i++)
        {
            s = "";
            for (int j = 0; j < h[i].length; j++)
            {
                s += h[i][j];
                if (j < (h[i].length - 1))
                {
                    s += "\u00fd";
                }
            }
            dyna.set( (i + 1), s );
        }
        return dyna;
    }

    /**
     * Changes the vendor and branch, then finishes processing for the new
     * vendor.
     */
    public void changeVendor( String bt_cn_in, String st_cn_in, String ap_br_in )
    {
        ap_br = ap_br_in;
        bt_cn = bt_cn_in;
        st_cn = st_cn_in;

        // determine if we are in freight mode
        Entity bt_entity = new Entity( bt_cn );
        // Value 8 of the entity type field decides freight mode.
        freight_mode = Tools.uniBoolean( bt_entity.getField( Entity.ENTITY_TYPE ).get( 1, 8 ) );

        finish();
    }

    /**
     * Determines the kind of vendor, gathering information necessary to
     * determine when information must be asked for from the user.
     *
     * @param ap_id_in
     *            The partial entry granule, which may have the cn. If and only
     *            if it is of zero length then the user is asked to make a
     *            selection.
     * @param ap_br_in
     *            Indicates the branch default to use. It won't be used in the
     *            case of an invoice, but may be needed otherwise to establish
     *            defaults.
     */
    public void show( String bt_cn_in, String st_cn_in, String ap_id_in, String ap_br_in, boolean freight_mode_in,
                      String command )
    {
        show( bt_cn_in, st_cn_in, ap_id_in, ap_br_in, freight_mode_in, command, true );
    }

    public void show( String bt_cn_in, String st_cn_in, String ap_id_in, String ap_br_in, boolean freight_mode_in,
                      String command, boolean checkBranchValidation )
    {
        // Waits for any background PO fetch from an earlier vendor before overwriting the fields
        // it reads.
        waitForUnlock();
        ap_id = ap_id_in;
        ap_br = ap_br_in;
        freight_mode = freight_mode_in;
        bt_cn = bt_cn_in;
        st_cn = st_cn_in;
        this.command = command;
        this.checkBranchValidation = checkBranchValidation;

        validate_order = false;
        order_id = "";
        
        EclipseSubroutine subr;
        String error;

        try
        {
            // first we want to validate the order if we are doing 'NEW' off an order
            if (!ap_id.equals( "" ))
            {
                // check if we're using a direct purchase
                if (ap_id.charAt( 0 ) == 'S')
                    direct_mode = true;
                else
                    direct_mode = false;

                validate_order = true;
            }

            subr = new EclipseSubroutine( "AP.GET.VEN.INIT", 8 );
            subr.setArg( 0, bt_cn );
            subr.setArg( 1, st_cn );
            subr.setArg( 2, ap_id );
            subr.setArg( 3, ap_br );

            subr.call();

            error = new String( subr.getArg( 5 ) );
            // Any non-empty error aborts. Messages of two characters or fewer are not displayed,
            // but they still cancel.
            if (error != null && !error.equals( "" ))
            {
                // Don't display CAN EXIT message or zero-length messages
                if (error.length() > 2)
                    EclipseOptionPane.showMessageDialog( "ap_entry", parent, error, "A/P Entry", JOptionPane.ERROR_MESSAGE );
                // ap_id is kept for the "PASSED" command so the caller can reuse it.
                if (!command.equals( "PASSED" ))
                    ap_id = "";
                
                fireActionPerformed( "Cancel" );
                return;
            }

            // The init subroutine may normalize all four inputs. From here on they replace what
            // the caller passed.
            bt_cn = subr.getArg( 0 );
            st_cn = subr.getArg( 1 );
            ap_id = subr.getArg( 2 );
            ap_br = subr.getArg( 3 );
            order_list = new EDynArray( subr.getArg( 6 ) );

            po_leds = new EDynArray( subr.getArg( 4 ) );
            bol_ids = new EDynArray();

            // parse out a list of open directs. anything with a D gid.
            open_dirs = new EDynArray( order_list.get( 1, 3 ).raise( 1 ) );
            ID_list = new EDynArray( order_list.get( 1, 4 ).raise( 1 ) );

        }
        catch (final Exception e)
        {
            e.printStackTrace();
            
            fireActionPerformed( "Cancel" );
            return;
        }

        // With no ID, the user picks New, Search or Open Invoices. The chosen label becomes ap_id
        // and drives the dispatch below. A cancel leaves it empty.
        if (ap_id.equals( "" ))
        {
            EDynArray payable_leds = new EDynArray();
            payable_leds.set( 1, 1, "New" );
            payable_leds.set( 1, 2, "Search" );
            payable_leds.set( 1, 3, "Open Invoices" );

            String[][] h = { { "" }, { "15" } };
            final MenuTableDialog table = MenuTableDialog.create(parent, "A/P Entry", getDynArray(h), payable_leds, null);
            table.setName("apEntryTable");
            table.showDialog();

            ap_id = table.getSelectedDisplayData().toString();
        }

        // "New" without validate_order falls through to the final else. That path re-reads freight
        // mode and finishes with no order.
        if (ap_id.equals( "New" ) && validate_order)
        {
            if (order_list == null || order_list.get( 1, 1 ).raise( 1 ).equals( "" ))
                finish();
            else
                displayOrders( order_list.get( 1, 1 ).raise( 1 ), 1, ID_list );
        }
        else if (ap_id.equals( "Search" ))
            // they wish to search by invoice, skip new entries
            getPaid();
        else if (ap_id.equals( "Open Invoices" ))
        {
            if (validate_order)
                displayOrders( order_list.get( 1, 2 ).raise( 1 ), 2 );
            else
                // they wish to skip the order entry, and go for open invoices
                getOpenInvoices();
        }
        else if (ap_id.equals( "" ))
        {
            // They hit cancel on the selection list
            fireActionPerformed( "Cancel" );
        }
        else
        {
            // determine if we are in freight mode
            Entity bt_entity = new Entity( bt_cn );
            freight_mode = Tools.uniBoolean( bt_entity.getField( Entity.ENTITY_TYPE ).get( 1, 8 ) );

            finish();
        }
    }

    /**
     * Displays a selection dialog with the list indicated.
     *
     * @param select_list
     *            The list of items to be chosen from.
     * @param mode
     *            Indicates what kind of list it is.
     */
    public void displayOrders( EDynArray select_list, int mode )
    {
        displayOrders( select_list, mode, null );
    }

    public void displayOrders( EDynArray select_list, int mode, EDynArray ID_list )
    {
        // Comparing the array with "" treats an empty list as a cancel.
        if (select_list == null || select_list.equals( "" ))
        {
            ap_id = "";

            // They pressed cancel on the selection list
            fireActionPerformed( "Cancel" );
            return;
        }
        // Direct purchases use the Order/Vendor/Amount layout of mode 3 in place of mode 1.
        if ((mode == 1) && direct_mode)
        {
            mode = 3;
        }

        String[][] h = null;
        if (mode == 1)
        {
            h = new String[3][3];
            h[0][0] = "Order";
            h[0][1] = "Recv Date";
            h[0][2] = "Amount";
            h[1][0] = "15";
            h[1][1] = "10";
            h[1][2] = "15";
            h[2][0] = "Left";
            h[2][1] = "Left";
            h[2][2] = "Right";
        }
        else if (mode == 2)
        {
            h = new String[3][mode];
            h[0][0] = "Order";
            h[0][1] = "Payable";
            h[1][0] = "15";
            h[1][1] = "15";
            h[2][0] = "Left";
            h[2][1] = "Left";
        }
        else if (mode == 3)
        {
            h = new String[3][mode];
            h[0][0] = "Order";
            h[0][1] = "Vendor";
            h[0][2] = "Amount";
            h[1][0] = "15";
            h[1][1] = "25";
            h[1][2] = "10";
            h[2][0] = "Left";
            h[2][1] = "Left";
            h[2][2] = "Right";
        }

        int row = 0;
        // With a single entry no dialog is shown and row 0 is taken automatically. A dialog cancel
        // gives a negative row.
        if (Tools.dcount( select_list, '\u00fd' ) > 1)
        {
            MenuTableDialog sel_orders = new MenuTableDialog(parent, "AP Entry", getDynArray(h), select_list, ID_list);
            sel_orders.showDialog();

            row = sel_orders.getSelectedRow();
        }

        String po_id = "";
        String pay_id = "";
        if (row >= 0)
        {
            // Dialog rows start at 0 while dynamic array positions start at 1, hence row + 1.
            po_id = select_list.get( 1, row + 1, 1 ).toString();
            if (mode == 2)
            {
                pay_id = select_list.get( 1, row + 1, 2 ).toString();
            }
            else if (mode == 3)
            {
                EDynArray led = Tools.readRecord( "LEDGER", Tools.field( po_id, ".", 1 ) );
                int gen = -1;
                if (led != null)
                    gen = OrderTools.parseGen( po_id, led );
                // BT/ST are taken from the ledger generation when it resolves. Otherwise they come
                // from the matching ID_list row.
                if (gen > 0)
                {
                    bt_cn = led.get( 1, gen ).toString();
                    st_cn = led.get( 5, gen ).toString();
                }
                else if ((ID_list != null) && !ID_list.equals( "" ))
                {
                    bt_cn = ID_list.get( 1, row + 1, 1 ).toString();
                    st_cn = ID_list.get( 1, row + 1, 2 ).toString();
                }
            }

            if (mode == 1)
            {
                ap_id = "New";
                order_id = po_id;
            }
            else if (mode == 2)
            {
                ap_id = pay_id;
            }
            else if (mode == 3)
            {
                // For a "-D" suffix the order ID is rebuilt as base.gid from open_dirs. Either way
                // ap_id ends up as "New".
                String dir_test = Tools.trim( Tools.field( po_id, "-", 2 ) );
                if (dir_test.equals( "" ))
                    order_id = po_id;
                else if (dir_test.charAt( 0 ) == 'D')
                {
                    ap_id = Tools.trim( Tools.field( po_id, "-", 1 ) );
                    String gid = open_dirs.get( 1, row + 1 ).toString();
                    ap_id += "." + gid;
                    order_id = ap_id;
                }
                else
                    order_id = po_id;

                ap_id = "New";
            }

            if (ap_id.equals( "" ))
            {
                fireActionPerformed( "Cancel" );
                return;
            }

            finish();
        }
        else
        {
            // They pressed cancel on the selection list
            fireActionPerformed( "Cancel" );
        }
        return;
    }

    /**
     * Gets the order number for a new receivable, only if a SO number was
     * passed in to APGetVendor.
     */
    public String getOrderID()
    {
        return order_id;
    }

    /**
     * Gets the receivable ID number selected, so the caller can check against
     * what they'd like to use.
     */
    public String getOID()
    {
        return ap_id;
    }

    /**
     * Sets the receivable ID number selected, so the caller can clear the ID
     * properly in error.
     */
    public void setOID( String ap_id_in )
    {
        ap_id = ap_id_in;
    }

    /**
     * Gets the open ship limit, in dollars, if any, for the given customer.
     */
    public String getOSDolar()
    {
        return os_dolar;
    }

    /**
     * Gets the open ship limit, in percent, if any, for the given customer.
     */
    public String getOSPercent()
    {
        return os_percent;
    }

    /**
     * Gets the BT customer number for the selected receivable.
     */
    public String getBTCustomer()
    {
        return bt_cn;
    }

    /**
     * Gets the ST customer number for the selected receivable.
     */
    public String getSTCustomer()
    {
        return st_cn;
    }

    /**
     * Gets the list of PO IDs that can be paid for this vendor. Will wait either
     * for the data to be retrieved, or for the data to be claimed.
     */
    public EDynArray getPOLeds()
    {
        waitForUnlock();
        return po_leds;
    }
    
    /**
     * Indicates whether the last PO lookup reported any POs to pay.
     */
    protected boolean havePOLeds = false;
    
    public boolean hasPOLeds()
    {
        return havePOLeds;
    }

    /**
     * Gets the list of open payables for this vendor
     */
    public EDynArray getOpenLeds()
    {
        waitForUnlock();
        return open_leds;
    }

    /**
     * Gets the list of BOL IDs for the corresponding po_leds (only if freight
     * mode is set).
     */
    public EDynArray getBOL_IDs()
    {
        waitForUnlock();
        return bol_ids;
    }

    /**
     * Gets the branch for the selected receivable.
     */
    public String getBranch()
    {
        return ap_br;
    }

    /**
     * Asks the user for an invoice number and lets them pick a matching
     * payable.
     *
     */
    protected void getPaid()
    {
        InputField fld = new InputField( "invoiceInput", null, 20, true );
        fld.setPreferredWidth( 20 );
        final EDynArray u = EclipseOptionPane.showInputDialog( "ap_invoice", parent, "Enter Invoice #", fld, "A/P Entry Search" );

        String result = "";

        if (u != null)
            result = u.get( 1, 1, 1 ).toString();
        if (result == null || result.trim().equals( "" ))
        {
            ap_id = "";

            // They pressed cancel in the invoice dialog
            fireActionPerformed( "Cancel" );
            return;
        }

        // The invoice is upper-cased before the search.
        final String invoice = result.toUpperCase();

        searching_label.setText( "Searching for " + invoice );
        EclipseWindowController.showDialog( parent, searching_dialog, false );

        boolean sd_is_visible = true;

        try
        {
            final EclipseSubroutine subr = new EclipseSubroutine( "JAVA.SELECT.TID", 6 );

            subr.setArg( 0, invoice );
            subr.setArg( 4, bt_cn );
            subr.setArg( 5, "Y" );
            subr.call();

            final EDynArray ids = new EDynArray( subr.getArg( 1 ) );
            final EDynArray disp = new EDynArray( subr.getArg( 2 ) );
            final String[][] h = { { "Invoice", "Vendor Name", "Inv Date", "Due Date", "Inv Amt" },
                    { "12", "35", "10", "10", "13" }, { "Left", "Left", "Center", "Center", "Right" } };

            // The searching dialog is closed before the selection dialog opens. The flag stops the
            // finally block from closing it a second time.
            searching_dialog.closeWindow();
            sd_is_visible = false;

            MenuTableDialog table = null;
            table = MenuTableDialog.create(parent, "Select an Invoice", getDynArray(h), disp, ids);
            table.setName("selectInvoice");
            if (!disp.get( 1, 1 ).equals( "" ))
            {
                table.showDialog();
                ap_id = table.getSelectedID();
                // Keeps only the first two dot-separated fields of the selected ID.
                ap_id = Tools.field( ap_id, ".", 1, 2 );
                if ("".equals(ap_id)) {
                    fireActionPerformed("Cancel");
                } else {
                    finish();
                }
            }
            else
            {
                EclipseOptionPane.showMessageDialog( "ap_invoice", parent, "        No item found !        " );

                ap_id = "";

                fireActionPerformed( "Cancel" );
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();

            fireActionPerformed( "Cancel" );
        }
        finally
        {
            if (sd_is_visible)
                searching_dialog.closeWindow();
        }
    }

    /**
     * Builds a list of open invoices for the vendor.
     *
     */
    protected void getOpenInvoices()
    {
        try
        {
            final EclipseSubroutine subr = new EclipseSubroutine( "JAVA.AP.OPEN", 4 );

            subr.setArg( 1, st_cn );
            subr.call();

            final EDynArray ids = new EDynArray( subr.getArg( 2 ) );
            final EDynArray disp = new EDynArray( subr.getArg( 3 ) );
            final String[][] h = { { "Invoice", "Inv Date", "Due Date", "Inv Amt" }, { "12", "10", "10", "13" },
                    { "Left", "Center", "Center", "Right" } };

            final MenuTableDialog table = MenuTableDialog.create(parent, "Select an Invoice", getDynArray(h), disp, ids );
            table.showDialog();
            ap_id = table.getSelectedID();

            // An empty selection sends "Cancel_Reselect" instead of "Cancel", which returns the
            // user to vendor input.
            if ( "".equals(ap_id) )
            {
                // Select a different vendor (return user to vendor input)
                fireActionPerformed( "Cancel_Reselect" );
            }
            else
            {
                finish();
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();

            fireActionPerformed( "Cancel" );
        }

    }

    /**
     * Checks branch authorization, loads the PO data and open ship limits,
     * then fires the pending command.
     */
    protected void finish()
    {
        EDynArray led_rec = new EDynArray();

        // This branch runs only when an existing ID is known but no customer number is set; the
        // customer numbers are then taken from the ledger, and ap_id keeps its generation.
        if (!ap_id.equals( "" ) && !ap_id.equals( "New" ) && (bt_cn == null || bt_cn.equals( "" )))
        {
            led_rec = Tools.readRecord( "LEDGER", Tools.field( ap_id, ".", 1 ) );
            if (led_rec != null)
            {
                bt_cn = led_rec.get( 1, 1 ).toString();
                st_cn = led_rec.get( 5, 1 ).toString();
            }
        }

        // let's see if we have a top number...
        if (!ap_id.equals( "New" ))
        {
            led_rec = Tools.readRecord( "LEDGER", Tools.field( ap_id, ".", 1 ) );
        }

        // Check the branch against the authorized branch, if the record we
        // read points to a different
        // branch that represented in the command, the user must have
        // authorization for the new branch.
        if (checkBranchValidation ||
                (((led_rec != null) && (!led_rec.get( 2, 1, 1 ).toString().equals( "" ))) && (!ap_br.equals( led_rec.get( 2, 1, 1 ).toString() ))) ||
                (checkBranchValidation && ap_id.equals( "New" )))
        {
            // A non-empty branch on the ledger always replaces ap_br before authorization is
            // checked.
            if ((led_rec != null) && (!led_rec.get( 2, 1, 1 ).toString().equals( "" )))
            {
                ap_br = led_rec.get( 2, 1, 1 ).toString();
            }

            // Authorization applies only when the control record enables it and the customer
            // number is non-empty. A refusal clears ap_id and cancels.
            if (vendor_br_auth && ((bt_cn != null) && !bt_cn.equals( "" )) && !BranchAuthorization.checkEntityAuthorization(parent, bt_cn, ap_br ))
            {
                ap_id = "";

                fireActionPerformed( "Cancel" );
                return;
            }

            // The ST customer is checked separately only when it differs from BT, which avoids
            // asking twice for the same entity.
            if (vendor_br_auth && ((st_cn != null) && !st_cn.equals( "" )) && (!st_cn.equals( bt_cn )) && (!BranchAuthorization.checkEntityAuthorization(
                    parent, st_cn, ap_br )))
            {
                ap_id = "";

                fireActionPerformed( "Cancel" );
                return;
            }
        }

        if (freight_mode)
        {
            getPO_IDS_Freight();
        }
        else
        {
            getPO_IDS();
        }

        // Open ship limits are fetched after the PO lookup. Arg 2 carries BT in value 1 and ST in
        // value 2; the limits come back in args 0 and 1.
        try
        {
            // pick up the open ship limits
            final EclipseSubroutine subr = new EclipseSubroutine( "AP.GET.OSLIM", 3 );
            EDynArray cus_info = new EDynArray();
            cus_info.set( 1, 1, bt_cn );
            cus_info.set( 1, 2, st_cn );
            subr.setArg( 2, cus_info );
            subr.call();

            os_dolar = subr.getArg( 0 );
            os_percent = subr.getArg( 1 );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fireActionPerformed( "Cancel" );
            return;
        }
        // Fires the command saved by show, which tells the caller that all data is ready.
        fireActionPerformed( command );
    }

    /**
     * Gets a list of po numbers and branches for this vendor.
     *
     */
    protected void getPO_IDS()
    {
        // Waits for any earlier lookup before claiming the lock flag, so two lookups never overlap
        // on po_leds.
        waitForUnlock();
        
        // Sets needPOLeds under the monitor so that getPOLeds, getOpenLeds and getBOL_IDs block
        // from here on. On success this method leaves the flag set and only fires "Start". Only
        // the catch block clears it here, so a "Start" must be followed by a background fetch or
        // the accessors wait forever.
        synchronized (this)
        {
            havePOLeds = false;
            needPOLeds = true;
        }
        
        try
        {
            final EclipseSubroutine subr = new EclipseSubroutine( "AP.GET.PO.IDS", 7 );

            subr.setArg( 0, bt_cn );
            subr.setArg( 1, st_cn );
            subr.setArg( 2, ap_br );
            subr.setArg( 5, true );
            subr.call();

            // there are no POs to pay
            if ("0".equals(subr.getArg( 3 ).toString()))
                havePOLeds = false;
            else
                havePOLeds = true;
            
            fireEclipseDataEvent(new EclipseDataEvent(this, 0L, "Start", null, null));
        }
        catch (final SessionException e)
        {
            // On failure the lists are nulled and waiters are released before "Finish" and
            // "Cancel" fire. This way no caller stays blocked and none reads stale data.
            LOGGER.error("Failed to complete call to subroutine AP.GET.PO.IDS.", e);

            po_leds = null;
            bol_ids = null;
            open_leds = null;

            synchronized (this)
            {
                needPOLeds = false;
                notifyAll();
            }

            fireEclipseDataEvent(new EclipseDataEvent(this, 0L, "Finish", null, null));
            fireActionPerformed( "Cancel" );
        }
    }

    /**
     * Gets a list of po numbers and branches for this vendor. Data is
     * retrieved in a background thread.
     *
     */
    protected void getPO_IDS_bg( final boolean notOpenLeds )
    {
        parent.getTaskManager().submitAsynchronousTask(new Runnable() {

            @Override
            public void run()
            {
                final EclipseSubroutine subr = new EclipseSubroutine( "AP.GET.PO.IDS", 7 );

                try
                {
                    subr.setArg( 0, bt_cn );
                    subr.setArg( 1, st_cn );
                    subr.setArg( 2, ap_br );
                    subr.setArg( 6, notOpenLeds );
                    subr.call();

                    po_leds = new EDynArray( subr.getArg( 3 ) );
                    open_leds = new EDynArray( subr.getArg( 4 ) );
                    bol_ids = new EDynArray();

                    // po_leds, open_leds and bol_ids are assigned before the flag is cleared.
                    // Waiters woken by notifyAll therefore always see the new lists.
                    synchronized (APGetVendor.this)
                    {
                        needPOLeds = false;
                        APGetVendor.this.notifyAll();
                    }
                }
                catch (final SessionException e)
                {
                    LOGGER.error("Failed to complete call to subroutine AP.GET.PO.IDS.", e);

                    po_leds = null;
                    bol_ids = null;
                    open_leds = null;

                    synchronized (APGetVendor.this)
                    {
                        needPOLeds = false;
                        APGetVendor.this.notifyAll();
                    }

                    fireActionPerformed( "Cancel" );
                }

                // Fires "Finish" after both success and failure. On success it comes after waiters
                // are released.
                fireEclipseDataEvent(new EclipseDataEvent(this, 0L, "Finish", null, null));
            }

        });
    }

    /**
     * Gets a list of po numbers and branches for this freight only vendor.
     * 
     */
    protected void getPO_IDS_Freight()
    {
        waitForUnlock();
        
        synchronized (this)
        {
            havePOLeds = false;
            needPOLeds = true;
        }
        
        try
        {
            final EclipseSubroutine subr = new EclipseSubroutine( "AP.GET.PO.IDS.FRT", 5 );

            subr.setArg( 0, bt_cn );
            subr.setArg( 1, st_cn );
            subr.setArg( 4, true );
            subr.call();

            // there are no POs to pay
            if ("0".equals(subr.getArg( 2 ).toString()))
                havePOLeds = false;
            else
                havePOLeds = true;
            
            fireEclipseDataEvent(new EclipseDataEvent(this, 0L, "Start", null, null));
        }
        catch (final Exception e)
        {
            LOGGER.error("Failed to complete call to subroutine AP.GET.PO.IDS.FRT.", e);

            po_leds = null;
            bol_ids = null;

            synchronized (this)
            {
                needPOLeds = false;
                notifyAll();
            }

            fireEclipseDataEvent(new EclipseDataEvent(this, 0L, "Finish", null, null));
        }
    }

    /**
     * Gets a list of po numbers and branches for this vendor. Data is
     * retrieved in a background thread.
     * 
     */
    protected void getPO_IDS_Freight_bg()
    {
        parent.getTaskManager().submitAsynchronousTask(new Runnable() {

            @Override
            public void run()
            {

                try
                {
                    EclipseSubroutine subr = new EclipseSubroutine( "AP.GET.PO.IDS", 7 );
                    subr.setArg( 0, bt_cn );
                    subr.setArg( 1, st_cn );
                    subr.setArg( 2, ap_br );
                    // The first call only supplies the open payables list (arg 4). PO and BOL data
                    // come from the freight subroutine below.
                    subr.call();
                    open_leds = new EDynArray( subr.getArg( 4 ) );

                    subr = new EclipseSubroutine( "AP.GET.PO.IDS.FRT", 5 );
                    subr.setArg( 0, bt_cn );
                    subr.setArg( 1, st_cn );
                    subr.call();

                    po_leds = new EDynArray( subr.getArg( 2 ) );
                    bol_ids = new EDynArray( subr.getArg( 3 ) );

                    synchronized (APGetVendor.this)
                    {
                        needPOLeds = false;
                        APGetVendor.this.notifyAll();
                    }
                }
                catch (final SessionException e)
                {
                    LOGGER.error("Failed to complete call to subroutine AP.GET.PO.IDS.", e);

                    po_leds = null;
                    bol_ids = null;
                    open_leds = null;

                    synchronized (APGetVendor.this)
                    {
                        needPOLeds = false;
                        APGetVendor.this.notifyAll();
                    }

                    fireActionPerformed( "Cancel" );
                }

                fireEclipseDataEvent(new EclipseDataEvent(this, 0L, "Finish", null, null));
            }

        });
    }

    /**
     * Blocks the caller while a PO lookup has needPOLeds set. An interrupt is swallowed and the
     * loop waits again, so the only way out is another thread clearing needPOLeds and calling
     * notifyAll.
     */
    private synchronized void waitForUnlock()
    {
        while (needPOLeds)
            try
            {
                this.wait();
            }
            catch (final InterruptedException e)
            {
            }
    }

    /**
     * Adds an action listener that can receive notifications from this class.
     */
    public synchronized void addActionListener( ActionListener l )
    {
        listenerList.add( ActionListener.class, l );
    }

    /**
     * Removes an action listener from this class.
     */
    public synchronized void removeActionListener( ActionListener l )
    {
        listenerList.remove( ActionListener.class, l );
    }

    /**
     * Acknowledges that processing of the action indicated is complete, asking
     * for the next action.
     */
    protected void fireActionPerformed( final String action_command )
    {
        // Notification is queued on the parent's task manager rather than delivered inline, so
        // listeners run after the current method has returned. With no parent, listeners are
        // called directly on the current thread.
        if (parent != null)
            parent.getTaskManager().submitTask(new Runnable() {
                @Override
                public void run()
                {
                    fireActionPerformedImpl( action_command );
                }

                @Override
                public String toString()
                {
                    return getClass().toString() + "[" + action_command + "]";
                };
            });
        else
            fireActionPerformedImpl( action_command );
    }

    /**
     * Walks the listener array from the end in type/listener pairs, so listeners added last are
     * notified first; the event object is built once, on the first matching listener, and shared
     * by all.
     */
    protected void fireActionPerformedImpl( String action_command )
    {
        Object[] listeners = listenerList.getListenerList();
        ActionEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == ActionListener.class)
            {
                if (e == null)
                    e = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, action_command );
                ((ActionListener)listeners[i + 1]).actionPerformed( e );
            }

    }

    /**
     * Adds a data listener that can receive notifications from this class.
     */
    public void addEclipseDataListener( EclipseDataListener listener )
    {
        dataListenerList.add( EclipseDataListener.class, listener );
    }

    /**
     * Removes a data listener from this class.
     */
    public void removeEclipseDataListener( EclipseDataListener listener )
    {
        dataListenerList.remove( EclipseDataListener.class, listener );
    }

    /**
     * Notifies listeners that an event has occurred in this class.
     *
     * @param e
     *            The event that has occurred.
     */
    protected void fireEclipseDataEvent( EclipseDataEvent e )
    {
        for (final EclipseDataListener listener : dataListenerList.getListeners( EclipseDataListener.class ))
        {
            listener.dataChanged( e );
        }
    }

    /** The list of ActionListeners. */
    protected EventListenerList listenerList = new EventListenerList();

    /* The ContentPane containing this widget */
    protected ContentPane parent;

    /**
     * The receivable id selected.
     */
    protected String ap_id;
    /**
     * The selected branch of the id selected. Used to default where no branch
     * is implied.
     */
    protected String ap_br;
    protected String bt_cn;
    protected String st_cn;
    /** The open ship limit, in dollars. */
    protected String os_dolar;
    /** The open ship limit, in percent. */
    protected String os_percent;
    /**
     * If a SO number was passed in, this will contain the number of the order
     * that has been selected.
     */
    protected String order_id;
    /**
     * The mode of this vendor. If <code>true</code> indicates a freight
     * vendor.
     */
    protected boolean freight_mode;
    /**
     * Indicates that the order should be compared with the SO provided.
     */
    private boolean validate_order;
    /**
     * The mode of this order. If <code>true</code> indicates a direct
     * purchase.
     */
    private boolean direct_mode;
    /**
     * If <code>true</code> then a branch change requires authorization.
     */
    protected boolean vendor_br_auth;
    /**
     * Determines if we should perform branch validation
     */
    private boolean checkBranchValidation;

    /**
     * The list of po numbers for this vendor.
     */
    protected EDynArray po_leds;

    /**
     * While <code>true</code>, accessors wait for the PO data to be released.
     */
    protected boolean needPOLeds = false;

    /**
     * The list of BOL ids for this vendor
     */
    protected EDynArray bol_ids;

    /**
     * A list of ORDERS, DIRECTS EXISTING ORDER PAYABLES and OPENS ledgers
     * for this vendor.
     */
    private EDynArray order_list;

    /**
     * This stores a list of corresponding gid's for those
     * DIRECTS EXISTING ORDER PAYABLES ledgers (if any).
     */
    private EDynArray open_dirs;

    /*
     * This stores a list of corresponding ID's (BTNO,STNO) for the
     * ORDERS,OPENS, DIREXISTING ledgers
     */
    private EDynArray ID_list;

    /**
     * A list of open invoices
     */
    private EDynArray open_leds;

    /**
     * This dialog is shown when searching for an invoice
     */
    protected ContentPane searching_dialog;

    /**
     * Holds the text message on the searching dialog
     */
    protected JLabel searching_label;

    /**
     * The reason we are waiting for input.
     */
    protected String command;

    /**
     * Not read by any shown code.
     */
    protected String order_option = "";

    private EventListenerList dataListenerList = new EventListenerList();

    private static final Logger LOGGER = Logger.getLogger( APGetVendor.class );
}
