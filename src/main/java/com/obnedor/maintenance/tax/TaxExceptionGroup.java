/*
 * Keeps one tax exception group as a record stored in MISC.DATA under the key EXP~ plus the group
 * id, and tracks whether it has unsaved edits. The record is loaded by recall or copy, edited
 * through the setters and addCode/removeCode, and written back only by save, which clears the
 * change flag. Field 1 holds the override geocode, field 2 the listed codes, field 3 the
 * apply-to-customers flag, fields 4 and 5 the numeric and the other codes, and field 6 five
 * override flags.
 */
package com.obnedor.maintenance.tax;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class TaxExceptionGroup
{
	/**
	 * With recall false the record starts empty and is marked changed, so a new group is offered
	 * for saving even before any edit.
	 */
	public TaxExceptionGroup(
	String id,
	boolean recall)
	{
		this.id = id;

		if (recall)
			recall();
		else
			changed = true;
	}

	/**
	 * Returns false when nothing is stored under the key; the record is then replaced with an
	 * empty one so the getters still have something to read.
	 */
	public boolean recall()
	{
		boolean readSuccessful = true;
		
		record = Tools.readRecord("MISC.DATA", "EXP~" + id);

		if (record == null)
		{
			readSuccessful = false;
			record = new EDynArray();
		}
		
		return readSuccessful;
	}

	public void save()
	{
		Tools.writeRecord("MISC.DATA", "EXP~" + id, record);
		changed = false;
	}

	/**
	 * Takes the stored record of copyID but keeps this group's own id, so the next save writes the
	 * copy under the new key; if the source is not on file it returns false and leaves the record
	 * as it was.
	 */
	public boolean copy(String copyID)
	{
		EDynArray tempRecord = Tools.readRecord("MISC.DATA", "EXP~" + copyID);

		if (tempRecord == null)
			return false;

		record = tempRecord;
		changed = true;
		return true;
	}

	public String delete()
	{
		return Tools.deleteRecord("MISC.DATA", "EXP~" + id);
	}

	public boolean hasChanged()
	{
		return changed;
	}

	public String getOverrideGeocode()
	{
		return record.get(1).toString();
	}

	public EDynArray getAllCodes()
	{
		return record.get(2).raise(1);
	}

	public boolean isApplyToCustomers()
	{
		return Tools.uniBoolean(record.get(3).toString());
	}
	
	public boolean getOverridenState()
	{
		return Tools.uniBoolean(record.get(6, 1).toString());
	}

	public boolean getOverridenCounty()
	{
		return Tools.uniBoolean(record.get(6, 2).toString());
	}

	public boolean getOverridenCity()
	{
		return Tools.uniBoolean(record.get(6, 3).toString());
	}

	public boolean getOverridenCountyLocal()
	{
		return Tools.uniBoolean(record.get(6, 4).toString());
	}
	
	public boolean getOverridenCityLocal()
	{
		return Tools.uniBoolean(record.get(6, 5).toString());
	}
	
	
	public void setOverrideGeocode(String code)
	{
		changed = true;
		record.set(1, code);
	}
	
	/**
	 * The flag is written only when it differs from the stored one: stored true with override
	 * false gives !true == false, so nothing is written and the change flag stays as it was. The
	 * other four override setters apply the same rule to subvalues 2 to 5.
	 */
	public void setOverrideState(boolean override)
	{
		if (!Tools.uniBoolean(record.get(6,1)) == override)
		{
			record.set(6,1,override);
			changed = true;
		}
	}

	public void setOverrideCounty(boolean override)
	{
		if (!Tools.uniBoolean(record.get(6,2)) == override)
		{
			record.set(6,2,override);
			changed = true;
		}
	}

	public void setOverrideCity(boolean override)
	{
		if (!Tools.uniBoolean(record.get(6,3)) == override)
		{
			changed = true;			
			record.set(6,3,override);
		}
	}

	public void setOverrideCountyLocal(boolean override)
	{
		if (!Tools.uniBoolean(record.get(6,4)) == override)
		{
			changed = true;
			record.set(6,4,override);
		}
	}

	public void setOverrideCityLocal(boolean override)
	{
		if (!Tools.uniBoolean(record.get(6,5)) == override)
		{
			changed = true;		
			record.set(6,5,override);
		}
	}

	
	public void setApplyToCustomers(boolean apply)
	{
		changed = true;
		record.set(3,apply ? "1" : "");
	}
	
	/**
	 * Adds each value of codeList in order through addCode; an empty list changes nothing.
	 */
	public void addCodes(EDynArray codeList)
	{
		int count = codeList.dcount();

		for (int i = 1; i <= count; i++)
			addCode(codeList.get(i).toString());
	}

	//Numeric codes are kept in field 4, all others in field 5
	public void addCode(String code)
	{
		// Long.parseLong decides where the code goes. "12345" parses, so field 2 gets an entry
		// holding only the code and field 4 gets the code. "TX" throws, so its field 2 entry also
		// carries "1" as its second part and the code goes to field 5.
		changed = true;
		try
		{
			Long.parseLong(code);
			EDynArray fullCode = new EDynArray();
			fullCode.set(1, code);
			record.append(2, fullCode.lowerString(2));
			record.append(4, code);
		}
		catch (NumberFormatException nfe)
		{
			EDynArray fullCode = new EDynArray();
			fullCode.set(1, code);
			fullCode.set(2, "1");
			record.append(2, fullCode.lowerString(2));
			record.append(5, code);
		}
	}

	public void removeCode(String code)
	{
		// Uses the same numeric test as addCode to pick field 4 or 5, then deletes field 2 entries
		// whose first part equals the code. A code that is absent leaves the record unchanged
		// apart from the change flag.
		changed = true;

		try
		{
			Long.parseLong(code);
			int pos = Tools.locate(code, record, 4, 1);

			if (pos > 0)
				record.remove(4, pos);
		}
		catch (NumberFormatException nfe)
		{
			int pos = Tools.locate(code, record, 5, 1);

			if (pos > 0)
				record.remove(5, pos);
		}

		int count = record.dcount(2);

		for (int i = 1; i <= count; i++)
			if (record.get(2, i, 1).equals(code))
				record.delete(2, i);
	}

	private String id;
	private EDynArray record = new EDynArray();
	private boolean changed = false;
}
