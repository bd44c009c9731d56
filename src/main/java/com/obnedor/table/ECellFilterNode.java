/*
 * Declares a class with no fields and only an empty constructor.
 */
package com.obnedor.table;

public class ECellFilterNode {

	public ECellFilterNode() {

	}

}
