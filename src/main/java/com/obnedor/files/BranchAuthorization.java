/*
 * Checks whether an entity is active in a branch and, when it is not, lets an authorized user
 * activate it before the transaction goes on. One backend subroutine call in CHECK mode returns
 * the status, the security levels and the display data. A status of "1" allows the transaction at
 * once. A status of "-1", or an inactive filter control record, refuses it with an error.
 * Otherwise a dialog offers whichever activation options the user's keys allow. The chosen option
 * then needs an authorization at the matching level, and a full activation repeats the subroutine
 * call in ACTIVATE mode.
 */
package com.obnedor.files;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.JOptionPane;

public class BranchAuthorization {

	// Returns TRUE if OK to continue transaction; FALSE otherwise.
    public static boolean checkEntityAuthorization(ContentPane pane,
                                                   String         entity_id,
                                                   String         br
                                                  )
		{
		boolean  br_ok = true;
		try
			{
			String st = entity_id;

			// Call Java subroutine to do the work
			EclipseSubroutine  subr = new EclipseSubroutine("JAVA.ENTITY.BR.CHK.AUTH",7);
			// The subroutine has seven argument slots. Slots 0, 1 and 3 are inputs (entity,
			// branch, mode), and slots 2, 4, 5 and 6 are read back after the call.
			subr.setArg(0,st);
			subr.setArg(1,br);
			subr.setArg(3,"CHECK");
			subr.call();

			// Results from subroutine call:
			String auth = subr.getArg(2);
			// Value 1 of attribute 1 is the security level for "Activate" and value 2 is the level
			// for "One-Time Activation".
			EDynArray levels    = new EDynArray(subr.getArg(4));
			String st_disp = subr.getArg(5);
			String pre     = subr.getArg(6);

			// An authorized status returns before the control record is read, so such entities are
			// never prompted.
			if (auth.equals("1"))
				return true;

			// Get control record FILTER.ACTIVE.ENT
			EDynArray filter = Tools.readControlRecord("FILTER.ACTIVE.ENT");
			if (!Tools.uniBoolean(filter))
				{
				String message = "Entity # " + st + " (" + st_disp + ") is not active in branch " + br + ".";
				EclipseOptionPane.showErrorMessage("checkEntityAuthorization1", pane,message);
				return false;
				}

			// Branch text longer than 50 characters becomes "es specified", so the later messages
			// read "in branches specified"; a short branch such as 01 becomes " 01".
			if (br.length() > 50)
				br = "es specified";
				else
				br = " " + br;

			if (auth.equals("-1"))
				{
				String message = "Entity # " + st + " (" + st_disp + ") is not active in branch" +
                        br + ".";
				EclipseOptionPane.showErrorMessage("checkEntityAuthorization1", pane,message);
				return false;
				}

			// Access allowed.
			if (Tools.uniBoolean(auth))
				return br_ok;

			// If we got this far, we'll need to prompt
			// to determine what type of branch authorization is required

			EDynArray options   = new EDynArray();
			EDynArray mnemonics = new EDynArray();
			// Options are appended only for keys the user holds, so the dialog may offer one, both
			// or neither.
			if (Authorization.checkKey(pre + ".BR.AUTH.OVRD"))
				{
				options.set(-1,"Activate");
				mnemonics.set(-1,"A");
				}
			if (Authorization.checkKey(pre + ".BR.AUTH.ONETIME"))
				{
				options.set(-1,"One-Time Activation");
				mnemonics.set(-1,"O");
				}
			if (options.equals(""))
				{
				EclipseOptionPane.showErrorMessage("checkEntityAuthorization2", pane, "Entity # " +
	                                          st +
	                                           " (" +
	                                          st_disp +
	                                          ") is not active in branch " +
	                                          br +
	                                          ".");
				return false;
				}

			// Give user the choice of performing the desired action

			String[] opts   = new String[options.dcount() + 1];
			// There is one extra slot past the granted options so that "Cancel" is always the last
			// choice.
			char[] chars    = new char[opts.length];

			int i;
			for (i=0; i<options.dcount(); i++)
				{
				opts[i]   = options.toString(i+1);
				chars[i]  = mnemonics.toString(i+1).charAt(0);
				}
			opts[options.dcount()]   = "Cancel";
			chars[options.dcount()]  = 'C';

			String title = "Order Entry Branch Authorization";
			// The pane title replaces the fixed title only when a pane is given.
			if (pane != null)
				title = pane.getTitle();
			int opt = EclipseOptionPane.showOptionDialog("checkEntityAuthorization3",
                                                         pane,
                                                         "Entity # " +
					                                     st +
                                                         " (" +
                                                         st_disp +
                                                         " ) is not active in branch "+
                                                         br +
                                                         ". What do you wish to do?",
                                                         title,                             // Title
					                                     JOptionPane.OK_CANCEL_OPTION,      // Option type
					                                     opts,                              // Options
					                                     chars,                             // Mnemonics
					                                     0);                                // Default

			// make option selected 1 indexed
			int selected = opt + 1;

			// Cancel sits at index dcount, so with both options granted, index 2 means Cancel.
			// Closing the dialog also refuses the transaction.
			if (opt == options.dcount() || opt == JOptionPane.CLOSED_OPTION)
				{ // Selected "Cancel"
				return false;
				}
			else if (options.toString(selected).equals("One-Time Activation"))
				{
				int check_level = levels.toInt(1,2);
				String auth_key = pre + ".BR.AUTH.ONETIME";
				String auth_user = Authorization.getAuthorization(pane,
						"Not authorized to activate this entity for branch: " + br,                               	// Error message
						auth_key, // Authorization key
						check_level);                                         			// Our security level

				// A null or empty user name from the authorization prompt means the check failed.
				if (auth_user == null || auth_user.equals(""))
					{ // Authorization check failed.
					EclipseOptionPane.showAuthorizationError(pane);
					return false;
					}
				return true;
				}
			else if (options.toString(selected).equals("Activate"))
				{
				// Check if user is authorized to make selection
				int check_level = levels.toInt(1,1);
				String auth_key = pre + ".BR.AUTH.OVRD";
				String auth_user = Authorization.getAuthorization(pane,
						"Not authorized to activate this entity for branch: " + br + ".",             // Error message
						auth_key, // Authorization key
						check_level);										// Security level

				if (auth_user == null || auth_user.equals(""))
					{ // Authorization check failed.
					EclipseOptionPane.showAuthorizationError(pane);
					return false;
					}

				// The same subroutine object is reused with its earlier arguments, and only the
				// mode changes. Slot 2 then holds the activation result.
				subr.setArg(3,"ACTIVATE");
				subr.call();

				boolean auth_ok = Tools.uniBoolean(subr.getArg(2));
				if (auth_ok)
				   return br_ok;

				   EclipseOptionPane.showErrorMessage("checkEntityAuthorization4", pane, "There was an error activating this entity !");
					return false;
				}
			return br_ok;
			}
		catch (Exception e)
			{
			// Any exception during the calls or the dialog refuses the transaction instead of
			// letting it continue.
			LOGGER.error("Failed to complete call to subroutine JAVA.ENTITY.BR.CHK.AUTH.",e);
			return false;
			}
        }


  private static final Logger LOGGER = Logger.getLogger(BranchAuthorization.class);

}
