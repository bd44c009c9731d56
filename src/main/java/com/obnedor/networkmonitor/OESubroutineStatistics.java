/*
 * Extends the per-call record with order-entry details: an oid string, whether the call ran
 * asynchronously, whether a ledger changed, and a serial wait time. The constructors pass only the
 * routine name up, so both argument arrays start as null.
 */
package com.obnedor.networkmonitor;

public class OESubroutineStatistics extends EclipseSubroutineStatistics {

	public OESubroutineStatistics(String pick_routine) {
		// Without an oid, the empty string is used rather than null.
		this(pick_routine,"");
	}
	
	public OESubroutineStatistics(String pick_routine, String oid)
	{
		super( pick_routine );
		setOid( oid );
	}
	
	public String getOid()
	{
		return( oid );
	}
	
	public void setOid(String oid)
	{
		this.oid = oid;
	}
	
	public boolean isAsynchronous()
	{
		return( asynchronous );
	}
	
	public void setAsynchronous(boolean asynchronous)
	{
		this.asynchronous = asynchronous;
	}
	
	public boolean didLedgerChange()
	{
		return( led_changed );
	}
	
	public void setLedgerChanged(boolean changed)
	{
		this.led_changed = changed;
	}
	
	public long getSerialWaitTime()
	{
		return( serialWaitTime );
	}
	
	public void setSerialWaitTime(long waitTime)
	{
		serialWaitTime = waitTime;
	}
	
	private String oid = "";
	private boolean asynchronous = false;
	private boolean led_changed = false;
	private long serialWaitTime = 0;
	
}
