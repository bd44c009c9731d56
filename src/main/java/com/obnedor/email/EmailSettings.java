package com.obnedor.email;

import com.obnedor.EDynArray;

/**
 * Holds email data and body together as a pair of dynamic arrays. Both are null until they are
 * set, and the setters store the given references as they are.
 */
public class EmailSettings {
	private EDynArray emailData;
	private EDynArray emailBody;

	/**
	 * @return the emailData
	 */
	public EDynArray getEmailData() {
		return emailData;
	}

	/**
	 * @param emailData the emailData to set
	 */
	public void setEmailData(EDynArray emailData) {
		this.emailData = emailData;
	}
	
	/**
	 * @return the emailBody
	 */
	public EDynArray getEmailBody() {
		return emailBody;
	}

	/**
	 * @param emailBody the emailBody to set
	 */
	public void setEmailBody(EDynArray emailBody) {
		this.emailBody = emailBody;
	}
}
