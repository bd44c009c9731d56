/*
 * Lets an object run its own validation and report the outcome as a boolean.
 */
package com.obnedor.inputs;

public interface Validateable {

	boolean	doValidation();
}
