/*
 * Shows a financial summary for the selected branches: six read-only amount fields, a five-row
 * sales table with as-of date, month-to-date and year-to-date columns, and an optional one-row
 * Sales IP table under it. getData fills the fields and the main table from
 * BUSINESS.SUMMARY.GET.DATA, and getSalesInProcess fills the lower table from BUS.SUM.SLS.IP. Both
 * calls are driven by the branch field, the as-of date and a COGS or COMM.COST view type.
 * shouldShowPane sets the authorization flags that initContent and actionPerformed read, so it
 * must run before initContent for the checkboxes to be set up. Menu, button and popup actions are
 * dispatched by command string in actionPerformed.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.DynArray;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermLoader;
import com.obnedor.Tools;
import com.obnedor.graphing.BusinessSummaryGraphDialog;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberDocument;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseNumberRenderer;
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
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class BusinessSummary extends ContentPane
	implements ActionListener, InputChangeListener, MouseListener
{
    /**
     * Used both for the logger name and as the class tag passed to ErrorLogDialog.
     */
    private static final String CLASS_NAME = BusinessSummary.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	public BusinessSummary()
	{
	}

	public String getTitle()
	{
		return "Business Summary";
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		// A single File menu whose item labels double as the action commands matched in
		// actionPerformed.
		EMenu[] menu = new EMenu[1];

		menu[0] = new EMenu("File", 'F', this, this);
		menu[0].addItem("Sales Detail", KeyEvent.VK_S, 0, this,
						false, true);
	   menu[0].addItem("Executive Information System", KeyEvent.VK_E, 0, 
                   this, false, true);
		menu[0].addSeparator();
		menu[0].addExitItem(this);

		return menu;
	}

	/**
	 * Dispatches on the command text, so renaming a menu item, popup item or button command
	 * without changing the matching string here makes that action do nothing.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();

		if (command.equals("Sales Detail"))
		{
			viewSalesDetail();
		}
      else if (command.equals("Executive Information System"))
      {
      // prepare the dynarray to pass parameters
         EDynArray passer = new EDynArray();
         // Slot 1 gets only the first selected branch and slot 2 the whole selection; the date is
         // sent in Eclipse format rather than as the field ID.
         passer.set(1, br_field.getSelectedBranches().get(1, 1));
         passer.set(2, br_field.getSelectedBranches());
         passer.set(3, as_of_field.getEclipseDate());
         EtermLoader.openProgramInEterm("BUS.SUM.EIS", Tools.lower(passer));
      }
		else if (command.equals("Update"))
		{
			display();
		}
		else if (command.equals("Exit"))
		{
			closeWindow();
		}
		else if (command.equals("View Sales Detail"))
		{
			viewDrillDetail();
		}
		else if (command.equals("Sales IP"))
		{
			if (sales_box.isSelected())
			{
				getSalesInProcess();
			}
			else
			{
				sip_table.clearTable();
			}
		}
		else if (command.equals("Cost View"))
		{
			// When both keys are granted the box toggles freely. Otherwise the box is snapped back
			// to the only view the user may see: unchecked means COGS and checked means commission
			// cost. The error then explains why.
			if (cogs_view_ok && cost_view_ok)
			{
				return;
			}

			if (cogs_view_ok)
			{
				cost_box.setSelected(false);
				EclipseOptionPane.showErrorMessage("no_cost_view", this,
				"You are not authorized to view Comm Cost Information.");
			}
			else
			{
				cost_box.setSelected(true);
				EclipseOptionPane.showErrorMessage("no_cost_view", this,
				"You are not authorized to view COGS Information.");
			}
		}
	}

	protected void getSalesInProcess()
	{
		// With no branch chosen there is nothing to query, so the Sales IP table keeps whatever it
		// last showed.
		if (br_field.getID().equals(""))
			return;

		// The red status-bar label acts as a progress message and is cleared only after the table
		// has been filled.
		sales_label.setText("Building Sales IP Data...");

		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("BUS.SUM.SLS.IP", 3);

			// Branch goes in argument 2 and the as-of ID in argument 1; the result comes back in
			// argument 0.
			sbr.setArg(2, br_field.getID());
			sbr.setArg(1, as_of_field.getID());
			sbr.call();

			EDynArray sls = new EDynArray(sbr.getArg(0));
			// Prepends the row caption so the label column shows "Sales IP", as getData does for
			// the main rows.
			sls.insert(1, "Sales IP");
			
			sip_table.setData(sls.lower(1));
			// The table has just this one row, so it is painted with the odd-row alternate color.
			sip_table.setRowColor(0, UIManager.getColor("AlternateRowOdd"));
			sales_label.setText("");
		}
		catch (Exception e)
		{
			// Failures are reported to the user and logged but not rethrown, so getData continues
			// with the main query even when this call fails.
			String msg = "Error encountered while calling BUS.SUM.SLS.IP.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo); 
		}
	}

	/**
	 * Asks which period to show, then opens a BusinessSalesDetail window. The first choice returns
	 * the as-of date in Eclipse format; the other two return their literal period names.
	 */
	protected void viewSalesDetail()
	{
		String as_of_date = as_of_field.getEclipseDate();
		EDynArray branches = br_field.getSelectedBranches();

		// values shown in the menu
		EDynArray disp = new EDynArray();
		disp.set(1,1, as_of_field.getDisplayString());
		disp.set(1,2, "Month-to-Date");
		disp.set(1,3, "Year-to-Date");

		// ids returned for each menu choice
		EDynArray ids = new EDynArray();
		ids.set(1,1, as_of_date);
		ids.set(1,2, "Month-to-Date");
		ids.set(1,3, "Year-to-Date");

		MenuTableDialog mt = new MenuTableDialog(this,
												 "Sales Detail",
												 disp, ids);

		mt.setTableSize(150, 50);
		mt.showDialog();

		// A negative row means the dialog was closed without a choice, so no window is opened.
		if (mt.getSelectedRow() < 0)
			return;

		String selection = mt.getSelectedID();
		String view_type = getViewType();

		BusinessSalesDetail pane = new BusinessSalesDetail(
								selection, as_of_date, branches, view_type);
		EclipseWindowController.createWindow(this, pane);
	}

	/**
	 * Maps the selected table column to a period: column 1 is the as-of ID, 2 is month-to-date and
	 * 3 is year-to-date. Column 0, the caption column, or no selection (-1) leaves selection empty
	 * and falls back to the period menu in viewSalesDetail.
	 */
	protected void viewDrillDetail()
	{
		String as_of = as_of_field.getID();
		int clicked_col = table.getSelectedColumn();
		String selection = "";

		if (clicked_col == 1)
			selection = as_of_field.getID();
		else if (clicked_col == 2)
			selection = "Month-to-Date";
		else if (clicked_col == 3)
			selection = "Year-to-Date";

		if (selection.equals(""))
		{
			viewSalesDetail();
			return;
		}

		EDynArray branches = br_field.getSelectedBranches();
		String view_type = getViewType();

		BusinessSalesDetail pane = new BusinessSalesDetail(
									selection, as_of, branches, view_type);
		EclipseWindowController.createWindow(this, pane);
	}

	public void inputValueChanged(InputChangeEvent evt)
	{
		Object source = evt.getSource();

		// A branch change reloads at once, but a date change only clears the figures and renames
		// the date column; new data for that date waits for Update.
		if (source.equals(br_field))
		{
			clearData();
			display();
		}
		else if (source.equals(as_of_field))
		{
			clearData();
			setHeader(as_of_field.getDisplayString());
		}
	}

	protected void setHeader(String value)
	{
		// Looks the column up by the "Date_Col" identifier set in initContent, so the header
		// follows the as-of date whatever its text.
		table.getColumn("Date_Col").setHeaderValue(value);
	}

	protected void clearData()
	{
		// Clears every figure and both tables so values from an earlier branch or date are never
		// shown beside the new inputs.
		setIDOnly(true);
		ar_field.setValue("");
		ap_field.setValue("");
		bank_field.setValue("");
		ubap_field.setValue("");
		cash_field.setValue("");
		inventory_field.setValue("");
		table.clearTable();
		sip_table.clearTable();
	}

	protected void display()
	{
		setIDOnly(false);
		getData();
	}

	protected void getData()
	{
		try
		{
			// The Sales IP table is refreshed first and only while its box is checked. Its own
			// errors are caught inside getSalesInProcess.
			if (sales_box.isSelected())
			{
				getSalesInProcess();
			}

			EclipseSubroutine subr = 
				new EclipseSubroutine("BUSINESS.SUMMARY.GET.DATA", 10);

			// Inputs go in arguments 0, 1 and 9. Outputs are read from 2 through 7 for the six
			// fields and from 8 for the table rows.
			subr.setArg(0, br_field.getSelectedBranches());
			subr.setArg(1, as_of_field.getEclipseDate());
			subr.setArg(9, getViewType());

			subr.call();

			ar_field.setValue(subr.getArg(2));
			ap_field.setValue(subr.getArg(3));
			bank_field.setValue(subr.getArg(4));
			ubap_field.setValue(subr.getArg(5));
			cash_field.setValue(subr.getArg(6));
			inventory_field.setValue(subr.getArg(7));

			EDynArray data = new EDynArray(subr.getArg(8));
			// Each insert puts a caption in value 1 of rows 1 to 5, which shows in the
			// button-rendered column 0. Row 4, "GP %", becomes table row 3, the row the custom
			// renderer formats as a percentage.
			data.insert(1,1, "Sales");
			// The second caption follows the same checkbox that getViewType sends in argument 9,
			// so the label and the data always agree.
			if (cost_box.isSelected())
			{
				data.insert(2,1, "Cost");
			}
			else
			{
				data.insert(2,1, "COGS");
			}
			data.insert(3,1, "GP $");
			data.insert(4,1, "GP %");
			data.insert(5,1, "Purchases");

			table.setData(data);
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling " +
						 "BUSINESS.SUMMARY.GET.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo); 
		}
	}

	private String getViewType()
	{
		return cost_box.isSelected() ? "COMM.COST" : "COGS";
	}

	public void mouseClicked(MouseEvent ev)
	{
	}

	public void mousePressed(MouseEvent ev)
	{
	}

	/**
	 * Also registered on the shared header, so a header click selects that column in the current
	 * row, or row 0 when nothing is selected. viewDrillDetail can then read the clicked column
	 * from getSelectedColumn.
	 */
	public void mouseReleased(MouseEvent ev)
	{
		int xPosition = ev.getX();
		int clicked_col = table.getColumnModel().
							  getColumnIndexAtX(xPosition);
		int row = table.getSelectedRow();

		if (row < 0)
			row = 0;

		table.selectCellAt(row, clicked_col);
	}

	public void mouseEntered(MouseEvent ev)
	{
	}

	public void mouseExited(MouseEvent ev)
	{
	}

	public void initContent()
	{
		// One renderer instance is shared by every numeric column of both tables.
		EclipseNumberRenderer renderer =
			new EclipseNumberRenderer(2, 2, true, true)
			{
				protected String getDisplayString(EDynArray value)
				{
					// the GP % row is shown as a percentage
					if (rendering_row == 3)
					{
						String new_value = "";
						String id = value.toString(1, 1, 1);

						try
						{
							// An empty value shows as blank rather than 0.00%. If parsing or
							// formatting throws, the stack trace is printed and a blank is shown
							// too.
							if (id.equals(""))
							{
								new_value = "";
							}
							else
							{
								new_value = percentage_format.format(
									Tools.uniDouble(id)) + "%";
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						return new_value;
					}

					return super.getDisplayString(value);
				}

				public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, 
					int row, int col)
				{
					// Records the row before delegating, so getDisplayString, which takes no row
					// argument, can tell which row it is formatting during this call.
					rendering_row = row;
					return super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, col);
				}

				NumberFormat percentage_format = 
					NumberDocument.createFormater(2, true, false);

				int rendering_row = -1;
			};

		EclipseTableColumn[] columns = new EclipseTableColumn[4];
		// Column 0 holds the row captions, drawn left-aligned by the button renderer.
		columns[0] = TableColumnFactory.createReadOnlyColumn(
            "", new EclipseButtonRenderer(SwingConstants.LEFT), 10, 10, 10);
		columns[1] = TableColumnFactory.createReadOnlyColumn(
						"Date", renderer, false, 6);
		// The identifier must be set before setHeader runs later in this method, because setHeader
		// finds the column by this name.
		columns[1].setIdentifier("Date_Col");
		columns[2] = TableColumnFactory.createReadOnlyColumn(
						"Month-to-Date", renderer, false, 10);
		columns[3] = TableColumnFactory.createReadOnlyColumn(
						"Year-to-Date", renderer, false, 10);

		table = new SummaryTable(columns, false, false);
		table.addPopupItem("View Sales Detail", this, true);
		table.addMouseListener(this);
		table.getTableHeader().addMouseListener(this);

		EclipseTableColumn[] col = new EclipseTableColumn[4];
		col[0] = TableColumnFactory.createReadOnlyColumn(
							"", new EclipseButtonRenderer(SwingConstants.LEFT),
							10, 10, 10);
		// Headers are left blank because the lower table shows the main table's header instead.
		col[1] = TableColumnFactory.createReadOnlyColumn("", renderer, false, 6);
		col[2] = TableColumnFactory.createReadOnlyColumn("", renderer, false, 10);
		col[3] = TableColumnFactory.createReadOnlyColumn("", renderer, false, 10);

		sip_table = new SummaryTable(col, false, false)
		{
			// JTable normally installs its header in the enclosing scroll pane. Skipping that
			// keeps the shared header component in the main table's scroll pane, since a component
			// can have only one parent.
			protected void configureEnclosingScrollPane() { }
		};
		sip_table.setEnabled(false);

		EMenuItem[] items = new EMenuItem[1];
		items[0] = new EMenuItem("View Sales Detail");
		items[0].addActionListener(this);
		items[0].setParentPane(this);
		// The header popup sends the same "View Sales Detail" command as the cell popup, which
		// routes to viewDrillDetail.
		table.setHeaderPopupMenus(items);

		table.setVisibleRowCount(5);
		table.setSearchTableEnabled(false);
		sip_table.setVisibleRowCount(1);
		sip_table.setTableHeader(table.getTableHeader());

		br_field = new BranchInputField("Branch", 5, true, false);
		br_field.setAsInitialIDField(true);

		as_of_field = new DateInput("AsOfDate", new Date());
		cost_box = new EclipseCheckBox("CostView", "Cost View");
		cost_box.setHorizontalTextPosition(SwingConstants.LEFT);
		cost_box.setEnterToTabMap(true);
		// The listener is attached only when one of the two keys is missing. The box then starts
		// on the permitted view, and the Cost View branch of actionPerformed keeps it there.
		if (!cost_view_ok || !cogs_view_ok)
		{
			cost_box.setSelected(cost_view_ok);
			cost_box.addActionListener(this);
		}

		sales_box = new EclipseCheckBox("SalesIP", "Sales IP");
		sales_box.setHorizontalTextPosition(SwingConstants.LEFT);
		sales_box.setEnterToTabMap(true);
		// Without the BUS.SUM.SALES.IP control record the box is disabled, so the Sales IP table
		// can never be filled.
		if (sales_ip_ok)
		{
			sales_box.addActionListener(this);
		}
		else
		{
			sales_box.setEnabled(false);
		}

		ar_field = createInput("ar_field");
		bank_field = createInput("bank_field");
		cash_field = createInput("cash_field");
		ubap_field = createInput("ubap_field");
		ap_field = createInput("ap_field");
		inventory_field = createInput("inventory_field");

		setHeader(as_of_field.getDisplayString());
		as_of_field.setPreferredWidth(8);

		br_field.addInputChangeListener(this);
		as_of_field.addInputChangeListener(this);

		EButton update_button = new EButton("", "Update");
		// Zeroing only the vertical insets makes the button fit the height of the input row.
		Insets insets = update_button.getInsets();
		insets.top = 0;
		insets.bottom = 0;
		update_button.setDefaultCapable(false);
		update_button.setMargin(insets);
		update_button.setMnemonic('p');
		update_button.addActionListener(this);
		update_button.setActionCommand("Update");

		JPanel top_panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		c.gridy = 0;
		c.gridx = GridBagConstraints.RELATIVE;
		c.weightx = 0;
		top_panel.add(new JLabel("Branch"), c);

		c.weightx = 0;
		top_panel.add(br_field, c);

		c.weightx = 1;
		top_panel.add(new JLabel(""), c);
		c.weightx = 0;
		top_panel.add(new JLabel("As of Date"), c);

		c.weightx = 0;
		top_panel.add(as_of_field, c);

		c.weightx = 1;
		top_panel.add(cost_box, c);

		c.weightx = 1;
		top_panel.add(sales_box, c);

		c.weightx = 0;
		top_panel.add(update_button, c);

		c.gridy = 1;
		c.weightx = 1;
		// The separator spans the whole first row beneath the inputs.
		c.gridwidth = 9;
		top_panel.add(new JSeparator(), c);

		InputPanel left_panel  = new InputPanel();
		InputPanel right_panel = new InputPanel();
		JPanel mid_panel       = new JPanel(new GridLayout(1,2));

		left_panel.add("Accounts Receivable", ar_field);
		left_panel.add("Bank Balance",        bank_field);
		left_panel.add("Cash Box",            cash_field);

		right_panel.add("Accounts Payable",   ap_field);
		right_panel.add("Unbilled Payables",  ubap_field);
		right_panel.add("Inventory",          inventory_field);

		mid_panel.add(left_panel);
		mid_panel.add(right_panel);

		JPanel bottom_panel = new JPanel(new BorderLayout());
		bottom_panel.add(table.getScrollContainer(), BorderLayout.CENTER);
		bottom_panel.add(sip_table.getScrollContainer(), BorderLayout.SOUTH);

		JPanel top = new JPanel(new BorderLayout());
		top.add(top_panel, BorderLayout.NORTH);
		top.add(mid_panel, BorderLayout.CENTER);

		sales_label = new JLabel();
		sales_label.setForeground(Color.red);
		
		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add(sales_label, 15, 1.0);

		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(bottom_panel, BorderLayout.CENTER);
		add(sbar, BorderLayout.SOUTH);

		// The pane starts in the same state clearData leaves, and display leaves it only when data
		// is fetched.
		setIDOnly(true);
	}

	protected NumberInput createInput(String help_id)
	{
		// Each amount field is display-only, allows negatives and uses digit grouping, since it is
		// filled only by getData.
		NumberInput field = new NumberInput(help_id, 2, 2, true);
		field.setEditable(false);
		field.setRequestFocusEnabled(false);
		field.setNegativesAllowed(true);
		field.setGroupingUsed(true);
		field.setPreferredWidth(12);

		return field;
	}

	/**
	 * Turns off saved column settings and supplies the data for the graph dialog.
	 */
	private class SummaryTable extends EclipseTable
	{
		public SummaryTable(EclipseTableColumn[] cols,
							boolean new_del_ok,
							boolean sort_ok)
		{
			super(cols, new_del_ok, sort_ok);
			setSaveSettingsEnabled(false);
		}

		public void doGraphTable()
		{
			EclipseWindowController.showDialog(
				getContentPane(),
				new BusinessSummaryGraphDialog("Business Summary",
											   getHeaders(),
											   getGraphData()
				), true
			);
		}

		private DynArray getHeaders()
		{
			EDynArray data = new EDynArray();

			// Starts at 1 to skip the caption column, so header i lines up with value j = i in
			// each row from getGraphData.
			for (int i = 1; i < getColumnCount(); i++)
			{
				String header = getColumnModel().
									getColumn(i).
									getHeaderValue().
									toString();
				data.set(i, header);
			}

			return new DynArray(data.toString());
		}

		private DynArray getGraphData()
		{
			EDynArray data = new EDynArray();

			for (int i = 0; i < getRowCount(); i++)
			{
				EDynArray row_data = new EDynArray();

				for (int j = 1; j < getColumnCount(); j++)
				{
					// Uses the displayed text rather than the raw cell value, so the graph gets
					// the same formatted figures the user sees.
					row_data.set(1, j, getDisplayValueAt(i, j));
				}

				data.set(-1, row_data);
			}

			return new DynArray(data.toString());
		}
	}
	
	protected SummaryTable table;
	protected BranchInputField br_field;
	protected DateInput as_of_field;
	protected NumberInput ar_field;
	protected NumberInput cash_field;
	protected NumberInput bank_field;
	protected NumberInput ap_field;
	protected NumberInput ubap_field;
	protected NumberInput inventory_field;
	protected EclipseCheckBox cost_box;
	protected EclipseCheckBox sales_box;
	/**
	 * Declared as EclipseTable but built as a SummaryTable subclass in initContent.
	 */
	protected EclipseTable sip_table;
	protected JLabel sales_label;
	/**
	 * These three flags default to false and are set only in shouldShowPane. initContent and
	 * actionPerformed read them.
	 */
	private boolean cogs_view_ok;
	private boolean cost_view_ok;
	private boolean sales_ip_ok;
	
	public boolean shouldShowPane(ContentPane parent)
	{
		boolean show_ok = true;

		cogs_view_ok = Authorization.checkKey("COGS.VIEW");
		cost_view_ok = Authorization.checkKey("COST.VIEW");

		// The pane opens when at least one of the two cost keys is granted. With neither, it shows
		// an error with no parent window and refuses to open.
		if (!cogs_view_ok && !cost_view_ok)
		{
			String msg = "You are not authorized to view COGS/Comm Cost Information.";
			EclipseOptionPane.showErrorMessage("no_auth_err", null, msg);
			show_ok = false;
		}
		else
		{
			EDynArray rec = Tools.readControlRecord("BUS.SUM.SALES.IP");
			// Sales IP is allowed only when the control record exists and is not empty.
			sales_ip_ok = (rec != null && rec.length() > 0);
		}

		return show_ok;
	}
}
