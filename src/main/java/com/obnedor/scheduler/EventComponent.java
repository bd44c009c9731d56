package com.obnedor.scheduler;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.TextAreaInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Calendar;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;

/**
 * Component used to display an EventDescriptor within the Scheduler.
 */
@SuppressWarnings("serial")
public class EventComponent
   extends JPanel
   implements Transferable, MouseMotionListener, DragGestureListener, MouseListener, ActionListener
{
   /**
    * The EventDescriptor represented by this component.
    */
   private EventDescriptor evt_desc;

   /**
    * The data model supplying the event details.
    */
   private SchedulerDataModel data_model;

   /**
    * The drag source.
    */
   private DragSource drag_source;

   /**
    * The DragSourceListener to notify.
    */
   private DragSourceListener drag_source_listener;

   /**
    * The comment input.
    */
   private TextAreaInput comment_inp;

   /**
    * Panel containing the comment input. Drawn with border.
    */
   private JPanel input_panel;

   /**
    * The icon panel.
    */
   private EventComponentIconBar icon_panel;

   /**
    * Flag set to true if editing is underway.
    */
   private boolean is_editing;

   /**
    * Flag set to true if this event is selected.
    */
   private boolean selected;

   /**
    * Flag set to true if resizable.
    */
   private boolean is_resizable;

   /**
    * The color to use for the comment input.
    */
   private Color inp_color;

   /**
    * The color to use for the comment input while it is being edited.
    */
   private Color editing_inp_color;

   /**
    * The border for the input panel.
    */
   private InputBorder input_border;

   /**
    * The context menu.
    */
   private JPopupMenu popup;

   /**
    * The logger.
    */
   private static final Logger LOGGER = Logger.getLogger(EventComponent.class);

   /**
    * Creates a new EventComponent.
    * @param  evt_descriptor the EventDescriptor to be represented
    * @param  dsl            the DragSourceListener to notify
    * @param  is_resizable   flag set to true if resizable
    */
   public EventComponent(EventDescriptor evt_descriptor,
                         SchedulerDataModel data_model,
                         DragSourceListener dsl,
                         boolean is_resizable,
                         ContentPane parent)
   {
      evt_desc = evt_descriptor;
      this.data_model = data_model;
      drag_source_listener = dsl;
      this.is_resizable = is_resizable;

      buildComponent();

      ActionMap amap = getActionMap();
      // Escape anywhere inside this component cancels editing through the ActionMap entry bound
      // below.
      amap.put("cancel-action", new EAction(parent)
      {
         public void runAction(ActionEvent e)
         {
            cancelEditing();
         }
      });
      InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel-action");
   }

   /**
    * Returns the EventDescriptor represented by this component.
    */
   public EventDescriptor getEventDescriptor()
   {
      return evt_desc;
   }

   /**
    * @return  The EventDetail for this component.
    */
   public EventDetail getEventDetail()
   {
      return data_model.getEventDetail(evt_desc);
   }

   /**
    * Returns the start time of the event corresponding to this component.
    */
   public Calendar getStartTime()
   {
      return evt_desc.getStartTime();
   }

   /**
    * Returns the end time of the event corresponding to this component.
    */
   public Calendar getEndTime()
   {
      return evt_desc.getEndTime();
   }

   /**
    * Returns the event ID of the event corresponding to this component.
    */
   public String getEventID()
   {
      return evt_desc.getID();
   }

   /**
    * Returns the full duration of the event represented by this component.
    */
   public int getFullDuration()
   {
      return getEventDetail().getFullDuration();
   }

   /**
    * Returns true if this component is being edited.
    */
   public boolean isEditing()
   {
      return is_editing;
   }

   /**
    * Get Level of Authorization of Scheduler module
    */
   private int getSchedAuth()
   {
      // Level 2 is full rights: a new event or one created by the current user may be edited and
      // deleted. Others get the SCHEDULER authorization level, forced to 0 on DEVELOP, ADMIN or
      // SUPPORT sites.
      int auth_Level = 2;

      String owner_id = getEventDetail().getCreator();
      if (getEventDescriptor().getID().equals("&NEW&"))
         return auth_Level;

      // The creator comparison ignores case.
      if (owner_id.equalsIgnoreCase(EclipseSession.getUserID()))
         return auth_Level;

      // Get auth Level to modify scheduler events when they are not created by a current user. 
      auth_Level = Authorization.getLevel("SCHEDULER");
      // on DEVELOP, ADMIN or SUPPORT sites the level for other users' events is 0,
      // regardless of their AUTH level
      EDynArray site_Id = Tools.readRecord("CONTROL", "SITE.ID", 1);
      if (site_Id.equals(1, "DEVELOP") || site_Id.equals(1, "ADMIN") || site_Id.equals(1, "SUPPORT"))
         auth_Level = 0;

      return auth_Level;
   }

   /**
    * Set to true if selected.
    */
   public void setSelected(boolean selected)
   {
      this.selected = selected;
      // While editing, the editing colors are kept; the selection state is stored and applied when
      // editing stops.
      if (!is_editing)
      {
         if (selected)
         {
            comment_inp.setBackground(inp_color.darker());
            input_border.setBaseColor(inp_color.darker());
         }
         else
         {
            comment_inp.setBackground(inp_color);
            input_border.setBaseColor(inp_color);
         }
         repaint();
      }
   }

   /**
    * Begins editing this EventComponent.
    */
   public void startEditing(KeyStroke keystroke, KeyEvent key_event, boolean pressed)
   {
      int auth_Level = getSchedAuth();
      // A level below 1 blocks editing silently; deleteEvent needs level 2 and shows an error
      // instead.
      if (auth_Level < 1)
         return;

      is_editing = true;
      comment_inp.setBackground(editing_inp_color);
      comment_inp.setEnabled(true);
      comment_inp.requestFocus();
      comment_inp.selectAll();
      // The border takes the panel background while editing so it stands apart from the event
      // color.
      input_border.setBaseColor(getBackground());

      // Passes the key that started editing on to the input, so typing on a selected event enters
      // that key.
      if (keystroke != null && key_event != null)
         comment_inp.processTextKeyBinding(keystroke, key_event, pressed);

      repaint();
   }

   /**
    * Shows a confirm dialog and deletes the selected event if confirmed.
    */
   public void deleteEvent()
   {
      // Events with flag 9 set cannot be deleted; the same flag also blocks dragging.
      if (getEventDetail().getFlag(9))
         return;

      int auth_Level = getSchedAuth();
      if (auth_Level < 2)
      {
         EclipseOptionPane.showAuthorizationError(comment_inp.getContentPane());
         return;
      }

      if (confirmDelete())
         doDelete();
   }

   /**
    * Shows the detail of this event.
    */
   public void editDetail()
   {
      showDetail(-1);
   }

   /**
    * Calls subroutine V2.SCHED.XREF.LINKS.ID and displays the results.
    */
   public void viewCrossReferences()
   {
      try
      {
         EclipseSubroutine subr = new EclipseSubroutine("V2.SCHED.XREF.LINKS.ID", 4);
         subr.setArg(0, getEventID());
         subr.setArg(2, EclipseSession.getUserID());
         subr.call();

         // Argument 1 returns the cross-references and argument 3 an error message; an empty
         // message means success.
         String xrefs = subr.getArg(1);
         String err_msg  = subr.getArg(3);

         if (!err_msg.equals(""))
            EclipseOptionPane.showErrorMessage(
              "viewCrossReferences", data_model.getScheduler(), err_msg);
         else
            Tools.viewEditString(data_model.getScheduler(), xrefs, true);
      }
      catch (Exception e)
      {
         LOGGER.error("Failed to complete call to subroutine V2.SCHED.XREF.LINKS.ID.", e);
      }
   }


   /**
    * Shows a confirmation dialog asking the user if they really want to delete the event
    * represented by this component.
    * @return true if the user chooses Yes
    */
   private boolean confirmDelete()
   {
      int res = EclipseOptionPane.showConfirmDialog(
         "confirmDelete", comment_inp.getContentPane(),
         "Delete the selected event?", "Delete Event", EclipseOptionPane.YES_NO_OPTION);

      // Only a result of 6 counts as confirmation; option type 5 is passed to the dialog.
      return res == EclipseOptionPane.YES_OPTION;
   }

   /**
    * Deletes the event corresponding to this component.
    */
   private void doDelete()
   {
      EventChange change = new EventChange(getEventDescriptor(), getEventDetail());
      change.deleteEvent();
      fireChangeMade(change);
   }

   /**
    * Called when editing has stopped.
    */
   private void editingStopped(boolean was_cancel)
   {
      is_editing = false;
      (comment_inp.getTextArea()).setCaretPosition(0);
      comment_inp.setEnabled(false);
      // Reapplies the selected or plain color now that is_editing is false.
      setSelected(selected);
      fireEditingStopped(was_cancel);
   }

   /**
    * Cancels editing, restoring the original value of the description.
    */
   private void cancelEditing()
   {
      // Setting the ID to its own value resets the displayed text to the stored value, dropping
      // unsaved typing.
      comment_inp.setID(comment_inp.getID());
      editingStopped(true);
      // Focus is moved away after editing has stopped, so canReleaseFocus sees is_editing false
      // and saves nothing.
      comment_inp.transferFocus();

      // if this was a new event, then delete it now
      if (getEventDescriptor().getID().equals("&NEW&"))
         doDelete();
   }

   /**
    * Calls the superclass implementation.
    */
   public void addNotify()
   {
      super.addNotify();
   }

   /**
    * Builds this EventComponent.
    */
   private void buildComponent()
   {
      EventDetail evt_det = getEventDetail();

      // no detail available yet
      if (evt_det == null)
         return;

      // private events show a generic description
      if (evt_det.getFlag(7))
         evt_det.setDescription("Private Event");

      // set up various colors and borders
      if (evt_det.getColor().isEmpty())
         inp_color = evt_det.getFlag(6)
                  ? AVAIL_COLOR : BUSY_COLOR;
      else
         inp_color = Tools.stringToColor(evt_det.getColor());

      comment_inp = new CommentInput(1, 75);
      comment_inp.setEnabled(false);
      JTextArea text_area = comment_inp.getTextArea();
      text_area.setDisabledTextColor(Color.black);
      text_area.setMargin(new Insets(0, 1, 0, 1));
      comment_inp.setID(evt_det.getDescription());
      text_area.setCaretPosition(0);
      // Captures the text area's own background before it is replaced, so editing can restore it.
      editing_inp_color = text_area.getBackground();
      comment_inp.setBackground(inp_color);
      input_border = new InputBorder(inp_color);

      input_panel = new JPanel(new BorderLayout());
      input_panel.setBorder(input_border);
      input_panel.add(comment_inp);

      icon_panel = new EventComponentIconBar(this, evt_desc, evt_det);

      setLayout(new ECLayout());
      add(input_panel);
      add(icon_panel);
      // Listeners and drag recognizers go on the text area and icon bar because those children
      // cover this panel and get the mouse events.
      installListeners();
      installDragAndDrop();
   }

   /**
    * Installs listeners.
    */
   private void installListeners()
   {
      (comment_inp.getTextArea()).addMouseMotionListener(this);
      (comment_inp.getTextArea()).addMouseListener(this);
      icon_panel.addMouseMotionListener(this);
      icon_panel.addMouseListener(this);
      icon_panel.addActionListener(this);
   }

   /**
    * Installs drag and drop.
    */
   private void installDragAndDrop()
   {
      drag_source = DragSource.getDefaultDragSource();
      drag_source.createDefaultDragGestureRecognizer(
         comment_inp.getTextArea(), DnDConstants.ACTION_MOVE, this);
      drag_source.createDefaultDragGestureRecognizer(
         icon_panel, DnDConstants.ACTION_MOVE, this);
   }

   /**
    * Shows the event detail, or an error if the default view of a private event is requested.
    * @param  view_mode  the view mode for the event detail
    */
   private void showDetail(int view_mode)
   {
      // Only the default view (-1) of a private event is refused; the icon views 0, 1 and 2 open
      // even for private events.
      if (-1 == view_mode && this.getEventDetail().getFlag(7))
      {
         EclipseOptionPane.showErrorMessage(
                              "privateEventError", data_model.getScheduler(),
                              "Event " + evt_desc.getID() 
                                 + " is a private event. Only Attendees may view private events.");
      }
      else
         data_model.getScheduler().showEventDetail(
            getEventID(),
            ToolsDateTime.convertDateJavaToEclipse(getStartTime().getTime()),
            view_mode);
   }

   /**
    * Builds the context menu.
    */
   private void createPopup()
   {
      popup = new JPopupMenu();
      popup.add("Edit Detail").addActionListener(this);
      popup.add("View Cross-References").addActionListener(this);
      popup.add("Delete Event").addActionListener(this);
   }

   /**
    * Returns true if this component should be displayed as a single-row component.
    * @return <b>true</b> if this component should be displayed as a single-row component
    */
   private boolean shouldBeOneLine()
   {
      // Events shown for under 60 minutes are drawn on one row, with the icon bar to the left of
      // the text.
      return evt_desc.getDisplayDuration() < 60;
   }

   /**
    * Returns true if the point (in terms of this component's coordinate system) is on
    * the north resize border.
    */
   public boolean isResizeNorth(Point p)
   {
      // The top three pixels (y of 0 to 2) are left out of the north resize band; y from 3 to 5
      // starts a resize.
      return is_resizable && p.y > 2 && p.y <= 5;
   }

   /**
    * Returns true if the point (in terms of this component's coordinate system) is on
    * the south resize border.
    */
   public boolean isResizeSouth(Point p)
   {
      // The bottom three pixels are the south resize band.
      return is_resizable && p.y >= getHeight() - 3;
   }

   /**
    * Called to begin a drag or resize operation.
    */
   public void dragGestureRecognized(DragGestureEvent dge)
   {
      Component src = dge.getComponent();
      Point p = SwingUtilities.convertPoint(src, dge.getDragOrigin(), this);
      // A drag starts on a resize band, on the text area, or on an icon bar area with no icon;
      // icons keep their clicks.
      boolean start_drag = !isEditing()
                        && (isResizeNorth(p)
                            || isResizeSouth(p)
                            || src == (Component)comment_inp.getTextArea()
                            || (src == icon_panel
                                && !icon_panel.isIconAtPoint(
                                      SwingUtilities.convertPoint(this, p, icon_panel))));

      // Flags 8 and 9 block dragging and resizing.
      if (start_drag && (getEventDetail().getFlag(8)
                         || getEventDetail().getFlag(9)))
         start_drag = false;

      if (start_drag)
      {
         // This component is the Transferable, so a drop receives the component itself.
         dge.startDrag(null, this, drag_source_listener);
         fireDragStarted();
      }
   }

   /**
    * Adjusts the cursor for resizing.
    */
   public void mouseMoved(MouseEvent e)
   {
      if (!isEditing())
      {
         Component src = (Component)e.getSource();
         Component text_area = (Component)comment_inp.getTextArea();
         Point p = SwingUtilities.convertPoint(src, e.getPoint(), this);
         if (isResizeNorth(p))
            setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
         else if (isResizeSouth(p))
            setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
         else if (p.y > 2
                  && (src == text_area || !icon_panel.isIconAtPoint(e.getPoint())))
            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
         else
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
   }

   /**
    * Do nothing.
    */
   public void mouseDragged(MouseEvent e)
   {
   }

   /**
    * User has selected this event.
    */
   public void mousePressed(MouseEvent e)
   {
      fireComponentSelected();
   }

   /**
    * Edit the detail if the user double-clicks.
    */
   public void mouseClicked(MouseEvent e)
   {
      if (e.getClickCount() == 2)
         editDetail();
   }

   /**
    * Shows a popup menu.
    */
   public void mouseReleased(MouseEvent e)
   {
      if (e.isPopupTrigger())
      {
         // do nothing for new events
         if (getEventID().equals("&NEW&"))
            return;

         // The popup is built lazily on first use and reused afterwards.
         if (popup == null)
            createPopup();
         popup.show((Component)e.getSource(), e.getX(), e.getY());
      }
   }

   /**
    * Do nothing.
    */
   public void mouseEntered(MouseEvent e)
   {
   }

   /**
    * Do nothing.
    */
   public void mouseExited(MouseEvent e)
   {
   }

   /**
    * Handle button clicks.
    */
   public void actionPerformed(ActionEvent e)
   {
      String cmd = e.getActionCommand();
      if (cmd.equals("icon-attend"))
      {
         // cycle attendance status
         EventDetail det = getEventDetail();
         byte new_stat;
         // Cycles attendance -1 to 1 to 0 to -1; any other stored status is rejected with an
         // exception.
         switch (det.getAttendanceStatus())
         {
            case -1:
               new_stat = 1;
               break;
            case 0:
               new_stat = -1;
               break;
            case 1:
               new_stat = 0;
               break;
            default:
               throw new IllegalArgumentException(
                  "Invalid attendance status: " + det.getAttendanceStatus());
         }

         EventChange change = new EventChange(evt_desc, getEventDetail());
         // Field 4 carries the new attendance status as text.
         change.addChange(4, Byte.toString(new_stat));
         fireChangeMade(change);
      }
      else if (cmd.equals("icon-alarm"))
      {
         showDetail(0);
      }
      else if (cmd.equals("icon-repeat"))
      {
         showDetail(1);
      }
      else if (cmd.equals("icon-note"))
      {
         showDetail(2);
      }
      else if (cmd.equals("Edit Detail"))
      {
         showDetail(-1);
      }
      else if (cmd.equals("Delete Event"))
      {
         deleteEvent();
      }
      else if (cmd.equals("View Cross-References"))
      {
         viewCrossReferences();
      }
   }

   /**
    * Adds a EventComponentListener.
    */
   public void addEventComponentListener(EventComponentListener l)
   {
      listenerList.add(EventComponentListener.class, l);
   }

   /**
    * Removes a EventComponentListener.
    */
   public void removeEventComponentListener(EventComponentListener l)
   {
      listenerList.remove(EventComponentListener.class, l);
   }

   /**
    * Notifies all listeners that editing has stopped.
    */
   protected void fireEditingStopped(boolean was_canceled)
   {
      Object[] listeners = listenerList.getListenerList();
      // The listener list holds class and listener pairs, so the walk steps by two from the last
      // pair to the first.
      for (int i = listeners.length-2; i>=0; i-=2)
      {
         if (listeners[i] == EventComponentListener.class)
         {
            ((EventComponentListener)listeners[i+1]).editingStopped(was_canceled);
         }
      }
   }

   /**
    * Notifies all listeners of a change to the event.
    */
   protected void fireChangeMade(EventChange change)
   {
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length-2; i>=0; i-=2)
      {
         if (listeners[i] == EventComponentListener.class)
         {
            ((EventComponentListener)listeners[i+1]).changeMade(this, change);
         }
      }
   }

   /**
    * Notifies all listeners that a drag operation has started.
    */
   protected void fireDragStarted()
   {
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length-2; i>=0; i-=2)
      {
         if (listeners[i] == EventComponentListener.class)
         {
            ((EventComponentListener)listeners[i+1]).dragStarted();
         }
      }
   }

   /**
    * Notifies all listeners that this component has been selected.
    */
   protected void fireComponentSelected()
   {
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length-2; i>=0; i-=2)
      {
         if (listeners[i] == EventComponentListener.class)
         {
            ((EventComponentListener)listeners[i+1]).eventSelected(this);
         }
      }
   }

   /**
    * Returns the supported data flavors.
    */
   public DataFlavor[] getTransferDataFlavors()
   {
      return new DataFlavor[] {EVENT_COMPONENT_FLAVOR};
   }

   /**
    * Returns true if the data flavor is supported.
    */
   public boolean isDataFlavorSupported(DataFlavor flavor)
   {
      // Flavors match by MIME type alone, so any flavor with the same type is accepted.
      return flavor.getMimeType().equals(EVENT_COMPONENT_FLAVOR.getMimeType());
   }

   /**
    * Returns the transfer data.
    */
   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
   {
      if (!isDataFlavorSupported(flavor))
         throw new UnsupportedFlavorException(flavor);

      return this;
   }

   /**
    * Custom LayoutManager for EventComponent.
    */
   private class ECLayout implements LayoutManager
   {
      /**
       * Lays out the input and icon panels.
       */
      public void layoutContainer(Container parent)
      {
         Rectangle input_bounds = new Rectangle();
         Rectangle icon_bounds = new Rectangle();

         Dimension size = parent.getSize();
         Insets border;
         Border comp_border = ((JComponent)parent).getBorder();
         if (comp_border != null)
            border = comp_border.getBorderInsets(parent);
         else
            border = new Insets(0, 0, 0, 0);
         // Width and height inside the border; the children's bounds start at the left and top
         // insets.
         int comp_width = size.width - (border.left + border.right);
         int comp_height = size.height - (border.top + border.bottom);

         // short events appear one-row
         boolean one_line = shouldBeOneLine();
         icon_panel.setIsOneLine(one_line);
         Dimension icon_bar_size = icon_panel.getPreferredSize();

         if (one_line)
         {
            icon_bounds.x = border.left;
            icon_bounds.y = border.top;
            // The icon bar is capped at the available width so it never runs past the component.
            icon_bounds.width = Math.min(icon_bar_size.width, comp_width);
            icon_bounds.height = comp_height;

            input_bounds.x = icon_bounds.x + icon_bounds.width;
            input_bounds.y = border.top;
            // Example: no border and width 200 with a 40 pixel icon bar gives x 40 and width 160;
            // this subtracts input_bounds.x, which also holds border.left.
            input_bounds.width = comp_width - input_bounds.x;
            input_bounds.height = comp_height;
         }
         else
         {
            input_bounds.x = border.left;
            input_bounds.y = border.top;
            input_bounds.width = comp_width;
            // The text area gets whatever height remains above the icon bar's preferred height,
            // which may be negative on very short components.
            input_bounds.height = comp_height - icon_bar_size.height;

            icon_bounds.x = border.left;
            icon_bounds.y = input_bounds.y + input_bounds.height;
            icon_bounds.width = comp_width;
            icon_bounds.height = icon_bar_size.height;
         }

         input_panel.setBounds(input_bounds);
         icon_panel.setBounds(icon_bounds);
      }

      /**
       * Not needed.
       */
      public void addLayoutComponent(String name, Component comp)
      {
      }

      /**
       * Not needed.
       */
      public void removeLayoutComponent(Component comp)
      {
      }

      /**
       * Returns a tiny size.
       */
      public Dimension minimumLayoutSize(Container comp)
      {
         // A zero size lets the scheduler set the bounds without any size request from this
         // layout.
         return new Dimension(0, 0);
      }

      /**
       * Returns the minimum layout size.
       */
      public Dimension preferredLayoutSize(Container comp)
      {
         return minimumLayoutSize(comp);
      }
   }

   /**
    * Border for the input panel. A colored border with two lines.
    */
   private class InputBorder extends AbstractBorder
   {
      /**
       * The outer light edge color.
       */
      private Color highlight_outer;

      /**
       * The inner light edge color.
       */
      private Color highlight_inner;

      /**
       * The outer dark edge color.
       */
      private Color shadow_outer;

      /**
       * The inner dark edge color.
       */
      private Color shadow_inner;

      /**
       * The etch color.
       */
      private Color etch;

      /**
       * Creates a new InputBorder with the given base color.
       * @param  base_color  the base color
       */
      public InputBorder(Color base_color)
      {
         setBaseColor(base_color);
      }

      /**
       * Sets the base color.
       */
      public void setBaseColor(Color base_color)
      {
         // Two brighter or darker steps give the outer edges, one step the inner edges; the etch
         // matches the inner shadow.
         highlight_outer = base_color.brighter().brighter();
         highlight_inner = base_color.brighter();
         shadow_outer = base_color.darker().darker();
         shadow_inner = base_color.darker();
         etch = base_color.darker();
      }

      /**
       * Returns the insets.
       */
      public Insets getBorderInsets(Component c)
      {
         return getBorderInsets(c, new Insets(0, 0, 0, 0));
      }

      /**
       * Returns the border insets.
       */
      public Insets getBorderInsets(Component c, Insets i)
      {
         // One-row events keep the right inset at 1 and the bottom at 2; two-row events do the
         // opposite, matching where paintBorder draws the etch.
         if (shouldBeOneLine())
         {
            i.top = 2;
            i.left = 2;
            i.bottom = 2;
            i.right = 1;
         }
         else
         {
            i.top = 2;
            i.left = 2;
            i.bottom = 1;
            i.right = 2;
         }

         return i;
      }

      /**
       * Returns false.
       */
      public boolean isBorderOpaque()
      {
         return false;
      }

      /**
       * Draws the border.
       */
      public void paintBorder(Component comp, Graphics g, int x, int y, int width, int height)
      {
         // save the original color
         Color sv_color = g.getColor();

         // Drawing is done relative to 0,0; the translation and color are restored at the end so
         // the Graphics is returned unchanged.
         g.translate(x, y);
         boolean one_line = shouldBeOneLine();

         if (one_line)
         {
            if (isEditing())
            {
               // draw the editing border
               g.setColor(shadow_inner);
               g.drawRect(0, 0, width-1, height-2);
               g.setColor(highlight_inner);
               g.drawLine(1, 1, 1, height-3);
               g.drawLine(2, 1, width-2, 1);
               g.drawLine(0, height-1, width-1, height-1);
            }
            else
            {
               // outer light edge
               g.setColor(highlight_outer);
               g.drawLine(0, 0, 0, height-1);
               g.drawLine(1, 0, width-1, 0);

               // inner light edge
               g.setColor(highlight_inner);
               g.drawLine(1, 1, 1, height-2);
               g.drawLine(2, 1, width-1, 1);

               // outer shadow edge
               g.setColor(shadow_outer);
               g.drawLine(1, height-1, width-1, height-1);

               // inner shadow edge
               g.setColor(shadow_inner);
               g.drawLine(2, height-2, width-1, height-2);

               // etch on right margin
               g.setColor(etch);
               g.drawLine(width-1, 2, width-1, height-3);
            }
         }
         else
         {
            if (isEditing())
            {
               g.setColor(shadow_inner);
               g.drawRect(0, 0, width-2, height-1);
               g.setColor(highlight_inner);
               g.drawLine(1, 1, 1, height-2);
               g.drawLine(2, 1, width-3, 1);
               g.drawLine(width-1, 0, width-1, height-1);
            }
            else
            {
               // outer light edge
               g.setColor(highlight_outer);
               g.drawLine(0, 0, 0, height-1);
               g.drawLine(1, 0, width-1, 0);

               // inner light edge
               g.setColor(highlight_inner);
               g.drawLine(1, 1, 1, height-1);
               g.drawLine(2, 1, width-2, 1);

               // outer right edge
               g.setColor(shadow_outer);
               g.drawLine(width-1, 1, width-1, height-1);

               // inner right edge
               g.setColor(shadow_inner);
               g.drawLine(width-2, 2, width-2, height-1);

               // etch on bottom margin
               g.setColor(etch);
               g.drawLine(2, height-1, width-3, height-1);
            }
         }

         // restore the original color
         g.setColor(sv_color);
         g.translate(-x, -y);
      }
   }

   /**
    * A text area for the comment of this event.
    */
   public class CommentInput extends TextAreaInput
   {
      /**
       * Creates a new CommentInput with the given number of rows and columns.
       * @param  r  the number of rows
       * @param  c  the number of columns
       */
      public CommentInput(int r, int c)
      {
         super("", r, c);

         // The text is not selected on focus; startEditing selects it on purpose instead.
         setSelectWhenFocused(false);
      }

      /**
       * Installs the custom caret and disables the scrollbars.
       */
      protected void configureEditor()
      {
         super.configureEditor();

         // keep the caret from following the mouse while the input is disabled
         JTextArea ta = getTextArea();
         // The replacement caret keeps the old blink rate but ignores mouse moves while the input
         // is disabled.
         ta.setCaret(new CommentInputCaret(ta.getCaret()));

         JScrollPane sp =
            (JScrollPane)((TextAreaEditor)ta).getEditorComponent();
         sp.setBorder(null);
         sp.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_NEVER);
         sp.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
         // Scrollbars and border are removed and the text area set as the view, so the description
         // fills the panel and excess text is clipped.
         sp.setViewportView(ta);
      }

      /**
       * This is overridden to set the inactive background color, which is also the
       * displayed background color while the editor has no focus.
       * @param  bg  the background color
       */
      public void setBackground(Color bg)
      {
         // The color is stored even while focused, and applied only when the editor lacks focus,
         // so the editing background is not overwritten mid-edit.
         inactive_bg = bg;
         TextAreaEditor editor = (TextAreaEditor)getTextArea();
         if (editor != null && !editor.hasFocus())
            editor.setBackground(inactive_bg);
      }

      /**
       * Saves the changed description.
       */
      public int canReleaseFocus(EComponent new_target, boolean help, boolean window_close)
      {
         int res = super.canReleaseFocus(new_target, help, window_close);
         // Changes are saved only when the superclass allows focus to leave (0) and an edit is
         // underway; other results pass through untouched.
         if (res == 0 && is_editing)
         {
            String current_value = comment_inp.getID();
            EventChange change = null;
            boolean was_cancel = false;

            // if the text is empty and this is an existing event,
            //  warn that the event will be deleted
            if (current_value.equals(""))
            {
               // no need to warn if this is a new event
               was_cancel = getEventDescriptor().getID().equals("&NEW&");
               // When the user declines the delete, the old description is restored and editing
               // restarts, so focus is released only after a valid choice.
               if (!was_cancel && !confirmDelete())
               {
                  // restore the old value
                  comment_inp.setID(getEventDetail().getDescription());

                  // Force re-edit.
                  (comment_inp.getTextArea()).setText("");
                  startEditing(null, null, true);

                  // Returns without calling editingStopped, so is_editing stays true and no change
                  // is fired.
                  return res;
               }

               change = new EventChange(getEventDescriptor(), getEventDetail());
               change.deleteEvent();
            }
            else if (!current_value.equals(getEventDetail().getDescription()))
            {
               EventDescriptor evt_desc = getEventDescriptor();
               change = new EventChange(evt_desc, getEventDetail());
               change.addChange(0, current_value);

               // new events also get start date, start time and a default duration
               if (evt_desc.isNewEvent())
               {
                  Calendar st_dt = getStartTime();
                  // Seconds since midnight from hour and minute only; seconds are dropped.
                  // Example: 9:30 gives 9*3600 + 30*60 = 34200.
                  int st_tm = st_dt.get(Calendar.HOUR_OF_DAY) * 3600
                            + st_dt.get(Calendar.MINUTE) * 60;
                  change.addChange(1,
                     ToolsDateTime.convertDateJavaToEclipse(st_dt.getTime()));
                  change.addChange(2, Integer.toString(st_tm));
                  // New events get a default duration of 60 here; with a display duration of 60 or
                  // more the component is laid out on two rows rather than one.
                  change.addChange(3, "60");
               }
            }

            if (change != null)
               fireChangeMade(change);

            // Runs after fireChangeMade so listeners see the change before the editing-stopped
            // notice.
            editingStopped(was_cancel);
         }

         return res;
      }
   }

   /**
    * Caret used with the CommentInput that ignores the mouse while the input is disabled.
    */
   private static class CommentInputCaret extends DefaultCaret
   {
      /**
       * Creates a CommentInputCaret with the blink rate of the given caret.
       * @param  orig_caret  the caret whose blink rate is taken
       */
      public CommentInputCaret(Caret orig_caret)
      {
         setBlinkRate(orig_caret.getBlinkRate());
      }

      /**
       * Overridden to prevent positioning the caret unless the parent is enabled.
       * @param  e  the MouseEvent
       */
      protected void positionCaret(MouseEvent e)
      {
         // Without this check, clicking the disabled input to select or drag would move the caret
         // and scroll the text.
         if (getComponent().isEnabled())
            super.positionCaret(e);
      }

      /**
       * Overridden to prevent moving the caret unless the parent is enabled.
       * @param  e  the MouseEvent
       */
      protected void moveCaret(MouseEvent e)
      {
         if (getComponent().isEnabled())
            super.moveCaret(e);
      }
   }

   // Class members.

   /**
    * The DataFlavor representing an EventComponent.
    */
   public static final DataFlavor EVENT_COMPONENT_FLAVOR =
      new DataFlavor("application/SchedulerEvent", "Eclipse Scheduler Event");

   /**
    * The default background color to use for an available event.
    */
   private static final Color AVAIL_COLOR = new Color(0xD9CCBB);

   /**
    * The default background color to use for a busy event.
    */
   private static final Color BUSY_COLOR = new Color(0xBECFDD);
}
