/*
 * Edits, for one customer, how a yearly sales budget is split over twelve months as percentages.
 * Choosing a customer runs display(), which reads the SALES.BUDGET record into a twelve-row table.
 * The row order and the record position of each month come from getMonthList(). saveData()
 * requires the column to total 100.00 and writes each value back as whole hundredths. A changed
 * flag, set by table edits and cleared by save, delete and nextItem, decides whether closing or
 * "Next Item" asks to save first. In view-only mode the table is locked and Save and Delete stay
 * disabled.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;

import javax.swing.JMenuItem;

public class DefaultSalesBudgetMonthlyMaint extends ContentPane implements
		InputChangeListener, TableInputChangeListener	{

	private EclipseTable table;
	private InputField customer_field;
	private EMenu[] menus;
	/**
	 * Set by any table edit, even one that is then rejected, and by display() when it fills in
	 * defaults. Cleared by saveData, delete and nextItem.
	 */
	private boolean changed;
	private String customer_id;
	private boolean v_only;
	private ELabel v_only_label;
	private ELabel cus_id_label;
	/**
	 * Both arrays are filled by getMonthList before createTable runs. monthNames is in table row
	 * order, and monthIndexes maps each row to the record attribute that holds that month's value.
	 */
	private String[] monthNames;
	private int[] monthIndexes;

	public DefaultSalesBudgetMonthlyMaint()	{
		this("", false);
	}
	
	
	public DefaultSalesBudgetMonthlyMaint(String cus, boolean v_only)	{
		
		customer_id = cus;
		this.v_only = v_only;
	}

	
	public boolean hasExternalMenus()
	{
	  return true;
	}

	public Component[] getExternalMenus()
	{
	  // The array is rebuilt on every call, and enableMenus walks it, so this must run before any
	  // enableMenus call.
	  menus = new EMenu[2];
	  
	  menus[0] = new EMenu("File", 'F');
	  menus[0].addItem("Next Item", 'N', KeyEvent.VK_PERIOD , this);
	  menus[0].addSeparator();
	  menus[0].addItem("Save", 'S', 0 , this);
	  menus[0].addItem("Delete", 'T', 0 , this);
	  menus[0].addSeparator();
	  menus[0].addItem("Exit", 'x', 0,  this);
	  
	  menus[1] = new EMenu("Edit", 'E');
	  menus[1].addItem("Detail", 'D', KeyEvent.VK_D , this);
	  
	  return menus;
	}
	
	public void initContent()	{
	
		customer_field = new InputField("customer_inp", new CustomerValidation(),-1, true);
		customer_field.addInputChangeListener(this);
		customer_field.setPreferredWidth(15);
		customer_field.getEditor().addFocusListener(
				new FocusAdapter()	{
					public void focusGained(FocusEvent e){}

					public void focusLost(FocusEvent e){
						//used to handle bad customer id case
						if (!customer_field.isValidating()
							 && customer_field.getID().equals("") )	{
							display();
						}
					}
				});

		InputPanel p = new InputPanel();
		p.add("Customer", 'C', customer_field);
		
		setLayout(new BorderLayout());
		
		// Must come before createTable, which copies monthNames into column 0.
		getMonthList();
		createTable();
		
		add(p, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		
		v_only_label = new ELabel("v_only_lbl");
		v_only_label.setForeground(Color.red);	

		if (v_only)
			v_only_label.setText("View Only");
		
		cus_id_label = new ELabel("cus_id_lbl");
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Customer : ", cus_id_label, 0.6);
		bar.add("", v_only_label, 0.4);
		add(bar, BorderLayout.SOUTH);						
	}


	protected void enableMenus(boolean b) {

		// Exit is never touched. Null items are skipped. In view-only mode Save and Delete are
		// forced off whatever b is, and every other item follows b.
		for (int i = 0; i < menus.length; i++)	{
			int ct = menus[i].getItemCount();
			for (int k = 0; k < ct; k++){
				JMenuItem jmi = menus[i].getItem(k);

				if (v_only && jmi != null 
						&& (jmi.getText().equals("Save") 
								|| jmi.getText().equals("Delete")))	{
					jmi.setEnabled(false);
				}
				else if (jmi != null && !jmi.getText().equals("Exit"))	{
						jmi.setEnabled(b);
				}
			}
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		
		String cmd = e.getActionCommand();
		if (cmd.equals("Save"))	{
			saveData();
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if (cmd.equals("Next Item"))	{
			
			// Goes through the unsaved-changes prompt first, so a cancelled or failed save keeps
			// the current customer on screen.
			if (windowCloseAllowed())
				nextItem();
		}
	
		else if (cmd.equals("Detail"))	{
			detail();	
		}
		else if (cmd.equals("Delete"))	{
			delete();	
		}
		
	}


	protected void detail()	{

		SalesBudgetDetailMaint dmaint = 
				new SalesBudgetDetailMaint(customer_field.getID());
		EclipseWindowController.createWindow(this, dmaint);
	}


	protected void delete()	{
	
		int op = EclipseOptionPane.showConfirmDialog("delete", this, 
						"Are you sure you want to delete this ?", getTitle(), 
											EclipseOptionPane.YES_NO_OPTION );

		if (op ==  EclipseOptionPane.YES_OPTION)	{
			// Runs only after a Yes answer: the customer's SALES.BUDGET key is handed to
			// Tools.updateRecord with empty values and a true flag, and then the form is cleared.
			Tools.updateRecord(this, customer_field.getID() , "" , "", true,  "SALES.BUDGET");	
			changed = false;
			nextItem();
		}

	}



	protected void nextItem()	{

		// Only the percentage column is blanked; the month names in column 0 stay.
		for (int i = 0; i < 12; i++)	{
			table.setValueAtAbsolute("", i, 1, false);
		}

		changed = false;
		customer_field.setValue("");
		customer_field.requestFocus();
		customer_field.resetIDFieldState();
		enableMenus(false);
	}

	/**
   *	@param ev the generated event
	*/
	public void frameOpened(EclipseFrameEvent ev)	{
		
		// With a preset customer, the ENTITY record supplies the display string. If it is missing,
		// the screen beeps and the field is cleared without loading anything.
		if (!customer_id.equals(""))	{
			customer_field.setID(customer_id);
			EDynArray u = 
					Tools.readRecord("ENTITY", customer_id, 1);
			
			if (u == null)	{
				Toolkit.getDefaultToolkit().beep();
				customer_field.setValue("");
				customer_field.requestFocus();
			}
			else	{
					
				customer_field.setDisplayString(u.toString());
				display();
			}
	
		}
		else	{
		
			customer_field.requestFocus();
			enableMenus(false);
			display();	
		}

		// The table is locked only after its content has been loaded.
		if (v_only)	{
			
			table.setEditable(false);
			
		}
	}
	
	public void inputValueChanged(InputChangeEvent e)	{
		display();
	}

	public void inputValueChanged(TableInputChangeEvent e)	{
			changed = true;
			int row = e.getRow();
			int col = e.getColumn();
			
			if (Tools.uniDouble(e.getNewID()) > 100)	{
				EclipseOptionPane.showErrorMessage("inputValueChanged", 
						this, " Value must be less than 100 ", this.getTitle());
				
				table.setValueAtAbsolute(
							e.getOldID()+"\u00fc"+e.getOldDisplayString(), row, col, false);
				table.requestFocus();
				table.selectCellAt(row, col);
			}

	}

	 public void createTable()	{
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		
		cols[0] = TableColumnFactory.createReadOnlyColumn("Month",  
											new
											EclipseButtonRenderer(2), 12,12,12);

		cols[1] = TableColumnFactory.createNumberColumn("Percentage",
										2, 0, true, 12);
		cols[1].setIdentifier("PERC_COL");
		// Both columns are totaled; the month column's total cell shows the text "Totals" instead
		// of a sum.
		cols[0].setIsTotaled(true);
		cols[0].setOverridenTotalValue("Totals");

		
		table = new EclipseTable(cols, false, true, true);
		table.setAutoResizeMode(EclipseTable.AUTO_RESIZE_LAST_COLUMN);		
		cols[1].setIsTotaled(true);
		table.setVisibleRowCount(12);
		table.addTableInputChangeListener(this);
					
		table.setHelpID("monthlyTable");
			// Always adds exactly twelve rows; display, saveData and nextItem all assume row
			// indexes 0 to 11.
			for (int i = 0; i < 12; i++)	{
					table.addRow();
					table.setValueAtAbsolute(monthNames[i], i, 0, false);
				}
	 }


   public String getTitle()	{
		return "Default Sales Budget Monthly Maintenance";
	}
	
	/**
   * initialize the month list
	 */
	protected void getMonthList()	{

		monthNames = new String[12];
		monthIndexes = new int[12];
		
		EDynArray months;
		
		try {
				// Attribute 1 of the BUDGET.SLS.FISCAL control record is passed as argument 0. The
				// subroutine returns the month names in argument 1 and the month numbers in
				// argument 2, each as values of attribute 1.
				EDynArray useFiscalOrder = Tools.readRecord("CONTROL", "BUDGET.SLS.FISCAL", 1);
				EclipseSubroutine eclipseSubroutine = 
								new EclipseSubroutine("UT.GET.MNTH.LIST", 3);
				eclipseSubroutine.setArg(0, useFiscalOrder.toString(1));
				eclipseSubroutine.call();
				months = new EDynArray();
				months.setValue(eclipseSubroutine.getArg(1));
				EDynArray monthNumbers = new EDynArray();
				monthNumbers.setValue(eclipseSubroutine.getArg(2));

				int index = 0;				
				// Blank values are skipped, so the arrays are packed from index 0 in the order the
				// subroutine returned them.
				for ( int i = 1; i <=months.dcount(1); i++ ) {
						String month = months.toString(1, i).trim();
						if (!month.isEmpty())
							monthNames[index++] = month;
				}
				
				index = 0;
				for ( int i = 1; i <=monthNumbers.dcount(1); i++ ) {
						String ind = monthNumbers.toString(1, i).trim();
						if (!ind.isEmpty())
							monthIndexes[index ++] = Integer.parseInt(ind);
				}

				
		} catch ( SessionException ex ) {
				// On a SessionException the error is shown and logged, and the arrays keep
				// whatever was filled before the failure.
				String errMsg = 
						"Could not load month list: " + ex.getMessage();
				EclipseOptionPane.showMessageDialog("GL", null, errMsg,
												getTitle(), EclipseOptionPane.ERROR_MESSAGE);
				LOGGER.error(errMsg);
		}				
	}




   /**
    * Stored values are hundredths of a percent, so 837 shows as 8.37. Row k reads attribute
    * monthIndexes[k-1], not attribute k.
    */
   protected void display()	{

		String customer = customer_field.getID();
		
		if (!customer.equals(""))	{
			NumberFormat formater = NumberFormat.getNumberInstance();
			formater.setMaximumFractionDigits(2);
			formater.setMinimumFractionDigits(2);
					
			EDynArray pers = Tools.readRecord("SALES.BUDGET", customer, 1);
			
			// A customer with no record gets (long)(10000/12) = 833, that is 8.33%, in every
			// month. The screen is also marked changed, so leaving it prompts to save the
			// defaults.
			if (pers == null)	{
				pers = new EDynArray();
					
				for (int i = 1; i <= 12; i++)	{
					double d = 10000.0 / 12.0;
					long l = (long)d;
					pers.set(1, i, ""+l);
					changed = true;
				}
			
			}

			double total = 0.0;
			for (int k = 1; k <= 12; k++)	{
				// If the first eleven rows total less than 100, the last row shows the remainder
				// instead of its stored value. With the defaults, eleven rows total 91.63, so row
				// 12 shows about 8.37 and the column passes saveData's check; twelve 8.33s would
				// total 99.96 and fail it.
				if (k == 12 && total < 100.0)	{
					double d = 100.0 - total;
					table.setValueAtAbsolute(""+d, k-1, 1, false);
				}
				else	{
					double d = Tools.uniDouble(pers.get(1, monthIndexes[k-1]))/100.0;
					table.setValueAtAbsolute(formater.format(d), k-1, 1, false);
				}
				
				total = total + (Tools.uniDouble(pers.get(1, monthIndexes[k-1]))/100.0);
				
			}
				
		}			
			
		// Runs even when no customer is chosen, so the menus end up enabled and the title ends
		// with an empty display string.
		cus_id_label.setText(customer_field.getID());
		enableMenus(true);
		setTitle("Default Sales Budget Monthly Maintenance - " + 
										customer_field.getDisplayString());

	}


	/**
	* called to save entry
	*/
	protected boolean saveData()	{	

		//do validations
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(2);
		format.setMinimumFractionDigits(2);
		
		double total = 0.0;

		// The total is formatted to two decimals before the comparison, so 99.996 shows as
		// "100.00" and passes, while 99.99 fails.
		for (int i = 0; i < 12; i++)	{
			double d = (Tools.uniDouble(table.getIDValueAt(i, 1)));
			total = total + d;
			 			
		}
		
		if (!format.format(total).equals("100.00"))	{
			EclipseOptionPane.showErrorMessage("saveData", this,
					"Total percentage must add up to 100", getTitle());
			
			return false;
		}
		
		EDynArray pers = new EDynArray();
		for (int k = 0; k < 12; k++)	{
			double d = (Tools.uniDouble(table.getIDValueAt(k, 1)));
			// Percentages are stored as whole hundredths, rounded to the nearest one, so 8.37
			// becomes 837. The value goes to the attribute named by monthIndexes, not to position k.
			long l = Math.round(d * 100.0D);			
			pers.set(1, monthIndexes[k], ""+l);
			 			
		}
		// A new record holding only the twelve mapped attributes is written for the current
		// customer ID.
		Tools.writeRecord("SALES.BUDGET", customer_field.getID(), pers, 1);
		
		changed = false;
		return true;
		

	}



	/**
	* Called before the Content Pane is closed. Will allow a callback to a ContentPane 
	* to abort its close if for instance it has unsaved changes. If true is returned the 
	* frame window will be closed soon thereafter.
	*
	* @return boolean True if it is safe to close this window false otherwise
	*/
	public boolean windowCloseAllowed()	{

		// View-only screens always close. Otherwise, with unsaved changes, Yes closes only if
		// saveData passes its total check, No discards the changes, and any other answer keeps the
		// window open.
		if (v_only)	{ return true;}

			if (changed)	{
				int op = EclipseOptionPane.showSaveDialog(this);
				
				if (op == EclipseOptionPane.YES_OPTION)	{
					return saveData();
				}
				else if (op == EclipseOptionPane.NO_OPTION)		{
					return true;
				}				
				else{
					return false;
				}
			}
			else	{
					return true;
			}
	}




	private static final Logger LOGGER = Logger.getLogger(DefaultSalesBudgetMonthlyMaint.class);

}
