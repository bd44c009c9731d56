package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePrintJob;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.messaging.MessageDispatcher;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * Base of the tracker entry windows (call trackers and service trackers): holds the tracker's
 * TrackingLog and the panels common to both, and performs the actions both offer on the tracker
 * (close, copy, print, fax, email, hours, assignment, problem statement, contacts, notes...),
 * each through its own dialog. Subclasses listen to their tabs (ChangeListener) and get the forward
 * panel's next and final action users as property changes.
 */
public abstract class TrackerEntry extends ContentPane implements ChangeListener, PropertyChangeListener
{
  /** The kinds of tracker an entry window edits. */
  public enum TrackerType
  {
    CALL_TRACKER,
    SERVICE_TRACKER
  }

  /** Guards the due date label, which message listeners refresh from other threads. */
  public static final Object DUE_DATE_LOCK = new Object();

  /** The tracker being edited. */
  protected TrackingLog tracking_log;
  /** The tracker id the window was opened with, or null when opened with a log. */
  protected String tracking_id;
  /** When the window was opened (ms). */
  protected long open_time;
  /** The tabs of the window. */
  protected com.obnedor.TitledTabbedPane tabs;
  /** The comments (appends) panel. */
  protected CallTrackingCommentPanel comment_panel;
  /** The forward (follow-up) list panel. */
  protected CallTrackingFollowupPanel forward_panel;
  /** Next action by. */
  protected InputField next_action_field;
  /** Final action by. */
  protected InputField final_action_field;
  /** When to show the problem statement on its own: "A" always, "S" when set, "U" on update. */
  protected String auto_display_problem = "";
  /** The user's edit level for trackers of this kind. */
  protected int edit_level;
  /** True while the tracker is being closed. */
  protected boolean close_tracker;
  /** True once the tracker was closed in this window. */
  protected boolean just_closed;
  /** Shows the tracker's due date on the dates panel. */
  protected JLabel due_date_label = new JLabel("");
  /** Page format for printing. */
  protected PageFormat page_format;
  /** The user's position in the forward list when the window opened. */
  protected int old_followup_position;
  /** True when the user is prompted for hours worked. */
  protected boolean prompt_tracking_hours;
  /** What the window returns ("SAVED" once filed). */
  protected String ret_val = "";
  /** The id of the record (a schedule, say) that opened the tracker. */
  protected String caller_id = "";

  // Field numbers of the tracking log used here
  private static final int OPENED_BY = 1;
  private static final int NEXT_ACTION_BY = TrackingLog.NEXT_ACTION_BY;
  private static final int FINAL_ACTION_BY = TrackingLog.FINAL_ACTION_BY;
  private static final int EXPECTED_DATE = TrackingLog.EXPECTED_DATE;
  private static final int NOTES = TrackingLog.RELEASE_NOTES;
  private static final int EXTERNAL_CONTACTS = TrackingLog.CONTACT_LIST;

  /**
   * Sets the id of the record that opened this tracker.
   * @param caller_id the caller's id
   */
  public void setCallerID(String caller_id)
  {
    this.caller_id = caller_id;
  }

  public int getEditLevel()
  {
    return edit_level;
  }

  public PageFormat getPageFormat()
  {
    return page_format;
  }

  /**
   * Shows the next action user of the log in the next action field.
   */
  public void updateNextActionField()
  {
    if (tracking_log == null || next_action_field == null) return;
    next_action_field.setValue(tracking_log.getField(NEXT_ACTION_BY).toString());
    if (final_action_field != null)
      final_action_field.setValue(tracking_log.getField(FINAL_ACTION_BY).toString());
  }

  /**
   * Shows the next and final action users the forward panel reports ("nextActionBy",
   * "finalActionBy") in their fields.
   */
  public void propertyChange(PropertyChangeEvent evt)
  {
    String value = evt.getNewValue() == null ? "" : evt.getNewValue().toString();
    if ("nextActionBy".equals(evt.getPropertyName()) && next_action_field != null)
      next_action_field.setValue(value);
    else if ("finalActionBy".equals(evt.getPropertyName()) && final_action_field != null)
      final_action_field.setValue(value);
  }

  /**
   * Shows the tracker's expected date in the due date label.
   */
  public void setDueDateLabel()
  {
    if (tracking_log == null) return;
    String due = tracking_log.getField(EXPECTED_DATE).toString();
    if (due.isEmpty())
      due_date_label.setText("");
    else
      due_date_label.setText("Due " + ToolsDateTime.convertEclipseDate(due));
  }

  /**
   * Releases the tracker's locks; when the user only viewed it, tells the other windows so.
   * @param was_viewed true when the tracker was viewed (or saved) in this window
   */
  protected void releaseLock(boolean was_viewed)
  {
    tracking_log.releaseLocks();
    tracking_log.removeSoftLock();
    if (was_viewed) {
      MessageDispatcher.sendClientNotification(EclipseSession.getUserID(), MessageDispatcher.TRACKER_VIEWED, tracking_log.getID());
    }
  }

  /**
   * Tells the users on the forward list that the tracker was saved.
   */
  protected void sendSaveMessage()
  {
    EDynArray users = tracking_log.getField(TrackingLog.FOLLOWUP_BY);
    MessageDispatcher.sendClientNotification(users, MessageDispatcher.TRACKER_SAVED, tracking_log.getID());
  }

  /**
   * Closes the tracker (asking for the close comment) and closes the window once it is closed.
   */
  protected void closeTracker(ContentPane parent)
  {
    close_tracker = true;
    tracking_log.close(parent);
    close_tracker = false;
    if ("OK".equals(tracking_log.getCloseResult())) {
      just_closed = true;
      closeWindow();
    }
  }

  /**
   * Copies the tracker into a new one.
   */
  protected void copyTracker(TrackerType trackerType)
  {
    EclipseWindowController.showDialog(this, new CallTrackingCopy(tracking_log, trackerType), true);
  }

  /**
   * Prints the tracker's comments.
   */
  protected void printTracker()
  {
    EclipsePrintJob job = new EclipsePrintJob();
    job.print(tracking_log.getPrintableComment(false, 0, true), page_format);
  }

  /**
   * Sends the tracker's comments to a fax printer.
   */
  protected void faxTracker()
  {
    EclipsePrintJob job = new EclipsePrintJob();
    job.print(tracking_log.getFaxData(0, true), page_format);
  }

  /**
   * E-mails the tracker.
   * @param type the entity type of the tracker
   */
  protected void emailTracker(char type)
  {
    EclipseWindowController.showDialog(this, new CallTrackingEmailDialog(tracking_log, String.valueOf(type)), true);
  }

  /**
   * Edits the tracker's notes.
   */
  protected void editNotes()
  {
    TextAreaDialog dialog = new TextAreaDialog("notes", "Notes", 20, 70, tracking_log.isViewOnly(), true, true);
    dialog.setID(tracking_log.getField(NOTES).toString());
    String s = EclipseWindowController.showDialog(this, dialog, true);
    if ("OK".equals(s))
      tracking_log.setField(NOTES, dialog.getID());
  }

  /**
   * Edits the hours the user worked on the tracker.
   * @param hours hours to suggest (0.05 for a viewing)
   * @param show_always true to show the dialog even when the user is not prompted for hours
   */
  protected void editDetailHours(double hours, boolean show_always)
  {
    editDetailHours(hours, show_always, false);
  }

  /**
   * Edits the hours the user worked on the tracker.
   * @param hours hours to suggest (0.05 for a viewing)
   * @param show_always true to show the dialog even when the user is not prompted for hours
   * @param closing true when the window is closing
   */
  protected void editDetailHours(double hours, boolean show_always, boolean closing)
  {
    if (tracking_log.isViewOnly() && !show_always) return;
    if (!show_always && !prompt_tracking_hours) return;
    String lapse = Tools.format(hours);
    CallTrackingDetailHours dialog = new CallTrackingDetailHours(tracking_log, EclipseSession.getUserID(), lapse, "", tracking_log.isViewOnly());
    EclipseWindowController.showDialog(this, dialog, true);
  }

  protected void editSummaryHours()
  {
    EclipseWindowController.showDialog(this, new CallTrackingSummaryHours(tracking_log), true);
  }

  protected void viewStopWatch()
  {
    EclipseWindowController.createWindow(this, new CallTrackingStopWatch(tracking_log.getID()));
  }

  protected void editQuoteDetails()
  {
    EclipseWindowController.showDialog(this, new CallTrackingQuoteDetails(tracking_log, tracking_log.isViewOnly()), true);
  }

  protected void editAssignment(TrackerType trackerType)
  {
    EclipseWindowController.showDialog(this, new CallTrackingAssign(tracking_log, trackerType), true);
  }

  protected void createBid()
  {
    EclipseWindowController.showDialog(this, new CallTrackingBid(tracking_log, true), true);
  }

  protected void editProblem(ContentPane parent)
  {
    EclipseWindowController.showDialog(parent, new CallTrackingProblem(tracking_log), true);
  }

  protected void editContacts(ContentPane parent)
  {
    EclipseWindowController.showDialog(parent, new CallTrackingContacts(tracking_log), true);
  }

  protected void editFollowupList()
  {
    EclipseWindowController.showDialog(this, new CallTrackingFollowup(tracking_log), true);
    if (forward_panel != null) forward_panel.setTrackingLog(tracking_log);
  }

  protected void viewHoursEstimation(TrackerType trackerType)
  {
    EclipseWindowController.showDialog(this,
      new CallTrackingHoursEstimation(tracking_log, tracking_log.isViewOnly(), EclipseSession.getUserID(), trackerType), true);
  }

  /**
   * Shows who opened the tracker and when.
   */
  protected void showOpenedBy(ContentPane parent)
  {
    EDynArray opened = tracking_log.getDateTimeOpened();
    EclipseOptionPane.showMessageDialog(parent, "Opened by " + tracking_log.getField(OPENED_BY) + " on "
      + ToolsDateTime.convertEclipseDate(opened.toString(1)), "Opened By");
  }

  /**
   * Shows the external contacts of the tracker's entity.
   */
  protected void displayExternalContact()
  {
    EclipseWindowController.showDialog(this, new CallTrackingContacts(tracking_log), true);
  }

  /**
   * Puts the contact in the tracker's external contact list when it is not there yet.
   * @param contact_id the contact id
   */
  protected void updateContactExternalList(String contact_id)
  {
    if (contact_id == null || contact_id.isEmpty() || tracking_log.isViewOnly()) return;
    EDynArray contacts = tracking_log.getField(EXTERNAL_CONTACTS);
    if (Tools.locate(contact_id, contacts, 1, 0) < 1) {
      int pos = contacts.dcount(1) + 1;
      tracking_log.setField(EXTERNAL_CONTACTS, pos, contact_id);
    }
  }

  /**
   * Makes the current append the tracker's solution.
   */
  protected void makeSolution()
  {
    if (comment_panel == null || tracking_log.isViewOnly()) return;
    int append = comment_panel.getCurrentAppendNumber();
    if (append < 1) {
      EclipseOptionPane.showErrorMessage("No_Append", this, "Select an append first.");
      return;
    }
    tracking_log.setField(TrackingLog.SOLUTION, tracking_log.getField(TrackingLog.APPEND_COMMENTS, append).toString());
    comment_panel.displayInformation();
  }

  /**
   * The dialog that records who marked a tracker as a non-issue, and when.
   */
  public static class NonIssuePanel extends ContentPane implements ActionListener
  {
    private final InputField user_field;
    private final InputField date_field;
    private String return_value = "CANCEL";

    /**
     * @param user the user who marked it, or ""
     * @param date the date it was marked, or ""
     */
    public NonIssuePanel(String user, String date)
    {
      user_field = new InputField("nonIssueUser", null, 20, true);
      user_field.setValue(user);
      date_field = new InputField("nonIssueDate", null, 10, true);
      date_field.setValue(date.isEmpty() && !user.isEmpty() ? ToolsDateTime.getHostDate() : date);
    }

    public void initContent()
    {
      setLayout(new BorderLayout());
      InputPanel ip = new InputPanel();
      ip.add(new JLabel("Marked By"), user_field);
      ip.add(new JLabel("Date"), date_field);
      add(ip, BorderLayout.CENTER);
      JPanel buttons = new JPanel();
      com.obnedor.EButton ok = new com.obnedor.EButton("ok", "OK");
      com.obnedor.EButton cancel = new com.obnedor.EButton("cancel", "Cancel");
      ok.addActionListener(this);
      cancel.addActionListener(this);
      buttons.add(ok);
      buttons.add(cancel);
      add(buttons, BorderLayout.SOUTH);
    }

    public String getTitle()
    {
      return "Non-Issue";
    }

    public String getReturnValue()
    {
      return return_value;
    }

    public void actionPerformed(ActionEvent evt)
    {
      if ("OK".equals(evt.getActionCommand())) return_value = "OK";
      closeWindow();
    }

    public String getUser()
    {
      return user_field.getID();
    }

    public String getDate()
    {
      String user = getUser();
      if (user.isEmpty()) return "";
      String date = date_field.getID();
      return date.isEmpty() ? ToolsDateTime.getHostDate() : date;
    }
  }
}
