package com.obnedor.orderentry.ap;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EPopupMenu;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.messaging.MessageListener;
import com.obnedor.orderentry.EntityAddressPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableViewChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Accounts-payable entry screen. It builds the remit-to and ship-from address panels, the header
 * inputs, the payment and totals panels and the P/O and G/L tables, then reads control records
 * that switch optional behavior on or off. The pane listens to its own inputs and tables, so every
 * field and table edit is routed back through this class.
 */
public class APEntry extends ContentPane
		implements TableInputChangeListener, TableRowListener, InputChangeListener, TableViewChangeListener, MessageListener, EclipseDataListener

{
	protected boolean GenVdrEditOk;
	protected EDynArray ap_ar;

	protected EDynArray bofa_payment_code;
	protected EDynArray bofa_display_desc;
	protected EDynArray bofa_payment_type;

	protected ELabel order_label;
	protected ELabel status_label;
	protected ELabel currency_label;
	protected ELabel terms_label;
	protected ELabel jmorder_label;
	protected APGetVendor get_vendor;
	protected APSelectVendor select_vendor;
	protected Entity bt_entity;
	protected APEntryEditAddressPanel bt_address;
	protected EntityAddressPanel st_address;
	protected BranchInputField branch;
	protected DateInput post_date;
	protected DateInput invoice_date;
	protected DateInput due_date;
	protected DateInput pay_date;
	protected JPanel pay_date_panel;
	protected InputField pay_date_split;
	protected InputField batch_id;
	protected InputField payment_terms;
	protected InputField invoice_number;
	protected InputField approved;
	protected NumberInput invoice_amt;
	protected NumberInput freight_amt;
	protected NumberInput freight_amt_by_po;
	protected NumberInput tax_amt;
	protected NumberInput deduct_amt;
	protected NumberInput disc_amt;
	protected NumberInput payment_amt;
	protected NumberInput totals_total;
	protected NumberInput totals_po;
	protected NumberInput totals_gl;
	protected NumberInput totals_diff;
	protected boolean is_recurring = false;
	private boolean quick_vo;
	private boolean quick_rec;
	private String quick_max;
	private ELabel tableStatus = new ELabel("lbl_TableStatus");
	private ELabel diff_label = new ELabel("lbl_Difference", "Difference");
	private ELabel overShortLabel;
	private EclipseTable po_table;
	private EclipseTable open_table;
	private EclipseTable poVarTable;
	protected EclipseTable gl_table;
	private Component[] input_array;
	protected EMenuItem refreshOrds;
	private boolean auto_disp_exp_distr = false;
	protected boolean vendor_br_auth;
	private InputField paymentType;
	private DateInput paidOn;
	private EclipseCheckBox paidChk;
	protected InputField apBatchId;
	

	public void initContent()
	{

		//Create input components
		branch = new BranchInputField("Branch", 3);
		post_date = new DateInput("PostDate", "", false, 6);
		invoice_date = new DateInput("InvoiceDate");
		due_date = new DateInput("DueDate");
		pay_date = new DateInput("PayDate");
		pay_date_panel = new JPanel();
		pay_date_split = new InputField("PayDateSplit", null, 10, true);
		batch_id = new InputField("Batch", null, 10, true);
		payment_terms = new InputField("Terms", new Validation("S:VERF.INP.PTERMS", ""), 12, true);
		invoice_number = new InputField("InvoiceNum", null, 20, true);
		approved = new InputField("Approved", new YNValidation(), 3, false);
		invoice_amt = new NumberInput("InvoiceAmt", 2, 2, true);
		freight_amt = new NumberInput("FreightAmt", 2, 2, true);
		tax_amt = new NumberInput("TaxAmt", 2, 2, true);
		deduct_amt = new NumberInput("DeductionAmt", 2, 2, true);
		disc_amt = new NumberInput("DiscountAmt", 2, 2, true);
		payment_amt = new NumberInput("PaymentAmt", 2, 2, true);
		totals_total = new NumberInput("TotalAmt", 2, 2, true);
		totals_po = new NumberInput("POAmt", 2, 2, true);
		totals_gl = new NumberInput("GLAmt", 2, 2, true);
		totals_diff = new NumberInput("DiffAmt", 2, 2, true);
		paymentType = new InputField("paymentType", null, 25, true);
		paidOn = new DateInput("paidOnDate", "", false, 6);
		paidChk = new EclipseCheckBox("paidCheckBox");
		apBatchId = new InputField("ApBatchId", null, 10, true);
		freight_amt_by_po = new NumberInput("FreightAmtPO", 2, 2, true);

		paymentType.addInputChangeListener(this);
		paidChk.addActionListener(this);			
		paidOn.addInputChangeListener(this);
		apBatchId.addInputChangeListener(this);
		
		//Inputs indexed by AP record attribute position
		input_array = new Component[29];
		// Slots 0-3 and 10-27 stay null. Code that walks this array must skip nulls, and a new
		// input belongs at the index of the record attribute it edits.
		input_array[4] = branch;
		input_array[5] = invoice_date;
		input_array[6] = payment_terms;
		input_array[7] = invoice_number;
		input_array[8] = freight_amt;
		input_array[9] = disc_amt;
		input_array[28] = invoice_amt;
		// These amounts accept negative values, so credit memos and reversals can be entered. The
		// read-only totals must accept them too, or a negative difference could not be displayed.
		invoice_amt.setNegativesAllowed(true);
		freight_amt.setNegativesAllowed(true);
		tax_amt.setNegativesAllowed(true);
		deduct_amt.setNegativesAllowed(true);
		disc_amt.setNegativesAllowed(true);
		payment_amt.setNegativesAllowed(true);
		totals_total.setNegativesAllowed(true);
		totals_po.setNegativesAllowed(true);
		totals_gl.setNegativesAllowed(true);
		totals_diff.setNegativesAllowed(true);
		select_vendor = new APSelectVendor(true);
		select_vendor.setRecurringAP(is_recurring);
		get_vendor = new APGetVendor(this);
		get_vendor.addActionListener(this);
		get_vendor.addEclipseDataListener(this);

		invoice_date.setPreferredWidth(6);
		totals_total.setPreferredWidth(8);

		//Add listeners
		branch.addInputChangeListener(this);
		invoice_date.addInputChangeListener(this);
		due_date.addInputChangeListener(this);
		pay_date.addInputChangeListener(this);
		payment_terms.addInputChangeListener(this);
		invoice_number.addInputChangeListener(this);
		approved.addInputChangeListener(this);
		invoice_amt.addInputChangeListener(this);
		freight_amt.addInputChangeListener(this);
		tax_amt.addInputChangeListener(this);
		disc_amt.addInputChangeListener(this);
		post_date.addInputChangeListener(this);
		batch_id.addInputChangeListener(this);

		//Customize input components
		due_date.setNullsAllowed(false);
		invoice_date.setAsInitialIDField(true);
		branch.setAsInitialIDField(true);
		branch.setNullsAllowed(true);
		// A minimum of new Date(0) rejects dates before the Java epoch. Due and invoice dates pass
		// the extra true flag and pay date does not, so only the first two are held to the
		// stricter check.
		due_date.setMinimumDateRequired(new Date(0), true);
		invoice_date.setMinimumDateRequired(new Date(0), true);
		pay_date.setMinimumDateRequired(new Date(0));
		// Totals, deduction, payment, PO freight and the split pay date are computed or loaded
		// values and are never typed in. They are also left out of the view-only list below.
		totals_total.setEditable(false);
		totals_po.setEditable(false);
		totals_gl.setEditable(false);
		totals_diff.setEditable(false);
		deduct_amt.setEditable(false);
		payment_amt.setEditable(false);
		pay_date_split.setEditable(false);
		freight_amt_by_po.setEditable(false);
		

		//Exclude components in view only mode
		addViewOnlyComponent(branch);
		addViewOnlyComponent(post_date);
		addViewOnlyComponent(invoice_date);
		addViewOnlyComponent(due_date);
		addViewOnlyComponent(pay_date);
		addViewOnlyComponent(batch_id);
		addViewOnlyComponent(payment_terms);
		addViewOnlyComponent(invoice_number);
		addViewOnlyComponent(approved);
		addViewOnlyComponent(invoice_amt);
		addViewOnlyComponent(freight_amt);
		addViewOnlyComponent(tax_amt);
		addViewOnlyComponent(disc_amt);
		addViewOnlyComponent(paymentType);
		addViewOnlyComponent(paidChk);
		addViewOnlyComponent(paidOn);
		addViewOnlyComponent(apBatchId);

		pay_date_panel.setLayout(new BorderLayout(0, 0));
		pay_date_panel.add(pay_date, BorderLayout.NORTH);
		pay_date_panel.add(pay_date_split, BorderLayout.CENTER);
		// The split pay date sits under the pay date inside one panel and starts hidden. The panel
		// keeps its slot in the grid, so the row can grow later without rebuilding the layout.
		pay_date_split.setVisible(false);

		

		// The status bar must be built after the body. createStatusBar reads
		// po_table.getLineInfoComponent(), and po_table only exists once createBody has run
		// createLR and its tabbed pane.
		setLayout(new BorderLayout());
		add(createAddressPanel(), BorderLayout.NORTH);
		add(createBody(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

		// These calls override the default focus order. Tab moves from invoice number to invoice
		// amount, from tax to due date, from pay date to discount, and from discount into the P/O
		// table.
		setComponentAfter(invoice_number, invoice_amt);
		setComponentAfter(tax_amt, due_date);
		setComponentAfter(pay_date, disc_amt);
		// po_table has to be built before this call, which the createBody call above guarantees.
		setComponentAfter(disc_amt, po_table);
		
		// A missing control record becomes an empty array, so the flag reads as its empty-array
		// boolean value instead of throwing a NullPointerException.
		EDynArray temp = Tools.readControlRecord("DABLE.AP.AUTO.DISTR");
		if (temp == null) temp = new EDynArray();
		auto_disp_exp_distr = temp.toBoolean();

		EDynArray quick_data = Tools.readControlRecord("AP.ENTRY.QUICK.MODE");
		if (quick_data == null) quick_data = new EDynArray();
		// Quick mode values come from attribute 1, value 1, subvalues 1-3: the maximum as text,
		// then the recurring flag, then the voucher flag.
		quick_max = quick_data.toString(1, 1, 1);
		quick_rec = quick_data.toBoolean(1, 1, 2);
		quick_vo = quick_data.toBoolean(1, 1, 3);
		
		//Use control record to see if authorization is by vendor & branch or just branch
		EDynArray tmp = Tools.readControlRecord("AP.ENTRY.AUTH.VENDOR");
		// The logic is inverted here. Authorization is by vendor and branch when the record is
		// absent or its value is false. Only a true value limits it to branch. A false result
		// leaves the field at its default of false.
		if (tmp == null || !tmp.toBoolean()) vendor_br_auth = true;
		
		EDynArray bofa_data = Tools.readControlRecord("PAYMENTS.TYPE.BOFA");
		if (bofa_data == null) bofa_data = new EDynArray();
		// Columns of the payment-type record: attribute 2 is the payment type, 3 the payment code
		// and 5 the display text. Attribute 4 is not read.
		bofa_display_desc = bofa_data.get(5);
		bofa_payment_code = bofa_data.get(3);
		bofa_payment_type = bofa_data.get(2);
	}

	protected EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar status_bar = new EclipseStatusBar();

		status_label = new ELabel("lbl_status");
		order_label = new ELabel("lbl_order");
		
		order_label.setCopyToClipboardText("Payable ID");
		order_label.setName("orderLbl");
		
		currency_label = new ELabel("lbl_currency");
		terms_label = new ELabel("lbl_terms");

		tableStatus.setForeground(Color.red);
		status_label.setForeground(Color.red);

		// The numbers are a preferred width and a share of extra space. Status and table-status
		// labels get 0.4 each, so red messages win any spare width.
		status_bar.add("Payable ID: ", order_label, 18, .1);
		status_bar.add("Currency: ", currency_label, 18, .1);
		status_bar.add("Terms: ", terms_label, 35, .3);
		status_bar.add("", status_label, 15, .4);
		status_bar.add("", tableStatus, 15, .4);
		status_bar.add("", po_table.getLineInfoComponent(), 10);

		return status_bar;
	}

	protected JPanel createAddressPanel()
	{
		JPanel result = new JPanel(new GridLayout(1, 2));

		bt_address = new APEntryEditAddressPanel("Remit-To");

		// The ship-from panel is editable only outside view-only mode, yet its edit button is
		// disabled here. Edits come only through the "Edit Vendor" action this pane listens for.
		st_address = new EntityAddressPanel("Ship-From", !view_only);
		st_address.setEditButtonEnable(false);

		st_address.addActionListener("Edit Vendor", this);

		result.add(bt_address);
		result.add(st_address);

		//Listener on the remit to address
		bt_address.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// bt_entity and ap_ar are read on every click, so they must be loaded before the
				// user can click the remit-to panel, or this handler throws NullPointerException.
				boolean gen_vdr_flag = bt_entity.getField(Entity.GEN_VDR_FLAG).toBoolean();
				// The balance at attribute 8, value 2 is compared as text against "0". A formatted
				// zero such as "0.00" counts as nonzero here.
				String ap_bal = ap_ar.get(8, 2).toString();
				//Only for a generic vendor with a nonzero balance, outside view only mode
				if (GenVdrEditOk && gen_vdr_flag && !ap_bal.equals("0") && !isViewOnly())
				{
					if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
					{
						// The entity is switched only if the focused field lets go of focus. A
						// return of 0 from canReleaseFocus means it released, so a field that
						// fails validation blocks the change.
						Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
						//If no component have the focus, or component exists and can release focus
						if (comp == null || !(comp instanceof EComponent) || ((EComponent) comp).canReleaseFocus(null, false, false) == 0)
							doChangeBTEntity();
					}
				}
			}

			public void mouseReleased(MouseEvent e)
			{
				boolean gen_vdr_flag = bt_entity.getField(Entity.GEN_VDR_FLAG).toBoolean();
				String ap_bal = ap_ar.get(8, 2).toString();
				//Only for a generic vendor with a nonzero balance, outside view only mode
				if (GenVdrEditOk && gen_vdr_flag && !ap_bal.equals("0") && !isViewOnly())
				{
					// The popup item fires an ActionEvent on this pane labeled "Change Entity". It
					// is the right-click route to the same change as the double-click above.
					if (SwingUtilities.isRightMouseButton(e))
					{
						EPopupMenu popup = new EPopupMenu();
						JMenuItem item = new JMenuItem("Change Entity");
						item.addActionListener(APEntry.this);
						popup.add(item);
						popup.show(bt_address, e.getX(), e.getY());
					}
				}
			}
		});

		//Change remit to button
		bt_address.addActionListener("Change Remit-To", this);

		return result;
	}

	protected JPanel createBody()
	{
		JPanel result = new JPanel(new BorderLayout());
		JPanel top = new JPanel(new GridBagLayout());
		JPanel center = new JPanel(new GridBagLayout());
		GridBagConstraints c = createConstraints();

		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;
		// The upper row splits 25/75 between the date column and the amounts block. In the lower
		// row the tables panel gets full weight in both directions and spans two rows, so it takes
		// all leftover space.
		c.weightx = 0.25;
		top.add(createUL(), c);
		c.weightx = 0.75;
		top.add(createUR(), c);

		c = createConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;
		c.weightx = 0.5;
		center.add(createLL(), c);
		c.gridheight = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.weightx = 1.0;
		center.add(createLR(), c);

		result.add(top, BorderLayout.NORTH);
		result.add(center, BorderLayout.CENTER);
		result.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createTitledBorder("")));

		return result;
	}

	// creates up left gridbag
	protected JPanel createUL()
	{
		JPanel result = new JPanel(new GridBagLayout());
		GridBagConstraints c = createConstraints();

		// Label
		result.add(createLabel("Branch", '0', branch), c);
		result.add(createLabel("Post Date", '0', post_date), c);
		result.add(createLabel("Invoice Date", 'D', invoice_date), c);
		result.add(createLabel("Due Date", '0', due_date), c);
		result.add(createLabel("Pay Date", '0', pay_date), c);

		// Inputs
		c.gridx++;
		c.weightx = 1.0;
		result.add(branch, c);
		result.add(post_date, c);
		result.add(invoice_date, c);
		result.add(due_date, c);
		result.add(pay_date_panel, c);

		return result;
	}

	// creates lower left gridbag
	protected JPanel createLL()
	{
		JPanel result = new JPanel(new BorderLayout());
		InputPanel down = new InputPanel();
		JPanel up = new JPanel(new BorderLayout());
		JPanel all = new JPanel(new BorderLayout());
		
		InputPanel ptypeP = new InputPanel();
		ptypeP.add(new ELabel("PaymentType", "Payment Type"), paymentType);
		
		JPanel paidChkPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.insets = new Insets(5,4,0,0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 0.2;
		c.gridy = 0;
		paidChkPanel.add(new ELabel("paid", "Paid"), c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weightx = 0.2;
		c.gridy = 0;
		paidChkPanel.add(paidChk,c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 3;
		c.weightx = 0.2;
		c.gridy = 0;
		paidChkPanel.add(new ELabel("PaidOn", "Paid On"), c);

		c.insets = new Insets(5,0,5,4);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 4;
		c.weightx = 3;
		c.gridy = 0;
		paidChkPanel.add(paidOn,c);

		InputPanel batchPanel = new InputPanel();
		batchPanel.add(new ELabel("PIBatchId", "Payment Batch ID"), batch_id);
		
		
		up.add(ptypeP, BorderLayout.NORTH);
		up.add(paidChkPanel, BorderLayout.CENTER);
		up.add(batchPanel, BorderLayout.SOUTH);
		up.setBorder(BorderFactory.createTitledBorder("Payment Information"));
		
		InputPanel r1 = new InputPanel();
		InputPanel r11 = new InputPanel();
		// These panels read as a column sum: received amount minus P/O received minus G/L received
		// equals the difference.
		r1.add(new ELabel("", "  "), totals_total);
		r11.add(new ELabel("ReceivedAmount", "Received Amount"));
		InputPanel r2 = new InputPanel();
		InputPanel r22 = new InputPanel();
		r2.add(new ELabel("", "- "), totals_po);
		r22.add(new ELabel("P/OReceived", "P/O Received"));
		InputPanel r3 = new InputPanel();
		InputPanel r33 = new InputPanel();
		r3.add(new ELabel("", "- "), totals_gl); //G/L
		r33.add(new ELabel("G/LReceived", "G/L Received"));
		down.add(r11, r1);
		down.add(r22, r2);
		down.add(r33, r3);
		down.add(new JSeparator());
		InputPanel r4 = new InputPanel();
		r4.add(new ELabel("", "="), totals_diff);
		down.add(diff_label, r4);
		down.setBorder(BorderFactory.createTitledBorder("Totals"));

		JPanel low = new JPanel(new GridLayout(2, 1));
		overShortLabel = new ELabel("lbl_OverShort");
		overShortLabel.setFont(getFont().deriveFont(Font.ITALIC));
		jmorder_label = new ELabel("lbl_Jmorder");
		jmorder_label.setForeground(Color.red);
		low.add(overShortLabel);
		low.add(jmorder_label);

		EclipseTableColumn[] unreceivedPOList = new EclipseTableColumn[1];
		unreceivedPOList[0] = TableColumnFactory.createReadOnlyColumn("Unreceived Order IDs", false, 10);
		poVarTable = new EclipseTable(unreceivedPOList, false);
		// Hidden at first with room for two rows; shown only when there are unreceived orders to
		// list.
		poVarTable.setVisibleRowCount(2);
		poVarTable.setVisible(false);
		poVarTable.setEditable(false);

		all.add(up, BorderLayout.NORTH);
		all.add(down, BorderLayout.CENTER);
		all.add(low, BorderLayout.SOUTH);

		result.add(all, BorderLayout.NORTH);
		result.add(poVarTable.getScrollContainer(), BorderLayout.CENTER);

		return result;
	}

	// creates up right gridbag
	protected JPanel createUR()
	{
		JPanel result = new JPanel(new BorderLayout());
		JPanel top = new JPanel(new GridLayout(1, 4));
		InputPanel centerleft = new InputPanel();
		InputPanel centerright = new InputPanel();
		JPanel center = new JPanel(new GridLayout(1, 2));

		top.add(createTitledPanel(apBatchId,"Batch ID"));
		top.add(createTitledPanel(payment_terms, "Payment Terms"));
		top.add(createTitledPanel(invoice_number, "Invoice #"));
		top.add(createTitledPanel(approved, "Approved"));

		centerleft.add("Invoice Amount", 'A', invoice_amt);
		centerleft.add("Freight Amount", freight_amt);
		centerleft.add("Freight Amount by PO", freight_amt_by_po);
		centerleft.add("Tax Amount", tax_amt);
		centerright.add("Deduction Amount", deduct_amt);
		centerright.add("Discount Amount", disc_amt);
		centerright.add("Payment Amount", payment_amt);
		center.add(centerleft);
		center.add(centerright);

		result.add(top, BorderLayout.NORTH);
		result.add(center, BorderLayout.CENTER);

		return result;
	}

	// creates lower right gridbag
	protected JPanel createLR()
	{
		JPanel result = new JPanel(new BorderLayout());

		result.add(createTabbedPane(), BorderLayout.CENTER);

		EMenuItem item1 = new EMenuItem("View P/O");
		item1.setParentPane(this);
		item1.addActionListener(this);
		EMenuItem item2 = new EMenuItem("Edit P/O");
		item2.addActionListener(this);
		item2.setParentPane(this);

		refreshOrds = new EMenuItem("Refresh Orders");
		refreshOrds.addActionListener(this);
		refreshOrds.setParentPane(this);

		// View P/O is shared by both tables and is the only item flagged true in the third
		// argument. Edit P/O and Refresh Orders are flagged false.
		po_table.addPopupItem(item1, false, true);
		open_table.addPopupItem(item1, false, true);
		po_table.addPopupItem(item2, false, false);
		open_table.addPopupItem(item2, false, false);

		po_table.addPopupItem(refreshOrds, false, false);
		open_table.addPopupItem(refreshOrds, false, false);

		addViewOnlyComponent(po_table);
		addViewOnlyComponent(gl_table);
		addViewOnlyComponent(open_table);
		InputMap imap = po_table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap amap = po_table.getActionMap();
		//Space toggles the selected P/O lines
		EAction action = new EAction(this)
		{
			public void runAction(ActionEvent evt)
			{
				if (po_table.getSelectedRowCount() > 0)
				{
					int[] rows = po_table.getSelectedRows();
					EDynArray lines = new EDynArray();
					for (int i = 0; i < rows.length; i++)
							lines.set(-1, rows[i] + 1);
					toggleLines(lines);
				}
			}
		};

		// The binding is added only when the pane starts editable. A pane later switched to
		// view-only keeps the space binding.
		if (!isViewOnly())
		{
			amap.put("select_action", action);
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false), "select_action");
		}

		return result;
	}

	protected JPanel createTitledPanel(Component comp, String title)
	{
		JPanel result = new JPanel(new BorderLayout());
		result.setBorder(BorderFactory.createTitledBorder(title));
		result.add(comp, BorderLayout.CENTER);
		return result;
	}

	protected ELabel createLabel(String title, char m, Component to)
	{
		ELabel result = new ELabel("lbl_" + title, title);
		// A mnemonic of '\0' means no mnemonic and no label-for link. Passing '0' instead, as the
		// date and branch labels do, sets '0' as the mnemonic.
		if (m != '\0')
		{
			result.setDisplayedMnemonic(m);
			result.setLabelFor(to);
		}
		return result;
	}
}
