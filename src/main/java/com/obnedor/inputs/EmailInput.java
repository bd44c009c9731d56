package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

import javax.swing.AbstractAction;

/**
 * Used for entering an email address in the GUI
 *
 * @see com.obnedor.inputs.InputField
 *
 */
public class EmailInput extends InputField
{
    protected AbstractAction multi_action;
    protected String list_title;

    public EmailInput(String help_id, int width, boolean allow_nulls)
    {
        super(help_id, new EmailValidation(), width, allow_nulls, "", "EMAIL");
    }

    public EmailInput(String help_id, int width, boolean allow_nulls, String title)
    {
        super(help_id, new EmailValidation(), width, allow_nulls, title, "EMAIL");
        list_title=title;
    }

    public EmailInput(String help_id, int width, boolean allow_nulls, String title, String type)
    {
        super(help_id, new EmailValidation(type), width, allow_nulls, title, "EMAIL");
        list_title=title;
    }


    /**
     * Should get back the email type text
     * @return Email type text
     */
    public String getEntityType()
    {
        return buildArray(4, true).toString();
    }

    /**
     * Should get back the email type text
     * @return Email type array
     */
    public EDynArray getEntityTypes() { return buildArray(4, false); }

    /**
     * Should get the email type ID
     * @return id of the first entry
     */
    public String getEntityID()
    {
        return buildArray(3, true).toString();
    }

    /**
     * Should get the email type IDs
     * @return ids array
     */
    public EDynArray getEntityIDs() { return buildArray(3, false); }

    /**
     * Should get the entity name
     * @return entity name text of the first entry
     */
    public String getEntityName()
    {
        return buildArray(2, true).toString();
    }

    /**
     * Should get back the entity names
     * @return  entity names array
     */
    public EDynArray getEntityNames()
    {
        return buildArray(2, false);
    }

    /**
     * Should get the email address of the first entry
     * @return Email address text
     */
    public String getEmailAddress()
    {
        return buildArray(1, true).toString();
    }

    /**
     * Should get back the email addresses
     * @return the array of address information
     */
    public EDynArray getEmailAddresses()
    {
        return buildArray(1, false);
    }


    /**
     * ssvm picks which sub-value of each entry is returned: 1 address, 2 entity name, 3 id, 4
     * type, per the getters above.
     */
    protected EDynArray buildArray(int ssvm, boolean first_only)
    {
        EDynArray data = new EDynArray();
        // getID() is raised one delimiter level so each entry becomes one attribute of the list,
        // counted by dcount().
        EDynArray list = new EDynArray(Tools.raise(getID()));
        int ct = list.dcount();
        // For the single-value getters only the first entry is kept; an empty ID gives ct of 0 and
        // an empty result.
        if (first_only && ct > 1){
            ct = 1;
        }
        for(int i=1; i <= ct; i++){
            // Entry i is lowered back and its ssvm-th sub-value is stored as value i of attribute
            // 1 of the result.
            data.set(1, i, list.raise(i,1,1,2).get(1, 1, ssvm) );
        }

        return(data);
    }
}
