/*
 * Tracks cards added and deleted during an edit for one account reference. When the edit ends, it
 * asks the server to delete either the newly added cards (changes discarded) or the cards queued
 * for deletion (changes saved). Either ending clears both lists, so addCard and deleteCard must be
 * called before cardInfoNotSaved or update.
 */
package com.obnedor.addon.creditcard.element;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;

public class ElementAccountManager {

	public static final String INIT_SUBMISSION_TYPE = "1";

	protected String reference;
	protected EDynArray cardAdds;
	protected EDynArray cardDeletes;

	public ElementAccountManager(String reference) {
		this.reference = reference;
		setCardEvents();
	}

	private void setCardEvents() {
		cardAdds = new EDynArray();
		cardDeletes = new EDynArray();
	}

	public void addCard(String accountID) {
		cardAdds.append(accountID);
	}

	/**
	 * Unless forced, the server is asked whether the card may be deleted. A non-empty message is
	 * returned and the card is not queued; an empty string means it was queued.
	 */
	public String deleteCard(String accountID, boolean force_delete) {
		String errMsg = "";
		if (!force_delete) {
			EclipseSubroutine subr;
			try {
				subr = new EclipseSubroutine("ECC.CHECK.PASS.DELETE", 3);
				subr.setArg(1, accountID);
				subr.setArg(2, reference);
				subr.call();
				errMsg = subr.getArg(0);
				if (!errMsg.equals(""))
					return errMsg;
			} catch (SessionException e) {
				e.printStackTrace();
			}
		}
		cardDeletes.append(accountID);
		return "";
	}

	/**
	 * Rolls back unsaved additions by deleting every card added since the last reset.
	 */
	public void cardInfoNotSaved() {
		doCardDeletes(cardAdds);
		setCardEvents();
	}

	public void update() {
		doCardDeletes(cardDeletes);
		setCardEvents();
	}

	private void doCardDeletes(EDynArray delete_list) {
		// Nothing is sent to the server when the list is empty.
		if (delete_list.dcount() == 0)
			return;
		try {
			EDynArray ccInfo = new EDynArray();
			// The account reference goes into attribute 11 of the card info record passed to the
			// delete routine.
			ccInfo.set(11, reference);
			EclipseSubroutine subr = new EclipseSubroutine("ECC.JAVA.ACCOUNTDELETE", 3);
			subr.setArg(1, ccInfo);
			subr.setArg(2, delete_list);
			subr.call();
		} catch (SessionException e) {
			e.printStackTrace();
		}
	}

	public String getReference() {
		return reference;
	}
}
