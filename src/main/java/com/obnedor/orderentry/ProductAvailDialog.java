/*
 * Shows a modal, read-only pane with the availability of one product number at one stock branch.
 * shouldShowPane calls the AUTO.AVAIL.GET.DATA subroutine and keeps its reply in data, and it
 * reports the pane worth showing only when field 5 of that reply is non-blank. initContent builds
 * the fields and table, and frameOpened then copies data into them. So shouldShowPane must run
 * before the frame opens, and initContent before frameOpened, or the fields stay unfilled or are
 * still null. The Close button reaches closeWindow through actionPerformed.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ProductAvailDialog
	extends ContentPane
{
	/**
	 * Reply of the availability subroutine; it stays null if the call failed or never ran, and
	 * frameOpened treats null as a reason to close at once.
	 */
	private EDynArray data;
	private BranchInputField branch;
	private TextAreaInput desc_field;
	private InputField current_avail;
	private InputField order_qty;
	private EclipseTable table;
	private String pn;
	private String stk_br;
	private String ldid;
	private com.obnedor.files.Ledger ledger;
	private EButton closeButton;
	
	// Constructor
	public ProductAvailDialog(String pn,String stk_br,com.obnedor.files.Ledger ledger,String ldid) {
		this.pn = pn;
		this.stk_br = stk_br;
		this.ledger = ledger;
		this.ldid = ldid;
	}
	
	// Methods
	public void initContent() {
		branch = new BranchInputField("",8,true,true,true);
		branch.setEditable(false);
		
		desc_field = new TextAreaInput("descriptionAreaInput",2,50);
		desc_field.setEditable(false);
		
		current_avail = new InputField("",null,-1,true);
		current_avail.setPreferredWidth(8);
		current_avail.setEditable(false);
		
		order_qty = new InputField("",null,-1,true);
		order_qty.setPreferredWidth(8);
		order_qty.setEditable(false);
		
		// Table
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Branch",false,10);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Available",false,10);
		
		table = new EclipseTable(cols,false);
		table.setGraphEnabled(false);
		table.setVisibleRowCount(6);
		table.setHelpID("productAvailDialogTable");
		
		
		// Row 0 holds branch, current availability and order quantity side by side; row 1 holds
		// the description, which spans two columns with full horizontal weight.
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridy = 0;
		gc.gridx = 0;
		gc.weightx = 0.5;
		gc.gridwidth = 1;
		p.add(createBox("Branch",branch),gc);
		gc.gridx++;
		p.add(createBox("Currently Available",current_avail),gc);
		gc.gridx++;
		p.add(createBox("Order Quantity",order_qty),gc);
		
		gc.gridx = 0;
		gc.gridwidth = 2;
		gc.weightx = 1.0;
		gc.gridy++;
		p.add(createBox("Product Description",desc_field),gc);
		
		JPanel button_p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// The action command "Close" must match the string tested in actionPerformed, or the
		// button does nothing.
		closeButton = new EButton("Close","Close",'C',this);
		button_p.add(closeButton);
		
		this.setLayout(new BorderLayout());
		this.add(p,BorderLayout.NORTH);
		this.add(table.getScrollContainer(),BorderLayout.CENTER);
		this.add(button_p,BorderLayout.SOUTH);
		setTitle("Product Availability");
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Close")) {
			closeWindow();
		}
	}
	
	private JPanel createBox(String title,Component com1) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(com1,BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}
	
	public void showDialog (ContentPane parent) {
		EclipseWindowController.showDialog(parent,this,true);
	}
	
	public boolean shouldShowPane(ContentPane parent) {
	
		// Inputs are argument 0 (product number), 1 (stock branch), 3 (ledger id) and 4 (ldid);
		// argument 2 is left unset and argument 5 carries the reply.
		OESubroutine sub = new OESubroutine(this.ledger,"AUTO.AVAIL.GET.DATA",6,false,this.ldid);
		sub.setArg(0,this.pn);
		sub.setArg(1,this.stk_br);
		sub.setArg(3,this.ledger.getID());
		sub.setArg(4,this.ldid);
		
		// A failed call is only logged and leaves data unchanged, so with data still null the
		// method returns false.
		try {
			sub.call();
			data = new EDynArray(sub.getArg(5));
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine JAVA.AUTO.SHOW.AVAIL.",ex);
		}
		
		// Field 5 holds the rows for the table; when it is blank there is nothing to list, so the
		// pane is not shown.
		return (data != null && !data.toString(5).trim().equals(""));
	}
	
	public void frameOpened(EclipseFrameEvent e) {
		
		if (data == null) {
			closeWindow();
		} else {
			// Fields 1 to 4 fill the header boxes, and field 5, passed through raise(5,1), feeds
			// the two-column table.
			branch.setValue(data.toString(1));
			desc_field.setID(data.toString(2));
			current_avail.setValue(data.toString(3));
			order_qty.setValue(data.toString(4));
			table.setData(data.raise(5,1));
			// Focus goes to Close so the dialog can be dismissed straight from the keyboard.
			closeButton.requestFocusInWindow();
		}
	}
	private final static Logger LOGGER = Logger.getLogger(ProductAvailDialog.class);
}
