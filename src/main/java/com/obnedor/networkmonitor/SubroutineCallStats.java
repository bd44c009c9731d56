/*
 * Describes a single routine call for reporting: a display name, description, duration in
 * milliseconds, byte counts, a Standard or OrderEntry type and a flag read through
 * doResetInactivity. The full constructor builds the display name from the routine name and the
 * description, which setName(String, String) treats as a separator-delimited argument string.
 */
package com.obnedor.networkmonitor;

import com.obnedor.Tools;

public class SubroutineCallStats
{
	public enum SubroutineType { Standard, OrderEntry };
	
	private String name;
	private String description;
	private long duration;
	private long bytesSent;
	private long bytesReceived;
	private SubroutineType subroutineType = SubroutineType.Standard;
	private boolean resetInactivity = true;
	
	public SubroutineCallStats()
	{
	}
	
	public SubroutineCallStats(String name, String description, long duration)
	{
		// This shorter form records no bytes, uses Standard and sets resetInactivity to false,
		// unlike the field default of true kept by the no-argument constructor.
		this( name, description, duration, 0, 0, SubroutineType.Standard, false );
	}

	public SubroutineCallStats(String name, String description, long duration, long bytesSent, long bytesReceived, SubroutineType subroutineType, boolean resetInactivity)
	{
		// The description doubles as the argument string here, so for known routines the name
		// gains a parenthesised field taken from it.
		setName(name, description);
		setDescription(description);
		setDuration(duration);
		setSentBytes(bytesSent);
		setReceivedBytes(bytesReceived);
		setSubroutineType(subroutineType);
		setResetInactivity( resetInactivity );
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}

	public long getDurationMsecs()
	{
		return duration;
	}
	
	public double getDurationSecs()
	{
		// Converts milliseconds to seconds: 1500 gives 1.5.
		return ((double)duration)/1000;
	}
	
	public String getDurationString()
	{
		// 1500 gives "1.5 Sec.".
		return ((double)duration)/1000 + " Sec.";
	}
	
	public void setDuration(long duration)
	{
		this.duration = duration;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public SubroutineType getSubroutineType()
	{
		return subroutineType;
	}
	
	public void setSubroutineType(SubroutineType subroutineType)
	{
		this.subroutineType = subroutineType;
	}
	
	public long getSentBytes()
	{
		return( bytesSent );
	}
	
	public void setSentBytes( long bytes )
	{
		this.bytesSent = bytes;
	}
	
	public long getReceivedBytes()
	{
		return( bytesReceived );
	}
	
	public void setReceivedBytes( long bytes )
	{
		this.bytesReceived = bytes;
	}
	
	public boolean doResetInactivity()
	{
		return resetInactivity;
	}
	
	public void setResetInactivity(boolean value)
	{
		this.resetInactivity = value;
	}

	/**
	 * Appends in parentheses the result of Tools.field on args, with the 0xFF character as
	 * separator and a field number chosen by routine name: 14 for JAVA.OE.CALL, 7 for the two
	 * control-read routines, 6 for record read and write. Other names, or null args, keep the
	 * plain name.
	 */
	public void setName( String name, String args )
	{
		String longName = name;
		String sepStr = String.valueOf((char) 0xFF);

		if (args != null) {
			if (name.equals("JAVA.OE.CALL")) {
				longName += " (" + Tools.field(args, sepStr, 14) + ")";
			} else if (name.equals("JAVA.READ.CONTROL")) {
				longName += " (" + Tools.field(args, sepStr, 7) + ")";
			} else if (name.equals("READ.CONTROL.REC")) {
				longName += " (" + Tools.field(args, sepStr, 7) + ")";
			} else if (name.equals("JAVA.READ.RECORD")) {
				longName += " (" + Tools.field(args, sepStr, 6) + ")";
			} else if (name.equals("JAVA.WRITE.RECORD")) {
				longName += " (" + Tools.field(args, sepStr, 6) + ")";
			}
		}
		
		this.name = longName;
	}
}
