/*
 * Keeps running totals for one routine across many calls: call count, total and longest call time,
 * bytes sent and received, and separate counts of order-entry and other calls. addCall is the
 * entry point and updates these totals while holding the object's lock. The average getters divide
 * the totals by the call count and return 0 when no call has been recorded.
 */
package com.obnedor.networkmonitor;

public class EclipseSubroutineSummaryStatistics
{
	public EclipseSubroutineSummaryStatistics( String subroutineName )
	{
		this.subroutineName = subroutineName;
	}
	
	public String getSubroutineName()
	{
		return subroutineName;
	}
	
	public long getStandardCalls()
	{
		return( standardCalls );
	}
	
	public long getOECalls()
	{
		return( oeCalls );
	}
	
	/**
	 * Any type other than OrderEntry counts as a standard call, so standardCalls plus oeCalls
	 * equals totalCalls when only addCall is used.
	 */
	public synchronized void addCall( long callTime , long bytesSent, long bytesReceived, SubroutineCallStats.SubroutineType subroutineType )
	{
		// Wall-clock time of this addCall, read back by getLastCallTime.
		lastCallTime = System.currentTimeMillis();
		
		if( callTime>longestTime )
			longestTime = callTime;
		totalCalls++;
		totalCallTime += callTime;
		addSentData( bytesSent );
		addReceivedData( bytesReceived );
		
		switch( subroutineType )
		{
			case OrderEntry:
				oeCalls++;
				break;
			default:
				standardCalls++;
		}
	}
	
	/**
	 * Can also be called on its own, which adds bytes without counting a call and so raises the
	 * per-call averages.
	 */
	public synchronized void addSentData( long bytes )
	{
		sentData += bytes;
	}
	
	public synchronized void addReceivedData ( long bytes )
	{
		receivedData += bytes;
	}
	
	public long getLastCall()
	{
		return( lastCall );
	}

	public long getTotalCalls()
	{
		return( totalCalls );
	}
	
	public long getCallTime()
	{
		return( lastCall );
	}

	public double getLongestTime()
	{
		return( longestTime );
	}
	
	public double getSentData()
	{
		return( sentData );
	}
	
	public double getReceivedData()
	{
		return( receivedData );
	}
	
	/**
	 * Example: 3 calls that sent 300 bytes in total give 100.0.
	 */
	public double getAverageSentData()
	{
		if( totalCalls==0 )
			return 0.0;
		else
			return( sentData / totalCalls );
	}
	
	public double getAverageReceivedData()
	{
		if( totalCalls==0 )
			return 0.0;
		else
			return( receivedData / totalCalls );
	}
	
	public double getAverageTime()
	{
		if( totalCalls==0 )
			return 0.0;
		else
			return( totalCallTime / totalCalls );
	}
	
	public long getTotalCallTime()
	{
		return( totalCallTime );
	}
	
	public long getLastCallTime()
	{
		return( lastCallTime );
	}
	
	private String subroutineName;
	
	private long sentData = 0;
	private long receivedData = 0;
	private long standardCalls = 0;
	private long oeCalls = 0;
	private long lastCallTime = 0;
	private long lastCall = 0;
	private long totalCalls = 0;
	private long totalCallTime = 0;
	private long longestTime = 0;
}
