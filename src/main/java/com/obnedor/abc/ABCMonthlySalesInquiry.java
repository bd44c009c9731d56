/*
 * Shows one customer's monthly sales, cost, gross profit and activity-based cost figures for one
 * year, loaded from the ABC.MONTH.SALES.DATA subroutine. The passer string is the shared state.
 * getData reads the customer and year from it, and Cost Selection rewrites fields 6 to 8 of it and
 * then reloads. getPassedData joins passer with the selected row's month to build the parameters
 * for the summary and detail dialogs. frameOpened checks the COGS.VIEW key before the first load.
 */
package com.obnedor.abc;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * File Template for:
 *	Monthly Activity Based Customer Sales History
 */
public class ABCMonthlySalesInquiry extends ContentPane
{
    private final static String CLASS_NAME = ABCMonthlySalesInquiry.class.getName();
    private final static Logger LOGGER = Logger.getLogger(CLASS_NAME);

	private EclipseTable table;
	/**
	 * Filled from subroutine args 3 and 4 on each successful load. While null, getPassedData
	 * leaves fields 5 and 6 of the passed array unset.
	 */
	private String exp_cats;
	private String gl_pools;

	private EMenu[] menus;

	private InputField customer;
	private InputField year;

	private JLabel customer_label;
	private JLabel cost_message_label;

	/**
	 * Delimited parameter record. getData reads field 1 as the customer ID, field 5 as the year
	 * and field 8 as the cost message. getData(String, String, String) overwrites fields 6 to 8,
	 * and getCostVar reads field 2.
	 */
	private String passer;
	private String MONTHS = "January\u00feFebruary\u00feMarch\u00feApril\u00feMay"
						+ "\u00feJune\u00feJuly\u00feAugust\u00feSeptember"
						+ "\u00feOctober\u00feNovember\u00feDecember";

	public ABCMonthlySalesInquiry(String passer)
	{
		super();
		this.passer = passer;
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Expense Category Summary", 'E', 0, this);
		menus[0].addItem("G/L Pool Summary", 'P', 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 'x', 0, this);

		menus[1] = new EMenu("Edit", 'E');
		menus[1].addItem("Cost Selection", 'C', 0, this);
		menus[1].addItem("Expense Detail", 'D', 0, this);

		return menus;
	}

	/**
	 * Menu bar and popup items send their label text as the command, so renaming a label needs the
	 * same change here. Unmatched commands are ignored.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if (cmd.equals("Cost Selection"))
		{
			doCostSelection();
		}
		else if (cmd.equals("Expense Category Summary"))
		{
			doSummary(true);
		}
		else if (cmd.equals("G/L Pool Summary"))
		{
			doSummary(false);
		}
		else if (cmd.equals("Expense Detail"))
		{
			doDetail();
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
	}

	protected void doDetail()
	{
		EDynArray pass_data = getPassedData();
		if (pass_data == null) return;

		// Field 13 is removed before field 12 so the removal does not shift 12. The detail dialog
		// gets the reference date as its own argument and the cost message not at all.
		String ref_date = pass_data.remove(13).toString();
		pass_data.remove(12);

		ABCLogViewDownload abc = new ABCLogViewDownload(pass_data, ref_date);
		EclipseWindowController.showDialog(this, abc, true);
	}

	private void doSummary(boolean exp_cat)
	{
		EDynArray pass_data = getPassedData();
		String type = "Expense Categories";
		if (!exp_cat)
			type = "G/L Pools";
		if (pass_data == null) return;

		// Unlike doDetail, the summary keeps the cost message at field 12.
		String ref_date = pass_data.remove(13).toString();

		ABCCategorySummary summary = new ABCCategorySummary(type, pass_data, ref_date);
		EclipseWindowController.showDialog(this, summary, true);
	}

	private EDynArray getPassedData()
	{
		int row = table.getSelectedRow();

		if (row < 0)
		{
			// Callers return silently on null, so this message is the only feedback.
			EclipseOptionPane.showErrorMessage("ABCMonthlySalesInquiry.getPassedData", this,
					"           Please select a row!                       ");
			return null;
		}

		String month = table.getIDValueAt(row, 0);
		int pos = Tools.locate(month, MONTHS, 0);
		// A row whose label is not a month name returns null with no message.
		if (pos < 0) return null;

		Calendar cal = Calendar.getInstance();
		int yr = Tools.uniInt(year.getID());
		// An empty or non-positive year falls back to the current calendar year.
		if (yr <=0) yr = cal.get(Calendar.YEAR);
		cal.set(Calendar.YEAR, yr);
		// Example: "March" gives pos 3, Calendar.MONTH 2, and day 1 gives the first of March as
		// the reference date.
		cal.set(Calendar.MONTH, pos-1);
		cal.set(Calendar.DAY_OF_MONTH, 1);

		Date date = cal.getTime();
		String ref_date = ToolsDateTime.convertDateJavaToEclipse(date);

		EDynArray data = new EDynArray(passer);
		EDynArray pass_data = new EDynArray();

		// Mapping: fields 1 to 4 copied as is; 5 and 6 are the lowercased category and pool lists;
		// 7 and 8 come from passer fields 6 and 7; 12 is passer's cost message; 13 is the
		// reference date. Fields 9 to 11 stay empty.
		pass_data.set(1, data.get(1));
		pass_data.set(2, data.get(2));
		pass_data.set(3, data.get(3));
		pass_data.set(4, data.get(4));
		if (exp_cats != null)
			pass_data.set(5, Tools.lower(exp_cats));
		if (gl_pools != null)
			pass_data.set(6, Tools.lower(gl_pools));
		pass_data.set(7, data.get(6));
		pass_data.set(8, data.get(7));
		pass_data.set(12, data.get(8));
		pass_data.set(13, ref_date);

		return pass_data;
	}

	private void doCostSelection()
	{
		EDynArray cost_var = getCostVar();
		// An empty result from the cost dialog ends the selection without reloading.
		if (cost_var.toString().equals("")) return;

		// The three cost values become passer fields 6, 7 and 8.
		getData(cost_var.get(1).toString(), cost_var.get(2).toString(), cost_var.get(3).toString());
	}

	private EDynArray getCostVar()
	{
		return ABCCostVariables.getCostVar(this, new EDynArray(passer).get(2));
	}

	public void frameOpened(EclipseFrameEvent e)
	{
		// Without the key the window closes before any data is read.
		if (!Authorization.checkKey("COGS.VIEW"))
		{
			EclipseOptionPane.showAuthorizationError(this);
			closeWindow();
			return;
		}
		getData();
	}

	public String getTitle()
	{
		return "Monthly Activity Based Customer Sales History";
	}

	public void initContent()
	{
		customer_label = new JLabel();
		cost_message_label = new JLabel();
		cost_message_label.setForeground(Color.red);

		setLayout(new BorderLayout());
		// The table must exist before its scroll container is added, and the labels before getData
		// writes to them.
		createTable();
		add(createInputs(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);

		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Customer : ", customer_label, .3);
		bar.add("", cost_message_label, .7);
		add(bar, BorderLayout.SOUTH);
	}

	protected void createTable()
	{
		// Column order matters: getData replaces the totals of indexes 4 and 7 by position.
		EclipseTableColumn[] cols = new EclipseTableColumn[8];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Month", new EclipseButtonRenderer(SwingConstants.LEFT),
																12, 12, 12);
		cols[0].setOverridenTotalValue("Total");
		cols[1] = TableColumnFactory.createNumberColumn("Sales", 0, 0, false, true, true, true, 15);
		cols[2] = TableColumnFactory.createNumberColumn("Cost", 0, 0, false, true, true, true, 15);
		cols[3] = TableColumnFactory.createNumberColumn("GP $", 0, 0, false, true, true, true, 15);
		cols[4] = TableColumnFactory.createNumberColumn("GP %", 1, 0, false, true, true, true, 15);
		cols[5] = TableColumnFactory.createNumberColumn("ABC Cost $", 0, 0, false, true, true, true, 15);
		cols[6] = TableColumnFactory.createNumberColumn("Adj GP $", 0, 0, false, true, true, true, 15);
		cols[7] = TableColumnFactory.createNumberColumn("Adj GP %", 1, 0, false, true, true, true, 15);

		// Includes the Month column, whose total cell shows "Total" instead of a sum.
		for (int i = 0; i <= 7; i++)
		{
			cols[i].setIsTotaled(true);
		}

		table = new EclipseTable(cols, false, true, true);
		table.setVisibleRowCount(12);

		// The labels match the File and Edit menu items so that actionPerformed handles both the
		// same way.
		EMenuItem[] items = new EMenuItem[3];
		items[0] = new EMenuItem("Expense Category Summary");
		items[0].addActionListener(this);
		items[0].setParentPane(this);
		items[1] = new EMenuItem("G/L Pool Summary");
		items[1].addActionListener(this);
		items[1].setParentPane(this);
		items[2] = new EMenuItem("Expense Detail");
		items[2].addActionListener(this);
		items[2].setParentPane(this);
		table.setPopupMenuItems(items);
	}

	protected JPanel createInputs()
	{
		customer = new InputField("", new CustomerValidation(), -1, false);
		customer.setAsInitialIDField(true);
		year = new InputField("", null, -1, true);

		// Both fields are display-only; their values come only from passer in getData.
		customer.setEditable(false);
		year.setEditable(false);

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		p.add(new JLabel("Customer"), gc);
		gc.gridx++;
		gc.weightx = .80;
		p.add(customer, gc);

		gc.gridx++;
		gc.weightx = 0;
		p.add(new JLabel("Year"), gc);
		gc.gridx++;
		gc.weightx = .20;
		p.add(year, gc);

		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 1;
		gc.gridwidth = 4;
		p.add(new JSeparator(JSeparator.HORIZONTAL), gc);

		return p;
	}

	protected void getData(String cost_att, String cost_pos, String cost_message)
	{
		// With no passer, cost selection changes nothing and reloads nothing.
		if (passer == null) return;

		EDynArray data = new EDynArray(passer);
		data.set(6, cost_att);
		data.set(7, cost_pos);
		data.set(8, cost_message);
		// Storing the rewritten record makes later getPassedData and getCostVar calls see the new
		// cost choice.
		passer = new String(data.toString());

		getData();
	}

	protected void getData()
	{
		if (passer == null) return;

		String cn = new EDynArray(passer).get(1).toString();

		EDynArray name = Tools.readRecord("ENTITY", cn, 1);
		// An unknown customer stops the load before the subroutine runs, leaving the table
		// unchanged.
		if (name==null)
		{
			EclipseOptionPane.showErrorMessage("ABCMonthlySalesInquiry.getData", this,
					"Invalid customer ID !", "Error");
			return;
		}
		customer.setValue(cn, name.toString());
		year.setValue(new EDynArray(passer).get(5).toString());

		// Arg 0 carries the whole passer in. After the call, arg 1 holds the table rows, arg 2 the
		// two percentage totals, and args 3 and 4 the category and pool lists.
		EclipseSubroutine sub = new EclipseSubroutine("ABC.MONTH.SALES.DATA", 5);
		sub.setArg(0, passer); // pass requested cost formula.
		try {
			sub.call();

			EDynArray table_data = new EDynArray(sub.getArg(1));
			EDynArray p_data = new EDynArray(sub.getArg(2));
			exp_cats = sub.getArg(3);
			gl_pools = sub.getArg(4);

			// The percentage columns would otherwise show summed percentages, so their totals come
			// from p_data fields 1 and 2.
			EclipseTableColumn col1 = (EclipseTableColumn) table.getColumn(
											table.getColumnName(4));
			col1.setOverridenTotalValue(p_data.get(1).toString());

			EclipseTableColumn col2 = (EclipseTableColumn) table.getColumn(
											table.getColumnName(7));
			col2.setOverridenTotalValue(p_data.get(2).toString());

			table.setData(table_data);
			customer_label.setText(cn);
			cost_message_label.setText(new EDynArray(passer).get(8).toString());
			setTitle("Monthly Activity Based Customer Sales History - "
							+ customer.getDisplayString());
        }
        catch (Exception ex)
        {
            // Any failure in the call or in applying its results is shown in a dialog and logged
            // with the user's added information. Whatever was already applied before the failure
            // stays on screen.
            String msg = "Could not download ABC data.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
	}
}
