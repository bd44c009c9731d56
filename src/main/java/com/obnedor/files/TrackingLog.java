package com.obnedor.files;

import com.obnedor.ActiveIDList;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.ViewUserHistory;
import com.obnedor.calltracking.CallTrackingClose;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.MenuTable;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

/**
 * TrackingLog.java<br>
 * Handles tracking log records. For copy and spawning functionality, this class
 * is also used to construct and manage in-memory trackers not yet written.
 ******************************************************************************/
public class TrackingLog implements Cloneable {

   protected String		id;
   protected boolean 	new_item;
   protected boolean 	view_only;
   protected EDynArray	newrec;
   protected EDynArray 	oldrec;
   protected EDynArray 	date_time_opened;
   protected EDynArray 	read_by_users;
   protected EDynArray 	read_by_names;
   protected EDynArray	orig_trkr_info;
   
   /**
    * constructor
    *
    * @param	p_id	-	tracker number
    */
   public TrackingLog(String p_id) {
	   this(p_id, false, false);
   }

   /**
    * constructor
    *
    * @param	p_id	-	tracker number
    * @param	p_view_only	-	whether tracker is read-only
    */
   public TrackingLog(String p_id, boolean p_view_only) {
	  this(p_id, p_view_only, false);
   }

   /**
    * constructor
    *
    * @param	p_id	-	tracker number
    * @param	p_view_only	-	whether tracker is read-only
    * @param    p_lock      -       whether tracker should be locked
    */
   public TrackingLog(String p_id, boolean p_view_only, boolean p_lock) {
      String 	date_time_opened		= "";
      String 	read_by_users 			= "";
      String 	read_by_names			= "";
      boolean  	reason_reqd			= false;
      boolean   new_record      = false;
      EDynArray	rec					;
      
      try {
         EclipseSubroutine subr = new EclipseSubroutine("JAVA.READ.TRACKING.LOG", 8);
         subr.setArg(0, p_id);
         subr.setArg(7, p_lock);
      
         subr.call();
      
         // Argument slot layout of JAVA.READ.TRACKING.LOG: 0 id in, 1 record, 2 new flag, 3
         // date/time opened, 4 reader ids, 5 reader names, 6 reason-required flag, 7 lock flag in.
         rec = new EDynArray(subr.getArg(1));
         new_record = Tools.uniBoolean(subr.getArg(2));
         date_time_opened = subr.getArg(3);
         read_by_users = subr.getArg(4);
         read_by_names = subr.getArg(5);
         reason_reqd = Tools.uniBoolean(subr.getArg(6));
      } catch (Exception e) {
         // On a failed read the tracker is built read-only from an empty record and treated as
         // existing, with an empty baseline copied from it.
         rec = new EDynArray();
         p_view_only = true;
         e.printStackTrace();
      }
      init(p_id, rec, new_record, p_view_only, date_time_opened, read_by_users, read_by_names, reason_reqd);
   }
   
   /**
    * constructor
    * builds a tracker from an already read record
    * @param	p_id	-	tracker number
    * @param	rec	-	elog record
    * @param	new_record	-	whether the record is new
    * @param	p_view_only	-	whether tracker is read-only
    */
   public TrackingLog(String p_id, EDynArray rec, boolean new_record, boolean p_view_only, Object date_time_opened, Object read_by_users, Object read_by_names, boolean reason_reqd) {
      init(p_id, rec, new_record, p_view_only, date_time_opened, read_by_users, read_by_names, reason_reqd);
   }

   /**
    * init
    * sets up the record state; a new record starts with an empty old record
    */
   protected void init(String p_id, EDynArray rec, boolean new_record, boolean p_view_only, Object date_time_opened, Object read_by_users, Object read_by_names, boolean reason_reqd) {
      setViewOnly(p_view_only);
      // Ids are held in upper case; a null id throws here.
      this.id = p_id.toUpperCase();
      newrec = rec;
      new_item = new_record;
      this.date_time_opened = new EDynArray(date_time_opened);
      this.read_by_users = new EDynArray(read_by_users);
      this.read_by_names = new EDynArray(read_by_names);
      this.reason_reqd = reason_reqd;
      // A new record has an empty baseline so every field counts as changed; otherwise the
      // baseline is a copy of the record as read.
      if (new_item) {
         oldrec = new EDynArray();
      } else {
         oldrec = new EDynArray(newrec);
      }
   }
   
   /**
    * getDateTimeOpened
    *
    * @return EDynArray	-	date time being viewed record array
    */
   public EDynArray getDateTimeOpened() {
	   return date_time_opened;
   }
   
   public int doForceClose(ContentPane p) {
      ForceCloseMenuTable fc = new ForceCloseMenuTable (p);
      fc.showDialog();
      String s = fc.getSelectedID();
      return Tools.uniInt(s);
   }
   

   /**
    * close activity
    *
    * @param parent current pane
    * @return  false if the close was aborted
    */
   public boolean close(ContentPane parent) {
	   // A read-only tracker returns true here, which callers read as the close not being aborted.
	   if (!updateOK())  {
		   return true;
	   }
	   int force_close_type = 0;
	   String user_id = EclipseSession.getUserID();
	  
	   String final_id = getField(FINAL_ACTION_BY).toString();
       // Users other than the final action user must appear in the INITIALS record of that user
       // (attribute 45) or choose a force-close option.
       if (!user_id.equals(final_id)) {
    	   EDynArray users =  Tools.readRecord("INITIALS", final_id, 45);
    	   if (users == null) {
    		   users = new EDynArray();
    	   }
    	   int pos = Tools.locate(user_id, users, 1, 1);
    	   if (pos < 0) {
    		   force_close_type = doForceClose(parent);
    		   // 0 means the dialog was dismissed without a selection and 2 is Abort Close; both
    		   // abort. 1 removes this user from followup and saves without closing; 3 continues
    		   // as a forced close.
    		   if ((force_close_type == 2) || (force_close_type == 0)) {
    			   return false;
    		   }
    		   if (force_close_type == 1) {
    			   removeUser(); 
    			   update(parent);
    			   return true;
    		   }
    	   }
       }
	   
	   // Defaults to closing both statuses; when the external status is already CLOSED no choice
	   // is offered and 'B' is used.
	   char type = 'B';
	   if (!getField(EXTERNAL_STATUS).toString().toUpperCase().equals("CLOSED")) {
		   EDynArray disp = new EDynArray("Both\u00fdExternal");
		   MenuTableDialog mt = MenuTableDialog.create(parent, "Close Type", null, disp, disp);
		   mt.showDialog();
		   // An empty selection cancels the close but still returns true.
		   if (mt.getSelectedID().equals("")) {
			   return true;
		   }
		   else {
			   type = mt.getSelectedID().charAt(0);  
		   }
	   }
	   CallTrackingClose close = new CallTrackingClose(); 
       closeResult = EclipseWindowController.showDialog(parent, close, true);
	   
       // Compared by reference, so this holds only if showDialog returns the same "OK" literal
       // instance.
       if (closeResult == "OK") {
           if (force_close_type == 3) {
              addAppend("Force Closed", "I", "Tracker Force Closed By : "+EclipseSession.getUserID());
           }
           addAppend(user_id, "X", Tools.lower(close.getComment()));
   	       if (type =='B') {
   		       setField(INTERNAL_STATUS, "CLOSED");
      		   setField(EXTERNAL_STATUS, "CLOSED");
      		   setField(FINAL_ACTION_BY, "");
      		   setField(NEXT_ACTION_BY, "");
   	       } else {
   		       setField(EXTERNAL_STATUS, "CLOSED");
   	       }
           removeUser(); 
       } 
       // Saved whether or not the close dialog was confirmed.
       update(parent);
       return true;
   }
   
   public String getCloseResult() {
	   return closeResult;
   }
   
   public int getFollowupPosistion(String user_id) {
		return Tools.locate(user_id, newrec, FOLLOWUP_BY, 1);
   }

   public int addFollowup(String user_id) {
		// Trailing empty values are trimmed before counting, so the new user goes right after the
		// last filled position rather than after trailing blanks. Example: "A]B]]" trims to "A]B",
		// giving position 3.
		int pos = (new EDynArray(Tools.trim(newrec.get(FOLLOWUP_BY), '\u00fd', 2))).dcount(1) + 1;
		setField(FOLLOWUP_BY, pos, user_id);		
		return pos;
   }
   protected void removeUser() {
	   String user_id = EclipseSession.getUserID();
	   // Removes the same position from all six parallel followup fields so they stay aligned.
	   int pos = Tools.locate(user_id, newrec, FOLLOWUP_BY, 1);
	   if (pos > 0) {
		   newrec.delete(FOLLOWUP_DATE, pos);
		   newrec.delete(FOLLOWUP_BY, pos);
		   newrec.delete(FOLLOWUP_STATUS, pos);
		   newrec.delete(DATE_STAMP, pos);
		   newrec.delete(FOLLOWUP_ALARM_DATE, pos);
		   newrec.delete(FOLLOWUP_REVIEW_FLAG, pos);
	   }
   }

   /**
    * releaseLocks
    */
   public void releaseLocks() {
   }
   
   /**
    * isNewItem
    *
    * @return    boolean - new item
    */
   public boolean isNewItem() {
      return new_item;
   }
  
   /****************************************************************************
    * isViewOnly
    * @return boolean - whether tracker read-only
    ****************************************************************************/
   public boolean isViewOnly() {
	   return view_only;
   }
 
   /****************************************************************************
    * setViewOnly
    * @param p_view_only - whether tracker read-only
    ****************************************************************************/
   public void setViewOnly(boolean p_view_only) {
	   view_only = p_view_only;
   }
   
   /****************************************************************************
    * updateOK
    *
    * ensures that we are not read-only before we try to write to the database
    ****************************************************************************/
   protected boolean updateOK() {
	   if (isViewOnly()) {
	      System.err.println("Attemped to update tracker "+getID()+" while it was read-only!");
	      Thread.dumpStack();
		  return false;
	   }
	   return true;
   }
   /**
    * 
    * @return boolean - whether tracking log changed since last updated
    */
   public boolean changed() {
	   // Compares serialized forms, so any difference in delimiters counts as a change.
	   return (!oldrec.toString().equals(newrec.toString()));
   }
   
   /**
    * describe: This method determines whether only the followup status has changed.
    * @return boolean - true if followup status changed, but that is all.
    */
   public boolean statusChangedOnly() {
      EDynArray old_stat = oldrec.get(FOLLOWUP_STATUS);
      EDynArray new_stat = newrec.get(FOLLOWUP_STATUS);

      // An unchanged status means false even if other fields changed.
      if (old_stat.toString().equals(new_stat.toString())) {
         return false;
      }

      EDynArray u_old = new EDynArray(oldrec.toString());
      EDynArray u_new = new EDynArray(newrec.toString());

      // ignore the status itself when comparing the rest
      u_old.set(FOLLOWUP_STATUS, "");
      u_new.set(FOLLOWUP_STATUS, "");

      // Value marks become spaces and the ends are trimmed, so changes that only add or drop empty
      // values in the date fields are not counted as real changes.
      String s1 = u_old.toString(FOLLOWUP_DATE).replace('\u00fd', ' ').trim();
      String s2 = u_new.toString(FOLLOWUP_DATE).replace('\u00fd', ' ').trim();

      String s3 = u_old.toString(FOLLOWUP_ALARM_DATE).replace('\u00fd', ' ').trim();
      String s4 = u_new.toString(FOLLOWUP_ALARM_DATE).replace('\u00fd', ' ').trim();

      u_old.set(FOLLOWUP_DATE,s1);
      u_old.set(FOLLOWUP_ALARM_DATE,s3);
      u_new.set(FOLLOWUP_DATE,s2);
      u_new.set(FOLLOWUP_ALARM_DATE,s4);

      if (!u_old.toString().equals(u_new.toString())) {
         return false;
      }

      return true;
   }   

   /**
    * 
    * @param revision - revision to be checked
    * @return boolean whether revision is new
    */
   public boolean newRevision(String revision) {
	   int rev_num = Tools.uniInt(revision);
	   if (rev_num <= 0) {
		   return true;
	   }
	   // Revisions numbered above the count of NEXT_REV_ID values in the baseline are new;
	   // non-numeric or zero revisions also count as new.
	   return (rev_num > oldrec.dcount(NEXT_REV_ID));
   }
   /**
    * findTrueRevArrayLocation
    * 
    * finds true revision number based on referenced location
    * 
    * @param ref_location - reference location for revision
    * @return - actual revision number
    */
   public int findTrueRevArrayLocation(int ref_location) {
	   // Reference locations count only revisions with a non-empty reported date. Example: dates
	   // "d1]]d3" map reference 2 to array position 3; -1 if not found.
	   EDynArray rev_dates = getField(REV_REPORTED_DATE);
	   int ct = rev_dates.dcount(1);
	   int index = 0;
	   for (int i = 1; i <= ct; i++) {
		   if (!rev_dates.toString(1, i).equals("") && (++index == ref_location)) {
			   return i;
		   }
	   }
	   return -1;
   }
   
   /**
    * Inverse of findTrueRevArrayLocation: position 3 in "d1]]d3" gives reference 2; an empty
    * position gives -1.
    */
   public int findRevReferenceLocation(int real_location) {
	   EDynArray rev_dates = getField(REV_REPORTED_DATE);
	   int ct = rev_dates.dcount(1);
	   int index = 0;
	   for (int i = 1; i <= ct; i++) {
		   if (!rev_dates.toString(1, i).equals("")) {
			   index++;
			   if (real_location == i) {
				   return index;
			   }
		   } 
	   }
	   return -1;
   }
   
   /**
    * Add a new soft lock to the log record for this tracker id.
    */
   public void addSoftLock() {
      addSoftLock(getID());
   }

   /**
    * Add a new soft lock to the log record for the given tracker id.
    * @param id tracker id.
    */
   static public void addSoftLock(String id) {
      // Once the lock subroutine reports that soft locks are unavailable, this static flag turns
      // off all soft-lock calls for every tracker.
      if (!jt_reads_exists) {
         return;
      }

      try {
         EclipseSubroutine subr = new EclipseSubroutine("CALL.TRACKING.ADD.LOCK", 2);
    
         subr.setArg(0, id);
	 
         subr.call();
      
         jt_reads_exists = Tools.uniBoolean(subr.getArg(1));
	 
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Remove a soft lock from the log record for this tracker id.
    */
   public void removeSoftLock() {
      removeSoftLock(getID());
   }

   /**
    * Remove a soft lock from the log record for the given tracker id.
    * @param id tracker id.
    */
   static public void removeSoftLock(String id) {
      if (!jt_reads_exists) {
         return;
      }
      try {
         EclipseSubroutine subr = new EclipseSubroutine("CALL.TRACKING.DEL.LOCK", 1);
    
         subr.setArg(0, id);
      
         subr.call();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Read the users who are currently viewing this tracker.
    */
   public void getSoftLocks() {
      if (!jt_reads_exists) {
         return;
      }
      try {
         EclipseSubroutine subr = new EclipseSubroutine("CALL.TRACKING.GET.LOCKS", 3);
    
         subr.setArg(0, getID());
      
         subr.call();
      
         read_by_users = new EDynArray(subr.getArg(1));
         read_by_names = new EDynArray(subr.getArg(2));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   public void displaySoftLocks(ContentPane parent) {
      if (!jt_reads_exists) {
         return;
      }
      // Nothing is shown when no reader ids are held.
      if ((read_by_users == null) || (read_by_users.equals(""))) {
         return;
      }

      String message = "Users viewing this tracker:";
      int ct = read_by_users.dcount();
      for (int j = 1; j <= ct; j++) {
         // Names are taken by the reader-id count, so the two arrays must be the same length.
         message += "\n   "+read_by_names.get(j);
      }

      parent.showMessage(message);
   }

   /****************************************************************************
    * addAppend
    * Adds an append to the current tracking log record, stamped with the
    * host date and time
    ****************************************************************************/
    public void addAppend(String user, String status, String comment) {
        EDynArray date_time = ToolsDateTime.getHostDateTime(true);
        String date = date_time.toString(1); // date
        String time = date_time.toString(2); // time

        addAppend(user, status, comment, date, time);
    } 	  	

   /**
    * addAppend
   * no validation is currently done
   * 
   * @param user - user initials
   * @param status- status of append
   * @param comment - comment text
   * @param date - date of append
   * @param time - time of append
   */
    public void addAppend(String user, String status, String comment, String date, String time) {
       // The new append goes after the last user id, and all five append fields are written at
       // that same position to keep them parallel.
       int offset = getField(TrackingLog.APPEND_USER_IDS).dcount(1)+1;
       // When a notify name is set it is recorded as the append user instead of the given user.
       if (name_to_notify == null) {
          setField(APPEND_USER_IDS, offset, user);
       } else {
          setField(APPEND_USER_IDS, offset, name_to_notify);
       }
       setField(APPEND_STATUS , offset,  status);
       setField(APPEND_DATES, offset, date);
       setField(APPEND_TIMES, offset,  time);
       // Newlines and value marks in the text are turned into subvalue marks so a multi-line
       // comment stays inside its one value.
       setField(APPEND_COMMENTS, offset, comment.replace('\n', EDynArray.SVM).replace('\u00fd', EDynArray.SVM));
    } 	

   /**
    * refresh
    * looks up current record
    */
   public void refresh() {
	   // The record is read again from the file; an empty baseline (a new record) is kept empty so
	   // the whole record is still written as new.
	   newrec = Tools.readRecord ("TRACKING.LOG", getID());
	   if (!oldrec.toString().equals("")) {
		   // old record was not empty; replace it
		   oldrec = new EDynArray(newrec);
	   }
   }

    /**
     * update
     *
     * write tracker details
     * @param prompt
     * @return error message, empty if none
     */
    public String update(boolean prompt) {
       return update(null, prompt);
    }
    
    public String update() {
       return update(null, true);
    }

    public String update(ContentPane parent) {
       return update(parent, true);
    }
   
   /**
    * update
    *
    * describe: This method writes a tracking log record.
    * NOTE: After a successful write, the old record is reset
    * @param parent - parent pane, may be null
    * @param prompt
    * @return error message, empty if none
    */
   public String update(ContentPane parent, boolean prompt) {
	  if (!updateOK()) {
		  return "This tracker is read-only!";
	  }
      String reason_for_change = "";
      
      // get the reason for change if necessary!
      if (reason_reqd && (!oldrec.equals(newrec))) {
          reason_for_change = EclipseOptionPane.showBasicReasonForChangeDialog(parent).get(1,1,1).toString();
      }
      
      String error_message = "";
      try {
         EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.TRACKING.LOG", 11);
         subr.setArg(0, id);
      
         // A new tracker sends the full new and old records; an existing one sends only the
         // field-by-field change list built by getChangeRecord.
         if (new_item) {
            subr.setArg(1, false);
            subr.setArg(3, newrec);
            subr.setArg(4, oldrec);
         } else {
            subr.setArg(1, true);
            subr.setArg(2, getChangeRecord());
         }
      
         subr.setArg(6, reason_for_change);
         // The original tracker info is sent once and then cleared, so later updates do not send
         // it again.
         if (orig_trkr_info != null) {
            subr.setArg(7, orig_trkr_info);
            orig_trkr_info = null;
         }
         if (parent != null) {
            ActiveIDList active_ids = parent.getActiveIDs();
            if (active_ids != null) {
               subr.setArg(8, active_ids.parseToArray());
            }
         }
         if(name_to_notify !=null)
         {
         	subr.setArg(9, name_to_notify);
         }
         
      
         subr.call();
      
         error_message = subr.getArg(5);
      } 
      catch (Exception e) 
      {
    	 String msg = "Error encountered while calling JAVA.UPDATE.TRACKING.LOG.";  
    	 String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
    	 LOGGER.error(msg, e, addlInfo);
         // Exception messages can be null, which would make the equals check below throw.
         error_message = e.getMessage();
      }
      // Only a successful write resets the baseline; after an error oldrec is kept so the same
      // changes are sent on retry.
      if (error_message.equals("")) {
         // written record becomes the new baseline for later changes
         oldrec = new EDynArray(newrec);
      }
      return error_message;
   }
   
   public void setInitialTrackerInfo(EDynArray orig_trkr_info) {
	   this.orig_trkr_info = orig_trkr_info;
   }

   /**
    * getChangeRecord
    *
    * describe: This method compares the old record with the new record and
    *			stores all the fields that have changed. Append fields are
    *			compared value by value.
    */
   protected EDynArray getChangeRecord() {
      EDynArray result = new EDynArray();
      int index = 0;
      // Walks every field present in either record, so fields removed from newrec are also
      // reported.
      int am_ct = Math.max(newrec.dcount(), oldrec.dcount());
      for (int am = 1; am <= am_ct; am++) {
         // Append fields (21 through 25) are compared value by value and reported with their value
         // position; all other fields are compared whole with value position 0.
         if ((am >= APPEND_DATES) && (am <= APPEND_USER_IDS)) {
            int vm_ct = Math.max(newrec.dcount(am), oldrec.dcount(am));
            for (int vm = 1; vm <= vm_ct; vm++) {
               EDynArray old_value = oldrec.get(am, vm);
               EDynArray new_value = newrec.get(am, vm);

               if (!old_value.equals(new_value)) {
                  index++;
                  // Each change occupies one attribute of the result: field number, value
                  // position, new value, old value.
                  result.set(index, 1, Integer.toString(am));
                  result.set(index, 2, Integer.toString(vm));
                  result.set(index, 3, new_value);				// new value
                  result.set(index, 4, old_value);	// old value
               }
            }
         } else {
            EDynArray old_value = oldrec.get(am);
            EDynArray new_value = newrec.get(am);

            if (!old_value.equals(new_value)) {
               index++;
               result.set(index, 1, Integer.toString(am));
               result.set(index, 2, "0");
               // Whole-field values are lowered one delimiter level before being stored, so their
               // marks do not collide with the value and subvalue slots of the change record.
               result.set(index, 3, Tools.lower(new_value));
               result.set(index, 4, Tools.lower(old_value));
            }
         }
      }

      return result;
   }

   /**
    * toString
    * @return EDynArray representation of tab
    */
   @Override
   public String toString() {
       return newrec.toString();
   }
   /** 
    * getID
    * @return the tracking id for this tracker
    */
   public String getID() {
      return id; 
   }
   
   /**
    *  getNewID
    * @return a new tracker id
    */
   public static String getNewID() {
      try {
         EclipseSubroutine subr = new EclipseSubroutine("JOB.TRACKING.GET.NID", 2);
         subr.call();   
         return subr.getArg(1);   
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }

   /**
    * createNew
    * creates and returns a new tracker based on the given entity id
    * @param entity_id - id of entity to create tracker for
    * @return TrackingLog - newly created tracker
    */
   public static TrackingLog createNew(String entity_id) {
      return createNew(entity_id, "");
   }

   /**
    * createNew
    * creates and returns a new tracker based on the given entity id
    * @param entity_id - id of entity to create tracker for
    * @param comment - initial comment for tracker
    * @return TrackingLog - newly created tracker
    */
   public static TrackingLog createNew(String entity_id, String comment) {
	   return createNew(entity_id, comment, "");
   }

   /**
    * createNew
    * creates and returns a new tracker based on the given entity id
    * @param entity_id - id of entity to create tracker for
    * @param comment - initial comment for tracker
    * @param initial_source
    * @return TrackingLog - newly created tracker
    */
   public static TrackingLog createNew(String entity_id, String comment, String initial_source) {
      TrackingLog result = null;
      try {
         EclipseSubroutine subr = new EclipseSubroutine("JAVA.CALL.TRACKING.NEW", 7);
         subr.setArg(0, entity_id);
         subr.setArg(1, comment);
      	subr.setArg(6, initial_source);

         subr.call();
         EDynArray elog = new EDynArray(subr.getArg(2));
         String id = subr.getArg(3);
         String dt_tm_opened = subr.getArg(4);
         boolean upd_chng_rsn = Tools.uniBoolean(subr.getArg(5));
      
         result = new TrackingLog(id, elog, true, false, dt_tm_opened, "", "", upd_chng_rsn);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return result;
   }

   /**
    * spawnNewTrackers
    * creates and returns new trackers based on the given old tracker
    * @param	parent		- parent pane
    * @param	entity_ids	- ids of entity to create trackers for
    * @param	old_id		- id of old tracker
    * @param	old_elog	- old tracker record
    * @param	clear_comments	- whether to clear the comment
    * @param	clear_followup	- whether to clear the followup
    * @param	clear_contacts	- whether to clear the contact info
    * @param	display_errors	- whether display errors if they arise
    * @return	TrackingLog[] - newly created trackers
    */
   public static TrackingLog[] spawnNewTrackers(ContentPane parent, EDynArray entity_ids, String old_id, EDynArray old_elog, boolean clear_comments, boolean clear_followup, boolean clear_contacts, boolean display_errors) {
      TrackingLog[] result = null;
      try {
		  	EclipseSubroutine subr = new EclipseSubroutine ("JAVA.CALL.TRACKING.SPAWN", 10);
         subr.setArg(4, entity_ids);
         subr.setArg(5, old_elog);
         subr.setArg(6, old_id);
         subr.setArg(7, clear_comments);
         subr.setArg(8, clear_followup);
         subr.setArg(9, clear_contacts);
         
         subr.call();
		   
		  	EDynArray new_elogs = new EDynArray(subr.getArg(0));
		  	EDynArray new_ids = new EDynArray(subr.getArg(1));
          String dt_tm_opened = subr.getArg(2);
          boolean reason_reqd = Tools.uniBoolean(subr.getArg(3));

          int ct = new_elogs.dcount();
		  	result = new TrackingLog[ct];
		  	for (int i = 0; i < ct; i++) {
			  	// Trackers built here are new, editable and have no readers; they are not written
			  	// until update is called.
			  	result[i] = new TrackingLog(new_ids.toString(i+1), new_elogs.raise(i+1, 1), true, false, dt_tm_opened, "", "", reason_reqd);
		  	}  
 	   } catch (SessionException e) {
					String msg = "Error encountered while calling JAVA.CALL.TRACKING.SPAWN.";  
					String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
					LOGGER.error(msg, e, addlInfo);
       }
       // Never returns null; a failed spawn gives an empty array.
       return result == null ? new TrackingLog[0] : result;
   }

   /**
    * copyNew
    * copies this tracker to a new tracker for the given entity
    * @param	entity_id	- entity to which new tracker will be copied
    * @param	non_field	- type of copy
    * @param	copy_source	- indication of what gets copied
    * @param	display_error	- indication of whether errors get displayed
    * @return	the new tracker, or null on error
    */
   public TrackingLog copyNew(String entity_id, String non_field, boolean copy_source, boolean display_error) {
	   try {       
 		  EclipseSubroutine subr = new EclipseSubroutine("CALL.TRACKING.COPY.NEW", 8);
	      
		  subr.setArg(2, getID());
      	  subr.setArg(3, getEDynArray());
	      subr.setArg(4, entity_id);
	      subr.setArg(5, non_field);
	      subr.setArg(6, copy_source ? "1" : "0");
	      subr.call();
	      String err = subr.getArg(7);
	      if (!err.equals("")) {
			 if (display_error) {
				 EclipseOptionPane.showErrorMessage("copyNew(1)", null,  err, "Call Tracking Update");
			 }
     	     return null;
	      }
	      String new_id = subr.getArg(0);
	      // On success this tracker takes the record returned in slot 3 as both its current record
	      // and its baseline; the copy is re-read by id.
	      newrec = new EDynArray(subr.getArg(3));
		  oldrec = new EDynArray(newrec);
		  return new TrackingLog(new_id);
       } catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine CALL.TRACKING.COPY.NEW.", e);
			if (display_error) {
				EclipseOptionPane.showErrorMessage("copyNew(2)", null,  e.getMessage(), "Call Tracking Update");
			}
			return null;
      }
   }

   
   /**
    * getFaxData
    *
    * describe: This method returns an EDynArray of job details to be pretty printed in a specified fashion.
    * @param show_opt - which kinds of tracking log entries are printed
    * @param includeHeader - whether tracker heading should be printed
    * @return EDynArray - printable lines
    */
   public EDynArray getFaxData(int show_opt, boolean includeHeader) {
	  EDynArray fax_data = new EDynArray();
	  if (includeHeader) {
         // Only the first value of the first attribute of the header is kept.
         fax_data = new EDynArray(getHeader(true)).get(1, 1);
	  }
	  fax_data.set(-1, Tools.raise(getField(ORIGINAL_COMMENT)));
      int ct = (getField(APPEND_USER_IDS)).dcount(1);
      for (int i = 1; i <= ct; i++) {
		  addPrintableComment(fax_data, i, show_opt);
      }
      return fax_data;
   }
   /**
    * getPrintableComment
    *
    * describe: This method returns an EDynArray of job details 
    *								to be pretty printed in a specified fashion.
    * @param sort_old - whether the appends should be sorted in reverse order
    * @param show_opt - which kinds of tracking log entries are printed
    * @param full_header - whether the full header should be printed
    * @return    EDynArray - printable lines
    */
   public EDynArray getPrintableComment(boolean sort_old, int show_opt, boolean full_header) {
      EDynArray comments = new EDynArray(this.getHeader(full_header));
      // A subvalue mark on its own line separates the header from the comments.
      comments.set(-1, Character.toString(EDynArray.SVM));
      comments.set(-1, Tools.raise(getField(ORIGINAL_COMMENT)));
      int ct = (getField(APPEND_USER_IDS)).dcount(1);
      if (sort_old) {
         for (int i = ct; i > 0; i--) {
     		 addPrintableComment(comments, i, show_opt);
         }
   	  	} else {
         for (int i = 1; i <= ct; i++) {
  		 addPrintableComment(comments, i, show_opt);
      }
   	  }
      return comments;
   }

   /**
    * getHeader
    * @param full_header - whether full header should be printed
    * @return    String - header text, empty on error
    */
   public String getHeader(boolean full_header) {
	  try {  
         EclipseSubroutine subr  = new EclipseSubroutine ("CALL.TRACKING.PRT.HEADER", 5);
         subr.setArg(1, getID());
         subr.setArg(2, getEDynArray());
         subr.setArg(4, full_header ? "1" : "0");
         subr.call();
	     return subr.getArg(0);
       } catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine CALL.TRACKING.PRT.HEADER.", e);
			return "";
      }      
   }
   
   /**
    * addPrintableComment
    * @param comment - lines to add to
    * @param offs    - index into appends
    * @param show_opt - which kinds of appends are printed
    */
   protected void addPrintableComment(EDynArray comment, int offs, int show_opt) {

      boolean add_cmt_txt = true;
      String hdr;
      String status = (getField(APPEND_STATUS, offs)).toString();

      // A COMMENT_XREF of "SFA" is shown in the label.
      String xref = (getField(COMMENT_XREF, offs)).toString().equals("SFA") ? "SFA " : "";
      String prefix = "";
      String postfix = "";
      // show_opt selects which kinds of appends appear. In this text form secure appends (P) are
      // hidden for 2, 3 and 5, external (X) for 2, 4 and 5, release notes (R) for 2, 3 and 4,
      // internal for 3, 4 and 5; 6 shows the header of P appends without their text.
      if (status.equals("P")) {
         if ((show_opt == 2) || (show_opt == 3) || (show_opt == 5)) {
            return;
         }
 
         if (show_opt == 6) {
	        add_cmt_txt = false;
         }

         EDynArray secure_list = getField(TrackingLog.SECURE_LIST, offs);

         // A secure append with a list is shown only to users on the list; with an empty list it
         // is shown without the secure markers.
         if (!secure_list.toString().equals("")) {

            int pos = Tools.locate(EclipseSession.getUserID(), secure_list, 1, 1, 1);
            if (pos < 0) {
               return; // user not on list
            }

            prefix = "<<<<";
            postfix = ">>>> - ("+xref+"Secure Append)";
         }
      } else if (status.equals("X")) {
         if ((show_opt == 2) || (show_opt == 4) || (show_opt == 5) ) {
            return;
         }
         prefix = "!!!!";
         postfix = "!!!! - ("+xref+"External Append)";
      } else if (status.equals("R")) {
         if ((show_opt == 2) || (show_opt == 3) || (show_opt == 4) ) {
            return;
         }
         prefix = "****";
         postfix = "**** - ("+xref+"Release Notes)";
      } else {
         if ((show_opt == 3) || (show_opt == 4) || (show_opt == 5) ) {
            return;
         }
         prefix = "****";
         postfix = "**** - ("+xref+"Internal Append)";
      }
	
      String app_user = getField(APPEND_USER_IDS, offs).toString();
      String app_date = ToolsDateTime.convertEclipseDate(getField(APPEND_DATES, offs));
      String app_time = ToolsDateTime.convertEclipseTime(getField(APPEND_TIMES, offs));

      hdr = prefix+" From "+app_user+" - "+app_date+" - "+app_time+" "+postfix;
      comment.set(-1, hdr);
	
	  if (add_cmt_txt) {
         comment.set(-1, Tools.raise(getField(APPEND_COMMENTS, offs), 2));
      }

   }

   /**
    * getHTMLComment
    *  @param     - boolean whether appends should be sorted in reverse order 
    *  @param     - int show_opt type of appends are shown
    *  @return    - String HTML-formatted comment
    */
   public String getHTMLComment(boolean sort_old, int show_opt) {
      
      EDynArray status = getField(APPEND_STATUS);
      EDynArray users = getField(APPEND_USER_IDS);
      
      int ct;
      // With MOVE_FLAG set only the status count is used; otherwise the larger of the status and
      // user counts is used, so appends missing one of the two still show.
      if (Tools.uniBoolean(getField(TrackingLog.MOVE_FLAG))) {
         ct = status.dcount(1);
      } else {
         ct = Math.max(status.dcount(1), users.dcount(1));
      }
	   
	   String fontStyle = getFontStyle();
		   
	   // Construct the start of the html
	   StringBuffer comment = new StringBuffer("<html>");

	   // Create and set a Cascading Style Sheet
	   comment.append("<head><style type='text/css'>");
	   comment.append("  body { "+fontStyle+" }");
	   comment.append("  pre { "+fontStyle+" }");
	   comment.append("</style></head>");

	   comment.append("<body>");
	   comment.append("<pre>");

	   // Add the original comment
	   comment.append(parseComment(getField(ORIGINAL_COMMENT), 0));

	   comment.append ("</pre>");

	   if (sort_old) {
   	       for (int i = ct; i > 0; i--) {
		       addHTMLComment(comment ,i, show_opt);
		   }
	   } else {
	       for (int i = 1; i <= ct; i++) {
		       addHTMLComment(comment ,i, show_opt);
		    }
	   }
		   
		// Add the closing to the html
        comment.append("</body></html>");
        
		   
	   return comment.toString();
   }
   
   /** 
    * Get the font style specification string to be 
    * used in the comments section of the call tracking screen
    * @return the font specification
    */
   private String getFontStyle() {
	  Font font = EclipseFontManager.getEclipseMonoSpacedFont();
      String fontFamily = font.getFamily();
	  int fontSize = font.getSize();

	  return "font-family: \'" + fontFamily + "\'; font-size: \'" + fontSize + "pt\';";
   }
   /**
    * addHTMLComment appends the given append as HTML to the buffer
    * @param   comment buffer to append to
    * @param   offs index into appends
    * @param   show_opt which kinds of appends are shown
    */
   protected void addHTMLComment(StringBuffer comment ,int offs, int show_opt) {

      boolean add_cmt_txt = true;
      String status = (getField(APPEND_STATUS, offs)).toString();
      String xref = (getField(COMMENT_XREF, offs)).toString().equals("SFA") ? "SFA " : "";
      String prefix = "";
      String postfix = "";
      if (status.equals("P")) {
         // The HTML form uses its own show_opt numbers, which differ from the printable form: P is
         // hidden for 1, 2 and 4, X for 1, 3 and 4, R for 1, 2 and 3, internal for 2, 3 and 4; 5
         // drops the text of P appends.
         if ((show_opt == 1) || (show_opt == 2) || (show_opt == 4)) {
            return;
         }

         if (show_opt ==5) {
	   		add_cmt_txt = false;
                 }

         EDynArray secure_list = getField(TrackingLog.SECURE_LIST, offs);
         if (!secure_list.toString().equals("")) {
            int pos = Tools.locate(EclipseSession.getUserID(), secure_list, 1, 1, 1);
            if (pos < 0) {
               return; // user not on list
            }

            // Each append header is a named anchor with its index so it can be found by number.
            prefix = "<a name=\'"+Integer.toString(offs)+"\' style='color: green'>&lt;&lt;&lt;&lt;";
            postfix = ">>>> - ("+xref+"Secure Append)</a>";
         }
      } else if (status.equals("X")) {
         if ((show_opt == 1) || (show_opt == 3) || (show_opt == 4) ) {
            return;
         }

         prefix = "<a name=\'"+Integer.toString(offs)+"\' style='color: red'>!!!!";
         postfix = "!!!! - ("+xref+"External Append)</a>";
      } else if (status.equals("R")) {
         if ((show_opt == 1) || (show_opt == 2) || (show_opt == 3) ) {
            return;
         }

         prefix = "<a name=\'"+Integer.toString(offs)+"\' style='color: #660066'>****";
         postfix = "**** - ("+xref+"Release Notes)</a>";
      } else {
         if ((show_opt == 2) || (show_opt == 3) || (show_opt == 4) ) {
            return;
         }
         prefix = "<a name=\'"+Integer.toString(offs)+"\' style='color: blue'>****";
         postfix = "**** - ("+xref+"Internal Append)</a>";
      }
	
      String app_user = getField(APPEND_USER_IDS,offs).toString();
       
      String app_date = ToolsDateTime.convertEclipseDate(getField(APPEND_DATES,offs));
      
      // Stored times may hold a fraction; it is cut off before converting.
      double ddTime= Tools.uniDouble(getField(APPEND_TIMES,offs));
      String app_time = ToolsDateTime.convertEclipseTime("" + (int)ddTime);
      app_time =app_time+" " +Common.getField(65);

      comment.append(prefix+" From "+app_user+" - "+app_date+" - "+app_time+" "+postfix);
	
      if (add_cmt_txt) {
         comment.append ("<pre>");
         comment.append(parseComment(getField(APPEND_COMMENTS, offs), offs));
         comment.append ("</pre>");
      } else {
         comment.append ("<br>");
      }
   }
   
    /**
     * Parse the given object that gets passed in. Words that are references are
     * replaced with HTML links. Appends newer than the last one viewed by the user
     * are shown in bold.
     *
     * @param	src	-	string text to parse
     * @param	offs	-	index of the append being parsed
     * @return	parsed text
     */
    protected StringBuffer parseComment(Object src, int offs) {
       StringBuffer words = new StringBuffer(src.toString());
       int end =0; // end of current word
       int tend =0; // end of current word
       int len = words.length(); // string length

       int begin = 0; // start of current word
       while (begin < len) {
           // Skip separators (white space) characters
          char c;
         // Skipped separators are rewritten as the loop goes: value and subvalue marks become line
         // feeds, and '<' becomes "&lt;", which moves the index by 4 and the length by 3.
         while (begin < len && Tools.isLinkStripable(c=words.charAt(begin))) {
            if (c==EDynArray.VM || c==EDynArray.SVM) {
                // Replace value marks with a line feed
                words.replace(begin, begin+1, "\n"); 
                begin++;
            } else if (c == '<') {
               words.replace(begin, begin+1, "&lt;");
               begin += 4;
               len += 3;
            } else {
                begin++;
            }
         }
         
         // Search for next whitespace
         end = begin;
         while(end < len && !Tools.isLinkStripable(words.charAt(end))) {
            end++;
         }
         
          //get the word
         String word = words.substring(begin, end);
         
         // Only words of two or more characters are checked for a reference.
         if (end > begin + 1) {
            // Only process words with more than 1 character
            EDynArray found = Tools.getReference(word);
            String ref = found == null ? null : found.toString();
            if (ref!=null) {
                String link = word;
                if (word.startsWith("#S") || 
                    word.startsWith("#P") || 
                    word.startsWith("#T") || 
                    word.startsWith("#A")) {
                  
                  // Searches the whole comment for the first "PN#", not just the current word, and
                  // appends the text that follows it to the link.
                  int pnInd = words.indexOf("PN#");
                  if (pnInd >= 0) {
                     // Point to the end of the word.
                     for (tend = pnInd; tend < len && !Tools.isLinkStripable(words.charAt(tend)); tend++) {
                     }
                     // "#A" words that already contain a dot get one dot before the number; all
                     // others get two.
                     if (word.startsWith("#A") && word.contains(".")) {
                        link = link + ".";
                     } else {
                        link = link + "..";
                     }
                     link = link + words.substring(pnInd+3,tend);
                  }
               }
               
                // Replace it with an anchor to that tab
                ref= "<a href=\""+link+"\">"+word+"</a>";
                
                // Reconstruct the link sequence
                words.replace(begin, end, ref);
                
                // Replacing grows the buffer, so the length and the end index are reset to skip
                // the inserted anchor.
                len = words.length();
                
                // Get a new end (to skip over the text we just inserted)
                end = begin+ref.length();
            }
         }
         
         // Reset our begin index
         begin = end;
      }
      
       // Display changes that aren't already viewed in bold
       int user_pos = Tools.locate(EclipseSession.getUserID(),  newrec.toString(8), 1, 0);
       int last_viewed=-1;
       if (user_pos<0) {
 			Object validWrkGrp = StaticDataManager.getData("WORKGROUPS");
 			if(validWrkGrp!=null)
 			{
 				EDynArray workgroups = new EDynArray(validWrkGrp);
 				if(!workgroups.equals("")) {
 					int wct = workgroups.dcount();
 					for(int x=1;x<=wct;x++) {
 						user_pos = Tools.locate(workgroups.toString(x), newrec.toString(8), 1, 0);
 						if (user_pos > 0) {
 							 last_viewed = newrec.toInt(101, user_pos);
 							 break;
 						}
 					}
 				}
 			}
        } else {
	        last_viewed = newrec.toInt(101, user_pos);
        }
       // Appends with an index above the last viewed count are shown in bold; index 0, the
       // original comment, never is.
       if (last_viewed>0) {
	       if (last_viewed < offs) {
		       words.insert(0,"<B>");
		        words.append("</B>");
	       }
       }
         
       return words;  
    }
    
    public boolean isWhiteSpace(char c) {
       return c==' ' || c==',' ||
          c=='(' || c==')' ||
          c==':' || c=='<' ||
          c==EDynArray.VM || c==EDynArray.SVM;
    }
    
    ///////////////////////////////////////////////////////////////////
    // these are basically for accessing data
    ///////////////////////////////////////////////////////////////////
    
    public EDynArray getEDynArray() {
       return new EDynArray(newrec);
    }
    public void setEDynArray(EDynArray array) {
       newrec = array;
    }   
    public EDynArray getField(int key) {
       return getField(key,0,0); 
    }
    public EDynArray getField(int key, int vm) {
       return getField(key,vm,0); 
    }
    /**
     * Positive keys index record fields directly; negative keys are virtual fields mapped onto a
     * value of another field (e.g. PRIORITY is value 1 of field 29, EXTERNAL_STATUS is value 2 of
     * field 29). Any other non-positive key returns null, so callers that call toString on the
     * result will throw.
     */
    public EDynArray getField(int key, int vm, int svm) {
       if (key > 0) {
          // A value or subvalue position of 0 returns the whole field or value.
          return newrec.get(key,vm,svm); 
       }
       switch (key) {
          case WORK_AREA:
             return newrec.get(WORK_TYPE,1);
          case SUB_AREA:
             return newrec.get(WORK_TYPE,2);
          case PRIORITY:
             return newrec.get(INTERNAL_PRIORITY,1);
          case EXTERNAL_STATUS:
             return newrec.get(INTERNAL_PRIORITY,2);
          case SPAWNED_IDS:
             return newrec.get(42, vm,svm);
       }    
       return null;
    }
    public void setField(int key, Object value) {
       setField(key,0,0,value); 
    }
    public void setField(int key, int vm, Object value) {
       setField(key,vm,0,value); 
    }
   /**
    * Every write is dropped when the tracker is read-only, since updateOK is checked first.
    * Positive keys set the field and then still reach the switch, where APPEND_COMMENTS gets extra
    * handling.
    */
   public void setField(int key, int vm, int svm, Object value) {
      if (updateOK()) {
         if (key > 0) {
             newrec.set(key,vm,svm,value); 
         }       
         switch (key) {
            case WORK_AREA:
               newrec.set(WORK_TYPE,1,value);
               break;
            case SUB_AREA:
               newrec.set(WORK_TYPE,2,value);
               break;
            case PRIORITY:
               newrec.set(INTERNAL_PRIORITY,1,value);
               break;
            case EXTERNAL_STATUS:
               newrec.set(INTERNAL_PRIORITY,2,value);
               break;
            // Spawned ids bypass the normal update path: field 42 is written to the file
            // immediately and copied into oldrec, so getChangeRecord will not report it again on
            // the next update.
            case SPAWNED_IDS: {
               // spawned ids are written straight to the file
               newrec.set(42, vm,svm, value);
               Tools.writeRecord("TRACKING.LOG", getID(), newrec.get(42), 42);
               oldrec.set(42, newrec.get(42));
            }
            break;
            // Reached only for the positive key APPEND_COMMENTS after its value was set; stores
            // the current append count in LAST_VIEWED_APPEND at the position of the user in
            // FOLLOWUP_BY, or else of the first matching workgroup. If neither is found nothing is
            // recorded.
            case APPEND_COMMENTS: {
               // record the append count as last viewed for the user or workgroup
               int append_count = newrec.get(key).dcount(1);
               int x = Tools.locate(EclipseSession.getUserID(), newrec.get(FOLLOWUP_BY),1,0);
               if (x > 0) {
                    newrec.set(LAST_VIEWED_APPEND, x,""+append_count);
                    break;
               }
               Object validWrkGrp = StaticDataManager.getData("WORKGROUPS");
               if(validWrkGrp==null) {
                    break;
               }
               EDynArray workgroups = new EDynArray(validWrkGrp);
               if(!workgroups.equals("")) {
                    int wct = workgroups.dcount();
                    for(int j=1;j<=wct;j++) {
                         x = Tools.locate(workgroups.toString(j), newrec.toString(FOLLOWUP_BY), 1, 0);
                         if (x > 0) {
                    		 newrec.set(LAST_VIEWED_APPEND, x,""+append_count);
                             break;
                         }
                    }
                }
               break;
            }
         }          
      }
   }
   
   public static String indexFromOldID (String old_id) {
      try {
         EclipseSubroutine subr = new EclipseSubroutine("JOB.TRACKING.INDEX.OLD.ID", 2);
         subr.setArg(1, old_id);
         subr.call();   
         return subr.getArg(0);
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }  
   }
   
   /**
    * findID
    *
    * describe: This method searches for an id, also by old id.
    * @param	value	value to find
    * @return	tracker id, or null if not found
    */
   public static String findID(Object value) {
      // A null value throws here.
      String id = value.toString().toUpperCase();
      EDynArray elog = Tools.readRecord("TRACKING.LOG", id, 1);
	   if (elog == null) { 
         // When no record has the given id, it is looked up as an old id; null is returned if
         // neither is found.
         id = indexFromOldID(id);
	      if (!"".equals(id)) {
            elog = Tools.readRecord("TRACKING.LOG", id, 1);
		 } 
      }   
	   if (elog == null) { 
         return null;
       } 
      return id;
   }

   
   /**
    * validate
    *
    * describe: Verifies that the user entered data is correct.
    * @param   word - String text to be converted.
    * @param   help - boolean whether performing a prompt for data
    * @param   parent  - parent component that desc called from.
    * @return  EDynArray of matching ids, or null if none found.
    * With revisions allowed, [tracker id].[rev id] entries are returned.
    */
	public static EDynArray validate(Object word, boolean help, Component parent) {
		return validate(word, help, parent, false);
	}

    public static EDynArray validate(Object word, boolean help, Component parent, boolean allow_revision) {
        ContentPane parent_pane = Tools.getParentPane(parent);
        if (help) {
        	ViewUserHistory history = new ViewUserHistory(5);
        	String id = EclipseWindowController.showDialog(parent_pane, history,true);
    		if (id == null || "".equals(id)) {
    			return null;
    		}
    	    // Results have the form display text, attribute mark, id, with both the same here.
    	    return new EDynArray (id+"\u00fe"+id);
        }  
        if (allow_revision) {
            String id = Tools.field(word, ".", 1);
            String rev = Tools.field(word, ".", 2);
            String tk_id = findID(id);
        
            if ((tk_id != null) && (!tk_id.equals(""))) {
               TrackingLog log = new TrackingLog(tk_id);
               EDynArray ids = new EDynArray();
               EDynArray rev_dates = log.getField(REV_REPORTED_DATE);
               // A tracker with no revision dates is returned as the plain id.
               if (Tools.trim(rev_dates, '\u00fd').equals("")) {
                  return new EDynArray(tk_id+"\u00fe"+tk_id);
               }
               int ct = rev_dates.dcount(1);
               ids.set(1,1, tk_id);
               for (int i = 1; i <= ct; i++) {
                  if (rev_dates.toString(1, i).equals("")) {
                     continue;
                  }
                  // Revision numbers are 3 characters padded with the '0' character.
                  if (( Tools.padRight(""+i, (char) 48,3)).equals(rev)) {
                     return new EDynArray(tk_id+"."+rev+"\u00fe"+tk_id+"."+rev);
                  } 
                  // When no revision matches, every filled revision is offered, after the plain id
                  // in the first value.
                  ids.set(1, -1, tk_id+"."+Tools.padRight(""+i, (char) 48,3));                               
               }
               return ids;
            }
            return null;
        }
        String id = findID(word);
        if (id == null || "".equals(id)) {
            return null;
        }
        return new EDynArray (id+"\u00fe"+id);
    }
    
   /******************************************************************************+++++++
    * Sets name of user to whom to notify
    *******************************************************************************-----*/
   public void setNameToNotify(String name) {
	   this.name_to_notify = name;
   }
   
   /******************************************************************************+++++++
    * Gets name of user to whom to notify
    *******************************************************************************-----*/
   public String getNameToNotify() {
      return this.name_to_notify;
   }
   
   public class ForceCloseMenuTable extends MenuTableDialog {
		public ForceCloseMenuTable (ContentPane p) {
			// The ids 1, 2 and 3 are the option values read by close.
			super(p, "Force Close Tracker", new EDynArray(""), new EDynArray("Remove Me From Followup\u00fdAbort Close\u00fdClose Anyway"), new EDynArray("1\u00fd2\u00fd3"));
		}	
		
		@Override
		protected void init(String title, EDynArray heading_info, EDynArray display_list, EDynArray id_list) {
	        JPanel p = new JPanel();
			// set the title
			if (title != null) {
				this.title = title;
			} else {
				this.title = "";
			}
			InputMap imap = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			ActionMap amap = this.getActionMap();
			
			// F12 clears the selection before closing, so getSelectedID gives no selection and
			// close aborts.
			AbstractAction action = new AbstractAction() {
				@Override
				public void actionPerformed (ActionEvent e) {
					table.getSelectionModel().clearSelection();
					closeWindow();
				}
			};
			amap.put("cancel_action", action);
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "cancel_action");
			listenerList = new EventListenerList();
			
			// build the table
			table = new MenuTable("ForceClose",heading_info, display_list, id_list);
			table.addActionListener(this);
			
			// set title and add key listener
			this.setTitle(title);
			this.addKeyListener(this);
			scroll_pane = new JScrollPane(table);
			p.setLayout(new GridLayout(1,1));
			p.add(scroll_pane);
			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
			p1.add(new JLabel("You are not in Final Action By! What do you want to do?"));
            p1.setBorder(BorderFactory.createTitledBorder(""));    
        	 this.setLayout(new BorderLayout());
			this.add(p1,BorderLayout.NORTH);	
			this.add(p,BorderLayout.CENTER);	
		}
	}
   
   ////////////////////////////////////////////////
   // Cloneable features
   ////////////////////////////////////////////////


   /**
    * clone
    * @return    Object
    */
   @Override
   public Object clone() {
      // The clone shares the date/time and reader arrays through the init constructor, but gets
      // its own copies of both records.
      TrackingLog log = new TrackingLog(id, new EDynArray(newrec), new_item, view_only, date_time_opened, read_by_users, read_by_names, reason_reqd);
      log.oldrec = new EDynArray(oldrec);
      log.line = line;			   
      return log; 
   }

   /////////////////////////////////////////////////
   // variables
   ////////////////////////////////////////////////

   /**
    * Used to optionally store the currently active line number while editing a
    * tracking log record
    */
   protected int line = 1;
   
	/**
	 * Indicates whether update (reason_for_change) reason is required
	 */ 
    protected boolean reason_reqd;
   
   /**
    * Used to indicate whether soft locks are available
    */
    protected static boolean jt_reads_exists = true;
    
    protected static String default_tracking_status;
   
   private String name_to_notify = null;
   private String closeResult = "";
   
   /**
    * ENTERED_BY - entered by user
    */
   final public static int ENTERED_BY              = 1;

   /**
    * ENTERED_DATE - entered date
    */
   final public static int ENTERED_DATE            = 2;

   /**
    * ENTERED_TIME - entered time
    */
   final public static int ENTERED_TIME            = 3;

   /**
    * SECURITY_LEVEL - security level
    */
   final public static int SECURITY_LEVEL          = 4;

   /**
    * ORIGINAL_COMMENT - original comment
    */
   final public static int ORIGINAL_COMMENT        = 5;

   /**
    * SOURCE - source
    */
   final public static int SOURCE                  = 6;

   /**
    * FOLLOWUP_DATE - followup date
    */   
   final public static int FOLLOWUP_DATE           = 7;

   /**
    * FOLLOWUP_BY - followup by user
    */
   final public static int FOLLOWUP_BY             = 8;

   /**
    * FOLLOWUP_STATUS - followup status
    */
   final public static int FOLLOWUP_STATUS         = 9;

   /**
    * DATE_STAMP - date stamp
    */
   final public static int DATE_STAMP              = 10;

   /**
    * LEDGER_GIDS - ledger GIDs
    */
   final public static int LEDGER_GIDS             = 11;

   /**
    * FOLLOWUP_ALARM_DATE - followup alarm date
    */
   final public static int FOLLOWUP_ALARM_DATE     = 12;

   /**
    * FOLLOWUP_REVIEW_FLAG - followup review flag
    */
   final public static int FOLLOWUP_REVIEW_FLAG    = 13;

   /**
    * HOURS_DATE - hours date
    */
   final public static int HOURS_DATE              = 14;


   final public static int HOURS_USER              = 15;
   final public static int HOURS_ON_PROJECT        = 16;
   final public static int HOURS_CODE              = 17;

   
    /**
     * INTERNAL_STATUS - internal status
     */
    final public static int INTERNAL_STATUS         = 18;

    final public static int ENTITY_ID               = 19;
    final public static int ECOMM_DATE              = 20;

    final public static int APPEND_DATES            = 21;
    final public static int APPEND_TIMES            = 22;
    final public static int APPEND_COMMENTS         = 23;
    final public static int APPEND_STATUS           = 24;
    final public static int APPEND_USER_IDS         = 25;
    final public static int LAST_UDPATED            = 26;
    final public static int ENTITY_LOG_INDEX        = 27;
    final public static int WORK_TYPE               = 28;
    final public static int INTERNAL_PRIORITY       = 29;
    final public static int NEXT_ACTION_BY          = 30;
    final public static int CONTACT_NAME            = 31;
    final public static int KEY_WORDS               = 32;
    final public static int FINAL_ACTION_BY         = 34;
    final public static int SECURE_LIST             = 35;
    final public static int EXPECTED_DATE           = 36;
    final public static int REQUIRED_DATE           = 37;
    final public static int CATEGORY                = 38;
    final public static int QUOTED_HOURS            = 39;
    final public static int QUOTED_CODES            = 40;
    final public static int INVOICE_NUMBER          = 41;
   
    final public static int SPAWNED_FROM            = 43;
    final public static int RELEASE_NOTES           = 44; 
    final public static int PATCH_INFO              = 45; 
    final public static int PATCH_FILES             = 46; 
    final public static int LOCKED_ID               = 47;

    final public static int COMMENT_XREF            = 48;
    final public static int DEPTH                   = 49;
    final public static int ENTITY_TYPE             = 50;
    final public static int CLOSE_DATE              = 51;
    final public static int MOVE_FLAG               = 52;

    final public static int  QUOTE_INFO             = 53;
    final public static int CONTACT_LIST            = 54;
    final public static int CONTACT_STATUSES         = 55;
    final public static int NEW_APPENDS         = 56;
    final public static int RELEASE                 = 57;
    final public static int PROBLEM                 = 58;
    final public static int SOLUTION                = 59;
    final public static int DETAIL_INFO  	    = 60;
    final public static int CONFIGURATION 	    = 61;
    final public static int INSTALLL 		    = 62;
    final public static int TRACKER_TYPE 	    = 63;
    final public static int CONTROL_RECORDS_ADDED   = 64;
    final public static int EVENT_ID		    = 65;
    final public static int RELEASE_LEVEL	    = 66;
    final public static int TRANSACTION	        = 67;
    final public static int ESTIMATED_HRS	    = 68;
    final public static int HOURS_PER_DAY	    = 69;
   	final public static int USER_START_DATE     = 70;
    final public static int REPORT_TYPE	        = 71;
    final public static int SEVERITY	        = 72;
    final public static int PREREQUISITES	    = 73;
    final public static int COMPANY_STATUS	    = 74;
   	final public static int PATCH_SENT		 	= 75;
   	final public static int FILES_TEXT		 	= 76;  
   	final public static int DICTS_TEXT		 	= 77;  
   	final public static int INDEX_TEXT		 	= 78;    
   	final public static int CONTROL_TEXT		= 79;
   	final public static int CONVERSION_TEXT		= 80;
   	   	
   	final public static int REF_TRACKER		 	= 81; 
   	final public static int RESOLUTION		 	= 82;
   	final public static int EXAMPLE		 		= 83;
 

    final public static int REV_REPORTED_DATE  = 84;
    final public static int REV_REPORTED_BY    = 85; 
    final public static int REV_ASSIGNED_TO    = 86;
    final public static int REV_STATUS         = 87;
    final public static int REV_EXP_DATE       = 88;
    final public static int REV_COMPLETED      = 89;
    final public static int REV_SIGNED_OFF     = 90;
 
    final public static int REV_PROBLEM_TEXT   = 91; 
    final public static int REV_NOTES          = 92;
    final public static int REV_SOLUTION       = 93;
    final public static int NEXT_REV_ID        = 94;
    
    
    final public static int APPEND_TO_IDS      = 100;
	final public static int LAST_VIEWED_APPEND = 101;
    final public static int STATUS_REV         = 102;
    final public static int REV_LOCS	       	= 103;
   	

       /**
        * WORK_AREA - work area
        */
       final public static int WORK_AREA               = -1; 
     
       /**
        * SUB_AREA - sub area
        */ 
       final public static int SUB_AREA                = -2; 
     
       /**
        * PRIORITY - priority
        */ 
       final public static int PRIORITY                = -3; 

       /**
        * EXTERNAL_STATUS - external status
        */
       final public static int EXTERNAL_STATUS         = -4;
       
       final public static int SPAWNED_IDS = -5;
       
       final public static int INITIAL_ENTRY =65;
       
       final public static int LIMIT_ACCESS =66;
        
       final public static int DISPLAY_OPTION =77;
       
       final public static int  NON_ISSUE = 104;

	   final public static int  HOURS_PHASE = 105;

	   final public static int HOURS_LOCN = 106; 

	   final public static int KNOWLEDGE_BASE = 107;

	   final public static int ALWAYS_NOTIFY_USERS = 108;
	   
  	   final public static int HOUR_STAGES = 109;

	   /**
        * User Names to Notify regarding Revision changes
        */
	   final public static int REV_USERS_NOTIFY = 110;
    
    
   private static final String CLASS_NAME = TrackingLog.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
