/*
 * Collects the options for a count variance report and turns them into the parameter list sent to
 * the PHYS.PHR.VARIANCE routine. Entering a count ID loads that count's record to fill the
 * read-only title, branch and last-control fields. The control-or-price-line, sort and
 * report-format choices react to each other and switch which range inputs are shown.
 * runReportAllowed checks the control range and price date, may ask about post-dated orders and
 * writes one choice back to the count record. getParameterList then packs every input by position,
 * and nullsAsZeroArray is the state these two methods share.
 */
package com.obnedor.reports.physical;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiInputDialogProperties;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *
 * <p>Description: Count Variance Report</p>
 */
public class CountVarianceReport
    extends AbstractReportPane
{

    private InputField countIdField;
    private InputField titleField;
    private InputField branchField;
    private InputField lastControlField;
    private InputField controlOrPriceLineField;
    private InputField sortByField;
    /**
     * The range labels are held as fields so controlOrPriceLineFieldChanged can hide and show them
     * together with their inputs.
     */
    private JLabel startControlLabel;
    private NumberInput startControlField;
    private JLabel endControlLabel;
    private NumberInput endControlField;
    private JLabel priceLineLabel;
    private InputField priceLineField;
    private InputField costBasisField;
    private DateInput priceDateField;
    private InputField levelOfDetailField;
    private EclipseCheckBox nullsCheckBox;
    private EclipseCheckBox recountCheckBox;
    private InputField taggedLocsField;
    private InputField showPostDatedOrdersField;
    private NumberInput dollarAmtField;
    private InputField andOrField;
    private NumberInput percentAmtField;
    /**
     * Sent as parameter 9: value 1 holds the Nulls = 0 box and value 2 the answer to the
     * post-dated orders prompt; it is created once and reused, so an earlier answer stays until a
     * later prompt replaces it.
     */
    private EDynArray nullsAsZeroArray;


    public CountVarianceReport()
    {
        super();
    }

    protected void buildComponents()
    {
        InputPanel myPanel = new InputPanel();
        JPanel boxPanel = new JPanel(new GridLayout(1,2));
        RowPanel ctrlPrcLineAndSortPanel = new RowPanel();
        RowPanel minVariancePanel = new RowPanel();

        ctrlPrcLineAndSortPanel.setLayout(new GridLayout(1, 2, 5, 5));
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

        // The count ID drives countIdFieldChanged, which fills the read-only fields below from the
        // count's record.
        countIdField = new InputField("CountID",new Validation("WORK.MISC,1,,PHYS:", ""),10,false);
        countIdField.setAsInitialIDField(true);
        countIdField.addInputChangeListener(this);
        titleField = new InputField("Title");
        titleField.setEditable(false);
        branchField = new InputField("Branch");
        branchField.setEditable(false);
        lastControlField = new InputField("LastControl");
        lastControlField.setEditable(false);
        controlOrPriceLineField = new InputField("ControlOrPriceLine", new DataValidation(",Control #,Price Line"),20,true);
        // Starts on Control #, which matches the start and end inputs being visible and the price
        // line row being hidden at the end of this method.
        controlOrPriceLineField.setValue("Control #");
        controlOrPriceLineField.addInputChangeListener(this);
        ctrlPrcLineAndSortPanel.add(controlOrPriceLineField,.5);
        sortByField = new InputField("SortBy", new DataValidation(",By-Asnd Ctrl#,By-Dsnd Count,By-Dsnd " +
                                                                  "Count$,By Product by Loc,By-Dsnd Cnt " +
                                                                  "Diff,By-Dsnd $ Diff"),20,true);
        sortByField.setValue("By-Asnd Ctrl#");
        sortByField.addInputChangeListener(this);
        ctrlPrcLineAndSortPanel.add("Sort By",sortByField,.5);
        startControlLabel = new JLabel("Start Control #");
        startControlField = new NumberInput("StartControl");
        endControlLabel = new JLabel("End Control #");
        endControlField = new NumberInput("EndControl");
        MultiInputDialogProperties multiPriceProps = new MultiInputDialogProperties(2, true, "JAVA.PHYS.PLINE.GET.IDS",new Object[]{"","",""}, "PLINES");
        Validation pVal = new Validation("PRICE.LINE,1" ,"MCU");
        pVal.setMultiConversion("TPRICE.LINE;X;1;1");
        priceLineLabel = new JLabel("Price Line");
        priceLineField = new InputField("PriceLine",pVal,30,true,"Price Line","","TPRICE.LINE;X;1;1",multiPriceProps);
        costBasisField = new InputField("CostBasis",new Validation("S:VERF.GLOBAL.BASIS", ""),30,true);
        priceDateField = new DateInput("PriceDate",new Date(),true);
        levelOfDetailField = new InputField("LevelOfDetail",new DataValidation(",Summary,Detail,Location Variance " +
                                                            "Only,Product Variance Only"),30,true);
        // Detail is the default, so the recount box starts disabled, as levelOfDetailFieldChanged
        // does for every format other than the two variance-only ones.
        levelOfDetailField.setValue("Detail");
        levelOfDetailField.addInputChangeListener(this);
        nullsCheckBox = new EclipseCheckBox("Nulls","Nulls = 0");
        nullsAsZeroArray = new EDynArray();
        recountCheckBox = new EclipseCheckBox("Recount","Recount Report");
        recountCheckBox.setEnabled(false);
        taggedLocsField = new InputField("TaggedLocs",new DataValidation(",Include,Exclude,Only"),30,true);
        taggedLocsField.setValue("Include");
        showPostDatedOrdersField = new InputField("ShowPostDatedOrders",new DataValidation(",Summary,Detail"),30,true);
        showPostDatedOrdersField.setValue("Detail");
        dollarAmtField = new NumberInput("DollarAmt");
        dollarAmtField.setPreferredWidth(10);
        minVariancePanel.add("$",dollarAmtField,.4);
        andOrField = new InputField("AndOrField",new DataValidation(",And,Or"),-1,true);
        andOrField.setPreferredWidth(4);
        andOrField.setValue("And","And");
        minVariancePanel.add(andOrField,.2);
        percentAmtField = new NumberInput("PercentAmt");
        percentAmtField.setPreferredWidth(7);
        minVariancePanel.add(percentAmtField,.4);
        minVariancePanel.add(new JLabel("%"),0.0);
        myPanel.add(new JLabel("Count ID#"),countIdField);
        myPanel.add(new JLabel("Title"),titleField);
        myPanel.add(new JLabel("Branch"),branchField);
        myPanel.add(new JLabel("Last Control #"),lastControlField);
        myPanel.add(new JLabel("Control#/Price Line"),ctrlPrcLineAndSortPanel);
        myPanel.add(startControlLabel,startControlField);
        myPanel.add(endControlLabel,endControlField);
        myPanel.add(priceLineLabel,priceLineField);
        myPanel.add(new JLabel("Cost Basis"),costBasisField);
        myPanel.add(new JLabel("Price Date"),priceDateField);
        myPanel.add(new JLabel("Report Format"),levelOfDetailField);
        boxPanel.add(nullsCheckBox);
        boxPanel.add(recountCheckBox);
        boxPanel.setBorder(BorderFactory.createTitledBorder(""));
        myPanel.add(boxPanel);
        myPanel.add(new JLabel("Tagged Locs (Incl/Excl/Only"),taggedLocsField);
        myPanel.add(new JLabel("Show Post Dated Orders"),showPostDatedOrdersField);
        myPanel.add(new JLabel("Minimum Variance"),minVariancePanel);
        // Hidden to match the Control # default; controlOrPriceLineFieldChanged swaps these with
        // the control range inputs.
        priceLineLabel.setVisible(false);
        priceLineField.setVisible(false);

        add(myPanel);

    }

    protected String getPhantomRoutine()
    {
        return "PHYS.PHR.VARIANCE";
    }

    protected String getReportTitle()
    {
        return "Count Variance Report";
    }

    public void inputValueChanged(InputChangeEvent event)
    {
        // Routes each change to its handler by comparing the event source with the listened-to
        // fields; changes from any other source are ignored.
        if (event.getSource().equals(countIdField))
            countIdFieldChanged();
        else if (event.getSource().equals(controlOrPriceLineField))
            controlOrPriceLineFieldChanged();
        else if (event.getSource().equals(sortByField))
            sortByFieldChanged();
        else if (event.getSource().equals(levelOfDetailField))
            levelOfDetailFieldChanged();
    }

    private void levelOfDetailFieldChanged()
    {
        // Product Variance Only also forces the product sort, and both variance-only formats allow
        // a recount report; any other format disables the recount box and clears its tick so an
        // unavailable choice is not sent in parameter 8.
        if (levelOfDetailField.getID().equals("Product Variance Only"))
        {
            sortByField.setValue("By Product by Loc","By Product by Loc",true);
            recountCheckBox.setEnabled(true);
        }else if (levelOfDetailField.getID().equals("Location Variance Only"))
            recountCheckBox.setEnabled(true);
        else
        {
            recountCheckBox.setEnabled(false);
            recountCheckBox.setSelected(false);
        }
    }

    private void sortByFieldChanged()
    {
        // Sorting by product moves the selector off Control # toward the price line.
        if (sortByField.getID().equals("By Product by Loc"))
            controlOrPriceLineField.setValue("Prc Line","Price Line",true);
    }

    private void controlOrPriceLineFieldChanged()
    {
        // Product Variance Only may not be combined with Control #: the user is told, the selector
        // is put back on the price line and the method returns before touching visibility.
        if (levelOfDetailField.getID().equals("Product Variance Only") && controlOrPriceLineField.getID().equals("Control #"))
        {
            EclipseOptionPane.showMessageDialog("", this, "Product Variance Only option can only be used with Price Line", getTitle(), JOptionPane.ERROR_MESSAGE);
            controlOrPriceLineField.setValue("Prc Line", "Price Line");
            return;
        }
        // Only one range is shown at a time: control numbers for Control #, the price line for any
        // other choice.
        if (controlOrPriceLineField.getID().equals("Control #"))
        {
            priceLineLabel.setVisible(false);
            priceLineField.setVisible(false);
            startControlLabel.setVisible(true);
            startControlField.setVisible(true);
            endControlLabel.setVisible(true);
            endControlField.setVisible(true);
        }else
        {
            startControlLabel.setVisible(false);
            startControlField.setVisible(false);
            endControlLabel.setVisible(false);
            endControlField.setVisible(false);
            priceLineLabel.setVisible(true);
            priceLineField.setVisible(true);
        }
    }

    private void countIdFieldChanged()
    {
        String lookupID = countIdField.getID();
        // Strips a typed PHYS: prefix so the key built below is not doubled; for example PHYS:123
        // becomes 123 and the record key is PHYS:123.
        if (lookupID.startsWith("PHYS:"))
        {
            countIdField.setID(lookupID.substring(5));
        }
        EDynArray retArray = Tools.readRecord("WORK.MISC", "PHYS:" + countIdField.getID());
        // No record for this ID blanks the display fields rather than leaving values from an
        // earlier count.
        if (retArray == null)
        {
            titleField.setValue("");
            branchField.setValue("");
            lastControlField.setValue("");
            return;
        }

        titleField.setValue(retArray.get(1));
        branchField.setValue(retArray.get(2));
        // Shows one less than the value in attribute 6 as the last control, so 120 there displays
        // 119; an empty attribute leaves the field blank.
        if (!retArray.get(6).toString().equals(""))
            lastControlField.setValue(Integer.toString(retArray.toInt(6)-1));
        else
            lastControlField.setValue("");
    }

    protected boolean runReportAllowed()
    {
        boolean retVal = true;
        // Each failed check appends a tab-indented line to this message and clears retVal, so all
        // problems are reported together in one dialog.
        String errorMessage = "The following problems are preventing the report from running:";

        // The control range is required only in Control # mode; in price line mode the range
        // inputs are hidden and not checked.
        if (controlOrPriceLineField.getID().equals("Control #"))
        {
            if (startControlField.getID().equals(""))
            {
                errorMessage += "\n\tMissing required field: " + "Start Control #";
                retVal = false;
            }
            if (endControlField.getID().equals(""))
            {
                errorMessage += "\n\tMissing required field: " + "End Control #";
                retVal = false;
            }
            // Range comparisons run only when both ends were entered: start 50 with end 40 fails,
            // and an end above the displayed last control fails when Tools.uniBoolean accepts that
            // text.
            if (retVal)
            {
                if (startControlField.getLongValue() > endControlField.getLongValue())
                {
                    errorMessage += "\n\tStart Control must be less than End Control";
                    retVal = false;
                }
                if (Tools.uniBoolean(lastControlField.getID()) && endControlField.getLongValue() > Integer.parseInt(lastControlField.getID().trim()))
                {
                    errorMessage += "\n\tEnd Control must be less than Last Control";
                    retVal = false;
                }
            }
        }
        if (priceDateField.getID().equals(""))
        {
            errorMessage += "\n\tMissing required field: " + "Price Date";
            retVal = false;
        }
        // The prompt and the record write below happen only after every check has passed.
        if (retVal)
        {
            // The branch's PHYS.POST.DATED control record decides whether to ask; a missing record
            // or a first attribute other than 1 skips the prompt.
            EDynArray tempArray = Tools.readRecord("CONTROL.BR", "PHYS.POST.DATED~" + branchField.getID());
            int shouldPrompt = 0;
            if (tempArray != null)
                shouldPrompt = tempArray.get(1).toInt();
            if (shouldPrompt == 1)
            {
                int value = EclipseOptionPane.showConfirmDialog("", this, "Have you picked all post dated orders?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
                // Yes stores 1 and No stores 0 at value 2 of nullsAsZeroArray; closing the dialog
                // any other way leaves the previous value in place.
                if (value == EclipseOptionPane.YES_OPTION)
                    nullsAsZeroArray.set(1,2,1);
                else if (value == EclipseOptionPane.NO_OPTION)
                    nullsAsZeroArray.set(1,2,0);
            }
            // Saves the Show Post Dated Orders choice into the count's WORK.MISC record, with 10
            // as the last argument to Tools.writeRecord, before the report runs.
            Tools.writeRecord("WORK.MISC", "PHYS:" + countIdField.getID(), showPostDatedOrdersField.getID(), 10);
        }
        if (!retVal)
            EclipseOptionPane.showMessageDialog("", this, errorMessage,getTitle() + " Error",JOptionPane.ERROR_MESSAGE);

        return retVal;
    }

    public EDynArray getParameterList()
    {
        EDynArray retVal = new EDynArray();
        // Finds where the chosen sort option sits in the sort field's validation string, with any
        // D: text removed, and sends that position as parameter 14 rather than the option text.
        int sortPos = new EDynArray(sortByField.getValidation().getValidationString().replace("D:","")).locate(sortByField.getID(),1,1);
        int sort;
        // Parameter 4 is 1 for a control number range and 2 for price line selection.
        if (controlOrPriceLineField.getID().equals("Control #"))
            sort = 1;
        else
            sort = 2;
        // Refreshed on every call so parameter 9 carries the current Nulls = 0 tick alongside any
        // stored post-dated answer.
        nullsAsZeroArray.set(1,1,nullsCheckBox.getValue());
        retVal.set(1, countIdField.getID());
        retVal.set(2, startControlField.getID());
        retVal.set(3, endControlField.getID());
        retVal.set(4, sort);
        retVal.set(5,costBasisField.getID());
        retVal.set(6,priceLineField.getID());
        retVal.set(7,priceDateField.getID());
        // Packs the report format, a constant 1 and the recount flag into one parameter, separated
        // by the character U+00FD.
        retVal.set(8,levelOfDetailField.getID() + '\u00fd' + "1" + '\u00fd' + recountCheckBox.getValue().toString());
        retVal.set(9,nullsAsZeroArray);
        retVal.set(10,taggedLocsField.getID());
        retVal.set(11,dollarAmtField.getID());
        retVal.set(12,andOrField.getID());
        retVal.set(13,percentAmtField.getID());
        retVal.set(14,sortPos);
        return retVal;
    }
}
