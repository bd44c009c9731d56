/*
 * Edits a set of extra settings for one Initials user record (warehouse, expense sign-offs, entity
 * links, e-mail, SMS, messaging, fax and phantom limits) in a window of input panels. initContent
 * builds every input and registers this object as its change listener, frameOpened copies the
 * record into the inputs through display, and update copies the inputs back. The changed flag, set
 * by any registered input, decides whether closing the window asks to save. Both OK and a
 * confirmed save first check required fields, and they save only when that check passes.
 */
package com.obnedor.maintenance.user;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.obnedor.inputs.ContactValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EmailInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The window pane that edits one user record. It listens both to its own buttons and to every
 * input's change event.
 */
public class UserMiscellaneousData extends ContentPane implements ActionListener, InputChangeListener {
	/**
	 * Creates a new instance of UserMiscellaneousData
	 */
	public UserMiscellaneousData (Initials current_rec) {
		// Only the record is kept here; the inputs do not exist until initContent runs, so display
		// must not be called before then.
		current_record = current_rec;
	}


	@Override
	public void actionPerformed (ActionEvent ev) {
		// The OK button is built with the command "OK"; any other command, including Cancel's,
		// skips the save and falls through to the close.
		String cmd = ev.getActionCommand();

		if (cmd.equals("OK")) {
			// When the required-field check fails, the early return keeps the window open and
			// leaves changed as it was, so the user can correct the fields.
			if (checkRequiredFieldsByRule()) {
				update();
			}
			else {
				return;
			}
		}
		// Cleared before closing so that windowCloseAllowed, which prompts only while changed is
		// true, returns true without showing the save dialog.
		changed = false;
		closeWindow();
	}


	@Override
	public boolean windowCloseAllowed () {
		// Unchanged windows close at once. With changes, Cancel keeps the window open, Yes saves
		// only if the required fields pass, and any other answer closes and discards the edits.
		boolean ret_ok = true;

		if (changed) {
			int ans = EclipseOptionPane.showSaveDialog("save", this);

			switch (ans) {
			case EclipseOptionPane.CANCEL_OPTION:
				ret_ok = false;
				break;

			case EclipseOptionPane.YES_OPTION:
				// A failed check keeps the window open without saving, just as Cancel does.
				if (!checkRequiredFieldsByRule()) {
					ret_ok = false;
					break;
				}

				update();
				break;

			default:
				break;
			}
		}
		return ret_ok;
	}


	@Override
	public void inputValueChanged (InputChangeEvent ev) {
		// Any change from a registered input marks the window as edited. The e-mail forwarding box
		// registers only when has_emailcommerce_license is true, so without it toggling the box
		// cannot set this flag.
		changed = true;
	}


	/**
	 * Copies every input back into current_record. Only the fax message is sent outside the
	 * record, through Tools.writeRecord.
	 */
	private void update () {
		// The existing warehouse array is read and only its value (1,1) is replaced, so any other
		// values already in that field are kept.
		EDynArray whse = current_record.getField(Initials.WHSE_INFO);
		whse.set(1, 1, warehouse_input.getID());
		current_record.setField(Initials.WHSE_INFO, whse.toString());

		current_record.setField(Initials.DFLT_WHSE_VIEW, location_input.getID());
		current_record.setField(Initials.DISPLAY_WARNING, display_warning_input.getID());

		// Expenses
		//***************************
		EDynArray exp = new EDynArray();
		// Pay-to and the four sign-offs go into one new array at positions 1 to 5, stored under
		// Initials.SCHED_FILL_DAY; display reads them back from the same field and positions.
		exp.set(1, 1, pay_to_input.getID());
		exp.set(1, 2, signoff1_input.getID());
		exp.set(1, 3, signoff2_input.getID());
		exp.set(1, 4, signoff3_input.getID());
		exp.set(1, 5, signoff4_input.getID());
		current_record.setField(Initials.SCHED_FILL_DAY, exp.toString());
		current_record.setField(Initials.EIS_GROUPS, eis_input.getID());
		// Entity Data
		//***************************
		EDynArray entity_data = new EDynArray();
		// A new array replaces the whole entity field: customer at 1, contact at 2, vendor at 3,
		// the same positions display reads.
		entity_data.set(1, 1, customer_input.getID());
		entity_data.set(1, 2, contact_input.getID());
		entity_data.set(1, 3, vendor_input.getID());
		current_record.setField(Initials.ENTITY_DATA, entity_data.toString());
		// Other
		//***************************
		current_record.setField(Initials.EMAIL, email_input.getID());
		current_record.setField(Initials.BCC_USER, bcc_input.getID());
		current_record.setField(Initials.BCC_SUBJ_PREFIX, bcc_prefix_input.getID());
		// The checkbox is stored as "1" when selected and as an empty string otherwise.
		current_record.setField(Initials.EMAIL_FORWARDING, email_forwarding_box.isSelected() ? "1" : "");
		// Fax     *************************** 
		String fax_message = fax_input.getID();
		// The fax message is kept under the key "FAX.DEFAULT.MSG:" plus the record ID. display
		// reads it back with the same key through Tools.readControlRecord.
		Tools.writeRecord("CONTROL", "FAX.DEFAULT.MSG:" + current_record.getID(), fax_message, 1);
		// Msgs                     
		current_record.setMessageGroups(msg_input.getID());
		current_record.setField(Initials.DFLT_MSG_KEY, msg_hotkey_input.getID());
		current_record.setField(Initials.MSG_LIMIT, max_msg_input.getID());
		current_record.setField(Initials.MESSAGE_NOTIFICATION, new_message_notify_input.getID());
		// SMS
		//***************************
		EDynArray sms_info = new EDynArray();
		sms_info.set(1, 1, wireless_phone_input.getID());
		sms_info.set(1, 2, wireless_provider_input.getID());
		current_record.setField(Initials.SMS_INFO, sms_info.toString());
		// Phantom manager
		//***************************
		current_record.setField(Initials.MAX_PHANTOMS_RUNNING, phantom_running_input.getID());
		current_record.setField(Initials.MAX_PHANTOMS_QUEUED, phantom_queued_input.getID());
		current_record.setField(Initials.EF_PDF_DIR, phantomPdfPath.getID());
	}


	/**
	 * Fills each input from current_record, using the same fields and array positions that update
	 * writes.
	 */
	private void display () {
		String whse = current_record.getField(Initials.WHSE_INFO).get(1, 1).toString();
		warehouse_input.setValue(whse);
		location_input.setValue(current_record.getField(Initials.DFLT_WHSE_VIEW));
		display_warning_input.setValue(current_record.getField(Initials.DISPLAY_WARNING));

		// Expenses
		//******************************
		EDynArray exp = current_record.getField(Initials.SCHED_FILL_DAY);
		// Pay-to is loaded with setID, while the sign-offs use setValue. Its display text is
		// resolved further down, inside the try block.
		pay_to_input.setID(exp.get(1, 1).toString());
		signoff1_input.setValue(exp.get(1, 2));
		signoff2_input.setValue(exp.get(1, 3));
		signoff3_input.setValue(exp.get(1, 4));
		signoff4_input.setValue(exp.get(1, 5));
		eis_input.setValue(current_record.getField(Initials.EIS_GROUPS));
		msg_input.setValue(current_record.getMessageGroups());
		msg_hotkey_input.setValue(current_record.getField(Initials.DFLT_MSG_KEY));
		// Only value (1,1) of the message limit field is shown.
		max_msg_input.setValue(current_record.getField(Initials.MSG_LIMIT).get(1, 1));
		int notifyId = Tools.uniInt(current_record.getField(Initials.MESSAGE_NOTIFICATION));
		// A position greater than zero means the stored ID was found in NOTIFY_IDS. For example, a
		// stored 1 is at position 2, so the ID and option text at position 2 of the two parallel
		// arrays are paired and selected. An ID not in the list leaves the input unset.
		int pos = Tools.locate(Integer.valueOf(notifyId), NOTIFY_IDS, 1, 1);
		if (pos > 0) {
			EDynArray notifyOpt = new EDynArray(NOTIFY_IDS.toString(1, pos) + "\u00FE" + NOTIFY_OPTS.toString(1, pos));
			new_message_notify_input.setValue(notifyOpt);
		}

		EDynArray entity_data = current_record.getField(Initials.ENTITY_DATA);

		customer_input.setID(entity_data.get(1, 1).toString());
		String cont_id = entity_data.get(1, 2).toString();
		// An empty contact ID is not passed to the contact input.
		if (!cont_id.equals("")) {
			contact_input.setID(cont_id);
		}
		vendor_input.setID(entity_data.get(1, 3).toString());

		// A failure while resolving any entity display string is logged here and stops the rest of
		// this block. display() then continues with the email, SMS, fax and phantom sections, but
		// the display strings of the inputs that come after the failing call stay unset.
		try {
			pay_to_input.setDisplayString(Tools.oconv(exp.get(1, 1), "TENTITY;X;1;1"));
			customer_input.setDisplayString(Tools.oconv(entity_data.get(1, 1), "TENTITY;X;1;1"));
			customer_input.setID(entity_data.get(1, 1).toString());
			if (!cont_id.equals("")) {
				// When the contact record cannot be read, its display string stays unset, but the
				// ID is still set. The shown name joins fields 1 and 3 of the record with a space.
				EDynArray contact = Tools.readRecord("CONTACT", cont_id);
				if (contact != null) {
					contact_input.setDisplayString(contact.get(1) + " " + contact.get(3));
				}

				contact_input.setID(cont_id);
			}
			vendor_input.setDisplayString(Tools.oconv(entity_data.get(1, 3), "TENTITY;X;1;1"));
			vendor_input.setID(entity_data.get(1, 3).toString());
		}
		catch (Exception e) {
			LOGGER.error("Failed to set vendor input display string and ID.", e);
		}
		// Other
		//*************************
		email_input.setValue(current_record.getField(Initials.EMAIL));
		bcc_input.setValue(current_record.getField(Initials.BCC_USER));
		bcc_prefix_input.setValue(current_record.getField(Initials.BCC_SUBJ_PREFIX));
		// Without the licence the checkbox is never loaded, so it stays unselected as well as
		// disabled.
		if (has_emailcommerce_license) {
			email_forwarding_box.setSelected(Tools.uniBoolean(current_record.getField(Initials.EMAIL_FORWARDING)));
		}
		// SMS
		//**********************
		EDynArray sms_info = current_record.getField(Initials.SMS_INFO);
		wireless_phone_input.setValue(sms_info.get(1, 1).toString());
		wireless_provider_input.setValue(sms_info.get(1, 2).toString());
		// Fax
		//**********************
		EDynArray fax_message = Tools.readControlRecord("FAX.DEFAULT.MSG:" + current_record.getID());
		// A missing control record is replaced with an empty array, so get(1) is not called on
		// null.
		if (fax_message == null) {
			fax_message = new EDynArray();
		}

		fax_input.setID(fax_message.get(1).toString());
		// Phantom manager
		//**********************
		phantom_running_input.setValue(current_record.getField(Initials.MAX_PHANTOMS_RUNNING));
		phantom_queued_input.setValue(current_record.getField(Initials.MAX_PHANTOMS_QUEUED));
		phantomPdfPath.setValue(current_record.getField(Initials.EF_PDF_DIR));
	}


	@Override
	public void frameOpened (EclipseFrameEvent ev) {
		// The inputs are filled here, when the frame opens, because initContent must already have
		// created them.
		display();

		// Add-on 14 enables editing of the EIS groups
		if (!AddOnProducts.isAddOnEnabled(14)) {
			eis_input.setEditable(false);
			// Focus moves to pay-to only when the EIS input has been made read-only.
			pay_to_input.requestFocus();
		}
	}


	@Override
	public void initContent () {
		// Every input below calls addInputChangeListener(this), so any edit sets changed. The one
		// exception is the forwarding box when the licence check fails.
		installUserDefinedRequiredAbility();
		// Warehouse Panel  
		//************************************************
		InputPanel warehouse_panel = new InputPanel();
		// The warehouse, location and display-warning inputs feed update's WHSE_INFO,
		// DFLT_WHSE_VIEW and DISPLAY_WARNING fields.
		warehouse_input = new InputField("warehouseinput", new Validation("", "MCU"), 3, true);
		warehouse_input.addInputChangeListener(this);
		String opts = ",Last Count / Location Pick Status,Replenish Min / Max Qtys,Home Location,Pre-Package Qtys,Pallet,Tote / Picker,Last Count / Exp Date,Last Count / Recv Date";
		location_input = new InputField("location_input", new DataValidation(opts), 35, true);
		location_input.setPreferredWidth(15);
		location_input.addInputChangeListener(this);
		String disp_opts = ",Never,Both,POE,Stock Receipts";
		display_warning_input = new InputField("display warning", new DataValidation(disp_opts), 14, true);
		display_warning_input.setPreferredWidth(10);
		display_warning_input.addInputChangeListener(this);
		warehouse_panel.add("Pick Group Default", warehouse_input);
		warehouse_panel.add("Location Maint View", location_input);
		warehouse_panel.add("Display Warning if Receiving in Incorrect Branch", display_warning_input);
		LabelBorder label_border = new LabelBorder(warehouse_panel, Tools
			.createLabel("User Warehouse Options", 'U', warehouse_input), 2);
		warehouse_panel.setBorder(label_border);
		warehouse_input.setPreferredWidth(10);

		// Enterprise Information System Panel
		//===========================================================
		InputPanel eis_panel = new InputPanel();
		eis_input = new InputField("eis input", new ControlValidation("EIS~GROUPS"), 15, true, "EIS Groups", "");
		eis_input.addInputChangeListener(this);
		eis_panel.add("EIS Groups", eis_input);
		LabelBorder l1 = new LabelBorder(eis_panel, Tools.createLabel("EIS Groups", 'E', eis_input), 2);
		eis_panel.setBorder(l1);
		// Entity Data
		//***************************
		InputPanel entity_panel = new InputPanel();
		customer_input = new InputField("customer input", new CustomerValidation(), 30, true);
		customer_input.setPreferredWidth(25);
		customer_input.addInputChangeListener(this);
		contact_input = new InputField("contact input", new ContactValidation(), 30, true );
		contact_input.addInputChangeListener(this);
		vendor_input = new InputField("vendor input", new VendorValidation(), 30, true);
		vendor_input.addInputChangeListener(this);
		entity_panel.add("Customer", customer_input);
		entity_panel.add("Contact", contact_input);
		entity_panel.add("Vendor", vendor_input);
		LabelBorder l2 = new LabelBorder(entity_panel, Tools.createLabel("User Entity Data", 'D', customer_input), 2);
		entity_panel.setBorder(l2);
		// Fax Panel
		JPanel fax_panel = new JPanel(new BorderLayout());
		fax_input = new TextAreaInput("fax input", 3, 50);
		fax_input.addInputChangeListener(this);
		fax_panel.add(fax_input, BorderLayout.CENTER);
		LabelBorder l3 = new LabelBorder(fax_panel, Tools.createLabel("Fax Default Message for Order Entry", 'F',
			fax_input), 2);
		fax_panel.setBorder(l3);
		// Email Panel
		//**************
		InputPanel email_panel = new InputPanel();
		email_input = new EmailInput("email", EMAIL_LEN, true);
		email_input.addInputChangeListener(this);
		bcc_input = new EmailInput("bcc", EMAIL_LEN, true);
		bcc_input.addInputChangeListener(this);
		// A null validation is passed, so the BCC prefix is free text up to 9 characters.
		bcc_prefix_input = new InputField("bcc prefix", null, 9, true);
		bcc_prefix_input.addInputChangeListener(this);
		email_input.setPreferredWidth(15);
		email_forwarding_box = new EclipseCheckBox("email_forwarding_box");
		// The result is kept in a field because display also checks it before loading the
		// checkbox.
		has_emailcommerce_license = AddOnProducts.isAddOnEnabled(22);
		if (has_emailcommerce_license) {
			email_forwarding_box.addInputChangeListener(this);
		}
		else {
			// Without the licence the checkbox is disabled and is not listened to, but update
			// still writes its state ("" when unselected).
			email_forwarding_box.setEnabled(false);
		}
		email_panel.add("E-mail", email_input);
		email_panel.add("Sender BCC", bcc_input);
		email_panel.add("Sender BCC Subject Prefix", bcc_prefix_input);
		email_panel.add("Forward Messages to E-mail", email_forwarding_box);
		LabelBorder l4 = new LabelBorder(email_panel, Tools.createLabel("Outgoing E-mail Parameters", 'F', email_input),
			2);
		email_panel.setBorder(l4);
		// SMS Panel
		//**********************
		InputPanel sms_panel = new InputPanel();
		// A null validation and a length of -1 are passed for the phone number, as for the PDF
		// path below.
		wireless_phone_input = new InputField("smsPhone", null, -1, true);
		wireless_phone_input.addInputChangeListener(this);
		wireless_provider_input = new
			InputField("smsCarrier", new ControlValidation("VALID.WIRELESS.PROVIDERS", 1), 20, true);
		wireless_provider_input.addInputChangeListener(this);
		wireless_phone_input.setPreferredWidth(15);
		wireless_provider_input.setPreferredWidth(15);
		sms_panel.add("Text Message Phone Number", wireless_phone_input);
		sms_panel.add("Wireless Provider", wireless_provider_input);
		LabelBorder smsLb = new LabelBorder(sms_panel, Tools.createLabel("Text Message Parameters", 'T',
			wireless_phone_input), 2);
		sms_panel.setBorder(smsLb);
		// Messages Panel
		//**********************
		msg_input = new InputField("msg_input", new Validation("S:VERF.MSG.GROUP," + current_record.getID(),
			"SEL.CONV.INITIALS"), 15, true, "Message Groups", "");
		msg_input.addInputChangeListener(this);
		// The hotkey accepts the codes R and D, each paired with a label at the same position.
		msg_hotkey_input = new InputField("msg_hot_key", new DataValidation(new EDynArray("R\u00FDD"), new EDynArray(
			"R - Review\u00FDD - Dialog")), 15, true);
		msg_hotkey_input.addInputChangeListener(this);
		max_msg_input = new NumberInput("max_msg_input");
		max_msg_input.addInputChangeListener(this);
		// Built from the same NOTIFY_IDS and NOTIFY_OPTS arrays that display searches, so the two
		// stay in step.
		new_message_notify_input = new InputField("new_message_to_notify", new DataValidation(NOTIFY_IDS, NOTIFY_OPTS),
			22, false);
		new_message_notify_input.addInputChangeListener(this);
		InputPanel msg_panel = new InputPanel();
		msg_panel.add("Message Groups", msg_input);
		msg_panel.add("Message Hotkey Default", msg_hotkey_input);
		msg_panel.add("Max Number of Messages", max_msg_input);
		msg_panel.add("New Message Notification", new_message_notify_input);
		LabelBorder l5 = new LabelBorder(msg_panel, Tools.createLabel("Messaging Options", 'M', msg_input), 2);
		msg_panel.setBorder(l5);
		// Expense Panel
		//*****************
		boolean expense_ok = Authorization.checkKey("USER.MAINT.ALLOWED");
		InputPanel expense_panel = new InputPanel();
		pay_to_input = new InputField("payto", new Validation("S:VERF.VEN.PT", "TENTITY;X;1;1"), 20, true);
		pay_to_input.addInputChangeListener(this);
		pay_to_input.setEditable(expense_ok);
		signoff1_input = new InputField("signoff1", new Validation("S:VERF.USER.ID", ""), 20, true);
		signoff1_input.addInputChangeListener(this);
		signoff1_input.setEditable(expense_ok);
		signoff2_input = new InputField("singoff2", new Validation("S:VERF.USER.ID", ""), 20, true);
		signoff2_input.addInputChangeListener(this);
		signoff2_input.setEditable(expense_ok);
		signoff3_input = new InputField("signoff 3", new Validation("S:VERF.USER.ID", ""), 20, true);
		signoff3_input.addInputChangeListener(this);
		signoff3_input.setEditable(expense_ok);
		signoff4_input = new InputField("singoff 4", new Validation("S:VERF.USER.ID", ""), 20, true);
		signoff4_input.addInputChangeListener(this);
		signoff4_input.setEditable(expense_ok);
		expense_panel.add("Pay To", pay_to_input);
		expense_panel.add("Signoff #1", signoff1_input);
		expense_panel.add("Signoff #2", signoff2_input);
		expense_panel.add("Signoff #3", signoff3_input);
		expense_panel.add("Signoff #4", signoff4_input);
		LabelBorder l6 = new LabelBorder(expense_panel, Tools.createLabel("User Expense Parameters", 'x', pay_to_input
			), 2);
		expense_panel.setBorder(l6);
		// Phantom manager Panel
		//*****************
		InputPanel phantom_panel = new InputPanel();
		phantom_running_input = new NumberInput("phantomRunning");
		phantom_running_input.addInputChangeListener(this);
		phantom_queued_input = new NumberInput("phantomQueued");
		phantom_queued_input.addInputChangeListener(this);
		// Both phantom counts are capped at 9999.
		phantom_running_input.setMaximumRange(9999.0);
		phantom_queued_input.setMaximumRange(9999.0);
		phantomPdfPath = new InputField("pdfPath", null, -1, true);
		phantomPdfPath.addInputChangeListener(this);
		// Backslashes are allowed so that the field can hold a file system path.
		phantomPdfPath.setBackSlashAllowed(true);
		//Set editable PHANTOM.MANAGER.CONTROL
		int auth_level = Authorization.getLevel("PHANTOM.MANAGER.CONTROL");
		// Level -1 hides all three phantom inputs. Levels 1 and 2 make the two counts read-only
		// and hide the PDF path. Any other level leaves them visible and editable. update writes
		// all three fields whatever the level.
		switch (auth_level) {
		case -1:
			phantom_running_input.setVisible(false);
			phantom_queued_input.setVisible(false);
			phantomPdfPath.setVisible(false);
			break;
		case 1:
		case 2:
			phantom_running_input.setEditable(false);
			phantom_queued_input.setEditable(false);
			phantomPdfPath.setVisible(false);
			break;
		default:
			break;
		}
		phantom_panel.add("Maximum Number of Running Phantoms", phantom_running_input);
		phantom_panel.add("Maximum Number of Queued Phantoms", phantom_queued_input);
		JPanel pdfPanel = new JPanel();
		BorderLayout pdfLayout = new BorderLayout();
		pdfPanel.setLayout(pdfLayout);
		pdfLayout.setHgap(5);
		pdfPanel.add(new ELabel("pdfPathLabel", "PDF Report Path"), BorderLayout.BEFORE_LINE_BEGINS);
		pdfPanel.add(phantomPdfPath, BorderLayout.CENTER);
		phantom_panel.add(pdfPanel);
		LabelBorder phantomLabel = new LabelBorder(phantom_panel, Tools.createLabel("User Phantom Options", 'p',
			phantom_running_input), 2);
		phantom_panel.setBorder(phantomLabel);
		// button panel
		//****************************
		JPanel buttons = new JPanel();
		// The second argument supplies the "OK" command that actionPerformed tests for.
		EButton ok = new EButton("ok", "OK");
		ok.addActionListener(this);
		ok.setMnemonic('O');
		EButton cancel = new EButton("cancel", "Cancel");
		cancel.addActionListener(this);
		cancel.setMnemonic('C');
		buttons.add(ok);
		buttons.add(cancel);

		// Assembling panels
		//***********************************
		// West 
		//*********************************
		JPanel emailSMSPanel = new JPanel(new BorderLayout());
		emailSMSPanel.add(email_panel, BorderLayout.NORTH);
		emailSMSPanel.add(sms_panel, BorderLayout.CENTER);
		emailSMSPanel.add(phantom_panel, BorderLayout.SOUTH);
		setLayout(new BorderLayout());
		JPanel west = new JPanel(new BorderLayout());
		west.add(eis_panel, BorderLayout.NORTH);
		west.add(expense_panel, BorderLayout.CENTER);
		west.add(emailSMSPanel, BorderLayout.SOUTH);
		// East
		//*******************************
		InputPanel msgWhsePanel = new InputPanel();
		msgWhsePanel.add(entity_panel);
		msgWhsePanel.add(msg_panel);
		msgWhsePanel.add(warehouse_panel);
		JPanel east = new JPanel(new BorderLayout());
		east.add(msgWhsePanel, BorderLayout.NORTH);
		east.add(fax_panel, BorderLayout.CENTER);
		// All panels
		//***********************************************
		JPanel top = new JPanel(new BorderLayout());
		top.add(west, BorderLayout.CENTER);
		top.add(east, BorderLayout.EAST);
		JPanel main = new JPanel(new BorderLayout());
		main.add(top, BorderLayout.CENTER);
		add(main, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);

		setTitle("Additional User Data - " + current_record.getID());
		// Reset last so that nothing done while building the inputs counts as a user edit.
		changed = false;
	}


	/**
	 * The record being edited. It is read by display, written by update, and its ID also keys the
	 * title, the message-group lookup and the fax control record.
	 */
	private Initials current_record;
	/**
	 * The length passed to both the e-mail and BCC inputs.
	 */
	private static final int EMAIL_LEN = 53;
	private TextAreaInput fax_input;
	private InputField warehouse_input;
	private InputField location_input;
	private InputField display_warning_input;
	private InputField eis_input;
	private InputField customer_input;
	private InputField contact_input;
	private InputField vendor_input;
	private InputField email_input;
	private InputField wireless_phone_input;
	private InputField wireless_provider_input;
	private InputField bcc_input;
	private InputField bcc_prefix_input;
	private EclipseCheckBox email_forwarding_box;
	private InputField pay_to_input;
	private InputField signoff1_input;
	private InputField signoff2_input;
	private InputField signoff3_input;
	private InputField signoff4_input;
	private InputField msg_input;
	private InputField msg_hotkey_input;
	private NumberInput max_msg_input;
	private InputField new_message_notify_input;
	/**
	 * Parallel to NOTIFY_OPTS: each ID and the option text at the same position describe one
	 * notification choice.
	 */
	private static final EDynArray NOTIFY_IDS = new EDynArray("0\u00FD1\u00FD2");
	private static final EDynArray NOTIFY_OPTS = new EDynArray(
		"Scrolling Notification\u00FDSingle Notification\u00FDNo Notification");
	private NumberInput phantom_running_input;
	private NumberInput phantom_queued_input;
	private InputField phantomPdfPath;
	/**
	 * True once any listened input changes. It is cleared at the end of initContent and before
	 * actionPerformed closes the window.
	 */
	private boolean changed;

	/**
	 * Set once in initContent from the add-on check, then read by display.
	 */
	private boolean has_emailcommerce_license;

	private static final Logger LOGGER = Logger.getLogger(UserMiscellaneousData.class);
}
