package com.obnedor.maintenance.product.relationship;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Panel used to allow for the maintenance of tag along information for products
 *
 */
@Deprecated
public class TagAlongPanel extends ProductRelationshipPanel {
	/**
	 * The table used to display information about the tag along items
	 */
	protected EclipseTable table;

	/**
	 * The type of tag along this panel represents
	 */
	protected String selectedType = "";

	/**
	 * Construct and intialize the TagAlong panel for the given product and tag along type
	 */
	public TagAlongPanel(Product product,String selectedType,boolean vOnly) {
		super(product);
		this.selectedType = selectedType;
		setLayout( new BorderLayout());
		createTable();
		add(table.getScrollContainer(),BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder("Tag Along Items - Type: "+selectedType));
		setViewOnly(vOnly);
	}

	/**
	 * Load the tag along data for this type into the table to be displayed
	 * Only data for the type this panel represents is displayed
	 */
	public boolean loadData() {
		EDynArray relationshipTypes  = product.getEField(Product.PROD_REL_TYPE);
		EDynArray relatedProducts    = product.getEField(Product.RELATED_PRODUCTS);
		EDynArray data               = new EDynArray();
		EDynArray pns                = new EDynArray();
		int ct = relationshipTypes.dcount(1);
		int idex = 1;
		String  brs;
		String  brIds;

		for (int i = 1; i <= ct; i++) {
			// Only entries whose relationship type equals this panel's type are loaded; the others
			// stay in the product fields untouched.
			if (relationshipTypes.toString(1, i).equals(selectedType)) {
				data.set(idex, 1, relatedProducts.toString(1, i, 1));
				brs = relatedProducts.toString(1,i,5);
				brIds = brs.replace(',','\u00fb');
				data.set(idex,3,brIds+"\u00fc"+brs);
				data.set(idex,4,relatedProducts.toString(1, i, 2));
				data.set(idex,5,relatedProducts.toString(1, i, 3));
				data.set(idex,6,relatedProducts.toString(1, i, 4));
				pns.set(1,idex,relatedProducts.toString(1, i,1));
				idex++;
			}
		}
		// Converting all product IDs at once avoids a lookup per row; result position i matches
		// table row i.
		EDynArray disp = Tools.convertIDS(pns,"CALL PRD.CONV.DESC.STATUS");
		for (int i = 1; i < idex; i++) {
			data.set(i,1,2,disp.toString(2,i,1));
			data.set(i,2,disp.toString(2,i,2));
		}
		table.setData(data);
		if (isViewOnly()) table.setEditable(false);
		return true;
	}

	/**
	 * Persists all data in the table to the tag along information for the product being represented
	 */
	public boolean saveData() {
		EDynArray relationshipTypes  = product.getEField(Product.PROD_REL_TYPE);
		EDynArray relatedProducts    = product.getEField(Product.RELATED_PRODUCTS);
		int ct = relationshipTypes.dcount(1);

		 // Strip off all of this type to start with
		 for (int i = ct; i >= 1; i--) {
			 if (relationshipTypes.toString(1,i).equals(selectedType)) {
				 relationshipTypes.delete(1,i);
				 relatedProducts.delete(1,i);
			 }
		 }
		 // Now add back in the data from the screen

		 int idex  = relationshipTypes.dcount(1) + 1;
		 for (int i = 0; i < table.getRowCount(); i++) {
			 if (table.getIDValueAt(i,0).equals("")) continue;
			 relationshipTypes.set(1,idex,selectedType);
			 EDynArray prdData = new EDynArray();
			 //EDynArray positions start at 1
			 prdData.set(1,1,1,table.getIDValueAt(i,0));
			 prdData.set(1,1,2,table.getIDValueAt(i,3));
			 prdData.set(1,1,3,table.getIDValueAt(i,4));
			 prdData.set(1,1,4,table.getIDValueAt(i,5));
			 String br     = table.getIDValueAt(i,2);
			 String dispBr = table.getDisplayValueAt(i,2);
			 // When the display shows "ALL", "ALL" is saved in place of any branch IDs.
			 if(dispBr.equals("ALL")) br = "ALL";
			 br = br.replace('\u00fb',',');
			 prdData.set(1,1,5,br);
			 relatedProducts.set(1,idex,prdData);
			 idex++;
		 }
		 product.setField(Product.PROD_REL_TYPE,relationshipTypes);
		 product.setField(Product.RELATED_PRODUCTS,relatedProducts);
		 // Saving clears the changed flag here, so the panel is clean after the data is written
		 // back.
		 changed = false;
		 return true;
	}

	/**
	 * Creates the table which will be used to display the tag along information for this type
	 */
	protected void createTable() {
		EclipseTableColumn[] cols   = new EclipseTableColumn[6];
		cols[0] = TableColumnFactory.createInputTableColumn("Tag Along Product Description", new ProductValidation(), -1, true,false,true, 45);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Status",false, 8);
		cols[2] = TableColumnFactory.createBranchColumn("Allowed\nBranches",true, 10, true, false, 10,true);
		cols[3] = TableColumnFactory.createNumberColumn("Quantity",0,0,true,true,false,false,10);
		cols[4] = TableColumnFactory.createCheckBoxColumn("Required",8);
		cols[5] = TableColumnFactory.createCheckBoxColumn("Split\nShipment",true,8);
		table   = new EclipseTable(cols) {
			/**
			 * Only add a new row to the table when the last row is not blank.
			 */
			public void addRow() {
				int last_row = getRowCount() - 1;
				if (last_row >= 0) {
					boolean empty = true;
					for (int i = 0; i < getColumnCount(); i++) {
						if (!getIDValueAt(last_row,i).equals("")) {
						  empty = false;
						  break;
						}
					}
					if (!empty) {
						super.addRow();
					}
				} else {
					super.addRow();
				}
			}
		};

		table.addTableInputChangeListener(new TableInputChangeListener() {
			public void inputValueChanged(TableInputChangeEvent e)	{
				// Entering the parent product is refused, and the old value is restored without
				// raising another change event.
				if (e.getColumn() == 0 && e.getNewID().equals(product.getID())) {
					EclipseOptionPane.showErrorMessage("createTable1",parent,"The Tag Along Product Must be Different from Parent Product");
					table.setIDValueAt(e.getOldID(),e.getRow(),e.getColumn(),false);
					table.setDisplayValueAt(e.getOldDisplayString(),e.getRow(),e.getColumn(),false);
					table.selectCellAt(e.getRow(),e.getColumn());
					return;
				}

				// Check to see if the item being tagged along is not already a parent to other tag alongs
				if (e.getColumn() == 0 ) {
					String oldDisp = e.getOldDisplayString();
					String oldID   = e.getOldID();
					String newID   = e.getNewID();
					int row = e.getRow();
					int col = e.getColumn();

					// A product that has data in field 143 of its PRODUCT record is treated as a
					// tag along parent and cannot be added here.
					EDynArray ptag = Tools.readRecord("PRODUCT",newID,143);
					if (ptag != null && !ptag.toString().equals("")) {
						EclipseOptionPane.showErrorMessage("createTable2",parent,"The Tag Along Product Cannot be a Parent to other Tag Along Products");
				   		table.setIDValueAt(oldID,row,col,false);
						table.setDisplayValueAt(oldDisp,row,col,false);
						table.selectCellAt(row,col);
						return;
					}
				}
				if (e.getColumn() == 0) {
					EDynArray disp = Tools.convertIDS(e.getNewID(),"CALL PRD.CONV.DESC.STATUS");
					// Only the status column is set from the conversion; the description is
					// handled by the input column.
					table.setValueAtAbsolute(disp.toString(2,1,2),e.getRow(),1,false);
				}
				changed = true;
			}
		});
		table.setEnterToTabMap();
		// Other columns can only be edited once the first column has a product
		table.setEditabilityVerifier(new EditabilityVerifier() {
			public boolean verifyEditability(int row, int col) {
				// Until a product is entered in the first column, every other column in that row
				// stays read only.
				if (table.getIDValueAt(row,0).equals("") && col != 0) return false;
				return true;
			}
		});
		if (product != null && product.isViewOnly()) table.setEditable(false);
	}
}
