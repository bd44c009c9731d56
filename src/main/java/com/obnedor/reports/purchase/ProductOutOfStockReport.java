/*
 * Builds the product out-of-stock tracking report pane and turns its inputs into a nine-slot
 * parameter array for PRD.PHR.STOCK.OUT; three of those slots are nested arrays. buildComponents
 * creates the inputs, sets their defaults and places a product-selection panel beside an
 * out-of-stock options panel. A Rank Selection menu opens a rank dialog through actionPerformed
 * and keeps the result in rankData, which getParameterList reads later. runReportAllowed only
 * checks that each count of days or times has a month window with it.
 */
package com.obnedor.reports.purchase;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.RankInput;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

public class ProductOutOfStockReport extends AbstractReportPane implements InputChangeListener
{
    protected BranchInputField branch;

    protected InputField status, buyer, sortby;

    protected SelectionComboInput selectInput;

    protected EclipseCheckBox pagebreak;

    protected NumberInput daysOut, days, daysInMonths, times, timesInMonths;

    /**
     * Starts as an empty EDynArray in buildComponents and is replaced only when the rank dialog
     * ends with OK. Its attributes 1 and 2 become the ranks parameter.
     */
    protected EDynArray rankData;

    private static final long serialVersionUID = 14726403602971L;

    protected final Validation plineValidation = new Validation("PRICE.LINE,1", "MCU");

    protected final Validation blineValidation = new Validation("BUY.LINE,1", "MCU");

    public ProductOutOfStockReport()
    {
        super(AbstractReportPane.NO_SELECTION_TYPE);
    }

    @Override
    public boolean runReportAllowed()
    {
        // A count without a window is rejected. For example, days = 3 with months blank shows the
        // message, moves focus to the months box and returns false. A window without a count, or
        // both blank, passes.
        if(!days.getID().equals("") && daysInMonths.getID().equals(""))
        {
            showErrorMsg("You must enter number of months.");
            daysInMonths.requestFocus();
            return false;
        }
        if(!times.getID().equals("") && timesInMonths.getID().equals(""))
        {
            showErrorMsg("You must enter number of months.");
            timesInMonths.requestFocus();
            return false;
        }
        // There is no checkRequiredFields call, so these two pairings are the only cases that
        // return false.
        return true;
    }

    @Override
    public EDynArray getParameterList()
    {
        EDynArray params = new EDynArray();
        EDynArray oos = new EDynArray();
        EDynArray select = new EDynArray();

        EDynArray ranks = new EDynArray();

        // Attribute 1 of oos holds the five out-of-stock numbers in order: days out, the days
        // count, its months, the times count, its months.
        oos.append(1, 1, daysOut.getID());
        oos.append(1, 2, days.getID());
        oos.append(1, 3, daysInMonths.getID());
        oos.append(1, 4, times.getID());
        oos.append(1, 5, timesInMonths.getID());
        // The select-by pair is sent only when an ID was entered; otherwise slot 6 is an empty
        // array. The choice name goes first, then the ID.
        if(!selectInput.getCurrentFieldID().equals(""))
        {
            select.append(1, selectInput.getCurrentSelectionValue());
            select.append(1, selectInput.getCurrentFieldID());
        }
        // Only the first two attributes of rankData are sent, each in its string form.
        ranks.append(1, rankData.get(1).toString());
        ranks.append(1, rankData.get(2).toString());

        String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();

        params.append(1, br_list);
        params.append(2, br_disp);
        params.append(3, status.getID());
        params.append(4, ranks);
        params.append(5, buyer.getID());
        params.append(6, select);
        params.append(7, sortby.getID());
        params.append(8, pagebreak.isSelected() ? "Yes" : "No");
        params.append(9, oos);
        return params;
    }

    // Opens the rank selection dialog and keeps the chosen rank data
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        if(evt.getActionCommand().equals("Product Rank Selection"))
        {
            RankInput rankInfo = new RankInput(rankData);
            // The current rankData is handed to the dialog, and only an OK result copies its
            // criteria back. Cancelling therefore keeps the previous ranks.
            String dialog = EclipseWindowController.showDialog(this, rankInfo, true); 
            if(dialog.equals("OK"))
                rankData = rankInfo.getSelectionCriteria();
        }
    }

    protected void buildComponents()
    {
        // The inputs must exist before the defaults below are set and before the panels that place
        // them are built.
        buildInputs();
        status.setValue("Stock");
        sortby.setValue("Branch");
        // Matches the minimum of 1 that buildInputs sets on daysOut.
        daysOut.setValue("1");

        rankData = new EDynArray();
        setLayout(new BorderLayout());
        Box all_items = new Box(BoxLayout.X_AXIS);
        all_items.add(buildMainPanel());
        all_items.add(buildOptionsPanel());
        add(all_items);

    }

    protected String getPhantomRoutine()
    {
        return "PRD.PHR.STOCK.OUT";
    }

    protected String getReportTitle()
    {
        return "Product Out of Stock Tracking Report";
    }

    @Override
    protected JMenu[] createAdditionalMenus()
    {
        // The array's runtime type is EMenu[], so it can hold only EMenu elements, and the cast on
        // the next line always holds.
        JMenu[] extra_menus = new EMenu[1];
        extra_menus[0] = new EMenu("Rank Selection", 'R');
        ((EMenu) extra_menus[0]).addItem("Product Rank Selection", 'R', 0, this);
        return extra_menus;
    }

    // ***********************************************************
    // Private Methods
    // ***********************************************************

    private void buildInputs()
    {
        branch = new BranchInputField("Branch", 20, 1, false, false);
        ControlValidation prodStatusVal = new ControlValidation("PROD.STATUS");
        status = new InputField("Product Status", prodStatusVal, 20, true, "Product Status", "");
        buyer = new InputField("Buyer", new Validation("INITIALS", "MCU"), 20, true, "Buyers", "");
        EDynArray selections = new EDynArray();
        selections.append("Buy Line");
        selections.append("Price Line");
        // vals and multiTitles line up by index with selections. Index 0 is Buy Line with
        // blineValidation and "Buy Lines", and index 1 is Price Line with plineValidation and
        // "Price Lines".
        Validation vals[] = { blineValidation, plineValidation };
        String multiTitles[] =
        { "Buy Lines", "Price Lines" };
        selectInput = new SelectionComboInput("select_input", selections, "Select By", vals, true,
                multiTitles);
        selectInput.getInputField().setHelpID("buy_price_line_select");
        sortby = new InputField("SortBy", new DataValidation(
                ",Branch,Buy/Price Line,Buyer,Descending Hits"), 20, true);
        pagebreak = new EclipseCheckBox("Page Break", "Page Break", false);
        daysOut = new NumberInput("DaysOut");
        daysOut.setMinimumRange(1.0);
        daysOut.setPreferredWidth(5);
        days = new NumberInput("DaysInLastMonths");
        days.setPreferredWidth(5);
        daysInMonths = new NumberInput("MonthsSelection");
        daysInMonths.setPreferredWidth(5);
        times = new NumberInput("TimesInLastMonths");
        times.setPreferredWidth(5);
        timesInMonths = new NumberInput("timesSelection");
        timesInMonths.setPreferredWidth(5);
    }

    private InputPanel buildMainPanel()
    {
        InputPanel main = new InputPanel();
        main.add("Branch/Territory", branch);
        main.add("Product Status", status);
        main.add("Buyer", buyer);
        // The combo box takes the label's place in front of the shared input field.
        main.add(selectInput.getSelectionBox(), selectInput.getInputField());
        main.add("Sort By", sortby);
        main.add("", pagebreak);
        main.setBorder(BorderFactory.createTitledBorder("Product Selection"));
        return main;
    }

    private InputPanel buildOptionsPanel()
    {
        InputPanel options = new InputPanel();

        JLabel text = new JLabel("Number of Days Out in Demand Period");

        // Each count and month box is paired with a unit word, so the rows read like "More than
        // [n] days" and "In the past [m] months".
        JPanel a = createSpecialPanel(days, "days");
        JPanel b = createSpecialPanel(daysInMonths, "months");
        JPanel c = createSpecialPanel(times, "times");
        JPanel d = createSpecialPanel(timesInMonths, "months");
        options.add(text);
        options.add("Greater or Equal to", daysOut);
        options.addSeparator();
        options.add("More than", a);
        options.add("In the past", b);
        options.addSeparator();
        options.add("More than", c);
        options.add("In the past", d);
        options.setBorder(BorderFactory.createTitledBorder("Out of Stock Options"));
        return options;
    }

    private InputPanel createSpecialPanel(InputField input, String label)
    {
        InputPanel d = new InputPanel();
        // Two equal cells hold the number field on the left and the unit label on the right.
        d.setLayout(new GridLayout(1, 2));
        d.add(input);
        d.add(new JLabel(" " + label));
        return d;
    }

    
    private void showErrorMsg(String msg)
    {
        // Uses a fixed "Error" title, whatever the pane's title is.
        EclipseOptionPane.showErrorMessage("reportError", this, msg, "Error");
    }
}
