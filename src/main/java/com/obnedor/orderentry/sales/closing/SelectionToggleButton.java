/*
 * Serves as a selectable header button. While selected it shows a lowered bevel, paints its
 * background in selectionColor and draws its text in white; while unselected it shows a raised
 * bevel. Every item-state change is re-announced as a SELECTION_TOGGLED property change, which
 * SelectablePanel listens for. A private UI draws the text in the current foreground and paints no
 * focus ring, and the button itself cannot take focus.
 */
package com.obnedor.orderentry.sales.closing;

import com.obnedor.EToggleButton;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicToggleButtonUI;

public class SelectionToggleButton extends EToggleButton {

	/**
	 * Read from the UIManager defaults; it is null if that key is absent, and getBackground then
	 * returns null while the button is selected.
	 */
	private Color selectionColor = UIManager.getColor("blueText");
	public static final String SELECTION_TOGGLED = "selection_toggled_selectable";

	public SelectionToggleButton(String help_id, String s, Icon icon, boolean selected) {
		super(help_id, s, icon, selected);
		setUI(new SelectionToggleButtonUI());
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		setRequestFocusEnabled(false);
		setFocusable(false);
		setForeground(UIManager.getColor("EclipseLabelValueColor"));

		this.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {

				if(isSelected()) {
					setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				} else {
					setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
				}
				// An item change has just flipped the state, so the old value is the negation of
				// the current one. Because the two always differ, the property change always
				// fires.
				firePropertyChange(SELECTION_TOGGLED, !isSelected(), isSelected());
			}

		});

	}

	public void setSelectable(boolean selectable) {
		// Deselecting before disabling fires the toggle listener first, so a linked body is
		// disabled along with the header.
		if(!selectable) setSelected(false);
		setEnabled(selectable);
	}

	public Color getSelectionColor() {
		return selectionColor;
	}

	public void setSelectionColor(Color selectionColor) {
		this.selectionColor = selectionColor;
	}

	/**
	 * Colors are computed from the selection state on each call rather than stored, so repaints
	 * follow the toggle without extra bookkeeping.
	 */
	public Color getBackground() {
		return isSelected() ? selectionColor : super.getBackground();
	}

	public Color getForeground() {
		return isSelected() ? Color.white : super.getForeground();
	}

	private static class SelectionToggleButtonUI extends BasicToggleButtonUI {

		@Override
		protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
			// Uses the button's own foreground, so the white selected text shows. The text is
			// drawn the same way whether or not the button is enabled.
			g.setColor(b.getForeground());
			BasicGraphicsUtils.drawString(g, text, b.getModel().getMnemonic(), textRect.x,
				textRect.y + g.getFontMetrics().getAscent());
		}

		@Override
		protected void paintFocus(Graphics g, AbstractButton b, Rectangle view_rect, Rectangle text_rect, Rectangle icon_rect) {
		}

	}
}
