/*
 * Maintains barcode manifest profiles held in one dynamic array, `profileRecs`, where attribute 1
 * lists the profile names and attributes 2 to 8 hold each profile's values at the same position.
 * `frameOpened` fills that array and the validation lists from the MANIFEST.BC.INIT subroutine.
 * Picking a name in the profile field loads that slot onto the screen, and editing any other field
 * marks the screen changed. The New, Save, Delete and Exit commands and the New Profile button
 * work through the shared `isNew`, `changed` and `previousProfile` state, asking to save first
 * when work is pending. Saves and deletes pass the whole array to `Tools.writeRecord` under
 * CONTROL and MANIFEST.BARCODE.PROFILES.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.YNValidation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class BarcodeManifestMaint extends ContentPane // NO_UCD
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getTitle() {
		return "Barcode Manifest Maintenance";
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Builds a single File menu with this screen as listener; the item labels are the strings
	 * `actionPerformed` compares against.
	 */
	@Override
	public Component[] getExternalMenus() {
		EMenu[] menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F');
		menu[0].addItem("New", KeyEvent.VK_N, 0, this);
		menu[0].addItem("Save", KeyEvent.VK_S, 0, this);
		menu[0].addItem("Delete", KeyEvent.VK_D, 0, this);
		menu[0].addSeparator();
		menu[0].addExitItem(this);
		return menu;
	}

	/**
	 * The subroutine is called with three arguments: argument 0 carries an error message, argument
	 * 1 the profile records and argument 2 the document storage profile names. A
	 * `SessionException` closes the window after logging.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		String errMsg = "";
		EclipseSubroutine subr = new EclipseSubroutine("MANIFEST.BC.INIT", 3);

		try {
			subr.call();
			errMsg = subr.getArg(0);
			if (!errMsg.equals("")) {
				EclipseOptionPane.showErrorMessage(errMsg, this, errMsg, errMsg);
				closeWindow();
			}
			profileRecs = new EDynArray(subr.getArg(1));
			// Attribute 1 of the profile records, the list of names, is the only set of values the
			// profile field accepts.
			validProfiles = profileRecs.get(1);
			validDocProfiles = new EDynArray(subr.getArg(2));
			profileValidation = new DataValidation(validProfiles);
			profileDocumentValidation = new DataValidation(validDocProfiles);
			profileFld.setValidation(profileValidation);
			// `createTopPanel` already set this field to 255 characters; this later call sets 20.
			profileFld.setMaximumCharacters(20);
			documentStorageProfileFld.setValidation(profileDocumentValidation);
		}
		catch (SessionException se) {
			LOGGER.error("Failed to complete call to subroutine MANIFEST.BC.INIT.", se);
			EclipseOptionPane.showErrorMessage("", this,
					"Unable to load the barcode manifest profiles.", "Error");
			closeWindow();
		}
	}

	/**
	 * Lays out a two-column grid: a separator on row 1 and the info label on row 2 span both
	 * columns, then rows 3 to 10 put a label in column 0 and its field in column 1, with row 8
	 * left blank as a spacer. One constraints object is reused, so `gridx` and `gridwidth` must be
	 * set again before each add. Each field registers this screen as input change listener, so any
	 * edit reaches `inputValueChanged`.
	 */
	@Override
	public void initContent() {
		setLayout(new BorderLayout());

		JPanel top = new JPanel();
		GridBagLayout gridbag1 = new GridBagLayout();
		top.setLayout(gridbag1);

		statusBarLbl = new ELabel("statusBarLbl", "");
		statusBarLbl.setForeground(Color.red);

		GridBagConstraints constraints = new GridBagConstraints();

		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridheight = 1;
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;

		JSeparator div = new JSeparator(SwingConstants.HORIZONTAL);
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		gridbag1.setConstraints(div, constraints);
		top.add(div);

		infoLbl = new ELabel("infoLbl", "(All units in barcode height/width" +
			" 1000ths)");
		infoLbl.setForeground(Color.red);
		constraints.gridy = 2;

		gridbag1.setConstraints(infoLbl, constraints);
		top.add(infoLbl);

		offsetXLbl = new ELabel("offsetXLbl", "Offset X");
		constraints.gridy = 3;
		// The separator and info rows left the width at 2; from here on every cell is one column
		// wide.
		constraints.gridwidth = 1;
		gridbag1.setConstraints(offsetXLbl, constraints);
		top.add(offsetXLbl);
		offsetXFld = new NumberInput("OffsetX");
		offsetXFld.setMaximumCharacters(5);		// 99999 max range
		offsetXFld.setMaximumRange(99999);
		offsetXFld.addInputChangeListener(this);
		constraints.gridx = 1;
		gridbag1.setConstraints(offsetXFld, constraints);
		top.add(offsetXFld);

		offsetYLbl = new ELabel("offsetYLbl", "Offset Y");
		constraints.gridx = 0;
		constraints.gridy = 4;
		gridbag1.setConstraints(offsetYLbl, constraints);
		top.add(offsetYLbl);
		offsetYFld = new NumberInput("OffsetY");
		offsetYFld.setMaximumCharacters(5);		// 99999 max range
		offsetYFld.setMaximumRange(99999);
		offsetYFld.addInputChangeListener(this);
		constraints.gridx = 1;
		gridbag1.setConstraints(offsetYFld, constraints);
		top.add(offsetYFld);

		widthLbl = new ELabel("widthLbl", "Width");
		constraints.gridx = 0;
		constraints.gridy = 5;
		gridbag1.setConstraints(widthLbl, constraints);
		top.add(widthLbl);
		widthFld = new NumberInput("Width");
		widthFld.setMaximumCharacters(5);		// 99999 max range
		widthFld.setMaximumRange(99999);
		widthFld.addInputChangeListener(this);
		constraints.gridx = 1;
		gridbag1.setConstraints(widthFld, constraints);
		top.add(widthFld);

		heightLbl = new ELabel("heightLbl", "Height");
		constraints.gridx = 0;
		constraints.gridy = 6;
		gridbag1.setConstraints(heightLbl, constraints);
		top.add(heightLbl);
		heightFld = new NumberInput("Height");
		heightFld.setMaximumCharacters(5);		// 99999 max range
		heightFld.setMaximumRange(99999);
		heightFld.addInputChangeListener(this);
		heightFld.setPreferredWidth(15);
		constraints.gridx = 1;
		gridbag1.setConstraints(heightFld, constraints);
		top.add(heightFld);

		characterCountLbl = new ELabel("characterCountLbl", "Character Count");
		constraints.gridx = 0;
		constraints.gridy = 7;
		gridbag1.setConstraints(characterCountLbl, constraints);
		top.add(characterCountLbl);
		characterCountFld = new InputField("CharacterCount");
		characterCountFld.addInputChangeListener(this);
		constraints.gridx = 1;
		gridbag1.setConstraints(characterCountFld, constraints);
		top.add(characterCountFld);

		emptyLbl = new ELabel("emptyLbl", " ");
		constraints.gridx = 0;
		constraints.gridy = 8;
		gridbag1.setConstraints(emptyLbl, constraints);
		top.add(emptyLbl);

		documentStorageProfileLbl = new ELabel("documentStorageProfileLbl",
				"Document Storage Profile");
		constraints.gridx = 0;
		constraints.gridy = 9;
		gridbag1.setConstraints(documentStorageProfileLbl, constraints);
		top.add(documentStorageProfileLbl);
		documentStorageProfileFld = new InputField("DocumentStorageProfile");
		documentStorageProfileFld.addInputChangeListener(this);
		constraints.gridx = 1;
		gridbag1.setConstraints(documentStorageProfileFld, constraints);
		top.add(documentStorageProfileFld);

		enabledLbl = new ELabel("enabledLbl", "Enabled");
		constraints.gridx = 0;
		constraints.gridy = 10;
		gridbag1.setConstraints(enabledLbl, constraints);
		top.add(enabledLbl);
		// The enabled field takes a Y/N value; the stored code is "1" for Yes, as `defaultValues`
		// and `readProfile` show.
		enabledFld = new InputField("Enabled", new YNValidation(),
			-1, false);
		enabledFld.addInputChangeListener(this);
		constraints.gridx = 1;
		gridbag1.setConstraints(enabledFld, constraints);
		top.add(enabledFld);

		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add(statusBarLbl, .4);

		// `createTopPanel` is where `profileFld` is created, and the other methods use that field.
		add(createTopPanel(), BorderLayout.NORTH);
		add(top, BorderLayout.CENTER);
		add(sbar, BorderLayout.SOUTH);
	}

	/**
	 * Builds the profile selector row: label, profile field and a New Profile button whose text
	 * `actionPerformed` matches. The button neither takes focus nor triggers input verification of
	 * the focused field, so clicking it does not stop on an unfinished field.
	 */
	protected JPanel createTopPanel() {
		JPanel top_panel = new JPanel(new BorderLayout(5, 5));
		top_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		profileFld = new InputField("profileFld");
		profileFld.setMaximumCharacters(255);
		profileFld.addInputChangeListener(this); // Check profile

		EButton new_button = new EButton("new_button", "New Profile");
		new_button.setMnemonic('r');
		new_button.addActionListener(this); // Add Profile
		new_button.setVerifyInputWhenFocusTarget(false);
		new_button.setFocusable(false);

		top_panel.add(Tools.createLabel("Profile/New", 'C', profileFld), BorderLayout.WEST);
		top_panel.add(profileFld, BorderLayout.CENTER);
		top_panel.add(new_button, BorderLayout.EAST);

		return top_panel;
	}

	/**
	 * A change in the profile field means the user is switching profiles, and a change anywhere
	 * else only sets `changed`. With pending work the user is asked to save. Cancel puts the old
	 * name back. Yes saves, then loads the chosen profile. No drops an unsaved new profile from
	 * the name list and loads the chosen one.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		if (profileFld == evt.getSource()) {
			if (changed || isNew) {
				int ans = EclipseOptionPane.showSaveDialog("", this);

				if (ans == EclipseOptionPane.CANCEL_OPTION) {
					profileFld.setValue(previousProfile);
				}
				else if (ans == EclipseOptionPane.YES_OPTION) {
					saveProfiles();
					// `saveProfiles` clears both flags only when the write happens, so a flag
					// still set here means validation or lookup failed and the switch is undone.
					if (changed || isNew) {
						profileFld.setValue(previousProfile);
						return;
					}
					changed = false;
					readProfile();
				}
				else if (ans == EclipseOptionPane.NO_OPTION) {
					if (isNew) {
						removeProfileFromValidation();
						statusBarLbl.setText("");
						isNew = false;
					}
					changed = false;
					readProfile();
				}
				return;
			}

			readProfile();
		}
		else
			changed = true;
	}

	/**
	 * Each command is tested in its own `if`, in order Save, Delete, New, Exit. For New the
	 * pending-work prompt mirrors `inputValueChanged`, but after Yes or No it goes on to ask for
	 * the new name. Cancel restores the old name and opens no dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (event.getActionCommand().equals("Save")) {
			saveProfiles();
		}

		if (event.getActionCommand().equals("Delete")) {
			deleteProfiles();
		}

		if (event.getActionCommand().equals("New") || event.getActionCommand().
				equals("New Profile")) {
			if (changed || isNew) {
				int ans = EclipseOptionPane.showSaveDialog("", this);

				if (ans == EclipseOptionPane.CANCEL_OPTION) {
					profileFld.setValue(previousProfile);
				}
				else if (ans == EclipseOptionPane.YES_OPTION) {
					saveProfiles();
					if (changed || isNew) {
						return;
					}
					changed = false;
					readProfile();
					newProfileNameInputDialog();
				}
				else if (ans == EclipseOptionPane.NO_OPTION) {
					if (isNew) {
						removeProfileFromValidation();
						clearScreen();
					}
					changed = false;
					readProfile();
					newProfileNameInputDialog();
				}
			}
			else {
				newProfileNameInputDialog();
			}
		}

		if (event.getActionCommand().equals("Exit")) {
			closeWindow();
		}
	}

	private void removeProfileFromValidation() {
		// previousProfile is the unsaved new name set by insertProfile. It is removed from
		// profileRecs and from the validation list.
		int pos = Tools.locate(previousProfile, profileRecs.get(1),
			1, 1);
		// Only attribute 1 is removed. `insertProfile` set nothing else at this position, and the
		// field values reach attributes 2 to 8 only on save.
		profileRecs.remove(1, pos);
		validProfiles = profileRecs.get(1);
		profileValidation = new DataValidation(validProfiles);
		profileFld.setValidation(profileValidation);
	}

	/**
	 * Asks for a new profile name in a fresh field. It goes ahead only when attribute 3 of the
	 * dialog result is "0" and a name was entered. Otherwise it clears the status text and
	 * `isNew`.
	 */
	private void newProfileNameInputDialog()
	{
		InputField newProfileFld = new InputField("new profile", null, 20, false);
		newProfileFld.setID("");
		newProfileFld.setPreferredWidth(10);
		EDynArray ans = new EDynArray();

		if (newProfileFld.getID().equals("")) {
			ans = EclipseOptionPane.showInputDialog("Enter New Profile Name",
					this, "Enter New Profile Name", newProfileFld, "New Profile", true);

			if (ans.get(3).equals("0") && !newProfileFld.getID().equals("")) {
				// The name must be in `profileFld` before the duplicate check, because
				// `checkForDups` compares against this field's value.
				profileFld.setValue(newProfileFld.getID());
				statusBarLbl.setText("*NEW*");
				// A duplicate name is not inserted here. checkNewProfile has already cleared the
				// screen and prompted again for another name.
				if (checkNewProfile()) {
					return;
				}
				insertProfile();
			}
			else {
				statusBarLbl.setText("");
				isNew = false;
				return;
			}
		}
	}

	/**
	 * Returns false if any field other than Document Storage Profile is empty, matching the
	 * message `saveProfiles` shows.
	 */
	private boolean validateFields()
	{
		if (profileFld.getID().equals("") || offsetXFld.getID().equals("")
                || offsetYFld.getID().equals("") || widthFld.getID().equals("")
                || heightFld.getID().equals("") || enabledFld.getID().equals("")
                || characterCountFld.getID().equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Compares the profile field against every stored name without regard to case, so "abc"
	 * matches a stored "ABC". Every match is written to position 1 of `profilesFound`, so the
	 * array only shows whether some match exists.
	 */
	private void checkForDups()
	{
		int totProfileNames = validProfiles.dcount(1);
		profilesFound = new EDynArray();

		for (int pp = 1; pp <= totProfileNames; pp++) {
			if (profileFld.getID().toUpperCase().equals(Tools.uniString(
					validProfiles.get(1, pp)).toUpperCase())) {
				int i = 1;
				profilesFound.set(i++, validProfiles.get(1, pp));
			}
		}
	}

	/**
	 * Returns true when the entered name already exists. Before returning it shows every stored
	 * name, one per line, clears the screen and opens the name dialog again, so the caller must
	 * not insert.
	 */
	private boolean checkNewProfile()
	{
		checkForDups();
		String existsMsg = "";

		if (profilesFound.dcount(1) != 0) {
			String list = Tools.uniString(validProfiles.get(1));
			// The separator between names in attribute 1 is turned into a line break for the
			// message.
			list = list.replace("\u00fd", "\n");
			existsMsg = "Profile " + profileFld.getID()
					+ " already exists.\nExisting profiles are: \n\n" + list;
			EclipseOptionPane.showErrorMessage("", this, existsMsg, "Profile already exists");
			clearScreen();
			newProfileNameInputDialog();
			return true;
		}
		return false;
	}

	// Add a new Profile name to the list
	private void insertProfile()
	{
		// Recording the new name here lets `saveProfiles` and `removeProfileFromValidation` find
		// this slot later.
		previousProfile = profileFld.getID();

		int pos = Tools.locate(profileFld.getID(), profileRecs.get(1),
			1, 1);
		// With no existing slot the name is appended after the last one: with 3 names stored,
		// `pos` becomes 4.
		if (pos <= 0) {
			pos = profileRecs.dcount(1) + 1;
		}

		profileRecs.set(1, pos, profileFld.getID());
		validProfiles = profileRecs.get(1);
		profileValidation = new DataValidation(validProfiles);
		profileFld.setValidation(profileValidation);
		defaultValues();
		isNew = true;
	}

	/**
	 * Fills a new profile with starting values: zero offsets and count, width and height of 1000
	 * in the screen's thousandths units, and enabled stored as "1" shown as Yes.
	 */
	private void defaultValues()
	{
		offsetXFld.setValue("0");
		offsetYFld.setValue("0");
		widthFld.setValue("1000");
		heightFld.setValue("1000");
		characterCountFld.setValue("0");
		enabledFld.setValue("1");
		enabledFld.setDisplayString("Yes");
		documentStorageProfileFld.setValue("");
	}

	/**
	 * The target slot is found by `previousProfile`, not by the profile field. The field may
	 * already hold the next name when this runs from `inputValueChanged`. On any failure both
	 * flags stay set, which callers test.
	 */
	private void saveProfiles()
	{
		if (!validateFields()) {
			EclipseOptionPane.showErrorMessage("", this,
					"All fields except Document Storage Profile must be filled in before saving.", "");
			return;
		}

		int pos = 0;
		pos = Tools.locate(previousProfile, profileRecs.get(1),
			1, 1);

		if (pos <= 0) {
			EclipseOptionPane.showErrorMessage("", this,
					"Cant find the profile to write to!!", "");
			return;
		}

		// Attributes 2 to 8 take offset X, offset Y, width, height, document storage profile,
		// enabled and character count in that order; `readProfile` reads them back the same way.
		profileRecs.set(1, pos, previousProfile);
		profileRecs.set(2, pos, offsetXFld.getID());
		profileRecs.set(3, pos, offsetYFld.getID());
		profileRecs.set(4, pos, widthFld.getID());
		profileRecs.set(5, pos, heightFld.getID());
		profileRecs.set(6, pos, documentStorageProfileFld.getID());
		profileRecs.set(7, pos, enabledFld.getID());
		profileRecs.set(8, pos, characterCountFld.getID());
		Tools.writeRecord("CONTROL", "MANIFEST.BARCODE.PROFILES", profileRecs);
		statusBarLbl.setText("");
		updateProfileValidation();
		isNew = false;
		changed = false;
	}

	/**
	 * A profile that was never saved is only dropped from memory and nothing is written. A saved
	 * profile is found by the name on screen and its value is removed from each attribute.
	 */
	private void deleteProfiles()
	{
		int confirmDelete = EclipseOptionPane.showConfirmDialog("confirmDelete",
				this, "Do you want to delete this profile?", "Confirm Delete");

		if (confirmDelete == EclipseOptionPane.CANCEL_OPTION) {
			return;
		}

		if (isNew) {
			removeProfileFromValidation();
			clearScreen();
			isNew = false;
			statusBarLbl.setText("");
			return;
		}

		int pos = 0;
		pos = Tools.locate(profileFld.getID(), profileRecs.get(1),
			1, 1);

		if (pos <= 0) {
			EclipseOptionPane.showErrorMessage("", this,
					"Cant find the profile to write to!!", "");
			clearScreen();
			return;
		}

		// Removing position `pos` from all eight attributes keeps the slots lined up: deleting
		// slot 2 of 3 moves slot 3 to 2 in every attribute.
		for (int i = 1; i < 9; i++) {
			profileRecs.remove(i, pos);
		}

		clearScreen();
		Tools.writeRecord("CONTROL", "MANIFEST.BARCODE.PROFILES", profileRecs);
		updateProfileValidation();
		isNew = false;
		statusBarLbl.setText("");
	}

	// Clear all input fields used in program
	private void clearScreen()
	{
		profileFld.setValue("");
		offsetXFld.setValue("");
		offsetYFld.setValue("");
		widthFld.setValue("");
		heightFld.setValue("");
		documentStorageProfileFld.setValue("");
		enabledFld.setValue("");
		characterCountFld.setValue("");
	}

	// Reset the validation for profile field to the updated list
	// of profiles.
	private void updateProfileValidation()
	{
		validProfiles = profileRecs.get(1);
		profileValidation = new DataValidation(validProfiles);
		profileFld.setValidation(profileValidation);
		changed = false;
	}

	// Read the Profile name and the values associated with this
	// profile into the corresponding fields of the screen.
	private void readProfile()
	{
		int pos = Tools.locate(profileFld.getID(), profileRecs.get(1),
			1, 1);
		offsetXFld.setValue(profileRecs.get(2, pos));
		offsetYFld.setValue(profileRecs.get(3, pos));
		widthFld.setValue(profileRecs.get(4, pos));
		heightFld.setValue(profileRecs.get(5, pos));
		documentStorageProfileFld.setValue(profileRecs.get(6, pos));
		enabledFld.setID(Tools.uniString(profileRecs.get(7, pos)));
		enabledFld.setDisplayString(Tools.uniString(
				profileRecs.get(7, pos)).equals("1")
				? "Yes" : "No");
		characterCountFld.setValue(profileRecs.get(8, pos));
		previousProfile = profileFld.getID();
		profileFld.setValidation(profileValidation);
	}

	/**
	 * Closing is allowed at once when nothing is pending. Cancel blocks it. Yes blocks it only if
	 * the save failed. Any other answer closes without saving.
	 */
	@Override
	public boolean windowCloseAllowed()
	{
		if (!changed && !isNew) {
			return true;
		}
		int ans = EclipseOptionPane.showSaveDialog("", this);
		if (ans == EclipseOptionPane.CANCEL_OPTION) {
			return false;
		}
		else if (ans == EclipseOptionPane.YES_OPTION) {
			saveProfiles();
			if (changed || isNew) {
				return false;
			}
			changed = false;
			isNew = false;
		}
		return true;
	}

	/**
	 * Set while a name added by `insertProfile` exists only in memory; `saveProfiles` and the
	 * discard paths clear it.
	 */
	boolean isNew = false; // Is this a new Profile?

	DataValidation profileDocumentValidation = new DataValidation();
	DataValidation profileValidation = new DataValidation();
	/**
	 * Attribute 1 holds profile names; attributes 2 to 8 hold each profile's values at the
	 * matching position.
	 */
	EDynArray profileRecs = new EDynArray();
	/**
	 * Copy of attribute 1, rebuilt after each insert, removal or save to feed the profile field's
	 * validation.
	 */
	EDynArray validProfiles = new EDynArray();
	EDynArray validDocProfiles = new EDynArray();
	EDynArray dispProfiles = new EDynArray();
	/**
	 * Filled by `checkForDups`; `checkNewProfile` only tests whether attribute 1 is empty.
	 */
	EDynArray profilesFound = new EDynArray();

	/**
	 * Name of the profile the screen is bound to, so it is both the write target for saves and the
	 * value restored on Cancel.
	 */
	private String previousProfile;

	private InputField profileFld;
	private NumberInput offsetXFld;
	private NumberInput offsetYFld;
	private NumberInput widthFld;
	private NumberInput heightFld;
	private InputField characterCountFld;
	private InputField documentStorageProfileFld;
	private InputField enabledFld;

	private ELabel statusBarLbl;
	private ELabel infoLbl;
	private ELabel offsetXLbl;
	private ELabel offsetYLbl;
	private ELabel widthLbl;
	private ELabel heightLbl;
	private ELabel characterCountLbl;
	private ELabel documentStorageProfileLbl;
	private ELabel enabledLbl;
	private ELabel emptyLbl;

	/**
	 * Set by an edit in any field except the profile field; cleared after a save, delete or
	 * discard.
	 */
	private boolean changed;

	private static final Logger LOGGER = Logger.getLogger(BarcodeManifestMaint.class);
}
