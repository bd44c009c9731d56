/*
 * Shows the EDI contract detail lines for one contract in an editable, multi-view table and lets
 * the user scan for errors, edit cost and price fields, save, and queue unmatched lines for later
 * use. Opening the frame calls getContractData, which loads the display rows and several parallel
 * per-row lists from a host subroutine into the table as additional data. Edits go through
 * inputValueChanged, and copy-to-end goes through copyColumn; both set the shared changed flag.
 * saveData, scanForErrors and saveFuture send the rows back through other subroutines. Closing
 * checks changed, may prompt to save, then releases the contract lock.
 */
package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.PromptsManager;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseHtmlLabel;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputValidationTools;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.pricing.SellMatrixMaintenance;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.table.VariableColumnValidation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * The pane is both the menu action handler and the view-change and cell-input listener for its own
 * table, so every user action is routed through this instance.
 */
public class EDIContractDetail extends ContentPane implements ActionListener,TableViewChangeListener {

    protected JLabel viewLabel;
    /**
     * These labels are the keys under which per-row lists are attached to the table, and they are
     * read back by row with getAdditionalData.
     */
    protected static final String PRODUCT_IDS = "Product IDs";
    protected static final String MATRIX_ERRS = "Matrix Errors";
    protected static final String BASIS_VALS = "validations";
    protected static final String BASIS_CONVS = "conversions";
    protected static final String ORIGINAL_FORMULA = "Original Formula";
    protected static final String PROD_GRP_TYPES = "Product/Group Types";
    protected static final String RECORD_IDS = "Record IDs";
    
    /**
     * The order here must match the order of the Object[] passed with it to table.setData, because
     * each key is paired with the list at the same position.
     */
    private static final Object[] keys = { PRODUCT_IDS, MATRIX_ERRS, BASIS_VALS,
                                           BASIS_CONVS, ORIGINAL_FORMULA,
                                           PROD_GRP_TYPES, RECORD_IDS };
    
    private static final String CLASS_NAME = EDIContractDetail.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    /**
     * Deleting a row or editing a cell sets this to true, and a successful save or an error scan
     * clears it. closeOK checks it to decide whether to prompt for a save.
     */
    private boolean changed;
    private EDynArray displayData;
    private EDynArray recordIds;
    private EDynArray productIds; 
    private EDynArray matrixErrs;
    private EDynArray validCostBasis;
    private EDynArray validPriceBasis;
    private EDynArray originalFormulas;
    private EDynArray productGroupTypes;
    
    /**
     * The Cost Basis, Cost Basis and Price Basis input columns (model 5, 10 and 14) share this one
     * validation object, which createTable binds to the table.
     */
    private VariableColumnValidation basisValidation = new VariableColumnValidation(); 
    private EclipseTable table;
    private DefaultViewManager viewManager;
    private String contractNumber;
    private String vendorName;
    
    /**
     * saveFuture sets this to true before it closes the window, and closeOK then skips the
     * unsaved-changes prompt.
     */
    private boolean windowClosedOnRecordDelete = false;
  
    /**
     * contractNumber is a '~'-delimited value. Field 1 is passed as the vendor ID for the
     * additional document window, and field 2 is used for the title and the lock ID.
     */
    public EDIContractDetail(String contractNumber, String vendorName) {
        super();
        this.contractNumber = contractNumber;
        this.vendorName = vendorName;
    }

    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * This uses viewManager to build the Change View submenu, so initContent, which creates it
     * through createTable, must run before this method.
     */
    public Component[] getExternalMenus() {

        EMenu[] menus = new EMenu[4];

        menus[0] = new EMenu("File",'F');
        menus[0].setParentPane(this);
        menus[0].addItem("Scan for Errors",'E', 'E',this);
        menus[0].addSeparator();
        menus[0].addItem("Save",'S', 'S',this,true,true);
        menus[0].addExitItem(this);

        menus[1] = new EMenu("Edit",'E');
        menus[1].setParentPane(this);
        menus[1].addSeparator();       
        menus[1].addItem("Copy to End",'T','T',this,true,true);

        menus[2] = new EMenu("Options",'O');
        menus[2].addItem("Save Contract Information",'S','S',this,true,true);
        menus[2].addSeparator();
        menus[2].setParentPane(this);
        menus[2].addItem("Product Maint",'P','P',this,true,true);
        menus[2].addItem("Matrix Maint",'M', 'M',this,true,true);
        menus[2].addSeparator();
        menus[2].addItem("EDI Additional Document Information", 'A','A',this, true,true);
        
        menus[3] = new EMenu("View",'V');
        menus[3].setParentPane(this);
        menus[3].addItem("Find",'F','F',this,true,true);
        menus[3].addItem("View Errors",'I', 'I',this,true,true);
        menus[3].addSeparator();
        
        JMenu changeView = viewManager.getViewMenu("Change View");
        changeView.setMnemonic('V');
        menus[3].add(changeView);

        return menus;
    }

    /**
     * createTable must run before createStatusBar, because the status bar embeds the table's
     * line-info component.
     */
    public void initContent() {
        setLayout(new BorderLayout());
        createTable();
        add(table.getScrollContainer(),BorderLayout.CENTER);
        add(createStatusBar(),BorderLayout.SOUTH);
        setTitle("Contract Detail: " +Tools.field(contractNumber,Character.valueOf('~'),2));
    }
    /**
     * This returns "" when the row has no matrix error, and the tooltip code uses that to show
     * nothing.
     */
    private String getErrorAtRow(int row)
    {
        Object o = table.getAdditionalData(MATRIX_ERRS,row);
        if (o == null || o.toString().equals("")) return "";
        
        // Replace the value and attribute marks with spaces.
        return o.toString().replace((char)253,(char)32).replace((char)254,(char)32);
    }

    private void createTable() {
        EclipseTableColumn[] columns = createTableColumns();
        TableView[] views = createTableViews();
        // This overrides setView so that a view switch happens only when findAndDoInputValidation
        // returns 0 for this pane. Otherwise the current view stays, and so do any pending cell
        // inputs.
        viewManager = new DefaultViewManager(columns,views,this) {
            public void setView(int view) {
                if (InputValidationTools.findAndDoInputValidation(EDIContractDetail.this) == 0)
                    super.setView(view);
            }
        };
        table = new EclipseTable(viewManager,false,true,false){
        	private static final long serialVersionUID = -5760397555329556817L;

			// Removing a row counts as an unsaved change, so the close prompt will offer to save
			// it.
			public void deleteRow(int row) {
                super.deleteRow(row);
                changed = true;
            }
            // The column index is converted to the model index, so the check against 17 (the Error
            // column) holds whatever order the view shows columns in. Returning null gives no
            // tooltip for other cells or for rows without an error.
            public String getToolTipText(MouseEvent e)
            {
            	String s = null;
                int row = table.rowAtPoint(e.getPoint());
                int col = table.columnAtPoint(e.getPoint());
                col = table.convertColumnIndexToModel(col);
                if (row >= 0)
                {
                	if (col == 17)
                	{
                    	String x = getErrorAtRow(row);
                    	if (!"".equals(x))
                    	{
                    		//Show error msg in red.
                    		return "<html><font color=red>"+x+"</font></html>";
                    	}
                	}
                }
                
               return s;
            }
        };
        // Unlike the other table setup calls, this one registers this pane for per-cell input
        // events, and that is how inputValueChanged is driven.
        table.setNewDeleleteOk(true);
        table.setNewOk(false);
        table.setEnterToTabMap();
        basisValidation.setTable(table);
        viewManager.addTableViewChangeListener(this);
        table.addTableInputChangeListener(this);
    }

    /**
     * The view indexes follow createTableViews: 1 Rebate Cost, 2 Direct Cost, 3 Sell Price, 4
     * Product Matching Details, and anything else (view 0) is EDI Product/Group.
     */
    public void tableViewChanged(TableViewChangeEvent ev) {
        int newView = ev.getNewView();

        if (newView == 1){
            viewLabel.setText("Rebate Cost");
        } else if (newView == 2 ) {
            viewLabel.setText("Direct Cost");
        } else if (newView == 3 ) {
            viewLabel.setText("Sell Price");
        } else if (newView == 4 ) {
            viewLabel.setText("Product Matching Details");
        } else {
            viewLabel.setText("EDI Product/Group");
        }
        // The Sell Price view validates its basis against the price basis list. Every other view
        // uses the cost basis list. Both keys are replaced together so the validation and
        // conversion lists stay the same.
        if (newView == 3) {
            table.setAdditionalData(BASIS_VALS,validPriceBasis);
            table.setAdditionalData(BASIS_CONVS,validPriceBasis);
            
        } else {
            table.setAdditionalData(BASIS_VALS,validCostBasis);
            table.setAdditionalData(BASIS_CONVS,validCostBasis);
        }
    }

    public void frameOpened(EclipseFrameEvent e)  {
        getContractData();
    }

    private EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        viewLabel = new JLabel();
        viewLabel.setForeground(Color.red);
        viewLabel.setFont(viewLabel.getFont().deriveFont(Font.BOLD));
        viewLabel.setText("EDI Product/Group");
        bar.add(viewLabel,11,1.0);
        bar.add(table.getLineInfoComponent(),8,0.0);
        return bar;
    }

    /**
     * These are the 21 model columns. Views, saves and the cell handlers all refer to these
     * indexes, such as 2 for Price Line, 4 for Matrix, 8 for Effective Date, 13 for Cost Only, 15
     * for Formula, 17 for Error and 18 for the selection checkbox.
     */
    private EclipseTableColumn[] createTableColumns() {
    	EclipseTableColumn[] cols = new EclipseTableColumn[21];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Group/Product",false,30);
        cols[1] = TableColumnFactory.createReadOnlyColumn("UPC #",false,20);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Price Line",false,20);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Vendor Group/Catalog #",false,30);
        cols[4] = TableColumnFactory.createReadOnlyColumn("Matrix",false,1);
        cols[5] = TableColumnFactory.createInputTableColumn("Cost Basis",basisValidation,20,true,false,true,20);
        cols[6] = TableColumnFactory.createReadOnlyColumn("Cost",false,20);
        cols[7] = TableColumnFactory.createDateColumn("Price Date", true, 20, true);
        cols[8] = TableColumnFactory.createDateColumn("Effective Date", false, 20);
        cols[9] = TableColumnFactory.createDateColumn("Expiration Date", false, 20);
        cols[10] = TableColumnFactory.createInputTableColumn("Cost Basis",basisValidation,20,true,false,true,20);
        cols[11] = TableColumnFactory.createReadOnlyColumn("Cost",false,20);
        cols[12] = TableColumnFactory.createDateColumn("Price Date", true, 20, true);
        cols[13] = TableColumnFactory.createYNColumn("Cost Only", true, false, 20);
        cols[14] = TableColumnFactory.createInputTableColumn("Price Basis",basisValidation,20, true, false,true,20);
        cols[15] = TableColumnFactory.createInputTableColumn("Formula", null, -1, true, false,true,20);
        cols[16] = TableColumnFactory.createDateColumn("Price Date", true, 20, true);
        ImageIcon icon = ImageLoader.getImageIcon("error_warn.png");
        ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(icon);
        
        // The Error column uses an icon renderer, and the red error text for it comes from the
        // tooltip built in createTable.
        cols[17] = TableColumnFactory.createReadOnlyColumn("Error", false, 6);
        cols[17].setCellRenderer(image_renderer);
        cols[18] = TableColumnFactory.createCheckBoxColumn("",3);
        cols[19] = TableColumnFactory.createReadOnlyColumn("Product Matching Details", true, 60);
        cols[20] = TableColumnFactory.createReadOnlyColumn("End Use Customer Name",true,60);
        return cols;
    }

    private TableView[] createTableViews() {
    	// Each view lists model column indexes in display order. The first four views start with
    	// checkbox 18, Error 17 and Group/Product 0, and the matching view shows only column 19.
    	TableView[] views = new TableView[5];
        views[0] = new TableView("EDI Product/Group",new int[] { 18,17,0,1,2,3,4 });
        views[1] = new TableView("Rebate Cost",new int[] { 18,17,0,5,6,7,8,9,4 });
        views[2] = new TableView("Direct Cost",new int[] { 18,17,0,10,11,12,8,9,4 });
        views[3] = new TableView("Sell Price",new int[] { 18,17,0,13,14,15,16,8,9,4,20 });
        views[4] = new TableView("Product Matching Details",new int[] { 19 });
        return views;
    }
    
    /**
     * This subroutine takes the contract number in arg 0. It returns record IDs in arg 1, display
     * rows in arg 2, an error text in arg 3 and the parallel per-row lists in args 4 to 9. A
     * non-empty error text means no data, so the window is closed.
     */
    private void getContractData()
    {
    	
    	// displayData is replaced on every call, so a reload, as done by saveFuture, drops any
    	// rows or edits that have not been saved.
    	displayData = new EDynArray();
    	try {
	        EclipseSubroutine subr = new EclipseSubroutine("EDI.845.DETAIL.SEL.IDS",10);

	        subr.setArg(0,contractNumber);
	        subr.call();
	        String errorMsg = subr.getArg(3);
	        if ("".equals(errorMsg))
	        {
		    	// Each char 252 is turned into char 251 before the rows are loaded.
		    	displayData.setValue(subr.getArg(2).replace((char)252,(char)251));
		    	recordIds = new EDynArray(subr.getArg(1));
		    	productIds = new EDynArray(subr.getArg(4)); 
		    	matrixErrs = new EDynArray(subr.getArg(5));
		    	validCostBasis = new EDynArray(subr.getArg(6));
		    	validPriceBasis = new EDynArray(subr.getArg(7));
		    	originalFormulas = new EDynArray(subr.getArg(8));
		    	productGroupTypes = new EDynArray(subr.getArg(9));
		    	// validCostBasis fills both the BASIS_VALS and BASIS_CONVS slots at load time.
		    	// tableViewChanged swaps in the price list when the Sell Price view is chosen.
		    	Object[] addl = {productIds,matrixErrs,validCostBasis,validCostBasis,originalFormulas,productGroupTypes,recordIds};
		    	table.setData(displayData,true,keys,addl);	
	        }
	        else
	        {
	        	EclipseOptionPane.showErrorMessage("errormessage",this,errorMsg);
	        	closeWindow();
	        }
    	}
        catch (Exception e) {
            String msg = "Error viewing Contract Detail";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * The selected view row is read once here. The Product Maint, Matrix Maint and View Errors
     * branches need a selection, and the first two beep and do nothing when row is -1.
     */
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        int row = table.getSelectedRow();
        
        if (cmd.equals("Product Maint"))
        {
            if (row < 0)
            {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            String prodID = table.getAdditionalData(PRODUCT_IDS,row).toString();
            String pgType = table.getAdditionalData(PROD_GRP_TYPES,row).toString();
            // Only product rows ("P") open product maintenance, and a group row does nothing.
            if (pgType.equals("P"))
            	EclipseWindowController.createWindow(this,new ProductMaint(prodID,false));         
            
        }
        else if (cmd.equals("Scan for Errors"))
        {
        	scanForErrors();
        }
        else if (cmd.equals("Matrix Maint"))
        {
            if (row < 0)
            {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            // Model column 4 is the Matrix column, which updateMatrixID fills in. A blank value
            // means no matrix was found for the row.
            String matrixID = table.getValueAtAbsolute(row,4).toString();
            if (!matrixID.equals(""))
            {   
            	SellMatrixMaintenance matrix;
            	matrix = new SellMatrixMaintenance(matrixID,false);
            	EclipseWindowController.createWindow(this,matrix);
            }
            else
                EclipseOptionPane.showErrorMessage("noMatrix",this,"No Matrix Found!");
        }
        else if (cmd.equals("Find"))
        {
            findProduct();
        }
        else if (cmd.equals("View Errors"))
        {
            viewErrors(row);
        }
        else if (cmd.equals("Save"))
        {
        	saveData();
            // saveData clears the flag only when the save succeeds.
        }
        else if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("Copy to End"))
        {
            copyToEnd();
        }
        else if (cmd.equals("EDI Additional Document Information"))
        {
        	// Field 1 of the '~'-delimited contract number is the vendor ID that this window
        	// needs.
        	String vendorID = Tools.field(contractNumber,Character.valueOf('~'),1).toString();
        	EDIAddlDocInfo845Inbound addlDocInfo = new EDIAddlDocInfo845Inbound(vendorID,vendorName,false,false);
            EclipseWindowController.createWindow(this,addlDocInfo);
        }
        else if (cmd.equals("Save Contract Information"))
        {
        	saveFuture();
        }
    }
    
    /**
     * This sends the record IDs of checked rows whose Group/Product text marks an unmatched
     * product to EDI.845.SAVE.FOR.FUTURE. It then reports how many were saved, and finally either
     * closes the window or reloads the contract.
     */
    private void saveFuture()
    {
    	EDynArray selectedLines = new EDynArray();
    	String errMsgs = new String("");
        String recDeleted = new String("");
        int processed = 0;
        int queued = 0;
    	int rowCt = table.getRowCount();
    	
    	for (int row = 0; row < rowCt; row++)
    	{
		    // A non-blank ID in checkbox column 18 means the row is selected.
		    if (!table.getIDValueAt(row, 18).equals(""))
		    {
		        if (table.getIDValueAt(row, 0).startsWith("** Product") ||
		        		table.getIDValueAt(row, 0).endsWith("Not Found **"))
		    	{
		        	// recordIds positions are one-based, so table row 0 takes entry 1, which
		        	// matches the i+1 indexing in getSaveData.
		        	selectedLines.append(recordIds.get(row+1));
		        	queued++;
		    	}
		    	else
		    		EclipseOptionPane.showErrorMessage("productExists", this, "One or more of the products you are trying to add already exists.");
		    }
		}
		    
        try {
            EclipseSubroutine saveOffSubr = new EclipseSubroutine("EDI.845.SAVE.FOR.FUTURE", 4);
            saveOffSubr.setArg(0, selectedLines);
            saveOffSubr.call();
            errMsgs = saveOffSubr.getArg(1);
            recDeleted = saveOffSubr.getArg(2);
            // If the call throws, processed stays 0 and errMsgs stays "". The dialog then reads,
            // for example, "0 of 2 Saved for Future Use", and the empty error text leads to a
            // reload.
            processed = new Integer(saveOffSubr.getArg(3)).intValue();
            
        } catch (SessionException e) {
            e.printStackTrace();
        }

        EclipseOptionPane.showMessageDialog("processedDialog", this,
                new DetailedMessagePane(processed + " of " + queued
                        + " Saved for Future Use.", errMsgs));

        // A "1" in arg 2 closes the window with the flag set, so closeOK will not ask to save the
        // now-deleted records.
        if (recDeleted.equals("1")) {
            setWindowClosedOnRecordDelete(true);
            closeWindow();
        } else if (errMsgs.equals("")){
        	getContractData();
        }
        
    }
    
    /**
     * This asks the user to confirm, then sends the contract number, the current grid values and
     * the record IDs to EDI.845.CHECK.ERRORS. It reloads every per-row list from the reply and
     * sorts the table on the Error column.
     */
    private void scanForErrors()
    {
    	String msg = "Changes must be saved before error checking. Do you want to save and continue?";
    	int opt = EclipseOptionPane.showConfirmDialog("err1", this, msg, "Save For Error Checking", EclipseOptionPane.YES_NO_OPTION);

    	if (opt != EclipseOptionPane.YES_OPTION)
    		return;
    	
    	EDynArray inParams = new EDynArray();
    	EDynArray saveData = getSaveData();
    	EDynArray updateIDs = table.getAdditionalData(RECORD_IDS);
    	
    	// Each input is one attribute. saveData and updateIDs are lowered one level so that each
    	// list fits inside a single attribute of inParams.
    	inParams.set(1, contractNumber);
    	inParams.set(2, saveData.lower(1));
		inParams.set(3, updateIDs.lower(1));
		
		EclipseSubroutine sub = new EclipseSubroutine("EDI.845.CHECK.ERRORS", 3);
		sub.setArg(0, inParams);
        try {
			sub.call();
			String err = sub.getArg(2);
			if (!"".equals(err))
			{
				EclipseOptionPane.showErrorMessage("e2", this, err);
				return;
			}
			else
			{  
				// The reply is one array with an attribute for each list. Record IDs are 1,
				// display rows 2, product IDs 3, matrix errors 4, cost basis 5, price basis 6,
				// original formulas 7 and product/group types 8. Each is raised one level back
				// into a standalone list.
				EDynArray outParams = new EDynArray(sub.getArg(1));
				displayData.setValue(outParams.get(2).raise(1));
				recordIds = outParams.get(1).raise(1);
				productIds = outParams.get(3).raise(1);
				matrixErrs = outParams.get(4).raise(1);
				validCostBasis = outParams.get(5).raise(1);
				validPriceBasis = outParams.get(6).raise(1);
				originalFormulas = outParams.get(7).raise(1);
				productGroupTypes = outParams.get(8).raise(1);
				
				Object[] addl = {productIds, matrixErrs, validCostBasis, validCostBasis, originalFormulas, productGroupTypes, recordIds};
		    	table.setData(displayData,true,keys,addl);	
		    	TableSortDescriptor sort = new TableSortDescriptor();
		    	// This sorts on model column 17 (Error), so rows with a matrix error are grouped
		    	// together after the scan.
		    	sort.addColumn(17, 1);
		    	table.setSort(sort);
		    	// The table now holds the data returned by the scan, so there are no pending edits
		    	// to save.
		    	changed = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    
    private void findProduct()
    {
        InputField field = new InputField("Product Search",new ProductValidation(),-1,true);
        field.setPreferredWidth(20);
        EDynArray result = EclipseOptionPane.showInputDialog("findProduct",this,"Enter a product",field);
        // An empty first value in the dialog result means the user entered nothing, so no search
        // is done.
        if (result.get(1,1,1).equals(""))
            return;
        String pn = field.getID();
        
        boolean found = false;
        for (int i=0;i<table.getRowCount();i++)
        {
            // This compares the validated product ID with each row's PRODUCT_IDS entry, raised two
            // levels. The first matching row is selected in column 0, and the method returns at
            // once.
            String tpn = getAdditionalField(i);
            if (tpn.equals(pn))
            {
                table.selectCellAt(i,0);
                found = true;
                return;
            }
        }
        if (!found)
        {
            EclipseOptionPane.showMessageDialog("findProduct",this,"Product not found!");
        }
    }

    /**
     * This releases the lock only when closing is allowed. If the lock release fails, that is just
     * logged, and the window still closes.
     */
    public boolean windowCloseAllowed() {
        // Determines if it is okay to close the window.
        boolean canClose = closeOK();

        // The lock is keyed by field 2 of the contract number under the "EDI.CONTRACT" lock name,
        // and that ID is the same value shown in the title.
        String lockId = Tools.field(contractNumber,"~",2);
        if ( canClose ) {
            try {
                EclipseSubroutine sub = new EclipseSubroutine("JAVA.RELEASE.LOCK",2);
                sub.setArg(0,"EDI.CONTRACT");
                sub.setArg(1,lockId);
                sub.call();
            } catch (Exception ex) {
                LOGGER.error("Failed to complete call to subroutine " +
                           "JAVA.RELEASE.LOCK.", ex);
            }
        }

        return canClose;
    }

    /**
     * This prompts only when there are unsaved changes and the window is not closing after a
     * record delete. Yes saves and allows the close, No discards and allows the close, and any
     * other answer keeps the window open.
     */
    private boolean closeOK() {
        if (changed && !windowClosedOnRecordDelete) {
            int op = EclipseOptionPane.showSaveDialog(this);
            if (op == EclipseOptionPane.YES_OPTION) {
                saveData();
                // changed is cleared even if saveData reported an error, so the window closes in
                // that case as well.
                changed = false;
                return true;
            } else if (op == EclipseOptionPane.NO_OPTION) {
                changed = false;
                return true;
            } else {
                return false;
            }
        } 
       
        return true;
    }

    /**
     * A Cost Only change rewrites the formula-related cells and refreshes the Matrix column. A
     * Formula change is validated against the host parser. Any input change marks the pane as
     * changed.
     */
    public void inputValueChanged(TableInputChangeEvent e) {
        int row = e.getRow();
        int col = e.getColumn();
        
        //WE ARE CHANGING THE 'COST ONLY' CODE.
        if (col == 13) {
            String costOnly = e.getNewID();
            // For example, "0" puts the row's ORIGINAL_FORMULA back into column 15. Any other
            // value clears Price Basis, Formula and Price Date (14 to 16).
            if (costOnly.equals("0")) {
                // "No" cost only: restore the original formula.
                
                String originalFormula = table.getAdditionalData(ORIGINAL_FORMULA,row).toString();
             
                table.setValueAtAbsolute(originalFormula,row,15,false);
                            	
            } else {
                // "Yes" cost only.
                // Blank columns 14, 15 & 16.
                for (int i=14;i<=16;i++) {
                    table.setValueAtAbsolute("",row,i,false);
                }
            }

            // The matrix depends on the Cost Only flag, so it is looked up again after every
            // change to column 13.
            updateMatrixID(row, col);
        }
        // Validate the formula when the formula column changes.
        else if (col == 15) {
        	String form =e.getNewID();
            String oldVal = e.getOldID();
            // The old ID is passed on so that checkFormula can put it back when the new formula is
            // rejected.
            checkFormula(form, oldVal, row);
        }
        changed = true;
    }

    /**
     * The Matrix column (4) is filled from EDI.GET.REB.MATRIX using the row's product ID,
     * Effective Date (column 8), Cost Only flag and contract number. Errors are logged, and the
     * column is left unchanged.
     */
    private void updateMatrixID(int row, int costOnlyColumn)
    {
        try
        {
          String productID = table.getAdditionalData(PRODUCT_IDS,row).toString();
          String effectiveDate = table.getValueAtAbsolute(row,8).toString();
          String costOnlyFlag = table.getIDValueAt(row,costOnlyColumn).toString();
          String pgType = table.getAdditionalData(PROD_GRP_TYPES,row).toString();
          // Group rows are sent with a "G" prefix, so group 123 goes as "G123", while a product
          // row sends its ID as is.
          if (pgType.equals("G")) productID = "G"+productID;
          EclipseSubroutine subr = new EclipseSubroutine("EDI.GET.REB.MATRIX",7);
          subr.setArg(2, productID);
          subr.setArg(3, effectiveDate);
          subr.setArg(4, costOnlyFlag);
          subr.setArg(5, contractNumber);
          subr.call();
          String matrixID = subr.getArg(6).toString();
          table.setValueAtAbsolute(matrixID, row, 4, false);
        }
        catch (Exception e) {
            String msg = "Error checking for Matrix";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }
    
    /**
     * The formula is parsed by PARSE.FORMULA. A true value in arg 3 per Tools.uniBoolean counts as
     * an error, so the prompt is shown, column 15 gets the old value back, and the Price Line cell
     * in the row is selected.
     */
    protected void checkFormula(String form, String oldValue, int row)
    {
    	EclipseSubroutine sub=new EclipseSubroutine("PARSE.FORMULA", 4);
    	sub.setArg(0, form);
		try {
			sub.call();
			String err=sub.getArg(3);
			if (Tools.uniBoolean(err))
			{
		        EclipseOptionPane.showMessageDialog("FormulaError",this,Tools.raise(PromptsManager.getPrompt("%8")));
                table.setValueAtAbsolute(oldValue, row, 15, false);
                table.selectCellAt(row,2);                
			}			
		} catch (Exception ex) {
	        String msg = "Error validating Formula";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		} 
    }

    /**
     * This shows the raw matrix error text for the selected row. The tooltip, by contrast, goes
     * through getErrorAtRow to replace the marks with spaces.
     */
    protected void viewErrors(int row)
    {
    	
        if (row<0) return;
        String matrixError = table.getAdditionalData(MATRIX_ERRS,row).toString();
        TextAreaDialog messageWindow = new TextAreaDialog("Matrix Errors", "Matrix Errors", 5, 70, true);
        messageWindow.setID(matrixError);
        EclipseWindowController.showDialog(this, messageWindow, true);
    }

    /**
     * The selected cell must be editable. The basis columns (model 5, 10 and 14) get a prompt
     * saying the copy stops at a Price Line change, and other columns get a plain copy prompt.
     */
    protected void copyToEnd()
    {
        int row = table.getSelectedRow();
        int col = table.getSelectedColumn();
        int tableCol = table.convertColumnIndexToModel(col);
        if (!table.isCellEditable(row,col)) return;
        String copyMessage;
        
        if (tableCol == 5 || tableCol == 10 || tableCol == 14) {
            copyMessage = "This will copy this value to the end of the column or until Price Line changes"+
                            ".  Continue Y/N?";
        } else {
            copyMessage = "This will copy this value to the end of the column.  Continue Y/N?";
        }
        int op  = EclipseOptionPane.showConfirmDialog("copyColumn",this, copyMessage, getTitle(), EclipseOptionPane.YES_NO_OPTION);
        
        if (op == EclipseOptionPane.YES_OPTION)
            copyColumn(row,tableCol,col);
    }
    
    /**
     * This copies into every editable row below the source row. The col argument is the model
     * index, which picks the copy rule, and viewCol is used for the editability checks and for
     * generic setValueAt copies.
     */
    private void copyColumn(int row, int col, int viewCol) {
        
        int rowCount = table.getRowCount();
        // Rows that cannot be edited are skipped without ending the loop, so the copy continues
        // past them.
        for (int i=row+1;i<rowCount;i++) {
            if (table.isCellEditable(i,viewCol)) {
                if (col == 13) {
                    copyCostOnly(i, row, 13);
                } else if (col == 5 || col == 10 || col == 14) {
                    String basis = table.getIDValueAt(row,col); 
                    String priceLine = table.getIDValueAt(row,2);
                    // The first editable row with a different Price Line ends the copy. For
                    // example, with price lines A, A, B below source row A, the next two rows of A
                    // are updated, the row of B stops the copy, and a message is shown.
                    Boolean priceLineChange = copyBasis(i, row, col, basis, priceLine);
                    //When True, exit method, priceLine has changed.
                    if (priceLineChange)
                        {
                            EclipseOptionPane.showMessageDialog("pricelinechange", this, "End of priceline "+priceLine+" - copy complete");
                            return;
                        }
                } else {
                    table.setValueAt(table.getValueAt(row, viewCol), i, viewCol);
                }
            }
        }
    }
    
    /**
     * This applies the same side effects as a manual Cost Only edit. It copies the flag, refreshes
     * the matrix, then clears 14 to 16 when the flag is "1" or restores the original formula
     * otherwise.
     */
    private void copyCostOnly(int copyToRow, int copyFromRow, int copyFromColumn) {
        
        String costOnly = table.getIDValueAt(copyFromRow, copyFromColumn).toString();
        
        table.setValueAtAbsolute(costOnly, copyToRow, copyFromColumn, false);
        changed = true;
        updateMatrixID(copyToRow, copyFromColumn);
        
        if (costOnly.equals("1")) {
       // Blank columns 14, 15 & 16.
            for (int j=14;j<=16;j++) {
                table.setValueAtAbsolute("",copyToRow,j,false);
            }
        } else {
            table.setValueAtAbsolute(table.getAdditionalData(ORIGINAL_FORMULA,copyToRow).toString(),copyToRow,15, false);
        }
    }
    
    /**
     * This returns true when the target row's Price Line differs from the source. In that case the
     * row is not changed, and the caller stops copying.
     */
    private boolean copyBasis(int copyToRow, int copyFromRow, int copyFromColumn, String basis, String priceLine){        
        boolean priceLineChange = false;
        String currentPriceLine = table.getIDValueAt(copyToRow, 2);
        if (currentPriceLine.equals(priceLine)) {
            table.setValueAtAbsolute(basis, copyToRow, copyFromColumn, false);
            changed = true;
        } else
            priceLineChange = true;
        return priceLineChange;
    }
    
    /**
     * Arg 0 is the contract number, arg 1 the record IDs and arg 2 the grid data. A non-empty arg
     * 3 is shown as an error and leaves changed set.
     */
    protected void saveData() {
    	EDynArray saveData = getSaveData();
    	EDynArray updateIDs = table.getAdditionalData(RECORD_IDS);

        EclipseSubroutine subr = new EclipseSubroutine("EDI.CONTRACT.DET.UPDATE", 4);
        subr.setArg(0, contractNumber);
        subr.setArg(1, updateIDs);
        subr.setArg(2, saveData);
        
        try {
       	
        subr.call();
        
        String errorMsg = subr.getArg(3);
        
        if (!"".equals(errorMsg))
        	EclipseOptionPane.showErrorMessage("errormessage",this,errorMsg);
        else
        	changed = false;
        
        } catch (Exception ex) {
            String msg = "Error saving Contract Detail";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    /**
     * Each row's IDs for model columns 1 through 16 go into attributes 1 to 16. Column 0 and
     * columns 17 to 20 are not sent. Each row is lowered into a single value at position i+1.
     */
    private EDynArray getSaveData()
    {
    	EDynArray saveData = new EDynArray();
        int rowCount = table.getRowCount();
        for (int i=0;i<rowCount;i++) 
        {
        	EDynArray rowData = new EDynArray();
        	for (int j=1; j<17; j++)
        	{
        		rowData.set(j,table.getIDValueAt(i,j));
        	}
            saveData.set(i+1, rowData.lower(1));
         }
        return saveData;
    }
    /**
     * The stored product ID is raised two levels before the comparison in findProduct.
     */
    private String getAdditionalField(int row) {
        EDynArray data = table.getAdditionalData(PRODUCT_IDS,row);
        data = data.raise(2);
        return data.toString();
    }
      
	public boolean getWindowClosedOnRecordDelete() {
		return windowClosedOnRecordDelete;
	}
	
	public void setWindowClosedOnRecordDelete(boolean windowClosedOnRecordDelete) {
		this.windowClosedOnRecordDelete = windowClosedOnRecordDelete;
	}

    /**
     * This shows the count message alone and centered when there are no detail errors. Otherwise
     * it puts the count on top, a separator in the middle and the error details in an HTML label
     * below.
     */
    public class DetailedMessagePane extends JPanel{
        
        private JLabel shortMessageLabel;
        private EclipseHtmlLabel longMessageLabel;

        public DetailedMessagePane(String shortMessage, String longMessage){
            
            super();
            
            setLayout(new BorderLayout(5,5));         
            shortMessageLabel = new JLabel (shortMessage,JLabel.CENTER);
            longMessageLabel = new EclipseHtmlLabel();
            longMessageLabel.setText(longMessage);

            if (longMessage.equals("")) {
                add(shortMessageLabel,BorderLayout.CENTER);
            } else {
                add(shortMessageLabel,BorderLayout.NORTH);
                add(new JSeparator(JSeparator.HORIZONTAL),BorderLayout.CENTER);
                add(longMessageLabel,BorderLayout.SOUTH);
            }
        }
    }
}
