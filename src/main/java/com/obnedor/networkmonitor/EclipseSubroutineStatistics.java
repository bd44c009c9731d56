/*
 * Holds the record of one call to a named routine: the argument strings before and after the call,
 * start and end times, byte counts, thread names, a history-table flag and timestamped comments.
 * Both argument arrays pass through capArgumentLength when set, so each stored string is at most
 * 5000 characters plus a marker. The two ...ArgsArray methods rewrite those stored strings,
 * replacing five separator characters with readable tokens, and load them into an EDynArray.
 * Comments build up in a list and are joined with a separator character on request.
 */
package com.obnedor.networkmonitor;

import com.obnedor.EDynArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EclipseSubroutineStatistics
{
	
	/**
	 * Builds a record with no argument arrays, so both argument getters return null until the
	 * setters are called.
	 */
	public EclipseSubroutineStatistics(String pick_routine) {
		this(pick_routine, null, null);
	}
	
	public EclipseSubroutineStatistics(String pick_routine, String[] before_args, String[] after_args)
	{
		setSubroutineName(pick_routine);
		setBeforeCallArgs(before_args);
		setAfterCallArgs(after_args);
		// The comment list always starts empty, so getComments returns an empty string until
		// addComment is called.
		comments = new ArrayList<String>();
	}
	
	public String getSubroutineName()
	{
		return( subroutineName );
	}
	
	public void setSubroutineName(String subroutineName)
	{
		this.subroutineName = subroutineName;
	}
	
	public void setBeforeCallArgs(String[] args)
	{
		before_args = capArgumentLength( args );
	}
	
	public String[] getBeforeCallArgs()
	{
		return before_args;
	}
	
	// takes the String array returned from getBeforeCallArgs() and converts
	// it to a stringyfied EDynArray where the seperator chars have been
	// replaced by their string equivalents
	public EDynArray getBeforeCallArgsArray()
	{
		EDynArray argsArray = new EDynArray();
		int index;
		
		// With no arguments set, an empty EDynArray is returned rather than null.
		if( before_args==null )
			return argsArray;
		
		// Each element is rewritten in place in before_args, so later calls to getBeforeCallArgs
		// see the tokenised text; running this method again changes nothing more because the
		// replaced characters are already gone.
		for( index=0; index < before_args.length; index++ )
		{
			// A null element becomes an empty string, so it keeps its position in the array.
			if( before_args[index]==null )
				before_args[index] = "";
			
			before_args[index] = before_args[index].replaceAll( Character.toString((char)0xFE), "+AM+");
			before_args[index] = before_args[index].replaceAll( Character.toString((char)0xFD), "+VM+");
			before_args[index] = before_args[index].replaceAll( Character.toString((char)0xFC), "+SVM+");
			before_args[index] = before_args[index].replaceAll( Character.toString((char)0xFB), "+SSVM+");
			before_args[index] = before_args[index].replaceAll( Character.toString((char)0xFA), "+SSSVM+");
			
			// Stored at index+1, so before_args[0] lands at position 1 of the EDynArray.
			argsArray.set(index+1, before_args[index] );
		}
		
		return argsArray;
	}
	
	public void setAfterCallArgs(String[] args)
	{
		after_args = capArgumentLength( args );
	}
	
	public String[] getAfterCallArgs()
	{
		return after_args;
	}
	
	// see getBeforeCallArgsArray() above
	public EDynArray getAfterCallArgsArray()
	{
		EDynArray argsArray = new EDynArray();
		int index;
		
		if( after_args==null )
			return argsArray;
		
		// Same in-place rewrite as for the before arguments, applied to after_args.
		for( index=0; index < after_args.length; index++ )
		{
			if( after_args[index]==null )
				after_args[index] = "";
			
			after_args[index] = after_args[index].replaceAll( Character.toString((char)0xFE), "+AM+");
			after_args[index] = after_args[index].replaceAll( Character.toString((char)0xFD), "+VM+");
			after_args[index] = after_args[index].replaceAll( Character.toString((char)0xFC), "+SVM+");
			after_args[index] = after_args[index].replaceAll( Character.toString((char)0xFB), "+SSVM+");
			after_args[index] = after_args[index].replaceAll( Character.toString((char)0xFA), "+SSSVM+");
			
			argsArray.set(index+1, after_args[index] );
		}
		
		return argsArray;
	}
	
	/**
	 * Copies the array into a new one, cutting any string longer than MAX_ARG_SIZE to its first
	 * 5000 characters and appending " ...": a 6000-character argument becomes 5004 characters,
	 * while one of exactly 5000 is kept whole. A null array stays null.
	 */
	private String[] capArgumentLength( String[] args )
	{
		if( args!=null )
		{
			String[] capped_args = new String[ args.length];
			for( int index=0; index < args.length; index++ )
			{
				if( args[index].length()> MAX_ARG_SIZE )
					capped_args[index] = args[index].substring( 0, MAX_ARG_SIZE) + " ...";
				else
					capped_args[index] = args[index];
			}
			
			return capped_args;
		}
		
		return null;
	}
	
	public long getStartTime()
	{
		return( startTime );
	}
	
	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}
	
	public long getEndTime()
	{
		return( endTime );
	}
	
	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}
	
	/**
	 * End time minus start time, in whatever unit the caller used for both; with both left at 0 it
	 * returns 0.
	 */
	public long getCallTime()
	{
		return( endTime-startTime );
	}
	
	public double getBytesSent()
	{
		return( bytesSent );
	}
	
	public void setBytesSent(double bytesSent)
	{
		this.bytesSent = bytesSent;
	}
	
	public double getBytesReceived()
	{
		return( bytesReceived );
	}
	
	public void setBytesReceived(double bytesReceived)
	{
		this.bytesReceived = bytesReceived;
	}
	
	public String getOriginalThreadName()
	{
		return( originalThreadName );
	}
	
	public void setOriginalThreadName(String name)
	{
		originalThreadName = name;
	}
	
	public String getCurrentThreadName()
	{
		return( currentThreadName );
	}
	
	public void setCurrentThreadName(String name)
	{
		currentThreadName = name;
	}
	
	public boolean isInHistoryTable()
	{
		return( inHistoryTable );
	}
	
	public void setInHistoryTable(boolean value)
	{
		inHistoryTable = value;
	}
	
	/**
	 * Joins the comments in insertion order, putting the character 0xFB between neighbours but not
	 * before the first or after the last; this is the same character value that
	 * getBeforeCallArgsArray turns into +SSVM+.
	 */
	public String getComments()
	{
		String string_comment = "";
		boolean first = true;
		for( String comment : comments )
		{
			if( !first )
				string_comment += (char) 0xFB;
			string_comment += comment;
			first = false;	
		}
		return string_comment;
	}
	
	/**
	 * Returns the field itself, so changes made by the caller alter this record's comments.
	 */
	public ArrayList <String> getCommentsArray()
	{
		return comments;
	}
	
	/**
	 * Prefixes each comment with the current local time to the millisecond, as year-month-day
	 * hour:minute:second,milliseconds inside square brackets.
	 */
	public void addComment(String comment)
	{
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		comments.add("["+sdf.format(date)+"] " + comment);
	}
	
	private String subroutineName = "";
	private long startTime = 0;
	private long endTime = 0;
	private double bytesSent = 0;
	private double bytesReceived = 0;
	private String originalThreadName = "";
	private String currentThreadName = "";
	private boolean inHistoryTable = false;
	
	private String[] before_args;
	private String[] after_args;
	
	private ArrayList <String> comments;
	
	/**
	 * Longest argument kept whole; see capArgumentLength.
	 */
	private static final int MAX_ARG_SIZE = 5000;
}
