package com.intuit.dms.framework.domainobjects.system;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A print request for a document type, answered with the forms and document ids to print and the
 * number of copies.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "printer")
public class Printer {

	/**
	 * The documents the host prints.
	 */
	public enum DocumentTypes {
		Sales_ShipTicket
	}

	private DocumentTypes documentType;
	private int numberCopies;
	private String form;
	private String documentID;

	public Printer() {
	}

	public void setDocumentType(DocumentTypes documentType) {
		this.documentType = documentType;
	}

	public int getNumberCopies() {
		return numberCopies;
	}

	public void setNumberCopies(int numberCopies) {
		this.numberCopies = numberCopies;
	}

	public String getForm() {
		return form;
	}

	public String getDocumentID() {
		return documentID;
	}
}
