/*
 * Edits the model configurator components of a product in an eight-column table and writes them
 * back into the product's parallel relationship-type and related-products fields. loadData turns
 * the entries marked with MODEL_CONFIGURATOR_TYPE into table rows and looks up each component's
 * description and status. saveData checks the quantities, removes the marked entries and appends
 * one entry per non-blank row. While the user edits, inputValueChanged checks each cell against
 * the parent product, the stored relationships, the group rules and the branch sell quantities,
 * then reverts or adjusts the cell and sets the inherited changed flag.
 */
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

public class ModelConfiguratorPanel extends ProductRelationshipPanel 
		implements ActionListener, TableInputChangeListener
{
	/**
	 * Built once by createTable during construction; every method here addresses cells by column
	 * index: 0 product, 1 status, 2 required, 3 min quantity, 4 max quantity, 5 group ID, 6 min
	 * group items, 7 max group items.
	 */
	protected EclipseTable table;
	
	/**
	 * Marker kept in the relationship-type field; loadData and saveData handle only the
	 * related-product positions whose type matches this value exactly.
	 */
	public static final String MODEL_CONFIGURATOR_TYPE = "@@@MODEL-CONFIG@@@";
	
	
	
	/**
	 * The table must exist before its scroll container is added, so createTable runs first, and
	 * setViewOnly runs only after the table, the move panel and the border are in place.
	 */
	public ModelConfiguratorPanel(Product product, boolean vOnly)
	{
		super(product);
		
		setLayout(new BorderLayout());
		
		createTable();
		
		add(table.getScrollContainer(), BorderLayout.CENTER);
		
		// Passes this panel, the ActionListener that handles the moveUp and moveDown commands, to
		// the move panel.
		MoveUpDownPanel upDownPanel = new MoveUpDownPanel(this);
		add(upDownPanel, BorderLayout.SOUTH);
		
		setBorder(BorderFactory.createTitledBorder("Model Configurator Maintenance"));
		
		setViewOnly(vOnly);
	}
	
	/**
	 * Reads the two product fields in parallel: position i of the relationship-type field
	 * describes position i of the related-products field, and only marked positions become rows.
	 * idex numbers the rows from 1 with no gaps, so types [A, MC, MC] give rows 1 and 2 from
	 * positions 2 and 3. Always returns true.
	 */
	public boolean loadData()
	{
		EDynArray relationshipTypes = product.getEField(Product.PROD_REL_TYPE);
		EDynArray componentProducts = product.getEField(Product.RELATED_PRODUCTS);
		EDynArray data = new EDynArray();
		EDynArray pns = new EDynArray();
		int ct = relationshipTypes.dcount(1);
		int idex = 1;
		
		for (int i = 1; i <= ct; i++)
		{
			if (relationshipTypes.toString(1, i).equals(MODEL_CONFIGURATOR_TYPE))
			{
				// Data attribute 1 is the component ID, and attributes 3 to 8 take subvalues 2 to
				// 7 of the entry; attribute 2, the status, is filled after the lookup.
				data.set(idex, 1, componentProducts.toString(1, i, 1));
				data.set(idex, 3, componentProducts.toString(1, i, 2));
				data.set(idex, 4, componentProducts.toString(1, i, 3));
				data.set(idex, 5, componentProducts.toString(1, i, 4));
				data.set(idex, 6, componentProducts.toString(1, i, 5));
				data.set(idex, 7, componentProducts.toString(1, i, 6));
				data.set(idex, 8, componentProducts.toString(1, i, 7));
				
				// Collects the IDs in row order so a single lookup call converts all of them.
				pns.set(1, idex, componentProducts.toString(1, i, 1));
				
				idex++;
			}
		}
		
		// Row i of the lookup result matches table row i, which the loop below relies on.
		EDynArray disp = Tools.convertIDS(pns, "CALL PRD.CONV.DESC.STATUS.MC");
		for (int i = 1; i < idex; i++)
		{
			// Puts the description in the second part of attribute 1 and the status in attribute
			// 2, the status column that the MCP checks read.
			data.set(i, 1, 2, disp.toString(2, i, 1));
			data.set(i, 2, disp.toString(2, i, 2));
		}
		
		table.setData(data);
		
		// Turned off after setData so that the loaded rows stay read-only in view-only mode.
		if (isViewOnly())
			table.setEditable(false);
		
		return true;
	}
	
	/**
	 * When a row fails, shows the error, selects the failing cell and returns false with the
	 * product unchanged; otherwise replaces all marked entries with the current non-blank rows and
	 * returns true.
	 */
	public boolean saveData()
	{
		// check to verify all quantities are greater than or equal to 1
		int emptyMinQtyRow = -1;
		// Each tracker holds the first failing row only, since every failure breaks out of the
		// loop; -1 means no failure.
		int maxLessThanMinRow = -1;
		for (int i = 0; i < table.getRowCount(); i++)
		{
			String pn = table.getIDValueAt(i, 0);
			if (!pn.equals(""))
			{
				// MCP components carry no quantities, so their min and max cells are blanked
				// instead of checked.
				if (table.getIDValueAt(i, 1).equals("MCP"))
				{
					table.setValueAtAbsolute("", i, 3);
					table.setValueAtAbsolute("", i, 4);
				}
				else
				{
					int minQty = 0;
					try { minQty = Integer.parseInt(table.getIDValueAt(i, 3)); }
					catch (NumberFormatException nfe) { emptyMinQtyRow = i; break; }
					if (minQty < 1) { emptyMinQtyRow = i; break; }
					int maxQty = 0;
					try { maxQty = Integer.parseInt(table.getIDValueAt(i, 4)); }
					catch (NumberFormatException nfe) { table.setValueAtAbsolute("", i, 4, false); maxQty = minQty; }
					if (maxQty < minQty) { maxLessThanMinRow = i; break; }
				}
			}
		}
		if (emptyMinQtyRow >= 0)
    	{
			EclipseOptionPane.showErrorMessage("minQtyNotSet", parent, 
					"Minimum quantity must be specified.", "Model Configurator Maintenance");
    		table.selectCellAt(emptyMinQtyRow, 3);
        	return false;
    	}
		if (maxLessThanMinRow >= 0)
    	{
			EclipseOptionPane.showErrorMessage("minQtyNotSet", parent, 
					"Maximum quantity cannot be less than minimum quantity.", "Model Configurator Maintenance");
    		table.selectCellAt(maxLessThanMinRow, 4);
        	return false;
    	}
		
		
		
		// remove all existing model configurator relationships
		EDynArray relationshipTypes = product.getEField(Product.PROD_REL_TYPE);
		EDynArray componentProducts = product.getEField(Product.RELATED_PRODUCTS);
		int ct = relationshipTypes.dcount(1);
		
		// Walks backward so that deleting position i does not shift positions still to be visited;
		// the same index is deleted from both fields to keep them aligned.
		for (int i = ct; i >= 1; i--)
		{
			if (relationshipTypes.toString(1, i).equals(MODEL_CONFIGURATOR_TYPE))
			{
				relationshipTypes.delete(1, i);
				componentProducts.delete(1, i);
			}
		}
		
		// now add the model configurator values
		int idex = relationshipTypes.dcount(1) + 1;
		
		for (int i = 0; i < table.getRowCount(); i++)
		{
			if (!table.getIDValueAt(i, 0).equals(""))
			{
				relationshipTypes.set(1, idex, MODEL_CONFIGURATOR_TYPE);
				
				EDynArray prdData = new EDynArray();
				prdData.set(1, 1, 1, table.getIDValueAt(i, 0)); 	// component product
				prdData.set(1, 1, 2, table.getIDValueAt(i, 2));		// required
				prdData.set(1, 1, 3, table.getIDValueAt(i, 3));		// min qty
				prdData.set(1, 1, 4, table.getIDValueAt(i, 4));		// max qty
				prdData.set(1, 1, 5, table.getIDValueAt(i, 5));		// group ID
				prdData.set(1, 1, 6, table.getIDValueAt(i, 6));		// min group items required
				prdData.set(1, 1, 7, table.getIDValueAt(i, 7));		// max group items required
				
				componentProducts.set(1, idex, prdData);
				
				idex++;
			}
		}
		// Both fields are written back together so that their positions stay aligned.
		product.setField(Product.PROD_REL_TYPE, relationshipTypes);
		product.setField(Product.RELATED_PRODUCTS, componentProducts);
		
		return true;
	}
	
	/*
	 * This method checks to make sure the product in the lower relationship does not
	 * contain the parent product in its upper relationship.
	 */
	private boolean cyclicProductRelationship(String lookingFor, String productID)
    {
        // Passes the parent ID as argument 1 and the candidate as argument 2, then reads the
        // answer from argument 0 through Tools.uniBoolean. On a SessionException the trace is
        // printed and argument 0 is still read.
        EclipseSubroutine cyclicRelSub = new EclipseSubroutine("PROD.REL.CHECK.CYCLIC.DEP",3);
        boolean retVal = false;
        
       cyclicRelSub.setArg(1,lookingFor);
        cyclicRelSub.setArg(2,productID);
        try
        {
            cyclicRelSub.call();
        }
        catch(SessionException e)
        {
            e.printStackTrace();
        }
        retVal = Tools.uniBoolean(cyclicRelSub.getArg(0));
        
        return retVal;
    }
	
	/**
	 * Checks the main component product relationship section to make
	 * sure the new product is not already listed.
	 */
	private boolean isDuplicateItem(String newID)
	{
		// Scans the related products stored on the product, of every relationship type, and
		// compares subvalue 1 with the new ID. The first match shows an error and returns true;
		// that error names the relationship type when it is not the model configurator type.
		EDynArray componentProducts = product.getEField(Product.RELATED_PRODUCTS);
		EDynArray relationshipTypes = product.getEField(Product.PROD_REL_TYPE);
		int relatedCount = componentProducts.dcount(1);
		
		for (int i = 1; i <= relatedCount; i++)
		{
			String id = componentProducts.toString(1, i, 1);
			if (id.equals(newID))
			{
				String typeNote = ".";
				if (!relationshipTypes.toString(1, i).equals(MODEL_CONFIGURATOR_TYPE))
					typeNote = "\u00feunder Relationship Type " + 
								relationshipTypes.toString(1, i) + ".";
				
				EclipseOptionPane.showErrorMessage("createTable3", parent, 
						"The component already exists for this product" + typeNote);
				
				return true;
			}
		}
		
		return false;
	}
	
	protected void createTable()
	{
		// Column 0 takes product IDs through ProductValidation, column 1 is read-only, column 2 is
		// a checkbox and columns 3 to 7 are numeric.
		EclipseTableColumn cols[] = new EclipseTableColumn[8];
		cols[0] = TableColumnFactory.createInputTableColumn("Component Product Description",
		                new ProductValidation(), -1, true, false, true, 45);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Status", false, 8);
		cols[2] = TableColumnFactory.createCheckBoxColumn("Required\nProduct", 8);
	    cols[3] = TableColumnFactory.createNumberColumn("Min Quantity", 0, 0, true, true, false, false, 10);
	    cols[4] = TableColumnFactory.createNumberColumn("Max Quantity", 0, 0, true, true, false, false, 10);
	    cols[5] = TableColumnFactory.createNumberColumn("Group ID", 0, 0, true, true, false, false, 10);
	    cols[6] = TableColumnFactory.createNumberColumn("Min Group Items\nRequired", 0, 0, true, true, false, false, 10);
	    cols[7] = TableColumnFactory.createNumberColumn("Max Group Items\nRequired", 0, 0, true, true, false, false, 10);
        
		table = new EclipseTable(cols)
		{
			// Adds a row only when the table is empty or its last row has at least one non-blank
			// cell, so empty rows cannot pile up.
			public void addRow()
			{
				int last_row = getRowCount() - 1;
				if (last_row >= 0)
				{
					boolean empty = true;
					for (int i = 0; i < getColumnCount(); i++)
					{
						if (!getIDValueAt(last_row, i).equals(""))
						{
							empty = false; break;
						}
					}
					
					if (!empty)
						super.addRow();
					
					return;
				}
				super.addRow();
			}
			
			public void deleteRow(int row)
			{
				super.deleteRow(row);
				// Deleting a row marks the panel changed directly, through the outer instance's
				// flag.
				ModelConfiguratorPanel.this.changed = true;
			}
		};
		
		// Every committed cell edit reaches this panel through inputValueChanged.
		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();
		table.setEditabilityVerifier(new EditabilityVerifier() 
		{
			public boolean verifyEditability(int row, int col) 
			{
				// A row with no product accepts input only in column 0, and an MCP row keeps its
				// min and max cells locked, in line with the blanking done on entry and on save.
				if (table.getIDValueAt(row,0).equals("") && col != 0)
					return false;
				
				if (table.getIDValueAt(row, 1).equals("MCP") &&
							(col == 3 || col == 4))
				{
					return false;
				}
				
				return true;
			}
		});
		
		// Checks the product itself, apart from the vOnly flag given to the constructor.
		if (product != null && product.isViewOnly())
		    table.setEditable(false);
		
		EMenuItem item = new EMenuItem("Product Maintenance");
		item.setParentPane(parent);
		item.addActionListener(this);
		// actionPerformed matches this item by its "Product Maintenance" action command.
		table.addPopupItem(item, false, true);
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		if (e.getActionCommand().equals("Product Maintenance"))
		{
			int r = table.getSelectedRow();
	        // Opens product maintenance only when the selection is a valid row; a row with a blank
	        // ID is still passed on.
	        if (r >= 0 && r < table.getRowCount())
	        {
	            String pn = table.getIDValueAt(r, 0);
	            
	        	EclipseWindowController.createWindow(parent, new ProductMaint(pn));
	        }
		}
		else if (e.getActionCommand().equals("moveUp"))
        {
           moveRow(true /* up */);
        }
        else if (e.getActionCommand().equals("moveDown"))
        {
            moveRow(false /* up */);
        }
	}

	/**
	 * Dispatches on the edited column. The old ID and display text come from the event so that a
	 * rejected edit can be restored exactly. Paths that revert or return early leave changed as it
	 * was.
	 */
	public void inputValueChanged(TableInputChangeEvent e) 
	{
		String oldDisp = e.getOldDisplayString();
		String oldID = e.getOldID();
		String newID = e.getNewID();
		int row = e.getRow();
		int col = e.getColumn();
		
		if (col == 0)
		{
			boolean revertEntry = false;
			
		    // Checks run in order and stop at the first hit: same as the parent, clearing an
		    // existing component, a cyclic relationship, then a duplicate among the saved
		    // relationships.
		    if (newID.equals(product.getID()))
		    {
		        EclipseOptionPane.showErrorMessage("createTable1", parent, 
		                "The component product must be different from the parent product");
		        revertEntry = true;
		    }
		    else if (newID.trim().equals("") && !oldID.equals(""))
		        revertEntry = true;
		    else if (cyclicProductRelationship(product.getID(), newID))
		    {
		        EclipseOptionPane.showErrorMessage("createTable2", parent, 
		                "Adding this product would create a cyclic product relationship.");
		        revertEntry = true;
		    }
		    else if (isDuplicateItem(newID))
		    {
		    	revertEntry = true;
		    }
		    
		    if (revertEntry)
		    {
		        // Restores both the ID and the display text, then reselects the cell so the user
		        // can type again.
		        table.setIDValueAt(oldID, row, col, false);
				table.setDisplayValueAt(oldDisp, row, col, false);
				table.selectCellAt(row, col);
		    }
			else
			{
				EDynArray disp = Tools.convertIDS(newID, "CALL PRD.CONV.DESC.STATUS.MC");
				
				// The second part of the lookup's first attribute-2 value is the status. An MCP
				// component gets no quantities; any other component gets min 1 and an empty max.
				table.setValueAtAbsolute(disp.toString(2, 1, 2),row, 1, false);
				
				if (disp.toString(2, 1, 2).equals("MCP"))
				{
					table.setValueAtAbsolute("", row, 3, false);
					table.setValueAtAbsolute("", row, 4, false);
				}
				else
				{
					table.setValueAtAbsolute("1", row, 3, false);
					table.setValueAtAbsolute("", row, 4, false);
				}
				
				changed = true;
			}
		}
		else if (col == 3)
		{
			String qty = table.getIDValueAt(row, 3); // gets the new minimum qty
			// If the user declines a branch sell-quantity warning, the min quantity goes back to
			// its previous value.
			if (!checkMinQty(table.getIDValueAt(row, 0), qty))
			{
				table.setIDValueAt(oldID, row, col, false);
				table.setDisplayValueAt(oldDisp, row, col, false);
				table.selectCellAt(row, col);
			}
			else
			{
				changed = true;
			}
		}
		else if (col == 5)
		{
			// Clears the min group items, because that value was checked against the old group.
			table.setValueAtAbsolute("", row, 6, false);
			changed = true;
		}
		else if (col == 6)
		{
			// Min group items need a group and may be set on only one row of that group. The group
			// size counts every row whose group display text matches, this row included.
			String prodCount = table.getDisplayValueAt(row, 6);
			if (!prodCount.equals(""))
			{
				String group = table.getDisplayValueAt(row, 5);
				if (group.equals(""))
				{
					EclipseOptionPane.showErrorMessage("modelConfiguratorPanel-groupError", parent,
							"Component must be member of a group for the product required to be specified.");
					table.setValueAtAbsolute("", row, 6, false);
					return;
				}
				int maxGroupQuantity = 0;
				for (int chkRow = 0; chkRow < table.getRowCount(); chkRow++)
				{
					if (table.getDisplayValueAt(chkRow,5).toString().equals(group))
					{
						maxGroupQuantity++;
						if (!table.getDisplayValueAt(chkRow,6).toString().equals("") &&
								chkRow != row)
						{
							EclipseOptionPane.showErrorMessage("modelConfiguratorPanel-groupError2", parent,
									"The component on row " +  (chkRow+1) +" is a member of this group and already has a product required "
							+ "amount specified for the group.");
							table.setValueAtAbsolute("", row, 6, false);
							return;
						}
					}
				}
				
				int rowGroupQty = 0;
				
				try 
				{ 
					rowGroupQty = Integer.parseInt(prodCount); 
				}
				catch (NumberFormatException nfe) 
				{
					table.setValueAtAbsolute("", row, 6, false);
					return;
				}
				
				String maxProdCount = table.getDisplayValueAt(row, 7);
				
				int maxRowGroupQty = 0;
				
				try 
				{ 
					// An empty or non-numeric max is cleared and read as 0, which means no upper
					// limit in the check below.
					maxRowGroupQty = Integer.parseInt(maxProdCount); 
				}
				catch (NumberFormatException nfe) 
				{
					table.setValueAtAbsolute("", row, 7, false);
					maxRowGroupQty = 0;
				}
				
				// For example, min 4 with max 2 puts the max text 2 back into the min cell.
				if (rowGroupQty > maxRowGroupQty && maxRowGroupQty != 0)
				{
					EclipseOptionPane.showErrorMessage("modelConfiguratorPanel-groupError", parent,
							"The minimum number of line items required for the group cannot"+
							"exceed the maximum number of line items");
					table.setValueAtAbsolute(maxProdCount, row, 6, false);
				}
				
				// Caps the min at the group size: with three rows in the group, entering 4 sets
				// the cell to 3. The comparison uses the entered value, not any value written just
				// above.
				if (rowGroupQty > maxGroupQuantity)
				{
					EclipseOptionPane.showErrorMessage("modelConfiguratorPanel-groupError3", parent,
							"The number of line items required for the group cannot"+
							"exceed the number of line items within the group.");
					table.setValueAtAbsolute(maxGroupQuantity, row, 6, false);
				}
			}
			changed = true;
		}
		else if (col == 7)
		{
			// Applies the column 6 group rules to max group items: a group is required and only
			// one row per group may hold the value. The group size does not cap it.
			String maxProdCount = table.getDisplayValueAt(row, 7);
			if (!maxProdCount.equals(""))
			{
				String group = table.getDisplayValueAt(row, 5);
				if (group.equals(""))
				{
					EclipseOptionPane.showErrorMessage("modelConfiguratorPanel-groupError", parent,
							"Component must be member of a group for the product required to be specified.");
					table.setValueAtAbsolute("", row, 7, false);
					return;
				}
				int maxGroupQuantity = 0;
				for (int chkRow = 0; chkRow < table.getRowCount(); chkRow++)
				{
					if (table.getDisplayValueAt(chkRow,5).toString().equals(group))
					{
						maxGroupQuantity++;
						if (!table.getDisplayValueAt(chkRow,7).toString().equals("") &&
								chkRow != row)
						{
							EclipseOptionPane.showErrorMessage("modelConfiguratorPanel-groupError2", parent,
									"The component on row " +  (chkRow+1) +" is a member of this group and already has a product required "
							+ "amount specified for the group.");
							table.setValueAtAbsolute("", row, 7, false);
							return;
						}
					}
				}
				
				int rowGroupQty = 0;
				
				try 
				{ 
					rowGroupQty = Integer.parseInt(maxProdCount); 
				}
				catch (NumberFormatException nfe) 
				{
					table.setValueAtAbsolute("", row, 7, false);
					return;
				}
				
				String minProdCount = table.getDisplayValueAt(row, 6);
				
				int minRowGroupQty = 0;
				
				try 
				{ 
					minRowGroupQty = Integer.parseInt(minProdCount); 
				}
				catch (NumberFormatException nfe) 
				{
					// A non-numeric min is cleared and read as 0, so any max passes.
					table.setValueAtAbsolute("", row, 6, false);
					minRowGroupQty = 0;
				}
				
				// For example, max 2 against min 3 puts the min text 3 into the max cell.
				if (rowGroupQty < minRowGroupQty)
				{
					EclipseOptionPane.showErrorMessage("modelConfiguratorPanel-groupError", parent,
							"The maximum number of line items required for the group cannot"+
							" be lower than the minimum number of line items");
					table.setValueAtAbsolute(minProdCount, row, 7, false);
				}
			}
			changed = true;
		}
		else
			changed = true;
	}
	
	/**
	 * Beeps and does nothing when no row is selected, when moving the first row up, when the
	 * selection is past the end, or when moving either of the last two rows down. With five rows,
	 * zero-based rows 3 and 4 cannot move down.
	 */
	protected void moveRow(boolean up)
	{
		int row = table.getSelectedRow();
		if (row < 0)
		{
		    Toolkit.getDefaultToolkit().beep();
		    return;
		}
		// Read as (up && row < 1) || row >= the row count, so the range check applies in both
		// directions.
		if (up && row < 1 || row >= table.getRowCount())
		{
		    Toolkit.getDefaultToolkit().beep();
		    return;
		}
		if (!up && row >= table.getRowCount()-2)
		{
		    Toolkit.getDefaultToolkit().beep();
		    return;
		}
		// Reorders the full data through the shared helper, reloads it, marks the panel changed,
		// then selects column 0 of the moved row at its new index.
		EDynArray tableData = ProductRelationshipPanel.moveRow(table.getData(), row, up);
		table.setData(tableData);
		changed = true;
		if (up && row-1 >= 0)
		    table.selectCellAt(row-1,0);
		else if (!up && row+1 < table.getRowCount())
		    table.selectCellAt(row+1,0);
	}
	
	/**
	 * Warns for each branch whose minimum sell quantity is greater than the new min. Each warning
	 * asks for confirmation, and the first answer other than yes returns false. A missing record,
	 * or a value read as 0, passes without a prompt.
	 */
	protected boolean checkMinQty(String pid, String newValue)
    {
        EDynArray data = Tools.readRecord("PROD.BR", pid);
        if (data == null)   data = new EDynArray();
        
        int qty = Tools.uniInt(newValue);
        
        if (qty == 0)  return true;
        
        // Attribute 40 lists the branches and attribute 1 holds their minimum sell quantities at
        // the same positions. With branches [B1, B2] and quantities [5, 2], a min of 3 prompts
        // once, for B1.
        EDynArray pbrs = data.get(40);
        int ct = pbrs.dcount(1);
        EDynArray selQtys = data.get(1);
        for (int i = 1; i <= ct; i++)
        {
        	if (selQtys.toInt(1, i) > qty)
        	{
        		String msg = "The Minimum Qty (" + qty + ") is less than the Minimum Sell Qty (" 
        							+ selQtys.toString(1,i) + ") at Branch: " + pbrs.toString(1, i)
        							+ "\n Do you want to continue?";
        		int opt = EclipseOptionPane.showConfirmDialog("c1", parent, msg, "Minimum Sell Qty Confirm", EclipseOptionPane.YES_NO_OPTION);
        		if (opt != EclipseOptionPane.YES_OPTION)
        			return false;
        	}
        }
        
        return true;
    }
	
	protected EDynArray getBranches(int row)
    {
        String br = table.getIDValueAt(row,2);
        String dispBr = table.getDisplayValueAt(row,2);
        if (dispBr.equals("ALL")) br = "ALL";
        br = br.replace('\u00fb', '\u00fd');
        return new EDynArray(br);
    }

}
