/*
 * Holds a TERMS record in which per-period fields keep one value for each period, while attribute
 * 30 (DATES) lists each period's last day of the month. The final period always runs to day 31 and
 * its end is not stored, so there is one more period than stored end days. The period field picks
 * which value position getField, setField and the other overridden accessors read and write.
 * Period editing runs through dialogs: selectPeriod lists the periods, and createNewPeriod
 * validates a day range, deletes the periods it swallows and splices in a new one with
 * insertPeriod. update and releaseLock pass the record and its session id to UpdateHandler.
 */
package com.obnedor.files;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class Terms extends StandardFile 
{
  // Constructors
  public Terms(String id) { this(id, null); }
  public Terms(String id, EDynArray record) { this(id, record, false); }
  /**
   * Reads the record from TERMS when none is passed, falling back to an empty array when that read
   * returns null, then starts on period 1.
   */
  public Terms(String id, EDynArray record, boolean new_item)
  {
    super("TERMS");
    this.id = id;
    this.new_item = new_item;
    if (record == null) {
      record = Tools.readRecord("TERMS", id);
      if (record == null) record = new EDynArray();
    }
    setValue(id, record, false, view_only);
    period = 1;
  }
  
  /**
   * Valid periods run from 1 to the number of stored end days plus one; with DATES holding 10 and
   * 20 there are three periods, so passing 4 throws IllegalArgumentException.
   */
  public void setPeriod(int period)
  {
    int period_count = getEField(DATES).dcount(1) + 1;
    if (period < 1 || period > period_count) {
      throw new IllegalArgumentException("Illegal Period : " + period + 
            ".  Total period count = " + period_count + ".");
    }
    this.period = period;
  }
  
  public int getPeriod() { return period; }
   
  /**
   * Returns the current period's start day in attribute 1 and its end day in attribute 2, derived
   * from neighbouring stored end days. With DATES 10 and 20, period 1 gives 1-10, period 2 gives
   * 11-20 and period 3 gives 21-31; a single period spans 1 to 31.
   */
  public EDynArray getPeriodDates()
  {
    EDynArray periods = getEField(DATES);
    int period_count = periods.dcount(1) + 1;
    String per1 = "";
    String per2 = "";
    if (period_count == 1) {
      per1 = "1"; per2 = "31";
    }
    else if (period == 1 && period_count > 1) {
      per1 = "1";
      per2 = periods.toString(1, 1);
    }
    else if (period == period_count && period_count > 1) {
      per1 = "" + (periods.toInt(1, period-1) + 1);
      per2 = "31";
    }
    else {
      per1 = "" + (periods.toInt(1, period-1) + 1);
      per2 = periods.toString(1, period);
    }
    EDynArray days = new EDynArray(); days.set(1, per1); days.set(2, per2);
    return days;
  }
  
  /**
   * Offers the period list with a New entry; an empty selection, or a new period that is cancelled
   * or refused, puts back the period that was current.
   */
  public void changePeriod(ContentPane parent)
  {
    int sv_per = period;
    String id = selectPeriod(parent, true);
    if (id.equals("New")) {
      if (!createNewPeriod(parent, null, null)) setPeriod(sv_per);
    }
    else if (!id.equals("")) {
      setPeriod(Tools.uniInt(id));
    }
    else setPeriod(sv_per);
  }
  
  /**
   * Returns the chosen period number, used as the period to copy from; insertPeriod copies values
   * only when this number is above zero.
   */
  protected int selectPeriodInt(ContentPane parent)
  {
    return Tools.uniInt(selectPeriod(parent, false));
  }
  
  protected String selectPeriod(ContentPane parent, boolean allow_new)
  {
    // The loop below moves period through every value so it can reuse getPeriodDates, so the
    // current period is saved here and restored before the dialog opens.
    int sv_per = period;
    
    int per_ct = getEField(DATES).dcount(1) + 1;
    EDynArray periods = new EDynArray();
    EDynArray ids = new EDynArray();
    for (int i = 1; i <= per_ct; i++) {
      setPeriod(i);
      EDynArray days = getPeriodDates();
      periods.set(1, i, days.toString(1) + "  -  " + days.toString(2));
      ids.set(1, i, "" + i);
    }
    
    // Without New the list picks a period to copy from; with New it becomes the period changer,
    // and New goes first in both the labels and the ids.
    String title = "Replicate From";
    if (allow_new) {
      periods.insert(1, 1, "New");
      ids.insert(1, 1, "New");
      title = "Change Period";
    }
    
    setPeriod(sv_per);
    
    String id;
    // With one period and no New entry there is nothing to choose, so 1 is returned without a
    // dialog.
    if (!allow_new && ids.dcount(1) == 1) id = ids.toString(1, 1);
    else {
      MenuTableDialog mtd = new MenuTableDialog(parent, title, periods, ids);
      // Height allows 20 pixels per row, so three periods plus New ask for 80.
      mtd.setTableSize(150, periods.dcount(1) * 20);
      mtd.showDialog();
      id = mtd.getSelectedID();
    }
    
    return id;
  }
  
  /**
   * Returns true when the record was reshaped and period points at the new period, and false on
   * cancel or a refused deletion. Each input error recurses with the typed values refilled. Before
   * returning, a trailing delimiter is trimmed from DATES, because insertPeriod stores an empty
   * end for a period that ends on 31.
   */
  public boolean createNewPeriod(ContentPane parent, String start_date, 
                              String end_date)
  {
    // This method will modify new_rec!!  Accept modifications carefully
    
    NumberInput start_inp = new NumberInput("startInput");
    NumberInput end_inp = new NumberInput("endInput");
    start_inp.setPreferredWidth(5);
    end_inp.setPreferredWidth(5);
    JPanel panel = new JPanel();
    panel.add(new JLabel("Period Start")); panel.add(start_inp);
    panel.add(new JLabel("Period End")); panel.add(end_inp);
    if (start_date != null) start_inp.setValue(start_date);
    if (end_date != null) end_inp.setValue(end_date);
    
    int ret_val = EclipseOptionPane.showConfirmDialog(
           "createNewPeriod1", parent, panel, "New Period", EclipseOptionPane.OK_CANCEL_OPTION);
    if (ret_val != EclipseOptionPane.OK_OPTION) return false;
    
    int start = Tools.uniInt(start_inp.getID());
    int end = Tools.uniInt(end_inp.getID());
    
    // Equal days are rejected here too, so a new period covers at least two days.
    if (start >= end) {
      String message = "The start date cannot be greater than the end date.";
      EclipseOptionPane.showErrorMessage("createNewPeriod2", parent, message);
      return createNewPeriod(parent, start_inp.getID(), end_inp.getID());
    }
    else if (start < 1 || start > 31) {
      String message = "The start date must be between 1 and 31.";
      EclipseOptionPane.showErrorMessage("createNewPeriod3", parent, message);
      return createNewPeriod(parent, start_inp.getID(), end_inp.getID());
    }
    else if (end < 1 || end > 31) {
      String message = "The end date must be between 1 and 31.";
      EclipseOptionPane.showErrorMessage("createNewPeriod4", parent, message);
      return createNewPeriod(parent, start_inp.getID(), end_inp.getID());
    }
    else if (start <= 1 && end >= 31) {
      reduceToSinglePeriod(selectPeriodInt(parent));
      setPeriod(1);
      return true;
    }
    
    // Below, a positive Tools.locate result is the matching position and a negative one is the
    // negated position where the day would go. With periods 1-10, 11-20 and 21-31 and a new 5-25,
    // start gives -2 and end gives -3.
    EDynArray full_dates = getFullDates();
    int start_pos = Tools.locate(start_inp.getID(), full_dates, 1, 0, "AR");
    int end_pos = Tools.locate(end_inp.getID(), full_dates, 2, 0, "AR");
    // The same positive position for start and end means both days match one existing period
    // exactly.
    if (start_pos > 0 && start_pos == end_pos) {
      String message = "The period you entered already exists.\n" +
                       "Enter a new period or cancel.";
      EclipseOptionPane.showErrorMessage("createNewPeriod5", parent, message);
      return createNewPeriod(parent, start_inp.getID(), end_inp.getID());
    }
    
    // The range start_rep_pos to end_rep_pos names the existing periods lying wholly inside the
    // new one. In the 5-25 example this is 2 to 2, so 11-20 is deleted; when start is above end
    // nothing is deleted.
    int start_rep_pos = Math.abs(start_pos);
    int end_rep_pos = end_pos < 0 ? -end_pos - 1: end_pos;
    if (start_rep_pos <= end_rep_pos) {
      String message = "Adding this new period will remove one or more " +
                       "existing periods.  Continue?";
      int opt = EclipseOptionPane.showConfirmDialog("createNewPeriod6", parent, message, 
              parent.getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
      if (opt != EclipseOptionPane.YES_OPTION) return false;
      
      // Deleting at the same position each time works because later periods shift down after each
      // delete.
      for (int j=0; j<end_rep_pos - start_rep_pos + 1; j++) {
        deletePeriod(start_rep_pos);
      }
    }
 
    // Starting on day 1, the new end day goes in front, and the old first period then begins the
    // day after it: 1-5 into 1-10, 11-31 gives 1-5, 6-10, 11-31.
    if (start == 1) {
      insertPeriod(1, end_inp.getID(), selectPeriodInt(parent));
      setPeriod(1);
    }
    else {
      // Positions are looked up again because the deletions above shifted them.
      full_dates = getFullDates();
      int start_ins_pos = Tools.locate(start_inp.getID(), full_dates, 1, 0, "AR");
      int end_ins_pos = Tools.locate(end_inp.getID(), full_dates, 2, 0, "AR");
      
      // The start matches an existing period's start while the end falls inside that period, so
      // the new period takes its front part: 11-20 into 1-10, 11-31 gives 1-10, 11-20, 21-31.
      if (start_ins_pos > 0 && end_ins_pos < 0) {  // Append
        int ins_pos = -end_ins_pos;
        insertPeriod(ins_pos, end_inp.getID(), selectPeriodInt(parent));
        setPeriod(ins_pos);
      }
      else if (end_ins_pos > 0 && start_ins_pos < 0) {  // Insert
        int ins_pos = end_ins_pos + 1;
        insertPeriod(ins_pos, end_inp.getID(), selectPeriodInt(parent));
        new_rec.set(DATES.am_pos, ins_pos - 1, start - 1);
        setPeriod(ins_pos);
      }
      else if (end_ins_pos < 0 && start_ins_pos < 0 
                         && end_ins_pos == start_ins_pos + 1) { // Insert
        int ins_pos = -end_ins_pos;
        int rep_pos;
        if (full_dates.toString(2, ins_pos).equals("")) rep_pos = ins_pos - 1;
        else rep_pos = ins_pos;
        
        int rep_pos2 = selectPeriodInt(parent);
        // The chosen number refers to periods before the first insert, and periods from ins_pos on
        // move up by one once that insert is made; insertPeriod reads from its own copy taken at
        // call time.
        if (rep_pos2 >= ins_pos) rep_pos2++;
        insertPeriod(ins_pos, Integer.toString(start-1), rep_pos);
        insertPeriod(++ins_pos, end_inp.getID(), rep_pos2);
        setPeriod(ins_pos);
      }
      else {  // Append
        int ins_pos = -start_ins_pos;
        insertPeriod(ins_pos, end_inp.getID(), selectPeriodInt(parent));
        new_rec.set(DATES.am_pos, ins_pos - 1, start - 1);
        setPeriod(ins_pos);
      }
    }
    
    // Remove last delimiter if necessary
    new_rec.set(DATES.am_pos, 
        Tools.trim(new_rec.get(DATES.am_pos), '\u00fd', 2));
    
    return true;
  }
  
  /**
   * Builds attribute 1 from each period's start day and attribute 2 from its end day, each start
   * being the previous end plus one and an empty stored end read as 31. DATES 10, 20 gives starts
   * 1, 11, 21 and ends 10, 20, 31.
   */
  private EDynArray getFullDates()
  {
    EDynArray dates = getEField(DATES);
    EDynArray full_dates = new EDynArray("");
    int count = dates.dcount(1) + 1;
    for (int j=1; j<=count; j++) {
      if (j==1) {
        full_dates.set(1, j, "1");
        full_dates.set(2, j, getFullDatesEndDate(dates, j));
      }
      else {
        int last_end_date = full_dates.toInt(2, j-1);
        full_dates.set(1, j, Integer.toString(last_end_date+1));
        full_dates.set(2, j, getFullDatesEndDate(dates, j));
      }
    }
    
    return full_dates;
  }
  
  private String getFullDatesEndDate(EDynArray dates, int j)
  {
    if (dates.toString(1, j).equals("")) return "31";
    else return dates.toString(1, j);
  }
  
  /**
   * Collapses every per-period field to the value held at red_period and clears DATES, which
   * leaves one period covering 1-31. Fields that are not gen_specific keep their values.
   */
  protected void reduceToSinglePeriod(int red_period)
  {
    for (int j=0; j<allFields.length; j++) {
      OrderFieldKey key = allFields[j];
      if (key.gen_specific) {
        new_rec.set(key.am_pos, new_rec.get(key.am_pos, red_period));
      }
    }
    new_rec.set(DATES, "");
  }
  
  /**
   * Removes the value at del_period from every per-period field and from DATES, so the following
   * period takes over the removed period's days. Deleting period 2 of 1-10, 11-20, 21-31 turns
   * DATES 10, 20 into 10, giving 1-10 and 11-31.
   */
  protected void deletePeriod(int del_period)
  {
    for (int j=0; j<allFields.length; j++) {
      OrderFieldKey key = allFields[j];
      if (key.gen_specific || key == DATES) {
        new_rec.delete(key.am_pos, del_period);
      }
    }
  }

  
  /**
   * Inserts one value at ins_period into DATES and into every per-period field. DATES gets
   * end_date, or empty for 31 because the last end is implicit. Other fields copy what
   * replicate_from held before this insert, read from temp_rec, or get empty when replicate_from
   * is not above zero.
   */
  protected void insertPeriod(int ins_period, String end_date, int replicate_from)
  {
    EDynArray temp_rec = new EDynArray(new_rec);
    for (int j=0; j<allFields.length; j++) {
      OrderFieldKey key = allFields[j];
      if (key.gen_specific || key == DATES) {
        String value;
        if (key == DATES) value = end_date.equals("31") ? "" : end_date;
        else if (replicate_from > 0) {
          value = temp_rec.toString(key.am_pos, replicate_from);
        }
        else value = "";
        new_rec.insert(key.am_pos, ins_period, value);
      }
    }
  }

  /**
   * Per-period keys read value position period, and other keys go to the superclass; the cast
   * means every key passed must be an OrderFieldKey, or a ClassCastException follows.
   */
  @Override
  public String getField(FieldKey key)
  {
    if (((OrderFieldKey)key).gen_specific) {
      return new_rec.toString(key.am_pos, period);
    }
    else return super.getField(key);
  }
  
  @Override
  public EDynArray getEField(FieldKey key)
  {
    if (((OrderFieldKey)key).gen_specific) {
      return new_rec.get(key.am_pos, period);
    }
    else return super.getEField(key);
  }
  
  @Override
  public int getIntField(FieldKey key)
  {
    if (((OrderFieldKey)key).gen_specific) {
      return new_rec.toInt(key.am_pos, period);
    }
    else return super.getIntField(key);
  }
  
  @Override
  public boolean getBooleanField(FieldKey key)
  {
    if (((OrderFieldKey)key).gen_specific) {
      return new_rec.toBoolean(key.am_pos, period);
    }
    else return super.getBooleanField(key);
  }
  
  /**
   * For per-period keys only the current period's value is written, and the other periods are left
   * as they were.
   */
  @Override
  public void setField(FieldKey key, Object value)
  {
    if (((OrderFieldKey)key).gen_specific) {
      new_rec.set(key.am_pos, period, value);
    }
    else super.setField(key, value);
  }
  
  public boolean update(ContentPane parent)
  {
    return update(parent, true, false);
  }
  
  /**
   * Commits pending edits before passing the record on; a SessionException is logged and reported
   * as false.
   */
  public boolean update(ContentPane parent, boolean release_lock, boolean skip_prompt)
  {
    commitChanges();
    boolean retVal = false;
    try {
      retVal = UpdateHandler.updateRecord(parent, this, sid.getSessionID(), 
            release_lock, skip_prompt, null);
    } catch (SessionException e) {
      LOGGER.error("encountered SessionException while calling updateRecord.");
    }
    return retVal;
  }
  
  /**
   * A non-null comment also skips the prompt.
   */
  public boolean update(ContentPane parent, boolean release_lock, String updateComment)
  {
    commitChanges();
    boolean skipPrompt = updateComment != null;
    boolean retVal = false;
    try {
      retVal = UpdateHandler.updateRecord(parent, this, sid.getSessionID(), 
          release_lock, skipPrompt, updateComment, null);
    } catch (SessionException e) {
      LOGGER.error("encountered SessionException while calling updateRecord.");
    }
    return retVal;
  }
  
  /**
   * sid.release runs only if UpdateHandler.releaseLock returns without a SessionException.
   */
  public void releaseLock(ContentPane parent)
  {
    try {
      UpdateHandler.releaseLock(parent, this, sid.getSessionID());
      sid.release();
    } catch (SessionException e) {
      LOGGER.error("encountered SessionException while calling releaseLocks.");
    }
  }
  
  private static final Logger LOGGER = Logger.getLogger(Terms.class);
  private SessionId sid = new SessionId();
  /**
   * Value position, starting at 1, used for every per-period field; the constructor and setPeriod
   * set it.
   */
  protected int period;
  /**
   * Keys walked by reduceToSinglePeriod, deletePeriod and insertPeriod; a key left out of this
   * list would keep its values in place while the others shift.
   */
  private OrderFieldKey[] allFields = {
      DESC, DISC_PERC, DISC_MONTHS, DISC_DAYS, DISC_FROM, DISC_GRACE,
      UNKNOWN_07, UNKNOWN_08, UNKNOWN_09, SELLING, PURCHASING, UNKNOWN_12,
      NET_MONTHS, NET_DAYS, NET_FROM, NET_MIN_CHARGE, UNKNOWN_18, UNKNOWN_19,
      UNKNOWN_20, UNKNOWN_21, SERV_PERC, SERV_MONTHS, SERV_DAYS, SERV_FROM,
      SERV_GRACE, SERV_MIN_CHARGE, CREDIT_OVRD, POST_MIN_CHARGE, DATES,
      DISC_TBL_DAYS, DISC_TBL_PCTS, SPLIT_TERMS, SPLIT_PCTS, 
      DISC_TBL_MONTHS, INCLUDE_TAX
  };

  /**
   * Each key pairs an attribute position with a flag; positions run from 1 to 36, with no key at
   * 16.
   */
  public static final OrderFieldKey DESC = OrderFieldKey.getFieldKey(1, false);
  public static final OrderFieldKey DISC_PERC = 
                             OrderFieldKey.getFieldKey(2, true);
  public static final OrderFieldKey DISC_MONTHS = 
                             OrderFieldKey.getFieldKey(3, true);
  public static final OrderFieldKey DISC_DAYS 
                     = OrderFieldKey.getFieldKey(4, true);
  public static final OrderFieldKey DISC_FROM = 
                             OrderFieldKey.getFieldKey(5, true);
  public static final OrderFieldKey DISC_GRACE 
                     = OrderFieldKey.getFieldKey(6, true);
  public static final OrderFieldKey UNKNOWN_07 
                     = OrderFieldKey.getFieldKey(7, true);
  public static final OrderFieldKey UNKNOWN_08 
                     = OrderFieldKey.getFieldKey(8, true);
  public static final OrderFieldKey UNKNOWN_09 
                     = OrderFieldKey.getFieldKey(9, true);
  public static final OrderFieldKey SELLING = 
                             OrderFieldKey.getFieldKey(10, false);
  public static final OrderFieldKey PURCHASING =
                             OrderFieldKey.getFieldKey(11, false);
  public static final OrderFieldKey UNKNOWN_12 
                     = OrderFieldKey.getFieldKey(12, true);
  public static final OrderFieldKey NET_MONTHS = 
                             OrderFieldKey.getFieldKey(13, true);
  public static final OrderFieldKey NET_DAYS = 
                             OrderFieldKey.getFieldKey(14, true);
  public static final OrderFieldKey NET_FROM =
                             OrderFieldKey.getFieldKey(15, true);
  public static final OrderFieldKey NET_MIN_CHARGE =
                             OrderFieldKey.getFieldKey(17, true);
  public static final OrderFieldKey UNKNOWN_18 
                     = OrderFieldKey.getFieldKey(18, true);
  public static final OrderFieldKey UNKNOWN_19 
                     = OrderFieldKey.getFieldKey(19, true);
  public static final OrderFieldKey UNKNOWN_20 
                     = OrderFieldKey.getFieldKey(20, true);
  public static final OrderFieldKey UNKNOWN_21 
                     = OrderFieldKey.getFieldKey(21, true);
  public static final OrderFieldKey SERV_PERC = 
                             OrderFieldKey.getFieldKey(22, true);
  public static final OrderFieldKey SERV_MONTHS = 
                             OrderFieldKey.getFieldKey(23, true);
  public static final OrderFieldKey SERV_DAYS = 
                             OrderFieldKey.getFieldKey(24, true);
  public static final OrderFieldKey SERV_FROM = 
                             OrderFieldKey.getFieldKey(25, true);
  public static final OrderFieldKey SERV_GRACE = 
                             OrderFieldKey.getFieldKey(26, true);
  public static final OrderFieldKey SERV_MIN_CHARGE = 
                             OrderFieldKey.getFieldKey(27, true);
  public static final OrderFieldKey CREDIT_OVRD = 
                             OrderFieldKey.getFieldKey(28, false);
  public static final OrderFieldKey POST_MIN_CHARGE = 
                             OrderFieldKey.getFieldKey(29, true);
  /**
   * Holds the end days of every period but the last, one value each; deletePeriod and insertPeriod
   * handle it by identity, apart from the per-period fields.
   */
  public static final OrderFieldKey DATES = OrderFieldKey.getFieldKey(30, false);
  public static final OrderFieldKey DISC_TBL_DAYS = 
                             OrderFieldKey.getFieldKey(31, true);
  public static final OrderFieldKey DISC_TBL_PCTS = 
                             OrderFieldKey.getFieldKey(32, true);
  public static final OrderFieldKey SPLIT_TERMS = 
                             OrderFieldKey.getFieldKey(33, false);
  public static final OrderFieldKey SPLIT_PCTS = 
                             OrderFieldKey.getFieldKey(34, false);
  public static final OrderFieldKey DISC_TBL_MONTHS = 
                             OrderFieldKey.getFieldKey(35, true);
  public static final OrderFieldKey INCLUDE_TAX = 
                             OrderFieldKey.getFieldKey(36, true);
}
