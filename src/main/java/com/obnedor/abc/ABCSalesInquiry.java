/*
 * Shows a customer's activity-based sales history for last year and this year in three linked
 * tables: profit rows on top, a category table in the middle that switches between expense
 * categories and G/L pools, and a totals table at the bottom. The display method calls the
 * JAVA.ABC.CUS.SALES.DATA subroutine and stores every result array and cost setting in fields.
 * doDisplay then fills the tables from those fields, so switching views does not call the
 * subroutine again. The selection in the middle table decides which Edit items are enabled, and
 * its selected year column indexes begin_dates and end_dates when drill-down windows are opened.
 * getExternalMenus must run before nextItem or doDisplay, because both walk the menus array
 * through enableMenus.
 */
package com.obnedor.abc;

import com.obnedor.Authorization;
import com.obnedor.ComponentBorderPanel;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inquiry.ARInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.entity.CustomerMaint;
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;

/**
 * valueChanged listens to the selection models of all three tables, so one listener keeps them
 * mutually exclusive and keeps the Edit items in step.
 */
public class ABCSalesInquiry extends ContentPane implements ListSelectionListener
{
	private static final long serialVersionUID = 1L;

    /**
     * Starts with an empty customer and branch, so frameOpened only moves focus and no data loads
     * until Update is pressed.
     */
    public ABCSalesInquiry()
	{
		this("", "");
	}

	public ABCSalesInquiry(String cn)
	{
		this(cn, "");
	}

	/**
	 * Only stores the values here; initContent copies them into the inputs, and frameOpened uses
	 * them to decide whether display runs at once.
	 */
	public ABCSalesInquiry(String cn, String br)
	{
		initial_cn = cn;
		initial_br = br;
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * Each call builds a new array and replaces menus, which enableMenus later walks. Expense
	 * Detail and Pool Summary are also kept in fields so valueChanged can toggle them, and both
	 * start disabled.
	 */
	public Component[] getExternalMenus()
	{
		menus = new EMenu[4];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Next Item", KeyEvent.VK_N, KeyEvent.VK_PERIOD, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
		menus[1] = new EMenu("Edit", 'E');
		exp_detail_item = new EMenuItem("Expense Detail", 'E');
		exp_detail_item.addActionListener(this);
		menus[1].add(exp_detail_item);
		pool_sum_item = new EMenuItem("Pool Summary", 'S');
		pool_sum_item.addActionListener(this);
		menus[1].add(pool_sum_item);
		exp_detail_item.setEnabled(false);
		pool_sum_item.setEnabled(false);
		menus[1].addItem("Cost Selection", 'C', 0, this);
		menus[2] = new EMenu("Inquiry", 'q');
		menus[2].addItem("Monthly Sales", 'M', 0, this);
		menus[2].addSeparator();
		menus[2].addItem("A/R Inquiry", 'A', 0, this);
		menus[2].addItem("Customer Maintenance", 'M', 0, this);
		menus[3] = new EMenu("View", 'V');
		// Only the text of the view items is reused, so each View menu entry reaches
		// actionPerformed by that text, with its first letter as mnemonic.
		EMenuItem[] popupItems = viewPopupItems();
		for(int i = 0; i < popupItems.length; i++)
			menus[3].addItem(popupItems[i].getText(), popupItems[i].getText().charAt(0), 0, this);

		return menus;
	}

	/**
	 * Empties the tables and inputs and disables the menus except Exit. It clears cost_message but
	 * leaves cost_att and cost_pos, so a chosen cost selection carries over to the next customer.
	 */
	protected void nextItem()
	{
		table.clearTable();
		profit_table.clearTable();
		total_table.clearTable();
		customer.setValue("");
		branch.setValue("");
		enableMenus(false);
		customer.resetIDFieldState();
		customer.requestFocus();
		label.setText("");
		cost_message_label.setText("");
		cost_message = "";
		setTitle("Activity Based History Sales Inquiry");
	}

	/**
	 * The customer box gets weight 1.0 against 0.4 for branch, and the button keeps its natural
	 * size, centred.
	 */
	protected JPanel createInputs()
	{
		customer = new InputField("customer_inp", new CustomerValidation(), -1, false);
		customer.setPreferredWidth(25);
		customer.setAsInitialIDField(true);
		branch = new BranchInputField("branch_inp", 10, true, false);
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridy = 0;
		gc.weightx = 1.0;
		p.add(box("Customer", customer), gc);
		gc.gridx++;
		gc.weightx = 0.4;
		p.add(box("Branch/Territory/All", branch), gc);
		gc.gridx++;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		p.add(new EButton("upd_btn", "Update", 'p', this), gc);
		return p;
	}

	private JPanel box(String title, Component com1)
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(com1, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	/**
	 * Column 0 of each table is a read-only label column, and columns 1 and 2 are headed by the
	 * clock's year minus one and the clock's year. Those indexes 1 and 2 are the same positions
	 * that later methods read from begin_dates and end_dates.
	 */
	protected void createTable()
	{
		int current_year = Calendar.getInstance().get(Calendar.YEAR);
		int last_year = current_year - 1;
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createReadOnlyColumn(" ", false, 15);
		cols[1] = TableColumnFactory.createNumberColumn("" + last_year, 2, 0, false, true, true, true, 10);
		cols[2] = TableColumnFactory.createNumberColumn("" + current_year, 2, 0, false, true, true, true, 10);
		table = new EclipseTable(cols, false, false);
		table.getSelectionModel().addListSelectionListener(this);
		table.setTableHeader(null);
		table.setHelpID("abcTable");
		EclipseTableColumn[] totalCols = new EclipseTableColumn[3];
		totalCols[0] = TableColumnFactory.createReadOnlyColumn(" ", false, 15);
		totalCols[1] = TableColumnFactory.createNumberColumn("" + last_year, 2, 0, false, true, true, true, 10);
		totalCols[2] = TableColumnFactory.createNumberColumn("" + current_year, 2, 0, false, true, true, true, 10);
		total_table = new EclipseTable(totalCols, false, false);
		total_table.setTableHeader(null);
		total_table.getSelectionModel().addListSelectionListener(this);
		total_table.setHelpID("totalTable");
		EclipseTableColumn[] profitCols = new EclipseTableColumn[3];
		profitCols[0] = TableColumnFactory.createReadOnlyColumn("  ", false, 15);
		profitCols[1] = TableColumnFactory.createNumberColumn("" + last_year, 2, 0, false, true, true, true, 10);
		profitCols[2] = TableColumnFactory.createNumberColumn("" + current_year, 2, 0, false, true, true, true, 10);
		profit_table = new EclipseTable(profitCols, false, false) {

			private static final long serialVersionUID = 1L;

			// The profit table is the only one that keeps a header, so it is the only place a
			// column can be dragged. Repeating each move on the other two tables keeps all three
			// aligned column for column.
			public void columnMoved(TableColumnModelEvent e)
			{
				super.columnMoved(e);
				int from = e.getFromIndex();
				int to = e.getToIndex();
				ABCSalesInquiry.this.table.moveColumn(from, to);
				ABCSalesInquiry.this.total_table.moveColumn(from, to);
			}

		};
		profit_table.getSelectionModel().addListSelectionListener(this);
		// The loop runs for i = 0..3 and breaks at 4: the totals table gets a row while i < 3
		// (three rows), and the profit table gets one every pass (four rows), matching the visible
		// row counts below.
		int i = 0;
		do
		{
			if(i > 3)
				break;
			if(i < 3)
				total_table.addRow();
			profit_table.addRow();
			i++;
		} while(true);
		total_table.setVisibleRowCount(3);
		profit_table.setVisibleRowCount(4);
		profit_table.setHelpID("profitTable");
		ImageIcon icon = ImageLoader.getImageIcon("view_icon.gif");
		view_button = null;
		// If the icon cannot be loaded, the button shows the text "V" instead.
		if(icon != null)
			view_button = new EButton("View", icon);
		else
			view_button = new EButton("View", "V");

		view_button.setDefaultCapable(false);
		view_button.setRequestFocusEnabled(false);
		view_button.setActionCommand("view button");
		view_button.addActionListener(this);
		// A JScrollPane shows its upper-right corner only while a vertical scrollbar is present,
		// so the scrollbar is forced on to keep the view button visible.
		JScrollPane result = (JScrollPane)profit_table.getScrollContainer();
		result.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		result.setCorner("UPPER_RIGHT_CORNER", view_button);
		JScrollPane bar = (JScrollPane)total_table.getScrollContainer();
		bar.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		profit_table.setBackground(new Color(200, 230, 200));
		total_table.setBackground(new Color(200, 230, 200));
		table.setVisibleRowCount(7);
		// These body menu items carry the same texts as the Edit menu items, so actionPerformed
		// handles them the same way, but only on the two year columns.
		EMenuItem items[] = new EMenuItem[2];
		items[0] = new EMenuItem("Expense Detail");
		items[0].addActionListener(this);
		items[0].setParentPane(this);
		items[1] = new EMenuItem("Pool Summary");
		items[1].addActionListener(this);
		items[1].setParentPane(this);
		cols[1].setBodyMenuItems(items);
		cols[2].setBodyMenuItems(items);
		// A double left click does the same as Expense Detail, including its checks for a selected
		// year column and row.
		table.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e)
			{
				if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
					editDetail();
			}
		});
		// The profit and totals tables are disabled, so drill-downs start from the middle table.
		total_table.setEnabled(false);
		profit_table.setEnabled(false);
	}

	public void frameOpened(EclipseFrameEvent e)
	{
		// Without the COGS.VIEW key, the window is closed. The initial-value handling below does
		// not run after closeWindow.
		if(!Authorization.checkKey("COGS.VIEW"))
		{
			EclipseOptionPane.showAuthorizationError(this);
			closeWindow();
			return;
		}
		// Data loads at once only when both values were supplied. When both are empty, focus ends
		// on branch, because its request comes last.
		if(!initial_cn.equals("") && !initial_br.equals(""))
			display();
		else
		{
			if(initial_cn.equals(""))
				customer.requestFocus();
			if(initial_br.equals(""))
				branch.requestFocus();
		}
	}

	/**
	 * createTable must run first, because the panel below places the scroll containers it creates.
	 */
	public void initContent()
	{
		createTable();
		JPanel p = new JPanel(new BorderLayout());
		p.add(profit_table.getScrollContainer(), BorderLayout.NORTH);
		label = new JLabel("Expense Categories");
		label.setOpaque(true);
		label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        ComponentBorderPanel center_panel = new ComponentBorderPanel(label, table.getScrollContainer());
		p.add(center_panel, BorderLayout.CENTER);
		p.add(total_table.getScrollContainer(), BorderLayout.SOUTH);
		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
		add(createInputs(), BorderLayout.NORTH);
		EclipseStatusBar bar = new EclipseStatusBar();
		cost_message_label = new ELabel("cost_lbl");
		cost_message_label.setForeground(Color.red);
		// customer_label already exists from its field initializer; the status bar splits its
		// width 0.4 to the customer id and 0.6 to the cost message.
		bar.add("Customer : ", customer_label, 0.4D);
		bar.add("", cost_message_label, 0.59999999999999998D);
		add(bar, BorderLayout.SOUTH);
		// The initial customer is set only if its ENTITY record can be read, and the record's text
		// becomes the display string.
		if(!initial_cn.equals(""))
		{
			EDynArray record = Tools.readRecord("ENTITY", initial_cn, 1);
			if(record != null)
			{
				customer.setID(initial_cn);
				customer.setDisplayString(record.toString());
			}
		}
		if(!initial_br.equals(""))
			branch.setValue(initial_br);
	}

	/**
	 * A selection in any table clears the other two. Pool Summary is enabled only for the expense
	 * view with a year column (index above 0) selected in the middle table. Expense Detail turns
	 * on with any middle-table selection change and off for the other tables.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		if(e.getSource().equals(table.getSelectionModel()))
		{
			profit_table.clearSelection();
			total_table.clearSelection();
			if(exp_displaying)
			{
				if(table.getSelectedColumn() > 0)
					pool_sum_item.setEnabled(true);
				else
					pool_sum_item.setEnabled(false);
			} else
			{
				pool_sum_item.setEnabled(false);
			}
			exp_detail_item.setEnabled(true);
		} else
		if(e.getSource().equals(profit_table.getSelectionModel()))
		{
			table.clearSelection();
			total_table.clearSelection();
			exp_detail_item.setEnabled(false);
			pool_sum_item.setEnabled(false);
		} else
		if(e.getSource().equals(total_table.getSelectionModel()))
		{
			exp_detail_item.setEnabled(false);
			pool_sum_item.setEnabled(false);
			table.clearSelection();
			profit_table.clearSelection();
		}
	}

	protected void arInq()
	{
		ARInquiry inq = new ARInquiry(customer.getID());
		EclipseWindowController.createWindow(this, inq);
	}

	protected void custMaint()
	{
		CustomerMaint maint = new CustomerMaint(customer.getID());
		EclipseWindowController.createWindow(this, maint);
	}

	/**
	 * Inputs go in slots 0–2 (customer, selected branches, branch text), 7–8 (cost settings) and
	 * 12 (cost message). After the call, slots 3–6 hold the profit, G/L, expense and total arrays,
	 * 9–10 the date arrays, and 7, 8 and 12 the updated cost values. If the call fails, the fields
	 * keep their earlier values and the tables are not refreshed. The error dialog's extra text is
	 * passed to the log entry.
	 */
	protected void display()
	{
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.ABC.CUS.SALES.DATA", 13);
		sub.setArg(0, customer.getID());
		sub.setArg(1, branch.getSelectedBranches());
		sub.setArg(2, branch.getDisplayString());
		sub.setArg(7, cost_att);
		sub.setArg(8, cost_pos);
		sub.setArg(12, cost_message);
		try
		{
			sub.call();
			cost_att = sub.getArg(7);
			cost_pos = sub.getArg(8);
			total_data = new EDynArray(sub.getArg(6));
			gl_data = new EDynArray(sub.getArg(4));
			exp_data = new EDynArray(sub.getArg(5));
			profit_data = new EDynArray(sub.getArg(3));
			begin_dates = new EDynArray(sub.getArg(9));
			end_dates = new EDynArray(sub.getArg(10));
			cost_message = sub.getArg(12).toString();
			doDisplay(true);
		} catch(Exception ex)
		{
			String msg = "Could not read ABC data.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}

	/**
	 * total_data holds one entry per view, position 1 for expenses and 2 for G/L pools, and that
	 * entry goes through Tools.raise to become the totals table data. Selecting cell (0,1) fires
	 * valueChanged, which enables Expense Detail.
	 */
	private void doDisplay(boolean exp)
	{
		profit_table.setData(profit_data);
		if(exp)
		{
			table.setData(exp_data);
			total_table.setData(new EDynArray(Tools.raise(total_data.get(1))));
			label.setText("Expense Categories");
			exp_displaying = true;
			table.requestFocus();
			if(table.getRowCount() > 0)
				table.selectCellAt(0, 1);
		} else
		{
			table.setData(gl_data);
			total_table.setData(new EDynArray(Tools.raise(total_data.get(2))));
			label.setText("G/L Pools");
			exp_displaying = false;
			table.requestFocus();
			if(table.getRowCount() > 0)
				table.selectCellAt(0, 1);
		}
		// The default is written back into the field, so later display calls send "Calc. - YTD"
		// rather than an empty message.
		if(cost_message.equals(""))
			cost_message = "Calc. - YTD";
		cost_message_label.setText(cost_message);
		customer_label.setText(customer.getID());
		setTitle("Activity Based Customer Sales History - " + customer.getDisplayString());
		enableMenus(true);
	}

	/**
	 * Commands are matched by their text. The two view commands redraw only when the view actually
	 * changes, using the stored arrays.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String s = e.getActionCommand();
		if(s.equals("Update"))
			display();
		else
		if(s.equals("Monthly Sales"))
			monthlySales();
		else
		if(s.equals("Pool Summary"))
			poolSum();
		else
		if(s.equals("Expense Detail"))
			editDetail();
		else
		if(s.equals("A/R Inquiry"))
			arInq();
		else
		if(s.equals("Customer Maintenance"))
			custMaint();
		else
		if(s.equals("view button"))
			viewButton();
		else
		if(s.equals("Expense Categories"))
		{
			if(!exp_displaying)
				doDisplay(true);
		} else
		if(s.equals("G/L Pools"))
		{
			if(exp_displaying)
				doDisplay(false);
		} else
		if(s.equals("Cost Selection"))
			changeCost();
		else
		if(s.equals("Exit"))
			closeWindow();
		else
		if(s.equals("Next Item"))
			nextItem();
	}

	/**
	 * The popup is built once, on first use. The x offset is button width minus popup width, which
	 * aligns their right edges; for example, a 20-pixel button and a 150-pixel popup give -130.
	 */
	private void viewButton()
	{
		if(view_popup == null)
		{
			view_popup = new JPopupMenu();
			EMenuItem items[] = viewPopupItems();
			for(int i = 0; i < items.length; i++)
				view_popup.add(items[i]);

		}
		int button_width = view_button.getSize().width;
		int popup_width = view_popup.getPreferredSize().width;
		int offset = 0 - (popup_width - button_width);
		view_popup.show(view_button, offset, 0);
	}

	/**
	 * Returns new items on each call. A Swing component can have only one parent, so the popup and
	 * the View menu need separate instances.
	 */
	private EMenuItem[] viewPopupItems()
	{
		EMenuItem expItem = new EMenuItem("Expense Categories");
		expItem.addActionListener(this);
		expItem.setParentPane(this);
		EMenuItem poolItem = new EMenuItem("G/L Pools");
		poolItem.setParentPane(this);
		poolItem.addActionListener(this);
		EMenuItem items[] = new EMenuItem[2];
		items[0] = expItem;
		items[1] = poolItem;
		return items;
	}

	public String getTitle()
	{
		return "Customer Activity Based Sales Inquiry";
	}

	/**
	 * Sets every non-null item except Exit, including the two Edit items that valueChanged
	 * otherwise controls. JMenu.getItem returns null for separators, so those are skipped.
	 */
	private void enableMenus(boolean b)
	{
		int ct = menus.length;
		for(int i = 0; i < ct; i++)
		{
			int ict = menus[i].getItemCount();
			for(int j = 0; j < ict; j++)
			{
				JMenuItem item = menus[i].getItem(j);
				if(item != null && !item.getText().equals("Exit"))
					item.setEnabled(b);
			}

		}

	}

	/**
	 * Nothing changes when the cost dialog returns an empty array. Otherwise positions 1–3 replace
	 * the cost settings, and display reloads with them.
	 */
	protected void changeCost()
	{
		EDynArray costVar = getCostVar();
		if(costVar.toString().equals(""))
		{
			
		} else
		{
			cost_att = costVar.get(1).toString();
			cost_pos = costVar.get(2).toString();
			cost_message = costVar.get(3).toString();
			display();
		}
	}

	private EDynArray getCostVar()
	{
		// The branch ID is wrapped in an EDynArray and passed along with this pane to the
		// cost-selection dialog.
		return ABCCostVariables.getCostVar(this, new EDynArray(branch.getID()));
	}

	/**
	 * Picks a column from the middle table, then the profit table, then the totals table. If none
	 * is selected, or only label column 0, it uses 2, the current year; for example, no selection
	 * gives -1 and then 2.
	 */
	protected void monthlySales()
	{
		int col = table.getSelectedColumn();
		if(col < 0)
			col = profit_table.getSelectedColumn();
		if(col < 0)
			col = total_table.getSelectedColumn();
		if(col <= 0)
			col = 2;
		// The header is read from the profit table, the one whose columns can be moved.
		String header = profit_table.getColumnName(col);
		EDynArray passer = new EDynArray();
		passer.set(1, customer.getID());
		passer.set(2, branch.getSelectedBranches());
		passer.set(3, begin_dates.get(col));
		passer.set(4, end_dates.get(col));
		passer.set(5, header);
		passer.set(6, cost_att);
		passer.set(7, cost_pos);
		passer.set(8, cost_message);
		ABCMonthlySalesInquiry inq = new ABCMonthlySalesInquiry(passer.toString());
		EclipseWindowController.createWindow(this, inq);
	}

	/**
	 * A year column (index 1 or more) and a row must both be selected. The row's ID from column 0
	 * goes into slot 5 in the expense view or slot 6 in the G/L view, leaving the other slot
	 * empty.
	 */
	protected void editDetail()
	{
		int col = table.getSelectedColumn();
		if(col < 1)
		{
			EclipseOptionPane.showErrorMessage("editDetail(1)", this, "Please select a year column");
		    return;
		}
        int row = table.getSelectedRow();
        if(row < 0)
        {
            EclipseOptionPane.showErrorMessage("editDetail(2)", this, "Please select a row in category table");
            return;
        }
        EDynArray passer = new EDynArray();
		passer.set(1, customer.getID());
		passer.set(3, begin_dates.get(col));
		passer.set(4, end_dates.get(col));
		passer.set(2, branch.getSelectedBranches());
		passer.set(7, cost_att);
		passer.set(8, cost_pos);
        if(exp_displaying)
            passer.set(5, table.getIDValueAt(row, 0));
        else
            passer.set(6, table.getIDValueAt(row, 0));
		ABCLogViewDownload view = new ABCLogViewDownload(passer);
		EclipseWindowController.createWindow(this, view);
	}

	/**
	 * Unlike editDetail, this passes branch.getID() instead of the selected branches and adds the
	 * cost message in slot 12. The result opens through showDialog.
	 */
	protected void poolSum()
	{
		int col = table.getSelectedColumn();
		if(col < 0)
		{
			EclipseOptionPane.showErrorMessage("poolSum(1)", this, "Please select a year column and a row in category table!");
			return;
		}
		int row = table.getSelectedRow();
		if(row < 0)
		{
			EclipseOptionPane.showMessageDialog("poolSum(2)", this, "Please select a row in category table !");
			return;
		}
		EDynArray passer = new EDynArray();
		passer.set(1, customer.getID());
		passer.set(2, branch.getID());
		passer.set(3, begin_dates.get(col));
		passer.set(4, end_dates.get(col));
		passer.set(5, table.getIDValueAt(row, 0));
		passer.set(7, cost_att);
		passer.set(8, cost_pos);
		passer.set(12, cost_message);
		ABCCategorySummary sum = new ABCCategorySummary("G/L Pools", passer);
		EclipseWindowController.showDialog(this, sum, true);
	}
	
	
    /**
     * Keyed by the class name, the same name given to the error dialog when display fails.
     */
    private static final String CLASS_NAME = ABCSalesInquiry.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
	/**
	 * Its ID is the key sent to the subroutine and to every drill-down window.
	 */
	private InputField customer;
	private BranchInputField branch;
	private String initial_cn;
	private String initial_br;
	private EclipseTable table;
	private EDynArray total_data;
	private EDynArray profit_data;
	private EDynArray exp_data;
	private EDynArray gl_data;
	/**
	 * Filled by getExternalMenus and read by enableMenus.
	 */
	private EMenu menus[];
	private EclipseTable profit_table;
	private EclipseTable total_table;
	/**
	 * True while expense categories are in the middle table and false for G/L pools. It decides
	 * the data, the totals row, the Pool Summary enabling and which slot editDetail fills.
	 */
	private boolean exp_displaying;
	private JLabel label;
	private JPopupMenu view_popup;
	private EButton view_button;
	private ELabel customer_label = new ELabel("customer_lbl");
	/**
	 * These three cost fields are sent to the subroutine and to the drill-downs, and are updated
	 * from the subroutine's results and from changeCost.
	 */
	private String cost_att;
	private String cost_pos;
	private String cost_message;
	private JLabel cost_message_label;
	/**
	 * These arrays are indexed by table column, so positions 1 and 2 hold the date bounds for last
	 * year and this year.
	 */
	private EDynArray begin_dates;
	private EDynArray end_dates;
	private EMenuItem pool_sum_item;
	private EMenuItem exp_detail_item;

	{
		// Starting the cost fields as empty strings lets display send them, and doDisplay compare
		// cost_message, before any cost selection is made.
		exp_displaying = true;
		cost_att = "";
		cost_pos = "";
		cost_message = "";
	}
}
