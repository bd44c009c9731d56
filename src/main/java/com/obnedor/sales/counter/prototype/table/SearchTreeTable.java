/*
 * Displays search results as a JTable whose rows line up with a JTree set as the scroll pane's row
 * header, so the tree serves as the first column. The table listens for tree selection changes and
 * selects and scrolls to the same row index. Row heights are synchronised in the constructor. The
 * viewport size comes from the visible row count and the summed column widths. The model must be a
 * CustomerSearchTableModel, because the history flag, the tree used for row lookup and the corner
 * header label all come from it. getScrollContainer must run before the corner header can be
 * relabelled or resized.
 */
package com.obnedor.sales.counter.prototype.table;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/**
 * Creating a JTable linked with a JTree. The first column contains the tree
 */

public class SearchTreeTable extends JTable implements TreeSelectionListener {
	private static final long serialVersionUID = 5637261732165713444L;
		
	/**
	 * Padding in pixels added to every column in both width calculations.
	 */
	public static final int SPACE = 10;

	protected JTable treeHeader;
	protected JTree tree;
	protected int visibleRowCount = 16;
	/**
	 * "P" selects the vendor and purchase order header labels, and any other value selects the
	 * customer labels.
	 */
	protected String mode = "";

	public SearchTreeTable(JTree tree) {
		this(tree, new CustomerSearchTableModel(tree), new CustomerSearchTableCellRenderer(tree), "S");
	}
	
	public SearchTreeTable(JTree tree, boolean isHistory) {
		this(tree, new CustomerSearchTableModel(tree, isHistory), new CustomerSearchTableCellRenderer(tree), "S");
	}
	
	public SearchTreeTable(JTree tree, TableModel model, TableCellRenderer renderer, String mode) {
		super(model);
		
		this.tree = tree;
		this.mode = mode;
		tree.addTreeSelectionListener(this);

		// Heights must match or tree rows drift out of line with table rows; a tree without a
		// fixed height takes the table's height, otherwise the table adopts the tree's.
		if (!tree.isFixedRowHeight()) {
			tree.setRowHeight(getRowHeight());
		}
		else {
			setRowHeight(tree.getRowHeight());
		}

		setShowGrid(false);
		setAutoCreateColumnsFromModel(true);
		setDefaultRenderer(Object.class, renderer);
		setVisibleRowCount(visibleRowCount);
		
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		
		setDefaultViewPortSize();
	}

	public boolean isHistory() {
		return ((CustomerSearchTableModel) getModel()).isHistory();
	}

	public void setIsHistory(boolean isHistory) {
		((CustomerSearchTableModel) getModel()).setHistory(isHistory);
		
    	if (treeHeader != null) {
    		treeHeader.getColumnModel().getColumn(0).setHeaderValue(getTreeHeader());
    	}
	}
	
	public void setDefaultViewPortSize() {
		Dimension d = getPreferredScrollableViewportSize();
		d.width = 300;
		// The width is the sum of the preferred column widths plus SPACE for each, so three
		// columns of 75 give 3 × 85 = 255.
		d.width = getTotalColumnWidth();
		setPreferredScrollableViewportSize(d);
	}

	private int getTotalColumnWidth() {
		int w = 0;
		
		for (int i=0; i < getColumnCount(); i++) {
			TableColumn c = getColumnModel().getColumn(i);
			
			w += c.getPreferredWidth() + SPACE;
		}
		
		return w;
	}
	
	public int getVisibleRowCount() {
		return visibleRowCount;
	}

	public void setVisibleRowCount(int rowCount) {
		tree.setVisibleRowCount(rowCount);
		
		visibleRowCount = rowCount;
		
		Dimension size = getPreferredScrollableViewportSize();
		// The height is rows times row height, so 16 rows of 20 pixels give 320.
		size.height = rowCount * getRowHeight();
		setPreferredScrollableViewportSize(size);
	}

	public void selectRow(int row) {
		getSelectionModel().setSelectionInterval(row, row);
		
		scrollRectToVisible(getCellRect(row, 0, true));
	}

	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = e.getPath();
		
		// getRowForPath returns -1 for a path that is not currently shown, and the table may have
		// fewer rows than the tree, so the range check keeps the selection in bounds.
		int row = ((CustomerSearchTableModel) getModel()).getTree().getRowForPath(path);
		
		if (row >= 0 && row < getRowCount()) {
			selectRow(row);
		}
	}

	public JScrollPane getScrollContainer() {
		JTree tree = ((CustomerSearchTableModel) getModel()).getTree();
		
		// Each call builds a new scroll pane and replaces treeHeader, which setIsHistory and
		// fixTreeHeaderWidth then use.
		JScrollPane p = new JScrollPane(this);
		
		p.setRowHeaderView(tree);
		
		// also setup a dummy header
		treeHeader = new JTable(0, 1);
		treeHeader.getColumnModel().getColumn(0).setHeaderValue(getTreeHeader());
        p.setCorner(JScrollPane.UPPER_LEFT_CORNER, treeHeader.getTableHeader());

        p.setBackground(getBackground());
        p.getViewport().setBackground(getBackground());
		
		return p;
	}
	
	protected String getTreeHeader() {
		if (isHistory()) {
			if (mode.equals("P")) {
				return "Recent Purchase Orders";
			}
			else {
				return "Recent Orders";
			}
		}
		else {
			if (mode.equals("P")) {
				return "Vendor Name";
			}
			else {
				return "Customer Name";
			}
		}
	}
	
	public void fixTableColumnSize() {
		int[] widths = new int[getColumnCount()];
		
		for (int k=0; k < widths.length; k++) {
			widths[k] = 0;
		}
		
		FontMetrics fm = getFontMetrics(getFont());
		
		
		// get column width by their data
		for (int i=0; i < getRowCount(); i++) {
			for (int j=0; j < getColumnCount(); j++) {
				// Every cell value must be non-null, because toString is called on it.
				int w = fm.stringWidth(getValueAt(i, j).toString());
				
				widths[j] = Math.max(w, widths[j]);
			}
		}
		
		// set header size
		int totalWidth = 0;
		
		for (int m=0; m < widths.length; m++) {
			TableColumn c = getColumnModel().getColumn(m);
			
			int scrollBar = 0;

			if (c.getHeaderValue() != null) {
				widths[m] = Math.max(widths[m], fm.stringWidth(" " + c.getHeaderValue() + " "));
			}
			
			// Setting min, max and preferred to one value forces that width; max is then released
			// so the column can widen but not shrink below it. For example, cells 40 wide and a
			// header 55 wide give 65.
			c.setMinWidth(widths[m] + SPACE + scrollBar);
			c.setMaxWidth(widths[m] + SPACE + scrollBar);
			c.setPreferredWidth(widths[m] + SPACE + scrollBar);
			
			c.setMaxWidth(Integer.MAX_VALUE);
			
			totalWidth += widths[m] + SPACE + scrollBar;
		}
		
		// set table's viewport
		Dimension d = getPreferredScrollableViewportSize();
		// The viewport can only grow here, never become narrower than before.
		d.width = Math.max(d.width, totalWidth);
		
		setPreferredScrollableViewportSize(d);
		
		invalidate();
	}
	
	public void fixTreeHeaderWidth() {
		// The work is deferred so that the tree's width is read after events already queued on the
		// event thread have run; the column is pinned to that width and then freed to grow.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
		    	if (treeHeader != null) {
		        	JTree tree = ((CustomerSearchTableModel) getModel()).getTree();

		        	TableColumn c = treeHeader.getColumnModel().getColumn(0); 
		        	
		    		c.setMaxWidth(tree.getWidth());
		    		c.setMinWidth(tree.getWidth());
		    		c.setPreferredWidth(tree.getWidth());
		    	
		    		c.setMaxWidth(Integer.MAX_VALUE);
		    	}
			}
		});

	}
}
