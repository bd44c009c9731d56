/*
 * Shows the accounts-payable position of one vendor. Changing the vendor in ven_input, or the
 * as-of date, reaches getInfo through getVendorData. getInfo calls the JAVA.APINQ.GET.DATA
 * subroutine with the vendor, date and currency type, then fills the header labels, contact panel,
 * status bar, ledger table and reminder messages from what it returns. Menu and popup commands
 * arrive in actionPerformed as label strings and act on the selected row's ID, its branch or its
 * dtid_data. The labels, table and menus are built in the create methods, the currency formatter
 * is rebuilt on each fetch, and the currency type lasts across fetches.
 */
package com.obnedor.inquiry;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsLocale;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.files.BranchAuthorization;
import com.obnedor.files.Entity;
import com.obnedor.files.ReminderMessage;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.table.EclipseCellRenderer;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.LedgerAgeComparator;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *
 * This panel displays the A/P Inquiry screen
 *
 */

public class APInquiry extends AbstractAccountInquiry implements ActionListener,
															  InputChangeListener,
                                                              ListSelectionListener
{
	/**
	 * Vendor entry field, built in createMainInput; its ID is the key for the subroutine call and
	 * for every window opened from the menus.
	 */
	private InputField ven_input;

	/**
	 * Summary value labels, filled by displayHeaderInfo from header attributes 11 to 17 in this
	 * order.
	 */
	private ELabel order_amt, MTD_amt, YTD_amt, LMTD_amt, LYTD_amt, MTD_paid, YTD_paid;
	/**
	 * Terms come from header attribute 18 (values 1 and 2); last invoice and payment dates come
	 * from attributes 19 and 20, their amounts from 21 and 22.
	 */
	private ELabel terms_field, direct_terms_field, lst_inv_amt, lst_pmt_amt, lst_inv_dt, lst_pmt_dt;

	/**
	 * Ledger table; each row carries the "dtid_data" and "img_data" entries that displayOrderInfo
	 * attaches, read back by row index.
	 */
	private EclipseTable table;
	/**
	 * Rebuilt from scratch each time getExternalMenus is called.
	 */
	private EMenu menus[];

	/**
	 * Currency type sent as the third subroutine argument; it stays "DEFAULT" unless
	 * changeCurrency picks a currency other than the base one, and it persists for later fetches.
	 */
	private String xtype = "DEFAULT";

	/**
	 * Vendor to load when the frame opens; contentEquals also compares against it.
	 */
	private String initial_vendor;

	/**
	 * Currency formatter rebuilt by getInfo from the locale in header attribute 1 value 2;
	 * formatAmt uses it, so amounts can be shown only after a fetch has set it.
	 */
	private NumberFormat formatter;

	public APInquiry()
	{
		this(null);
	}

	public APInquiry(String vendor_id)
	{
		this(vendor_id, false);
	}

   public APInquiry(String vendor_id, boolean view_only)
   {
      // Only the title reaches the superclass; loading the vendor waits for frameOpened, when the
      // input field exists.
      super("A/P Inquiry");

      initial_vendor = vendor_id;
   }

   public void initContent()
   {
      super.initContent();

      // Changing the as-of date reloads the data through inputValueChanged.
      asof_field.addInputChangeListener(this);

      setImageIndexingAllowed(true);
   }

   public void frameOpened(EclipseFrameEvent e)
   {
      // Attribute 1 of the vendor's ENTITY record gives the display name; a null record means the
      // ID is not valid, so an error is shown and focus returns to the vendor field.
      if (initial_vendor != null) {
         EDynArray vendor_name = Tools.readRecord("ENTITY", initial_vendor, 1);

         if (vendor_name != null) {
            ven_input.setValue(initial_vendor, vendor_name.toString());
            getVendorData();
         } else {
            EclipseOptionPane.showErrorMessage("frameOpened", this, "Invalid Vendor ID!");
            ven_input.requestFocus();
         }
      } else
         ven_input.requestFocus();

      // set the divider size here
      //

      int frame_size = getWidth();
      int size = frame_size - 350;

      // Divider goes at five eighths of the width, with integer division first: a width of 805
      // gives 100 * 5 = 500.
      size = (frame_size/8)*5;

      super.splitPane.setDividerLocation(size);
   }

   protected boolean useSplitPane()
   {
      return true;
   }

   public void displayIDOnStatusBar(String s)
   {
      ID_label.setText("Vendor : " + s);
   }

   public boolean hasExternalMenus()
   {
      return true;
   }

   public Component[] getExternalMenus()
   {
      createMenus();
      // createMenus builds a new array and also sets the ID-only state on each call.
      return menus;
   }

   public void actionPerformed(ActionEvent e)
   {
      // Commands are matched by exact label text, so renaming a menu or popup item needs the
      // matching string here changed too.
      String cmd = e.getActionCommand();

      if (cmd.equals("Change Currency"))
         changeCurrency();
      else if (cmd.equals("A/P Summary")) {
         EclipseWindowController.createWindow(this, new InquirySummary("A/P", ven_input.getID(), asof_field.getEclipseDate()));
      } else if (cmd.equals("Audit Invoice")) {
         // With no row selected the audit is skipped.
         int row = table.getSelectedRow();

         if (row < 0)
            return;

         // The column 0 ID of the row is the invoice passed to the audit, with type "V"; Audit
         // Order passes "" instead.
         String pid = table.getIDValueAt(row, 0);

		// this is a vendor
		//
		ARLedgerAudit audit = new ARLedgerAudit(ven_input.getID(), pid,ven_input.getDisplayString(), "V");

         EclipseWindowController.showDialog(this, audit, true);
      } else if (cmd.equals("Exit"))
         closeWindow();
      else if (cmd.equals("A/P Ledger"))
         EclipseWindowController.createWindow(this, new APLedger(ven_input.getID()));
      else if (cmd.equals("Vendor Notes")) {
         // New tracking log for the vendor, with field 6 set to "COLLECT" before the call-tracking
         // window opens on it.
         TrackingLog tl = TrackingLog.createNew(ven_input.getID());
         tl.setField(6, "COLLECT");

         CallTrackingEntry ce = new CallTrackingEntry(tl);
         EclipseWindowController.createWindow(this, ce);
      } else if (cmd.equals("Open Orders"))
         EclipseWindowController.createWindow(this, new SalesInquiry(ven_input.getID(), "1", true));
      else if (cmd.equals("Open Bids"))
         EclipseWindowController.createWindow(this, new SalesInquiry(ven_input.getID(), "3"));
      else if (cmd.equals("Purchase History")) {
         // Branch is the column 1 display text of the selected row, or an empty string when
         // nothing is selected.
         int row = table.getSelectedRow();
         String rc_branch = "";
         if (row >= 0) {
            rc_branch = table.getDisplayValueAt(row, 1);
         }
         EclipseWindowController.createWindow(this, new VendorPurchaseHistory(ven_input.getID(), rc_branch));
      } else if (cmd.equals("Vendor Maintenance")) {
         // Opens only once a vendor has been entered.
         if (!ven_input.getID().equals(""))
            EclipseWindowController.createWindow(this, new VendorMaint(ven_input.getID()));
      } else if (cmd.equals("View Invoice")){
          		int row = table.getSelectedRow();

                if (row < 0)
                	return;
                
				// The invoice key is field 1 of the row's dtid_data, split on ".", with ".001"
				// appended.
				EDynArray dtid = table.getAdditionalData("dtid_data", row);
				String oid = Tools.field(dtid, ".", 1);

                String ap_id = oid + ".001";
	
		           String VendId = ven_input.getID();
		           String branch = table.getDisplayValueAt(table.getSelectedRow(),1);
		           // Spaces are stripped from the branch before the authorization check; nothing
		           // opens unless the check passes.
		           String actualBranch = branch.replaceAll(" ", "");
		                		
		           boolean isAuthorized = BranchAuthorization.checkEntityAuthorization(this,VendId,actualBranch);
		           if(isAuthorized == true){
					table.getDisplayValueAt(row, 0);

					// Only the third argument differs from Edit Invoice: true here, false there.
					Tools.viewEditString(this, ap_id, true);
		           }
        		
			}
        
        else if (cmd.equals("Edit Invoice")){
           		int row = table.getSelectedRow();
           		if (row < 0)
           			return;
           		EDynArray dtid = table.getAdditionalData("dtid_data", row);
           		
           		String oid = Tools.field(dtid, ".", 1);
           		
             String ap_id = oid + ".001";
           	
		           String VendId = ven_input.getID();
		           // Unlike View Invoice, the branch here comes from the absolute ID value of
		           // column 1, not from its display text.
		           String branch = table.getIDValueAtAbsolute(table.getSelectedRow(),1);
		        
		           String actualBranch = branch.replaceAll(" ", "");
		           
		          
		           boolean isAuthorized = BranchAuthorization.checkEntityAuthorization(this,VendId,actualBranch);
		           if(isAuthorized == true){
           				 table.getDisplayValueAt(row, 0);

           				 Tools.viewEditString(this, ap_id, false);
         		
         		} 
		        }
        
        else if (cmd.equals("Search For Invoice"))
			table.doSearch(0);
        
		else if (cmd.equals("View Order")) {
			int row = table.getSelectedRow();
			if (row < 0)
				return;

			// The column 0 ID of the selected row is the order number.
			String order_num = table.getIDValueAt(row, 0).toString();
			
			int idex = 0;
			
			if(order_num != null && !order_num.equals("")){
				// extract the order number from an S/C reference
				if ((idex = order_num.indexOf('-')) > 0 && order_num.indexOf("S/C") > 0) {
					order_num = order_num.substring(0, idex);
				}
				
				viewOrder(order_num, true);
			}
		} else if (cmd.equals("Edit Order")) {
			int row = table.getSelectedRow();
			if (row < 0)
				return;

			String order_num = table.getIDValueAt(row, 0).toString();
			
			if(order_num != null && !order_num.equals("")){
			// extract the order number from an S/C reference
				int idex=0;
				if ((idex = order_num.indexOf('-')) > 0 && order_num.indexOf("S/C") > 0) {
					order_num = order_num.substring(0, idex);
				}
				
				// Same trimming as View Order; only the flag passed to viewOrder differs.
				viewOrder(order_num, false);
			}
		} else if (cmd.equals("Audit Order")) {
			int row = table.getSelectedRow();
			if (row < 0)
				return;

			String oid = table.getIDValueAt(row, 0);

			// Empty audit type, where Audit Invoice passes "V".
			ARLedgerAudit audit = new ARLedgerAudit(ven_input.getID(), oid,
					ven_input.getDisplayString(), "");

			EclipseWindowController.showDialog(this, audit, true);
		}
	}

	public void inputValueChanged(InputChangeEvent e)
	{
		Object src = e.getSource();

		// A new vendor clears the as-of date and reloads only when the vendor ID is not empty; a
		// date change always reloads.
		if (src.equals(ven_input)) {
			asof_field.setValue("");
			if (!ven_input.getID().equals(""))
				getVendorData();
		} else if (src.equals(asof_field))
			getVendorData();
	}

 	public void valueChanged(ListSelectionEvent e)
    {
 		int row = table.getSelectedRow();
      if (row >= 0) {
         // The selected row's dtid_data, prefixed with "REF~", becomes the active ORDER_ID, and
         // its img_data sets the image flag used by the image indexing enabled in initContent.
         setActiveID("ORDER_ID", "REF~" + table.getAdditionalData("dtid_data", row));
         setHasImages(Tools.uniBoolean(table.getAdditionalData("img_data", row)));
      }
    }

    protected Component createMainInput()
    {
       InputPanel comp = new InputPanel();

       ELabel ven_label = new ELabel("vendor", "Vendor");

       ven_input = new InputField("Vendor", new VendorValidation(), 35, false);
       ven_input.setPreferredWidth(25);
       ven_input.addInputChangeListener(this);

       // set as the initial-focus field
       //
       ven_input.setAsInitialIDField(true);

       comp.add(ven_label, ven_input);

       ven_label.setDisplayedMnemonic('V');
		 ven_label.setLabelFor(ven_input);

       return comp;
    }

	protected Component createSummaryPanel()
	{
		order_amt = new ELabel("order_amt", "", 4);
		order_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		MTD_amt = new ELabel("mtd_amt", "", 4);
		MTD_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		YTD_amt = new ELabel("ytd_amt", "", 4);
		YTD_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		LMTD_amt = new ELabel("lmtd_amt", "", 4);
		LMTD_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		LYTD_amt = new ELabel("lytd_amt", "", 4);
		LYTD_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		MTD_paid = new ELabel("mtd_paid", "", 4);
		MTD_paid.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		
		YTD_paid = new ELabel("ytd_paid", "", 4);
		YTD_paid.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		JPanel comp = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		// Captions go in column 0 with weightx 0 and values in column 1 with weightx 1, which
		// takes the extra width; caption and value are matched by gridy, so the two add sequences
		// must keep the same order.
		gc.anchor = gc.NORTHWEST;
		gc.fill = gc.BOTH;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.weightx = 0;
		gc.weighty = 1;
		gc.gridx = 0;
		gc.gridy = 0;

		comp.add(new ELabel("orders", "Orders"), gc);

		// advance to the next row and add the next label
		//
		gc.gridy++;
		comp.add(new ELabel("mtd_purch", "MTD Purch"), gc);
		gc.gridy++;
		comp.add(new ELabel("ytd_purch", "YTD Purch"), gc);
		gc.gridy++;
		comp.add(new ELabel("lmtd_purch", "LMTD Purch"), gc);
		gc.gridy++;
		comp.add(new ELabel("lytd_purch", "LYTD Purch"), gc);
		gc.gridy++;
		comp.add(new ELabel("e_mtd_paid", "MTD Paid"), gc);
		gc.gridy++;
		comp.add(new ELabel("e_ytd_paid", "YTD Paid"), gc);

		// Restart at row 0 for the value column.
		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 1;

		comp.add(order_amt, gc);
		gc.gridy++;
		comp.add(MTD_amt, gc);
		gc.gridy++;
		comp.add(YTD_amt, gc);
		gc.gridy++;
		comp.add(LMTD_amt, gc);
		gc.gridy++;
		comp.add(LYTD_amt, gc);
		gc.gridy++;
		comp.add(MTD_paid, gc);
		gc.gridy++;
		comp.add(YTD_paid, gc);

		InputPanel p = new InputPanel();
		p.add(comp);
		return p;
	}

	protected Component createCreditPanel()
	{
		terms_field = new ELabel("terms", "", 4);
		terms_field.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		
		direct_terms_field = new ELabel("direct_terms", "", 4);
		direct_terms_field.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		JPanel comp = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		gc.anchor = gc.NORTHWEST;
		gc.fill = gc.BOTH;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.gridx = 0;
		gc.gridy = 0;

		comp.add(new ELabel("terms", "Terms"), gc);
		gc.gridy++;
		comp.add(new ELabel("direct_terms", "Direct Terms"), gc);

		// Values go beside the captions, matched row by row.
		gc.gridx++;
		gc.gridy = 0;
		gc.weightx = 1;

		comp.add(terms_field, gc);
		gc.gridy++;
		comp.add(direct_terms_field, gc);
		gc.gridy++;

		InputPanel p = new InputPanel();
		p.add(comp);
		return p;
	}

   protected Component createLeftRecentInfoPanel()
   {
      return new InputPanel();
   }

   protected Component createRightRecentInfoPanel()
   {
      lst_inv_dt = new ELabel("lst_inv_dt", "", 0);
      lst_inv_dt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

      lst_pmt_dt = new ELabel("lst_pmt_dt", "", 0);
      lst_pmt_dt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

      lst_inv_amt = new ELabel("lst_inv_amt", "", 4);
      lst_inv_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

      lst_pmt_amt = new ELabel("lst_pmt_amt", "", 4);
      lst_pmt_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

      JPanel comp = new JPanel(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();

      gc.anchor = gc.NORTHWEST;
      gc.fill = gc.BOTH;
      gc.weightx = 0;
      gc.weighty = 0;
      gc.gridheight = 1;
      gc.gridwidth = 1;
      gc.gridx = 0;
      gc.gridy = 0;

      comp.add(new ELabel("last_invoice", "Last Invoice"), gc);
      gc.gridy++;
		comp.add(new ELabel("last_payment", "Last Payment"), gc);

      gc.gridy = 0;
      gc.gridx++;
      // The date and amount columns each get half of the extra width.
      gc.weightx = .5;

      comp.add(lst_inv_dt, gc);
      gc.gridy++;
	   comp.add(lst_pmt_dt, gc);

      gc.gridy = 0;
      gc.gridx++;

      comp.add(lst_inv_amt, gc);
      gc.gridy++;
		comp.add(lst_pmt_amt, gc);

      InputPanel p = new InputPanel();
      p.add(comp);

      return p;
   }

   protected EclipseTable createTable()
	{
		EclipseCellRenderer renderer = new EclipseDisplayRenderer();
		// The Age column sorts with LedgerAgeComparator.
		LedgerAgeComparator comp = new LedgerAgeComparator();

		EclipseTableColumn age_column = new EclipseTableColumn("Age", null,
				renderer, comp, false, 6, -1, -1);
		// Column order matters: actionPerformed reads column 0 as the invoice or order ID and
		// column 1 as the branch.
		EclipseTableColumn[] cols = new EclipseTableColumn[8];

		cols[0] = TableColumnFactory.createReadOnlyColumn("Invoice #", false,
				12);

		cols[1] = TableColumnFactory.createBranchColumn("Branch", false,6);

		cols[2] = TableColumnFactory.createDateColumn("Date", false, 6);

		cols[3] = TableColumnFactory.createNumberColumn("Amount", 2, 0, false,
				true, false, true, 10);

		cols[4] = TableColumnFactory.createNumberColumn("Disc Amount", 2, 0,
				false, true, false, true, 10);

		cols[5] = TableColumnFactory.createDateColumn("Payment Date", false, 10);

		cols[6] = TableColumnFactory.createNumberColumn("Balance", 2, 0, false,
				true, false, true, 10);

		cols[7] = age_column;

		table = new EclipseTable(cols, false);

		table.setPreferredScrollableViewportSize(new Dimension(
				table.getColumnModel().getTotalColumnWidth(), 150));

		// Row selection changes reach valueChanged.
		table.getSelectionModel().addListSelectionListener(this);

		table.setHelpID("apInqTable");

		// Must stay after the table is assigned, since setPopupItems adds items to it.
		setPopupItems();

		return table;
	}

   protected void createMenus()
	{
		// Four menus: File, Edit, Inquiries, Options.
		menus = new EMenu[4];

		// File Menu
		//
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);

		menus[0].addItem("Vendor Notes", 'N', 0, this, false, true);
		menus[0].addSeparator();
		EMenuItem item1 = new EMenuItem("Exit", 'x');
		item1.setAccelerator(KeyStroke.getKeyStroke("F12"));
		item1.addActionListener(this);
		item1.setParentPane(this);

		menus[0].add(item1);

		// Edit Menu
		//
		menus[1] = new EMenu("Edit", 'E');
		menus[1].setParentPane(this);

		// These order items are registered as ID-only components; setIDOnly(true) at the end of
		// createMenus and setIDOnly(false) after a successful fetch in getInfo switch the ID-only
		// state they are tied to.
		addIDOnlyComponent(menus[1].addItem("View Order", 'V', 'W', this));
		addIDOnlyComponent(menus[1].addItem("Edit Order", 'E', 'E', this));
		addIDOnlyComponent(menus[1].addItem("Audit Order", 'A', 'U', this));
		menus[1].addSeparator();
		menus[1].addItem("Search For Invoice", 'S', 'S', this, false, true);

		// Inquiries Menu
		//
		menus[2] = new EMenu("Inquiries",'q');
		menus[2].setParentPane(this);

		menus[2].addItem("A/P Summary", 'S', 0, this, false, true);
		menus[2].addItem("A/P Ledger", 'L', 0, this, false, true);
		menus[2].addSeparator();
		menus[2].addItem("Open Orders", 'O', 0, this, false, true);
		menus[2].addItem("Open Bids", 'B', 0, this, false, true);
		menus[2].addSeparator();
		menus[2].addItem("Purchase History", 'H', 0, this, false, true);
		menus[2].addItem("Vendor Maintenance", 'R', 0, this, false, true);

		menus[3] = new EMenu("Options", 'p');
		menus[3].setParentPane(this);

		menus[3].addItem("Change Currency", 'C', 'Y', this, false, true);

		setIDOnly(true);
	}

   protected void getVendorData()
	{
		getInfo();
	}

   protected void displayHeaderInfo(EDynArray hdr_info)
	{
		// A null header is replaced by an empty array so the label updates below run against an
		// array, not null.
		if (hdr_info == null)
			hdr_info = new EDynArray();

		// Header layout read here: 1.1 currency, 2 start, 4 to 10 aging buckets and total, then
		// the summary, terms and recent values; attribute 3 is not read.
		currency_field.setText(hdr_info.get(1, 1)
				.toString());

		start_field.setText(hdr_info.get(2).toString());

		future_amt.setText(formatAmt(hdr_info.get(4)));
		current_amt.setText(formatAmt(hdr_info.get(5)));
		amt_31_60.setText(formatAmt(hdr_info.get(6)));
		amt_61_90.setText(formatAmt(hdr_info.get(7)));
		amt_91_120.setText(formatAmt(hdr_info.get(8)));
		over_120_amt.setText(formatAmt(hdr_info.get(9)));
		total_amt.setText(formatAmt(hdr_info.get(10)));

		order_amt.setText(formatAmt(hdr_info.get(11)));
		MTD_amt.setText(formatAmt(hdr_info.get(12)));
		YTD_amt.setText(formatAmt(hdr_info.get(13)));
		LMTD_amt.setText(formatAmt(hdr_info.get(14)));
		LYTD_amt.setText(formatAmt(hdr_info.get(15)));
		MTD_paid.setText(formatAmt(hdr_info.get(16)));
		YTD_paid.setText(formatAmt(hdr_info.get(17)));

		terms_field.setText(hdr_info.get(18, 1).toString());
		direct_terms_field.setText(hdr_info.get(18, 2)
				.toString());

		lst_inv_dt.setText(hdr_info.get(19).toString());
		lst_pmt_dt.setText(hdr_info.get(20).toString());

		lst_inv_amt.setText(formatAmt(hdr_info.get(21)));
		lst_pmt_amt.setText(formatAmt(hdr_info.get(22)));
	}

   protected void displayContactInfo(String cus_id, Object cuss_data)
	{

		contacts.setEntity(new Entity(cus_id, cuss_data));
	}

   protected void displayOrderInfo(EDynArray order_info, EDynArray dtid_data,
			EDynArray img_data)
	{
		// The keys name the additional data that valueChanged and actionPerformed later read with
		// getAdditionalData.
		table.clearTable();

		Object[] keys =
		{ "dtid_data", "img_data" };
		Object[] addl =
		{ dtid_data, img_data };

		table.setData(order_info, true, keys, addl);

		// Entity and active IDs both become the current vendor once its rows are loaded.
		setActiveID("ENTITY_ID", ven_input.getID());
		setActiveID("ACTIVE_ID", ven_input.getID());

		// When any rows came back, the first is selected and the table takes focus.
		if (table.getRowCount() > 0) {
			table.selectCellAt(0, 0);
			table.requestFocus();
		}
	}

   protected void setPopupItems()
	{
		table.addPopupItem("View Invoice", this, true);
		table.addPopupItem("Edit Invoice", this);
	}

   ///////////////////////////////////////////////////////////////////////////
	// PRIVATE AREA
	//

	private String formatAmt(Object amt)
	{
		// An empty amount formats as zero; an unparsable one is logged and also formats as zero;
		// "1234.5" is parsed and formatted with the vendor's currency locale.
		double val;

		try {
			if (!amt.equals(""))
				val = Double.parseDouble(amt.toString());
			else
				val = 0.0d;
		} catch (NumberFormatException e) {
			LOGGER.error("Failed to convert amt to double", e);
			val = 0.0d;
		}

		return formatter.format(val);
	}

   private void changeCurrency() {
		// The entered currency is checked by this validation; value 1.1.1 of the dialog result
		// holds it, and an empty entry leaves everything unchanged.
		InputField ip = new InputField("Currency", new Validation("S:VERF.XCURR.ID", "MCU"), 20, false);
		ip.setPreferredWidth(20);

		EDynArray res = EclipseOptionPane.showInputDialog("changeCurrency",
				this, "Enter New Currency :     ", ip, "Change Currency");
		String curr = res.toString(1, 1, 1);

		if (curr.length() > 0) {
			EDynArray base_curr = Tools.readControlRecord("BASE.CURRENCY");

			// Picking the base currency from the BASE.CURRENCY control record resets the type to
			// "DEFAULT", so base and default share one path before the reload.
			if (base_curr != null && base_curr.toString(1).equals(curr))
				curr = "DEFAULT";

			xtype = curr;

			getVendorData();
		}
	}

	private void getInfo()
	{
		try {
			// Nine arguments: 0 to 2 are inputs (vendor, as-of date, currency type) and 3 to 8 are
			// read back after the call.
			EclipseSubroutine subr = new EclipseSubroutine(
					"JAVA.APINQ.GET.DATA", 9);

			String aod = asof_field.getEclipseDate();

			String ven_number = ven_input.getID();

			subr.setArg(0, ven_number);
			subr.setArg(1, aod);
			subr.setArg(2, xtype);
			subr.call();

			EDynArray hdr_info = new EDynArray(subr.getArg(3));
			EDynArray ord_info = new EDynArray(subr.getArg(4));
			String ven_data = subr.getArg(5);
			EDynArray dtid_data = new EDynArray(subr.getArg(6));
			EDynArray img_data = new EDynArray(subr.getArg(7));
                EDynArray reminderData = new EDynArray(subr.getArg(8));

			// The formatter must be rebuilt before displayHeaderInfo, because formatAmt uses it
			// for every amount.
			formatter = NumberFormat
					.getCurrencyInstance(ToolsLocale.createLocaleFromString(hdr_info
							.get(1, 2).toString()));

			setTitle("A/P Inquiry - " + ven_input.getDisplayString());

			displayHeaderInfo(hdr_info);
			displayContactInfo(ven_number, ven_data);
			displayIDOnStatusBar(ven_input.getID());
			displayOrderInfo(ord_info, dtid_data, img_data);
                   //display reminder message
                   ReminderMessage rm = new ReminderMessage(ven_number, this,
                                                            reminderData.get(1, 1).raiseString(2),
                                                            reminderData.get(1, 2).raiseString(2),
                                                            reminderData.get(1, 3).raiseString(2),
                                                            reminderData.get(1, 4).raiseString(2),
                                                            reminderData.get(1, 5).raiseString(2),
                                                            reminderData.get(1, 6).raiseString(2));
                   // The first reminder uses attribute 1, values 1 to 6, of the reminder data,
                   // each passed through raiseString(2).
                   rm.displayReminder(ReminderMessage.Area.AP_INQUIRY);

                   // The pay-to vendor is attribute 11 of the vendor data; when empty it falls
                   // back to the vendor itself, and only a different pay-to vendor gets a second
                   // reminder from attribute 2, values 1 to 3.
                   String pay_to = new EDynArray(ven_data).get(11).toString();

                   if (pay_to.equals(""))
                     pay_to = ven_number;
                     if (!pay_to.equals(ven_number)) {
                     rm = new ReminderMessage(pay_to, this,
                     										reminderData.get(2, 1).raiseString(2),
                                                   reminderData.get(2, 2).raiseString(2),
                                                   reminderData.get(2, 3).raiseString(2));
                     rm.displayReminder(ReminderMessage.Area.AP_INQUIRY);
                   }
                   rm = null;
                   System.gc();
                   
			// Reached only when the call succeeds; on a SessionException the error is logged and
			// the screen keeps its previous contents.
			setIDOnly(false);
		} catch (SessionException e) {
			LOGGER.error("Failed to complete call to subroutine JAVA.APINQ.GET.DATA.", e);
		}
	}

	public boolean contentEquals(Object src)
	{
		// True only when the other inquiry was opened with an initial vendor equal to this
		// window's current vendor ID; one opened without a vendor never matches.
		if (src instanceof APInquiry) {
			if (((APInquiry) src).initial_vendor != null
					&& ((APInquiry) src).initial_vendor
							.equals(ven_input.getID()))
				return true;
		}

		return false;
	}
	
	private static final Logger LOGGER = Logger.getLogger(APInquiry.class);
}
