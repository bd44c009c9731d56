package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.VariableColumnEditor;
import com.obnedor.table.VariableColumnRenderer;
import com.obnedor.table.VariableColumnValidation;

import java.awt.BorderLayout;

/**
 * Handles the prompt data view for the Report Driver. Shows the user input
 * prompts of the report in a table and stores the entered values, applying
 * MR conversions where the prompt defines one.
 */
@SuppressWarnings("serial")
public class ReportWriterPromptData extends AbstractReportTabPanel {
   
/** Constructor taking parent_pane parameter to follow syntax 
    in other frames.
    */
   public ReportWriterPromptData(ContentPane parent) {
      super(parent);
   }
   
   protected void buildContent() {
      setLayout(new BorderLayout());
      createTable();
      add(table.getScrollContainer(), BorderLayout.CENTER);
      setDefaultFocusTarget(table);
   }

   public void displayInformation() {
      setPrompts();
   }
   
/** Creates the table. */
   private void createTable() {
      EclipseTableColumn[] cols = new EclipseTableColumn[2];
      cols[0] = TableColumnFactory.createReadOnlyColumn(
            "Prompt", false, 15);
      VariableColumnValidation variable_vald = new VariableColumnValidation();
      cols[1] = TableColumnFactory.createInputTableColumn(
            "Data", variable_vald,  
        45, true, false, true, 35);
      table = new EclipseTable(cols, false);
      variable_vald.setTable(table);
      VariableColumnEditor variable_editor = new VariableColumnEditor(table);
      cols[1].setCellEditor(variable_editor);
      cols[1].setCellRenderer(new VariableColumnRenderer(table));
      table.addTableInputChangeListener(this);
      table.setGraphEnabled(false);
      table.setHelpID("reportWTable");
   }

/** Method implementation for TableInputChangeListener.
    Stores the entered value as the prompt value of the row.
*/
   public void inputValueChanged(TableInputChangeEvent evt) {
      // Sets the prompt value for the report being defined. 
      int row = evt.getRow();
      // The row index is zero-based; the prompt number passed on is one higher, so row 0 sets
      // prompt 1.
      String value = table.getIDValueAt(row, 1); 
      // convert to internal form when an MR conversion is defined
      String conv = table.getAdditionalData("conversions", row).toString();
      // Stored values use internal form; setPrompts converts back with oconvMR for display, so
      // both sides must share the same MR code.
      if (conv.startsWith("MR") && conv.length() > 2) {
         int dec = Integer.parseInt(conv.substring(2));
         value = Tools.iconvMR(value, dec);
      }
      report_data.setPromptValue(row + 1, value);
   }
   
/** Retrieves the report data structures and displays them */
   private void setPrompts() {
      // Before a design is loaded the table keeps whatever it showed before.
      if (report_data == null) return;
      EDynArray table_data = new EDynArray();
      EDynArray validations = new EDynArray();
      EDynArray conversions = new EDynArray();
      EDynArray prompt_data = report_data.getPromptData();
      int prmt_ct = prompt_data.dcount(1);
      for (int i = 1; i <= prmt_ct; i++) {
         // Prompt data is read by attribute: 1 is the prompt text, 2 the value, 3 the validation
         // and 4 the conversion.
         String value = prompt_data.toString(2, i);
         String conv = prompt_data.toString(4, i);
         if (conv.startsWith("MR") && conv.length() > 2) {
            int dec = Integer.parseInt(conv.substring(2));
            value = Tools.oconvMR(value, dec);
         }
         table_data.set(i, 1, prompt_data.toString(1, i));
         table_data.set(i, 2, value);
         validations.set(i, prompt_data.get(3, i).raise(1));
         conversions.set(i, conv);
      }
      Object[] keys = new Object[] {"validations", "conversions"};
      Object[] addl_data = new Object[] {validations, conversions};
      table.setData(table_data, true, keys, addl_data);
   }

}
