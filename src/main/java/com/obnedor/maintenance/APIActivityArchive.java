/*
 * Shows one API activity archive record in a read-only window. The constructor stores the record's
 * identifying values and its raw archive text. initContent splits that text on fixed labels into
 * four tabs, puts a row of labelled fields above them and adds a status bar. Menus are built
 * lazily when the host asks for them. The Logs menu either opens a Worldpay log window or an email
 * dialog; the email attachment is built from the tab text, plus the triPOS configuration and
 * verbose logs when the transaction name contains "TriPOS". initContent must run before either
 * Logs action, because both read fields that createInputs creates.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.tripos.TriPosLogReader;
import com.obnedor.email.EmailSetup;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.UnsupportedEncodingException;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class APIActivityArchive extends ContentPane
{
	private static final Logger LOGGER = Logger.getLogger(APIActivityArchive.class.getName());
	
	private String transactionId;
	private String date;
	private String time;
	private String transaction;
	private String tradingPartner;
	private String recordId;
	private String archive;
	private InputField transactionIdField;
	private InputField timeField;
	private InputField transactionField;
	private InputField tradingPartnerField;
	private InputField recordField;
	private DateInput dateField;
	private TextAreaInput generalHdr;
	private TextAreaInput inBody;
	private TextAreaInput outBody;
	private TextAreaInput errBody;
	private EclipseStatusBar statusBar;
	private EMenu[] menus;
	/**
	 * Set once, from the constructor. It enables the Worldpay Logs menu item and decides whether
	 * getAttachmentData adds the triPOS sections.
	 */
	private boolean triPOSTransaction = false;

	/**
	 * APIActivityArchive constructor
	 */
	public APIActivityArchive(String transactionId, String date, String time, String transaction, String tradingPartner, String recordId, String archive)
	{		
		this.transactionId = transactionId;
		this.date = date;
		this.time = time;
		this.transaction = transaction;
		this.tradingPartner = tradingPartner;
		this.recordId = recordId;
		this.archive = archive;
		setTriPOSTransaction();
	}
	
	/**
	 * Sets TriPOSTransaction variable if the transaction is TriPOS.
	 */
	private void setTriPOSTransaction()
	{
		// The match is case-sensitive, so "triPOS" or "TRIPOS" leaves the flag false. A null
		// transaction throws NullPointerException while the object is being built.
		if (transaction.contains("TriPOS")) 
		{
			this.triPOSTransaction = true;
		}
	}
	
	/**
	 * Returns triPOSTransaction variable.
	 */
	public boolean isTriPOSTransaction()
	{
		return this.triPOSTransaction;
	}
			
	/**
	 * initContent for APIActivityArchive class
	 */
	@Override
	public void initContent()
	{
		// createInputs must come first, because the layout below adds the fields it creates;
		// called in the other order, those fields would still be null.
		createInputs();
			
		createStatusBar();
			
			
		JPanel fieldPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		// The six labelled fields share one row, each in the next column. A weightx of 1.0 on each
		// splits extra width evenly among them.
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0d;
		fieldPanel.add(createTitledBox("Transaction Id", transactionIdField), gc);
		gc.gridx++;
		fieldPanel.add(createTitledBox("Date", dateField), gc);
		gc.gridx++;
			
		fieldPanel.add(createTitledBox("Time", timeField), gc);
		gc.gridx++;
		fieldPanel.add(createTitledBox("Transaction", transactionField ), gc);
		gc.gridx++;
		fieldPanel.add(createTitledBox("Trading Partner", tradingPartnerField), gc);
		gc.gridx++;
		fieldPanel.add(createTitledBox("Record ID", recordField), gc);

		JPanel inputFieldPanel = new JPanel(new GridBagLayout());
		GridBagConstraints g = Tools.createConstraints();
		g.weightx = 1.0d;
		inputFieldPanel.add(fieldPanel, g);
			
		// Add all the archive inputs to a Tabbed pane
		EclipseTabbedPane archPane = new EclipseTabbedPane();
		archPane.addTab("General Header", generalHdr, KeyEvent.VK_G);
		archPane.addTab("Inbound Data", inBody, KeyEvent.VK_I);
		archPane.addTab("Outbound Data", outBody, KeyEvent.VK_O);
		archPane.addTab("Error Info", errBody, KeyEvent.VK_E);
			
			
		// Create the main panel with all the components
		setLayout(new BorderLayout());
		// fieldPanel itself goes in the north slot, so the top row holds the labelled boxes
		// directly.
		add(fieldPanel, BorderLayout.NORTH);
		add(archPane, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(930, 500));
	}

		
	/**
	 * createInputs method for APIActivityArchive class
	 */
	private void createInputs()
	{
		transactionIdField = new InputField("transaction_Id", null, 25, true);
		// Only the date gets its value through its constructor; the other fields get theirs
		// through setValue further down.
		dateField = new DateInput("date", date);
		timeField = new InputField("time", null, 10, true);
		transactionField = new InputField("transaction", null, 25, true);
		tradingPartnerField = new InputField("trading_partner", null, 25, true);
		recordField = new InputField("record", null, 25, true);
		generalHdr = new TextAreaInput("genHeader", -1, 130);
		inBody = new TextAreaInput("in archive body", -1, 130);
		outBody = new TextAreaInput("out archive body", -1, 130);
		errBody = new TextAreaInput("error body", -1, 130);
		transactionIdField.setPreferredWidth(25);
		dateField.setPreferredWidth(10);
		timeField.setPreferredWidth(10);
		transactionField.setPreferredWidth(25);
		tradingPartnerField.setPreferredWidth(25);
		recordField.setPreferredWidth(25);
			
		// Define the subrecord positions from the archive string and print out the information to correct inputs
		int uriPos = archive.indexOf("URI:");
		int hdrInPos = archive.indexOf("In headers:");
		int dataInPos = archive.indexOf("Data in:");
		int hdrOutPos = archive.indexOf("Out headers:");
		int dataOutPos = archive.indexOf("Data out:");
		int errPos = archive.indexOf("Error info:");			
		int authMethodPos = archive.indexOf("Authentication Method:");
		int loginIDPos = archive.indexOf("Login ID:");
		int loginTypePos = archive.indexOf("Login Type:");

		// Text before "URI:" and the URI section itself are kept with their labels, for the
		// general header tab.
		String subrString = archive.substring(0, uriPos);
		String uriString = archive.substring(uriPos, hdrInPos);
		// Each offset skips the label and one character after it. For example, "In headers:" is 11
		// characters, so +12 skips it and one separator. "Data in:" uses 8+1 and "Out headers:"
		// uses 12+1. "Error info:" uses exactly its 11 characters, so no separator is skipped
		// there.
		String hdrInString = archive.substring(hdrInPos + 12, dataInPos);
		String dataInString = archive.substring(dataInPos + 9, hdrOutPos);
		String hdrOutString = archive.substring(hdrOutPos + 13, dataOutPos);
		String dataOutString = archive.substring(dataOutPos + 10, errPos);
		String errString = archive.substring(errPos + 11, authMethodPos);
		// The authentication, login ID and login type sections keep their labels, and login type
		// runs to the end of the archive.
		String authMethodString = archive.substring(authMethodPos, loginIDPos);
		String loginIDString = archive.substring(loginIDPos, loginTypePos);
		String loginTypeString = archive.substring(loginTypePos);

		String fullInString = "";
		// Only an exactly empty header section drops the heading, leaving the bare data. A header
		// of whitespace alone still gets the "Headers:" and "Data in:" headings.
		if (hdrInString.equals(""))
		{
			fullInString = dataInString;
		}
		else
		{
			fullInString = "Headers: \n" + hdrInString + "Data in: \n" + dataInString;
		}
			
		String fullOutString = "";
		if (hdrOutString.equals(""))
		{
			fullOutString = dataOutString;
		}
		else
		{
			fullOutString = "Headers: \n" + hdrOutString + "Data out: \n" + dataOutString;
		}
		// The general header tab joins, in order, the leading text, URI, authentication method,
		// login ID and login type.
		String hdrInfo = subrString + uriString + authMethodString + loginIDString + loginTypeString;
			
		transactionIdField.setValue(transactionId);
		timeField.setValue(time);
		transactionField.setValue(transaction);
		tradingPartnerField.setValue(tradingPartner);
		recordField.setValue(recordId);
		generalHdr.setValue(hdrInfo);
		inBody.setValue(fullInString);
		outBody.setValue(fullOutString);
		errBody.setValue(errString);
			
		// Every field and tab is disabled, so the window only displays the archive and cannot edit
		// it.
		transactionIdField.setEnabled(false);
		dateField.setEnabled(false);
		timeField.setEnabled(false);
		transactionField.setEnabled(false);
		tradingPartnerField.setEnabled(false);
		recordField.setEnabled(false);
		generalHdr.setEnabled(false);
		inBody.setEnabled(false);
		outBody.setEnabled(false);
		errBody.setEnabled(false);
	}
	
	/**
	 * createStatusBar method for APIActivityArchive class
	 */
	private void createStatusBar()
	{
		statusBar = new EclipseStatusBar();
		// One empty label with weight 1.0 fills the whole status bar.
		statusBar.add("", new JLabel(""), 1.0d);
	}

	/**
	 * hasExternalMenus method for APIActivityArchive class
	 */
	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	/**
	 * getExternalMenus method for APIActivityArchive class
	 */
	@Override
	public Component[] getExternalMenus()
	{
		// The menus are built on the first call and cached; later calls return the same array.
		if (menus == null)
		{
			createMenus();
		}
		return menus;
	}

	/**
	 * createMenus method for APIActivityArchive class
	 */
	private void createMenus()
	{

		menus = new EMenu[2];

		// File Menu
		menus[0] = new EMenu("File", 'F');
		menus[0].addExitItem(this);

		// GetLogs Menu
		menus[1] = new EMenu("Logs", 'L');
		// This must stay the first item added, because the next line enables it through
		// getItem(0). It is enabled only for triPOS transactions.
		menus[1].addItem("Worldpay Logs", KeyEvent.VK_N, KeyEvent.VK_N, this);
		menus[1].getItem(0).setEnabled(triPOSTransaction);
		menus[1].addItem("Email", KeyEvent.VK_E, KeyEvent.VK_E, this);
	}
	
	/**
	 * actionPerformed method for APIActivityArchive class
	 *
	 * @param e the menu action
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The commands are compared with the exact labels of the menu items. Any command that
		// matches none of them is ignored.
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if (cmd.equals("Worldpay Logs"))
		{
			showWorldpayLogScreen();
		}
		else if (cmd.equals("Email"))
		{
			emailLogs();
		}
	}
	
	/**
	 * EmailLogs method for APIActivityArchive class
	 */
	private void emailLogs()
	{
		EDynArray data = getAttachmentData();


		EDynArray emailData = new EDynArray();
		// For recordId "R1" and user "U" the subject is "Logs for R1-U"; for an empty recordId it
		// is "Logs for U". A null recordId throws NullPointerException.
		String subject = ("Logs for " + (recordId.isEmpty() ? EclipseSession.getUserID() : (recordId + "-" + EclipseSession.getUserID())));
		emailData.set(5, subject);
		emailData.set(10, "1");
		emailData.set(11, "1");
		emailData.set(17, subject);
		emailData.set(18, ".txt");
		emailData.set(21, (recordId.isEmpty() ? EclipseSession.getUserID() : recordId));
		
		// The dialog gets an empty first array, the prefilled email values and the attachment
		// lines. showDialog is called with true for this dialog.
		EmailSetup emailDialog = new EmailSetup(new EDynArray(), emailData, true, data);
		EclipseWindowController.showDialog(this, emailDialog, true);
	}

	/**
	 * getAttachmentData method for APIActivityArchive class
	 */
	private EDynArray getAttachmentData() 
	{
		// Slots 1 to 8 pair each banner with the current display text of its tab. Slots 9 to 12
		// are filled only for triPOS transactions.
		EDynArray data = new EDynArray();
		String logData = "";
		data.set(1, "************** GENERAL HEADER **************");
		data.set(2, generalHdr.getDisplayString());
		data.set(3, "************** INBOUND DATA   **************");
		data.set(4, inBody.getDisplayString());
		data.set(5, "************** OUTBOUND DATA  **************");
		data.set(6, outBody.getDisplayString());
		data.set(7, "************** ERROR INFO     **************");
		data.set(8, errBody.getDisplayString());
		if (triPOSTransaction)
		{
			// Append triPOS data
			data.set(9, "********** triPOS CONFIGURATION ***********");
			// The configuration log is attached as read, with no size check; only the verbose log
			// goes through validateFileSize.
			TriPosLogReader reader = new TriPosLogReader(TriPosLogReader.FileType.CONFIGURATION);
			reader.getLogInformation();
			data.set(10, reader.getLogData());
			
			data.set(11, "********** Verbose Log ***********");
			// The verbose log is read using the date and time as the disabled fields display them,
			// so initContent must have run first.
			reader = new TriPosLogReader(TriPosLogReader.FileType.VERBOSE, dateField.getDisplayString(), timeField.getDisplayString(), "", -60, 60);
			reader.getLogInformation();
			logData = reader.getLogData();
			if (validateFileSize("Verbose Log", logData))
			{
				data.set(12, logData);
			}
			else
			{
				// When the size check fails, this message takes the log's place in the attachment,
				// and the user has already seen a warning.
				data.set(12, "Verbose Log file could not be attached.\n Contact Eclipse Support for more assistance.");	
			}
		}
		return data;
	}
	
	/**
	 * Validates the file size to see if is on the limit of what Eclipse can send.
	 */
	private boolean validateFileSize(String fileName, String data)
	{
		byte[] bytesFile = null;
		boolean ok = true;
		try {
			bytesFile = data.getBytes("UTF-8");
			// The size is the UTF-8 byte count, not the character count, and integer division
			// rounds it down. For example, 8,500,999 bytes gives 8500 and passes, while 8,501,000
			// bytes gives 8501 and is rejected.
			long kbFile = bytesFile.length / 1000;
			
			if ( kbFile > 8500 )
			{
				EclipseOptionPane.showWarningMessage("sendEmail",
						this, fileName + " file size is too big to be attached.", "Warning");
				ok = false;
			}
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the method also returns false after warning the user and logging
			// the exception.
			ok = false;
			EclipseOptionPane.showWarningMessage("sendEmail",
					this, fileName + " file could not be attached.\n Contact Eclipse Support for more assistance.", "Warning");
			LOGGER.error("An error has occurred while obtaining a file size. ", e);
		}

	
		return ok;
	}
	
	/**
	 * getTitle method for APIActivityArchive class
	 */
	@Override
	public String getTitle()
	{
		return "API Activity Archives";
	}
	
	/**
	 * createTitledBox method for APIActivityArchive class
	 *
	 * @param title label text of the box
	 * @param component component placed in the box
	 *
	 * @return panel holding the labelled component
	 */
	private JPanel createTitledBox(String title, Component component)
	{
		JPanel p = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		// setLabelFor ties the title label to the wrapped component.
		label.setLabelFor(component);
		LabelBorder lb = new LabelBorder(p, label, 2);
		p.setBorder(lb);
		p.add(component, BorderLayout.CENTER);
		return p;
	}
	
	/**
	 * Shows the APIVantivLogs screen for the corresponding Transaction
	 */
	private void showWorldpayLogScreen()
	{
		// The date is taken from the date field's displayed text, but the time and recordId are
		// passed as the constructor received them. The new window is created with this pane as its
		// owner.
		APIVantivLogs avl = new APIVantivLogs(dateField.getDisplayString(), time, recordId);
		EclipseWindowController.createWindow(this, avl);	
	}
}
