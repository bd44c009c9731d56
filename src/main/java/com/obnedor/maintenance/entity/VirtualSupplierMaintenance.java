package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ExcelColumnImportPane;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableView;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
* The maintenance screen used to setup Vitual Supplier Vendor Routing information in
* the Entity file. This maintenance is called to edit each customer.
*/
@SuppressWarnings("serial")
public class VirtualSupplierMaintenance extends ContentPane implements 
TableInputChangeListener, TableRowListener {
    
    
    /**
    * Constructor - Calls setup of the components and data.
    * @param maint The containing maintenance window.
    * @param customer The customer being maintained.
    * @param view_only Flag indicating the screen is view only.
    */
    public VirtualSupplierMaintenance(EntityMaint maint, Entity customer,
     boolean view_only) {
        originalCustomer = customer;
        setImplementsTaskQueues(true);
        this.customer = customer;
        this.maint = maint;
        createContent();
        this.setViewOnly(view_only);
        if (view_only) {
        	viewOnlyLabel.setText("View Only");
        }
    }
    
    /**
    * Returns the name of the screen.
    * @return The name of the screen.
    */
    public String getTitle() {
        return ("Virtual Supplier Maintenance");
    }
    
    /**
    * This screen has its own menus that have been incorporated into the apps
    * menu bar.
    * @return True so that the component can add its menu items into the apps
    * menu bar.
    */
    public boolean hasExternalMenus() {
        return (true);
    }
    
    /**
    * Gets the menus to display with the app.
    * @return The menus for this screen.
    */
    public Component[] getExternalMenus() {
        EMenu menu[] = new EMenu[2];

        menu[0] = new EMenu("File",'F',this);
        menu[0].addItem("Save",'S',0,this);
        
        menu[0].addSeparator();
        menu[0].addItem("Find Product Type", 'F', 0, this);
        menu[0].addItem("Copy From Customer",'C',0,this);

        menu[0].addSeparator();
        // Kept so setUseCustomerFields can disable it while a use customer is set.
        deleteAllMenuItem = menu[0].addItem("Delete All Items", 'D', 0, this);

        menu[0].addSeparator();
        menu[0].addExitItem(this);

        menu[1] = new EMenu("Edit", 'E', this, this);
        // Kept so setUseCustomerFields and the Pass Through Direct checkbox can enable or disable
        // the import item.
        importMenuItem = menu[1].addItem("Import From SpreadSheet", 'I', 'I',
         this, true, true);
        

        return (menu);
    }
    
    /**
    * Process the action when a menu item is selected.
    * @param e Event object containing the action command.
    */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Save")) {
            if (isDataOkay()) {
                maint.markChanged();
                doSave();
            }
        } else if (cmd.equals("Find Product Type")) {
            doFindProduct();
        } else if (cmd.equals("Copy From Customer")) {
            doCopyCustomer();
        } else if (cmd.equals("Delete All Items")) {
            doDeleteAll();
        } else if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.startsWith("Edit")) {
            doEdit(cmd);
        } else if (cmd.equals("Import From SpreadSheet")) {
        	//Send in a blank because there is never a file loaded yet.
            excelImport("");
            doGetDisplayInfo();
           
        }
    }
    
    /**
    * Does global edits on the whole table for one column based on what the user
    * clicked on. A dummy input field is used to get the user entered data and 
    * pass the input through the appropiate validation.
    * @param edit Edit option to use in determining which field to use.
    */
    public void doEdit(String edit) {
        int col = 0;
        InputField prompt = null;
        if (edit.equals("Edit Vendor")) {
            prompt = new InputField(edit, new VSVendorValidation(), -1, false);
            col = VENDOR_COL;
        } else if (edit.equals("Edit Price Branch")) {
            prompt = new BranchInputField(edit, 15, false , false, true); 
            col = PRICE_BR_COL; 
        } else if (edit.equals("Edit Ship Branch")) {
            prompt = new BranchInputField(edit, 15, false , false, true); 
            col = SHIP_BR_COL;  
        }
        if (prompt == null) {
            return;
        }
        InputPanel ip = new InputPanel();
        ip.add(edit, prompt);
        int ret = EclipseOptionPane.showConfirmDialog("confirm", this, ip,
         getTitle(), EclipseOptionPane.OK_CANCEL_OPTION);
 
        // Only a return of 3 from the confirm dialog applies the edit; any other result leaves the
        // table unchanged.
        if (ret == EclipseOptionPane.OK_OPTION) {
            // The value is stored as an ID in subvalue 1 and a display string in subvalue 2, the
            // shape setValueAtAbsolute expects for one cell.
            EDynArray newValue = new EDynArray();
            newValue.set(1, 1, 1, prompt.getID());
            newValue.set(1, 1, 2, prompt.getDisplayString());
            EDynArray vendorID = null;
            // Column 1 is VENDOR_COL. A vendor edit also writes the same ID into the read-only
            // Vendor ID column as both its ID and display, so the two columns stay in step.
            if (col == 1) {
                vendorID = new EDynArray();
                vendorID.set(1, 1, 1, prompt.getID());
                vendorID.set(1, 1, 2, prompt.getID());
            }
            // Selected rows are view indexes; each one is converted to a model index because
            // setValueAtAbsolute works on model rows. Only selected rows change, so with no
            // selection nothing is written, although both change flags are still set.
            int[] tableRows = table.getSelectedRows();
            int selectCt = table.getSelectedRowCount();
            for (int i = 0; i < selectCt; i++) {
                int row = table.convertRowIndexToModel(tableRows[i]);
                table.setValueAtAbsolute(newValue, row, col, false);
                if (vendorID != null) {
                    table.setValueAtAbsolute(vendorID, row, VENDOR_ID_COL, 
                     false);
                }
            }
            changedFlag = true;
            tableChanged = true;
        }
    }
    
    /**
    * Used to change the behaviour when you try to close the window.
    * check to see if there is some changed data and if so give them a message
    * box that asks if they want to save. User decides in that box if the
    * window can be closed or not.
    * @return True if it is okay to close the window or false if it is not.
    */
    public boolean windowCloseAllowed() {
        if (!changedFlag) {
            return (true);
        }
        boolean closeOk = true;
        // Return codes used here: 1 closes without saving, 0 cancels the close, 6 saves first. Any
        // other code falls through and allows the close.
        int returnValue = EclipseOptionPane.showSaveDialog("saveDialog", this);
        if (returnValue == EclipseOptionPane.NO_OPTION) {
            closeOk = true;
        } else if (returnValue == EclipseOptionPane.CANCEL_OPTION) {
            return (false);
        } else if (returnValue == EclipseOptionPane.YES_OPTION) {
            // The owning maintenance is marked changed before validation, so it is marked even if
            // the save is then refused.
            maint.markChanged();
            if (isDataOkay()) { 
                doSave();
                // A failed save leaves changedFlag set, and the window then stays open.
                closeOk = !changedFlag;
            } else {
                closeOk = false;
            }
        }        
        return (closeOk);
    }
    
      
    
    /**
    * Saves the current table view as a screen setting.
    * @param evt Event object containing the reason for the frame closed.
    */
    public void frameClosed(EclipseFrameEvent evt) {
        // The view index is stored as text; createContent parses it back with Integer.parseInt, so
        // the setting must always hold an integer.
        setScreenSetting(dfltViewID, "" + viewManager.getView());
    }
    
    /**
    * Creates the normal display content for this screen.
    */
    protected void createContent() {
        customerDesc = new InputField("customer desc", null, 35, false);
        customerDesc.setEditable(false);
        customerDesc.setValue(customer.getField(Entity.NAME)); 
        useCustomer = new InputField("use customer", 
         new CustomerValidation(), 35, true);
        useCustomer.addInputChangeListener(this); 
        dfltVendor = new InputField("defaultVendor",
         new VSVendorValidation(), -1,  true);
        dfltVendor.addInputChangeListener(this); 
        // Both branch fields are given the name "defaultShipBranch". They are told apart only by
        // object identity in inputValueChanged.
        dfltPriceBranch  = new BranchInputField("defaultShipBranch",
         15, false, false, true); 
        dfltPriceBranch.addInputChangeListener(this);
        dfltShipBranch  = new BranchInputField("defaultShipBranch",
         15, false, false, true); 
        dfltShipBranch.addInputChangeListener(this);
        direct = new EclipseCheckBox("direct");
        direct.addInputChangeListener(this); 
        
        addViewOnlyComponent(useCustomer); 
        addViewOnlyComponent(dfltVendor);
        addViewOnlyComponent(dfltPriceBranch);
        addViewOnlyComponent(dfltShipBranch);
        addViewOnlyComponent(direct);
            
        InputPanel dfltIP = new InputPanel();
        dfltIP.setBorder (BorderFactory.createTitledBorder("Default"));
        dfltIP.add(new JLabel("Vendor: "), dfltVendor);
        dfltIP.add(new JLabel("Price Branch: "), dfltPriceBranch);
        dfltIP.add(new JLabel("Ship Branch: "), dfltShipBranch);
        
        InputPanel ip = new InputPanel();
        ip.add(new JLabel("Customer:   "), customerDesc);
        ip.add(new JLabel("Use Customer: "), useCustomer);
        ip.add(new JLabel("Pass Through Direct: "), direct);
    
        JPanel topPanel = new JPanel(new GridLayout(1, 2, 5, 0));
        topPanel.add(ip);
        topPanel.add(dfltIP);
        
        // Column indexes here must match TYPE_COL through SHIP_BR_COL and the five columns checked
        // in isRowEmpty.
        columns = new EclipseTableColumn[5];
        columns[0] = TableColumnFactory.createInputTableColumn(
         "Product or Type", new Validation("S:VERF.ROUTE.ID", ""), 32, false,
         false, 32);
        columns[1] = TableColumnFactory.createInputTableColumn("Vendor",
         new VSVendorValidation(), 32, true, false, 32);
        columns[2] = TableColumnFactory.createReadOnlyColumn("Vendor ID", false,
         10);
        columns[3] = TableColumnFactory.createInputTableColumn("Price Branch",
         new BranchValidation(), 12, true, false, 12);
        columns[4] = TableColumnFactory.createInputTableColumn("Ship Branch",
         new BranchValidation(), 12, true, false, 12);

        TableView views[] = new TableView[2];
        // View 0 shows every column and view 1 shows only the product column; a saved view index
        // must be 0 or 1.
        views[0] = new TableView("Main View", new int[] {0, 1, 2, 3, 4});
        views[1] = new TableView("Product View", new int[] {0});
        viewManager = new DefaultViewManager(columns, views, this);
        table = new EclipseTable(viewManager, true, true);
        table.setEnterToTabMap();
        table.addTableInputChangeListener(this);
        table.addTableRowListener(this);

        table.addPopupItem("Edit Vendor", this);
        table.addPopupItem("Edit Price Branch", this);
        table.addPopupItem("Edit Ship Branch", this);

        String dfltView = getScreenSetting(dfltViewID);

        // With no saved setting, the screen opens on the main view. A saved value that is not
        // numeric makes parseInt throw here.
        if (StringUtils.isEmpty(dfltView)) {
            dfltView = "0";
        }
        int view = Integer.parseInt(dfltView);

        viewManager.setView(view);
    
        addViewOnlyComponent(table);
        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }



    private EclipseStatusBar createStatusBar() {
        EclipseStatusBar statusBar = new EclipseStatusBar();
    	viewOnlyLabel = new ELabel("view Only");
    	viewOnlyLabel.setForeground(Color.RED);
    	statusBar.add("", viewOnlyLabel, 0.4);
    	// The empty label only takes up width between the view-only label and the line info.
    	statusBar.add("", new JLabel(""), 0.9); //spacer 
    	statusBar.add(table.getLineInfoComponent(), 
    			8,
    	        0.1);
        return statusBar;

    }
    
    /**
    * Get default data from customer file and add call subroutine to get display
    * information.
    * @param evt Event object containing the reason for the frame opened.
    */
    public void frameOpened(EclipseFrameEvent evt) {
        setCustomerInfo();
        doGetDisplayInfo();
    }

    /**
    * Sets the display for the customer information.
    */
    protected void setCustomerInfo() {
        useCustomer.setValue(customer.getField(Entity.USE_CN).toString());
        direct.setSelected(
         customer.getField(Entity.VS_DIRECT).toBoolean());
        // The customer's own defaults are kept in the save* fields and shown later by
        // doGetDisplayInfo when no use customer is set. With a use customer, customer is replaced,
        // so every later read goes to that record, not to originalCustomer.
        saveVendor = customer.getField(Entity.VS_VN).toString();
        savePriceBranch = customer.getField(Entity.VS_PRC_BR).toString();
        saveShipBranch = customer.getField(Entity.VS_SHP_BR).toString(); 
        if (!useCustomer.getID().isEmpty()) {
            customer = new Entity(useCustomer.getID());
            useCustomer.setDisplayString(customer.getField(
             Entity.NAME).toString()); 
        }
    }
    
    /**
    * Checks data on the table making sure that all required data is entered
    * before allowing the save.<p>
    * Criteria for setting data incorrectly: the product type is required,
    *                                        a price branch is required when
    *                                        there is no default price branch.
    *                                        On pass through directs a vendor 
    *                                        is required.
    * @return Flag indicating whether the data is ok to save.
    */
    protected boolean isDataOkay() {
        boolean okay = true;
        boolean passDirect = direct.isSelected();
        int rowCount = table.getRowCount();
        int column = 0;
        int row = 0;
        String errorMessage = "";
        for (row = 0; row < rowCount; row++) {
            // Empty rows are skipped, so trailing blank lines never block a save.
            if (!isRowEmpty(row)) {
                // The price branch is required only when the default price branch is blank. A
                // vendor is required only for pass-through direct and when the default vendor is
                // blank.
                if (table.getIDValueAtAbsolute(row, TYPE_COL).equals("")) {
                    okay = false;
                    column = TYPE_COL;
                    errorMessage = "Product Type Required";
                    break;
                } else if (table.getIDValueAtAbsolute(row, PRICE_BR_COL).
                 equals("") && dfltPriceBranch.getID().isEmpty()) {
                    okay = false;
                    column = PRICE_BR_COL;
                    errorMessage = "Price Branch Required";
                    break;
                } else if (passDirect && table.getIDValueAtAbsolute(row, 
                 VENDOR_ID_COL).equals("") && dfltVendor.getID().isEmpty()) { 
                    okay = false;
                    column = VENDOR_ID_COL;
                    errorMessage = "On Pass Through Directs a Vendor"
                     + " is Required"; 
                    break;
                }
            }
        }
        if (!okay) {
            EclipseOptionPane.showErrorMessage("MissingDataError", this,
             errorMessage);
            // If the data is okay, row and column stay unused; the cell is selected only on
            // failure.
            table.selectCellAt(row, column); 
        }
        return (okay);
    }
    
    /**
    * Checks to see if the product type is a duplicate of what is already 
    * entered in the table. There may only be one product type per customer.
    * @param type ProductType id currently entered.
    * @param currentRow Row you are currently on.
    * @return Row number where a duplicate of the product type is or -1 when
    *           there is no duplicate.
    */
    protected int isTypeDuplicate(String type, int currentRow) {
        int duplicateRow = -1;
        for (int row = 0; row < table.getRowCount(); row++) {
            //skip the row we are currently on as we have not entered a new 
            //product type yet.
            if (row != currentRow && !isRowEmpty(row)) {
                if (type.equals(table.getDisplayValueAtAbsolute(row, TYPE_COL)))
                    {
                    duplicateRow = row;
                    break;
                }
            }
        }
        return (duplicateRow);
    }
    
    /**
    * Determine if there is any data entered in this row.
    * @param row Row in table to check for data.
    * @return True if all of the rows columns are empty.
    */
    protected boolean isRowEmpty(int row) {
        return (table.getIDValueAtAbsolute(row, TYPE_COL).equals("") &&
         table.getIDValueAtAbsolute(row, VENDOR_COL).equals("") &&
         table.getIDValueAtAbsolute(row, VENDOR_ID_COL).equals("") &&
         table.getIDValueAtAbsolute(row, PRICE_BR_COL).equals("") && 
         table.getIDValueAtAbsolute(row, SHIP_BR_COL).equals(""));
    }
    
    /**
    * Save what is displayed on the screen to the Entity Table.
    */
    protected void doSave() {
        int rowCount; 
        int row;
        if (direct.isSelected() && useCustomer.getID().isEmpty()) {
            if (!updatePassDirect()) {
                return;
            }
        } else {
            EDynArray saveRouteTypes = new EDynArray();
            EDynArray saveVendorRoute = new EDynArray();
            EDynArray saveRouteBrs = new EDynArray();
            rowCount = table.getRowCount();
            for (row = 0; row < rowCount; row++) {
                if (!isRowEmpty(row)) {
                    saveRouteTypes.append(table.getIDValueAtAbsolute(
                     row, TYPE_COL));
                    saveVendorRoute.append(table.getIDValueAtAbsolute(
                     row, VENDOR_COL));
                    saveRouteBrs.append(table.getIDValueAtAbsolute(row, 
                    PRICE_BR_COL) + '\u00fd' + table.getIDValueAtAbsolute(row,
                    SHIP_BR_COL));
                }
            }
            // If the sort subroutine fails, the error is logged and the unsorted arrays are still
            // saved.
            try {
                EclipseSubroutine subr =
                 new EclipseSubroutine("PROD.ROUTE.PRIORITY.SORT", 4);
                subr.setArg(0, saveVendorRoute);
                subr.setArg(1, saveRouteTypes);
                subr.setArg(2, saveRouteBrs);
                subr.call();
                saveVendorRoute = new EDynArray(subr.getArg(0));
                saveRouteTypes = new EDynArray(subr.getArg(1));
                saveRouteBrs = new EDynArray(subr.getArg(2));
            } catch (Exception e) {
            	LOGGER.error("Failed to complete call to subroutine "
            			+ "PROD.ROUTE.PRIORITY.SORT.", e);

            }
            // Tools.lower pushes each delimiter down one level so the arrays fit inside a single
            // field of the entity; doGetDisplayInfo reverses this with Tools.raise.
            customer.setField(Entity.ROUTE_TYPES, Tools.lower(saveRouteTypes));
            customer.setField(Entity.VENDOR_ROUTE, Tools.lower(saveVendorRoute));
            customer.setField(Entity.ROUTE_BRS, Tools.lower(saveRouteBrs));
        }
        customer.setField(Entity.USE_CN, useCustomer.getID());
        // With a use customer set, customer points at that other record. Only the direct flag is
        // written back to the customer being maintained, through originalCustomer.
        if (useCustomer.getID().isEmpty()) {
            customer.setField(Entity.VS_DIRECT, 
             direct.isSelected() ? "1" : "0");
            customer.setField(Entity.VS_VN, dfltVendor.getID());
            customer.setField(Entity.VS_SHP_BR, dfltShipBranch.getID());
            customer.setField(Entity.VS_PRC_BR, dfltPriceBranch.getID());
        } else {
            originalCustomer.setField(
             Entity.VS_DIRECT, direct.isSelected() ? "1" : "0"); 
        }
        changedFlag = false; 
        tableChanged = false;
    }
    
    /**
    * Calls the PROD.ROUTE.UPDATE subroutine with the necessary data.
    * @return True if no errors on call --- does not know if all update ok.
    */
    protected boolean updatePassDirect() {
        EDynArray products = new EDynArray();
        EDynArray vendors = new EDynArray();
        EDynArray branches = new EDynArray();
        int rowCount = table.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            if (table.getAdditionalData(CHANGED, row).equals("1") 
             && !isRowEmpty(row)) {
                products.append(table.getIDValueAtAbsolute(row, TYPE_COL));
                vendors.append(table.getIDValueAtAbsolute(row, VENDOR_COL));
                branches.append(table.getIDValueAtAbsolute(row, PRICE_BR_COL) + "\u00fd" 
                 + table.getIDValueAtAbsolute(row, SHIP_BR_COL));                
            }
        }
        return (updatePassDirect(products, vendors, branches, false));
    }
    
    /**
    * Calls the PROD.ROUTE.UPDATE subroutine when it is deleting all.
    * @param deleteAll Flag indicating if we are deleting all entities.
    * @return True if no errors on call --- does not know if all update ok.
    */
    protected boolean updatePassDirect(boolean deleteAll) {
        // Empty product, vendor and branch lists together with deleteAll "1" ask the subroutine to
        // remove every entry for the customer.
        return (updatePassDirect(new  EDynArray(), new EDynArray(), 
         new EDynArray(), deleteAll));
    }
    
    /**
    * Mulitivalued fields passed into the PROD.ROUTE.UPDATE subroutine.
    * @param products List of products for any rows which have changed.
    * @param vendors List of vendors in the same positions as products.
    * @param branches List of price and ship branch pairs.
    * @param deleteAll Flag indicating if we are deleting all entities.
    * @return True if no errors on call --- does not know if all update ok.
    */
    protected boolean updatePassDirect(EDynArray products,  
     EDynArray vendors, EDynArray branches, boolean deleteAll) {
        try {
            EclipseSubroutine subr = 
             new EclipseSubroutine("PROD.ROUTE.UPDATE", 7);
            // Arg 6 carries an error message back; an empty message means success. A thrown
            // exception is logged and reported as false, with no dialog.
            subr.setArg(0, customer.getID());
            subr.setArg(1, products);
            subr.setArg(2, vendors);
            subr.setArg(3, branches);
            // deleteIDs is cleared once the call succeeds, so IDs queued by earlier row deletes
            // are sent only until then.
            subr.setArg(4, deleteIDs);
            subr.setArg(5, deleteAll ? "1" : "0");
            subr.call();
            String errorMessage = subr.getArg(6);
            if (errorMessage.isEmpty()) {
                deleteIDs = new EDynArray();
                return (true);
            } else {
                EclipseOptionPane.showErrorMessage("updateError", this,
                 errorMessage);
                return (false);
            }
        } catch (Exception ex) {
        	LOGGER.error("Failed to complete call to subroutine "
        			+ "PROD.ROUTE.UPDATE.", ex);

            return (false);
        }
        
    }
    
    /**
    * Perform the subroutine call with parameters that mean information is to
    * be pulled from Customers Record. This should be called when switching
    * across useCustomers.
    */
    protected void doGetDisplayInfo() {
        EDynArray data = new EDynArray();
        try {
            // Tools.raise undoes the Tools.lower applied by doSave, returning each route to its
            // own value.
            routeBranches = new EDynArray(
             Tools.raise( customer.getField(Entity.ROUTE_BRS)));
            EDynArray routeVendors = new EDynArray(
             Tools.raise(customer.getField(Entity.VENDOR_ROUTE)));
            dataTypes = new EDynArray(
             Tools.raise(customer.getField(Entity.ROUTE_TYPES)));
            billTo = Tools.uniBoolean(customer.getField(Entity.BILL_TO));

            EclipseSubroutine subr = 
             new EclipseSubroutine("PROD.ROUTE.GET.DISP.INFO", 10);

            subr.setArg(0, customer.getID());
            subr.setArg(1, useCustomer.getID());
            subr.setArg(2, dataTypes);
            subr.setArg(3, routeVendors);
            subr.setArg(4, routeBranches);
            // Only arguments 0 to 4 and 8 are sent. Arguments 2 to 6 are read back, with 5 and 6
            // giving the display text for types and vendors.
            subr.setArg(8, direct.isSelected() ? "1" : "0");
            subr.call();

            dataTypes = new EDynArray(subr.getArg(2));
            routeVendors = new EDynArray(subr.getArg(3));
            routeBranches = new EDynArray(subr.getArg(4));
            displayTypes = new EDynArray(subr.getArg(5));
            displayVends = new EDynArray(subr.getArg(6));
            
            // Without a use customer, the defaults come from the save* fields so edits not yet
            // saved survive a reload. With a use customer, they come from that customer's record.
            if (useCustomer.getID().isEmpty()) { 
                String venDisp = "";
                // No vendor lookup is done for a blank ID, so the display stays empty.
                if (!saveVendor.isEmpty()) {
                    venDisp = Tools.oconv(
                     saveVendor, "TENTITY;X;1;1");
                }
                dfltVendor.setID(saveVendor); 
                dfltVendor.setDisplayString(venDisp);
                dfltPriceBranch.setValue(savePriceBranch);
                dfltShipBranch.setValue(saveShipBranch); 
            } else {
                String vn = customer.getField(Entity.VS_VN).toString();
                String venDisp = "";
                dfltVendor.setID(vn);
                if (!vn.isEmpty()) {
                    venDisp = Tools.oconv(
                     vn, "TENTITY;X;1;1");
                }
                dfltVendor.setID(vn);
                dfltVendor.setDisplayString(venDisp);
                dfltPriceBranch.setValue(
                customer.getField(Entity.VS_PRC_BR).toString());
                dfltShipBranch.setValue(
                 customer.getField(Entity.VS_SHP_BR).toString());
            }

            for (int ln = 1; ln <= displayTypes.dcount(); ln++) {
                data.set(ln, TYPE_COL + 1,  dataTypes.get(ln).toString() 
                 + '\u00fc' + displayTypes.get(ln));
                data.set(ln, VENDOR_ID_COL, routeVendors.get(ln).toString()
                 + '\u00fc' + displayVends.get(ln));
                data.set(ln, VENDOR_ID_COL + 1, routeVendors.get(ln));
                data.set(ln, PRICE_BR_COL + 1, routeBranches.get(ln, 1));
                data.set(ln, SHIP_BR_COL + 1, routeBranches.get(ln, 2)); 
            }
        } catch (Exception e) {
        	LOGGER.error("Failed to complete call to subroutine "
        			+ "PROD.ROUTE.GET.DISP.INFO.", e);

        }

        table.setData(data, true, CHANGED, new EDynArray()); 
        setUseCustomerFields(useCustomer.getID().isEmpty());
    }
    
    /**
    * Sets the components that dont deal with customer to the passed in 
    * parameter.
    * @param opt Flag indicating what the user enabled value should be.
    */
    protected void setUseCustomerFields(boolean opt) {
        if (!isViewOnly()) {
	        table.setEditable(opt);
	        dfltVendor.setEnabled(opt);
	        dfltPriceBranch.setEnabled(opt);
	        dfltShipBranch.setEnabled(opt);
	        deleteAllMenuItem.setEnabled(opt);
	        importMenuItem.setEnabled(opt);
        }
    }
    
    /**
    * When the table changes store what the old value was and vendor names and
    * product type from the subroutine PROD.ROUTE.GET.LN.DISP
    * @param e The event that is causing the input change.
    */
    public void inputValueChanged(TableInputChangeEvent e) {
        int row = e.getRow();
        int col = e.getColumn();
        String oldID = e.getOldID();
        String newDisplayString = e.getNewDisplayString();
        String oldDisplayString = e.getOldDisplayString();
        
        // A duplicate product type puts the old ID and display back into the cell, and the row is
        // still marked changed below. The "line" in the message is the 0-based model row.
        if (col == TYPE_COL) {
            if (!newDisplayString.equals("")) {
                int loc = isTypeDuplicate(newDisplayString, row);
                if (loc > -1) {
                    EclipseOptionPane.showErrorMessage("DuplicateMessage",
                        this, newDisplayString + " already on line: " + loc);
                    table.setIDValueAt(oldID, row, col, false);
                    table.setDisplayValueAt(oldDisplayString, row, col, false);
                } else {
                    doType(row, e.getNewID());
                }
            }
        } else if (col == VENDOR_COL) {
            // The Bill To placeholder is not looked up as a vendor. The Vendor ID column always
            // gets the current vendor ID copied in.
            if (!"** Bill To **".equals(newDisplayString) 
             && !"".equals(table.getIDValueAtAbsolute(row, col))) {
                doVendor(table.getIDValueAtAbsolute(row, col), row); 
            }
            table.setValueAtAbsolute
             (table.getIDValueAtAbsolute(row, col), row, col + 1);
        }  
        // CHG = "1" is what updatePassDirect uses to choose which rows to send.
        table.setAdditionalData(CHANGED, "1", row);
        changedFlag = true;
        tableChanged = true;
    }
    
    /**
    * Calls subroutine and displays a table where user must select what is the
    * appropiate Vendor id based on that that ships from there. Only required 
    * for multiple ship from vendors. 
    * @param vendorNum ID of vendor selected.
    * @param r Line that data being filled in on.
    */
    protected void doVendor(String vendorNum, int r) {
        //Get the ship from vendors for this vendor from the subroutine call.
        try {
            EclipseSubroutine subr = 
             new EclipseSubroutine("PROD.ROUTE.GET.VEN.INFO", 2);
            subr.setArg(0, vendorNum);
            subr.call();
            EDynArray shipFromInfo = new EDynArray(subr.getArg(1));
            int shipFromCount = Tools.dcount(shipFromInfo, '\u00fe');
            if (shipFromCount == 0) {
                table.setValueAtAbsolute("", r, TYPE_COL);
                table.selectCellAt(r, TYPE_COL);
                return;
            } else if (shipFromCount != 1) {
            	//Will only go in here if more than one Ships From Vendor id.             
                EDynArray displayValues = new EDynArray(Tools.lower(shipFromInfo));
                EDynArray formatedDisplayVals = new EDynArray();
                EDynArray idValues = new EDynArray();

                // Each choice shows subvalue 2 as name, subvalues 3 and 4 as "a,b", and subvalue 1
                // as "VN# id". Its ID holds id and name, which are written back as the cell's ID
                // and display.
                int vendorCount = Tools.dcount(displayValues, '\u00fd');
                for (int row = 1; row <= vendorCount; row++) {
                    formatedDisplayVals.set(1, row, 1, 
                      displayValues.get(1, row, 2));
                    formatedDisplayVals.set(1, row, 2, displayValues.get(1, row, 3) 
                     + "," + displayValues.get(1, row, 4));
                    formatedDisplayVals.set(1, row, 3,
                     "VN# " + displayValues.get(1, row, 1));
                    idValues.set(1, row, 1, displayValues.get(1, row, 1));
                    idValues.set(1, row, 2, displayValues.get(1, row, 2));
                }
	            MenuTableDialog mt = new MenuTableDialog(this,
	                           "Choose a Ship From Vendor", formatedDisplayVals,
	                           idValues);

	            mt.showDialog(); 
	            EDynArray result =
                 new EDynArray(Tools.raise(mt.getSelectedID()));
	            table.setDisplayValueAt(result.get(1, 2), r, VENDOR_COL, false);
	            // The last argument is true here, unlike the display call above.
	            table.setIDValueAt(result.get(1, 1), r, VENDOR_COL, true);
            }
        } catch (Exception e) {
        	LOGGER.error("Failed to complete call to subroutine "
        			+ "PROD.ROUTE.GET.VEN.INFO.", e);

        }
    }
    
    /**
    * Table Row Listener method to capture when a row has been deleted.
    * @param evt Event object containing the action occurring.
    */
    public void tableRowChanged(TableRowEvent evt) {
        if (evt.getType() == TableRowEvent.ROW_DELETED) {
            int row = evt.getRow();
            if (row < 0) {
                return;
            }
            displayTypes.delete(row + 1);
            displayVends.delete(row + 1);
            routeBranches.delete(row + 1);
            changedFlag = true;
            tableChanged = true;
            if (useCustomer.getID().isEmpty() && direct.isSelected()) {
                // For pass-through direct, the deleted product ID is queued as "product*customer"
                // so PROD.ROUTE.UPDATE removes it on the next save.
                String id = evt.getRowData().get(1, TYPE_COL + 1, 1).toString();
                if (!id.isEmpty()) {
                    id = id + "*" + customer.getID();
                    deleteIDs.append(id);
                }
            }
       }
    }
    
    /**
    * Delete all entites but prompt them first.
    */
    protected void doDeleteAll() {
        if (!useCustomer.getID().isEmpty()) {
           EclipseOptionPane.showErrorMessage("deleteAllError", this, 
            "Do not delete all while use customer is set!");
            return;
        }
        int val = EclipseOptionPane.showConfirmDialog("DeleteAll",
         this, "Confirm Delete All Records", "Confirm Delete", EclipseOptionPane.OK_CANCEL_OPTION);
        if (val == EclipseOptionPane.OK_OPTION) {  
            if (direct.isSelected() && useCustomer.getID().isEmpty()) {
                if (!updatePassDirect(true)) {
                    return;
               }
            }
            table.clearTable(); 
            tableChanged = true;
            changedFlag = true;
        }
    }

    /**
    * When the customer id is set on this screen, if its is entered, it should 
    * be validated and its data need to be retrieved. If it is cleared then
    * the original customer id is used and the original data must be displayed.
    * @param e Event that is calling this method.
    */
    public void inputValueChanged(InputChangeEvent e) {
        Object src = e.getSource();
        if (src.equals(useCustomer)) {
            if (!doUseCustomer()) {
                // A refused use customer puts the previous ID and display back and returns focus
                // to the field.
                useCustomer.setID(e.getOldID());
                useCustomer.setDisplayString(e.getOldDisplayString());
                useCustomer.requestFocus();
            }
        } else if (src.equals(direct)) {
            if (doDirect()) {
                importMenuItem.setEnabled(direct.isSelected());
            } else {
                // If the user cancels the save prompt, the checkbox is reset from the event's old
                // ID, where "1" means checked.
                direct.setSelected(e.getOldID().equals("1"));
            }
            changedFlag = true;
        } else if ((src.equals(dfltVendor) && useCustomer.getID().isEmpty())) {
            saveVendor = dfltVendor.getID(); 
            changedFlag = true; 
        } else if ((src.equals(dfltShipBranch) && useCustomer.getID().isEmpty()))
        {
            saveShipBranch = dfltShipBranch.getID(); 
            changedFlag = true;
        } else if ((src.equals(dfltPriceBranch) 
         && useCustomer.getID().isEmpty())) {
            savePriceBranch = dfltPriceBranch.getID(); 
            changedFlag = true;
        } else {
            changedFlag = true;
        }
    }
    
    /**
    * Tries to set the data and validate the remote customer. If it is not 
    * valid then it s okay to return and reset the data.
    * @return Flag indicating whether to reset the data or not.
    */
    protected boolean doUseCustomer() {
        if (useCustomer.getID().equals(originalCustomer.getID())) {
            EclipseOptionPane.showErrorMessage("DuplicateCustomer", this,
             "Use Customer cannot be the same as the Current Customer"); 
            return(false);
        }
        // Clearing the field goes back to the maintained customer and its own routes.
        if (useCustomer.getID().equals("")) {
            customer = originalCustomer;
            originalCustomer.setField(Entity.USE_CN, "");
            doGetDisplayInfo();
            changedFlag = true;
            table.requestFocus();
        } else {
            customer = new Entity(useCustomer.getID());
            String useID = customer.getField(Entity.USE_CN).toString();
            // If the chosen customer itself uses another customer, that chain is followed by one
            // level only, after confirmation. A result other than 3 refuses the change.
            if (!useID.isEmpty()) { 
                String cusID = customer.getID(); 
                String cusDisp = "";
                String useDisp = "";
                try {
                    cusDisp = Tools.oconv(cusID, "TENTITY;X;1;1");
                } catch (Exception e) {}

                try {
                    useDisp = Tools.oconv(useID, "TENTITY;X;1;1");
                } catch (Exception e) {}

                int ret = EclipseOptionPane.showConfirmDialog("useCustOpt", this,
                "Customer " + cusDisp + " is using Customer " + useDisp
                + "\nDo you want you use this Customer?", getTitle(),
                 EclipseOptionPane.OK_CANCEL_OPTION); 
                if (ret != EclipseOptionPane.OK_OPTION) {
                    return(false);
                }
                useCustomer.setID(useID);
                customer = new Entity(useCustomer.getID());
                useCustomer.setDisplayString(
                customer.getField(Entity.NAME).toString());
            }
            originalCustomer.setField(Entity.USE_CN, useCustomer.getID());
            direct.setSelected(customer.getField(Entity.VS_DIRECT).toBoolean());
            doGetDisplayInfo();
            changedFlag = true;
            table.requestFocus();
        }
        return(true);
    }
    
    /**
    * Checks to see if the data has changed for the customer under consideration
    * if it then requires a save then prompt them, otherwise just update the 
    * screen.
    * @return Flag indicating whether to reset the data or not.
    */
    protected boolean doDirect() {
        if (tableChanged) {
            int val = EclipseOptionPane.
             showSaveDialog("saveDialog", this); 
            if (val == EclipseOptionPane.YES_OPTION) {
                if (!isDataOkay()) {
                    return(false);
                }
                doSave();
                maint.markChanged();
            } else if (val == EclipseOptionPane.CANCEL_OPTION) {
                return (false);
            }
        }
        doGetDisplayInfo();
        return(true);
    }
    
    /**
    * Gets a customer to copy into the table from. It will copy all the data 
    * from the second customer.
    */
    protected void doCopyCustomer() {
        EDynArray copyCustomer = EclipseOptionPane.showInputDialog(
        "CopyFromCustPrompt", this, "Copy From Customer : ",
         new CustomerValidation(), 35);
        if (copyCustomer != null && !copyCustomer.get(1, 1).equals("")) {
            // customer is switched only for the load and then restored, so a later save writes the
            // copied rows to originalCustomer. setCustomerInfo also copies the source's use
            // customer and direct flag, and may keep customer on the source's use customer until
            // the restore.
            customer = new Entity(copyCustomer.get(1, 1).toString());
            setCustomerInfo();
            doGetDisplayInfo();
            customer = originalCustomer;
            changedFlag = true;
        }
    }
    
    /**
    * Select a row when the user is looking for a product type that is utilized.
    */
    protected void doFindProduct() {
        boolean found = false;
        EDynArray selection = EclipseOptionPane.showInputDialog(
         "FindDialog", this, "Find Product Type", new ProductValidation(), 14);
        if (selection == null) {
            return;
        }
        String pn = selection.get(1, 1).toString();
        // Matches by ID only and selects the first match in model order.
        for (int i = 0; i < table.getRowCount(); i++) {
            if (table.getIDValueAtAbsolute(i, TYPE_COL).equals(pn)) {
                table.selectCellAt(i, TYPE_COL);
                found = true;
                break;
            }
        }
        if (!found) {
            EclipseOptionPane.showMessageDialog("FindUnsuccesful", this,
             "Product Type Not Found");
        }
    }
    
    /**
    * Calls the subroutine to set the display string based on the product id 
    * selected.
    * @param row Row that data being filled in on.
    * @param type Product ID that corresponds to routing id.
    */
    protected void doType(int row, String type) {
        try {
            EclipseSubroutine subr = 
            new EclipseSubroutine("PROD.ROUTE.GET.LN.DISP", 4);
            subr.setArg(0, type);
            subr.call();
            String displayType = subr.getArg(2);
            table.setDisplayValueAt(displayType, row, TYPE_COL, false); 
        } catch (Exception e) {
        	LOGGER.error("Failed to complete call to subroutine "
        			+ "PROD.ROUTE.GET.LN.DISP.", e);

        }      
    }

    /**
    * Override the vendor validation for Bill To as user cannot do it here.
    */
    protected class VSVendorValidation extends VendorValidation {

        /**
        * Disallows the user from choosing *BT as its needs to be a real 
        * vendor id choosen, unless the customer is a bill to.
        * @param field InputField which contains the data to be validated.
        * @param word Value that should have user input for validation.
        * @param help Flag indicating you should show a help dialog.
        * @param validation_mode Ajusts the validation type for things like fmt.
        * @return int Validation status constant.
        */
        public int validate(InputField field, Object word, boolean help,
         String validation_mode) {
            // "*BT" is accepted only when the customer is a bill-to. It is then shown as "** Bill
            // To **", which inputValueChanged excludes from the vendor lookup. Otherwise the field
            // is cleared and status 1 is returned.
            if (billTo && word.equals("*BT")) {
                fireAllData(field, new EDynArray(word.toString() 
                 + '\u00fe' + ("** Bill To **")));
                return (0);
            } else if (word.equals("*BT")) {
                 EclipseOptionPane.showErrorMessage("NoBillTo", 
                  VirtualSupplierMaintenance.this, "Bill To Not Valid Option");
                 fireAllData(field, new EDynArray("\u00fe"));
                 return (1);
            } else {
                return (super.validate(field, word, help, validation_mode));
            }
        } 
    }
    
    /**
    * Import data from a previously defined Excel Spreadsheet. This import 
    * method will call the default method of the ExcelColumnImportPane with the
    * paramaters neccessary for importing into the Virtual Supplier Maintenance.
    * @param file The file name to default the import to upon load of the 
    *  ExcelColumnImportPane.
    */
    protected void excelImport(String file) {
        String file_id = "VS"; 
        EDynArray additional_data = new EDynArray(customer.getID()); 
        
        EDynArray col_headers = new EDynArray();
        col_headers.set(1, 1, "Product ID");
        col_headers.set(1, 1, 2, "1");
        col_headers.set(1, 2, "Catalog ID");
        col_headers.set(1, 2, 2, "1");
        col_headers.set(1, 3, "Customer Part Number");
        col_headers.set(1, 3, 2, "1");
        col_headers.set(1, 4, "UPC");
        col_headers.set(1, 4, 2, "1");
        
        String subr_name = "EXCEL.IMPORT.VS";
        
        EDynArray excl_imps = new EDynArray("");
        
        ExcelColumnImportPane pane = new ExcelColumnImportPane(
                                 file_id, subr_name, col_headers,
                                 excl_imps, additional_data); 
        pane.setImportFilePath(file);
        EclipseWindowController.showDialog(this, pane, true);
    } 
        
    /** Maintenance which is used to display data. */
    protected EntityMaint maint;
    /**
     * changedFlag covers any edit on the screen, while tableChanged covers table edits only.
     * doDirect looks only at tableChanged, and close prompts use changedFlag.
     */
    protected boolean changedFlag = false;
    protected boolean tableChanged = false;
    /** Text field object to get entity id to copy data from. */
    protected InputField useCustomer;
    /** Text field that contains the name of the customer. */
    protected InputField customerDesc;
    protected InputField dfltVendor;
    protected BranchInputField dfltShipBranch;
    protected BranchInputField dfltPriceBranch;

    protected EclipseCheckBox direct;
    /** Layout that adjusts how the columns can be viewed in a table. */
    protected DefaultViewManager viewManager;
    /** Table which displays all the routing information. */
    protected EclipseTable table;
    /** Array of properties for each column that can be displayed. */
    protected EclipseTableColumn[] columns;
    /** Current customer that data is being added for. */
    protected Entity customer;
    /**
     * Always the customer this screen was opened for; customer may point at a use customer or a
     * copy source instead.
     */
    protected Entity originalCustomer;
    /* Dyn arrays that make it easy to present subroutine data quickly. */
    protected EDynArray displayTypes;
    /**
     * These arrays hold 1-based route values, one entry per table row, filled by doGetDisplayInfo.
     */
    protected EDynArray dataTypes;
    protected EDynArray displayVends; 
    protected EDynArray routeBranches; 
    /**
     * Product*customer keys waiting to be deleted by PROD.ROUTE.UPDATE.
     */
    protected EDynArray deleteIDs = new EDynArray();
    protected EMenuItem deleteAllMenuItem;
    protected EMenuItem importMenuItem; 
    /**
     * Loaded from the customer's BILL_TO field; it controls whether "*BT" is a valid vendor.
     */
    protected boolean billTo = false;
    /** Array of customer information. */
    protected EDynArray customerInfo;
    /** Key used for retreving screen settings saved. */
    protected String dfltViewID = "VirtualSupplierMaintenance";
    /**
     * These hold the unsaved default vendor and branches for the maintained customer, so reloads
     * keep them.
     */
    protected String saveVendor;
    protected String saveShipBranch;
    protected String savePriceBranch;
    protected ELabel viewOnlyLabel;


    /** Used to get and set additional data indicating if a row has
     * changed or not.
     */
    protected static final String CHANGED = "CHG"; 
    /** Column containing the Product Type. */
    protected static final int TYPE_COL = 0;
    /** Column containing the Vendor number. */
    protected static final int VENDOR_COL = 1;
    /** Column containing the Vendor ID. */
    protected static final int VENDOR_ID_COL = 2;
    /** Column containing the Price Branch. */
    protected static final int PRICE_BR_COL = 3;
    /** Column containing the Ship Branch. */
    protected static final int SHIP_BR_COL = 4;

    private static final Logger LOGGER =
            Logger.getLogger(VirtualSupplierMaintenance.class);
    
   
}
