/*
 * Installs a table header delegate that replaces the header's default renderer with an inner
 * renderer. That renderer centers the text and applies colors and borders read from UIManager at
 * install time. The renderer is swapped only while the current one is a UIResource, which keeps
 * any renderer the application set. uninstallUI restores the saved original only if this
 * delegate's renderer is still installed. When the hovered column changes, both the old and the
 * new column are repainted so the highlight follows the mouse.
 */
package com.obnedor.laf.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ETableHeaderUI extends BasicTableHeaderUI {
	private Color backGroundColor, backGroundColorFocused, foregroundColor, foregroundColorFocused;
	private Border focusCellBorder, cellBorder;
	private TableCellRenderer originalHeaderRenderer;

	/**
	 * A new instance is created for each header because the fields hold per-install state, such as
	 * the saved renderer.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new ETableHeaderUI();
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		backGroundColor = UIManager.getColor("TableHeader.background");
		backGroundColorFocused = UIManager.getColor("TableHeader.focusCellBackground");
		foregroundColor = UIManager.getColor("TableHeader.foreground");
		foregroundColorFocused = UIManager.getColor("TableHeader.focusCellForeground");
		focusCellBorder = UIManager.getBorder("TableHeader.focusCellBorder");
		cellBorder = UIManager.getBorder("TableHeader.cellBorder");
		
		// The header field is set by super.installUI, so this must run after that call.
		originalHeaderRenderer = header.getDefaultRenderer();
		if (originalHeaderRenderer instanceof UIResource) {
			header.setDefaultRenderer(new EDefaultRenderer());
		}
	}

	@Override
	public void uninstallUI(JComponent c) {
		// If the application replaced the renderer after install, its renderer is left in place.
		if (header.getDefaultRenderer() instanceof EDefaultRenderer) {
			header.setDefaultRenderer(originalHeaderRenderer);
		}
		
		super.uninstallUI(c);
	}
	
	@Override
	protected void rolloverColumnUpdated(int oldColumn, int newColumn) {
		// The old column is repainted to drop its highlight and the new one to gain it.
		header.repaint(header.getHeaderRect(oldColumn));
		header.repaint(header.getHeaderRect(newColumn));
	}

	private class EDefaultRenderer extends DefaultTableCellRenderer {
		public EDefaultRenderer() {
			super();
			setHorizontalAlignment(JLabel.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
		        boolean isSelected, boolean hasFocus, int row, int column) {
		    // The base renderer sets the text and its default colors. The lines below then
		    // override font, border and colors.
		    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		    // Without a table, the base renderer's settings are returned unchanged.
		    if (table != null) {
		        setFont(table.getTableHeader().getFont());

		        Border border = cellBorder;
		        if (hasFocus) {
		            border = focusCellBorder;
		        }
		        setBorder(border);

		        // This checks the column against the enclosing UI's tracked rollover column.
		        boolean hasRollover = column == getRolloverColumn();
		        
		        Color background = backGroundColor;
		        Color foreground = foregroundColor;
		        // Selected, focused and hovered columns all share the same focus colors.
		        if (isSelected || hasFocus || hasRollover) {
		        	background = backGroundColorFocused;
		        	foreground = foregroundColorFocused;
		        }
		        
		        setBackground(background);
		        setForeground(foreground);        
		    }
		    return this;
		}
	}
}
