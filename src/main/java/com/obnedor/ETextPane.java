/*
 * A styled text pane whose text, editable and enabled setters run inside
 * EventThreadRunner.runMethod and take a per-instance write lock, while the matching getters take
 * the read lock on the same lock. Hyperlink events reach callers through one EventDispatchDelegate
 * that init registers with Swing; the public add and remove methods only change the delegate's
 * listener list. The delegate looks up its task manager from the parent content pane on each
 * request. A custom caret and a fixed-width tab set adjust caret visibility and tab layout, and
 * replaceSelection drops edits unless the pane is both editable and enabled.
 */
package com.obnedor;

import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.client.uif.threading.EventType;
import com.intuit.dms.client.uif.threading.TaskManager;
import com.intuit.dms.client.uif.threading.TaskManagerProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.InputMap;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

public class ETextPane
extends JTextPane
implements EComponent {
   /**
    * Created in init; both getContentPane and the hyperlink task-manager provider resolve the
    * parent content pane through it.
    */
   protected EComponentDelegate comp_delegate;

   /**
    * No help id is assigned here, so getHelpID returns null for panes built this way, while the
    * document-only constructor sets it to "".
    */
   public ETextPane() {
      this.init();
   }

   public ETextPane(StyledDocument doc) {
      super(doc);
      this.helpID = "";
      this.init();
   }

   public ETextPane(String help_id) {
      this.helpID = help_id;
      this.setName(help_id);
      this.init();
   }

   public ETextPane(String help_id, StyledDocument doc) {
      super(doc);
      this.helpID = help_id;
      this.setName(help_id);
      this.init();
   }

   public boolean isCurrentFocusOwner() {
      return this.hasFocus();
   }

   /**
    * The order matters: comp_delegate must exist before the provider below can be asked for a task
    * manager, and default_bg is captured before any highlight so deactivation can restore it.
    */
   protected void init() {
      this.setCaret(new ETextPane.ViewOnlyCaret());
      this.comp_delegate = new EComponentDelegate(this);
      this.default_bg = this.getBackground();
      // Null when the look and feel has no such key; componentActivatedImpl then skips
      // highlighting.
      this.highlight_bg = UIManager.getColor("InputField.highlight");
      // Ctrl+T and Ctrl+Shift+T are bound to a non-existent action so they do nothing
      InputMap imap = this.getInputMap();
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK), "does-not-exist");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), "does-not-exist");
      this.eventDelegate = new EventDispatchDelegate(new TaskManagerProvider() {
         public TaskManager getTaskManager() {
            // The lookup runs on every call, so a pane not yet placed in a content pane yields a
            // null task manager rather than failing.
            return ETextPane.this.comp_delegate.getParentContentPane() != null?ETextPane.this.comp_delegate.getParentContentPane().getTaskManager():null;
         }
      });
      // super is required because the overridden addHyperlinkListener would add the delegate to
      // its own listener list instead of to Swing.
      super.addHyperlinkListener(this.eventDelegate);
   }

   /**
    * Typed and pasted input both pass through here; each of the two checks takes the read lock
    * separately.
    */
   public void replaceSelection(String text) {
      if(this.isEditable() && this.isEnabled()) {
         super.replaceSelection(text);
      }

   }

   public void addHyperlinkListener(HyperlinkListener l) {
      this.eventDelegate.addEventListener(EventType.HYPERLINK_LISTENER, l);
   }

   public void removeHyperlinkListener(HyperlinkListener l) {
      this.eventDelegate.removeEventListener(EventType.HYPERLINK_LISTENER, l);
   }

   /**
    * Changes the logical style of the paragraph at the caret. The tab width is fixed from the font
    * at call time, so a later font change does not respace tabs.
    */
   public void setTabSize(int size) {
      Style logic_style = this.getLogicalStyle();
      StyleConstants.setTabSet(logic_style, new ETextPane.FixedTabSet(size, this));
   }

   public void setHighlightEnabled(boolean highlight) {
      this.highlight_enabled = highlight;
   }

   public boolean isHighlightEnabled() {
      return this.highlight_enabled;
   }

   /**
    * Read only by ViewOnlyCaret.focusGained, so setting false does not hide a caret that is
    * already showing.
    */
   public void setShowCursorWhenNonEditable(boolean show) {
      this.vo_caret_vis = show;
   }

   public void setText(final String text) {
      EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
         public void run() {
            // The write lock keeps getText, isEditable and isEnabled readers from observing the
            // pane mid-update.
            ReadWriteLockTools.getWriteLock(ETextPane.this.lock);

            try {
               ETextPane.super.setText(text);
            } finally {
               ReadWriteLockTools.releaseWriteLock(ETextPane.this.lock);
            }
         }
      });
   }

   public String getText() {
      String text = "";
      ReadWriteLockTools.getReadLock(this.lock);

      try {
         text = super.getText();
      } finally {
         ReadWriteLockTools.releaseReadLock(this.lock);
      }

      return text;
   }

   public void setEditable(final boolean editable) {
      EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
         public void run() {
            ReadWriteLockTools.getWriteLock(ETextPane.this.lock);

            try {
               ETextPane.super.setEditable(editable);
            } finally {
               ReadWriteLockTools.releaseWriteLock(ETextPane.this.lock);
            }
         }
      });
   }

   public boolean isEditable() {
      boolean editable = false;
      ReadWriteLockTools.getReadLock(this.lock);

      try {
         editable = super.isEditable();
      } finally {
         ReadWriteLockTools.releaseReadLock(this.lock);
      }

      return editable;
   }

   public boolean isEnabled() {
      boolean enabled = false;
      ReadWriteLockTools.getReadLock(this.lock);

      try {
         enabled = super.isEnabled();
      } finally {
         ReadWriteLockTools.releaseReadLock(this.lock);
      }

      return enabled;
   }

   public void setEnabled(final boolean enabled) {
      EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
         public void run() {
            ReadWriteLockTools.getWriteLock(ETextPane.this.lock);

            try {
               ETextPane.super.setEnabled(enabled);
            } finally {
               ReadWriteLockTools.releaseWriteLock(ETextPane.this.lock);
            }

         }
      });
   }

   /**
    * Goes through setText, so it uses the same runner and write lock.
    */
   public void clearValue() {
      this.setText("");
   }

   /**
    * Returns 0 for every target and flag combination.
    */
   public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window) {
      return 0;
   }

   private void componentActivatedImpl() {
      // Highlighting needs the instance flag, the user preference and a non-null highlight colour
      // all at once.
      boolean do_highlight = this.isHighlightEnabled() && UserPreferences.getBooleanField(UserPreferences.USE_HIGHLIGHT);
      if(this.highlight_bg != null && do_highlight) {
         this.setBackground(this.highlight_bg);
         this.invalidate();
         this.repaint();
      }

   }

   public void componentActivated(Object initiator) {
      EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
         public void run() {
            ETextPane.this.componentActivatedImpl();
         }
      });
   }

   private void componentDeactivatedImpl() {
      // Restores default_bg whenever both flags are on, without checking whether highlight_bg
      // existed.
      if(this.isHighlightEnabled() && UserPreferences.getBooleanField(UserPreferences.USE_HIGHLIGHT)) {
         this.setBackground(this.default_bg);
         this.invalidate();
         this.repaint();
      }

   }

   public void componentDeactivated(Object initiator) {
      EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
         public void run() {
            ETextPane.this.componentDeactivatedImpl();
         }
      });
   }

   public ContentPane getContentPane() {
      return this.comp_delegate.getParentContentPane();
   }

   public EComponent getFocusParent() {
      return null;
   }

   public String getHelpID() {
      return this.helpID;
   }

   public boolean isTableCellEditor() {
      return false;
   }

   public void requestFocus() {
      EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
         public void run() {
            ETextPane.this.requestFocusInWindow();
         }
      });
   }

   protected boolean highlight_enabled = true;
   protected boolean vo_caret_vis = true;
   protected Color default_bg;
   protected Color highlight_bg;
   private String helpID;
   private EventDispatchDelegate eventDelegate;
   /**
    * Shared by all guarded setters and getters; being reentrant, a thread holding the write lock
    * can still take the read lock.
    */
   private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

   /**
    * DefaultCaret shows the caret on focus only for editable components; this subclass also shows
    * it on non-editable panes when vo_caret_vis is set and the pane is enabled.
    */
   private class ViewOnlyCaret
   extends DefaultCaret {
      public ViewOnlyCaret() {
         // UIManager.getInt yields 0 when the key is absent, which leaves the caret without
         // blinking.
         this.setBlinkRate(UIManager.getInt("TextPane.caretBlinkRate"));
      }

      public void focusGained(FocusEvent e) {
         super.focusGained(e);
         if(ETextPane.this.vo_caret_vis && this.getComponent().isEnabled()) {
            this.setVisible(true);
         }

      }
   }

   public static class FixedTabSet
   extends TabSet {
      private int tab_width;

      public FixedTabSet(int tab_size, Component comp) {
         // The base holds no stops; every query is answered by the overrides below from tab_width
         // alone.
         super((TabStop[])null);
         // Example: a '0' 8 px wide and a tab size of 4 give stops every 32 px.
         this.tab_width = comp.getFontMetrics(comp.getFont()).charWidth('0') * tab_size;
      }

      public int getTabCount() {
         // Integer.MAX_VALUE makes the set look unbounded, so text never runs past the last stop.
         return 2147483647;
      }

      public TabStop getTab(int index) {
         // With tab_width 32, index 0 is at 0 and index 3 at 96.
         return new TabStop((float)(index * this.tab_width));
      }

      public TabStop getTabAfter(float location) {
         // Example with tab_width 32: location 40 maps to index 2, giving the stop at 64.
         return this.getTab(this.getTabIndexAfter(location));
      }

      public int getTabIndex(TabStop tab) {
         // Truncating division, so a position of 70 with width 32 gives index 2.
         return (int)(tab.getPosition() / (float)this.tab_width);
      }

      public int getTabIndexAfter(float location) {
         // A location exactly on a stop moves to the next one: 64 with width 32 gives index 3, the
         // stop at 96.
         return (int)(location / (float)this.tab_width) + 1;
      }
   }
}
