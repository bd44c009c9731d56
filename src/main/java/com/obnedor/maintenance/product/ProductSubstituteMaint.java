/*
 * Maintains a product's substitute products in a six-column table. shouldShowPane gates the pane
 * on the PRD.SUBS.MAINT authorization key, initContent builds the table and status bar, and
 * frameOpened loads rows through the JAVA.PRODMA.SUBS.GET.DATA subroutine and applies view-only
 * mode. Edits pass through inputValueChanged, which rejects the product itself and fills in the
 * substitute number and description; notes are edited in a dialog opened from the File menu or the
 * popup menu. update copies the rows into five parallel product fields. The changed flag, set by
 * edits and row deletions and cleared by update, drives the save prompt in windowCloseAllowed.
 */
package com.obnedor.maintenance.product;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class ProductSubstituteMaint extends ContentPane implements TableInputChangeListener
{
	public ProductSubstituteMaint(Product product, boolean view_only)
	{
		this.product	= product;
		this.view_only = view_only;
	}
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit"))
		{			
			closeWindow();
		}
		else if (cmd.equals("Edit Notes"))
		{
			editNotes();
		}
		else if (cmd.equals("Save"))
		{
			update();
		}
	}
	/**
	 * Column positions here match createTable: value 1 of attributes 2 to 6 holds product,
	 * branches, note, type and suggested quantity. Rows with a blank product are skipped but keep
	 * their position i, so all five fields stay aligned by table row. Always returns true.
	 */
	protected boolean update()
	{
		EDynArray data = table.getData();
		EDynArray pns  = new EDynArray();
		EDynArray notes = new EDynArray();
		EDynArray brs = new EDynArray();
		EDynArray types = new EDynArray();
		EDynArray sug_qtys = new EDynArray();
		int ct = data.dcount();
		for (int i=1; i<=ct; i++)
		{
			String pn = data.toString(i,2,1);
			if(!pn.equals(""))
			{
				String br = data.toString(i,3,1);
				// A second branch value of ALL, in any case, replaces the branch list with the
				// literal ALL.
				if (data.toString(i,3,2).toUpperCase().equals("ALL"))
				{
					br="ALL";
				}
				br = br.replace('\u00fb',',');
				String note = data.toString(i,4,1);
				String type = data.toString(i,5,1);
				String sug_qty = data.toString(i,6,1);
				pns.set(1,i,pn);
				brs.set(1,i,br);
				notes.set(1,i,note);
				types.set(1,i,type);
				sug_qtys.set(1,i,sug_qty);
			}
		}
		product.setField(Product.SUBSTITUTES,pns);
		product.setField(Product.SUBSTITUTE_BRANCHES,brs);
		product.setField(Product.SUBSTITUTE_NOTES,notes);
		product.setField(Product.SUBSTITUTE_TYPE,types);
		product.setField(Product.SUBSTITUTE_SUGGESTED_QTY,sug_qtys);
		// Clearing the flag stops windowCloseAllowed from prompting again for the same edits.
		changed = false;
		return true;
	}
	/**
	 * Does nothing when the selected row has no substitute product in column 1; otherwise the note
	 * in column 3 is edited in a modal text dialog.
	 */
	protected void editNotes()
	{
		int row = table.getSelectedRow();
		String note = table.getIDValueAt(row,3);
		if (table.getIDValueAt(row,1).equals(""))
		{
			return;
		}
		// ----------------------
		// Edit the notes
		// ----------------------
		TextAreaDialog td = new TextAreaDialog("editNotes1","Notes",5,30,false,true,true);
		td.setID(note);
		note = EclipseWindowController.showDialog(ProductSubstituteMaint.this,td,true);
		// showDialog returns the string Cancel when the dialog is cancelled, leaving the note
		// unchanged.
		if (note.equals("Cancel"))
		{
			return;
		}
		note = td.getID();
		note = note.replace('\u00fd',' ');
		table.setValueAt(note,row,3);
	}
	/**
	 * Prompts only when there are unsaved edits: No closes without saving, Cancel keeps the window
	 * open, and Yes closes only if update succeeds.
	 */
	public boolean windowCloseAllowed()
	{
		if (changed)
		{
			int ret_val = EclipseOptionPane.showSaveDialog(this);
			if (ret_val == EclipseOptionPane.NO_OPTION)
			{
				return true;
			}
			else if (ret_val == EclipseOptionPane.CANCEL_OPTION)
			{
				return false;
			}
			else if (ret_val == EclipseOptionPane.YES_OPTION)
			{
				return update();
			}
		}
		return true;
	}
	/**
	 * Passes the product ID and record to the subroutine and reads the table rows from argument 3.
	 * On failure the error is logged and the table keeps its current contents.
	 */
	protected void getData()
	{
		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PRODMA.SUBS.GET.DATA",4);
			sbr.setArg(0,product.getID());
			sbr.setArg(1,product.getValue());
			sbr.call();

			EDynArray table_data = new EDynArray(sbr.getArg(3));
			table.setData(table_data);
			if (table.getRowCount() > 0)
			{
				// Column 1 is the substitute product column, so editing starts there rather than
				// on the read-only number.
				table.selectCellAt(0,1);
			}
		}
		catch (Exception ue)
		{
			LOGGER.error("Failed to complete call to subroutine JAVA.PRODMA.SUBS.GET.DATA.",ue);
		}
	}
	@Override
	public void inputValueChanged(TableInputChangeEvent ev)
	{
		int row = ev.getRow();
		int col = ev.getColumn();
		String new_id = ev.getNewID();
		// The check runs for whichever column changed; a rejected edit restores the old ID and
		// display text and returns before changed is set.
		if (new_id.equals(product.getID()))
		{
			EclipseOptionPane.showErrorMessage("inputValueChanged",
									this,
									"The substitute product must be different from the primary product");
			table.setIDValueAt(ev.getOldID(),row,col,false);
			table.setDisplayValueAt(ev.getOldDisplayString(),row,col,false);
			return;
		}
		changed = true;
		if (col == 1 && !ev.getNewID().equals(""))
		{
			// Column 0 gets the 1-based row number, so row index 2 shows substitute 3.
			table.setValueAt("" + (row+1), row, 0);
			String pn = ev.getNewID();
			// Attribute 1 of the PRODUCT record supplies the displayed description; if the record
			// is missing the product ID itself is shown.
			EDynArray desc = Tools.readRecord("PRODUCT",pn,1);
			if (desc == null)
			{
				desc = new EDynArray(pn);
			}
			String desc_disp = desc.toString().replace('\u00fd', '\u00fb');
			table.setDisplayValueAt(desc_disp, row, col, false);
		}
	}
	public boolean hasExternalMenus() { return true; }
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File",'F',this,this);
		EMenuItem item = menus[0].addItem("Edit Notes", KeyEvent.VK_E, 0, false, false);
		// The Edit Notes and Save items are registered with addViewOnlyComponent, the same call
		// used for the table.
		addViewOnlyComponent(item);
		EMenuItem sv = menus[0].addItem("Save", KeyEvent.VK_S, 0, false, false);
		addViewOnlyComponent(sv);
		menus[0].addSeparator();
		menus[0].addExitItem();
		return menus;
	}
	/**
	 * Column order must match the attribute positions read in update and the column indexes used
	 * in editNotes and inputValueChanged.
	 */
	protected EclipseTable createTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Sub #",false,8);
		cols[1] = TableColumnFactory.createInputTableColumn("Substitute Product Description",
														new ProductValidation(),
														22,
														true,
														true,
														true,
														30);
		cols[2] = TableColumnFactory.createBranchColumn("Allowed\nBranches",
																true,
																10,
																true,
																false,
																12,
																true);
		cols[3] = TableColumnFactory.createInputTableColumn("Notes",
																new Validation(),
																30,
																true,
																true,
																true,
																22);
		cols[4] = TableColumnFactory.createInputTableColumn("Type",
																new ControlValidation("VALID.ADD.TYPES"),
																6,
																true,
																true,
																true,
																7);
		
		cols[5] = TableColumnFactory.createNumberColumn("Suggested\nSell Qty",2,2,true,true,false,false,12);
		table = new EclipseTable(cols)
		{
			// Deleting a row sets the changed flag, so a deletion also triggers the save prompt on
			// close.
			public void deleteRow(int row)
			{
				super.deleteRow(row);
				// -------------------------
				// Set changed flag.
				// -------------------------
				ProductSubstituteMaint.this.changed = true;
			}
		};
		table.addTableInputChangeListener(this);
		// ---------------------------------------------
		// Create a popup menu.
		// ---------------------------------------------
		EMenuItem[] menu_items = new EMenuItem[1];
		menu_items[0] = new EMenuItem("Edit Notes");
		menu_items[0].addActionListener(this);

		menu_items[0].setParentPane(this);

		table.setPopupMenuItems(menu_items);
		table.setEnterToTabMap();
		return table;
	}
	public String getTitle()
	{
		return "Product Substitute Maintenance - "+product.getDescription();
	}
	public boolean shouldShowPane(ContentPane parent_pane)
	{
		boolean open_ok = true;
		// -----------------------------------
		// Check for valid authorization key.
		// -----------------------------------
		if (!Authorization.checkKey("PRD.SUBS.MAINT"))
		{
			EclipseOptionPane.showAuthorizationError(parent_pane);
			open_ok = false;
		}
		return open_ok;
	}
	public String getProductID()
	{
		return product.getID();
	}
	public void frameOpened(EclipseFrameEvent ev)
	{
		getData();
		setViewOnly(view_only);
	}
	/**
	 * Two panes count as the same when their titles and product IDs both match.
	 */
	public boolean contentEquals(Object o)
	{
		if (o instanceof ProductSubstituteMaint)
		{
			ProductSubstituteMaint p = (ProductSubstituteMaint)o;
			if (getTitle().equals(p.getTitle()) && product.getID().equals(p.getProductID()))
			{
				return true;
			}
		}
		return false;
	}
	public void initContent()
	{
		// -------------------------------------
		// Initialize the status bar.
		// -------------------------------------
		EclipseStatusBar sb = new EclipseStatusBar();
		sb.add(new JLabel("Product : "+product.getID()), 0.5);
		// ---------------------------------------------------
		// Add a notification that the screen is view only.
		// ---------------------------------------------------
		JLabel v_label = new JLabel();
		v_label.setForeground(Color.red);
		if (view_only)
		{
			v_label.setText("View Only");
		}
		sb.add(v_label,0.5);

		// -----------------------------------
		// Initialize the content pane.
		// -----------------------------------
		setLayout(new BorderLayout());
		// createTable assigns the table field, so it must run before addViewOnlyComponent(table).
		add(createTable().getScrollContainer(),BorderLayout.CENTER);
		add(sb,BorderLayout.SOUTH);
		addViewOnlyComponent(table);
		setTitle(getTitle());
	}
	private EclipseTable				table;
	private Product				product;
	private boolean					view_only;
	private boolean					changed;
	private static final Logger LOGGER = Logger.getLogger(ProductSubstituteMaint.class);
}
