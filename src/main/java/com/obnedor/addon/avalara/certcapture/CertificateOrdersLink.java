/*
 * Reuses the certificate relation list to show certificates together with the orders they are
 * linked to, for a branch. initContent reads the options record and builds the inherited layout,
 * then hides the unlink button. display fills the table from the AVA.GET.CERT.ORDERS subroutine,
 * and createTable replaces the parent's columns with a seventeen-column set ending in an Order
 * column, keeping the View Certificate popup.
 */
package com.obnedor.addon.avalara.certcapture;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Certificate pane to show linked orders to certificates
 *
 */
public class CertificateOrdersLink extends CertificateRelationList {

	public CertificateOrdersLink(String customerId, String branch) {
		super(customerId, branch);
	}
	
	@Override
	public void initContent() {
		setTitle("Avalara View Certificates - Orders");
		avaRecOptions = Tools.readControlRecord("", "AVALARA.OPTIONS", false);
		createLayout();
		// Hidden after createLayout, which must already have created the button.
		unlinkCertButton.setVisible(false);
	}
	
	@Override
	protected void display() {
		// certificateInfo keeps its previous value when the call reports an error or throws, and
		// that value is what the table receives.
		getCertificatesForOrders();
		table.setData(certificateInfo);	}

	private void getCertificatesForOrders() {
		if (customerId != null) {
			// Three arguments: branch goes in at 0, rows come back at 1 and an error text at 2;
			// customerId only gates the call and is not passed.
			EclipseSubroutine sub = new EclipseSubroutine("AVA.GET.CERT.ORDERS", 3);
			try {
				sub.setArg(0, branch);
				sub.call();
				String err = sub.getArg(2);
				if (err.isEmpty()) {
					certificateInfo = new EDynArray(sub.getArg(1));
				}
			} catch (Exception ex) {
				LOGGER.error(ex);
			}
		}
	}
	
	/**
	 * This method will be used to create Eclipse table for the certificate orders page
	 */
	@Override
	protected void createTable() {
		// Seventeen columns: the first sixteen mirror the link pane's order, with 13 as an UnLink
		// check box, and 16 holds the order.
		EclipseTableColumn[] cols = new EclipseTableColumn[17];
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
		cols[13] = TableColumnFactory.createCheckBoxColumn("UnLink", true, 4);
		cols[14] = TableColumnFactory.createReadOnlyColumn("Business Number Type", false, 38);
		cols[15] = TableColumnFactory.createReadOnlyColumn("Valid Certificate", false, 38);
		cols[16] = TableColumnFactory.createReadOnlyColumn("Order", false, 38);


		TableView[] views = new TableView[1];
		// The default view shows Valid Certificate and Order but leaves out the UnLink box at 13,
		// along with 4, 12 and 14.
		views[0] = new TableView("Default", new int[] { 0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 15, 16});
		DefaultViewManager viewManager = new DefaultViewManager(cols, views, this);
		
		table = new EclipseTable(viewManager, false, true);
		table.setGraphEnabled(false);
		// Same View Certificate popup as the link pane, with this pane as listener and Ctrl+F as
		// accelerator.
		viewCertificate = new EMenuItem("View Certificate", KeyEvent.VK_F);
		viewCertificate.addActionListener(this);
		viewCertificate.setParentPane(this);
		viewCertificate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
		viewCertificate.setEnabled(true);
		table.setToolTipEnabled(true);
		table.addTableInputChangeListener(this);
		this.table.addPopupItem(viewCertificate, false, false);
	}

}
