/*
 * Builds a Swing screen that loads an order by PO number, lets the user adjust header fields, line
 * items and G/L rows, and sends everything to a server subroutine that creates a payable record.
 * initContent assembles the header, the field panel with its two table tabs, the totals panel and
 * the status bar, then registers the input fields that clearAll and disableEnableAll iterate. A PO
 * change clears the screen, calls validatePO to set oid and gen, then loadData fills the fields
 * and tables from them. Cell edits keep costs and the subtotal in step, and create passes oid, gen
 * and the collected data to the server. Checking External PO skips validation and enables the
 * inputs for manual entry.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMinimizablePane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * The pane is its own listener for field changes, table cell changes, menu and button actions, and
 * it decides which line-item cells are editable.
 */
public class InvoiceProcessingEntry extends ContentPane implements
		EditabilityVerifier {

	@Override
	public void initContent() {
		setTitle("Invoice Processing Entry for EDI");

		setLayout(new BorderLayout());

		add(createPOPanel(), BorderLayout.NORTH);
		add(createInputTablePanel(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

		// This must run after the panels are built, because it stores references to fields created
		// there, and clearAll and disableEnableAll loop over this list.
		addInputFieldsToList();
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// The screen opens with every input locked until a PO is entered or External PO is
		// checked.
		disableEnableAll(false);
	}

	@Override
	public boolean shouldShowPane(ContentPane parent) {
		// Without the authorization key the user sees an error dialog, and returning false keeps
		// the pane from opening.
		if (!Authorization.checkKey("INVOICE.PROCESS.ENTRY")) {
			EclipseOptionPane.showErrorMessage("No Authority", parent,
					"You do not have the proper authority.",
					"Invoice Processing Entry");
			return false;
		}
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F');
		// actionPerformed handles "Next Item" by resetting the screen to its opening state.
		menus[0].addItem("Next Item", KeyEvent.VK_I,
				46, this, false, false);

		// The Create item is kept in a field so validateCreateButton can enable it together with
		// the Create button; Ctrl+R triggers it and it starts disabled.
		createMenuOption = new EMenuItem("Create", KeyEvent.VK_R);
		createMenuOption.setEnabled(false);
		createMenuOption.addActionListener(this);
		createMenuOption.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
				InputEvent.CTRL_MASK));
		menus[0].add(createMenuOption);

		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

		return menus;
	}

	public JPanel createPOPanel() {
		JPanel headerPanel = new JPanel(new BorderLayout(5, 5));
		// Changing this field drives validation and loading in inputValueChanged. It is not in
		// inputFields, so clearAll and disableEnableAll leave it alone.
		poNumberField = new InputField("PoNumberInput", null, 20, true);

		poNumberField.addInputChangeListener(this);
		poNumberField.setAsInitialIDField(true);

		// Toggling the checkbox reaches actionPerformed, which clears the PO and the data and
		// enables the inputs only while the box is checked.
		externalPO = new EclipseCheckBox("externalPOCheckBox", "External PO",
				false);
		externalPO.setEnterToTabMap(true);
		externalPO.addActionListener(this);

		headerPanel.add(Tools.createLabel("  PO #", 'P', poNumberField),
				BorderLayout.WEST);
		headerPanel.add(poNumberField, BorderLayout.CENTER);
		headerPanel.add(externalPO, BorderLayout.EAST);
		headerPanel.add(new JSeparator(JSeparator.HORIZONTAL),
				BorderLayout.SOUTH);
		return headerPanel;
	}

	public JPanel createInputTablePanel() {
		JPanel inputTablePanel = new JPanel(new BorderLayout());

		// The pay-to vendor and its address are disabled and get no change listener, because they
		// are only ever filled by code, from the ship-from vendor or from loaded order data.
		shipBranch = new BranchInputField("Ship Branch", 10, -1, false, true);
		ptVendor = new InputField("ptVendor", new Validation("S:VERF.VEN.PT",
				""), -1, true);
		ptVendor.setEnabled(false);
		ptVendorAddrs = new TextAreaInput("ptVendorAddrs");
		ptVendorAddrs.setEnabled(false);
		sfVendor = new InputField("sfvendor", new Validation("S:VERF.VEN.SF",
				""), -1, true);
		invNum = new InputField("invNum", null, 20, true);
		invDate = new DateInput("invDate");
		terms = new InputField("terms",
				new Validation("S:VERF.INP.PTERMS", "MCU"), -1, true);

		shipBranch.addInputChangeListener(this);
		sfVendor.addInputChangeListener(this);
		invNum.addInputChangeListener(this);
		invDate.addInputChangeListener(this);
		terms.addInputChangeListener(this);

		shipBranch.setPreferredWidth(10);
		sfVendor.setPreferredWidth(10);
		ptVendor.setPreferredWidth(10);
		ptVendorAddrs.setPreferredWidth(10);
		invNum.setPreferredWidth(10);
		invDate.setPreferredWidth(10);
		terms.setPreferredWidth(10);

		// Two grid rows. Row 0 holds Branch, Pay To Vendor, Ship From Vendor and the address box.
		// Row 1 holds Invoice Date, Terms and Invoice Number.
		JPanel fieldPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		fieldPanel.add(Tools.createLabel("Branch", 'B', shipBranch), gc);
		gc.weightx = 1;
		gc.gridx++;
		fieldPanel.add(shipBranch, gc);

		gc.weightx = 0;
		gc.gridx++;
		fieldPanel.add(Tools.createLabel("Pay To Vendor", 'P', ptVendor), gc);
		gc.weightx = 1;
		gc.gridx++;
		fieldPanel.add(ptVendor, gc);

		gc.weightx = 0;
		gc.gridx++;
		fieldPanel.add(Tools.createLabel("Ship From Vendor", 'S', sfVendor), gc);
		gc.weightx = 1;
		gc.gridx++;
		fieldPanel.add(sfVendor, gc);

		gc.weightx = 1;
		gc.gridx++;
		// The address box spans both rows. gridheight is set back to 1 before row 1 so the
		// following fields take one row each.
		gc.gridheight = 2;
		fieldPanel
				.add(createTitledBox("Pay To Address", ptVendorAddrs), gc);

		gc.gridy++;
		gc.weightx = 0;
		gc.gridx = 0;
		gc.gridheight = 1;
		fieldPanel.add(Tools.createLabel("Invoice Date", 'D', invDate), gc);
		gc.weightx = 1;
		gc.gridx++;
		fieldPanel.add(invDate, gc);

		gc.weightx = 0;
		gc.gridx++;
		fieldPanel.add(Tools.createLabel("Terms", 'T', terms), gc);
		gc.weightx = 1;
		gc.gridx++;
		fieldPanel.add(terms, gc);

		gc.weightx = 0;
		gc.gridx++;
		fieldPanel.add(Tools.createLabel("Invoice Number", 'I', invNum), gc);
		gc.weightx = 1;
		gc.gridx++;
		fieldPanel.add(invNum, gc);

		fieldPanel.setBorder(BorderFactory.createTitledBorder(""));

		// Both tables must exist before the tabs below ask them for their scroll containers.
		createLineItemTable();
		createGLTable();

		tabbedPane = new EclipseTabbedPane(JTabbedPane.BOTTOM);
		tabbedPane.addTab("Line Items", lineItemTable.getScrollContainer(), 'L');
		tabbedPane.addTab("General Ledgers", glTable.getScrollContainer(), 'G');
		// The tabs stay disabled until disableEnableAll(true) runs after a valid PO or an External
		// PO check.
		tabbedPane.setEnabled(false);

		inputTablePanel.add(fieldPanel, BorderLayout.NORTH);
		inputTablePanel.add(tabbedPane, BorderLayout.CENTER);
		inputTablePanel.add(createTotalsPanel(), BorderLayout.EAST);
		return inputTablePanel;
	}

	public JPanel createTotalsPanel() {
		EclipseMinimizablePane minimizablePanel = new EclipseMinimizablePane(
				new BorderLayout(), "Totals", EclipseMinimizablePane.Direction.RIGHT, 20,
				10);

		// The subtotal is disabled because calculateSubTotAmt computes it from applied line items;
		// its listener lets any change to it recompute the total in inputValueChanged.
		subTotAmt = new NumberInput("subTotAmt", 2, 2, true);
		subTotAmt.setEnabled(false);
		subTotAmt.setNegativesAllowed(true);
		subTotAmt.addInputChangeListener(this);

		freightAmt = new NumberInput("freightAmt", 2, 2, true);
		freightAmt.setNegativesAllowed(true);
		freightAmt.addInputChangeListener(this);

		handlingAmt = new NumberInput("handlingAmt", 2, 2, true);
		handlingAmt.setNegativesAllowed(true);
		handlingAmt.addInputChangeListener(this);

		taxAmt = new NumberInput("taxAmt", 2, 2, true);
		taxAmt.setNegativesAllowed(true);
		taxAmt.addInputChangeListener(this);

		// The total has no listener and stays disabled, since inputValueChanged writes it as the
		// sum of the other four amounts.
		totalAmt = new NumberInput("totalAmt", 2, 2, true);
		totalAmt.setNegativesAllowed(true);
		totalAmt.setEnabled(false);

		subTotAmt.setPreferredWidth(10);
		freightAmt.setPreferredWidth(10);
		handlingAmt.setPreferredWidth(10);
		taxAmt.setPreferredWidth(10);
		totalAmt.setPreferredWidth(10);

		JPanel inputPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		inputPanel.add(Tools.createBoldLabel("Subtotal", 'U', subTotAmt), gc);
		gc.gridx++;
		inputPanel.add(createBoldLabel("+"), gc);
		gc.weightx = 1;
		gc.gridx++;
		inputPanel.add(subTotAmt, gc);
		gc.gridy++;
		gc.weightx = 0;
		gc.gridx = 0;
		inputPanel.add(Tools.createBoldLabel("Freight", 'M', freightAmt), gc);
		gc.gridx++;
		inputPanel.add(createBoldLabel("+"), gc);
		gc.weightx = 1;
		gc.gridx++;
		inputPanel.add(freightAmt, gc);

		gc.gridy++;
		gc.weightx = 0;
		gc.gridx = 0;
		inputPanel.add(Tools.createBoldLabel("Handling", 'L', handlingAmt), gc);
		gc.gridx++;
		inputPanel.add(createBoldLabel("+"), gc);
		gc.weightx = 1;
		gc.gridx++;
		inputPanel.add(handlingAmt, gc);

		gc.gridy++;
		gc.weightx = 0;
		gc.gridx = 0;
		inputPanel.add(Tools.createBoldLabel("Sales Tax", 'X', taxAmt), gc);
		gc.gridx++;
		inputPanel.add(createBoldLabel("+"), gc);
		gc.weightx = 1;
		gc.gridx++;
		inputPanel.add(taxAmt, gc);

		gc.gridy++;
		gc.weightx = 0;
		gc.gridx = 0;
		inputPanel.add(Tools.createBoldLabel("Total", 'O', totalAmt), gc);
		gc.gridx++;
		inputPanel.add(createBoldLabel("="), gc);
		gc.weightx = 1;
		gc.gridx++;
		inputPanel.add(totalAmt, gc);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		gc = Tools.createConstraints();
		gc.anchor = GridBagConstraints.SOUTH;
		// The 60-pixel top inset pushes the button down below the amount rows.
		gc.insets = new Insets(60, 5, 2, 5);

		createButton = new EButton("createButton", "Create", 'R', this);
		createButton.setEnabled(false);
		createButton
				.setIcon(EclipseIcon.PURCHASE_ORDER.getImage(40.0f));
		createButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		createButton.setHorizontalTextPosition(SwingConstants.CENTER);
		createButton.setMinimumSize(new Dimension(130, 90));
		createButton.setMaximumSize(new Dimension(130, 90));
		createButton.setPreferredSize(new Dimension(130, 90));

		buttonPanel.add(createButton, gc);

		InputPanel panel = new InputPanel();
		panel.add(inputPanel);
		panel.add(buttonPanel);
		minimizablePanel.add(panel, BorderLayout.CENTER);
		// Using the preferred size as the minimum keeps the totals pane from squeezing the amounts
		// and button when space is tight.
		minimizablePanel.setMinimumSize(panel.getPreferredSize());

		return minimizablePanel;
	}

	private EclipseStatusBar createStatusBar() {
		EclipseStatusBar statusBar = new EclipseStatusBar();

		// These labels are filled when the ship-from vendor changes or data loads, and clearAll
		// blanks them.
		vendorTradingPartnerLabel = new ELabel("vendorTradingPartnerLabel");
		vendorTradingPartnerLabel.setName("vendorTradingPartnerLabel");

		payToIdLabel = new ELabel("payToIdLabel");
		payToIdLabel.setName("payToIdLabel");

		orderTypeLabel = new JLabel("");
		// loadData writes "Lot Order" or "Job Management" here in red. Any other order type leaves
		// it blank.
		orderTypeLabel.setForeground(Color.red);

		statusBar.add("Vendor Trading Partner : ", vendorTradingPartnerLabel, 0, 0.15);
		statusBar.add("Pay To Vendor ID : ", payToIdLabel, 0, 0.1);
		statusBar.add(orderTypeLabel, 0.1);
		statusBar.add(new ELabel("filler"), 0.65);
		return statusBar;
	}

	/**
	 * When content is null the result is just an empty panel with a titled border.
	 */
	private JPanel createTitledBox(String title, Component content) {
		JPanel titledPanel = new JPanel(new BorderLayout());

		if (content != null)
			titledPanel.add(content, BorderLayout.CENTER);

		titledPanel.setBorder(BorderFactory.createTitledBorder(title));

		return titledPanel;
	}

	/**
	 * Used for the "+" and "=" operator labels between the totals captions and their fields.
	 */
	private static JLabel createBoldLabel(String title) {
		JLabel result = new JLabel(title);
		result.setFont(result.getFont().deriveFont(Font.BOLD));
		return result;
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	private synchronized void createLineItemTable() {

		// The code reads these 19 columns by absolute index: 0 holds the apply flag "1", 1
		// product, 2 received qty, 3 vendor qty, 5 vendor cost, 9 vendor extended cost, 14 price
		// per qty, 16 line number and 17 product ID. Renumbering breaks inputValueChanged,
		// verifyEditability, calculateSubTotAmt and getItemData.
		EclipseTableColumn[] cols = new EclipseTableColumn[19];

		cols[0] = TableColumnFactory.createCheckBoxColumn("Apply",
				4);
		cols[1] = TableColumnFactory.createInputTableColumn(
				"Product Description", new ProductValidation(), 40, true, false);
		cols[2] = TableColumnFactory.createNumberColumn("Recv Qty", 0, 0,
				false, 4);
		cols[3] = TableColumnFactory.createNumberColumn("Vendor Qty", 0, 0,
				true, true, false, true, 4);
		cols[4] = TableColumnFactory.createNumberColumn("Unit Cost", 3, 0,
				false, 10);
		cols[5] = TableColumnFactory.createNumberColumn("Vendor Cost", 3, 0,
				true, true, false, true, 10);
		cols[6] = TableColumnFactory.createReadOnlyColumn("PO UOM", false,
				4);
		cols[7] = TableColumnFactory.createInputTableColumn("Vendor UOM", null,
				4, false, false);
		cols[8] = TableColumnFactory.createNumberColumn("PO Ext Cost", 2, 0,
				false, 10);
		cols[9] = TableColumnFactory.createNumberColumn("Vendor Ext Cost", 2, 0,
				true, true, false, true, 10);
		cols[10] = TableColumnFactory.createInputTableColumn("UPC", null, 35,
				true, false);
		cols[11] = TableColumnFactory.createInputTableColumn("EAN", null, 35,
				true, false);
		cols[12] = TableColumnFactory.createInputTableColumn("Vendor Part #",
				null, 10, true, false);
		cols[13] = TableColumnFactory.createInputTableColumn("Catalog #", null,
				10, true, false);
		cols[14] = TableColumnFactory.createReadOnlyColumn("Price Per Qty",
				false, 10);
		cols[15] = TableColumnFactory.createReadOnlyColumn("Price UM", false,
				10);
		cols[16] = TableColumnFactory.createReadOnlyColumn("Line Number", false,
				10);
		cols[17] = TableColumnFactory.createReadOnlyColumn("Product ID", false,
				10);
		cols[18] = TableColumnFactory.createReadOnlyColumn("Gen", false,
				10);

		TableView[] views = new TableView[1];

		// The only view shows columns 0 to 9. Columns 10 to 18 still hold data, which the code
		// reads by absolute index.
		views[0] = new TableView("Standard", new int[] { 0, 1, 2, 3, 4, 5, 6,
				7, 8, 9 });

		DefaultViewManager viewManager = new DefaultViewManager(cols, views,
				this);

		lineItemTable = new EclipseTable(viewManager, true, true) {
			@Override
			protected void createInsDelActions() {
				super.createInsDelActions();

				// Replaces the table's Delete Row so that rows with a line number in column 16
				// cannot be removed. If any selected row has one, nothing is deleted; for example,
				// selecting one order line and one new line deletes neither. Whether the action is
				// enabled still follows the table's del_ok flag.
				delete_row_action = new AbstractAction("Delete Row") {
					@Override
					public void actionPerformed(ActionEvent e) {
						int[] rows = getSelectedRows();
						for (int i = 0; i < rows.length; i++) {
							if (!getIDValueAtAbsolute(rows[i], 16).isEmpty())
								return;
						}
						deleteSelectedRows();
					}

					@Override
					public boolean isEnabled() {
						return del_ok;
					}
				};
			}
		};

		// The screen receives every cell change here and answers editability questions through
		// verifyEditability.
		lineItemTable.addTableInputChangeListener(this);
		lineItemTable.setEditabilityVerifier(this);
	}

	private synchronized void createGLTable() {
		// All rows share one Validation. Its validation string is rewritten just before an account
		// cell is edited, so the lookup always uses that row's branch.
		glVal = new Validation("S:VERF.GL~AP", "CALL SEL.CONV.GL.ID");

		EclipseTableColumn[] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createBranchColumn("Branch", true,
				3, false, false, 3);
		cols[1] = TableColumnFactory.createInputTableColumn("G/L Account",
				glVal, -1, true, false, true, 15);
		cols[2] = TableColumnFactory.createNumberColumn("Amount", 2, 2, true, true, false, true,
				15);
		cols[3] = TableColumnFactory.createInputTableColumn("Detail Notes",
				null, -1, true, true);

		glTable = new EclipseTable(cols);
		glTable.addTableInputChangeListener(this);
		// Before an edit in the G/L Account column, this appends the row's branch from column 0 to
		// the validation string. For example, branch 10 gives "S:VERF.GL,AP~10". Every cell stays
		// editable.
		glTable.setEditabilityVerifier(new EditabilityVerifier() {

			@Override
			public boolean verifyEditability(int row, int col) {
				if (col == 1) {
					String glBranch = glTable.getIDValueAt(row, 0);

					glVal.setValidationString("S:VERF.GL,AP~" + glBranch);
				}
				return true;
			}
		});
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		// clearAll must run first, because it blanks oid and gen. validatePO then sets them, and
		// loadData reads them. A blank PO or a failed validation leaves the screen locked.
		if (evt.getSource().equals(poNumberField)) {
			if (!externalPO.isSelected()) {
				clearAll();
				if (poNumberField.getID().isEmpty()) {
					disableEnableAll(false);
				} else if (validatePO()) {
					loadData();
					disableEnableAll(true);
				} else {
					disableEnableAll(false);
				}
			} else {
				// With External PO checked, the number is not validated and nothing is loaded; the
				// inputs are simply enabled for manual entry.
				disableEnableAll(true);
			}
		} else if (evt.getSource().equals(sfVendor)) {
			// if pay to is blank, set pay to to ship from vendor.
			String payToId = Tools.readRecord("ENTITY", sfVendor.getID(),
					Entity.PAY_TO).toString();
			// A ship-from vendor with no pay-to on its record pays itself, so its own ID fills the
			// pay-to field.
			if (payToId.isEmpty()) {
				payToId = sfVendor.getID();
			}

			Entity pt = new Entity(payToId);
			ptVendor.setValue(payToId, pt.getField(Entity.NAME).toString());
			payToIdLabel.setText(pt.getID());
			ptVendorAddrs.setValue(getVendorAddress(pt));

  		String trdingPartner = pt.getField(Entity.EDI_IDS).toString();		
  
    	// A blank trading partner ID shows as "No defined!".
    	vendorTradingPartnerLabel.setText(trdingPartner.isEmpty() ? "No defined!" : trdingPartner);
    	            
      // Default terms come from the vendor only for external POs; otherwise loadData supplies the
      // terms from the order.
      if (externalPO.isSelected())
				getTerms();
		} else if (evt.getSource().equals(subTotAmt)
				|| evt.getSource().equals(freightAmt)
				|| evt.getSource().equals(handlingAmt)
				|| evt.getSource().equals(taxAmt)) {
			// The four long values are added and the sum is stored as the total's ID; for example
			// 1000 + 50 + 0 + 80 gives "1130".
			Long total = (subTotAmt.getLongValue() + freightAmt.getLongValue()
					+ handlingAmt.getLongValue() + taxAmt.getLongValue());
			totalAmt.setID(String.valueOf(total));
    } else if (evt.getSource().equals(invNum)) {
      // The invoice number is checked for duplicates against the current pay-to vendor.
      validateInvoiceNumber(invNum.getDisplayString());
    }
		// This runs after every field change, whichever field fired it, so the Create controls
		// always reflect the five required fields.
		validateCreateButton();
	}

  /**
   * Sends the pay-to vendor ID and the invoice number to AP.FIND.INVNO. A non-empty third argument
   * names an existing record using that number. The user is only warned: the field keeps its value
   * and Create is not blocked. A failed call is logged without a dialog.
   */
  private void validateInvoiceNumber(String invNum) {
    try {
      EclipseSubroutine subr = new EclipseSubroutine("AP.FIND.INVNO", 5);
      subr.setArg(0, ptVendor.getID());
      subr.setArg(1, invNum);
      subr.call();

      String duplicateId = subr.getArg(2);

      if (!duplicateId.isEmpty()) {
        EclipseOptionPane.showErrorMessage("errMsg", this, "Duplicate Invoice Number :" + invNum + "-" + duplicateId);
      }
    } catch (Exception ex) {
      LOGGER.error("Failed to complete call to subroutine INV.PROC.ENTRY.CREATE.", ex);
    }
  }

	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		int col = evt.getColumn();
		int row = evt.getRow();

		if (evt.getSource().equals(lineItemTable.getModel())) {

			// Toggling the apply flag changes which rows count, so the subtotal is recomputed.
			if (col == 0) { // apply
				calculateSubTotAmt();
			} else if (col == 1) { // product
				// A new product resets the row. It is marked applied, its quantities and costs are
				// cleared, the vendor UOM defaults to "ea", and the line number is blanked, which
				// keeps the product editable and the row deletable. getItemData then fills the
				// hidden columns from the server.
				lineItemTable.setValueAtAbsolute("1", row, 0, false); // apply
				lineItemTable.setValueAtAbsolute("", row, 2, false); // recvQty
				lineItemTable.setValueAtAbsolute(0, row, 3, false); // vendor
																						// qty
				lineItemTable.setValueAtAbsolute("", row, 4, false); // unit cost
				lineItemTable.setValueAtAbsolute(0, row, 5, false); // vendor cost
				lineItemTable.setValueAtAbsolute("", row, 6, false); // PO UOM
				lineItemTable.setValueAtAbsolute("ea", row, 7, false); // Vendor
																						// UOM
				lineItemTable.setValueAtAbsolute("", row, 8, false); // PO ext
																						// cost
				lineItemTable.setValueAtAbsolute(0, row, 9, false); // vendor ext
																						// cost
				lineItemTable.setValueAtAbsolute("", row, 16, false); // line no

				getItemData(row);
			} else if (col == 3) { // Vendor Qty

				// The vendor qty must have the same sign as the received qty. For example,
				// received 5 and vendor -2 give signs 1 and -1, so an error is shown and the cell
				// goes back to 5. A received qty of 0 rejects any nonzero entry, because signum(0)
				// is 0.
				int newQty = Tools.uniInt(evt.getNewID());
				int recvQty = Tools.uniInt(lineItemTable.getIDValueAt(row, 2));

				if (Integer.signum(recvQty) != Integer.signum(newQty)) {
					// show error message and reset to the received qty
					String error_prompt = "Vendor Qty must be same sign as Recv Qty.";
					EclipseOptionPane.showErrorMessage("ShipQtyOverage", this, error_prompt);
					lineItemTable.setValueAt(recvQty, row, 3);
				} else {
					double actualCost = Tools.uniDouble(lineItemTable.getIDValueAtAbsolute(row,
									5));
					double pricePerQty = Tools
							.uniDouble(lineItemTable.getIDValueAt(row, 14));

					// Extended cost is cost times qty divided by price-per-qty; for example a cost
					// of 12.5, qty 4 and price-per 1 give 50.0.
					double newExtCost = actualCost * newQty / pricePerQty;
					lineItemTable.setValueAtAbsolute(newExtCost, row, 9, true);
				}
			} else if (col == 5) { // vendorCost
				int qty = Tools.uniInt(lineItemTable.getIDValueAt(row, 3));
				double newCost = Tools.uniDouble(evt.getNewID());
				double pricePerQty = Tools.uniDouble(lineItemTable.getIDValueAt(
								row, 14));

				// Same formula as the qty case, using the newly entered cost and the row's current
				// vendor qty.
				double newExtCost = newCost * qty / pricePerQty;
				lineItemTable.setValueAtAbsolute(newExtCost, row, 9, true);
			} else if (col == 9) { // vendorExtCost
				int qty = Tools.uniInt(lineItemTable.getIDValueAt(row, 3));
				double newExtCost = Tools.uniDouble(evt.getNewID());
				double pricePerQty = Tools.uniDouble(lineItemTable.getIDValueAt(
								row, 14));

				// Works the unit cost back from the extended cost: 50 / 4 * 1 gives 12.5, written
				// as "12.5". The division runs in double even when qty is 0, but the cost is only
				// written for a nonzero qty.
				double newCost = newExtCost / qty * pricePerQty;
				if (qty != 0) {
					lineItemTable.setValueAtAbsolute(df3.format(newCost), row, 5,
							false);
				}
        // The subtotal is recomputed through the worker's runLaterWithSwingUI rather than inline
        // in this handler.
        new EclipseThreadWorker() {

          @Override
          protected Void run() {
            calculateSubTotAmt();
            return null;
          }
        }.runLaterWithSwingUI();
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();

		if (action.equals("Exit")) {
			closeWindow();
		} else if (e.getSource().equals(externalPO)) {
			poNumberField.clearValue();
			clearAll();
			disableEnableAll(externalPO.isSelected());
			validateCreateButton();
		} else if (action.equals("Create")) {
			create();
		} else if (action.equals("Next Item")) {
			// "Next Item" restores the opening state: blank PO, External PO unchecked, everything
			// cleared and locked.
			poNumberField.clearValue();
			externalPO.setSelected(false);
			clearAll();
			disableEnableAll(false);
			validateCreateButton();
		}
	}

	@Override
	public boolean verifyEditability(int row, int col) {
		// The product is editable only while column 16 has no line number, so lines loaded from
		// the order keep their product. Every other column is locked until getItemData has put a
		// product ID in column 17. For example, a fresh row allows only the product to be entered.
		if (col == 1) {
			if (!lineItemTable.getIDValueAtAbsolute(row, 16).isEmpty()) {
				return false;
			}
		} else {
			if (lineItemTable.getIDValueAtAbsolute(row, 17).isEmpty()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Builds three lines from the entity record: value 1 subvalue 1 of the address, value 1
	 * subvalue 2, then "city, state zip", for example "LINE1\nLINE2\nCITY, ST ZIP".
	 */
	private String getVendorAddress(Entity entity) {
		StringBuffer sb = new StringBuffer();
		EDynArray address = entity.getField(Entity.ADDRESS);

		sb.append(address.get(1, 1));
		sb.append('\n');
		sb.append(address.get(1, 2));
		sb.append('\n');
		sb.append(entity.getField(Entity.CITY).toString());
		sb.append(", ");
		sb.append(entity.getField(Entity.STATE).toString());
		sb.append(" ");
		sb.append(entity.getField(Entity.ZIP_CODE));

		return sb.toString();
	}

	private void validateCreateButton() {
		// Create is allowed only when branch, ship-from vendor, invoice number, invoice date and
		// terms all have IDs. The pay-to vendor and the amounts are not checked.
		if (shipBranch.getID().isEmpty() || sfVendor.getID().isEmpty()
				|| invNum.getID().isEmpty() || invDate.getID().isEmpty()
				|| terms.getID().isEmpty()) {
			createButton.setEnabled(false);
			createMenuOption.setEnabled(false);
		} else {
			createButton.setEnabled(true);
			createMenuOption.setEnabled(true);
		}
	}

	/**
	 * Sums column 9 over rows whose apply flag is "1"; for example applied 50.5 and unapplied 20
	 * give 50.5. df2 formats the sum with at most two decimals before Tools.iconvMR converts it.
	 * The field is then set again from its own ID and display string with the third argument true.
	 */
	private void calculateSubTotAmt() {
		int tableCt = lineItemTable.getRowCount();
		double subAmt = 0;
		for (int i = 0; i < tableCt; i++) {
			if (lineItemTable.getIDValueAtAbsolute(i, 0).equals("1")) {
				subAmt += Tools.uniDouble(lineItemTable.getIDValueAtAbsolute(i, 9));
			}
		}

		subTotAmt.setID(Tools.iconvMR(df2.format(subAmt), 2));
		subTotAmt.setValue(subTotAmt.getID(), subTotAmt.getDisplayString(), true);
	}

	/**
	 * Reads attribute 58, value 1, of the ship-from vendor's ENTITY record. A blank result leaves
	 * the terms field unchanged.
	 */
	private void getTerms() {
		String dfltTerms = Tools.readRecord("ENTITY", sfVendor.getID(), 58, 1)
				.toString();
		if (!dfltTerms.isEmpty()) {
			terms.setValue(dfltTerms);
		}
	}

	private void create() {
		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"INV.PROC.ENTRY.CREATE", 8);

			// An external PO sends the typed PO text; otherwise the oid set by validatePO is sent.
			// Argument 2 tells the server which case applies.
			subr.setArg(0, externalPO.isSelected() ? poNumberField.getID() : oid);
			subr.setArg(1, gen);
			subr.setArg(2, externalPO.isSelected());
			subr.setArg(3, getFieldsData());
			subr.setArg(4, lineItemTable.getData());
			subr.setArg(5, glTable.getData());
			subr.call();

			// A non-empty error in argument 7 is shown and stops here, so the screen keeps its
			// data and the user can correct it.
			String errMsg = subr.getArg(7);
			if (!errMsg.isEmpty()) {
				EclipseOptionPane.showErrorMessage("errMsg", this, errMsg);
				return;
			}

			// On success, the new ID in argument 6 is opened in the viewer and the screen is
			// cleared for the next entry. If both outputs are blank, a generic error is shown.
			// Exceptions are only logged.
			String apID = subr.getArg(6);
			if (!apID.isEmpty()) {
				Tools.viewEditString(this, apID, false, true, false);
				poNumberField.clearValue();
				clearAll();
			} else {
				EclipseOptionPane.showErrorMessage("apErrMsg", this,
						"Unexpected Error. No Payable Created.");
			}

		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine INV.PROC.ENTRY.CREATE.", ex);
		}
	}

	/**
	 * Sends the PO to the server. Output 1 is the oid, 2 the gen, 3 the matching entries as
	 * parallel attributes, and 4 an error. No entries accepts the server's oid and gen. Exactly
	 * one entry puts its attribute 1 value in the PO field and its attribute 3 value in gen.
	 * Several entries open a picker.
	 */
	private boolean validatePO() {
		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"INV.PROC.ENTRY.VAL.PO", 5);

			subr.setArg(0, poNumberField.getID());
			subr.call();

			String errorMessage = subr.getArg(4);
			if (errorMessage.isEmpty()) {
				EDynArray invoices = new EDynArray(subr.getArg(3));

				if (invoices.toString().isEmpty()) {
					oid = subr.getArg(1);
					gen = subr.getArg(2);
					return true;
				} else if (invoices.dcount(1) == 1) {
					poNumberField.setValue(invoices.get(1, 1).toString());
					oid = subr.getArg(1);
					gen = invoices.get(3, 1).toString();
					return true;
				}

				MenuTableDialog dialog = new MenuTableDialog(this,
						"Select Order", new EDynArray(
								"Order - Ship Date - Vendor Name"),
						invoices.get(2), invoices.get(3));
				dialog.setTitle("Select Order");
				dialog.showDialog();

				String id = dialog.getSelectedID();
				// "All" leaves gen blank, and loadData then fills it from the server's reply.
				if (id.equals("All")) {
					oid = subr.getArg(1);
					gen = "";
					return true;
				} else if (!id.isEmpty()) {
					oid = subr.getArg(1);
					gen = id;

					// The chosen ID is located in attribute 3, and the same position in attribute
					// 1 supplies the PO text. An empty choice, such as a cancelled dialog, returns
					// false and the screen stays locked.
					int pos = Tools.locate(id, invoices.get(3), 1, 1);
					poNumberField.setValue(invoices.get(1, pos).toString());
					return true;
				} else {
					return false;
				}

			} else {
				EclipseOptionPane.showErrorMessage("errorMessage", this,
						errorMessage);
			}
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine INV.PROC.ENTRY.VAL.PO.", ex);
		}

		return false;
	}

	/**
	 * Sends branch, pay-to vendor, ship-from vendor and the row's product, then copies attributes
	 * 1 to 6 of the reply into columns 10 to 15 and attribute 7 into column 17. Filling column 17
	 * unlocks the row's other cells in verifyEditability. A failed call is only logged and leaves
	 * the row locked.
	 */
	private void getItemData(int row) {
		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"INV.PROC.ENTRY.ADD.ITEM", 5);

			subr.setArg(0, shipBranch.getID());
			subr.setArg(1, ptVendor.getID());
			subr.setArg(2, sfVendor.getID());
			subr.setArg(3, lineItemTable.getIDValueAtAbsolute(row, 1));
			subr.call();

			EDynArray lineData = new EDynArray(subr.getArg(4));

			lineItemTable.setValueAtAbsolute(lineData.get(1), row, 10, false); // UPC
			lineItemTable.setValueAtAbsolute(lineData.get(2), row, 11, false); // EAN
			lineItemTable.setValueAtAbsolute(lineData.get(3), row, 12, false); // Vendor
																						// Part
																						// #
			lineItemTable.setValueAtAbsolute(lineData.get(4), row, 13, false); // Catalog
																						// #
			lineItemTable
					.setValueAtAbsolute(lineData.get(5), row, 14, false); // Price
																						// Qty
			lineItemTable.setValueAtAbsolute(lineData.get(6), row, 15, false); // Price UOM
			lineItemTable.setValueAtAbsolute(lineData.get(7), row, 17, false); // Product ID
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine INV.PROC.ENTRY.ADD.ITEM.", ex);
		}
	}

	/**
	 * The PO field is not listed, so clearing and disabling never touch it.
	 */
	private void addInputFieldsToList() {
		inputFields = new ArrayList<InputField>();

		inputFields.add(ptVendor);
		inputFields.add(ptVendorAddrs);
		inputFields.add(sfVendor);
		inputFields.add(invNum);
		inputFields.add(terms);
		inputFields.add(subTotAmt);
		inputFields.add(freightAmt);
		inputFields.add(taxAmt);
		inputFields.add(handlingAmt);
		inputFields.add(totalAmt);
		inputFields.add(shipBranch);
		inputFields.add(invDate);
	}

	public void clearAll() {
		for (InputField inp : inputFields) {
			inp.clearValue(false);
		}
		lineItemTable.clearTable();
		glTable.clearTable();

		vendorTradingPartnerLabel.setText("");
		payToIdLabel.setText("");
		orderTypeLabel.setText("");

		// oid and gen are reset so that no later create or load uses the previous order.
		oid = "";
		gen = "";
	}

	private void disableEnableAll(boolean enabled) {
		for (InputField inp : inputFields) {
			// The total, the pay-to vendor and its address are skipped, so they stay disabled
			// whichever way the rest are set.
			if (inp != totalAmt && inp != ptVendor && inp != ptVendorAddrs)
				inp.setEnabled(enabled);
		}

		lineItemTable.setEnabled(enabled);
		glTable.setEnabled(enabled);
		tabbedPane.setEnabled(enabled);

	}

	/**
	 * The server reads these attributes by position, 1 to 11. This layout differs from the header
	 * that loadData receives, where terms is attribute 3 and the pay-to vendor is 9.
	 */
	private EDynArray getFieldsData() {
		EDynArray inputData = new EDynArray();

		inputData.set(1, shipBranch.getID());
		inputData.set(2, sfVendor.getID());
		inputData.set(3, invNum.getID());
		inputData.set(4, terms.getID());
		inputData.set(5, subTotAmt.getID());
		inputData.set(6, freightAmt.getID());
		inputData.set(7, handlingAmt.getID());
		inputData.set(8, taxAmt.getID());
		inputData.set(9, totalAmt.getID());
		inputData.set(10, ptVendor.getID());
		inputData.set(11, invDate.getID());

		return inputData;
	}

	private void loadData() {
		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"INV.PROC.ENTRY.GET.DATA", 5);

			// gen may be blank after the "All" choice; in that case it is taken from output 1 so
			// that create sends a value.
			subr.setArg(0, oid);
			subr.setArg(1, gen);
			subr.call();

			// Header attributes 1 to 9 map in order to branch, ship-from vendor, terms, the four
			// amounts, total and pay-to vendor. Output 3 fills the line table.
			EDynArray inputData = new EDynArray(subr.getArg(2));
			lineItemTable.setData(new EDynArray(subr.getArg(3)));

			if (gen.isEmpty()) {
				gen = subr.getArg(1);
			}

			shipBranch.setValue(inputData.get(1));
			sfVendor.setValue(inputData.get(2).raise(1));
			terms.setValue(inputData.get(3));
			subTotAmt.setValue(inputData.get(4));
			freightAmt.setValue(inputData.get(5));
			handlingAmt.setValue(inputData.get(6));
			taxAmt.setValue(inputData.get(7));
			totalAmt.setValue(inputData.get(8));
			ptVendor.setValue(inputData.get(9).raise(1));
			Entity pt = new Entity(ptVendor.getID());
			ptVendorAddrs.setValue(getVendorAddress(pt));
			payToIdLabel.setText(ptVendor.getID());

			String trdingPartner = Tools.readRecord("ENTITY", sfVendor.getID(),
					Entity.EDI_IDS).toString();

			vendorTradingPartnerLabel.setText(trdingPartner.isEmpty() ? "No defined!"
							: trdingPartner);

			// Order type 1 shows "Lot Order" and 2 "Job Management". Other values leave the label
			// blank, as clearAll set it.
			int orderType = Tools.uniInt(subr.getArg(4));
			if (orderType == 1) {
				orderTypeLabel.setText("Lot Order");
			} else if (orderType == 2) {
				orderTypeLabel.setText("Job Management");
			}
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine INV.PROC.ENTRY.GET.DATA.", ex);
		}
	}

	/**
	 * df2 formats subtotals and df3 unit costs. Both drop trailing zeros, so 12.50 becomes "12.5".
	 */
	private DecimalFormat df2 = new DecimalFormat("#.##"); 
	private DecimalFormat df3 = new DecimalFormat("#.###"); 

	private InputField poNumberField;
	private InputField sfVendor;
	private InputField ptVendor;
	private TextAreaInput ptVendorAddrs;
	private InputField invNum;
	private InputField terms;
	private NumberInput subTotAmt;
	private NumberInput freightAmt;
	private NumberInput taxAmt;
	private NumberInput handlingAmt;
	private NumberInput totalAmt;
	private BranchInputField shipBranch;
	private DateInput invDate;
	private EButton createButton;
	private EclipseCheckBox externalPO;
	private EclipseTable lineItemTable;
	private EclipseTable glTable;
	private EclipseTabbedPane tabbedPane;
	private Validation glVal;
	private EMenuItem createMenuOption;
	private List<InputField> inputFields;

	private ELabel vendorTradingPartnerLabel;
	private ELabel payToIdLabel;
	private JLabel orderTypeLabel;
	/**
	 * oid and gen are set by validatePO, completed by loadData, sent by create, and blanked by
	 * clearAll.
	 */
	private String oid;
	private String gen;

	private static final Logger LOGGER = Logger
			.getLogger(InvoiceProcessingEntry.class);
}
