package com.obnedor.scheduler;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ToolsDateTime;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

/**
 * Responsible for maintaining the model data that underlies the visual
 * display elements of the Eclipse Scheduler.
 */
public class SchedulerDataModel
{
    private static final Logger LOGGER = Logger.getLogger(SchedulerDataModel.class);

    /**
     * The calendar event descriptors.  The key to this map is the event
     * descriptors themselves.
     */
    private TreeMap<EventDescriptor,EventDescriptor> event_ids;

    /** Stores the actual calendar event data. */
    private HashMap<String,EventDetail> event_detail;

    /**
     * Stores all list of event descriptors associated with an event ID.
     */
    private HashMap<String,ArrayList> events_for_ids;

    /** The current visual representation. */
    private Scheduler scheduler;

    /** The current date range of the data stored in the model. */
    private Calendar start_dt, end_dt;

    /** The day of the month that has the focus. */
    private Calendar selected_date;
    private String group_id;
    private String user_id;
    private String timezone;
    private String show_type;
    private boolean calendar_only;
    private JToolTip tool_tip;

    /**
     * Instantiates this class with the initial user (current user if specified user is null)
     * and view date.
     * @param scheduler A reference to the parent scheduler.
     * @param initial_user The initial user to display.
     * @param initial_view_dt The current date to display.
     */
    public SchedulerDataModel(Scheduler scheduler, String initial_user, String initial_view_dt)
    {
        this.scheduler = scheduler;

        event_ids = new TreeMap<EventDescriptor,EventDescriptor>();
        event_detail = new HashMap<String,EventDetail>();
        events_for_ids = new HashMap<String,ArrayList>();
        timezone = "";
        show_type = "";

        if (initial_user != null && !initial_user.equals("")) {
            user_id = initial_user;
        }
        else {
            user_id = EclipseSession.getUserID();
        }

        planner_auth = Authorization.getLevel("DAILY.PLANNER");

        selected_date = Calendar.getInstance();

        if (initial_view_dt != null) {
            selected_date.setTime(ToolsDateTime.convertDateEclipseToJava(initial_view_dt));
        }
    }

    public void setUser(String user_id)
    {
        this.user_id = user_id;
        fullRefresh();
    }

    public String getUser()
    {
        return user_id;
    }
    
    public void setGroup(String group_id, boolean refresh)
    {
        // Below view-others level, the group is forced to the session user whatever was passed in.
        if(planner_auth < AUTH_VIEW_OTHERS)
            this.group_id = EclipseSession.getUserID(); //get the current user of the session
        else
            this.group_id = group_id;
        
        if(refresh)
            fullRefresh();
    }

    public String getGroup()
    {
        return group_id;
    }

    public void setShowType(String type)
    {
        show_type = type;
        fullRefresh();
    }

    public void setTimezone(String tz)
    {
        timezone = tz;
        fullRefresh();
    }

    public String getTimezone()
    {
        return timezone;
    }

    public void setSelectedDate(Calendar date)
    {
        selected_date = (Calendar)date.clone();
    }

    public Calendar getSelectedDate()
    {
        return (Calendar)selected_date.clone();
    }

    /**
     * Retrieves the event descriptors for a date range beginning on the
     * start date and ending on the end date, inclusive of both.
     * @param start A calendar representing the start date of the range.
     * @param end A calendar representing the end date of the range.
     * @return An array of event descriptors for the given date range.
     */
    public EventDescriptor[] getEvents(Calendar start, Calendar end)
    {
        // The lower key sits at 00:00:00.000 of the start day and the upper key at 23:59:59.999 of
        // the end day, so the exclusive upper bound of subMap still takes in every event that
        // starts on the end day.
        SortedMap del_events = event_ids.subMap(new IndexKey(start, true), new IndexKey(end, false));
        Set events = del_events.keySet();
        // Only descriptors are returned, ordered as the tree orders them. Detail has to be fetched
        // separately through getEventDetail.
        return (EventDescriptor[])events.toArray(new EventDescriptor[0]);
    }

    /**
     * Retrieves the event detail for an event.
     * @param event The event descriptor for which the detailed data is to be retrieved.
     * @return The detailed data for the event.
     */
    public EventDetail getEventDetail(EventDescriptor event)
    {
        // An event still being created has no entry in event_detail, so it gets an empty detail
        // rather than a null lookup.
        if (event.isNewEvent()) {
            return (new EventDetail(new EDynArray()));
        }
        // This is null when the descriptor was never loaded or its ID has been unloaded.
        return (event_detail.get(event.id));
    }

    /**
     * Sets the date range to be maintained in this list model.
     * @param new_range A Calendar object representing the first and last day to be retrieved.
     */
    public void setDataRange(DataRange new_range)
    {
        if (new_range == null) {
            return;
        }

        EventsRequest request = new EventsRequest();

        // A change of the calendar-only flag makes every loaded event suspect, and a null range
        // means nothing is loaded yet. Either way the model is emptied and the whole new range is
        // requested.
        if (new_range.cal_only != calendar_only || start_dt == null || end_dt == null) {
            calendar_only = new_range.cal_only;
            unloadAllEvents();
            request.add(new_range.start_dt, new_range.end_dt);
        }
        else {
            // Days that fall before the new start are dropped, from the old start day through the
            // end of the day before the new start.
            if (new_range.start_dt.after(start_dt)) {
                unloadEvents(new IndexKey(start_dt, true), new IndexKey(new_range.start_dt, true));
            }

            // Days that fall after the new end are dropped, from just after the new end day
            // through the old end day.
            if (new_range.end_dt.before(end_dt)) {
                unloadEvents(new IndexKey(new_range.end_dt, false), new IndexKey(end_dt, false));
            }

            if (new_range.start_dt.before(start_dt)) {
                // When the new range lies wholly before the old one, the whole new range is
                // requested. Otherwise only the front part up to the old start is requested.
                if (new_range.end_dt.before(start_dt)) {
                    request.add(new_range.start_dt, new_range.end_dt);
                }
                else {
                    request.add(new_range.start_dt, start_dt);
                }
            }

            if (new_range.end_dt.after(end_dt)) {
                // This mirrors the start side. If the new range overlaps the old one, only the
                // tail from the old end is requested. Otherwise the whole new range is.
                if (new_range.start_dt.before(end_dt)) {
                    request.add(end_dt, new_range.end_dt);
                }
                else {
                    request.add(new_range.start_dt, new_range.end_dt);
                }
            }
        }

        // These must be stored before loading, so that later diffs compare against the range just
        // requested.
        start_dt = new_range.start_dt;
        end_dt = new_range.end_dt;

        if (!request.isEmpty()) {
            loadEvents(request);
        }
        else {
            // Nothing new needs fetching, but unloading may have removed events, so the view still
            // has to repaint.
            scheduler.getCurrentView().refreshData();
        }
    }

    /**
     * Retrieves the parent scheduler.
     * @return The scheduler this model belongs to.
     */
    public Scheduler getScheduler()
    {
        return scheduler;
    }

    /**
     * Used to dispatch events on the data layer.
     * @param change The change that needs to be dispatched for bookkeeping purposes.
     */
    public void updateEvent(EventChange change)
    {
        try {
            String rep_apply_dt = "";
            boolean apply_change = true;

            // Flag 1 marks a repeating event. The dialog returns 0 for All, 1 for Current and 2
            // for Cancel. Any other value falls through and applies the change to all occurrences.
            if (change.getEventDetail().getFlag(1)) {
                String[] options = new String[] { "All", "Current", "Cancel" };
                char[] opt_chars = new char[] { 'A', 'R', 'C' };
                int ret = EclipseOptionPane.showOptionDialog("updateEvent1", 
                                                             scheduler, 
                                                             "Apply changes to current day or all occurrences?",
                                                             "Repeating Event",
                                                             EclipseOptionPane.QUESTION_MESSAGE,
                                                             options,
                                                             opt_chars,
                                                             0);
                switch (ret) {
                case 1:
                    // A non-empty rep_apply_dt limits the change to the occurrence that starts on
                    // this date.
                    rep_apply_dt = ToolsDateTime.convertDateJavaToEclipse(change.getEventDescriptor().getStartTime().getTime());
                    break;
                case 2:
                    apply_change = false;
                    break;
                }
            }

            if (apply_change) {
                EventsRequest request = new EventsRequest();
                // The whole current range is sent so that the reply can replace the model contents
                // in one pass.
                request.add(start_dt, end_dt);

                EclipseSubroutine subr = new EclipseSubroutine("JAVA.SCHED.UPD.EVENT", 14);
                subr.setArg(0, user_id);                                      // The user.
                subr.setArg(1, timezone);                                     // The timezone code of the dates displayed.
                subr.setArg(2, change.getID());                               // The event ID.
                subr.setArg(3, change.isTimeless() ? "1" : "");               // Whether the event has no time component.
                subr.setArg(4, change);                                       // The change object.
                subr.setArg(5, change.isEventDelete() ? "1" : "");            // Whether or not the change is to delete the event.
                subr.setArg(6, rep_apply_dt);                                 // The date to apply the change to for repeating events.
                subr.setArg(7, request);                                      // The current date range so that the subroutine can return those events.
                subr.setArg(8, show_type);                                    // The event types to show.

                subr.setArg(9, calendar_only ? "1" : "");                     // Whether to return only calendar events.

                subr.call();

                // Argument 13 carries an error text. When it is non-empty the model is left
                // untouched.
                String err = subr.getArg(13);
                if (!err.equals("")) {
                    EclipseOptionPane.showErrorMessage("updateEvent2", 
                                                       getScheduler(),
                                                       err);
                }
                else {
                    EDynArray evt_descs = new EDynArray(subr.getArg(10));
                    EDynArray det_ids = new EDynArray(subr.getArg(11));
                    EDynArray evt_det = new EDynArray(subr.getArg(12));

                    // Replace the model contents with the events returned by the subroutine
                    // for the current date range.
                    unloadAllEvents();
                    addEventsToModel(evt_descs, det_ids, evt_det);
                }
            }
        }
        catch (Exception e) {
        	LOGGER.error("Failed to complete call to subroutine JAVA.SCHED.UPD.EVENT.",e);
        }
    }

    /**
     * Forces a refresh of all data contained by the model.  This can be
     * used by the view to display a previously requested set of data.
     */
    public void fullRefresh()
    {
        // Nulling the range forces setDataRange down its full reload branch.
        start_dt = null;
        end_dt = null;
        setDataRange(scheduler.getCurrentView().getDataRange());
    }

    /**
     * Builds the string for display the tool tip.  The rows are delimited with
     * decimal 254, and the time and the description within a row are delimited
     * with decimal 253.
     * @param evt_descs A list of event descriptors that need to be displayed in the tool tip.
     * @return The text for the tool tip in a format needed for the custom rendering code.
     */
    public String buildDayToolTipText(EventDescriptor[] evt_descs)
    {
        String result = null;

        if (evt_descs != null && evt_descs.length > 0) {
            StringBuffer tmp = new StringBuffer();
            SimpleDateFormat fmt = new SimpleDateFormat();
            fmt.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());

            fmt.applyPattern("MMMM d, yyyy");
            // The heading uses the first descriptor's date, so the caller is expected to pass
            // events from a single day.
            tmp.append(fmt.format(evt_descs[0].getStartTime().getTime()));

            fmt.applyPattern("hh:mm a");

            for (int i = 0; i < evt_descs.length; i++) {
                // Character 254 separates rows and 253 separates time from description. DayToolTip
                // splits the text on these same marks through EDynArray.
                tmp.append(EDynArray.FM);
                if (evt_descs[i].isTimeless()) {
                    tmp.append("**Timeless**");
                }
                else {
                    tmp.append(fmt.format(evt_descs[i].getStartTime().getTime()).toLowerCase());
                    tmp.append(" - ");
                    tmp.append(fmt.format(evt_descs[i].getEndTime().getTime()).toLowerCase());
                }
                tmp.append(EDynArray.VM);
                // An event whose detail is not loaded makes getEventDetail return null, and this
                // line then fails.
                tmp.append(getEventDetail(evt_descs[i]).getDescription());
            }

            result = tmp.toString();
        }

        return result;
    }

    /**
     * Retrieves the tool tip for the day view with starting and end times and descriptions of all the events
     * for that day.  Used when the tool tip for the view is being put up.
     * @param comp_for The component the tool tip is to be displayed for.
     * @return The component that represents the content of the tool tip.
     */
    public JToolTip getDayToolTip(JComponent comp_for)
    {
        if (tool_tip == null) {
            // One tooltip instance is created lazily and reused for every component.
            tool_tip = new DayToolTip();
        }

        tool_tip.setComponent(comp_for);
        // updateUI makes the tooltip take up the current look and feel for each showing.
        tool_tip.updateUI();

        return tool_tip;
    }

    /**
     * Loads the given list of events for the current date range.
     * @param request The date ranges to load.
     */
    private void loadEvents(EventsRequest request)
    {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.SCHED.GET.DATA", 8);

            subr.setArg(0, user_id);                      // The user.
            subr.setArg(1, timezone);                     // The timezone.
            subr.setArg(2, request);                      // The requested dates.
            subr.setArg(3, show_type);                    // The event types to show.
            subr.setArg(4, calendar_only ? "1" : "");     // Whether to return only calendar events.

            subr.call();

            // With no timezone chosen yet, the zone the subroutine returns in argument 1 is
            // adopted for later calls.
            if (timezone.equals("")) {
                timezone = subr.getArg(1);
            }

            // Add the returned data to the model.
            EDynArray evt_descs = new EDynArray(subr.getArg(5));
            EDynArray det_ids = new EDynArray(subr.getArg(6));
            EDynArray evt_det = new EDynArray(subr.getArg(7));

            addEventsToModel(evt_descs, det_ids, evt_det);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addEventsToModel(EDynArray evt_descs, EDynArray det_ids, EDynArray evt_det)
    {
        int ct = evt_descs.dcount();
        // EDynArray positions are 1-based. In each row, value 1 is the ID, 2 the date, 3 the start
        // and 4 the end.
        for (int i = 1; i <= ct; i++) {
            String id = evt_descs.get(i, 1).toString();
            String dt = evt_descs.get(i, 2).toString();
            String st = evt_descs.get(i, 3).toString();
            String end = evt_descs.get(i, 4).toString();

            EventDescriptor evt_desc = new EventDescriptor(id, dt, st, end);
            // The tree keeps descriptors in EventDescriptor order, which the date-range subMap
            // calls rely on.
            event_ids.put(evt_desc, evt_desc);

            // For the mapping of IDs to calendar events, a list is being used
            // to support repeating events which may have multiple event descriptors
            // for a given ID.
            ArrayList lst = events_for_ids.get(id);
            if (lst == null) {
                lst = new ArrayList();
                events_for_ids.put(id, lst);
            }
            lst.add(evt_desc);
        }

        ct = det_ids.dcount();
        // Detail rows line up by position with det_ids, so entry i of evt_det belongs to the ID in
        // row i.
        for (int i = 1; i <= ct; i++) {
            String id = det_ids.get(i, 1).toString();
            EventDetail det = new EventDetail(evt_det.get(i));

            event_detail.put(id, det);
        }

        scheduler.getCurrentView().refreshData();
    }

    private void unloadEvents(IndexKey st, IndexKey end)
    {
        SortedMap del_events = event_ids.subMap(st, end);
        // Keys are copied out first, because removing from event_ids while iterating the subMap
        // view would break the iterator.
        ArrayList del_list = new ArrayList();

        Iterator iter = del_events.keySet().iterator();
        while (iter.hasNext()) {
            del_list.add(iter.next());
        }

        int ct = del_list.size();
        for (int i = 0; i < ct; i++) {
            EventDescriptor evt = (EventDescriptor)del_list.get(i);
            event_ids.remove(evt);

            ArrayList evt_lst = events_for_ids.get(evt.id);
            evt_lst.remove(evt);

            // The detail is shared by every occurrence of an ID, so it is only dropped when no
            // descriptor of that ID is left.
            if (evt_lst.size() == 0) {
                event_detail.remove(evt.id);
                events_for_ids.remove(evt.id);
            }
        }
    }

    private void unloadAllEvents()
    {
        event_ids.clear();
        event_detail.clear();
        events_for_ids.clear();
    }

    private static class EventsRequest
    {
        private EDynArray request;
        public EventsRequest()
        {
            request = new EDynArray();
        }

        public void add(Calendar st_dt, Calendar end_dt)
        {
            String ecl_st = ToolsDateTime.convertDateJavaToEclipse(st_dt.getTime());
            String ecl_end = ToolsDateTime.convertDateJavaToEclipse(end_dt.getTime());
            // Each added range becomes one attribute holding the start and end date separated by
            // char 253. Index -1 appends.
            request.set(-1, ecl_st + EDynArray.VM + ecl_end);
        }

        public boolean isEmpty()
        {
            // A request stays empty only when add was never called.
            return (request.equals(""));
        }

        public String toString()
        {
            return request.toString();
        }
    }

    /**
     * Simple class representing a contiguous date range.  It has
     * a boolean flag so that it can be used to represent both
     * date ranges that contain all events or only calendar events.
     */
    public static class DataRange
    {
        public Calendar start_dt;
        public Calendar end_dt;
        public boolean cal_only;
        public DataRange(Calendar start_dt, Calendar end_dt, boolean is_calendar_only)
        {
            this.start_dt = start_dt;
            this.end_dt = end_dt;
            cal_only = is_calendar_only;
        }
    }

    private static class IndexKey
    extends EventDescriptor
    {
        private boolean day_start;
        public IndexKey(Calendar date, boolean day_start)
        {
            // A bare descriptor is used only as a search bound in event_ids, and its start_time is
            // set to a day edge below.
            super("", "0", "0", "0");
            start_time = (Calendar)date.clone();
            // For day start, use 00:00:00.000; for day end, use 23:59:59.999.
            start_time.set(Calendar.HOUR_OF_DAY, day_start ? 0 : 23);
            start_time.set(Calendar.MINUTE, day_start ? 0 : 59);
            start_time.set(Calendar.SECOND, day_start ? 0 : 59);
            start_time.set(Calendar.MILLISECOND, day_start ? 0 : 999);

            end_time = (Calendar)start_time.clone();
            // The end time is moved one day outward from the bound. The ordering of
            // EventDescriptor decides how this affects key comparisons.
            end_time.add(Calendar.DAY_OF_MONTH, day_start ? 1 : -1);

            this.day_start = day_start;
        }

        public String toString()
        {
            StringBuffer result = new StringBuffer();
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
            format.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
            result.append(format.format(this.start_time.getTime())).append(" - ");
            format.applyPattern("hh:mm:ss");
            result.append(this.day_start ? "day start" : "day end");
            result.append("(").append(format.format(this.start_time.getTime())).append(")");
            return result.toString();
        }
    }

    private static class DayToolTip
    extends JToolTip
    {
        private Dimension pref_size;
        private int max_time_w;
        private Font bold;

        public DayToolTip()
        {
            pref_size = new Dimension();
            max_time_w = 0;
            // The bold font is derived once from the initial font. Later font changes do not
            // update it.
            bold = getFont().deriveFont(Font.BOLD);
        }

        public void setTipText(String tip_text)
        {
            super.setTipText(tip_text);
            // The size is recomputed whenever the text changes, because getPreferredSize returns
            // the cached pref_size.
            layoutToolTip();
        }

        public Dimension getPreferredSize()
        {
            return pref_size;
        }

        private void layoutToolTip()
        {
            Insets insets = getInsets();
            // The 6 horizontal and 7 vertical pixels are padding on top of the insets. The 6
            // matches the 3-pixel left margin in paintComponent and the separator width.
            pref_size.width = insets.left + insets.right + 6;
            pref_size.height = insets.top + insets.bottom + 7;
            int max_desc_w = 0;
            max_time_w = 0;

            String txt = getTipText();
            if (txt != null) {
                FontMetrics plain_fm = getFontMetrics(getFont());
                FontMetrics bold_fm = getFontMetrics(bold);
                EDynArray display = new EDynArray(txt);
                int rows = display.dcount();

                pref_size.height += (Math.max(plain_fm.getHeight(), bold_fm.getHeight()) * rows);

                // Row 1 is the date heading. Its width is counted under max_time_w, so a long date
                // also widens the time column.
                max_time_w = Math.max(max_time_w, SwingUtilities.computeStringWidth(plain_fm, display.get(1).toString()));

                for (int i = 2; i <= rows; i++) {
                    max_time_w = Math.max(max_time_w, SwingUtilities.computeStringWidth(bold_fm, display.get(i, 1).toString()));
                    // Value 2, subvalue 1 holds the description. Any further subvalues are neither
                    // measured nor painted.
                    max_desc_w = Math.max(max_desc_w, SwingUtilities.computeStringWidth(plain_fm, display.get(i, 2, 1).toString()));
                }

                // The 4 is the gap between the time and description columns, and paintComponent
                // uses the same 4.
                pref_size.width += (max_time_w + 4 + max_desc_w);
            }
        }

        public void paintComponent(Graphics g)
        {
            Font sv_font = g.getFont();
            Color sv_color = g.getColor();
            Dimension size = getSize();
            Insets insets = getInsets();
            FontMetrics plain_fm = getFontMetrics(getFont());
            FontMetrics bold_fm = getFontMetrics(bold);

            int line_h = Math.max(plain_fm.getHeight(), bold_fm.getHeight());
            int ascent = Math.max(plain_fm.getAscent(), bold_fm.getAscent());

            EDynArray disp = new EDynArray(getTipText());
            int ln_ct = disp.dcount();
            int x = insets.left + 3;
            int y = insets.top + 2 + ascent;

            g.setColor(getBackground());
            g.fillRect(0, 0, size.width, size.height);
            g.setColor(getForeground());
            g.setFont(getFont());
            g.drawString(disp.get(1).toString(), x, y);
            g.setColor(java.awt.Color.gray);
            // The gray separator sits 1 pixel below the heading's descent, and the 3 pixels added
            // to y below keep the rows clear of it.
            int line_y = y + plain_fm.getDescent() + 1;
            g.drawLine(x, line_y, x + (size.width - (insets.left + insets.right + 6)), line_y);
            g.setColor(getForeground());
            y += 3;

            for (int i = 2; i <= ln_ct; i++) {
                x = insets.left + 3;
                y += line_h;
                g.setFont(bold);
                g.drawString(disp.get(i, 1).toString(), x, y);
                x += max_time_w + 4;
                g.setFont(getFont());
                g.drawString(disp.get(i, 2, 1).toString(), x, y);
            }

            // The Graphics font and colour are restored, since the same Graphics may be reused
            // after this paint.
            g.setFont(sv_font);
            g.setColor(sv_color);
        }
    }
    
    public boolean checkPlannerAuth(int level_required, String cur_user)
    {
        //we are already authorized to view all planners
        if(planner_auth >= AUTH_FULL_CONTROL)
            return true;
        else //currently selected planner is our own
            if(cur_user.equalsIgnoreCase(EclipseSession.getUserID()))
                return true;
            else //is a user we are trying to view, check to see if we are authorized
                if(planner_auth >= level_required)
                    return true;
        
        return false;
    }
    
    private int planner_auth;
    public static final int AUTH_VIEW_OTHERS = 3;
    public static final int AUTH_FULL_CONTROL = 4;
}
