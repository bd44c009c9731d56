package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OETabPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 *
 * Maintenance of a customer's authorized personnel and their allowed amounts
 */
public class CustAuthMaint extends ContentPane
	implements ActionListener, TableInputChangeListener, TableModelListener
{
	/**
	 * Creates new form CustAuthMaint
	 */
	public CustAuthMaint(Entity en, boolean view_only) {
		entity = en;
		this.view_only = view_only;;
	}

   public void initContent() {
	   // Data is loaded first because initData sets ctVerf and changed_flag, which createTable and
	   // the close check depend on.
	   EDynArray data = initData();

	   String display_name;
	   // check what to call window
	   if (entity == null  ||  entity.getID().equals("DEFAULT")) {
		   display_name = "Default Credit Control Parameters";
	   } else {
		   display_name = entity.getField(entity.NAME).toString();
	   }
	   // set title of window
	   setTitle("Customer Authorization Maintenance - " + display_name);

	   // set attributes of table
	   createTable();

	   // create cust name
	   cus_name = new InputField("cus_inp", null, 32, false);
	   cus_name.setDisplayString(display_name);

	   // cust name panel
	   JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
	   p.add(new JLabel("Customer Name  "));
	   cus_name.setEditable(false);
	   p.add(cus_name);

	   // set layout manager for this container
	   this.setLayout(new BorderLayout());

	   // cust name panel goes on top
	   this.add(p, BorderLayout.NORTH);

	   // scrollPane will be in center
	   this.add(table.getScrollContainer(), BorderLayout.CENTER);

	   // status bar goes on the bottom
	   this.add(createStatusBar(view_only), BorderLayout.SOUTH);
	   table.setEnabled(!view_only);

	   table.setData(data);
   }

   public boolean hasExternalMenus() {
	   return true;
   }

   public java.awt.Component[] getExternalMenus() {
	   EMenu[] menus = new EMenu[1];
	   menus[0] = new EMenu("File", 'F');
	   menus[0].addItem("Save", 'S', 0, this);
	   menus[0].addExitItem(this);
	   return menus;
   }

   /**
    * The first column only gets the VERF.CONTACT.ID validation keyed on this entity's ID while
    * ctVerf is true, so initData must run before this method to clear it for auth modes 3 and 5.
    */
   private void createTable() {
		EclipseTableColumn[] col = new EclipseTableColumn[2];
		if(ctVerf){
			col[0] = TableColumnFactory.createInputTableColumn
					   ("Authorized Personnel", new Validation("S:VERF.CONTACT.ID," + entity.getID() + "~1", ""), 23, true, false, true, 23);
		}else{
			col[0] = TableColumnFactory.createInputTableColumn
					   ("Authorized Personnel", null, 23, true, false, true, 23);
		}
		col[1] = TableColumnFactory.createNumberColumn
					   ("Amount", 2, -1, true, true, false, false, 12, -1, -1, 0, null);

		table = new EclipseTable(col);
		table.setHelpID("authTable");
		table.setVisibleRowCount(5);
		table.addTableInputChangeListener(this);
		table.getModel().addTableModelListener(this);
		table.setEnterToTabMap();
	 }

	private EDynArray initData() {
		// create sorted list of authorized names
		EDynArray data = new EDynArray("");
		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"SOE.GET.AUTH.ORDER.BY", 6);
			subr.setArg(0, entity.getID());
			subr.setArg(5, "1");
			subr.setArg(2, entity.getField(entity.AUTH_NAMES));
			subr.setArg(4, entity.getField(entity.AMT_ALLOWED));
			subr.call();
			EDynArray authRecsDisp = new EDynArray(subr.getArg(1));
			EDynArray authRecsIds = new EDynArray(subr.getArg(2));
			EDynArray authRecsAmts = new EDynArray(subr.getArg(4));
			String authReq = subr.getArg(3);
			// Modes 3 and 5 turn off contact validation, so names are stored and saved as plain
			// display text rather than as IDs.
			if (authReq.equals("3") || authReq.equals("5")) {
				ctVerf = false;
			}
			if (authReq.equals("2")) {
				// Mode 2 marks the document changed on open, so closing asks to save even if
				// nothing was edited.
				changed_flag = true;
			}
			if (authReq.equals("5")) {
				// use the names and amounts stored on the entity as they are
				EDynArray names = entity.getField(entity.AUTH_NAMES);
				EDynArray amounts = entity.getField(entity.AMT_ALLOWED);
				// Rows are counted by the value-mark delimiter in the names field, so an empty
				// field gives no rows.
				for (int i = 0, count = Tools.dcount(names, '\u00FD'); i < count; i++) {
					// Amounts are shown with two implied decimals; a stored 12345 displays as
					// 123.45.
					data.set((i + 1), 1, names.get(1, (i + 1)).toString());
					data.set((i + 1), 2, Tools.oconvMR(amounts.get(1,
							(i + 1)).toString(), 2));
				}
			} else if (!authReq.equals("3")) {
				for (int i = 1, count = Tools.dcount(authRecsDisp, '\u00FD'); i <= count; i++) {
					// Here the first cell carries the contact ID as subvalue 1 and the display
					// text as subvalue 2, so the table holds both an ID and a shown name.
					data.set(i, 1, 1, authRecsIds.get(1, i).toString());
					data.set(i, 1, 2, authRecsDisp.get(1, i).toString());
					data.set(i, 2, Tools.oconvMR(
							authRecsAmts.get(1, i).toString(), 2));
				}
			}
		} catch (Exception e) {
			LOGGER.error("Error calling subroutine SOE.GET.AUTH.ORDER.BY", e);
			// the stored list could not be shown, so the window is view only and must not save
			load_failed = true;
			view_only = true;
		}
		return data;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Save")) {
			saveData();
			changed_flag = false;
			ret_val = "save";
		}

		if (cmd.equals("Exit")) {
			closeWindow();
		}
		return;
	}

	/**
	 * Implementation for TableModelListener interface method; marks the
	 * document as changed when rows are deleted from the table
	 */
	public void tableChanged(TableModelEvent evt) {
		int type = evt.getType();
		// only row deletions are tracked here
		if (type == TableModelEvent.DELETE) {
			changed_flag = true;
			return;
		}
	}

	public void inputValueChanged(TableInputChangeEvent e) {
		changed_flag = true;

		int row = e.getRow();
		int col = e.getColumn();
		// The ID is prefixed with '#' to match how saveData stores contact IDs, so a duplicate is
		// caught whether the other row holds the bare or the '#' form.
		String newRowId = "#" + table.getIDValueAt(row, 0);
		if (col == 0) {
			// The last table row is the blank entry row, so it is left out of the duplicate scan.
			for (int i = 0; i < table.getRowCount() - 1; i++) {
				if (i != row
						&& !table.getDisplayValueAt(row, 0).equals("")
						&& (table.getDisplayValueAt(row, 0).equalsIgnoreCase(
								table.getDisplayValueAt(i, 0)) || newRowId
								.equals(table.getIDValueAt(i, 0)))) {
					EclipseOptionPane.showErrorMessage(
							"Maint.Ent CustAuthMaint 1", this,
							"Name already exists!");
					// Clearing the cell with the final flag false is meant to keep this listener
					// from firing again for the reset.
					table.setDisplayValueAt("", row, col, false);
					table.setIDValueAt("", row, col, false);
				}
			}
		}
	}

	public void saveData() {
		if (load_failed) {
			return;
		}
		EDynArray names = new EDynArray("");
		EDynArray amounts = new EDynArray("");
		// Rows with an empty ID are skipped and j only advances on kept rows, so the saved lists
		// have no gaps.
		for (int i = 0, j = 1; i < table.getRowCount() - 1; i++) { // subtract
																	// one to
																	// ignore
																	// last row
			if (!table.getIDValueAt(i, 0).isEmpty()) {
				if (ctVerf) {
					// Contact IDs are always saved with a leading '#', added here if the cell
					// lacks one.
					if (table.getIDValueAt(i, 0).charAt(0) == '#') {
						names.set(1, j, table.getIDValueAt(i, 0));
					} else { // add # symbol
						names.set(1, j, "#" + table.getIDValueAt(i, 0));
					}
				} else {
					names.set(1, j, table.getDisplayValueAt(i, 0));
				}
				// The entered amount is stored with two implied decimals, so 123.45 is saved as
				// 12345.
				amounts.set(1, j, Tools
						.iconvMR(table.getDisplayValueAt(i, 1), 2));
				j++;
			}
		}
		entity.setField(entity.AUTH_NAMES, names);
		entity.setField(entity.AMT_ALLOWED, amounts);
	}

	public String getReturnValue() {
		return ret_val;
	}

	public Entity getEntity() {
		return entity;
	}

	protected EclipseStatusBar createStatusBar(boolean view_only) {
		EclipseStatusBar status_bar = new EclipseStatusBar();

		// view only label
		ELabel vonly_label = new ELabel("vOnly_lbl", "");
		vonly_label.setForeground(Color.red);
		if (view_only) {
			vonly_label.setText("View Only");
		}

		ELabel en_id = new ELabel("enId_lbl", "");

		// check what to call entity
		String display_name;
		if (entity == null || entity.getID().equals("DEFAULT")) {
			display_name = "Default";
		} else {
			display_name = entity.getID();
		}

		en_id.setText("Customer" + " : " + display_name);

		// add to status bar
		status_bar.add("", en_id, 20, 1.0);
		status_bar.add("", vonly_label, 10);

		return status_bar;
	}

	public boolean windowCloseAllowed() {
		// if data has changed, user is notified
		if (changed_flag) {
			int result = EclipseOptionPane.showSaveDialog(this);

			// if yes, we tell parent to save data
			if (result == EclipseOptionPane.YES_OPTION) {
				saveData();
				changed_flag = false;
				ret_val = "save";
				return true;
			}
			// if no, then we close w/o saving data
			else if (result == EclipseOptionPane.NO_OPTION)
				return true;
			// otherwise, we should not close
			else
				return false;
		}
		// no changes were noticed, so let it close
		else
			return true;
	}

	// Variables declaration - do not modify
	private EclipseTable table;
	private InputField cus_name;

	// End of variables declaration

	private String ret_val = "";
	private boolean view_only;
	private boolean ctVerf = true;
	private boolean load_failed = false;

	/** Main class - entity object model for this file */
	private Entity entity;

	/** used to determine if user changed anything in the document */
	private boolean changed_flag;

	// LOGGER
	private static final String CLASS_NAME = OETabPanel.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
