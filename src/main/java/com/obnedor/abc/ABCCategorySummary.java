package com.obnedor.abc;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows ABC cost totals by expense category or by G/L pool for a customer, branch and date range,
 * and can open filled in from a pass array.
 */
public class ABCCategorySummary extends ContentPane implements InputChangeListener {

	private static final long serialVersionUID = 1L;

	private static final String CLASS_NAME = ABCCategorySummary.class.getName();

	private static final Logger LOGGER = Logger.getLogger(ABCCategorySummary.CLASS_NAME);

	/** boolean value to determine the table display value */
	private boolean exp_cat; // default value for the table, defaults to Expense Categories

	/** DateInput field for the starting date of the calculate period */
	private DateInput start_date;

	/** DateInput field for the ending date of the calculate period */
	private DateInput end_date;

	/** Input Field for customer input */
	private InputField customer;

	/** BranchInputField for branch selection */
	private BranchInputField branch;

	/** Eclipse Table to display the data */
	private EclipseTable table;

	/** PassParameters for the cost information */

	private EDynArray passer; // pass array when passer != null, get data immediately on opening

	/** Display label for the customer who criteria is displayed */
	private ELabel customer_label;

	/** Array contain all the menus for the window */
	private EMenu[] menus;

	/** DynArray containing the G/L pools data information */
	private EDynArray gl_data;

	/** DynArrat containing the expense categories data information */
	private EDynArray exp_data;

	/** Menu Selection check box menu item for the Expense Categories */
	private ECheckBoxMenuItem exp_item;

	/** Menu Selection check box menu item for th G/L Pools */
	private ECheckBoxMenuItem gl_item;

	/** Used for the lower status bar */
	private ELabel cost_label = new ELabel("cost_lbl");

	/** stores the ref date from the list screen */
	private String ref_date;

	/**
	 * Receives start and end dates (fields 1 and 2) returned by the summary routine when a ref
	 * date is sent.
	 */
	private EDynArray ref_date_array = new EDynArray();

	/** Title of the one column header value */
	private String cost_message = "";

	public static final String EXP_CAT = "Expense Categories";

	public static final String GL_POOLS = "G/L Pools";

	/** default constructor and accompanying initializer method, only constuct the base objects */
	public ABCCategorySummary() {
		super();
		exp_cat = true;
		passer = null;
	}

	public ABCCategorySummary(String type) {

		this(type, null, null);

	}

	/**
	 * This constructor will accept a given String sting informing the program to either open
	 * directly ot the given <code>String type</code> and can start the creation of the data
	 * directly if all given using the <code>DynArray passer</code> object which will contain
	 * all the data needed to create the view.
	 *
	 * <font color="maroon"><u>Ifs For "EXP"<u></font>
	 * <ul>
	 * <li>D1 : Expense Cat.</li>
	 * <li>D2 : G/L Pools</li>
	 * </ul>
	 *
	 * @param type String value, indicates which view should be opened and reopened
	 * @param passer DynArray data populated data used to create the view in edit mode (auto prepopulated data)
	 *
	 */
	public ABCCategorySummary(String type, EDynArray passer) {
		this(type, passer, "");
	}

	/**
	 * Any type other than GL_POOLS opens the expense-category view.
	 */
	public ABCCategorySummary(String type, EDynArray passer, String ref_date) {
		if (type.equals(ABCCategorySummary.GL_POOLS)) {
			exp_cat = false;
		} else {
			exp_cat = true;
		}
		this.passer = passer;
		this.ref_date = ref_date;
	}

	public String getTitle() {
		return "ABC Category Summary";
	}

	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	public void frameOpened(EclipseFrameEvent e) {
		// frameOpened runs after initContent, so the inputs are already filled from passer.
		if (passer != null) {
			// autoinit here
			getData();
		} else {
			customer.requestFocus();
			setIDOnly(false);
		}

	}

	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#hasExternalMenus()
	 */
	public boolean hasExternalMenus() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	public Component[] getExternalMenus() {
		// Both check items sit in one ButtonGroup, so exactly one view is selected at a time.
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Next Item", KeyEvent.VK_N, KeyEvent.VK_PERIOD, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

		menus[1] = new EMenu("Edit", 'E');
		menus[1].addItem("Cost Selection", KeyEvent.VK_C, 0, this, true, true);
		menus[1].addItem("", 0, 0, this);
		exp_item = new ECheckBoxMenuItem(ABCCategorySummary.EXP_CAT);
		gl_item = new ECheckBoxMenuItem(ABCCategorySummary.GL_POOLS);

		exp_item.addActionListener(this);
		gl_item.addActionListener(this);

		exp_item.setMnemonic('E');
		gl_item.setMnemonic('G');

		ButtonGroup group = new ButtonGroup();
		group.add(exp_item);
		group.add(gl_item);

		menus[1].add(exp_item);
		menus[1].add(gl_item);

		if (exp_cat) {
			exp_item.setSelected(exp_cat);
		} else {
			gl_item.setSelected(true);
		}

		return menus;
	}

	/**
	 * 
	 * <font color="maroon"><u>Pass Parameters</u></font>
	 * <ul>
	 * <li>D1 : CurrentCustomer</li>
	 * <li>D2 : {@link BranchInputField#getSelectedBranches()} value</li>
	 * <li>D3 : StartDate</li>
	 * <li>D4 : EndDate</li>
	 * </ul>
	 * @see com.obnedor.ContentPane#initContent()
	 */
	public void initContent() {
		setLayout(new BorderLayout());

		// add table and Input Panel
		add(createTable(), BorderLayout.CENTER);
		add(createInputs(), BorderLayout.NORTH);

		customer_label = new ELabel("customer_lbl");

		cost_label.setForeground(Color.red);

		// add bottom status bar
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Customer : ", customer_label, .30);
		bar.add("", cost_label, .50);
		bar.add("", table.getLineInfoComponent(), .20);
		add(bar, BorderLayout.SOUTH);

		// Fills the inputs from passer fields 1 through 4. The dates are only copied when no ref
		// date was given, since the ref date drives the dates instead.
		if (passer != null) {
			// The customer display name comes from the ENTITY record; if no record is found, the
			// customer field is left empty.
			EDynArray name = Tools.readRecord("ENTITY", passer.get(1).toString(), 1);
			if (name != null) {
				customer.setValue(passer.get(1).toString(), name.toString());
			}
			branch.setValue(passer.get(2).toString());
			if (ref_date == null || ref_date.equals("")) {
				start_date.setID(passer.get(3).toString());
				end_date.setID(passer.get(4).toString());
			}
		}
	}

	/**
	 * 
	 * Clears the fields, removes data, clears screen, basically empties the view as
	 * if you just opened up the session
	 *
	 */
	protected void nextItem() {
		customer.setValue("");
		branch.setValue("");
		start_date.setValue("");
		end_date.setValue("");
		table.clearTable();
		setTitle("ABC Category Summary");
		cost_label.setText("");
		cost_message = "";
		customer_label.setText("");
		// Clearing passer makes the next Update build a new pass array from the inputs.
		passer = null;
		gl_data = null;
		exp_data = null;

		customer.resetIDFieldState();
		customer.requestFocus();
		setIDOnly(false);
	}

	/**
	 * 
	 * Builds the inputs using a GridBagLayout.
	 *
	 * @return JPanel object containing the view inputs
	 */
	private JPanel createInputs() {

		customer = new InputField("Customer", new CustomerValidation(), -1, false);
		customer.setPreferredWidth(20);
		customer.setAsInitialIDField(true);

		start_date = new DateInput("Start Date", true);
		start_date.setPreferredWidth(10);

		end_date = new DateInput("End Date", true);

		start_date.addInputChangeListener(this);

		end_date.setPreferredWidth(10);
		end_date.addInputChangeListener(this);

		// Keeps the start and end dates consistent with each other.
		new StartEndDateVerifier(start_date, end_date, this);

		branch = new BranchInputField("Branch", 10, true, false);

		EButton update = new EButton("", "Update", 'p', this);

		JPanel p = new JPanel(new GridBagLayout());

		GridBagConstraints gc = Tools.createConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0;
		gc.gridwidth = 1;
		p.add(new JLabel("Customer"), gc);

		gc.gridx++;
		gc.weightx = 1;
		gc.gridwidth = 3;
		p.add(customer, gc);

		// Steps past the two extra columns spanned by the customer field (gridwidth 3).
		gc.gridx++;
		gc.gridx++;
		gc.gridx++;
		gc.gridwidth = 1;
		gc.weightx = 0;
		p.add(new JLabel("Branch"), gc);

		gc.gridx++;
		gc.weightx = .5;
		p.add(branch, gc);

		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0;
		p.add(new JLabel("Start Date"), gc);

		gc.gridx++;
		gc.weightx = .5;
		p.add(start_date, gc);

		gc.gridx++;
		gc.weightx = 0;
		p.add(new JLabel("End Date"), gc);

		gc.gridx++;
		gc.weightx = .5;
		p.add(end_date, gc);

		gc.gridx++;
		gc.gridx++;
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.NONE;
		update.setMargin(new Insets(0, 10, 0, 10));
		gc.weightx = 0;

		p.add(update, gc);

		return p;
	}

	/* (non-Javadoc)
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
	 */
	public void inputValueChanged(InputChangeEvent e) {
		// Once a date is edited by hand, the passed ref date is cleared so the typed dates are
		// used.
		if (e.getSource().equals(start_date) || e.getSource().equals(end_date)) {
			// dates were edited, so the passed ref date no longer applies
			ref_date = "";
		}

	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Cost Selection")) {
			// Assumes passer already exists (data has been fetched), because field 2 holds the
			// branch list. An empty result means the dialog was cancelled and leaves the data
			// unchanged.
			EDynArray cost = ABCCostVariables.getCostVar(this, passer.get(2));
			if (!cost.toString().equals("")) {
				// Fields 7, 8 and 12 receive the cost variable, its description and the menu text
				// shown as the column title.
				passer.set(7, cost.get(1));
				passer.set(8, cost.get(2));
				passer.set(12, cost.get(3));

				getData();
			}
		} else if (cmd.equals(ABCCategorySummary.EXP_CAT)) {
			// Only acts on the item being selected, so clicking an item that is already selected
			// does nothing.
			if (exp_item.isSelected()) {
				exp_cat = true;
				display(true);
			}
		} else if (cmd.equals(ABCCategorySummary.GL_POOLS)) {
			if (gl_item.isSelected()) {
				exp_cat = false;
				display(false);
			}
		} else if (cmd.equals("Next Item")) {
			nextItem();
		} else if (cmd.equals("Update")) {
			if (updateOK()) {
				// Discarding passer forces a new pass array from the current inputs.
				passer = null;
				getData();
			}
		}
	}

	/**
	 * 
	 * @return Container
	 */
	private Container createTable() {
		String header1 = ABCCategorySummary.EXP_CAT;
		if (!exp_cat) {
			header1 = ABCCategorySummary.GL_POOLS;
		}
		String header2 = "Calc. - 12 Mo.";
		// In this case field 8 of the pass array is used as the cost column header.
		if (passer != null) {
			header2 = passer.get(8).toString();
		}

		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn(header1, false, 30);
		cols[1] = TableColumnFactory.createNumberColumn(header2, 2, 0, false, true, true, true, 15);

		table = new EclipseTable(cols, false, true, true);
		table.setHelpID("abcTable");

		cols[1].setIsTotaled(true);

		return table.getScrollContainer();
	}

	/**
	 * Gets data from <code>JAVA.ABC.CAT.SUMMARY</code>, building the pass
	 * parameters from the inputs when none were given
	 *
	 */
	private void getData() {
		if (passer == null) {
			passer = new EDynArray();

			// passer<1> = customer
			passer.set(1, customer.getID());
			// passer<2> = branch
			passer.set(2, branch.getSelectedBranches());
			passer.set(3, start_date.getID());
			passer.set(4, end_date.getID());
			// The defaults match the first Global entry in ABCCostVariables: variable 10,
			// description 1, title "Calc. - 12 Mo.".
			passer.set(7, "10");
			passer.set(8, "1");
			passer.set(12, "Calc. - 12 Mo.");
		}

		// Field 12 is removed, not just read, so it is not sent with the pass array. Each call to
		// getData therefore needs field 12 to have been set again.
		cost_message = passer.remove(12).toString();

		doGetData();
	}

	private void doGetData() {
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.ABC.CAT.SUMMARY", 4);
		sub.setArg(0, passer);
		// Argument 3 carries the ref date when one exists; the routine returns the matching date
		// range in that same slot.
		if (ref_date != null && !ref_date.equals("")) {
			sub.setArg(3, ref_date);
		}
		try {
			sub.call();
			gl_data = new EDynArray(sub.getArg(2));
			exp_data = new EDynArray(sub.getArg(1));
			ref_date_array.setValue(sub.getArg(3));
		} catch (Exception ex) {
			String msg = "Could not read the summary data.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			// log error with additional info that we received
			// in a dialog (if the user cared to enter any)
			LOGGER.error(msg, ex, addlInfo);
			gl_data = new EDynArray();
			exp_data = new EDynArray();
		}

		display(exp_cat);
	}

	/**
	 * displays the data
	 *
	 */
	public void display(boolean exp) {

		// The exp argument picks the data shown, but the column header follows the exp_cat field,
		// so callers keep them the same.
		EDynArray data = exp_data;

		if (!exp) {
			data = gl_data;
		}

		table.setData(data);

		setTitle("ABC Category Summary - " + customer.getDisplayString());
		customer_label.setText(customer.getID());
		table.getColumnModel().getColumn(1).setHeaderValue(cost_message);

		String header = ABCCategorySummary.GL_POOLS;

		if (exp_cat) {
			header = ABCCategorySummary.EXP_CAT;
		}
		table.getColumnModel().getColumn(0).setHeaderValue(header);

		cost_label.setText(cost_message);

		setIDOnly(true);

		// With a ref date, the date fields show the range returned by the routine.
		if (ref_date != null && !ref_date.equals("")) {
			start_date.setID(ref_date_array.get(1).toString());
			end_date.setID(ref_date_array.get(2).toString());
		}
	}

	protected boolean updateOK() {
		Component comp = null;
		String msg = "";

		// Checks run in order, and only the first missing field is reported.
		if (start_date.getID().equals("")) {
			comp = start_date;
			msg = "A start date must be entered";
		} else if (end_date.getID().equals("")) {
			comp = end_date;
			msg = "An end date must be entered";
		} else if (branch.getID().equals("")) {
			comp = branch;
			msg = "A branch must be entered";
		}

		if (comp != null) {
			EclipseOptionPane.showErrorMessage("ABCCategorySummary.updateOK", this, msg);
			return false;
		}

		return true;
	}
}
