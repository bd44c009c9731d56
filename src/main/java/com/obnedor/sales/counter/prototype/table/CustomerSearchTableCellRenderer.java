/*
 * Renders customer search table cells, coloring each unselected row by the kind of tree node at
 * the same row index. getNodeType classifies a row from its node class and user object.
 * getTableCellRendererComponent picks the text color from the cell value and the background from
 * the color scheme.
 */
package com.obnedor.sales.counter.prototype.table;

import com.obnedor.sales.counter.prototype.CustomerPopupColorScheme;
import com.obnedor.sales.counter.prototype.OrderSpecificNode;
import com.intuit.dms.business.customer.api.OESearchBilltoCustomer;
import com.intuit.dms.business.customer.api.OESearchShiptoCustomer;
import com.intuit.dms.business.orderentry.api.OESearchOrder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CustomerSearchTableCellRenderer extends DefaultTableCellRenderer 
{
	public enum NodeType
	{
		ORDER, BILLTO, SHIPTO, BILLSHIP, DEFAULT
	}
	
	private static final long serialVersionUID = -4417796020749545112L;
	protected CustomerPopupColorScheme colorScheme;
	protected JTree tree;
	
	public CustomerSearchTableCellRenderer(JTree tree)
	{
		this.tree=tree;
	}

	public void setColorScheme(CustomerPopupColorScheme scheme) 
	{
		colorScheme=scheme;
	}

	public static NodeType getNodeType(JTree tree, int row)
	{
		TreePath path=tree.getPathForRow(row);
		if (path==null)
		{
			return NodeType.DEFAULT;
		}
		
		// Checked before the user object, so an OrderSpecificNode stays uncolored whatever it
		// holds.
		DefaultMutableTreeNode n=(DefaultMutableTreeNode)path.getLastPathComponent();
		if (n instanceof OrderSpecificNode)
		{
			return NodeType.DEFAULT;//no color
		}

		if (n.getUserObject() instanceof OESearchBilltoCustomer)
		{
			OESearchBilltoCustomer oc=(OESearchBilltoCustomer)n.getUserObject();
			if (oc.isAlsoShipto())
			{
				return NodeType.BILLSHIP;
			}
			else
			{
				return NodeType.BILLTO;
			}
		}
		else if (n.getUserObject() instanceof OESearchShiptoCustomer)
		{
			return NodeType.SHIPTO;
		}
		else if (n.getUserObject() instanceof OESearchOrder)
		{
			return NodeType.ORDER;
		}
		
		return NodeType.DEFAULT;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) 
	{
		JLabel l=(JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Opaque so the background chosen below is painted.
		l.setOpaque(true);
		if (value instanceof OrderCellValue)
		{
			// Shows the "label: value" form from OrderCellValue.toString, in gray when not
			// selected.
			l.setText(((OrderCellValue)value).toString());
			if (isSelected)
			{
				l.setForeground(Color.white);
			}
			else
			{
				l.setForeground(Color.gray);
			}
		}
		else 
		{
			if (isSelected)
			{
				l.setForeground(Color.white);
			}
			else
			{
				l.setForeground(Color.black);
			}
		}
		
		// With no scheme, or on a selected row, the background stays as DefaultTableCellRenderer
		// set it. The row index goes straight to the tree because model rows follow tree rows one
		// to one.
		if (!isSelected && colorScheme!=null)
		{
			NodeType nt=getNodeType(tree, row);
			switch (nt)
			{
			case ORDER:
				l.setBackground(colorScheme.orderColor);
				break;
			case SHIPTO:
				l.setBackground(colorScheme.stOnlyColor);
				break;
			case BILLSHIP:
				l.setBackground(colorScheme.btStColor);
				break;
			case BILLTO:
				l.setBackground(colorScheme.btOnlyColor);
				break;
			default:
				l.setBackground(colorScheme.defaultColor);
				break;
			}
		}
		
		return l;
	}
}
