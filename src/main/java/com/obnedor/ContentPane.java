/*
 * Base Swing panel for one screen's content inside a frame: it forwards busy state, title,
 * packing, closing and glass-pane messages to its owning EclipseFrame, and it keeps screen-level
 * state such as view-only and ID-only modes, required fields and directional focus links. Every
 * child added through any add call is scanned by addImpl into e_components, which clearAllFields
 * and the required-field spacing logic later walk. Toggling view-only or ID-only recomputes
 * editability of each registered component from both flags and pushes the mode into up to three
 * attached user-defined form screens held in UDScreenMap. initUserDefined moves the existing
 * children into a wrapper panel and docks those forms to the west, east and south; setActiveID
 * later reloads the matching forms by key. Menu-change and automation listeners share one
 * EventListenerList, while property listeners live in their own list.
 */
package com.obnedor;

import com.obnedor.automation.SolarAutomationEvent;
import com.obnedor.automation.SolarAutomationListener;
import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.customize.rules.RulesCache;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.fx.EFXMenuItemSwingContainer;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.microsoft.azure.TelemetryLogLevels;
import com.obnedor.microsoft.azure.TelemetryThreshold;
import com.obnedor.orderentry.OETabPanel;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.reports.export.ReportSourceRegistry;
import com.obnedor.reports.export.ReportingTools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.userdefined.FormScreen;
import com.obnedor.userdefined.ScreenSettings;
import com.obnedor.userdefined.UDScreenParent;
import com.obnedor.userdefined.UserDefinedViewMaintEvent;
import com.obnedor.userdefined.UserDefinedViewMaintListener;
import com.intuit.dms.client.uif.threading.BusyIndicator;
import com.intuit.dms.client.uif.threading.TaskManager;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import javafx.stage.Stage;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;
import javax.swing.text.JTextComponent;

public class ContentPane extends JPanel implements EclipseFrameListener, UDScreenParent, ActionListener,
                            InputChangeListener, TableInputChangeListener, BusyIndicator, UserDefinedViewMaintListener {
                
  /**
   * Holds both MenuChangeListener and SolarAutomationListener registrations as class/listener
   * pairs; each fire method filters on its own class, so the two kinds never receive each other's
   * events.
   */
  protected EventListenerList listenerList = new EventListenerList();
  
  protected Stage                parent_stage;
  /**
   * Null until setParentFrame runs; while null, busy, pack, glass-pane and close requests fall
   * back to defaults, and closeWindow only records closed_in_setup.
   */
  protected EclipseFrame         parent_frame;
  
  /**
   * Created by initUserDefined to hold the pane's original children under the original layout so
   * the user-defined forms can be docked around it.
   */
  protected JPanel                          window_container;
  /**
   * Non-null from construction; until initUserDefined fills slots, every slot is empty and the
   * clear, save, load, view-only and ID-only calls on it do nothing.
   */
  protected UDScreenMap                    ud_screen_map = new UDScreenMap();
  protected String                          title; 
  /**
   * Weak keys let a registered component drop out once nothing else holds it; only key membership
   * is consulted, and the weak value merely points back at the key.
   */
  protected WeakHashMap<Component,WeakReference<Component>>   view_only_components; 
  protected WeakHashMap<Component,WeakReference<Component>>   id_only_components; 
  /**
   * Each EComponent found by checkAddedForEComps, in add order, including ones nested inside added
   * containers; null until the first one is seen.
   */
  protected List<Component>       e_components;
  /**
   * Effective view-only state, always the requested value ORed with forced_view_only, so forcing
   * wins over any setViewOnly(false).
   */
  protected boolean              view_only       = false;
  protected boolean              id_only         = false; 
  protected boolean              forced_view_only = false;
  protected ActiveIDList         active_ID_list;
  protected EComponent           default_focus;
  protected ELabel               sb_viewonly_label     = null;
  /**
   * required_fields and required_prompts are parallel: the prompt for a field sits at the same
   * index and both are added and removed together.
   */
  protected ArrayList<InputField> required_fields;
  protected ArrayList<String>     required_prompts;
  /**
   * These five lists are parallel and indexed together; any insert or removal must touch every one
   * at the same index or later lookups pair the wrong prompt, container, keys and override flag.
   */
  protected ArrayList<InputField> required_fields_by_rule;
  protected ArrayList<String>     required_prompts_by_rule;
  protected ArrayList<Container>  required_containers_by_rule;
  protected ArrayList<AuthorizationKey[]> required_keys_exception;
  /**
   * Per-entry flag set once an authorized user bypasses that rule-required field, so later checks
   * skip it without asking again.
   */
  protected ArrayList<Boolean>    required_overridden;
  
  /**
   * Components refreshed on focus regain; addCustomizableComponent keeps each entry unique.
   */
  protected ArrayList<EclipseCustomizableComponent>  customizeableComponents;
  
  protected boolean               noWindowCloseIfUnvalidated = false;
  protected boolean               udRequiredFieldEnabled = false;
  
  protected ArrayList<ContentPanePropertyListener> propertyListeners;
  

  /**
   * One-shot flag consumed by shouldInit, which reports true only on its first call.
   */
  private boolean                should_init         = true;
  boolean                        closed_in_setup     = false; // read by EclipseWindowController
  private boolean                images_attached     =false;
  private boolean                image_indexing_allowed = false;
  private String                 diag_return_value   ="";  //set this to affect diag return value

  private EFocusTraversalPolicy  e_focus_traversal_policy;
  private String                 help_id = "";
  private Character              helpMnemonic;

  private boolean                defaultImageWindow = false;
  
  /**
   * Ctrl+Shift+F9; the two masks are distinct single bits, so adding them gives the same value as
   * OR-ing them.
   */
  public static final KeyStroke helpEditKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F9, InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK);
  
  protected boolean                implements_task_queues = false; 
  private WaitingMessageWindow     waitingWindow; 

  
  /**
   * Filled on a worker thread by beforeFrameOpened when reporting is draggable; the getter returns
   * the same object whether or not loading has finished.
   */
  private ReportSourceRegistry exportableSourceRegistry = new ReportSourceRegistry();
  public ReportSourceRegistry getExportableSourceRegistry() {
      return exportableSourceRegistry;
  }

  private Object[] constructorParameters;
  
  /**
   * Null until an attached user-defined form supplies edit menu items; each further form's items
   * are appended by mergeHotkeys.
   */
  private EMenuItem[] ud_hotkeys;
  
  private EclipsePassThroughMenuHandler passThroughHandler;
  /**
   * Set true whenever a non-null pass-through handler is installed and false when null is
   * installed.
   */
  private boolean                   do_close_with_child  = false;


  /**
   * Both timestamps are taken in the constructor, so they mark when the pane was built rather than
   * when its frame became visible.
   */
  private long    windowOpenedAt = 0;
  private Date    windowOpenedDate = null;

  private static final long serialVersionUID = 1L;
  
          
  /**
   * Delegates with an empty title so every setup step of the titled constructor still runs.
   */
  public ContentPane() {
    this("");
  }

  /**
   * Submits the registry load to this pane's own task manager so the frame can open without
   * waiting; when reporting is not draggable the registry stays empty.
   */
  public void beforeFrameOpened() {
      
      if (ReportingTools.isReportingDraggable()) {
          getTaskManager().submitTask(new Runnable() {
             
              @Override
              public void run() {
                  ReportingTools.loadRegistry(exportableSourceRegistry, ContentPane.this);
              }});
      }
      

  }

  public long getWindowOpenedAt() {
      return windowOpenedAt;
  }

  public Date getWindowOpenedDate () {
      return windowOpenedDate;
  }

  
  public ContentPane(String title) {
    // Captured first so the opened time is as close as possible to construction.
    this.windowOpenedAt = System.currentTimeMillis();
    this.windowOpenedDate = new Date();

    this.title = title; 
    // Binds Ctrl+Alt+F1 on this pane before any child is added.
    setHelpSettingsAction();
    active_ID_list = new ActiveIDList(); 
    // Making the pane a focus cycle root keeps Tab traversal inside it and under the
    // EFocusTraversalPolicy set next.
    setFocusCycleRoot(true);
    setEFocusTraversalPolicy(new EFocusTraversalPolicy(this));
    
    // The name joins the runtime class name and the hex identity hash, for example a class
    // x.y.OrderPane with hash 1b6d3586 gives x.y.OrderPane#1b6d3586, so two panes of one class get
    // distinct task managers; the pane itself is the busy indicator, so task work routes to
    // setBusy.
    taskManager = new TaskManager(this.getClass().getName() + "#" + Integer.toHexString(this.hashCode()));
    taskManager.setBusyIndicator(this);
    
    // getScreenID is called from the constructor, so an override runs before the subclass's own
    // field initializers and must not rely on them; parent_frame is still null here, so setName
    // does not touch a frame.
    setName(getScreenID());
    
    // Created last; listeners cannot be registered until the constructor finishes anyway.
    customizeableComponents = new ArrayList<EclipseCustomizableComponent>();
    propertyListeners       = new ArrayList<ContentPanePropertyListener>();
  }

  /**
   * @return The waitingMessageWindow for the parent frame, created on first use.
   */
  public WaitingMessageWindow getWaitingMessageWindow() {
    // Lazily built on first request; needs the parent frame to be set by then.
    if (waitingWindow == null) {
      createWaitingWindow();
    }
    return waitingWindow;
  }

  /**
   * Wraps the frame's actual window: a JDialog or JFrame container gets a matching window, any
   * other container leaves waitingWindow null, and the getter then returns null.
   */
  private void createWaitingWindow() {
      Container c = getParentFrame().getActualContainer();
      if (c instanceof JDialog) {
          waitingWindow = new WaitingMessageWindow((JDialog)c);
      } else if (c instanceof JFrame) {
          waitingWindow = new WaitingMessageWindow((JFrame)c);
      }
  }

  public void setParentStage(Stage stage) {
      parent_stage = stage;
  }

  public Stage getParentStage() {
      return parent_stage;
  }
      
    
  public EclipseFrame getParentFrame() {
    return parent_frame;
  }
  
  /**
   * Synchronized and checks contains first, so a listener added twice is notified once.
   */
  public synchronized void addPropertyListener(ContentPanePropertyListener listener) {
      if (propertyListeners.contains(listener)) {
          return;
      }
      propertyListeners.add(listener);
  }
  
  public synchronized void removePropertyListener(ContentPanePropertyListener listener) {
      propertyListeners.remove(listener);
  }
  
  /**
   * Notifies in registration order on the calling thread; callers pass the values to report,
   * already normalized as the property needs.
   */
  protected void firePropertyChanged(ContentPanePropertyListener.Property property, Object oldValue, Object newValue) {
      for (ContentPanePropertyListener listener : propertyListeners) {
          listener.propertyChanged(this, property, oldValue, newValue);
      }
  }
  
  public String getTitle() {
    return title;
  }

  /**
   * The frame title is updated only once a frame exists; listeners always hear about the change,
   * with a null old or new title reported as an empty string.
   */
  public void setTitle(String title) {
    String oldTitle = this.title;
    this.title = title;
    if (parent_frame != null) {
      parent_frame.setTitle(title);
    }
    firePropertyChanged(ContentPanePropertyListener.Property.TITLE, (oldTitle == null ? "" : oldTitle), (title == null ? "" : title));
  }
  
  /**
   * Overridden to keep EclipseFrame.getName in sync
   */
  public void setName(String name) {
      // Passes this pane, not the string, so the frame can derive its own name from the pane.
      super.setName(name);
      if (parent_frame != null) {
          parent_frame.setName(this);
      }
  }
  
  /** Sets the mnemonic to be used with the help menu button */
  public void setHelpMnemonic(char c) { 
    this.helpMnemonic = Character.valueOf(c);
  }
  /** Returns a character object that will be used for the help menu item mneumonic or null for default constant */
  public Character getHelpMnemonic() {
    return helpMnemonic;
  }
  
  
  /**
   * Under the Windows look and feel, widens the preferred size so the title fits in the caption bar,
   * limited to the screen width.
   */
  @Override
  public Dimension getPreferredSize() {
    // Only height is taken unchanged; width may grow to fit the caption.
    Dimension preferredSize = super.getPreferredSize();
    int preferredWidth  = preferredSize.width;
    int preferredHeight = preferredSize.height;
    
    if ("Windows".equals(UIManager.getLookAndFeel().getID())) {
      // Skipped when the pane is not yet inside a window, because font metrics come from that
      // window.
      Container ancestor = SwingUtilities.getAncestorOfClass(Window.class, this);
      if (ancestor != null) {
        Window window = (Window)ancestor;
        Toolkit tk = Toolkit.getDefaultToolkit();
        // Each desktop property is read only after a null check, since the toolkit may not supply
        // it.
        if (tk.getDesktopProperty("win.frame.captionFont") != null) {
          Font cf = (Font)tk.getDesktopProperty("win.frame.captionFont");
          FontMetrics fm = window.getFontMetrics(cf);
          if (tk.getDesktopProperty("win.frame.captionButtonWidth") != null) {
            int buttonWidth = ((Integer)tk.getDesktopProperty("win.frame.captionButtonWidth")).intValue();
            String title = getTitle();
            if (title == null) {
              title = "";
            }
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Reserves four caption-button widths beside the title text, never shrinks below the
            // layout width and never exceeds the screen; for example a title 200 px wide with 18
            // px buttons needs 272 px, so a layout width of 250 becomes 272, while a 2400 px need
            // on a 1920 px screen is capped at 1920.
            preferredWidth  = Math.min(Math.max(fm.stringWidth(title) + (4 * buttonWidth), preferredSize.width), screenSize.width);
          }
        }
      }
    }
    return new Dimension(preferredWidth, preferredHeight);
  }

  

  public final void initUserDefined() {
    // Subclasses opt in by overriding isUDScreenAttachmentAllowed, which returns false here, so by
    // default nothing is attached.
    if (!isUDScreenAttachmentAllowed()) {
      return;
    }
    String ud_form;
    // The attachment record for this screen ID lists up to three form names; without a record the
    // layout is left untouched.
    EDynArray data = Tools.readRecord("SOLAR.UD.SCREEN.ATTACHMENT", getScreenID());
    if (data == null) {
      return;
    }
    // skip_ct counts slots that produce no form; the three slots are values 1 to 3 of attribute 1
    // and map to west, east and south in that order.
    int skip_ct = 0;
    EDynArray editArray = new EDynArray();
    for (int ct = 0; ct < 3; ct++) {
      ud_form = data.toString(1, ct + 1);
      // An empty slot counts as skipped, and its form lookup below is still attempted with the
      // empty name.
      if (ud_form.isEmpty()) {
        skip_ct++;
      }
      EDynArray form_data = Tools.readRecord("UD.FORMS", ud_form);
      if (form_data != null) {
        // Positions 5 to 8 of the form record hold the view key, view level, edit key and edit
        // level in that order.
        String view_key    = form_data.toString(5);
        int    view_level  = Tools.uniInt(form_data.toString(6));
        String edit_key    = form_data.toString(7);
        int    edit_level  = Tools.uniInt(form_data.toString(8));
        int    level       = 0;
        boolean view_ok    = true;
        boolean edit_ok    = true;
        // An empty key means no restriction, so the corresponding flag stays true; otherwise the
        // user's level for the key must reach the stored level.
        if (!view_key.isEmpty()) {
          level = Authorization.getLevel(view_key);
          if (level < view_level) {
            view_ok = false;
          }
        }
        if (!edit_key.isEmpty()) {
          level = Authorization.getLevel(edit_key);
          if (level < edit_level) {
            edit_ok = false;
          }
        }
        // The edit flag is recorded per slot and read back later to force a form to view-only when
        // editing is not allowed.
        editArray.set(1, ct + 1, edit_ok);
        // A form the user may neither view nor edit is blanked in both the data and edit arrays,
        // so the second loop sees an empty name and builds nothing for that slot; for example view
        // level 3 and edit level 5 against a user level of 1 for both keys clears the slot.
        if (!view_ok && !edit_ok) {
          skip_ct++;
          data.set(1, ct + 1, "");
          data.set(2, ct + 1, 2, "");
          editArray.set(1, ct + 1, "");
        }
      }
    }
    

    // When all three slots are skipped, the pane keeps its original layout and no forms are
    // attached.
    if (skip_ct >= 3) {
      return;
    }

    // A fresh map replaces any forms attached by an earlier call.
    ud_screen_map = new UDScreenMap();
    Component[] c = getComponents();
    window_container = new JPanel();
    LayoutManager mgr = getLayout();
    // The wrapper reuses the pane's own layout manager object, and each child's constraints are
    // read before remove because removing a child drops its entry from the layout manager.
    window_container.setLayout(getLayout());
    
    EclipseStatusBar south_bar = null;

    // placement of main screen depends on layout manager currently either BorderLayout or GridBagLayout
    // can be added for other layouts if needed
    for (int ct = 0; ct < c.length; ct++) {
      // Only Container children are moved; the constraints object is null for layouts other than
      // BorderLayout and GridBagLayout, so such children are added to the wrapper without
      // constraints.
      if (c[ct] instanceof Container) {
        Object constraints;
        if (mgr instanceof BorderLayout) {
          constraints = ((BorderLayout)mgr).getConstraints(c[ct]);
        } else if (mgr instanceof GridBagLayout) {
          constraints = ((GridBagLayout)mgr).getConstraints(c[ct]);
        } else {
          constraints = null;
        }
        remove(c[ct]);
        // The first status bar is held back so it can be re-added along the pane's south edge
        // below the forms; any further status bar goes into the wrapper like other children.
        if (c[ct] instanceof EclipseStatusBar && south_bar == null) {
          south_bar = (EclipseStatusBar)c[ct];
        } else {
          window_container.add(c[ct], constraints);
        }
      }
    }
    
    // content panel + UD screen forms + status bar
    JPanel content_panel = new JPanel(new BorderLayout());
    // The wrapper sits in the centre so the west, east and south form panels surround the original
    // content.
    content_panel.add(window_container, BorderLayout.CENTER);
    
    FormScreen[] ud_screen = new FormScreen[3];
    for (int ct = 0; ct < 3; ct++) {
      // Re-reads the slots after the first loop may have blanked unauthorized ones.
      ud_form    = data.toString(1, ct + 1);
      // The form's load key is value 2, subvalue 2 of the slot; UDScreenMap matches it against the
      // key codes for each active ID type.
      String key = data.toString(2, ct + 1, 2);
      boolean editOK = editArray.toBoolean(1, ct + 1);
      if (!ud_form.isEmpty()) {
        // Order matters: the form registers this pane for change flags and as its attached screen
        // before its content and structure are built.
        ud_screen[ct] = new FormScreen(getDialogParent(), ud_form, true, "", true);
        ud_screen[ct].addChangeFlagListener(this);
        ud_screen[ct].setAttachedScreen(this);
        ud_screen[ct].initContent();
        ud_screen[ct].initStruct();
        
        // A form without edit rights is permanently view-only, regardless of later setViewOnly
        // calls on this pane.
        ud_screen[ct].setForcedViewOnly(!editOK);

        // Menu items from each form are concatenated, so the hotkey array lists forms in slot
        // order west, east, south.
        EMenuItem[] hkeys = ud_screen[ct].createEditMenuItems();
        if (hkeys != null && hkeys.length > 0) {
            if (ud_hotkeys == null) {
                ud_hotkeys = mergeHotkeys(new EMenuItem[0], hkeys);
            } else {
                ud_hotkeys = mergeHotkeys(ud_hotkeys, hkeys);
            }
        }
        
        JPanel ud_panel = new JPanel(new BorderLayout());
        ud_panel.setBorder(getUDTitledBorder(ud_screen[ct]));
        ud_panel.add(ud_screen[ct].getScreenPanel(), BorderLayout.CENTER);
        content_panel.add(ud_panel,getUDPanelSide(ct));
        ud_screen_map.addUDScreen(getUDPanelPosition(ct), ud_screen[ct], key);
      }
    }
    // The pane switches to BorderLayout only after every child has been moved out, then hosts just
    // the content panel and the optional status bar.
    setLayout(new BorderLayout());
    add(content_panel, BorderLayout.CENTER);
    if (south_bar != null) {
      add(south_bar, BorderLayout.SOUTH);
    }
  }


  public final EMenuItem[] getUserDefinedHotkeys() {
      return ud_hotkeys;
  }

  /**
   * Returns a new array with all of mergeA followed by all of mergeB; for example lengths 2 and 3
   * give 5 items, with mergeB starting at index 2.
   */
  private EMenuItem[] mergeHotkeys(EMenuItem[] mergeA, EMenuItem[] mergeB) {
      EMenuItem[] merged = new EMenuItem[mergeA.length + mergeB.length];
      System.arraycopy(mergeA, 0, merged, 0, mergeA.length);
      System.arraycopy(mergeB, 0, merged, mergeA.length, mergeB.length);
      return merged;
  }

public enum Position{SOUTH, EAST, WEST};  

/**
 * Slot 0 docks west, slot 1 east, and every other slot south; getUDPanelPosition and
 * UDScreenMap.getArrayPosition use the same mapping, so the slot index equals the map's array
 * index.
 */
private String getUDPanelSide(int side) {
  if (side == 1) {
    return BorderLayout.EAST;
  } else if (side == 0) {
    return BorderLayout.WEST;
  }
  return BorderLayout.SOUTH;
}

private Position getUDPanelPosition(int side) {
  if (side == 1) {
    return Position.EAST;
  } else if (side == 0) {
    return Position.WEST;
  }
  return Position.SOUTH;
}

  
  private TitledBorder getUDTitledBorder(FormScreen ud_form) {
     // Each docked form gets a titled border with its form title in a dark green.
     TitledBorder border = BorderFactory.createTitledBorder(ud_form.getTitle());
     border.setTitleColor(new Color(0, 100, 0));
     return border;
  }

  public void saveUDScreen() {
    ud_screen_map.saveScreenData();
  }
  
  /**
   * Identity through equals prevents the same component being refreshed twice on focus regain.
   */
  public void addCustomizableComponent(EclipseCustomizableComponent component) {
      if (!customizeableComponents.contains(component)) {
          customizeableComponents.add(component); // prevents duplicates
      }
  }
  
  public void removeCustomizableComponent(EclipseCustomizableComponent component) {
      customizeableComponents.remove(component);
  }
  
  public void refreshCustomizableComponents() {
      for (EclipseCustomizableComponent component : customizeableComponents) {
          component.refreshCustomPropertiesOnFocusRegained();
      }
  }

  /**
   * Collects the non-empty help IDs of customizable components that are also EComponents, joined
   * by the separator character shown; for example IDs "A", "" and "B" give "A" separator "B", and
   * no IDs give an empty array.
   */
  public EDynArray getCustomizeableComponentHelpIDs() {
      String helpID = "";
      String validFields = "";
      ArrayList<EclipseCustomizableComponent> components = getCustomizableComponentsWithHelpIDs();
      for (EclipseCustomizableComponent comp : components) {
          if (comp instanceof EComponent) {
              helpID = ((EComponent)comp).getHelpID();
              if (helpID != null && !helpID.isEmpty()) {
                  if (!validFields.isEmpty()) {
                      validFields += "\u00fd";
                  }
                  validFields += helpID;
              }
          }
      }
      return new EDynArray(validFields);
  }
  
  public ArrayList<EclipseCustomizableComponent> getCustomizableComponentsWithHelpIDs() {
      return getCustomizableComponentsWithHelpIDs(this);
  }
  
  /**
   * Depth-first in child order; the search stops at a customizable component, so customizable
   * components nested inside another one are not collected.
   */
  private ArrayList<EclipseCustomizableComponent> getCustomizableComponentsWithHelpIDs(Component parentComponent) {
      ArrayList<EclipseCustomizableComponent> components = new ArrayList<EclipseCustomizableComponent>();
      if (parentComponent instanceof EclipseCustomizableComponent) {
          components.add((EclipseCustomizableComponent)parentComponent);
      } else if (parentComponent instanceof Container) {
          for (int index = 0;index < ((Container)parentComponent).getComponentCount(); index++) {
              Component nextComponent = ((Container)parentComponent).getComponent(index);
              ArrayList<EclipseCustomizableComponent> subComponents = getCustomizableComponentsWithHelpIDs(nextComponent);
              for (EclipseCustomizableComponent customComponent : subComponents) {
                  components.add(customComponent);
              }
          }
      }
      return components;
  }
  
  public EFocusTraversalPolicy getEFocusTraversalPolicy() {
    return e_focus_traversal_policy;
  }
  
  /**
   * Stores the policy and installs it on the pane, so the directional setters below act on the
   * policy Swing actually uses.
   */
  public void setEFocusTraversalPolicy(EFocusTraversalPolicy ftp) {
    e_focus_traversal_policy = ftp;
    setFocusTraversalPolicy(e_focus_traversal_policy);
  }

  public EFocusTransferState getEFocusTransferState() {
    if (e_focus_traversal_policy != null) {
      return e_focus_traversal_policy.getFocusTransferState();
    } else {
      return null;
    }
  }

  public void setComponentBefore(Component comp, Component before) {
    setComponentBefore(comp, before, false);
  }

  /**
   * Links are two-way by default: setComponentBefore(b, a) also makes b the component after a;
   * passing ovrd_dflt true sets only comp's link, leaving the neighbour's own link as it was.
   */
  public void setComponentBefore(Component comp, Component before, boolean ovrd_dflt) {
    getEFocusTraversalPolicy().setComponentBefore(comp, before);
    if (!ovrd_dflt) {
      getEFocusTraversalPolicy().setComponentAfter(before, comp); //keep the traversal two way
    }
  }
  
  public void setComponentAfter(Component comp, Component after) {
    setComponentAfter(comp, after, false);
  }

  /**
   * Same two-way rule as setComponentBefore, with the reverse link going from after back to comp.
   */
  public void setComponentAfter(Component comp, Component after, boolean ovrd_dflt) {
    getEFocusTraversalPolicy().setComponentAfter(comp, after);
    if (!ovrd_dflt) {
      getEFocusTraversalPolicy().setComponentBefore(after, comp); //keep the traversal two way
    }
  }

  
  public void setComponentToLeft(Component comp, Component left) {
    setComponentToLeft(comp, left, false);
  }
  
  /**
   * Horizontal links follow the same rule: comp's left neighbour also gets comp as its right
   * neighbour unless ovrd_dflt is true.
   */
  public void setComponentToLeft(Component comp, Component left, boolean ovrd_dflt) {
    getEFocusTraversalPolicy().setComponentToLeft(comp, left);
    if (!ovrd_dflt) {
      getEFocusTraversalPolicy().setComponentToRight(left, comp); //keep the traversal two way
    }
  }

  public void setComponentToRight(Component comp, Component right) {
    setComponentToRight(comp, right, false);
  }
  
  

  public void setComponentToRight(Component comp, Component right, boolean ovrd_dflt) {
    getEFocusTraversalPolicy().setComponentToRight(comp, right);
    if (!ovrd_dflt) {
      getEFocusTraversalPolicy().setComponentToLeft(right, comp); //keep the traversal two way
    }
  }
  
  public void setComponentAbove(Component comp, Component above) {
    setComponentAbove(comp, above, false);
    
  }
  
  

  /**
   * Vertical links follow the same rule: comp's upper neighbour also gets comp as its lower
   * neighbour unless ovrd_dflt is true.
   */
  public void setComponentAbove(Component comp, Component above, boolean ovrd_dflt) {
    getEFocusTraversalPolicy().setComponentAbove(comp, above);
    if (!ovrd_dflt) {
      getEFocusTraversalPolicy().setComponentBelow(above, comp); //keep the traversal two way
    }
  }

  public void setComponentBelow(Component comp, Component below) {
    setComponentBelow(comp, below, false);
  }
  
  public void setComponentBelow(Component comp, Component below, boolean ovrd_dflt) {
    getEFocusTraversalPolicy().setComponentBelow(comp, below);
    if (!ovrd_dflt) {
      getEFocusTraversalPolicy().setComponentAbove(below, comp); //keep the traversal two way
    }
  }

  
  /**
   * Edit-menu hooks that default to enabled; subclasses override to turn individual commands off.
   */
  protected boolean isCutMenuEnabled() {
    return true;
  }

  protected boolean isCopyMenuEnabled() {
    return true;
  }

  protected boolean isPasteMenuEnabled() {
    return true;
  }
  
  
  /**
   * For every customizable component, registers each other customizable EComponent whose help ID
   * appears in its refresh list as a refresh listener, so a change to one component can trigger
   * refreshes in the listed ones.
   */
  public final void initCustomComponentListeners() {
      ArrayList<EclipseCustomizableComponent> components = getCustomizableComponentsWithHelpIDs();
      for (EclipseCustomizableComponent rootComponent : components) {
          ArrayList<String> helpIDs = rootComponent.getComponentRefreshHelpIDs();
          for (EclipseCustomizableComponent comp : components) {
              if (!(comp instanceof EComponent)) continue;
              for (String help_id : helpIDs) {
                  if (((EComponent)comp).getHelpID().equals(help_id)) {
                      rootComponent.addComponentRefreshListener((EComponent)comp);
                  }
              }
          } 
      }
  }

  
  /**
   * Subclasses return true to let initUserDefined attach forms.
   */
  public boolean isUDScreenAttachmentAllowed() {  
    // override return value if screen attachment is allowed
    return false;
  }

  public void initContent() {}

  /** 
   * Used to check w/ parent if the content pane should be shown.
   * @return true if the pane should be shown, false otherwise.  Defaults to showing window.
   */
  public boolean shouldShowPane(ContentPane parent) {
    // Overridable check against a parent pane; the no-argument version is final and always returns
    // true.
    return true;
  }
  
  public final boolean shouldShowPane() {
    return true;
  }
  
  
  /**
   * Returns true on the first call only and false on every later call, so initialization guarded
   * by it runs once.
   */
  public final boolean shouldInit() {
    boolean result = should_init;
    should_init = false;
    return result;
  }


  /**
   * Without a frame nothing happens and no event fires; otherwise the old state is read before the
   * frame changes, and an automation event fires only on an actual change, so busy false to true
   * fires once while a repeated true fires nothing.
   */
  public void setBusy(boolean busy) {
    if (parent_frame != null) {
      Boolean oldVal = Boolean.valueOf(isBusy());
      parent_frame.setBusy(busy);
      Boolean newVal = Boolean.valueOf(busy);
      
      if (oldVal.booleanValue() != newVal.booleanValue()) {
          // fired regardless of the automation status
          fireSolarAutomationEvent(1001, oldVal, newVal);         
      }
    } 
  }

  /**
   * With no frame the pane reports not busy.
   */
  public boolean isBusy() {
    if (parent_frame != null) {
      return parent_frame.isBusy();
    } else {
        return false;
    }
    
  }

  /**
   * Returns -1 when no frame is attached.
   */
  public long getBusyUpdatedTime() {
    if (parent_frame != null) {
      return parent_frame.getBusyUpdatedTime();
    } else {
        return -1;
    }
    
  }
  
  /**
   * Without a frame there is no glass pane, so no messages can be showing.
   */
  public boolean hasMessagesShowing() {
    if (getGlassPane() == null) return false;
    return getGlassPane().hasMessagesShowing();
  }
  
  
  public void pack() {
    if (parent_frame != null) {
      parent_frame.pack();
    } 
  }
  
   
  /**
   * The effective value ORs in the forced flag, each registered view-only component is then
   * updated from a snapshot of the weak map's keys, and listeners receive the old and new
   * effective values.
   */
  public void setViewOnly(boolean vo) {
    boolean old_vo = view_only;
    view_only = vo | forced_view_only;
    if (view_only_components != null && view_only_components.size() > 0) {
      Component[] comps = view_only_components.keySet().toArray(new Component[0]);
      for(Component comp : comps) {
        setViewOnlyComponentEnabled(comp);
      }
    }
    if (sb_viewonly_label != null) {
      sb_viewonly_label.setText(view_only ? "View Only" : "");
    }
    ud_screen_map.setViewOnly(vo);
    firePropertyChanged(ContentPanePropertyListener.Property.VIEW_ONLY, Boolean.valueOf(old_vo), Boolean.valueOf(view_only));
  }
  
  
  /**
   * Use when the contentpane is permanently forced to be viewonly
   * @param f_vo
   */
  public void setForcedViewOnly(boolean f_vo) {
    // Re-applies the current effective value with the new forced flag, so turning forcing off
    // keeps a pane view-only until setViewOnly(false) is called.
    forced_view_only = f_vo;
    setViewOnly(isViewOnly());
  }
  
  public boolean isForcedViewOnly() {
    return forced_view_only;
  }
  

  /**
   * Updates registered ID-only components from a snapshot of the keys, tells the frame, and fires
   * an ID_ONLY property change with old and new values.
   */
  public void setIDOnly(boolean id_only) {
    boolean old_id_only = this.id_only;
    this.id_only = id_only;
    if (id_only_components != null && id_only_components.size() > 0) {
      Component[] comps = id_only_components.keySet().toArray(new Component[0]);
      for(Component comp : comps) {
        setIDOnlyComponentEnabled(comp);
      }
    }
    if (parent_frame != null) {
      parent_frame.setIDOnly(id_only);
    }
    firePropertyChanged(ContentPanePropertyListener.Property.ID_ONLY, Boolean.valueOf(old_id_only), Boolean.valueOf(this.id_only));
  }

  /**
   * Created once with text matching the current state; later setViewOnly calls update the same
   * label.
   */
  protected JLabel getViewOnlyLabel() {
    if (sb_viewonly_label == null) {
      sb_viewonly_label = new ELabel("viewOnlyLbl", view_only ? "View Only" : "");
      sb_viewonly_label.setName("viewOnlyLbl");
      sb_viewonly_label.setForeground(Color.red); // puts a color on the label.
    }
    return sb_viewonly_label;
  }

  
  /**
   * A component registered in both maps is editable only when neither mode is on; otherwise only
   * view_only decides, so for a component in both maps view_only false with id_only true still
   * disables it.
   */
  private void setViewOnlyComponentEnabled(Object comp) {
    boolean value;
    if (id_only_components != null && id_only_components.containsKey(comp)) {
      value =  (!view_only && !id_only);
    } else {
      value = (!view_only);
    }
    setComponentEnabled(comp, value);
  }

    /**
     * Mirror of setViewOnlyComponentEnabled: membership in the view-only map adds that flag to the
     * test.
     */
    private void setIDOnlyComponentEnabled(Object comp) {
        boolean value;
        if (view_only_components != null && view_only_components.containsKey(comp)) {
            value =  (!view_only && !id_only);
        } else {
            value = (!id_only);
        }
        setComponentEnabled(comp, value);
    }
  

    /**
     * InputField is tested before JTextComponent and EclipseTable so the most specific handling
     * wins; text fields and tables become read-only while other components are disabled outright.
     */
    private void setComponentEnabled(Object comp, boolean value) {
        if (comp instanceof InputField) {    
            ((InputField)comp).setEditable(value);
        } else if (comp instanceof JTextComponent) {    
            ((JTextComponent)comp).setEditable(value);
        } else if (comp instanceof EclipseTable) {
            ((EclipseTable)comp).setEditable(value);
        } else if (comp instanceof Component) { 
            ((Component)comp).setEnabled(value);
        }
    }
  

  /**
   * Every entry of e_components is an EComponent by construction; input fields are cleared through
   * the boolean overload with false, others through clearValue, and attached forms are cleared
   * afterwards.
   */
  public void clearAllFields() {
    if (e_components != null && e_components.size() > 0) {
      Iterator<Component> iter = e_components.iterator();
      EComponent comp;
      while(iter.hasNext()) {
        comp = (EComponent)iter.next();
        if (comp instanceof InputField) {
          ((InputField)comp).clearValue(false);
        } else {
          comp.clearValue();
        }
      }
    }
    clearUDScreens();
  }

  
  /**
   * After clearing, attached forms are switched to ID-only.
   */
  public void clearUDScreens() {
    ud_screen_map.clearScreen();
    ud_screen_map.setIDOnly(true);
  }
   
  
  public boolean isViewOnly() {
    return view_only;
  }
  
  public boolean isIDOnly() {
    return id_only;
  }
  
  /**
   * Duplicates are ignored; a new component immediately takes the editability the current modes
   * call for.
   */
  public void addViewOnlyComponent(Component comp) {
    if (view_only_components == null) {
      view_only_components = new WeakHashMap<Component,WeakReference<Component>>();
    }
    if (!view_only_components.containsKey(comp)) {  
      view_only_components.put(comp, new WeakReference<Component>(comp));
      setViewOnlyComponentEnabled(comp);
    }
  }

  /**
   * Same as addViewOnlyComponent but for the ID-only map.
   */
  public void addIDOnlyComponent(Component comp) {
    if (id_only_components == null) {
      id_only_components = new WeakHashMap<Component,WeakReference<Component>>();
    }
    if (!id_only_components.containsKey(comp)) {  
        id_only_components.put(comp, new WeakReference<Component>(comp));
      setIDOnlyComponentEnabled(comp);
    }
  }

  /**
   * Removing does not restore the component's enabled or editable state.
   */
  public void removeViewOnlyComponent(Component comp) {
    if (view_only_components != null) {
      view_only_components.remove(comp);
    }
    
  }

  public void removeIDOnlyComponent(Component comp) {
    if (id_only_components != null) {
        id_only_components.remove(comp);
    }
    
  }

  
  
  public boolean hasExternalMenus() {
    return false;
  }
  
  /**
   * A null external menu array yields an empty array with no user-defined menus; otherwise Tools
   * appends the user-defined menus for this screen.
   */
  public final Component[] getExternalMenusIncludingUserDefined() {
    Component[] menus = getExternalMenus();
    if (menus == null) return new Component[0];
    return com.obnedor.Tools.addUserDefinedMenusForScreen(menus, this);
  }

  public Component[] getExternalMenus() {
    return new Component[0];
  }

  /**
   * Package-private so only code in this package can attach the frame.
   */
  void setParentFrame(EclipseFrame parent) {
    parent_frame = parent;
  }
  
  /**
   * To be implemented via inheritance.
   * This is to determine if the frame is "the same" as the given source.
   */
  public boolean contentEquals(Object src) {
      return false;
  }
  
  /**
   * The F12 binding fires while any descendant has focus and closes through closeWindow, so the
   * close-allowed check still runs.
   */
  public void addF12Action() {
    ActionMap amap = getActionMap();
    InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    
    amap.put("f12-action", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
          closeWindow(); 
      }});
    
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false), "f12-action");
  }
  
  
  /**
   * Runs the close-allowed check; asked before the pane has its frame (during its setup), the
   * window is not opened.
   */
  public void closeWindow() {
    closeWindow(true);
  }
  

  
  /**
   * Without a frame the close is only recorded in closed_in_setup, which the window controller
   * reads to skip opening the window.
   */
  public void closeWindow(boolean do_close_ok_check) {
    if (parent_frame != null) {
      parent_frame.closeWindow(do_close_ok_check);
    } else {
      closed_in_setup = true;
    }
  }
  
  
  public boolean windowCloseAllowed() {
    return true;
  }
  
  
  /**
   * @return the return value set for this dialog
   */
  public String getReturnValue() {
    return diag_return_value;
  }

  
  /**
   * Sets a return value for this child to pass up to the dialog parent.<br>
   * **Use ONLY for dialog content panes** and call it this content pane's closeWindow() method
   * @param ret
   */
  public void setReturnValue(String ret) {
    diag_return_value = ret;
  }
  
  /**
   * A plain pane is its own dialog parent; initUserDefined uses this value as the parent for each
   * form.
   */
  public ContentPane getDialogParent() {
     return this;
  }
  
  
  public String getScreenID() {
    return this.getClass().getName(); //preferable to override for tabs but this will still work
  }
  

   /**
    * Menu listeners are notified only when the flag actually changes.
    */
   public void setHasImages(boolean has_images) {
     if (has_images != images_attached) {
       images_attached = has_images;
       fireMenuChangeEvent(); 
     }
  }
    
  public boolean hasImagesAttached() {
     return images_attached; 
   } 
  
  /**
   * Same change-only notification as setHasImages.
   */
  public void setImageIndexingAllowed(boolean allowed) {
    if (image_indexing_allowed != allowed) {
      image_indexing_allowed = allowed;
      fireMenuChangeEvent();
    }
  }
  
  public boolean isImageIndexingAllowed() {
    return image_indexing_allowed; 
  } 
  
  /** If the UD views have changed, trigger a menu change event */
  public void viewUpdated(UserDefinedViewMaintEvent evt) {
    // Only view events with code 1 refresh the menus.
    if (evt.getViewEvent() == 1) {
        fireMenuChangeEvent();
    }
  }

  public void addMenuChangeListener(MenuChangeListener listener) {
    listenerList.add(MenuChangeListener.class, listener);
  }
  
  public void removeMenuChangeListener(MenuChangeListener listener) {
    listenerList.remove(MenuChangeListener.class, listener);
  }
  
  /**
   * One event carries a fresh menu array; the listener array alternates class and listener, so the
   * loop steps back two at a time, notifying last-registered first and skipping automation
   * listeners by the class test.
   */
  protected void fireMenuChangeEvent() {
      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      MenuChangeEvent event = new MenuChangeEvent(this, getExternalMenusIncludingUserDefined());
      for (int i = listeners.length-2; i>=0; i-=2) {
        if (listeners[i]==MenuChangeListener.class) {
                  ((MenuChangeListener)listeners[i+1]).menuChanged(event);
               }
      }
  }


  /**
   * Frame lifecycle callbacks do nothing here; subclasses override the ones they need.
   */
  public void frameActivated(EclipseFrameEvent evt) {
  }


  public void frameDeactivated(EclipseFrameEvent evt) {
  }


  public void frameOpened(EclipseFrameEvent evt) {
  }


  public void frameClosed(EclipseFrameEvent evt) {
  }


  public void frameClosing(EclipseFrameEvent evt) {
  }

  public void frameIconified(EclipseFrameEvent evt) {
  }

  public void frameDeiconified(EclipseFrameEvent evt) {
  }

  /**
   * Pass-through menu handling calls this with the menu item as the action command.
   */
  public void actionPerformed(ActionEvent evt) {
  }

  public void inputValueChanged(InputChangeEvent evt) {
   
  }

  public void inputValueChanged(TableInputChangeEvent evt) {
  }

  

  
  /**
   * Return a preferred width that is looked at by the parent.
   * @return
   */
  public int getPrefWidth() { 
    return 0;
  }

  public int getPrefHeight() {
    return 0;
  }
  
  /**
   * Shorthand that shows the message with no colour, no read request and an empty reminder list.
   */
  public void showMessage(String message) {
      showMessage(message, null, false, new EDynArray());
  }

  /**
   * Silently does nothing while a popup is visible over the pane, and throws when no glass pane
   * exists, which is the case whenever no frame is attached.
   */
  public void showMessage(String message, Color bgColor, boolean requestToRead, EDynArray reminderIDs) {
    if (!isVisiblePopup()) {
      EclipseGlassPane gp = getGlassPane();
      if (gp == null) {
        throw new IllegalStateException("Cannot show message before visible");
      }
      gp.showMessage(message, bgColor, requestToRead, reminderIDs);
    }
  }

  public void showMessage(String message, int pos_x, int pos_y) {
      showMessage(message, pos_x, pos_y, null, false, new EDynArray());
  }

  /**
   * Positioned variant with the same popup and glass-pane rules.
   */
  public void showMessage(String message, int pos_x, int pos_y, Color bgColor, boolean requestToRead, EDynArray reminderIDs) {
    if (!isVisiblePopup()) {
      EclipseGlassPane gp = getGlassPane();
      if (gp == null) {
        throw new IllegalStateException("Cannot show message before visible");
      }
      gp.showMessage(message, pos_x, pos_y, bgColor, requestToRead, reminderIDs);
    }
  }
  
  

  public void showMessage(String message, Rectangle rect, Component rect_source) {
      showMessage(message, rect, rect_source, null, false, new EDynArray());
  }

  /**
   * Variant anchored to a rectangle of rect_source, with the same popup and glass-pane rules.
   */
  public void showMessage(String message, Rectangle rect, Component rect_source, Color bgColor, boolean requestToRead, EDynArray reminderIDs) {
    if (!isVisiblePopup()) {
      EclipseGlassPane gp = getGlassPane();
      if (gp == null) {
        throw new IllegalStateException("Cannot show message before visible");
      }
      gp.showMessage(message, rect, rect_source, bgColor, requestToRead, reminderIDs);
    }
  }

  
  /**
   * Used to prevent showMessages where visible popups are above this window.
   * @return
   */
  protected boolean isVisiblePopup() {
    // Returns true when any visible component sits in the POPUP_LAYER of the layered pane above
    // this one; outside a layered pane it returns false.
    JLayeredPane lp = JLayeredPane.getLayeredPaneAbove(this);
    if (lp != null) {
      Component[] comps = lp.getComponentsInLayer(JLayeredPane.POPUP_LAYER);
      for (int i = 0; i < comps.length; i++) {
        if (comps[i].isVisible()) {
          return true;
        }
      }
    }
    return false;
  }
  
  
  
  /**
   * Safe to call before a frame exists; it then does nothing.
   */
  public void closeAllMessages() {
    if (getGlassPane() != null) {
      getGlassPane().closeAllMessages();
    }
  }
  
  public EclipseGlassPane getGlassPane() {
    EclipseGlassPane result = null;
    if (parent_frame != null) {
      result = parent_frame.getGlassPane();
    }
    return result;
  }
  

  /**
   * Requires the traversal policy set in the constructor; replacing it with null would make this
   * throw.
   */
  public void setDefaultFocus(Component comp) {
    getEFocusTraversalPolicy().setDefaultComponent(comp);
  }
  
  /**
   * @param defaultWindow
   */
  public void setDefaultImageWindow(boolean defaultWindow) {
    this.defaultImageWindow = defaultWindow;
  }
  
  
  public boolean isDefaultImageWindow() {
    return defaultImageWindow;
  }
  
  public EFocusListener getDefaultFocus() {
    return null;
  }
  
  public ActiveIDList getActiveIDs() {
    return active_ID_list;
  } 

  public String getTableID(EclipseTable table) {
    return "";
  }

    /**
     * Records the active ID, then reloads every attached form whose key matches this ID type.
     */
    public void setActiveID(String Key, String ID) {
    active_ID_list.put(Key, ID);
    ud_screen_map.loadScreenData(Key, ID);
  } 
  
  
  /**
   * Bound to Ctrl+Alt+F1 by setHelpSettingsAction; its action body is empty.
   */
  private class HelpSettingsAction extends AbstractAction {
     public void actionPerformed(ActionEvent e) {
     } 
  }
  
  
  /**
   * Settings are stored per screen-setting ID, so every instance of one class shares them.
   */
  public String getScreenSetting(String key) {
    String screen_id = getScreenSettingID();
    return ScreenSettings.getSetting(key, screen_id);
  }
  
  
  public void setScreenSetting(String key, String setting_data) {
    ScreenSettings.setSetting(key, getScreenSettingID(), setting_data); 
  }

  
  public void saveScreenSettings() {
    ScreenSettings.saveSettings(getScreenSettingID());  
  }

  
  /**
   * This should be called on the content pane when the dialog is worked with for the first time.
   * Override to further initialize values.
   */
  public void initScreenSettings() {
    ScreenSettings.initSettings(getScreenSettingID());  
  }

  
  public String getScreenSettingID() {
    // A subclass outside this package would get a wrongly cut ID.
    String class_name = this.getClass().getName().substring(12); // removes "com.obnedor." 
    // For example x.y.Invoice in this package, named com.obnedor.ar.Invoice, yields ar.Invoice.
    return class_name; 
  }
  
  
  /**
   * An empty help ID falls back to the screen-setting ID; setting it back to an empty string
   * restores the fallback.
   */
  public String getHelpID() {
    if (help_id.equals("")) {
     return getScreenSettingID(); 
    } else {
      return help_id;
    }
  }
  
  public void setHelpID(String help_id) {
    this.help_id = help_id; 
  }
  

  private void setHelpSettingsAction() {
    getActionMap().put("help-settings", new HelpSettingsAction());
    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.CTRL_MASK+InputEvent.ALT_MASK), "help-settings");
  }
  
  
  @Override
  protected void addImpl(Component comp, Object constraints, int index) {
    super.addImpl(comp, constraints, index);
    checkAddedForEComps(comp);
  }
  
  // records added EComponents, searching nested containers
  private void checkAddedForEComps(Component comp) {
    // An EComponent that is also a Container is recorded but its children are not searched; new
    // input fields get required spacing when either required list exists.
    if (comp instanceof EComponent) {
      if (e_components == null) {
        e_components = new ArrayList<Component>();
      }
      e_components.add(comp);
      if (required_fields != null && comp instanceof InputField) {
        ((InputField)comp).addRequiredSpace();
      }
      if (required_fields_by_rule != null && comp instanceof InputField) {
        ((InputField)comp).addRequiredSpace();
      }
    } else if (comp instanceof Container) {
      // Only children present at add time are seen; components added later to a nested container
      // bypass this scan.
      Component[] comps = ((Container)comp).getComponents();
      for (int i = 0; i < comps.length; i++) {
        checkAddedForEComps(comps[i]);
      }
    }
  }
  
  
  public JButton[] getPredefinedToolbarButtons() {
    return null;
  }
  
  public EFXMenuItemSwingContainer[] getPredefinedMyFavoriteButtons() {
    return null;
  }
  
  
  /**
   * The first required field turns on required spacing for every input field already recorded; a
   * field already listed keeps its original prompt.
   */
  public void addRequiredField(InputField field, String prompt) {
    if (required_fields == null) {
      
      required_fields = new ArrayList<InputField>();
      required_prompts = new ArrayList<String>();
      if (e_components != null) {
       int len = e_components.size();
       for (int i = 0; i < len; i++) {
        if (e_components.get(i) instanceof InputField) {
          ((InputField)e_components.get(i)).addRequiredSpace();
        }
       }
      }
    }
    if (!required_fields.contains(field)) {
      field.setIsRequired(true);
      required_fields.add(field);
      required_prompts.add(prompt);
    }
  }

  /**
   * Unlisted fields are ignored; once the last field is removed the list becomes null and spacing
   * is taken off every recorded input field.
   */
  public void removeRequiredField(InputField field) {
    if (required_fields == null) return; 
    int idx = required_fields.indexOf(field);
    if (idx >= 0) {
      field.setIsRequired(false);
      required_fields.remove(idx);
      required_prompts.remove(idx);
    }
    if (required_fields.size() == 0) {
      required_fields = null;
      if (e_components != null) {
        int len =  e_components.size();
        for(int i=0; i < len; i++) {
          if (e_components.get(i) instanceof InputField) {
            ((InputField)e_components.get(i)).removeRequiredSpace();
          }
        }
      }
    }
  }
  
  /**
   * Adds a field to the list of user defined required fields
   * @param field
   * @param prompt
   * @param container
   * @param keys
   */
  public void addRequiredFieldByRule(InputField field, String prompt, Container container, AuthorizationKey[] keys) {
    // The first rule-required field creates all five parallel lists and turns on spacing for
    // recorded input fields; each new entry starts not overridden.
    if (required_fields_by_rule == null) {
      required_fields_by_rule = new ArrayList<InputField>();
      required_prompts_by_rule = new ArrayList<String>();
      required_containers_by_rule = new ArrayList<Container>();
      required_keys_exception = new ArrayList<AuthorizationKey[]>();
      required_overridden = new ArrayList<Boolean>();
      
      if (e_components != null) {
       int len = e_components.size();
       for (int i = 0; i < len; i++) {
        if (e_components.get(i) instanceof InputField) {
          ((InputField)e_components.get(i)).addRequiredSpace();
        }
       }
      }
    }
    if (!required_fields_by_rule.contains(field)) {
      field.setIsRequired(true);
      required_fields_by_rule.add(field);
      required_prompts_by_rule.add(prompt);
      required_containers_by_rule.add(container);
      required_keys_exception.add(keys);        
      required_overridden.add(Boolean.valueOf(false));
    }
  }
  
  /**
   * Removes a field from from the user defined required fields
   * @param field
   */
  public void removeRequiredFieldByRule(InputField field) {
    // Scans backwards so removing one index does not shift entries still to be visited; matching
    // is by identity and removes every entry for the field from all five lists.
    if (required_fields_by_rule == null) return; 
    int idx = 0;
    for(idx=required_fields_by_rule.size()-1; idx >=0; idx--) {
        InputField checkField = required_fields_by_rule.get(idx);
        if (checkField == field) {
            required_fields_by_rule.remove(idx);
            required_prompts_by_rule.remove(idx);
            required_containers_by_rule.remove(idx);
            required_keys_exception.remove(idx);
            required_overridden.remove(idx);
        }
    }
    field.setIsRequired(false);
  }
  
  
  /**
   * Clears all user defined required fields
   */
  public void removeAllRequiredFieldsByRule() {
    // Empties the lists but leaves them non-null, so hasRequiedFieldsByRule becomes false while
    // input spacing stays in place.
    if (required_fields_by_rule == null) return;
    for (InputField field : required_fields_by_rule) {
        field.setIsRequired(false);
    }
    required_fields_by_rule.clear();
    required_prompts_by_rule.clear();
    required_containers_by_rule.clear();
    required_keys_exception.clear();
    required_overridden.clear();
  }


  public void setFieldCustomizationAllowed(boolean is_customizable) {
    setComponentCustomizationAllowed(this, is_customizable);
  }
  
  /**
   * Recursion stops at a customizable component; its own children are left alone.
   */
  private void setComponentCustomizationAllowed(Container comp, boolean is_customizable) {
      if (comp == null) return;
      if (comp instanceof EclipseCustomizableComponent) {
          ((EclipseCustomizableComponent)comp).setCustomizationAllowed(is_customizable);
      } else {
          if (comp.getComponents() == null) return;
          for (Component c : comp.getComponents()) {
              if (c != null) {
                  if (c instanceof EclipseCustomizableComponent) {
                      ((EclipseCustomizableComponent)c).setCustomizationAllowed(is_customizable);
                  } else if (c instanceof Container) {
                      setComponentCustomizationAllowed((Container)c, is_customizable);
                  }
              }
          }
      }
  }
  
  
  /**
   * Returns the first required field whose ID is empty, ignoring prompts, or null when none is
   * incomplete.
   */
  public InputField getIncompleteRequiredField() {
    if (required_fields == null) return null;
    int size = required_fields.size();
    for (int i = 0; i < size; i++) {
      InputField field = required_fields.get(i);
      if (field.getID().equals("")) { 
        return field;
      }
    }
    return null;
  }
  
  
  /**
   * Only toggles the flag; callers read it through isUserDefinedRequiredAllowed.
   */
  public final void installUserDefinedRequiredAbility() {
      udRequiredFieldEnabled = true;
  }

  public final void uninstallUserDefinedRequiredAbility() {
      udRequiredFieldEnabled = false;
  }

  public final boolean isUserDefinedRequiredAllowed() {
      return udRequiredFieldEnabled;
  }
  
  public final boolean checkRequiredFieldsByRule() {
      return checkRequiredFieldsByRule(null);
  }
  
  /**
   * Checks user defined required fields. If a field is incomplete, an authorization window is displayed allowing a user with the correct keys to override
   * @return whether the fields are compliant or overridden
   */
    public final boolean checkRequiredFieldsByRule(Container container) {
        // No rule-required fields means the check passes; otherwise entries are checked in
        // insertion order and the first failure ends the check.
        if (required_fields_by_rule == null) return true;
        int size = required_fields_by_rule.size();
        for (int i = 0; i < size; i++) {
            InputField field = required_fields_by_rule.get(i);
            String prompt = required_prompts_by_rule.get(i);
            AuthorizationKey[] keys = required_keys_exception.get(i);
            boolean override_okay = required_overridden.get(i).booleanValue();
            Container inputContainer = required_containers_by_rule.get(i);
            
            // When both are given, the entry counts only if its own container, or its nearest
            // ancestor of the caller's container class, is that same container object; entries
            // stored without a container are always checked.
            if ((inputContainer != null) && (container != null)) {
                Object inputParentContainer = inputContainer;
                if (!(inputContainer instanceof ContentPane)) {
                    inputParentContainer = Tools.findContainerParentObject(inputContainer, container.getClass());
                }
                if ((inputParentContainer == null) || (inputParentContainer != container)) continue;
            }
            
            // number inputs count as missing when zero
            boolean required_missing = field.getID().equals("") && field.isEditable() && field.isEnabled() && prompt != null;
            // For number inputs a value that parses to zero counts as missing, subject to the same
            // editable, enabled and prompt tests.
            if (field instanceof NumberInput) {
                String value = field.getID();
                // A NumberInput whose ID parses to 0, such as "0.00", counts as missing.
                required_missing = Tools.uniDouble(value) == 0 && field.isEditable() && field.isEnabled() && prompt != null;
            }
            // A view-only pane never fails a rule check.
            if (!isViewOnly() && required_missing) {
                // allow exception by authorization
                if (keys != null && keys.length > 0) {
                    // An override is offered only when the entry has authorization keys, the rules
                    // cache has an override record for this class, and either an active ID is set
                    // at the record's index or the pane is order entry with a ledger.
                    String className = this.getClass().getName();
                    EDynArray requiredOverride = RulesCache.getInstance().getRequiredOverrideForScreen(className);
                    if (requiredOverride != null) {
                        String uvFile = requiredOverride.toString(1);
                        String activeIDIndex = requiredOverride.toString(2);
                        String activeID = getActiveIDs().get(activeIDIndex);
                        boolean is_oe = (this instanceof OrderEntry);
                        if ((activeID != null && !activeID.isEmpty()) || is_oe) {
                            Ledger ledger = null;
                            if (is_oe) {
                                ledger = ((OrderEntry)this).getLedger();
                            }
                            if ((!is_oe)||(is_oe && ledger != null)) {
                                // An entry overridden earlier is skipped without asking again.
                                if (override_okay) {
                                    continue;
                                }
                                EDynArray requiredKeys = new EDynArray();
                                EDynArray requiredLevels = new EDynArray();
                                // Builds one-based parallel arrays of key names and required
                                // levels for the authorization prompt.
                                for (int index = 0; index < keys.length; index++) {
                                    requiredKeys.set(index + 1, keys[index].getAuthorizationKey());
                                    requiredLevels.set(index + 1, keys[index].getLevel());
                                }
                                
                                String auth_prompt = "You are not authorized to override a required field. " + prompt;
                                String auth_user = Authorization.getAuthorizationMulti(this, auth_prompt, requiredKeys, requiredLevels, null, new EDynArray());
                                // A non-empty user name means someone authorized the bypass: a
                                // comment naming that user is written to the order's ledger or to
                                // the record at the override file and active ID, and the entry is
                                // marked overridden; an empty name focuses the field and fails
                                // without the error dialog.
                                if (!auth_user.isEmpty()) {
                                    String comment = "User \"" + auth_user + "\" gave authorization to bypass user defined required field: " + prompt;
                                    if (is_oe) {
                                        String gen = this.getActiveIDs().get("ORDER_GEN");
                                        OrderTools.addComment(ledger, comment, gen);
                                    } else {
                                        Tools.addComment(uvFile, activeID, comment);
                                    }
                                    required_overridden.set(i, true);
                                    continue;
                                } else {
                                    field.requestFocus();
                                    return false;
                                }
                            }
                        }
                    }
                }                
                // When no override applies, tab selection, focus and the error dialog run later on
                // the event thread while this method returns false at once; order-entry tabs are
                // not switched.
                ThreadManager.invokeOnEventThread(new Runnable() { 
                    public void run() {
                        try {
                            TabPanel tab = Tools.findContainerParentObject(field, TabPanel.class);
                            if (!(tab instanceof OETabPanel) && (tab != null)) {
                                EclipseTabbedPane tabs = Tools.findContainerParentObject(tab, EclipseTabbedPane.class);
                                if ((tabs != null) && tabs.getSelectedComponent() != tab) {
                                    tabs.setSelectedComponent(tab);
                                }
                            }
                        }
                        catch (Exception ex) {
                            LOGGER.error("Unable to switch tabs for UD required input!");
                        }
                        field.requestFocus();
                        EclipseOptionPane.showErrorMessage("checkRequiredFields", ContentPane.this, prompt);
                    }
                });
                return false;
            }
        }
        return true;
    }
    
    public boolean hasRequiedFieldsByRule() {
        return required_fields_by_rule != null && required_fields_by_rule.size() > 0;
    }
  
  
  /**
   * Only the first incomplete field is reported; its focus and error dialog run on the event
   * thread after this returns false.
   */
  public boolean checkRequiredFields() {
    if (required_fields == null) return true;
    int size = required_fields.size();
    
    for (int i = 0; i < size; i++) {
      final InputField field = required_fields.get(i);
      final String prompt = required_prompts.get(i);
      if (field.getID().equals("") && prompt != null) { 
        ThreadManager.invokeOnEventThread(new Runnable() {
            public void run() {
                field.requestFocus();
                EclipseOptionPane.showErrorMessage("checkRequiredFields", ContentPane.this, prompt);
            }
        });
        return false;
      }
    }
    
    return true;
  }
  
  
  /**
   * @param append_message
   * @param message_type - JOptionPane.WARNING_MESSAGE etc
   * @param options the option labels
   * @param op_mnemonics - must supply if using options
   * @return the option chosen in the dialog, or -1 if no required field is incomplete
   */
  public int checkRequiredFields(String append_message, int message_type, String[] options, char[] op_mnemonics, int default_button) {
    // Unlike the boolean version, the dialog is shown synchronously and its chosen option
    // returned, while focus moves to the field afterwards on the event thread.
    if (required_fields == null) return -1;
    int size = required_fields.size();
    
    for (int i = 0; i < size; i++) {
      final InputField field = required_fields.get(i);
      final String prompt = required_prompts.get(i);
      if (field.getID().equals("") && prompt != null) { 
          int op = EclipseOptionPane.showOptionDialog("checkRequiredFields", this, prompt + "\n" + append_message,
                getTitle(), message_type, options, op_mnemonics, default_button);
        ThreadManager.invokeOnEventThread(new Runnable() {public void run() {field.requestFocus();}});
        return op;
      }
    }
    
    return -1;
  }
  
  public boolean isIDOnlyComponent(Component c) {
      if (id_only_components == null) return false;
      return id_only_components.containsKey(c);
  }
  
  public boolean isViewOnlyComponent(Component c) {
      if (view_only_components == null) return false;
      return view_only_components.containsKey(c);
  }
  
  /**
   * The local task manager of this content pane.
   */
  private TaskManager taskManager;
  
  /**
   * Return the LOCAL task manager for this content pane. USE this to submit tasks to run in
   * a worker thread, attached to this instance.
   * 
   * @return
   */
  public TaskManager getTaskManager() {
      // Created in the constructor, so it is never null.
      return taskManager;
  }

  /**
   * @return the implements_task_queues
   */
  public boolean isImplementsTaskQueues() {
    return implements_task_queues;
  }

  /*
   * Defaults to true.
   */
  public boolean isAutoCloseAllowed() {
      return true;
  }
  
  
  public String getTelemetryName() {
    Class aClass = this.getClass();
    // Uses the canonical class name, so nested classes appear with dots.
    return  aClass.getCanonicalName().toString();
  }

  public TelemetryThreshold getTelemetryThreshold() {
    return TelemetryLogLevels.getLogLevelFor(this.getClass());
  }
  
  
  /**
   * @param implements_task_queues the implements_task_queues to set
   */
  public void setImplementsTaskQueues(boolean implements_task_queues) {
    this.implements_task_queues = implements_task_queues;
  }

  public boolean isNoWindowCloseIfUnvalidated() {
    return noWindowCloseIfUnvalidated;
  }

  public void setNoWindowCloseIfUnvalidated(boolean noWindowCloseIfUnvalidated) {
    this.noWindowCloseIfUnvalidated = noWindowCloseIfUnvalidated;
  } 
  
  

  /* *********************************************************
  * JAVA SCRIPT EVENTS 
  ***********************************************************/  
     
    
    public synchronized void addSolarAutomationListener(SolarAutomationListener listener) {
        listenerList.add(SolarAutomationListener.class, listener);
    }
 
    public synchronized void removeSolarAutomationListener(SolarAutomationListener listener) {
        listenerList.remove(SolarAutomationListener.class, listener);
    }
   
    
    /**
     * Notifies all listeners that have registered interest for
     * notification on this event type.
    */
    public void fireSolarAutomationEvent(int eventID, Object oldValue, Object newValue) {
        // Unlike fireMenuChangeEvent, listeners are notified in registration order, each receiving
        // the same event.
        SolarAutomationEvent e = new SolarAutomationEvent(this, eventID, oldValue, newValue);
        
        SolarAutomationListener[] listeners = listenerList.getListeners(SolarAutomationListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].automationEventOccured(e);
        }
    }
  

    /* *********************************************************
     * MISCELLANEOUS 
     ***********************************************************/  
      

    
    /**
     * Returns the backing store for the menu constructor parameters,
     * to be passed positionally to the constructor of commands
     * created to back a menu.
     */
    public Object[] getMenuConstructorParameters() {
        return constructorParameters;
    }
    

    /**
     * Save off the given params to be pulled when creating a menu command.
     * 
     * @param newParameters 1 or more constructor paramaters to use when building a 
     * command to back a menu. 
     */
    public void setMenuConstructorParameters(Object...newParameters) {
        // Varargs keeps the caller's array, so a single array argument is stored as passed.
        constructorParameters = newParameters;
    }

    
    /* *********************************************************
     * PASS THROUGH MENU ROUTING
     ***********************************************************/  

    
    /**
     * Called by handlePassThroughMenus() before the menu item of the given data is performed.
     * 
     * @param menuData the next pass through menu data
     * @return whether the menu item of the data should be performed
     */
    public boolean setupPassThroughMenu(EclipsePassThroughMenuData menuData) {
        // Hook that may veto the menu item; returning false skips performing it.
        return true;
    }
    
    private void setDoCloseWhenChildCloses(boolean do_close) {
        do_close_with_child = do_close;
    }
    
    public final boolean doCloseWhenChildCloses() {
        return do_close_with_child;
    }
    
    /**
     * Installing any handler also makes this pane close with its child, and installing null turns
     * that off.
     */
    public final void setPassThroughMenuHandler(EclipsePassThroughMenuHandler handler) {
        passThroughHandler = handler;
        setDoCloseWhenChildCloses(passThroughHandler != null);
    }
    
    public final EclipsePassThroughMenuHandler getPassThroughMenuHandler() {
        return passThroughHandler;
    }
    
        
    /**
     * Takes the next menu data once, lets setupPassThroughMenu veto it, and performs a non-empty
     * item other than the no-menu marker through actionPerformed; the handler is then dropped, so
     * each install is handled at most once while the close-with-child flag stays as set.
     */
    public final void handlePassThroughMenus() {
        if (passThroughHandler != null) { 
            EclipsePassThroughMenuData menuData = getPassThroughMenuData(); 
            if (setupPassThroughMenu(menuData)) {
                if (menuData.getMenuItem() != null && !menuData.getMenuItem().isEmpty() && !menuData.getMenuItem().equals("$$$NO.MENU.PRESSED$$$")) {

                      ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, menuData.getMenuItem());
                      actionPerformed(evt);
                }
            }
          
            passThroughHandler = null;
        }
    }
    
    public final EclipsePassThroughMenuData getPassThroughMenuData() {
        if (passThroughHandler != null) { 
            return passThroughHandler.getNextMenuData();
        }
        return null;
    }
    
    

    /**
     * Fixed three-slot store: index 0 west, 1 east, 2 south, each with the key naming which active
     * ID type reloads that form.
     */
    private class UDScreenMap {
      
      private FormScreen[]    screen_array; 
      private String[]        keys;
      
      public UDScreenMap() {
        screen_array = new FormScreen[3];
        keys = new String[3];
      }
      
      public void addUDScreen(Position position, FormScreen screen, String key) {
        int pos = getArrayPosition(position);
        screen_array[pos] = screen;
        keys[pos] = key;
      }
      
      /**
       * Maps the active ID type to key codes and reloads each form whose stored key is among them;
       * for example PRODUCT_ID reloads forms keyed 4 or 6, while an unknown type matches none.
       */
      public void loadScreenData(String key_loaded, String keyID) {
        EDynArray key_vals = new EDynArray();
        if (key_loaded.equals("ORDER_ID")) {
          key_vals.append("1");
        } else if (key_loaded.equals("ENTITY_ID")) {
          key_vals.append("2");
          key_vals.append("3");
          key_vals.append("5");
        } else if (key_loaded.equals("PRODUCT_ID")) {
          key_vals.append("4");
          key_vals.append("6");
        } else if (key_loaded.equals("ACTIVE_ID")) {
          key_vals.append("7");  
        } 
        for (int ct = 0; ct < screen_array.length; ct++) {
          FormScreen screen = screen_array[ct];
          String key = keys[ct];
          if (screen != null && key != null && key_vals.locate(key, 1) > 0) {
            screen.setKeyID(keyID);
            screen.loadData(true);
          }
        }
      }
      
      /**
       * Saves every attached form with save(false).
       */
      public void saveScreenData() {
        for (FormScreen screen : screen_array) {
          if (screen != null) {
            screen.save(false);
          }
        }
      }
           
      public void clearScreen() {
        for (FormScreen screen : screen_array) {
          if (screen != null) {
            screen.clearAllFields();
          }
        }
      }
      
      public void setIDOnly(boolean id_only) {
        for (FormScreen screen : screen_array) {
          if (screen != null) {
            screen.setIDOnly(id_only);
          }
        }
      }
      
      public void setViewOnly(boolean view_only) {
        for (FormScreen screen : screen_array) {
          if (screen != null) {
            screen.setViewOnly(view_only);
          }
        }
      }
      
      /**
       * Mirrors getUDPanelPosition, so slot and array index stay the same.
       */
      private int getArrayPosition(Position position) {
        switch(position) {
        case WEST:
          return 0;
        case EAST:
          return 1;
        case SOUTH:
        default:
          return 2;
        }
      }

    }
    
    
    private static final Logger LOGGER = Logger.getLogger(ContentPane.class);
    
    /**
     * Returns the container itself when it is a ContentPane, otherwise the nearest ContentPane
     * ancestor, or null when the chain ends without one.
     */
    public static ContentPane findParentContentPane(Container c) {
        if (c == null) {
            return null;
        }
        if (c instanceof ContentPane) {
            return (ContentPane)c;
        }
        Object parent = c.getParent();
        if (parent != null) {
            if (parent instanceof ContentPane) {
                return (ContentPane)parent;
            }
            if (parent instanceof Container) {
                return findParentContentPane((Container)parent);
            }
        }
        return null;
    }
}
