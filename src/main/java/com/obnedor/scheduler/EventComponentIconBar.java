/*
 * Shows the status icons and time range of one scheduled event as a strip inside an
 * EventComponent. The icons are chosen from the EventDetail flags, and the time text comes from
 * the EventDescriptor. IconBarLayout places the icons left to right. When they don't fit, it hides
 * the trailing ones, moves their menu-item twins into a horizontal popup, and places a "more" icon
 * at the right edge. The mouse handlers highlight the icon under the pointer and run its action on
 * press and release over the same icon. Every action except opening the popup is fired again as an
 * ActionEvent from this bar to listeners added through addActionListener. The icons and menuitems
 * lists are filled together and read by index during layout.
 */
package com.obnedor.scheduler;

import com.obnedor.EMenuItem;
import com.obnedor.ImageLoader;
import com.obnedor.util.TimeZoneUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class EventComponentIconBar extends JPanel implements ActionListener, 
                                                             MouseListener, 
                                                             MouseMotionListener
{
  private EventDescriptor           evt_desc;
  private EventDetail               evt_det;
  private boolean                   is_one_line;
  /**
   * Filled only by addIcon, in step with menuitems, so label i and menu item i stand for the same
   * action; the layout depends on this when it moves item i into the popup in place of hidden
   * label i.
   */
  private ArrayList<JLabel>            icons;
  private ArrayList<EMenuItem>         menuitems;
  /**
   * Added to the panel but kept out of icons, so the icon count and popup indices never include
   * it; its preferred size sets the width and height of every icon slot.
   */
  private JLabel                    more_icon;
  private JLabel                    time_label;
  /**
   * Uses a horizontal BoxLayout; its contents are removed and rebuilt on every layoutContainer
   * pass.
   */
  private JPopupMenu                more_popup;
  private EventComponent            parent_comp;
  /**
   * The one label that currently shows its yellow highlight, or null; mouseMoved and mouseExited
   * keep at most one highlighted.
   */
  private JLabel                    cur_sel_icon;
  /**
   * The label under the last mouse press; mouseReleased runs an action only if the release lands
   * on this same label, then clears it.
   */
  private JLabel                    cur_armed_icon;
  
  public EventComponentIconBar(EventComponent parent,
                          EventDescriptor evt_desc,
                          EventDetail evt_det)
  {
    this.parent_comp = parent;
    this.evt_desc = evt_desc;
    this.evt_det = evt_det;
    this.is_one_line = false;
    this.more_popup = new JPopupMenu();
    this.more_popup.setLayout(new BoxLayout(this.more_popup, BoxLayout.X_AXIS));
    setLayout(new IconBarLayout());
    setBorder(new IconBarBorder());
    // Icons must exist before any layout pass, because IconBarLayout reads icons and more_icon
    // without null checks.
    createIcons();
    createTimeLabel();
    addMouseListener(this);
    addMouseMotionListener(this);
  }
  
  //------------------------------------------------------------------------------
  public void setIsOneLine(boolean one_line)
  {
    // Only the border reads this, to pick insets and a painting style; nothing is revalidated or
    // repainted here, so the caller must do that.
    this.is_one_line = one_line;
  }
  
  //------------------------------------------------------------------------------
  public boolean isIconAtPoint(Point p)
  {
    // Returns true for any child other than the time label, and also when getComponentAt returns
    // null. Unlike getIconAtPoint, it does not exclude the parent's resize zones.
    Component c = getComponentAt(p.x, p.y);
    return c == null || (c != EventComponentIconBar.this && 
                         c != this.time_label);
  }
  
  //------------------------------------------------------------------------------
  private void createIcons()
  {
    this.icons = new ArrayList<JLabel>();
    this.menuitems = new ArrayList<EMenuItem>();
    
    // Adds an attendance icon only for meetings, and only for the three known status values; any
    // other status adds nothing. The order of the addIcon calls fixes the left-to-right order, so
    // the later icons (note, then repeat) are the first to overflow into the popup.
    if (this.evt_det.getFlag(EventDetail.IS_MEETING))
    {
      switch (this.evt_det.getAttendanceStatus())
      {
      case EventDetail.ATTEND_YES:
        addIcon(ATTEND_YES_ICON, ATTEND_ACTION);
        break;
      case EventDetail.ATTEND_NO:
        addIcon(ATTEND_NO_ICON, ATTEND_ACTION);
        break;
      case EventDetail.ATTEND_UNKNOWN:
        addIcon(ATTEND_UNKNOWN_ICON, ATTEND_ACTION);
        break;
      }
    }
    if (this.evt_det.getFlag(EventDetail.IS_ALARM))
      addIcon(ALARM_ICON, ALARM_ACTION);
    if (this.evt_det.getFlag(EventDetail.IS_REPEATING))
      addIcon(REPEAT_ICON, REPEAT_ACTION);
    if (this.evt_det.getFlag(EventDetail.IS_NOTE))
      addIcon(NOTE_ICON, NOTE_ACTION);
    // Given the "show-more-icons" command, which performAction handles by opening the popup
    // instead of firing it.
    this.more_icon = createIconLabel(MORE_ICON, "show-more-icons");
    add(this.more_icon);
  }
  
  //------------------------------------------------------------------------------
  private void addIcon(Icon icon,
                       String action_cmd)
  {
    EMenuItem m;
    
    // A null icon adds neither a label nor a menu item, which keeps both lists the same length.
    if (icon != null)
    {
      JLabel icon_label = createIconLabel(icon, action_cmd);
      this.icons.add(icon_label);
      add(icon_label);
      // The menu item shares the label's icon and command, so picking it in the popup reaches
      // performAction through actionPerformed with the same command.
      m = new EMenuItem(icon);
      m.setUI(new MoreMenuItemsUI());
      m.setActionCommand(action_cmd);
      m.setHorizontalAlignment(SwingConstants.CENTER);
      m.addActionListener(this);
      this.menuitems.add(m);
    }
  }

  //------------------------------------------------------------------------------
  private JLabel createIconLabel(Icon icon,
                                String action_cmd)
  {
    JLabel result = new JLabel(icon);
    // The yellow background is set but hidden while the label is not opaque; setIconHighlight
    // reveals it by switching opacity.
    result.setBackground(Color.yellow);
    result.setOpaque(false);
    // mouseReleased reads this property to find which action a clicked label stands for.
    result.putClientProperty("action-command", action_cmd);
    return result;
  }
  
  //------------------------------------------------------------------------------
  private void createTimeLabel()
  {
    Calendar            tm;
    StringBuffer        time_txt;
    SimpleDateFormat    format;
    
    // Times are formatted in the user's default time zone.
    format = new SimpleDateFormat();
    format.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
    this.time_label = new JLabel();
    this.time_label.setFont(new Font("Serif", Font.PLAIN, 9));
    this.time_label.setForeground(Color.blue);
    // The label is always added; for a timeless event its text stays empty.
    add(this.time_label);
    // Each end is formatted with its own pattern. For example, a start of 9:00 and an end of 10:30
    // give "9 - 10:30". The hours are on a 12-hour clock with no AM/PM marker.
    if (!this.evt_desc.isTimeless())
    {
      time_txt = new StringBuffer();
      tm = this.evt_desc.getStartTime();
      format.applyPattern(getFormatPattern(tm));
      time_txt.append(format.format(tm.getTime())).append(" - ");
      tm = this.evt_desc.getEndTime();
      format.applyPattern(getFormatPattern(tm));
      time_txt.append(format.format(tm.getTime()));
      this.time_label.setText(time_txt.toString());
    }
  }
    
  //------------------------------------------------------------------------------
  private String getFormatPattern(Calendar dt)
  {
    // Drops the minutes on whole hours: 14:00 gives "2", while 14:05 gives "2:05".
    if (dt.get(Calendar.MINUTE) > 0)
      return "h:mm";
    return "h";
  }
  
  //------------------------------------------------------------------------------
  private boolean isDragBorder(Point p)
  {
    Point parent_pt;
    
    // The point is converted to parent coordinates, so the parent can say whether it lies in its
    // top or bottom resize zone. There, mouse events go to resizing rather than to icons.
    parent_pt = SwingUtilities.convertPoint(this, p.x, p.y, this.parent_comp);
    return this.parent_comp.isResizeNorth(parent_pt) || this.parent_comp.isResizeSouth(parent_pt);
  }
  
  //------------------------------------------------------------------------------
  private void setIconHighlight(JLabel icon, 
                                boolean highlight)
  {
    // The highlight is only the label's yellow background appearing when it becomes opaque.
    icon.setOpaque(highlight);
    icon.revalidate();
    icon.repaint();
  }
  
  //------------------------------------------------------------------------------
  private JLabel getIconAtPoint(Point p)
  {
    Component c = getComponentAt(p.x, p.y);
    // The more_icon is a JLabel, so it is matched here; the bar itself and the time label never
    // are.
    if (c != null && c instanceof JLabel && c != this.time_label && !isDragBorder(p))
      return (JLabel)c;
    return null;
  }
  
  //------------------------------------------------------------------------------
  private void performAction(Component src, 
                             String cmd)
  {
    // The popup opens at the top-left corner of the clicked source. cmd must not be null, since
    // equals is called on it.
    if (cmd.equals("show-more-icons"))
      this.more_popup.show(src, 0, 0);
    else
      fireAction(cmd);
  }
  
  //==============================================================================
  // ACTIONLISTENER INTERFACE METHODS
  //==============================================================================
  
  //------------------------------------------------------------------------------
  public void actionPerformed(ActionEvent e)
  {
    // Reached from the popup's menu items, whose commands match those of their labels.
    performAction((Component)e.getSource(), e.getActionCommand()); 
  }
  
  //==============================================================================
  // MOUSELISTENER INTERFACE METHODS
  //==============================================================================
  
  //------------------------------------------------------------------------------
  public void mouseClicked(MouseEvent e)
  {
  }

  //------------------------------------------------------------------------------
  public void mouseEntered(MouseEvent e)
  {
  }

  //------------------------------------------------------------------------------
  public void mouseExited(MouseEvent e)
  {
    // Clears the highlight when the pointer leaves, since mouseMoved no longer fires for this bar
    // after that.
    if (this.cur_sel_icon != null)
    {
      setIconHighlight(this.cur_sel_icon, false);
      this.cur_sel_icon = null;
    }
  }

  //------------------------------------------------------------------------------
  public void mousePressed(MouseEvent e)
  {
    JLabel icon;
    
    icon = getIconAtPoint(e.getPoint());
    if (icon != null)
      this.cur_armed_icon = icon;
  }

  //------------------------------------------------------------------------------
  public void mouseReleased(MouseEvent e)
  {
    JLabel icon;
    String action;
    
    icon = getIconAtPoint(e.getPoint());
    // Pressing on one icon and releasing on another, or off any icon, does nothing.
    if (icon != null && icon == this.cur_armed_icon)
    {
      action = (String)icon.getClientProperty("action-command");
      if (action != null)
        performAction(icon, action);
    }
    // Always cleared, so a later release never matches a stale press.
    this.cur_armed_icon = null;
  }

  //==============================================================================
  // MOUSEMOTIONLISTENER INTERFACE METHODS
  //==============================================================================
  
  //------------------------------------------------------------------------------
  public void mouseDragged(MouseEvent e)
  {
  }

  //------------------------------------------------------------------------------
  public void mouseMoved(MouseEvent e)
  {
    JLabel icon;
    
    icon = getIconAtPoint(e.getPoint());
    if (icon != null)
    {
      // Re-highlights only when the pointer moves to a different label, removing the old highlight
      // first.
      if (icon != this.cur_sel_icon)
      {
        if (this.cur_sel_icon != null)
          setIconHighlight(this.cur_sel_icon, false);
        this.cur_sel_icon = icon;
        setIconHighlight(this.cur_sel_icon, true);
      }
    } 
    else if (this.cur_sel_icon != null)
    {
      setIconHighlight(this.cur_sel_icon, false);
      this.cur_sel_icon = null;
    }
  }
  
  //------------------------------------------------------------------------------
  public void addActionListener(ActionListener l)
  {
    // Stored in JComponent's own listenerList, which fireAction reads.
    listenerList.add(ActionListener.class, l);
  }
  
  //------------------------------------------------------------------------------
  public void removeActionListener(ActionListener l) 
  {
    listenerList.remove(ActionListener.class, l);
  }
    
  //------------------------------------------------------------------------------
  private void fireAction(String cmd)
  {
    ActionEvent e;
    Object[]    listeners;
    
    // The event's source is this bar, not the icon or menu item, so listeners tell actions apart
    // only by the command string.
    e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd);
    listeners = listenerList.getListenerList();
    // The list stores class and listener pairs, so the loop steps by two from the end; the
    // listener added last is told first.
    for (int i=listeners.length - 2;i >= 0;i -= 2)
      if (listeners[i] == ActionListener.class)
        ((ActionListener)listeners[i + 1]).actionPerformed(e);
  }
  
  //##############################################################################
  // Class MoreIcon
  //##############################################################################
  private static class MoreIcon implements Icon
  {
    
    public MoreIcon()
    {
    }

    //------------------------------------------------------------------------------
    public int getIconHeight()
    {
      // Fixed at 16 by 16; through more_icon this sets the size of every icon slot in the layout.
      return 16;
    }
    
    //------------------------------------------------------------------------------
    public int getIconWidth()
    {
      return 16;
    }
    
    //------------------------------------------------------------------------------
    public void paintIcon(Component c,
                          Graphics g,
                          int x,
                          int y)
    {
      Color sv_color;

      sv_color = g.getColor();
      // Shifted so the drawing uses icon-relative coordinates; the shift and the color are undone
      // at the end.
      g.translate(x, y);
      g.setColor(Color.black);
      // Draws two small right-pointing chevrons, 4 pixels apart.
      g.drawLine(4, 5, 5, 5);
      g.drawLine(6, 6, 5, 6);
      g.drawLine(6, 7, 7, 7);
      g.drawLine(5, 8, 6, 8);
      g.drawLine(4, 9, 5, 9);
      g.drawLine(8, 5, 9, 5);
      g.drawLine(9, 6, 10, 6);
      g.drawLine(10, 7, 11, 7);
      g.drawLine(9, 8, 10, 8);
      g.drawLine(8, 9, 9, 9);

      g.setColor(sv_color);
      g.translate(-x, -y);
    }
  }
    
  //##############################################################################
  // Class IconBarLayout
  //##############################################################################
  private class IconBarLayout implements LayoutManager
  {
    
    public IconBarLayout()
    {
    }

    //------------------------------------------------------------------------------
    public void addLayoutComponent(String name, 
                                   Component comp)
    {
    }
    
    //------------------------------------------------------------------------------
    public void removeLayoutComponent(Component comp)
    {
    }

    //------------------------------------------------------------------------------
    public Dimension minimumLayoutSize(Container parent)
    {
      // Lets the bar shrink to nothing; the layout then hides icons or sends them to the popup.
      return new Dimension(0, 0);
    }
    
    //------------------------------------------------------------------------------
    public Dimension preferredLayoutSize(Container parent)
    {
      int         icon_ct;
      Insets      i;
      Dimension   icon_size;

      // Counts only event icons, not the more icon or the time label. For example, with a 16 by 16
      // slot and multi-line insets (1 top, 2 left, 2 bottom, 2 right), three icons give a size of
      // 3×16+4 by 16+3, which is 52 by 19.
      icon_ct = EventComponentIconBar.this.icons.size();
      i = parent.getInsets();
      icon_size = EventComponentIconBar.this.more_icon.getPreferredSize();
      if (icon_ct > 0)
        return new Dimension(EventComponentIconBar.this.icons.size() * icon_size.width + 
                               i.left + 
                               i.right, 
                             icon_size.height + 
                               i.top + 
                               i.bottom);
      // With no icons, only a height is asked for.
      return new Dimension(0, icon_size.height + i.top + i.bottom);
    }
    
    //------------------------------------------------------------------------------
    public void layoutContainer(Container parent)
    {
      Insets      insets;
      Dimension   size;
      Dimension   icon_size;
      int         icon_width;
      int         icon_height;
      int         x;
      int         y;
      int         num_icons_shown;
      int         icon_ct;
      Dimension   time_label_sz;
      int         space_left;
      
      insets = parent.getInsets();
      size = parent.getSize();
      icon_size = EventComponentIconBar.this.more_icon.getPreferredSize();
      icon_width = icon_size.width;
      // The height is clipped to the space inside the insets, but y centers against the full
      // height.
      icon_height = Math.min(size.height - (insets.top + insets.bottom), icon_size.height);
      y = (size.height - icon_height) / 2;
      x = insets.left;
      // Counts whole slots that fit inside the insets. For example, a width of 50 with left and
      // right insets of 2 gives 46/16 = 2.
      num_icons_shown = (size.width - (insets.left + insets.right)) / icon_width;
      
      icon_ct = EventComponentIconBar.this.icons.size();
      // Emptied first so the popup holds exactly the icons this pass hides.
      EventComponentIconBar.this.more_popup.removeAll();
      // One slot is kept for the more icon. In the example above, two slots and three icons place
      // icon 0 at x=2, the more icon at 50-2-16=32, and menu items 1 and 2 in the popup.
      if (num_icons_shown < icon_ct)
      {
        for (int i=0;i<num_icons_shown - 1;i++)
        {
          ((JComponent)EventComponentIconBar.this.icons.get(i)).setBounds(x, y, icon_width, icon_height);
          x += icon_width;
        }
        x = size.width - insets.right - icon_width;
        EventComponentIconBar.this.more_icon.setBounds(x, y, icon_width, icon_height);
        // Math.max covers a bar narrower than one slot: num_icons_shown is 0, so every icon goes
        // to the popup.
        for (int i=Math.max(0, num_icons_shown - 1);i<icon_ct;i++)
        {
          ((JComponent)EventComponentIconBar.this.icons.get(i)).setBounds(0, 0, 0, 0);
          EventComponentIconBar.this.more_popup.add(EventComponentIconBar.this.menuitems.get(i));
        }
      } 
      else
      {
        for (int i=0;i<icon_ct;i++)
        {
          ((JComponent)EventComponentIconBar.this.icons.get(i)).setBounds(x, y, icon_width, icon_height);
          x += icon_width;
        }
        // Every icon fits, so the more icon is hidden by zero bounds.
        EventComponentIconBar.this.more_icon.setBounds(0, 0, 0, 0);
        
        time_label_sz = EventComponentIconBar.this.time_label.getPreferredSize();
        // The time label is placed against the right inset only if its full preferred width fits
        // after the icons. For example, with a width of 120 and two icons, x ends at 34 and
        // space_left is 120-36=84; a 50-wide label then goes at x=68.
        space_left = size.width - (x + insets.right);
        if (space_left >= time_label_sz.width)
        {
          x = size.width - insets.right - time_label_sz.width;
          y = (size.height - time_label_sz.height) / 2;
          EventComponentIconBar.this.time_label.setBounds(x, y, time_label_sz.width, time_label_sz.height);
        } 
        else
        {
          EventComponentIconBar.this.time_label.setBounds(0, 0, 0, 0);
        }
      }
    }
  }
  
  //##############################################################################
  // Class IconBarBorder
  //##############################################################################
  private class IconBarBorder extends AbstractBorder
  {
    
    public IconBarBorder()
    {
    }

    //------------------------------------------------------------------------------
    public Insets getBorderInsets(Component c)
    {
      // Fills a fresh Insets, so no caller shares the result.
      return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }
    
    //------------------------------------------------------------------------------
    public Insets getBorderInsets(Component c, 
                                  Insets i)
    {
      // Writes into the Insets given and returns it, as AbstractBorder's reuse form needs.
      // One-line mode puts 2 on top and 1 on the left; multi-line mode swaps these.
      if (EventComponentIconBar.this.is_one_line)
      {
        i.top = 2;
        i.left = 1;
        i.bottom = 2;
        i.right = 2;
      } 
      else
      {
        i.top = 1;
        i.left = 2;
        i.bottom = 2;
        i.right = 2;
      }
      return i;
    }
    
    //------------------------------------------------------------------------------
    public boolean isBorderOpaque()
    {
      return true;
    }
    
    //------------------------------------------------------------------------------
    public void paintBorder(Component comp,
                            Graphics g,
                            int x,
                            int y,
                            int width,
                            int height)
    {
      Color   sv_color;
      Color   base_color;
      Color   highlight_outer;
      Color   highlight_inner;
      Color   shadow_outer;
      Color   shadow_inner;
      Color   etch;

      sv_color = g.getColor();
      g.translate(x, y);
      
      // Every shade comes from the component's current background, so the bevel follows any
      // background color.
      base_color = comp.getBackground();
      highlight_outer = base_color.brighter().brighter();
      highlight_inner = base_color.brighter();
      shadow_outer = base_color.darker().darker();
      shadow_inner = base_color.darker();
      etch = base_color.brighter();
      // One-line style: two highlight rows on top, an etch on column 0, and a double shadow on the
      // right and bottom. Its widths match that mode's insets of 2, 1, 2 and 2.
      if (EventComponentIconBar.this.is_one_line)
      {
        g.setColor(highlight_outer);
        g.drawLine(0, 0, width - 1, 0);
        g.setColor(highlight_inner);
        g.drawLine(0, 1, width - 2, 1);
        g.setColor(shadow_outer);
        g.drawLine(width - 1, 1, width - 1, height - 2);
        g.drawLine(0, height - 1, width - 1, height - 1);
        g.setColor(shadow_inner);
        g.drawLine(width - 2, 2, width - 2, height - 3);
        g.drawLine(0, height - 2, width - 2, height - 2);
        g.setColor(etch);
        g.drawLine(0, 2, 0, height - 3);
      } 
      else
      {
        // Multi-line style: two highlight columns on the left, an etch along row 0, and a double
        // shadow on the right and bottom. Its widths match that mode's insets of 1, 2, 2 and 2.
        g.setColor(highlight_outer);
        g.drawLine(0, 0, 0, height - 1);
        g.setColor(highlight_inner);
        g.drawLine(1, 0, 1, height - 2);
        g.setColor(shadow_outer);
        g.drawLine(width - 1, 0, width - 1, height - 2);
        g.drawLine(1, height - 1, width - 1, height - 1);
        g.setColor(shadow_inner);
        g.drawLine(width - 2, 0, width - 2, height - 3);
        g.drawLine(2, height - 2, width - 2, height - 2);
        g.setColor(etch);
        g.drawLine(2, 0, width - 3, 0);
      }

      g.setColor(sv_color);
      g.translate(-x, -y);
    }
  }
  
  //##############################################################################
  // Class MoreMenuItemsUI
  //##############################################################################
  private static class MoreMenuItemsUI extends BasicMenuItemUI
  {
    
    public MoreMenuItemsUI()
    {
      this.selectionBackground = Color.yellow;
    }
    
    //------------------------------------------------------------------------------
    protected void installDefaults()
    {
      // Runs the base defaults first, then removes the arrow and check icons and the text gap, so
      // a popup item shows only its centered icon.
      super.installDefaults();
      this.arrowIcon = null;
      this.checkIcon = null;
      this.defaultTextIconGap = 0;
    }
    
  }
  
  private static final Icon     ALARM_ICON = ImageLoader.getImageIcon("alarm.gif");
  private static final Icon     ATTEND_YES_ICON = ImageLoader.getImageIcon("attend_yes.gif");
  private static final Icon     ATTEND_NO_ICON = ImageLoader.getImageIcon("attend_no.gif");
  private static final Icon     ATTEND_UNKNOWN_ICON = ImageLoader.getImageIcon("attend_unknown.gif");
  private static final Icon     REPEAT_ICON = ImageLoader.getImageIcon("recur.gif");
  private static final Icon     NOTE_ICON = ImageLoader.getImageIcon("note.gif");
  /**
   * One shared instance; it draws without holding any state.
   */
  private static final Icon     MORE_ICON = new MoreIcon();

  /**
   * Public so that action listeners can compare getActionCommand with these values.
   */
  public static final String    ALARM_ACTION = "icon-alarm";
  public static final String    ATTEND_ACTION = "icon-attend";
  public static final String    NOTE_ACTION = "icon-note";
  public static final String    REPEAT_ACTION = "icon-repeat";
}
