/*
 * Builds a price line sales inquiry window that shows one year beside the next, month by month,
 * for the chosen branches, price line and sales type. A change in any of the three input fields
 * calls inputValueChanged, which loads data only once all three are filled. Menu items and
 * Alt+arrow keys step the year and reload. getData calls PLINE.SALES.HIST.DISP, takes back the
 * year it returns and fills the table, then relabels the headers for that year and the next. The
 * COGS.VIEW key, checked once in initContent, decides whether GP columns exist.
 */
package com.obnedor.eis;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class PriceLineSalesHistory extends ContentPane implements InputChangeListener
{
	/**
	 * Thirteen labels, one per month plus Year to Date at index 13; the table starts out showing
	 * these as its only data.
	 */
	protected static final EDynArray ROW_HEADERS = new EDynArray();

	// Initialize static row headers.
	static
	{
  	ROW_HEADERS.set(1,  "January");
  	ROW_HEADERS.set(2,  "February");
  	ROW_HEADERS.set(3,  "March");
  	ROW_HEADERS.set(4,  "April");
  	ROW_HEADERS.set(5,  "May");
  	ROW_HEADERS.set(6,  "June");
  	ROW_HEADERS.set(7,  "July");
  	ROW_HEADERS.set(8,  "August");
  	ROW_HEADERS.set(9,  "September");
  	ROW_HEADERS.set(10, "October");
  	ROW_HEADERS.set(11, "November");
  	ROW_HEADERS.set(12, "December");
  	ROW_HEADERS.set(13, "Year to Date");
	}


	public PriceLineSalesHistory()
	{
		super();
  	setTitle("");
	}


	/**
	 * Always prefixes the fixed screen name, and adds " - " plus the title only when the title is
	 * non-null and non-empty; getData passes the price line ID.
	 */
	public void setTitle(String title)
	{
		String result = "Price Line Sales Inquiry";
  	if (title != null && !title.equals(""))
  	{
   		result += " - " + title;
  	}

  	super.setTitle(result);
	}


	public boolean hasExternalMenus()
	{
		return true;
	}


	public void inputValueChanged(InputChangeEvent evt)
	{
		if (allInputsEntered())
		{
			display();
		}
	}


	/**
	 * All three fields must have a non-empty ID, otherwise automatic loads and year changes both
	 * stop here.
	 */
	public boolean allInputsEntered()
	{
		return (!branch_field.getID().equals("") &&
						!line_field.getID().equals("") &&
						!type_field.getID().equals(""));
	}


	public Component[] getExternalMenus()
	{
		// File Menu
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'f');
  	menus[0].addItem("Create Graph", KeyEvent.VK_G, 0, this);
  	menus[0].addItem("Save as Excel", KeyEvent.VK_S, 0, this);
  	menus[0].addItem("Print Table", KeyEvent.VK_P, 0, this);
  	menus[0].addSeparator();
  	menus[0].addItem("Exit", 120, 0, this);

		// Options Menu
		menus[1] = new EMenu("Options", 'O');
  	menus[1].addItem("Previous Year", KeyEvent.VK_P, 0, this);
  	menus[1].addItem("Next Year", KeyEvent.VK_N, 0, this);

  	return menus;
	}


	public void actionPerformed(ActionEvent evt)
	{
  	final String cmd = evt.getActionCommand();

		// Commands are matched on the menu item labels, so renaming an item in getExternalMenus
		// needs the same change here.
		if (cmd.equals("Exit"))
	  {
	  	closeWindow();
	  }
	  else if (cmd.equals("Previous Year"))
		{
			decrementYear();
		}
	  else if (cmd.equals("Next Year"))
	  {
	  	incrementYear();
	  }
	  else if (cmd.equals("Create Graph"))
  	{
			table.doGraphTable();
  	}
	  else if (cmd.equals("Save as Excel"))
	  {
  		EclipseOptionPane.showErrorMessage("actionPerformed",
		        				this, "This feature is not yet supported.");
  	}
	  else if (cmd.equals("Print Table"))
	  {
	  	table.printTable();
		}
	}


	/**
	 * Does nothing until all inputs are entered, so year never moves while the table cannot be
	 * reloaded; decrementYear follows the same rule.
	 */
	protected void incrementYear()
	{
		if (!allInputsEntered())
		{
			return;
		}

		year++;

		display();
	}


	protected void decrementYear()
	{
		if (!allInputsEntered())
		{
			return;
		}

		year--;

		display();
	}


	protected void display()
	{
		getData();
	}


	/**
	 * Arguments 0 to 4 carry branches, price line, type, year and the GP permission. After the
	 * call, argument 3 holds the year the subroutine settled on and argument 5 holds the table
	 * rows.
	 */
	protected void getData()
	{
  	try
  	{
	  	EclipseSubroutine subr = new EclipseSubroutine("PLINE.SALES.HIST.DISP", 6);
  		subr.setArg(0, branch_field.getSelectedBranches());
	  	subr.setArg(1, line_field.getID());
  		subr.setArg(2, type_field.getID());

	  	subr.setArg(3, year);
			subr.setArg(4, gp_view_ok);

			subr.call();

			// setYear runs before setData so the headers match the returned year.
			setYear(subr.getArg(3));
			table.setData(new EDynArray(subr.getArg(5)));

			setTitle(line_field.getID());
		}
  	catch (Exception e)
  	{
	  	// show dialog with details
	  	final String msg = "Error encountered while calling PLINE.SALES.HIST.DISP.";
	  	// On any failure the table keeps its previous rows and the title is not updated; the
	  	// dialog's extra details are logged with the exception.
	  	final String addlInfo = ErrorLogDialog.showDialog(this, msg , CLASS_NAME, e);
	  	LOGGER.error(msg, e, addlInfo);
  	}
	}


	/**
	 * Stores the parsed year and relabels both year columns. Column 1 gets the year as returned,
	 * and the second Year column (index 3 with GP columns, 2 without) gets the following year.
	 * Example: "2020" labels columns 1 and 3 as 2020 and 2021 when GP is visible.
	 */
	protected void setYear(String yr)
	{
  	year = Tools.uniInt(yr);
  	table.getTableHeader().getColumnModel().getColumn(1).setHeaderValue(yr);
		if (gp_view_ok)
		{
  		table.getTableHeader().getColumnModel().getColumn(3).setHeaderValue(""+(1+year));
		}
  	else
		{
	  	table.getTableHeader().getColumnModel().getColumn(2).setHeaderValue(""+(1+year));
		}
	}


	public void initContent()
	{
		// Order matters here. gp_view_ok selects the column set in createTable, the fields must
		// exist before createInputPanel adds them, and installKeyListeners needs both the table
		// and the fields.
		gp_view_ok = Authorization.checkKey("COGS.VIEW");
		table = createTable();
  	initInputs();
  	JPanel input_panel = createInputPanel();

	  setLayout(new BorderLayout());

  	add(input_panel,"North");
  	add(table.getScrollContainer(),"Center");

  	installKeyListeners();
	}

	protected JPanel createInputPanel()
	{
  	InputPanel left = new InputPanel();
		InputPanel center = new InputPanel();
		InputPanel right = new InputPanel();
		// With a nonzero row count, GridLayout sizes columns from the component count, so all
		// three panels share one row.
		JPanel main = new JPanel(new GridLayout(1,2));

		left.add("Br/Tr/All",branch_field);
		center.add("Price Line",line_field);
  	right.add("Sales Type",type_field);

		main.add(left);
		main.add(center);
		main.add(right);

		return main;
	}


	protected void initInputs()
	{
  	// Sales type choices for this screen; unlike MonthlySalesInquiry there is no Net Stock&Direct
  	// entry.
  	DataValidation type_val =
  		new DataValidation(",All,Stock&Direct Sales,Stock Sales,Direct Sales," +
																		 "Misc Sales,Stock&Direct Returns,Stock Returns," +
																		 "Direct Returns,Misc Returns,Net Stock,Net Direct,Net Misc");

		branch_field = new BranchInputField("branch_inp",5,true,true,false);
  	line_field = new InputField("line_inp", new Validation("PRICE.LINE,1","MCU"),-1,false);
  	type_field = new InputField("type_inp", type_val,-1,false);

  	branch_field.setAsInitialIDField(true);

  	branch_field.addInputChangeListener(this);
  	line_field.addInputChangeListener(this);
  	type_field.addInputChangeListener(this);

  	// Listeners are already attached, so even if setValue notifies them, allInputsEntered blocks a
  	// load until branch and line are filled.
  	type_field.setValue("All");
	}


	protected EclipseTable createTable()
	{
		EclipseTableColumn cols[];

    // With GP permission each year gets a GP% column. Without it only the two Year columns and
    // Diff% remain, which moves the second Year column from index 3 to 2.
    if (gp_view_ok)
		{
	  	cols = new EclipseTableColumn[6];
  		cols[0] = TableColumnFactory.createReadOnlyColumn("Month", new EclipseButtonRenderer(), false, 7);
  		cols[1] = TableColumnFactory.createNumberColumn("Year", 2,0,false,true,true,true,12);
  		cols[2] = TableColumnFactory.createNumberColumn("GP%", 1,0,false,true,true,true,5);
  		cols[3] = TableColumnFactory.createNumberColumn("Year", 2,0,false,true,true,true,12);
  		cols[4] = TableColumnFactory.createNumberColumn("GP%", 1,0,false,true,true,true,5);
  		cols[5] = TableColumnFactory.createNumberColumn("Diff%", 0,0,false,true,true,true,5);
		}
  	else
  	{
    	cols = new EclipseTableColumn[4];
  		cols[0] = TableColumnFactory.createReadOnlyColumn("Month", new EclipseButtonRenderer(), false, 7);
  		cols[1] = TableColumnFactory.createNumberColumn("Year", 2,0,false,true,true,true,12);
	  	cols[2] = TableColumnFactory.createNumberColumn("Year", 2,0,false,true,true,true,12);
  		cols[3] = TableColumnFactory.createNumberColumn("Diff%", 0,0,false,true,true,true,5);
		}

		final EclipseTable table = new EclipseTable(cols, false, false, false);
		table.getTableHeader().setReorderingAllowed(false);
		table.setVisibleRowCount(13);

  	// Rows start as month labels alone, and the row at index 12 gets the total background color.
  	table.setData(ROW_HEADERS);
		table.setRowColor(12, UIManager.getColor("EclipseTable.totalBackground"));
  	table.setHelpID("priceLineTable");

		return table;
	}


	protected void installKeyListeners()
	{
  	// Anonymous actions that step the year, shared by every component that setMaps binds.
  	next_action =
    	new EAction(this)
  		{
	    	public void runAction(ActionEvent e)
    		{
      		incrementYear();
    		}
  		};

  	previous_action =
    	new EAction(this)
  		{
	    	public void runAction(ActionEvent e)
    		{
      		decrementYear();
    		}
  		};

		setMaps(line_field);
		setMaps(branch_field);
		setMaps(type_field);
		setMaps(table);
	}


 	/**
 	 * Bindings use WHEN_FOCUSED, so each field and the table needs its own entries. Alt with the
 	 * arrow or keypad arrow key moves the year: right for next, left for previous.
 	 */
 	protected void setMaps(JComponent comp)
	{
		ActionMap amap;
		InputMap imap;

		amap = comp.getActionMap();

  	amap.put("next_year_action",next_action);
  	amap.put("previous_year_action",previous_action);

  	imap = comp.getInputMap(JComponent.WHEN_FOCUSED);
  	imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, Event.ALT_MASK), "next_year_action");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, Event.ALT_MASK), "next_year_action");

  	imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, Event.ALT_MASK), "previous_year_action");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, Event.ALT_MASK), "previous_year_action");
	}


	/**
	 * Starts at 0 and is first replaced by the year the subroutine returns; incrementYear and
	 * decrementYear change it by one before each reload.
	 */
	protected int year = 0;

	protected boolean gp_view_ok;

	protected EAction next_action;
	protected EAction previous_action;

	protected InputField type_field;
	protected InputField line_field;
	protected BranchInputField branch_field;
	protected EclipseTable table;

  private static final String CLASS_NAME = PriceLineSalesHistory.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
