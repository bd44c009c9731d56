/*
 * Specializes SearchItemDialog for call tracking lookups by choosing the host select and search
 * subroutine names and packing the user's criteria into EDynArray fields. The constructors and
 * create factories fix the title and progress message and set a length value (50 by default, 30
 * when a flag is given unless a length is passed). They also set the ID conversion subroutine name
 * and pass_addl_param. Each startSearch overload fills defaults and funnels into the full one.
 * That version branches on the conversion name, builds the select data for queue or call tracking
 * subroutines and shares one search_data layout, then hands everything to super.startSearch.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.SearchItemDialog;

public class CallTrackingSearchDialog extends SearchItemDialog
{
	/**
	 * Empty unless given. It picks the branch in startSearch and is also passed to
	 * super.startSearch; setIDConversion can change it between searches.
	 */
	protected String id_conv_subr;

	// *******************************************************************************************

    protected CallTrackingSearchDialog(ContentPane owner)
	{
        super(owner, "Call Tracking Search", "Selecting Call Tracking Database...", 50);
		id_conv_subr = "";
	}

    protected CallTrackingSearchDialog(ContentPane owner, String id_conversion)
	{
        super(owner, "Call Tracking Search", "Selecting Call Tracking Database...", 50);
		id_conv_subr = id_conversion;
	}

    protected CallTrackingSearchDialog(ContentPane owner, String id_conversion, boolean extra_paramater)
	{
        // This form passes 30 to the superclass, not the 50 of the shorter constructors.
        super(owner, "Call Tracking Search", "Selecting Call Tracking Database...", 30);
		id_conv_subr = id_conversion;
		pass_addl_param = extra_paramater;
	}

    protected CallTrackingSearchDialog(ContentPane owner, String id_conversion, boolean extra_paramater,
        int search_length)
	{
        super(owner, "Call Tracking Search", "Selecting Call Tracking Database...", search_length);
		id_conv_subr = id_conversion;
		pass_addl_param = extra_paramater;
	}

	// *******************************************************************************************

    public static CallTrackingSearchDialog create(ContentPane owner)
	{
        return new CallTrackingSearchDialog(owner);
	}

    public static CallTrackingSearchDialog create(ContentPane owner, String id_conversion)
	{
        // Goes through the three-argument constructor with false, so this path also gets the value
        // 30 rather than 50.
        return new CallTrackingSearchDialog(owner, id_conversion, false);
	}

    public static CallTrackingSearchDialog create(ContentPane owner, String id_conversion, boolean extra_paramater)
    {
        return new CallTrackingSearchDialog(owner, id_conversion, extra_paramater);
    }

    public static CallTrackingSearchDialog create(ContentPane  owner, String id_conversion, boolean extra_paramater, int search_length)
	{
        return new CallTrackingSearchDialog(owner, id_conversion, extra_paramater, search_length);
	}

	// *******************************************************************************************

    public void startSearch(String id, String followup_user, String type, String keywords, String followup_date,
        String patch_lvl, boolean rel_only, EDynArray criteria)
	{
		// Defaults to no selected IDs and an empty extra parameter.
		startSearch(id, followup_user, type, keywords, followup_date, patch_lvl, rel_only, criteria,
			new EDynArray(), "");
	}

    public void startSearch(String id, String followup_user, String type, String keywords, String followup_date,
        String patch_lvl, boolean rel_only, EDynArray criteria, EDynArray selected_ids)
	{
		startSearch(id, followup_user, type, keywords, followup_date, patch_lvl, rel_only, criteria, selected_ids, "");
	}
	
    public void startSearch(String id, String followup_user, String type, String keywords, String followup_date,
        String patch_lvl, boolean rel_only, EDynArray criteria, EDynArray selected_ids, Object addl_paramater)
	{
		EDynArray select_data = new EDynArray();
		String select_subr;
		String search_subr;

		// The queue branch stores name/value pairs: names at (1, 2, n) and values at (1, 3, n) for
		// n = 1 to 3. Keywords, patch level, rel_only and selected_ids are not sent to the select
		// subroutine here.
		if (id_conv_subr.startsWith("SEL.CONV.TRACKER.UQ"))		{
			select_subr = "QUEUE.SELECT.JQ";
			search_subr = "QUEUE.FILTER.JQ";

			select_data.set(1, 2, 1, "user id");
			select_data.set(1, 3, 1, followup_user);

			select_data.set(1, 2, 2, "type");
			select_data.set(1, 3, 2, type);

			select_data.set(1, 2, 3, "end date");
			select_data.set(1, 3, 3, followup_date);
		}
		else	{
			select_subr = "CALL.TRACKING.SELECT.IDS";
			search_subr = "CALL.TRACKING.SEARCH.IDS";

			// Fields 1 to 6 and 8 are positional, and field 7 is left unset. rel_only becomes "1"
			// or empty.
			select_data.set(1, id);
			select_data.set(2, followup_user);
			select_data.set(3, type);
			select_data.set(4, keywords);
			select_data.set(5, patch_lvl);
			select_data.set(6, rel_only ? "1" : "");
			select_data.set(8, selected_ids.lower(1));
		}

		// Built the same way in both branches, so the followup date and user also reach the search
		// subroutine.
		EDynArray search_data = new EDynArray();

		search_data.set(1, criteria.lower(1));
		search_data.set(2, type);
		search_data.set(3, followup_date);
		search_data.set(4, followup_user);

		super.startSearch(select_subr, select_data, search_subr, search_data, id_conv_subr, addl_paramater);
	}

	// *******************************************************************************************

    public void setIDConversion(String id_conversion)
	{
		id_conv_subr = id_conversion;
	}
}
