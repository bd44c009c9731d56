/*
 * A Swing maintenance screen for price line records. It loads a PriceLine and its PriceLineBranch
 * companion by ID, shows them in a local basis table, a global basis table, a four-row
 * unit-of-measure defaults table and a set of inputs and checkboxes, and writes them back.
 * frameOpened applies the access level and either loads the ID given to the constructor or waits
 * for one to be typed. inputValueChanged on the ID field loads a record and calls display(). Edits
 * and sub-dialogs set `changed`. Saving runs saveOK and then saveData, and windowCloseAllowed
 * guards every switch to another record. Basis positions 8 and 9 are set to AVG-COST and LASTCOST
 * whenever a record is loaded or created, and the local table protects those rows.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.PriceLine;
import com.obnedor.files.PriceLineBranch;
import com.obnedor.files.UpdateHandler;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.product.ProductXRefMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class PriceLineMaintenance
	extends ContentPane
	implements ActionListener, InputChangeListener, TableInputChangeListener

{
	/**
	 * ID passed to the constructor; frameOpened loads it directly when it is not empty.
	 */
	protected String initial_price_line = "";
	protected EMenu menus[];
	protected InputField price_line_input, description_input, duty_code_input, budget_group_input, pdw_input, inv_acct_ovrd_input, minPriceInput;
	protected EclipseRadioButton include_nonstock, exclude_nonstock;
	protected EclipseCheckBox cuttable_flag, cost_branch, en_historicalPS, requireMTRs, rebateOrderDate;

	protected EclipseTable basis_table, table;
	protected EButton new_button;
	protected ELabel price_line_label, view_only_label;
	/**
	 * Set only by the ID constructor, which also copies it into the inherited view_only. The text
	 * dialogs and the status label read this field.
	 */
	protected boolean v_only;

	protected PriceLine price_line;
	/**
	 * Set by most screen edits and by sub-dialogs that report a change. Cleared by a successful
	 * save, a discard in windowCloseAllowed, and clearScreen. windowCloseAllowed combines it with
	 * prc_br.isChanged() to decide whether to prompt.
	 */
	protected boolean changed;
	protected ELabel new_item_label;
	/**
	 * First field of the COGS.DFLT control record, holding a basis name. checkCOGS and the basis
	 * table listener use it, and saveOK requires global basis row index 2 to be filled.
	 */
	protected EDynArray cogs_default;

	/**
	 * First field of the GLOBAL.BASIS control record; its values are the names shown in the
	 * read-only column of basis_table.
	 */
	protected EDynArray global_array;
	protected PriceLine old_rec;
	/**
	 * The two fixed basis names checkCOGS searches. Their positions 1 and 2 become codes 21 and
	 * 22, the same codes saveData writes for Land Cst and Land Avg.
	 */
	protected final EDynArray LAND_BSN=new EDynArray("Land Cst\u00fdLand Avg");
	protected EclipseTable um_table;
	/**
	 * Highest value position in global_array whose name is not blank, which is how many global
	 * basis rows are shown and decoded.
	 */
	protected int global_count;
	/**
	 * List validation for the UoM column of the local basis table. display() and
	 * doUMTableInputChange refill it from the current UoM names.
	 */
	protected DataValidation UOM_val;
	protected PriceLineBranch prc_br;
	/**
	 * When true and no initial ID was given, frameOpened starts the new price line prompt at once.
	 */
	protected boolean create_new_when_opened;
	protected EMenuItem notes_menu, return_policy_menu;
	private static final Logger LOGGER = Logger.getLogger(PriceLineMaintenance.class);
	
	
	/**
	 * Blank screen with task queues enabled; the user types or creates an ID.
	 */
	public PriceLineMaintenance(){
		super();
		setImplementsTaskQueues(true);
	}
	
	/**
	 * Blank screen that, through frameOpened, goes straight to the new-ID prompt.
	 */
	public PriceLineMaintenance(boolean create_new_when_opened){
		this.create_new_when_opened=create_new_when_opened;
	}
	
	
	/**
	 * Opens directly on prl_id. v_only is stored both here and in the inherited view_only flag.
	 */
	public PriceLineMaintenance(String prl_id,boolean v_only){
		initial_price_line = prl_id;
		this.v_only = v_only;
		view_only = v_only;
		setImplementsTaskQueues(true);
	}
	/**
 * This method determines if the Content Pane is using
 * an external menu.
 * @return boolean
 */
public boolean hasExternalMenus() {
	return true;
}
	/**
	 * @return java.lang.String
	 */
	protected String getNewID() {
		setTitle("Price Line Maintenance");
		price_line_label.setText("");
		// Entry is held to eight characters.
		InputField field = new InputField("field", new Validation(
			"",
			"MCU"), 8, true);
		field.setMaximumCharacters(8);
		field.setPreferredWidth(10);

		EDynArray u = new EDynArray();
		String id = "";

		u =
			EclipseOptionPane.showInputDialog("newID", this, "Enter new price line ID", field);
		// A null result or a blank first value counts as a cancel and returns null, which ends
		// doNewItem's loop.
		if (u != null && !u.get(1, 1, 1).toString().equals("")) {
			if (u.toString().indexOf("\"/") < 0 && u.toString().indexOf("'") < 0) {
				id = u.get(1, 1, 1).toString().trim();	
				//if id starts with "/"
				if (id.substring(0,1).equals("/")) {
					EclipseOptionPane.showErrorMessage("slashesnotallowed", this,
							"You are not allowed to create price line ID starting with (/)");
					return "";
				} 
				// NEW and ALL are compared ignoring case, so "new" or "All" are refused at the
				// else branch below.
				if (id.compareToIgnoreCase("NEW") != 0
					&& id.compareToIgnoreCase("ALL") != 0) {
					// Any existing PRICE.LINE record with this ID blocks it; execution then falls
					// through to the final return "".
					EDynArray test_prc = Tools.readRecord("PRICE.LINE", id, 1);
					if (test_prc != null) {
						EclipseOptionPane.showErrorMessage("alreadyExists", this,
							"Price line " + id + " already exists!");
					} else {
						// check to see if new id is a family id
						EDynArray test = Tools.readRecord("WORK.MISC", "FAM~" + id, 1);
						if (test != null) {
							EclipseOptionPane.showErrorMessage("alreadyFamily", this,
							"ID entered is already a family ID");
							return "";
						}
						// The helper returns the offending characters, which the message shows
						// after Tools.raise.
						String invalidChars = Tools.checkForInvalidCharacters(id,"@#^*~|");
						if(invalidChars != "") {
							EclipseOptionPane.showErrorMessage("InvalidPriceLine", this,
									"Cannot use the following characters in the price line ID:\u00fe" + Tools.raise(invalidChars) + "\u00fePlease select different characters." );
							return "";
						}
						
						boolean is_new_price_line_needed = false;
						if (price_line != null) {
							// Offered only when a price line is still held. clearScreen does not
							// clear price_line, so the record last shown can serve as the
							// prototype.
							int op =
								EclipseOptionPane.showConfirmDialog(
									"usePrevious",
									this,
									"Do you want to use previous price line as a prototype",
									getTitle(),
									EclipseOptionPane.YES_NO_OPTION);
							if (op == EclipseOptionPane.YES_OPTION) {
								// The whole previous record is copied under the new ID. Everything
								// except VALID_PSDC carries over, including basis names and UoMs.
								EDynArray rec = new EDynArray(price_line.getValue().toString());
								price_line = null;
								rec.set(PriceLine.VALID_PSDC, ""); //zero this out
								price_line = new PriceLine(id, rec, true, false);
							} else {
								price_line = null;
								price_line = new PriceLine(id, new EDynArray(), true, false);
								// Each of the five default-UoM slots points at UoM position 1.
								// displayUMTable therefore ticks every default column on the first
								// UoM row.
								price_line.setField(PriceLine.DEFAULT_UM,
									"1\u00fd1\u00fd1\u00fd1\u00fd1\u00fd");
								// Seeds basis positions 8 and 9. Those land on local table rows 7
								// and 8, which deleteRow and EditabilityListener protect.
								EDynArray basis = price_line.getEField(PriceLine.BASIS);
								basis.set(1, 8, "AVG-COST");
								basis.set(1, 9, "LASTCOST");
								price_line.setField(PriceLine.BASIS, basis);									
							}
						} else {
							is_new_price_line_needed = true;
						}
						// Taken when no previous record was held; it builds the same fresh record
						// as the "No" branch above.
						if (is_new_price_line_needed) {
							price_line = null;
							price_line = new PriceLine(id, new EDynArray(), true, false);
							price_line.setField(PriceLine.DEFAULT_UM,
								"1\u00fd1\u00fd1\u00fd1\u00fd1\u00fd");
							EDynArray basis = price_line.getEField(PriceLine.BASIS);
							basis.set(1, 8, "AVG-COST");
							basis.set(1, 9, "LASTCOST");
							price_line.setField(PriceLine.BASIS, basis);
						}
						String id_br = id;
						// The branch companion reuses an existing PRICE.LINE.BR record with this
						// ID if one exists; otherwise it starts empty.
						EDynArray rec = Tools.readRecord("PRICE.LINE.BR", id_br);
						if (rec == null) {
							rec = new EDynArray();
						}
						prc_br = new PriceLineBranch(id_br, rec, true, false);

						return id;
					}
				} else {
					EclipseOptionPane.showErrorMessage("notValidID", this, id + " is not a valid price line ID");
					return "";
				}
			} else {
				EclipseOptionPane.showErrorMessage("quotesNotAllowed", this, "Quotes are not allowed");
				return "";	
			}
			
		} else
			return null;
		return "";
	}

/**
 * Builds the File and Edit menus, adding this pane as listener for each item. actionPerformed
 * dispatches on the same label texts.
 */
public Component [] getExternalMenus(){
	menus = new EMenu[2];
	menus[0] = new EMenu("File", 'F', this);
	EMenuItem e = menus[0].addItem("New", KeyEvent.VK_N, 0, this, true, false);
	// Turning off focus-target verification means the current field's InputVerifier does not run
	// when focus moves to New.
	e.setVerifyInputWhenFocusTarget(false);
	menus[0].addItem("Maintenance Log", KeyEvent.VK_G, 0, this, false, true);
	menus[0].addItem("Next Item", KeyEvent.VK_I, 46, this, true, true);
	menus[0].addSeparator();
	menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
	menus[0].addSeparator();
	menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
	menus[0].addSeparator();
	menus[0].addItem("Exit", KeyEvent.VK_X, 0, this, false, false);

	menus[1] = new EMenu("Edit", 'E', this);
	menus[1].addItem("Branch Data",KeyEvent.VK_A,0,this,false,true);
	menus[1].addItem("Accessible Branches",KeyEvent.VK_B,0,this,false,true);
	menus[1].addSeparator();
	notes_menu = menus[1].addItem("Notes", KeyEvent.VK_N, 0, this, true, true);
	return_policy_menu = menus[1].addItem("Return Policy Message", KeyEvent.VK_M, 0, this, true, true);
	menus[1].addItem("Points", KeyEvent.VK_P, 0, this, false, true);
	menus[1].addSeparator();
	menus[1].addItem("Product External References", KeyEvent.VK_F9, 0, this, false, true);
	menus[1].addItem("Product Zones", KeyEvent.VK_Z, 0, this, false, true);
	menus[1].addItem("Tax Exception Groups", KeyEvent.VK_T, 0, this, false, true);
	menus[1].addSeparator();
	menus[1].addItem("Ranking", KeyEvent.VK_K, KeyEvent.VK_0, this, false, true);
	menus[1].addItem("GP %", KeyEvent.VK_G, 0, this, false, true);
	// Warranty Setup is added only when Common field 70 is true by Tools.uniBoolean.
	boolean johnstone=Tools.uniBoolean(Common.getField(70));
	
	if((johnstone)){
	menus[1].addSeparator();
	menus[1].addItem("Warranty Setup", KeyEvent.VK_W, 0, this, false, true);
	}
	
	return menus;
}

/**
 * Matches the command text against each menu label and the New button's command. An unmatched
 * command does nothing.
 */
public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();	
	if (cmd.equals("Notes")) {
		doNotes();
	} else {
		if (cmd.equals("Return Policy Message")) {
			doReturnMessageTask();
		} else
			if (cmd.equals("Points")) {
				doPoint();
			} else
				if (cmd.equals("Product External References")) {
					doRef();
				} else
					if (cmd.equals("Product Zones")) {
						doZone();
					} else
						if (cmd.equals("Tax Exception Groups")) {
							doTax();
						} else
							if (cmd.equals("Ranking")) {
								doRanking();
							} else
								if (cmd.equals("GP %")) {
									doGP();
								}else if (cmd.equals("Warranty Setup")) {
									doWarranty();
								}else
									if (cmd.equals("New")) {
										doNewItem();				
									} else
										if (cmd.equals("Maintenance Log")) {
											// The log window is keyed by the ID field's current
											// text, passed in both ID arguments.
											EclipseWindowController.createWindow(
												this,
												new MaintenanceLog("PRICE.LINE", price_line_input.getID(), price_line_input.getID()));
										} else
											if (cmd.equals("Next Item")) {
												doNextItem();
											} else
												if (cmd.equals("Save")) {
													doSave();
												} else
													if (cmd.equals("Delete")) {
														doDelete();
													} else
														if (cmd.equals("Exit")) {
															closeWindow();
														} else
															if (cmd.equals("Branch Data")) {
																doBranchDataTask();
															}else if (cmd.equals("Accessible Branches")) {
																	doBranch();	
															}
	}															

}

/**
 * Local basis table with one row per basis position. Rows 0–8 are fixed slots for positions 1–9,
 * which global basis codes refer to. Deleting one of those rows clears it instead of removing it,
 * so later positions do not shift. Inserting at or above row 8 is refused, and the table grows to
 * at most 20 rows.
 */
protected void createTable() {
	EclipseTableColumn[] cols = new EclipseTableColumn[5];
	cols[0] = TableColumnFactory.createInputTableColumn("Basis Name", null, 8, true, false, true, 10);
	cols[1] = TableColumnFactory.createInputTableColumn("UoM", UOM_val, -1, true, false, true, 6);
	cols[2] = TableColumnFactory.createInputTableColumn("Currency", new Validation("S:VERF.XCURR.ID", "MCU"), -1, true, false, true, 6);
	cols[3] = TableColumnFactory.createNumberColumn("View Level",0, 0, true, true, false, false,9);
	cols[4] = TableColumnFactory.createCheckBoxColumn("Inherit from \nDefault Sheet");

	table = new EclipseTable(cols, true) {
	public void deleteRow(int row) {
		// Rows named AVG-COST or LASTCOST cannot be deleted at all.
		if(PriceLineMaintenance.this.table.getIDValueAt(row,0).equals("AVG-COST")||PriceLineMaintenance.this.table.getIDValueAt(row,0).equals("LASTCOST")){
			return;
		}
		// the first nine rows are kept and only cleared
		if (row<=8){
			// Only columns 0–3 are cleared; the inherit checkbox in column 4 keeps its value.
			for (int i = 0; i < 4; i++) {
				PriceLineMaintenance.this.table.setValueAtAbsolute("", row, i, false);			
			}
		} else {
			super.deleteRow(row);
		}
		PriceLineMaintenance.this.changed = true;
	}
	// An insert at row 8 or above would push the fixed slots down, so it is ignored.
	public void insertRow(int row) {
				if (row<=8){
					return;
		} else if (getRowCount()<20){
		super.insertRow(row);
	}}

	public void addRow() {
		if (getRowCount()<20){
			super.addRow();
		}
	}
 	};
 	
 	
	// Cell edits reach inputValueChanged(TableInputChangeEvent), which checks names and updates
	// the global basis table.
	table.addTableInputChangeListener(this);
	addViewOnlyComponent(table);
	addIDOnlyComponent(table);
	
	table.setEditabilityVerifier(new EditabilityListener(table));
	table.setVisibleRowCount(10);
	table.setEnterToTabMap();
	table.setHelpID("priceLineTable");
	// The inherit checkbox, column 4, is read-only on rows 7 and 8, the AVG-COST and LASTCOST
	// slots.
	table.setEditabilityVerifier(new EditabilityVerifier(){
		public boolean verifyEditability(int row, int col){
			if((row==7||row==8)&&col==4)
			return false;
			else
			return true;
		}
	});

}

/**
 * Global basis table with a read-only global name column and a basis column checked by
 * BasisValidation. displayGlobal fills its rows and displayGlobalBasis fills the basis column.
 */
protected void createBasisTable() {
	EclipseTableColumn[] cols = new EclipseTableColumn[2];
	
	cols[0] = TableColumnFactory.createReadOnlyColumn("Global", false, 10);
	cols[1] = TableColumnFactory.createInputTableColumn("Basis", new BasisValidation(), -1, true, false, true, 10);
	basis_table = new EclipseTable(cols, false,true);
	basis_table.addTableInputChangeListener(this);
	basis_table.setEditabilityVerifier(new EditabilityListener(basis_table));
	basis_table.setHelpID("basisTable");
	addViewOnlyComponent(basis_table);
	addIDOnlyComponent(basis_table);
	table.setEnterToTabMap();
}

/**
 * Places the local and global tables side by side. The weights 1.0 and 0.6 share extra width
 * between them in that ratio.
 */
protected JPanel createCenterPanel() {
	JPanel p = new JPanel(new GridBagLayout());
	GridBagConstraints gc = Tools.createConstraints();
	gc.gridx = 0;
	gc.weightx = 1.0;
	gc.weighty = 1.0;
	gc.fill = GridBagConstraints.BOTH;

	JPanel local_p = createGroup(table.getScrollContainer(), "Local Basis", 'L');
	p.add(local_p, gc);

	gc.gridx++;
	gc.weightx = 0.6;

	JPanel global_p = createGroup(basis_table.getScrollContainer(), "Global Basis", 'G');
	p.add(global_p, gc);		

	return p;	
}

protected JPanel createTopPanel() {
	
	// A blank entry outside help returns 1 at once instead of running the PRICE.LINE lookup in the
	// parent validation.
	Validation val1=new Validation("PRICE.LINE,1","MCU"){
		public int validate(
			InputField field,
			Object word,
			boolean help,
			String validation_mode) {
			if (!help && word.toString().trim().equals("")) {
				return 1;
			}

			return super.validate(field, word, help, validation_mode);
		}
	};
	
	Validation val=val1;
	
	price_line_input = new InputField("price_line_input",val,-1,false);
	price_line_input.setAsInitialIDField(true);
	// A committed ID triggers the load path in inputValueChanged(InputChangeEvent).
	price_line_input.addInputChangeListener(this);
	price_line_input.setPreferredWidth(10);
	
	description_input = new InputField("description_input", null, -1, true);
	addViewOnlyComponent(description_input);
	description_input.setPreferredWidth(38);
	description_input.addInputChangeListener(this);
	addIDOnlyComponent(description_input);

	new_button = new EButton("new_button", "New Price Line");
	new_button.setMnemonic('N');
	new_button.addActionListener(this);
	new_button.setActionCommand("New");
	new_button.setMargin(new java.awt.Insets(2, 3, 2, 3));
	new_button.setVerifyInputWhenFocusTarget(false);
	// Stays disabled unless frameOpened finds an access level other than 1 or 2.
	new_button.setEnabled(false);

	JPanel p = new JPanel(new GridBagLayout());
	GridBagConstraints gc = Tools.createConstraints();

	gc.gridy = 0;
	gc.gridx = 0;
	gc.weightx = 0;
	p.add(Tools.createLabel("Price Line ID", 'I', price_line_input), gc);

	gc.weightx = 0.4;
	gc.gridx++;
	p.add(price_line_input, gc);

	gc.gridx++;
	gc.weightx = 0.0;
	p.add(new_button, gc);
	
	gc.gridx++;
	p.add(Box.createHorizontalStrut(10), gc);

	gc.gridx++;
	p.add(new JLabel("Description"), gc);

	gc.gridx++;
	gc.weightx = 1;
	p.add(description_input, gc);
	
	// add a separator
	gc.gridx = 0;
	gc.gridy++;
	// Spans the six grid columns used above: label, ID field, button, strut, label and
	// description.
	gc.gridwidth = 6;
	gc.weightx = 1;
	p.add(new JSeparator(SwingConstants.HORIZONTAL), gc);

	return p;
}

/**
 * Builds the side inputs and the UoM table and stacks them in a vertical BoxLayout. createUMTable
 * must run before um_table's scroll container is added below.
 */
protected JPanel createLeftPanel() {
	budget_group_input = new InputField("budget_group_input", new Validation("SALES.BUDGET.GRP,1", "MCU"), -1, true);
	addViewOnlyComponent(budget_group_input);
	addIDOnlyComponent(budget_group_input);
	budget_group_input.addInputChangeListener(this);
	budget_group_input.setPreferredWidth(15);

	duty_code_input = new InputField("duty_code_input", new Validation("HARM.CODE", ""), -1, true);
	addViewOnlyComponent(duty_code_input);
	addIDOnlyComponent(duty_code_input);
	duty_code_input.addInputChangeListener(this);
					
	// The minimum price basis is checked against the S:VERF.GLOBAL.BASIS validation.
	minPriceInput = new InputField("MinPriceInput", new Validation("S:VERF.GLOBAL.BASIS", ""),12, true);
	minPriceInput.addInputChangeListener(this);
	addViewOnlyComponent(minPriceInput);
	addIDOnlyComponent(minPriceInput);
	
	cost_branch = new EclipseCheckBox("cost_branch", "Use Price Branch for Costing", false);
	addViewOnlyComponent(cost_branch);
	addIDOnlyComponent(cost_branch);
	cost_branch.addInputChangeListener(this);
	
	cuttable_flag = new EclipseCheckBox("cuttable_flag", "Cut Product Price Line", false);
	addViewOnlyComponent(cuttable_flag);
				addIDOnlyComponent(cuttable_flag);
				cuttable_flag.addInputChangeListener(this);
				
				requireMTRs = new EclipseCheckBox("requireMTRs", "Require Mill Test Reports", false);
				addViewOnlyComponent(requireMTRs);
				addIDOnlyComponent(requireMTRs);
				requireMTRs.addInputChangeListener(this);

				rebateOrderDate = new EclipseCheckBox("rebateOrderDate", "Calculate Rebate On Order Date", false);
				addViewOnlyComponent(rebateOrderDate);
				addIDOnlyComponent(rebateOrderDate);
				rebateOrderDate.addInputChangeListener(this);
				
				JPanel side_panel = new JPanel();
	
				createUMTable();

	side_panel.setLayout(new BoxLayout(side_panel, BoxLayout.Y_AXIS));
	side_panel.add(createGroup(um_table.getScrollContainer(),"UM Defaults",'M'));
	side_panel.add(createGroup(budget_group_input,"Budget Group",'B'));
	side_panel.add(createGroup(duty_code_input,"Duty Code"));
	side_panel.add(createGroup(minPriceInput,"Minimum Price Basis"));
	side_panel.add(createGroup(cost_branch, ""));
	side_panel.add(createGroup(cuttable_flag, ""));
	side_panel.add(createGroup(requireMTRs, ""));
	side_panel.add(createGroup(rebateOrderDate, ""));
	side_panel.add(Box.createVerticalGlue());
	
	return side_panel;	
}

/**
 * Builds the PDW setup, inventory account override and nonstock panels, which sit in a row below a
 * separator.
 */
private JPanel createSouthPanel() {

	pdw_input = new InputField("pdw_input", new ProductValidation(), -1, true);
	addViewOnlyComponent(pdw_input);
	addIDOnlyComponent(pdw_input);
	pdw_input.addInputChangeListener(this);

	en_historicalPS = new EclipseCheckBox("en_historicalPS", "Enable Historical Price Sheets", false);
				en_historicalPS.addInputChangeListener(this);
				addViewOnlyComponent(en_historicalPS);
				addIDOnlyComponent(en_historicalPS);


	inv_acct_ovrd_input = 
		new InputField("inv_acct_ovrd_input", new Validation("S:VERF.GL.INVOVRD","TGENLED;X;3;3"), -1, true);
	addViewOnlyComponent(inv_acct_ovrd_input);
	addIDOnlyComponent(inv_acct_ovrd_input);
	inv_acct_ovrd_input.addInputChangeListener(this);
	inv_acct_ovrd_input.setPreferredWidth(18);

	// Include is selected by default. The ButtonGroup below keeps only one of the two radio
	// buttons selected.
	include_nonstock = new EclipseRadioButton("include_nonstock", "Include", true);
	addViewOnlyComponent(include_nonstock);
	addIDOnlyComponent(include_nonstock);
	include_nonstock.addInputChangeListener(this);
	
	exclude_nonstock = new EclipseRadioButton("exclude_nonstock", "Exclude");
	exclude_nonstock.addInputChangeListener(this);
	addViewOnlyComponent(exclude_nonstock);
	addIDOnlyComponent(exclude_nonstock);
	
	JPanel pdw = new InputPanel();
	pdw.add("Default PDW", pdw_input);
	
	JPanel pdwPanel = new InputPanel();
	pdwPanel.setBorder(BorderFactory.createTitledBorder("PDW Setup"));
	pdwPanel.add(pdw);
	pdwPanel.add(en_historicalPS);
	
	JPanel invPanel = new InputPanel();
	invPanel.setBorder(BorderFactory.createTitledBorder("Inventory Account Override"));
	invPanel.add("", inv_acct_ovrd_input);
	
	ButtonGroup group = new ButtonGroup();
	group.add(include_nonstock);
	group.add(exclude_nonstock);
	
	JPanel stkPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
	stkPanel.add(include_nonstock);
	stkPanel.add(exclude_nonstock);
	stkPanel.setBorder(BorderFactory.createTitledBorder("Nonstock"));

	JPanel ret_p = new JPanel(new GridBagLayout());
	
	GridBagConstraints gc = Tools.createConstraints();
	// The separator gets a 10-pixel top gap and spans all three panel columns; the insets are
	// reset before the panels are added.
	gc.insets = new Insets(10, 0, 0, 0);
	gc.gridwidth = 3;
	ret_p.add(new JSeparator(SwingConstants.HORIZONTAL), gc);
	
	gc.insets = new Insets(0, 0, 0, 0);
	gc.gridy = 1;
	gc.gridx = 0;
	gc.gridwidth = 1;
	gc.gridheight = 2;
	gc.weightx = 1.0;
	gc.weighty = 2.0;
	ret_p.add(pdwPanel, gc);

	gc.gridx = 1;
	ret_p.add(invPanel, gc);

	gc.gridx = 2;
	ret_p.add(stkPanel, gc);
	return ret_p;
}

/**
 * Convenience overload that passes '0' as the mnemonic.
 */
private JPanel createGroup(Component comp, String title) {
	return createGroup(comp,title,'0');	
}
	/**
	 * Wraps a component in a LabelBorder titled with a label tied to it. The maximum height is
	 * capped at the preferred height so the side panel's BoxLayout does not stretch groups
	 * vertically, while the width can still grow.
	 */
	private JPanel createGroup(Component comp, String title, char m) {
		JPanel ret_panel = new JPanel(new BorderLayout(5, 5));
		JLabel label = Tools.createLabel(title, m, comp);
		LabelBorder border = new LabelBorder(ret_panel, label, 2);
		ret_panel.setBorder(border);
		ret_panel.add(comp, BorderLayout.CENTER);
		Dimension size = ret_panel.getMaximumSize();
		size.height = ret_panel.getPreferredSize().height;
		ret_panel.setMaximumSize(size);
		return ret_panel;
	}

/**
 * Creates the components and reads control data. UOM_val must exist before createTable uses it in
 * the UoM column. `table` must exist before createBasisTable and BasisValidation refer to it.
 * createLeftPanel creates um_table.
 */
public void initContent(){
	UOM_val = new DataValidation("");
	EclipseStatusBar bar = new EclipseStatusBar();
	price_line_label = new ELabel("price_line_lbl");
	view_only_label = new ELabel("view_only_lbl");
	new_item_label = new ELabel("new_item_lbl");

	new_item_label.setForeground(Color.red);
	
	view_only_label.setForeground(Color.red);
	if(v_only){
		view_only_label.setText("View Only");
	}
	bar.add("Price Line : ", price_line_label, 0.2);
	bar.add("", new_item_label, 0.2);
	bar.add("", view_only_label, 0.2);
	
	createTable();
	createBasisTable();
	JPanel p = new JPanel(new BorderLayout());
	setLayout(new BorderLayout());
	add(createTopPanel(), BorderLayout.NORTH);
	p.add(createLeftPanel(), BorderLayout.WEST);
	p.add(createCenterPanel(), BorderLayout.CENTER);	
	p.add(createSouthPanel(), BorderLayout.SOUTH);

	add(p, BorderLayout.CENTER);
	add(bar, BorderLayout.SOUTH);
	setTitle("Price Line Maintenance");
	// Sets an explicit focus order from budget group through to the nonstock radio buttons.
	setComponentAfter(budget_group_input, duty_code_input);
	setComponentAfter(duty_code_input, minPriceInput);
	setComponentAfter(minPriceInput, cuttable_flag);
	setComponentAfter(cuttable_flag, pdw_input);
	setComponentAfter(pdw_input, inv_acct_ovrd_input);
	setComponentAfter(inv_acct_ovrd_input, include_nonstock);
	
	cogs_default = Tools.readControlRecord("COGS.DFLT");
	if (cogs_default == null) {
		cogs_default = new EDynArray();
	}
	// Reduces the record to its first field, so toString() gives just the cost-of-goods-sold basis
	// name that is compared against basis names.
	cogs_default.setValue(cogs_default.get(1));

	//read in global basis fields
	global_array = Tools.readControlRecord("GLOBAL.BASIS");
	if (global_array == null) {
		global_array = new EDynArray();
	}
	global_array.setValue(global_array.get(1));
	// Gaps are kept. For global names "A", "", "C", "", ct is 4 and global_count ends at 3, so
	// three rows show, with row 2 blank.
	int ct=global_array.dcount(1,1);
	for (int i=1;i<=ct;i++){	
		if(! global_array.get(1,1,i).toString().trim().equals("")){
			global_count=i;		
		}
	}
	
	// Without key OE.NSTK.PLINE.EDIT the nonstock choice cannot be changed; display() repeats this
	// after each load.
	if(!Authorization.checkKey("OE.NSTK.PLINE.EDIT")){
		exclude_nonstock.setEnabled(false);
		include_nonstock.setEnabled(false);
	}
}

/** This method is to handle input value changes made to the inputs in this window
 * @param e InputChangeEvent with source and new value for this input
 */
public void inputValueChanged(InputChangeEvent e) {
	if (e.getSource().equals(price_line_input)) {
		//resolve pending changes before loading another price line
		if (!windowCloseAllowed()) {
			return;
		}
		price_line=null;
		System.gc();
		String id = e.getNewID();
		// Level 2 limits editing per price line. The ID must be found in the VALID.PLINES detail
		// list, or the screen turns view only. Other levels keep the state frameOpened set.
		int level = Authorization.getLevel("PRICE.LINE.MAINT");
		String details = Authorization.getDetail("VALID.PLINES", this);
		if (level == 2) {
			//check view only
			int pos = Tools.locate(id, details, 1, 0);
			if (pos < 0) {
				setViewOnly(true);
				view_only_label.setText("View Only");
			} else {
				setViewOnly(false);
				view_only_label.setText("");
			}
		}
		price_line = new PriceLine(id);
		EDynArray rec = Tools.readRecord("PRICE.LINE.BR", id);
		if (rec == null) {
			rec = new EDynArray();
		}
		// Same companion lookup as in getNewID, but for an existing line.
		prc_br = new PriceLineBranch(id, rec, false, false);

		// Positions 8 and 9 are overwritten with AVG-COST and LASTCOST on every load, whatever was
		// stored there.
		EDynArray basis = price_line.getEField(PriceLine.BASIS);
		basis.set(1, 8, "AVG-COST");
		basis.set(1, 9, "LASTCOST");
		price_line.setField(PriceLine.BASIS, basis);
		old_rec = new PriceLine(id);
		display();
	} else {
		changed = true;
	}
}

/**
 * Checks run in order, and the first failure shows a message, moves focus and returns false. The
 * checks are: a description; at least one UoM name; a basis in global row index 2, the
 * cost-of-goods-sold row; a UoM and a view level for each named local basis; a basis for each
 * named global row; and at least one default UoM checkbox.
 */
protected boolean saveOK(){
	boolean b=true;
	if (description_input.getID().equals("")) {
		showError("Description field can not be empty");	
		description_input.requestFocus();
		return false;	
				
	} 
	b=true;
	// A row whose name is only spaces counts as blank here.
	for (int i = 0; i < um_table.getRowCount(); i++) {
		if (!um_table.getIDValueAt(i, 0).trim().equals("")) {
			b = false;
		}
	}
	if (b) {
		showError("At least one Unit of Measure must be entered!");
		um_table.requestFocus();
		return false;
	} 
	if (basis_table.getIDValueAt(2, 1).equals("")) {
		showError("Cost of good sold basis name, " + cogs_default + ", must be entered in the basis name column");
		basis_table.requestFocus();
		basis_table.selectCellAt(2, 1);
		return false;
	} 
	// Currency and the inherit checkbox are not required; only UoM (column 1) and view level
	// (column 3) are.
	for (int j = 0; j < table.getRowCount(); j++) {
		if ( !table.getIDValueAt(j,0).equals("") &&
			(table.getIDValueAt(j, 1).equals("") || table.getIDValueAt(j, 3).equals(""))) {
			showError("A UoM/View Level must be assigned for each basis name");
			table.requestFocus();
			table.selectCellAt(j, 0);
			return false;
		}
	}

	for (int k = 0; k < basis_table.getRowCount(); k++) {
		if (!basis_table.getIDValueAt(k, 0).equals("") && basis_table.getIDValueAt(k,1).equals("")){ 
				showError("You must assign a basis name to each global name");
				basis_table.requestFocus();
				basis_table.selectCellAt(k, 1);
				return false;
		}
	}
	
	// Passes if any of the five default columns is ticked on any row. One ticked checkbox in
	// column P alone is enough.
	b = true;
	for (int n = 0; n < um_table.getRowCount(); n++) {
		for (int m = 1; m <= 5; m++) {
			if (Tools.uniBoolean(um_table.getIDValueAt(n, m))) {
				b = false;
			}
		}
	}
	if (b) {
		showError("Default Unit of Measure must be defined");
		um_table.requestFocus();
		return false;
	} 
	return true;	
}

/**
 * Every message is shown under the "deleteError" dialog key, whatever the error.
 */
private void showError(String error){
	EclipseOptionPane.showErrorMessage("deleteError",
			this,
			error);	
}

/**
 * Blanks the inputs and tables and puts the ID field back in ID-only mode. displayGlobal refills
 * the global names. price_line and prc_br are left as they are, which lets getNewID offer the last
 * record as a prototype.
 */
protected void clearScreen(){
	clearUMTable();
	table.clearTable();
	basis_table.clearTable();
	displayGlobal();
	budget_group_input.setValue("");
	duty_code_input.setValue("");
	include_nonstock.setSelected(false);
	pdw_input.setValue("");
	include_nonstock.setSelected(true);
	description_input.setValue("");
	
	price_line_input.setValue("");
	price_line_input.resetIDFieldState();
	new_item_label.setText("");
	price_line_input.setEditable(!view_only);
	setTitle("Price Line Maintenance");
	price_line_label.setText("");
	changed = false;
	price_line_input.requestFocus();
	// ID-only mode holds until display() calls setIDOnly(false) after a record loads.
	setIDOnly(true);
	changed = false;
}


/**
 * Add things here you wish to do when the window is initially opened
 * such as set focus to the first input on the source panes.
 * @param e frameOpenedEvent with source for this event
 * @return void
 */
public void frameOpened(EclipseFrameEvent e){
	if (!Authorization.checkKey("PRICE.LINE.MAINT")) {
		EclipseOptionPane.showAuthorizationError(this);
		closeWindow(false);
	}
	int level = Authorization.getLevel("PRICE.LINE.MAINT");
	if (level == 1) {
		setViewOnly(true);
		view_only_label.setText("View Only");
	} else if (level == 2) {
		setViewOnly(false);
		view_only_label.setText("");
	} else {
		new_button.setEnabled(true);
		setViewOnly(false);
		view_only_label.setText("");
	}
	displayGlobal();

	// Without an initial ID the user starts at the ID field, or at the new-ID prompt when
	// create_new_when_opened is set.
	if (initial_price_line != null && !initial_price_line.equals("")) {
		price_line = new PriceLine(initial_price_line);
		EDynArray rec = Tools.readRecord("PRICE.LINE.BR", initial_price_line);
		if (rec == null) {
			rec = new EDynArray();
		}
		prc_br = new PriceLineBranch(initial_price_line, rec, false, false);
		price_line_input.setValue(initial_price_line);
		if(v_only)	price_line_input.setEditable(false);

		EDynArray basis = price_line.getEField(PriceLine.BASIS);
		basis.set(1, 8, "AVG-COST");
		basis.set(1, 9, "LASTCOST");
		price_line.setField(PriceLine.BASIS, basis);
		
		display();
	} else {
		price_line_input.requestFocus();
		setIDOnly(true);
		//checking for flag
		if(create_new_when_opened){
			//open up for new item
			doNewItem();	
		}
	}
}


/** This method checks to make sure that it is "okay" to allow the screen
 * that is about to be closed to be closed.
 * Things that may hinder this are:
 * 1)Changes have been made to the screen
 * 2)User has not saved yet
 * @return boolean indicating if screen is okay to close
 */
public boolean windowCloseAllowed() {
	boolean saved = false;
	// prc_br is null before any record is loaded and after a delete, so only `changed` counts
	// then.
	if (!changed  && (prc_br==null || !prc_br.isChanged())) {
		String return_val = "";
		if (saved)
			return_val = SAVE_OK;
		return_val =
			return_val + "\u00fe" + price_line_input.getID();
		setReturnValue(return_val);
		return true;
	}
	int op =
		EclipseOptionPane.showSaveDialog("save_changes", this);

	// 6 means save and 1 means discard; any other answer, or a failed save check or save, keeps the
	// window open.
	if (op == EclipseOptionPane.YES_OPTION) {
		// A save needs both saveOK and saveData to succeed before `changed` is cleared and the
		// caller may proceed.
		if (saveOK()) {
			saved = saveData();
			if (!saved) {
				return false;
			}
			changed = false;
			return true;
		}
		return false;
	}
	// Discarding only clears `changed`. The caller then reloads or clears, which replaces what is
	// on screen.
	if (op == EclipseOptionPane.NO_OPTION) {
		changed = false;
		return true;
	}
	return false;
}


public final static String SAVE_OK="OK";

/**
 * Copies the screen into price_line, writes prc_br and then price_line through UpdateHandler, and
 * returns only price_line's result.
 */
protected boolean saveData(){
	EDynArray ums = new EDynArray();
	EDynArray dflt_um = new EDynArray();
	int pos = 1;
	for (int i = 0; i < um_table.getRowCount(); i++) {
		if (!um_table.getIDValueAt(i, 0).equals("")) {
			// UoM names are compacted, so blank rows are skipped and pos counts only named rows.
			// For UoM rows "EA", "", "BX", "" with P ticked on the BX row, UM becomes EA, BX and
			// default slot 2 is "2".
			ums.set(1, pos, um_table.getIDValueAt(i, 0));
			for (int j = 1; j <= 5; j++) {
				if (Tools.uniBoolean(um_table.getIDValueAt(i, j))) {
					// Were a column ticked on several rows, the last one would win.
					// doUMTableInputChange keeps a single tick per column.
					dflt_um.set(1, j, "" + pos);
				}
			}
			pos++;
		}
	}
	price_line.setField(PriceLine.UM, ums);
	price_line.setField(PriceLine.DEFAULT_UM, dflt_um);

	EDynArray basis = new EDynArray();
	EDynArray uom = new EDynArray();
	EDynArray currency = new EDynArray();
	EDynArray view_level = new EDynArray();
	EDynArray use_tilde = new EDynArray();
	
	for (int i = 0; i < table.getRowCount(); i++) {
		// Local basis rows are not compacted: row i is stored at position i+1, so blank rows leave
		// gaps and global codes keep pointing at the same slots.
		pos = i + 1;
		if (!table.getIDValueAt(i, 0).equals("")) {
			basis.set(1, pos, table.getIDValueAt(i, 0));
			uom.set(1, pos, table.getIDValueAt(i, 1));
			currency.set(1, pos, table.getIDValueAt(i, 2));
			view_level.set(1, pos, table.getIDValueAt(i, 3));
			use_tilde.set(1, pos, table.getIDValueAt(i, 4));
		}
	}
	price_line.setField(PriceLine.BASIS, basis);
	price_line.setField(PriceLine.DFLT_PER_UM, uom);
	price_line.setField(PriceLine.CURR_DATA, currency);
	price_line.setField(PriceLine.SEC_LEVEL, view_level);
	price_line.setField(PriceLine.USE_TILDE, use_tilde);


	// Each global row becomes a code: "21" for Land Cst, "22" for Land Avg, "" for blank, or else
	// the name's 1-based position in the BASIS just stored. For example, AVG-COST on row 7 gives
	// "8", and a name not found gives "".
	EDynArray global_basis = new EDynArray();
	pos = 1;
	for (int i = 0; i < basis_table.getRowCount(); i++) {
		String global = basis_table.getIDValueAt(i, 1);
		String basn="";
		if (global.equals("Land Cst")){
			basn="21";
		}else if(global.equals("")){
			basn="";
		}else if (global.equals("Land Avg")) {
			basn = "22";
		} else {
			// Reads back the BASIS array set a few lines above, so positions match the table rows.
			EDynArray bas = price_line.getEField(PriceLine.BASIS);
			
			int bn = Tools.locate(global, bas, 1, 0);
			if (bn > 0) {
				basn = ""+bn;
			} 
		}
		global_basis.set(1,pos,basn);
		pos++;
	}
	price_line.setField(PriceLine.GLOBAL_BASIS, global_basis);

	price_line.setField(PriceLine.DESCRIPTION, description_input.getID());
	price_line.setField(PriceLine.BUDGET_GROUP, budget_group_input.getID());
	price_line.setField(PriceLine.PDW_ITEM_1, pdw_input.getID());
	price_line.setField(PriceLine.HARMON_CODE, duty_code_input.getID());
	price_line.setField(PriceLine.MINPRICEBASIS, minPriceInput.getID());

	if(exclude_nonstock.isSelected()){
		price_line.setField(PriceLine.EXCLUDE_NONSTOCK, "1");
	}else{
		price_line.setField(PriceLine.EXCLUDE_NONSTOCK,"");
	}

	if(cost_branch.isSelected()){
		price_line.setField(PriceLine.COST_BRANCH, "1");
	}else{
		price_line.setField(PriceLine.COST_BRANCH,"");
	}

	if(cuttable_flag.isSelected()){
		price_line.setField(PriceLine.CUTTABLE, "1");
	}else{
		price_line.setField(PriceLine.CUTTABLE,"");
	}
	
	if(en_historicalPS.isSelected()){
		price_line.setField(PriceLine.PDW_ITEM_2, "1");
	}else{
		price_line.setField(PriceLine.PDW_ITEM_2,"");
	}
	
	if(requireMTRs.isSelected()) {
		price_line.setField(PriceLine.REQUIRE_MTRS, "1");	
	}else{
		price_line.setField(PriceLine.REQUIRE_MTRS,"");
	}
	
	if(rebateOrderDate.isSelected()) {
		price_line.setField(PriceLine.REBATE_ORDER_DATE, "1");	
	}else{
		price_line.setField(PriceLine.REBATE_ORDER_DATE,"");
	}

	price_line.setField(PriceLine.INV_ACCT, inv_acct_ovrd_input.getID());
	// The branch record is written first and its result is not part of the return value.
	UpdateHandler.updateRecord(this, prc_br, -1, true);
				
	price_line.updateLastRecordAccessed();
	return UpdateHandler.updateRecord(this, price_line, -1, true);
}

/**
 * Fills the screen from price_line and does nothing if none is held. The UoM list goes into
 * UOM_val first, so the local table's UoM column validates against this line's units.
 */
protected void display() {
	if (price_line == null) {
		return;
	}

	//fill in the table
	UOM_val.setDataList(price_line.getField(PriceLine.UM));
	table.revalidate();
	description_input.setValue(price_line.getField(PriceLine.DESCRIPTION));

	// Runs before the global basis column is drawn, so a cost-of-goods-sold default it fills in is
	// part of the record by then.
	checkCOGS();
	displayUMTable();
	displayTable();

	displayGlobalBasis();
	
	budget_group_input.setValue(price_line.getField(PriceLine.BUDGET_GROUP));
	duty_code_input.setValue(price_line.getField(PriceLine.HARMON_CODE));
	minPriceInput.setValue(price_line.getField(PriceLine.MINPRICEBASIS));
						
	// The PDW product shows with the first value of its PRODUCT record as description. A missing
	// record blanks the input.
	String prd_item = price_line.getField(PriceLine.PDW_ITEM_1);
	if (!prd_item.equals("")) {

		EDynArray name = Tools.readRecord("PRODUCT", prd_item, 1);
		if (name != null) {
			pdw_input.setValue(prd_item, name.get(1, 1, 1).toString());
		} else {
			pdw_input.setValue("");
		}
	} else {
		pdw_input.setValue("");
	}
	
	// Selecting one radio button deselects the other through their ButtonGroup, so only the chosen
	// side needs setting.
	if(Tools.uniBoolean(price_line.getField(PriceLine.EXCLUDE_NONSTOCK))){
		exclude_nonstock.setSelected(true);
	}else{
		include_nonstock.setSelected(true);
	}
	if(Tools.uniBoolean(price_line.getField(PriceLine.COST_BRANCH))){
		cost_branch.setSelected(true);
	}else{
		cost_branch.setSelected(false);
	}

	if(Tools.uniBoolean(price_line.getField(PriceLine.CUTTABLE))){
		cuttable_flag.setSelected(true);
	}else{
		cuttable_flag.setSelected(false);
	}

	if(Tools.uniBoolean(price_line.getField(PriceLine.PDW_ITEM_2))){
		en_historicalPS.setSelected(true);
	}else{
		en_historicalPS.setSelected(false);
	}

	if(Tools.uniBoolean(price_line.getField(PriceLine.REQUIRE_MTRS))){
		requireMTRs.setSelected(true);
	}else{
		requireMTRs.setSelected(false);
	}

	if(Tools.uniBoolean(price_line.getField(PriceLine.REBATE_ORDER_DATE))){
		rebateOrderDate.setSelected(true);
	}else{
		rebateOrderDate.setSelected(false);
	}

	String gl_id = price_line.getField(PriceLine.INV_ACCT).toString();
	// Looks up the account's description, taken from attribute 2 of the result. A null lookup
	// leaves the description empty.
	EDynArray conv_desc = Tools.convertIDS(gl_id,"TGENLED;X;3;3");
	if(conv_desc==null){
		conv_desc=new EDynArray();	
	}

	String desc = conv_desc.toString(2,1);
	inv_acct_ovrd_input.setValue(gl_id,desc);

	price_line_label.setText(price_line.getID());
	setTitle("Price Line Maintenance - " + price_line.getField(PriceLine.DESCRIPTION));
	// Enables the inputs that clearScreen limited to ID-only mode.
	setIDOnly(false);

	if(!Authorization.checkKey("OE.NSTK.PLINE.EDIT")){
		exclude_nonstock.setEnabled(false);
		include_nonstock.setEnabled(false);
	}
	setActiveID("ACTIVE_ID", getPriceLineID());
	description_input.requestFocus();
}

/**
 * Fills GLOBAL_BASIS_3 only when a cost-of-goods-sold name exists and the field is empty. It
 * stores the name's position in BASIS, or 20 plus its position in LAND_BSN, or 0. With COGS name
 * LASTCOST, seeded at position 9, it stores "9". With "Land Avg" it stores 22.
 */
private void checkCOGS() {
	//check cost of goods sold
	if (!cogs_default.toString().equals("") && price_line.getField(PriceLine.GLOBAL_BASIS_3).toString().equals("")) {
		int pos = Tools.locate(cogs_default, price_line.getField(PriceLine.BASIS), 1, 0);
		if (pos < 1) {
			pos = Tools.locate(cogs_default, LAND_BSN, 1, 0);
			if (pos > 0) {
				pos = pos + 20;
			} else {
				// A 0 is stored when the name is not found; displayGlobalBasis shows "0" as blank.
				pos = 0;
			}
		}
		price_line.setField(PriceLine.GLOBAL_BASIS_3, "" + pos);
	}	
}

private void displayTable(){
	table.clearTable(); 
	EDynArray basis = new EDynArray(price_line.getField(PriceLine.BASIS));
	EDynArray dflt_per_um = new EDynArray(price_line.getField(PriceLine.DFLT_PER_UM));
	EDynArray currency = new EDynArray(price_line.getField(PriceLine.CURR_DATA));
	EDynArray sec_vel = new EDynArray(price_line.getField(PriceLine.SEC_LEVEL));
	EDynArray tilde = new EDynArray(price_line.getField(PriceLine.USE_TILDE));


	int ct = basis.dcount(1);
	EDynArray data = new EDynArray();
	for (int i = 1; i <= ct; i++) {
		data.set(i,
			basis.get(1, i).toString()
				+ "\u00fd"
				+ dflt_per_um.get(1, i).toString()
				+ "\u00fd"
				+ currency.get(1, i).toString()
				+ "\u00fd"
				+ sec_vel.get(1, i).toString()
				+ "\u00fd"
				+ tilde.get(1,i)
				);
	}
	table.setData(data);
}

/**
 * Shows the global names in rows 1 to global_count and leaves the basis column empty for
 * displayGlobalBasis.
 */
private void displayGlobal() {
	EDynArray data = new EDynArray();
	for (int i = 1; i <= global_count; i++) {
		data.set(i, global_array.get(1,1,i).toString());
	}
	basis_table.setData(data);	
	
}

/**
 * Reverses saveData's encoding. "0" or "" gives blank, "21" and "22" give the land names, and a
 * positive number gives the local name at that BASIS position. Only column 1 of the first
 * global_count rows is written.
 */
private void displayGlobalBasis() {

	for (int k = 1; k <= global_count; k++) {
		EDynArray gb_basis = new EDynArray(price_line.getField(PriceLine.GLOBAL_BASIS));
		String basn = gb_basis.get(1, k).toString();
		String work = "";
		if (basn.equals("0") || basn.equals("")) {
			work = "";
		} else if (basn.equals("21")) {
			work = "Land Cst";
		} else if (basn.equals("22")) {
			work = "Land Avg";
		} else {
			int bas_num = Tools.uniInt(basn);
			if (bas_num > 0) {
				work = new EDynArray(price_line.getField(PriceLine.BASIS)).get(1, bas_num).toString();
			}
		}
		basis_table.setValueAtAbsolute(work, k - 1, 1, false);
	}	
}


/**
 * Shows the first four UoM names. A row is ticked in a default column when that slot holds the
 * row's 1-based position, and a blank slot counts as 1. With slots "1", "3", "", "1", "2", row 0
 * gets S, T and A, row 2 gets P, and row 1 gets I.
 */
private void displayUMTable() {
	clearUMTable();
	EDynArray um_descs = new EDynArray(price_line.getField(PriceLine.UM));
	EDynArray default_ums = new EDynArray(price_line.getField(PriceLine.DEFAULT_UM));
	for (int i = 0; i < 4; i++) {
		um_table.setValueAtAbsolute(um_descs.get(1, i + 1), i, 0, false);
		for (int j = 1; j <= 5; j++) {
			if (default_ums.get(1, j).toString().equals("")) {
				default_ums.set(1, j, "1");
			}
			if (default_ums.get(1, j).toString().equals("" + (i + 1))) {
				um_table.setValueAtAbsolute("1", i, j, false);
			}
		}
	}	
}


/**
 * A UoM name column plus five default checkbox columns S, P, T, A and I. It holds the four rows
 * clearUMTable creates, with search, save, graph and print features turned off.
 */
protected void createUMTable() {
	EclipseTableColumn[] cols = new EclipseTableColumn[6];
	cols[0] = TableColumnFactory.createInputTableColumn("UoM Desc.", null, -1, true, false, true, 12,12,12);
	cols[1] = TableColumnFactory.createCheckBoxColumn("S", true,5,5,5);
	cols[2] = TableColumnFactory.createCheckBoxColumn("P", true,5,5,5);

	cols[3] = TableColumnFactory.createCheckBoxColumn("T", true,5,5,5);
	cols[4] = TableColumnFactory.createCheckBoxColumn("A", true,5,5,5);
	cols[5] = TableColumnFactory.createCheckBoxColumn("I", true,5,5,5);
	
	um_table = new EclipseTable(cols, false, false, false);
	clearUMTable();
	um_table.setVisibleRowCount(4);
	um_table.setSearchTableEnabled(false);
	um_table.setSaveEnabled(false);
	um_table.setGraphEnabled(false);
	um_table.setPrintEnabled(false);
	
	
	um_table.addTableInputChangeListener(this);
	
	um_table.setHelpID("umTable");
	addViewOnlyComponent(um_table);
	addIDOnlyComponent(um_table);
}

/**
 * Always leaves exactly four blank rows, data positions 1 to 4.
 */
private void clearUMTable() {	
	um_table.clearTable();
	EDynArray data = new EDynArray();
	for (int i = 1; i < 5; i++) {
		data.set(i, "");
	}	
	um_table.setData(data);
}

	/**
	 * Returns the ID field's current text, which may differ from price_line's ID while a new ID is
	 * being typed.
	 */
	public String getPriceLineID() {
		return price_line_input.getID();
	}

	/**
	 * Validates global basis entries against the local basis names
	 * or basis numbers.
	 */
	private class BasisValidation extends DataValidation {
		/**
		 * Starts with empty lists; setDataList refills them on each validation.
		 */
		public BasisValidation() {
			super(new EDynArray(), new EDynArray());
		}
		/**
		 * A blank entry outside help is accepted with empty data. A number from 1 to 9 is replaced
		 * by the local basis name on that row and rejected when that row is blank; above 9 is an
		 * error. Any other text must match a current local name or one of the land names.
		 */
		public int validate(
			InputField field,
			Object word,
			boolean help,
			String validation_mode) {
			String value = word.toString();

			if (!help && value.equals("")) {
				//allow the validation what to do with this event
				fireAllData(field, new EDynArray());
				return 0;
			}
			int basis_num = Tools.uniInt(word);

			if (basis_num > 0) {
				if (basis_num > 9){
					String message = "You cannot specify a basis number hier than 9!";
					ContentPane parent = field.getContentPane();
					EclipseOptionPane.showErrorMessage("invalidBasis", parent, message);
					return 1;
				}				
				String basis_name = getBasisName(basis_num);
				if (basis_name.equals("")) {
					return 1;
				}
				// Supplies the resolved name as both parts of the data, so typing "8" on a freshly
				// seeded line fills in AVG-COST.
				fireAllData(field, new EDynArray(basis_name + "\u00fe" + basis_name));
				return 0;
			}			
			setDataList();
			return super.validate(field, word, help, validation_mode);
		}
		private String getBasisName(int basis_num) {
			int row = basis_num - 1;
			// A number beyond the local table's row count gives "", which validate rejects.
			if (row >= 0 && row < PriceLineMaintenance.this.table.getRowCount()) {
				return PriceLineMaintenance.this.table.getIDValueAt(basis_num - 1, 0);
			} else {
				return "";
			}
		}
		/**
		 * Rebuilt on each validation so names just typed into the local table count. The two land
		 * names are always appended after the local names.
		 */
		private void setDataList() {
			EDynArray valid_basn = new EDynArray();
			for (int i = 0; i < PriceLineMaintenance.this.table.getRowCount(); i++) {
				if (!PriceLineMaintenance.this.table.getIDValueAt(i, 0).equals("")){
					valid_basn.set(1, -1, PriceLineMaintenance.this.table.getIDValueAt(i, 0));
					}
			}
			valid_basn.set(1, -1, "Land Cst");
			valid_basn.set(1, -1, "Land Avg");
			setDataList(valid_basn, valid_basn);
		}
	}
	/**
	 * Opens the minimum GP % maintenance.
	 */
	private void doGP() {
		// Passes the branch companion. An "OK" result marks the screen changed.
		MinimumGPMaint blah = new MinimumGPMaint(prc_br, price_line.getEField(PriceLine.DESCRIPTION),view_only);
		String result = EclipseWindowController.showDialog(this, blah, true);
		if (result.equals("OK")) {
			changed = true;
		}
	}
/**
 * Opens the warranty setup.
 */
private void doWarranty() {
	// The warranty dialog gets only the price line ID, and its result does not touch `changed`.
	PriceLineMaintenanceJSWarranty blah = new PriceLineMaintenanceJSWarranty(price_line.getID());
	EclipseWindowController.showDialog(this, blah, true,true);
}

	/**
	 * After a save, discard or no-change check, clears the screen and repeats getNewID until it
	 * gives an ID or null. A "" result means an error was already shown. On null the ID field is
	 * reopened for typing and the method ends.
	 */
	private void doNewItem(){
		boolean runReturned = false;

		if (!windowCloseAllowed()) {
			return;
		}
		clearScreen();
		String id;
		
		boolean ok = false;
		do {
			id = getNewID();
			if (id == null) {
				price_line_input.setEditable(!view_only);
				price_line_input.requestFocus();
				runReturned = true;
				return;
			}
			if (!id.equals("")) {
				ok = true;
			}
		} while (!ok);

		
		if (!runReturned) {
			// The ID field is locked, so editing it cannot load another record over the unsaved
			// new one. `changed` is set so leaving prompts a save.
			price_line_input.setEditable(false);
			price_line_input.setValue(price_line.getID());
			display();		
			setTitle("Price Line Maintenance - New Price Line Creation");
			new_item_label.setText("New Item");
			changed = true;
		}
	}

	private void doRanking() {
		EclipseWindowController.showDialog(this, new PriceLineViewLastRank(price_line.getID(), price_line.getField(PriceLine.DESCRIPTION)), false);		
	}

	/**
	 * Opens the tax exception groups.
	 */
	private void doTax() {
		// The dialog receives price_line itself; an "OK" result marks the screen changed.
		TaxExemptGroup tg = new TaxExemptGroup(price_line,view_only);
		tg.setWindowTitle("Price Line Tax Exception Groups");
		String ret_val =
			EclipseWindowController.showDialog(this, tg, true);
		if (ret_val.equals("OK")) {
			changed = true;
		}
	}
	/**
	 * This method gets called when the "Product Zones" menu item is
	 * clicked on in the "Edit" menu.
	 */
	private void doZone() {
		// Keeps the original zones string to compare with the dialog's data. Zones are stored only
		// when the data differs and the dialog returns OK.
		String s = new String(price_line.getField(PriceLine.PRODUCT_ZONE)); 
		MultipleInputDialog d = new MultipleInputDialog("zones", "Product Zones", new Validation("C:VALID.PRD.ZONES", "MCU"), 6, 20);
		d.setViewOnly(view_only);
		d.setTableData(new EDynArray(Tools.raise(price_line.getField(PriceLine.PRODUCT_ZONE))));
		String ret_op = d.showDialog(this);
		String dat = d.getData().toString();
		if(!s.equals(dat)) {		
			if (ret_op.equals("OK")) {
				price_line.setField(PriceLine.PRODUCT_ZONE, dat);
				changed = true;
			}
		}
	}
	/**
	 * Opens the product external references.
	 */
	private void doRef() {
		ProductXRefMaint blah = new ProductXRefMaint(price_line,view_only);
		String s = new String(price_line.getField(PriceLine.XFER_DATA));
		// The change is detected by comparing XFER_DATA before and after the dialog, not by the
		// dialog's result.
		EclipseWindowController.showDialog(this, blah, true);
		//check for changed
		if (!s.equals(price_line.getField(PriceLine.XFER_DATA)))
			changed = true;
	}

	/**
	 * This method gets called when the "Points" menu item is
	 * clicked on in the "Edit" menu.
	 */
	private void doPoint() {
		// Nothing sets `changed` here. windowCloseAllowed also checks prc_br.isChanged(), and the
		// dialog was given prc_br.
		PointMaintenance blah =
			new PointMaintenance("Price Line", prc_br, price_line.getField(PriceLine.POINT_CACL),view_only);
		EclipseWindowController.showDialog(this, blah, true);
	}

	private void doReturnMessageTask() {
		TextAreaDialog dialog =
			new TextAreaDialog(
				"returnPolicy",
				"Price Line Return Policy Message - "
					+ price_line.getField(PriceLine.DESCRIPTION),
				8,
				40,
				v_only, true, true);
		// The message is stored and the screen marked changed only on OK with text that differs
		// from the stored message.
		dialog.setID(price_line.getField(PriceLine.RETURN_MSG));
		String s = EclipseWindowController.showDialog(this, dialog, true);
		if (s.equals("OK")) {
			if (!price_line.getField(PriceLine.RETURN_MSG).equals(dialog.getID())) {
				price_line.setField(PriceLine.RETURN_MSG, dialog.getID());
				changed = true;
			}
		}
	}


	private void doNotes() {
		TextAreaDialog dialog =
			new TextAreaDialog(
				"lineNotes",
				"Price Line Notes - "
					+ price_line.getField(PriceLine.DESCRIPTION),
				8,
				40,
				v_only, true, true);
		// Allows an empty result, so notes can be cleared. Storing follows the same
		// OK-and-different rule as the return message.
		dialog.setBlankAllowed(true);
		dialog.setID(price_line.getField(PriceLine.NOTES));
		String s = EclipseWindowController.showDialog(this, dialog, true);
		if (s.equals("OK")) {
			if (!price_line.getField(PriceLine.NOTES).equals(dialog.getID())) {
				price_line.setField(PriceLine.NOTES, dialog.getID());
				changed = true;
			}
		}
		
	}
	
	private void doBranch() {
		BranchAccessMaint blah = new BranchAccessMaint(price_line, view_only);		
		// Any non-empty result, not only "OK", marks the screen changed.
		String ret_op = EclipseWindowController.showDialog(this, blah, true);	
		if (!ret_op.equals("")) {
			changed = true;
		}	
	}
	
	
	private void doBranchDataTask() {
		PriceLineBranchMaintenance maint =
			new PriceLineBranchMaintenance(prc_br, view_only, price_line.getField(PriceLine.DESCRIPTION));
		// Works on prc_br, whose own change flag windowCloseAllowed checks.
		EclipseWindowController.showDialog(this, maint, true);
	}

	/**
	 * This method gets called when the "Delete" menu item is
	 * clicked on in the "File" menu.
	 */
	private void doDelete() {
		int op =
			EclipseOptionPane.showConfirmDialog(
				"deleteSure",
				this,
				"Are you sure you want to delete this price line?",
				getTitle(),
				EclipseOptionPane.YES_NO_OPTION);
		if (op != EclipseOptionPane.YES_OPTION) {
			return;
		}
		EclipseSubroutine sub = new EclipseSubroutine("GET.LINE.PROD", 2);
		sub.setArg(1, price_line.getID());
		try {
			sub.call();
			String recs = sub.getArg(0);
			if (!recs.equals("")) {
				int ct = new EDynArray(recs).dcount();
				EclipseOptionPane.showErrorMessage(
					"productReassigned",
					this,
					"There are " + ct + " product records assigned to this price line");
			} else {
				//There are no products so it is okay to delete
				UpdateHandler.deleteRecord(this, price_line, -1, true, null);
				// Dropping both records means windowCloseAllowed skips the branch check and
				// getNewID offers no prototype.
				price_line = null;
				prc_br = null;
				clearScreen();
			}
		} catch (Exception ex) {
			// A failed subroutine call is only logged; the user sees no message and nothing is
			// deleted.
			LOGGER.error("Failed to complete subroutine call to GET.LINE.IDS.", ex);
		}
	}

	/**
	 * Validates and saves the current price line.
	 */
	private void doSave() {
		// saveData runs only when saveOK passes. Only a successful write clears `changed` and the
		// New Item label.
		boolean runOK = saveOK();			
			
		if (runOK) { 	
			runOK = saveData();
		}
		if (runOK) {
			changed = false;
			setTitle("Price Line Maintenance - " + price_line.getField(PriceLine.DESCRIPTION));			
			new_item_label.setText("");
		}			
	}
	
	/**
	 * Clears the screen for the next price line.
	 */
	private void doNextItem() {
		// The screen clears only if pending changes were saved or discarded.
		if (windowCloseAllowed())
			clearScreen();
	}

 /**
  * Handles changes made in the UoM table: keeps each default
  * column on a single row and rejects duplicate units of measure.
  * @param e TableInputChangeEvent with source, row column and new value for this input
  */

protected void doUMTableInputChange(TableInputChangeEvent e) {
	int col = e.getColumn();
	int row = e.getRow();
	String new_id = e.getNewID();
	// Ticking a default column on a row with no UoM name is undone with a beep. Otherwise the same
	// column is cleared on every other row, keeping one default per column. Unticking needs no
	// extra step.
	if (col > 0) {
		if (Tools.uniBoolean( new_id)) {
			if (um_table.getIDValueAt(row, 0).equals("")) {
				Toolkit.getDefaultToolkit().beep();
				um_table.setValueAtAbsolute("", row, col, false);
				return;
			}
			for (int i = 0; i < um_table.getRowCount(); i++) {
				if (i != row) {
					um_table.setValueAtAbsolute("", i, col, false);
				}
			}
		}
	}
	
	// Clearing a UoM name also clears that row's defaults. A duplicate name restores the old value
	// and stops before `changed` is set.
	if (col == 0) {
		if (new_id.trim().equals("")) {
			//reset defaults as well!
			for (int i = 1; i <= 5; i++) {
				//reset it to false
				um_table.setValueAtAbsolute("", row, i, false);
			}
		}
		EDynArray valid_list=new EDynArray();
		for (int i = 0; i < um_table.getRowCount(); i++) {
			// The list takes every row's name, blanks included, and becomes UOM_val's data so the
			// local UoM column follows the current units.
			valid_list.set(1,-1,um_table.getIDValueAt(i, 0));
			if (i != row && !new_id.equals("") && new_id.equals(um_table.getIDValueAt(i, 0))) {
				showError("Duplicate Unit of Measure is not allowed");
				
				um_table.setValueAtAbsolute(e.getOldID(), row, col, true);
				um_table.requestFocus();
				um_table.selectCellAt(row, col);
				return;
			}
		}
		UOM_val.setDataList(valid_list);
	}
	changed = true;
}

/**
 * This method acts as a listener for the table's input
 * change action.
 * @param e TableInputChangeEvent with source, row, column, old value and new value for this event.
 */
public void inputValueChanged(TableInputChangeEvent e) {
	if (e.getSource().equals(um_table.getModel())) {
		doUMTableInputChange(e);
		return;
	}
	int col = e.getColumn();
	int row = e.getRow();
	String new_id = e.getNewID();
	String oldID = e.getOldID();

	EDynArray dflt_per_qty = new EDynArray(price_line.getField(PriceLine.DFLT_PER_QTY));
	EDynArray dflt_per_um = new EDynArray(price_line.getField(PriceLine.DFLT_PER_UM));
	EDynArray currency = new EDynArray(price_line.getField(PriceLine.CURR_DATA));
	EDynArray basis = new EDynArray(price_line.getField(PriceLine.BASIS));
	if (col == 0) {
		// Names starting with STRGC, in any case, are refused and the old value restored.
		if (new_id.toUpperCase().startsWith("STRGC")) {
			showError("Basis Prefix '" + new_id + "' Reserved for Strategic Pricing!");
			
			table.setValueAtAbsolute(oldID, row, col, false);
			table.requestFocus();
			table.selectCellAt(row, col);
			return;
		}
		// A non-blank name matching another row's name is refused the same way.
		if (!new_id.equals("")) {
		int ct = table.getRowCount();
			for (int i = 0; i < ct; i++) {
				if (row != i
					&& new_id.equals(table.getIDValueAt(i, 0))) {
					showError("Duplicate basis name is not allowed");
					table.setValueAtAbsolute(oldID, row, col, false);
					table.requestFocus();
					table.selectCellAt(row, col);
					return;
				}
			}
		}
		
		//update this
		basis.set(1, row + 1, new_id);
		// A row without a UoM gets the first UoM row's name as a default.
		if (table.getValueAtAbsolute(row, 1).equals("")) {
			table.setValueAtAbsolute(um_table.getIDValueAt(0, 0), row, 1, false);
		}
		
		
		// Clearing a name also blanks the row's UoM, currency and view level cells.
		if (new_id.trim().equals("")) {
			// remove all of these values
			dflt_per_qty.set(1, row + 1, "");
			dflt_per_um.set(1, row + 1, "");
			currency.set(1, row + 1, "");
			table.setValueAtAbsolute("", row, 1, false);
			table.setValueAtAbsolute("", row, 2, false);
			table.setValueAtAbsolute("", row, 3, false);
		} else {
			//check cost of goods sold
			if (!cogs_default.toString().equals("") && cogs_default.toString().equals(new_id)) {
				price_line.setField(PriceLine.BASIS, basis);
				displayGlobalBasis();
			}
		}
		
	if (!cogs_default.toString().equals("")
			&& cogs_default.toString().equals(new_id)
			//only set this if new price line
			&& (price_line.getValue().toInt(10, 3) == 0)) {
			// Puts the cost-of-goods-sold name into global row index 2, the row saveOK requires.
			basis_table.setValueAtAbsolute(cogs_default, 2, 1, true);
		}
	// Global rows pointing to the old name follow the rename. Clearing the name blanks those rows.
	if (!oldID.equals("")) {
				int ct = basis_table.getRowCount();
				for (int i = 0; i < ct; i++) {
					if (oldID.equals(basis_table.getIDValueAt(i, 1))) {
						basis_table.setValueAtAbsolute(new_id,i,1);
					}
				}
		}		
	}
	changed = true;
}

	


	
/**
 * Decides cell editability for the table it was built for. In the local table, column 0 of the
 * AVG-COST and LASTCOST rows is locked, so those names cannot be changed. Every other cell is
 * allowed here.
 */
public class EditabilityListener implements EditabilityVerifier{

	private EclipseTable src;	
	public EditabilityListener(EclipseTable src){
		this.src=src;
	}
	
	public boolean verifyEditability(int row, int col) {
		if (src.equals(table)){
			if ((table.getIDValueAt(row,0).equals("AVG-COST")||table.getIDValueAt(row,0).equals("LASTCOST"))&&(col==0)){
				return false;
			}
		}

			return true;
	}
}
}
