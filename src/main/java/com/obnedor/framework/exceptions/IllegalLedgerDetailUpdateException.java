package com.obnedor.framework.exceptions;

import com.microsoft.applicationinsights.telemetry.SeverityLevel;

/**
 * Exception thrown when an illegal update of a ledger's detail is attempted on an order.
 */
public class IllegalLedgerDetailUpdateException extends AbstractSolarTelemetryException
{
	//CONSTRUCTORS
	public IllegalLedgerDetailUpdateException(String orderNo, String errorCode)
	{ this(orderNo, errorCode, null); }
	
	public IllegalLedgerDetailUpdateException(String orderNo, String errorCode, Throwable e)
	{
		// Message format is "Illegal Ledger Detail Update on <orderNo> / Code: <errorCode>", plus
		// " -- <cause message>" only when a cause is given.
		super(
			"Illegal Ledger Detail Update on " 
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
	
	@Override
	public SeverityLevel getSeverity()
	{
		// Only the exact code "ILU:4" is Error; any other code, "Unk" or null is Critical. The
		// constant-first equals keeps a null code from throwing.
		return "ILU:4".equals(errorCode) ? SeverityLevel.Error : SeverityLevel.Critical;
	}
	
	private String errorCode = "Unk";
	private static final long serialVersionUID = -5903549560642078880L;
}
