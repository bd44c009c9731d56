/*
 * Renders search tree rows as labels whose icon, text colour and background depend on the node.
 * Order-specific nodes get black text on the scheme's default colour. Other rows take their type
 * from CustomerSearchTableCellRenderer.getNodeType by row index, then receive an icon and a scheme
 * background for that type. For unselected rows the text colour comes from getDefaultNodeColor,
 * which asks the popup's manager whether a bill-to or ship-to customer is in the branch result.
 * Without a colour scheme, backgrounds stay as the default renderer set them.
 */
package com.obnedor.sales.counter.prototype.tree;

import com.obnedor.EclipseDomainIcons;
import com.obnedor.sales.counter.prototype.CustomerPopupColorScheme;
import com.obnedor.sales.counter.prototype.OECustomerSearchManager;
import com.obnedor.sales.counter.prototype.OECustomerSearchPopup;
import com.obnedor.sales.counter.prototype.OrderSpecificNode;
import com.obnedor.sales.counter.prototype.table.CustomerSearchTableCellRenderer;
import com.intuit.dms.business.customer.api.OESearchBilltoCustomer;
import com.intuit.dms.business.customer.api.OESearchShiptoCustomer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class CustomerSearchTreeCellRenderer extends DefaultTreeCellRenderer {
	protected CustomerPopupColorScheme colorScheme;
	private OECustomerSearchPopup popup;

	public CustomerSearchTreeCellRenderer(OECustomerSearchPopup popup) {
		this.popup = popup;
	}
	
	public void setColorScheme(CustomerPopupColorScheme scheme) {
		colorScheme = scheme;
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value,
	        boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		JLabel l = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		// Unselected labels are opaque so the scheme background fills the cell; selected labels
		// stay transparent, leaving the selection painting visible.
		if (!sel) {
			l.setOpaque(true);
		}
		else {
			l.setOpaque(false);
		}
		
		if (value instanceof OrderSpecificNode) {
			if (!sel) {
				l.setForeground(Color.black);
				
			    if (colorScheme != null) {
		    		l.setBackground(colorScheme.defaultColor);
		    	}
			}

		}
		else {
			CustomerSearchTableCellRenderer.NodeType type = CustomerSearchTableCellRenderer.getNodeType(tree, row);
			
			if (!sel) {
				l.setForeground(getDefaultNodeColor(tree, row));
			}

			switch (type) {
			case BILLSHIP:
				l.setIcon(EclipseDomainIcons.BILL_SHIP_TO);
    			
			    if (colorScheme != null) {
		    		l.setBackground(colorScheme.btStColor);
		    	}
			    
				break;
			case BILLTO:
				l.setIcon(EclipseDomainIcons.BILL_TO);
			    
				// Bill-to-only rows override the branch-derived text colour with black.
				if (!sel) {
					l.setForeground(Color.black);
				}
    			
			    if (colorScheme != null) {
		    		l.setBackground(colorScheme.btOnlyColor);
		    	}
			    
				break;
			case ORDER:
				l.setIcon(EclipseDomainIcons.ORDER);
    			
			    if (colorScheme != null) {
		    		l.setBackground(colorScheme.orderColor);
		    	}
			    
				break;
			case SHIPTO:
				l.setIcon(EclipseDomainIcons.SHIP_TO);
				
    			
			    if (colorScheme != null) {
		    		l.setBackground(colorScheme.stOnlyColor);
		    	}
			    
				break;
			default:
			    if (colorScheme != null) {
		    		l.setBackground(colorScheme.defaultColor);
		    	}
				break;
			}
		}
		
		return l;
	}
	
	public Color getDefaultNodeColor(JTree tree, int row) {
		if (colorScheme == null) {
			return Color.black;
		}
		
		TreePath path = tree.getPathForRow(row);
		
		if (path == null) {
			return Color.black;
		}
		
		OECustomerSearchManager manager = popup.getManager();
		
		// While no manager exists or a branch is loading, every row with a path is drawn in the
		// valid colour.
		if (manager == null || manager.isLoadingBranch()) {
			return colorScheme.validForegroundColor;
		}
		
		// Rows must hold DefaultMutableTreeNode instances. The user object decides the colour, and
		// anything that is not a bill-to or ship-to customer gets the default foreground.
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) path.getLastPathComponent();
		Object value = n.getUserObject();
		
		if (value instanceof OESearchBilltoCustomer) {
			if (manager.isInBranchResult((OESearchBilltoCustomer) value)) {
				return colorScheme.validForegroundColor;
			}
			else {
				return colorScheme.invalidForegroundColor;
			}
		}
		else if (value instanceof OESearchShiptoCustomer) {
			if (manager.isInBranchResult((OESearchShiptoCustomer) value)) {
				return colorScheme.validForegroundColor;
			}
			else {
				return colorScheme.invalidForegroundColor;
			}
		}
		else {
			return colorScheme.defaultForegroundColor;
		}
	}

	public void setPopup(OECustomerSearchPopup popup) {
		this.popup = popup;
	}
}
