package com.obnedor.orderentry.purchase.search.prototype;

import com.obnedor.sales.counter.prototype.OECustomerSearchManager;
import com.obnedor.sales.counter.prototype.SearchResultException;
import com.obnedor.widgets.files.WidgetData;
import com.intuit.dms.business.orderentry.api.OECustomerSearchResult;

import java.util.ArrayList;

/**
 * Vendor search that runs the branch query first and, when it is small, the all-vendor query after
 * it.
 */
public class OEVendorSearchManager extends OECustomerSearchManager
{

	public OEVendorSearchManager(String text, String branch, WidgetData widgetData)
	{
		super(text, branch, widgetData);
	}

	@Override
	protected void startSearch()
	{

		// Only one branch query per manager; later calls return at once.
		synchronized (this)
		{
			if (loadingBranch)
			{
				return;
			}
			loadingBranch = true;
		}

		// section 1 -- start search
		if (!abort)
		{
			try
			{
				OECustomerSearchResult res =
						PurchasesTools.selectCustomer(text,
								0, branch,
								quickWidgetID);
				// Fields are left null until a result or a failure is recorded, because
				// startGlobalSearch waits on branchResults becoming non-null.
				branchResults = res.getCustomerList();
			}
			catch (SearchResultException err)
			{
				branchErr = err;
			}
		}

		if (branchResults == null)
		{
			branchResults = new ArrayList<>();
		}

		boolean runBoth = false;
		// section 2 -- cleanup
		synchronized (this)
		{
			// wake up all blocking threads
			notifyAll();

			// Fewer than 20 branch hits with no error also start the global search, e.g. 19 hits
			// run both and 20 run only the branch query.
			if (branchResults
				.size() < 20 && branchErr == null)
			{
				runBoth = true;
			}
		}

		if (runBoth)
		{
			startGlobalSearch();
		}
	}

	@Override
	protected void startGlobalSearch()
	{

		// 1st block until branch search is finished
		if (!loadingBranch)
		{
			runQuery();
		}

		synchronized (this)
		{
			// Loops so a spurious or early wake-up waits again until the branch search has filled
			// branchResults.
			while (branchResults == null)
			{ // if haven't finished branch search block
				try
				{
					wait();
				}
				catch (InterruptedException ignore)
				{
				}
			}

			// Also don't go on a full database search if its not needed
			if (globalResults != null || loadingGlobal)
			{
				return;
			}

			loadingGlobal = true;
		}

		OECustomerSearchResult res = null;
		// section 1 -- start search
		if (!abort)
		{
			try
			{
				res = PurchasesTools.selectCustomer(text,
					2, "", quickWidgetID);
				globalResults = res.getCustomerList();
			}
			catch (SearchResultException err)
			{
				globalErr = err;
			}
		}

		if (globalResults == null)
		{
			globalResults = new ArrayList<>();
		}

		// section 2 -- cleanup
		synchronized (this)
		{
			// wake up all blocking threads
			notifyAll();
		}
	}


	@Override
	public String[] getTabs()
	{
		return new String[]
		{ "Active in Branch " + branch, "All Vendors"
		};
	}
}
