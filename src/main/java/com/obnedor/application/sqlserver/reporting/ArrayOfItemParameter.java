package com.obnedor.application.sqlserver.reporting;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The report parameters a GetItemParameters call answers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfItemParameter", propOrder = { "itemParameter" })
public class ArrayOfItemParameter {

	@XmlElement(name = "ItemParameter", nillable = true)
	protected List<ItemParameter> itemParameter;

	public List<ItemParameter> getItemParameter() {
		if (itemParameter == null) {
			itemParameter = new ArrayList<ItemParameter>();
		}
		return itemParameter;
	}
}
