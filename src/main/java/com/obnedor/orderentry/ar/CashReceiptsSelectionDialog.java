/*
 * Shows cash receipts returned by the CR.SELECT subroutine in a table and lets the user pick one,
 * request a new one, or cancel. initContent builds the table and buttons, frameOpened loads the
 * first 15 lines, and Display All reloads with -1 behind a processing dialog. Double-click, Enter
 * and the Select button all end in selectIt, which fills select_id, select_customer and postDate,
 * sets SELECTED and closes the window. The caller then reads those values through the getters. A
 * cn beginning with "!" turns on check-select mode, which adds a leading Customer column and
 * shifts every other column index right by one.
 */
package com.obnedor.orderentry.ar;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.ToolsDateTime;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class CashReceiptsSelectionDialog extends ContentPane {
	private EclipseTable table;

	/**
	 * cn becomes CR.SELECT's first argument and also decides check-select mode; vonly goes into
	 * the inherited view_only flag, which hides the New button.
	 */
	public CashReceiptsSelectionDialog(String cn, boolean vonly) {
		super();
		this.cn = cn;
		view_only = vonly;
	}

	private void createTable() {
		EclipseTableColumn[] cols;
		int col = 0;

		// Check-select mode needs one extra column, and col then starts at 1 so the shared columns
		// below land after Customer.
		if (isCheckSelectMode()) {
			cols = new EclipseTableColumn[5];
			cols[col++] = TableColumnFactory.createReadOnlyColumn("Customer", false, 15);
		} else {
			cols = new EclipseTableColumn[4];
		}

		cols[col++] = TableColumnFactory.createReadOnlyColumn("ID#", false, 15);
		cols[col++] = TableColumnFactory.createReadOnlyColumn("Check #", false, 10);
		cols[col++] = TableColumnFactory.createDateColumn("Date", false, 12, true);
		cols[col++] = TableColumnFactory.createNumberColumn("Amount", 2, 2, false, 12);

		table = new EclipseTable(cols, false, true) {
			protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
				// Enter is left to the pane's EnterAction
				if (ks.getKeyCode() == KeyEvent.VK_ENTER) {
					return false;
				} else {
					return super.processKeyBinding(ks, e, condition, pressed);
				}
			}
		};
		table.setVisibleRowCount(6);
		table.setShowGrid(false);
		table.setName("cr_selection");
		table.setHelpID("crTable");

		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() > 1)
					selectIt();
			}
		});
		table.setRowHeight(20);
		table.setEnterToTabMap();
	}

	public boolean isCheckSelectMode() {
		return (cn != null) && cn.startsWith("!");
	}

	protected void selectIt() {
		int row = table.getSelectedRow();

		// Guards against no selection (row -1) and an index beyond the rows now loaded.
		if ((row >= 0) && (row < table.getRowCount())) {
			int idColumn = 0;
			// In check-select mode column 0 holds the customer, so the ID, check and date columns
			// each move one right. The date is read from idColumn + 2: column 2 normally, column 3
			// in check-select mode.
			if (isCheckSelectMode()) {
				idColumn = 1;
				select_customer = table.getIDValueAt(row, 0);
			}

			select_id = table.getIDValueAt(row, idColumn);
			Date date = null;
			// The date cell is parsed as MM/dd/yy text. Any failure, including an empty or
			// unparsable cell, falls back to today's date, so a selection never leaves postDate
			// unset.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
				date = sdf.parse(table.getIDValueAt(row, idColumn + 2));
			} catch (Exception e) {
				date = new Date();
			}

			// postDate holds the ToolsDateTime-converted form, which getSelectedDate returns.
			postDate = ToolsDateTime.convertDateJavaToEclipse(date);
			setReturnValue(SELECTED);
			closeWindow();
		}
	}

	public String showDialog(ContentPane parent) {
		return EclipseWindowController.showDialog(parent, this, true);
	}

	public void initContent() {
		createTable();

		JPanel p = new JPanel(new BorderLayout());
		p.add(table.getScrollContainer(), BorderLayout.CENTER);

		LabelBorder border = new LabelBorder(p,table.getLineInfoComponent(),3);
		p.setBorder(border);

		JPanel bp = new JPanel(new FlowLayout());

		bp.add(new EButton("select", "Select", 'S', this));
		bp.add(new EButton("Cancel", "Cancel", 'C', this));

		if (!view_only)
			bp.add(new EButton("New", "New", 'N', this));

		bp.add(new EButton("Display All", "Display All", 'A', this));

		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
		add(bp, BorderLayout.SOUTH);

		AbstractAction enterAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				selectIt();
			}
		};

		ActionMap amap = getActionMap();
		InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		amap.put("EnterAction", enterAction);
		imap.put(KeyStroke.getKeyStroke('\n'), "EnterAction");

		setTitle("Cash Receipts Selection");
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Select")) {
			selectIt();
		} else if (e.getActionCommand().equals("Display All")) {
			displayAll();
		} else if (e.getActionCommand().equals("Cancel")) {
			// Cancel clears select_id, so the caller sees an empty ID together with CANCELED.
			setReturnValue(CANCELED);
			select_id = "";
			closeWindow();
		} else if (e.getActionCommand().equals("New")) {
			// New returns SELECTED with the literal ID "New" in place of a receipt ID. Callers
			// must test for that value before treating the ID as a row from the table.
			select_id = "New";
			setReturnValue(SELECTED);
			closeWindow();
		}
	}

	protected void displayAll() {
		display(-1);
	}

	public String getSelectedCustomer() {
		return select_customer;
	}

	public String getSelectedID() {
		return select_id;
	}

	public String getSelectedDate() {
		return postDate;
	}

	/**
	 * The first load is capped at 15 lines and runs directly, without the processing dialog.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		display(15);
	}

	/**
	 * line_num becomes CR.SELECT's fifth argument: frameOpened passes 15 and displayAll passes -1.
	 * The table is cleared first, so a failed call leaves it empty.
	 */
	protected void display(final int line_num) {
		table.clearRowColors();
		table.clearTable();
		table.setDoAlternateRowColoring(false);
		table.setDoDefaultSelectionColors(true);

		final Runnable r = new Runnable() {
			public void run() {
				// Argument 0 is cn, 2 is the fixed "1", 3 is the view-only flag and 4 is the line
				// count. Argument 1 is not set and is read back after the call as the table rows.
				EclipseSubroutine sub = new EclipseSubroutine("CR.SELECT", 5);
				sub.setArg(0, cn);
				sub.setArg(2, "1");
				sub.setArg(3, isViewOnly());
				sub.setArg(4, line_num);
				try {
					sub.call();
					String val = sub.getArg(1);
					EDynArray tbl_data = new EDynArray(val);
					table.setData(tbl_data);
					// Selecting the first cell lets Enter or Select act on the first receipt
					// without a click.
					table.selectCellAt(0, 0);
				} catch (Exception ex) {
					String msg = "Unable to validate input CR.SELECT";
					String addlInfo = ErrorLogDialog.showDialog(CashReceiptsSelectionDialog.this, msg, CLASS_NAME, ex);
					LOGGER.error(msg, ex, addlInfo);
				}
			}
		};

		// A positive line count runs on the calling thread. Zero or negative, as with Display All,
		// runs inside a processing dialog that shows a wait message.
		if (line_num > 0) {
			r.run();
		} else {
			EclipseOptionPane.showProcessingDialog("display_dialog", this, "Displaying Cash Receipts ... Please wait!", "Display Cash Receipts", r);
		}
	}

	/**
	 * Read by the getters. select_id and select_customer start empty, and postDate stays null
	 * until a row is selected.
	 */
	private String select_id = "";
	private String select_customer = "";
	private String postDate;
	private String cn = "";
	public final static String SELECTED = "selected";
	public final static String CANCELED = "canceled";
	private static final String CLASS_NAME = CashReceiptsSelectionDialog.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
