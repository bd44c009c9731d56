/*
 * Edits one credit card held in a caller-supplied multivalued array, where every card field is a
 * list and each card sits at the same index (location) in every list. When the frame opens,
 * display lists the existing cards in a menu table, sets location from the pick (or one past the
 * end for New), and loads that card into the input fields. Each field change writes back into the
 * working copy data through inputValueChanged. On close, a difference between data and old_data
 * triggers the save prompt; fileIt copies data into old_data and reports Update. deleteInfo strips
 * the card from old_data instead.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.CreditCard;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Zip4Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.ExpireDateVerifier;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputFieldEditor;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Credit Card Maintenance window for Eclipse.
 */
public class CreditCardMaint extends ContentPane implements ActionListener,
		InputChangeListener {

	// Instance Variables
	protected String return_value;
	/**
	 * Only read in windowCloseAllowed, where a value of -1 skips the save prompt.
	 */
	protected int level;
	/**
	 * 1-based index of the edited card within each per-card list; display sets it, and every
	 * data.set(1, n, location, ...) depends on it.
	 */
	protected int location;
	protected EDynArray data;
	/**
	 * The caller's own array, kept by reference; fileIt and deleteInfo write into it, so changes
	 * reach the caller through it.
	 */
	protected EDynArray old_data;
	protected InputField card_number;
	protected InputField card_type;
	protected InputField expire_date;
	protected InputField card_holder;
	protected InputField zip_code;
	protected InputField address;
	protected InputField auth_method;
	protected InputField terms_override;
	protected InputField default_ref_field;	
	protected EclipseCheckBox charge_tax;
	protected JLabel status_label;
	protected boolean view_only_ovrd;

	// Constant Instance Variables
	public static final String UPDATE_OPTION = "Update";
	/**
	 * CLOSE_OPTION is the default return value set in display; UPDATE_OPTION replaces it only
	 * after a save or a delete.
	 */
	public static final String CLOSE_OPTION = "Close";

	/**
	 * Constructs a new CreditCardMaint object with the credit card data and
	 * whether the window is view only
	 */
	public CreditCardMaint(EDynArray data, boolean view_only) {
		// Keeping the original and editing a copy lets windowCloseAllowed detect changes by
		// comparing the two.
		old_data = data;
		this.data = new EDynArray(data);
		view_only_ovrd = view_only;
		// Loads the authorization type tables and table heading, which initComponents and display
		// read.
		init();
	}

	/**
	 * Returns the title of this window
	 */
	@Override
	public String getTitle() {
		return "Default Credit Card Information";
	}

	/**
	 * Sets the display of the Entity label
	 */
	public void setStatusBarEntityDisplay(String entityName) {
		entity_label.setText(entityName);
	}

	@Override
	public String getReturnValue() {
		return return_value;
	}

	/**
	 * Returns true
	 */
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Returns this window external menus
	 */
	@Override
	public Component[] getExternalMenus() {
		EMenu[] menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F');
		menu[0].addItem("Additional Information", KeyEvent.VK_T, 0, this);
		menu[0].addItem("Delete", KeyEvent.VK_D, 0, this);
		menu[0].addSeparator();
		menu[0].addItem("Exit", KeyEvent.VK_F9, KeyEvent.VK_F9, this);
		return menu;
	}

	/**
	 * Processes action coming off menu or from the operator
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		// The "Charge Tax" command comes from the checkbox, because initComponents registers this
		// window as its action listener.
		if (command.equals("Exit"))
			closeWindow();
		else if (command.equals("Additional Information"))
			editAddl();
		else if (command.equals("Delete"))
			deleteInfo();
		else if (command.equals("Charge Tax"))
			data.set(1, 14, location, charge_tax.isSelected());
	}

	/**
	 * Edits the additional information text
	 */
	protected void editAddl() {
		TextAreaDialog dialog = new TextAreaDialog("editAddl",
				"Additional Information", 4, 45, isViewOnly(), true);
		// The stored text goes through Tools.raise(…, 2) for the dialog and Tools.lower(…, 2) on
		// the way back, so the two calls must stay paired.
		dialog.setID(Tools.raise(data.get(1, 5, location), 2));
		String result = EclipseWindowController.showDialog(this,
				dialog, true);
		// Only OK writes back; any other result leaves position 5 unchanged.
		if (result.equals("OK"))
			data.set(1, 5, location, Tools.lower(dialog.getID(), 2));
	}

	/**
	 * Deletes all data for the selected credit card
	 */
	protected void deleteInfo() {
		if (isViewOnly()) {
			EclipseOptionPane.showErrorMessage("deleteInfo1", this,
					"Cannot delete while in View Only mode!");
			return;
		}
		int result = EclipseOptionPane
				.showConfirmDialog(
						"deleteInfo2",
						this,
						"Delete this Credit Card?",
						getTitle(),
						EclipseOptionPane.YES_NO_OPTION,
						EclipseOptionPane.INFORMATION_MESSAGE);
		if (result == EclipseOptionPane.YES_OPTION) {
			// Delete this card's entries from the old dynarray, leaving
			// value 11 untouched
			int ct = old_data.dcount(1);
			for (int i = 1; i <= ct; i++) {
				if (i != 11)
					old_data.delete(1, i, location);
			}
			// Copying the result into data makes the two arrays match, so the close triggered next
			// does not prompt to save.
			data.setValue(old_data);
			return_value = UPDATE_OPTION;
			closeWindow();
		}
	}

	/**
	 * Processes value changes
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object source = evt.getSource();
		String old_id = evt.getOldID();
		// Each field writes its ID to its own list at location: type 1, number 2, expiry 3, holder
		// 4, auth 7, address 8, default ref 12, terms 13, zip 6.
		if (source.equals(card_type))
			data.set(1, 1, location, card_type.getID());
		else if (source.equals(card_number)) {
			if (verifyCardNumber()) {
				data.set(1, 2, location, card_number.getID());
			} else {
				// Restoring the previous value keeps the rejected number from raising the same
				// warning again.
				card_number.setValue(old_id); // to prevent another prompt for
												// invalid type
				// of invalid number warning
				card_number.requestFocus();
			}
		} else if (source.equals(expire_date)) {
			data.set(1, 3, location, expire_date.getID());
		} else if (source.equals(card_holder))
			data.set(1, 4, location, card_holder.getID());
		else if (source.equals(auth_method))
			data.set(1, 7, location,
					convertAuthTypeToInt(auth_method.getID()));
		else if (source.equals(address))
			data.set(1, 8, location, address.getID());
		else if (source.equals(terms_override))
			data.set(1, 13, location, terms_override.getID());
		else if (source.equals(default_ref_field))
			data.set(1, 12, location, default_ref_field.getID());
		else if (source.equals(zip_code)) {
			// The typed zip is expanded through Zip4Tools, and the stored value is whatever the
			// field holds after that.
			AddressInformation info = Zip4Tools.getZipCode(this, evt.getNewID());
			zip_code.setValue(info.getFullZipCode());
			data.set(1, 6, location, zip_code.getID());
		}
	}

	/**
	 * Calls a Eclipse subroutine to check the validity of the credit card
	 * number and fills in the card type when it is known
	 */
	protected boolean verifyCardNumber() {
		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"CREDIT.CARD.VALIDATE", 3);
			// Argument 0 carries the number in; argument 1 returns the card type and argument 2 an
			// error message.
			subr.setArg(0, card_number.getID());
			subr.call();
			String type = subr.getArg(1);
			String err = subr.getArg(2);
			// An empty error means the number is valid; a returned type is stored and locks the
			// type field, while an empty type leaves it editable for manual entry.
			if (err.equals("")) {
				if (!type.equals("")) {
					data.set(1, 1, location, type);
					card_type.setValue(type);
					card_type.setEditable(false);
					return true;
				} else {
					card_type.setEditable(true);
					return true;
				}
			} else {
				EclipseOptionPane.showErrorMessage("verifyCardNumber", this,
						err);
				card_number.requestFocus();
				return false;
			}
		} catch (Exception e) {
			// The failure is only logged, so control falls through to return true.
			LOGGER.error(
					"Failed to complete subroutine call to CREDIT.CARD.VALIDATE.",
					e);
		}

		// the number is accepted if the subroutine call fails
		return true;
	}

	/**
	 * Initializes Display
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		display();
	}

	/**
	 * Sets this window in View Only mode
	 */
	@Override
	public void setViewOnly(boolean value) {
		super.setViewOnly(value);
		if (value)
			status_label.setText("View Only");
		else
			status_label.setText("");
	}

	/**
	 * Returns whether the window may close, offering to save changed
	 * credit card info first
	 */
	@Override
	public boolean windowCloseAllowed() {
		// Prompts only when editable, changed and level is not -1. Cancel keeps the window open,
		// Yes closes only if fileIt succeeds, and any other answer closes and discards edits.
		if (!isViewOnly() && !old_data.equals(data) && level != -1) {
			int result = EclipseOptionPane.showSaveDialog(this);
			if (result == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			} else if (result == EclipseOptionPane.YES_OPTION) { // File It
				if (fileIt())
					return true;
				else
					return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Checks if card number, expire date, and type are entered
	 */
	public boolean fileIt() {
		// Make sure user has entered a card number, type and exp date
		String field = null;
		// Checks number, type and expiry in that order and names the first empty one in the
		// prompt.
		if (card_number.getID().equals("")) {
			field = "Number";
		} else if (card_type.getID().equals("")) {
			field = "Type";
		} else if (expire_date.getID().equals("")) {
			field = "Expiration Date";
		}
		if (field != null) {
			int result = EclipseOptionPane
					.showConfirmDialog(
							"fileIt",
							this,
							"You Must Enter a Credit Card " + field
									+ " to Save Information.\n"
									+ "Quit Without Saving (Y/N)?",
							getTitle(),
							EclipseOptionPane.YES_NO_OPTION,
							EclipseOptionPane.INFORMATION_MESSAGE);
			// Yes allows closing without saving, leaving old_data and return_value untouched. No
			// keeps the window open.
			if (result == EclipseOptionPane.YES_OPTION) {
				return true;
			} else {
				return false;
			}
		}
		// Commits the working copy into the caller's array.
		old_data.setValue(data);
		return_value = UPDATE_OPTION;
		return true;
	}

	/**
	 * Initializes the window contents Sets up the InputFields and holding panel
	 */
	@Override
	public void initContent() {
		initComponents();
		buildLayout();
	}

	/**
	 * Initializes the InputFields
	 */
	protected void initComponents() {
		Validation types = new ControlValidation("VALID.CARDS");
		// The auth field validates against AUTH_TYPES, so init must have loaded it before this
		// point.
		Validation auths = new DataValidation(AUTH_TYPES);
		InputVerifier exp = new ExpireDateVerifier(this);
		card_number = new InputField("cardnumber", null, -1, true);
		card_type = new InputField("cardtype", types, -1, false);
		expire_date = new InputField("expiredate", null, -1, false);
		card_holder = new InputField("cardholder", null, -1, true);
		zip_code = new InputField("zipcode", null, -1, true);
		zip_code.addInputChangeListener(this);
		address = new InputField("address", null, -1, true);
		auth_method = new InputField("authmethod", auths, -1, false);
		terms_override = new InputField("termsoverride", 
				new Validation("TERMS,1", ""), -1, true);
		charge_tax = new EclipseCheckBox("chargetax", "Charge Tax");
		charge_tax.addActionListener(this);
		default_ref_field = new InputField("defaultref", 
				new DataValidation(",Release Number," + 
				"Customer PO,Invoice Number"), -1, true);
		default_ref_field.addInputChangeListener(this);
		setComponentAfter(auth_method, card_number);
		status_label = new JLabel();
		card_number.setPreferredWidth(20);
		expire_date.setInputVerifier(exp);
		status_label.setForeground(java.awt.Color.red);
		card_number.addInputChangeListener(this);
		card_type.addInputChangeListener(this);
		expire_date.addInputChangeListener(this);
		card_holder.addInputChangeListener(this);
		address.addInputChangeListener(this);
		auth_method.addInputChangeListener(this);
		terms_override.addInputChangeListener(this);
		addViewOnlyComponent(card_number);
		addViewOnlyComponent(card_type);
		addViewOnlyComponent(expire_date);
		addViewOnlyComponent(card_holder);
		addViewOnlyComponent(address);
		addViewOnlyComponent(auth_method);
		addViewOnlyComponent(zip_code);	
		addViewOnlyComponent(terms_override);
		addViewOnlyComponent(charge_tax);
		addViewOnlyComponent(default_ref_field);
	}

	/**
	 * Builds the layout
	 */
	protected void buildLayout() {
		InputPanel panel = new InputPanel();
		panel.add("Card Number", 'N', card_number);
		panel.add("Card Type", card_type);
		panel.add("Expire Date", expire_date);
		panel.add("Cardholder", card_holder);
		panel.add("Zip Code", zip_code);
		panel.add("Street Address", address);
		panel.add("Authorization Method", auth_method);
		panel.add("Terms Override", terms_override);
		panel.add("Default Reference Number", default_ref_field);
		panel.add(charge_tax);
		EclipseStatusBar bar = new EclipseStatusBar();
		// The entity name gets weight 0.6 of the status bar and the view-only label 0.4.
		bar.add(entity_label, 0.6);
		bar.add(status_label, 0.4);
		setLayout(new java.awt.BorderLayout());
		add(panel, BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);
	}

	/**
	 * Initializes the display Gets called when the frame opens
	 */
	protected void display() {
		setViewOnly(view_only_ovrd);
		// Reset on every open, so the caller sees Close unless a save or delete follows.
		return_value = CLOSE_OPTION;
		EDynArray list = new EDynArray();
		// ids holds the full card numbers in row order, while list shows cardholder and masked
		// number, so the selected ID can be located directly in data.
		EDynArray ids = new EDynArray(Tools.raise(
				data.get(1, 2)));
		int ct = Tools.dcount(data.get(1, 2),
				'\u00fc');
		for (int i = 1; i <= ct; i++) {
			list.set(1, i, 1, data.get(1, 4, i));
			list.set(1, i, 2, CreditCard.maskCardID(data.get(1, 
					2, i).toString()));
		}
		if (!view_only_ovrd) {
			// Inserting "New" at the head of both arrays keeps display rows and ids aligned.
			list.insert(1, 1, "New");
			ids.insert(1, 1, "New");
		}

		// In view-only mode there is no New row, so an empty list means there is nothing to show.
		if (Tools.dcount(list, '\u00fd') < 1 && view_only_ovrd) {
			EclipseOptionPane
					.showMessageDialog("display", this,
							"There are not any card defined for this customer");
			closeWindow();
			return;
		}

		MenuTableDialog mt = new MenuTableDialog(this, "Defined Credit Cards",
				HEADING, list, ids);
		mt.showDialog();
		String id = mt.getSelectedID();
		// An empty selection means the menu was dismissed.
		if (id.equals("")) {
			closeWindow();
			return;
		}
		if (id.equals("New"))
			location = ct + 1;
		else {
			// A result below 1 means the selected number was not found in list 2.
			location = Tools.locate(id, data, 1, 2, 1);
			if (location < 1) {
				closeWindow();
				return;
			}
		}
		card_type.setValue(data.get(1, 1, location)
				.toString());
		// The field shows the masked number, while data keeps the full one until the user edits
		// it.
		String mask_id = CreditCard.maskCardID(data.toString(1, 
				2, location));
		card_number.setValue(mask_id);
		expire_date
				.setValue(data.get(1, 3, location)
						.toString());
		card_holder.setValue(data.get(1, 4, location)
				.toString());
		zip_code.setValue(data.get(1, 6, location)
				.toString());
		address.setValue(data.get(1, 8, location)
				.toString());
		// A card with no authorization method gets the default code loaded by init.
		if (data.get(1, 7, location).toString().
				equals("")) {
			data.set(1, 7, location, 
					NEW_AUTH_TYPE);
		}
		auth_method.setValue(convertAuthTypeToString(data.get(1, 
				7, location).toString()));
		default_ref_field.setValue(data.toString(1, 
				12, location));
		terms_override.setValue(data.get(1, 13, 
				location).toString());
		// Position 14 holds the charge-tax flag, parsed with Tools.uniBoolean.
		charge_tax.setSelected(
				Tools.uniBoolean(data.toString(1, 
						14, location)));
	}

	/**
	 * Verifies the number automatically on focus lost.
	 */
	public class CCNumberVerifier extends InputVerifier {
		// Recursive safety.
		protected boolean in_verify;

		/**
		 * Sends the editor text to CREDIT.CARD.VALIDATE and, on success, replaces it with the
		 * number returned in argument 0. Unlike verifyCardNumber, a failed call leaves result
		 * false and rejects the input.
		 */
		@Override
		public boolean verify(JComponent comp) {
			// Re-entry while a check is running, for example from focus moving to the error
			// dialog, returns false at once instead of validating again.
			synchronized (this) {
				if (in_verify) // Already into verifier, don't issue another.
					return false;
				in_verify = true;
			}
			boolean result = false;
			InputField input = (InputField) comp;
			InputFieldEditor editor = input.getEditor();
			try {
				EclipseSubroutine subr = new EclipseSubroutine(
						"CREDIT.CARD.VALIDATE", 3);
				subr.setArg(0, editor.getText());
				subr.call();
				String number = subr.getArg(0);
				String type = subr.getArg(1);
				String err = subr.getArg(2);
				if (err.equals("")) {
					result = true;
					editor.setText(number);
					if (!type.equals("")) {
						data.set(1, 1, 
								location, type);
						card_type.setValue(type);
						card_type.setEditable(false);
					} else {
						card_type.setEditable(true);
					}
				} else {
					EclipseOptionPane.showErrorMessage("verify",
							CreditCardMaint.this, err);
				}
			} catch (Exception e) {
				LOGGER.error(
						"Failed to complete subroutine call to CREDIT.CARD.VALIDATE.",
						e);
			}
			// Clears the guard so the next focus change can verify again.
			synchronized (this) {
				in_verify = false;
				return result;
			}
		}
	}

	/**
	 * Initialize authorization types
	 */
	private void init() {
		// Acquire items from database
		EclipseSubroutine subr = new EclipseSubroutine(
				"GET.CREDIT.CARD.AUTHTYPES", 5);
		// Argument 0 is the input; the call fills argument 1 with the default code for new cards,
		// 2 with the type codes and 3 with their display names.
		subr.setArg(0, 0);

		try {
			subr.call();
			AUTH_TYPES = new EDynArray(subr.getArg(2));
			PRINT_AUTH_TYPES = new EDynArray(subr.getArg(3));
			NEW_AUTH_TYPE = new EDynArray(subr.getArg(1));
		} catch (Exception e) {
			// On failure the three arrays are left as they were.
			LOGGER.error(
					"Failed to complete subroutine call to GET.CREDIT.CARD.AUTHTYPES.",
					e);
		}

		// Row 1 holds the column titles and row 2 the column widths, one column per value
		// position.
		HEADING = new EDynArray();
		HEADING.set(1, 1, "Cardholder");
		HEADING.set(2, 1, "20");
		HEADING.set(1, 2, "Card Number");
		HEADING.set(2, 2, "20");
	}

	/**
	 * Convert Type Code to printable Name
	 */
	protected String convertAuthTypeToString(String authMethod) {
		// Both "-1" and an empty code show as blank. Any other code is a 1-based index into
		// PRINT_AUTH_TYPES, e.g. "2" shows the second name.
		if (authMethod.equals("-1"))
			return "";
		if (authMethod.length() > 0)
			return PRINT_AUTH_TYPES.toString(1, Tools.uniInt(authMethod));
		else
			return "";

	}

	/**
	 * Convert Printable Name to Type Code
	 */
	protected String convertAuthTypeToInt(String authMethod) {
		// Reverse of convertAuthTypeToString: returns the name's position in PRINT_AUTH_TYPES as
		// text, e.g. the third name gives "3", so stored codes are positions rather than
		// AUTH_TYPES entries.
		return (Tools.locate(authMethod, PRINT_AUTH_TYPES, 1, 0) + "");
	}

	// Instances Variables
	protected JLabel entity_label = new JLabel("");

	// Contains the codes (IDs) of each Authorization Type
    protected EDynArray AUTH_TYPES;
	// Contains the display values of the Authorization Types
    protected EDynArray PRINT_AUTH_TYPES;
	// Contains the Code Value for Authorization type for New cards
    protected EDynArray NEW_AUTH_TYPE;

	// Dynamic Array, which contains the Table heading parameters
	// It is only specific to the Credit Card Maintenance Screen
	protected EDynArray HEADING;

	// Logger
	private static final Logger LOGGER = Logger.getLogger(CreditCardMaint.class);
}
