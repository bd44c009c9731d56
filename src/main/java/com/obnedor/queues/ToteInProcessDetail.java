/*
 * Shows a read-only header and a table of in-process lines for one tote, filled by a host
 * subroutine call and optionally refreshed on a timer. initContent builds the layout and restores
 * the saved auto-update choice into an AutoUpdateDialog, and frameOpened fills the header and does
 * the first load. Later loads come from the Update button, the Options dialog or the timer. The
 * table keeps per-row warehouse branches and order ids beside its visible data, and the popup and
 * menu actions read these for the selected row.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/*
 * Displays the in-process detail lines for a tote, listed by order id.
 */
public class ToteInProcessDetail extends ContentPane implements ActionListener
{

	/**
	 * Only stores the values. frameOpened later copies them into the header fields, and loadData
	 * sends brs, br_name, tote and op to the subroutine.
	 */
	public ToteInProcessDetail(String br_name, EDynArray brs, String tote,
			String op, String assigned)
	{
		this.br_name = br_name;
		this.brs = brs;
		this.tote = tote;
		this.op = op;
		this.assigned = assigned;
	}

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		// Menu and popup items are matched by their text, so "View Order" from either the File
		// menu or the table popup runs viewOrder.
		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Location Maintenance"))
			editLocationMaint();
		else if (cmd.equals("View Order"))
			viewOrder();
		else if (cmd.equals("Update"))
		{
			// Cancels any running timer and, when auto-update is on, starts one with a fresh task,
			// then reloads immediately.
			aud.cancelTimer();
			if (auto_update)
				aud.startTimer(createTimerTask());
			loadData();
		}
		else if (cmd.equals("Auto-Update Detail"))
		{

			EclipseWindowController.showDialog(this, aud, true);
			// Nothing changes unless the dialog returns "Ok" and either the on/off choice or the
			// delay differs. An unchanged Ok leaves the running timer as it was.
			if (aud.getReturnValue().equals("Ok"))
			{
				if (auto_update != aud.isAutoTurnedOn()
						|| delayTime != aud.getDelayTime())
				{
					auto_update = aud.isAutoTurnedOn();
					delayTime = aud.getDelayTime();
					// Both values are stored as screen settings, so initContent can read them back
					// through getScreenSetting. autoUpdate then restarts the timer with the new
					// values.
					if (auto_update)
						setScreenSetting(AUTO_UPDATE_SELECT, "true");
					else
						setScreenSetting(AUTO_UPDATE_SELECT, "false");
					setScreenSetting(AUTO_UPDATE_DELAY, Integer
							.toString(delayTime));
					autoUpdate();
				}
			}

		}
		else if (cmd.equals("Box/Packer"))
			editBoxPacker();
	}

	private void editBoxPacker()
	{
		// Place holder
	}

	private void autoUpdate()
	{
		// This is the same cancel-then-start step as the Update command, without the immediate
		// reload.
		aud.cancelTimer();
		if (auto_update)
			aud.startTimer(createTimerTask());
	}

	private TimerTask createTimerTask()
	{
		// A java.util.TimerTask can be scheduled only once, so each restart needs the new instance
		// built here.
		TimerTask timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// This runs on the timer thread, so the load that updates the table and label is
				// handed to the event thread.
				SwingUtilities.invokeLater(() -> loadData());
			}
		};
		return timerTask;
	}

	private void editLocationMaint()
	{
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		// Column 1 displays the description, but its id value is the product number used to build
		// the Product. The branch comes from the WHSE_BRS data that loadData stored for that row.
		String pn = table.getIDValueAt(row, 1);
		String br = table.getAdditionalData("WHSE_BRS", row).toString();
		Product prod = new Product(pn);
		ProductLocationMaintenance plm = new ProductLocationMaintenance(prod,
				br);
		EclipseWindowController.showDialog(this, plm, true);
	}

	private void viewOrder()
	{
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		// ROUTE_ID is 0, the Order# column, and its id value is what gets passed to
		// Tools.viewEditString.
		Tools.viewEditString(this, table.getIDValueAt(row, ROUTE_ID), true);
	}

	private void loadData()
	{
		// This text is cleared below only when the table ends up with at least one row.
		update_label.setText("    Updating ...");

		try
		{
			// The subroutine takes 8 arguments. Positions 0, 1, 2 and 4 are filled as inputs, and
			// 5, 6 and 7 are read back as the rows, the order ids and the warehouse branches.
			EclipseSubroutine sbr = new EclipseSubroutine(SBR_TOTE_IN_PROC,
					8);
			sbr.setArg(0, brs);
			sbr.setArg(1, br_name);
			sbr.setArg(2, tote);
			sbr.setArg(4, op);
			sbr.call();

			EDynArray data = new EDynArray(sbr.getArg(5));
			EDynArray whse_brs = new EDynArray(sbr
					.getArg(7));
			EDynArray order_ids = new EDynArray(sbr
					.getArg(6));
			// The current sort is saved before setData and put back afterwards, so a reload keeps
			// the user's chosen ordering.
			TableSortDescriptor sort = table.getSort();

			// The two arrays pair with the keys by position: whse_brs goes with KEY_WHSE_BRS and
			// order_ids with KEY_IDS.
			Object[] keys =
			{ KEY_WHSE_BRS, KEY_IDS };
			Object[] addl =
			{ whse_brs, order_ids };
			table.setData(data, true, keys, addl);
			table.setSort(sort);
			// Selecting the first cell and taking focus gives the menu and popup actions a row to
			// work on.
			if (table.getRowCount() > 0)
			{
				table.selectCellAt(0, 0);
				table.requestFocus();
				update_label.setText("");
			}
		} catch (Exception e)
		{
			// The error is shown in a dialog first, and whatever extra text the dialog returns is
			// logged with the exception.
			String msg = "Error encountered while calling "
					+ SBR_TOTE_IN_PROC + ".";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME,
					e);
			LOGGER.error(msg,e,addlInfo);
		}
	}

	@Override
	public void frameOpened(EclipseFrameEvent ev)
	{
		// Uses the header fields built in initContent. They are not editable, so these values are
		// for display only.
		branch_input.setDisplayString(br_name);
		branch_input.setSelectedBranches(brs);
		tote_input.setValue(tote);
		assigned_input.setValue(assigned);
		loadData();
	}

	@Override
	public boolean windowCloseAllowed()
	{
		// Stops the auto-update timer so no further load is queued after the window goes away.
		// Closing is always allowed.
		aud.cancelTimer();
		return true;
	}

	//////////////////////////////////////////////////////////////////////
	// -*-*-*-*-*-*-*-*-*- Construction Code -*-*-*-*-*-*-*-*-*
	//////////////////////////////////////////////////////////////////////

	private Container createCenterPanel()
	{
		// Order#, Product Description, Qty, Type, Location, Box, Packer, Date &
		// Time

		EclipseTableColumn cols[] = new EclipseTableColumn[8];
		// The column positions fix the indexes used elsewhere: 0 is Order# (ROUTE_ID), and 1
		// carries the product id as its id value.
		cols[0] = TableColumnFactory.createReadOnlyColumn("Order#", false, 12);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Product Description",
				false, 35);
		cols[2] = TableColumnFactory.createNumberColumn("Qty", 0, 0, false, 4);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Type", false, 6);
		cols[4] = TableColumnFactory.createReadOnlyColumn("Location", false, 12);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Box", false, 4);
		cols[6] = TableColumnFactory.createReadOnlyColumn("Packer", false, 10);
		cols[7] = TableColumnFactory.createReadOnlyColumn("Date & Time", false,
				20);

		table = new EclipseTable(cols, false);
		table.setHelpID("toteStatusTable");
		EMenuItem[] item = new EMenuItem[3];
		item[0] = new EMenuItem("View Order");
		item[0].addActionListener(this);
		item[0].setParentPane(this);
		item[1] = new EMenuItem("Box/Packer");
		item[1].addActionListener(this);
		item[1].setParentPane(this);
		item[2] = new EMenuItem("Location Maintenance");
		item[2].addActionListener(this);
		item[2].setParentPane(this);

		// The popup items send the same command texts as the File and Edit menu entries and are
		// handled by the same actionPerformed.
		table.setPopupMenuItems(item);
		table.setVisibleRowCount(12);
		return table.getScrollContainer();
	}

	private JPanel createTopPanel()
	{
		branch_input = new BranchInputField("branch", 25,
				true, true);
		branch_input.setPreferredWidth(7);
		branch_input.setEditable(false);
		tote_input = new InputField("tote", null, 15, false);
		tote_input.setPreferredWidth(8);
		tote_input.setEditable(false);
		assigned_input = new InputField("assign", null, 15, false);
		assigned_input.setEditable(false);
		EButton update = new EButton("update", "Update");
		update.setMnemonic('p');
		update.addActionListener(this);

		JPanel top_panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		// RELATIVE gridx places each component after the previous one on row 0. Labels get no
		// extra width, while each of the three fields takes weight 0.25 and stretches
		// horizontally.
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = 0;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.NONE;
		gc.weighty = 0;
		gc.weightx = 0;
		gc.insets = new Insets(0, 5, 0, 0); // top, left, bottom, right
		// insets
		top_panel.add(new JLabel("Branch"), gc);
		gc.weightx = 0.25;
		gc.fill = GridBagConstraints.HORIZONTAL;
		top_panel.add(branch_input, gc);

		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		top_panel.add(new JLabel("Tote"), gc);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0.25;

		top_panel.add(tote_input, gc);

		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		top_panel.add(new JLabel("Assigned"), gc);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0.25;
		top_panel.add(assigned_input, gc);

		// Only the button gets a right inset, and it keeps its natural size.
		gc.insets = new Insets(0, 5, 0, 5);
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		top_panel.add(update, gc);

		return top_panel;
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		// Three menus: File, Edit and Options, with the auto-update item kept in a field.
		EMenu menus[] = new EMenu[3];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("View Order", 'V', 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 120, this);

		menus[1] = new EMenu("Edit", 'E');
		menus[1].addItem("Box/Packer", KeyEvent.VK_B, 0, this);
		menus[1].addItem("Location Maintenance", KeyEvent.VK_L, 0, this);
		// Item 0 of the Edit menu is Box/Packer, the first item added, and it starts disabled.
		menus[1].getItem(0).setEnabled(false);

		menus[2] = new EMenu("Options", 'O');
		auto_update_detail = new EMenuItem("Auto-Update Detail");
		auto_update_detail.setMnemonic('A');
		auto_update_detail.addActionListener(this);
		menus[2].add(auto_update_detail);
		return menus;
	}

	@Override
	public void initContent()
	{
		setLayout(new BorderLayout());

		add(createTopPanel(), BorderLayout.NORTH);
		add(createCenterPanel(), BorderLayout.CENTER);

		update_label = new JLabel("");
		update_label.setForeground(Color.red);

		EclipseStatusBar bar = new EclipseStatusBar();
		// The status bar splits its width 0.7, 0.2 and 0.1 between an empty label, the red update
		// message and the table's line info.
		bar.add("", new JLabel(), .7d);
		bar.add("", update_label, .2d);
		bar.add("", table.getLineInfoComponent(), .1d);
		add(bar, BorderLayout.SOUTH);
		pack();
		setTitle("Tote In-Process Detail");

		// Example: a saved "true" with "45" gives auto-update on with a delay of 45. A select
		// value that is neither "true" nor "false" gives off with 30, ignoring any saved delay.
		String screenSettingAutoSelect = getScreenSetting(AUTO_UPDATE_SELECT);
		String screenSettingDelay = getScreenSetting(AUTO_UPDATE_DELAY);

		// no saved setting yet: default to a 30 second delay, turned off
		if (screenSettingAutoSelect.equals("true"))
			auto_update = true;
		else if (screenSettingAutoSelect.equals("false"))
			auto_update = false;
		else
		{
			screenSettingDelay = "30";
			auto_update = false;
		}
		delayTime = Tools.uniInt(screenSettingDelay);
		// The dialog is built once here from the restored values and reused by Update, the Options
		// command, autoUpdate and windowCloseAllowed.
		aud = new AutoUpdateDialog("Auto Update Detail", delayTime,
				auto_update);

	}

	/////////////////
	// Instance Variables
	/////////////////

	private BranchInputField branch_input;
	private InputField assigned_input, tote_input;
	private EclipseTable table;
	private String tote, op, assigned, br_name;
	private EDynArray brs;
	private JLabel update_label;
	private EMenuItem auto_update_detail;
	/**
	 * initContent always reassigns this from the saved setting.
	 */
	private boolean auto_update = true;
	private AutoUpdateDialog aud;
	private int delayTime;
	private static final String AUTO_UPDATE_SELECT = "autoUpdateSelect";
	private static final String AUTO_UPDATE_DELAY = "autoUpdateDelay";

	//////////////////////////////////////////////////////////////////////
	// -*-*-*-*-*-*-*-*-*-*-*- Constants
	// -*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*
	//////////////////////////////////////////////////////////////////////
	private static final String SBR_TOTE_IN_PROC = "TOTE.IN.PROC.DET.INIT";
	private static final String CLASS_NAME = ToteInProcessDetail.class
			.getName();
	/**
	 * Must match the "WHSE_BRS" literal that editLocationMaint uses to read a row's branch.
	 */
	private static final String KEY_WHSE_BRS = "WHSE_BRS";
	private static final String KEY_IDS = "IDS";
	private static final int ROUTE_ID = 0;
	private static final Logger LOGGER = Logger
			.getLogger(CLASS_NAME);

}
