/*
 * Loads surplus stock that could be transferred between branches, lets the user edit transfer
 * quantities in a table with several views, and turns those quantities into transfer orders
 * through host subroutines. initContent builds the inputs, the table and then the status bar;
 * frameOpened then checks the default mode and calls setDefaults, which fills the inputs and calls
 * loadData once from branch, buy line and to branch are all set. Table edits are checked against
 * the surplus column and set xferQtyChange, which windowCloseAllowed uses to warn before closing.
 * createOrders groups nonzero quantities by from/to pair, picks a new or an open transfer for each
 * pair, calls the create subroutine and opens Order Entry for each returned order.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.NaturalSortCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JPanel;

public class TransferSurplusQueue
extends ContentPane
implements ActionListener, TableInputChangeListener
{

	/**
	 * Mode codes sent as the fourth argument of the load subroutine; createTopPanel lists them, in
	 * this order, as the valid IDs of mode_input.
	 */
	public static final String mode_all = "1";
	public static final String mode_position_to_buy = "2";
	public static final String mode_short_buy = "3"; 
	
	/**
	 * Defaults applied by setDefaults; to branches and buy lines come from the constructor, and
	 * from branches are replaced in frameOpened with the user's authorized branches.
	 */
	private EDynArray default_to_branches;
	private EDynArray default_from_branches;
	private EDynArray default_buy_lines;
	private String default_mode;

	/**
	 * Parallel lists built in createTopPanel, where position n of mode_ids is shown as position n
	 * of mode_disps; both stay null until createTopPanel runs, so frameOpened depends on
	 * initContent having run.
	 */
	private EDynArray mode_ids;
	private EDynArray mode_disps;

	protected BranchInputField  from_input;
	protected BranchInputField  to_input;
	protected InputField  		buyline_input;
	protected InputField  		mode_input;
	protected EclipseTable   	table;
	/**
	 * Tracks the active table view; the switch statements read transfer column 7 for view 0, 9 for
	 * view 1 and 11 for -2.
	 */
	private DefaultViewManager view_mgr;


	/**
	 * Constructor for TransferSurplusQueue using empty defaults and the position to buy mode.
	 */
	public TransferSurplusQueue() 
	{
		this(new EDynArray(), new EDynArray(), mode_position_to_buy);
	}
	
	/**
	 * Constructor for TransferSurplusQueue.
	 * @param to_branches - default to branches to select
	 * @param buy_lines - buy lines to select, may be empty to select all
	 * @param mode - type of transfers to load (i.e. PTB, Short Of Stock etc)
	 */
	public TransferSurplusQueue(EDynArray to_branches, EDynArray buy_lines, String mode) 
	{
		default_to_branches  = new EDynArray(to_branches);
		default_buy_lines    = new EDynArray(buy_lines);
		//can only default 1 mode at a time
		default_mode         = mode;      
		
		// A non-empty default buy line list clears checkBuyLine, which loadData passes to the
		// host; field initializers run before this body, so the false set here is kept until the
		// buy line field is edited.
		if(!default_buy_lines.equals(""))
		{
			checkBuyLine = false;		
		}
		
		
	}


	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) 
	{
		// Commands match the labels of the menu items, popup items and the Update button; an
		// unmatched command does nothing.
		String cmd = ev.getActionCommand();		
		
		if(cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if(cmd.equals("Update"))
		{
			loadData();
		}
		else if(cmd.equals("Inventory Inquiry"))
		{
			viewInventoryInquiry();
		}
		else if(cmd.equals("Create Transfer"))
		{
			createNewOrder();
		}
		else if (cmd.equals("Add To Transfer"))
		{
			addToOrder();
		}
		else if (cmd.equals("Network"))
		{
			showNetworkQuantities();
		}
	}

	/*
	 * Shows network quantities for the selected row and applies the returned transfer quantities.
	 */
	protected void showNetworkQuantities()
	{
		// Does nothing when no row is selected.
		int row = table.getSelectedRow();
		if (row < 0) return;
		// Column 3 holds the from branch, 2 the to branch and the ID of column 0 the part number.
		String fbr = table.getIDValueAt(row,3);
		String tbr = table.getIDValueAt(row,2);
		String pn  = table.getIDValueAt(row,0);
		String tqty = "0";
		// The current quantity is read from the active view's transfer column; any other view
		// sends 0.
		int view = view_mgr.getView();
		switch (view)
		{
			case 0:   //Short View
				tqty = table.getIDValueAt(row,7);
				break;
			case 1:   //Line View
				tqty = table.getIDValueAt(row,9);
				break;
			case -2:  //Pos to Buy (No Merges Exist)
				tqty = table.getIDValueAt(row,11);
				break;
			default:
				tqty = "0";
		}
		//window caller
		String surplus = table.getIDValueAt(row, 5).replace("+", "");
		TransferSurplusNetwork tsn = new TransferSurplusNetwork(fbr, tbr, pn, surplus, tqty);
		// The dialog is modal; an empty result leaves the table untouched.
		String ret_val = EclipseWindowController.showDialog(this, tsn, true);
		
		//update queue with possible new transfer values.
		if(!ret_val.equals(""))
		{
			
			String pdesc = table.getDisplayValueAt(row,0);
			String bline = table.getIDValueAt(row,1);
			String um = table.getIDValueAt(row,4); 
			
			// Each attribute of the result is one branch: value 1 is the to branch and value 3 the
			// new transfer quantity.
			EDynArray data = new EDynArray(ret_val);
			int ct = data.dcount();
			int row_ct = table.getRowCount();
			boolean updated = false; //flag to check if we need to create new row.
			for (int i = 1; i <= ct; i++)
			{
				//already a row for that from/to so just change the transfer amt
				updated = false;
				// Searches for a row with the same from branch, part number and to branch; only
				// the first match is updated.
				for(int j=0;j<row_ct;j++)
				{
					if(table.getIDValueAt(j,3).equals(fbr)&&
						table.getIDValueAt(j,0).equals(pn)&&
							table.getIDValueAt(j,2).equals(data.toString(i, 1)))
								{
									// The quantity is written to the transfer column of the
									// active view.
									table.setValueAtAbsolute(data.toString(i,3), j, view == 1 ? 9 : (view == -2 ? 11 : 7), false);
									updated = true;
									break;
								}
				}
				//no row existing for this from/to so create new row with basic bline and plant info.
				if (!updated)
				{
					// Attribute 1 holds part number and description as two subvalues, followed by
					// buy line, to, from and UM; the quantity goes to attribute 8, 10 or 12, one
					// above the table column because attributes count from 1.
					EDynArray row_data = new EDynArray();
					row_data.set(1, 1, 1, pn);
					row_data.set(1, 1, 2, pdesc);
					row_data.set(1, 2, bline);
					row_data.set(1, 3, data.toString(i,1));//to	
					row_data.set(1, 4, fbr);//from	
				    row_data.set(1, 5, um);
					//put in as the active view's transfer qty
					row_data.set(1, view == 1 ? 10 : (view == -2 ? 12 : 8), data.toString(i, 3));
					// New rows are inserted directly below the selected row.
					table.insertRow(row+1, row_data);
					
				}
				
			}
			
		}
		
	}
	
	
	/**
	 * Groups each row's nonzero transfer quantity under a "from,to" key and returns one attribute
	 * per pair: value 1 is the key, value 2 the lowered part list. Example: rows (from 10, to 20,
	 * A, 5 EA) and (10, 20, B, 3 BX) give key "10,20" with parts A and B and quantities 5 EA and 3
	 * BX.
	 */
	protected EDynArray getOrderQtys()
	{
		EDynArray data = table.getData();
		int view = view_mgr.getView();
		int ct   = data.dcount();
		Hashtable<String, EDynArray> orders = new Hashtable<String, EDynArray>();
		int qty = 0;
		for(int i = 1 ; i <= ct ; i++)
		{	
			// Quantities are read from attribute 8, 10 or 12, the active view's transfer column
			// plus one.
			switch (view)
			{
				
				case 0:   //Short View
					qty = data.toInt(i, 8,1);
					break;
				case 1:   //Line View
					qty = data.toInt(i, 10,1);
					break;
				case -2:  //Pos to Buy (No Merges Exist)
					qty = data.toInt(i, 12,1);
					break;
				default:
					qty = 0;
			}
			
			// Rows with no quantity, and every row in a view the switch does not know, are
			// skipped.
			if (qty == 0)
			{
				continue; //skip this row
			}	
			
			String fbr = data.toString(i, 4,1);
			String tbr = data.toString(i, 3,1);
			String pn = data.toString(i, 1,1);
			String uom = data.toString(i, 5,1);
			String key = fbr + "," + tbr;
			if(orders.get(key)==null)
			{
				// The first part for a pair starts a list with the part number in attribute 1 and
				// the quantity joined to its UM in attribute 2.
				EDynArray pns = new EDynArray(pn+"\u00fe"+qty+"\u00fc"+uom);	
				orders.put(key,pns);
			}
			else
			{
				EDynArray pns = orders.get(key);
				EDynArray qtys = new EDynArray(qty+"\u00fc"+uom);	
				// Later parts for the same pair are appended as new values, so part n and its
				// quantity share position n.
				pns.set(1,-1,pn);
				pns.set(2,-1,qtys);
				orders.put(key, pns);		
			}

		}
		
		EDynArray create_orders = new EDynArray();
		// Hashtable enumeration order is unspecified, so pairs need not follow table order.
		Enumeration keys = orders.keys();
		int oct = 1;
		while(keys.hasMoreElements())
		{
			String key = keys.nextElement()+"";
			create_orders.set(oct, 1, key);
			create_orders.set(oct, 2, orders.get(key).lower(1));
			oct++;
		}

		return create_orders;
	}
	
	
	protected void createNewOrder()
	{
		createOrders(false);
	}
	
	/**
	 * When add_to_existing is true the user picks an open transfer for each from/to pair,
	 * otherwise every pair gets NEW; entry i of open_orders goes with pair i of the grouped
	 * quantities.
	 */
	protected void createOrders(boolean add_to_existing)
	{
		int transferCount = 0;
		try
		{
			EDynArray order_qtys = getOrderQtys();
			// Nothing happens when no row has a transfer quantity.
			if (order_qtys.equals(""))
			{
				return;
			}
			
			EDynArray open_orders = new EDynArray();
			if (add_to_existing)
			{
				//get the open transfers matching the negative and positive sites
				open_orders = selectOpenTransfers(order_qtys);
				// A null result, from a closed pick list or an error, or an empty one cancels
				// creation.
				if (open_orders == null || open_orders.length() == 0)
				{
					return;
				}
			}
			else
			{
				int ct = order_qtys.dcount();
				for (int i = 1; i <= ct; i++)
				{
					open_orders.set(i, "NEW");
				}
			}
	
			//create orders
			EclipseSubroutine sbr = new EclipseSubroutine("XFER.SURPL.CREATE.ORDERS", 4); 
			sbr.setArg(0, getOrderQtys()); //transfer qtys for each position
			sbr.setArg(1, open_orders); // order id's - new or existing
			sbr.call();
			// Argument 2 returns the affected order ids and argument 3 any error messages, one per
			// attribute, each shown in its own dialog.
			EDynArray oids = new EDynArray(sbr.getArg(2));  //order ids affected
			String err = sbr.getArg(3);
			if(!err.equals(""))
			{
				EDynArray errs = new EDynArray(err);
				for(int j=1;j<=errs.dcount();j++)
				{	
					EclipseOptionPane.showErrorMessage("createOrders", this, errs.toString(j));  //error dynarray of messages
				}
			}
			//pop up Order Entry for user to verify that transfers are correct
			transferCount = oids.dcount();
			for (int i=1; i<=transferCount; i++)
			{
				OrderEntry oe = new OrderEntry("T", oids.toString(i));    //Order type, order id              
				EclipseWindowController.showDialog(this, oe, true); //modal
			}
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling XFER.SURPL.CREATE.ORDERS.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		//reset for check on close and reload data after order creation.
		xferQtyChange = false;
		// Only when at least one order was returned are the inputs reset and the table cleared;
		// with restart true, setDefaults does not call loadData.
		if (transferCount > 0)
		{
			//reload data for changes after order creation
			setDefaults(true);
		}

	}

	protected void addToOrder()
	{
		createOrders(true);
	}

	/**
	 * Warns the user if xfer amts have been changed and no orders created.
	 */
	public boolean windowCloseAllowed()
	{
		// Returns false, keeping the window open, unless the user confirms with OK, which also
		// clears the flag.
		if(xferQtyChange)
		{
			int option = EclipseOptionPane.showConfirmDialog("xferConfirmChange",
					this, "You have entered Transfer Quantities and have not " +
					"created a Transfer.  Exit losing changes?");
			
			if (option == EclipseOptionPane.OK_OPTION)
			{
				xferQtyChange = false;
				return true;
			}
			
			return false;		
		}
		else
		{
			return true;
		}	
	}
		

	/**
	 * @param order_qtys unique list of from/to branch's for the user's selection
	 * @return dynarray of order numbers selected by the user
	 */
	protected EDynArray selectOpenTransfers(EDynArray order_qtys)
	{
		// Position i of the result holds NEW or the chosen open transfer id for pair i. Declining
		// a new transfer returns the choices made so far, closing the pick list without a choice
		// returns null, and an exception returns null after logging.
		try
		{
			//for each unique from/to,
			//get open transfers and let user select one, or create a new one

			EDynArray selected_xfers = new EDynArray();

			// One subroutine object is reused for every pair; arguments 2 and 3 return the open
			// transfer ids and their display rows.
			EclipseSubroutine sbr = new EclipseSubroutine("GET.OPEN.XFERS", 4);
			int ct = order_qtys.dcount();
			for (int i = 1; i <= ct; i++)
			{
				// The key is split on its comma, so "10,20" gives from branch 10 and to branch 20.
				String from_br = Tools.field(order_qtys.toString(i, 1), ",", 1);
				String to_br   = Tools.field(order_qtys.toString(i, 1), ",", 2);

				sbr.setArg(0, from_br);
				sbr.setArg(1, to_br);
				sbr.call();
				EDynArray open_xfers     = new EDynArray(sbr.getArg(2));
				EDynArray xfers_display  = new EDynArray(sbr.getArg(3));

				if (open_xfers.equals(""))
				{
					int ret = EclipseOptionPane.showConfirmDialog("selectOpenTransfers", 
					this, "No open transfers exist from branch " + from_br + 
					" to branch " + to_br + ".  Create a new transfer?", "Create New Transfer",
					 EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
					if (ret == EclipseOptionPane.YES_OPTION)
					{    
						selected_xfers.set(i, "NEW");
					}
					else
					{   
						//user stopped order creation, return the selections so far
						return selected_xfers;
					}
				}
				else
				{
					MenuTableDialog mtd = new MenuTableDialog(this, "Open Transfers From Branch " + from_br + 
					" To Branch " + to_br, xfers_display, open_xfers);
					mtd.setTableSize(300, 100);
					mtd.showDialog();
					String id = mtd.getSelectedID();
					if (id.equals(""))
					{
						//closed window w/o selection, return null
						return null;
					}
					else
					{
						selected_xfers.set(i, id);
					}
				}
			}
			
			return selected_xfers;
		}

		catch (Exception e)
		{
			String msg = "Error encountered while calling GET.OPEN.XFERS.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		
		return null;
	}


	protected void viewInventoryInquiry()
	{
		// Needs a selected row with a part number; the inquiry opens in its own window for that
		// part at the row's to branch.
		int row = table.getSelectedRow();
		if (row < 0)
		{
			return;
		}

		String pn = table.getIDValueAt(row, 0);
		if (pn.equals(""))
		{
			return;
		}
	
		String to_br = table.getIDValueAt(row, 2);
		InventoryInquiry inv_inq = new InventoryInquiry(pn, to_br);
		EclipseWindowController.createWindow(this, inv_inq);
	}

	protected void loadData()
	{
		// From and to branches are required; an empty buy line is passed on unchecked.
		if (from_input.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("loadData(1)", this, "From Branch is required.");  
			from_input.requestFocus(); 
			return;
		}
		else
		if (to_input.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("loadData(2)", this, "To Branch is required.");            
			to_input.requestFocus(); 
			return;
		}
		
		
		try
		{
			String mode = mode_input.getID();
			// An empty mode falls back to position to buy.
			if (mode.equals(""))
			{
				mode = "2";
			}
			
			
											// Pgm                      Args
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.XFER.SURPLUS.QUEUE", 6);
			sbr.setArg(0,from_input.getID());
			sbr.setArg(1,to_input.getID());
			sbr.setArg(2,buyline_input.getID());
			sbr.setArg(3,mode);
			sbr.setArg(5,checkBuyLine); 

			sbr.call();

			EDynArray data = new EDynArray(sbr.getArg(4));
			table.setData(data);
			// After a load with rows the first cell is selected; otherwise the user is told
			// nothing was found.
			if(table.getRowCount() > 0)
			{
				table.selectCellAt(0, 0);
				table.requestFocus();
			}
			else
			{
				EclipseOptionPane.showErrorMessage("loadData(4)", this, "No items found for this buyline.");
			}
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling JAVA.XFER.SURPLUS.QUEUE.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}


	public boolean hasExternalMenus()
	{
		return true;
	}

	/* 
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	public Component[] getExternalMenus()
	{
		// Item labels double as the commands handled by actionPerformed; view_mgr is built in
		// createTable, so the table must exist before the menus are requested.
		EMenu[] menus = new EMenu[3];
		menus[0] = new EMenu("File",'F');		
		menus[0].addItem("Create Transfer",'C',0,this);
		menus[0].addItem("Add To Transfer",'A',0,this);		
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Inquiry",'q');
		menus[1].addItem("Inventory Inquiry", 'I',0, this);
		
		menus[1].addItem("Network", 'N', 0, this);
		
		EMenu view_menu = (EMenu)(view_mgr.getViewMenu("View"));
		view_menu.setMnemonic('V');
		menus[2] = view_menu;
		
		return menus;
	}

	public void initContent()
	{
		// createTable must run before createStatusBar, which takes the table's line-info
		// component.
		this.setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(createTable(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		pack();

		setTitle("Transfer Surplus Queue");
	}

	public void frameOpened(EclipseFrameEvent evt)
	{		
		//make sure default mode is valid
		int mode_code = mode_ids.locate(default_mode, 1, 1);
		if (mode_code == 0)
		{
			//fix bad default parameter 
			default_mode = mode_position_to_buy;
		}
		default_from_branches = new EDynArray();
		// The from-branch default always becomes the user's authorized branches.
		default_from_branches = UserInformation.getField(Initials.AUTH_BRANCHES);
		setDefaults(false);
	}


	protected void setDefaults(boolean restart)
	{
		// mode_code is the 1-based position of the default mode; for "2" it is 2, so the display
		// becomes Position To Buy.
		int mode_code = mode_ids.locate(default_mode, 1, 1);
		mode_input.setID(default_mode);		
		mode_input.setDisplayString(mode_disps.get(1, mode_code).toString()); 

		buyline_input.setValue(default_buy_lines);
		to_input.setSelectedBranches(default_to_branches);
		from_input.setSelectedBranches(default_from_branches);
		table.clearTable();
		// Focus goes to the first empty input in the order from, buy line, to; when all are set, a
		// restart only focuses the from branch, while the first call loads data at once.
		if (from_input.getID().equals(""))
		{
			from_input.requestFocus();  
		}
		else
		if (buyline_input.getID().equals(""))
		{
			buyline_input.requestFocus();
		}
		else
		if (to_input.getID().equals(""))
		{
			to_input.requestFocus();
		}
		else
		if (restart)
		{
			from_input.requestFocus();
		}
		else
		{
			loadData(); //already have minimum values, go ahead and load if from & to br + bline = something
		}

			
	}

	protected JPanel createStatusBar()
	{
		EclipseStatusBar sbar = new EclipseStatusBar();

		sbar.add(table.getLineInfoComponent(), 10, 1.00);

		return sbar;
	}


	protected JPanel createTopPanel()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		from_input = new BranchInputField("from_inp", 15, true, false);
		from_input.setAsInitialIDField(true);

		buyline_input = new InputField("buyline_inp", new Validation("S:VERF.BLNE.ID","MCU"),20, true, "Buy Lines", "");
		to_input       = new BranchInputField("to_inp", 15, true, false); // WITHOUT reload button
		// Separated lists whose positions pair up for DataValidation: code "3" at position 3
		// displays as Short Buy.
		mode_ids       = new EDynArray(mode_all + "\u00fd" + mode_position_to_buy + "\u00fd" + mode_short_buy); 
		mode_disps     = new EDynArray("All" + "\u00fd" + "Position To Buy" + "\u00fd" + "Short Buy");
		DataValidation mode_v = new DataValidation(mode_ids, mode_disps);
		mode_input  = new InputField("mode_inp", mode_v, 20, true);
		
		
		buyline_input.setPreferredWidth(15);
		// Any edit of the buy line sets checkBuyLine back to true for the next load.
		buyline_input.addInputChangeListener( new InputChangeListener()
		{										   
			public void inputValueChanged( InputChangeEvent e )
			{
				checkBuyLine=true;
			}
		}); 
		

		InputPanel lp = new InputPanel();
		lp.add("From Branch", 'r',  from_input);
		lp.add("To Branch",   to_input);

		InputPanel rp = new InputPanel();
		rp.add("Buy Line",    buyline_input);
		rp.add("Mode",        mode_input);

		EButton update = new EButton("update_btn", "Update");
		update.setMnemonic('p');
		update.addActionListener(this);
		JPanel upd = new JPanel(new GridLayout(2, 1));
		upd.add(update);

		panel.add(lp);
		panel.add(rp);
		panel.add(upd);
		
		
		return panel;
	}


	protected Container createTable()
	{
		// Other methods read columns by index: 0 has the part number as ID and description as
		// display, 2 the to branch, 3 the from branch, 4 the UM, 5 the surplus, and 7, 9 and 11
		// the editable transfer quantities.
		EclipseTableColumn[] cols = new EclipseTableColumn[12];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Description", false, 40);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Buy Line",    false, 20);
		cols[2] = TableColumnFactory.createReadOnlyColumn("To Branch",   false, 15);
		cols[3] = TableColumnFactory.createReadOnlyColumn("From Branch", false, 15);
		cols[4] = TableColumnFactory.createReadOnlyColumn("UM",          false,  6);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Surplus",     "RIGHT", "CENTER",-1, -1, -1, 0, new NaturalSortCellComparator());
		cols[6] = TableColumnFactory.createNumberColumn("Short",  0,0, false, 10);
		cols[7] = TableColumnFactory.createNumberColumn("Xfer Qty - Short View", 0,0,  true, 10);
		cols[8] = TableColumnFactory.createNumberColumn("Line"  , 0,0, false, 10);
		cols[9] = TableColumnFactory.createNumberColumn("Xfer Qty - Line View",  0,0,  true, 10);
		//col[10] is not in any view, but must have a col created.
		cols[10] = TableColumnFactory.createReadOnlyColumn("PN", false, 10);
		cols[11] = TableColumnFactory.createNumberColumn("Xfer Qty",  0,0,  true, 10);

		// Only two views are defined; column 11 appears in neither.
		TableView[] views =  new TableView[2];   // Have multiple views for different fields
		views[0]  = new TableView("Short View",  new int[] {0, 1, 2, 3, 4, 5, 6, 7 });
		views[1]  = new TableView("Line View",   new int[] {0, 1, 2, 3, 4, 5, 8, 9 });
		view_mgr = new DefaultViewManager(cols, views, this);
		table = new EclipseTable(view_mgr, false);
		table.setHelpID("transferTable");
		
		EMenuItem[] items = new EMenuItem[4];
		items[0] = new EMenuItem("Create Transfer");	
		items[1] = new EMenuItem("Add To Transfer");
		items[2] = new EMenuItem("Inventory Inquiry");
		items[3] = new EMenuItem("Network");
		
		
		items[0].addActionListener(this);
		items[1].addActionListener(this);
		items[2].addActionListener(this);
		items[3].addActionListener(this);
		items[0].setParentPane(this);
		items[1].setParentPane(this);
		items[2].setParentPane(this);
		items[3].setParentPane(this);
		table.setPopupMenuItems(items);
		// Edits to the editable quantity columns arrive at inputValueChanged.
		table.addTableInputChangeListener(this);
		return table.getScrollContainer();
	}
	
	
	public void inputValueChanged(TableInputChangeEvent evt)
	{	
		// Any edit marks unsaved transfer quantities, even one rejected below.
		xferQtyChange = true; 
		
		int col = evt.getColumn();
		int row = evt.getRow();
		int oldValue = toQty(evt.getOldID());
		int xfertQty = toQty(table.getDisplayValueAt(row, col));
		
		int surplus = new Integer(table.getDisplayValueAt(row, 5).replace("+", ""));
		
		// Example: with surplus +12, an entry of 15 shows the error and restores the previous
		// value, while 12 or less is kept.
		if (xfertQty > surplus){
			EclipseOptionPane.showErrorMessage("xferQtyError", this, "Transfer quantity cannot be greater than " + surplus);
			table.setValueAtAbsolute(Integer.valueOf(oldValue),row, col, false);
			table.selectCellAt(row, col);
		}
		
	}
	/**
	 * Empty text counts as 0; anything else is parsed as an int.
	 */
	private int toQty(String s)
	{
		return s.equals("") ? 0 : new Integer(s);
	}
	private boolean checkBuyLine = true;
	/**
	 * Set by any table edit and cleared after order creation or a confirmed close.
	 */
	private boolean xferQtyChange = false;
	private static final String CLASS_NAME = TransferSurplusQueue.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
