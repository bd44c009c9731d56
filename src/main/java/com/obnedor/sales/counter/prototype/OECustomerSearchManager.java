package com.obnedor.sales.counter.prototype;

import com.obnedor.widgets.files.WidgetData;
import com.intuit.dms.business.customer.api.OESearchBilltoCustomer;
import com.intuit.dms.business.customer.api.OESearchShiptoCustomer;
import com.intuit.dms.business.orderentry.api.OECustomerSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one customer search in the background: the branch query first and, when it is small, the
 * all-customer query after it. Readers block until the result they ask for is there; a host error
 * is rethrown to them as a SearchResultException.
 */
public class OECustomerSearchManager {

	protected String text;
	protected String branch;
	protected String quickWidgetID = "";

	protected volatile boolean abort = false;
	protected boolean loadingBranch = false;
	protected boolean loadingGlobal = false;

	protected List<OESearchBilltoCustomer> branchResults = null;
	protected List<OESearchBilltoCustomer> globalResults = null;
	protected SearchResultException branchErr = null;
	protected SearchResultException globalErr = null;

	public OECustomerSearchManager(String text, String branch, WidgetData widgetData) {
		this.text = text;
		this.branch = branch == null ? "" : branch;
		if (widgetData != null && widgetData.getId() != null) {
			quickWidgetID = widgetData.getId();
		}
	}

	/**
	 * Starts the branch query on a background thread; it starts the global query itself when
	 * the branch query finds little.
	 */
	public void runQuery() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				startSearch();
			}
		}, "OECustomerSearch-" + text);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Stops queries not yet started from running; readers then get empty results.
	 */
	public void abort() {
		abort = true;
	}

	protected void startSearch() {
		synchronized (this) {
			if (loadingBranch) {
				return;
			}
			loadingBranch = true;
		}

		List<OESearchBilltoCustomer> res = null;
		SearchResultException err = null;
		if (!abort) {
			try {
				OECustomerSearchResult r = CounterSalesTools.selectCustomer(text, 0, branch, quickWidgetID);
				res = r.getCustomerList();
			}
			catch (SearchResultException e) {
				err = e;
			}
		}

		boolean runBoth;
		synchronized (this) {
			branchErr = err;
			branchResults = res == null ? new ArrayList<OESearchBilltoCustomer>() : res;
			notifyAll();
			// Fewer than 20 branch hits with no error also run the all-customer query.
			runBoth = branchResults.size() < 20 && branchErr == null;
		}

		if (runBoth) {
			startGlobalSearch();
		}
	}

	protected void startGlobalSearch() {
		if (!loadingBranch) {
			runQuery();
		}

		synchronized (this) {
			while (branchResults == null) {
				try {
					wait();
				}
				catch (InterruptedException ignore) {
				}
			}
			if (globalResults != null || loadingGlobal) {
				return;
			}
			loadingGlobal = true;
		}

		List<OESearchBilltoCustomer> res = null;
		SearchResultException err = null;
		if (!abort) {
			try {
				res = CounterSalesTools.selectCustomer(text, 2, "", quickWidgetID).getCustomerList();
			}
			catch (SearchResultException e) {
				err = e;
			}
		}

		synchronized (this) {
			globalErr = err;
			globalResults = res == null ? new ArrayList<OESearchBilltoCustomer>() : res;
			notifyAll();
		}
	}

	/**
	 * @return the customers active in the branch, waiting for the branch query to finish
	 */
	public ArrayList<OESearchBilltoCustomer> getBranchResults() throws SearchResultException {
		synchronized (this) {
			if (!loadingBranch) {
				runQuery();
			}
			while (branchResults == null) {
				try {
					wait();
				}
				catch (InterruptedException e) {
					return new ArrayList<OESearchBilltoCustomer>();
				}
			}
			if (branchErr != null) {
				throw branchErr;
			}
			return new ArrayList<OESearchBilltoCustomer>(branchResults);
		}
	}

	/**
	 * @return all customers found, starting the global query if the branch query did not, and
	 *         waiting for it to finish
	 */
	public ArrayList<OESearchBilltoCustomer> getGlobalResults() throws SearchResultException {
		boolean start;
		synchronized (this) {
			start = globalResults == null && !loadingGlobal;
		}
		if (start) {
			startGlobalSearch();
		}
		synchronized (this) {
			while (globalResults == null) {
				try {
					wait();
				}
				catch (InterruptedException e) {
					return new ArrayList<OESearchBilltoCustomer>();
				}
			}
			if (globalErr != null) {
				throw globalErr;
			}
			return new ArrayList<OESearchBilltoCustomer>(globalResults);
		}
	}

	/**
	 * Results of a popup tab: 0 the branch, 1 all.
	 */
	public ArrayList<OESearchBilltoCustomer> getDataSet(int index) throws SearchResultException {
		if (index <= 0) {
			return getBranchResults();
		}
		return getGlobalResults();
	}

	public String[] getTabs() {
		return new String[] { "Active in Branch " + branch, "All Customers" };
	}

	/**
	 * @return true while the branch query has started but not answered yet
	 */
	public synchronized boolean isLoadingBranch() {
		return loadingBranch && branchResults == null;
	}

	public synchronized boolean isInBranchResult(OESearchBilltoCustomer cus) {
		if (branchResults == null || cus == null) {
			return false;
		}
		String id = cus.getCustomer().getId();
		for (OESearchBilltoCustomer bt : branchResults) {
			if (bt.getCustomer().getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean isInBranchResult(OESearchShiptoCustomer cus) {
		if (branchResults == null || cus == null) {
			return false;
		}
		String id = cus.getCustomer().getId();
		for (OESearchBilltoCustomer bt : branchResults) {
			if (bt.isAlsoShipto() && bt.getCustomer().getId().equals(id)) {
				return true;
			}
			for (OESearchShiptoCustomer st : bt.getShiptoList()) {
				if (st.getCustomer().getId().equals(id)) {
					return true;
				}
			}
		}
		return false;
	}
}
