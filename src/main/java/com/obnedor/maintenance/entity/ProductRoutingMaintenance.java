/*
 * Runs a Swing maintenance screen for one customer's automated product routing. The screen shows a
 * three-column table pairing product types with vendors, plus a Use Customer field that can point
 * the routing at another customer's data. A constructor supplies the entity, initContent builds
 * the layout, and frameOpened loads either the Use Customer reference or the entity's ROUTE_TYPES
 * and VENDOR_ROUTE fields through display. Any edit sets the changed flag. Saving, or agreeing to
 * save when closing, runs saveOK and then saveData, which writes the table back into the entity.
 * When v_only is set, the save and copy menu items are left out and editing is locked.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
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

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProductRoutingMaintenance extends ContentPane
		implements InputChangeListener,TableInputChangeListener
{
	/**
	 * Rebuilt on every call to getExternalMenus.
	 */
	private EMenu[] menus;
	private EclipseTable table;
	private InputField customer;
	private InputField use_customer;
	private Entity entity;
	/**
	 * Set by any field, cell or row-delete change. Cleared by saveData or by discarding at close.
	 * windowCloseAllowed uses it to decide whether to prompt.
	 */
	private boolean changed;
	private JLabel cn_label;
	private boolean v_only;

	/**
	 * An empty customer number leaves entity null, so the Customer field stays enabled for picking
	 * one.
	 */
	public ProductRoutingMaintenance()
	{
		this("",false);
	}

	/**
	 * bill_to comes from the first value of the ENTITY_TYPE field read as a boolean. Later it
	 * makes the vendor column reject "*bt".
	 */
	public ProductRoutingMaintenance(Entity entity, boolean v_only)
	{
		this.entity = entity;
		if(entity.getField(Entity.ENTITY_TYPE).toBoolean(1,1))
			bill_to=true;
		else bill_to=false;
		this.v_only=v_only;
	}

	/**
	 * With an empty cn, entity stays null and bill_to keeps its default of false.
	 */
	public ProductRoutingMaintenance(String cn, boolean v_only)
	{
		if(!cn.equals(""))
		{
			entity = new Entity(cn);
			if(Tools.uniBoolean(entity.getField(Entity.ENTITY_TYPE).toString(1,1)))
				bill_to=true;
			else bill_to=false;
		}
		this.v_only = v_only;
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * Save and Copy From Customer are added only when the screen is editable. Each item is
	 * dispatched by its label in actionPerformed.
	 */
	public Component[] getExternalMenus()
	{
		menus = new EMenu[2];
		menus[0] = new EMenu("File",'F');
		if(!v_only)
		{
			menus[0].addItem("Save",KeyEvent.VK_S,0,this);
			menus[0].addSeparator();
		}
		menus[0].addItem("Exit",KeyEvent.VK_F9,0,this);

		menus[1] = new EMenu("Edit",'E');
		menus[1].addItem("Find Product Type",KeyEvent.VK_F, 0,this);
		if(!v_only)
			menus[1].addItem("Copy From Customer",KeyEvent.VK_C, 0,this);
        
		return menus;
	}

	/**
	 * Handles both header fields. changed is set before any check, so it stays true even when the
	 * new value is rejected and reverted.
	 */
	public void inputValueChanged(InputChangeEvent e)
	{
		changed=true;
		if(e.getSource().equals(use_customer))
		{
            // Clearing Use Customer unlocks the table again, unless the screen is view-only.
            if(e.getNewID().equals("") && !v_only)			//Use Customer is being cleared, allow changes.
				table.setEditable(true);
          
			// A customer may not route through itself. The field is restored to its old ID and
			// display text.
			if(entity != null && e.getNewID().equals(entity.getID()))
			{
				EclipseOptionPane.showErrorMessage("MaintEnt PrdRoutMaint 1", this,
						"Use Customer can not be the same as Customer");
				use_customer.setValue(e.getOldID(),e.getOldDisplayString());
				use_customer.requestFocus();
			}
			else if(!e.getNewID().equals(""))
			{
				Entity use_entity = new Entity(use_customer.getID());
				EDynArray route_types = use_entity.getField(Entity.ROUTE_TYPES);
				EDynArray vendor_route = use_entity.getField(Entity.VENDOR_ROUTE);
				// The check applies only when both routing fields of the referenced customer are
				// empty. Answering No restores the old value and stops.
				if(route_types.toString().equals("") && vendor_route.toString().equals(""))
				{	
					int op = EclipseOptionPane.showConfirmDialog("MaintEnt PrdRoutMaint 2", this,
							"This customer doesn't have any product routing data defined. Do you want to continue?",
							getTitle(),EclipseOptionPane.YES_NO_OPTION);
					if(op==EclipseOptionPane.NO_OPTION)
					{
						use_customer.setValue(e.getOldID(),e.getOldDisplayString());
						use_customer.requestFocus();
						return;
					}
				}
				// entity is still null if no customer has been chosen yet, so USE_CN is not
				// recorded in that case.
				if(entity!=null)
					entity.setField(Entity.USE_CN,e.getNewID());
				// Passing nulls only clears the table, because display fills rows only when both
				// arrays are non-null. The referenced customer's routing is used instead of local
				// rows, so the table is locked.
				display(null,null);
				table.setEditable(false);
			}
		}
		else if(e.getSource().equals(customer))
		{
			// Choosing a customer replaces the whole entity and reloads its routing, Use Customer
			// and title.
			String id=e.getNewID();
            entity=null;
            System.gc();
			entity=new Entity(id);

			EDynArray routes =entity.getField(Entity.ROUTE_TYPES);
			EDynArray vendors =entity.getField(Entity.VENDOR_ROUTE);
			String use_cn = entity.getField(Entity.USE_CN).toString();
			use_customer.setValue("");
			if(!v_only)
				table.setEditable(true);
			// The table is locked only if USE_CN names a readable ENTITY record. Unlike
			// frameOpened, the entity's own routes are still displayed afterwards.
			if(!use_cn.equals(""))
			{
				EDynArray name = Tools.readRecord("ENTITY",use_cn,1);
				if(name!=null)
				{
					use_customer.setValue(use_cn,name.toString());
					table.setEditable(false);
				}
			}

			display(routes,vendors);
			setTitle("Automated Product Routing Maintenance - "+customer.getDisplayString());
		}
	}

	/**
	 * Clears the table, then fills it only when both arrays are given. The PROD.ROUTE.DATA
	 * subroutine receives the type and vendor lists in arguments 0 and 1, each raised one
	 * delimiter level, and returns their descriptions in arguments 2 and 3.
	 */
	public void display(EDynArray route_types, EDynArray vendor_route)
	{
		table.clearTable();

		if(route_types!=null && vendor_route!=null)
		{
			EclipseSubroutine sub = new EclipseSubroutine("PROD.ROUTE.DATA",4);
			sub.setArg(0,route_types.raiseString(1));
			sub.setArg(1,vendor_route.raiseString(1));
			try
			{
				sub.call();
				EDynArray type_descs = new EDynArray(sub.getArg(2));
				EDynArray vend_descs = new EDynArray(sub.getArg(3));
				// The row count follows the number of type descriptions returned.
				int ct = type_descs.dcount();
				String data = "";
				EDynArray disp_data = new EDynArray();
				for(int i=1; i<=ct; i++)
				{
					data+=route_types.toString(1,i)+"\u00fc"+type_descs.toString(i);
					data+="\u00fd"+vendor_route.toString(1,i)+"\u00fc"+vend_descs.toString(i);
					// The bare vendor ID fills the read-only Vendor ID column.
					data+="\u00fd"+vendor_route.toString(1,i);
					if(i!=ct) data+="\u00fe";
				}
				disp_data.setValue(data);
				cn_label.setText(entity.getID());
				table.setData(disp_data);
				if(table.getRowCount()>0)
					table.selectCellAt(0,0);
			}
			catch(Exception ex)
			{
                // On failure the table stays cleared.
                LOGGER.error("Failed to complete subroutine call to PROD.ROUTE.DATA.", ex);
			}
		}
	}

	/**
	 * If USE_CN resolves to a readable record, that reference is shown and the table is locked.
	 * The method then returns without loading the entity's own routes.
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
        if (entity != null) {
            String use_cn = entity.getField(Entity.USE_CN).toString();
            if (!use_cn.equals("")) {
                EDynArray name = Tools.readRecord("ENTITY", use_cn, 1);
                if(name!=null) {
                    use_customer.setValue(use_cn,name.toString());
                    table.setEditable(false);
                    return;
                }
            }

            EDynArray routes = entity.getField(Entity.ROUTE_TYPES);
            EDynArray vendors = entity.getField(Entity.VENDOR_ROUTE);
            if (!routes.equals("") && !vendors.equals("")) {
                display(routes,vendors);
            }
        }
	}

	public String getReturnValue()
	{
		// Empty until saveData sets it to "save".
		return ret_val;
	}

	protected boolean saveOK()
	{
		// Rows with a blank product type pass the check. The first row that has a type but no
		// vendor gets its vendor cell selected, and the save is refused.
		for(int i=0; i<table.getRowCount(); i++)
		{
			if(!(table.getIDValueAt(i,0).equals("")) && table.getIDValueAt(i,1).equals(""))
			{
				EclipseOptionPane.showErrorMessage("MaintEnt PrdRoutMaint 3", this,
						"Each product type requires a vendor","Missing Data");
				table.selectCellAt(i,1);
				return false;
			}
		}
		return true;
	}

	public void inputValueChanged(TableInputChangeEvent e)
	{
		int row = e.getRow();
		int col = e.getColumn();
		
		if(col == 1)
		{
			// For bill-to customers, "*bt" is rejected in any letter case, and the old vendor ID
			// and display text are restored.
			if(bill_to && e.getNewID().equalsIgnoreCase("*bt"))
			{
				EclipseOptionPane.showErrorMessage("MaintEnt PrdRoutMaint 4", this, 
						"Bill To is not a valid option");
                
                table.setIDValueAt(e.getOldID(), row, col,true);
                table.setDisplayValueAt(e.getOldDisplayString(), row, col,false);
                table.selectCellAt(row, col);
                return;
			}
			// Mirrors the accepted vendor ID into the read-only column to its right.
			table.setValueAtAbsolute(e.getNewID(),row,col+1,false);
		}
		else if(col==0)
		{
			String id=e.getNewID();
			for(int i=0; i<table.getRowCount(); i++)
			{
				if(i!=row)
				{
					if(!id.equals("") && id.equals(table.getIDValueAt(i,0)))
					{
						EclipseOptionPane.showErrorMessage("MaintEnt PrdRoutMaint 5", this, 
								"Already at line "+(i+1),"Duplicate Entry");
						table.setIDValueAt(e.getOldID(), row, col,false);
						table.setDisplayValueAt(e.getOldDisplayString(), row, col,false);
						table.selectCellAt(row,col);
						return;
					}
				}
			}

			// Only argument 0 is passed, holding the single type. Argument 2 comes back as its
			// description for the cell. On failure the cell's description is left unchanged.
			EclipseSubroutine sub = new EclipseSubroutine("PROD.ROUTE.DATA",4);
			sub.setArg(0,id);
			try
			{
				sub.call();
				table.setDisplayValueAt(sub.getArg(2),row,col,false);
			}
			catch(Exception ex)
			{
                LOGGER.error("Failed to complete subroutine call to PROD.ROUTE.DATA.", ex);
			}

		}
		// Reached only by changes that were not rejected, since every rejection path returns
		// first.
		changed=true;
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if(cmd.equals("Exit"))
			closeWindow();
		else if(cmd.equals("Save"))
		{
			// Saving does not close the window. An invalid table leaves the data unsaved.
			if(saveOK())
				saveData();
		}
		else if(cmd.equals("Find Product Type"))
			table.doSearch(0);
        else if(cmd.equals("Copy From Customer"))
            copyFrom();
	}

	protected JPanel createInputs()
	{
		customer = new InputField("",new CustomerValidation(),-1,true);
		use_customer = new InputField("",new CustomerValidation(),-1,true);
		InputPanel p = new InputPanel();
		use_customer.addInputChangeListener(this);
		customer.addInputChangeListener(this);
		p.add("Customer",customer);
		p.add("Use Customer",use_customer);
		p.setBorder(BorderFactory.createTitledBorder(""));
		// A customer given at construction cannot be switched from this screen.
		if(entity!=null)
			customer.setEnabled(false);
		return p;
	}

	protected void createTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0]=TableColumnFactory.createInputTableColumn("Product Type",
				new Validation("S:VERF.ROUTE.ID","MCU"),-1,true,false,true,20);
		cols[1]=TableColumnFactory.createInputTableColumn("Vendor",
				new SFVendorValidation(),-1,true,false,true,20);
		cols[2]=TableColumnFactory.createReadOnlyColumn("Vendor ID",false,10);

		table = new EclipseTable(cols)
        {
            // Deleting a row marks the screen changed, so closing then prompts to save.
            public void deleteRow(int row)
            {
                super.deleteRow(row);
                changed=true;
            }
        };
		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();
	}

	public void initContent()
	{
		cn_label = new JLabel();
		// cn_label must exist before createTable and any display call, because display writes the
		// customer ID into it.
		if(entity!=null)
			cn_label.setText(entity.getID());
		createTable();
		EclipseStatusBar bar = new EclipseStatusBar();
		JLabel vlabel = new JLabel();
		vlabel.setForeground(Color.red);
		if(v_only)
			vlabel.setText("View Only");
		bar.add("Customer : ",cn_label,0.4);
		bar.add("",vlabel,0.4);
		bar.add("",table.getLineInfoComponent(),0.2);
		setLayout(new BorderLayout());
		add(createInputs(),BorderLayout.NORTH);
		add(table.getScrollContainer(),BorderLayout.CENTER);
		add(bar,BorderLayout.SOUTH);
		if(entity!=null)
		{
			setTitle("Automated Product Routing Maintenance - "+
					entity.getField(Entity.NAME).toString());
			customer.setID(entity.getID());
			customer.setDisplayString(entity.getField(Entity.NAME).toString());
		}
		else setTitle("Automated Product Routing Maintenance");
		// Only the table and Use Customer are locked. The Customer field stays usable when no
		// entity was given.
		if(v_only)
		{
			table.setEditable(false);
			use_customer.setEditable(false);
		}
	}

	public boolean windowCloseAllowed()
	{
		if(changed)
		{
			// Yes saves only if saveOK passes, otherwise the window stays open. No discards the
			// changes. Any other answer keeps the window open.
			int op = EclipseOptionPane.showSaveDialog(this);
			if(op==EclipseOptionPane.YES_OPTION)
			{
				if(saveOK())
				{
					saveData();
					return true;
				}
				return false;
			}
			else if(op==EclipseOptionPane.NO_OPTION)
			{
				changed=false;
				return true;
			}
			else return false;
		}
		else return true;
	}

	protected void saveData()
	{
		EDynArray routes = new EDynArray();
		EDynArray vendors = new EDynArray();
		// Each table row i becomes value i+1 of attribute 1 in both arrays, with blank rows
		// included, so the two lists stay aligned by position.
		for(int i=0; i<table.getRowCount(); i++)
		{
			routes.set(1,i+1,table.getIDValueAt(i,0));
			vendors.set(1,i+1,table.getIDValueAt(i,1));
		}
		entity.setField(Entity.ROUTE_TYPES,routes);
		entity.setField(Entity.VENDOR_ROUTE,vendors);
		entity.setField(Entity.USE_CN,use_customer.getID());
		changed = false;
		ret_val = "save";
	}

	protected void copyFrom()
	{
        // Prompts for a source customer whose routing replaces what the table shows.
        InputField field = new InputField("",new CustomerValidation(),-1,true);
        field.setPreferredWidth(20);
        EDynArray u = EclipseOptionPane.showInputDialog("MaintEnt PrdRoutMaint 6", this,
                "Copy From Customer",field,"Copy From");
        // The copy is skipped only when no ID was chosen, the dialog returned a result, and the
        // result's first value is non-empty.
        if(field.getID().equals("") && u!=null && !u.equals(1,1,""))
            return;

        Entity en = new Entity(field.getID());
        EDynArray routes =en.getField(Entity.ROUTE_TYPES);
        EDynArray vendor_routes =en.getField(Entity.VENDOR_ROUTE);
        String use_cn = en.getField(Entity.USE_CN).toString();
        // A source with no Use Customer has its own routes loaded. A source with one only passes
        // that reference into Use Customer, and the table and its editability are left as they
        // were.
        if(use_cn.equals(""))
        {
			if(!v_only)
                table.setEditable(true);
			use_customer.setValue("");
            display(routes,vendor_routes);
            changed=true;
        }
        else
        {
            EDynArray name = Tools.readRecord("ENTITY",use_cn,1);
            if(name!=null)
            {
                use_customer.setValue(use_cn,name.toString());
                changed=true;
            }
        }
    }

	// INNER CLASSES

	private class SFVendorValidation extends Validation
	{
		public SFVendorValidation()
		{
			// Vendor input is checked with S:VERF.VEN.SF and no conversion.
			setValidationString("S:VERF.VEN.SF");
			setConversion("");
		}

		public int validate(InputField field, Object word, boolean help, String vt)
		{
			// "*bt" in any letter case bypasses the base validation. It fires ID *BT with display
			// text "** Bill To **" and returns 0.
			if(word.toString().equalsIgnoreCase("*bt"))
			{
				fireAllData(field,new EDynArray("*BT\u00fe** Bill To **"));
				return 0;
			}
			else return super.validate(field,word,help,vt);
		}
	}

	private String ret_val = "";
	/**
	 * Set only by the constructors. It is not updated when the Customer field selects another
	 * customer.
	 */
	private boolean bill_to;

    private static final Logger LOGGER = Logger.getLogger(ProductRoutingMaintenance.class);
}
