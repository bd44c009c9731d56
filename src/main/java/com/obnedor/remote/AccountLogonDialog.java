package com.obnedor.remote;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.messaging.EclipseSocket;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JPanel;

/*****************************************************************************
* Displays a list of accounts and associated IP/Port info for logging on to
* a client site.
*****************************************************************************/
class AccountLogonDialog extends ContentPane
{
	/**
	 * Each value of account_data is one account row, whose subvalues are account, IP address, port
	 * number and release number in that order.
	 */
	AccountLogonDialog(EDynArray account_data)
	{
		super("Logon Accounts");
		this.account_data = account_data;
	}

	/*************************************************************************
	* Handles the OK, Cancel and Test Connection buttons.
	*************************************************************************/
	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();
		if (source == ok_button)
		{
			// getSelectedRow returns -1 when nothing is selected, which the check below turns into
			// an error instead of a close.
			int row = table.getSelectedRow();
			if (row >= 0)
			{
				// Selected data is set only on OK, so Cancel or closing the window leaves
				// getSelectedData returning null, which the caller reads as no choice.
				setSelectedData(row);
				closeWindow();
			}
			else
			{
				EclipseOptionPane.showErrorMessage("no_row", this, "A row must be selected.");
			}
		}
		else if (source == cancel_button)
		{
			closeWindow();
		}
		else if (source == test_comm_button)
		{
			testConnection();
		}
	}

	/*************************************************************************
	* Sets the selected data, if appropriate, from the selected row.
	*************************************************************************/
	private void setSelectedData(int row)
	{
		// Table rows count from zero and the array fields from one, so row 0 reads field 1.
		int field = row + 1;  // DIM values are one-based.
		selected_data = new EDynArray();
		selected_data.set(1, account_data.toString(field, 1));  // account
		selected_data.set(2, account_data.toString(field, 2));  // IP address
		selected_data.set(3, account_data.toString(field, 3));  // port number
		selected_data.set(4, account_data.toString(field, 4));  // release number
	}

	/*************************************************************************
	* Gets the selected row and attempts to connect to the target site using
	* the IP/PortID combination. Displays a confirmation dialog if connection
	* is successful, otherwise displays an error.
	*************************************************************************/
	private void testConnection()
	{
		EDynArray result = testConnectionImpl();
		String message = result.toString(1);
		int msg_type = result.toInt(2);
		// The message type is the number stored by testConnectionImpl, 4 on success and 0 on
		// failure.
		EclipseOptionPane.showMessageDialog("test_comm_result", this, message, getTitle(), msg_type);
	}

	/*************************************************************************
	* Does the work of connecting to the server and handles any connection
	* errors.
	*************************************************************************/
	private EDynArray testConnectionImpl()
	{
		EDynArray result = new EDynArray();
		int field = table.getSelectedRow() + 1;
		// A selected row of -1 becomes field 0, which marks "no selection".
		if (field == 0)
		{
			result.set(1, "No row had been selected.");
			result.set(2, 0);
			return result;
		}
		String host = account_data.toString(field, 2);
		// The host and port come from the same subvalue positions that setSelectedData copies.
		int port = account_data.toInt(field, 3);
		EclipseSocket login_socket = null;
		try
		{
			login_socket = new EclipseSocket(host, port);
			if( login_socket.isConnected() )
			{
				result.set(1, "The test connection was successful");
				result.set(2, 4);
			}
			else
			{
				result.set(1, "Solar was not able to connect to the server.");
				result.set(2, 0);
			}
			// The socket is closed only on the normal path; if the constructor or isConnected
			// throws, no close is reached.
			login_socket.close();
		}
		catch (IOException ex)
		{
			String msg = "Solar was not able to connect to the server.\nError: "+ex.getMessage();
			result.set(1, msg);
			result.set(2, 0);
			LOGGER.error(msg, ex);
		}
		return result;
	}

	/*************************************************************************
	* Gets the selected row.  If not selected, returns null.
	*************************************************************************/
	public EDynArray getSelectedData()
	{
		return selected_data;
	}

	/*************************************************************************
	* Invoked to initialize the content.
	*************************************************************************/
	public void initContent()
	{
		setLayout(new BorderLayout());
		this.addTable();
		this.addButtonPanel();
	}

	/*************************************************************************
	* Invoked before the frame is ever displayed to populate default values.
	*************************************************************************/
	public void frameOpened(EclipseFrameEvent evt)
	{
		table.setData(account_data);
		// An empty account list selects nothing, so OK shows the "row must be selected" error
		// until the user picks a row.
		if (table.getRowCount() > 0)
		table.selectCellAt(0, 0);
	}

	/*************************************************************************
	* Creates and adds the table.
	*************************************************************************/
	private void addTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Account", false);
		cols[1] = TableColumnFactory.createReadOnlyColumn("IP Address", false);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Port Number", false);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Release Number", false);
		table = new EclipseTable(cols, false);
		table.setEnterToTabMap();
		table.setGraphEnabled(false);
		// The visible row count follows the number of accounts, so the table height grows with the
		// list.
		table.setVisibleRowCount(account_data.dcount());
		add(table.getScrollContainer(), BorderLayout.CENTER);
	}

	/*************************************************************************
	* Adds the button panel.
	*************************************************************************/
	private void addButtonPanel()
	{
		// Each button registers this pane as its listener, which is how actionPerformed sees them
		// as the event source.
		ok_button = new EButton("ok", "OK", 'O', this);
		cancel_button = new EButton("cancel", "Cancel", 'C', this);
		test_comm_button = new EButton("test_comm", "Test Connection", 'T', this);
		JPanel panel = new JPanel();
		panel.add(ok_button);
		panel.add(cancel_button);
		panel.add(test_comm_button);
		add(panel, BorderLayout.SOUTH);
	}

	////////////////////////////
	// Private data
	////////////////////////////
	private EDynArray selected_data;
	private EDynArray account_data;
	private EclipseTable table;
	private EButton ok_button;
	private EButton cancel_button;
	private EButton test_comm_button;
	////////////////////////////
	private static final Logger LOGGER = Logger.getLogger(AccountLogonDialog.class);
}
