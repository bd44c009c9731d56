package com.intuit.dms.framework.domainobjects.users;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A request for a user's order history, and its answer: which orders to leave out, what to
 * include of each order and its products, and the orders found.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userHistory")
public class UserHistory {

	/**
	 * The kinds of history.
	 */
	public enum HistoryType {
		SALES
	}

	/**
	 * What to include of each sales order.
	 */
	public enum SalesOrderIncludes {
		BillToName,
		ShipToName,
		AddressOne,
		AddressTwo,
		FullAddress,
		ZipCode,
		PONumber,
		ReleaseNumber,
		PriceBranch,
		ShipBranch,
		ShipDate,
		ErrorMessages
	}

	/**
	 * What to include of each product of a sales order.
	 */
	public enum SalesProductIncludes {
		ProductDescription,
		OrderQuantity,
		ShipQuantity
	}

	/**
	 * The sales order statuses, with their one-letter codes.
	 */
	public enum SalesOrderStatus {
		Bid("B"),
		CallWhenAvail("L"),
		CallWhenComplete("C"),
		CallWhenSpecified("W"),
		Cancel("X"),
		Direct("D"),
		PickUpNow("P"),
		ShipItemComplete("M"),
		ShipWhenAvail("A"),
		ShipWhenComplete("H"),
		ShipWhenSpecified("S");

		private final String code;

		SalesOrderStatus(String code) {
			this.code = code;
		}
	}

	private String userId;
	private HistoryType historyType;
	private List<SalesOrderIncludes> salesInfoToInclude = new ArrayList<SalesOrderIncludes>();
	private List<SalesProductIncludes> salesProductInfoToInclude = new ArrayList<SalesProductIncludes>();
	/** the one-letter codes of the order statuses left out */
	private List<String> excludedOrderStatus = new ArrayList<String>();
	private List<String> excludedPrintStatus = new ArrayList<String>();
	private List<String> includedPrintStatus = new ArrayList<String>();
	private boolean allGenerations;
	private boolean excludeCreditOrder;
	private boolean excludeRFOrder;
	private List<OrderHistory> orderHistoryList = new ArrayList<OrderHistory>();

	public UserHistory() {
	}

	public UserHistory(String userId, HistoryType historyType) {
		this.userId = userId;
		this.historyType = historyType;
	}

	public List<SalesOrderIncludes> getSalesInfoToInclude() {
		return salesInfoToInclude;
	}

	public void setSalesInfoToInclude(SalesOrderIncludes[] includes) {
		salesInfoToInclude = new ArrayList<SalesOrderIncludes>(Arrays.asList(includes));
	}

	/**
	 * Includes the information, or leaves it out.
	 */
	public void setSalesIncludeValue(SalesOrderIncludes include, boolean value) {
		salesInfoToInclude.remove(include);
		if (value)
			salesInfoToInclude.add(include);
	}

	public List<SalesProductIncludes> getSalesProductInfoToInclude() {
		return salesProductInfoToInclude;
	}

	public void setSalesProductInfoToInclude(SalesProductIncludes[] includes) {
		salesProductInfoToInclude = new ArrayList<SalesProductIncludes>(Arrays.asList(includes));
	}

	public List<String> getExcludedOrderStatus() {
		return excludedOrderStatus;
	}

	public void addExcludedOrderStatus(SalesOrderStatus[] statuses) {
		for (SalesOrderStatus status : statuses)
			excludedOrderStatus.add(status.code);
	}

	public List<String> getExcludedPrintStatus() {
		return excludedPrintStatus;
	}

	public void addExcludedPrintStatus(String[] statuses) {
		excludedPrintStatus.addAll(Arrays.asList(statuses));
	}

	public void addIncludedPrintStatus(String[] statuses) {
		includedPrintStatus.addAll(Arrays.asList(statuses));
	}

	public void includeAllGenerations(boolean allGenerations) {
		this.allGenerations = allGenerations;
	}

	public void setExcludeCreditOrder(boolean excludeCreditOrder) {
		this.excludeCreditOrder = excludeCreditOrder;
	}

	public void setExcludeRFOrder(boolean excludeRFOrder) {
		this.excludeRFOrder = excludeRFOrder;
	}

	public List<OrderHistory> getOrderHistoryList() {
		return orderHistoryList;
	}
}
