/*
 * Builds the input form for the product fill rate report, keeps related inputs consistent while
 * the user edits, validates the required inputs, and packs everything into fifteen numbered
 * parameters. The constructor fills two parallel tables: sort1 holds the primary sort names and
 * sort2 the comma-separated secondary sorts allowed for each. buildComponents and
 * inputValueChanged use these tables to limit the secondary sort. The pane listens to several of
 * its own inputs, and inputValueChanged dispatches on the event source. An order-type table keeps
 * one of Include, Exclude or Only checked per row, and getParameterList turns that choice back
 * into text.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiInputDialogProperties;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ProductFillRateReport extends AbstractReportPane implements InputChangeListener {
    private BranchInputField branch;
    private DateInput start;
    private DateInput end;
    private EclipseCheckBox break_on;
    private EclipseCheckBox show_only;
    private InputField sel_by;
    private InputField report_type;
    private InputField product;
    private InputField line_type;
    private InputField product_status;
    private InputField product_codes;
    private InputField price_line;
    private InputField prim_sort;
    private InputField sec_sort;
    private InputField prod_rank_num;
    private InputField prod_rank;
    private InputField report_on;
    private EclipseCheckBox ignore_require;
    private EclipseTable table;

    /**
     * Primary names are stored at (1, n) and the matching secondary list at n, so both tables must
     * keep the same numbering. For example, Buy Line is entry 2, so its secondary choices are the
     * customer, salesperson, product and writer sorts stored at sort2 position 2. sort1 and sort2
     * are assigned here before buildComponents reads them.
     */
    public ProductFillRateReport() {
        super("S");

        sort1 = new EDynArray();
        sort2 = new EDynArray();
        sort1.set(1, 1, "Bill-To");
        sort2.set(1, "Buy Line,Price Line,Product");
        sort1.set(1, 2, "Buy Line");
        sort2.set(2, "Bill-To,Current In Salesperson,Current Out Salesperson,In Salesperson," +
                "Out Salesperson,Product,Ship-To,Writer");
        sort1.set(1, 3, "Current In Salesperson");
        sort2.set(3, "Buy Line,Price Line,Product");
        sort1.set(1, 4, "Current Out Salesperson");
        sort2.set(4, "Buy Line,Price Line,Product");
        sort1.set(1, 5, "In Salesperson");
        sort2.set(5, "Buy Line,Price Line,Product");
        sort1.set(1, 6, "Out Salesperson");
        sort2.set(6, "Buy Line,Price Line,Product");
        sort1.set(1, 7, "Price Line");
        sort2.set(7, "Bill-To,Current In Salesperson,Current Out Salesperson,In Salesperson," +
                "Out Salesperson,Product,Ship-To,Writer");
        sort1.set(1, 8, "Product");
        sort2.set(8, "Bill-To,Current In Salesperson,Current Out Salesperson,In Salesperson," +
                "Out Salesperson,Product,Ship-To,Writer");
        sort1.set(1, 9, "Ship-To");
        sort2.set(9, "Buy Line,Price Line,Product");
        sort1.set(1, 10, "Writer");
        sort2.set(10, "Buy Line,Price Line,Product");
        sort1.set(1, 11, "Buyer");
        sort2.set(11, "Buy Line,Product");
    }


    protected String getReportTitle() {
        return "Product Fill Rate Report";
    }


    protected void buildComponents() {
        branch = new BranchInputField("Branch", 15, true);
        branch.setAsInitialIDField(true);
        start = new DateInput("Start Date", true);
        // The pane listens to start so that inputValueChanged can copy each new start date into
        // the end date.
        start.addInputChangeListener(this);
        end = new DateInput("End Date", true);
        new StartEndDateVerifier(start, end, this);
        // A leading comma in these value lists adds an empty entry ahead of the real choices.
        sel_by = new InputField("Select By",
                new DataValidation(",Home Branch,Pricing Branch,Shipping Branch"), -1, true);
        sel_by.setValue("Pricing Branch");
        report_type = new InputField("Report Type", new DataValidation(",Detail for Quantity,Summary for Quantity,Detail for Line Item,Summary for Line Item"), -1, true);
        report_type.setValue("Detail for Quantity");
        product = new InputField("Product", new ProductValidation(), -1, true, "Products", "");
        product.addInputChangeListener(this);
        product_status = new InputField("Product Status", new ControlValidation("PROD.STATUS", "ALL"), -1, true, "Product Status Selection", "");
        product_codes = new InputField("Product Select Codes", new ControlValidation("VALID.PRD.SELECT"), 26, true, "Product Select Cods", "");
        line_type = new InputField("Line Type", new DataValidation(",Price,Buy"), -1, true);
        line_type.setValue("Price");
        line_type.addInputChangeListener(this);
        Validation pVal = new Validation("PRICE.LINE,1", "MCU");
        pVal.setMultiConversion("TPRICE.LINE;X;1;1");
        price_line = new InputField("Price Line", pVal, -1, true, "Price Lines", "PLINES");
        // multiProps[0] is the price-line setup; inputValueChanged switches to multiProps[1] when
        // the line type is Buy.
        price_line.setMultiInputDialogProps(multiProps[0]);
        price_line.addInputChangeListener(this);
        report_on = new InputField("Report On", new DataValidation(",First Gen,Last Gen"), -1, true);
        report_on.setValue("Last Gen");
        report_on.addInputChangeListener(this);
        // sort1.get(1) yields every primary name stored at (1, n), so each one becomes a primary
        // choice.
        prim_sort = new InputField("Primary Sort", new DataValidation(sort1.get(1)), -1, true);
        prim_sort.setValue("Bill-To");
        prim_sort.addInputChangeListener(this);
        sec_sort = new InputField("Secondary Sort", null, -1, true);
        // Seeds the secondary choices for the default primary Bill-To, repeating the lookup that
        // inputValueChanged does on each primary change. Bill-To is entry 1, so the choices are
        // Buy Line, Price Line and Product, and the default Product is among them. If the lookup
        // failed (pos 0), sec_sort would keep a null validation.
        int pos1 = Tools.locate("Bill-To", sort1, 1, 0);
        if (pos1 > 0) {
            sec_sort.setValidation(new DataValidation("," + sort2.get(pos1).toString()));
        }
        sec_sort.setValue("Product");
        prod_rank_num = new InputField("Product Rank Number", new DataValidation(",1,2,3,4,5"), -1, true);
        prod_rank = new InputField("Product Rank", new DataValidation(",A,B,C,D,E,F,G,S,X"), -1, true, "Product Ranks", "");
        InputPanel p = new InputPanel();
        p.add("Branch/Terr/All", branch);
        p.add("Start Date", start);
        p.add("End Date", end);
        p.add("Select by", sel_by);
        p.add("Report Type", report_type);
        p.add("Product", product);
        p.add("Product Status", product_status);
        p.add("Product Select Codes", product_codes);
        p.add("Line Type", line_type);
        // A single JLabel is shared so that inputValueChanged can switch its text between Price
        // Line and Buy Line.
        line_label.setText("Price Line");
        p.add(line_label, price_line);
        p.add("Report On", report_on);
        InputPanel sp = new InputPanel();
        sp.add("Primary Sort", prim_sort);
        sp.add("Secondary Sort", sec_sort);
        sp.add("Product Rank No.", prod_rank_num);
        sp.add("Product Rank", prod_rank);
        sp.setBorder(BorderFactory.createTitledBorder("Sort Options/Product Rank"));
        break_on = new EclipseCheckBox("Break on Branch", "Break on Branch  ");
        break_on.setHorizontalTextPosition(SwingConstants.LEFT);
        break_on.setSelected(true);
        show_only = new EclipseCheckBox("Unmet Service", "Only Show Unmet Service Level  ");
        show_only.setHorizontalTextPosition(SwingConstants.LEFT);
        ignore_require = new EclipseCheckBox("Ignore Require Date", "Ignore Require Date ");
        ignore_require.setHorizontalTextPosition(SwingConstants.LEFT);
        ignore_require.addInputChangeListener(this);
        JPanel cp = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
        cp.add(break_on);
        cp.add(show_only);
        cp.add(ignore_require);
        cp.setBorder(BorderFactory.createTitledBorder(""));
        // Column 0 holds the order type name. Columns 1 to 3 are the Include, Exclude and Only
        // boxes, and getParameterList maps these indices back to those words.
        EclipseTableColumn[] cols = new EclipseTableColumn[4];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Order Type", false, 6);
        cols[1] = TableColumnFactory.createCheckBoxColumn("Include", true, 4);
        cols[2] = TableColumnFactory.createCheckBoxColumn("Exclude", true, 4);
        cols[3] = TableColumnFactory.createCheckBoxColumn("Only", true, 4);
        table = new EclipseTable(cols, false);
        table.setHelpID("productFillTable");
        table.setGraphEnabled(false);
        table.setSaveEnabled(false);
        table.setSearchTableEnabled(false);
        table.setVisibleRowCount(2);
        table.addRow(new EDynArray("Directs"));
        table.addRow(new EDynArray("Exceptional Sales"));
        // Default choices: Directs (row 0) is set to Include and Exceptional Sales (row 1) to
        // Exclude.
        table.setValueAtAbsolute("1", 0, 1, false);
        table.setValueAtAbsolute("1", 1, 2, false);
        // Keeps one box checked per row. Checking a box clears the other two in that row.
        // Unchecking the only checked box puts it back, because sel stays false. Example: row 0
        // has Include; checking Only clears Include; unchecking Only then finds no other box set
        // and checks Only again.
        table.addTableInputChangeListener(new TableInputChangeListener() {
            public void inputValueChanged(TableInputChangeEvent e) {
                int row = e.getRow();
                int col = e.getColumn();
                boolean b = Tools.uniBoolean(e.getNewID());
                boolean sel = false;
                for (int i = 1; i <= 3; i++) {
                    if (i != col) {
                        if (!table.getIDValueAt(row, i).equals("")) {
                            sel = true;
                        }
                        if (b) {
                            table.setValueAtAbsolute("", row, i, false);
                        }
                    }
                }
                if (!b && !sel) {
                    table.setValueAtAbsolute("1", row, col, false);
                }
            }
        });

        p.setBorder(BorderFactory.createTitledBorder(""));
        table.setBackground(getBackground());
        JPanel left = new JPanel(new BorderLayout());
        left.add(sp, BorderLayout.NORTH);
        left.add(table.getScrollContainer(), BorderLayout.CENTER);
        left.add(cp, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(p, BorderLayout.CENTER);
        add(left, BorderLayout.EAST);
    }


    public String getColumnSelectionPrefixCode() {
        return "PRD.FILL.COLUMNS";
    }

    protected String getPhantomRoutine() {
        return "SLS.PHR.PRD.FILL.RATE\u00fdSLS.DVR.PRD.FILL.RATE";
    }


    /**
     * Product and price line clear each other when either gets a non-empty value, so a user edit
     * leaves at most one of the two filled in.
     */
    public void inputValueChanged(InputChangeEvent e) {
        if (e.getSource().equals(start)) {
            // Each change of start date overwrites whatever end date was entered.
            end.setID(e.getNewID());
        } else if (e.getSource().equals(product)) {
            if (!e.getNewID().equals("")) {
                price_line.setValue("");
            }
        } else if (e.getSource().equals(line_type)) {
            // Both line types reuse the same price_line field. The field's validation,
            // multi-select setup and dialog title are swapped, and its value is cleared so a code
            // picked under the old type is not kept.
            if (e.getNewID().equals("Price")) {
                line_label.setText("Price Line");
                Validation pVal = new Validation("PRICE.LINE", "MCU");
                pVal.setMultiConversion("TPRICE.LINE;X;1;1");
                price_line.setValidation(pVal);
                price_line.setValue("");
                price_line.setMultiInputDialogProps(multiProps[0]);
                price_line.setMultipleDialogTitle("Price Lines");
            } else if (e.getNewID().equals("Buy")) {
                line_label.setText("Buy Line");
                Validation bVal = new Validation("S:VERF.BLNE.ID", "MCU");
                bVal.setMultiConversion("TBUY.LINE;X;1;1");
                price_line.setValidation(bVal);
                price_line.setValue("");
                price_line.setMultiInputDialogProps(multiProps[1]);
                price_line.setMultipleDialogTitle("Buy Lines");
            }
        } else if (e.getSource().equals(price_line)) {
            if (!e.getNewID().equals("")) {
                product.setValue("");
            }
        } else if (e.getSource().equals(prim_sort)) {
            // The secondary sort is cleared before its choices are replaced. If the new primary is
            // not found in sort1 (pos 0), the old choices stay in place.
            sec_sort.setValue("");
            int pos = Tools.locate(e.getNewID(), sort1, 1, 0);
            if (pos > 0) {
                sec_sort.setValidation(new DataValidation("," + sort2.get(pos).toString()));
            }
        } else if (e.getSource().equals(report_on)) {
            // This branch and the next keep Ignore Require Date tied to First Gen. Choosing Last
            // Gen unchecks the box, and checking the box forces First Gen.
            if (e.getNewID().equals("Last Gen")) {
                ignore_require.setSelected(false);
            }
        } else if (e.getSource().equals(ignore_require)) {
            if (ignore_require.isSelected()) {
                report_on.setValue("First Gen", "First Gen");
            }
        }
    }


    /**
     * Slots 1 and 2 are built by Tools helpers; only the display helper receives this pane's
     * branch text.
     */
    public EDynArray getParameterList() {
        String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();
        EDynArray param = new EDynArray();
        param.set(1, br_list);
        param.set(2, br_disp);
        param.set(3, start.getID());
        param.set(4, end.getID());
        param.set(5, getSelectionCriteria());
        param.set(6, break_on.getValue());
        param.set(7, sel_by.getID());
        param.set(8, Tools.replace(report_type.getID(), " for ", "\u00fd"));
        param.set(9, product.getID());
        param.set(10, line_type.getID());
        param.set(11, price_line.getID());
        param.set(12, prim_sort.getID());
        param.set(13, sec_sort.getID());
        param.set(14, show_only.getValue());
        String direct = "";
        String ex = "";
        int d = 0;
        int e = 0;
        // Scans columns 1 to 3 of each row and keeps the last checked column index. A row with
        // nothing checked leaves 0, which sends an empty string.
        for (int i = 1; i < 4; i++) {
            if (Tools.uniBoolean(table.getIDValueAt(0, i))) {
                d = i;
            }
            if (Tools.uniBoolean(table.getIDValueAt(1, i))) {
                e = i;
            }
        }
        if (d == 2) {
            direct = "Exclude";
        } else if (d == 1) {
            direct = "Include";
        } else if (d == 3) {
            direct = "Only";
        }
        if (e == 2) {
            ex = "Exclude";
        } else if (e == 1) {
            ex = "Include";
        } else if (e == 3) {
            ex = "Only";
        }
        String dat = direct + "\u00fd" + ex + "\u00fd" + Tools.lower(product_codes.getID()) + "\u00fd" + Tools.lower(product_status.getID()) + "\u00fd" + prod_rank_num.getID() + "\u00fd" + Tools.lower(prod_rank.getID()) + "\u00fd" + report_on.getID() + "\u00fd" + ignore_require.getValue();
        param.set(15, dat);

        return param;
    }


    /**
     * Checks the dates, then branch, then primary sort, then rejects a Buyer primary sort while
     * the line type is Price. Only the first failure is reported. Focus moves to the related
     * field; a missing start or end date moves focus to the start date.
     */
    public boolean runReportAllowed() {
        if (start.getID().equals("") || end.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("date_req_err", this, "Please enter a start and end date");
            start.requestFocus();
            return false;
        } else if (branch.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("branch_req_err", this, "Please enter a branch");
            branch.requestFocus();
            return false;
        } else if (prim_sort.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("sort_req_err", this, "Please enter a primary sort");
            prim_sort.requestFocus();
            return false;
        } else if (line_type.getID().equals("Price") && prim_sort.getID().equals("Buyer")) {
            EclipseOptionPane.showErrorMessage("pline_sort_err", this, "Invalid Line Type for Primary Sort");
            line_type.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Field initializers run before the constructor body, so line_label and multiProps exist by
     * the time buildComponents uses them.
     */
    private JLabel line_label = new JLabel();
    private EDynArray sort1;
    private EDynArray sort2;
    /**
     * Index 0 serves price lines and index 1 buy lines. The two entries differ only in the third
     * element of the argument array and in the final code.
     */
    private MultiInputDialogProperties[] multiProps = {
            new MultiInputDialogProperties(2, true, "JAVA.PHYS.PLINE.GET.IDS", new Object[]{"", "", ""}, "PLINES"),
            new MultiInputDialogProperties(2, true, "JAVA.PHYS.PLINE.GET.IDS", new Object[]{"", "", "1"}, "BLINES")
    };

}
