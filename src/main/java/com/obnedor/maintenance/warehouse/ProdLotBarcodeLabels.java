/*
 * Collects a branch, product, lot, label count and label format, then has the host subroutine
 * PROD.LOT.LABELS build a lot barcode label document and sends it to print. Changing the product
 * reloads the lot choices from the product's branch record. Choosing "New" in the lot field
 * prompts for a lot code and adds it to the choices. The format choices are loaded once, while the
 * panel is built. Print from the File menu runs the blank-field checks and the quantity
 * confirmation, then passes the five inputs in order as subroutine arguments one to five.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.maintenance.control.AutomaticCashReceiptsOptions;
import com.obnedor.reports.ReportPrintJob;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

public class ProdLotBarcodeLabels extends ContentPane implements ActionListener, InputChangeListener
{

	private static final String CLASS_NAME = AutomaticCashReceiptsOptions.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	private BranchInputField branch_input;
	private InputField product_input;
	private InputField format_input;
	private InputField lot_input;
	private InputField new_lot_input;
	private NumberInput labels_num_input;

	/**
	 * Value-mark list of format codes returned in slot 2 of LBL.GET.VALID.FORMATS; it stays null
	 * when that slot comes back empty.
	 */
	private EDynArray validation_formats;
	/**
	 * Lot choices rebuilt by validateLot with "New" at value 1; inputValueChanged appends lots
	 * typed through the New prompt.
	 */
	private EDynArray validation_lots;

	@Override
	public void initContent()
	{
		add(createTopPanel(), BorderLayout.CENTER);
		setTitle("Product Lot Barcode Labels");
	}

	@Override
	public boolean hasExternalMenus()
	{
		return (true);
	}

	@Override
	public Component[] getExternalMenus()
	{
		// The menus are rebuilt on each call. actionPerformed matches items by their text, so
		// renaming "Print" or "Exit" here also stops that item from being handled.
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Print", KeyEvent.VK_P, 0, this, false , true);
		menus[0].getItem(0).setEnabled(true);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 0, this);
		return (menus);
	}

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if (cmd.equals("Print"))
		{
			printLabel();
		}
	}

	public void printLabel()
	{
		// runReportAllowed both checks for blank fields and may ask the user to confirm a large
		// count; false stops here without calling the host.
		if (runReportAllowed())
		{
			EDynArray param = getParameterList();
			// Slots 1 to 5 carry branch, product, lot, count and format. After the call, slot 0
			// holds the document id, slot 4 is read back as the printed count and slot 6 holds
			// error text, which is empty on success.
			EclipseSubroutine subr = new EclipseSubroutine("PROD.LOT.LABELS", 7);
			subr.setArg(1, param.get(1));
			subr.setArg(2, param.get(2));
			subr.setArg(3, param.get(3));
			subr.setArg(4, param.get(4));
			subr.setArg(5, param.get(5));
			try
			{
				subr.call();
				// Any text in slot 6 is shown through showErrorMsg, and nothing is printed.
				if (subr.getArg(6).equals(""))
				{
					String docID = subr.getArg(0);
					// Strips the four-character prefix, so "DOC#123" becomes "123".
					if (docID.startsWith("DOC#"))
					{
						docID = docID.substring(4);
					}

					String pickLabelFormat = param.toString(5);
					// Finds the chosen format in attribute 1 of the UD.PROD.FORMATS control record
					// and reads the form type from attribute 4 at the same value position. For
					// example, a format found at position 3 uses value 3 of attribute 4. When it
					// is not found, position 1 is used.
					EDynArray productLabelFormats = Tools.readControlRecord("UD.PROD.FORMATS");
					int pos = Tools.locate(pickLabelFormat, productLabelFormats, 1, 0);
					if (pos < 1)
					{
						pos = 1;
					}
					String formType = productLabelFormats.toString(4, pos);

					String counted = subr.getArg(4);
					// A blank count from the host is reported as "0".
					if (counted.equals(""))
					{
						counted = "0";
					}
					String message;
					// An empty document id means no document was produced, so nothing is printed
					// and the message reports 0 labels.
					if (!docID.equals(""))
					{
						ReportPrintJob printJob = new ReportPrintJob(docID);
						printJob.setDeleteDocument("1");
						printJob.setForm(formType);
						// Printing blocks, so the message dialog appears only after print returns.
						printJob.setBlockOnPrint(true);
						printJob.print(this);
						message = counted + " Labels Printed";
					}
					else
					{
						message = "0 Labels Printed";
					}
					EclipseOptionPane.showMessageDialog("f3", this, message, getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					showErrorMsg(subr.getArg(6));
				}
			}
			catch (SessionException ex)
			{
				// A session failure is only logged; the user gets no dialog.
				LOGGER.error("There was an error calling PROD.LOT.LABELS", ex);
			}
		}
	}

	private InputPanel createTopPanel()
	{
		InputPanel toppanel;
		// format_input must exist before setFormats runs, because setFormats replaces its
		// validation and sets its value.
		branch_input = new BranchInputField(getScreenID() + "~branch", 13, -1, false, false);
		branch_input.setAsInitialIDField(true);
		branch_input.addInputChangeListener(this);
		product_input = new InputField("product_input", new ProductValidation(), 35, false);
		product_input.setAsInitialIDField(true);
		product_input.addInputChangeListener(this);
		lot_input = new InputField("lot_input", null, 35, false);
		lot_input.addInputChangeListener(this);
		lot_input.setPreferredWidth(20);
		new_lot_input = new InputField("new_lot_input", null, 35, false);
		labels_num_input = new NumberInput("labels_num_input", 0, false);
		labels_num_input.addInputChangeListener(this);
		labels_num_input.setPreferredWidth(5);
		labels_num_input.setIntegerPlaces(6);
		// The label count defaults to 1 and allows up to six integer places.
		labels_num_input.setValue("1");

		// validation_formats is still null at this point; setFormats installs the real validation
		// a few lines later.
		format_input = new InputField("format_input", new DataValidation(validation_formats), 35, false);
		format_input.addInputChangeListener(this);
		format_input.setPreferredWidth(20);
		format_input.setEnabled(false);

		setFormats();

		toppanel = new InputPanel();
		toppanel.add("Branch", branch_input);
		toppanel.add("Product", product_input);
		toppanel.add("Lot #", lot_input);
		toppanel.add("# Labels", labels_num_input);
		toppanel.add("Format", format_input);

		return (toppanel);
	}

	private void setFormats()
	{
		// Sends "UD.RECV.FORMATS" and "LOT" as the request. Slot 2 is read after the call even
		// when the call threw, because the exception is only logged.
		EclipseSubroutine valid_loc_subr = new EclipseSubroutine("LBL.GET.VALID.FORMATS", 3);
		valid_loc_subr.setArg(0, "UD.RECV.FORMATS");
		valid_loc_subr.setArg(1, "LOT");
		try
		{
			valid_loc_subr.call();
		}
		catch (SessionException ex)
		{
			LOGGER.error("There was an error calling LBL.GET.VALID.FORMATS", ex);
		}
		if (!valid_loc_subr.getArg(2).equals(""))
		{
			validation_formats = new EDynArray(valid_loc_subr.getArg(2));
			format_input.setValidation(new DataValidation(validation_formats));
			// The first value of attribute 1 becomes the default format.
			format_input.setValue(validation_formats.get(1, 1));
		}
		else
		{
			format_input.setValidation(new DataValidation(""));
			EclipseOptionPane.showErrorMessage("No Label Formats Defined",
					this, "No label formats defined for lots.  Create a label format that contains the word 'Lot' in its Label Format Title in User Defined Receiving Labels Format Maintenance.");
		}
		// The Format field is enabled and focused unless validation_formats equals "1" or is null;
		// in that case it stays disabled. If slot 2 came back empty, validation_formats is still
		// null here.
		if (validation_formats != null && !validation_formats.equals("1"))
		{
			format_input.setEnabled(true);
			format_input.requestFocus();
		}
		else
		{
			format_input.setEnabled(false);
		}

	}

	private void validateLot()
	{
		// Rebuilt from scratch on each product change, which drops any lots added through "New"
		// for the previous product.
		validation_lots = new EDynArray();

		EclipseSubroutine valid_loc_subr = new EclipseSubroutine("PRDD.BR.GET.REC", 3);
		valid_loc_subr.setArg(0, branch_input.getID());
		valid_loc_subr.setArg(1, product_input.getID());
		try
		{
			valid_loc_subr.call();

		}
		catch (SessionException ex)
		{
			LOGGER.error("There was an error calling PRDD.BR.GET.REC", ex);
		}
		// Slot 2 holds the product-branch record; attribute 8 carries the location entries that
		// lots are taken from.
		EDynArray val = new EDynArray(valid_loc_subr.getArg(2));

		validation_lots.set(1, 1, "New");

		// For each value of attribute 8, subvalue 1 is split on '~' and then on '|'. For example,
		// "A~LOC1|L55" gives "LOC1|L55" and then lot "L55". Lot n lands at position n+1 behind
		// "New", and blank lots leave their position unset.
		for (int cnt = 1; cnt <= val.get(8).dcount(1); cnt++)
		{
			String loc = Tools.field(val.get(8, cnt, 1), '~', 2);
			String lot = Tools.field(loc, '|', 2);
			if (!lot.equals(""))
			{
				validation_lots.set(1, cnt + 1, lot);
			}
		}

		lot_input.setValidation(new DataValidation(validation_lots));
		lot_input.setEnabled(true);
	}

	public void inputValueChanged(InputChangeEvent externalInputChangeEvent)
	{
		// A product change reloads the lots. A lot change acts only when "New" is selected.
		if (externalInputChangeEvent.getSource().equals(product_input))
		{
			validateLot();
		}
		else if (externalInputChangeEvent.getSource().equals(lot_input) && lot_input.getID().equals("New"))
		{
			// The typed lot is read from new_lot_input after the dialog returns and appended one
			// past the current count. With 3 values it goes to position 4, and it is then selected
			// in the lot field.
			EclipseOptionPane.showInputDialog("New Lot", this, "Type new Lot", new_lot_input, "New Lot");
			validation_lots.set(1, validation_lots.dcount(1) + 1, new_lot_input.getID());
			lot_input.setValidation(new DataValidation(validation_lots));
			lot_input.setValue(new_lot_input.getID());
		}
	}

	/**
	 * Positions 1 to 5 match the subroutine arguments that printLabel copies them into.
	 */
	protected EDynArray getParameterList()
	{
		EDynArray params = new EDynArray();
		params.set(1, branch_input.getID());
		params.set(2, product_input.getID());
		params.set(3, lot_input.getID());
		params.set(4, labels_num_input.getID());
		params.set(5, format_input.getID());
		return (params);
	}

	/**
	 * Checks that the required input fields are filled in and the label count is confirmed.
	 *
	 * @return True if the labels may be printed
	 */
	protected boolean runReportAllowed()
	{

		// The fields are checked in screen order. The first blank one gets the message and focus,
		// and the later checks are skipped.
		if (branch_input.getID().equals(""))
		{
			showErrorMsg("Branch Field ");
			branch_input.requestFocus();
			return (false);
		}
		if (lot_input.getID().equals(""))
		{
			showErrorMsg("Lot # Field ");
			lot_input.requestFocus();
			return (false);
		}
		if (labels_num_input.getID().equals(""))
		{
			showErrorMsg("#Labels Field ");
			labels_num_input.requestFocus();
			return (false);
		}
		if (format_input.getID().equals(""))
		{
			showErrorMsg("Format Field ");
			format_input.requestFocus();
			return (false);
		}
		// Once every checked field has a value, the quantity confirmation decides.
		return (printLabels());
	}

	/**
	 * Used to show error msg.
	 *
	 * @param what_error text placed before " must not be blank!"
	 */
	public void showErrorMsg(String what_error)
	{
		EclipseOptionPane.showErrorMessage("showErrorMsg", ProdLotBarcodeLabels.this, what_error + " must not be blank!", getTitle());
	}	

	/**
	 * If the number of labels exceeds the configured limits, asks the user to confirm.
	 *
	 * @return True if printing may go on else False;
	 */
	protected boolean printLabels()
	{
		int totalValue = Tools.uniInt(labels_num_input.getID());
		// In LABEL.QTY.CONTROL, subvalue 1 of value 1 is the lower threshold and subvalue 2 the
		// upper one.
		EDynArray label_control = Tools.readControlRecord("LABEL.QTY.CONTROL");
		// A missing record is treated as empty, so neither threshold applies and printing goes on.
		if (label_control == null)
		{
			label_control = new EDynArray();
		}
		// The upper threshold is tested first, and a blank threshold is skipped. For example, with
		// 50 and 200, a count of 300 asks Cancel/Continue, 100 asks yes/no, and 40 asks nothing.
		if (( totalValue > label_control.toInt(1, 1, 2)) && !label_control.toString(1, 1, 2).equals(""))
		{
			String msg = "You are about to print " + totalValue + " Labels.\nDo you want to continue?";
			int opt = EclipseOptionPane.showOptionDialog("continue", this, msg, "Labels Printing", EclipseOptionPane.QUESTION_MESSAGE,
					new String[]
					{
						"Cancel", "Continue"
					}, new char[]
					{
						'C', 'N'
					}, 0);
			// Index 1 is "Continue"; any other answer stops printing.
			if (opt != 1)
			{
				return (false);
			}
		}
		else if (( totalValue > label_control.toInt(1, 1, 1)) && !label_control.toString(1, 1, 1).equals(""))
		{
			int opt = EclipseOptionPane.showConfirmDialog("conform", this, "Do you really want to print " + totalValue + " Labels?",
					"Labels Printing", EclipseOptionPane.YES_NO_OPTION);
			if (opt != EclipseOptionPane.YES_OPTION)
			{
				return (false);
			}
		}
		return (true);
	}

	/**
	 * Filled by getExternalMenus.
	 */
	private EMenu[] menus;
}
