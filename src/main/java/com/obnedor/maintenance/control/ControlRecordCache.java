package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.editions.SolarEdition;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;

/**
 * This class retrieves and caches all the control records from the host.
 **/

public class ControlRecordCache
{
	/**
	 * Process-wide static state: records are loaded once and kept until clearCache.
	 */
	private static ArrayList<ControlRecord> controlRecords;
	private static ControlRecordCache cache;
	
	private static boolean loading = false;

	private static final Logger LOGGER = Logger.getLogger(ControlRecordCache.class);

	public static final int CONTROL_ID = 1;
	public static final int CONTROL_NAME = 2;
	public static final int CONTROL_CATEGORY = 3;
	public static final int CONTROL_AREA = 4;
	public static final int CONTROL_BR_SPECIFIC = 5;

	private ControlRecordCache()
	{
	}

	public static ControlRecordCache getInstance()
	{
		instantiate();
		
		return cache;
	}

	/**
	 * The loading flag is set before the host call and cleared in finally, so waiters in getData
	 * stop even if the load fails. On a host error the cache object stays non-null with an empty
	 * list, so later calls do not retry until clearCache.
	 */
	public static void instantiate()
	{
		//if cache already instantiated, just return it
		if( cache != null)
			return;
		
		// set the cache is loading flag before loading it
		loading = true;
		
		cache = new ControlRecordCache();
		controlRecords = new ArrayList<ControlRecord>(); 

		// Two arguments: arg 0 returns the records and arg 1 an error message, which is empty on
		// success.
		EclipseSubroutine subr = new EclipseSubroutine( "JAVA.GET.ALL.CMPS", 2 );
		
		EDynArray cmps;
		try
		{
			subr.call();
			
			cmps = new EDynArray( subr.getArg(0) );
	
			String error_message = subr.getArg(1);
			if (!error_message.isEmpty())
			{
				LOGGER.fatal("Error when calling CTRL.MAINT.GET.DATA : " + error_message);
				ErrorLogDialog.showDialog(null, "Solar was unable to retrieve the Control Records from the host for the following reason : " + error_message
						+ "<br>Control Records cannot be editted in this Solar Session.", cache.getClass().getName(), new RuntimeException());

				return;
			}
			
			int count = cmps.dcount();
	
			// Host rows are 1-based, and their fields follow the CONTROL_* positions.
			for( int ct = 1; ct <= count; ct++)
			{
				controlRecords.add( cache.new ControlRecord( cmps.toString(ct, CONTROL_ID), cmps.toString(ct, CONTROL_NAME), cmps.toString(ct, CONTROL_CATEGORY),
						cmps.toString(ct, CONTROL_AREA), Tools.uniBoolean( cmps.toString(ct, CONTROL_BR_SPECIFIC) ) ) );
			}
		}
		catch( SessionException se )
		{
			LOGGER.fatal("Unable to load control records calling CTRL.MAINT.GET.DATA!", se);
			ErrorLogDialog.showDialog(null, "Solar was unable to retrieve the Control Records from the host. Control Records cannot be editted in this Solar Session.", cache.getClass().getName(), se);
			return;
		}
		finally
		{
			// we are no longer loading so set flag to false
			loading = false;
		}
		
	}

	// 	Subsets control records based on matching category and area data. If area is EMPTY or NULL then matches by just category
	// 	this function just calls the more specific function with no exclude parameters
	
	public EDynArray getControlRecordsForCategory(String category, String area)
	{
		return getControlRecordsForCategory( category, area, "","" );
	}

	// 	Subsets control records based on matching category and area data. If area is EMPTY or NULL then matches by just category
	
	public EDynArray getControlRecordsForCategory(String category, String area, String excludeCategory, String excludeArea)
	{
		EDynArray records = new EDynArray();
		String cmpID;

		// matches by category/category & area depending on whether area is supplied
		for (ControlRecord controlRecord : controlRecords)
		{
			cmpID = controlRecord.getID();
			
			// if cmp is disabled just continue
			if (SolarEdition.getInstance().isCMPDisabled( cmpID ))
				continue;
						
			//If this is an area that should be excluded just continue;
			if(	excludeCategory != null && !excludeCategory.isEmpty() && !controlRecord.getCategory().isEmpty() && excludeCategory.contains(controlRecord.getCategory())
				&& (excludeArea == null || excludeArea.isEmpty() || !controlRecord.getArea().isEmpty() && excludeArea.contains(controlRecord.getArea())) )
			{
				continue;
			}
			
			// An empty or null category returns every record that is not excluded.
			if (category != null && !category.isEmpty())
			{
				if (controlRecord.getCategory().equals(category))
				{
					if (area != null && !area.isEmpty())
					{
						if (controlRecord.getArea().equals(area))
							records.append( getControlRecordData(controlRecord) );
					}
					else
						records.append( getControlRecordData(controlRecord) );
	
				}
			}
			else
			{
				records.append( getControlRecordData(controlRecord) );
			}
		}

		return records;
	}

	public static boolean isLoading()
	{
		return loading;
	}
		
	// clears the cached control records
	public static void clearCache()
	{
		// The next getInstance reloads from the host. The loading flag is not changed here.
		cache = null;
		controlRecords = null;
	}
	
	// populate and return the DynArray entry for one control record,
	// as appended by the getControlRecordsForCategory method
	private EDynArray getControlRecordData(ControlRecord record)
	{
		EDynArray data = new EDynArray();
		
		data.set(CONTROL_ID, record.getID());
		data.set(CONTROL_NAME, record.getName());
		data.set(CONTROL_CATEGORY, record.getCategory());
		data.set(CONTROL_AREA, record.getArea());
		String br_specific = (record.isBranchSpecific()) ? "1" : "";
		data.set(CONTROL_BR_SPECIFIC, br_specific);

		// Lowered so that append adds it as one row, which getData reads back with toString(row,
		// field).
		return data.lower(CONTROL_ID);
	}
	
	// inner class to store control records simply
	private class ControlRecord
	{
		private String id;
		private String name;
		private String category;
		private String area;
		private boolean branch_specific;
		
		public ControlRecord(String id, String name, String category, String area, boolean branch_specific)
		{
			this.id = id;
			this.name = name;
			this.category = category;
			this.area = area;
			this.branch_specific = branch_specific;
		}
		
		public String getID()
		{
			return id;
		}
		
		public String getName()
		{
			return name;
		}
		
		public String getCategory()
		{
			return category;
		}
		
		public String getArea()
		{
			return area;
		}
		
		public boolean isBranchSpecific()
		{
			return branch_specific;
		}
	}
	
}
