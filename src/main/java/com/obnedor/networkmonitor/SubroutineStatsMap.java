/*
 * Keeps call statistics for each subroutine, keyed by subroutine name, and tells registered
 * listeners about each change. Each call passed to subroutineCalled is logged into the matching
 * SubroutineStats; on a name's first call the entry is created with the next numeric id. The call
 * is then announced as either an addition or an update. The two clear methods either drop every
 * entry or reset only the current figures, and each ends with its own notification.
 */
package com.obnedor.networkmonitor;

import com.obnedor.EclipseSession;
import com.obnedor.SessionListener;
import com.obnedor.util.TimeZoneUtil;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.event.EventListenerList;

public class SubroutineStatsMap implements SessionListener {

  /**
   * Listeners are stored under the SubroutineStatsListener class key, so the fire methods walk the
   * array in class and listener pairs.
   */
  private EventListenerList listenerList = new EventListenerList();
  protected Hashtable<String, SubroutineStats> hashtable = new Hashtable<String, SubroutineStats>();
  /**
   * Next id to hand out; starts at 0 and is never reset, so ids stay unique even after
   * clearAllData.
   */
  protected int counter = 0;
  private static final String CRLF = System.getProperty("line.separator");

  public SubroutineStatsMap() {
    // Registers with the shared session when constructed, so session events reach this map for its
    // whole lifetime.
    EclipseSession.getInstance().addSessionListener(this);
  }

  public void addSubroutineStatsListener(SubroutineStatsListener listener) {
    listenerList.add(SubroutineStatsListener.class, listener);
  }

  public synchronized void removeSubroutineStatsListener(SubroutineStatsListener listener) {
    listenerList.remove(SubroutineStatsListener.class, listener);
  }

  protected void fireSubroutineAdded(SubroutineStats addedSubroutine) {
    Object[] listeners = listenerList.getListenerList();
    // Steps back from the last pair, so the most recently added listener is notified first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SubroutineStatsListener.class) {
        ((SubroutineStatsListener)listeners[i + 1]).subroutineAdded(addedSubroutine);
      }
    }
  }

  protected void fireSubroutineUpdated(SubroutineStats updatedSubroutine) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SubroutineStatsListener.class) {
        ((SubroutineStatsListener)listeners[i + 1]).subroutineUpdated(updatedSubroutine);
      }
    }
  }

  protected void fireAllDataCleared() {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SubroutineStatsListener.class) {
        ((SubroutineStatsListener)listeners[i + 1]).allDataCleared(this);
      }
    }
  }

  protected void fireCurrentDataCleared() {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SubroutineStatsListener.class) {
        ((SubroutineStatsListener)listeners[i + 1]).currentDataCleared(this);
      }
    }
  }
  
  protected void clearAllData() {
    hashtable.clear();
    
    fireAllDataCleared();
  }

  protected void clearCurrentData() {
    // Entries and their ids are kept; only each entry's current figures are reset.
    Enumeration elements = hashtable.elements();

    while (elements.hasMoreElements())
      ( (SubroutineStats)elements.nextElement()).clearCurrent();
    
    fireCurrentDataCleared();
  }

  public void sessionOpened() {
  }
  public void sessionClosed() {
  }

  public void subroutineCalled(SubroutineCallStats callStats) {
    boolean newSubr = false;
    String subrName = callStats.getName();
    SubroutineStats stats = hashtable.get(subrName);

    if (stats == null) {
      // On a name's first call, ids are issued in order of first appearance; for example, the
      // first subroutine gets "0" and the second gets "1".
      stats = new SubroutineStats(subrName, "" + counter++);
      hashtable.put(subrName, stats);
      newSubr = true;
    }
    // The call is logged before the event fires, so listeners already see it counted.
    stats.logCall(callStats.getDurationMsecs(), callStats.getDescription());
    if (newSubr)
      fireSubroutineAdded(stats);
    else
      fireSubroutineUpdated(stats);
  }

  public SubroutineStats get(String name) {
    return hashtable.get(name);
  }

  public Map<String, SubroutineStats> getAll() {
    // Returns the live table rather than a copy, so callers see later changes.
    return hashtable;
  }

  public String formattedData() {
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yy/MM/dd");
    dateFormatter.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
    SimpleDateFormat timeFormatter = new SimpleDateFormat("H:mm:ss.SSS");
    timeFormatter.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());

    StringBuffer sb = new StringBuffer();

    // Keys are copied into an array first, so entries added during export do not disturb the loop.
    for (String key : this.hashtable.keySet().toArray(new String[0])) {
      SubroutineStats stats = this.hashtable.get(key);

      for (SubroutineStats callStat : stats.getAllCalls().toArray(new SubroutineStats[0])) {
        // Each line reads date, time, subroutine name, current duration and arguments, with both
        // stamps in the user's default time zone.
        sb.append(dateFormatter.format(callStat.getCalledAt())).append(",");
        sb.append(timeFormatter.format(callStat.getCalledAt())).append(",");
        sb.append(stats.getName()).append(",");
        sb.append(callStat.getCurrentDuration()).append(",");
        sb.append(callStat.getArgs());
        sb.append(CRLF);
      }
    }
    return sb.toString();
  }

}
