package com.obnedor.framework.exceptions;

/**
 * Same message layout as IllegalLedgerDetailUpdateException but extends Exception directly, so it
 * has no severity.
 */
public class IllegalLedgerUpdateException extends Exception
{
	//CONSTRUCTORS
	public IllegalLedgerUpdateException(String orderNo, String errorCode)
	{ this(orderNo, errorCode, null); }
	
	public IllegalLedgerUpdateException(String orderNo, String errorCode, Throwable e)
	{
		super(
			"Illegal Ledger Update on " 
			+ orderNo 
			+ " / Code: " 
			+ errorCode 
			+ (e == null ? "" : (" -- " + e.getMessage())),
			e
		);
		// Overwrites the "Unk" default, even with null when the caller passes null.
		this.errorCode = errorCode;
	}
	
	/**
	 * Returns the error code associated with this exception.
	 * 
	 * @return 
	 * 		Error code passed to the constructor.
	 */
	public String getErrorCode(){ return errorCode; }
	
	private String errorCode = "Unk";
	private static final long serialVersionUID = 6380822461463976589L;
}
