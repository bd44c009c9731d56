/*
 * Holds a Swing table's rows in one EDynArray: each row is an attribute and each column a value,
 * and a cell's id, display text and flag are subvalues 1, 2 and 3. Every 0-based table index is
 * shifted by one to reach the 1-based array position. A column model, which must be an
 * EclipseTableColumnModel, sets the column count and the totals. Row colors, keyed side arrays and
 * an optional one-row total model are kept in step as rows are inserted, deleted or sorted, and a
 * color filter is told of changes. setData and addRow can fill user-defined columns through the
 * subroutine "JAVA.GET.UD.COLUMN.DATA", keyed by other columns' values. Cell edits go through
 * setValueAt, which ignores unchanged values, refreshes totals, notifies input-change listeners
 * and posts a cell event on the Swing event thread.
 */
package com.obnedor.table;

import com.obnedor.ActiveIDList;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * AbstractTableModel's listenerList holds table listeners, sort-change listeners and input-change
 * listeners together, each registered under its own listener class.
 */
public class EclipseTableModel extends AbstractTableModel {
    /**
     * Every constructor delegates to the three-argument one; a missing argument means no column
     * model, no totals or no color filter.
     */
    public EclipseTableModel() {
        this(null, false, null);
    }

    public EclipseTableModel(boolean calc_totals) {
        this(null, calc_totals, null);
    }
    public EclipseTableModel(boolean calc_totals, EclipseTableColorFilter colFilter) {
        this(null, calc_totals, colFilter);
    }

    public EclipseTableModel(TableColumnModel column_model) {
        this(column_model, false, null);
    }

    public EclipseTableModel(TableColumnModel column_model, 
                             boolean calc_totals) {
        this(column_model, calc_totals, null);
    }

    public EclipseTableModel(TableColumnModel column_model, 
                             boolean calc_totals,
                             EclipseTableColorFilter colFilter) {
        // Initialize member attributes.
        this.column_model = column_model;
        this.calc_totals = calc_totals;
        data = new EDynArray();
        addl_data = new Hashtable();
        row_colors = new Vector();
        filters = colFilter;

        // Without calc_totals no total model is created, so getTotalTableModel returns null.
        if (calc_totals) {
            total_model = new TotalTableModel();
        }
        // Add listener to model, so we can fire model events correctly.
        addTableModelListener(new TableModelListener() {
	    // Passes each model event to the color filter. If the filter's content pane is an
	    // OrderEntry, the filter is dropped for good. After setValueAt (isSetData false) only the
	    // event's first row is recolored; after setData the whole table is refiltered. The flag
	    // reflects whichever of those two methods ran last, so insert and delete events follow
	    // that mode as well.
	    public void tableChanged(TableModelEvent evt) {

		if (filters != null) {

		    Object tcp = filters.getTableContentPane();

		    if (tcp instanceof OrderEntry) {

		    	filters = null;
		    }
		    else if (!isSetData) {

	    		filters.filterColorRow(evt.getFirstRow());
		    }
		    else {
		    	filters.filterTable();
		    }
		}
	    }
	});
    }

    public void setActiveIDList(ActiveIDList activeIDList) {
    	this.activeIDList = activeIDList;
    }

    public boolean isActiveIDListSet() {
    	return activeIDList != null;
    }

    public void setColorFilterObj (EclipseTableColorFilter colFilter) {

	this.filters = colFilter;
    }

    public void setNewOK(boolean new_ok) {
        newOK = new_ok;
    }

    // Override default method for getting column name so we can
    // check if a column model is set and find the real identifier defined in it.
    public String getColumnName(int col) {
        // Starts from AbstractTableModel's spreadsheet-style default name ("A", "B", ...). The
        // scan has no break, so if several columns share a model index, the last one's identifier
        // wins.
        String identifier = super.getColumnName(col);
        if (column_model != null) {
            Enumeration e = column_model.getColumns();
            while (e.hasMoreElements()) {
                TableColumn c = (TableColumn) e.nextElement();
                if (c.getModelIndex() == col) {
                    identifier = c.getIdentifier().toString();
                }
            }
        }
        return identifier;
    }

    public void addRow() {
        addRow(createBlankRow());
    }

    public void addRow(EDynArray new_row) {
        // The row count is read before the append, so the new row is written at attribute row+1,
        // directly after the current last row. Row colors are not extended; getRowColor simply
        // returns null for rows past the end of the color vector.
        int row = getRowCount();
        EDynArray all_data = setupUserDefinedColumnData(new_row);
        data.set(row+1, all_data);

        fireTableRowsInserted(row, row);
    }
	/**
	 * Does the same work as the constructor's listener for a single row, but has no setData branch
	 * that refilters the whole table.
	 */
	private void filterColorRow (int row) {

		if (filters != null) {

			Object tcp = filters.getTableContentPane();

		    if (tcp instanceof OrderEntry) {

		    	filters = null;
		    }
		    else {
		    	filters.filterColorRow(row);
		    }
		}
	}

    /**
     * Replaces an existing row in place. It does no user-defined column lookup and fires no event,
     * so the view is not told of the change here.
     */
    public void setRowData(int pos, EDynArray rowData) {
        if (pos < 0) {
            throw new ArrayIndexOutOfBoundsException(pos + " < 0");
        }
        if (pos >= getRowCount()) {
            throw new ArrayIndexOutOfBoundsException(pos + " >= " + getRowCount());
        }
        data.set(pos+1, rowData);
    }

    public void insertRow(int pos) {
        insertRow(pos, createBlankRow());
    }

    public void insertRow(int pos, EDynArray new_row) {
        if (pos < 0) {
            throw new ArrayIndexOutOfBoundsException(pos + " < 0");
        }
        // pos must name an existing row, so this method cannot append; addRow covers the end of
        // the table.
        if (pos >= getRowCount()) {
            throw new ArrayIndexOutOfBoundsException(pos + " >= " + getRowCount());
        }

        data.insert(pos+1, new_row);
        // Colors move down with their rows only when pos lies inside the color vector; rows beyond
        // the vector have no color to shift.
        if (row_colors != null && pos < row_colors.size()) {
            row_colors.insertElementAt(null, pos);
        }
        // Inserts an empty entry at the same position in every side array, so keyed additional
        // data stays aligned with the rows.
        insertBlankRowIntoAddl(pos);
        fireTableRowsInserted(pos, pos);
    }

    public void deleteRow(int pos) {
        // An out-of-range position is ignored silently rather than throwing, unlike insertRow.
        if (pos < 0 || pos >= getRowCount()) {
            return;
        }

        data.delete(pos+1);
        // Removing the color entry shifts the colors of all later rows up by one, keeping each
        // color with its row.
        if (row_colors != null && pos < row_colors.size()) {
            row_colors.removeElementAt(pos);
            if (row_colors.isEmpty()) {
                row_colors.clear();
            }
        }
        deleteAddlRow(pos);
        fireTableRowsDeleted(pos, pos);
    }

    public void deleteAllRows() {
        int last_row = getRowCount() - 1;
        if (last_row < 0) {
            return;
        }

        // Only the main data is cleared. Row colors and additional data are not changed here, and
        // a single delete event covers rows 0 through last_row.
        data.clearValue();
        fireTableRowsDeleted(0, last_row);
    }

    // Implementation of TableModel abstract methods.
    public int getRowCount() {
        if (data == null) {
            return 0;
        }
        // dcount counts every attribute, including a trailing blank phantom row when one is
        // present.
        return data.dcount();
    }

    public int getDataRowCount() {
        int result = 0;
        if (data != null) {
            result = data.dcount();
            // A trailing empty attribute is taken to be the phantom row. For example, five
            // attributes whose fifth is "" give a count of 4, while five non-empty attributes give
            // 5.
            if (result != 0 && data.equals(result, "")) {
                // Subtract 1 to not count the phantom row.
                --result;
            }
        }
        return result;
    }

    public int getColumnCount() {
        int result = 0;
        if (column_model != null) {
            // With no column model the table has zero columns, so every cell access then fails its
            // index check.
            result = ((EclipseTableColumnModel) column_model).getTotalColumnCount();
        }
        return result;
    }

    public Object getValueAt(int row, int col) {
        if (data == null || row >= getRowCount() 
                || col >= getColumnCount() || row < 0 || col < 0) {
            throw new IllegalArgumentException("Invalid index (" + row + "," + col + ")");
        }
        // Returns the whole cell, including all of its subvalues.
        return data.toString(row+1, col+1);
    }

    public Object getValueAt(int row, int col, int svm) {
        if (data == null || row >= getRowCount() 
                || col >= getColumnCount() || row < 0 || col < 0) {
            throw new IllegalArgumentException("Invalid index (" + row + "," + col + ")");
        }
        // svm picks one subvalue of the cell; 1 is the id that recalcTotal sums, and 2 is the
        // display text that fireInputChanged reports.
        return data.toString(row+1, col+1, svm);
    }

    public void setValueAt(Object value, int row, int col) {
        setValueAt(value, row, col, -1, true);
    }

    public void setValueAt(Object value, int row, int col, boolean fire_event) {
        setValueAt(value, row, col, -1, fire_event);
    }

    /**
     * An svm of zero or less replaces the whole cell; a positive svm changes only that subvalue.
     * fire_event governs only the input-change listeners.
     */
    public void setValueAt(Object value, int row, int col, int svm, boolean fire_event) {
        if (row < 0) {
            throw new ArrayIndexOutOfBoundsException("Invalid row: " + row + " < 0");
        }
        if (row >= getRowCount()) {
            throw new ArrayIndexOutOfBoundsException("Invalid row: " + row + " >= "
                                                     + getRowCount());
        }
        if (col < 0) {
            throw new ArrayIndexOutOfBoundsException("Invalid column: " + col + " < 0");
        }
        if (col >= getColumnCount()) {
            throw new ArrayIndexOutOfBoundsException("Invalid column:" + col + " >= "
                                                     + getColumnCount());
        }
        // Marks this change as a cell edit, so the filter listener recolors only this row instead
        // of refiltering the table.
        isSetData = false;

        // Only fire event and replace value if value is different.
        EDynArray old_value_dynarray = data.get(row+1, col+1);
        // The comparison happens before any write. An unchanged value causes no write, no total
        // recalculation and no event of any kind.
        if (isSameValue(old_value_dynarray, new EDynArray(value))) {
            return;
        }
        // Only modify value if SVM is given.  Otheriwse replace whole cell.
        if (svm > 0) {
            data.set(row+1, col+1, svm, value.toString());
        } else {
            data.set(row+1, col+1, value.toString());
        }

        // If this column is a totaled column, recalc the total.
        if (calc_totals) {
            // The column is looked up by absolute position col. Its total is computed from its
            // model index and written into total column col.
            EclipseTableColumn column = 
                    (EclipseTableColumn) ((EclipseTableColumnModel) column_model).getColumnAbsolute(col);
            if (column.isTotaled()) {
                String s = column.getOverridenTotalValue();
                if (s != null && !s.equals("")) {
                    total_model.setValueAt(s, 0, col);
                } else {
                    total_model.setValueAt(recalcTotal(column.getModelIndex()), 0, col);
                }
            }
        }
        EDynArray new_value_dynarray;
        new_value_dynarray = data.get(row+1, col+1);
        // When the flag subvalue keeps the same truth value, the old subvalue 3 text is written
        // back. An edit that only restates the flag in another form therefore leaves the stored
        // text unchanged and does not count as a change below.
        if (old_value_dynarray.toBoolean(1, 1,3) == new_value_dynarray.toBoolean(1, 1,3)) {
            new_value_dynarray.set(1, 1, 3, old_value_dynarray.toString(1, 1, 3));
            data.set(row+1, col+1, new_value_dynarray);
        }

        // Compares the old cell with the value actually stored after the flag restore, not with
        // the raw input.
        if (!isSameValue(old_value_dynarray, new_value_dynarray) && fire_event) {
            fireInputChanged(old_value_dynarray.toString(), new_value_dynarray.toString(), row, col);
        }
        // This cell event is posted even when fire_event is false. invokeLater runs it on the
        // event thread after this method returns, with first row, last row and column all set to
        // this cell.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fireTableChanged(new TableModelEvent(EclipseTableModel.this, row, row, col));
            }
        });
    }

    /**
     * Both arguments are read only at (1,1), so they are used as one-cell arrays. Subvalues 1 and
     * 2 must match as text and subvalue 3 by its boolean value; any later subvalues are ignored.
     */
    private boolean isSameValue(EDynArray oldValue, EDynArray newValue) {
        boolean result = false;
        if (oldValue.toString(1,1,1).equals(newValue.toString(1,1,1)) &&
            oldValue.toString(1,1,2).equals(newValue.toString(1,1,2)) &&
            oldValue.toBoolean(1,1,3) == newValue.toBoolean(1,1,3)) {
            result = true;
        }
        return result;
    }

    public void setData(EDynArray new_data) {
        // Setting isSetData makes the filter listener refilter the whole table for the
        // data-changed event fired below.
        isSetData = true;

        EDynArray all_data = setupUserDefinedColumnData(new_data);
        data.setValue(all_data);
        // Totals are recomputed explicitly because the total model's listener reacts only to
        // INSERT and DELETE events, and fireTableDataChanged sends an UPDATE event.
        recalcAllTotals();
        fireTableDataChanged();
    }

    private EDynArray setupUserDefinedColumnData(EDynArray new_data) {
        // All work happens on a copy. The copy is returned unchanged when user-defined data is
        // disabled, the column model is not an EclipseTableColumnModel, or the model has no custom
        // columns.
        EDynArray data = new EDynArray(new_data);
        if (!checkUDColumnData) {
            return data;
        } else {
            EDynArray activeList = new EDynArray();
            // Without an active ID list, "SCREEN-" keys resolve to nothing and contribute no text
            // to the row keys.
            if (isActiveIDListSet()) {
            	activeList = activeIDList.parseToArray();
            }
            if (column_model instanceof EclipseTableColumnModel) {
                // Check columns for User-Defined values that need to be retrieved.

                EclipseTableColumnModel model = (EclipseTableColumnModel) column_model;
                if (model.hasCustomColumns()) {
                    // The row count is read once, before any values are inserted into the copy.
                    int row_count = data.dcount();
                    int column_count = model.getTotalColumnCount();

                    for (int ct = 0; ct < column_count; ++ct) {
                        TableColumn col = model.getColumnAbsolute(ct);
                        if (col instanceof EclipseTableColumn) {
                            EclipseTableColumn ecol = (EclipseTableColumn) col;
                            // For each of these, generate a string containing "KEY1" +
                            // "KEY2" + ...  e.g. "ACCT" + "SUFF1*SUFF2".
                            // Pass these as an array to each corresponding User-Defined
                            // subroutine and retrieve the values.
                            EDynArray custom_data = ecol.getUDColumnData();
                            if (custom_data != null) {
                                EDynArray key_xref = new EDynArray();
                                // The key list comes from custom_data through raise(3, 1). Entry
                                // kct holds a column header or "SCREEN-" name at (kct, 1) and the
                                // separator that follows it at (kct, 2).
                                EDynArray keys = custom_data.raise(3, 1);
                                int key_count = keys.dcount();
                                for (int kct = 1; kct <= key_count; kct++)  {

                                    String key_header = keys.toString(
                                            kct, 1);

                                    // A plain header maps to the first column whose header text
                                    // equals it, and is stored as "$COL$" plus that column's
                                    // 0-based index. If no header matches, (kct, 1) stays empty
                                    // and the key is skipped when row keys are built.
                                    if (!key_header.startsWith("SCREEN-")) {
	                                    for (int ct2 = 0; ct2 < column_count; ++ct2) {
	                                        TableColumn key = model.getColumnAbsolute(ct2);
	                                        if (key.getHeaderValue() instanceof String &&
	                                            ((String) key.getHeaderValue()).equals(key_header)) {
	                                            key_xref.set(kct, 1, "$COL$" + ct2);
	                                            break;
	                                        }
	                                    }
                                    }
                                    else {
                                        if (isActiveIDListSet()) {
                                        	// substring(7) removes the seven-character "SCREEN-"
                                        	// prefix before translating the name with
                                        	// getInternalID. Value 2 of the matching active-list
                                        	// attribute is then used as literal text in every
                                        	// row's key.
                                        	key_header = ActiveIDList.getInternalID(key_header.substring(7));
                                            FieldKey fieldKey = activeList.find(key_header);
                                            if (fieldKey != null) {

                                                int am = fieldKey.am_pos;
                                                if (am > 0) {
                                                	key_xref.set(kct, 1, activeList.toString(am, 2));
                                                }
                                            }
                                        }

                                    }
                                    // The separator is copied even when the header could not be
                                    // resolved, but it is only used if the key itself resolved.
                                    key_xref.set(kct, 2, keys.toString(kct, 2));
                                }
                                EDynArray key_data = new EDynArray();
                                // Builds one key string per row by joining each resolved key and
                                // its separator. For example, "ACCT" at column 2 with separator
                                // "*" and "SUFF" at column 5 with separator "" give "1001*A" for a
                                // row holding 1001 and A.
                                for (int row = 1; row <= row_count; row++) {
                                    String row_data = "";
                                    for (int kct = 1; kct <= key_count; kct++)  {
                                        String col_key = key_xref.toString(kct, 1).trim();
                                        String seperator = key_xref.toString(kct, 2).trim();
                                        if (!col_key.isEmpty()) {
                                            if (col_key.startsWith("$COL$")) {
                                                // Adds one to turn the stored 0-based column index
                                                // into the 1-based value position; only subvalue 1
                                                // of that cell is read.
                                                int col_xref = Tools.uniInt(col_key.substring(5)) + 1;

                                                if (col_xref > 0) {
                                                    row_data += data.toString(row, col_xref, 1).trim();
                                                }
                                            } else {

                                                row_data += col_key;
                                            }
                                            row_data += seperator;
                                        }
                                    }

                                    key_data.set(row, row_data);
                                }
                                // The subroutine takes four arguments: arg 0 is the column's
                                // definition, arg 1 holds one key per row in attribute order, and
                                // arg 2 returns one value per row in the same order.
                                EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.UD.COLUMN.DATA", 4);
                                try {
                                    subr.setArg(0, custom_data.toString());
                                    subr.setArg(1, key_data.toString());

                                    subr.call();
                                    EDynArray column_data = new EDynArray(subr.getArg(2));

                                    for (int row = 1; row <= row_count; row++) {
                                        // Rows that are empty after trimTrailing, such as a blank
                                        // phantom row, get no value inserted.
                                        if (data.get(row).trimTrailing().length() > 0) {
                                            // The looked-up value goes in at value position ct+1,
                                            // the column's own 1-based slot.
                                            data.insert(row, ct+1, column_data.toString(row));
                                        }
                                    }
                                } catch (Exception ex) {
                                    // A failure is only logged and the loop moves on to the next
                                    // column; any rows changed before the failure keep their
                                    // inserted values.
                                    String error_message = "Failed to complete call to subroutine" + " " +
                                            "JAVA.GET.UD.COLUMN.DATA" + ".";
                                    LOGGER.error(error_message, ex);
                                }
                            }
                        }
                    }
                }
            }
        }
        return data;
    }


    /**
     * Each totaled column gets either its override text or a computed sum, and its label, if any,
     * is written into the column named by totalLabelColumn.
     */
    public void recalcAllTotals() {
        if (calc_totals) {
            int col_ct = getColumnCount();
            for (int i = 0; i < col_ct; ++i) {
                EclipseTableColumn col = (EclipseTableColumn) ((EclipseTableColumnModel) column_model).getColumnAbsolute(i);
                if (col.isTotaled()) {
                    String s = col.getOverridenTotalValue();
                    if (s != null && !s.equals("")) {
                        total_model.setValueAt(s, 0, i);
                    } else {
                        total_model.setValueAt(recalcTotal(i), 0, i);
                    }
                    if (col.totalLabel() != null) {
                        total_model.setValueAt(col.totalLabel(),
                                               0, col.totalLabelColumn());
                    }
                }
            }
        }
    }

    public EDynArray getData() {
        // Returns a clone, so callers can change the result without affecting the model.
        return data.clone();
    }

    public EDynArray getInternalData() {
        // Returns the live array. Changes made through it bypass validation, totals and every
        // event.
        return data;
    }

    
    public void setColumnModel(TableColumnModel cm) {
        // No event is fired here, so the view is not told that the columns changed.
        column_model = cm;
    }

    /*
     * Returns the live column model; changes made to it affect the table
     * directly.
     * !!! BE CAREFUL !!!
     */
    public TableColumnModel getColumnModel() {
        return column_model;
    }

    public void sort(TableSortDescriptor sort_info) {
        // The {-1} tracker matches no row, so the returned positions are of no use to this caller.
        sort(sort_info, new int[] { -1 });
    }

    /**
     * original_rows lists 0-based row indexes before the sort; the result gives each one's 0-based
     * index after the sort.
     */
    public int[] sort(TableSortDescriptor sort_info, int[] original_rows) {

        return sort(sort_info, original_rows, true);
    }

    public int[] sort(TableSortDescriptor sort_info, int[] original_rows, boolean fireChangedEvent) {

    	return sort(sort_info, original_rows, fireChangedEvent, true);
    }

    public int[] sort(TableSortDescriptor sort_info, int[] original_rows, boolean fireChangedEvent, boolean fireSortChangedEvent) {

        // The result starts zero-filled. Any tracked row that is not found stays 0, and when the
        // descriptor has no sort columns the whole result is zeros.
        int[] new_rows = new int[original_rows.length];

        if (getRowCount() == 0) {
            // An empty table returns an empty array, whatever the length of original_rows.
            return new int[0];
        }
        if (sort_info.getColumnCount() > 0) {
            ArrayComparator comparator = new ArrayComparator(data, sort_info);
            int row_ct = getRowCount();
            int addl_ct = addl_data.size();

            // Remove the blank row if present.
            EDynArray rowData = null;
            boolean okToDelete = true;

            // Looks at the last row. If every value in it is empty, that row is deleted from data
            // permanently and left out of the sort; the color and additional-data arrays keep
            // their entry for it.
            rowData = data.get(row_ct);
            int rowDataCount = rowData.dcount(1);
            for (int i = 1; i <= rowDataCount; i++) {
                if (!rowData.toString(1, i).equals("")) {
                    okToDelete = false;
                    break;
                }
            }

            if (okToDelete) {
                data.delete(row_ct--);
            }

            // The comparator sorts boxed 1-based row numbers and reads their cells from data.
            // Arrays.sort on objects is stable, so rows that compare equal keep their relative
            // order.
            Integer[] array = new Integer[row_ct];
            for (int i = 0; i < row_ct; ++i) {
                array[i] = new Integer(i+1);
            }
            Arrays.sort(array, comparator);

            // For those original_rows passed in, find the new rows these
            // old rows now
            // end up at, and give that value back to the caller.
            for (int i = 0; i < row_ct; ++i) {
                for (int j = 0; j < original_rows.length; ++j) {
                    // For example, with sorted row numbers [3, 1, 2] and original_rows {0}: old
                    // row 0 has number 1, found at i = 1, so the result is {1}.
                    if (original_rows[j] == array[i].intValue() - 1) {
                        new_rows[j] = i;
                    }

                }
            }

            // Sort data based on returned results from sorting the array.
            data.resortAttributes(array);

            // Also sort additional data by using results from sorting the array.
            Iterator itr = addl_data.entrySet().iterator();
            // Uses addl_ct, the count taken before the sort, to apply the same reordering to every
            // side array.
            for (int i = 0; i < addl_ct; ++i) {
                Map.Entry entry = (Map.Entry) itr.next();
                EDynArray value = (EDynArray) entry.getValue();
                value.resortAttributes(array);
            }

            // Sort each color in the colors vector by using the results from
            // sorting the array.
            Vector<Color> old_colors = row_colors;
            int old_length = row_colors.size();
            // Rebuilds the color vector in sorted order. setRowColor grows the vector as needed
            // and does not store trailing null colors.
            row_colors = new Vector<Color>(row_ct);
            for (int i = 0; i < row_ct; ++i) {
                int index = array[i].intValue() - 1;
                if (index < old_length) {
                    Color color = old_colors.get(index);
                    if (color != null) {
                        this.setRowColor(i, color);
                    }
                }
            }

            if (fireChangedEvent) {
                fireTableDataChanged();
            }

            if (fireSortChangedEvent) {
            	this.fireTableSortChanged(sort_info);
            }
        }
        return new_rows;
    }

    public synchronized void addTableSortChangeListener(TableSortChangeListener l) {
        // Sort listeners are kept in the shared listenerList under their own class, so table
        // listeners never receive sort events.
        listenerList.add(TableSortChangeListener.class, l);
    }

    public synchronized void removeTableSortChangeListener(TableSortChangeListener l) {
        listenerList.remove(TableSortChangeListener.class, l);
    }

    protected void fireTableSortChanged(TableSortDescriptor sort_info) {
        // Guaranteed to return a non-null array.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those that are
        // interested in this event.
        TableSortChangeEvent evt = new TableSortChangeEvent(this, sort_info);
        // listenerList stores alternating class and listener entries, so the walk starts at the
        // last pair and steps back by two.
        for (int i = listeners.length-2; i >= 0; i -= 2) {
            if (listeners[i]== TableSortChangeListener.class) {
                ((TableSortChangeListener) listeners[i+1]).tableSorted(evt);
            }
        }
    }


    public TableModel getTotalTableModel() {
        return total_model;
    }

    /**
     * row_colors is sparse: a row beyond the end of the vector has no color. An empty vector means
     * that no row is colored.
     */
    public void setRowColor(int row, Color color) {
        if (row < 0) {
            throw new ArrayIndexOutOfBoundsException("Invalid row: " + row + " < 0");
        }
        if (row >= getRowCount()) {
            throw new ArrayIndexOutOfBoundsException("Invalid row: " + row + " >= " +
                                                     getRowCount());
        }
        int current_size = row_colors.size();
        // Clearing the color of a row beyond the vector is a no-op, so the vector never grows only
        // to hold a null.
        if (row >= current_size && color == null) {
            return;
        }
        if (row >= current_size) {
            row_colors.setSize(row+1);
        }
        row_colors.setElementAt(color, row);
        if (color != null) {
            return;
        }
        // After a null is stored, the vector is emptied if every entry is null, which keeps the
        // "no colors means empty" rule.
        Iterator it = row_colors.iterator();
        boolean all_null = true;
        while (it.hasNext()) {
            if (it.next() != null) {
                all_null = false;
                break;
            }
        }
        if (all_null) {
            row_colors.clear();
        }
    }

    /**
     * Copies the given list as-is. Its length is not checked against the row count, and a list of
     * only nulls leaves the vector empty.
     */
    public void setRowColors(List<Color> colors) {
        int newSize = colors.size();
        row_colors.setSize(newSize+1);
        row_colors.clear();
        row_colors.addAll(colors);
        Iterator it = row_colors.iterator();
        boolean all_null = true;
        while (it.hasNext()) {
            if (it.next() != null) {
                all_null = false;
                break;
            }
        }
        if (all_null) {
            row_colors.clear();
        }
    }

    public Color getRowColor(int row) {
        if (row < 0) {
            throw new ArrayIndexOutOfBoundsException("Invalid row: " + row + " < 0");
        }
        if (row >= getRowCount()) {
            throw new ArrayIndexOutOfBoundsException("Invalid row: " + row + " >= " +
                                                     getRowCount());
        }

        // Rows past the end of the color vector report no color.
        if (row >= row_colors.size()) {
            return null;
        }
        return row_colors.elementAt(row);
    }

    public void clearRowColors() {
        // Does nothing when the table has no rows, even if color entries remain.
        if (getRowCount() <= 0) {
            return;
        }
        row_colors.clear();
    }

    public Vector getRowColors() {
        // Returns the live vector, so changes made through it bypass the sparse rules that
        // setRowColor keeps.
        return row_colors;
    }

    public void clearRowColor(int row) {
        if (row < 0) {
            throw new ArrayIndexOutOfBoundsException("Invalid row: " + row + " < 0");
        }
        if (row >= getRowCount()) {
            throw new ArrayIndexOutOfBoundsException("Invalid row: " + row + " >= " +
                                                     getRowCount());
        }
        int size = row_colors.size();
        if (row >= size) {
            return;
        }
        // Removing the last entry shrinks the vector, while an inner entry is set to null so later
        // rows keep their color positions.
        if (row == size - 1) {
            row_colors.removeElementAt(row);
            if (size - 1 == 0) {
                row_colors.clear();
            }
        } else {
            row_colors.setElementAt(null, row);
        }
    }

    public void setAdditionalData(Object key, Object data) {
        // Stores a whole-table array under any key. A null value is ignored, and any existing
        // entry for the key stays.
        if (data != null) {
            addl_data.put(key, new EDynArray(data));
        }
    }

    public void setAdditionalData(Object key, Object row_data, int row) {
        // The array for a key is created on first use; the row's value is stored as text at
        // attribute row+1.
        EDynArray data = (EDynArray) addl_data.get(key);
        if (data == null) {
            data = new EDynArray();
            addl_data.put(key, data);
        }
        data.set(row+1, row_data.toString());
    }

    public EDynArray getAdditionalData(Object key) {
        EDynArray result = (EDynArray) addl_data.get(key);
        if (result != null) {
            // Returns a clone, so the caller cannot change the stored array through the result.
            result = result.clone();
        }
        return result;
    }

    public EDynArray getAdditionalData(Object key, int row) {
        EDynArray data = (EDynArray) addl_data.get(key);
        if (data == null) {
            return null;
        }
        // Returns null for an unknown key; otherwise returns attribute row+1 of that key's array.
        return data.get(row+1);
    }

    public Enumeration<Object> getAdditionalDataKeys() {
        return addl_data.keys();
    }

    public Object[] getAdditionalDataKeysArray() {
        // Copies the current keys into a new array, one entry per key.
        Vector vector = new Vector();
        Enumeration keys = addl_data.keys();
        while (keys.hasMoreElements()) {
            vector.addElement(keys.nextElement());
        }
        return vector.toArray();
    }

    public EDynArray getRow(int row) {
        if (row < 0 || row >= getRowCount()) {
            throw new IllegalArgumentException("Invalid index");
        }
        // Converts the 0-based row to the array's 1-based attribute and throws
        // IllegalArgumentException rather than the index exceptions used elsewhere.
        return data.get(row+1);
    }

    protected EDynArray createBlankRow() {
        // Used by the no-argument addRow and by insertRow(pos); it is protected, so a subclass can
        // change what an empty row holds.
        return new EDynArray(EDynArray.AT_VM);
    }

    protected void insertBlankRowIntoAddl(int pos) {
        // Inserts an empty value at attribute pos+1 of every side array, matching the row inserted
        // into data.
        Enumeration e = addl_data.elements();
        while (e.hasMoreElements()) {
            ((EDynArray) e.nextElement()).insert(pos+1, "");
        }
    }

    protected void deleteAddlRow(int row) {
        // Removes attribute row+1 from every side array, matching the row removed from data.
        Enumeration e = addl_data.elements();
        while (e.hasMoreElements()) {
            ((EDynArray) e.nextElement()).delete(row+1);
        }
    }

    public void disableUDColumnData() {
        // After this call, setData and addRow store their rows without any subroutine lookup.
        checkUDColumnData = false;
    }

    public void enableUDColumnData(boolean loadUdData) {
    	// Turns lookups back on. With loadUdData, the current data is run through the lookup
    	// again, and setData is called only when the result's text differs, so nothing fires when
    	// no value changed.
    	checkUDColumnData = true;
        if (loadUdData) {
            EclipseThreadResultsWorker<Object> worker = new EclipseThreadResultsWorker<Object>() {
                @Override
                public Object run() {
                    EDynArray newData = EclipseTableModel.this.setupUserDefinedColumnData(EclipseTableModel.this.data);
                    if (!newData.toString().equals(EclipseTableModel.this.data.toString())) {
                        EclipseTableModel.this.setData(newData);
                    }
                    return null;
                }
            };
            // The worker is run directly when the current thread is the Swing UI thread; otherwise
            // it is handed to executeSwingUILater before getResult is called.
            if (EclipseThreadHelper.isThreadForSwingUI()) {
                worker.execute();
            }
            else {
                EclipseThreadHelper.executeSwingUILater(worker);
                worker.getResult();
            }
        }
    }

    public synchronized void addTableInputChangeListener(TableInputChangeListener l) {
        // Input-change listeners share listenerList under their own class, and they are notified
        // only from setValueAt.
        listenerList.add(TableInputChangeListener.class, l);
    }

    public synchronized void removeTableInputChangeListener(TableInputChangeListener l) {
        listenerList.remove(TableInputChangeListener.class, l);
    }

    protected void fireInputChanged(String old_value, String new_value, int row, int col) {
        // Splits each cell string at the subvalue mark: subvalue 1 is reported as the id and
        // subvalue 2 as the display text.
        String old_id = Tools.field(old_value, EDynArray.AT_SVM, 1);
        String old_disp = Tools.field(old_value, EDynArray.AT_SVM, 2);
        String new_id = Tools.field(new_value, EDynArray.AT_SVM, 1);
        String new_disp = Tools.field(new_value, EDynArray.AT_SVM, 2);
        TableInputChangeEvent evt = new TableInputChangeEvent(this, old_id,
                old_disp, new_id, new_disp,
                row, col);
        // Guaranteed to return a non-null array.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those that are
        // interested in this event.
        for (int i = listeners.length-2; i >= 0; i -= 2) {
            if (listeners[i]== TableInputChangeListener.class) {
                ((TableInputChangeListener) listeners[i+1]).inputValueChanged(evt);
            }
        }
    }

    /**
     * Sums subvalue 1 of every row in the column, using the count from getRowCount. The result is
     * "" for a column that is not totaled or for an empty table.
     */
    protected String recalcTotal(int col_index) {
        String result = "";
        EclipseTableColumn column = (EclipseTableColumn)
                ((EclipseTableColumnModel) column_model).getColumnAbsolute(col_index);
        if (column.isTotaled()) {
            int ct = getRowCount();
            if (ct > 0) {
                double sum = 0.0d;
                for (int i = 0; i < ct; ++i) {
                    sum += Tools.uniDouble(getValueAt(i, col_index, 1));
                }
                // A whole sum is printed without decimals: 1.5 + 2.5 gives "4", while 1.25 + 1
                // gives "2.25".
                if (sum - (int) sum == 0d) {
                    result = "" + (int) sum;
                }
                else {
                    result = "" + sum;
                }
            }
        }
        return result;
    }

    protected EclipseTableColumn getColumnAtModelIndex(int model_index) {
        EclipseTableColumnModel cmdl = (EclipseTableColumnModel) getColumnModel();
        return (EclipseTableColumn) cmdl.getColumnAbsolute(model_index);
    }

    public boolean isValueAtBlank(int row, int col) {
        if (data == null || row >= getRowCount()
            || col >= getColumnCount() || row < 0 || col < 0) {
            throw new IllegalArgumentException("Invalid index (" + row + "," + col + ")");
        }
        EDynArray cell = data.get(row+1,col+1);
        // A cell counts as blank when its subvalues 1 and 2 match those of the empty BLANK_CELL
        // and its flag has the same boolean value.
        boolean is_blank = isSameValue(cell, BLANK_CELL);
        return is_blank;
    }

    // The internal class used by sort() for actually performing the
    // sort of the EDynArray.
    protected class ArrayComparator implements Comparator {
        public ArrayComparator(EDynArray data, TableSortDescriptor sort) {
            this.data = data;
            sort_info = sort;
        }

        public int compare(Object o1, Object o2) {
            int row1 = ((Integer) o1).intValue();
            int row2 = ((Integer) o2).intValue();
            int result = 0;
            int sel_ct = sort_info.getColumnCount();
            for (int i = 0; i < sel_ct; ++i) {
                int col_num = sort_info.getColumn(i);

                // All columns not in current sort, should
                // use standard comparator.
                EclipseTableColumn column = getColumnAtModelIndex(col_num);

                // A sort column with no matching table column is skipped and does not affect the
                // order.
                if (column != null) {
                    ETableComparator cmp = column.getComparator();
                    int dir = sort_info.getDirection(i);

                    // Determine if sort blanks should place any blank values before/after
                    // regular values in sort order.  If value is 0, then blanks have no
                    // special consideration.  Otherwise, a blank's rank will be sign(blank_opt).
                    int blank_opt = column.sortBlanks();
                    
                    col_num++;// from here on col_num is base 1

                    // Blank ranking ignores the sort direction. With blank_opt 1, a blank row1
                    // against a non-blank row2 gives 1, so blanks go last in both ascending and
                    // descending sorts; when both are blank, the next column decides.
                    if (blank_opt != 0 && data.equals(row1, col_num, 1, "")) {
                    	if (!data.equals(row2, col_num, 1, "")) {
                    		result = blank_opt;
                    		break;
                    	}
                    	result = 0;// the blanks are the same - test next column
                    } else if (blank_opt != 0 && data.equals(row2, col_num, 1, "")) {
                		result = -blank_opt;
                		break;
                	}
                    else {
	                    int tmp_cmp;
	                    if (cmp != null) {
	                        // A column comparator receives the whole array and both cell
	                        // positions, so it can read any subvalue it needs.
	                        tmp_cmp = cmp.compare(data, row1, col_num, row2, col_num);
	                    } else {
	                        // Without a column comparator, the whole cell text, subvalues
	                        // included, is compared with String.compareTo, which is
	                        // case-sensitive.
	                        tmp_cmp = data.toString(row1, col_num).compareTo(
	                                data.toString(row2, col_num));
	                    }
	                    if (tmp_cmp != 0) {
	                        // Compare values in rows (from specified columns as TableSortDescriptor
	                        // indicates).  Only move to the next column if the current values are the
	                        // same, otherwise immediately return since those two rows should be
	                        // sorted correctly by this point.
	                        if (dir == 1) {
	                            // A direction of 1 reverses the comparison; any other direction
	                            // keeps it as it is.
	                            result = -1 * tmp_cmp;
	                        }
	                        else {
	                            result = tmp_cmp;
	                        }
	                        break;
	                    }
                    }
                }
            }
            return result;
        }

        public boolean equals(Object obj) {
            return (obj.equals(this));
        }

        private TableSortDescriptor sort_info;
        private EDynArray data;
    }

    // The internal class used for maintaining a "total" table model.
    protected class TotalTableModel extends AbstractTableModel {
        /**
         * Registers on the outer model so that row inserts and deletes recompute every total. Cell
         * updates are not handled here, because setValueAt and setData update the totals
         * themselves.
         */
        public TotalTableModel() {
            // Add listener to model, so we can fire model events correctly.
            EclipseTableModel.this.addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent evt) {
                    int type = evt.getType();
                    if (type == TableModelEvent.INSERT || type == TableModelEvent.DELETE) {
                        EclipseTableModel.this.recalcAllTotals();
                        TotalTableModel.this.fireTableDataChanged();
                    }
                }
            });
        }

        public Object getValueAt(int row, int col) {
            // data here is this class's own field, which hides the outer table's data; totals live
            // at attribute 1, value col+1.
            return data.toString(row+1, col+1);
        }

        public void setValueAt(Object value, int row, int col) {
            // Stores the value and tells total-row listeners that the cell changed.
            data.set(row+1, col+1, value);
            fireTableCellUpdated(row, col);
        }

        public int getRowCount() {
            return 1;
        }

        public int getColumnCount() {
            // Follows the outer column count, so the total row always has as many columns as the
            // table.
            return EclipseTableModel.this.getColumnCount();
        }

        private EDynArray data = new EDynArray();
    }

    /**
     * Supplies the values for "SCREEN-" keys during user-defined lookups; while null, those keys
     * contribute nothing.
     */
    protected ActiveIDList activeIDList = null;
    // Table Model's data storage - contains all rows of data.
    protected EDynArray data;
    // Whether or not model calculates "Total" row.
    protected boolean calc_totals;
    // Table column model that model works with (may be null).
    protected TableColumnModel column_model;
    // TotalTableModel that contains the calculated totals for the "Total" row.
    protected TableModel total_model;
    // Individual row colors (may contain null objects).
    protected Vector<Color> row_colors;
    // Additional data that is associated with this table (shouldn't actually be shown).
    protected Hashtable addl_data;
    // Whether or not a "new" row is allowed.
    protected boolean newOK;

    // Whether or not user defined column data should be updated.
    protected boolean checkUDColumnData = true;
    // Logger instance.
    private static final Logger LOGGER = Logger.getLogger(EclipseTableModel.class);
    /**
     * May be set to null by the listener once the filter's content pane is an OrderEntry.
     */
    private EclipseTableColorFilter filters;
    /**
     * True after setData and false after setValueAt; it picks whole-table filtering or single-row
     * recoloring in the listener.
     */
    private boolean isSetData = false;
    /**
     * Empty reference cell that isValueAtBlank compares cells against.
     */
    public static final EDynArray BLANK_CELL = new EDynArray();

}
