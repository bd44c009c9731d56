/*
 * Holds the credit card details for one generation of an order and moves them between the screen
 * and the server. initData calls JAVA.SOE.CREDIT.INFO.INIT to fill the card list, customer rows,
 * required fields and flags, then loadCardData either loads the default card or shows the card
 * chooser, reloading when F10 switches the list mode. In Element or EPA mode, a card comes from a
 * browser, a TriPos or EPA capture, or createPaymentAccount, and setCreditCardInfo copies the
 * account into the fields. fileIt and saveToCustomer validate with checkData, build the slot array
 * through loadPasser and the additional components, and send it to JAVA.SOE.CREDIT.UPD through
 * doUpdate. The shared fields include c_mode, f10_button_hit, element_ref, elementAccount,
 * paymentAccBranch and initSubmType.
 */
package com.obnedor.addon.creditcard;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.element.ElementAccountManager;
import com.obnedor.addon.creditcard.element.ElementBrowser;
import com.obnedor.addon.creditcard.element.TriPosTransaction;
import com.obnedor.addon.creditcard.epa.EPABrowser;
import com.obnedor.addon.creditcard.epa.EPATransaction;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Array;

public class OrderCreditCard extends CreditCard
{
	/**
	 * Used as the logger name and passed to the error dialog as the source class.
	 */
	private static final String CLASS_NAME = OrderCreditCard.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	/**
	 * Stores the order context. The account manager is keyed by the order-level reference "L~"
	 * plus the order ID, the same form that createPaymentAccount and setEpaPaymentAccount build.
	 */
	public OrderCreditCard(ContentPane parent_pane, Ledger order, int gen, Entity entity, boolean view_only)
	{
		super(parent_pane);

		this.order = order;
		this.gen = gen;
		this.entity = entity;
		this.view_only = view_only;
		account_manager = new ElementAccountManager("L~" + order.getID());
	}

	/**
	 * Loads card data without a default screen whose menus need refreshing.
	 */
	public void initData()
	{
		initData(null);
	}

	/**
	 * Fills the card fields from the server and picks a card. cc_default is kept only in Element
	 * or EPA mode, and its menu states are refreshed after each load.
	 */
	public void initData(CreditCardDefault2 cc_default)
	{
		boolean cardChosen = false;

		// Repeats until a card is chosen; pressing F10 in the card list makes loadCardData return
		// false, so the list is shown again with the next c_mode. An exception shows the error
		// dialog once and ends the loop.
		do
		{
			try
			{
				String ordered_by = order.getField(Ledger.ORDERED_BY);
				int pos = Tools.locate(ordered_by, entity.getField(Entity.AUTH_NAMES), 1, 1);

				// c_mode returns to 0 (order cards) when the order has no ordered-by value or that
				// value appears in the entity's authorized names, where a positive position means
				// it was found. Otherwise the mode stays as left by the previous pass, such as
				// after F10 cycling.
				if (ordered_by.equals("") || pos > 0)
					c_mode = 0;

				// The subroutine takes 12 arguments: 0 to 2 and 9 to 11 are inputs, and the card
				// data comes back in 3 to 6, 8 and 9.
				OESubroutine subr = new OESubroutine(order, "JAVA.SOE.CREDIT.INFO.INIT", 12, false);
				subr.setArg(0, order.getID());
				subr.setArg(1, Integer.toString(gen));
				subr.setArg(2, getCCID());

				// Mode 0 is sent as an empty value instead of the number.
				if (c_mode == 0)
				{
					subr.setArg(9, "");
				}
				else
				{
					subr.setArg(9, c_mode);
				}

				subr.setArg(10, ordered_by);
				subr.setArg(11, useEpa);
				subr.call();

				// The server may return a different mode. It is read back so the chooser title and
				// F10 cycling start from it.
				c_mode = Tools.uniInt(subr.getArg(9));
				clist = new EDynArray(subr.getArg(3));
				cards = new EDynArray(subr.getArg(4));
				cn_info = new EDynArray(subr.getArg(5));
				required_info = new EDynArray(subr.getArg(6));

				// Flag positions: 1 means a card exists, 2 means a default card exists, 3 means
				// the original account should be remembered.
				EDynArray flags = new EDynArray(subr.getArg(8));
				has_cc = flags.toBoolean(1);
				has_default = flags.toBoolean(2);
				use_original_account = flags.toBoolean(3);

				// Element and EPA always treat the card as present, whatever the server flag says.
				if (useElement || useEpa)
				{
					has_cc = true;
					this.cc_default = cc_default;
				}

				cardChosen = loadCardData();

				if (cc_default != null)
					cc_default.setMenuEnabledStatuses();

				// Fills the address and zip from the customer only after a card was actually
				// chosen.
				if ((useElement || useEpa) && cardChosen)
					checkSetAddress();
			}
			catch (Exception e)
			{
				String msg = "Error encountered when attempting to call \"JAVA.SOE.CREDIT.INFO.INIT\".";
				String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
				// break ends the loop after one error dialog, so a failing subroutine is not
				// called again and again.
				break;
			}
		}
		while (!cardChosen);
	}

	/**
	 * Description: Open the Element browser for the current credit card
	 * @param swipe - Indicate if the browser should be opened to swipe a card
	 */
	public void openBrowser(boolean swipe)
	{
		// The address override list uses slot 1 for the card holder, slot 2 for the street address
		// and slot 3 for the zip code.
		ElementBrowser browser = new ElementBrowser(parent_pane, account_manager);

		// Create a list with the implicated address data
		EDynArray addrOvrd = new EDynArray();
		addrOvrd.set(1, card_holder.getID());
		addrOvrd.set(2, address.getID());
		addrOvrd.set(3, zip_code.getID());

		EDynArray result = browser.createPaymentAccount(swipe, addrOvrd);
		// A null result leaves every card field unchanged.
		if (result == null)
			return;

		setCreditCardInfo(result);
	}

	/**
	 * Description: Open the EPA browser for the current credit card
	 */
	public void openEPABrowser()
	{

		// Prefers a branch already set by an earlier browser or capture through setCreditCardInfo.
		String branch = paymentAccBranch;
		if (branch.isEmpty())
		{
			//the branch for the payment account has not yet been set
			//use the home branch of the customer
			Entity customer = new Entity(cn_info.toString(1, 1));
			branch = customer.getField(Entity.HOME_BR).toString();
		}

		EPABrowser browser = new EPABrowser(parent_pane, branch);

		// Create a list with the implicated address data
		EDynArray addrOvrd = new EDynArray();
		addrOvrd.set(1, card_holder.getValue().get(1).toString());
		addrOvrd.set(2, 1, address.getValue().get(1).toString());
		addrOvrd.set(3, 1, zip_code.getValue().get(1).toString());

		// The result is read as slots 1 to 5 (type, number, expiry, account ID, branch) by
		// setCreditCardInfo.
		EDynArray result = browser.createPaymentAccount();
		if (result == null)
			return;

		setCreditCardInfo(result);
	}

	/**
	 * Description: Captures a card through TriPos and sets the proper
	 * fields with the newly created payment account.
	 */
	public void enableTriPosCapture()
	{
		// Create the necessary data to create a new credit card profile
		EDynArray passer = new EDynArray();
		// The slot numbers match loadPasser: 1 is the order ID, 9 the holder, 10 the zip and 11
		// the address.
		passer.set(1, order.getID());
		passer.set(9, card_holder.getID());
		passer.set(10, zip_code.getID());
		passer.set(11, address.getID());

		// Create the TriPos Transaction and initialize the chip and pin window,
		// which will allow us to accept card payment
		TriPosTransaction elementTriPos = new TriPosTransaction(passer, parent_pane, account_manager);

		String triposResp = elementTriPos.executeChipAndPinPaymentAcc();

		// Success needs both the transaction flag and a response that does not begin with "Error".
		// A failed capture with an empty response shows nothing.
		if (elementTriPos.isSuccessful() && !triposResp.startsWith("Error"))
		{

			EDynArray accountInfo = getAccountInfo(elementTriPos.getBranch(),
					elementTriPos.getPaymentAccountId(), account_manager.getReference());

			if (accountInfo != null)
			{
				// Row 1 of the account query holds the type in field 2, the number in field 3, and
				// the expiry in fields 4 and 5. For example, "12" and "27" join into "1227".
				String exp_date = accountInfo.get(1, 4).toString() + accountInfo.get(1, 5).toString();
				String ccard_no = accountInfo.get(1, 3).toString();

				EDynArray result = new EDynArray();
				result.set(1, accountInfo.get(1, 2).toString());
				// Keeps only the last four characters, so "4111111111111111" becomes "1111".
				result.set(2, ccard_no.substring(ccard_no.length() - 4, ccard_no.length()));
				result.set(3, exp_date);
				result.set(4, elementTriPos.getPaymentAccountId());
				result.set(5, elementTriPos.getBranch());
				// Slot 6 becomes the initial submission type through setCreditCardInfo, and fileIt
				// later sends it in slot 37.
				result.set(6, "1");

				setCreditCardInfo(result);
			}
		}
		else if (!triposResp.isEmpty())
		{
			EclipseOptionPane.showErrorMessage("save_cc_info", parent_pane, triposResp, parent_pane.getTitle());
		}
	}

	/**
	 * Description: Captures a card through EPA and sets the proper
	 * fields with the newly created payment account.
	 * @param isCardPresent indicates if the card is present or not
	 */
	public void enableEPACapture(boolean isCardPresent)
	{
		// If the card is not present, open the EPA browser
		if (!isCardPresent)
		{
			// Without the card present, the account is entered in the EPA browser instead of
			// through a capture.
			openEPABrowser();
		}
		else
		{
			// Create the necessary data to create a new credit card profile
			EDynArray passer = new EDynArray();
			passer.set(9, card_holder.getID());
			passer.set(10, zip_code.getID());
			passer.set(11, address.getID());

			// Create the EPA Transaction and initialize, which will allow us to accept card payment
			EPATransaction epaCapture = new EPATransaction(passer, parent_pane, account_manager, isCardPresent);
			String epaResp = epaCapture.executeChipAndPinPaymentAcc();

			// Any response that contains "Error" anywhere counts as a failure.
			if (epaCapture.isSuccessful() && !epaResp.contains("Error"))
			{
				// For EPA the last four characters of the payment account ID are shown as the card
				// number. A "1" for slot 6 is not set here.
				String ccard_no = epaCapture.getPaymentAccountId().toString();

				EDynArray result = new EDynArray();
				result.set(1, epaCapture.getCreditCardType());
				result.set(2, ccard_no.substring(ccard_no.length() - 4, ccard_no.length()));
				result.set(3, epaCapture.getExpirationDate());
				result.set(4, epaCapture.getPaymentAccountId());
				result.set(5, epaCapture.getBranch());

				setCreditCardInfo(result);
			}
			else if (!epaResp.isEmpty())
			{
				EclipseOptionPane.showErrorMessage("save_cc_info", parent_pane, epaResp, parent_pane.getTitle());
			}
		}
	}

	/**
	 * Description: Set the credit card information in the GUI
	 * @param data Credit card data of the payment account
	 */
	private void setCreditCardInfo(EDynArray data)
	{
		// Now, set all the card information
		card_type.setValue(data.toString(1));
		String element_card = data.toString(2);
		card_number_sv.setValue(element_card);
		card_number.setValue(maskCardID(element_card));
		expire_date.setValue(data.toString(3));
		elementAccount = data.toString(4);

		// Also, set the reference from the payment account (and required flags)
		element_ref = account_manager.getReference();
		// With new_card false, checkData stops asking for a payment account to be created, and
		// fileIt's empty-number shortcut applies again.
		new_card = false;

		if (cc_default != null)
			cc_default.setMenuEnabledStatuses();

		setPaymentAccBranch(data.toString(5));
		setInitialSubmType(data.toString(6));
	}

	/**
	 * Description: Get Account Info
	 * @param paymentAccBranch The branch the account is stored in
	 * @param paymentAccId The ID of the pay acc that is being looked up
	 * @param accontReference The reference to use for this payment account
	 * @return Account info (or null)
	 */
	private EDynArray getAccountInfo(String paymentAccBranch, String paymentAccId, String accontReference)
	{
		// The array that will hold all the account information (if found)
		EDynArray accountInfo = null;

		// The dynamic array that will store payment account info
		EDynArray ccInfo = new EDynArray();
		ccInfo.set(1, paymentAccBranch);
		ccInfo.set(11, accontReference);

		// The query parameters used to search for the saved credit card
		EDynArray queryData = new EDynArray();
		queryData.set(1, paymentAccId);

		try
		{
			// Call the subroutine that returns all the credit card information
			EclipseSubroutine subr = new EclipseSubroutine("ECC.DO.ACCOUNTQUERY", 7);
			subr.setArg(3, ccInfo);
			subr.setArg(4, queryData);
			subr.call();

			String errMsg = subr.getArg(0);

			if (errMsg.equals(""))
			{
				ccInfo = new EDynArray(subr.getArg(3));
				// A count that is not numeric throws here and ends in the setup-error dialog
				// below.
				int accountCount = Integer.parseInt(subr.getArg(5).toString());

				if (accountCount > 1)
				{
					// There was more than one account found
					EclipseOptionPane.showErrorMessage("COUNT_ERROR", parent_pane, "Error: More than one account was found");
				}
				else
				{
					accountInfo = new EDynArray(subr.getArg(6));
				}
			}
			else
			{
				EclipseOptionPane.showErrorMessage("QEURY_ERROR", parent_pane, errMsg);
			}
		}
		catch (Exception e)
		{
			EclipseOptionPane.showErrorMessage("QUERY_ERROR", parent_pane, "Error Setting Up Element Session");
			LOGGER.error("Error Setting Up Element Session", e);
		}

		return accountInfo;
	}

	/**
	 * Sent as argument 2 of the init call. This class sends an empty ID, and a subclass can
	 * override it to supply one.
	 */
	protected String getCCID()
	{

		return "";
	}

	/**
	 * Card-number entry is not used in Element or EPA mode, so focus goes to the card holder
	 * instead.
	 */
	protected void setInitialFocus()
	{
		if (!useElement && !useEpa)
		{
			requestFocusOnInputField(card_number);
		}
		else
		{
			requestFocusOnInputField(card_holder);
		}
	}

	/**
	 * Returns false only when the chooser was closed with F10, which tells initData to reload with
	 * the advanced c_mode. Otherwise it returns true.
	 */
	protected boolean loadCardData()
	{
		if (has_default && !list_cards && !f10_button_hit)
		{
			// Slot 2 of cards holds the default card.
			card = cards.get(2);

			loadCard(card);

			setVisibility(has_cc);

			// The additional components end at the array's length or at the first null entry,
			// whichever comes first.
			for (int i = 0; i < Array.getLength(cc_additional) && cc_additional[i] != null; i++)
			{
				cc_additional[i].loadCard(card);
				cc_additional[i].setVisibility(has_cc);
			}

			choose_default = true;
			if (useElement || useEpa)
				new_card = false;

			if (use_original_account)
			{
				// Field 16 of the default card is remembered so fileIt can delete it when a
				// different account is filed.
				original_account = card.toString(1, 16);
			}

			setInitialFocus();
		}
		else
		{
			if (!view_only)
				clearCVVID();

			// The chosen row is kept in the field pos so finalCardCheck can tell whether the
			// default row was picked.
			pos = chooseCard();

			if (CardListEvent.F10.getValue() == pos)
			{
				// The flag is reset so the next chooser display is not immediately treated as
				// another F10.
				f10_button_hit = false;
				return false;
			}

			choose_default = false;
			list_cards = false;
			setInitialFocus();
		}

		return true;
	}

	@Override
	protected void verifyCardNumber(String old_card_number)
	{
		// The address and zip are filled from the customer before the base number check runs.
		checkSetAddress();
		super.verifyCardNumber(old_card_number);
	}

	public void checkSetAddress()
	{
		// Runs when either value is empty, and checkAddress then overwrites both.
		if (address.getID().equals("") || zip_code.getID().equals(""))
		{
			checkAddress();
		}
	}

	/**
	 * A chosen default card always counts as present. Otherwise both a saved number and a holder
	 * name are needed.
	 */
	public boolean isNull()
	{
		if (choose_default)
			return false;

		if ((card_number_sv.getID().length() > 0) && (card_holder.getID().length() > 0))
		{
			return false;
		}

		return true;
	}

	protected void finalCardCheck()
	{
		// The CVV prompt is skipped for the default card, whether it was loaded automatically or
		// picked as row 1.
		if (!choose_default && !(has_default && (pos == 1)))
			promptForCVVID(order.getField(Ledger.CVV_ID));
	}

	/**
	 * The CVV is never asked for when there is no card or the view is read-only.
	 */
	public void promptForCVVID(String current_cvvid)
	{
		String cvv_id;

		if (!has_cc || view_only)
			return;

		EDynArray res = EclipseOptionPane.showInputDialog("CVV_ID", parent_pane, "Enter Card Verification Value ID:",
				"Card Verification Value ID", current_cvvid, 5);
		cvv_id = res.toString(1);

		if (cvv_id.equals(""))
		{
			// clear
			if (res.get(3, 1, 1).toString().equals("0"))
			{
				order.setField(Ledger.CVV_ID, "");
			}
		}
		else if (isCVVID(cvv_id))
		{
			order.setField(Ledger.CVV_ID, res.toString(1));
		}
		else
		{
			// An invalid entry prompts again with that entry prefilled, repeating until the input
			// is valid or empty.
			promptForCVVID(cvv_id);
		}
	}

	protected void clearCVVID()
	{
		if ((order == null) || order.isViewOnly())
			return;

		if (!order.getField(Ledger.CVV_ID).equals(""))
			order.setField(Ledger.CVV_ID, "");
	}

	/**
	 * Accepts one to four digits: "123" and "1234" pass, while "12345", "12a" and "" fail.
	 */
	private boolean isCVVID(String id)
	{
		if (id.matches("[0-9]+") && (id.length() < 5))
			return true;
		else
			return false;
	}

	/**
	 * Saves without the wait flag.
	 */
	protected void doUpdate(String passer, String old_id, String save_type)
	{
		doUpdate(passer, old_id, save_type, false);
	}

	protected void doUpdate(String passer, String old_id, String save_type, boolean thread_wait)
	{
		// A read-only screen never sends updates.
		if (view_only)
			return;

		doUpdateImpl(passer, old_id, save_type);
	}

	/**
	 * Calls JAVA.SOE.CREDIT.UPD with the slot array in argument 0 and reads back the error (1),
	 * the message (4) and the updated slot array (0). Failures are shown, not thrown.
	 */
	protected void doUpdateImpl(String passer, String old_id, String save_type)
	{

		OESubroutine subr;
		String err, updMsg;
		EDynArray pass;

		try
		{
			subr = new OESubroutine(order, "JAVA.SOE.CREDIT.UPD", 6, true);
			subr.setArg(0, passer);
			subr.setArg(2, order.getID());
			subr.setArg(3, save_type);
			subr.setArg(5, useEpa);
			subr.call();

			err = subr.getArg(1);
			updMsg = subr.getArg(4);
			pass = new EDynArray(subr.getArg(0).toString());

			if (!err.equals(""))
			{
				EclipseOptionPane.showErrorMessage("update_err", parent_pane, err, parent_pane.getTitle());
				// On a server error the shown number is reset to the saved value, so the screen
				// matches what was stored.
				card_number.setID(card_number_sv.getID());
				setInitialFocus();
			}
			else if (!updMsg.equals("") && save_type.equals("CUST"))
			{
				// Messages starting with "An error occured" are shown as errors, and no Element or
				// EPA state is changed for them.
				if (updMsg.startsWith("An error occured"))
					EclipseOptionPane.showErrorMessage("update_msg", parent_pane, updMsg, parent_pane.getTitle());
				else
					EclipseOptionPane.showMessageDialog("update_msg", parent_pane, updMsg, parent_pane.getTitle());

				if (useElement || useEpa)
				{
					if (!updMsg.startsWith("An error occured"))
					{
						updatedElement = true;
						// A non-empty reference in slot 34 of the returned array replaces
						// element_ref, for example after the account is moved from the order to a
						// customer.
						if (!(pass.get(34).toString().isEmpty()))
						{
							element_ref = pass.get(34).toString();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			String msg = "Error encountered while attempting to call \"JAVA.SOE.CREDIT.UPD\".";
			String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	public void loadPasser(EDynArray passer)
	{
		// Slot layout read by the update subroutine: 1 order, 2 gen, 6 number, 7 expiry, 8 type, 9
		// holder, 10 zip, 11 and 24 address, 21 order log, 25 CVV.
		passer.set(1, order.getID());
		passer.set(2, Integer.toString(gen));
		passer.set(6, card_number_sv.getID());
		passer.set(7, expire_date.getID());
		passer.set(8, card_type.getID());
		passer.set(9, card_holder.getID());
		passer.set(10, zip_code.getID());
		passer.set(11, address.getID());
		passer.set(21, order.getLogMV());
		passer.set(24, address.getID());
		passer.set(25, order.getField(Ledger.CVV_ID));
		if (useElement || useEpa)
		{
			// Only Element and EPA send the account ID (32), the reference (34) and the
			// transaction ID (35).
			passer.set(32, elementAccount);
			passer.set(34, element_ref);
			passer.set(35, element_tid);
		}

		// If the card has no branch yet, use the payment account branch,
		// else the order's GL branch when there is no customer,
		// else the customer's home branch
		if (card.toString(1, 21).equals(""))
		{
			if (paymentAccBranch != null && !paymentAccBranch.isEmpty())
			{
				//in this case we have a branch set from the payment account browser, so use that one
				card.set(1, 21, paymentAccBranch);
			}
			else
			{
				if (card.toString(1, 1).trim().equals(""))
				{
					card.set(1, 21, order.getField(Ledger.GL_BRANCH));
				}
				else
				{
					Entity customer = new Entity(cn_info.toString(1, 1));
					String homeBranch = customer.getField(Entity.HOME_BR).toString();
					card.set(1, 21, homeBranch);
				}
			}
		}

		// Slot 36 always carries the card's branch, filled by the fallback above when it was
		// empty.
		passer.set(36, card.toString(1, 21));
	}

	/**
	 * Saves the card to the bill-to, ship-to or contact chosen in a menu. The ship-to appears only
	 * when its ID differs from the bill-to, and the contact only when a contact ID exists.
	 */
	public void saveToCustomer()
	{
		String type, cn;

		if (!checkData())
			return;

		EDynArray ids = new EDynArray("B"); // since always bill-to
		EDynArray disps = new EDynArray("Bill-To\u00fc" + cn_info.get(1, 2));

		if (!cn_info.equals(1, 1, cn_info.get(2, 1)))
		{
			ids.set(1, -1, "S");
			disps.set(1, -1, "Ship-To\u00fc" + cn_info.get(2, 2));
		}

		if (!cn_info.equals(3, 1, ""))
		{
			ids.set(1, -1, "C");
			disps.set(1, -1, "Contact\u00fc" + cn_info.get(3, 2));
		}

		MenuTableDialog mtd = new MenuTableDialog(parent_pane, "Save to Which Customer", disps, ids);
		mtd.showDialog();
		type = mtd.getSelectedID();

		// Closing the menu without a choice saves nothing.
		if ((type == null) || type.equals(""))
			return;
		else if (type.equals("B"))
		{
			cn = cn_info.toString(1, 1);
		}
		else if (type.equals("S"))
		{
			cn = cn_info.toString(2, 1);
		}
		else
			cn = cn_info.toString(3, 1);

		// References take the form L~ for the order, E~ for a customer and C~ for a contact. Only
		// an order-level account may move to a new owner. For example, "L~1001" to "E~42" passes,
		// while "E~42" to "C~7" is rejected as already saved to customer 42.
		if (useElement || useEpa)
		{
			String newElementRef;
			if (type.equals("C"))
				newElementRef = "C~" + cn.toString();
			else
				newElementRef = "E~" + cn.toString();

			String[] tokens = element_ref.split("~");
			if (!newElementRef.equals(element_ref))
			{
				if (tokens[0].equals("E"))
				{
					EclipseOptionPane.showErrorMessage("pass_already_exits", parent_pane,
							"Error: This payment account is already saved to customer " + tokens[1], parent_pane.getTitle());
					setInitialFocus();
					return;
				}
				else if (tokens[0].equals("C"))
				{
					EclipseOptionPane.showErrorMessage("pass_already_exits", parent_pane,
							"Error: This payment account is already saved to contact " + tokens[1], parent_pane.getTitle());
					setInitialFocus();
					return;
				}
				else if (!tokens[0].equals("L"))
				{
					EclipseOptionPane.showErrorMessage("invlaid_ref", parent_pane, "Invalid Refrence Number: " + element_ref, parent_pane.getTitle());
					setInitialFocus();
					return;
				}
			}
			//the account is already saved to this location
			else if (newElementRef.substring(0, 2).equals(element_ref.substring(0, 2)))
			{
				EclipseOptionPane.showErrorMessage("pass_already_exits", parent_pane,
						"Error: This payment account is already saved to customer " + tokens[1], parent_pane.getTitle());
				setInitialFocus();
				return;
			}
		}

		EDynArray passer = setPasser(cc_additional);
		// Slot 22 carries the owner type (B, S or C) and slot 23 the owner ID.
		passer.set(22, type);
		passer.set(23, cn);
		doUpdate(passer.toString(), "", "CUST");
	}

	public boolean fileIt()
	{
		return fileIt(false);
	}

	/**
	 * Saves when the number is empty (and the card is not a new Element or EPA card) or when
	 * checkData passes silently. Otherwise, checkData with the quit prompt returns true if the
	 * user agrees to quit without saving, and false if not.
	 */
	public boolean fileIt(boolean thread_wait)
	{
		boolean process = true;

		if ((card_number.getID().equals("") && !((useElement || useEpa) && new_card))
				|| checkData(false, false))
		{
			// With the save box ticked and a transaction present, EPA only sets the order-level
			// reference, while Element creates the account on the server first.
			if (useEpa && saveCCICompVisible && save_card.isSelected() && (element_tid != null)
					&& !element_tid.isEmpty())
			{
				setEpaPaymentAccount();
			}
			else if (useElement && !useEpa && saveCCICompVisible && save_card.isSelected() && (element_tid != null) && !(element_tid.isEmpty()))
			{
				createPaymentAccount();
			}

			EDynArray passer = setPasser(cc_additional);

			// Slot 23 takes the contact ID from row 3 of the customer data.
			String cn = cn_info.toString(3, 1);
			passer.set(23, cn);
			passer.set(37, initSubmType);
			// When the default card's original account was replaced by another one, the old
			// account is deleted from the manager before saving.
			if (!original_account.equals("") && (!original_account.equals(elementAccount)))
			{
				account_manager.deleteCard(original_account, true);
				account_manager.update();
			}

			doUpdate(passer.toString(), "", "ORDER", thread_wait);
		}
		else if (checkData(true, false))
		{
			process = true;
		}
		else
		{
			process = false;
		}

		return process;
	}

	/**
	 * Creates an Element account from element_tid under the order reference. On an error it clears
	 * the transaction and the card fields so the card must be captured again.
	 */
	private void createPaymentAccount()
	{
		// Create the query array to set the proper return fields
		EDynArray cc_info = new EDynArray();
		String reference = "L~" + order.getID();
		cc_info.set(1, paymentAccBranch);
		cc_info.set(11, reference);

		try
		{
			// Create a new payment account in the element system
			EclipseSubroutine subr = new EclipseSubroutine("ECC.DO.ACCOUNTCREATETRANS", 6);
			subr.setArg(3, cc_info.toString());
			subr.setArg(4, element_tid);
			subr.call();

			String err = subr.getArg(0);

			if (!err.isEmpty())
			{
				EclipseOptionPane.showErrorMessage("create_token_err", parent_pane, err, parent_pane.getTitle());
				element_tid = "";
				card_number_sv.setValue("");
				card_number.setValue("");
				expire_date.setValue("");
				card_type.setValue("");
			}
			else
			{
				// Argument 5 returns the account ID in slot 2 and the reference in slot 3.
				EDynArray pay_acc_id = new EDynArray(subr.getArg(5));
				elementAccount = pay_acc_id.get(2).toString();
				element_ref = pay_acc_id.get(3).toString();
				initSubmType = "1";
				// The creation result carries no expiry, so an empty expiry is filled by querying
				// the new account.
				if (expire_date.getID().isEmpty())
				{
					EDynArray accountInfo = getAccountInfo(paymentAccBranch, elementAccount, reference);
					if (accountInfo != null)
					{
						String exp_date = accountInfo.get(1, 4).toString() + accountInfo.get(1, 5).toString();
						expire_date.setValue(exp_date);
					}
				}
			}
		}
		catch (Exception e)
		{
			String msg = "Error encountered while attempting to call \"ECC.DO.ACCOUNTCREATETRANS\".";
			String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * EPA accounts already exist after capture, so only the order-level reference and the
	 * submission type are set.
	 */
	private void setEpaPaymentAccount()
	{
		String reference = "L~" + order.getID();
		element_ref = reference;
		initSubmType = "1";

	}

	/**
	 * Also clears the CVV on the order (unless view-only), the Element update flag and the account
	 * ID, then clears each additional component.
	 */
	public void clear()
	{
		card_number.setValue("");
		card_number_sv.setValue("");
		card_type.setValue("");
		card_holder.setValue("");
		zip_code.setValue("");
		address.setValue("");
		expire_date.clear();
		clearCVVID();
		updatedElement = false;
		elementAccount = "";

		for (int i = 0; i < Array.getLength(cc_additional) && cc_additional[i] != null; i++)
		{
			cc_additional[i].clear();
		}
	}

	/**
	 * Every additional component must accept its authorization type. With no components the result
	 * is true.
	 */
	public boolean authTypeValid()
	{
		for (int i = 0; i < Array.getLength(cc_additional) && cc_additional[i] != null; i++)
		{
			if (!cc_additional[i].authTypeValid())
				return false;
		}

		return true;
	}

	/**
	 * Writes the main card slots first, then lets each additional component add or overwrite slots
	 * in the same array.
	 */
	protected EDynArray setPasser(CreditCardSkeleton[] cc_additional)
	{
		EDynArray passer = new EDynArray();

		loadPasser(passer);
		for (int i = 0; i < Array.getLength(cc_additional) && cc_additional[i] != null; i++)
		{
			cc_additional[i].loadPasser(passer);
		}

		return passer;
	}

	/**
	 * Customer rows are 1 bill-to, 2 ship-to and 3 contact, with columns 1 ID, 2 name, 3 zip and 4
	 * address. The option index 0, 1 or 2 plus 1 picks row 1 or 2, and 3 means Cancel. When both
	 * IDs match, row 1 is used without asking.
	 */
	protected void checkAddress()
	{
		int pos = 1;

		if (!cn_info.equals(1, 1, cn_info.get(2, 1)))
		{
			pos += EclipseOptionPane.showOptionDialog("cus_type_opt", parent_pane, "Use Zip and Address from Bill-to or Ship-to?",
					parent_pane.getTitle(), EclipseOptionPane.QUESTION_MESSAGE, new String[]
					{ "Bill-To", "Ship-To", "Cancel" }, 0);

			if (pos == 3)
				return;
		}

		if ((useElement || useEpa) && card_holder.getID().equals(""))
		{
			// The holder name is filled only in Element or EPA mode and only when it is empty.
			card_holder.setValue(cn_info.toString(pos, 2));
		}
		zip_code.setValue(cn_info.toString(pos, 3));
		address.setValue(cn_info.toString(pos, 4));
	}

	/**
	 * Reports missing data in an error dialog and never offers to quit.
	 */
	protected boolean checkData()
	{
		return checkData(false, true);
	}

	/**
	 * Collects one message per missing item and returns true when there are none. With
	 * show_exit_message, a Yes to quitting returns true, so callers must not read true as valid
	 * data.
	 */
	protected boolean checkData(boolean show_exit_message, boolean show_error_message)
	{
		boolean ok = true;
		EDynArray msg = new EDynArray();
		String exp = expire_date.getExpDateValue();
		String type = card_type.getID().trim();
		String zip = zip_code.getID().trim();
		String address = this.address.getID().trim();

		// A new Element or EPA card coming from the info screen always fails here until an account
		// is created.
		if (new_card && comingFromCCInfoScreen)
		{
			if (useEpa)
			{
				msg.set(-1, "Create an EPA Payment Account");
			}
			else if (useElement)
			{
				msg.set(-1, " Create an Element Payment Account");
			}
		}

		if (has_cc)
		{
			if (cc_additional[0] instanceof CreditAuthComponent && this instanceof AuthCreditCard)
			{
				long ccard_recvd = ((CreditAuthComponent) cc_additional[0]).getChargeAmt().getLongValue();
				// A zero charge amount is accepted only when the authorization status is "4".
				if (ccard_recvd == 0 && (!((AuthCreditCard) this).auth_stat.equals("4")))
				{
					msg.set(-1, "Enter an amount.");
				}
			}

			// Element and EPA skip the number, expiry and type checks because the payment account
			// provides those values.
			if (card_number_sv.getID().equals("") && !(useElement || useEpa))
			{
				msg.set(-1, "Enter a credit card number.");
			}

			if (!authTypeValid())
			{
				msg.set(-1, "Enter a valid authorization method.");
			}

			if (((exp.equals("")) || (exp.length() != 4)) && !(useElement || useEpa))
			{
				msg.set(-1, "Enter an expiration date.");
			}

			if (type.equals("") && !(useElement || useEpa))
			{
				msg.set(-1, "Enter a credit card type.");
			}

			if (zip.equals(""))
			{
				msg.set(-1, "Enter a zip code.");
			}

			if (address.equals(""))
			{
				msg.set(-1, "Enter a street address.");
			}

			if (card_holder.getID().equals(""))
			{
				msg.set(-1, "Enter a card holder name.");
			}

			if (!expire_date.isValidExpDate() && !(useElement || useEpa))
			{
				msg.set(-1, "Enter a valid expiration date.");
			}
		}
		else
		{
			int res;

			// Without a card, only the fields named in the required list are checked. For example,
			// a list holding "Zip Code" alone checks just the zip.
			if (!required_info.equals(""))
			{
				res = Tools.locate("Card Number", required_info, 1, 1);
				if (res > 0)
				{
					if (card_number.getID().equals(""))
					{
						msg.set(-1, "Enter a credit card number.");
					}
				}

				res = Tools.locate("Expiration Date", required_info, 1, 1);
				if (res > 0)
				{
					if (exp.equals("") || !expire_date.isValid())
					{
						msg.set(-1, "Enter an expiration date.");
					}
				}

				res = Tools.locate("Card Type", required_info, 1, 1);
				if (res > 0)
				{
					if (type.equals(""))
					{
						msg.set(-1, "Enter a credit card type.");
					}
				}

				res = Tools.locate("Card Holder Name", required_info, 1, 1);
				if (res > 0)
				{
					if (card_holder.getID().equals(""))
					{
						msg.set(-1, "Enter a card holder name.");
					}
				}

				res = Tools.locate("Zip Code", required_info, 1, 1);
				if (res > 0)
				{
					if (zip.equals(""))
					{
						msg.set(-1, "Enter a zip code.");
					}
				}

				res = Tools.locate("Street Address", required_info, 1, 1);
				if (res > 0)
				{
					if (address.equals(""))
					{
						msg.set(-1, "Enter a street address.");
					}
				}

				res = Tools.locate("Auth Code", required_info, 1, 1);
				if (res > 0)
				{
					if (cc_additional[0] instanceof CreditAuthComponent && this instanceof AuthCreditCard)
					{
						if (((CreditAuthComponent) cc_additional[0]).getAuthCode().equals(""))
						{
							msg.set(-1, "Enter an auth code.");
						}
					}
				}

				res = Tools.locate("Charge Amount", required_info, 1, 1);
				if (res > 0)
				{
					if (cc_additional[0] instanceof CreditAuthComponent && this instanceof AuthCreditCard)
					{
						if (((CreditAuthComponent) cc_additional[0]).getChargeAmt().getLongValue() == 0)
						{
							msg.set(-1, "Enter an amount.");
						}
					}
				}
			}
		}

		if (msg.equals(""))
			return true;
		else
			msg.insert(1, "To save this information you must");

		if (show_exit_message)
		{
			int result = EclipseOptionPane.showConfirmDialog("checkData", parent_pane, msg + "\nQuit Without Saving (Y/N)?",
					parent_pane.getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);

			if (result == EclipseOptionPane.YES_OPTION)
				ok = true;
			else
				ok = false;
		}
		else
		{
			if (show_error_message)
			{
				EclipseOptionPane.showErrorMessage("missing_data", parent_pane, msg.toString(), parent_pane.getTitle());
				setInitialFocus();
			}

			ok = false;
		}

		return ok;
	}

	/**
	 * F10 passes straight through. Any row at 0 or above marks the card info as not saved, a row
	 * above 0 resets the mode to order cards, and in Element or EPA mode row 0 marks a new card.
	 * With a default, row 1 is the default card.
	 */
	protected int chooseCard()
	{
		int pos = super.chooseCard();

		if (CardListEvent.F10.getValue() == pos)
			return pos;

		if (pos >= 0)
		{
			account_manager.cardInfoNotSaved();
		}

		if (pos > 0)
			c_mode = 0;

		if (has_default && (pos == 1))
			choose_default = true;
		else
			choose_default = false;

		if (useElement || useEpa)
			new_card = (pos == 0);

		return pos;
	}

	public boolean isViewOnly()
	{
		return view_only;
	}

	public void setComingFromCCInfoScreen(boolean comingFromCCInfoScreen)
	{
		this.comingFromCCInfoScreen = comingFromCCInfoScreen;
	}

	public boolean hasUpdatedElement()
	{
		return updatedElement;
	}

	/**
	 * The title depends on c_mode, and mode 0 keeps the plain title. It returns the F10 value when
	 * F10 closed the list, and the selected row otherwise.
	 */
	protected int displayChooseWindow()
	{
		String title = "Defined Payments/Credit Cards";
		String contact_id;

		switch (c_mode)
		{
			case 1:
				// The contact shown comes from this gen's ordered-by field, trimmed at '#'.
				contact_id = Tools.trim(order.getField(Ledger.ORDERED_BY, gen), '#', 1);
				title = "Defined Payments/Credit Cards for Contact " + contact_id;
				break;
			case 2:
				title = "Defined Payments/Credit Cards for Bill To/Ship To";
				break;
			case 3:
				title = "Defined Payments/Credit Cards for All Contacts";
				break;
		}

		CreditCardMenuTable mt = new CreditCardMenuTable(parent_pane, title, card_header, clist, null);
		mt.showDialog();

		if (f10_button_hit)
			return CardListEvent.F10.getValue();
		else
			return mt.getSelectedRow();
	}

	/**
	 * Adds F10 handling to the card list menu, sharing c_mode and f10_button_hit with the
	 * enclosing card.
	 */
	public class CreditCardMenuTable extends MenuTableDialog implements KeyListener
	{

		public CreditCardMenuTable(ContentPane owner, String title, EDynArray heading_info, EDynArray display_list, EDynArray id_list)
		{
			super(owner, title, heading_info, display_list, id_list);
			addKeyListener(this);
		}

		public void keyPressed(KeyEvent evt)
		{
			if (evt.getKeyCode() == KeyEvent.VK_F10)
			{
				f10_button_hit = true;

				// F10 cycles the mode 1, 2, 3 and back to 1, and 0 goes to 1, so mode 0 returns
				// only through initData or chooseCard.
				if (c_mode == 3)
					c_mode = 1;
				else
					c_mode++;

				// Closing the list lets displayChooseWindow report F10, and loadCardData then
				// returns false so initData reloads.
				closeWindow();
			}
		}
	}

	protected void setPaymentAccBranch(String branch)
	{
		paymentAccBranch = branch;
	}

	protected void setInitialSubmType(String submType)
	{
		initSubmType = submType;
	}

	/**
	 * Set only in Element or EPA mode. Its menu states are refreshed after loads and account
	 * changes.
	 */
	protected CreditCardDefault2 cc_default = null;

	protected boolean has_default;
	protected boolean view_only;
	protected boolean updatedElement = false;

	/**
	 * Names of the fields checkData requires when the order has no card.
	 */
	protected EDynArray required_info;

	protected Ledger order;

	protected int gen;

	protected EDynArray disp_info;

	/**
	 * The last row returned by the chooser, read by finalCardCheck.
	 */
	private int pos;

	protected int c_mode = 0;
	// 0 - order credit cards
	// 1 - contact credit cards
	// 2 - bill-to/ship-to credit cards
	// 3 - all credit cards
	protected boolean choose_default;
	/**
	 * Set by the F10 key handler and cleared by loadCardData once the reload has been triggered.
	 */
	protected boolean f10_button_hit = false;
	/**
	 * Filled only when the server flag asks for it. An empty value skips the deletion in fileIt.
	 */
	protected String original_account = "";
	protected boolean use_original_account = false;
	protected ElementAccountManager account_manager;

	/**
	 * "CUST" and "ORDER" match the save types passed to doUpdate, and doUpdateImpl reacts to
	 * "CUST" messages.
	 */
	public static final String CUSTOMER_SAVE = "CUST";
	public static final String ORDER_SAVE = "ORDER";
	public static final String ALL_SAVE = "ALL";
	protected Entity entity;
	protected boolean comingFromCCInfoScreen;
	private String paymentAccBranch = ""; // branch set in the element or epa browser
	/**
	 * Sent in slot 37 by fileIt. It is set to "1" after an account is created or captured.
	 */
	private String initSubmType = ""; // initial submission type for payment acc
}
