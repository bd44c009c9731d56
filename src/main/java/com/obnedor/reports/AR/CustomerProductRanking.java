package com.obnedor.reports.AR;

import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * Constructor screen for Customer and Product specific rankings.
 */
public class CustomerProductRanking extends AbstractReportPane
                                    implements InputChangeListener,
                                               ActionListener
{
    //Inputs
    private InputField ranking_id; //Ranking Id input
    private InputField customer; //Customer ID input field
    private InputField price_line; //Price line input field;
    private EclipseRadioButtonGroup part_num; // Products without customer part number

    //Tables
    private EclipseTable rank_method_table; //Ranking methods table
    private EclipseTable rank_break_table; //Ranking breaks table

    private EDynArray old_rank_record = new EDynArray(); // Initially empty

    /**
     * Creates a new customer product ranking pane.
     */
    public CustomerProductRanking() {
        super(AbstractReportPane.NO_SELECTION_TYPE);
    }

    /**
     * Returns the Phantom routine
     * @return the Phantom routine
     */
    protected String getPhantomRoutine() {
        // Names the host routine that produces this report from the parameter list built by
        // getParameterList.
        return "CUS.PRD.PH.RANKING";
    }

    /**
     * Returns the title of the report.
     * @return the title of the report
     */
    protected String getReportTitle() {
        return "Customer Product Ranking Report";
    }

    /**
     * Returns whether or not to allow the Runreport function
     * @return true if the customer, the first ranking method and valid
     *         breakpoints are entered
     */
    protected boolean runReportAllowed() {
        if (customer.getID().equals("")) {
           showErrorMsg("Customer Field", customer);
           return false;
        }

        EDynArray data = rank_method_table.getData();

        // Only row 1 is required. Column 2 holds the method and column 3 the Global flag, so
        // leaving either blank on the first rank blocks the run. Rows 2 and 3 may stay empty.
        if (data.get(1,2).equals("") || data.get(1,3).equals(""))
        {
            showErrorMsg("Ranking Method #1", rank_method_table);
            return false;
        }

        if (! validateRankingPercent())
            return false;

        return true;
    }

    /**
     * Verifies that the breakpoints equal 100%
     */
    private boolean validateRankingPercent () {
        EDynArray data = rank_break_table.getData();

        // The total is compared exactly with 100, so 60+40 passes while 99 or 101 fails. Blank
        // cells count as 0. A non-numeric cell makes new Integer throw NumberFormatException
        // instead of returning false.
        int total = 0;
        String rowValue = null;
        for (int i = 0; i < rank_break_table.getRowCount(); i++) {
            // Rows and columns of EDynArray are 1-based, which is why the table row index i is
            // shifted by one. Column 2 is the Percentage column.
            rowValue = data.get(i + 1, 2, 1).toString();

            if (rowValue.equals(""))
                rowValue = "0";

            total += new Integer(rowValue).intValue();
        }

        if (total != 100) {
            EclipseOptionPane.showErrorMessage("validateRankingPercent",
                                               this, "Ranking Breakpoints must equal 100!");
            rank_break_table.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * This report has menus that need to be externally added.
     * @return true always.
     */
    public boolean hasExternalMenus() {
        return true;
    }


    /**
     * New, delete, and save menu items.
     *
     * @return a array of EMenuItem's to add to the file menu
     */
    protected EMenuItem[] addAdditionalFileMenuItems() {
        EMenuItem[] menu_items = new EMenuItem[3];

        EMenuItem new_menu = new EMenuItem("New", KeyEvent.VK_N);
        EMenuItem save_menu = new EMenuItem("Save", KeyEvent.VK_S);
        EMenuItem delete_menu = new EMenuItem("Delete", KeyEvent.VK_D);

        new_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                                           Event.CTRL_MASK));

        new_menu.addActionListener(this);
        new_menu.setParentPane(this);

        save_menu.addActionListener(this);
        save_menu.setParentPane(this);

        delete_menu.addActionListener(this);
        delete_menu.setParentPane(this);

        menu_items[0] = new_menu;
        menu_items[1] = save_menu;
        menu_items[2] = delete_menu;

        return menu_items;
    }

    /**
     * Displays the Missing Field message
     *
     * @param msg Error Message
     * @param comp Component that should have requested focus
     */
    private void showErrorMsg(String msg, EComponent comp) {
         // Is there any fields missing?
        EclipseOptionPane.showErrorMessage("showErrorMsg",
                                            this, msg + " Must Be Entered", getTitle());
        comp.requestFocus();
        return;
    }

    /**
     * Gets the key/data arrays as they should be sent to the host
     */
    protected EDynArray getParameterList() {
        // The position of each field is the contract with the host routine. 1 is customer, 2 is
        // the part-number choice, 3 is the method codes, 4 is the global flags, 5 is the
        // breakpoints and 6 is the price line.
        EDynArray parameter = new EDynArray();

        parameter.set(1,customer.getValue());
        parameter.set(2,part_num.getValue());
        parameter.set(3,getMethods());
        parameter.set(4,getGlobals());
        parameter.set(5,getBreak());
        parameter.set(6, price_line.getValue());

        return parameter;
    }

    /**
     * Ranking method values, gets the set methods for the host
     */
    private EDynArray getMethods () {
        EDynArray s = new EDynArray();

        // Loop through the 3 methods

        for (int i = 0; i < rank_method_table.getRowCount(); i++) {
            String method;
            String data = rank_method_table.getData().get(i+1,2,1).toString();

            // This mapping from display text to code must match the one in packRankRecord and the
            // reverse one in inputValueChanged. Demand is 1, Gross Sales is 2 and Hits is 3, and
            // any other text becomes an empty code.
            if (data.equals("Demand"))
                method = "1";
            else if (data.equals("Hits"))
                method = "3";
            else if (data.equals("Gross Sales $ (12 Mths)"))
                method = "2";
            else
                method = "";

            s.append(1,i + 1,method);
        }

        return s;
    }

    /**
     * Ranking method values, gets the set globals for the host
     */
    private EDynArray getGlobals () {
        EDynArray s = new EDynArray();

        // Loop through the 3 methods
        for (int i = 0; i < rank_method_table.getRowCount(); i++) {
            // The Global value is passed exactly as the table holds it. packRankRecord, by
            // contrast, converts "Yes" to "1" before saving.
            s.append (1,i + 1,rank_method_table.getData().get(i+1,3,1).toString());
        }

        return s;
    }

    /**
     * Gets the ranking percentage
     */
    private EDynArray getBreak () {
      EDynArray s = new EDynArray();

      // Loop through the 7 breakpoints
      for (int i = 0; i < rank_break_table.getRowCount(); i++) {
          s.append (1,i + 1,rank_break_table.getData().get(i+1,2,1).toString());
      }

      return s;
    }

    /**
     * This method is used to create the interface elements
     */
    protected void buildComponents()
    {
        setTitle("Customer Product Ranking");
        setLayout(new BorderLayout());

        /* Do input Fields */
        buildSection1();
        buildSection2();
        buildSection3();
        // This must run after all three sections are built, because it fills ranking_id, customer,
        // price_line, part_num and both tables.
        resetScreen();
    }

    /**
     * Initialization of top part of the screen.
     */
    private void buildSection1()
    {
        /* Validations for data fields */
        Validation v = new Validation("WORK.MISC,,,CUS.RANK~", null);

        // This validation looks up WORK.MISC keys under the same "CUS.RANK~" prefix that save,
        // makeNew and delete use.
        ranking_id = new InputField("Ranking ID", v, 20, true);
        ranking_id.setPreferredWidth(10);
        ranking_id.addInputChangeListener(this);

        /* Button to get a new Ranking ID */
        EButton new_button = new EButton("new button", "New Ranking");
        new_button.setActionCommand("New");
        new_button.setMnemonic('N');
        new_button.addActionListener(this);

        /* Panel to manage the display of the Ranking ID */
        JPanel rank_panel = new JPanel(new BorderLayout(5, 5));
        rank_panel.add(ranking_id, BorderLayout.CENTER);
        rank_panel.add(new_button, BorderLayout.EAST);

        /* Input panel to manage the "Ranking ID" and New button */
        InputPanel input_panel = new InputPanel();
        input_panel.add("Ranking ID", rank_panel);


        customer = new InputField("Customer", new CustomerValidation(), 20,
                                    false, "Customer","Customer");
        input_panel.add("Customer", customer);

        price_line = new InputField("Price Line", new Validation("PRICE.LINE","MCU"), 20,
                                    true, "Price Lines","PLINES");
        input_panel.add("Price Line", price_line);

        // The choices come from inc_exc_only. That field initializer is declared below but runs
        // before the constructor, so the array is already set when buildComponents runs.
        part_num = new EclipseRadioButtonGroup("productNum",
                                                inc_exc_only,1,3, 0,
                                                "Products Without Customer Part Number");
        input_panel.add(part_num);

        JPanel top_panel = new JPanel(new BorderLayout());
        top_panel.add(input_panel, BorderLayout.SOUTH);

        /* Add inputpanel to the form */
        add(top_panel, BorderLayout.NORTH);

        /* Sets the order of comps upon tabbing */
        setComponentAfter(ranking_id, customer);
    }

    /**
     * Builds the middle (center) portion of the Screen, Ranking methods
     */
    private void buildSection2 ()
    {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());

        TitledBorder t = new TitledBorder("Ranking Method");
        t.setTitleJustification (TitledBorder.LEFT);
        p.setBorder(t);

        // Table Column Information
        EclipseTableColumn[] columns = new EclipseTableColumn[3];
        columns[0] = new EclipseTableColumn("", false);		//	Labels column
        columns[0].setHelpID("Rank");

        EDynArray valid_methods = new EDynArray();
        valid_methods.append(1,1,"Demand");
        valid_methods.append(1,2,"Gross Sales $ (12 Mths)");
        valid_methods.append(1,3,"Hits");

        DataValidation rank_validation = new DataValidation(valid_methods);
        columns[1] = TableColumnFactory.createInputTableColumn("Ranking Method", rank_validation, 30
                                                               ,true, false);
        columns[2] = TableColumnFactory.createYNColumn("Global", true, false, 7);

        rank_method_table = new EclipseTable(columns, false);
        rank_method_table.setHelpID("rankTable");
        rank_method_table.setVisibleRowCount(3);
        p.add(rank_method_table.getScrollContainer(), BorderLayout.CENTER);
        add(p, BorderLayout.CENTER);
    }

    /**
     * Ranking breakpoints
     */
    private void buildSection3 ()
    {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());

        TitledBorder t = new TitledBorder("Ranking Breakpoints");
        t.setTitleJustification(TitledBorder.LEFT);
        p.setBorder(t);

        // Table Column Information
        EclipseTableColumn[] columns = new EclipseTableColumn[3];
        columns[0] = new EclipseTableColumn("", false);		//	Labels column
        columns[0].setHelpID("Break");
        columns[1] = TableColumnFactory.
                    createNumberColumn(
                    "Percentage", 0, 0, true, true, false, false, 10);
        // The column is totaled so the user can see the running sum, which validateRankingPercent
        // requires to be exactly 100.
        columns[1].setIsTotaled(true);
        columns[2] = new EclipseTableColumn ("Rank As", false);

        // The table shows seven rows to match the seven 'A' to 'G' rows that resetScreen loads.
        rank_break_table = new EclipseTable(columns, false, false, true);
        rank_break_table.setVisibleRowCount(7);
        rank_break_table.setHelpID("breakTable");
        p.add(rank_break_table.getScrollContainer(), BorderLayout.CENTER);
        add(p, BorderLayout.SOUTH);
    }

    /**
     * Disables the Print button
     */
    public boolean hasPrintAbility() {
        return false;
    }

    /**
     * This method gets called when the value of an input changes.
     * Loads the saved ranking record for the entered ID.
     */
    public void inputValueChanged(InputChangeEvent evt) {
        // An empty ID leaves the screen as it is. This also stops the setValue call further down,
        // and the one in resetScreen, from reloading the record.
        if (ranking_id.getValue().get(1,1).toString().equals(""))
        return;

        EDynArray saved_data = new EDynArray();
        saved_data = Tools.readRecord("WORK.MISC", "CUS.RANK~" +
                                            ranking_id.getValue().get(1,1));

        // Get current ranking id and store it
        ranking_id.setValue(ranking_id.getValue().get(1,1).toString());

        // A missing record is treated as empty, so every field loads as blank or 0.
        if (saved_data == null )
            saved_data = new EDynArray();
        //Map saved data to interface
        old_rank_record.setValue(saved_data);

        /* Look up the customer's ID and display value from the saved customer. */
        try {
            EclipseSubroutine sub = new EclipseSubroutine("CUS.GET.IDS", 2);
            // Field 1 of the saved record is the customer tag written by packRankRecord. The
            // subroutine turns it into the customer's ID and display value.
            sub.setArg(0, saved_data.get(1));
            sub.call();
            customer.setValue(sub.getArg(0),sub.getArg(1));
        }
        catch (Exception e)
        {
            // If the lookup fails, the rest of the record still loads. The customer field keeps
            // whatever it held before.
            LOGGER.error("Failed to complete call to subroutine CUS.GET.IDS.", e);
        }

        // Products without customer part number
        String parts = saved_data.get(2).toString();
        part_num.setSelectedButton(parts);

        // Ranking Methods and Globals
        for (int i = 0; i < 3; i++) {
            String data = saved_data.get(3,i+1).toString();
            String glbl = saved_data.get(4,i+1).toString();

            if (data.equals("1")) {
                data = "Demand";
            }
            else if (data.equals("2")) {
                data = "Gross Sales $ (12 Mths)";
            }
            else if (data.equals("3")) {
                data = "Hits";
            }
            else {
                data = "";
            }

            // The same text is set as both display and ID value, so getDisplayValueAt in
            // packRankRecord reads back the name, which it then converts to the code again.
            rank_method_table.setDisplayValueAt(data, i, 1, false);
            rank_method_table.setIDValueAt(data, i, 1, false);
            // The stored global flag is "1" or empty. A "1" is shown as "Yes" in the Y/N column,
            // while the raw value is kept as the ID value.
            rank_method_table.setDisplayValueAt(glbl.equals("1") ? "Yes" : glbl, i, 2, false);
            rank_method_table.setIDValueAt(glbl, i, 2, false);
        }

        // Ranking Breakpoints
        for (int i = 0; i < 7; i++) {

            String data = saved_data.get(5, i+1).toString();

            if (data.equals(""))
                data = "0";

            // An empty breakpoint becomes 0. Any non-numeric stored value throws
            // NumberFormatException at this point.
            Integer value = new Integer(data);
            rank_break_table.setDisplayValueAt(value,i,1, false);
            rank_break_table.setIDValueAt(value,i,1, false);
        }

        price_line.setValue(saved_data.get(6));
        // The snapshot is taken after everything is loaded, so windowCloseAllowed sees no change
        // until the user edits something. The setValue call above is overwritten here.
        old_rank_record = packRankRecord();

    }

    /**
     * This method gets called when the user makes a selection on the
     * File menu.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("Delete")) {
            delete();
        } else if(evt.getActionCommand().endsWith("New")) {
            makeNew();
        } else if (evt.getActionCommand().equals("Save")) {
            save();
        }
    }

    /**
     * Packs the Ranking record
     */
    private EDynArray packRankRecord() {
        EDynArray data = new EDynArray();

        // Customer Tag
        data.append(1, customer.getID());
        // Products without Customer Part Number
        data.append(2, part_num.getValue());

        // Ranking Methods and Globals
        for (int i = 0; i < 3; i++)
        {
            String method_data = rank_method_table.getDisplayValueAt(i, 1);
            String global_data = rank_method_table.getDisplayValueAt(i, 2);

            if (method_data.equals("Demand")) {
                method_data = "1";
            }
            else if (method_data.equals("Gross Sales $ (12 Mths)")) {
                method_data = "2";
            }
            else if (method_data.equals("Hits")) {
                method_data = "3";
            }
            else {
                method_data = "";
            }

            // Any text other than "Yes" is stored as an empty flag.
            if (global_data.equals("Yes"))
                global_data = "1";
            else
                global_data = "";

            data.append(3,i+1,method_data);
            data.append(4,i+1,global_data);
        }

        // Ranking Breakpoints
        for (int i = 0; i < 7; i++)
        {
            // The breakpoint is stored as the displayed text, without the blank-to-0 conversion
            // done on load.
            String break_data = rank_break_table.getDisplayValueAt(i, 1);

            data.append(5, i + 1, break_data);
        }
        data.append(6, price_line.getID() );

        return data;
    }


    /**
     * Saves the current ranking method to the WORK.MISC table.
     */
    private void save()
    {
        if (!validateRankingPercent())
            return;

        String work_id = ranking_id.getID();
        // Validate the ID selection
        if (work_id == null || work_id.equals(""))
        {
            // prompt for work id
            EDynArray work = EclipseOptionPane.showInputDialog("save", this, "Enter Work ID", new DataValidation(),
                                                               ranking_id.getID());
            // The typed ID is used as given. If the dialog is cancelled (an empty reply), nothing
            // is saved.
            if (work.equals(""))
                return;
            work_id = work.toString(1, 1);
        }

        // Keys are always upper-cased on save and delete. An ID typed in lower case is therefore
        // stored under its upper-case key.
        work_id = "CUS.RANK~" + work_id.toUpperCase();

        EDynArray data = packRankRecord();
        // Updating the snapshot before the write marks the screen as saved, so windowCloseAllowed
        // will not prompt again.
        old_rank_record = data;
        String data_id = work_id;

        Tools.writeRecord("WORK.MISC", data_id, data);

    }

    /**
     * Gets called when the user selects the New option from the
     * File menu.  This will prompt the user for a new ranking
     * work id.
     */
    private void makeNew() {

        InputField new_id = new InputField("New Ranking", new Validation("", "MCU"), -1, true);
        new_id.setPreferredWidth(10);

        // Get new id
        EDynArray ret_val = EclipseOptionPane.showInputDialog("makeNew",
                                                               this,
                                                               "Enter new Ranking ID: ",
                                                               new_id,
                                                               "New Ranking Id",
                                                               true);

        if (ret_val == null || ret_val.equalsString(""))
            ranking_id.requestFocus();
        else {
            String rank_id = ret_val.toString (1,1);

            // Checks for no duplication of names
            EDynArray host_data = Tools.readRecord("WORK.MISC", "CUS.RANK~" + rank_id);
            if (host_data != null && !host_data.equalsString(""))
            {
                EclipseOptionPane.showMessageDialog("makeNew2",
                                                              this,
                                                              "Ranking ID " + rank_id + " already exists.");
                return;
            }

            // Clearing the screen first matters because resetScreen blanks ranking_id, and the new
            // ID is set afterwards. The snapshot is then taken of the blank screen.
            resetScreen();
            ranking_id.setValue(rank_id);
            old_rank_record = packRankRecord();
            customer.requestFocus();
        }
    }

    /**
     * Deletes this ranking work record from
     * WORK.MISC
     */
    private void delete() {
        int opt = EclipseOptionPane.showDeleteDialog(this, ranking_id.getID(), new StringBuffer(""));

        // 6 is the confirming answer of the delete dialog
        if (opt == EclipseOptionPane.YES_OPTION) {
            // The blank-ID check comes after the dialog, so the user is asked even when there is
            // nothing to delete.
            if (ranking_id.getID().equals(""))
                return;

            try {
                String work_id = ranking_id.getID();
                work_id = "CUS.RANK~" + work_id.toUpperCase();

                // The subroutine is declared with 3 arguments but only 0 and 1 are set. The screen
                // is not cleared afterwards.
                EclipseSubroutine sub = new EclipseSubroutine("JAVA.DELETE.RECORD", 3);
                sub.setArg(0, "WORK.MISC");
                sub.setArg(1, work_id);
                sub.call();

            } catch (Exception e) {
                LOGGER.error("Failed to complete call to subroutine JAVA.DELETE.RECORD.", e);
            }

        }
    }

    /**
    * This method is called to reset the interface after an action is performed.
    */
    private void resetScreen() {

        ranking_id.setValue("");
        customer.setValue("");
        price_line.setValue("");

        // Default value for products without customer part number
        part_num.setSelectedButton("Include");

        // Blank ranking method table
        EDynArray rank_method_data = new EDynArray(
                                            "Rank #1\u00fd\u00fd0\u00fe" +
                                            "Rank #2\u00fd\u00fd0\u00fe" +
                                            "Rank #3\u00fd\u00fd0");
        rank_method_table.setData(rank_method_data);

        // Blank ranking table
        EDynArray rank_break_data = new EDynArray(
                                            "Top\u00fd0\u00fd'A' Item\u00fe" +
                                            "Next\u00fd0\u00fd'B' Item\u00fe" +
                                            "Next\u00fd0\u00fd'C' Item\u00fe" +
                                            "Next\u00fd0\u00fd'D' Item\u00fe" +
                                            "Next\u00fd0\u00fd'E' Item\u00fe" +
                                            "Next\u00fd0\u00fd'F' Item\u00fe" +
                                            "Next\u00fd0\u00fd'G' Item");
        rank_break_table.setData(rank_break_data);
    }

    /**
     * Offers to save unsaved changes to the current ranking before
     * the window closes.
     * @return true always
     */
    public boolean windowCloseAllowed() {
        String rankID = ranking_id.getID();

        if (!rankID.equals("")) {
            EDynArray new_rank_record = packRankRecord();
            // This compares with the last loaded, created or saved snapshot, so only real edits
            // trigger the prompt.
            if (!new_rank_record.equals(old_rank_record)) {
                int ret = EclipseOptionPane.showSaveDialog(this);
                // 6 is the confirming answer of the save dialog
                if (ret == EclipseOptionPane.YES_OPTION)
                    save();
            }
        }
        // Closing is never blocked, even when the user declines the save or the save fails the
        // 100% check.
        return true;
    }

    // Choices for products without customer part number
    private String[] inc_exc_only = {"Include", "Exclude", "Only"};

    /** The logger for this class. */
    private static final Logger LOGGER = Logger.getLogger(CustomerProductRanking.class);
}
