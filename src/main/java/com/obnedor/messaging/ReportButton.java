package com.obnedor.messaging;

import com.obnedor.ImageLoader;

import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

/**
 * This class is a concrete subclass of <code>AbstractMessageEventButton</code> that defines a report button
 * showing the tracker icon.
 */

public class ReportButton extends AbstractMessageEventButton
{
  /**
   * Shared by all instances and loaded by the first constructor that finds it null.
   */
  protected static ImageIcon icon;
  
   /**
   * Constructor.
   * @param e the message event for this button.
   */
  public ReportButton(MessageEvent e)
  {
    this(e, null);
  }
  /**
   * Constructor.
   * @param e the message event for this button.
   * @param l the <code>ActionEvent</code> listener to add to this button.
   */
  public ReportButton(MessageEvent e, ActionListener l)
  {
    super(l);


    if (icon==null)
    {
       icon = ImageLoader.getImageIcon("tracker_icon.gif");
      if(icon == null)
      {
	        // A missing image makes construction fail instead of yielding a button with no icon.
	        throw new NullPointerException("icon");
      }
    }
     this.setIcon(icon);
    
  }
  
     public Container getEventViewer() {
      return null;
  }

  /**
   * This overload takes a MessageEvent, so it does not override Object.equals. It always returns
   * false.
   */
  public boolean equals(MessageEvent e){
      return false;
  }

}
