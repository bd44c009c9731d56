/*
 * Change event that carries the old and new ID and display string of an input value, stored and
 * returned as passed.
 */
package com.obnedor.inputs;

import javax.swing.event.ChangeEvent;

public class InputChangeEvent extends ChangeEvent {

	private String old_id;
	private String old_disp;
	private String new_id;
	private String new_disp;

	/**
	 * Argument order is old ID, old display, new ID, new display.
	 */
	public InputChangeEvent(Object src, String oi, String od, String ni, String nd) {
		super(src);
		old_id = oi;
		old_disp = od;
		new_id = ni;
		new_disp = nd;
	}

	public String getOldID() {
		return old_id;
	}

	public String getOldDisplayString() {
		return old_disp;
	}

	public String getNewID() {
		return new_id;
	}

	public String getNewDisplayString() {
		return new_disp;
	}
}
