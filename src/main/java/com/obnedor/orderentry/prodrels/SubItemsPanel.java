package com.obnedor.orderentry.prodrels;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.client.uif.threading.TaskManager;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Panel listing substitutes for one product. At most one substitute can be checked, and selection
 * changes are reported to listeners off the calling thread.
 */
public class SubItemsPanel extends JPanel
        implements TableInputChangeListener, EditabilityVerifier {

    private BorderComponentPanel topLevelPanel;
    private final ContentPane parentPane;
    private EclipseTable subsTable;

    private boolean changed;
    private int checkedRow;
    private String orderMode;

    private static final int VISIBLE_ROW_COUNT = 3;
    private static final String SUBS_TITLE_FMT = "<html><b>Substitutes </b> for %1$s";

    /**
     * The ordinals must match the column order built in initComponents, because they are used as
     * column indexes.
     */
    private enum Columns {
        IS_SELECTED,
        QTY,
        DESC,
        AVAIL,
        PRICE;
    }

    public SubItemsPanel(ContentPane parent) {
        // The default order mode "S" is the only mode that keeps the Unit Price column visible.
        this(parent, "S");
    }

    public SubItemsPanel(ContentPane parent, String orderMode) {
        parentPane = parent;
        this.orderMode = orderMode;
        // -1 means no substitute is checked. getSelectedSubPn and getSelectedSubDisplayData return
        // empty results in that case.
        this.checkedRow = -1;
        initComponents();
    }

    private void setPopupMenu() {
        subsTable.addPopupItem("Inventory Inquiry", parentPane);
        subsTable.addPopupItem("Future Ledger", parentPane);
        subsTable.addPopupItem("History Ledger", parentPane);
        subsTable.addPopupItem("Product Sales History", parentPane);
        subsTable.addPopupSeparator();
        subsTable.addPopupItem("Product Maintenance", parentPane);
        subsTable.addPopupItem("Inventory Data", parentPane);
    }

    private void initComponents() {
		EclipseTableColumn[] subsCols = new EclipseTableColumn[]{
			TableColumnFactory.createCheckBoxColumn("Sub?", true, 6),
			TableColumnFactory.createNumberColumn("Order Qty", 0, 0, false, 8),
			TableColumnFactory.createReadOnlyColumn("Product", false, 35),
			TableColumnFactory.createNumberColumn("Available", 0, 0, false, 8),
			TableColumnFactory.createNumberColumn("Unit Price", 3, 3, false, 12)};

		subsTable = new EclipseTable(subsCols, false) {

			@Override
			public String getToolTipText(MouseEvent event) {
				int row = this.rowAtPoint(event.getPoint());
				if (row >= 0 && row < this.getRowCount()) {
					EDynArray e = getAdditionalData(RelatedItems.SubsAddlDataKeys.ITEM_NOTES, row);
					// The tooltip shows only when the row has item notes. Value marks in the note
					// become HTML line breaks.
					if (e != null && !e.equals("")) {
						String subNote = "<html><b>Subs Note:&nbsp;</b>" + Tools.replace(e, Character.valueOf('\u00fd'), "<br>") + "</html>";
						return subNote;
					}
				}
				return null;
			}
		};

		subsTable.setHelpID("subItemPanelTable");
		subsTable.setVisibleRowCount(VISIBLE_ROW_COUNT);
		subsTable.addTableInputChangeListener(this);
		setPopupMenu();

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(1, 10, 10, 10));
		// The title starts with an empty product name and is filled in by setData.
		topLevelPanel = new BorderComponentPanel(
				String.format(SUBS_TITLE_FMT, ""),
				BorderComponentPanel.IconType.SUBSTITUTE,
				subsTable.getScrollContainer());

		add(topLevelPanel);
    }

    @Override
    public boolean verifyEditability(int row, int column) {
        //If the select column of the row is empty, the other columns are not editable
        if (column > 0 && subsTable.getValueAtAbsolute(row, 0).toString().equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Sets the table data from a RelatedItems object
     * Also sets the title text on the top level border component panel
     *
     * @param relatedItems Object that holds substitutes for a given product
     */
    public void setData(RelatedItems relatedItems) {
        checkedRow = -1;
        changed = false;
        Map<RelatedItems.SubsAddlDataKeys, String> addlData = relatedItems.getSubsAddlData();

        if (addlData != null) {
            // When additional data is present, its keys and values are passed as two parallel
            // arrays taken from the same map, so their order matches.
            subsTable.setData(relatedItems.getSubsDisplayData(), true,
                    addlData.keySet().toArray(), addlData.values().toArray());
        } else {
            subsTable.setData(relatedItems.getSubsDisplayData(), true);
        }

        if (subsTable.getRowCount() > 0) {
            // The table is shrunk to fit when there are fewer than three rows, so it shows no
            // empty lines. It is never grown past three.
            if (subsTable.getRowCount() < VISIBLE_ROW_COUNT) {
                subsTable.setVisibleRowCount(subsTable.getRowCount());
            }
            if (!orderMode.equals("S")) { //hide unit price column unless order mode is "S"
                EclipseTableColumn unitPriceCol = (EclipseTableColumn) subsTable.getColumnModel().getColumn(Columns.PRICE.ordinal());
                // The price column is hidden only when there is at least one row, and is never
                // shown again by this class.
                unitPriceCol.hide();
            }
            subsTable.setRowSelectionInterval(0, 0);
            subsTable.requestFocus();
        }

        topLevelPanel.setTitle(String.format(SUBS_TITLE_FMT, relatedItems.getParentDescription()));
    }

    /**
     * Listener to substitute table checkbox selection and deselection events
     * Checking a row unchecks any other checked row, so only 1 sub can be selected for a given product
     *
     * @param evt table input change; its row is used
     */
    public void inputValueChanged(TableInputChangeEvent evt) {
        int row = evt.getRow();
        if (isSubChecked(row)) { //substitute selected
            for (int otherRow = 0; otherRow < subsTable.getRowCount(); otherRow++) {
                //e.g, a different sub is checked, deselect
                if (otherRow != row && Tools.uniBoolean(subsTable.getIDValueAt(otherRow, Columns.IS_SELECTED.ordinal()))) {
                    // The ID is set to "0" to uncheck the other row. The checked row itself is
                    // skipped by the otherRow != row test.
                    subsTable.setIDValueAt("0", otherRow, Columns.IS_SELECTED.ordinal(), false);
                }
            }
            checkedRow = row;
            fireRelatedItemSelectionEvent(subsTable.getContentPane(), RelatedItemSelectionEvent.Type.SUB_SELECTED);
            changed = true;
        } else {
            checkedRow = -1;
            fireRelatedItemSelectionEvent(subsTable.getContentPane(), RelatedItemSelectionEvent.Type.SUB_DESELECTED);
            // Unchecking any row clears checkedRow and changed, even if that row was not the one
            // recorded as checked.
            changed = false;
        }
    }

    /*
     *    ------------------ Start: Listener Methods ---------------------
     */
    public synchronized void addRelatedItemsSelectionListener(
            RelatedItemsSelectionListener listener) {
        listenerList.add(RelatedItemsSelectionListener.class, listener);
    }

    public synchronized void removeRelatedItemsSelectionListener(
            RelatedItemsSelectionListener listener) {
        listenerList.remove(RelatedItemsSelectionListener.class, listener);
    }

    private void fireRelatedItemSelectionEvent(
            final ContentPane pane, final RelatedItemSelectionEvent.Type type) {
        // Listeners run inside the task, so they are called asynchronously and must not expect to
        // run on the thread that fired the event.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                RelatedItemSelectionEvent event = new RelatedItemSelectionEvent(SubItemsPanel.this, type);
                RelatedItemsSelectionListener listeners[] =
                        listenerList.getListeners(RelatedItemsSelectionListener.class);
                // If no listeners are registered, nothing is fired.
                if (listeners == null || listeners.length == 0) return;
                for (RelatedItemsSelectionListener l : listeners) {
                    l.relatedItemSelected(event);
                }
            }
        };
        // The pane's task manager is preferred. The shared application pool is used only when the
        // table has no content pane.
        if (pane != null) {
            TaskManager taskManager = pane.getTaskManager();
            taskManager.submitTask(task);
        } else {
            ApplicationThreadPool.submit(task);
        }
    }
    /*
     *    ------------------ end: Listener Methods ---------------------
     */

    /**
     * Returns true if a substitute was checked by the last table input change
     *
     * @return status
     */
    public boolean isChanged() {
        return changed;
    }

    public boolean isSubChecked(int row) {
        return Tools.uniBoolean(subsTable.getIDValueAt(row, Columns.IS_SELECTED.ordinal()));
    }

    /**
     * Returns the product number of the sub in the focused row
     *
     * @param focusedComp the focused component
     * @return product number string, or "" if the focused component is not the subs table
     */
    public String getFocusedRowPn(Component focusedComp) {
        if (focusedComp instanceof EclipseTable) {
            // The subs table's ID value in the Product column is returned as the product number,
            // which comes from the row that is highlighted, not the one that is checked.
            if ((EclipseTable) focusedComp == subsTable) {
                return subsTable.getIDValueAt(subsTable.getSelectedRow(), Columns.DESC.ordinal());
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns a sub product number for selected line item;
     * if none, returns ""
     *
     * @return subNum
     */
    public String getSelectedSubPn() {
        if (checkedRow >= 0) {
            return subsTable.getIDValueAt(checkedRow, Columns.DESC.ordinal());
        }
        return "";
    }

    /**
     * Returns the display data of the checked sub row without its first two values
     *
     * @return subDisplayData
     */
    public EDynArray getSelectedSubDisplayData() {
        EDynArray subDisplayData = new EDynArray();
        if (checkedRow >= 0) {
            EclipseTableModel tableModel = (EclipseTableModel) subsTable.getModel();
            // getRow supplies the row removed from below. Removing position 1 twice drops the
            // check box and quantity, which leaves product, available and price.
            subDisplayData = tableModel.getRow(checkedRow);
            //Remove the first two values of the row.
            subDisplayData.remove(1, 1);
            subDisplayData.remove(1, 1);
        }
        return subDisplayData;
    }
}
