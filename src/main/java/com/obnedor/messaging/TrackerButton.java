/*
 * A message-event button for a tracker entry that shows a shared icon and colours its background
 * by the entry's status. A static status-to-colour map is shared by all instances. It is built
 * from the VALID.UQ.STATUSES control record on first construction, or by setStatusColorMap, and
 * paint reads it. The constructor takes the id, entity name, comment and status from the event
 * data. User preference field 13 picks between a job-queue tooltip and viewer or a single-entry
 * tooltip and viewer.
 */
package com.obnedor.messaging;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.UserPreferences;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.calltracking.CallTrackingQueue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class TrackerButton extends AbstractMessageEventButton {

  /**
   * Attribute 1 holds status names and attribute 2 holds colours at the same value positions;
   * synchronized so concurrent rebuilds don't interleave.
   */
  public static synchronized void setStatusColorMap(EDynArray ctrl_rec) {

    if (color_map == null)
      color_map = new Hashtable<String,Color>();
    
    // Clearing first means a rebuild drops statuses that the new record no longer lists.
    color_map.clear();
    
    String green = Integer.toString(Color.green.getRGB());
    
    int ct = ctrl_rec.dcount(1);
    
    for (int i = 1; i <= ct; ++i) {

      String status = ctrl_rec.get(1, i).toString();
      
      // Blank status slots are skipped entirely.
      if (!status.equals("")) {
        
        String rgb = ctrl_rec.get(2, i).toString();
        
        // A blank colour falls back to green's RGB written as a string, so it goes through the
        // same uniInt conversion as listed colours.
        if (rgb.equals(""))
          rgb = green;
        
        color_map.put(status, new Color(Tools.uniInt(rgb)));
      }
    }
  }
  
  public TrackerButton(MessageEvent e) {

    this(e, null);
  }

  
  public TrackerButton(MessageEvent e, ActionListener l) {

    super(l);
    
    // The icon is loaded once and shared by all buttons; a missing image aborts construction.
    if (icon == null) {

      icon = ImageLoader.getImageIcon("tracker_icon.gif");

      if (icon == null)
        throw new NullPointerException("icon");
    }

    setIcon(icon);

    if (color_map == null)
      setStatusColorMap(Tools.readControlRecord("VALID.UQ.STATUSES"));

    EDynArray data = e.getMessageData();

    id = data.get(1, 1).toString();
    // A value of 1 selects queue mode for both the tooltip and getEventViewer.
    new_tracker_notification = Tools.uniInt(UserPreferences.getField(13));

    if (new_tracker_notification == 1) {
      String tip = EclipseSession.getUserID() + " Job Queue";
      setToolTipText(tip);
    } else {
      String entity_name = data.get(1, 2).toString();
      String comment = data.get(1, 3).toString();

      String tip = id + " - " + entity_name + " - " + comment;
      setToolTipText(tip);
    }

    current_status = data.get(1, 4).toString();
    
  }
 
  
  public Container getEventViewer() {
    
    if (new_tracker_notification == 1)
      return new CallTrackingQueue(EclipseSession.getUserID());
    
    return new CallTrackingEntry(id);
  }
  
  /**
   * Overloads rather than overrides Object.equals: it matches only update or viewed tracker events
   * whose first field equals this button's id.
   */
  public boolean equals(MessageEvent e) {
    
    boolean result = false;
    
    String type = e.getType();
    
    if (type.equals("TRACKER_UPDATE") || 
        type.equals("TRACKER_VIEWED")) {
      
      result = id.equals(e.getMessageData().get(1, 1).toString());
    }
    
    return result;
  }
  
  public void paint(Graphics g) {
    
    // A status with no map entry leaves the background as it is.
    Color c = color_map.get(current_status);
    
    if (c != null && c != getBackground())
      setBackground(c);
    
    super.paint(g);
  }
  
  
  protected static ImageIcon icon = null;
  private static Hashtable<String,Color> color_map = null;
  
  protected String id;
  protected String current_status;
  private int new_tracker_notification;
}
