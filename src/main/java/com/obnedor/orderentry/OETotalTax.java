/*
 * Shows an order's tax breakdown in a window. initContent builds the summary number fields, a
 * jurisdiction table, a freight table, origin and destination address labels and a status bar.
 * When the frame opens, init calls the OE.TAX.GET.AVA.LOG subroutine for the order and fills those
 * components from the returned dynamic array. init writes into components created by initContent,
 * so it must run after it. The File menu opens a tax audit window for the same ledger or closes
 * this one.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Simple window to display the information related to the tax calculation.
 */
public class OETotalTax extends ContentPane implements InputChangeListener, ActionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Ledger whose tax log is read in init; the same object is passed to the tax audit window.
	 */
	protected Ledger order;
	private NumberInput totalAmtField;
	private NumberInput totalTaxableField;
	private NumberInput totalTaxField;
	private EclipseTable jurisdictionTable;
	private EclipseTable freightTable;
	/**
	 * Row 0 holds the origin labels and row 1 the destination labels, five labels per row, filled
	 * by init from address rows 1 and 2.
	 */
	private ELabel[][] addressInfo;
	/**
	 * Stays hidden unless the tax log reports a positive count of other addresses.
	 */
	private ELabel otherAddrLabel;

	public OETotalTax(Ledger order)
	{
		setNoWindowCloseIfUnvalidated(true);
		this.order = order;
	}

	/**
	 * Constructs an Order Taxes window from an oid/gen pair.
	 * @param oid the order number.
	 * @param gen the order generation.
	 */
	public OETotalTax(String oid, int gen)
	{
		setNoWindowCloseIfUnvalidated(true);
		// Only the first "."-delimited field of oid is passed to readLedger; the generation comes
		// from gen, not from oid.
		order = Ledger.readLedger(this, Tools.field(oid, ".", 1), true, null);
		order.setGen(gen);
	}

	/**
	 * Overridden to return true
	 * @see com.obnedor.AsyncContainer#hasExternalMenus()
	 */
	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * @see com.obnedor.AsyncContainer#getExternalMenus()
	 */
	public Component[] getExternalMenus()
	{
		EMenu[] menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F');
		menu[0].addItem("Tax Audit", 'T', 'T', this);
		menu[0].addItem("Exit", 120, 0, this);
		return menu;
	}

	/**
	 * @see com.obnedor.AsyncContainer#getReturnValue()
	 */
	public String getReturnValue()
	{
		return "";
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// Commands are matched by their exact text, so they must stay identical to the item labels
		// built in getExternalMenus.
		if (cmd.equals("Tax Audit"))
		{
			//open up the tax audit dialog
			OETaxAudit audit = new OETaxAudit(order);
			EclipseWindowController.createWindow(this, audit);
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
	}

	/**
	 * @see com.obnedor.ContentPane#getTitle()
	 */
	public String getTitle()
	{
		return "Total Tax Breakdown";
	}

	protected void init()
	{
		// Five arguments: positions 0 to 2 are set here as inputs, and init reads positions 3 and
		// 4 after the call.
		OESubroutine subr = new OESubroutine(order, "OE.TAX.GET.AVA.LOG", 5);
		subr.setArg(0, order.getID());
		subr.setArg(1, order.getGen());
		subr.setArg(2, order.getQSign());
		try
		{
			subr.call();
			// Argument 3 holds the whole tax log; argument 4 holds an error message that is empty
			// on success.
			EDynArray avalaraTaxLog = new EDynArray(subr.getArg(3));
			String errMsg = subr.getArg(4);
			// A non-empty error stops before any field is set, so the fields stay blank and the
			// tables keep their placeholder rows.
			if (!errMsg.equals(""))
			{
				EclipseOptionPane.showErrorMessage("errAvalaraLog", this, "An error getting the Tax Information for the order was found: " + errMsg);
				return;
			}
			int i;
			// Attributes 1 to 3 of the log are the order total, the total tax and the taxable
			// amount. They go into three different fields, so the order of assignment below
			// differs from the order of extraction.
			String totalOrderAmt = avalaraTaxLog.toString(1);
			String totalOrderTax = avalaraTaxLog.toString(2);
			String totalAmountTaxable = avalaraTaxLog.toString(3);
			totalTaxableField.setID(totalAmountTaxable);
			totalAmtField.setID(totalOrderAmt);
			totalTaxField.setID(totalOrderTax);

			//set the freight and jurisdiction tables
			EDynArray freightData = avalaraTaxLog.get(4).raise(1);
			freightTable.setData(freightData);
			EDynArray jurisData = avalaraTaxLog.get(5).raise(1);
			jurisdictionTable.setData(jurisData);
			EDynArray addressData = avalaraTaxLog.get(6).raise(1);
			// Dynamic array positions are 1-based, so i runs 1 to 2 and indexes addressInfo at i -
			// 1. Address row 1 fills the origin panel and row 2 the destination panel.
			for (i = 1; i <= 2; i++)
			{
				addressInfo[i - 1][0].setText(addressData.toString(i, 1));
				addressInfo[i - 1][1].setText(addressData.toString(i, 2));
				addressInfo[i - 1][2].setText(addressData.toString(i, 3));
				// Values 4, 5 and 6 are joined into one line with a comma and then a space, for
				// example "A", "B" and "C" give "A,B C".
				addressInfo[i - 1][3].setText(addressData.toString(i, 4) + "," + addressData.toString(i, 5) + " " + addressData.toString(i, 6));
				addressInfo[i - 1][4].setText(addressData.toString(i, 7));
			}
			// Attribute 3 of the address data holds a count. With a value of 2, the label reads "2
			// other addresses used to calculate tax". With 0 the label stays hidden.
			int otherAddress = addressData.toInt(3);
			if (otherAddress > 0)
			{
				otherAddrLabel.setText(otherAddress + " other addresses used to calculate tax");
				// The note is shown bold and one point smaller than the label's current font.
				otherAddrLabel.setFont(otherAddrLabel.getFont().deriveFont(Font.BOLD, otherAddrLabel.getFont().getSize() - 1));
				otherAddrLabel.setVisible(true);
			}
		}
		catch (Exception e)
		{
			// Any failure is only logged, so the window keeps whatever values were set before the
			// exception.
			LOGGER.error("Failed to complete call to subroutine " + "OE.TAX.GET.AVA.LOG", e);
		}

	}

	/**
	 * @see com.obnedor.AsyncContainer#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		// init runs on every frame-opened event and calls the subroutine again each time.
		init();
	}

	/**
	 * @see com.obnedor.ContentPane#initContent()
	 */
	public void initContent()
	{
		JPanel requestPanel = new JPanel(new BorderLayout());
		requestPanel.setBorder(BorderFactory.createTitledBorder("Tax Details"));

		JPanel summaryPanelReq = createSummaryPane();
		requestPanel.add(summaryPanelReq, BorderLayout.NORTH);

		//**********************************************
		//*********Jurisdiction Table********************
		//**********************************************
		EclipseTableColumn[] columns = new EclipseTableColumn[4];

		columns[0] = TableColumnFactory.createReadOnlyColumn("Jurisdiction Type", false, 15, 10, 55);
		columns[1] = TableColumnFactory.createReadOnlyColumn("Jurisdiction Name", false, 30, 20, 55);
		columns[2] = TableColumnFactory.createReadOnlyColumn("Tax Name", false, 15, 10, 55);
		columns[3] = TableColumnFactory.createNumberColumn("Tax Amount", 2, 2, false, 10);
		jurisdictionTable = new EclipseTable(columns, false, true);
		// Both tables start with placeholder data until init replaces it.
		jurisdictionTable.setData(new EDynArray("\u00fe\u00fe\u00fe"));
		jurisdictionTable.setVisibleRowCount(5);

		//**********************************************
		//*********Freight Table********************
		//**********************************************
		EclipseTableColumn[] columnsFreight = new EclipseTableColumn[5];
		columnsFreight[0] = TableColumnFactory.createReadOnlyColumn("Freight Type", false, 15, 10, 55);
		columnsFreight[1] = TableColumnFactory.createReadOnlyColumn("Freight Code", false, 30, 20, 55);
		columnsFreight[2] = TableColumnFactory.createReadOnlyColumn("Rate", false, 15, 10, 55);
		columnsFreight[3] = TableColumnFactory.createNumberColumn("Tax Amount", 2, 2, false, 10);
		columnsFreight[4] = TableColumnFactory.createReadOnlyColumn("Tax Name", false, 15, 10, 55);

		TableView[] views = new TableView[1];
		// The freight view shows columns in the order Freight Type, Freight Code, Tax Name, Rate,
		// Tax Amount, while the column array keeps Tax Name last.
		views[0] = new TableView("Default", new int[] { 0, 1, 4, 2, 3 });
		DefaultViewManager viewManager = new DefaultViewManager(columnsFreight, views, this);

		freightTable = new EclipseTable(viewManager, false, true);
		freightTable.setData(new EDynArray("\u00fe\u00fe\u00fe"));
		freightTable.setVisibleRowCount(2);

		//this will be the pane for the request results
		//**********************************************
		//****************JUSRISDICTION DETAILS******************
		JPanel tablePane = new JPanel(new GridBagLayout());
		// This one constraints object is reused for every add below in tablePane and freightPane.
		// Each add uses its current values, so the order of the mutations decides placement.
		GridBagConstraints gc = Tools.createConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.anchor = GridBagConstraints.CENTER;
		gc.gridwidth = 4;
		tablePane.add(jurisdictionTable.getScrollContainer(), gc);
		//****************FREIGHT TABLE******************
		JPanel freightPane = new JPanel(new GridBagLayout());
		freightPane.setBorder(BorderFactory.createTitledBorder("Freight Details"));
		// The freight table takes the constraints in their row-0 state, before gridy is advanced
		// for tablePane.
		freightPane.add(freightTable.getScrollContainer(), gc);
		gc.gridy++;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.anchor = GridBagConstraints.CENTER;
		gc.gridwidth = 4;
		tablePane.add(freightPane, gc);

		// Total tax row: the label spans columns 0 to 2 and is right-aligned, and the field sits
		// in column 3 and takes most of the remaining width.
		gc.gridy++;
		gc.gridwidth = 3;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.EAST;
		gc.gridx = 0;
		gc.weightx = 0.9;
		tablePane.add(new ELabel("totalTaxLabel", "Total Tax:"), gc);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridwidth = 1;
		gc.gridx += 3;
		gc.weightx = 0.1;
		// totalTaxField exists here only because createSummaryPane ran earlier in this method.
		tablePane.add(totalTaxField, gc);

		requestPanel.add(tablePane, BorderLayout.CENTER);

		//*********CREATE THE ADDRESS PANEL******************
		//The panel for address info
		addressInfo = new ELabel[2][5];
		JPanel addressPane;
		int i, j;
		for (i = 0; i < 2; i++)
		{
			addressInfo[i][0] = new ELabel("originLine1" + i, "");
			addressInfo[i][1] = new ELabel("originLine2" + i, "");
			addressInfo[i][2] = new ELabel("originLine3" + i, "");
			addressInfo[i][3] = new ELabel("originCityRegion" + i, "");
			addressInfo[i][4] = new ELabel("originPostalCode" + i, "");
		}

		addressPane = new JPanel(new GridBagLayout());
		JPanel origAddressPane = new JPanel(new GridBagLayout());
		origAddressPane.setBorder(BorderFactory.createTitledBorder(null, "Origin Address", TitledBorder.CENTER, TitledBorder.TOP));
		JPanel destAddressPane = new JPanel(new GridBagLayout());
		destAddressPane.setBorder(BorderFactory.createTitledBorder(null, "Destination Address", TitledBorder.CENTER, TitledBorder.TOP));

		// gridy is reset for each pane because the inner loop advances it, which stacks each
		// pane's five labels in one column.
		for (i = 0; i < 2; i++)
		{
			gc.fill = GridBagConstraints.NONE;
			gc.gridx = 0;
			gc.gridy = 0;
			gc.weightx = 1.0;
			gc.weighty = 1.0;
			gc.anchor = GridBagConstraints.WEST;
			// Labels for row 0 go to the origin pane and labels for row 1 to the destination pane.
			for (j = 0; j < addressInfo[i].length; j++)
			{
				if (i == 0)
					origAddressPane.add(addressInfo[i][j], gc);
				else
					destAddressPane.add(addressInfo[i][j], gc);
				gc.gridy++;
			}
		}
		otherAddrLabel = new ELabel("addlAddrLabel", "");
		otherAddrLabel.setVisible(false);

		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.5;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.CENTER;
		// The origin and destination panes share row 0 with equal horizontal weight. The
		// other-addresses note spans both panes on the row beneath.
		addressPane.add(origAddressPane, gc);
		gc.gridx++;
		addressPane.add(destAddressPane, gc);
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.fill = GridBagConstraints.NONE;
		gc.gridwidth = 2;
		gc.anchor = GridBagConstraints.NORTH;
		gc.insets = new Insets(0, 0, 0, 0);
		addressPane.add(otherAddrLabel, gc);

		EclipseStatusBar status_bar = new EclipseStatusBar();
		JLabel oid_label = new JLabel("Order : " + order.getID());
		status_bar.add("", oid_label, 12, 0.50);
		JLabel status_label = new JLabel("");
		status_bar.add("", status_label, 30, 1.0);
		// Only view-only orders get the red "View Only" text; otherwise the label stays empty.
		if (order.isViewOnly())
			status_label.setText("View Only");
		status_label.setForeground(Color.red);

		// Addresses go at the top, the tax details in the centre and the order status bar at the
		// bottom.
		setLayout(new BorderLayout());
		add(addressPane, BorderLayout.NORTH);
		add(requestPanel, BorderLayout.CENTER);
		add(status_bar, BorderLayout.SOUTH);
	}

	//Create a summary pane of all the other tax information
	private JPanel createSummaryPane()
	{
		JPanel summaryPanel = new JPanel(new GridBagLayout());

		// All three total fields are read-only and allow negatives, so negative totals from the
		// log can be shown.
		totalAmtField = new NumberInput("totalAmtField", 2, 2, false);
		totalAmtField.setEditable(false);
		totalAmtField.setNegativesAllowed(true);
		totalTaxableField = new NumberInput("totalTaxableField", 2, 2, false);
		totalTaxableField.setEditable(false);
		totalTaxableField.setNegativesAllowed(true);
		totalTaxField = new NumberInput("totalTaxField", 2, 2, false);
		totalTaxField.setEditable(false);
		totalTaxField.setNegativesAllowed(true);

		// One row: each label takes no extra width, and the two fields split the extra width
		// equally at 0.5 each.
		GridBagConstraints gc = Tools.createConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.LINE_START;
		summaryPanel.add(new ELabel("totalAmtLabel", "Total Amount:"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		summaryPanel.add(totalAmtField, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		summaryPanel.add(new ELabel("totalTaxableLabel", "Total Taxable:"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		summaryPanel.add(totalTaxableField, gc);

		return summaryPanel;
	}

	//register programming errors
	private static final Logger LOGGER = Logger.getLogger(OETotalTax.class);
}
