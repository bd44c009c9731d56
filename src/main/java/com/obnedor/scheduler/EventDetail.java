/*
 * Decodes one record of event attributes from an EDynArray by fixed positions in row 1: text and
 * numbers from positions 1 to 5 and 16, and ten yes/no flags from positions 6 to 15. The flags go
 * into a BitSet indexed by the IS_ and NON_MOVABLE constants, read through getFlag. Apart from
 * setDescription, every value is fixed once the constructor finishes.
 */
package com.obnedor.scheduler;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

import java.util.BitSet;

public class EventDetail
{
  private String    description;
  private String    creator;
  private String    orig_sttm;
  private String    color;
  private int       duration;
  private byte      att_stat;
  private BitSet    flags;
  
  //------------------------------------------------------------------------------
  public EventDetail(EDynArray data)
  {
    this.description = Tools.raise(data.get(1, 1));
    this.creator = data.get(1, 2).toString();
    this.orig_sttm = data.get(1, 3).toString();
    this.duration = Tools.uniInt(data.get(1, 4));
    // Narrowed to a byte so it can be compared with the ATTEND_ constants; EventComponentIconBar
    // switches on this value.
    this.att_stat = (byte)Tools.uniInt(data.get(1, 5));
    this.color = data.get(1, 16).toString();
    // The 7 is only a starting size; a BitSet grows as needed, so indices up to 9 still work.
    this.flags = new BitSet(7);
    
    setFlag(IS_COMPLETED, data.get(1, 6));
    setFlag(IS_REPEATING, data.get(1, 7));
    setFlag(IS_ALARM, data.get(1, 8));
    setFlag(IS_CALENDAR_VIS, data.get(1, 9));
    setFlag(IS_MEETING, data.get(1, 10));
    setFlag(IS_NOTE, data.get(1, 11));
    setFlag(IS_AVAILABLE, data.get(1, 12));
    setFlag(IS_PRIVATE, data.get(1, 13));
    setFlag(NON_MOVABLE, data.get(1, 14));
    setFlag(IS_DELIVERY_WINDOW, data.get(1, 15));
  }
  
  //------------------------------------------------------------------------------
  public boolean getFlag(int flag)
  {
    return this.flags.get(flag);
  }
  
  //------------------------------------------------------------------------------
  public String getDescription()
  {
    return this.description;
  }
  
  //------------------------------------------------------------------------------
  public String getCreator()
  {
    return this.creator;
  }
  
  //------------------------------------------------------------------------------
  public int getFullDuration()
  {
    return this.duration;
  }
  
  //------------------------------------------------------------------------------
  public byte getAttendanceStatus()
  {
    return this.att_stat;
  }
  
  //------------------------------------------------------------------------------
  public String getOriginalStartDatetime()
  {
    return this.orig_sttm;
  }
  
  //------------------------------------------------------------------------------
  public String getColor()
  {
    return this.color;
  }
  
  //------------------------------------------------------------------------------
  private void setFlag(int flag,
                       Object value)
  {
    // Sets the bit when Tools.uniBoolean returns true and clears it otherwise, so each flag is
    // decided once by the constructor.
    if (Tools.uniBoolean(value))
      this.flags.set(flag);
    else
      this.flags.clear(flag);
  }
  
  //------------------------------------------------------------------------------
  public void setDescription(String description) {
	this.description=description;
  }
  
  //------------------------------------------------------------------------------
  // CLASS CONSTANTS
  //------------------------------------------------------------------------------
  public static final int   IS_COMPLETED = 0;
  public static final int   IS_REPEATING = 1;
  public static final int   IS_ALARM = 2;
  public static final int   IS_CALENDAR_VIS = 3;
  public static final int   IS_MEETING = 4;
  public static final int   IS_NOTE = 5;
  public static final int   IS_AVAILABLE = 6;
  public static final int   IS_PRIVATE = 7;
  public static final int   NON_MOVABLE = 8;
  public static final int   IS_DELIVERY_WINDOW = 9;
  
  /**
   * Any other stored value matches none of these three, and the icon bar then shows no attendance
   * icon.
   */
  public static final byte  ATTEND_YES = 1;
  public static final byte  ATTEND_NO = 0;
  public static final byte  ATTEND_UNKNOWN = -1;
}
