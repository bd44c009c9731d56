/*
 * Table that shows columns beside a JTree, with one table row per visible tree row, so the tree
 * serves as its row header. The model reads rows from the tree, the renderer colors them by node
 * type, and tree selection changes move the table selection to the same row. getScrollContainer
 * builds the scroll pane with the tree on the left. fixTableColumnSize and fixTreeHeaderWidth then
 * fit the columns and the corner header to their content.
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
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

public class CustomerSearchTable extends JTable implements TreeSelectionListener
{
	private static final long serialVersionUID = 5637261732165713444L;
	private final int SPACE=10;
	protected JTable treeHeader;
	protected JTree tree;
	protected int visibleRowCount=16;
	
	public CustomerSearchTable(JTree tree)
	{
		super(new CustomerSearchTableModel(tree));
		tree.addTreeSelectionListener(this);
		setShowGrid(false);
		// Equal row heights keep each table row level with its tree row.
		setRowHeight(tree.getRowHeight());
		setAutoCreateColumnsFromModel(true);
		// Must be set before setVisibleRowCount below, which uses this field.
		this.tree=tree;
		
		setDefaultRenderer(Object.class, new CustomerSearchTableCellRenderer(tree));
		setVisibleRowCount(visibleRowCount);
		setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
	}

	
	public int getVisibleRowCount() {
		return visibleRowCount;
	}


	public void setVisibleRowCount(int rowCount) 
	{
		tree.setVisibleRowCount(rowCount);
		visibleRowCount = rowCount;
		Dimension size=getPreferredScrollableViewportSize();
		// The viewport shows exactly rowCount rows, e.g. 16 rows of 20 pixels give 320; the width
		// is kept from the current preferred size.
		size.height=rowCount*getRowHeight();
		setPreferredScrollableViewportSize(size);
	}


	public void selectRow(int row)
	{
		getSelectionModel().setSelectionInterval(row, row);
		scrollRectToVisible(getCellRect(row, 0, true));
	}


	public void valueChanged(TreeSelectionEvent e) 
	{
		//change selected row in the table
		TreePath path=e.getPath();
		// getRowForPath gives -1 for a path hidden under a collapsed parent, and the range check
		// skips it.
		int row=((CustomerSearchTableModel)getModel()).getTree().getRowForPath(path);
		if (row>=0 && row<getRowCount())
		{
			selectRow(row);
		}
	}
	
	public JScrollPane getScrollContainer()
	{
		JTree tree=((CustomerSearchTableModel)getModel()).getTree();
		JScrollPane p=new JScrollPane(this);
		p.setRowHeaderView(tree);
		// An empty one-column table used only for its header, which labels the tree in the
		// upper-left corner.
		treeHeader=new JTable(0,1);
		treeHeader.getColumnModel().getColumn(0).setHeaderValue("Customer Name");
		p.setCorner(JScrollPane.UPPER_LEFT_CORNER, treeHeader.getTableHeader());
		p.setBackground(getBackground());
		p.getViewport().setBackground(getBackground());
		return p;
	}
	
	public void fixTableColumnSize()
	{	
        int[] widths=new int[getColumnCount()];
        
        for (int k=0;k<widths.length;k++)
        {
        	widths[k]=0;
        }
        
        FontMetrics fm=getFontMetrics(getFont());
        
        //first get all top level column widths
        for (int i=0;i<getRowCount();i++)
        {
        	for (int j=0;j<getColumnCount();j++)
        	{
        		// Every cell of every row is measured with the table font, so each call scans the
        		// whole tree.
        		int w=fm.stringWidth(getValueAt(i, j).toString());
        		widths[j]=Math.max(w, widths[j]);
        	}
        }

        for (int m=0;m<widths.length;m++)
        {
        	TableColumn c=getColumnModel().getColumn(m);
        	int scrollBar=0;
        	String header="";
        	if (c.getHeaderValue()!=null)
        	{
        		header=c.getHeaderValue().toString();
        		widths[m]=Math.max(widths[m], fm.stringWidth(" "+header+" "));
        	}
        	
        	if (m==getColumnCount()-1)
        	{
        		scrollBar=26;//assume only the last column might have the scroll bar
        	}
        	
        	// Equal min and max force the column to that width. E.g. widest text 80 and header 30
        	// give 90, or 116 in the last column. Max is then lifted so the column can still grow.
        	c.setMinWidth(widths[m]+SPACE+scrollBar);
        	c.setMaxWidth(widths[m]+SPACE+scrollBar);
        	c.setPreferredWidth(widths[m]+SPACE+scrollBar);
        	c.setMaxWidth(Integer.MAX_VALUE);
        }
        
        invalidate(); 
	}
	
	public void fixTreeHeaderWidth()
	{
		Runnable r=new Runnable()
		{
			public void run()
			{
				// Does nothing until getScrollContainer has created the header table.
				if (treeHeader!=null)
				{
					JTree tree=((CustomerSearchTableModel)getModel()).getTree();
					TableColumn c=treeHeader.getColumnModel().getColumn(0);
					c.setMaxWidth(tree.getWidth());
					c.setMinWidth(tree.getWidth());
					c.setPreferredWidth(tree.getWidth());
					c.setMaxWidth(Integer.MAX_VALUE);
				}
			}
		};
		
		// invokeLater makes the tree width be read after events already queued have run, not
		// during this call.
		SwingUtilities.invokeLater(r);
	}
}
