/*
 * Holds an item's work status, an all-open flag and a tag id. The three-argument constructor sets
 * all three fields, but only the flag and the status have accessors, so the tag id is fixed at
 * construction.
 */
package com.obnedor.orderentry;

public class ItemWorkStat
{
	protected boolean allOpen = false;
	protected String workStatus = "";
	protected String tagOid = "";
	
	
	public ItemWorkStat()
	{
	}
	
	public ItemWorkStat( boolean allOpen, String workStatus, String tagId)
	{
		this.allOpen = allOpen;
		this.workStatus = workStatus;
		this.tagOid = tagId;
	}
	
	public boolean isAllOpen( )
	{
		return allOpen;
	}
	public void setAllOpen( boolean allOpen )
	{
		this.allOpen = allOpen;
	}
	public String getWorkStatus( )
	{
		return workStatus;
	}
	public void setWorkStatus( String workStatus )
	{
		this.workStatus = workStatus;
	}
}
