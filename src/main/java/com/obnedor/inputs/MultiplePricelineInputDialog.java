/*
 * Lets the user build an ordered list of line codes in a two-column editable table, labelled
 * "Price" or "Buy" depending on bline_mode. On first display, a host subroutine supplies the valid
 * codes and their descriptions, which feed the column validations and fill in descriptions for
 * edited rows. initContent must run before initDisplay, because getIDs writes into the validations
 * that initContent creates. A move takes two steps: the "Move" popup command records the source
 * row in moveflag and the fromrow fields, and a later selection change or command uses them. On
 * close, the current code list is compared with the initial one to decide the return value.
 */
package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MultiplePricelineInputDialog extends ContentPane 
	implements ActionListener, ListSelectionListener, TableInputChangeListener 
{
	

	public MultiplePricelineInputDialog()
	{
		this(null, false);
	}

	public MultiplePricelineInputDialog(boolean buy_line_mode)
	{
		this(null, buy_line_mode);
	}


	public MultiplePricelineInputDialog(EDynArray data)
	{
		this(data, false);
	}


	/**
	 * The other constructors delegate here; a null data argument becomes an empty EDynArray, so
	 * later calls such as init_ids.toString() in windowCloseAllowed always have an object.
	 */
	public MultiplePricelineInputDialog(EDynArray data, boolean buy_line_mode)
	{
		init_ids = data;
		bline_mode = buy_line_mode;

		if(init_ids == null)
		{
			init_ids = new EDynArray();
		}
	}

	
	/**
	 * Only edits to column 0 are checked; edits to other columns just mark the dialog changed. For
	 * example, with rows "A" and "B", typing "A" into the second row matches row index 0, restores
	 * that row's old ID and reports "Already exists at row 1".
	 */
	public void inputValueChanged(TableInputChangeEvent e)
	{
		int r = e.getRow();
		int c = e.getColumn();
		ok_to_set = true;

		if(c == 0)
		{
			// Revert the edit if the code is blank or already present in another row
			for (int i = 0; i < pricetable.getRowCount(); i++)
			{
				if (i != r) 
				{
            		if (pricetable.getDisplayValueAt(r, c).equals((pricetable.getDisplayValueAt(i, 0)))
						|| e.getNewID().equals(""))
					{
						pricetable.setValueAtAbsolute(e.getOldID(), r, 0, false);
						// A blank entry is reverted silently; only a duplicate shows a message.
						if (!e.getNewID().equals("")) {
							EclipseOptionPane.showErrorMessage("inputValueChanged",
							  this, "Already exists at row " + (i + 1),"Error");
						}
						ok_to_set = false;
						break;                       
					}
				}
			}

			if(ok_to_set)
			{
				// The position found in ids picks the description at the same position in
				// descriptors, since getIDs fills both lists in the same order.
				int x = Tools.locate(e.getNewID(), ids, 1, 0);
				pricetable.setDisplayValueAt(descriptors.get(1, x), r, 1, false);
			}
		}

		// Set for every edit, including one that was just reverted.
		changed = true;
	}


	/**
	 * Uses the same null-to-empty rule as the constructor; the new data is only shown at the next
	 * initDisplay.
	 */
	public void setInitialData(EDynArray data)
	{
		init_ids = data;

		if(init_ids == null)
		{
			init_ids = new EDynArray();
		}
	}


	public void frameOpened(EclipseFrameEvent ev)
	{
		initDisplay();
	}


	private void getIDs()
	{
		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PHYS.PLINE.GET.IDS", 3);
			// Argument 2 is "1" in buy-line mode and blank otherwise; the subroutine returns the
			// codes in argument 0 and their descriptions in argument 1.
			sbr.setArg(2, bline_mode ? "1" : "");
			sbr.call();

			String temp = sbr.getArg(0);
			ids = new EDynArray(temp);
			descriptors = new EDynArray(sbr.getArg(1));
			full_description = new EDynArray();

			for(int i = 1;i <= ids.dcount(1);i++)
			{
				// Joins each code with its description, e.g. code "A1" and description "Widgets"
				// give "A1 -- Widgets".
				full_description.set(1, i, ids.get(1, i).toString() + " -- " +
					descriptors.get(1, i));
			}

			price_validation.setDataList(ids);
			desc_validation.setDataList(full_description);
		}
		catch(Exception e)
		{
			String msg = "Error encountered while calling JAVA.PHYS.PLINE.GET.IDS.";
			// Failures are shown to the user and logged rather than thrown, so the dialog stays
			// open.
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}


	/**
	 * Replaces the table rows with every known code and its description, in the order the host
	 * returned them; used for an empty initial list and for "Recall All".
	 */
	private void redisplayAll()
	{
		EDynArray table_data = new EDynArray();

		int ct = ids.dcount(1);
		String tmp = "";
		String desc = "";

		// Each row holds code and description separated by a value mark
		for(int i = 1;i <= ct;i++)
		{
			tmp = ids.toString(1, i);
			desc = descriptors.toString(1, i);
			table_data.set(-1, tmp + "\u00fd" + desc);
		}

		pricetable.setData(table_data);
	}


	public void initDisplay()
	{
		// ids stays non-null after a successful fetch, so the host is queried only once per dialog
		// instance.
		if(ids == null)
		{
			getIDs();
		}

		EDynArray table_data = new EDynArray();
		EDynArray tmp_data = new EDynArray();

		// With no initial selection and suppress_display false, every known code is shown instead;
		// with suppress_display true, the loop below runs over the empty list and leaves the table
		// empty.
		if((init_ids.equals("")) && (!suppress_display))
		{
			redisplayAll();
			return;
		}

		tmp_data.setValue(init_ids);

		int ct = tmp_data.dcount(1);
		String tmp = "";
		String desc = "";

		for(int i = 1;i <= ct;i++)
		{
			tmp = tmp_data.toString(1, i);
			int x = Tools.locate(tmp, ids, 1, 0);

			// A positive locate result means the code is known; unknown initial codes are dropped,
			// e.g. an initial list "A", "Z" where only "A" is known yields one row.
			if(x > 0)
			{
				desc = descriptors.toString(1, x);
				table_data.set(-1, tmp + "\u00fd" + desc);
			}
		}


		EDynArray tdata = table_data;
		tmp_data = null;
		table_data = null;
		pricetable.setData(tdata);
	}

	
	public void initContent() 
	{
		String mode = "Price";
		
		if (bline_mode)
		{
			mode = "Buy";
		}

		JPanel content = new JPanel(new BorderLayout(0,5));
		content.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
		
		EclipseTableColumn[] tablecolumns = new EclipseTableColumn[2];
		
		price_validation = new DataValidation();
		desc_validation = new DataValidation();
		
		// Both columns get their allowed values later, from getIDs, through these validation
		// objects.
		tablecolumns[0] = TableColumnFactory.createInputTableColumn(
			mode + " Line Code", price_validation, 20, true, false, 
			true, 15);
		tablecolumns[1] = TableColumnFactory.createInputTableColumn(
			mode + " Line Description", desc_validation, 20, true, false, 
			true, 25);

		pricetable = new EclipseTable(tablecolumns);
		// Registering this as the selection listener is what lets valueChanged complete a pending
		// Move.
		pricetable.getSelectionModel().addListSelectionListener(this);	 
		pricetable.addTableInputChangeListener(this);
		addViewOnlyComponent(pricetable);
		
		EMenuItem[] move_menu = new EMenuItem[1];
		move_menu[0] = new EMenuItem("Move");
		move_menu[0].setParentPane(this);
		move_menu[0].addActionListener(this);
		
		pricetable.setPopupMenuItems(move_menu);
		
		content.add(pricetable.getScrollContainer(), BorderLayout.CENTER);

		add(content);
		pack();
		setTitle(mode + " Line Selection");
	}

	
	/**
	 * Collects the non-blank column 0 values of rows 1 through ct - 1 into one list, in table
	 * order.
	 */
	public String getIDList()
	{
		EDynArray data = pricetable.getData();
		EDynArray temp = new EDynArray();

		int ct = data.dcount();

		for(int i = 1;i < ct;i++)
		{
			String y = data.toString(i, 1, 1);

			if(!y.equals(""))
			{
				temp.set(1, -1, y);
			}
		}

		return temp.toString();
	}


	public boolean hasExternalMenus()
	{
		return true;
	}


	public Component[] getExternalMenus()
	{
		EMenu[] menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F');
		menu[0].setParentPane(this);
		// actionPerformed compares the command string against these same labels.
		menu[0].addItem("Save and Close", KeyEvent.VK_S, 0, this, true, false);
		menu[0].addItem("Save List", KeyEvent.VK_L, 0, this, true, false);
		menu[0].addSeparator();
		menu[0].addItem("Recall", KeyEvent.VK_R, 0, this, true, false);
		menu[0].addItem("Recall All", KeyEvent.VK_A, 0, this, true, false);
		menu[0].addItem("Clear", KeyEvent.VK_C, 0, this, true, false);
		menu[0].addSeparator();
		menu[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

		return menu;
	}


  	public void valueChanged(ListSelectionEvent e)
  	{
	  	// The flag is cleared first so that selection events fired by the delete and insert below
	  	// do not start another move.
	  	if(!e.getValueIsAdjusting() && moveflag)
	  	{
		  	moveflag = false;
		  	int torow = pricetable.getSelectedRow();

		  	// The source row is deleted only when both rows lie before the last row; the saved
		  	// code and description are then written into a new row at the target index.
		  	if(fromrow < (pricetable.getRowCount()-1) && torow < (pricetable.getRowCount()-1))
		  	{
			  pricetable.deleteRow(fromrow);
		  	}

		  	pricetable.insertRow(torow);
		  	pricetable.setDisplayValueAt(fromrowid, torow, 0, false);
		  	pricetable.setDisplayValueAt(fromrowdesc, torow, 1, false);
	  	}
  	}


	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		// If a move is pending when any command arrives, a blank row is inserted after the target
		// and the row after the source is removed, and the move ends; this happens only when both
		// rows lie before the last row.
		if(moveflag)
		{
			int torow = pricetable.getSelectedRow();

			if(torow < (pricetable.getRowCount()-1) && fromrow < (pricetable.getRowCount()-1))
			{
				pricetable.insertRow(torow+1);
				pricetable.deleteRow(fromrow+1);
				moveflag = false;
			}
		}
		if(cmd.equals("Save and Close"))
		{
			// RETURN_OK is true here and false for Exit; windowCloseAllowed may overwrite it.
			RETURN_OK = true;
			changed = false;
			closeWindow();
		}
		else if(cmd.equals("Clear"))
		{
			pricetable.clearTable();
			changed = true;
		}


		if(cmd.equals("Move"))
		{
			moveflag = true;
			// Saves the source row's index and both cell values, because the row may be deleted
			// before the values are written back in valueChanged.
			fromrow = pricetable.getSelectedRow();
			fromrowid = pricetable.getDisplayValueAt(fromrow, 0);
			fromrowdesc = pricetable.getDisplayValueAt(fromrow, 1);
			EclipseOptionPane.showMessageDialog("actionPerformed", this,
												"Click on row where line is to be moved.",
												"Message",
												EclipseOptionPane.INFORMATION_MESSAGE);
			changed = true;
		}
		else if(cmd.equals("Save List"))
		{
			saveList();
		}
		else if(cmd.equals("Recall"))
		{
			recallList();
		}
		else if(cmd.equals("Recall All"))
		{
			redisplayAll();
			changed = true;
		}

		if(cmd.equals("Exit"))
		{
			RETURN_OK = false;
			closeWindow();
		}
	}
	
	
	private void recallList()
	{
		RecallPricelineUserList rpll = new RecallPricelineUserList(bline_mode);
		// The ID chosen in the recall dialog is passed to the host together with the mode flag,
		// and the returned list in argument 1 replaces every table row.
		String recall_id = EclipseWindowController.showDialog(this, rpll, true);

		try
		{
			EclipseSubroutine sbr =
				new EclipseSubroutine("JAVA.RECALL.PLINES", 3);
			sbr.setArg(0, recall_id);
			sbr.setArg(2, bline_mode ? "1" : "");
			sbr.call();

			EDynArray plines = new EDynArray(sbr.getArg(1));
			changed = true;

			pricetable.setData(plines);
		}
		catch(Exception e)
		{
			String msg = "Error encountered while calling JAVA.RECALL.PLINES.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	
	private void saveList()
	{
		// The entered ID is trimmed and appended to the record key, e.g. "X1" in price mode is
		// written under "PLINES~X1" in WORK.MISC.
		String saveid =
			EclipseOptionPane.showInputDialog("saveList", this, 
			"Please Enter an ID", 15).toString(1, 1, 1).trim();

		EDynArray saveit = pricetable.getData();

		int count = saveit.dcount();

		EDynArray temp = new EDynArray();

		for(int i = 1;i <= count + 1;i++)
		{
			// Copies the first cell of each row into one list, which becomes the saved record.
			temp.set(1, -1, saveit.get(i, 1, 1));
		}

		EDynArray save_ids = new EDynArray(temp);

		if(bline_mode)
		{
			Tools.writeRecord("WORK.MISC", "BLINES~" + saveid, save_ids);
		}
		else
		{
			Tools.writeRecord("WORK.MISC", "PLINES~" + saveid, save_ids);
		}
	}

	
	public boolean windowCloseAllowed()
	{
		String id_list = getIDList().trim();
		// The default return value is the trimmed initial list, used when the list is unchanged.
		setReturnValue(init_ids.toString().trim());

		if(!id_list.equals(init_ids.toString()))
		{
			// Yes returns the edited list with RETURN_OK true, No returns the initial list with
			// RETURN_OK false, and any other answer keeps the window open.
			int i = EclipseOptionPane.showSaveDialog(this);

			if(i == EclipseOptionPane.YES_OPTION)
			{
				RETURN_OK = true;
				pricetable.clearTable();
				setReturnValue(id_list);
				return true;
			}
			else if(i == EclipseOptionPane.NO_OPTION)
			{
				RETURN_OK = false;
				pricetable.clearTable();
				setReturnValue(init_ids.toString());
				return true;
			}
			else
			{
				return false;
			}
		}

		return true;
	}
	
	
	/**
	 * Set true by "Save and Close" and by answering Yes on close; set false by "Exit" and by
	 * answering No.
	 */
	protected boolean RETURN_OK = true;
	
  	protected boolean moveflag = false;
  	protected boolean ok_to_set = true;

	protected EclipseTable pricetable;
  	protected boolean changed = false;

	protected EDynArray ids;
	protected EDynArray descriptors;
	protected EDynArray full_description;
	/**
	 * Never null after construction or setInitialData.
	 */
	protected EDynArray init_ids;

	protected DataValidation price_validation;
	protected DataValidation desc_validation;
	protected boolean suppress_display = false;

  	/**
  	 * Captured by the "Move" command together with fromrowid and fromrowdesc, and read when the
  	 * move completes.
  	 */
  	protected int fromrow;
	private String fromrowid;
	private String fromrowdesc;
  
  	protected boolean bline_mode;

	public static final int OK_OPTION = 3;
	public static final int CANCEL_OPTION = 0;
	
	
	private static final String CLASS_NAME = MultiplePricelineInputDialog.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);	
	

}
