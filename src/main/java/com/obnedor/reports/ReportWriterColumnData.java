/*
 * Shows, for each report column that has prompts, one table row per prompt with its current data
 * value, and writes edits back into the report's DComm matrix and its headers. setTableData builds
 * the rows and stores per-row validations, conversions, column numbers and prompt numbers as
 * additional table data. inputValueChanged and editHeader read that data back to find which cell
 * to update. Edits set the changed flag, and isLeavingTabAllowed reloads the prompts once when the
 * tab is left.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.VariableColumnEditor;
import com.obnedor.table.VariableColumnRenderer;
import com.obnedor.table.VariableColumnValidation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

/** The Report Driver column data view panel. */
public class ReportWriterColumnData extends AbstractReportTabPanel {
   
   private EMenuItem delete_item;
   private EMenuItem change_item;
   /**
    * Set by data and header edits and cleared after the prompts are reloaded on leaving the tab.
    */
   private boolean changed;
   /**
    * Kept so the popup "Change Header" item can be given its parent pane.
    */
   private ContentPane parent;
   
   /** Constructor. */
   public ReportWriterColumnData(ContentPane parent) {
      super(parent);
      this.parent = parent;
   }

   /** Method implementation for ActionListener interface.
    Processes the menu and popup items. */
   public void actionPerformed(ActionEvent ev) {
      String cmd = ev.getActionCommand();
      if (cmd.equals("Delete Data")) {
         clearData();
      } else if (cmd.equals("Change Header")) {
         editHeader();
      }
   }

   /** Specific method implementation for interface TableInputChangeListener.
    Fired when input entered in the table.
   */
   public void inputValueChanged(TableInputChangeEvent e) {
      int row = e.getRow();
      int col = e.getColumn();
      String id = e.getNewID();
      String conv = table.getAdditionalData("conversions", row).toString();
      // Only a conversion of "MR" followed by a number is applied: "MR2" gives dec 2 and the value
      // goes through Tools.iconvMR; a plain "MR" is skipped by the length check.
      if (conv.startsWith("MR") && conv.length() > 2) {
         int dec = Integer.parseInt(conv.substring(2));
         id = Tools.iconvMR(id, dec); 
      }
      // Only the Data column (index 3) takes input, so changes from any other column are ignored.
      if (col == 3) {
         // primary data column
         int rep_col = table.getAdditionalData("col_number", row).toInt();
         int prompt_num = table.getAdditionalData("prompt_number", row).toInt();
         // DComm is raised one level so the set calls below can address column, prompt and value,
         // and it is lowered back before being stored.
         EDynArray dcomm = report_data.getDComm().raise(1);
         // Prompts 2 and 10 also write slot 1 of the column: an empty value clears that whole
         // entry, otherwise it holds Tools.lower(id, 2).
         if (prompt_num == 2 || prompt_num == 10) {
            if (id.equals("")) {
               dcomm.set(rep_col, 1, "");
            } else {
               dcomm.set(rep_col, 1, 1, Tools.lower(id, 2));
            }
         } 
         dcomm.set(rep_col, prompt_num, 1, id);
         report_data.setDComm(dcomm.lower(1));
         changed = true;
      }
   }
   
   /** Sets up a dialog table for editing the column header. */
   protected void editHeader() {
      int row = table.getSelectedRow();
      // Nothing happens without a selected row or when the row has no column number.
      if (row < 0) return;
      EDynArray widths = report_data.getWidths();
      int rep_col = table.getAdditionalData("col_number", row).toInt();
      if (rep_col <= 0) return;
      // The column's stored width sizes the single input column of the dialog.
      int col_width = widths.toInt(1, rep_col);
      EDynArray val = new EDynArray(table.getIDValueAt(row, 1));
      // create the single-column table
      EclipseTableColumn[] xcols = new EclipseTableColumn[1];
      xcols[0] = TableColumnFactory.createInputTableColumn(null, null, 
            col_width, true, false, true, col_width);
      EclipseTable xtable = new EclipseTable(xcols, false, false);
      xtable.setVisibleRowCount(3);
      // Raising by three levels turns each header line into its own dialog row.
      val = val.raise(3);
      xtable.setData(val);
      // pad the dialog table to three header lines
      for (int i = 2; i >= val.dcount(); i--) {
         xtable.addRow();
      }
      int ret = EclipseOptionPane.showConfirmDialog("editHeader", 
            parent_content_pane, xtable.getScrollContainer());
      if (ret == EclipseOptionPane.OK_OPTION) {
         val.setValue(Tools.trim(xtable.getData(), 
               '\u00fe'));
         // keep only the non-empty header lines
         EDynArray tmp = new EDynArray();
         for (int i = 1; i <= 3; i++) {
            // Each line keeps its position (1 to 3); empty lines are left unset rather than
            // shifted up.
            if (val.toBoolean(i, 1, 1)) { 
               tmp.set(i, val.get(i, 1, 1));
            }
         }
         // The table cell gets the lines lowered by three levels, and the headers store them
         // lowered by two, at attribute 1, value rep_col.
         table.setValueAtAbsolute(tmp.lower(3), 
               row, 1, false);
         EDynArray headers = report_data.getHeaders();
         headers.set(1, rep_col, tmp.lower(2));
         report_data.setHeaders(headers);
         changed = true;
      } 
   }      

/***  method used for deleting data associated with a column */
   protected void clearData() {
      // wipe out table values immediately so they disappear visually
      int ct = table.getRowCount();
      // Every row's Data cell is blanked before the whole DComm matrix is replaced with an empty
      // array.
      for (int i=0;i<ct;i++) {
         table.setValueAtAbsolute("", i, 3, false);
      }
      report_data.setDComm(new EDynArray());
   }

/** Returns additional file menu items. */
   public EMenuItem[] addAdditionalFileMenuItems() {
      // Both items are null until buildContent has run.
      return new EMenuItem[] { delete_item, change_item };
   }

/** Implements displayInformation to set table data. */
   public void displayInformation() {
      setTableData();
   }

   /** Sets the data into the table. */
   public void setTableData() {
      EDynArray conversions = new EDynArray();
      EDynArray validations = new EDynArray();
      EDynArray col_numbers = new EDynArray();
      EDynArray prompt_numbers = new EDynArray();
      EDynArray data = new EDynArray();
      // get the prompt data
      EDynArray control_data = report_data.getControlData();
      EDynArray prompts = new EDynArray();
      EDynArray vald = new EDynArray();
      EDynArray conv = new EDynArray();
      int clen = control_data.dcount();
      // For each control-data attribute, value 1 is the prompt, 4 the conversion and 5 the
      // validation; a value 2 of "$BRTERR$" forces the validation to "BRANCH".
      for (int x = 1; x <= clen; x++) {
         prompts.set(x, control_data.get(x, 1));
         vald.set(x, control_data.get(x, 5));
         conv.set(x, control_data.get(x, 4));
         if (control_data.get(x, 2).equals("$BRTERR$")) {
            vald.set(x, "BRANCH");
         }
      }
      // get DCOMM matrix
      EDynArray dcomm = report_data.getDComm(); 
      // get headers
      EDynArray headers = report_data.getHeaders();
      //get dcomm_prompts
      EDynArray dcomm_prompts = report_data.getDCommPrompts();
      // pick out the ones with data
      int len = headers.dcount(1);
      int row = 1;
      for (int i = 1; i <= len; i++) {
         // only columns that have prompts
         if (dcomm_prompts.toBoolean(1, i)) {
            // The column number and heading are written only on the first row of each column;
            // later prompt rows leave them blank.
            data.set(row, 1, i + "*");
            col_numbers.set(row, i + "");
            // add the first prompt
            String col_heading = headers.get(
                  1, i).lower(1).toString();
            if (headers.toBoolean(1, i, 2)) {
               col_heading += "\u00fc*" + col_heading; 
            }
            data.set(row, 2, col_heading); 
            EDynArray dprompts = dcomm_prompts.get(1, i).
                  raise(1);
            // go thru and add other column prompts
            int plen = dprompts.dcount(1);
            prompt_numbers.set(row, "1");
            // Each prompt number dnum picks the prompt text, validation and conversion from
            // attribute dnum and the value from DComm at (1, i, dnum); row advances once per
            // prompt.
            for (int j = 1; j <= plen; j++) {
               int dnum = dprompts.toInt(1, j);
               validations.set(row, vald.toString(dnum,
                     1));
               conversions.set(row, !conv.toString(dnum,
                     1).equals("") ? 
                     conv.toString(dnum, 1) : "");
               data.set(row, 3, prompts.toString(dnum, 
                     1));
               data.set(row, 4, dcomm.toString(1, 
                     i, dnum));
               prompt_numbers.set(row, dnum + "");
               col_numbers.set(row, i + "");
               row++;
            }
         }
      }
      // These keys are the names that getAdditionalData uses in inputValueChanged and editHeader.
      Object[] keys = new Object[] { "validations", "conversions", 
            "col_number", "prompt_number" };
      Object[] addl = new Object[] { validations, conversions, 
            col_numbers, prompt_numbers };
      table.setData(data, true, keys, addl);
   }

   /** Builds the componentry. */
   protected void buildContent() {
      delete_item = new EMenuItem("Delete Data");
      delete_item.setMnemonic('D');
      delete_item.addActionListener(this);
      change_item = new EMenuItem("Change Header");
      change_item.setMnemonic('g');
      change_item.addActionListener(this);
      EclipseTableColumn[] cols = new EclipseTableColumn[4];
      cols[0] = TableColumnFactory.createReadOnlyColumn(
            "Column", false, 5);
      cols[1] = TableColumnFactory.createReadOnlyColumn(
            "Column Header", true, 25);
      cols[2] = TableColumnFactory.createReadOnlyColumn(
            "Prompt", false, 30);
      VariableColumnValidation variable_validation = new VariableColumnValidation();
      // Only this fourth column is an input column; the first three are read-only.
      cols[3] = TableColumnFactory.createInputTableColumn(
            "Data", variable_validation,  
        45, true, false, true, 20);
      table = new EclipseTable(cols, false);
      // Editor, renderer and validation all need the table, so they are attached after it is
      // created.
      cols[3].setCellEditor(new VariableColumnEditor(table));
      cols[3].setCellRenderer(new VariableColumnRenderer(table));
      variable_validation.setTable(table);
      // add popup item for column headers
      EMenuItem item = new EMenuItem("Change Header");
      item.addActionListener(this);
      item.setParentPane(parent);
      // The popup carries only "Change Header"; "Delete Data" is offered only through the file
      // menu items.
      table.setPopupMenuItems(new EMenuItem[] { item });
      table.addTableInputChangeListener(this);
      table.setGraphEnabled(false);
      table.setHelpID("dataTable");
      setLayout(new BorderLayout());
      add(table.getScrollContainer(), BorderLayout.CENTER);
      setDefaultFocusTarget(table);
   }

   public boolean isLeavingTabAllowed() {
      // Prompts are reloaded at most once per batch of edits; leaving the tab is always allowed.
      if (changed) {
         report_data.loadPrompts();
         changed = false;
      }
      return true;
   }
   
}
