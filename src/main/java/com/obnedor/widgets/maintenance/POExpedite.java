/*
 * Builds the PO expedite search form. It has a left column of branch, directs, writer and vendor
 * inputs, a center column of type, debits and the two dates, and a right grid for customers
 * waiting, expected days and EDI 855, all inside one bordered panel at the top. The constructor
 * creates every field through createSearchInfoPanel, so they exist before getParameters or
 * loadData run. getParameters writes each field under a fixed key, turning VM separators into
 * commas and saving date display strings beside their IDs. loadData reads the same keys back,
 * restoring the vendor name and normalizing the waiting flag.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Parameter panel for the PO Expedite widget.
 */
public class POExpedite extends AbstractWidgetParamPanel {
    private static final long serialVersionUID = 1L;

    /**
     * The field stays null until createSearchInfoPanel, called from the constructor, assigns it.
     */
    private BranchInputField branch_field;

    private InputField directs_field;

    private InputField writer_field;

    private InputField vendor_field;

    private InputField type_field;

    private InputField edi_855_field;

    private DateInput exp_date_field;

    private DateInput ord_date_field;

    private InputField waiting_field;

    private NumberInput days_field;

    private InputField debits_field;

    public POExpedite() {
        setLayout(new BorderLayout());
        add(createSearchInfoPanel(), BorderLayout.NORTH);
    }

    protected JPanel createSearchInfoPanel() {
        String s = "ALL" + EDynArray.VM + "New Items" + EDynArray.VM + "Expedited";
        // The type list gains "Unprinted" only when the user holds this authorization key, so the
        // choices differ per user.
        if (Authorization.checkKey("POE.OPEN.ORDER.PRINT"))
            s = s + EDynArray.VM + "Unprinted";
        EDynArray types = new EDynArray(s);

        branch_field = new BranchInputField("Branch", 12, true, true, false);
        branch_field.setAsInitialIDField(true);
        // Directs, debits and EDI 855 share one option list; directs and EDI 855 default to
        // Include, while debits gets no default.
        directs_field = new InputField("Directs", new DataValidation(",Include,Exclude,Only"), 20, true);
        directs_field.setValue("Include");
        type_field = new InputField("Type", new DataValidation(types, types), 20, true);
        exp_date_field = new DateInput("Expected Date", true);
        ord_date_field = new DateInput("Order Date", true);
        waiting_field = new InputField("Customers Waiting", new YNValidation(), 10, true);
        // The EDynArray holds ID 1 and display Yes separated by FM, the same pair loadData sets
        // when "wait only" is true.
        waiting_field.setValue(new EDynArray("1" + EDynArray.FM + "Yes"));
        writer_field = new InputField("Writer", new Validation("S:VERF.USER.ID", "MCU"), 20, true, "Writers", "");
        vendor_field = new InputField("Vendor", new VendorValidation(), 20, true, "Vendors", "");
        days_field = new NumberInput("Expected Days");
        debits_field = new InputField("Debits", new DataValidation(",Include,Exclude,Only"), 20, true);
        days_field.setPreferredWidth(5);
        // Expected days defaults to 0 and type to ALL.
        days_field.setValue("0");
        type_field.setPreferredWidth(7);
        type_field.setValue("ALL");
        edi_855_field = new InputField("edi855", new DataValidation(",Include,Exclude,Only"), 20, true);
        edi_855_field.setValue("Include");

        // Puts the number input beside a "Days" caption, with a blank label as spacing.
        Box days_box = Box.createHorizontalBox();
        days_box.add(days_field);
        days_box.add(new JLabel("  "));
        days_box.add(new JLabel("Days"));

        // left
        InputPanel rp = new InputPanel();
        // A hand-built label is used so mnemonic B moves focus to the branch field.
        JLabel lb = new JLabel("Branch/Territory/All");
        lb.setDisplayedMnemonic('B');
        lb.setLabelFor(branch_field);
        rp.add(lb, branch_field);

        rp.add("Directs", directs_field);
        rp.add("Writer", writer_field);
        rp.add("Vendor", vendor_field);

        // center
        InputPanel cp = new InputPanel();
        cp.add("Type", type_field);
        cp.add("Debits", debits_field);
        cp.add("Order Date", ord_date_field);
        cp.add("Expected Date", exp_date_field);
        cp.add(new JLabel(" "));

        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        // Each label spans three columns and each value two, with values always starting at column
        // 5.
        gc.gridwidth = 1;
        gc.gridy = 0;
        gc.weightx = 0;
        gc.gridx = 0;
        gc.gridwidth = 3;
        p.add(new JLabel("Only Items With Customers Waiting"), gc);
        gc.gridwidth = 2;
        // Weight 1 on the value cells gives them the extra width; labels stay at 0.
        gc.weightx = 1;
        gc.gridx = 5;
        p.add(waiting_field, gc);
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 1;
        // gridx is reset to 0 and then moved to 2, so this label covers columns 2 to 4, while the
        // first row's label covers 0 to 2.
        gc.gridx += 2;
        gc.weightx = 0;
        gc.gridwidth = 3;
        p.add(new JLabel("Sales Orders Expected Within"), gc);
        gc.gridx = 5;
        gc.weightx = 1;
        gc.gridwidth = 2;
        p.add(days_box, gc);
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 1;
        gc.gridx += 2;
        gc.weightx = 0;
        gc.gridwidth = 3;
        p.add(new JLabel("EDI 855 Received"), gc);
        gc.gridx = 5;
        gc.weightx = 1;
        gc.gridwidth = 2;
        p.add(edi_855_field, gc);

        // The three parts sit west, center and east, and the constructor places the whole panel at
        // the top.
        JPanel mp = new JPanel(new BorderLayout());
        mp.add(rp, BorderLayout.WEST);
        mp.add(cp, BorderLayout.CENTER);
        mp.add(p, BorderLayout.EAST);
        mp.setBorder(BorderFactory.createTitledBorder(""));

        return mp;
    }

    @Override
    public WidgetParameters getParameters() {
        WidgetParameters params = new WidgetParameters();
        // VM separators become commas; loadData converts them back.
        params.addParameter("branch", branch_field.getID().replace((EDynArray.VM), ','));
        params.addParameter("type", type_field.getID());
        params.addParameter("expire date", exp_date_field.getID());
        // Display strings are saved beside the date IDs so loadData can restore both without
        // recomputing the display.
        params.addParameter("expire date display", exp_date_field.getDisplayString());
        params.addParameter("directs", directs_field.getID());
        params.addParameter("wait only", waiting_field.getID());
        params.addParameter("writers", writer_field.getID().replace(EDynArray.VM, ','));
        params.addParameter("expire days", days_field.getID());
        params.addParameter("select vendors", vendor_field.getID().replace(EDynArray.VM, ','));
        params.addParameter("order date", ord_date_field.getID());
        params.addParameter("order date display", ord_date_field.getDisplayString());
        params.addParameter("debits", debits_field.getID());
        // loadData checks this value for ALL to choose how to restore the branch field.
        params.addParameter("display branch", branch_field.getDisplayString());
        params.addParameter("edi 855", edi_855_field.getID());
        return params;
    }

    @Override
    public void loadData(WidgetParameters param) {
        // Each date is restored in two steps, its ID and then its saved display string.
        ord_date_field.setID(param.getNonNullParamValue("order date"));
        ord_date_field.setDisplayString(param.getNonNullParamValue("order date display"));
        vendor_field.setValue(param.getNonNullParamValue("select vendors").replace(',', EDynArray.VM));
        // The name lookup runs only when Tools.isNumeric accepts the vendor ID. A null record
        // becomes an empty EDynArray so the toBoolean check can handle it, and the display changes
        // only when that check passes.
        if (Tools.isNumeric(vendor_field.getID())) {
            EDynArray e = Tools.readRecord("ENTITY", vendor_field.getID(), 1);
            if (e == null) {
                e = new EDynArray();
            }
            if (e.toBoolean()) {
                vendor_field.setDisplayString(e.toString(1, 1, 1));
            }
        }
        days_field.setValue(param.getNonNullParamValue("expire days"));
        writer_field.setValue(param.getNonNullParamValue("writers").replace(',', EDynArray.VM));
        directs_field.setValue(param.getNonNullParamValue("directs"));
        exp_date_field.setID(param.getNonNullParamValue("expire date"));
        exp_date_field.setDisplayString(param.getNonNullParamValue("expire date display"));
        type_field.setValue(param.getNonNullParamValue("type"));
        debits_field.setValue(param.getNonNullParamValue("debits"));
        edi_855_field.setValue(param.getNonNullParamValue("edi 855"));

        // equalsIgnoreCase also matches "all"; the stored text is passed to the field unchanged.
        if (param.getNonNullParamValue("display branch").equalsIgnoreCase("ALL"))
            branch_field.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
        else
            branch_field.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', (EDynArray.VM))));

        // Whatever form "wait only" was saved in, Tools.uniBoolean reduces it to exactly ID 1 with
        // Yes, or ID 0 with No.
        if (Tools.uniBoolean(param.getNonNullParamValue("wait only"))) {
            waiting_field.setID("1");
            waiting_field.setDisplayString("Yes");
        } else {
            waiting_field.setID("0");
            waiting_field.setDisplayString("No");
        }
    }

    @Override
    public boolean windowCloseAllowed(ContentPane contentPane) {
        // An empty branch refuses the close without showing a message or moving focus.
        if (branch_field.getID().equals(""))
            return false;
        return true;
    }
}
