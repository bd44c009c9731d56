/*
 * Collects the criteria for an A/R inquiry in a dialog and returns them to the caller as one
 * delimited string. The constructor parses any previous criteria string. initContent builds the
 * fields, and frameOpened then fills them from that string through setData. The OK and Cancel
 * buttons set RETURN_OK and close the window. getReturnValue then either checks the chosen
 * branches against the allowed list and builds a new 15-value string, or, after Cancel, rebuilds
 * the string from the previous criteria.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ARInquirySelectionInput extends ContentPane implements ActionListener
{
	/**
	 * Set by actionPerformed (true for OK, false for Cancel) and read by getReturnValue.
	 * getReturnValue sets it back to false whenever it returns an empty string.
	 */
	protected boolean RETURN_OK;

	protected InputField orderID;
    protected InputField customerPO;
    protected InputField inSalesPerson;
    protected InputField outSalesPerson;
    protected InputField invoiceStatus;
    protected DateInput startDate;
    protected DateInput endDate;
    protected DateInput paymentStartDate;
    protected DateInput paymentEndDate;
    protected NumberInput minAmount;
    protected NumberInput maxAmount;
    protected NumberInput minPayAmount;
    protected NumberInput maxPayAmount;
    protected BranchInputField brInput;

	/**
	 * The previous criteria, parsed from the constructor string. Value n of attribute 1 feeds the
	 * field that getReturnValue writes at position n, so the read and write positions must stay in
	 * step.
	 */
	protected EDynArray criteria;
	/**
	 * Branches the user may select. The one-argument constructor passes an EDynArray built from an
	 * empty string.
	 */
	protected EDynArray validBranches;

	public ARInquirySelectionInput(String prevCriteria)
	{
		this(prevCriteria, new EDynArray(""));
	}


	public ARInquirySelectionInput(String prevCriteria, EDynArray branches)
	{
		criteria = new EDynArray(prevCriteria);
		validBranches = new EDynArray(branches);
	}


	/**
	 * Only the commands "OK" and "Cancel" are handled. Any other command leaves RETURN_OK and the
	 * window unchanged.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		if (ev.getActionCommand().equals("OK"))
		{
			RETURN_OK = true;
			closeWindow();
		}
		if (ev.getActionCommand().equals("Cancel"))
		{
			RETURN_OK = false;
			closeWindow();
		}
	}


	/**
	 * The input fields are read only after initContent has created them, so the saved criteria are
	 * loaded here rather than in the constructor.
	 */
	public void frameOpened(EclipseFrameEvent ev)
	{
		setData();
	}


	/**
	 * There are three outcomes. OK with allowed branches returns the new criteria. OK with a
	 * disallowed branch shows an error and returns "". Cancel returns the previous criteria if
	 * there were any, and otherwise returns "".
	 */
	public String getReturnValue()
	{
		if( RETURN_OK )
		{
			EDynArray branches = brInput.getSelectedBranches();
			String badList = "";
			// Unless validBranches compares equal to "", each selected branch is looked up in it.
			// For example, with selected branches A, B and C, where only A is allowed, badList
			// becomes "B, C".
			if( ! validBranches.equals("") )
			{
				int num_brs = branches.dcount(1);
				for( int i = 0 ; i < num_brs ; i++ )
				{
					String br = branches.get(i + 1).toString();
					if( validBranches.locate(br, 1) < 0 )
						if( badList.equals("") )
							badList = br;
						else
							badList += (", " + br);
				}
			}

			if( badList.equals("") )
			{
				String s = orderID.getID() + "\u00fd" +
                           startDate.getDisplayString() + "\u00fd" +
                           endDate.getDisplayString() + "\u00fd" +
                           paymentStartDate.getDisplayString() + "\u00fd" +
                           paymentEndDate.getDisplayString() + "\u00fd" +
                           minAmount.getID() + "\u00fd" +
                           maxAmount.getID() + "\u00fd" +
                           brInput.getDisplayString() + "\u00fd" +
                           branches.lower(1) + "\u00fd" +
                           customerPO.getDisplayString() + "\u00fd" +
                           minPayAmount.getID() + "\u00fd" +
                           maxPayAmount.getID() + "\u00fd" +
                           inSalesPerson.getID() + "\u00fd" +
                           outSalesPerson.getID() + "\u00fd" +
                           invoiceStatus.getDisplayString();


				return s;
			}
			else
			{
				String msg = "You're not authorized for branch(es) " + badList;
				// After the error, control falls through to the final lines, so the caller gets ""
				// and RETURN_OK is cleared.
				EclipseOptionPane.showErrorMessage("shouldShowPane", this, msg, "");
			}
		}
		else
			if( criteria.dcount() > 0 )
			{
				// Loading the previous criteria back into the fields discards any edits made
				// before Cancel. The string built below therefore reproduces the old criteria in
				// the same 15-value layout.
				setData();			// reset data to the previous criteria
				EDynArray branches = brInput.getSelectedBranches();

				String s = orderID.getID() + "\u00fd" +
		                   startDate.getDisplayString() + "\u00fd" +
		                   endDate.getDisplayString() + "\u00fd" +
		                   paymentStartDate.getDisplayString() + "\u00fd" +
		                   paymentEndDate.getDisplayString() + "\u00fd" +
		                   minAmount.getID() + "\u00fd"+
		                   maxAmount.getID()+"\u00fd" +
		                   brInput.getDisplayString() + "\u00fd" +
                           branches.lower(1) + "\u00fd" +
                           customerPO.getDisplayString() + "\u00fd" +
                           minPayAmount.getID() + "\u00fd" +
                           maxPayAmount.getID() + "\u00fd" +
                           inSalesPerson.getID() + "\u00fd" +
                           outSalesPerson.getID() + "\u00fd" +
                           invoiceStatus.getDisplayString();

			    return s;

			}

		RETURN_OK = false;
		return "";
	}

	public void initContent()
	{
		setLayout(new BorderLayout());

		orderID = new InputField("orderID", new Validation("", "MCU"), 15, true);
		orderID.setPreferredWidth(15);
		customerPO = new InputField("customerPO", new Validation("", "MCU"), 15, true);
		// Both salesperson fields use the same lookup validation, with a width of 12.
		inSalesPerson = new InputField("inside sales person", new Validation("S:VERF.USER.ID", "MCU"), 12, true);
		outSalesPerson = new InputField("outside sales person", new Validation("S:VERF.USER.ID", "MCU"), 12, true);
		invoiceStatus = new InputField("invoiceStatus", new ControlValidation("VALID.USER.INV.STATUSES",
			   													   1, 2, 10, 10), 15, true);
		startDate = new DateInput("start date");
		endDate = new DateInput("end date");
		paymentStartDate = new DateInput("payment start date");
		paymentEndDate = new DateInput("payment end date");
		minAmount = new NumberInput("minAmount", 2, 0, true);
		maxAmount = new NumberInput("maxAmount", 2, 0, true);
		// The amount bounds accept negative values, so the search can cover credit balances.
		minAmount.setNegativesAllowed(true);
		maxAmount.setNegativesAllowed(true);
		minPayAmount = new NumberInput("minPayAmount", 2, 0, true);
		maxPayAmount = new NumberInput("minPayAmount", 2, 0, true);
		minPayAmount.setNegativesAllowed(true);
		maxPayAmount.setNegativesAllowed(true);

		brInput = new BranchInputField("Branch", 20, true, false);
		brInput.setNullsAllowed(true);

		// The rows appear in the order they are added here, which differs from the order of the
		// values in the returned string.
		InputPanel p = new InputPanel();
		p.add("Order ID", orderID);
		p.add("Customer P/O#", customerPO);
		p.add("Inside Sales Person", inSalesPerson);
		p.add("Outside Sales Person", outSalesPerson);
		p.add("Invoice Status", invoiceStatus);
		p.add("Start Date", startDate);
		p.add("End Date", endDate);
		p.add("Start Payment Date", paymentStartDate);
		p.add("End Payment Date", paymentEndDate);
		p.add("Minimum Amount", minAmount);
		p.add("Maximum Amount", maxAmount);
		p.add("Minimum Payment Amount", minPayAmount);
		p.add("Maximum Payment Amount", maxPayAmount);
		p.add("Branch/Territory", brInput);

		p.setBorder(BorderFactory.createTitledBorder(""));
		add(p, BorderLayout.NORTH);

		EButton ok = new EButton("ok", "OK");
		EButton cancel = new EButton("cancel", "Cancel");
		ok.setMnemonic('O');
		cancel.setMnemonic('C');
		ok.addActionListener(this);
		cancel.addActionListener(this);
		JPanel buttonpanel = new JPanel();
		buttonpanel.add(ok);
		buttonpanel.add(cancel);
		add(buttonpanel, BorderLayout.SOUTH);

       setTitle("A/R Inquiry Selection Criteria");
		pack();
	}


	/**
	 * Fills every field from attribute 1 of criteria. The branch field receives both its display
	 * text (value 8) and its ID list (value 9), so getSelectedBranches reflects the saved branches
	 * afterwards.
	 */
	protected void setData()
	{
		orderID.setValue(criteria.get(1, 1));
		customerPO.setValue(criteria.get(1, 10));
		inSalesPerson.setValue(criteria.get(1, 13));
		outSalesPerson.setValue(criteria.get(1, 14));
		invoiceStatus.setValue(criteria.get(1, 15));
		startDate.setValue(criteria.get(1, 2));
		endDate.setValue(criteria.get(1, 3));
		paymentStartDate.setValue(criteria.get(1, 4));
		paymentEndDate.setValue(criteria.get(1, 5));
		minAmount.setValue(criteria.get(1, 6));
		maxAmount.setValue(criteria.get(1, 7));
		minPayAmount.setValue(criteria.get(1, 11));
		maxPayAmount.setValue(criteria.get(1, 12));
		brInput.setDisplayString(criteria.toString(1, 8));
		brInput.setID(criteria.toString(1, 9));
	}

}
