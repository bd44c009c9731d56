/*
 * Collects the settings for a Johnstone product price and cost update and hands them to the
 * phantom routine JS.PHR.PROD.LOAD through the AbstractReportPane overrides. buildComponents reads
 * the FTP and price sheet control records, then fills the file and path fields for the default
 * option. A change of update option or branch runs setConfiguration again. That method derives a
 * store number and asks getDefaultPaths for the matching file and directory. getParameterList
 * sends the fields as they stand, so any value the user typed over wins.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * This pane runs the Johnstone product price/cost update.
 * The price sheet is chosen per branch from the control record JS.VALID.PRICE.SHEET,
 * which is loaded into memory as the defaultPriceSheetRecord information.
 * The JS.FTP.CONFIG record is loaded into memory as the ftpRecord information and is used
 * to determine the default corp file and path. The user can enter a different price sheet
 * or different paths manually, if necessary.
 */
public class JohnstonePriceUpdating extends AbstractReportPane implements InputChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * These texts are both the option IDs sent as parameter 1 and the keys getDefaultPaths
	 * compares, so a wording change here changes both.
	 */
	private static final String PRICES_AND_COST = "Prices and Cost strans";
	private static final String FULL_PRODUCT_LOAD = "Full Product Load sprodtrans";
	private static final String END_OF_MONTH_LOAD = "End Of Month Load strans EOM";
	private static final String OLD_PRICES_AND_COST = "Old Prices and Cost ptrans";
	private static final String OLD_FULL_PRODUCT = "Old Full Product prodtrans";

    private static final String CLASS_NAME = EclipseTable.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	private BranchInputField branchInput;
	/**
	 * Value position of the selected branch in attribute 1 of defaultPriceSheetRecord. While it is
	 * zero, setConfiguration takes the store number from the FTP user id.
	 */
	private int branchPosition;
	private InputField corpPathInput;
	/**
	 * Null when JS.VALID.PRICE.SHEET could not be read. Attribute 1 holds branches, attribute 2
	 * price sheets and attribute 3 store numbers, matched by value position.
	 */
	private EDynArray defaultPriceSheetRecord;
	private EDynArray ftpRecord;
	private InputField newProduct;
	private InputField newPriceSheet;
	private InputField productCorpFileInput;
	private InputField updateOptionInput;

	public void buildComponents() {
		setLayout(new BorderLayout());

		JLabel warningLabel = new JLabel(
				"<html><font color=\"red\" size=\"+1\">Warning:Do not change configuration below unless you are certain</font></html>");
		InputPanel params = new InputPanel();

		productCorpFileInput = new InputField("product.corp.file", null, -1, true);
		corpPathInput = new InputField("corp.path", null, -1, true);
		branchInput = new BranchInputField("branch_field", 26, true);
		newProduct = new InputField("new_product_input", new Validation("D:,Yes,No", ""), 26, false);
		newPriceSheet = new InputField("new_price_line_input", null, 26, false);

		// The same array serves as both IDs and display strings, so getID on the field returns the
		// option text.
		EDynArray updateOption = new EDynArray();
		updateOption.set(1, 1, PRICES_AND_COST);
		updateOption.set(1, 2, FULL_PRODUCT_LOAD);
		updateOption.set(1, 3, END_OF_MONTH_LOAD);
		updateOption.set(1, 4, OLD_PRICES_AND_COST);
		updateOption.set(1, 5, OLD_FULL_PRODUCT);

		DataValidation updateOptionVal = new DataValidation(updateOption, updateOption);
		updateOptionInput = new InputField("update_option", updateOptionVal, 30, false);
		updateOptionInput.addInputChangeListener(this);

		params.add(branchInput.getBranchLabel(), branchInput);
		params.add("New Price Sheet", newPriceSheet);
		params.add("New Product", newProduct);
		params.add("Update Option", updateOptionInput);
		params.add(warningLabel);
		params.add("Product Corp File", productCorpFileInput);
		params.add("Corp Path", corpPathInput);
		add(params, BorderLayout.CENTER);

		// The FTP record must be loaded before setConfiguration, which reads its attribute 2 as
		// the user id. No branch is chosen yet, so the first paths use the user id digits.
		this.ftpRecord = getFTPRecord();
		updateOptionInput.setValue(PRICES_AND_COST, PRICES_AND_COST);
		this.defaultPriceSheetRecord = getDefaultSettings();

		setConfiguration(PRICES_AND_COST);

		newPriceSheet.setValue("DEFAULT");
		newProduct.setValue("Yes");
		branchInput.addInputChangeListener(this);
	}

	/**
	 * For PRICES_AND_COST with store 007 and user js007, this gives strans_007.ftp in /inv/js007.
	 * An unknown option returns null, and setConfiguration then leaves both fields as they are.
	 */
	private String[] getDefaultPaths(String option, String storeNumber, String userId) {
		String[] paths = new String[2];

		if (option.equals(PRICES_AND_COST)) {
			paths[0] = "strans_" + storeNumber + ".ftp";
			paths[1] = "/inv/" + userId;
		} else if (option.equals(FULL_PRODUCT_LOAD)) {
			paths[0] = "sprodtrans_" + storeNumber + ".ftp";
			paths[1] = "/inv/" + userId;
		} else if (option.equals(END_OF_MONTH_LOAD)) {
			paths[0] = "strans_" + storeNumber + ".ftp.EOM";
			paths[1] = "/inv/" + userId + "/hold";
		} else if (option.equals(OLD_PRICES_AND_COST)) {
			paths[0] = "ptrans.ftp";
			paths[1] = "/corpout";
		} else if (option.equals(OLD_FULL_PRODUCT)) {
			paths[0] = "prodtrans.ftp";
			paths[1] = "/inv/" + userId + "/corpout";
		} else {
			return null;
		}

		return paths;
	}

	/**
	 * Returns null after a message when the read throws, which is why inputValueChanged checks for
	 * null before locating a branch.
	 */
	private EDynArray getDefaultSettings() {
		EDynArray sheetRecord;

		try {
			sheetRecord = Tools.readControlRecord("JS.VALID.PRICE.SHEET");
		} catch (Exception ex) {
			EclipseOptionPane
					.showErrorMessage("unable_to_load_price_sheet", this, "There was an error while loading the default price sheet.  You must manually enter it.");
			LOGGER.error("Couldn't load the price sheet record", ex);
			sheetRecord = null;
		}

		return sheetRecord;
	}

	/**
	 * The record is returned even when empty; the message only warns that the paths must be typed
	 * by hand.
	 */
	private EDynArray getFTPRecord() {
		EDynArray hostFTPRecord = Tools.readControlRecord("JS.FTP.CONFIG");

		if (hostFTPRecord.toString().isEmpty())
			EclipseOptionPane
					.showErrorMessage(
							"ftp.get.data.failure",
							this,
							"There was an error whiel trying to read your FTP information from the JS.FTP.CONFIG file.  You can still enter it, but it is not recommended.",
							"Error");

		return hostFTPRecord;
	}

	/**
	 * Attribute 7 is 1 only when New Product is Yes; No or an empty field gives 0.
	 */
	protected EDynArray getParameterList() {
		String br_disp = Tools.getBranchDisplayParameter(branchInput.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		String new_prd = "0";
		EDynArray parameters = new EDynArray();

		parameters.set(1, updateOptionInput.getID());
		parameters.set(2, productCorpFileInput.getDisplayString());
		parameters.set(3, corpPathInput.getDisplayString());
		parameters.set(4, br_disp);
		parameters.set(5, br_list);
		parameters.set(6, newPriceSheet.getDisplayString());

		if (newProduct.getID().equals("Yes"))
			new_prd = "1";

		parameters.set(7, new_prd);

		return parameters;
	}

	public String getPhantomRoutine() {
		return "JS.PHR.PROD.LOAD";
	}

	public String getReportTitle() {
		return "Johnstone Product Price/Cost Updating";
	}

	public boolean hasPrintAbility() {
		return false;
	}

	public void inputValueChanged(InputChangeEvent evt) {
		String priceSheet;

		// A new option only needs new paths. A new branch may also change the price sheet and
		// store number, so it is looked up first.
		if (evt.getSource() == updateOptionInput) {
			this.setConfiguration(updateOptionInput.getID());
		} else if (evt.getSource() == branchInput) {
			String branch = branchInput.getDisplayString();

			if ((branch != null) && !branch.isEmpty()) {
				// the price sheet record is null when it could not be loaded
				if (defaultPriceSheetRecord != null)
					branchPosition = defaultPriceSheetRecord.locate(branch, 1, 1);

				// The price sheet comes from the same value position in attribute 2, with DEFAULT
				// when blank.
				if (branchPosition > 0) {
					priceSheet = defaultPriceSheetRecord.get(2, branchPosition).toString();

					if ((priceSheet == null) || priceSheet.isEmpty())
						priceSheet = "DEFAULT";

					newPriceSheet.setValue(priceSheet);
				}

				// Runs after the lookup because the store number in the paths depends on
				// branchPosition.
				setConfiguration(updateOptionInput.getID());
			}
		}
	}

	/**
	 * A stored 7 is padded to 007, and 1234 stays as is. With no branch position, the store number
	 * is the digits of the user id, so js12 gives 12.
	 */
	private void setConfiguration(String option) {
		String userId = ftpRecord.get(2).toString();
		String storeNumber = null;

		if (branchPosition > 0) {
			storeNumber = defaultPriceSheetRecord.get(3, branchPosition).toString();

			// store numbers are zero-padded to three digits
			if ((storeNumber != null) && !storeNumber.isEmpty())
				while (storeNumber.length() < 3)
					storeNumber = "0" + storeNumber;
		}

		if (storeNumber == null)
			storeNumber = userId.replaceAll("\\D", "");

		String[] paths = getDefaultPaths(option, storeNumber, userId);

		if (paths != null) {
			productCorpFileInput.setValue(paths[0]);
			corpPathInput.setValue(paths[1]);
		}
	}
}
