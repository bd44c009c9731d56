/*
 * Shows a product's forecast settings for each branch and territory in a table bound to a
 * ProductBranch record, and routes menu commands to save, audit, inquiry and several modal
 * sub-dialogs. initContent builds the table and status bar. frameOpened then loads the data and
 * starts change tracking on both the branch record and the product, which saveData and
 * windowCloseAllowed later commit or discard. A blank lead-days cell on a branch row is filled
 * with the calculated value from calc_leads. The red status label shows that calculated figure
 * when the selected row's stored lead days differ from it.
 */
package com.obnedor.maintenance.product;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.maintenance.BuyLineParameterMaint;
import com.obnedor.maintenance.OverrideLeadTimeMaintenance;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProductForecastParameters extends ContentPane implements TableInputChangeListener {

    protected BranchatedTable         forecast_table;
    /**
     * Set in frameOpened from the COST.VIEW and COGS.VIEW authorization keys.
     */
    protected boolean                 cost_ok, cogs_ok;
    private   ProductBranch           prd_br;
    private   Product                 product;
    /**
     * Calculated lead days by branch: getCalcLeadDays finds the branch with Tools.locate and reads
     * the value at (2, pos).
     */
    protected EDynArray               calc_leads;
    protected ELabel                  leads_label;
    protected ELabel                  hier_label;
    /**
     * Index of "Lead\nDays" in TITLES and of LEAD_DAYS in KEYS, so it must move with the column
     * order built in createForecastTable.
     */
    protected static final int LEAD_DAYS_COL = 9;
    
    public ProductForecastParameters(Product product, ProductBranch prd_br, boolean view_only) {
        // Starts with an empty calculated-lead table.
        this(product, prd_br, view_only, new EDynArray());
    }
    
    public ProductForecastParameters(Product product, ProductBranch prd_br, boolean view_only,EDynArray calc_leads) {
        this.prd_br            = prd_br;
        this.view_only         = view_only;
        this.product           = product;
        this.calc_leads        = calc_leads;
        // Keeps calc_leads non-null so getCalcLeadDays can always call Tools.locate on it.
        if (this.calc_leads == null) this.calc_leads = new EDynArray();
    }
    
    @Override
    public void actionPerformed(ActionEvent ev) {
        // Each command string must match a menu item label created in getExternalMenus exactly.
        String cmd = ev.getActionCommand();
        if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("Audit"))
            auditProduct();
        else if (cmd.equals("Save"))
            saveData();
        else if (cmd.equals("Demand Parameters"))
            editDemandParameters();
        else if (cmd.equals("Inventory Inquiry"))
            inventoryInquiry();
        else if (cmd.equals("Hierarchy")){
            forecast_table.toggleHierarchy();
            // A non-empty hierarchy branch means the hierarchy view is now on. hier_label's text
            // then also serves as the mode flag that inputValueChanged reads.
            String br  = forecast_table.getHierarchyBranch();
            if (br != null && !br.isEmpty()) {
                hier_label.setText("Hierarchy");
                // In hierarchy view, only row 0 gets the calculated lead-days fallback, not every
                // row.
                displayLeadDays(0);
            }
            else {
                hier_label.setText("");
                displayLeadDays();
            }
            // Re-evaluates the calculated-days warning for the selected row after the values may
            // have changed.
            setLeadsLabel();
        }
        else if (cmd.equals("Default Cost")){
            EDynArray br_list = new EDynArray();
            // Collects only branch IDs from column 0, skipping territory rows, and adds each one
            // with set(-1, ...).
            for (int i = 0; i < forecast_table.getRowCount(); i++)
                if (BranchTerritoryList.isBranch(forecast_table.getIDValueAt(i, 0)))
                    br_list.set(-1, forecast_table.getIDValueAt(i, 0));
            //Open ProductForecastDefaultCost - allow user to set default costs by location.
            EclipseWindowController.showDialog(this,new ProductForecastDefaultCost(prd_br,br_list),true);            
        }
        else if (cmd.equals("Override Lead Time")){
            String name = product.getField(Product.DESC_LINE_1);
            EclipseWindowController.showDialog(this,new OverrideLeadTimeMaintenance(prd_br,product.getID(),name, forecast_table.getHierarchyBranch(), view_only),true);
            // Reloads the table from prd_br once the modal dialog returns, and clears the
            // hierarchy label.
            setDisplay();            
        }
        else if (cmd.equals("User Control Parameters")){
            EclipseWindowController.showDialog(this,new ProductUserControlParams(product,prd_br,view_only),true);
            setDisplay();
        }
    }
    
    /**
     * This method is called on any change of the table input.
     * @param evt
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        // Only edits to the lead-days column refill calculated values, so a cleared cell shows the
        // calculated figure again. The refill covers one row or all rows, depending on the
        // hierarchy mode.
        if (evt.getColumn() == LEAD_DAYS_COL){
            if (hier_label.getText().isEmpty())
                displayLeadDays();
            else
                displayLeadDays(0);
        }
    }
    
    protected void displayLeadDays(){
        int rowCnt = forecast_table.getRowCount();
        for (int row = 0; row < rowCnt; row++){
            displayLeadDays(row);
        }
    }
    
    /**
     * Fills a single row, but only when it is a branch and its stored lead-days ID is blank. For
     * example, a branch with an empty cell and a calculated value of 14 shows 14, written through
     * setValueAtAbsolute with a false flag.
     */
    protected void displayLeadDays(int row){
        String br  = forecast_table.getValueAt(row, 0).toString();
        if (BranchTerritoryList.isBranch(br) && forecast_table.getIDValueAt(row, ProductForecastParameters.LEAD_DAYS_COL).isEmpty()){
            String calc_days = getCalcLeadDays(br);
            forecast_table.setValueAtAbsolute(calc_days, row, ProductForecastParameters.LEAD_DAYS_COL,false);
        }
    }
    
    protected void setLeadsLabel(){
        int     row = forecast_table.getSelectedRow();
        
        // With no selection the label keeps whatever text it already had.
        if (row < 0) return;
        
        leads_label.setText("");
        String  br  = forecast_table.getValueAt(row, 0).toString();
        if (BranchTerritoryList.isBranch(br)){
            String lead_days = forecast_table.getIDValueAt(row, ProductForecastParameters.LEAD_DAYS_COL).toString();
            String calc_days = getCalcLeadDays(br); 
            // The warning appears only when stored and calculated values differ. For example,
            // stored "" against calculated "14" shows "Branch: <br>  Calculated Lead Days: 14".
            if (!lead_days.equals(calc_days))
                leads_label.setText("Branch: "+br+"  Calculated Lead Days: "+calc_days);
        }
    }
    
    protected String getCalcLeadDays(String br){
        // Returns "" when the branch is not found, which displayLeadDays then writes as an empty
        // cell.
        int pos = Tools.locate(br, calc_leads,1,1);
        if (pos > 0)
            return calc_leads.get(2, pos).toString();
        else
            return "";
    }

    protected void inventoryInquiry() {
        EclipseWindowController.createWindow(this,new InventoryInquiry(prd_br.getID(), view_only));
    }

    protected void editDemandParameters() {
        EclipseWindowController.showDialog(this,new BuyLineParameterMaint('P',prd_br,false,view_only),true);
    }

    protected void auditProduct() {
        int    row = 0;
        String br  = "1";
        
        row = forecast_table.getSelectedRow();
        // Needs a selected row, and only branch rows open an audit. A territory row gets an error
        // message instead.
        if (row < 0) 
            return;
        br = forecast_table.getIDValueAt(row,0);
        if (BranchTerritoryList.isBranch(br))
            EclipseWindowController.createWindow(this, new ProductInventoryAudit(new Product(prd_br.getID()), br));
        else 
            EclipseOptionPane.showErrorMessage("notABranch",this,"         Not a branch!                   ");
    }

    protected void saveData(){
        if (prd_br.isChanged()){
            // Commits, then restarts tracking so that later edits are recorded again. The branch
            // record and the product are each committed only if changed.
            prd_br.commitChanges();
            prd_br.startChanges();
        }
        if (product.isChanged()){
            product.commitChanges();
            product.startChanges();
        }
    }
    
    /**
     * Called during a window close.  If changes to the 
     * data have been made but not saved, asks user
     * if changes should be saved.  Returns true if
     * the window should be closed, false if not.
     */
    @Override
    public boolean windowCloseAllowed() {
        int ans;
        boolean ret_val = true;

        // Yes saves, Cancel keeps the window open, and any other answer discards the edits.
        if (prd_br.isChanged() || product.isChanged()) {
            ans = EclipseOptionPane.showSaveDialog("saveRecord",this);

            switch (ans) {
                case EclipseOptionPane.CANCEL_OPTION: ret_val = false; break;
                case EclipseOptionPane.YES_OPTION: saveData(); break;
            }
        }

        if (ret_val) {
            // Runs after a save or a discard so that neither record keeps pending changes once the
            // window closes.
            prd_br.ignoreChanges();
            product.ignoreChanges();
        }

        return ret_val;
    }
    
    protected void setDisplay(){
        // Loads the rows before filling calculated lead days, because displayLeadDays reads the
        // cells the load has just set.
        forecast_table.setData(prd_br);
        displayLeadDays();
        hier_label.setText("");
    }
    
    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        EMenu                  file_menu;
        EMenu                  edit_menu;
        EMenu                  inquiry_menu;
        ECheckBoxMenuItem      proj_item;
        EMenu[]                menus = new EMenu[3];
                
        // Labels here are the action commands that actionPerformed compares against.
        menus[0] = file_menu = new EMenu("File", 'F', this, this);
        // Hierarchy is a checkbox item so its checked state follows each toggle in
        // actionPerformed.
        proj_item = new ECheckBoxMenuItem("Hierarchy"); 
        proj_item.setParentPane(this);
        proj_item.setMnemonic('H');
        proj_item.addActionListener(this);
        file_menu.add(proj_item);
        file_menu.addItem("Demand Parameters",KeyEvent.VK_D,0,this);
        file_menu.addSeparator();
        file_menu.addItem("Save",KeyEvent.VK_S,0,this, true, false);
        file_menu.addSeparator();
        file_menu.addItem("Exit",'x',0,this);
        menus[1] = edit_menu = new EMenu("Edit", 'E', this, this);
        edit_menu.addItem("User Control Parameters",KeyEvent.VK_U,0,this);
        edit_menu.addItem("Default Cost",KeyEvent.VK_C,0,this);
        edit_menu.addItem("Override Lead Time",KeyEvent.VK_L,0,this);
        menus[2] = inquiry_menu = new EMenu("Inquiry","q".charAt(0),this,this);
        inquiry_menu.addItem("Inventory Inquiry",KeyEvent.VK_I,0,this);
        inquiry_menu.addItem("Audit",KeyEvent.VK_A,0,this);
        return menus;
    }

    protected EclipseTable createForecastTable(){
        EclipseTableColumn[] tablecolumns = new EclipseTableColumn[12];
        
        tablecolumns[0] = TableColumnFactory.createReadOnlyColumn(TITLES[0],false,10);
        EDynArray sdata = new EDynArray("S\u00fdM");
        EDynArray sdisp = new EDynArray("Standard\u00fdMedian");
        if (AddOnProducts.isAddOnEnabled(117)){
            sdata = new EDynArray("S\u00fdM\u00fdE");
            sdisp = new EDynArray("Standard\u00fdMedian\u00fdEpicor IPO");
        }
        tablecolumns[1] = TableColumnFactory.createInputTableColumn(TITLES[1], new DataValidation(sdata,sdisp), 5, true, false, true, 10);
        tablecolumns[2] = TableColumnFactory.createYNColumn(TITLES[2], true, true, 12);
        tablecolumns[3] = TableColumnFactory.createNumberColumn(TITLES[3],0,0,true,true,false,false,10);
        tablecolumns[4] = TableColumnFactory.createNumberColumn(TITLES[4],0,0,true,true,false,false,12);
        tablecolumns[5] = TableColumnFactory.createNumberColumn(TITLES[5],0,0,true,true,false,true,10);
        tablecolumns[6] = TableColumnFactory.createNumberColumn(TITLES[6],0,0,true,true,false,false,10);
        tablecolumns[7] = TableColumnFactory.createNumberColumn(TITLES[7],0,0,true,true,false,false,12);
        tablecolumns[8] = TableColumnFactory.createNumberColumn(TITLES[8],0,0,true,true,false,false,10);
        tablecolumns[9] = TableColumnFactory.createNumberColumn(TITLES[9],0,0,true,true,false,false,8);
        tablecolumns[10] = TableColumnFactory.createNumberColumn(TITLES[10],2,2,true,true,false,false,10);
        tablecolumns[11] = TableColumnFactory.createNumberColumn(TITLES[11],0,0,true,true,false,false,10);
        
        // Column i is bound to KEYS[i], so the order here must match KEYS.
        forecast_table = new BranchatedTable(tablecolumns,KEYS);
        forecast_table.addTableInputChangeListener(this);
        // Every selection change refreshes the lead-days warning for the newly selected row.
        forecast_table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            @Override
			public void valueChanged(ListSelectionEvent e) {
                setLeadsLabel();
            }
        });
        return forecast_table;
    }
    
    @Override
    public void frameOpened(EclipseFrameEvent ev) {
            
        cost_ok = Authorization.checkKey("COST.VIEW");
        cogs_ok = Authorization.checkKey("COGS.VIEW");
        // Loads the table, then selects the first cell so setLeadsLabel has a row to work from.
        // Change tracking starts only after both steps.
        setDisplay();
        forecast_table.selectCellAt(0,  0);
        prd_br.startChanges();
        product.startChanges();
    }
    
    /**
     * Parallel by index to KEYS and to the columns built in createForecastTable.
     */
    private final String[] TITLES = new String[] {
        "Br/Terr","Forecast\nMethod","Seasonal","Lost\nSales",
        "Exceptional\nSales %",
        "Trend %",
        "BTQ",
        "Minimum\nLead Factor",
        "Lead\nFactor",
        "Lead\nDays",
        "EOQ $",
        "EOQ %",};

    private final FieldKey[] KEYS  = new FieldKey[] {
        ProductBranch.BRANCHES,
        ProductBranch.FORECAST_METHOD,
        ProductBranch.SEASONAL,
        ProductBranch.LOST_SLS_CRTL,
        ProductBranch.EXPECT_PCT,
        ProductBranch.TREND,
        ProductBranch.TREND_PCT,
        ProductBranch.MIN_LEAD_FACTOR,
        ProductBranch.LEAD_FACTOR,
        ProductBranch.LEAD_DAYS,
        ProductBranch.EOQ_DOL,
        ProductBranch.EOQ_PCT};
    
    @Override
    public void initContent(){

        createForecastTable();
        addViewOnlyComponent(forecast_table);
        leads_label = new ELabel("leads_lbl");
        leads_label.setForeground(Color.red);
        hier_label  = new ELabel("hier_lbl");
        hier_label.setForeground(Color.red);
        EclipseStatusBar sb = new EclipseStatusBar();
        // The weights split the status bar between the product ID, view-only flag, lead warning,
        // hierarchy label and line info.
        sb.add("Product : ", new JLabel(product.getID()), 0.2);
        sb.add("", getViewOnlyLabel(), 0.1);
        sb.add("", leads_label, 0.3);
        sb.add("", hier_label, 0.1);
        sb.add("", forecast_table.getLineInfoComponent(), 0.1);
        
        setLayout(new BorderLayout());
        add(forecast_table.getScrollContainer(),BorderLayout.CENTER);
        add(sb,BorderLayout.SOUTH);
        String name = product.getField(Product.DESC_LINE_1);
        setTitle("Product Forecast Parameters - "+name);
        
    }
}
