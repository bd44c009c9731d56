package com.obnedor.maintenance.product.relationship;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.OrdinalArrowButton;
import com.obnedor.files.Product;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This panel is a specific panel to display one type of product relationship.  It is
 * inserted into a holder panel, DO NOT add this panel to a frame. 
 */
public abstract class ProductRelationshipPanel  extends JPanel{
	
	protected ContentPane parent;

	protected Product product;
	
	//for each sub-panel, we will show a save prompt only if changed is true when it closes or if
	//changing the tree selection
	protected boolean changed;
	
	protected boolean viewOnly = false;
	
	public ProductRelationshipPanel(Product product){
		
		this.product = product;
		
	}
	
	public void setContentPane(ContentPane parent){
		this.parent = parent;
	}
	
	
	/**
	 * Called when we destroy this panel, just to check for changes that need to be saved. 
	 * @return true if it's ok to close, false to not close this panel
	 */
	public boolean close(){
		
		boolean canClose = true;
		
		// An unchanged panel always closes. A changed panel closes only if saveData succeeds, so a
		// failed save keeps it open.
		if (isChanged()){
			
			canClose = saveData(); 
		}
		
		return canClose;
	}
	
	
	/**
	 * Determine if the information on the panel has changed
	 * @return true if data on the panel has been changed
	 */
	public boolean isChanged(){
		return changed;
	}
	
	/**
	 * responsible for loading the data from the product.
	 * @return true if the data was loaded
	 */
	public abstract boolean loadData();
	
	/**
	 * responsible for writing the data to the product
	 * @return true if the data was saved
	 */
	public abstract boolean saveData();

	public boolean isViewOnly() {
		return viewOnly;
	}

	public void setViewOnly(boolean viewOnly) {
		this.viewOnly = viewOnly;
		
	}
	
	/**
	 * The row argument is 0-based and EDynArray attributes are 1-based. Moving up swaps attributes
	 * row and row+1, and moving down swaps row+1 and row+2; for example, row 2 moving up swaps
	 * attributes 2 and 3. The array passed in is changed in place and then returned.
	 */
	public static EDynArray moveRow(EDynArray tableData, int row, boolean up){

		if (up){
			String s1 = tableData.toString(row + 1);
			String s2 = tableData.toString(row);
			tableData.set(row, s1);
			tableData.set((row + 1), s2);
		} else {

			String s1 = tableData.toString(row + 1);
			String s2 = tableData.toString(row + 2);
			tableData.set((row + 2), s1);
			tableData.set((row + 1), s2);
		}
	
		return tableData;
	}
	
	
	
	/**
	 * This panel will provide a set a buttons to move a table up or down
	 */
	protected class MoveUpDownPanel extends JPanel{
		
		
		public static final String MOVE_UP_COMMAND = "moveUp";
		public static final String MOVE_DOWN_COMMAND = "moveDown";
		
		private ActionListener listener;
		
		public MoveUpDownPanel(ActionListener listener){
			this.listener = listener;
			initContent();
		}
		
		public MoveUpDownPanel(LayoutManager manager, ActionListener listener){
			super(manager);
			this.listener = listener;
			initContent();
		}
		
		public void initContent(){
			OrdinalArrowButton upButton = new OrdinalArrowButton(1, "Move Up");
			OrdinalArrowButton downButton = new OrdinalArrowButton(0, "Move Down");
			
			upButton.setActionCommand(MOVE_UP_COMMAND);
			downButton.setActionCommand(MOVE_DOWN_COMMAND);
			
			
			
			upButton.setMargin(new Insets(2, 2, 2, 2));
			downButton.setMargin(new Insets(2, 2, 2, 2));
			
			upButton.setMnemonic('U');
			downButton.setMnemonic('M');
			
			upButton.addActionListener(listener);
			downButton.addActionListener(listener);
			
			add(upButton);
			add(downButton);
			
			setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
			
			// The layout is replaced after the buttons were added, and both buttons are added
			// again with constraints so that they sit side by side in one row.
			setLayout(new GridBagLayout());
			
			GridBagConstraints gc = new GridBagConstraints();
			
			gc.fill = GridBagConstraints.VERTICAL;
			gc.anchor = GridBagConstraints.CENTER;
			
			gc.gridx = 0;
			gc.gridy = 0;
			
			gc.weightx = 0.0;
			gc.weighty = 0.0;
			
			add(upButton, gc);
			gc.gridx++;
			add(downButton, gc);
			gc.gridwidth = 2;
		}
	}
}
