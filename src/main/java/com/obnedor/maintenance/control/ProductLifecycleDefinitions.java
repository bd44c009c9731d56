/*
 * Edits a table of product lifecycle definitions, each row holding a long description, an OE sort
 * number, a short description and an image ID. buildUI loads the table straight from getOldRecord,
 * so the stored record has one attribute per row and one value per column. On save, getNewRecord
 * keeps only rows whose long description is not blank, renumbered without gaps, and saveData
 * passes them with a fresh read of the old record to updateRecord. saveImpl returns 3 when
 * updateRecord reports no error and 0 otherwise.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseHtmlLabel;
import com.obnedor.inputs.ImageValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.ImageCellRenderer;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ProductLifecycleDefinitions extends ControlRecordEditor
{
   private EclipseTable table;

   protected JPanel buildUI()
   {
      JPanel panel = new JPanel(new BorderLayout());

      EclipseHtmlLabel descriptionField = new EclipseHtmlLabel();

      descriptionField
         .setText("Use this Control Record to setup descriptions that can be used to describe Product Lifecycles. You can set:" + "<ul>"
            + "<li><b>Long Description:</b> Describes what this Lifecycle is used for.</li>"
            + "<li><b>OE Sort Value:</b> The order products should appear in OE searches.</li>"
            + "<li><b>Short Description:</b> Used when screen space is limited.</li>" + "<li><b>Display Image:</b> Visually identifies this Lifecycle in certain Product Searches.</li>" + "</ul>");

      EclipseTableColumn[] cols = new EclipseTableColumn[4];
      cols[0] = TableColumnFactory.createInputTableColumn("Long Description", null, 50, false, false, 35);

      cols[1] = TableColumnFactory.createNumberColumn("OE Sort Value", 0, 0, true, 3);

      cols[2] = TableColumnFactory.createInputTableColumn("Short Description", null, 4, false, false, 4);

      cols[3] =
         TableColumnFactory.createInputTableColumn("Display Image", new ImageValidation(ImageValidation.ImageType.ProductLifecycle), 30, true, false, 10);
      // Uses the same ProductLifecycle image type as the column's validation, so the cell is drawn
      // as that kind of image.
      cols[3].setCellRenderer(new ImageCellRenderer(ImageValidation.ImageType.ProductLifecycle));

      table = new EclipseTable(cols);

      table.setData(getOldRecord());
      table.setEnterToTabMap();

      table.setHelpID("productLCTable");

      panel.add(descriptionField, BorderLayout.NORTH);
      panel.add(table.getScrollContainer(), BorderLayout.CENTER);

      return panel;
   }

   public EDynArray getNewRecord()
   {
      EDynArray tableData = table.getData();
      EDynArray newRecord = new EDynArray();
      int pos = 1;

      // Rows with a blank long description are dropped and later rows move up: rows "A", blank,
      // "B" are saved as attributes 1 and 2.
      for (int row = 1; row <= tableData.dcount(); row++)
      {
         // Only the long description is trimmed; the other three columns are copied as the table
         // holds them.
         String long_id = tableData.toString(row, 1, 1).trim();
         if (!long_id.isEmpty())
         {
            newRecord.set(pos, 1, long_id);
            newRecord.set(pos, 2, tableData.toString(row, 2, 1));
            newRecord.set(pos, 3, tableData.toString(row, 3, 1));
            newRecord.set(pos, 4, tableData.toString(row, 4, 1));
            pos++;
         }
      }

      return newRecord;
   }

   protected int saveImpl()
   {
      boolean saveResult = saveData();
      if (saveResult)
         return 3;
      else
         return 0;
   }

   private boolean saveData()
   {
      String error = Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
      // Returns false when the update reports an error, so saveImpl reports 0 in that case.
      return error == null || error.isEmpty();
   }

}
