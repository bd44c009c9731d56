/*
 * Holds an event's id and its start and end as Calendars in the user's default time zone. Both are
 * built from a date plus offset strings added as seconds. An empty end string marks a timeless
 * event, whose end_time is null. The class provides a duration in minutes, a readable text form,
 * and an order used for sorting.
 */
package com.obnedor.scheduler;

import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DatetimeInputManager;
import com.obnedor.util.TimeZoneUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EventDescriptor implements Comparable
{
  protected String          id;
  protected Calendar        start_time;
  protected Calendar        end_time;
  
  public EventDescriptor(String id,
                         String ecl_date,
                         String ecl_st_tm,
                         String ecl_end_tm)
  {
    this.id = id;
    this.start_time = Calendar.getInstance(DatetimeInputManager.getUsersDefaultTimeZone().toTimeZone());
    this.start_time.setTime(ToolsDateTime.convertDateEclipseToJava(ecl_date));
    // The hour and minute are reset, so both offsets are added from the start of that day.
    this.start_time.set(Calendar.HOUR_OF_DAY, 0);
    this.start_time.set(Calendar.MINUTE, 0);
    if (ecl_end_tm.equals(""))
      this.end_time = null;
    else
    {
      // The end is cloned before the start offset is added, or else it would include both offsets.
      // For example, offsets "32400" and "37800" give a start of 9:00 and an end of 10:30.
      this.end_time = (Calendar)this.start_time.clone();
      this.end_time.add(Calendar.SECOND, Tools.uniInt(ecl_end_tm));
    }
        
    this.start_time.add(Calendar.SECOND, Tools.uniInt(ecl_st_tm));
  }
  
  public String getID()
  {
    return this.id;
  }
  
  public Calendar getStartTime()
  {
    return this.start_time;
  }
  
  public Calendar getEndTime()
  {
    return this.end_time;
  }
  
  public boolean isTimeless()
  {
    return this.end_time == null;
  }
  
  public boolean isNewEvent()
  {
    // id must not be null; NEW_ID marks an event that has not been stored yet.
    return this.id.equals(NEW_ID);
  }
  
  public int getDisplayDuration()
  {
    if (isTimeless())
      return 0;
    else
      return (int)((this.end_time.getTime().getTime() - this.start_time.getTime().getTime()) / 60000);
  }

  public String toString()
  {
    StringBuffer      result;
    SimpleDateFormat  format;

    result = new StringBuffer();
    format = new SimpleDateFormat("MM/dd/yy");
    format.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
    
    result.append(this.id).append(": ");
    result.append(format.format(this.start_time.getTime())).append(", ");
    if (isTimeless())
      result.append("Timeless event");
    else
    {
      format.applyPattern("hh:mm a");
      result.append(format.format(this.start_time.getTime())).append(" - ");
      result.append(format.format(this.end_time.getTime()));
    }
    
    return result.toString();
  }
  
  //------------------------------------------------------------------------------
  // INTERFACE METHODS
  //------------------------------------------------------------------------------

  public int compareTo(Object o)
  {
    EventDescriptor   src;
    long              st;
    long              end;
    long              src_st;
    long              src_end;
    long              result;

    src = (EventDescriptor)o;
    st = this.start_time.getTime().getTime();
    // A timeless event counts as zero length at its start.
    end = (isTimeless()) ? st : this.end_time.getTime().getTime();
    src_st = src.start_time.getTime().getTime();
    src_end = (src.isTimeless()) ? src_st : src.end_time.getTime().getTime();
    // Earlier starts sort first. At equal starts the longer event sorts first, since the end
    // difference is reversed, and ids break any remaining tie.
    result = st - src_st;
    if (result == 0)
    {
      result = src_end - end;
      if (result == 0)
        result = this.id.compareTo(src.id);
    }
    // The long difference is reduced to its sign, so casting it to int can never overflow.
    return (result < 0) ? -1 : ((result == 0) ? 0 : 1);
  }
  
  public static final String NEW_ID = "&NEW&";
}
