package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiInputDialogProperties;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.FiscalYear;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class InventoryGMROIByPriceClassReport extends AbstractReportPane
{

  private SelectionComboInput selectLine;
  private InputField          branches;
  private DateInput           startDate;
  private DateInput           endDate;
  private InputField          detailLevel;
  private InputField          costBasis;
  /**
   * Holds the cost type chosen in the last runReportAllowed call. It stays empty until then and
   * becomes null if getCostOption returns null.
   */
  private String              costType = "";

  public InventoryGMROIByPriceClassReport()
  {
    super(NO_SELECTION_TYPE);
  }

  public void buildComponents()
  {
    // createInputs must run first, since the panel below adds the fields it creates.
    createInputs();
    InputPanel p = new InputPanel();
    p.add(selectLine.getSelectionBox(), selectLine
        .getInputField());
    p.add("Branch(es)", branches);
    p.add("Start Date", startDate);
    p.add("End Date", endDate);
    p.add("Summary/Detail", detailLevel);
    p.add("Cost Basis", costBasis);
    this.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
    this.setLayout(new BorderLayout());
    this.add(p);
  }

  public String getReportTitle()
  {
    return "Inventory GMROI by Price Class Report";
  }

  public EDynArray getParameterList()
  {
    StringBuilder s = new StringBuilder();

    String value = selectLine.getCurrentFieldID();
    s.append(value);
    s.append('\u00FE');
    value = selectLine.getCurrentSelectionValue();
    // Only an exact "Price Line" selection yields "Prc"; every other value, including Buy Line,
    // yields "Buy".
    if ("Price Line".equals(value))
    {
      s.append("Prc");
    }
    else
    {
      s.append("Buy");
    }
    s.append('\u00FE');

    String br_disp = Tools.getBranchDisplayParameter(branches
        .getDisplayString(), "1");
    String br_list = Tools.getBranchListParameter();
    s.append(br_list);
    s.append('\u00FE');
    s.append(br_disp);
    s.append('\u00FE');

    value = startDate.getID();
    s.append(value);
    s.append('\u00FE');
    value = endDate.getID();
    s.append(value);
    s.append('\u00FE');
    value = detailLevel.getID();
    // Any detail value starting with D or d sends "DETAIL". "Summary" leaves the slot empty, and
    // the separator below still keeps later slots in place.
    if (value.toUpperCase().startsWith("D"))
    {
      s.append("DETAIL");
    }
    s.append('\u00FE');
    value = costBasis.getID();
    s.append(value);
    s.append('\u00FE');
    // costType is not read from a field but is whatever runReportAllowed last stored.
    s.append(costType);
    s.append('\u00FE');
    
    return new EDynArray(s.toString());
  }

  public String getPhantomRoutine()
  {
    return "INV.PHR.GMROI.CLASS";
  }

  public boolean runReportAllowed()
  {
    // The cost option is requested only after checkRequiredFields passes. A missing branch or date
    // therefore returns false without prompting.
    boolean result = checkRequiredFields();
    if (result)
    {
      costType = getCostOption();
      // A null cost option blocks the run, and that null is left stored in costType.
      if (costType == null)
      {
        result = false;
      }
    }
    return result;
  }

  private void createInputs()
  {
    // selections, titles, the validations and multiProps share one order: index 0 is price lines,
    // index 1 is buy lines. Keep all four aligned when changing any of them.
    EDynArray selections = new EDynArray("Price Line\u00feBuy Line");
    String[] titles = new String[] {"Price Lines", "Buy Lines"};
    Validation pVal = new Validation("PRICE.LINE,1", "MCU");
    // Each validation gets a separate conversion string used for multi-value entry, alongside its
    // single-value check.
    pVal.setMultiConversion("TPRICE.LINE;X;1;1");
    Validation bVal = new Validation("BUY.LINE,1", "MCU");
    bVal.setMultiConversion("TBUY.LINE;X;1;1");
    MultiInputDialogProperties[] multiProps = new MultiInputDialogProperties[] {
        new MultiInputDialogProperties(2, true,
            "JAVA.PHYS.PLINE.GET.IDS", new Object[] {"", "", ""},
            "PLINES"),
        new MultiInputDialogProperties(2, true,
            "JAVA.PHYS.PLINE.GET.IDS",
            new Object[] {"", "", "1"}, "BLINES"),};
    // The combo opens on "Price Line", so getParameterList sends "Prc" until the user switches.
    selectLine = new SelectionComboInput("select_input", selections, "Price Line", new Validation[] {pVal, bVal}, true, titles,
        multiProps);
    selectLine.getInputField().setHelpID("buy_price_line_select");
    branches = new BranchInputField("branches", 10, 1, false, false);
    addRequiredField(branches, "Branch(es) is required");
    startDate = new DateInput("startDate");
    endDate = new DateInput("endDate");

    // add default dates
    startDate.setDate(FiscalYear.getStartDate() + "");
    // The start date is fiscal-year based. The end date takes the host date string directly,
    // without the Tools.uniInt conversion used by the other reports here.
    endDate.setDate(ToolsDateTime.getHostDate());
    // The verifier is given both date fields and this pane and is kept in no field.
    new StartEndDateVerifier(startDate, endDate, this);
    addRequiredField(startDate, "Start Date is required");
    addRequiredField(endDate, "End Date is required");

    detailLevel = new InputField("summaryDetail", new DataValidation(",Summary,Detail"),
        -1, true);
    // Detail opens selected and cost basis defaults to COGS-COST, so both slots are filled without
    // user input.
    detailLevel.setValue("Detail");
    costBasis = new InputField("costBasis",
        new Validation("S:VERF.GLOBAL.BASIS", ""), -1, true);
    costBasis.setValue("COGS-COST");
  }
}
