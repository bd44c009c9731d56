/*
 * Provides a Swing pane for viewing and editing the sales opportunity attached to one job or bid.
 * initContent builds the menus and inputs, then loads the record from the OPPORTUNITY.GET.DATA
 * subroutine into origOppData and the fields, and lays out the panel. Save, and the save prompt on
 * close, rebuild the record from the fields with buildOppData and compare it with origOppData.
 * Only a differing record that passes the required-field checks is sent to
 * OPPORTUNITY.UPDATE.DATA. The changed flag, set by every input listener, decides whether closing
 * asks to save.
 */
package com.obnedor.orderentry.opportunity;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;

/**
 * Pane registers itself as the menu action listener and as the input change listener of every
 * field, so both menu commands and edits come back to this object.
 */
public class OpportunityMaintenance extends ContentPane implements
    ActionListener {

  private EclipseLabel nameLabel;
  private BranchInputField salesBranchField;
  private NumberInput amountField;
  private InputField winConfidenceField;
  private DateInput dueDateField;
  private InputField sourceField;
  private InputField stageField;
  private InputField followUpUserField;
  private DateInput followUpDateField;
  private InputField statusField;
  private InputField lostReasonField;
  private TextAreaInput noteText;
  private EclipseLabel oppIDLabel;
  private EMenu[] menus;
  private EclipseStatusBar statusBar;


  /**
   * Job or bid number the pane was opened for, passed to the load subroutine together with type.
   */
  private String id;
  /**
   * Compared against "JOB" and "BID" in getOppData to fill an empty jobID or bidID with id.
   */
  private String type;
  /**
   * Empty while the opportunity has not been saved yet, which selects OPT_NEW instead of OPT_SAVE
   * and shows "New" in the status bar.
   */
  private String oppID;
  /**
   * Starts empty so initContent's isEmpty check still works when getOppData returns before
   * assigning it.
   */
  private String jobID = "";
  private String bidID = "";
  private String trackerID = "";
  /**
   * Last record read from or written by the subroutines; Save compares against it to skip
   * unchanged data.
   */
  private EDynArray origOppData;
  /**
   * Set by inputValueChanged and read by windowCloseAllowed to decide whether to prompt for a
   * save.
   */
  private boolean changed;

  /**
   * Option codes passed as argument 0 of OPPORTUNITY.UPDATE.DATA.
   */
  private static final int OPT_NEW = 1;
  private static final int OPT_SAVE = 2;
  @SuppressWarnings("unused")
  private static final int OPT_UPDATE = 3;
  private static final int OPT_DELETE = 5;

  /**
   * Attribute positions in the opportunity EDynArray record, shared by getOppData and
   * buildOppData.
   */
  private static final int OPP_AMOUNT = 1;
  private static final int OPP_CONFIDENCE = 2;
  private static final int OPP_DUE_DATE = 3;
  private static final int OPP_SOURCE = 4;
  private static final int OPP_STAGE = 5;
  private static final int OPP_STATUS = 6;
  private static final int OPP_REASON = 7;
  private static final int OPP_NOTES = 8;
  @SuppressWarnings("unused")
  private static final int OPP_CREATED_BY = 9;
  @SuppressWarnings("unused")
  private static final int OPP_CREATED_DT = 10;
  private static final int OPP_SALES_BRANCH = 11;
  private static final int OPP_ID = 12;
  private static final int OPP_BID_ID = 13;
  private static final int OPP_JOB_ID = 14;
  /**
   * Multivalued attribute: value 1 is trackerID, value 2 the follow-up user and value 3 the
   * follow-up date.
   */
  private static final int OPP_TRACKER = 15;

  public OpportunityMaintenance(String id, String type) {
    super("Sales Opportunity Maintenance");
    this.id=id;
    this.type=type;
    // Users without the SALES.OPPORTUNITY key get the inherited view_only flag, which governs the
    // components registered by addViewOnlyComponent.
    if (!Authorization.checkKey("SALES.OPPORTUNITY"))
      view_only = true;
    origOppData = new EDynArray();
    changed = false;
  }

  /**
   * Order matters: setInputs must create the fields before getOppData writes into them, and
   * getOppData must run before the label and status bar read jobID and oppID.
   */
  public void initContent() {

    createMenus();
    InputPanel mainPanel = new InputPanel();

    // create all of the input controls
    setInputs();

    getOppData(id);

    // add all of the data controls and labels to the panel.

    String name = "";
    // jobID decides the label, for example a pane opened with type "JOB" and an empty job
    // attribute gets jobID = id and shows "Job#".
    if (!jobID.isEmpty())
      name = "Job#";
    else name = "Bid#";
    nameLabel = new EclipseLabel("");
    nameLabel.setText(id);

    mainPanel.add(name, nameLabel);
    mainPanel.addSeparator();
    mainPanel.add("Sales Branch", salesBranchField);
    mainPanel.add("Amount", amountField);
    mainPanel.add("Win Confidence", winConfidenceField);
    mainPanel.add("Due Date", dueDateField);
    mainPanel.add("Source", sourceField);
    mainPanel.add("Stage", stageField);
    mainPanel.add("Follow Up User", followUpUserField);
    mainPanel.add("Follow Up Date", followUpDateField);
    mainPanel.add("Award Status", statusField);
    mainPanel.add("Lost Reason", lostReasonField);

    // set the layout of the pane
    setLayout(new BorderLayout(5, 5));
    setPreferredSize(new Dimension(400, 400));
    add(mainPanel, BorderLayout.NORTH);
    // BorderLayout gives the center region the space left after the north panel, so the notes area
    // grows with the window.
    add(noteText, BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
  }

  /**
   * Builds each control with its validation, then registers the required-field messages, the
   * change listener and the view-only handling for it.
   */
  private void setInputs() {
    // create all of the input controls

    salesBranchField = new BranchInputField("SalesBranch", 15, false, false, true);
    salesBranchField.setAsInitialIDField(true);

    amountField = new NumberInput("Amount", 2, 2, true);

    winConfidenceField = new InputField("WinConfidence", new ControlValidation("OPPORTUNITY.WIN.VALUES"), 25, true);

    dueDateField = new DateInput("DueDate");

    sourceField = new InputField("Source", new ControlValidation("OPPORTUNITY.SOURCES"), 25, true);

    stageField = new InputField("Stage", new ControlValidation("OPPORTUNITY.STAGES"), 25, true);

    followUpUserField = new InputField("FollowUpUser", new Validation("INITIALS", "MCU"), -1, true);
    followUpDateField = new DateInput("FollowUpDate");

    statusField = new InputField("AwardStatus", new Validation("D:,Won,Lost", ""), 6, true);

    lostReasonField = new InputField("LostReasons", new ControlValidation("OPPORTUNITY.LOST.REASONS"), 25, true);

    noteText = new TextAreaInput("Notes", 3, 50);
    noteText.setBorder(BorderFactory.createTitledBorder("Notes"));

    // add the required fields
    addRequiredField(salesBranchField, "Sales Branch is a Required Field");
    addRequiredField(amountField, "Amount is a Required Field");
    addRequiredField(winConfidenceField, "Win Confidence is a Required Field");
    addRequiredField(dueDateField, "Due Date is a Required Field");
    addRequiredField(sourceField, "Source is a Required Field");

    // add all the listeners
    salesBranchField.addInputChangeListener(this);
    amountField.addInputChangeListener(this);
    winConfidenceField.addInputChangeListener(this);
    dueDateField.addInputChangeListener(this);
    sourceField.addInputChangeListener(this);
    stageField.addInputChangeListener(this);
    followUpUserField.addInputChangeListener(this);
    followUpDateField.addInputChangeListener(this);
    statusField.addInputChangeListener(this);
    lostReasonField.addInputChangeListener(this);
    noteText.addInputChangeListener(this);

    // set up all of the view only stuff
    addViewOnlyComponent(salesBranchField);
    addViewOnlyComponent(amountField);
    addViewOnlyComponent(winConfidenceField);
    addViewOnlyComponent(dueDateField);
    addViewOnlyComponent(sourceField);
    addViewOnlyComponent(stageField);
    addViewOnlyComponent(followUpUserField);
    addViewOnlyComponent(followUpDateField);
    addViewOnlyComponent(statusField);
    addViewOnlyComponent(lostReasonField);
    addViewOnlyComponent(noteText);
  }



  /**
   * One File menu with Save, Log, Delete and Exit, each dispatched by its command string in
   * actionPerformed.
   */
  protected void createMenus() {
    menus = new EMenu[1];
    menus[0] = new EMenu("File", 'F');
    menus[0].setParentPane(this);
    menus[0].addItem("Save", (int) 'S', (int) 'S', this);
    if ("".equals(oppID)) {
      menus[0].addItem("Log", (int) 'L', (int) 'L', this);
      menus[0].addItem("Delete", (int) 'D', (int) 'D', this);
    } else {
      menus[0].addItem("Log", (int) 'L', (int) 'L', this, true, true);
      menus[0].addItem("Delete", (int) 'D', (int) 'D', this, true, true);
    }
    menus[0].addSeparator();

    menus[0].addExitItem(this);
  }

  public boolean hasExternalMenus() {
    return true;
  }

  public Component[] getExternalMenus() {
    return menus;
  }

  /**
   * Runs after getOppData, so oppID is already loaded; an empty oppID shows "New", otherwise the
   * ID itself.
   */
  private EclipseStatusBar createStatusBar() {
    // status bar panel
    oppIDLabel = new EclipseLabel("");
    String displayID = "";
    if ("".equals(oppID))
      displayID = "New";
    else
      displayID = oppID;
    oppIDLabel.setText(displayID);

    statusBar = new EclipseStatusBar();
    statusBar.add("Opportunity ID: ", oppIDLabel, 1.0);

    return statusBar;
  }

  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();
    // Saves only when the rebuilt record differs from origOppData and the required fields pass;
    // otherwise nothing is sent.
    if (cmd.equals("Save")) {
      EDynArray updOppData = buildOppData();
      if (!origOppData.equals(updOppData)) {
        if (checkRequiredFields()) {
          int opt;
          // An empty oppID means no stored opportunity yet, so OPT_NEW is used; any other value
          // updates with OPT_SAVE.
          if ("".equals(oppID))
            opt = OPT_NEW;
          else
            opt = OPT_SAVE;
          saveOppData(opt, updOppData);
        }
      }
    } else if (cmd.equals("Log")) {
      MaintenanceLog maint_log = new MaintenanceLog("OPPORTUNITY", oppID,
          oppID);
      EclipseWindowController.createWindow(this, maint_log);
    } else if (cmd.equals("Delete")) {
      checkDelete();

    } else if (cmd.equals("Exit")) {
      closeWindow();
    }
  }

  /**
   * Returns true at once when nothing changed. On Yes it tries to save, on No it closes without
   * saving, and on Cancel it keeps the window open.
   */
  public boolean windowCloseAllowed() {
    boolean closeOk = true;
    if (changed) {
      int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
      if (ans == EclipseOptionPane.YES_OPTION) {
        EDynArray updOppData = buildOppData();
        // A Yes answer with an unchanged record closes without calling the subroutine.
        if (!origOppData.equals(updOppData)) {
          // If the save itself fails after the required fields pass, closeOk becomes false and the
          // window stays open.
          if (checkRequiredFields()) {
            int opt;
            if ("".equals(oppID))
              opt = OPT_NEW;
            else
              opt = OPT_SAVE;
            closeOk = saveOppData(opt, updOppData);
          } else
            closeOk = false;
        }
      } else if (ans == EclipseOptionPane.CANCEL_OPTION)
        closeOk = false;
    }
    return closeOk;
  }

  public void inputValueChanged(InputChangeEvent evt) {
    changed = true;
  }

  /**
   * Returns false when the record loaded and true when the subroutine reported an error or threw;
   * initContent does not check the result.
   */
  protected boolean getOppData(String id) {

      EclipseSubroutine subr = null;

      try {
        String errorMsg;

        // Argument 0 is the job or bid number, 1 the type, 2 returns the record and 3 returns an
        // error message, empty on success.
        subr = new EclipseSubroutine("OPPORTUNITY.GET.DATA", 6, true);
        subr.setArg(0, id);
        subr.setArg(1, type);
        subr.call();
        errorMsg = subr.getArg(3).toString();
        // On an error message the fields stay unset and origOppData keeps its empty initial value.
        if (!errorMsg.isEmpty()) {
          EclipseOptionPane.showErrorMessage("invalid_ID", this, errorMsg);
          return true;
        }
        origOppData = new EDynArray(subr.getArg(2));
        amountField.setID(origOppData.get(OPP_AMOUNT).toString());
        winConfidenceField.setValue(origOppData.get(OPP_CONFIDENCE).toString());
        dueDateField.setID(origOppData.get(OPP_DUE_DATE).toString());
        sourceField.setValue(origOppData.get(OPP_SOURCE).toString());
        trackerID = origOppData.get(OPP_TRACKER, 1).toString();
        followUpUserField.setValue(origOppData.get(OPP_TRACKER, 2).toString());
        followUpDateField.setID(origOppData.get(OPP_TRACKER, 3).toString());
        stageField.setValue(origOppData.get(OPP_STAGE).toString());
        statusField.setValue(origOppData.get(OPP_STATUS).toString());
        lostReasonField.setValue(origOppData.get(OPP_REASON).toString());
        salesBranchField.setValue(origOppData.get(OPP_SALES_BRANCH).toString());
        // Character 253 separates lines in the stored notes and is turned into newlines for the
        // text area.
        noteText.setDisplayString(origOppData.get(OPP_NOTES).toString()
            .replace((char) 253, '\n'));
        oppID = origOppData.get(OPP_ID).toString();
        bidID = origOppData.get(OPP_BID_ID).toString();
        jobID = origOppData.get(OPP_JOB_ID).toString();
        // When the record has no job or bid link yet, the ID the pane was opened with fills it, so
        // buildOppData writes the link on the next save.
        if ("JOB".equals(type) && "".equals(jobID))
          jobID = id;
        if ("BID".equals(type) && "".equals(bidID))
          bidID = id;
        return false;
      } catch (Exception ex) {
        String msg = "Unable to read Opportunity data.";
        String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
        LOGGER.error(msg, ex, addlInfo);
      }
      return true;

  }

  /**
   * Returns true only when the subroutine ran without an error message.
   */
  protected boolean saveOppData(int option, EDynArray updOppData) {

      EclipseSubroutine subr = null;

      try {
        String errorMsg;
        // Argument 1 carries oppID in and back, and argument 2 carries the record in and the
        // stored version back.
        subr = new EclipseSubroutine("OPPORTUNITY.UPDATE.DATA", 4, true);
        subr.setArg(0, option);
        subr.setArg(1, oppID);
        subr.setArg(2, updOppData);
        subr.call();
        errorMsg = subr.getArg(3).toString();
        if (!errorMsg.isEmpty()) {
          EclipseOptionPane.showErrorMessage("update_error", this, errorMsg);
          return false;
        }
        // Taking oppID from the subroutine gives a newly created opportunity its ID, so the next
        // Save uses OPT_SAVE.
        oppID = subr.getArg(1).toString();
        // Replacing origOppData with the stored record means a Save with no further edits sends
        // nothing.
        origOppData = new EDynArray(subr.getArg(2));
        return true;
      } catch (Exception ex) {
        String msg = "Unable to update Opportunity data.";
        String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
        LOGGER.error(msg, ex, addlInfo);
      }
      return false;

  }

  /**
   * Starts from origOppData so attributes the pane does not edit, such as OPP_ID and the creation
   * fields, keep their loaded values in the comparison.
   */
  protected EDynArray buildOppData() {
    EDynArray data = new EDynArray(origOppData);
    data.set(OPP_AMOUNT, amountField.getID());
    data.set(OPP_CONFIDENCE, winConfidenceField.getID());
    data.set(OPP_DUE_DATE, dueDateField.getID());
    data.set(OPP_SOURCE, sourceField.getID());
    data.set(OPP_STAGE, stageField.getID());
    data.set(OPP_STATUS, statusField.getID());
    data.set(OPP_REASON, lostReasonField.getID());
    data.set(OPP_NOTES, noteText.getID().toString());
    data.set(OPP_SALES_BRANCH, salesBranchField.getID());
    data.set(OPP_JOB_ID, jobID);
    data.set(OPP_BID_ID, bidID);
    // trackerID is written back unchanged so that only the follow-up user and date in this
    // attribute reflect edits.
    data.set(OPP_TRACKER, 1, trackerID);
    data.set(OPP_TRACKER, 2, followUpUserField.getID());
    data.set(OPP_TRACKER, 3, followUpDateField.getID());
    return data;
  }

  /**
   * Deletes only after a Yes answer; No and Cancel leave the opportunity and the window as they
   * are.
   */
  protected void checkDelete() {
    int opt = 1;
    opt = EclipseOptionPane.showConfirmDialog("deleteOpportunity", this,
    "Are you sure you want to Delete this Opportunity?", getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION);
    if (opt == EclipseOptionPane.YES_OPTION) {
      // Delete sends option code 5 with no record, then empties oppID before the window closes.
      saveOppData(OPT_DELETE, null);
      oppID = "";
      closeWindow();
    }

   }

  /**
   * CLASS_NAME identifies this class in the error dialogs and names the logger used by the load
   * and save handlers.
   */
  private static final String CLASS_NAME = OpportunityMaintenance.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
