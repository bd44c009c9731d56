/*
 * Edits a list of external reference entries, each an agent, a description and parameter data, in
 * a three-column table. The constructor chosen picks where the list lives: a product field, a
 * price line field, or an array passed in and read back through getXRef. initContent builds the
 * table and must run before frameOpened, which loads the stored lists into rows and reads the
 * default subroutine. OK writes the rows back through update and closes the window, and Test opens
 * the reference for the selected row.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.PriceLine;
import com.obnedor.files.Product;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.util.WebUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * Product External Reference Maintenance is for DDE Agent Maintenance.
 *             Can be done at 3 levels. Global for the product, Local for a specific Price Line, or
 *             dynamically from a  parameter passed to this class.  The results are saved in the 
 *             external reference data of the product or price line, or returned by getXRef().
 */
public class ProductXRefMaint extends ContentPane 
{
	/**
	 * Created in initContent; every other method reads or writes it.
	 */
	private EclipseTable table;
	private Product product;
	/**
	 * Filled from a control record in frameOpened; testXref checks it when the selected row has no
	 * agent.
	 */
	private String default_subroutine;
	private PriceLine price_line;
	/**
	 * The caller's array; update replaces this field with a new array, and the caller's own object
	 * is left as it was.
	 */
	private EDynArray xRef;
	
	public ProductXRefMaint(EDynArray xRef, boolean view_only)
    {
    	this.xRef = xRef;
    	price_line = null;
    	product = null;
    	this.view_only = view_only;
    }

	/**
	 * Unlike the other constructors, this one leaves the view-only flag unchanged.
	 */
	public ProductXRefMaint(Product prod)
	{
		product = prod;
		price_line = null;
		xRef = null;		
	}
	
	public ProductXRefMaint(Product prod, boolean view_only)
	{
		product = prod;
		price_line = null;
		xRef = null;
		this.view_only = view_only;
	}
	
	public ProductXRefMaint(PriceLine prc_line, boolean view_only)
	{
		price_line = prc_line;
		product = null;
		xRef = null;
		this.view_only = view_only;	
	}
	
	/**
	 * OK saves before closing, and Cancel closes without saving.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if(cmd.equals("OK"))
		{
			update();
			this.closeWindow();
		}
		else if(cmd.equals("Test"))
		{
			testXref();
		}
		else if(cmd.equals("Cancel"))
			this.closeWindow();
	}
	
	private void update()
	{
		// In view-only mode the stored data is left untouched even on OK.
		if(view_only) return;
		EDynArray xdata = table.getData();
		EDynArray tmp = new EDynArray();
		int ct = xdata.dcount();
		// the last table row is not copied
		for(int i=1; i<ct; i++)
		{
			tmp.set(1,1,i,xdata.get(i,1,1));
			tmp.set(1,2,i,xdata.get(i,2,1));
			tmp.set(1,3,i,xdata.get(i,3,1));
		}
		// Only the first non-null source is written, checked in the same order as frameOpened.
		if(product != null)
			product.setField(Product.XREF_DATA,tmp);
		else if(price_line != null)
			price_line.setField(PriceLine.XFER_DATA,tmp);
		else if(xRef != null)
			xRef = tmp;
	}
	
	private void testXref()
	{
		int row = table.getSelectedRow();
		String dde_agent = table.getIDValueAt(row,0).trim(); // get the agent
		String dde_data = table.getIDValueAt(row,2).trim(); // get the data
		// A blank agent is still allowed when a default subroutine exists; the error shows only
		// when both are empty.
		if(dde_agent.equals("") && default_subroutine.equals(""))
		{
			EclipseOptionPane.showErrorMessage("testXref1",this,"No Default Prd Xref Subroutine Defined.  Cannot continue");
			return;			
		}
		WebUtil.openExternalReference(this,dde_agent,dde_data);		
	}
	
	public void inputValueChanged(TableInputChangeEvent evt) 
	{
		int row = evt.getRow();
		String desc = evt.getNewID();
		// Only edits to the agent column are handled. Clearing an agent deletes the whole row, and
		// any other value fills the Description cell from the lookup.
		if(evt.getColumn() == 0) // the DDE Agent cell
		{
			if(evt.getNewID().equals("")) // if deleting clean up
			{
				table.deleteRow(row);
			} 
			else 
			{
				//get the description
				EDynArray e = Tools.convertIDS(evt.getNewID(),"TDDE.AGENTS;X;1;1");
				if (e != null) 
				{
					desc = e.toString(2,1);
					table.setValueAtAbsolute(desc,row,1);
				}
			}
		}	
	}
	
	public void frameOpened(EclipseFrameEvent ev)
	{
		EDynArray tmp = null;
		if(product != null)
			tmp = product.getEField(Product.XREF_DATA);
		else if(price_line != null)
			tmp = price_line.getEField(PriceLine.XFER_DATA);
		else if(xRef != null)
			tmp = xRef;
		
		// turn the stored values into one table row per entry
		EDynArray xdata = new EDynArray();
		// The count comes from the first column's list only, so extra values in the other two
		// lists are not loaded.
		int ct = tmp.dcount(1,1);
		for(int i=1; i<=ct; i++)
		{
			xdata.set(i,1,tmp.get(1,1,i));
			xdata.set(i,2,tmp.get(1,2,i));
			xdata.set(i,3,tmp.get(1,3,i));
		}
		table.setData(xdata);
		
		// Read the control record for the default external reference subroutine
		EDynArray e = Tools.readControlRecord("DFLT.PRD.XREF.SUBR");
		// With no control record, an empty array stands in, so default_subroutine is its string
		// form rather than null.
		if(e == null) e = new EDynArray();
		default_subroutine = e.toString();
	}

	/**
	 * Holds the rows saved by OK; it stays null when the pane was built for a product or price
	 * line.
	 */
	public EDynArray getXRef()
	{
		return xRef;
	}

	public void initContent() 
	{
		// Agent codes are validated against DDE.AGENTS.
		Validation val = new Validation("DDE.AGENTS","");
		
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createInputTableColumn("DDE Agent", val,-1,false,false,true,20);
		cols[1] = TableColumnFactory.createInputTableColumn("Description",null,-1,true,false,true,50);
		cols[2] = TableColumnFactory.createInputTableColumn("Parameter Data",null,-1,true,false,true,30);
		
		table = new EclipseTable(cols);
		addViewOnlyComponent(table);
		table.addTableInputChangeListener(this);
		table.setGraphEnabled(false);
		table.setHelpID("prodXRefMaint");
		
		JPanel tpanel = new JPanel(new BorderLayout());
		tpanel.add(table.getScrollContainer(),BorderLayout.CENTER);
		tpanel.setBorder(new LabelBorder(table,getViewOnlyLabel(),3));
		
		EButton ok = new EButton("", "OK");
		EButton cancel = new EButton("", "Cancel");
		EButton test = new EButton("", "Test");
		
		ok.setMnemonic('O');
		ok.addActionListener(this);
		cancel.setMnemonic('C');
		cancel.addActionListener(this);
		test.setMnemonic('T');
		
		ok.addActionListener(this);
		cancel.addActionListener(this);	
		test.addActionListener(this);	
		
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		buttons.add(test);
		
		setLayout(new BorderLayout());
		add(tpanel, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
										
		// The title is set only when exactly one source is present. The view-only suffix is then
		// appended to whatever title is already set.
		if(price_line == null && xRef == null && product != null)
			setTitle("Product External Reference Maintenance - " + product.getField(Product.DESC_LINE_1));
		else if(price_line != null && product == null && xRef == null)
			setTitle("Price Line External Reference Maintenance - " + price_line.getField(PriceLine.DESCRIPTION));
		else if(price_line == null && product == null && xRef != null)
			setTitle("Product External Reference Maintenance");
		if(view_only)
			setTitle(getTitle() + " [View Only]");		
	}

}
