package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 *  This class provides the functions for the lot maintenance menu item "Cost Adders".
 *
 *  If the display is View Only all cells will be disabled.
 *  The first column is the date of the cost adder
 *  The second column is the code => verified with control.rec: VALID.COST.ADD
 *  The third column is the description corresponding to the code selected for the corresponding row
 *  The fourth column is the quantity that the cost adder applies to
 *  The fifth column is the amount or value that the cost adder had on it
 *  The sixth column is the UM upon which the cost adder depends
 *
 * <p>Title: LotMaintCostAdders</p>
 */
public class LotMaintCostAdders
       extends ContentPane
       implements ActionListener, TableInputChangeListener {

    /*****************************************
     * Member Data
     *****************************************/

    protected EclipseTable datatable;
    protected EDynArray valid_ums;

    // Control Recored Items
    protected EDynArray adders;

    // Table Items
    protected EDynArray codes;
    protected EDynArray dates;
    protected EDynArray qtys;
    protected EDynArray amts;
    protected EDynArray in_ums;
    protected EDynArray tabledata;

    /*****************************************
     * Constructor
     *****************************************/

    /**
     * Constructor
     *
     * @param prod_num The product number of the  product record that contains the lot.
     * @param in_lot The appropriate lot number
     * @param Valid_ums Dynamic array of possible ums
     * @param Dates Lot Cost Adder Dates Delimited By @VM
     * @param Codes Lot Cost Adder Codes, Delimited By @VM
     * @param Qtys Lot Cost Adder Qtys, Delimited By @VM
     * @param Amts Lot Cost Adder Amounts, Delimited By @VM
     * @param In_ums Lot Cost Adder UMs, Delimited By @VM
     * @param view_only True if this content pane should be initially marked viewOnly.
     *
     */
    public LotMaintCostAdders (String prod_num,
            String in_lot,
            EDynArray Valid_ums,
            EDynArray Dates,
            EDynArray Codes,
            EDynArray Qtys,
            EDynArray Amts,
            EDynArray In_ums,
            boolean view_only) {

        lot_id = in_lot;
        pn = prod_num;
        valid_ums = Valid_ums;
        dates = Dates;
        codes = Codes;
        qtys = Qtys;
        amts = Amts;
        in_ums = In_ums;
        this.view_only = view_only;
    }

    /*****************************************
     * Event Handling
     *****************************************/

    /**
     * Invoked when an action occurs. Code written in this method will determine what action
     * occurred and call the corresponding specific method.
     */
    public void actionPerformed(ActionEvent ev) {

        String cmd = ev.getActionCommand();
        // In view-only mode OK behaves like Cancel, so getReturnValue returns "".
        if (cmd.equals("OK")) {
            if (view_only)
                RETURN_OK = false;
            else
                RETURN_OK = true;
            closeWindow();	
        }
        if (cmd.equals("Cancel")) {
            RETURN_OK = false;
            closeWindow();
        }
    }

    /**
     * Invoked when the value of an input component in the table changes. Code written in this method
     * will process table input changes.
     *
     * @param ev the table input change event object that describes what input component changed.
     */
    public void inputValueChanged(TableInputChangeEvent ev){

        //  Update corresponding Description field
        if (ev.getColumn() == 1) {
            // Looks up the new code in the first attribute of VALID.COST.ADD; on a match the
            // description at the same position fills column 2.
            int x = Tools.locate(ev.getNewID(), adders.get(1), 1, 0);
            if (x > 0)
                datatable.setValueAt(adders.get(2, x), ev.getRow(), 2);			
        }

        //  Update on hand quanity on table row if blank
        if (ev.getColumn() == 0 && datatable.getDisplayValueAt(ev.getRow(), 3).equals("")) {
            try {
                EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.LOT.ONHAND.ASOF", 4);
                sbr.setArg(1, pn);
                sbr.setArg(2, lot_id);
                sbr.setArg(3, ev.getNewID());
                sbr.call();
                // Scales the returned on-hand value by 2 decimal places to match the Quantity
                // column's two decimals.
                String onhand = Tools.iconvMR(sbr.getArg(0), 2);
                datatable.setValueAt(onhand, ev.getRow(), 3);
            }
            catch (Exception ue) {
                LOGGER.error("Failed to complete call to subroutine JAVA.GET.LOT.ONHAND.ASOF.", ue);
            }
        }
    }

    /**
     * Return the user table selections OR if OK does not get clicked return "" (empty string).
     *
     * @return A delimited dynamic array of table values that have been selected by the user.
     */
    public String getReturnValue() {

        if (!RETURN_OK)
            return "";

        // Trailing attribute marks are trimmed first so dcount does not count empty trailing rows.
        tabledata = new EDynArray(Tools.trim(datatable.getData(), (char) 254));
        EDynArray output = new EDynArray("");
        // Table column 3 holds a description that is derived from the code, so it is left out; the
        // output keeps date, code, qty, amount and UM as values 1-5 of attribute 1, with row i as
        // subvalue i.
        for (int i = 1; i < Tools.dcount(tabledata, (char) 254)+1; i++) {
            output.set(1, 1, i, tabledata.get(i, 1));
            output.set(1, 2, i, tabledata.get(i, 2));
            output.set(1, 3, i, tabledata.get(i, 4));
            output.set(1, 4, i, tabledata.get(i, 5));
            output.set(1, 5, i, tabledata.get(i, 6));
        }

        return output.toString();
    }

    /*****************************************
     * Table Column Creation
     *****************************************/

    /*
     * Create the table columns for the table. Column format
     * 1.  Date
     * 2.  Adder Code
     * 3.  Adder Desc
     * 4.  Quantity/On-Hand
     * 5.  Amount
     * 6.  UM
     */
    protected EclipseTableColumn[] createTableColumns() {

        EclipseTableColumn[] tablecolumns = new EclipseTableColumn[6];
        tablecolumns[0] = TableColumnFactory.createDateColumn("Date", true, 5);
        tablecolumns[1] = TableColumnFactory.createInputTableColumn("Code", new ControlValidation("VALID.COST.ADD"), 10, false, false);
        tablecolumns[2] = TableColumnFactory.createReadOnlyColumn("Description", false, 25);
        tablecolumns[3] = TableColumnFactory.createNumberColumn("Quantity", 2, 2, true, true, false, false, 10);
        tablecolumns[4] = TableColumnFactory.createNumberColumn("Amount", 3, 3, true, true, false, false, 10);
        tablecolumns[5] = TableColumnFactory.createInputTableColumn("UM", new DataValidation(valid_ums, valid_ums), 5, false, false);            

        return tablecolumns;
    }

    /**
     * Populate Cost Adder table rows with data.
     */
    public void frameOpened(EclipseFrameEvent ev) {

        //  Populate "tabledata" with original lot's data
        tabledata  = new EDynArray("");

        //  Build Codes with Description Array
        adders = Tools.readControlRecord("VALID.COST.ADD");

        //  Load Attributes Into Cells
        for (int i = 1; i < Tools.dcount(dates, (char) 253)+1; i++) {
            tabledata.set(i, 1, dates.get(1, i));
            tabledata.set(i, 2, codes.get(1, i));

            // Codes not found in VALID.COST.ADD get a blank description.
            int x = Tools.locate(codes.get(1, i), adders.get(1), 1, 0);
            if (x > 0)
                tabledata.set(i, 3, adders.get(2, x));

            tabledata.set(i, 4, qtys.get(1, i));
            tabledata.set(i, 5, amts.get(1, i));
            tabledata.set(i, 6, in_ums.get(1, i));
        }
        datatable.setData(tabledata);

        // Make cells editable unless in View Only
        datatable.setEditable(! view_only);
    }

    /**
     * Initialize content panel components.
     */
    public void initContent() {

        datatable = new EclipseTable(createTableColumns());

        JPanel tablepanel = new JPanel(new BorderLayout());		
        tablepanel.add(datatable.getScrollContainer(), BorderLayout.CENTER);
        datatable.addTableInputChangeListener(this);

        // Create the OK / Cancel buttons
        EButton okbutton = new EButton("", "OK");
        okbutton.setMnemonic('O');
        EButton cancelbutton = new EButton("", "Cancel");
        cancelbutton.setMnemonic('C');

        // Add the button listeners
        okbutton.addActionListener(this);
        cancelbutton.addActionListener(this);

        // Add confirmation buttons to panel
        JPanel buttonpanel = new JPanel();	
        buttonpanel.add(okbutton);
        buttonpanel.add(cancelbutton);

        // Add contents to main panel
        setLayout(new BorderLayout());
        add(tablepanel, BorderLayout.CENTER);
        add(buttonpanel, BorderLayout.SOUTH);
        pack();

        setTitle("Lot Cost Adders" + (view_only ? " - *View Only*" : ""));
    }

    /*****************************************
     * Member Data
     *****************************************/
    protected boolean RETURN_OK = false;         // Return Flag For User Entry
    protected String lot_id;                     // The lot entered by the user.
    protected String pn;                         // Corresponding product number input.
    protected boolean view_only;        

    /*****************************************
     * Class Constants
     *****************************************/

    // Logger used within this class definition
    private static final Logger LOGGER = Logger.getLogger(LotMaintCostAdders.class);
}
