/*
 * Runs an inventory check through the OE.CHK.PIL subroutine for one product and, when the check
 * fails, shows a pane with the PIL, demand and days-supply figures so that someone can override
 * the change. The static entry points build an instance, call isPILOK or authPIL, and return the
 * pass flag, the pil_ok array or the updated additional-info array. Override rights come from
 * Authorization.checkKey on the order mode plus OE.PIL.DAYS.OVRD. Users without that key must
 * enter an ID and password, which JAVA.UT.GET.AUTH validates. For MSPO lines, an authorized user
 * may lower the quantity but not raise it. pil_ok, pil_ok_array and addl_info are shared by the
 * subroutine call, the pane built in initContent and the button handler.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.maintenance.product.ProductMaint;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Each instance handles one product check. The constructors fix the product, the quantity and the
 * override key before any subroutine runs or any pane is built.
 */
public class OECheckPIL extends ContentPane implements ActionListener {
    /**
     * False if the pil was not authorized.
     */
    public static boolean checkPIL( ContentPane parent, Ledger order, Product product,int change_qty, String ldid) {
        return checkPIL(parent, order, product.getID(), product.getField(Product.DESCRIPTION).replace('\u00FD', ' '), change_qty, ldid);
    }

    /**
     * Runs the PIL check for the product.
     * @return the pil_ok array from the call to OE.CHK.PIL.
     */
    public static EDynArray checkPIL(ContentPane parent, Ledger order, Product product,int change_qty,boolean check_msds, String ldid) {
        // Keeps the full description array so that initContent can show its first two sub-values.
        EDynArray prod_desc = new EDynArray(product.getField(Product.DESCRIPTION));
        OECheckPIL cp = new OECheckPIL(parent, order, product.getID(), prod_desc,change_qty);
        // The boolean is ignored here. Callers read the returned array instead, which stays empty
        // if the subroutine throws and no OK press fills it.
        cp.isPILOK(ldid);
        return cp.getPilOKArray();
    }

    public static boolean checkPIL(ContentPane parent, Ledger order, String prod_id, String prod_desc, int change_qty, String ldid) {
        OECheckPIL cp = new OECheckPIL(parent, order, prod_id, new EDynArray(prod_desc),change_qty);
        return cp.isPILOK(ldid);

    }

    public static EDynArray authPIL(ContentPane parent, Ledger order, String prod_id, String prod_desc, EDynArray pil_info, String ldid) {
        OECheckPIL cp = new OECheckPIL(parent, order, prod_id, new EDynArray(prod_desc), pil_info);
        // ldid is not a constructor argument, so it is set before authPIL(). The isPILOK call
        // inside authPIL() uses it to load the ledger detail line.
        cp.ldid = ldid;
        return cp.authPIL();
    }

    public static EDynArray authPIL(ContentPane parent, String order_mode, String br, String pn, EDynArray prod_desc, int change_qty, EDynArray addl_data) {
        // order stays null here, so isPILOK takes its order-mode branch, and no order comment is
        // written on OK.
        OECheckPIL cp = new OECheckPIL(parent, order_mode, br, pn, prod_desc, change_qty, addl_data);
        return cp.authPIL();
    }

    public static boolean checkPilChangeBranch(ContentPane parent, Ledger order, String pn, EDynArray prod_desc, EDynArray pil_info) {
        // Skips OE.CHK.PIL and shows the pane at once with the caller's pil_info. This constructor
        // starts pil_ok at false, so the result is true only after OK succeeds.
        OECheckPIL cp = new OECheckPIL(parent, order, pn, prod_desc, pil_info);
        return cp.authPILChngBr();
    }

    private EDynArray authPIL() {
        // Refreshes pil_ok. When the call succeeds, it also replaces addl_info with the
        // subroutine's output before that output is copied below.
        isPILOK(ldid);
        EDynArray result = new EDynArray(addl_info);
        // Position 8 carries the pass flag back to the caller.
        result.set(8, pil_ok);
        //if the qty has changed, then persist it to the addl info array
        //otherwise leave it the same.
        if (qty_input != null && pil_ok) {
            // Example: an original quantity of 10 lowered to 6 stores "6" at position 6.
            String entered_qty = qty_input.getValue().toString(1);
            LOGGER.debug("Updating quantity from " + original_addlinfo.toString(5) + " to " + qty_input.getValue());
            result.set(6, entered_qty);
            //if they enter nothing for the quantity, then don't create the mspo
            if (entered_qty.equals("") || entered_qty.equals("0"))
                result.set(8, "");
        }
        return result;
    }

    private OECheckPIL(ContentPane parent, String order_mode, String br, String pn, EDynArray prod_desc, int change_qty,
                       EDynArray pil_info) {
        //prevent the escape from window from closing the pil check.
        setNoWindowCloseIfUnvalidated(true);
        this.parent = parent;
        this.order_mode = order_mode;
        this.prod_id = pn;
        this.prod_desc = prod_desc;
        this.change_qty = change_qty;
        this.addl_info = pil_info;
        // The copy is a new array parsed from the string form. Replacing addl_info in isPILOK
        // therefore leaves these incoming values in place for the MSPO check and the quantity
        // prefill.
        this.original_addlinfo = new EDynArray(pil_info.toString());
        this.stk_br = br;

        // Users who hold the mode's override key skip the credential prompt.
        key = order_mode + "OE.PIL.DAYS.OVRD";
        entry_ok = Authorization.checkKey(key);
        // pil_ok starts true for key holders, so if the subroutine call throws, the change goes
        // through without a pane.
        pil_ok = entry_ok;
    }

    private OECheckPIL(ContentPane parent, Ledger order, String prod_id, EDynArray prod_desc, int change_qty) {
        //prevent the escape from window from closing the pil check.
        setNoWindowCloseIfUnvalidated(true);
        this.parent = parent;
        this.order = order;
        this.prod_id = prod_id;
        this.prod_desc = prod_desc;
        this.change_qty=change_qty;
        // Empty here, so this path has no incoming MSPO data, although initContent and
        // actionPerformed still read position 1 of it.
        original_addlinfo = new EDynArray();
        key = order.getMode() + "OE.PIL.DAYS.OVRD";
        entry_ok = Authorization.checkKey(key);
        pil_ok = entry_ok;
    }

    private OECheckPIL(ContentPane parent, Ledger order, String prod_id, EDynArray prod_desc, EDynArray pil_info) {
        //prevent the escape from window from closing the pil check.
        setNoWindowCloseIfUnvalidated(true);
        this.parent = parent;
        this.order = order;
        this.prod_id = prod_id;
        this.prod_desc = prod_desc;
        addl_info = pil_info;
        //We need a copy of this for authPIL();
        original_addlinfo = new EDynArray(pil_info);
        // The quantity being checked comes from position 5 of the caller's info array.
        change_qty = Tools.uniInt(pil_info.get(5));
        key = order.getMode() + "OE.PIL.DAYS.OVRD";
        entry_ok = Authorization.checkKey(key);
        // Starts false whatever entry_ok is, so a pass can only come from an OK press.
        pil_ok = false;
    }

    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        Object src = ev.getSource();
        if (cmd.equals("Inventory Inquiry"))
            EclipseWindowController.createWindow(parent, new InventoryInquiry(prod_id, false));
        else if (cmd.equals("Product Maintenance"))
            EclipseWindowController.createWindow(parent, new ProductMaint(prod_id, true));
        else if (cmd.equals("OK") || src.equals(password_input)) {
            if (!entry_ok) {
                try {
                    //Check for valid ID and Password
                    String password = new String(password_input.getPassword());
                    String uid = new String(user_input.getID());
                    // A blank field keeps the pane open, with focus on the first empty field.
                    if (uid.equals("") || password.equals("")) {
                        EclipseOptionPane.showErrorMessage(" User ID & Password Required", this, "You are required to enter an authorized user ID & password.");
                        if (uid.equals(""))
                            user_input.requestFocus();
                        else
                            password_input.requestFocus();
                        return;
                    } else {
                        //Now check for authorization
                        EclipseSubroutine subr = new EclipseSubroutine("JAVA.UT.GET.AUTH", 9);
                        subr.setArg(1, key);
                        subr.setArg(4, user_input.getID());
                        subr.setArg(5, password);
                        if (order != null)
                            subr.setArg(8, order.getID());

                        subr.call();
                        boolean auth_ok = Tools.uniBoolean(subr.getArg(2));
                        pil_ok = auth_ok;
                        if (auth_ok) {
                            // MSPO lines take two successful OK presses. The first unlocks the
                            // quantity at its original value and returns with the pane still open.
                            // The second runs the authorization again and then checks the
                            // quantity.
                            if (original_addlinfo.get(1).equals("MSPO")) {
                                if (qty_flag) {
                                    qty_input.setEditable(true);
                                    qty_input.setValue(original_addlinfo.toString(5));
                                    OldQty = qty_input.getValue().toString(1);
                                    qty_input.requestFocus();
                                    //store original authorized quantity
                                    chkqty = Integer.parseInt(OldQty);
                                    qty_flag = false;
                                    return;
                                } else {
                                    // Example: with an original of 10, an entry of 12 is refused
                                    // and reset to 10 with the pane still open, while an entry of
                                    // 8 continues.
                                    if (chkqty < qty_input.getValue().toInt(1)) {
                                        EclipseOptionPane.showErrorMessage("Qty denied", parent, "Not authorized to increase quantity");
                                        qty_input.setValue(OldQty);
                                        return;
                                    }
                                }
                            }
                        }
                        if (!pil_ok) {
                            EclipseOptionPane.showErrorMessage("Auth Denied", this, "Authorization denied.");
                        } else {
                            // Positions 1 and 2 of the returned array mark the override as
                            // accepted.
                            pil_ok_array.set(1, "1");
                            pil_ok_array.set(2, "1");
                        }
                    }
                } catch (Exception e) {
                    // Any failure leaves the change unauthorized and still reaches closeWindow
                    // below.
                    pil_ok = false;
                    LOGGER.error("Failed to complete call to subroutine JAVA.UT.GET.AUTH.", e);
                }
            } else {
                //User is allowed to change everything as far as pil is concerned
                pil_ok = true;
                pil_ok_array.set(1, "1");
                pil_ok_array.set(2, "1");
            }

            //Add comment to order here
            if (pil_ok && order != null) {
                String prompt = "";
                // The order comment names the session user when that user held the key, and
                // otherwise the ID typed into the pane. mdays was set in initContent.
                if (entry_ok)
                    prompt = EclipseSession.getUserID();
                else
                    prompt = user_input.getID();
                prompt += " Authorized : Affect Inventory Levels With Greater than ";
                prompt += " " + mdays + " Days Supply for PN#:" + prod_id;
                OrderTools.addComment(order, prompt);
            }
            // Also reached after a denied authorization, so a wrong password closes the pane with
            // pil_ok false rather than allowing a retry.
            closeWindow();
        } else if (cmd.equals("Cancel")) {
            // Cancel leaves pil_ok_array as the subroutine returned it.
            pil_ok = false;
            closeWindow();
        }
    }

    /**
     * Holds the OE.CHK.PIL output from isPILOK, with positions 1 and 2 set to "1" after an
     * accepted OK.
     */
    public EDynArray getPilOKArray() {
        return pil_ok_array;
    }

    private boolean isPILOK( String ldid) {
        // Only the order-less constructor assigns order_mode, so instances built from a Ledger use
        // the ledger branch.
        if (order_mode == null) {
            try {
                // Loads the ledger detail line named by ldid and passes its array to OESubroutine
                // along with the order.
                EDynArray ld_array = new LedgerDetail(order.getID(), ldid).getLDArray();
                OESubroutine sbr = new OESubroutine(order, "OE.CHK.PIL", 8, false, ldid, ld_array.toString());
                sbr.setArg(0, order.getID());
                sbr.setArg(1, "" + order.getGen());
                sbr.setArg(2, order.getField(Ledger.STOCK_BRANCH));
                sbr.setArg(3, prod_id);
                sbr.setArg(4, "" + change_qty);
                sbr.setArg(7, "1");

                sbr.call();
                // Output slot 5 is the pil_ok array, whose position 1 is the pass flag. Slot 6
                // replaces addl_info for the pane.
                pil_ok_array = new EDynArray(sbr.getArg(5));
                pil_ok = Tools.uniBoolean(pil_ok_array.get(1));
                addl_info = new EDynArray(sbr.getArg(6));
            } catch (Exception ue) {
                // On failure, pil_ok and addl_info keep their earlier values.
                LOGGER.error("Failed to complete call to subroutine OE.CHK.PIL.", ue);
            }
        } else {
            EclipseSubroutine sub = new EclipseSubroutine("OE.CHK.PIL", 8);
            sub.setArg(0, order_mode);
            // No order ID is available here, so slot 1 is blank. The caller's stock branch and
            // info array fill slots 2 and 6.
            sub.setArg(1, "");
            sub.setArg(2, stk_br);
            sub.setArg(3, prod_id);
            sub.setArg(4, change_qty);
            sub.setArg(6, addl_info);
            sub.setArg(7, true);
            try {
                sub.call();
                pil_ok_array = new EDynArray(sub.getArg(5));
                pil_ok = pil_ok_array.toBoolean(1);
                addl_info = new EDynArray(sub.getArg(6));
            } catch (Exception ex) {
                LOGGER.error("Failed to complete call to subroutine OE.CHK.PIL.", ex);
            }
        }
        // The result is read right after showDialog, so it reflects the buttons only if that call
        // blocks until the pane closes.
        if (!pil_ok) {
            EclipseWindowController.showDialog(parent, this, true);
        }
        return pil_ok;

    }

    private boolean authPILChngBr() {
        EclipseWindowController.showDialog(parent, this, true);
        return pil_ok;
    }

    public void frameOpened(EclipseFrameEvent ev) {
    }

    public void initContent() {
        String message = "You are about to affect inventory levels with greater";
        // addl_info positions read here: 1 and 5 are summed as PIL, 2 is multiplied by 30 for
        // demand, 3 is the days threshold, 4 is the days supply and 9 is an optional branch.
        mdays = addl_info.toString(3);
        String message2 = "than " + mdays + " days supply for";
        String br = addl_info.toString(9);
        if (!br.isEmpty())
            message2 += " branch " + br + ",";
        message2 += " product # " + prod_id;
        // The first two sub-values of the description's first value become the two description
        // lines.
        String message3 = prod_desc.toString(1,1);
        String message4 = prod_desc.toString(1,2);

        JPanel toppanel = new JPanel(new GridLayout(4, 1));
        toppanel.add(new JLabel(message));
        toppanel.add(new JLabel(message2));
        toppanel.add(new JLabel(message3));
        toppanel.add(new JLabel(message4));
        toppanel.setBorder(BorderFactory.createTitledBorder(""));

        NumberInput pil_input = new NumberInput("pilinput", 0, true);
        pil_input.setEditable(false);
        NumberInput demand_input = new NumberInput("demandinput", 2, true);
        demand_input.setEditable(false);

        InputField days_supply = new InputField("dayssubply");
        days_supply.setEditable(false);
        ((DefaultInputEditor) days_supply.getEditor()).setHorizontalAlignment(JTextField.RIGHT);

        int pil = 0;
        double demand = 0;
        try {
            // Example: positions 1, 5 and 2 holding "40", "10" and "2.5" show a PIL of 50 and a
            // demand of 75.0.
            pil = Integer.parseInt(addl_info.toString(1));
            pil = pil + Integer.parseInt(addl_info.toString(5));

            demand = Double.parseDouble(addl_info.toString(2)) * 30;

        } catch (NumberFormatException n) {
            // Parsing stops at the first bad number. A bad position 5, for instance, leaves PIL at
            // the position 1 value and demand at 0.
            LOGGER.error("Failed to convert string to a double.", n);
        }
        String dsup = addl_info.toString(4);
        // The subroutine's 999999 is shown as Infinite.
        if (dsup.equals("999999"))
            dsup = "Infinite";
        pil_input.setValue("" + pil);
        demand_input.setValue("" + demand);
        days_supply.setValue(dsup);

        InputPanel centerpanel = new InputPanel();
        centerpanel.add("PIL ", pil_input);
        centerpanel.add("Demand", demand_input);
        centerpanel.add("Days Supply", days_supply);
        centerpanel.setBorder(BorderFactory.createTitledBorder(""));

        JPanel mainpanel = new JPanel(new BorderLayout());

        mainpanel.add(centerpanel, BorderLayout.CENTER);

        // Credential fields appear only for users without the override key. qty_flag arms the
        // two-step MSPO unlock in actionPerformed.
        if (!entry_ok) {
            qty_flag = true;
            JPanel auth_panel = new JPanel(new GridBagLayout());
            GridBagConstraints c = Tools.createConstraints();
            c.insets = new Insets(5, 5, 5, 5);
            user_input = new InputField("", new Validation("INITIALS", "MCU"), 10, true);

            password_input = new JPasswordField(14);
            // Lets Enter in the password field reach actionPerformed.
            password_input.addActionListener(this);
            auth_panel.setBorder(BorderFactory.createLoweredBevelBorder());
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0;
            auth_panel.add(new JLabel("Enter User ID"), c);
            c.gridx = 1;
            c.weightx = 1;
            auth_panel.add(user_input, c);
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 0;
            auth_panel.add(new JLabel("Authorized Password"), c);
            c.weightx = 1;
            c.gridx = 1;
            auth_panel.add(password_input, c);
            mainpanel.add(auth_panel, BorderLayout.SOUTH);
        }

        setLayout(new BorderLayout());
        add(toppanel, BorderLayout.NORTH);

        add(mainpanel, BorderLayout.CENTER);

        JPanel southpanel = new JPanel(new FlowLayout());
        EButton ok = new EButton("ok", "OK");
        ok.setMnemonic('O');
        EButton cancel = new EButton("cancel", "Cancel");
        cancel.setMnemonic('C');
        EButton inv_in = new EButton("inv", "Inventory Inquiry");
        inv_in.setMnemonic('I');
        EButton prod_maint = new EButton("prod maint", "Product Maintenance");
        prod_maint.setMnemonic('P');
        ok.addActionListener(this);
        cancel.addActionListener(this);
        inv_in.addActionListener(this);
        prod_maint.addActionListener(this);

        southpanel.add(ok);
        southpanel.add(cancel);
        southpanel.add(inv_in);
        southpanel.add(prod_maint);
        //add the southpanel below the password
        JPanel temp = new JPanel(new BorderLayout());
        temp.add(southpanel, BorderLayout.SOUTH);

        //Display a NumberInput on this dialog if it's an mspo
        if (original_addlinfo.get(1).equals("MSPO")) {
            qty_input = new NumberInput("oeQtyInput");
            // Locked until authorization, except for key holders, who can edit it at once with the
            // original quantity filled in.
            qty_input.setEditable(false);
            if (entry_ok) { //This person is already authorized
                qty_input.setEditable(true);
                qty_input.setValue(original_addlinfo.toString(5));
            }
            qty_input.setPreferredWidth(10);
            InputPanel qty_panel = new InputPanel();
            qty_panel.add("Quantity On Order", qty_input);
            temp.add(qty_panel, BorderLayout.NORTH);
        }
        add(temp, BorderLayout.SOUTH);

        setTitle("Inventory Adjustment");
    }

    private ContentPane parent;
    private NumberInput qty_input;
    private JPasswordField password_input;
    private InputField user_input;
    /**
     * True when the current session holds the override key, which skips the ID and password
     * prompt.
     */
    private boolean entry_ok;
    private boolean pil_ok;
    /**
     * Set in initContent for users without the key, and cleared after the first successful MSPO
     * authorization.
     */
    private boolean qty_flag;
    private EDynArray addl_info;
    private Ledger order;
    private String prod_id;
    private EDynArray prod_desc;
    private int change_qty;
    /**
     * Starts empty. It is replaced by the subroutine output and updated at positions 1 and 2 on
     * OK.
     */
    private EDynArray pil_ok_array = new EDynArray();
    private String key;
    private String mdays;
    private String order_mode;
    private String stk_br;
    /**
     * Empty for instances built without a ledger detail ID.
     */
    private String ldid = "";
    /**
     * The quantity at the first MSPO authorization. Later entries above it are refused.
     */
    private int chkqty;
    private String OldQty;
    /**
     * The caller's info as received, read for the MSPO marker at position 1 and the original
     * quantity at position 5.
     */
    private EDynArray original_addlinfo;
    private final static Logger LOGGER = Logger.getLogger((OECheckPIL.class));
}
