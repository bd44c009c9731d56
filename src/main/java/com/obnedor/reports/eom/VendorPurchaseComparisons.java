package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class VendorPurchaseComparisons extends AbstractReportPane {

    /**
     * These fields stay null until createInputPanel and createButtonPanel create them.
     */
    protected BranchInputField ven_br_input;
    protected BranchInputField purch_br_input;
    protected DateInput asof_input;
    protected InputField sortby_input;
    protected NumberInput lines_input;
    protected InputField currency_input;
    protected InputField calendar_input;
    protected EclipseRadioButton ship_from;
    protected EclipseRadioButton pay_to;
    protected EclipseRadioButton suppress_yes;
    protected EclipseRadioButton suppress_no;
    protected EclipseRadioButton include_yes;
    protected EclipseRadioButton include_no;

    public String getReportTitle() {
        return "Vendor Purchase Comparison Report";
    }

    public String getPhantomRoutine() {
        return "POE.PHR.VEND.COMPR";
    }

    public EDynArray getParameterList() {
        // The blank-home-branch flag is "1" when Yes is selected and empty otherwise.
        String use_blank_branch = "";
        if (include_yes.isSelected())
            use_blank_branch = "1";

        // The value is "Ship-From" unless Pay To is selected; the hyphenated spelling differs from
        // the button labels.
        String bill_ship = "Ship-From";
        if (pay_to.isSelected())
            bill_ship = "Pay-To";

        String suppress = "";
        if (suppress_yes.isSelected())
            suppress = "1";

        // The vendor branch input passes "1" to both the display and list calls, and the
        // purchasing branch input passes "2" to both.
        String br_disp1 = Tools.getBranchDisplayParameter(ven_br_input
                .getDisplayString(), "1", "1", "");
        String br_list1 = Tools.getBranchListParameter("1");

        String br_disp2 = Tools.getBranchDisplayParameter(purch_br_input
                .getDisplayString(), "2", "1", "");
        String br_list2 = Tools.getBranchListParameter("2");

        // The twelve values are joined in a fixed order: branch list 1, display 1, as-of, sort by,
        // calendar, branch list 2, display 2, blank-branch flag, bill/ship, lines, suppress,
        // currency. An empty value still takes its slot, so turning suppress off leaves two
        // delimiters side by side and the positions do not move.
        String tmp = br_list1 + "\u00fe" + br_disp1 + "\u00fe" + asof_input.getID()
                + "\u00fe" + sortby_input.getID() + "\u00fe"
                + calendar_input.getID() + "\u00fe" + br_list2 + "\u00fe"
                + br_disp2 + "\u00fe" + use_blank_branch + "\u00fe" + bill_ship
                + "\u00fe" + lines_input.getID() + "\u00fe" + suppress + "\u00fe"
                + currency_input.getID();

        return new EDynArray(tmp);
    }

    /**
     * The checks run in order, and only the first empty field gets focus and a beep; lines,
     * currency, sort and calendar are not checked.
     */
    public boolean runReportAllowed() {
        if (ven_br_input.getID().equals("")) {
            ven_br_input.requestFocus();
            java.awt.Toolkit.getDefaultToolkit().beep();
            return false;
        } else if (purch_br_input.getID().equals("")) {
            purch_br_input.requestFocus();
            java.awt.Toolkit.getDefaultToolkit().beep();
            return false;
        } else if (asof_input.getID().equals("")) {
            asof_input.requestFocus();
            java.awt.Toolkit.getDefaultToolkit().beep();
            return false;
        }

        return true;
    }

    /**
     * Lays out the input fields and the option button panels.
     */

    public void buildComponents() {
        // Inputs fill the centre and the radio panels sit on the east side; pack runs after both
        // are added so sizing includes them.
        setLayout(new BorderLayout());

        add(createInputPanel(), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.EAST);
        pack();
    }

    protected JPanel createInputPanel() {
        ven_br_input = new BranchInputField("Branch", 15, true, false);
        ven_br_input.setAsInitialIDField(true);
        purch_br_input = new BranchInputField("Purchase Branch", 15, true, false);
        asof_input = new DateInput("As of Date", true);
        // Sort By is checked against its listed choices and starts at "Vendor", and Calendar
        // starts at "Fiscal".
        sortby_input = new InputField("Sort By", new DataValidation(",Vendor,MTD$,YTD$,LYTD$"), -1, true);
        lines_input = new NumberInput("Lines");
        currency_input = new CurrencyInputField("Currency", true, false);
        calendar_input = new InputField("Calendar", new DataValidation(",Calendar,Fiscal"), -1, false);
        calendar_input.setValue("Fiscal");

        // The as-of date starts at the current date, so that required check passes unless the user
        // clears it.
        asof_input.setDate(Calendar.getInstance().getTime());
        sortby_input.setValue("Vendor");

        InputPanel panel = new InputPanel();
        panel.add("Vendor Home Branch", ven_br_input);
        panel.add("Purchasing Branch", purch_br_input);
        panel.add("As Of Date", asof_input);
        panel.add("Sort By", sortby_input);
        panel.add("Only Show Top", lines_input);
        panel.add("Report Currency", currency_input);
        panel.add("Calendar/Fiscal", calendar_input);
        return panel;
    }

    protected JPanel createButtonPanel() {
        ship_from = new EclipseRadioButton("Vendor Level", "Ship From");
        pay_to = new EclipseRadioButton("Vendor Level", "Pay To");
        // Each pair gets its own ButtonGroup, so only one of the two can be selected.
        ButtonGroup bg2 = new ButtonGroup();
        bg2.add(ship_from);
        bg2.add(pay_to);
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p2.add(ship_from);
        p2.add(pay_to);
        // Pay To starts selected, so getParameterList sends "Pay-To" by default.
        pay_to.setSelected(true);
        p2.setBorder(BorderFactory.createTitledBorder(""));

        suppress_yes = new EclipseRadioButton("No Activity", "Yes");
        suppress_no = new EclipseRadioButton("No Activity", "No");
        ButtonGroup bg3 = new ButtonGroup();
        bg3.add(suppress_yes);
        bg3.add(suppress_no);
        JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p3.add(suppress_yes);
        p3.add(suppress_no);
        // Suppress Yes starts selected, so the suppress value defaults to "1".
        suppress_yes.setSelected(true);
        p3.setBorder(BorderFactory.createTitledBorder("Suppress Accounts With No Activity"));
        // The preferred size is read after the buttons and titled border are added, then widened
        // by 100 pixels at the same height.
        Dimension d = p3.getPreferredSize();
        p3.setPreferredSize(new Dimension((int) d.getWidth() + 100,
                (int) d.getHeight()));

        include_yes = new EclipseRadioButton("Blank Home Branch", "Yes");
        include_no = new EclipseRadioButton("Blank Home Branch", "No");
        ButtonGroup bg4 = new ButtonGroup();
        bg4.add(include_yes);
        bg4.add(include_no);
        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(include_yes);
        p4.add(include_no);
        // No starts selected, so the blank-home-branch flag defaults to empty.
        include_no.setSelected(true);
        p4.setBorder(BorderFactory.createTitledBorder("Include Blank Home Branch"));

        // One constraints object is reused, changing only gridy, so the three panels stack in a
        // single column in rows 0 to 2.
        JPanel bp = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        bp.add(p2, gc);
        gc.gridy = 1;
        bp.add(p3, gc);
        gc.gridy = 2;
        bp.add(p4, gc);

        return bp;
    }

}
