package com.obnedor.reports.purchase;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.PrintSubroutine;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.email.EmailSetup;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.POSearchValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class POReceiverReport extends ContentPane{	

	// Declare Class variables.
	//
	private InputField order_field;		// Vendor/PO#/Xfer#/Rel#
	private InputField ship_date_field;	// read only
	private InputField order_stat_field;	// eg, 'All', '(-O)'
	private InputField prod_stat_field;	// eg, 'All', 'Nonstock Only'
	private InputField commits_field;	// eg, 'All', 'Order Quantity', 'None'
	private InputField tag_quant_field;	// eg, 'Only This Order', 'All Orders'
	private InputField loc_stat_field;	// eg, 'Primary', 'Secondary'

	private EMenu[] menus;			// eg, File and Edit
	private MenuListener menu_listener;

	private EMenuItem save_defaults_mi;

	private EButton print_button;
	private EButton pdf_button;
	private EButton emailButton;

	public static enum MenuAction{
		PRINT,
		PDF,
		EMAIL
	}
	
	
	

	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	POReceiverReport
	//
	//Description: Constructs a P/O Receiver Report object.
	//---------------------------------------------------------------------------- 
	public POReceiverReport() {

		createMenus();
	}


	//---------------------------------------------------------------------------- 
	//Method Information
	//
	//Name:	 getTitle
	//
	//Description: Returns the title of the report window - 'P/O Receiver'.   
	//---------------------------------------------------------------------------- 
	@Override
	public String getTitle() { 

		return REPORT_TITLE;
	}

	
	
	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	windowCloseAllowed
	//
	//Description: Allows the main report window to be closed.  
	//---------------------------------------------------------------------------- 
	@Override
	public boolean windowCloseAllowed() {

		return true;
	}
	

	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	initContent
	//
	//Description: Initializes the contents of the report window.  
	//----------------------------------------------------------------------------
	@Override
	public void initContent() {

		// Build the content for a new window. 
		setLayout(new BorderLayout());
		add(buildInputPanel(), BorderLayout.NORTH);
	} 

		
	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name: getExternalMenus
	//
	//Description: Returns the all the menus for the report window.
	//   	       It must be used in an external window.
	//----------------------------------------------------------------------------
	@Override
	public Component[] getExternalMenus() {
		return menus;
	}
	
	
	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name: hasExternalMenus
	//
	//Description: Specifies that menus have been created for this report window.
	//----------------------------------------------------------------------------
	@Override
	public boolean hasExternalMenus() {
		return true;			 	// needed for external menu
	}


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name: createMenus
	//
	//Description: Creates all the menus and menu items for the report window.
	//----------------------------------------------------------------------------
	private void createMenus() {

		// Create the menu listener.
		//
		menu_listener = new MenuListener();
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, menu_listener, false, true);

		// The PDF and Email menu items are created only when they are available. These checks run
		// in the constructor, before the window opens.
		if (hasPdfAbility()) {
			menus[0].addItem("PDF", KeyEvent.VK_D, KeyEvent.VK_D, menu_listener, false, true);
		}
		if (hasEmailAbility()) {
			menus[0].addItem("Email", KeyEvent.VK_E, KeyEvent.VK_E, menu_listener, false, true);
		}
		// The item is kept so it can be enabled or disabled. It starts disabled in frameOpened()
		// and is turned on only while an order is loaded.
		save_defaults_mi = menus[0].addItem("Save Defaults", KeyEvent.VK_S,
				KeyEvent.VK_S, menu_listener, false, true);

		menus[0].addSeparator();
		menus[0].addExitItem(menu_listener);


		menus[1] = new EMenu("Edit", 'E');

		// Unlike the other items, View Order uses different key codes for its two shortcut
		// arguments, V and W.
		menus[1].addItem("View Order", KeyEvent.VK_V, KeyEvent.VK_W, menu_listener, false, true);
		menus[1].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, menu_listener, false, true);
	}


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	getPredefinedToolbarButtons
	//
	//Description: Returns the buttons that will be displayed on the report window
	//             toolbar.
	//----------------------------------------------------------------------------
	@Override
	public EButton[] getPredefinedToolbarButtons() {
		// The font ascent sets the size of the PDF and email icons, so they scale with the font.
		float fontHeight = EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.ASCENT);
		
		ArrayList<EButton> buttonList = new ArrayList<>();
		String pdfText;
		//
		// Create a button for the toolbar. The print button is required
		// on every report.
		//
		ImageIcon print_icon = ImageLoader.getImageIcon("print.gif");

		// If print.gif cannot be loaded, the button falls back to the text "Print".
		if (print_icon == null) {
			print_button = new EButton("", "Print");
		} else {
			print_button = new EButton("", print_icon);
		}

		// The border is shown only while the mouse is over the button, which gives a flat toolbar
		// look. The buttons cannot take focus, so they do not pull focus away from the input
		// fields.
		print_button.setMargin(new Insets(2, 0, 2, 0)); // small margin on top and bottom
		print_button.setBorderPainted(false);
		print_button.setFocusPainted(false);
		print_button.setFocusable(false);
		print_button.addMouseListener(new MouseAdapter() {	
			@Override
			public void mouseEntered(MouseEvent e) {
				print_button.setBorderPainted(true);
			}	
			@Override
			public void mouseExited(MouseEvent e) {
				print_button.setBorderPainted(false);
			}	    		
		});
		print_button.setToolTipText("Print Report");
		print_button.addActionListener(menu_listener);
		buttonList.add(print_button);


		if (hasPdfAbility()) {
			pdfText = "pdfB";

			//real printing button
			Icon pdf_icon = EclipseIcon.PRINT_PDF.getImage(fontHeight);
			pdf_button = new EButton(pdfText, pdf_icon);

			pdf_button.setMargin(new Insets(2, 0, 2, 0)); // small margin on top and bottom
			pdf_button.setBorderPainted(false);
			pdf_button.setFocusPainted(false);
			pdf_button.setFocusable(false);
			pdf_button.addMouseListener(new MouseAdapter() {	
				@Override
				public void mouseEntered(MouseEvent e) {
					pdf_button.setBorderPainted(true);
				}	
				@Override
				public void mouseExited(MouseEvent e) {
					pdf_button.setBorderPainted(false);
				}	    		
			});
			pdf_button.setToolTipText("Generate PDF Report");
			pdf_button.addActionListener(menu_listener);			

			buttonList.add(pdf_button);
		}


		if (hasEmailAbility()) {
			String emailText = "emailB";

			Icon emailIcon = EclipseIcon.EMAIL.getImage(fontHeight);
			emailButton = new EButton(emailText, emailIcon);

			emailButton.setMargin(new Insets(2, 0, 2, 0)); // small margin on top and bottom
			emailButton.setBorderPainted(false);
			emailButton.setFocusPainted(false);
			emailButton.setFocusable(false);
			emailButton.addMouseListener(new MouseAdapter() {	
				@Override
				public void mouseEntered(MouseEvent e) {
					emailButton.setBorderPainted(true);
				}	
				@Override
				public void mouseExited(MouseEvent e) {
					emailButton.setBorderPainted(false);
				}	    		
			});
			emailButton.setToolTipText("Send PO Receier by email");
			emailButton.addActionListener(menu_listener);			

			buttonList.add(emailButton);
		}

		// The list holds the print button, then PDF and Email only when each is available.
		EButton[] buttons = new EButton[buttonList.size()];
		return buttonList.toArray(buttons);
	}


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	viewOrder
	//
	//Description: Shows an existing P/O in view mode or edit mode.
	//----------------------------------------------------------------------------
	private void viewOrder(boolean view_only) {

		Tools.viewEditString(this, order_field.getID(), view_only);
	}  


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	buildInputPanel
	//
	//Description: Creates and customizes the main panel for input fields.
	//----------------------------------------------------------------------------
	private InputPanel buildInputPanel() {

		buildInputFields();

		InputPanel panel = new InputPanel();

		panel.add(new JLabel("Vendor/PO#/Xfer#/Rel#"), order_field);
		panel.add(new JLabel("Ship Date"), ship_date_field);
		panel.add(new JLabel("Order Status"), order_stat_field);
		panel.add(new JLabel("Product Status"), prod_stat_field);
		panel.add(new JLabel("Show Commitments"), commits_field);
		panel.add(new JLabel("Show Tag Quantities"), tag_quant_field);
		panel.add(new JLabel("Location Statuses"), loc_stat_field);

		return panel;
	}  


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	buildInputFields
	//
	//Description: Creates and customizes the fields within an input panel.
	//----------------------------------------------------------------------------
	private void buildInputFields() {

		// Declare and initialize Class variables.
		//
		order_field = new InputField(INPUT_ORDER_ID,
				new POSearchValidation(), -1, true);
		order_field.setAsInitialIDField(true);
		order_field.setPreferredWidth(25);
		order_field.addInputChangeListener(new InputChangeListener() {
			@Override
			public void inputValueChanged(InputChangeEvent evt) {
				// An empty order ID unloads the ledger and clears the ship date. A non-empty one
				// reloads the ledger and the branch defaults.
				boolean empty = order_field.getID().length() == 0;

				if (empty) {
					// Cleanup the Ledger object 
					//
					led = null;
					ship_date_field.clearValue();
				} else {
					// Get the Ledger object and display the order, item, etc.
					// 
					displayData();
				}

				// Save Defaults is enabled only when the user holds the defaults key and an order
				// is loaded, because the defaults are stored per ship branch.
				save_defaults_mi.setEnabled(save_defaults_auth && !empty);
				setIDOnly(empty);
			}
		});

		ship_date_field = new InputField(INPUT_SHIP_DATE, null, -1, false);
		ship_date_field.setEditable(false);

		order_stat_field = new InputField(INPUT_ORDER_STATUS);
		addIDOnlyComponent(order_stat_field);

		// Value mark delimiter for the value lists.
		char valueMark = '\u00fd';

		prod_stat_field = buildInputField(INPUT_PROD_STATUS, "All" + valueMark + "Nonstock Only" + valueMark + "Stock Only");
		addIDOnlyComponent(prod_stat_field);

		commits_field = buildInputField(INPUT_SHOW_COMMITS, "All" + valueMark + "Order Quantity" + valueMark + "None");
		addIDOnlyComponent(commits_field);

		tag_quant_field = buildInputField(INPUT_SHOW_TAG_QUANT, "Only This Order" + valueMark + "All Orders");
		addIDOnlyComponent(tag_quant_field);

		// Create a complex field for selecting Location Statuses.
		//
		EDynArray statusValues = new EDynArray("Primary" + valueMark + "Secondary" + valueMark + "Floating" + valueMark + "Remnant" + valueMark + "*Blank*"); 

		loc_stat_field = new InputField(INPUT_LOC_STATUS, 
				new DataValidation(statusValues, statusValues), 
				-1, true, "Location Statuses Selection", null);
		// At least one location status has to be chosen; checkRequiredFields() checks this before
		// any report run.
		addRequiredField(loc_stat_field, "Location Statuses is a required field." );
		addIDOnlyComponent(loc_stat_field);
	}  


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	buildInputField
	//
	//Description: Builds a single-line InputField object based on the value list.
	//----------------------------------------------------------------------------
	private InputField buildInputField(String help_id, String val_list) {
		EDynArray val_arr = new EDynArray(val_list);
		return new InputField(help_id, new DataValidation(val_arr, val_arr), -1, true);
	}  


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name: runReportAllowed
	//
	//Description: Displays a confirmation dialog that asks the user if they wish 
	//		to reprint the P/O Receiver if the order has been cancelled.
	//----------------------------------------------------------------------------
	private boolean runReportAllowed() {

		// The report runs only when the required fields are filled and a ledger was loaded. If the
		// order ID did not resolve to a ledger, led stays null and nothing runs.
		boolean ret_val = checkRequiredFields() && led != null;

		if (ret_val && isCancelled()) {
			String msg = "You are about to reprint a Purchase Order that has been cancelled.";
			int ans = EclipseOptionPane.showConfirmDialog("runReportAllowed", this, msg);
			// Only an answer code of 3 from the confirm dialog allows a cancelled order to be
			// reprinted. Any other answer cancels the run.
			ret_val = (ans == EclipseOptionPane.OK_OPTION);
		}

		return ret_val;
	}


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	printReport
	//
	//Description: Calls the PRINT_ROUTINE subroutine.
	//----------------------------------------------------------------------------
	private void printReport() {

		// The no-argument form always prints to the printer; PDF output goes through
		// printReport(MenuAction.PDF) instead.
		printReport(MenuAction.PRINT);
	}

	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	printReport
	//
	//Description: Calls the PRINT_ROUTINE subroutine.
	//----------------------------------------------------------------------------
	private void printReport(MenuAction menuAction) {

		try {
			// The input parameters for the subroutine are as follows:
			// ***** INPUTS *****
			// 0 - Order ID (VENDOR DLM ORDER or XFER ID)
			// 1 - Order Gen Qualifier (blank for Orders)
			// 2 - (Not Used)
			// 3 - Order Status Indicator
			// 4 - Product Status
			// 5 - Show All Tag Quantities Indicator
			// 6 - Show All Commitments Indicator
			// 7 - Location Status
			// 8 - PDF Indicator
			//
			PrintSubroutine subr = new PrintSubroutine(this, PRINT_ROUTINE, 10);
			setArgs(subr, menuAction);
			subr.setCopies(1);
			subr.setDeleteDocument("1");
			subr.setBlockOnPrint(true);

			if(menuAction == MenuAction.PDF) {
				// Print to the PDF destination and show a progress dialog meanwhile.
				subr.setPrinterID("$DFG$");
				BuildingDialog pdfDialog = new BuildingDialog();
				new EclipseThreadWorker(){
					@Override
					protected Void run() {
						//this will actually block until closeDialog() is run
						EclipseWindowController.showDialog(POReceiverReport.this, pdfDialog, true, false);
						return null;
					}

				}.runLaterWithoutUI();
				try {
					subr.call();
				} finally {
					pdfDialog.closeDialog();
				}
			}else {
				subr.call();
			}
		} catch (Exception e) {
			String msg = "Error encountered while calling PRINT_ROUTINE.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);

		} finally {
			// Every run, whether it succeeds or fails, clears all fields and returns focus to the
			// order field. The user must pick the order again before the next run.
			restart();
		}
	}
		
	
	private void emailReport() {

		try {
			EclipseSubroutine subr = new EclipseSubroutine(EMAIL_ROUTINE , 7);

			subr.setArg(0, order_field.getID());
			// The email subroutine is given the order ID and generation in arguments 0 and 1, the
			// receiver type in 2, and the format in 4. It returns the email data in argument 5 and
			// an error message in argument 6.
			subr.setArg(1, led.getGen());
			subr.setArg(2, PO_RECEIVER_TYPE);
			subr.setArg(4, PO_RECEIVER_EMAIL_FORMAT);
			subr.call();

			EDynArray email_data = new EDynArray(subr.getArg(5));
			String err_msg = subr.getArg(6);

			// An empty error message means the email setup may proceed. Fields 1 to 3 of the
			// returned data supply the values for the EmailSetup dialog.
			if (err_msg.equals("")){
				EmailSetup setup = new EmailSetup(email_data.get(1).raise(1), email_data.get(2).raise(1), true,
						email_data.get(3).raise(1), this.led.getMode());
				EclipseWindowController.showDialog(this, setup, true, true);
			}
			else {
				String message = err_msg;
				EclipseOptionPane.showErrorMessage("NoAuthorization", this, message);
			}

		} catch (Exception e) {
			String msg = "Error encountered while calling " + EMAIL_ROUTINE + ".";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		finally {
			restart();
		}

	}
	
	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	setArgs
	//
	//Description: Sets the arguments for the subroutine.
	//----------------------------------------------------------------------------
	private void setArgs(PrintSubroutine subr, MenuAction menuAction) {
		// ***** INPUTS *****
		subr.setArg(0, order_field.getID());
		// This relies on led being non-null. runReportAllowed() checks that before any print or
		// email path reaches this point.
		subr.setArg(1, this.led.getGen());
		// 2 - (Not Used)

		// 3 - Order Status Indicator
		if (!order_stat_field.getID().toUpperCase().equals("ALL")) {
			subr.setArg(3, order_stat_field.getID());
		}
		subr.setArg(4, prod_stat_field.getID());

		// Argument 5 is set only for "All Orders". It is sent as the number 49, and otherwise left
		// unset.
		if (tag_quant_field.getID().toUpperCase().equals("ALL ORDERS")) {
			subr.setArg(5, 49);
		}

		subr.setArg(6, commits_field.getID());
		subr.setArg(7, loc_stat_field.getID());
		// Argument 8 is the PDF indicator: "1" for PDF output and "0" for the printer.
		subr.setArg(8, (menuAction == MenuAction.PDF ? "1" : "0"));
	}
	

	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	frameOpened
	//
	//Description: Called when the report window is opened.  Sets the initial
	//             cursor position and specifies whether this user is allowed
	//             to Save Defaults.
	//----------------------------------------------------------------------------
	@Override
	public void frameOpened(EclipseFrameEvent evt) {

		// The authorization is checked once, when the window opens. Until an order is entered,
		// only the order field is active.
		save_defaults_auth = Authorization.checkKey(SET_DEFAULTS_AUTH_KEY);
		save_defaults_mi.setEnabled(false);
		setIDOnly(true);
	}


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	displayData
	//
	//Description: Retrieves the ledger for the selected P/O and extracts the
	//       	   Ship Branch.  The defaults are retrieved using that data.
	//----------------------------------------------------------------------------
	private void displayData() {

		// Read in the ledger and set the read only fields.
		//
		readLedger(order_field.getID());

		// Use the ledger information to get the defaults based on Branch.
		//
		EDynArray defaults = readDefaults();

		// Display the data.
		//
		ship_date_field.setValue(getShipDate());

		// The defaults are applied after the ledger read, because the branch they depend on comes
		// from the ledger.
		setDefaults(defaults);
	}


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	restart
	//
	//Description: Resets the initial fields and cursor.
	//----------------------------------------------------------------------------
	private void restart() {

		order_field.setValue("");
		ship_date_field.setValue("");
		order_stat_field.setValue("");
		prod_stat_field.setValue("");
		commits_field.setValue("");
		tag_quant_field.setValue("");
		loc_stat_field.setValue("");

		order_field.requestFocus();
	}


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	readLedger
	//
	//Description: Reads the current Ledger and finds the requested generation.
	//----------------------------------------------------------------------------
	private void readLedger(String orderNum) {

		led = null;

		// The order ID is split at the first "." into the order part and a generation part. For
		// example, "12345.3" gives oid "12345" and gidStr "3". When there is no ".", gidStr is
		// empty.
		String oid = Tools.field(orderNum, ".", 1);
		String gidStr = Tools.field(orderNum, ".", 2);
		int gid = Tools.uniInt(gidStr);

		try {
			EDynArray err_msgs = null;
			led = Ledger.readLedger(this, oid, true, err_msgs);

			// Based on the length of the GID, determine if you want to search for
			// the GID (if length is not three) or the INVOICE.ID (if length
			// is three).
			//
			FieldKey fld_key = (gidStr.length() == 3 ? Ledger.INVOICE_ID : Ledger.GEN_ID);

			// The generation is parsed to an int and turned back into text before the search. This
			// drops leading zeros, so "003" is looked up as "3".
			int gen = Tools.locate(String.valueOf(gid), led.getValue().get(fld_key), 1, 0);

			// If found the requested generation.
			//
			if (gen > 0) {
				led.setGen(gen);
			}
		} catch (Exception e) {
			String msg = "Error encountered while reading the ledger record.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	getShipBranch
	//
	//Description: Returns the Ship Branch value from the current generation.
	//----------------------------------------------------------------------------
	private String getShipBranch() {
		return (led == null ? "" : led.getField(Ledger.STOCK_BRANCH));
	}


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	getShipDate
	//
	//Description: Returns the Shipping Date from the current generation.
	//----------------------------------------------------------------------------
	private String getShipDate() {
		return (led != null ? led.getShipDate() : "");
	}


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	isCancelled
	//
	//Description: Returns a value representing if the current generation has been 
	//		cancelled or not.
	//----------------------------------------------------------------------------
	private boolean isCancelled() {

		if (led != null) {
			// An order status of "X" marks a cancelled generation. With no ledger loaded, the
			// order is treated as not cancelled.
			return led.getField(Ledger.ORDER_STATUS).equals("X");
		}
		return false;
	}


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	getControlRecordID
	//
	//Description: Returns the Control Record ID for the default to be retrieved.
	//		The default is for the branch.
	//----------------------------------------------------------------------------
	private String getControlRecordID() {

		String rec_id = "";
		String branch = getShipBranch();

		// When no ship branch is known, the ID stays empty. Both reading and saving defaults then
		// skip the CONTROL.BR record entirely.
		if (branch.length() > 0) {

			rec_id = DEFAULTS_CTRL_REC_PREFIX + branch;
		}

		return rec_id;
	}


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	readDefaults
	//
	//Description: Reads the defaults from the CONTROL table.  Returns the dynamic 
	//		array contents of the default.
	//----------------------------------------------------------------------------
	private EDynArray readDefaults() {
		// This returns null when there is no branch, when the read fails, or when the read returns
		// null. setDefaults() then falls back to its built-in values.
		EDynArray defaults = null;

		try {
			String ctrl_rec_id = getControlRecordID();

			if (ctrl_rec_id.length() > 0) {
				defaults = Tools.readRecord("CONTROL.BR", ctrl_rec_id);
			}
		} catch (Exception e) {
			String msg = "Error encountered while reading the " + REPORT_TITLE + " defaults.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		return defaults;
	}


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	setDefaults
	//
	//Description: Sets the default values for the fields.  If no default if found,
	//             default values are set explicitly.
	//----------------------------------------------------------------------------
	private void setDefaults(EDynArray defaults) {

		String order_status = "All";
		String product_status = "All";
		String show_commits = "All";
		String show_tag_quant = "Only This Order";
		EDynArray loc_statuses = new EDynArray("Primary");

		// Each stored value replaces the built-in default only when it is non-empty. Field 4 is a
		// flag that selects "All Orders", and field 5 replaces the location list only when it has
		// at least one value.
		if (defaults != null) {

			if (defaults.toString(1).length() > 0) {
				order_status = defaults.toString(1);
			}

			if (defaults.toString(2).length() > 0) {
				product_status = defaults.toString(2);
			}

			if (defaults.toString(3).length() > 0) {
				show_commits = defaults.toString(3);
			}

			if (defaults.toBoolean(4)) {
				show_tag_quant = "All Orders";
			}

			if (defaults.get(5).dcount() > 0) {
				loc_statuses = defaults.get(5);
			}
		}

		order_stat_field.setValue(order_status);
		prod_stat_field.setValue(product_status);
		commits_field.setValue(show_commits);
		tag_quant_field.setValue(show_tag_quant);
		loc_stat_field.setValue(loc_statuses);
	}


	//----------------------------------------------------------------------------
	//Method Information
	//
	//Name:	saveDefaults
	//
	//Description: Saves the defaults for the ship branch to the CONTROL table.
	//----------------------------------------------------------------------------
	private void saveDefaults() {

		String ctrl_rec_id = getControlRecordID();

		// Defaults can only be saved once a ship branch is known. Without one, this returns
		// without writing anything or showing a message.
		if (ctrl_rec_id.length() == 0) {
			return;
		}

		try {
			EDynArray defaults = new EDynArray();

			// "All" is saved as an empty field 1, which matches how setDefaults() reads an empty
			// field back as "All".
			if (!order_stat_field.getID().toUpperCase().equals("ALL")) {
				defaults.set(1, order_stat_field.getID());
			}

			defaults.set(2, prod_stat_field.getID());
			defaults.set(3, commits_field.getID());

			// The tag quantity choice is stored as a boolean; true means "All Orders".
			defaults.set(4, tag_quant_field.getID().toUpperCase().equals("ALL ORDERS"));
			defaults.set(5, loc_stat_field.getID());

			Tools.writeRecord("CONTROL.BR", ctrl_rec_id, defaults);

			String msg = "The defaults for Branch " + getShipBranch() + " were saved.";
			EclipseOptionPane.showMessageDialog("saveDefaults", this, msg, REPORT_TITLE + " Defaults", EclipseOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e) {
			String msg = "Error encountered while saving the defaults.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);

		}
	}


	public boolean hasPdfAbility() {
		// PDF output needs two things: Eclipse Forms must be enabled, and TTY field 5 must be
		// neither empty nor "0".
		String userPrintToPDF = TTYData.getField(5).toString();
		if(EclipseForms.isEclipseFormsEnabled()
				&& !userPrintToPDF.equals("")
				&& !userPrintToPDF.equals("0")){
			return true;
		}
		return false;
	}

	public boolean hasEmailAbility() {

		return Authorization.checkKey("EMAIL.SEND");
	}


	//----------------------------------------------------------------------------
	// Inner Class Information
	//
	//Name:	MenuListener
	//
	//Description: Handles all menu actions.
	//----------------------------------------------------------------------------
	private class MenuListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// If we are printing.
			//
			if (e.getActionCommand().equals("Print") || e.getSource().equals(print_button)) {

				if (runReportAllowed()) {
					printReport();
				}
			}
			// If PDF is selected.
			//
			else if (e.getActionCommand().equals("PDF") || e.getSource().equals(pdf_button)) {

				if (runReportAllowed()) {
					printReport(MenuAction.PDF);
				}
			}
			// If Email is selected.
			//
			else if (e.getActionCommand().equals("Email") || e.getSource().equals(emailButton)) {

				if (runReportAllowed()) {
					emailReport();
				}
			}

			// If we are exiting.
			//
			else if (e.getActionCommand().equals("Exit")) {
				closeWindow();
			}

			// If Saving Defaults.
			//
			else if (e.getActionCommand().equals("Save Defaults")) { 
				saveDefaults();
			}

			// If View Order selected.
			//
			else if (e.getActionCommand().equals("View Order")) {
				viewOrder(true);
			}

			// If Edit Order selected.
			//
			else if (e.getActionCommand().equals("Edit Order")) {
				viewOrder(false);
			}
		}  
	}  

	/**
	 * A progress dialog that refuses user close requests until closeDialog() has been called.
	 */
	static class BuildingDialog extends ContentPane{
		/**
		 * This stays false until closeDialog(), so windowCloseAllowed() blocks the user from
		 * closing the dialog while the PDF is being built.
		 */
		boolean can_close = false;
		String labelText = "Generating PDF for display";

		public BuildingDialog() {		
		}

		@Override
		public String getTitle() {
			return "Eclipse Printing";
		}

		@Override
		public boolean windowCloseAllowed() {
			return can_close;
		}

		public void closeDialog() {
			this.can_close = true;
			closeWindow();
		}

		@Override
		public void initContent() {
			JLabel label = new JLabel(labelText); 
			this.setLayout(new BorderLayout());
			this.add(label);
			this.setBorder(BorderFactory.createLoweredBevelBorder());
			this.pack();
		}
	}


	// Declare the Class variables.
	//
	private Ledger led = null;
	private boolean save_defaults_auth = false;

	private static final String REPORT_TITLE = "P/O Receiver";
	private static final String PRINT_ROUTINE = "POE.PRINT.RECVR";

	private static final String EMAIL_ROUTINE = "JAVA.PRINT.OPTS.EMAIL";

	private static final String SET_DEFAULTS_AUTH_KEY = "PO.RECVR.SET.DFLTS";
	private static final String DEFAULTS_CTRL_REC_PREFIX = "PO.RECVR.DFLTS~";

	private static final String PO_RECEIVER_TYPE = "V";
	private static final String PO_RECEIVER_EMAIL_FORMAT = "Plain Text";

	//--- Input Fields ---
	private static final String INPUT_ORDER_ID = "OrderID";
	private static final String INPUT_SHIP_DATE = "ShipDate";
	private static final String INPUT_ORDER_STATUS = "OrderStatus";
	private static final String INPUT_PROD_STATUS = "ProductStatus";
	private static final String INPUT_SHOW_COMMITS = "ShowCommitments";
	private static final String INPUT_SHOW_TAG_QUANT = "ShowTagQuantities";
	private static final String INPUT_LOC_STATUS = "LocationStatues";

	private static final String CLASS_NAME = POReceiverReport.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
