package com.intuit.dms.framework.domainobjects.lineitem;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A tag of a line item: a quantity packed in a packing group, with a comment.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "itemTag")
public class ItemTag {

	private int quantity;
	private String packingGroup;
	private String comment;

	public ItemTag() {
	}

	public ItemTag(int quantity, String packingGroup, String comment) {
		this.quantity = quantity;
		this.packingGroup = packingGroup;
		this.comment = comment;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getPackingGroup() {
		return packingGroup;
	}

	public String getComment() {
		return comment;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setPackingGroup(String packingGroup) {
		this.packingGroup = packingGroup;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
