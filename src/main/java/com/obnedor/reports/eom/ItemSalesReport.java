package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ItemSalesReport extends AbstractReportPane implements 
								   InputChangeListener, TableInputChangeListener,
								   EditabilityVerifier, ActionListener {
	
	/**
	 * Last settings loaded or saved, with values at positions 2 to 12 in the layout shared by
	 * getUserScreenDefaults and setUserScreenDefaults; setUserScreenDefaults compares against it
	 * to skip unchanged saves.
	 */
	private EDynArray screenDefaults;
	/**
	 * The default fields hold one value per restorable input: setReportInfo copies them from the
	 * widgets, getReportInfo copies them back, and the two screen-default methods convert them to
	 * and from the stored array.
	 */
	private String defaultColumn;
	private String defaultComp;
	private String defaultPriSort;
	private String defaultSecSort;
	private String defaultDetailHead;
	private String defaultCredits;
	private String defaultDirects;
	private String defaultCharges;
	private String defaultSalesPeriods;
	private Boolean defaultPageBreak;
	private Boolean defaultHeading;
	
	public ItemSalesReport() {
		super("S");
	}

	/**
	 * Only the Save Settings command, fired by the menu item built in addAdditionalFileMenuItems,
	 * is handled; any other command is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Save Settings"))
			setUserScreenDefaults();
	}
	
	/**
	 * Adds one File menu entry, Save Settings, bound to Ctrl+T, with this pane as its listener so
	 * actionPerformed receives it.
	 */
	protected EMenuItem[] addAdditionalFileMenuItems() {
		EMenuItem[] item = new EMenuItem[1];
		item[0] = new EMenuItem("Save Settings", KeyEvent.VK_T);
		item[0].addActionListener(this);
		item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK, false));
		item[0].setParentPane(this);
		return item;
	}
	
	/**
	 * Checks the required inputs in screen order and, at the first empty one, moves focus there
	 * and beeps so the user sees which field blocks the run. Start date, selection and secondary
	 * sort may stay empty. A heading set naming Cost or GP also needs a cost option from
	 * getCostOption; a null answer stops the run, and any other answer is kept in cost_type for
	 * getParameterList.
	 */
	public boolean runReportAllowed() {
		if (branch_input.getID().equals("")) {
			branch_input.requestFocus();
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		if (end_input.getID().equals("")) {
			end_input.requestFocus();
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		if (pri_sort_input.getID().equals("")) {
			pri_sort_input.requestFocus();
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		if (periods_input.getID().equals("")) {
			periods_input.requestFocus();
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		if (headings_input.getID().equals("")) {
			headings_input.requestFocus();
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		if (detail_input.getID().equals("")) {
			detail_input.requestFocus();
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		String comp = headings_input.getID();
		if (comp.indexOf("Cost") >= 0 || comp.indexOf("GP") >= 0) {
			cost_type = getCostOption();
			if (cost_type == null)
				return false;
		}
		return true;
	}

	public String getReportTitle() {
		return "Item Sales";
	}

	public String getPhantomRoutine() {
		return "SLS.PHR.ITEM.SALES";
	}

	public EDynArray getParameterList() {
		String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		String tmp = br_list + "\u00fe" + br_disp + "\u00fe" + start_input.getID() + "\u00fe" + end_input.getID() 
			+ "\u00fe" + select_input.getID() + "\u00fe" + variable_input.getID() + "\u00fe" + pri_sort_input.getID()
			+ "\u00fd" + sec_sort_input.getID();
		if (sort_box.isSelected())
			tmp += "\u00fe" + "1";
		else
			tmp += "\u00fe";
		if (heading_box.isSelected())
			tmp += "\u00fe" + "1";
		else
			tmp += "\u00fe";
		String period = periods_input.getID();
		// When a comparison is chosen, the period names are expanded with comparison columns;
		// period_type is looked up only to decide where those columns go and is not itself passed
		// on.
		if (!comparison_input.getID().equals("None")) {
			String period_type = "";
			int x = Tools.locate(period, period_list, 1, 0);
			if (x > 0) {
				period_type = period_types.get(1, x).toString();
			}
			period = period.replace('/', '\u00fd');
			period_type = period_type.replace('/', '\u00fd');
			EDynArray perd = new EDynArray(period);
			EDynArray perd_type = new EDynArray(period_type);
			// For "Month/Last Month/YTD/Last YTD" with types Month/Month/Year/Year and
			// "Difference/% Difference": at i=1 both types are Month, so Difference and %
			// Difference go in at 3 and 4 with empty types; i=2 to 4 meet an empty type and skip;
			// at i=5 both are Year, inserting at 7 and 8. The result is Month/Last
			// Month/Difference/% Difference/YTD/Last YTD/Difference/% Difference. dcount is
			// re-read each pass, so inserted entries are visited, and their empty types keep them
			// from pairing.
			String diff = comparison_input.getID();
			// insert comparison columns after each pair of periods of the same type
			for (int i = 1; i <= perd.dcount(1); i++) {
				int pos = i+1;
				String ptype = perd_type.get(1, i).toString();
				String next_ptype = perd_type.get(1, pos).toString();
				if (ptype.equals(next_ptype) && !next_ptype.equals("")) {
					pos++;
					// A comparison starting with Difference inserts that column and adds %
					// Difference only when that is the second part; any other choice inserts %
					// Difference alone.
					if (Tools.field(diff, "/", 1).equals("Difference")) {
						perd.insert(1, pos, "Difference");
						perd_type.insert(1, pos, "");
						pos++;
						if (Tools.field(diff, "/", 2).equals("% Difference")) {
							perd.insert(1, pos, "% Difference");
							perd_type.insert(1, pos, "");
						}
					} else {
						perd.insert(1, pos, "% Difference");
						perd_type.insert(1, pos, "");
					}
				}
			}
			period = perd.toString();
			period_type = perd_type.toString();
			period = period.replace('\u00fd', '/');
			period_type = period_type.replace('\u00fd', '/');
		}
		tmp += "\u00fe" + period;
		tmp += "\u00fe" + headings_input.getID();
		tmp += "\u00fe" + detail_input.getID();
		tmp += "\u00fe" + Tools.lower(getTableValue());
		tmp += "\u00fe" + cost_type;
		tmp += "\u00fe" + getSelectionCriteria();
		
		return new EDynArray(tmp);
	}
	
	public String getTableValue() {
		String tran_cred_dir = "";
		for (int i=0; i<3; i++) {
			for (int j=0; j<4; j++) {
				if (!type_table.getIDValueAt(i, j).equals("") && !type_table.getIDValueAt(i, j).equals("0")) {
					if (j == 1) {
						tran_cred_dir += "Exclude";
					} else if (j == 2) {
						tran_cred_dir += "Include";
					} else if (j == 3) {
						tran_cred_dir += "Only";
					}
				}
			}
			tran_cred_dir += "\u00fe";
		}
		if (!tran_cred_dir.equals("")) {
			tran_cred_dir = tran_cred_dir.substring(0,tran_cred_dir.length()-1);
		}
		return tran_cred_dir;
	}
	
	/**
	 * Keeps dependent inputs in step with the field that changed, found by comparing the event
	 * source with each field.
	 */
	public void inputValueChanged(InputChangeEvent e) {
		String new_id = e.getNewID(); 
		if (e.getSource().equals(select_input)) {
			// Select field changed.
			variable_input.setValue("", "");
			// The variable field's label shows the chosen selection name, and its value was
			// cleared first so that a value checked against the old selection's validation is not
			// kept.
			variable_label.setText(new_id);
			if (new_id.equals("")) {
				variable_input.setEnabled(false);
			} else {
				variable_input.setEnabled(true);
				// sel_list positions are 1-based while validations is 0-based, hence x-1;
				// file_codes shares sel_list's positions.
				int x = Tools.locate(new_id, sel_list, 1, 0);
				if (x > 0) {
					variable_input.setMultipleDialogTitle(new_id);
					variable_input.setValidation(validations[x-1]);
					variable_input.setMultipleInputFileCode(file_codes.toString(1, x));
					variable_input.requestFocus();
				}
			}
		} else if (e.getSource().equals(start_input)) {
			// Start Date field changed.
			if (!new_id.equals("")) {
				// A start date means an explicit date range, so the periods are forced to
				// Start-End Date, which adds Invoice to the detail choices through
				// updateDetailList; periods and comparison are disabled after that call, so any
				// enabling of comparison done there is overridden.
				periods_input.setValue("Start-End Date");
				updateDetailList("Start-End Date");
				periods_input.setEnabled(false);
				comparison_input.setEnabled(false);
			} else {
				periods_input.setValue("");
				periods_input.setEnabled(true);
				comparison_input.setEnabled(true);
			}
			// Comparison is reset to None on every start-date change, whether the date was set or
			// cleared.
			comparison_input.setValue("None");
		} else if (e.getSource().equals(periods_input)) {
			// Periods field changed.
			updateDetailList(new_id);
		} else if (e.getSource().equals(pri_sort_input)) {
			// Primary Sort field changed
			if (sec_sort_input.getID().equals(new_id)) {
				// A secondary sort equal to the new primary sort is cleared so that the two sorts
				// never match.
				sec_sort_input.setValue("");
			}	
		} else if (e.getSource().equals(sec_sort_input)) {
			// Secondary Sort field changed.
			if (new_id.equals(pri_sort_input.getID())) {
				// Choosing the primary sort as the secondary is refused: the old value is put back
				// and an error shown, and the detail-list update below then runs with that old
				// value.
				new_id = e.getOldID();
				sec_sort_input.setValue(new_id);
				EclipseOptionPane.showErrorMessage("primsort", this, "This is already the primary sort.");
			}
			// Secondary Sort is offered as a detail level only while a secondary sort is set: it
			// is removed when the sort is cleared and inserted at value position 3 when set and
			// absent; the detail validation is then refreshed with the changed list.
			int x = Tools.locate("Secondary Sort", detail_list, 1, 0);
			if (new_id.equals("")) {
				if (x > 0) {
					detail_list.delete(1, x);
				}
			} else {
				if (x < 0) {
					detail_list.insert(1, 3, "Secondary Sort");
				}	
			}
			detail_validation.setDataList(detail_list);
		}
	}
	
	/**
	 * Makes the Exclude, Include and Only boxes of a row act as one choice: when a box in columns
	 * 1 to 3 becomes non-empty, the other two in that row are cleared. Clearing a box changes
	 * nothing else, so a row can end with none checked.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		int row = e.getRow();
		int col = e.getColumn();
		if (!type_table.getIDValueAt(row, col).equals("")) {
			if (col == 1) {
				type_table.setValueAtAbsolute("", row, 2, false);
				type_table.setValueAtAbsolute("", row, 3, false);
			} else if (col == 2) {
				type_table.setValueAtAbsolute("", row, 1, false);
				type_table.setValueAtAbsolute("", row, 3, false);
			} else if (col == 3) {
				type_table.setValueAtAbsolute("", row, 1, false);
				type_table.setValueAtAbsolute("", row, 2, false);
			}
		}
	}
	
	/**
	 * Blocks only the Only cell of the third row, Misc Charges, so that row can be excluded or
	 * included but not chosen alone.
	 */
	public boolean verifyEditability(int row, int col) {
		if (row == 2 && col == 3)
			return false;
		else
			return true;
	}

	/**
	 * Order matters here: the saved defaults are read before the widgets exist, and getReportInfo
	 * runs last because it writes into the inputs and the type_table that the two create methods
	 * build.
	 */
	public void buildComponents() {
		getUserScreenDefaults();
		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.CENTER);
		add(createTablePanel(), BorderLayout.SOUTH);
		getReportInfo();
	}
	
	private Container createTablePanel() {
		EclipseTableColumn[] col = new EclipseTableColumn[4];
		col[0] = TableColumnFactory.createReadOnlyColumn("Order Type", false, 10);
		col[1] = TableColumnFactory.createCheckBoxColumn("Exclude", true, 7);
		col[2] = TableColumnFactory.createCheckBoxColumn("Include", true, 7);
		col[3] = TableColumnFactory.createCheckBoxColumn("Only", true, 4);
		type_table = new EclipseTable(col, false, false, false, false);
        type_table.setBackground(getBackground());
		type_table.setVisibleRowCount(3);
		type_table.setHelpID("typeTable");
		String init_data ="Credits\u00fd\u00fd1\u00fd\u00fe" + "Directs\u00fd\u00fd" +
						  "1\u00fd\u00fe" + "Misc Charges\u00fd1\u00fd\u00fd\u00fe";
		type_table.setData(new EDynArray(init_data));
		type_table.addTableInputChangeListener(this);
		type_table.setEditabilityVerifier(this);
		return type_table.getScrollContainer();
	}
	
	/**
	 * Fills the selection lists, then builds and lays out every input field. sel_list, validations
	 * and file_codes must stay aligned: entry n of sel_list uses validations[n-1] and file code n,
	 * and the array size of 27 must match the number of selections. Only some selections have a
	 * file code.
	 */
	private JPanel createInputPanel() {
		sel_list = new EDynArray();
		validations = new Validation[27];
		file_codes = new EDynArray();
		
		sel_list.set(1,1,"Price Line");
		validations[0] = new Validation("PRICE.LINE", "MCU");
		file_codes.set(1,1,"PLINES");
		sel_list.set(1,2,"Sell Group");
		validations[1] = new Validation("PRICE-GRP,1", "");
		sel_list.set(1,3,"Buy Line");
		validations[2] = new Validation("S:VERF.BLNE.ID", "");
		sel_list.set(1,4,"Buy Group");
		validations[3] = new Validation("PRICE-GRP,1", "");
		sel_list.set(1,5,"Product");
		validations[4] = new Validation("S:VERF.PRD.ID", "TPRODUCT;X;1;1");
		file_codes.set(1,5,"PNLIST");
		sel_list.set(1,6,"Parent Customer");
		validations[5] = new Validation("S:VERF.CUS.PARENT", "TENTITY;X;9;9");
		file_codes.set(1,6,"PCN");
		sel_list.set(1,7,"Bill-To Customer");
		validations[6] = new Validation("S:VERF.CUS.BT", "");
		file_codes.set(1,7,"BT");
		sel_list.set(1,8,"Ship-To Customer");
		validations[7] = new Validation("S:VERF.CUS.ST", "");
		file_codes.set(1,8,"ST");
		sel_list.set(1,9,"Customer P/O");
		validations[8] = new Validation("", "");
		file_codes.set(1,9,"CPO");
		sel_list.set(1,10,"Customer Part#");
		validations[9] = new Validation("", "");
		sel_list.set(1,11,"Outside Salesperson");
		validations[10] = new Validation("S:VERF.SALESMAN", "TINITIALS;X;3;3");
		file_codes.set(1,11,"SP");
		sel_list.set(1,12,"Inside Salesperson");
		validations[11] = new Validation("S:VERF.SALESMAN", "TINITIALS;X;3;3");
		file_codes.set(1,12,"SP");
		sel_list.set(1,13,"Writer");
		validations[12] = new Validation("INITIALS", "TINITIALS;X;3;3");
		sel_list.set(1,14,"Current Outside Slsp");
		validations[13] = new Validation("S:VERF.SALESMAN", "TINITIALS;X;3;3");
		sel_list.set(1,15,"Current Inside Slsp");
		validations[14] = new Validation("S:VERF.SALESMAN", "TINITIALS;X;3;3");
		sel_list.set(1,16,"Prod Comm Group");
		validations[15] = new ControlValidation("VALID.COMM.GRPS");
		sel_list.set(1,17,"Release #");
		validations[16] = new Validation("", "");
		sel_list.set(1,18,"Ship-To State");
		validations[17] = new ControlValidation("VALID.STATES");
		sel_list.set(1,19,"Product G/L Type");
		validations[18] = new ControlValidation("GL.PRODUCT.TYPE", 2, 1, 0, 0);
		sel_list.set(1,20,"Product Select Code");
		validations[19] = new ControlValidation("VALID.PRD.SELECT");
		file_codes.set(1,20,"SCD");
		sel_list.set(1,21,"Product Status");
		validations[20] = new ControlValidation("PROD.STATUS");
		sel_list.set(1,22,"Commodity Code");
		validations[21] = new ControlValidation("VALID.PRD.COMM");
		sel_list.set(1,23,"Product Budget Grp");
		validations[22] = new Validation("SALES.BUDGET.GRP,1", "");
		sel_list.set(1,24,"Customer Type");
		validations[23] = new ControlValidation("VALID.CUS.TYPES");
		file_codes.set(1,24,"CT");
		sel_list.set(1,25,"Cust Select Code");
		validations[24] = new ControlValidation("VALID.CUS.SEL.CODES");
		sel_list.set(1,26,"Sales Source");
		validations[25] = new ControlValidation("GL.SALES.TYPE", 2, 1, 0, 0);
		sel_list.set(1,27,"Ship Via");
		validations[26] = new Validation("SHIP.VIAS", "");
		file_codes.set(1,27,"SV");
		
		period_list = new EDynArray();
		period_types = new EDynArray();
		diff_ok = new EDynArray();
		
		// Periods are set from position 2, and position 1 is then deleted from all three lists,
		// shifting every entry down by one together so the lists stay aligned. Month/YTD has no
		// diff_ok entry, and updateDetailList reads that entry to decide whether comparison is
		// allowed.
		period_list.set(1,2,"Month/Last Month");
		period_types.set(1,2,"Month/Month");
		diff_ok.set(1,2,"1");
		period_list.set(1,3,"Last Month/Month");
		period_types.set(1,3,"Month/Month");
		diff_ok.set(1,3,"1");
		period_list.set(1,4,"Month/Month Last Year");
		period_types.set(1,4,"Month/Month");
		diff_ok.set(1,4,"1");
		period_list.set(1,5,"Month Last Year/Month");
		period_types.set(1,5,"Month/Month");
		diff_ok.set(1,5,"1");
		period_list.set(1,6,"Month/YTD");
		period_types.set(1,6,"Month/Year");
		period_list.set(1,7,"Month/YTD/Last YTD");
		period_types.set(1,7,"Month/Year/Year");
		diff_ok.set(1,7,"1");
		period_list.set(1,8,"Month/Last Month/YTD/Last YTD");
		period_types.set(1,8,"Month/Month/Year/Year");
		diff_ok.set(1,8,"1");
		period_list.set(1,9,"Quarter/YTD/Last YTD");
		period_types.set(1,9,"Quarter/Year/Year");
		diff_ok.set(1,9,"1");
		period_list.set(1,10,"YTD/Last YTD");
		period_types.set(1,10,"Year/Year");
		diff_ok.set(1,10,"1");
		period_list.delete(1,1);
		period_types.delete(1,1);
		diff_ok.delete(1,1);
    
		EDynArray col_hdgs = new EDynArray("Qty\u00fdSales\u00fdQty/Sales/GP/GP%\u00fdQty/Sales\u00fd" +
							 "Qty/Sales/Cost\u00fdQty/Cost\u00fdQty/Unit Price/Sales" +
							 "\u00fdQty/Unit Cost/Cost");
		// Sort choices are the selections plus Product Description; detail_list starts with
		// Product and Primary Sort and is changed in place by the listeners.
		EDynArray sort_list = new EDynArray(sel_list);
		sort_list.set(1,-1,"Product Description");
		detail_list = new EDynArray("Product\u00fdPrimary Sort");

		DataValidation select_validation = new DataValidation(sel_list);
		
		branch_input = new BranchInputField("Branch", 15, true, false);
		branch_input.setAsInitialIDField(true);
		start_input = new DateInput("Start Date", true);
		start_input.addInputChangeListener(this);
		end_input = new DateInput("End Date", true);
		new StartEndDateVerifier(start_input, end_input, this);
		select_input = new InputField("Select", select_validation, -1, true);
		select_input.addInputChangeListener(this);
		variable_input = new InputField("Variable",new Validation(), -1, true, "Price Line", "");
		variable_input.setEnabled(false);
		periods_input = new InputField("Periods", new DataValidation(period_list), -1, true);
		periods_input.addInputChangeListener(this);
		headings_input = new InputField("Headings", new DataValidation(col_hdgs), -1, true);
		comparison_input = new InputField("Comparison", new DataValidation(",None,Difference,% Difference,Difference/% Difference"), -1, true);
		pri_sort_input = new InputField("Primary Sort", new DataValidation(sort_list), -1, false);
		sec_sort_input = new InputField("Secondary Sort", new DataValidation(sort_list), -1, true);
		sec_sort_input.addInputChangeListener(this);
		setComponentAfter(pri_sort_input, sec_sort_input);
		detail_validation = new DataValidation(detail_list);
		detail_input = new InputField("Detail", detail_validation, -1, true);
		
		variable_label = new JLabel("");
		sort_box = new EclipseCheckBox("Page Break", "Page Break on Primary Sort");
		heading_box = new EclipseCheckBox("Heading", "Primary Heading");
		
		InputPanel ip = new InputPanel();
		ip.add("Branch", 'B', branch_input);
		ip.add("Start Date", start_input);
		ip.add("End/As Of Date", end_input);
		ip.add("Select Sales By", select_input);
		ip.add(variable_label, variable_input);
		ip.add("Sales Periods", periods_input);
		ip.add("Period Column Headings", headings_input);
		ip.add("Type of Comparison", comparison_input);
		ip.add("Primary Sort", pri_sort_input);
		ip.add(sort_box);
		ip.add(heading_box);
		ip.add("Secondary Sort", sec_sort_input);
		ip.add("Detail Level", detail_input);
		
		// Comparison starts at None and disabled; updateDetailList enables it only for periods
		// whose diff_ok flag is true.
		comparison_input.setValue("None");
		comparison_input.setEnabled(false);
		end_input.setDisplayString("MO/DA/YR");
		ip.setBorder(BorderFactory.createTitledBorder(""));
		
		return ip;
	}

	/**
	 * Adjusts the detail choices and the comparison for a newly chosen period; an empty value
	 * changes nothing. Invoice is offered only for a period with Start in its name: for any other
	 * period it is dropped, and cleared if currently chosen, while otherwise it is inserted at
	 * position 1 when absent. The period's diff_ok flag then decides whether comparison is
	 * enabled, and when it is not, comparison goes back to None.
	 */
	protected void updateDetailList(String new_id) {
		if (new_id.equals("")) {
			return;
		}
		if (new_id.indexOf("Start") < 0) {
			// remove invoice from detail list since not using Start-End Date
			if (detail_input.getID().equals("Invoice")) {
				detail_input.setValue("");
			}
			int x = Tools.locate("Invoice", detail_list, 1, 0);
			if (x > 0) {
				detail_list.delete(1, x);
			}
		} else {
			int x = Tools.locate("Invoice", detail_list, 1, 0);
			if (x < 0) {
				detail_list.insert(1,1,"Invoice");
			}
		}
		detail_validation.setDataList(detail_list);
		int x = Tools.locate(new_id, period_list,1,0);
		if (!Tools.uniBoolean(diff_ok.get(1,x))) {
			comparison_input.setValue("None");
			comparison_input.setEnabled(false);
		} else {
			comparison_input.setEnabled(true);
		}
	}
	
	/**
	 * Saved settings are written with lowerString(1) and read back with raise(1), so those two
	 * calls must stay paired for the positions to line up. Without saved settings the built-in
	 * defaults apply: comparison None, both check boxes off, Credits and Directs Include, Misc
	 * Charges Exclude, the rest empty. Position 1 is unused, and booleans are read back from their
	 * text with Boolean.valueOf.
	 */
	protected void getUserScreenDefaults() {
		String defaults = getScreenSetting(USER_SCREEN_SETTINGS);
		if (!defaults.equals("")) {
			screenDefaults = new EDynArray(defaults).raise(1);
		} else {
			screenDefaults = new EDynArray();
			screenDefaults.set(2, "");
			screenDefaults.set(3, "None");
			screenDefaults.set(4, "");
			screenDefaults.set(5, false);
			screenDefaults.set(6, false);
			screenDefaults.set(7, "");
			screenDefaults.set(8, "");
			screenDefaults.set(9, "Include");
			screenDefaults.set(10, "Include");
			screenDefaults.set(11, "Exclude");
			screenDefaults.set(12, "");
		}
		defaultColumn = screenDefaults.get(2).toString();
		defaultComp = screenDefaults.get(3).toString();
		defaultPriSort = screenDefaults.get(4).toString();
		defaultPageBreak = Boolean.valueOf(screenDefaults.get(5).toString());
		defaultHeading = Boolean.valueOf(screenDefaults.get(6).toString());
		defaultSecSort = screenDefaults.get(7).toString();
		defaultDetailHead = screenDefaults.get(8).toString();
		defaultCredits = screenDefaults.get(9).toString();
		defaultDirects = screenDefaults.get(10).toString();
		defaultCharges = screenDefaults.get(11).toString();
		defaultSalesPeriods = screenDefaults.get(12).toString();
	}
	
	/**
	 * Captures the current screen through setReportInfo and lays it out in the same positions 2 to
	 * 12 that getUserScreenDefaults reads.
	 */
	protected void setUserScreenDefaults() {
		setReportInfo();
		
		EDynArray userDefaults = new EDynArray();
		userDefaults.set(2, defaultColumn);
		userDefaults.set(3, defaultComp);
		userDefaults.set(4, defaultPriSort);
		userDefaults.set(5, defaultPageBreak);
		userDefaults.set(6, defaultHeading);
		userDefaults.set(7, defaultSecSort);
		userDefaults.set(8, defaultDetailHead);
		userDefaults.set(9, defaultCredits);
		userDefaults.set(10, defaultDirects);
		userDefaults.set(11, defaultCharges);
		userDefaults.set(12, defaultSalesPeriods);
		
		// Settings are written only when something differs from what was last loaded or saved, which
		// avoids a save when nothing changed.
		if (!userDefaults.equals(screenDefaults)) {
			setScreenSetting(USER_SCREEN_SETTINGS, userDefaults.lowerString(1).toString());
			saveScreenSettings();
			// Keeping what was just saved lets the next save compare against it.
			screenDefaults = userDefaults;
		}
	}
	
	/**
	 * Pushes the default fields into the widgets. Each table row is rebuilt from its saved word:
	 * Exclude ticks column 1, Include ticks column 2, and any other value ticks column 3, Only.
	 */
	private void getReportInfo(){
		headings_input.setValue(defaultColumn);
		comparison_input.setValue(defaultComp);
		pri_sort_input.setValue(defaultPriSort);
		sort_box.setSelected(defaultPageBreak);
		heading_box.setSelected(defaultHeading);
		sec_sort_input.setValue(defaultSecSort);
		detail_input.setValue(defaultDetailHead);
		String init_data = "";
		if (defaultCredits.equals("Exclude")){
			init_data ="Credits\u00fd1\u00fd\u00fd\u00fe";
		} else if (defaultCredits.equals("Include")){
			init_data ="Credits\u00fd\u00fd1\u00fd\u00fe";
		} else {
			init_data ="Credits\u00fd\u00fd\u00fd1\u00fe";
		}
		if (defaultDirects.equals("Exclude")){
			init_data += "Directs\u00fd1\u00fd\u00fd\u00fe";
		} else if (defaultDirects.equals("Include")){
			init_data += "Directs\u00fd\u00fd1\u00fd\u00fe";
		} else {
			init_data += "Directs\u00fd\u00fd\u00fd1\u00fe";
		}
		if (defaultCharges.equals("Exclude")){
			init_data += "Misc Charges\u00fd1\u00fd\u00fd\u00fe";
		} else if (defaultCharges.equals("Include")){
			init_data += "Misc Charges\u00fd\u00fd1\u00fd\u00fe";
		} else {
			init_data += "Misc Charges\u00fd\u00fd\u00fd1\u00fe";
		}
		type_table.setData(new EDynArray(init_data));
		periods_input.setValue(defaultSalesPeriods);
	}
	
	private void setReportInfo() {
		EDynArray tableValues = new EDynArray(getTableValue());
		
		defaultColumn = headings_input.getValue().toString();
		defaultComp = comparison_input.getValue().toString();
		defaultPriSort = pri_sort_input.getValue().toString();
		defaultPageBreak = Boolean.valueOf(sort_box.isSelected());
		defaultHeading = Boolean.valueOf(heading_box.isSelected());
		defaultSecSort = sec_sort_input.getValue().toString();
		defaultDetailHead = detail_input.getValue().toString();
		defaultCredits = tableValues.get(1).toString();
		defaultDirects = tableValues.get(2).toString();
		defaultCharges = tableValues.get(3).toString();
		defaultSalesPeriods = periods_input.getValue().toString();
	}
	
	protected BranchInputField branch_input;
	protected DateInput start_input;
	protected DateInput end_input;
	protected InputField select_input;
	protected InputField variable_input;
	protected InputField periods_input;
	protected InputField headings_input;
	protected InputField comparison_input;
	protected InputField pri_sort_input;
	protected InputField sec_sort_input;
	protected InputField detail_input;
	protected EclipseTable type_table;	
	/**
	 * sel_list, file_codes and validations are parallel by position, with validations offset by
	 * one; period_list, period_types and diff_ok are likewise parallel by position.
	 */
	protected EDynArray sel_list;
	protected EDynArray file_codes;
	protected Validation[] validations;
	protected EDynArray period_list;
	protected EDynArray period_types;
	protected EDynArray diff_ok;
	/**
	 * Edited in place by the listeners and pushed into detail_validation after each change so the
	 * new choices apply.
	 */
	protected EDynArray detail_list;
	/**
	 * Starts empty and is set by runReportAllowed only when the headings include Cost or GP;
	 * getParameterList passes it on as it is.
	 */
	protected String cost_type = "";
	protected JLabel variable_label;
	protected JCheckBox sort_box;
	protected JCheckBox heading_box;
	protected DataValidation detail_validation;
	
	/**
	 * Key under which the user's settings are read and written.
	 */
	private static final String USER_SCREEN_SETTINGS = "Item Sales Report Settings";
}
