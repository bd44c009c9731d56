/*
 * Closes out one scheduler event by recording a completion note against an entity. initContent
 * builds an entity input, a note area and Close, Active and Cancel buttons, and Close and Active
 * stay disabled until an entity is entered. Either of them passes the event, its ID, the user,
 * note, entity and time zone to the V2.SCHED.CLOSE.TRACKER subroutine and closes the window, and
 * Active then opens the returned call-tracking entry. Cancel closes with the return value
 * "closed".
 */
package com.obnedor.scheduler;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.files.SchedulerEvent;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ScheduleCloseNotes extends ContentPane implements InputChangeListener {
  /**
   * The event being completed, and the time zone handed to the subroutine.
   */
  private SchedulerEvent schedRec;
  private String timeZone;

  private InputField entityInput;

  private TextAreaInput note;

  protected EButton closeButton;
  protected EButton activeButton;
  protected EButton cancelButton;

  private static final Logger LOGGER = Logger.getLogger(ScheduleCloseNotes.class);

  public ScheduleCloseNotes(SchedulerEvent schedRec, String timeZone) {
    super("Schedule Complete Notes");
    this.schedRec = schedRec;
    this.timeZone = timeZone;
  }

  @Override
  public void initContent() {
    // Entity input, checked by its Validation; the listener re-evaluates button enabling on each
    // change.
    entityInput = new InputField("entityInput", new Validation("S:VERF.ENT.ID", "TENTITY;X;1;1"), 20, true);
    entityInput.addInputChangeListener(this);
    
    note = new TextAreaInput("Description", 3, 64);
    note.addInputChangeListener(this);

    InputPanel inputPanel = new InputPanel();
    inputPanel.add("Entity", 'E', entityInput);

    JPanel notePanel = new JPanel(new BorderLayout());
    notePanel.setBorder(BorderFactory.createTitledBorder("Complete Note"));
    notePanel.add(note);

    // Both completion buttons start disabled; inputValueChanged enables them once the entity input
    // has a value.
    closeButton = new EButton("close", "Close", 'O', this);
    closeButton.setEnabled(false);
    activeButton = new EButton("active", "Active", 'A', this);
    activeButton.setEnabled(false);
    cancelButton = new EButton("cancel", "Cancel", 'C', this);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    // FlowLayout ignores the BorderLayout constraints, so the buttons sit centred in add order:
    // Close, Active, Cancel.
    buttonPanel.add(closeButton, BorderLayout.EAST);
    buttonPanel.add(activeButton, BorderLayout.CENTER);
    buttonPanel.add(cancelButton, BorderLayout.WEST);

    setLayout(new BorderLayout(0, 3));
    add(inputPanel, BorderLayout.NORTH);
    add(notePanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
  }

  @Override
  public boolean hasExternalMenus() {
    return false;
  }

  protected void doCreateTracker(boolean active) {
    // The entity is checked again here even though the buttons are disabled without one.
    if (entityInput.getID().equals("")) {
      EclipseOptionPane.showErrorMessage("errorMsg", this, "Entity required.");
      return;
    }
    
    try {
      // Call subroutine to update schedule tracker
      EclipseSubroutine subr = new EclipseSubroutine("V2.SCHED.CLOSE.TRACKER", 9);

      subr.setArg(0, schedRec);  
      subr.setArg(1, schedRec.getID());  
      subr.setArg(2, active);
      subr.setArg(3, EclipseSession.getUserID());
      subr.setArg(4, note.getID());
      subr.setArg(5, entityInput.getID());
      subr.setArg(6, timeZone);
      
      // Call
      subr.call();
      String tracker = subr.getArg(7);

      // Reports "completed" to the opener and closes the window before any tracker entry is
      // opened.
      setReturnValue("completed");
      closeWindow();

      // Only Active with a non-empty tracker opens that entry; Close just finishes.
      if (active && !tracker.equals("")) {
        CallTrackingEntry entry = new CallTrackingEntry(tracker);
        EclipseMainWindow.showDialog(this, entry, false);
      }
    } catch (Exception e) {
      // Failures are only logged; if the subroutine call throws, no return value is set and the
      // window stays open.
      LOGGER.error("Failed to complete call to subroutine V2.SCHED.CLOSE.TRACKER", e);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource().equals(closeButton)) {
      // close
      doCreateTracker(false);
      
    } else if (e.getSource().equals(activeButton)) {
      // active
      doCreateTracker(true);
      
    } else if (e.getSource().equals(cancelButton)) {
      // cancel
      setReturnValue("closed");
      closeWindow();
    }
  }

  @Override
  public void inputValueChanged(InputChangeEvent e) {
    // Also runs on note changes; both buttons simply follow whether the entity is non-empty.
    closeButton.setEnabled(!entityInput.getID().equals(""));
    activeButton.setEnabled(!entityInput.getID().equals(""));
  }
}
