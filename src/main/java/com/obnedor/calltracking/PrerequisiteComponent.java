package com.obnedor.calltracking;

import javax.swing.JLabel;

/**
 * One prerequisite tracker of an assignment on the assignment schedule. Its id is the tracker id
 * whose TRACKING.LOG record a double click shows.
 */
public class PrerequisiteComponent extends JLabel {
	private static final long serialVersionUID = 1L;

	private final String id;

	public PrerequisiteComponent(String id) {
		super(id);
		this.id = id;
	}

	public String getID() {
		return id;
	}
}
