/*
 * Edits a customer's rebate lines in a five-column table with these columns: product, price line
 * or group; contract number; rebate vendor; price effective date override; and rebate expiration
 * date. The incoming rebate data holds five parallel lists. frameOpened has displayData split them
 * into rows, with product descriptions and vendor names fetched through two server subroutines.
 * First-column entries go through MiscellaneousValidation, which picks a lookup by a '/' or '!'
 * prefix, and date edits are checked so that the expiration date is not before the effective date.
 * saveData rebuilds rebate_data from the table, and getReturnValue returns it as a string.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.InputField;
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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class CustomerRebateMaint extends ContentPane implements TableInputChangeListener, TableModelListener
{
	private EclipseTable table;
	private boolean changed_flag;
	private InputField cus_name_field;
	private String cus_id;
	private String cus_name;
	private MiscellaneousValidation val;
	private EDynArray rebate_data;

	/** Logger instance for this class. */
	private static final Logger LOGGER =  Logger.getLogger( CustomerRebateMaint.class );

	/**
	 Empty constructor.
	 */
	public CustomerRebateMaint()
	{
		// Defaults to a blank customer, rebate data of a single space and editing allowed.
		this("", "", new EDynArray(" "), false);	
	}

	/**
	 Full constructor that creates object with pass arguments
	 @param id the customer id
	 @param cus_name the customer name
	 @param r_data the rebate data
	 @param view_only flag indicating if the form should be opened as view only
	 */
	public CustomerRebateMaint(String id, String cus_name, EDynArray r_data, boolean view_only)
	{
		cus_id = id;
		this.cus_name = cus_name;
		rebate_data = r_data;
		this.view_only = view_only;
	}

	public String getTitle() { return "Customer Rebate Maintenance"; }

	public void initContent()
	{
		// The name field is display-only: it is filled from the constructor argument and made
		// non-editable at the end of initContent.
		cus_name_field = new InputField("customer_inp", null, 30, true);
		cus_name_field.setValue( cus_name );
		JPanel p = new JPanel( new GridBagLayout() );
		GridBagConstraints gc = Tools.createConstraints();
		createTable();
	
		p.add(new JLabel("Customer Name  "), gc);
		gc.gridx = 1;	
		gc.weightx = 1.0;
		p.add(cus_name_field, gc);
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		addViewOnlyComponent(table);
		add(createStatusBar(view_only), BorderLayout.SOUTH);
		cus_name_field.setEditable(false);
	}
	private void createTable()
	{
		val = new MiscellaneousValidation("","");
		EclipseTableColumn[] col = new EclipseTableColumn[5];
		// The header names the three entry kinds: a plain product ID, a price line prefixed with
		// '/', or a group prefixed with '!'. The shared val instance records which kind was last
		// validated, and inputValueChanged reads it.
		col[0]=TableColumnFactory.createInputTableColumn("Product Description,/Price Line,!Group", val, 38, true, false, true, 38);
		col[1]=TableColumnFactory.createInputTableColumn("Contract Number", null, 20, true, false, true, 20);
		col[2]=TableColumnFactory.createInputTableColumn("Rebate Vendor", new Validation("S:VERF.VEN.ID","TENTITY;X;9;9"), 38, true, false, 20);
		col[3]=TableColumnFactory.createDateColumn("Prc Eff\nDate Override", 15);
		col[4]=TableColumnFactory.createDateColumn("Rebate\nExpiration Date", true, 15);
		table = new EclipseTable(col);
		table.setEnterToTabMap();
		table.addTableInputChangeListener(this);
		// The model listener catches row deletions, which do not arrive as input changes.
		table.getModel().addTableModelListener(this);
		table.setHelpID("rebateTable");
		table.setVisibleRowCount(10);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	}
	public boolean hasExternalMenus() { return true; }
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		// Save and Copy Line are registered as view-only components so view-only mode can disable
		// them; Find Product and Exit stay usable.
		addViewOnlyComponent(menus[0].addItem("Save", KeyEvent.VK_S, 0, this));
		menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
		menus[1] = new EMenu("Edit", 'E');
		menus[1].addItem("Find Product", KeyEvent.VK_F, 0, this);
		addViewOnlyComponent(menus[1].addItem("Copy Line", KeyEvent.VK_C, 0, this));
		return menus;
	}

	protected EclipseStatusBar createStatusBar(boolean view_only)
	{
		EclipseStatusBar status_bar = new EclipseStatusBar();
		ELabel vonly_label = new ELabel("vonly_lbl");
		vonly_label.setForeground(Color.red);
		if(view_only)
		{
			vonly_label.setText("View Only");
		}
		ELabel en_id = new ELabel("customer_lbl");
		if ( cus_id != null )
		{
			en_id.setText("Customer : "+ cus_id);
		}
		status_bar.add("", en_id, 20, 1.0);
		status_bar.add("", vonly_label,10);
		return status_bar;
	}
	/**
	 * For '/x' or '!x', reads the first attribute of the PRICE.LINE or PRICE-GRP record keyed by
	 * the trimmed rest and returns the input plus " - " plus that text. For example, "/ABC" with
	 * the text "Widgets" gives "/ABC - Widgets". For a product, returns only the PRODUCT record's
	 * text. A missing record gives an empty description, and null or empty input returns "".
	 */
	private String convertDesc(String s )
	{
		String desc = "";
		String id = "";
		EDynArray temp = new EDynArray();

		if(s!=null)
		{
			if(s.equals(""))
				return "";
			// Get Price Line desc
			if(s.startsWith("/"))
			{
				id = s.substring(1).trim();
				temp = Tools.readRecord("PRICE.LINE", id, 1);
				if(temp == null)
					desc = "";
				else
					desc = temp.toString();
				desc = s +" - "+ desc;
			}
			// Get Price Group desc
			else if(s.startsWith("!"))
			{
				id = s.substring(1).trim();
				temp = Tools.readRecord("PRICE-GRP", id, 1);
				if(temp == null)
					desc = "";
				else
					desc = temp.toString();
				desc = s +" - "+ desc;
			}
			else // Get product desc
			{
				temp = Tools.readRecord("PRODUCT", s, 1);
				if(temp == null)
					desc = "";
				else
					desc = temp.toString();
			}
		}
		return desc;
	}

	protected void displayData()
	{
		// rebate_data attributes 1 to 5 hold parallel lists of product IDs, vendor IDs, expiration
		// dates, contract numbers and effective dates; each is raised so its entries can be read
		// by position.
		EDynArray pns = new EDynArray(Tools.raise(rebate_data.get(1, 1)));
		EDynArray vns = new EDynArray(Tools.raise(rebate_data.get(1, 2)));
		EDynArray exps = new EDynArray(Tools.raise(rebate_data.get(1, 3)));
		EDynArray conts = new EDynArray(Tools.raise(rebate_data.get(1, 4)));
		EDynArray eff_dates = new EDynArray(Tools.raise(rebate_data.get(1, 5)));

		EDynArray vnames = new EDynArray(" ");
		EDynArray descs = new EDynArray(" ");
		// CUS.GET.IDS takes the vendor list in argument 0 and returns the names in argument 1. On
		// failure, vnames stays a single space, so the rows still load with blank names; the
		// description lookup below behaves the same way.
		EclipseSubroutine sub = new EclipseSubroutine("CUS.GET.IDS",2);
		try
		{
			sub.setArg(0, vns);
			sub.call();
			vnames = new EDynArray(sub.getArg(1));
		}
		catch (Exception ex)
		{
			LOGGER.error( "Failed to complete subroutine call to CUS.GET.IDS.", ex );
		}
		EclipseSubroutine descSubr = new EclipseSubroutine("PRODS.GET.DESC",3);
		try
		{
			descSubr.setArg(0, pns);
			descSubr.call();
			descs = new EDynArray(descSubr.getArg(1));
		}
		catch (Exception ex)
		{
			LOGGER.error( "Failed to complete subroutine call to PRODS.GET.DESC.", ex );
		}
		int count = Tools.dcount(pns, '\u00fd');
		for(int i=0; i<count; i++)
		{
			EDynArray rowVal = new EDynArray();
			rowVal.set(1, 1, 1, pns.get(1, i+1));
			rowVal.set(1, 1, 2, descs.get(1,i+1));
			rowVal.set(1, 2, 1, conts.get(1, i+1));
			rowVal.set(1, 3, 1, vns.get(1, i+1));
			rowVal.set(1, 3, 2, vnames.get(1, i+1));
			rowVal.set(1, 4, 1, eff_dates.get(1, i+1));
			rowVal.set(1, 5, 1, exps.get(1, i+1));
			table.insertRow(i, rowVal);
		}
	}

	public void frameOpened(EclipseFrameEvent e)
	{
		displayData();
		setViewOnly(view_only);
	}

	public void saveData()
	{
		// Starts from an empty array, so rows deleted from the table vanish from the result. The
		// loop stops one short of getRowCount, so the table's last row is not saved, and columns
		// go back into the attribute order displayData reads.
		rebate_data = new EDynArray();
		for(int i=0; i<table.getRowCount()-1; i++)
		{
			rebate_data.set(1, 1, i+1, table.getIDValueAt(i, 0));
			rebate_data.set(1, 2, i+1, table.getIDValueAt(i, 2));
			rebate_data.set(1, 3, i+1, table.getIDValueAt(i, 4));
			rebate_data.set(1, 4, i+1, table.getIDValueAt(i, 1));
			rebate_data.set(1, 5, i+1, table.getIDValueAt(i, 3));
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		String val = "";
		EDynArray u = null;
		if(cmd.equals("Find Product"))
		{
			// Selects the first row whose column-0 ID equals the first value of the dialog result;
			// the last table row is not searched.
			u = EclipseOptionPane.showInputDialog("find_product_dialog", this,
			"Product Description", new Validation("S:VERF.PRD.ID","TPRODUCT;X;1;1")," ",20);
			for(int i=0; i<table.getRowCount()-1; i++)
			{
				if(table.getIDValueAt(i,0).equals(u.toString(1,1)))
				{
					table.selectCellAt(i,0);
					break;
				}
			}
		}
		
		if ( cmd.equals( "Copy Line" ) )
		{
			int row = table.getSelectedRow();
			if(row < 0 )
			{
				EclipseOptionPane.showErrorMessage( "copy_err", this, "    Select a row first!   " );
			}
			else
			{
				val = "";
				val = table.getIDValueAt(row,0)+"\u00fc"+table.getDisplayValueAt(row,0)+"\u00fd"+
					  table.getIDValueAt(row,1)+"\u00fc"+table.getDisplayValueAt(row,1)+"\u00fd"+
					  table.getIDValueAt(row,2)+"\u00fc"+table.getDisplayValueAt(row,2)+"\u00fd"+
					  table.getIDValueAt(row,3)+"\u00fc"+table.getDisplayValueAt(row,3)+"\u00fd"+
					  table.getIDValueAt(row,4)+"\u00fc"+table.getDisplayValueAt(row,4);
				table.insertRow(row, new EDynArray(val));
			}
		}

		if ( cmd.equals( "Save" ) )
		{
			// Clearing the flag means a later close will not prompt, whether or not anything
			// changed after this point.
			saveData();
			changed_flag = false;
		}
		if( cmd.equals("Exit") )
		{
			closeWindow();
		}
	}

	public void inputValueChanged(TableInputChangeEvent e)
	{
		// Any cell edit marks the form changed, even one that is reverted below.
		changed_flag = true;
		int row = e.getRow();
		int col = e.getColumn();
		// When a date column is edited and both dates are filled, an expiration before the
		// effective date reverts the edited cell to its old value and reselects it. Equal dates
		// pass, because before returns false for them.
		if(col == 3 || col == 4)
		{
			String sex = table.getIDValueAt(row, 4);
			String seff = table.getIDValueAt(row,3);
			if(!sex.equals("") && !seff.equals(""))
			{
				Date dex = ToolsDateTime.convertDateEclipseToJava(sex);
				Date deff = ToolsDateTime.convertDateEclipseToJava(seff);
				if(dex.before(deff))
				{
					EclipseOptionPane.showErrorMessage( "date_err", this, "Expire date must be after effective date" );
					String old_date = e.getOldID(); 
					table.setValueAtAbsolute(old_date, row, col);
					table.selectCellAt( row, col );
				}
			}
		}
		// The validator strips the '/' or '!' prefix, so it is put back on the stored ID and the
		// display becomes convertDesc's text. The type used is whatever the last validate call
		// recorded, and product entries are left as they were validated.
		if( col == 0)
		{
			String s = table.getIDValueAt(row, col);
			if(val.getValidationType() == MiscellaneousValidation.PRICE_LINE)
			{
				table.setIDValueAt("/"+s, row, col, false);
				table.setDisplayValueAt(convertDesc( "/"+s ), row, col, false);
			}
			else if(val.getValidationType() == MiscellaneousValidation.GROUP)
			{
				table.setIDValueAt("!"+s, row, col, false);
				table.setDisplayValueAt(convertDesc( "!"+s ), row, col, false);
			}
		}
	}
	/**
	 * Only DELETE events set the flag here; cell edits are already flagged by inputValueChanged.
	 */
	public void tableChanged(TableModelEvent e)
	{
		int type = e.getType();
		if(type == TableModelEvent.DELETE)
		changed_flag = true;
	}

	/**
	 * Chooses the lookup for each entry by its first character: '/' uses PRICE.LINE, '!' uses
	 * F:PRICE-GRP, and anything else uses the product verification. For a prefixed entry, the
	 * prefix is removed and the rest upper-cased before the base validation runs. The kind is kept
	 * in val_type for the enclosing form to read.
	 */
	public class MiscellaneousValidation extends Validation
	{
    	static final int PRICE_LINE = 1;
		static final int PRODUCT = 2;
		static final int GROUP = 3;
		/**
		 * Stays 0 until the first validate call; while it is 0, inputValueChanged leaves the
		 * column-0 value untouched, just as for PRODUCT.
		 */
		private int val_type = 0;
        public MiscellaneousValidation( String val, String con )
        {
        	super(val, con);
        }
        public void setValidationType( int type )
        {
        	val_type = type;
        }
        public int validate( InputField field, Object word, boolean help, String validation_mode )
        {
			String target = word.toString();
			if(target.startsWith("/"))
			{
				setValidationString("PRICE.LINE");
				conversion = "MCU";
				target = (target.substring(1,target.length())).toUpperCase();
				setValidationType(PRICE_LINE);
			}
			else if(target.startsWith("!"))
			{
				setValidationString("F:PRICE-GRP");
				target = (target.substring(1,target.length())).toUpperCase();
				setValidationType(GROUP);
			}
			else
			{
				setValidationString("S:VERF.PRD.ID");
				conversion = "TPRODUCT;X;1;1";
				setValidationType(PRODUCT);
			}
        	return super.validate(field, target, help, validation_mode);
        }
		public int getValidationType() { return val_type; }
	}

	/**
	 * Returns the constructor's data unless saveData has run, since only saveData replaces
	 * rebate_data.
	 */
	public String getReturnValue()
	{
		return rebate_data.toString();
	}

	/**
	 * With no changes, closing goes ahead. With changes, Yes saves and closes, No closes with the
	 * data unsaved, and any other answer keeps the window open.
	 */
	public boolean windowCloseAllowed()
	{
		if ( changed_flag )
		{
			int i = EclipseOptionPane.showSaveDialog(this);
			if( i == EclipseOptionPane.YES_OPTION )
			{
				saveData();
				changed_flag = false;
				return true;
			}
			if( i == EclipseOptionPane.NO_OPTION )
			{
				return true;
			}
			return false;
		}
		return true;
	}
}
