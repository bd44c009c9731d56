/*
 * Swing pane that lists credit card orders from the server for review, lets the user approve or
 * delete them, and shows each order's authorization message. initContent builds the fields, table,
 * menus and status bar, and it must run before any other method because it creates every component
 * they use. Menu items, table popup items and the Update button all send their labels to
 * actionPerformed, which routes them to getData, approveItems, deleteItems or editItem. sv_line is
 * shared state: it holds the row to reselect after getData reloads the table.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 

  The "Credit Card Review" queue is for auto authorizing more than one credit card in a single transaction.
*/

public class CreditCardReviewQueue extends ContentPane
implements ActionListener
{
	/**
	 * Branch and status filter values become the first two arguments of CCARD.REVIEW.GET.DATA.
	 */
	protected BranchInputField branch_input;
	protected InputField select_input;
	protected EclipseTable table;
	/**
	 * Shows the "MSGS" data stored for the selected row; setAuthMessage fills it.
	 */
	protected JLabel auth_message;
	/**
	 * Shows progress text while approveItems runs; it is cleared only when the approval completes
	 * without an exception.
	 */
	private JLabel info_label;
	private JLabel server_time_zone;

	public void actionPerformed(ActionEvent ev)
	{
		// Commands are matched by exact label, so renaming a menu or popup item here or in
		// initContent breaks its action unless both places change together.
		String cmd = ev.getActionCommand();

		if(cmd.equals("Exit"))
		{
			closeWindow();  //Parent class method
		}
		else if(cmd.equals("Update"))
		{
			// Setting -1 makes getData reset the selection to row 0 instead of keeping the current
			// row.
			sv_line = -1;
			getData();
		}
		else if(cmd.equals("View Order"))
		{
			editItem(true);
		}
		else if(cmd.equals("Edit Order"))
		{
			editItem(false);
		}
		else if(cmd.equals("Approve Item"))
		{
			approveItems(false, false);
		}
		else if(cmd.equals("Approve All Selected Items"))
		{
			approveItems(true,false);
		}
		else if(cmd.equals("Approve All Declined Items"))
		{
			approveItems(false,true);
		}
		else if(cmd.equals("Delete Item"))
		{
			deleteItems(false,false);
		}
		else if(cmd.equals("Delete All Items"))
		{
			deleteItems(true,false);
		}
		else if(cmd.equals("Delete All Selected Items"))
		{
			deleteItems(false,true);
		}
	}

	/**
	 * The flags choose the rows: del_all takes every row, neither flag takes only the selected
	 * row, and selected_only takes rows whose Approve checkbox is ticked. When both flags are set,
	 * del_all wins.
	 */
	protected void deleteItems(boolean del_all,boolean selected_only)
	{
		EDynArray items = new EDynArray();

		if(del_all)
		{
			int ct = table.getRowCount();
			for(int i=0;i<ct;i++)
			{
				// Column 1 holds the order ID that the server subroutine receives.
				items.set(-1,table.getIDValueAt(i,1));
			}
		}
		else if (!selected_only)
		{
			int row = table.getSelectedRow();
			// With no selected row, the method returns without calling the server.
			if(row < 0) return;
			items.set(1,table.getIDValueAt(row,1));
		}
		else if (selected_only)
		{
			int ct = table.getRowCount();
			for(int i=0;i<ct;i++)
			{
				// Column 0 is the Approve checkbox column, read as a boolean.
				if (Tools.uniBoolean(table.getIDValueAt(i,0)))
				{
					items.set(-1,table.getIDValueAt(i,1));
				}
			}
		}

		// An empty item list means no row qualified, so the server call and the refresh are
		// skipped.
		if (items.toString().equals("")) return;

		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("CCARD.REVIEW.DEL.ITEMS",1);
			sbr.setArg(0,items);
			sbr.call();
			// The selected row index is saved before the reload. Example: with 5 rows and row 4
			// selected, deleting it leaves 4 rows, so the check in getData finds 4 not greater
			// than 4 and selects nothing.
			sv_line = table.getSelectedRow();
			getData();
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling CCARD.REVIEW.DEL.ITEMS.";
			String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
			LOGGER.error(msg, e,addlInfo);
		}
	}


	/**
	 * declined_items takes rows whose Status column reads "Declined", all_flagged_items takes
	 * ticked rows, and neither flag takes only the selected row. When both flags are set,
	 * declined_items wins.
	 */
	protected void approveItems(boolean all_flagged_items,boolean declined_items)
	{
		EDynArray items = null;
		items = new EDynArray();
		int ct = table.getRowCount();

		if (declined_items)
		{
			for(int i=0;i<ct;i++)
			{
				// Column 6 is Status, and the match is against the exact string "Declined".
				if (table.getIDValueAt(i,6).equals("Declined"))
					items.set(-1, table.getIDValueAt(i,1));
			}
		}
		else if(all_flagged_items)
		{
			for(int i=0;i<ct;i++)
			{
				if (Tools.uniBoolean(table.getIDValueAt(i,0)))
					items.set(-1, table.getIDValueAt(i,1));
			}
		}
		else
		{
			int row = table.getSelectedRow();
			if(row < 0) return;
			items.set(1,table.getIDValueAt(row,1));
		}

		try
		{
			info_label.setText("Sending Information ... ");

			EclipseSubroutine sbr = new EclipseSubroutine("CCARD.REVIEW.APPROVE.ITEM",2);
			sbr.setArg(0,items);
			sbr.call();

			// Argument slot 1 returns the server's authorization responses, one for each element
			// of the array.
			EDynArray msgs = new EDynArray(sbr.getArg(1));

			// The num controls the loop
			int mct = msgs.dcount();

			info_label.setText ("Receiving Responses ...");

			// Elements are numbered from 1 to dcount. Each one opens its own modal dialog, so the
			// refresh waits until every dialog is dismissed.
			for(int i=1;i<=mct;i++)
			{
				EclipseOptionPane.showConfirmDialog("approveItems",this,msgs.toString(i),
					"Authorization Message",EclipseOptionPane.OK_OPTION,EclipseOptionPane.INFORMATION_MESSAGE);
			}

			info_label.setText("Refreshing Information ... ");

			sv_line = table.getSelectedRow();
			getData();

			info_label.setText("");
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling CCARD.REVIEW.APPROVE.ITEM.";
			String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
			LOGGER.error(msg, e,addlInfo);
		}
	}

  	/**
  	 * Opens the order ID from column 1 of the selected row, in read-only form when view_only is
  	 * true.
  	 */
  	protected void editItem(boolean view_only)
	{
		int row = table.getSelectedRow();
		if(row < 0) return;

		String oid = table.getDisplayValueAt(row,1);

		Tools.viewEditString (this, oid, view_only );
	}


	protected void setAuthMessage()
	{
		// Guards calls made before initContent has created the table.
		if(table == null) return;
		int row = table.getSelectedRow();
		if(row < 0) return;

		EDynArray msg = table.getAdditionalData("MSGS",row);
		// A row with no stored messages clears the label instead of leaving the previous row's
		// text.
		if (msg == null) msg = new EDynArray();
		auth_message.setText(msg.toString());
	}

	protected void getData()
	{
		try
		{
			// The argument count of 5 matches slots 0 to 4: branch and status go in, and the data,
			// messages and server time zone come back.
			EclipseSubroutine sbr = new EclipseSubroutine("CCARD.REVIEW.GET.DATA",5);
			sbr.setArg(0,branch_input.getID());
			sbr.setArg(1,select_input.getID());
			sbr.call();
			EDynArray data = new EDynArray(sbr.getArg(2));

			EDynArray msgs = new EDynArray(sbr.getArg(3));
			String time_zone = sbr.getArg(4);
			server_time_zone.setText(time_zone);

			table.clearTable();

			auth_message.setText("");
			// Each row's messages are attached under the key "MSGS", which setAuthMessage reads
			// back.
			table.setData(data,true,"MSGS",msgs);

			if(sv_line < 0) sv_line = 0;

			// The saved row is reselected only if it still exists after the reload; otherwise
			// nothing is selected.
			if(table.getRowCount() > sv_line)
			{
				table.selectCellAt(sv_line,1);
			}
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling CCARD.REVIEW.GET.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
			LOGGER.error(msg, e,addlInfo);
		}
	}

	public boolean hasExternalMenus() { return true; }

	public Component[] getExternalMenus()
	{
		// The menu labels must match the strings tested in actionPerformed.
		EMenu[] menus = new EMenu[3];

		menus[0] = new EMenu("File",'F');
		menus[0].setParentPane(this);
    	menus[0].addItem("Delete Item",KeyEvent.VK_I,0, this);
    	menus[0].addItem("Delete All Selected Items",KeyEvent.VK_S,0, this);
    	menus[0].addItem("Delete All Items",KeyEvent.VK_D,0, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

    	menus[1] = new EMenu("Inquiry",'Q',this,this);
    	menus[1].addItem("View Order",KeyEvent.VK_V,KeyEvent.VK_W, this);
    	menus[1].addItem("Edit Order",KeyEvent.VK_E,KeyEvent.VK_E, this);
		menus[1].addSeparator();

    	menus[2] = new EMenu("Approve",'A',this,this);
    	menus[2].addItem("Approve Item",KeyEvent.VK_I,0, this);
    	menus[2].addItem("Approve All Selected Items",KeyEvent.VK_A,0, this);
    	menus[2].addItem("Approve All Declined Items",KeyEvent.VK_D,0, this);

		return menus;
	}


	public void initContent()
	{
		auth_message = new JLabel();
		auth_message.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		branch_input = new BranchInputField("branch_inp",10,true,false);
		branch_input.setAsInitialIDField(true);

		// The status filter starts at All and is passed to the server on each refresh.
		select_input = new InputField("SELECT",new DataValidation(",All,Authorized,Declined,Failed"),20,true);
		select_input.setValue("All");
		select_input.setPreferredWidth(10);

		// Later code depends on these column positions: index 0 is the checkbox, 1 is the order ID
		// and 6 is the status.
		EclipseTableColumn[] cols = new EclipseTableColumn[8];
		cols[0] = com.obnedor.table.TableColumnFactory.createCheckBoxColumn("Approve",true,10);
		cols[1] = com.obnedor.table.TableColumnFactory.createReadOnlyColumn("Order",false,15);
		cols[2] = com.obnedor.table.TableColumnFactory.createReadOnlyColumn("Customer",false,30);
		cols[3] = com.obnedor.table.TableColumnFactory.createDateColumn("Date",false,10);
		cols[4] = com.obnedor.table.TableColumnFactory.createReadOnlyColumn("Time",false,12);
		cols[5] = com.obnedor.table.TableColumnFactory.createReadOnlyColumn("Auth Method",false,14);
		cols[6] = com.obnedor.table.TableColumnFactory.createReadOnlyColumn("Status",false,12);
		cols[7] = com.obnedor.table.TableColumnFactory.createNumberColumn("Amount",2,2,false,15);

		table = new EclipseTable(cols,false);
		table.addPopupItem("View Order",this,true);
		table.addPopupItem("Edit Order",this);
		table.addPopupSeparator();
		table.addPopupItem("Approve Item",this);
		table.addPopupItem("Approve All Selected Items",this);
		table.addPopupItem("Approve All Declined Items",this);
		table.addPopupSeparator();
		table.addPopupItem("Delete Item",this);
		table.addPopupItem("Delete All Selected Items",this);
		table.addPopupItem("Delete All Items",this);
		table.setHelpID("creditTable");

		setLayout(new BorderLayout());

		EButton update = new EButton("update_btn","Update");
		update.setMnemonic('p');
		update.addActionListener(this);

		JLabel branch = new JLabel("Branch");
		branch.setDisplayedMnemonic('B');
		branch.setLabelFor(branch_input);

		JPanel top = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

	        gc.weightx = 0.0;
		gc.gridx = 0;
		gc.insets = new Insets(2,5,2,0);
		top.add(branch,gc);

		gc.gridx = 1;
		gc.weightx = 0.5;
		top.add(branch_input,gc);

		gc.gridx = 2;
		gc.gridwidth = 1;
	        gc.weightx = 0;
		top.add(new JLabel("Status"),gc);

		gc.gridx = 3;
	    	gc.weightx = 0.3;
		top.add(select_input,gc);

		gc.gridx = 4;
	        gc.weightx = 0;
	    	gc.anchor  = GridBagConstraints.CENTER;
		top.add(update,gc);

		EclipseStatusBar sbar = new EclipseStatusBar();
		
		info_label = new JLabel();
		info_label.setForeground(Color.red);
	
		server_time_zone = new JLabel();
		server_time_zone.setForeground(UIManager.getColor("EclipseLabelValueColor"));
	
		sbar.add(info_label,0.4);
		sbar.add("Server Time Zone : ",server_time_zone,0.4);
		sbar.add(table.getLineInfoComponent(),0.25);
		
		JPanel pp = new JPanel(new BorderLayout());
		pp.add(top,BorderLayout.NORTH);
		pp.add(table.getScrollContainer(),BorderLayout.CENTER);

		InputPanel p = new InputPanel();
		p.add("Authorization Message : ",auth_message);
		p.setBorder(BorderFactory.createTitledBorder(""));
		pp.add(p,BorderLayout.SOUTH);

		add(sbar,BorderLayout.SOUTH);
		add(pp,BorderLayout.CENTER);

		// Only the Approve checkbox column can be edited. Each editability check also refreshes
		// the authorization message.
		table.setEditabilityVerifier(new EditabilityVerifier()
		{
			public boolean verifyEditability(int row, int col)
			{
				setAuthMessage();
				if(col == 0)  return true;
				else return false;
			}
		});

		// Every selection change updates the authorization message for the newly selected row.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{			
			public void valueChanged(ListSelectionEvent e)
			{
				setAuthMessage();
			}
		});

		setTitle("Credit Card Review Queue");
	}

	/**
	 * -1 means no saved row; getData treats it as 0.
	 */
	private int sv_line = -1;

	private static final String CLASS_NAME = CreditCardReviewQueue.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
