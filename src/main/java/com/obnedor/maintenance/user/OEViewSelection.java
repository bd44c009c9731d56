/*
 * Edits the order entry views assigned to a user role or an Initials record in an upper view
 * table, and the lines of a selected template view in a lower template table. getData fills the
 * view table from the JAVA.GET.USER.OE.VIEWS subroutine. Selecting a template row loads its lines
 * on a worker thread and caches them per view id in template_hash. Edits in either table set the
 * changed flags and switch the shared Default choice list by view type. Saving writes the view
 * list back into the role or record field, then sends every cached template to
 * JAVA.UPD.OE.VIEW.TEMPLATE.
 */
package com.obnedor.maintenance.user;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.Validation;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One instance handles selection, input and row events from both tables and tells them apart by
 * event source, so each handler checks which table or model fired.
 */
public class OEViewSelection extends ContentPane implements ListSelectionListener, ActionListener, TableInputChangeListener, TableRowListener {
	private EclipseTable view_table;
	private EclipseTable template_table;
	/**
	 * sdflts, pdflts and tdflts hold the labels of the Default choices for the SOE, POE and TOE
	 * types, and the matching _ids fields hold their ids; initContent fills each pair in the same
	 * order, so part n of one matches part n of the other.
	 */
	private EDynArray sdflts;
	private EDynArray pdflts;
	private EDynArray tdflts;
	private EDynArray sdflts_ids;
	private EDynArray pdflts_ids;
	private EDynArray tdflts_ids;
	/**
	 * Stays null until getExternalMenus runs, so each use checks it first; menus[1] is the
	 * Template menu.
	 */
	private EMenu[] menus;
	private EclipseLabel viewOnlyLabel;

	/**
	 * Shared by the Default column of both tables, so setting its data list changes the choices in
	 * both at once.
	 */
	private DataValidation default_validation;
	private DataValidation template_validation;
	private Initials current_record;
	private UserRole userRole;
	/**
	 * changed covers the view list and template_changed covers cached template lines; only a
	 * successful update clears both.
	 */
	private boolean changed;
	private boolean template_changed; //makes sure template changes are not overwriten
	private EclipseTableColumn[] view_cols;
	private EclipseTableColumn[] template_cols;
	/**
	 * Maps a view id to the template rows last shown or edited for it; displayTemplate reads it as
	 * a cache and update sends every entry it holds.
	 */
	private Hashtable<String, EDynArray> template_hash; //tracks changes to templates

	/**
	 * With a role, views are read from and written to UserRole.OE_VIEWS, and edits raise the
	 * role's changed flag.
	 */
	public OEViewSelection(UserRole userRole) {
		this.userRole = userRole;
	}

	/**
	 * With a record, views go to Initials.OE_VIEW_DATA, and a successful update sends an
	 * OE_VIEWS_UPDATE message for its id.
	 */
	public OEViewSelection(Initials current_rec) {
		current_record = current_rec;
	}

	/**
	 * Commands come from the menus built in getExternalMenus plus the exit item; any other command
	 * is ignored.
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Save")) {
			update();
		} else if (cmd.equals("Change Description")) {
			editTemplateDescription();
		} else if (cmd.equals("Delete")) {
			deleteTemplate();
		} else if (cmd.equals("Copy")) {
			copyTemplate();
		}
	}

	private void copyTemplate() {
		// Template commands act on the currently selected view-table row, and an empty entry
		// counts as cancel.
		EDynArray ret_val = EclipseOptionPane.showInputDialog("copyTemplate1", getDialogParent(), "Enter new template ID", new Validation("", ""), 20);
		String new_id = ret_val.get(1, 1, 1).toString();
		if (new_id.equals("")) return; //cancel

		EDynArray template_data = template_table.getData();
		String id = view_table.getIDValueAt(view_table.getSelectedRow(), 1);
		// Each row but the last keeps only the first value of field 1 and a trimmed default, or
		// none when blank; the last row, which the loop skips, is deleted afterwards.
		int ct = template_data.dcount();
		for(int i = 1; i < ct; i++) {
			template_data.set(i, 1, template_data.get(i, 1, 1)); //strip all but first line of descriptions
			String dflt = template_data.get(i, 2, 1).toString().trim();
			if (! dflt.equals("")) template_data.set(i, 2, dflt); else template_data.delete(i, 2);
		}
		template_data.delete(ct); //for blank line
		try {
			// Arguments 0 to 2 are the new id, the selected view id and the reshaped lines;
			// argument 3 returns an error text, empty on success, and any other text is shown in a
			// dialog.
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.CP.OE.VIEW.TMPL", 4);
			sbr.setArg(0, new_id);
			sbr.setArg(1, id);
			sbr.setArg(2, Tools.lower(template_data));
			sbr.call();
			String err = sbr.getArg(3);
			if (err.equals("")) return;
			EclipseOptionPane.showErrorMessage("copyTemplate2", getDialogParent(), err);
		} catch (Exception e) {
			LOGGER.error("Failed to complete subroutine call to JAVA.CP.OE.VIEW.TMPL.", e);
		}
	}

	private void deleteTemplate() {
		String id = view_table.getIDValueAt(view_table.getSelectedRow(), 1);
		// Nothing is deleted unless the user answers Yes. After the call returns, the row leaves
		// the table and displayTemplate redraws the lower table for whatever row is then selected;
		// a thrown call leaves the row in place.
		if (EclipseOptionPane.showConfirmDialog("deleteTemplate1", getDialogParent(), "Are you sure you want to delete template : " + id, "Confirm Delete", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE) != EclipseOptionPane.YES_OPTION) return;
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("OE.VIEW.DELETE", 1);
			sbr.setArg(0, id);
			sbr.call();
			view_table.deleteRow(view_table.getSelectedRow());
			displayTemplate();
		} catch (Exception e) {
			LOGGER.error("Failed to complete subroutine call to OE.VIEW.DELETE.", e);
		}
	}

	private void editTemplateDescription() {
		EDynArray ret_val = EclipseOptionPane.showInputDialog("editTemplateDescription", getDialogParent(), "Enter new template description", new Validation("", ""), 35);
		String desc = ret_val.get(1, 1, 1).toString();
		if (desc.equals("")) return;
		String id = view_table.getIDValueAt(view_table.getSelectedRow(), 1);
		// Writes the description to OE.VIEWS at once, at position 1 of the selected view's record,
		// without setting changed, so Save is not needed for it.
		Tools.writeRecord("OE.VIEWS", id, desc, 1);
	}

	public boolean checkRequiredFields() {
		// A duplicate fails the check before the base class checks run.
		if (checkForDuplicates()) return false;
		return super.checkRequiredFields();
	}

	public boolean windowCloseAllowed() {
		// View-only panes and unchanged panes close without asking.
		if ((view_only) || (! changed)) return true;
		int ret_val = EclipseOptionPane.showSaveDialog("save", getDialogParent());
		// Dialog results: 0 keeps the window open, 1 closes without saving, anything else saves
		// then closes only if the save succeeds.
		if (ret_val == EclipseOptionPane.CANCEL_OPTION) return false;
		if (ret_val == EclipseOptionPane.NO_OPTION) return true;
		return update();
	}

	protected boolean update() {
		// Views are written to the role or record first, and a failure there stops the save. The
		// flags are cleared only after both steps succeed, so a failed call leaves the pane marked
		// as changed.
		if (! updateViews()) return false;
		if (template_changed) {
			EDynArray tdata = new EDynArray();
			EDynArray all_data = new EDynArray();
			Enumeration e = template_hash.keys();
			while(e.hasMoreElements()) {
				Object view = e.nextElement();
				tdata = new EDynArray(template_hash.get(view));
				// Each entry is the view id, the (char) 253 separator also used in initContent,
				// then the template rows passed through Tools.lower twice.
				all_data.set(-1, view + "\u00fd" + Tools.lower(Tools.lower(tdata)));
			}
			try {
				EclipseSubroutine sbr = new EclipseSubroutine("JAVA.UPD.OE.VIEW.TEMPLATE", 2);
				sbr.setArg(0, all_data);
				sbr.call();
				String err = sbr.getArg(1);
				if (! err.equals("")) {
					EclipseOptionPane.showErrorMessage("update1", getDialogParent(), err);
					return false;
				}
			} catch (Exception e1) {
				LOGGER.error("Failed to complete subroutine call to JAVA.UPD.OE.VIEW.TEMPLATE.", e1);
				return false;
			}
		}
		changed = false;
		template_changed = false;
		// Only the record form sends an update message; a role gets none.
		if (current_record != null) MessageDispatcher.sendSolarMessage(current_record.getID(), "OE_VIEWS_UPDATE", "");
		return true;
	}

	/**
	 * Fires for edits in either table.
	 */
	public void inputValueChanged(TableInputChangeEvent ev) {
		Object src = ev.getSource();
		int row = ev.getRow();
		String new_id = ev.getNewID();
		String mode = "";
		// Only the view column sets the type: column 1 in the view table, column 0 in the template
		// table.
		if (((ev.getColumn() == 1) && (src.equals(view_table.getModel()))) || ((ev.getColumn() == 0) && (src.equals(template_table.getModel())))) {
			// A view id starting with '*' in the view table marks the row as a template: column 0
			// is checked and the type boxes are cleared.
			if ((new_id.charAt(0) == '*') && (src.equals(view_table.getModel()))) {
				view_table.setIDValueAt("1", row, 0, true);
				if (src.equals(view_table.getModel())) {
					view_table.setIDValueAt("", row, 3, true);
					view_table.setIDValueAt("", row, 4, false);
					view_table.setIDValueAt("", row, 2, false);
				}
				changed = true;
				// This path returns before the role flag and the template refresh below run.
				return;
			}
			// The type is the first character of field 2 of the OE.VIEWS record. T picks the TOE
			// box and transfer defaults, P picks the POE box and purchase defaults, and anything
			// else, empty included, picks the SOE box and sales defaults. Example: a P record
			// typed in template row 4 checks column 2 and clears columns 3 and 1.
			mode = "" + Tools.readRecord("OE.VIEWS", new_id, 2);
			if (mode.compareTo("") != 0) mode = mode.substring(0, 1);
			if (mode.equals("T")) {
				default_validation.setDataList(tdflts_ids, tdflts);
				if (src.equals(view_table.getModel())) {
					view_table.setIDValueAt("1", row, 4, true);
					view_table.setIDValueAt("", row, 3, false);
					view_table.setIDValueAt("", row, 2, false);
				} else {
					template_table.setIDValueAt("1", row, 3, true);
					template_table.setIDValueAt("", row, 2, false);
					template_table.setIDValueAt("", row, 1, false);
				}
			} else if (mode.equals("P")) {
				default_validation.setDataList(pdflts_ids, pdflts);
				if (src.equals(view_table.getModel())) {
					view_table.setIDValueAt("1", row, 3, true);
					view_table.setIDValueAt("", row, 4, false);
					view_table.setIDValueAt("", row, 2, false);
				} else {
					template_table.setIDValueAt("1", row, 2, true);
					template_table.setIDValueAt("", row, 3, false);
					template_table.setIDValueAt("", row, 1, false);
				}
			} else {
				default_validation.setDataList(sdflts_ids, sdflts);
				if (src.equals(view_table.getModel())) {
					view_table.setIDValueAt("1", row, 2, true);
					view_table.setIDValueAt("", row, 3, false);
					view_table.setIDValueAt("", row, 4, false);
				} else {
					template_table.setIDValueAt("1", row, 1, true);
					template_table.setIDValueAt("", row, 2, false);
					template_table.setIDValueAt("", row, 3, false);
				}
			}
		}
		changed = true;
		if ((userRole != null) && (! view_only)) userRole.setChangedFlag(true);
		if (src.equals(view_table.getModel())) {
			// The refresh is queued on the Swing thread, so it runs after the current event is
			// handled.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					displayTemplate();
				}
			});
		} else {
			// Template edits are cached under the view id of the selected view row, whose template
			// is the one shown.
			String view = view_table.getIDValueAt(view_table.getSelectedRow(), 1);
			template_hash.put(view, template_table.getData());
			template_changed = true;
		}
	}

	/**
	 * Returns false only when checkRequiredFields fails.
	 */
	private boolean updateViews() {
		if (! checkRequiredFields()) return false;
		EDynArray view_data = view_table.getData();
		EDynArray update_data = new EDynArray();
		int ct = view_data.dcount();
		// Row i of the result takes field 1 from view field 2 (the View column) and field 2 from
		// view field 6 (the Default column) when that is not blank; the Template and type boxes
		// are not stored here.
		for(int i = 1; i <= ct; i++) {
			update_data.set(i, 1, view_data.get(i, 2, 1));
			String dflt = view_data.get(i, 6, 1).toString().trim();
			if (! dflt.equals("")) update_data.set(i, 2, dflt);
		}
		view_data.delete(ct); //for blank line
		// A role takes precedence over a record when both are set.
		if (userRole != null) {
			userRole.setField(UserRole.OE_VIEWS, Tools.lower(update_data));
		} else if (current_record != null) {
			current_record.setField(Initials.OE_VIEW_DATA, Tools.lower(update_data));
		}
		return true;
	}

	/**
	 * Two rows clash when both the view name and the default match. The first clash found is
	 * reported, naming row i and selecting row j; data rows count from 1 and table rows from 0,
	 * hence posj-1. Example: rows 1 and 3 both hold ABC with NSOE, so the message names row 1 and
	 * table row 2, the third row, is selected.
	 */
	private boolean checkForDuplicates() {
		EDynArray data = new EDynArray();
		data = view_table.getData();
		int count = data.dcount();
		for(int i = 1; i <= count; i++) {
			String name = data.toString(i,2,1);
			String dfltType = data.toString(i,6,1);
			for(int j = 1; j <= count; j++) {
				if(i != j) {
					if((name.equals(data.toString(j,2,1))) &&
						(dfltType.equals(data.toString(j,6,1)))) {
						final String viewName = name;
						final int posi = i;
						final int posj = j;
						// The error dialog goes through executeWithoutUI, and the selection and
						// focus change is queued through executeSwingUILater.
						EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker(){
							protected Void run() {
								EclipseOptionPane.showErrorMessage("checkForDuplicates", getDialogParent(), "View " + viewName + " already exists in row " + posi + ".");
								EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker(){
									protected Void run() {
										view_table.changeSelection(posj-1, 0, false, false);
										view_table.requestFocus();
										return null;
									}
								});
								return null;
							}
						});
						return true;
					}
				}
			}
		}
		data.clearValue();
		// The template table is checked the same way, using field 1 for the view and field 5 for
		// the default.
		data = template_table.getData();
		count = data.dcount();
		for(int i = 1; i <= count; i++) {
			String name = data.toString(i,1,1);
			String dfltType = data.toString(i,5,1);
			for(int j = 1; j <= count; j++) {
				if(i != j) {
					if((name.equals(data.toString(j,1,1))) &&
						(dfltType.equals(data.toString(j,5,1)))) {
						final String viewName = name;
						final int posi = i;
						final int posj = j;
						EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker(){
							protected Void run() {
								EclipseOptionPane.showErrorMessage("checkForDuplicates", getDialogParent(), "View " + viewName + " already exists in template row " + posi + ".");
								EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker(){
									protected Void run() {
										template_table.changeSelection(posj-1, 0, false, false);
										template_table.requestFocus();
										return null;
									}
								});
								return null;
							}
						});
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean shouldShowPane(ContentPane p) {
		// The key decides whether the pane shows; a level below 2 only forces view-only mode.
		boolean auth_ok = Authorization.checkKey("USER.VIEW.SELECT");
		int level = Authorization.getLevel("USER.VIEW.SELECT");
		if (level < 2) setViewOnly(true);
		return auth_ok;
	}

	public void tableRowChanged(TableRowEvent ev) {
		// Any template row event sets template_changed, but only a deletion also sets changed and
		// re-caches the template rows under the selected view.
		if (ev.getType() == TableRowEvent.ROW_DELETED) changed = true;
		if (ev.getSource().equals(template_table)) {
			template_changed = true;
			if (ev.getType() == TableRowEvent.ROW_DELETED) {
				String view = view_table.getIDValueAt(view_table.getSelectedRow(), 1);
				template_hash.put(view, template_table.getData());
			}
		}
		// For a role, edits are pushed into the role field at once rather than waiting for Save.
		if ((changed || template_changed) && (userRole != null) && (! view_only))
			updateViews();
	}

	/**
	 * Picks the Default list for the selected row from its checked type box: TOE first, then POE,
	 * otherwise SOE. A view-row change also redraws the template table. When neither selection
	 * model fired, mode stays empty and the sales list is chosen.
	 */
	public void valueChanged(ListSelectionEvent ev) {
		// Intermediate events fired while the selection is still changing are skipped.
		if (ev.getValueIsAdjusting()) return;
		String mode = "";

		if (ev.getSource().equals(view_table.getSelectionModel())) {
			int row = view_table.getSelectedRow();
			if (row < 0) return;
			displayTemplate();
			if (view_table.getIDValueAt(row, 4).equals("1")) {
				mode = "T";
			} else if (view_table.getIDValueAt(row, 3).equals("1")) {
				mode = "P";
			} else {
				mode = "S";
			}
		}

		if (ev.getSource().equals(template_table.getSelectionModel())) {
			int row = template_table.getSelectedRow();
			if (row < 0) return;
			if (template_table.getIDValueAt(row, 3).equals("1")) {
				mode = "T";
			} else if (template_table.getIDValueAt(row, 2).equals("1")) {
				mode = "P";
			} else {
				mode = "S";
			}
		}

		if (mode.equals("T")) {
			default_validation.setDataList(tdflts_ids, tdflts);
		} else if (mode.equals("P")) {
			default_validation.setDataList(pdflts_ids, pdflts);
		} else {
			default_validation.setDataList(sdflts_ids, sdflts);
		}
	}

	private void displayTemplate() {
		int row = view_table.getSelectedRow();
		if (row < 0) return;
		String view = view_table.getIDValueAt(row, 1);
		String template = view_table.getIDValueAt(row, 0);
		// Rows without the Template box get an editable Default, an empty disabled template table
		// and disabled Template menu items.
		if (template.equals("")) {
			view_cols[5].setEditable(true);
			template_table.setData(new EDynArray());
			template_table.setEnabled(false);
			if (menus != null) {
				menus[1].getItem(0).setEnabled(false);
				menus[1].getItem(1).setEnabled(false);
				menus[1].getItem(2).setEnabled(false);
			}

			return;
		}
		// Template rows take their defaults from the template lines, so the view's Default cell is
		// locked.
		view_cols[5].setEditable(false);
		// A cached entry is shown at once, using the locking flag stored on the row; otherwise the
		// lines are fetched on a worker thread.
		Object tmp = template_hash.get(view);
		if (tmp != null) {
			template_table.setData(new EDynArray(tmp));
			boolean eclipseTemplate = Tools.uniBoolean(view_table.getAdditionalData("template_view_only", row));
			enableTemplateTable(eclipseTemplate);
		} else {
			final int rowFinal = row;
			final String viewFinal = view;
			EclipseThreadWorker oeViewWorker = new EclipseThreadWorker(){
				protected Void run() {
					// Argument 0 is the view id and argument 1 is 1; on return, argument 2 holds
					// the lines and argument 4 the flag that locks them.
					EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.USER.OE.VIEWS", 5);
					sbr.setArg(0, viewFinal);
					sbr.setArg(1, 1);
					try {
						sbr.call();
					} catch (Exception e) {
						LOGGER.error("Failed to complete subroutine call to JAVA.GET.USER.OE.VIEWS.", e);
						// The lines of the view shown before are taken out and the table disabled,
						// so nothing is cached for this view.
						EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker(){
							protected Void run() {
								template_table.setData(new EDynArray());
								template_table.setEnabled(false);
								return null;
							}
						});
						return null;
					}
					// Only a completed call reaches the table and is cached for the view.
					final EDynArray template_data = new EDynArray(sbr.getArg(2));
					final boolean eclipseTemplate = Tools.uniBoolean(sbr.getArg(4));
					// Table, cache and row flag are updated on the Swing thread, so a later
					// selection of this view uses the cache.
					EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker(){
						protected Void run() {
							template_table.setData(template_data);
							view_cols[5].setEditable(false);
							template_table.getColumnData();
							enableTemplateTable(eclipseTemplate);
							template_hash.put(viewFinal, template_data);
							view_table.setAdditionalData("template_view_only", (eclipseTemplate ? "1" : ""), rowFinal);
							return null;
						}
					});
					return null;
				}
			};
			EclipseThreadHelper.executeWithoutUI(oeViewWorker);
		}
	}

	/**
	 * Does nothing in view-only mode. A locked template allows no new or deleted rows and no
	 * change to its View column, and it disables Template items 0 and 1; item 2 stays enabled
	 * either way.
	 */
	private void enableTemplateTable(boolean eclipseTemplate) {
		if (!view_only) {
			template_table.setEnabled(true);
			template_table.setDeleteOk(!eclipseTemplate);
			template_table.setNewOk(!eclipseTemplate);
			template_cols[0].setEditable(!eclipseTemplate);
			if (menus != null) {
				menus[1].getItem(0).setEnabled(!eclipseTemplate);
				menus[1].getItem(1).setEnabled(!eclipseTemplate);
				menus[1].getItem(2).setEnabled(true);
			}
		}
	}

	public void frameOpened(EclipseFrameEvent ev) {
		// The label shows view_only as it stands when the frame opens.
		getData();
		viewOnlyLabel.setText(view_only ? "View Only" : "");
	}

	/**
	 * Reads the role field when a role is set, otherwise the record field. Argument 2 returns the
	 * view rows; argument 3 returns template ids in field 1 and their descriptions in field 2,
	 * which become the View choices of the template table. A failed call is logged and leaves the
	 * tables unchanged.
	 */
	protected void getData() {
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.USER.OE.VIEWS", 5);
			if (userRole != null) {
				sbr.setArg(0, "" + userRole.getField(UserRole.OE_VIEWS));
			} else {
				sbr.setArg(0, "" + current_record.getField(Initials.OE_VIEW_DATA));
			}
			sbr.call();
			EDynArray view_data = new EDynArray(sbr.getArg(2));
			EDynArray template_ids = new EDynArray(sbr.getArg(3));
			template_validation.setDataList(template_ids.get(1), template_ids.get(2));
			view_table.setData(view_data);
		} catch (Exception e) {
			LOGGER.error("Failed to complete subroutine call to JAVA.GET.USER.OE.VIEWS.", e);
		}
	}

	public void setUserRole(UserRole userRole) {
		UserRole oldRole = this.userRole;
		this.userRole = userRole;
		// Reloads only when a different, non-null role is set; setting null keeps the current
		// rows.
		if (userRole != null) {
			if (oldRole != userRole) {
				getData();
			}
		}
	}

	public boolean hasExternalMenus() {
		return true;
	}
	/**
	 * Builds new menus on each call and keeps them in menus, which displayTemplate and
	 * enableTemplateTable then update by index.
	 */
	public EMenu[] getExternalMenus() {
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
		menus[0].addExitItem(this);
		menus[1] = new EMenu("Template", 'T');
		menus[1].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
		menus[1].addItem("Change Description", KeyEvent.VK_C, 0, this, true, true);
		menus[1].addItem("Copy", KeyEvent.VK_F10, 0, this, true, true);
		return menus;
	}
	/**
	 * Sets up the default lists, the column layouts and both tables; the handlers all read these
	 * fields, so this must run before them.
	 */
	public void initContent() {
		// Each list is one value of (char) 253 separated parts, with ids and labels in matching
		// order: 7 for sales, 5 for purchase and 3 for transfer.
		sdflts_ids = new EDynArray("NDOE" + (char) 253 + "NSOE" + (char) 253 + "IDOE" + (char) 253 + "ISOE" + (char) 253 + "ODOE" + (char) 253 + "OSOE" + (char) 253 + "VDOE");
		sdflts = new EDynArray("NDOE - New Direct OE" + (char) 253 + "NSOE - New Sales OE" + (char) 253 + "IDOE - Invoiced Direct OE" + (char) 253 + "ISOE - Invoiced Sales OE" + (char) 253 + "ODOE - Open Direct OE" + (char) 253 + "OSOE - Open Sales OE" + (char) 253 + "VDOE - Variance Direct OE");
		pdflts_ids = new EDynArray("NPOE" + (char) 253 + "RPOE" + (char) 253 + "OPOE" + (char) 253 + "SROE" + (char) 253 + "VPOE");
		pdflts = new EDynArray("NPOE - New Purchase OE" + (char) 253 + "RPOE - Received Purchase OE" + (char) 253 + "OPOE - Open Purchase OE" + (char) 253 + "SROE - Stock Receipts OE" + (char) 253 + "VPOE - Variance Purchase OE");
		tdflts_ids = new EDynArray("NTOE" + (char) 253 + "ITOE" + (char) 253 + "OTOE");
		tdflts = new EDynArray("NTOE - New Transfer OE" + (char) 253 + "ITOE - Invoiced Transfer OE" + (char) 253 + "OTOE - Open Transfer OE");
		default_validation = new DataValidation(sdflts_ids, sdflts);
		template_validation = new DataValidation();
		// View table columns 0 to 5 are Template, View, SOE, POE, TOE and Default, so getIDValueAt
		// uses 0 to 5 while getData fields run 1 to 6.
		view_cols = new EclipseTableColumn[6];
		view_cols[0] = TableColumnFactory.createCheckBoxColumn("Template", false, 10); //template
		view_cols[1] = TableColumnFactory.createInputTableColumn("View", new Validation("OE.VIEWS,1", "MCU"), -1, false, false, true, 25); //view
		view_cols[2] = TableColumnFactory.createCheckBoxColumn("SOE", false, 6); //sdflt
		view_cols[3] = TableColumnFactory.createCheckBoxColumn("POE", false, 6); //pdflt
		view_cols[4] = TableColumnFactory.createCheckBoxColumn("TOE", false, 6); //tdflt
		view_cols[5] = TableColumnFactory.createInputTableColumn("Default", default_validation, 5, true, false, true, 8); //dflt
		// Template table columns 0 to 4 follow the view table without the Template box, so each
		// type column sits one index lower.
		template_cols = new EclipseTableColumn[5];
		template_cols[0] = TableColumnFactory.createInputTableColumn("View", template_validation, 20, false, false, true, 35); //view
		template_cols[1] = TableColumnFactory.createCheckBoxColumn("SOE", false, 6); //sdflt
		template_cols[2] = TableColumnFactory.createCheckBoxColumn("POE", false, 6); //pdflt
		template_cols[3] = TableColumnFactory.createCheckBoxColumn("TOE", false, 6); //tdflt
		template_cols[4] = TableColumnFactory.createInputTableColumn("Default", default_validation, 5, true, false, true, 8); //dflt
		template_hash = new Hashtable<>();
		view_table = new EclipseTable(view_cols);
		// Both tables feed the same three listeners on this pane.
		view_table.getSelectionModel().addListSelectionListener(this);
		view_table.addTableInputChangeListener(this);
		view_table.addTableRowListener(this);
		view_table.setVisibleRowCount(8);
		view_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		view_table.setHelpID("viewTable");
		template_table = new EclipseTable(template_cols);
		template_table.getSelectionModel().addListSelectionListener(this);
		template_table.addTableInputChangeListener(this);
		template_table.addTableRowListener(this);
		template_table.setVisibleRowCount(8);
		template_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		template_table.setHelpID("templateTable");
		JPanel view_panel = new JPanel(new BorderLayout());
		view_panel.add(view_table.getScrollContainer(), BorderLayout.CENTER);
		view_panel.setBorder(BorderFactory.createTitledBorder("View"));
		JPanel template_panel = new JPanel(new BorderLayout());
		template_panel.add(template_table.getScrollContainer(), BorderLayout.CENTER);
		template_panel.setBorder(BorderFactory.createTitledBorder("Template"));

		// Both tables are registered as view-only components.
		addViewOnlyComponent(view_table);
		addViewOnlyComponent(template_table);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(view_panel, BorderLayout.CENTER);
		mainPanel.add(template_panel, BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		if (userRole != null) setTitle("Order Entry View Selection - Role " + userRole.getID());
	}

	/**
	 * The status bar holds only the red view-only label that frameOpened fills.
	 */
	private EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar statusBar = new EclipseStatusBar();

		viewOnlyLabel = new EclipseLabel("");
		viewOnlyLabel.setForeground(Color.red);
		statusBar.add("", viewOnlyLabel, 1.0);

		return statusBar;
	}

	/**
	 * Records each failed subroutine call in this class.
	 */
	private static final Logger LOGGER = Logger.getLogger(OEViewSelection.class);
}
