/*
 * Edits a print layout stored as a control record. In that record, attribute i holds the number of
 * the option printed in position i, and attributes 30 and 31 hold a sort key and a product
 * separator. frameOpened loads the company layout, or a default, and lets the user pick it or a
 * per-user copy. It then fetches option names and widths from a host subroutine and splits the
 * options between an 'On Report' table and a 'Not Used' table. Buttons and Ctrl keys reorder rows
 * or move them across, setting a changed flag. saveData rebuilds the record from the 'On Report'
 * row order.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseArrowButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SPOReportSetUp extends ContentPane implements ListSelectionListener
{
	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * actionPerformed looks for the commands Save, Exit, Sort and Spacing, which match these
	 * labels, so keep the two in step when renaming an item.
	 */
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
		menus[0].addItem("Exit", 120, 0, this);

		menus[1] = new EMenu("Edit", 'E');
		menus[1].addItem("Sort", 116, 0, this);
		menus[1].addItem("Spacing", KeyEvent.VK_S, 0, this);

		return menus;
	}

	private void editSort()
	{
		DataValidation val = new DataValidation(",Sequence,Desc,Keyword 1,LCS Days,Rank");
		InputField in = new InputField("", val, -1, true);
		in.setPreferredWidth(20);

		// An empty key, as read from a layout with nothing in attribute 30, is offered as
		// Sequence.
		if (sortby.equals(""))
			sortby = "Sequence";

		in.setValue(sortby);
		EDynArray u = EclipseOptionPane.showInputDialog("editSort", this, "Sort Product By", in);

		// A cancelled (null) or blank reply resets the key to Sequence instead of keeping the
		// earlier choice; otherwise the first value of the reply is kept.
		if (u != null && !u.toString().equals(""))
			sortby = u.toString(1, 1);
		else
			sortby = "Sequence";
	}

	/**
	 * Follows the same pattern as editSort for the product separator: an empty value is offered as
	 * Lines, and a cancelled or blank reply resets it to Lines.
	 */
	private void editPrdDelim()
	{
		DataValidation val = new DataValidation(",Lines,Blank Line, None");
		InputField in = new InputField("", val, -1, true);
		in.setPreferredWidth(20);

		if (prd_delim.equals(""))
			prd_delim = "Lines";

		in.setValue(prd_delim);

		EDynArray u = EclipseOptionPane.showInputDialog("editPrdDelim", this, "Separate Products By", in);

		if (u != null && !u.toString().equals(""))
			prd_delim = u.toString(1, 1);
		else
			prd_delim = "Lines";
	}

	/**
	 * The order matters here: getSPOSetupOptions reads SETUP, which is only final after the
	 * company/user choice below, and it fills the tables that initContent creates.
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		installSpaceBarAction();
		installMoveAction();

		SETUP = Tools.readControlRecord("SPO.SETUP");

		// With no company record, a default layout puts options 1 to 13 on the report in order;
		// for example, attribute 3 holds 3.
		if (SETUP == null || SETUP.toString().equals(""))
		{
			SETUP = new EDynArray();

			for (int i = 1; i <= 13; i++)
				SETUP.set(i, Integer.toString(i));
		}

		// Without a saved user record, the user layout starts as a copy of the company layout.
		USETUP = Tools.readControlRecord("SPO.SETUP." + EclipseSession.getUserID());

		if (USETUP == null || USETUP.toString().equals(""))
			USETUP = new EDynArray(SETUP.toString());

		EDynArray choice_disps = new EDynArray("User\u00fdCompany");
		EDynArray choice_ids = new EDynArray("1\u00fd2");

		MenuTableDialog dialog = new MenuTableDialog(this, "Setup For", choice_disps, choice_ids);

		String choice = "";

		// The dialog is shown again until an entry is picked, so dismissing it cannot leave the
		// choice empty.
		while (choice.equals(""))
		{
			dialog.showDialog();
			choice = dialog.getSelectedID();
		}

		// Picking User (id 1) copies the user layout into SETUP and sets user_setup, so saveData
		// writes under the user key; Company keeps SETUP as read.
		if (choice.equals("1"))
		{
			SETUP.setValue(USETUP.toString());
			user_setup = true;
		}

		// For the default layout these two attributes stay empty until edited.
		sortby = SETUP.toString(30);
		prd_delim = SETUP.toString(31);

		getSPOSetupOptions();
		used_table.requestFocus();
	}

	private JPanel createButtonPanel()
	{
		down = new EclipseArrowButton(1);
		down.addActionListener(this);
		up = new EclipseArrowButton(0);
		up.addActionListener(this);

		left = new EclipseArrowButton(2);
		left.addActionListener(this);
		right = new EclipseArrowButton(3);
		right.addActionListener(this);

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.gridy = 1;
		gc.weightx = 0.0;
		gc.weighty = 0.0;

		// Column 5 with rows 1 and 10 places up above down, and columns 1 and 10 on row 5 place
		// left and right beside them, forming a cross; only the relative order of these numbers
		// affects GridBagLayout.
		gc.gridx = 5;
		p.add(up, gc);

		gc.gridy = 5;
		gc.gridx = 1;
		p.add(left, gc);

		gc.gridx = 10;
		p.add(right, gc);

		gc.gridy = 10;
		gc.gridx = 5;
		p.add(down, gc);

		return p;
	}

	public void initContent()
	{
		used_table = createTable(false);
		unused_table = createTable(true);

		// Clicking or focusing a table makes it the working table for swapRows and swapTableRows,
		// and recolours both selections to show which one is active.
		used_table.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					super.mouseClicked(e);

					report_table_on = true;
					changeSelectionColor();
				}
			});

		unused_table.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					super.mouseClicked(e);

					report_table_on = false;
					changeSelectionColor();
				}
			});

		used_table.addFocusListener(new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					super.focusGained(e);

					report_table_on = true;
					changeSelectionColor();
				}
			});

		unused_table.addFocusListener(new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					super.focusGained(e);

					report_table_on = false;
					changeSelectionColor();
				}
			});

		EclipseStatusBar bar = new EclipseStatusBar();

		instr_label.setText("Space Bar to switch working table. CTRL-U = Move up. CTRL-D = Move down. CTRL-L = Move Left. CTRL-R = Move right");
		bar.add("", instr_label, .7);

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.fill = GridBagConstraints.BOTH;

		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		p.add(used_table.getScrollContainer(), gc);

		++gc.gridx;

		gc.weightx = 0.0;
		p.add(createButtonPanel(), gc);

		++gc.gridx;

		gc.weightx = 1.0;
		p.add(unused_table.getScrollContainer(), gc);

		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);

		// Remember the original selection colors so they can be restored on the active table.
		original_bg = used_table.getSelectionBackground();
		original_fg = used_table.getSelectionForeground();
	}

	public String getTitle()
	{
		return "Suggested P/O Print Setup";
	}

	/**
	 * Builds two read-only columns: the option name, headed 'Not Used' when not_used is true and
	 * 'On Report' otherwise, and its width, which is flagged as totaled.
	 */
	public EclipseTable createTable(boolean not_used)
	{
		String header = "On Report";
		EclipseTable table;

		if (not_used)
			header = "Not Used";

		if (not_used)
		{
			used_cols = new EclipseTableColumn[2];

			used_cols[0] = TableColumnFactory.createReadOnlyColumn(header, false, 30);
			used_cols[1] = TableColumnFactory.createReadOnlyColumn("Width", false, 8);
			used_cols[1].setIsTotaled(true);

			table = new EclipseTable(used_cols, false, false, true, true);
		}
		else
		{
			unused_cols = new EclipseTableColumn[2];

			unused_cols[0] = TableColumnFactory.createReadOnlyColumn(header, false, 30);
			unused_cols[1] = TableColumnFactory.createReadOnlyColumn("Width", false, 8);
			unused_cols[1].setIsTotaled(true);

			table = new EclipseTable(unused_cols, false, false, true, true);
		}

		return table;
	}

	/**
	 * Arrow buttons are matched by source before any command string is checked; each edit marks
	 * the screen changed, and Save clears the mark.
	 */
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		String cmd = e.getActionCommand();

		if (e.getSource().equals(up))
		{
			swapRows(true);
			changed = true;
		}
		else if (e.getSource().equals(down))
		{
			swapRows(false);
			changed = true;
		}
		else if (e.getSource().equals(left))
		{
			swapTableRows(false);
			changed = true;
		}
		else if (e.getSource().equals(right))
		{
			swapTableRows(true);
			changed = true;
		}
		else if (cmd.equals("Sort"))
		{
			editSort();
			changed = true;
		}
		else if (cmd.equals("Spacing"))
		{
			editPrdDelim();
			changed = true;
		}
		else if (cmd.equals("Save"))
		{
			saveData();
			changed = false;
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
	}

	/**
	 * With unsaved edits, Yes saves and closes, Cancel keeps the window open, and any other answer
	 * closes without saving.
	 */
	public boolean windowCloseAllowed()
	{
		if (changed)
		{
			int op = EclipseOptionPane.showSaveDialog(this);

			if (op == EclipseOptionPane.YES_OPTION)
			{
				saveData();
				return true;
			}
			else if (op == EclipseOptionPane.CANCEL_OPTION)
				return false;
		}

		return true;
	}

	/**
	 * SETUP is rebuilt from scratch, so options moved to 'Not Used' simply drop out of it.
	 */
	protected void saveData()
	{
		SETUP = new EDynArray("");

		// Attribute i+1 gets the option number stored as the id of row i; for example, rows for
		// options 7, 2 and 5 give attributes 1 to 3 the values 7, 2 and 5.
		for (int i = 0; i < used_table.getRowCount(); i++)
			SETUP.set(i + 1, used_table.getIDValueAt(i, 0));

		// These are the attributes frameOpened reads the sort key and separator from.
		SETUP.insert(30, sortby);
		SETUP.insert(31, prd_delim);

		String id = "SPO.SETUP";

		// The key follows the choice made in frameOpened: SPO.SETUP for the company,
		// SPO.SETUP.<user id> for a user.
		if (user_setup)
			id = id + "." + EclipseSession.getUserID();

		Tools.writeRecord("CONTROL", id, SETUP);
	}

	/**
	 * Swaps the selected row of the working table with its neighbour above (up true) or below,
	 * then selects the neighbour, so repeated moves keep carrying the same entry.
	 */
	protected void swapRows(boolean up)
	{
		EclipseTable table = used_table;

		if (!report_table_on)
			table = unused_table;

		int row1 = table.getSelectedRow();

		// Beeps instead of moving when nothing is selected or the row is already at the edge, such
		// as row 0 going up or the last row going down.
		if (row1 < 0 || row1 > (table.getRowCount() - 1) || (up && row1 == 0) || (!up && row1 == table.getRowCount() - 1))
			Toolkit.getDefaultToolkit().beep();
		else
		{
			int row2 = row1 + 1;

			if (up)
				row2 = row1 - 1;

			EDynArray data1 = new EDynArray(table.getValueAtAbsolute(row1, 0).toString() + "\u00fd" + table.getValueAtAbsolute(row1, 1).toString());
			EDynArray data2 = new EDynArray(table.getValueAtAbsolute(row2, 0).toString() + "\u00fd" + table.getValueAtAbsolute(row2, 1).toString());

			table.setValueAtAbsolute(data2.get(1, 1), row1, 0, false);
			table.setValueAtAbsolute(data2.get(1, 2), row1, 1, false);

			table.setValueAtAbsolute(data1.get(1, 1), row2, 0, false);
			table.setValueAtAbsolute(data1.get(1, 2), row2, 1, false);

			table.selectCellAt(row2, 0);
		}
	}

	/**
	 * left_to_right true moves the selected row from 'On Report' to 'Not Used', and false moves it
	 * the other way.
	 */
	protected void swapTableRows(boolean left_to_right)
	{
		// The source table must be the working table and must have a selected row; otherwise the
		// method beeps and nothing moves.
		if (left_to_right && !report_table_on)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		if (left_to_right && used_table.getSelectedRow() < 0)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		if (!left_to_right && report_table_on)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		if (!left_to_right && unused_table.getSelectedRow() < 0)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}


		// Moving from the 'on report' table to the 'not used' table.
		if (left_to_right)
		{
			int row = used_table.getSelectedRow();

			if (row < 0 || row >= used_table.getRowCount())
				return;

			EDynArray used_data = used_table.getData();
			EDynArray unused_data = unused_table.getData();

			// Each row is one attribute of the table data, so row r is attribute r+1. The removed
			// attribute carries name and width together into the other table's data.
			EDynArray data = used_data.remove(row + 1);
			unused_data.set(-1, data);

			used_table.setData(used_data);
			unused_table.setData(unused_data);

			// Focus returns to the source table, so it stays the working table.
			used_table.requestFocus();
		}
		else     // Move from the 'not used' side to the report side.
		{
			int row = unused_table.getSelectedRow();

			if (row < 0 || row >= unused_table.getRowCount())
				return;

			EDynArray used_data = used_table.getData();
			EDynArray unused_data = unused_table.getData();

			EDynArray data = unused_data.remove(row + 1);
			used_data.set(-1, data);

			used_table.setData(used_data);
			unused_table.setData(unused_data);

			unused_table.requestFocus();
		}
	}

	public void valueChanged(ListSelectionEvent e)
	{ // do nothing
	}

	/**
	 * Widths and descriptions are indexed by option number; options named in SETUP fill 'On
	 * Report' in SETUP order, and the rest fill 'Not Used'.
	 */
	private void getSPOSetupOptions()
	{
		try
		{
			EclipseSubroutine sub = new EclipseSubroutine("GET.SPO.SETUP.OPTS", 5);
			sub.call();

			WIDTHS = new EDynArray(sub.getArg(1));
			DESCRIPTIONS = new EDynArray(sub.getArg(2));
		}
		catch (Exception ex)
		{
			// On failure both lists start empty and the error is logged, so rows built below get
			// blank names and widths.
			WIDTHS = new EDynArray();
			DESCRIPTIONS = new EDynArray();
			LOGGER.error("Failed to complete call to subroutine GET.SPO.SETUP.OPTS.", ex);
		}


		int set_ct = Tools.dcount(SETUP, '\u00fe');
		String used_data = "";
		String unused_data = "";
		int ct;

		for (int i = 1; i <= set_ct; i++)
		{
			// we don't want to display the 'control' fields.
			if (i == 30 || i == 31)
				continue;

			int pos = Tools.uniInt(SETUP.get(i));

			// If the position is greater than zero, then this is a set up item.
			if (pos > 0)
			{
				// id, po desc, po width
				used_data = used_data + Integer.toString(pos) + "\u00fc" + Tools.subString(1, 25, DESCRIPTIONS.toString(pos)) + "\u00fd" + WIDTHS.toString(pos);

				if (i != set_ct)
					used_data = used_data + "\u00fe";

				// Temporarily assign a junk value to this cell, so that we
				// don't display this value in the 'not used' table.
				DESCRIPTIONS.set(pos, "~~~");
			}
		}

		// All positions with "~~~" are on report
		// All with an actual value are 'not used' data to be displayed in the 'not used' table.
		ct = DESCRIPTIONS.dcount();

		// Descriptions not marked ~~~ become 'Not Used' rows in option-number order, built the
		// same way as the rows above.
		for (int j = 1; j <= ct; j++)
		{
			// we don't want to display the 'control' fields.
			if (j == 30 || j == 31)
				continue;

			String s = DESCRIPTIONS.toString(j);

			if (!s.equals("~~~"))
			{
				unused_data = unused_data + Integer.toString(j) + "\u00fc" + Tools.subString(1, 25, s) + "\u00fd" + WIDTHS.toString(j);

				if (j != ct)
					unused_data = unused_data + "\u00fe";
			}
		}

		used_table.setData(new EDynArray(used_data));
		unused_table.setData(new EDynArray(unused_data));
	}

	/**
	 * The active table gets the saved original selection colours. The inactive one gets selection
	 * colours equal to its normal colours, so its selection looks unselected, and focus moves to
	 * the active table.
	 */
	private void changeSelectionColor()
	{
		if (report_table_on)
		{
			used_table.setSelectionBackground(original_bg);
			used_table.setSelectionForeground(original_fg);

			unused_table.setSelectionBackground(unused_table.getBackground());
			unused_table.setSelectionForeground(unused_table.getForeground());

			used_table.requestFocus();
		}
		else
		{
			unused_table.setSelectionBackground(original_bg);
			unused_table.setSelectionForeground(original_fg);

			used_table.setSelectionBackground(used_table.getBackground());
			used_table.setSelectionForeground(used_table.getForeground());

			unused_table.requestFocus();
		}
	}

	/**
	 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the space bar toggle the working table while focus
	 * is inside either table.
	 */
	private void installSpaceBarAction()
	{
		EAction spaceBarAction = new EAction(this)
			{
				public void runAction(ActionEvent e)
				{
					report_table_on = !report_table_on;
					changeSelectionColor();
				}
			};

		KeyStroke stroke = KeyStroke.getKeyStroke(' ');
		ActionMap amap = getActionMap();
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		amap.put("SPACEBAR", spaceBarAction);
		imap.put(stroke, "SPACEBAR");
	}

	/**
	 * Ctrl-D, Ctrl-U, Ctrl-L and Ctrl-R repeat what the down, up, left and right buttons do,
	 * including setting changed.
	 */
	private void installMoveAction()
	{
		EAction moveDownAction = new EAction(this)
			{
				public void runAction(ActionEvent e)
				{
					swapRows(false);
					changed = true;
				}
			};

		EAction moveUpAction = new EAction(this)
			{
				public void runAction(ActionEvent e)
				{
					swapRows(true);
					changed = true;
				}
			};

		EAction moveLeftAction = new EAction(this)
			{
				public void runAction(ActionEvent e)
				{
					swapTableRows(false);
					changed = true;
				}
			};

		EAction moveRightAction = new EAction(this)
			{
				public void runAction(ActionEvent e)
				{
					swapTableRows(true);
					changed = true;
				}
			};

		KeyStroke stroke1 = KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK);
		KeyStroke stroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK);
		KeyStroke stroke3 = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);
		KeyStroke stroke4 = KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK);

		ActionMap amap = getActionMap();
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		amap.put("BUTTONUP", moveUpAction);
		amap.put("BUTTONDOWN", moveDownAction);
		amap.put("BUTTONLEFT", moveLeftAction);
		amap.put("BUTTONRIGHT", moveRightAction);

		imap.put(stroke1, "BUTTONDOWN");
		imap.put(stroke2, "BUTTONUP");
		imap.put(stroke3, "BUTTONLEFT");
		imap.put(stroke4, "BUTTONRIGHT");
	}

	//
	// Class Members
	//
	private EDynArray SETUP;
	private EDynArray USETUP;
	private EDynArray WIDTHS;       // width options for suggested P/O setup.
	private EDynArray DESCRIPTIONS; // descriptions for suggested P/O setup.
	private EclipseTable used_table;
	private EclipseTable unused_table;
	private EclipseArrowButton down;
	private EclipseArrowButton up;
	private EclipseArrowButton left;
	private EclipseArrowButton right;
	private boolean report_table_on = true; // which table is currently selected for editing.
	private Color original_bg;
	private Color original_fg;
	private EclipseTableColumn[] used_cols;
	private EclipseTableColumn[] unused_cols;
	/**
	 * Saved in attribute 30 of the layout.
	 */
	private String sortby = "";
	/**
	 * Saved in attribute 31 of the layout.
	 */
	private String prd_delim = "";
	/**
	 * True when the User layout was chosen; it selects the record key in saveData.
	 */
	private boolean user_setup = false;
	/**
	 * windowCloseAllowed asks to save only while this is true.
	 */
	private boolean changed = false;
	private JLabel instr_label = new JLabel("");
	private static final Logger LOGGER = Logger.getLogger(SPOReportSetUp.class);
}
