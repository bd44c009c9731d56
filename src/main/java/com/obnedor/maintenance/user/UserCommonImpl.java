/*
 * Gathers session-wide data into one flat string map for display: authorization keys, static data,
 * named common fields, TTY fields and the current user's initials attributes. Each key is a
 * CommonType constant name, a tilde and the item's own name, so the source can be split back out
 * later; a later entry with the same key replaces an earlier one. Empty names are skipped for
 * every source except initials.
 */
package com.obnedor.maintenance.user;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.EDynArray;
import com.obnedor.StaticDataManager;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Initials;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class UserCommonImpl
{
	public enum CommonType
	{
		/**
		 * Each constant's label is what the viewer shows. Map keys use the constant name itself,
		 * because the enum's toString is not overridden.
		 */
		STATIC_DATA("Static Data"),
		INITIALS_DATA("Initials Data"),
		AUTH_KEYS("Authorization Keys"),
		TTY_DATA("TTY Data"),
		COMMON("Common");

		private String type;

		CommonType(String type)
		{
			this.type = type;
		}

		CommonType()
		{
			this.type = "";
		}

		public String getCommonType()
		{
			return this.type;
		}
	}
	
	public HashMap getCommonData()
	{
		HashMap<String, String> commonInfo = new HashMap<String, String>();

		// Authorization Keys
		Hashtable authHT = Authorization.getInstance().getAuthKeys();

		Iterator itr = authHT.keySet().iterator();
		
		String currKey;
		String currData;
		
		while (itr.hasNext())
		{
			currKey = (String) itr.next();
			if (!"".equals(currKey))
			{
				currData = authHT.get(currKey).toString();
				commonInfo.put(CommonType.AUTH_KEYS + "~" + currKey, currData);
			}
		}
		
		// Static Data
		HashMap staticDataInfo = StaticDataManager.getHashMap();	
		itr = staticDataInfo.keySet().iterator();
		
		while (itr.hasNext())
		{
			currKey = (String)itr.next();
			if (!"".equals(currKey))
			{
				currData = StaticDataManager.getData(currKey).toString();
				// Static-data values have their EDynArray delimiters swapped for "@" and "^" so
				// they show on one line.
				currData = currData.replaceAll(EDynArray.AT_AM, "@");
				currData = currData.replaceAll(EDynArray.AT_VM, "^");
				commonInfo.put(CommonType.STATIC_DATA + "~" + currKey, currData);				
			}
		}
		
		// Common
		Common.CommonNames [] commonNames = Common.CommonNames.values();
		
		for (Common.CommonNames currCommon: commonNames)
		{
			if (!"".equals(currCommon.toString().trim()))
			{
				currData = Common.getField(currCommon.getFieldKey());
				// Only values in which character code 254 appears after the first position are
				// passed through Tools.lower.
				if (currData.indexOf(254) > 0)
				{
					currData = Tools.lower(currData);
				}
				commonInfo.put(CommonType.COMMON + "~" + currCommon.toString(), currData);
			}
		}
		
		// TTY Data	
		EDynArray ttyData = TTYData.getInstance().getArrayInstance();
		int ttyDataSize = ttyData.dcount();
		for (int i = 1; i <= ttyDataSize; i++)
		{
			if (!"".equals(TTYData.getField(i).trim()))
			{
				// The key uses the field name from TTYData.getField, while the value comes from
				// the field instance at the same position.
				commonInfo.put(CommonType.TTY_DATA + "~" + TTYData.getField(i), TTYData.getInstance().getFieldInstance(i));
			}
		}
		
		// Initials
		Initials.ATTRB [] attributes = Initials.ATTRB.values();
		
		for (Initials.ATTRB currAttrb: attributes)
		{
			// Every Initials attribute is added, even when its value is empty, and each one is
			// looked up through its FieldKey.
			commonInfo.put(CommonType.INITIALS_DATA + "~" + currAttrb.toString(), 
					UserInformation.getInstance().getFieldInstance(FieldKey.getFieldKey(currAttrb.getFieldKey())).toString());
		}
		
		return commonInfo;
	}
}
