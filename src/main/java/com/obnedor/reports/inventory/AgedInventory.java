/*
 * Builds the aged inventory valuation report panel: branch, date, price line, cost basis, nonstock
 * and exclusion inputs above a writedown table of month ranges and percentages. buildComponents
 * creates the widgets and the default writedown rows. reportFrameOpened then calls the
 * GLOBAL.BNAME.GET subroutine to build the cost basis choices and loads the table, so it relies on
 * buildComponents having run. Table edits come back through inputValueChanged and are copied into
 * the writeDown and noSales arrays, which getParameterList sends along with the other inputs.
 * runReportAllowed blocks a run without a branch or an as of date.
 */
package com.obnedor.reports.inventory;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class AgedInventory extends AbstractReportPane
                           implements TableInputChangeListener,
                                      EditabilityVerifier,
                                      DeleteabilityVerifier
{
    private BranchInputField br;
    private DateInput asOfDate;
    private InputField priceLine, costBasis, nonStock;

    private NumberInput excludeFromLastDays;
    private NumberInput firstRecieved;
    private EclipseCheckBox exclZeroOnhandQtys;
    /**
     * Holds five rows of from month, to month and percent. Table edits are written back here, so
     * this array, not the table, is the source for parameter 8.
     */
    private EDynArray writeDown;
    /**
     * Holds the single No Sales row, which appears in the table at row index 5 after the five
     * writedown rows.
     */
    private EDynArray noSales;
    private EclipseTable table;
    private String names;
    private String basisNames;
    /**
     * Stays null until reportFrameOpened assigns it, so centerPanel gives costBasis a null
     * validation that reportFrameOpened later replaces.
     */
    private Validation basisValidation;

    private EclipseRadioButtonGroup lvlGroup;

    private static final Logger LOGGER = Logger.getLogger(AgedInventory.class);

    public AgedInventory()
    {
        super(NO_SELECTION_TYPE);
    }

    public void buildComponents()
    {
        setLayout(new BorderLayout(5,5));
        // The input fields fill the center and the writedown table sits at the south.
        InputPanel centerPanel = centerPanel();
        JPanel southPanel = southPanel();
        add(centerPanel, BorderLayout.CENTER);
        add(southPanel, BorderLayout.SOUTH);
    }

    public void reportFrameOpened(EclipseFrameEvent ev)
    {
        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("GLOBAL.BNAME.GET", 5);
            subr.call();
            // Argument 1 of the subroutine holds the names list after the call.
            names = Tools.trim(subr.getArg(1), '\u00fd');

            // The fifth value of the names list sits between the two default and the two fixed
            // basis choices, giving five choices in all.
            basisNames = "DFLT-LIST\u00fdDFLT-COST\u00fd"
                        + (new EDynArray(names)).get(1, 5).toString()
                        + "\u00fdAVG-COST\u00fdLASTCOST";
            basisValidation = new DataValidation(basisNames);
            costBasis.setValidation(basisValidation);
            // Position 3 is the entry taken from the names list, so it becomes the initial cost
            // basis; with choices DFLT-LIST, DFLT-COST, X, AVG-COST, LASTCOST the default is X.
            costBasis.setValue( new EDynArray(basisNames).get(1,3).toString());

            // Loads the five writedown rows, then appends the No Sales row, which ends up at table
            // row index 5.
            table.setData(writeDown);
            table.addRow(noSales);
            table.setValueAtAbsolute("No Sales", 5, 1, false);
            nonStock.setValue("Include");

            // Both day limits default to 180.
            excludeFromLastDays.setValue("180");
            firstRecieved.setValue("180");
        }
        catch (Exception e)
        {
            // Any exception in the try block is logged and swallowed; the steps after the failing
            // one, such as the table load and day defaults, do not run.
            LOGGER.error("Failed to complete call to subroutine GLOBAL.BNAME.GET.", e);
        }
    }

    private InputPanel centerPanel()
    {
        InputPanel centerPanel = new InputPanel();
        br = new BranchInputField("Branch", 25, true, false, false);
        centerPanel.add("Branch/Territory", br);
        asOfDate = new DateInput("As of Date", true);
        // The date defaults to the current date.
        asOfDate.setDate(Calendar.getInstance().getTime());
        centerPanel.add("As of Date", asOfDate);
        priceLine = new InputField("Price Line", new Validation("PRICE.LINE", "MCU")
                            , 20, true, "Price Lines", "PLINES");
        centerPanel.add("Price Line", priceLine);
        costBasis = new InputField("Cost Basis", basisValidation, 20, true );
        centerPanel.add("Cost Basis", costBasis);
        nonStock = new InputField("Nonstock", new DataValidation(",Include,Exclude,Only")
                                                , -1, false);
        centerPanel.add("Nonstock", nonStock);
        excludeFromLastDays = new NumberInput("Exclude Items Created in days");
        centerPanel.add("Number of Recent Days to Exclude Items Created", excludeFromLastDays);
        firstRecieved = new NumberInput("Exlcude First Recieved");
        centerPanel.add("Number of Recent Days to Exclude First Recieved", firstRecieved);
        exclZeroOnhandQtys = new EclipseCheckBox("Zero on hands", "", true);
        centerPanel.add("Exclude zero on-hand quantities", exclZeroOnhandQtys);

        String[] arrButtons = {"Branch", "Product"};
        lvlGroup = new EclipseRadioButtonGroup("Level Group", arrButtons, 1, 2, 0
                                               ,"Exclude Level");
        // The selected value of this group becomes parameter 10.
        centerPanel.add(lvlGroup);

        return centerPanel;
    }

    private JPanel southPanel()
    {

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        TitledBorder t
            = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder()
                                                , "Writedown");
        t.setTitleJustification(TitledBorder.CENTER);
        southPanel.setBorder(BorderFactory.createCompoundBorder(t, BorderFactory.createEmptyBorder(0,5,5,5)));


        EclipseTableColumn[] columns = new EclipseTableColumn[3];
        // From Month uses AgedMonthValidation, so it accepts Over or a whole number; the other two
        // columns are numeric.
        columns[0] = TableColumnFactory.createInputTableColumn("From Month", new AgedMonthValidation()
                                                               ,-1, false, true);
        columns[1] = TableColumnFactory.createNumberColumn("To Month", 0, 0, true, -1);
        columns[2] = TableColumnFactory.createNumberColumn("Percent", 0, 0, true, -1);
        table = new EclipseTable(columns, false, false);
        table.setEnterToTabMap();
        table.setHelpID("agedTable");
        // Default writedown rows as from month, to month, percent: 0 to 3 at 0, 4 to 6 at 0, 7 to
        // 9 at 25, 10 to 12 at 50, and Over 12 at 100. The table shows them only after
        // reportFrameOpened calls setData.
        writeDown = new EDynArray();
        writeDown.set(1, 1, 0);
        writeDown.set(1, 2, 3);
        writeDown.set(1, 3, 0);
        writeDown.set(2, 1, 4);
        writeDown.set(2, 2, 6);
        writeDown.set(2, 3, 0);
        writeDown.set(3, 1, 7);
        writeDown.set(3, 2, 9);
        writeDown.set(3, 3, 25);
        writeDown.set(4, 1, 10);
        writeDown.set(4, 2, 12);
        writeDown.set(4, 3, 50);
        writeDown.set(5, 1, "Over");
        writeDown.set(5, 2, 12);
        writeDown.set(5, 3, 100);
        // The No Sales percent is kept as the string 100, and only that cell is sent, as parameter
        // 9.
        noSales = new EDynArray();
        noSales.set(1, 1, "No Sales");
        noSales.set(1, 2, "***");
        noSales.set(1, 3, "100");

        // Registering this panel routes every table edit to inputValueChanged, which keeps
        // writeDown and noSales current.
        table.addTableInputChangeListener(this);
        southPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
        return southPanel;
    }

    public String getReportTitle()
    {
        return ("Aged Inventory");
    }

    public String getPhantomRoutine()
    {
        return ("INV.PHR.AGE.VALUE");
    }

    /**
     * Positions are one based; 8 and 9 carry the writedown grid and the No Sales percent, built
     * from the arrays that inputValueChanged updates.
     */
    public EDynArray getParameterList()
    {
        String br_disp = Tools.getBranchDisplayParameter(br.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();

        EDynArray parameters = new EDynArray();
        parameters.set(1, br_list);
        parameters.set(2, br_disp);
        parameters.set(3, asOfDate.getID());
        parameters.set(4, priceLine.getID());
        parameters.set(5, costBasis.getID());
        parameters.set(6, nonStock.getID());
        // The check box means exclude, so checked sends Exclude and unchecked sends Include.
        if (exclZeroOnhandQtys.isSelected())
            parameters.set(7, "Exclude");
        else
            parameters.set(7, "Include");
        EDynArray wd = writeDown.lower(1);
        parameters.set(8, wd.get());
        EDynArray nosls = noSales.get(1, 3);
        parameters.set(9, nosls);
        parameters.set(10, lvlGroup.getValue());
        parameters.set(11, excludeFromLastDays.getID());
        parameters.set(12, firstRecieved.getID());

        return parameters;
    }

    /**
     * The checks run in order and stop at the first empty value, showing a warning and focusing
     * that field; the run goes ahead only when both values are filled.
     */
    public boolean runReportAllowed()
    {
        if (br.getID().equals(""))
        {
            EclipseOptionPane.showErrorMessage("runReportAllowed1"
                    , this, "You must select a branch", "Warning");
            br.requestFocus();
            return false;
        }
        if (asOfDate.getID().equals(""))
        {
            EclipseOptionPane.showErrorMessage("runReportAllowed2"
                    , this, "You must enter an as of date", "Warning");
            asOfDate.requestFocus();
            return false;
        }
        return true;
    }

    public boolean verifyEditability(int row, int col)
    {
        // Only row index 5, the No Sales row, is limited by column; the five writedown rows stay
        // editable in every column.
        if (row == 5 && col != 3)
            return false;
        return true;
    }

    public boolean verifyDeleteability(int row)
    {
        // Rows can never be deleted, so the table keeps the fixed row positions that
        // inputValueChanged maps onto writeDown and noSales.
        return false;
    }

    /**
     * Table rows and columns are zero based and EDynArray positions one based, so both are shifted
     * by one. Row 5 maps to noSales position 1, not 6.
     */
    public void inputValueChanged(TableInputChangeEvent evnt)
    {
        // For example, changing Percent on the third row gives row 2 and column 2, so writeDown
        // position 3,3 changes, the cell that defaults to 25.
        int row = evnt.getRow();
        int col = evnt.getColumn();
        String colValue = table.getIDValueAt(row, col);

        if (row == 5)
            noSales.set(1, col + 1, colValue);
        else
            writeDown.set(row + 1, col + 1, colValue);
    }

    // Accepts either "Over" or a whole number of months.
    private class AgedMonthValidation extends Validation
    {
        public AgedMonthValidation()
        {
            super();
        }

        /**
         * Returns 0 for accepted input and 1 for rejected input, after reporting through
         * fireAllData or fireInvalidData. Over must match exactly; text such as over or 12.5 fails
         * parseInt and is rejected.
         */
        public int validate(InputField field, Object word
                                , boolean help, String validation_mode)
        {
            String inputVal = word.toString();

            if (inputVal.equals("Over"))
            {
                fireAllData(field, new EDynArray("Over"));
                return 0;
            }
            int value = 0;
            try
            {
                value = Integer.parseInt(inputVal);
            }
            catch (NumberFormatException nfe)
            {
                fireInvalidData(field);
                return 1;
            }
            // The parsed Integer is reported rather than the typed text, so input such as 007
            // comes through as 7.
            fireAllData(field, new EDynArray(Integer.valueOf(value)));
            return 0;
        }
    }
}
