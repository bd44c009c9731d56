/*
 * Builds the product backorder report panel and turns its selections into an eight-slot parameter
 * array for POE.PHR.BO. buildComponents creates every input and must run before getParameterList,
 * which reads those fields directly. The branch is the only field this class registers as
 * required, and runReportAllowed checks it. Three sets of mutually exclusive radio buttons (price
 * line break, overcommit and non-stock) each map to one slot through an if-else chain, and two
 * checkboxes fill the last two slots.
 */
package com.obnedor.reports.purchase;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;

// ****************************************************************************
//ProductBackorderReport class creates the Product Backorder Report panel.
// ****************************************************************************
public class ProductBackorderReport extends AbstractReportPane implements ActionListener
{
    /**
     * Registered as required and as the initial ID field. getParameterList uses only its display
     * string; the branch list itself comes from Tools.
     */
    private BranchInputField branch_input; // Branch Records

    /**
     * Its ID, not its display text, is sent in slot 3.
     */
    private InputField price_line_input; // Price Lines

    /**
     * Its isSelected() boolean fills slot 7.
     */
    private EclipseCheckBox incNegOHCBox; // Include Negatives

    /**
     * Its isSelected() boolean fills slot 8.
     */
    private EclipseCheckBox dispPrcCBox; // Display Prices

    /**
     * With the next two, this holds the price line break choice, sent as N, Y or P in slot 6.
     */
    private EclipseRadioButton price_line_no;

    private EclipseRadioButton price_line_yes;

    private EclipseRadioButton price_line_page; // Page Indicator

    private EclipseRadioButton overcommit_all;

    private EclipseRadioButton overcommit_asof_ship;

    private EclipseRadioButton overcommit_asof_today;

    private EclipseRadioButton nonstock_include;

    private EclipseRadioButton nonstock_exclude;

    private EclipseRadioButton nonstock_only;

    // ****************************************************************************
    // Constructor
    // ****************************************************************************
    public ProductBackorderReport()
    {
        super(AbstractReportPane.NO_SELECTION_TYPE);
    }

    // ****************************************************************************
    // buildComponents method
    //
    // This met determines how the panel will be formatted
    // ****************************************************************************
    public void buildComponents()
    {
        // BRANCH INPUT
        branch_input = new BranchInputField("Branch", 16, true); // create new
                                                                    // Input
                                                                    // Field
                                                                    // with ID,
                                                                    // Length,
                                                                    // and
                                                                    // Required
        branch_input.setAsInitialIDField(true);
        addRequiredField(branch_input, "Please enter a branch."); // Return
                                                                    // error if
                                                                    // field is
                                                                    // not filled
                                                                    // in.

        price_line_input = new InputField("Price Line", new Validation("F:PRICE.LINE", "MCU"),
                20, true, "Price Lines", "PLINES"); // create new price line
                                                    // input field

        incNegOHCBox = new EclipseCheckBox("Include Negatives Checkbox",
                "Include Negative On-Hands Without Future Commitments?", true); // set
                                                                                // checkbox
                                                                                // field
        dispPrcCBox = new EclipseCheckBox("Display Price Checkbox", "Display Price?"); // set
                                                                    // checkbox

        price_line_no = new EclipseRadioButton("Price Line Break", "No", true);
        // The ButtonGroup below makes these exclusive, not the shared first constructor argument.
        // The Page button has a different one and still belongs to the same group.
        price_line_yes = new EclipseRadioButton("Price Line Break", "Yes", false);
        price_line_page = new EclipseRadioButton("Price Line Page", "Page", false);

        // A Swing ButtonGroup allows at most one selected member, so choosing Yes deselects No.
        ButtonGroup price_line_disp = new ButtonGroup();
        price_line_disp.add(price_line_no);
        price_line_disp.add(price_line_yes);
        price_line_disp.add(price_line_page);

        // create three new radio buttons and put them in a button group
        // (Price Line Break) mutually exclusive

        InputPanel price_line_disp_panel = new InputPanel();
        // A titled border frames each group so its three buttons read as one setting.
        price_line_disp_panel.setBorder(BorderFactory.createTitledBorder("Price Line Break"));
        price_line_disp_panel.add(price_line_no); // add radio buttons
        price_line_disp_panel.add(price_line_yes);
        price_line_disp_panel.add(price_line_page);

        // OVERCOMMIT
        overcommit_all = new EclipseRadioButton("Overcommit", "All", true);
        overcommit_asof_ship = new EclipseRadioButton("Overcommit", "As of Ship Date", false);
        overcommit_asof_today = new EclipseRadioButton("Overcommit", "As of Today", false);

        ButtonGroup overcommit_disp = new ButtonGroup();
        overcommit_disp.add(overcommit_all);
        overcommit_disp.add(overcommit_asof_ship);
        overcommit_disp.add(overcommit_asof_today);

        // create three new radio buttons and put them in a button group
        // (Overcommit)mutually exclusive

        InputPanel overcommit_disp_panel = new InputPanel(); // add Radio
                                                                // Buttons, and
                                                                // add proper
                                                                // grouping
        overcommit_disp_panel.setBorder(BorderFactory.createTitledBorder("Overcommited"));
        overcommit_disp_panel.add(overcommit_all);
        overcommit_disp_panel.add(overcommit_asof_ship);
        overcommit_disp_panel.add(overcommit_asof_today);

        // NON-STOCK RADIO BUTTONS
        nonstock_include = new EclipseRadioButton("Nonstock", "Include", true);
        nonstock_exclude = new EclipseRadioButton("Nonstock", "Exclude", false);
        nonstock_only = new EclipseRadioButton("Nonstock", "Only", false);

        // The same one-of-three rule applies to the non-stock choice.
        ButtonGroup nonstock_disp = new ButtonGroup();
        nonstock_disp.add(nonstock_include);
        nonstock_disp.add(nonstock_exclude);
        nonstock_disp.add(nonstock_only);

        // create three new radio buttons and put them in a button group
        // ("Non-Stock") mutually exclusive

        InputPanel nonstock_disp_panel = new InputPanel(); // add Radio Buttons,
                                                            // and add proper
                                                            // grouping
        nonstock_disp_panel.setBorder(BorderFactory.createTitledBorder("Non-Stock"));
        nonstock_disp_panel.add(nonstock_include);
        nonstock_disp_panel.add(nonstock_exclude);
        nonstock_disp_panel.add(nonstock_only);

        // The top area stacks branch, price line and the two checkboxes in one InputPanel.
        InputPanel a_panel = new InputPanel();
        a_panel.add("Branch/Territory", branch_input);
        a_panel.add("Price Line", price_line_input);
        a_panel.add(incNegOHCBox);
        a_panel.add(dispPrcCBox);

        // Radio Button options

        InputPanel b_panel = new InputPanel();
        // One row of three equal cells places the three bordered radio panels side by side, in the
        // order they are added.
        b_panel.setLayout(new GridLayout(1, 3));
        b_panel.add(price_line_disp_panel);
        b_panel.add(overcommit_disp_panel);

        // Added last, so it takes the third grid cell.
        b_panel.add(nonstock_disp_panel);

        // North gets the top area at its preferred height, and Center gives the radio row the
        // remaining space.
        setLayout(new BorderLayout());
        add(a_panel, BorderLayout.NORTH);
        add(b_panel, BorderLayout.CENTER);

    }

    public String getPhantomRoutine()
    {
        return "POE.PHR.BO"; // The name of the phantom routine called by this
                                // report.
    }

    public String getReportTitle()
    {
        return "Product Backorder Report"; // Name of the report.
    }

    public EDynArray getParameterList()
    {

        // The array is built fresh on each call from the current input states, so nothing is
        // cached between runs.
        String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();

        EDynArray u = new EDynArray();
        u.set(1, br_list);
        u.set(2, br_disp);
        u.set(3, price_line_input.getID());
        // add the branch display option parameters at the beginning of the
        // user's selected options.

        if(overcommit_all.isSelected()) u.set(4, "All");
        else
            if(overcommit_asof_ship.isSelected())
                u.set(4, "Overcommits");
            else
                if(overcommit_asof_today.isSelected()) u.set(4, "Overcommits as of Today");

        // Slot 5 carries the non-stock word unchanged and follows the same unset rule as slot 4.
        if(nonstock_include.isSelected()) u.set(5, "Include");
        else
            if(nonstock_exclude.isSelected())
                u.set(5, "Exclude");
            else
                if(nonstock_only.isSelected()) u.set(5, "Only");

        // Slot 6 gets N, Y or P for No, Yes or Page; for example, picking Page sends "P".
        if(price_line_no.isSelected()) u.set(6, "N");
        else
            if(price_line_yes.isSelected())
                u.set(6, "Y");
            else
                if(price_line_page.isSelected()) u.set(6, "P");

        // Slots 7 and 8 receive the raw booleans from the checkboxes, and EDynArray decides how
        // they are stored.
        u.set(7, incNegOHCBox.isSelected());
        u.set(8, dispPrcCBox.isSelected());
        return u;
    }

    /**
     * This class registers only the branch with addRequiredField.
     */
    public boolean runReportAllowed()
    {
        return checkRequiredFields(); // verifies that all the required fields
                                        // have a value.
    }

}
