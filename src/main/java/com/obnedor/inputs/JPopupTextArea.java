package com.obnedor.inputs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.DefaultEditorKit;

/**
 * A text area with a right-click menu to cut, copy, paste and select all.
 */
public class JPopupTextArea extends JTextArea
{
	public JPopupTextArea(int rows, int columns)
	{
		super(rows, columns);
		final JPopupMenu popup = new JPopupMenu();
		popup.add(getActionMap().get(DefaultEditorKit.cutAction)).setText("Cut");
		popup.add(getActionMap().get(DefaultEditorKit.copyAction)).setText("Copy");
		popup.add(getActionMap().get(DefaultEditorKit.pasteAction)).setText("Paste");
		popup.addSeparator();
		popup.add(getActionMap().get(DefaultEditorKit.selectAllAction)).setText("Select All");
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) { show(e); }
			public void mouseReleased(MouseEvent e) { show(e); }
			private void show(MouseEvent e)
			{
				if (e.isPopupTrigger())
				{
					requestFocusInWindow();
					popup.show(JPopupTextArea.this, e.getX(), e.getY());
				}
			}
		});
	}
}
