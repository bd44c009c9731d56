/*
 * Looks up cross-referenced parts for a manufacturer part number and lets the user pick products
 * from the results. A change in the editable search field reaches inputValueChanged, which calls
 * getData; getData calls the JS.GET.XREF subroutine and fills the table and the read-only header
 * fields. Popup and Actions menu items share actionPerformed, which reads the selected table row
 * by column index. Export stores the selected product IDs in products and closes the window, and a
 * caller then reads them through getProducts. initContent must run before frameOpened or any
 * action, because it creates the fields and partTable.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class JohnstoneCrossProductReference extends ContentPane implements InputChangeListener, ActionListener {

	private InputField descriptionInput;
	private InputField manufacturerInput;
	private InputField manufacturerNumberInput;
	private InputField partId;
	private EclipseTable partTable;
	private String initialProductId;
	private static final String CLASS_NAME = JohnstoneMembersQuantityOnHandInquiry.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	/**
	 * Holds the product IDs chosen by Export; it starts empty and is filled only when at least one
	 * row is selected.
	 */
	EDynArray products;

	public JohnstoneCrossProductReference() {
		super("Johnstone Cross Product Reference");
		this.initialProductId = "";
		products = new EDynArray();
	}

	public JohnstoneCrossProductReference(String productId) {
		super("Johnstone Cross Product Reference");
		this.initialProductId = productId;
		products = new EDynArray();
	}

	/**
	 * Builds a two-attribute array: attribute 1 comes from products.lower(1), and attribute 2 has
	 * a 1 at each position from 1 to dcount(). For example, with three exported products,
	 * attribute 2 is set to 1 at positions 1, 2 and 3, giving each product a quantity of 1.
	 */
	public EDynArray getProducts() {
		if (products != null) {
			int productCount = products.dcount();
			EDynArray productsAndQuantities = new EDynArray();
			for (int i = 1; i <= productCount; i++) {
				productsAndQuantities.set(2, i, 1);
			}
			productsAndQuantities.set(1, products.lower(1));
			return productsAndQuantities;
		}
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The command strings must match the popup and menu labels added in buildTable and
		// getExternalMenus.
		if (e.getActionCommand().startsWith("Part Xref")) {
			int i = partTable.getSelectedRow();
			if (i < 0) {
				return;
			}
			// Column 1 is Part Number, so the selected cross-reference part becomes the new search
			// value and can be looked up in turn.
			manufacturerNumberInput.setValue("", partTable.getValueAtAbsolute(i, 1).toString());
			manufacturerNumberInput.validateInvalid();
			manufacturerNumberInput.requestFocus();
		} else if (e.getActionCommand().equals("Inventory Inquiry")) {
			int i = partTable.getSelectedRow();
			if (i < 0) {
				return;
			}
			// Index 4 is the Product ID column from buildTable, which the Default view does not
			// display.
			String productId = partTable.getValueAtAbsolute(i, 4).toString();
			InventoryInquiry inquiry = new InventoryInquiry(productId, false);
			if (productId != null && !productId.isEmpty()) {
				EclipseWindowController.showDialog(this, inquiry, false);
			}
		} else if (e.getActionCommand().startsWith("Export")) {
			// A null result (nothing selected) leaves both products and the window untouched.
			EDynArray selectedProducts = getSelectedProducts();
			if (selectedProducts != null) {
				products.setValue(selectedProducts);
				closeWindow(false);
			}
		} else if (e.getActionCommand().equals("Exit")) {
			closeWindow(false);
		}
	}

	/**
	 * Collects the Product ID of each selected row into 1-based positions. For example, selected
	 * rows {2, 5} fill position 1 with row 2's ID and position 2 with row 5's ID.
	 */
	private EDynArray getSelectedProducts() {
		EDynArray selectedProducts = new EDynArray();
		int[] selectedRows = partTable.getSelectedRows();
		if (selectedRows.length == 0) {
			return null;
		} else {
			for (int selectedRow = 0; selectedRow < selectedRows.length; selectedRow++) {
				selectedProducts.set(selectedRow + 1, partTable.getValueAtAbsolute(selectedRows[selectedRow], 4));
			}
		}
		return selectedProducts;
	}

	private EclipseTable buildTable() {

		// The column order here fixes the indices that actionPerformed and getSelectedProducts
		// read (1 = Part Number, 4 = Product ID).
		EclipseTableColumn[] columns = new EclipseTableColumn[5];
		columns[0] = TableColumnFactory.createReadOnlyColumn("Description", true);
		columns[1] = TableColumnFactory.createReadOnlyColumn("Part Number", true);
		columns[2] = TableColumnFactory.createReadOnlyColumn("Price", true);
		columns[3] = TableColumnFactory.createReadOnlyColumn("Availability", true);
		columns[4] = TableColumnFactory.createReadOnlyColumn("Product ID", true);

		TableView[] views = new TableView[2];
		views[0] = new TableView("Default", new int[] { 0, 1, 2, 3 });
		views[1] = new TableView("Extended", new int[] { 0, 1, 2, 3, 4 });
		DefaultViewManager viewManager = new DefaultViewManager(columns, views, this);
		partTable = new EclipseTable(viewManager, false, true);
		partTable.addPopupItem("Part Xref", this);
		partTable.addPopupItem("Inventory Inquiry", this);
		partTable.addPopupItem("Export", this);
		partTable.setVisibleRowCount(15);
		return partTable;
	}

	private JPanel buildTopPanel() {
		InputPanel panel = new InputPanel();

		// Only this field is editable and listened to. The other three are display-only and are
		// filled by getData.
		manufacturerNumberInput = new InputField("manufacturer_part_number", new Validation("S:VERF.JS.XREF", ""), 25,
				true);
		manufacturerNumberInput.setAsInitialIDField(true);
		manufacturerNumberInput.addInputChangeListener(this);

		descriptionInput = new InputField("description_input", null, -1, true);
		descriptionInput.setEditable(false);

		manufacturerInput = new InputField("manufacturer_input", null, -1, true);
		manufacturerInput.setEditable(false);

		partId = new InputField("part_id", null, -1, true);
		partId.setEditable(false);

		panel.add("Manf Part #", manufacturerNumberInput);
		panel.add("Description", descriptionInput);
		panel.add("Manufacturer", manufacturerInput);
		panel.add("ID", partId);
		return panel;
	}

	/**
	 * Subroutine arguments: 0 is the input ID, 2 holds the table rows, 3 holds product info (1
	 * part number, 2 description, 3 manufacturer), and 4 holds an error text that is non-empty on
	 * failure.
	 */
	private void getData(String recordId) {
		EclipseSubroutine subr = new EclipseSubroutine("JS.GET.XREF", 5);
		subr.setArg(0, recordId);
		try {
			subr.call();
		} catch (Exception e) {
			String msg = "Error encountered while calling JS.GET.OHQ.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		String errorMessage = subr.getArg(4);
		// On a reported error the method returns before touching the table or fields, so the
		// previous results stay on screen.
		if (!errorMessage.isEmpty()) {
			EclipseOptionPane.showErrorMessage("execute_subr_failure", this,
					"The subroutine JS.GET.XREF could not be completed.  I could not get your product (ID:" + recordId
							+ ").  JS.GET.XREF says:" + errorMessage);
			return;
		}
		partTable.setData(new EDynArray(subr.getArg(2)));
		EDynArray productInfo = new EDynArray(subr.getArg(3));
		manufacturerNumberInput.setDisplayString(productInfo.get(1).toString());
		descriptionInput.setDisplayString(productInfo.get(2).toString());
		manufacturerInput.setDisplayString(productInfo.get(3).toString());
		// The ID field shows the lookup key that was passed in, not a value returned by the
		// subroutine.
		partId.setDisplayString(recordId);
	}

	@Override
	public EMenu[] getExternalMenus() {
		EMenu[] menu = new EMenu[2];
		menu[0] = new EMenu("File", 'F');
		menu[0].addExitItem(this);
		menu[1] = new EMenu("Actions", 'A');
		menu[1].addItem("Part Xref", 'P', 'P', this);
		menu[1].addItem("Inventory Inquiry", 'I', 'I', this);
		menu[1].addItem("Export", 'E', 'E', this);
		return menu;
	}

	@Override
	public String getTitle() {
		return "Johnstone Part Cross-Reference";
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	public void initContent() {
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridheight = 1;
		c.gridwidth = 1;

		// The top panel gets no vertical weight, so any extra height goes to the table row below,
		// which fills in both directions.
		c.weightx = 0.1;
		c.weighty = 0;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		add(buildTopPanel(), c);

		c.gridy++;
		c.weighty = .5;
		c.fill = GridBagConstraints.BOTH;
		add(buildTable().getScrollContainer(), c);
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// A product ID given to the constructor pre-fills the search field when the frame opens.
		// The no-argument constructor uses an empty ID, so nothing is pre-filled.
		if (initialProductId != null && !initialProductId.isEmpty()) {
			manufacturerNumberInput.setValue("",initialProductId);
			manufacturerNumberInput.requestFocus();
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		// The field's ID value is what is sent to JS.GET.XREF.
		if (evt.getSource().equals(manufacturerNumberInput))
			getData(manufacturerNumberInput.getID());
	}

	public boolean windowCloseAllowed() {
		return true;
	}

}
