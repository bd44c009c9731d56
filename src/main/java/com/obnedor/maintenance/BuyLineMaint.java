/*
 * Swing maintenance screen for one buy line record and its per-branch settings. frameOpened loads
 * authorization data, then either loads the initial buy line through getData or clears the screen.
 * getData calls a host subroutine and keeps the results in buy_line_file and buy_line_br_file. It
 * fills the header fields, and displayData pushes the branch object into the table. Edits return
 * through inputValueChanged for the header fields and through the inner BuyLineTable for branch
 * cells. Leaving a record (next item, new, close) first runs saveBuyLine, which validates, writes
 * through UpdateHandler and starts follow-up jobs.
 */
package com.obnedor.maintenance;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.BranchTerritoryList;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.BuyLine;
import com.obnedor.files.BuyLineBranch;
import com.obnedor.files.FieldKey;
import com.obnedor.files.UpdateHandler;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BuyLineMaint extends ContentPane implements
		ActionListener, InputChangeListener
{
	/**
	 * Opens an empty, editable pane with no initial buy line.
	 */
	public BuyLineMaint()
	{
		this("", null, false);
	}


	/**
	 * The flag is set after delegating; frameOpened calls createNew only when no initial ID was
	 * supplied.
	 */
	public BuyLineMaint(boolean create_new_when_opened)
	{
		this("", null, false);
		this.create_new_when_opened = create_new_when_opened;
	}


	public BuyLineMaint(String buy_line_id, boolean view_only)
	{
		this(buy_line_id, null, view_only);
	}


	/**
	 * Only stores the IDs; loading waits for frameOpened, after initContent has built the fields
	 * and table that getData fills.
	 */
	public BuyLineMaint(String buy_line_id, String init_br, boolean view_only)
	{
		setTitle("Buy Line Maintenance");

		initial_buyline = buy_line_id;
		initial_branch = init_br;

		setForcedViewOnly(view_only);
	}


	@Override
	public boolean shouldShowPane(ContentPane parent)
	{
		// Level -1 hides the pane and level 1 forces view-only. Level 2 and any other level show
		// it with no extra restriction here.
		int level = Authorization.getLevel("BUYLINE.MAINT");

		switch (level)
		{
		case -1:
			{
				return false;
			}
		case 1:
			{
				setForcedViewOnly(true);
				break;
			}
		case 2:
			{
				return true;
			}
		}

		return true;
	}


	/**
	 * Copies each value of attribute 1 of the VALID.BLINES authorization detail into a list.
	 * getData uses it to force view-only for level-2 users on IDs that are not listed; an empty
	 * detail gives an empty list.
	 */
	private ArrayList<String> getValidBuyLines()
	{
		ArrayList<String> valid = new ArrayList<String>();
		EDynArray host_list = new EDynArray(Authorization.getDetail("VALID.BLINES", this));

		for (int i = 1; i <= host_list.dcount(1); i++)
		{
			valid.add(host_list.toString(1, i));
		}

		return valid;
	}


	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// Both steps must come before getData, which reads valid_buylines and ends by calling
		// loadAuthFlds, which needs lineHelp and authControl.
		valid_buylines = getValidBuyLines();
		initAuthFlds();

		super_ok = Authorization.checkKey("BUYLINE.SUPER.MAINT");

		if (initial_buyline != null && !initial_buyline.equals(""))
		{
			boolean error = !getData(initial_buyline, initial_branch, false, "");

			// getData has already shown the error, so the window closes without asking to save;
			// buy_line_file is still null at this point.
			if (error)
			{
				closeWindow(false); // without prompting to save
			}
		}
		else
		{
			clearData();

			if (create_new_when_opened)
			{
				createNew();
			}
		}
	}


	@Override
	public void frameClosed(EclipseFrameEvent evt)
	{
		// Releases the session used for every subroutine call and update made by this pane.
		sid.release();
	}


	@Override
	public boolean windowCloseAllowed()
	{
		// The current ID becomes the window's result. The window closes only if saveBuyLine
		// returns true, so a missing description or a cancelled prompt keeps it open.
		setReturnValue(id_field.getID());
		return saveBuyLine(true); // true = ask about saving
	}


	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		String new_id = evt.getNewID();
		String old_id = evt.getOldID();

		// A changed ID triggers navigation, while the description and procure group are written
		// straight into buy_line_file.
		if (src == id_field)
		{
			nextItem(new_id, old_id);
		}
		else if (src == desc_field)
		{
			buy_line_file.setField(BuyLine.DESCRIPTION, desc_field.getID());
		}
		else if (src == proc_group_field)
		{
			// Remembered so that, after a successful save, saveBuyLine can send the average-cost
			// recalculation message.
			procure_group_updated = true;
			buy_line_file.setField(BuyLine.PROCURE_GROUP, proc_group_field.getID());
		}
	}


	/**
	 * Arguments 0, 1, 2 and 8 send the ID, the new-item flag, the view-only state and the
	 * prototype ID. Arguments 3, 4, 6, 7 and 9 return the buy line record, the branch record, an
	 * error message, the vendor list and the has-products flag. Returns false on a host error or a
	 * session failure. In both cases the previous record objects are left in place.
	 */
	private boolean getData(String id, String br, boolean new_item, String prototype_id)
	{
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("BUYLINE.MAINT.GET.DATA", 10,
					sid.getSessionID());

			subr.setArg(0, id);
			subr.setArg(1, new_item);
			subr.setArg(2, isViewOnly());
			subr.setArg(8, prototype_id);
			subr.call();

			EDynArray buy_line = new EDynArray(subr.getArg(3));
			EDynArray buy_line_br = new EDynArray(subr.getArg(4));
			String error_msg = subr.getArg(6);
			EDynArray vendors = new EDynArray(subr.getArg(7));
			has_prods = Tools.uniBoolean(subr.getArg(9));

			// Checked before the record objects are built, so they are created with the forced
			// view-only flag.
			if (Authorization.getLevel("BUYLINE.MAINT") == 2 && !valid_buylines.contains(id))
			{
				setViewOnly(true);
			}

			if (error_msg.length() > 0)
			{
				EclipseOptionPane.showErrorMessage("Error", this, error_msg);
				return false;
			}

			buy_line_file = new BuyLine(id, buy_line, new_item, isViewOnly());
			// Snapshot of the super buy line list; updateSuperBuyLine compares against it after a
			// save to decide whether to delete or rebuild sequences.
			oldSuperLines = buy_line_file.getField(BuyLine.SUPER_BUY_LINES);

			buy_line_br_file = new BuyLineBranch(id, buy_line_br, new_item, isViewOnly());
			buy_line_br_file.setVendorList(vendors);

			chkSuperLineLabel();

			if (new_item)
			{
				new_item_label.setText("New Item");
			}
			else
			{
				new_item_label.setText("");
			}

			// The requested branch is added to the included set so that its row exists when it is
			// selected further down.
			if (br != null && !br.equals(""))
			{
				buy_line_br_file.addIncludeBranch(br);
			}

			setIDOnly(false);

			if (hajocaSite)
			{
				int pseLevel = Authorization.getLevel("PRICE.SHEET.ENTRY");

				// On sites where hajocaSite is true, users with a PRICE.SHEET.ENTRY level of 3 or
				// lower cannot open the Super Buy Lines dialog.
				if (pseLevel <= 3)
				{
					superBuyLinesMenu.setEnabled(false);
				}
			}

			setActiveID("ACTIVE_ID", id);
			// The table is refreshed before the header fields are set, so any listener fired by
			// setValue already sees the new branch data.
			displayData();
			id_field.setValue(id);
			desc_field.setValue(buy_line_file.getField(BuyLine.DESCRIPTION));
			proc_group_field.setValue(buy_line_file.getField(BuyLine.PROCURE_GROUP));

			if (br != null && !br.equals(""))
			{
				EDynArray brs = table.getAdditionalData("branches");
				int row = Math.max(0, Tools.locate(br, brs, 1) - 1);
				table.selectCellAt(row, 0);
			}
			else if (isViewOnly())
			{
				id_field.requestFocus();
			}
			else
			{
				desc_field.requestFocus();
			}

			// Runs last so that column editability and header field enabling apply to the freshly
			// loaded record.
			loadAuthFlds();
			return true;
		}
		catch (SessionException e)
		{
			String msg = "Error encountered while calling BUYLINE.MAINT.GET.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			return false;
		}
	}


	/**
	 * Dropping both record objects makes saveBuyLine treat the screen as having nothing to save.
	 * Resetting view-only lets the next ID be editable, and getData can set it again.
	 */
	private void clearData()
	{
		buy_line_file = null;
		buy_line_br_file = null;
		setActiveID("ACTIVE_ID", "");
		clearAllFields();
		setIDOnly(true);

		new_item_label.setText("");
		super_line_label.setText("");
		id_field.requestFocus();
		setViewOnly(false);
	}


	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}


	@Override
	public Component[] getExternalMenus()
	{
		// The item labels double as the action commands matched in actionPerformed, so a renamed
		// item must be renamed there too.
		EMenu[] menus = new EMenu[2];

		menus[0] = new EMenu("File", 'f', this, this);
		menus[0].addItem("New Buy Line", KeyEvent.VK_N, KeyEvent.VK_N, true, false);
		menus[0].addItem("Delete", 'D', 0, true, true);

		menus[0].addSeparator();
		table.addStandardMenuItems(menus[0], true, true);
		menus[0].addSeparator();

		EMenuItem menuNextItem = menus[0].addItem("Next Item", 't', KeyEvent.VK_PERIOD, false, false);

		// A pane opened on a given buy line has its ID field locked in buildInputs, so stepping to
		// another item is disabled as well.
		if (!initial_buyline.equals(""))
		{
			menuNextItem.setEnabled(false);
		}

		menus[0].addItem("Save", 'S', 0, true, true);

		menus[0].addSeparator();
		menus[0].addItem("Maintenance Log", 'L', 0, false, true);

		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Information", 'I', this, this);
		menus[1].addItem("Additional Data", 'A', 0, false, true);
		menus[1].addItem("Vendor Return Policy", 'R', 0, false, true);
		menus[1].addItem("Freight Factor", 'F', 0, false, true);
		menus[1].addItem("UET Parameters", 'U', 0, false, true);
		menus[1].addItem("Forecast Parameters", 'O', 0, false, true);
		menus[1].addItem("Hits / Maximum Days Supply", 'H', 0, false, true);
		menus[1].addItem("Target Basis", 'T', 0, false, true);
		menus[1].addItem("Calculated Fields", 'C', 0, false, true);

		// Kept so that getData can disable it for low price-sheet-entry levels.
		superBuyLinesMenu = menus[1].addItem("Super Buy Lines", 'S', 0, false, true);
		menus[1].addItem("Vendors", 'V', 0, false, true);
		menus[1].addItem("Override Lead Time", 'L', 0, false, true);

		return menus;
	}


	/**
	 * Invoked when an item has been selected or a change was made to a checkbox
	 * or radio button.
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();

		if (cmd.equals("New Buy Line"))
		{
			createNew();
		}
		else if (cmd.equals("Delete"))
		{
			deleteBuyLine();
		}
		else if (cmd.equals("Next Item"))
		{
			nextItem("", id_field.getID());
		}
		else if (cmd.equals("Save"))
		{
			saveItem();
		}
		else if (cmd.equals("Maintenance Log"))
		{
			viewMaintLog();
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if (cmd.equals("Additional Data"))
		{
			showAdditionalData();
		}
		else if (cmd.equals("Freight Factor"))
		{
			showFreightFactor();
		}
		else if (cmd.equals("Vendor Return Policy"))
		{
			showReturnPolicy();
		}
		else if (cmd.equals("UET Parameters"))
		{
			showUETParameters();
		}
		else if (cmd.equals("Forecast Parameters"))
		{
			showForcastParameters();
		}
		else if (cmd.equals("Hits / Maximum Days Supply"))
		{
			showHitsMaint();
		}
		else if (cmd.equals("Target Basis"))
		{
			showTargetBasisDialog();
		}
		else if (cmd.equals("Calculated Fields"))
		{
			showCalculatedData();
		}
		else if (cmd.equals("Super Buy Lines"))
		{
			showSuperBuyLines();
		}
		else if (cmd.equals("Vendors"))
		{
			showVendors();
		}
		else if (cmd.equals("Override Lead Time"))
		{
			showOverrideLeadTime();
		}

		// Runs after every command, so the table shows any changes a dialog made to
		// buy_line_br_file.
		displayData();
	}


	protected void showVendors()
	{
		// The dialog works on the current branch object; actionPerformed refreshes the table once
		// it returns.
		BuylineVendorMaint bm = new BuylineVendorMaint(buy_line_br_file);
		EclipseWindowController.showDialog(this, bm, true);
	}


	protected void showOverrideLeadTime()
	{
		String name = buy_line_file.getID();
		// The table's current hierarchy branch tells the dialog which branch or territory level to
		// start from.
		OverrideLeadTimeMaintenance ltm = new OverrideLeadTimeMaintenance(buy_line_br_file, name,
				table.getHierarchyBranch(), isViewOnly());

		EclipseWindowController.showDialog(this, ltm, true, true);
	}


	protected void viewMaintLog()
	{
		// The log is looked up under the file name BUY.LINE and the current ID, with the
		// description shown as a caption.
		MaintenanceLog log = new MaintenanceLog("BUY.LINE", buy_line_file.getID(),
				buy_line_file.getField(BuyLine.DESCRIPTION));
		EclipseWindowController.showDialog(this, log, true);
	}


	/**
	 * Parse super buy line data and display super buy lines maintenance dialog
	 */
	private void showSuperBuyLines()
	{
		// A buy line that has products cannot become a super buy line. The check is skipped when
		// the existing super list already reads true through Tools.uniBoolean, so an existing list
		// can still be edited.
		if (has_prods && !Tools.uniBoolean(buy_line_file.getField(BuyLine.SUPER_BUY_LINES)))
		{
			String prompt = "This Buy Line contains products. It cannot be a Super Buy Line.";
			EclipseOptionPane.showErrorMessage("NoSuper", this, prompt);
			return;
		}

		MultipleInputDialog mid = new MultipleInputDialog("ShowSuper",
				new Validation("S:VERF.BLNE.ID", "MCU"), "Buy Line", "Super Buy Lines",
				buy_line_file.getEField(BuyLine.SUPER_BUY_LINES).raise(1), 20, 8,
				true, "");

		// The dialog is read-only unless the record is editable and the user holds
		// BUYLINE.SUPER.MAINT. The same two conditions guard the write-back below, so a read-only
		// dialog never changes the record.
		mid.setViewOnly(buy_line_file.isViewOnly() || !super_ok);
		mid.showDialog(this);

		String ret = mid.getReturnValue();
		if (ret.equals("OK") && !buy_line_file.isViewOnly() && super_ok)
		{
			EDynArray lines = mid.getData();
			buy_line_file.setField(BuyLine.SUPER_BUY_LINES, lines);
			chkSuperLineLabel();
		}
	}


	/**
	 * Builds lineHelp with 12 attributes, one per table column. loadAuthFlds reads only its
	 * attribute count, which bounds the column loop. authControl is a control record whose
	 * attribute 1 lists field codes and whose attribute 2 holds minimum levels.
	 */
	private void initAuthFlds()
	{
		lineHelp = new EDynArray();
		authControl = Tools.readControlRecord("BUYLINE.MAINT.LEVEL");
		lineHelp.set(1, 1, "");
		lineHelp.set(2, 1, "INBYER");
		lineHelp.set(3, 1, "INTAR1");
		lineHelp.set(4, 1, "INDSC1");
		lineHelp.set(5, 1, "");
		lineHelp.set(6, 1, "INLT");
		lineHelp.set(7, 1, "INOLT");
		lineHelp.set(8, 1, "INGRACE");
		lineHelp.set(9, 1, "INMINOC");
		lineHelp.set(10, 1, "INDFLF");
		lineHelp.set(11, 1, "INMFLF");
		lineHelp.set(12, 1, "INSUG");
	}


	private void loadAuthFlds()
	{
		// At level 0 or below, every column from 1 to 11 is made editable except column 4 (Line
		// Buy Cycle). Otherwise each column's minimum level comes from authControl attribute 2.
		int bmlLevel = Authorization.getLevel("BUYLINE.MAINT.LEVEL");
		int bmlCount = lineHelp.dcount();

		if (bmlLevel <= 0)
		{
			// allow edit of all columns except the line buy cycle
			desc_field.setEnabled(!view_only);
			proc_group_field.setEnabled(!view_only);

			for (int col = 1; col < bmlCount; col++)
			{
				columns[col].setEditable(true);
			}

			columns[4].setEditable(false);
		}
		else
		{
			// Values 1 and 2 of attribute 2 belong to the description and procure group, so column
			// levels start at value 3. Column 4 is skipped without advancing pos. Traced: col 1→3,
			// col 2→4, col 3→5, col 5→6 and so on up to col 11→12.
			int pos = 3; // skip first 2

			// start with column 1; column 0 is the branch, which cannot be edited
			for (int col = 1; col < bmlCount; col++)
			{
				if (col != 4)
				{ // col 4 is the Line Buy Cycle field
					// The column is editable only when the user's level is at least the stored
					// minimum for that column.
					if (bmlLevel >= Tools.uniInt(authControl.get(2, pos).toString()))
					{
						columns[col].setEditable(true);
					}
					else
					{
						columns[col].setEditable(false);
					}

					pos++;
				}
			}

			// description and procure group
			if (authControl.dcount() > 0)
			{
				// INDESC may appear anywhere in attribute 1, but its threshold is always read from
				// value 1 of attribute 2. INPGRP below likewise always uses value 2.
				if (Tools.locate("INDESC", authControl.get(1), 1, 1) > 0
						&& bmlLevel >= Tools.uniInt(authControl.get(2, 1)))
				{
					desc_field.setEnabled(!view_only);
				}
				else
				{
					desc_field.setEnabled(false);
				}

				if (Tools.locate("INPGRP", authControl.get(1), 1, 1) > 0
						&& bmlLevel >= Tools.uniInt(authControl.get(2, 2)))
				{
					proc_group_field.setEnabled(!view_only);
				}
				else
				{
					proc_group_field.setEnabled(false);
				}
			}
			else
			{
				// With no control record, both header fields depend on view-only alone.
				desc_field.setEnabled(!view_only);
				proc_group_field.setEnabled(!view_only);
			}
		}
	}


	private void createNew()
	{
		// A cancelled or failed save of the current record stops creation altogether.
		if (!saveBuyLine(true))
		{
			return;
		}

		// Read before clearData, which empties the ID field.
		String val = id_field.getID();
		String tmp = "";

		if (!val.equals(""))
		{
			int opt = EclipseOptionPane.showConfirmDialog("UseProto", this, "Use " + val + " as a prototype?", "Prototype",
					EclipseOptionPane.YES_NO_OPTION);

			if (opt == EclipseOptionPane.YES_OPTION)
			{
				tmp = val;
			}
		}

		clearData();

		final String proto_id = tmp;
		createNewImpl(proto_id);
	}


	/**
	 * Keeps prompting until a new ID loads or the dialog is cancelled, which returns an empty
	 * array. Empty IDs, IDs starting with "/" and IDs containing any of @#^*~| are rejected. If
	 * getData fails, for example on a host error, the prompt appears again.
	 */
	private void createNewImpl(String proto_id)
	{
		String new_id = "";

		String prompt = "Enter new buy line ID";

		Validation val = new Validation("", "MCU");
		InputField field = new InputField("newBuyLine_inp", val, 8, false);
		field.setPreferredWidth(8);

		while (true)
		{
			EDynArray ans = EclipseOptionPane.showInputDialog("New", this, prompt, field, getTitle(), true);

			if (ans.length() == 0)
			{
				return; // canceled
			}

			// The typed value is attribute 1, value 1, subvalue 1 of the answer, trimmed, so "
			// AB12 " becomes "AB12".
			new_id = ans.get(1, 1, 1).toString().trim();

			if (new_id.length() == 0)
			{
				EclipseOptionPane.showErrorMessage("NoEmptyLine", this, "Cannot create a null buy line.");
				continue;
			}

			if (new_id.startsWith("/"))
			{
				EclipseOptionPane.showErrorMessage("NoStartSlash", this,
						"You are not allowed to create buy line ID starting with (/)");
				continue;
			}

			String invalidChars = Tools.checkForInvalidCharacters(new_id, "@#^*~|");

			if (!"".equals(invalidChars))
			{
				EclipseOptionPane.showErrorMessage(
						"InvalidBuyLine",
						this,
						"Cannot use the following characters in the buy line ID:\u00fe"
								+ Tools.raise(invalidChars) + "\u00fePlease select different characters.");
				continue;
			}

			if (getData(new_id, null, true, proto_id))
			{
				return;
			}
		}
	}


	private void deleteBuyLine()
	{
		// A new item that was never saved is simply discarded with no host call. An existing one
		// is cleared only after the host allows the delete and it succeeds.
		if (buy_line_file.isNewItem())
		{
			clearData();
		}
		else
		{
			boolean del_ok = confirmDelOk();

			if (del_ok)
			{
				clearData();
			}
		}
	}


	private boolean confirmDelOk()
	{
		boolean del_ok;
		try
		{
			// An empty argument 1 means the host allows the delete; any other text is shown as the
			// reason for refusing.
			EclipseSubroutine sbr = new EclipseSubroutine("BUYLINE.CONFIRM.DEL.OK", 2);

			sbr.setArg(0, id_field.getID());
			sbr.call();
			String del_err = sbr.getArg(1);

			if (del_err.equals(""))
			{
				del_ok = UpdateHandler.deleteRecord(this, buy_line_file, buy_line_br_file, sid.getSessionID());

				if (del_ok)
				{
					// Runs before the caller's clearData, which nulls the buy_line_br_file that
					// updateTpcx reads.
					updateTpcx();
				}
			}
			else
			{
				EclipseOptionPane.showErrorMessage("confirmDelBuyline", this, del_err, "Buy Line Delete Not Allowed");
				del_ok = false;
			}
		}
		catch (SessionException e)
		{
			String msg = "Error encountered while calling BUYLINE.CONFIRM.DEL.OK";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			del_ok = false;
		}
		return del_ok;
	}


	private void nextItem(String new_id, String old_id)
	{
		// Putting the old ID back keeps the ID field in step with the record still on screen.
		if (!saveBuyLine(true))
		{
			// if the save was canceled or failed, set buy line id field back to old id
			id_field.setValue(old_id);
			return;
		}

		if (new_id.equals(""))
		{
			clearData();
		}
		else
		{
			// Cleared so that a forced view-only from the previous record does not carry over;
			// getData may set it again for the new ID.
			setViewOnly(false);

			if (!getData(new_id, null, false, ""))
			{
				clearData();
			}
		}
	}


	private void saveItem()
	{
		// Passes false, so updateRecord receives true as its sixth argument.
		saveBuyLine(false);
	}


	private boolean saveBuyLine(boolean promptSave)
	{
		// Returns true with no work when no record is loaded or the record is view-only, so
		// navigation and closing go ahead.
		if (buy_line_file == null || isViewOnly())
		{
			return true;
		}

		if (buy_line_file.getField(BuyLine.DESCRIPTION).equals(""))
		{
			EclipseOptionPane.showErrorMessage("MustEnterDesc", this, "You must enter a description.");
			return false;
		}

		// Each branch in this list is checked, not only the rows shown in the table. Any branch
		// whose level-1 or level-2 target unit is "Dollars" must have a target basis. Otherwise
		// the target basis dialog opens and the save fails.
		EDynArray branches = BranchTerritoryList.getBranchList(3, -1, false);

		int ct = branches.dcount(1);

		for (int j = 1; j <= ct; j++)
		{
			String branch = branches.get(1, j).toString();
			String target_type_1 = buy_line_br_file.getField(branch,
					BuyLineBranch.TARGET_UNIT_LEVEL_1, true);
			String target_type_2 = buy_line_br_file.getField(branch,
					BuyLineBranch.TARGET_UNIT_LEVEL_2, true);

			if (target_type_1.equals("Dollars") || target_type_2.equals("Dollars"))
			{
				String basis = buy_line_br_file.getField(branch, BuyLineBranch.TARGET_BASIS, true);

				if (basis.equals(""))
				{
					EclipseOptionPane.showErrorMessage("TargetBasis", this,
							"Target Basis must be filled in for a Target Type of \"Dollars\".");
					showTargetBasisDialog();
					return false;
				}
			}
		}

		boolean ok = false;

		try
		{
			// promptSave is passed negated as the sixth argument; a false result keeps the record
			// on screen.
			ok = UpdateHandler.updateRecord(this, buy_line_file, buy_line_br_file,
					sid.getSessionID(), true, !promptSave, null);

		}
		catch (SessionException e)
		{
			String msg = "Error encountered while updating record";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			ok = false;
		}

		if (ok)
		{
			new_item_label.setText("");
		}

		// The message goes only when the procure group was edited, CWHSE.AVG.COST is "Y" and value
		// 3 of OE.AVG.CST.SETTINGS is "1". The recipient comes from value 2 of that record.
		if (ok)
		{
			/**
			 * if the procure group changed and average cost is enabled, send a message to the
			 * configured user to recalculate Avg Cst
			 */
			EDynArray avgSettingsCtr = Tools.readControlRecord("OE.AVG.CST.SETTINGS");
			if (procure_group_updated && Tools.readControlRecord("CWHSE.AVG.COST").equals("Y")
					&& avgSettingsCtr.get(1, 1, 3).equals("1"))
			{
				MessageDispatcher.sendMessage("SYSTEM", avgSettingsCtr.get(1, 1, 2), "MESSAGE",
						"The Procure Group changed in Buy Line: " + buy_line_file.getID()
								+ ", It is recommended to run the Recalculate Average Cost utility on Eterm (UT.DVR.RECALC.AVG.COST) to update the Average Cost data.",
						"");
			}

			buy_line_file.updateLastRecordAccessed();

			// Both follow-ups run only after a successful write and read the records as just
			// saved.
			updateSuperBuyLine();
			updateTpcx();
		}

		return ok;
	}


	private void updateSuperBuyLine()
	{
		// Compared with the snapshot taken in getData. If "A" becomes empty, the PROD.SEQ record
		// keyed "B:" plus the ID is deleted. If "" becomes "A", or "A" becomes "B", a background
		// job rebuilds the sequences. An unchanged list does nothing.
		if (!oldSuperLines.trim().equals("") && buy_line_file.getField(BuyLine.SUPER_BUY_LINES).equals(""))
		{

			Tools.deleteRecord("PROD.SEQ", "B:" + buy_line_file.getID());
		}
		else if (!buy_line_file.getField(BuyLine.SUPER_BUY_LINES).equals("")
				&& !buy_line_file.getField(BuyLine.SUPER_BUY_LINES).equals(oldSuperLines))
		{
			PhantomExecute.startReport(this, 3, "Super Buy Line Update",
					"UPDATE.PSEQ.SUPER.BUY.PH", new EDynArray(buy_line_file.getID()), null, null);
		}
	}


	private void showAdditionalData()
	{
		// Receives both record objects, the branch object's ID, the hierarchy branch and the
		// view-only state.
		BuyLineAdditionalMaint dialog = new BuyLineAdditionalMaint(buy_line_file, buy_line_br_file,
				buy_line_br_file.getID(), table.getHierarchyBranch(), isViewOnly());

		EclipseWindowController.showDialog(this, dialog, true);
	}


	private void showFreightFactor()
	{
		// 'B' is passed as the first argument together with the branch object and the current
		// hierarchy branch.
		FreightFactorMaint dialog = new FreightFactorMaint('B', buy_line_br_file,
				table.getHierarchyBranch(), buy_line_br_file.getID(), isViewOnly());

		EclipseWindowController.showDialog(this, dialog, true);
	}


	private void showReturnPolicy()
	{
		BuyLineReturnPolicyMaint dialog = new BuyLineReturnPolicyMaint(buy_line_file, buy_line_br_file,
				table.getHierarchyBranch(), isViewOnly());

		EclipseWindowController.showDialog(this, dialog, true);
	}


	private void showUETParameters()
	{
		// The UET dialog is given the attribute positions of the branch index and UET fields,
		// taken from their field keys, so it can locate them inside the branch record.
		int br_index = BuyLineBranch.BRANCH_INDEX.am_pos;
		int uet_index = BuyLineBranch.UET_PARAMETERS.am_pos;
		String hier_br = table.getHierarchyBranch();
		String id = buy_line_file.getID();

		UETParamMaint dialog = new UETParamMaint('B', buy_line_br_file, br_index, uet_index,
				hier_br, id, isViewOnly());

		EclipseWindowController.showDialog(this, dialog, true);
	}


	private void showForcastParameters()
	{
		BuyLineForecastMaint dialog = new BuyLineForecastMaint(buy_line_file, buy_line_br_file,
				table.getHierarchyBranch(), isViewOnly());

		EclipseWindowController.showDialog(this, dialog, true);
	}


	private void showHitsMaint()
	{
		// Like the freight factor dialog, it is given 'B' first, followed by both record objects.
		HitsControlMaintenance dialog = new HitsControlMaintenance('B', buy_line_br_file,
				buy_line_file, table.getHierarchyBranch(), buy_line_file.getID(), isViewOnly());

		EclipseWindowController.showDialog(this, dialog, true);
	}


	private void showTargetBasisDialog()
	{
		BuyLineTargetMaint dialog = new BuyLineTargetMaint(buy_line_file, buy_line_br_file,
				table.getHierarchyBranch(), isViewOnly());

		// Also opened from saveBuyLine when a Dollars target has no basis, so the user can fill it
		// in before saving again.
		EclipseWindowController.showDialog(this, dialog, true, true);
	}


	private void showCalculatedData()
	{
		// Shown from the ID alone, without either record object.
		BuyLineCalculated dialog = new BuyLineCalculated(buy_line_file.getID());

		EclipseWindowController.showDialog(this, dialog, true);
	}


	private void chkSuperLineLabel()
	{
		// Called after each load and after the super list is edited, so the status bar always
		// reflects whether the list is empty.
		if (buy_line_file.getField(BuyLine.SUPER_BUY_LINES).equals(""))
		{
			super_line_label.setText("");
		}
		else
		{
			super_line_label.setText("Super Buy Line");
		}
	}


	@Override
	public void initContent()
	{
		// Inputs come first because createTopPanel places them. The table must exist before
		// createStatusBar, which asks it for its hierarchy label.
		buildInputs();
		table = new BuyLineTable(buildColumns(), DISPLAY_KEYS);

		addIDOnlyComponent(table);
		addViewOnlyComponent(table);

		setLayout(new BorderLayout());

		add(createTopPanel(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}


	private void buildInputs()
	{
		// The ID is checked against the BUY.LINE file. Desc has no validation and a width of 30.
		// The procure group is checked by S:VERF.PROC.GRP.
		id_field = new InputField("id_field", new Validation("BUY.LINE,1", "MCU"), -1, true);
		desc_field = new InputField("desc_field", null, 30, true);
		proc_group_field = new InputField("proc_group_field", new Validation("S:VERF.PROC.GRP",
				"MCU"), 12, true);

		id_field.setAsInitialIDField(true);

		id_field.addInputChangeListener(this);
		desc_field.addInputChangeListener(this);
		proc_group_field.addInputChangeListener(this);

		new_button = new EButton("new_button", "New Buy Line", 'N', this);

		addIDOnlyComponent(desc_field);
		addIDOnlyComponent(proc_group_field);
		addViewOnlyComponent(desc_field);
		addViewOnlyComponent(proc_group_field);

		// A buy line opened by ID cannot be switched to another from this pane.
		if (initial_buyline != null && !initial_buyline.equals(""))
		{
			// the ID of a buy line opened for editing
			// cannot be changed
			id_field.setEditable(false);
		}
	}


	private EclipseTableColumn[] buildColumns()
	{
		Validation user_val = new Validation("INITIALS", "MCU");
		Validation target_val = new ControlValidation("TARGET.TYPES");

		// The index of each column matches DISPLAY_KEYS and HEADINGS. loadAuthFlds relies on index
		// 4, BuyLineTable on index 9, and validateLeadTime on index 6.
		columns = new EclipseTableColumn[12];

		columns[0] = TableColumnFactory.createBranchColumn(HEADINGS[0], false, 0, true, true, 12);
		columns[1] = TableColumnFactory.createInputTableColumn(HEADINGS[1], user_val, -1, true, false, true, 10);
		columns[2] = TableColumnFactory.createNumberColumn(HEADINGS[2], 0, 0, true, 8);
		columns[3] = TableColumnFactory.createInputTableColumn(HEADINGS[3], target_val, -1, true, false, true, 12);
		columns[4] = TableColumnFactory.createNumberColumn(HEADINGS[4], 0, 0, false, 10);
		columns[5] = TableColumnFactory.createNumberColumn(HEADINGS[5], 0, 0, true, 10);
		columns[6] = TableColumnFactory.createNumberColumn(HEADINGS[6], 0, 0, true, 10);
		columns[7] = TableColumnFactory.createNumberColumn(HEADINGS[7], 0, 0, true, 10);
		columns[8] = TableColumnFactory.createNumberColumn(HEADINGS[8], 0, 0, true, 10);
		columns[9] = TableColumnFactory.createNumberColumn(HEADINGS[9], 0, 0, true, 10);
		columns[10] = TableColumnFactory.createNumberColumn(HEADINGS[10], 0, 0, true, 10);
		columns[11] = TableColumnFactory.createYNColumn(HEADINGS[11], true, true, 12);
		return columns;
	}


	private JPanel createTopPanel()
	{
		JLabel id_label = new JLabel("Buy Line ID");
		JLabel desc_label = new JLabel("Description");
		JLabel pg_label = new JLabel("Procure Group");

		JPanel panel = new JPanel(new BorderLayout());
		RowPanel rpanel = new RowPanel();

		rpanel.add(id_label, id_field, 1.0);
		rpanel.add(new_button);
		panel.add(rpanel, BorderLayout.NORTH);

		rpanel = new RowPanel();
		rpanel.add(desc_label, desc_field, 0.75);
		rpanel.add(pg_label, proc_group_field, 0.25);
		panel.add(rpanel, BorderLayout.SOUTH);

		return panel;
	}


	private JPanel createStatusBar()
	{
		new ContentPane();

		// All three status labels are red. new_item_label and super_line_label are set by getData,
		// clearData and chkSuperLineLabel.
		new_item_label = new JLabel();
		new_item_label.setForeground(Color.red);

		super_line_label = new JLabel();
		super_line_label.setForeground(Color.red);

		viewOnlyLabel = new JLabel();
		viewOnlyLabel.setForeground(Color.red);

		EclipseStatusBar bar = new EclipseStatusBar();

		bar.add(new JLabel(), 1.0);
		bar.add(table.getHierarchyLabel(), 15, 0D);
		bar.add(getViewOnlyLabel(), 15, 0D);
		bar.add(new_item_label, 15, 0D);
		bar.add(super_line_label, 15, 0D);
		bar.add(viewOnlyLabel, 15, 0D);
		return bar;
	}

	// //////////////////////////////////////////////////////////////////////////
	/*
	 * INNER CLASS -- TABLE
	 */
	// //////////////////////////////////////////////////////////////////////////

	private class BuyLineTable extends BranchatedTable
	{
		/**
		 * Inner table that checks branch cell edits against the outer pane's records before
		 * storing them.
		 */
		public BuyLineTable(EclipseTableColumn[] columns, FieldKey[] keys)
		{
			super(columns, keys);
			setHelpID("buyTable");
		}


		@Override
		public void inputValueChanged(TableInputChangeEvent evt)
		{
			int row = evt.getRow();
			int col = evt.getColumn();
			String branch = getBranch(row);
			// The edited column picks its record field from DISPLAY_KEYS, so column 10 maps to
			// MINIMUM_LEAD_SAMPLES.
			FieldKey upd_key = DISPLAY_KEYS[col];

			// Only rows whose branch passes BranchTerritoryList.isBranch are checked. For example,
			// with a Default Lead Factor of 5, a sample of 6 is rejected and 5 is accepted.
			if (BranchTerritoryList.isBranch(branch) && upd_key == BuyLineBranch.MINIMUM_LEAD_SAMPLES)
			{
				int default_lead_factor = Tools.uniInt(getIDValueAt(row, 9));
				int minimum_lead_samples = Tools.uniInt(evt.getNewID());

				// The check only applies when a positive Default Lead Factor (column 9) exists. An
				// equal value is accepted even though the message says "less than". On rejection
				// the old value is restored and the update is not passed to the base table.
				if (default_lead_factor > 0 && minimum_lead_samples > default_lead_factor)
				{
					String prompt = "Minimum Lead Samples must be less than Default Lead.";
					EclipseOptionPane.showErrorMessage("MinimumLead", getContentPane(), prompt);
					setIDValueAt(evt.getOldID(), row, col, false);
					return;
				}
			}

			// Switching Suggest On All on asks the host first, and a host error restores the old
			// cell value. On a session failure the error is logged and the method returns before
			// the base handler runs.
			if (upd_key == BuyLineBranch.SUGGEST_ON_ALL && Tools.uniBoolean(evt.getNewID().toString()))
			{
				try
				{
					EclipseSubroutine subr = new EclipseSubroutine("BUYLINE.MAINT.SUGG", 10, sid.getSessionID());

					subr.setArg(0, buy_line_file.getID());
					subr.setArg(1, branch);
					subr.call();

					String error_msg = subr.getArg(2);

					if (error_msg.length() > 0)
					{
						EclipseOptionPane.showErrorMessage("Error", getContentPane(), error_msg);
						setIDValueAt(evt.getOldID(), row, col, false);
						return;
					}
				}
				catch (SessionException e)
				{
					LOGGER.error("Failed to complete call to subroutine BUYLINE.MAINT.SUGG.", e);
					return;
				}
			}

			// The base table stores the accepted value in the branch record, then displayData
			// refreshes the table and rechecks expired overrides.
			super.inputValueChanged(evt);
			displayData();
		}


		@Override
		public void toggleHierarchy()
		{
			// Hierarchy toggling, branch insertion and clearing all reload rows, so expired
			// override lead times are cleared again afterwards.
			super.toggleHierarchy();
			validateLeadTime();
		}


		@Override
		public void insertNewBranch()
		{

			super.insertNewBranch();
			validateLeadTime();
		}


		@Override
		public void clearBranchValues()
		{

			super.clearBranchValues();
			validateLeadTime();
		}
	}


	/**
	 * Clears the Override Lead Time cell (column 6) in each row whose override is set and whose
	 * expiry date is earlier than today. Only the table cell is changed, with false passed as the
	 * last argument. An expiry equal to today is kept.
	 */
	private void validateLeadTime()
	{
		/**
		 * Calculate and compare current date with Override Lead Time Expiry Date
		 */
		Calendar date = Calendar.getInstance();
		long date_javatoeclipse = Long.parseLong(ToolsDateTime.toEclipseDatetime(date));
		// Divided by 86400, the seconds in a day, to give a whole-day value that is compared with
		// the integer expiry of each row.
		date_javatoeclipse = (int) (date_javatoeclipse / 86400);

		for (int i = 0; i < table.getRowCount(); i++)
		{
			String valBranch = table.getIDValueAt(i, 0);
			if (!buy_line_br_file.getField(valBranch, BuyLineBranch.OVERRIDE_LEAD_TIME, true).trim().equals(""))
			{
				String expired_date = buy_line_br_file.getField(valBranch, BuyLineBranch.OVRD_LEAD_TIME_EXP_DATE, true);
				if (!expired_date.isEmpty())
				{
					int ovrd_lead_exp_date = Integer.parseInt(expired_date);

					if (ovrd_lead_exp_date < date_javatoeclipse)
					{
						table.setIDValueAt("", i, 6, false); // removing override lead time value if override lead time expiry date is less than system date
					}
				}
			}
		}
	}


	private void displayData()
	{
		// Every refresh is followed by the expiry check, so an expired override never stays
		// visible.
		table.setData(buy_line_br_file);
		validateLeadTime();
	}


	private void updateTpcx()
	{
		// Does nothing unless add-on 73 is enabled. Any exception while starting the job is only
		// logged, so a save or delete is not undone by it.
		if (!AddOnProducts.isAddOnEnabled(73))
		{
			return;
		}
		try
		{
			EDynArray params = new EDynArray();

			// Attribute 1 carries the branch record's old value, lowered one level, and attribute
			// 3 carries the buy line ID.
			params.set(1, buy_line_br_file.getOldValue().lower(1));
			params.set(3, buy_line_file.getID());

			PhantomExecute.startReport(this, 3, "TPCx Buy Line Update", "TPCX.UPDATE.BUYLINE.PH", params, null, null);
		} catch (Exception e)
		{
			LOGGER.error("Error updating tpcx info for buyline", e);
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	/*
	 * INSTANCE DATA
	 */
	// //////////////////////////////////////////////////////////////////////////

	private static final FieldKey[] DISPLAY_KEYS = {
		BuyLineBranch.BRANCH_INDEX,
		BuyLineBranch.BUYER,
		BuyLineBranch.TARGET_AMOUNT_LEVEL_1,
		BuyLineBranch.TARGET_UNIT_LEVEL_1,
		BuyLineBranch.LINE_BUY_ORDER_CYCLE,
		BuyLineBranch.DEFAULT_LEAD_TIME,
		BuyLineBranch.OVERRIDE_LEAD_TIME,
		BuyLineBranch.XFER_EXCESS_GRACE,
		BuyLineBranch.MINIMUM_ORDER_CYCLE,
		BuyLineBranch.DEFAULT_LEAD_FACTOR,
		BuyLineBranch.MINIMUM_LEAD_SAMPLES,
		BuyLineBranch.SUGGEST_ON_ALL
	};

	/**
	 * Column titles in DISPLAY_KEYS order; a "\n" breaks a heading onto two lines.
	 */
	private static final String[] HEADINGS = {
		"Branch or\nTerritory",
		"Buyer",
		"Target",
		"Type",
		"Line Buy\nCycle",
		"Default\nLead Time",
		"Override\nLead Time",
		"Transfer\nGrace",
		"Minimum\nCycle",
		"Default\nLead Factor",
		"Minimum\nSample",
		"Suggest\nOn All"
	};

	/**
	 * An empty initial_buyline means the pane opens without loading a record.
	 */
	private String initial_buyline, initial_branch;

	/**
	 * The loaded record pair. Both are null while the screen is clear, and saveBuyLine then has
	 * nothing to save.
	 */
	private BuyLine buy_line_file;
	private BuyLineBranch buy_line_br_file;
	private SessionId sid = new SessionId();
	private ArrayList<String> valid_buylines;
	/**
	 * Super buy line list as loaded, compared in updateSuperBuyLine.
	 */
	private String oldSuperLines = "";

	protected EButton new_button;
	private BranchatedTable table;
	private InputField id_field, desc_field, proc_group_field;
	private JLabel new_item_label, super_line_label;

	private boolean create_new_when_opened;
	/**
	 * Set from argument 9 in getData; blocks turning a buy line with products into a super buy
	 * line.
	 */
	private boolean has_prods = false;
	private boolean super_ok = false;
	/**
	 * Set by any edit of the procure group field; read by saveBuyLine.
	 */
	private boolean procure_group_updated = false;
	private JLabel viewOnlyLabel;
	private EclipseTableColumn[] columns;
	private EDynArray lineHelp;
	private EDynArray authControl;

	private EMenuItem superBuyLinesMenu;
	/**
	 * True when Common field 48 is non-empty and not "0"; checked by getData for the super buy
	 * line menu.
	 */
	private boolean hajocaSite = !Common.getField(48).isEmpty() && !Common.getField(48).equals("0");

	private static final String CLASS_NAME = BuyLineMaint.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
