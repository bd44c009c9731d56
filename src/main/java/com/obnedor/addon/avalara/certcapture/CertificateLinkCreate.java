/*
 * Lets the user pick certificates from a remote list and link them to one customer at a branch.
 * initContent reads the options record and builds the table and layout; frameOpened then calls
 * display, which fills the table from the AVA.CERT.GET.AVAILABLE subroutine. Save and Exit gathers
 * the IDs of rows whose Link box is ticked, asks for confirmation and sends them to
 * AVA.CERT.LINK.CUSTOMERS, setting UPDATE_DONE as the return value on success. View Certificate
 * downloads the selected row's attachment over HTTP, using basic credentials from the options
 * record, into a temporary folder and opens it.
 */
package com.obnedor.addon.avalara.certcapture;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.FileRegistry;
import com.obnedor.Tools;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Certificate pane to show available certificates and link them to a customer
 *
 */
public class CertificateLinkCreate extends ContentPane {

	private EclipseTable table;
	private String customerId;
	private String branch;
	private EDynArray certificateInfo;
	/**
	 * Absolute column indexes into the row data; they must match the order of cols in createTable,
	 * since actionPerformed reads cells by these numbers.
	 */
	private static final int COMPANY_ID_POS = 12;
	private static final int CERT_ID_POS = 0;
	private static final int LINK_POS = 13;
	private EMenuItem viewCertificate;
	/**
	 * Read in initContent; positions AVALARA_USER and AVALARA_PASS supply the download
	 * credentials, so it must be loaded before any download.
	 */
	private EDynArray avaRecOptions;
	protected EButton saveAndExit;
	protected EButton cancel;
	public static final int AVALARA_USER = 3;
	public static final int AVALARA_PASS = 4;
	private static final String SAVE_BUTTON_TEXT = "Save and Exit";
	private static final String CANCEL_BUTTON_TEXT = "Cancel";
	/**
	 * Set as the pane's return value only after a link call that reports no error.
	 */
	public static final String UPDATE_DONE = "UPDATE.DONE";

	/**
	 * @param customerId
	 * @param branch
	 */
	public CertificateLinkCreate(String customerId, String branch) {
		this.customerId = customerId;
		this.branch = branch;
	}

	@Override
	public void initContent() {
		setTitle("Avalara Link Certificates");
		// Options are read first; createTable must run before createLayout, which uses the table's
		// scroll container and line info component.
		avaRecOptions = Tools.readControlRecord("", "AVALARA.OPTIONS", false);
		createTable();
		createLayout();
	}

	/**
	 * Creates a Layout
	 */
	private void createLayout() {
		EclipseStatusBar bar = new EclipseStatusBar();
		String enText = "Customer : ";
		// Status bar shows the customer ID, a blank spacer and the table's line info.
		bar.add(enText, new JLabel(customerId), 15, 0);
		bar.add("", new JLabel(""), 20, 1);
		bar.add("", table.getLineInfoComponent(), 20, 1);
		saveAndExit = new EButton("saveAndExit", SAVE_BUTTON_TEXT, 'S', this);
		cancel = new EButton("cancel", CANCEL_BUTTON_TEXT, 'C', this);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(saveAndExit);
		buttonPanel.add(cancel);
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
		bottomPanel.add(buttonPanel);
		bottomPanel.add(bar);

		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
	}

	/**
	 * This method will be used to create Eclipse table for Available certificates page
	 */
	private void createTable() {
		// Sixteen columns by absolute position; column 0 (certificate ID), 12 (company ID) and 13
		// (Link check box) must stay at CERT_ID_POS, COMPANY_ID_POS and LINK_POS.
		EclipseTableColumn[] cols = new EclipseTableColumn[16];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Certificate ID", false, 10);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Signed Date", false, 38);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Expiration Date", false, 38);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Document Exists", false, 38);
		cols[4] = TableColumnFactory.createReadOnlyColumn("Verified", false, 38);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Exempt Percentage", false, 38);
		cols[6] = TableColumnFactory.createReadOnlyColumn("Exemption Number", false, 38);
		cols[7] = TableColumnFactory.createReadOnlyColumn("Validated Exemption Reason", false, 38);
		cols[8] = TableColumnFactory.createReadOnlyColumn("Status", false, 38);
		cols[9] = TableColumnFactory.createReadOnlyColumn("Created Date", false, 38);
		cols[10] = TableColumnFactory.createReadOnlyColumn("Modified Date", false, 38);
		cols[11] = TableColumnFactory.createReadOnlyColumn("Exposure Zone", false, 38);
		cols[12] = TableColumnFactory.createReadOnlyColumn("Company Id", false, 38);
		cols[13] = TableColumnFactory.createCheckBoxColumn("Link", true, 4);
		cols[14] = TableColumnFactory.createReadOnlyColumn("Business Number Type", false, 38);
		cols[15] = TableColumnFactory.createReadOnlyColumn("Valid Certificate", false, 38);


		TableView[] views = new TableView[1];
		// The default view shows twelve of the sixteen columns, leaving out 4, 12, 14 and 15.
		views[0] = new TableView("Default", new int[] { 0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 13});
		DefaultViewManager viewManager = new DefaultViewManager(cols, views, this);
		
		table = new EclipseTable(viewManager, false, true);
		table.setGraphEnabled(false);
		// Popup item with Ctrl+F as accelerator; its command matches the "View Certificate" branch
		// in actionPerformed.
		viewCertificate = new EMenuItem("View Certificate", KeyEvent.VK_F);
		viewCertificate.addActionListener(this);
		viewCertificate.setParentPane(this);
		viewCertificate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
		viewCertificate.setEnabled(true);
		table.setToolTipEnabled(true);
		table.addTableInputChangeListener(this);
		this.table.addPopupItem(viewCertificate, false, false);
	}

	/**
	 * Loads the certificates when the frame is opened
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		// Certificates are loaded when the frame opens, not in initContent.
		display();

	}

	/**
	 * Loads the available certificates into the table
	 */
	protected void display() {
		// If the fetch throws or returns an error, certificateInfo keeps its earlier value (null
		// before the first load), and that is what the table receives.
		getAvailableCertificates();
		table.setData(certificateInfo);
	}

	/**
	 * This method will be used to fetch the available certificates for customer
	 */
	private void getAvailableCertificates() {
		if (customerId != null) {
			// Four arguments: customer and branch go in at 0 and 1; 2 returns the certificate rows
			// and 3 an error text that must be empty for them to be used. Nothing is fetched when
			// customerId is null, and exceptions are only logged.
			EclipseSubroutine sub = new EclipseSubroutine("AVA.CERT.GET.AVAILABLE", 4);
			try {
				sub.setArg(0, customerId);
				sub.setArg(1, branch);
				sub.call();
				String err = sub.getArg(3);
				if (err.isEmpty()) {
					certificateInfo = new EDynArray(sub.getArg(2));
				}
			} catch (Exception ex) {
				LOGGER.error(ex);
			}
		}
	}
	
	/**
	 * This method is used to link the selected certificates to the customer
	 */
	private void linkCertificatestoCustomer(String certIds) {
		if (customerId != null) {
			// Six arguments: branch, customer and comma-separated IDs go in at 0 to 2; 4 returns
			// refreshed rows and 5 an error text that is shown to the user when non-empty.
			EclipseSubroutine sub = new EclipseSubroutine("AVA.CERT.LINK.CUSTOMERS", 6);
			try {
				sub.setArg(0, branch);
				sub.setArg(1, customerId);
				sub.setArg(2, certIds);
				sub.call();
				String err = sub.getArg(5);
				if (err.isEmpty()) {
					certificateInfo = new EDynArray(sub.getArg(4));
					// On error or exception the return value is left untouched.
					setReturnValue(UPDATE_DONE);
				} else {
					EclipseOptionPane.showErrorMessage("linkErr", this, err);
				}
			} catch (Exception ex) {
				LOGGER.error(ex);
				EclipseOptionPane.showErrorMessage("linkErr", this, "Failed to link certificate(s) to customer.");
			}
		}
	}

	/**
	 * Certificate pane should have menu file
	 */
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Return File menu with View Certificate and Exit option
	 */
	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		// File menu with a View Certificate entry plus an exit item; actionPerformed closes the
		// window on an "Exit" command.
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("View Certificate", KeyEvent.VK_F, KeyEvent.VK_F, false, false);
		menus[0].addExitItem();
		return menus;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("View Certificate")) {
			int row = table.getSelectedRow();
			// With no row selected the index is negative and nothing is downloaded.
			if (row < 0) {
				return;
			}
			String companyId = (String) table.getValueAtAbsolute(row, COMPANY_ID_POS);
			String certId = (String) table.getValueAtAbsolute(row, CERT_ID_POS);
			getCertificateFile(companyId, certId);
		} else if (e.getActionCommand().equals("Exit") || e.getActionCommand().equals(CANCEL_BUTTON_TEXT)) {
			closeWindow();
		}
		// Checked apart from the chain above; commands are matched against the button texts
		// SAVE_BUTTON_TEXT and CANCEL_BUTTON_TEXT.
		if (e.getActionCommand().equals(SAVE_BUTTON_TEXT)) {
			StringBuilder certIds = new StringBuilder();
			EDynArray tableData = table.getData();
			boolean isFirst = true;
			// Walks every data row by absolute index and keeps those whose Link cell starts with
			// "1", e.g. ticked rows with IDs A and C give "A,C".
			for (int row = 0; row < tableData.dcount(); row++) {
				String wouldLink = (String) table.getValueAtAbsolute(row, LINK_POS);
				if (!wouldLink.isEmpty() && wouldLink.startsWith("1")) {
					String certId = (String) table.getValueAtAbsolute(row, CERT_ID_POS);
					if (isFirst) {
						certIds.append(certId);
						isFirst = false;
					} else {
						certIds.append("," + certId);
					}
				}
			}
			// With nothing ticked the user is asked to select certificates and no call or close
			// happens.
			if (certIds.length() <= 0) {
				EclipseOptionPane.showErrorMessage("linkErr", this, "Please select the Certificates.");
				return;
			}
			int ans = EclipseOptionPane.showConfirmDialog("ava_conf_update", this, "Are you sure that you want to link certificate(s) to customer?");
			// Any answer other than OK leaves the pane open with the ticks intact.
			if (ans != EclipseOptionPane.OK_OPTION) {
				return;
			}
			linkCertificatestoCustomer(certIds.toString());
			// The window closes after the link attempt, whether it succeeded or showed an error.
			closeWindow(true);
		}
	}

	/**
	 * Download the Certificate pdf file
	 */
	private void getCertificateFile(String companyId, String certId) {
		// The attachment address is built from the row's company and certificate IDs; the
		// credentials come trimmed from the options record.
		String endpoint = "https://sandbox-rest.avatax.com/api/v2/companies/" + companyId + "/certificates/" + certId + "/attachment";
		String username = avaRecOptions.toString(AVALARA_USER).trim();
		String password = avaRecOptions.toString(AVALARA_PASS).trim();
		URL url;
		try {
			url = new URL(endpoint);
			// Each download gets a new temporary directory, so repeated views of one certificate
			// do not overwrite each other.
			String savePath = createTempFilePath("file_" + certId + ".pdf");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			String userCredentials = username + ":" + password;
			// HTTP basic authentication: "user:pass" is encoded as UTF-8 and then Base64.
			String basicAuth = "Basic " + Base64.getEncoder().encodeToString(userCredentials.getBytes(StandardCharsets.UTF_8));
			connection.setRequestProperty("Authorization", basicAuth);
			int responseCode = connection.getResponseCode();
			// Only a 200 response is saved; any other code is shown with its number, and I/O
			// errors are only logged.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				try (InputStream inputStream = connection.getInputStream();
						FileOutputStream fileOutputStream = new FileOutputStream(savePath)) {
					byte[] buffer = new byte[4096];
					int bytesRead;
					// Copies the body in 4096-byte chunks until read returns -1 at end of stream;
					// the file is opened only after the copy finishes.
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, bytesRead);
					}
					fileOutputStream.close();
					openPDFFile(savePath);
				}
			} else {
				EclipseOptionPane.showErrorMessage("fileErr", this, "Failed to download PDF file. Response Code: " + responseCode);
			}
			connection.disconnect();
		} catch (IOException e) {
			LOGGER.error(e);
		}
	}

	/**
	 * Create a temp file for the certificate pdf file to download.
	 */
	private static String createTempFilePath(String filename) throws IOException {
		// createTempDirectory adds a unique suffix to the prefix, so the path lies in a new empty
		// directory; the file itself is created later by the download.
		Path tempDirectory = Files.createTempDirectory("temp");
		return tempDirectory.resolve(filename).toString();
	}

	/**
	 * Open the downloaded file.
	 */
	private void openPDFFile(String filePath) {
		File file = new File(filePath);
		// Opens through the registry only if the download actually produced the file.
		if (file.exists()) {
			FileRegistry.openFile(this, filePath, "The description");
		}
	}
	
	protected static final Logger LOGGER = Logger
			.getLogger(CertificateLinkCreate.class.getName());
}
