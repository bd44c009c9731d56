/*
 * Renders nodes of a report-source tree, picking an icon by the type of the node's user object:
 * Source, DataObject, Category or RSDictionary, checked in that order. Objects of any other type
 * keep the icon and label set by DefaultTreeCellRenderer.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.ImageLoader;
import com.obnedor.reports.source.maintenance.Category;
import com.obnedor.reports.source.maintenance.DataObject;
import com.obnedor.reports.source.maintenance.RSDictionary;
import com.obnedor.reports.source.maintenance.Source;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class RSTreeCellRenderer  extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The icons are loaded once, when the class initializes, and shared by every renderer
	 * instance.
	 */
	public static ImageIcon DO_ICON = ImageLoader.getImageIcon("report.png");
	public static ImageIcon SOURCE_ICON = ImageLoader.getImageIcon("book.png");
	public static ImageIcon CATEGORY_ICON = ImageLoader.getImageIcon("database_table.png");
	public static ImageIcon DICT_ICON = ImageLoader.getImageIcon(
			"bullet_orange.png"
	);
	public static ImageIcon DICT_LINK_ICON = ImageLoader.getImageIcon(
			"bullet_key.png"
	);
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object node, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		JLabel l = (JLabel)super.getTreeCellRendererComponent(tree, node, sel, expanded, leaf, row, hasFocus);

		// Every node passed in must be a DefaultMutableTreeNode, or this cast throws.
		Object value = ((DefaultMutableTreeNode)node).getUserObject();
		
		// Unselected labels paint their own background, while selected labels do not.
		if(!sel) {
			l.setOpaque(true);
		}
		else {
			l.setOpaque(false);
		}
		
		if(value instanceof Source) {
			
			l.setIcon(SOURCE_ICON);
		}
		else if(value instanceof DataObject) {
			
			l.setIcon(DO_ICON);
		}
		else if(value instanceof Category) {
			
			l.setIcon(CATEGORY_ICON);
		}
		else if(value instanceof RSDictionary) {
			
			RSDictionary rd = (RSDictionary)value;
			l.setIcon(DICT_ICON);
		}
		
		return l;
	}

}
