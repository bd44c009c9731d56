/*
 * Swing screen for keeping coupon records. The user either types an existing code, which loads the
 * COUPON record and fills the form, or starts a new code. After that, each field edit is copied
 * into the in-memory Coupon through doValueChanged. Saving validates the fields and sends the old
 * and new record to the JAVA.UPDATE.COUPON subroutine. The coupon field is shared by all these
 * paths and is null while nothing is loaded. The pane switches between a code-entry state
 * (setViewOnly(true), setIDOnly(false)) and an edit state (the reverse). Leaving a record through
 * New, Next Item or a window close first goes through windowCloseAllowed, which offers to save
 * pending changes.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Coupon;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DateValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Maintenance screen for coupons
 */
public class CouponMaintenance extends ContentPane
{
	/**
	 * Code entry field: a change here reaches loadCoupon through inputValueChanged and
	 * doValueChanged.
	 */
	private InputField couponField;
	private TextAreaInput description;
	private InputField productField;
	private DateInput sDateField;
	private DateInput eDateField;
	private NumberInput minAmtField;
	private NumberInput discPercField;
	private NumberInput discAmtField;
	/**
	 * Record being edited; null until loadCoupon or createNewItem sets it, and clear() sets it
	 * back to null.
	 */
	private Coupon coupon;
	/**
	 * Rebuilt on every getExternalMenus call.
	 */
	private EMenu[] menus;
	/**
	 * Built with both date fields and this pane; only this reference to it is kept here.
	 */
	private StartEndDateVerifier rangeDateVerifier;
	/**
	 * Selection index 0 ("Only") stores INCL_CUS_ONLY_FLAG as "1", and index 1 ("Exclude", the
	 * default) stores it blank; the ids themselves go to CUS_FLAGGED.
	 */
	private SelectionComboInput customersCombo;
	/**
	 * Same scheme as customersCombo, using INCL_PLINE_ONLY_FLAG and PLINE_FLAGGED.
	 */
	private SelectionComboInput priceLinesCombo;
	/**
	 * Choosing "Generation" stores APPLY_GEN_ONLY_FLAG as "1"; choosing "Order" stores it blank.
	 */
	private EclipseRadioButtonGroup applyToPanel;

	/**
	 * Creates a new instance of CouponMaintenance
	 */
	public CouponMaintenance()
	{
		super("Coupon Maintenance");
	}

	@Override
	public boolean hasExternalMenus()
	{
		// Paired with getExternalMenus, which supplies the menus themselves.
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		// Builds one File menu with this pane as listener, so each item's label reaches
		// actionPerformed as the command it matches on.
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Next Item", 'I', KeyEvent.VK_PERIOD, this);
		menus[0].addItem("New Coupon", 'N', KeyEvent.VK_N, this);
		menus[0].addItem("Save", 'S', KeyEvent.VK_S, this, true, false);
		menus[0].addItem("Delete", 'D', KeyEvent.VK_D, this, true, false);
		menus[0].addSeparator();
		menus[0].addExitItem();

		return menus;
	}

	@Override
	public void initContent()
	{
		Container top_panel;
		JPanel misc_fields_pane;
		JPanel middle_panel;
		JScrollPane description_pane;
		GridBagConstraints gc;

		// Code-entry state, the same pair of calls clear() makes; displayData and createNewItem
		// flip both once a record is in hand.
		this.setViewOnly(true);
		this.setIDOnly(false);

		// Must run before the panel builders below, because they lay out the fields this call
		// assigns.
		this.createComponents();

		top_panel = this.createCouponInputPanel();

		misc_fields_pane = this.createMiscFieldsPanel();

		middle_panel = new JPanel(new GridBagLayout());

		// Single-column grid; each row is added after incrementing gridy. The row weights are 1.0
		// for description and the misc panel and 2.0 for the last three rows, so extra height
		// splits 1:1:2:2:2. For example, 80 spare pixels gives about 10, 10, 20, 20 and 20.
		gc = Tools.createConstraints();
		gc.insets = new Insets(0, 0, 0, 0); // top left bottom right
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.5;
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		// The width comes from the grid, so the description scrolls only vertically.
		description_pane = new JScrollPane(description.getTextArea(), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		middle_panel.add(this.createGroup(description_pane, "Description"), gc);

		gc.gridy ++;
		middle_panel.add(misc_fields_pane, gc);

		gc.gridy ++;
		gc.weighty = 2.0;
		middle_panel.add(this.createGroup(this.createCustomersPanel(), "Customers"), gc);

		gc.gridy ++;
		gc.weighty = 2.0;
		middle_panel.add(this.createGroup(this.createPriceLinesPanel(), "Price Lines"), gc);

		gc.gridy ++;
		gc.weighty = 2.0;
		middle_panel.add(this.applyToPanel, gc);

		// NORTH keeps the code row at its preferred height; CENTER gives all remaining space to
		// the form.
		this.setLayout(new BorderLayout());
		this.add(top_panel, BorderLayout.NORTH);
		this.add(middle_panel, BorderLayout.CENTER);
	}

	private void createComponents()
	{
		// The override returns 0 on a window close instead of running the base check, so closing
		// is not held up by the code field; all other focus moves use the base behaviour.
		couponField = new InputField("coupon_field", new Validation("COUPON", "MCU"), -1, false){
			@Override
			public int canReleaseFocus(EComponent new_target, boolean help, boolean window_close)
			{

				if (window_close)
				{
					return 0;
				}
				else
				{
					return super.canReleaseFocus(new_target, help, window_close);
				}
			}

		};
		// Registered as the initial ID field and as the only ID-only component, so it stays
		// editable while the rest are view-only.
		couponField.addInputChangeListener(this);
		couponField.setAsInitialIDField(true);
		this.addIDOnlyComponent(couponField);

		description = new TextAreaInput("description", 5, 35);
		this.addViewOnlyComponent(description);
		description.addInputChangeListener(this);

		productField = new InputField("product_field", new ProductValidation("CSUB;SEL.PRD.MISC"), -1, false);
		this.addViewOnlyComponent(productField);
		productField.addInputChangeListener(this);

		sDateField = new DateInput("start_date_field");
		this.addViewOnlyComponent(sDateField);
		sDateField.addInputChangeListener(this);

		eDateField = new DateInput("end_date_field");
		this.addViewOnlyComponent(eDateField);
		eDateField.addInputChangeListener(this);

		this.rangeDateVerifier = new StartEndDateVerifier(sDateField, eDateField, this);

		minAmtField = new NumberInput("min_amt_field", 2, 2, false);
		this.addViewOnlyComponent(minAmtField);
		minAmtField.addInputChangeListener(this);

		discPercField = new NumberInput("disc_perc_field", 2, 2, true);
		this.addViewOnlyComponent(discPercField);
		discPercField.addInputChangeListener(this);

		discAmtField = new NumberInput("disc_amt_field", 2, 2, false);
		this.addViewOnlyComponent(discAmtField);
		discAmtField.addInputChangeListener(this);

		// Entries 0 and 1 share one Validation instance.
		Validation[] cusVals = new Validation[3];
		cusVals[0] = new Validation("S:VERF.CUS.ID", "");
		cusVals[1] = cusVals[0];
		// The override forces clearField to false before delegating. Once both the combo field and
		// a coupon exist, it reports the selection box to doValueChanged, which rewrites
		// INCL_CUS_ONLY_FLAG. customersCombo is still null while the superclass constructor runs,
		// so calls made then are skipped.
		customersCombo = new SelectionComboInput("selectCusMode", new EDynArray("Only\u00feExclude"), "Exclude", cusVals, true, new String[] {"Only", "Exclude"})
		{
			@Override
			public void setSelectedValue(String select_value, boolean set_box_selected, boolean clearField)
			{
				// clearField = true if base class method should clear this
				// field (if select_value set to "" );
				// false if this class should clear it.
				clearField = false;
				super.setSelectedValue(select_value, set_box_selected, clearField);

				if (customersCombo != null && coupon != null)
				{
					CouponMaintenance.this.doValueChanged(customersCombo.getSelectionBox());
				}
			}
		};

		((JComboBox)customersCombo.getSelectionBox()).setSelectedIndex(1);
		// Both halves of the combo follow the pane's view-only state.
		this.addViewOnlyComponent(customersCombo.getSelectionBox());
		this.addViewOnlyComponent(customersCombo.getInputField());
		customersCombo.getInputField().addInputChangeListener(this);

		Validation[] pLinesVals = new Validation[3];
		pLinesVals[0] = new Validation("PRICE.LINE,1", "MCU");
		pLinesVals[1] = pLinesVals[0];
		// Built the same way as customersCombo, with its own validation in pLinesVals.
		priceLinesCombo = new SelectionComboInput("selectPriceMode", new EDynArray("Only\u00feExclude"), "Exclude", pLinesVals, true, new String[] {"Only", "Exclude"})
		{
			@Override
			public void setSelectedValue(String select_value, boolean set_box_selected, boolean clearField)
			{
				// clearField = true if base class method should clear this
				// field (if select_value set to "" );
				// false if this class should clear it.
				clearField = false;
				super.setSelectedValue(select_value, set_box_selected, clearField);

				if (priceLinesCombo != null && coupon != null)
				{
					// getSelectionBox() here is the same box as priceLinesCombo.getSelectionBox()
					// once the field is assigned.
					CouponMaintenance.this.doValueChanged(this.getSelectionBox());
				}
			}
		};

		((JComboBox)priceLinesCombo.getSelectionBox()).setSelectedIndex(1);
		this.addViewOnlyComponent(priceLinesCombo.getSelectionBox());
		this.addViewOnlyComponent(priceLinesCombo.getInputField());
		priceLinesCombo.getInputField().addInputChangeListener(this);

		String[] detailChoices =
		{
			"Order", "Generation"
		};
		// With this pane as listener, button clicks arrive in actionPerformed carrying the label
		// "Order" or "Generation".
		applyToPanel = new EclipseRadioButtonGroup("detail_summary", detailChoices, 1, 2, 0, "Apply to", this);
		this.addViewOnlyComponent(applyToPanel);

	}

	private Container createCouponInputPanel()
	{
		JPanel input_panel;
		EButton new_button;

		// Header row: the label sits WEST, the code field stretches in CENTER, the button sits
		// EAST and a separator sits below.
		input_panel = new JPanel(new BorderLayout(5, 5));
		new_button = new EButton("new_coupon_button", "New Coupon");
		new_button.addActionListener(this);
		new_button.setMnemonic('e');
		// Swing then skips the focused field's input verifier when this button is clicked, so a
		// new coupon can be started while a field holds invalid input.
		new_button.setVerifyInputWhenFocusTarget(false);
		input_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		input_panel.add(new ELabel("coupon_label", "Coupon:"), BorderLayout.WEST);
		input_panel.add(couponField, BorderLayout.CENTER);
		input_panel.add(new_button, BorderLayout.EAST);
		input_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);

		return input_panel;
	}

	private JPanel createMiscFieldsPanel()
	{
		InputPanel input_panel;

		input_panel = new InputPanel();
		// Each label is paired with its field, in the order they appear on screen.
		input_panel.add(new ELabel("product_label", "Product:"), productField);
		input_panel.add(new ELabel("starts_label", "Starts on:"), this.sDateField);
		input_panel.add(new ELabel("expires_label", "Expires on:"), this.eDateField);
		input_panel.add(new ELabel("min_amt_label", "Order Min Amount: $"), this.minAmtField);
		input_panel.add(new ELabel("perc_disc_amt_label", "Discount Percentage: %"), this.discPercField);
		input_panel.add(new ELabel("fix_disc_amt_label", "Fixed Discount Amount: $"), this.discAmtField);
		input_panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

		return input_panel;
	}

	private JPanel createCustomersPanel()
	{
		InputPanel inputPanel;

		inputPanel = new InputPanel();
		inputPanel.add(customersCombo.getSelectionBox(), customersCombo.getInputField());

		return inputPanel;
	}

	private JPanel createPriceLinesPanel()
	{
		InputPanel inputPanel;

		inputPanel = new InputPanel();
		inputPanel.add(priceLinesCombo.getSelectionBox(), priceLinesCombo.getInputField());

		return inputPanel;
	}

	private JPanel createGroup(Component comp, String title)
	{
		JPanel ret_panel;
		Dimension size;

		ret_panel = new JPanel(new BorderLayout(5, 5));
		// Adds a titled border plus 5-pixel inner padding on the left, right and bottom.
		ret_panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		ret_panel.add(comp, BorderLayout.CENTER);

		// Caps the maximum height at the preferred height and leaves the maximum width unchanged.
		size = ret_panel.getMaximumSize();
		size.height = ret_panel.getPreferredSize().height;
		ret_panel.setMaximumSize(size);

		return ret_panel;
	}

	@Override
	public boolean windowCloseAllowed()
	{
		boolean close_ok;

		// With no coupon loaded, or in view-only state, there is nothing to save and leaving is
		// allowed; createNewItem and nextItem reuse this check.
		close_ok = true;
		if (this.coupon != null && this.isViewOnly() == false)
		{
			close_ok = this.saveCoupon();
		}

		return close_ok;
	}
	
	private boolean isChanged()
	{
		 // Pads a copy of the old record with empty attributes up to the new record's count, so
		 // both are compared over the same number of attributes. For example, with old dcount 3
		 // and new dcount 5, positions 4 and 5 of the copy are set to "". A new item always counts
		 // as changed.
		 EDynArray oldRec = new EDynArray(coupon.getOldValue());
		 int oldCount = oldRec.dcount();
		 int newCount = coupon.getValue().dcount();
		 
		 if(newCount > oldCount)
		 {
			for (int amPos = oldCount + 1; amPos <= newCount; amPos++)
			{
			    oldRec.set(amPos, "");
			}
		 }
		 return coupon.isNewItem() || !coupon.getValue().toString().equals(oldRec.toString());
	}

	/**
	 * Saves current the Coupon (called when user making some changes and then
	 * tries to create a new one or just exits without saving)
	 */
	private boolean saveCoupon()
	{
		int ans;
		boolean close_ok;
		StringBuffer comment;

		// An unchanged record returns true with no prompt.
		close_ok = true;
		if (isChanged())
		{
			comment = new StringBuffer();
			// The dialog fills comment with the user's reason, which is passed on to
			// saveCouponImpl.
			ans = EclipseOptionPane.showSaveDialog("saveProduct", this, "COUPON", comment);
			if (ans == EclipseOptionPane.YES_OPTION)
			{
				// checkValidFields has already shown its message; returning false keeps the user
				// on the record so the field can be corrected.
				if(!checkValidFields()) 
				{
					return false;
				}
				
				close_ok = this.saveCouponImpl(comment);
			}
			else if (ans == JOptionPane.NO_OPTION)
			{
				close_ok = true;
			}
			else
			{
				// Any answer other than yes or no, such as cancel, blocks leaving the record.
				close_ok = false;
			}
		}

		return close_ok;
	}
	
	private boolean checkValidFields() //allow save fields
	{
		
		// The checks run in order and the first failure shows one message and returns false. A
		// product is required, then exactly one of the fixed amount or the percentage.
		if(productField.getID().isEmpty()) 
		{
			EclipseOptionPane.showErrorMessage("err_saving_coupon", this.getDialogParent(), "A product is needed for the cuopon.");
		    return false;
		}
		if(discAmtField.getID().isEmpty() && discPercField.getID().isEmpty()) 
		{
			EclipseOptionPane.showErrorMessage("err_saving_coupon", this.getDialogParent(), "Either a fixed $ or percentage % discount amount is needed");
		    return false;
		}
		if(!discAmtField.getID().isEmpty() && !discPercField.getID().isEmpty()) 
		{
			EclipseOptionPane.showErrorMessage("err_saving_coupon", this.getDialogParent(), "Please type either a fixed $ discount or a percentage % discount, not both");
		    return false;
		}
		// Reached only when exactly one discount is filled. The value is compared at 2 decimals,
		// so 99.99 passes and 100.00 fails.
		if(discPercField.getValue().toDouble(2) >= 100.00)
		{
			EclipseOptionPane.showErrorMessage("err_saving_coupon", this.getDialogParent(), "Discount % can't be bigger or equal than 100%");
		    return false;
		}
		
		return true;
		
	}

	/**
	 * Method to delete a Coupon
	 */
	private void deleteCoupon()
	{
		int ret_val;
		StringBuffer reason;

		// The reason typed in the confirmation dialog becomes the comment passed to
		// saveCouponImpl.
		reason = new StringBuffer();
		ret_val = EclipseOptionPane.showReasonForChangeDialog("deleteProduct", this, false, "Are you sure you want to delete this product ?", reason, true);
		if (ret_val == EclipseOptionPane.YES_OPTION)
		{
			// clear() runs only if the save succeeds, so a failed delete leaves the record on
			// screen.
			coupon.setValue(couponField.getID(), new EDynArray(), false, false); // Setting
																			   // to
																			   // blank
																			   // deletes
																			   // it
																			   // in
																			   // SV
																			   // class.
			if(saveCouponImpl(reason)) this.clear();
		}
	}

	/**
	 * Save implementation for Coupon
	 *
	 * @param comment
	 *            string with reason for change
	 */
	private boolean saveCouponImpl(StringBuffer comment)
	{
		EclipseSubroutine sbr;
		String errMsg;

		// An "Only" selection with no ids listed is saved with the flag blank, the same value
		// "Exclude" stores; the price-line check below does the same.
		if (((JComboBox)customersCombo.getSelectionBox()).getSelectedIndex() == 0 && customersCombo.getInputField().getID().isEmpty())
		{
			coupon.setField(Coupon.INCL_CUS_ONLY_FLAG, "");
		}
		if (((JComboBox)priceLinesCombo.getSelectionBox()).getSelectedIndex() == 0 && priceLinesCombo.getInputField().getID().isEmpty())
		{
			coupon.setField(Coupon.INCL_PLINE_ONLY_FLAG, "");
		}

		// Arguments 0 to 5 are inputs: the id, the old value, the new value, the new-item flag,
		// the changed flag and the comment. Argument 6 is read back after the call as an error
		// message.
		sbr = new EclipseSubroutine("JAVA.UPDATE.COUPON", 7);
		sbr.setArg(0, coupon.getID());
		sbr.setArg(1, coupon.getOldValue());
		sbr.setArg(2, coupon.getValue());
		sbr.setArg(3, coupon.isNewItem());
		sbr.setArg(4, coupon.isChanged());
		sbr.setArg(5, comment.toString());
		try
		{
			sbr.call();
			errMsg = sbr.getArg(6);
			// A null or empty message means success; anything else is shown to the user and the
			// save counts as failed.
			if (!(errMsg == null || errMsg.isEmpty()))
			{
				// The subroutine reported an error
				EclipseOptionPane.showErrorMessage("err_saving_coupon", this.getDialogParent(), "Error when saving coupon: " + errMsg);
				return false;
			}
			else
			{
				// On success, the value just saved is passed back into the coupon through setValue
				// under the current code.
				coupon.updateLastRecordAccessed();
				coupon.setValue(couponField.getID(), coupon.getValue(), false, false);
			}
		}
		catch (SessionException e)
		{
			e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * Creates a new Coupon item
	 */
	private void createNewItem()
	{
		EDynArray res;
		final String couponID;
		final Validation svValidation;

		// If the user refuses to leave the current record, for example by cancelling the save
		// prompt, nothing changes.
		if (this.windowCloseAllowed() == false)
		{
			return;
		}
		this.clear();

		res = EclipseOptionPane.showInputDialog("new_coupon_code_dialog", this.getDialogParent(), "Coupon Code (e.g: SAVE10P):");
		// The first attribute of the dialog result is upper-cased, so "save10p" becomes "SAVE10P".
		couponID = res.toString(1).toUpperCase();
		if (couponID == null || couponID.isEmpty()) // null or blank
		{ // entered.
			EclipseOptionPane.showErrorMessage("error_msg", getDialogParent(), "A coupon code is needed to create a new coupon");
			return;
		}
		else if (couponID.length() <= 3)
		{
			EclipseOptionPane.showErrorMessage("length_error_msg", getDialogParent(), "A coupon code needs at least 4-characters");
			return;
		}
		else
		{
			// A non-null record under this code means the code is already used.
			EDynArray rectTemp = Tools.readRecord("COUPON", couponID);
			if (rectTemp != null)
			{
				EclipseOptionPane.showErrorMessage("error_msg", getDialogParent(), "The coupon code already exists");
				return;
			}
		} // end else

		this.setViewOnly(false);
		// The third argument marks the record as new, so isChanged reports a change even while the
		// record is still empty.
		coupon = new Coupon(couponID, new EDynArray(), true);
		// The field holds no validation while the new code, which has no COUPON record yet, is
		// placed into it; the worker puts the saved validation back afterwards.
		svValidation = couponField.getValidation();

		couponField.setValidation(null);
		this.setIDOnly(true);
		// Set the new code and restore the validation in a worker thread
		// after the ID-only switch above.
		new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				// After the code is set, focus moves to the description and the saved validation
				// is restored.
				couponField.setValue(couponID, couponID, false);
				description.requestFocus();
				couponField.setValidation(svValidation);

				return null;
			}
		}.runWithContentPane(this);

	}

	/**
	 * Clears the all fields of this content pane
	 *
	 */
	public void clear()
	{
		// coupon is cleared first, so the combo overrides' coupon != null checks skip
		// doValueChanged while fields are reset.
		coupon = null;
		super.clearAllFields();

		couponField.clearValue(false);
		// The code field refuses blank values.
		couponField.setNullsAllowed(false);
		((JComboBox)customersCombo.getSelectionBox()).setSelectedIndex(1);
		((JComboBox)priceLinesCombo.getSelectionBox()).setSelectedIndex(1);
		// Restores the same defaults createComponents sets: "Exclude" (index 1) on both combos and
		// "Order".
		applyToPanel.setSelectedButton("Order");

		// Returns to code-entry state with focus on the code field.
		this.setViewOnly(true);
		this.setIDOnly(false);
		couponField.requestFocus();
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd;

		// The command is the label of the menu item, button or radio button that fired.
		cmd = evt.getActionCommand();
		if (cmd.equals("New Coupon"))
		{
			this.createNewItem();
		}
		else if (cmd.equals("Delete"))
		{
			this.deleteCoupon();
		}
		else if (cmd.equals("Save"))
		{
			// Unlike saveCoupon, menu Save skips the change check and the reason prompt, and sends
			// an empty comment.
			if(!checkValidFields()) return;
			this.saveCouponImpl(new StringBuffer());
		}
		else if (cmd.equalsIgnoreCase("Next Item"))
		{
			this.nextItem();
		}
		else if (cmd.equals("Exit"))
		{
			this.closeWindow();
		}
		else if (evt.getSource() instanceof EclipseRadioButton && (cmd.equals("Order") || cmd.equals("Generation")))
		{

			this.doValueChanged(applyToPanel);
		}

	} // end actionPerformed

	private void nextItem()
	{

		// Offers to save a pending change; if the user declines to leave, the record stays loaded.
		if (this.windowCloseAllowed() == false)
		{ // Coupon not saved
			return;
		} // end if
		// Back to an empty form awaiting a code.
		this.clear();
	} // end method

	private void doValueChanged(Object src)
	{
		// Maps each source component to one Coupon field and stores the field's ID value. Every
		// branch after the first writes into coupon, so it expects a loaded or created record.
		if (src.equals(couponField))
		{
			this.loadCoupon();
		}
		else if (src.equals(description))
		{
			coupon.setField(Coupon.DESCRIPTION, description.getID());
		}
		else if (src.equals(sDateField))
		{
			coupon.setField(Coupon.START_DATE, sDateField.getID());
		}
		else if (src.equals(eDateField))
		{
			coupon.setField(Coupon.END_DATE, eDateField.getID());
		}
		else if (src.equals(productField))
		{
			coupon.setField(Coupon.PRODUCT_ID, productField.getID());
		}
		else if (src.equals(minAmtField))
		{
			coupon.setField(Coupon.MIN_ORDER_AMT, minAmtField.getID());
		}
		else if (src.equals(discAmtField))
		{
			coupon.setField(Coupon.DISCOUNT_AMOUNT, discAmtField.getID());
		}
		else if (src.equals(discPercField))
		{
			coupon.setField(Coupon.DISCOUNT_PERCENTAGE, discPercField.getID());
		}
		else if (src.equals(customersCombo.getSelectionBox()))
		{
			// The flag is blanked first and set to "1" only for index 0 ("Only"), so "Exclude"
			// always ends blank.
			coupon.setField(Coupon.INCL_CUS_ONLY_FLAG, "");
			if (((JComboBox)customersCombo.getSelectionBox()).getSelectedIndex() == 0)
			{
				coupon.setField(Coupon.INCL_CUS_ONLY_FLAG, "1");
			}
		}
		else if (src.equals(customersCombo.getInputField()))
		{
			coupon.setField(Coupon.CUS_FLAGGED, customersCombo.getInputField().getID());
		}
		else if (src.equals(priceLinesCombo.getSelectionBox()))
		{
			coupon.setField(Coupon.INCL_PLINE_ONLY_FLAG, "");
			if (((JComboBox)priceLinesCombo.getSelectionBox()).getSelectedIndex() == 0)
			{
				coupon.setField(Coupon.INCL_PLINE_ONLY_FLAG, "1");
			}
		}
		else if (src.equals(priceLinesCombo.getInputField()))
		{

			coupon.setField(Coupon.PLINE_FLAGGED, priceLinesCombo.getInputField().getID());
		}
		else if (src.equals(applyToPanel))
		{
			// Blank means "Order"; "1" is stored only when "Generation" is selected.
			coupon.setField(Coupon.APPLY_GEN_ONLY_FLAG, "");
			if (applyToPanel.getValue().equals("Generation"))
			{
				coupon.setField(Coupon.APPLY_GEN_ONLY_FLAG, "1");
			}
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		// Single entry point for every component registered with addInputChangeListener(this).
		doValueChanged(evt.getSource());
	}

	/**
	 * Loads a coupon from the database and creates a new object of class
	 * Coupon, then calls displayData to display it on the screen
	 */
	private void loadCoupon()
	{
		EDynArray couponData;

		// The record is read under the typed code, and the Coupon is built with its new-item flag
		// set to false.
		couponData = Tools.readRecord("COUPON", couponField.getID());
		coupon = new Coupon(couponField.getID(), couponData, false);
		// displayData then switches the pane to edit state and fills the form.
		this.displayData();
		
	}

	/**
	 * Displays the data on the screen
	 */
	private void displayData()
	{
		String startDate;
		String endDate;
		String prdID;
		String prdDesc;
		
		// Edit state: the code field locks and the detail fields open.
		this.setIDOnly(true);
		this.setViewOnly(false);

		description.setID(coupon.getField(Coupon.DESCRIPTION));

		startDate = coupon.getField(Coupon.START_DATE);
		// Each date is stored as its internal value, with the display text converted by
		// DateValidation.
		sDateField.setID(startDate);
		sDateField.setDisplayString(DateValidation.convertToDisplay(startDate));
		endDate = coupon.getField(Coupon.END_DATE);
		eDateField.setID(endDate);
		eDateField.setDisplayString(DateValidation.convertToDisplay(endDate));

		prdID = coupon.getField(Coupon.PRODUCT_ID);
		try
		{
			// If the lookup fails, the product id itself is shown as the description.
			prdDesc = Tools.oconv(prdID, "TPRODUCT;X;1;1");
		}
		catch (SessionException e)
		{
			e.printStackTrace();
			prdDesc = prdID;
		}
		productField.setValue(prdID, prdDesc);
		minAmtField.setID(coupon.getField(Coupon.MIN_ORDER_AMT));
		discPercField.setID(coupon.getField(Coupon.DISCOUNT_PERCENTAGE));
		discAmtField.setID(coupon.getField(Coupon.DISCOUNT_AMOUNT));

		// Tools.uniBoolean reads the stored flag; true selects index 0 ("Only") and false selects
		// index 1 ("Exclude").
		if (Tools.uniBoolean(coupon.getField(Coupon.INCL_CUS_ONLY_FLAG)))
		{
			((JComboBox)customersCombo.getSelectionBox()).setSelectedIndex(0);
		}
		else
		{
			((JComboBox)customersCombo.getSelectionBox()).setSelectedIndex(1);
		}
		try
		{
			// All flagged customer ids are converted to display text in one call. On a
			// SessionException, only the stack trace is printed and this input field is not set.
			customersCombo.getInputField().setValue(coupon.getField(Coupon.CUS_FLAGGED)
				, Tools.oconvs(new EDynArray(coupon.getField(Coupon.CUS_FLAGGED)), "TENTITY;X;1;1").toString());
		}
		catch (SessionException e)
		{
			e.printStackTrace();
		}

		if (Tools.uniBoolean(coupon.getField(Coupon.INCL_PLINE_ONLY_FLAG)))
		{
			((JComboBox)priceLinesCombo.getSelectionBox()).setSelectedIndex(0);
		}
		else
		{
			((JComboBox)priceLinesCombo.getSelectionBox()).setSelectedIndex(1);
		}
		// Price lines are set from the stored field alone, with no display conversion.
		priceLinesCombo.getInputField().setValue(coupon.getField(Coupon.PLINE_FLAGGED));

		// Selects the radio button matching APPLY_GEN_ONLY_FLAG, the reverse of the mapping in
		// doValueChanged.
		if (Tools.uniBoolean(coupon.getField(Coupon.APPLY_GEN_ONLY_FLAG)))
		{
			applyToPanel.setSelectedButton("Generation");
		}
		else
		{
			applyToPanel.setSelectedButton("Order");
		}
	}

}
