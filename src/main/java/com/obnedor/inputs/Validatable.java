package com.obnedor.inputs;

/**
 * A simple interface for objects that can provide an ID and a string to display.
 */
public interface Validatable {
	/**
	 * Implementations return the ID that is stored and the text that is shown.
	 */
	String getID();
	String getDisplayString();
}
