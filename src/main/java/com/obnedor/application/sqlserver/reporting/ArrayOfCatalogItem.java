package com.obnedor.application.sqlserver.reporting;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The catalog items a ListChildren call answers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCatalogItem", propOrder = { "catalogItem" })
public class ArrayOfCatalogItem {

	@XmlElement(name = "CatalogItem", nillable = true)
	protected List<CatalogItem> catalogItem;

	public List<CatalogItem> getCatalogItem() {
		if (catalogItem == null) {
			catalogItem = new ArrayList<CatalogItem>();
		}
		return catalogItem;
	}
}
