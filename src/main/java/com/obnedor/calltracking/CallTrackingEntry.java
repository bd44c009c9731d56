/*
 * Builds and runs the Swing window for viewing and editing one call tracking record. The window
 * has a header of entity, category, status and date inputs, a tabbed area of comments, forward
 * list and, for development accounts, revisions, plus a status bar. initContent reads the account
 * flag, works out the tracker type and builds the menus and components. frameOpened then calls
 * getData, which runs a host subroutine to load the record, decides view-only access and calls
 * display to copy record fields into the inputs. Edits go back through inputValueChanged into
 * numbered TrackingLog fields, and closing goes through windowCloseAllowed and update, which ask
 * to save, check required fields and file the record.
 */
package com.obnedor.calltracking;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePrintJob;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermLoader;
import com.obnedor.LabelBorder;
import com.obnedor.RowPanel;
import com.obnedor.StaticDataManager;
import com.obnedor.TitledTabbedPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.ReminderMessage;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.ContactValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.APInquiry;
import com.obnedor.inquiry.ARInquiry;
import com.obnedor.maintenance.EntityLog;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.table.EclipseTable;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

public class CallTrackingEntry
  extends TrackerEntry
  implements ActionListener, InputChangeListener, PropertyChangeListener
{
  /**
   * Static table shared by all windows, keyed by tracker ID. getData adds the opened date/time of
   * each tracker that is opened editable, and update removes the entry when that window saves or
   * closes.
   */
  public static Hashtable<String, EDynArray> open_trackers = new Hashtable<>();
  /**
   * One-character tracker type taken from a host subroutine ('C', 'O', 'P', 'V', or 'U' when the
   * call fails or returns nothing). It selects the entity label, source validation, authorization
   * key and Inquiry menu items.
   */
  protected char type;
  protected JLabel time_zone_label;
  protected JLabel entered_label;
  protected JLabel entity_field_label;
  protected JLabel entity_id_label;
  protected JLabel row_label;
  protected JLabel forwardLabel;
  protected String entity_desc;
  protected String contact_desc;
  protected EButton spawn_button;
  protected EButton parent_button;
  protected InputField entity_field;
  protected InputField category_field;
  protected InputField work_area_field;
  protected InputField sub_area_field;
  protected InputField source_field;
  protected InputField contact_field;
  protected InputField priority_field;
  protected InputField external_status_field;
  protected InputField internal_status_field;
  protected NumberInput security_level_field;
  protected DateInput expected_date_field;
  protected DateInput delivery_date_field;
  protected CallTrackingCategories categories;
  protected ControlValidation source_val;
  protected CallTrackingPatchInfo patch_info;
  protected TitledBorder comment_border;
  /**
   * When true, the TrackingLog built in getData is created view-only, and buildMenus disables
   * Close Tracker for a log passed in directly.
   */
  protected boolean view_only_ovrd;
  /**
   * Menus built by buildMenus: File, Inquiry, Additional and, for development accounts, Develop.
   * getExternalMenus merges these with the tab pane's menus.
   */
  protected EMenu[] menus;

  /**
   * Delegates to the ID constructor, then keeps the name that getData hands to setNameToNotify
   * once it has built the TrackingLog.
   */
  public CallTrackingEntry(String id, String notify_name)
  {
    this(id, false);

    this.notify_name = notify_name;
  }

  public CallTrackingEntry(String id)
  {
    this(id, false);
  }

  /**
   * Stores only the ID. tracking_log stays null until getData builds it from subroutine output, so
   * getData must run before any code that reads the log.
   */
  public CallTrackingEntry(String id, boolean view_only) {
    this.tracking_log = null;
    this.tracking_id = id;
    this.open_time = System.currentTimeMillis();
    this.view_only_ovrd = view_only;

    setImageIndexingAllowed(true);
  }

  /**
   * Same as the ID constructor, plus a revision ID that frameOpened preselects on the Revisions
   * tab after loading.
   */
  public CallTrackingEntry(String id, boolean view_only, String revision) {
    this.tracking_log = null;
    this.tracking_id = id;
    this.open_time = System.currentTimeMillis();
    this.view_only_ovrd = view_only;

    setImageIndexingAllowed(true);

    this.revision_id = revision;
  }

  public CallTrackingEntry(TrackingLog log) {
    this(log, false);
  }

  /**
   * Wraps an existing log, so getData keeps it instead of rebuilding it from subroutine output and
   * takes the tracker ID from it.
   */
  public CallTrackingEntry(TrackingLog log, boolean view_only) {
    this.open_time = System.currentTimeMillis();
    this.tracking_id = null;
    this.tracking_log = log;

    this.view_only_ovrd = view_only;

    setImageIndexingAllowed(true);
  }

  /**
   * getData must come first because it creates tracking_log when the window was opened by ID
   * alone, and the steps below read that log.
   */
  public void frameOpened(EclipseFrameEvent evt) {
    getData();

    if (this.revision_id != null) {
      // Index 2 is the Revisions tab added in createTabs, and the active IDs are set in the same
      // way as in trackerRevision.
      this.revision_panel.setInitialRevision(this.revision_id);
      this.tabs.setSelectedIndex(2);
      setActiveID("TRACKER_ID", this.tracking_log.getID());
      setActiveID("ENTITY_ID", this.tracking_log.getField(19).toString());
      setActiveID("ACTIVE_ID", this.tracking_log.getID());
    }

    // The due-date label is refreshed when the tracker was spawned from a parent (field 43) or has
    // spawned trackers (field -5).
    if (((this.tracking_log != null) && (this.tracking_log.getField(43).toBoolean())) || (this.tracking_log.getField(-5).toBoolean()))
    {
      setDueDateLabel();
    }

    // The listener registered here is removed again in windowCloseAllowed.
    this.call_track_mess_lis = new CallTrackingMessageListener();

    MessageDispatcher.addMessageListener("TRACKER_VIEWED", this.call_track_mess_lis);
  }

  /**
   * Runs from initContent before the record is loaded, so buildMenus knows which Inquiry items to
   * build. getData later sets type again from its own subroutine.
   */
  private void getType()
  {
    try
    {
      TrackingLog log = this.tracking_log;
      // With no log yet, a temporary TrackingLog is built from the ID only to read field 19, the
      // entity ID passed to the type subroutine.
      if (this.tracking_log == null)
      {
        String trk_id = this.tracking_log == null ? this.tracking_id : this.tracking_log.getID();
        log = new TrackingLog(trk_id);
      }

      EclipseSubroutine subr = new EclipseSubroutine("JAVA.CALL.TRACKING.TYPE", 4);
      subr.setArg(3, log.getField(19));
      subr.call();

      String type_str = subr.getArg(0);
      // An empty result, or the exception below, sets type to 'U', which initSourceType handles as
      // its User default.
      if (type_str.length() > 0)
        this.type = type_str.charAt(0);
      else
        this.type = 'U';
    }
    catch (Exception e) {
      LOGGER.error("Failed to complete call to subroutine JAVA.CALL.TRACKING.TYPE.", e);
      this.type = 'U';
    }
  }

  /**
   * Loads everything the window shows. One JAVA.JOB.TRACKING.ENTRY call returns the type, entity
   * and contact descriptions, time zone, the record itself when none was passed in, the forward
   * list and the problem auto-display mode. The steps after it decide access, register the tracker
   * as open, fill the panels and add parent-tracker and problem-statement handling.
   */
  protected void getData()
  {
    String trk_id = this.tracking_log == null ? this.tracking_id : this.tracking_log.getID();
    boolean has_images = false;

    try
    {
      EclipseSubroutine subr = new EclipseSubroutine("JAVA.JOB.TRACKING.ENTRY", 16);

      // Asks the subroutine call to also report whether images are attached under this ID. The
      // flag is read back with getImageFlag after the call.
      subr.doImageCheckOnCall(trk_id, "EL");

      subr.setArg(0, trk_id);

      // The entity ID is passed in slot 4 only for a new, not yet filed log.
      if ((this.tracking_log != null) && (this.tracking_log.isNewItem())) {
        subr.setArg(4, this.tracking_log.getField(19));
      }

      // Slot 6 tells the call whether a log still has to be built. Slots 7 to 12 are read below
      // only in that case.
      subr.setArg(6, this.tracking_log == null);

      // When no workgroup data is cached, slot 14 is sent as "1". Whatever comes back in slot 14
      // is then stored under WORKGROUPS.
      if (StaticDataManager.getData("WORKGROUPS") == null) {
        subr.setArg(14, "1");
      }

      subr.call();

      String type_str = subr.getArg(1);
      this.entity_desc = subr.getArg(2);
      this.contact_desc = subr.getArg(3);

      String tz = subr.getArg(5);

      StaticDataManager.setData("WORKGROUPS", subr.getArg(14), true, false);

      // The prefix is added only to a non-empty zone, so with no zone the label is left blank.
      if (!tz.equals(""))
      {
        tz = "Time Zone: " + tz;
      }

      this.time_zone_label.setText(tz);

      if (this.tracking_log == null) {
        EDynArray elog = new EDynArray(subr.getArg(7));
        boolean is_new = Tools.uniBoolean(subr.getArg(8));
        String dt_tm_opened = subr.getArg(9);
        String reading_users = subr.getArg(10);
        String reading_names = subr.getArg(11);
        boolean upd_chng_rsn = Tools.uniBoolean(subr.getArg(12));

        // The log is built from the returned record, new-item flag, opened date/time, reading
        // users and names, and update-change-reason flag, with view_only_ovrd forcing view-only.
        this.tracking_log = new TrackingLog(trk_id, elog, is_new, this.view_only_ovrd, dt_tm_opened, reading_users, reading_names, upd_chng_rsn);

        if (this.notify_name != null)
          this.tracking_log.setNameToNotify(this.notify_name);
      }

      // Mode letter checked below and in update. "A", "S" and "N" open the problem statement on
      // load, and "U" opens it on close.
      this.auto_display_problem = subr.getArg(13);

      this.fwd_list = new EDynArray(subr.getArg(15));

      if (type_str.length() > 0)
        this.type = type_str.charAt(0);
      else {
        this.type = 'U';
      }
      has_images = subr.getImageFlag();
    }
    catch (Exception e)
    {
      LOGGER.error("Failed to complete call to subroutine JAVA.JOB.TRACKING.ENTRY.", e);
      this.type = 'U';
      this.entity_desc = "";
      this.contact_desc = "";
    }

    boolean f_has_images = has_images;
    // setHasImages is called only when the flag differs from the current state. Otherwise the
    // menus are still refreshed through fireMenuChangeEvent.
    if (f_has_images != hasImagesAttached()) {
      setHasImages(f_has_images);
    }
    else
    {
      fireMenuChangeEvent();
    }

    // initSourceType fills edit_level from the authorization level. It is run here while no
    // positive level is set yet.
    if (this.edit_level <= 0) {
      initSourceType();
    }

    String uid = EclipseSession.getUserID();

    // Users below level 3 who did not enter the tracker (field 1 is the entered-by user shown in
    // display) may only view it, and only if their ID is found in the returned forward list.
    // Otherwise an error is shown, locks are released and the window closes before anything is
    // displayed.
    if ((this.edit_level < 3) && (!this.tracking_log.isNewItem()) && (!this.tracking_log.getField(1).toString().equals(uid)))
    {
      int fwd_pos = Tools.locate(uid, this.fwd_list, 1, 1);

      if (fwd_pos <= 0)
      {
        EclipseOptionPane.showErrorMessage("f1", this, "You are not authorized to view this tracker.\n Press OK to continue.");
        this.tracking_log.releaseLocks();
        closeWindow();

        return;
      }

      this.tracking_log.releaseLocks();
      setViewOnly(true);

    }
    else if (this.edit_level < 1) {
      this.tracking_log.releaseLocks();
      setViewOnly(true);
    }

    this.comment_panel.setTrackingLog(this.tracking_log);
    this.forward_panel.setTrackingLog(this.tracking_log);
    this.revision_panel.setTrackingLog(this.tracking_log);

    // Applies the log's own view-only state, which may also come from view_only_ovrd or from locks
    // held by another user.
    setViewOnly(this.tracking_log.isViewOnly());

    // Only editable opens are recorded in open_trackers, matching the removal in update, which is
    // skipped for view-only logs.
    if (!this.tracking_log.isViewOnly()) {
      open_trackers.put(this.tracking_log.getID(), this.tracking_log.getDateTimeOpened());
    }

    display();

    if (!this.tracking_log.isNewItem()) {
      this.tracking_log.displaySoftLocks(this);
    }

    // Saves this user's follow-up position so that later changes can be compared against the value
    // at open.
    this.old_followup_position = this.tracking_log.getFollowupPosistion(EclipseSession.getUserID());

    // For a spawned tracker, a View Parent Tracker item is inserted at index 2 of the File menu,
    // after New and Spawn.
    final String spawned_from = this.tracking_log.getField(43).toString();
    if (!spawned_from.equals("")) {
      EMenuItem item = new EMenuItem("View Parent Tracker");
      item.setMnemonic('V');
      item.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e) {
          Tools.viewEditString(CallTrackingEntry.this, spawned_from, false);
        }
      });
      this.menus[0].insert(item, 2);
    }

    // A missing control record is treated as an empty array, so prompt_tracking_hours takes
    // whatever toBoolean gives for empty.
    EDynArray job_hours = Tools.readControlRecord("JOB.TRACKING.HOURS.OFF");
    if (job_hours == null) {
      job_hours = new EDynArray("");
    }
    this.prompt_tracking_hours = job_hours.toBoolean();

    // Customer trackers only. Mode "A" always opens the problem statement, "S" opens it when field
    // 59 has a value, and "N" opens it for a new tracker or when the original comment (field 5) is
    // empty.
    if ((this.entity_key.equals("CUST")) && ((this.auto_display_problem.equals("A")) || ((this.auto_display_problem.equals("S")) && (!this.tracking_log.getField(59).equals(""))) || ((this.auto_display_problem.equals("N")) && ((this.tracking_log.isNewItem()) || (this.tracking_log.getField(5).equals("")))))) {
      editProblem(this);
    }
  }

  public String getTitle()
  {
    // Uses the stored ID until getData has built the log.
    return "Call Tracking Entry - " + (this.tracking_log == null ? this.tracking_id : this.tracking_log.getID());
  }

  public boolean hasExternalMenus()
  {
    return true;
  }

  /**
   * When tabs exist, returns File, a fresh Edit menu, the tab pane's own menus, then the remaining
   * own menus. Before createTabs it returns the own menus unchanged.
   */
  public Component[] getExternalMenus() {
    if (this.tabs != null) {
      Object val = StaticDataManager.getData("$ECLIPSE.ACCOUNT$");
      this.dev_flag = ((Boolean)val);

      EMenu[] result = (EMenu[])this.tabs.getExternalMenus();
      // The array gets one slot more than both sources together. Example: one tab menu and three
      // own menus give 5 slots, where 0 is File, 1 is Edit, 2 is the tab menu, and 3 and 4 are
      // filled below.
      int menu_length = result.length + this.menus.length + 1;

      EMenu[] menu = new EMenu[menu_length];
      menu[0] = this.menus[0];
      menu[1] = new EMenu("Edit", 'E', this, this);
      menu[1].addItem("New Append", KeyEvent.VK_N, KeyEvent.VK_N, this, true, false);

      if (this.dev_flag) {
        menu[1].addItem("New Revision", 119, KeyEvent.VK_W, this, true, false);
      }
      menu[1].addSeparator();

      menu[1].addItem("Comments", 109, KeyEvent.VK_M, this);
      menu[1].addItem("Forward List", 102, KeyEvent.VK_F, this);

      if (this.dev_flag) {
        menu[1].addItem("Revisions", 114, KeyEvent.VK_3, this);
      }
      for (int menu_ctr = 0; menu_ctr < result.length; menu_ctr++) {
        menu[(menu_ctr + 2)] = result[menu_ctr];

        // If a tab supplies its own Edit menu, it replaces the fresh one in slot 1 and also stays
        // in its own slot.
        if (result[menu_ctr].getText().equals("Edit")) {
          menu[1] = result[menu_ctr];
        }
      }

      // Empty slots are filled from the end with the last own menus. In the 5-slot example, i=4
      // takes menus[3-1-4+4]=menus[2] (Additional) and i=3 takes menus[1] (Inquiry), so File is
      // not repeated.
      int remainder = menu.length - 1;
      for (int i = remainder; i >= 0; i--) {
        if (menu[i] == null) {
          menu[i] = this.menus[(this.menus.length - 1 - remainder + i)];
        }
      }

      return menu;
    }

    return this.menus;
  }

  /**
   * Needs dev_flag and type set first, because they fix the menu count and the Inquiry items. The
   * order of File items matters, because the Close Tracker lookup below and the parent item
   * inserted in getData both use fixed indexes.
   */
  private void buildMenus()
  {
    this.menus = new EMenu[this.dev_flag ? 4 : 3];
    int menu_ctr = 0;

    this.menus[(menu_ctr++)] = new EMenu("File", 'F');

    this.menus[0].addItem("New", 0, 0, this);
    this.menus[0].addItem("Spawn", 119, KeyEvent.VK_S, this);
    this.menus[0].addItem("Copy", KeyEvent.VK_Y, KeyEvent.VK_Y, this);
    this.menus[0].addItem("Close Tracker", KeyEvent.VK_L, KeyEvent.VK_L, this);
    this.menus[0].addSeparator();
    this.menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
    this.menus[0].addSeparator();
    this.menus[0].addItem("Print Comments", 112, KeyEvent.VK_P, this);
    this.menus[0].addItem("Page Setup", 97, 0, this);
    this.menus[0].addItem("Fax", KeyEvent.VK_F, 0, this);
    this.menus[0].addItem("Email", KeyEvent.VK_E, 0, this);
    this.menus[0].addSeparator();
    this.menus[0].addItem("Entity Contacts", KeyEvent.VK_T, KeyEvent.VK_T, this);
    this.menus[0].addItem("Maintenance Log", KeyEvent.VK_M, 0, this);
    this.menus[0].addItem("Notes", KeyEvent.VK_N, 0, this);
    this.menus[0].addSeparator();
    this.menus[0].addItem("Exit", 0, 0, this);

    this.menus[(menu_ctr++)] = new EMenu("Inquiry", 'q');

    // Customer and vendor trackers get entity maintenance, inquiry and activity log items. Every
    // other type gets only Contact Maintenance.
    if (this.type == 'C') {
      this.menus[1].addItem("Customer Maintenance", KeyEvent.VK_C, 0, this);
      this.menus[1].addItem("Contact Maintenance", KeyEvent.VK_N, 0, this);
      this.menus[1].addItem("A/R Inquiry", KeyEvent.VK_A, 0, this);
      this.menus[1].addItem("Activity Log", KeyEvent.VK_L, 0, this);
    } else if (this.type == 'V') {
      this.menus[1].addItem("Vendor Maintenance", KeyEvent.VK_V, 0, this);
      this.menus[1].addItem("Contact Maintenance", KeyEvent.VK_N, 0, this);
      this.menus[1].addItem("A/P Inquiry", KeyEvent.VK_A, 0, this);
      this.menus[1].addItem("Activity Log", KeyEvent.VK_L, 0, this);
    } else {
      this.menus[1].addItem("Contact Maintenance", KeyEvent.VK_N, 0, this);
    }

    this.menus[(menu_ctr++)] = new EMenu("Additional", 'A');

    this.menus[(menu_ctr - 1)].addItem("Summary Hours", 117, KeyEvent.VK_U, this);
    if (this.dev_flag) {
      this.menus[(menu_ctr - 1)].addItem("Detail Hours", KeyEvent.VK_H, KeyEvent.VK_H, this);
      this.menus[(menu_ctr - 1)].addItem("Stop Watch", KeyEvent.VK_S, 0, this);
      this.menus[(menu_ctr - 1)].addItem("Show Opened By", KeyEvent.VK_W, 0, this);
      this.menus[(menu_ctr - 1)].addItem("Assignment", KeyEvent.VK_A, KeyEvent.VK_G, this);
    }
    else {
      this.menus[(menu_ctr - 1)].addItem("Show Opened By", KeyEvent.VK_W, 0, this);
    }

    // Close Tracker is File item index 3, after New, Spawn and Copy. tracking_log is still null
    // here when the window was opened by ID, so this applies to logs passed to the constructor.
    if ((this.tracking_log != null) && ((this.view_only_ovrd) || (this.tracking_log.isViewOnly())))
    {
      JMenuItem close_tracker_menu = this.menus[0].getItem(3);

      if (close_tracker_menu != null) {
        close_tracker_menu.setEnabled(false);
      }
    }
    ActionMap amap = getActionMap();
    // Registers an action that switches to the Forward List tab (index 1).
    amap.put("forward_list", new EAction(this) {
      public void runAction(ActionEvent ev) {
        CallTrackingEntry.this.tabs.setSelectedIndex(1);
      }
    });
    if (this.dev_flag) {
      // Develop menu, present only for development accounts, in the fourth slot that was sized for
      // it above.
      this.menus[3] = new EMenu("Develop", 'D', this, this);

      this.menus[3].addItem("Schedule Design Review", KeyEvent.VK_S, KeyEvent.VK_EQUALS, true, true);
      this.menus[3].addItem("Problem Statement", KeyEvent.VK_O, KeyEvent.VK_O, this);
      this.menus[3].addItem("Bid", KeyEvent.VK_B, KeyEvent.VK_B, this);
      this.menus[3].addItem("Quote Details", KeyEvent.VK_D, KeyEvent.VK_D, this);
      this.menus[3].addItem("Hours Estimation", KeyEvent.VK_R, KeyEvent.VK_2, this);
      this.menus[3].addItem("Sign Off", KeyEvent.VK_G, KeyEvent.VK_1, this, true, true);
      this.menus[3].addItem("Sign Off Department", KeyEvent.VK_P, KeyEvent.VK_4, this, true, true);
      this.menus[3].addItem("Non-Issue", KeyEvent.VK_N, KeyEvent.VK_5, this, true, true);
      this.menus[3].addItem("Examples", KeyEvent.VK_E, 0, this);
      this.menus[3].addItem("Make Current Append the Solution", KeyEvent.VK_M, 0, this, true, true);

      addDialSiteOptions(this.menus[3]);

      this.menus[3].addItem("Patch Info", KeyEvent.VK_I, 0, this);
      this.menus[3].addItem("Print Revisions", 118, 0, this);
    }
  }

  /**
   * Adds the site dial submenu from CallTrackingSiteDialer, and a keystroke action that asks for a
   * dial mode before dialing.
   */
  private void addDialSiteOptions(EMenu menu)
  {
    EMenu dial_menu = CallTrackingSiteDialer.createDialMenu(this, 'D', 'M', 0, 'L', 0, false, false);

    menu.add(dial_menu);

    EAction action = new EAction(this)
    {
      public void runAction(ActionEvent e) {
        CallTrackingEntry.this.dialSite();
      }
    };
    CallTrackingSiteDialer.createKeyStrokeAction(this, action);
  }

  /**
   * Asks for a dial mode. Cancel does nothing, and the Solar mode dials through Solar instead of
   * directly.
   */
  protected void dialSite()
  {
    int dial_mode = CallTrackingSiteDialer.getDialMode(this);

    if (dial_mode != CallTrackingSiteDialer.DIAL_MODE_CANCEL) {
      dialSite(dial_mode == CallTrackingSiteDialer.DIAL_MODE_SOLAR);
    }
  }

  protected void dialSite(boolean through_solar) {
    CallTrackingSiteDialer.dialSite(this, this.tracking_log.getID(), through_solar);
  }

  protected void newTracker()
  {
    // Opens the tracker selection window for a new tracker of the same type as this one.
    EclipseWindowController.createWindow(this, new CallTrackingSelect(this.type, false, true));
  }

  protected void editSpawns() {
    String entity_name = this.entity_field.getDisplayString();

    CallTrackingSpawn.showSpawns(this, this.tracking_log, entity_name);
  }

  /**
   * The patch info dialog is created once and reused. Its view-only state is refreshed from this
   * window on each open.
   */
  protected void editPatchInfo()
  {
    if (this.patch_info == null) {
      this.patch_info = new CallTrackingPatchInfo(this.tracking_log);
    }
    this.patch_info.setViewOnly(isViewOnly());

    EclipseWindowController.showDialog(this, this.patch_info, true);
  }

  /**
   * Close is allowed only if update agrees to it. The soft lock is removed only in that case, and
   * close_tracker is reset for the next close attempt.
   */
  public boolean windowCloseAllowed() {
    boolean ok = update();

    if (ok)
    {
      this.tracking_log.removeSoftLock();
    }

    this.revision_panel.windowCloseAllowed();

    MessageDispatcher.removeMessageListener("TRACKER_VIEWED", this.call_track_mess_lis);

    this.close_tracker = false;

    return ok;
  }

  /**
   * Returns whether the window may close. A view-only log closes without saving. An unchanged
   * existing tracker is refiled without a prompt. Otherwise the save dialog decides: Cancel keeps
   * the window open, Yes checks and files, and No closes without saving.
   */
  protected boolean update()
  {
    boolean was_viewed = true;
    try
    {
      if (this.tracking_log.isViewOnly()) {
        return true;
      }
      // The tracker is removed from open_trackers before any prompt, so it is no longer listed
      // even if the user cancels.
      open_trackers.remove(this.tracking_log.getID());

      // Files pending forward list edits first, so they count toward changed() below.
      this.forward_panel.fileIt();

      if ((!this.tracking_log.changed()) && (!this.tracking_log.isNewItem()))
      {
        // Nothing was edited, but the log still gets a detail hours entry of 0.05 and is updated
        // before its lock is released.
        editDetailHours(0.05D, false, true);

        if ((!this.just_closed) && (this.auto_display_problem.equals("U"))) {
          editProblem(this);
        }
        this.tracking_log.update();

        releaseLock(was_viewed);

        return true;
      }

      int result = EclipseOptionPane.showSaveDialog("callTrackingSave", this);
      if (result == EclipseOptionPane.CANCEL_OPTION)
      {
        return false;
      }

      if (result == EclipseOptionPane.YES_OPTION)
      {
        // New trackers need category, work area and sub area unless the JOB.TRACK.BYPASS control
        // record turned the header off. Focus moves to the first empty one.
        if ((this.tracking_log.isNewItem()) && (!this.bypass_header))
        {
          if (this.category_field.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("Category_Required", this, "Category is a required field.");

            this.category_field.requestFocus();
            return false;
          }

          if (this.work_area_field.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("Work_Area_Required", this, "Work Area is a required field.");

            this.work_area_field.requestFocus();
            return false;
          }

          if (this.sub_area_field.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("Sub_Area_Required", this, "Sub Area is a required field.");

            this.sub_area_field.requestFocus();
            return false;
          }
        }

        // Each tab may refuse the close, for example when it has its own unfinished edit.
        if (!this.tabs.windowCloseAllowed()) {
          return false;
        }

        if ((!this.just_closed) && (this.auto_display_problem.equals("U"))) {
          editProblem(this);
        }
        // The detail hours entry is 0.05 when hours were edited in this window or only the status
        // changed, and 0.0 otherwise.
        if ((this.hour_edited) || (this.tracking_log.statusChangedOnly())) {
          editDetailHours(0.05D, false, true);
        } else {
          editDetailHours(0.0D, false, true);
        }

        if (!fileIt()) {
          return false;
        }
        sendSaveMessage();

        releaseLock(was_viewed);

        return true;
      }

      // The No answer falls through to the final return true, closing without filing.
      if (result != EclipseOptionPane.NO_OPTION) {
        return true;
      }
    }
    catch (Exception e)
    {
      return false;
    }

    was_viewed = false;

    return true;
  }

  /**
   * Files the log unless it is view-only. Returns false when the original comment is missing, or
   * when a new tracker that is not being closed has an empty field 8, which the message treats as
   * the forward list. In that case the follow-up list editor is opened.
   */
  public boolean fileIt()
  {
    if (this.tracking_log.isViewOnly()) {
      return true;
    }
    if (1 == this.comment_panel.checkOriginalComment("The original comment must be filled in!")) {
      return false;
    }
    if ((!this.close_tracker) && (this.tracking_log.isNewItem()))
    {
      if (this.tracking_log.getField(8).toString().equals(""))
      {
        EclipseOptionPane.showErrorMessage("Empty_forward_list", this, "At least one user must be added to the forward list before continuing.");

        editFollowupList();
        return false;
      }
    }

    // On development accounts, an empty field 58 makes CallTrackingProblem rewrite the comment
    // before filing.
    if ((this.dev_flag) && (this.tracking_log.getField(58).equals("")))
    {
      CallTrackingProblem ct_prob = new CallTrackingProblem(this.tracking_log);
      ct_prob.fixComment();
    }

    this.tracking_log.update(this);

    // Marks the window result as saved for the caller that opened it.
    this.ret_val = "SAVED";
    return true;
  }

  /**
   * Dispatches on the action command, which is the menu item text from buildMenus and
   * getExternalMenus. REV_HAS_IMAGES and REV_NO_IMAGE come from the revision panel, which this
   * window listens to.
   */
  public void actionPerformed(ActionEvent evt)
  {
    String command = evt.getActionCommand();

    if (command.equals("New"))
      newTracker();
    else if (command.equals("REV_HAS_IMAGES"))
      setHasImages(true);
    else if (command.equals("REV_NO_IMAGE"))
      setHasImages(false);
    else if (command.equals("Exit"))
      closeWindow();
    else if (command.equals("Spawn"))
      editSpawns();
    else if (command.equals("Save"))
      fileIt();
    else if (command.equals("Close"))
      closeTracker(this);
    else if (command.equals("Copy"))
      copyTracker(TrackerEntry.TrackerType.CALL_TRACKER);
    else if (command.equals("Print Comments"))
      printTracker();
    else if (command.equals("Print Revisions"))
      printRevisions();
    else if (command.equals("Fax")) {
      // The original comment is checked without a message before faxing or emailing, and the
      // comments are redisplayed afterwards.
      this.comment_panel.checkOriginalComment(null, false);
      faxTracker();
      this.comment_panel.displayInformation();
    } else if (command.equals("Email")) {
      this.comment_panel.checkOriginalComment(null, false);
      emailTracker(this.type);
      this.comment_panel.displayInformation();
    } else if (command.equals("Page Setup"))
      this.page_format = EclipsePrintJob.showPageDialog(this.page_format);
    else if (command.equals("Notes"))
      editNotes();
    else if (command.equals("Patch Info"))
      editPatchInfo();
    else if (command.equals("Detail Hours")) {
      // Remembering a manual hours edit makes update file 0.05 instead of 0.0 on save.
      this.hour_edited = true;
      editDetailHours(0.0D, true);
    } else if (command.equals("Summary Hours"))
      editSummaryHours();
    else if (command.equals("Stop Watch"))
      viewStopWatch();
    else if (command.equals("Quote Details"))
      editQuoteDetails();
    else if (command.equals("Assignment")) {
      // Assignment edits the revision assignment when the Revisions tab is showing, and the
      // tracker assignment otherwise.
      if (this.tabs.getSelectedComponent() == this.revision_panel)
        this.revision_panel.editAssignment();
      else
        editAssignment(TrackerEntry.TrackerType.CALL_TRACKER);
    }
    else if (command.equals("Show Opened By"))
      showOpenedBy(this);
    else if (command.equals("Bid"))
      createBid();
    else if (command.equals("Problem Statement"))
      editProblem(this);
    else if (command.equals("Close Tracker")) {
      if (!this.tracking_log.isViewOnly())
        closeTracker(this);
    }
    else if (command.equals("Customer Maintenance")) {
      EclipseWindowController.createWindow(this, new CustomerMaint(this.tracking_log.getField(19).toString()));
    }
    else if (command.equals("Vendor Maintenance")) {
      EclipseWindowController.createWindow(this, new VendorMaint(this.tracking_log.getField(19).toString()));
    }
    else if (command.equals("Contact Maintenance")) {
      String contact_id = this.contact_field.getID();

      // With no contact selected, contact maintenance opens empty.
      if (contact_id.equals(""))
        EclipseWindowController.createWindow(this, new ContactMaint());
      else {
        EclipseWindowController.createWindow(this, new ContactMaint(contact_id));
      }
    }
    else if (command.equals("A/R Inquiry")) {
      EclipseWindowController.createWindow(this, new ARInquiry(this.tracking_log.getField(19).toString()));
    }
    else if (command.equals("A/P Inquiry")) {
      EclipseWindowController.createWindow(this, new APInquiry(this.tracking_log.getField(19).toString()));
    }
    else if (command.equals("Activity Log")) {
      EclipseWindowController.createWindow(this, new EntityLog("" + this.type, this.tracking_log.getField(19).toString()));
    }
    else if (command.equals("Maintenance Log")) {
      EclipseWindowController.createWindow(this, new MaintenanceLog("TRACKING.LOG", this.tracking_log.getID(), ""));
    }
    else if (command.equals("Eterm"))
      dialSite(false);
    else if (command.equals("Solar"))
      dialSite(true);
    else if (command.equals("Hours Estimation"))
      viewHoursEstimation(TrackerEntry.TrackerType.CALL_TRACKER);
    else if (command.equals("Sign Off"))
      signOff();
    else if (command.equals("Sign Off Department"))
      signOffDepartment();
    else if (command.equals("Entity Contacts"))
      editContacts(this);
    else if (command.equals("New Revision")) {
      // After adding a revision, the Revisions tab stays enabled only if trimming field 84 leaves
      // a value, the same rule display applies.
      this.tabs.setSelectedIndex(2);
      this.revision_panel.addNewProblem();

      if (!Tools.trim(this.tracking_log.getField(84).toString(), '\u00fd', 4).equals(""))
        this.tabs.setEnabledAt(2, true);
      else
        this.tabs.setEnabledAt(2, false);
    }
    else if (command.equals("New Append")) {
      this.tabs.setSelectedIndex(0);
      this.comment_panel.addAppend();
    } else if (command.equals("Comments"))
      this.tabs.setSelectedIndex(0);
    else if (command.equals("Forward List"))
      this.tabs.setSelectedIndex(1);
    else if (command.equals("Revisions"))
      this.tabs.setSelectedIndex(2);
    else if (command.equals("Non-Issue"))
      editNonIssue();
    else if (command.equals("Schedule Design Review"))
      scheduleDesignReview();
    else if (command.equals("Examples"))
      editExample();
    else if (command.equals("Make Current Append the Solution"))
      makeSolution();
  }

  /**
   * Shows field 83 in a text dialog, read-only for view-only logs, and writes it back only on OK.
   */
  protected void editExample()
  {
    String cmt = this.tracking_log.getField(83).toString();
    TextAreaDialog dialog = new TextAreaDialog("example", "Example", 20, 70, this.tracking_log.isViewOnly(), true, true);

    dialog.setID(cmt);

    String s = EclipseWindowController.showDialog(this, dialog, true);
    if (s.equals("OK"))
      this.tracking_log.setField(83, dialog.getID());
  }

  /**
   * Field 104 holds a user in value (1,1) and a date in (1,2). Cancel keeps it, an empty user
   * clears it, and otherwise both parts are rewritten.
   */
  protected void editNonIssue()
  {
    EDynArray data = this.tracking_log.getField(104);
    TrackerEntry.NonIssuePanel p = new TrackerEntry.NonIssuePanel(data.toString(1, 1), data.toString(1, 2));

    String s = EclipseWindowController.showDialog(this, p, true);
    if (s.equals("CANCEL")) return;

    if (p.getUser().equals("")) {
      this.tracking_log.setField(104, "");
    }
    else
    {
      data = new EDynArray();
      data.set(1, 1, p.getUser());
      data.set(1, 2, p.getDate());
      this.tracking_log.setField(104, data);
    }
  }

  protected void scheduleDesignReview()
  {
    EtermLoader.openProgramInEterm("JAVA.WEB.SCHD.DR", this.tracking_log.getID());
  }

  /**
   * Asks for a department checked against VALID.TRACKER.DEPTS and stamps the current user and date
   * at the department's position in the PROJ.HOURS record. Example: the second listed department
   * gives pos 2, so subvalue 2 of attributes 3 and 4 is set. An unknown department writes nothing.
   */
  protected void signOffDepartment()
  {
    InputField field = new InputField("field123", new ControlValidation("VALID.TRACKER.DEPTS"), -1, true);

    field.setPreferredWidth(15);

    EDynArray result = EclipseOptionPane.showInputDialog("Signoff_Department", this, "Department to sign off on", field);

    if (result.toString(1, 1, 1).equals("")) {
      return;
    }
    String dept = result.toString(1, 1, 1);

    EDynArray proj_rec = Tools.readRecord("PROJ.HOURS", this.tracking_log.getID());
    EDynArray depts = Tools.readControlRecord("VALID.TRACKER.DEPTS");

    int pos = Tools.locate(dept, depts, 1, 0);

    if (pos > 0) {
      proj_rec.set(3, 1, pos, EclipseSession.getUserID());
      proj_rec.set(4, 1, pos, ToolsDateTime.convertDateJavaToEclipse(new Date()));

      Tools.writeRecord("PROJ.HOURS", this.tracking_log.getID(), proj_rec);
    }
  }

  /**
   * The dialog works on the shared log, so the window is redisplayed only when it returns OK.
   */
  protected void signOff() {
    CallTrackingSignoff off = new CallTrackingSignoff(this.tracking_log);

    String s = EclipseWindowController.showDialog(this, off, true);
    if (s.equals("OK"))
      display();
  }

  protected void printRevisions()
  {
    // The Revisions tab is selected before printing, so the panel prints while it is visible.
    this.tabs.setSelectedIndex(2);
    this.revision_panel.doPrint();
  }

  protected void trackerRevision() {
    trackerRevision("");
  }

  /**
   * A null or empty ID keeps the revision panel's current selection. The active IDs are set as in
   * display.
   */
  protected void trackerRevision(String rev_id) {
    if ((rev_id != null) && (!rev_id.equals(""))) {
      this.revision_panel.setInitialRevision(rev_id);
    }
    this.tabs.setSelectedIndex(2);
    setActiveID("TRACKER_ID", this.tracking_log.getID());
    setActiveID("ENTITY_ID", this.tracking_log.getField(19).toString());
    setActiveID("ACTIVE_ID", this.tracking_log.getID());
  }

  /**
   * Copies each changed input into its TrackingLog field. Delivery and expected dates also keep an
   * override flag, category and work area changes narrow the validation of the next level, and
   * action-by changes notify the forward panel.
   */
  public void inputValueChanged(InputChangeEvent evt) {
    Object src = evt.getSource();

    if (src.equals(this.delivery_date_field))
    {
      EDynArray u = new EDynArray("");
      u.set(1, 1, this.delivery_date_field.getID());

      // Field 37 stores the delivery date in (1,1). Changing an existing delivery date while an
      // expected date (field 36) is set also writes "1" in (1,2) and marks the input overridden.
      if ((!evt.getOldID().equals("")) && (!this.tracking_log.getField(36).toString().equals("")))
      {
        u.set(1, 2, "1");
        this.delivery_date_field.setOverriden(true);
      }
      this.tracking_log.setField(37, u);
    }
    else if (src.equals(this.source_field)) {
      this.tracking_log.setField(6, this.source_field.getID());
    }
    else if (src.equals(this.contact_field))
    {
      this.tracking_log.setField(31, this.contact_field.getID());

      updateContactExternalList(this.contact_field.getID());
    }
    else if (src.equals(this.priority_field)) {
      this.tracking_log.setField(-3, this.priority_field.getID());
    }
    else if (src.equals(this.external_status_field)) {
      this.tracking_log.setField(-4, this.external_status_field.getID());
    }
    else if (src.equals(this.internal_status_field)) {
      this.tracking_log.setField(18, this.internal_status_field.getID());
    }
    else if (src.equals(this.security_level_field)) {
      this.tracking_log.setField(4, this.security_level_field.getID());
    }
    else if (src.equals(this.next_action_field)) {
      String old_value = this.tracking_log.getField(30).toString();
      String new_value = this.next_action_field.getID();
      this.tracking_log.setField(30, new_value);
      // The forward panel is registered for property changes in initComponents, so it gets the old
      // and new user ID.
      firePropertyChange("nextActionBy", old_value, new_value);
    }
    else if (src.equals(this.final_action_field)) {
      String old_value = this.tracking_log.getField(34).toString();
      String new_value = this.final_action_field.getID();
      this.tracking_log.setField(34, new_value);
      firePropertyChange("finalActionBy", old_value, new_value);
    }
    else if (src.equals(this.expected_date_field) ) {
      // A new expected date marks an existing delivery date as overridden. Clearing the expected
      // date leaves field 37 alone.
      this.tracking_log.setField(36, this.expected_date_field.getID());

      EDynArray u = new EDynArray("");
      u.set(1, 1, this.delivery_date_field.getID());

      if ((!u.equals(1, 1, "")) && (!evt.getNewID().equals("")))
      {
        u.set(1, 2, "1");

        this.tracking_log.setField(37, u);
        this.delivery_date_field.setOverriden(true);
      }
    }
    else if (src.equals(this.category_field)) {
      this.tracking_log.setField(38, this.category_field.getID());

      // New category validation is applied only when a work area is already present.
      if (!this.work_area_field.getID().equals(""))
      {
        this.categories.setValidation();
      }
    }
    else if (src.equals(this.work_area_field)) {
      this.tracking_log.setField(-1, this.work_area_field.getID());

      if (!this.work_area_field.getID().equals(""))
      {
        this.categories.setSubValidation();
      }
    }
    else if (src.equals(this.sub_area_field))
      this.tracking_log.setField(-2, this.sub_area_field.getID());
  }

  /**
   * Sets the entity label, source validation list and authorization key for the type. Example: 'V'
   * shows Vendor, validates sources against VALID.CUST.SOURCES and reads the level of
   * VENDOR.ACTIVITY.EDIT.
   */
  protected void initSourceType()
  {
    switch (this.type) {
    case 'C':
      this.entity_field_label.setText("Customer");
      this.source_val.setValidationString("VALID.CUST.SOURCES");

      this.entity_key = "CUST";

      break;
    case 'O':
      // Orders set no source list, so source_val keeps whatever list it had before.
      this.entity_field_label.setText("Order");

      this.entity_key = "ORD";

      break;
    case 'P':
      this.entity_field_label.setText("Product");
      this.source_val.setValidationString("VALID.PRODUCT.SOURCES");

      this.entity_key = "PRD";

      break;
    case 'V':
      this.entity_field_label.setText("Vendor");
      this.source_val.setValidationString("VALID.CUST.SOURCES");

      this.entity_key = "VENDOR";

      break;
    default:
      this.entity_field_label.setText("User");
      this.source_val.setValidationString("VALID.CUST.SOURCES");

      this.entity_key = "USER";
    }

    this.edit_level = Authorization.getLevel(this.entity_key + ".ACTIVITY.EDIT");
  }

  /**
   * Refreshes the whole window from the log. It runs from getData and again after sign-off, so the
   * steps here must be safe to repeat.
   */
  protected void display()
  {
    initSourceType();

    String entity_id = this.tracking_log.getField(19).toString();
    // Contact lookups are limited to the tracker's entity, field 19.
    ContactValidation contact_val = new ContactValidation(entity_id);

    this.contact_field.setValidation(contact_val);

    this.entity_field.setDisplayString(this.entity_desc);
    this.contact_field.setDisplayString(this.contact_desc);

    displayPanel();
    this.tabs.displayInformation();

    this.entity_id_label.setText(this.tracking_log.getField(19).toString());

    // The entered date is formatted in the user's default time zone. A date that cannot be
    // converted shows as blank.
    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

    df.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());

    Date d = ToolsDateTime.convertDateEclipseToJava(this.tracking_log.getField(2).toString());

    String ent_date = d == null ? "" : df.format(d);
    String ent_time = ToolsDateTime.convertEclipseTime(this.tracking_log.getField(3));
    String ent_by = this.tracking_log.getField(1).toString();

    this.entered_label.setText(ent_date + " " + ent_time + " " + Common.getField(65) + " " + ent_by);

    final String spawned_from = this.tracking_log.getField(43).toString();

    // The Spawn button is shown only when field -5 lists at least one spawned tracker.
    if (this.tracking_log.getField(-5).dcount(1) > 0) {
      this.spawn_button.setVisible(true);
    } else {
      this.spawn_button.setVisible(false);
    }

    // The View button opens the parent tracker named in field 43.
    if (!spawned_from.equals("")) {
      this.parent_button.setVisible(true);
      this.parent_button.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e) {
          Tools.viewEditString(CallTrackingEntry.this, spawned_from, true);
        }
      });
    }
    else {
      this.parent_button.setVisible(false);
    }

    // Customer and vendor reminders, and the external contact display, happen only once per window
    // even though display runs again.
    if (((this.type == 'C') || (this.type == 'V')) && (!this.reminders_displayed))
    {
      String ent_id = this.tracking_log.getField(19).toString();
      ReminderMessage rm = new ReminderMessage(ent_id, this);
      rm.displayReminder(ReminderMessage.Area.ACTIVITY_LOG_ENTRY);
      this.reminders_displayed = true;

      displayExternalContact();
    }

    String org_comment = this.tracking_log.getField(5).toString();

    // The bypass flag is read again on each display. update also uses it to skip the required
    // header checks.
    EDynArray header_option = Tools.readControlRecord("JOB.TRACK.BYPASS");
    this.bypass_header = Tools.uniBoolean(header_option);

    // A new tracker with no original comment starts on the contact field, unless the header is
    // bypassed. Otherwise focus starts in the comments.
    if ((this.tracking_log.isNewItem()) && (org_comment.equals("")) && (!this.bypass_header))
    {
      this.contact_field.requestFocus();
    }
    else this.comment_panel.requestFocus();

    setActiveID("TRACKER_ID", this.tracking_log.getID());
    setActiveID("ENTITY_ID", this.tracking_log.getField(19).toString());
    setActiveID("ACTIVE_ID", this.tracking_log.getID());

    // On development accounts the Revisions tab is enabled only while trimming field 84 leaves a
    // value.
    if (this.dev_flag) {
      if (!Tools.trim(this.tracking_log.getField(84).toString(), '\u00fd', 4).equals(""))
        this.tabs.setEnabledAt(2, true);
      else
        this.tabs.setEnabledAt(2, false);
    }
  }

  /**
   * Copies record fields into the header inputs. Each level's validation is narrowed before the
   * next level's value is set, so the work area and sub area are checked against lists for their
   * parent category.
   */
  protected void displayPanel()
  {
    this.category_field.setValue(this.tracking_log.getField(38).toString());

    if (!this.category_field.getID().equals(""))
    {
      this.categories.setWorkValidation();
    }
    this.work_area_field.setValue(this.tracking_log.getField(-1).toString());

    if (!this.work_area_field.getID().equals(""))
    {
      this.categories.setSubValidation();
    }
    this.sub_area_field.setValue(this.tracking_log.getField(-2).toString());

    this.source_field.setValue(this.tracking_log.getField(6).toString());
    this.contact_field.setID(this.tracking_log.getField(31).toString());
    this.priority_field.setValue(this.tracking_log.getField(-3).toString());
    this.external_status_field.setValue(this.tracking_log.getField(-4).toString());
    this.internal_status_field.setValue(this.tracking_log.getField(18).toString());

    String security_level = this.tracking_log.getField(4).toString();
    int user_security_level = Authorization.getLevel("USER.ACTIVITY.VIEW");

    // An unset level is editable. Otherwise the user's USER.ACTIVITY.VIEW level must reach the
    // record's level. Example: record "3" is editable for level 5 but not for level 2.
    if (security_level.equals(""))
      this.editable = true;
    else {
      this.editable = ((security_level.length() > 0) && (user_security_level >= Integer.parseInt(security_level)));
    }

    this.security_level_field.setEditable(this.editable);
    this.security_level_field.setValue(security_level);

    this.next_action_field.setValue(this.tracking_log.getField(30).toString());
    this.final_action_field.setValue(this.tracking_log.getField(34).toString());
    this.expected_date_field.setDate(this.tracking_log.getField(36).get(1, 1).toString());

    // The override flag in (1,2) is applied before the delivery date is set.
    if (this.tracking_log.getField(37).toBoolean(1, 2)) {
      this.delivery_date_field.setOverriden(true);
    }
    this.delivery_date_field.setDate(this.tracking_log.getField(37).toString(1, 1));
  }

  /**
   * Order matters here. dev_flag and type must be known before buildMenus sizes and fills the
   * menus, and components must exist before createContent lays them out and setFocusPath links
   * them.
   */
  public void initContent()
  {
    Object val = StaticDataManager.getData("$ECLIPSE.ACCOUNT$");

    this.dev_flag = ((Boolean)val);

    getType();
    buildMenus();

    initComponents();
    createContent();

    setFocusPath();
    installTabMenmonicActions();
  }

  /**
   * Creates the inputs with their validation lists, registers this window for their changes and as
   * view-only components, and creates the three tab panels. Next and final action share one user
   * validation.
   */
  protected void initComponents()
  {
    this.source_val = new ControlValidation("VALID.CUST.SOURCES");
    Validation priority_val = new ControlValidation("VALID.TRACKING.PRIS");
    Validation ext_stat_val = new ControlValidation("VALID.TRACKING.STATS");
    Validation int_stat_val = new ControlValidation("VALID.TRACKING.ISTATS");
    Validation user_val = new Validation("S:VERF.USER.ID,*JOBQ*", "MCU");

    // Category, work area and sub area inputs belong to CallTrackingCategories, which changes
    // their validation as the parent value changes.
    this.categories = new CallTrackingCategories();
    this.category_field = this.categories.getCategoryField();
    this.work_area_field = this.categories.getWorkAreaField();
    this.sub_area_field = this.categories.getSubAreaField();

    this.entity_field = new InputField("entity_field", null, -1, true);
    this.source_field = new InputField("source_field", this.source_val, -1, true);
    this.contact_field = new InputField("contact_field", null, -1, true);
    this.priority_field = new InputField("priority_field", priority_val, -1, true);
    this.external_status_field = new InputField("external_status_field", ext_stat_val, -1, true);

    this.internal_status_field = new InputField("internal_status_field", int_stat_val, -1, true);

    this.security_level_field = new NumberInput("security_level_field", 0);
    this.next_action_field = new InputField("next_action_field", user_val, -1, true);
    this.final_action_field = new InputField("final_action_field", user_val, -1, true);

    this.expected_date_field = new DateInput("expected_date_field");
    this.delivery_date_field = new DateInput("delivery_date_field");

    this.entity_field.setEditable(false);
    this.source_field.addInputChangeListener(this);
    this.contact_field.addInputChangeListener(this);
    this.priority_field.addInputChangeListener(this);
    this.external_status_field.addInputChangeListener(this);
    this.internal_status_field.addInputChangeListener(this);
    this.security_level_field.addInputChangeListener(this);
    this.next_action_field.addInputChangeListener(this);
    this.final_action_field.addInputChangeListener(this);
    this.expected_date_field.addInputChangeListener(this);
    this.delivery_date_field.addInputChangeListener(this);
    this.category_field.addInputChangeListener(this);
    this.work_area_field.addInputChangeListener(this);
    this.sub_area_field.addInputChangeListener(this);

    addViewOnlyComponent(this.category_field);
    addViewOnlyComponent(this.work_area_field);
    addViewOnlyComponent(this.sub_area_field);
    addViewOnlyComponent(this.source_field);
    addViewOnlyComponent(this.contact_field);
    addViewOnlyComponent(this.priority_field);
    addViewOnlyComponent(this.external_status_field);
    addViewOnlyComponent(this.internal_status_field);
    addViewOnlyComponent(this.security_level_field);
    addViewOnlyComponent(this.next_action_field);
    addViewOnlyComponent(this.final_action_field);
    addViewOnlyComponent(this.expected_date_field);
    addViewOnlyComponent(this.delivery_date_field);

    this.comment_panel = new CallTrackingCommentPanel(this);
    this.forward_panel = new CallTrackingFollowupPanel(this, false);
    this.revision_panel = new CallTrackingRevision(this);

    this.revision_panel.addActionListener(this);
    // Two-way wiring: the forward panel hears nextActionBy and finalActionBy changes, and this
    // window hears the forward panel's property changes.
    addPropertyChangeListener(this.forward_panel);
    this.forward_panel.addPropertyChangeListener(this);
  }

  protected void createContent()
  {
    setLayout(new BorderLayout());

    add(createInfoPanel(), "North");
    add(createTabs(), "Center");
    add(createStatusBar(), "South");
  }

  /**
   * Six-column grid. The first four columns depend on the constraints from Tools.createConstraints
   * to place each add. The contact field spans three columns in row 0, so the last two columns
   * start at gridy 1, giving rows 1 to 4 for the action and date fields.
   */
  protected JPanel createInfoPanel()
  {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = Tools.createConstraints();

    this.entity_field_label = new JLabel();

    panel.add(this.entity_field_label, c);
    panel.add(new JLabel("Category"), c);
    panel.add(new JLabel("Work Area"), c);
    panel.add(new JLabel("Sub Area"), c);
    panel.add(new JLabel("Source"), c);

    c.gridx += 1;

    c.weightx = 0.33D;

    panel.add(this.entity_field, c);
    panel.add(this.category_field, c);
    panel.add(this.work_area_field, c);
    panel.add(this.sub_area_field, c);
    panel.add(this.source_field, c);

    c.gridx += 1;

    c.weightx = 0.0D;

    panel.add(Tools.createLabel("Contact", 'C', this.contact_field), c);
    panel.add(Tools.createLabel("Priority", 'P', this.priority_field), c);
    panel.add(new JLabel("Ext Status"), c);
    panel.add(new JLabel("Int Status"), c);
    panel.add(new JLabel("Sec Level"), c);

    c.gridx += 1;

    c.weightx = 0.66D;
    c.gridwidth = 3;
    panel.add(this.contact_field, c);

    c.weightx = 0.33D;
    c.gridwidth = 1;

    panel.add(this.priority_field, c);
    panel.add(this.external_status_field, c);
    panel.add(this.internal_status_field, c);
    panel.add(this.security_level_field, c);

    c.gridx += 1;

    c.gridy = 0;

    c.weightx = 0.0D;

    c.gridy += 1;
    panel.add(Tools.createLabel("Next Action", 'N', this.next_action_field), c);

    c.gridy += 1;
    panel.add(new JLabel("Final Action"), c);

    c.gridy += 1;
    panel.add(new JLabel("Expected Date"), c);

    c.gridy += 1;
    panel.add(new JLabel("Delivery Date"), c);

    c.gridx += 1;

    c.gridy = 0;

    c.weightx = 0.33D;

    c.gridy += 1;
    panel.add(this.next_action_field, c);

    c.gridy += 1;
    panel.add(this.final_action_field, c);

    c.gridy += 1;
    panel.add(this.expected_date_field, c);

    c.gridy += 1;
    panel.add(this.delivery_date_field, c);

    // The due-date label is drawn in red in the panel's top-right border. setDueDateLabel updates
    // it.
    this.due_date_label.setForeground(Color.red);

    LabelBorder label_border = new LabelBorder(panel, this.due_date_label, LabelBorder.TOP_RIGHT);
    panel.setBorder(label_border);

    return panel;
  }

  /**
   * Tab indexes are 0 Comments, 1 Forward List and, on development accounts, 2 Revisions.
   * getTableID, stateChanged and several menu actions rely on these indexes. Tab changes go to
   * stateChanged.
   */
  protected Container createTabs()
  {
    this.tabs = new TitledTabbedPane();
    this.tabs.addTab("Comments", this.comment_panel, KeyEvent.VK_M);
    this.tabs.addTab("Forward List", this.forward_panel, KeyEvent.VK_W);

    if (this.dev_flag) {
      this.tabs.addTab("Revisions", this.revision_panel, KeyEvent.VK_R);
    }

    this.tabs.addChangeListener(this);

    // The tab title area holds the time zone label filled by getData and the comment panel's
    // append type field.
    this.time_zone_label = new JLabel("", SwingConstants.RIGHT);
    InputField type_fld = this.comment_panel.getShowTypeField();
    RowPanel p = new RowPanel();
    p.add(this.time_zone_label, 1.0D);
    p.add("Append Type", type_fld, 0.0D);
    p.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 7));

    this.tabs.setTitleComponent(p);

    return this.tabs;
  }

  /**
   * Binds Alt+M, Alt+W and Alt+R, active while focus is anywhere inside this window, to selecting
   * and focusing the Comments, Forward List and Revisions tabs.
   */
  private void installTabMenmonicActions() {
    KeyStroke m = KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.ALT_MASK);
    KeyStroke w = KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.ALT_MASK);
    KeyStroke r = KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_MASK);

    InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap amap = getActionMap();

    EAction am = new EAction(this)
    {
      public void runAction(ActionEvent e) {
        CallTrackingEntry.this.tabs.setSelectedIndex(0);
        CallTrackingEntry.this.comment_panel.requestFocus();
      }
    };
    EAction aw = new EAction(this)
    {
      public void runAction(ActionEvent e) {
        CallTrackingEntry.this.tabs.setSelectedIndex(1);
        CallTrackingEntry.this.forward_panel.requestFocus();
      }
    };
    EAction ar = new EAction(this)
    {
      public void runAction(ActionEvent e) {
        CallTrackingEntry.this.tabs.setSelectedIndex(2);
        CallTrackingEntry.this.revision_panel.requestFocus();
      }
    };
    imap.put(m, "Comments");
    imap.put(w, "Forward");
    imap.put(r, "Revision");

    amap.put("Comments", am);
    amap.put("Forward", aw);
    amap.put("Revision", ar);
  }

  /**
   * Tells the table framework which panel's table is showing. Comments returns an empty ID.
   */
  public String getTableID(EclipseTable table)
  {
    int index = this.tabs.getTabbedPane().getSelectedIndex();

    if (index == 2) {
      return REVISION_PANEL_ID;
    }
    if (index == 1) {
      return FORWARD_PANEL_ID;
    }
    return "";
  }

  /**
   * The append position and forward line labels come from their panels. stateChanged blanks the
   * one that belongs to the hidden tab.
   */
  protected EclipseStatusBar createStatusBar()
  {
    this.status_bar = new EclipseStatusBar();

    this.entered_label = new JLabel();
    this.entity_id_label = new JLabel();
    this.row_label = this.comment_panel.getAppendLabel();
    this.forwardLabel = this.forward_panel.getLineInfoComponent();

    this.spawn_button = new EButton("spawn_button", "Spawn");
    this.spawn_button.setMargin(new Insets(0, 0, 0, 0));
    this.parent_button = new EButton("parent_button", "View");
    this.parent_button.setMargin(new Insets(0, 0, 0, 0));

    // The Spawn button stays hidden until display finds spawned trackers.
    this.spawn_button.setVisible(false);
    this.spawn_button.addActionListener(this);

    this.status_bar.add("Entity ID: ", this.entity_id_label, 15, 0.0D);
    this.status_bar.add(this.entered_label, 14, 1.0D);
    this.status_bar.add(getViewOnlyLabel(), 8, 0.0D);

    this.status_bar.add(this.row_label, 18, 0.0D);
    this.status_bar.add(this.forwardLabel, 12, 0.0D);

    this.status_bar.addButton(this.spawn_button, 0.0D);
    this.status_bar.addButton(this.parent_button, 0.0D);

    this.forwardLabel.setText("");

    return this.status_bar;
  }

  /**
   * Tab order runs contact, category, work area, sub area, source, then comments. Priority through
   * security level, and next action through delivery date, also end in the comment panel.
   */
  private void setFocusPath() {
    setComponentAbove(this.category_field, this.contact_field);

    setComponentAfter(this.contact_field, this.category_field);

    setComponentAfter(this.category_field, this.work_area_field);
    setComponentAfter(this.work_area_field, this.sub_area_field);
    setComponentAfter(this.sub_area_field, this.source_field);
    setComponentAfter(this.source_field, this.comment_panel);

    setComponentAfter(this.priority_field, this.external_status_field);
    setComponentAfter(this.external_status_field, this.internal_status_field);
    setComponentAfter(this.internal_status_field, this.security_level_field);
    setComponentAfter(this.security_level_field, this.comment_panel);

    setComponentAfter(this.next_action_field, this.final_action_field);
    setComponentAfter(this.final_action_field, this.expected_date_field);
    setComponentAfter(this.expected_date_field, this.delivery_date_field);
    setComponentAfter(this.delivery_date_field, this.comment_panel);
  }

  public void fireMenuChangeEvent()
  {
    super.fireMenuChangeEvent();
  }

  /**
   * Handles a tab change. It refreshes menus and focus, resets the active IDs for Comments and
   * Forward List, files pending forward list edits when Comments or Revisions is selected, and
   * clears status labels that belong to other tabs.
   */
  public void stateChanged(ChangeEvent changeEvent)
  {
    fireMenuChangeEvent();
    this.tabs.getSelectedComponent().requestFocus();

    int index = this.tabs.getTabbedPane().getSelectedIndex();

    if ((index == 0) || (index == 1)) {
      setActiveID("TRACKER_ID", this.tracking_log.getID());
      setActiveID("ENTITY_ID", this.tracking_log.getField(19).toString());
      setActiveID("ACTIVE_ID", this.tracking_log.getID());
    }

    if ((index == 0) || (index == 2)) {
      this.forward_panel.fileIt();
    }

    if (this.tabs.getSelectedComponent().equals(this.forward_panel))
      this.row_label.setText("");
    else if (this.tabs.getSelectedComponent().equals(this.comment_panel))
      this.forwardLabel.setText("");
    else {
      this.row_label.setText("");
      this.forwardLabel.setText("");
    }
  }

  /**
   * Refreshes the due-date label when a TRACKER_VIEWED message names one of this tracker's spawned
   * trackers (field -5) or its parent (field 43).
   */
  private class CallTrackingMessageListener
    implements MessageListener
  {
    private CallTrackingMessageListener()
    {
    }

    public ContentPane getMessageReceiverContentPane()
    {
      return null;
    }

    public void messageReceived(MessageEvent e)
    {
      EDynArray message_data = e.getMessageData();
      String tk_id = message_data.toString(1, 1, 1);

      if ((e.getType().equals("TRACKER_VIEWED")) && (CallTrackingEntry.this.tracking_log != null) && ((Tools.locate(tk_id, CallTrackingEntry.this.tracking_log.getField(-5), 1, 0) > 0) || (tk_id.equals(CallTrackingEntry.this.tracking_log.getField(43).toString()))))
      {
        // The update runs under the shared TrackerEntry.DUE_DATE_LOCK.
        synchronized (TrackerEntry.DUE_DATE_LOCK) {
          CallTrackingEntry.this.setDueDateLabel();
        }
      }
    }
  }
  protected boolean edit_hrs = false;
  protected JLabel dummy;
  protected String revision_id;
  /**
   * Set by initSourceType. getData compares it with "CUST" to decide whether to show the problem
   * statement.
   */
  private String entity_key = "";
  /**
   * Set by the Detail Hours command. update then files 0.05 instead of 0.0.
   */
  private boolean hour_edited;
  private CallTrackingRevision revision_panel;
  /**
   * Keeps reminders to one showing per window.
   */
  private boolean reminders_displayed;
  /**
   * Name from the notifying constructor, passed to the log once getData creates it.
   */
  private String notify_name;
  /**
   * IDs returned by getTableID for the Forward List and Revisions tables.
   */
  private static String FORWARD_PANEL_ID = "Forward Panel";
  private static String REVISION_PANEL_ID = "Revision Panel";
  private boolean bypass_header;
  /**
   * Development account flag read from $ECLIPSE.ACCOUNT$. It adds the Develop menu, the Revisions
   * tab and extra hour items.
   */
  private boolean dev_flag;
  /**
   * Forward list returned by getData. The current user's ID is searched for in it to grant
   * view-only access.
   */
  private EDynArray fwd_list;
  private EclipseStatusBar status_bar;
  protected CallTrackingMessageListener call_track_mess_lis;
  /**
   * Whether the security level may be changed, worked out in displayPanel.
   */
  private boolean editable;
  private static final Logger LOGGER = Logger.getLogger(CallTrackingEntry.class);
}
