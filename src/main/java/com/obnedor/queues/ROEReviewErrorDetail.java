package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows the errors recorded against one order review and lets the user view or edit the order or
 * clear the review.
 */
public class ROEReviewErrorDetail extends ContentPane
{
	/**
	 * This is the constructor for the error detail and all it needs is the review id and the error dyn array.
	 * @param id The id to the review.
	 * @param error_data The data to the error.
	 */
	public ROEReviewErrorDetail(String id, EDynArray error_data)
	{
		rvw_id = id;
		err_data = error_data;
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F');
		// Clearing the review closes the window and returns "UPDATE" to the caller.
		menus[0].addItem("Clear Review", 'C', 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

		menus[1] = new EMenu("Order", 'O');
		menus[1].addItem("View Order", 'V', 0, this);
		menus[1].addItem("Edit Order", 'E', 0, this);

		return menus;
	}

	@Override
	public void initContent()
	{
		// Initialize the table data
		EclipseTableColumn[] columns = new EclipseTableColumn[3];
		// Column 0 holds the short error type that display derives from the error code.
		columns[0] = TableColumnFactory.createReadOnlyColumn("Error", false, 6);
		columns[1] = TableColumnFactory.createReadOnlyColumn("Line #", false, 6);
		columns[2] = TableColumnFactory.createReadOnlyColumn("Detail", true, 20);
		table = new EclipseTable(columns, false, true);

		// order_id
		order_text = new JTextField(10);
		order_text.setEditable(false);

		// source
		source_text = new JTextField(10);
		source_text.setEditable(false);

		JPanel p1 = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridy = 0;

		p1.add(new JLabel("Order"), gc);
		gc.weightx = 1.0;
		gc.gridx++;
		p1.add(order_text, gc);

		gc.gridx++;
		gc.weightx = 0.0;
		p1.add(new JLabel("Source"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p1.add(source_text, gc);

		p1.setBorder(BorderFactory.createTitledBorder(""));

		/* Add the components to the input window */
		setLayout(new BorderLayout());
		add(p1, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
	}

	/**
	 * This method displays the correct data on the screen.
	 */
	protected void display()
	{
		// With no error data or an empty attribute 7 there is nothing to show, so the fields and
		// table stay blank.
		if ((err_data == null) || (err_data.get(7).toString().equals("")))
			return;

		// The review ID is dot-separated; field 1 is the order ID and field 2 is used as the
		// generation key in viewEditOrder.
		order_text.setText(Tools.field(rvw_id, ".", 1).toString());
		source_text.setText(err_data.toString(6));

		// Attribute 7 is raised so that each error becomes a row, with code, line and detail as
		// values 1 to 3.
		EDynArray error_ids = new EDynArray(Tools.raise(err_data.get(7)));
		int ct = error_ids.dcount();
		EDynArray table_data = new EDynArray();

		for (int i = 1; i <= ct; i++)
		{
			String err_id = error_ids.toString(i, 1);
			String line_id = error_ids.toString(i, 2);
			String dets = error_ids.toString(i, 3);
			// Any code other than "1" or "3" is shown as "Prod".
			String err_desc = "Prod";

			if (err_id.equals("1"))
				err_desc = "Price";
			else if (err_id.equals("3"))
				err_desc = "Cust";

			table_data.set(i, 1, err_desc);
			table_data.set(i, 2, line_id);
			table_data.set(i, 3, dets);
		}
		table.setData(table_data);
	}

	/**
	 * Listen for when the frame opens, call the display method on this event.
	 * @param fce The frame event.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent fce)
	{
		display();
	}

	/**
	 * This method makes a call to the subroutine ROE.RVW.CLEAR.RECORD to clear this record.
	 */
	protected void clearReview()
	{
		/* create the subroutine and pass in the review id */
		EclipseSubroutine subr = new EclipseSubroutine("ROE.RVW.CLEAR.RECORD", 2);
		subr.setArg(0, rvw_id);

		/* call the subroutine */
		try
		{
			subr.call();
		}
		catch (Exception ex)
		{
			LOGGER.error("Error encountered while calling ROE.RVW.CLEAR.RECORD", ex);
		}

		/* Setting the return value for the previous window */
		ret_val = "UPDATE";
		closeWindow();
	}

	/**
	 * This overridden method will return the return value for the previous window.
	 */
	@Override
	public String getReturnValue()
	{
		return ret_val;
	}

	protected void viewEditOrder(boolean view)
	{
		String gid = Tools.field(rvw_id, ".", 2);
		String oid = Tools.field(rvw_id, ".", 1);

		// A missing ledger record is treated as empty, so the lookup below falls back to
		// generation 1.
		EDynArray led12 = Tools.readRecord("LEDGER", oid, 12);
		if (led12 == null)
			led12 = new EDynArray();

		// A generation that is not found, giving a result below 1, defaults to 1 so the order
		// still opens.
		int gen = Tools.locate(gid, led12, 1, 0);
		if (gen < 1)
			gen = 1;

		// The first character of the order ID is passed as the first argument, so oid must not be
		// empty or substring throws.
		OrderEntry oe = new OrderEntry(oid.substring(0, 1), oid, view, gen);
		EclipseWindowController.createWindow(this, oe);
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		String cmd = ae.getActionCommand();

		if (cmd.equals("View Order"))
			viewEditOrder(true);
		else if (cmd.equals("Edit Order"))
			viewEditOrder(false);
		else if (cmd.equals("Clear Review"))
			clearReview();
		else if (cmd.equals("Exit"))
			closeWindow();
	}

	@Override
	public String getTitle()
	{
		return "Error Detail - " + Tools.field(rvw_id, ".", 1);
	}

	/* attributes */
	private EMenu[] menus;
	private EclipseTable table;
	private JTextField order_text;
	private JTextField source_text;
	private String rvw_id;
	private EDynArray err_data;

	/**
	 * Starts empty so callers see no update unless Clear Review has run.
	 */
	private String ret_val = "";

	private static final String CLASS_NAME = ROEReviewErrorDetail.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
