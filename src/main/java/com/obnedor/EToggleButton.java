/*
 * A toggle button whose enabled state and text setters run inside EventThreadRunner.runMethod
 * under a per-instance write lock, with the getters taking the read lock. Action listeners are
 * kept by an EventDispatchDelegate, created lazily, and the delegate itself is registered once
 * with Swing in init. The button listens to its own mouse events for an optional hover mode.
 * refreshState runs on every model state change and on hover changes, and picks the background and
 * whether the border is painted from the selected, hover and hover-mode flags.
 */
package com.obnedor;

import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.client.uif.threading.EventType;
import com.intuit.dms.client.uif.threading.TaskManager;
import com.intuit.dms.client.uif.threading.TaskManagerProvider;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class EToggleButton
extends JToggleButton
implements EComponent, MouseListener {
   protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

   public EToggleButton() {
      this.init();
   }

   /**
    * init runs before help_id is assigned; constructors without a help id keep the field's default
    * "".
    */
   public EToggleButton(String help_id, Action action) {
      super(action);
      this.init();
      this.help_id = help_id;
   }

   public EToggleButton(String help_id, Icon icon) {
      super(icon);
      this.init();
      this.help_id = help_id;
   }

   public EToggleButton(String help_id, Icon icon, boolean selected) {
      super(icon, selected);
      this.init();
      this.help_id = help_id;
   }

   public boolean isCurrentFocusOwner() {
      return this.hasFocus();
   }

   public EToggleButton(String text) {
      super(text);
      this.init();
   }

   public EToggleButton(String help_id, String text) {
      super(text);
      this.init();
      this.help_id = help_id;
   }

   public EToggleButton(String help_id, String text, boolean selected) {
      super(text, selected);
      this.init();
      this.help_id = help_id;
   }

   public EToggleButton(String help_id, String text, Icon icon) {
      super(text, icon);
      this.init();
      this.help_id = help_id;
   }

   public EToggleButton(String help_id, String text, Icon icon, boolean selected) {
      super(text, icon, selected);
      this.init();
      this.help_id = help_id;
   }

   private void init() {
      ButtonFocusHandler.installFocusHandler(this);
      // The button is its own MouseListener, so mouseEntered and mouseExited drive the hover
      // state.
      this.addMouseListener(this);
      this.comp_delegate = new EComponentDelegate(this);
      // Enter presses and releases the button like Space
      InputMap imap = this.getInputMap(WHEN_FOCUSED);
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "pressed");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "released");
      // Captured once here; refreshState restores this colour for unselected buttons.
      this.std_bg = this.getBackground();
      this.light_bg = UIManager.getColor("controlLtHighlight");
      // A superclass constructor may already have called the overridden addActionListener, which
      // creates the delegate; reusing it keeps listeners stored that early.
      if(this.eventDelegate == null) {
         this.eventDelegate = this.createEventDelegate();
      }
      // super is required; the overridden addActionListener would put the delegate into its own
      // listener list.
      super.addActionListener(this.eventDelegate);
   }

   private EventDispatchDelegate createEventDelegate() {
      return new EventDispatchDelegate(new TaskManagerProvider() {
         public TaskManager getTaskManager() {
            // Resolved on each request, so a button not yet inside a content pane yields a null
            // task manager.
            ContentPane p = EToggleButton.this.getContentPane();
            return p != null?p.getTaskManager():null;
         }
      });
   }

   public void setEnabled(final boolean enabled) {
      EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
         public void run() {
            ReadWriteLockTools.getWriteLock(EToggleButton.this.lock);

            try {
               EToggleButton.super.setEnabled(enabled);
            } finally {
               ReadWriteLockTools.releaseWriteLock(EToggleButton.this.lock);
            }

         }
      });
   }

   public boolean isEnabled() {
      ReadWriteLockTools.getReadLock(this.lock);
      boolean result = true;

      try {
         result = super.isEnabled();
      } finally {
         ReadWriteLockTools.releaseReadLock(this.lock);
      }

      return result;
   }

   public void setText(final String text) {
      EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
         public void run() {
            ReadWriteLockTools.getWriteLock(EToggleButton.this.lock);

            try {
               EToggleButton.super.setText(text);
            } finally {
               ReadWriteLockTools.releaseWriteLock(EToggleButton.this.lock);
            }

         }
      });
   }

   public String getText() {
      ReadWriteLockTools.getReadLock(this.lock);
      String result = null;

      try {
         result = super.getText();
      } finally {
         ReadWriteLockTools.releaseReadLock(this.lock);
      }

      return result;
   }

   /**
    * The lazy creation covers calls made during superclass construction, before init has run.
    */
   public void addActionListener(ActionListener l) {
      if(this.eventDelegate == null) {
         this.eventDelegate = this.createEventDelegate();
      }
      this.eventDelegate.addEventListener(EventType.ACTION_LISTENER, l);
   }

   public void removeActionListener(ActionListener l) {
      this.eventDelegate.removeEventListener(EventType.ACTION_LISTENER, l);
   }

   /**
    * setHover(false) re-runs refreshState, so switching the mode immediately recomputes background
    * and border.
    */
   public void setHoverEnabled(boolean enable) {
      this.hover_enabled = enable;
      this.setHover(false);
   }

   /**
    * Deselecting fires a model state change, which reaches fireStateChanged and refreshes the
    * appearance.
    */
   public void clearValue() {
      this.setSelected(false);
   }

   public boolean isFocusTraversable() {
      // A disabled button is never traversable, whatever the flag says.
      return this.isEnabled() && this.is_focus_traversable;
   }

   public void setFocusTraversable(boolean traversable) {
      this.is_focus_traversable = traversable;
   }

   public ContentPane getContentPane() {
      return this.comp_delegate.getParentContentPane();
   }

   public boolean isTableCellEditor() {
      return this.is_cell_editor;
   }

   public void setIsTableCellEditor(boolean is_editor) {
      this.is_cell_editor = is_editor;
   }

   public EComponent getFocusParent() {
      return null;
   }

   public void requestFocus() {
      this.requestFocusInWindow();
   }

   public void mouseEntered(MouseEvent e) {
      if(this.hover_enabled) {
         this.setHover(true);
      }

   }

   public void mouseExited(MouseEvent e) {
      if(this.hover_enabled) {
         this.setHover(false);
      }

   }

   public void mousePressed(MouseEvent e) {
   }

   public void mouseReleased(MouseEvent e) {
   }

   public void mouseClicked(MouseEvent e) {
   }

   protected void setHover(boolean is_hover) {
      this.is_hover = is_hover;
      this.refreshState();
   }

   /**
    * Example with hover mode on: an unselected button shows no border until the mouse enters; with
    * hover mode off an unselected button always paints its border.
    */
   private void refreshState() {
      if(this.isSelected()) {
         // A selected button always paints its border and uses the lighter colour only in hover
         // mode.
         this.setBackground(this.hover_enabled?this.light_bg:this.std_bg);
         this.setBorderPainted(true);
      } else {
         this.setBackground(this.std_bg);
         this.setBorderPainted(this.is_hover || !this.hover_enabled);
      }

   }

   public void componentActivated(Object initiator) {
   }

   public void componentDeactivated(Object initiator) {
   }

   public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window) {
      return 0;
   }

   /**
    * Every model change, such as pressed, armed or selected, re-derives the appearance after
    * listeners have been notified.
    */
   protected void fireStateChanged() {
      super.fireStateChanged();
      this.refreshState();
   }

   public String getHelpID() {
      return this.help_id;
   }

   public void setHelpID(String help_id) {
      this.help_id = help_id;
   }

   protected boolean hover_enabled = false;
   protected boolean is_focus_traversable = true;
   protected boolean is_hover = false;
   protected boolean is_cell_editor = false;
   protected Color std_bg;
   protected Color light_bg;
   protected EComponentDelegate comp_delegate;
   protected String help_id = "";
   /**
    * Has no initializer, so a delegate assigned while the superclass constructor runs is not reset
    * afterwards.
    */
   protected EventDispatchDelegate eventDelegate;
}
