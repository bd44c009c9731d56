package com.intuit.dms.framework.domainobjects.product;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A unit a product is sold in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "unitOfMeasure")
public class UnitOfMeasure {

	private String abbreviation;

	public UnitOfMeasure() {
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}
}
