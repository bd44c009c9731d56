/*
 * Edits a customer's web order entry settings, which are held as numbered attributes inside the
 * entity's REMOTE_DATA field plus its CATEGORY field. initContent reads the password-hash control
 * flag and builds every input, and frameOpened then checks authorization, loads the values through
 * display and fetches the allowed category ids. Every edit sets a shared changed flag. Save,
 * either from the File menu or when answering yes on close, writes the inputs back through save,
 * hashing a newly typed password when the control record asks for it. getReturnValue reports OK or
 * CANCEL to whoever opened the window.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermProgram;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CustomerWOEInfo extends ContentPane implements InputChangeListener {

	private static final long serialVersionUID = -2762139246909166358L;

	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";

	/**
	 * Stores the entity and view-only flag for use once the frame opens; the active id is the
	 * entity's own id.
	 */
	public CustomerWOEInfo(Entity entity, boolean view_only) {
		this.view_only = view_only;
		this.entity = entity;
		setActiveID("ACTIVE_ID", this.entity.getID());
	}

	public void initContent() {
		// Attribute 1 of this control record switches password hashing on. The flag must be set
		// here, before frameOpened calls display and later save, because both branch on it.
		EDynArray rec = Tools.readControlRecord("REMOTE.WEB.PSWD.HASH");

		if (rec != null && rec.get(1).toBoolean()) {
			isPasswordHashRequired = true;
		}

		setLayout(new BorderLayout());
		// The main panel is built before the status bar and title, and createMainPanel is what
		// creates every input field.
		add(createMainPanel(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		setTitle("B2B/WOE Remote Order Entry Parameters - " + entity.getField(Entity.NAME));
	}

	/**
	 * Loads the allowed category ids into display_id's validation. This needs createFields to have
	 * run already. The subroutine returns the list in argument 0. On failure the error is only
	 * logged, and display_id keeps the empty DataValidation it was created with.
	 */
	private void getValidCatIDs() {
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.SEL.PRD.CATEGORIES", 1);
		try {
			sub.call();
			valid_cat_ids = new EDynArray(sub.getArg(0));
			display_id.setValidation(new DataValidation(valid_cat_ids));
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine JAVA.SEL.PRD.CATEGORIES", ex);
		}
	}

	private EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Customer : ", new JLabel(entity.getID()), .4);
		bar.add("", getViewOnlyLabel(), .3);
		return bar;
	}

	/**
	 * Every input registers this pane as its change listener, so any edit reaches
	 * inputValueChanged and sets changed. Each is also added as a view-only component, so one
	 * setViewOnly call locks them all.
	 */
	private void createFields() {
		show_list = new InputField("woe1", new Validation("D:,Y,N", ""), -1, true);
		show_list.addInputChangeListener(this);
		addViewOnlyComponent(show_list);

		force_info = new InputField("woe2", new Validation("D:,Y,N", ""), -1, true);
		force_info.addInputChangeListener(this);
		addViewOnlyComponent(force_info);

		req_order = new InputField("woe3", new Validation("D:,Y,N", ""), -1, true);
		req_order.addInputChangeListener(this);
		addViewOnlyComponent(req_order);

		allow_shipto = new InputField("woe4", new Validation("D:,Y,N", ""), -1, true);
		allow_shipto.addInputChangeListener(this);
		addViewOnlyComponent(allow_shipto);

		hide_hist = new InputField("woe5", new Validation("D:,Y,N", ""), -1, true);
		hide_hist.addInputChangeListener(this);
		addViewOnlyComponent(hide_hist);

		hide_acc = new InputField("woe6", new Validation("D:,Y,N", ""), -1, true);
		hide_acc.addInputChangeListener(this);
		addViewOnlyComponent(hide_acc);

		hide_stock = new InputField("woe7", new Validation("D:,Y,N", ""), -1, true);
		hide_stock.addInputChangeListener(this);
		addViewOnlyComponent(hide_stock);

		prevent_mod = new InputField("woe8", new Validation("D:,Y,N", ""), -1, true);
		prevent_mod.addInputChangeListener(this);
		addViewOnlyComponent(prevent_mod);

		display_pdw = new InputField("woe9", new Validation("D:,Y,N", ""), -1, true);
		display_pdw.addInputChangeListener(this);
		addViewOnlyComponent(display_pdw);

		enable_shipto = new InputField("woe10", new Validation("D:,Y,N", ""), -1, true);
		enable_shipto.addInputChangeListener(this);
		addViewOnlyComponent(enable_shipto);

		show_dist = new InputField("woe20", new Validation("D:,Y,N", ""), -1, true);
		show_dist.addInputChangeListener(this);
		addViewOnlyComponent(show_dist);

		enable_shipto_edit = new InputField("woe11", new Validation("D:,Y,N", ""), -1, true);
		enable_shipto_edit.addInputChangeListener(this);
		addViewOnlyComponent(enable_shipto_edit);

		display_catalog = new InputField("woe12", new Validation("D:,Y,N", ""), -1, true);
		display_catalog.addInputChangeListener(this);
		addViewOnlyComponent(display_catalog);

		woe_password = new InputField("woe13", new Validation("", "MCU"), -1, true);
		// Caps the password at 14 characters; the lower bound of 6 is enforced in
		// inputValueChanged.
		woe_password.setMaximumCharacters(14);
		woe_password.addInputChangeListener(this);
		addViewOnlyComponent(woe_password);

		ar_password = new InputField("woe14", new Validation("", "MCU"), -1, true);
		ar_password.addInputChangeListener(this);
		addViewOnlyComponent(ar_password);

		display_id = new InputField("woe15", new DataValidation(), -1, true);
		display_id.addInputChangeListener(this);
		addViewOnlyComponent(display_id);

		max_shipto = new NumberInput("woe16");
		max_shipto.setMaximumCharacters(3);
		max_shipto.addInputChangeListener(this);
		addViewOnlyComponent(max_shipto);

		logoff_url = new InputField("woe18", null, -1, true);
		logoff_url.addInputChangeListener(this);
		addViewOnlyComponent(logoff_url);

		login_message = new TextAreaInput("woe19", 2, 35);
		login_message.addInputChangeListener(this);
		addViewOnlyComponent(login_message);

	}

	/**
	 * The on-screen order set here is independent of the order the fields were created in.
	 */
	private JPanel createYNFields() {
		InputPanel p = new InputPanel();
		p.add("Show List Price In Web Order Entry", show_list);
		p.add("Force Information To Be Entered On CC Page", force_info);
		p.add("Require Ordered By", req_order);
		p.add("Allow Creation Of New Ship To Customers", allow_shipto);
		p.add("Hide Order History", hide_hist);
		p.add("Hide Account Inquiry Button", hide_acc);
		p.add("Hide Stock Products With Zero Pricing", hide_stock);
		p.add("Prevent Modification Of Non-WOE Bids", prevent_mod);
		p.add("Display PDW Products", display_pdw);
		p.add("Display Catalog Products", display_catalog);
		p.add("Enable Ship Branch Override", enable_shipto);
		p.add("Enable Ship-To Editing", enable_shipto_edit);
		p.add("Show Distribution Center Availability in WOE", show_dist);
		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
	}

	/**
	 * The password width is set here rather than in createFields, just before the field is laid
	 * out.
	 */
	private JPanel createPassword() {
		InputPanel p = new InputPanel();
		woe_password.setPreferredWidth(12);
		p.add("B2B/WOE Password", woe_password);
		p.add("WOE A/R Information Password", ar_password);
		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
	}

	private JPanel createDisplayIDPanel() {
		InputPanel p = new InputPanel();
		p.add("Display ID", display_id);
		p.add("Maximum Ship-Tos Listed Per Page", max_shipto);
		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
	}

	private JPanel createURLPanel() {
		InputPanel p = new InputPanel();
		p.add(createPostURLPanel());
		p.add("WOE Logoff URL", logoff_url);
		p.setBorder(BorderFactory.createTitledBorder("URLs"));
		return p;
	}

	/**
	 * Column 0 shows the read-only URL type name, and column 1 holds the editable URL of up to 254
	 * characters. Edits in the table are sent to inputValueChanged(TableInputChangeEvent), which
	 * checks the URL prefix.
	 */
	private JPanel createPostURLPanel() {
		JPanel p = new JPanel(new BorderLayout());

		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("B2B Post URL Type", false);
		cols[0].setMinWidth(50);
		cols[0].setMaxWidth(200);
		cols[1] = TableColumnFactory.createInputTableColumn("B2B Post URLs", null, 254, true, false);

		post_url_table = new EclipseTable(cols, false);
		post_url_table.setVisibleRowCount(4);
		post_url_table.addTableInputChangeListener(this);
		addViewOnlyComponent(post_url_table);
		p.add(post_url_table.getScrollContainer(), BorderLayout.CENTER);
		return p;
	}

	private JPanel createLoginMessagePanel() {
		JPanel p = new JPanel(new BorderLayout());
		p.add(login_message, BorderLayout.CENTER);
		JLabel label = Tools.createLabel("Login Message", 'L', login_message);
		p.setBorder(new LabelBorder(login_message, label, 2));
		return p;

	}

	protected JPanel createMessageUserPanel() {
		EclipseTableColumn[] col = new EclipseTableColumn[1];
		col[0] = TableColumnFactory.createInputTableColumn("", new Validation("S:VERF.MESSAGE.ID", ""),
				-1, true, false, true, 10);
		// Replaces the header with an empty label, so the single column shows no header text.
		col[0].setHeaderRenderer(new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				return new JLabel("");
			}
		});
		col[0].setHelpID("message_user_table.column.0");

		message_user_table = new EclipseTable(col, true) {
			// Deleting a row also sets changed, so a removal alone still triggers the save prompt
			// on close.
			public void deleteRow(int row) {
				super.deleteRow(row);
				changed = true;
			}
		};
		message_user_table.setVisibleRowCount(4);
		message_user_table.setGraphEnabled(false);
		message_user_table.setSearchTableEnabled(false);
		message_user_table.setSaveEnabled(false);
		message_user_table.setPrintEnabled(false);
		// Message user edits go to this listener instead of this pane, so they only set changed
		// and skip the URL check applied to the post URL table.
		message_user_table.addTableInputChangeListener(new TableInputChangeListener() {
			public void inputValueChanged(TableInputChangeEvent e) {
				changed = true;
			}
		});

		addViewOnlyComponent(message_user_table);

		JPanel p = new JPanel(new BorderLayout());
		p.add(message_user_table.getScrollContainer(), BorderLayout.CENTER);
		JLabel label = Tools.createLabel("Message Users", 'M', message_user_table);
		p.setBorder(new LabelBorder(message_user_table, label, 2));
		return p;
	}

	private JPanel createMainPanel() {
		// Must run first: every panel builder below adds fields that only exist after
		// createFields.
		createFields();
		display_id.setPreferredWidth(12);
		JPanel left = new JPanel(new BorderLayout());
		left.add(createPassword(), BorderLayout.NORTH);
		left.add(createYNFields(), BorderLayout.CENTER);
		JPanel center = new JPanel(new BorderLayout());
		center.add(createDisplayIDPanel(), BorderLayout.NORTH);
		center.add(createLoginMessagePanel(), BorderLayout.CENTER);
		center.add(createMessageUserPanel(), BorderLayout.SOUTH);

		JPanel p = new JPanel(new BorderLayout());
		p.add(left, BorderLayout.WEST);
		p.add(center, BorderLayout.CENTER);
		p.add(createURLPanel(), BorderLayout.SOUTH);
		return p;
	}

	private boolean validateURL(String url) {
		if (url.trim().equals("")) {
			return true;
		}
		String test_url = url.toUpperCase();
		if (test_url.startsWith("/") || test_url.startsWith("HTTP://") || test_url.startsWith("HTTPS://")) {
			return true;
		}
		return false;
	}

	public void inputValueChanged(InputChangeEvent e) {
		String new_id = e.getNewID();
		// changed is set before any check, so a rejected and reverted edit still counts as a
		// change.
		changed = true;
		Object src = e.getSource();
		if (src.equals(logoff_url)) {
			if (!validateURL(new_id)) {
				EclipseOptionPane.showErrorMessage("MaintEnt CustWOEInfo 1", this,
						"URL must begin with /, http:// or https://");
				// An invalid logoff URL is rolled back to the value it had before the edit.
				logoff_url.setValue(e.getOldID());
			}
		} else if (src.equals(hide_stock) && Tools.uniBoolean(new_id)) {
			String message = "Selecting this parameter can cause very slow web searches for this customer.\n"
					+ "It is highly recommended that you consider the 'Display *Call*' when price \n"
					+ "is zero in WOE Control Record instead\n" + "Are you sure you want to select this parameter?";

			int op = EclipseOptionPane.showConfirmDialog("MaintEnt CustWOEInfo 2", this, message, title,
					EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
			if (op != EclipseOptionPane.YES_OPTION) {
				hide_stock.setID("No");
			}
		// Non-empty passwords must have at least 6 characters.
		} else if (src.equals(woe_password) && woe_password.getID() != null && !woe_password.getID().equals("")
				&& woe_password.getID().length()<6) {
			EclipseOptionPane.showErrorMessage("InvalidPasswordLength", this, "Password must be between 6 and 14 characters long");
			// Restores the previous display string, which may be the mask when the stored password
			// is hashed, and keeps focus on the field.
			woe_password.setValue(e.getOldDisplayString());
			woe_password.requestFocus();
		}
	}

	public void inputValueChanged(TableInputChangeEvent e) {
		int row = e.getRow();
		int col = e.getColumn();
		String new_id = e.getNewID();
		String old_id = e.getOldID();
		Object src = e.getSource();
		changed = true;
		// Only the post URL table is checked here; the rejected cell is reset to its old id at the
		// same row and column.
		if (src.equals(post_url_table)) {
			if (!validateURL(new_id)) {
				EclipseOptionPane.showErrorMessage("InvalidPostURL", this, "URL must begin with /, http:// or https://");
				post_url_table.setValueAt(old_id, row, col);
			}
		}
	}

	public String getReturnValue() {
		// Stays CANCEL unless a save happens through the Save menu or the close prompt.
		return ret_val;
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		// The item labels here double as the action commands matched in actionPerformed.
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		menus[1] = new EMenu("Edit", 'E');
		menus[1].addItem("HTML Maintenance", KeyEvent.VK_H, 0, this);
		menus[1].addItem("Web Order Entry Drills", KeyEvent.VK_D, KeyEvent.VK_D, this);
		menus[1].addItem("IDMS-XML Parameters", KeyEvent.VK_I, KeyEvent.VK_I, this);
		return menus;
	}

	public void frameOpened(EclipseFrameEvent e) {
		if (!Authorization.checkKey("WOE.MAINT")) {
			EclipseOptionPane.showAuthorizationError(this);
			closeWindow();
		} else {
			display();
		}
		// Access level 1 forces read-only mode even when the window was opened editable.
		if (Authorization.getLevel("WOE.MAINT") == 1) {
			view_only = true;
		}
		setViewOnly(view_only);
		try {
			// Runs after display, so display_id already holds its value when its validation list
			// is installed.
			getValidCatIDs();
		} catch (Exception ex) {
			LOGGER.error("Failed to get valid category ids.", ex);
		}
	}

	private void display() {
		// REMOTE_DATA is raised one level so each setting can be read by attribute position. save
		// reverses this with lower(1).
		EDynArray rcus = new EDynArray(entity.getField(Entity.REMOTE_DATA)).raise(1);
		String password = rcus.toString(11);
		// With hashing on, attribute 11 holds the hash itself. The field keeps that hash as its
		// value but shows the mask when it is not blank, and save compares the field against
		// attribute 11 to tell whether a new password was typed.
		if (isPasswordHashRequired) {
			woe_password.setValue(rcus.toString(11));
			if (!password.isBlank()) {
				woe_password.setDisplayString(maskCharacters);
			}
		} else {
			woe_password.setValue(rcus.toString(11));
		}
		
		ar_password.setValue(rcus.toString(17));
		show_list.setValue(rcus.toString(19));
		force_info.setValue(rcus.toString(21));
		req_order.setValue(rcus.toString(22));
		allow_shipto.setValue(rcus.toString(23));
		hide_hist.setValue(rcus.toString(24));
		hide_acc.setValue(rcus.toString(25));
		hide_stock.setValue(rcus.toString(28));
		max_shipto.setValue(rcus.toString(29));
		prevent_mod.setValue(rcus.toString(33));
		display_pdw.setValue(rcus.toString(30));

		enable_shipto.setValue(rcus.toString(37));
		enable_shipto_edit.setValue(rcus.toString(39));
		display_catalog.setValue(rcus.toString(31));
		show_dist.setValue(rcus.toString(40));

		display_id.setValue(entity.getField(Entity.CATEGORY).toString());
		message_user_table.setData(rcus.get(14).raise(1));

		EDynArray post_url_types = Tools.readControlRecord("EC.CUSTOMER.TX");
		EDynArray post_url_data = rcus.get(26).raise(1);
		EDynArray post_url_table_data = new EDynArray();
		for (int urlpos = 1; urlpos <= post_url_types.dcount(1); urlpos++) {
			post_url_table_data.append(urlpos, 1, post_url_types.toString(1, urlpos));
			if (post_url_data.toString(urlpos).trim().equals("")) {
				post_url_table_data.append(urlpos, 2, "http://");
			} else {
				post_url_table_data.append(urlpos, 2, post_url_data.toString(urlpos));
			}

		}
		post_url_table.setData(post_url_table_data);
		if (rcus.toString(27).equals("")) {
			rcus.set(27, "http://");
		}
		logoff_url.setValue(rcus.toString(27));
		login_message.setValue(rcus.toString(7));
	}

	private String save_url(String url) {
		String cap_url = url.toUpperCase();
		if (cap_url.equals("/") || cap_url.equals("HTTP://") || cap_url.equals("HTTPS://")) {
			return "";
		}
		return url;
	}

	public void save() {
		// The copy starts from the current REMOTE_DATA, so attributes this screen does not edit
		// are written back unchanged.
		EDynArray rcus = new EDynArray(entity.getField(Entity.REMOTE_DATA).raise(1));
		String new_password = woe_password.getID();

		// Hashes only a non-blank password that differs from the stored value. An unchanged hash,
		// a blank password, or any password when hashing is off is stored exactly as entered.
		if (!new_password.isBlank() && isPasswordHashRequired && !new_password.equals(rcus.toString(11))) {
			rcus.set(11, hashPassword(new_password));
		} else {
			rcus.set(11, new_password);
		}

		rcus.set(17, ar_password.getID());
		rcus.set(19, show_list.getID());
		rcus.set(21, force_info.getID());
		rcus.set(22, req_order.getID());
		rcus.set(23, allow_shipto.getID());
		rcus.set(24, hide_hist.getID());
		rcus.set(25, hide_acc.getID());
		rcus.set(28, hide_stock.getID());
		rcus.set(33, prevent_mod.getID());
		rcus.set(30, display_pdw.getID());
		rcus.set(37, enable_shipto.getID());
		rcus.set(39, enable_shipto_edit.getID());
		rcus.set(31, display_catalog.getID());

		rcus.set(40, show_dist.getID());

		// The display id is stored in the entity's CATEGORY field, not inside REMOTE_DATA.
		entity.setField(Entity.CATEGORY, display_id.getID());

		rcus.set(29, max_shipto.getID());
		// Row n of the post URL table is written to value n+1 of attribute 26, matching the row
		// order that display built.
		for (int urlpos = 0; urlpos < post_url_table.getRowCount(); urlpos++) {
			rcus.set(26, urlpos + 1, save_url(post_url_table.getIDValueAt(urlpos, 1).toString()));
		}

		rcus.set(27, save_url(logoff_url.getID()));
		String log_mess = login_message.getID();
		log_mess = log_mess.replace('\u00fd', ' ');
		rcus.set(7, log_mess);

		// Collect the non-empty message user ids into a single dynamic array
		EDynArray mess_users = new EDynArray();

		for (int i = 0; i < message_user_table.getRowCount(); i++) {
			if (!message_user_table.getIDValueAt(i, 0).equals("")) {
				// Position -1 appends, so blank rows leave no gaps among the stored ids.
				mess_users.set(1, -1, message_user_table.getIDValueAt(i, 0));
			}
		}

		rcus.set(14, mess_users);

		// Lowering by one level undoes the raise, and the result replaces the entity's REMOTE_DATA
		// field.
		entity.setField(Entity.REMOTE_DATA, rcus.lower(1));
	}

	/**
	 * The subroutine gets the plain password in argument 1 and returns the hash in argument 0. If
	 * the session call fails, an error is shown and the currently stored attribute 11 is returned,
	 * so save keeps the previous password.
	 */
	private String hashPassword(String new_password) {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("UT.PASSWORD.HASH", 3);
			subr.setArg(1, new_password);
			subr.call();

			return subr.getArg(0);
		} catch (SessionException ex) {
			EclipseOptionPane.showMessageDialog("ErrDialog", this, "The update routine could not be started: " + ex.getMessage(), getTitle(),
					EclipseOptionPane.ERROR_MESSAGE);
		}
		return new EDynArray(entity.getField(Entity.REMOTE_DATA)).raise(1).toString(11);
	}

	/**
	 * Returning false keeps the window open. Yes saves and reports OK, no discards and reports
	 * CANCEL, and any other answer cancels the close. With no changes, the window closes without a
	 * prompt.
	 */
	public boolean windowCloseAllowed() {
		if (changed) {
			int op = EclipseOptionPane.showSaveDialog(this);
			if (op == EclipseOptionPane.YES_OPTION) {
				save();
				ret_val = OK;
				return true;
			}
			if (op == EclipseOptionPane.NO_OPTION) {
				ret_val = CANCEL;
				return true;
			}
			return false;
		}
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Save")) {
			save();
			ret_val = OK;
			// Clearing changed after saving stops a later close from asking to save again.
			changed = false;
		} else if (e.getActionCommand().equals("Exit")) {
			closeWindow();
		} else if (e.getActionCommand().equals("HTML Maintenance")) {
			htmlMaint();
		} else if (e.getActionCommand().equals("Web Order Entry Drills")) {
			woeDrills();
		} else if (e.getActionCommand().equals("IDMS-XML Parameters")) {
			idmsParams();
		}
	}

	private void idmsParams() {
		// The IDMS dialog edits the same entity object, so an OK result marks this screen changed
		// and the close prompt will offer to save it.
		String s = EclipseWindowController.showDialog(this, new CustomerIDMSInfo(entity, view_only), true);
		if (s.equals(OK)) {
			changed = true;
		}
	}

	private void htmlMaint() {
		// Opens the terminal program as a separate window keyed by the customer id; it does not
		// set changed.
		EtermProgram prog = new EtermProgram("SET.WOE.PAGES", entity.getID());
		EclipseWindowController.createWindow(this, prog);

	}

	private void woeDrills() {
		// The drills dialog's return value is ignored, so it never sets changed.
		EclipseWindowController.showDialog(this, new WOEDrillsMaintenance(entity.getID(), entity.getField(Entity.NAME)
				.toString()), true);
	}

	/**
	 * Shown in place of an existing hashed password, so the hash itself is never displayed.
	 */
	private String maskCharacters = "************";

	private InputField woe_password;

	private InputField ar_password;

	private InputField display_id, logoff_url;

	private EclipseTable post_url_table, message_user_table;

	private TextAreaInput login_message;

	/**
	 * Filled by getValidCatIDs and used as display_id's list of allowed categories.
	 */
	private EDynArray valid_cat_ids = new EDynArray();

	private NumberInput max_shipto;

	private InputField show_list, enable_shipto_edit, force_info, req_order, allow_shipto, hide_hist, hide_acc, hide_stock, prevent_mod,
			display_pdw, enable_shipto, show_dist;

	private InputField display_catalog;

	/**
	 * Set by any field or table edit, a message-user row deletion, or an OK from the IDMS dialog.
	 * Cleared only by the Save menu action.
	 */
	private boolean changed;
	/**
	 * Set once in initContent from the control record; display and save both read it.
	 */
	private boolean isPasswordHashRequired;
	private Entity entity;

	private String ret_val = CANCEL;
	private static final Logger LOGGER = Logger.getLogger(CustomerWOEInfo.class);

}
