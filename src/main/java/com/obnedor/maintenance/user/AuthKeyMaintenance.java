/*
 * Edits the authorization keys, levels and per-key details of either a user's Initials record or a
 * named template kept in AUTH.KEYS.TP, shown as two tables: available keys on the left and
 * assigned keys on the right. initContent builds the tables, popups and buttons. frameOpened
 * checks USER.KEY.MAINT authority and then calls display, which fills the assigned table and calls
 * updateAvailableKeys; that method asks JAVA.GET.AUTH.KEY.DATA for the key list and rebuilds the
 * shared levels and defaults maps. Menu, button and popup commands reach actionPerformed by action
 * command and move rows between the tables, edit details, or open templates, logs and user lists
 * as dialogs. Edits set the changed flag, which update and windowCloseAllowed read: for a user the
 * three key fields are written back into the record, and for a template AUTH.KEYS.TP.UPD is called
 * with the rows, a change reason and an action.
 */
package com.obnedor.maintenance.user;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.editions.SolarEdition;
import com.obnedor.files.Initials;
import com.obnedor.inputs.EclipseHtmlLabel;
import com.obnedor.inputs.EclipseHyperlinkAction;
import com.obnedor.inputs.EclipseHyperlinkListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.sprc.SprcDataLevel;
import com.obnedor.table.DisplayCellComparator;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseNumberEditor;
import com.obnedor.table.EclipseNumberRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.FilterFieldContainer;
import com.obnedor.table.FilterableEclipseTable;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to its own menu items, buttons and popups, to level edits in the tables, to selection in
 * both tables (to refresh labels and menu states), and to mouse releases on the available table
 * (to show its popup).
 */
public class AuthKeyMaintenance extends ContentPane implements
		ActionListener, TableInputChangeListener, ListSelectionListener,
		MouseListener {

	/**
	 * User record being edited; null in template mode, where display loads the key data from the
	 * template record instead.
	 */
	protected Initials current_record;
	/**
	 * Keys in attribute 1, taken from the record's AUTH_KEYS field or from attribute 1 of the
	 * template; loadKeysDesc and updateAvailableKeys read it by position.
	 */
	protected EDynArray initialsKeys;
	/**
	 * Descriptions parallel to initialsKeys, filled by JAVA.LOAD.AUTH.KEY.DESC; left as they were
	 * if that call fails.
	 */
	protected EDynArray initialsKeysDesc;
	/**
	 * Levels and details parallel to initialsKeys; display reads them by the same position i as
	 * the key.
	 */
	protected EDynArray initialsLevels;
	protected EDynArray initialDetails;
	/**
	 * Template mode; it chooses the template branch in display, update, windowCloseAllowed, the
	 * menus and the top panel.
	 */
	protected boolean is_template;
	/**
	 * Set by deleteTemplate; editTemplate reads it on the child pane after that pane closes, to
	 * drop the template's row from its own assigned table.
	 */
	protected boolean delete_template;
	/**
	 * Template ID; display strips any "*TP:" prefix, and the prefix is added back on each read or
	 * write of AUTH.KEYS.TP.
	 */
	protected String template_id;

	protected String selected_key;

	private static final Logger LOGGER = Logger.getLogger(AuthKeyMaintenance.class);

	/**
	 * 
	 * @param current_rec
	 *            Initials
	 * @param t_id
	 *            String
	 * @param user_id
	 *            String
	 * @param parent
	 *            Object
	 */
	public AuthKeyMaintenance(Initials current_rec, String t_id, String user_id,
			Object parent) {
		this.current_record = current_rec;
		// Without a record the key fields stay null until display reads the template.
		if (current_rec != null) {
			this.initialsKeys = current_record.getField(Initials.AUTH_KEYS);
			// loadKeysDesc reads initialsKeys, so it has to run after that field is set.
			loadKeysDesc();
			this.initialsLevels = current_record
					.getField(Initials.AUTH_KEY_LEVELS);
			this.initialDetails = current_record
					.getField(Initials.AUTH_KEY_DETAIL);
		}
		this.template_id = t_id;
		// Template mode holds whenever no user record is given; display later replaces user_id
		// with the template ID in that case.
		this.is_template = (template != null && !template.equals("")) || current_rec == null;
		this.user_id = user_id;
		// deleteTemplate checks whether this parent is another AuthKeyMaintenance, which tells a
		// child template pane opened by editTemplate apart from a top-level one.
		this.parent = parent;
	}

	/**
	 * 
	 * @param ev
	 *            java.awt.event.ActionEvent
	 */
	public void actionPerformed(ActionEvent ev) {
		// Most commands equal the item or button label; the Users With items and the arrow buttons
		// set their action command explicitly so they match these cases.
		String cmd = ev.getActionCommand();

		switch (cmd) {

		case "Exit":
			closeWindow();
			break;
		case "Assign":
			assignAuthKey();
			break;
		case "Remove":
			// An empty template with false means the selected rows of the assigned table are
			// removed, rather than a search for one template row.
			removeAuthKey("", false);
			break;
		case "Detail":
			editDetail();
			break;
		case "Save":
			update();
			break;
		case "Template":
			editTemplate();
			break;
		case "Delete":
			deleteTemplate();
			break;
		case "Create New":
			createNewTemplate();
			break;
		case "Copy":
			copyTemplate();
			break;
		case "Strategic Pricing":
			openStrategicPricing();
			break;
		case "Users With":
			usersWithThisAuthKey();
			break;
		case "View Log":
			viewLog();
			break;
		// Unknown commands are ignored.
		default:
			break;
		}
	}

	private void viewLog() {
		// Shows the log for the current template_id; the View Log item is only added to the menu
		// in template mode.
		AuthKeyTemplateLogViewer logViewer = new AuthKeyTemplateLogViewer(
				this.template_id);
		EclipseWindowController.showDialog(this, logViewer, true, true);
	}

	/***
	 * Method for Users With this authorization Template
	 */
	private void usersWithThisAuthKey() {

		// Takes the selected key of each table, or an empty string when that table has no
		// selection.
		String key = avail_table.getSelectedRowAbsolute() < 0 ? "" : avail_table.getIDValueAt(avail_table
				.getSelectedRowAbsolute(), 0);
		String key2 = table.getSelectedRowAbsolute() < 0 ? "" : table.getIDValueAt(table
				.getSelectedRowAbsolute(), 0);

		EDynArray list = new EDynArray();
		String key_id = "";
		// Keys starting with '*' are templates and are left out here, so only plain keys reach the
		// user lookup.
		if (!key.equals("") && key.charAt(0) != '*') {
			list.append(1, key);
		}
		if (!key2.equals("") && key2.charAt(0) != '*') {
			list.append(1, key2);
		}
		// When both tables have a plain key selected, e.g. AR.INQUIRY.SUM on the left and
		// GL.ACCOUNTS on the right, the user picks one; cancelling gives an empty ID and ends the
		// method.
		if (list.dcount(1) > 1) {
			MenuTableDialog mtd = new MenuTableDialog(this,
					"Select Authorization Key", list, list);
			mtd.showDialog();
			key_id = mtd.getSelectedID();
			if (key_id.equals(""))
				return;
		} else if (list.dcount(1) == 1)
			key_id = list.get(1).toString();

		if (!key_id.equals("")) {
			// Shows the users that hold the chosen key.
			DisplayUserInfo usersWiht = new DisplayUserInfo(key_id, 1);
			EclipseWindowController.showDialog(this, usersWiht, true, true);
		} else {
			// Reached when neither selection is a plain key.
			EclipseOptionPane.showErrorMessage("Valid Auth Key Needed", this,
					"You must select a valid authorization key.");
		}

	}

	private void copyTemplate() {
		// Asks for the new template ID; a cancelled or empty reply ends the method with nothing
		// changed.
		EDynArray ret_val = EclipseOptionPane.showInputDialog(
				"New Copy Template", this, "Enter new template ID",
				new Validation("", "MCU"), 20);
		if (ret_val == null || ret_val.get(1, 1, 1).equals(""))
			return;
		String t_id = ret_val.toString(1, 1, 1);

		// A record found under "*TP:" plus the ID means the ID is taken, so the copy is refused.
		EDynArray rec = Tools.readRecord("AUTH.KEYS.TP", "*TP:" + t_id);
		if (rec != null) {
			EclipseOptionPane.showErrorMessage("Copy Template Exists", this,
					"Template ID " + t_id + " already exists.");
			return;
		}
		// The copy is saved by pointing template_id at the new ID and running update, so the
		// current rows are written under the new key; e.g. copying A to B writes *TP:B with reason
		// "Copied Template From A" and action COPY.
		String sv_template_id = template_id;
		boolean sv_changed = changed;

		template_id = t_id;
		templateAction = "COPY";
		changeReason = new StringBuffer("Copied Template From "
				+ sv_template_id);
		changed = true;
		update();

		// change back to original
		changed = sv_changed;
		template_id = sv_template_id;
	}

	private void createNewTemplate() {
		// Same prompt as copyTemplate; a cancelled or empty reply ends the method.
		EDynArray ret_val = EclipseOptionPane.showInputDialog(
				"New Template", this, "Enter new template ID", new Validation(
						"", "MCU"), 20);
		if (ret_val == null || ret_val.get(1, 1, 1).equals(""))
			return;

		// Unsaved edits to the current template are saved or dropped before switching; false means
		// the user cancelled.
		if (!windowCloseAllowed())
			return;

		String t_id = ret_val.get(1, 1, 1) + "";

		// A template that already exists cannot be created again.
		EDynArray rec = Tools.readRecord("AUTH.KEYS.TP", "*TP:" + t_id);
		if (rec != null) {
			EclipseOptionPane.showErrorMessage("Template Exists", this,
					"Template ID " + t_id + " already exists.");
			return;
		}
		template_id = t_id;
		// Clearing template makes display read "*TP:" plus the new ID; as no such record exists
		// yet, display starts from an empty record and an empty assigned table.
		template = null;
		// changed with action CREATE makes the next save write the new template, and
		// windowCloseAllowed then shows the plain save dialog instead of asking for a reason.
		changed = true;
		templateAction = "CREATE";
		changeReason = new StringBuffer("Template Created");
		display();
	}


	/**
	 * This method prompts the user for confirmation to delete templates that are currently
	 * associated to users.  If a confirmation is received, the DELETE.USER.KEY subroutine is
	 * called to remove the selected template from the users that are assigned to it.  If failures 
	 * occur in deleting keys from users, a failure table is displayed.  Afterwards the update() 
	 * method is called to update the AUTH.KEYS.TP
	 * @return void
	 */
	private void deleteTemplate() {
		boolean isTemplate = true;
		String key = avail_table.getIDValueAt(avail_table
				.getSelectedRowAbsolute(), 0);
		// Inside a child template pane the template being edited is the one deleted; otherwise the
		// selected available key has to carry the *TP: prefix, and its part after the colon
		// becomes template_id, e.g. "*TP:SALES" gives SALES.
		if (!(this.parent instanceof AuthKeyMaintenance)) {
			isTemplate = key.substring(0, 4).equals("*TP:");
			if (isTemplate)
				template_id = Tools.field(key, ":", 2);
		}
		if (!isTemplate)
			return;
		try {

			// Search for the users that have the template assigned
			EclipseSubroutine sbr = new EclipseSubroutine("FIND.USER.KEY", 3);
			// FIND.USER.KEY returns the number of users holding the template in arg 1 and their
			// IDs in arg 2.
			sbr.setArg(0, "*TP:" + template_id);
			sbr.call();

			int totalUsers = Integer.parseInt(sbr.getArg(1));
			EDynArray usersAssigned = new EDynArray(sbr.getArg(2));

			// If there are users who have the AUTH.KEY assigned
			if ((totalUsers) > 0) {
				deleteAuthorizationPane deletePane =
                    new deleteAuthorizationPane(usersAssigned);
				EclipseWindowController.showDialog(this, deletePane, true);
				// deleteConfirmation keeps its default false unless Yes was pressed, so closing
				// the dialog any other way cancels the delete.
				boolean ret_val = deletePane.deleteConfirmation;

				if (!ret_val)
					return;

				// Remove this template from the records of the assigned users.
				sbr = new EclipseSubroutine("DELETE.USER.KEY", 3);
				sbr.setArg(0, "*TP:" + template_id);
				sbr.setArg(1, usersAssigned);
				sbr.call();
				
				EDynArray errorUsers = new EDynArray(sbr.getArg(2));
				
				//If template not deleted from record, display failure table.
				if(errorUsers.dcount() > 0) {
					EclipseTableColumn[] cols = new EclipseTableColumn[1];
					EclipseDisplayRenderer renderer = new EclipseDisplayRenderer();
					DisplayCellComparator comp = new DisplayCellComparator();
					cols[0] = new EclipseTableColumn("Key", null, renderer, comp, false, 20, -1, -1, 0) {
						public String getHelpIDEffective() {
							return super.getHelpID();
						}
					};
					usersFailureTable = new EclipseTable(cols);
					for (int i = 1; i <= errorUsers.dcount(1); i++){
						usersFailureTable.addRow(errorUsers.get(1, i));
					}
					UsersDeletedFailurePane(usersFailureTable);
				}
				
			}
			//Call update to delete the template file itself from the database.
			changed = true;
			changeReason = new StringBuffer("Deleted Template");
			templateAction = "DELETE";
			delete_template = true;
			update();

		} catch (Exception e) {

			LOGGER.error("Failed to complete call to subroutine DELETE.USER.KEY.", e);
		}
		// changed is cleared before closing so windowCloseAllowed does not prompt; a declined
		// confirmation or a selection that is not a template returned earlier and leaves the pane
		// open.
		changed = false;
		closeWindow();
	}
	
	/**
	 * This method displays a failure dialog listing the users the template
	 * could not be deleted from.
	 * @param userFailureTable
	 * @return void
	 */
	public void UsersDeletedFailurePane(EclipseTable userFailureTable) {
		// The failure table is read-only; the message sits above it in a modal dialog owned by
		// this pane.
		userFailureTable.setNewOk(false);
		userFailureTable.setDeleteOk(false);

		JPanel messagePanel = new JPanel(new BorderLayout());
		messagePanel.add(new JLabel("The Template " + template_id
				+ " could not be deleted from the following users:"));

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(userFailureTable.getScrollContainer());

		ContentPane pane = new ContentPane();
		pane.setLayout(new BorderLayout());
		pane.setTitle("Error Deleting Template");
		pane.add(messagePanel, BorderLayout.CENTER);
		pane.add(tablePanel, BorderLayout.SOUTH);

		EclipseWindowController.showDialog(this, pane, true);
	}

	private void editTemplate() {
		// Same selection rules as usersWithThisAuthKey, but only keys starting with '*' are kept.
		String key = (avail_table.getSelectedRowAbsolute() < 0 ? "" : avail_table
				.getIDValueAt(avail_table.getSelectedRowAbsolute(), 0));
		String key2 = (table.getSelectedRowAbsolute() < 0 ? "" : table
				.getIDValueAt(table.getSelectedRowAbsolute(), 0));
		EDynArray list = new EDynArray();
		// This local template_id shadows the field and keeps the *TP: prefix; the child's display
		// strips it.
		String template_id = "";
		if (!key.equals("") && key.charAt(0) == '*') {
			list.append(1, key);
		}

		if (!key2.equals("") && key2.charAt(0) == '*') {
			list.append(1, key2);
		}

		if (list.dcount(1) > 1) {
			MenuTableDialog mtd = new MenuTableDialog(this, "Select Template",
					list, list);
			mtd.showDialog();
			template_id = mtd.getSelectedID();
			if (template_id.equals(""))
				return;
		} else if (list.dcount(1) == 1)
			template_id = list.get(1).toString();
		if (!template_id.equals("")) {
			// With no record the child runs in template mode, with this pane as its parent and the
			// same view-only state.
			AuthKeyMaintenance ak_maint = new AuthKeyMaintenance(null,
					template_id, user_id, this);
			ak_maint.setViewOnly(view_only);
			EclipseWindowController.showDialog(this, ak_maint, true);

			// refresh data
			if (!view_only) {
				// After the child template dialog closes, the available keys are reloaded, because the
				// child may have changed the template. The assigned rows and their details are kept as
				// they were. When the child deleted the template, its "*TP:" row is also taken out of
				// the assigned table.
				EDynArray keepData = new EDynArray(table.getData().toString());
				EDynArray keepDetails = new EDynArray(table.getAdditionalData("details").toString());
				// display resets the assigned table from the stored record or template data, so
				// the rows kept above are put back right after.
				display();
				table.setData(keepData, true, "details", keepDetails);
				// Run again after setData so available keys are worked out against the restored
				// assigned rows.
				updateAvailableKeys();
				if (ak_maint.delete_template) {
					// By now the child's display has stripped the prefix from its template_id, so
					// it matches the "*TP:" plus ID search in removeAuthKey.
					removeAuthKey(ak_maint.template_id, true);
				}
			}
		} else
			EclipseOptionPane.showErrorMessage("Valid Template Needed", this,
					"You must select a valid template (*).");
	}

	/**
	 *  This method updates the following three fields of the user record or template:
	 *  
	 *  AUTH_KEYS: key values associated with this user
	 *  AUTH_KEY_LEVELS: authorization levels (values) associated with keys.
	 *  AUTH_KEY_DETAIL: security parameters that further enable keys for use.
	 *  
	 *  @return void
	 */
	private void update() {
		// Each assigned row gives its key (column 1) and level (column 3) as value i of one
		// attribute, e.g. rows GL.ACCOUNTS/5 and *TP:SALES/0 give keys GL.ACCOUNTS and *TP:SALES
		// with levels 5 and 0.
		EDynArray data = table.getData();
		EDynArray keys = new EDynArray();
		EDynArray levels = new EDynArray();

		// Details kept per row in the table's "details" data, in row order.
		EDynArray addl_data = table.getAdditionalData("details");

		for (int i = 1; i <= data.dcount(); ++i) {
			keys.set(1, i, data.get(i, 1, 1));
			levels.set(1, i, data.get(i, 3, 1));
		}
		// For a user the three fields are written into the record whether or not anything changed.
		if (!is_template) {
			current_record.setField(Initials.AUTH_KEYS, keys.toString());
			current_record.setField(Initials.AUTH_KEY_LEVELS, levels.toString());
			current_record.setField(Initials.AUTH_KEY_DETAIL,
					Tools.lower(addl_data));
		} else if (changed) {
			try {
				// Template attributes 1 to 3 hold keys, levels and details, the same layout
				// display reads back.
				template.set(1, keys);
				template.set(2, levels);
				template.set(3, Tools.lower(addl_data));

				EclipseSubroutine subr = new EclipseSubroutine(
						"AUTH.KEYS.TP.UPD", 5);
				// Arg 3 is the pending CREATE, COPY or DELETE action, or UPDATE when
				// templateAction is not set.
				subr.setArg(0, "*TP:" + template_id);
				subr.setArg(1, template);
				subr.setArg(2, changeReason);
				subr.setArg(3, (Tools.uniBoolean(templateAction) ? templateAction
						: "UPDATE"));
				subr.call();
				// Cleared only after a successful call, so a failed save keeps its action for the
				// next try.
				templateAction = "";

			} catch (SessionException e) {

				LOGGER.error("Failed to complete call to subroutine AUTH.KEYS.TP.UPD.", e);
				EclipseOptionPane.showErrorMessage("Save Error", this,
						"The template could not be saved.");
				// Returning before changed is cleared keeps the edits counted as unsaved, so
				// windowCloseAllowed keeps the window open.
				return;
			}
		}
		// Cleared once the changes are saved, so windowCloseAllowed will not prompt again for
		// the same edits.
		changed = false;
	}

	/**
	 * Menu items that valueChanged enables or disables for the selected key; they are built in
	 * getExternalMenus and initContent.
	 */
	protected EMenuItem detail_item;
	protected EMenuItem template_item;
	protected EMenuItem detail_popup_item;
	protected EMenuItem template_popup_item;
	protected EMenuItem avail_template_popup_item;
	protected EMenuItem users_with;
	protected EMenuItem users_with_popup_item;
	protected EMenuItem avail_users_with_popup_item;

	/**
	 * This method edits the detail information of the selected
	 * assigned authorization key.
	 * @return void
	 */
	private void editDetail() {

		// Works on the single lead row of the assigned table; nothing happens without a selection.
		int row = table.getSelectedRowAbsolute();
		if (row < 0)
			return;
		String key = table.getIDValueAt(row, 0).trim();
		// Template rows have no details of their own.
		if (key.charAt(0) == '*') {
			EclipseOptionPane.showErrorMessage(
					"No Template Detail", this,
					"You can not assign detail information to a template.");
			return;
		}
		EDynArray record = new EDynArray();
		// GET.AD.AUTH returns the key definitions in arg 0; if it fails, record stays empty and
		// the lookups below find nothing.
		EclipseSubroutine sub = new EclipseSubroutine("GET.AD.AUTH", 1);
		try {
			sub.call();
			record.setValue(sub.getArg(0));
		} catch (Exception ex) {

			LOGGER.error("Failed to complete call to subroutine GET.AD.AUTH.", ex);
		}

		Tools.EclipseInteger sel_am = new Tools.EclipseInteger();
		Tools.EclipseInteger sel_vm = new Tools.EclipseInteger();
		// findString places the key's position in sel_am, and that attribute becomes the
		// definition used below.
		Tools.findString(key, record, sel_am, sel_vm);
		record = record.get(sel_am.getValue());

		// Values 4, 7 and 8 of the definition give the validation, conversion and field code
		// passed to the detail dialogs.
		String verf = record.toString(1, 4);
		String conv = record.toString(1, 7);
		String flcode = record.toString(1, 8);

		// details is a shared field; a row with no stored details starts from an empty array.
		details = table.getAdditionalData("details", row);
		if (details == null) {
			details = new EDynArray();
		}

		// GL.ACCOUNTS details are shown as rows holding the stored value and its converted form,
		// e.g. stored value i becomes row i with value 1 as stored and value 2 from Tools.oconv
		// with the key's conversion.
		if (key.equals("GL.ACCOUNTS")) {
			// set the display to what the user would see it as
			EDynArray tmp = new EDynArray();
			int ct = details.dcount(1);
			for (int i = 1; i <= ct; ++i) {
				try {
					tmp.set(i, 1, 1, details.get(1, i));
					tmp.set(i, 1, 2, Tools.oconv(details.get(1, i), conv));
				} catch (Exception e) {
					LOGGER.error("Failed to convert the details for the GL.ACCOUNTS.", e);
				}
			}

			details.setValue(Tools.lower(tmp));
		}

		String dets = "";

		/**
		 * This detail requires special handling.
		 */
		if (key.equals("AR.ADJUSTMENT.ALLOWED")) {
			// In view-only mode the amount is only shown, not edited.
			if (view_only) {
				String detDisp = "";
				try {
					// the detail is intended to be handled as 2 decimal places
					// max.
					detDisp = Tools.oconv(details.get(1).toDouble(), "MR2");
					EclipseOptionPane.showMessageDialog("number display", this,
							"Key AR.ADJUSTMENT.ALLOWED: " + detDisp, title);
				} catch (Exception e) {
					EclipseOptionPane.showErrorMessage("format Error", this,
							"Error Formatting AR.ADJUSTMENT.ALLOWED");
				}

			} else {
				NumberInput numInput = new NumberInput("number input", 2, 2,
						true);
				numInput.setValue(details.get(1));
				EDynArray ret_vals = EclipseOptionPane.showInputDialog(
						"number input", this, "Enter Data", numInput);
				// Cancelling ends the method; an empty reply leaves the stored detail unchanged.
				if (ret_vals == null)
					return;
				dets = ret_vals.get(1, 1).toString();
				if (!"".equals(dets)) {
					table.setAdditionalData("details", dets, row);
					changed = true;
				}

			}

		} else if (key.equals("CR.ADJUSTMENT.LIMIT")) {
			// The whole details array seeds the input, and any non-empty reply replaces the row's
			// details.
			NumberInput nm = new NumberInput("nm_input", 2, 2, true);
			nm.setValue(details);
			EDynArray det = EclipseOptionPane.showInputDialog("cr_limit", this,
					"Detail for CR.ADJUSTMENT.LIMIT: ", nm);
			if (det != null && det.length() != 0) {
				table.setAdditionalData("details", det.get(1), row);
				changed = true;
			}
		} else {

			// Every other key uses a list dialog over the details raised one level, with the key's
			// validation and conversion.
			MultipleInputDialog mid = new MultipleInputDialog("editDetail",
					new Validation(verf, conv), "", "Detail - " + key,
					details.raise(1), 15, 7, true, flcode);

			mid.setViewOnly(view_only);

			dets = EclipseWindowController.showDialog(this, mid, true);

			// Stored only when the dialog ends with OK and reports that its table changed, so
			// opening and closing it does not mark the pane changed.
			if (dets.equals("OK") && mid.tableHasChanged()) {
				table.setAdditionalData("details", mid.getData(), row);
				changed = true;
			}
		}
	}

	/**
	 * 
	 * @param template
	 *            String
	 * @param delete
	 *            boolean
	 */
	private void removeAuthKey(String template, boolean delete) {
		// lookup the row then set the template; -1 when it is not assigned
		int[] rows = new int[] { -1 };
		// selection in the available table, reselected if the moved key is
		// not visible in a filtered view
		int selRow = avail_table.getSelectedRow();

		// Delete mode scans every assigned row for an exact "*TP:" plus the template ID; the last
		// match wins, and no match leaves -1, which the loop below skips.
		if (delete) {
			for (int i = 0; i < table.getRowCount(); ++i) {
				if (("*TP:" + template).compareTo(table.getValueAt(i, 0).toString()) == 0) {
					rows[0] = i;
				}
			}
		} else {
			// Otherwise all selected rows are removed, as absolute (model) indexes.
			rows = table.getSelectedRowsAbsolute();
		}

		// Walking backwards means that, for ascending indexes, deleting a row does not shift the
		// rows still to be moved.
		for (int i = rows.length - 1; i >= 0; --i) {
			if (rows[i] >= 0) {
				// Moved without defaults, so only key and description go back to the available
				// table.
				moveAuthKeyRow(rows[i], selRow, table, avail_table, false,
						null);
			}
		}
		changed = true;
	}

	private void assignAuthKey() {
		// Absolute indexes of all selected available rows.
		int[] rows = avail_table.getSelectedRowsAbsolute();
		int selRow = table.getSelectedRow();// get the location in the assigned
											// table if you select the last row
											// in the table in a filtered view
											// it does not reselect at the end
		for (int i = rows.length - 1; i >= 0; --i) {
			if (rows[0] >= 0) {
				// With defaults true, each key's default level from the defaults map fills the
				// level column.
				moveAuthKeyRow(rows[i], selRow, avail_table, table, true,
						defaults);
			}
		}
		// Focus moves to the assigned table so a level can be typed next.
		table.requestFocus();
		changed = true;
	}

	/**
	 * 
	 * @param row
	 *            int
	 * @param selRow
	 *            int
	 * @param fromTable
	 *            FilterableEclipseTable
	 * @param toTable
	 *            FilterableEclipseTable
	 * @param defaults
	 *            boolean
	 * @param cellDef
	 *            HashMap
	 */
	public void moveAuthKeyRow(int row, int selRow,
			FilterableEclipseTable fromTable, FilterableEclipseTable toTable,
			boolean defaults, HashMap<String, String> cellDef) {

		// get the key and the description
		String key = fromTable.getIDValueAt(row, 0);
		// Only key and description are read from the source row; a level already set there is not
		// carried over.
		String description = fromTable.getIDValueAt(row, 1);

		// row array in alpha order tells you the location
		int loc = Math.abs(Tools.locate(key, (toTable.getData()), 0, "AL")) - 1;
		EDynArray rowArray;
		if (defaults) {
			rowArray = new EDynArray(key + "\u00fd" + description + "\u00fd"
					+ cellDef.get(key));
		} else {
			rowArray = new EDynArray(key + "\u00fd" + description);
		}

		// A position equal to the row count means the key sorts last, so it is appended.
		if (loc != toTable.getData().dcount())
			toTable.insertRow(loc, rowArray);
		else
			toTable.addRow(rowArray);
		// The view index is -1 when the current filter hides the new row.
		int rowViewIndex = toTable.convertRowIndexToView(loc);
		// if the added key is not visible, keep the previous selection
		if (rowViewIndex == -1 && selRow != -1)
			toTable.selectCellAt(selRow, 0);
		else if (rowViewIndex != -1)
			toTable.selectCellAt(rowViewIndex, 0);
		// The source row is deleted only after the destination is filled and selected.
		fromTable.deleteRow(row);
	}

	/**
	 * This method traps change inputted to the AUTH.KEY.LEVEL field, and prevents
	 * the user from inputting levels outside the allowable range.  If the user
	 * tries to set the level to a value that is not with the range, a beep
	 * is generated.
	 * @param ev TableInputChangeEvent
	 * @return void
	 */
	public void inputValueChanged(TableInputChangeEvent ev) {
		// The levels map gives a range such as "1-3" for the key in the edited row.
		int row = ev.getRow();
		String lvls = levels.get(table.getIDValueAt(row, 0).toString());

		// A key with no range cannot hold a level, so the cell is cleared with a beep.
		if (lvls.equals("")) {
			table.setValueAtAbsolute("", row, 2);
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// Low and high are the parts before and after the dash; e.g. with "1-3", 4 restores the
		// old value with a beep and 2 is kept and marks the pane changed.
		int low = Tools.uniInt(Tools.field(lvls, "-", 1));
		int high = Tools.uniInt(Tools.field(lvls, "-", 2));
		int new_val = Tools.uniInt(ev.getNewID());
		if (new_val < low || new_val > high) {
			table.setValueAtAbsolute(ev.getOldID(), row, 2);
			Toolkit.getDefaultToolkit().beep();
		} else
			changed = true;
	}

	/**
	 * 
	 * @param ev
	 *            java.awt.event.MouseEvent
	 */
	public void mouseReleased(MouseEvent ev) {
		// Only mouse releases on the available table show its popup; the assigned table uses its
		// own popup items from initContent.
		if (ev.isPopupTrigger())
			list_popup.show(avail_table, ev.getX(), ev.getY());
	}

	/**
	 * 
	 * @param ev
	 *            java.awt.event.MouseEvent
	 */
	public void mousePressed(MouseEvent ev) {
	}

	/**
	 * 
	 * @param ev
	 *            java.awt.event.MouseEvent
	 */
	public void mouseClicked(MouseEvent ev) {
	}

	/**
	 * 
	 * @param ev
	 *            java.awt.event.MouseEvent
	 */
	public void mouseExited(MouseEvent ev) {
	}

	/**
	 * 
	 * @param ev
	 *            java.awt.event.MouseEvent
	 */
	public void mouseEntered(MouseEvent ev) {
	}

	protected JLabel avail_line_label;

	protected void updateLineInfo() {
		// Shows the one-based view position, e.g. the third of 40 visible rows gives "3 of 40",
		// and no selection gives "0 of 40".
		int size = avail_table.getRowCount();
		int x = avail_table.getSelectedRow();
		if (x >= 0)
			x++;
		else
			x = 0;
		avail_line_label.setText(x + " of " + size);
	}

	/**
	 * 
	 * @param ev
	 *            ListSelectionEvent
	 */
	public void valueChanged(ListSelectionEvent ev) {
		// Runs before the adjusting check, so the line count follows every selection event.
		updateLineInfo();
		Object src = ev.getSource();
		String id, lvls;
		int row;
		if (ev.getValueIsAdjusting())
			return;
		// The event source tells which table changed, by comparing it with each table's selection
		// model.
		if (src.equals(avail_table.getSelectionModel())) {
			row = avail_table.getSelectedRowAbsolute();

			if (row < 0)
				return;

			// Keys starting with '*' are templates, which turns Template on and Users With off.
			id = avail_table.getDisplayValueAt(row, 0) + "";
			// Keys missing from the levels map show no level text.
			lvls = levels.get(id) == null ? "" : levels.get(id);
			avail_table.setHelpID("KEY:" + id);
			if (!lvls.equals("")) {
				avail_levels_label.setText("Levels : " + lvls);
			} else {
				avail_levels_label.setText("");
			}

			if (id.charAt(0) == '*') {
				avail_template_popup_item.setEnabled(true);
				template_item.setEnabled(true);
				users_with.setEnabled(false);
				avail_users_with_popup_item.setEnabled(false);
			} else {
				avail_template_popup_item.setEnabled(false);
				template_item.setEnabled(false);
				users_with.setEnabled(true);
				avail_users_with_popup_item.setEnabled(true);
			}

		} else if (src.equals(table.getSelectionModel())) {
			row = table.getSelectedRowAbsolute();
			if (row < 0)
				return;
			id = table.getIDValueAt(row, 0); // key value
			lvls = levels.get(id) == null ? "" : levels.get(id);// levels
			table.setHelpID("KEY:" + id);
			// Only the keys in this list have detail editors, so Detail is enabled just for them.
			if (id.equals("VALID.BLINES") || id.equals("VALID.PLINES")
					|| id.equals("VALID.PRODUCT.LINES")
					|| id.equals("VALID.VEN.TYPES")
					|| id.equals("INVALID.PRODUCT.LINES")
					|| id.equals("INVALID.VEN.TYPES")
					|| id.equals("GL.ACCOUNTS")
					|| id.equals("WIN.DIRECT.CREATE.DIR")
					|| id.equals("CR.CREDIT.ALLOWED")
					|| id.equals("AR.ADJUSTMENT.ALLOWED")
					|| id.equals("SOE.CLOSED.ORDER.EDIT.VIA")
					|| id.equals("SOE.CLOSED.QTY.EDIT")
					|| id.equals("SOE.CLOSED.PRC.EDIT")
					|| id.equals("COST.VIEW.INQUIRY")
					|| id.equals("AR.INQUIRY.SUM")
					|| id.equals("MESSAGE.GROUP.TYPES")
					|| id.equals("OE.PRODUCT.DESC.OVRD")
					|| id.equals("CR.ADJUSTMENT.LIMIT")) {
				detail_item.setEnabled(true);
				detail_popup_item.setEnabled(true);
			} else {
				detail_item.setEnabled(false);
				detail_popup_item.setEnabled(false);
			}
			// The length check keeps an empty key from failing on charAt.
			if (id.length() > 0 && id.charAt(0) == '*') {
				template_popup_item.setEnabled(true);
				users_with_popup_item.setEnabled(false);
			} else {
				template_popup_item.setEnabled(false);
				users_with_popup_item.setEnabled(true);
			}

			if (!lvls.equals("")) {
				assign_levels_label.setText("Levels : " + lvls);
			} else {
				assign_levels_label.setText("");
			}
		}
	}

	public boolean windowCloseAllowed() {
		// With nothing changed, the method goes straight to update and allows closing.
		if (changed) {
			/**
			 * Only ask for the reason if we were not closed because of a
			 * create, copy or delete operation
			 */
			if (is_template && !Tools.uniBoolean(templateAction)) {
				// The reason dialog fills changeReason; Cancel keeps the window open, No closes
				// without saving, and any other answer falls through to save.
				int retVal = EclipseOptionPane.showReasonForChangeDialog(
						"saveData", this, false, "", changeReason, 4);
				if (retVal == EclipseOptionPane.CANCEL_OPTION)
					return false;
				else if (retVal == EclipseOptionPane.NO_OPTION)
					return true;
			} else {
				// Used for user records and for pending create, copy or delete actions: Cancel
				// keeps the window open, No closes without saving, other answers save.
				int ret_val = EclipseOptionPane.showSaveDialog("saveDialog",
						this);
				if (ret_val == EclipseOptionPane.CANCEL_OPTION)
					return false;
				else if (ret_val == EclipseOptionPane.NO_OPTION)
					return true;
			}
		}
		// update leaves changed set when a template save fails, so the window then stays open.
		update();
		return !changed;
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		// Only enable the SPA menu if the user is authorized for it.
		boolean spaEnabled = SprcDataLevel.getLevel().compareTo(
				SprcDataLevel.NOT_AUTHORIZED) > 0;
		/**
		 * The SPA menu is only added for a user record (not a template).
		 */
		menus = new EMenu[(spaEnabled && !is_template) ? 4 : 3];
		menus[0] = new EMenu("File", 'F');
		this.menus[0].setParentPane(this);
		// Delete is item 0 of File, which is disabled below for user records.
		menus[0].addItem("Delete", 'D', 0, this, true, true);
		menus[0].addItem("Save", 'S', KeyEvent.VK_0, this, true, true);
		if (is_template) {
			menus[0].addItem("View Log", 'L', KeyEvent.VK_L,
					this);
		}
		menus[0].addSeparator();
		menus[0].addItem("Exit", 'x', 120, this);

		menus[1] = new EMenu("Edit", 'E');
		menus[1].setParentPane(this);
		menus[1].addItem("Assign", 'g', KeyEvent.VK_G, this, true, true);
		menus[1].addItem("Remove", 'r', KeyEvent.VK_R, this, true, true);
		menus[1].addSeparator();
		// Template and Detail are kept as fields so valueChanged can toggle them per selected key.
		template_item = new EMenuItem("Template");
		template_item.setMnemonic('T');
		template_item.addActionListener(this);
		menus[1].add(template_item);
		detail_item = new EMenuItem("Detail");
		detail_item.setMnemonic('D');
		detail_item.addActionListener(this);
		menus[1].add(detail_item);

		EMenuItem copyItem = new EMenuItem("Copy");
		copyItem.addActionListener(this);
		menus[1].add(copyItem);

		menus[2] = new EMenu("Maintenance", 'M');
		users_with = new EMenuItem("Users With This Auth Key");
		users_with.setActionCommand("Users With");
		users_with.setMnemonic('U');
		users_with.addActionListener(this);
		menus[2].add(users_with);

		if (spaEnabled && !is_template) {
			menus[3] = new EMenu("Strategic Pricing", 'S');
			menus[3].addItem("Strategic Pricing", 's',
					KeyEvent.VK_S, this, true, true);
		}
		// A user record has no Delete, Template or Copy; a template has no Users With.
		if (!is_template) {
			menus[0].getItem(0).setEnabled(false);
			template_item.setEnabled(false);
			copyItem.setEnabled(false);
			users_with.setEnabled(true);
		} else {
			template_item.setEnabled(true);
			users_with.setEnabled(false);
		}
		// Detail starts disabled until a key with a detail editor is selected.
		detail_item.setEnabled(false);
		return menus;
	}

	private void display() {
		int count;
		String key, keyDesc;
		EDynArray keys = new EDynArray();
		EDynArray keysDesc = new EDynArray();
		EDynArray levels = new EDynArray();
		EDynArray table_data = new EDynArray();
		EDynArray u_details = new EDynArray();

		// get the data
		if (!is_template) {
			keys = initialsKeys;
			keysDesc = initialsKeysDesc;
			levels = initialsLevels;
			u_details = initialDetails;
		} else {
			// The template is read only once; on later calls the local arrays stay empty, so the
			// assigned table is emptied, which editTemplate makes up for by restoring its rows.
			if (template == null || template.equals("")) {
				// Strips the prefix, e.g. "*TP:SALES" becomes SALES.
				if (template_id.length() > 3
						&& template_id.substring(0, 4).equals("*TP:"))
					template_id = template_id.substring(4);
				template = Tools.readRecord("AUTH.KEYS.TP", "*TP:"
						+ template_id);
				// A template not found in AUTH.KEYS.TP starts empty, as for a new one.
				if (template == null)
					template = new EDynArray();
				user_input.setValue(template_id);
				// user_id becomes the template ID, which is what JAVA.GET.AUTH.KEY.DATA is given
				// for a template.
				user_id = template_id;
				user_input.setEditable(false);
				keys = template.get(1);
				initialsKeys = keys;
				initialsLevels = template.get(2);
				initialDetails = template.get(3);
				loadKeysDesc();
				keysDesc = initialsKeysDesc;
				levels = initialsLevels;
				u_details = initialDetails;
			}
		}

		count = keys.get(1).dcount(1);
		int am = 1;
		// Raising the details one level turns value i into attribute i, so each key's details can
		// be taken by the same index.
		EDynArray u_raised = u_details.raise(1);
		EDynArray u_shown = new EDynArray();
		for (int i = 1; i <= count; ++i) {
			key = keys.get(1, i).toString();
			keyDesc = keysDesc.get(1, i).toString();
			// Show all keys that AD does not disable
			if (!SolarEdition.getInstance().isAuthKeyDisabled(key)) {
				// am counts only shown rows, e.g. keys A, B and C with B disabled give row 1 A and
				// row 2 C, with the details of A and C as rows 1 and 2.
				table_data.set(am, 1, key);
				table_data.set(am, 2, keyDesc);
				table_data.set(am, 3, levels.get(1, i));
				u_shown.set(am, u_raised.get(i));
				am++;
			}
		}

		updateAvailableKeys();

		// data
		EDynArray dt = table_data;
		EDynArray u_dts = u_details;
		// The details are attached per row. They skip the same keys as the rows above, so each
		// row keeps its own details.
		table.setData(dt, true, "details", u_shown);
		// The first row is selected so the level label and menu states are filled.
		if (dt.dcount() > 0)
			table.selectCellAt(0, 0);
	}

	private void updateAvailableKeys() {
		try {
			// The assigned rows; keys found in them are left out of the available list.
			EDynArray data = table.getData();

			EclipseSubroutine sbr = new EclipseSubroutine(
					"JAVA.GET.AUTH.KEY.DATA", 8);
			// Arg 0 is the user or template ID, arg 3 marks template mode, arg 4 carries the user
			// record when there is one; keys come back in arg 1 and the assigned levels in arg 2.
			sbr.setArg(0, user_id);
			sbr.setArg(3, is_template ? "1" : ""); // pass 1 when maintaining
													// a template
			if (current_record != null)
				sbr.setArg(4, current_record.toString()); // source
			// record
			sbr.setArg(5, false);
			sbr.call();

			EDynArray tmpKeys = new EDynArray(sbr.getArg(1));
			EDynArray assigned_levels = new EDynArray(sbr.getArg(2));
			String tmp, lvs, dflts, desc;

			int a_ct = tmpKeys.dcount(1);
			int data_row = 1;
			EDynArray avail_data = new EDynArray();
			// Both maps are rebuilt on each call and are read by inputValueChanged, valueChanged
			// and assignAuthKey.
			levels = new HashMap<String, String>();
			defaults = new HashMap<String, String>();
			for (int i = 1; i <= a_ct; ++i) {
				// Each key entry holds the key in subvalue 1, its level range in 2, its default in
				// 3 and its description in 9.
				tmp = tmpKeys.get(1, i, 1).toString();
				lvs = tmpKeys.get(1, i, 2).toString();
				dflts = tmpKeys.get(1, i, 3).toString();
				desc = tmpKeys.get(1, i, 9).toString();
				// Show all keys that AD does not disable
				if (!SolarEdition.getInstance().isAuthKeyDisabled(tmp)) {
					levels.put(tmp, lvs);
					defaults.put(tmp, dflts);
					// A key already assigned stays out of the available table, but its range and
					// default are still recorded.
					if ((data == null || Tools.locate(tmp, data, 0) < 0)) {
						avail_data.set(data_row, tmp + "\u00fd" + desc);
						data_row++;
					}
				}
			}

			// Entry i of the assigned levels pairs with key i of initialsKeys and replaces that
			// key's range and default from the loop above.
			int cnt_init = assigned_levels.dcount(1);
			for (int i = 1; i <= cnt_init; ++i) {
				levels.put(initialsKeys.get(1, i).toString(), assigned_levels
						.get(1, i, 1).toString()); // levels
				defaults.put(initialsKeys.get(1, i).toString(), assigned_levels
						.get(1, i, 2).toString()); // defaults
			}
			avail_table.setData(avail_data);
			// Selects the first row after reloading.
			avail_table.selectCellAt(0, 1);
		} catch (Exception e) {

			LOGGER.error("Failed to complete call to subroutine JAVA.GET.AUTH.KEY.DATA.", e);
		}
	}

	/**
	 * 
	 * @param ev
	 *            EclipseFrameEvent
	 */
	public void frameOpened(EclipseFrameEvent ev) {
		// Authority is checked before any data is shown; display runs only when there is a record
		// or a template ID to show.
		checkAuthorization();
		if (current_record != null || template_id != null)
			display();
	}

	public void checkAuthorization() {
		if (!Authorization.checkKey("USER.KEY.MAINT")) {
			EclipseOptionPane.showErrorMessage("auth_error", this,
					"You do not have the proper authority!");
			closeWindow();
		}
		int level = Authorization.getLevel("USER.KEY.MAINT");
		// A level below 2 makes the pane view-only.
		if (level < 2)
			view_only = true;
		// Applies the mode to every component registered through addViewOnlyComponent.
		setViewOnly(view_only);
		// view_only_label is built in getStatusBar during initContent.
		view_only_label.setText((view_only ? "View Only" : ""));
	}

	public void initContent() {

		// For a user the field shows the name read-only; for a template display fills in the ID
		// and locks the field.
		user_input = new InputField("", null, -1, true);
		if (!is_template) {
			user_input.setEditable(false);
			user_input.setDisplayString(current_record
					.getField(Initials.NAME) + "");
		}
		JPanel toppanel = new JPanel(new BorderLayout());
		InputPanel tp = new InputPanel();
		toppanel.add(tp, BorderLayout.CENTER);
		if (!is_template)
			tp.add("User Name", user_input);
		else {
			tp.add("Template", user_input);
			EButton button = new EButton("", "Create New");
			button.addActionListener(this);
			button.setMnemonic('C');
			this.addViewOnlyComponent(button);
			toppanel.add(tp, BorderLayout.CENTER);
			toppanel.add(button, BorderLayout.EAST);
			// An empty action makes windowCloseAllowed ask for a change reason on ordinary
			// template edits.
			templateAction = "";
		}
		toppanel.setBorder(BorderFactory.createTitledBorder(""));

		// Popup for the available table, shown by mouseReleased.
		list_popup = new JPopupMenu();
		EMenuItem item = new EMenuItem("Assign");
		item.addActionListener(this);
		this.addViewOnlyComponent(item);
		list_popup.add(item);

		avail_template_popup_item = new EMenuItem("Template");
		avail_template_popup_item.addActionListener(this);
		list_popup.add(avail_template_popup_item);

		avail_users_with_popup_item = new EMenuItem(
				"Users With This Auth Key");
		avail_users_with_popup_item.setActionCommand("Users With");
		avail_users_with_popup_item.addActionListener(this);
		list_popup.add(avail_users_with_popup_item);

		EclipseTableColumn[] cols_avail = new EclipseTableColumn[2];
		EclipseDisplayRenderer renderer;
		DisplayCellComparator comp;
		renderer = new EclipseDisplayRenderer();
		comp = new DisplayCellComparator();
		cols_avail[0] = new EclipseTableColumn("Key", null, renderer, comp,
				false, 20, -1, -1, 0) {
			public String getHelpIDEffective() {
				return super.getHelpID();
			}
		};
		renderer = new EclipseDisplayRenderer();
		comp = new DisplayCellComparator();
		cols_avail[1] = new EclipseTableColumn("Description", null, renderer,
				comp, false, 30, -1, -1, 0) {
			public String getHelpIDEffective() {
				return super.getHelpID();
			}
		};
		avail_table = new FilterableEclipseTable(cols_avail, false);
		// drop the key listeners of the available keys table
		KeyListener[] listeners = avail_table.getKeyListeners();
		for (int i = 0; i < listeners.length; i++) {
			avail_table.removeKeyListener(listeners[i]);
		}
		avail_table.getSelectionModel().addListSelectionListener(this);
		avail_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		avail_table.setVisibleRowCount(10);
		// Level edits from the available table reach inputValueChanged as well.
		avail_table.addTableInputChangeListener(this);
		avail_table.addMouseListener(this);
		JScrollPane scrollpane = new JScrollPane(avail_table,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollpane.getVerticalScrollBar().setFocusable(false);
		// Filter field that narrows the available rows; updateLineInfo counts only visible rows.
		avail_find_input = avail_table.getFilterFieldContainerForColumn();

		JPanel assigned_panel = new JPanel(new BorderLayout());

		JPanel avail_panel = new JPanel(new BorderLayout());

		InputPanel afp = new InputPanel();
		afp.add(avail_find_input.getPanel());
		avail_panel.add(afp, BorderLayout.NORTH);
		avail_panel.add(scrollpane, BorderLayout.CENTER);
		avail_panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Available Keys"), BorderFactory
				.createEmptyBorder(5, 5, 5, 5)));
		EclipseStatusBar avail_bar = new EclipseStatusBar();
		avail_levels_label = new JLabel();
		avail_line_label = new JLabel();
		avail_bar.add("", avail_levels_label, 0.7);
		avail_bar.add("", avail_line_label, 0.3);
		avail_panel.add(avail_bar, BorderLayout.SOUTH);

		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		EclipseNumberEditor editor;
		EclipseNumberRenderer rend;
		NumberCellComparator ncomp;

		renderer = new EclipseDisplayRenderer();
		comp = new DisplayCellComparator();
		cols[0] = new EclipseTableColumn("Key", null, renderer, comp, false, 20,
				-1, -1, 0) {
			public String getHelpIDEffective() {
				return super.getHelpID();
			}
		};
		renderer = new EclipseDisplayRenderer();
		comp = new DisplayCellComparator();
		cols[1] = new EclipseTableColumn("Description", null, renderer, comp,
				false, 30, -1, -1, 0) {
			public String getHelpIDEffective() {
				return super.getHelpID();
			}
		};
		// The level column is the only editable one; its edits reach inputValueChanged.
		editor = new EclipseNumberEditor(0, 0, true, null, false, null);
		rend = new EclipseNumberRenderer(0, 0, true, false, false, null);
		ncomp = new NumberCellComparator();
		cols[2] = new EclipseTableColumn("Auth Level", editor, rend, ncomp,
				true, 3, -1, -1, 0) {
			public String getHelpIDEffective() {
				return super.getHelpID();
			}
		};

		table = new FilterableEclipseTable(cols, false);
		table.addTableInputChangeListener(this);
		table.getSelectionModel().addListSelectionListener(this);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The assigned table is locked in view-only mode.
		addViewOnlyComponent(table);

		// Marks which popup items work with several rows selected: only Remove.
		boolean[] multi_allowed = new boolean[4];
		EMenuItem[] items = new EMenuItem[4];
		detail_popup_item = new EMenuItem("Detail");
		detail_popup_item.addActionListener(this);
		items[0] = detail_popup_item;
		multi_allowed[0] = false;
		items[1] = new EMenuItem("Remove");
		items[1].addActionListener(this);
		multi_allowed[1] = true;
		this.addViewOnlyComponent(items[1]);
		template_popup_item = new EMenuItem("Template");
		template_popup_item.addActionListener(this);
		items[2] = template_popup_item;
		multi_allowed[2] = false;

		users_with_popup_item = new EMenuItem("Users With This Auth Key");
		users_with_popup_item.setActionCommand("Users With");
		users_with_popup_item.addActionListener(this);
		items[3] = users_with_popup_item;
		multi_allowed[3] = false;

		table.setPopupMenuItems(items, multi_allowed);

		assigned_find_input = table.getFilterFieldContainerForColumn();

		InputPanel asfp = new InputPanel();
		asfp.add(assigned_find_input.getPanel());
		assigned_panel.add(asfp, BorderLayout.NORTH);
		assigned_panel.add(table.getScrollContainer(), BorderLayout.CENTER);
		assigned_panel.setBorder(BorderFactory
				.createTitledBorder("Assigned Keys"));
		EclipseStatusBar assign_bar = new EclipseStatusBar();
		assign_levels_label = new JLabel();
		assign_bar.add("", assign_levels_label, 0.7);
		assign_bar.add("", table.getLineInfoComponent(), 0.3);
		assigned_panel.add(assign_bar, BorderLayout.SOUTH);

		this.setLayout(new BorderLayout());
		JPanel center_pane = new JPanel(new GridBagLayout());
		// The two key panels get all the spare width and height; the button column gets none, so
		// it stays narrow between them.
		GridBagConstraints gc = Tools.createConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.gridy = 0;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.gridwidth = 1;
		center_pane.add(avail_panel, gc);
		gc.gridx++;
		gc.weightx = 0;
		gc.weighty = 0;
		center_pane.add(createButtonPanel(), gc);
		gc.gridx++;
		gc.weightx = 1;
		gc.weighty = 1;
		center_pane.add(assigned_panel, gc);

		add(toppanel, BorderLayout.NORTH);
		add(center_pane, BorderLayout.CENTER);
		add(getStatusBar(), BorderLayout.SOUTH);
		// The title names the user for a record or the template ID otherwise.
		if (!is_template) {
			setTitle("Authorization Key/Template Maintenance - " + user_id);
		} else {
			setTitle("Authorization Key/Template Maintenance - " + template_id);
		}
	}

	protected EButton ok_button;
	protected EButton cancel_button;
	protected EButton remote_button;

	private Component getStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		// user_id is read here while initContent builds the pane, before display can replace it
		// with a template ID.
		bar.add("User ID : ", new JLabel(user_id), 0.3);
		bar.add("", new JLabel(), 1.0);
		// Red text, filled in by checkAuthorization.
		view_only_label = new ELabel("");
		view_only_label.setForeground(Color.red);
		bar.add("", view_only_label, .5);
		return bar;
	}

	private JPanel createButtonPanel() {
		EButton assign_button = new EButton("", "Assign >>", 'A', this);
		EButton remove_button = new EButton("", "<< Remove", 'R', this);
		// Commands are set to Assign and Remove because the labels carry arrows that would not
		// match actionPerformed.
		assign_button.setActionCommand("Assign");
		remove_button.setActionCommand("Remove");
		this.addViewOnlyComponent(assign_button);
		this.addViewOnlyComponent(remove_button);
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.anchor = GridBagConstraints.CENTER;
		gc.gridy = 0;
		gc.weightx = 1;
		gc.weighty = 0;
		p.add(assign_button, gc);
		gc.gridy++;
		p.add(remove_button, gc);
		return p;
	}

	private void loadKeysDesc() {
		// try to load the authorization descriptions
		EclipseSubroutine sbr = new EclipseSubroutine("JAVA.LOAD.AUTH.KEY.DESC",
				2);
		// Passes the current keys; arg 1 comes back with their descriptions in the same order.
		sbr.setArg(0, initialsKeys);
		try {
			sbr.call();
			initialsKeysDesc = new EDynArray(sbr.getArg(1));
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine JAVA.LOAD.AUTH.KEY.DESC.", e);
		}
	}

	/**
	 * Opens the Strategic Pricing Authorization dialog
	 */
	private void openStrategicPricing() {
		// Only reachable for user records, since the Strategic Pricing menu is added only when
		// there is no template.
		SPAAuthMaintenance spaMaintenance = new SPAAuthMaintenance(
				current_record, view_only);
		EclipseWindowController.showDialog(this, spaMaintenance, true, true);
	}

	/**
	 * Sent as the change reason to AUTH.KEYS.TP.UPD; the reason dialog fills it, and create, copy
	 * and delete replace it.
	 */
	protected StringBuffer changeReason = new StringBuffer();
	/**
	 * Pending template action (CREATE, COPY or DELETE), cleared by initContent and by a successful
	 * save.
	 */
	protected String templateAction;
	/**
	 * Template record with keys in attribute 1, levels in 2 and details in 3; null until display
	 * reads it.
	 */
	protected EDynArray template;
	protected FilterableEclipseTable avail_table;
	protected FilterableEclipseTable table;
	protected EclipseTable usersFailureTable;
	protected FilterFieldContainer avail_find_input;
	protected FilterFieldContainer assigned_find_input;
	protected InputField user_input;
	protected String user_id;
	protected ELabel view_only_label;
	protected JLabel avail_levels_label;
	protected JLabel assign_levels_label;
	protected boolean changed;
	protected JPopupMenu list_popup;
	protected EMenu[] menus;
	/**
	 * Maps each key to its level range text such as "1-3", from updateAvailableKeys.
	 */
	protected HashMap<String, String> levels;
	/**
	 * Maps each key to the default level filled in when it is assigned.
	 */
	protected HashMap<String, String> defaults;
	/**
	 * Details of the row last opened by editDetail.
	 */
	protected EDynArray details;
	private Object parent;

	/********************************************************************************************
	 * Prompt confirmation panel if a template is to be deleted that is currently assigned to users.
	 */	
	
		protected class deleteAuthorizationPane extends ContentPane {

		/**
		 * Only attribute 1 of the user list, one user per value.
		 */
		protected EDynArray usersAssigned;
		protected EclipseTable usersTable;
			protected EButton ok_button;
			protected EButton cancel_button;
			/**
			 * True only after Yes; deleteTemplate reads it once the dialog closes.
			 */
			protected boolean deleteConfirmation;

            private deleteAuthorizationPane(EDynArray usersAssigned) {
				// Keeps attribute 1 of the list given by FIND.USER.KEY, which is what the count
				// and tables below use.
				this.usersAssigned = usersAssigned.get(1);
				DeleteConfirmationPane();
			}

			/**
			 * Compose the base panel for displaying a message indicating if this user wishes to proceed with
			 * deleting the template and the subsequent displaying of users that will have their template
			 * records modified.
			 * @return void
			 */	
			protected void DeleteConfirmationPane() {
				this.setLayout(new BorderLayout(5, 5));
				ok_button = new EButton("", "Yes", 'Y', this);
				cancel_button = new EButton("", "No", 'N', this);
				JPanel prompt_panel = new JPanel(new BorderLayout(0, 3));
				JPanel top_panel = new JPanel(new BorderLayout());
				JPanel button_panel = new JPanel(new GridLayout(1, 2));

				// Uses the outer template_id and the number of users found.
				JLabel prompt_label = new JLabel(
						"Template *TP:"+ template_id +" is currently assigned to #"+ usersAssigned.dcount(1) +" users."
						+ " Are you sure you want to remove it from all users?");
				prompt_label.setName("msgLabel");
				EclipseHtmlLabel keysLink = new EclipseHtmlLabel(new Color(240,240,240));
				keysLink.setText("<a href><font color=blue>Click Here</font></a> to see a list of required authorization keys.");
				// Clicking the link builds a fresh one-column table of the users and shows it in
				// its own dialog.
				keysLink.addHyperlinkListener(new EclipseHyperlinkListener() {

					public void hyperlinkClicked(EclipseHyperlinkAction action) {
						String message = "The Template "+ "*TP:"+ template_id +"is assigned to the following users";
						EclipseTableColumn[] cols = new EclipseTableColumn[1];
						EclipseDisplayRenderer renderer = new EclipseDisplayRenderer();
						DisplayCellComparator comp = new DisplayCellComparator();
						cols[0] = new EclipseTableColumn("Key", null, renderer, comp, false, 20, -1, -1, 0) {
							public String getHelpIDEffective() {
								return super.getHelpID();
							}
						};
						usersTable = new EclipseTable(cols);
						for (int i = 1; i <= usersAssigned.dcount(1); i++){
							usersTable.addRow(usersAssigned.get(1, i));
						}
												
						UsersAssignedPane();
					}
				});
				prompt_panel.add(prompt_label, BorderLayout.NORTH);
				prompt_panel.add(keysLink,BorderLayout.CENTER);


				top_panel.add(prompt_panel, BorderLayout.NORTH);
				top_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

				// Falls back to an empty label when the look and feel gives no error icon.
				Icon icon = UIManager.getIcon("OptionPane.errorIcon");
				JLabel icon_label;

				if (icon != null)
					icon_label = new JLabel(icon);
				else
					icon_label = new JLabel();

				button_panel.add(ok_button);
				button_panel.add(cancel_button);
				this.add(icon_label, BorderLayout.WEST);
				this.add(top_panel, BorderLayout.CENTER);
				this.add(button_panel, BorderLayout.SOUTH);
				this.setTitle("Delete Template confirmation");
			}
			
			public void UsersAssignedPane(){
				// usersTable is built by the link handler just before this runs; the shown table
				// is read-only.
				usersTable.setNewOk(false);
				usersTable.setDeleteOk(false);

				// setting the messagePane
				JPanel messagePanel = new JPanel(new BorderLayout());
				messagePanel.add(new JLabel("The Template " + template_id +" is assigned to the following users:"));

				JPanel tablePanel = new JPanel(new BorderLayout());
				tablePanel.add(usersTable.getScrollContainer());

				ContentPane pane = new ContentPane();
				pane.setLayout(new BorderLayout());
				pane.setTitle("Users Template Assigned");

				pane.add(messagePanel, BorderLayout.CENTER);
				pane.add(tablePanel, BorderLayout.SOUTH);
				
				EclipseWindowController.showDialog(this, pane, true);

			}
			/**
			 * Respond to button click events in the DeleteConfirmationPane().
			 * @return void
			 */	
			public void actionPerformed(ActionEvent evt) {
				// Yes and No both close the dialog; only Yes sets the confirmation.
				Object src = evt.getSource();
				if (src.equals(ok_button)) {
					deleteConfirmation = true;
					closeWindow();
				} else if (src.equals(cancel_button)) {
					deleteConfirmation = false;
					closeWindow();
				}
			}
			private deleteAuthorizationPane thisDialog = this;

		}

	}
