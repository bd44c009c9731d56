/*
 * Shows one product's primary inventory settings as a table with one row per branch. display()
 * calls the JAVA.PROD.INV.PRIMARY subroutine with the product, its branch record, the default per
 * quantity and the safety factor overrides, and sends the branch lists once it has them. It reads
 * back the records, the branch lists, the table rows and the forecast branch lists. Menu actions
 * open dialogs for the selected row's branch, and several of them call display() again to reload.
 * In the small business edition, edits to min, max and expiration date are held as pending changes
 * in prod_br until Save or close.
 */
package com.obnedor.maintenance.product;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePassThroughMenuData;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.editions.SolarEdition;
import com.obnedor.editions.SolarEditionType;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

public class PrimaryInventoryMaint extends com.obnedor.ContentPane 
{
    private static final long serialVersionUID = -3908503845097530932L;
    private Product product;
    private ProductBranch prod_br;
	private EclipseTable table;
	/**
	 * Safety factor overrides indexed like disp_brs (1-based); editOrderPoints writes it and
	 * display() sends it as argument 4.
	 */
	private EDynArray ovrd_sfs;
	/**
	 * Product number used when only a number was given; it is sent as argument 0 until display()
	 * builds the product.
	 */
	private String init_pn;

	/**
	 * Branches returned in argument 13; a row whose branch is listed here gets the advanced
	 * forecasting label in the status bar.
	 */
	private EDynArray advFrcstBrs;
	/**
	 * Branches returned in argument 15; they are labelled only when isEIPOEnabled is true.
	 */
	private EDynArray EIPOBrs;
	private ELabel advFrcstLabel;
	/**
	 * Returned in argument 14 and handed to the forecast parameters dialog.
	 */
	private EDynArray calcLeads;
	private DefaultViewManager viewManager;

	/**
	 * The product and branch record stay null until the first display() builds them from the
	 * subroutine results, and the pane is always view only.
	 */
	public PrimaryInventoryMaint(String pn) 
	{
		this(null, null, true);
		init_pn = pn;
	}
	
	public PrimaryInventoryMaint(Product product, ProductBranch prod_br, boolean view_only)
	{
	    this.product = product;
	    this.prod_br = prod_br;
		ovrd_sfs = new EDynArray();
		setViewOnly(view_only);
	}

	/**
	 * Loading waits for the frame to open because display() needs the table that initContent
	 * builds.
	 */
	public void frameOpened(EclipseFrameEvent evt) 
	{
	    display();
	}
	
	private void display() {
		try {
            // Sixteen slots, used as indices 0 through 15, serve as both inputs and outputs.
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROD.INV.PRIMARY", 16);
	        
	        // With a loaded product it sends the id, both records and the "P" default per quantity
	        // as text; otherwise only the number from the one-argument constructor is sent.
	        if (product != null) {
	            subr.setArg(0, product.getID());
	            subr.setArg(1, product.getValue());
	            subr.setArg(2, prod_br.getValue());
	            subr.setArg(3, Integer.toString(product.getDefaultPerQty("P")));
	            subr.setArg(4, ovrd_sfs);
	        } else {
	            subr.setArg(0, init_pn);
	       	}
	        
	        // The branch lists are sent only after an earlier call returned them, so every reload
	        // after the first passes the same lists back.
	        if (disp_brs != null) {
	        	subr.setArg(5, disp_brs);
	        	subr.setArg(6, brs);
	        	subr.setArg(7, bbrs);
	        	subr.setArg(8, abrs);
	        	subr.setArg(9, types);
	        	subr.setArg(10, is_whses);
	        }
	        
	        subr.call(); 
	        
	        // On the first call the product and branch record are built from arguments 1 and 2.
	        // The headers were built with "ea" because the product was null, which is why the
	        // columns are looked up by their "(ea)" titles and renamed to the real unit.
	        if (product == null) {
	            product = new Product(init_pn, new EDynArray(subr.getArg(1)));
	            prod_br = new ProductBranch(init_pn, new EDynArray(subr.getArg(2)));
		
	    		/* Reset header */
	    		String uom = getHeaderUM();
	    		table.getColumn("Buy Pkg\n(ea)").setHeaderValue("Buy Pkg\n(" + uom + ")");
	    		table.getColumn("Low Sale\n(ea)").setHeaderValue("Low Sale\n(" + uom + ")");
	        	refreshTitle();
	        }
	        
	        // The branch lists are captured only once, from the first successful call.
	        if (disp_brs == null) {
		        disp_brs = new EDynArray(subr.getArg(5));
		        brs = new EDynArray(subr.getArg(6));
		        bbrs = new EDynArray(subr.getArg(7));
		        abrs = new EDynArray(subr.getArg(8));
		        types = new EDynArray(subr.getArg(9));
		        is_whses = new EDynArray(subr.getArg(10));
	        }
	        
		 	// Each row's first value is the branch, which the loop below and setupPassThroughMenu
		 	// rely on.
		 	EDynArray tableData = new EDynArray(subr.getArg(12)); 

		 	// IF WE ARE USING SMALL BUSINESS EDITION WE ALTER THE DATA
		 	// TO MATCH OUR NEW TABLE VIEW.
		 	// WE NEED TO ADD MIN, MAX, AND exp dATE COLUMNS
		 	if (isSmallBizEdition) 
		 	{
		        // Change tracking starts on prod_br so that cell edits can later be committed or
		        // ignored by Save and windowCloseAllowed.
		        prod_br.startChanges();
		 		
			 	// FOR EACH ROW WE NEED TO GRAB THE VALUES OF MIN, MAX AND EXP DATE
			 	for (int br = 1; br <= tableData.dcount(); br++) 
				{
					// GET THE DATA
			       	String currBranch = tableData.toString(br, 1);
					String minVal = prod_br.getField(currBranch, ProductBranch.MIN);
					String maxVal = prod_br.getField(currBranch, ProductBranch.MAX);
					String expDateVal = prod_br.getField(currBranch, ProductBranch.MM_EXP);
					
					// ADD THE DATA TO THE TABLE DATA
					tableData.set(br, 13, minVal);
					tableData.set(br, 14, maxVal);
					tableData.set(br, 15, expDateVal);
		        }
		 	}
	        table.setData(tableData, true);
	        table.requestFocus();

	        // The same product id is registered under both keys.
	        setActiveID("ACTIVE_ID", product.getID());
	        setActiveID("PRODUCT_ID", product.getID());

	        // The forecast lists are refreshed on every reload, after the table data is set.
	        advFrcstBrs = new EDynArray(subr.getArg(13));
		 	calcLeads = new EDynArray(subr.getArg(14));
			
			EIPOBrs = new EDynArray(subr.getArg(15));  
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine JAVA.PROD.INV.PRIMARY.", e);
		}
	}
	
	public boolean hasExternalMenus() 
	{
	    return true;
	}
	
	/**
	 * Save appears only in the small business edition. Each label doubles as the command string
	 * matched in actionPerformed, so renaming an item requires the matching change there.
	 */
	public Component[] getExternalMenus()
	{
	    EMenu[] result = new EMenu[2];
	    
	    result[0] = new EMenu("File", 'F', this, this);
	    
		if (isSmallBizEdition) {
			result[0].addItem("Save", 'S', 0, false, false);
		}
	    result[0].addExitItem();
	    
	    result[1] = new EMenu("Edit", 'E', this, this);
	    result[1].addItem("Audit", 'A', 0, false, false);
	    result[1].addItem("Order Points", 'O', 'O', false, false);
	    result[1].addItem("Forecast Parameters", 'F', 0, false, false);
	    result[1].addItem("AdVanced Demand Forecast Analysis", 'V', 0, false, false);
	    result[1].addItem("User Controls", 'U', 0, false, false);
	    result[1].addItem("Inventory Inquiry", 'I', 0, false, false);
	    result[1].addItem("Additional Parameters", 'L', 'L', false, false);
	    result[1].addItem("EDI/VMI Maintenance", 'D', 0, false, false);
	    
	    return result;
	}

	/**
	 * Dispatches on the menu label text; an unknown command does nothing.
	 */
	public void actionPerformed(ActionEvent evt) {
	    String cmd = evt.getActionCommand();
	    
	    if (cmd.equals("Exit")) 
	    {
	        closeWindow();
	    } 
	    else if (cmd.equals("User Controls")) 
	    {
	        editUserControls();
	    } 
	    else if (cmd.equals("Audit")) 
	    {
	        auditProduct();
	    } 
	    else if (cmd.equals("Order Points")) 
	    {
	        editOrderPoints();
	    } 
	    else if (cmd.equals("Forecast Parameters")) 
	    {
	        editForecastParameters();
	    } 
	    else if (cmd.equals("AdVanced Demand Forecast Analysis")) 
	    {
	    	// Table rows are 0-based and the branch lists are 1-based, hence row + 1.
	    	if (table.getRowCount() > 0) {
		        int row = table.getSelectedRow();
		        
		        if (row >= 0) {
			        String branch = brs.get(1, row + 1).toString();
			        
			        try {
	                    EclipseSubroutine subr = new EclipseSubroutine("PRDC.BR.GET.REC", 3);
	                    subr.setArg(0, branch);
	                    subr.setArg(1, product.getID());
	                    subr.call();
	                    
	                    EDynArray prCBr = new EDynArray(subr.getArg(2));
	                    
	                    // The returned branch record is rejected when position (30, 8) is empty.
	                    if (prCBr == null || prCBr.get(30, 8).equals("")) {
	                        EclipseOptionPane.showErrorMessage("advancedFrcstError",
	                                this,
	                                "Advanced Demand Forecast Analysis is not valid for this branch and product.");
	                    }
	                    else {
	                        EclipseWindowController.showDialog(this, new AdvancedDemandForecast(product, prod_br,
	                                branch, prCBr, isViewOnly()), false, true);
	                    }
			        } catch (Exception ex) {
			            LOGGER.error("Failed to complete subroutine call to PRDC.BR.GET.REC", ex);
			        }
		        }
	    	}
	    } 
	    else if (cmd.equals("Inventory Inquiry")) 
	    {
	        inventoryInquiry();
	    } 
	    else if (cmd.equals("Additional Parameters")) 
	    {
	        editAdditionalParameters();
	    } 
	    else if (cmd.equals("EDI/VMI Maintenance")) 
	    {
	        ProductEDIMaint pem = new ProductEDIMaint(product, prod_br, isViewOnly());
	        EclipseWindowController.showDialog(this, pem, true, true);
	    } 
		 else if (cmd.equals("Save") && prod_br.isChanged()) 
		 {
			 prod_br.commitChanges();
			 prod_br.startChanges();
		 }
	}
	
	/**
	 * Writes the new ID value of a min, max or expiration date cell into prod_br for that row's
	 * branch; edits in other columns are not stored.
	 */
	public void inputValueChanged(TableInputChangeEvent evt) 
	{
		int col = evt.getColumn();
		int row = evt.getRow();
		String branch = table.getIDValueAt(row, BR_COLUMN);
		String newVal = evt.getNewID();

	    switch (col) 
	    {
	        case MIN_COLUMN : 
	        	prod_br.setField(branch, ProductBranch.MIN, newVal);
	    	    break;
	        case MAX_COLUMN : 
	        	prod_br.setField(branch, ProductBranch.MAX, newVal);
		        break;
	        case EXP_DATE_COLUMN :
	        	prod_br.setField(branch, ProductBranch.MM_EXP, newVal);
	        	break;
	        default: 
	        	break;
	    }
	}

	/**
	 * In the small business edition with pending changes: No discards them and closes, Yes commits
	 * and closes, and any other answer keeps the window open. With no changes, the tracking begun
	 * in display() is ended before closing. Other editions always allow the close.
	 */
	public boolean windowCloseAllowed() { 

		if (isSmallBizEdition) 
		{
			if (prod_br.isChanged()) {
				int op = EclipseOptionPane.showSaveDialog( "save", this);
				if (op == EclipseOptionPane.NO_OPTION) {
					prod_br.ignoreChanges();
					return true;
				} else if (op == EclipseOptionPane.YES_OPTION) {
					prod_br.commitChanges();
					return true;
				} else {
					return false;
				}
			} else {
				prod_br.ignoreChanges();
			}
		}
		
		return true;
	}

	/**
	 * A null branch is accepted with no selection. Otherwise the first row whose leading value
	 * equals the branch is selected, converting the 1-based data row to a 0-based table row. An
	 * unmatched branch shows an error and returns false.
	 */
	public boolean setupPassThroughMenu(EclipsePassThroughMenuData menuData) { 
		
		String branch = menuData.getBranch();
		
		if (branch != null) 
		{
			EDynArray table_data = table.getData();
			for (int row = 1; row <= table_data.dcount(); row++) 
			{
				if (table_data.toString(row,1,1).equals(branch)) 	
				{
					table.selectCellAt(row - 1, 0);
	                return true;
				}
			}
			// Invalid Branch 
			String message = "Branch " + branch + " could not be found!";
			EclipseOptionPane.showErrorMessage("pass_error", this, message);
			return false;
		}			
		
		return true;
	}
	
	/**
	 * Opens a separate window and does not reload this table.
	 */
	protected void inventoryInquiry() 
	{
		EclipseWindowController.createWindow(this, new InventoryInquiry(product.getID(), isViewOnly()));
	}
	
	/**
	 * Reloads after the dialog so the table shows whatever it changed.
	 */
	protected void editForecastParameters() 
	{
		ProductForecastParameters pfp = new ProductForecastParameters(product, prod_br, isViewOnly(), calcLeads);
		EclipseWindowController.showDialog(this, pfp, true, true);
		display();
	}
	
	private void editUserControls() 
	{
		ProductUserControlParams up = new ProductUserControlParams(product, prod_br, isViewOnly());
		EclipseWindowController.showDialog(this, up, true, true);
		display();
	}

	/**
	 * Gathers the selected branch's buy branches, warehouse flag and current safety factor
	 * settings from the parallel lists and prod_br, then shows the order points dialog.
	 */
	protected void editOrderPoints() 
	{
        if (table.getRowCount() > 0) {
        	int row = table.getSelectedRow();
            
            if (row >= 0) {
                String branch = brs.get(1, row + 1).toString();
                String ln_bbrs = bbrs.get(1, row + 1).toString();
                EDynArray ln_abrs = abrs.get(1, row + 1);
                boolean is_whse = Tools.uniBoolean(is_whses.get(1, row + 1));

                // Math.max keeps the override position at 1 or more; for example, a locate result
                // of 0 becomes 1.
                int br_pos = Math.max(Tools.locate(branch, disp_brs, 1), 1);
                String orgSf, orgSl;
                
                orgSf = prod_br.getField(branch, ProductBranch.SAFETY_FACTOR);
                orgSl = prod_br.getField(branch, ProductBranch.PROJ_SERVICE_LVL);

                boolean isSFOvrd = Tools.uniBoolean(prod_br.getField(branch, ProductBranch.OVRD_SAFTY_FACTOR));
                boolean isSLOvrd = Tools.uniBoolean(prod_br.getField(branch, ProductBranch.OVRD_SERVICE_LEVEL));

                
                ProductOrderPoints pop = new ProductOrderPoints(
                        product,
                        branch,
                        ln_abrs,
                        ln_bbrs,
                        is_whse,
                        isViewOnly(),
                        isSFOvrd,
						isSLOvrd,
                        orgSf,
                        orgSl);
                
                EclipseWindowController.showDialog(this, pop, true);
                
                // The results are read right after showDialog returns.
                String oldSf = pop.getOldSaftyFactor();
                String oldSl = pop.getOldServiceLevel();
                String newSf = pop.getSaftyFactor();
                String newSl = pop.getServiceLevel();

                // Stores the values only when the dialog was not cancelled and the safety factor
                // or service level differs. For example, changing the factor from 2 to 3 with the
                // same level still writes both values and both override flags.
                if (!"Cancel".equals(pop.getReturnValue()) && (!newSf.equals(oldSf) || !newSl.equals(oldSl))) 
                {
            	    prod_br.setField(branch, ProductBranch.SAFETY_FACTOR, newSf);
            	    prod_br.setField(branch, ProductBranch.PROJ_SERVICE_LVL, newSl);
            	    
            	    // Override flags are stored as "1" when set and as an empty string when
            	    // cleared.
            	    if (pop.isSafteyFactorOverride()) {
            	    	prod_br.setField(branch, ProductBranch.OVRD_SAFTY_FACTOR, "1");
            	    } else {
            	    	prod_br.setField(branch, ProductBranch.OVRD_SAFTY_FACTOR, "");
            	    }
            	    
            	    if (pop.isSrvLvlOverride()) {
            	    	prod_br.setField(branch, ProductBranch.OVRD_SERVICE_LEVEL, "1");
            	    } else {
            	    	prod_br.setField(branch, ProductBranch.OVRD_SERVICE_LEVEL, "");
            	    }
            	    
            	    // Keeps the new factor so the reload sends it as argument 4.
            	    ovrd_sfs.set(br_pos, newSf);
            	    display();
                }
            }
        }
	}
	
	/**
	 * Does nothing when the table is empty or no row is selected.
	 */
	private void auditProduct() 
	{
        if (table.getRowCount() > 0) {
            int row = table.getSelectedRow();
            
            if (row >= 0) {
                String branch = brs.get(1, row + 1).toString();
                EclipseWindowController.showDialog(this, new ProductInventoryAudit(product, branch), false, true);
            }
        }
	}
	
	/**
	 * Reloads only when the dialog reports a change.
	 */
	private void editAdditionalParameters() 
	{
		AddlInventoryParameters aip = new AddlInventoryParameters(product, prod_br, isViewOnly());
		EclipseWindowController.showDialog(this, aip, true, true);
		if (aip.getWasChanged()) {
			display();
		}
	}
	
	/**
	 * Builds all fifteen columns. Unit titles come from getHeaderUM, which gives "ea" before the
	 * product is loaded.
	 */
	public void initContent() 
	{
	    String uom = getHeaderUM();

	    int colSize = 15;
	    String[] titles = new String[colSize]; 
	    
		titles[0] = "Br";
	    titles[1] = "Stock";
		titles[2] = "Buy Pkg\n(" + uom + ")";
	    titles[3] = "Div";
	    titles[4] = "PIL";
	    titles[5] = "OP/XP";
	    titles[6] = "Low Sale\n(" + uom + ")";
	    titles[7] = "EOQ";
	    titles[8] = "Monthly\nDemand";
	    titles[9] = "Monthly\nHits";
	    titles[10] = "Leadtime\nXF Cycle";
	    titles[11] = "Safety\nLT Day";
		titles[12] = "Min\n(" + uom + ")";
		titles[13] = "Max\n(" + uom + ")";
		titles[14] = "Expiration\nDate";

	    DataValidation stk_validation = new DataValidation(",Yes,No");
	    
	    EclipseTableColumn[] column = new EclipseTableColumn[colSize];
	    
	    column[0] = TableColumnFactory.createReadOnlyColumn(titles[0], false, 6);
	    column[1] = TableColumnFactory.createInputTableColumn(titles[1], stk_validation, 3, true, false, false, 12);
	    column[2] = TableColumnFactory.createNumberColumn(titles[2], 0, 0, false, 8);                
	    column[3] = TableColumnFactory.createReadOnlyColumn(titles[3], false, 5);                            
	    column[4] = TableColumnFactory.createNumberColumn(titles[4], 0, 0, false, 10);
	    column[5] = TableColumnFactory.createNumberColumn(titles[5], 0, 0, false, 10);                           
	    column[6] = TableColumnFactory.createNumberColumn(titles[6], 2, 0, false, 10);                       
	    column[7] = TableColumnFactory.createReadOnlyColumn(titles[7], false);
	    column[8] = TableColumnFactory.createNumberColumn(titles[8], 2, 0, false, true, false, true, 12);    
	    column[9] = TableColumnFactory.createNumberColumn(titles[9], 2, 0, false, true, false, true, 12);    
	    column[10] = TableColumnFactory.createNumberColumn(titles[10], 0, 0, false, 10);                       
	    column[11] = TableColumnFactory.createNumberColumn(titles[11], 0, 0, false, 10);                       
		column[12] = TableColumnFactory.createNumberColumn(titles[12], 0, 0, true, true, false, false, 12);
		column[13] = TableColumnFactory.createNumberColumn(titles[13], 0, 0, true, true, false, false, 12);
		column[14] = TableColumnFactory.createDateColumn(titles[14], true, 15, true);

		TableView[] views = new TableView[1];
		// The small business view shows Br, Min, Max, Expiration, Buy Pkg and PIL under a help id
		// with a suffix. Other editions show Br and columns 1 through 11.
		if (isSmallBizEdition) {
			setHelpID(getHelpID() + ".smallBiz");
			views[DEFAULT_VIEW] = new TableView("Default", new int[] {BR_COLUMN, MIN_COLUMN, MAX_COLUMN, EXP_DATE_COLUMN, 2, 4});
	    } else {
	    	views[DEFAULT_VIEW] = new TableView("Default", new int[] {BR_COLUMN, 1,2,3,4,5, 6,7,8,9,10,11});
	    }
		
		viewManager = new DefaultViewManager(column, views, this);
		// User-defined views are turned off, so only the single default view exists.
		viewManager.setUDViewsUnavailable(true);
		
		// Read once, when the content is built.
		isEIPOEnabled = AddOnProducts.isAddOnEnabled(117);
		
	    table = new EclipseTable(viewManager, false, false, false)
	    	{
	    		// Editability checks also update the status label for the row's branch, with
	    		// advanced forecasting taking precedence over IP&O. The result from super is
	    		// returned unchanged. This depends on brs having been loaded by display().
	    		public boolean isCellEditable(int row, int col) 
	    		{
	                boolean result = super.isCellEditable(row, col);
	                
	            	String branch = brs.get(1, row + 1).toString();
	            	
	                if (Tools.locate(branch, advFrcstBrs, 1) > 0) 
	                {
	                	advFrcstLabel.setText(Tools.padRight(" *Advanced Demand Forecasting*", ' ', 35));
	                } 
	                else if (isEIPOEnabled && Tools.locate(branch, EIPOBrs, 1) > 0) 
	                {
						advFrcstLabel.setText(Tools.padRight(" *Epicor IP&O Demand Forecasting*", ' ', 35));
	                }
	                else 
	                {
	                	advFrcstLabel.setText("");
	                }
	                
	                return result;
	            }
	        };
	        
	    // Column reordering is disabled, which keeps header positions aligned with the fixed
	    // column indices used in inputValueChanged.
	    table.setVisibleRowCount(10);
	    table.getTableHeader().setReorderingAllowed(false);
	    table.addTableInputChangeListener(this);
		table.setHelpID("primaryTable");
		
	    addViewOnlyComponent(table);
	    
	    setLayout(new BorderLayout());
	    add(table.getScrollContainer(),"Center");
	    add(createStatusBar(),"South");
	    
	    refreshTitle();
	}

    /**
     * advFrcstLabel is created here, and the table's editability hook writes to it.
     */
    private EclipseStatusBar createStatusBar() 
    {
		EclipseStatusBar status_bar = new EclipseStatusBar();
		// Shows the number from the one-argument constructor when no product is loaded yet.
		ELabel product_label = new ELabel("prod_lbl",product == null ? init_pn : product.getID());
		com.obnedor.ContentPane panel = new com.obnedor.ContentPane();
		FlowLayout layout = new FlowLayout();
		layout.setAlignment(FlowLayout.LEFT);
		layout.setVgap(0);
		layout.setHgap(0);
		panel.setLayout(layout);
		panel.add(new JLabel("Product : "));
		panel.add(product_label);
	    
		advFrcstLabel = new ELabel("adv_lbl");
		advFrcstLabel.setForeground(Color.red);
		panel.add(advFrcstLabel);
	    
		// The product panel is added with width 35, matching the 35-character padding of the
		// forecast label text.
		status_bar.add(panel, 35);
		status_bar.add(getViewOnlyLabel(), 10, 1.0);

		return status_bar;
	}
    
    /**
     * Gives the "P" default per unit once a product exists.
     */
    private String getHeaderUM() {
	    return (product == null) ? "ea" : product.getDefaultPerAlpha("P");
    }
    
	private void refreshTitle()
	 {
	     // The description is empty until the product is loaded; display() calls this again after
	     // building it.
	     String prd_desc = product == null ? "" : product.getField(Product.DESC_LINE_1);
        setTitle("Primary Inventory Maintenance - " + prd_desc);
	 }

	/**
	 * Set in initContent and consulted by the editability hook.
	 */
	private boolean isEIPOEnabled = false;
	
	/**
	 * Parallel per-branch lists returned by the first display() call, indexed 1-based. Each of
	 * brs, bbrs, abrs and is_whses is matched to table rows by row + 1.
	 */
	private EDynArray disp_brs;
	private EDynArray brs;
	private EDynArray bbrs;
	private EDynArray abrs;
	private EDynArray types;
	private EDynArray is_whses;
	
	// table views
	private final static int DEFAULT_VIEW = 0;
	/**
	 * 0-based column indices that match the titles built in initContent.
	 */
	private final static int BR_COLUMN = 0; 
	private final static int MIN_COLUMN = 12; 
	private final static int MAX_COLUMN = 13; 
	private final static int EXP_DATE_COLUMN = 14; 

	// small biz edition
	private static boolean isSmallBizEdition = SolarEdition.getInstance().getCurrentEdition() == SolarEditionType.SMALLBIZ;
	
	private static final Logger LOGGER = Logger.getLogger(PrimaryInventoryMaint.class);
}
