/*
 * Edits per-branch email logo settings in a three-column table of branch, image URL and document
 * colour, read and written through the two host programs named when the frame opens.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

public class BrSpecificEmailLogos extends BranchSpecificEditor {

  protected EclipseTableColumn[] getTableColumns() {
    Validation val = null;
    // Colour input is checked against the HTML.COLORS list only when that control record exists;
    // otherwise the column has no validation.
    if (Tools.readRecord("CONTROL","HTML.COLORS")!= null)
      val = new Validation("C:HTML.COLORS","MCU");
    EclipseTableColumn[] cols = new EclipseTableColumn[3];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Branch",false,10);
    cols[1] = TableColumnFactory.createInputTableColumn("Image URL",null,75,true,false,true,55);
    cols[2] = TableColumnFactory.createInputTableColumn("Doc Color",val,12,true,false,true,17);
    return cols;
  }

  public void frameOpened(EclipseFrameEvent evt) {
    dataGetProgram = "JAVA.GET.EMAIL.LOGOS.BR";
    dataSetProgram = "JAVA.PUT.EMAIL.LOGOS.BR";
    setTableData();
  }

}
