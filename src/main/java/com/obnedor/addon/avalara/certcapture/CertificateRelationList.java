/*
 * Shows the exemption certificates linked to one customer in a table, lets the user unlink the
 * checked ones, and downloads and opens a certificate's PDF attachment. When the frame opens,
 * display calls the AVA.GET.CERT.CUSTOMER subroutine with the customer and branch and loads the
 * returned rows into the table. The Unlink button gathers the IDs of rows whose UnLink checkbox is
 * set into a comma list. After the user confirms, it passes them to AVA.CERT.LINK.CUSTOMERS, sets
 * the UPDATE.DONE return value on success and closes the window. View Certificate, from the popup
 * or the File menu, reads the company and certificate IDs of the selected row and fetches the
 * attachment over HTTP with basic authentication, using settings from the options record read in
 * initContent.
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

public class CertificateRelationList extends ContentPane {
    protected EclipseTable table;
    protected String customerId;
    protected String branch;
    protected EDynArray certificateInfo;
    /**
     * Absolute column indexes into the array built in createTable: 12 is Company Id, 13 the UnLink
     * checkbox and 0 the Certificate ID. Company Id is not in the Default view, so reads go
     * through getValueAtAbsolute rather than view positions.
     */
    protected static final int COMPANY_ID_POS = 12;
    private static final int LINK_POS = 13;
    protected static final int CERT_ID_POS = 0;
    protected EMenuItem viewCertificate;
    /**
     * Options control record loaded in initContent; getCertificateFile reads positions 2, 3 and 4
     * as base URL, user name and password.
     */
    protected EDynArray avaRecOptions;
    /**
     * AVALARA_URL and DELETE_VAL share the value 2 but index different things: one is a position
     * in the options record, the other an action code for the link subroutine.
     */
    public static final int AVALARA_USER = 3;
    public static final int AVALARA_PASS = 4;
    public static final int UNLINK_VAL = 1;
    public static final int DELETE_VAL = 2;
    public static final int AVALARA_URL = 2;
    protected static final String CLOSE_BUTTON_TEXT = "Close";
    private static final String UNLINK_CERT_TEXT = "Unlink Certificate";
    protected EButton closeButton;
    protected EButton unlinkCertButton;
    /**
     * Same text that unlinkOrDeleteCertificatestoCustomer passes to setReturnValue after the
     * subroutine reports no error.
     */
    public static final String UPDATE_DONE = "UPDATE.DONE";

    public CertificateRelationList(String customerId, String branch) {
        this.customerId = customerId;
        this.branch = branch;
    }

    @Override
    public void initContent() {
        setTitle("Avalara View Certificates");
        // Read before the layout is built, so the settings are already loaded when a View
        // Certificate action can first fire.
        this.avaRecOptions = Tools.readControlRecord("", "AVALARA.OPTIONS", false);
        createLayout();
    }

    protected void createLayout() {
        createTable();
        EclipseStatusBar bar = new EclipseStatusBar();
        String enText = "Customer : ";
        // Customer label has a weight of 0.0, so it keeps its size, while the filler and the
        // table's line info component, both 1.0, share the extra width.
        bar.add(enText, new JLabel(this.customerId), 15, 0.0D);
        bar.add("", new JLabel(""), 20, 1.0D);
        bar.add("", this.table.getLineInfoComponent(), 20, 1.0D);
        setLayout(new BorderLayout());

        // actionPerformed dispatches on "Unlink Certificate" and "Close", which match the second
        // argument of these two buttons.
        this.unlinkCertButton = new EButton("Unlink", "Unlink Certificate", 'S', this);
        this.closeButton = new EButton("close", "Close", 'C', this);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(this.unlinkCertButton);
        buttonPanel.add(this.closeButton);

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
        bottomPanel.add(buttonPanel);
        bottomPanel.add(bar);

        setLayout(new BorderLayout());
        add(this.table.getScrollContainer(), "Center");
        add(bottomPanel, "South");
    }

    protected void createTable() {
        // The array order fixes the absolute indexes used by COMPANY_ID_POS, LINK_POS and
        // CERT_ID_POS, so moving a column here means changing those constants too.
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
        // Unlike the other columns, which are read-only, the checkbox column is created with true,
        // and its cell value is what unlinkOrDeleteCert tests for a leading "1".
        cols[13] = TableColumnFactory.createCheckBoxColumn("UnLink", true, 4);
        cols[14] = TableColumnFactory.createReadOnlyColumn("Business Number Type", false, 38);
        cols[15] = TableColumnFactory.createReadOnlyColumn("Valid Certificate", false, 38);

        TableView[] views = new TableView[1];
        // The Default view leaves out columns 4, 12, 14 and 15, so Verified, Company Id, Business
        // Number Type and Valid Certificate are hidden but still held in the row data.
        views[0] = new TableView("Default", new int[] {0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 13});
        DefaultViewManager viewManager = new DefaultViewManager(cols, views, this);
        this.table = new EclipseTable(viewManager, false, true);
        this.table.setGraphEnabled(false);
        // Its command text "View Certificate" is the string tested in actionPerformed, and Ctrl+F
        // is bound to it as an accelerator.
        this.viewCertificate = new EMenuItem("View Certificate", KeyEvent.VK_F);
        this.viewCertificate.addActionListener(this);
        this.viewCertificate.setParentPane(this);
        this.viewCertificate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
        this.viewCertificate.setEnabled(true);
        this.table.setToolTipEnabled(true);
        this.table.addTableInputChangeListener(this);
        this.table.addPopupItem(this.viewCertificate, false, false);
    }

    @Override
    public void frameOpened(EclipseFrameEvent e) {
        display();
    }

    /**
     * When the lookup is skipped, throws or returns an error, certificateInfo keeps its earlier
     * value, which is null on the first open, and that value goes to setData.
     */
    protected void display() {
        getCertificatesForCustomer();
        this.table.setData(this.certificateInfo);
    }

    private void getCertificatesForCustomer() {
        if (this.customerId != null) {
            EclipseSubroutine sub = new EclipseSubroutine("AVA.GET.CERT.CUSTOMER", 4);
            try {
                sub.setArg(0, this.customerId);
                sub.setArg(1, this.branch);
                sub.call();
                // Argument 3 carries an error message. Only when it is empty is argument 2 parsed
                // as the certificate rows; exceptions are printed to standard error.
                String err = sub.getArg(3);
                if (err.isEmpty()) {
                    this.certificateInfo = new EDynArray(sub.getArg(2));
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F', this, this);
        // Same command text as the popup item, so both routes end in the same branch of
        // actionPerformed.
        menus[0].addItem("View Certificate", KeyEvent.VK_F, KeyEvent.VK_F, false, false);
        menus[0].addExitItem();
        return menus;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("View Certificate"))  {
            int row = this.table.getSelectedRow();
            // A negative row means nothing is selected, and the action is ignored.
            if (row < 0) {
                return;
            }
            String companyId = (String) this.table.getValueAtAbsolute(row, COMPANY_ID_POS);
            String certId = (String) this.table.getValueAtAbsolute(row, CERT_ID_POS);
            getCertificateFile(companyId, certId);
        }
        else if (e.getActionCommand().equals("Close"))  {
            closeWindow();
        }
        else if (e.getActionCommand().equals("Unlink Certificate")) {
            unlinkOrDeleteCert(1);
        }
    }

    private void unlinkOrDeleteCert(int action) {
        // Builds a comma-separated ID list. For example, if rows 0 and 2 are checked with IDs 101
        // and 205, the result is "101,205".
        StringBuilder certIds = new StringBuilder();
        EDynArray tableData = this.table.getData();
        boolean isFirst = true;
        for (int row = 0; row < tableData.dcount(); row++) {
            String removeLink = (String) this.table.getValueAtAbsolute(row, LINK_POS);
            String certId = (String) this.table.getValueAtAbsolute(row, CERT_ID_POS);
            // A checked box is read as a value starting with "1". An empty cell is skipped before
            // startsWith is tested.
            if ((!removeLink.isEmpty()) && (removeLink.startsWith("1"))) {
                if (isFirst) {
                    certIds.append(certId);
                    isFirst = false;
                } else {
                    certIds.append("," + certId);
                }
            }
        }
        if (certIds.length() > 0) {
            // Action 2 words the prompt as delete and anything else as unlink. actionPerformed
            // passes only 1.
            String actionText = (action == 2) ? "delete" : "unlink";
            int ans = EclipseOptionPane.showConfirmDialog("ava_conf_update", this, "Are you sure that you want to " + actionText + " certificate(s) from customer?");
            if (ans != EclipseOptionPane.OK_OPTION) {
                return;
            }
            // The boolean result is not checked. Any error message has already been shown inside
            // the call, and the window closes afterwards in both cases.
            unlinkOrDeleteCertificatestoCustomer(certIds.toString(), action);
            closeWindow(true);
            return;
        }
        // Reached only when no row was checked, since every path that found IDs returns above.
        EclipseOptionPane.showErrorMessage("unlinkErr", this, "Please select the Certificates.");
    }

    private boolean unlinkOrDeleteCertificatestoCustomer(String certIds, int action) {
        boolean linked = false;
        if (this.customerId != null) {
            // Argument order differs from the lookup call: branch comes first, then customer, the
            // ID list and the action code; argument 4 returns the refreshed rows and argument 5 an
            // error message.
            EclipseSubroutine sub = new EclipseSubroutine("AVA.CERT.LINK.CUSTOMERS", 6);
            try {
                sub.setArg(0, this.branch);
                sub.setArg(1, this.customerId);
                sub.setArg(2, certIds);
                sub.setArg(3, action);
                sub.call();
                String err = sub.getArg(5);
                if (err.isEmpty()) {
                    // The refreshed rows are stored but not pushed into the table, because the
                    // caller closes the window right after.
                    this.certificateInfo = new EDynArray(sub.getArg(4));
                    linked = true;
                    setReturnValue("UPDATE.DONE");
                } else {
                    EclipseOptionPane.showErrorMessage("unlinkErr", this, err);
                    linked = false;
                }
            }
            catch (Exception ex) {
                linked = false;
                LOGGER.error(ex);
                return linked;
            }
        }
        return linked;
    }

    protected void getCertificateFile(String companyId, String certId) {
        String username = this.avaRecOptions.toString(3).trim();
        String password = this.avaRecOptions.toString(4).trim();
        String baseSite = this.avaRecOptions.toString(2).trim();
        // With companyId 7 and certId 55 this gives base +
        // "/api/v2/companies/7/certificates/55/attachment".
        String endpoint = baseSite + "/api/v2/companies/" + companyId + "/certificates/" + certId + "/attachment";
        HttpURLConnection connection = null;
        try {
            URL url = new URL(endpoint);
            // Each download gets a new temporary directory, so repeated views of the same
            // certificate never overwrite an open file.
            String savePath = createTempFilePath("file_" + certId + ".pdf");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            String userCredentials = username + ":" + password;
            // Basic authentication: "user:password" is encoded to UTF-8 bytes and then to Base64.
            String basicAuth = "Basic " + Base64.getEncoder().encodeToString(userCredentials.getBytes(StandardCharsets.UTF_8));
            connection.setRequestProperty("Authorization", basicAuth);
            // getResponseCode sends the request. Only 200 leads to saving the file; any other code
            // is shown to the user.
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                InputStream inputStream = connection.getInputStream();
                FileOutputStream fileOutputStream = new FileOutputStream(savePath);
                // Copies the body in 4096-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
                fileOutputStream.close();
                // Opened only after the output stream is closed, so the whole file is on disk.
                openPDFFile(savePath);
            }
            else {
                EclipseOptionPane.showErrorMessage("fileErr", this, "Failed to download PDF file. Response Code: " + responseCode);
            }
        }
        catch (IOException e) {
            LOGGER.error(e);
            return;
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String createTempFilePath(String filename)
            throws IOException {
        // createTempDirectory adds a unique suffix to the "temp" prefix under the system temporary
        // directory, so concurrent calls get separate folders.
        Path tempDirectory = Files.createTempDirectory("temp");
        return tempDirectory.resolve(filename).toString();
    }
    private void openPDFFile(String filePath) {
        File file = new File(filePath);
        // Opens only if the file is present, which guards the handoff to FileRegistry.
        if (file.exists()) {
            FileRegistry.openFile(this, filePath, "The description");
        }
    }

    protected static final Logger LOGGER = Logger.getLogger(CertificateRelationList.class.getName());

}
