/*
 * Keeps a per-user set of work timers in one multivalued record. The constructor loads the record
 * through CALL.TRACKING.HOURS.READ, and update writes it to CONTROL under TRKS~ plus the user.
 * Each tracker uses the same value position in fields 1 to 6, with its start and end stamps held
 * inside that position. A separate names array holds each tracker's description at that same
 * position. getOffset turns an ID into the position that most other methods use. startTimer,
 * pauseTimer and stopTimer with deletion write the record at once, while add, resetTimer and
 * setField only change memory until update is called.
 */
package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.intuit.dms.framework.logging.Logger;

public class TrackingHours 
{
    /* Record Fields */
    public static final int TRACKER_ID = 1;		// ID
    public static final int TASK_CODE = 2;		// TASK.CODE
    public static final int START_DT_TM = 3;	// START.DT.TM
    public static final int END_DT_TM = 4;		// END.DT.TM
    public static final int APPLIED_TIME = 5;	// APPLIED.TIME
    public static final int OVERRIDE = 6;		// OVERRIDE
    
    // user id
    protected String user;
    
    // record information
    protected EDynArray newrec;
    /**
     * Baseline for changed; it starts as its own array built from the same read result as newrec,
     * so edits to newrec do not touch it.
     */
    protected EDynArray oldrec;
    protected EDynArray names;
    /**
     * Set when the read call fails, so update does not write the empty placeholder arrays over the
     * stored record.
     */
    private boolean readFailed;
    
    /**
     * Constructor
     * @param user_id
     */
    public TrackingHours(String user_id)
    {
        user = user_id;
        try 
        {
        	EclipseSubroutine subr = new EclipseSubroutine("CALL.TRACKING.HOURS.READ", 3);
        	subr.setArg(0, user_id);
      
            subr.call();
        
            newrec = new EDynArray(subr.getArg(1));
            oldrec = new EDynArray(subr.getArg(1));
            names = new EDynArray(subr.getArg(2));
        } 
        catch (Exception e)
        {
            String msg = "Error encountered while calling CALL.TRACKING.HOURS.READ.";                                            
            LOGGER.error(msg, e, null);
            
            // Empty arrays keep every getter usable after a failed read, while readFailed blocks
            // writes.
            newrec = new EDynArray();
            oldrec = new EDynArray();
            names = new EDynArray();
            readFailed = true;
        }
    }
    
    
    /**
     * Returns true of the record has been changed.
     * @return
     */
    public boolean changed()
    {
        // Compares the full delimited string forms, so a change is detected by content, not by
        // object identity.
        return !oldrec.toString().equals(newrec.toString()) ;
    }
    
    /**
     * Update the CONTROL record.
     */
    public void update()
    {
        if (readFailed) return;
        Tools.writeRecord("CONTROL", "TRKS~" + user, newrec);
        // Resets the baseline to a copy of what was just written, so changed reports false until
        // the next edit.
        oldrec = new EDynArray(newrec);
    }
    
    public String toString()
    {
        return newrec.toString();
    }
    
    public String getID()
    {
        return "TRKS~" + user;
    }
    
    public int getTrackerCount()
    {
        // Counts the values in field 1; each value is one tracker, so this is also the position of
        // the last tracker.
        return newrec.get(TRACKER_ID).dcount(1);
    }
    

    public int getOffset(String tracking_id)
    {
        // Searches field 1 for the ID; the position found indexes every other field of newrec and
        // the names array.
        return Tools.locate(tracking_id, getField(TRACKER_ID), 1, 1);
    }

    /**
     * Returns true if the specified ID exists in the record.
     * @param tracking_id
     * @return
     */
    public boolean contains(String tracking_id)
    {
        return getOffset(tracking_id) > 0;
    }
    
    /**
     * Adds a new tracking element.
     * @param tracking_id
     */
    public void add(String tracking_id, boolean start)
    {
        if (start)
            add(tracking_id, getCurrentDateTime());
        else
            add(tracking_id, null);
    }
    
    public void add(String tracking_id, String date, String time)
    {
        add(tracking_id, new EDynArray(date+"\u00fb"+time));
    }
    
    protected void add(String tracking_id, EDynArray dt_tm)
    {
        // Always appends after the last tracker; the ID is not checked for duplicates.
        int offs = getTrackerCount()+1;
        
        // Setting field 1 at a position above zero also fills the names entry for that position,
        // through setField.
        setField(TRACKER_ID, offs, tracking_id);
        
        // A null stamp leaves START.DT.TM empty, so the tracker is created without a running
        // interval.
        if (dt_tm != null)
            setField(START_DT_TM, offs, dt_tm);
    }
    
    /**
     * Delete the tracking element with the given ID.
     * @param tracking_id
     */ 
    public void delete(String tracking_id)
    {
        int offs = getOffset(tracking_id);
        
        if (offs > 0)
        {
            // Removes position offs from all six declared fields and from names, so the remaining
            // trackers keep matching positions.
            for (int j=1; j<=6; j++)
                newrec.delete(j, offs);
            names.delete(1, offs);
        }
    }
    
    /**
     * Returns true if the entry with the specified ID has been paused.
     * @return
     */
    public boolean isPaused(String tracking_id)
    {
        int offs = getOffset(tracking_id);
        
        if (offs < 0) return false;
        
        return isPaused(offs);
    }
    
    /**
     * Returns true if the entry with the specified ID has been paused.
     * @return
     */
    public boolean isPaused(int offset)
    {
        // Each start adds a start stamp and each pause adds an end stamp, so equal counts mean
        // every interval is closed, and one more start than end means the timer is running.
        return  getField(START_DT_TM, offset).dcount(1,1) == getField(END_DT_TM, offset).dcount(1,1);
    }
    
    /**
     * Return the applied time for the given ID.
     * @param tracking_id
     * @return
     */
    public double getLapseTime(String tracking_id, int date, int time)
    {
        int offs = getOffset(tracking_id);
        
        if (offs < 0) return 0;
        
        return getLapseTime(offs, date, time);
    }
    
    /**
     * Return the applied time for the given ID.
     * @param offset
     * @return
     */
    public double getLapseTime(int offset, int date, int time)
    {
        // After raising, the loop reads get(1, j, 1) as the date and get(1, j, 2) as the time of
        // interval j.
        EDynArray start_times = new EDynArray(Tools.raise(getField(START_DT_TM, offset)));
        EDynArray end_times = new EDynArray(Tools.raise(getField(END_DT_TM, offset)));
        
        double lapse_time = 0;

        int ct = start_times.dcount(1);
        
        // A zero date or time means now, and both are then replaced by the host date and time.
        if ((date == 0) || (time == 0))
        {
            EDynArray host_dt_tm = ToolsDateTime.getHostDateTime();
            date = host_dt_tm.toInt(1);
            time = host_dt_tm.toInt(2);            
        }

        
        for (int j=1; j<=ct; j++)
        {
            int start_time = Tools.uniInt(start_times.get(1,j,2));
            int start_date = Tools.uniInt(start_times.get(1,j,1));
            int end_time = Tools.uniInt(end_times.get(1,j,2));
            int end_date = Tools.uniInt(end_times.get(1,j,1));
            
            // An interval with no end date is still running and is measured up to the given date
            // and time.
            if (end_date == 0)
            {
                end_date = date;
                end_time = time;
            }
            
            lapse_time += Tools.calcLapseTime(start_date, end_date, start_time, end_time);
        }
        
        // With OVERRIDE set, APPLIED.TIME is stored in hundredths and added to the measured time;
        // for example 150 adds 1.5.
        if (getField(OVERRIDE, offset).toBoolean())
        {
            double applied_time = getField(APPLIED_TIME, offset).toDouble()/100.0f;
            lapse_time += applied_time;
        }
        
        return lapse_time;
    }
    
    public boolean startTimer(String tracking_id)
    {
        int offs = getOffset(tracking_id);
        
        if (offs < 0) return false;
        
        if (!isPaused(tracking_id)) return false;
        
        // Stores the new start stamp at subvalue -1 of the tracker's START.DT.TM, the same
        // position pauseTimer uses for end stamps, then writes the record.
        setField(START_DT_TM, offs, -1, getCurrentDateTime());
        
        update();
        
        return true;
    }

    public boolean resetTimer(String tracking_id)
    {
        int offs = getOffset(tracking_id);
        
        if (offs < 0) return false;
        
        return resetTimer(offs);
    }
    
    public boolean resetTimer(int offs)
    {
        // Clears the applied time and the end stamps and leaves one fresh start stamp, so the
        // timer runs from now; nothing is written until update is called.
        setField(APPLIED_TIME, offs, "");
        setField(START_DT_TM, offs, getCurrentDateTime());
        setField(END_DT_TM, offs, "");
        
        return true;
    }
    
    public boolean pauseTimer(String tracking_id)
    {
        int offs = getOffset(tracking_id);
        
        if (offs < 0) return false;
        
        return pauseTimer(offs);
    }
    
    public boolean pauseTimer(int offs)
    {
        if (isPaused(offs)) return false;
        
        setField(END_DT_TM, offs, -1, getCurrentDateTime());
        
        update();
        
        return true;
    }
    
    
    public boolean stopTimer(String tracking_id, boolean del_item, 
                             StringBuffer lapse_time, StringBuffer lapse_stat,
                             StringBuffer task_code)
    {
        int offs = getOffset(tracking_id);
        
        if (offs < 0) return false;
        
        // The StringBuffers are outputs; each is cleared and refilled in place so the caller sees
        // the new text.
        task_code.replace(0, task_code.length(), getField(TASK_CODE, offs).toString());

        String applied_time = getField(APPLIED_TIME, offs).toString();
        boolean ovrd = getField(OVERRIDE, offs).toBoolean();
        
        // Measured time is reported when OVERRIDE is set or no applied time exists; the status is
        // a blank when running and P when paused.
        if (ovrd || applied_time.equals(""))
        {
            if (!isPaused(offs))
            {
                lapse_stat.replace(0, lapse_stat.length(), " ");
            }
            else
            {
                lapse_stat.replace(0, lapse_stat.length(), "P");
            }
            
            EDynArray date_time =  ToolsDateTime.getHostDateTime();
            double time = getLapseTime(offs, date_time.toInt(1), date_time.toInt(2));
            
            lapse_time.replace(0, lapse_time.length(), Double.toString(time));
        }
        else
        {
            // Otherwise only the stored applied time, in hundredths, is reported, with status *;
            // for example 250 gives 2.5.
            double app_time = Tools.uniDouble(applied_time) / 100.0f;
            lapse_time.replace(0, lapse_time.length(), Double.toString(app_time));
            lapse_stat.replace(0, lapse_stat.length(), "*");
        }
        
        if (del_item)
        {
            // delete only edits the in-memory arrays, so update is needed to make the removal
            // stick.
            delete(tracking_id);
            
            update();
        }
        
        return true;
    }
    
    public EDynArray getCurrentDateTime()
    {
        EDynArray date_time = ToolsDateTime.getHostDateTime();
        // Returns the host date and time after lower(3), in the form stored as one stamp inside a
        // tracker's field.
        return date_time.lower(3);
    }
    
    /**
     * Return the description.
     * @param tracking_id
     * @return
     */
    public String getDescription(String tracking_id)
    {
        int offs = getOffset(tracking_id);
        
        if (offs < 0) return "";
        
        return getDescription(offs);
    }
    
     /**
     * Return the description.
     * @param offset
     * @return
     */
    public String getDescription(int offset)
    {
        // Reads subvalue 2 of the names entry, which setField fills from the conversion result.
        return names.toString(1, offset, 2);
    }
    
    public EDynArray getField(int key)
    {
        return getField(key, 0, 0);
    }
    
    public EDynArray getField(int key, int vm)
    {
        return getField(key, vm, 0);
    }
    
    public EDynArray getField(int key, int vm, int svm)
    {
        return newrec.get(key, vm, svm);
    }
    
    public void setField(int key, Object value)
    {
        setField(key, 0, 0, value);
    }

    public void setField(int key, int vm, Object value)
    {
        setField(key, vm, 0, value);   
    }
    
    public void setField(int key, int vm, int svm, Object value)
    {
       // Writes go only to newrec; oldrec and the stored record change only through update.
       newrec.set(key, vm, svm, value);
       
       // Setting a tracker ID at a real position also looks up its description and stores it at
       // that position in names, keeping the two arrays parallel.
       if ((key ==TRACKER_ID) && (vm>0))
       {
           EDynArray name = Tools.convertIDS(value, "CALL SEL.CONV.TRACKER");
           names.set(1, vm, name.get(2,1));
       }
    }

    private static final Logger LOGGER = Logger.getLogger(TrackingHours.class);
}
