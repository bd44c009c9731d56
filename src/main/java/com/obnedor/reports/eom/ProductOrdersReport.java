package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.MultiplePricelineInputDialog;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

public class ProductOrdersReport extends AbstractReportPane implements InputChangeListener, TableInputChangeListener, ActionListener {

	public ProductOrdersReport() {

		super("S");
	}
	/**************************************************
	*            ActionListeners
	***************************************************/
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();

		// Matched by substring because inputValueChanged renames the menu item to the current
		// selection followed by " Multi Select", for example "Product Multi Select".
		if (cmd.indexOf("Multi Select") >= 0) {
			String id = select_input.getID();
			// Price lines use their own dialog, seeded with the current Variable ID, and whatever
			// that dialog returns becomes the new ID.
			if (id.equals("Price Line")) {
				MultiplePricelineInputDialog  pr = new MultiplePricelineInputDialog(new EDynArray(variable_input.getID()));
				id = EclipseWindowController.showDialog(this, pr, true);
			}
			else {
				// sel_list, validations and file_codes are parallel: the 1-based position x of the
				// selection picks validations[x - 1] and file code <1,x>. For "Product", x is 5,
				// giving the S:VERF.PRD.ID validation and file code PNLIST; positions 1 to 4 have
				// no file code set in createInputPanel.
				int x = Tools.locate(id, sel_list, 1,0);
				MultipleInputDialog mid = new MultipleInputDialog("actionPerformed1",
																validations[x - 1],
																id,
																id,
																midData,
																15,
																8,
																true,
																file_codes.get(1, x).toString()
																);

				String ret_val = EclipseWindowController.showDialog(this, mid, true);
				// Only an OK result replaces the ID; midData keeps the dialog's table and is
				// passed back in the next time the dialog opens, until inputValueChanged clears
				// it.
				if (ret_val.equals("OK")) {
					id = mid.getData().toString();
					midData = mid.getTableData();
					}
			}
			// a value mark means several values were chosen
			int x = id.indexOf(253);

			// The full multi-valued ID is what getParameterList sends, while the field shows
			// *Multi* whenever it holds more than one value.
			variable_input.setID(id);
			if (x >= 0) {
				variable_input.setDisplayString("*Multi*");
			}
			else {
				variable_input.setDisplayString(id);
			}
		}

	}
	/**
	 * The Multi Select item starts disabled and is enabled by inputValueChanged only while a
	 * Select By value is chosen; it is kept in multi_item so its text can follow the selection.
	 */
	protected JMenu[] createAdditionalMenus() {
		EMenu[] menus = new EMenu[1];

		menus[0] = new EMenu("Additional Selection", 'A');

		multi_item = new EMenuItem("Multi Select");
		multi_item.setMnemonic('M');
		multi_item.addActionListener(this);
		multi_item.setEnabled(false);

		menus[0].add(multi_item);
		menus[0].setParentPane(this);


		return menus;
	}
	/**
	 * End date is checked before start date, so with both empty the focus and beep go to End Date.
	 * With Show Costs on, getCostOption's answer is stored in cost_type and a null answer stops
	 * the run; with it off, cost_type keeps its last value, "3" until first replaced.
	 */
	public boolean runReportAllowed() {

		if (end_input.getID().equals("")) {
			end_input.requestFocus();
			Toolkit.getDefaultToolkit().beep();

			return false;
		}
		if (start_input.getID().equals("")) {
			start_input.requestFocus();
			Toolkit.getDefaultToolkit().beep();

			return false;
		}
		if (yes.isSelected()) {
			cost_type = getCostOption();
			if (cost_type == null) {
				return false;
			}
		}

		return true;
	}
	public String getReportTitle() {
		return "Product Orders Report";
	}
	public String getPhantomRoutine() {
		return "ORDERED.PHR.PROD.SUM";
	}
	//branch_list, disp_criteria, start_date, end_date, location, sort_by_id, costs, detail/summary, non-stock, selection criteria
	//credits, level, select_id, variable, bids, open orders
	public EDynArray getParameterList() {

		// Builds one string of sixteen values in the order listed above and wraps it in an
		// EDynArray. Display defaults to Detail and customer level to Bill-To unless Summary,
		// Ship-To or Parent is selected.
		String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		String display_option = "Detail";

		if (summary.isSelected()) {
			display_option = "Summary";
		}

		// Positions 1 to 4 of vals hold the Nonstocks, Credits, Bids and Open Orders choices; a
		// row with no box ticked gives an empty value.
		EDynArray vals = getTableValue();
		String nonstock_option = vals.get(1).toString();
		String credits_option = vals.get(2).toString();
		String bid_option = vals.get(3).toString();
		String open_orders = vals.get(4).toString();		

		String cus_level = "Bill-To";

		if (ship_to.isSelected()) {
			cus_level = "Ship-To";
		}
		else if (parent.isSelected()) {
			cus_level = "Parent";
		}

		// cost_type here is the value runReportAllowed last stored.
		String tmp = 	br_list + "\u00fe" + //
						br_disp + "\u00fe" + //
						start_input.getID() + "\u00fe" + //
						end_input.getID() + "\u00fe" + //
						location_input.getID() + "\u00fe" + //
						sortby_input.getID() + "\u00fe" + //
						cost_type + "\u00fe" + //
						display_option + "\u00fe" + //
						nonstock_option + "\u00fe" + //
						getSelectionCriteria() + "\u00fe" + //
						credits_option + "\u00fe" + //
						cus_level + "\u00fe" + //
						select_input.getID() + "\u00fe" + //
						variable_input.getID() + "\u00fe" + //
						bid_option + "\u00fe" + //
						open_orders;

		return new EDynArray(tmp);
	}
	/**
	 * Turns the order-type table into one choice per row. Column 0 holds the row name and matches
	 * no branch; a ticked box in column 1, 2 or 3 sets position row + 1 to Exclude, Include or
	 * Only, and both "" and "0" count as unticked. With the initial data the result is Include,
	 * Include, Exclude, Include. Were several boxes ticked the rightmost would win, but the table
	 * listener clears the others.
	 */
	public EDynArray getTableValue() {

		EDynArray vals = new EDynArray();

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				if (!type_table.getIDValueAt(i, j).equals("") && !type_table.getIDValueAt(i, j).equals("0") ) {
					if (j == 1) {
						vals.set(i + 1, "Exclude");
					}
					else if (j == 2) {
						vals.set(i + 1, "Include");
					}
					else if (j == 3) {
						vals.set(i + 1, "Only");
					}

				}
			}
		}

		return vals;
	}
	/**************************************************
	*                InputChangeListeners				
	***************************************************/
	public void inputValueChanged(InputChangeEvent e) {
		String new_id = e.getNewID();

		// A new Select By value makes the chosen Variable and the dialog's saved table
		// meaningless, so both are cleared and the label and menu text take the new name.
		if (e.getSource().equals(select_input)) {
			variable_input.setValue("", "");
			variable_label.setText(new_id);
			midData.clearValue();
			multi_item.setText(new_id + " Multi Select");

			if (new_id.equals("")) {
				multi_item.setEnabled(false);
				variable_input.setEnabled(false);
			}
			else {
				multi_item.setEnabled(true);
				variable_input.setEnabled(true);
				// Only a name found in sel_list changes the validation; x is its 1-based position,
				// so "Buy Line" (x 3) uses validations[2].
				int x = Tools.locate(new_id, sel_list, 1, 0);
				if (x > 0) {
					variable_input.setValidation(validations[x - 1]);
				}
			}
		}
		else if (e.getSource().equals(start_input)) {
			// Copies the start date into an empty end date, so a one-day range needs only one
			// entry.
			if (end_input.getID().equals("")) {
				end_input.setDate(start_input.getID());
			}
		}
	}

	/**************************************************
	*                Table Listeners				
	***************************************************/
	public void inputValueChanged(TableInputChangeEvent e) {

		int row = e.getRow();
		int col = e.getColumn();

		// Ticking one of Exclude, Include or Only clears the other two in the same row, so each
		// order type holds at most one choice; an empty ID changes nothing.
		if (!type_table.getIDValueAt(row, col).equals("")) {
			if (col == 1) {
				type_table.setValueAtAbsolute("", row, 2, false);
				type_table.setValueAtAbsolute("", row, 3, false);
			}
			else if (col == 2) {
				type_table.setValueAtAbsolute("", row, 1, false);
				type_table.setValueAtAbsolute("", row, 3, false);
			}
			else if (col == 3) {
				type_table.setValueAtAbsolute("", row, 1, false);
				type_table.setValueAtAbsolute("", row, 2, false);
			}
		}
	}

	/**
	 * Blocks only row 2, column 3, which in the initial data is the Only box of the Bids row;
	 * every other cell is reported editable.
	 */
	public boolean verifyEditability(int row, int col) {
		if (row == 2 && col == 3) {
			return false;
		}
		else {
			return true;
		}
	}
	/**
	 * Sets the defaults when the report frame opens: Detail display, Ship-To level, costs shown
	 * and sorting by Customer.
	 */
	public void reportFrameOpened(EclipseFrameEvent ev) {
		detail.setSelected(true);
		ship_to.setSelected(true);
		yes.setSelected(true);
		sortby_input.setValue("Customer");
	}
	/**************************************************
	*                 Create GUI
	***************************************************/
	public void buildComponents() {

		// Inputs fill the centre, the radio groups sit to the east and the order-type table runs
		// along the bottom.
		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.EAST);
		add(createTablePanel(), BorderLayout.SOUTH);
	}
	private JPanel createButtonPanel() {

		// The three customer levels share one ButtonGroup, so at most one is selected;
		// getParameterList reads only ship_to and parent, falling back to Bill-To.
		bill_to = new EclipseRadioButton("Customer Level", "Bill-To");
		ship_to = new EclipseRadioButton("Customer Level", "Ship-To");
		parent = new EclipseRadioButton("Customer Level", "Parent");

		//ButtonGroup, add buttons to panels for titled border
		ButtonGroup bg = new ButtonGroup();
		bg.add(bill_to);
		bg.add(ship_to);
		bg.add(parent);

		JPanel p1 = new JPanel();
		p1.add(bill_to);
		p1.add(ship_to);
		p1.add(parent);
		p1.setBorder(BorderFactory.createTitledBorder("Customer Level"));

		yes = new EclipseRadioButton("Show Costs", "Yes");
		no = new EclipseRadioButton("Show Costs", "No");
		ButtonGroup bg2 = new ButtonGroup();
		bg2.add(yes);
		bg2.add(no);

		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(yes);
		p2.add(no);
		p2.setBorder(BorderFactory.createTitledBorder("Show Costs"));

		detail = new EclipseRadioButton("Display Options", "Detail");
		summary = new EclipseRadioButton("Display Options", "Summary");
		ButtonGroup bg3 = new ButtonGroup();
		bg3.add(detail);
		bg3.add(summary);

		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(detail);
		p3.add(summary);
		p3.setBorder(BorderFactory.createTitledBorder("Display Options"));

		JPanel east = new JPanel(new BorderLayout());
		east.add(p1, BorderLayout.NORTH);
		east.add(p2, BorderLayout.CENTER);
		east.add(p3, BorderLayout.SOUTH);

		return east;
	}
	private Container createTablePanel() {
		EclipseTableColumn col[] = new EclipseTableColumn[4];

		col[0] = TableColumnFactory.createReadOnlyColumn("Order Type", false, 10);
		col[1] = TableColumnFactory.createCheckBoxColumn("Exclude", true, 7);
		col[2] = TableColumnFactory.createCheckBoxColumn("Include", true, 7);
		col[3] = TableColumnFactory.createCheckBoxColumn("Only", true, 4);

		type_table = new EclipseTable(col, false, false, false, false);
		type_table.setBackground(this.getBackground());
		type_table.setVisibleRowCount(5);
		type_table.setHelpID("productTable");
		
		String init_data = 	"Nonstocks" + "\u00fd" + "\u00fd" + "1" + "\u00fd" + "\u00fe" + //
							"Credits" + "\u00fd" + "\u00fd" + "1" + "\u00fd" + "\u00fe" + //
							"Bids" + "\u00fd" + "1" + "\u00fd" + "\u00fd" + "\u00fe" + //
							"Open Orders" + "\u00fd" + "\u00fd" + "1" + "\u00fd";
		
		type_table.setData(new EDynArray(init_data));		

		// Registers this pane so inputValueChanged(TableInputChangeEvent) can keep each row's
		// boxes exclusive.
		type_table.addTableInputChangeListener(this);

		return type_table.getScrollContainer();
	}
	private JPanel createInputPanel() {

		// sel_list position n pairs with validations[n - 1], and file_codes holds a code only at
		// positions 5 and 6.
		sel_list = new EDynArray();
		validations = new Validation[26];
		file_codes = new EDynArray();

		sel_list.set(1, 1, "Price Line");
		validations[0] = new Validation("PRICE.LINE", "MCU");
		sel_list.set(1, 2, "Sell Group");
		validations[1] = new Validation("PRICE-GRP,1", "");
		sel_list.set(1, 3, "Buy Line");
		validations[2] = new Validation("S:VERF.BLNE.ID", "");
		sel_list.set(1, 4, "Buy Group");
		validations[3] = new Validation("PRICE-GRP,1", "");
		sel_list.set(1, 5, "Product");
		validations[4] = new Validation("S:VERF.PRD.ID", "TPRODUCT;X;1;1");
		file_codes.set(1, 5, "PNLIST");
		sel_list.set(1, 6, "Product Select Code");
		validations[5] = new ControlValidation("VALID.PRD.SELECT");
		file_codes.set(1, 6, "SCD");

		// Element 1 of the result supplies the location IDs and element 2 the list passed beside
		// them to the Location field's DataValidation.
		EDynArray locTypes = Tools.getProdLocTypes(3, 0);

		EDynArray valid_ltypes = locTypes.get(2);
		EDynArray valid_lids = locTypes.get(1);

		// Select By accepts only the six names stored in sel_list.
		DataValidation select_validation = new DataValidation(sel_list);

		branch_input = new BranchInputField("Branch", 15, true, false);
		branch_input.setAsInitialIDField(true);

		// Only start_input is listened to, so entering a start date can fill an empty end date.
		start_input = new DateInput("Start Date", true);
		start_input.addInputChangeListener(this);
		start_input.setNullsAllowed(false);
		end_input = new DateInput("End Date", true);
		end_input.setNullsAllowed(false);

		new StartEndDateVerifier(start_input, end_input, this);

		select_input = new InputField("Select", select_validation, -1, true);
		select_input.addInputChangeListener(this);

		// Variable starts disabled with an empty validation; inputValueChanged enables it and
		// swaps in the selection's validation.
		variable_input = new InputField("Variable", new Validation(), -1, true);
		variable_input.setEnabled(false);
		sortby_input =
			new InputField(
				"Sort By",
				new DataValidation(
					",Customer,Product,Writer,In Salesperson,Out Salesperson,In Salesperson by Customer,Out Salesperson by Customer,Zip Code,3 Digit Zip,Select Code,Product Select Code,Buy Line,Price Line,State,Branch,Customer PO#,Buy Group,Sell Group"),
				-1,
				false);

		location_input = new InputField("Location", new DataValidation(valid_lids, valid_ltypes), -1, true);

		variable_label = new JLabel("");

		InputPanel ip = new InputPanel();

		ip.add("Branch", 'B', branch_input);
		ip.add("Start Date", start_input);
		ip.add("End Date", end_input);
		ip.add("Select By", select_input);
		// variable_label is this row's caption, so renaming it after a selection relabels the
		// Variable field.
		ip.add(variable_label, variable_input);
		ip.add("Sort By", sortby_input);
		ip.add("Product Location Qty Type", location_input);
		ip.setBorder(BorderFactory.createTitledBorder(""));

		return ip;
	}

	/**************************************************
	*                 Local Variables
	***************************************************/
	protected EDynArray midData = new EDynArray("");

	//InputFields
	protected EclipseTable type_table;
	protected BranchInputField branch_input;
	protected DateInput start_input;
	protected DateInput end_input;
	protected InputField select_input;
	protected InputField variable_input;
	protected InputField sortby_input;
	protected InputField location_input;

	/**
	 * Select By names at <1,1> to <1,6>, parallel to validations and file_codes.
	 */
	protected EDynArray sel_list;
	protected Validation[] validations;
	protected EDynArray file_codes;
	protected EDynArray detail_list;

	protected JLabel variable_label;

	/**
	 * Kept so inputValueChanged can rename and enable the Multi Select item.
	 */
	protected EMenuItem multi_item;
	

	/**
	 * Cost option sent as the seventh parameter; "3" until runReportAllowed stores getCostOption's
	 * answer.
	 */
	protected String cost_type = "3";

	protected EclipseRadioButton bill_to;
	protected EclipseRadioButton ship_to;
	protected EclipseRadioButton parent;
	protected EclipseRadioButton yes;
	protected EclipseRadioButton no;
	protected EclipseRadioButton detail;
	protected EclipseRadioButton summary;	
}
