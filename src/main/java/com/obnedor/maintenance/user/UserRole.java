/*
 * Holds one role record, read by id through JAVA.USER.ROLES.GET, together with the list of users
 * who have that role. A snapshot, oldRoleData, keeps the data as last loaded or saved. update
 * sends it with the current data to JAVA.UPDATE.RECORD for the USER.ROLES file, then refreshes it
 * after a successful call. setField raises the changed flag; saveRole and deleteRole clear it. The
 * role can also be added to or removed from a user's Initials record, which is written at once.
 */
package com.obnedor.maintenance.user;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Initials;
import com.intuit.dms.framework.logging.Logger;

public class UserRole
{
    public UserRole(String roleID)
    {
        this.roleID = roleID;
        // The constructor makes a server call, so creating a UserRole does I/O.
        initRoleID(roleID);
    }

    private void initRoleID(String roleID)
    {
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.USER.ROLES.GET", 4);
        sub.setArg(0, roleID);
        try
        {
            sub.call();
            String err = sub.getArg(3).toString();
            // An empty error string in slot 3 means success. Any other value leaves both the role
            // data and the user list empty.
            if (err.equals(""))
            {
                usersWithThisRole = new EDynArray(sub.getArg(2));
                roleData = new EDynArray(sub.getArg(1));
            }
            else
            {
                usersWithThisRole = new EDynArray();
                roleData = new EDynArray();
            }
            // The snapshot is taken from the data as loaded, and update later sends it as the old
            // record.
            oldRoleData = new EDynArray(roleData);
            setChangedFlag(false);
        }
        catch (SessionException e)
        {
            // On a session failure the call is only logged. The fields keep their empty initial
            // arrays, and the changed flag stays false.
            LOGGER.error("Error calling JAVA.USER.ROLES.GET");
        }
    }

    /**
     * Returns false when the call fails or slot 2 holds an error. Otherwise slot 1 is converted
     * with Tools.uniBoolean.
     */
    public boolean deleteMenuValidation()
    {
        boolean isOnlyUserMenu = false;
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.USER.ROLES.VALIDATE", 3);
        sub.setArg(0, roleID);
        try
        {
            sub.call();
            String err = sub.getArg(2).toString();
            if (err.equals(""))
                isOnlyUserMenu = Tools.uniBoolean(sub.getArg(1));
        }
        catch (SessionException e)
        {
            LOGGER.error("Error calling JAVA.USER.ROLES.VALIDATE");
        }
        return isOnlyUserMenu;
    }

    public void saveRole(String reason)
    {
        // The changed flag is cleared whatever update returns.
        update(reason, false);
        setChangedFlag(false);
    }

    public boolean update(String reason, boolean delete)
    {
        boolean update_ok = false;

        // Slots: 0 role id, 1 new data, 2 old data, 4 delete flag, 5 reason, 6 file name, 7 true.
        // Slot 3 is not set.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.UPDATE.RECORD", 8);
        sub.setArg(0, roleID);
        sub.setArg(1, roleData);
        sub.setArg(2, oldRoleData);
        sub.setArg(4, delete);
        sub.setArg(5, reason);
        sub.setArg(6, "USER.ROLES");
        sub.setArg(7, true);
        try
        {
            sub.call();
            update_ok = true;
            // The snapshot moves forward only on success, so after a failed call the next update
            // still compares with the last stored data.
            oldRoleData = new EDynArray(roleData);
        }
        catch (Exception ex)
        {
            update_ok = false;
            LOGGER.error("Failed to complete call to subroutine JAVA.UPDATE.RECORD.", ex);
        }

        return update_ok;
    }

    public void deleteRole()
    {
        // A delete is sent with an empty reason.
        update("", true);
        setChangedFlag(false);
    }

    public void deleteRoleFromUser(String userID)
    {
        deleteRoleFromUser(roleID, userID);
    }

    public void deleteRoleFromUser(String roleID, String userID)
    {
        Initials user = new Initials(userID);
        EDynArray roles = user.getField(Initials.ROLE);
        int pos = roles.locate(roleID, 1, 1);
        roles.remove(1, pos);
        user.setField(Initials.ROLE, roles);
        user.update();
    }

    public String addRoleToUser(String userID)
    {
        return addRoleToUser(roleID, userID);
    }

    /**
     * Returns null if the user already has the role. Otherwise it appends the role at dcount+1 and
     * saves the user. For example, with 3 roles it goes to position 4. It then returns the first
     * value of the user's NAME field.
     */
    public String addRoleToUser(String roleID, String userID)
    {
        Initials user = new Initials(userID);
        EDynArray roles = user.getField(Initials.ROLE);
        if (roles.locate(roleID, 1, 1) > 0)
            return null;

        int rolesCt = roles.dcount(1) + 1;
        roles.set(1, rolesCt, roleID);
        user.setField(Initials.ROLE, roles);
        user.update();
        return user.getField(Initials.NAME).toString(1);
    }

    public EDynArray getField(FieldKey key)
    {
        int am = key.am_pos;
        int vm = key.vm_pos;
        // A key with vm_pos above zero returns that single value inside the attribute; otherwise
        // the whole attribute is returned.
        if (vm > 0)
            return roleData.get(am, vm);
        else
            return roleData.get(am);
    }

    public String getID()
    {
        return roleID;
    }

    public void setField(FieldKey key, Object value)
    {
        // Recreates the data if it is null, then marks the role changed on every call, even when
        // the value is the same.
        if (roleData == null)
            roleData = new EDynArray();
        roleData.set(key, value);
        setChangedFlag(true);
    }

    public void setChangedFlag(boolean changed)
    {
        this.changed = changed;
    }

    public boolean hasChanged()
    {
        return changed;
    }

    /**
     * Holds slot 2 of the GET call, or an empty array if the call failed or returned an error.
     */
    public EDynArray getUserWithThisRole()
    {
        return usersWithThisRole;
    }

    // INSTANCE VARIABLES (NON-FINAL)
    private EDynArray roleData = new EDynArray();
    private EDynArray oldRoleData = new EDynArray();
    private String roleID = "";
    private EDynArray usersWithThisRole = new EDynArray();
    private boolean changed = false;

    private static final String CLASS_NAME = UserRole.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    // FIELD KEYS
    public static final FieldKey DESCRIPTION = FieldKey.getFieldKey(1);
    public static final FieldKey MENU = FieldKey.getFieldKey(2);
    public static final FieldKey KEYS = FieldKey.getFieldKey(3);
    public static final FieldKey KEY_LEVELS = FieldKey.getFieldKey(4);
    public static final FieldKey OE_VIEWS = FieldKey.getFieldKey(5);
    /**
     * The only key built with two positions; getField treats a positive value position as a single
     * value within that attribute.
     */
    public static final FieldKey ROLE_TEMPLATE = FieldKey.getFieldKey(6, 5);
    public static final FieldKey KEY_DETAIL = FieldKey.getFieldKey(7);
    public static final FieldKey WMS_MENU = FieldKey.getFieldKey(8);
}
