/*
 * A Swing content pane that lets a user load tickets onto a shipping manifest, either by typing
 * one ticket number or by filtering on branch, ship via, date range, customer or vendor, print
 * status, review queue status and an in-process flag. Typed tickets are normalized by checkTicket,
 * which may ask the user to pick a generation through showShipDates. getTicket then sends the
 * filters, the ticket and the manifest record to the JAVA.MANIFEST.SEL.TKS host subroutine inside
 * a processing dialog, and replaces the manifest record when tickets load. The pane shares the
 * manifest, a running loaded-ticket count shown in the status bar, and ret_val, which callers read
 * through getReturnValue. addTicket is a static variant of the same host call that repeats it
 * after asking whether an already loaded stop should be reopened.
 */
package com.obnedor.queues;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.Manifest;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Timer;

public class SelectManifestTickets extends ContentPane implements InputChangeListener
{
    /**
     * A non-empty ticket_id makes frameOpened load that ticket as soon as the window opens.
     * original_stop and auto_post are passed on to the host by that load and by the Begin menu
     * item.
     */
    public SelectManifestTickets(Manifest fest, boolean auto_post,
            String original_stop, String ticket_id)
    {
        manifest = fest;
        this.auto_post = auto_post;
        this.original_stop = original_stop;
        this.ticket_id = ticket_id;
        setNoWindowCloseIfUnvalidated(true);
    }

    /**
     * Passing an empty ticket id means nothing is loaded automatically when the window opens.
     */
    public SelectManifestTickets(Manifest fest, boolean auto_post,
            String original_stop)
    {
        this(fest, auto_post, original_stop, "");
    }

    /**
     * Manual use: no auto posting, no original stop and no preset ticket.
     */
    public SelectManifestTickets(Manifest fest)
    {
        this(fest, false, "");
    }

    public void frameOpened(EclipseFrameEvent evt)
    {
        // With no preset ticket, the user starts in the ticket field. Otherwise the preset id is
        // loaded directly, without the checkTicket normalization that typed input goes through.
        if (ticket_id.equals(""))
            ticket_field.requestFocus();
        else
        {
            // auto_exit makes getTicket close the window after the load, whether it succeeds or
            // reports an error.
            auto_exit = true;
            auto_exit = true;
            ticket_field.setValue(ticket_id);
            String ap = "";
            // auto_post becomes the "1" flag in the host's auto-schedule argument; otherwise an
            // empty string is sent.
            if (auto_post)
                ap = "1";
            getTicket(ticket_id, ap, original_stop);
        }
    }

    public void initContent()
    {
        ticket_field = new InputField("ticket_field", new Validation("",
                "MCU"), -1, true)
        {
            public int canReleaseFocus(EComponent new_target,
                    boolean help, boolean window_close)
            {
                int val = super.canReleaseFocus(new_target, help,
                        window_close);
                return val;
            }
        };
        // The field is seeded with the preset ticket id from the constructor, which is empty in
        // manual use.
        ticket_field.setValue(ticket_id);
        ticket_field.addInputChangeListener(this);

        // Every filter field registers this pane as its listener, so a change to any of them
        // resets the loaded-ticket count in inputValueChanged.
        branch_field = new BranchInputField("branch_field", 15, false,
                true, true);
        branch_field.addInputChangeListener(this);

        ship_via_field = new InputField("ship_via_field", new Validation(
                "SHIP.VIAS", "MCU"), -1, true);
        // Ship via, end date and branch start from manifest fields 1, 2 and 3, so selection
        // defaults to the manifest's own criteria.
        ship_via_field.setValue(manifest.getField(1));
        ship_via_field.addInputChangeListener(this);

        start_date_field = new DateInput("start_date_field");
        start_date_field.addInputChangeListener(this);

        end_date_field = new DateInput("end_date_field");
        end_date_field.setID(manifest.getField(2)
                .toString());
        end_date_field.addInputChangeListener(this);

        branch_field.setValue(manifest.getField(3));

        entity_field = new InputField("entity_field", new Validation(
                "S:VERF.ENT.ID", ""), -1, true);
        entity_field.addInputChangeListener(this);

        // A comma-separated list of choices; getTicket sends only the first character of each
        // chosen entry, so "M - Flag to be Placed on Manifest" reaches the host as "M".
        String val = "D:,"
                + "M - Flag to be Placed on Manifest,"
                + "P - Detailed Invoice Preview Report,"
                + "Q - Invoice Preview Queue,"
                + "N - No Print,"
                + "B - Batch Print";

        print_status = new InputField("print_status", new Validation(val,
                ""), 40, true, "Multiple Print Statuses", "PRT.STAT");

        
        // Restores any statuses stored through setPrintStatus before the pane was built.
        print_status.setValue(print_status_string);
        print_status.addInputChangeListener(this);

        rq_status = new InputField("rq_status", new Validation(
                "C:VALID.INPROCESS.STATUSES", ""), 50, true,
                "Multiple Review Queue Statuses", "RQ.STAT");

        rq_status.addInputChangeListener(this);

        include_inprocess = new EclipseCheckBox("Include Inprocess",
                "Include Inprocess", false);
        
        // The verifier is built for its effect on the two date fields and this pane; no reference
        // to it is kept.
        new StartEndDateVerifier(
                start_date_field, end_date_field,
                SelectManifestTickets.this);

        InputPanel p = new InputPanel();
        p.add("Ticket No.", 'T', ticket_field);
        p.add("Branch", branch_field);
        p.add("Ship Via", ship_via_field);
        p.add("Start Date", start_date_field);
        p.add("End Date", end_date_field);
        p.add("Customer/Vendor", entity_field);
        p.add("Print Status", print_status);
        p.add("Review Queue Status", rq_status);

        p.add(include_inprocess);
        p.setBorder(BorderFactory.createTitledBorder(""));
        EclipseStatusBar bar = new EclipseStatusBar();

        // The status bar shows the manifest id next to a red label that getTicket fills with the
        // running count of loaded tickets.
        bar.add("Manifest : ", new JLabel(manifest.getID()), 0.4);
        tix_added_label = new JLabel("");
        tix_added_label.setForeground(Color.red);
        bar.add(tix_added_label, 17);

        this.setLayout(new BorderLayout());
        this.add(p, BorderLayout.NORTH);
        this.add(bar, BorderLayout.SOUTH);
        this.setTitle("Shipping Manifest Select Tickets");
    }

    /**
     * Returns the ticket as "order.suffix", or "" after showing an error. The order part must have
     * the length held in Common field 67, or 8 characters, and must exist in LEDGER. A 4-character
     * positive suffix is returned unchanged. A shorter positive suffix must appear in value
     * position 1 of the ledger generations and is padded with '0' to 3. If there is no suffix, the
     * user picks a generation from the ship-date dialog.
     */
    public static String checkTicket(ContentPane pane, String ticket)
    {
        String oid = Tools.field(ticket, ".", 1);
        int oid_length = Tools.uniInt(Common.getField(67));
        // Either the configured order-id length or a fixed length of 8 is accepted.
        if (oid.length() != oid_length && oid.length() != 8)
        {
            EclipseOptionPane.showErrorMessage("invalid_ticket", pane,
                    "Invalid ticket number format", "Ticket Number Format");
            return "";
        }

        // Attribute 8 of the order's LEDGER record holds the invoice numbers by generation; null
        // means the order is not on file.
        EDynArray gens = Tools.readRecord("LEDGER", oid, 8);
        if (gens == null)
        {
            EclipseOptionPane.showErrorMessage("no_order_err", pane,
                    "Order is not on file", "Order");
            return "";
        }

        String invn_s = Tools.field(ticket, ".", 2);

        // A suffix that converts to zero or less is treated as absent, so it falls through to the
        // ship-date picker below.
        int gen, invn = Tools.uniInt(invn_s);
        if (invn <= 0)
            invn_s = "";

        // At this point only a positive suffix can have length 4, and it is returned without any
        // ledger lookup.
        if (invn_s.length() != 4)
        {
            if (invn > 0) 
            {
                // Locates the invoice number among the generations; a result of 0 or less means it
                // was not found.
                gen = Tools.locate("" + invn, gens, 1, 0);
                if (gen <= 0)
                {
                    EclipseOptionPane.showErrorMessage("inv_not_found", pane,
                            "Invoice is not on file", "Invoice");
                    return "";
                }

                invn_s = Tools.padRight("" + invn, '0', 3);
                return oid + "." + invn_s;
            }

            // The selected id from the dialog is used as the generation number; cancelling or
            // picking nothing yields 0, and the method returns "".
            String new_gen_s = showShipDates(pane, oid);
            gen = 0;
            if ((gen = Tools.uniInt(new_gen_s)) <= 0)
                return "";

            // A generation with a positive invoice number is padded to 3. Otherwise the value from
            // attribute 12 of the ledger for that generation is padded to 4 instead.
            String invoice_number = gens.get(1, gen).toString();
            if (Tools.uniInt(invoice_number) > 0)
            {
                invoice_number = Tools.padRight(invoice_number, '0', 3);
            }
            else
            {
                String  gid = Tools.readRecord("LEDGER",
                                                oid, 12, gen).toString();
               invoice_number = Tools.padRight(gid, '0', 4);
            }
            return oid + "." + invoice_number;
        }
        else
            return oid + "." + invn_s;
    }

    public void inputValueChanged(InputChangeEvent e)
    {
        // A ticket entry is checked and loaded at once. If the check fails, auto_post mode closes
        // the window; manual mode clears the field for another try.
        if (e.getSource().equals(ticket_field))
        {
            String ticket = e.getNewID().toUpperCase().trim();
            String ticket_id = checkTicket(SelectManifestTickets.this, ticket);
            if (ticket_id.equals(""))
            {
                if (auto_post) 
                    closeWindow();
                else
                {
                    ticket_field.setValue("");
                    ticket_field.requestFocus();
                }
            }
            else
            {
                ticket_field.setValue(ticket_id);
                // Typed tickets send an empty auto-schedule flag and original stop, unlike the
                // Begin menu item and the preset load.
                getTicket(ticket_id, "", "");
            }

            // A one-shot 200 ms timer requests focus again once the current event has been
            // handled, so focus returns to the ticket field.
            Timer t = new Timer(200, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    ticket_field.requestFocus();
                }
            });

            t.setRepeats(false);
            t.start();
        }
        else
        {
            // Any other filter change starts a new count, because later loads run under different
            // criteria.
            tix_added_ct = 0;
            tix_added_label.setText("");

            // The cached string is what getTicket reads, so it must follow the field's current
            // value.
            if (e.getSource().equals(print_status))
                print_status_string = print_status.getID();
        }
    }

    public boolean hasExternalMenus()
    {
        return true;
    }

    /**
     * The menu labels double as the action commands matched in actionPerformed, so renaming an
     * item also requires changing its branch there.
     */
    public Component[] getExternalMenus()
    {
        EMenu[] menus = new EMenu[1];

        menus[0] = new EMenu("File", 'F', this, this);

        menus[0].addItem("Begin", KeyEvent.VK_B, KeyEvent.VK_B, this);
        menus[0].addItem("Merge From Another Manifest", KeyEvent.VK_M,
                KeyEvent.VK_M, this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);

        return menus;
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("Begin"))
        {
            // Begin resets the count, then loads whatever is in the ticket field. An empty field
            // means a selection by the filters alone.
            tix_added_ct = 0;
            tix_added_label.setText("");

            String auto_sched = "";
            if (auto_post) auto_sched = "1";

            getTicket(ticket_field.getID(), auto_sched, original_stop);
        }
        else if (cmd.equals("Merge From Another Manifest"))
        {
            tix_added_ct = 0;
            tix_added_label.setText("");

            // ret_val takes the merge dialog's result; "OK" closes this pane as well.
            ret_val = EclipseWindowController.showDialog(this,
                    new SOEManifestMerge(manifest), true);
            if (ret_val.equals("OK")) closeWindow();

        }
    }

    /**
     * Reads the order's ledger and asks the host for its generations (argument 1) and ship dates
     * (argument 2), then shows them in a pick list and returns the selected id. If the host call
     * fails, the error is shown and logged, and an empty list is still displayed.
     */
    public static String showShipDates(ContentPane pane, String oid)
    {
        Ledger ledger = Ledger.readLedger(pane, oid, true, null);
        EDynArray gen_list;
        EDynArray ship_dates;

        try
        {
            OESubroutine subr = new OESubroutine(ledger.getID(),
                    "JAVA.GET.SHIP.DATES", 4, ledger.toString());

            subr.setArg(0, ledger.getID());
            subr.call();

            gen_list = new EDynArray(subr.getArg(1));
            ship_dates = new EDynArray(subr.getArg(2));
        }
        catch (Exception e)
        {
            gen_list = new EDynArray();
            ship_dates = new EDynArray();

            String msg = "Unable to read shipdate information.";

            String addlInfo = ErrorLogDialog.showDialog(pane, msg,
                    CLASS_NAME, e);

            LOGGER.error(msg, e, addlInfo);
        }

        // The first character of the ledger id chooses the column titles through createHeader.
        MenuTableDialog change_ship_date = MenuTableDialog.create(
                pane,
                "Select Ship Date / Invoice#",
                createHeader(ledger.getID().charAt(0)),
                ship_dates, gen_list);

        change_ship_date.showDialog();
        return change_ship_date.getSelectedID();
    }

    /**
     * Row 1 holds the column titles, row 2 the widths and row 3 the alignment for six columns.
     * Mode 'P' shows receive titles in place of ship titles; any other mode gets the ship titles.
     */
    protected static EDynArray createHeader(char mode)
    {
        EDynArray header = new EDynArray();
        if (mode == 'P')
        {
            header.set(1, 1, "Prc");
            header.set(1, 2, "Rcv");
            header.set(1, 3, "Require Date");
            header.set(1, 4, "Receive Date");
            header.set(1, 5, "Invn");
            header.set(1, 6, "Status");
        }
        else
        {
            header.set(1, 1, "Prc");
            header.set(1, 2, "Ship");
            header.set(1, 3, "Require Date");
            header.set(1, 4, "Ship Date");
            header.set(1, 5, "Invn");
            header.set(1, 6, "Status");
        }

        header.set(2, 1, "4");
        header.set(2, 2, "4");
        header.set(2, 3, "12");
        header.set(2, 4, "12");
        header.set(2, 5, "6");
        header.set(2, 6, "6");

        header.set(3, 1, "Center");
        header.set(3, 2, "Center");
        header.set(3, 3, "Center");
        header.set(3, 4, "Center");
        header.set(3, 5, "Center");
        header.set(3, 6, "Center");

        return header;
    }

    /**
     * Calls the host with only branch and ship via as filters, and returns its error text, which
     * is "" on success. open_stop starts at 0. When the host reports a loaded stop, the user's
     * answer sets it to 1 (yes) or -1 (no) and the call is repeated. Any other reply ends the loop
     * and stores the returned record on the manifest, even if that reply is an error.
     */
    public static String addTicket(Manifest manifest, String ticket, String auto_sched,
            String orig_stop, String br, String via, ContentPane context)
    {
        int open_stop = 0;
        String error = "";

        boolean finish = false;
        while (!finish)
        {
            EDynArray in_data = new EDynArray();
            in_data.set(1, br);
            in_data.set(2, via);

            EclipseSubroutine sub = new EclipseSubroutine("JAVA.MANIFEST.SEL.TKS", 9,
                    manifest.getSessionID());
            sub.setArg(0, manifest.getID());
            sub.setArg(1, manifest.getRec());
            sub.setArg(2, in_data);
            sub.setArg(3, auto_sched);
            sub.setArg(4, ticket);
            sub.setArg(5, orig_stop);
            sub.setArg(8, open_stop);

            try
            {
                sub.call();
                error = sub.getArg(6);
    
                // This must match the host's message exactly; if the wording differs, the reopen
                // prompt is never shown and the message is returned as an ordinary error.
                if (error.equals("Stop status is loaded and not flag to open the stop"))
                {
                    int ans = EclipseOptionPane.showConfirmDialog("OpenStatusAuthPrompt",
                            context,
                            "The stop is already loaded, do you want to open it again?",
                            "Opening Stop", EclipseOptionPane.YES_NO_OPTION);
    
                    if (ans == EclipseOptionPane.YES_OPTION)
                        open_stop = 1;
                    else
                        open_stop = -1;
                }
                else
                {
                    finish = true;
                    EDynArray rec = new EDynArray(sub.getArg(1));
                    manifest.setRec(rec);
                }
            }
            catch (Exception ex)
            {
                // A failed call ends the loop with a fixed error text, so the manifest record is
                // left unchanged.
                LOGGER.warn("Unable to select manifest ticktes.",
                        ex, "");
                error = "Unable to select manifest tickets.";
                finish = true;
            }
        }

        return error;
    }

    /**
     * Runs the selection inside a processing dialog. A load counts only if the host returns no
     * error, a changed record and a positive load count. If there is no error but nothing was
     * loaded, nothing is shown.
     */
    public void getTicket(final String ticket, final String auto_sched,
            final String original_stop)
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                // Print statuses are stored in attribute 1 and cut to their leading code letters
                // before being sent.
                EDynArray prt_stat = new EDynArray(print_status_string);
                int dct = prt_stat.dcount(1);
                for (int i = 1; i <= dct; i++)
                {
                    String temp = prt_stat.get(1, i).toString();
                    prt_stat.set(1, i, temp.substring(0, 1));
                }

                // Attributes 1 to 8 hold branches, ship via, start date, end date, entity, status
                // codes, review statuses and the in-process flag ("1" or "0").
                EDynArray in_data = new EDynArray();
                in_data.set(1, branch_field.getSelectedBranches());
                in_data.set(2, ship_via_field.getID());
                in_data.set(3, start_date_field.getID());
                in_data.set(4, end_date_field.getID());
                in_data.set(5, entity_field.getID());
                in_data.set(6, prt_stat);
                in_data.set(7, rq_status.getID());
                in_data.set(8, (include_inprocess.isSelected() ? "1" : "0"));

                EclipseSubroutine sub = new EclipseSubroutine(
                        "JAVA.MANIFEST.SEL.TKS", 9,
                        manifest.getSessionID());
                sub.setArg(0, manifest.getID());
                sub.setArg(1, manifest.getRec());
                sub.setArg(2, in_data);
                sub.setArg(3, auto_sched);
                sub.setArg(4, ticket);
                sub.setArg(5, original_stop);

                try
                {
                    sub.call();
            

                    String error = sub.getArg(6);
                    EDynArray rec = new EDynArray(sub.getArg(1));
                    String load_ct = sub.getArg(7);

                    if (error.equals("")
                            && !rec.toString().equals(manifest.getRec())
                            && Tools.uniInt(load_ct) > 0)
                    {
                        // The count adds up across loads until a reset: loading 3 and then 1 shows
                        // "4 tickets loaded", and only a total of exactly 1 uses the singular.
                        tix_added_ct += Tools.uniInt(load_ct);
                        String message = tix_added_ct
                                + " tickets loaded ";
                        if (tix_added_ct == 1)
                            message = tix_added_ct
                                    + " ticket loaded ";

                        tix_added_label.setText(message);
                        // "OK" tells the caller that at least one load changed the manifest
                        // record.
                        ret_val = "OK";

                        manifest.setRec(rec);

                        if (auto_exit)
                            closeWindow();
                        else if (!ticket_field.getID().equals(""))
                        {
                            ticket_field.setValue("");
                            ticket_field.requestFocus();
                        }

                    }
                    else if (!error.equals(""))
                    {
                        EclipseOptionPane.showErrorMessage("load_err",
                                SelectManifestTickets.this, error);

                        // The ticket field is cleared after an error so the next entry starts
                        // empty.
                        if (!ticket_field.getID().equals(""))
                        {
                            ticket_field.setValue("");
                            ticket_field.requestFocus();
                        }

                        if (auto_exit)
                            closeWindow();
                    }
                }
                catch (Exception e)
                {
                    String msg = "Unable to load tickets.";

                    String addlInfo = ErrorLogDialog.showDialog(
                            SelectManifestTickets.this, msg,
                            CLASS_NAME, e);

                    LOGGER.error(msg, e, addlInfo);
               }
            }
        };
        EclipseOptionPane.showProcessingDialog("select_tickets_process", this,
                "       Selecting tickets ...      ", "Ticket Selection", r);
    }

    /**
     * Returns "" until a load succeeds, or the merge dialog's result after a merge.
     */
    public String getReturnValue()
    {
        return ret_val;
    }       

    public void setPrintStatus(String prntSts)
    {
        // null is stored as "" so the value can later be parsed as a dynamic array.
        print_status_string =  (prntSts == null) ? "" : prntSts; 
    } 
            
    public String getPrintStatus()
    {
        return print_status_string;
    }
            
    private String ret_val = "";
    private String original_stop = "";
    private String ticket_id = "";
    /**
     * Set only by frameOpened for a preset ticket; once set, it makes getTicket close the window
     * after its load.
     */
    private boolean auto_exit = false;
    private JLabel tix_added_label;
    private Manifest manifest;
    private boolean auto_post;
    /**
     * Reset by Begin, by a merge and by any filter change other than the ticket field.
     */
    private int tix_added_ct = 0;

    private InputField ticket_field;
    private BranchInputField branch_field;
    private InputField ship_via_field;
    private DateInput start_date_field;
    private DateInput end_date_field;
    private InputField entity_field;
    private InputField print_status;
    private InputField rq_status;
    protected InputField select_input, variable_input;
    private EclipseCheckBox include_inprocess;
    /**
     * Kept in step with the print status field and with setPrintStatus; getTicket reads it rather
     * than the field.
     */
    private String print_status_string;

    private static final String CLASS_NAME = SelectManifestTickets.class.getName();
    private static final Logger LOGGER = Logger.getLogger(SelectManifestTickets.CLASS_NAME);
}
