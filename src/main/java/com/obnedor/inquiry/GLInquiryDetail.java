package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * Read-only list of G/L postings for one account, subledger, source and date; View and Edit open
 * the selected reference.
 */
public class GLInquiryDetail extends ContentPane implements ActionListener, MouseListener {
	protected InputField account_input, subledger_input, source_input;
	protected BranchInputField branch_input;
	protected EclipseTable table;
	protected String gl_id, sub_gl_id, br, gl_date, jtype, gl_desc;
	protected double xrate;
	protected ELabel currency_label;
	protected String currency_msg;

	public GLInquiryDetail(String br, String gl_id, String gl_desc, String sub_gl_id, String jtype,
			String gl_date,	double xrate, String currency_msg) {

		this.br = br;
		this.gl_id = gl_id;
		this.gl_desc = gl_desc;
		this.sub_gl_id = sub_gl_id;
		this.jtype = jtype;
		this.gl_date = gl_date;
		// A zero rate is replaced with 1 so amounts are never scaled to zero; any other rate,
		// including negative, is kept.
		this.xrate = 1;
		if (xrate != 0)
			this.xrate = xrate;		
		// Null message becomes empty so the status label never gets null text.
		this.currency_msg = "";
		if(currency_msg != null)
			this.currency_msg = currency_msg;
	}
	public GLInquiryDetail(String br, String gl_id, String gl_desc, String sub_gl_id, String jtype, String gl_date) {
		this(br, gl_id, gl_desc, sub_gl_id, jtype, gl_date, 0.0, "");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();

		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("View"))
			viewEditItem(true);
		else if (cmd.equals("Edit"))
			viewEditItem(false);
	}

	protected void viewEditItem(boolean view_only) {
		// No selection gives -1, so the action is ignored.
		int row = table.getSelectedRow();
		if (row < 0)
			return;

		String id = table.getIDValueAt(row, 0);
		Tools.viewEditString(this, id, view_only);
	}

	@Override
	public void frameOpened(EclipseFrameEvent ev) {
		account_input.setID(gl_id);
		account_input.setDisplayString(gl_desc);
		subledger_input.setID(sub_gl_id);
		source_input.setID(jtype);
		// jtype is read as an index into jtypes; it must fall in 0 to 12 or the lookup throws.
		source_input.setDisplayString(jtypes[Tools.uniInt(jtype)]);
		branch_input.setSelectedBranches(new EDynArray(br));

		getData();
	}

	protected void getData() {
		try {
			// call G/L subroutine to get data
			EclipseSubroutine sbr = new EclipseSubroutine("GL.GET.DETAIL", 8);
			sbr.setArg(0, br);
			sbr.setArg(1, gl_id);
			sbr.setArg(2, sub_gl_id);
			sbr.setArg(3, jtype);
			sbr.setArg(4, gl_date);
			sbr.setArg(7, xrate);
			sbr.call();

			// create dynamic arrays from returned strings
			EDynArray ids = new EDynArray(sbr.getArg(5));
			EDynArray amts = new EDynArray(sbr.getArg(6));

			// loop through id values and add dates and amounts
			int len = ids.dcount();
			// Dynamic array positions start at 1, not 0.
			for (int i = 1; i <= len; i++) {
				// The sign chooses the column: negative amounts go to Credit (column 4) as
				// positive values, others to Debit (column 3). For example -1500 shows 1500 as a
				// credit; zero shows as a debit.
				long amt = Tools.uniLong(amts.get(i));
				if (amt < 0)
					ids.set(i, 4, "" + (amt * -1));
				else
					ids.set(i, 3, "" + amt);

				// Every row gets the inquiry date, since the subroutine returns only ids and
				// amounts.
				ids.set(i, 2, gl_date);
			}

			table.setData(ids);
		} catch (Exception e) {
			// error encountered
			String msg = "Error encountered while calling GL.GET.DETAIL.";
			// The dialog is shown first so the user's added information is logged with the error.
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);

			LOGGER.error(msg, e, addlInfo);
		}
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		EMenu[] menu = new EMenu[1];

		menu[0] = new EMenu("File", 'F');
		menu[0].addItem("View", KeyEvent.VK_V, 0, this);
		menu[0].addItem("Edit", KeyEvent.VK_E, 0, this);
		menu[0].addSeparator();
		menu[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

		return menu;
	}

	@Override
	public void initContent() {
		// create inputs
		account_input = new InputField("account_input", null, -1, true);
		account_input.setPreferredWidth(25);
		subledger_input = new InputField("subledger_input", null, -1, true);
		source_input = new InputField("source_input", null, -1, true);
		branch_input = new BranchInputField("branch_input", 10);

		// make fields read-only
		account_input.setEditable(false);
		subledger_input.setEditable(false);
		source_input.setEditable(false);
		branch_input.setEditable(false);

		// create top input panels
		InputPanel ip = new InputPanel();
		ip.add("Account", account_input);
		ip.add("SubLedger", subledger_input);

		InputPanel op = new InputPanel();
		op.add("Branch/Territory", branch_input);
		op.add("Source", source_input);

		JPanel top = new JPanel(new BorderLayout());
		top.add(ip, BorderLayout.CENTER);
		top.add(op, BorderLayout.EAST);

		// create columns for table
		EclipseTableColumn[] cols = new EclipseTableColumn[4];

		// Column order must match the value positions filled in getData: 1 reference, 2 date, 3
		// debit, 4 credit.
		cols[0] = TableColumnFactory.createReadOnlyColumn("Reference #", false, 20);
		cols[1] = TableColumnFactory.createDateColumn("Post Date", false, 10);
		cols[2] = TableColumnFactory.createNumberColumn("Debit", 2, 2, false, 20);
		cols[3] = TableColumnFactory.createNumberColumn("Credit", 2, 2, false, 20);

		table = new EclipseTable(cols, false);
		table.addMouseListener(this);
		table.setHelpID("gl_table");

		// create popup menu items for table
		EMenuItem[] items = new EMenuItem[2];
		items[0] = new EMenuItem("View");
		items[0].addActionListener(this);
		items[0].setParentPane(this);
		items[1] = new EMenuItem("Edit");
		items[1].addActionListener(this);
		items[1].setParentPane(this);

		// add popup menu items to table
		table.setPopupMenuItems(items);

		// create status bar
		EclipseStatusBar sbar = new EclipseStatusBar();
		currency_label = new ELabel("curr_lbl");
		sbar.add("Curr: ", currency_label, 0, 1.0);
		// Set after the label is added to the status bar so the message shows as soon as the pane
		// opens.
		currency_label.setText(currency_msg);
		// add panels to frame
		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(sbar, BorderLayout.SOUTH);
		pack();

		// set properties
		setTitle("G/L Inquiry Detail");
	}

	// //////////////////////////////////////////////////////////////////////////
	// Table Mouse Listener //
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Invoked when the mouse button has been clicked (pressed and released) on a component. May happen in combinations with mouse pressed and mouse released events.
	 * 
	 * @param e The mouse event.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// A double click always opens the row read-only; editing is reached only from the menus.
		if (e.getClickCount() == 2)
			viewEditItem(true);
	}

	/**
	 * Invoked when a mouse press event is received. Empty implementation.
	 * 
	 * @param e The mouse event.
	 */
	@Override
	public void mousePressed(MouseEvent e) {

	}

	/**
	 * Invoked when a mouse release event is received. Empty implementation.
	 * 
	 * @param e The mouse event.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {

	}

	/**
	 * Invoked when the mouse enters a component. Empty implementation.
	 * 
	 * @param e The mouse event.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {

	}

	/**
	 * Invoked when the mouse exits a component. Empty implementation.
	 * 
	 * @param e The mouse event.
	 */
	@Override
	public void mouseExited(MouseEvent e) {

	}

	/**
	 * Index is the numeric source code; entry 0 is empty for a code of 0 or an unset one.
	 */
	public static final String[] jtypes = { "", "Inv Reg", "Cash Rec", "Cashbox", "Purch", "Xfer", "Dir Purch", "Payable", "Disburse", "Jrl Entries", "Stk Adj", "Other", "Rental" };

	/** The fully qualified class name. */
	private static final String CLASS_NAME = GLInquiryDetail.class.getName();

	/** The logger. */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
