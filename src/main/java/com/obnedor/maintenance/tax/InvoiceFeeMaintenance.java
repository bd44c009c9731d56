/*
 * Edits records of the INVOICE.FEES file through a Swing form. Picking a program ID in the search
 * field reads the record into currentInvoiceFeeData; updateDataToFields and checkForAvalara then
 * copy its fields into the inputs, and getNewInvoiceFeeData builds a new record from the inputs to
 * compare and save. Menu commands arrive through actionPerformed. Save, close and next check for
 * changes with checkDataChange and go through saveData and validateFields when needed, and a
 * successful save ends in resetAllFields, which returns the form to its empty search state.
 * Whether the misc charge product has a non-blank field 166 decides which inputs show for the fee
 * amounts and which rules the flag fields use. isNewInvoiceFee, isAvalaraEnabled and
 * currentInvoiceFeeData are shared by most methods, and resetAllFields sets all three together.
 */
package com.obnedor.maintenance.tax;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.gl.GLMaintenance;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Extends ContentPane and overrides its hooks (initContent, frameOpened, windowCloseAllowed,
 * getExternalMenus and the input and action listeners) to drive one invoice fee program at a time.
 */
public class InvoiceFeeMaintenance extends ContentPane
{

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(InvoiceFeeMaintenance.class);

	// **************Search component**************
	private InputField invoiceFeeProgramField = null;

	// **************Basic Info**************
	private InputField programDescriptionField = null;
	/**
	 * Its ID holds the product code and its display string holds the converted description; a
	 * change here calls checkForAvalara again and may switch the fee layout.
	 */
	private InputField miscChargeProductInputField = null;
	private InputField applyToStatesInputField = null;
	private InputField applyToZipCodesInputField = null;
	private InputField feeAppliesToInputField = null;
	private InputField consolidatedInvoicesInputField = null;
	/**
	 * Each of the three amounts has two inputs with the same label text: a text field that is
	 * shown, disabled, in Avalara mode and a NumberInput that is editable otherwise;
	 * toggleAvalaraFields shows exactly one of each pair.
	 */
	private InputField percentageFeeAmtInputField = null;
	private NumberInput percentageFeeAmtNumberInput = null;
	private InputField flatFeeAmtInputField = null;
	private NumberInput flatFeeAmtNumberInput = null;
	/**
	 * Shows Y or N, while field 7 of the record stores "1" or an empty string;
	 * getNewInvoiceFeeData and the two update methods convert between the two forms.
	 */
	private InputField respectTaxExemptInputField = null;
	/**
	 * Validated against the returDataValidation list only outside Avalara mode; in Avalara mode it
	 * takes normalValidation and is disabled.
	 */
	private InputField returnBehaviourInputField = null;
	private InputField minimumInvoiceInputField = null;
	private NumberInput minimumInvoiceNumberInput = null;
	private InputField applyToZeroInvoicesInputField = null;

	// **************Advanced Options**************
	private InputField excludedShipViaField = null;
	private InputField excludedProductStatusField = null;

	/**
	 * Labels of the paired amount inputs are kept so toggleAvalaraFields can hide each label
	 * together with its input.
	 */
	private JLabel percentageFeeAmtInputLabel = null;
	private JLabel percentageFeeAmtNumberInputLabel = null;
	private JLabel flatFeeAmtInputLabel = null;
	private JLabel flatFeeAmtNumberInputLabel = null;
	private JLabel minimumInvoiceInputLabel = null;
	private JLabel minimumInvoiceNumberInputLabel = null;

	private DateInput effectiveDateInputField = null;
	private DateInput expiryDateInputField = null;

	/**
	 * Kept as fields so updateAvalaraFields and updateNonAvalaraFields can swap validations on the
	 * same inputs back and forth.
	 */
	private YNValidation ynValidation = null;
	private DataValidation returDataValidation = null;
	private Validation normalValidation = null;

	// used to test if data changed in order to know if a reason for change is required
	private EDynArray currentInvoiceFeeData = null;

	// Status bar
	private ELabel avalaraTaxCodeLabel = null;
	/**
	 * Hidden except while the chosen product has a non-blank tax code.
	 */
	private EclipseStatusBar statusBar = null;

	/**
	 * True from resetAllFields until a program is picked in the search field. newInvoice does not
	 * clear it, so a program created there skips the no-change test on save and the record update
	 * on delete.
	 */
	private boolean isNewInvoiceFee = true;
	/**
	 * Set only by checkForAvalara and cleared by resetAllFields; getNewInvoiceFeeData uses it to
	 * pick which input of each amount pair to read.
	 */
	private boolean isAvalaraEnabled = false;

	/**
	 * Passes only the window title; no components exist until initContent runs.
	 */
	public InvoiceFeeMaintenance()
	{
		super("Invoice Fee Maintenance");
	}

	/**
	 * @see com.obnedor.ContentPane#initContent()
	 */
	@Override
	public void initContent()
	{
		// Form on top and status bar at the bottom. resetAllFields, called from frameOpened, uses
		// the fields and status bar created here, so these calls must run first.
		setLayout(new BorderLayout());

		this.setPreferredSize(new Dimension(800, 450));

		this.add(createInputFields(), BorderLayout.NORTH);
		add(createStatusBar(), BorderLayout.SOUTH);

	}

	/**
	 * EVENTHANDLERS
	 */

	// frameOpened/////////////////////

	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// Every window opens in the empty search state with the non-Avalara layout.
		resetAllFields();
	}

	/////////////////////////////////////

	// hasExternalMenus/////////////////////

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	/////////////////////////////////////

	// populateExternalMenus/////////////////////

	@Override
	public Component[] getExternalMenus()
	{
		EMenu[] external_menus = new EMenu[3];

		// File Menu
		EMenu productMenu = new EMenu("File", 'f', this, this);
		// Each item's text is also the action command that actionPerformed compares literally, so
		// renaming an item needs the matching case renamed too.
		productMenu.addItem("New Invoice Fee", KeyEvent.VK_N, 0, this, true, false);

		productMenu.addSeparator();
		productMenu.addItem("View G/L", KeyEvent.VK_G, KeyEvent.VK_G, this, true, true);
		productMenu.addItem("Change Log", KeyEvent.VK_L, KeyEvent.VK_L, this, true, true);

		productMenu.addSeparator();
		productMenu.addItem("Next Invoice Fee", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this, true, true);
		productMenu.addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
		productMenu.addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this, true, true);
		productMenu.setParentPane(this);
		productMenu.addExitItem(this);
		external_menus[0] = productMenu;

		return external_menus;
	}

	/////////////////////////////////////

	// windowCloseAllowed/////////////////////

	@Override
	public boolean windowCloseAllowed()
	{
		// Nothing is loaded or started, so there is nothing to lose.
		if (currentInvoiceFeeData == null)
		{
			return true;
		}

		// A new program always counts as changed and goes to saveData; a stored one may close at
		// once when each field matches the loaded record.
		EDynArray newInvoiceFeeData = getNewInvoiceFeeData();

		// If data has not changed, allow the window to close.
		if (isNewInvoiceFee == false && checkDataChange(newInvoiceFeeData) == false)
		{
			return true;
		}

		// The window closes only when saveData returns true, that is after a successful save or a
		// No answer; failed validation, a cancel or a failed update keeps it open.
		return saveData(newInvoiceFeeData);
	}

	/////////////////////////////////////

	// inputValueChanged/////////////////////

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		try
		{
			// A value picked in the search field marks the program as stored and loads it.
			if (evt.getSource().equals(invoiceFeeProgramField))
			{
				isNewInvoiceFee = false;
				getInvoiceFeeDataBasedonID(invoiceFeeProgramField.getID());
			}
			else if (evt.getSource().equals(miscChargeProductInputField))
			{
				// An empty product ID is ignored, so clearing the product leaves the description
				// and Avalara state as they were.
				if (!miscChargeProductInputField.getID().isEmpty())
				{
					// Shows the product's converted description and decides Avalara mode again for
					// the new product.
					miscChargeProductInputField.setDisplayString(Tools.oconv(miscChargeProductInputField.getID(), "TPRODUCT;X;1;1"));
					checkForAvalara(miscChargeProductInputField.getID());
				}
			}
			else if (evt.getSource().equals(respectTaxExemptInputField))
			{
				// An ID of "1" becomes "Y" and any other ID becomes "N".
				respectTaxExemptInputField.setID(respectTaxExemptInputField.getID().equals("1") ? "Y" : "N");
			}
			else if (evt.getSource().equals(applyToZeroInvoicesInputField))
			{
				applyToZeroInvoicesInputField.setID(applyToZeroInvoicesInputField.getID().equals("1") ? "Y" : "N");
			}
		}
		catch (SessionException e)
		{
			// A conversion failure is only logged; the fields keep the state they had.
			LOGGER.error("Error while doing data conversion: " + e.fillInStackTrace());
		}
	}

	/////////////////////////////////////

	// actionPerformed/////////////////////

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String menuCmd = evt.getActionCommand();

		switch (menuCmd)
		{
		// Exit runs the same unsaved-change check as closing the window.
		case "Exit":
			handleCloseWindow();
			break;
		case "New Invoice Fee":
			newInvoice();
			break;
		case "View G/L":
			viewGL();
			break;
		case "Change Log":
			changeLog();
			break;
		// Offers to save pending changes, then clears the form for a new search; it does not step
		// to another record.
		case "Next Invoice Fee":
			nextInvoiceFee();
			break;
		case "Delete":
			delete();
			break;
		case "Save":
			handleSaveWindow();
			break;
		default:
			break;
		}
	}

	/////////////////////////////////////

	// createInputFields/////////////////////

	private InputPanel createInputFields()
	{
		InputPanel inputPanel = new InputPanel();

		// Stored in fields because updateAvalaraFields and updateNonAvalaraFields reassign these
		// validations to the flag fields.
		returDataValidation = new DataValidation(",Do Not Apply,Return,Charge");
		normalValidation = new Validation();
		ynValidation = new YNValidation();

		programDescriptionField = new InputField("programDesc", normalValidation, 45, false);

		effectiveDateInputField = new DateInput("effectiveDate");
		effectiveDateInputField.setPreferredWidth(10);
		effectiveDateInputField.setNullsAllowed(true);
		expiryDateInputField = new DateInput("expiryDate");
		expiryDateInputField.setPreferredWidth(10);
		expiryDateInputField.setNullsAllowed(true);
		new StartEndDateVerifier(effectiveDateInputField, expiryDateInputField, this);

		// Registered as a listener so inputValueChanged can refresh the description and the
		// Avalara state when the product changes.
		miscChargeProductInputField = new InputField("miscChargeProduct", new Validation("S:VERF.PRD.MISC", "TPRODUCT;X;1;1"), 35, false);
		miscChargeProductInputField.addInputChangeListener(this);

		applyToStatesInputField = new InputField("applyStates", new DataValidation(loadStates()), -1, true, "Select States", "");
		applyToZipCodesInputField = new InputField("applyZipCodes", new Validation("S:VERF.ZIP", "MCU"), -1, true, "Select Zip Codes", "");
		excludedShipViaField = new InputField("excludeShipVia", new Validation("S:VERF.BR.SHIPVIA", "MCU"), -1, true, "Excluded Ship Vias", "");
		excludedProductStatusField = new InputField("excludeShipVia", new Validation("C:PROD.STATUS", ""), -1, true, "Excluded Product Statuses", "");

		feeAppliesToInputField = new InputField("feeAppliesTo", new DataValidation(",Generation,Order"), 10, false);
		feeAppliesToInputField.addInputChangeListener(this);

		consolidatedInvoicesInputField = new InputField("consolidatedInvoices", new DataValidation(",Include,Exclude"), 7, false);

		// The text-field version of each amount is visible only in Avalara mode, and it is
		// disabled there, so it shows values but never edits them.
		percentageFeeAmtInputField = new InputField("percentageFeeAmt", normalValidation, 22, true);
		percentageFeeAmtInputLabel = new ELabel("percentageFeeAmount", "Percentage Fee Amount");

		// No negatives, at most 3 integer places and 7 characters in all.
		percentageFeeAmtNumberInput = new NumberInput("percentageFeeAmt_number", 3, 3, true);
		percentageFeeAmtNumberInput.setNegativesAllowed(false);
		percentageFeeAmtNumberInput.setIntegerPlaces(3);
		percentageFeeAmtNumberInput.setMaximumCharacters(7);
		percentageFeeAmtNumberInputLabel = new ELabel("percentageFeeAmount", "Percentage Fee Amount");

		flatFeeAmtInputField = new InputField("flatFeeAmt", normalValidation, 22, true);
		flatFeeAmtInputLabel = new ELabel("flatFeeAmount", "Flat Fee Amount");

		// No negatives, at most 6 integer places and 10 characters in all.
		flatFeeAmtNumberInput = new NumberInput("flatFeeAmt_number", 3, 3, true);
		flatFeeAmtNumberInput.setNegativesAllowed(false);
		flatFeeAmtNumberInput.setMaximumCharacters(10);
		flatFeeAmtNumberInput.setIntegerPlaces(6);
		flatFeeAmtNumberInputLabel = new ELabel("flatFeeAmount", "Flat Fee Amount");

		respectTaxExemptInputField = new InputField("respectTaxExempt", ynValidation, 1, false);
		respectTaxExemptInputField.addInputChangeListener(this);

		// returnBehaviour -> Do Not Apply / Return / Charge
		returnBehaviourInputField = new InputField("returnBehaviour", returDataValidation, 12, true);

		minimumInvoiceInputField = new InputField("minimumInvoice", normalValidation, 22, true);
		minimumInvoiceInputLabel = new ELabel("minimumInvoice", "Minimum Invoice $");

		// No negatives, at most 7 integer places and 10 characters in all.
		minimumInvoiceNumberInput = new NumberInput("minimumInvoice_number", 2, 2, true);
		minimumInvoiceNumberInput.setNegativesAllowed(false);
		minimumInvoiceNumberInput.setMaximumCharacters(10);
		minimumInvoiceNumberInput.setIntegerPlaces(7);
		minimumInvoiceNumberInput.addInputChangeListener(this);

		minimumInvoiceNumberInputLabel = new ELabel("minimumInvoice", "Minimum Invoice $");

		applyToZeroInvoicesInputField = new InputField("applyTo$0Invoices", ynValidation, 1, false);
		applyToZeroInvoicesInputField.addInputChangeListener(this);

		// Rows appear in the order they are added. The search row goes first and spans its own
		// panel.
		inputPanel.add(createInvoiceFeePanel());
		inputPanel.add(new ELabel("programdescription", "Program Description"), programDescriptionField);
		inputPanel.add(new ELabel("effectiveDate", "Effective Date"), effectiveDateInputField);
		inputPanel.add(new ELabel("expirationDate", "Expiration Date"), expiryDateInputField);
		inputPanel.add(new ELabel("miscChargeProduct", "Misc Charge Product"), miscChargeProductInputField);
		inputPanel.add(new ELabel("applytoState(s)", "Apply to State(s)"), applyToStatesInputField);
		inputPanel.add(new ELabel("applytoZip Code(s)", "Apply to Zip Code(s)"), applyToZipCodesInputField);
		inputPanel.add(new ELabel("shipVias", "Ship Vias"), excludedShipViaField);
		inputPanel.add(new ELabel("prodStatus", "Prod Status"), excludedProductStatusField);
		inputPanel.add(new ELabel("feeAppliesTo", "Fee Applies To"), feeAppliesToInputField);

		inputPanel.add(new ELabel("consolidatedInvoices", "Consolidated Invoices"), consolidatedInvoicesInputField);

		inputPanel.add(percentageFeeAmtInputLabel, percentageFeeAmtInputField);
		inputPanel.add(percentageFeeAmtNumberInputLabel, percentageFeeAmtNumberInput);
		inputPanel.add(flatFeeAmtInputLabel, flatFeeAmtInputField);
		inputPanel.add(flatFeeAmtNumberInputLabel, flatFeeAmtNumberInput);
		inputPanel.add(new ELabel("respectTaxExempt", "Respect Tax Exempt"), respectTaxExemptInputField);
		inputPanel.add(new ELabel("returnBehaviour", "Return Behaviour"), returnBehaviourInputField);
		inputPanel.add(minimumInvoiceInputLabel, minimumInvoiceInputField);
		inputPanel.add(minimumInvoiceNumberInputLabel, minimumInvoiceNumberInput);
		inputPanel.add(new ELabel("applyToInvoices", "Apply To $0 Invoices"), applyToZeroInvoicesInputField);

		// Each detail input is registered here, which ties it to setIDOnly(true) in resetAllFields
		// and to the setIDOnly(false) calls made after a program is loaded or created.
		addIDOnlyComponent(programDescriptionField);
		addIDOnlyComponent(effectiveDateInputField);
		addIDOnlyComponent(expiryDateInputField);
		addIDOnlyComponent(miscChargeProductInputField);
		addIDOnlyComponent(applyToStatesInputField);
		addIDOnlyComponent(applyToZipCodesInputField);
		addIDOnlyComponent(excludedShipViaField);
		addIDOnlyComponent(excludedProductStatusField);
		addIDOnlyComponent(feeAppliesToInputField);

		addIDOnlyComponent(consolidatedInvoicesInputField);

		addIDOnlyComponent(percentageFeeAmtInputField);
		addIDOnlyComponent(percentageFeeAmtNumberInput);
		addIDOnlyComponent(flatFeeAmtInputField);
		addIDOnlyComponent(flatFeeAmtNumberInput);
		addIDOnlyComponent(respectTaxExemptInputField);
		addIDOnlyComponent(returnBehaviourInputField);
		addIDOnlyComponent(minimumInvoiceInputField);
		addIDOnlyComponent(minimumInvoiceNumberInput);
		addIDOnlyComponent(applyToZeroInvoicesInputField);

		return inputPanel;
	}

	/////////////////////////////////////

	// createInvoiceFeePanel/////////////////////

	private JPanel createInvoiceFeePanel()
	{
		JPanel panel = new JPanel(new BorderLayout(5, 5));

		// Search field for the program ID; its change event loads the chosen program through
		// inputValueChanged.
		invoiceFeeProgramField = new InputField("invoice_fee", new Validation("INVOICE.FEES,1", "MCU"), -1, false)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public int canReleaseFocus(final EComponent new_target, final boolean help, final boolean window_close)
			{
				// During a window close it returns 0 without running the base check, so the search
				// field's own rule cannot hold up the close.
				if (window_close == true)
					return 0;

				return super.canReleaseFocus(new_target, help, window_close);
			}
		};
		invoiceFeeProgramField.setVerifyOnDuplicates(true);
		invoiceFeeProgramField.addInputChangeListener(this);

		JLabel label = new JLabel("Invoice Fee Program");
		label.setLabelFor(invoiceFeeProgramField);

		EButton newInvoiceFeeButton = new EButton("new_invoice", "New Invoice Fee");
		newInvoiceFeeButton.setMnemonic('N');
		newInvoiceFeeButton.setMargin(new Insets(0, 3, 0, 3));
		newInvoiceFeeButton.addActionListener(this);
		// Swing skips the focused field's input verifier when this button takes focus, so it can
		// be pressed while another entry is incomplete.
		newInvoiceFeeButton.setVerifyInputWhenFocusTarget(false);

		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setVgap(0);
		JPanel buttonPanel = new JPanel(flowLayout);
		buttonPanel.add(newInvoiceFeeButton);
		buttonPanel.setBounds(0, 0, 0, 0);

		panel.add(label, BorderLayout.WEST);
		panel.add(invoiceFeeProgramField, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.EAST);

		JSeparator separator = new JSeparator();
		panel.add(separator, BorderLayout.SOUTH);

		return panel;
	}

	private EclipseStatusBar createStatusBar()
	{
		// Shows the product's tax code in red while Avalara mode is on.
		avalaraTaxCodeLabel = new ELabel("avalara_taxcode_label");
		avalaraTaxCodeLabel.setForeground(Color.red);

		statusBar = new EclipseStatusBar();
		statusBar.add("Avalara TaxCode : ", avalaraTaxCodeLabel, 15, 0.0);

		return statusBar;
	}

	/////////////////////////////////////

	// getInvoiceFeeDataBasedonID/////////////////////

	private void getInvoiceFeeDataBasedonID(String id)
	{
		// Without an ID nothing is read and the form keeps its previous state.
		if (id.isEmpty())
		{
			EclipseOptionPane.showErrorMessage("get_error", this, "Invoice Fee Program Id is mandatory!");
			return;
		}

		try
		{
			// Becomes the baseline that checkDataChange compares against and that the two update
			// methods read the fee values from.
			currentInvoiceFeeData = new EDynArray(Tools.readRecord("INVOICE.FEES", id));

			setIDOnly(false);

			updateDataToFields();

			// Field 2 is the misc charge product. This call sets the amount, flag and return
			// fields, which updateDataToFields leaves untouched, so it must follow that call.
			checkForAvalara(currentInvoiceFeeData.get(2).toString());

		}
		catch (SessionException e)
		{
			LOGGER.error("Error while retrieving the Invoice Fee Program data: " + e.fillInStackTrace());
		}
	}

	/////////////////////////////////////

	// handleCloseWindow/////////////////////

	private void handleCloseWindow()
	{
		// Closes only when windowCloseAllowed agrees, after any save it prompted for.
		if (windowCloseAllowed() == true)
			closeWindow(false);
	}

	/////////////////////////////////////

	// handleSaveWindow/////////////////////

	private void handleSaveWindow()
	{
		// A stored program with no changes is just cleared; anything else, including every new
		// program, goes to saveData.
		EDynArray newInvoiceFeeData = getNewInvoiceFeeData();

		// If data has not changed, reset all fields.
		if (isNewInvoiceFee == false && checkDataChange(newInvoiceFeeData) == false)
		{
			resetAllFields();
		}
		else
		{
			saveData(newInvoiceFeeData);
		}
	}

	/////////////////////////////////////

	// newInvoice/////////////////////

	private void newInvoice()
	{
		resetAllFields();

		// A separate field is built for the dialog, so the search field's listener is not
		// triggered by the new ID.
		InputField newProgramInputField = new InputField("newInvoiceFeeID", new Validation("", "MCU"), 20, true);

		EDynArray newInvoiceFeeDynArray = EclipseOptionPane.showInputDialog("new_invoice", this, "Enter New Program ID:", newProgramInputField);
		// A blank result ends here, and the form stays in the state resetAllFields left.
		if (newInvoiceFeeDynArray.toString().isBlank())
			return;
		// The ID is taken from field 1, value 1, subvalue 1 of the dialog result.
		String newProgramID = newInvoiceFeeDynArray.get(1, 1, 1).toString();

		// Checks run in order: empty, NEW in any case, any space, then an existing record; "new"
		// is therefore rejected before any file read.
		if (newProgramID == null || newProgramID.isEmpty())
		{
			EclipseOptionPane.showErrorMessage("error_msg", this, "New Program ID is required!");
		}
		else if (newProgramID.equalsIgnoreCase("NEW"))
		{
			EclipseOptionPane.showErrorMessage("error_msg", this, "Program ID cannot be NEW");
		}
		else if (newProgramID.indexOf(' ') > -1)
		{
			EclipseOptionPane.showErrorMessage("spaces_error", this, "ID cannot contain spaces!");
		}
		else if (checkInvoiceFeeAlreadyExist(newProgramID))
		{
			EclipseOptionPane.showErrorMessage("spaces_error", this, "Program ID: " + newProgramID + ", already exists!");
		}
		else
		{
			// An empty EDynArray becomes the baseline, so windowCloseAllowed no longer treats the
			// form as empty and the detail fields are opened for entry.
			invoiceFeeProgramField.setValue(newProgramID);
			currentInvoiceFeeData = new EDynArray();
			setIDOnly(false);
			programDescriptionField.requestFocus();
		}
	}

	private boolean checkInvoiceFeeAlreadyExist(String newId)
	{
		// Reads field 1 of the record; any non-null result counts as existing, whatever it holds.
		EDynArray dynArray = Tools.readRecord("INVOICE.FEES", newId, 1);
		return dynArray != null;
	}

	/////////////////////////////////////

	// nextInvoiceFee/////////////////////

	private void nextInvoiceFee()
	{
		if (windowCloseAllowed() == true)
			resetAllFields();
	}

	/////////////////////////////////////

	// saveData/////////////////////

	private boolean saveData(EDynArray newInvoiceFeeData)
	{
		// validateFields may blank fields 5 and 6 of newInvoiceFeeData in Avalara mode before the
		// write.
		if (validateFields(newInvoiceFeeData) == true)
		{
			StringBuffer changeReason = new StringBuffer();
			// The reason typed by the user is collected in changeReason. Yes saves; No discards
			// and reports success; any other answer returns focus to the description and keeps the
			// form.
			int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("save_reason", this, false, "Changes have been made. Do you want to save the changes?", changeReason, 4);

			if (reasonRetVal == EclipseOptionPane.YES_OPTION)
			{
				try
				{
					// Writes the new record against the loaded baseline with the reason; an empty
					// error string means success, and only then is the form cleared.
					String errorMsg = Tools.updateRecord(this, invoiceFeeProgramField.getID(), newInvoiceFeeData, currentInvoiceFeeData, false, changeReason.toString(), "INVOICE.FEES", true, true);
					if (!errorMsg.equals(""))
					{
						EclipseOptionPane.showErrorMessage("save_error", this, errorMsg);
						return false;
					}

					resetAllFields();
					return true;
				}
				catch (Exception e)
				{
					// An exception is logged and falls through to return false, so the form and
					// window stay as they are.
					LOGGER.error("Error while retrieving the saving the Invoice Fee Data " + e.fillInStackTrace());
				}
			}
			else if (reasonRetVal == EclipseOptionPane.NO_OPTION)
			{
				return true;
			}
			else
			{
				// Return to the Focus target!
				programDescriptionField.requestFocus();
				// Do not release focus.
				return false;
			}
		}

		return false;
	}

	/////////////////////////////////////

	// viewGL/////////////////////

	private void viewGL()
	{
		// Field 2 of the product record is read as the G/L account; a missing or empty value gives
		// a warning instead of opening the G/L window.
		EDynArray pn = Tools.readRecord("PRODUCT", miscChargeProductInputField.getID(), 2);
		if (pn == null || pn.toString().isEmpty())
		{
			EclipseOptionPane.showWarningMessage("invalid_account_error", this, "Product does not have a valid G/L Account");
		}
		else
		{
			EclipseWindowController.createWindow(this, new GLMaintenance(pn.toString()));
		}
	}

	/////////////////////////////////////

	// changeLog/////////////////////

	private void changeLog()
	{
		// Opens the change log for the current program ID and passes the description along with
		// it.
		EclipseWindowController.createWindow(this, new MaintenanceLog("INVOICE.FEES", invoiceFeeProgramField.getID(), programDescriptionField.getID()));
	}

	/////////////////////////////////////

	// delete/////////////////////

	private void delete()
	{
		// Only an explicit No cancels; any other answer goes on with the delete.
		int isDeleteRequired = EclipseOptionPane.showDeleteDialog(this, "Do you want to delete?", new StringBuffer());

		if (isDeleteRequired == EclipseOptionPane.NO_OPTION)
			return;

		// Only a stored record needs to be removed.
		if (isNewInvoiceFee == false)
		{
			// Calls updateRecord with its boolean argument true, where saveData passes false,
			// using the rebuilt record and the loaded baseline; a program that was never stored is
			// just cleared.
			String errorMsg = Tools.updateRecord(this, invoiceFeeProgramField.getID(), getNewInvoiceFeeData(), currentInvoiceFeeData, true, "INVOICE.FEES", true);
			if (!errorMsg.equals(""))
			{
				EclipseOptionPane.showErrorMessage("delete_error", this, errorMsg);
				return;
			}
		}

		resetAllFields();
	}

	/////////////////////////////////////

	// validateFields/////////////////////

	private boolean validateFields(EDynArray newInvoiceFeeData)
	{
		// Check required fields...
		if (programDescriptionField.getID().isEmpty())
		{
			EclipseOptionPane.showWarningMessage("mandatory_msg", this, "A Program Description is required!");
			programDescriptionField.requestFocus();
			return false;
		}
		else if (miscChargeProductInputField.getID().isEmpty())
		{
			EclipseOptionPane.showWarningMessage("mandatory_msg", this, "A Misc Charge Item is required!");
			miscChargeProductInputField.requestFocus();
			return false;
		}
		else if (applyToStatesInputField.getID().isEmpty() && applyToZipCodesInputField.getID().isEmpty())
		{
			// A program with neither states nor zip codes is allowed only after the user confirms;
			// any answer but No continues.
			int selectedOption = EclipseOptionPane.showConfirmDialog("location_error", this, "This program does not apply to any location. Do you want to continue?", getTitle(), EclipseOptionPane.YES_NO_OPTION,
			        EclipseOptionPane.QUESTION_MESSAGE);
			if (selectedOption == EclipseOptionPane.NO_OPTION)
			{
				applyToStatesInputField.requestFocus();
				return false;
			}
		}

		// Outside Avalara mode, when both fee amounts convert to 0 through Tools.uniInt, the user
		// must confirm saving a program with no fees.
		if (!isAvalaraEnabled)
		{
			if (Tools.uniInt(percentageFeeAmtNumberInput.getID()) == 0 && Tools.uniInt(flatFeeAmtNumberInput.getID()) == 0)
			{
				int selectedOption = EclipseOptionPane.showConfirmDialog("fees_error", this, "This program has no fees assigned to it. Do you want to continue?", getTitle(), EclipseOptionPane.YES_NO_OPTION,
				        EclipseOptionPane.QUESTION_MESSAGE);
				if (selectedOption == EclipseOptionPane.NO_OPTION)
				{
					percentageFeeAmtNumberInput.requestFocus();
					return false;
				}
			}
		}
		else
		{
			// In Avalara mode a missing comment type control record brings only a warning; it
			// never blocks the save.
			EDynArray invoiceCommentTypeArray = Tools.readControlRecord("INV.FEE.CMT.TYPE");
			if (invoiceCommentTypeArray == null || invoiceCommentTypeArray.get(1).toString().isEmpty())
			{
				EclipseOptionPane.showWarningMessage("invoice_cmt_error", this,
						"Warning! No Order Entry Comment Type specified in Control Record " + "\"Invoice Fee Comment Type for Avalara\". "
								+ "Avalara fee will not be shown on invoices unless a comment type is specified!");
			}
			// Fields 5 and 6 are blanked before the write; field 16 keeps the value taken from the
			// disabled text input.
			newInvoiceFeeData.set(5, "");
			newInvoiceFeeData.set(6, "");
		}

		return true;
	}

	/////////////////////////////////////

	// checkForAvalara/////////////////////

	private void checkForAvalara(String miscId)
	{
		// Field 166 of the product record is read as the tax code; a blank or whitespace-only
		// value turns Avalara mode off.
		String taxCode = Tools.uniString(Tools.readRecord("PRODUCT", miscId, 166));
		isAvalaraEnabled = !taxCode.trim().isEmpty();

		avalaraTaxCodeLabel.setText(isAvalaraEnabled ? taxCode : "");

		// The status bar shows the Avalara tax code only when the product has one
		statusBar.setVisible(isAvalaraEnabled);

		if (isAvalaraEnabled)
		{
			// updateAvalaraFields reads currentInvoiceFeeData fields 5, 6, 7, 9, 10 and 16, so it
			// needs that baseline to be non-null.
			updateAvalaraFields();
		}
		else
		{
			updateNonAvalaraFields();
		}

	}

	/////////////////////////////////////

	// updateDataToFields/////////////////////

	private void updateDataToFields() throws SessionException
	{
		// Fills the fields shown in both modes: 1 description, 2 product, 3 states, 4 zip codes, 8
		// ship vias, 11 and 12 dates, 13 applies-to, 14 product statuses and 15 consolidated.
		programDescriptionField.setValue(currentInvoiceFeeData.get(1));
		miscChargeProductInputField.setDisplayString(Tools.oconv(currentInvoiceFeeData.get(2).toString(), "TPRODUCT;X;1;1"));
		miscChargeProductInputField.setID(currentInvoiceFeeData.get(2).toString());
		applyToStatesInputField.setValue(currentInvoiceFeeData.get(3));
		applyToZipCodesInputField.setValue(currentInvoiceFeeData.get(4));
		excludedShipViaField.setValue(currentInvoiceFeeData.get(8));

		effectiveDateInputField.setID(currentInvoiceFeeData.get(11).toString());
		// Each date keeps the stored value as its ID and shows it converted with the D4/ code.
		effectiveDateInputField.setDisplayString(Tools.oconv(currentInvoiceFeeData.get(11), "D4/"));
		expiryDateInputField.setDisplayString(Tools.oconv(currentInvoiceFeeData.get(12), "D4/"));
		expiryDateInputField.setID(currentInvoiceFeeData.get(12).toString());

		feeAppliesToInputField.setValue(currentInvoiceFeeData.get(13));
		excludedProductStatusField.setValue(currentInvoiceFeeData.get(14));
		// Any non-empty field 15 shows Include, and an empty one shows Exclude, which matches the
		// "Include" or empty string that getNewInvoiceFeeData writes.
		consolidatedInvoicesInputField.setValue(!Tools.uniString(currentInvoiceFeeData.get(15)).equalsIgnoreCase("") ? "Include" : "Exclude");
	}

	/////////////////////////////////////

	// getNewInvoiceFeeData/////////////////////

	private EDynArray getNewInvoiceFeeData()
	{
		// Uses the same field numbers as updateDataToFields; fields 5, 6 and 16 depend on the mode
		// further down.
		EDynArray newInvoiceFeeData = new EDynArray();
		newInvoiceFeeData.set(1, programDescriptionField.getID());
		newInvoiceFeeData.set(2, miscChargeProductInputField.getID());
		// States, ship vias and product statuses pass through Tools.trim before they are stored;
		// the zip code list is stored as entered.
		newInvoiceFeeData.set(3, Tools.trim(applyToStatesInputField.getID(), '\u00fd', 2));
		newInvoiceFeeData.set(4, applyToZipCodesInputField.getID());
		// Y becomes "1" and anything else becomes "", the reverse of the load side, where an empty
		// field shows N.
		newInvoiceFeeData.set(7, respectTaxExemptInputField.getID().equalsIgnoreCase("Y") ? "1" : "");
		newInvoiceFeeData.set(8, Tools.trim(excludedShipViaField.getID(), '\u00fd', 2));
		newInvoiceFeeData.set(9, returnBehaviourInputField.getID());
		newInvoiceFeeData.set(10, applyToZeroInvoicesInputField.getID().equalsIgnoreCase("Y") ? "1" : "");
		newInvoiceFeeData.set(11, effectiveDateInputField.getID());
		newInvoiceFeeData.set(12, expiryDateInputField.getID());
		newInvoiceFeeData.set(13, feeAppliesToInputField.getID());
		newInvoiceFeeData.set(14, Tools.trim(excludedProductStatusField.getID(), '\u00fd', 2));

		newInvoiceFeeData.set(15, consolidatedInvoicesInputField.getID().equalsIgnoreCase("Include") ? "Include" : "");

		// In Avalara mode the disabled text inputs supply fields 5, 6 and 16 with the IDs that
		// updateAvalaraFields copied from the loaded record.
		if (isAvalaraEnabled)
		{
			newInvoiceFeeData.set(5, percentageFeeAmtInputField.getID());
			newInvoiceFeeData.set(6, flatFeeAmtInputField.getID());
			newInvoiceFeeData.set(16, minimumInvoiceInputField.getID());
		}
		else
		{
			newInvoiceFeeData.set(5, percentageFeeAmtNumberInput.getID());
			newInvoiceFeeData.set(6, flatFeeAmtNumberInput.getID());
			newInvoiceFeeData.set(16, minimumInvoiceNumberInput.getID());
		}

		return newInvoiceFeeData;
	}

	/////////////////////////////////////

	// resetAllFields/////////////////////

	private void resetAllFields()
	{
		// Focus goes to the search field, where the next program ID is entered.
		invoiceFeeProgramField.requestFocus();
		invoiceFeeProgramField.setValue("");
		programDescriptionField.setValue("");
		effectiveDateInputField.setValue("");
		expiryDateInputField.setValue("");
		miscChargeProductInputField.setValue("");
		applyToStatesInputField.setValue("");
		applyToZipCodesInputField.setValue("");
		// A blank program defaults to Generation and Exclude.
		feeAppliesToInputField.setValue("Generation");
		consolidatedInvoicesInputField.setValue("Exclude");
		excludedShipViaField.setValue("");
		excludedProductStatusField.setValue("");
		avalaraTaxCodeLabel.setText("");
		isAvalaraEnabled = false;
		isNewInvoiceFee = true;
		statusBar.setVisible(false);
		currentInvoiceFeeData = null;
		setIDOnly(true);
		// Runs after isNewInvoiceFee is set to true, so updateNonAvalaraFields blanks the amounts
		// instead of reading the baseline that was just set to null.
		updateNonAvalaraFields();
	}

	/////////////////////////////////////

	// updateAvalaraFields/////////////////////

	private void updateAvalaraFields()
	{
		// Shows the text-field version of each amount and hides the number inputs.
		toggleAvalaraFields(true);

		percentageFeeAmtInputField.setEnabled(false);
		flatFeeAmtInputField.setEnabled(false);
		minimumInvoiceInputField.setEnabled(false);

		// The three flag fields take free-text validation and 22 characters so they can show the
		// placeholder text; updateNonAvalaraFields restores their list or Y/N rules and widths.
		returnBehaviourInputField.setValidation(normalValidation);
		returnBehaviourInputField.setEnabled(false);
		returnBehaviourInputField.setMaximumCharacters(22);

		respectTaxExemptInputField.setValidation(normalValidation);
		respectTaxExemptInputField.setEnabled(false);
		respectTaxExemptInputField.setMaximumCharacters(22);

		applyToZeroInvoicesInputField.setValidation(normalValidation);
		applyToZeroInvoicesInputField.setEnabled(false);
		applyToZeroInvoicesInputField.setMaximumCharacters(22);

		// Each input keeps the stored value as its ID and shows "{ Avalara Calculated }" as its
		// display text.
		percentageFeeAmtInputField.setValue(currentInvoiceFeeData.get(5).toString(), "{ Avalara Calculated }");
		flatFeeAmtInputField.setValue(currentInvoiceFeeData.get(6).toString(), "{ Avalara Calculated }");
		minimumInvoiceInputField.setValue(currentInvoiceFeeData.get(16).toString(), "{ Avalara Calculated }");

		// Fields 7 and 10 still show N when empty and Y for any other value.
		respectTaxExemptInputField.setValue((Tools.uniString(currentInvoiceFeeData.get(7))).isEmpty() ? "N" : "Y", "{ Avalara Calculated }");

		returnBehaviourInputField.setValue(currentInvoiceFeeData.get(9).toString(), "{ Avalara Calculated }");

		applyToZeroInvoicesInputField.setValue((Tools.uniString(currentInvoiceFeeData.get(10))).isEmpty() ? "N" : "Y", "{ Avalara Calculated }");
	}

	/////////////////////////////////////

	// updateNonAvalaraFields/////////////////////

	private void updateNonAvalaraFields()
	{
		toggleAvalaraFields(false);

		returnBehaviourInputField.setValidation(returDataValidation);
		returnBehaviourInputField.setMaximumCharacters(12);
		returnBehaviourInputField.setEnabled(true);

		respectTaxExemptInputField.setValidation(ynValidation);
		respectTaxExemptInputField.setMaximumCharacters(1);
		respectTaxExemptInputField.setEnabled(true);

		applyToZeroInvoicesInputField.setValidation(ynValidation);
		applyToZeroInvoicesInputField.setMaximumCharacters(1);
		applyToZeroInvoicesInputField.setEnabled(true);

		// A new or cleared form blanks every amount and sets both Y/N fields to N; otherwise the
		// values come from the loaded record.
		if (isNewInvoiceFee)
		{
			percentageFeeAmtNumberInput.setValue("");
			percentageFeeAmtInputField.setValue("");
			flatFeeAmtInputField.setValue("");
			flatFeeAmtNumberInput.setValue("");
			respectTaxExemptInputField.setValue("N");
			returnBehaviourInputField.setValue("");
			applyToZeroInvoicesInputField.setValue("N");
			minimumInvoiceNumberInput.setValue("");
			minimumInvoiceInputField.setValue("");
		}
		else
		{
			respectTaxExemptInputField.setValue(Tools.uniString(currentInvoiceFeeData.get(7)).isEmpty() ? "N" : "Y");
			returnBehaviourInputField.setValue(currentInvoiceFeeData.get(9));

			applyToZeroInvoicesInputField.setValue(Tools.uniString(currentInvoiceFeeData.get(10)).isEmpty() ? "N" : "Y");

			// The stored value becomes the ID, and it is displayed only when Tools.uniInt of it is
			// above 0; a stored 0 keeps ID 0 with an empty display.
			percentageFeeAmtNumberInput.setValue(currentInvoiceFeeData.get(5).toString(), Tools.uniInt(currentInvoiceFeeData.get(5)) > 0 ? currentInvoiceFeeData.get(5).toString() : "");
			flatFeeAmtNumberInput.setValue(currentInvoiceFeeData.get(6).toString(), Tools.uniInt(currentInvoiceFeeData.get(6)) > 0 ? currentInvoiceFeeData.get(6).toString() : "");
			minimumInvoiceNumberInput.setValue(currentInvoiceFeeData.get(16).toString(), Tools.uniInt(currentInvoiceFeeData.get(16)) > 0 ? currentInvoiceFeeData.get(16).toString() : "");
		}
	}

	/////////////////////////////////////

	// checkDataChange/////////////////////

	private boolean checkDataChange(EDynArray newData)
	{
		// Fields 1 through the larger of the two dcounts are compared, so a value typed into a
		// field past the last stored one is also seen as a change.
		for (int i = 1; i <= Math.max(currentInvoiceFeeData.dcount(), newData.dcount()); i++)
		{
			// Values are compared with equals on the objects EDynArray.get returns, and the first
			// mismatch ends the loop.
			if (!currentInvoiceFeeData.get(i).equals(newData.get(i)))
			{
				return true;
			}
		}

		return false;
	}

	/////////////////////////////////////

	// toggleAvalaraFields/////////////////////

	private void toggleAvalaraFields(boolean isVisible)
	{
		// True shows the text-field version of each amount used in Avalara mode and hides the
		// number inputs; false does the reverse, so exactly one input of each pair is visible.
		percentageFeeAmtInputLabel.setVisible(isVisible);
		percentageFeeAmtInputField.setVisible(isVisible);
		flatFeeAmtInputLabel.setVisible(isVisible);
		flatFeeAmtInputField.setVisible(isVisible);
		minimumInvoiceInputLabel.setVisible(isVisible);
		minimumInvoiceInputField.setVisible(isVisible);

		percentageFeeAmtNumberInputLabel.setVisible(!isVisible);
		percentageFeeAmtNumberInput.setVisible(!isVisible);
		flatFeeAmtNumberInputLabel.setVisible(!isVisible);
		flatFeeAmtNumberInput.setVisible(!isVisible);
		minimumInvoiceNumberInputLabel.setVisible(!isVisible);
		minimumInvoiceNumberInput.setVisible(!isVisible);
	}

	private String loadStates()
	{
		// Returns the comma-separated state and province codes that the states field's
		// DataValidation accepts.
		return ",AB,AL,AK,AZ,AR,BC,CA,CO,CT,DE,DC,FL,GA,HI,ID,IL,IN,IA,KS,KY,LA,MA,MB,MD,ME,MI,MN,MS,MO,MT,NB,NC,ND,NE,NH,NJ,NL,NM,NT,NS,NU,NV,NY," + "OH,OK,ON,OR,PA,PE,QC,RI,SC,SD,SK,TN,TX,UT,VA,VT,WA,WV,WI,WY,YT";
	}

}
