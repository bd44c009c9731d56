/*
 * Builds a table whose rows form consecutive numeric ranges: two number columns, a read-only
 * minimum and an editable maximum, are inserted at configurable positions among the caller's
 * columns. Each row's minimum is kept equal to the previous row's maximum, the first row starts at
 * 0, and the last row shows "Max" as its open upper bound. Edits to a maximum cell arrive through
 * inputValueChanged, are bounds-checked by verifyValidMaxValue and then propagated by
 * adjustMinMaxValues, which may append or trim rows. Data passed in and out has the minimum column
 * blanked, and the setData overloads taking maxRanges splice a separate list of maxima into the
 * max column.
 */
package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;

/**
 * The table registers itself as its own input listener in the constructor, so cell edits come back
 * through inputValueChanged.
 */
public class EclipseRangeTable extends EclipseTable implements TableInputChangeListener {

    /**
     * Only affects the default header titles; a title stays plain "Minimum" or "Maximum" when the
     * chosen option concerns the other bound.
     */
    public enum RangeOptions { 	LESS_THAN_MAX,
		LESS_THAN_EQUAL_TO_MAX,
		GREATER_THAN_MIN,
		GREATER_THAN_EQUAL_TO_MIN }

    /**
     * Owner of the error dialog shown when a maximum is out of bounds.
     */
    private ContentPane parent;
    /**
     * Positions of the two range columns within the combined column array; setTableColumns
     * requires them non-negative, distinct and below the total column count.
     */
    private int min_column_index;
    private int max_column_index;
    private int decimals;
    /**
     * Passed to the number columns and renderers, and used as a power of ten when a previous
     * maximum has to be rebuilt from its minimum.
     */
    private int mr_conv;
    private String min_column_title;
    private String max_column_title;
    public RangeOptions table_range_options = RangeOptions.LESS_THAN_MAX;
    /**
     * Smallest step at the configured precision, used as the required gap between neighbouring
     * maxima.
     */
    private double add_value;
    /**
     * Identifiers let the width setters find the range columns regardless of their position.
     */
    private String min_column_identifier = "MIN_COLUMN";
    private String max_column_identifier = "MAX_COLUMN";

    /**
     * Defaults mr_conv to 0 and places the minimum column at 0 and the maximum at 1.
     */
    public EclipseRangeTable(ContentPane parent, EclipseTableColumn[] columns, int decimals, RangeOptions option) {
        this(parent, columns, decimals, 0, option);
    }

    public EclipseRangeTable(ContentPane parent, EclipseTableColumn[] columns, int decimals, int mr_conv, RangeOptions option) {
        this(parent, columns, decimals, mr_conv, option, 0, 1);
    }

    public EclipseRangeTable(ContentPane parent, EclipseTableColumn[] columns, int decimals, RangeOptions option,
            int min_column_index, int max_column_index) {
        this(parent, columns, decimals, 0, option, min_column_index, max_column_index);
    }

    public EclipseRangeTable(ContentPane parent, EclipseTableColumn[] columns, int decimals, int mr_conv, RangeOptions option,
            int min_column_index, int max_column_index) {

        super(columns, true, true, false, false);

        this.parent = parent;

        this.min_column_index = min_column_index;
        this.max_column_index = max_column_index;

        this.decimals = decimals;
        this.mr_conv = mr_conv;

        table_range_options = option;

        // For example, decimals 2 gives 1 / 100 = 0.01.
        add_value = 1.0 / Math.pow(10, decimals);

        // Titles and indexes must be set before setTableColumns, which reads both to build the
        // range columns.
        setMinimumColumnHeaderTitleToDefault();
        setMaximumColumnHeaderTitleToDefault();

        setTableColumns(columns);

        setEnterToTabMap();

        // Registered last, after setTableColumns has already created the first row.
        addTableInputChangeListener(this);

    }

    private void setMinimumColumnHeaderTitleToDefault() {
        switch (table_range_options) {
            case GREATER_THAN_EQUAL_TO_MIN:
                min_column_title = ">= Minimum";
                break;
            case GREATER_THAN_MIN:
                min_column_title = "> Minimum";
                break;
            default:
                min_column_title = "Minimum";
        }
    }

    private void setMaximumColumnHeaderTitleToDefault() {
        switch (table_range_options) {
            case LESS_THAN_EQUAL_TO_MAX:
                max_column_title = "<= Maximum";
                break;
            case LESS_THAN_MAX:
                max_column_title = "< Maximum";
                break;
            default:
                max_column_title = "Maximum";
        }
    }

    /**
     * With three caller columns, min at 0 and max at 1, the result has five columns: min, max,
     * then cols[0], cols[1], cols[2].
     */
    public void setTableColumns(EclipseTableColumn[] cols) {
        int column_count;
        if (cols == null) {
            column_count = 2;
        } else {
            column_count = cols.length + 2;
        }

        EclipseTableColumn[] columns = new EclipseTableColumn[column_count];
        // All index checks run before any column is built, so a bad index leaves the current
        // columns untouched.
        if (min_column_index < 0) {
            String msg = "Minimum Column ID must be greater than zero but is currently " + min_column_index;
            throw new MinimumMaximumColumnIndexException(msg);

        }
        if (max_column_index < 0) {
            String msg = "Maximum Column ID must be greater than zero but is currently " + max_column_index;
            throw new MinimumMaximumColumnIndexException(msg);
        }
        if (min_column_index >= column_count) {
            String msg = "Minimum Column ID cannot exceed total columns (" + column_count +")";
            throw new MinimumMaximumColumnIndexException(msg);
        }
        if (max_column_index >= column_count) {
            String msg = "Maximum Column ID cannot exceed total columns (" + column_count +")";
            throw new MinimumMaximumColumnIndexException(msg);
        }	if (min_column_index == max_column_index) {
            String msg = "Minimum and Maximum Column IDs cannot be equal";
            throw new MinimumMaximumColumnIndexException(msg);
        }

        // Counts range columns already placed, so ct - offset maps back to the caller's array;
        // with min 2 and max 0, position 1 takes cols[0] and position 3 takes cols[1].
        int offset = 0;
        for (int ct = 0; ct < column_count; ct++) {
            if (ct == min_column_index) {
                columns[ct] = TableColumnFactory.createNumberColumn(min_column_title,10 , decimals,
                    mr_conv,true, decimals + 10);
                // Only the minimum is read-only; the maximum column stays editable so users can
                // type range limits.
                columns[ct].setEditable(false);
                EclipseNumberRenderer numberRender = new EclipseNumberRenderer(decimals, mr_conv, true, false, true);
                columns[ct].setCellRenderer(numberRender);
                columns[ct].setIdentifier(min_column_identifier);
                offset++;
            }
            else if (ct == max_column_index) {
                columns[ct] = TableColumnFactory.createNumberColumn(max_column_title , 10, decimals,
                    mr_conv, true, decimals + 10);
                EclipseNumberRenderer numberRender = new EclipseNumberRenderer(decimals, mr_conv, true, false, true);
                columns[ct].setCellRenderer(numberRender);
                columns[ct].setIdentifier(max_column_identifier);
                offset++;
            } else {
                // Null entries in the caller's array are kept as null at their shifted position.
                if (cols[ct - offset] == null) {
                    columns[ct] = null;
                } else {
                    columns[ct] = cols[ct - offset];
                }
            }
        }

        super.setColumns(columns);

        // Seeds the first row 0 to "Max".
        setInitialRanges();

    }

    public void setMinimumColumnPreferredWidth(int width) {
        // getColumn looks the column up by identifier, not position.
        getColumn(min_column_identifier).setPreferredWidth(width);
        revalidate();
        repaint();
    }

    public void setMaximumColumnPreferredWidth(int width) {
        getColumn(max_column_identifier).setPreferredWidth(width);
        revalidate();
        repaint();
    }

    private void setInitialRanges() {
        addRow();
        // Calls super because this class's own setDisplayValueAt discards writes to the range
        // columns.
        super.setDisplayValueAt(0, 0, min_column_index, false);
        super.setDisplayValueAt("Max", 0, max_column_index, false);
        adjustMinMaxValues(true);
    }

    /**
     * Rebuilds every minimum from the maximum above it and, if the last row now has a numeric
     * maximum, appends a new open-ended row; true first drops trailing rows whose maximum is
     * empty.
     */
    private void adjustMinMaxValues(boolean check_for_empty_max) {
        double min_current, max_previous, min_next, max_last_row;
        if (check_for_empty_max) {
            // Remove trailing rows whose max is empty
            for (int row = getRowCount() - 1; row > 0; row--) {
                if (getDisplayValueAt(row, max_column_index).equals("")) {
                    super.deleteRow(row);
                } else {
                    break;
                }
            }
        }

        // Row count is taken after trimming and before a row may be appended below, so the loop
        // covers the rows as they were when counted.
        int row_ct = getRowCount();

        // Get the Maximum value from the last row
        try {
            // The catch also covers an empty table, where row -1 is read, and a last maximum of
            // "Max" or empty, both giving 0.
            max_last_row = Double.parseDouble(getIDValueAt(row_ct - 1,
                    max_column_index));
        } catch (Exception ex) {
            max_last_row = 0;
        }
        for (int row = 0; row < row_ct; row++) {

            // On the last row, show "Max" if it has no maximum value
            if (row == getRowCount() - 1) {
                // A zero maximum is treated as open-ended, just like "Max".
                if (max_last_row == 0) {
                    super.setDisplayValueAt("Max", row, max_column_index, false);
                } else {
                    // otherwise we need to add a new row with the MIN equal to the previous max
                    super.addRow();
                    // For example, if the last row's maximum is 50, a new row 50 to "Max" is
                    // appended.
                    min_next = max_last_row;
                    super.setValueAtAbsolute(min_next, row + 1, min_column_index, false);
                    super.setDisplayValueAt("Max", row + 1, max_column_index, false);
                }
            }

            // next we set the minimum of each row equal to the maximum of the previous row
            if (row == 0) {
                min_current = 0;
            } else {
                try {
                    max_previous = Double.parseDouble(getIDValueAt(row - 1,
                            max_column_index));
                } catch (NumberFormatException nfe) {
                    // When the previous maximum is not numeric, it is rebuilt from the previous
                    // minimum plus one step: with decimals 2 and mr_conv 2, a minimum of 5.00
                    // gives (5.00 + 0.01) * 100 = 501.
                    try {
                        max_previous = Double.parseDouble(getDisplayValueAt(row -
                            1, min_column_index));
                        max_previous += add_value;
                        max_previous *= Math.pow(10.0, mr_conv);
                    } catch (NumberFormatException nfex) {
                        max_previous = 0;
                    }
                }
                min_current = max_previous;
            }

            // Finally we set the new value
            super.setValueAtAbsolute(min_current, row, min_column_index, false);
        }
    }

    /**
     * Sets only the minimum of a freshly inserted row; for row > 0 the row above must hold a
     * numeric maximum ID value or parsing throws.
     */
    private void setInsertedRowMinMaxValues(int row) {

        double min_current, max_previous;

        if (row > 0) {
            max_previous = Double.parseDouble(getIDValueAt(row - 1, max_column_index));
            min_current = max_previous;
        } else {
            min_current = 0;
        }

        super.setValueAtAbsolute(min_current, row, min_column_index, false);

    }

    /**
     * With decimals 2, a previous maximum of 10 and a next maximum of 20, only values from 10.01
     * to 19.99 pass; the displayed value must parse as a number.
     */
    private boolean verifyValidMaxValue(int row) {
        double max_prev = 0, max_next = 0, max_value = 0;

        max_value = Double.parseDouble(getDisplayValueAt(row, max_column_index));

        if (row > 0) {
            max_prev = Double.parseDouble(getDisplayValueAt(row - 1, max_column_index));
        }

        if (row < getRowCount() - 1) {
            String max_check = getDisplayValueAt(row + 1, max_column_index);
            // "Max" below means no upper limit, so the second check is skipped through max_next =
            // 0.
            if (max_check.equals("Max")) {
                max_next = 0;
            } else {
                max_next = Double.parseDouble(max_check);
            }
        }

        if (max_value < max_prev + add_value) {
            displayBoundsError(max_prev, max_next);
            // Clearing the cell makes isTableComplete report this row until a valid value is
            // entered.
            setValueAtAbsolute("", row, max_column_index, false);
            return false;
        }
        if (max_next > 0) {
            if (max_value > max_next - add_value) {
                displayBoundsError(max_prev, max_next);
                setValueAtAbsolute("", row, max_column_index, false);
                return false;
            }
        }

        return true;

    }

    /**
     * For example, with a previous maximum of 10, a next maximum of 20 and decimals 2, the message
     * reads "greater than 10.01 and less than 19.99.".
     */
    private void displayBoundsError(double max_prev, double max_next) {
        String msg = "Maximum value on row must be greater than ";
        msg += (max_prev + add_value);
        if (max_next > 0) {
            msg += " and less than " + (max_next - add_value);
        }
        msg += ".";

        EclipseOptionPane.showErrorMessage("invalid_max", parent, msg);
        // Refocuses the maximum cell on the selected row so the user can retype it.
        selectCellAt(getSelectedRow(), max_column_index);

    }

    /**
     * Returns false at the first row whose maximum is empty and selects that cell; "Max" counts as
     * filled.
     */
    public boolean isTableComplete() {
        for (int pos = 0; pos < getRowCount(); pos++) {
            if (getDisplayValueAt(pos, max_column_index).equals("")) {
                selectCellAt(pos, max_column_index);
                return false;
            }
        }
        return true;

    }

    public void setMinimumColumnTitle(String title) {
        // An empty title restores the option-based default; the title must not be null.
        if (title.equals("")) {
            setMinimumColumnHeaderTitleToDefault();
        } else {
            min_column_title = title;
        }
        getColumnModel().getColumn(min_column_index).setHeaderValue(min_column_title);
    }

    public void setMaximumColumnTitle(String title) {
        if (title.equals("")) {
            setMaximumColumnHeaderTitleToDefault();
        } else {
            max_column_title = title;
        }
        getColumnModel().getColumn(max_column_index).setHeaderValue(max_column_title);
    }

    private boolean isInsertAllowed() {
        if (isTableComplete()) {
            return true;
        }
        return false;
    }

    /**
     * EDynArray fields are 1-based, hence min_column_index + 1, and each row's minimum field is
     * blanked.
     */
    private EDynArray removeMinimumColumnData(EDynArray data) {
        int data_count = data.dcount();
        for (int ct = 1; ct <= data_count; ct++) {
            data.set(ct, min_column_index + 1, "");
        }
        return new EDynArray(data);
    }

    public EDynArray getDataWithoutRanges() {
        EDynArray data = super.getData();
        int first_column;
        int second_column;

        // Deletes the higher field first so removing it does not shift the lower one; with min 0
        // and max 1, field 2 is deleted before field 1.
        if (min_column_index > max_column_index) {
            first_column = min_column_index;
            second_column = max_column_index;
        } else {
            first_column = max_column_index;
            second_column = min_column_index;
        }

        int data_count = data.dcount();

        for (int ct = 1; ct <= data_count; ct++) {
            data.delete(ct, first_column + 1);
            data.delete(ct, second_column + 1);
        }
        return data;
    }

    /**
     * Returns one maximum per row, taken from value 1 of the max field, as a flat list.
     */
    public EDynArray getMaximumRanges() {
        EDynArray data = super.getData();
        EDynArray ranges = new EDynArray();
        int data_count = data.dcount();

        for (int ct = 1; ct <= data_count; ct++) {
            ranges.set(ct, data.get(ct, max_column_index + 1, 1));
        }

        return ranges;

    }

    public void setData(EDynArray data, EDynArray maxRanges) {
        setData(data, maxRanges, true, null, null);
    }

    public void setData(EDynArray data, EDynArray maxRanges, boolean restoreScreenSettings) {
        setData(data, maxRanges, restoreScreenSettings, null, null);
    }

    public void setData(EDynArray data, EDynArray maxRanges, boolean restoreScreenSettings, Object key, Object additionalData) {
        super.setData(createTableDataSet(data, maxRanges), restoreScreenSettings, key, additionalData);
        setDataInit();
    }

    public void setData(EDynArray data, EDynArray maxRanges, boolean restoreScreenSettings, Object[] keys, Object[] additionalData) {
        super.setData(createTableDataSet(data, maxRanges), restoreScreenSettings, keys, additionalData);
        setDataInit();
    }

    /**
     * Rebuilds full rows from data without range columns: the min field is left empty, the max
     * field takes maxRanges entry ct, and the others take data field col - offset; with min 0 and
     * max 1, table column 3 reads data field 1.
     */
    private EDynArray createTableDataSet(EDynArray data, EDynArray maxRanges) {

        EDynArray table_data = new EDynArray();
        int data_count = data.dcount();
        int column_count = getColumnCount();
        int offset;

        for (int ct = 1; ct <= data_count; ct++) {
            offset = 0;
            for (int col = 1; col <= column_count; col++) {
                if (col - 1 == min_column_index) {
                    table_data.set(ct, col, "");
                    offset++;
                } else if (col - 1 == max_column_index) {
                    table_data.set(ct, col, maxRanges.get(ct));
                    offset++;
                } else {
                    table_data.set(ct, col, data.get(ct, col - offset));
                }
            }
        }

        return table_data;
    }

    private void setDataInit() {
        // No trimming here, so loaded rows keep empty maxima; a load that yields no rows is
        // reseeded to 0 to "Max".
        adjustMinMaxValues(false);
        if (getRowCount() == 0) {
            setInitialRanges();
        }
    }

    // Override Table data methods

    @Override
	public void insertRow(int pos) {
        // Rows can only be inserted when every maximum is filled.
        if (!isInsertAllowed()) {
            return;
        }
        super.insertRow(pos);
        setInsertedRowMinMaxValues(pos);
    }

    @Override
	public void setData(EDynArray data) {
        // The minimum column is blanked on the way in, then rebuilt from the maxima by
        // setDataInit.
        super.setData(removeMinimumColumnData(data));
        setDataInit();
    }

    @Override
	public void setData(EDynArray data, boolean restore_screen_settings) {
        super.setData(removeMinimumColumnData(data), restore_screen_settings);
        setDataInit();
    }

    @Override
	public void setData(EDynArray data, boolean restoreScreenSettings, Object key, Object additionalData) {
        super.setData(removeMinimumColumnData(data), restoreScreenSettings, key, additionalData);
        setDataInit();
    }

    @Override
	public void setData(EDynArray data, boolean restoreScreenSettings, Object[] keys, Object[] additionalData) {
        super.setData(removeMinimumColumnData(data), restoreScreenSettings, keys, additionalData);
        setDataInit();
    }

    @Override
	public EDynArray getData() {
        EDynArray data = super.getData();
        // Callers get data with the minimum column blanked, since minima are derived from the
        // maxima.
        return removeMinimumColumnData(data);
    }

    @Override
	public void insertRow(int pos, EDynArray new_row) {
        if (!isInsertAllowed()) {
            return;
        }
        super.insertRow(pos, new_row);
        setInsertedRowMinMaxValues(pos);
    }

    @Override
	public void deleteRow(int pos) {
        // The table always keeps at least one row.
        if (getRowCount() == 1) {
            return;
        }

        // Deleting the last row makes the row above it the open-ended "Max" row before minima are
        // recomputed.
        if (pos == getRowCount() - 1) {
            super.setIDValueAt("Max", pos - 1, max_column_index, false);
        }

        super.deleteRow(pos);
        adjustMinMaxValues(true);
    }

    /**
     * Left empty and final, so neither this class nor subclasses add or remove lines through these
     * hooks.
     */
    @Override
    protected final void addNewLine() {
    }

    @Override
    protected final void removeNewLine() {
    }

    @Override
	public void setDisplayValueAt(Object display, int row, int col, boolean fire_event) {
        // Writes to either range column through this method are ignored; internal code goes
        // through super directly.
        if (col == min_column_index || col == max_column_index) {
            return;
        } else {
            super.setDisplayValueAt(display, row, col, fire_event);
        }
    }

    @Override
	public void inputValueChanged(TableInputChangeEvent evt) {
        int col = evt.getColumn();
        int row = evt.getRow();
        // Only maximum edits matter; a rejected value has already been cleared, so the ranges are
        // recomputed only after a valid one.
        if (col == max_column_index) {
            if (verifyValidMaxValue(row)) {
                adjustMinMaxValues(true);
            }
        }

    }

    /**
     * Thrown from setTableColumns when the range column indexes are negative, out of range or
     * equal.
     */
    public class MinimumMaximumColumnIndexException extends RuntimeException {

        public MinimumMaximumColumnIndexException(String message) {
            super(message);
        }
    }
}
