package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.Validation;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * ProductBranchCutMaintenance provides the display to maintain branch cutting information associated
 * with a specific product. 
 */
public class ProductBranchCutMaintenance extends ContentPane implements TableRowListener
{
	/**
	 * Constructor for the ProductBranchCutMaintenance. There is no default constructor and
	 * this constructor takes the records to maintain as well
	 * as the read only indicator (true = read only, false = update mode).
	 *
	 * @param product is the Product object that has the branch cutting data associated with it.
	 * @param prod_br is the ProductBranch object that has the branch cutting data associated with it.
	 * @param view_only if true then it is read only, false otherwise.
	 */
	public ProductBranchCutMaintenance(Product product, ProductBranch prod_br, boolean view_only)
	{
		super("Branch Cut Product Maintenance - " + product.getDescription());
		this.product = product;
		this.prod_br = prod_br;

		setViewOnly(view_only);
	}


	/**
	 * Private method to display associated branch cutting information in the
	 * product record. This includes UM's that do not have cutting enabled
	 * as well as branch cutting information. 
	 */
	private void displayData()
	{
		EDynArray um_no_cuts = new EDynArray(product.getField(Product.UM_NO_CUTS));
		// UM_NO_CUTS is raised one level so each unit of measure shows as a table row; saveData
		// lowers it again.
		umTable.setData(um_no_cuts.raise(1));
		branchTable.setData(prod_br);
	}


	/**
	 * Private method to support user save operations. This allows the
	 * user to save or discard changes to the product record, or cancel. This
	 * method also stores the UM cutting information, which was raised
	 * once in the display method above and is lowered here back into
	 * its original dynamic array format for storage.
	 *
	 * @return true if it is OK to close the window, false otherwise
	 */
	private boolean saveData()
	{
		// 1 drops all changes, 6 stores the UM table and commits both records, any other reply
		// cancels the close.
		int ans = EclipseOptionPane.showSaveDialog("save~cut", this);

		if (ans == EclipseOptionPane.NO_OPTION)
		{
			product.ignoreChanges();
			prod_br.ignoreChanges();
			return true;
		}
		else if (ans == EclipseOptionPane.YES_OPTION)
		{
			// Lowering reverses the raise in displayData so the field is stored in its first
			// layout.
			EDynArray um_cuts = umTable.getData().lower(1);
			product.setField(Product.UM_NO_CUTS, um_cuts);
			product.commitChanges();
			prod_br.commitChanges();
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Public implementation of the actionPerformed method to
	 * support action requests (i.e. user requests) within this
	 * object.
	 *
	 * @param evt The ActionEvent that describes the request
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();

		if (command.equals("Exit"))
		{
			closeWindow();
		}
	}


	/** 
	 * Public implementation of the inputValueChanged method.
	 * This function responds to changes in the value of a
	 * data input table cell.
	 *
	 * @param evt the TableInputChangeEvent indicating what cell changed
	 */
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		changed = true;
	}


	/**
	 * This method responds to changes in the rows of the table.
	 * 
	 * @param evt The table row event.
	 */
	public void tableRowChanged(TableRowEvent evt)
	{
		changed = true;
	}


	/**
	 * Public implementation of the initContent method to
	 * initialize the contents of the window. 
	 */
	public void initContent()
	{
		EDynArray valid_ums = product.getAllUMs();
		EclipseTableColumn[] cols = new EclipseTableColumn[1];

		cols[0] = TableColumnFactory.createInputTableColumn("Unit of Measure",
			new Validation("D:"+valid_ums, ""), 2, true, false, true);

		umTable = new EclipseTable(cols);
		umTable.setHelpID("productBranchCutMaintenanceTable");
		umTable.addTableInputChangeListener(this);
		umTable.addTableRowListener(this);

		cols = new EclipseTableColumn[2];

		cols[0] = TableColumnFactory.createReadOnlyColumn("Br/Terr", false, 10);
		// Cuts Allowed accepts blank, Yes, No or Prompt.
		cols[1] = TableColumnFactory.createInputTableColumn("Cuts Allowed",
			new Validation("D:,Yes,No,Prompt", ""), 6, true, false, true, 10);

		branchTable = new BranchatedTable(cols, KEYS);

		JPanel um_panel = new JPanel(new BorderLayout());
		um_panel.setBorder(BorderFactory.createTitledBorder("Disable Cuts for Following Units of Measure"));
		um_panel.add(umTable.getScrollContainer(), BorderLayout.CENTER);

		JPanel branch_panel = new JPanel(new BorderLayout());
		branch_panel.setBorder(BorderFactory.createTitledBorder("Allow Cuts at Branches or Territories"));
		branch_panel.add(branchTable.getScrollContainer(), BorderLayout.CENTER);

		this.setLayout(new BorderLayout());

		this.add(branch_panel, BorderLayout.NORTH);
		this.add(um_panel, BorderLayout.CENTER);

		this.add(createStatusBar(), BorderLayout.SOUTH);

		// Both tables are locked together; setViewOnly alone does not lock them here.
		if (isViewOnly())
		{
			umTable.setEditable(false);
			branchTable.setEditable(false);
		}
	}


	/**
	 * Private method to create the status bar component shown at the bottom
	 * of the window.
	 *
	 * @return The EclipseStatusBar shown at the bottom of the window.
	 */
	private EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar bar = new EclipseStatusBar();

		JLabel id_label = new JLabel(prod_br.getID());

		bar.add("Product : ", id_label, 15, 0.0);
		bar.add(getViewOnlyLabel(), 8, 0.0);
		bar.add(branchTable.getHierarchyLabel(), 7, 0.0);
		bar.add(branchTable.getLineInfoComponent(), 7, 1.0);

		return bar;
	}


	/**
	 * Public implementation of frameOpened method to acknowledge
	 * that the EclipseFrame that contains this object has been
	 * opened on the screen. This method is used to trigger
	 * display of the data and setting the transaction start
	 * points.
	 * 
	 * @param evt the EclipseFrameEvent instance that describes
	 * the event
	 */
	public void frameOpened(EclipseFrameEvent evt)
	{
		displayData();

		// Change tracking starts only after the data loads, so loading it is not a change; each
		// close path ends it with commitChanges or ignoreChanges.
		product.startChanges();
		prod_br.startChanges();
	}


	/**
	 * Indicates that this window supplies its own menus.
	 */
	public boolean hasExternalMenus()
	{
		return true;
	}


	/** 
	 * Public method to create the external menus displayed above
	 * the maintenance window.
	 *
	 * @return An array of EMenu objects needed for the maintenance window
	 */
	public EMenu[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F', this, this);
		branchTable.addStandardMenuItems(menus[0], true, false);
		menus[0].addSeparator();
		menus[0].addExitItem();

		return menus;
	}


	/** 
	 * Public method to determine if close of the window is OK.
	 * If anything changed, this method provides the user with a Yes/No/Cancel choice to
	 * save the data for the product record. If the user asks to
	 * cancel the window close, then windowCloseAllowed will return
	 * false.
	 *
	 * @return boolean if true close is OK, false otherwise
	 */
	public boolean windowCloseAllowed()
	{
		// Branch table edits show in prod_br.isChanged, UM table edits only in the changed flag,
		// so both are checked.
		if (!prod_br.isChanged() && !changed)
		{
			product.ignoreChanges();
			prod_br.ignoreChanges();
			return true;
		}

		return saveData();
	}


	private Product product;
	private ProductBranch prod_br;
	private EclipseTable umTable;
	private BranchatedTable branchTable;
	private boolean changed = false;

	/**
	 * Records the branch table edits: branch ids and the cuts-allowed value for each.
	 */
	private final FieldKey[] KEYS = {ProductBranch.BRANCHES, ProductBranch.BRANCH_CUTS_ALLOWED};
}
