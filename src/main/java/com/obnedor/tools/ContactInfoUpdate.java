/*
 * Asks the user what to do with a phone number or email address changed on an order: change the
 * old value on the customer or contact record, add the new value to it, or use it for this order
 * only. shouldShowPane runs first, checking security keys and reading the record, and fills
 * alreadyInRec, which initContent then uses to decide whether the Change button appears. Add and
 * Change send the constructor values to the UPD.CONTACT.MEDIA.INFO subroutine, and every choice is
 * reported through the return value, which starts as Cancel.
 */
package com.obnedor.tools;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.sales.SOEHeader;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;

public class ContactInfoUpdate extends ContentPane implements MouseListener {

 private ArrayList<String> phoneList;

 private ArrayList<String> specialEmailList;

 /**
  * True when the old value is already on the record; it is set only by shouldShowPane, and while
  * it is false the Change button and its help line are left out.
  */
 private boolean alreadyInRec;

 private EButton addButton;

 private EButton oneTimeButton;

 private EButton updateButton;

 private ELabel questionLabel;

 //declared in constructor
 private String actionFor;
 private String field;
 private String id;
 private String newValue;
 private String oldValue;
 private String oid;

 public static final String PHONE_NUMBER_FIELD = "Phone Number";
 public static final String EMAIL_ADDRESS_FIELD = "Email Address";
 public static final String SHIP_TO_TYPE = "Ship To";
 public static final String SHIP_FROM_TYPE = "Ship From";
 public static final String CONTACT_TYPE = "Contact";
 public static final String CANCEL_OPTION = "Cancel";
 public static final String UPDATE_OPTION = "Update";
 public static final String ADD_OPTION = "Add";
 public static final String ONE_TIME_OPTION = "One_Time";

 public ContactInfoUpdate(String actionFor, String id, String field, String newValue, String oldValue, String oid) {
  this.actionFor = actionFor;
  this.field = field;
  this.id = id;
  this.newValue = newValue;
  this.oldValue = oldValue;
  if (field.equals(EMAIL_ADDRESS_FIELD)) {
   this.newValue = getEmailAddress(newValue);
   this.oldValue = getEmailAddress(oldValue);
  }
  this.oid = oid;
 }

 @Override
 public void actionPerformed(ActionEvent evt) {
  Object src = evt.getSource();
  // Add and Change both record their choice and call the subroutine before the window closes; One
  // Time Use closes without touching the record, and any other source just closes, leaving the
  // Cancel value set in initContent.
  if (src.equals(addButton)) {
   setReturnValue(ADD_OPTION);
   updateContactMediaInfo(ADD_OPTION);
  } else if (src.equals(oneTimeButton)) {
   setReturnValue(ONE_TIME_OPTION);
   closeWindow();
   return;
  } else if (src.equals(updateButton)) {
   setReturnValue(UPDATE_OPTION);
   updateContactMediaInfo(UPDATE_OPTION);
  }
  closeWindow();
 }

 @Override
 public void frameOpened(EclipseFrameEvent e) {
  super.frameOpened(e);
  EclipseFrame f = getParentFrame();
  Container real_frame = f.getActualContainer();
  // The actual container may be a frame, an internal frame or a dialog; each one is made
  // non-resizable, gets the default icon, and gets One Time Use as its default button, so pressing
  // Enter picks the option that leaves the record alone.
  if (real_frame instanceof JFrame) {
   ((JFrame) real_frame).setResizable(false);
   ((JFrame) real_frame).setIconImage(EclipseMainWindowFX.getDefaultIcon().getImage());
   ((JFrame) real_frame).getRootPane().setDefaultButton(oneTimeButton);
  } else if (real_frame instanceof JInternalFrame) {
   ((JInternalFrame) real_frame).setResizable(false);
   ((JInternalFrame) real_frame).setFrameIcon(EclipseMainWindowFX.getDefaultIcon());
   ((JInternalFrame) real_frame).getRootPane().setDefaultButton(oneTimeButton);
  } else if (real_frame instanceof JDialog) {
   ((JDialog) real_frame).setResizable(false);
   ((JDialog) real_frame).setIconImage(EclipseMainWindowFX.getDefaultIcon().getImage());
   ((JDialog) real_frame).getRootPane().setDefaultButton(oneTimeButton);
  }
  oneTimeButton.requestFocus();
 }

 private String getEmailAddress(String value) {
  EDynArray temp = new EDynArray(value);
  value = temp.raise(1).get(1, 1, 1).toString();
  String emailAddr = Tools.field(value, '<', 2);
  if (emailAddr.isEmpty()) {
   emailAddr = value;
  } else {
   emailAddr = Tools.field(emailAddr, '>', 1);
  }
  return emailAddr;
 }

 /**
  * Handle post-construction UI initialization work.
  */
 @Override
 public void initContent() {
  // Avoids a double space in the message when there is no old value.
  String charSpace = (!oldValue.isEmpty()) ? " " : "";

  ELabel line = new ELabel("messageLine", "You have changed the " + field + charSpace + oldValue + " for the " + actionFor + " on this order. Select one of the following:");
  updateButton = new EButton("Change", "Change " + oldValue + " in " + actionFor, 'C', this);
  addButton = new EButton("Add", "Add " + newValue + " to " + actionFor, 'A', this);
  oneTimeButton = new EButton("OneTimeUse", "One Time Use", 'O', this);

  questionLabel = new ELabel("questionLabel", ImageLoader.getImageIcon("dialog_question_circle_small1.gif"));
  questionLabel.addMouseListener(this);

  //Build the top panel.
  ContentPane topPanel = new ContentPane();
  topPanel.setLayout((new GridBagLayout()));
  GridBagConstraints gc = new GridBagConstraints();

  //Now we place the message line.
  gc = new GridBagConstraints();
  gc.gridx = 0;
  gc.gridy = 0;
  gc.gridheight = 1;
  gc.gridwidth = 1;
  gc.insets = new Insets(12, 35, 0, 35);
  gc.anchor = GridBagConstraints.WEST;
  topPanel.add(line, gc);

  //Next, we add the middlePanel with the buttons
  ContentPane middlePanel = new ContentPane();
  middlePanel.setLayout(new FlowLayout(FlowLayout.CENTER));

  // Change is offered only when there is an old value and it was found on the record, since
  // otherwise there is nothing to replace.
  if (!oldValue.isEmpty() && alreadyInRec) {
   middlePanel.add(updateButton);
  }
  middlePanel.add(addButton);
  middlePanel.add(oneTimeButton);

  //Next, we add the footer panel with the question icon.
  ContentPane bottomPanel = new ContentPane();
  bottomPanel.setLayout(new BorderLayout());
  bottomPanel.add(questionLabel, BorderLayout.LINE_END);

  //Now we can finally position the panels.
  setLayout(new BorderLayout(8, 8));
  setHelpID("updateContactInfo");
  setTitle("Update Information");
  add(topPanel, BorderLayout.NORTH);
  add(middlePanel, BorderLayout.CENTER);
  add(bottomPanel, BorderLayout.PAGE_END);

  // Default result, kept if the window is closed without pressing a button.
  setReturnValue(CANCEL_OPTION);
 }

 @Override
 public void mouseClicked(MouseEvent e) {
  Object src = e.getSource();
  if (src == questionLabel) {
   displayUpdateRoutineHelp(this, field, actionFor, oldValue, alreadyInRec);
  }
 }
 
 public static void displayUpdateRoutineHelp(ContentPane parent, String field, String actionFor, String oldValue, boolean alreadyInRec) {
  ApplicationThreadPool.submit(new Runnable() {
   @Override
   public void run() {
    String line1 = "";
    if (!oldValue.isEmpty() && alreadyInRec) {
     line1 = "Change in " + actionFor + ": Replace the specified " + field + " on the " + actionFor + " record with the new " + field + " entered.\u00fe";
    }
    String message = line1 + "Add to " + actionFor + ": Add the " + field + " to the " + actionFor + " record as a new option.\u00feOne Time Use: Do nothing with the " + actionFor + " record. " + field + " changed only for this order";
    EclipseOptionPane.showConfirmDialog("subroutine_help", parent, message, "Contact Information Help", EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
   }
  });
 }

 @Override
 public void mouseEntered(MouseEvent e) {
  //NOP.
 }

 @Override
 public void mouseExited(MouseEvent e) {
  //NOP.
 }

 @Override
 public void mousePressed(MouseEvent e) {
  //NOP.
 }

 @Override
 public void mouseReleased(MouseEvent e) {
  //NOP.
 }

 /**
  * Method to call the UPD.CONTACT.MEDIA.INFO subroutine
  * @param action
  */
 private void updateContactMediaInfo(String action) {
  // Fields 1 to 7 carry the action, record type, id, field name, new value, old value and oid, in
  // that order, in one dynamic array passed as argument 0; argument 1 comes back as error text.
  EDynArray passer = new EDynArray();
  passer.set(1, action);
  passer.set(2, actionFor);
  passer.set(3, id);
  passer.set(4, field);
  passer.set(5, newValue);
  passer.set(6, oldValue);
  passer.set(7, oid);
  EclipseSubroutine sub = new EclipseSubroutine("UPD.CONTACT.MEDIA.INFO", 2);
  try {
   sub.setArg(0, passer);
   sub.call();
   String error = sub.getArg(1);
   // A non-empty error is shown and logged; the new Exception only supplies a stack trace, since
   // the subroutine itself did not throw.
   if (!error.isEmpty()) {
    Exception ex = new Exception();
    String addlInfo = ErrorLogDialog.showDialog(this, error, CLASS_NAME, ex);
    LOGGER.error(error, ex, addlInfo);
   }
  } catch (Exception ex) {
   String msg = "Error encountered while calling UPD.CONTACT.MEDIA.INFO";
   String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
   LOGGER.error(msg, ex, addlInfo);
  }
 }

 /**
  * Decides whether this pane should be shown, depending on the
  * security keys and the data already on the record.
  * 
  * @return  (boolean)  True if the pane should be shown. False, if not. 
  */
 @Override
 public boolean shouldShowPane(ContentPane parent) {
  boolean status = true;

  // For a Contact, the contact key alone decides, because its result replaces the customer key
  // result.
  status = Authorization.checkKey("CUST.PH.EMAIL.OE.UPD");
  if (actionFor.equals(CONTACT_TYPE)) {
   status = Authorization.checkKey("CONTACT.PH.EMAIL.OE.UPD");
   // An id starting with '#' is rewritten with its second '#'-separated field, and this changed id
   // is the one later passed to the subroutine.
   if (id.indexOf('#') == 0) {
    id = Tools.field(id, "#", 2);
   }
  }

  if (!status) {
   return status;
  }

  // The pane is skipped when the new value is empty or is already on the record, since there would
  // be nothing to add.
  if (newValue.isEmpty()) {
   status = false;
  } else if (field.equals(PHONE_NUMBER_FIELD)) {
   EDynArray phones = null;
   phoneList = new ArrayList<String>();
   if (actionFor.equals(CONTACT_TYPE)) {
    phones = Tools.readRecord("CONTACT", id, 14);
   } else {
    phones = Tools.readRecord("CUSTOMER", id, 17);
   }
   if (phones != null) {
    int ct = phones.dcount(1);
    for (int i = 1; i <= ct; i++) {
     phoneList.add(Tools.trim(phones.get(1, i).toString(), '-'));
    }
   }
   // Phones are compared only after Tools.trim with '-' has been applied to the record entries and
   // to the old and new values.
   alreadyInRec = phoneList.contains(Tools.trim(oldValue, '-'));
   if (phoneList.contains(Tools.trim(newValue, '-'))) {
    status = false;
   }
  } else if (field.equals(EMAIL_ADDRESS_FIELD)) {
   specialEmailList = new ArrayList<String>();
   EDynArray emails = null;
   if (actionFor.equals(CONTACT_TYPE)) {
    emails = Tools.readRecord("CONTACT", id, 11);
   } else {
    emails = Tools.readRecord("CUSTOMER", id, 115);
   }
   if (emails != null) {
    int ct = emails.dcount(1);
    for (int i = 1; i <= ct; i++) {
     specialEmailList.add(emails.get(1, i).toString().toUpperCase());
    }
   }
   // This check runs before the SEND@ keywords and the auto marker are appended, so those words
   // count only against the new value, and entering one of them also hides the pane.
   alreadyInRec = specialEmailList.contains(oldValue.toUpperCase());
   specialEmailList.add("** AUTO **");
   specialEmailList.add("SEND@CONTACT");
   specialEmailList.add("SEND@CUSTOMER");
   specialEmailList.add("SEND@WRITER");
   specialEmailList.add("SEND@OUTSIDE");
   specialEmailList.add("SEND@INSIDE");
   specialEmailList.add("SEND@CREDIT");
   if (specialEmailList.contains(newValue.toUpperCase())) {
    status = false;
   }
  }
  return status;
 }

 /**
  * Error dialogs and the logger both report under the SOEHeader class name.
  */
 private static final String CLASS_NAME = SOEHeader.class.getName();
 private static final Logger LOGGER = Logger.getLogger(ContactInfoUpdate.CLASS_NAME);
} // end of class ContactInfoUpdate
