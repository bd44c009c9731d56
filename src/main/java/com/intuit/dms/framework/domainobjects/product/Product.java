package com.intuit.dms.framework.domainobjects.product;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A product as the line item services carry it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "product")
public class Product {

	private int id;
	private String description;
	private List<UnitOfMeasure> unitsOfMeasure = new ArrayList<UnitOfMeasure>();

	public Product() {
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public List<UnitOfMeasure> getUnitsOfMeasure() {
		return unitsOfMeasure;
	}

	public void setId(int id) {
		this.id = id;
	}
}
