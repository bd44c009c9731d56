package com.obnedor.table;

import com.obnedor.DynArray;
import com.obnedor.EDynArray;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Additional functionality in order to add row headers to a table to make it 
 * look like it's made up of two separate tables - one for the row headers and
 * another which holds the actual data.
 */
@SuppressWarnings("serial")
public class DataGrid extends EclipseTable {

  protected JTable header_table;
  protected JScrollPane scroll_pane;
  protected int ovrd_width;
  protected String row_header_name = "Row Headers";  // used when generating headers for xml 

  /**
   * Constructor with all the nitty-gritty details.
   *
   * @param columns       info for each column
   * @param row_headings  headings for each row
   */
  public DataGrid(EclipseTableColumn[] columns, String[] row_headings) {
    this(columns, buildRowHeadings(row_headings));
  }


  /**
   * Constructor with all the nitty-gritty details.
   *
   * @param columns    info for each column
   * @param row_headings    headings for each row
   */
  public DataGrid(EclipseTableColumn[] columns, EDynArray row_headings) {

    // (call to the parent's constructor)
    super(columns, false, false, false);

    // make sure the table is disabled
    setEnabled(false);

    // The selection colours match the normal colours, so selected rows look unselected.
    setSelectionBackground(this.getBackground());
    setSelectionForeground(this.getForeground());
    
    // add row headings
    ovrd_width = -1;
    
    // Comparing an EDynArray to "" relies on EDynArray's equals. With no headings, an empty header
    // table of zero size is created but never attached to the scroll pane.
    if(row_headings == null || row_headings.equals("")) {
      header_table = new JTable();
      header_table.setPreferredScrollableViewportSize(new Dimension(0, 0));
    } else {
      int ct = row_headings.dcount();

      // set the visible row count
      setVisibleRowCount(ct);

      setRowHeaders(row_headings);
    }
  }

  /**
   * Get the preferred width of the row header view.
   */
  public int getRowHeaderWidth() {
    return header_table.getPreferredScrollableViewportSize().width;
  }

  /**
   * Override the width of the row header view; 10 is added as padding.  A
   * resulting value greater than 0 will cause the header table to be sized
   * explicitly
   */
  public void setRowHeaderWidth(int width) {
    // The 10 pixels of padding are added before the check, so any width above -10 gets explicit
    // sizing. The override also applies to later setRowHeaders calls.
    ovrd_width = width + 10;
    if (ovrd_width > 0) {
      header_table.setPreferredScrollableViewportSize(new Dimension(ovrd_width, 0));
    }
  }
  
  /**
   * Set the headings for each of the rows.
   *
   * @param row_headings  headings for each row
   */
  public void setRowHeaders(EDynArray row_headings) {
    int ct = row_headings.dcount();
    int width = 0;
    // create a new table model with the new row headings
    header_table = new JTable(ct, 1);

    // fill in the headings and measure the widest one
    FontMetrics fm = getFontMetrics(getFont());
    for (int i = 0; i < ct; i++) {
      String heading = row_headings.toString(i+1);
      header_table.setValueAt(heading, i, 0);
      width = Math.max(width, fm.stringWidth(heading));
    }
    // Without an override, the width is the widest heading plus 10. For example, a widest heading
    // of 80 pixels gives 90.
    if (ovrd_width < 1) {
      header_table.setPreferredScrollableViewportSize(new Dimension(width+10, 0));
    }else {
      header_table.setPreferredScrollableViewportSize(new Dimension(ovrd_width, 0));
    }

    header_table.getColumnModel().getColumn(0).setCellRenderer(new RowHeaderRenderer());
    header_table.setEnabled(false);

    // hide the grid
    header_table.setShowGrid(false);
    header_table.setRowHeight(21);
    // Both tables use a row height of 21 so the header rows line up with the data rows.
    super.setRowHeight(21);

    // set the scroll pane's row header
    getScrollContainer();
    scroll_pane.setRowHeaderView(header_table);
  }


  protected class RowHeaderRenderer extends JLabel implements TableCellRenderer {

    public RowHeaderRenderer() {
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      setHorizontalAlignment(SwingConstants.CENTER);
      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // This throws a NullPointerException for an empty cell. setRowHeaders fills every cell, so
      // the header table built there has no empty cells.
      setText(value.toString());
      return this;
    }
  }


  /**
   * Get a reference to the scroll pane container for this object, may be overriden by classes inheriting from this class
   * @return The scroll pane container
   */
  @Override
  public Container getScrollContainer() {
    if (scroll_pane == null) {
      // get scroll pane
      scroll_pane = (JScrollPane)super.getScrollContainer();
    }

    return scroll_pane;
  }

  /**
   * Set the text of the column at the specified index
   *
   * @param col  index of the desired column
   * @param text  text to be set as the column header
   */
  public void setColumnHeaderText(int col, String text) {
    getColumnModel().getColumn(col).setHeaderValue(text);
  }


  /**
   * Set the columns to be shown in the table.
   *
   * @param columns  array of column settings
   */
  public void setTableColumns(EclipseTableColumn[] columns) {
    setColumns(columns);
  }


  /**
   * Get the column data in a form that can be exported, with the row header
   * column's 'identifier', 'preferred width' and 'horizontal alignment'
   * inserted first.
   *
   * @return  object's data in a form that can be exported
   */
  @Override
  public EDynArray getColumnData() {
    EDynArray data = super.getColumnData();
    // The row header column is inserted as the first column in each of the identifier, width and
    // alignment attributes.
    data.insert(1, 1, getRowHeaderIdentifier());
    data.insert(2, 1, getRowHeaderWidth());
    data.insert(3, 1, "LEFT");
    return data;
  }

  /**
   * Get the data for the actual table's data, with the row heading inserted
   * at the start of each row. If the table is in a <b>Multi</b>
   * selection mode, the returned array will contain the non-adjacent data. The
   * order of the columns is based on the view's column order. NOTE: If no rows
   * are selected, all the table's data is returned such that the
   * first row (index 0) of the table will be the first row of the DynArray.
   * The headers are <b>NOT</b> included
   *
   * @return The selected data in the form of a {@link DynArray}
   */
  @Override
  protected DynArray getDisplayData(boolean use_selection) {
    DynArray data = super.getDisplayData(use_selection);
    int[] sel_rows = getSelectedRowIndexes(use_selection);
    for(int row=0; row < sel_rows.length; row++) {
      // Each data row gets its heading prepended, taken from the same model row index. The row
      // counts must match or getValueAt goes out of range.
      data.insert(row+1, 1, header_table.getValueAt(sel_rows[row], 0).toString());
    }
    return data;
  }


  /**
   * Get the headers for each column, preceded by the row header identifier.
   *
   * @return array of column headers
   */
  @Override
  public DynArray getDisplayHeaders() {
    DynArray headers = super.getDisplayHeaders();
    headers.insert(1, getRowHeaderIdentifier());
    return headers;
  }


  /**
   * The row header data can be used to derive an xml structure - e.g. 'Revenue' or 'CaPrice'
   */
  public void setRowHeaderIdentifier(String row_header_identifier) {
    row_header_name = row_header_identifier;
  }


  /**
   * @return The row header data can be used to derive an xml structure - e.g. 'Revenue' or 'CaPrice'
   */
  public String getRowHeaderIdentifier() {
    return row_header_name;
  }
  
  /**
   * Set how the row heading will be aligned.
   *
   * @param align  horizontal alignment setting
   */
  public void setRowHeaderAlignment(int align) {
    ((JLabel)header_table.getColumnModel().getColumn(0).getCellRenderer()).
      setHorizontalAlignment(align);
  }	
	
  /**
   * Make a row headings object from a string array
   * @param headings  heading for each row
   * @return the headings as an EDynArray
   */
  protected static EDynArray buildRowHeadings(String[] headings) {
    EDynArray data = new EDynArray();
    for (int j = 0; j < headings.length; j++) {
      data.set(j+1, headings[j]);
    }
    return data;
  }
}
