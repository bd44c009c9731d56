package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EList;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OEBidFollowup extends ContentPane implements ActionListener, ListSelectionListener, InputChangeListener
{

	private static final long serialVersionUID = 1L;

	protected DateInput date_field;

	protected InputField winConfidence;

	protected InputField user_field;

	protected InputField ack_field;

	protected TextAreaInput comment_area;

	protected EList date_list;

	protected Ledger ledger;

	protected String init_date;

	protected boolean promptClose;

	protected int old_index;

	protected String old_date;

	protected EDynArray data;

	protected EDynArray orig_data;

	protected EDynArray todays_date;

	protected boolean view_only_ovrd;


	/**
	 * Constructor
	 */
	public OEBidFollowup(Ledger ledger, String init_date, boolean view_only, boolean promptClose)
	{
		this.ledger = ledger;
		this.init_date = init_date;
		this.promptClose = promptClose;
		view_only_ovrd = view_only;
		flwUpBid = Tools.readControlRecord("FOLLOW.UP.BID.AT.CLOSE").get(1).toString();

		setTitle("Bid Follow Up - " + ledger.getID() + " (Ship Date: "
				+ ToolsDateTime.convertEclipseDate(ledger.getField(Ledger.SHIP_DATE)) + ")");

		setViewOnly(view_only);
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("New Date", 'N', KeyEvent.VK_N, this);
		menus[0].getItem(0).setEnabled(!view_only_ovrd);

		menus[0].addItem("Delete All", 'D', KeyEvent.VK_D, this);		
		menus[0].getItem(1).setEnabled(!view_only_ovrd);

		menus[0].addItem("Delete Date", 'a', 0, this);
		menus[0].getItem(2).setEnabled(!view_only_ovrd);

		menus[0].addSeparator();
		menus[0].addItem("Exit", 'x', 0, this);

		return menus;
	}

	private boolean isFlwUpOk()
	{
		if (!view_only_ovrd && promptClose)
		{
			// When the control record is "F", closing with follow-ups not OK asks for confirmation
			// and, without the SOE.BID.FLWUP.OVRD key, an authorization that is recorded as an
			// order comment.
			if (flwUpBid.equals("F") && !getReturnValue().equals(FLWUP_OK))
			{
				int ans = EclipseOptionPane.showConfirmDialog("continueDialog", this,
						"Do you want to close Order Entry without following up all bids?", getTitle(),
						EclipseOptionPane.YES_NO_OPTION);

				if (ans != EclipseOptionPane.YES_OPTION)
				{
					return false;
				}
				else
				{
					String keyRqd = "SOE.BID.FLWUP.OVRD";
					if (!Authorization.checkKey(keyRqd))
					{
						String comment = "close Order Entry without following up all bids.";
						String prompt = "You are not authorized to " + comment;

						String auth = Authorization.getAuthorization(this, prompt, keyRqd, 0, ledger.getID(),
								new EDynArray(""));

						if (auth.isEmpty())
						{
							return false;
						}
						else
						{
							OrderTools.addComment(ledger, auth + " Authorized : " + comment, "ALL");
						}
					}
				}
			}
		}

		return true;		
	}

	@Override
	public boolean windowCloseAllowed()
	{

		// After Delete All, a refused close reloads the data from the server so the window shows
		// what is stored.
		if (delete_all)
		{
			if (isFlwUpOk())
			{
				return true;
			}
			else
			{
				delete_all = false;
				getData();
				setFields(data.dcount(1));
				return false;
			}
		}

		if (!orig_data.toString().equals(data.toString()))
		{
			int ans = EclipseOptionPane.showSaveDialog("saveDlg", this);
			// Answers 0 and -1 cancel the close; only 6 saves; any other answer closes without
			// saving.
			if (ans == EclipseOptionPane.CANCEL_OPTION || ans == EclipseOptionPane.CLOSED_OPTION) { return false; }
			if (ans == EclipseOptionPane.YES_OPTION)
			{
				if (!checkData()) { return false; }
				EDynArray upd_data = new EDynArray();
				upd_data.set(1, Tools.lower(orig_data));
				upd_data.set(2, Tools.lower(data));
				if (update("UPDATE", upd_data) == null) { return false; }
			}
		}

		if (!isFlwUpOk()) { return false; }

		return true;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();

		if (cmd.equals("Exit"))
		{
			closeWindow();
		}

		else if (cmd.equals("New Date"))
		{
			createNewDate();
		}

		else if (cmd.equals("Delete Date"))
		{
			deleteDate();
		}

		else if (cmd.equals("Delete All"))
		{
			int op = EclipseOptionPane.showConfirmDialog("actionPerformed", this,
					"Are you sure you want to delete all follow-up dates ?", getTitle(),
					EclipseOptionPane.YES_NO_OPTION);

			if (op == EclipseOptionPane.YES_OPTION)
			{
				deleteAll();
			}

		}
	}

	@Override
	public void setViewOnly(boolean value)
	{

		// view_only_ovrd forces view-only regardless of the requested value.
		super.setViewOnly(view_only_ovrd || value);

		if (winConfidence != null)
		{
			winConfidence.setEditable(!view_only_ovrd);
		}

	}

	/**
	 * Logic for deleting all follow-ups
	 */
	public void deleteAll()
	{
		data = new EDynArray("");
		delete_all = true;
		EDynArray upd_data = new EDynArray();
		upd_data.set(1, Tools.lower(orig_data));
		upd_data.set(2, Tools.lower(data));
		update("UPDATE", upd_data);
		orig_data = new EDynArray();
		winConfidence.setValue("");
		date_field.setValue("");
		user_field.setValue("");
		ack_field.setValue("");
		comment_area.setValue("");
		old_date = null;
		date_list.setListData(new Vector());
		closeWindow();
	}

	/**
	 * Delete a single follow-up
	 */
	protected void deleteDate()
	{
		// Removing the only follow-up goes through deleteAll, which also saves and closes, instead
		// of leaving an empty list.
		if (data.dcount(1) == 1)
		{
			int op = EclipseOptionPane.showConfirmDialog("deleteDate", this,
					"Are you sure you want to delete the last follow-up date ?", getTitle(),
					EclipseOptionPane.YES_NO_OPTION);

			if (op == EclipseOptionPane.YES_OPTION)
			{
				deleteAll();
			}

			return;
		}

		// Positions are 1-based; when the deleted row was the last one, the selection falls back
		// to the new last row below.
		int loc = Tools.locate(date_field.getID(), data, 1, 1);

		if (loc > 0)
		{
			for (int j = 0; j <= 5; j++)
			{
				data.delete(j, loc);
			}
		}

		// Refresh list and fields
		buildList();

		if (loc > data.dcount(1))
		{
			loc = data.dcount(1);
		}

		setFields(loc);
	}

	/**
	 * Create a new date for follow up
	 */
	protected void createNewDate()
	{
		int lastFlwUpDate = 0;
		if (data != null)
		{

			int lastFlwUpPos = data.dcount(1);

			// If last Flw up not acknowledged : warn user and acknowledge it if they continue
			if (!isFlwUpAcknowledged(lastFlwUpPos))
			{
				int ans = EclipseOptionPane.showConfirmDialog("ackDialog", this,
						"This will change the Acknowledged field to YES in the last follow up. Do you want to continue?",
						getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);

				if (ans != EclipseOptionPane.YES_OPTION) { return; }

				// The previous entry is marked acknowledged ("1") before a new date may follow it,
				// and the screen is refreshed to show that.
				data.set(4, lastFlwUpPos, "1");
				setFields(lastFlwUpPos);
				date_list.setSelectedIndex(lastFlwUpPos - 1);
			}

			// The newest follow-up is the last row because rows are kept in ascending date order.
			lastFlwUpDate = Tools.uniInt(data.get(1, data.dcount(1)));
		}

		// Use an input dialog to get the date
		String message = "Enter the new date";
		DateInput date_input = new DateInput("date_input");
		date_input.setPreferredWidth(8);
		if (lastFlwUpDate == 0)
		{
			date_input.setValue(todays_date);
		}
		else
		{
			// Dates are day numbers, so the proposed date is the day after the last follow-up, but
			// never earlier than today; e.g. last 100, today 105 gives 105.
			int newDate = lastFlwUpDate + 1;
			int today = Tools.uniInt(todays_date.get(1));

			if (newDate < today)
			{
				newDate = today;
			}

			EDynArray value = new EDynArray();
			value.set(1, newDate);
			value.set(2, ToolsDateTime.convertEclipseDate(Integer.valueOf(newDate)));
			date_input.setValue(value);
		}

		EDynArray result = EclipseOptionPane.showInputDialog("createNewDate(1)", this, message, date_input);

		// An empty result means the dialog was cancelled; an empty first value means it was
		// confirmed without a date, and the dialog is reopened.
		if (result.equalsString(""))
		{
			return;
		}
		if (result.get(1).equalsString(""))
		{
			EclipseOptionPane.showErrorMessage("createNewDate(2)", this, "A date must be filled in.");
			createNewDate();
			return;
		}

		String newDate = result.get(1).toString();
		if (Tools.uniInt(newDate) < Tools.uniInt(todays_date.get(1)))
		{
			EclipseOptionPane.showErrorMessage("createNewDate(3)", this, "Date can't be before today.");
			createNewDate();
		}
		else if (data != null && Tools.uniInt(newDate) <= lastFlwUpDate)
		{
			EclipseOptionPane.showErrorMessage("createNewDate(4)", this,
					"Date must be after last Follow up on "
							+ ToolsDateTime.convertEclipseDate(Integer.valueOf(lastFlwUpDate)));
			createNewDate();
		}
		else
		{

			// Check that no comment already exists on that date
			int loc = Tools.locate(newDate, data, 1, 1, "AR");

			if (loc > 0)
			{
				EclipseOptionPane.showErrorMessage("createNewDate(5)", this,
						"There is already a comment on " + result.get(2) + ".");
			}
			else
			{
				// Create a new date record and refresh the screen
				loc = -loc;
				for (int j = 1; j <= 5; j++)
				{
					data.insert(j, loc, " ");
				}

				data.set(1, loc, result.get(1));
				data.set(2, loc, result.get(2));
				data.set(3, loc, EclipseSession.getUserID());
				data.set(4, loc, "");
				data.set(5, loc, "");

				buildList();
				date_list.setSelectedIndex(loc - 1);
				setFields(loc);

				// Put cursor in follow up by (user_field)
				user_field.requestFocus();
			}
		}
	}

	/*
	 * Allows for validation between both dates on follow up screen
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{

		Object source = evt.getSource();
		String oldId = evt.getOldID();
		String newId = evt.getNewID();

		if (source == date_field)
		{
			int oldPos = Tools.locate(oldId, data, 1, 1);
			int newPos = Tools.locate(newId, data, 1, 1);
			int newDate = Tools.uniInt(newId);
			int oldDate = Tools.uniInt(oldId);
			int previousDate = 0;
			int nextDate = 0;
			int lastFlwUpPos = data.dcount(1);

			// Neighbour checks apply only when editing an existing entry among several; a single
			// entry is checked only against today below.
			if (oldPos > 0 && lastFlwUpPos > 1)
			{
				// Are we trying to set the Date on an existing One?
				if (newPos > 0)
				{
					String message = ToolsDateTime.convertEclipseDate(newDate)
							+ " already exists. Choose another date.";
					EclipseOptionPane.showErrorMessage("followDateError1", this, message);
					date_field.setDate(oldId);
					return;
				}

				// Cannot be before followUp before or after next
				if (oldPos == 1)
				{
					nextDate = Tools.uniInt(data.get(1, oldPos + 1));

					if (newDate > nextDate)
					{
						EclipseOptionPane.showErrorMessage("followDateError2", this,
								"Date must be before " + ToolsDateTime.convertEclipseDate(Integer.valueOf(nextDate)));
						date_field.setDate(oldId);
						return;
					}
				}
				else if (oldPos == lastFlwUpPos)
				{
					previousDate = Tools.uniInt(data.get(1, oldPos - 1));

					if (newDate < previousDate)
					{
						EclipseOptionPane.showErrorMessage("followDateError3", this,
								"Date must be after " + ToolsDateTime.convertEclipseDate(Integer.valueOf(previousDate)));
						date_field.setDate(oldId);
						return;
					}
				}
				else
				{
					previousDate = Tools.uniInt(data.get(1, oldPos - 1));
					nextDate = Tools.uniInt(data.get(1, oldPos + 1));

					if (newDate > nextDate || newDate < previousDate)
					{
						EclipseOptionPane.showErrorMessage("followDateError4", this,
								"Date must be between " + ToolsDateTime.convertEclipseDate(Integer.valueOf(previousDate))
										+ " and " + ToolsDateTime.convertEclipseDate(Integer.valueOf(nextDate)));
						date_field.setDate(oldId);
						return;
					}
				}
			}

			// Ensure no date is set before today

			if ((data.get(1).equalsString("")
					|| (oldPos == 1 && (newDate < oldDate || nextDate == 0))) && newDate < Tools.uniInt(todays_date.get(1)))
			{
				EclipseOptionPane.showErrorMessage("followDateError5", this, "Date can't be before today.");
				date_field.setDate(oldId);
				return;
			}
		}

		putFields();
	}

	/*
	 * ListSelectionListener implementation
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		// Validate the comment field
		comment_area.doValidation(false, true);

		// Get current selection
		int index = date_list.getSelectedIndex()+1;

		// If no selection ... return
		if (index < 1) { return; }

		// if selection has already been processed, return
		if (index == old_index) { return; }

		// Try to save the fields, if they are ok, get the new selection,
		// otherwise don't change selection
		if (putFields())
		{
			setFields(index);
		}
		else
		{
			// If the current entry cannot be saved, the list selection is moved back to it so the
			// screen and data stay consistent.
			date_list.setSelectedIndex(old_index - 1);
		}
	}

	/**
	 * Places the field values into the data
	 */
	protected boolean putFields()
	{
		synchronized (lock_object)
		{
			// if this is the first time putFields is called, then set
			// old_date to the field date
			if (old_date == null)
			{
				old_date = date_field.getID();
				return true;
			}

			// Retrieve the information from the fields
			String date_id = date_field.getID();
			String date_disp = date_field.getDisplayString();

			// Find out if this date is the same as an existing date
			int new_loc = Tools.locate(date_id, data, 1, 1, "AR");
			boolean found = new_loc > 0;
			new_loc = Math.abs(new_loc);

			// If the date has changed to an existing date, go no further
			if (!old_date.equals(date_id) && found)
			{
				String message = date_disp + " already exists.  Choose another date.";
				EclipseOptionPane.showErrorMessage("putFields", this, message);
				return false;
			}

			// If new date, then insert a record in data
			if (found == false)
			{
				// A changed date gets a fresh row at its sorted position; the row under old_date
				// is removed below, so the list stays in ascending date order.
				for (int j = 1; j <= 5; j++)
				{
					data.insert(j, new_loc, " ");
				}
			}

			data.set(1, new_loc, date_id);
			data.set(2, new_loc, date_disp);
			data.set(3, new_loc, user_field.getID()); // user (initials)
			data.set(4, new_loc, ack_field.getID()); // Ack
			data.set(5, new_loc, Tools.lower(comment_area.getID())); // comment
			// Win confidence is one value for the whole bid, not per follow-up, so it is set
			// without a position.
			data.set(6, winConfidence.getID());

			// Remove the old record if this date has not been found in data
			if (found == false)
			{
				// The old row is located after the insert, so the position accounts for the row
				// just added ahead of it.
				int old_loc = Tools.locate(old_date, data, 1, 1);
				if (old_loc > 0)
				{
					// The loop starts at 0 and runs to 5; attribute 6 (win confidence) is outside
					// the range and survives the delete.
					for (int j = 0; j <= 5; j++)
					{
						data.delete(j, old_loc);
					}
				}
			}

			// Prepare for next call to putFields
			old_date = date_id;

			// Rebuild the date list
			buildList();

			return true;
		}

	}

	/**
	 * Sets the field values based on the data
	 */
	protected void setFields(int index)
	{
		synchronized (lock_object)
		{

			winConfidence.setValue(data.get(6));
			date_field.setValue(data.get(1, index).toString());
			date_field.setDisplayString(data.get(2, index).toString());
			user_field.setValue(data.get(3, index).toString());
			// Ack is stored as a boolean flag; the field shows it as Yes or No, and once
			// acknowledged it cannot be cleared.
			ack_field.setValue(Tools.uniBoolean(data.get(4, index)) ? YES_VALUE : NO_VALUE);
			String commentId = Tools.raise(data.get(5, index));
			comment_area.setID(commentId);
			// Multi-line comments are stored with value marks between lines and displayed with
			// newlines.
			comment_area.setDisplayString(commentId.replace('\u00fd', '\n'));
			if (!view_only_ovrd)
			{
				// An entry by another user is read-only unless the SOE.BID.FLWUP.USER.EDIT key is
				// held.
				if (!user_field.getID().equals(EclipseSession.getUserID())
						&& !Authorization.checkKey("SOE.BID.FLWUP.USER.EDIT"))
				{
					setViewOnly(true);
				}
				else
				{
					setViewOnly(false);
					ack_field.setEditable(!Tools.uniBoolean(data.get(4, index)));
				}
			}
			else
			{
				setViewOnly(true);
			}
			old_date = date_field.getID();
			old_index = index;
		}
	}

	/**
	 * Check the data for any omissions
	 */
	protected boolean checkData()
	{
		// call putFields
		if (!putFields()) { return false; }

		// retrieve count of follow ups
		int count = data.dcount(1);

		// initialize error code
		String error_message = null;
		int error_index = -1;

		// loop through each follow up
		for (int j = 1; j <= count; j++)
		{
			if (data.get(1, j).equalsString(""))
			{
				// Date is not filled in
				error_message = "The followup date must be filled in.";
				error_index = j;
				break;
			}
			else if (data.get(3, j).equalsString(""))
			{
				// User not filled in
				error_message = "The followup by must be filled in.";
				error_index = j;
				break;
			}
			else if (data.get(5, j).equalsString(""))
			{
				// comment not filled in
				error_message = "The comment must be filled in.";
				error_index = j;
				break;
			}
		}

		// If an error occurred set the fields to the info of the error and
		// display error message
		if (error_message != null)
		{
			setFields(error_index);
			EclipseOptionPane.showErrorMessage("checkData", this, error_message);
			return false;
		}
		else
		{
			return true;
		}
	}

	/* Checks the date and Aknowledge Fields to determine if OK */
	private boolean checkFlwUpDates(EDynArray chkDates, EDynArray chkAcks)
	{

		if (chkDates == null || chkDates.equalsString(""))
		{
			return false;
		}

		if (chkAcks == null)
		{
			chkAcks = new EDynArray();
		}

		int ctDates = chkDates.dcount(1);

		// Only the newest follow-up matters: the bid is OK unless its date is before today and it
		// is unacknowledged; an empty date list is never OK.
		int lastFlwUp = Tools.uniInt(chkDates.get(1, ctDates));
		boolean lastAck = Tools.uniBoolean(chkAcks.get(1, ctDates));

		// If latest date is before today
		// And the follow up has not been acknowledged
		if (lastFlwUp < Tools.uniInt(todays_date.get(1)) && !lastAck) { return false; }

		return true;
	}

	/**
	 * Handler for the frame open event
	 */
	public void frameOpened(EclipseFrameEvent evt)
	{
		getData();
	}

	/**
	 * Get data from the server
	 */
	protected void getData()
	{
		flwUpStat = "";
		data = update("GET.DATA", "");

		if (data == null)
		{
			closeWindow();
			return;
		}

		todays_date = new EDynArray();
		// The server appends today's date as attributes 6 (internal day number) and 7 (display
		// form) of the GET.DATA reply; they are copied out here before being stripped from data.
		todays_date.set(1, data.get(6));
		todays_date.set(2, data.get(7));
		// Attribute 7 is removed before 6 so that deleting 6 does not shift 7 into its place;
		// afterwards data holds only dates (1), display dates (2), users (3), acks (4), comments
		// (5) and the single win confidence (6).
		data.delete(7);
		data.delete(6);
		// orig_data is taken after the stripping, so comparing its string with data's detects only
		// edits the user made.
		orig_data = new EDynArray(data);

		// If there is no data, proceed accordingly
		if (data.get(1).equalsString(""))
		{
			data.set(1, todays_date.get(1));
			data.set(2, todays_date.get(2));
			data.set(3, EclipseSession.getUserID());
			data.set(6, "Low");
		}
		else if (checkFlwUpDates(data.get(1), data.get(4)))
		{
			flwUpStat = FLWUP_OK;
		}

		// Build the list of dates
		buildList();

		// Select the last date
		date_list.setSelectedIndex(data.dcount(1) - 1);
		if (data.dcount(1) > 1)
			date_list.requestFocus();
	}

	/**
	 * Check if the follow up at the given position was acknowledged
	 */
	private boolean isFlwUpAcknowledged(int pos)
	{
		if (data != null && !data.equalsString(""))
		{
			return Tools.uniBoolean(data.get(4, pos));
		}

		return false;
	}

	/**
	 * Build the list of follow up dates
	 */
	protected void buildList()
	{
		// Get the count of follow ups
		int ct = data.dcount(1);

		// Initialize a vector for the list
		Vector<EDynArray> list = new Vector<EDynArray>();

		// loop through each follow up and add the display string to the list
		for (int j = 1; j <= ct; j++)
		{
			list.addElement(data.get(2, j));
		}

		date_list.setListData(list);
	}

	/**
	 * Call the subroutine
	 */
	protected EDynArray update(String key, Object value)
	{
		try
		{
			// Five arguments: 0 order id, 1 request key, 2 value in and result out, 3 error text
			// out, 4 the ledger's generation.
			OESubroutine subr = new OESubroutine(ledger, "JAVA.OE.FOLLOW.UP", 5);

			// Setup the input arguments
			subr.setArg(0, ledger.getID()); // order number
			subr.setArg(1, key); // ID
			subr.setArg(2, value);
			subr.setArg(4, ledger.getGen());

			// call the subroutine
			subr.call();

			// Retrieve the error string and return the data
			String error = subr.getArg(3);

			// A non-empty error text means the call failed; callers treat the null return as
			// failure, and getData closes the window on it.
			if (!error.equals(""))
			{
				EclipseOptionPane.showErrorMessage("update", this, error);
				return null;
			}

			flwUpStat = "";
			if (key.equals("UPDATE"))
			{
				// For UPDATE the value holds the old data in attribute 1 and the new data in
				// attribute 2, both lowered; raising attribute 2 restores the follow-up layout so
				// it becomes the new baseline for orig_data.
				EDynArray newData = new EDynArray(value);
				newData = newData.get(2).raise(1);
				EDynArray dates = newData.get(1);
				EDynArray acks = newData.get(4);
				orig_data = newData;
				// flwUpStat is recomputed from the saved dates and acks, so getReturnValue
				// reflects what was just stored.
				if (checkFlwUpDates(dates, acks))
				{
					flwUpStat = FLWUP_OK;
				}
			}
			return new EDynArray(subr.getArg(2));
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling JAVA.OE.FOLLOW.UP.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			return null;
		}
	}

	/**
	 * Initialize the content
	 */
	public void initContent()
	{
		// Initialize the bid status panel
		InputPanel northPanel = new InputPanel();
		northPanel.setBorder(BorderFactory.createTitledBorder("Bid Status"));
		winConfidence = new InputField("winConfidence", new DataValidation(",Low,Medium,High"), -1, true);
		northPanel.add("Win Confidence", winConfidence);

		// Initialize the input fields
		date_field = new DateInput("date_field");
		user_field = new InputField("user_field", new Validation("INITIALS", "MCU"), -1, false);
		ack_field = new InputField("ack_field", new YNValidation(), -1, false);
		comment_area = new TextAreaInput("comment_area", 5, 40);

		// Initialize the date list
		date_list = new EList();
		date_list.setHelpID("ship_date_list");
		addViewOnlyComponent(date_field);
		addViewOnlyComponent(user_field);
		addViewOnlyComponent(ack_field);
		addViewOnlyComponent(comment_area);

		// Set up listeners
		winConfidence.addInputChangeListener(this);
		date_field.addInputChangeListener(this);
		user_field.addInputChangeListener(this);
		ack_field.addInputChangeListener(this);
		comment_area.addInputChangeListener(this);
		// The prototype value sizes list cells to fit a full display date.
		date_list.setPrototypeCellValue("99/99/9999");
		date_list.addListSelectionListener(this);

		// Lay out the input fields
		InputPanel input_panel = new InputPanel();
		input_panel.add("Follow Up Date", date_field);
		input_panel.add("Follow Up By", user_field);
		input_panel.add("Acknowledged", ack_field);
		comment_area.setBorder(BorderFactory.createTitledBorder("Comment"));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(input_panel, BorderLayout.NORTH);
		panel.add(comment_area, BorderLayout.CENTER);

		// Lay out the frame components
		setLayout(new BorderLayout());
		add(northPanel, BorderLayout.NORTH);
		add(panel, BorderLayout.CENTER);
		add(new JScrollPane(date_list), BorderLayout.WEST);
	}

	public String getReturnValue()
	{
		/* If bid follow ups are acceptable, return "OK" */
		return flwUpStat;
	}

	// Instance fields
	protected boolean delete_all = false;

	protected String flwUpStat = "";

	private Object lock_object = new Object();

	private String flwUpBid;
	
	// Constants
	private static final EDynArray YES_VALUE = new EDynArray("1\u00feYes");

	private static final EDynArray NO_VALUE = new EDynArray("0\u00feNo");
	
	public static final String FLWUP_OK = "OK";

	private static final String CLASS_NAME = OEBidFollowup.class.getName();

	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
