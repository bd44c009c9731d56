/*
 * Edits one entity's branch and territory attribute overrides in a three-column table of branch,
 * attribute and value. initContent must run before frameOpened, because it builds the table and
 * the attribute validation that frameOpened fills from the ENTITY.BR.MAINT.GET.DATA subroutine.
 * Row selection and attribute edits call updateRowValidation, which takes the value rules and the
 * expand menu state from the attribute catalogue held in entc. Edits and row deletions set the
 * changed flag. Save, or the prompt on close, sends each row that has a branch to
 * ENTITY.BR.MAINT.UPD, and only a reply with no error text clears the flag.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EntityBranchMaint extends ContentPane implements ActionListener,
		ListSelectionListener, TableInputChangeListener, TableRowListener {

	private EclipseTable table;

	private String cat_file;

	/**
	 * Attribute catalogue from the load subroutine, indexed by catalogue position: row 1 names,
	 * row 2 attribute numbers, row 4 the "M" marker, row 5 validation string, row 6 conversion. It
	 * stays null until frameOpened runs.
	 */
	private EDynArray entc;

	/**
	 * Override rows from the load subroutine: attribute 2 is the branch shown, 3 the branch id, 4
	 * the attribute number and 5 the stored value.
	 */
	private EDynArray infos;

	private Entity entity;

	private DataValidation attb_validation;

	private Validation value_validation;

	/**
	 * Options-menu twin of field_item in the table popup; updateRowValidation enables both
	 * together, only for attributes marked "M".
	 */
	private EMenuItem expand_item;

	private TextAreaInput expand_field;

	private EclipseTableColumn value_column;

	private EMenuItem field_item;

	/**
	 * Set by edits, expansions and row deletions, cleared only by a save with no error text, and
	 * read by windowCloseAllowed.
	 */
	private boolean changed;

	public EntityBranchMaint(Entity entity, String category_file) {
		this(entity, category_file, false);
	}

	public EntityBranchMaint(Entity entity, String category_file, boolean isViewOnly) {
		this.entity = entity;
		cat_file = category_file;
		setViewOnly(isViewOnly);
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit")){
			closeWindow();
		}
		else if (cmd.equals("Expand Field")){
			expandField();
		}
		else if (cmd.equals("Find")){
			table.doSearch(0);
		}
		else if (cmd.equals("Save")){
			update();
		}
	}

	/**
	 * Packs each table row with a branch id into five columns: group key, branch shown, branch id,
	 * attribute and raised value. A display starting with "*" marks a territory. For id "10",
	 * display "*EAST" and attribute "25" the row becomes "T10~25", "EAST", "10", "25". Without the
	 * star it becomes "B10~25", "10", "10", "25".
	 */
	private void update() {
		EDynArray data = table.getData();
		EDynArray upd_data = new EDynArray();
		int ct = data.dcount();
		// Counts only the rows kept, so skipped blank-branch rows leave no gaps in upd_data.
		int line = 1;
		for (int i = 1; i <= ct; i++){
			if (data.equals(i, 1, 1, "")){
				continue;
			}
			String br_id = data.raiseString(i, 1, 1, 1);
			String brs = data.toString(i, 1, 2);
			String flag = "B";
			String attb = data.toString(i, 2, 1);
			String value = data.toString(i, 3, 1);
			value = Tools.raise(value);
			if (brs.equals("") || brs.charAt(0) != '*'){
				brs = br_id;
			}
			else {
				brs = brs.substring(1);
				flag = "T";
			}
			String group_id = flag + br_id + "~" + attb;
			upd_data.set(line, 1, group_id);
			upd_data.set(line, 2, brs);
			upd_data.set(line, 3, br_id);
			upd_data.set(line, 4, attb);
			upd_data.set(line, 5, value);
			line++;
		}
		try {
			EclipseSubroutine sbr = new EclipseSubroutine(
					"ENTITY.BR.MAINT.UPD", 5);
			sbr.setArg(0, entity.getID());
			sbr.setArg(1, upd_data);
			sbr.call();
			String err = sbr.getArg(2);
			if (!err.equals("")){
				EclipseOptionPane.showErrorMessage("MaintEnt EntBrMaint 1", this, err);
			}
			else {
				// windowCloseAllowed reads this flag right after calling update to tell whether
				// the save worked.
				changed = false;
			}
		}
		catch (Exception e) {
			LOGGER.error("Failed to call subroutine ENTITY.BR.MAINT.UPD", e);
			EclipseOptionPane.showErrorMessage("MaintEnt EntBrMaint 1", this,
					"Unable to save changes: " + e.getMessage());
		}
	}

	/**
	 * Opens the selected row's value in a multi-line editor, passing the id raised twice. Field 2
	 * of the dialog result is lowered back into the value column, and the row counts as changed
	 * even if the text is the same.
	 */
	private void expandField() {
		if (expand_field == null){
			expand_field = new TextAreaInput("expandFieldInput", 4, 35);
		}
		int row = table.getSelectedRow();
		String id = table.getIDValueAt(row, 2);
		expand_field.setID(Tools.raise(Tools.raise(id)));
		EDynArray exp_data = EclipseOptionPane.showInputDialog("MaintEnt EntBrMaint 2", 
				this, "", expand_field, table
						.getDisplayValueAt(row, 1), false);
		id = exp_data.lowerString(1, 2);
		table.setValueAtAbsolute(id, row, 2);
		changed = true;
	}

	@Override
	public boolean windowCloseAllowed() {
		if (changed){
			int ret_val = EclipseOptionPane.showSaveDialog("saveDialog", this);
			if (ret_val == EclipseOptionPane.YES_OPTION){
				update();
				// A failed save leaves changed set, so the window stays open.
				return !changed;
			}
			else if (ret_val == EclipseOptionPane.NO_OPTION){
				return true;
			}
			else {
				// Any other answer, such as cancel, keeps the window open.
				return false;
			}
		}
		return true;
	}

	@Override
	public void tableRowChanged(TableRowEvent ev) {
		// Only deletions are tracked here; cell edits are tracked in inputValueChanged.
		if (ev.getType() == TableRowEvent.ROW_DELETED){
			changed = true;
		}
	}

	/**
	 * A branch or attribute edit that repeats a pair already used on another row is undone: the
	 * old id and display are restored, and the method returns before changed is set. Rows are
	 * indexed from 0 here, so the message shows i + 1.
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent ev) {
		int row = ev.getRow();
		int col = ev.getColumn();
		String line_br = table.getIDValueAt(row, 0);
		String line_attb = table.getIDValueAt(row, 1);
		EDynArray data = table.getData();
		int ct = data.dcount();
		if (col == 0 || col == 1){
			for (int i = 0; i < ct; i++){
				if (i == row){
					continue;
				}
				if (table.getIDValueAt(i, 0).equals(line_br) && table.getIDValueAt(i, 1).equals(line_attb)){
					EclipseOptionPane.showErrorMessage("MaintEnt EntBrMaint 3", this, 
							"This assigment already exists on line # " + (i + 1));
					table.setIDValueAt(ev.getOldID(), row, col, false);
					table.setDisplayValueAt(ev.getOldDisplayString(), row, col, false);
					return;
				}
			}
		}
		if (col == 0){
			String disp = ev.getNewDisplayString();
			String id = ev.getNewID();
			// A branch whose id differs from its shown name gets a "*" display prefix, which
			// update reads as a territory.
			if (!id.equals(disp)){
				table.setDisplayValueAt("*" + disp, row, col, false);
			}
		}
		if (col == 1){
			// A new attribute clears the old value, because the value's conversion and validation
			// belong to the previous attribute.
			table.setValueAtAbsolute("", row, 2, false);
			updateRowValidation();
		}
		changed = true;
	}

	@Override
	public void frameOpened(EclipseFrameEvent ev) {
		try {
			EclipseSubroutine sbr = new EclipseSubroutine(
					"ENTITY.BR.MAINT.GET.DATA", 6);
			sbr.setArg(0, entity.getID());
			sbr.setArg(1, cat_file);
			sbr.call();
			// entc is loaded first, because the attribute validation and each row's lookup depend
			// on it.
			entc = new EDynArray(sbr.getArg(2));
			attb_validation.setDataList(entc.get(2), entc.get(1));
			infos = new EDynArray(sbr.getArg(3));
			String err = sbr.getArg(4);
			if (!err.equals("")){
				EclipseOptionPane.showErrorMessage("MaintEnt EntBrMaint 4", this, err);
			}
			int ct = infos.dcount();
			EDynArray table_data = new EDynArray();
			for (int i = 1; i <= ct; i++){
				// An attribute missing from the catalogue falls back to position 0.
				int x = Tools.locate(infos.get(i, 4), entc.get(2), 1, 0);
				if (x < 0){
					x = 0;
				}
				String cat_name = entc.toString(1, x);
				String attb_num = infos.toString(i, 4);
				String value;
				String tmp = Tools.oconv(infos.get(i, 5), entc.get(6, x));
				// Attributes marked "M" get the lowered converted value; others get the raw value
				// and its converted form joined by (char) 252.
				if (entc.equals(4, x, "M")){
					value = Tools.lower(tmp);
				}
				else {
					value = infos.toString(i, 5)
							+ (char) 252
							+ Tools.oconv(infos.get(i, 5), entc.get(6, x));
				}
				String stat = "";
				// The branch is shown with "*" when attribute 2 differs from the branch id in
				// attribute 3; update strips the star again and sends the row as a territory.
				if (infos.equals(i, 2, infos.get(i, 3))){
					stat = "";
				}
				else {
					stat = "*";
				}
				String br = stat + infos.toString(i, 2);

				table_data.set(i, 1, 1, infos.get(i, 3).lower(1));
				table_data.set(i, 1, 2, br);
				table_data.set(i, 2, 1, attb_num);
				table_data.set(i, 2, 2, cat_name);
				table_data.set(i, 3, value);
				updateRowValidation();
			}
			table.setData(table_data);
		}
		catch (Exception e) {
			LOGGER.error("Failed to call subroutine ENTITY.BR.MAINT.GET.DATA", e);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent ev) {
		// Selection events that arrive before the catalogue loads are ignored, because
		// updateRowValidation reads entc.
		if (entc == null)
			return;
		if (ev.getValueIsAdjusting())
			return;
		updateRowValidation();
	}

	/**
	 * Works on the selected row only; with no selection (row -1) nothing changes.
	 */
	private void updateRowValidation() {
		int row = table.getSelectedRow();
		if (row >= 0){
			String attb = table.getIDValueAt(row, 1);
			if (attb.equals("")){
				// A value can be entered only after an attribute is chosen.
				value_column.setEditable(false);
			}
			else {
				value_column.setEditable(true);
			}
			int x = Tools.locate(attb, entc.get(2), 1, 0);
			if (x < 0){
				x = 0;
			}
			String verf = entc.toString(5, x);
			String conv = entc.toString(6, x);
			String plen = entc.toString(4, x);
			if (plen.equals("M")){
				expand_item.setEnabled(true);
				field_item.setEnabled(true);
			}
			else {
				expand_item.setEnabled(false);
				field_item.setEnabled(false);
			}
			value_validation.setConversion(conv);
			value_validation.setValidationString(verf);
		}
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		// expand_item is created here, so these menus must be built before updateRowValidation can
		// enable it.
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addSeparator();
		menus[0].addItem("Save",KeyEvent.VK_F4 , 0, this,true,false);
		menus[0].addSeparator();
		menus[0].addItem("Exit",KeyEvent.VK_F9 , 0, this);
		menus[1] = new EMenu("Options", 'o');
		expand_item = new EMenuItem("Expand Field");
		expand_item.setMnemonic('f');
		expand_item.setEnabled(false);
		expand_item.addActionListener(this);
		menus[1].add(expand_item);
		return menus;
	}

	private JPanel createTopPanel() {
		InputField ent_field = new InputField("",null,-1,true);
		ent_field.setEditable(false);
		ent_field.setDisplayString(entity.getField(Entity.NAME).toString(1, 1));
		InputPanel pan = new InputPanel();
		pan.add("Entity", ent_field);
		return pan;
	}

	private Container createCenterPanel() {
		EclipseTableColumn [] cols = new EclipseTableColumn[3];
		// Column 0 holds the branch, 1 the attribute and 2 the value; the other methods address
		// columns by these indexes.
		cols[0] = TableColumnFactory.createBranchColumn("Branch/Terr", true, 12, 2, false, 12, -1, -1, false);
		attb_validation = new DataValidation();
		cols[1] = TableColumnFactory.createInputTableColumn("Attribute", attb_validation, 20, false, false, true, 30);
		value_validation = new Validation();
		value_column = TableColumnFactory.createInputTableColumn("Value", value_validation, -1, true, true, true, 30);
		cols[2] = value_column;
		table = new EclipseTable(cols);	
		table.getSelectionModel().addListSelectionListener(this);
		table.addTableInputChangeListener(this);
		table.setGraphEnabled(false);
		table.setSaveEnabled(false);
		table.setVisibleRowCount(9);
		table.setEnterToTabMap();
		table.addTableRowListener(this);
		addViewOnlyComponent(table);
		
		EMenuItem [] items = new EMenuItem [1];
		field_item = new EMenuItem("Expand Field");
		field_item.setParentPane(this);
		field_item.addActionListener(this);
		items[0] = field_item;
		table.setPopupMenuItems(items);
		
		return table.getScrollContainer();
	}

	private JPanel createStatusBar() {
		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add(new JLabel("Entity : " + entity.getID()), 10, 1.0D);
		sbar.add(getViewOnlyLabel(),10);
		return sbar;
	}

	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		add(createTopPanel(), "North");
		add(createCenterPanel(), "Center");
		add(createStatusBar(), "South");
		pack();
		setTitle("Branch Specific Overrides - " + entity.getField(Entity.NAME).toString(1, 1));
	}

	private static final Logger LOGGER = Logger.getLogger(EntityBranchMaint.class);
}
