/*
 * Builds the Vendor Scorecard inventory chart pane, starting with a header of vendor, branch,
 * as-of date and stock/nonstock checkboxes prefilled from the constructor values. Its value-column
 * area has Turns and Inventory Dollars radio buttons plus Average, Overstock and Stagnant
 * checkboxes. handleAction keeps the two radio buttons mutually exclusive and enables the
 * checkboxes only while Turns is off. getShowValueColumns returns either Turns alone or the
 * checked dollar columns, and checkValueColumns rejects an empty selection. getFilters reads the
 * header inputs into named filter values.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ThreadManager;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.reports.AbstractChartPane;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This is a chart for the Enterprise Reporting Vendor Scorecard - Inventory tab.
 */

public class VSCInqChartInventory extends AbstractChartPane {

   public static final String CHART_TITLE = "Vendor Scorecard Inventory";
   public static final String CHART_SUBR = "VSC.CHART.INVENTORY";

   public static final String AVERAGE = "Average";
   public static final String OVERSTOCK = "Overstock";
   public static final String STAGNANT = "Stagnant";
   public static final String TURNS = "Turns";
   public static final String INVENTORY_DOLLARS = "Inventory Dollars";

   /**
    * The contents of the Branches entry field in the header bar.
    */
   private BranchInputField branchInput;

   /**
    * The contents of the As of Date entry field in the header bar.
    */
   private DateInput asOfDate;

   /**
    * The contents of the Vendor entry field in the header bar.
    */
   private InputField vendorInput;

   /**
    * Checkbox for whether or not to show stock.
    */
   private EclipseCheckBox stock;

   /**
    * Checkbox for whether or not to show nonstock.
    */
   private EclipseCheckBox nonstock;

   /**
    * Created in createValueColumns without a ButtonGroup, so handleAction sets the opposite button
    * itself.
    */
   private EclipseRadioButton turnsButton, dollarsButton;

   private EclipseCheckBox averageBox, overstockBox, stagnantBox;

   /**
    * Initial values from the constructor, applied to the header inputs when buildHeader creates
    * them; later edits are held only in those inputs.
    */
   private EDynArray branchValue, vendorValue;

   private String asOfValue;

   /**
    * Converted from strings by Tools.uniBoolean in the constructor and used as the starting state
    * of the stock and nonstock checkboxes.
    */
   private boolean includeStock, includeNonstock;

   /**
    * Records each dollar checkbox under its column label as createValueColumns builds it.
    */
   private Map<String, EclipseCheckBox> columnSelection = new HashMap<String, EclipseCheckBox>();


   /**
    * Constructor for a chart screen
    *
    * @param branch the default branch
    * @param vendor the default vendor
    * @param asOf the default asOf date
    * @param includeStock true if stock included in chart
    * @param includeNonstock true if nonstock is included in chart
    */
   public VSCInqChartInventory(EDynArray branch, EDynArray vendor, String asOf, String includeStock, String includeNonstock) {
      branchValue = branch;
      vendorValue = vendor;
      asOfValue = asOf;
      this.includeStock = Tools.uniBoolean(includeStock);
      this.includeNonstock = Tools.uniBoolean(includeNonstock);
   }


   @Override
   public JPanel buildHeader() {
      JPanel panel = new InputPanel();
      vendorInput = new InputField("Vendor", new VendorValidation(), 35, false);
      vendorInput.setValue(vendorValue);
      // Registering this pane lets inputValueChanged react when the vendor changes.
      vendorInput.addInputChangeListener(this);
      panel.add("Vendor", vendorInput);

      branchInput = new BranchInputField("Branch", 20, true, false);
      branchInput.setValue(branchValue);
      panel.add("Branch", branchInput);

      asOfDate = new DateInput("As of Date", false);
      asOfDate.setID(asOfValue);
      panel.add("As of Date", asOfDate);

      InputPanel includePanel = new InputPanel();
      includePanel.setLayout(new FlowLayout());
      includePanel.setBorder(BorderFactory.createTitledBorder("Include"));
      stock = new EclipseCheckBox("Stock", "Stock", true);
      stock.setSelected(includeStock);
      includePanel.add(stock);
      nonstock = new EclipseCheckBox("Nonstock", "Nonstock", false);
      nonstock.setSelected(includeNonstock);
      includePanel.add(nonstock);
      panel.add(includePanel);

      addRequiredField(vendorInput, "Vendor is required.");
      addRequiredField(branchInput, "Branch is required.");
      addRequiredField(asOfDate, "As of Date is required.");
      return panel;
   }


   @Override
   public Map<String, String> getFilters() {
      Map<String, String> filters = new HashMap<String, String>();
      filters.put("Branch", branchInput.getID().replace('\u00fd', ','));
      filters.put("As of Date", asOfDate.getID());
      filters.put("Vendor", vendorInput.getID());
      filters.put("Include Stock", stock.isSelected() ? "1" : "");
      filters.put("Include Nonstock", nonstock.isSelected() ? "1" : "");
      return filters;
   }


   @Override
   public void inputValueChanged(InputChangeEvent evt) {
      // Changing the vendor empties branch and as-of date, so both must be entered again before
      // the required-field check passes. Events from other inputs are ignored.
      if(evt.getSource().equals(vendorInput)) {
         branchInput.clearValue();
         asOfDate.clearValue();
      }
   }


   @Override
   public void handleAction(ActionEvent evt) {
      Object evtSrc = evt.getSource();
      // Clicking Turns on sets turnsSelected true, deselects Inventory Dollars and disables all
      // three checkboxes, while clicking Inventory Dollars on sets it false and re-enables them.
      // An event from any other source leaves turnsSelected false and enables the checkboxes.
      boolean turnsSelected = false;
      if(evtSrc.equals(turnsButton)) {
         turnsSelected = turnsButton.isSelected();
         dollarsButton.setSelected(!turnsSelected);
      }
      else if(evtSrc.equals(dollarsButton)) {
         turnsSelected = !dollarsButton.isSelected();
         turnsButton.setSelected(turnsSelected);
      }
      averageBox.setEnabled(!turnsSelected);
      overstockBox.setEnabled(!turnsSelected);
      stagnantBox.setEnabled(!turnsSelected);
   }


   @Override
   public boolean checkValueColumns() {
      // An empty selection, such as Inventory Dollars with no box checked, shows the error through
      // ThreadManager.invokeOnEventThread and returns false.
      if(getShowValueColumns().size() == 0) {
         ThreadManager.invokeOnEventThread(new Runnable() {
            @Override
            public void run() {
               EclipseOptionPane.showErrorMessage("checkRequiredFields", VSCInqChartInventory.this, "You must select a column to display.");
            }
         });
         return false;
      }
      return true;
   }


   @Override
   public void createValueColumns(JPanel columnPanel) {
      // Turns is selected only when the default column is exactly TURNS. Any other default,
      // including one that names a checkbox, selects Inventory Dollars.
      boolean turnsSelected = TURNS.equals(getDefaultValueColumn());
      turnsButton = new EclipseRadioButton(TURNS, TURNS);
      turnsButton.setSelected(turnsSelected);
      turnsButton.addActionListener(this);
      columnPanel.add(turnsButton);

      dollarsButton = new EclipseRadioButton(INVENTORY_DOLLARS, INVENTORY_DOLLARS);
      dollarsButton.setSelected(!turnsSelected);
      dollarsButton.addActionListener(this);
      columnPanel.add(dollarsButton);

      JPanel multiP = new JPanel(new GridLayout(3, 1));

      averageBox = new EclipseCheckBox(AVERAGE, AVERAGE);
      multiP.add(averageBox);
      columnSelection.put(AVERAGE, averageBox);

      overstockBox = new EclipseCheckBox(OVERSTOCK, OVERSTOCK);
      multiP.add(overstockBox);
      columnSelection.put(OVERSTOCK, overstockBox);

      stagnantBox = new EclipseCheckBox(STAGNANT, STAGNANT);
      multiP.add(stagnantBox);
      columnSelection.put(STAGNANT, stagnantBox);

      // With Inventory Dollars selected, the default column checks the matching box. A default
      // that matches none of them leaves all three unchecked, so checkValueColumns fails until the
      // user checks one.
      if(!turnsSelected) {
         String defaultCol = getDefaultValueColumn();
         if(AVERAGE.equals(defaultCol))
            averageBox.setSelected(true);
         else if(OVERSTOCK.equals(defaultCol))
            overstockBox.setSelected(true);
         else if(STAGNANT.equals(defaultCol))
            stagnantBox.setSelected(true);
      }

      columnPanel.add(multiP);
   }


   @Override
   public List<String> getShowValueColumns() {
      List<String> cols = new ArrayList<String>();
      // Turns takes precedence, and checked boxes are ignored while it is selected. Otherwise the
      // boxes are added in the fixed order Average, Overstock, Stagnant; for example, Stagnant and
      // Average checked gives [Average, Stagnant].
      if(turnsButton.isSelected()) {
         cols.add(TURNS);
      }
      else {
         if(averageBox.isSelected())
            cols.add(AVERAGE);

         if(overstockBox.isSelected())
            cols.add(OVERSTOCK);

         if(stagnantBox.isSelected())
            cols.add(STAGNANT);
      }
      return cols;
   }
}
