/*
 * Collects the criteria for repricing open sales orders or purchase orders and hands them to a
 * phantom routine as a fifteen-position parameter array. shouldShowPane asks for S or P and fills
 * type and validSrts, which buildComponents reads when it swaps customer wording for vendor
 * wording, so shouldShowPane has to run before buildComponents or type is still null. The
 * Selection menu commands arrive in actionPerformed and open multi-value dialogs that rewrite the
 * price line, price class, discount class and additional-selection state. runReportAllowed checks
 * the branch and date order and asks for confirmation before an unfiltered run; getParameterList
 * then reads every input.
 */
package com.obnedor.reports.orders;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.MultiplePricelineInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.AdditionalReportSelection;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;

public class RecalculateOpenOrderPrices extends AbstractReportPane {

	private String validSrts;

	/**
	 * Position 1 holds the S/P answer and position 2 the plural noun ("Orders" or "POs") shown in
	 * the confirmation prompt.
	 */
	private EDynArray type;
	/**
	 * Additional selection criteria, starting empty and replaced only when the additional
	 * selection dialog is not left with a return value of "0"; sent whole as parameter 12.
	 */
	private EDynArray fitem;
	/**
	 * Kept as a field so buildComponents can relabel it "Vendor" for purchase orders.
	 */
	private ELabel cNLabel;

	private DateInput aOD;
	private BranchInputField inputBranch;
	private DateInput sDO;
	private DateInput eDO;
	private InputField pC;
	private InputField pL;
	/**
	 * Holds a customer for sales orders or a vendor for purchase orders, depending on the
	 * validation set in buildComponents.
	 */
	private InputField cN;

	private InputField sortBy;
	private InputField selBid;
	private InputField chgPrc;
	private InputField chgMan;
	private InputField chgUninv;
	private InputField chgCred;

	/**
	 * The price class and price line dialogs are recreated on every menu click; only the discount
	 * class dialog is built once and reused.
	 */
	private MultipleInputDialog pCMultiSelection;
	private MultipleInputDialog pLMultiSelection;
	private MultipleInputDialog pRDCMultiSelection;

	private static final long serialVersionUID = 1L;

	@Override
	public void actionPerformed(ActionEvent e) {
		// These strings must match the labels added in createAdditionalMenus; any other command is
		// ignored.
		final Object src = e.getActionCommand();
		if (src.equals("Price Line")) {
			showPriceLineSelection();
		} else if (src.equals("Price Class")) {
			showPriceClassSelection();
		} else if (src.equals("Price Sheet Discount Class")) {
			// Because the same dialog object is reused, its data stays between openings and is
			// what getParameterList sends as parameter 14.
			EclipseWindowController.showDialog(this, pRDCMultiSelection, true);

		} else if (src.equals("Additional Selection Input")) {
			showAditionalSelectionInput();
		}

	}

	@Override
	protected void buildComponents() {

		/*** var inits ***/
		/*** & val creates ***/
		fitem = new EDynArray("");
		// Created here rather than on menu click so the discount class selection survives closing
		// and reopening the dialog.
		pRDCMultiSelection = new MultipleInputDialog("", "Price Sheet Discount class Selection", null, 7, 3);
		pRDCMultiSelection.initContent();
		pRDCMultiSelection.setData(new EDynArray(" "));

		DataValidation bidsVal = new DataValidation("Include\u00fdExclude\u00fdOnly");
		// Display Component Creation
		inputBranch = new BranchInputField("inputBranch", 20, true, false);
		inputBranch.setAsInitialIDField(true);

		// Only the as-of date gets a default (the current date); the ordered-date range starts
		// blank.
		aOD = new DateInput("asOfDate", Calendar.getInstance().getTime(), false);
		sDO = new DateInput("startDate", false);
		eDO = new DateInput("endDate", false);
		pL = new InputField("priceLine", new Validation("PRICE.LINE", "MCU"), 10, true);
		pC = new InputField("priceClass", new Validation("S:VERF.PRICE.CLASS", ""), 10, true);
		cN = new InputField("customerName");
		cN.setMaximumCharacters(25);
		cN.setValidation(new CustomerValidation());
		cNLabel = new ELabel("cNLabel");
		cNLabel.setText("Customer");

		sortBy = new InputField("sortBy");
		sortBy.setMaximumCharacters(25);
		// validSrts comes from shouldShowPane; for sales orders the default on the next line is
		// its first choice.
		sortBy.setValidation(new DataValidation(validSrts));
		sortBy.setValue("Br/Customer/Order/Item");

		selBid = new InputField("selBid", bidsVal, 10, false);

		selBid.setValue("Include");

		chgPrc = new InputField("chgPrc", new DataValidation("Both\u00fdUp\u00fdDown"), 5, false);
		chgPrc.setValue("Both");

		chgMan = new InputField("chgMan", new YNValidation(), 3, false);

		chgUninv = new InputField("chgUninv", new YNValidation(), 3, false);

		chgCred = new InputField("chgCred", new YNValidation(), 3, false);
		// All three repricing flags start at "0"/"No", so a run reprices none of these cases
		// unless the user changes them.
		chgMan.setValue("0", "No");
		chgUninv.setValue("0", "No");
		chgCred.setValue("0", "No");
		// For purchase orders validSrts already names Vendor, so the default
		// "Br/Vendor/Order/Item" is one of its choices, and the name field switches to vendor
		// validation and label.
		if (type.get(1).toString().equals("P")) {
			sortBy.setValidation(new DataValidation(validSrts));
			sortBy.setValue("Br/Vendor/Order/Item");
			cN.setValidation(new VendorValidation());
			cNLabel.setText("Vendor");
		}

		InputPanel mainPanel = new InputPanel();

		mainPanel.add(new ELabel("inputBranchLabel", "Branch/Terr/All"), inputBranch);
		mainPanel.add(new ELabel("asOfDateLabel", "Price as of Date"), aOD);
		mainPanel.add(new ELabel("startDateLabel", "Start Date Ordered"), sDO);
		mainPanel.add(new ELabel("endDateLabel", "End Date Ordered"), eDO);
		mainPanel.add(new ELabel("priceLineLabel", "Price Line"), pL);
		mainPanel.add(new ELabel("priceClassLabel", "Class"), pC);
		mainPanel.add(cNLabel, cN);
		mainPanel.add(new ELabel("sortByLabel", "Sort By"), sortBy);
		mainPanel.add(new ELabel("selBidLabel", "Bids (Include/Exclude/Only)"), selBid);
		mainPanel.add(new ELabel("changePrcLabel", "Change Prc (Up/Down/Both)"), chgPrc);
		mainPanel.add(new ELabel("chgManLabel", "Reprice Manually Priced Item"), chgMan);
		mainPanel.add(new ELabel("chgUninvLabel", "Reprice Univoiced Shipments"), chgUninv);
		mainPanel.add(new ELabel("chgCredLabel", "Reprice Credit Orders"), chgCred);

		// The input panel sits at the top of the pane.
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.NORTH);
	}

	@Override
	public EMenu[] createAdditionalMenus() {

		// One Selection menu whose item labels double as the action commands handled in
		// actionPerformed.
		EMenu[] menu = new EMenu[1];
		menu[0] = new EMenu("Selection", 'S');
		menu[0].addItem("Price Line", 'L', 0, this);
		menu[0].addItem("Price Class", 'C', 0, this);
		menu[0].addItem("Price Sheet Discount Class", 'C', 0, this);
		menu[0].addItem("Additional Selection Input", 'S', 0, this);

		return menu;
	}

	@Override
	protected String getReportTitle() {
		return "Recalculate Open Order Prices";
	}

	@Override
	protected String getPhantomRoutine() {
		return "SLS.PHR.PRC.ROLLBACK";
	}

	@Override
	protected EDynArray getParameterList() {
		// Positions are fixed and read by the phantom routine by number, so reordering or
		// inserting a field shifts every later parameter.
		EDynArray parameters = new EDynArray();
		// Create a list of parameters from the information entered in the
		// displayed components
		parameters.set(1, inputBranch.getID());
		// Dates go as their IDs, the same values runReportAllowed compares with Tools.uniInt.
		parameters.set(2, aOD.getID());
		parameters.set(3, sDO.getID());
		parameters.set(4, eDO.getID());
		parameters.set(5, pL.getID());
		parameters.set(6, pC.getID());
		parameters.set(7, cN.getID());
		parameters.set(8, sortBy.getID());
		parameters.set(9, selBid.getID());
		parameters.set(10, chgPrc.getID());
		parameters.set(11, chgMan.getID());
		// Position 12 gets the whole criteria array, position 13 the S/P letter and position 14
		// the discount class data as a string.
		parameters.set(12, fitem);
		parameters.set(13, type.get(1));
		parameters.set(14, pRDCMultiSelection.getData().toString());
		parameters.set(15, chgUninv.getID() + '\u00FE' + chgCred.getID());
		// Return a list of parameters to pass to the routine
		return parameters;
	}

	@Override
	public boolean runReportAllowed() {

		// The branch and date checks are an else-if chain; the "reprice everything" confirmation
		// is checked after them whenever they pass.
		if (inputBranch.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("showErrorMsg", this, "Branch/Terr/All can not be empty.",
					this.getTitle());
			inputBranch.requestFocus();

			return false;
		} else if (!sDO.getID().isEmpty() && !eDO.getID().isEmpty()) {
			if (Tools.uniInt(sDO.getID()) > Tools.uniInt(eDO.getID())) {
				EclipseOptionPane.showErrorMessage("showErrorMsg", this, "End date is before start date.",
						this.getTitle());
				sDO.requestFocus();

				return false;
			}
		}
		// An unfiltered run means price line, class and customer/vendor are all blank; type.get(2)
		// fills in "Orders" or "POs".
		if (pL.getID().equals("") && pC.getID().equals("") && cN.getID().equals("")) {
			final int tempAns = EclipseOptionPane.showConfirmDialog("", this,
					"Do you REALLY want to Redo Prices for ALL open " + type.get(2) + " within dates?");

			// Any answer other than OK, including closing the dialog, cancels the run.
			if (tempAns != EclipseOptionPane.OK_OPTION)
				return false;
		}
		return true;
	}

	private void showAditionalSelectionInput() {
		// The dialog gets the S/P letter and the current criteria, so it opens with the earlier
		// selection.
		AdditionalReportSelection ars = new AdditionalReportSelection(getReportTitle(), type.get(1).toString(), fitem);
		EclipseWindowController.showDialog(this, ars, true);
		if (!ars.getReturnValue().equals("0")) {
			fitem.setValue(ars.getSelectionCriteria());
		}
	}

	@Override
	public boolean shouldShowPane(ContentPane parent) {
		// Only S or P is accepted; the answer is read from the first position of the returned
		// array.
		EDynArray typeArray = EclipseOptionPane.showInputDialog("", parent, "Reprice Sales or Purchase Orders? (S/P)",
				new DataValidation("S\u00fdP"), 1);
		String ans = typeArray.get(1).toString();
		// type and validSrts are reset on every call, before the blank check, so a declined prompt
		// leaves type empty.
		type = new EDynArray();
		validSrts = "Br/Customer/Order/Item\u00fdBr/Item/Customer/Order\u00fdCustomer/Order/Item/Br"
				+ "\u00fdCustomer/Item/Br/Order";
		// A blank answer returns false, which keeps the pane from opening.
		if (ans.equals(""))
			return false;
		type.set(1, ans);
		type.set(2, "Orders");
		// Purchase orders change the noun to "POs" and rename each sort choice, e.g.
		// "Customer/Order/Item/Br" becomes "Vendor/Order/Item/Br".
		if (ans.equals("P")) {
			type.set(1, ans);
			type.set(2, "POs");
			validSrts = validSrts.replace("Customer", "Vendor");
		}
		return true;
	}

	private void showPriceClassSelection() {

		this.pCMultiSelection = new MultipleInputDialog("", "Price Class Selection",
				new Validation("S:VERF.PRICE.CLASS", "MCU"));

		// The new dialog is seeded with the current class ID, so earlier multi-selections show up
		// for editing.
		this.pCMultiSelection.setData(new EDynArray(this.pC.getID()));
		EclipseWindowController.showDialog(this, this.pCMultiSelection, true);
		if (this.pCMultiSelection.getData().dcount(1) > 1) { // there is more
			// than one
			// thing!
			this.pC.setID(this.pCMultiSelection.getData().toString());
			this.pC.setDisplayString("*Multi*");
		} else {
			// Zero or one value is stored through setValue, replacing any earlier "*Multi*"
			// display.
			this.pC.setValue(this.pCMultiSelection.getData());
		}

	}

	private void showPriceLineSelection() {
		// A blank price line opens the dedicated price line dialog, which returns a string; a
		// filled one reopens the generic list dialog on the current IDs.
		if (pL.getID().equals("")) {
			String ans = EclipseWindowController.showDialog(this, new MultiplePricelineInputDialog(), true);
			System.out.println(ans);
			// Any non-empty result is shown as "*Multi*", even when only one price line was
			// chosen.
			if (!ans.equals("")) {

				this.pL.setID(ans);
				this.pL.setDisplayString("*Multi*");
				return;
			}
			// Reached only when the result is empty, so this clears the price line.
			this.pL.setID(ans);

		} else {
			this.pLMultiSelection = new MultipleInputDialog("", "Price Line Selection",
					new Validation("PRICE.LINE", "MCU"));

			// As with price class, more than one value stores the whole list as the ID; otherwise
			// setValue takes the single value.
			this.pLMultiSelection.setData(new EDynArray(this.pL.getID()));
			EclipseWindowController.showDialog(this, this.pLMultiSelection, true);
			if (this.pLMultiSelection.getData().dcount(1) > 1) { // there is
				// more
				// than one
				// thing!
				this.pL.setID(this.pLMultiSelection.getData().toString());
				this.pL.setDisplayString("*Multi*");
			} else {
				this.pL.setValue(this.pLMultiSelection.getData());
			}
		}
	}

}
