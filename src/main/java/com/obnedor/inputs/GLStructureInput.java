/*
 * Edits a general-ledger account as a one-row table with one input column per segment, laid out
 * from the GL.STRUCTURE control record. That record and its segment delimiter are static, so they
 * are read once and shared by every instance. setValue splits the delimited value into the table's
 * cells and keeps a per-segment copy in gl_start. Each cell edit is padded, written back, stored
 * in gl_start and reported to InputChangeListeners, and getValue joins the cell IDs back into one
 * delimited string. Every column shares one inner validation that calls VERF.GL.STRUCTURE for
 * whichever segment is selected.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.table.EclipseCellRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableCellRenderer;

public class GLStructureInput extends JPanel implements TableInputChangeListener {
    protected EclipseTable table;
    protected Validation validation;
    /**
     * Static and filled by the first init call: the first character of attribute 1 of the control
     * record, used to separate segments in the external value.
     */
    protected static char delim;
    protected static EDynArray gls_rec;
    /**
     * Current segment values, with the segment in column col (1-based) at attribute col; setValue
     * and inputValueChanged write it and the validation reads it.
     */
    protected EDynArray gl_start;
    /**
     * Last value given to setValue or read after a change was reported; sent to listeners as both
     * the old ID and the old display.
     */
    protected String old_value;

    /** Constructor for the GLStructureInput object   */
    public GLStructureInput() {
        init();
    }

    public synchronized void addInputChangeListener(InputChangeListener l) {
        listenerList.add(InputChangeListener.class, l);
    }

    public synchronized void removeInputChangeListener(InputChangeListener l) {
        listenerList.remove(InputChangeListener.class, l);
    }

    protected void fireInputChanged(String old_id, String old_disp, String new_id, String new_disp) {
        InputChangeEvent evt = new InputChangeEvent(this, old_id, old_disp, new_id, new_disp);
        // Guaranteed to return a non-null array
        Object[] listeners = getEventListenerList().getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == InputChangeListener.class) {
                ((InputChangeListener) listeners[i + 1]).inputValueChanged(evt);
            }
        }
        // Updated only after every listener has run, so each event still carries the previous
        // value as its old ID.
        old_value = getValue();
    }
    
    private EventListenerList getEventListenerList() {
      return listenerList;
    }

    protected void init() {
        gl_start = new EDynArray();
        validation = new GLStructureValidation();

        if (gls_rec == null) {
            gls_rec = Tools.readControlRecord("GL.STRUCTURE");
            delim = gls_rec.toString(1).charAt(0);
        }
        // One column per value in attribute 5, with its width taken from attribute 6 at the same
        // position; three values in attribute 5 give three columns.
        int col_count = gls_rec.dcount(5);
        EclipseTableColumn[] cols = new EclipseTableColumn[col_count];
        for (int i = 0; i < col_count; i++) {
            int col_width = gls_rec.toInt(6, i + 1);
            // All columns share one validation instance, which works out its segment from the
            // selected column.
            cols[i] = TableColumnFactory.createInputTableColumn("", validation, col_width, true, false, true, col_width * 2);
            cols[i].setCellRenderer(new CustomCellRenderer());
        }
        table = new EclipseTable(cols, false);
        table.addRow();
        table.setGraphEnabled(false);
        table.setSearchTableEnabled(false);
        table.addTableInputChangeListener(this);
        this.setLayout(new BorderLayout());
        table.setTableHeader(null);
        table.setVisibleRowCount(1);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        table.setBounds(0, 0, 0, 0);
        setBounds(0, 0, 0, 0);
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent ev) {
        String id = ev.getNewID();
        System.err.println("Id " + id);
        // The event column is zero-based while control-record positions are 1-based.
        int col = ev.getColumn() + 1;
        String slen = gls_rec.toString(6, col);
        try {
            // Pads the ID with an MR% conversion sized to the segment width; if that fails, the
            // raw ID is kept and the error is logged.
            id = Tools.oconv(id, "MR%" + slen);
        } catch (Exception e) {
          LOGGER.error("Failed to complete MR% conversion.",e);
        }
        table.setValueAtAbsolute(id, 0, col - 1, false);
        gl_start.set(col, id);
        // The new value is rebuilt from the table, so it already holds the padded ID written just
        // above.
        fireInputChanged(old_value, old_value, getValue(), getValue());
    }

    /**
     *  Sets the value attribute
     *
     * @param  value  The new value
     */
    public void setValue(Object value) {
        String tmp = value.toString();
        // An empty value clears the table and re-adds a row, so one editable row always remains.
        if (tmp.equals("")) {
            table.clearTable();
            table.addRow();
        } else {
            old_value = tmp;
            // Turns segment delimiters into value marks, so each segment becomes a value in
            // attribute 1; with delim '-', "100-20" gives the values 100 and 20.
            tmp = tmp.replace(delim, '\u00fd');
            gl_start = new EDynArray(tmp);
            if (gls_rec.toBoolean(12) && gl_start.equals("") && !tmp.equals("")) {
                int sct = gls_rec.dcount(5);
                for (int i = 1; i < sct; i++) {
                    // Copies default segment values from attribute 12 into attribute 1, positions
                    // 1 through one less than the column count.
                    gl_start.set(1, i, gls_rec.get(12, i));
                }
            }
            table.setData(gl_start);
            // The table gets the values in attribute 1, then gl_start is raised so that later
            // lookups of one attribute per column, as gl_start.toString(col), each find one
            // segment.
            gl_start = gl_start.raise(1);
        }
    }

    /**
     *  Gets the value attribute
     *
     * @return  The value attribute
     */
    public String getValue() {
        EDynArray data = table.getData();
        EDynArray out_data = new EDynArray();
        int ct = data.dcount(1);
        for (int i = 1; i <= ct; i++) {
            // Keeps only the first subvalue (the ID) of each cell in row 1, one attribute per
            // segment; display text is dropped.
            out_data.set(i, data.toString(1, i, 1));
        }
        // Attribute marks become the delimiter, so cells "100" and "20" with delim '-' give
        // "100-20".
        String tmp = out_data.toString().replace('\u00fe', delim);
        return tmp;
    }

    /**
     *  Gets the iD attribute
     *
     * @return  The iD attribute
     */
    public String getID() {
        return getValue();
    }

    /**
     *  Sets the enabled attribute of the GLStructureInput object
     *
     * @param  enabled  The new enabled value
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passed on to the table because disabling a Swing container does not disable its
        // children.
        table.setEnabled(enabled);
    }

    protected class GLStructureValidation extends Validation {
        /**
         * One subroutine object per validation, reused on every call.
         */
        EclipseSubroutine sbr = new EclipseSubroutine("VERF.GL.STRUCTURE", 6);

        public GLStructureValidation() {
        }

        @Override
        public int validate(InputField field, Object word, boolean help, String validation_mode) {
            if (help) {
                // A help request runs the lookup with empty search text.
                word = "";
            }
            // The segment being validated is the table's selected column, made 1-based to index
            // the control record and gl_start.
            int col = table.getSelectedColumn();
            col++;
            // Attribute 7 holds this segment's lookup parameter; when attribute 9 names another
            // segment, that segment's position in attribute 5 is found and its current value is
            // appended after "~", e.g. "X~100".
            String passer = gls_rec.toString(7, col);
            if (gls_rec.toBoolean(9, col)) {
                int x = gls_rec.locate(gls_rec.toString(9, col), 5, 0);
                if (x > 0) {
                    passer += "~" + gl_start.toString(x);
                }
            }
            String segment_value = gl_start.toString(col);
            if (segment_value.equals("")) {
                segment_value = gls_rec.toString(8, col);
            }
            // Argument 3 carries the search text in and the match list back out.
            sbr.setArg(3, word.toString());
            sbr.setArg(4, passer);
            try {
                sbr.call();
                EDynArray list = new EDynArray(sbr.getArg(3));
                // Attribute 4 of the result holds parameters and is removed before the header and
                // list are built; subvalue 3 of its value 1 gives the final validation mode.
                EDynArray params = list.remove(4);
                setFinalValidationMode(reverseTranslateMode(params.toString(1, 3)));
                buildHeader(list);
                int is_valid;
                // No match returns 1 and reports invalid data, one match returns 0, and several
                // return 2.
                if (list.dcount(1) == 0) {
                    fireInvalidData(field);
                    is_valid = 1;
                } else {
                    fireAllData(field, list);
                    if (list.dcount(1) > 1) {
                        is_valid= 2;
                    } else {
                      is_valid= 0;
                    }
                }
                return is_valid;
            } catch (Exception e) {
              LOGGER.error("Failed to complete call to subroutine VERF.GL.STRUCTURE.",e);
              // When the subroutine call fails, the error is logged and 0 is returned without
              // reporting any data.
              return 0;
            }
        }
    }

    protected class CustomCellRenderer extends DefaultTableCellRenderer implements EclipseCellRenderer {
        protected Border inactive_border;

        protected void setEditorValue(EDynArray value) {
            setValue(getDisplayValue(value));
        }

        @Override
        public String getDisplayValue(Object value) {
            EDynArray tmp = new EDynArray(value);
            // A cell holding an ID and a display text as subvalues 1 and 2 shows the display text,
            // or the ID when the display text is empty.
            String disp = tmp.toString(1, 1, 2);
            if (disp.equals("")) {
                disp = tmp.toString(1, 1, 1);
            }
            return disp;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            EDynArray table_value = new EDynArray(value);
            setEditorValue(table_value);
            // A white border is used when the cell is selected with focus or is unselected; a
            // selected cell without focus gets the table's selection color.
            Color row_color = Color.white;
            if (isSelected) {
                if (hasFocus) {
                    noFocusBorder = BorderFactory.createLineBorder(row_color, 2);
                } else {
                    noFocusBorder = BorderFactory.createLineBorder(table.getSelectionBackground(), 2);
                }
            } else {
                noFocusBorder = BorderFactory.createLineBorder(row_color, 2);
            }
            Color cur_color = Color.white;
            // A focused cell gets a CellBorderColor border, plus the InputField.highlight
            // background only when it is editable.
            if (hasFocus) {
                Border cell_border = BorderFactory.createLineBorder(UIManager.getColor("CellBorderColor"), 2);
                setBorder(cell_border);
                if (table.isCellEditable(row, col)) {
                    setBackground(UIManager.getColor("InputField.highlight"));
                }
            } else {
                if (isSelected && inactive_border != null) {
                    setBorder(inactive_border);
                } else {
                    setBorder(noFocusBorder);
                }
                setBackground(cur_color);
            }
            return this;
        }
    }
    /** Logger for this class */
    private static final Logger LOGGER = Logger.getLogger(GLStructureInput.class);
}
