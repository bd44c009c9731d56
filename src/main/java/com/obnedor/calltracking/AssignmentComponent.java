package com.obnedor.calltracking;

import javax.swing.JLabel;

/**
 * One assignment shown on a tracker schedule. Its id is what a double click opens: the tracker
 * id on the user schedule, or on the group schedule the tracker ids (attribute 1) with their
 * display texts (attribute 2) of the trackers in the cell.
 */
public class AssignmentComponent extends JLabel {
	private static final long serialVersionUID = 1L;

	private final String id;

	public AssignmentComponent(String id, String text) {
		super(text);
		this.id = id;
		setOpaque(true);
	}

	public String getID() {
		return id;
	}
}
