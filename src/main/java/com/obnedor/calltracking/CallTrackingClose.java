/*
 * Dialog that collects a closing comment for a tracker and reports the user's choice through
 * getReturnValue. Comments can be typed, appended from saved user or company comments through a
 * picker, or edited in a maintenance dialog. windowCloseAllowed insists on a non-empty comment, or
 * an explicit cancel, before the window may close.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.maintenance.control.UserDocMaintenance;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

public class CallTrackingClose extends ContentPane
	implements ActionListener
{
	protected TextAreaInput text_area;
	/**
	 * Stays null until windowCloseAllowed sets it, so an unconfirmed close returns null.
	 */
	protected String return_value;

	public static final String OK_OPTION = "OK";

	public static final String CANCEL_OPTION = "CANCEL";

	public CallTrackingClose()
	{
		createContent();
	}

	public String getTitle()
	{
		return "Closing Message";
	}

	public String getReturnValue()
	{
		return return_value;
	}

	public String getComment()
	{
		return text_area.getID();
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Select User Comment", KeyEvent.VK_S,
			KeyEvent.VK_S, false, false);
		menus[0].addItem("Edit User Comments", KeyEvent.VK_E, KeyEvent.VK_E,
			false, false);
		menus[0].addSeparator();
		menus[0].addExitItem();
		return menus;
	}

	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();

		if (command.equals("Select User Comment"))
		{
			selectComment();
		}
		else if (command.equals("Edit User Comments"))
		{
			editComment();
		}
		else if (command.equals("Exit"))
		{
			closeWindow();
		}
	}

	/**
	 * SEL.USER.DOC returns one list in arg 0. For each entry, sub-value 1 is the ID shown in the
	 * table and the rest supplies the description and the comment text.
	 */
	protected void selectComment()
	{
		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("SEL.USER.DOC", 1);
			sbr.call();
			EDynArray ids = new EDynArray(sbr.getArg(0));
			EDynArray disp = new EDynArray();
			EDynArray table_ids = new EDynArray();

			for (int i = 1; i <= ids.dcount(1); i++)
			{
				String id = ids.toString(1, i, 1);
				table_ids.set(1, i, ids.get(1, i, 1));
				id = id.replace('\u00fc', '\n');
				int length = id.length();

				// The ID is padded to at least 8 characters so substring(0, 2) cannot fail and
				// short IDs line up in the table. For example, "AB" becomes "AB      " and is then
				// shown as "  AB      ".
				if (length < 8)
				{
					for (int j = 0; j < 8 - length; j++)
					{
						id = id + " ";
					}
				}

				String temp = id.substring(0, 2);

				// A "C~" prefix is replaced by "* ", which the dialog title marks as a company
				// comment. Other IDs are indented by two spaces so both kinds align.
				if (temp.equals("C~"))
				{
					id = "* " + id.substring(2);
				}
				else
				{
					id = "  " + id;
				}

				String tmp = id + "        " + ids.raiseString(1, i, 2, 1);
				disp.set(1, i, tmp);
			}

			MenuTableDialog mtd = new MenuTableDialog(this,
				"User / Company(*) Defined Comments",
				new EDynArray("Comments"), disp, table_ids);
			mtd.setTableSize(400, 100);
			mtd.showDialog();
			int ret_val = mtd.getSelectedRow();

			// Table rows are 0-based and the dynamic array is 1-based, hence ret_val + 1. The
			// chosen text goes on a new line after any existing text.
			if (ret_val >= 0)
			{
				String tid = text_area.getID();

				if (!tid.equals(""))
				{
					tid = tid + "\n";
				}

				text_area.setID(tid + ids.raiseString(1, ret_val + 1, 2, 2));
			}
		}
		catch (SessionException ue)
		{
			LOGGER.error(
				"Failed to complete call to subroutine SEL.USER.DOC.", ue, null);
		}
	}

	protected void editComment()
	{
		com.obnedor.maintenance.control.UserDocMaintenance udm = new UserDocMaintenance();
		EclipseWindowController.showDialog(this, udm, true);
	}

	public void frameOpened(EclipseFrameEvent evt)
	{
		text_area.requestFocus();
	}

	/**
	 * An empty comment blocks the close unless the user cancels, in which case CANCEL_OPTION is
	 * recorded and the close goes ahead.
	 */
	public boolean windowCloseAllowed()
	{
		if (getComment().equals(""))
		{
			int result = EclipseOptionPane.showConfirmDialog(
				"windowCloseAllowed1",
				this,
				"The Comment must be entered before closing this tracker!",
				getTitle(), EclipseOptionPane.OK_CANCEL_OPTION,
				EclipseOptionPane.ERROR_MESSAGE);

			if (result == EclipseOptionPane.CANCEL_OPTION)
			{
				// This sets the CANCEL constant's value.
				return_value = CANCEL_OPTION;
				return true;
			}
			else
			{
				return false;
			}
		}

		int result = EclipseOptionPane.showConfirmDialog("windowCloseAllowed2", this,
			"Do you want close this tracker?", "Close Tracker",
			EclipseOptionPane.YES_NO_OPTION);

		if (result == EclipseOptionPane.CANCEL_OPTION)
		{
			return false;
		}
		else if (result == EclipseOptionPane.YES_OPTION)
		{
			// The literal "OK" and "CANCEL" strings match the public constants, which callers
			// compare against.
			return_value = "OK";
		}
		else
		{
			return_value = "CANCEL";
		}

		return true;
	}

	protected void createContent()
	{
		text_area = new TextAreaInput("textAreaInput", 5, 50);
		setLayout(new BorderLayout());
		add(text_area, BorderLayout.CENTER);
	}

	private static final Logger LOGGER = Logger.getLogger(CallTrackingClose.class);
}
