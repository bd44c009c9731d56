/*
 * Represents a BUY.LINE.BR record whose values vary by branch, and builds display grids in which
 * each row is a branch or hierarchy level and each column a chosen field. The branch list puts
 * territories after branches and moves ALL to the end, and each view or full hierarchy gets a
 * Control level appended when it has none. Display filling draws on per-branch control defaults,
 * fetched through a subroutine and cached in StaticDataManager, both for the Control row and for
 * blanks in real branch rows. The vendor column is expanded with display names from a list that
 * setVendorList must supply first.
 */
package com.obnedor.files;

import com.obnedor.BranchTerritoryList;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

public class BuyLineBranch extends BranchatedFile
{
	public BuyLineBranch(String id, EDynArray base_rec, boolean new_item, boolean view_only)
	{
		// Branch source 'B' and one branch level are passed to the branched base along with the
		// record, so every instance uses the same layout.
		super("BUY.LINE.BR",BRANCH_SOURCE, BRANCH_LEVELS, id, base_rec, new_item, view_only);
	}
	
	public void addIncludeBranch(String branch)
	{
		// Remembered before delegating so a later Control row in setDisplayData knows which
		// branch's control defaults to show.
		hierachyBranch = branch;
		super.addIncludeBranch(branch);
	}

	protected EDynArray getBranchList()
	{
		// Branches come first, then territories are appended after them; if ALL is present it is
		// removed and re-added at the end, so a list B1, ALL, T1 becomes B1, T1, ALL.
		EDynArray brs = BranchTerritoryList.getBranchList(1, -1 ,false,7);
		brs.set(1,-1,BranchTerritoryList.getTerritoryList(2,-1,false));
		int pos = brs.locate("ALL", 1, 1);
		if (pos > 0)
		{
			brs.delete(1, pos);
			brs.set(1,-1,"ALL");
		}
		return brs.raise(1);
	}

	public EDynArray getViewHierarchy(String branch)
	{
		EDynArray list = super.getViewHierarchy(branch);
		// Tools.locate gives a position of zero or less when Control is absent, and only then is
		// it appended as the last level, so no duplicate is added.
		int pos = Tools.locate("Control", list, 0);
		if (pos <= 0)
		{
			list.set(-1, "Control");
		}
		return list;
	}

	public EDynArray getFullHierarchy(String branch)
	{
		EDynArray list = super.getFullHierarchy(branch);
		int pos = Tools.locate("Control", list, 0);
		if (pos <= 0)
		{
			list.set(-1, "Control");
		}
		return list;
	}

	public EDynArray getDisplayData(FieldKey[] display_fields, String hier_branch)
	{
		// A null hierarchy branch keeps the one recorded earlier, by addIncludeBranch or a
		// previous call, instead of clearing it.
		if (hier_branch != null)
		{
			hierachyBranch = hier_branch;
		}
		EDynArray dispData = super.getDisplayData(display_fields, hier_branch);
		return dispData;
	}

	protected void setDisplayData(FieldKey[] display_fields, String branch, EDynArray data, int am, boolean is_branch, boolean is_hiearchy)
	{
		// Delegates with no override branch, so the Control row falls back to hierachyBranch.
		setDisplayData(display_fields,branch,data,am,is_branch,is_hiearchy,null);
	}
	
	/**
	 * Fills the "Control" level from the control defaults of the hierarchy branch; for
	 * real branches, empty display values are filled from that branch's control defaults.
	 */
	protected void setDisplayData(FieldKey[] display_fields, String branch, EDynArray data, int am, boolean is_branch, boolean is_hiearchy, String branch2)
	{
		// The Control row is filled here only once a hierarchy branch is known; otherwise it takes
		// the ordinary path below.
		if (branch.equalsIgnoreCase("Control") && hierachyBranch != null)
		{
			EDynArray defaults = new EDynArray();
			// branch2, when given, overrides the recorded hierarchy branch as the source of
			// defaults.
			if (branch2 != null)
			{
				defaults = getControlDefaults(branch2);
			} else
			{
				defaults = getControlDefaults(hierachyBranch);
			}
			int key_ct = display_fields.length;
			for (int j = 0; j < key_ct; j++)
			{
				String value;
				FieldKey key = display_fields[j];
				// The column at terr_attb shows the level name itself, here Control, instead of a
				// default value.
				if (key.am_pos == terr_attb)
				{
					value = branch;
				} else
				{
					value = getField(defaults, display_fields[j]);
				}
				// Empty defaults are skipped so whatever the row already holds stays; columns are
				// one-based, so field index j goes to column j + 1.
				if (!value.equals(""))
				{
					int vm = j + 1;
					data.set(am, vm, value);
					// For a hierarchy display the same value is also copied into row 1.
					if (is_hiearchy)
					{
						data.set(1, vm, value);
					}
				}
			}
		} else
		{
			super.setDisplayData(display_fields, branch, data, am, is_branch, is_hiearchy);
			// After the base fills a real branch row, each blank column is filled from that
			// branch's control defaults, lowered one level and read at the same row number am.
			if (branch != null && is_branch)
			{
				EDynArray control = getControlDefaults(branch).lower(1);
				for (int i = 0; i < display_fields.length; i++)
				{
					String test = data.toString(am, i + 1);
					if (test.equals(""))
					{
						// Attribute 25 holds the forecast parameter group: a key with no value
						// position takes the whole group, while REGULAR_HITS (25, 1) takes only
						// entry 1 of it.
						if (display_fields[i].am_pos == 25)
						{
							EDynArray forecastParams = control.get(am, display_fields[i].am_pos, 0);
							if (display_fields[i].vm_pos == 0)
							{
								data.set(am, i + 1, forecastParams.toString());
							} else
							{
								data.set(am, i + 1, forecastParams.get(1, 1, display_fields[i].vm_pos).toString());
							}
						} else
						{
							data.set(am, i + 1, control.toString(am, display_fields[i].am_pos));
						}
					}
				}
			}
		}
	}

	private String getField(EDynArray data, FieldKey key)
	{
		// Reads at the deepest non-zero position: UET_LATE_DAYS (19, 2) reads value 2 of attribute
		// 19, and a key with no value position reads the whole attribute.
		if (key.svm_pos > 0)
		{
			return data.get(key.am_pos, key.vm_pos, key.svm_pos).toString();
		}
		if (key.vm_pos > 0)
		{
			return data.get(key.am_pos, key.vm_pos).toString();
		}
		return data.get(key.am_pos).toString();
	}


	/**
	 * Holds only the defaults last loaded; the shared copy per branch lives in StaticDataManager.
	 */
	private EDynArray control_defaults;
	private EDynArray getControlDefaults(String branch)
	{
		// Cache key is the fixed prefix plus the branch, so each branch's defaults are fetched at
		// most once while cached.
		control_defaults = (EDynArray)StaticDataManager.getData("BUYLINE.CONTROL.DEFAULTS~" + branch);
		if (control_defaults == null)
		{
			try
			{
				// On a cache miss the subroutine is called with the branch as argument 1, and its
				// result is read from argument 0 and stored.
				EclipseSubroutine subr = new EclipseSubroutine("BUYLINE.BR.SET.DEFAULTS", 2);
				subr.setArg(1, branch);
				subr.call();
				control_defaults = new EDynArray(subr.getArg(0));
				StaticDataManager.setData("BUYLINE.CONTROL.DEFAULTS~" + branch, control_defaults, true, true);
			}
			catch (SessionException e)
			{
				// On failure an empty array is returned and nothing is cached, so the next call
				// tries the subroutine again.
				LOGGER.error("Error encountered while calling BUYLINE.BR.SET.DEFAULTS.", e, null);
				control_defaults = new EDynArray();
			}
		}
		return control_defaults;
	}

	protected String getField(int br_pos, FieldKey key)
	{
		// Only the VENDORS column is rewritten; every other key keeps the base value unchanged.
		String value = super.getField(br_pos,key);
		if (key == VENDORS)
		{
			// vendor ids, then their display names (at most 25 characters each)
			EDynArray vens = new EDynArray();
			vens.setValue(Tools.raise(value));
			// A branch with no vendors yields an empty string, not a bare separator.
			if (vens.equals(""))
			{
				return "";
			}
			int ct = vens.dcount(1);
			String tmp = "";
			for (int x = 1; x <= ct; x++)
			{
				String ven = vens.get(1, x).toString();
				// Each vendor id is looked up in row 1 of vendor_list and its name read from row 2
				// at the same position, so setVendorList must have been called first.
				int t = Tools.locate(ven, vendor_list, 1, 0);
				String disp = "";
				disp = vendor_list.get(2, t).toString();
				try
				{
					// substring throws when the name is shorter than 25 characters; the catch
					// keeps such names whole.
					disp = disp.substring(0, 25);
				}
				catch (Exception e)
				{
				}
				if (x != ct)
				{
					tmp = tmp + disp + "\u00fc";
				}
				else
				{
					tmp = tmp + disp;
				}
			}
			return Tools.lower(vens) + "\u00fd" + tmp;
		}
		return value;
	}
	
	public void setVendorList(EDynArray list)
	{
		vendor_list = list;
	}
	private EDynArray vendor_list;
	
	public EDynArray getVendorList()
	{
		// Created empty on first request so callers never get null here, though getField reads the
		// field directly.
		if (vendor_list == null)
		{
			vendor_list = new EDynArray();
		}
		return vendor_list;
	}

	/**
	 * Null until addIncludeBranch or getDisplayData sets it; while null the Control row is not
	 * filled from defaults.
	 */
	private String hierachyBranch = null;
	private final static int BRANCH_LEVELS = 1;
	private final static char BRANCH_SOURCE = 'B';
	/**
	 * Keys with one number address a whole attribute; keys with two also address a value position
	 * inside it, as the UET and forecast groups do.
	 */
	public final static FieldKey BRANCH_INDEX = FieldKey.getFieldKey(1);
	public final static FieldKey VENDORS = FieldKey.getFieldKey(2);
	public final static FieldKey TARGET_UNIT = FieldKey.getFieldKey(3);
	public final static FieldKey TARGET_UNIT_LEVEL_1 = FieldKey.getFieldKey(3, 1);
	public final static FieldKey TARGET_UNIT_LEVEL_2 = FieldKey.getFieldKey(3, 2);
	public final static FieldKey TARGET_AMOUNT = FieldKey.getFieldKey(4);
	public final static FieldKey TARGET_AMOUNT_LEVEL_1 = FieldKey.getFieldKey(4, 1);
	public final static FieldKey TARGET_AMOUNT_LEVEL_2 = FieldKey.getFieldKey(4, 2);
	public final static FieldKey DISCOUNT = FieldKey.getFieldKey(5);
	public final static FieldKey DISCOUNT_LEVEL_1 = FieldKey.getFieldKey(5, 1);
	public final static FieldKey DISCOUNT_LEVEL_2 = FieldKey.getFieldKey(5, 2);
	public final static FieldKey OVERRIDE_LEAD_TIME = FieldKey.getFieldKey(7);
	public final static FieldKey XFER_EXCESS_GRACE = FieldKey.getFieldKey(8);
	public final static FieldKey MINIMUM_ORDER_CYCLE = FieldKey.getFieldKey(9);
	public final static FieldKey LINE_BUY_ORDER_CYCLE = FieldKey.getFieldKey(10);
	public final static FieldKey LAST_SUGGESTED_LINE_BUY = FieldKey.getFieldKey(11);
	public final static FieldKey DEFAULT_LEAD_TIME = FieldKey.getFieldKey(13);
	public final static FieldKey PROMISE_DAYS = FieldKey.getFieldKey(15);
	public final static FieldKey DEFAULT_LEAD_FACTOR = FieldKey.getFieldKey(16);
	public final static FieldKey BUYER = FieldKey.getFieldKey(17);
	public final static FieldKey RETURN_POLICY = FieldKey.getFieldKey(18);
	public final static FieldKey UET_PARAMETERS = FieldKey.getFieldKey(19);
	public final static FieldKey UET_EARLY_DAYS = FieldKey.getFieldKey(19, 1);
	public final static FieldKey UET_LATE_DAYS = FieldKey.getFieldKey(19, 2);
	public final static FieldKey UET_UNDER_QTYS = FieldKey.getFieldKey(19, 3);
	public final static FieldKey UET_OVER_QTYS = FieldKey.getFieldKey(19, 4);
	public final static FieldKey UET_UNDER_PERCENT = FieldKey.getFieldKey(19, 5);
	public final static FieldKey UET_OVER_PERCENT = FieldKey.getFieldKey(19, 6);
	public final static FieldKey BRANCH_HITS = FieldKey.getFieldKey(21);
	public final static FieldKey NETWORK_HITS = FieldKey.getFieldKey(22);
	public final static FieldKey FREIGHT_FACTOR = FieldKey.getFieldKey(24);
	/**
	 * The ten forecast sub-keys below index into this group, which setDisplayData handles as a
	 * special case.
	 */
	public final static FieldKey FORECAST_PARAMETERS = FieldKey.getFieldKey(25);
	public final static FieldKey REGULAR_HITS = FieldKey.getFieldKey(25, 1);
	public final static FieldKey REGULAR_MIN_DAYS = FieldKey.getFieldKey(25, 2);
	public final static FieldKey REGULAR_MAX_DAYS = FieldKey.getFieldKey(25, 3);
	public final static FieldKey SEASONAL_HITS = FieldKey.getFieldKey(25, 4);
	public final static FieldKey SEASONAL_MIN_DAYS = FieldKey.getFieldKey(25, 5);
	public final static FieldKey SEASONAL_MAX_DAYS = FieldKey.getFieldKey(25, 6);
	public final static FieldKey AUTO_TREND = FieldKey.getFieldKey(25, 7);
	public final static FieldKey INCLUDE_DIRECTS = FieldKey.getFieldKey(25, 8);
	public final static FieldKey AUTO_TREND_MIN = FieldKey.getFieldKey(25, 9);
	public final static FieldKey AUTO_TREND_MAX = FieldKey.getFieldKey(25, 10);
	public final static FieldKey WARRENTY_SCREEN = FieldKey.getFieldKey(26);
	public final static FieldKey SUGGEST_ON_ALL = FieldKey.getFieldKey(28);
	public final static FieldKey AVERAGE_LEAD_TIME = FieldKey.getFieldKey(29);
	public final static FieldKey LAST_SUGGESTED = FieldKey.getFieldKey(30);
	public final static FieldKey MAX_DAYS_SUPPLY = FieldKey.getFieldKey(31);
	public final static FieldKey TARGET_CURRENCY = FieldKey.getFieldKey(32);
	public final static FieldKey TARGET_BASIS = FieldKey.getFieldKey(33);
	public final static FieldKey MINIMUM_LEAD_SAMPLES = FieldKey.getFieldKey(35);
	public final static FieldKey PERCENT_OP = FieldKey.getFieldKey(36);
	public final static FieldKey FORECAST_METHOD = FieldKey.getFieldKey(37);
	public final static FieldKey SEASONAL = FieldKey.getFieldKey(38);
	public final static FieldKey LOST_SALE = FieldKey.getFieldKey(39);
	public final static FieldKey EXCEPTIONAL_SALES_PERCENT = FieldKey.getFieldKey(40);
	public final static FieldKey TREND_PERCENT = FieldKey.getFieldKey(41);
	public final static FieldKey ECONOMIC_ORDER_QTY = FieldKey.getFieldKey(42);
	public final static FieldKey ECONOMIC_ORDER_QTY_PERCENT = FieldKey.getFieldKey(43);
	public final static FieldKey VENDOR_TYPES = FieldKey.getFieldKey(44);
	public final static FieldKey PROCUREMENT_BUYER = FieldKey.getFieldKey(45);
	public final static FieldKey OVRD_PLENTY_DAYS = FieldKey.getFieldKey(46);
	public final static FieldKey EXPIRE_DATE = FieldKey.getFieldKey(47);
	public final static FieldKey OVRD_LEAD_TIME_EXP_DATE = FieldKey.getFieldKey(48);
	public final static FieldKey VENDOR_SCORECARD_FLAGS = FieldKey.getFieldKey(49);
	public final static FieldKey USE_AVG_LEAD_TIME = FieldKey.getFieldKey(50);
	public final static FieldKey RETURN_DAYS = FieldKey.getFieldKey(51);
	public final static FieldKey RETURN_COMMENTS = FieldKey.getFieldKey(52);
	public final static FieldKey ADV_MAX_TREND_DEC = FieldKey.getFieldKey(53, 1);
	public final static FieldKey ADV_MAX_TREND_INC = FieldKey.getFieldKey(53, 2);
	
	/**
	 * Used only to record subroutine failures in getControlDefaults.
	 */
	private final static Logger LOGGER = Logger.getLogger(BuyLineBranch.class);
}
