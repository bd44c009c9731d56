package com.obnedor.reports.purchase;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class UpdateDemandForecast extends AbstractReportPane {

	@Override
	protected void buildComponents() {
		InputPanel myInputPanel = new InputPanel();
		this.setLayout(new BorderLayout(5, 5));
		this.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
		// The fixed preferred height is sized for the fields that are visible at first; product
		// and line start out hidden.
		this.setPreferredSize(new Dimension(500, 115));
		// The leading comma puts an empty choice in the list; an empty group matches no branch in
		// inputValueChanged, so the field visibility stays as it was.
		groupField = new InputField("groupField", new DataValidation(",All,Changed,Buy Line,Product"), 30, false);
		groupField.setValue("All");
		// Only groupField calls inputValueChanged, which is why that method does not look at the
		// event source.
		groupField.addInputChangeListener(this);
		// The branch is the only field required from the start; product and line become required
		// only when their group is chosen.
		branchField = new BranchInputField("branchField", 30, 1, false, false);
		branchField.setAsInitialIDField(false);
		productField = new InputField("productField", new ProductValidation(), -1, true);
		productLabel = new JLabel("Product");
		productField.setVisible(false);
		productLabel.setVisible(false);
		lineField = new InputField("lineInput", new Validation("S:VERF.BLNE.ID", ""), -1, true);
		lineLabel = new JLabel("Line");
		lineField.setVisible(false);
		lineLabel.setVisible(false);
		dateField = new DateInput("dateField", true);
		dateField.setValue("MO/DA/YR");
		addRequiredField(branchField, "Missing required field: Branch.");
		myInputPanel.add(new JLabel("Select Group"), groupField);
		myInputPanel.add(new JLabel("Branch"), branchField);
		myInputPanel.add(productLabel, productField);
		myInputPanel.add(lineLabel, lineField);
		myInputPanel.add(new JLabel("As of Date"), dateField);
		this.add(myInputPanel);
	}
	/**
	 * This method is fired when a group field is changed.
	 *
	 * @param event event passed from fired component.
	 */
	@Override
    public void inputValueChanged(InputChangeEvent event) {
		// Each branch switches both the visibility and the required flag of product and line, so a
		// hidden field never blocks the run.
		if (groupField.getID().equals("All")) {
			productField.setVisible(false);
			lineField.setVisible(false);
			productLabel.setVisible(false);
			lineLabel.setVisible(false);
			removeRequiredField(lineField);
			removeRequiredField(productField);
		} else if (groupField.getID().equals("Changed")) {
			productField.setVisible(false);
			lineField.setVisible(false);
			productLabel.setVisible(false);
			lineLabel.setVisible(false);
			removeRequiredField(lineField);
			removeRequiredField(productField);
		} else if (groupField.getID().equals("Product")) {
			productField.setVisible(true);
			lineField.setVisible(false);
			productLabel.setVisible(true);
			lineLabel.setVisible(false);
			removeRequiredField(lineField);
			addRequiredField(productField, "Missing required field: Product");
		} else if (groupField.getID().equals("Buy Line")) {
			productField.setVisible(false);
			lineField.setVisible(true);
			productLabel.setVisible(false);
			lineLabel.setVisible(true);
			addRequiredField(lineField, "Missing required field: Line");
			removeRequiredField(productField);
		}
	}

	/**
	 * This method is used to determine if this report will print or not.
	 *
	 * @return false because this report does not print.
	 */
	@Override
	public boolean hasPrintAbility() {
		return false;
	}

	/**
	 * This method is used to get the phantom routine.
	 *
	 * @return phantom routine name.
	 */
	@Override
	protected String getPhantomRoutine() {
		return "PRD.PH.DEMAND";
	}

	/**
	 * This method is used to get the report title.
	 *
	 * @return report title.
	 */
	@Override
	protected String getReportTitle() {
		return "Update Demand Forecast";
	}

	/**
	 * This method is used to determine if a report is allowed to be run.
	 *
	 * @return boolean indicating if report can be run.
	 */
	@Override
	protected boolean runReportAllowed() {
		boolean retVal = true;
		boolean requiredFields = checkRequiredFields();
		if (requiredFields) {
			if (groupField.getID().equals("Product")) {
				// For the Product group the demand calculation runs here, behind a processing
				// dialog, before the report itself is started.
				EclipseOptionPane.showProcessingDialog("productType", this, "Calculating, please wait...", "Run Report", getProductRunnable());
			}
		} else {
			retVal = false;
		}
		return retVal;
	}

	/**
	 * This method returns a runnable that is used to run the product calls.
	 *
	 * @return runnable used to run the product subroutine.
	 */
	private Runnable getProductRunnable() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				EclipseSubroutine productSubr = new EclipseSubroutine("PRD.DVR.DEMAND.CALC", 6);
				try {
					productSubr.setArg(0, branchField.getID());
					productSubr.setArg(1, productField.getID());
					productSubr.setArg(2, dateField.getID());
					// Arguments 3 to 5 are fixed as false, "", and "0", matching positions 4 and 5
					// of the report parameter list.
					productSubr.setArg(3, false);
					productSubr.setArg(4, "");
					productSubr.setArg(5, "0");
					productSubr.call();
				} catch (SessionException e) {
					EclipseOptionPane.showErrorMessage("", UpdateDemandForecast.this, "Error updating the product demand forecast.", UpdateDemandForecast.this.getTitle() + " Error");
				}
			}
		};
		return runnable;
	}

	/**
	 * This method is used to get the parameter list.
	 *
	 * @return parameter list for report.
	 */
	@Override
    public EDynArray getParameterList() {
		EDynArray retVal = new EDynArray();
		// For Buy Line the line ID takes the place of the group name at position 1; for Product
		// the group name itself, "Product", is sent.
		if (groupField.getID().equals("Buy Line")) {
			retVal.set(1, lineField.getID());
		} else {
			retVal.set(1, groupField.getID());
		}
		retVal.set(2, dateField.getID());
		retVal.set(3, branchField.getID());
		retVal.set(4, false);
		retVal.set(5, "");
		return retVal;
	}

	/**
	 * This method is used to run the report.
	 *
	 * @param option report run option.
	 */
	@Override
	public void runReport(int option) {
		if (groupField.getID().equals("Product")) {
			// The second argument is false for Product, the only group that already ran its
			// calculation in runReportAllowed; the screen is then cleared for the next product.
			runReport(option, false);
			clearScreen();
		} else {
			runReport(option, true);
		}
	}

	/**
	 * This method clears and focuses the field for the selected group.
	 */
	private void clearScreen() {
		String option = groupField.getDisplayString();
		// Changed is caught by the first test, so the second branch can only be reached for
		// Product.
		if (option.equals("All") || option.equals("Changed")) {
			branchField.setValue("");
			branchField.requestFocus();
		} else if (option.equals("Changed") || option.equals("Product")) {
			productField.setValue("");
			productField.requestFocus();
		} else {
			lineField.setValue("");
			lineField.requestFocus();
		}
	}

	/** Group field. */
	private InputField groupField;
	/** Branch field. */
	private BranchInputField branchField;
	/** Product label. */
	private JLabel productLabel;
	/** Product field. */
	private InputField productField;
	/** Line label. */
	private JLabel lineLabel;
	/** Line field. */
	private InputField lineField;
	/** As of date field. */
	private DateInput dateField;
}
