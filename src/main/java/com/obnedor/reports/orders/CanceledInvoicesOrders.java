package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CanceledInvoicesOrders extends AbstractReportPane implements ItemListener {
	public CanceledInvoicesOrders() {
		super("S");
	}
		
	protected DateInput startinput, endinput;
	protected InputField productinput;
	protected BranchInputField branchinput;
	protected StartEndDateVerifier verifier;
	
	protected JRadioButton custbutton, ordnumbutton, datebutton;
	protected JRadioButton invoicebutton, ordersbutton, bothbutton;
	
	/**
	 * Null until itemStateChanged first runs; buildComponents triggers that by preselecting the
	 * defaults.
	 */
	protected String sortby, selectby;
	
	protected EDynArray getParameterList() {
		String br_disp = Tools.getBranchDisplayParameter(branchinput.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		// Nine values in fixed order: branch list before branch display, the reverse of
		// CallWhenCompleteQueue, then start, end, selection, the constant "Summary", sort,
		// selection criteria and product. With the defaults this puts "Invoices" in position 5 and
		// "Cust" in position 7.
		String temp = 	br_list + "\u00fe" + br_disp + "\u00fe" + startinput.getID() + "\u00fe" + 
						endinput.getID() + "\u00fe" + selectby + "\u00fe" + "Summary" + "\u00fe" +
						sortby + "\u00fe" + getSelectionCriteria() + "\u00fe" + productinput.getID();
		
		return new EDynArray(temp);
	}
	

	protected String getReportTitle() {
		return "Canceled Invoices/Orders Report";
	}
	
	protected String getPhantomRoutine() {
		return "SLS.PHR.CANCEL.ORDERS";
	}

	/**
	 * Fields are checked in the order branch, start date, end date. The first empty one gets the
	 * error and the focus, and product may stay empty.
	 */
	protected boolean runReportAllowed() {
		if (branchinput.getID().equals("")) {
			showErrorMsg("Branch field");
			branchinput.requestFocus();
			return false;
		} else {
			if (startinput.getID().equals("")) {
				showErrorMsg("Start Date field");
				startinput.requestFocus();
				return false;
			} else {
				if (endinput.getID().equals("")) {
					showErrorMsg("End Date field");
					endinput.requestFocus();
					return false;
				}
			}
		}

		return true;
	}

	public void showErrorMsg(String what_error) {
		// Builds a message such as "Start Date field must not be blank!" and shows it with the
		// window title.
		EclipseOptionPane.showErrorMessage("Required Field", this, what_error
				+ " must not be blank!", getTitle());
	}

	/**
	 * Recomputes both strings from every button's current state instead of reading the event. The
	 * deselect and the select event that one click produces therefore both leave the same result.
	 */
	public void itemStateChanged(ItemEvent ev) {
		if (custbutton.isSelected()) {
			sortby = "Cust";
		}

		if (ordnumbutton.isSelected()) {
			sortby = "Ord#";
		}

		if (datebutton.isSelected()) {
			sortby = "Date";
		}

		if (invoicebutton.isSelected()) {
			selectby = "Invoices";
		}

		if (ordersbutton.isSelected()) {
			selectby = "Orders";
		}

		if (bothbutton.isSelected()) {
			selectby = "Both";
		}
	}

	protected void buildComponents() {
		InputPanel startpanel = new InputPanel();
		JPanel bottompanel = new JPanel(new GridLayout(1, 2));

		/**
		 * Declaring DateInput, VerifierFields and Setting Values
		 */
		startinput = new DateInput("Start Date", true);
		endinput = new DateInput("End Date", true);

		verifier = new StartEndDateVerifier(startinput, endinput, this);

		branchinput = new BranchInputField("Branch", 10, 1, false, false);

		branchinput.setAsInitialIDField(true);

		// Product is the only text input that runReportAllowed does not check, so it may be sent
		// empty.
		productinput = new InputField("Product", new ProductValidation(), -1, true);

		productinput.setPreferredWidth(15);
		
		/* End Setting Values */

		/**
		 * Adding all relevant fields to the Panel
		 */
		startpanel.add("Branch/Territory/All  ", branchinput);
		startpanel.add("Start Date  ", startinput);
		startpanel.add("End Date  ", endinput);
		startpanel.add("Product  ", productinput);

		/**
		 * Creating all relevant RadioButtons for Usage
		 */
		//Sort By Options
		custbutton = new EclipseRadioButton("Sort By", "Customer");
		custbutton.addItemListener(this);

		ordnumbutton = new EclipseRadioButton("Sort By", "Order #");
		ordnumbutton.addItemListener(this);

		datebutton = new EclipseRadioButton("Sort By", "Date");
		datebutton.addItemListener(this);

		//Select By Options
		invoicebutton = new EclipseRadioButton("Select By", "Invoices");
		invoicebutton.addItemListener(this);

		ordersbutton = new EclipseRadioButton("Select By", "Orders");
		ordersbutton.addItemListener(this);

		bothbutton = new EclipseRadioButton("Select By", "Both");
		bothbutton.addItemListener(this);

		/**
		 * Grouping all relevant RadioButtons into their correct ButtonGroups
		 */
		ButtonGroup sortbygroup = new ButtonGroup();
		sortbygroup.add(custbutton);
		sortbygroup.add(ordnumbutton);
		sortbygroup.add(datebutton);

		ButtonGroup selectgroup = new ButtonGroup();
		selectgroup.add(invoicebutton);
		selectgroup.add(ordersbutton);
		selectgroup.add(bothbutton);

		/**
		 * Adding all relevant RadioButtons into their correct Panels (all
		 * Panels nested into a parentpanel for easy formatting)
		 */
		JPanel sortbypanel = new JPanel(new GridLayout(3, 1));
		sortbypanel.setBorder(BorderFactory.createTitledBorder("Sort By"));
		sortbypanel.add(custbutton);
		sortbypanel.add(ordnumbutton);
		sortbypanel.add(datebutton);

		JPanel selectpanel = new JPanel(new GridLayout(3, 1));
		selectpanel.setBorder(BorderFactory.createTitledBorder("Select By"));
		selectpanel.add(invoicebutton);
		selectpanel.add(ordersbutton);
		selectpanel.add(bothbutton);

		/**
		 * Adding defaults to radio buttons
		 */
		custbutton.setSelected(true);
		// Like custbutton above, this fires itemStateChanged because the listeners are already
		// attached: custbutton set sortby to "Cust", and this sets selectby to "Invoices". If
		// these selections ran before addItemListener, both strings would stay null and be joined
		// into the parameter string as "null".
		invoicebutton.setSelected(true);

		/**
		 * Adding relevant panels to primary panel
		 */
		bottompanel.setBorder(BorderFactory.createTitledBorder("Options"));
		bottompanel.add(sortbypanel);
		bottompanel.add(selectpanel);

		/**
		 * Overall Dialog Settings
		 */
		setLayout(new BorderLayout());
		add(startpanel, BorderLayout.CENTER);
		add(bottompanel, BorderLayout.SOUTH);

		setBorder(BorderFactory.createTitledBorder(""));
		setTitle("Canceled Invoices/Orders");
	}
}
