/*
 * Shows the available quantity at each network warehouse for one branch and product, in a
 * read-only two-column table. The constructor only stores the branch and product id. initContent
 * builds the table and the OK button. frameOpened then sends the stored values to a server
 * subroutine and loads the returned rows into the table, so initContent must run before
 * frameOpened.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Displays the quantity available at each network warehouse
 */
public class InventoryNetworkAvailable extends ContentPane implements ActionListener {
	
	private EclipseTable table;
	private String prod_id;
	private String branch;
	private EButton ok; // OK button
	
	/**
	 * The branch comes first, then the product id.
	 */
	public InventoryNetworkAvailable(String br, String pid) {
		prod_id = pid;
		branch = br;
	}
	
	public String getTitle() {
		return "Network Available";
	}
	public void initContent() {
		//Create the table columns
		
        EclipseTableColumn [] cols = new EclipseTableColumn [2];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Warehouse Number", false, 20);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Available", false, 20);        
        
        table = new EclipseTable(cols,false,false);
        
		table.setVisibleRowCount(5);   //set the visible row count
		table.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));		
		setLayout(new BorderLayout(0,5));				
		ok = new EButton("" ,"OK");
		ok.setMnemonic(KeyEvent.VK_O);
		
		JPanel okpane = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		okpane.add(ok);
		ok.addActionListener(this);        
        
        
        add(table.getScrollContainer(),BorderLayout.CENTER);
        add(okpane, BorderLayout.SOUTH);        

	}
	public String getReturnValue() {
		return "";
	}

	public void actionPerformed(ActionEvent e) {
		// Only the "OK" action command is handled; any other command is ignored.
		if (e.getActionCommand().equals("OK")) {
			closeWindow();
		}//OK
	}//actionPerformed	

	//Called when the frame is opened.
	public void frameOpened(EclipseFrameEvent e) {
		String error = "";
		EDynArray data = new EDynArray("");
		try {
			// The subroutine has four argument slots: 0 is the branch and 1 the product id going
			// in, while 2 is an error message and 3 the warehouse rows read back after call().
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.INV.INQ.NET.AVAIL",4);

			sub.setArg(0,branch);
			sub.setArg(1,prod_id);
			sub.call();
			error = sub.getArg(2);
			data = new EDynArray(sub.getArg(3));
		} catch (Exception ex) {
			String msg = "An error has occurred, please try the action again.";
			String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,ex);
			LOGGER.error(msg,ex,addlInfo);
		}
		// A non-empty error closes the window, but execution continues, so setData still runs
		// afterwards.
		if (!error.equals("")) {
			EclipseOptionPane.showErrorMessage("frameOpened",this,error);
			closeWindow();
		}
		table.setData(data);
		ok.requestFocus();
		ok.setSelected(true);
		
	}

	private static final String CLASS_NAME = InventoryNetworkAvailable.class.
			getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);	
}
