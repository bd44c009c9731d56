/*
 * Lets a user view and edit the authorization passwords stored on an Initials record, each with a
 * one-time flag and an expire date, under the "AUTH.PWD.MAINT" key whose level sets the editing
 * rules. shouldShowPane reads the level, initContent builds a user field, a login password field
 * and a disabled three-column table, and frameOpened picks the record, using the session user when
 * the frame is not a dialog. Rows appear only after verifyPassword confirms the login password
 * through a backend call; display then copies the record's three parallel fields into rows and
 * sets update_ok. update writes the rows back, and closing a standalone window runs update(false)
 * and offers to save. Level 0 forces one-time passwords, a level below 999 caps expire dates at
 * today plus the level, and 999 or more lifts the date rules.
 */
package com.obnedor.maintenance.user;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Initials;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class AuthPasswordMaint extends ContentPane
    implements ActionListener, TableInputChangeListener, EditabilityVerifier
{
    /**
     * Null until passed in or set by frameOpened; update skips its write-back while it is null.
     */
    protected Initials user_rec;
    protected InputField user_input;
    protected EPasswordField login_input;
    protected EclipseTable table;
    /**
     * Set by shouldShowPane; stays 0 if that method never ran, which applies the strictest rules.
     */
    protected int level;
    /**
     * Set only by display, so update never overwrites the record with an empty table before the
     * password is verified.
     */
    protected boolean update_ok;
    private JPanel buttons;
    /**
     * Set by update when a row breaks the expire rule; isStandaloneWindowCloseAllowed reads it to
     * keep the window open.
     */
    private boolean update_failed;

    /**
     * Creates a new non-dialog auth password maintenance screen.
     * The Initials for the current user will be used when the frame is opened.
     */
    public AuthPasswordMaint()
    {
        // A null record makes frameOpened choose the record.
        this(null);
    }

    /**
     * Creates a new auth password maintenance screen.
     * @param user_record Initials object to work on (for use in dialogs)
     */
    public AuthPasswordMaint(Initials user_record)
    {
        this.user_rec = user_record;
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();
        Object src = ev.getSource();

        // The source is tested before the command, so Enter in the password field starts
        // verification; any other action except OK, including Cancel, closes the window.
        if (src.equals(this.login_input))
        {
            this.verifyPassword();
        }
        else if (cmd.equals("OK"))
        {
            this.update(true);
        }
        else
        {
            this.closeWindow();
        }
    }

    // Update
    /**
     *@param close_window should the window be closed automatically
     */
    protected void update(boolean close_window)
    {
        // Reset on each call so an earlier failure cannot block a later close.
        this.update_failed = false;

        // With no record or no verified password nothing is written, yet the window still closes
        // if requested.
        if ((this.user_rec != null) && this.update_ok)
        {
            EDynArray data = this.table.getData();
            EDynArray pswds = new EDynArray();
            EDynArray times = new EDynArray();
            EDynArray dates = new EDynArray();

            // Rows are read 1-based, with columns 1 to 3 holding password, one-time flag and
            // expire date.
            int ct = data.dcount();
            int ctr = 1;

            // Blank password rows are dropped, and ctr compacts the rest so the three arrays stay
            // aligned: rows "A", blank, "B" are stored at positions 1 and 2.
            for (int i = 1; i <= ct; i++)
            {
                String p = data.toString(i, 1, 1);

                if (!p.equals(""))
                {
                    String t = data.toString(i, 2, 1);
                    String d = data.toString(i, 3, 1);

                    // Below level 999, a password with neither a one-time value nor a date fails
                    // the whole update before any field is written, leaving the record unchanged.
                    if ( (t.equals("")) && (d.equals("")) && (this.level < 999))
                    {
                        EclipseOptionPane.showErrorMessage("update",
                                                           this,
                                                           "An expire date must be defined for all multiple instance passwords.");

                        this.update_failed = true;
                        return;
                    }

                    pswds.set(1, ctr, p);
                    times.set(1, ctr, t);
                    dates.set(1, ctr, d);
                    ctr++;
                }
            }

            // Position n of each of the three fields describes the same password.
            this.user_rec.setField(Initials.AUTH_PASSWORDS, pswds);
            this.user_rec.setField(Initials.ONE_TIME_ITEMS, times);
            this.user_rec.setField(Initials.AUTH_PSWDS_EXP_DTS, dates);
        }

        if (close_window)
            this.closeWindow();
    }

    // Verify Password
    protected void verifyPassword()
    {
        String encrypted_passwd = this.login_input.getEncryptedPassword();

        try
        {
            EclipseSubroutine sbr = new EclipseSubroutine("JAVA.UT.USER.ID.GET", 2);
            sbr.setArg(0, this.user_input.getID());
            sbr.setArg(1, encrypted_passwd);

            sbr.call();

            // The backend returns a user id in argument 0; only a match with the entered id counts
            // as verified, and a mismatch just clears the field for another try.
            String user = sbr.getArg(0);

            if (!user.equals(this.user_input.getID()))
            {
                this.login_input.setText("");
            }
            else
            {
                // The field is disabled after success, so verification and loading happen once.
                this.login_input.setEnabled(false);
                this.display();
            }
        }
        catch (Exception e)
        {
            String msg = "Error encountered while calling JAVA.UT.USER.ID.GET.";

            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    // Display
    protected void display()
    {
        EDynArray pswds = this.user_rec.getField(Initials.AUTH_PASSWORDS);
        EDynArray times = this.user_rec.getField(Initials.ONE_TIME_ITEMS);
        EDynArray dates = this.user_rec.getField(Initials.AUTH_PSWDS_EXP_DTS);
        EDynArray data = new EDynArray();

        // The row count comes from the password field; one-time values and dates are read at the
        // same positions.
        int ct = pswds.dcount(1);

        for (int i = 1; i <= ct; i++)
        {
            data.set(i, 1, pswds.get(1, i));
            data.set(i, 2, times.get(1, i));
            data.set(i, 3, dates.get(1, i));
        }

        this.table.setData(data);
        this.table.setEnabled(true);
        this.table.requestFocus();
        this.update_ok = true;
    }

    // Input Value Changed
    public void inputValueChanged(TableInputChangeEvent ev)
    {
        String id = ev.getNewID();
        String old_id = ev.getOldID();
        int row = ev.getRow();
        int col = ev.getColumn();
        int ct = this.table.getRowCount();

        // A new password in column 0 is compared with every other row; a duplicate is reverted to
        // the old value and the method returns before any defaults are applied.
        if (col == 0)
        {
            for (int i = 0; i < ct; i++)
            {
                if (i == row)
                    continue;

                if (id.equals(this.table.getIDValueAt(i, 0)))
                {
                    EclipseOptionPane.showErrorMessage("inputValueChanged(1)",
                                                       this,
                                                       "Password already exists on line " + (i + 1) + ".");

                    this.table.setValueAtAbsolute(old_id, row, 0, false);

                    return;
                }
            }
        }

        // A new non-empty password gets defaults: level 0 marks it one-time, and a level below 999
        // sets the expire date to the numeric host date plus the level, for example 100 + 30 =
        // 130. Checking the one-time box clears the expire date.
        if (col == 0 && !id.equals(""))
        {
            if (this.level == 0)
                this.table.setValueAtAbsolute("1", row, 1, false);
            else if (this.level < 999)
            {
                int dt = Tools.uniInt(ToolsDateTime.getHostDate()) + this.level;
                this.table.setValueAtAbsolute("" + dt, row, 2, false);
            }
        }
        else if (col == 1 && Tools.uniBoolean(id))
            this.table.setValueAtAbsolute("", row, 2, false);
        else if (col == 2)
        {
            // A typed date is checked against the numeric host date: with today 100 and level 30,
            // 140 is over the cap and 90 is before today, and either is reverted to the old value;
            // the cap applies only below level 999.
            int dt = Tools.uniInt(id);
            int today = Tools.uniInt(ToolsDateTime.getHostDate());

            if (dt > today + this.level && this.level < 999)
            {
                String date = ToolsDateTime.convertEclipseDate("" + (today + this.level));

                EclipseOptionPane.showErrorMessage("inputValueChanged(2)",
                                                   this,
                                                   "Date can not be greater than " + date + ".");

                this.table.setValueAtAbsolute(old_id, row, 2, false);
            }
            else if (dt < today)
            {
                EclipseOptionPane.showErrorMessage("inputValueChanged(3)",
                                                   this,
                                                   "Date can not expire before today.");

                this.table.setValueAtAbsolute(old_id, row, 2, false);
            }
        }
    }

    // Verify Editability
    public boolean verifyEditability(int row, int col)
    {
        // At level 0 the one-time and date columns are locked, so the defaults set in
        // inputValueChanged stand.
        if ( (this.level == 0) && ( (col == 1) || (col == 2)))
            return false;

        // A one-time row has no expire date to edit.
        if ( (col == 2) && Tools.uniBoolean(this.table.getIDValueAt(row, 1)))
            return false;

        // Below level 999 on a row that is not one-time, no edit is refused; an empty date is only
        // pre-filled from the row above.
        if (!( (this.level >= 999) || Tools.uniBoolean(this.table.getIDValueAt(row, 1))))
        {
            // Editing an empty date below the first row pre-fills it from the row above when that
            // row has one; the edit is still allowed.
            if ( (col == 2) && (row > 0))
            {
                if (!this.table.getIDValueAt(row - 1, 2).equals("") && this.table.getIDValueAt(row, 2).equals(""))
                    this.table.setIDValueAt(this.table.getIDValueAt(row - 1, 2), row, 2, false);
                return true;
            }
        }

        return true;
    }

    // Frame Opened
    public void frameOpened(EclipseFrameEvent ev)
    {
        EclipseFrame parentFrame = getParentFrame();

        // Standalone, the OK and Cancel buttons are hidden and the session user's record is
        // loaded; in a dialog the record passed to the constructor is used.
        if (!parentFrame.isDialog())
        {
            this.buttons.setVisible(false);

            String user_id = EclipseSession.getUserID();
            this.user_rec = new Initials(user_id);
        }

        // The user id is fixed to the record, and focus goes to the login password that unlocks
        // the table.
        if (this.user_rec != null)
        {
            this.user_input.setEditable(false);
            this.user_input.setValue(this.user_rec.getID());
            this.login_input.requestFocus();
        }
    }

    // Show Pane
    public boolean shouldShowPane(ContentPane pane)
    {
        // The pane is shown only when the key is held, and its level is then kept for the editing
        // rules.
        boolean ok = Authorization.checkKey("AUTH.PWD.MAINT");

        if (!ok)
            return false;

        this.level = Authorization.getLevel("AUTH.PWD.MAINT");

        return true;
    }

    // Init Content
    public void initContent()
    {
        //
        // Top Panel
        //
        this.user_input = new InputField("user_inp", new Validation("INITIALS", "MCU"), 15, false);
        this.login_input = new EPasswordField("login_input");
        this.login_input.addActionListener(this);

        this.user_input.setPreferredWidth(20);

        //
        // Table
        //
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createInputTableColumn("Password",
                                                            new Validation("", "MCU"),
                                                            15,
                                                            false,
                                                            false,
                                                            true,
                                                            10);
        cols[1] = TableColumnFactory.createCheckBoxColumn("One Time", true, 5);
        cols[2] = TableColumnFactory.createDateColumn("Expire Date", true, 8);

        this.table = new EclipseTable(cols);
        this.table.addTableInputChangeListener(this);
        // Stays disabled until display loads verified data.
        this.table.setEnabled(false);
        // Every cell edit is first cleared by verifyEditability.
        this.table.setEditabilityVerifier(this);
        this.table.setEnterToTabMap();
        this.table.setHelpID("authTable");

        //
        // Buttons
        //
        EButton ok = new EButton("", "OK");
        ok.setMnemonic('O');
        ok.addActionListener(this);

        EButton cancel = new EButton("", "Cancel");
        cancel.addActionListener(this);
        cancel.setMnemonic('C');

        //
        // Add em all together
        //
        InputPanel top = new InputPanel();
        top.add("User ID", this.user_input);
        top.add("Login Password", this.login_input);
        top.setBorder(BorderFactory.createTitledBorder(""));

        this.buttons = new JPanel();
        this.buttons.add(ok);
        this.buttons.add(cancel);

        this.setLayout(new BorderLayout());
        this.add(top, BorderLayout.NORTH);
        this.add(table.getScrollContainer(), BorderLayout.CENTER);
        this.add(this.buttons, BorderLayout.SOUTH);

        this.pack();
        this.setTitle("Authorization Passwords");
    }

    /**
    * In a dialog, defers to the superclass; standalone, offers to save
    * changes made to the user record before closing.
    *
    * @return boolean  true if can continue with window request, else false to suppress further processing
    */
    public boolean windowCloseAllowed()
    {
        boolean isWindowClosedAllowed = false;

        EclipseFrame parentFrame = getParentFrame();

        // Only the standalone path runs the save prompt.
        if (parentFrame.isDialog())
        {
            isWindowClosedAllowed = super.windowCloseAllowed();
        }
        else
        {
            isWindowClosedAllowed = isStandaloneWindowCloseAllowed();
        }

        return isWindowClosedAllowed;
    }

    private boolean isStandaloneWindowCloseAllowed()
    {
        boolean isWindowClosedAllowed = false;
        // With no record there is nothing to save, so the close proceeds.
        if (this.user_rec == null)
        {
            isWindowClosedAllowed = true;
        }
        else
        {
            // Pending table edits are copied into the record first so hasChanged sees them; a
            // failed check keeps the window open.
            this.update(false);

            if (this.update_failed)
            {
                isWindowClosedAllowed = false;
            }
            else if (this.user_rec.hasChanged())
            {
                // The dialog fills this buffer with the user's reason, which is passed to the
                // record's update.
                StringBuffer comment = new StringBuffer();
                int user_choice = EclipseOptionPane.
                    showReasonForChangeDialog(this,
                                                                                           false,
                                                                                           "Changes have been made to user \"" +
                                                                                           this.user_rec.getID() +
                                                                                           "\". Do you wish to save the changes?",
                                                                                           comment,
                                                                                           true);

                // Yes saves with the reason and No discards, both allowing the close; any other
                // choice keeps the window open.
                if (user_choice == EclipseOptionPane.YES_OPTION)
                {
                    this.user_rec.update(comment.toString());
                    isWindowClosedAllowed = true;
                }
                else if (user_choice == EclipseOptionPane.NO_OPTION)
                {
                    isWindowClosedAllowed = true;
                }
                else
                {
                    isWindowClosedAllowed = false;
                }
            }
            else
            {
                isWindowClosedAllowed = true;
            }
        }
        return isWindowClosedAllowed;
    }

    // logging boilerplate
    private static final String CLASS_NAME = AuthPasswordMaint.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
