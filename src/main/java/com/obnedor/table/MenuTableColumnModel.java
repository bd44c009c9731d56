/*
 * Rebuilds the table's columns from a heading_info EDynArray: position (1, i) gives a header
 * value, (3, i) an alignment and (4, i) a renderer choice. display_list sets the column count only
 * when heading_info is null. The private renderer turns marker values into short coloured status
 * labels, or into an icon for values starting with PLC:.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.ImageLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class MenuTableColumnModel extends DefaultTableColumnModel {
    /**
     * Removes every column from the last one down, then adds num_cols new columns with model
     * indices 0 to num_cols - 1, so column i shows model column i - 1.
     */
    public void setHeadingInfo(EDynArray heading_info, EDynArray display_list) {

        // Clear column model
        int cols = this.getColumnCount();
        for (int i = cols - 1; i >= 0; i--) {
            TableColumn tc = this.getColumn(i);
            this.removeColumn(tc);
        }

        // Get column count from heading info
        int num_cols = 0;
        if (heading_info != null) {
            // There is always at least one column. When heading_info is null, display rows holding
            // 2, 4 and 3 values give 4 columns.
            num_cols = Math.max(1, heading_info.dcount(1));
        } else {
            // Dynamically get column count
            num_cols = 1;               // At least 1
            if (display_list != null) {
                int rows = display_list.dcount(1);
                for (int j = 1; j <= rows; j++) {
                    num_cols = Math.max(num_cols, display_list.dcount(1, j));
                }
            }
        }

        // Headings provided
        if (heading_info != null && !heading_info.equals("")) {
            for (int i = 1; i <= num_cols; i++) {

                // Create column
                TableColumn column = new TableColumn(i - 1);

                // Set heading and justification
                column.setHeaderValue(heading_info.get(1, i));
                String justify_string = heading_info.toString(3, i);
                int justification;

                // Alignment text is compared without regard to case, and anything other than RIGHT
                // or CENTER, including empty text, is left-aligned.
                if (justify_string.toUpperCase().equals("RIGHT")) {
                    justification = DefaultTableCellRenderer.RIGHT;
                } else if (justify_string.toUpperCase().equals("CENTER")) {
                    justification = DefaultTableCellRenderer.CENTER;
                } else {
                    justification = DefaultTableCellRenderer.LEFT;
                }

                // set renderer
                String render_string = heading_info.toString(4, i);
                DefaultTableCellRenderer cr;
                // The LIFECYCLE-COLUMN renderer ignores the alignment and centres itself.
                if (render_string.equals("LIFECYCLE-COLUMN")) {
                    cr = new JTableOELifecycleImageCellRenderer();
                } else {
                    cr = new DefaultTableCellRenderer();
                    cr.setHorizontalAlignment(justification);
                }

                column.setCellRenderer(cr);

                // Add column
                this.addColumn(column);
            }
        } else {

            // No headings
            for (int i = 1; i <= num_cols; i++) {

                // Create column
                TableColumn column = new TableColumn(i - 1);

                // Set heading
                column.setHeaderValue("");
                column.setCellRenderer(new DefaultTableCellRenderer());

                // Add column
                this.addColumn(column);
            }
        }
    }
	

    /**
     * Shows position (1, 1, 1) of a cell's value as a status label or an image instead of the raw
     * value.
     */
    private class JTableOELifecycleImageCellRenderer extends DefaultTableCellRenderer {

        public JTableOELifecycleImageCellRenderer() {
            this.setOpaque(true);
        }

        /**
         * Label text for the cell being painted, reset on each call because one renderer paints
         * every cell of its column.
         */
        private String stock_flag = "";

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            EDynArray image_value = new EDynArray(value);
            String image_path = image_value.toString(1, 1, 1);

            this.stock_flag = "";
            this.setIcon(null);

            // On a DefaultTableCellRenderer, setForeground also sets the unselected colour, which
            // the super call below uses for unselected cells.
            if (!image_path.isEmpty()) {

                if (image_path.equals("$STOCK$")) {
                    stock_flag = "In Stock";
                    this.setForeground(new Color(0, 100, 0));
                } else if (image_path.equals("$LOT$")) {
                    stock_flag = "Lot Item";
                    this.setForeground(new Color(0, 100, 0));
                } else if (image_path.equals("$DELETE$")) {
                    stock_flag = "Delete Item";
                    this.setForeground(new Color(200, 0, 0));
                } else if (image_path.equals("$DISC$")) {
                    stock_flag = "Discontinued";
                    this.setForeground(new Color(200, 0, 0));
                } else if (image_path.startsWith("PLC:")) {
                    this.setIcon(ImageLoader.getImageIcon(image_path));
                }
            }
            this.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
            // The super call applies selection colours, font and border and sets text from
            // image_value; setValue then replaces that text with stock_flag, which is empty for
            // icons and unknown values.
            super.getTableCellRendererComponent(table, image_value, isSelected, hasFocus, row, column);
            this.setValue(stock_flag);
            return this;
        }
    }
}
