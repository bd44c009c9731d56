/*
 * Offers the column choices for the Vendor Scorecard electronic communication chart as a single
 * radio group and maps the chosen option to the data columns shown. The constructor passes its
 * arguments straight to VSCInqChartNonInventory. createValueColumns must run before
 * getShowValueColumns, because it creates the columnGroup that getShowValueColumns reads. Each
 * option maps either to a fixed pair or triple of columns or to the single inbound column of the
 * same name.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.inputs.EclipseRadioButtonGroup;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * This is a chart for the Enterprise Reporting Vendor Scorecard - EDI tab.
 */

public class VSCInqChartEDI extends VSCInqChartNonInventory {
   
   public static final String CHART_TITLE   = "Vendor Scorecard Electronic Communication";
   public static final String CHART_SUBR    = "VSC.CHART.EDI";
   
   /** The vendor column identifiers. */
   public static final String TOTAL_DOLLARS          = "Total Dollars";
   public static final String TOTAL_PO              = "Total P/Os";
   public static final String TOTAL_LINES           = "Total Lines";
   public static final String EDI_DOLLARS           = "EDI Dollars";
   public static final String EDI_PO               = "EDI P/Os";
   public static final String EDI_LINES            = "EDI Lines";
   public static final String INBOUND_810           = "Inbound 810s";
   public static final String INBOUND_855           = "Inbound 855s";
   public static final String INBOUND_856           = "Inbound 856s";
   
   public static final String EDI_TOTAL_DOLLARS     = "EDI vs. Total Dollars";
   public static final String EDI_TOTAL_PO         = "EDI vs. Total P/Os";
   public static final String EDI_TOTAL_LINES      = "EDI vs. Total Lines";
   public static final String EDI_PERCENTAGES      = "EDI Percentages";
   /**
    * Each comparison option expands to these columns in this order. The middle percentage name is
    * a literal rather than being built from EDI_PO, so renaming EDI_PO leaves it unchanged.
    */
   private static final String[] EDI_TOTAL_DOLLARS_COLS = { EDI_DOLLARS, TOTAL_DOLLARS };
   private static final String[] EDI_TOTAL_PO_COLS     = { EDI_PO, TOTAL_PO     };
   private static final String[] EDI_TOTAL_LINES_COLS  = { EDI_LINES, TOTAL_LINES   };
   private static final String[] EDI_PERCENTAGES_COLS  = { EDI_DOLLARS + " Percentage", "EDI PO Percentage", EDI_LINES + " Percentage" };
   
   private EclipseRadioButtonGroup columnGroup;
   
   
   public VSCInqChartEDI(EDynArray branch, EDynArray startDate, EDynArray endDate, EDynArray vendor, boolean stock, boolean direct, boolean procure) {
      super(branch, startDate, endDate, vendor, stock, direct, procure);
   }   
   
   @Override
   public void handleAction(ActionEvent evt) {
   }
   
   @Override
   public boolean checkValueColumns() {
      // Always true because we always select 1 (there is no multi-line nor checkbox)
      return true;
   }
   
   @Override
   public void createValueColumns(JPanel columnPanel) {
      // The order of cols must match the index numbers chosen below, because defaultIndex points
      // into this array.
      String[] cols = { EDI_TOTAL_DOLLARS, EDI_TOTAL_PO, EDI_TOTAL_LINES, EDI_PERCENTAGES, 
                        INBOUND_810, INBOUND_855, INBOUND_856 };
      
      // There is a simple radio button group
      int defaultIndex = 0;
      // A default that matches none of the labels keeps index 0, which selects EDI vs. Total
      // Dollars. For example, a default of EDI Percentages gives index 3.
      String defaultColumn = getDefaultValueColumn();
      if(defaultColumn.equals(EDI_TOTAL_DOLLARS)) {
         defaultIndex = 0;
      }
      else if(defaultColumn.equals(EDI_TOTAL_PO)) {
         defaultIndex = 1;
      }
      else if(defaultColumn.equals(EDI_TOTAL_LINES)) {
         defaultIndex = 2;
      }
      else if(defaultColumn.equals(EDI_PERCENTAGES)) {
         defaultIndex = 3;
      }
      else if(defaultColumn.equals(INBOUND_810)) {
         defaultIndex = 4;
      }
      else if(defaultColumn.equals(INBOUND_855)) {
         defaultIndex = 5;
      }
      else if(defaultColumn.equals(INBOUND_856)) {
         defaultIndex = 6;
      }
      
      columnGroup = new EclipseRadioButtonGroup("shownColumns", cols, 7, 1, defaultIndex);
      columnPanel.add(columnGroup);
   }
   
   @Override
   public List<String> getShowValueColumns() {
      List<String> cols = new ArrayList<String>();
      
      // For example, "EDI vs. Total P/Os" yields [EDI P/Os, Total P/Os], while "Inbound 855s"
      // yields just [Inbound 855s]. An unrecognised value leaves shownColumns null, and the method
      // returns an empty list.
      String selectedCols = columnGroup.getValue();
      String[] shownColumns = null;
      if(selectedCols.equals(EDI_TOTAL_DOLLARS)) {
         shownColumns = EDI_TOTAL_DOLLARS_COLS;
      }
      else if(selectedCols.equals(EDI_TOTAL_PO)) {
         shownColumns = EDI_TOTAL_PO_COLS;
      }
      else if(selectedCols.equals(EDI_TOTAL_LINES)) {
         shownColumns = EDI_TOTAL_LINES_COLS;
      }
      else if(selectedCols.equals(EDI_PERCENTAGES)) {
         shownColumns = EDI_PERCENTAGES_COLS;
      }
      else if(selectedCols.equals(INBOUND_810)) {
         shownColumns = new String[] { INBOUND_810 };
      }
      else if(selectedCols.equals(INBOUND_855)) {
         shownColumns = new String[] { INBOUND_855 };
      }
      else if(selectedCols.equals(INBOUND_856)) {
         shownColumns = new String[] { INBOUND_856 };
      }
      
      // The elements are copied into a new list, so a caller that changes the returned list never
      // alters the shared static arrays.
      if(shownColumns != null) {
         for(String col : shownColumns) {
            cols.add(col);
         }
      }
      
      return cols;
   }
}
