/*
 * Holds branch and territory reference data loaded through the JAVA.BR.TERR.LOAD subroutine and
 * answers lookups and filtered listings on it. getInstance keeps one loaded instance in
 * StaticDataManager, and clearInstance drops it so the next call reloads. Each static method just
 * delegates to the matching instance method on that shared object. loadData fills two hash tables
 * keyed by id, plus two key arrays sorted with the branch comparator. Every list method walks
 * those arrays, so results come back in that order, with ids in attribute 1 and, when asked, names
 * in attribute 2 at the same position.
 */
package com.obnedor;

import com.obnedor.table.EclipseBranchComparator;
import com.intuit.dms.framework.logging.Logger;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class BranchTerritoryList
{
	
	/**
	 * Authorization levels used by both list filters. The branch filter tests only REPORTING_AUTH
	 * and NO_AUTH, so any other value there leaves authorization unchecked.
	 */
	public static final int NO_AUTH=0;
	public static final int REPORTING_AUTH=1;
	public static final int VIEW_AUTH=2;
	public static final int EDIT_AUTH=3;
	
	/**
	 * Priority selectors. PRODUCT_PRI, being 1, is also reused throughout as a plain attribute or
	 * value position.
	 */
	public static final int ENTITY_PRI=0;
	public static final int PRODUCT_PRI=1;
	public static final int CONTROLLING_TERR=2;
	
	/**
	 * Tri-state for the stock filter. DONT_CARE is also the chk_shp_ovrd value that switches the
	 * stock filter on.
	 */
	public static final int SET=1;
	public static final int NOT_SET=0;
	public static final int DONT_CARE=-1;
	
	/**
	 * Branch-type options for si_op and the two shipping override selectors. INCLUDE_S and
	 * INCLUDE_ST select the same branches, as do INCLUDE_SI and INCLUDE_IST.
	 */
	public static final int INCLUDE_I=2;
	public static final int INCLUDE_S=3;
	public static final int INCLUDE_SI=4;
	public static final int SOE_OVRD=5;
	public static final int POE_OVRD=6;
	public static final int INCLUDE_T=7;
	public static final int INCLUDE_ST=8;
	public static final int INCLUDE_IST=9;
		
	/**
	 * Keyed by the id's string form. Every lookup converts its Object argument with toString, so a
	 * null id throws NullPointerException.
	 */
	private Hashtable<String,BranchData> branches;
	private Hashtable<String,TerritoryData> territories;
	/**
	 * Table keys in comparator order, sized from the record counts during loadData.
	 */
	private String[] sorted_branch_array;
	private String[] sorted_terr_array;

	
	private BranchTerritoryList()
	{
		loadData();
	}


	public static BranchTerritoryList getInstance()
	{
		// A null here means the data was never loaded or was cleared.
		BranchTerritoryList instance = (BranchTerritoryList) StaticDataManager.getData("BranchTerritoryList");
		if (instance == null)
		{
			instance = new BranchTerritoryList();
			// A failed load leaves a table null. Such an instance is still returned to this caller
			// but not stored, so the next call tries the load again.
			if (instance.branches != null && instance.territories != null)
			{
				StaticDataManager.setData("BranchTerritoryList", instance, true, false);
			}
		}
		return instance;

	}


	public static void clearInstance()
	{
		// Storing null makes the next getInstance rebuild from the subroutine.
		StaticDataManager.setData("BranchTerritoryList", null, true, false);
	}
	
	
	public static boolean isBranch(Object id)
	{
		return getInstance().isBranchInstance(id);
	}
	
	
	public boolean isBranchInstance(Object id)
	{
		return branches.get(id.toString()) != null;
	}
	
	
	public static EDynArray getBranchList(int auth, int stock, boolean get_names)
	{
		return getInstance().getBranchListInstance(auth, stock, get_names);
	}

	
	public static EDynArray getBranchList(int auth, int stock, boolean get_names,
	    int si_op, int chk_shp_ovrd)
	{
		return getInstance().getBranchListInstance(auth, stock, get_names, si_op, chk_shp_ovrd);
	}
	
	
	public static EDynArray getBranchList(int auth, int stock, boolean get_names, int si_op)
	{
		return getInstance().getBranchListInstance(auth, stock, get_names, si_op, -1);
	}
	
	
	public EDynArray getBranchListInstance(int auth, int stock, boolean get_names)
	{
		return getBranchListInstance(auth, stock, get_names, -1, -1);
	}
	
	
	public EDynArray getBranchListInstance(int auth, int stock, boolean get_names, int si_op)
	{
		return getBranchListInstance(auth, stock, get_names, si_op, -1);
	}
	
	
	/**
	 * Each branch is filtered by auth, then by either the stock flag or a shipping override, and a
	 * branch that fails may be added back through si_op. Positions are numbered from 1 with no
	 * gaps. Example: auth REPORTING_AUTH, stock SET and chk_shp_ovrd -1 keep only authorized stock
	 * branches; with si_op INCLUDE_I, an unauthorized branch with i_branch set is appended as
	 * well.
	 */
	public EDynArray getBranchListInstance(int auth, int stock, boolean get_names, int si_op,
			int chk_shp_ovrd)
	{
		EDynArray return_list = new EDynArray();
		int count = 0;
		for (int i = 0; i < sorted_branch_array.length; i++)
		{
			BranchData br_data = branches.get(sorted_branch_array[i]);
			boolean include = true;
			// REPORTING_AUTH keeps only authorized branches and NO_AUTH only unauthorized ones;
			// other values keep both.
			include = include & (auth != REPORTING_AUTH || br_data.user_authed);
			include = include & (auth != NO_AUTH || br_data.user_authed == false);
			
			// The stock argument counts only when chk_shp_ovrd is DONT_CARE. An override selector
			// replaces it, and any other value applies no stock test.
			if (chk_shp_ovrd == DONT_CARE)
			{
                include = include & (stock != SET || br_data.stock_branch);
                include = include & (stock != NOT_SET || br_data.stock_branch == false);
            }
			else if (chk_shp_ovrd == SOE_OVRD) 
			{
				// A stock branch passes this test outright; a non-stock branch passes only when
				// its override flag is set.
				include &= br_data.stock_branch || (!br_data.stock_branch && br_data.soe_ovrd);
			}
			else if (chk_shp_ovrd == POE_OVRD)
			{
				include &= br_data.stock_branch
						|| (!br_data.stock_branch && br_data.poe_ovrd);
			}
			
			if (include)
			{
				count++;
				return_list.set(1, count, sorted_branch_array[i]);
				if (get_names)
				{
					return_list.set(2, count, br_data.branch_name);
				}
			}
			
			// Branch type options add matching branches to the list as well
			if(!include && si_op > 0)
			{
				// Reached only for branches the filters rejected, so no branch is listed twice.
				if(
						(si_op==INCLUDE_I && br_data.i_branch)||
						(si_op==INCLUDE_S && (br_data.t_branch || br_data.s_branch) )||
					  (si_op==INCLUDE_T && br_data.t_branch)||
					  (si_op==INCLUDE_ST && (br_data.t_branch || br_data.s_branch) )||
					  (si_op==INCLUDE_SI && (br_data.t_branch || br_data.s_branch || br_data.i_branch) )||
					  (si_op==INCLUDE_IST && (br_data.t_branch || br_data.s_branch || br_data.i_branch) )
					  )
				{
					count++;
					return_list.set(1, count, sorted_branch_array[i]);
					if (get_names)
					{
						return_list.set(2, count, br_data.branch_name);
					}
				}
			}
		}
		return return_list;
	}
	
	
	public static EDynArray getTerritoryList(int auth_level, int priority_settings,
	    boolean get_names)
	{
		return getInstance().getTerritoryListInstance(auth_level, priority_settings, get_names);
	}
	
	
	/**
	 * Keeps a territory only if it passes both the priority test and the auth test. Values of
	 * auth_level and priority_settings outside the tested constants apply no test.
	 */
	public EDynArray getTerritoryListInstance(int auth_level, int priority_settings,
	    boolean get_names)
	{
		EDynArray return_list = new EDynArray();
		int count = 0;
		for (int i = 0; i < sorted_terr_array.length; i++)
		{
			TerritoryData terr_data = territories.get(sorted_terr_array[i]);
			// The shared ALL record is changed in place on each call, so it passes every priority
			// test.
			if (sorted_terr_array[i].equals("ALL"))
			{
				terr_data.entity_priority = PRODUCT_PRI;
				terr_data.product_priority = PRODUCT_PRI;
			}
			boolean include = true;
			// priority_settings is compared with NO_AUTH, whose value 0 equals ENTITY_PRI. A value
			// of 0 keeps territories with an entity priority, PRODUCT_PRI keeps those with a
			// product priority, and CONTROLLING_TERR keeps those with either.
			include = include & (priority_settings != NO_AUTH
			    || terr_data.entity_priority != NO_AUTH);
			include = include & (priority_settings != PRODUCT_PRI
			    || terr_data.product_priority != NO_AUTH);
			include = include & (priority_settings != CONTROLLING_TERR
			    || (terr_data.product_priority != NO_AUTH || terr_data.entity_priority != NO_AUTH));
			include = include & (auth_level != REPORTING_AUTH || terr_data.report_auth);
			include = include & (auth_level != VIEW_AUTH || terr_data.view_auth);
			include = include & (auth_level != EDIT_AUTH || terr_data.edit_auth);
			// NO_AUTH keeps only territories that have none of the three flags.
			include = include & (auth_level != NO_AUTH
			    || (terr_data.report_auth == false && terr_data.view_auth == false
			        && terr_data.edit_auth == false));
			if (include)
			{
				count++;
				return_list.set(1, count, sorted_terr_array[i]);
				if (get_names)
				{
					return_list.set(2, count, terr_data.territory_name);
				}
			}
		}
		return return_list;
	}
	
	
	public static boolean isStockBranch(Object branch_id)
	{
		return getInstance().isStockBranchInstance(branch_id);
	}
	
	
	public boolean isStockBranchInstance(Object branch_id)
	{
		// Unknown ids give false here and in the other flag lookups rather than throwing.
		BranchData br_data = branches.get(branch_id.toString());
		if (br_data != null)
		{
			return br_data.stock_branch;
		}
		return false;
	}
	
	
	public static boolean isBranchAuthorized(Object branch_id)
	{
		return getInstance().isBranchAuthorizedInstance(branch_id);
	}
	
	
	public static boolean isInventoryOnlyBranch(Object branch_id)
	{
		return getInstance().isInventoryOnlyBranchInstance(branch_id);
	}
	
	
	private boolean isInventoryOnlyBranchInstance(Object branch_id)
	{
		BranchData br_data = branches.get(branch_id.toString());
		if (br_data == null)
		{
			return false;
		}
		return br_data.i_branch;
	}
	
	
	public static boolean isSalesInventoryBranch(Object branch_id)
	{
		return getInstance().isSalesInventoryBranchInstance(branch_id);
	}
	
	
	private boolean isSalesInventoryBranchInstance(Object branch_id)
	{
		BranchData br_data = branches.get(branch_id.toString());
		if (br_data == null)
		{
			return false;
		}
		return br_data.s_branch;
	}
	
	
	public static boolean isViewPurchBranch(Object branch_id)
	{
		return getInstance().isViewPurchBranchInstance(branch_id);
	}
	
	
	private boolean isViewPurchBranchInstance(Object branch_id)
	{
		BranchData br_data = branches.get(branch_id.toString());
		if (br_data == null)
		{
			return false;
		}
		return br_data.t_branch;
	}
	
	
	public boolean isBranchAuthorizedInstance(Object branch_id)
	{
		BranchData br_data = branches.get(branch_id.toString());
		if (br_data != null)
		{
			return br_data.user_authed;
		}
		return false;
	}	
	
	
	public static EDynArray getTerritoryBranches(Object territory_id)
	{
		return getInstance().getTerritoryBranchesInstance(territory_id);
	}	
	
	
	public EDynArray getTerritoryBranchesInstance(Object territory_id)
	{
		EDynArray return_data = new EDynArray();
		
		// Only the String ALL matches, since Object.equals is used. It yields every known branch
		// in attribute 1, in sorted order.
		if (territory_id.equals("ALL"))
		{
			for (int br_index = 0; br_index < sorted_branch_array.length; br_index++)
			{
				return_data.set(PRODUCT_PRI, br_index + 1, sorted_branch_array[br_index]);
			}
		}
		else
		{
			TerritoryData data = territories.get(territory_id.toString());
			
			if (data != null)
			{
				// An unknown territory leaves the list empty.
				return_data = new EDynArray(data.branch_list);
			}
		}
		
		return return_data;
	}
	
	
	public static EDynArray getConstituentBranches(EDynArray item_list)
	{
		return getInstance().getConstituentBranchesInstance(item_list);
	}
	
	
	/**
	 * Expands a mixed list of territory and branch ids into distinct branch ids in first-seen
	 * order. The lookups go through the static methods, so they read the stored instance rather
	 * than this one. Example: items T1 (branches 10, 20) and 20 give 10, 20, because the second 20
	 * is found and skipped.
	 */
	public EDynArray getConstituentBranchesInstance(EDynArray item_list)
	{
		EDynArray branch_list = new EDynArray();
		
		if (item_list != null)
		{
			int item_count = item_list.dcount();
			for (int item_index = 1; item_index <= item_count; item_index++)
			{
				String current_item = item_list.get(item_index).toString();
				EDynArray terr_branches = getTerritoryBranches(current_item);
				
				// An item that is not a territory but is a known branch stands for itself. An item
				// that is neither adds nothing.
				if (terr_branches.equals("") && isBranch(current_item))
				{
					terr_branches.set(PRODUCT_PRI, current_item);
				}
				
				int br_count = terr_branches.dcount(PRODUCT_PRI);
				
				for (int br_index = 1; br_index <= br_count; br_index++)
				{
					String current_branch = terr_branches.get(PRODUCT_PRI, br_index).toString();
					
					int position = Tools.locate(current_branch, branch_list, 0);
					
					// A position of zero or less is taken as not found, which keeps the result
					// free of duplicates.
					if (position <= 0)
					{
						branch_list.set(-1, current_branch);
					}
				}
			}
		}
		
		return branch_list;
	}
	
	
	public static int getTerritoryPriority(Object territory_id, int priority_type)
	{
		return getInstance().getTerritoryPriorityInstance(territory_id, priority_type);
	}
	
	
	public int getTerritoryPriorityInstance(Object territory_id, int priority_type)
	{
		// Stays -1 for an unknown territory or for a priority_type other than ENTITY_PRI and
		// PRODUCT_PRI.
		int return_priority = -1;
		
		TerritoryData data = territories.get(territory_id.toString());
		
		if (data != null)
		{
			if (priority_type == ENTITY_PRI)
			{
				return_priority = data.entity_priority;
			}
			
			if (priority_type == PRODUCT_PRI)
			{
				return_priority = data.product_priority;
			}
		}
		
		return return_priority;
	}
	
	
	public static boolean isTerritoryAuthorized(Object territory_id, int auth_type)
	{
		return getInstance().isTerritoryAuthorizedInstance(territory_id, auth_type);
	}
	
	
	public boolean isTerritoryAuthorizedInstance(Object territory_id, int auth_type)
	{
		// Stays false for unknown territories and for NO_AUTH or any unlisted auth_type.
		boolean user_authed = false;
		
		TerritoryData terr_data = territories.get(territory_id.toString());
		
		if (terr_data != null)
		{
			switch (auth_type)
			{
				case REPORTING_AUTH:
					user_authed = terr_data.report_auth;
					break;
					
				case VIEW_AUTH:
					user_authed = terr_data.view_auth;
					break;
					
				case EDIT_AUTH:
					user_authed = terr_data.edit_auth;
					break;
				default:
					break;
			}
		}
		
		return user_authed;
	}
	
	
	public static String getItemName(Object item_id)
	{
		return getInstance().getItemNameInstance(item_id);
	}
	
	
	public String getItemNameInstance(Object item_id)
	{
		String return_string = "";
		// Territories are searched first, so an id present in both tables gets the territory name.
		// An id in neither gives an empty string.
		Object data = territories.get(item_id.toString());
		
		if (data != null)
		{
			return_string = ((TerritoryData)data).territory_name;
		}
		else
		{
			data = branches.get(item_id.toString());
			
			if (data != null)
			{
				return_string = ((BranchData)data).branch_name;
			}
		}
		
		return return_string;
	}
	
	
	/**
	 * On SessionException the error is only logged. Both tables may then stay null, and every
	 * lookup on this instance will throw; getInstance does not keep such an instance.
	 */
	private void loadData()
	{
		try
		{
			// Two arguments: branch records come back in argument 0 and territory records in
			// argument 1.
			EclipseSubroutine get_data = new EclipseSubroutine("JAVA.BR.TERR.LOAD", 2);
			get_data.call();
			
			EDynArray br_list = new EDynArray(get_data.getArg(0));
			EDynArray terr_list = new EDynArray(get_data.getArg(1));
			
			branches = new Hashtable<String,BranchData>();
			
			// The count is taken before the loop, since each pass removes the leading record from
			// br_list instead of indexing by i.
			int branch_count = br_list.dcount();
			
			for (int i = 1; i <= branch_count; i++)
			{
				EDynArray data_chunk = br_list.remove(PRODUCT_PRI);
				// The first value of each record is its key and is taken off before the rest goes
				// to BranchData.
				String key = data_chunk.remove(PRODUCT_PRI, PRODUCT_PRI).toString();
				BranchData branch_data = new BranchData(data_chunk);
				branches.put(key, branch_data);
			}
			
			Iterator iter = branches.keySet().iterator();
			
			int current_item = 0;
			
			sorted_branch_array = new String[branch_count];
			
			while (iter.hasNext())
			{
				String key = (String) iter.next();
				sorted_branch_array[current_item] = key;
				current_item++;
			}
			
			// Sorting needs the branches table complete, because the comparator's isBranch looks
			// ids up in it.
			Arrays.sort(sorted_branch_array, new InternalBranchComparator());
			
			territories = new Hashtable<String,TerritoryData>();
			
			int territory_count = terr_list.dcount();
			
			for (int i = 1; i <= territory_count; i++)
			{
				EDynArray data_chunk = terr_list.remove(PRODUCT_PRI);
				String key = data_chunk.remove(PRODUCT_PRI, PRODUCT_PRI).toString();
				TerritoryData territory_data = new TerritoryData(data_chunk);
				territories.put(key, territory_data);
			}
			
			iter = territories.keySet().iterator();
			
			sorted_terr_array = new String[territory_count];
			
			current_item = 0;
			
			while (iter.hasNext())
			{
				String key = (String) iter.next();
				sorted_terr_array[current_item] = key;
				current_item++;
			}
			
			// Territory keys use the same comparator, so its isBranch test also runs against the
			// branch table.
			Arrays.sort(sorted_terr_array, new InternalBranchComparator());
			
		}
		catch (SessionException e)
		{
			LOGGER.error("Could not retrieve the branch and territory data to build the hash table.",
					e);
		}
	}



	/**
	 * Parsed flags of one branch record; data keeps the record as it was passed in.
	 */
	private class BranchData
	{
		public boolean user_authed;
		public boolean stock_branch;
		public boolean i_branch;
		public boolean s_branch;
		public boolean t_branch;
		public boolean soe_ovrd;
		public boolean poe_ovrd;
		public String branch_name;
		public EDynArray data;

		public BranchData(EDynArray initializer)
		{
			// Value 1 is compared with "1", "I", "S" and "T", so at most one of user_authed and
			// the three type flags is true for a branch.
			user_authed = initializer.get(PRODUCT_PRI, 1).equals("1");
			stock_branch = initializer.get(PRODUCT_PRI, 2).equals("1");
			branch_name = initializer.get(PRODUCT_PRI, 3).toString();
            i_branch = initializer.get(PRODUCT_PRI, 1).equals("I");
			s_branch = initializer.get(PRODUCT_PRI, 1).equals("S");
			t_branch = initializer.get(PRODUCT_PRI, 1).equals("T");
			soe_ovrd = true;
			// The overrides count as set whenever values 4 and 5 are non-empty, whatever their
			// content.
			if (initializer.get(PRODUCT_PRI, 4).toString().equals(""))
			{
				soe_ovrd = false;
			} 
			poe_ovrd = true;
			if (initializer.get(PRODUCT_PRI, 5).toString().equals(""))
			{
				poe_ovrd = false;
			}
			data = initializer;
		}
	}



	private class TerritoryData
	{
		public int entity_priority;
		public int product_priority;
		public boolean report_auth;
		public boolean view_auth;
		public boolean edit_auth;
		public String territory_name;
		public EDynArray branch_list;
		
		public TerritoryData(EDynArray initializer)
		{
			// Values 1 and 2 are numeric priorities, where 0 means none to the filters. Value 3
			// holds the report, view and edit flags as subvalues 1 to 3.
			entity_priority = Tools.uniInt(initializer.get(PRODUCT_PRI, 1));
			product_priority = Tools.uniInt(initializer.get(PRODUCT_PRI, 2));
			report_auth = initializer.toBoolean(PRODUCT_PRI, 3, 1);
			view_auth = initializer.toBoolean(PRODUCT_PRI, 3, 2);
			edit_auth = initializer.toBoolean(PRODUCT_PRI, 3, 3);
			territory_name = initializer.get(PRODUCT_PRI, 4).toString();
			// Value 5 holds the territory's branch ids, converted by Tools.raise into the list
			// that getTerritoryBranches returns.
			branch_list = new EDynArray(Tools.raise(initializer.get(PRODUCT_PRI, 5)));
		}
	
	}

	/**
	 * An inner class, so that isBranch can read this instance's branch table.
	 */
	private class InternalBranchComparator extends EclipseBranchComparator
	{

		public InternalBranchComparator()
		{
			super(false);
		}


		@Override
		protected boolean isBranch(Object item)
		{
			return (BranchTerritoryList.this.branches.get(item.toString()) != null);
		}

	}

	private static final Logger LOGGER = Logger.getLogger(BranchTerritoryList.class);

    
}
