/*
 * Getter and setter pair for an integer internal field ID on implementing components.
 */
package com.obnedor.inputs;

public interface InternalFieldIDSupport {
	public int getInternalFieldId(); 
	public void setInternalFieldId(int internalFieldId);

}
