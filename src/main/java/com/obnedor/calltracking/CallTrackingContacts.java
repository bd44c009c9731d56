/*
 * Edits the list of contacts and their statuses stored on a tracking log, using a two-column
 * table. Fields 54 and 55 of the log are loaded into the table when the frame opens and written
 * back by fileIt on Save & Exit or when a save prompt is accepted. Edits set the changed flag,
 * which drives that prompt. Contacts are checked against field 19 of the log, and duplicates are
 * rejected both as they are typed and during Find Contact.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.ContactValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class CallTrackingContacts extends ContentPane
	implements ActionListener, TableInputChangeListener, TableRowListener
{
	protected JLabel view_only_label;
	protected EclipseTable table;
	protected TrackingLog tracking_log;
	/**
	 * Set by any cell edit or by a row event of type 1, and cleared by frameOpened and fileIt. It
	 * decides whether closing asks to save.
	 */
	protected boolean changed;
	protected String return_value;

	/**
	 * These are public and not final, so other code could reassign them. getReturnValue returns
	 * whatever they hold at the time.
	 */
	public static String OK_OPTION = "Ok";

	public static String CANCEL_OPTION = "Cancel";

	public CallTrackingContacts(TrackingLog log)
	{
		tracking_log = log;
		initComponents();
		createContent();
	}

	public String getTitle()
	{
		return "Call Tracking Contact List";
	}

	public String getReturnValue()
	{
		// Any close without a save, including a declined save prompt, reports Cancel.
		return return_value == null ? CANCEL_OPTION : return_value;
	}

	public void frameOpened(EclipseFrameEvent evt)
	{
		// Each opening resets the state, ends any edit left in progress and reloads from the log,
		// so a reused pane starts fresh.
		return_value = null;
		changed = false;
		int row = table.getEditingRow();
		int col = table.getEditingColumn();
		if (row >= 0 && col >= 0)
		{
			table.getCellEditor(row, col).stopCellEditing();
		}
		display();
		table.selectCellAt(0, 0);
	}

	public boolean windowCloseAllowed()
	{
		// View-only panes never prompt, and their edits are discarded.
		if (changed && !isViewOnly())
		{
			int result = EclipseOptionPane.showSaveDialog(this);

			if (result == EclipseOptionPane.CANCEL_OPTION)
			{
				return false;
			}

			if (result == EclipseOptionPane.YES_OPTION)
			{
				fileIt();
			}
		}

		return true;
	}

	/**
	 * Blank rows are dropped and the rest are packed together. For example, rows A, blank, B are
	 * stored as contacts 1 = A and 2 = B, with statuses at the same positions. Only the in-memory
	 * log fields change here, and the log itself is not saved.
	 */
	protected void fileIt()
	{
		changed = false;
		return_value = OK_OPTION;
		EDynArray data = table.getData();
		EDynArray contacts = new EDynArray();
		EDynArray statuses = new EDynArray();
		int lines = data.dcount();
		int upd_line = 1;

		for (int line = 1; line <= lines; line++)
		{
			EDynArray ln = data.get(line);
			// A row counts as blank when nothing remains after its marks and spaces are stripped.
			// The stripped copy is used only for that test, and the stored values come from data.
			ln.change(EDynArray.AT_SVM, "");
			ln.change(EDynArray.AT_VM, "");
			ln.change(" ", "");
			if (!ln.toString().equals(""))
			{
				contacts.set(1, upd_line, data.get(line, 1, 1));
				statuses.set(1, upd_line, data.get(line, 2, 1));
				upd_line++;
			}
		}

		tracking_log.setField(54, contacts);
		tracking_log.setField(55, statuses);
	}

	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		if (command.equals("Exit"))
		{
			closeWindow();
		}
		else if (command.equals("Save & Exit"))
		{
			fileIt();
			closeWindow();
		}
		else if (command.equals("Find Contact"))
		{
			String entity = tracking_log.getField(19).toString();
			ContactValidation cont_val = new ContactValidation("S:" + "VERF.CONTACT.ID,"
				+ entity,"CALL SEL.CONV.CONTACT.SHORT");
			InputField input = new InputField("", cont_val, -1, false);
			input.setPreferredWidth(20);
			EDynArray result = EclipseOptionPane.showInputDialog("actionPerformed1", this,
				"Enter Contact", input, getTitle());
			// A null result means the dialog was dismissed, so nothing is searched.
			String user = result == null ? "" : result.toString(1,1,1);

			if (result != null && !user.equals(""))
			{
				// Passing row -1 means no row is skipped, so every row is searched.
				int row = check_dups(user, -1, 0);

				if (row >= 0)
				{
					table.selectCellAt(row, 0);
				}
				else
				{
					String msg = user + " is not in the contact list.";
					EclipseOptionPane.showErrorMessage("actionPerformed2", this, msg, getTitle());
				}
			}
		}
	}

	public void tableRowChanged(TableRowEvent ev)
	{
		if (ev.getType() == 1) changed = true;
	}

	public void inputValueChanged(TableInputChangeEvent evt)
	{
		int col = evt.getColumn();
		int row = evt.getRow();
		String id = evt.getNewID();
		String disp = evt.getNewDisplayString();
		changed = true;

		// Only the contact column is checked, and clearing a contact is always allowed. A
		// duplicate restores the cell's old ID and display text without raising another change
		// event.
		if (col == 0 && !id.equals(""))
		{
			int new_row = check_dups(id, row, col);

			if (new_row >= 0)
			{
				// new_row is 0-based, so the message adds 1 to match the line numbers users see.
				String msg = disp + " is already on line " + (new_row + 1);
				EclipseOptionPane.showErrorMessage("inputValueChanged", this, msg, getTitle());
				table.setIDValueAt(evt.getOldID(), row, col, false);
				table.setDisplayValueAt(evt.getOldDisplayString(), row, col, false);
			}
		}
	}

	protected int check_dups(String id, int row, int col)
	{
		int ct = table.getRowCount();

		for (int r = 0; r < ct; r++)
		{
			if (r != row)
			{
				if (id.equals(table.getIDValueAt(r, col)))
				{
					return r;
				}
			}
		}

		return -1;
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Find Contact", KeyEvent.VK_F, KeyEvent.VK_F, false, false);
		menus[0].addItem("Save & Exit", KeyEvent.VK_S, KeyEvent.VK_S, false, false);
		menus[0].addSeparator();
		menus[0].addExitItem();
		return menus;
	}

	protected void initComponents()
	{
		String entity = tracking_log.getField(19).toString();
		ContactValidation cont_val = new ContactValidation("S:" + "VERF.CONTACT.ID,"
				+ entity, "CALL SEL.CONV.CONTACT.SHORT");
		EDynArray valid_stats = Tools.readControlRecord("CSUP.STAT");
		if (valid_stats == null) valid_stats = new EDynArray();
		// Statuses are validated against the CSUP.STAT control record. A missing record gives an
		// empty list.
		DataValidation stat_val = new DataValidation(valid_stats.lower(1));
		EclipseTableColumn[] column = new EclipseTableColumn[2];
		column[0] = TableColumnFactory.createInputTableColumn("Contact", cont_val,
			-1, false, false, true, 20);
		column[1] = TableColumnFactory.createInputTableColumn("Status", stat_val,
			12, true, false, true, 12);
		table = new EclipseTable(column, true, true, false);
		table.setVisibleRowCount(5);
		table.addTableInputChangeListener(this);
		table.addTableRowListener(this);
		addViewOnlyComponent(table);
		view_only_label = new JLabel();
		view_only_label.setForeground(Color.red);
	}

	protected void createContent()
	{
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Tracker ID: ", new JLabel(tracking_log.getID()),
			13, 0.0);
		bar.add(view_only_label, 1.0);
		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);
	}

	protected void display()
	{
		EDynArray conts = tracking_log.getField(54);
		EDynArray stats = tracking_log.getField(55);
		// convertIDS gives IDs in attribute 1 and display names in attribute 2. Each contact cell
		// stores the ID as sub-value 1 and the name as sub-value 2, and the status goes in column
		// 2.
		EDynArray names = Tools.convertIDS(conts, "CALL SEL.CONV.CONTACT.SHORT");
		EDynArray data = new EDynArray();
		int ct = names.dcount(1);

		for (int line = 1; line <= ct; line++)
		{
			data.set(line, 1, 1, names.get(1, line, 1));
			data.set(line, 1, 2, names.get(2, line, 1));
			data.set(line, 2, stats.get(1, line));
		}

		table.setData(data);
	}

	public void setViewOnly(boolean view_only)
	{
		// The label is updated before the base class changes the components' state, so the status
		// bar always shows the current mode.
		view_only_label.setText(view_only ? "View Only" : "");
		super.setViewOnly(view_only);
	}
}
