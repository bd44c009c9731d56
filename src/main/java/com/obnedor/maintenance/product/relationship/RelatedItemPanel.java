package com.obnedor.maintenance.product.relationship;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;

/**
 * This class represents a Related items panel in product relationships 
 * in product maintenance screen .
 */
public class RelatedItemPanel extends ProductRelationshipPanel implements ActionListener, TableInputChangeListener{
    
   /**
    * The table holding the related items table
    */
    protected EclipseTable table;
    
   /**
    * The relationship type that is used by this panel
    */
    protected String selectedType = "";
    
   /**
    * Creates the ReleatedItem panel for a given product
    * and the given relationship type .
    *
    * @param prod Product object
    * @param type String relatioship type 
    */
    public RelatedItemPanel(Product prod, String type, boolean vOnly){
        super(prod);
        selectedType= type;
        setLayout(new BorderLayout());
        createTable();
        add(table.getScrollContainer(), BorderLayout.CENTER);
        // The up/down panel sends moveUp and moveDown commands, which actionPerformed routes to
        // moveRow.
        RelatedItemPanel.MoveUpDownPanel upDownPanel = new RelatedItemPanel.MoveUpDownPanel(this);
        add(upDownPanel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createTitledBorder("Related Items - Type: "+type));
        setViewOnly(vOnly);
    }

    /**
     * Loads the related items of the selected relationship type for this product .
     */
    public boolean loadData(){
        EDynArray relationshipTypes = product.getEField(Product.PROD_REL_TYPE);
        EDynArray relatedProducts   = product.getEField(Product.RELATED_PRODUCTS);
        EDynArray data = new EDynArray();
        EDynArray pns  = new EDynArray();
        // Types and related products are parallel multivalues, so value i of the type field
        // describes value i of the related products field.
        int ct = relationshipTypes.dcount(1);
        int idex = 1;
        for(int i=1;i<=ct;i++){
            if(relationshipTypes.toString(1,i).equals(selectedType)){
                data.set(idex, 1 , relatedProducts.toString(1, i, 1));
                String brs = relatedProducts.toString(1, i, 5);
                String brIds = brs.replace(',', '\u00fb');
                data.set(idex,3, brIds + "\u00fc" + brs);
                data.set(idex, 4, relatedProducts.toString(1, i, 2));
                data.set(idex, 5, relatedProducts.toString(1, i, 3));
                data.set(idex, 6, relatedProducts.toString(1, i, 4));
                pns.set(1, idex , relatedProducts.toString(1, i, 1));
                idex++;
            }
        }

        //Get the description for the converted fields 
        EDynArray disp = Tools.convertIDS(pns, "CALL PRD.CONV.DESC.STATUS");
        // idex ends one past the last row filled, so this loop covers only the rows of the
        // selected type, in the order their IDs were sent for conversion.
        for(int i=1;i<idex;i++){
            // Column 1 holds product number in subvalue 1 and description in subvalue 2; the
            // status goes to column 2 from the same conversion result.
            data.set(i, 1, 2, disp.toString(2, i, 1));//desc
            data.set(i, 2, disp.toString(2, i, 2));//status
        }
        table.setData(data);
        // setData may turn editing back on, so a view only panel locks the table again after each
        // load.
        if(isViewOnly()) table.setEditable(false);
        return true;
    }

  /**
   * Saves the related item data to the related product
   * relationship field of the product record.
   *
   * @see Product
   */
    public boolean saveData(){
        //Checking the branches before saving
        
        int emptyBranchRow = -1;
        for(int i=0;i<table.getRowCount();i++){
            String pn = table.getIDValueAt(i,0);
            // A row counts as having branches when it has branch IDs or its display text reads
            // ALL; rows with no product are ignored.
            if(!pn.equals("") && table.getIDValueAt(i,2).equals("") &&
               !table.getDisplayValueAt(i,2).equals("ALL")){
                emptyBranchRow = i;
                break;
            }
        }

        if(emptyBranchRow >=0){
            EclipseOptionPane.showErrorMessage("branchesNotSet", parent,
                        "All related items must have a branch specified.", "Related Items");
            table.selectCellAt(emptyBranchRow, 2);
            return false;
        }
        //check if Qty specified
        int emptyQtyRow = -1;
        for(int i=0;i<table.getRowCount();i++){
            String pn = table.getIDValueAt(i,0);
            // Quantity must be present and not the literal "0"; only the first offending row is
            // reported and selected.
            if(!pn.equals("") && (table.getIDValueAt(i,3).equals("") || table.getIDValueAt(i,3).equals("0")) ){
                emptyQtyRow = i;
                break;
            }
        }
        if(emptyQtyRow >=0){
            EclipseOptionPane.showErrorMessage("quantitiesNotSet", parent,
                        "All related items must have a quantity specified.", "Related Items");
            table.selectCellAt(emptyQtyRow, 3);
            return false;
        }

        //Save if the changes are ok.
        EDynArray relationshipTypes = product.getEField(Product.PROD_REL_TYPE);
        EDynArray relatedProducts   = product.getEField(Product.RELATED_PRODUCTS);
        int ct = relationshipTypes.dcount(1);
        //removing the old types
        for(int i=ct;i>=1;i--){
            // Walking from the last value down to the first keeps the positions of values not yet
            // visited valid after delete removes one, so no matching type is skipped.
            if(relationshipTypes.toString(1,i).equals(selectedType)){
                relationshipTypes.delete(1,i);
                relatedProducts.delete(1,i);
            }
        }

        //Adding the new lines...
        int idex = relationshipTypes.dcount(1) + 1;
        for(int i=0;i<table.getRowCount();i++){
            if(!table.getIDValueAt(i,0).equals("")){
                relationshipTypes.set(1, idex, selectedType);
                EDynArray prdData = new EDynArray();
                prdData.set(1, 1, 1, table.getIDValueAt(i,0));//ProdNo
                prdData.set(1, 1, 2, table.getIDValueAt(i,3));//Qty
                prdData.set(1, 1, 3, table.getIDValueAt(i,4));//Req
                prdData.set(1, 1, 4, table.getIDValueAt(i,5));//Split

                // Only the display text of the branch cell is stored, comma separated, which is
                // the form loadData reads from position 5 and splits again.
                String dispBr = table.getDisplayValueAt(i,2);
                //branches
                String br = dispBr;
                prdData.set(1, 1, 5, br);

                relatedProducts.set(1,idex, prdData);
                idex++;
            }
        }
        //set the arrays into data fields...
        product.setField(Product.PROD_REL_TYPE, relationshipTypes);
        product.setField(Product.RELATED_PRODUCTS, relatedProducts);
        return true;
    }

  /**
   * Checks if the relationship if creating a cyclic product relationship
   *
   * @param lookingFor String the product number to look for
   * @param productID String the base product id
   * @return boolean True if its a cyclic relation
   */
	private boolean cyclicProductRelationship(String lookingFor, String productID) 
	{
		EclipseSubroutine cyclicRelSub = new EclipseSubroutine("PROD.REL.CHECK.CYCLIC.DEP",3);
		boolean retVal = false;
		cyclicRelSub.setArg(1, lookingFor);
		cyclicRelSub.setArg(2, productID);
		try 
		{
			cyclicRelSub.call();
		} 
		catch (SessionException e) {e.printStackTrace();}
		// The result is read even when the call threw, in which case argument 0 holds whatever it
		// had before the call.
		retVal = Tools.uniBoolean(cyclicRelSub.getArg(0));
    		return retVal;
	}

  /**
   * Checks if the product is duplicated in the table
   *
   * @param newID String product id
   * @return boolean True if product is a duplicate
   */
    private boolean isDuplicateItem(String newID){
        EDynArray relatedProducts   = product.getEField(Product.RELATED_PRODUCTS);
        EDynArray relationshipTypes = product.getEField(Product.PROD_REL_TYPE);
        // Items of this panel's type are checked against the table, which already holds the edited
        // row; items of other types are checked against the product record.
        int tableCount = 0;
        for(int r=0;r<table.getRowCount();r++){
            if(table.getIDValueAt(r,0).equals(newID))
                tableCount++;
        }
        if(tableCount > 1){
            EclipseOptionPane.showErrorMessage("createTable3", parent,
            "The related item already exists for this product.");
            return true;
        }
        int relatedCount = relatedProducts.dcount(1);
        for(int i=1;i<=relatedCount;i++){
            if(relationshipTypes.toString(1, i).equals(selectedType))
                continue;
            String id = relatedProducts.toString(1, i, 1);
            if(id.equals(newID)){
                 String typeNote = ".";
                if(!relationshipTypes.toString(1, i).equals(selectedType))
                    typeNote = "\u00feunder Relationship Type " + relationshipTypes.toString(1, i)+ ".";
                EclipseOptionPane.showErrorMessage("createTable3", parent,
                "The related item already exists for this product" + typeNote);
                return true;
            }
        }
        return false;
    }

  /**
   * Creates the table to display Related Items .
   */
    protected void createTable(){
        EclipseTableColumn[] cols = new EclipseTableColumn[6];
        cols[0] = TableColumnFactory.createInputTableColumn("Related Item Product Description", new ProductValidation(), 
					-1 /* display based validation */, true,false,true,45);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Status", false, 8);
        cols[2] = TableColumnFactory.createBranchColumn("Allowed\nBranches" , true, 10, true, false, 10, true); //branch
        cols[3] = TableColumnFactory.createNumberColumn("Quantity",    0,0,true, true, false,true,10);
        cols[4] = TableColumnFactory.createCheckBoxColumn("Required", 8); 					
        cols[5] = TableColumnFactory.createCheckBoxColumn("Split\nShipment", true, 8);

        table = new EclipseTable(cols){
            public void addRow(){
                // A new row is added only when the last row has some value in a column, so the
                // table never grows more than one blank row at the end; an empty table always gets
                // a row.
                int last_row = getRowCount() - 1;
                if( last_row >= 0 ){
                    boolean empty = true;
                    for( int i = 0; i < getColumnCount(); ++i ){
                        if( !getIDValueAt( last_row, i ).equals("") ){
                           empty = false;
                           break;
                        }
                    }
                    if( !empty )
                        super.addRow();
                    return;
                }
                super.addRow();
            }
            public void deleteRow( int row ){
                super.deleteRow( row );
                // Deleting a row marks the panel changed, since deletes raise no input change
                // event.
                RelatedItemPanel.this.changed = true;
            }
        };

        //Add the listeners
        table.addTableInputChangeListener(this);
        table.setEnterToTabMap();
        table.setEditabilityVerifier(new EditabilityVerifier(){
            public boolean verifyEditability(int row, int col){
                // Until a product is entered in a row, no other column of that row can be edited;
                // quantity also waits for branches.
                if((table.getIDValueAt(row, 0).equals("") && col != 0))
                    return false;
                if(col == 3 && table.getIDValueAt(row, 2).equals(""))
                    return false;
                return true;
            }
        });

        if(product != null && product.isViewOnly())
            table.setEditable(false);
        //ProductMaint
        EMenuItem item = new EMenuItem("Product Maintenance");
        item.setParentPane(parent);
        item.addActionListener(this);
        table.addPopupItem(item, false, true);
    }

    public void actionPerformed(ActionEvent e){
        if(e.getActionCommand().equals("Product Maintenance")){
            int r = table.getSelectedRow();
            // The popup can open with no row selected, so the index is checked before reading the
            // product number.
            if(r >= 0 && r < table.getRowCount()){
                String pn = table.getIDValueAt(r,0);
                EclipseWindowController.createWindow(parent, new ProductMaint(pn));
            }
        }else if(e.getActionCommand().equals("moveUp")){
            moveRow(true);//move up
        }else if(e.getActionCommand().equals("moveDown")){
            moveRow(false); //move down
        }
    }

   /**
    * Verifies for the table events
    * @see  TableInputChangeListener
    * @param e The @see TableInputChangeEvent
    */
    public void inputValueChanged(TableInputChangeEvent e){
        String oldDisp = e.getOldDisplayString();
        String oldID   = e.getOldID();
        String newID   = e.getNewID();
        int row        = e.getRow();
        int col        = e.getColumn();

        if(col == 0){//This is productID
            boolean revertEntry   = false;
            // Entry is reverted when it is the parent itself, when an existing product is blanked
            // out, when it would create a cycle, or when it is already related; the checks run in
            // that order and stop at the first hit.
            if(newID.equals(product.getID())){
                EclipseOptionPane.showErrorMessage("createTable1", parent,
                "The Related Item Product Must be Different from Parent Product");
                //reset the values
                revertEntry = true;
            }else if(newID.trim().equals("") && !oldID.equals("")){
            	// Clearing an existing product is undone without a message; rows are removed only
            	// through deleteRow.
            	revertEntry = true;
            }else if(cyclicProductRelationship(product.getID(), newID)){
            	EclipseOptionPane.showErrorMessage("createTable2", parent, 
            			"Adding this product would create a cyclic product relationship.");
                //reset the values
                revertEntry = true;
            }else if(isDuplicateItem(newID)){
                //already showing the error message
                revertEntry = true;
            }

            if(revertEntry){
                 //reset the values
                 table.setIDValueAt(oldID, row, col,false);
                 table.setDisplayValueAt(oldDisp, row, col,false);
                 table.selectCellAt(row, col);
            }else{
                 //update the status 
                 EDynArray disp = Tools.convertIDS(newID, "CALL PRD.CONV.DESC.STATUS");
                 // Only the status column is refreshed from the conversion, taken from value 2 of
                 // the first result.
                 table.setValueAtAbsolute(disp.toString(2, 1, 2) ,row,1,false);
                 changed = true;
            }
        }else{
            if(col == 3 || col == 2){//Qty or branch change
                String qty = table.getIDValueAt(row, 3);
                // A change to either quantity or branches rechecks quantity against each branch's
                // minimum sell quantity, and a refusal reverts only the edited cell.
                EDynArray brs = getBranches(row);
                if(!checkMinQty(brs, table.getIDValueAt(row, 0), qty)){
                    //The quantity is not ok so revert back to old values
                    table.setIDValueAt(oldID, row, col,false);
                    table.setDisplayValueAt(oldDisp, row, col,false);
                    table.selectCellAt(row, col);
                 }else{
                    changed = true;
                 }
            }else{//all other columns
                changed = true;
            }
        }
    }

  /*
   * Moves the row
   * @param up boolean if true the row is moved up else down
   */
    protected void moveRow(boolean up){
        int row = table.getSelectedRow();
        if(row < 0){
            Toolkit.getDefaultToolkit().beep();
            return;//no row
        }
        // Moving up needs a row above; a selection past the last row is refused in both
        // directions.
        if((up && row < 1) || row >= table.getRowCount()){
            Toolkit.getDefaultToolkit().beep();
            return;// beyond the table boundaries
        }
        // Moving down is refused on the last two rows, which keeps the trailing blank row at the
        // end.
        if(!up && row >= table.getRowCount() - 2){
            Toolkit.getDefaultToolkit().beep();//need at least one empty row at end
            return;
        }
        EDynArray tableData = ProductRelationshipPanel.moveRow(table.getData(), row, up);
        table.setData(tableData);
        changed = true;

        // select the moved row
	    if (up && row-1 >= 0)
	    	table.selectCellAt(row-1, 0);
	    else if (!up && row+1 < table.getRowCount())
	    	table.selectCellAt(row+1, 0);
    }

  /*
   * Checks the quantity over the min quantity specified for the product 
   * in the selected branches.
   *
   * @param brs DynArray containing the selected branches
   * @param pid String product id
   * @param newValue String new value
   * @return boolean if the quantity if valid
   */
    protected boolean checkMinQty(EDynArray brs, String pid, String newValue){
        EDynArray data = Tools.readRecord("PROD.BR", pid);
        if(data == null)data = new EDynArray();
        // A quantity of 0 or one that reads as 0 passes without reading minimums.
        int qty = Tools.uniInt(newValue);
        if( qty == 0 )
            return true;
        // In PROD.BR, attribute 40 lists branches and attribute 1 holds the minimum sell quantity
        // at the same position, so a branch's minimum is found by its position in attribute 40.
        EDynArray pbrs = data.get(40);
        int ct = pbrs.dcount(1);
        EDynArray selQtys = data.get(1);
        // With ALL, every branch on record is checked; for example a quantity of 2 against
        // minimums 1 and 5 asks once, for the second branch.
        if(brs.toString().equalsIgnoreCase("All")){
            for(int i=1;i<=ct;i++){
                if(selQtys.toInt(1, i)>qty){
                    String msg = "The Required Qty ("+ qty + ") is less than the " +
                                 "Minimum Sell Qty ("+selQtys.toString(1,i)+") at Branch: " + pbrs.toString(1,i) + "\n"+
                                  " Do you want to continue?";
                    int opt = EclipseOptionPane.showConfirmDialog("c1", parent, msg, "Minimum Sell Qty Confirm", EclipseOptionPane.YES_NO_OPTION);
                    // Any answer other than option 6 refuses the quantity; each branch over the
                    // quantity asks again, and the first refusal stops the check.
                    if(opt != EclipseOptionPane.YES_OPTION)
                        return false;
                }
            }
        }else{//Loop thru the selected branches
            int bct = brs.dcount(1);
            for(int i=1;i<=bct;i++){
                int pos = Tools.locate(brs.toString(1, i), pbrs, 1, 0);
                // A selected branch with no minimum on record is not checked.
                if(pos > 0){
                    if(selQtys.toInt(1, pos)>qty){
                        String msg = "The Required Qty ("+ qty + ") is less than the " +
                                     "Minimum Sell Qty ("+selQtys.toString(1,pos)+") at Branch: " + pbrs.toString(1,pos) + "\n"+
                                      " Do you want to continue?";
                        int opt = EclipseOptionPane.showConfirmDialog("c1", parent, msg, "Minimum Sell Qty Confirm", EclipseOptionPane.YES_NO_OPTION);
                        if(opt != EclipseOptionPane.YES_OPTION)
                            return false;
                    }
                }
            }
        }
        return true;
    }

  /**
   * Returns the relationship type of this panel
   *
   * @return String the relationship type of this panel
   */
    public String getType(){
        return selectedType;
    }

  /**
   * Helper function used to return the branch array for a row
   *
   * @param row the table row
   * @return EDynArray the DynArray containing the branches
   */
    protected EDynArray getBranches(int row){
        String br = table.getIDValueAt(row, 2);
        String dispBr = table.getDisplayValueAt(row, 2);
        // When the display reads ALL the IDs are ignored and the single value ALL is returned,
        // which checkMinQty treats as every branch.
        if(dispBr.equals("ALL"))
            br = "ALL";
        br = br.replace('\u00fb', '\u00fd');
        return new EDynArray(br);
    }

}
