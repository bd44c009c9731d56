/*
 * Maintains the part numbers that one customer or vendor uses for products, in a multi-view table
 * of rows with product, part number, location, min/max, level, pricing, tax and cost-code values.
 * setEntity loads rows: getPNInformation calls the host subroutine JAVA.GET.ENTITY.PNS for the
 * rows and for parallel per-row lists, which refillPNTable attaches to table rows under the keys
 * Priceline, Secondary, SubsPNs and EclipseIDs. Cell edits pass through PNtableChanged, which
 * validates them, resolves duplicate part numbers into primary and secondary rows, and queues each
 * row's previous record key in delete_record_ids. saveData validates every row, sends them through
 * JAVA.ENTITY.PN.EDIT and then deletes the queued keys. data_changed records unsaved edits and
 * gates entity switches and window closing. initContent must run before setEntity,
 * getExternalMenus or saveData, because it creates the table, the view manager, the entity fields
 * and the deletion queue.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ExcelColumnExportPane;
import com.obnedor.ExcelColumnImportPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.inquiry.EntityPartNumberDetail;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Entity/Product Number Maintenance
 *
 */
public class EntityPNMaint extends ContentPane implements ListSelectionListener, TableRowListener, EditabilityVerifier {

	/**
	 * Constructs an EntityPNMaint screen with no mode and no default entity_id;
	 *
	 **/
	public EntityPNMaint () {
		// Passes null as the mode, so customer_flag starts false, and edit rights depend only on
		// the ENTITY.PN.EDIT authorization level checked in the main constructor.
		this(null, null, false);
	}

	/**
	 * Constructs an EntityPNMaint screen for use with customer mode and an entity_id;
	 *
	 * @param cus_id The entity_id to use as the default.
	 *
	 **/
	public EntityPNMaint (String cus_id) {
		// Fixes the mode to "C" for customer; whether the screen can be edited is still decided by
		// the authorization level in the main constructor.
		this(cus_id, "C", false);
	}

	/**
	 * Constructs an EntityPNMaint screen with an entity_id
	 *
	 * @param cus_id The entity_id to use as the default.
	 * @param mode The mode to be used when bringing up this window.
	 *
	 **/
	public EntityPNMaint (int cus_id, String mode) {
		// The numeric id is turned into its decimal text, so 1234 reaches the main constructor as
		// "1234".
		this(""+cus_id, mode, false);
	}

	/**
	 * Constructs an EntityPNMaint screen with an entity_id
	 *
	 * @param cus_id The entity_id to use as the default.
	 * @param mode The mode to be used when bringing up this window.
	 *
	 **/
	public EntityPNMaint (String cus_id, String mode) {
		// Passes false for view-only, so the screen stays editable unless the authorization level
		// is below 2.
		this(cus_id, mode, false);
	}

	/**
	 * Constructs an EntityPNMaint screen
	 *
	 * @param cus_id The entity_id to use as the default.
	 * @param mode The mode to be used when bringing up this window.
	 * @param vonly View only flag; indicates whether or not the contents of
	 * this screen can be modified.
	 *
	 **/
	public EntityPNMaint (int cus_id, String mode, boolean vonly) {
		this(""+cus_id, mode, vonly);
	}

	/**
	 *
	 * Constructs an EntityPNMaint screen
	 * @param cus_id The entity_id to use as the default.
	 * @param mode The mode to be used when bringing up this window.
	 * @param v_only View only flag; indicates whether or not the contents of
	 * this screen can be modified.
	 *
	 **/
	public EntityPNMaint (String cus_id, String mode, boolean v_only) {

		super();

		// The comparison ignores case, so "c" also sets customer_flag here. initContent and
		// createTableHeadings compare mode with the exact strings "C" and "V".
		customer_flag = "C".equalsIgnoreCase(mode);
		// When the CUSTOMER.PN.DUP control record reads true, several rows may share one part
		// number. handleDuplicatesInTable then keeps one of them primary and marks the others
		// secondary; when it is false, PNtableChanged rejects a shared part number outright.
		duplicates_allowed = Tools.readControlRecord("CUSTOMER.PN.DUP").toBoolean();
		entity_id = cus_id;

		this.mode = mode;

		// The level is reused later: below 3, Delete All is disabled and initContent builds the
		// table without the confirming deleteRow override.
		level = Authorization.getLevel("ENTITY.PN.EDIT");
		// An explicit view-only request is always kept. Otherwise view-only is turned on only when
		// the level is below 2, so level 1 gives a read-only screen and level 2 or higher stays
		// editable.
		if (!v_only)
			if (level < 2)
				v_only = true;
			else
				v_only = false;
		setViewOnly(v_only);
	}

	/**
	 * Can be used to set the default entity_id to be displayed on the screen.
	 *
	 * @param cus_id The entity_id to be used as the default.
	 * @param vonly View only flag; indicates whether or not the contents of
	 * this screen can be modified.
	 *
	 **/
	public void setEntity (String cus_id, boolean vonly) {
		// A null or empty id returns at once, leaving the current entity, title and table as they
		// are.
		if (cus_id == null || cus_id.equals(""))
			return;
		entity_id = cus_id;
		// getPNInformation must run first because it fills entity_name and the row lists that
		// setTitle and displayData read next.
		getPNInformation();
		setTitle(screen_title + " - " + entity_name);
		displayData();
		return;
	}

	/**  This method returns true.  **/
	public boolean hasExternalMenus () {
		return true;
	}

	/**  This method returns the menu bar to be added to the menu bar of a frame or desktop pane.;  **/
	public Component[] getExternalMenus () {

		// Builds three menus, File, Edit and Item. actionPerformed compares the action command
		// with these same item texts, so renaming an item needs the matching change there.
		EMenu[] menus = new EMenu[3];

		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Add Price Line", KeyEvent.VK_A, 0, this, true, true);
		// Kept in a field so its enabled state can be set; below level 3 the item appears but
		// stays disabled.
		mnuDeleteAll = menus[0].addItem("Delete All Items", KeyEvent.VK_D, KeyEvent.VK_D, this, true, true);
		if (level < 3)
			mnuDeleteAll.setEnabled(false);
		menus[0].addSeparator();
			menus[0].addItem("Print Labels", KeyEvent.VK_P, KeyEvent.VK_P, this);
		menus[0].addSeparator();
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
		EMenu copy_menu = new EMenu("Copy", 'C', this, this);
		copy_menu.addItem("Copy To Entity", KeyEvent.VK_E, 0, this, true, true);
		copy_menu.addItem("Copy Template To Current Item", KeyEvent.VK_I, 0, this, true, true);
		copy_menu.addItem("Copy Template To All Selected Items", KeyEvent.VK_A, 0, this, true, true);
		menus[0].add(copy_menu);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Edit", 'E', this, this);
		menus[1].addItem("Detail", KeyEvent.VK_D, 0, this);
		menus[1].addItem("Import From Excel", KeyEvent.VK_I, KeyEvent.VK_I, this, true, true);
		menus[1].addItem("Export To Excel", KeyEvent.VK_E, KeyEvent.VK_E, this);
		menus[1].addSeparator();
		menus[1].addItem("Template", KeyEvent.VK_T, KeyEvent.VK_T, this, true, true);
		menus[1].addSeparator();
		menus[1].addItem("Substitute Products", KeyEvent.VK_S, 0, this, true, true);
		menus[1].addItem("Change Primary Products", KeyEvent.VK_P, 0, this, true, true);

		menus[2] = new EMenu("Item", 'I', this, this);
		menus[2].addItem("Select Criteria", KeyEvent.VK_S, 0, this);
		menus[2].addItem("Find", KeyEvent.VK_F, 0, this);
		// view_manager is created in initContent, so this method needs initContent to have run
		// already.
		JMenu view_menu = view_manager.getViewMenu("Change View");
		menus[2].add(view_menu);

		return menus;
	}


	/**
	 * Handles the options of the Copy menu.
	 * @param opt 0 == Copy to entity option.
	 * @param opt 1 == Copy Template to all non-blank lines.
	 * @param opt 2 == Copy Template to current line.
	 *
	 */
	protected void copyPartNumbers (int opt) {

		// Option 0 opens the copy-to-entity dialog; options 1 and 2 fill empty cells from the
		// ENTITY.PN.TEMPLATE control record.
		if (opt == 0)
			copyData();
		else if (opt == 1) { // copy template to all non-blank lines
			// Rows with an empty product are skipped, so unfilled rows, including the trailing
			// blank row, get no template values.
			for (int i = 0; i < entity_pn_table.getRowCount(); i++) {
				if (!entity_pn_table.getIDValueAt(i, PROD_DESC_COL).equals(""))
					copyTemplate(i);
			}
			// All filled rows are saved in one step. Only when the save succeeds is the entity
			// reloaded from the host; a failed save leaves the filled values in the table, still
			// unsaved.
			if (saveData())
				setEntity(entity_id, isViewOnly());
		}
		else if (opt == 2) { // copy template to current line
			// Only the selected row is filled, and nothing is saved here; a missing or
			// out-of-range selection does nothing.
			int row = entity_pn_table.getSelectedRow();
			if (row < 0 || row >= entity_pn_table.getRowCount())
				return;
			copyTemplate(row);
			// If the template left the row without a product, the user is asked for one. An empty
			// answer stops here, but the template values already placed remain in the row.
			if (entity_pn_table.getIDValueAt(row, PROD_DESC_COL).equals("")) {
				InputField field = new InputField("", new ProductValidation(), -1, true);
				field.setPreferredWidth(25);
				EDynArray e = EclipseOptionPane.showInputDialog("MaintEnt EntPNMaint 1", this, "Please enter a product", field);
				if (e.toString(1,1,1).equals(""))
					return;
				// The value written comes from the validated field, not from the raw dialog text.
				entity_pn_table.setValueAtAbsolute(field.getValue().lower(2), row, PROD_DESC_COL, true);
			}
			if (entity_pn_table.getIDValueAt(row, CUST_VEN_PN_COL).equals("")) {
				// Asks for a part number in the same way when the row still has none; an empty
				// answer leaves the row without one.
				EDynArray e = EclipseOptionPane.showInputDialog("MaintEnt EntPNMaint 3", this, "Please enter customer/vendor part number", 12);
				if (e.toString(1,1,1).equals(""))
					return;
				entity_pn_table.setValueAtAbsolute(e.toString(1,1,1), row, CUST_VEN_PN_COL, true);
			}

			// A part number of exactly "!" asks the host subroutine REPLEN.NEW.ID, given entity,
			// location and product, for a generated number that replaces the "!". If the call
			// fails, the error is logged and "!" stays in the cell.
			if (entity_pn_table.getIDValueAt(row, CUST_VEN_PN_COL).equals("!")) {
				EclipseSubroutine sub = new EclipseSubroutine("REPLEN.NEW.ID", 4);
				sub.setArg(1, entity_id);
				sub.setArg(2, entity_pn_table.getIDValueAt(row, LOCATION_COL));
				sub.setArg(3, entity_pn_table.getIDValueAt(row, PROD_DESC_COL));
				try {
					sub.call();
					String part_num = sub.getArg(0);
					entity_pn_table.setValueAtAbsolute(part_num, row, CUST_VEN_PN_COL, true);
				}
				catch (Exception ex) {
					// Exception logged below
					LOGGER.error("Failed to complete call to REPLEN.NEW.ID", ex);
			   }
			}
		}

	}

	/**
	 * When copy template is selected, this method will fill in all missing fields,
	 * except for customer part number, with the contents of the ENTITY.PN.TEMPLATE control record
	 */
	 protected void copyTemplate (int row) {
		// The template is read again on every call, so filling many rows rereads it once per row.
		// A missing record is treated as empty, which makes every template value blank.
		EDynArray template = Tools.readControlRecord("ENTITY.PN.TEMPLATE");
		if (template == null)
			template = new EDynArray();

		boolean copy_basis = false;
		// copy_basis is true when the basis (field 9) or the formula (field 10) of the template
		// reads as true.
		if (template.toBoolean(1, 9) || template.toBoolean(1,10))
			copy_basis = true;

		// When the row's product equals the template's product and a basis or formula exists, a
		// message is shown and basis and formula are left alone. Otherwise each is filled only if
		// empty.
		if (!entity_pn_table.getIDValueAt(row, PROD_DESC_COL).equals("") &&
			template.toString(1, 1).equals(entity_pn_table.getIDValueAt(row, PROD_DESC_COL)) &&
			copy_basis) {
			// Error
			EclipseOptionPane.showMessageDialog("MaintEnt EntPNMaint 2", this, "The template's basis and formula information was not copied to all lines\ndue to incompatibility with that line's Eclipse Product Price Line");
		}
		else {
			// Only empty cells are filled, so existing row values win. For example, a row with Min
			// 5 keeps 5, while its empty Max takes template field 3.
			if (entity_pn_table.getIDValueAt(row, BASIS_COL).equals(""))
				entity_pn_table.setValueAtAbsolute(template.toString(1, 9), row, BASIS_COL, true);
			if (entity_pn_table.getIDValueAt(row, FORMULA_COL).equals(""))
				entity_pn_table.setValueAtAbsolute(template.toString(1, 10), row, FORMULA_COL, true);
		}
		if (entity_pn_table.getIDValueAt(row, MIN_COL).equals(""))
			entity_pn_table.setValueAtAbsolute(template.toString(1, 2), row, MIN_COL, true);
 		if (entity_pn_table.getIDValueAt(row, MAX_COL).equals(""))
			entity_pn_table.setValueAtAbsolute(template.toString(1, 3), row, MAX_COL, true);
 		if (entity_pn_table.getIDValueAt(row, LEVEL_COL).equals(""))
			entity_pn_table.setValueAtAbsolute(template.toString(1, 4), row, LEVEL_COL, true);
		if (entity_pn_table.getIDValueAt(row, PO_COL).equals(""))
			entity_pn_table.setValueAtAbsolute(template.toString(1, 5), row, PO_COL, true);
		if (entity_pn_table.getIDValueAt(row, BREAK_POINT_COL).equals(""))
			entity_pn_table.setValueAtAbsolute(template.toString(1, 6), row, BREAK_POINT_COL, true);
		if (entity_pn_table.getIDValueAt(row, RELEASE_COL).equals(""))
			entity_pn_table.setValueAtAbsolute(template.toString(1, 7), row, RELEASE_COL, true);
		if (entity_pn_table.getIDValueAt(row, COMMENT_COL).equals(""))
			entity_pn_table.setValueAtAbsolute(template.toString(1, 8), row, COMMENT_COL, true);
		if (entity_pn_table.getIDValueAt(row, PROD_DESC_COL).equals("") && !template.toString(1, 1).equals("")) {
			EDynArray desc = Tools.readRecord("PRODUCT", template.toString(1,1), 1);
			if (desc == null)
				desc = template.get(1, 1);
			entity_pn_table.setValueAtAbsolute(template.toString(1, 1) + "\u00fc" + desc.toString(1, 1, 1), row, PROD_DESC_COL, true);
		}
	 }

	/**  Invoked when a value is changed in the entity or alternate entity InputField.
	 * @param e The InputChangeEvent object that this event pertains to.
	 *
	 */
	public void inputValueChanged (InputChangeEvent e) {

		Object src = e.getSource();

		// Changing entity with unsaved edits first tries to save. If that save fails, the field is
		// reset to the current entity and the switch is dropped. When no entity was loaded yet, no
		// save is attempted.
		if (src.equals(entity_field)) {
			if (entity_id != null && data_changed && !saveData()) {
				entity_field.setValue(entity_id, entity_name);
				return;
			}
			setEntity(entity_field.getID(), isViewOnly());
		}
		else if (src.equals(alt_entity_field)) {
			// The alternate entity is written to the ENTITY record at once through
			// Tools.writeRecord, independent of the Save command and of data_changed.
			alt_entity_id = alt_entity_field.getID();
			alt_entity_name = alt_entity_field.getDisplayString();
			Tools.writeRecord("ENTITY", entity_id, alt_entity_id, 'B');
		}
	}

	/**  Invoked when a value is changed in the entity_pn_table.
	 * @param e The TableInputChangeEvent object that this event pertains to.
	 *
	 */
	public void inputValueChanged (TableInputChangeEvent e) {
		// Every table edit is handled by PNtableChanged.
		PNtableChanged(e);
	}

	/**  Invoked when a value is changed in the entity_pn_table.
	 * @param e The TableInputChangeEvent object that this event pertains to.
	 *
	 */
		public void PNtableChanged (TableInputChangeEvent e) {

			// Re-entering the same value does nothing, so it neither flags data_changed nor queues
			// any record for deletion.
			if (e.getOldID().equals(e.getNewID()))
			{
			   return;
			}

			data_changed = true;
			String record_id = "";
			// Because equal ids already returned above, this is true exactly when a
			// select-criteria string is active.
			boolean applied_sel_crit = !e.getOldID().equals(e.getNewID()) && sel_crit != null && !sel_crit.equals("");

			if(applied_sel_crit)
			{
				// While select criteria filter the table, table rows no longer line up with
				// eclipse_ids, so the position is searched for instead. Each entry is split on '~'
				// the way saveData builds record keys: part 2 is the part number, part 3 the
				// location and part 4 the product. For example, old product "ABC" edited in column
				// 0 matches "100~X1~MAIN~ABC" at entry 3, which sets acttrow to 2.
				int found = 0;
				String old_data = e.getOldID();
				for(int j = 1; j <= eclipse_ids.dcount()+1; j++)
				{

				int fpos = 0;
					String slct_crt_updt_col_data = " ";
					String am_sep_data = Tools.field(eclipse_ids, '\u00fe', j);

					if(e.getColumn() ==0 /*PROD_DESC_COL*/)
					{
						slct_crt_updt_col_data = Tools.field(am_sep_data,'~',4);
					}
					else if(e.getColumn() == 1 /*CUST_VEN_PN_COL*/)
					{
						slct_crt_updt_col_data = Tools.field(am_sep_data,'~',2);
					}
					else if(e.getColumn() == 2 /*LOCATION_COL*/)
					{
						slct_crt_updt_col_data = Tools.field(am_sep_data,'~',3);
					}

					if(old_data.equals( slct_crt_updt_col_data))
					{
					found = 1;
						if( found > 0)
						{
			   	   			fpos = j - 1 ;
        			    }

						acttrow = fpos;
						break;
					}
                }
			}

			// x is the zero-based table row; the data rows read below are one-based, hence x+1.
			int x = e.getRow();
			// In the table data, field 1 is the product, field 2 the part number and field 3 the
			// location, whatever the local variable names say. Another row with the same product,
			// part number and location rejects the edit: the product cell is cleared and focus
			// returns to it.
			if (e.getColumn() == PROD_DESC_COL) {

				// See if the part number is already attached to this customer
				EDynArray tabledata = entity_pn_table.getData();
				String this_epn = tabledata.toString(x+1, 1, 1);
				String this_desc = tabledata.toString(x+1, 2, 1);
				String this_loc = tabledata.toString(x+1, 3, 1);
				for (int i = 1; i < tabledata.dcount()+1; i++) {
					if (x == i-1)
						continue;
					String epn = tabledata.toString(i, 1, 1);
					String desc = tabledata.toString(i, 2, 1);
					String loc = tabledata.toString(i, 3, 1);

					if (this_desc.equals(desc) && this_loc.equals(loc)) {
						String errMsg = null;
						if (epn.equals(this_epn))
							errMsg = "Product already defined in row " + i + ".";

						if (errMsg != null) {
							entity_pn_table.setValueAtAbsolute("", x, PROD_DESC_COL, false);
							EclipseOptionPane.showErrorMessage("MaintEnt EntPNMaint 4", this, errMsg);
							entity_pn_table.selectCellAt(x, PROD_DESC_COL);
							return;
						}
					}
				}

				// Record keys contain the product, so replacing a non-empty product changes the
				// row's key and the old record is queued for deletion. Under select criteria the
				// queued key is the matched eclipse_ids entry rather than the row's EclipseIDs.
				String epn = e.getNewID();
				if (!e.getOldID().equals("")) {
					if(applied_sel_crit)
						checkForSelectCriteriaApplied(acttrow);
					else
						markRecordForDeletion(x);
				}

				// Get the pricelineid information
				EDynArray pline = Tools.readRecord("PRODUCT", epn);
				if (pline != null) {
					pline = pline.get(9);
					entity_pn_table.setAdditionalData("Priceline", pline.toString(), x);
				}

				// Setting sv_row to -1 makes valueChanged rerun resetRowValidation even though the
				// selected row has not changed, so the basis and print-override lists follow the
				// new product.
				sv_row = -1;
				valueChanged(new ListSelectionEvent(entity_pn_table, entity_pn_table.getSelectedRow(), entity_pn_table.getSelectedRow(), false));
				// end product/priceline desc column edit
			}
			else if (e.getColumn() == CUST_VEN_PN_COL) {

				// A leading '.' is refused: the old value is put back without firing events, an
				// error is shown, and the cell is selected again.
				if (e.getNewID().startsWith(".")) {
					entity_pn_table.setValueAtAbsolute(e.getOldID(), x, CUST_VEN_PN_COL, false);
					EclipseOptionPane.showErrorMessage("MaintEnt EntPNMaint 5", this, "Customer Number cannot start with a '.'");
					entity_pn_table.selectCellAt(x, CUST_VEN_PN_COL);
					return;
				}

				// Changing an existing replenish number needs confirmation
				if (e.getOldID().startsWith("!")) {
					int opt = EclipseOptionPane.showConfirmDialog("MaintEnt EntPNMaint 6", this, "Changed to Replenish Numbers are Permanent. Do you want to continue?", "Replenish Number Change", EclipseOptionPane.YES_NO_OPTION);
					if (opt != EclipseOptionPane.YES_OPTION) {
						entity_pn_table.setValueAtAbsolute(e.getOldID(), x, e.getColumn(), false);
						return;
					}
				}
				// A new value starting with "!" asks REPLEN.NEW.ID for a generated number. Field 7
				// of the ENTITY record is read once and cached in entity_type; when its value 1
				// reads true and value 2 reads false, the entity is treated as the Bill-To Only
				// case in the message and the old value returns.
				if (e.getNewID().startsWith("!")) {
					if (entity_type == null) {
						entity_type = Tools.readRecord("ENTITY", entity_id, 7);
					}
					if (entity_type != null && entity_type.toBoolean(1,1) && ! entity_type.toBoolean(1,2)) {
						EclipseOptionPane.showMessageDialog("MaintEnt EntPNMaint 7", this, "Bill-To Only can not be assigned Replenish Numbers");
						entity_pn_table.setValueAtAbsolute(e.getOldID(), x, e.getColumn(), false);
						entity_pn_table.selectCellAt(x, e.getColumn());
						return;
					}
					String xloc = entity_pn_table.getIDValueAt(x, LOCATION_COL);
					String pn = entity_pn_table.getIDValueAt(x, PROD_DESC_COL);
					EclipseSubroutine sub = new EclipseSubroutine("REPLEN.NEW.ID", 4);
					sub.setArg(1, entity_id);
					sub.setArg(2, xloc);
					sub.setArg(3, pn);
					try {
						sub.call();
						String s = sub.getArg(0);
						entity_pn_table.setValueAtAbsolute(s, x, e.getColumn(), false);
					}
					catch (Exception ex) {
						//Exception logged below
						LOGGER.error("Failed to complete the call to subroutine REPLEN.NEW.ID.", ex);
					}
				}
				else if (e.getNewID().equals("@")) {
					// Will need to return this to the screen
					String pn = entity_pn_table.getIDValueAt(x, PROD_DESC_COL);
					entity_pn_table.setValueAtAbsolute("@"+pn, x, e.getColumn(), false);
				}

				// The part number is read back from the table after the special cases above and
				// written back trimmed, so "X1 " becomes "X1". In this block this_desc holds the
				// part number and epn holds another row's product.
				EDynArray tabledata = entity_pn_table.getData();
				String this_epn = tabledata.toString(x+1, 1, 1);
				String this_desc = Tools.trim(tabledata.toString(x+1, 2, 1));
				entity_pn_table.setValueAtAbsolute(this_desc, x, CUST_VEN_PN_COL, false);
				String this_loc = tabledata.toString(x + 1, 3, 1);
				// Scans other rows for the same part number. With duplicates allowed, the first
				// match stops the loop and handleDuplicatesInTable settles primary and secondary.
				// Otherwise the same product and location gives "already defined", a different
				// product gives "already assigned", and the same product at another location
				// passes. For example, with row 0 as product P1 and part X, setting part X on a
				// row with product P2 shows "X already assigned to PN P1."
				boolean handle_duplicates = false;
				for (int i = 1; i < tabledata.dcount()+1 && !handle_duplicates; i++) {
					if (x == i-1)
						continue;
					String epn = tabledata.toString(i, 1, 1);
					String desc = tabledata.toString(i, 2, 1);
					String loc = tabledata.toString(i, 3, 1);
					if (this_desc.equals(desc)) {
						if (duplicates_allowed) {
							handle_duplicates = true;
						}
						else {
							String errMsg = null;
							if (epn.equals(this_epn)) {
								if (loc.equals(this_loc))
									errMsg = "Product already defined in row " + i + ".";
							}
							else if (epn != null)
								errMsg = this_desc + " already assigned to PN " + epn + ".";

							if (errMsg != null) {
								entity_pn_table.setValueAtAbsolute("", x, CUST_VEN_PN_COL, false);
								EclipseOptionPane.showErrorMessage("MaintEnt EntPNMaint 8", this, errMsg);
								entity_pn_table.selectCellAt(x, CUST_VEN_PN_COL);
								return;
							}
						}
					}
				}
				// With no duplicate to resolve, the row is marked primary ("Secondary" = "0") and
				// the row colors are refreshed.
				if (handle_duplicates)
					handleDuplicatesInTable(x);
				else {
					entity_pn_table.setAdditionalData("Secondary", "0", x);
					redisplayDuplicateRowColors();
				}

				// The part number is part of the record key, so the row's old record is queued for
				// deletion even when the old value was empty; markRecordForDeletion ignores rows
				// whose EclipseIDs is empty.
				if(applied_sel_crit)
					checkForSelectCriteriaApplied(acttrow);
				else
					markRecordForDeletion(x);

				// Rows that shared the old part number are re-evaluated, because this row leaving
				// the group can change which of them is primary.
				String old_cust_pn = e.getOldID();
				if(!old_cust_pn.equals("")){
					handleDuplicatesInTable(old_cust_pn);
				}

			}
			else if (e.getColumn() == LOCATION_COL) {
				EDynArray tabledata = entity_pn_table.getData();
				String this_epn = tabledata.toString(x+1, 1, 1);
				String this_desc = tabledata.toString(x+1, 2, 1);
				String this_loc = tabledata.toString(x+1, 3, 1);
				for (int i = 1; i < tabledata.dcount()+1; i++) {
					if (x == i-1)
						continue;
					String epn = tabledata.toString(i, 1, 1);
					String desc = tabledata.toString(i, 2, 1);
					String loc = tabledata.toString(i, 3, 1);
					if (this_desc.equals(desc) && this_loc.equals(loc)) {
						String errMsg = null;
						if (epn.equals(this_epn))
							errMsg = "Product already defined in row " + i + ".";
						else if (epn != null)
							errMsg = this_desc + " already assigned to PN " + epn + ".";

						if (errMsg != null) {
							entity_pn_table.setValueAtAbsolute("", x, LOCATION_COL, false);
							EclipseOptionPane.showErrorMessage("MaintEnt EntPNMaint 8", this, errMsg);
							entity_pn_table.selectCellAt(x, LOCATION_COL);
							return;
						}
					}
				}

				// Location is part of the record key, so changing it queues the old record for
				// deletion in the same way.
				if(applied_sel_crit)
					checkForSelectCriteriaApplied(acttrow);
				else
					markRecordForDeletion(x);

				// Ask whether the location change applies to this customer only
				// or to all consignment locations

				// Look up the product description
	   			EDynArray prod_desc = Tools.convertIDS(tabledata.toString(x+1, 1, 1), "TPRODUCT;X;1;1");
	   			prod_desc.setValue(prod_desc.toString(2));
	   			String message = "Changing the location for "+prod_desc+"\n"
	   				+"will update all consignment locations in Location Maintenance.";
	   			String title = "Location Update Warning!";
	   			// Button 0 is "Update This Customer Only" and button 1 is "Update All". Any other
	   			// result, such as closing the dialog, is treated as this customer only.
	   			int decision = EclipseOptionPane.showOptionDialog("consignmentOption",this,message,title,EclipseOptionPane.QUESTION_MESSAGE,new String[] {"Update This Customer Only","Update All"},0);
	   			boolean update_all_consignment_locs = false;
	    		if (decision==1) {
	    			//Click Update All on the Option Pane
	    			update_all_consignment_locs = true;
	    		}

	    		// OLD_LOC and UPD_ALL stay on the row until save, where saveData sends them as
	    		// fields 19 and 20.
	    		entity_pn_table.setAdditionalData("OLD_LOC",e.getOldID(),x);
				entity_pn_table.setAdditionalData("UPD_ALL",update_all_consignment_locs?"1":"0",x);
			}
			else if (e.getColumn() == FORMULA_COL) {
				// An empty formula is valid. One starting with '+', '-' or '*' needs fewer than 4
				// characters before the first '.', so "+12.5" ("+12", 3 characters) passes and
				// "+1234.5" fails. One starting with 'G' needs fewer than 5, so "GP30.5" ("GP30")
				// passes. Any other first character is invalid. An invalid formula only shows the
				// error and stays in the cell.
				String s = e.getNewID();
				boolean invalidFormula = true;

				if (s.equals("")) {
					invalidFormula = false;
				}
				else if (s.charAt(0) == '+' || s.charAt(0) == '-' || s.charAt(0) == '*') {
					StringTokenizer st2 = new StringTokenizer(s, ".");
					String temp2 = st2.nextToken();
					if (temp2.length() < 4) {
						invalidFormula = false;
					}
				}
				else if (s.charAt(0) == 'G') {
					StringTokenizer st3 = new StringTokenizer(s, ".");
					String temp3 = st3.nextToken();
						if (temp3.length() < 5) {
							invalidFormula = false;
					}
				}

				if (invalidFormula) {
					String message = "Forumla must be one of the following formats:\n";
					message += "+##.## or -##.## (+ or - %)\n" + "-##.##/##.##/... (chain discount)\n";
					message += "-#.#### of *#.#### (multiplier)\n" + "GP##.#### (GP Percent calculation)";
					EclipseOptionPane.showErrorMessage("MaintEnt EntPNMaint 9", this, message);
				}
			}
			else if (e.getColumn() == LINE_TAX_COL) {
				// Setting Line Tax to true on a row with no part number fills in "@" plus the
				// product, so every taxed line has a part number. Setting it to false clears the
				// tax code, which verifyEditability then locks.
				String new_id = e.getNewID();
				int row = e.getRow();
				if (Tools.uniBoolean(new_id)) {
					String epn = entity_pn_table.getIDValueAt(row, CUST_VEN_PN_COL);
					if (epn.equals("")) {
						epn = "@" + entity_pn_table.getIDValueAt(row, PROD_DESC_COL);
						entity_pn_table.setValueAtAbsolute(epn, row, CUST_VEN_PN_COL, false);
					}
				}
				else {
					entity_pn_table.setValueAtAbsolute("", row, TAX_CODE_COL, false);
				}
			}
		}

	/**
	 * Marks the record matched while select criteria are applied for deletion.
	 * @param acttrow - Zero-based position in eclipse_ids of the record that held the updated value
	 */
	private void checkForSelectCriteriaApplied(int acttrow)
	{
		// Mark the original part number for deletion. acttrow is a position in eclipse_ids, not a
		// table row.
		String eclipseID = Tools.field(eclipse_ids, '\u00fe', acttrow + 1);
		// The id is appended only when it is non-empty and not already queued, so repeated edits
		// to the same filtered row queue it once.
		if (!eclipseID.equals("") && delete_record_ids.locate(eclipseID, 1) <= 0)
			delete_record_ids.set(-1, eclipseID);
	}

	/**
	 * Marks a record for deletion.
	 * @param row - Row at which marking the deletion of record
	 */

	private void markRecordForDeletion(int row)
	{
		// The row's EclipseIDs holds the record key last loaded or saved for that row. When the
		// overridden deleteRow has set sel_crit_del_eid and del_row_flag under select criteria,
		// that key is used instead, and the flag is cleared so it applies once.
		EDynArray eclipseID = entity_pn_table.getAdditionalData("EclipseIDs", row);
		if(sel_crit != null && sel_crit_del_eid != null && !sel_crit.equals("") &&  sel_crit.length() >= 1  && del_row_flag && !eclipseID.equals(sel_crit_del_eid))
		{
			eclipseID = new EDynArray(sel_crit_del_eid);
			del_row_flag = false;
		}
		// After queuing, the row's EclipseIDs is cleared, so a second change to the same row does
		// not queue the key again. saveData removes the key from the queue if the same key is
		// saved again.
		if (eclipseID != null && !eclipseID.toString().equals(""))
		{
			delete_record_ids.set(-1, eclipseID.toString());
			entity_pn_table.setAdditionalData("EclipseIDs", "", row);
		}

		return;
	}

	/**  Invoked when an action occurs.
	 * @param e The ActionEvent object that this event pertains to.
	 *
	 */
	public void actionPerformed (ActionEvent e) {

		// Commands are matched by their text, the same text used for the menu and popup items.
		Object cmd = e.getActionCommand();
		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Save"))
			saveData();
		else if (cmd.equals("Find")) {
			ProductValidation validation = new ProductValidation();
			EDynArray find_val = EclipseOptionPane.showInputDialog("MaintEnt EntPNMaint 10", this, "Product Description", validation, 25);
			String id = find_val.toString(1);
			if (id.equals(""))
				return;
			for (int i = 0; i < entity_pn_table.getRowCount(); i++) {
				String prod = entity_pn_table.getIDValueAt(i, PROD_DESC_COL);
				if (prod.equals(id)) {
					entity_pn_table.selectCellAt(i, PROD_DESC_COL);
					entity_pn_table.requestFocus();
					return;
				}
			}
			return;
		}
		else if (cmd.equals("Select Criteria")) {
			// The criteria dialog returns a string; "CANCEL" clears the criteria so later edits
			// are treated as unfiltered, and any other value filters the current table through
			// selectData.
			sel_crit = EclipseWindowController.showDialog(this, new EntityPNSelectionInput(sel_crit), true);
			if (sel_crit.equals("CANCEL")) {
				sel_crit = "";
				return;
			}
			selectData(sel_crit);
		}
		else if ( cmd.equals("Detail")) {
			// dataDetail runs through an EclipseThreadWorker rather than inside this handler.
			new EclipseThreadWorker() {
				protected Void run() {
					dataDetail();
			        return null;
				}
			}.runLaterWithoutUI();
		}
		else if (e.getActionCommand().equals("Delete All Items"))
			deleteAll();
		else if (e.getActionCommand().equals("Add Price Line"))
			addPriceline();
		else if (e.getActionCommand().equals("Import From Excel"))
			excelImport();
		else if (e.getActionCommand().equals("Export To Excel"))
			excelExport();
		else if (e.getActionCommand().equals("Template"))
			editTemplate();
		else if (e.getActionCommand().equals("Copy To Entity"))
			copyPartNumbers(0);
		else if (e.getActionCommand().equals("Copy Template To Current Item"))
			copyPartNumbers(2);
		else if (e.getActionCommand().equals("Copy Template To All Selected Items"))
			copyPartNumbers(1);
		else if (e.getActionCommand().equals("Substitute Products"))
			editSubs();
		else if (e.getActionCommand().equals("Change Primary Products"))
			changePrimaryProducts();
		else if (e.getActionCommand().equals("Print Labels"))
			printLabels();

	}

	/**
	 * Prints entity Part Number labels
	 */
	protected void printLabels () {
		// Needs a selected row. All rows' products, part numbers and locations go to the label
		// screen as three parallel value lists, together with the selected row as a one-based
		// number, so table row 0 is passed as 1.
		int row = entity_pn_table.getSelectedRow();
		if (row < 0)
			return;

		// We want all the information that is displayed
		EDynArray pns = new EDynArray();
		EDynArray cpns = new EDynArray();
		EDynArray locs = new EDynArray();
		for (int i = 0; i < entity_pn_table.getRowCount(); i++) {
			pns.set(1, i+1, entity_pn_table.getIDValueAt(i, PROD_DESC_COL));
			cpns.set(1, i+1, entity_pn_table.getIDValueAt(i, CUST_VEN_PN_COL));
			locs.set(1, i+1, entity_pn_table.getIDValueAt(i, LOCATION_COL));
		}

		EDynArray e = new EDynArray();
		e.set(1, pns);
		e.set(2, cpns);
		e.set(3, locs);

		EntityPNLabelPrinting prt = new EntityPNLabelPrinting(entity_id, row+1, e);
		EclipseWindowController.showDialog(this, prt, true);
	}

	/**
	 * Edits the template for a line item
	 */
	protected void editTemplate () {
		// The row's values are packed into value positions 1 to 12 in this order, which differs
		// from both the column constants and the template fields: location is at 2 and level at
		// 12.
		int row = entity_pn_table.getSelectedRow();
		if (row < 0 || row >= entity_pn_table.getRowCount())
			return;

		EDynArray line_in = new EDynArray();
		line_in.set(1, 1, entity_pn_table.getIDValueAt(row, PROD_DESC_COL));
		line_in.set(1, 2, entity_pn_table.getIDValueAt(row, LOCATION_COL));
		line_in.set(1, 3, entity_pn_table.getIDValueAt(row, MIN_COL));
		line_in.set(1, 4, entity_pn_table.getIDValueAt(row, MAX_COL));
		line_in.set(1, 5, entity_pn_table.getIDValueAt(row, PO_COL));
		line_in.set(1, 6, entity_pn_table.getIDValueAt(row, BREAK_POINT_COL));
		line_in.set(1, 7, entity_pn_table.getIDValueAt(row, RELEASE_COL));
		line_in.set(1, 8, entity_pn_table.getIDValueAt(row, COMMENT_COL));
		line_in.set(1, 9, entity_pn_table.getIDValueAt(row, BASIS_COL));
		line_in.set(1, 10, entity_pn_table.getIDValueAt(row, FORMULA_COL));
		line_in.set(1, 11, entity_pn_table.getIDValueAt(row, COST_CODE));
		line_in.set(1, 12, entity_pn_table.getIDValueAt(row, LEVEL_COL));

		// The template is read as in copyTemplate, with a missing record treated as empty.
		EDynArray template = Tools.readControlRecord("ENTITY.PN.TEMPLATE");
		if (template == null)
			template = new EDynArray();
		EntityPNTemplate temp = new EntityPNTemplate(line_in, template);
		EclipseWindowController.showDialog(this, temp, true);
	}

	/**
	 * Sends an Excel Spreadsheet containing the items from this entity to Excel.
	 */
	protected void excelExport () {
		// Only rows with a product are exported. index counts exported rows, so skipped rows leave
		// no gaps in col_data.
		EDynArray header_data = new EDynArray();
		header_data.set(1, 1, "Customer/Vendor Part # for Customer : " + entity_name);
		header_data.set(1, 2, "Customer Number : " + entity_id);

		EDynArray col_header = new EDynArray();
		EDynArray col_data = new EDynArray();
		EDynArray col_conv = new EDynArray();

		col_header.set(1, 1, "Product ID");
		col_header.set(1, 2, "Customer/Vendor Part #");
		col_header.set(1, 3, "Location");
		col_header.set(1, 4, "Min");
		col_header.set(1, 5, "Max");
		col_header.set(1, 6, "Purchase Order");
		col_header.set(1, 7, "Break");
		col_header.set(1, 8, "Release #");
		col_header.set(1, 9, "Comment");
		col_header.set(1, 10, "Cost Code");
		col_header.set(1, 11, "Product Description");
		col_header.set(1, 12, "Level");

		int index = 1;
		for (int i = 0; i < entity_pn_table.getRowCount(); i++) {
			if (!entity_pn_table.getIDValueAt(i, PROD_DESC_COL).equals("")) {
				col_data.set(1, 1, index, entity_pn_table.getIDValueAt(i, PROD_DESC_COL));
				col_data.set(1, 2, index, entity_pn_table.getIDValueAt(i, CUST_VEN_PN_COL));
				/* Anything higher than 11 digits gets exponentialized when exported.
				 * 02735081=2.73E+07
				 * 400660790098=4.01E+11
				 * 7122042343638905600=7.12E+18
				 * Need to handle cases where the cpn is purely numeric and is larger than 11 digits or
				 * the cpn has a leading zero which will result in the zero being truncated by excel
				 */
				String curr_cpn = entity_pn_table.getIDValueAt(i, CUST_VEN_PN_COL);
				// Examples: "0123" becomes "'0123" and the 12-digit "123456789012" is prefixed,
				// while "12345" and "A012" are left unchanged.
				if (curr_cpn.matches("\\d+") && (curr_cpn.length()>11 || curr_cpn.startsWith("0"))) {
					curr_cpn = "'" + curr_cpn;
					col_data.set(1, 2, index, curr_cpn);
				}
				col_data.set(1, 3, index, entity_pn_table.getIDValueAt(i, LOCATION_COL));
				col_data.set(1, 4, index, entity_pn_table.getIDValueAt(i, MIN_COL));
				col_data.set(1, 5, index, entity_pn_table.getIDValueAt(i, MAX_COL));
				col_data.set(1, 6, index, entity_pn_table.getIDValueAt(i, PO_COL));
				col_data.set(1, 7, index, entity_pn_table.getIDValueAt(i, BREAK_POINT_COL));
				col_data.set(1, 8, index, entity_pn_table.getIDValueAt(i, RELEASE_COL));
				col_data.set(1, 9, index, entity_pn_table.getIDValueAt(i, COMMENT_COL));
				col_data.set(1, 10, index, entity_pn_table.getIDValueAt(i, COST_CODE));
				// Column 11 is left empty here; col_conv gives columns 9 and 11 conversion specs
				// that ExcelColumnExportPane applies.
				col_data.set(1, 11, index, "");
				col_data.set(1, 12, index, entity_pn_table.getIDValueAt(i, LEVEL_COL));
				index++;
			}
		}

		col_conv.set(1, 9, "QUOTE");
		col_conv.set(1, 11, "KEY\u00fc1~PRODUCT~1~1");

		ExcelColumnExportPane export = new ExcelColumnExportPane(header_data, "CPN", col_header, col_data, col_conv);
		EclipseWindowController.showDialog(this, export, true);
	}

	/**
	 * Opens the Excel import pane.
	 */
	protected void excelImport () {
		excelImport("");
	}

	/**
	 * Opens the Excel import pane for the given file.
	 */
	protected void excelImport (String file) {
		// The import columns differ from the export: there is no Product Description column, and
		// Level is column 11 rather than 12. The entity id goes along as additional data.
		String file_id = "CPN";
		EDynArray additional_data = new EDynArray(entity_id);
		EDynArray col_headers = new EDynArray();
		col_headers.set(1, 1, "Product ID");
		col_headers.set(1, 2, "Customer Part #");
		col_headers.set(1, 3, "Location");
		col_headers.set(1, 4, "Min");
		col_headers.set(1, 5, "Max");
		col_headers.set(1, 6, "Purchase Order");
		col_headers.set(1, 7, "Break");
		col_headers.set(1, 8, "Release #");
		col_headers.set(1, 9, "Comment");
		col_headers.set(1, 10, "Cost Code");
		col_headers.set(1, 11, "Level");
		col_headers.set(1, 1, 2, "1");

		String subr_name = "EXCEL.IMPORT.CPN";

		EDynArray excl_imps = new EDynArray("");

		ExcelColumnImportPane pane = new ExcelColumnImportPane(file_id, subr_name, col_headers, excl_imps, additional_data);
		pane.setImportFilePath(file);
		EclipseWindowController.showDialog(this, pane, true);
		// After the import dialog returns, the entity is reloaded from the host, which replaces
		// any unsaved edits in the table with the stored rows.
		setEntity(entity_field.getID(), isViewOnly());
	}

	/**
	 * Implements the method contained in the EditabilityVerifier interface.  This method is used to
	 * verify the editability of a cell in a table on run-time.  Nothing is editable in view only
	 * mode, and the tax codes are only editable when the line is taxed.
	 *
	 * @param row The row that you are checking the entry ability for.
	 * @param col The column of the row to be tested if entries can be entered into it.
	 *
	 * @return Returns true if the cell is editable, and false if not.
	 *
	 */
	public boolean verifyEditability (int row, int col) {
		if (isViewOnly())
			return false;
		if (col == TAX_CODE_COL &&
			!Tools.uniBoolean(entity_pn_table.getIDValueAt(row, LINE_TAX_COL)))
			return false;
		return true;
	}

	/**
	 * This method will reevaluate the validity for the potential cell values for Basis and Print Override
	 * when the selected row is changed
	 */
	protected void resetRowValidation (int row) {
		// The host lookups run through the task manager instead of inline in the selection event.
		getTaskManager().submitTask(new Runnable() {
			public void run () {
				resetRowValidationImpl(row);
			}
		});
	}

	protected void resetRowValidationImpl (int row) {
		// Rows without a product keep the current lists.
		if (entity_pn_table.getIDValueAt(row, PROD_DESC_COL).equals(""))
			return;
		EDynArray priceline_row = entity_pn_table.getAdditionalData("Priceline", row);
		EDynArray x = Tools.readRecord("PRICE.LINE", priceline_row.toString(), 2);
		if (x == null)
			x = new EDynArray();
		EDynArray bas = new EDynArray(Tools.trim(x, '\u00fd'));
		int count = bas.dcount(1);
		String ids = "";
		for (int i = 1; i < count+1; i++) {
			int pos = Tools.locate(bas.get(1, i), x, 1, 0);
			if (pos > 0)
				if (i == 1)
					ids += pos;
				else
					ids += "\u00fd"+pos;
		}
		basisvalidation.setDataList(new EDynArray(ids), bas);

		// Get the print override choices from the host
		try {
			// The subroutine gets bt_cn, entity, alternate entity, and the product and part number
			// of the currently selected row, and returns the print-override list in argument 5. On
			// failure the error is logged and the previous list remains.
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.ENT.PN.GET.PRT.OVRD", 6);
			sbr.setArg(0, bt_cn);
			sbr.setArg(1, entity_id);
			sbr.setArg(2, alt_entity_field.getID());
			sbr.setArg(3, entity_pn_table.getIDValueAt(entity_pn_table.getSelectedRow(), PROD_DESC_COL));
			sbr.setArg(4, entity_pn_table.getIDValueAt(entity_pn_table.getSelectedRow(), CUST_VEN_PN_COL));
			sbr.call();
			EDynArray list = new EDynArray(sbr.getArg(5));
			print_ovrd_validation.setDataList(list);
		} catch (Exception e) {
			// Exception logged below
			LOGGER.error("Failed to complete the call to subroutine JAVA.ENT.PN.GET.PRT.OVRD.", e);
		}
	}

	/**
	 * Deletes all product number items.
	 */
	protected void deleteAll () {
		// Nothing reaches the host here. Each row's record key is queued, all per-row lists are
		// emptied, and the table is refilled empty; the deletions happen on the next successful
		// save.
		int ret_val = EclipseOptionPane.showConfirmDialog("MaintEnt EntPNMaint 11", this, "Confirm Delete All Records", "Confirm Delete", EclipseOptionPane.OK_CANCEL_OPTION);
		EDynArray data = new EDynArray();
		if (ret_val == EclipseOptionPane.OK_OPTION) {
			int ct = entity_pn_table.getRowCount();

			for (int i = 0; i < ct; i++)
				markRecordForDeletion(i);
			data_changed = true;
			row_information = new EDynArray();
			pricelines = new EDynArray();
			duplicate_cpns = new EDynArray();
			subs_pns = new EDynArray();
			eclipse_ids = new EDynArray();
			refillPNTable();
		}
		if (ret_val == EclipseOptionPane.CANCEL_OPTION)
			return;

	}

	/**
	 * Shows the part number detail dialog for the selected row and applies
	 * its changes to the entity_pn_table.
	 */
	protected void dataDetail() {

		// Requires a selected row with a product; otherwise an error is shown and nothing opens.
		int x = entity_pn_table.getSelectedRow();
		String pn = "";
		if (x >= 0)
			pn = entity_pn_table.getIDValueAt(x, PROD_DESC_COL);
		if (x < 0 || pn.equals("")) {
			EclipseOptionPane.showErrorMessage("MaintEnt EntPNMaint 12", this, "You must select a valid product.");
			return;
		}
		// Value 1 of the detail input holds entity, part number, product, location and the
		// secondary flag, in that order.
		EDynArray u = new EDynArray();
		u.set(1, 1, entity_field.getID());
		u.set(1, 2, entity_pn_table.getIDValueAt(x, CUST_VEN_PN_COL));
		u.set(1, 3, pn);
		u.set(1, 4, entity_pn_table.getIDValueAt(x, LOCATION_COL));
		u.set(1, 5, isSecondaryRow(x));
		String original_cust_part_no = entity_pn_table.getIDValueAt(x,CUST_VEN_PN_COL);

		EntityPartNumberDetail pn_detail_pane =	new EntityPartNumberDetail(mode, u, isViewOnly());
		String detail_return =
			EclipseWindowController.showDialog(this, pn_detail_pane, true);

		// "DELETE" deletes the selected row through entity_pn_table.deleteRow, which at level 3 or
		// higher confirms and queues the record for deletion.
		if(detail_return.equals("DELETE"))
		{
			entity_pn_table.deleteRow(entity_pn_table.getSelectedRow());
		}
		else
		{
			if (detail_return.equals("CANCEL"))
				return;
			else if (detail_return.equals("OK")) {
				EDynArray temp = pn_detail_pane.getReturnData();
				entity_pn_table.setValueAtAbsolute(temp.get(1), x, CUST_VEN_PN_COL, false);
				entity_pn_table.setValueAtAbsolute(temp.get(2), x, LOCATION_COL, false);
				entity_pn_table.setValueAtAbsolute(temp.get(3), x, MIN_COL, false);
				entity_pn_table.setValueAtAbsolute(temp.get(4), x, MAX_COL, false);
				entity_pn_table.setValueAtAbsolute(temp.get(5).lower(1), x, COMMENT_COL, false);
				entity_pn_table.setValueAtAbsolute(temp.get(6), x, PO_COL, false);
				entity_pn_table.setValueAtAbsolute(temp.get(7), x, BREAK_POINT_COL, false);
				entity_pn_table.setValueAtAbsolute(temp.get(8), x, RELEASE_COL, false);
				entity_pn_table.setValueAtAbsolute(temp.get(9), x, PRT_OVRD_COL, false);
				entity_pn_table.setAdditionalData("Secondary", temp.get(10), x);
				handleDuplicatesInTable(original_cust_part_no);
			}
		}
		return;
	}

	/**
	 * Copies information to another entity.
	 */
	protected void copyData() {
		// Copies records already stored on the host, not the table's unsaved edits.
		String copy_cn = "";
		String copy_opt = "";

		CopyEntityDialog cp = new CopyEntityDialog();
		String opt = EclipseWindowController.showDialog(this, cp, true); 
		if (!opt.equals("OK"))
			return;
		copy_cn = cp.getEntity();
		copy_opt = cp.getSelectedCopyOption();

		// Option "C" copies the selected row only. The record key is entity~part~location~product,
		// with "~D" added for a secondary row. Copying to entity 200 reads "100~X1~MAIN~P5" and
		// writes the same record as "200~X1~MAIN~P5"; a missing source record writes an empty one.
		if (copy_opt.equals("C")) {
			int x = entity_pn_table.getSelectedRow();
			if (x < 0 || x >= entity_pn_table.getRowCount())
				return;

			String record_id =
				entity_id + "~" + entity_pn_table.getIDValueAt(x, CUST_VEN_PN_COL) + "~" +
				entity_pn_table.getIDValueAt(x, LOCATION_COL) + "~" +
				entity_pn_table.getIDValueAt(x, PROD_DESC_COL);
			String copy_record_id =
				copy_cn + "~" + entity_pn_table.getIDValueAt(x, CUST_VEN_PN_COL) + "~" +
				entity_pn_table.getIDValueAt(x, LOCATION_COL) + "~" +
				entity_pn_table.getIDValueAt(x, PROD_DESC_COL);

			EDynArray additionalData = entity_pn_table.getAdditionalData("Secondary", x);
			if (additionalData != null && additionalData.get().toBoolean()) {
				record_id += "~D";
				copy_record_id += "~D";
			}

			EDynArray record = Tools.readRecord("ENTITY.PN.IDS", record_id);
			if (record == null)
				record = new EDynArray();
			Tools.writeRecord("ENTITY.PN.IDS", copy_record_id, record);

		}
		else if (copy_opt.equals("A")) {
			// Option "A" gathers every row with a product into parallel key and record lists and
			// writes them in one JAVA.WRITE.RECORDS call. idex-1 is the number of rows gathered,
			// so three rows report "3 Parts Copied".
			EDynArray rec_to_write = new EDynArray();
			EDynArray ids_to_write = new EDynArray();
			int idex = 1;
			for (int x = 0; x < entity_pn_table.getRowCount(); x++) {
				if (entity_pn_table.getIDValueAt(x, PROD_DESC_COL).equals(""))
					continue;

				String record_id =
					entity_id + "~" + entity_pn_table.getIDValueAt(x, CUST_VEN_PN_COL) + "~" +
					entity_pn_table.getIDValueAt(x, LOCATION_COL) + "~" +
					entity_pn_table.getIDValueAt(x, PROD_DESC_COL);
				String copy_record_id =
					copy_cn + "~" + entity_pn_table.getIDValueAt(x, CUST_VEN_PN_COL) + "~" +
					entity_pn_table.getIDValueAt(x, LOCATION_COL) + "~" +
					entity_pn_table.getIDValueAt(x, PROD_DESC_COL);

				EDynArray additionalData = entity_pn_table.getAdditionalData("Secondary", x);
				if (additionalData != null && additionalData.get().toBoolean()) {
					record_id += "~D";
					copy_record_id += "~D";
				}

				EDynArray record = Tools.readRecord("ENTITY.PN.IDS", record_id);
				if (record == null)
					record = new EDynArray();

				ids_to_write.set(idex, copy_record_id);
				rec_to_write.set(idex, record.lower(1));
				idex++;

			}
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.WRITE.RECORDS", 3);
			sub.setArg(0, "ENTITY.PN.IDS");
			sub.setArg(1, ids_to_write);
			sub.setArg(2, rec_to_write);
			try {
				sub.call();
			} catch (Exception ex) {
				// Exception logged below
				LOGGER.error("Failed to complete subroutine call to JAVA.WRITE.RECORDS.", ex);
			} finally {
				showMessage((idex-1)+" Parts Copied");
			}
		}
	}

	/**
	 * Asks the user to select a priceline and brings in all products within that priceline.
	 */
	protected void addPriceline () {
		try {
			// An empty price-line answer stops at once.
			EDynArray pline = EclipseOptionPane.showInputDialog("MaintEnt EntPNMaint 13", this, "Select Price Line", new Validation("PRICE.LINE", "MCU"), 10);
			if (pline.toString(1).equals(""))
				return;

			String plineid = pline.toString(1);
			String use_pn = "";
			String default_cost_code = "";
			// Answering Yes makes each new row's part number equal to its product id and puts the
			// entered cost code in field 16, which is COST_CODE+1.
			int opt = EclipseOptionPane.showConfirmDialog("MaintEnt EntPNMaint 14", this, "Do you want to use the Product ID for the Customer/Vendor Part #?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
			if (opt == EclipseOptionPane.YES_OPTION) {
				EDynArray e = EclipseOptionPane.showInputDialog("MaintEnt EntPNMaint 15", this, "Enter Default Cost Code for Price Line", 12);
				default_cost_code = e.toString(1,1,1);
				use_pn = "1";
			}

			// JAVA.ENT.PN.ADDPLINE returns the price line's products as rows already in table-data
			// layout.
			EclipseSubroutine get_products = new EclipseSubroutine("JAVA.ENT.PN.ADDPLINE", 2);
			get_products.setArg(0, plineid);
			get_products.call();

			EDynArray new_rows = new EDynArray(get_products.getArg(1));
			int datacount = -1;
			int cur_row = entity_pn_table.getSelectedRow();

			// Existing rows already hold price line data. New rows' price line data is placed
			// on each row as it is added.
			if( entity_pn_table.getRowCount() > 1)
			{
				datacount = Tools.dcount(entity_pn_table.getAdditionalData("Priceline"), '\u00fe');
			}

			int ct = new_rows.dcount();
			for (int i = 1; i <= ct; i++) {
				if (Tools.uniBoolean(use_pn)) {
					// Field 2 is CUST_VEN_PN_COL+1, so product "P5" also becomes part number "P5".
					new_rows.set(i, 2, new_rows.toString(i, 1, 1)); // Set the Customer/Vendor PN = PN
					new_rows.set(i, 16, default_cost_code);
				}

				// The new row takes the place of the blank entry row, which moves below it.
				int new_row = entity_pn_table.getModel().getRowCount() - 1;
				entity_pn_table.addRow(new_rows.get(i));
				entity_pn_table.setAdditionalData("Priceline", pline.get(1), new_row);
			}
			// The earlier selection is restored, and data_changed is set so the added rows are
			// saved or prompted for.
			entity_pn_table.selectCellAt(cur_row, PROD_DESC_COL);
			data_changed = true;
		}
		catch (Exception ue) {
			// Exception logged below
			LOGGER.error("Failed to add a price line.", ue);
		}
 	}

	/**
	 * This method will bring up a dialog in which a user can select the product from among
	 * the list of its substituted products that will act as the primary product.
	 */
	protected void changePrimaryProducts () {
		// Requires a selected row with a product.
		int row = entity_pn_table.getSelectedRow();
		if (row < 0)
			return;

		String pn = entity_pn_table.getIDValueAt(row, PROD_DESC_COL);
		if (pn == null || pn.equals(""))
			return;

		// SubsPNs is stored lowered, as editSubs writes it; Tools.raise turns it back into a list
		// of product ids.
		EDynArray cus_subs = entity_pn_table.getAdditionalData("SubsPNs", row);
		if (cus_subs == null)
			cus_subs = new EDynArray();
		else
			cus_subs = new EDynArray(Tools.raise(cus_subs));

		if (!cus_subs.toString().equals("")) {
			// Get the names of all of the products
			EDynArray disps = Tools.convertIDS(cus_subs, "TPRODUCT;X;1;1");
			if (disps == null)
				disps = new EDynArray(cus_subs.toString());
			// The conversion gives ids and descriptions; keeping field 2 leaves the descriptions
			// to show in the menu.
			disps.setValue(disps.toString(2));

			// Let the user pick the new primary product
			MenuTableDialog d = new MenuTableDialog(this, disps, cus_subs);
			d.setTitle("Change Primary Substitute Product");
			d.showDialog();
			String new_primary = d.getSelectedID();
			// Choosing nothing, or the row's current product, changes nothing.
			if (new_primary.equals("") || new_primary.equals(pn))
				return;

			// The chosen substitute becomes the row's product, and the old product takes its place
			// in the list. With product A and substitutes B, C, choosing C gives product C with
			// substitutes B, A. The old record key contained A, so it is queued for deletion.
			int pos = Tools.locate(new_primary, cus_subs, 1, 0);
			if (pos > 0) {
				cus_subs.set(1, pos, pn);
				EDynArray disp_val = Tools.convertIDS(new_primary, "TPRODUCT;X;1;1");
				// If the lookup fails, id, separator, id stands in for the description, so
				// lower(2) still yields a two-part cell value.
				if (disp_val == null)
					disp_val = new EDynArray(new_primary + '\u00fe' + new_primary);
				disp_val = disp_val.lower(2);
				entity_pn_table.setValueAtAbsolute(disp_val, row, PROD_DESC_COL, true);
				entity_pn_table.setAdditionalData("SubsPNs", cus_subs.lower(1), row);
				markRecordForDeletion(row);
				data_changed = true;
			}
		}
	}

	/**
	 * This method will bring up a dialog in which a user can change the products
	 * that will be substituted for the current line.
	 */
	protected void editSubs () {
		// Works on the selected row; without one, nothing happens.
		int row = entity_pn_table.getSelectedRow();
		if (row < 0)
			return;

		EDynArray cus_subs = entity_pn_table.getAdditionalData("SubsPNs", row);
		if (cus_subs == null)
			cus_subs = new EDynArray();
		else
			cus_subs = new EDynArray(Tools.raise(cus_subs));

		try {
			EDynArray names = Tools.convertIDS(cus_subs, "TPRODUCT;X;1;1");

			MultipleInputDialog dialog = new MultipleInputDialog("MaintEnt EntPNMaint 16", new ProductValidation(), "", "Substitute Products", new EDynArray(), 20, 5, true, "");
			EDynArray data = new EDynArray();
			int ct = names.dcount(1);
			for (int i = 1; i <= ct; i++)
				data.set(i, names.toString(1, i)+"\u00fc"+names.toString(2, i));
			dialog.setTableData(data);

			String opt = EclipseWindowController.showDialog(this, dialog, true); 
			if (opt.equals("OK")) {
				EDynArray dat = dialog.getData();
				// Only a changed list is stored, lowered, back on the row, and only then is
				// data_changed set.
				if (!dat.equals(cus_subs)) {
					entity_pn_table.setAdditionalData("SubsPNs", dat.lower(1), row);
					data_changed = true;
				}
			}
		}
		catch (Exception ex) {
			// Exception logged below
			LOGGER.error("Failed to select and write additional products.", ex);
		}
	}

	/**
	 * The select method retrieves data depending on the information given on the
	 * criteria dialog box.
	 */
	private void selectData (String datastring) {

	    EDynArray data_array = new EDynArray(datastring);
	    if(Tools.trim(data_array,'\u00fd').equals(""))
	    {
   		    displayData();
		    return;
	    }

	    // Filters the current table contents, so applying criteria again narrows the rows already
	    // shown.
	    EDynArray st = entity_pn_table.getData();

	    //stores attribute info in string vars.
	    String desc_string = data_array.toString(1,1).toUpperCase();
	    String entpn_string = data_array.toString(1,2).toUpperCase();
	    String price_string = data_array.toString(1,3).toUpperCase();
	    String loca_string = data_array.toString(1,4).toUpperCase();
	    String po_string = data_array.toString(1,5).toUpperCase();
	    String break_string = data_array.toString(1,6).toUpperCase();
	    String rel_string = data_array.toString(1,7).toUpperCase();

	    EDynArray find_array = new EDynArray();

	    for(int i = 0; i < Tools.dcount(st,'\u00fe'); i++) {

	    	// Value 2 of field 1 is the product description, and fields 10 to 12 are PO_COL+1
	    	// through RELEASE_COL+1.
	    	String desc = st.toString(i+1,1,2).toUpperCase();
	    	String pnpattern  = st.toString(i+1,2).toUpperCase();
	    	String locapattern = st.toString(i+1,3).toUpperCase();
	    	String popattern = st.toString(i+1,10).toUpperCase();
	    	String brkpattern = st.toString(i+1,11).toUpperCase();
	    	String relpattern = st.toString(i+1,12).toUpperCase();
	    	String pline = entity_pn_table.getAdditionalData("Priceline",i).toString().toUpperCase();
	    	// Each test is a case-insensitive substring match, and an empty criterion matches
	    	// every row because indexOf("") is 0. For example, "pipe" matches "COPPER PIPE 1/2".
	    	if(desc.indexOf(desc_string) > -1 && pnpattern.indexOf(entpn_string) > -1
	    	&& pline.indexOf(price_string) > -1 && locapattern.indexOf(loca_string) > -1
	    	&& popattern.indexOf(po_string) > -1 && brkpattern.indexOf(break_string) > -1
	    	&& relpattern.indexOf(rel_string) > -1)
	    	 find_array.set(-1,st.get(i+1));
	    }

	    // When no row matches, the table is left as it was.
	    if(Tools.dcount(find_array,'\u00fe') > 0)
	    {
			entity_pn_table.clearTable();
			entity_pn_table.setData(find_array);
		}
	}

	public boolean shouldShowPane (ContentPane parent_pane) {
		// The level is refreshed before the pane is shown. Without the ENTITY.PN.EDIT key, an
		// authorization error appears and the pane stays closed.
		level = Authorization.getLevel("ENTITY.PN.EDIT");
		if (Authorization.checkKey("ENTITY.PN.EDIT")) {
			return true;
		}
		EclipseOptionPane.showAuthorizationError(parent_pane);
		return false;
	}

	public void frameOpened (EclipseFrameEvent ev ) {
		// The preset entity loads here, after initContent has built the fields and table. Files
		// dropped anywhere over the frame are then routed to DocumentDropTargetListener.
		if (entity_id != null)
			setEntity(entity_id, isViewOnly());
		entity_pn_table.requestFocus();
		getGlassPane().setDropTarget(new DropTarget(getParentFrame().getActualContainer(), new DocumentDropTargetListener()));

	}

	public void initContent () {
		// Exact comparisons, so a mode of "c" falls to the combined title even though
		// customer_flag is true.
		if (mode.equals("C"))
			screen_title = new String("Customer Specific Part Numbers");
		else if (mode.equals("V"))
			screen_title = "Vendor Specific Part Numbers";
		else
			screen_title = "Customer/Vendor Specific Part Numbers";
		setTitle(screen_title);

		TableView[] views = createTableViews();

		view_manager = new DefaultViewManager(createTableHeadings(), views, this);

		// Three table variants: read-only for view-only, a plain table below level 3, and at level
		// 3 or higher a table whose deleteRow confirms and queues deletions.
		if (isViewOnly())
			entity_pn_table = new EclipseTable(view_manager, false, false, true, false);
		else
			if (level < 3)
				entity_pn_table = new EclipseTable(view_manager, true, false, true, false);
			else
				entity_pn_table = new EclipseTable(view_manager)  {
					// Asks first; any answer other than Yes keeps the row.
					public void deleteRow (int row) {
				    	   int ret_val = EclipseOptionPane.showConfirmDialog("verifyDeleteAbility",getContentPane(), "Are you sure you want to delete this row?", "Confirm Delete", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);

				    	   if(ret_val == EclipseOptionPane.YES_OPTION)
				    	   {
				    		   // With select criteria active, the last selected row is deleted,
				    		   // not the row argument. Its eclipse_ids entry is found by matching
				    		   // part 4, the product, against the row's product. That key goes to
				    		   // sel_crit_del_eid with del_row_flag set, so markRecordForDeletion
				    		   // queues it instead of the row's own key.
				    		   if(sel_crit != null && !sel_crit.equals("") &&  sel_crit.length() >= 1 )
				    		   {
									int[] rows = entity_pn_table.getSelectedRows();
									int rowIndx = rows.length-1;
									int del_row = 0;

									if(rowIndx >= 0)
									{
										int curr_row = rows[rowIndx];
										for(int k = 1; k <= eclipse_ids.dcount() ; k++)
			   							{
											String am_seprtd_data = Tools.field(eclipse_ids, '\u00fe', k);
											String am_seprtd_pid = Tools.field(am_seprtd_data, '~', 4);
											String slct_crt_line_pid = entity_pn_table.getIDValueAt(curr_row,PROD_DESC_COL);

											if(am_seprtd_pid.equals(slct_crt_line_pid))
											{
												del_row = k - 1;
												break;
											}
			   							}
										sel_crit_del_eid  =  Tools.field(eclipse_ids, '\u00fe', del_row + 1);
										del_row_flag = false;

										if(!"".equals(sel_crit_del_eid))
											del_row_flag = true;

										markRecordForDeletion(del_row);
										data_changed = true;
										super.deleteRow(curr_row);
								    }
				    		   }
				    		   else
				    		   {
				    			   // Without criteria, the row's own record is queued, the change
				    			   // is flagged, and the row is removed.
				    			   markRecordForDeletion(row);
				    			   data_changed = true;
				    			   super.deleteRow(row);
				    		   }
				    	   }
				       }};
		entity_pn_table.setEnterToTabMap();
		entity_pn_table.setEditabilityVerifier(this);

		// Selection changes reach valueChanged, which refreshes the basis and print-override
		// lists.
		ListSelectionModel ent_list = entity_pn_table.getSelectionModel();
		ent_list.addListSelectionListener(this);
		entity_pn_table.setPreferredScrollableViewportSize(new Dimension(725, 250));
		entity_pn_table.addTableInputChangeListener(this);
		entity_pn_table.addTableRowListener(this);
		entity_pn_table.addPopupItem("Detail", this);
		entity_pn_table.setHelpID("entityPNTable");
		if (!isViewOnly()) {
			entity_pn_table.addPopupItem("Change Primary Products", this);
			entity_pn_table.addPopupItem("Substitute Products", this);
		}
		addViewOnlyComponent(entity_pn_table);

		JPanel entity_field_pane = new JPanel();
		JLabel entity_label = new JLabel("Customer/Vendor");
		if (mode.equals("C"))
			entity_label.setText("Customer");
		else if (mode.equals("V"))
			entity_label.setText("Vendor");
		JLabel alt_label = new JLabel("Alternate " + entity_label.getText());

		entity_field = new InputField("entity_inp",
								new Validation("S:VERF.ENT.ID", ""),
								35, false);

		// A screen opened for a preset entity cannot switch to another one.
		if (entity_id != null)
			entity_field.setEditable(false);

		// The alternate field validates customers in customer mode and vendors otherwise.
		if (customer_flag)
			alt_entity_validation = new CustomerValidation();
		else
			alt_entity_validation = new VendorValidation();

		alt_entity_field = new InputField("alt_entity_inp", alt_entity_validation, 35, true);

		entity_field.addInputChangeListener(this);
		alt_entity_field.addInputChangeListener(this);
		addViewOnlyComponent(alt_entity_field);

		entity_field_pane.setLayout(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		entity_field_pane.add(entity_label, gc);
		entity_field_pane.add(alt_label, gc);
		gc.gridx = 1; gc.weightx = 1.0;
		entity_field_pane.add(entity_field, gc);
		entity_field_pane.add(alt_entity_field, gc);


		status_bar = new EclipseStatusBar();

		// The status label shows the mode and entity_id as they are when the content is built.
		bar_entity_label = new JLabel("bar_entity_lbl");
		if (mode.equals("C"))
			bar_entity_label.setText("Customer"+" : " + entity_id);
		else if (mode.equals("V"))
			bar_entity_label.setText("Vendor"+" : " + entity_id);
		status_bar.add("", bar_entity_label, 10, 0.5);
		status_bar.add("", getViewOnlyLabel(), 8, 1.0);

		this.setLayout(new BorderLayout());
		this.add(entity_field_pane, BorderLayout.NORTH);
		this.add(entity_pn_table.getScrollContainer(), BorderLayout.CENTER);
		this.add(status_bar, BorderLayout.SOUTH);
		// The deletion queue is created here, so markRecordForDeletion and saveData depend on
		// initContent having run.
		delete_record_ids = new EDynArray();
	}

	private EclipseTableColumn[] createTableHeadings() {
		// The 16 slots are indexed by the column constants 0 to 15. Table data uses the same order
		// one-based, so a column's data field is its constant plus 1.
		EclipseTableColumn[] column_headings = new EclipseTableColumn[16];

		column_headings[PROD_DESC_COL] = TableColumnFactory.createInputTableColumn("Product Description", new ProductValidation(), -1, false, false, true, 18);


		String col_heading ="Customer/Vendor PN";
		if (mode.equals("C"))
			col_heading = new String("Customer PN");
		else if (mode.equals("V"))
			col_heading = "Vendor PN";
		setTitle(screen_title);

		column_headings[CUST_VEN_PN_COL] = TableColumnFactory.createInputTableColumn(col_heading, new Validation("","MCU"), 30, false, false, true, 18);
		column_headings[LOCATION_COL] = TableColumnFactory.createInputTableColumn("Location", new Validation(), 20, true, false, true, 15);
		column_headings[MIN_COL] = TableColumnFactory.createNumberColumn("Min", 0, 0, true, 8);
		column_headings[MAX_COL] = TableColumnFactory.createNumberColumn("Max", 0, 0, true,8);

		// When DISALLOW.ENT.PN.LVL.EDIT reads true, the Level column is locked; a missing record
		// leaves it editable.
		EDynArray result = Tools.readControlRecord("DISALLOW.ENT.PN.LVL.EDIT");
		boolean isLevelEditable = true;
		if(result != null){
			isLevelEditable = !Tools.uniBoolean(result);
		}

		column_headings[LEVEL_COL] = TableColumnFactory.createNumberColumn("Level", 0, 0, isLevelEditable,8);
		// The basis and print-override lists start as placeholders; resetRowValidationImpl
		// replaces both whenever the selected row changes.
		basisvalidation = new DataValidation("          "); // Placeholder list until a row is selected
		column_headings[BASIS_COL] = TableColumnFactory.createInputTableColumn("Basis", basisvalidation, 35, true, false, true, 15);
		column_headings[FORMULA_COL] = TableColumnFactory.createInputTableColumn("Formula", null, -1, true, false, true, 5, 5, 15, 0);
		column_headings[COMMENT_COL] = TableColumnFactory.createInputTableColumn("Comment", null, -1, true, false, true, 8, 9, 35, 0);
		column_headings[PO_COL] = TableColumnFactory.createInputTableColumn("Purchase Order", new Validation(), 20, true, false, true,15);
		column_headings[BREAK_POINT_COL] = TableColumnFactory.createInputTableColumn("Break Point", new Validation(), 20, true, false, true,10);
		column_headings[RELEASE_COL] = TableColumnFactory.createInputTableColumn("Release", new Validation(), 20, true, false,true,10);
		print_ovrd_validation = new DataValidation("");
		column_headings[PRT_OVRD_COL] = TableColumnFactory.createInputTableColumn("Print Override", print_ovrd_validation, 20, true, false, true,15);
		column_headings[LINE_TAX_COL] = TableColumnFactory.createYNColumn("Line Tax", true, true, -1);
		column_headings[TAX_CODE_COL]  = TableColumnFactory.createInputTableColumn ("Tax Codes", new Validation("F:TAX.CODES","MCU"), 11, true, false, true);
		column_headings[COST_CODE]  = TableColumnFactory.createInputTableColumn ("Cost Code", null, 25, true, false, true);
		return column_headings;
	}

	protected TableView[] createTableViews() {
		// Every view starts with product and part number. saveData switches views and selects
		// cells by position within the view: in view 1, position 3 is Basis and 4 is Formula; in
		// view 0, position 3 is Min.
		TableView views[] = new TableView[5];
		views[0] = new TableView("Min/Max/Level", new int[] {PROD_DESC_COL, CUST_VEN_PN_COL, LOCATION_COL, MIN_COL, MAX_COL, LEVEL_COL});
		views[1] = new TableView("Basis/Formula/Comment", new int[] {PROD_DESC_COL, CUST_VEN_PN_COL, LOCATION_COL, BASIS_COL, FORMULA_COL, COMMENT_COL});
		views[2] = new TableView("PO/Break Point/Release/Print Override", new int[] {PROD_DESC_COL, CUST_VEN_PN_COL, LOCATION_COL, PO_COL, BREAK_POINT_COL, RELEASE_COL, PRT_OVRD_COL});
		views[3] = new TableView("Line Item Taxability", new int[] {PROD_DESC_COL, CUST_VEN_PN_COL, LINE_TAX_COL, TAX_CODE_COL});
		views[4] = new TableView("Cost Code", new int[] {PROD_DESC_COL, CUST_VEN_PN_COL, LOCATION_COL, COST_CODE});
		return views;
	}

	private void getPNInformation () {
		try {
			// Argument 0 carries the entity. Arguments 1 to 10 return the rows, names, customer
			// flag, bt_cn, and the four per-row lists that refillPNTable attaches.
			EclipseSubroutine get_pns = new EclipseSubroutine("JAVA.GET.ENTITY.PNS", 11);
			get_pns.setArg(0, entity_id);
			get_pns.call();
			row_information = new EDynArray(get_pns.getArg(1));
			entity_name = get_pns.getArg(2);
			alt_entity_id = get_pns.getArg(3);
			alt_entity_name = get_pns.getArg(4);
			customer_flag = get_pns.getArg(5).equals("1");
			bt_cn = get_pns.getArg(6);
			pricelines = new EDynArray(get_pns.getArg(7));
			duplicate_cpns = new EDynArray(get_pns.getArg(8));
			subs_pns = new EDynArray(get_pns.getArg(9));
			eclipse_ids = new EDynArray(get_pns.getArg(10));
		} catch (Exception e) {
			// On failure the names and rows are emptied and customer mode is assumed, so the table
			// shows empty.
			entity_name = new String("");
			row_information = new EDynArray("");
			alt_entity_id = new String("");
			alt_entity_name = new String("");
			customer_flag = true;
			// Exception logged below
			LOGGER.error("Failed to call subroutine JAVA.GET.ENTITY.PNS", e);
		}
	}

	private void displayData () {

  		/* Set Entity */
  		entity_field.setValue(entity_id, entity_name);
  		alt_entity_field.setValue(alt_entity_id, alt_entity_name);
		// The validation is chosen from the customer_flag returned by the host.
		if (customer_flag)
			alt_entity_validation = new CustomerValidation();
		else
			alt_entity_validation = new Validation("S:VERF.VEN.PT", "TENTITY;X;1;1");
		// The table is cleared first; fillPNTable then leaves it empty when the entity has no
		// rows.
		clearPNTable();
		fillPNTable();
		entity_pn_table.requestFocus();
	}

	private void clearPNTable () {
		entity_pn_table.setData(new EDynArray(""));
	}

	private void fillPNTable () {
		if (row_information != null) {
			int row_count = row_information.dcount();
			if (row_count == 0) {
				return;
			}
			refillPNTable();
		}
	}

	private void refillPNTable () {
		// keys[i] is paired with data[i], so each per-row list becomes additional data on the
		// table rows under that key.
		Object[] keys = new Object[4];
		Object[] data = new Object[4];

		keys[0] = "Priceline";
		keys[1] = "Secondary";
		keys[2] = "SubsPNs";
		keys[3] = "EclipseIDs";

		data[0] = pricelines;
		data[1] = duplicate_cpns;
		data[2] = subs_pns;
		data[3] = eclipse_ids;

		entity_pn_table.setData(row_information, true, keys, data);
		redisplayDuplicateRowColors();
	}

	private void redisplayDuplicateRowColors () {
		// All colors are cleared first, so rows that stopped being secondary lose their tint;
		// secondary rows are shaded pale red.
		entity_pn_table.clearRowColors();
		for (int row = 0; row < entity_pn_table.getRowCount(); row++) {
			boolean is_secondary = isSecondaryRow(row);
			if (is_secondary) {
				entity_pn_table.setRowColor(row, new Color(255, 220, 220));
			}
		}
	}

	/**
	 * This method will reevaluate the validity for the potential cell values for Basis and Print Override
	 * when the selected row is changed
	 */
	public void valueChanged (ListSelectionEvent le) {
		// sv_row remembers the last row handled, so repeated selection events on the same row do
		// not trigger new host lookups.
		int row = entity_pn_table.getSelectedRow();
		if (row < 0)
			return;
		if (sv_row != row) {
			resetRowValidation(row);
			sv_row = row;
		}
	}

	@Override
	public void tableRowChanged (TableRowEvent te) {
		// Only deletions matter. The part number is field CUST_VEN_PN_COL+1 of the deleted row's
		// data. Deleting a secondary row leaves its primary in place, so only a deleted primary
		// makes the rows sharing its part number be re-evaluated.
		if (te.getType()==TableRowEvent.ROW_DELETED) {
			boolean is_secondary = false;
			String cust_part_no = te.getRowData().toString(1,CUST_VEN_PN_COL+1,1);
			Object secondary = te.getAdditionalData().get("Secondary");
			if (secondary != null && secondary instanceof EDynArray) {
				is_secondary = ((EDynArray)secondary).toBoolean();
			}
			if (!is_secondary)
				handleDuplicatesInTable(cust_part_no);
		}
	}

	protected void deleteRecord (EDynArray record_ids) {
		try {
			// The whole queue goes in one call; a failure is only logged.
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.ENT.PN.DELETE", 1);
			sub.setArg(0, record_ids);
			sub.call();
		} catch (Exception ue) {
			// Exception logged below
			LOGGER.error("Failed to complete call to subroutine JAVA.ENT.PN.DELETE", ue);
		}
	}

	/**
	 * Indicates whether the supplied row is a secondary row.
	 *
	 * @param row the entity_pn_table row to consider.
	 * @return true if secondary, false otherwise.
	 */
	private boolean isSecondaryRow (int row) {
		// A row without Secondary data counts as primary.
		boolean is_secondary = false;
		EDynArray secondary = entity_pn_table.getAdditionalData("Secondary", row);
		if (secondary != null)
			is_secondary = secondary.toBoolean();
		return is_secondary;
	}

	/**
	 * Returns the supplied record_id with a secondary suffix appropriate to the
	 * supplied row.
	 * @param record_id The record ID to update.
	 * @param row The row to consider.
	 * @return record_id with secondary suffix, if the row is secondary, otherwise unchanged record_id.
	 */
	private String appendSecondaryFlag (String record_id, int row) {
		// For example, "100~X1~MAIN~P5" becomes "100~X1~MAIN~P5~D" on a secondary row.
		if (isSecondaryRow(row))
			record_id += "~D";
		return record_id;
	}

	/**
	 * This method checks for duplicate records whenever an existing row is changed.
	 * If duplicates are found, selections are made for primary and secondary records.
	 *
	 */
	private void handleDuplicatesInTable (int current_row) {
		handleDuplicatesInTable(current_row, "");
	}

	/**
	 * This method checks for duplicate records so that selections for primary and
	 * secondary records can be reset.
	 * @param cust_part_no The part number to use for comparison with existing records.
	 */
	private void handleDuplicatesInTable (String cust_part_no) {
		handleDuplicatesInTable(-1, cust_part_no);
	}

	/**
	 * This method checks for duplicate records so that selections for primary and
	 * secondary records can be reset.
	 * @param current_row The row to check for duplicates.
	 * @param cust_part_no The part number to use for comparison with existing records.
	 */

	private void handleDuplicatesInTable (int current_row, String cust_part_no) {
		// Does nothing unless CUSTOMER.PN.DUP allowed duplicates.
		if (!duplicates_allowed)
			return;
		EDynArray tabledata = entity_pn_table.getData();
		EDynArray primary_selection = new EDynArray();
		EDynArray secondary_selection = new EDynArray();
		EDynArray duplicate_rows = new EDynArray();
		boolean primary_found = false;
		boolean secondary_found = false;
		int pidx = 0;
		int sidx = 0;
		String pn = "";
		// In row mode, product and part number come from that row; in part-number mode, pn stays
		// empty and no row is excluded.
		if (current_row >= 0) {
			pn = tabledata.toString(current_row+1, PROD_DESC_COL+1, 1);
			cust_part_no = tabledata.toString(current_row+1, CUST_VEN_PN_COL+1, 1);
		}
		// Here epn holds each row's product and desc its part number. Rows with an empty part
		// number and the current row are skipped. Each match is listed as primary or secondary,
		// with the product in field 1 and the row in field 2.
		for (int row = 0; row < tabledata.dcount(); row++) {
			String epn = tabledata.toString(row+1, PROD_DESC_COL+1, 1);
			String desc = tabledata.toString(row+1, CUST_VEN_PN_COL+1, 1);
			if (desc.equals("")) continue;
			if (row == current_row) continue;
			if (cust_part_no.equals(desc)) {
				duplicate_rows.append(row);
				if (!isSecondaryRow(row)) {
					primary_selection.set(1, ++pidx, epn);
					primary_selection.set(2, pidx, row);
					primary_found = true;
				}
				else {
					secondary_selection.set(1, ++sidx, epn);
					secondary_selection.set(2, sidx, row);
					secondary_found = true;
				}
			}
		}
		// The current row joins duplicate_rows so that doSelectPrimary also sets its flag.
		if (current_row >= 0)
			duplicate_rows.append(current_row);
		// With only secondaries matched, the current row, if it has a product, joins them and a
		// primary is chosen. With both kinds present, the current row becomes secondary. With only
		// primaries, the current row joins them and a choice is made. Example: row 0 has part X
		// and product P1; setting X on row 3 with product P2 offers P1 and P2.
		if (secondary_found) {
			if (!primary_found) {
				if (!pn.equals("")) {
					secondary_selection.set(1, ++sidx, pn);
					secondary_selection.set(2, sidx, current_row);
				}
				doSelectPrimary(secondary_selection, duplicate_rows, cust_part_no);
			}
			else {
				if (current_row >= 0)
					entity_pn_table.setAdditionalData("Secondary", "1", current_row);
			}
		}
		else {
			if (primary_found) {
				if (current_row >= 0) {
					primary_selection.set(1, ++pidx, pn);
					primary_selection.set(2, pidx, current_row);
					doSelectPrimary(primary_selection, duplicate_rows, cust_part_no);
				}
			}
		}
		redisplayDuplicateRowColors();
	}

	private void doSelectPrimary (EDynArray selection_list, EDynArray duplicate_rows, String cust_part_no) {
		// A single candidate is chosen automatically. Several are shown by description, falling
		// back to raw ids if the lookup fails.
		EDynArray product_ids = new EDynArray(selection_list.get(1));
		EDynArray descs = new EDynArray();
		int selection = -1, primary_row = -1;
		int product_ct = product_ids.dcount(1);
		if (product_ct <= 0) return;
		if (product_ct == 1) {
			selection = 0;
		} else {
			try {
				descs = Tools.oconvs(product_ids.get(1), "TPRODUCT;X;1;1");
			} catch (SessionException se) {
				descs = new EDynArray(product_ids.get(1));
				// Exception logged below
				LOGGER.error("Error when trying to lookup Product Descriptions", se);
			}
			String sel_title = "Primary Selection for "+cust_part_no;
			MenuTableDialog dialog = new MenuTableDialog(this, sel_title, descs, product_ids);
			dialog.showDialog();
			selection = dialog.getSelectedRow();
		}
		// The dialog row is mapped back to a table row through selection_list. With no choice, the
		// first candidate becomes primary.
		if (selection >= 0) {
			String pn = product_ids.toString(1, selection+1);
			int idx = selection_list.locate(pn, 1, 1);
			primary_row = selection_list.toInt(2, idx);
		} else
			primary_row = selection_list.toInt(2, 1);
		// Exactly the chosen row gets "0", and every other row in duplicate_rows gets "1".
		// Choosing P2 in the example makes row 3 primary and row 0 secondary.
		int row = 0;
		for (int xref = 1; xref <= duplicate_rows.dcount(); xref++) {
			row = duplicate_rows.toInt(xref);
			if (primary_row == row) {
				entity_pn_table.setAdditionalData("Secondary", "0", row);
			} else {
				entity_pn_table.setAdditionalData("Secondary", "1", row);
			}
		}
	}

	/**  This method returns true if there either have been no data changes made, or if the user is OK with losing the changes.  **/
	public boolean windowCloseAllowed () {
		// Yes saves and closes only if the save succeeds, No discards the edits, and Cancel keeps
		// the window open. Any other result allows closing.
		if (data_changed && !isViewOnly()) {
			int ret_val = EclipseOptionPane.showSaveDialog("saveDialog", this);
			if (ret_val == EclipseOptionPane.YES_OPTION) {
				if (saveData())
					return true;
				data_changed = true;
				return false;
			}
			if (ret_val == EclipseOptionPane.NO_OPTION)
				return true;
			if (ret_val == EclipseOptionPane.CANCEL_OPTION)
				return false;
		}
		return true;
	}

	private boolean saveData () {
		// Rows are copied into save_array by position: 2 part number, 3 location, 4 min, 5 max, 6
		// level, 7 basis, 8 formula, 10 product, 11 to 14 PO, break, release and print override,
		// 15 comment, 16 line tax, 17 tax code, 18 cost code, 19 and 20 location-change data, 21
		// secondary flag, 22 substitutes.
		EDynArray out_array = entity_pn_table.getData();
		out_array = new EDynArray(Tools.trim(out_array, '\u00fe'));
		EDynArray save_array = new EDynArray();
		int count = out_array.dcount();
		int ctr = 1;
		// The loop runs to count-1, leaving out the last row of out_array. Rows without a product
		// are skipped, and ctr counts the rows actually kept.
		for (int i = 1; i < count; i++) {
			if (out_array.toString(i, PROD_DESC_COL+1, 1).equals(""))
				continue;

			save_array.set(ctr, 2, out_array.get(i, CUST_VEN_PN_COL+1, 1));
			save_array.set(ctr, 3, out_array.get(i, LOCATION_COL+1, 1));
			save_array.set(ctr, 4, out_array.get(i, MIN_COL+1, 1));
			save_array.set(ctr, 5, out_array.get(i, MAX_COL+1, 1));
			save_array.set(ctr, 6, out_array.get(i, LEVEL_COL+1, 1));
			save_array.set(ctr, 7, out_array.get(i, BASIS_COL+1, 1));
			save_array.set(ctr, 8, out_array.get(i, FORMULA_COL+1, 1));
			save_array.set(ctr, 10, out_array.get(i, PROD_DESC_COL+1, 1));
			save_array.set(ctr, 11, out_array.get(i, PO_COL+1, 1));
			save_array.set(ctr, 12, out_array.get(i, BREAK_POINT_COL+1, 1));
			save_array.set(ctr, 13, out_array.get(i, RELEASE_COL+1, 1));
			save_array.set(ctr, 14, out_array.get(i, PRT_OVRD_COL+1, 1));
			save_array.set(ctr, 15, out_array.get(i, COMMENT_COL+1, 1));
			save_array.set(ctr, 16, out_array.get(i, LINE_TAX_COL+1, 1));
			save_array.set(ctr, 17, out_array.get(i, TAX_CODE_COL+1, 1));
			save_array.set(ctr, 18, out_array.get(i, COST_CODE+1, 1));
			EDynArray subs_pns = entity_pn_table.getAdditionalData("SubsPNs", i-1);
			if (subs_pns == null)
				subs_pns = new EDynArray();
			save_array.set(ctr, 22, subs_pns);
			// The key is entity~part~location~product, with "~D" added for a secondary row, as
			// copyData builds it.
			String recordID = entity_id + "~" + save_array.get(ctr, 2)+ "~" + save_array.get(ctr, 3)+ "~" + save_array.get(ctr, 10);

				if(entity_pn_table.getAdditionalData("OLD_LOC", i-1) != null){
					save_array.set(ctr, 19, entity_pn_table.getAdditionalData("OLD_LOC", i-1));
				}
				if(entity_pn_table.getAdditionalData("UPD_ALL", i-1) != null){
					save_array.set(ctr, 20, entity_pn_table.getAdditionalData("UPD_ALL", i-1));
				}

				if (isSecondaryRow(i-1)) { // It is a secondary row!
					save_array.set(ctr, 21, "1");
					recordID += "~D";
				}

			// Checks stop at the first failing row and return false before any host call; the view
			// switches so the offending cell can be selected.
			if (save_array.toString(ctr, 2, 1).equals("")) {
			    EclipseOptionPane.showErrorMessage("MaintEnt EntPNMaint 1", this, "You must enter a customer part number or delete product from table.");
				view_manager.setView(0);
				entity_pn_table.selectCellAt(i-1, CUST_VEN_PN_COL);
				entity_pn_table.requestFocus();
				return false;
			}

			// Cell positions below are relative to the view that was set
			if (!save_array.toString(ctr, 7, 1).equals("") && save_array.toString(ctr, 8, 1).equals("")) {
			    EclipseOptionPane.showErrorMessage("MaintEnt EntPNMaint 18", this, "If you have a Basis selected, you must enter a Formula");
				view_manager.setView(1);
				entity_pn_table.selectCellAt(i-1, 4);
				entity_pn_table.requestFocus();
				return false;
			}
			if (save_array.toString(ctr, 7, 1).equals("") && !save_array.toString(ctr, 8, 1).equals("")) {
			    EclipseOptionPane.showErrorMessage("MaintEnt EntPNMaint 19", this, "If you have a Formula entered, you must select a Basis");
				view_manager.setView(1);
				entity_pn_table.selectCellAt(i-1, 3);
				entity_pn_table.requestFocus();
				return false;
			}
			// For example, min 10 with max 5 fails, while min 5 with max 5 passes.
			int min = Tools.uniInt(save_array.toString(ctr, 4, 1));
			int max = Tools.uniInt(save_array.toString(ctr, 5, 1));

			if(min > max)
			{
				EclipseOptionPane.showErrorMessage("MaintEnt EntPNMaint 20", this, "Maximum must be greater than the minimum.");
				view_manager.setView(0);
				entity_pn_table.selectCellAt(i-1, 3);
				entity_pn_table.requestFocus();
				return false;
			}

			// A key queued earlier but saved again is dropped from the queue. A part number
			// changed from X1 to X2 and back to X1 therefore keeps its record instead of deleting
			// it.
			int pos = delete_record_ids.locate(recordID, 1);
			if(pos > 0)
			{
				delete_record_ids.delete(pos);
			}
			// The row's EclipseIDs becomes the key just saved, so a later change queues this key.
			entity_pn_table.setAdditionalData("EclipseIDs", recordID, i-1);
			ctr++;
		}
		// data_changed is cleared before the host call. A failed call is logged, restores it and
		// skips the deletions.
		data_changed = false;
		try {
			EclipseSubroutine e_sub =
				new EclipseSubroutine("JAVA.ENTITY.PN.EDIT", 2);
			e_sub.setArg(0, entity_id);
			e_sub.setArg(1, save_array);
			e_sub.call();
		} catch (Exception e) {
			// Exception logged below
			LOGGER.error("Failed to complete subroutine call to JAVA.ENTITY.PN.EDIT", e);
			data_changed = true;
			return false;
		}

		// Deletions run only after the edit call succeeded; the queue then starts empty.
		this.deleteRecord(delete_record_ids);
		delete_record_ids = new EDynArray();
		return true;
	}

	public String getEntityID () {
		return entity_id;
	}

	/** Returns true if the specified content pane is the same as this content pane.
	 *  @param o the may be equal to this content pane.
	 *  @return returns true if the specified content pane is equal to this content pane.
	 *
	 **/
	public boolean contentEquals (Object o) {
		// Two screens count as equal when they show the same entity with the same view-only state.
		if (o instanceof EntityPNMaint) {
			EntityPNMaint ep = (EntityPNMaint)o;
			if (entity_id.equals(ep.getEntityID()) && this.isViewOnly()==ep.isViewOnly())
				return true;
		}
		return false;
	}

	public boolean isViewOnly () {
		return view_only;
	}

	private EDynArray row_information = null;
	/**
	 * Record keys waiting to be deleted on the next successful save; duplicates are avoided
	 * through the locate checks.
	 */
	private EDynArray delete_record_ids;
	/**
	 * Per-row lists from the host, in row order, attached as Priceline, Secondary, SubsPNs and
	 * EclipseIDs.
	 */
	private EDynArray pricelines;
	private EDynArray duplicate_cpns;
	private EDynArray subs_pns;
	private EDynArray eclipse_ids;
	private EclipseStatusBar status_bar;
	/**
	 * Set by edits and cleared just before the save call; it decides whether closing or switching
	 * entity asks to save.
	 */
	private boolean data_changed = false;
	private DefaultViewManager view_manager;
	private DataValidation basisvalidation;
	private DataValidation print_ovrd_validation;
	private JLabel bar_entity_label;
	private int level;
	/**
	 * Last row whose validation lists were loaded; -1 forces a reload.
	 */
	private int sv_row = -1;
	/**
	 * Zero-based eclipse_ids position found for the edit being handled under select criteria.
	 */
	private int acttrow;
	/**
	 * Cached field 7 of the ENTITY record, read on the first "!" part number.
	 */
	private EDynArray entity_type;
	private EMenuItem mnuDeleteAll;
	private boolean duplicates_allowed = false;
	/**
	 * True when sel_crit_del_eid should replace the row's key in the next markRecordForDeletion
	 * call.
	 */
	private boolean del_row_flag = false;

	/**
	 * Model column indexes, also used to address data fields as constant plus 1.
	 */
	private static final int PROD_DESC_COL    = 0;
	private static final int CUST_VEN_PN_COL  = 1;
	private static final int LOCATION_COL     = 2;
	private static final int MIN_COL     	  = 3;
	private static final int MAX_COL    	  = 4;
	private static final int LEVEL_COL    	  = 5;
	private static final int BASIS_COL    	  = 6;
	private static final int FORMULA_COL      = 7;
	private static final int COMMENT_COL      = 8;
	private static final int PO_COL      	  = 9;
	private static final int BREAK_POINT_COL  = 10;
	private static final int RELEASE_COL      = 11;
	private static final int PRT_OVRD_COL     = 12;
	private static final int LINE_TAX_COL     = 13;
	private static final int TAX_CODE_COL     = 14;
	private static final int COST_CODE     	  = 15;

	private static final Logger LOGGER = Logger.getLogger(EntityPNMaint.class);

	// Instance variables declaration

	private String entity_id;
	private String entity_name;
	private String alt_entity_id;
	private String alt_entity_name;
	private InputField entity_field;
	private InputField alt_entity_field;
	private Validation alt_entity_validation;
	private boolean customer_flag;
	private EclipseTable entity_pn_table;
	private String screen_title;
	private String mode;
	/**
	 * bt_cn comes from the host load; sel_crit holds the active criteria string; sel_crit_del_eid
	 * holds the key chosen for a filtered deletion.
	 */
	private String bt_cn, sel_crit, sel_crit_del_eid;

// COPY SUB-CLASS //////////////////////////////////////////////////////////////////////////////////

	/**
	 * This class is used to invoke a dialog allowing a user to select an entity to
	 * which information should be copied, and to provide a few basic options regarding
	 * the specific copy.
	 */
	public class CopyEntityDialog extends ContentPane {



		public CopyEntityDialog() {
			// The dialog title is passed to ContentPane.
			super("Copy Part Numbers");
		}

		public void initContent() {
			JPanel p = new JPanel(new GridBagLayout());
			GridBagConstraints gc = Tools.createConstraints();
			gc.gridx = 0; gc.weightx = 0.0; gc.gridy = 0;
			String msg = "Copy To Vendor";
			// This field belongs to the dialog and hides the screen's entity_field inside this
			// class. It validates vendors unless the screen's customer_flag selects customers.
			entity_field = new InputField("entity",
								new VendorValidation(),
								-1, true);
			entity_field.setPreferredWidth(25);
			if (customer_flag) {
				msg = "Copy To Customer";
				entity_field.setValidation(new CustomerValidation());
			}


			// The button group lets at most one box be selected; copy_current starts selected.
			copy_current = new EclipseCheckBox("copy current", "Copy Current Item", true);
			copy_all = new EclipseCheckBox("copy all", "Copy All Items");
			ButtonGroup bg = new ButtonGroup();
			bg.add(copy_current); bg.add(copy_all);

			p.add(new JLabel(msg), gc);
			gc.gridx++; gc.weightx = 1.0;
			p.add(entity_field, gc);
			gc.gridx = 0; gc.weightx = 0.0;
			gc.gridy++;
			p.add(copy_current, gc);
			gc.gridx++;
			p.add(copy_all, gc);

			JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
			bp.add(new EButton("OK", "OK", 'O', this));
			bp.add(new EButton("Cancel", "Cancel", 'C', this));
			setLayout(new BorderLayout());
			add(p, BorderLayout.NORTH);
			add(bp, BorderLayout.SOUTH);
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("OK")) {
				// OK with no entity beeps and keeps the dialog open. Cancel returns "", which
				// copyData treats as not OK.
				if (entity_field.getID().equals("")){
					Toolkit.getDefaultToolkit().beep();
					entity_field.requestFocus();
					return;
				}
				setReturnValue("OK");
				closeWindow();
			}
			else if (e.getActionCommand().equals("Cancel")) {
				setReturnValue("");
				closeWindow();
			}
		}

		public String getEntity() {
			return entity_field.getID();
		}

		public String getSelectedCopyOption() {
			// "A" copies all rows; anything else, including no box selected, means "C", the
			// current row.
			if (copy_all.isSelected())
				return "A";
			return "C";
		}

		private InputField entity_field;
		private EclipseCheckBox copy_current;
		private EclipseCheckBox copy_all;
	}

	public class DocumentDropTargetListener implements DropTargetListener {

		public void dragEnter (DropTargetDragEvent dtde) { }
		public void dragExit (DropTargetEvent dte) { }
		public void dragOver (DropTargetDragEvent dtde) {
			// Offers link drops while dragging over the frame.
			dtde.acceptDrag(DnDConstants.ACTION_LINK);
		}
		public void drop (DropTargetDropEvent dtde) {
			// Only drops whose source allows linking are handled; anything else is rejected.
			if ((dtde.getSourceActions() & DnDConstants.ACTION_LINK) != 0 ) {
				dtde.acceptDrop(DnDConstants.ACTION_LINK);
				Transferable transferable = dtde.getTransferable();
				DataFlavor flavors[] = dtde.getCurrentDataFlavors();
				for (int i = 0; i < flavors.length; i++) {
					DataFlavor flavor = flavors[i];
					try {
						if (!flavor.equals(DataFlavor.javaFileListFlavor))
							continue;
						// Only the first file of a file list is used; a file starts the Excel
						// import with its path, and a directory is refused with an error.
						List file_list = (List)transferable.getTransferData(flavor);
						File file = (File)file_list.get(0);
						if (!file.isDirectory()) {
							dtde.dropComplete(true);
							excelImport(file.getAbsolutePath());
						} else {
							dtde.dropComplete(false);
							EclipseOptionPane.showErrorMessage("MaintEnt EntPNMaint 21", EntityPNMaint.this, "Cannot process a directory !");
							return;
						}
					} catch (Exception ex) {
						// Exception logged below
						LOGGER.error("Failed to drag and drop file.", ex);
					}
				}
				dtde.dropComplete(false);
			} else {
				dtde.rejectDrop();
			}
		}
		public void dropActionChanged (DropTargetDragEvent dtde) {	}
	}
}
