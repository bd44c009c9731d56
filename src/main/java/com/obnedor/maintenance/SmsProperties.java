package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.control.UserDocMaintenance;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The SmsProperties class will set properties for the SMS Trigger.
 *
 */
public class SmsProperties extends ContentPane implements ActionListener, InputChangeListener {
    private InputField toNumber;
    private TextAreaInput message;

    /**
     * Creates a new SmsProperties object.
     * @param inData the properties data.
     */
    public SmsProperties(EDynArray inData) {
        smsTrigProps = inData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initContent() {
        setLayout(new BorderLayout());
        toNumber = new InputField("toNumber", new Validation("S:VERF.SMS", ""), -1, true);
        toNumber.addInputChangeListener(this);
        message = new TextAreaInput("EmailMessage", 15, 78);
        message.addInputChangeListener(this);
        InputPanel toppanel = new InputPanel();
        toppanel.add("To", toNumber);
        toppanel.setBorder(BorderFactory.createTitledBorder(""));
        JPanel bottompanel = new JPanel(new BorderLayout());
        bottompanel.add(message, BorderLayout.CENTER);
        bottompanel.setBorder(BorderFactory.createTitledBorder("Message"));
        this.add(toppanel, BorderLayout.NORTH);
        this.add(bottompanel, BorderLayout.CENTER);
        setTitle("SMS Properties");
    }

    /**
     * Method to indicate if this content pane will use external menus and buttons. This method will cause the content
     * pane frame to be invoked with JMenuBar.
     *
     * @return true if it uses external menus and buttons.
     */
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Method to get any external menus and buttons. This is a good place to construct the JMenuBar. The method is
     * called after initContent().
     *
     * @return Component[] the menus and buttons array.
     */
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, false);
        menus[0].addSeparator();
        menus[0].addItem("Select User Comments", KeyEvent.VK_U, 0, this);
        menus[0].addItem("Edit User Comments", KeyEvent.VK_E, 0, this);
        menus[0].addExitItem(this);
        return menus;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void frameOpened(EclipseFrameEvent ev) {
        toNumber.setValue(smsTrigProps.get(1));
        message.setValue(smsTrigProps.get(2).toString().replace('\u00fd', '\n'));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Save")) {
            // setProperties already clears the flag on success, so this only restates it; after a
            // failed save the pane stays marked as changed.
            if (setProperties())
                changed = false;
        } else if (cmd.equals("Select User Comments")) {
            selectUserComments();
        } else if (cmd.equals("Edit User Comments")) {
            editUserComments();
        }
    }

    /**
     * Edit the user comments.
     */
    protected void editUserComments() {
        EclipseWindowController.showDialog(SmsProperties.this, new UserDocMaintenance(), true);
    }

    /**
     * Select user comments.
     */
    protected void selectUserComments() {
        try {
            EclipseSubroutine sbr = new EclipseSubroutine("SEL.USER.DOC", 1);
            sbr.call();
            EDynArray ids = new EDynArray(sbr.getArg(0));
            EDynArray disp = new EDynArray();
            EDynArray table_ids = new EDynArray();

            for (int i = 1; i <= ids.dcount(1); ++i) {
                String id = ids.get(1, i, 1).toString();
                table_ids.set(1, i, ids.get(1, i, 1));
                // Line breaks inside an ID are turned into newlines before the ID is padded and
                // tagged.
                id = id.replace('\u00fc', '\n');

                // Pad the ID with spaces out to 8 characters
                int length = id.length();
                if (length < 8) {
                    for (int j = 0; j < (8 - length); ++j) {
                        id = id + " ";
                    }
                }

                // Mark company-defined comments with an asterisk
                String temp = id.substring(0, 2);
                // IDs prefixed with "C~" are company comments; the prefix is swapped for "* " so
                // the result stays the same width as the "  " given to user comments.
                if (temp.equals("C~")) {
                    id = "* " + id.substring(2);
                } else {
                    id = "  " + id;
                }

                String tmp = id + "        " + Tools.raise(ids.get(1, i, 2));
                disp.set(1, i, tmp);
            }

            MenuTableDialog mtd =
                    new MenuTableDialog(
                            SmsProperties.this,
                            "User / Company(*) Defined Comments",
                            new EDynArray("Comments"),
                            disp, table_ids);
            mtd.setTableSize(350, 150);
            mtd.showDialog();

            if (mtd.getSelectedRow() >= 0) {
                // The dialog's row is 0-based, while EDynArray values are 1-based.
                int row = mtd.getSelectedRow() + 1;
                // The chosen comment is appended to the end of the message, not put in place of
                // it; the text is raised twice to drop it two delimiter levels.
                String new_msg =
                        message.getID()
                                + Tools.raise(Tools.raise(ids.get(1, row, 2)));
                message.setID(new_msg);
            }
        } catch (SessionException ue) {
            LOGGER.error("Failed to complete call to subroutine SEL.USER.DOC.", ue);
        }
    }

    /**
     * Checks to see if the user has saved the data and allows the window to close.
     *
     * @return true if the user saved or chose not to save, false otherwise.
     */
    public boolean windowCloseAllowed() {
        // Nothing is asked when nothing changed since the last save or load.
        if (changed) {
            int ret_val = EclipseOptionPane.showSaveDialog("saveDialog", this);
            // 6 = save, 1 = discard, anything else cancels the close
            switch (ret_val) {
                case EclipseOptionPane.YES_OPTION:
                    // A failed save, such as a missing number or message, keeps the window open so
                    // the user can correct it.
                    if (!setProperties())
                        return false;
                    break;
                case EclipseOptionPane.NO_OPTION:
                    return true;
                default:
                    return false;
            }
        }

        return true;
    }

    /**
     * Validates the input and stores the new properties.
     *
     * @return true if setProperties was a success
     */
    public boolean setProperties() {
        // A new array is built each time, so a save that fails validation leaves the last good
        // properties untouched.
        EDynArray trigProps = new EDynArray("");
        // The number is checked before the message, so only the first missing field is reported.
        if (toNumber.getID().isEmpty()) {
            EclipseOptionPane.showErrorMessage("sendSms", this, "You must enter a cellphone number.", "Error");
            return false;
        }
        trigProps.set(1, toNumber.getID());
        String newMsg = message.getID();
        newMsg = newMsg.replace('\n', '\u00fc');

        if (newMsg.isEmpty()) {
            EclipseOptionPane.showErrorMessage("sendSms2", this, "You must enter a message.", "Error");
            return false;
        }
        trigProps.set(2, newMsg);
        smsTrigProps = trigProps;
        changed = false;
        return true;
    }

    /**
     * Notification that an input's value has changed; marks the properties as changed.
     *
     * @param e the InputChangedEvent.
     */
    public void inputValueChanged(InputChangeEvent e) {
        changed = true;
    }

    /**
     * method to return properties data.
     *
     * @return EDynArray with data.
     */
    public EDynArray getProperties() {
        return smsTrigProps;
    }

    private boolean changed = false;
    private EDynArray smsTrigProps;

    /**
     * The logger instance for this class.
     */
    private static final Logger LOGGER =
            Logger.getLogger(SmsProperties.class);

    /**
     * default serial version id.
     */
    private static final long serialVersionUID = 1657836910289960377L;
}
