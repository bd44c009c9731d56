/*
 * A Swing maintenance panel for viewing and editing a product's core status settings. Choosing a
 * product in productInput loads its record and calls SPRC.PRD.STATUS.GET to fill a core status
 * table and, at the platinum level, a customer override table; the level read at construction
 * decides which tables exist. Edits to either table or to the family field set the shared
 * dataChanged flag, and saveData asks for a reason and sends the rows through SPRC.PRODUCT.CUS.UPD
 * and SPRC.PRODUCT.CORE.UPD. Changing product, hierarchy type or branch, deselecting or closing
 * first runs saveData, and the product, type and branch changes are reverted when it returns
 * false.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * This window acts as the main window for the Product maintenance.
 */
public class SprcProductSettings extends Switchable implements InputChangeListener, ActionListener, TableInputChangeListener {
  private static final Logger  LOGGER                              = Logger.getLogger(SprcProductSettings.class);

  /** Additional description */
  protected TextAreaInput      addlDesc;

  /** Product record for the currently selected product. */
  protected Product            product;

  /** For storing the sprc level.*/
  private SprcDataLevel        sprcLevel;

  /** Has the data in the change table changed? */
  private boolean              dataChanged;

  /**
   * Column definitions for dataTable (category, core status, coreness score), built by
   * createTableColumns.
   */
  private EclipseTableColumn[] tableColumns;

  /**
   * Core status table; it is created only for the platinum, gold, silver and switch levels and
   * stays null otherwise, which is why clearData checks it.
   */
  private EclipseTable         dataTable;

  /**
   * Column definitions for custTable (customer, core status, coreness score), built by
   * createCustomerTable.
   */
  private EclipseTableColumn[] tableCustColumns;

  /**
   * Customer override table, created only at the platinum level and null at every other level, so
   * its users check sprcLevel or null first.
   */
  private EclipseTable         custTable;

  /** Product ID input field */
  protected InputField         productInput;

  /** Product Family control list */
  private InputField           prodFamily;

  /**
   * Chooses between "Default" and "Branch/Territory"; when not "Default", the branch is passed to
   * the load subroutine.
   */
  private InputField           hierarchyType;

  /**
   * Hidden unless the hierarchy type is "Branch/Territory"; its display string is the branch sent
   * to the subroutines.
   */
  private BranchInputField     branch;

  /**
   * Holds the core status table's scroll container.
   */
  private JPanel               tablepanel;

  /**
   * Holds the customer table's scroll container.
   */
  private JPanel               customerPanel;

  /**  To maintain the saved product id */
  private String               changedProdId           = "";

  /** To maintain the save type- Default or Branch/Territory.  */
  private String               saveType                = "Default";

  /**
   * Branch passed as argument 5 of the core update when saveType is not "Default"; empty
   * otherwise.
   */
  private String               currBranch              = "";

  /** Whether the core status columns may be edited. */
  private boolean              status_enabled;

  /**
   * Constructor. Initializes all the elements present in the SPRC maintenance window.
   * 
   * @param productId
   *          the product to show initially, or null for none
   */
  public SprcProductSettings(String productId) {
    super();
    // Read once, so the level fixes which tables are built and which save and load steps run for
    // the life of this panel.
    sprcLevel = SprcDataLevel.getLevel();

    setLayout(new BorderLayout(0, 5));

    // Must be set before the table panels are built, because column editability is taken from it
    // when the columns are created.
    status_enabled = Authorization.checkKey("SPRC.CORE.STATUS.EDIT");

    // Runs while product is still null, so createInputs skips its product block; the initial
    // product is loaded further down instead.
    add(createInputs(), BorderLayout.NORTH);

    Component centerComp;
    // Platinum stacks the core table over the customer table in two equal rows; gold, silver and
    // switch show only the core table; any other level gets empty glue and no table at all.
    switch (sprcLevel) {
        case PLATINUM:
          JPanel p = new JPanel(new GridLayout(2, 1, 0, 5));
          p.add(createTablePanel());
          p.add(createCustomerPanel());
          centerComp = p;
          break;
        case GOLD:
        case SILVER:
        case SWITCH:
          centerComp = createTablePanel();
          break;
        default:
          centerComp = Box.createGlue();
          break;
    }
    // Glue from Box.createGlue is not a JPanel, so only real table panels get the border.
    if (centerComp instanceof JPanel) {
      ((JPanel) centerComp).setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
    }
    add(centerComp, BorderLayout.CENTER);
    // changedProdId is not set here; it stays empty until a table edit, a family edit or a product
    // change sets it.
    if (productId != null) {
      product = new Product(productId);
      addlDesc.setID(product.getDescription());
      addlDesc.setCaretPosition(0); // Move scrollbar to top
      productInput.setValue(product.getID(), product.getField(Product.DESC_LINE_1));
      // productInput was just given this product's ID, so the load passes its non-blank check.
      getProdStatusData();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected JMenuItem[] getAdditionalFileMenuItems() {
    // actionPerformed matches on these exact labels, so renaming one means changing it there too.
    EMenuItem[] items = new EMenuItem[2];
    items[0] = new EMenuItem("Save");
    items[0].setMnemonic('S');
    items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
    items[0].addActionListener(this);

    items[1] = new EMenuItem("Rank Change Log");
    items[1].setMnemonic('L');
    items[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK, false));
    items[1].addActionListener(this);

    return items;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean willBeDeselected() {
    // Deselecting is treated like closing: pending edits must be saved or discarded, and false
    // comes back when the user cancels or a save fails.
    return windowCloseAllowed();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean windowCloseAllowed() {
    // True only when nothing is pending, the user declined to save, or both saves succeeded.
    return saveData();
  }

  /**
   * Clears all the data entered.
   */
  private void clearData() {
    // Empties the family field and the tables but leaves the product input and the dataChanged
    // flag as they are.
    prodFamily.setValue("");
    if (dataTable != null)
      dataTable.setData(new EDynArray());

    // custTable only exists at the platinum level.
    if (sprcLevel == SprcDataLevel.PLATINUM)
      custTable.setData(new EDynArray());
  }

  /** {@inheritDoc} */

  @Override
  public void actionPerformed(ActionEvent ev) {
    // Commands are the menu labels set in getAdditionalFileMenuItems.
    String cmd = ev.getActionCommand();
    if (cmd.equals("Save")) {
      saveData();
    } else if (cmd.equals("Rank Change Log")) {
      showRankChangeLog();
    }
  }

  protected void showRankChangeLog() {
    // The customer table only exists at the platinum level
    int row = custTable != null ? custTable.getSelectedRow() : -1;
    if (row >= 0) {
      // The log key joins customer and product with "~"; customer C100 on product P5 gives
      // "C100~P5".
      String fileId = custTable.getIDValueAt(row, 0) + "~" + productInput.getID();
      MaintenanceLog log = new MaintenanceLog("SPRC.CUSTOMER", fileId, "");
      
      EclipseWindowController.createWindow(getContentPane(), log);
    } else {
      // With no customer row selected, or no customer table, the product-level log is shown
      // instead.
      showChangeLog();
    }
  }

  /**
   * Function to save all the data entered.
   * 
   * @return returns whether the data was saved (true) or not (false)
   */
  private boolean saveData() {
    // With no pending edits nothing is asked and true is returned.
    boolean retVal = true;
    if (dataChanged) {

      StringBuffer buffer = new StringBuffer();
      // The reason typed by the user lands in buffer; NO discards the edits by clearing the flag
      // without resetting the tables, CANCEL keeps them, and any other answer saves.
      int op = EclipseOptionPane.showReasonForChangeDialog("reason", getContentPane(), false, "Do you want to save this product data?", buffer, 4);

      if (op == EclipseOptionPane.NO_OPTION) {
        dataChanged = false;
        retVal = true;
      } else if (op == EclipseOptionPane.CANCEL_OPTION) {
        // Puts productInput back on the product the pending edits belong to.
        productInput.setID(changedProdId);
        retVal = false;
      } else {
        String reason = buffer.toString();

        // Customer overrides are saved first, and only at the platinum level.
        if (sprcLevel == SprcDataLevel.PLATINUM) {
          EDynArray subData = new EDynArray();
          int rowCt = custTable.getRowCount();
          for (int ct = 0; ct < rowCt; ct++) {
            // Rows missing a customer or a status are skipped but still use up their index, so
            // attribute positions follow table rows; if the first row is blank, the second is
            // written at attribute 2 and attribute 1 stays empty.
            if (!custTable.getIDValueAt(ct, 0).equals("") && !custTable.getIDValueAt(ct, 1).equals("")) {
              subData.set(ct + 1, 1, custTable.getIDValueAt(ct, 0));
              subData.set(ct + 1, 2, custTable.getIDValueAt(ct, 1).toUpperCase());
              subData.set(ct + 1, 3, custTable.getIDValueAt(ct, 2));
            }
          }
          // Argument 1 is sent empty and argument 4 is never set.
          EclipseSubroutine subr = new EclipseSubroutine("SPRC.PRODUCT.CUS.UPD", 5);
          try {
            // changedProdId rather than productInput's ID, because during a product switch
            // productInput already shows the new product.
            subr.setArg(0, changedProdId);
            subr.setArg(1, "");
            subr.setArg(2, subData);
            subr.setArg(3, reason);
            subr.call();
          } catch (SessionException e) {
            LOGGER.error("Error while making call to subroutine SPRC.PRODUCT.CUS.UPD", e);
            // The core update below is still attempted after this failure.
            retVal = false;
          }
        }

        // Same skip rule as the customer rows; column 0 is the category, so the first row with
        // "default" as its category is sent too.
        EDynArray prdData = new EDynArray();
        int prowCt = dataTable.getRowCount();
        for (int ct = 0; ct < prowCt; ct++) {
          if (!dataTable.getIDValueAt(ct, 0).equals("") && !dataTable.getIDValueAt(ct, 1).equals("")) {
            prdData.set(ct + 1, 1, dataTable.getIDValueAt(ct, 0));
            prdData.set(ct + 1, 2, dataTable.getIDValueAt(ct, 1).toUpperCase());
            prdData.set(ct + 1, 3, dataTable.getIDValueAt(ct, 2));
          }
        }

        EclipseSubroutine psubr = new EclipseSubroutine("SPRC.PRODUCT.CORE.UPD", 6);
        try {
          psubr.setArg(0, changedProdId);
          psubr.setArg(1, prodFamily.getID());
          psubr.setArg(2, prdData);
          psubr.setArg(3, reason);
          // The branch goes only with a branch/territory save; otherwise argument 5 is left unset,
          // and argument 4 is never set.
          if (!saveType.equals("Default")) {
            psubr.setArg(5, currBranch);
          }
          psubr.call();
        } catch (SessionException e) {
          LOGGER.error("Error while making call to subroutine SPRC.PRODUCT.CORE.UPD", e);
          retVal = false;
        }
        // dataChanged is cleared only when both subroutine calls succeed. On a failure the edits
        // are kept for a retry and false is returned.
        if (retVal) {
          dataChanged = false;
        } else {
          // One message covers a failure of either call or both.
          EclipseOptionPane.showErrorMessage(getContentPane(), "Unable to save the product settings.");
        }
      }
    }

    return retVal;
  }

  /**
   * Show the Product Change Log
   */
  protected void showChangeLog() {
    // The product-level log uses the same file name as the customer log but is keyed by the
    // product ID alone.
    MaintenanceLog log = new MaintenanceLog("SPRC.CUSTOMER", productInput.getID(), "");
    EclipseWindowController.createWindow(getContentPane(), log);
  }

  /**
   * Resets the window to its empty state when it is selected.
   */
  @Override
  protected void wasSelected() {
    // Every input is reset and the dependent controls disabled until a product is chosen again.
    productInput.clearValue();
    addlDesc.clearValue();
    prodFamily.setEnabled(false);
    hierarchyType.setEnabled(false);
    hierarchyType.setValue("Default");
    branch.clearValue();
    branch.setVisible(false);

    if (sprcLevel == SprcDataLevel.PLATINUM) {
      custTable.setEnabled(false);
    }
    // Cleared so no later save is aimed at the product shown before.
    changedProdId = "";
    clearData();

  }

  /**
   * Called when a input value is changed. Takes care of all possible changes in the values of the various elements present.
   * 
   * @param ev
   *          The change
   */
  @Override
  public void inputValueChanged(InputChangeEvent ev) {
    if (ev.getSource().equals(productInput)) {
      // This runs before the new product is loaded so pending edits are saved against
      // changedProdId, the previous product. If the user cancels or the save fails, productInput
      // goes back to that product.
      if (!saveData()) {
        // Restores both the ID and the display text the field had before the change.
        productInput.setValue(ev.getOldID(), ev.getOldDisplayString());
        return;
      }
      // A non-blank product is loaded and its controls enabled; a blank one disables them.
      if (!productInput.getID().equals("")) {
        product = new Product(productInput.getID());
        addlDesc.setID(product.getDescription());
        addlDesc.setCaretPosition(0); // Move scrollbar to top
        productInput.setValue(product.getID(), product.getField(Product.DESC_LINE_1));
        prodFamily.setEnabled(true);
        hierarchyType.setEnabled(true);
        if (sprcLevel == SprcDataLevel.PLATINUM) {
          custTable.setEnabled(true);
        }
      } else {
        addlDesc.clearValue();
        prodFamily.setEnabled(false);
        hierarchyType.setEnabled(false);
        if (sprcLevel == SprcDataLevel.PLATINUM) {
          custTable.setEnabled(false);
        }
      }
      // Each product change starts at the Default hierarchy view.
      hierarchyType.setValue("Default");
      clearData();
      // When the field was blanked, product still holds the last loaded product, so its ID is kept
      // here.
      if (product != null) {
        changedProdId = product.getID();
      } else {
        changedProdId = "";
      }
      // Reloads the tables for the new product and current hierarchy settings.
      getProdStatusData();

    } else if (ev.getSource().equals(hierarchyType)) {
      // windowCloseAllowed runs saveData, so pending edits are settled before the view switches to
      // other data.
      if (windowCloseAllowed()) {
        if (hierarchyType.getID().equals("Default")) {
          branch.setVisible(false);
          branch.setValue("");
          currBranch = "";
          saveType = "Default";
        } else {
          branch.setVisible(true);
          // The branch view starts at the first value of the user's AUTH_BRANCHES field.
          currBranch = UserInformation.getField(Initials.AUTH_BRANCHES).get(1, 1).toString();
          branch.setValue(currBranch);
          saveType = "Branch/Territory";
        }
        clearData();
        getProdStatusData();
      } else {
        // The save was cancelled or failed, so the type goes back and the current data stays.
        hierarchyType.setValue(ev.getOldID());
      }
    } else if (ev.getSource().equals(branch)) {
      // A new branch also settles pending edits before the tables are reloaded for it.
      if (windowCloseAllowed()) {
        saveType = "Branch/Territory";
        currBranch = branch.getDisplayString();
        clearData();
        getProdStatusData();
      } else {
        // Reverting keeps the branch matched to the data still shown.
        branch.setValue(ev.getOldID(), ev.getOldDisplayString());
      }

    } else { // prodFamily
      // Only prodFamily remains among the registered sources; a family change marks the data dirty
      // once a product is loaded.
      if (product != null) {
        dataChanged = true;
        changedProdId = product.getID();
      }

    }
  }

  /**
   * Called when a table input value is changed. 
   * 
   * @param ev
   *          The change
   */
  @Override
  public void inputValueChanged(TableInputChangeEvent ev) {
    // Every table edit marks the data dirty and ties it to the loaded product, or to no product if
    // none is loaded.
    if (product == null) {
      changedProdId = "";
    } else {
      changedProdId = product.getID();
    }

    dataChanged = true;
  }

  /**
   * Create the inputs required by the maintenance window.
   * 
   * @return The container object that holds the inputs.
   */
  private Container createInputs() {

    // Validated against products; its changes drive loading and saving through inputValueChanged.
    productInput = new InputField("productInput", new ProductValidation(), 35, true);
    productInput.addInputChangeListener(this);

    // Read-only display of the product's description.
    addlDesc = new TextAreaInput("addlDesc", 3, 35);
    addlDesc.setEditable(false);
    // Called from the constructor while product is still null, so this block is skipped there.
    if (product != null) {
      addlDesc.setID(product.getDescription());
      addlDesc.setCaretPosition(0); // Move scrollbar to top
      productInput.setValue(product.getID(), product.getField(Product.DESC_LINE_1));
    }

    // Choices come from the SPRC.STATUS.GROUPS control record; the field stays disabled until a
    // product is loaded.
    prodFamily = new InputField("core_family", new ControlValidation(
        "SPRC.STATUS.GROUPS"), 15, true);
    prodFamily.addInputChangeListener(this);
    prodFamily.setEnabled(false);

    hierarchyType = new InputField("hierarchyType", new DataValidation(
        new EDynArray("Default\u00fdBranch/Territory")), -1, false);
    hierarchyType.addInputChangeListener(this);
    // Starts at "Default" and stays disabled until a product is loaded.
    hierarchyType.setValue("Default");
    hierarchyType.setEnabled(false);

    // Hidden until the hierarchy type is switched to "Branch/Territory".
    branch = new BranchInputField("Branch", 10, 3, false, false);
    branch.addInputChangeListener(this);
    branch.setVisible(false);

    JPanel header = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    JLabel blabel = new JLabel("Type", JLabel.CENTER);

    GridBagLayout gridbag = new GridBagLayout();
    header.setLayout(gridbag);

    // One constraints object is reused, so each field is set again before each component; the
    // label keeps its width and the type and branch fields share the rest equally through weightx
    // 0.5.
    GridBagConstraints c = new GridBagConstraints();

    // First row
    c.insets = new Insets(5, 5, 5, 5);
    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    gridbag.setConstraints(blabel, c);
    header.add(blabel);

    c.insets = new Insets(5, 5, 5, 5);
    c.gridx = 1;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0.5;
    gridbag.setConstraints(hierarchyType, c);
    header.add(hierarchyType);

    c.insets = new Insets(5, 5, 5, 5);
    c.gridx = 2;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0.5;
    gridbag.setConstraints(branch, c);
    header.add(branch);

    // Product, description, the type row and the family field are stacked in that order with
    // separators.
    InputPanel toppanel = new InputPanel();

    toppanel.add("Product  ", 'P', productInput);
    toppanel.add(new JSeparator());
    toppanel.add("Description ", addlDesc);
    toppanel.add(new JSeparator());
    toppanel.add(header);
    toppanel.add(new JSeparator());
    toppanel.add("Core Status Product Family", prodFamily);

    return toppanel;
  }

  /**
   * Method to add scroller to the customer table.
   * 
   * @return the container containing the customer table.
   */
  private Container createCustomerPanel() {
    // Must run first: it fills tableCustColumns, which the table is built from.
    createCustomerTable();

    // deleteRow is overridden so deleting a customer row counts as an unsaved change; the core
    // table has no such override.
    custTable = new EclipseTable(tableCustColumns, true) {
              @Override
              public void deleteRow(int row) {
                dataChanged = true;
                super.deleteRow(row);
              }
            };
    custTable.addTableInputChangeListener(this);
    custTable.setName("custTable");
    custTable.setAutoscrolls(true);
    // Disabled until a product is loaded.
    custTable.setEnabled(false);
    customerPanel = new JPanel(new BorderLayout());
    customerPanel.add(custTable.getScrollContainer(), BorderLayout.CENTER);
    return customerPanel;
  }

  /* Create the core status table */
  private Container createTablePanel() {
    // Must run first: it fills tableColumns, which the table is built from.
    createTableColumns();

    dataTable = new EclipseTable(tableColumns, false, false);
    dataTable.addTableInputChangeListener(this);
    dataTable.setName("dataTable");
    dataTable.setHelpID("dataTable");
    dataTable.setAutoscrolls(true);
    tablepanel = new JPanel(new BorderLayout());
    tablepanel.add(dataTable.getScrollContainer(), BorderLayout.CENTER);

    return tablepanel;
  }

  /**
   * The status choices are the four fixed values below, with the same list passed for both
   * arguments of setDataList.
   */
  private EclipseTableColumn[] createCustomerTable() {

    // Generate the dynamic array for the status
    EDynArray statusList = new EDynArray();
    statusList.append(1, 1, "CORE A");
    statusList.append(1, 2, "CORE B");
    statusList.append(1, 3, "NON CORE C");
    statusList.append(1, 4, "NON CORE D");

    DataValidation dv = new DataValidation();
    dv.setDataList(statusList, statusList);

    tableCustColumns = new EclipseTableColumn[3];

    tableCustColumns[0] = TableColumnFactory.createInputTableColumn("Customer", new CustomerValidation(), 35, true, false);

    tableCustColumns[1] = TableColumnFactory.createInputTableColumn("Core Status", dv, 10, true, false, true, 10);
    // Status and score columns are editable only with the SPRC.CORE.STATUS.EDIT key.
    tableCustColumns[1].setEditable(status_enabled);

    tableCustColumns[2] = TableColumnFactory.createNumberColumn("Coreness Score", 1, 4, 4, true, true, false, false, 20, 5, -1, 0, null, false, null);
    tableCustColumns[2].setEditable(status_enabled);

    return tableCustColumns;
  }

  /**
   * Method to add core status columns to the table.
   * 
   * @return the EclipseTableColumn array containing the core status information
   */
  protected EclipseTableColumn[] createTableColumns() {

    // Generate the dynamic array for the status
    EDynArray statusList = new EDynArray();
    statusList.append(1, 1, "CORE A");
    statusList.append(1, 2, "CORE B");
    statusList.append(1, 3, "NON CORE C");
    statusList.append(1, 4, "NON CORE D");

    DataValidation dv = new DataValidation();
    dv.setDataList(statusList, statusList);
    tableColumns = new EclipseTableColumn[3];
    // category column
    tableColumns[0] = TableColumnFactory.createReadOnlyColumn("Category", false);

    tableColumns[1] = TableColumnFactory.createInputTableColumn("Core Status", dv, 10, true, false, true, 10);
    // Editable only with the SPRC.CORE.STATUS.EDIT key, as in the customer table.
    tableColumns[1].setEditable(status_enabled);

    tableColumns[2] = TableColumnFactory.createNumberColumn("Coreness Score", 1, 4, 4, true, true, false, false, 20, 5, -1, 0, null, false, null);
    tableColumns[2].setEditable(status_enabled);
    return tableColumns;
  }

  /**
   * Method to get the product status information.
   * 
   * @return  EDynArray containing the list of product statuses.
   */
  private EDynArray getProdStatusData() {
    // Callers clear the tables first; this only adds rows.
    EDynArray status = new EDynArray();
    EDynArray categoryScores = new EDynArray();
    String coreStatus = "";
    String coreFamily = "";
    String corenessScore = "";
    // Nothing is loaded for a blank product, and an empty status array is returned.
    if (!productInput.getID().equals("")) {
      try {
        // Inputs are product (0), level number (1) and branch (9); outputs are category statuses
        // (2), default status (3), customer overrides (4), family (5), error text (6), category
        // scores (7) and default score (8).
        EclipseSubroutine subr = new EclipseSubroutine("SPRC.PRD.STATUS.GET", 10);
        subr.setArg(0, product.getID());
        subr.setArg(1, sprcLevel.getLevelNumber());
        if (!hierarchyType.getID().equals("Default")) {
          subr.setArg(9, branch.getDisplayString());
        }
        subr.call();

        status.setValue(subr.getArg(2));
        categoryScores.setValue(subr.getArg(7));
        coreStatus = subr.getArg(3).toString();
        coreFamily = subr.getArg(5).toString();
        corenessScore = subr.getArg(8).toString();

        EDynArray cusOverrides = new EDynArray(subr.getArg(4));
        String errMsg = subr.getArg(6);

        // With an error message no rows are added and the tables stay empty.
        if (!errMsg.equals("")) {
          EclipseOptionPane.showErrorMessage("getProdStatus", getContentPane(), errMsg);
        } else {
          // the default row comes first
          EDynArray row1 = new EDynArray("default\u00fd" + coreStatus + "\u00fd" + corenessScore);
          dataTable.addRow(row1);
          EDynArray categories = getCustCategories();
          prodFamily.setValue(coreFamily);
          // Category rows are added only for levels declared after SILVER in SprcDataLevel.
          if (sprcLevel.compareTo(SprcDataLevel.SILVER) > 0) {
            // The i-th category pairs with the i-th status and score; the second category takes
            // status.get(1, 2) and categoryScores.get(1, 2).
            int rowCt = categories.dcount(1);
            for (int i = 0; i < rowCt; i++) {
              EDynArray nextRow = new EDynArray(categories.get(1, i + 1).toString() + "\u00fd" + status.get(1, i + 1) + "\u00fd" + categoryScores.get(1, i + 1));
              dataTable.addRow(nextRow);
            }
          }
          if (sprcLevel == SprcDataLevel.PLATINUM) {
            // The override table is filled only when overrides came back; clearData has already
            // emptied it.
            if (!cusOverrides.toString().equals(""))
              custTable.setData(cusOverrides);
          }
        }
      } catch (SessionException e) {
        // A session failure is only logged; the tables stay empty and no message is shown.
        LOGGER.error("Error while making call to subroutine SPRC.PRD.STATUS.GET", e);
      }
    }
    return status;
  }

  private EDynArray getCustCategories() {
    // The category list is read again from the SPRC.CUST.CATEGORY control record on each load.
    EDynArray custCategories = Tools.readControlRecord("SPRC.CUST.CATEGORY");
    return custCategories;
  }
}
