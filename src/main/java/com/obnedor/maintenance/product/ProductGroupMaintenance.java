/*
 * Edits a product's sell, buy and rebate price groups for each branch and territory, in a table
 * bound to a ProductBranch record. initContent builds the table with lookup editors. frameOpened
 * loads the record and starts change tracking. Each cell edit is written straight into the record,
 * and Save or closing the window commits or discards it. Only the branch record is tracked; the
 * product supplies the title and the status-bar ID.
 */
package com.obnedor.maintenance.product;

import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.Validation;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class ProductGroupMaintenance extends ContentPane{
    
    private static final long serialVersionUID = 5857202645775494942L;

    private BranchatedTable table;
    
    private Product product;
    
    private ProductBranch product_branch;
    
    
    public ProductGroupMaintenance(Product prod, ProductBranch prd_br, boolean v_only){
        product = prod;
        product_branch = prd_br;
        view_only = v_only;
    }
    
    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals("Save"))
            update();
        else if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("Hierarchy"))
            table.toggleHierarchy();
    }
    
    private void update(){
        // Commits pending edits and restarts tracking so later edits in the same window are
        // recorded.
        if(product_branch.isChanged()){
            product_branch.commitChanges();
            product_branch.startChanges();
        }
    }
    
    @Override
    public boolean windowCloseAllowed() {
        if (product_branch.isChanged()) {
            // Yes commits and No discards, both letting the window close. Any other answer keeps
            // it open without touching the record.
            int op = EclipseOptionPane.showSaveDialog("saveDialog", this);
            if(op == EclipseOptionPane.YES_OPTION){
                product_branch.commitChanges();
                return true;
            }else if(op == EclipseOptionPane.NO_OPTION){
                product_branch.ignoreChanges();
                return true;
            }else{
                return false;
            }
        }

        // Even with nothing changed, tracking is ended before the window closes.
        product_branch.ignoreChanges();
        return true;
    }
    
    @Override
    public boolean hasExternalMenus() {
        return true;
    }
    
    @Override
    public Component[] getExternalMenus() {
        EMenu[]                 menus = new EMenu[1];
        EMenu                   file_menu;
        ECheckBoxMenuItem       hier_item;
        
        menus[0] = file_menu = new EMenu("File", 'F', this, this);
        hier_item = new ECheckBoxMenuItem("Hierarchy");
        hier_item.setParentPane(this);
        hier_item.setMnemonic('H');
        hier_item.addActionListener(this);
        file_menu.add(hier_item);
        
        file_menu.addSeparator();
        file_menu.addItem("Save", KeyEvent.VK_S, 0, this, true, false) ;
        file_menu.addSeparator();
        file_menu.addItem("Exit", 'x', 0, this);
        return menus;
    }
    
    @Override
    public void frameOpened(EclipseFrameEvent ev) {
        table.setData(product_branch);
        product_branch.startChanges();
    }
    
    @Override
    public void initContent(){
        
        EclipseTableColumn tablecolumns[] = new EclipseTableColumn[4];
        tablecolumns[0] = TableColumnFactory.createReadOnlyColumn("Branch",false,10);
        
        // v2 backs both the Sell Group and Buy Group editors; v3 backs the Rebate Group editor.
        Validation v2 = new Validation("PRICE-GRP,1","MCU");
        Validation v3 = new Validation("PROD.REB.GROUP,1","MCU");
        tablecolumns[1] = TableColumnFactory.createInputTableColumn("Sell Group", null, 20,true, true, true, 30);
        tablecolumns[1].setCellEditor(new EclipseInputFieldEditor(v2,20,true,"Price Groups Selection", "PRICE.GRP"));
        tablecolumns[2] = TableColumnFactory.createInputTableColumn("Buy Group", null, 20,true, true, true, 30);
        tablecolumns[2].setCellEditor(new EclipseInputFieldEditor(v2,20,true,"Price Groups Selection", "PRICE.GRP"));
        tablecolumns[3] = TableColumnFactory.createInputTableColumn("Rebate Group", null, 20,true, true, true,30);
        tablecolumns[3].setCellEditor(new EclipseInputFieldEditor(v3,20,true,"Rebate Groups Selection", "PROD.REB.GROUP"));
        
        // Indexed in step with tablecolumns, so inputValueChanged can map the edited column to its
        // field through keys[col].
        FieldKey[] keys = new FieldKey[] {
            ProductBranch.BRANCHES,
            ProductBranch.SELL_GRP,
            ProductBranch.BUY_GRP,
            ProductBranch.REBATE_GRP
        };
        
        table = new BranchatedTable(tablecolumns, keys){
            private static final long serialVersionUID = 1L;
            
            @Override
            public void inputValueChanged(TableInputChangeEvent evt) {
                int row = evt.getRow();
                int col = evt.getColumn();
                String new_id = evt.getNewID();
                String branch = getBranch(row);
                boolean is_branch = BranchTerritoryList.isBranch(branch);
                // Stores the edited value for that row's branch or territory in the matching
                // field, after passing it through Tools.raise with 3.
                product_branch.setField(branch,keys[col], Tools.raise(new_id, 3));
                // A non-empty value on a branch row marks just that cell as overridden. A cleared
                // value, or any edit on a territory row, redisplays the whole table from the
                // record instead. For example, clearing Sell Group on a branch gives new_id "",
                // which takes the redisplay path.
                if (!new_id.equals("") && is_branch){
                    setOverridenValueAt(true,row,col,false);
                }
                else{
                    redisplayData();
                }
            }
        };
        
        setLayout(new BorderLayout());
        add(table.getScrollContainer(),BorderLayout.CENTER);
        addViewOnlyComponent(table);
        setTitle("Product Group Maintenance - "+product.getField(Product.DESC_LINE_1));
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("Product : " + product.getID(), new JLabel(), 0,0.3);
        bar.add("", getViewOnlyLabel(), 0,0.3);
        // Uses the table's own hierarchy label, which the Hierarchy menu toggle drives through
        // table.toggleHierarchy.
        bar.add("", table.getHierarchyLabel(), 0,0.2);
        bar.add("", table.getLineInfoComponent(), 0,0.2);
        add(bar,BorderLayout.SOUTH);
        
    }
    
}
