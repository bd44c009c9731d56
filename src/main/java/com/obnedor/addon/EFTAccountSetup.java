/*
 * Maintains per-bank-account EFT settings kept in the EFT.SETUP control record, where each
 * attribute is one setting and each value position is one bank account. Picking an account in the
 * ID field runs loadBank, which reads the whole record into eftSetup, finds the account's position
 * and lets setData copy that column into the working array eft, with a snapshot in oldEftSetup.
 * Field edits flow into eft through inputValueChanged. saveBank and delete write the column back
 * through Tools.updateRecord, and windowCloseAllowed compares eft with the snapshot to ask about
 * unsaved edits before releasing the record lock.
 */
package com.obnedor.addon;

import com.obnedor.AddOnProducts;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.locks.RecordLock;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

/**
 * A pane that acts as its own menu listener and as the change listener for all of its input
 * fields.
 */
public class EFTAccountSetup extends ContentPane
                             implements ActionListener, InputChangeListener {

   /**
    * Handed to the host frame through getExternalMenus; filled by createMenus.
    */
   protected EMenu[] menus;

   protected InputField bankField;
   protected InputField glidField;
   /**
    * GL ID of the loaded account, read from attribute 1 of the control record at the account's
    * position and shown in the disabled glidField.
    */
   protected String glidNumber;
   protected InputField fileFormat;
   protected InputField transferMethod;
   protected InputField identificationName;
   protected InputField destinationName;
   protected InputField immediateOrigin;
   protected InputField customerID;
   protected InputField bankRouting;
   protected InputField originatingDfi;
   protected InputField addendaFlag;
   protected InputField ftpAddress;
   protected InputField ftpUser;
   protected InputField ftpPassword;
   protected InputField ftpRemoteDir;
   protected InputField communicationProfile;

   /**
    * The allowed transfer-method codes, given as one delimited string and used as the only choices
    * for transferMethod.
    */
   protected EDynArray transferMethodList;

   /**
    * The whole EFT.SETUP record. Its attribute numbers differ from eft's slot numbers, so setData
    * and saveBank each hold one side of the mapping.
    */
   protected EDynArray eftSetup;
   /**
    * Copy of eft taken at the end of setData. windowCloseAllowed compares eft with it to detect
    * edits, and checkCloudFlag restores its slot 14.
    */
   protected EDynArray oldEftSetup;

   public EFTAccountSetup() {
      super("EFT Account Setup");
   }

   /**
    * Blocks the pane with an error message when the add-on check fails; otherwise lets it open.
    */
   public boolean shouldShowPane(ContentPane pane) {
      if (!AddOnProducts.isAddOnEnabled(110)) {

         EclipseOptionPane.showErrorMessage("EFTAccountSetup_NoAuth", pane,
                                             "Not authorized for EFT Account Setup",
                                             "Not Authorized");

         return false;

      }

      return true;

   }

   public void initContent() {
      createMenus();

      setLayout(new BorderLayout());
      add(createTopPanel(), BorderLayout.NORTH);
      add(createMainPanel(), BorderLayout.CENTER);
      setIDOnly(true);

      // Cloud mode is on only when the field reads exactly "1"; an empty value or any other value
      // leaves it off.
      isCloudEnabled = !(Common.getField(81).isEmpty()) && Common.getField(81).equals("1");

   }

   protected void createMenus() {

      menus = new EMenu[2];

      menus[0] = new EMenu("File", 'F', this, this);
      menus[0].setParentPane(this);
      menus[0].addSeparator();
      // actionPerformed dispatches on these exact labels, so a renamed item needs the same text
      // there.
      menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this,
                             true, true);
      menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
      menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
      menus[0].addSeparator();
   }

   protected JPanel createTopPanel() {

      JPanel top_panel = new JPanel(new BorderLayout(5, 5));
      top_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      // Choices come from BankValidation. Because this pane listens on the field, a new account ID
      // goes through inputValueChanged to loadBank.
      bankField = new InputField("Bank Account", BankValidation(), -1, false);
      bankField.setAsInitialIDField(true);

      bankField.addInputChangeListener(this);
      bankField.setVerifyOnDuplicates(true);

      bankField.setPreferredSize(new Dimension(400, bankField.getPreferredSize().height));

      JLabel bank_label = Tools.createLabel("Bank Account", 'C', bankField);

      glidField = new InputField("GL ID", null, -1, false);
      glidField.addInputChangeListener(this);
      glidField.setPreferredSize(new Dimension(150, glidField.getPreferredSize().height));
      // Display only; displayData and clear fill it from glidNumber.
      glidField.setEnabled(false);

      JLabel glid_label = Tools.createLabel("GL ID", 'G', glidField);

      JPanel input_panel = new JPanel(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(0, 5, 0, 5);
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.WEST;

      gbc.gridx = 0;
      gbc.gridy = 0;
      input_panel.add(bank_label, gbc);
      gbc.gridx = 1;
      input_panel.add(bankField, gbc);

      gbc.gridx = 2;
      input_panel.add(glid_label, gbc);
      gbc.gridx = 3;
      input_panel.add(glidField, gbc);

      top_panel.add(input_panel, BorderLayout.WEST);

      top_panel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.SOUTH);

      return top_panel;
   }

   protected JPanel createMainPanel() {

      JPanel main_panel = new JPanel(new BorderLayout());

      // Allowed formats are read from the CD.EFT.FORMATS control record when the panel is built.
      fileFormat = new InputField("File Format",
                                new DataValidation(Tools.readControlRecord("CD.EFT.FORMATS")),
                                -1, true);

      transferMethodList = new EDynArray("EFT.XFER.LOCAL\u00fdEFT.XFER.GENERIC\u00fdEFT.XFER.SFTP");
      transferMethod = new InputField("Transfer Method", new DataValidation(transferMethodList), -1, true);
      identificationName = new InputField("Identification Name", null, -1, true);
      destinationName = new InputField("Destination Name", null, -1, true);
      immediateOrigin = new InputField("Immediate Origin", null, -1, true);
      customerID = new InputField("Customer ID #", null, -1, true);
      bankRouting = new InputField("Bank Routing #", null, -1, true);
      originatingDfi = new InputField("Originating DFI #", null, -1, true);
      addendaFlag = new InputField("Addenda Flag", new YNValidation(), -1, true);
      // The four FTP fields register the listener directly instead of going through
      // initializeInput, so they join the view-only set only when displayData adds them.
      ftpAddress = new InputField("FTP Address", null, -1, true);
      ftpAddress.addInputChangeListener(this);
      ftpUser = new InputField("FTP User", null, -1, true);
      ftpUser.addInputChangeListener(this);
      ftpPassword = new InputField("FTP Password", null, -1, true);
      ftpPassword.addInputChangeListener(this);
      ftpRemoteDir = new InputField("FTP Remote Directory", null, -1, true);
      ftpRemoteDir.addInputChangeListener(this);
      communicationProfile = new InputField("Communication Profile", new Validation("S:VERF.COMM.PROFILE.CLOUD", ""), -1, true);

      // Puts these fields in the view-only and ID-only sets, so setViewOnly and setIDOnly lock or
      // unlock them together.
      initializeInput(fileFormat);
      initializeInput(transferMethod);
      initializeInput(identificationName);
      initializeInput(destinationName);
      initializeInput(immediateOrigin);
      initializeInput(customerID);
      initializeInput(bankRouting);
      initializeInput(originatingDfi);
      initializeInput(addendaFlag);
      initializeInput(communicationProfile);

      // Rows appear in this order, which matches eft slots 1 to 14.
      InputPanel main_input_panel = new InputPanel();
      main_input_panel.add("File Format", fileFormat);
      main_input_panel.add("Transfer Method", transferMethod);
      main_input_panel.add("Identification Name", identificationName);
      main_input_panel.add("Destination Name", destinationName);
      main_input_panel.add("Immediate Origin", immediateOrigin);
      main_input_panel.add("Customer ID #", customerID);
      main_input_panel.add("Bank Routing #", bankRouting);
      main_input_panel.add("Originating DFI #", originatingDfi);
      main_input_panel.add("Addenda Flag", addendaFlag);
      main_input_panel.add("FTP Address", ftpAddress);
      main_input_panel.add("FTP User", ftpUser);
      main_input_panel.add("FTP Password", ftpPassword);
      main_input_panel.add("FTP Remote Directory", ftpRemoteDir);
      main_input_panel.add("Communication Profile", communicationProfile);

      JScrollPane scrollPane = new JScrollPane(main_input_panel);
      scrollPane.setHorizontalScrollBarPolicy(
              JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      scrollPane.setVerticalScrollBarPolicy(
              JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

      main_panel.add(scrollPane, BorderLayout.CENTER);

      return main_panel;
   }

   /**
    * Builds the bank account validation from the GET.BANK subroutine.
    *
    * @return DataValidation
    */
   protected DataValidation BankValidation() {
      // Start empty so that a failed call still returns a validation with no choices instead of
      // null.
      EDynArray bank_ids = new EDynArray();
      EDynArray bank_descs = new EDynArray();

      // Of the five arguments, 0 returns the IDs, 1 the descriptions and 4 an error message;
      // arguments 2 and 3 are not read.
      EclipseSubroutine sub = new EclipseSubroutine("GET.BANK", 5);

      try {
         sub.call();
         bank_ids = new EDynArray(sub.getArg(0));
         bank_descs = new EDynArray(sub.getArg(1));
         String err_msg = sub.getArg(4);
         // A non-empty message is shown and the window closes, but the lists already read are
         // still returned.
         if (!err_msg.equals("")) {
            // error occurred
            EclipseOptionPane.showErrorMessage("GetBankValidation", this, err_msg);
            closeWindow();
         }
      } catch(Exception ex) {
         // An exception is only printed, and the empty lists above become the validation.
         ex.printStackTrace();
      }

      return new DataValidation(bank_ids, bank_descs);
   }

   private void initializeInput(InputField input) {
      input.addInputChangeListener(this);
      addViewOnlyComponent(input);
      addIDOnlyComponent(input);
   }

   public boolean hasExternalMenus() {
      return true;
   }

   public Component[] getExternalMenus() {
      return (menus);
   }

   public void actionPerformed(ActionEvent evt) {
      String cmd = evt.getActionCommand();

      // Reloads after a successful save, so the screen shows the record as stored.
      if (cmd.equals("Save")) {
         // Loading again only after saveBank returns true leaves the screen as it was when a save
         // fails.
         if (bankField != null && saveBank()) {
            loadBank();
         }
      }
      else if (cmd.equals("Next Item")) {
         nextItem();
      }
      else if (cmd.equals("Delete")) {
         doDelete();
      }
   }

   /**
    * Clears the screen and returns to picking an account only if windowCloseAllowed agrees. That
    * call also releases the record lock.
    */
   private boolean nextItem() {
      boolean clear_ok = true;

      clear_ok = windowCloseAllowed();

      if (clear_ok) {
         clear();
         bankField.setValue("");
         glidField.setValue("");
         bankField.requestFocus();
         bankField.setNullsAllowed(false);
         bankField.resetIDFieldState();
         setViewOnly(false);
         setIDOnly(true);
         return true;
      }
      else {
         return false;
      }
   }

   /**
    * Allows closing without a prompt when nothing is loaded (eft null or with no values) or when
    * eft still equals the snapshot. For example, loading an account and changing Addenda Flag from
    * Yes to No makes eft differ, so the save dialog appears.
    */
   public boolean windowCloseAllowed() {
      boolean close_ok = true;

      if (eft != null) {
         if (eft.dcount() == 0) {
            close_ok = true;
         }
         else {
            if (!eft.equals(oldEftSetup)) {
               // unsaved changes: let the user decide whether to save

               int opt = EclipseOptionPane.showSaveDialog(this, "EFT Account Setup");

               // No discards the edits, Cancel keeps the pane open, and Yes closes only if the
               // save succeeds.
               if (opt == EclipseOptionPane.NO_OPTION) {
                  close_ok = true;
               }
               else if (opt == EclipseOptionPane.CANCEL_OPTION) {
                  close_ok = false;
               }
               else if (opt == EclipseOptionPane.YES_OPTION) {
                  close_ok = saveBank(); // returns whether the save was
                  // successful
               }
            }
         }
      }
      else {
         close_ok = true;
      }

      // Runs on every path, so each call releases the EFT.SETUP lock whatever the answer was.
      deleteControlRecordLock("EFT.SETUP");

      return close_ok;
   }

   public void inputValueChanged(InputChangeEvent evt) {

      // When no other user holds the lock, any view-only state left from an earlier locked load is
      // lifted before the edit is applied.
      boolean isRecordLocked = RecordLock.isRecordLocked("CONTROL", "EFT.SETUP", true);

      if (!isRecordLocked) {
         setViewOnly(false);
         view_only = false;
      }

      Object src = evt.getSource();

      // Switching banks with data already loaded first asks about unsaved edits. The load below
      // runs only when leaving the current bank is allowed.
      if (src.equals(bankField)) {
         // Short-circuit order matters: with nothing loaded the new account loads at once, and the
         // save prompt is shown only when data exists.
         if (eft == null || eft.length() == 0 || windowCloseAllowed()) {
            loadBank();
         }
         else {
            // Puts the previous account back so the field matches the data still held in eft.
            bankField.setValue(evt.getOldID());
         }
      }
      else if (src.equals(fileFormat)) {
         // Each branch writes the field's ID into the eft slot that setData and displayData use
         // for it; those slot numbers must stay in step.
         eft.set(1, fileFormat.getID());
      }
      else if (src.equals(transferMethod)) {
         eft.set(2, transferMethod.getID());
      }
      else if (src.equals(identificationName)) {
         eft.set(3, identificationName.getID());
      }
      else if (src.equals(destinationName)) {
         eft.set(4, destinationName.getID());
      }
      else if (src.equals(immediateOrigin)) {
         eft.set(5, immediateOrigin.getID());
      }
      else if (src.equals(customerID)) {
         eft.set(6, customerID.getID());
      }
      else if (src.equals(bankRouting)) {
         eft.set(7, bankRouting.getID());
      }
      else if (src.equals(originatingDfi)) {
         eft.set(8, originatingDfi.getID());
      }
      else if (src.equals(addendaFlag)) {
         eft.set(9, addendaFlag.getID());
      }
      else if (src.equals(ftpAddress)) {
         eft.set(10, ftpAddress.getID());
      }
      else if (src.equals(ftpUser)) {
         eft.set(11, ftpUser.getID());
      }
      else if (src.equals(ftpPassword)) {
         eft.set(12, ftpPassword.getID());
      }
      else if (src.equals(ftpRemoteDir)) {
         eft.set(13, ftpRemoteDir.getID());
      }
      else if (src.equals(communicationProfile)) {
         eft.set(14, communicationProfile.getID());
         // Checked after storing, so a blank profile in cloud mode is caught as soon as it is
         // entered.
         checkCloudFlag();
      }

   }

   /**
    * In cloud mode a blank profile is refused. The field is reset to the snapshot's slot 14, or to
    * blank when no account was loaded, and false tells saveBank to stop. Outside cloud mode it
    * always returns true.
    */
   private boolean checkCloudFlag() {
      if ((isCloudEnabled) && (communicationProfile.getID().trim().isEmpty())) {
         EclipseOptionPane.showErrorMessage("Valid_Profile_ID", getDialogParent(),
                 "A Valid Profile ID is Required", "No Valid Profile ID");
         communicationProfile.requestFocus();
         communicationProfile.setValue(oldEftSetup == null ? "" : oldEftSetup.get(14).toString());
         return false;
      }
      return true;
   }

   private void loadBank() {
      // An empty account ID loads nothing and leaves the screen unchanged.
      if ((bankField == null) || (bankField.getID().equals("")) == true) {
         return;
      }

      try {
         Tools.ReadRecordResults result = Tools.readControlRecord("EFT.SETUP", true);
         eftSetup = new EDynArray(result.getRecord());

         // A result above zero is treated as the account's value position in eftSetup; any other
         // result means the account has no settings yet.
         int pos = Tools.locate(bankField.getID(), eftSetup, 1, 0);

         // Checked after the read, so a record locked by another user is still shown, but in
         // view-only mode.
         boolean isRecordLocked = RecordLock.isRecordLocked("CONTROL", "EFT.SETUP", true);

         if (isRecordLocked) {
            EclipseOptionPane.showErrorMessage("Record Locked", getDialogParent(),
                                               "Control Record is being updated by another user",
                                               "Control Record Locked");

            setViewOnly(true);
            view_only = true;
         }

         if (pos > 0) {
            setData(pos);
            displayData();

         }
         else {
            // An unknown account shows blank fields so new settings can be entered.
            eft.clearValue();
            displayData();
         }
      } catch (Exception e) {
         // A read failure is shown to the user and logged; the fields keep their previous values.
         String msg = "Error encountered while reading the Control Record";

         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }
   }

   private void deleteControlRecordLock(String controlRecordName) {

      // An empty string from releaseControlRecordLock means success; anything else is logged.
      String errorMsg = Tools.releaseControlRecordLock(controlRecordName);
      if (!errorMsg.isEmpty()) {
         LOGGER.error("Error deleting record lock " + errorMsg);
      }
   }

   /**
    * Pushes eft slots into the fields in screen order, then leaves ID-only mode and moves focus to
    * File Format.
    */
   private void displayData() {
      glidField.setValue(glidNumber);
      fileFormat.setValue(eft.get(1));
      transferMethod.setValue(eft.get(2));
      identificationName.setValue(eft.get(3));
      destinationName.setValue(eft.get(4));
      immediateOrigin.setValue(eft.get(5));
      customerID.setValue(eft.get(6));
      bankRouting.setValue(eft.get(7));
      originatingDfi.setValue(eft.get(8));
      addendaFlag.setValue(eft.get(9));
      // In cloud mode with an editable record, the FTP fields are disabled and not filled from
      // eft, because transfers go through the communication profile instead.
      if (isCloudEnabled && !view_only) {
        ftpAddress.setEnabled(!isCloudEnabled);
        ftpUser.setEnabled(!isCloudEnabled);
        ftpPassword.setEnabled(!isCloudEnabled);
        ftpRemoteDir.setEnabled(!isCloudEnabled);
        // get value from comm.profile to see if it is SFTP or FTPS
        EDynArray profile_type = new EDynArray();

        profile_type = Tools.readRecord("COMM.PROFILE", eft.get(14).toString(), 17);
        if (profile_type==null || profile_type.toString().equals("SFTP") || profile_type.toString().equals("FTPS")) {
          communicationProfile.setValue(eft.get(14));
        } else {
          communicationProfile.setValue("");
        }
        // The profile finally shown depends on attribute 15 of the COMM.PROFILE record. SFTP or
        // FTPS in any letter case keeps slot 14, while any other protocol or a missing record
        // shows blank. For example, "sftp" keeps it and "FTP" blanks it.
        EDynArray protocol_rec = Tools.readRecord("COMM.PROFILE", eft.get(14).toString(), 15);
        String protocol = (protocol_rec == null) ? null : protocol_rec.toString();
        boolean isCommProfileForCloud = (protocol != null && (protocol.equalsIgnoreCase("SFTP") || protocol.equalsIgnoreCase("FTPS")));
        communicationProfile.setValue(isCommProfileForCloud ? eft.get(14).toString() : "");
      } else {
      // Outside cloud mode, or when view-only, every stored value is shown.
      ftpAddress.setValue(eft.get(10));
      ftpUser.setValue(eft.get(11));
      ftpPassword.setValue(eft.get(12));
      ftpRemoteDir.setValue(eft.get(13));
      communicationProfile.setValue(eft.get(14));
      if (view_only) {
        // The FTP fields were not added by initializeInput, so they are added here to be locked
        // along with the rest.
        addViewOnlyComponent(ftpAddress);
        addViewOnlyComponent(ftpUser);
        addViewOnlyComponent(ftpPassword);
        addViewOnlyComponent(ftpRemoteDir);
        addViewOnlyComponent(communicationProfile);
      }
      }

      setIDOnly(false);
      fileFormat.requestFocus();
   }

   /**
    * Maps the account's column of eftSetup into eft's screen-ordered slots. Some slots come from
    * out-of-order attributes, for example slot 4 from attribute 16, slot 6 from 15 and slot 14
    * from 17.
    */
   private void setData(int pos) {
      glidNumber = eftSetup.get(1, pos).toString();
      eft.set(1, eftSetup.get(2, pos).toString());
      eft.set(2, eftSetup.get(4, pos).toString());
      eft.set(3, eftSetup.get(5, pos).toString());
      eft.set(4, eftSetup.get(16, pos).toString());
      eft.set(5, eftSetup.get(6, pos).toString());
      eft.set(6, eftSetup.get(15, pos).toString());
      eft.set(7, eftSetup.get(7, pos).toString());
      eft.set(8, eftSetup.get(8, pos).toString());
      // A stored "1" shows as "Yes"; any other value, blank included, shows as "No".
      eft.set(9, eftSetup.get(9, pos).toString().equals("1") ? "Yes" : "No");
      eft.set(10, eftSetup.get(11, pos).toString());
      eft.set(11, eftSetup.get(12, pos).toString());
      eft.set(12, eftSetup.get(13, pos).toString());
      eft.set(13, eftSetup.get(14, pos).toString());
      eft.set(14, eftSetup.get(17, pos).toString());
      // Taken last, so the snapshot holds every slot just filled.
      oldEftSetup = eft.clone();
   }

   /**
    * The success flag from saveBank is not used here.
    */
   protected void doSave() {
      if (bankField != null) {
          saveBank();
      }
   }

   /**
    * Writes the screen values into the account's column of eftSetup and stores the record. It
    * returns false when the cloud check fails or the update throws, and true otherwise.
    */
   private boolean saveBank() {
      if (!checkCloudFlag())
         return false;
      boolean close_ok = false;

      StringBuffer reason = new StringBuffer();

      // Collects the user's reason for the change, which is passed to updateRecord below.
      EclipseOptionPane.showReasonForChangeDialog("SAVE_SETTINGS", this, false, null, reason, EclipseOptionPane.OK_OPTION);

      // The prior state is copied before the column is overwritten, so the update receives both
      // the old and the new record.
      eftOld = eftSetup.clone();

      int pos = Tools.locate(bankField.getID(), eftSetup, 1, 0);

      // Values are read from the fields themselves, not from eft, using the reverse of setData's
      // attribute mapping.
      eftSetup.set(2, pos, fileFormat.getID());
      eftSetup.set(4, pos, transferMethod.getID());
      eftSetup.set(5, pos, identificationName.getID());
      eftSetup.set(16, pos, destinationName.getID());
      eftSetup.set(6, pos, immediateOrigin.getID());
      eftSetup.set(15, pos, customerID.getID());
      eftSetup.set(7, pos, bankRouting.getID());
      eftSetup.set(8, pos, originatingDfi.getID());
      // "Yes" is stored as "1"; "No" or a blank is stored as "0".
      eftSetup.set(9, pos, addendaFlag.getID().equals("Yes") ? "1" : "0");
      eftSetup.set(11, pos, ftpAddress.getID());
      eftSetup.set(12, pos, ftpUser.getID());
      eftSetup.set(13, pos, ftpPassword.getID());
      eftSetup.set(14, pos, ftpRemoteDir.getID());
      eftSetup.set(17, pos, communicationProfile.getID());

      try {
         Tools.updateRecord(this, "EFT.SETUP", eftSetup, eftOld, false, reason.toString(), "CONTROL",false, true);
         // Reached only when updateRecord returns without throwing.
         close_ok = true;
      } catch(Exception ex) {
         String msg = "Failed to complete call to subroutine JAVA.UPDATE.RECORD.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
         LOGGER.error(msg, ex, addlInfo);
      }

      return close_ok;
   }

   protected void doDelete() {
      if (bankField != null) {
         delete();
      }
   }

   /**
    * Blanks the account's column in every attribute from 2 upward, leaving attribute 1 in place,
    * stores the record and clears the screen.
    */
   private void delete() {
      eftOld = eftSetup.clone();

      StringBuffer reason = new StringBuffer();

      EclipseOptionPane.showReasonForChangeDialog("SAVE_SETTINGS", this, false, null, reason,
                                                  EclipseOptionPane.OK_OPTION);


      try {
         int pos = Tools.locate(bankField.getID(), eftSetup, 1, 0);

         // With a record of 17 attributes, attributes 2 through 17 are blanked at the account's
         // position.
         for (int i = 2; i <= eftSetup.dcount(); i++) {
            eftSetup.set(i, pos, "");
         }

         Tools.updateRecord(this, "EFT.SETUP", eftSetup, eftOld,
                            false, reason.toString(), "CONTROL",
                            false, true);

         clear();

      } catch(Exception ex) {
         // A failure is only logged; the screen keeps the account's values.
         LOGGER.error("Failed to complete call to subroutine JAVA.UPDATE.RECORD.", ex);
      }
   }

   /**
    * Empties every field and the working array, then returns to ID-only mode so the next action is
    * choosing an account.
    */
   private void clear() {
      bankField.setValue("");
      fileFormat.setValue("");
      transferMethod.setValue("");
      identificationName.setValue("");
      destinationName.setValue("");
      immediateOrigin.setValue("");
      customerID.setValue("");
      bankRouting.setValue("");
      originatingDfi.setValue("");
      addendaFlag.setValue("");
      ftpAddress.setValue("");
      ftpUser.setValue("");
      ftpPassword.setValue("");
      ftpRemoteDir.setValue("");
      communicationProfile.setValue("");

      glidNumber = "";
      glidField.setValue(glidNumber);
      bankField.requestFocus();

      clearUDScreens();

      // A fresh array is used for the next account.
      eft = new EDynArray();

      setIDOnly(true);
   }

   /**
    * Working copy of one account's settings: slots 1 to 14 in screen order. It is created here
    * because inputValueChanged and loadBank use it before any account is loaded.
    */
   protected EDynArray eft = new EDynArray();
   /**
    * Set once in initContent; checked by displayData and checkCloudFlag.
    */
   private boolean isCloudEnabled;

   /**
    * The full record before a save or delete, passed to updateRecord as the prior state.
    */
   protected EDynArray eftOld;
   private static final String CLASS_NAME = EFTAccountSetup.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
