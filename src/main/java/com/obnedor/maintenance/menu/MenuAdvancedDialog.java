/*
 * Edits the advanced settings of a menu entry: titles, shortcut keys, program names, passers, Java
 * package and class, auth product and where the item is shown. The constructor builds a new
 * MenuDetail from the one passed in, and createInputPanel fills each field from it. Each later
 * field edit goes through inputValueChanged, which writes the value back to that MenuDetail and
 * sets advancedChanged. The Shown Where value decides which eterm and Java fields are enabled and
 * which title is mirrored into the other. OK or Cancel sets returnValue and closes the window, and
 * the edited entry and change flags are then available through the getters.
 */
package com.obnedor.maintenance.menu;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class MenuAdvancedDialog extends ContentPane implements ActionListener {

	private MenuDetail				menu;
	private InputField				etermTitle;
	private InputField				etermHotKey;
	private InputField				javaTitle;
	private InputField				javaHotKey;
	private InputField				etermName;
	private InputField				etermPasser;
	private InputField				javaPackage;
	private InputField				javaClass;
	private InputField				javaPasser;
	private InputField				authProduct;
	private InputField				shownWhere;
	/**
	 * Set false in the constructor and true after any field change event; nothing resets it.
	 */
	private boolean					advancedChanged;
	/**
	 * Set only by Java title changes, because those also rewrite the title menu name.
	 */
	private boolean					titleMenuChanged;
	private DataValidation			solarVal;
	private DataValidation			etermVal;

	/**
	 * Stays null unless OK or Cancel is pressed.
	 */
	protected String				returnValue;
	public static final String		OK_OPTION		= "Ok";
	public static final String		CANCEL_OPTION	= "Cancel";
	public static final String		CLOSE_OPTION	= "Close";

	public MenuAdvancedDialog(MenuDetail menu, MenuJTreeTraverse.TitleType titleType, DataValidation etermVal,
			DataValidation solarVal) {

		this.menu = new MenuDetail(menu);
		this.solarVal = solarVal;
		this.etermVal = etermVal;
		advancedChanged = false;
		// The window title follows the caller's title type: ETERM uses the eterm title, and any
		// other type uses the Java title.
		if (titleType == MenuJTreeTraverse.TitleType.ETERM) {
			setTitle(menu.getEtermTitle());
		}
		else {
			setTitle(menu.getJavaTitle());
		}
		createContent();

	}

	private void createContent() {
		this.setLayout(new BorderLayout());
		this.add(createInputPanel(), BorderLayout.CENTER);
		this.add(createButtonPanel(), BorderLayout.SOUTH);

	}

	private JPanel createInputPanel() {

		// The choices begin with an empty one before ETERM, SOLAR and BOTH.
		DataValidation dv = new DataValidation(",ETERM,SOLAR,BOTH");

		InputPanel ip = new InputPanel();
		etermTitle = new InputField("etermTitle", new Validation(), 50, true);
		etermTitle.addInputChangeListener(this);
		javaTitle = new InputField("javaTitle", new Validation(), 50, true);
		javaTitle.addInputChangeListener(this);
		// Both shortcut fields take 2 characters and use the validations passed in by the caller.
		etermHotKey = new InputField("etermHotKey", etermVal, 2, true);
		etermHotKey.addInputChangeListener(this);
		javaHotKey = new InputField("javaHotKey", solarVal, 2, true);
		javaHotKey.addInputChangeListener(this);
		etermName = new InputField("etermName", new Validation(), 50, true);
		etermName.addInputChangeListener(this);
		etermPasser = new InputField("etermPasser", new Validation(), 50, true);
		etermPasser.addInputChangeListener(this);
		javaPackage = new InputField("javaPackage", new Validation(), 50, true);
		javaPackage.addInputChangeListener(this);
		javaClass = new InputField("javaClass", new Validation(), 50, true);
		javaClass.addInputChangeListener(this);
		javaPasser = new InputField("javaPasser", new Validation(), 50, true);
		javaPasser.addInputChangeListener(this);
		authProduct = new InputField("authProduct", new Validation(), 50, true);
		authProduct.addInputChangeListener(this);
		shownWhere = new InputField("shownWhere", dv, 10, true);
		shownWhere.addInputChangeListener(this);

		if (menu.getJavaTitle() != null) {
			javaTitle.setValue(menu.getJavaTitle());
		}
		if (menu.getEtermTitle() != null) {
			etermTitle.setValue(menu.getEtermTitle());
		}

		if (menu.getEtermHotkey() != null) {
			if (menu.getEtermHotkey() != null && !menu.getEtermHotkey().equals("")) {
				// The stored hotkey is a 1-based character position in the title, for example "3"
				// with "Report" gives "p". A position of 0 or less, or past the end of the title,
				// leaves the field blank.
				int hotKeyPos = Tools.uniInt(menu.getEtermHotkey());
				if (hotKeyPos > 0 && hotKeyPos <= menu.getEtermTitle().length()) {
					etermHotKey.setValue(menu.getEtermTitle().substring(hotKeyPos - 1, hotKeyPos));
				}
			}
			else {
				etermHotKey.setValue("");
			}

		}

		// The Java hotkey is read the same way as the eterm one; example: "2" with the title
		// "Orders" gives "r".
		if (menu.getJavaHotkey() != null) {
			if (menu.getJavaHotkey() != null && !menu.getJavaHotkey().equals("")) {
				int hotKeyPos = Tools.uniInt(menu.getJavaHotkey());
				if (hotKeyPos > 0) {
					javaHotKey.setValue(menu.getJavaTitle().substring(hotKeyPos - 1, hotKeyPos));
				}
			}
			else {
				javaHotKey.setValue("");
			}

		}

		if (menu.getEtermProgramName() != null) {
			etermName.setValue(menu.getEtermProgramName());
		}
		if (menu.getEtermPasser() != null) {
			etermPasser.setValue(menu.getEtermPasser());
		}
		if (menu.getJavaPackage() != null) {
			javaPackage.setValue(menu.getJavaPackage());
		}
		if (menu.getJavaClass() != null) {
			javaClass.setValue(menu.getJavaClass());
		}
		if (menu.getJavaPasser() != null) {
			javaPasser.setValue(menu.getJavaPasser());
		}
		if (menu.getAuthProduct() != null) {
			authProduct.setValue(menu.getAuthProduct());
		}
		if (menu.getShow() != null) {
			shownWhere.setValue(menu.getShow().toString());
		}

		// For UserDefinedReportDriver entries only the Java title, hotkey and passer stay
		// editable, and Shown Where is locked, so setFieldBasedOnShownWhere is not applied.
		if ("UserDefinedReportDriver".equals(menu.getJavaClass())) {
			setEtermFieldsEnabled(false);
			setJavaFieldsEnabled(false);
			javaHotKey.setEnabled(true);
			javaPasser.setEnabled(true);
			javaTitle.setEnabled(true);
			shownWhere.setEnabled(false);
		}
		else {
			setFieldBasedOnShownWhere();
		}

		ip.add("Eterm Title", 'T', etermTitle);
		ip.add("Eterm Shortcut Key", 'K', etermHotKey);
		ip.add("Solar Title", 'S', javaTitle);
		ip.add("Solar Shortcut Key", 'h', javaHotKey);
		ip.add("Eterm Program Name", 'N', etermName);
		ip.add("Eterm Passer", 'E', etermPasser);
		ip.add("Java Package", 'J', javaPackage);
		ip.add("Java Class", 'C', javaClass);
		ip.add("Java Passer", 'v', javaPasser);
		ip.add("Auth Product", 'A', authProduct);
		ip.add("Shown Where", 'W', shownWhere);

		return ip;

	}

	/**
	 * Compares the stored id: SOLAR enables only the Java fields, ETERM only the eterm fields, and
	 * anything else, including BOTH and blank, enables both sets.
	 */
	private void setFieldBasedOnShownWhere() {
		if (shownWhere.getID().equals("SOLAR")) {
			setEtermFieldsEnabled(false);
			setJavaFieldsEnabled(true);
		}
		else if (shownWhere.getID().equals("ETERM")) {
			setEtermFieldsEnabled(true);
			setJavaFieldsEnabled(false);
		}
		else {
			setEtermFieldsEnabled(true);
			setJavaFieldsEnabled(true);
		}
	}

	private void setEtermFieldsEnabled(boolean enabled) {
		etermName.setEnabled(enabled);
		etermHotKey.setEnabled(enabled);
		etermPasser.setEnabled(enabled);
		etermTitle.setEnabled(enabled);

	}

	private void setJavaFieldsEnabled(boolean enabled) {
		javaPackage.setEnabled(enabled);
		javaClass.setEnabled(enabled);
		javaHotKey.setEnabled(enabled);
		javaPasser.setEnabled(enabled);
		javaTitle.setEnabled(enabled);

	}

	/**
	 * Each event updates only the MenuDetail property for its source field, and every event ends
	 * by setting advancedChanged.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent ev) {
		if (ev.getSource().equals(etermTitle)) {
			String where = shownWhere.getDisplayString();
			menu.setEtermTitle(etermTitle.getID());
			// When the eterm title is shown, it also becomes the window title; with ETERM alone it
			// is copied into the Java title so both stay equal.
			if (where.equals("BOTH") || where.equals("ETERM")) {
				String title = etermTitle.getID();
				setTitle(title);
				if (where.equals("ETERM")) {
					javaTitle.setValue(title);
					menu.setJavaTitle(title);
				}
			}
		}
		else if (ev.getSource().equals(etermHotKey)) {
			// Stores the 1-based position of the first case-insensitive match of the key in the
			// eterm title; example: key "p" in "Report" stores "3". A key not found in the title
			// gives indexOf -1, so "0" is stored. An empty key leaves the stored hotkey unchanged.
			if (etermHotKey.getID().length() > 0) {
				menu.setEtermHotkey(
						Integer.toString(etermTitle.getID().toUpperCase().indexOf(etermHotKey.getID().toUpperCase()) + 1)
								.toString());
			}

		}
		else if (ev.getSource().equals(javaTitle)) {
			String where = shownWhere.getDisplayString();
			menu.setJavaTitle(javaTitle.getID());
			String menuTitle = menu.getTitleMenuName();
			// Keeps the text from the first " / " onward. Example: "Sales / Daily" with the new
			// title "Reports" becomes "Reports / Daily". Without " / " the name becomes just the
			// new title.
			int ind = menuTitle.indexOf(" / ");
			String subMenuName = ind < 0 ? "" : menuTitle.substring(ind);
			menu.setTitleMenuName(javaTitle.getID() + subMenuName);
			titleMenuChanged = true;
			// Mirrors the eterm-title case: the Java title becomes the window title, and with
			// SOLAR alone it is also copied into the eterm title.
			if (where.equals("BOTH") || where.equals("SOLAR")) {
				String title = javaTitle.getID();
				setTitle(title);
				if (where.equals("SOLAR")) {
					etermTitle.setValue(title);
					menu.setEtermTitle(title);
				}
			}
		}
		else if (ev.getSource().equals(javaHotKey)) {
			// Same position rule as the eterm hotkey, matched against the Java title.
			if (javaHotKey.getID().length() > 0) {
				menu.setJavaHotkey(
						Integer.toString(javaTitle.getID().toUpperCase().indexOf(javaHotKey.getID().toUpperCase()) + 1)
								.toString());
			}
		}
		else if (ev.getSource().equals(etermName)) {
			menu.setEtermProgramName(etermName.getID());
		}
		else if (ev.getSource().equals(etermPasser)) {
			menu.setEtermPasser(etermPasser.getID());
		}
		else if (ev.getSource().equals(javaPackage)) {
			menu.setJavaPackage(javaPackage.getID());
		}
		else if (ev.getSource().equals(javaClass)) {
			menu.setJavaClass(javaClass.getID());
		}
		else if (ev.getSource().equals(javaPasser)) {
			menu.setJavaPasser(javaPasser.getID());
		}
		else if (ev.getSource().equals(authProduct)) {
			menu.setAuthProduct(authProduct.getID());
		}
		else if (ev.getSource().equals(shownWhere)) {
			// An empty selection clears the stored value. Any other selection must name a
			// ShowMenuIn constant.
			menu.setShow(shownWhere.getID().isEmpty() ? null
					: MenuDetail.ShowMenuIn.valueOf(shownWhere.getID().toUpperCase()));
			// Re-applied straight after the change so field enabling follows the new choice.
			setFieldBasedOnShownWhere();

		}
		advancedChanged = true;
	}

	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		EButton ok;
		EButton cancel;
		// The button text is set, and the action command is then set explicitly so actionPerformed
		// can match "OK" and "Cancel".
		ok = new EButton("", "OK");
		cancel = new EButton("", "Cancel");

		ok.setMnemonic('O');
		ok.setActionCommand("OK");
		ok.addActionListener(this);
		cancel.setMnemonic('C');
		cancel.setActionCommand("Cancel");
		cancel.addActionListener(this);
		panel.add(ok);
		panel.add(cancel);

		return panel;

	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// OK and Cancel record their option constant before closeWindow so getReturnValue can
		// report which button closed the dialog.
		String command = evt.getActionCommand();
		if (command.equals("OK")) {
			returnValue = OK_OPTION;
			closeWindow();
		}
		else if (command.equals("Cancel")) {
			returnValue = CANCEL_OPTION;
			closeWindow();
		}

	}

	@Override
	public String getReturnValue() {
		return returnValue;
	}

	public boolean isAdvancedChanged() {
		return advancedChanged;
	}

	public boolean isTitleMenuChanged() {
		return titleMenuChanged;
	}

	/**
	 * Returns the MenuDetail built in the constructor, carrying every edit made through
	 * inputValueChanged.
	 */
	public MenuDetail getMenu() {
		return menu;
	}

}
