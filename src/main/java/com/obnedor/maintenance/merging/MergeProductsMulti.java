/*
 * Multi-row version of the product merge screen: each table row pairs a keep product with a merge
 * product and five option check boxes, and all rows go together to the PRD.PHR.MERGE.MULTI
 * routine. Option defaults come from the MERGE.PROD.DFLTS control record and are written into a
 * row when its keep product is first entered. An editability verifier forces entry from left to
 * right: keep product, then merge product, then options. runReportAllowed finds the filled rows
 * from the top and runs the single-product checks row by row, runReport asks for final
 * confirmation, and getParameterList packs one value per row for each column.
 */
package com.obnedor.maintenance.merging;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class MergeProductsMulti extends AbstractReportPane
{

    /**
     * Seven columns: 0 is the keep product, 1 the merge product, and 2 to 6 the options in control
     * record order. Every method below addresses columns by these indexes.
     */
    private EclipseTable      mergeTable;
    /**
     * Option defaults are kept as 1 or 0 rather than booleans because inputValueChanged writes
     * them straight into table cells.
     */
    private int               mv_history;
    private int               keep_matrix;
    private int               mv_loczero;
    private int               mrg_average_cost;
    private int               mrg_price_sheet;



    /*********************************************************************
     * Builds the standard components of the MergeProducts Scr.
     *****/

    protected void buildComponents()
    {

        // create components
        setLayout(new BorderLayout());
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        TitledBorder t = new TitledBorder("Merge Products");
        t.setTitleJustification(TitledBorder.LEFT);
        p.setBorder(t);

        // create and show table
        EDynArray ScrDflts = Tools.readControlRecord("MERGE.PROD.DFLTS");
        // Set checkbox defaults
        if (ScrDflts.get(1, 1, 1).toString().equals("Y"))
        {
            // Attribute 1, value 1 of the control record holds the five defaults as subvalues 1 to
            // 5; only an exact "Y" gives 1.
            mv_history = 1;
        }
        else
        {
            mv_history = 0;
        }
        if (ScrDflts.get(1, 1, 2).toString().equals("Y"))
        {
            keep_matrix = 1;
        }
        else
        {
            keep_matrix = 0;
        }
        if (ScrDflts.get(1, 1, 3).toString().equals("Y"))
        {
            mv_loczero = 1;
        }
        else
        {
            mv_loczero = 0;
        }
        if (ScrDflts.get(1, 1, 4).toString().equals("Y"))
        {
            mrg_average_cost = 1;
        }
        else
        {
            mrg_average_cost = 0;
        }
        if (ScrDflts.get(1, 1, 5).toString().equals("Y"))
        {
            mrg_price_sheet = 1;
        }
        else
        {
            mrg_price_sheet = 0;
        } //end Set checkbox defaults
        EclipseTableColumn[] columns = new EclipseTableColumn[7];
        ProductValidation productValidation = new ProductValidation();
        productValidation.setConversion("TPRODUCT;X;1;1");
        // Both product columns share one validation using the TPRODUCT conversion, as on the
        // single-product screen.
        columns[0] = TableColumnFactory.createInputTableColumn("Keep Product", productValidation, 35, true, true, 35, 35);
        columns[1] = TableColumnFactory.createInputTableColumn("Merge Product", productValidation, 35, true, true, 35, 35);
        columns[2] = TableColumnFactory.createCheckBoxColumn("Move History", true);
        columns[3] = TableColumnFactory.createCheckBoxColumn("Keep Matrix Cells", true);
        columns[4] = TableColumnFactory.createCheckBoxColumn("Move Locations With Zero Onhand", true);
        columns[5] = TableColumnFactory.createCheckBoxColumn("Merge Average Costs", true);
        columns[6] = TableColumnFactory.createCheckBoxColumn("Merge Price Sheets", true);
        mergeTable = new EclipseTable(columns, true, true);
        mergeTable.setEnterToTabMap();
        mergeTable.setEditabilityVerifier(new EditabilityVerifier()
        {
            public boolean verifyEditability(int row, int col)
            {
                // Column 0 is always editable, column 1 opens once the row has a keep product, and
                // columns 2 to 6 open once it has a merge product. For example, a row with only a
                // keep product accepts a merge product but none of its check boxes.
                if (col == 1)
                {
                    // if the keep product is empty, allow no editing of the merge product
                    if (mergeTable.getIDValueAtAbsolute(row, 0).isEmpty())
                    {
                        return false;
                    }
                }
                else if (col > 1)
                {
                    // if the merge product is empty, allow no editing of the other options
                    if (mergeTable.getIDValueAtAbsolute(row, 1).isEmpty())
                    {
                        return false;
                    }
                }
                return true;
            }
        });
        int num_rows = 25;
        mergeTable.setVisibleRowCount(num_rows);
        p.add(mergeTable.getScrollContainer(),BorderLayout.CENTER);
        add(p,BorderLayout.CENTER);
        // The pane listens for cell changes so inputValueChanged can fill in option defaults.
        mergeTable.addTableInputChangeListener(this);
        mergeTable.setHelpID("mergeTable");

    } //end buildComponents()


    public void inputValueChanged(TableInputChangeEvent evt)
    {

        int row = evt.getRow();
        int col = evt.getColumn();

        // Defaults are written only when column 0 goes from empty to a product, so changing an
        // existing keep product leaves the row's options as the user set them.
        if (col == 0 && evt.getOldID().isEmpty())
        {
            // set default values for requested columns
            mergeTable.setValueAtAbsolute(mv_history, row, 2, false);
            mergeTable.setValueAtAbsolute(keep_matrix, row, 3, false);
            mergeTable.setValueAtAbsolute(mv_loczero, row, 4, false);
            mergeTable.setValueAtAbsolute(mrg_average_cost, row, 5, false);
            mergeTable.setValueAtAbsolute(mrg_price_sheet, row, 6, false);
        }
    }



    /********************************************************************
     * * Retrieves the parameter list from the screen. * * @return the *
     * parameter list from the screen. ****************
     */
    protected EDynArray getParameterList()
    {
        EDynArray params = new EDynArray();
        // Rows are read from the top until the first row whose keep product is empty, so rows
        // below a gap are not sent.
        for (int i = 0; (i < mergeTable.getRowCount()) && !mergeTable.getValueAt(i, 0).equals(""); i++)
        {
            for (int j = 0; j < 7; j++)
            {
                // Each column becomes an attribute and each row a value within it: attribute 1
                // lists keep products, attribute 2 merge products, and attributes 3 to 7 the
                // options. With two rows, value 2 of attribute 2 is the second row's merge
                // product.
                params.set(j + 1, i + 1, mergeTable.getIDValueAt(i, j));
            }
        }
        return params;
    }


    protected String getPhantomRoutine()
    {
        return "PRD.PHR.MERGE.MULTI";
    }


    protected String getReportTitle()
    {
        return "Merge Products Multi";
    }


    protected boolean runReportAllowed()
    {
        // all required fields have data
        if (!checkRequiredFields())
        {
            return false;
        }
        // keep product should never equal merge product
        String inproc_error;
        String in_dts_error;
        // make sure that we are not trying to merge/purge the same product
        // determine how many entries are in the table
        int i = 0;
        int line_ct = i;

        while (i < mergeTable.getRowCount())
        {
            if (mergeTable.getIDValueAt(i, 0).equals(""))
            {
                if (!mergeTable.getIDValueAt(i, 1).equals(""))
                {
                    EclipseOptionPane.showErrorMessage("no_merge_product", this, "Product " + mergeTable.getDisplayValueAt(i, 0) +
                            " requires a merge product!");
                    mergeTable.requestFocus();
                    return false;
                }
                else
                {
                    break;
                }
            }
            else if (!mergeTable.getIDValueAt(i, 1).equals(""))
            {
                // A row with both products must name two different products.
                if (mergeTable.getIDValueAt(i, 0).equals(mergeTable.getIDValueAt(i, 1)))
                {
                    EclipseOptionPane.showErrorMessage("same_product", this, "Product " + mergeTable.getDisplayValueAt(i, 0) +
                            " cannot be merged into itself!");
                    mergeTable.requestFocus();
                    return false;
                }
            }
            else
            {
                if (!mergeTable.getIDValueAt(i, 0).equals(""))
                {
                    EclipseOptionPane.showErrorMessage("no_keep_product", this, "Product " + mergeTable.getDisplayValueAt(i, 1) +
                            " requires a keep product!");
                    mergeTable.requestFocus();
                    return false;
                }
                else
                {
                    break;
                }
            }
            i++;
            //increment row
        }
        line_ct = i;
        // With no filled rows the run is refused without any message.
        if (line_ct < 1)
        {
            return false;
        }
        // end determining how many entries are in the table
        // check that kit's or kit components are not merged/purged
        for (i = 0; i < line_ct; i++)
        {
            // Each filled row gets the same checks in the same order as on the single-product
            // screen. The first failing row stops the whole run, so rows after it are not checked.
            Product merge_product = new Product(mergeTable.getIDValueAt(i, 1).toString());

            // KIT_PNS and COMPONENT_PNS block the merge product as a kit component or a kit; the
            // keep product is checked only for COMPONENT_PNS.
            if (!merge_product.getField(Product.KIT_PNS).equals(""))
            {
                EclipseOptionPane.showErrorMessage("kit_comp", this, "Purge Product " + mergeTable.getValueAt(i, 1) +
                        " is a component of a Kit!");
                mergeTable.requestFocus();
                return false;
            }
            if (!merge_product.getField(Product.COMPONENT_PNS).equals(""))
            {
                EclipseOptionPane.showErrorMessage("kit_prod", this, "Purge Product " + mergeTable.getDisplayValueAt(i, 1) + " is a Kit!");
                mergeTable.requestFocus();
                return false;
            }
            Product keep_product = new Product(mergeTable.getIDValueAt(i, 0).toString());
            if (!keep_product.getField(Product.COMPONENT_PNS).equals(""))
            {
                EclipseOptionPane.showErrorMessage("keep_kit_prod", this, "Keeper Product " + mergeTable.getDisplayValueAt(i, 0) + " is a Kit!");
                mergeTable.requestFocus();
                return false;
            }
            String previous_merge_pn = merge_product.getField(Product.MERGE_PN);
            // A merge product that already has a MERGE_PN needs confirmation, asked once for each
            // such row, and only No stops the run.
            if (!previous_merge_pn.equals(""))
            {
                String message = "Product merged to ";

                try
                {
                    // If the description conversion fails, the prompt shows the raw ID after "#"
                    // and the error is logged.
                    message += Tools.oconv(previous_merge_pn, "TPRODUCT;X;1;1") + " - Continue?";
                }
                catch (SessionException se)
                {
                    message += "#" + previous_merge_pn + " - Continue?";
                    LOGGER.error("Could not convert Product Description", se);
                }

                int ans = EclipseOptionPane.showConfirmDialog("prev_merge", this, message, getReportTitle(),
                        EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

                if (ans == EclipseOptionPane.NO_OPTION)
                {
                    mergeTable.requestFocus();
                    return false;
                }
            }

            // inprocess check
            inproc_error = "";
            try
            {

                // Argument 0 carries this row's merge product ID, and argument 1 comes back "1"
                // when that product is in process; a SessionException blocks the run as well.
                EclipseSubroutine subr = new EclipseSubroutine("PRD.CHK.INPROC.AT.ANY.BR", 2);
                subr.setArg(0, mergeTable.getIDValueAt(i, 1));
                subr.call();

                if (subr.getArg(1).equals("1"))
                {
                    inproc_error = "Merge product " + mergeTable.getDisplayValueAt(i, 1) + " has inprocess quantities.";
                }


            }
            catch (SessionException se)
            {
                inproc_error = "Unable to determine if merge product " + mergeTable.getDisplayValueAt(i, 1) + " is inprocess. Cannot continue.";
            }

            if (!inproc_error.equals(""))
            {
                EclipseOptionPane.showErrorMessage("inproc_error", this, inproc_error);
                mergeTable.requestFocus();
                return false;
            }

            // in dts check
            in_dts_error = "";
            try
            {

                // The DTS check uses the same argument layout and also blocks on a session
                // failure.
                EclipseSubroutine subr = new EclipseSubroutine("PRD.CHK.IN.DTS.AT.ANY.BR", 2);
                subr.setArg(0, mergeTable.getIDValueAt(i, 1));
                subr.call();

                if (subr.getArg(1).equals("1"))
                {
                    in_dts_error = "Merge product " + mergeTable.getDisplayValueAt(i, 1) + " has DTS quantities.";
                }


            }
            catch (SessionException se)
            {
                in_dts_error = "Unable to determine if merge product " + mergeTable.getDisplayValueAt(i, 1) + " is in dts order. Cannot continue.";
            }


            if (!in_dts_error.equals(""))
            {
                EclipseOptionPane.showErrorMessage("in_dts_error", this, in_dts_error);
                mergeTable.requestFocus();
                return false;
            }

        }
        return true;
    } //end runReportAllowed()


    protected void runReport(int option)
    {
        // Only a Yes answer lets super.runReport run.
        int ans = EclipseOptionPane.showConfirmDialog("confirm_merge", this, "Proceed with Merge?", getReportTitle(),EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
        if(ans == EclipseOptionPane.YES_OPTION)
        {
        super.runReport(option);
        }
    } //end runReport()


    public boolean hasPrintAbility()
    {
        return false;
    }


    public boolean hasHoldAbility()
    {
        return true;
    }

    private static final Logger LOGGER = Logger.getLogger(MergeProducts.class);


}
