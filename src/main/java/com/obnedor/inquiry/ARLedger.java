/*
 * Shows the A/R ledger for a customer on top of AbstractLedgerPane, in customer mode "C" with the
 * A/R data and print subroutine names. shouldShowPane decides whether the pane may open and
 * records any limited view rights in auths. frameOpened then loads the ledger straight away when a
 * customer ID was passed in.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.CustomerValidation;

public class ARLedger extends AbstractLedgerPane
{
	public ARLedger()
	{
		this("");
	}


	public ARLedger(String cn)
	{
		this(cn, 0, false);
	}


	public ARLedger(String cn, boolean view_only)
	{
		this(cn, 0, view_only);
	}


	/**
	 * Every other constructor delegates here with an empty customer and/or view 0 and view_only
	 * false. view_only is accepted but not stored in this class.
	 */
	public ARLedger(String cn, int view, boolean view_only)
	{
		cust_id = cn;
		mode = "C";
		auths = new EDynArray("");
		default_view = view;
	}

	/**
	 *  Checks the AR Ledger authorization keys and records any limited
	 *   (home territory or home branch) view level.
	 *
	 * @param   parent The parent that is attempting to display the ContentPane
	 */
	public boolean shouldShowPane(ContentPane parent)
	{
		// Full A/R rights leave auths empty. Otherwise the home-territory key is tried before the
		// home-branch key. A granted level of 0 is raised to 1. For example, the home-branch key
		// with level 0 yields auths <2,1>=true and <2,2>=1.
		boolean ar_ok = Authorization.checkKey("AR.ALLOWED");
		int view_level = 0;
		if (!ar_ok)   // check for limited ar auths
		{
			if (!Authorization.checkKey("AR.ALLOWED.HOMETR"))
			{
				if (!Authorization.checkKey("AR.ALLOWED.HOMEBR"))
				{
					EclipseOptionPane.showErrorMessage("shouldShowPane", parent,
					"You do not have AR Ledger authorization.");
					return false;
				}
				else
				{
					view_level = Authorization.getLevel("AR.ALLOWED.HOMEBR");
					if (view_level == 0)
					{
						view_level = 1;
					}
					auths.set(2, 1, true);
					auths.set(2, 2, view_level);
				}
			}
			else
			{
				view_level = Authorization.getLevel("AR.ALLOWED.HOMETR");
				if (view_level == 0 )
				{
					view_level = 1;
				}
				auths.set(1, 1, true);
				auths.set(1, 2, view_level);
			}
		}

		return true;
	}


	public void frameOpened(EclipseFrameEvent ev)
	{
		setIDOnly(true);
		// The paging state is reset before getData("") so the load starts on page 1 with no cached
		// pages. If a remote customer is set for the user, the customer input becomes read-only.
		if (cust_id != null && ! cust_id.equals(""))
		{
			String remoteCustomerID = UserInformation.getField(Initials.REMOTE_CUSTOMER).toString();
			if( ! (remoteCustomerID == null || remoteCustomerID.equals(""))  )
			{
				customerinput.setEditable(false);
			}
			
			current_page = 1;
			last_page = 1;
			eof = false;
			pages.clear();

			getData("");
			setIDOnly(false);
		}
		entity =  "Customer :  ";
	}


	public void initSpecs()
	{
		title="A/R Ledger";
		setTitle(title);

		CustomerValidation customervalidation = new CustomerValidation();
		customerinput.setValidation(customervalidation);
		customerlabel.setText("Customer");
		customerlabel.setDisplayedMnemonic('C');
	}


	/**
	 * Matches another ARLedger only when this pane's entered customer ID is non-empty and equals
	 * that pane's cust_id.
	 */
	public boolean contentEquals(Object src)
	{
		if (src instanceof ARLedger)
		{
			ARLedger apl = (ARLedger) src;

			if (customerinput.getID().equals(""))
				return false;

			if (apl.cust_id != null && !apl.cust_id.equals("") && apl.cust_id.equals(customerinput.getID()))
				return true;
		}

		return false;
	}


	protected String getDataSubroutineName()
	{
		return "JAVA.AR.LEDGER";
	}


	protected String getPrintSubroutineName()
	{
		return "JAVA.AR.PRINT.DATA";
	}


	protected String getAdjustmentMode()
	{
		return "A/R";
	}
}
