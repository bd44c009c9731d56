/*
 * Shows a customer/price line inquiry window: a branch, as-of date, sales type, category and
 * customer form above an eleven-column numbers table, filled by backend subroutines. When the
 * frame opens, CUS.PLINE.INQ.INIT fills the type and category pick lists, the codes array and the
 * default date. Update then runs loadData, which checks the required inputs, maps the chosen
 * category to a code and loads rows from CUS.PLINE.INQ.GET.DATA. The File menu opens either a
 * sales history program for the branch or an inventory history ledger for the selected row.
 * initContent must build the inputs and table before frameOpened, and frameOpened must fill codes
 * before loadData can map a category.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermProgram;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

//==================================================================================================================

public

class				CustomerPriceLineInquiry
					extends ContentPane
					implements ActionListener, InputChangeListener

{
        /**
         * Used as the source name in error dialogs and as the logger name.
         */
        private static final String	CLASS_NAME = CustomerPriceLineInquiry .class .getName ();

        private static final Logger	LOGGER = Logger .getLogger (CLASS_NAME);
	private BranchInputField	branch_input;
	private InputField		customer_input, type_input;
	private DateInput		date_input;
	private InputField		category_input;
	private Validation		customer_validation;
	/**
	 * Pick-list validations whose lists are filled in frameOpened; category_validation's ID list
	 * is also searched to find the chosen category's position.
	 */
	private DataValidation		type_validation, category_validation;
	private EclipseTable		table;
	/**
	 * Indexed by the position the chosen category has in category_validation's ID list, and read
	 * at value 1 of that position; null until frameOpened succeeds.
	 */
	private EDynArray		codes;


//==================================================================================================================

public					CustomerPriceLineInquiry ()
{
}


//==================================================================================================================

public					CustomerPriceLineInquiry (String cn, String brs)
{
}


//------------------------------------------------------------------------------------------------------------------

public	void				actionPerformed (ActionEvent ev)
{
	// These commands match the Update button label and the File menu item labels set in
	// getExternalMenus.
	String cmd = ev .getActionCommand ();

	if (cmd .equals ("Update"))
		loadData ();

	else if (cmd .equals ("Exit"))
		closeWindow ();

	else if (cmd .equals ("Customer Inventory History Ledger"))
	{
		String cn = customer_input .getID ();
		String br = branch_input .getID ();
		String as_of = date_input .getID ();
		// Customer and branch are required before a ledger opens; the date is not checked here,
		// unlike in loadData.
		if (cn .equals ("") || br .equals (""))
			{ Toolkit .getDefaultToolkit () .beep (); return; }

		// x is the chosen category's position in the category ID list; the row key is placed at
		// that same position in send_list.
		int x = Tools .locate (category_input .getID (), category_validation .getIDList (), 1, 0);
		// Reads the key of the selected row from column 0; with no row selected it only beeps
		// and opens nothing.
		int row = table .getSelectedRow ();
		if (row < 0)
			{ Toolkit .getDefaultToolkit () .beep (); return; }
		String sel_id = table .getIDValueAt (row, 0);
		EDynArray send_list = new EDynArray ();
		send_list .set (x, sel_id);

		CusInventoryHistLedger led = new CusInventoryHistLedger (cn, br, as_of, send_list);
		EclipseWindowController .createWindow (this, led);  
	}

	else if (cmd .equals ("Customer Sales History"))
	{
		String br = branch_input .getID ();
		// Only the branch is passed; the customer and the other inputs are not forwarded to this
		// program.
		EtermProgram pgm = new EtermProgram ("SALES.HIST.BY.CUS", br);
		EclipseWindowController .createWindow (this, pgm);
	}
}

//------------------------------------------------------------------------------------------------------------------

public	void				inputValueChanged (InputChangeEvent e)
{
}


//------------------------------------------------------------------------------------------------------------------

public	void				loadData ()
{
	// Only the customer ID is trimmed, and customer and sales type may be empty, since only
	// branch, date and category are checked below.
	String br = branch_input .getID ();
	String aod = date_input .getID ();
	String cat = category_input .getID ();
	String cn = customer_input .getID () .trim ();
	String type = type_input .getID ();

	String err = "";
	// Checks run in the order branch, date, category, so only the first missing one gets focus and
	// is named; for example, an empty branch and an empty date give only 'Branch is required.'
	if (br .equals (""))
		{ err = "Branch"; branch_input .requestFocus (); }
	else if (aod .equals (""))
		{ err = "As of date"; date_input .requestFocus (); }
	else if (cat .equals (""))
		{ err = "Category"; category_input .requestFocus (); }
	if (! err .equals (""))
		{ EclipseOptionPane .showErrorMessage ("loadData(1)", this, err + " is required."); return; }

	// Maps the category to its code through its list position; this runs outside the try, so it
	// needs frameOpened to have filled codes.
	int x = Tools .locate (cat, category_validation .getIDList (), 1, 0);
	String code = codes .get (1, x) .toString ();

	try
	{
		// Nine arguments: 0, 1, 3, 4, 6 and 7 are sent, 2 and 5 stay unset, and the table rows
		// come back in argument 8.
		EclipseSubroutine sbr = new EclipseSubroutine ("CUS.PLINE.INQ.GET.DATA", 9);
		sbr .setArg (0, br); sbr .setArg (1, aod); sbr .setArg (3, cat); sbr .setArg (4, cn); sbr .setArg (6, type); sbr .setArg (7, code);
		sbr .call ();
		EDynArray data = new EDynArray (sbr .getArg (8));
		// A fresh sort descriptor clears any sort left from the previous load before the new rows
		// are set.
		table .setSort (new TableSortDescriptor ());
		table .setData (data);
		// Column 0 has a blank header in createTable; here it is relabeled with the category ID.
		table .getTableHeader () .getColumnModel () .getColumn (0) .setHeaderValue (category_input .getID ());
	}
	catch (Exception e)
	{
		// A failure in the call or in setting the table leaves the earlier rows shown; the user
		// sees a dialog, and the dialog's extra text is logged with the exception.
		String					msg = "Error encountered while calling CUS.PLINE.INQ.GET.DATA.";
		String					addlInfo = ErrorLogDialog .showDialog (this, msg, CLASS_NAME, e);

		LOGGER .error (msg, e, addlInfo);
	}
}


//------------------------------------------------------------------------------------------------------------------

public	void				frameOpened (EclipseFrameEvent ev)
{
	try
	{
		// Of the six arguments, only 0, 1, 3 and 5 are read: sales types, categories, the category
		// codes and the default as-of date.
		EclipseSubroutine sbr = new EclipseSubroutine ("CUS.PLINE.INQ.INIT", 6);
		sbr .call ();
		EDynArray types = new EDynArray (sbr .getArg (0));
		EDynArray categories = new EDynArray (sbr .getArg (1));
		// loadData relies on codes being set here; if this call fails, it stays null.
		codes = new EDynArray (sbr .getArg (3));
		date_input .setDate (sbr .getArg (5) .toString ());
		// Filling the validations gives the category and type inputs their allowed values.
		category_validation .setDataList (categories);
		type_validation .setDataList (types);
	}
	catch (Exception e)
	{
		String					msg = "Error encountered while calling CUS.PLINE.INQ.INIT.";
		String					addlInfo = ErrorLogDialog .showDialog (this, msg, CLASS_NAME, e);

		LOGGER .error (msg, e, addlInfo);
	}
}


//------------------------------------------------------------------------------------------------------------------

public	boolean				hasExternalMenus ()
{
	return true;
}


//------------------------------------------------------------------------------------------------------------------

public	Component[]			getExternalMenus ()
{
	EMenu []	menu = { new EMenu ("File", 'F') };

	// The item labels are the same strings actionPerformed compares, so renaming an item needs the
	// matching change there.
	menu [0] .addItem ("Customer Sales History", 'S', 0, this);
	menu [0] .addItem ("Customer Inventory History Ledger", 'C', 0, this);
	menu [0] .addSeparator ();
	menu [0] .addItem ("Exit", 'x', 0, this);

	return menu;
}


//------------------------------------------------------------------------------------------------------------------

public	void				initContent ()
{
	// createTopPanel creates the inputs every later method reads, and createTable must run before
	// createStatusBar, which takes the table's line info component.
	setLayout (new BorderLayout ());
	add (createTopPanel (), BorderLayout .NORTH);
	add (createTable (), BorderLayout .CENTER);
	add (createStatusBar (), BorderLayout .SOUTH);
	pack ();
	setTitle ("Customer/Price Line Inquiry");
}


//------------------------------------------------------------------------------------------------------------------
// CONTENT

private	JPanel				createTopPanel ()
{
	customer_validation = new CustomerValidation ();
	type_validation = new DataValidation ("");
	category_validation = new DataValidation ("");

	branch_input  = new BranchInputField ("branch_inp", 20, true, false);
	branch_input .setPreferredWidth (15);
	branch_input .setAsInitialIDField (true);

	customer_input = new InputField ("customer_inp", customer_validation, -1, true);
	customer_input .setPreferredWidth (20);

	type_input = new InputField ("type_inp", type_validation, -1, true);

	date_input = new DateInput ("date_inp");

	category_input = new InputField ("category_inp", category_validation, -1, false);
	category_input .setPreferredWidth (15);
	category_input .addInputChangeListener (this);

	setComponentAfter (type_input, category_input);

	EButton update_button = new EButton ("update_btn", "Update");
	update_button .setMnemonic ('p');
	update_button .addActionListener (this);
	setComponentAfter (customer_input, update_button);

	InputPanel p1 = new InputPanel ();
	p1 .add ("Branch", 'B', branch_input);
	p1 .add ("As Of Date", date_input);

	InputPanel p2 = new InputPanel ();
	p2 .add ("Sales Type", type_input);
	p2 .add ("Category", category_input);

	JPanel p3 = new InputPanel ();
	p3 .add ("Customer", customer_input);

	JPanel top = new JPanel ();
	top .add (p1);
	top .add (p2);
	top .add (p3);
	top .add (update_button);

	top .setBorder (BorderFactory .createTitledBorder (""));
	return top;
}


//------------------------------------------------------------------------------------------------------------------

private	Container			createTable ()
{
	// Eleven columns: a label column, then MTD, LMTD, YTD and LYTD amounts, each followed by a GP
	// % column, with a % Diff column after the LMTD pair and after the LYTD pair.
	EclipseTableColumn [] cols = new EclipseTableColumn [11];
	cols [0] = TableColumnFactory .createReadOnlyColumn (" ", false, 8);
	cols [1] = TableColumnFactory .createNumberColumn ("MTD", 2, 2, false, 7);
	cols [2] = TableColumnFactory .createNumberColumn ("GP %", 0, 0, false, 3);
	cols [3] = TableColumnFactory .createNumberColumn ("LMTD", 2, 2, false, 7);
	cols [4] = TableColumnFactory .createNumberColumn ("GP %", 0, 0, false, 3);
	cols [5] = TableColumnFactory .createNumberColumn ("% Diff", 0, 0, false, 3);
	cols [6] = TableColumnFactory .createNumberColumn ("YTD", 2, 2, false, 7);
	cols [7] = TableColumnFactory .createNumberColumn ("GP %", 0, 0, false, 3);
	cols [8] = TableColumnFactory .createNumberColumn ("LYTD", 2, 2, false, 7);
	cols [9] = TableColumnFactory .createNumberColumn ("GP %", 0, 0, false, 3);
	cols [10] = TableColumnFactory .createNumberColumn ("% Diff", 0, 0, false, 3);

	table = new EclipseTable (cols, false);
	table .setHelpID ("customerTable");
	return table .getScrollContainer ();
}


//-----------------------------------------------------------------------------------------------------------------

private	JPanel				createStatusBar ()
{
	EclipseStatusBar sbar = new EclipseStatusBar ();
	// The empty label gets three quarters of the bar's weight and the table's line info gets the
	// rest.
	sbar .add (new JLabel (), 15, .75);
	sbar .add (table .getLineInfoComponent (), 5, .25);
	return sbar;
}


} // END MAIN CLASS DEFINITION =====================================================================================
