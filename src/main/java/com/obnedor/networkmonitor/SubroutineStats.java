/*
 * Keeps call counts and durations for one routine in two sets: totals that only grow, and current
 * values that clearCurrent resets. It also keeps a list of per-call records. Each logCall updates
 * both sets and appends a new SubroutineStats holding only that call's duration and arguments,
 * stamped with its creation time.
 */
package com.obnedor.networkmonitor;

import java.util.Date;
import java.util.Vector;

public class SubroutineStats
{
	private Vector<SubroutineStats> allCalls = new Vector<SubroutineStats>();
	private int total_count = 0;
	private int current_count = 0;
	private long total_duration = 0;
	private long current_duration = 0;
	private String id;
	private String name;
	private Date called_at = new Date();
	private String args = "";

	public SubroutineStats() {}
	
	public SubroutineStats( String name, String id )
	{
		this.name = name;
		this.id = id;
	}
	
	public Vector<SubroutineStats> getAllCalls()
	{
		return( allCalls );
	}
	
	public String getId()
	{
		return( id );
	}
	
	public void setId( String id )
	{
		this.id = id;
	}
	
	public String getName()
	{
		return( name );
	}
	
	public void setName( String name )
	{
		this.name = name;
	}
	
	public int getTotalCount()
	{
		return( total_count );
	}
	
	public int getCurrentCount()
	{
		return( current_count );
	}
	
	public long getTotalDuration()
	{
		return( total_duration );
	}
	
	public long getCurrentDuration()
	{
		return( current_duration );
	}
	
	public String getArgs()
	{
		return( args );
	}
	
	public Date getCalledAt()
	{
		return( called_at );
	}
	
	public void logCall(long duration)
	{
		logCall( duration, "" );
	}
	
	public void logCall(long duration, String args)
	{
		current_count++;
		total_count++;
		total_duration += duration;
		current_duration += duration;
		
		// A per-call record has no name or id; its called_at is the time logCall ran, because that
		// field is set at construction.
		SubroutineStats stat = new SubroutineStats();	
		stat.total_duration = duration;
		stat.current_duration = duration;
		stat.args = args;
		
		allCalls.addElement(stat);
	}
	
	/**
	 * Only the current figures reset; totals and allCalls keep every call.
	 */
	public void clearCurrent()
	{
		current_count = 0;
		current_duration = 0;
	}
	
	public double totalAvgDuration()
	{
		// Returns 0 when there are no calls; otherwise, for example, 3000 ms over 2 calls gives
		// 1500.
		return( total_count>0 ? total_duration/total_count : 0 );
	}
	
	public double currentAvgDuration()
	{
		return( current_count>0 ? current_duration/current_count : 0 );
	}

}
