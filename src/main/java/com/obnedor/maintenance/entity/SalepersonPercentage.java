/*
 * Edits how a customer's commission is split among salespeople, using one table for inside and one
 * for outside salespeople, where each row holds a branch, commission group, salesperson and
 * percentage. On open, display fills each table from the entity's COMM_TYPES, COMM_SLSMN and
 * COMM_PCTS fields, or seeds it with the matching default salesperson. Edits mark the source table
 * as changed and reject a salesperson entered twice in one table. saveData writes the three fields
 * back only after checkPcts passes for both tabs, and getReturnValue then reports "save".
 */
package com.obnedor.maintenance.entity;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.sales.SOESalespersonPercent;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;

/**
 * Salesperson Comission Percentage
 */
public class SalepersonPercentage extends SOESalespersonPercent {

	private static final long serialVersionUID = 5880592352451813516L;
	/**
	 * Customer record that display reads and saveData writes; its ID is shown in the status bar.
	 */
	private Entity entity;
	/**
	 * Set by display to "I" or "O" for the tab being loaded.
	 */
	private String in_out;
	/**
	 * Set only once both percentage checks in saveData have passed; getReturnValue turns it into
	 * "save".
	 */
	private boolean changed_flag;
	private JLabel cus_label;
	/**
	 * 0 selects the Inside tab and 1 selects the Outside tab.
	 */
	private int init_tab_index = 0;
	private String init_message;


	/**
	 * initComponents must run before the label and setViewOnly calls, because they use the tables
	 * and the status bar label it creates. Any init_tab other than "O" opens the Inside tab, and
	 * neither init_tab nor init_msg may be null, since equals is called on both.
	 */
	public SalepersonPercentage(final Entity e, boolean vonly, String init_msg, String init_tab) {
		super(vonly);
		initComponents();
		setTitle("Salesperson Split Commission Percentages");
		entity = e;
		setViewOnly(vonly);
		cus_label.setText(entity.getID());
		if (init_tab.equals("O")) {
			init_tab_index = 1;
		}
		init_message = init_msg;
	}

	@Override
	public void frameOpened(final EclipseFrameEvent e) {
		// Both tabs are filled before the chosen one is selected, so switching tabs later shows
		// loaded data.
		display(0);
		display(1);
		tabs.setSelectedIndex(init_tab_index);
		if (!init_message.equals("")) {
			showMessage(init_message);
		}
		if (init_tab_index == 0) {
			inside_table.requestFocus();
		} else {
			outside_table.requestFocus();
		}
	}

	@Override
	protected void initComponents() {
		tabs = new EclipseTabbedPane();
		inside_table = createTable();
		outside_table = createTable();
		writer_table = createTable();
		final TabPanel insidePanel = new TabPanel(this);
		final TabPanel outsidePanel = new TabPanel(this);
		setLayout(new BorderLayout());
		insidePanel.add(inside_table.getScrollContainer(), BorderLayout.CENTER);
		outsidePanel.add(outside_table.getScrollContainer(), BorderLayout.CENTER);
		tabs.addTab("Inside", insidePanel, KeyEvent.VK_I);
		tabs.addTab("Outside", outsidePanel, KeyEvent.VK_O);
		tabs.addChangeListener(this);
		final EclipseStatusBar sb = createStatusBar();
		menus = createMenus();
		add(tabs, BorderLayout.CENTER);
		add(sb, BorderLayout.SOUTH);
		tabbedPaneCreated = true;
	}

	@Override
	public void setViewOnly(final boolean vonly) {
		inside_table.setEnabled(!vonly);
		outside_table.setEnabled(!vonly);
		view_only_label.setText(vonly ? "View Only" : "");
	}

	@Override
	protected EclipseStatusBar createStatusBar() {
		cus_label = new JLabel();
		view_only_label = new JLabel();
		view_only_label.setForeground(Color.red);
		final EclipseStatusBar result = new EclipseStatusBar();
		result.add("Customer  : ", cus_label, 20, 1.0);
		result.add(view_only_label, 10, 1.0);
		return result;
	}

	@Override
	protected void saveData() {
		int per, index;
		String default_person, br, group, name;
		// Both tabs are checked, so an unbalanced split on either tab is not saved.
		if (!checkPcts(0) || !checkPcts(1)) {
			return;
		}
		changed_flag = true;
		EDynArray types = new EDynArray();
		EDynArray salesmen = new EDynArray();
		EDynArray percent = new EDynArray();

		// Position 1 of types, percent and salesmen is inside and position 2 is outside, until
		// empty types are deleted below.
		types.set(1, 1, "I");
		types.set(1, 2, "O");

		// index counts only kept rows, so rows with a zero or blank percentage leave no gaps; for
		// example, percentages 5000, 0, 5000 are stored at positions 1 and 2.
		index = 1;
		// Covers every row of the inside table, like the outside loop below.
		for (int j = 0; j < inside_table.getRowCount(); j++) {
			per = Tools.uniInt(inside_table.getIDValueAt(j, 3));
			if (per > 0) {
				percent.set(1, 1, index, "" + per);
				name = inside_table.getDisplayValueAt(j, 2);
				br = inside_table.getDisplayValueAt(j, 0);
				group = inside_table.getDisplayValueAt(j, 1);
				EDynArray comm_info = new EDynArray();
				comm_info.set(1, name);
				comm_info.set(2, br);
				comm_info.set(3, group);
				// Lowering nests name, branch and group inside this salesperson's single value,
				// and display reads them back as sub-values 1 to 3.
				salesmen.set(1, index, comm_info.lower(2));
				index++;
			}
		}
		index = 1;
		for (int j = 0; j < outside_table.getRowCount(); j++) {
			per = Tools.uniInt(outside_table.getIDValueAt(j, 3));
			if (per > 0) {
				percent.set(1, 2, index, "" + per);
				name = outside_table.getDisplayValueAt(j, 2);
				br = outside_table.getDisplayValueAt(j, 0);
				group = outside_table.getDisplayValueAt(j, 1);
				EDynArray comm_info = new EDynArray();
				comm_info.set(1, name);
				comm_info.set(2, br);
				comm_info.set(3, group);
				salesmen.set(2, index, comm_info.lower(2));
				index++;
			}
		}

		// Walking from 2 down to 1 means deleting the outside entry never shifts the inside entry
		// that is still to be checked. A type is dropped when its first salesperson is blank, or
		// when it holds one salesperson who is the default, such as the default inside salesperson
		// alone at 10000; if only inside is dropped, outside moves to position 1.
		for (int type = 2; type >= 1; type--) {
			if (type == 1) {
				default_person = getDefaultSalesman("I").toString();
			} else {
				default_person = getDefaultSalesman("O").toString();
			}
			int num_salesman = Tools.dcount(salesmen.get(type), (char) 253);
			if ((num_salesman < 2 && salesmen.get(type, 1, 1).toString().equals(default_person)) || salesmen.get(type, 1, 1).toString().equals("")) {
				types.delete(1, type);
				percent.delete(1, type);
				salesmen.delete(type);
			}
		}
		entity.setField(Entity.COMM_TYPES, types.toString());
		// Lowered by one level here and raised by one level again in display.
		entity.setField(Entity.COMM_SLSMN, salesmen.lower(1).toString());
		entity.setField(Entity.COMM_PCTS, percent);
	}

	@Override
	protected boolean checkPcts(final int tab) {
		EDynArray data;
		switch (tab) {
		case 0:
			data = inside_table.getData();
			break;
		case 1:
			data = outside_table.getData();
			break;
		default:
			throw new IllegalArgumentException("Invalid tab number");
		}
		// Percentages are summed per branch and group pair, and a row counts when its branch,
		// group or salesperson is filled.
		HashMap<String, Integer> map = new HashMap<>();
		int ct = data.dcount();
		for (int line = 1; line <= ct; line++) {
			if (!data.toString(line, 1, 1).equals("") || !data.toString(line, 2, 1).equals("") || !data.toString(line, 3, 1).equals("")) {
				String branch = data.toString(line, 1, 1);
				String group = data.toString(line, 2, 1);
				final String key = branch + "," + group;
				if (map.containsKey(key)) {
					final Integer percent = map.get(key);
					map.put(key, new Integer(percent.intValue() + data.toInt(line, 4, 1)));
				} else {
					map.put(key, new Integer(data.toInt(line, 4, 1)));
				}
			}
		}
		final Set keys = map.keySet();
		for (final Iterator iter = keys.iterator(); iter.hasNext();) {
			final String group = (String) iter.next();
			final Integer percent = map.get(group);
			// Each pair must total exactly 10000, which the message reports as 100. For example,
			// 6000 plus 4000 for one pair passes, while 6000 alone fails and stops the check at
			// that pair.
			if (percent.intValue() != 10000) {
				EclipseOptionPane.showErrorMessage("checkPcts", this, "Percentages for branch group: '" + group + "' do not add up to 100");
				return false;
			}
		}
		return true;
	}

	/**
	 * Creation of the client side tables
	 * 
	 * @return the completed table
	 */
	@Override
	protected EclipseTable createTable() {
		// The column order fixes the indices used by saveData, inputValueChanged and display: 0 is
		// branch, 1 is commission group, 2 is salesperson and 3 is percentage.
		EclipseTableColumn cols[] = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createBranchColumn("Branch", true, 10, false, false, 10, true);
		cols[1] = TableColumnFactory.createInputTableColumn("CommGrp", new ControlValidation("VALID.COMM.GRPS"), 25, false, false, 25);
		cols[2] = TableColumnFactory.createInputTableColumn("Salesperson", new Validation("S:VERF.SALESMAN", "MCU"), 25, false, false, 25);
		cols[3] = TableColumnFactory.createNumberColumn("Percentage", 2, 2, true, 15);
		EclipseTable result = new EclipseTable(cols, true, true, false);
		result.getModel().addTableModelListener(this);
		result.addTableInputChangeListener(this);
		result.setEnterToTabMap();
		return result;
	}

	@Override
	public void inputValueChanged(final TableInputChangeEvent e) {
		EclipseTable tbl;
		// The source model picks the table and its changed flag; any source other than the writer
		// or inside model is treated as the outside table.
		Object src = e.getSource();
		if (src.equals(writer_table.getModel())) {
			writer_changed = true;
			tbl = writer_table;
		} else if (src.equals(inside_table.getModel())) {
			inside_changed = true;
			tbl = inside_table;
		} else {
			outside_changed = true;
			tbl = outside_table;
		}
		switch (e.getColumn()) {
		case 2: // person
			String id = e.getNewID();
			int row = e.getRow();
			int ct = tbl.getRowCount();
			// A non-blank salesperson already present on another row is rejected: the cell is
			// cleared and reopened for editing, and the break stops at the first duplicate, while
			// a blank ID is never flagged.
			for (int i = 0; i < ct; i++) {
				if (i != row && (id.equals((tbl.getIDValueAt(i, 2)).toString()))) {
					if (!id.equals("")) {
						EclipseOptionPane.showErrorMessage("inputValueChanged", this, "Only one entry per salesperson");
						tbl.setValueAtAbsolute("", row, 2, false);
						tbl.requestFocus();
						tbl.editCellAt(row, 2);
						break;
					}
				}
			}
			break;
		}
	}

	public void display(int tab) {
		if (tab == 0) {
			in_out = "I";
		}
		if (tab == 1) {
			in_out = "O";
		}
		EDynArray types = entity.getField(Entity.COMM_TYPES);
		// Raising undoes the lowering done in saveData, so each salesperson's sub-values are again
		// name, branch and group.
		EDynArray salesmen = ((entity.getField(Entity.COMM_SLSMN)).raise(1));
		EDynArray percent = entity.getField(Entity.COMM_PCTS);
		String name, br, group;
		int j, ct;
		int typePosition = Tools.locate(in_out, types, 1, 0);
		String data = "";
		// When the type is found, each salesperson becomes a row in the order branch, group, name,
		// percentage, and a blank percentage beside a filled salesperson is shown as 0.
		if (typePosition >= 0) {
			ct = Tools.dcount(salesmen.get(typePosition), (char) 253);
			for (j = 0; j < ct; j++) {
				name = (salesmen.toString(typePosition, j + 1, 1));
				br = (salesmen.toString(typePosition, j + 1, 2));
				group = (salesmen.toString(typePosition, j + 1, 3));
				data += br + (char) 253;
				data += group + (char) 253;
				data += name + (char) 253;
				String percentString = percent.toString(1, typePosition, j + 1);
				if (percentString.trim().equals("") && !salesmen.equals(typePosition, j + 1, "")) {
					percentString = "0";
				}
				data += percentString + (char) 254;
			}
		} else {
			// With no stored split for this type, the default salesperson gets one row with blank
			// branch and group at 10000, a full share.
			EDynArray default_salesperson = getDefaultSalesman(in_out);
			if (!default_salesperson.equals("")) {
				data = (char) 253 + "" + (char) 253 + default_salesperson.toString() + (char) 253 + "10000";
			}
		}
		// When nothing was built, the table keeps its current contents.
		if (!data.equals("")) {
			if (in_out.equals("O")) {
				outside_table.setData(new EDynArray(data));
			} else if (in_out.equals("I")) {
				inside_table.setData(new EDynArray(data));
			}
		}
	}

	/**
	 * Inside uses SALESMAN_IN and outside uses SALESPERSON; any other code falls back to the NAME
	 * field.
	 */
	public EDynArray getDefaultSalesman(String in_out) { 
		EDynArray default_salesman = new EDynArray();
		if (in_out.equals("I")) {
			default_salesman = entity.getField(Entity.SALESMAN_IN);
		} else if (in_out.equals("O")) {
			default_salesman = entity.getField(Entity.SALESPERSON);
		} else {
			default_salesman = entity.getField(Entity.NAME);
		}
		return default_salesman;
	}

	@Override
	public String getReturnValue() {
		if (changed_flag) {
			return "save";
		}
		return "";
	}

	public Entity getEntity() {
		return entity;
	}

}
