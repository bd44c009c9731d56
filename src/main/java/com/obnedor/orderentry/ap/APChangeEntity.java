/*
 * Provides a dialog page for editing the remit-to name and address kept in a ledger record's
 * SHIP_ADDRESS value. initContent builds the fields, links them to one shared ZipCodeValidator and
 * AddressInformation, and reads two control records that lock the state and zip fields and enable
 * city re-verification. frameOpened resets the result to CANCEL_OPTION and fills the fields from
 * SHIP_ADDRESS, or from the bill-to entity when that value is empty. Field edits set the changed
 * flag. OK checks the name, the city and the validator, then writes the six values back into the
 * caller's ap_ledger object and reports UPDATE_OPTION, but only when a value differs.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.AddressComponentInput;
import com.obnedor.inputs.AddressInputArea;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.OrderTransferInput;
import com.obnedor.inputs.ZipCodeValidator;
import com.obnedor.inputs.ZipcodeInputField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class APChangeEntity
		extends ContentPane
		implements ActionListener, InputChangeListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the given references rather than copies, so doUpd changes the caller's ap_ledger. When
	 * disp_message is true, frameOpened retitles the window and shows a verification notice before
	 * the data appears.
	 */
	public APChangeEntity(EDynArray ap_ledger, Entity bt_entity, boolean disp_message, ContentPane parent_pane)
	{
		this.ap_ledger = ap_ledger;
		this.bt_entity = bt_entity;
		this.parent_pane = parent_pane;
		this.disp_message = disp_message;
		setNoWindowCloseIfUnvalidated(true);
	}

	/**
	 * Constructs a new remit-to address change content.
	 * 
	 * @param ap_ledger The AP/AR ledger record to be changed.
	 * @param bt_entity The billTo entity record to present as defaults.
	 */
	public APChangeEntity(EDynArray ap_ledger, Entity bt_entity, ContentPane parent_pane)
	{
		// Delegates with disp_message false, so no verification notice is shown on opening.
		this(ap_ledger, bt_entity, false, parent_pane);
	}

	public String getReturnValue()
	{
		return return_value;
	}

	/**
	 * When nothing was changed, OK just closes and return_value stays CANCEL_OPTION. Otherwise
	 * each failed check returns early and the dialog stays open with focus on the offending field.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		if (cmd.equals("button_ok"))
		{
			if (changed)
			{
				// A null ID passes this check; only an empty name blocks saving.
				if (entity_field.getID() != null && entity_field.getID().equals(""))
				{
					EclipseOptionPane.showErrorMessage("Invalid Entity", this, "Name is required!", "Error");
					entity_field.requestFocus();
					return;
				}
				if (city_field.getID() != null && city_field.getID().equals(""))
				{
					EclipseOptionPane.showErrorMessage("cityFieldRequired", this, "City field is required!");
					city_field.requestFocus();
					return;
				}
				// The service lookup runs only when the validator reports a change, so an
				// untouched zip, city or state is not checked again.
				if (validator.isChanged() && !validator.doValidateWithService())
				{
					return;
				}
				saveAndClose();
			}
			else
			{
				closeWindow(false);
			}
		}
		else if (cmd.equals("button_cancel"))
		{
			closeWindow(false);
		}
	}

	public String getTitle()
	{
		String title = "Change Remit-To";
		// parent_pane must be non-null here; this is its only use in this class.
		if (parent_pane.isViewOnly())
		{
			title += "        [View Only]";
		}
		return title;
	}

	/**
	 * The test reads the address area on every event, whatever field fired it. If that text equals
	 * the stored SHIP_ADDRESS string, the edit is ignored and changed is not set.
	 */
	public void inputValueChanged(InputChangeEvent ev)
	{
		EDynArray address = new EDynArray(address_field.getID());
		if (address.equals(ap_ledger.get(Ledger.SHIP_ADDRESS).toString()))
		{
		}
		else
		{
			if (ev.getSource().equals(address_field) && city_verf)
			{
				// Passes false so the name stays editable while city, state and zip are cleared
				// for re-entry.
				warnCityVerification(false);
			}
			changed = true;
		}
	}

	private void setAddressInformation()
	{
		// The two-line address text is stored with each newline replaced by the (char) 253
		// delimiter.
		addressInfo.setField(AddressInformation.ADDRESS, address_field.getID().replace('\n', (char) 253));
		addressInfo.setField(AddressInformation.STATE, state_field.getID());
		addressInfo.setField(AddressInformation.CITY, city_field.getID());
		addressInfo.setField(AddressInformation.ZIPCODE, Tools.field(zip_field.getID(), "-", 1));
		addressInfo.setField(AddressInformation.ZIP_EXT, Tools.field(zip_field.getID(), "-", 2));
		addressInfo.setFullZipCode(zip_field.getID());
	}

	public void frameOpened(EclipseFrameEvent evt)
	{
		if (disp_message)
		{
			setTitle("Remit To Address Verification");
			showMessage("Remit To Address Verification Required!");
		}
		// Set before display so that any close not passing through doUpd reports a cancel.
		return_value = CANCEL_OPTION;

		display();
	}

	/**
	 * Displays all data.
	 */
	protected void display()
	{
		// This local shadows the address_info field. The field that doUpd fills is never loaded
		// from the ledger. Fallback layout: value 1 is the name, 2 and 3 the address lines, then 4
		// city, 5 state, 6 zip.
		EDynArray address_info = ap_ledger.get(Ledger.SHIP_ADDRESS);
		if (address_info == null || address_info.equals("")) {
			if (bt_entity == null || bt_entity.equals("")) {
				address_info = new EDynArray();
			} else {
				address_info = new EDynArray();
				address_info.set(1, 1, bt_entity.getField(Entity.NAME).toString(1, 1));
				address_info.set(1, 2, bt_entity.getField(Entity.ADDRESS).toString(1, 1));
				address_info.set(1, 3, bt_entity.getField(Entity.ADDRESS).toString(1, 2));
				address_info.set(1, 4, bt_entity.getField(Entity.CITY).toString());
				address_info.set(1, 5, bt_entity.getField(Entity.STATE).toString());
				address_info.set(1, 6, bt_entity.getField(Entity.ZIP_CODE).toString());
			}
		}
		showData(address_info);
		entity_field.requestFocus();
	}

	/**
	 * Displays the supplied data.
	 * 
	 * @param address_info The data to display.
	 */
    protected void showData(EDynArray address_info)
    {
        // Reads the same six positions that display builds. Both address lines are joined with a
        // newline. Two blanks give empty text rather than a lone newline.
        entity_field.setValue(address_info.get(1, 1).toString());
        if (address_info.get(1, 2).toString().equals("") && address_info.get(1, 3).toString().equals(""))
        {
            address_field.setValue("");
        }
        else
        {
            address_field.setValue(address_info.get(1, 2).toString() + "\n" + address_info.get(1, 3).toString());
        }
        city_field.setValue(address_info.get(1, 4).toString());
        state_field.setValue(address_info.get(1, 5).toString());
        zip_field.setValue(address_info.get(1, 6).toString());
		// Keeps addressInfo in step with the shown values, since the address area, zip field and
		// validator all share it.
		setAddressInformation();
    }

	/**
	 * Called when the window is attempted to be closed. When the component returns <code>false</code>, the window is not
	 * closed.
	 */
	public boolean windowCloseAllowed()
	{
		// Required fields are checked only after an edit, so an unchanged dialog can always close.
		if (changed && !checkRequiredFields())
		{
			return false;
		}
		return true;
	}

	protected void saveAndClose()
	{
		// A view-only dialog still closes on OK but saves nothing, leaving CANCEL_OPTION.
		if (!isViewOnly())
		{
			doSave();
		}
		super.closeWindow();
	}

	protected void doSave()
	{
		// The address text is split into lines the same way as in doUpd. Each of the six values is
		// compared with the ledger. For example, if only the city changes from Dayton to Akron,
		// remit_change is true and doUpd runs.
		EDynArray address = new EDynArray(address_field.getID());

		String address1 = address.get(1, 1).toString();
		String address2 = address.get(1, 2).toString();

		String name = entity_field.getID();
		String city = city_field.getID();
		String state = state_field.getID();
		String zip = zip_field.getID();
		boolean remit_change =
				!ap_ledger.get(Ledger.SHIP_ADDRESS).get(1, 1).toString().equals(name)
						|| !ap_ledger.get(Ledger.SHIP_ADDRESS).get(1, 2).toString().equals(address1)
						|| !ap_ledger.get(Ledger.SHIP_ADDRESS).get(1, 3).toString().equals(address2)
						|| !ap_ledger.get(Ledger.SHIP_ADDRESS).get(1, 4).toString().equals(city)
						|| !ap_ledger.get(Ledger.SHIP_ADDRESS).get(1, 5).toString().equals(state)
						|| !ap_ledger.get(Ledger.SHIP_ADDRESS).get(1, 6).toString().equals(zip);

		if (remit_change)
		{
			doUpd(true);
		}
	}

	/**
	 * Sets UPDATE_OPTION first, then replaces the whole SHIP_ADDRESS value with a fresh six-value
	 * record built from the fields.
	 */
	protected void doUpd(boolean address_change)
	{
		return_value = UPDATE_OPTION;

		String name = entity_field.getID();
		EDynArray address = new EDynArray(address_field.getID());
		String address1 = address.get(1, 1).toString();
		String address2 = address.get(1, 2).toString();
		String city = city_field.getID();
		String state = state_field.getID();
		String zip = zip_field.getID();

		address_info.set(1, 1, name);
		address_info.set(1, 2, address1);
		address_info.set(1, 3, address2);
		address_info.set(1, 4, city);
		address_info.set(1, 5, state);
		address_info.set(1, 6, zip);
		ap_ledger.set(Ledger.SHIP_ADDRESS, address_info);
	}

	/**
	 * Builds frame content.
	 */
	public void initContent()
	{
		// createContent must run first because buildLayout places the fields it creates. A missing
		// OE.CITY.VERF record is treated as an empty record.
		createContent();
		buildLayout();
		EDynArray e = Tools.readControlRecord("OE.CITY.VERF");
		if(e == null){
			e = new EDynArray();
		}
		city_verf = e.toBoolean();
	}

	/** Constructs the entry fields. */
	protected void createContent()
	{
		entity_field = new InputField("entity_field", null, -1, true);
		entity_field.addInputChangeListener(this);
		entity_field.setPreferredWidth(30);

		address_field = new AddressInputArea("address_field", 2, 35, addressInfo);
		city_field = new AddressComponentInput("city_field", null, -1, true);
		state_field = new AddressComponentInput("state_field", null, -1, true);
		zip_field = new ZipcodeInputField("zipfield", addressInfo);
		
        // State and zip stay locked unless the ADDRESS.VERF record exists and locate finds "1" at
        // position 3,1. A missing record keeps them locked.
        boolean isJurisdiction = true;
        EDynArray verificationRec = Tools.readControlRecord("ADDRESS.VERF");
        if(verificationRec != null && verificationRec.locate("1", 3, 1) > 0){
        	isJurisdiction = false;
        }
        
        if(isJurisdiction){
        	state_field.setEditable(false);
        	zip_field.setEditable(false);
        }
		
		address_field.addInputChangeListener(this);
		city_field.addInputChangeListener(this);
		state_field.addInputChangeListener(this);
		zip_field.addInputChangeListener(this);

		// One validator serves city, state, zip and address. Because this dialog also listens to
		// it, changes the validator makes set changed too.
		validator = new ZipCodeValidator(zip_field, city_field, state_field, null, address_field, addressInfo, null, null);
		validator.setPromptForZip4Override(false);
		validator.addInputChangeListener(this);
		
		validator.setParent(this);
		city_field.setValidator(validator);
		state_field.setValidator(validator);
		zip_field.setValidator(validator);
		address_field.setValidator(validator);

		// Registered for checkRequiredFields, which windowCloseAllowed calls.
		addRequiredField(entity_field, "Name field is required.");
		addRequiredField(city_field, "City field is required.");

		// Pins the minimum size to the preferred size so the two-row area is not shrunk by the
		// layout.
		address_field.setPreferredSize(address_field.getPreferredSize());
		address_field.setMinimumSize(address_field.getPreferredSize());

		city_field.setPreferredWidth(10);
		state_field.setPreferredWidth(ZipCodeValidator.getStateLength());
		zip_field.setPreferredWidth(7); // 5 [+ 2]

		// Only these three are forced editable. The state and zip locks set above are left in
		// place.
		entity_field.setEditable(true);
		address_field.setEditable(true);
		city_field.setEditable(true);
	}

	/** Creates the overall layout. */
	protected void buildLayout()
	{
		JLabel city_label = Tools.createLabel("City", 'y', city_field);
		JLabel state_label = Tools.createLabel("State", 'S', state_field);
		JLabel zip_label = Tools.createLabel("Zip", 'Z', zip_field);
		
		JLabel entity_label = Tools.createLabel("Vendor", 'V', entity_field);

		// Panel for City, State, and Zip fields
		JPanel panel = new JPanel(new GridBagLayout());
		// The city field alone gets weightx 1, so it takes any extra width. The zip field, placed
		// last, drops its right inset. The city label sits in the main panel's label column rather
		// than here.
		GridBagConstraints c = Tools.createConstraints();
		c.gridy = 0;
		c.gridx = GridBagConstraints.RELATIVE;

		c.insets.left = 0;
		c.weightx = 1;
		panel.add(city_field, c);

		c.weightx = 0;
		panel.add(state_label, c);
		panel.add(state_field, c);
		panel.add(zip_label, c);
		c.insets.right = 0;
		panel.add(zip_field, c);

		InputPanel main = new InputPanel();
		main.add(entity_label, entity_field);

		main.add("Address", 'A', address_field);
		main.add(city_label, panel);

		EButton ok_button = new EButton("", "OK");
		ok_button.setActionCommand("button_ok");
		ok_button.setMnemonic('O');
		ok_button.addActionListener(this);

		EButton cancel_button = new EButton("", "Cancel");
		cancel_button.setActionCommand("button_cancel");
		cancel_button.setMnemonic('C');
		cancel_button.addActionListener(this);
		// Clicking Cancel does not trigger input verification of the focused field, so the dialog
		// can be cancelled while a field holds invalid input.
		cancel_button.setVerifyInputWhenFocusTarget(false);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(ok_button);
		buttons.add(cancel_button);

		setLayout(new BorderLayout());
		add(main, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}
	/**
	 * Clears city, state and zip and returns focus to the city. Passing true would also lock the
	 * name field.
	 */
	private void warnCityVerification(boolean disableEntityField){
		EclipseOptionPane.showMessageDialog("mess", this, "Shipping Address Changed. City Verification Is Required");
		city_field.setValue("");

        state_field.setValue("");
        zip_field.setValue("");
        if(disableEntityField)
            entity_field.setEditable(false);
        city_field.requestFocus();
	}
	/**
	 * Loaded from the OE.CITY.VERF control record in initContent. When true, address edits force
	 * re-entry of city, state and zip.
	 */
	private boolean city_verf = false;
	/**
	 * Gives access to the name of the remit to.
	 */
	protected InputField entity_field;
	
	protected OrderTransferInput branch_field;

	/** Gives access to the address. */
	protected AddressInputArea address_field;

	/** Gives access to the city of the remit to address. */
	protected AddressComponentInput city_field;

	/** Gives access to the state of the remit to address. */
	protected AddressComponentInput state_field;

	/** Gives access to the zip code of the remit to address. */
	protected ZipcodeInputField zip_field;

	protected ZipCodeValidator validator;

	/**
	 * Stores the return value of the content, which will be either {@link #UPDATE_OPTION} or {@link #CANCEL_OPTION}.
	 */
	protected String return_value;

	/**
	 * Set to <code>true</code> when any content has been changed.
	 */
	protected boolean changed = false;

	/**
	 * Set to <code>true</code> when the address portion of the data has been changed.
	 */
	protected boolean address_changed = false;

	/**
	 * Set to <code>true</code> when a message should be displayed before entry.
	 */
	protected boolean disp_message = false;

	/** Stores the AP/AR ledger record data to be changed. */
	protected EDynArray ap_ledger = new EDynArray();

	/** Stores the remit-to address data to be changed. */
	protected EDynArray address_info = new EDynArray();
	/**
	 * Shared with the address area, the zip field and the validator. setAddressInformation
	 * refreshes it from the fields.
	 */
	protected AddressInformation addressInfo = new AddressInformation();

	/**
	 * Parent window frame or dialog.
	 */
	protected ContentPane parent_pane;

	/**
	 * The option representing the update event. The option may be obtained using {@link #getReturnValue()}.
	 */
	public static final String UPDATE_OPTION = "Update";

	/**
	 * The option representing the cancel event. The option may be obtained using {@link #getReturnValue()}.
	 */
	public static final String CANCEL_OPTION = "Cancel";

	protected Entity bt_entity;
}
