package com.obnedor.maintenance.product;

import com.obnedor.EDynArray;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * DamperProductPriceTab: panel that renders a price matrix inside a
 * DataGrid and tracks unsaved edits.
 *
 * <p>Columns are built from the y-axis values and rows from the x-axis
 * values passed to {@link #createTable}; both headers get a trailing
 * {@code "\""} inch mark.</p>
 *
 * <p>{@link #changed} flips true on the first
 * {@link #inputValueChanged inputValueChanged} and is reset by
 * {@link #clearChanged} or {@link #setChanged}.</p>
 *
 * <p>{@link #pureData} holds a copy of the matrix loaded by
 * {@link #createTable} and is kept up to date with every cell edit;
 * it is returned by {@link #getPriceTableData}.</p>
 */
public class DamperProductPriceTab extends Switchable implements TableInputChangeListener{
	/** Active matrix grid. Replaced wholesale by {@link #createTable}. */
    private DataGrid table;
    /** Dirty flag — flipped to {@code true} by
     *  {@link #inputValueChanged inputValueChanged} on every cell edit. */
    private boolean changed = false;


    /** Copy of the table data as of the last {@link #createTable}
     *  call, updated on every cell edit. Returned by
     *  {@link #getPriceTableData}. */
    private EDynArray pureData;

    /**
     * Constructs the tab with a placeholder single-column grid in the
     * Center region. The grid is replaced with a properly-shaped one
     * once the price data is loaded via {@link #createTable}.
     */
    public DamperProductPriceTab() {
        // Empty 1-col 1-row grid as a placeholder until createTable is called.
        EclipseTableColumn[] cols = new EclipseTableColumn[1];
    	// Placeholder column only; its header text "1" is replaced when createTable builds a
    	// properly shaped grid.
    	cols[0] = TableColumnFactory.createNumberColumn("1", 3, 0, 0, true, -1);
        table = new DataGrid(cols, new EDynArray("1"));
        table.setData(new EDynArray("1"));

        setLayout(new BorderLayout());

        add(table.getScrollContainer(), BorderLayout.CENTER);
        // Starts empty so getPriceTableData never returns null, even before createTable has run.
        pureData = new EDynArray();
    }

    /**
     * Wraps a Component in a titled-border panel.
     *
     * @param title text rendered in the titled border
     * @param component the component to center inside the box
     * @return a {@link JPanel} with the component at BorderLayout.CENTER
     *         and a titled border showing {@code title}
     */
    protected JPanel createTitledBox(String title, Component component) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(component, BorderLayout.CENTER);
        p.setBorder(BorderFactory.createTitledBorder(title));
        return p;
    }

	/**
	 * Replaces the backing grid with one shaped to match the supplied
	 * x values (rows) and y values (columns), and copies
	 * {@code tableData} into both the live grid and {@link #pureData}.
	 *
	 * @param xTableData one entry per row (row header gets a
	 *                   {@code "\""} inch suffix)
	 * @param yTableData one entry per column (column header gets a
	 *                   {@code "\""} inch suffix)
	 * @param tableData  the matrix data, indexed {@code (row, col)}
	 * @param editOk     {@code true} to allow editing, {@code false} for
	 *                   read-only display
	 */
	public void createTable(EDynArray xTableData, EDynArray yTableData, EDynArray tableData, boolean editOk) {
		// Copied before the grid is rebuilt, so edits reach pureData through inputValueChanged and
		// never alter the caller's tableData array.
		pureData = new EDynArray(tableData);
        // The old grid's scroll container must come out before the new one is added, or both would
        // sit in the Center region.
        remove(table.getScrollContainer());

        // Both headers are read as 1-based values, so yTableData.get(1) becomes the first column.
        int yct = yTableData.dcount();         // number of columns
        int xct = xTableData.dcount();         // number of rows

        EDynArray rowHeaders = new EDynArray();
        EclipseTableColumn[] cols = new EclipseTableColumn[yct];

        // Column header carries the y value with a trailing '"' (inches).
        for (int i=0; i<yct; i++) {
            cols[i] = TableColumnFactory.createNumberColumn(
            		yTableData.get(i+1).toString()+"\"",
            		6,
            		2, /* decimals (prices are dollars-cents) */
            		0,
            		true,
            		-1);
        }

        // Row headers carry the x value with a trailing '"' (inches).
        for(int i=0; i<xct; i++) {
        	// Row headers are 1-based: rowHeaders value 1 labels grid row 0.
        	rowHeaders.set(i+1,xTableData.get(i+1).toString()+"\"");
        }

        table = new DataGrid(cols, rowHeaders);

        // With three x values the grid shows exactly three rows before scrolling.
        table.setVisibleRowCount(xct);         // size the visible area to the matrix
        table.setEnabled(editOk);
        table.setEditable(editOk);
        table.setData(tableData);
        // The listener is attached only after setData, so loading the matrix does not mark the tab
        // changed.
        table.addTableInputChangeListener(this);

        add(table.getScrollContainer(), BorderLayout.CENTER);
    }

	/**
	 * Returns the matrix as loaded via {@link #createTable}, including
	 * all cell edits made since.
	 *
	 * @return 1-based {@code (row, col)} EDynArray
	 */
	public EDynArray getPriceTableData() {
        return pureData;
    }

	/**
	 * Updates {@link #pureData} with the edited value and flips the
	 * dirty flag.
	 *
	 * @param evt event carrying the row, column and new value
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		// Grid row/column are 0-based; pureData is 1-based.
		pureData.set(evt.getRow()+1, evt.getColumn()+1, evt.getNewID());
		// Any edit marks the tab dirty, even one that puts back the original value.
		setChanged(true);
    }

	/** @return {@code true} if any cell has been edited since the dirty
	 *          flag was last cleared */
	public boolean isChanged() {
        return changed;
    }

	/** @param changed the new dirty state */
	public void setChanged(boolean changed) {
        this.changed = changed;
    }

	/** Resets the dirty flag. */
	public void clearChanged() {
        changed = false;
    }

	/**
	 * Toggles read-only mode for the matrix grid.
	 *
	 * @param viewOnly {@code true} to render as read-only
	 */
	@Override
	public void setViewOnly(boolean viewOnly) {
        // Only editability changes here; the enabled state set by createTable is left as it was.
        table.setEditable(!viewOnly);
	}

}
