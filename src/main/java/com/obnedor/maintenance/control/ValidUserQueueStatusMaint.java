/*
 * Edits the valid user queue statuses and the tracker icon color for each one, kept in control
 * record VALID.UQ.STATUSES. Attribute 1 holds the statuses and attribute 2 the colors, as RGB
 * integers in text. Opening the frame resets both flags and loads the record into a two-column
 * table, and every cell edit or row change marks the data changed. Both buttons close the window.
 * windowCloseAllowed writes the table back and notifies all clients only when OK was used and
 * something changed.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.table.EclipseCellRenderer;
import com.obnedor.table.EclipseColorEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/** 
 * Maintains the valid user queue statuses and the color of the tracker icon
 * shown for each status.
 */
public class ValidUserQueueStatusMaint extends ContentPane 
    implements ActionListener, TableInputChangeListener, TableRowListener {
   
    protected EclipseTable table;

    /**
     * Set by any cell edit or row change and reset when the frame opens.
     */
    protected boolean changed;
    /**
     * Starts true on open and is cleared only by OK, so closing the frame any other way discards
     * edits.
     */
    protected boolean canceled;

    
    /** Creates new form ValidUserQueueStatusMaint */
    public ValidUserQueueStatusMaint() {
        super("Valid User Queue Statuses");
        initComponents();
    }

    @Override
    public void frameOpened(EclipseFrameEvent e) {
        changed = false;
        canceled = true;
        buildData();
    }

    @Override
    public boolean windowCloseAllowed() {

        // Row i goes to position i + 1 from its ID values; a row with a blank status is skipped,
        // and its position is left unset rather than filled by the next row.
        if (!canceled && changed) {            
            EDynArray rec = new EDynArray();
            int ct = table.getRowCount();
            for (int i = 0; i < ct; i++) {
                String status = table.getIDValueAt(i, 0);
                if (!status.equals("")) {
                    rec.set(1, i + 1, status);
                    rec.set(2, i + 1, table.getIDValueAt(i, 1));
                }
            }
            // Writes the whole rebuilt record over VALID.UQ.STATUSES, with no change reason.
            Tools.writeRecord("CONTROL", "VALID.UQ.STATUSES", rec);

            // notify all clients of the change
            MessageDispatcher.sendClientNotification("ALL",
                "STATUS_COLORS_CHANGED", rec);
        }
        // Closing is always allowed; whether data is written depends only on the two flags.
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the Cancel command leaves canceled true; OK sets it false so windowCloseAllowed
        // writes any changes.
        canceled = e.getActionCommand().equals("Cancel");
        closeWindow();
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent e) {
        changed = true;
    }

    @Override
    public void tableRowChanged(TableRowEvent e) {
        // Inserting or deleting a row counts as a change, just like a cell edit.
        changed = true;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    protected void initComponents() {
        setLayout(new BorderLayout(0, 5));
        setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

        // The table must exist before buildData runs when the frame opens.
        table = createTable();
        add(table.getScrollContainer(), BorderLayout.CENTER);

        // Build button panel
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
        // Both buttons share this object as their listener, and actionPerformed tells them apart
        // by their command text.
        EButton b = new EButton("", "OK");
        b.setMnemonic('O');
        b.addActionListener(this);
        p.add(b);
        b = new EButton("", "Cancel");
        b.setMnemonic('C');
        b.addActionListener(this);
        p.add(b);
        add(p, BorderLayout.SOUTH);
    }

    /** Creates and returns the status/color table. */
    protected EclipseTable createTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        
        // Create the columns - 
        cols[0] = TableColumnFactory.createInputTableColumn("Status", 
                null, 12, false, false, true, 12);
        // The color column uses a color editor for input and CheckColorRenderer to show the stored
        // color behind the tracker icon.
        cols[1] = new EclipseTableColumn("Icon Color", 
                new EclipseColorEditor(), new CheckColorRenderer(), null, 
                true, 10);

        EclipseTable result = new EclipseTable(cols, true, false, false);
        result.addTableInputChangeListener(this);
        result.addTableRowListener(this);

        return result;
    }

    /** Loads the statuses and their colors from VALID.UQ.STATUSES into the table. */
    protected void buildData() {
        EDynArray tbl_data = new EDynArray();
        // Color.green gives -16711936 as its RGB int, which is used for any status without a saved
        // color.
        String green = Integer.toString(Color.green.getRGB());
        
        // Get list of current statuses
        EDynArray rec = Tools.readControlRecord("VALID.UQ.STATUSES");
        // A missing record yields an empty table rather than an error.
        if (rec == null) {
            rec = new EDynArray();
        }
        int ct = rec.dcount(1);
        
        for (int i = 1; i <= ct; i++) {
            tbl_data.set(i, 1, rec.get(1, i));
            Object o = rec.get(2, i);
            
            // Check user defined color, green for default
            String color = o.toString();
            if (color.equals("")) {
                color = green;
            }
            tbl_data.set(i, 2, color);
        }
        table.setData(tbl_data);
    }
    
    /** Renders the color as the background of the tracker icon. */
    private class CheckColorRenderer extends JPanel 
        implements TableCellRenderer, EclipseCellRenderer  {
        private JLabel label;
        
        public CheckColorRenderer() {
            setLayout(new GridBagLayout());
            setOpaque(true);
            GridBagConstraints gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.CENTER;
            
            ImageIcon icon = ImageLoader.getImageIcon("tracker_icon.gif");
            label = new JLabel(icon);
            label.setOpaque(true);
            add(label, gc);
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, 
                Object value, boolean isSelected, boolean hasFocus, int row, 
                int col) {
            
            // Set up color object 
            String val = value.toString();
            // Only the text before the first character 253 is parsed as the color.
            int idx = val.indexOf(253);
            if (idx != -1) {
                val = val.substring(0, idx);
            }
            Color color;
            // A blank value shows white. Otherwise the text is parsed as an int, and Color(int)
            // uses its low 24 bits, so "-16711936" gives pure green.
            if (val.equals("")) {
                color = Color.white;
            } else {
                color = new Color(Tools.uniInt(val));
            }
            
            // Set color of the label
            label.setBackground(color);
            // The label shows the stored color while the panel around it takes the row background,
            // so the color stays visible on selected rows.
            Color row_color = table instanceof EclipseTable ? 
                    ((EclipseTable) table).getRowColor(row) : 
                    table.getBackground();
            
            // A selected cell with focus keeps the row color, a selected cell without focus takes
            // the table's selection background, and an unselected cell uses the row color.
            if (isSelected) {
                if (hasFocus) {
                    setBackground(row_color);
                } else {
                    setBackground(table.getSelectionBackground());
                }    
            } else {
                setBackground(row_color);
            }
            
            if (hasFocus) {
                setBorder(UIManager.
                        getBorder("Table.focusCellHighlightBorder"));
            } else { //If not, make sure to set the border to blank!
                setBorder(null);
            }

            // One panel is reused for every cell, so each call resets the background and border
            // left by the cell before.
            return this;
        }

        @Override
        public String getDisplayValue(Object value) {
            // Returns the stored value as it is, the RGB number as text.
            return value.toString();
        }
    }

}
