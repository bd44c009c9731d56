/*
 * Runs an order-entry window that creates a new nonstock product or recalls an existing one, lets
 * the user edit its description, UPC, price and buy lines, unit of measure, pricing basis, formula
 * and codes, and saves it against the current order through subroutine calls. The constructors
 * only store the order, product ID and line; initContent builds the fields and panels, and
 * frameOpened then runs doInitialize, which checks authorization, reads keys and defaults, and
 * recalls a product or a PDW entry before the view-only state is set. Field and table edits come
 * back through the listener methods, which dispatch to per-field handlers that keep the product,
 * the Data array and the flags changed_flag, price_changed and no_reprice_flag in step. Save, the
 * maintenance menus and window close all go through verifyProductData and then doUpdateData, and
 * windowCloseAllowed leaves the product ID and description in return_id for the caller.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseOptionPaneForceChangeInitial;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.PriceLine;
import com.obnedor.files.Product;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputFieldPreservesSearch;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.PriceSheetMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.maintenance.product.UMTable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Implements its own editability verifier for the global basis table, its own field and table
 * change listener, and its own menu action handler, so every UI event returns to this one instance
 * and its shared flags.
 */
public class OENonstockEntry extends ContentPane implements EditabilityVerifier, InputChangeListener, TableInputChangeListener, ActionListener {
	
	/**
	 * Working product record; it is replaced on recall, on a new item, when a buy-line template is
	 * loaded and after each GET.PRD call, and after every update it is rebuilt from its ID.
	 */
	protected Product product;
	/**
	 * Keyed by the int constants at the end of the class; the whole array goes to the update
	 * subroutine as argument 4.
	 */
	protected Data data;
	protected Ledger order;
	/**
	 * Handed back through getReturnValue; windowCloseAllowed resets it to empty and fills it with
	 * product ID and description only when the product is valid and saved or unchanged.
	 */
	protected String return_id;
	/**
	 * Read from argument 8 of OE.NONSTOCK.GET.DATA and passed as argument 3 to both GET.PRD and
	 * SET.PRC.
	 */
	protected String price_branch;
	protected String stock_branch;
	protected String price_id;
	/**
	 * Default unit of measure from argument 13 of OE.NONSTOCK.GET.DATA; doNewItem falls back to
	 * the price line record when it is empty.
	 */
	protected String dflt_uom;
	/**
	 * Index type from argument 14 of OE.NONSTOCK.GET.DATA, written into a new product that has no
	 * template.
	 */
	protected String dflt_index;
	/**
	 * Read from arguments 14 and 13 of the GET.PRD call.
	 */
	protected String disp_cost;
	protected String disp_list;
	/**
	 * Sent to GET.PRD as argument 30 and to the update as argument 3, then replaced by the value
	 * the update returns in that slot.
	 */
	protected String ldid;
	/**
	 * Read from argument 32 of GET.PRD and joined into price_id as product ID, a tilde, then
	 * sheet.
	 */
	protected String price_sheet;

	public OENonstockEntry(Ledger current_order, String product_id, String ldid) {
		this(current_order, product_id, ldid, 0);
	}

	/**
	 * Only stores state; fields do not exist until initContent, and nothing is loaded until
	 * frameOpened runs doInitialize.
	 */
	public OENonstockEntry(Ledger current_order, String product_id, String ldid, int line) {
		super("NonStock Product Entry");
		data = new Data();
		order = current_order;
		this.ldid = ldid;
		valid_product = false;
		changed_flag = false;
		abort_allowed = true;
		// Marks the window as one that should not close while its required data is unvalidated.
		setNoWindowCloseIfUnvalidated(true);
		// A null product ID is stored as empty, which doInitialize later reads as a new product.
		data.setField(PRODUCT_ID, (product_id == null) ? "" : product_id);
		data.setField(QSIGN, "" + order.getQSign());
		oe_line = line;
		setImplementsTaskQueues(true);
	}

	/**
	 * Takes elements 1 to 4 of the array as SKU, brand, UPC and description. The product ID is
	 * left empty, so doInitialize marks the product new, and frameOpened then starts a new item
	 * with the Kyklo description.
	 */
	public OENonstockEntry(Ledger current_order, EDynArray kykloData) {
		this(current_order, "", "", 0);

		kykloSKU = kykloData.get(1).toString();
		kykloBrand = kykloData.get(2).toString();
		kykloUPC = kykloData.get(3).toString();
		kykloDesc = kykloData.get(4).toString();
	}	

	/**
	 * Returns early when no SKU is held, which also keeps it off the two Kyklo labels, since
	 * createPanels creates them only when a SKU is present at build time.
	 */
	private void resetKyklo() {
		if (kykloSKU == null || kykloSKU.isEmpty()) 
			return;

		kykloSKU = "";
		kykloBrand = "";
		kykloUPC = "";
		kykloDesc = "";
		kykloSKULabel.setText("");
		kykloBrandLabel.setText("");
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		// Runs first because it sets the authorization levels, the defaults and the product that
		// the price line check below reads through PRODUCT_ID.
		doInitialize();
		doCheckNonStockPriceLine();
		// With Kyklo data the window creates its new item at once and locks the product search so
		// no other product can be chosen.
		if(kykloSKU != null && !kykloSKU.isEmpty()) {
			doNewItem(kykloDesc);
			item_input.setEnabled(false);
		}
	}

	/**
	 * Reads attribute 22 of the PRICE.LINE record for the product's price line; a true value means
	 * that line is excluded from nonstock editing. A PDW product may pick another line when the
	 * PDW.NSTK.PL.CHNG control record is not empty; in every other case the user gets a warning
	 * and the window turns view-only.
	 */
	private void doCheckNonStockPriceLine() {
		Product prodData = new Product(this.data.getField(PRODUCT_ID));
		String priceLine = prodData.getField(Product.PRICE_LINE);
		EDynArray excludePlineFromNs = Tools.readRecord("PRICE.LINE", priceLine, 22);
		String allowPlChange = Tools.readControlRecord("PDW.NSTK.PL.CHNG").toString();
		if(excludePlineFromNs != null && excludePlineFromNs.toBoolean()){
			String msg = "Price Line " + priceLine + " has been excluded From Editing in Nonstock Entry.";
			// pdw_selected is set only by recallPDWProduct, so the change offer applies to PDW
			// products alone.
			if(!allowPlChange.equals("") && pdw_selected){
				msg += "\u00feChange the Price Line? ";
				int ret = EclipseOptionPane.showConfirmDialog("credit_prompt", this, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION);
				if(ret == EclipseOptionPane.YES_OPTION) {
					// Prompts with the same order-scoped price line validation the form uses and
					// leaves the loop once a PRICE.LINE record is read for the entered line; an
					// empty entry makes the window view-only instead.
					do{
						EDynArray excludeNewPlineFromNs = new EDynArray();
						String priceLineValidation = "S:VERF.PLNE.ID," + order.getID() + "," + order.getGen();
						EDynArray data = EclipseOptionPane.showInputDialog("SelectPriceLine", this, "Price Line : ", new Validation(priceLineValidation, "MCU"),
								priceLine);
						if(data.equals("")){
							setViewOnly(true);
							return;
						}		
						excludeNewPlineFromNs = Tools.readRecord("PRICE.LINE", data.toString(), 22);
						if(excludeNewPlineFromNs!=null)
							return;
					}while(true);
				}else{
					setViewOnly(true);
				}
			}
			else{
				EclipseOptionPane.showWarningMessage("price Line",this, msg);
				setViewOnly(true);
			}
		}
	}

	/**
	 * A null argument means the value comes from the product record; doBuyLineInput passes all
	 * nulls after loading a template. The method marks the product valid, fills every field,
	 * reloads the UOM table, and finishes through setPriceLine and doSetPrice so the basis list,
	 * unit data and global prices follow the shown price line.
	 */
	protected void displayData(String per_uom, String per_qty, String price_basis, String formula, String gl_desc) {
		valid_product = true;
		desc_input.setID(product.getField(Product.DESCRIPTION).toString());
		upc_input.setValue(product.getField(Product.PRIMARY_UPC));
		price_line_input.setValue(product.getField(Product.PRICE_LINE));
		buy_line_input.setValue(product.getField(Product.BUY_LINE));
		keywordInput.setValue(product.getField(Product.KEYWORDS).toString()); 
		slctcodeInput.setValue(product.getField(Product.SELECT_CODE));

		if (per_uom != null) {
			// When per-unit pairs are required, a new product starts on the first listed unit and
			// its paired quantity rather than the given unit.
			if (new_pn && umvals_req) {
				per_uom_input.setValue(umvalid.get(1, 1));
				per_qty_input.setValue(umpervalid.get(1, 1));
			} else {
				per_uom_input.setValue(per_uom);
			}
		} else {
			String perUm = product.getField(Product.PER_UM);
			// With no per unit on the product and no required list, the fields fall back to ea and
			// 1. A per_qty argument or the product's PER_QTY below then sets the quantity field
			// again.
			if(perUm == null || perUm.equals("")) {
				if (umvals_req) {
					per_uom_input.setValue(umvalid.get(1, 1));
					per_qty_input.setValue(umpervalid.get(1, 1));
				} else {
					perUm = "ea";
					per_uom_input.setValue("ea");
					per_qty_input.setValue("1");
				}
			} else {
				per_uom_input.setValue(perUm);
			}
		}

		if (per_qty != null) {
			per_qty_input.setID(per_qty);
		} else {
			per_qty_input.setValue(product.getField(Product.PER_QTY));
		}

		if (price_basis != null) {
			basis_input.setValue(price_basis);
		}
		if (formula != null) {
			formula_input.setValue(formula);
		}
		if (gl_desc != null && !gl_desc.equals("")) {
			gl_type_input.setValue(gl_desc);
		} else {
			// Finds the product's GL code in gl_codes and shows the description at the same
			// position; if the code is the third entry, the third entry of gl_descs is shown, and
			// an unknown code leaves the field unchanged.
			String gl_code = product.getField(Product.GL_TYPE);
			int pos = Tools.locate(gl_code, gl_codes, 1, 1);
			if (pos > 0) {
				gl_desc = gl_descs.get(1, pos).toString();
				gl_type_input.setValue(gl_desc);
			}
		}
		matrixTypeInput.setValue(product.getField(Product.MATRIX_TYPE));
		uom_table.setData(product);
		item_label.setText(data.getField(PRODUCT_ID));

		// Without a price line there is no basis list to validate against, so the basis field is
		// made read-only.
		if (!(price_line_input.getID()).equals("")) {
			setPriceLine(new PriceLine((price_line_input.getID())));
		} else {
			basis_input.setEditable(false);
		}
		doSetPrice();
	}

	/**
	 * Builds three bands: the product search row on top, the description with a field grid and the
	 * UOM table in the middle, and the global basis table with the status bar at the bottom.
	 * Fields must exist first, so createInputFields runs before any layout.
	 */
	protected void createPanels() {
		createInputFields();
		setLayout(new java.awt.BorderLayout());

		JPanel top_panel = new JPanel(new java.awt.BorderLayout(5, 5));
		JPanel center_panel = new JPanel(new java.awt.BorderLayout(0, 5));
		EclipseStatusBar status_bar = new EclipseStatusBar();

		top_panel.add(new JLabel("Product Search"), java.awt.BorderLayout.WEST);
		top_panel.add(item_input, java.awt.BorderLayout.CENTER);
		top_panel.add(new JSeparator(JSeparator.HORIZONTAL), java.awt.BorderLayout.SOUTH);
		top_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		JPanel lower_center = new JPanel(new java.awt.BorderLayout(5, 0));
		JPanel input_panel = new JPanel(new GridBagLayout());
		JPanel global_panel = createCostPanel();

		GridBagConstraints gc = new GridBagConstraints();
		// define insets object that will be assigned to the GridBagConstraints
		gc.insets = new Insets(2, 0, 0, 5);
		gc.gridx = 0;
		// A gridy of -1 is GridBagConstraints.RELATIVE, so each add drops to the next row and the
		// labels stack down column 0.
		gc.gridy = -1;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.gridheight = 1;
		gc.gridwidth = 2;

		/*** ------- column 1 ------- ***/

		input_panel.add(Tools.createLabel("UPC #", 'P', upc_input), gc);
		input_panel.add(new JLabel("Price Line"), gc);
		input_panel.add(new JLabel("Buy Line"), gc);
		input_panel.add(new JLabel("Per UOM"), gc);
		input_panel.add(new JLabel("Price Base"), gc);
		input_panel.add(new JLabel("Formula"), gc);
		input_panel.add(new JLabel("G/L Type"), gc);
		input_panel.add(new JLabel("Matrix Type"), gc);
		input_panel.add(new JLabel("Keyword"), gc);
		input_panel.add(new JLabel("Select Code"), gc);

		/*** ------- column 2 ------- ***/
		gc.gridx = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1;
		gc.gridwidth = 3;

		// create Insets to be my second GridBagConstraint
		Insets input_insets = new Insets(2, 0, 0, 0);
		gc.insets = input_insets;

		// Inputs are added in the same order as the labels so each one lands on its label's row;
		// reordering either list would misalign them.
		input_panel.add(upc_input, gc);
		input_panel.add(price_line_input, gc);
		input_panel.add(buy_line_input, gc);

		// Per UOM spans one column so the Per Qty label and field can sit beside it in columns 3
		// and 4 of that row.
		gc.gridwidth = 1;
		input_panel.add(per_uom_input, gc);

		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 3;
		gc.insets = new Insets(2, 5, 0, 5);
		input_panel.add(new JLabel("Per Qty"), gc);

		gc.insets = input_insets;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 4;
		gc.weightx = 1;
		input_panel.add(per_qty_input, gc);

		// The remaining inputs return to column 2 and span three columns, matching the labels from
		// Price Base down.
		gc.gridx = 2;
		gc.gridwidth = 3;
		input_panel.add(basis_input, gc);
		input_panel.add(formula_input, gc);
		input_panel.add(gl_type_input, gc);
		input_panel.add(matrixTypeInput, gc);
		input_panel.add(keywordInput, gc);
		input_panel.add(slctcodeInput, gc);

		// The required icon beside the UOM table marks it as required without a text label.
		JPanel uom_panel = new JPanel(new java.awt.BorderLayout());
		JLabel reqd_label = new JLabel("");
		reqd_label.setIcon(InputField.getRequiredIcon(-1));
		reqd_label.setToolTipText("Required Field");
		uom_panel.add(reqd_label, java.awt.BorderLayout.WEST);
		uom_panel.add(uom_table, java.awt.BorderLayout.EAST);
		lower_center.add(input_panel, java.awt.BorderLayout.CENTER);
		lower_center.add(uom_panel, java.awt.BorderLayout.EAST);

		JPanel top_center = new JPanel(new java.awt.BorderLayout());
		top_center.add(desc_input, java.awt.BorderLayout.CENTER);
		top_center.setBorder(BorderFactory.createTitledBorder("Product Description"));
		center_panel.add(top_center, java.awt.BorderLayout.CENTER);
		center_panel.add(lower_center, java.awt.BorderLayout.SOUTH);
		center_panel.setBorder(BorderFactory.createEmptyBorder(2, 5, 5, 5));

		item_label = new JLabel();
		view_only_label = new JLabel();
		new_item_label = new JLabel();
		// The numbers look like widths for each status bar cell, and the last argument is a weight
		// given to the cells that may stretch.
		status_bar.add("Product : ", item_label, 18);
		status_bar.add("", view_only_label, 8);
		status_bar.add("", new_item_label, 8, 1.0);
		// Shows red text that recallPDWProduct sets when the user's PDW level allows no editing.
		pdwEditLabel = new JLabel();
		pdwEditLabel.setForeground(Color.RED);
		status_bar.add("", pdwEditLabel, 10, 1.0);

		// kyklo
		if(kykloSKU != null && !kykloSKU.isEmpty()) {
			kykloSKULabel = new JLabel();
			kykloSKULabel.setText("Kyklo SKU: " + kykloSKU);
			kykloBrandLabel = new JLabel();
			kykloBrandLabel.setText("Kyklo Brand: " + kykloBrand);
			status_bar.add("", kykloSKULabel, 18);
			status_bar.add("", kykloBrandLabel, 18);
		}
		JPanel way_bottom_panel = new JPanel(new java.awt.BorderLayout());
		way_bottom_panel.add(global_panel, java.awt.BorderLayout.CENTER);
		way_bottom_panel.add(status_bar, java.awt.BorderLayout.SOUTH);

		add(top_panel, java.awt.BorderLayout.NORTH);
		add(center_panel, java.awt.BorderLayout.CENTER);
		add(way_bottom_panel, java.awt.BorderLayout.SOUTH);
		// Runs after every component is added, so it can see all of them.
		installUserDefinedRequiredAbility();
	}

	/**
	 * Reads control records that decide which fields are required and how they validate, builds
	 * each input, and registers this instance as the listener for all of them. In VAL.UM.PERS,
	 * value 2 is the list of allowed units and value 1 the parallel list of per quantities;
	 * choosing the second unit, for instance, sets the per quantity to the second entry, and the
	 * reverse.
	 */
	protected void createInputFields() {
		EDynArray umvals = Tools.readControlRecord("VAL.UM.PERS");
		if (umvals == null)
			umvals = new EDynArray();
		// A missing or empty VAL.UM.PERS record leaves the unit field free text with no paired
		// quantity rule.
		umvals_req = (umvals.dcount(1) > 0);
		if (umvals_req) {
			umvalid = umvals.get(2);
			umpervalid = umvals.get(1);
			per_uom_input = new InputField("uom", new DataValidation(umvalid, umvalid), -1, true);
		} else {
			per_uom_input = new InputField("uom", null, 2, true);
		}
		per_qty_input = new NumberInput("per", 0);
		basis_validation = new DataValidation("");
		gl_validation = new DataValidation("");
		// The item search validates products; doItemInput treats the literal result NEW NONSTOCK
		// ITEM as a request to create one.
		ProductValidation val = new ProductValidation("NEW NONSTOCK");
		val.setOrderInformation(order, "", "");
		desc_input = new TextAreaInput("desc input", 3, 35);
		item_input = new InputFieldPreservesSearch("item input", val, -1, false, desc_input);
		item_input.setAsInitialIDField(true);
		addRequiredField(desc_input, "Description is a required field");

		upc_input = new InputField("upc input", null, 20, true);

		// The price line validation carries the order ID and generation, the same string used when
		// doCheckNonStockPriceLine asks for a new line.
		String priceLineValidation = "S:VERF.PLNE.ID," + order.getID() + "," + order.getGen();
		price_line_input = new InputField("price line", new Validation(priceLineValidation, "MCU"), 12, true);
		addRequiredField(price_line_input, "Price Line is a required field");
		buy_line_input = new InputField("buy line", new Validation("S:VERF.BLNE.ID,NoSuper", "MCU"), 12, true);
		addRequiredField(buy_line_input, "Buy Line is a required field");

		addRequiredField(per_uom_input, "Unit of Measure is a required field");
		basis_input = new InputField("basis", basis_validation, 12, true);
		addRequiredField(basis_input, "Basis is a required field");

		formula_input = new InputField("formula", null, 12, true);
		gl_type_input = new InputField("gl", gl_validation, 20, true);
		EDynArray mtypes = Tools.readControlRecord("PRD.MATRIX.TYPES");
		if (mtypes == null) {
			mtypes = new EDynArray();
		}
		// Matrix type is required only when PRD.MATRIX.TYPES lists entries; otherwise the field is
		// read-only and is kept out of the view-only set.
		boolean matrix_type_required = (mtypes.dcount(1) > 0);
		matrixTypeInput = new InputField("matrixType", new DataValidation(mtypes, mtypes), -1, true);
		keywordInput = new InputField("nonKeyword", null, 35, true);
		slctcodeInput = new InputField("slctcode", new ControlValidation("VALID.PRD.SELECT"), 21, true);
		if (matrix_type_required) {
			addRequiredField(matrixTypeInput, "Matrix Type is a required field");
		} else {
			matrixTypeInput.setEditable(false);
		}
		EDynArray gl_types = Tools.readControlRecord("GL.PRODUCT.TYPE");
		if (gl_types == null) {
			gl_types = new EDynArray();
		} else if (gl_types.dcount(1) == 1) {
			default_new_gl = gl_types.get(2, 1).toString();
		}
		// The GL field is required whenever value 2 of the record has any entries.
		if (Tools.dcount(gl_types.get(2), '\u00fd') > 0)
			addRequiredField(gl_type_input, "G/L code is a required field");

		// This second NumberInput is the instance that the required check, the listeners and the
		// layout in createPanels all use.
		per_qty_input = new NumberInput("per", 0);
		addRequiredField(per_qty_input, "Quantity is a required field");
		item_input.setPreferredWidth(30);
		upc_input.setPreferredWidth(20);
		
		item_input.addInputChangeListener(this);
		desc_input.addInputChangeListener(this);
		upc_input.addInputChangeListener(this);
		price_line_input.addInputChangeListener(this);
		buy_line_input.addInputChangeListener(this);
		per_uom_input.addInputChangeListener(this);
		basis_input.addInputChangeListener(this);
		formula_input.addInputChangeListener(this);
		gl_type_input.addInputChangeListener(this);
		gl_type_input.addInputChangeListener(this);
		matrixTypeInput.addInputChangeListener(this);
		per_qty_input.addInputChangeListener(this);
		keywordInput.addInputChangeListener(this);
		slctcodeInput.addInputChangeListener(this);
		// The view-only set is also what pdwDisableFields walks when a PDW user may not edit.
		addViewOnlyComponent(item_input);
		addViewOnlyComponent(desc_input);
		addViewOnlyComponent(upc_input);
		addViewOnlyComponent(price_line_input);
		addViewOnlyComponent(buy_line_input);
		addViewOnlyComponent(per_uom_input);
		addViewOnlyComponent(basis_input);
		addViewOnlyComponent(formula_input);
		addViewOnlyComponent(gl_type_input);
		if (matrix_type_required) {
			addViewOnlyComponent(matrixTypeInput);
		}
		addViewOnlyComponent(per_qty_input);
		addViewOnlyComponent(keywordInput);
		addViewOnlyComponent(slctcodeInput);
		addIDOnlyComponent(desc_input);
		uom_table = new UMTable();
		// Columns 0 and 1 hold the unit and its quantity and need the OE.NSTK.UM.EDIT key; later
		// columns open only when the row already has a unit in column 0. For example, a row whose
		// column 0 is blank cannot be edited in column 3 whatever the key.
		uom_table.getTable().setEditabilityVerifier(new EditabilityVerifier() {
			@Override
			public boolean verifyEditability(int row, int col) {
				if ((col == 0 || col == 1) && !um_edit_ok)
					return false;
				if (col > 1 && uom_table.getTable().getValueAt(row, 0).toString().trim().equals(""))
					return false;
				return true;
			}

		});
		addViewOnlyComponent(uom_table.getTable());
		addIDOnlyComponent(uom_table.getTable());
		// Any change in this table sets changed_flag but, being the UOM model, not price_changed.
		uom_table.getTable().addTableInputChangeListener(this);
	}

	/**
	 * Builds the global basis table with basis name, editable three-decimal value, a hidden column
	 * and currency; editability per row comes from verifyEditability on this class.
	 */
	protected JPanel createCostPanel() {
		// doSetPrice loads the table from the array that SET.PRC returns, and doUpdateData reads
		// it back whole, so the column count has to match that data.
		EclipseTableColumn[] tablecolumns = new EclipseTableColumn[4];
		tablecolumns[0] = TableColumnFactory.createReadOnlyColumn("Global Basis", false, 25);
		tablecolumns[1] = TableColumnFactory.createNumberColumn("Basis Value", 3, 3, true, -1);
		tablecolumns[2] = TableColumnFactory.createReadOnlyColumn("", false, 25);
		tablecolumns[2].hide(); // We still need the price field in this object.
		tablecolumns[3] = TableColumnFactory.createReadOnlyColumn("Currency", false, 6);
		global_basis_table = new EclipseTable(tablecolumns, false);
		JPanel table_panel = new JPanel(new java.awt.BorderLayout());
		table_panel.add(global_basis_table.getScrollContainer());

		JLabel l = new JLabel("Global Basis Information");
		l.setDisplayedMnemonic('G');
		l.setLabelFor(global_basis_table);
		LabelBorder lb = new LabelBorder(table_panel, l, 2);
		table_panel.setBorder(lb);
		// Shows four rows before the scroll bar appears.
		global_basis_table.setVisibleRowCount(4);
		global_basis_table.addTableInputChangeListener(this);
		addViewOnlyComponent(global_basis_table);
		global_basis_table.setEditabilityVerifier(this);
		global_basis_table.addTableInputChangeListener(this);
		return table_panel;
	}

	/**
	 * Called lazily from getExternalMenus. The maintenance items start disabled until
	 * setProductMenus or setPDWMenus runs, and they are fetched by index 0 and 1, so the order
	 * they are added in matters.
	 */
	private void createMenus() {
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F', this, this);
		// New Item does not force the focused field to validate first, so a user can leave an
		// incomplete field to start over.
		menus[0].addItem("New Item", KeyEvent.VK_N, KeyEvent.VK_N, this, true, false).setVerifyInputWhenFocusTarget(
				false);
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		menus[1] = new EMenu("Edit", 'E', this, this);
		menus[1].addItem("Product Maintenance", KeyEvent.VK_M, 0, this);
		prod_maint_menu = (EMenuItem) menus[1].getItem(0);
		prod_maint_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_MASK));
		prod_maint_menu.setEnabled(false);
		addViewOnlyComponent(prod_maint_menu);
		menus[1].addItem("Price Sheet Maintenance", KeyEvent.VK_P, 1, this);
		price_maint_menu = (EMenuItem) menus[1].getItem(1);
		price_maint_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
		price_maint_menu.setEnabled(false);
		addViewOnlyComponent(price_maint_menu);

	}

	/**
	 * Turns the maintenance menus on only when the window is editable and the product is valid,
	 * and the product is new or the NONSTOCK level is at least 2. An existing product at level 2
	 * or 3 gets price sheet maintenance only; level 4 or a new product gets both. For example,
	 * level 3 on a recalled product enables price but not product maintenance.
	 */
	protected void setProductMenus() {
		if (view_only_label.getText().equals("") && valid_product && (new_pn || level >= 2)) {
			if (level < 4 && !new_pn) {
				price_maint_menu.setEnabled(true);
				prod_maint_menu.setEnabled(false);
			} else {
				price_maint_menu.setEnabled(true);
				prod_maint_menu.setEnabled(true);
			}
		} else {
			price_maint_menu.setEnabled(false);
			prod_maint_menu.setEnabled(false);
		}

	}

	/**
	 * PDW rules ignore valid_product: level 2 gives product maintenance only, level 3 or more
	 * gives both, and 1 or less, or a view-only window, gives neither.
	 */
	protected void setPDWMenus() {

		if (view_only_label.getText().equals("") && pdw_level > 1) {
			if (pdw_level >= 3) {
				price_maint_menu.setEnabled(true);
				prod_maint_menu.setEnabled(true);
			} else {
				price_maint_menu.setEnabled(false);
				prod_maint_menu.setEnabled(true);
			}
		} else {
			price_maint_menu.setEnabled(false);
			prod_maint_menu.setEnabled(false);
		}

	}

	@Override
	public void initContent() {
		createPanels();
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		// Menus are built on first request, after the window's content exists.
		if (menus == null)
			createMenus();
		return menus;
	}

	/**
	 * Decides whether the window may close and what it returns. With no product it closes with an
	 * empty result; an unchanged valid product returns ID and description. A changed product is
	 * checked first: Cancel keeps the window open, Abort closes it with an empty result, and
	 * Update asks to save, where Yes saves and returns ID and description, No closes without
	 * saving and any other answer stays open.
	 */
	@Override
	public boolean windowCloseAllowed() {
		boolean close_allowed = true;
		return_id = "";
		if (product == null)
			return true;
		if (valid_product && (changed_flag || product.isChanged())) {
			// check if it is ok to close the window
			String result = verifyProductData(true);
			// An Abort result matches neither branch, so close_allowed stays true and return_id
			// stays empty.
			if (result.equals("Cancel")) {
				close_allowed = false;
			} else if (result.equals("Update")) {
				close_allowed = false;
				int ans = EclipseOptionPane.showSaveDialog("nonstock save", this);
				switch (ans) {
				case EclipseOptionPane.NO_OPTION:
					return_id = "";
					close_allowed = true;
					break;
				case EclipseOptionPane.YES_OPTION:
					// A rule-based required check that fails keeps the window open without saving.
					if (!checkRequiredFieldsByRule())
						return false;
					doUpdateData(true);
					// The result is a two-value array of product ID then description, taken from
					// Data after the save filled them.
					EDynArray returnValue = new EDynArray();
					returnValue.append(data.getField(PRODUCT_ID));
					returnValue.append(data.getField(PRODUCT_DESCRIPTION));
					return_id = returnValue.toString();
					close_allowed = true;
					break;
				default:
					break;
				}
			}
		} else if (!changed_flag && !product.isChanged() && valid_product) {
			EDynArray returnValue = new EDynArray();
			returnValue.append(data.getField(PRODUCT_ID));
			returnValue.append(data.getField(PRODUCT_DESCRIPTION));
			return_id = returnValue.toString();
		}
		return close_allowed;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Commands are matched on the exact menu item text, so renaming an item in createMenus
		// needs the same change here.
		String cmd = evt.getActionCommand();
		if (cmd.equals("New Item")) {
			// Clears Kyklo data first so doNewItem does not copy a previous SKU, brand and UPC
			// onto the new product.
			resetKyklo();
			doNewItem("");
		} else if (cmd.equals("Save"))
			doSave();
		else if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Product Maintenance")) {
			doProductMaint();
		} else if (cmd.equals("Price Sheet Maintenance")) {
			doPriceSheetMaint();
		}

	}

	/**
	 * Routes field edits to their handlers. Edits to description, UPC and GL type leave
	 * no_reprice_flag as it is, so on their own they do not force a reprice on the next save;
	 * every other field clears it.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource().equals(item_input)) {
			doItemInput(evt);
		} else {
			if (!(evt.getSource().equals(desc_input) || evt.getSource().equals(upc_input) 
					|| evt.getSource().equals(gl_type_input))) {
				no_reprice_flag = false;
			}
			if (evt.getSource().equals(upc_input)) {
				doUPCInput(evt);
			} else if (evt.getSource().equals(price_line_input)) {
				doPriceLineInput(evt);
			} else if (evt.getSource().equals(buy_line_input)) {
				doBuyLineInput(evt);
			} else if (evt.getSource().equals(basis_input)) {
				doBasisInput(evt);
			} else if (evt.getSource().equals(formula_input)) {
				doFormulaInput(evt);
			} else if (evt.getSource().equals(per_uom_input)) {
				doPerUomInput(evt);
			} else if (evt.getSource().equals(per_qty_input)) {
				doPerUomQtyInput(evt);
			}
			changed_flag = true;
		}
	}

	/**
	 * Reads return_id, which windowCloseAllowed sets; it is true only when the window returned a
	 * product and that product is new or had its prices edited.
	 */
	public boolean shouldCheckGP() {
		return ((new_nonstock_created || price_changed) && !return_id.equals(""));
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		Object src = evt.getSource();
		// Edits in any table other than the UOM table, which leaves the global basis table, mark
		// the prices as changed so the next save reprices.
		if (!src.equals(uom_table.getModel())) {
			price_changed = true;
		}
		changed_flag = true;
	}

	@Override
	public void setViewOnly(boolean view_only) {
		if (view_only) {
			view_only_label.setText("View Only");
			view_only_label.setForeground(Color.red);
		} else {
			view_only_label.setText("");
		}
		// The UOM table is told separately, then the base class applies the state to the
		// registered components.
		uom_table.setViewOnly(view_only);
		super.setViewOnly(view_only);
	}

	@Override
	public String getReturnValue() {
		return return_id;
	}

	/**
	 * Row 0 of the global basis table is always editable; other rows need a PDW level above 2 for
	 * PDW products or a NONSTOCK level of 3 or more otherwise, and a new product skips the check.
	 * For example, NONSTOCK level 2 on an existing product allows row 0 only.
	 */
	@Override
	public boolean verifyEditability(int row, int col) {
		boolean level_ok = false;
		if (pdw_selected) {
			level_ok = pdw_level > 2;
		} else {
			level_ok = (level >= 3);
		}
		if (!level_ok && row >= 1 && !new_pn) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns Cancel to keep editing, Abort to drop changes, or Update when the data may be saved.
	 * It checks the required fields, then a description of at least three characters and matching
	 * unit and quantity rows, and, only when exiting, a missing formula for PDW users of level 3
	 * or more.
	 */
	protected String verifyProductData(boolean exiting) {

		// check for any missing required fields
		int op = checkRequiredFields("", 4, new String[] { "Edit", "Abort Changes" }, new char[] { 'E', 'A' }, 0);
		// A non-negative result is the option the user picked from the missing-field dialog: 0 for
		// Edit, anything else for Abort Changes.
		if (op >= 0) {
			// unsuccessful if not press_ok
			if (op == 0) {
				// Low-level PDW users had their fields disabled, so the first incomplete one is
				// made editable again before focus moves to it.
				if (pdw_level <= 1 && pdw_selected)// if any required fields are
													// missing
				{ // enable the missing fields that they can enter the required
					// data
					InputField field = getIncompleteRequiredField();
					if (field != null) {
						field.setEditable(true);
						field.requestFocus();
					}
				}
				return "Cancel";
			} else
				return "Abort";
		}
		// check for valid number of UM's
		boolean exit_ok = true;
		String exit_err_msg = "";
		Component field_to_focus = null;
		if (desc_input.getID().trim().length() >= 3) {
			int edit_row = uom_table.getTable().getEditingRow();
			int edit_col = uom_table.getTable().getEditingColumn();
			// Ends any open cell edit so the value being typed is in the table data before the
			// units and quantities are read.
			if (edit_row >= 0 && edit_col >= 0) {
				uom_table.getTable().getCellEditor(edit_row, edit_col).stopCellEditing();
			}
			EDynArray qtys = uom_table.getUMQtys();
			EDynArray values = uom_table.getUMValues();
			String value;
			int qty;
			// Walks up to the longer of the two lists so a unit without a quantity, or the
			// reverse, is still found. For example, units EA,CS with quantities 1 reach position 2
			// with CS and 0, report that all units need a quantity, and select row 1, column 1.
			int ct = Math.max(qtys.dcount(1), values.dcount(1));
			for (int j = 1; j <= ct; j++) {
				value = values.get(1, j).toString();
				qty = Tools.uniInt(qtys.get(1, j));
				if (!value.equals("") && qty == 0) {
					exit_ok = false;
					exit_err_msg = "All Units of Measure must have a quantity.";
					uom_table.getTable().changeSelection(j - 1, 1, false, false);
					field_to_focus = uom_table;
					break;
				} else if (value.equals("") && qty != 0) {
					exit_ok = false;
					exit_err_msg = "All Units of Measure must be defined.";
					uom_table.getTable().changeSelection(j - 1, 0, false, false);
					field_to_focus = uom_table;
					break;
				}
			}
		} else {
			exit_ok = false;
			exit_err_msg = "Insufficient description entered.";
			field_to_focus = desc_input;
		}
		final Component focus_to = field_to_focus;

		if (!exit_ok) {
			// The Edit or Abort choice is offered only while abort_allowed holds, which
			// doUpdateData clears after the first save; after that only an error is shown.
			if (exiting && abort_allowed) {
				int ans = EclipseOptionPane.showOptionDialog("Abort_Changes", this, exit_err_msg, this.getTitle(),
						EclipseOptionPane.QUESTION_MESSAGE, new String[] { "Edit", "Abort Changes" }, new char[] { 'E',
								'A' }, 0);
				if (ans == 1)
					return "Abort";
				if (pdw_level <= 1 && pdw_selected)
					setComponentEnabled(focus_to, true);
				focus_to.requestFocus();
			} else {
				EclipseOptionPane.showErrorMessage("Invalid_Product_Data", this, exit_err_msg);
				if (pdw_level <= 1 && pdw_selected)
					setComponentEnabled(focus_to, true);
				focus_to.requestFocus();
			}
			return "Cancel";
		}

		// check for valid price formula on exit
		if (exiting) {
			String formula = formula_input.getID();
			// An empty formula needs confirmation only for PDW products at level 3 or more; OK
			// accepts the default and Cancel returns focus to the formula.
			if (formula.equals("") && pdw_level >= 3 && pdw_selected) {
				String message = "You have not specified a price formula so \nthe default sell matrix formula will be used.";
				int ans = EclipseOptionPane.showConfirmDialog("No_Price_Formula", this, message, this.getTitle(),
						EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				if (ans == EclipseOptionPane.OK_OPTION) {
					return "Update";
				}
				formula_input.requestFocus();
				return "Cancel";
			}
		}
		// all checks cleared
		return "Update";
	}

	/**
	 * Loads a product picked from PDW data: sets pdw_selected so doNewItem keeps PRODUCT_ID on the
	 * new number, creates the item, then asks GET.PRD with the IDW UPC to fill it. PDW level 1 or
	 * less disables every registered field and shows the no-edit label, level 2 locks only the
	 * global basis table, and higher levels make the window editable.
	 */
	private void recallPDWProduct() {
		changed_flag = true;
		pdw_selected = true;
		resetKyklo();
		boolean success = doNewItem("");
		// Puts the new product's ID back into Data after doNewItem.
		data.setField(PRODUCT_ID, product.getID());
		if (success) {
			doGetPNInformation(true);
		}
		// The search field shows only the first value of the description.
		item_input.setDisplayString(new EDynArray(product.getField(Product.DESCRIPTION)).get(1, 1).toString());
		setIDEnabled();
		if (pdw_level <= 1) {
			pdwDisableFields();
			pdwEditLabel.setText("No PDW Edit Allowed");
		} else if (pdw_level <= 2) {
			global_basis_table.setEditable(false);
		} else {
			setViewOnly(false);
		}
		setPDWMenus();
	}

	/**
	 * Applies a price line: its basis list feeds the basis validation, and its default and allowed
	 * units go into the product and the UOM table. Blank basis entries are removed from the end
	 * toward the front so a deletion never shifts a position not yet visited; for A, blank, C,
	 * position 2 is removed, leaving A,C. An empty basis field takes the first remaining entry.
	 */
	protected void setPriceLine(PriceLine pline_rec) {
		EDynArray valid_basis = new EDynArray(pline_rec.getField(PriceLine.BASIS));
		basis_list = new EDynArray(valid_basis);
		int basis_count = valid_basis.dcount(1);
		for (int basis_pos = basis_count; basis_pos > 0; basis_pos--) {
			if (valid_basis.get(1, basis_pos).toString().trim().equals("")) {
				valid_basis.delete(1, basis_pos);
			}
		}
		basis_validation.setDataList(valid_basis.toString());
		if (basis_input.getID().equals("")) {
			basis_input.setValue(valid_basis.get(1, 1));
		}
		EDynArray pline_dflt_ums = pline_rec.getEField(PriceLine.DEFAULT_UM);
		EDynArray pline_ums = pline_rec.getEField(PriceLine.UM);
		product.setField(Product.PRICE_LINE, pline_rec.getID());
		product.setPriceLineData(pline_dflt_ums, pline_ums);
		uom_table.setData(product);
	}

	public String getLDID() {
		return ldid;
	}

	private void pdwDisableFields() {
		// Walks the keys of the view-only map, skipping null entries.
		if (view_only_components != null && view_only_components.size() > 0) {
			Component[] comps = view_only_components.keySet().toArray(new Component[0]);
			for (Component comp : comps) {
				if (comp != null) {
					setComponentEnabled(comp, false);
				}
			}
		}

	}

	/**
	 * Types are tested in this order and the first match wins; fields, text components and tables
	 * are made read-only rather than disabled, so their content stays visible, while any other
	 * component is disabled.
	 */
	private void setComponentEnabled(Component comp, boolean value) {
		if (comp instanceof InputField) {
			((InputField) comp).setEditable(value);
		} else if (comp instanceof JTextComponent) {
			((JTextComponent) comp).setEditable(value);
		} else if (comp instanceof EclipseTable) {
			((EclipseTable) comp).setEditable(value);
		} else if (comp instanceof Component) {
			comp.setEnabled(value);
		}
	}

	// //Nested class////////////////////////////////////////////////

	protected class Data {
		/**
		 * One top-level position per key constant; doUpdateData fills the positions and the whole
		 * array goes to the update subroutine.
		 */
		protected EDynArray data = new EDynArray();

		public Data() {
			super();
		}

		@Override
		public String toString() {
			return data.toString();
		}

		/**
		 * PRICES_ARRAY is stored through Tools.lower and getField restores it with Tools.raise, so
		 * the two must stay paired; for other keys the value is stored with toString and must not
		 * be null.
		 */
		public void setField(int key, Object value) {
			String temp;
			if (key == PRICES_ARRAY) {
				temp = Tools.lower(value);
			} else {
				temp = value.toString();
			}
			data.set(key, temp);
		}

		public String getField(int key) {
			String value = data.get(key).toString();
			if (key == PRICES_ARRAY) {
				return Tools.raise(value);
			} else {
				return value;
			}
		}

	}

	// /////////////////////End Nested Class/////////////////////////////

	protected void doSetDefaultInfo() {
		// Calls OE.NONSTOCK.GET.DATA with order ID, generation and product ID, then reads the
		// returned product ID, IDW UPC, GL code and description lists, branches, default buy line,
		// price line and procure group, default unit and index, and three equality flags. A
		// returned product ID is recalled as a product; otherwise a non-empty IDW UPC is recalled
		// from PDW data. The recall runs outside the try, so a failed call recalls nothing.
		boolean recallProd = false;
		boolean recallPDW = false;
		String pn = "";
		try {
			OESubroutine subr = new OESubroutine(order.getID(), "OE.NONSTOCK.GET.DATA", 18);
			subr.setArg(0, order.getID());
			subr.setArg(1, "" + order.getGen());
			subr.setArg(2, data.getField(PRODUCT_ID));
			subr.call();
			data.setField(PRODUCT_ID, subr.getArg(2));
			data.setField(IDW_UPC, subr.getArg(5));
			gl_codes = new EDynArray(subr.getArg(6));
			gl_descs = new EDynArray(subr.getArg(7));
			price_branch = subr.getArg(8);
			stock_branch = subr.getArg(9);
			dflt_uom = subr.getArg(13);
			dflt_index = subr.getArg(14);
			data.setField(DEFAULT_BUY_LINE, subr.getArg(10));
			data.setField(DEFAULT_PRICE_LINE, subr.getArg(11));
			data.setField(DEFAULT_PROCURE_GROUP, subr.getArg(12));
			data.setField(PL_EQUALS_BL, subr.getArg(15));
			data.setField(PG_EQUALS_BL, subr.getArg(16));
			data.setField(PG_EQUALS_BG, subr.getArg(17));
			// The GL field accepts only the descriptions returned here.
			gl_validation.setDataList(gl_descs);
			pn = data.getField(PRODUCT_ID);
			if (!pn.equals("")) {
				recallProd = true;
			} else if (!data.getField(IDW_UPC).equals("")) {
				recallPDW = true;
			}
		} catch (Exception e) {
			String msg = "There was an error calling OE.NONSTOCK.GET.DATA";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		if (recallProd) {

			doRecallProduct(pn);
		} else if (recallPDW) {

			recallPDWProduct();
		}
	}

	/**
	 * Calls JAVA.OE.NONSTOCK.GET.PRD for the current product and reads back display values, unit
	 * data, basis list, formula, GL description, the product record and branch data, then shows
	 * them. If argument 35 reports an invalid price or buy line, the user is asked once for a
	 * replacement, the answer is kept, and the call runs again. It returns false when a
	 * replacement is refused or the call reports an error, which closes the window.
	 */
	protected boolean doGetPNInformation(boolean pass_pdw) {
		String per_uom = "";
		String per_qty = "";
		String price_basis = "";
		String formula = "";
		String gl_desc = "";
		String error_message = "";
		boolean update_lines = false;
		EDynArray priceLineInfo = new EDynArray();

		try {
			OESubroutine subr = new OESubroutine(order, "JAVA.OE.NONSTOCK.GET.PRD", 36);
			subr.setArg(0, order.getID());
			subr.setArg(1, "" + order.getQSign());
			subr.setArg(2, "" + order.getGen());
			subr.setArg(3, "" + price_branch);
			// Only with pass_pdw is the IDW UPC sent; doProductMaint passes false after editing an
			// existing product.
			if (pass_pdw) {
				subr.setArg(4, data.getField(IDW_UPC));
			}
			subr.setArg(5, data.getField(PRODUCT_ID));
			// Flags a new product to the subroutine.
			subr.setArg(6, new_pn ? "1" : "");
			subr.setArg(7, gl_codes);
			subr.setArg(8, gl_descs);
			subr.setArg(30, ldid);

			// Answers given earlier are sent on the first call, so a line already corrected is not
			// reported as invalid again.
			if (!priceLine_response.equals("")) {
				priceLineInfo.set(1, 1, "PRICE.LINE");
				priceLineInfo.set(1, 2, priceLine_response);
				subr.setArg(35, priceLineInfo);
			}

			if (!buyLine_response.equals("")) {
				priceLineInfo.set(1, 3, "BUY.LINE");
				priceLineInfo.set(1, 4, buyLine_response);
				subr.setArg(35, priceLineInfo);
			}

			subr.call();
			priceLineInfo.setValue(subr.getArg(35));

			// Value 1 of argument 35 then holds INVALID.PRICE.LINE in position 1 and the rejected
			// line in position 2; the same slots return holding the replacement.
			if (priceLineInfo.toString(1, 1).equals("INVALID.PRICE.LINE")) {
				
				String prc = "";
				if (priceLine_response.equals("")) {
					String oldPriceLine = priceLineInfo.toString(1, 2);
					InputField field = new InputField("priceLine", new Validation("F:PRICE.LINE", "MCU"), -1, false);
					field.setPreferredWidth(15);
					String msg = "Price Line " + oldPriceLine + " is invalid. Please enter a price line";	
					EclipseOptionPane.showInputDialog("pricelinehelp", this, msg, field, "Price Line");					
					prc = field.getID();
					if(prc.equals("")) {
						error_message = "Invalid Price Line: " + oldPriceLine;
						return false;
					} else {
						priceLine_response = prc;
					}
				} else {
					// A line entered earlier is reused without asking again.
					prc = priceLine_response;
				}
				priceLineInfo.set(1, 1, "PRICE.LINE");
				priceLineInfo.set(1, 2, prc);
				update_lines = true;
			}

			if (priceLineInfo.toString(1, 3).equals("INVALID.BUY.LINE")) {
				String buy = "";
				if (buyLine_response.equals("")) {
					String oldBuyLine = priceLineInfo.toString(1, 4);
					InputField field = new InputField("buyLine", new Validation("F:BUY.LINE", "MCU"), -1, false);
					field.setPreferredWidth(15);
					String msg = "Buy Line " + oldBuyLine + " is invalid. Please enter a buy line";
					EclipseOptionPane.showInputDialog("buylinehelp", this, msg, field, "Price Line");					
					buy = field.getID();
					if(buy.equals("")) {
						error_message = "Invalid Buy Line: " + oldBuyLine;
						return false;
					} else {
						buyLine_response = buy;
					}
				} else {
					buy = buyLine_response;
				}
				priceLineInfo.set(1, 3, "BUY.LINE");
				priceLineInfo.set(1, 4, buy);
				update_lines = true;
			}

			// The second call runs only when a line was replaced, so the values read below come
			// from a call that saw the corrections.
			if (update_lines) {
				subr.setArg(35, priceLineInfo);
				subr.call();
			}

			disp_list = subr.getArg(13);
			disp_cost = subr.getArg(14);
			EDynArray val_basis = new EDynArray(subr.getArg(18));
			per_uom = subr.getArg(19);
			per_qty = subr.getArg(20);
			price_basis = subr.getArg(22);
			formula = subr.getArg(23);
			gl_desc = subr.getArg(25);
			error_message = subr.getArg(26);
			basis_list = new EDynArray(subr.getArg(27));
			basis_validation.setDataList(val_basis);

			// During doNewItem, PRODUCT_ID briefly names the template product and new_nonstock_pn
			// holds the new number, so the record read from the template is keyed by the new
			// number.
			if (!new_nonstock_pn.equals("")) {
				product = new Product(new_nonstock_pn, new EDynArray(subr.getArg(31)));
			} else {
				product = new Product(data.getField(PRODUCT_ID), new EDynArray(subr.getArg(31)));
			}

			price_sheet = subr.getArg(32);
			pdw_prod_price = new EDynArray(subr.getArg(33));
			prodBrData = new EDynArray(subr.getArg(34));
		} catch (Exception e) {
			String msg = "There was an error getting nonstock product information";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		// An error from the host is shown and the window closes at once, without the usual close
		// checks.
		if (!error_message.equals("")) {
			EclipseOptionPane.showErrorMessage("Nonstock_Error", this, error_message, "NonStock Product Entry");
			closeWindow(false); // force immediate close
			return false;
		}
		displayData(per_uom, per_qty, price_basis, formula, gl_desc);
		return true;
	}

	/**
	 * Calls OE.NONSTOCK.SET.PRC with product, price line, the order's price date, branch, the
	 * new-product flag and PDW prices, and loads argument 4 into the global basis table. The
	 * finally block always clears and reloads the table, so after a failed call it shows an empty
	 * array.
	 */
	protected void doSetPrice() {
		EDynArray prcs = new EDynArray();
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("OE.NONSTOCK.SET.PRC", 10);
			sbr.setArg(0, product.getID());
			sbr.setArg(1, price_line_input.getID());
			sbr.setArg(2, order.getField(Ledger.PRICE_DATE));
			sbr.setArg(3, "" + price_branch);
			sbr.setArg(8, new_nonstock_created);

			// PDW prices are sent only for a product with an IDW UPC and a price array from
			// GET.PRD.
			if (!data.getField(IDW_UPC).equals("") && pdw_prod_price != null) {
				sbr.setArg(9, pdw_prod_price);
			} else {
				sbr.setArg(9, "");
			}

			sbr.call();
			prcs.setValue(sbr.getArg(4));
		} catch (Exception ue) {
			String msg = "There was an error calling OE.NONSTOCK.SET.PRC";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ue);
			LOGGER.error(msg, ue, addlInfo);
			return;
		} finally {
			global_basis_table.clearTable();
			global_basis_table.setData(prcs);
		}
	}

	/**
	 * Recalls an existing product: loads it, checks its price line, makes the window view-only
	 * when its status is 1, fills the fields from GET.PRD, and locks the search on the product's
	 * ID and description. Menu state is refreshed last, after the view-only state is known.
	 */
	protected void doRecallProduct(String pn) {

		product = new Product(pn);
		valid_product = true;
		data.setField(PRODUCT_ID, pn);
		doCheckNonStockPriceLine();
		if (product.getField(Product.STATUS).toString().equals("1")) {
			setViewOnly(true);
		}
		if (valid_product) {
			doGetPNInformation(true);
			// The price ID joins the product ID and price sheet with a tilde, for example 1234~5.
			price_id = pn + "~" + price_sheet;

			try {
				// The search field is disabled on the Swing event thread, and this thread waits
				// for it before setting the ID.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						item_input.setEnabled(false);
					}
				});
			} catch (Exception e) {
				LOGGER.error("exception from invokeAndWait", e);
			}
			item_input.setID(pn);
			item_input.setDisplayString(new EDynArray(product.getField(Product.DESCRIPTION)).get(1, 1).toString());
			setIDEnabled();
		}
		setProductMenus();
	}

	/**
	 * Without the NONSTOCK key, only a product ID starting with IDW together with the
	 * PDW.NONSTOCK.ENTRY key lets the window open; otherwise an authorization error closes it. It
	 * then calls OE.GET.KEYS, where a non-empty argument 3 makes the window view-only, and reads
	 * the unit edit key and both levels. An empty product ID marks a new product.
	 */
	private void doInitialize() {
		String v_only = "";
		boolean close_ok = false;
		try {
			boolean view_ok = Authorization.checkKey("NONSTOCK");
			if (!view_ok && (!data.getField(PRODUCT_ID).startsWith("IDW") || !Authorization.checkKey("PDW.NONSTOCK.ENTRY"))) {
				EclipseOptionPane.showAuthorizationError(this);
				close_ok = true;

			} else {
				EclipseSubroutine sbr = new OESubroutine(order, "OE.GET.KEYS", 7);
				sbr.setArg(0, order.getID());
				sbr.setArg(1, "" + order.getGen());
				// Tells OE.GET.KEYS whether the order item is new, as 1 or 0.
				if (order.isNewItem()) {
					sbr.setArg(2, "1");
				} else {
					sbr.setArg(2, "0");
				}
				sbr.setArg(3, "");
				sbr.call();
				v_only = sbr.getArg(3);
				um_edit_ok = Authorization.checkKey("OE.NSTK.UM.EDIT");
				level = Authorization.getLevel("NONSTOCK");
				pdw_level = Authorization.getLevel("PDW.NONSTOCK.ENTRY");
				new_pn = false;
				if (data.getField(PRODUCT_ID).equals("")) {
					new_pn = true;
				}
			}
		} catch (Exception ue) {
			String msg = "There was an error calling OE.GET.KEYS";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ue);
			LOGGER.error(msg, ue, addlInfo);
		}

		if (!close_ok) {
			// Set default information before setting view mode
			doSetDefaultInfo();
			// A new product is view-only only when the order or the keys say so; an existing one
			// also needs a level of at least 2, or above 1 for PDW, to stay editable. For example,
			// NONSTOCK level 1 on a recalled product opens view-only.
			if (pdw_selected)
				setViewOnly(order.isViewOnly() || !v_only.equals("") || (pdw_level <= 1 && !new_pn));
			else
				setViewOnly(order.isViewOnly() || !v_only.equals("") || (level < 2 && !new_pn));
			// A window with no valid product stays in ID-only mode so the user must pick one
			// first.
			if (valid_product) {
				setIDEnabled();
			} else {
				setIDOnly(true);
			}
			// A new product starts in the search field; an existing one starts on the UPC.
			if (new_pn) {
				item_input.requestFocus();
			} else {
				upc_input.requestFocus();
			}
		} else {
			closeWindow();
		}
	}

	/**
	 * Existing products enter ID-only mode unless the level allows editing IDs: a PDW level above
	 * 1 for PDW products, or a NONSTOCK level above 3 otherwise. New products never do. For
	 * example, level 3 on a recalled product turns ID-only mode on.
	 */
	protected void setIDEnabled() {
		boolean level_ok = false;
		if (pdw_selected)
			level_ok = pdw_level > 1;
		else
			level_ok = (level > 3);
		if (!level_ok && !new_pn) {
			setIDOnly(true);
		} else {
			setIDOnly(false);
		}
	}

	/**
	 * Takes a new number from NEXT.PN and builds a product for it. If the buy line's attribute 7
	 * or the DFLT.NS.PRODUCT control record names a numeric product, that product is copied and
	 * GET.PRD fills the rest; otherwise status 2 and the default lines, procure group, index and
	 * quantity are set. It then adds description, creation stamps and Kyklo data, marks the item
	 * new and shows it. The result reflects only the GET.PRD outcome; an empty number shows an
	 * error and closes the window.
	 */
	@SuppressWarnings("unused")
	public boolean doNewItem(String desc) {
		boolean update_display = false;
		boolean close_window = false;
		boolean success = true;
		boolean gotPNInfo = false;

		String pn = Tools.getNewID("NEXT.PN", "", "", "PRODUCT", true);
		data.setField(PRODUCT_ID, pn);
		EDynArray dflt_ns_prod = new EDynArray();
		if (!pn.equals("")) {
			data.setField(NEW_PRODUCT, "1");
			product = new Product(pn, new EDynArray(""));

			product.setField(Product.BUY_LINE, data.getField(DEFAULT_BUY_LINE));
			EDynArray bltst = Tools.readRecord("BUY.LINE", product.getField(Product.BUY_LINE));
			// Value 1 of buy line attribute 7 is the template product; when it is empty the
			// control record is used instead.
			if (bltst != null)
				dflt_ns_prod = bltst.get(7, 1);
			if (dflt_ns_prod.toString().equals("")) {
				dflt_ns_prod = Tools.readControlRecord("DFLT.NS.PRODUCT");
			}
			// The template must read as true and be numeric, so a blank or non-numeric entry takes
			// the plain default path.
			if (dflt_ns_prod.toBoolean() && Tools.isNumeric(dflt_ns_prod.toString())) {
				Product dflt_info = new Product(dflt_ns_prod.toString());
				product.setValue(product.getID(), dflt_info.getValue(), true, false);
				product.setField(Product.KEYWORDS, "");// Reset as keywords
														// shouldn't be set
				if (!pdw_selected) {
					data.setField(PRODUCT_ID, dflt_ns_prod);
					new_nonstock_pn = pn;
				}
				gotPNInfo = doGetPNInformation(true);
				success = gotPNInfo;
				if (!pdw_selected) {
					data.setField(PRODUCT_ID, pn);
					new_nonstock_pn = "";
				}
			} else {
				product.setField(Product.STATUS, "2");
				product.setField(Product.PRICE_LINE, data.getField(DEFAULT_PRICE_LINE));
				product.setField(Product.BUY_LINE, data.getField(DEFAULT_BUY_LINE));
				product.setField(Product.PROCURE_GROUP, data.getField(DEFAULT_PROCURE_GROUP));
				product.setField(Product.INDEX_TYPE, dflt_index);
				product.setField(Product.UOM_QTY, "1");
			}
			// The given description always replaces the template's, including an empty one from
			// New Item.
			product.setField(Product.DESCRIPTION, desc);

			product.setField(Product.DATE_CREATED, ToolsDateTime.getHostDate());
			product.setField(Product.TIME_CREATED, ToolsDateTime.getHostTime());
			product.setField(Product.USER_CREATED, EclipseSession.getUserID());

			if(kykloSKU != null && !kykloSKU.isEmpty()) {
				product.setField(Product.KYKLO_SKU, kykloSKU);
				product.setField(Product.KYKLO_BRAND, kykloBrand);
				product.setField(Product.PRIMARY_UPC, kykloUPC);
				upc_input.setValue(kykloUPC);
			}

			valid_product = true;
			// Sent to SET.PRC and read by shouldCheckGP; doUpdateData clears it after a save.
			new_nonstock_created = true;
			update_display = true;
			// With no default unit, the unit comes from position 1 of attribute 3 of the price
			// line record.
			if (dflt_uom == null || dflt_uom.equals("")) {
				EDynArray tst = Tools.readRecord("PRICE.LINE", product.getField(Product.PRICE_LINE));
				if (tst != null) {
					dflt_uom = tst.toString(3, 1);
				}
			}
		} else {
			valid_product = false;
			String error_message = "Error creating a new product.";
			EclipseOptionPane.showErrorMessage("Product_Creation_Error", this, error_message, "NonStock Product Entry");
			close_window = true;
		}

		if (update_display) {
			new_item_label.setText("New Item");
			new_item_label.setForeground(Color.red);
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						item_input.setEnabled(false);
					}
				});
			} catch (Exception e) {
				LOGGER.error("exception from invokeAndWait", e);
			}
			setIDEnabled();
			desc_input.requestFocus();
			// After GET.PRD the fields already hold host values, so they are passed back in;
			// otherwise the defaults and the single GL description are shown.
			if (gotPNInfo) {
				displayData(per_uom_input.getID(), per_qty_input.getID(), basis_input.getID(), formula_input.getID(),
						gl_type_input.getID());
			} else {
				displayData(dflt_uom, "1", "", "", default_new_gl);
			}
			// Clearing the flag makes the first save of a new item reprice.
			no_reprice_flag = false;
		}
		if (close_window)
			closeWindow(false); // force immediate close
		return success;
	}

	/**
	 * Saves only when the data checks pass and the rule-based required check succeeds; other
	 * results leave the window as it is.
	 */
	private void doSave() {
		String result = verifyProductData(false);
		if (result.equals("Update")) {
			if (!checkRequiredFieldsByRule())
				return;
			doUpdateData(true);
		}
	}

	/**
	 * Copies every field and both tables into Data, then calls JAVA.OE.NONSTOCK.UPDATE with order,
	 * generation, reprice flag, ldid, Data, the product record, an optional order line and branch
	 * data. Prices are sent for update unless no edit since the last save cleared no_reprice_flag
	 * and no price edit set price_changed; for example, changing only the description after a save
	 * sends 0.
	 */
	private void doUpdateData(boolean update_price) {
		// source data setup
		data.setField(PRODUCT_DESCRIPTION, desc_input.getID());
		data.setField(GL_DESCRIPTION, gl_type_input.getID());
		data.setField(BUY_LINE, buy_line_input.getID());
		data.setField(PRICE_LINE, price_line_input.getID());
		data.setField(PER_QUANTITY, per_qty_input.getID());
		data.setField(PRICE_UM, per_uom_input.getID());
		data.setField(UPC, upc_input.getID());
		data.setField(FORMULA, formula_input.getID());
		data.setField(BASE, basis_input.getID());
		data.setField(PRICES_ARRAY, global_basis_table.getData());
		data.setField(UMS_ARRAY, uom_table.getUMValues());
		data.setField(UMQ_ARRAY, uom_table.getUMQtys());
		data.setField(DFLT_UMS_ARRAY, uom_table.getDefaultUMArray());
		data.setField(MATRIX_TYPE, matrixTypeInput.getID());
		data.setField(PN_KEYWORD, keywordInput.getID());
		data.setField(SLCT_CODE, slctcodeInput.getID());
		// send data to virtual host
		if (no_reprice_flag && !price_changed)
			update_price = false;

		try {
			OESubroutine subr = new OESubroutine(order, "JAVA.OE.NONSTOCK.UPDATE", 9, true, ldid);
			subr.setArg(0, order.getID());
			subr.setArg(1, "" + order.getGen());
			subr.setArg(2, update_price ? "1" : "0");
			subr.setArg(3, ldid);
			subr.setArg(4, data);
			subr.setArg(5, product.toString());
			// The order line is sent only when one was given and no ldid exists yet.
			if (oe_line > 0 && ldid.equals(""))
				subr.setArg(7, oe_line);
			// Branch data is sent as an empty array when none was loaded.
			if (prodBrData == null) {
				prodBrData = new EDynArray("");
			}
			subr.setArg(8, prodBrData);
			subr.call();
			// The returned ldid is kept, so later saves send it and stop sending the order line.
			ldid = subr.getArg(3);
			// After the first successful save, verifyProductData no longer offers to abort changes
			// on exit.
			abort_allowed = false;
			new_nonstock_created = false;
			new_pn = false;
			changed_flag = false;
		} catch (Exception e) {
			String msg = "Error encountered while calling JAVA.OE.NONSTOCK.UPDATE.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		// changed_flag is cleared only after a successful host call. A failed save therefore
		// still counts as a change to windowCloseAllowed.
		product = new Product(product.getID());
		// The product is reloaded from its ID after the call, and the next save skips repricing
		// until a pricing edit clears this flag or sets price_changed.
		no_reprice_flag = true;
	}

	/**
	 * Saves first so product maintenance opens on the current data, then reloads from GET.PRD
	 * without the IDW UPC and saves again with a forced reprice to keep the order in step with any
	 * edits made there.
	 */
	protected void doProductMaint() {
		String res = verifyProductData(false);
		if (res.equals("Update")) {
			doUpdateData(true);
			ProductMaint pm = new ProductMaint(data.getField(PRODUCT_ID), false);
			EclipseWindowController.showDialog(this, pm, true);
			doGetPNInformation(false);
			no_reprice_flag = false;
			price_changed = true;
			doUpdateData(true);
		}
	}

	/**
	 * Saves, opens price sheet maintenance, refreshes the global prices, and saves again with a
	 * forced reprice. changed_flag is restored around the refresh so the reload by itself is not
	 * counted as a user change.
	 */
	protected void doPriceSheetMaint() {
		String res = verifyProductData(false);
		if (res.equals("Update")) {
			// send data to virtual server
			doUpdateData(true);
			PriceSheetMaint psm = new PriceSheetMaint(product, view_only);
			EclipseWindowController.showDialog(this, psm, true);
			boolean old_changed_flag = changed_flag;
			doSetPrice();
			changed_flag = old_changed_flag;
			no_reprice_flag = false;
			price_changed = true;
			doUpdateData(true);
		}
	}

	// /////////////////////Event Handling//////////////////////////////

	private void doItemInput(InputChangeEvent e) {

		// Handles the product search result: the F10 prompt text clears the search, NEW NONSTOCK
		// ITEM creates a product using the original search text or the pre-validation text as its
		// description, any other ID is recalled, and an empty result reloads the current product.
		// The view-only and ID-only state is then set again and the search locked.
		resetKyklo();

		String new_value = e.getNewID();
		// The search returns its F10 prompt text as a value; it is treated as no choice, so the
		// field is cleared and the product is no longer valid.
		if (new_value.toUpperCase().startsWith("*** PRESS F10 TO")) {
			item_input.setValue("");
			item_input.requestFocus();
			valid_product = false;
			new_pn = false;
		} else if (new_value.toUpperCase().equals("NEW NONSTOCK ITEM")) {
			if (item_input.getOriginalSearchString() != null) {
				doNewItem(item_input.getOriginalSearchString());
			} else {
				doNewItem(item_input.getPreValidationText());
			}
			new_pn = true;
		} else if (!new_value.equals("")) {
			new_pn = false;
			doRecallProduct(new_value);
		} else {
			if (valid_product) {
				doGetPNInformation(true);
				price_id = data.getField(PRODUCT_ID);
				price_id = price_id + "~" + price_sheet;
			}
			new_pn = false;
		}

		// The view-only check here ignores the OE.GET.KEYS result and the PDW level, and it is
		// skipped when the window is already view-only.
		new EclipseThreadWorker() {

			@Override
			protected Void run() {
				if (!view_only) {
					setViewOnly(order.isViewOnly() || (level < 2 && !new_pn));
				}
				item_input.setEnabled(false);
				setIDEnabled();
				return null;
			}
		}.runLaterWithSwingUI();

		upc_input.requestFocus();
	}

	/**
	 * Rejects a UPC whose display string is not numeric. PRD.UPC.GET.PN returns in argument 2 any
	 * product that already has the UPC, and the user may switch to that product; otherwise the
	 * field reverts to the primary UPC. An unused UPC becomes position 1 of the product's UPC
	 * list.
	 */
	private void doUPCInput(InputChangeEvent evt) {
		changed_flag = true;
		String new_value = evt.getNewID();
		if (!(new_value.equals(""))) {
			if (!(Tools.isNumeric(evt.getNewDisplayString(), true))) {
				EclipseOptionPane.showErrorMessage("NumericError", this, "UPC Codes must be numeric.");
				upc_input.setValue("");
				upc_input.requestFocus();
				changed_flag = false;
				return;
			}
			EclipseSubroutine subr = new EclipseSubroutine("PRD.UPC.GET.PN", 5);
			subr.setArg(0, new_value);
			try {
				subr.call();
			} catch (Exception e) {
				String msg = "There was an error calling PRD.UPC.GET.PN";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
			String new_id = subr.getArg(2);
			if (!(new_id.equals(""))) {
				// this upc is already used. Should we pull in the old record?
				InputField yn_input = new InputField("", new DataValidation(",Yes,No"), 4, false);
				yn_input.setValue("No");
				yn_input.setPreferredWidth(5);

				String prompt = "Product : " + new_id + " matches the entered UPC.  Use this product?";
				String use_new = EclipseOptionPane.showInputDialog("Use_Nonstock", this, prompt, yn_input,
						"NonStock Product Entry").get(1, 1, 1).toString();
				if (use_new.equals("Yes")) {
					doRecallProduct(new_id);
				} else {
					// retain the new upc to use as a secondary upc
					// field.
					upc_input.setValue(product.getField(Product.PRIMARY_UPC));
				}
			} else {
				// we need to add this new upc to the product record so
				// it can be used in the future.
				EDynArray upc_info = new EDynArray(product.getField(Product.UPC_NUMBERS));
				upc_info.set(1, 1, new_value);
				product.setField(Product.UPC_NUMBERS, upc_info);
			}
		}
	}

	private void doBasisInput(InputChangeEvent evt) {
		changed_flag = true;
		// verify that the basis that was just entered is valid
		String new_value = evt.getNewID();
		// A basis not found in basis_list opens a menu of the valid ones; an empty choice leaves
		// the field blank and returns focus to it.
		if (Tools.locate(new_value, basis_list, 1, 0) <= 0) {
			// invalid basis: get the validated value from the user
			MenuTableDialog mt = MenuTableDialog.create(this, "NonStock Product Entry", new EDynArray("Valid Basis"),
					new EDynArray(basis_validation.getValidationString()), null);
			mt.showDialog();
			String value = mt.getSelectedDisplayData().toString();
			basis_input.setValue(value);
			if (value.equals("")) {
				basis_input.requestFocus();
			}
			mt = null;

		}
	}

	/**
	 * Sends the formula to PARSE.FORMULA and reads argument 3; a value that reads as true keeps
	 * focus on the formula with its text selected so it can be retyped.
	 */
	protected void doFormulaInput(InputChangeEvent evt) {
		String error_message = "";
		String new_value = evt.getNewID();
		try {
			changed_flag = true;
			EclipseSubroutine subr = new EclipseSubroutine("PARSE.FORMULA", 4);
			subr.setArg(0, new_value);
			subr.call();
			error_message = subr.getArg(3);
		} catch (Exception e) {
			String msg = "There was an error calling PARSE.FORMULA";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		if (Tools.uniBoolean(error_message)) {
			formula_input.requestFocus();
			formula_input.selectAll();
		}
	}

	/**
	 * A price line listed in the user's INVALID.PRODUCT.LINES authorization detail, or one whose
	 * PRICE.LINE attribute 22 is true, is refused and the old value restored. An accepted line
	 * resets the unit to its first unit, clears the per quantity, applies its basis and units, and
	 * reprices.
	 */
	protected void doPriceLineInput(InputChangeEvent evt) {
		String new_value = evt.getNewID();
		changed_flag = true;
		int update_task = 0;
		String s = Authorization.getDetail("INVALID.PRODUCT.LINES", this);
		int pos = Tools.locate(evt.getNewID(), s, 1, 0);
		if (pos > 0) {
			update_task = 1;
		}
		if (update_task != 1) {
			EDynArray exclude_pline_from_ns = Tools.readRecord("PRICE.LINE", evt.getNewID(), 22);
			if (exclude_pline_from_ns != null && exclude_pline_from_ns.toBoolean()) {
				update_task = 2;
			}
		}

		if (update_task == 1) {
			EclipseOptionPane.showErrorMessage("No_Auth_For_Price_Line", this, "You are not authorized to use price line " + evt.getNewID());
			price_line_input.setValue(evt.getOldID());
			price_line_input.requestFocus();
		} else if (update_task == 2) {
			EclipseOptionPane.showErrorMessage("Excluded_Price_Line", this, "Price Line " + evt.getNewID() + " has been excluded from new nonstock creation." +
					" \n Please select a new price line for this item.");

			price_line_input.setValue(evt.getOldID());
			price_line_input.requestFocus();
		} else {
			// The new line's prices come fresh from SET.PRC, so earlier edits no longer count as a
			// price change.
			price_changed = false;
			PriceLine pline_rec = new PriceLine(new_value);
			per_uom_input.setValue(new EDynArray(pline_rec.getField(PriceLine.UM)).toString(1, 1));
			per_qty_input.setValue("");
			setPriceLine(pline_rec);
			doSetPrice();

			if (!(price_line_input.getID().equals(""))) {
				basis_input.setEditable(true);
			}
		}
	}

	/**
	 * Asks GET.BUYLINE.TEMPLATE for a template product in argument 1 and its branch data in
	 * argument 2. If one exists and the user answers Yes, the product is rebuilt from it, keeping
	 * the typed UPC when the template has none and the typed description when one is entered, and
	 * every field is shown again from the product.
	 */
	protected void doBuyLineInput(InputChangeEvent evt) {
		int update_task = 0;
		// check for default product entry
		try {
			EclipseSubroutine subr = new EclipseSubroutine("GET.BUYLINE.TEMPLATE",3);
			subr.setArg(0, buy_line_input.getID());
			subr.call();
			EDynArray templateProduct = new EDynArray(subr.getArg(1));
			EDynArray templateProductBr = new EDynArray(subr.getArg(2));

			if (!(templateProduct.dcount() == 0)) {
				if(useTemplate()) {
					String enteredUPC = upc_input.getDisplayString();
					updateProduct(templateProduct, templateProductBr);
					if (!enteredUPC.equals("") && product.getField(Product.PRIMARY_UPC).equals("")) {
						product.setField(Product.PRIMARY_UPC, enteredUPC);
					}
					String desc = desc_input.getDisplayString();
					if (!desc.isEmpty()) {
						product.setField(Product.DESCRIPTION, desc);
					}
					update_task = 1;
				}
			}
		} catch (Exception e) {
			String msg = "There was an error calling GET.BUYLINE.TEMPLATE";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		if(update_task==1) {
			displayData(null, null, null, null, null);
		}

	}

	/**
	 * Sets the per quantity to the entry at the same position as the chosen unit; picking the
	 * second allowed unit gives the second listed quantity.
	 */
	protected void doPerUomInput(InputChangeEvent evt) {
		if (umvals_req) {
			String cur_um_value = per_uom_input.getID();
			int vuom_pos = umvalid.locate(cur_um_value, 1, 1);
			String new_per_val = umpervalid.get(1, vuom_pos).toString();
			per_qty_input.setValue(new_per_val);
		}
	}

	protected void doPerUomQtyInput(InputChangeEvent evt) {

		// The reverse of doPerUomInput: a per quantity not in the list restores the old value,
		// otherwise the unit at the same position is chosen.
		if (umvals_req) {
			String cur_per_value = per_qty_input.getID();
			int vuom_pos = umpervalid.locate(cur_per_value, 1, 1);
			if (vuom_pos < 0) {
				EclipseOptionPane.showErrorMessage("Invalid Per Qty", this, "Per Qty " + evt.getNewID()
						+ " is invalid. \n Please select a new per qty");
				per_qty_input.setValue(evt.getOldID());
				per_qty_input.requestFocus();
			} else {
				String new_um_val = umvalid.get(1, vuom_pos).toString();
				per_uom_input.setValue(new_um_val);
			}

		}
	}

	/**
	 * Rebuilds the product from the template under the current PRODUCT_ID, keeping the description
	 * and PDW link, and replaces the branch data sent on the next update.
	 */
	private void updateProduct(EDynArray templateProduct, EDynArray templateProductBr) {
		
		String oldPDWLink = product.getField(Product.PDW_ID);
		String description = product.getDescription();
		product = new Product(data.getField(PRODUCT_ID), templateProduct);
		product.setDescription(description);
		product.setField(Product.PDW_ID, oldPDWLink);
		prodBrData = templateProductBr;
	}

	/**
	 * Only an exact Yes returns true; any other answer, including an empty one, keeps the current
	 * product.
	 */
	private boolean useTemplate() {
		InputField yn_input = new InputField("", new DataValidation(",Yes,No"), 4, false);
		yn_input.setValue("No");
		yn_input.setPreferredWidth(5);

		String prompt = "Load product data from new buy line default product?";
		String use_template = EclipseOptionPaneForceChangeInitial.showInputDialog("Use_Template", this, prompt,
				new DataValidation(",Yes,No"), "", true).get(1, 1, 1).toString();
		if (use_template.equals("Yes")) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Non-empty only while doNewItem reads a template product, so GET.PRD keys the result by the
	 * new number.
	 */
	protected String new_nonstock_pn = "";
	/**
	 * Read from argument 33 of GET.PRD and sent to SET.PRC for products that have an IDW UPC.
	 */
	protected EDynArray pdw_prod_price;
	/**
	 * Parallel lists from OE.NONSTOCK.GET.DATA: a GL code and its description share a position.
	 */
	protected EDynArray gl_codes;
	protected EDynArray gl_descs;
	/**
	 * Valid basis values used by doBasisInput, filled by GET.PRD and by setPriceLine.
	 */
	protected EDynArray basis_list;
	/**
	 * Branch data from GET.PRD or a buy-line template, sent as argument 8 of the update.
	 */
	protected EDynArray prodBrData;
	protected boolean valid_product;
	/**
	 * Set by field and table edits and cleared after a successful update; windowCloseAllowed
	 * checks it together with the product's own changed state.
	 */
	protected boolean changed_flag;
	protected boolean abort_allowed;
	private boolean new_nonstock_created = false;
	/**
	 * Set by global basis edits and the maintenance menus, reset by a new price line; it forces
	 * repricing and feeds shouldCheckGP.
	 */
	private boolean price_changed = false;
	private boolean umvals_req = false;
	/**
	 * Filled from VAL.UM.PERS when umvals_req holds: umvalid from value 2 and umpervalid from
	 * value 1, kept in parallel order.
	 */
	private EDynArray umvalid;
	private EDynArray umpervalid;
	/**
	 * NONSTOCK authorization level from doInitialize; it starts at 0, which fails every level
	 * check until then.
	 */
	protected int level;
	protected boolean new_pn;
	/**
	 * Order line given to the constructor; it is sent only while no ldid exists.
	 */
	protected int oe_line;

	// Controls Price Line input from user
	private String priceLine_response = "";
	private String buyLine_response = "";

	// kyklo
	protected String kykloSKU;
	protected String kykloBrand;
	protected String kykloUPC;
	protected String kykloDesc;

	// menus
	protected EMenu[] menus;

	// input field components
	protected JLabel item_label;
	protected JLabel new_item_label;
	protected JLabel view_only_label;
	protected EMenuItem save_menu;
	protected EMenuItem abort_menu_item;
	protected EMenuItem prod_maint_menu;
	protected EMenuItem price_maint_menu;
	protected InputFieldPreservesSearch item_input;
	protected InputField upc_input;
	protected InputField price_line_input;
	protected InputField buy_line_input;
	protected InputField per_uom_input;
	protected InputField basis_input;
	protected InputField formula_input;
	protected InputField gl_type_input;
	protected InputField matrixTypeInput;
	protected InputField keywordInput;
	protected InputField slctcodeInput;
	protected NumberInput per_qty_input;
	protected TextAreaInput desc_input;
	protected DataValidation basis_validation;
	protected DataValidation gl_validation;
	protected UMTable uom_table;
	protected EclipseTable global_basis_table;
	protected boolean um_edit_ok;
	/**
	 * True means the next save leaves prices alone unless price_changed is set; pricing field
	 * edits, a new item and the maintenance menus clear it.
	 */
	protected boolean no_reprice_flag = true;

	/**
	 * Only recallPDWProduct sets this true, switching level checks from NONSTOCK to
	 * PDW.NONSTOCK.ENTRY.
	 */
	private boolean pdw_selected;// if PDW ID is selected in the product search
	private String default_new_gl = "";

	/**
	 * Starts at 999 until doInitialize reads the real level, so PDW checks made before that pass.
	 */
	private int pdw_level = 999;

	private JLabel pdwEditLabel;

	private JLabel kykloSKULabel;

	private JLabel kykloBrandLabel;

	/**
	 * Positions in the Data array; the update subroutine reads Data by these positions, so a
	 * number must not change or be reused.
	 */
	public static final int PRODUCT_ID = 1;
	public static final int NEW_PRODUCT = 2;
	public static final int QSIGN = 3;
	public static final int IDW_UPC = 4;
	public static final int GL_DESCRIPTION = 5;
	public static final int PRICE_LINE = 6;
	public static final int BUY_LINE = 7;
	public static final int PRODUCT_DESCRIPTION = 8;
	public static final int PER_QUANTITY = 9;
	public static final int UPC = 10;
	public static final int FORMULA = 11;
	public static final int BASE = 12;
	public static final int PRICE_UM = 13;
	public static final int DEFAULT_PROCURE_GROUP = 14;
	public static final int DEFAULT_PRICE_LINE = 15;
	public static final int DEFAULT_BUY_LINE = 16;
	public static final int PL_EQUALS_BL = 17;
	public static final int PG_EQUALS_BL = 18;
	public static final int PG_EQUALS_BG = 19;
	/**
	 * The one key stored through Tools.lower and read back through Tools.raise in Data.
	 */
	public static final int PRICES_ARRAY = 20;
	public static final int UMS_ARRAY = 21;
	public static final int UMQ_ARRAY = 22;
	public static final int DFLT_UMS_ARRAY = 23;
	public static final int MATRIX_TYPE = 24;
	public static final int PN_KEYWORD = 25;
	public static final int SLCT_CODE = 26;

	private static final String CLASS_NAME = OENonstockEntry.class.getName();

	// Logger
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
