package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.ReadWriteLockTools;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionEvent;
import java.util.Comparator;
import java.util.List;

import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.table.TableRowSorter;

/**
 * This class is a special EclipseTable that allows the user to filter information on the table, either across all
 * columns or on a single column.
 *
 * @see com.obnedor.table.EclipseTable
 */
@Deprecated
public class FilterableEclipseTable extends EclipseTable {

    /**
     * Constructs a new EclipseTable object.
     *
     * @param columns     Columns for the new table.
     * @param new_del_ok  Whether a user is allowed to delete and insert rows
     */
    @Deprecated
    public FilterableEclipseTable(EclipseTableColumn[] columns, boolean new_del_ok) {
        super(columns, new_del_ok);
        // The sorter is built after super() returns, so dataModel is already set; "sortable" here
        // is a field the parent constructor must have set, not a parameter.
        setSorter(sortable);
    }

    /**
     * Override to set filter text
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the "FilterTimer" command is handled here; every other command falls through to
        // EclipseTable.
        if (e.getActionCommand().equals("FilterTimer")) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (filter_column == -1) {
                        // The "(?i)" prefix makes the match case-insensitive. filter_string goes
                        // in as a regex, so characters such as "(" or "*" act as pattern syntax.
                        sorter.setRowFilter(RowFilter.regexFilter("(?i)" + filter_string));
                    }
                    else {
                        // filter_column is a model column index; -1 means the filter is tried
                        // against every column.
                        sorter.setRowFilter(RowFilter.regexFilter("(?i)" + filter_string, filter_column));
                    }
                }
            };
            // The filter is applied on the event thread that delivered the timer event.
            r.run();
        }
        else {
            super.actionPerformed(e);
        }

    }

    /**
     * Initializes and sets the table row sorter.
     */
    private void setSorter(boolean sortable) {
        sorter = new TableRowSorter<EclipseTableModel>((EclipseTableModel) dataModel);
        setRowSorter(sorter);

        // The view manager's column list takes precedence over the JTable column count when one is
        // available.
        int colsCt = getColumnCount();
        ViewManager viewManager = getViewManager();
        if (viewManager != null) {
            EclipseTableColumn[] cols = viewManager.getColumns();
            if (cols != null) {
                colsCt = cols.length;
            }
        }

        for (int i = 0; i < colsCt; i++) {
            sorter.setSortable(i, sortable);
            sorter.setComparator(i, new Comparator<Object>() {

                @Override
                public int compare(Object oo1, Object oo2) {
                    // Ensure that the table will appropriately sort the table
                    // because many of the rows will have different datatypes
                    String o1 = oo1.toString();
                    String o2 = oo2.toString();

                    // Only plain digit strings count as numeric, so "-5" or "1.5" are compared as
                    // text.
                    boolean isFirstNumeric = o1.matches("\\d+");
                    boolean isSecondNumeric = o2.matches("\\d+");
                    if (isFirstNumeric) {
                        if (isSecondNumeric) {
                            // Integer.valueOf throws NumberFormatException for digit strings
                            // beyond int range, such as "9999999999".
                            return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
                        }

                        // Numbers sort before non-empty text but after the empty string. For
                        // example "" < "42" < "abc".
                        if (!o2.equals("")) {
                            return -1;
                        }

                        return 1;
                    }

                    if (isSecondNumeric) {
                        if (!o1.equals("")) {
                            return 1;
                        }
                        return -1;
                    }

                    // Two non-numeric values compare as text, ignoring case. A null cell would
                    // already have failed at toString above.
                    return o1.compareToIgnoreCase(o2);
                }
            });
        }
    }

    /**
     * Returns the current selected row of the table in an absolute row number. It uses the underlying data model to
     * find the row index and not the row index that is displayed on the screen.
     *
     * @return The slected row, or -1 if none is selected or an error occurred.
     */
    public int getSelectedRowAbsolute() {
        // The read lock is taken before reading the selection and is released in finally on every
        // path.
        ReadWriteLockTools.getReadLock(lock);
        int row = -1;
        try {
            int rowSel = super.getSelectedRow();
            row = rowSel;
            if (rowSel != -1) {
                // If there is a filter or sort, the view row differs from the model row
                row = (isFiltered() || isSorted()) ? convertRowIndexToModel(rowSel) : rowSel;
            }
        }
        catch (Exception e) {
            // On any exception the method logs it and returns the last value assigned to row,
            // which may still be -1.
            LOGGER.error("Error getting selected row", e);
        }
        finally {
            ReadWriteLockTools.releaseReadLock(lock);
        }

        return row;
    }

    /**
     * Returns the table data as it looks on the screen.
     *
     * @return An DynArray with the displayed table data
     */
    public EDynArray getDisplayedData() {
        EDynArray data = new EDynArray();
        for (int row = 0; row < getRowCount(); row++) {
            for (int col = 0; col < getColumnCount(); col++) {

                // Rows are walked in view order and mapped back to the model, so the result
                // follows the on-screen sort and filter. EDynArray positions are 1-based, so view
                // cell (0,0) goes to (1,1).
                data.insert(row + 1, col + 1, getModel().getValueAt(convertRowIndexToModel(row), col));
            }
        }
        return data;
    }

    public int[] getSelectedRowsAbsolute() {
        ReadWriteLockTools.getReadLock(lock);
        int[] rows = new int[0];
        try {
            int[] rowsSel = super.getSelectedRows();
            // rows is the same array that getSelectedRows returned, so the conversion overwrites
            // it in place.
            rows = rowsSel;
            if (rowsSel.length > 0) {
                for (int index = 0; index < rowsSel.length; index++) {
                    // If there is a filter or sort, the view row differs from the model row
                    rows[index] = (isFiltered() || isSorted()) ? convertRowIndexToModel(rowsSel[index]) : rowsSel[index];
                }
            }
        }
        catch (Exception e) {
            LOGGER.error("Error getting selected row", e);
        }
        finally {
            ReadWriteLockTools.releaseReadLock(lock);
        }

        return rows;
    }

    protected boolean isFiltered() {
        // The table counts as filtered whenever the visible row count differs from the data count.
        return getRowCount() != getData().dcount();
    }

    protected boolean isSorted() {
        return !sorter.getSortKeys().isEmpty();
    }

    public void setSortKeys(List<RowSorter.SortKey> sortKeys) {
        sorter.setSortKeys(sortKeys);
        // sort() is called right after setting the keys so the new order takes effect at once.
        sorter.sort();
    }

    /**
     * The logger is named after EclipseTable, so messages from this class appear under that name.
     */
    private static final String CLASS_NAME = EclipseTable.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    private TableRowSorter<EclipseTableModel> sorter;
}
