/*
 * Builds the input form for the Inventory GMROI report and packs its values into a multi-level
 * EDynArray for the INV.PHR.GMROI routine. buildComponents puts the main inputs in the center and,
 * on the east side, the rank selection panel above the summary and break options. An item listener
 * on the price-line/buy-line combo rewrites the allowed Break On values whenever the line type
 * changes. runReportAllowed stores the cost option in cost_string and validates the Break On
 * choice. getParameterList then places cost_string, each field and the ranks into numbered
 * attributes and sub-values.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiInputDialogProperties;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.FiscalYear;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InventoryGMROIReport extends AbstractReportPane {
    private SelectionComboInput selectLine;

    private BranchInputField branch;

    private DateInput startDate;

    private DateInput endDate;

    private InputField summaryDetail;

    private InputField buyer;

    private InputField buyerBranch;

    private InputField costBasis;

    private InputField breakOn;

    private InputField productStatus;

    private EclipseCheckBox includeDisLocType;

    private EclipseCheckBox prtRankSubtotals;

    private InputField commodityCode;

    private InputField includeTransSales;

    private InputField displayCostField;

    /**
     * Filled by runReportAllowed from getCostOption and sent as attribute 11; it stays empty until
     * a run is attempted.
     */
    private String cost_string = "";

    // 5 input fields for rankings
    private InputField rank1;

    private InputField rank2;

    private InputField rank3;

    private InputField rank4;

    private InputField rank5;

    /**
     * The Any/All choice is appended after the last rank in attribute 12.
     */
    private EclipseRadioButtonGroup matchRank;

    public InventoryGMROIReport() {
        super(NO_SELECTION_TYPE);
    }

    @Override
    public void buildComponents() {
        setLayout(new BorderLayout());

        // Main panel on the LEFT
        add(createInputPanelLeft(), BorderLayout.CENTER);

        // The east side stacks the rank panel at the top and the summary, break and checkbox panel
        // at the bottom.
        JPanel east = new JPanel(new BorderLayout());
        east.add(createRankPanel(), BorderLayout.NORTH);
        east.add(createInputPanelRight(), BorderLayout.SOUTH);
        add(east, BorderLayout.EAST);
    }

    private JPanel createInputPanelLeft() {
        InputPanel ip = new InputPanel();

        @SuppressWarnings("deprecation")
        EDynArray selections = new EDynArray("Price Line\u00feBuy Line");
        // The titles, the two Validations and the two dialog property sets are given in the same
        // order, Price Line then Buy Line, and have to stay aligned with each other.
        String[] titles = { "Price Lines", "Buy Lines" };

        Validation pVal = new Validation("PRICE.LINE,1", "MCU");
        pVal.setMultiConversion("TPRICE.LINE;X;1;1");

        Validation bVal = new Validation("BUY.LINE,1", "MCU");
        bVal.setMultiConversion("TBUY.LINE;X;1;1");

        // Both dialogs call the same routine and differ only in their third argument ("" versus
        // "1") and their key (PLINES versus BLINES).
        MultiInputDialogProperties[] multiProps = new MultiInputDialogProperties[] { new MultiInputDialogProperties(2, true, "JAVA.PHYS.PLINE.GET.IDS",
                new Object[] { "", "", "" },
                "PLINES"),
                new MultiInputDialogProperties(2, true, "JAVA.PHYS.PLINE.GET.IDS",
                        new Object[] { "", "", "1" }, "BLINES")
        };

        selectLine = new SelectionComboInput("select_input", selections, "Price Line",
                new Validation[] { pVal, bVal }, true, titles, multiProps);
        selectLine.getInputField().setHelpID("buy_price_line_select");
        JComboBox comp = (JComboBox) selectLine.getSelectionBox();
        // The listener keeps breakOn's allowed values matched to whichever line type is selected
        // in the combo.
        comp.addItemListener(new LineTypeChangeItemListener());
        ip.add(selectLine.getSelectionBox(), selectLine.getInputField());

        branch = new BranchInputField("branches", 10, 1, false, false);
        addRequiredField(branch, "Branch(es) is required");
        ip.add("Branch(es)", branch);

        startDate = new DateInput("startDate", true);
        addRequiredField(startDate, "Start Date is required");
        ip.add("Start Date", startDate);

        endDate = new DateInput("endDate", true);
        addRequiredField(endDate, "End Date is required");
        ip.add("End Date", endDate);

        startDate.setDate("" + FiscalYear.getStartDate());
        endDate.setDate(ToolsDateTime.getHostDate());
        // The defaults run from the fiscal year start to the host's current date; the verifier is
        // handed both date fields and this pane.
        new StartEndDateVerifier(startDate, endDate, this);

        buyer = new InputField("buyer", new Validation("INITIALS", ""), -1, true);
        ip.add("Buyer", buyer);

        buyerBranch = new InputField("buyerBranch", new BranchValidation(-1, true), -1, true);
        ip.add("Buyer Branch", buyerBranch);

        costBasis = new InputField("costBasis", new Validation("S:VERF.GLOBAL.BASIS", ""), -1, true);
        ip.add("Cost Basis", costBasis);
        costBasis.setValue("COGS-COST");

        productStatus = new InputField("productStatus", new ControlValidation("PROD.STATUS", "ALL"), -1, true, "Product Status Selection", "GMROIS"); //$NON-NLS-1$ //$NON-NLS-2$
        productStatus.setValue("Stock");
        ip.add("Product Status", productStatus);

        commodityCode = new InputField("commodityCode", new ControlValidation("VALID.PRD.COMM", "ALL"), -1, true, "Commodity Code Selection", "GMROIC"); //$NON-NLS-1$ //$NON-NLS-2$
        ip.add("Commodity Code", commodityCode);

        // The width is 10. The field's display string, not its ID, is sent as attribute 15 value
        // 2.
        includeTransSales = new InputField("includeTransferSalesInCalculationOfGMROI", new DataValidation(",Include,Exclude,Only"), 10, true);
        includeTransSales.setValue("Exclude");
        ip.add("Include Transfer Sales In Calculation Of GMROI", includeTransSales);

        return ip;
    }

    private JPanel createInputPanelRight() {
        InputPanel ip = new InputPanel();

        summaryDetail = new InputField("summaryDetail", new DataValidation(",Summary,Detail"), 10, false);
        summaryDetail.setValue("Summary");
        ip.add("Summary/Detail", summaryDetail);

        // This initially allows only Price Line, which matches the combo's default selection; the
        // listener widens or narrows the list when the line type changes.
        breakOn = new InputField("breakOn", new DataValidation(",Price Line"), -1, false);
        breakOn.setValue("Price Line");
        ip.add("Break On", breakOn);

        includeDisLocType = new EclipseCheckBox("includeDisplayLocationType", "Include Display Location Type");
        ip.add(includeDisLocType);

        prtRankSubtotals = new EclipseCheckBox("printSelectedProductRankSubtotals", "Print Selected Product Rank Subtotals");
        ip.add(prtRankSubtotals);

        return ip;
    }

    private JPanel createRankPanel() {
        // The all-ranks list joins every letter with char 252 and is appended as the last valid
        // ID. Its display entry is "L - All", so picking it yields an ID that holds all eight
        // ranks at once.
        EDynArray allRankList = new EDynArray("A\u00fcB\u00fcC\u00fcD\u00fcE\u00fcF\u00fcG\u00fcX");
        EDynArray validRankID = new EDynArray("A\u00fdB\u00fdC\u00fdD\u00fdE\u00fdF\u00fdG\u00fdX\u00fd" + allRankList);
        EDynArray validRankDisplay = new EDynArray("A\u00fdB\u00fdC\u00fdD\u00fdE\u00fdF\u00fdG\u00fdX\u00fdL - All");

        // The five rank fields share the same ID and display lists, so each one accepts a single
        // letter or the combined all-ranks entry.
        rank1 = new InputField("Rank 1", new DataValidation(validRankID, validRankDisplay), -1, true, "Valid Ranks", "");

        rank2 = new InputField("Rank 2", new DataValidation(validRankID, validRankDisplay), -1, true, "Valid Ranks", "");

        rank3 = new InputField("Rank 3", new DataValidation(validRankID, validRankDisplay), -1, true, "Valid Ranks", "");

        rank4 = new InputField("Rank 4", new DataValidation(validRankID, validRankDisplay), -1, true, "Valid Ranks", "");

        rank5 = new InputField("Rank 5", new DataValidation(validRankID, validRankDisplay), -1, true, "Valid Ranks", "");

        InputPanel ip = new InputPanel();
        ip.add("Rank #1", rank1);
        ip.add("Rank #2", rank2);
        ip.add("Rank #3", rank3);
        ip.add("Rank #4", rank4);
        ip.add("Rank #5", rank5);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(ip, BorderLayout.CENTER);
        panel.add(createRankMatchPanel(), BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createTitledBorder("Rank Selection"));

        return panel;
    }

    private JPanel createRankMatchPanel() {
        JLabel rnk = new JLabel("Must Match Rankings: ");

        String[] options = new String[] { "Any", "All" };
        matchRank = new EclipseRadioButtonGroup("matchRanking", options, 1, 2, 0);

        JPanel panel = new JPanel();
        panel.add(rnk);
        panel.add(matchRank);

        return panel;
    }

    @Override
    public EDynArray getParameterList() {
        String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();

        EDynArray paramList = new EDynArray();

        // Attribute 1 carries the lowercased current field ID of the line combo, and its second
        // value carries the commodity code.
        paramList.set(1, Tools.lower(selectLine.getCurrentFieldID()));
        paramList.set(1, 2, commodityCode.getID());

        paramList.set(2, br_disp);

        paramList.set(3, br_list);

        paramList.set(4, startDate.getID());

        paramList.set(5, endDate.getID());

        // Attribute 6 is set to true only for "Detail"; for Summary it is left unset.
        if ("Detail".equals(summaryDetail.getID())) { //$NON-NLS-1$
            paramList.set(6, true);
        }

        paramList.set(7, buyer.getID());

        paramList.set(8, costBasis.getID());

        paramList.set(9, breakOn.getID());

        paramList.set(10, buyerBranch.getID());

        paramList.set(11, cost_string);

        // Rank 1 always takes value 1 when it is set. Each later non-empty rank takes the next
        // number, and the Any/All value goes right after the last one. For example, with rank1
        // empty, rank2 "B" and no others, "B" goes to 12.2 and the match value to 12.3, leaving
        // 12.1 empty; with every rank empty, the match value lands at 12.2.
        int rankNumber = 1;
        String rankVal = rank1.getID();
        if (!rankVal.equals("")) { //$NON-NLS-1$
            // Char 253 is turned into char 252 so that a multi-valued rank ID fits inside one
            // sub-value of attribute 12.
            paramList.set(12, rankNumber, rank1.getID().replace('\u00fd', '\u00fc'));
        }
        rankVal = rank2.getID();
        if (!rankVal.equals("")) { //$NON-NLS-1$
            rankNumber++;
            paramList.set(12, rankNumber, rank2.getID().replace('\u00fd', '\u00fc'));
        }
        rankVal = rank3.getID();
        if (!rankVal.equals("")) { //$NON-NLS-1$
            rankNumber++;
            paramList.set(12, rankNumber, rank3.getID().replace('\u00fd', '\u00fc'));
        }
        rankVal = rank4.getID();
        if (!rankVal.equals("")) { //$NON-NLS-1$
            rankNumber++;
            paramList.set(12, rankNumber, rank4.getID().replace('\u00fd', '\u00fc'));
        }
        rankVal = rank5.getID();
        if (!rankVal.equals("")) { //$NON-NLS-1$
            rankNumber++;
            paramList.set(12, rankNumber, rank5.getID());
        }
        // The match value is always written, even when no rank is entered.
        rankNumber++;
        paramList.set(12, rankNumber, matchRank.getValue());

        if (includeDisLocType.isSelected()) {
            paramList.set(13, true);
        }

        paramList.set(14, productStatus.getID());

        // Attribute 15 value 1 is true only when rank subtotals are checked; values 2 and 3 are
        // written either way.
        if (prtRankSubtotals.isSelected()) {
            paramList.set(15, true);
        }
        paramList.set(15, 2, includeTransSales.getDisplayString());

        // This sends the combo's selected text, such as "Price Line", whereas attribute 1 holds
        // the lowercased field ID.
        paramList.set(15, 3, selectLine.getCurrentSelectionValue());

        return paramList;
    }

    @Override
    public String getPhantomRoutine() {
        return "INV.PHR.GMROI";
    }

    @Override
    public String getReportTitle() {
        return "Inventory GMROI Report";
    }

    @Override
    public boolean runReportAllowed() {
        // getCostOption is called and cost_string is overwritten even when the required fields
        // fail. Then the cost check, the field check and the Break On check run in that order, and
        // the first failure stops the run.
        boolean requiredFieldsOk = checkRequiredFields();

        cost_string = getCostOption();
        if (cost_string == null) {
            return false;
        }

        if (!requiredFieldsOk) {
            return false;
        }

        if (!validateBreakOn()) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private boolean validateBreakOn() {
        String breakOnValue = breakOn.getID().trim();
        String buyerBranchStr = buyerBranch.getID().trim();
        String buyerStr = buyer.getID();
        // "Buyer" is only offered after Buy Line is chosen. Breaking on it needs a buyer or a
        // buyer branch; the branch is trimmed before the emptiness check, but the buyer is not.
        if ("Buyer".equals(breakOnValue) && buyerBranchStr.length() == 0 && buyerStr.length() == 0) {
            EclipseOptionPane.showErrorMessage("showErrorMsg", this, "Must select a Buyer or Buyer Branch.", getTitle());
            // Focus moves to the buyer field so the user can fill it in right after the message.
            buyer.requestFocus();
            return false;
        }

        return true;
    }

    @SuppressWarnings("deprecation")
    private class LineTypeChangeItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent arg0) {
            String selectedLine = selectLine.getCurrentSelectionValue();
            if (!"".equals(selectedLine)) {
                if ("Price Line".equals(selectedLine)) { //$NON-NLS-1$
                    breakOn.setValidation(new DataValidation(",Price Line"));
                    breakOn.setValue("Price Line");
                } else {
                    breakOn.setValidation(new DataValidation(",Buy Line,Buyer"));
                    breakOn.setValue("Buy Line");
                }
            }
        }
    }
}
