/*
 * Tracks new-item and changed flags for a ContentPane and mirrors them in a red, centered status
 * label; every flag change refreshes that label immediately.
 */
package com.obnedor;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ContentPaneStatusTracker {

	public ContentPaneStatusTracker(ContentPane contentPane) {
		this.contentPane = contentPane;
		statusLabel = new JLabel();
        statusLabel.setForeground(Color.red);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
	}

	public JLabel getStatusLabel() { return statusLabel; }

	public void reset() {
		newItem = false;
		changed = false;
		refreshStatusLabel();
	}

	/**
	 * View-only outranks a new item, which outranks a change, and the label is blank when none
	 * applies. View-only is read from the pane itself, so the label follows it only on the next
	 * refresh.
	 */
	public void refreshStatusLabel() {
		if (contentPane.isViewOnly()) {
			statusLabel.setText("View Only");
			return;
		}
		if (newItem) {
			statusLabel.setText("New Item");
			return;
		}
		if (changed) {
			statusLabel.setText("Record Changed");
			return;
		}
		statusLabel.setText("");
	}

	public void markChanged() {
		changed = true;
		refreshStatusLabel();
	}

	public void clearChanged() {
		changed = false;
		refreshStatusLabel();
	}

	/**
	 * A new item counts as changed even before any edit.
	 */
	public boolean isChanged() {
		return (changed || newItem);
	}

	public void markNew() {
		this.newItem = true;
		refreshStatusLabel();
	}

	public void clearNew() {
		this.newItem = false;
		refreshStatusLabel();
	}

	public boolean isNewItem() {
		return newItem;
	}

    private boolean newItem = false;
    private boolean changed = false;
	private ContentPane contentPane;
	private JLabel statusLabel;
}
