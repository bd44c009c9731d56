/*
 * Collects a new Unix login ID, a second ID, a user name and a template user, then asks the host
 * subroutine NEW.USER.CREATE.DOIT to create the account. Only UnixID is editable at first.
 * inputValueChanged unlocks the other three fields once it accepts a non-empty UnixID that has no
 * spaces and no INITIALS record, and it fills EclipseID from that ID. frameOpened closes the
 * window unless the ADD_UNIX_USER action is authorized. actionPerformed checks the operating
 * system, then sends both create commands to the same subroutine, with mode "1" or "2" in arg 4
 * and the host's message coming back in arg 5.
 */
package com.obnedor.maintenance.user;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.SuperUserActions;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

/**
 * Window for creating a new Linux or Unix user on a server.
 */

public class UnixLinuxUser extends ContentPane implements InputChangeListener
{
    /**
     * UnixID drives the other three fields: its accepted value is copied upper-cased into
     * EclipseID, and the rest stay read-only until then.
     */
    private InputField UnixID, EclipseID,UserName, userTemplate;
    private EMenu[] menu;

    public String getTitle()
    {
        return "Create User Account";
    }

    public boolean hasExternalMenus()
    {
        return true;
    }

    public Component[] getExternalMenus()
    {
        // The item labels double as the action commands that actionPerformed compares, so renaming
        // an item here means changing the matching string there.
        menu = new EMenu[1];
        menu[0] = new EMenu("File", 'F', this, this);
        menu[0].addItem("Create User", 101, 101, this);
        menu[0].addSeparator();
        menu[0].addItem("Create Unix User Only", 117, 117, this);
        menu[0].addSeparator();
        menu[0].addExitItem(this);
        menu[0].getItem(0).setEnabled(true);

        return menu;
    }

    /**
     * called when a value in an InputField is changed
     *
     * @param evt an InputChangeEvent that holds the details of the change
     */
    public void inputValueChanged(InputChangeEvent evt)
    {
        // The checks run in order: an existing INITIALS record, then spaces, then non-empty. For
        // example, "JSmith" becomes "jsmith", is looked up as "JSMITH" and, if no record is found,
        // unlocks the form.
        if(evt.getSource().equals(UnixID))
        {
            // The value is lower-cased before any check, so the ID shown and later sent to the
            // host is lower case.
            UnixID.setValue(UnixID.getID().toLowerCase());
            // The INITIALS lookup uses the upper-cased, trimmed form of the ID, which is also the
            // form copied into EclipseID below.
            if(Tools.readRecord("INITIALS", UnixID.getID().toUpperCase().trim()) != null)
            {
            	EclipseOptionPane.showMessageDialog("userid", this, "User '" +UnixID.getID()+"' Already in Linux");
                UnixID.setValue("");
                UnixID.requestFocusInWindow();
            }
            else if(UnixID.getID().contains(" "))
            {
            	EclipseOptionPane.showMessageDialog("userid", this, "Invalid User ID Specified!");
                UnixID.setValue("");
                UnixID.requestFocusInWindow();
            }
            else if(!UnixID.getID().equals(""))
            {
                EclipseID.setEditable(true);
                UserName.setEditable(true);
                userTemplate.setEditable(true);

                if(evt.getSource().equals(UnixID))
                {
                    // EclipseID holds at most 8 characters while UnixID allows 30.
                    EclipseID.setValue(UnixID.getID().toUpperCase());
                }
            }
        }

        if(evt.getSource().equals(EclipseID))
        {
            // EclipseID only gets the space check. It is not looked up in INITIALS here.
            if(EclipseID.getID().contains(" "))
            {
            	EclipseOptionPane.showMessageDialog("eclid", this, "Eclipse User ID cannot contain spaces!");
                EclipseID.setValue("");
                EclipseID.requestFocusInWindow();
            }
        }
    }

    /**
     * do initialization
     *
     */
    public void initContent()
    {
        UnixID = new InputField("unix", null, -1, false);
        UnixID.setPreferredWidth(20);
        // This 30-character limit is wider than EclipseID's 8.
        UnixID.setMaximumCharacters(30);
        UnixID.addInputChangeListener(this);

        EclipseID = new InputField("EclipseID", null, -1, false);
        EclipseID.setPreferredWidth(20);
        EclipseID.setValue(UnixID.getID());
        EclipseID.setMaximumCharacters(8);
        EclipseID.setEditable(false);
        EclipseID.addInputChangeListener(this);
        EclipseID.setValidateOnEnter(true);
        EclipseID.setVerifyOnDuplicates(true);

        UserName = new InputField("UserName");
        UserName.setPreferredWidth(8);
        UserName.setEditable(false);
        UserName.addInputChangeListener(this);

        // The template must pass validation against the same INITIALS file that the UnixID check
        // reads.
        userTemplate = new InputField("userTemplate", new Validation("F:INITIALS", "MCU"), 20, true);
        userTemplate.setPreferredWidth(15);
        userTemplate.setEditable(false);
        userTemplate.addInputChangeListener(this);

        setLayout(new BorderLayout());

        InputPanel inPLabels = new InputPanel();
        inPLabels.add(new JLabel("New Unix User ID"),UnixID);
        inPLabels.add(new JLabel("New Eclipse User ID"),EclipseID);
        inPLabels.add(new JLabel("User Name"),UserName);
        inPLabels.add(new JLabel("Eclipse User Template"),userTemplate);
        add(inPLabels, BorderLayout.NORTH);
    }

    /**
     * called when this window is first opened
     *
     * @param evt an EclipseFrameEvent with details required
     */
    public void frameOpened(EclipseFrameEvent evt)
    {
        // Authorization is checked when the window opens. A user without it sees the message and
        // the window closes before any input.
        boolean is_superuser = SuperUserActions.ADD_UNIX_USER.isAuthorized(); //Verifies If User Is SuperUser or Not!
        if(is_superuser)
        {
            LOGGER.info("Superusers have authority to Create New Users");
        }
        else
        {
        	EclipseOptionPane.showMessageDialog("superUser", this, "Only Superusers Can Create New Users");
            this.closeWindow();
        }
    }

    /**
     * Used by "Create User" with mode "1". After any call that does not throw, the host's arg 5
     * message is shown and the window closes. A SessionException is only logged, and the window
     * stays open with its input.
     */
    private void saveUnixData()
    {
        EclipseSubroutine subroutine = new EclipseSubroutine("NEW.USER.CREATE.DOIT", 6);
        subroutine.setArg(0, UnixID.getID());
        subroutine.setArg(1, EclipseID.getID());
        subroutine.setArg(2, userTemplate.getID());
        subroutine.setArg(3, UserName.getID());
        subroutine.setArg(4, "1");

        try
        {
            subroutine.call();
            String msg = subroutine.getArg(5);
            EclipseOptionPane.showMessageDialog("UserExists", this, msg);
            closeWindow();
        }
        catch(SessionException ue)
        {
            LOGGER.error("Failed to complete call to subroutine NEW.LINUX.USER.CREATE.", ue);
        }
    }

    /**
     * Used by "Create Unix User Only" with mode "2". An empty arg 5 keeps the window open and
     * returns focus to UnixID. A non-empty one is shown and the window closes.
     */
    private void saveLinuxData()
    {
        EclipseSubroutine subroutine = new EclipseSubroutine("NEW.USER.CREATE.DOIT", 6);
        subroutine.setArg(0, UnixID.getID());
        subroutine.setArg(1, EclipseID.getID());
        subroutine.setArg(2, userTemplate.getID());
        subroutine.setArg(3, UserName.getID());
        subroutine.setArg(4, "2");

        try
        {
            subroutine.call();
            subroutine.getArg(5);
            if(subroutine.getArg(5).equals(""))
                UnixID.requestFocusInWindow();
            else
            {
            	EclipseOptionPane.showMessageDialog("UserExists", this, subroutine.getArg(5));
                closeWindow();
            }
        }
        catch(SessionException ue)
        {
            LOGGER.error("Failed to complete call to subroutine NEW.USER.CREATE.DOIT.", ue);
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        // Field 12 of the session data is compared against the only two system names accepted
        // below.
        String os = Common.getField(12);

        // For an unsupported system the message is shown and only the Exit action still runs
        // afterwards.
        if(!os.equals("AIX") && !os.equals("RHEL"))
        {
        	EclipseOptionPane.showMessageDialog("osError", this, "Operating System Not Supported");
            if(!event.getActionCommand().equals("Exit"))
                return;
        }

        // An empty UnixID just refocuses that field without a message. The user name and the
        // template are then required, in that order.
        if(event.getActionCommand().equals("Create User"))
        {
            if(UnixID.getID().equals(""))
            {
                UnixID.requestFocusInWindow();
            }
            else if(UserName.getID().equals(""))
            {
            	EclipseOptionPane.showMessageDialog("unix", this, "Eclipse User Name Is Required!");
                UserName.requestFocusInWindow();
            }
            else if(userTemplate.getID().equals(""))
            {
            	// Unlike the user-name case, focus is not moved here.
            	EclipseOptionPane.showMessageDialog("unix", this, "Template User Name Is Required!");
            }
            else
            {
                saveUnixData();
            }
        }
        else if(event.getActionCommand().equals("Create Unix User Only"))
        {
            // Only UnixID is required here. UserName and userTemplate are passed to the host even
            // when blank.
            if(UnixID.getID().equals(""))
            {
            	EclipseOptionPane.showMessageDialog("unixEmpty", this, "Unix User Name Is Required!");
                UnixID.requestFocusInWindow();
            }
            else
            {
                saveLinuxData();
            }
        }
        // This is a separate if, not an else-if, so Exit is still reached after the
        // unsupported-system message.
        if(event.getActionCommand().equals("Exit"))
        {
            int unixLinuxDialog = EclipseOptionPane.showConfirmDialog("unix", this, "            Do you wish to Exit");
            // Only OK closes. Any other answer leaves the window open.
            if(unixLinuxDialog == EclipseOptionPane.OK_OPTION)
                this.closeWindow();
        }
    }

    // Make sure this refers to the name of your class.
    private static final Logger LOGGER = Logger.getLogger(UnixLinuxUser.class);


}
