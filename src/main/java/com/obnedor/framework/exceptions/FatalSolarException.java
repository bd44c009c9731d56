/*
 * Checked exception holding an error code; its message is "Fatal Solar Exception / Code: " plus
 * the code, then " -- " and the cause's message when a cause is given.
 */
package com.obnedor.framework.exceptions;

public class FatalSolarException extends Exception
{
	//CONSTRUCTORS
	public FatalSolarException(String errorMessage){ this(errorMessage, null); }
	
	public FatalSolarException(String errorMessage, Throwable e)
	{
		super("Fatal Solar Exception / Code: " + errorMessage + (e == null ? "" : (" -- " + e.getMessage())),e);
		this.errorMessage = errorMessage;
	}
	
	public String getErrorCode(){ return errorMessage; }
	
	private String errorMessage = "";
	private static final long serialVersionUID = 6167434480397649328L;
}
