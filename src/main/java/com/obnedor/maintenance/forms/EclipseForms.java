/*
 * Tracks whether the current user prints through Eclipse Forms and keeps the chosen printer in
 * step with that choice. A per-user field sets the starting flag, and a branch override list can
 * flip it to the opposite of the system control record or ask the user. After that, the printer
 * prompt runs when the flag differs from the mode the last printer was picked under.
 * overrideEclipseFormsFlag changes only the working flag, so restoreEclipseFormsFlag returns to
 * the value last set through setBranchFlag.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ChangePrinterAction;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.fx.EclipseMainWindowFX;

public abstract class EclipseForms {

	/**
	 * Working flag read by isEclipseFormsEnabled; temporary overrides change only this one.
	 */
	private static boolean branch_enabled = isEclipseFormsUserEnabled();
	/**
	 * Value last chosen through setBranchFlag, copied back by restoreEclipseFormsFlag.
	 */
	private static boolean save_branch_flag = isEclipseFormsUserEnabled();
	/**
	 * Mode under which the last printer was selected; changed only by printerSelected.
	 */
	private static boolean forms_printer_loaded = false;
		
	public static boolean isEclipseFormsEnabled()
	{
		return branch_enabled;
	}
	
	public static boolean isEclipseFormsUserEnabled()
	{
		return (Common.getField(71).equals("1"));
	}
	
	public static boolean isEclipseFormsSystemEnabled()
	{
		return !Tools.readControlRecord("USE.ECLIPSE.FORMS").toString(1).isEmpty();
	}
	
	public static void overrideEclipseFormsFlag(boolean enabled)
	{
		branch_enabled = enabled;
	}
	
	public static void restoreEclipseFormsFlag()
	{
		branch_enabled = save_branch_flag;
	}
	
	public static void loginUser()
	{
		setBranchFlag(EclipseForms.isEclipseFormsUserEnabled());
	}
	
	public static boolean isUserSetToDebug()
	{
		EDynArray branch_override = new EDynArray(Common.getField(77));
		
		// True when the "ME" entry appears anywhere in the field 77 override list.
		if (branch_override.findString("ME") != null)
			return true;
		else
			return false;
	}
	
	public static void promptForEclipseForms(final ContentPane parent)
	{
		promptForEclipseForms(parent, "");
	}
	
	public static void promptForEclipseForms(final ContentPane parent, String branch)
	{
		final int ENABLE = 0;
		final int DISABLE = 1;
		String init_branch = branch;
		
		setBranchFlag(EclipseForms.isEclipseFormsUserEnabled());

		EDynArray branch_override = new EDynArray(Common.getField(77));
		
		if (branch_override.equals(""))
		{
			promptToChangePrinter();
			return;
		}
		
		if (branch.isEmpty())
		{
			// With no branch passed, field 13 of the TTY data is used; if that is empty too, only
			// the printer check runs.
			if ((branch = TTYData.getField(13)).isEmpty())
			{
				promptToChangePrinter();
				return;
			}
		}
			
		// Branch codes sit in attribute 1 and the mode for each sits at the same value position in
		// attribute 2; an unlisted branch keeps the user flag.
		int pos = branch_override.locate(branch, 1, 1);
			
		if (pos > 0)
		{
			if (branch_override.toString(2, pos).equals("ALL")) {
				/*
				 * Overriding the forms flag should be the opposite of the system flag
				 */
				setBranchFlag(!isEclipseFormsSystemEnabled());
			}
			else if (branch_override.toString(2, pos).equals("ME"))
			{
				String options[] = {"Yes","No"};
				char	mnem[] = {'Y','N'};
				String	msg	= "Would you like to print using Eclipse Forms" + (init_branch.isEmpty() ? "" : " for Branch "+init_branch);
				/*
				 * The default choice is the opposite of the current branch flag.
				 */
				int default_option = (isEclipseFormsEnabled()) ? DISABLE : ENABLE;
				int ans = EclipseOptionPane.showOptionDialog("forms~choice", null, msg, "Eclipse Forms Testing Option", EclipseOptionPane.QUESTION_MESSAGE, options, mnem, default_option);
				// Option 0 is Yes, so only that answer enables forms; any other return value
				// disables them.
				setBranchFlag((ans == ENABLE));
			}
		}
		
		promptToChangePrinter();
	}
	
	private static void setBranchFlag(boolean enabled)
	{
		// Both flags are set so a later restore keeps this choice.
		branch_enabled = enabled;
		save_branch_flag = enabled;
	}
	
	private static void promptToChangePrinter()
	{
		/*
		 * If the current forms printer loaded flag does not match the branch flag (normal or forms)
		 * then prompt the user for a new printer.
		 */
		if (branch_enabled != isEclipseFormsPrinterLoaded())
		{
			ChangePrinterAction action = new ChangePrinterAction();
			String s = action.eMenuActionPerformed();
			EclipseMainWindowFX.getInstance().setUserLocationAndPrinter(s, Common.getField(60));
		}
	}
	
	public static void printerSelected()
	{
		forms_printer_loaded = isEclipseFormsEnabled();
	}
	
	public static boolean isEclipseFormsPrinterLoaded()
	{
		return forms_printer_loaded;
	}
}
