/*
 * Drives a calendar window that shows one user's, vehicle's or delivery's events in Daily, Weekly,
 * Monthly, Yearly and Planner tabs over a shared SchedulerDataModel. The constructor settles the
 * user, start tab and mode, then initContent builds the filter inputs, the tabs and the north
 * panel, and getExternalMenus builds the menus and enables them for the current tab. Filter edits
 * reach the model through inputValueChanged. Menu and toolbar commands arrive through
 * actionPerformed, tab switches through stateChanged, and display options are saved as screen
 * settings in windowCloseAllowed and read back in initContent and getExternalMenus.
 */
package com.obnedor.scheduler;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.SchedulerEvent;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Scheduler form is used as a calendar.
 */
@SuppressWarnings("serial")
public class Scheduler extends ContentPane implements ChangeListener, ActionListener, InputChangeListener {
    /**
     * Holds the five views; every view lookup and tab switch in this class goes through it.
     */
    private SchedulerTabPane tabs;
    /**
     * Shared by every view, so a filter change or refresh made here reaches all tabs.
     */
    private SchedulerDataModel data_model;

    private InputField group_inp;
    private InputField user_inp;
    private InputField type_inp;
    private InputField tz_inp;

    private ECheckBoxMenuItem five_day_view;
    private ECheckBoxMenuItem seven_day_view;
    private EMenuItem view_xref_menu;
    private EMenuItem edit_detail_menu;
    private EMenuItem delete_menu;
    private EMenuItem find_menu;
    private EMenuItem copy_menu;
    /**
     * Never null or empty after construction, because the constructor falls back to the session
     * user.
     */
    private String initial_user;
    private String user_inp_lbl;
    private JPanel user_panel;
    private JPanel group_panel;
    /**
     * One of the *_VIEW constants; initContent passes it to setCurrentView, so an unknown value
     * throws there.
     */
    private int start_view;
    /**
     * One of the *_MODE constants; it sets the label and whether the user field can be edited, and
     * it gives new vehicle events a type.
     */
    private int sched_mode;

    /**
     * Each value matches one case in setCurrentView and one tab added in initContent.
     */
    public final static int DAILY_VIEW = 0;
    public final static int WEEKLY_VIEW = 1;
    public final static int MONTHLY_VIEW = 2;
    public final static int YEARLY_VIEW = 3;
    public final static int PLANNER_VIEW = 4;

    public final static int DEFAULT_MODE   =  0;
    public final static int VEHICLE_MODE   =  1;
    public final static int DELIVERY_MODE   =  2;

    private static final String DAY_VIEW_OPTION = "SCHED_DAY_VIEW_OPTION";
    private static final String DAY_VIEW_OPTION_5 = "5";

    private static final String EVENT_TYPES_SHOWN = "SCHED_EVENT_TYPES_SHOWN";
    private static final String SHOW_BUSY = "BUSY";
    private static final String SHOW_AVAIL = "AVAIL";
    private static final String GROUP_SHOWN = "SCHED_GROUP_SHOWN";

    /**
     * Chains to the full constructor with the session user, no view date, editing allowed, the
     * Daily tab and the default mode.
     */
    public Scheduler() {
        this(null, null, false, DAILY_VIEW);
    }

    public Scheduler(String initial_user, String view_dt, boolean view_only) {
        this(initial_user, view_dt, view_only, DAILY_VIEW);
    }

    public Scheduler(String initial_user, String view_dt, boolean view_only, int default_view) {
        this(initial_user, view_dt, view_only, default_view, DEFAULT_MODE);
    }

    public Scheduler(String initial_user, String view_dt, boolean view_only, int default_view, int scheduler_mode) {
        super("Scheduler");

        // A null or empty user falls back to the logged-in user, so later code can compare
        // initial_user with the session ID.
        if ((initial_user == null) || initial_user.isEmpty()) {
            this.initial_user = EclipseSession.getUserID();
        }
        else {
            this.initial_user = initial_user;
        }

        this.start_view = default_view;
        // The model is built with the resolved user, so it never sees the null or empty value.
        this.data_model = new SchedulerDataModel(this, this.initial_user, view_dt);

        this.sched_mode = scheduler_mode;
        setViewOnly(view_only);
    }

    public void setViewDescription(String desc) {
        // Set the title bar description
        tabs.setTitleText(desc);

    }

    /**
     * Show the event detail form for the given event id.
     */
    public void showEventDetail(String event_id, String view_date, int view_mode) {
        // No detail dialog opens when the selected event's detail has flag 9 set.
        if (getSelectedEvent() != null && getSelectedEvent().getEventDetail().getFlag(9)) {
            return;
        }

        ScheduleDetailMaint detail = null;
        // The literal "NEW" means create, and createNewDetail may prefill the viewed user; any
        // other ID opens that existing event.
        if (event_id.equals("NEW")) {
            detail = createNewDetail(event_id, view_date, view_mode);
        }
        else {
            detail = new ScheduleDetailMaint(event_id, data_model.getTimezone(), view_date, null, view_mode, false);
        }

        // Show the event detail page.
        String res = EclipseWindowController.showDialog(this, detail, true, true);

        // If we need to update the view
        if (Tools.uniBoolean(res)) {
            // Always do a full refresh.
            data_model.fullRefresh();
        }
    }

    /**
     * do checks to see if this pane is ok to be displayed or not.
     */
    @Override
    public boolean shouldShowPane(ContentPane parent) {
        String formName;
        boolean showOk;

        // Only a scheduler started on the Planner tab needs the DAILY.PLANNER key; every other
        // start view is allowed.
        if (this.start_view == PLANNER_VIEW) {
            //if it is planner that has launched this form then it should only continue
            //if the user has the authorizations sufficient to do so.
            showOk = Authorization.checkKey("DAILY.PLANNER");
            formName = "Daily Planner";
        }
        else {
            showOk = true;
            formName = "Scheduler";
        }

        if (! showOk) {
            EclipseOptionPane.showErrorMessage("errorMessageScreen", parent, "You are not authorized to access the " + formName + ".");
        }
        return showOk;
    }

    @Override
    public void initContent() {

        this.tabs = new SchedulerTabPane();

        this.setLayout(new BorderLayout());

        // In delivery mode the user field has an empty Validation and starts disabled; other modes
        // check the ID with VERF.USER.ID.
        if (this.sched_mode == DELIVERY_MODE) {
            this.user_inp = new InputField("user_inp", new Validation(), 30, false);
            this.user_inp.setEnabled(false);
        }
        else {
            this.user_inp = new InputField("user_inp", new Validation("S:VERF.USER.ID", "MCU"), -1, false);
        }
        // The type field's stored IDs come from createTypeValidation, and windowCloseAllowed saves
        // them under the same preference names.
        this.type_inp = new InputField("type_inp", createTypeValidation(), -1, false);
        this.tz_inp   = new InputField("tz_inp",   new Validation("S:VERF.TIME.ZONE,2", ""), -1, false);
        this.group_inp = new InputField("group_inp", new Validation("S:VERF.USER.ID", "MCU"), -1, false, "Group", "");

        // Set the preferred widths
        this.user_inp.setPreferredWidth(1);
        this.type_inp.setPreferredWidth(12);
        this.tz_inp.setPreferredWidth(5);

        // if the user changes the values in the id fields, make sure the code is run so that the tables under all the tabs in the scheduler are updated with the new data record.
        this.user_inp.addInputChangeListener(this);
        this.type_inp.addInputChangeListener(this);
        this.tz_inp.addInputChangeListener(this);
        this.group_inp.addInputChangeListener(this);

        // get the scheduler type value from screen preferences
        String type_value = getScreenSetting(EVENT_TYPES_SHOWN);
        if (type_value.equalsIgnoreCase(SHOW_BUSY)) {
            this.type_inp.setValue("Show Busy Events");
        }
        else if (type_value.equalsIgnoreCase(SHOW_AVAIL)) {
            this.type_inp.setValue("Show Available Events");
        }
        else {
            this.type_inp.setValue("Show All Events");
        }

        // Construct the user panel that holds all the scheduler input fields (Except Group)...
        this.user_panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(5,5,5,0);
        gc.gridy = 0;
        // RELATIVE with gridy fixed at 0 puts each add to the right of the one before, so every
        // field sits on one row in the order added.
        gc.gridx = GridBagConstraints.RELATIVE;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0.0;
        gc.weighty = 0.0;

        // Set before initSchedulerMode, which may replace it, and read only after, when the label
        // is built.
        this.user_inp_lbl = "User ID";
        // Must run after user_inp exists, because vehicle and delivery modes disable it here.
        initSchedulerMode();

        this.user_panel.add(Tools.createLabel(this.user_inp_lbl, 'I', user_inp), gc);
        // Only the user field gets horizontal weight, so it takes all extra width on the row.
        gc.weightx = 1.0;
        this.user_panel.add(this.user_inp, gc);
        gc.weightx = 0.0;
        this.user_panel.add(Tools.createLabel("Event Types Shown", 'S', this.type_inp), gc);
        this.user_panel.add(this.type_inp, gc);
        this.user_panel.add(Tools.createLabel("Time Zone", 'Z', this.tz_inp), gc);
        this.user_panel.add(this.tz_inp, gc);

        // Construct the panel shown on the planner tab that holds the Group field...
        this.group_panel = new JPanel(new GridBagLayout());
        // Reuses gc, whose weightx is back to 0.0 here, so only group_inp stretches on the planner
        // row.
        this.group_panel.add(Tools.createLabel("Group", 'r', this.group_inp), gc);
        gc.weightx = 1.0;
        this.group_panel.add(this.group_inp, gc);

        // Construct views
        this.tabs.addTab("Daily", new DailyView(this.data_model, this), KeyEvent.VK_D);
        this.tabs.addTab("Weekly", new WeeklyView(this.data_model, this), KeyEvent.VK_W);
        this.tabs.addTab("Monthly", new MonthlyView(this.data_model), KeyEvent.VK_M);
        this.tabs.addTab("Yearly", new YearlyView(this.data_model), KeyEvent.VK_Y);
        this.tabs.addTab("Planner", new PlannerView(this.data_model), KeyEvent.VK_L);

        // Set the tab
        setCurrentView(this.start_view);
        SchedulerView view = getCurrentView();

        if (view instanceof PlannerView) {
            this.add(this.group_panel, BorderLayout.NORTH);
        }
        else {
            this.add(this.user_panel, BorderLayout.NORTH);
        }

        this.add(this.tabs, BorderLayout.CENTER);

        // initial_user is always set by the constructor, so this check always passes and the user
        // field always starts on that ID.
        if (this.initial_user != null && !this.initial_user.equals("")) {
            this.user_inp.setID(this.initial_user);
        }

        // Without planner authorization, the group is locked to the initial user and the field is
        // made read-only.
        if (!this.data_model.checkPlannerAuth(3, "")) {
            this.group_inp.setValue(this.initial_user, this.initial_user);
            this.data_model.setGroup(this.initial_user, false);
            this.group_inp.setEditable(false);
        }
        else {
            // Get the filter group value from preferences
            String group_value = getScreenSetting(GROUP_SHOWN);

            // An empty saved group falls back to the MISC.INDEX record keyed by "LAST.SCHED:" plus
            // the session user ID.
            if (group_value.equals("")) {
                EDynArray gv = new EDynArray();
                gv = Tools.readRecord("MISC.INDEX", "LAST.SCHED:" + EclipseSession.getUserID());
                if (gv != null) {
                    group_value = gv.toString();
                }
            }

            // With no group found anywhere, the model's group and the field are left as they are.
            if (group_value != null && !group_value.equals("")) {
                this.data_model.setGroup(group_value, false);
                this.group_inp.setValue(group_value, group_value);
            }
        }
    }

    private void initSchedulerMode() {

        // Default mode keeps the "User ID" label and leaves the field enabled; there is no case
        // for it.
        switch(this.sched_mode) {
        case VEHICLE_MODE:
            this.user_inp_lbl = "Vehicle ID";
            this.user_inp.setEnabled(false);
            break;
        case DELIVERY_MODE:
            this.user_inp_lbl = "Delivery ID";
            this.user_inp.setEnabled(false);
            break;
        }
    }


    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        // Builds four menus (File, Event, Options, Planner) and keeps the items that activateMenus
        // and windowCloseAllowed use later.
        EMenu[] menus = new EMenu[4];

        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("New Event", KeyEvent.VK_N, KeyEvent.VK_N, this);
        menus[0].addItem("Meeting Advisor", KeyEvent.VK_M, 0, this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);

        menus[1] = new EMenu("Event", 'E');
        this.view_xref_menu = menus[1].addItem("Edit Detail", KeyEvent.VK_D, KeyEvent.VK_D, this);
        this.edit_detail_menu = menus[1].addItem("View Cross-References", KeyEvent.VK_W, KeyEvent.VK_W, this);
        menus[1].addSeparator();
        this.delete_menu = menus[1].addItem("Delete Event", KeyEvent.VK_T, 0, this);

        // Unlike the other menus, Options is built with this pane passed twice, so its check boxes
        // can report to this class.
        menus[2] = new EMenu("Options", 'O', this, this);

        this.seven_day_view = menus[2].addCheckBoxItem("7 Day View", KeyEvent.VK_7, 0, false, false);
        this.five_day_view = menus[2].addCheckBoxItem("5 Day View", KeyEvent.VK_5, 0, false, false);

        menus[3] = new EMenu("Planner", 'P');
        this.find_menu = menus[3].addItem("Find", 0, 0, this);
        this.copy_menu = menus[3].addItem("Copy", KeyEvent.VK_C, KeyEvent.VK_C, this);

        // Add the menus to the group.
        ButtonGroup grp = new ButtonGroup();
        grp.add(this.seven_day_view);
        grp.add(this.five_day_view);

        // Check if five or seven day view is set.
        String pref = getScreenSetting(DAY_VIEW_OPTION);
        // Only the saved value "5" picks the five-day item; an empty or any other value falls back
        // to seven days.
        if (pref.equalsIgnoreCase(DAY_VIEW_OPTION_5)) {
            this.five_day_view.setSelected(true);
        } else {
            this.seven_day_view.setSelected(true);
        }
        // Must come after the menu fields above are set, because activateMenus enables and
        // disables them.
        activateMenus();

        // Return the list of menus for this pane.
        return menus;
    }

    public void setCurrentView(int view_mode) {
        // Get the component.
        String tab_name;

        // convert view mode constant to tab name constants
        switch(view_mode) {
            case DAILY_VIEW:
                tab_name = "Daily";
                break;
            case WEEKLY_VIEW:
                tab_name = "Weekly";
                break;
            case MONTHLY_VIEW:
                tab_name = "Monthly";
                break;
            case YEARLY_VIEW:
                tab_name = "Yearly";
                break;
            case PLANNER_VIEW:
                tab_name = "Planner";
                break;
            default:
                // Any value outside 0 to 4, for example 5, throws rather than leaving the tab as
                // it was.
                throw new IllegalArgumentException("Invalid Mode");
        }

        // set current tab to given view mode
        this.tabs.setSelectedHeading(tab_name);
    }

    /**
     * Return the currently selected view.
     */
    public SchedulerView getCurrentView() {
        return this.tabs.getSelectedView();
    }

    /**
     * Creates the type validation used by the type field.
     */
    private Validation createTypeValidation() {
        // setup validation for Scheduler "Type" combo box
        EDynArray ids = new EDynArray("0,2,1".replace(',', '\u00fd'));
        EDynArray disps = new EDynArray("Show All Events,Show Busy Events,Show Available Events".replace(',', '\u00fd'));
        return new DataValidation(ids, disps);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Fires on each tab change once frameOpened has registered this listener.
        activateMenus();
    }

    private void activateMenus() {
        // Tells the newly shown view it was selected before the menus and panels change.
        getCurrentView().viewSelected();

        SchedulerView view = getCurrentView();

        // Shows the Group panel and the Find and Copy items on the Planner tab only; every other
        // tab gets the user panel.
        if (view instanceof PlannerView) {
            this.remove(this.user_panel);
            this.add(this.group_panel, BorderLayout.NORTH);
            this.find_menu.setEnabled(true);
            this.copy_menu.setEnabled(true);
        } else {
            this.remove(this.group_panel);
            this.add(this.user_panel, BorderLayout.NORTH);
            this.find_menu.setEnabled(false);
            this.copy_menu.setEnabled(false);
        }

        // The 5-day and 7-day items work only on the Weekly tab.
        if (view instanceof WeeklyView) {
            this.seven_day_view.setEnabled(true);
            this.five_day_view.setEnabled(true);
        } else {
            this.seven_day_view.setEnabled(false);
            this.five_day_view.setEnabled(false);
        }

        // The Event menu items are enabled only on the Daily tab, though menuGetSelectedEvent also
        // handles Weekly.
        if (view instanceof DailyView) {
            this.view_xref_menu.setEnabled(true);
            this.edit_detail_menu.setEnabled(true);
            this.delete_menu.setEnabled(true);
        } else {
            this.view_xref_menu.setEnabled(false);
            this.edit_detail_menu.setEnabled(false);
            this.delete_menu.setEnabled(false);
        }
    }

    private void deleteEvent() {
        EventComponent sel_event = menuGetSelectedEvent();
        if (sel_event != null) {
            sel_event.deleteEvent();
        }
    }

    private void editEventDetail() {

        // Execute the detail window on a background thread.
        EclipseThreadHelper.executeContentPaneWorker(this, new EclipseThreadWorker<Void>() {
            @Override
            public Void run() {
                EventComponent sel_event = menuGetSelectedEvent();
                if (sel_event != null) {
                    sel_event.editDetail();
                }
                return null;
            }
        });
    }

    private void viewEventXRefs() {
        EventComponent sel_event = menuGetSelectedEvent();
        if (sel_event != null) {
            sel_event.viewCrossReferences();
        }
    }

    /*
     * This method returns a selected event from the scheduler view (Daily or Weekly views only)
     * event selected from EventComponent.getSelectedEvent() method
     */
    private EventComponent menuGetSelectedEvent() {
        // An event already selected in the Daily or Weekly view wins; the pick list is used only
        // when there is none.
        EventComponent sel_event = getSelectedEvent();
        // If nothing is selected, let the user pick one of the events on the selected date.
        if (sel_event == null) {
            // Asks for events from the selected date to the same date, which is a single day.
            EventDescriptor[] events = this.data_model.getEvents(this.data_model.getSelectedDate(), this.data_model.getSelectedDate());
            // Only a null array shows the error; an empty array still goes to the selection list.
            if (events == null) {
                EclipseOptionPane.showErrorMessage("menuGetSelectedEvent", this, "There are no events on this date.");
            }
            else {
                sel_event = SchedSelectionList(events);
            }
        }
        return sel_event;
    }

    /*
     * Lets the user pick one of the given events from a list and selects
     * its component in the Daily or Weekly view.
     */
    private EventComponent SchedSelectionList(EventDescriptor[] events) {

        EventComponent sel_event = null;
        EDynArray ids = new EDynArray();
        EDynArray descs = new EDynArray();

        // get the current view for reference
        SchedulerView cur_view = getCurrentView();

        // initialize returned selection index
        int selection = 0;

        // if no events provide returned result
        if (events == null) {
            return sel_event;
        }
        // Row IDs are 1-based (event 0 gets ID 1), and each description is read from the event's
        // detail in the model.
        for (int ii = 0; ii < events.length; ii++) {
            ids.append(1, ii + 1, ii + 1);
            descs.append(1, ii + 1, this.data_model.getEventDetail(events[ii]).getDescription());
        }
        MenuTableDialog selectDialog = new MenuTableDialog(this, "Event Selection", descs, ids);
        selectDialog.showDialog();
        // The selected row is used as a zero-based index into events, so row 2 maps to events[2];
        // a negative value means nothing was chosen.
        selection = selectDialog.getSelectedRow();

        // TEST if an active row selected from the MenuTableDialog
        if (selection >= 0) {
            // find the component for the selected event
            if (cur_view instanceof DailyView) {
                sel_event = ((DailyView)cur_view).getEcomponentByDesc(events[selection]);
            }
            else if (cur_view instanceof WeeklyView) {
                sel_event = ((WeeklyView)cur_view).getEcomponentByDesc(events[selection]);
            }
        }
        // Marking the component selected lets the next menu action use it without showing the list
        // again.
        if (sel_event != null) sel_event.setSelected(true);
        return sel_event;
    }


    /**
     * Return the currently selected event, if any.
     */
    private EventComponent getSelectedEvent() {
        // Returns null on the Monthly, Yearly and Planner tabs, since only Daily and Weekly hold
        // event components.
        SchedulerView cur_view = getCurrentView();
        EventComponent result = null;

        if (cur_view instanceof DailyView) {
            result = ((DailyView)cur_view).getSelectedEvent();
        } else if (cur_view instanceof WeeklyView) {
            result = ((WeeklyView)cur_view).getSelectedEvent();
        }
        return result;
    }

    /**
     * Create a new SchedulerEvent to use as a basis when creating a new
     * event detail, with the currently viewed user as the record owner.
     **/
    private ScheduleDetailMaint createNewDetail(String event_id, String view_date, int view_mode) {
        String owner = EclipseSession.getUserID();
        String currentUserDisplayed = this.data_model.getUser();
        SchedulerEvent rec = null;

        // If the viewed user is the session user, rec stays null and the detail form starts blank.
        if (!currentUserDisplayed.equals(owner)) {
            // Add the person being viewed, and remove the current user.
            rec = new SchedulerEvent();
            rec.addUser(currentUserDisplayed);
            rec.removeUser(owner);
            if(this.sched_mode == VEHICLE_MODE){
                // Vehicle events default to the Service Reminder type.
                rec.setField(SchedulerEvent.TYPE, "Service Reminder");
            }
        }

        // Create the event detail page.
        ScheduleDetailMaint detail = new ScheduleDetailMaint(event_id, this.data_model.getTimezone(), view_date, rec, view_mode, false);
        return detail;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Dispatches on the action command string; the stp- commands move the current view, and
        // the others match menu item labels.
        SchedulerView current_view = getCurrentView();
        Calendar dt;
        String cmd = e.getActionCommand();

        if (cmd.equals("stp-previous")) {
            current_view.gotoPrevious();
        }
        else if (cmd.equals("stp-next")) {
            current_view.gotoNext();
        }
        else if (cmd.equals("stp-goto")) {
            DateInput inp = new DateInput("date_inp");
            inp.setPreferredWidth(8);
            EDynArray result = EclipseOptionPane.showInputDialog("actionPerformed", this, "Goto Date", inp, "Goto Date", true);
            // Cancelling the dialog leaves the view where it is; otherwise the first field, an
            // Eclipse date, is turned into a Calendar.
            if (result != null && !result.equals("")) {
                dt = Calendar.getInstance();
                dt.setTime(ToolsDateTime.convertDateEclipseToJava(result.get(1).toString()));
                current_view.gotoDate(dt);
            }
        }
        else if (cmd.equals("stp-today")) {
            current_view.gotoDate(Calendar.getInstance());
        }
        else if (cmd.equals("Delete Event")) {
            deleteEvent();
        }
        else if (cmd.equals("Edit Detail")) {
            editEventDetail();
        }
        else if (cmd.equals("View Cross-References")) {
            viewEventXRefs();
        }
        else if (cmd.equals("Meeting Advisor")) {
            EclipseWindowController.createWindow(this, new MeetingAdvisor());
        }
        else if (cmd.equals("Find")) {
            SchedulerView cur_view = getCurrentView();
            if (cur_view instanceof PlannerView) {
                ((PlannerView)cur_view).findUser();
            }
        }
        else if (cmd.equals("Copy")) {
            SchedulerView cur_view = getCurrentView();
            if (cur_view instanceof PlannerView) {
                ((PlannerView)cur_view).copyEvent();
            }
        }
        else if (cmd.equals("7 Day View") || cmd.equals("5 Day View")) {
            int new_mode;
                SchedulerView view = getCurrentView();
                // Outside the Weekly tab the error is shown and the check box is put back to the
                // Weekly view's real mode: 1 selects five days, anything else selects seven.
                if (!(view instanceof WeeklyView)) {
                    EclipseOptionPane.showErrorMessage("actionPerformed2", this, "You must be viewing the Weekly view to change the mode");
                    if (((WeeklyView)this.tabs.getViewWithHeading("Weekly")).getDisplayMode() == 1) {
                        this.five_day_view.setSelected(true);
                    }
                    else {
                        this.seven_day_view.setSelected(true);
                    }
                    return;
                }
                // figure out what view was requested.
                switch(e.getActionCommand().charAt(0))
                {
                case '5':
                    new_mode = 1;
                    break;
                case '7':
                    new_mode = 0;
                    break;
                default:
                    return;
                }

                // The mode is set and the title refreshed only when it really changes, so choosing
                // the current mode again does nothing.
                if (new_mode != ((WeeklyView)view).getDisplayMode()) {
                    ((WeeklyView)view).setDisplayMode(new_mode);
                    this.setViewDescription(view.getViewDescription());
                }
        }
        else if (cmd.equals("New Event")) {
            // A view date of null and a mode of -1 go to the new-event form, because a menu
            // request has no clicked cell.
            showEventDetail("NEW", null, -1);
        }
        else if (cmd.equals("Exit")) {
            closeWindow();
        }
    }

    @Override
    public boolean windowCloseAllowed() {
        // Saves "5" for five-day or an empty value for seven-day, which getExternalMenus reads
        // back.
        if (this.five_day_view.isSelected()) {
            setScreenSetting(DAY_VIEW_OPTION, DAY_VIEW_OPTION_5);
        }
        else {
            setScreenSetting(DAY_VIEW_OPTION, "");
        }

        //Save the currently selected scheduler type to the screen settings
        String type_value = this.type_inp.getID();
        // Type ID 2 saves BUSY, ID 1 saves AVAIL, and ID 0 saves an empty value, matching the
        // mapping read in initContent.
        if (type_value.equalsIgnoreCase("2")) {
            setScreenSetting(EVENT_TYPES_SHOWN, SHOW_BUSY);
        }
        else if (type_value.equalsIgnoreCase("1")) {
            setScreenSetting(EVENT_TYPES_SHOWN, SHOW_AVAIL);
        }
        else {
            setScreenSetting(EVENT_TYPES_SHOWN, "");
        }

        // Save the group shown to the screen settings
        setScreenSetting(GROUP_SHOWN, this.group_inp.getID());

        // Return allowed.
        return true;
    }

    /**
     * Called when the value of an input field changes
     * We switch on the object that sent the notification.
     */
    @Override
    public void inputValueChanged(InputChangeEvent e) {
        // Sources are compared by reference against the four input fields; an event from any other
        // source changes nothing in the model.
        Object src = e.getSource();

        if (src == this.user_inp) {
            this.data_model.setUser(e.getNewID());
        }
        else if (src == this.type_inp) {
            this.data_model.setShowType(e.getNewID());
        }
        else if (src == this.tz_inp) {
            this.data_model.setTimezone(e.getNewID());
        } else if (src == this.group_inp) {
            // Only the group field passes true to setGroup; the calls in initContent pass false.
            this.data_model.setGroup(e.getNewID(), true);
        }
        // Focus returns to the current view after any change, so keyboard use continues in the
        // calendar.
        getCurrentView().getDefaultFocusComponent().requestFocus();
    }

    @Override
    public void frameOpened(EclipseFrameEvent e) {

        // Toolbar commands (the stp-* cases) reach actionPerformed once this listener is
        // registered.
        this.tabs.addActionListener(this);

        try {
            // The subroutine takes two arguments: argument 0 carries the user ID in and the user
            // description out, and argument 1 returns the time zone.
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.SCHED.INIT", 2);
            subr.setArg(0, this.user_inp.getID());
            subr.call();

            EDynArray user_desc = new EDynArray(subr.getArg(0));

            this.user_inp.setValue(user_desc);
            this.tz_inp.setValue(subr.getArg(1));
        } catch (Exception exc) {
            LOGGER.error("Failed to complete call to subroutine JAVA.SCHED.INIT.", exc);
        }
        getCurrentView().viewSelected();
        // Registered last, so only tab changes after this point call stateChanged and
        // activateMenus.
        this.tabs.addChangeListener(this);
    }

    private static final Logger LOGGER = Logger.getLogger(Scheduler.class);
}
