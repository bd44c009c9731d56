package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

/**
 * The <code>SuperUserActions</code> class extends the Java enumerated types,
 * encapsulating all the possible Superuser actions, also adding functionality
 * to check if the user is authorized to perform that action or not.
 * <p>
 *
 * When you check if an action is authorized, it first checks the
 * ctr.SUPERUSER.ACTIONS control record to verify if the user performing the
 * action is allowed to do so or not. If that record doesn't exist or the action
 * isn't configured in that control record, it uses the @Authorization routines
 * to find out if the user is Superuser and then allow it or not. This control
 * record is optional, it doesn't need to exist for the functionality to work,
 * but must adhere to following format:
 * <p>
 *
 * ctr.SUPERUSER.ACTIONS = <Action Name>]<Action Type>]<Key>]<Users><br>
 * <p>
 *
 *
 * Where: <br>
 * <action name> - The currently defined action name of the action screen. It
 * MUST match the values in this enum, otherwise it will have no effect. <br>
 * <action type> - One of the following: <br>
 * A - If the user has the key specified in the next position of the superuser
 * C record. If that key specified is blank, ignores this action type. U - If
 * the user is one of the users specified in position 3 of the superuser C
 * record. If there is no user specified, ignores this action type. N - The
 * user is not allowed to access the action.<br>
 *
 *
 * Any other type falls back to the default Superuser check.
 *
 */
public enum SuperUserActions
{
    // set the labels to be the same displayed on the Superusers screen
    TRIPOS("Tripos Maintenance - Deactivate/Delete Lane"),
    /**
     * Enum constant names are stored in the control record's first value, so renaming a constant
     * breaks any matching entry there.
     */
    CHANGE_ORDER_DIGITS("Control Record - Switch System From 8 Digit Orders To 10 Digit Orders"),
    CALL_TRACKING("Call Tracking Update Utility - Open Screen"),
    ADD_UNIX_USER("Add Unix/Linux User - Open Screen"),
    JOHNSTONE_PRICE_MULTIPLIER("Contoso Price Multiplier Update - Open Screen"),
    CHANGE_USER("Framework - Change User"),
    WIDGET_ADMIN("Framework - Widget Administration"),
    ATTACH_UD_SCREENS("Framework - Attach User Defined Screens"),
    COPY_HELP_ID("Framework - Copy Help ID"),
    CUSTOMIZE_PROPERTIES("Framework - Customize Properties"),
    REPORT_FIELD_ID("Framework - Report Field ID"),
    REPORT_SOURCE_EXPORT("Framework - Report Source Export Maintenance"),
    EPA("EPA Device Maintenance - Deactivate/Delete Device");


    /**
     * Holds the screen label. The enum name, not this text, is what gets matched against the
     * control record.
     */
    private String description;

    private static final Logger LOGGER = Logger.getLogger(SuperUserActions.class);

    /**
     * Contructor. Takes the action name and its <i>description</i>.
     *
     * @param description The action description.
     */
    SuperUserActions(String description)
    {
	this.description = description;
    }


    /**
     * Return the description of this action. Same used in Superusers.cdg.
     *
     * @return The description of this action.
     */
    public String getDescription()
    {
	return description;
    }


    /**
     * Method that will process the Control Record, trying to find an entry for
     * the action stored in this object. If a record is found, determinates which
     * user types should have access to the named action, otherwise assumes
     * Superusers. If there is no key specified, it is also considered to be
     * Superusers based on the default behavior.
     *
     * @return True if the user is Superuser and false if otherwise.
     */
    public boolean isAuthorized()
    {
	// A check made before login is logged with a stack trace and denied. It never reaches the
	// Superuser fallback.
	if (!EclipseSession.amILoggedIn())
	{
	    LOGGER.error(
		"Trying to check a Superuser authorization when user is not logged.",
		new IllegalStateException("Not logged in."));
	    return false;
	}
	// The record read is SUPERUSER.ACTIONS. This entry's fields are read by position i: value 1 is
	// the action name, 2 the type, 3 the key or users.
	String ctr_id = "ACTIONS";
	EDynArray superUserActions = Tools.readControlRecord(
	    "SUPERUSER." + ctr_id);

	// look for the action in the value
	int i = Tools.locate(toString(), superUserActions, 1, 0);
	// A locate result of zero or less means the action has no entry, so control goes straight to
	// the Superuser check.
	if (i > 0)
	{
	    String type = superUserActions.get(2, i).toString();
	    switch (type)
	    {
		case "A":
		    String keyToCheck =
			superUserActions.get(3, i).toString();
		    // An empty key does not deny. It breaks out to the default Superuser check.
		    if (!keyToCheck.isEmpty())
		    {
			return Authorization.checkKey(keyToCheck);
		    }
		    break;

		case "U":
		    // store the users to be checked
		    EDynArray usersToCheck =
			superUserActions.get(3, i).raise(3);
		    // An empty user list falls through to the Superuser check. A non-empty list decides
		    // alone, even for Superusers not on it.
		    if (!usersToCheck.toString().isEmpty()) // if the value is not empty
		    {
			// get the current user
			String currentUser = EclipseSession.getUserID();

			// check whether the current user is in the list
			if (Tools.locate(currentUser, usersToCheck, 0) > 0)
			{
			    return true;
			}
			else
			{
			    return false;
			}
		    }
		    break;

		// Type N denies everyone, Superusers included.
		case "N":
		    return false;
		// Unknown types fall back to the Superuser check.
		default:
		    break;
	    }
	}
	// not granted by control record: if user is not super user, deny it
	return Authorization.isSuperUser();
    }


    /**
     * Method to return the action object with the provided action name.
     * Throws IllegalArgumentException if not found.
     *
     * @param actionName The name to be searched in the existing actions.
     *
     * @return The action referenced by this name.
     */
    public static SuperUserActions getActionByName(String actionName)
    {
	// Matches the enum constant name, not the description. Throws IllegalArgumentException on an
	// unknown name and NullPointerException on null.
	return SuperUserActions.valueOf(actionName);
    }


}
