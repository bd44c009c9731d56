package com.obnedor.application.sqlserver.reporting;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An item of the report server catalog (folder, report, data source...): its path and its type
 * name ("Folder", "Report", ...). Other elements of the item are not read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CatalogItem", propOrder = { "path", "typeName" })
public class CatalogItem {

	@XmlElement(name = "Path")
	protected String path;

	@XmlElement(name = "TypeName")
	protected String typeName;

	public String getPath() {
		return path;
	}

	public String getTypeName() {
		return typeName;
	}
}
