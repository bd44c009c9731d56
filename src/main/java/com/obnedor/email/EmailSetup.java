package com.obnedor.email;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UVFileOutputStream;
import com.obnedor.UserInformation;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.inputs.EmailInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.control.UserDocMaintenance;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.system.EFileChooser;
import com.obnedor.table.DisplayCellComparator;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * A <code>ContentPane</code> which provides a GUI for sending e-mail.
 * 
 * <p>
 * The passer data holds the working values of the e-mail. Among the
 * attributes used here:
 * 
 * <UL>
 * <LI>1 =  To
 * <LI>5 =  Subject
 * <LI>7 =  CC
 * <LI>8 =  BCC
 * <LI>12 = From
 * <LI>14 = Message body
 * <LI>28 = Report ID (if set, Eclipse Forms will be used)
 * <LI>34 = Attachment List
 * <LI>35 = Attachment upload state
 * </UL>
 * 
 */
public class EmailSetup extends ContentPane
    implements ActionListener, InputChangeListener {
    
    private static final long serialVersionUID = 1L;

    /**
     * The attach button, to the right of the attachment box.
     */
    protected EButton attachButton;
    
    /**
     * The attachment input dialog.
     */
    protected AttachmentInputDialog attachDialog;
    
    /**
     * Data used for sending email.
     */
    protected EDynArray email_data;
    
    /**
     * Working data, used for UI.
     */
    protected EDynArray passer;

    /**
     * Extra attachment data passed on to the send subroutine.
     */
    protected EDynArray e_attach;
    
    /**
     * Convenience storage of the original attachments. Used when attaching new
     * files to ensure the original attachments are not lost.
     */
    protected EDynArray origPass34;

    /**
     * The attachments the user chose in the attachment selection dialog
     * which are not yet in the original attachment list.
     */
    protected EDynArray newPass34;
    
    /** 
     * The subject component. 
     */
    protected InputField subject_input;
    
    /**
     * The attachments component.
     */
    protected InputField attachments;
    
    /**
     * The BCC component.
     */
    protected EmailInput bcc_input;
    
    /** 
     * The CC component.
     */
    protected EmailInput cc_input;
    
    /**
     * The TO component.
     */
    protected EmailInput to_input;
    
    /**
     * The message component.
     */
    protected TextAreaInput message;
    
    /**
     * Line separator used in the stored message body.
     */   
    private static final char UVNL = (char) 252; 
    
    /**
     *    
     * Process some information from the Settings record, and
     * information passed in.
     * @param email_info the email info
     * @param pass the passer data
     */
    protected void SetDefaults(EDynArray email_info, EDynArray pass) {

        // Get rid of RAISE(253)
        pass.set(1, Tools.trim(pass.get(1), (char) 253));
        // Trailing char 253 separators are trimmed from CC and BCC, as they are from To, so no
        // empty address is left at the end.
        pass.set(7, Tools.trim(pass.get(7), (char) 253));
        pass.set(8, Tools.trim(pass.get(8), (char) 253));
        // Set internal variables to passed in values
        email_data = email_info;
        passer = pass;

        // If FROM  = "" then default it to the current user's e-mail
        if (passer.get(12).toString().equals("")) {
            // The user's own address is tried first and the control-record default second, so an
            // explicitly passed From always wins.
            passer.set(12, UserInformation.getField(Initials.EMAIL));
        }
        // If FROM is still blank then
        // Use default value from control record
        if (passer.get(12).toString().equals("")) {
            passer.set(12, Tools.readControlRecord(DEFAULT_FROM).get(1));
        }
        // The BCC user and BCC subject-prefix defaults apply only when attribute 23 is blank or no
        // To address was passed.
        if (passer.get(23).toString().equals("") 
            || passer.get(1).toString().equals("")) {
            if (passer.get(15).toString().equals("")) {
                passer.set(15, UserInformation.getField(Initials.BCC_USER));
            }        
            // If BCC subj prefix is currently blank, then default it to the
            //    one in the user's settings
            if (passer.get(16).toString().equals("")) {
                passer.set(16, UserInformation.getField(Initials.BCC_SUBJ_PREFIX));
            }
        }
        
        // Remembers the attachment list as passed in, so later uploads can tell new entries from
        // removed ones.
        origPass34 = passer.get(34);
    }
    
    /**
     * Construct a <code>EmailSetup</code>.
     */
    public EmailSetup() {

        SetDefaults(new EDynArray(""), new EDynArray());

    }
    
    /**
     * @param email_info    Email data used for sending email
     * @param pass          Working data, used for UI.
     */
    public EmailSetup(EDynArray email_info, EDynArray pass) {

        SetDefaults(email_info, pass);
    }

    /**
     * Pass in parameters to affect receiving ok/cancel status from the window.
     * If the caller will send the email, then set do_send to FALSE.
     * @param email_info     Email data used for sending email
     * @param pass           Working data, used for UI.
     * @param do_send        Send this email ?
     * @param caller_will_send Will caller handle the sending
     */
    public EmailSetup(EDynArray email_info, EDynArray pass, boolean do_send,
        boolean caller_will_send) {

        // caller_will_send is set before SetDefaults and do_send after it. SetDefaults reads
        // neither flag, so the order has no effect.
        this.caller_will_send = caller_will_send;
        SetDefaults(email_info, pass);
        this.do_send = do_send;
    }
    
    /**
     * 
     * Pass in parameters to affect receiving ok/cancel status from the window,
     * together with the type of entity the email is for.
     * If the caller will send the email, then set do_send to FALSE.
     * @param email_info     Email data used for sending email
     * @param pass           Working data, used for UI.
     * @param do_send        Send this email ?
     * @param caller_will_send Will caller handle the sending
     * @param orderMode Either Customer or Vendor depending on who an order is
     * from
     */
    public EmailSetup(EDynArray email_info, EDynArray pass, boolean do_send,
            boolean caller_will_send, String orderMode) {

            this.caller_will_send = caller_will_send;
            SetDefaults(email_info, pass);
            this.do_send = do_send;
            this.type = orderMode;
    }
    
    /**
     * Pass in parameters used for sending the email, and working data for the 
     * UI.
     * @param email_info     Email data used for sending email
     * @param pass           Working data, used for UI.
     * @param do_send        Send this email ?
     */
    public EmailSetup(EDynArray email_info, EDynArray pass, boolean do_send) {
        // The String overload is the entity-ID constructor, so an empty ID leaves entity null and
        // type blank.
        this(email_info, pass, do_send, "");
    }
    
    /**
     * The entity id, if not empty, is used to decide whether the email is
     * for a customer or a vendor.
     * @param email_info     Email data used for sending email
     * @param pass           Working data, used for UI.
     * @param do_send        Send this email ?
     * @param entityId Entity ID of current entity in the system.
     */
    public EmailSetup(EDynArray email_info, EDynArray pass, boolean do_send,
            String entityId) {

            SetDefaults(email_info, pass);
            this.do_send = do_send;
            if (!entityId.equals("")) {
                entity = new Entity(entityId);
                EDynArray entity_type =
                    entity.getField(Entity.ENTITY_TYPE);
                // If both sub-values of the entity type are blank, the entity is treated as a
                // vendor; otherwise it is treated as a customer.
                if (entity_type.get(1, 1).toString().equals("")
                    && entity_type.get(1, 2).toString().equals("")) {
                    type = "VEND";
                } else {
                    type = "CUST";
                }
            }
    }

    
    /**
     * Constructs an E-Mail dialog to get information from the
     * user to send with the message.
     * @param email_info  Email data used for sending email
     * @param pass        Working data, used for UI.
     * @param do_send     Send this email
     * @param e_attach    e_attach array which contains attached information
     */
    public EmailSetup(EDynArray email_info, EDynArray pass,
        boolean do_send, EDynArray e_attach) {

        SetDefaults(email_info, pass);
        this.do_send = do_send;
        this.e_attach = e_attach;
    }
    
    /**
     * 
     * Sets up the email and 
     * the type of email (ex: CUST/VEND/EMP/etc.)
     * @param email_info  Email data used for sending email
     * @param pass        Working data, used for UI.
     * @param do_send     Send this email
     * @param e_attach    e_attach array which contains attached information
     * @param modeType A code for which entity's email this is...
     */
    public EmailSetup(EDynArray email_info, EDynArray pass, boolean do_send,
            EDynArray e_attach, String modeType) {

            SetDefaults(email_info, pass);
            this.do_send = do_send;
            this.e_attach = e_attach;
            this.type = modeType;
    }
   
    /**
     * Get the updated passer data.
     * @return The passer data.
     */ 
    public EDynArray getPasserData() {
        // Return a copy, NOT the original.
        return new EDynArray(passer);
    }
    
    /**
     * 
     * Get the e-mail body.
     * @return The new message.
     */
    public String getBodyData() {
        String new_msg = message.getID();
        // The stored body uses char 253 as a line separator; callers get '\n' instead.
        new_msg = new_msg.replace((char) 253, '\n');
        return new_msg;
    }

    /**
     * @param ev Action event.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {

        String cmd = ev.getActionCommand();
        if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Select User Comments")) {
            selectUserComments();
        } else if (cmd.equals("Edit User Comments")) {
            editUserComments();
        } else if (cmd.equals("Send")) {
            sendEmail();
            // When sendEmail flags "abort" (for example a missing To address), the window stays
            // open and ret_val is cleared so a later close does not report an abort.
            if (!ret_val.equals("abort")) {
                closeWindow();
            } else {
                ret_val = "";
            }
        } else if (cmd.equals("Send Options")) {
            // Let the user edit the send options.
            EmailSendOptions optsDlg = new EmailSendOptions(passer,
                new EDynArray(to_input.getID()));
            String returnVals =
                EclipseWindowController.showDialog(this, optsDlg, true);
            if (returnVals.equals("OK")) {
                EDynArray distributionList = optsDlg.getDistributionList();
                // An empty distribution list leaves the To field as it was.
                if (distributionList.dcount() > 0) {
                    to_input.setValue(distributionList);
                }
                // Will be triggered to save the changes when the user closes
                // the dialog.
                changed = true;
            }
        } else if (cmd.equals("Save")) {
            // The user is just doing a save
            save();
            closeWindow();
        } else if (cmd.equals("Distribution List: To")) {
            to_input.performSecondaryAction();
        } else if (cmd.equals("Distribution List: CC")) {
            cc_input.performSecondaryAction();
        } else if (cmd.equals("Distribution List: BCC")) {
            bcc_input.performSecondaryAction();
        } else if (cmd.equals("Attach")) {
            attachDocuments();
            setAttachmentDesc();
        }
    }
    
    //
    // Helper method to set the correct attachment string 
    // in the attachment input field
    private void setAttachmentDesc() {

        // Set up the attachment list
        if (passer.get(17).toBoolean()) {
            if (passer.get(9).toBoolean()) {
                // The body-format label uses attribute 19 when it is set and falls back to "TXT".
                attachments.setValue(passer.get(17).toString()
                    + " - Send in Body Format "
                    + (passer.get(19).toBoolean() ? passer.get(19).toString()
                        : "TXT"));
            } else {
                attachments.setValue(passer.get(17).toString());
            }
        }

        if (passer.get(21).toBoolean()) {
            if (attachments.getID().equals("")) {
                attachments.setValue(passer.get(21).toString());
            } else {
                // This rebuilds the text from attribute 17 and discards the body-format suffix set
                // above.
                attachments.setValue(passer.get(17).toString() + " ("
                    + passer.get(21).toString() + ")");
            }
        }
        if (passer.get(34).toBoolean()) {
            String extFileString = "External Files";
            String attachStr = attachments.getID();
            // "External Files" is appended only once, so calling this again after each attach does
            // not repeat it.
            if (!attachStr.equals(extFileString)) {
                if (!attachStr.equals("")) {
                    attachStr += " + ";
                }
                attachStr += extFileString;
            }
            attachments.setValue(attachStr);
        }
    }

    
    /**
     *             
     * Send the e-mail.
     */
    protected void sendEmail() {

        // Attribute 1 is filled from the To field by inputValueChanged, so a To field that was
        // never edited still counts as empty here.
        if (passer.get(1).toString().equals("")) {
            EclipseOptionPane.showErrorMessage(
                "sendEmail", this, "You must enter an e-mail address.", "Error");
            ret_val = "abort";
            return;
        }

        // Make sure e_attach is initialized to something if
        // not setting up an email using e_attach.
        if (e_attach == null) {
            e_attach = new EDynArray();
        }

        // If this is an HTML file type or the attached information
        // contains HTML, then change type to HTML
        
        if ((passer.get(9).toBoolean() 
            && passer.get(18).toString().toLowerCase().equals(".html"))
            || passer.get(18).toString().toLowerCase().equals(".htm")
            || passer.get(18).toString().toLowerCase().equals("html")
            || passer.get(18).toString().toLowerCase().equals("htm")
            || Tools.field(passer.get(18), ".", Tools.dcount(passer.get(18), '.'))
                .toString().toLowerCase().equals("html")
            || Tools.field(passer.get(18), ".", Tools.dcount(passer.get(18), '.'))
                .toString().toLowerCase().equals("htm")
            || e_attach.toString().toLowerCase().indexOf("<html>") != -1) {
            passer.set(19, "HTML");
        }
        
        boolean attachOK = uploadAttachments();
        if (!attachOK) {
            // Error message will already be displayed.
            ret_val = "abort";
            return;
        }
        // State "2" marks the attachments as uploaded so that save() does not copy them again.
        passer.set(35, "2");
        
        // If the report file id is set and eclipse forms is in use,
        //   use report id to make the EMAIL.SEND.REPORT call
        if (EclipseForms.isEclipseFormsEnabled()
            && !passer.get(28).equals("")) {
            try {
                save();
                EclipseSubroutine sbr =
                    new EclipseSubroutine("EMAIL.SEND.REPORT", 3);
                // Raises the delimiters of the message body one level before it is passed to
                // EMAIL.SEND.REPORT.
                passer.set(14, passer.get(14).raise(1));
                sbr.setArg(0, passer.get(28));
                sbr.setArg(2, passer);
                sbr.call();
                String err_msg = sbr.getArg(1);
                if (!err_msg.equals("")) {
                    EclipseOptionPane.showErrorMessage(
                        "sendEmail", this, err_msg);
                    ret_val = "";
                } else {
                    ret_val = "OK";
                }
            } catch (SessionException ue) {
                LOGGER.error("Failed to complete call to subroutine "
                    + "EMAIL.SEND.REPORT.", ue);
                ret_val = "";
            }
        } else { // Else send through EMAIL.DATA.GET
            try {
                // Attribute 11 is forced to "1" before EMAIL.DATA.GET is called. Argument 4
                // returns an error text, and an empty text means the send succeeded.
                passer.set(11, "1"); // Make sure we can save
                EclipseSubroutine sbr = new OESubroutine(
                    email_data.get(4).toString(), "EMAIL.DATA.GET", 5);
                sbr.setArg(0, email_data);
                sbr.setArg(1, passer);
                sbr.setArg(2, "");
                sbr.setArg(3, e_attach);
                sbr.call();
                String err_msg = sbr.getArg(4);
                if (!err_msg.equals("")) {
                    EclipseOptionPane.showErrorMessage(
                        "sendEmail2", this, err_msg);
                    ret_val = "";
                } else {
                    ret_val = "OK";
                }
            } catch (SessionException ue) {
                LOGGER.error("Failed to complete call to subroutine "
                    + "EMAIL.DATA.GET.", ue);
                ret_val = "";
            }
        }
        
        // Blank fields that are important for email sending
        to_input.setValue("");
        cc_input.setValue("");
        bcc_input.setValue("");
        subject_input.setValue("");
        attachments.setValue("");
        message.setValue("");
        passer.set(1, "");
        passer.set(7, "");
        passer.set(8, "");
        passer.set(5, "");
        to_input.requestFocus();

    }

    /**
     * Brings up User Comments dialog and allows
     * for user comments to be edited/added.
     */
    protected void editUserComments() {
        EclipseWindowController.showDialog(this,
            new UserDocMaintenance(), true);
    }

    /**
     * User Comments dialog for selection and 
     * inserts into current message text.
     */
    protected void selectUserComments() {

        try {
            EclipseSubroutine sbr = new EclipseSubroutine("SEL.USER.DOC", 1);
            sbr.call();
            EDynArray ids = new EDynArray(sbr.getArg(0));
            EDynArray disp = new EDynArray();
            EDynArray table_ids = new EDynArray();
            for (int i = 1; i <= ids.dcount(1); i++) {
                String id = ids.get(1, i, 1).toString();
                table_ids.set(1, i, ids.get(1, i, 1));

                // Add number of spaces to line up
                // everything in the comments window
                id = id.replace(UVNL, '\n');
                // IDs shorter than 8 characters are padded with spaces to 8 so the comment text
                // lines up in the table column.
                int length = id.length();
                if (length < 8) {
                    for (int j = 0; j < 8 - length; j++) {
                        id += " ";
                    }
                }
                // Prepend spaces to line up comments
                // and display * for company comment
                String temp = id.substring(0, 2);

                if (temp.equals("C~")) {
                    id = "* " + id.substring(2);
                } else {
                    id = "  " + id;
                }

                String tmp = id + "        "
                    + Tools.raise(ids.get(1, i, 2));

                disp.set(1, i, tmp);
            }

            MenuTableDialog mtd =
                new MenuTableDialog(this, "User / Company(*) Defined Comments",
                    new EDynArray("Comments"), disp, table_ids);

            // Size the comments window
            mtd.setTableSize(350, 150);

            mtd.showDialog();
            if (mtd.getSelectedRow() >= 0) {
                // The dialog rows are 0-based and the data is 1-based; the selected comment text
                // is raised twice and appended to the current body.
                int row = mtd.getSelectedRow() + 1;
                String new_msg =
                    message.getID()
                        + Tools.raise(Tools.raise(ids.get(1, row, 2)));
                message.setID(new_msg);
                passer.set(14, message.getDisplayString().replace('\n', UVNL));
            }

        } catch (SessionException ue) {
            LOGGER.error("Failed to complete call to subroutine "
                + "SEL.USER.DOC.", ue);
        }
    }
    
    /**
     * @param ev Input change event.
     */
    @Override
    public void inputValueChanged(InputChangeEvent ev) {

        // Fires to change passer data
        // when user changes fields
        // except for attachments
        Object source = ev.getSource();
        changed = true;
        if (source.equals(to_input)) {
            
            // Keep an internal copy of the data.  When you
            //    call to_input.getID(), the data may be different
            passer.set(1, to_input.getEmailAddresses());
            // When the To field holds a single entry, its ID is lowered at level 2 and set back on
            // the field.
            if (Tools.dcount(ev.getNewDisplayString(), (char) 253) == 1) {
                to_input.setID(Tools.lower(ev.getNewID(), 2));
            }
        } else if (source.equals(cc_input)) {
            passer.set(7, cc_input.getEmailAddresses());
        } else if (source.equals(bcc_input)) {
            passer.set(8, bcc_input.getEmailAddresses());
        } else if (ev.getSource().equals(subject_input)) {
            passer.set(5, ev.getNewID());
        } else if (ev.getSource().equals(message)) {
            passer.set(14, message.getDisplayString().replace('\n', UVNL));
        }
    }

    /**
     * @return The return value - "save", "abort", "", etc.
     */
    @Override
    public String getReturnValue() {

        String ret_value = "";
        // A send dialog passes its own ret_val through. A save-only dialog always reports "save"
        // unless the user chose to quit without saving.
        if (do_send || caller_will_send || quit_no_save) {
            ret_value = ret_val;
        } else {
            ret_value = "save";
        }
        return ret_value;
    }

    /**
     * @return true, the component has menus.
     */
    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * @return Menu for the dialog.
     */
    @Override
    public Component[] getExternalMenus() {

        EMenu[] menu = new EMenu[2];

        // File menu
        menu[0] = new EMenu("File", 'F');
        if (do_send) {
            menu[0].addItem("Send", 'S', 'S', this);
        } else {
            menu[0].addItem("Save", 'S', 'S', this);
        }

        // Print item
        menu[0].addItem("Print", 'P', 'P', this);

        menu[0].addSeparator();

        // Select User Comments item
        menu[0].addItem("Select User Comments", 'U', 0, this);

        // Edit User Comments item
        menu[0].addItem("Edit User Comments", 'E', 0, this);

        menu[0].addSeparator();

        // Menu item to access send options
        menu[0].addItem("Send Options", 'O', 0, this);

        menu[0].addSeparator();
        menu[0].addExitItem(this);

        // Distribution List menu
        menu[1] = new EMenu("Distribution Lists", 'D');

        // Distribution List: To menu item
        menu[1].addItem("Distribution List: To", 'T', 0, this);

        // Distribution List: CC menu item
        menu[1].addItem("Distribution List: CC", 'C', 0, this);

        // Distribution List: BCC menu item
        menu[1].addItem("Distribution List: BCC", 'B', 0, this);

        return menu;
    }
    
    /**
     * Initialize components.
     */
    @Override
    public void initContent() {

        // Initialize the components
        to_input = new EmailInput("To", -1, true, "Email Distribution List", type);
        cc_input = new EmailInput("CC", -1, true, "CC Email Distribution List", type);
        bcc_input = new EmailInput("BCC", -1, true, "BCC Email Distribution List", type);
        subject_input = new InputField("Subject", null, -1, true);
        attachments = new InputField("Attachments", null, -1, true);
        
        // Button for attaching file(s)
        attachButton = new EButton("AttachButton",
            EclipseIcon.ATTACHMENT.getImage(EclipseFontManager.getEclipseFontHeight() + 2.0f));
        attachButton.setActionCommand("Attach");
        
        // Panel with new layout which allows a onscreen button to be added
        // to the right of the normal attachments input box.
        // This button launches a simple attachments dialog for choosing files
        // to attach.
        JPanel attachPanel = new JPanel();
        BorderLayout attLayout = new BorderLayout();
        attachPanel.setLayout(attLayout);
        attLayout.setHgap(2);
        attachPanel.add(attachments, BorderLayout.CENTER);
        attachPanel.add(attachButton, BorderLayout.LINE_END);
       
        message = new TextAreaInput("EmailMessage", 15, 78);
        
        // Add listeners.
        to_input.addInputChangeListener(this);
        cc_input.addInputChangeListener(this);
        bcc_input.addInputChangeListener(this);
        subject_input.addInputChangeListener(this);
        attachButton.addActionListener(this);

        // Set content of fields on screen
        EDynArray to_list = passer.get(1);
        int to_count = to_list.dcount(1);
        // A trailing empty To entry is dropped only when there are other entries, so a single
        // empty entry stays.
        if (to_list.get(1, to_count).toString().equals("")
            && to_count > 1) {
            to_list.delete(1, to_count);
        }
        
        if (passer.get(23).toString().equalsIgnoreCase("html")
            && passer.get(9).toString().equals("")) {
            // Set email send to HTML format=1
            passer.set(9, "1");
        }
        
        // When the attachment type is HTML and Eclipse Forms
        // is enabled, set the appropriate attributes.
        if (passer.get(18).toString().equalsIgnoreCase(".html")
            && EclipseForms.isEclipseFormsEnabled()) {
            passer.set(9, "1");
            passer.set(19, "HTML");
            passer.set(30, "1");
        }

        Tools.EmailDocType docType;
        // Attribute 10 of email_data picks the document type: the TEXTDOC name itself, a true
        // value for STATEMENT, or anything else for INVOICE.
        if (email_data.toString(10).equals(
            Tools.EmailDocType.TEXTDOC.toString())) {
            docType = Tools.EmailDocType.TEXTDOC;
        } else {
            docType = (email_data.get(10).toBoolean() ? 
                Tools.EmailDocType.STATEMENT : Tools.EmailDocType.INVOICE);
        }
        boolean is_email_tiff = Tools.isEmailTiff(email_data.get(4)
            .toString(), Tools.uniInt(email_data.get(5)), email_data
            .get(2).toString(), docType);
        if (is_email_tiff) {
            // Without Eclipse Forms, a TIFF email sends the subject as a TIFF attachment and
            // clears the body-format flag.
            if (!EclipseForms.isEclipseFormsEnabled()) {
                passer.set(17, passer.get(5));
                passer.set(18, ".tiff");
                passer.set(19, "TIFF");
                passer.set(9, "");
            } else {
                // Default the report file extension from the
                // Eclipse Forms control record, else use PDF.
                EDynArray eclipseFormsDflts = 
                    Tools.readControlRecord("ECLIPSE.FORMS.DEFAULTS");
                
                String dfltReportFileExt = 
                    eclipseFormsDflts.get(21, 1).toString();

                // Without an explicit extension, the ECLIPSE.FORMS.DEFAULTS value at 21,1 is used,
                // or ".pdf" when that is blank.
                if (passer.get(18).equals("")) {
                    if (!dfltReportFileExt.equals("")) {
                        passer.set(18, dfltReportFileExt);
                    }
                    else {
                        passer.set(18, ".pdf");
                    }
                }
                
                // Attribute 29 is "2" for any report extension other than PDF and blank for PDF.
                if (!passer.toString(18).toUpperCase().equals(".PDF")) {
                    passer.set(29, "2");
                } else {
                    passer.set(29, "");
                }
            }
        }

        to_input.setValue(to_list);
        cc_input.setValue(passer.get(7));
        bcc_input.setValue(passer.get(8));
        subject_input.setValue(passer.get(5));
        String message_string =
            passer.get(14).toString().replace((char) 253, ' ').replace(UVNL, '\n');
        message.setValue(message_string);
        message.addInputChangeListener(this);

        setAttachmentDesc();
        attachments.setEditable(false);

        // Declare the layout for the panel
        setLayout(new BorderLayout());

        // Create and layout the input panels on this dialog
        InputPanel toppanel = new InputPanel();

        toppanel.add("To", to_input);
        toppanel.add("CC", cc_input);
        toppanel.add("BCC", bcc_input);
        toppanel.add("Subject", subject_input);
        toppanel.add("Attachments", attachPanel); // Added attach button panel
        toppanel.setBorder(BorderFactory.createTitledBorder(""));

        JPanel bottompanel = new JPanel(new BorderLayout());
        bottompanel.add(message, BorderLayout.CENTER);
        bottompanel.setBorder(BorderFactory.createTitledBorder("Message"));

        add(toppanel, BorderLayout.NORTH);
        add(bottompanel, BorderLayout.CENTER);

        setTitle("Send E-Mail");

    }

    //
    // Save the Email
    private void save() {
    	
        // State "2" means the attachments have already been uploaded, so they are not copied
        // again.
        if (!passer.toString(35).equals("2")) {
        	boolean attachOK = uploadAttachments();
        	if (!attachOK) {
        		// Error message will already be displayed.
        		return;
        	}
        	passer.set(35, "2");
        }
        ret_val = "save";
        changed = false;
    }

    
    /**
     *             
     * Selects documents to attach to this email.
     */
    private void attachDocuments() {
        // With Eclipse Forms, the extract parameters must be defined first.
        if (EclipseForms.isEclipseFormsEnabled()) {
            EDynArray extractInfo = Tools.readControlRecord(EXTRACT_INFO);

            // Both parts of the extract parameters must be present before attachments can be
            // chosen.
            if (extractInfo.toString(1,1,1).equals("") || 
                    extractInfo.toString(1,1,2).equals("")) {
                EclipseOptionPane.showErrorMessage(
                        "attachDoc", this, 
                        "Eclipse Forms Extract Parameters must be defined " +
                        "before using this function.", "Error");
                return;
            }
        } 
        
        EDynArray paths = new EDynArray("");

        PathInputField pathField = new PathInputField("pathField", -1);

        PathCellRenderer ifr = new PathCellRenderer();

        DisplayCellComparator dcc = new DisplayCellComparator();
        
        PathInputFieldEditor editor = new PathInputFieldEditor(pathField);

        EclipseTableColumn pathColumn =
            new EclipseTableColumn("File Path", editor, ifr, 
                dcc, true, 75, 50, -1, 1);

        EclipseTableColumn[] columns = {pathColumn};

        // Select the file(s) to attach, starting from the list in P34.
        attachDialog = new AttachmentInputDialog(
            "attachDocuments", "Select External Document Attachments",
            6, true, "", columns);
        attachDialog.setData(passer.get(34));
        attachDialog.setIncludeImport(false);

        pathField.setAttachmentDialog(this.attachDialog);
        
        String ret_val = EclipseWindowController.showDialog(
               this, attachDialog, true);
        // The list is rebuilt only when the user pressed OK and changed the table; cancelling
        // leaves attribute 34 unchanged.
        if (ret_val.equals("OK") && attachDialog.tableHasChanged()) {
            // Get the attachments array.
            paths = attachDialog.getTableData();
            // Store the non-empty attachments array in the model.
            passer.set(34, "");
            int ct = paths.dcount();
            int pos = 0;
            for (int i = 1; i <= ct; i++) {
            	EDynArray pathValue = paths.get(i, 1, 1);
            	if (!pathValue.toString().isEmpty()) {
            		// Blank rows are skipped and later paths shift up, so attribute 34
            		// holds no empty slots.
            		passer.set(34, ++pos, pathValue);
            	}
            }
            
            changed = true;

            // Mark new attachments for upload to msg-out, keeping
            // the original attachments.
            passer.set(35, 1);
        }
    }
    
    /**
     * Upload new attachments to the msg-out directory under the server
     * path, and delete attachments which were removed from the list.
     * @return False if there were problems moving one or more of the files to
     * msg-out, true otherwise.
     */
    private boolean uploadAttachments() {
    	
    	EDynArray delPass34 = new EDynArray();
    	EDynArray paths;

    	if (passer.toString(35).equals("1")) {
    		
    		// Nothing was added or removed since the last upload, so neither copying nor deleting
    		// is needed.
    		if (origPass34.equals(passer.get(34))) {
    			return true;
    		}
    		
    		newPass34 = new EDynArray(passer.get(34));
    		
    		int pathCt = origPass34.dcount(1);

    		// Walks the original list from the end so that deleting entry ii does not shift the
    		// entries not yet visited.
    		for (int ii = pathCt; ii > 0; ii--) {
    			String thisAtt34 = origPass34.toString(1, ii);
    			// A negative position means the original path is no longer listed, so it goes on
    			// the delete list; otherwise it is removed from the new list, leaving only paths
    			// that still need uploading.
    			int pos = newPass34.locate(thisAtt34, 1, 1);

    			// If it's not in the new list, mark for deletion.
    			if (pos < 0) {
    				delPass34.append(thisAtt34);
    				origPass34.delete(1, ii);
    			}
    			// If it is in the list, delete from the new list.
    			else {
    				newPass34.delete(1, pos);
    			}
    		}
    		// In state "1", attribute 34 ends up holding the uploaded new files, and the surviving
    		// original entries are appended after the copy loop.
    		paths = newPass34.get(1);  // Only the new paths need to be uploaded.
    	}
    	else {
    		
    		// Outside state "1", every path in attribute 34 is uploaded unless the list is
    		// unchanged from the original.
    		if (origPass34.equals(passer.get(34))) {
    			return true;
    		}
    		paths = passer.get(34);
    	}
    	
        try {
            EclipseSubroutine subr =
                new EclipseSubroutine("GET.PATH", 1);
            subr.call();
            String tmpLoc = subr.getArg(0);
            
            // The first character of the server path is taken as its separator, so "/u/eclipse"
            // yields "/u/eclipse/msg-out/".
            String sepChar = tmpLoc.substring(0, 1);
            tmpLoc += sepChar + "msg-out" + sepChar;
            EDynArray destPaths = new EDynArray();
            
            int ct = paths.dcount(1);
            
            for (int ii = 1; ii <= ct; ii++) {
                final char dosSlash = '\\';
                String attachName = "";
                int extLength = 0;
                // Each file gets a fresh spooler ID so that two attachments with the same base
                // name cannot overwrite each other in msg-out.
                String msgOutID = Tools.getNewID("NEXT.SPOOLER", "", "R%5",
                        "MSG-OUT", false);
            	String filePath = paths.get(1, ii).toString().replace(dosSlash, '/');
            	String[] pathSegs = filePath.split("/");
            	int segCount = pathSegs.length - 1;
            	String fileName = pathSegs[segCount];
            	// Dots are swapped for slashes so that split() can be used on them; split treats
            	// "." as a regex wildcard. "report.v2.pdf" gives extension "pdf", length 4, base
            	// name "report.v2".
            	String[] dotSegs = fileName.replace('.', '/').split("/");
            	int dotCount = dotSegs.length - 1;
            	// A name with no dot keeps extLength 0, so the whole name is the base name and the
            	// ID gets no extension.
            	if (dotCount > 0) {
            		msgOutID += "." + dotSegs[dotCount];
            		extLength = dotSegs[dotCount].length() + 1;
            	}
            	attachName = fileName.substring(0, (fileName.length()
            			- extLength));
            	// The result has the form "<server>/msg-out/<base>_<id>.<ext>", for example
            	// "report_R00012.pdf" for "C:/docs/report.pdf".
            	String destPath = tmpLoc + attachName + "_" + msgOutID;
            	
            	try {
            		// Attach the file.
            		filePath = filePath.replace('/', dosSlash);
            		UVFileOutputStream destFile = 
            			new UVFileOutputStream(destPath);
            		destFile.write(new File(filePath));
            		destFile.close();
            		
            		// Add destination path to array.
            		destPaths.set(1, ii, destPath);
            	}
            	catch (IOException e) {
            		String errmsg = "Could not attach " + fileName + ". " +
            			"Check the list of attachments.";
            		EclipseOptionPane.showErrorMessage(
            				"attachDocError", this, errmsg, "Error");
            		// The first file that fails to copy stops the whole upload. Files copied
            		// before it stay in msg-out, and attribute 34 is not yet replaced.
            		return false;
            	}
            }
            // Attribute 34 now holds only server-side destination paths, not local paths.
            passer.set(34, destPaths);
        }
        catch (SessionException e) {
        	String errmsg = "Error encountered while trying to attach files.";
			EclipseOptionPane.showErrorMessage(
					"attachError", this, errmsg, "Error");
			return false;
        }

        // Restore the original attachments if available.
        if (passer.toString(35).equals("1") && 
        		!origPass34.toString().isEmpty()) {
        	// Without this, in state "1" the attachments already uploaded earlier would drop out
        	// of the list.
        	passer.append(34, origPass34.get(1));
        }
        
        // Delete obsolete attachments.
        if (!delPass34.toString().equals("")) {
        	EclipseSubroutine subr =
        		new EclipseSubroutine("UNIX.FILE.DELETE", 2);

        	int delCount = delPass34.dcount();
        	
        	for (int ii = 1; ii <= delCount; ii++) {
        		String delPath = delPass34.toString(ii);
        		// With Eclipse Forms enabled the file is deleted through java.io.File and its
        		// result is ignored; otherwise the delete goes through the UNIX.FILE.DELETE
        		// subroutine.
        		if (EclipseForms.isEclipseFormsEnabled()) {
        			File delFile = new File(delPath);
        			delFile.delete();
        		}
        		else {
        			subr.setArg(0, delPath);
        			try {
        				subr.call();
        				// Argument 1 returns an error text; an empty text means success. A failed
        				// delete is reported but does not stop the remaining deletes.
        				String errmsg = subr.getArg(1);
        				if (!errmsg.isEmpty()) {
        	    			EclipseOptionPane.showErrorMessage(
        	    					"deleteError", this, errmsg, "Error");
        				}
        			}
        			catch (SessionException e) {
        				String errmsg = "Error encountered while deleting " + 
        					delPath;
            			EclipseOptionPane.showErrorMessage(
            					"deleteExcept", this, errmsg, "Error");
        			}
        		}
        	}
        }
        return true;
    	
    }

    /**
     * Asks whether to save or send the email before the window closes.
     * @return true if the window may be closed.
     */
    @Override
    public boolean windowCloseAllowed() {

        if (!do_send && !caller_will_send) {
            if (changed) {
                int op = EclipseOptionPane.showSaveDialog("saveSettings", this);
                // In the save dialog, 6 means save and 1 means discard. Any other result keeps the
                // window open with the changes pending.
                if (op == EclipseOptionPane.YES_OPTION) {
                    save();
                    return true;
                }
                if (op == EclipseOptionPane.NO_OPTION) {
                    changed = false;
                    ret_val = "abort";
                    quit_no_save = true;
                    return true;
                }
                return false;
            }
            return true;
        }

        // Nothing entered, nothing to send.
        if (to_input.getID().equals("") && message.getID().equals("")) {
            return true;
        }
        int op = EclipseOptionPane.showYesNoCancelDialog(
            "windowCloseAllowed", this, "Do you wish to send the email ?");
        // 0 cancels the close and 6 sends, or only saves when the caller will do the sending. A
        // failed send keeps the window open.
        if (op == EclipseOptionPane.CANCEL_OPTION) {
            return false;
        }
        if (op == EclipseOptionPane.YES_OPTION) {
            if (caller_will_send) {
                save();
            } else {
                sendEmail();
                if (ret_val.equals("abort")) {
                    ret_val = "";
                    return false;
                }
            }
            return true;
        }
        // Declining to send tells a caller that handles sending to send nothing.
        if (caller_will_send) {
            ret_val = "abort";
            changed = false;
        }
        return true;
    }

    private class PathInputField extends InputField {
        private static final long serialVersionUID = 4650486119098219024L;
        private AttachmentInputDialog attach_dialog;
        private EclipseTable attach_table;

        /**
         * @param help_id The help_id.
         * @param columns No. of columns.
         */
        public PathInputField(String help_id, int columns) {
            super(help_id, null, columns, false);
            setMultipleAllowed(true);
        }

        // Force use of the secondary button.
        @Override
        public void setMultipleAllowed(boolean allowed) {

            // The secondary browse button is added whatever value is passed in.
            allow_multiples = allowed;
            addSecondaryButton();
        }

        //
        // Select a doc to attach
        @Override
        protected void doMultiSelect() {

            attach_table = EmailSetup.this.attachDialog.getTable();

            showFileChooser();
            // Selects the last row after the file chooser has inserted its rows.
            attach_table.selectCellAt(attach_table.getRowCount() - 1, 0);
            attach_table.repaint();
        }
        
        // Create and set up the secondary button in the component.
        /**
         * @return a button that opens a file chooser.
         */
        @Override
        protected JButton createSecondaryButton() {
        	
            EButton pb = new EButton("browseButton", 
                ImageLoader.getImageIcon("search.png"));
            pb.setToolTipText("Browse for document to attach.");
            pb.addMouseListener(this);
            pb.setEnabled(true);
            return pb;
        }
        
        /**
         * 
         * Show the file chooser, allowing files to be selected.
         */
        protected void showFileChooser() {
            setValue(attach_dialog.showFileChooser());
        }

        /**
         * @param attach_dialog The attachment dialog.
         */
        protected void setAttachmentDialog(
                AttachmentInputDialog attach_dialog) {
        
            this.attach_dialog = attach_dialog;
        }
    }

    /**
     * Dialog listing the external files to attach, one path per row in column 0; every path it
     * stores uses forward slashes.
     */
    private class AttachmentInputDialog extends MultipleInputDialog 
            implements ActionListener {
        private static final long serialVersionUID = -3578427122036570360L;

        /**
         * @param help_id The help_id.
         * @param title Title for this dialog.
         * @param num_rows Initial number of entries.
         * @param new_del_ok Allow new/delete rows.
         * @param filecode File code name.
         * @param columns Initial column setup.
         */
        AttachmentInputDialog(String help_id, String title, int num_rows,
                boolean new_del_ok, String filecode,
                EclipseTableColumn[] columns) {
        
            super(help_id, title, num_rows, new_del_ok, filecode, columns);
        }
        
        /**
         * Set Table Specific validation.
         * @param value The validation.
         */
        @Override
        public void setValidation(Validation value) {
        
            // Before the table exists, the validation is only stored and the path editor is not
            // updated.
            if (table != null) {
                ((PathInputField) ((EclipseInputFieldEditor) columns[0]
                    .getCellEditor()).getEditor()).setValidation(value);     
            }
            validation = value;
            setIDConvert(value.getMultiConversion());
        }
        
        /**
         * @param e Frame opened event.
         */
        @Override
        public void frameOpened(EclipseFrameEvent e) {
        
            super.frameOpened(e);
            // Prompt for the first attachment file if the attachments list is 
            // initially empty.
            EDynArray tableData = table.getData();
            String rowData = tableData.get(1,1).toString();
            // An empty list opens the file chooser right away, so the user does not first have to
            // click into a row.
            if ("".equals(rowData)) {
            	table.setValueAt(showFileChooser(), 0, 0);
                table.selectCellAt(table.getRowCount() - 1, 0);
            }
        }

        /**
         * @return The selected path.
         * Show the file chooser, allowing files to be selected.
         */
        protected String showFileChooser() {
            int row = table.getEditingRow();
            if (row < 0) {
                row = 0;
            }
            // The current row's path, with the file name cut off after its last '/', is used as
            // the chooser's starting folder. A path with no '/' would throw here.
            String path = table.getIDValueAt(row, 0);
            String currentDirectory = path;

            // Open the file chooser.
            try {
                EFileChooser fc = new EFileChooser(EmailSetup.class);
                if (!currentDirectory.isEmpty()) {
                    int lastSlash = currentDirectory.lastIndexOf('/');
                    currentDirectory = currentDirectory.substring(0, lastSlash);
                    fc.setInitialDirectory(currentDirectory);
                }
                fc.setMultiSelectionEnabled(true);
                int res = fc.showOpenDialog(this);
                // 0 = files approved
                if (res == 0) {
                    
                    File[] paths = fc.getSelectedFiles();
                    // A single selection.
                    if (paths.length == 1) {
                        // Use forward slashes in the stored path.
                        path = fc.getSelectedFile().getAbsolutePath().
                            replace('\\', '/');
                        // The chosen rows are inserted at the editing row, pushing existing rows
                        // down. With several files the first path is returned.
                        table.insertRow(row, new EDynArray(path));
                    }
                    // Multiple selections.
                    else {
                        for (int pp = 0; pp < paths.length; pp++) {
                            
                            // Use forward slashes in the stored path.
                            String thisPath = paths[pp].getAbsolutePath().
                                replace('\\', '/');
                            table.insertRow(row + pp, new EDynArray(thisPath));
                        }
                        path = paths[0].getAbsolutePath().
                            replace('\\', '/');
                    }
                }
            }
            catch (HeadlessException he) {
                LOGGER.error("Unable to attach document", he);
            }
            return path;
        }
    }

    private class PathInputFieldEditor extends EclipseInputFieldEditor {
        private static final long serialVersionUID = 7515731322355306389L;

        /**
         * Constructor.
         * @param fld The field to edit.
         */
        public PathInputFieldEditor(PathInputField fld) {
            super(null, 0, false);
            setInputField(fld);
        }
    }

    private class PathCellRenderer extends EclipseDisplayRenderer {
        private static final long serialVersionUID = 2768498789258544999L;

        @Override
        protected int getHelpIcon(JTable table, int row, int col) {
            int help_value = super.getHelpIcon(table, row, col);
            // Shows the search icon on the cell button so it matches the browse button in the
            // editor.
            multi_button.setIcon(ImageLoader.getImageIcon("search.png"));
            return help_value;
        }

    }

    /**
     * defaults to sending email.
     */
    protected boolean do_send = true;
    
    /**
     * defaults to false.
     */
    protected boolean caller_will_send = false;
   
    // internal variables
    /** 
     * whether the user changed anything. 
     */
    protected boolean changed;
    
    /**
     * defaults to false and used to differentiate between quit no save and
     * abort.
     */
    protected boolean quit_no_save = false;
    
    /** 
     * the return value. 
     */
    protected String ret_val = "";

    /**
     * Entity associated with this email.
     */
    protected Entity entity = null;
    
    /**
     * The type of entity associated with this email. 
     * (ex: CUST/VEND/etc.)
     */
    protected String type = "";
    
    /**
     * The control record containing defaults for Eclipse Forms.
     */
    protected static final String DEFAULT_CTRL = "ECLIPSE.FORMS.DEFAULTS";
    
    /**
     * The control record containing the from email field.
     */
    protected static final String DEFAULT_FROM = "DFLT.EMAIL.FROM.NAME";

    /**
     * The logger.
     */
    private static final Logger LOGGER = Logger.getLogger(EmailSetup.class);
    
    /**
     * The control record containing extraction information
     * for document export.
     */
    private static final String EXTRACT_INFO = "ECLIPSE.FORMS.EXTRACT";    
    
}
