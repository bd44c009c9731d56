/*
 * Swing screen that shows and edits the WOE parameters and web login of one contact. initContent
 * builds the fields, reads the password-hash control flag, then calls display, which loads the
 * record through the WOE.CONTACT.INFO.READ subroutine into info and old_info and fills the fields
 * from them. inputValueChanged checks login and password edits as they happen, and validateFields
 * checks that the two are set together. On OK, fileIt copies the fields back into info at the same
 * positions and sends the new and old login and record through WOE.CONTACT.INFO.UPDATE. The
 * id/old_id and info/old_info pairs hold the current and last-loaded or last-saved state.
 */
package com.obnedor.maintenance.contact;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Contact;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;

import javax.swing.JPanel;

/**
 * Maintains the WOE parameters of one contact.
 *
 */
@SuppressWarnings("serial")
public class ContactWOEMaint extends ContentPane implements ActionListener, InputChangeListener {

	/**
	 * Value positions within the info dynamic array; display reads and fileIt writes each field at
	 * the same position, so changing a constant moves both the load and the save.
	 */
	private static final int PASSWORD = 2; // field positions in WOE.CONTACT.INFO
	private static final int AR_INQ = 3;
	private static final int SUPERUSER = 5;
	private static final int TRACKER_VIEW_ONLY = 6;
	private static final int NEW_SHIPTO = 7;
	private static final int WOE_BIDS_ONLY = 9;
	private static final int CREDIT_DEC_MAKER = 10;
	private static final int ACCOUNT_MANAGERS = 12;
	private static final int TRACKER_EMAIL = 14;
	private static final int AR_HIST = 15;
	private static final int SHIP_BR_OVRD = 18;

	private static final int EDIT_SHIPTO = 19;
	private static final int CREDIT_AMOUNT = 20;
	private static final int JOB_ACCESS = 21;
	private static final int WOE_ACCESS = 22;

	/**
	 * Create a new ContactWOEMaint screen.
	 *
	 * @param contact
	 *            The contact whose WOE parameters are maintained.
	 * @param view_only
	 *            Determines whether the values may be changed.
	 */
	public ContactWOEMaint(Contact contact, boolean view_only) {
		this.contact = contact;
		this.view_only = view_only;
	}

	@Override
	public String getTitle() {
		String title = "Contact WOE Parameters";
		if (isViewOnly())
			title += " - View Only";
		return title;
	}

	@Override
	public String getReturnValue() {
		return "";
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		// OK files the values through fileIt; Cancel closes through closeWindow() without filing
		// anything.
		if (command.equals("OK")) {
			fileIt();
		} else if (command.equals("Cancel")) {
			closeWindow();
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		EDynArray rec;
		Object source = evt.getSource();
		// A login change reads WC.PASSWORD keyed by the new login; a record found there means the
		// login is already taken.
		if (source.equals(loginField)) {
			id = loginField.getID();
			loginField.requestFocus();
			rec = Tools.readRecord("WC.PASSWORD", id);
			if (rec != null && !rec.equals("")) {
				// Re-entering the contact's own login (old_id) finds its own record and is
				// accepted, returning before the length and character checks.
				if (id.equals(old_id)) {
					return;
				}
				// A login taken by someone else is cleared in both the field and id, rather than
				// restored to its old display string.
				loginField.setValue("");
				id = "";
				EclipseOptionPane.showErrorMessage(
						"inputValueChanged",
						this,
						"This login already exists.  Please choose another.");
				loginField.requestFocus();
				return;
			} else {
				// An empty login passes here so the login can be cleared; 1 to 5 characters fail,
				// e.g. "abc" has length 3 and the old display string is restored.
				if (!id.equals("") && id.length() < 6) {
					EclipseOptionPane.showErrorMessage("InvalidUserLength",
							this, "Login must be 6-255 characters long");
					loginField.setValue(evt.getOldDisplayString());
					loginField.requestFocus();
					return;
				}
				if (!checkSpecialCharacters(id)) {
					EclipseOptionPane.showErrorMessage(
							"InvalidUserSpecialChars", this,
							"Login contain invalid special characters");
					loginField.setValue(evt.getOldDisplayString());
					loginField.requestFocus();
					return;
				}
			}
		} else {
			// The password is checked only when non-empty, with the same six-character minimum and
			// character rule as the login.
			if (source.equals(passwordField)) {
				if (passwordField.getID() != null
						&& !passwordField.getID().equals("")) {
					if (passwordField.getID().length() < 6) {
						EclipseOptionPane.showErrorMessage(
								"InvalidPasswordLength", this,
								"Password must be between 6-79 characters long");
						passwordField.setValue(evt.getOldDisplayString());
						passwordField.requestFocus();
						return;
					}
					if (!checkSpecialCharacters(passwordField.getID())) {
						EclipseOptionPane.showErrorMessage(
								"InvalidPasswordSpecialChars", this,
								"Password contain invalid special characters");
						passwordField.setValue(evt.getOldDisplayString());
						passwordField.requestFocus();
						return;
					}
				}
			}
		}
	}

	@Override
	public boolean windowCloseAllowed() {
		// The window may close only when login and password are both set or both blank.
		return validateFields();
	}

	private boolean validateFields() {
		// either both should be set or neither should be set
		String loginId = loginField.getID();
		String password = passwordField.getID();
		// isBlank treats whitespace-only text as blank; e.g. login "user01" with a blank password
		// fails, and both blank passes.
		if (!loginId.isBlank() && password.isBlank()) {
			EclipseOptionPane.showErrorMessage("Error1", this, "Password is mandatory");
			passwordField.requestFocus();
			return false;
		} else if (loginId.isBlank() && !password.isBlank()) {
			EclipseOptionPane.showErrorMessage("Error2", this, "Login is mandatory when password is set");
			loginField.requestFocus();
			return false;
		}
		return true;
	}

	protected void fileIt() {
		// do nothing if view only
		if (isViewOnly()) {
			closeWindow(false);
			return;
		}

		// check if selections are valid
		if (!validateFields())
			return;

		// update fields
		info.set(PASSWORD, passwordField.getID());
		// Most Y/N fields are stored as entered; superuser, credit decision maker, job access and
		// tracker email are stored as "1" for Y and "" otherwise, the reverse of display's "1" to
		// Y and anything else to N mapping.
		info.set(AR_INQ, arInquiryField.getID());
		info.set(AR_HIST, arHistoryField.getID());
		if (superUserField.getID().equals("Y"))
			info.set(SUPERUSER, "1");
		else
			info.set(SUPERUSER, "");
		info.set(NEW_SHIPTO, newShiptoField.getID());
		info.set(WOE_BIDS_ONLY, woeBidsOnlyField.getID());
		if (creditDecisionMakerField.getID().equals("Y"))
			info.set(CREDIT_DEC_MAKER, "1");
		else
			info.set(CREDIT_DEC_MAKER, "");
		info.set(CREDIT_AMOUNT, creditAmountField.getID());
		info.set(SHIP_BR_OVRD, shipBranchOverrideField.getID());
		info.set(EDIT_SHIPTO, editShiptoField.getID());

		if (jobAccessField.getID().equals("Y"))
			info.set(JOB_ACCESS, "1");
		else
			info.set(JOB_ACCESS, "");

		info.set(WOE_ACCESS, woeAccessField.getID());

		info.set(TRACKER_VIEW_ONLY, trackerViewOnlyField.getID());
		if (trackerEmailField.getID().equals("Y"))
			info.set(TRACKER_EMAIL, "1");
		else
			info.set(TRACKER_EMAIL, "");
		info.set(ACCOUNT_MANAGERS, accountManagerField.getID());

		// file into WOE.CONTACT.INFO
		try {
			// Arguments 0 to 3 carry the new login, new info, old login and old info; argument 4
			// is read back as the error text, where an empty string means success.
			EclipseSubroutine subr = new EclipseSubroutine("WOE.CONTACT.INFO.UPDATE", 5);
			subr.setArg(0, id);
			subr.setArg(1, info);
			subr.setArg(2, old_id);
			subr.setArg(3, old_info);
			subr.call();

			String err = subr.getArg(4);
			// When the subroutine reports an error, or the call throws, the window stays open and
			// the values are not treated as saved.
			if (!err.equals("")) {
				EclipseOptionPane.showErrorMessage("fileIt", this, err);
				return;
			}

		} catch (Exception e) {
			LOGGER.error("Failed to complete subroutine call to WOE.CONTACT.INFO.UPDATE.", e);
			EclipseOptionPane.showErrorMessage("fileIt", this, "Unable to save the WOE parameters.");
			return;
		}

		// After a successful save the old values become the saved ones, so a later login check
		// accepts this login as the contact's own.
		old_id = id;
		old_info.setValue(info);
		closeWindow(false);
	}

	@Override
	public void initContent() {

		buildLayout();
		// check if hashing is enabled
		EDynArray rec;
		// The flag comes from the control record's first value and must be set before display,
		// which uses it to decide whether to mask the password; buildLayout must also run first
		// because display fills the fields it creates.
		rec = Tools.readControlRecord("REMOTE.WEB.PSWD.HASH");
		if (rec != null && rec.get(1).toBoolean()) {
			isPasswordHashRequired = true;
		}
		display();
	}

	protected void buildLayout() {

		loginField = new InputField("login", null, -1, true);
		loginField.setPreferredWidth(15);
		// The 255 and 79 character limits pair with the minimum-length messages in
		// inputValueChanged, which give ranges of 6-255 and 6-79.
		loginField.setMaximumCharacters(255);

		// this should be a secure field
		passwordField = new InputField("password", null, -1, true);
		passwordField.setMaximumCharacters(79);

		arInquiryField = new InputField("ar_inquiry", new Validation("D:,Y,N",
				""), 1, true);
		arHistoryField = new InputField("ar_history", new Validation("D:,Y,N",
				""), 1, true);
		superUserField = new InputField(
				"superuser",
				new Validation("D:,Y,N", ""), 1, false);
		newShiptoField = new InputField(
				"new_shipto",
				new Validation("D:,Y,N", ""), 1, true);
		woeBidsOnlyField = new InputField("woe_bids_only", new Validation(
				"D:,Y,N", ""), 1, true);
		creditDecisionMakerField = new InputField("credit_decision_maker",
				new Validation("D:,Y,N", ""), 1, false);
		creditAmountField = new NumberInput(
				"credit_amount",
				2,
				2,
				true);
		shipBranchOverrideField = new InputField("ship_branch_override",
				new Validation("D:,Y,N", ""), 1, true);
		editShiptoField = new InputField(
				"edit_shipto",
				new Validation("D:,Y,N", ""), 1, true);
		jobAccessField = new InputField(
				"job_access",
				new Validation("D:,Y,N", ""), 1, false);
		woeAccessField = new InputField(
				"woe_access",
				new Validation("D:,WOE,MOBILE,BOTH", ""), -1, true);
		trackerViewOnlyField = new InputField("tracker_view_only",
				new Validation("D:,Y,N", ""), 1, true);
		trackerEmailField = new InputField(
				"tracker_email",
				new Validation("D:,Y,N", ""), 1, false);

		// The selection validation embeds the contact's entity and ID joined by "~"; e.g. entity
		// E1 and ID 100 give "S:VERF.CONTACT.ACCT.MGR,E1~100".
		accountManagerField = new InputField("account_managers",
				new Validation(
						"S:VERF.CONTACT.ACCT.MGR," + contact.getField(Contact.ENTITY)
								+ "~" + contact.getID(), ""), -1, true, "Account Manager Selection", "");

		// Every field registers this screen as a listener, but inputValueChanged acts only on the
		// login and password fields.
		loginField.addInputChangeListener(this);
		passwordField.addInputChangeListener(this);
		arInquiryField.addInputChangeListener(this);
		arHistoryField.addInputChangeListener(this);
		superUserField.addInputChangeListener(this);
		newShiptoField.addInputChangeListener(this);
		woeBidsOnlyField.addInputChangeListener(this);
		creditDecisionMakerField.addInputChangeListener(this);
		creditAmountField.addInputChangeListener(this);
		shipBranchOverrideField.addInputChangeListener(this);
		editShiptoField.addInputChangeListener(this);
		jobAccessField.addInputChangeListener(this);
		woeAccessField.addInputChangeListener(this);
		trackerViewOnlyField.addInputChangeListener(this);
		trackerEmailField.addInputChangeListener(this);
		accountManagerField.addInputChangeListener(this);

		addViewOnlyComponent(loginField);
		addViewOnlyComponent(passwordField);
		addViewOnlyComponent(arInquiryField);
		addViewOnlyComponent(arHistoryField);
		addViewOnlyComponent(superUserField);
		addViewOnlyComponent(newShiptoField);
		addViewOnlyComponent(woeBidsOnlyField);
		addViewOnlyComponent(creditDecisionMakerField);
		addViewOnlyComponent(creditAmountField);
		addViewOnlyComponent(shipBranchOverrideField);
		addViewOnlyComponent(editShiptoField);
		addViewOnlyComponent(jobAccessField);
		addViewOnlyComponent(woeAccessField);
		addViewOnlyComponent(trackerViewOnlyField);
		addViewOnlyComponent(trackerEmailField);
		addViewOnlyComponent(accountManagerField);

		// assemble input panel
		InputPanel panel = new InputPanel();

		panel.add("Login", loginField);
		panel.add("Password", passwordField);
		panel.add("Hide Account Inquiry Button", arInquiryField);
		panel.add("Hide Order History Button", arHistoryField);
		panel.add("Superuser", superUserField);
		panel.add("Allow Ship-To Creation", newShiptoField);
		panel.add("Prevent Modification of Non-WOE Bids", woeBidsOnlyField);
		panel.add("Credit Decision Maker", creditDecisionMakerField);
		panel.add("Order Credit Limit", creditAmountField);
		panel.add("Enable Ship Branch Override", shipBranchOverrideField);
		panel.add("Enable Ship-To Editing", editShiptoField);
		panel.add("Enable Job Management Login", jobAccessField);
		panel.add("WOE Access Method Control", woeAccessField);
		panel.add("Tracker View-Only", trackerViewOnlyField);
		panel.add("Email on Tracker Updates", trackerEmailField);
		panel.add("Account Managers", accountManagerField);

		// create buttons
		EButton ok_button = new EButton("", "OK");
		ok_button.setActionCommand("OK");
		ok_button.setMnemonic('O');
		ok_button.addActionListener(this);

		EButton cancel_button = new EButton("", "Cancel");
		cancel_button.setActionCommand("Cancel");
		cancel_button.setMnemonic('C');
		cancel_button.addActionListener(this);

		// add buttons
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(ok_button);
		// In view-only mode only OK is shown, and it closes through fileIt without filing.
		if (!view_only)
			buttons.add(cancel_button);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	protected void display() {
		// read WOE.CONTACT.INFO into info
		try {
			// Argument 0 is the contact ID; arguments 1, 2 and 3 return the logins, the info
			// record and an error text.
			EclipseSubroutine subr = new EclipseSubroutine("WOE.CONTACT.INFO.READ", 4);
			subr.setArg(0, contact.getID());
			subr.call();
			// retrieve login; error message.
			EDynArray ids = new EDynArray(subr.getArg(1));
			info = new EDynArray(subr.getArg(2));
			// old_info is built as a separate array from the same string, so edits to info leave
			// the pre-edit record intact for the update call.
			old_info = new EDynArray(subr.getArg(2));

			String err = subr.getArg(3);
			if (!err.equals(""))
				EclipseOptionPane.showErrorMessage("display1", this, err);

			// verify only 1 login
			if (ids.dcount() > 1) {
				EclipseOptionPane
						.showErrorMessage("display2", this,
								"This contact has more than one login!");
				closeWindow();
			}

			// The first login becomes both the current and the original login.
			id = ids.get(1).toString();
			old_id = id;

			// view only if error in subroutine or selected that way
			if (!err.equals("") || view_only)
				setViewOnly(true);

		} catch (Exception e) {
			LOGGER.error("Failed to complete subroutine call to WOE.CONTACT.INFO.READ.", e);
			// On a failed call the screen works on an empty record and is forced view-only, both
			// in the view_only flag and in the pane.
			info = new EDynArray();
			view_only = true;
			setViewOnly(true);
		}
		// display
		loginField.setValue(id);
		String password = info.get(PASSWORD).toString();
		// With hashing on, the stored value stays as the field value but a fixed mask is displayed
		// when it is non-blank; fileIt writes back whatever getID returns, so an untouched field
		// resubmits the stored value.
		if (isPasswordHashRequired) {
			passwordField.setValue(password);
			if (!password.isBlank())
				passwordField.setDisplayString(maskCharacters);
		} else {
			passwordField.setValue(password);
		}

		arInquiryField.setValue(info.get(AR_INQ).toString());
		arHistoryField.setValue(info.get(AR_HIST).toString());
		if (info.get(SUPERUSER).toString().equals("1"))
			superUserField.setValue("Y");
		else
			superUserField.setValue("N");
		newShiptoField.setValue(info.get(NEW_SHIPTO).toString());
		woeBidsOnlyField.setValue(info.get(WOE_BIDS_ONLY).toString());
		if (info.get(CREDIT_DEC_MAKER).toString().equals("1"))
			creditDecisionMakerField.setValue("Y");
		else
			creditDecisionMakerField.setValue("N");
		creditAmountField.setValue(info.get(CREDIT_AMOUNT).toString());
		shipBranchOverrideField.setValue(info.get(SHIP_BR_OVRD).toString());
		editShiptoField.setValue(info.get(EDIT_SHIPTO).toString());

		if (info.get(JOB_ACCESS).toString().equals("1"))
			jobAccessField.setValue("Y");
		else
			jobAccessField.setValue("N");

		woeAccessField.setValue(info.get(WOE_ACCESS).toString());

		trackerViewOnlyField.setValue(info.get(TRACKER_VIEW_ONLY).toString());
		if (info.get(TRACKER_EMAIL).toString().equals("1"))
			trackerEmailField.setValue("Y");
		else
			trackerEmailField.setValue("N");

		// set account managers
		account_managers = new EDynArray();
		account_managers.set(1, info.get(ACCOUNT_MANAGERS));

		int count = account_managers.dcount(1);
		for (int i = 1; i <= count; i++) {
			String account_manager_id = account_managers.toString(1, i);
			String account_manager_name = getContactShortName(account_manager_id);
			account_managers.set(2, i, account_manager_name);
		}
		accountManagerField.setValue(account_managers);
	}

	// Get name using LAST_NAME, FIRST_NAME MID_NAME format, or FIRST_NAME alone without a last name
	protected String getContactShortName(String contact_id) {
		// An unreadable contact yields an empty name; e.g. last "L", first "F", middle "M" give
		// "L, F M", and a blank middle name leaves a trailing space.
		String contact_name = "";
		EDynArray record = Tools.readRecord("CONTACT", contact_id);
		if (record != null) {
			String firstName = record.get(1).toString();
			String middleName = record.get(2).toString();
			String lastName = record.get(3).toString();
			if (lastName.isEmpty()) {
				contact_name = firstName;
			} else {
				contact_name = lastName + ", " + firstName + " " + middleName;
			}
		}
		return contact_name;
	}

	/**
	 * Checks that a WOE login or password contains only letters, digits and
	 * the allowed special characters. An empty word is accepted.
	 *
	 * @param word
	 *            The login or password to check.
	 * @return true if the word contains only allowed characters
	 */
	protected boolean checkSpecialCharacters(String word) {
		if (!word.isEmpty()) {
			// matches() must cover the whole word, so one character outside the class fails it;
			// e.g. "abc_12!" passes but "abc 12" fails on the space.
			Pattern pattern = Pattern.compile("[a-zA-Z0-9!@#$^*()\\-_;.,\\/\\\\{}\\[\\]&]*$");
			return pattern.matcher(word).matches();
		} else
			return true;
	}

	/**
	 * Set only in initContent from the REMOTE.WEB.PSWD.HASH control record.
	 */
	private boolean isPasswordHashRequired = false;
	/**
	 * Displayed instead of the stored password when hashing is on.
	 */
	private String maskCharacters = "************";

	protected Contact contact;
	protected boolean view_only;
	/**
	 * id is the login as currently entered; old_id is the login as last read or saved, which the
	 * duplicate check and the update call rely on.
	 */
	protected String id;
	protected String old_id;
	/**
	 * info is the record being edited; old_info is its last read or saved state, which is sent
	 * beside it on update.
	 */
	protected EDynArray info;
	protected EDynArray old_info;

	protected InputField loginField;
	protected InputField passwordField;
	protected InputField arInquiryField;
	protected InputField arHistoryField;
	protected InputField superUserField;
	protected InputField newShiptoField;
	protected InputField woeBidsOnlyField;
	protected InputField creditDecisionMakerField;
	protected NumberInput creditAmountField;
	protected InputField shipBranchOverrideField;
	protected InputField editShiptoField;
	protected InputField jobAccessField;
	protected InputField woeAccessField;

	protected InputField trackerViewOnlyField;
	protected InputField trackerEmailField;

	protected InputField accountManagerField;

	/**
	 * Holds the manager IDs and names built in display for accountManagerField.
	 */
	protected EDynArray account_managers;

	private static final String CLASS_NAME = ContactWOEMaint.class.getName();
	/**
	 * Records subroutine call failures from display and fileIt.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
