/*
 * Shows a vendor's monthly figures for two consecutive years in a four-column table, loaded from
 * the subroutine JAVA.VEND.PURCH.HIST. initContent builds the screen, starts at last year and
 * picks the branch from screen settings. Opening the frame, the menu items, the arrow keys and
 * branch edits all go through display to getData, which clears and refills the table. The shared
 * state is year, ln_br and which of the two grouped menu items is selected. getData reads those
 * menu items, which exist only after getExternalMenus has run.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class VendorPurchaseHistory extends ContentPane implements InputChangeListener {
	private static final Logger LOGGER = Logger.getLogger(VendorPurchaseHistory.class);

	private InputField vendor_field;
	private BranchInputField branch_field;
	/**
	 * Left-hand year of the pair shown; column 2 always shows year + 1, so with the clock at year
	 * N the screen opens on N-1 and N.
	 */
	private int year;
	private JLabel cus_label, show_label;
	private EclipseTable table;
	private String vendor_id;
	private ECheckBoxMenuItem show_purchase, show_paid;
 	/**
 	 * ln_br is the branch sent to the subroutine; dflt_ln_br ends up as "Yes" or "No" after
 	 * initContent; dflt_disp is the branch first put into the branch field.
 	 */
 	private String ln_br, dflt_ln_br, dflt_br, dflt_disp;

	/**
	 * Only stores the arguments; the widgets and settings are set up later in initContent.
	 */
	public VendorPurchaseHistory(String vendor_id, String ln_br) {
		this.vendor_id = vendor_id;
		this.ln_br = ln_br;
	}

	@Override
	public void initContent() {
		// Minus one so the current year lands in the second data column.
		year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		EclipseTableColumn[] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Month", false, 12, 12, 12);
		cols[0].setCellRenderer(new EclipseButtonRenderer(SwingConstants.LEFT));
		// Both year headers start as placeholders and are replaced with real year numbers by
		// getData after each load.
		cols[1] = TableColumnFactory.createReadOnlyColumn("Year", "Right", 20);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Year", "Right", 20);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Diff%", "Right", 15);
		table = new EclipseTable(cols, false, false, false);
		// Thirteen rows fit twelve months plus the row at index 12 that getData colours green.
		table.setVisibleRowCount(13);
		table.getTableHeader().setReorderingAllowed(false);

		vendor_field = new InputField("", null, 35, true);
		vendor_field.setEditable(false);
		branch_field = new BranchInputField("branch", 10, 1, false, true);
		branch_field.setAsInitialIDField(true);
		// Branch edits reach inputValueChanged, which reloads the data for the new branch.
		branch_field.addInputChangeListener(this);

		InputPanel customer_panel = new InputPanel();
		customer_panel.add("Vendor", vendor_field);
		customer_panel.add("Branch/Territory", branch_field);
		customer_panel.setBorder(BorderFactory.createTitledBorder(""));
		
		EclipseStatusBar status_bar = new EclipseStatusBar();
		cus_label = new JLabel(vendor_id);
		show_label = new JLabel("Purchase");
		show_label.setForeground(Color.red);
		status_bar.add("Vendor ID : ", cus_label, 0.4);
		status_bar.add("", show_label, 0.6);

		JPanel center_panel = new JPanel(new BorderLayout());
		center_panel.add(table.getScrollContainer(), BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(customer_panel, BorderLayout.NORTH);
		add(center_panel, BorderLayout.CENTER);
		add(status_bar, BorderLayout.SOUTH);

		setTitle("Vendor Purchase History");

		InputMap imap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap amap = table.getActionMap();
		// Bound under WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the left and right arrows shift the
		// pair of years by one while focus is anywhere inside the table.
		EAction next_action = new EAction(this) {
			public void runAction(ActionEvent e) {
				year++;
				display();
			} 
		};
		EAction previous_action = new EAction(this) {
			public void runAction(ActionEvent e) {
				year--;
				display();
			} 
		};
		amap.put("next_year_action", next_action);
		amap.put("previous_year_action", previous_action);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0), "next_year_action");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "next_year_action");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 0), "previous_year_action");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "previous_year_action");

	 	dflt_ln_br = getScreenSetting("DFLT.LN.BR");
	 	dflt_br = getScreenSetting("DFLT.BR");
	 	dflt_disp = getScreenSetting("DFLT.DISP");
	 	// An empty or "0" DFLT.LN.BR drops the constructor's branch in favour of DFLT.BR and
	 	// leaves DFLT.DISP as the shown value. Any other value keeps the passed branch and shows
	 	// it too.
	 	if (dflt_ln_br.equals("")) {
	 		ln_br = dflt_br;
	 		dflt_ln_br = "No";
	 	} else if (dflt_ln_br.equals("0")) {
	 		ln_br = dflt_br;
	 		dflt_ln_br = "No";
	 	} else {
	 		dflt_ln_br = "Yes";
	 		dflt_disp = ln_br;
	 	}
	 	branch_field.setValue(dflt_disp);

	}
	
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * New menu items are built on every call and replace the fields. The ButtonGroup makes the two
	 * options exclusive, so an unselected show_purchase means paid figures.
	 */
	public Component[] getExternalMenus() {
		show_purchase = new ECheckBoxMenuItem("Show Purchase");
		show_purchase.addActionListener(this);
		show_purchase.setSelected(true);
		show_paid = new ECheckBoxMenuItem("Show Paid");
		show_paid.addActionListener(this);
		ButtonGroup group = new ButtonGroup();
		group.add(show_purchase);
		group.add(show_paid);
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].addSeparator();
		// actionPerformed dispatches on these exact label strings, so renaming an item needs the
		// matching branch there changed as well.
		menus[0].addItem("Exit", 'x', 0, this);
		menus[1] = new EMenu("Options", 'O');
		menus[1].addItem("Previous Year", KeyEvent.VK_P, 0, this);
		menus[1].addItem("Next Year", KeyEvent.VK_N, 0, this);
		menus[1].addItem("Default Branch Options", KeyEvent.VK_B, 0, this);
		menus[1].addSeparator();
		menus[1].add(show_purchase);
		menus[1].add(show_paid);

		return menus;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Show Purchase")) {
			show_purchase.setSelected(true);
			display();
		} else if (e.getActionCommand().equals("Show Paid")) {
			show_paid.setSelected(true);
			display();
		} else if (e.getActionCommand().equals("Previous Year")) {
			year--;
			display();
		} else if (e.getActionCommand().equals("Next Year")) {
			year++;
			display();
		} else if (e.getActionCommand().equals("Default Branch Options")) {
			// The options window gets the current defaults and this screen as its owner.
			EclipseWindowController.createWindow(this,
					new DefaultBranchOptions(dflt_ln_br, dflt_br, dflt_disp, this));
		} else if (e.getActionCommand().equals("Exit")) {
			closeWindow();
		}
	}

	/**
	 * The first load happens here rather than in initContent.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		display();
	}

	protected void display() {
		getData();
	}

	protected void getData() {
		// Clearing first means a failed call leaves an empty table, while the headers, label and
		// title keep their previous values.
		table.clearTable();
		// Six slots: 0 vendor id, 1 year, 2 true for purchases or false for paid, 3 vendor name
		// returned, 4 row data returned, and 5 the trimmed branch.
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.VEND.PURCH.HIST", 6);
		sub.setArg(0, vendor_id);
		sub.setArg(1, year);
		sub.setArg(2, show_purchase.isSelected());
		sub.setArg(5, ln_br.trim());
		try {
			sub.call();
			EDynArray data = new EDynArray(sub.getArg(4));
			String vendor_name = sub.getArg(3);
			vendor_field.setDisplayString(vendor_name);
			table.setData(data);
			// Headers follow the year just queried, e.g. year 2 gives headers "2" and "3".
			table.getColumnModel().getColumn(1).setHeaderValue(year + "");
			table.getColumnModel().getColumn(2).setHeaderValue((year + 1) + "");
			// Row index 12 is the thirteenth row, the one after the twelve months.
			table.setRowColor(12, Color.green.darker());
			if (show_paid.isSelected()) {
				show_label.setText("Paid");
			} else {
				show_label.setText("Purchase");
			}
			setTitle("Vendor Purchase History - " + vendor_name);
			table.requestFocus();
			// A cell is selected only when rows came back, since selecting cell (0, 0) on an empty
			// table has no row to land on.
			if (table.getRowCount() > 0) {
				table.selectCellAt(0, 0);
			}
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine JAVA.VEND.PURCH.HIST.", ex);
		}
	}
	
	public void inputValueChanged (InputChangeEvent evt) { 
		Object src = evt.getSource();
		// Only the branch field is handled; its ID becomes the branch for every later load.
		if (src.equals(branch_field)) {
			ln_br = branch_field.getID();
			display();
			return;
		}
	}
}
