package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LabelBorder;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
* @class ProductZoneMaintenance extends ContentPane implements TableInputChangeListener
*
* @section DESCRIPTION
* This class is for maintenance of the Product Zone field on the Product Master File.
*/
public class ProductZoneMaintenance 
				extends ContentPane 
				implements TableInputChangeListener
{
	/*
	* @var Product product - Product Master File Object
	*/
	private Product product;
	
	/*
	* @var EclipseTable table - table to display Product Zones
	*/
	private EclipseTable table;
	
	/*
	* @var boolean view_only - global view only switch
	*/
	private boolean view_only;
	
	/**
	* @constructor ProductZoneMaintenance(Product prod, boolean view_only)
	* @param prod - Product Master File Object
	* @param view_only - Global View Only Switch
	*/
	public ProductZoneMaintenance(Product prod, boolean view_only)
	{
		this.product = prod;
		this.view_only = view_only;
	}
	
	/**
	* @method initContent()
	*
	* @section DESCRIPTION
	* This method initializes the contents of the content pane.
	*/
	public void initContent() 
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createInputTableColumn(
				"Zone", new Validation("C:VALID.PRD.ZONES","MCU"), -1, true, false, true, 10);
		cols[1] = TableColumnFactory.createInputTableColumn(
				"Include/Exclude", new DataValidation(",Include,Exclude"), -1, true, false, 15);
		
		table = new EclipseTable(cols);
		table.addTableInputChangeListener(this);
		table.setHelpID("ProductZoneMaintTable");
		addViewOnlyComponent(table);
		
		EButton ok = new EButton("","OK",'O',this);
		EButton cancel = new EButton("","Cancel",'C',this);
		
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		p.add(ok);
		p.add(cancel);
		
		JPanel table_p = new JPanel(new BorderLayout());
		table_p.add(table.getScrollContainer(),BorderLayout.CENTER);
		LabelBorder bord = new LabelBorder(table_p, table.getLineInfoComponent(),3);
		table_p.setBorder(bord);
		
		setLayout(new BorderLayout());
		add(getViewOnlyLabel(), BorderLayout.NORTH);
		add(table_p,BorderLayout.CENTER);
		add(p,BorderLayout.SOUTH);
		setTitle("Product Zones - "+ product.getDescription());
		if(view_only)
		{
			setTitle("Product Zones - "+ product.getDescription() + " *View Only*");
			setViewOnly(true);
		}
		
	}

	/**
	* @method actionPerformed(ActionEvent e)
	* @param e - action event
	*
	* @section DESCRIPTION
	* This method handles the buttons for the frame.
	*/
	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("OK"))
		{
			saveData();
			closeWindow();
		}
		else if(e.getActionCommand().equals("Cancel"))
		{
			closeWindow();
		}
	}
	
	/**
	* @method frameOpened(EclipseFrameEvent e)
	*
	* @section DESCRIPTION
	* This method is invoked after the frame opens.
	*/
	public void frameOpened(EclipseFrameEvent e)
	{
		display();
	}
	
	/**
	* @method display()
	*
	* @section DESCRIPTION
	* This method displays the content of the Product Zones.
	*/
	protected void display()
	{
		EDynArray prd_zones = product.getEField(Product.PRD_ZONE);
		EDynArray prd_exc = product.getEField(Product.PRD_ZONE_EXCLUDE);
		
		// Zones and their include/exclude flags are parallel value lists, matched by position i.
		int ct = prd_zones.dcount(1);
		String data = "";
		for(int i=1;i<=ct;i++)
		{
			String zone = prd_zones.get(1,i).toString();	
			// Blank zone slots are skipped, and their flags are dropped with them.
			if(!zone.equals(""))
			{
				data += zone + "\u00fd";
				String exc = prd_exc.get(1,i).toString();
				// Only a stored "I" means Include; any other code, including an empty one, is
				// shown as Exclude.
				if(exc.equals("I"))
					exc = "Include";
				else
					exc = "Exclude";
			
				data += exc;
				// The row separator is added only before a later slot, so when the last slot is
				// blank the string ends with a trailing separator.
				if(i < ct){data += "\u00fe";} // add in between elements	
			}
		}
		
		table.setData(new EDynArray(data));
		if(table.getRowCount() > 0) table.selectCellAt(0,0);	
	}
	
	/**
	* @method saveData()
	*
	* @section DESCRIPTION
	* This method saves the product zone from the table data.
	*/
	protected void saveData()
	{
		// In view-only mode the product is left untouched even after OK.
		if(view_only) return; // don't save data
		String prd_zones = "";
		String zone_exc = "";
		for(int i=0; i<table.getRowCount(); i++)
		{
			String zone = table.getIDValueAt(i,0);	
			if(!zone.equals(""))
			{
				prd_zones += zone;
				String exc = table.getIDValueAt(i,1);
				// Any choice other than "Include", blank included, is saved as "E", the same rule
				// display uses when reading.
				zone_exc += (exc.equals("Include")) ? "I" : "E";
				// The separator depends on the row index rather than on whether a later zone is
				// kept, so blank rows at the end leave a trailing separator.
				if(i < table.getRowCount()-1){prd_zones += "\u00fd";zone_exc += "\u00fd";} // add in between elements
			}
		}
		
		product.setField(Product.PRD_ZONE,prd_zones);
		product.setField(Product.PRD_ZONE_EXCLUDE,zone_exc);
	}
	
	/**
	* @method inputValueChanged(TableInputChangeEvent ev)
	* @param ev - table input change event
	*
	* @section DESCRIPTION
	* This method finds the duplicate entries and warns the user.
	*/
	public void inputValueChanged(TableInputChangeEvent ev)
	{
		int col = ev.getColumn();
		if(col == 0)
		{
			// The row comes from the current selection, not from the event, so this assumes the
			// edited cell is the selected one.
			int row = table.getSelectedRow();
			String value = table.getDisplayValueAt(row,0).trim();
			boolean ok = true;
			int count = table.getRowCount();
			for(int i=0; i < count; i++)
			{
				if(i != row)
				{
					String val = table.getDisplayValueAt(i,0);
					// Duplicates are found ignoring case, and an empty value never counts as a
					// duplicate.
					if(!value.equals("") && value.equalsIgnoreCase(val))
					{
						ok = false;
						break;
					}
				}
			}
			
			if(!ok)
			{
				String message = "Each zone entry must be unique. \"" + value + 
										"\" is already on the list";
				EclipseOptionPane.showMessageDialog("badValErr",this,message,this.getTitle(),EclipseOptionPane.ERROR_MESSAGE);
				
				String oldId = ev.getOldID();
				// Both the ID and the display value are put back to the previous ID so the cell
				// matches what is stored; the false argument is passed so that, presumably, this
				// reset does not count as a new edit.
				table.setIDValueAt(oldId,row,0,false);
				table.setDisplayValueAt(oldId,row,0,false);
				
				table.selectCellAt(row,0);
			}
		}
	}
	
}
