package com.obnedor.framework.exceptions;

/**
 * IllegalLedgerDetailUpdateException with the fixed error code "ILU:4", reported with Error
 * rather than Critical severity.
 *
 */
public class IllegalLedgerDetailUpdateType4Exception extends IllegalLedgerDetailUpdateException
{
	//CONSTRUCTORS
	public IllegalLedgerDetailUpdateType4Exception(String orderNo) 
	{ super(orderNo, "ILU:4"); }
	
	/**
	 * Both constructors fix the code to "ILU:4", which the parent's getSeverity maps to Error.
	 */
	public IllegalLedgerDetailUpdateType4Exception(String orderNo, Throwable e)
	{ super(orderNo, "ILU:4", e); }
	
	/**
	 * Changing this breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = 481661889890260044L;
}
