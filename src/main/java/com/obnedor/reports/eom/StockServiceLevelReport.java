/*
 * Builds the input pane for a stock availability service level report and turns the user's choices
 * into a numbered parameter list for the routine SOE.PHR.STOCK.SL. buildComponents creates the
 * branch, date range, sort and select-by inputs and three radio groups. It also registers branch
 * and both dates as required, and runReportAllowed checks them. A "Rank Selection" menu opens a
 * RankInput dialog, and the criteria confirmed there are kept in rankData across runs.
 * getParameterList reads the current state of every input, including rankData, so it reflects the
 * user's latest choices.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.RankInput;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Stock Availability Service level Report
 */
public class StockServiceLevelReport extends AbstractReportPane implements ActionListener
{


   /**
    * The three option labels serve as both radio button text and the values sent in parameters 7
    * and 10, so the displayed choice and the sent value stay identical.
    */
   private static final String SEL1 = "Include";
   private static final String SEL2 = "Exclude";
   private static final String SEL3 = "Only";

   private BranchInputField branchField;
   private DateInput startDateField;
   private DateInput endDateField;
   private InputField sortByField;
   private EclipseRadioButton summaryFormat;
   private EclipseRadioButton detailFormat;
   private EclipseRadioButton excludeItem, includeItem, onlyItem;
   private EclipseRadioButton excludeNon;
   private AbstractButton includeNon, onlyNon;
   /**
    * Stays null until a rank dialog is confirmed, and parameters 6 and 9.2 are only filled once it
    * is set.
    */
   private EDynArray rankData;
   private SelectionComboInput comboInput;


   public StockServiceLevelReport()
   {
      super(NO_SELECTION_TYPE);
   }


   @Override
   public void actionPerformed(ActionEvent ev)
   {
      String cmd = ev.getActionCommand();
      // The command must match the menu item label added in createAdditionalMenus. The current
      // rankData is passed in as the dialog's starting state and is replaced only when the dialog
      // returns "OK", so cancelling keeps the earlier criteria, or null.
      if (cmd.equals("Product Rank Selection"))
      {
         RankInput rankInput = new RankInput(rankData);
         String dialogReturn = EclipseWindowController.showDialog(this, rankInput, true);
         if (dialogReturn.equals("OK"))
            rankData = rankInput.getSelectionCriteria();
      }
   }



   @Override
   protected JMenu[] createAdditionalMenus()
   {
      // The array is created as EMenu[] so its single element can be cast back to EMenu to add the
      // item.
      JMenu[] extraMenus = new EMenu[1];
      extraMenus[0] = new EMenu("Rank Selection",'R');
      ((EMenu) extraMenus[0]).addItem("Product Rank Selection",KeyEvent.VK_R,0,this);
      return extraMenus;
   }



   @Override
   protected void buildComponents()
   {
      branchField = new BranchInputField("Branch", 10, 1, false, false);
      branchField.setAsInitialIDField(true);

      startDateField = new DateInput("Start Date", true);
      endDateField = new DateInput("End Date", true);
      new StartEndDateVerifier(startDateField, endDateField, this);

      sortByField = new InputField("Sort By", new DataValidation(",Buy Line,Product Rank"),-1,true);
      // Starts at "Buy Line", and parameter 8 sends this field's ID.
      sortByField.setValue("Buy Line");

      // The two validations are passed in the same order as the two choices "Buy Line" and "Buyer"
      // given to the combo below.
      Validation[] vals = new Validation[2];
      vals[0] = new Validation("BUY.LINE", "");
      vals[1] = new Validation("", "MCU");

      comboInput = new SelectionComboInput("Selectby", new EDynArray("Buy Line\u00feBuyer"), "Select By", vals, true, new String[] { "Buy Line", "Buyer" });

      // create the option radio buttons and put them into groups
      ButtonGroup group1 = new ButtonGroup();
      ButtonGroup group2 = new ButtonGroup();
      ButtonGroup group3 = new ButtonGroup();

      summaryFormat = new EclipseRadioButton("", "Summary");
      summaryFormat.setMnemonic('M');

      detailFormat = new EclipseRadioButton("", "Detail");
      detailFormat.setMnemonic('T');

      excludeItem = new EclipseRadioButton("", StockServiceLevelReport.SEL2);
      excludeItem.setMnemonic('X');

      includeItem = new EclipseRadioButton("", StockServiceLevelReport.SEL1);
      includeItem.setMnemonic('L');

      onlyItem = new EclipseRadioButton("", StockServiceLevelReport.SEL3);
      onlyItem.setMnemonic('Y');

      excludeNon = new EclipseRadioButton("", StockServiceLevelReport.SEL2);
      excludeNon.setMnemonic('E');

      includeNon = new EclipseRadioButton("", StockServiceLevelReport.SEL1);
      includeNon.setMnemonic('I');

      onlyNon = new EclipseRadioButton("", StockServiceLevelReport.SEL3);
      onlyNon.setMnemonic('O');

      // The defaults are Summary, Include for Items With SelCode and Exclude for nonstock. Each
      // ButtonGroup then allows only one selection within its set of options.
      summaryFormat.setSelected(true);
      includeItem.setSelected(true);
      excludeNon.setSelected(true);
      group1.add(summaryFormat);
      group1.add(detailFormat);
      group2.add(includeItem);
      group2.add(excludeItem);
      group2.add(onlyItem);
      group3.add(includeNon);
      group3.add(excludeNon);
      group3.add(onlyNon);

      InputPanel lpane = new InputPanel();
      lpane.add(new JLabel("Branch/Territory/All"),branchField);
      lpane.add(new JLabel("Start date"),startDateField);
      lpane.add(new JLabel("End date"), endDateField);
      lpane.add(new JLabel("Sort By"),sortByField);
      lpane.add(comboInput.getSelectionBox(), comboInput.getInputField());

      JPanel optionsPanel = new JPanel(new BorderLayout());
      optionsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Options"), BorderFactory.createEmptyBorder(0, 5, 0, 5)));
      // This GridLayout replaces the BorderLayout given in the constructor. It lays the three
      // option panels out in one row, in the order they are added: summary/detail, items, then
      // nonstock.
      optionsPanel.setLayout(new GridLayout(1, 3));

      JPanel summaryPanel = new JPanel();
      TitledBorder titledBorder = new TitledBorder("Summary/Detail");
      titledBorder.setTitleJustification(TitledBorder.LEFT);
      summaryPanel.setBorder(titledBorder);
      summaryPanel.setLayout(new GridLayout(2, 1));
      summaryPanel.add(summaryFormat);
      summaryPanel.add(detailFormat);
      optionsPanel.add(summaryPanel);

      JPanel itemPanel = new JPanel();
      titledBorder = new TitledBorder("Items With SelCode");
      titledBorder.setTitleJustification(TitledBorder.LEFT);
      itemPanel.setBorder(titledBorder);
      itemPanel.setLayout(new GridLayout(3, 1));
      itemPanel.add(includeItem);
      itemPanel.add(excludeItem);
      itemPanel.add(onlyItem);

      JPanel nonStockPanel = new JPanel();
      titledBorder = new TitledBorder("NonStock At Order Time");
      titledBorder.setTitleJustification(TitledBorder.LEFT);
      nonStockPanel.setBorder(titledBorder);
      nonStockPanel.setLayout(new GridLayout(3, 1));
      nonStockPanel.add(includeNon);
      nonStockPanel.add(excludeNon);
      nonStockPanel.add(onlyNon);

      optionsPanel.add(itemPanel);
      optionsPanel.add(nonStockPanel);

      // runReportAllowed enforces these three registrations through checkRequiredFields, and
      // sort-by and select-by are not registered.
      addRequiredField(branchField, "Branch field is mandatory");
      addRequiredField(startDateField, "Start Date field is mandatory");
      addRequiredField(endDateField, "End Date field is mandatory");

      setLayout(new BorderLayout());
      add(lpane, BorderLayout.NORTH);
      add(optionsPanel, BorderLayout.SOUTH);
   }



   @Override
   protected String getReportTitle()
   {
      return "Stock Availability Service Level Report";
   }



   @Override
   public boolean runReportAllowed()
   {
      // The report may run only when the fields registered as required in buildComponents pass the
      // base check.
      return checkRequiredFields();
   }



   @Override
   protected String getPhantomRoutine()
   {
      return "SOE.PHR.STOCK.SL";
   }



   @Override
   protected EDynArray getParameterList()
   {
      // The branch display value comes from the branch field's display text and goes last, in
      // parameter 11, while parameter 1 takes the branch list from Tools.
      String brDisp = Tools.getBranchDisplayParameter(branchField.getDisplayString(), "1");
      String brList = Tools.getBranchListParameter();

      // Positions are 1-based and fixed: 1 branch list, 2 and 3 dates, 4 and 5 select-by type and
      // value, 6 rank part 1, 7 item option, 8 sort, 9 format with rank part 2 as its second
      // value, 10 nonstock option, 11 branch display.
      EDynArray params = new EDynArray();
      params.set(1, brList);
      params.set(2, startDateField.getID());
      params.set(3, endDateField.getID());
      params.set(4, comboInput.getCurrentSelectionValue());
      params.set(5, comboInput.getInputField().getID());
      // Without confirmed rank criteria, position 6 is left unset rather than written as an empty
      // value.
      if (rankData != null)
      {
         params.set(6, rankData.get(1).toString());
      }
      if (includeItem.isSelected())
      {
         params.set(7, StockServiceLevelReport.SEL1);
      }
      else if (excludeItem.isSelected())
      {
         params.set(7, StockServiceLevelReport.SEL2);
      }
      else if (onlyItem.isSelected())
      {
         params.set(7, StockServiceLevelReport.SEL3);
      }

      params.set(8, sortByField.getID());

      String opt = "Summary";
      if (detailFormat.isSelected())
         opt = "Detail";
      // Parameter 9 is multi-valued, holding the format in value 1 and rank part 2 in value 2. For
      // example, Detail with rank data confirmed gives 9.1 "Detail" and 9.2 rankData.get(2), while
      // with no rank data only 9.1 is set.
      params.set(9, 1, opt);
      if (rankData != null)
         params.set(9, 2, rankData.get(2).toString());

      // group3 lets only one of these buttons be selected, so the order of the checks does not
      // change the result.
      if (excludeNon.isSelected())
         params.set(10, StockServiceLevelReport.SEL2);
      else if (includeNon.isSelected())
         params.set(10, StockServiceLevelReport.SEL1);
      else if (onlyNon.isSelected())
         params.set(10, StockServiceLevelReport.SEL3);

      params.set(11, brDisp);

      return params;
   }


}
