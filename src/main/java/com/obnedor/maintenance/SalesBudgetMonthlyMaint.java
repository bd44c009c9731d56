/*
 * Maintains the month-by-month split of one product's or budget group's yearly sales budget for
 * one customer. The budget's month data is loaded (or first derived from month percentages or an
 * even split) into monthInfo and reordered into the budget's month order. It is shown in a 12-row
 * table, where each edit to sales, GP or GP % also adjusts the yearly totals in the budget. Saving
 * reorders monthInfo back to calendar order before writing it into the budget. Actual sales and GP
 * for any year can be shown alongside in three extra columns, fetched by a subroutine and cached
 * per year.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseArrowButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.SalesBudget;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseButtonRenderer;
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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SalesBudgetMonthlyMaint extends ContentPane implements TableInputChangeListener,InputChangeListener {

	public SalesBudgetMonthlyMaint() {
		this("","", false);
	}

	public SalesBudgetMonthlyMaint(SalesBudget budget, String prd_bgr) {
		this(budget, prd_bgr, false);
	}

	public SalesBudgetMonthlyMaint(String cus, String year, boolean vonly) {
		this(new SalesBudget(cus,year), "", vonly);
	}

	/**
	 * Steps run in a fixed order: prodGroupPos must be located before setMonthInfo reads field 6
	 * at that position. arrangeMonthInfo(false) then sets startingMonth, which createTable needs
	 * later in initContent to label the rows.
	 */
	public SalesBudgetMonthlyMaint(SalesBudget budget, String pn, boolean vonly) {
		this.budget = budget;

		pn_bgr = pn;
		v_only = vonly;

		prodGroupPos = Tools.locate (pn_bgr,budget.getField(3),1,0);

		setMonthInfo();

		arrangeMonthInfo(false);
	}
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * The menu bar is rebuilt from actual_shown, so actionPerformed fires a menu change after
	 * toggling it; the year menu exists only while actual sales are shown.
	 */
	public Component[] getExternalMenus() {
		if ( !actual_shown ) {
			menus = new EMenu[1];
			menus[0] = new EMenu("File", 'F');
			menus[0].addItem("Copy From", KeyEvent.VK_F, 0, this);
			menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
			menus[0].addSeparator();
			menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
		} else {
			menus = new EMenu[2];
			menus[0] = new EMenu("File", 'F');
			menus[0].addItem("Copy From", KeyEvent.VK_F, 0, this);
			menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
			menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
 			menus[1] = new EMenu("Change Actual Sales' Year", 'C');
 			menus[1].addItem("Next Year", KeyEvent.VK_N, 0, this);
 			menus[1].addItem("Previous Year", KeyEvent.VK_P, 0, this);
		}
		return menus;
	}

	/**
	 * The table must be created first, because the view-only check and the layout both use it.
	 * current_year starts at -1, so on the first call it takes the budget's year, or the current
	 * calendar year when that year reads as 0.
	 */
	public void initContent() {
		createTable();

		cus_id_label = new JLabel("");
		v_only_label = new JLabel("");
		v_only_label.setForeground(Color.red);
		if (v_only) {
			table.setEditable(false);
			v_only_label.setText("View Only");
		}

		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Customer : ", cus_id_label, 0.3);

		prd_bgr_label = new JLabel();
		String label = "Product : ";
		String ltext = pn_bgr;
		if ( pn_bgr.startsWith("/") ) {
			ltext = pn_bgr.substring(1);
			label = "Budget Group : ";
		}
		prd_bgr_label.setText(ltext);
		bar.add(label,prd_bgr_label,0.4);
		bar.add("", v_only_label, 0.3);


		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);

		if (current_year < 0 ) {
			current_year = Tools.uniInt(budget.getYear());
			if ( current_year == 0 )
				current_year = Calendar.getInstance().get(Calendar.YEAR);
		}

	}

	/**
	 * The arrow buttons carry no matching action command and are matched by their source. Showing
	 * calls showActualSales while actual_shown is still false, so the three columns get added;
	 * only then is the flag set and the panel and menus rebuilt.
	 */
	public void actionPerformed (ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Save")) {
			saveData();
		} else if (cmd.equals("Copy From")) {
			copyFrom();
		} else if (cmd.equals("Show Actual Sales")) {
			showActualSales();
			actual_shown = true;
			createActualYearPanel();
			fireMenuChangeEvent();
			getParentFrame().pack();
		} else if (cmd.equals("Hide Actual Sales")) {
			hideActualSales();
			actual_shown = false;
			createActualYearPanel();
			fireMenuChangeEvent();
			getParentFrame().pack();
		} else if ( cmd.equals("Next Year") || e.getSource().equals(right)) {
			if ( actual_shown ) {
				current_year++;
				showActualSales();
			}
		} else if ( cmd.equals("Previous Year") || e.getSource().equals(left) ) {
			if ( actual_shown ) {
				current_year--;
				showActualSales();
			}
		}
	}

	/**
	 * Reads sales and GP for current_year from the cache or from JAVA.GET.YEAR.SALES, using
	 * arguments 0-2 as input and 3-4 as results. The cache is used only when both arrays for the
	 * year are present. A failed call is logged and shows a dialog, and nothing is cached.
	 */
	protected void showActualSales() {
		createActualColumns();
		if (! actual_shown) {
			table.addColumn(actual_sales_column);
			table.addColumn(actual_gp_column);
			table.addColumn(actual_gpp_column);
		}

  		EDynArray cache_sales = cache.get("SALES" + current_year);
  		EDynArray cache_gps   = cache.get("GP" + current_year);

  		if ( cache_sales != null && cache_gps != null ) {
 			displayActualColumns(cache_sales, cache_gps);
  			return;
  		}

		try {
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.GET.YEAR.SALES",5);
			sub.setArg(0,pn_bgr);
			sub.setArg(1,"" + current_year);
			sub.setArg(2,customer_field.getID());
			sub.call();

			EDynArray sales, gps;

			sales = new EDynArray(sub.getArg(3));
			gps = new EDynArray(sub.getArg(4));

			displayActualColumns(sales, gps);
			cache.put("GP" + current_year, gps);
			cache.put("SALES" + current_year, sales);
		} catch (Exception ex) {
			String msg = "Error encountered while calling JAVA.GET.YEAR.SALES.";
			String addlInfo = ErrorLogDialog.showDialog( this,msg, CLASS_NAME, ex);
			LOGGER.error( msg, ex, addlInfo );
		}

	}

	/**
	 * Leaves the column objects in place, so showing the columns again reuses them.
	 */
	protected void hideActualSales() {
		table.removeColumn(actual_sales_column);
		table.removeColumn(actual_gp_column);
		table.removeColumn(actual_gpp_column);
		actual_shown = false;
		actual_panel.setToolTipText(null);
	}

	/**
	 * Each column is built only once; the GP % column uses three decimals, like the budget GP %
	 * column.
	 */
	private void createActualColumns() {
		if (actual_sales_column == null) {
			actual_sales_column = TableColumnFactory.createNumberColumn("Actual Sales $",
				2, 2, false, true, false, true, 8);
		}

		if (actual_gp_column == null) {
			actual_gp_column = TableColumnFactory.createNumberColumn("Actual GP $",
				2, 2, false, true, false, true, 8);
		}

		if (actual_gpp_column == null) {
			actual_gpp_column = TableColumnFactory.createNumberColumn("Actual GP %",
				3, 3, false, true, false, true, 8);
		}
		table.repaint();
	}

	/**
	 * Fills absolute columns 4-6 for rows 0-11 from values 1-12 of the arrays. GP % is derived
	 * through getGpp with the GP given, so it is computed rather than fetched.
	 */
	private void displayActualColumns(EDynArray sales, EDynArray gps) {
		for (int i = 0; i < 12; i++) {
			table.setValueAtAbsolute(sales.get(i+1), i, 4, false);
			table.setValueAtAbsolute(gps.get(i+1) , i, 5, false);
			EDynArray u = getGpp(Tools.uniLong(sales.get(i+1)),Tools.uniLong(gps.get(i+1)),0l);
			table.setValueAtAbsolute(u.get(3) , i, 6, false);
		}

		actual_panel.setToolTipText("Change Actual Sales' Year");
		actual_year_inp.setValue("" + current_year);
	}



	/**
	 * Nothing happens when the product or group has no position in the budget. A non-empty dialog
	 * result is taken to mean data was copied, so the view is refreshed and marked changed.
	 */
	protected void copyFrom () {
		SalesBudgetGroupCopyFrom cp =
			new SalesBudgetGroupCopyFrom(budget, 2);

  		if (prodGroupPos < 1)
  			return;

		cp.setLineToCopy(prodGroupPos);
		String s = EclipseWindowController.showDialog(this, cp, true);

		if (!s.equals("")) {
			display();
			changed = true;
		}
	}

	/**
	 * With no customer number on the budget there is nothing to display, so focus goes to the
	 * customer field instead.
	 */
	public void frameOpened (EclipseFrameEvent e) {
	    if (budget != null && !(budget.getCN()).equals("")) 
  		  display();
    	else
    		customer_field.requestFocus();
	}

	/**
	 * Only the actual-sales year box is handled here; typing a year fetches that year directly.
	 */
	public void inputValueChanged (InputChangeEvent e) {
		if ( e.getSource().equals(actual_year_inp) ) {
			current_year = Tools.uniInt(e.getNewID());
			showActualSales();
		}
	}

	/**
	 * If the product or group is not in the budget, the edit is undone with a beep. Sales and GP
	 * edits move the yearly total by the difference: total 12000, month 1000 changed to 1500 gives
	 * 12500. A GP % edit is turned into a GP amount through getGpp, and the GP total moves by the
	 * difference from the month's old GP. display() then redraws every row, which also recomputes
	 * GP %.
	 */
	public void inputValueChanged (TableInputChangeEvent e) {
		int row, col;
		String new_id, old_id;

		row = e.getRow();
		col = e.getColumn();
		new_id = e.getNewID();
		old_id = e.getOldID();

		if ( prodGroupPos < 0 ) {
		  Toolkit.getDefaultToolkit().beep();
		  table.setValueAtAbsolute(old_id,row,col,false);
		  return;
		}

		if (col == 1) {
			monthInfo.set(1,row+1,1,new_id);
			long sales = Tools.uniLong(budget.getField(4).get(1, prodGroupPos, 1));
			long new_val = Tools.uniLong(new_id); 
			long old_val = Tools.uniLong(old_id);
			sales = sales - old_val + new_val;
			EDynArray t_sales = budget.getField(4);
			t_sales.set(1, prodGroupPos, 1, "" + sales);
			budget.setField(4, t_sales);
		} else if (col == 2) {
			monthInfo.set(1,row+1,2,new_id);
			long gp = Tools.uniLong(budget.getField(5).get(1, prodGroupPos, 1));
			long new_val = Tools.uniLong(new_id); 
			long old_val = Tools.uniLong(old_id);
			gp = gp - old_val + new_val;
			EDynArray gps = budget.getField(5);
			gps.set(1, prodGroupPos, 1, "" + gp);
			budget.setField(5, gps);
		} else if (col == 3) {

			long sale = Tools.uniLong(monthInfo.get(1,row+1,1));
			EDynArray u = getGpp(sale,0l,Tools.uniLong(new_id));

			long gp = Tools.uniLong(budget.getField(5).get(1, prodGroupPos, 1));

			long new_val = Tools.uniLong(u.get(2)); 
			long old_val = Tools.uniLong(monthInfo.get(1,row+1,2));
			gp = gp - old_val + new_val;
			EDynArray gps = budget.getField(5);
			gps.set(1, prodGroupPos, 1, "" + gp);
			budget.setField(5, gps);
			monthInfo.set(1,row+1,2,u.get(2));

		}
		changed = true;

		display();
	}

	/**
	 * A pn_bgr starting with "/" is treated as a budget group, as in initContent. The description
	 * comes from budget field 8 at prodGroupPos. The layout has the customer and the description
	 * on full-width rows, then year, totals and the actual-sales panel side by side.
	 */
	protected JPanel createInputPanel() {
		JPanel p = null;

		product_text = new JLabel("");

		String box_title = "Product Description";
 
		if (pn_bgr.startsWith("/"))
			box_title = "Budget Group Description";

		EDynArray u = budget.getField(8).get(1,prodGroupPos);
		product_text.setText(u.toString());

		customer_field = new InputField("", new CustomerValidation(), -1, false);
		customer_field.setPreferredWidth(25);
		customer_field.setEditable(false);

		year_field = new NumberInput("yearInput");
		year_field.setEditable(false);
		year_field.setPreferredWidth(10);

		total_sale = new NumberInput("totalSaleInput");
		total_sale.setEditable(false);
		total_sale.setPreferredWidth(15);

		total_gp = new NumberInput("totalGPInput");
		total_gp.setEditable(false);
		total_gp.setPreferredWidth(15);

		p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		InputPanel ip = new InputPanel();
		ip.add("Customer", 'C', customer_field);
		gc.gridx = 0; gc.gridy = 0; gc.gridwidth = 4;
		gc.weightx=1.0;
		p.add(ip, gc);

		gc.gridy++;
			p.add(createBox(box_title, product_text), gc);

		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridwidth = 1;
		gc.weightx = 0.0;

		gc.gridx = 0;
		gc.weightx=0.9;
		gc.gridy++;
			p.add(createBox("Budget Year", year_field), gc);
		gc.gridx++;
		gc.weightx=1.0;
			p.add(createBox("Total Budget Sales $", total_sale), gc);
		gc.gridx++;
		gc.weightx=1.0;
			p.add(createBox("Total Budget GP $", total_gp), gc);

		gc.gridx++;
		gc.anchor = GridBagConstraints.CENTER;
		gc.weightx = 0.0;
		createActualYearPanel();
		p.add(actual_panel, gc);

		return p;
	}

	private JPanel createBox(String title, Component com1) {
		JPanel p = new JPanel(new BorderLayout());

		p.add(com1, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));

		return p;
	}

	/**
	 * Rows are added here only once, so their month labels follow the startingMonth that is set
	 * when this runs.
	 */
	protected void createTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Month", 
		  new EclipseButtonRenderer(SwingConstants.LEFT), 7, 7, 7);
	    cols[1] = TableColumnFactory.createNumberColumn("Sales $", 0, 0, 
	    	true, true, false, false, 8);
	    cols[2] = TableColumnFactory.createNumberColumn("GP $", 0, 0, 
	    	true, true, false, false, 8);
	    cols[3] = TableColumnFactory.createNumberColumn("GP %", 3, 3, 
	    	true, true, false, true, 8);
		table = new EclipseTable(cols, false, false);
		table.setVisibleRowCount(12);
		table.addTableInputChangeListener(this);

		  String[] months = { "January","February","March","April",
							  "May","June","July","August","September",
							  "October","November","December" };

		  // rows start at the budget's first month and wrap around the year
		  for (int i=0;i < 12; i++) {
			  // Example with startingMonth 7: row 0 gets index 6 (July), and row 6 gets index 12,
			  // which wraps to 0 (January).
			  int idx = i + (startingMonth-1);
			  if ( idx > 11 )
			  	idx -= 12;
			  table.addRow();
			  table.setValueAtAbsolute(months[idx], i, 0, false);
		  }
	}

	public String getTitle() {
		return "Sales Budget Monthly Maintenance";
	}

	/**
	 * The customer name comes from the ENTITY record and is left unchanged when no record is
	 * found. Without a product position, only the header is filled. GP % in each row is always
	 * recomputed from that month's sales and GP.
	 */
	protected void display() {

		year_field.setValue(budget.getYear());
		EDynArray u = Tools.readRecord("ENTITY",budget.getCN(),1);
		if (u != null) {
  		  customer_field.setDisplayString(u.toString());
		  customer_field.setID(budget.getCN());
		}

		if ( prodGroupPos < 0 )
  			return;

		total_sale.setValue(budget.getField(4).get(1,prodGroupPos, 1).toString());
		total_gp.setValue(budget.getField(5).get(1,prodGroupPos, 1).toString());

		for (int i = 0; i < 12; i++) {
			table.setValueAtAbsolute(monthInfo.get(1,i+1,1),i,1,false);
			table.setValueAtAbsolute(monthInfo.get(1,i+1,2),i,2,false);
			long sale = Tools.uniLong(monthInfo.get(1, (i+1), 1));
			long gp = Tools.uniLong(monthInfo.get(1, (i+1), 2));
			table.setValueAtAbsolute(getGpp(sale,gp,0l).get(3),i,3,false);
		}

		cus_id_label.setText(budget.getCN());

		setTitle("Sales Budget Monthly Maintenance - " + customer_field.getDisplayString());

	}

	/**
	 * monthInfo is briefly put into calendar order to be stored, then turned back so the table
	 * rows keep matching. ret_val becomes "UPDATE" for the caller, read through getReturnValue.
	 */
	protected void saveData() {
		arrangeMonthInfo(true);
		EDynArray mm_infobudget = budget.getField(6);
		mm_infobudget.set(1,prodGroupPos ,Tools.lower(monthInfo));
		budget.setField(6,mm_infobudget);
		arrangeMonthInfo(false);
		ret_val = "UPDATE";
		changed = false;
	}

	/**
	 * Yes saves and closes, and No closes without saving. Any other answer keeps the window open.
	 */
	public boolean windowCloseAllowed () {
		int op;

		if (changed) {
			op = EclipseOptionPane.showSaveDialog(this);
			if (op == EclipseOptionPane.YES_OPTION) {
				saveData();
				return true;
			}

			else if (op == EclipseOptionPane.NO_OPTION) {
				return true;
			}
			return false;
		}
		return true;
	}

	// Returns sales, GP and GP % as attributes 1-3; GP is derived from GP % when no GP is given
	private EDynArray getGpp(long s, long g, long g2) {

		// GP % is kept as a whole number in thousandths of a percent.
		long sales = s;
		long gp = g;
		long gpp = g2;
		double d;

		// A zero sales value returns a fixed result straight away, which avoids dividing by zero
		// below.
		if (sales == 0)
			return new EDynArray("0\u00fe0\u00fe0");

		if ( gp != 0 ) {
			// Example: sales 1000 and GP 250 give d = 250 / 100000 = 0.0025, so gpp = 25000, which
			// means 25.000%.
			d = (gp / (sales*100.0));
			gpp = Math.round(d * 10000000d);
		} else {
			// The product and division here are long arithmetic, so the result is truncated before
			// it becomes a double. Example: sales 1000 and gpp 25000 give cost 750 and GP 250.
			double cost = sales - ((sales*gpp)/(100*1000l));
			double gpd =  sales - cost;
			gp = Math.round(gpd);
		}

		EDynArray u = new EDynArray();
		u.set(1,""+sales);
		u.set(2,""+gp);
		u.set(3,""+gpp);

		return u;
	}

	/**
	 * Spreads the yearly totals over the months and writes the result straight into budget field
	 * 6, marking the budget changed. Percentages are in hundredths of a percent, with 10000
	 * meaning 100%. When is_dflt is set, every month uses round(10000/12) = 833.
	 */
	private void calculateMonthInfo( boolean is_dflt) {
		if (budget == null)
			return;

  		if ( prodGroupPos < 1 )
  			return;

		double d;
		EDynArray month_info = new EDynArray();
		long mg_info, ms_inf, perc;

		long run_total = 0l;
		long run_gp = 0l;
		long tot_sale = Tools.uniLong(budget.getField(4).get(1,prodGroupPos, 1).toString());
		long tot_gp = Tools.uniLong(budget.getField(5).get(1,prodGroupPos, 1).toString());
		for (int i = 1; i <= 11; i++) {
			perc = Tools.uniLong(budget.getMonthPercentage(i));
		    if ( is_dflt ) {
			    d = 10000 / 12.0;
			    perc = Math.round(d);
		    }
			// Example: total 12000 at 833 gives round(999.6) = 1000 for each of months 1-11, which
			// leaves 1000 for month 12.
			d = ((double)perc * tot_sale) / 10000;
			ms_inf = Math.round(d);
			d = ((double)perc * tot_gp) / 10000;
			mg_info = Math.round(d);
			run_gp = run_gp + mg_info;
			month_info.set(1, i, 1, ""+ms_inf);
			run_total += ms_inf;
			month_info.set(1, i, 2, ""+mg_info);
  		}
		// the last month takes the remainder so the months add up to the totals
		month_info.set(1, 12, 1, "" + (tot_sale-run_total));
		month_info.set(1, 12, 2, "" + (tot_gp-run_gp));

		EDynArray mm_info = budget.getField(6);
		mm_info.set(1,prodGroupPos, Tools.lower(month_info));
		budget.setField(6,mm_info);

		changed = true;

	}

	public String getReturnValue() {
		return ret_val;
	}

	/**
	 * The buttons and the year box are created once and keep their listeners. Only the toggle
	 * button's text, mnemonic and command change, and its command is what actionPerformed checks.
	 * The panel is emptied and refilled, so the same panel object stays in the input panel's
	 * layout.
	 */
	private void createActualYearPanel() {
		if ( right == null ) {
			right = new EclipseArrowButton(SwingConstants.EAST);
			right.setBorderPainted(false);
			right.addActionListener(this);
			right.setToolTipText("Next Year");
		}
		if ( left == null ) {
			left = new EclipseArrowButton(2);
			left.setBorderPainted(false);
			left.addActionListener(this);
			left.setToolTipText("Previous Year");
		}
		if ( actual_year_inp == null ) {
			actual_year_inp = new NumberInput("actualYearInput");
			actual_year_inp.setPreferredWidth(4);
			actual_year_inp.addInputChangeListener(this);
		}
		if ( show_actual_sale == null ) {
			show_actual_sale = new EButton("", "Show Actual Sales", 'S',this);
		}

		if (actual_shown) {
			show_actual_sale.setMargin(new Insets(0,5,0,5));
			show_actual_sale.setText("Hide");
			show_actual_sale.setMnemonic('H');
			show_actual_sale.setActionCommand("Hide Actual Sales");
		} else {
			show_actual_sale.setMargin((new JButton()).getMargin());
			show_actual_sale.setText("Show Actual Sales");
			show_actual_sale.setMnemonic('S');
			show_actual_sale.setActionCommand("Show Actual Sales");
		}

		if (actual_panel == null)
			actual_panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0,0));
		else
			actual_panel.removeAll();

		if (actual_shown) {

			actual_panel.add(left);
			actual_panel.add(actual_year_inp);
			actual_panel.add(right);
			actual_panel.add(show_actual_sale);
			actual_panel.setBorder(BorderFactory.createTitledBorder("Actual Sales"));
		} else {
			actual_panel.setBorder(null);
			actual_panel.add(show_actual_sale);
		}

	}

	/**
	 * Month data missing for this position is built and stored first: from the budget's month
	 * percentages if it has any, otherwise split evenly. It is then read back. monthInfo holds the
	 * Tools.raise form, which saveData and calculateMonthInfo store again through Tools.lower.
	 */
	private void setMonthInfo() {

		EDynArray month_info_temp = budget.getField(6).get(1, prodGroupPos);
		if ( month_info_temp.toString().equals("") ) {
			if (!budget.getMonthPercRecord().toString().equals(""))  {
				calculateMonthInfo( false );
		    } else {
				calculateMonthInfo( true );
		    }
			month_info_temp = budget.getField(6).get(1,prodGroupPos);
		}
	
		monthInfo = new EDynArray(Tools.raise(month_info_temp.toString()));
	
	}

	// Reorders monthInfo between calendar-month order and the budget's month order
	private void arrangeMonthInfo(boolean calendarYear) {
		// true turns budget-month order into calendar order for storing, and false does the
		// reverse for display. isCalendarYear is taken from startingMonth before the subroutine
		// updates it.
		if (monthInfo == null)
			return;
		
		boolean isCalendarYear = startingMonth == 1;
		if ( calendarYear && isCalendarYear )
			return;
		
		// The subroutine is called with no arguments set. Argument 0 is read as a fiscal-year
		// flag, and argument 2 as the month numbers in budget order. If the call fails, the error
		// is logged and monthInfo stays unchanged.
		EclipseSubroutine subr = new EclipseSubroutine("JAVA.BDGT.GET.MNTHS", 3 );

		try {
			subr.call();
		} catch (Exception ex) {
			String msg = "Error encountered while calling JAVA.BDGT.GET.MNTHS.";
			String addlInfo = ErrorLogDialog.showDialog( this,msg, CLASS_NAME, ex);
			LOGGER.error( msg, ex, addlInfo );
			return;
		}
		
		boolean fyBudget = Tools.uniBoolean(subr.getArg(0));
		
		EDynArray monthNums = new EDynArray( subr.getArg(2) );
		startingMonth = Tools.uniInt(monthNums.get(1,1));
		
		if ( !fyBudget && isCalendarYear )
			return;
		
		EDynArray newMonthInfo = new EDynArray();
		int pos = 0;
		
		// pos is where calendar month i falls in the budget's order. Example: with months
		// 7,8,…,12,1,…,6, month 7 is at position 1, so for display the July entry moves to row 1.
		for ( int i = 1; i <= 12; i++ ) {
			pos = Tools.locate(i,monthNums,1,0);
			if ( calendarYear )
				newMonthInfo.append(1,i,monthInfo.get(1,pos));
			else
				newMonthInfo.append(1,pos,monthInfo.get(1,i));
		}
		
		monthInfo = newMonthInfo;
		
	}
	private String ret_val = "";
	private EButton show_actual_sale;

	private JLabel product_text;


	//Private instance variables
	private boolean v_only;
	private JLabel cus_id_label, v_only_label, prd_bgr_label;
	private EclipseTable table;
	private InputField customer_field;
	private EclipseTableColumn actual_sales_column, actual_gp_column,
		actual_gpp_column;

	private NumberInput year_field, total_sale, total_gp;
	private EMenu[] menus;
	private boolean actual_shown = false, changed;
	private SalesBudget budget;
	/**
	 * -1 means not yet set; initContent fills it in.
	 */
	private int current_year = -1;
	/**
	 * Keys are "SALES" or "GP" followed by the year, so each year is fetched at most once per
	 * window while it stays cached.
	 */
	private Hashtable<String, EDynArray> cache = new Hashtable<String, EDynArray>();
	private EclipseArrowButton right, left;

	private NumberInput actual_year_inp;
	private JPanel actual_panel;

	/**
	 * Each of the 12 values holds a sales amount and a GP amount, in budget-month order except
	 * while saveData is storing it.
	 */
	private EDynArray monthInfo;
	/**
	 * Position of pn_bgr in budget field 3, used as the index into fields 4, 5, 6 and 8. Values
	 * below 0 block edits, and values below 1 skip copy and month calculation.
	 */
	private int prodGroupPos;

	private String pn_bgr;

	/**
	 * First month of the budget year, 1 to 12. It stays 1 until arrangeMonthInfo reads the real
	 * value.
	 */
	private int startingMonth = 1;

	private static final String CLASS_NAME = SalesBudgetMonthlyMaint.class.getName();
	private static final Logger LOGGER = Logger.getLogger( CLASS_NAME );

}
