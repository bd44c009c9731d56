/*
 * Maintains the ordered list of customer IDs kept for one ship-via under the MISC.DATA key
 * "SHIPSEQ:" plus the ship-via. frameOpened loads every ship-via, asks the user to pick one in a
 * menu dialog and fills the table with initData. The OK button saves if needed, then asks for
 * another ship-via. Done saves unless view-only, then closes. A row is moved by cutting it with
 * the "Move To" popup item and pasting it with the same item after its label changes. Duplicate
 * and blank entries are removed while editing and again in saveData.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class CustomerDeliveryMaint extends ContentPane implements
		TableInputChangeListener, TableModelListener, ActionListener {

	private EclipseTable table;
	private EButton ok;
	private EButton cancel;
	private EButton clear_all;
	private EButton done;
	private boolean changed_flag;
	private String ship_via;
	private String cus_name;
	private EclipseTableColumn[] col;
	private MenuTableDialog menu_dialog;
	private EDynArray d_list;
	private EMenuItem move_menu;

	private EDynArray copy_val;

	/**
	 * Constructor for CustomerDeliveryMaint.
	 */
	public CustomerDeliveryMaint() {
		// The default instance has no ship-via or customer name and is view-only.
		this("", "", true);
	}

	public CustomerDeliveryMaint(String s_via, String c_name, boolean view_only) {
		super();
		ship_via = s_via;
		cus_name = c_name;
		this.view_only = view_only;
	}

	public void initContent() {
		createTable();

		JTextField cus_name_field = new JTextField(cus_name, 25);
		
		if(view_only) {
			cus_name_field.setText(cus_name + "  *View Only*");
		}
		cus_name_field.setEditable(false); 
		
		JPanel p = new JPanel(new FlowLayout());
		p.add(new JLabel("Customer Name "));
		p.add(cus_name_field);

		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);

		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createButtons(), BorderLayout.SOUTH);
	}

	/**
	 * @see com.obnedor.ContentPane#getTitle()
	 */
	public String getTitle() {
		return "Customer Delivery Maintenance";
	}

	/**
	 * Method createTable.
	 */
	private void createTable() {

		col = new EclipseTableColumn[1];

		col[0] = TableColumnFactory.createInputTableColumn("Ship Via ",
				new CustomerValidation(), 20, true, false, true, 20);

		table = new EclipseTable(col);
		
		move_menu = new EMenuItem("Move To");
		move_menu.setParentPane(this);
		move_menu.addActionListener(this);
		EMenuItem[] menus = { move_menu };
		table.setPopupMenuItems(menus);

		table.addTableInputChangeListener(this);

		// Only an editable pane listens for row deletions, which set the changed flag in
		// tableChanged.
		if (!view_only)
			table.getModel().addTableModelListener(this);

		table.setVisibleRowCount(8);
		addViewOnlyComponent(table);

	}

	/**
	 * Method createButtons.
	 * 
	 * @return JPanel
	 */
	private JPanel createButtons() {
		ok = new EButton("", "OK");
		ok.setMnemonic('O');
		ok.addActionListener(this);
	
		cancel = new EButton("", "Cancel");
		cancel.setMnemonic('C');
		
		clear_all = new EButton("", "Clear All");
		clear_all.setMnemonic('A');

		cancel.addActionListener(this);
		clear_all.addActionListener(this);

		addViewOnlyComponent(clear_all);
		
		
		done = new EButton("", "Done");
		done.setMnemonic('D');
		done.addActionListener(this);

		Dimension d = clear_all.getPreferredSize();
		int w = (int) d.getWidth();
		int h = (int) d.getHeight();

		// All four buttons take Clear All's preferred width and that height less 3 pixels, so they
		// line up at the same size.
		clear_all.setPreferredSize(new Dimension(w, h - 3));
		ok.setPreferredSize(clear_all.getPreferredSize());
		done.setPreferredSize(clear_all.getPreferredSize());
		cancel.setPreferredSize(clear_all.getPreferredSize());

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		p.add(ok);
		p.add(cancel);
		p.add(done);
		p.add(clear_all);

		return p;
	}
	
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource().equals(ok)) {
			// The current list is saved only if something changed, then the table is emptied
			// before the next ship-via is loaded into it.
			if (changed_flag)
				saveData();

			table.clearTable();

			menu_dialog.showDialog();

			ship_via = menu_dialog.getSelectedID();
			col[0].setHeaderValue("Ship Via : " + ship_via);

			initData();
		}
		
		if (e.getSource().equals(cancel)) {
			closeWindow();
		}
		
		if (e.getSource().equals(done)) {
			if(!isViewOnly()) {
				saveData();
			}
			closeWindow();
		}
		
		if (e.getSource().equals(clear_all)) {
			int i = EclipseOptionPane.showConfirmDialog(
					"MaintEnt CustDeliveryMaint 1",
					this,
					"Are you sure you want to clear the table?",
					"Table Clear Confirmation",
					EclipseOptionPane.YES_NO_OPTION);

			if (i == EclipseOptionPane.YES_OPTION) {
				table.clearTable();
			}
		}
		
		// Cutting keeps the row's value in copy_val and renames the popup item. The next time the
		// item is chosen its command is the new label, so the saved value is inserted at the
		// selected row and the label reverts.
		if (e.getActionCommand().equals("Move To")) {
			int row = table.getSelectedRow();
			if (row < 0) {
				EclipseOptionPane.showErrorMessage(
						"MaintEnt CustDeliveryMaint 2",
						this,
						"You must select the row that you want to move");
			} else {
				copy_val = new EDynArray(table.getValueAt(row, 0));
				move_menu.setText("Move to ... this location");
				table.deleteRow(row);
			}
		}
		
		if (e.getActionCommand().equals("Move to ... this location")) {
			int row = table.getSelectedRow();
			if (row < 0) {
				EclipseOptionPane.showErrorMessage(
						"MaintEnt CustDeliveryMaint 3", this,
						"Select a row to move");
			} else {
				table.insertRow(row, copy_val);
				move_menu.setText("Move To");
			}
		}
	}
	
	/**
	 * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(TableInputChangeEvent)
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		// A cell whose display value becomes blank deletes its row. Otherwise the new ID is
		// compared with column 0 of every other row except the last, and a match is blanked with
		// an "Already existed" error.
		changed_flag = true;
		int row = e.getRow();
		int col = e.getColumn();

		// if user deletes a row, then delete the row
		if (table.getDisplayValueAt(row, col).equals("")) {
			table.deleteRow(row);
		}

		for (int i = 0; i < table.getRowCount()-1; i++) {
			if (i != row
					&& table.getIDValueAt(row, col).equals(table.getIDValueAt(i,0))
					&& !table.getIDValueAt(i, 0).equals("")) {

				EclipseOptionPane.showErrorMessage(
						"MaintEnt CustDeliveryMaint 4", this,
						"Already existed");
				table.setValueAt("", row, col);
			}
		}
		
	}

	/**
	 * @see javax.swing.event.TableModelListener#tableChanged(TableModelEvent)
	 */
	public void tableChanged(TableModelEvent e) {
		int type = e.getType();
		if (type == TableModelEvent.DELETE) {
			changed_flag = true;
		}
	}

	public void frameOpened(EclipseFrameEvent e) {
		EclipseSubroutine sub = new EclipseSubroutine("GET.ALL.SHIP.VIAS", 2);

		try {
			sub.call();
			d_list = new EDynArray(Tools.lower(sub.getArg(0)));
		} catch (Exception ex) {
			LOGGER.error("Failed to call subroutine GET.ALL.SHIP.VIAS.", ex);
		}

		// The chosen ship-via is moved to the front of the list. Example: list A,B,C with ship-via
		// B gives pos 2, B is deleted to leave A,C, and B is prepended to give B,A,C. When the
		// ship-via is not found it is still prepended.
		if (d_list != null) {
			d_list = d_list.get(1);
			int pos = Tools.locate(ship_via, d_list, 1, 0);
			if (pos > 1)
				d_list.delete(1, pos);
			d_list = new EDynArray(ship_via + "\u00fd" + d_list.toString());

			
			menu_dialog = new MenuTableDialog(this, "Ship Via", new EDynArray(
					"Select"), d_list, d_list);
			
			// The dialog preselects the ship-via only when locate found it in the list.
			if (pos > 0)
				menu_dialog.selectId(ship_via.toString());
			menu_dialog.setTableSize(150, 150);

			menu_dialog.showDialog();
			

			ship_via = menu_dialog.getSelectedID();
			col[0].setHeaderValue("Ship Via : " + ship_via);
			initData();
			
			// Reapplies the view-only state after the table has been refilled.
			setViewOnly(view_only);
			
		} else {
			EclipseOptionPane.showMessageDialog("MaintEnt CustDeliveryMaint 5",
					this, "No Ship-via available!");
			changed_flag = false;
			closeWindow();
		}
	}

	/**
	 * Returns empty string.
	 * 
	 * @see com.obnedor.ContentPane#getReturnValue()
	 */
	public String getReturnValue() {
		return "";
	}

	
	/**
	 * Appends one row per entry to the table without clearing it; callers clear the table first
	 * when needed. A missing record is replaced with a two-space placeholder before the names are
	 * looked up.
	 */
	public void initData() {
		EDynArray ids = Tools.readRecord("MISC.DATA", "SHIPSEQ:" + ship_via);
		
		if (ids == null)
			ids = new EDynArray("  ");
		
		String names = "";
        
		EclipseSubroutine sub = new EclipseSubroutine("CUS.GET.NAMES", 2);
		try {
			sub.setArg(0, ids);
			sub.call();
			names = sub.getArg(1);
		} catch (Exception ex) {
			LOGGER.error("Failed to call subroutine CUS.GET.IDS.",ex);
			// Without names the stored IDs are shown, so the saved sequence is kept.
			names = ids.toString();
		}

		EDynArray names_u = new EDynArray(names);
		// The row count comes from the names, while IDs are read from the same positions. Each row
		// shows the name and stores the ID.
		int count = Tools.dcount(names_u, '\u00fd');

		for (int i = 0; i < count; i++) {
			table.insertRow(i);
			table.setDisplayValueAt(names_u.get(1,i + 1),i,0,false);
			table.setIDValueAt(ids.get(1,i + 1),i,0,false);
		}
	}

	/**
	 * Method saveData.
	 */
	public void saveData() {

		// Starts from a single-space record, and each remaining row's ID overwrites value i+1 of
		// the first attribute.
		EDynArray ids = new EDynArray(" ");

		// Rows with a blank ID are deleted, and j steps back so the row that shifted into that
		// position is checked too. The last row is never checked or saved.
		for (int j = 0; j < table.getRowCount()-1; j++) {
			if (table.getIDValueAt(j, 0).equals("")) {
				table.deleteRow(j);
				j--;
			}
		}

		for (int i = 0; i < table.getRowCount()-1; i++) {
			ids.set(1,i + 1,table.getIDValueAt(i,0));
		}

		// Writes to the same key initData reads, so the saved order is what the next load shows.
		Tools.writeRecord("MISC.DATA", "SHIPSEQ:" + ship_via, ids);
	}
	private static final Logger LOGGER = Logger.getLogger(CustomerDeliveryMaint.class);

}
