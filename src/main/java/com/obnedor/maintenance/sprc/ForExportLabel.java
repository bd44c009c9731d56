/*
 * A panel that stacks a caller-supplied label above a smaller, theme-coloured "(Required for
 * export)" note.
 */
package com.obnedor.maintenance.sprc;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Displays to the user which fields are Required for Export. 
 *
 */
public class ForExportLabel extends JPanel {
	
	private JLabel textLabel;
	private JLabel forExportLabel;
	
	public ForExportLabel(String text) {
		textLabel = new JLabel(text);
		createForExportLabel();
		
		setLayout(new BorderLayout());
		add(textLabel, BorderLayout.NORTH);
		add(forExportLabel, BorderLayout.SOUTH);
	}

	private void createForExportLabel() {
		forExportLabel = new JLabel("(Required for export)");
		Font font = forExportLabel.getFont();
		// Scales the inherited font to 85%; a 12-point font gives 10.2.
		float size = font.getSize() * .85f;
		forExportLabel.setFont(font.deriveFont(size));
		// The colour comes from the look-and-feel key EclipseLabelValueColor.
		forExportLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
	}
	
}
