/*
 * A content pane that shows a centred white label stating its size. When its frame opens, it sizes
 * that frame to 800 by 600 and turns off resizing on whichever Swing container actually hosts it.
 */
package com.obnedor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class WindowSizeReference extends ContentPane {

	public WindowSizeReference() {
		super("Window Sizing Reference");
	}

	public void initContent() {
		setLayout(new BorderLayout());
		JLabel l = new JLabel("This window is 800 x 600");
		l.setHorizontalAlignment(SwingConstants.CENTER);
		l.setBackground(Color.white);
		// A JLabel paints no background unless it is opaque, so the white colour would not show
		// without this.
		l.setOpaque(true);
		add(l);
	}

	public void frameOpened(EclipseFrameEvent e) {
		EclipseFrame f = getParentFrame();
		f.setSize(800, 600);
		Container real_frame = f.getActualContainer();
		// Only JFrame, JInternalFrame and JDialog hosts are locked; any other container type stays
		// resizable.
		if (real_frame instanceof JFrame) {
			((JFrame) real_frame).setResizable(false);
		} else if (real_frame instanceof JInternalFrame) {
			((JInternalFrame) real_frame).setResizable(false);
		} else if (real_frame instanceof JDialog) {
			((JDialog) real_frame).setResizable(false);
		}
	}

}
