/*
 * Base for screens that void vendor payments. Subclasses supply layoutComponents, which
 * initContent calls, and use the helpers here to load bank and card-type choices and to void a
 * check range or a card payment through a back-end subroutine. voidPayments shows any error, and
 * when the subroutine returns a prompt it asks the user and reruns itself with the go-ahead flag
 * set.
 */
package com.obnedor.reports.ap;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.maintenance.control.ValidVendorCreditCardTypesSetup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class VoidVendorPayment extends ContentPane implements ActionListener, InputChangeListener
{
	public VoidVendorPayment(String title)
	{
		super(title);
	}

	public abstract void layoutComponents();

	public void initContent()
	{
		layoutComponents();
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("Close"))
		{
			//   CLOSE BUTTON
			closeWindow();
		}
	}

	protected DataValidation BankValidation()
	{
		EDynArray bank_ids = new EDynArray(); // bank  id's comes back the list
		EDynArray bank_descs = new EDynArray(); // bank descriptions come back in the list
		// Five argument slots are used: slot 0 returns bank IDs, slot 1 their descriptions and
		// slot 4 an error message.
		EclipseSubroutine sub = new EclipseSubroutine("GET.BANK", 5);

		try
		{
			sub.call();
			bank_ids = new EDynArray(sub.getArg(0)); // bank id's
			bank_descs = new EDynArray(sub.getArg(1)); // bank desc
			String err_msg = sub.getArg(4);
			// When an error message comes back, the user is told and the window is closed, yet a
			// validation is still built from whatever lists were returned.
			if (!err_msg.toString().equals(""))
			{
				EclipseOptionPane.showErrorMessage("GetBankValidation", this, err_msg);
				closeWindow();
			}

		}
		catch (Exception ex)
		{
			// If the call throws, both lists stay empty, so the returned validation has no
			// choices.
			ex.printStackTrace();
		}

		return new DataValidation(bank_ids, bank_descs);
	}

	protected DataValidation CCTypeValidation()
	{
		EDynArray valid_card_types = ValidVendorCreditCardTypesSetup.getValidCardTypes();
		return new DataValidation(valid_card_types);
	}

	protected void voidCCPayment(String bank_id, String payment_no, String void_reverse)
	{
		// A card payment is voided as a single reference, with no end check, no reuse value and
		// the go-ahead flag false.
		voidPayments(bank_id, payment_no, "", void_reverse, "", false);
	}

	protected boolean voidPayments(String bank_id, String check_id, String end_check, String void_reverse, String reuse, boolean ok_togo)
	{
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.AP.VOID.CHECK", 10);
		sub.setArg(0,bank_id);// bank_id
		sub.setArg(1,check_id);// chk#
		sub.setArg(2,end_check);
		sub.setArg(3,void_reverse);// void_reverse
		sub.setArg(4,reuse);// Reuse Ref No
		// Slot 5 is left for the error text and slot 7 for the confirmation prompt, and both are
		// read after the call.
		sub.setArg(6,ok_togo);// ok-to-go

		try
		{
			sub.call();
			String err_msg = sub.getArg(5);
			if (!err_msg.equals(""))
			{
				EclipseOptionPane.showErrorMessage("JavaAPVoidCheck", this, err_msg);
			}

			String prompt_msg =  sub.getArg(7);
			// An empty prompt means the subroutine needs no confirmation, so the void counts as
			// done even if an error message was shown above.
			if (prompt_msg.equals(""))
			{
				return true;
			}
			else
			{
				int op = EclipseOptionPane.showConfirmDialog("JavaAPVoidCheckYesNo", this, prompt_msg, getTitle(), EclipseOptionPane.YES_NO_OPTION);
				// Any answer other than NO_OPTION reruns the void with ok_togo true, and true is
				// returned here whatever the second call reports.
				if (op != EclipseOptionPane.NO_OPTION)
				{
					voidPayments(bank_id, check_id, end_check, void_reverse, reuse, true);
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Reached only after an exception, so the void is reported as not done.
		return false;

	}
}
