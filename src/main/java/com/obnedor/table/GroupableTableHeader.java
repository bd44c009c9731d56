package com.obnedor.table;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A GroupableTableHeader is a table header consisting of columns and column groups. The column groups are displayed
 * above their columns, and may include other column groups as well.
 */
public class GroupableTableHeader extends EclipseTableHeader {
    /**
     * Constructs a new GroupableTableHeader.
     *
     * @param cmdl  TableColumnModel containing the columns for this header.
     */
    public GroupableTableHeader(TableColumnModel cmdl) {
        super(cmdl);

        // Manditory values.
        super.setReorderingAllowed(false);
        super.setSortable(false);

        groups = new Vector();
    }

    /**
     * Maps this header onto its user interface wrapper.
     */
    @Override
    public void updateUI() {
        setUI(new GroupableTableHeaderUI());
    }

    /**
     * Set whether column reordering is allowed in this header. This value is always false.
     *
     * @param allowed  Whether column reordering will be allowed.
     */
    @Override
    public void setReorderingAllowed(boolean allowed) {
    }

    /**
     * Adds a column group to this header. Only groups that have not already been added will be taken into account.
     *
     * @param grp  ColumnGroup to be added.
     */
    public void addColumnGroup(ColumnGroup grp) {
        // A group is added only once. contains() relies on ColumnGroup.equals.
        if (!groups.contains(grp)) {
            groups.addElement(grp);
        }
    }

    /**
     * Returns the set of column groups that contain a column.
     *
     * @param col  Column to be checked for membership in a group.
     * @return     Enumeration of each group that contains the column.
     */
    public Enumeration getColumnGroups(TableColumn col) {
        Enumeration e = groups.elements();
        while (e.hasMoreElements()) {
            ColumnGroup g = (ColumnGroup) e.nextElement();
            // Only the first top-level group that contains the column is returned. null means the
            // column belongs to no group.
            Vector v = g.getColumnGroups(col, new Vector());
            if (v != null) {
                return v.elements();
            }
        }

        // Callers must handle null here, not an empty enumeration.
        return null;
    }

    @Override
    public void clearSort() {
    }

    @Override
    public void setSort(TableSortDescriptor desc) {
    }

    @Override
    public void setSortable(boolean sortable) {
    }

    public void sortModel() {
    }

    protected Vector groups;
}
