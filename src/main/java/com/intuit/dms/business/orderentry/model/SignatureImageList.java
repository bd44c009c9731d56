package com.intuit.dms.business.orderentry.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The signature images sent with a payment, as one XML document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SignatureImageList
{
	private List<SignatureImageAttachment> signatureList = new ArrayList<SignatureImageAttachment>();

	public void setSignatureList(List<SignatureImageAttachment> signatureList) {
		this.signatureList = signatureList;
	}
}
