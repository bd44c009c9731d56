/*
 * Builds the parameter form for the inventory-on-hand-with-no-sales report and turns its inputs
 * into the multi-level parameter array that getParameterList hands to the INV.PHR.NO.SALES
 * routine. buildComponents must run first, because every create*Panel method constructs and stores
 * the input fields that getParameterList, getTableValue and getRankings later read. The three-row
 * Exclude/Include/Only table, the days field and the TPCx checkbox drive each other through the
 * listener methods. Radio groups, rank fields and checkboxes are reduced to short codes before
 * they are packed into the parameters.
 */
package com.obnedor.reports.eom;

import com.obnedor.AddOnProducts;
import com.obnedor.ComponentBorderPanel;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiInputDialogProperties;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Registers itself as the listener for the TPCx checkbox action, for edits in the type table and
 * for changes to the days field, so all cross-field rules live in this class.
 */
public class InventoryWithoutSales extends AbstractReportPane
        implements ActionListener, TableInputChangeListener, InputChangeListener {

    /**
     * Only its display string is used, as parameter 2. Parameter 1 comes from
     * Tools.getBranchListParameter, which takes no argument from this field.
     */
    protected BranchInputField branch_input;
    protected DateInput asof_input;
    /**
     * Defaults to 365 and is sent as parameter 3. The table listener forces it to 1 when Overstock
     * is set to Include or Only, and its own change listener warns when it is above 1 in that
     * case.
     */
    protected NumberInput days_input;
    /**
     * Holds both a Buy Line / Price Line selector and an ID field. The selector decides the
     * Prc/Buy code, and the field supplies the line IDs for parameter 4.
     */
    protected SelectionComboInput combo_input;
    protected InputField basis_input;
    protected InputField order_input;
    protected InputField location_input;
    protected InputField detail_input;
    protected InputField rank_br_input;
    protected NumberInput recent_sales;

    // controls for the table
    protected EclipseTable type_table;
    /**
     * The created and received day counts default to 180 and become parameters 7 and 8.
     */
    protected NumberInput created_input;
    protected NumberInput received_input;
    protected EclipseCheckBox sort_onhand;
    protected EclipseCheckBox last_date_all_br;

    // controls for the Price or Buy line Break
    protected JLabel price_label;
    protected EclipseRadioButton yes_button;
    protected EclipseRadioButton no_button;
    protected EclipseRadioButton page_button;

    // controls for the Ranking
    protected InputField rank1;
    protected InputField rank2;
    protected InputField rank3;
    protected InputField rank4;
    protected InputField rank5;
    protected EclipseRadioButton any_button;
    protected EclipseRadioButton all_button;
    protected EMenuItem multi_item;

    /**
     * Enabled only when the add-on check in createTpcxPanel passes. When it is selected, the two
     * TPCx fields are packed into parameter 15.6.
     */
    private EclipseCheckBox includeTpcxSettings;
    private InputField tpcxItemTypes;
    private InputField tpcxStockTypes;

    @Override
    public String getReportTitle() {
        return "Inventory On Hand With No Sales Report";
    }

    @Override
    public String getPhantomRoutine() {
        return "INV.PHR.NO.SALES";
    }

    /**
     * Reads every control and fills parameters 1 to 14, then nests the remaining options as
     * sub-values 1 to 9 of parameter 15. The order of positions is what the phantom routine reads,
     * so inserting or reordering a set call shifts every later value.
     */
    @Override
    public EDynArray getParameterList() {
        EDynArray table_values = getTableValue();

        String break_action; // Yes, No, or Page

        // The three buttons share a ButtonGroup, so exactly one is selected. Page is the fallback
        // when neither Yes nor No is selected.
        if (yes_button.isSelected()) {
            break_action = "Yes";
        } else if (no_button.isSelected()) {
            break_action = "No";
        } else {
            break_action = "Page";
        }

        String line_type;

        // Any selection text other than exactly "Price Line" yields "Buy".
        if (combo_input.getCurrentSelectionValue().equals("Price Line")) {
            line_type = "Prc";
        } else {
            line_type = "Buy";
        }
        // determine all/any
        String any_all;

        if (any_button.isSelected()) {
            any_all = "Any";
        } else {
            any_all = "All";
        }

        //***********SORT
        int so_oh;

        if (sort_onhand.isSelected()) {
            so_oh = 1;
        } else {
            so_oh = 0;
        }

        //***********LAST DATE ALL BRANCHES
        int last_date_br;
        if (last_date_all_br.isSelected()) {
            last_date_br = 1;
        } else {
            last_date_br = 0;
        }

        // Stays empty when the checkbox is off, so 15.6 is then an empty array. The two
        // descriptive stock choices are shortened to N and Y. "Both", or any other text, passes
        // through unchanged.
        EDynArray tpcxSettings = new EDynArray();
        if (includeTpcxSettings.isSelected()) {
            String stkType = tpcxStockTypes.getID();
            if (stkType.equals("Exclude Already Dead")) {
                stkType = "N";
            } else if (stkType.equals("Only Already Dead")) {
                stkType = "Y";
            }

            // Item types go in sub-value 1 and the stock code in sub-value 2 of the nested
            // attribute.
            tpcxSettings.set(1, 1, 1, tpcxItemTypes.getID());
            tpcxSettings.set(1, 1, 2, stkType);
        }

        String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();
        EDynArray params = new EDynArray();

        // Table rows are split across the parameters: row 1 (Nonstocks) goes to 6, row 2
        // (Transfers) to 11, and row 3 (Overstock) to 15.7.
        params.set(1, br_list);
        params.set(2, br_disp);
        params.set(3, days_input.getID());
        params.set(4, combo_input.getInputField().getID());
        params.set(5, basis_input.getID());
        params.set(6, table_values.toString(1));
        params.set(7, created_input.getID());
        params.set(8, received_input.getID());
        params.set(9, break_action);
        params.set(10, order_input.getID());
        params.set(11, table_values.toString(2));
        params.set(12, line_type);
        params.set(13, location_input.getID());
        params.set(14, getRankings());
        // Parameter 15 gathers the later options as sub-positions. It also carries numeric flags
        // as 1 or 0, taken from the two checkboxes.
        params.set(15, 1, any_all);
        params.set(15, 2, so_oh);
        params.set(15, 3, rank_br_input.getID());
        params.set(15, 4, recent_sales.getID());
        params.set(15, 5, detail_input.getID());
        params.set(15, 6, tpcxSettings);
        params.set(15, 7, table_values.toString(3));
        params.set(15, 8, asof_input.getID());
        params.set(15, 9, last_date_br);
        return params;
    }


    public String getRankings() {
        String rankings = "";
        String[] rnks = {rank1.getID(), rank2.getID(), rank3.getID(), rank4.getID(), rank5.getID()};
        for (int x = 0; x < 5; x++) {
            if (rankings.length() > 0) {
                rankings = rankings + "\u00fd";
            }

            if (rnks[x].length() > 0) {
                // The "L - All" choice expands to the fixed list A through G plus X, all in one
                // slot.
                if (rnks[x].startsWith("L")) {
                    rankings = rankings + "A\u00fcB\u00fcC\u00fcD\u00fcE\u00fcF\u00fcG\u00fcX";
                } else {
                    rankings = rankings + rnks[x].replace('\u00fd', '\u00fc');
                }
            }
        }

        return rankings;
    }


    /**
     * Turns the three-row checkbox table into a three-attribute array, one per row (Nonstocks,
     * Transfers, Overstock). Columns 1 to 3 map to the words Exclude, Include and Only. A row with
     * no box set leaves its attribute unset.
     */
    public EDynArray getTableValue() {

        EDynArray tran_cred_dir = new EDynArray();

        for (int i = 0; i < 3; i++) {
            for (int j = 1; j < 4; j++) {
                // A cell counts as checked only when it is neither empty nor "0".
                if (!type_table.getIDValueAt(i, j).equals("")) {
                    if (!type_table.getIDValueAt(i, j).equals("0")) {
                        // If more than one box in a row were set, the later column overwrites the
                        // earlier one, so Only wins over Include and Include over Exclude.
                        if (j == 1) {
                            tran_cred_dir.set(i + 1, "Exclude");
                        } else if (j == 2) {
                            tran_cred_dir.set(i + 1, "Include");
                        } else {
                            tran_cred_dir.set(i + 1, "Only");
                        }
                    }
                }
            }
        }

        return tran_cred_dir;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals("INCLUDE_TPCX")) {
            boolean enabled = includeTpcxSettings.isSelected();
            tpcxItemTypes.setEnabled(enabled);
            tpcxStockTypes.setEnabled(enabled);
        }
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent e) {
        // keep only one checkbox per row; if overstock is included, set days to 1
        int row = e.getRow();
        int col = e.getColumn();

        if (!type_table.getIDValueAt(row, col).equals("")) {

            // Clearing only happens when the edited cell became non-empty. Unchecking a box leaves
            // the row with nothing selected rather than picking another column.
            if (col == 1) {
                // make sure none of the others are on
                type_table.setValueAtAbsolute("", row, 2, false);
                type_table.setValueAtAbsolute("", row, 3, false);
            } else if (col == 2) {
                type_table.setValueAtAbsolute("", row, 1, false);
                type_table.setValueAtAbsolute("", row, 3, false);
            } else if (col == 3) {
                type_table.setValueAtAbsolute("", row, 1, false);
                type_table.setValueAtAbsolute("", row, 2, false);
            }
        }

        // Index 2 is the third, Overstock row. It reads display values here rather than IDs, and
        // any non-empty Include or Only cell triggers the reset.
        if (row == 2) {
            if (!(type_table.getValueAt(row, 2).equals("") &&
                    type_table.getValueAt(row, 3).equals(""))) {
                // if overstock - row 3 - is included reset days to 1
                days_input.setID("1");
            }
        }
    }

    @Override
    public void inputValueChanged(InputChangeEvent e) {
        if (e.getSource().equals(days_input)) {
            if (Tools.uniInt(days_input.getID()) > 1) {
                EDynArray temp = getTableValue();
                // The warning also fires when the Overstock row has no box checked, since an unset
                // attribute does not equal "Exclude". For example, days 30 with Overstock on
                // Include shows the message.
                if (!temp.toString(3).equals("Exclude")) {
                    EclipseOptionPane.showErrorMessage("error1", this, "When running report for Overstock, it is recommended to set Days Since Last Sale to 1.");
                    days_input.requestFocus();
                }
            }
        }

    }

    @Override
    public void buildComponents() {
        this.setLayout(new BorderLayout());
        this.add(createCenterPanel(), BorderLayout.CENTER);
        this.add(createEastPanel(), BorderLayout.EAST);
    }

    /**
     * Nests the TPCx panel to the west and the break panel in the center of a lower strip beneath
     * the main input panel.
     */
    private Container createCenterPanel() {
        JPanel lowerPanel = new JPanel(new BorderLayout());
        lowerPanel.add(createBreakPanel(), BorderLayout.CENTER);
        lowerPanel.add(createTpcxPanel(), BorderLayout.WEST);

        JPanel p = new JPanel(new BorderLayout());
        p.add(createInputPanel(), BorderLayout.CENTER);
        p.add(lowerPanel, BorderLayout.SOUTH);
        return p;
    }

    /**
     * Stacks its panels in one column by moving gridy: the table spans rows 0 to 2, the exclude
     * panel rows 3 to 4 and the rank panel from row 5 over six rows.
     */
    public JPanel createEastPanel() {
        JPanel pa = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridheight = 3;
        gc.gridwidth = 2;
        pa.add(createTablePanel(), gc);
        pa.add(Box.createHorizontalStrut(5), gc);

        gc.gridy += 3;
        gc.gridheight = 2;
        pa.add(createExcludePanel(), gc);
        pa.add(Box.createHorizontalStrut(5), gc);

        gc.gridy += 2;
        gc.gridheight = 6;
        pa.add(createRankPanel(), gc);

        return pa;
    }

    public JPanel createInputPanel() {
        EDynArray valid_types = new EDynArray("All\u00fdSales\u00fdDirects\u00fdTransfers\u00fdAdjustments\u00fdPurchases\u00fdWork Orders");

        // Attribute 1 holds the location IDs and attribute 2 their matching type descriptions.
        // They are passed together to the location field's validation.
        EDynArray locTypes = Tools.getProdLocTypes(3, 0);
        EDynArray valid_ltypes = locTypes.get(2);
        EDynArray valid_lids = locTypes.get(1);

        EDynArray valid_details = new EDynArray("Branch\u00fdProduct");

        EDynArray valid_rank_brs = new EDynArray("Report\u00fdAll");

        branch_input = new BranchInputField("Branch", 10, true, false);
        branch_input.setAsInitialIDField(true);
        asof_input = new DateInput("As Of", true);
        asof_input.setNullsAllowed(false);
        days_input = new NumberInput("Days");
        days_input.setNullsAllowed(false);
        recent_sales = new NumberInput("Recent Sales");
        recent_sales.setNullsAllowed(false);

        // Index 0 belongs to buy lines and index 1 to price lines. This matches the order of the
        // selector items and the multiProps array below.
        Validation[] vals = new Validation[2];
        vals[0] = new Validation("S:VERF.BLNE.ID", "");
        vals[1] = new Validation("PRICE.LINE", "MCU");

        // Both entries call the same routine and differ only in the third argument and the key,
        // buy lines first, then price lines.
        MultiInputDialogProperties[] multiProps = {new MultiInputDialogProperties(1, true, "JAVA.PHYS.PLINE.GET.IDS", new Object[]{"", "", "1"}, "BLINES"),
                new MultiInputDialogProperties(1, true, "JAVA.PHYS.PLINE.GET.IDS", new Object[]{"", "", ""}, "PLINES")};
        combo_input = new SelectionComboInput("Selectby", new EDynArray("Buy Line\u00fePrice Line"), "Select By", vals, true, new String[]{"Buy Lines", "Price Lines"}, multiProps);
        Validation cbv = new Validation("S:VERF.GLOBAL.BASIS", "");
        basis_input = new InputField("COSTBASIS", cbv, 10, true);
        basis_input.setPreferredWidth(10);
        order_input = new InputField("Order", new DataValidation(valid_types), -1, false, "Order Types", "SLC");

        location_input = new InputField("Location", new DataValidation(valid_lids, valid_ltypes), -1, true, "Product Location Quantity Type", "");
        detail_input = new InputField("Detail", new DataValidation(valid_details), -1, false);
        rank_br_input = new InputField("Rank", new DataValidation(valid_rank_brs), -1, false);

        sort_onhand = new EclipseCheckBox("SortOnHand");
        sort_onhand.setHorizontalTextPosition(AbstractButton.LEFT);

        last_date_all_br = new EclipseCheckBox("LastDateAllBr");
        last_date_all_br.setHorizontalTextPosition(AbstractButton.LEFT);

        // The days listener is added only after the 365 default is set, so it is not yet
        // registered while that default is applied.
        days_input.setValue("365");
        days_input.addInputChangeListener(this);
        basis_input.setDisplayString("COGS-COST");
        basis_input.setValue("COGS-COST");
        order_input.setValue("Sales");
        asof_input.setDate(ToolsDateTime.getHostDate());
        detail_input.setValue("Branch");
        rank_br_input.setValue("Report");
        recent_sales.setValue("0");

        InputPanel p1 = new InputPanel();

        price_label = new JLabel("Price Line");
        p1.add("Branch", branch_input);
        p1.add("As Of Date", asof_input);
        p1.add("Days Since Last Sale", days_input);
        p1.add(combo_input.getSelectionBox(), combo_input.getInputField());
        p1.add("Cost Basis", basis_input);
        p1.add("Detail Level", detail_input);
        p1.add("Rank Br", rank_br_input);
        p1.add("Order Types", order_input);
        p1.add("Product Location Quantity Type", location_input);

        // The checkbox becomes sub-value 15.2 as 1 or 0.
        p1.add("Sort By On Hand Quantity?", sort_onhand);
        p1.add("Contact Info for Recent Sales", recent_sales);

        p1.add("Last Date For All Branches", last_date_all_br);

        p1.setBorder(BorderFactory.createTitledBorder(""));

        return p1;
    }


    /**
     * Builds a fixed three-row table with a read-only label column followed by three checkbox
     * columns. The column indexes 1 to 3 are the ones that getTableValue and the table listener
     * test.
     */
    private Container createTablePanel() {
        EclipseTableColumn[] col = new EclipseTableColumn[4];
        col[0] = TableColumnFactory.createReadOnlyColumn(" ", false, 10);

        col[1] = TableColumnFactory.createCheckBoxColumn("Exclude", true, 7);

        col[2] = TableColumnFactory.createCheckBoxColumn("Include", true, 7);

        col[3] = TableColumnFactory.createCheckBoxColumn("Only", true, 4);


        type_table = new EclipseTable(col, false, false, false, false);
        type_table.setBackground(getBackground());
        type_table.setVisibleRowCount(3);
        type_table.setHelpID("typeTable");
        // The row order set here (Nonstocks, Transfers, Overstock) is what getTableValue and the
        // listener rely on when they use rows 0 to 2.
        EDynArray initData = new EDynArray();
        initData.set(1, 1, "Nonstocks");
        initData.set(1, 3, "1");
        initData.set(2, 1, "Transfers");
        initData.set(2, 3, "1");
        initData.set(3, 1, "Overstock");
        initData.set(3, 2, "1");
        type_table.setData(new EDynArray(initData));
        // The listener is registered after the initial data is loaded, so loading the defaults
        // goes through no listener of this class.
        type_table.addTableInputChangeListener(this);

        return type_table.getScrollContainer();
    }

    protected JPanel createExcludePanel() {
        // Both counts default to 180 days. Each sits in a grid row with its "days" label.
        created_input = new NumberInput("created_inp");
        created_input.setPreferredWidth(10);

        received_input = new NumberInput("received_inp");
        received_input.setPreferredWidth(10);

        created_input.setValue("180");
        received_input.setValue("180");

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.gridx = 0;
        gc.gridy = 0;

        JLabel crt = new JLabel("Created in the last");
        crt.setDisplayedMnemonic('C');
        crt.setLabelFor(created_input);

        panel.add(crt, gc);

        gc.gridx = 1;
        panel.add(Box.createHorizontalStrut(5), gc);
        panel.add(created_input, gc);
        gc.gridx = 2;
        panel.add(Box.createHorizontalStrut(5), gc);
        panel.add(new JLabel("days"), gc);

        gc.gridx = 0;
        gc.gridy = 1;
        panel.add(new JLabel("Received in the last"), gc);

        gc.gridx = 1;
        panel.add(Box.createHorizontalStrut(5), gc);
        panel.add(received_input, gc);
        gc.gridx = 2;
        panel.add(Box.createHorizontalStrut(5), gc);
        panel.add(new JLabel("days"), gc);

        panel.setBorder(BorderFactory.createTitledBorder("Exclude Items"));

        return panel;
    }

    protected JPanel createBreakPanel() {
        // All three buttons share one group, and No is selected by default, so getParameterList
        // always finds a selection.
        yes_button = new EclipseRadioButton("Yes", "Yes");
        no_button = new EclipseRadioButton("No", "No");
        page_button = new EclipseRadioButton("Page", "Page");
        ButtonGroup bg = new ButtonGroup();
        bg.add(yes_button);
        bg.add(no_button);
        bg.add(page_button);

        JPanel panel = new JPanel();
        panel.add(yes_button);
        panel.add(no_button);
        panel.add(page_button);
        panel.setBorder(BorderFactory.createTitledBorder("Price or Buy Line Break"));
        no_button.setSelected(true);

        return panel;
    }


    protected JPanel createRankPanel() {

        // The list begins with a separator, so the first choice is empty and a rank slot can be
        // left blank, which getRankings skips. The "L - All" entry is the one getRankings expands.
        EDynArray valid_ranks = new EDynArray("\u00fdA\u00fdB\u00fdC\u00fdD\u00fdE\u00fdF\u00fdG\u00fdX\u00fdL - All");


        rank1 = new InputField("Rank 1", new DataValidation(valid_ranks), -1, true, "Valid Ranks", "");
        rank2 = new InputField("Rank 2", new DataValidation(valid_ranks), -1, true, "Valid Ranks", "");
        rank3 = new InputField("Rank 3", new DataValidation(valid_ranks), -1, true, "Valid Ranks", "");
        rank4 = new InputField("Rank 4", new DataValidation(valid_ranks), -1, true, "Valid Ranks", "");
        rank5 = new InputField("Rank 5", new DataValidation(valid_ranks), -1, true, "Valid Ranks", "");


        JPanel pl = new JPanel(new GridLayout(5, 1));
        pl.add("Rank #1", rank1);
        pl.add("Rank #2", rank2);
        pl.add("Rank #3", rank3);
        pl.add("Rank #4", rank4);
        pl.add("Rank #5", rank5);


        JPanel panel = new JPanel(new BorderLayout());

        panel.add(pl, BorderLayout.CENTER);
        panel.add(createRankMatchPanel(), BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createTitledBorder("Rank Selection"));

        return panel;
    }

    protected JPanel createRankMatchPanel() {

        JLabel rnk = new JLabel("Must Match Rankings: ");
        // Any is preselected. getParameterList sends "Any" when it is selected and "All"
        // otherwise.
        any_button = new EclipseRadioButton("Any", "Any");
        all_button = new EclipseRadioButton("All", "All");
        ButtonGroup aa = new ButtonGroup();
        aa.add(any_button);
        aa.add(all_button);

        JPanel panel = new JPanel();
        panel.add(rnk);
        panel.add(any_button);
        panel.add(all_button);

        any_button.setSelected(true);

        return panel;
    }

    private Container createTpcxPanel() {

        // Choices for the two TPCx fields. The defaults below are Rationalized and Exclude Already
        // Dead, the latter sent as N.
        String validItemTypes = ",Rationalized,Unrationalized,All Items";
        String validStockTypes = ",Exclude Already Dead,Only Already Dead,Both";

        includeTpcxSettings = new EclipseCheckBox("INCLUDE_TPCX", "Include TPCx Dead Stock Criteria");
        includeTpcxSettings.setActionCommand("INCLUDE_TPCX");
        includeTpcxSettings.addActionListener(this);

        tpcxItemTypes = new InputField("TPCX_ITEM_TYPES", new DataValidation(validItemTypes), -1, true);
        tpcxStockTypes = new InputField("TPCX_STOCK_TYPES", new DataValidation(validStockTypes), -1, true);

        tpcxItemTypes.setValue("Rationalized");
        tpcxStockTypes.setValue("Exclude Already Dead");

        // The checkbox is usable only when the add-on check for this id passes. The two fields
        // start disabled either way and are enabled only through actionPerformed when the box is
        // ticked.
        includeTpcxSettings.setEnabled(AddOnProducts.isAddOnEnabled(73));
        tpcxItemTypes.setEnabled(false);
        tpcxStockTypes.setEnabled(false);

        InputPanel p = new InputPanel();
        p.add("TPCx Item Types", tpcxItemTypes);
        p.add("TPCx Stock Types", tpcxStockTypes);

        JPanel compPanel = new JPanel();
        compPanel.setOpaque(true);
        compPanel.setLayout(new BorderLayout());
        compPanel.add(includeTpcxSettings);

        // The checkbox is placed in the border of the panel that holds the two TPCx fields.
        return new ComponentBorderPanel(compPanel, p);
    }
}
