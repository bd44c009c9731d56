/*
 * Shows a button as a text link: blue text, a hand cursor, no focus painting or filled content
 * area, and a one-pixel bottom border that its mouse-entry and focus handlers turn into an
 * underline. The button is registered as its own action listener, so a click marks it visited.
 * setVisited then switches the text to the visited colour unless colour switching was turned off.
 * The String and URI constructors install a HyperlinkAction before initialize runs, so every
 * constructor ends with the same styling and listener setup.
 */
package com.obnedor.inputs;

import com.obnedor.EButton;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URI;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class HyperlinkButton extends EButton implements ActionListener, MouseListener {

	public static final Color LINK_FORECOLOR = java.awt.Color.blue;
	public static final Color LINK_VISITED_FORECOLOR = Color.decode("#9d11b3");
	/**
	 * Reserves the same one-pixel bottom inset as the hover borders, so swapping between them
	 * underlines the text without shifting the layout.
	 */
	public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(0, 0, 1, 0);
	public static final Border HOVER_UNVISITED_BORDER = BorderFactory.createMatteBorder(0, 0, 1, 0, LINK_FORECOLOR);
	public static final Border HOVER_VISITED_BORDER = BorderFactory.createMatteBorder(0, 0, 1, 0, LINK_VISITED_FORECOLOR);

	private boolean changeColorOnVisited;
	private boolean visited;

	public HyperlinkButton() {
		initialize();
	}

	public HyperlinkButton(String help_id, Action action) {
		super(help_id, action);
		initialize();
	}

	public HyperlinkButton(String help_id, String text) {
		super(help_id, text);
		initialize();
	}

	public HyperlinkButton(String help_id, String text, char mnemonic, ActionListener listener) {
		super(help_id, text, mnemonic, listener);
		initialize();
	}

	public HyperlinkButton(String help_id, String text, String url) {
		super(help_id, text);
		setAction(new HyperlinkAction(text, url));
		initialize();
	}

	public HyperlinkButton(String help_id, String text, URI url) {
		super(help_id, text);
		setAction(new HyperlinkAction(text, url));
		initialize();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The source check stops action events from other components this object listens to from
		// marking it visited.
		if (e.getSource().equals(this)) {
			setVisited(true);
		}
	}

	private void initialize() {
		setBorder(EMPTY_BORDER);
		setForeground(java.awt.Color.blue);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setFocusPainted(false);
		setRequestFocusEnabled(false);
		setContentAreaFilled(false);
		// Colour switching starts on and every instance starts unvisited, whichever constructor
		// ran.
		changeColorOnVisited = true;
		visited = false;
		addActionListener(this);
	}

	public boolean isChangeColorOnVisited() {
		return changeColorOnVisited;
	}

	public boolean isVisited() {
		return visited;
	}

	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {
		// With colour switching off, the underline stays in the unvisited colour, which matches
		// the text because setVisited leaves the colour alone.
		if (changeColorOnVisited) {
			setBorder(visited ? HOVER_VISITED_BORDER : HOVER_UNVISITED_BORDER);
		} else {
			setBorder(HOVER_UNVISITED_BORDER);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		setBorder(EMPTY_BORDER);
	}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void processFocusEvent(FocusEvent evt) {
		super.processFocusEvent(evt);
		if (evt.getComponent().equals(this)) {
			// A focus-gained event shows the same underline as mouse entry; any other value of the
			// masked event ID clears it.
			switch (evt.getID() & 0x3ED) {
			case FocusEvent.FOCUS_GAINED:
				if (changeColorOnVisited) {
					setBorder(visited ? HOVER_VISITED_BORDER : HOVER_UNVISITED_BORDER);
				} else {
					setBorder(HOVER_UNVISITED_BORDER);
				}
				break;
			default:
				setBorder(EMPTY_BORDER);
			}
		}
	}

	public void setChangeColorOnVisited(boolean changeColorOnVisited) {
		this.changeColorOnVisited = changeColorOnVisited;
	}

	public void setVisited(boolean isVisited) {
		visited = isVisited;
		// When colour switching is off, only the flag changes and the text keeps its current
		// colour.
		if (changeColorOnVisited) {
			setForeground(visited ? LINK_VISITED_FORECOLOR : LINK_FORECOLOR);
			repaint();
		}
	}

}
