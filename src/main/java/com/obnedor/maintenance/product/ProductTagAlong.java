/*
 * Edits the tag-along products of one parent product: each row holds a product, a quantity and a
 * required check box. frameOpened refuses to open when the product is itself a tag-along of
 * another product, and otherwise displayData loads the TAG_ALONGS field into the table, showing
 * product descriptions. The table listener rejects the parent product and any product whose
 * PRODUCT record attribute 143 is not blank, and marks the data changed. saveData writes the
 * non-blank rows back to TAG_ALONGS, either from the Save menu item or from the save prompt in
 * windowCloseAllowed, and marks the result OK.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class ProductTagAlong extends ContentPane
{
	public ProductTagAlong(Product product, boolean vonly)
	{
		this.product = product;
		this.view_only = vonly;
	}
	public void initContent()
	{
		InputField desc_field = new InputField("product desc",new ProductValidation(),-1, true);
		desc_field.setEditable(false);
		// Shows the first value of the product's description field as read-only text above the
		// table.
		desc_field.setValue(product.getEField(Product.DESCRIPTION).get(1,1,1).toString());
		InputPanel p = new InputPanel();
		p.add("Product",desc_field);

		// ----------------------
		// Create the table.
		// ----------------------
		createTable();
		// ------------------------------
		// Create the status bar
		// ------------------------------
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Product : ",new JLabel(product.getID()),.3);
		bar.add("",getViewOnlyLabel(),.4);
		bar.add("",table.getLineInfoComponent(),.3);
		// ----------------------
		// Setup the layout.
		// ----------------------
		setLayout(new BorderLayout());
		add(p,BorderLayout.NORTH);
		add(table.getScrollContainer(),BorderLayout.CENTER);
		add(bar,BorderLayout.SOUTH);
		setTitle("Product Tag Along");
	}
	public boolean hasExternalMenus() { return true; }
	public Component[] getExternalMenus()
	{
		EMenu[]  menus = new EMenu[1];
		menus[0] = new EMenu("File",'F',this,this);
		menus[0].addItem("Save",KeyEvent.VK_S,KeyEvent.VK_S,this,true,true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return menus;
	}
	protected void createTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createInputTableColumn("Tag Along Product Description",
														new ProductValidation(),
														-1,
														true,
														false,
														true,
														45);

		cols[1] = TableColumnFactory.createNumberColumn("Quantity",0,0,true,true,false,false,12);
		cols[2] = TableColumnFactory.createCheckBoxColumn("Required",10);
		// ---------------------
		//  Create the table.
		// ---------------------
		table = new EclipseTable(cols)
		{
			// A new row is added only when the table is empty or its last row has at least one
			// non-blank ID, so rows 0 and 1 with row 1 all blank give no third row.
			public void addRow()
			{
				int last_row = getRowCount() - 1;
				if (last_row >= 0)
				{
					boolean empty = true;
					for (int i=0; i<getColumnCount(); i++)
					{
						if (!getIDValueAt(last_row,i).equals(""))
						{
							empty = false;
							break;
						}
					}
					if (!empty)
					{
						super.addRow();
					}
					return;
				}
				super.addRow();
			}
		};
		table.addTableInputChangeListener(new TableInputChangeListener(){
			public void inputValueChanged(TableInputChangeEvent e)
			{
				// Entering the parent product itself is rejected and the cell is restored and
				// reselected; this path returns before changed is set.
				if (e.getColumn() == 0 && e.getNewID().equals(product.getID()))
				{
					EclipseOptionPane.showErrorMessage("createTable1",ProductTagAlong.this,"The Tag Along Product Must be Different from Parent Product");
					table.setIDValueAt(e.getOldID(),e.getRow(),e.getColumn(),false);
					table.setDisplayValueAt(e.getOldDisplayString(),e.getRow(),e.getColumn(),false);
					table.selectCellAt(e.getRow(),e.getColumn());
					return;
				}
				else if (e.getColumn() == 0)
				{
					String oldDisp = e.getOldDisplayString();
					String oldID   = e.getOldID();
					String newID   = e.getNewID();
					int row		   = e.getRow();
					int col		   = e.getColumn();
					// -----------------------------------------------
					// Verify that this product is not already a parent.
					// -----------------------------------------------
					EDynArray ptag = Tools.readRecord("PRODUCT", newID, 143);
					if(ptag != null && !ptag.toString().equals(""))
					{
						EclipseOptionPane.showErrorMessage("createTable2",ProductTagAlong.this,"The Tag Along Product Cannot be a Parent to other Tag Along Products");
						table.setIDValueAt(oldID,row,col,false);
						table.setDisplayValueAt(oldDisp,row,col,false);
						table.selectCellAt(row,col);
					}
				}
				// Reached for every other edit, including one just rejected by the attribute 143
				// check.
				changed = true;
			}
		});
		table.setEnterToTabMap();
		addViewOnlyComponent(table);
	}
	public void frameOpened(EclipseFrameEvent e)
	{
		// --------------------------------------------------------
		// Check to verify that this is not already a tag-along.
		// --------------------------------------------------------
		String prd_id = product.getField(Product.PARENT_TAG_ALONG);
		// A non-blank parent tag-along field means this product already belongs to another parent,
		// so the window closes after the error, with the parent's description or, if its record is
		// missing, its ID.
		if (!prd_id.equals(""))
		{
			EDynArray pdesc = Tools.readRecord("PRODUCT",prd_id,1);
			if (pdesc == null)
			{
				pdesc = new EDynArray(prd_id);
			}
			EclipseOptionPane.showErrorMessage("frameOpened",this,"Already a Tag Along for : "+pdesc.toString(1,1));
			closeWindow(false);
		}
		else
		{
			displayData();
		}
	}
	/**
	 * Value i of TAG_ALONGS holds ID, quantity and required flag as subvalues 1 to 3; quantity and
	 * required go to table attributes 2 and 3 of row i.
	 */
	private void displayData()
	{
		EDynArray tag_data = product.getEField(Product.TAG_ALONGS);
		EDynArray prd_ids = new EDynArray();
		EDynArray data	  = new EDynArray();
		int ct = tag_data.dcount(1);
		for(int i=1 ; i<=ct ; i++)
		{
			prd_ids.set(1,i,tag_data.toString(1,i,1));
			data.set(i, 2, tag_data.toString(1,i,2));
			data.set(i, 3, tag_data.toString(1,i,3));
		}
		// -----------------------------------------------------------------
		// Convert the product IDs to their descriptions.
		// -----------------------------------------------------------------
		EDynArray convs = Tools.convertIDS(prd_ids,"TPRODUCT;X;1;1");
		if (convs == null)
		{
			convs = new EDynArray();
		}
		// The two values of column 1 come from attributes 1 and 2 of the conversion result at
		// position i; a null result leaves them blank.
		for(int i=1 ; i<=ct ; i++)
		{
			data.set(i,1,1,convs.get(1).toString(1,i));
			data.set(i,1,2,convs.get(2).toString(1,i));
		}
		EDynArray tblData = data;
		table.setData(tblData);
	}
	public boolean windowCloseAllowed()
	{
		if (changed)
		{
			int op = EclipseOptionPane.showSaveDialog(this);
			if (op == EclipseOptionPane.YES_OPTION)
			{
				if (saveData())
				{
					setReturnValue(OK);
					return true;
				}
				return false;
			}
			else if (op == EclipseOptionPane.NO_OPTION)
			{
				return true;
			}
			return false;
		}
		return true;
	}
	/**
	 * Rows with a blank product are dropped and the rest renumbered, so rows A, blank, C are saved
	 * at positions 1 and 2. Always returns true.
	 */
	protected boolean saveData()
	{
		EDynArray e = new EDynArray();
		int idex =1;
		for (int i=0; i<table.getRowCount(); i++)
		{
			if (!table.getIDValueAt(i,0).equals(""))
			{
				e.set(1, idex, 1, table.getIDValueAt(i,0));
				e.set(1, idex, 2, table.getIDValueAt(i,1));
				e.set(1, idex, 3, table.getIDValueAt(i,2));
				idex++;
			}
		}
		product.setField(Product.TAG_ALONGS, e);
		return true;
	}
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Save"))
		{
			// Save does nothing when no edit has been made since the last save.
			if (changed)
			{
				saveData();
				changed = false;
				setReturnValue(OK);
			}
		}
		else if (e.getActionCommand().equals("Exit"))
		{
			closeWindow();
		}
	}
	private Product				product;
	private EclipseTable				table;
	private boolean					changed=false;
	public static final String OK = "ok";
	public static final String CANCEL = "cancel";
}
