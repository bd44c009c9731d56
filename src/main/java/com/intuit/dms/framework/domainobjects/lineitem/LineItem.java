package com.intuit.dms.framework.domainobjects.lineitem;

import com.intuit.dms.framework.domainobjects.product.Product;
import com.intuit.dms.framework.domainobjects.product.UnitOfMeasure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A line item of an order, with its product, quantity and item tags.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lineItem")
public class LineItem {

	private String id;
	private Product product;
	private UnitOfMeasure unitOfMeasure;
	private int quantity;
	private String labelPerSetting;
	private String itemTagList;
	private List<ItemTag> itemTags = new ArrayList<ItemTag>();
	private List<String> packingGroups = new ArrayList<String>();

	public LineItem() {
	}

	public String getId() {
		return id;
	}

	public Product getProduct() {
		return product;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getLabelPerSetting() {
		return labelPerSetting;
	}

	public String getItemTagList() {
		return itemTagList;
	}

	public List<String> getPackingGroups() {
		return packingGroups;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setUnitOfMeasure(UnitOfMeasure unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setLabelPerSetting(String labelPerSetting) {
		this.labelPerSetting = labelPerSetting;
	}

	public void setItemTags(List<ItemTag> itemTags) {
		this.itemTags = itemTags;
	}
}
