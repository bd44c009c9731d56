/*
 * Edits the advanced demand forecasting parameters held in one CONTROL record. buildUI creates the
 * numeric inputs and two radio buttons, then calls getRecord, which checks for another user's lock
 * and loads values at positions 1 to 10 through the GET.FRCST.ADV.DEMAND.PRMS subroutine.
 * inputValueChanged range-checks five fields as they are edited and restores the prior value when
 * one is out of range. saveImpl asks for a reason, and saveData sends the new and old records to
 * JAVA.UPDATE.RECORD. The lockByUser field is shared state: empty means this session took the lock
 * and may edit; otherwise the editor is view-only and the old record is sent back unchanged.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.locks.RecordLock;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Editor for the advanced demand forecasting parameters control record.
 * 
 */
public class ForecastingAdvancedDemandParams extends ControlRecordEditor
{
 private NumberInput minHits;
 private NumberInput maxYearsHistory;
 private NumberInput maxAlpha;
 private NumberInput maxBeta;
 private NumberInput maxGamma;
 private NumberInput minSeasonHistory;
 private NumberInput minSeasonHits;
 private NumberInput maxDecrease;
 private NumberInput maxIncrease;
 /**
  * Index 0 is "exclude" and is stored as "0" at APPLY_SEAS_FRCSTS; index 1 is "include" and is
  * stored as "1".
  */
 private JRadioButton[] seasOpts;
 private ButtonGroup bGrpSeasOpts;
 
 /**
  * Set only by getRecord; frameOpened, getNewRecord and releaseLock all call equals on it, so
  * getRecord must run first, which buildUI ensures.
  */
 private String lockByUser;

 /**
  * The logger is keyed on ContentPane's class, not on this editor's class.
  */
 private static final Logger LOGGER = Logger.getLogger(ContentPane.class);

 // position constants
 public static final int MIN_HITS = 1;
 /**
  * These positions match the literal indices getRecord reads, so a field moved here must also move
  * there.
  */
 public static final int MAX_YEARS_HISTORY = 2;
 public static final int MAX_ALPHA = 3;
 public static final int MAX_BETA = 4;
 public static final int MAX_GAMMA = 5;
 public static final int MIN_SEASON_HITS = 6;
 public static final int MIN_SEASON_HISTORY = 7;
 public static final int APPLY_SEAS_FRCSTS = 8;
 public static final int MAX_TREND_DECREASE = 9;
 public static final int MAX_TREND_INCREASE = 10;

 private static final String MIN_HITS_LABEL = "Min Hits";
 private static final String MAX_YEARS_HISTORY_LABEL = "Max Years History";
 private static final String MAX_ALPHA_LABEL = "Max Level (Alpha)";
 private static final String MAX_BETA_LABEL = "Max Trend (Beta)";
 private static final String MAX_GAMMA_LABEL = "Max Seasonal (Gamma)";
 /**
  * Same text as MIN_HITS_LABEL; the two are told apart only by the titled border of the panel each
  * sits in.
  */
 private static final String MIN_SEASON_HITS_LABEL = "Min Hits";
 private static final String MIN_SEASON_HISTORY_LABEL = "Min Months History";
 private static final String MAX_TREND_DECREASE_LABEL = "Max Decrease%";
 private static final String MAX_TREND_INCREASE_LABEL = "Max Increase%";

 @Override
 public void actionPerformed(ActionEvent evt)
 {
  // The window closes only when tryUpdate returns 3, the value saveImpl returns on success; a
  // cancelled or failed save leaves the window open and the lock held.
  if (evt.getSource() == saveButton)
  {
   if (tryUpdate() == 3)
   {
    releaseLock();
    closeWindow(false);
   }
  }
  else if (evt.getSource() == cancelButton)
  {
   // releaseLock does nothing when another user holds the lock, so cancel never frees someone
   // else's lock.
   releaseLock();
   closeWindow(false);
  }
  else if (evt.getSource() == logButton)
   viewLog();
 }

 /**
  * Build the user interface objects and place them on its content pane.
  * 
  * @return reference to the main panel
  */
 @Override
 protected JPanel buildUI()
 {
  JPanel mainPanel = new JPanel(new BorderLayout(0, 15));

  // Top panel
  InputPanel constraintsPanel = new InputPanel();
  minHits = new NumberInput("minHits", 5, 0, 0, false, null,
    null);
  // Registering this editor as listener routes every edit through inputValueChanged, where the
  // range checks live.
  minHits.addInputChangeListener(this);
  maxYearsHistory = new NumberInput("maxYearsHistory", 2, 0,
    0, false, null, null);
  maxYearsHistory.addInputChangeListener(this);
  addViewOnlyComponent(minHits);
  addViewOnlyComponent(maxYearsHistory);

  constraintsPanel.add(Tools.createLabel(MIN_HITS_LABEL, 'M', minHits), minHits);
  constraintsPanel
    .add(Tools.createLabel(MAX_YEARS_HISTORY_LABEL, 'Y', maxYearsHistory), maxYearsHistory);

  InputPanel factorsPanel = new InputPanel();
  maxAlpha = new NumberInput("maxAlpha", 1, 4, 4, true, null, null);
  maxAlpha.addInputChangeListener(this);
  maxBeta = new NumberInput("maxBeta", 1, 4, 4, true, null, null);
  maxBeta.addInputChangeListener(this);
  maxGamma = new NumberInput("maxGamma", 1, 4, 4, true, null,
    null);
  maxGamma.addInputChangeListener(this);
  addViewOnlyComponent(maxAlpha);
  addViewOnlyComponent(maxBeta);
  addViewOnlyComponent(maxGamma);

  factorsPanel.setBorder(BorderFactory.createTitledBorder("Smoothing Factors"));
  factorsPanel.add(Tools.createLabel(MAX_ALPHA_LABEL, 'V', maxAlpha), maxAlpha);
  factorsPanel.add(Tools.createLabel(MAX_BETA_LABEL, 'T', maxBeta), maxBeta);
  factorsPanel.add(Tools.createLabel(MAX_GAMMA_LABEL, 'E', maxGamma), maxGamma);

  InputPanel trendCapPanel = new InputPanel();
  // The trend caps use the two-argument constructor and have no range check in inputValueChanged.
  maxDecrease = new NumberInput("maxDecrease", 0);
  maxDecrease.addInputChangeListener(this);
  maxIncrease = new NumberInput("maxIncrease", 0);
  maxIncrease.addInputChangeListener(this);
  addViewOnlyComponent(maxDecrease);
  addViewOnlyComponent(maxIncrease);

  trendCapPanel.setBorder(BorderFactory.createTitledBorder("Trend % Cap"));
  trendCapPanel.add(Tools.createLabel(MAX_TREND_DECREASE_LABEL, 'D', maxDecrease), maxDecrease);
  trendCapPanel.add(Tools.createLabel(MAX_TREND_INCREASE_LABEL, 'I', maxIncrease), maxIncrease);

  JPanel topPanel = new JPanel(new BorderLayout(5, 10));
  topPanel.setBorder(BorderFactory.createTitledBorder("Forecasting"));
  topPanel.add(constraintsPanel, BorderLayout.NORTH);
  topPanel.add(factorsPanel, BorderLayout.CENTER);
  topPanel.add(trendCapPanel, BorderLayout.SOUTH);

  mainPanel.add(topPanel, BorderLayout.NORTH);

  InputPanel middlePanel = new InputPanel();
  middlePanel.setBorder(BorderFactory.createTitledBorder("Seasonality"));
  minSeasonHits = new NumberInput("minSeasonHits", 5, 0, 0,
    false, null, null);
  minSeasonHits.addInputChangeListener(this);
  minSeasonHistory = new NumberInput("minHistory", 2, 0,
    0, false, null, null);
  minSeasonHistory.addInputChangeListener(this);
  bGrpSeasOpts = new ButtonGroup();
  seasOpts = new JRadioButton[2];
  seasOpts[0] = new EclipseRadioButton("excludeSeasFrcsts",
    "Exclude Seasonal Forecasts For Non-Seasonal Items");
  seasOpts[0].setMnemonic('X');
  bGrpSeasOpts.add(seasOpts[0]);
  seasOpts[1] = new EclipseRadioButton("includeSeasFrcsts",
    "Include Seasonal Forecasts For Non-Seasonal Items ");
  seasOpts[1].setMnemonic('I');
  bGrpSeasOpts.add(seasOpts[1]);
  // Exclude is the default until getRecord applies the stored position-8 value.
  bGrpSeasOpts.setSelected(seasOpts[0].getModel(), true);
  addViewOnlyComponent(minSeasonHits);
  addViewOnlyComponent(minSeasonHistory);
  addViewOnlyComponent(seasOpts[0]);
  addViewOnlyComponent(seasOpts[1]);
  middlePanel.add(Tools.createLabel(MIN_SEASON_HITS_LABEL, 'H', minSeasonHits), minSeasonHits);
  middlePanel.add(Tools.createLabel(MIN_SEASON_HISTORY_LABEL, 'O', minSeasonHistory),
    minSeasonHistory);
  middlePanel.add(seasOpts[0]);
  middlePanel.add(seasOpts[1]);

  mainPanel.add(middlePanel, BorderLayout.CENTER);

  // Called last because it fills the inputs created above and sets lockByUser.
  getRecord();

  return mainPanel;
 }

 /**
  * Called when the window is opened
  */
 @Override
 public void frameOpened(EclipseFrameEvent evt)
 {
  // A non-empty name means another user holds the lock: the editor goes view-only, save is
  // disabled and the user is told who holds the record.
  if (!lockByUser.equals(""))
  {
   this.setViewOnly(true);
   this.saveButton.setEnabled(false);
   EclipseOptionPane.showErrorMessage("lockError", this, lockByUser
     + " has this record locked.");
  }
 }

 public void getRecord()
 {
  // Check to see if someone is using the control record first. That way we pass lock mode
  // to the subr.
  lockByUser = RecordLock.checkRecordLock("CONTROL", controlID, false);

  // The lock is requested only when nobody else holds it, and the flag is passed to the subroutine
  // as argument 1.
  boolean doLock = lockByUser.equals("");
  EDynArray oldControl = loadControlRecord(doLock);
  String value;

  // Fields are filled in panel order, not position order, but each position 1 to 10 maps to
  // exactly one input.
  value = oldControl.get(1).toString();
  minHits.setValue(value.isEmpty() ? "" : value);

  value = oldControl.get(2).toString();
  maxYearsHistory.setValue(value.isEmpty() ? "" : value);

  value = oldControl.get(3).toString();
  maxAlpha.setValue(value.isEmpty() ? "" : value);

  value = oldControl.get(4).toString();
  maxBeta.setValue(value.isEmpty() ? "" : value);

  value = oldControl.get(5).toString();
  maxGamma.setValue(value.isEmpty() ? "" : value);

  value = oldControl.get(9).toString();
  maxDecrease.setValue(value.isEmpty() ? "" : value);

  value = oldControl.get(10).toString();
  maxIncrease.setValue(value.isEmpty() ? "" : value);

  value = oldControl.get(6).toString();
  minSeasonHits.setValue(value.isEmpty() ? "" : value);

  value = oldControl.get(7).toString();
  minSeasonHistory.setValue(value.isEmpty() ? "" : value);

  value = oldControl.get(8).toString();
  // Any value Tools.uniBoolean reads as false selects exclude; getNewRecord writes back "0" or
  // "1".
  if (!Tools.uniBoolean(value))
   seasOpts[0].setSelected(true);
  else
   seasOpts[1].setSelected(true);
 }

 /**
  * Builds a new record from the data in the UI objects.
  * 
  * @return EDynArray containing the data
  */
 @Override
 public EDynArray getNewRecord()
 {
  // Positions whose input is empty are left unset in the new record.
  EDynArray newRec = new EDynArray();

  if (lockByUser.equals(""))
  {
   String value;

   value = minHits.getID().toString();
   if (!value.isEmpty())
    newRec.set(MIN_HITS, value);

   value = maxYearsHistory.getID().toString();
   if (!value.isEmpty())
    newRec.set(MAX_YEARS_HISTORY, value);

   value = maxAlpha.getID().toString();
   if (!value.isEmpty())
    newRec.set(MAX_ALPHA, value);

   value = maxBeta.getID().toString();
   if (!value.isEmpty())
    newRec.set(MAX_BETA, value);

   value = maxGamma.getID().toString();
   if (!value.isEmpty())
    newRec.set(MAX_GAMMA, value);

   value = maxDecrease.getID().toString();
   if (!value.isEmpty())
    newRec.set(MAX_TREND_DECREASE, value);

   value = maxIncrease.getID().toString();
   if (!value.isEmpty())
    newRec.set(MAX_TREND_INCREASE, value);

   value = minSeasonHits.getID().toString();
   if (!value.isEmpty())
    newRec.set(MIN_SEASON_HITS, value);

   value = minSeasonHistory.getID().toString();
   if (!value.isEmpty())
    newRec.set(MIN_SEASON_HISTORY, value);

   // Position 8 is always written, for example "1" when the include button is selected.
   if (seasOpts[0].isSelected())
    value = "0";
   else
    value = "1";
   newRec.set(APPLY_SEAS_FRCSTS, value);
  }
  else
   newRec = getOldRecord();

  return newRec;
 }

 @Override
 public void inputValueChanged(InputChangeEvent ev)
 {
  Object src = ev.getSource();

  // An empty new ID skips validation, so clearing a field is never range-checked.
  if (!ev.getNewID().equals(""))
  {
   float newFloatValue = 0.0f;
   String oldID = ev.getOldID();

   try
   {
    // If parsing fails, newFloatValue stays 0.0, which lies below the 3, .05 and 13 minimums, so
    // those fields revert; for maxGamma 0 is in range and is accepted.
    newFloatValue = Float.parseFloat(ev.getNewDisplayString());
   }
   catch (NumberFormatException ex)
   {
    ex.printStackTrace();
   }

   /**
    * allowed ranges: maxYearsHistory: 3-10 maxAlpha, maxBeta: .05-.25,
    * maxGamma: 0-.5 minSeasonHistory: 13-36; the other fields are not checked
    */
   if (src.equals(maxYearsHistory))
    this.validateInput(maxYearsHistory, newFloatValue, oldID, 3.0f, 10.0f,
      MAX_YEARS_HISTORY_LABEL, false, "years");

   // For example, 0.3 exceeds .25, so the message reads "Max Level (Alpha) must be between 0.05
   // and 0.25." and the field reverts.
   if (src.equals(maxAlpha))
    this.validateInput(maxAlpha, newFloatValue, oldID, .05f, .25f, MAX_ALPHA_LABEL, true, "");

   if (src.equals(maxBeta))
    this.validateInput(maxBeta, newFloatValue, oldID, .05f, .25f, MAX_BETA_LABEL, true, "");

   if (src.equals(maxGamma))
    this.validateInput(maxGamma, newFloatValue, oldID, 0f, .5f, MAX_GAMMA_LABEL, true, "");

   // A whole-number case: 40 months gives "Min Months History must be between 13 and 36 months."
   if (src.equals(minSeasonHistory))
    this.validateInput(minSeasonHistory, newFloatValue, oldID, 13.0f, 36.0f,
      MIN_SEASON_HISTORY_LABEL, false, "months");
  }

 }

 /**
  * Argument 0 returns the record and argument 2 any error text; error text forces view-only mode.
  * If the call throws, the error is logged and an empty record is returned.
  */
 private EDynArray loadControlRecord(boolean lockRecord)
 {
  EDynArray record = new EDynArray();

  try
  {
   EclipseSubroutine subr = null;
   subr = new EclipseSubroutine("GET.FRCST.ADV.DEMAND.PRMS", 3);

   subr.setArg(1, lockRecord);
   subr.call();

   record = new EDynArray(subr.getArg(0));
   String errors = subr.getArg(2);

   if (!errors.equals(""))
    this.setViewOnly(true);
  }
  catch (Exception e)
  {
   LOGGER.error("Failed to complete call to subroutine GET.FRCST.ADV.DEMAND.PRMS", e);
  }

  return record;
 }

 // Used in inputValueChanged
 // validate the forecasting input fields
 private void validateInput(NumberInput objInput, float newFloatValue, String oldID,
   Float minVal, Float maxVal, String label, boolean showDecimals, String units)
 {
  // Both bounds are inclusive, so 3 and 10 are accepted for years of history.
  if ((newFloatValue < minVal) || (newFloatValue > maxVal))
  {
   DecimalFormat df = new DecimalFormat();
   // Whole-number fields show no decimals in the message, while smoothing factors show up to two
   // digits.
   df.setMaximumFractionDigits(showDecimals ? 2 : 0);
   String endMsg = (!units.equals("")) ? " " + units + "." : ".";

   String errorString = label + " must be between " + df.format(minVal) + " and "
     + df.format(maxVal) + endMsg;
   EclipseOptionPane.showErrorMessage("helpInputError", this, errorString);
   // Restoring the old ID and moving focus back keeps the invalid value from reaching
   // getNewRecord.
   objInput.setID(oldID);
   objInput.requestFocusInWindow();
  }
 }

 private void releaseLock()
 {
  // Releases the lock only when this session took it, that is, when nobody else held it at load
  // time.
  if (lockByUser.equals(""))
   Tools.releaseControlRecordLock(controlID);
 }

 /**
  * Writes the new record to the control file and clears the user lock.
  * 
  * @param reason reason for change
  * @return true if the record was saved without errors
  */
 private boolean saveData(String reason)
 {
  // The result becomes false whenever errMsg is non-empty, whether the text came from the
  // subroutine's argument 3 or from a caught exception.
  boolean status = true;
  String errMsg = "";

  try
  {
   EclipseSubroutine subr = null;

   subr = new EclipseSubroutine("JAVA.UPDATE.RECORD", 8);
   subr.setArg(0, controlID); // Record ID is first Arg
   subr.setArg(1, getNewRecord()); // The new record is second Arg
   subr.setArg(2, getOldRecord()); // The old record is third Arg

   subr.setArg(4, ""); // Field that is Keyed, "" to utilize Record Keys
   subr.setArg(5, reason); // Reason for Change
   subr.setArg(6, "CONTROL"); // Filename
   // The value "1" asks the update subroutine to clear the user lock as part of the write.
   subr.setArg(7, "1"); // user lock is cleared

   subr.call();
   errMsg = subr.getArg(3);

   if (!errMsg.equals(""))
   {
    EclipseOptionPane.showErrorMessage("Tools.updateRecord(2)", this, errMsg,
      "Update Record");
   }
  }

  catch (Exception e) // general exception catch
  {
   // catch everything
   String msg = "Update Record failed: " + e.getMessage();
   String className = Tools.class.getName();
   String addlInfo = ErrorLogDialog.showDialog(this, msg, className, e);
   Logger.getLogger(className).error(msg, e, addlInfo);
   // Falls back to toString when the exception has no message, so errMsg is never empty after a
   // failure and the result is false.
   errMsg = e.getMessage() != null ? e.getMessage() : e.toString();
  }

  // If there were any errors
  if (!errMsg.equals(""))
   status = false;

  return status;
 }

 // Override an abstract save implementation. Responsible for only prompting for the
 // Reason for Change textbox. Will make a call to saveData() to handle the actual saving
 // of the data.
 /**
  * Saves this record to the database.
  * 
  * @return 3 if the record was saved, 0 otherwise
  */
 @Override
 protected int saveImpl()
 {
  // Cancelling the reason dialog leaves saveResult false, so 0 is returned and nothing is written.
  boolean saveResult = false;
  StringBuffer temp = new StringBuffer();
  int ans = EclipseOptionPane.showReasonForChangeDialog(
    "updateRecord", this, false, "", temp, 2);

  if (ans == EclipseOptionPane.OK_OPTION)
  {
   String reason = "";

   if (!"".equals(temp.toString()))
   {
    reason = temp.toString();
   }
   // An empty reason is passed through as "" when the user entered nothing.
   saveResult = saveData(reason);
  }

  if (saveResult == true)
  {
   return 3;
  }
  return 0;
 }

 @Override
 public boolean windowCloseAllowed()
 {
  // The lock is released only when the parent class allows the close; a refused close keeps the
  // lock for continued editing.
  boolean result = super.windowCloseAllowed();

  if (result == true)
   this.releaseLock();

  return result;
 }

}
