/*
 * Shows one check, keyed by cd_id, as a read-only screen: a grid of header fields, a table of the
 * payables it paid, and a red currency label in the status bar. frameOpened drives the load:
 * display calls the JAVA.VIEW.CHECK.DATA subroutine once, spreads its result arrays over the
 * fields and table, and keeps the remittance data and check date for later. display writes to
 * currencyLabel, built by initContent, and to printRemit and sendRemit, built by getExternalMenus,
 * so both must have run first. Menu, popup and double-click commands go through actionPerformed to
 * printing or emailing a remittance, the change log, invoice drill-down and a currency change that
 * re-runs display.
 */
package com.obnedor.inquiry;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.CurrencyExchange;
import com.obnedor.orderentry.OEViewComment;
import com.obnedor.orderentry.ViewGL;
import com.obnedor.orderentry.ap.APEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class CheckViewingDialog extends ContentPane implements ActionListener 
	{
	
/**
 * cd_id is the whole check key; the part that Tools.field(cd_id, ".", 1) returns is used wherever
 * an order ID is needed: the active ID, the GL view and the change log.
 */
public CheckViewingDialog(String cd_id)
	{
	this.cd_id = cd_id;
	}

public String getTitle()
	{
	return "Check Viewing - " + cd_id;
	}
	
/**
 * Wraps a single component in a panel with a titled border, so each field carries its caption
 * without a separate label.
 */
private JPanel createBox(String title, Component com)
	{
	JPanel p = new JPanel (new BorderLayout());
	p.add(com, BorderLayout.CENTER);
	p.setBorder(BorderFactory.createTitledBorder(title));
	return p;
	}


private void initFields()
	{
	// Each field is made here without validation; display later sets every one to non-editable
	// after filling it.
	bank_acct = new InputField("bank_acct", null, -1, true);
	bank_acct.setPreferredWidth(10);
    check_num = new InputField("check_num", null, -1, true);
	check_num.setPreferredWidth(10);
	vendor_name = new InputField("vendor_name", null, -1, true);
	vendor_name.setPreferredWidth(10);
    branch = new InputField("branch_name", null, -1, true);
	branch.setPreferredWidth(10);
    payable_amt = new InputField("payable_amt", null, -1, true);
	payable_amt.setPreferredWidth(10);
    discount_amt = new InputField("discount_amt", null, -1, true);
	discount_amt.setPreferredWidth(10);
    currency_amt = new InputField("currency_amt", null, -1, true);
	currency_amt.setPreferredWidth(10);
    check_amt = new InputField("check_amt", null, -1, true);
	check_amt.setPreferredWidth(10);
	check_date = new InputField("check_date", null, -1, true);
	check_date.setPreferredWidth(10);
		
	// viewOrder reads the ID in column 0 of the selected row to decide what to open.
	EclipseTableColumn[] cols = new EclipseTableColumn[3];
	cols[0] = TableColumnFactory.createReadOnlyColumn("Payable # ", false, 12);
	cols[1] = TableColumnFactory.createReadOnlyColumn("Invoice # ", false, 15);
	cols[2] = TableColumnFactory.createNumberColumn("Payable Amount", 2, 2, false, true, false, true, 12);	
	
	table = new EclipseTable(cols, false, false);
	table.setVisibleRowCount(9);
	
	// The popup item sends the same "View Invoice" command as the View menu, so both reach
	// viewOrder through actionPerformed.
	EMenuItem[] items = new EMenuItem[1];
	items[0] = new EMenuItem("View Invoice");
	items[0].addActionListener(this);
	items[0].setParentPane(this);	
	table.setPopupMenuItems(items);
	
	// Only double-clicks open the row; single clicks just move the selection.
	table.addMouseListener(new MouseAdapter()
		{
		public void mouseClicked(MouseEvent e)
			{
			if(e.getClickCount() == 2)
				viewOrder();			
			}
		});		
	}
	
	
public boolean hasExternalMenus()
	{
	return true;
	}

public Component[] getExternalMenus()
	{
	// Slots are filled File, View, Edit, but the array order fixes the menu bar as File, Edit,
	// View.
	EMenu[] menus = new EMenu[3];
    
    menus[0] = new EMenu("File", 'F'); 
    menus[0].setParentPane(this);
    menus[0].addSeparator();     
    EMenuItem item = new EMenuItem("Exit", 'x');
    item.setAccelerator(KeyStroke.getKeyStroke("F12"));
    item.addActionListener(this);
    menus[0].add(item);
    // Both remittance items are kept in fields because display shows or hides them after each
    // load; both use R as their mnemonic.
    printRemit = new EMenuItem("Print Remittance Advice", KeyEvent.VK_R);
    printRemit.addActionListener(this);
    sendRemit = new EMenuItem("Email Copy of Remittance Advice", KeyEvent.VK_R);
    sendRemit.addActionListener(this);
    menus[0].add(printRemit);
    menus[0].add(sendRemit);
    
    menus[2] = new EMenu("View", 'V');      
    menus[2].addItem("Change Log", KeyEvent.VK_L, KeyEvent.VK_L, this, false, true);
    menus[2].addItem("View Invoice", KeyEvent.VK_I, KeyEvent.VK_I, this, false, true);
	
	menus[1] = new EMenu("Edit", 'E');	
    menus[1].addItem("Change Currency", KeyEvent.VK_C, KeyEvent.VK_Y, this, false, true);
    
    return menus;
    }

public void initContent()
	{
	// The order part of cd_id becomes the active ORDER_ID before the fields exist.
	setActiveID("ORDER_ID", Tools.field(cd_id, ".", 1));
	setImageIndexingAllowed(true);
	initFields();
	
	JPanel p = new JPanel(new GridBagLayout());
	GridBagConstraints gc = Tools.createConstraints();
	gc.weightx = 1;
	p.add(createBox("Bank Account", bank_acct), gc);	
	p.add(createBox("Check #", check_num), gc);
	p.add(createBox("Check Date", check_date), gc);
	p.add(createBox("Branch", branch), gc);	
	p.add(createBox("Vendor Name", vendor_name), gc);	
	// From here on the boxes go in grid column 1, so the four amounts sit beside the five
	// descriptive fields.
	gc.gridx = 1;
	p.add(createBox("Payable Amount", payable_amt), gc);
	p.add(createBox("Discount Amount", discount_amt), gc);
	p.add(createBox("Currency Gain/Loss", currency_amt), gc);
	p.add(createBox("Check Amount", check_amt), gc);
	
	setLayout(new BorderLayout());
	add(p, BorderLayout.NORTH);	
	add(table.getScrollContainer(), BorderLayout.CENTER);	
	// createStatusBar must run here, because it creates the currencyLabel that display writes to.
	add(createStatusBar(), BorderLayout.SOUTH);
	}

	
/**
 * Binds the keystroke to an action that opens a modal GL view for the order part of cd_id;
 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes it fire while focus is on any component inside this
 * pane.
 */
private void installGLViewing(KeyStroke stroke)
    {
    EAction action = new EAction(this)
        {
        public void runAction(ActionEvent e)
            {
            ViewGL view = new ViewGL(Tools.field(cd_id, ".", 1), 1);
            EclipseWindowController.showDialog(CheckViewingDialog.this, view, true); 
            }
        };
    ActionMap	amap = getActionMap();
    InputMap	imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    amap.put("GLViewing", action);
    imap.put(stroke, "GLViewing");
    }

public void frameOpened(EclipseFrameEvent e)
	{	
	display();
	// Alt plus the back-quote key opens the GL view.
	KeyStroke s = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE, KeyEvent.ALT_MASK);
	installGLViewing(s);	
	}
	
private void display()
	{
	try
		{
        // The subroutine takes five arguments: 0 is the check key, 3 carries the exchange type in
        // and out, and 1, 2 and 4 return the table rows, the header fields and the remittance
        // data.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.VIEW.CHECK.DATA", 5);
        sub.doImageCheckOnCall(cd_id, "L");
        sub.setArg(0, cd_id);
        sub.setArg(3, exchangeType);
        sub.call();
        
        super.setHasImages(sub.getImageFlag());                
        EDynArray table_data = new EDynArray(sub.getArg(1));        
        EDynArray data = new EDynArray(sub.getArg(2));
        remit_data = new EDynArray(sub.getArg(4));
        // Stored as shown so SendRemittance can compare it with the converted disbursement date.
        chk_date = data.get(4).toString();
        table.setData(table_data);      
        
        bank_acct.setValue(data.get(1).toString());
        bank_acct.setEditable(false);
        String checkNumber = data.get(2).toString();
        check_num.setValue(checkNumber);
        check_num.setEditable(false);
        // The isBlank test keeps charAt(0) from throwing on an empty check number; a display
        // string starting with 'E' marks the check as EFT.
        if(!checkNumber.isBlank() && this.check_num.getDisplayString().charAt(0) == 'E')
        	{
        		eft_chk = true;
        	}
        vendor_name.setValue(data.get(3).toString());
        vendor_name.setEditable(false);
        check_date.setValue(data.get(4).toString());
        check_date.setEditable(false);
        branch.setValue(data.get(5).toString());
        branch.setEditable(false);
        payable_amt.setValue(data.get(6).toString());
        payable_amt.setEditable(false);
        discount_amt.setValue(data.get(7).toString());
        discount_amt.setEditable(false);
        currency_amt.setValue(data.get(8).toString());
        currency_amt.setEditable(false);
        check_amt.setValue(data.get(9).toString());
        check_amt.setEditable(false);
        
        
        // Selecting the first cell gives viewOrder and the keyboard a row to act on right away; an
        // empty table keeps no selection.
        if(table.getRowCount() > 0)
			{
			table.requestFocus();
			table.selectCellAt(0, 0);
			}
		// The type is read back after the call, so the value the subroutine returns replaces the
		// one sent; the label joins it with header field 10, for example "USD" and " 1.25" give
		// "USD 1.25".
		exchangeType = sub.getArg(3);
        exchangeDisp = data.get(10).toString();      
        currencyLabel.setText(exchangeType + exchangeDisp);  
        
        printRemit.setVisible(true);
        // Emailing is offered only for an EFT check when add-on 110 is enabled; printing is always
        // offered.
        if(eft_chk && AddOnProducts.isAddOnEnabled(110))
			{
			sendRemit.setVisible(true);
			}
		else
			{
			sendRemit.setVisible(false);
			}
		}
	catch(Exception ex)
		{
		String msg = "Error encountered while calling JAVA.VIEW.CHECK.DATA.";
		// Any failure during the load shows the error dialog, and the text it returns is logged
		// with the exception; fields not yet filled keep their old values.
		String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
		LOGGER.error(msg, ex, addlInfo);
		}		
	}
    
protected EclipseStatusBar createStatusBar()
    {
    // Red label in the left fifth of the bar; an empty label fills the other four fifths.
    currencyLabel = new JLabel();
    currencyLabel.setForeground(Color.red);
    EclipseStatusBar statusBar = new EclipseStatusBar();
    statusBar.add("", currencyLabel, 0.2);    
    statusBar.add("", new JLabel(), 0.8);	

    return statusBar;
    }

public void actionPerformed(ActionEvent e)
    {
    // The base class handles the event first; the rest is dispatched on the exact command text,
    // which matches the menu item labels.
    super.actionPerformed(e);
    String cmd = e.getActionCommand();
    if(cmd.equals("Exit"))
        closeWindow();
    else if (cmd.equals("Email Copy of Remittance Advice"))
    	SendRemittance();
    else if (cmd.equals("Print Remittance Advice"))
    	printRemittance();
    else if(cmd.equals("View Invoice"))
		viewOrder(); 
	else if (cmd.equals("Change Log"))
		{
		// A null ledger means nothing is shown.
		Ledger ledger = Ledger.readLedger(this, Tools.field(cd_id, ".", 1), true, null);
		if(ledger != null)
			{
			OEViewComment change_log = new OEViewComment(ledger);
			EclipseWindowController.showDialog(this, change_log, true);
			}
		}
	else if (cmd.equals("Change Currency"))
        showCurrencyExchange();
    }

private void printRemittance() 
    {
    try
		{
        // Sends only the check key; errors are shown and logged, not rethrown.
        EclipseSubroutine sub = new EclipseSubroutine("PRINT.REMIT", 1);
        sub.setArg(0, cd_id);
        sub.call();
		}
	catch(Exception ex)
		{
		String msg = "Error encountered while calling PRINT.REMIT";
		String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
		LOGGER.error(msg, ex, addlInfo);
		}
	}

private void SendRemittance()
    {
		// Remittance field 1 is the batch ID and field 2 the disbursement date, which is converted
		// with the "D4/" format before comparing.
		String batch_id = remit_data.get(1).toString();
		String disb_date = remit_data.get(2).toString();
		String disbursement_date = null;
		try
			{
			disbursement_date = Tools.oconv(disb_date, "D4/");
			}
		catch(SessionException e)
			{
			String msg = "Error encountered while converting Date value";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			}
		// The email goes out only when a batch ID exists and the converted date equals the check
		// date; if conversion failed, disbursement_date stays null, equals is false and nothing is
		// sent.
		if(!batch_id.isEmpty())
			{
			if(chk_date.equals(disbursement_date))
				{
				try
					{
			        EclipseSubroutine sub = new EclipseSubroutine("EFT.REMIT", 1);
			        sub.setArg(0, cd_id);
			        sub.call();
					}
				catch(Exception ex)
					{
					String msg = "Error encountered while calling EFT.REMIT";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
					LOGGER.error(msg, ex, addlInfo);
					}
				}
			}		
    }

private void viewOrder()
	{
	// With no selected row it shows a message and opens nothing.
	int row = table.getSelectedRow();
	if(row < 0)
		{
		EclipseOptionPane.showMessageDialog("viewOrder", this, "A row must be selected in the table");
		return;
		}

	String id = table.getIDValueAt(row, 0);
	// IDs starting with "D" open another check view as a dialog; any other ID, such as a payable
	// number, opens an AP entry in a new window.
	if(id.startsWith("D"))
		EclipseWindowController.showDialog(this, new CheckViewingDialog(id), false);
	else
		EclipseWindowController.createWindow(this, new APEntry(id, true));
	}

private void showCurrencyExchange()
    {
    // The exchange dialog is modal, so isUpdated is read only after it closes; on an update the
    // new type is sent as argument 3 when display reloads the check.
    CurrencyExchange exchange = new CurrencyExchange(this, exchangeRate, exchangeType);
    EclipseWindowController.showDialog(this, exchange, true);
    if (exchange.isUpdated())
        {
        exchangeRate = exchange.getNewRate();
        exchangeType = exchange.getNewCurrency();
        display();
        }
    }
	
private InputField bank_acct;
private InputField check_date;	
private InputField check_num;
private InputField vendor_name;
private InputField branch;
private InputField payable_amt;
private InputField discount_amt;	
private InputField currency_amt;
private InputField check_amt;
private EclipseTable table;
private String cd_id;
private double exchangeRate = 0.0;
private String exchangeType = "", exchangeDisp = "";
private JLabel currencyLabel;
private EDynArray remit_data;
String chk_date = "";
private boolean eft_chk = false;
private EMenuItem printRemit;
private EMenuItem sendRemit;


private static final String CLASS_NAME = CheckViewingDialog.class.getName();
private static final Logger LOGGER=  Logger.getLogger(CheckViewingDialog.CLASS_NAME);

}
