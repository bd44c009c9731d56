/*
 * Defines what a table view provider exposes: the column model, the columns, a view menu and popup
 * menu, and registration of view-change listeners.
 */
package com.obnedor.table;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.table.TableColumnModel;

public interface ViewManager
{
    public TableColumnModel getTableColumnModel();
    public JMenu getViewMenu(String title);
    public JPopupMenu getViewPopupMenu();
    public EclipseTableColumn[] getColumns();
    public void addTableViewChangeListener(TableViewChangeListener l);
    public void removeTableViewChangeListener(TableViewChangeListener l);
}
