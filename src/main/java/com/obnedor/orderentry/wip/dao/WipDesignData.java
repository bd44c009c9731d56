package com.obnedor.orderentry.wip.dao;

import com.obnedor.orderentry.wip.FieldMap;
import com.obnedor.orderentry.wip.FieldMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * A work order view design: for the process, product and header views, the fields shown (in
 * order), the fields that may still be added, and the number of columns they are laid out in.
 */
public class WipDesignData {

	private final FieldMap fieldMap;
	private List<FieldMeta> onProcessItems = new ArrayList<FieldMeta>();
	private List<FieldMeta> onProductItems = new ArrayList<FieldMeta>();
	private List<FieldMeta> onHeaderItems = new ArrayList<FieldMeta>();
	private final List<FieldMeta> availProcessItems = new ArrayList<FieldMeta>();
	private final List<FieldMeta> availProductItems = new ArrayList<FieldMeta>();
	private final List<FieldMeta> availHeaderItems = new ArrayList<FieldMeta>();
	private int processLayoutColumn;
	private int productLayoutColumn;
	private int headerLayoutColumn;

	/**
	 * @param fieldMap the work order fields the design is made of
	 */
	public WipDesignData(FieldMap fieldMap) {
		this.fieldMap = fieldMap;
	}

	public List<FieldMeta> getOnProcessItems() {
		return onProcessItems;
	}

	public void setOnProcessItems(List<FieldMeta> items) {
		onProcessItems = items;
	}

	public List<FieldMeta> getOnProductItems() {
		return onProductItems;
	}

	public void setOnProductItems(List<FieldMeta> items) {
		onProductItems = items;
	}

	public List<FieldMeta> getOnHeaderItems() {
		return onHeaderItems;
	}

	public void setOnHeaderItems(List<FieldMeta> items) {
		onHeaderItems = items;
	}

	public List<FieldMeta> getAvailProcessItems() {
		return availProcessItems;
	}

	public List<FieldMeta> getAvailProductItems() {
		return availProductItems;
	}

	public List<FieldMeta> getAvailHeaderItems() {
		return availHeaderItems;
	}

	public int getProcessLayoutColumn() {
		return processLayoutColumn;
	}

	public void setProcessLayoutColumn(int column) {
		processLayoutColumn = column;
	}

	public int getProductLayoutColumn() {
		return productLayoutColumn;
	}

	public void setProductLayoutColumn(int column) {
		productLayoutColumn = column;
	}

	public int getHeaderLayoutColumn() {
		return headerLayoutColumn;
	}

	public void setHeaderLayoutColumn(int column) {
		headerLayoutColumn = column;
	}
}
