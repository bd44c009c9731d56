/*
 * Shows and edits the customer service stock entries that a ProductBranch holds for one branch, as
 * a table with one row per customer plus a Service and a Contract group of quantity, effective
 * date and expire date. initContent builds the table and the read-only product and branch header,
 * and frameOpened fills the table through setDisplay. inputValueChanged rejects duplicate or
 * already-assigned customers and reversed date pairs, and sets the changed flag for other edits.
 * OK writes the rows back through saveData unless view-only, Cancel drops the edits, and
 * windowCloseAllowed asks before unsaved edits are lost.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.table.ColumnGroup;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.GroupableTableHeader;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Window of Customer Service Operating stock for specific product and branch.
 *
 */
public class CustomerServiceStock extends ContentPane implements ActionListener,
												 TableInputChangeListener
{

	protected EclipseTable       datatable;
	protected String             branch;
	protected int				 br;
	protected boolean			 view_only;
	protected ProductBranch      product;
	protected String 			 desc;

	/**
	 * Creates a CustomerServiceStock.
	 */
	public CustomerServiceStock( 	ProductBranch prod,
									String br, String desc,
									boolean v_only) 
	{

		product = prod;
		view_only = v_only;
		branch = br;
		this.desc = desc;

	}

        /**  frame actions **/
    @Override
    public void actionPerformed(ActionEvent ev)
    {

		String cmd = ev.getActionCommand();
		if ( cmd.equals("OK") )
		{
			// A view-only window closes without saving; otherwise the window stays open only when
			// saveData returns false, which the shown saveData never does.
			if ((!view_only) && (!saveData() ))    // validate entries and save
				return;
			closeWindow();
		}
		if ( cmd.equals("Cancel") )
		{
			changed = false;     // cancel, forget all changes.
			closeWindow();
		}
    }
    // --------------------------------------------------------------
    // ------------------------- save data ---------------------------
    // --------------------------------------------------------------

    protected boolean saveData()
    {
        //
        // compute and save structure
        // lvl [1,pos], custno [2, pos] serv expire dt [3, pos] serv eff date [4,pos] contract level[5, pos] cont expire dt [6, pos] cont eff dt [7, pos]
        EDynArray data = new EDynArray();
        // Only rows with a customer take a position, so stored entries stay packed: customers in
        // rows 0 and 2 with row 1 blank are written to positions 1 and 2.
        int index = 1;
        // loop through the rows and save data
		for (int i = 0; i < datatable.getRowCount(); i++){

			if (!datatable.getIDValueAt(i, 0).equals(""))
			{
				data.set(1,1, index, datatable.getIDValueAt(i, 1));   // stock lvl
				data.set(1,2, index, datatable.getIDValueAt(i, 0));   // cust no
				// The stored order swaps each date pair against the table order: table expire
				// (column 3) goes to value 3 and effective (column 2) to value 4, and likewise
				// columns 6 and 5 go to values 6 and 7; setDisplay undoes the same swap.
				data.set(1,3, index, datatable.getIDValueAt(i, 3));   // discont
				data.set(1,4, index, datatable.getIDValueAt(i, 2));   // stock lvl eff dt.
				data.set(1,5, index, datatable.getIDValueAt(i, 4));   // contdt level
				data.set(1,6, index, datatable.getIDValueAt(i, 6));   // contdt expire
				data.set(1,7, index, datatable.getIDValueAt(i, 5));   // contdt eff
				index++;
			}
		}

        product.setField(branch, ProductBranch.CUST_SERV_STOCK,data.raise(1));
		changed = false;
        return true;
    }
    
    /**
     * Returns false and shows an error when the customer number already appears in the stored
     * stock list of any branch of the product, including entries already saved for this branch.
     */
    protected boolean checkCustomer(String cn)
    {
    	String br="";
		// The stored product value pairs each branch position in attribute 32, whose second value
		// lists that branch's customers, with the branch code at the same position in attribute
		// 40.
		EDynArray stk_cns = product.getValue().get(32).raise(1);
		EDynArray branches = product.getValue().get(40);
		int br_ct = stk_cns.dcount();
		boolean found = false;
    	for (int br_pos = 1; br_pos <= br_ct; br_pos++) {
			EDynArray cns = stk_cns.get(br_pos, 2).raise(2);
			int cn_ct = cns.dcount();
			for (int cn_pos = 1; cn_pos <= cn_ct; cn_pos++) {
				if (cns.toString(cn_pos).equals(cn))
				{
					br = branches.toString(1, br_pos);
					found = true;
				}
			}
    		// Stops at the first branch that holds the customer, so the message names that branch.
    		if (found)
    			break;
    	}
		if (found) {
			EclipseOptionPane.showErrorMessage("checkCustomer",this,"Customer is already in Branch: "+br+ 
			" or not authorized for Branch: "+br);
			return false;
		}
    	return true;
    }
    // --------------------------------------------------------------
    // ---------------- table change listener methods --------------------
    // --------------------------------------------------------------

    @Override
    public void inputValueChanged(TableInputChangeEvent ev )
    {
        // effective dates must not be after expire dates
        int row = ev.getRow();
        int col = ev.getColumn();
		boolean prompt_it = false;
		// check for dup cn
		if (col == 0)
		{
			// Clearing the customer cell is allowed as is and does not set the changed flag.
			if (ev.getNewID().equals("")) 
				return;
			boolean err = false;
			// Compares against every other row; the edited row itself is skipped by index.
			for (int i = 0; i < datatable.getRowCount(); i++){
				if ((!ev.getNewID().equals("")) && 
					(i != row) && ev.getNewID().equals(datatable.getIDValueAt(i, 0)))
				{
					EclipseOptionPane.showErrorMessage("inputValueChanged1",this,"Only One Entry Per Customer!");
					err = true;
				}
			}
			if (err || !checkCustomer(ev.getNewID()))
			{
				// Restores the previous customer as display text and ID joined by the same
				// separator that setDisplay uses.
				datatable.setValueAtAbsolute(ev.getOldDisplayString()+"ü"+ev.getOldID(), row, col, false);
            	datatable.selectCellAt(row,col);
            	datatable.requestFocus();
			}
		}
		
		else if ((col == 2) || (col == 3) || (col == 5) || (col == 6))  {
		// service dates
			if ((col == 2) &&(Tools.uniInt(ev.getNewID()) != 0 )&& 
				(Tools.uniInt(ev.getNewID()) > Tools.uniInt(datatable.getIDValueAt(row, 3))) && 
				(Tools.uniInt(datatable.getIDValueAt(row, 3)) != 0))
				prompt_it = true;
			else if ((col == 3) &&(Tools.uniInt(ev.getNewID()) != 0 )&& 
					(Tools.uniInt(ev.getNewID()) < Tools.uniInt(datatable.getIDValueAt(row, 2))) && 
					(Tools.uniInt(datatable.getIDValueAt(row, 2)) != 0))
					prompt_it = true;
			// contract dates
			else if ((col == 5) &&(Tools.uniInt(ev.getNewID()) != 0 )&& 
				(Tools.uniInt(ev.getNewID()) > Tools.uniInt(datatable.getIDValueAt(row, 6))) && 
				(Tools.uniInt(datatable.getIDValueAt(row, 6)) != 0))
				prompt_it = true;
			else if ((col == 6) &&(Tools.uniInt(ev.getNewID()) != 0 )&& 
				(Tools.uniInt(ev.getNewID()) < Tools.uniInt(datatable.getIDValueAt(row, 5))) && 
				(Tools.uniInt(datatable.getIDValueAt(row, 5)) != 0))
				prompt_it = true;
		}
			
		// A rejected date goes back to its old value and the method returns before the changed
		// flag is set.
		if (prompt_it) {
			EclipseOptionPane.showErrorMessage("inputValueChanged2",this,"Expire Date cannot be before Effective Date.");
			datatable.setValueAtAbsolute(ev.getOldID(), row, col);
            datatable.selectCellAt(row,col);
			return;
        }
		changed = true;
    }


    /**
     * Needs the table from createTable; rebuilds all rows from the stored branch field, reversing
     * the column mapping used by saveData.
     */
    protected void setDisplay()
    {
		// lvl [1,pos], cn [2, pos] discontinued [3, pos] int eff [4, pos]
		EDynArray data = new EDynArray(product.getField(branch,ProductBranch.CUST_SERV_STOCK));
		EDynArray stk_lvls = data.get(1,1).raise(1);
		EDynArray stk_cns = data.get(1,2).raise(1);
		EDynArray stk_dts = data.get(1,3).raise(1);
		EDynArray stk_effs = data.get(1,4).raise(1);
		EDynArray cnt_lvls = data.get(1,5).raise(1);
		EDynArray cnt_dts = data.get(1,6).raise(1); // cnt levels expire dt
		EDynArray cnt_effs = data.get(1,7).raise(1); // cnt levels eff dt
		EDynArray tdata = new EDynArray(); 
		
		EDynArray names = getCusNames(stk_cns);
		// The row count comes from the customer list, so the other lists are read at the same
		// positions and a missing value shows as an empty cell.
		int ct = stk_cns.dcount(1);
		for  (int i = 1; i <= ct; i++){
			String cn = stk_cns.get(1,i).toString();
			// The customer cell holds the ID and the looked-up name joined by the separator the
			// customer column uses.
			tdata.set(i,1, cn+"ü"+names.get(1,i).toString());
			tdata.set(i,2, stk_lvls.toString(1,i));
			tdata.set(i,3, stk_effs.toString(1,i)); 
			tdata.set(i,4, stk_dts.toString(1,i));
			tdata.set(i,5, cnt_lvls.toString(1,i));
			tdata.set(i,6, cnt_effs.toString(1,i));
			tdata.set(i,7, cnt_dts.toString(1,i));
		}
	    datatable.setData(tdata);
    }
	
	/**
	 * Looks up the names for the given customer IDs; a null result gives an empty array, so every
	 * name is read as empty.
	 */
	private EDynArray getCusNames(EDynArray ids) {
		EDynArray u = com.obnedor.Tools.convertIDS(ids, "TENTITY;X;9;9");
		if (u == null)
			u = new EDynArray();
		return u.get(2);
	}
    /**
     * The customer column stays outside both header groups, so the header shows Service over
     * columns 1 to 3 and Contract over columns 4 to 6.
     */
    protected void createTable()
    {

		EclipseTableColumn[] tablecolumns = new EclipseTableColumn[7];
	
	
		tablecolumns[0] = 	TableColumnFactory.createInputTableColumn(
								"Customer\n",
	        						new CustomerValidation(), -1,
	        						true, false, true, 25);
		tablecolumns[1] = TableColumnFactory.createNumberColumn("Quantity",
						 				    	0, 0, true, -1);
		tablecolumns[2] = TableColumnFactory.createDateColumn("Effective Date", 15);
		tablecolumns[3] = TableColumnFactory.createDateColumn("Expire Date", 15);
		tablecolumns[4] = TableColumnFactory.createNumberColumn("Quantity",
								 				    0, 0, true, -1);
		tablecolumns[5] = TableColumnFactory.createDateColumn("Effective Date", 15);
		tablecolumns[6] = TableColumnFactory.createDateColumn("Expire Date", 15);

		datatable = new EclipseTable(tablecolumns);

		GroupableTableHeader grpheader = new GroupableTableHeader(datatable.getColumnModel());

		ColumnGroup g1 = new ColumnGroup("Service");
		g1.add(tablecolumns[1]);
		g1.add(tablecolumns[2]);
		g1.add(tablecolumns[3]);
		ColumnGroup g2 = new ColumnGroup("Contract");
		g2.add(tablecolumns[4]);
		g2.add(tablecolumns[5]);
		g2.add(tablecolumns[6]);
 
		grpheader.addColumnGroup(g1);
		grpheader.addColumnGroup(g2);

		datatable.setTableHeader(grpheader);

		datatable.setEnterToTabMap();

		datatable.addTableInputChangeListener(this);

		// Registering the table here lets setViewOnly in initContent lock it together with the
		// window.
		addViewOnlyComponent(datatable);

    }

    @Override
    public void initContent()
    {
		createTable();

	    InputField field = new InputField("", null, -1, true);
		field.setValue(desc);
		field.setEditable(false);
	    BranchInputField branch_field = new BranchInputField("branch", 4, false, false, false);
		branch_field.setEditable(false);
		branch_field.setValue(branch);
	    JPanel ip = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.weightx = 0;
		gc.gridy = 0;
		ip.add(new JLabel("Product"), gc);
		// The weights give the product description about nine tenths of the spare width and the
		// branch field the rest.
		gc.gridx++; gc.weightx = .9;
		ip.add(field, gc);
		gc.gridx++; gc.weightx = 0;
		ip.add(new JLabel("Branch"), gc);
		gc.gridx++; gc.weightx = .1;
	    ip.add(branch_field, gc);

	    // The handler compares against "OK" and "Cancel", so the button commands and
	    // actionPerformed must be kept in step.
	    EButton ok = new EButton("ok", "OK");
	    ok.addActionListener(this);
		ok.setMnemonic('O');

	    EButton cancel = new EButton("cancel", "Cancel");
	    cancel.addActionListener(this);
		cancel.setMnemonic('C');

	    JPanel buttons = new JPanel();
	    buttons.add(ok);
	    buttons.add(cancel);

		JPanel bottompanel = new JPanel(new BorderLayout());
		bottompanel.add(buttons, "North");

		setLayout(new BorderLayout());

   		add(ip, "North");
		add(datatable.getScrollContainer(), "Center");
		add(bottompanel, "South");

		setTitle("Product Inventory Customer Service Stock - Branch " + branch);
	  	setViewOnly(view_only);
	}

	// -----------------------------------------------------------------
	//     eclipse frame event handlers
	// -----------------------------------------------------------------

    @Override
    public void frameOpened(EclipseFrameEvent e)
    {
        setDisplay();
    }

    /**
     * With unsaved edits the user chooses: No closes and discards them, Yes saves and then closes,
     * and any other answer keeps the window open.
     */
    @Override
    public boolean windowCloseAllowed()
    {
        if (changed)
        {
           int op = EclipseOptionPane.showSaveDialog("closeOK", this);
	       if (op == EclipseOptionPane.NO_OPTION) return true;
	       if (op == EclipseOptionPane.YES_OPTION)
       		   saveData();
           else return false;
        }
        return true;
    }
	

	/**
	 * Set by accepted table edits and cleared by saveData or Cancel; windowCloseAllowed prompts
	 * only while it is true.
	 */
	protected boolean changed = false;

}
