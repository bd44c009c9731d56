/*
 * Loads the PVR.RES.REASONS control record into static id and description lists shared by all
 * instances, with an AUTOR / Auto Resolved entry placed first. The lists serve as validation data,
 * as description lookups and as Validatable objects.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * Validates against the items in the control record PVR.RES.REASONS
 */
public class ResolutionReasonValidation extends DataValidation
{
	private static EDynArray id_list;
	private static EDynArray display_list;
	
	public ResolutionReasonValidation()
	{
		loadControlRecord();
		setDataList(id_list, display_list);
	}
	
	/**
	 * Each call rereads the record, so every constructor refreshes the static lists. The static
	 * methods load them only while they are still null.
	 */
	private static void loadControlRecord()
	{
		EDynArray recordData = Tools.readControlRecord("PVR.RES.REASONS");
		id_list = recordData.get(1);
		display_list = recordData.get(2);

		id_list.insert(1,1, "AUTOR");
		display_list.insert(1,1, "Auto Resolved");
	}
	
	public static String findByID(String resolutionID)
	{
		String resolutionDesc = "";
		
		if (id_list == null)
		{
			loadControlRecord();
		}
		
		int pos = Tools.locate(resolutionID, id_list, 1, 1);
		
		if (pos > 0)
		{
			// pos is the id's 1-based position; for example, AUTOR gives 1 and "Auto Resolved". An
			// unknown id leaves the empty string.
			resolutionDesc = display_list.toString(1, pos);
		}
		
		return resolutionDesc;
	}
	
	public static Validatable[] getValidatables()
	{
		if (id_list == null)
		{
			loadControlRecord();
		}
		Validatable[] validatables = new Validatable[id_list.dcount(1)];
		for (int row = 0; row < validatables.length; row++)
		{
			validatables[row] = new DataValidatable(id_list.toString(1,row+1), display_list.toString(1,row+1));
		}
		return validatables;
	}
}
