package com.obnedor.addon.johnstone;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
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

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * A pane that shows the Johnstone model number cross reference display
 */
@SuppressWarnings("serial")
public class JohnstoneCrossModel 
extends ContentPane
implements InputChangeListener, ActionListener
{
	/**
	 * The logger and error dialog use this class name, not this pane's class.
	 */
	private static final String CLASS_NAME = JohnstoneMembersQuantityOnHandInquiry.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	private InputField branchInput;
	private InputField descriptionInput;
	private InputField manufacturerInput;
	private InputField modelNumberInput;
	private EclipseTable partTable;
	private InputField patternInput;
	private String initialProductId;
	/**
	 * Holds the products chosen by Export; it starts empty and is filled only when Export finds
	 * selected rows.
	 */
	EDynArray products;
	
	/**
	 * Default constructor
	 */
	public JohnstoneCrossModel() {
		this("");
	}

	/**
	 * Constructor that takes a product ID to pre-load
	 * 
	 * @param productId Product ID
	 */
	public JohnstoneCrossModel(String productId) {
		super("Johnstone Cross-Model Reference");
		initialProductId = productId;
		products = new EDynArray();
	}

	/**
	 * Gets the products
	 * 
	 * @return The products and quantities.
	 */
	public EDynArray getProducts() {
        // Builds two attributes: attribute 1 holds the product IDs and attribute 2 a quantity of 1
        // for each. With three products, attribute 2 is 1, 1, 1.
        if (products != null) {
            int productCount = products.dcount();
            EDynArray productsAndQuantities = new EDynArray();
            for (int i = 1; i <= productCount; ++i) {
                productsAndQuantities.set(2, i, 1);
            }
            productsAndQuantities.set(1, products.lower(1));
            return productsAndQuantities;
        }
        
        return null;
	}

	/**
	 * Listens for actions from the menu items (subr calls, etc.)
	 * 
	 * @param evt The event that fired this action command
	 */
	public void actionPerformed(ActionEvent evt) {

        String actionCommand = evt.getActionCommand();
        if (actionCommand.startsWith("Part Xref")) {
            int selectedRow = partTable.getSelectedRow();
            if (selectedRow < 0) {
                return;
            }
            // Part Xref uses the product in column 6 (Part Xref ID), while Inventory Inquiry and
            // Export use column 5 (Eclipse Product ID).
            String productId = partTable.getValueAtAbsolute(selectedRow, 6).toString();
            if (productId != null && !productId.isEmpty()) {
                JohnstoneCrossProductReference partXref =
                    new JohnstoneCrossProductReference(productId);
                EclipseWindowController.showDialog(this, partXref, false);
            }
        } else if (actionCommand.equals("Inventory Inquiry")) {
            // get the currently selected row's product
            int selectedRow = partTable.getSelectedRow();
            if (selectedRow < 0) {
                return;
            }
            String productId = partTable.getValueAtAbsolute(selectedRow, 5).toString();
            InventoryInquiry i = new InventoryInquiry(productId, false);
            EclipseWindowController.showDialog(this, i, false);
        } else if (actionCommand.startsWith("Export")) {
            EDynArray selectedProducts = getSelectedProducts();
            // With no row selected Export leaves the window open and keeps the previous product
            // list.
            if (selectedProducts != null) {
                products.setValue(selectedProducts);
                closeWindow(false);
            }
        } else if (actionCommand.equals("Update")) {
            getData(modelNumberInput.getID());
        } else if (actionCommand.equals("Exit")) {
            closeWindow(false);
        }
	}

	/**
	 * Gets the Eclipse product IDs of the rows selected in the table.
	 * 
	 * @return The selected products, or null if no row is selected.
	 */
	private EDynArray getSelectedProducts() {
        EDynArray selectedProducts = new EDynArray();
        int[] selectedRows = partTable.getSelectedRows();
        if (selectedRows.length != 0) {
            for (int selectedRow = 0; selectedRow < selectedRows.length; ++selectedRow) {
                // Table rows start at 0 but dynamic-array positions start at 1, hence the +1.
                selectedProducts.set(selectedRow + 1, partTable.getValueAtAbsolute(selectedRows[selectedRow], 5));
            }
            return selectedProducts;
        }
        return null;
	}

    /**
	 * Builds the table, including its views and columns
	 * @return The built table
	 */
	private EclipseTable buildTable()
	{
		String defaultView = "Default", extendedView = "Extended";
		TableView [] views = new TableView[2];
		// The default view hides the Eclipse product ID and Part Xref ID columns; the extended
		// view shows all seven.
		views[0] = new TableView(defaultView, new int[]{0, 1, 2, 3, 4});
		views[1] = new TableView(extendedView, new int[]{0, 1, 2, 3, 4, 5, 6});
		EclipseTableColumn [] columns = new EclipseTableColumn[7];
		columns[0] = TableColumnFactory.createReadOnlyColumn("Description", true);
		columns[1] = TableColumnFactory.createReadOnlyColumn("Part Number", true);
		columns[2] = TableColumnFactory.createReadOnlyColumn("Price", true);
		columns[3] = TableColumnFactory.createReadOnlyColumn("Availability", true);
		columns[4] = TableColumnFactory.createReadOnlyColumn("S", false, 1);
		columns[5] = TableColumnFactory.createReadOnlyColumn("Eclipse Product ID", false);
		columns[6] = TableColumnFactory.createReadOnlyColumn("Part Xref ID", true);
		DefaultViewManager viewManager = new DefaultViewManager(columns, views, this);
		partTable = new EclipseTable(viewManager, false, true);		
		partTable.addPopupItem("Part Xref", this);
		partTable.addPopupItem("Inventory Inquiry", this);		
		partTable.addPopupItem("Export", this);
		partTable.setVisibleRowCount(15);
		return partTable;
	}

    /**
     * Creates the top panel of the window
     * @return The top panel of the window itself
     */
    private JPanel buildTopPanel() {

        InputPanel panel = new InputPanel();
        modelNumberInput =
            new InputField(
                "manufacturer_part_number",
                new Validation("S:" + "VERF.JS.MODEL", ""),
                25,
                true);
        modelNumberInput.addInputChangeListener(this);
        descriptionInput = new InputField("description_input", null, -1, true);
        descriptionInput.setEditable(false);
        manufacturerInput = new InputField("manufacturer_input", null, -1, true);
        manufacturerInput.setEditable(false);
        branchInput = new InputField("branchField", null, -1, true);
        branchInput.setEditable(false);
        patternInput = new InputField("select_pattern", null, -1, true);
        panel.add("Select", patternInput);
        panel.add("Manf Model #", modelNumberInput);
        panel.add("Description", descriptionInput);
        panel.add("Manufacturer", manufacturerInput);
        panel.add("Branch", branchInput);
        JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        flowPanel.add(new EButton("Update", "Update", 'U', this));
        panel.add("", flowPanel);
        return panel;
    }

	/**
	 * Formats and fills the table with the subroutine info
	 * @param recordId Initial product code id
	 */
    @SuppressWarnings("deprecation")
    private void getData(String recordId) {
        EclipseSubroutine subr = new EclipseSubroutine("JS.GET.MODEL.REF", 7);
        // Argument 0 is the model number and argument 1 the select pattern; results come back in
        // arguments 2, 3, 4 and 6.
        subr.setArg(0, recordId);
        subr.setArg(1, patternInput.getDisplayString());
        // If the call throws, the error is logged and shown, and the method still goes on to read
        // argument 6.
        try {
            subr.call();
        } catch (Exception e) {
            String msg = "Error encountered while calling JS.GET.OHQ.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        String errorMessage = subr.getArg(6);
        // Any non-empty text in argument 6 stops the load and leaves the table and fields as they
        // were.
        if (!errorMessage.isEmpty()) {
            EclipseOptionPane.showErrorMessage("execute_subr_failure", this,
                    "Unable to get product (ID:" + recordId + ").  JS.GET.XREF says:"+errorMessage);
            return;
        }
        
        partTable.setData(new EDynArray(subr.getArg(3)));
        EDynArray productInfo = new EDynArray(subr.getArg(4));
        // Argument 4 holds model number, description and manufacturer in positions 1 to 3.
        modelNumberInput.setDisplayString(productInfo.get(1).toString());
        descriptionInput.setDisplayString(productInfo.get(2).toString());
        manufacturerInput.setDisplayString(productInfo.get(3).toString());
        branchInput.setDisplayString(subr.getArg(2));
    }

	/**
	 * Returns any external menus for this pane
	 * 
	 * @return menu array for this pane
	 */
	public EMenu[] getExternalMenus() {
		EMenu[] menu = new EMenu[2];

		EMenu file_menu = new EMenu("File", 'F');
		file_menu.addExitItem(this);
		menu[0] = file_menu;

		EMenu action_menu = new EMenu("Actions", 'A');
		action_menu.addItem("Part Xref", KeyEvent.VK_P, KeyEvent.VK_P, this);
		action_menu.addItem("Inventory Inquiry", KeyEvent.VK_I, KeyEvent.VK_I, this);
		action_menu.addItem("Export", KeyEvent.VK_E, KeyEvent.VK_E, this);
		menu[1] = action_menu;
		return menu;
	}
	
	/**
	 * Used for the EclipseInternalFrame that
	 * will be the container of this pane
	 * @see ContentPane.getTitle
	 */
	public String getTitle() {
	    return "Johnstone Model Cross-Reference";
	}

	/**
	 * Always returns true for this pane
	 * 
	 * @return true
	 */
	public boolean hasExternalMenus() {
		return true;
	}
	
	/**
	 * This method builds the references table when this pane first opens.
	 * @param e The opening event
	 */
	public void frameOpened(EclipseFrameEvent e) {
        // With no initial product the table stays empty until a model number is entered or Update
        // is pressed.
        if (initialProductId != null && !initialProductId.isEmpty()) {
            getData(initialProductId);
        }
	}

	/**
	 * Initializes the content for the window
	 */
	public void initContent() {

	    this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0.1;
		c.weighty = 0.0;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
        JPanel topPanel = buildTopPanel(); 
		this.add (topPanel, c);

		c.gridy++;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.BOTH;
		EclipseTable table = buildTable();
		this.add(table.getScrollContainer(), c);
	}

	/**
	 * Called when anything changes in the inputs
	 * @param evt InputChangeEvent generated by a change in an InputField
	 */
	public void inputValueChanged(InputChangeEvent evt) {
        if (evt.getSource().equals(modelNumberInput)) {
            getData(modelNumberInput.getID());
        }
	}

	/**
	 * The window may always be closed.
	 * @return true
	 */
	public boolean windowCloseAllowed() {
		return true;
	}

}
