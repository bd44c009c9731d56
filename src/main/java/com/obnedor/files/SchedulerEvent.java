package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.util.TimeZoneUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Encapsulates the 'V2.SCHED.DET' file and its content
 */
public class SchedulerEvent extends StandardFile {

    /**
     * Bit values for the event flags; each is a distinct power of two so they can be OR-ed
     * together and tested with a mask.
     */
    public static final int AVAIL_FLAG    = 0x01;
    public static final int BUSY_FLAG     = 0x02;
    public static final int DAILY_FLAG    = 0x04;
    public static final int CALENDAR_FLAG = 0x08;
    public static final int ACTIVITY_FLAG = 0x10;


    /**
     * Construct a new, empty SchedulerEvent
     */
    public SchedulerEvent() {
        // Starts with the placeholder id "NEW" and an empty record, marked new and editable.
        this("NEW", new EDynArray(), true, false);
        String usr = EclipseSession.getUserID();
        // The creating user is recorded as creator and added as the first user, so the
        // user-specific fields have a position for them from the start.
        setField(CREATOR, usr);
        addUser(usr);
    }

    /**
     * Construct SchedulerEvent containing given ID & data
     * @param id Item ID
     * @param rec Item Record data
     * @param new_item True if this Item is new; False if not
     * @param view_only True if this item is read only; False if editable.
     */
    public SchedulerEvent(String id, EDynArray rec, boolean new_item, boolean view_only) {
        super("V2.SCHED.DET");
        setValue(id,rec,new_item,view_only);
    }

    /**
     * Change the id of the file
     *
     * @param new_id The new id
     */
    public void setID(String new_id){
        super.id = new_id;
    }

    /**
     * This function is used to add a user to the user fields.
     *
     * @param user_id  The user's ID
     * @param ins_pos  Where to insert the user; 0 or less to use the position found by locate
     * @return   The position into which the user was inserted, or ins_pos unchanged if
     *           the user is already present
     */
    public int insertUser(String user_id, int ins_pos) {

        // USERS, ALARM, NOTES, NOTE_TYPE, ATTENDANCE and EVENT_FLAGS are parallel lists: value n
        // of each belongs to user n, so every insert or delete below must be applied to all six at
        // the same position.
        EDynArray users     = super.getEField(USERS);
        EDynArray alarm     = super.getEField(ALARM);
        EDynArray notes     = super.getEField(NOTES);
        EDynArray note_type = super.getEField(NOTE_TYPE);
        EDynArray attendance = super.getEField(ATTENDANCE);
        EDynArray flags     = super.getEField(EVENT_FLAGS);
                  
        // A negative result means the user is absent; its magnitude is then the position at which
        // the user would be placed.
        int new_pos = Tools.locate(user_id, users, 1, 1);
        if(new_pos<0) {
            if(ins_pos>0) {
                // Inserting a space and then blanking it opens an empty slot at ins_pos in each
                // list, shifting later users down by one.
                users.insert(1, ins_pos, " ");
                users.set(1, ins_pos, "");
                alarm.insert(1, ins_pos, " ");
                alarm.set(1, ins_pos, "");
                notes.insert(1, ins_pos, " ");
                notes.set(1, ins_pos, "");
                note_type.insert(1, ins_pos, " ");
                note_type.set(1, ins_pos, "");
                attendance.insert(1, ins_pos, " ");
                attendance.set(1, ins_pos, "");
                flags.insert(1, ins_pos, " ");
                flags.set(1, ins_pos, "");
            }
            else {
                // With no explicit position, the user goes where locate would put them; no slot is
                // opened, so the values are set straight at that position.
                ins_pos = -new_pos;
            }

            users.set(1, ins_pos, user_id);

            // Default the attendance to "Y" for the current user
            if (user_id.equals(EclipseSession.getUserID()))
                    attendance.set(1, ins_pos, "Y");

            // A new user inherits the first user's alarm setting.
            alarm.set(1, ins_pos, alarm.get(1, 1));
            flags.set(1, ins_pos, "14");
            
            // Remove any extra empty fields
            if (users.equals(1, ins_pos+1, "") && users.dcount(1)==ins_pos+1) {
                users.delete(1, ins_pos+1);
                alarm.delete(1, ins_pos+1);
                notes.delete(1, ins_pos+1);
                note_type.delete(1, ins_pos+1);
                attendance.delete(1, ins_pos+1);
                flags.delete(1, ins_pos+1);
            }

            // The base setField is used so that these full lists are stored whole rather than
            // treated as one user's value.
            super.setField(USERS, users);
            super.setField(ALARM, alarm);
            super.setField(NOTES, notes);
            super.setField(NOTE_TYPE, note_type);
            super.setField(ATTENDANCE, attendance);
            super.setField(EVENT_FLAGS, flags);
        }
        // When the user already exists nothing is changed and the caller's ins_pos (possibly -1)
        // comes back, not the user's real position.
        return ins_pos;
    }

    /**
     * Add a user to the collection of users.
     *
     * @param user_id The ID of the user to add.
     * @return   The position of the user, as returned by insertUser
     */
    public int addUser(String user_id) {
        return insertUser(user_id, -1);
    }

    /**
     * Remove a user from the User collection
     *
     * @param user_id The ID of the user to remove.
     */
    public void removeUser(String user_id) {

        EDynArray users     = super.getEField(USERS);
        EDynArray alarm     = super.getEField(ALARM);
        EDynArray notes     = super.getEField(NOTES);
        EDynArray note_type = super.getEField(NOTE_TYPE);
        EDynArray attendance = super.getEField(ATTENDANCE);
        EDynArray flags     = super.getEField(EVENT_FLAGS);
                  
        // Only a found user (positive position) is removed; the same value is deleted from every
        // parallel list.
        int del_pos = Tools.locate(user_id, users, 1, 1);
        if(del_pos>0) {
            users.delete(1, del_pos);
            alarm.delete(1, del_pos);
            notes.delete(1, del_pos);
            note_type.delete(1, del_pos);
            attendance.delete(1, del_pos);
            flags.delete(1, del_pos);
            
            super.setField(USERS, users);
            super.setField(ALARM, alarm);
            super.setField(NOTES, notes);
            super.setField(NOTE_TYPE, note_type);
            super.setField(ATTENDANCE, attendance);
            super.setField(EVENT_FLAGS, flags);
        }
    }

    /**
     * Get the data for the given field number; user-specific fields
     * return only the current user's data.
     *
     * @param field_no
     * @return   The data,as an EDynArray, of that field.
     */
    @Override
    public EDynArray getEField(FieldKey field_no) {
        // For a user-specific field this returns only the current session user's value, not the
        // whole list.
        return getEField(field_no,false);
    }

    /**
     * Get the data for the given field number.
     * Overridden to handle user specificity.
     * @param field_no
     * @param ignore_user_specific True to return the full value of a
     *    user-specific field (all users), rather than just the current user's.
     * @return The data in the specified field as an EDynArray.
     */
    public EDynArray getEField(FieldKey field_no, boolean ignore_user_specific){
        // Passing true gives the full per-user list, which callers need when they must see or keep
        // other users' values.
        if(isUserSpecific(field_no) && !ignore_user_specific)
            return getUserField(field_no);
        return super.getEField(field_no);
    }

    /**
     * Set the data for this field; user-specific fields are set for the given user
     *
     * @param field_no The field within the record
     * @param field_data The data (as replacement for that field)
     * @param user_id  The name of the user for which this config is stored
     *                  (NB: AM level).
     */
    public void setField(FieldKey field_no,
                         Object field_data,
                         String user_id) {
        
        // For a user-specific field the value replaces only the given user's entry; the user is
        // added first if not yet present.
        if (isUserSpecific(field_no))
            setUserField(field_no, field_data, user_id);
        else
            super.setField( field_no, field_data);
    }
    
    /**
     * Set the data for this field.
     * Overridden to handle user-specific settings.
     *
     * @param field_no The field within the record
     * @param field_data The data (as replacement for that field)
     */
    @Override
    public void setField(FieldKey field_no, Object field_data) {
        // Same as the three-argument form, using the current session user.
        if (isUserSpecific(field_no))
            setUserField(field_no, field_data, EclipseSession.getUserID());
        else
            super.setField( field_no, field_data);
    }

    /**
     * Record a cross-reference in the scheduler event.
     * This is necessary to provide the synchronization between the cross-reference
     * in one of the other files.
     *
     * @param field   The field that the cross reference applies to
     * @param xref_ID The ID of the item that is now cross-referenced
     */
    public void linkCrossReference(FieldKey field, String xref_ID) {
        // Only these four link fields are kept this way; any other field, including
        // LINKS_VEHICLES, is ignored.
        if (field != LINKS_ENTITIES   && field != LINKS_CONTACTS  &&
            field != LINKS_TRACKERS && field != LINKS_PRODUCTS)
            return;

        EDynArray links = getEField(field);

        // A negative position means the id is absent, and its magnitude is where it belongs, so it
        // is inserted there; an id already present is not added twice.
        int position = links.locate(xref_ID, 1, 1);
        if (position < 0)
        {
            position *= -1;
            links = links.insert(1, 1, position, xref_ID);
            setField(field, links);
        }
    }



    // ====================================================================
    // private methods for dealing with user-specific info
    // ====================================================================

    private boolean isUserSpecific(FieldKey field_no) {
        // These fields hold one value per entry of USERS; the list must match isUserSpecific's use
        // in insertUser and removeUser.
        return (field_no==ALARM || field_no==NOTES || field_no==NOTE_TYPE ||
                field_no==ATTENDANCE || field_no==EVENT_FLAGS);
    }

    private EDynArray getUserField(FieldKey field_no) {
        // Return just info for this user (since it's used by the calling
        //   program as a standard field);
        EDynArray full_value = super.getEField(field_no);
        int upos = getUserPos(EclipseSession.getUserID());
        // A user not in USERS gets an empty value rather than someone else's.
        return (upos>0 ? full_value.get(1, upos)
                : new EDynArray());
    }

    private void setUserField(FieldKey field_no,
                              Object val,
                              String user_id) {

        // Get the current, full, value in which we can replace the given user's
        //   info;
        int upos = getUserPos(user_id);
        if (upos<0) {
            // Add the user & get his(/her) position;
            upos = addUser(user_id);
        }

        EDynArray curr_val = super.getEField(field_no);
        // Only the value at the user's position is replaced; other users' values stay as they are.
        curr_val.set(1, upos, val);
        super.setField(field_no, curr_val);
    }

    private int getUserPos(String user_id) {
        EDynArray users = super.getEField(USERS);
        return Tools.locate(user_id, users, 1, 1);
    }

    /**
     * If this event has repeating elements (ie REPEAT_TYPE != None),
     *   create a string that describes how this event repeats.  Eg
     *   "Every other week on Mon and Wed".
     *
     * @return A short description of the recurring nature, or "" if no recurs
     */
    public String getRepeatingDescription() {
        StringBuffer result = new StringBuffer();
        // Repeat types: 1 daily, 2 weekly, 3 monthly by weekday, 4 monthly by date, 5 yearly; any
        // other value gives no repeat text, though an end date is still added.
        int type = Tools.uniInt(getField(REPEAT_TYPE));
        switch(type) {
            case 1:
                addDayDescription(result);
                break;

            case 2:
                addWeekDescription(result);
                break;

            case 3:
                addMonthByDayDescription(result);
                break;

            case 4:
                addMonthByDateDescription(result);
                break;

            case 5:
                addYearDescription(result);
                break;

            default:
                break;
        }

        String end_dt = getField(REPEAT_END_PICK_DATE);
        if (!end_dt.equals("")) {
            result.append(" ending ");
            result.append(ToolsDateTime.convertEclipseDate(end_dt));
        }
        return result.toString();
    }

    private void addDayDescription(StringBuffer result) {
        addFrequencyDescription(result);
        result.append(" day");
    }

    private void addWeekDescription(StringBuffer result) {
        addFrequencyDescription(result);
        result.append(" week on ");

        EDynArray sel_days = getEField(REPEAT_ON_INFO);
        int day_ct = sel_days.dcount(1, 1);
        // A single day is written in full, as "Monday"; several use the short form, as "Mon, Wed
        // and Fri".
        SimpleDateFormat fmt = new SimpleDateFormat(day_ct==1 ? "EEEE" : "EEE");
        fmt.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
        Calendar cal = Calendar.getInstance(TimeZoneUtil.getUsersDefaultTimeZone());
        for (int i=1; i <= day_ct; i++) {
            if (i > 1)
                result.append(i==day_ct ? " and " : ", ");

            // The stored day number is offset by one to match Calendar's day of week, where Sunday
            // is 1; stored 0 thus becomes Sunday.
            cal.set(Calendar.DAY_OF_WEEK, 1+Tools.uniInt(sel_days.get(1, 1, i)));
            result.append(fmt.format(cal.getTime()));
        }
    }

    private void addMonthByDayDescription(StringBuffer result) {
        Calendar cal = Calendar.getInstance();
        String st_dt = getField(START_DATE);
        // Events with no start date fall back to the timeless date to find the day.
        if (st_dt.equals(""))
            st_dt = getField(TIMELESS_DATE);

        cal.setTime(ToolsDateTime.convertDateEclipseToJava(st_dt));
        int day_ord = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        SimpleDateFormat fmt = new SimpleDateFormat("EEEE");
        fmt.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
        result.append("The ");
        // A fifth occurrence of a weekday is shown as "last"; the first four show "1st" to "4th".
        result.append(day_ord < 5 ? formatOrdinal(day_ord) : "last");
        result.append(" ").append(fmt.format(cal.getTime())).append(" of");
        addFrequencyDescription(result);
        result.append(" month");
    }

    private void addMonthByDateDescription(StringBuffer result) {

        Calendar cal = Calendar.getInstance();
        String st_dt = getField(START_DATE);
        if (st_dt.equals(""))
            st_dt = getField(TIMELESS_DATE);

        cal.setTime(ToolsDateTime.convertDateEclipseToJava(st_dt));
        int day_of_month = cal.get(Calendar.DAY_OF_MONTH);

        result.append("The ").append(formatOrdinal(day_of_month)).append(" of");
        addFrequencyDescription(result);
        result.append(" month");
    }

    private void addYearDescription(StringBuffer result) {
        Calendar cal = Calendar.getInstance();
        String st_dt = getField(START_DATE);
        if (st_dt.equals(""))
            st_dt = getField(TIMELESS_DATE);

        cal.setTime(ToolsDateTime.convertDateEclipseToJava(st_dt));
        SimpleDateFormat fmt = new SimpleDateFormat("MMMM");
        fmt.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
        result.append(fmt.format(cal.getTime())).append(" ");
        result.append(formatOrdinal(cal.get(Calendar.DAY_OF_MONTH)));
        addFrequencyDescription(result);
        result.append(" year");
    }


    // Add the '... every nth ...' portion
    private void addFrequencyDescription(StringBuffer result) {
        // At the start of the text the word is capitalised; after a lead-in such as "The 3rd of"
        // it is lower case.
        if (result.length() == 0)
            result.append("Every");
        else
            result.append(" every");
        int freq = Tools.uniInt(getField(REPEAT_FREQUENCY));
        switch (freq) {
            case 1:
                // Default, no need to put 'every first day';
                break;

            case 2:
                // A frequency of 2 reads "every other"; 3 reads "every 3rd", and so on.
                result.append(" other");
                break;

            default:
                result.append(" ").append(formatOrdinal(freq));
                break;
        }
    }

    // Format the given int (1,2, etc) as a string indicating its order (1st, 3rd, etc)
    private String formatOrdinal(int num) {
        StringBuffer ord = new StringBuffer(Integer.toString(num));
        num = num%100;
        // Numbers ending 11 to 19 always take "th", for example 112 gives "112th", while 21 gives
        // "21st" and 23 gives "23rd".
        if (num>=11 && num<=19)
            ord.append("th");
        else {
            num = num%10;
            switch(num) {
                case 1:
                    ord.append("st");
                    break;
                case 2:
                    ord.append("nd");
                    break;
                case 3:
                    ord.append("rd");
                    break;
                default:
                    ord.append("th");
                    break;
            }
        }
        return ord.toString();
    }


    /**
     * All the fields in the Scheduler Event record
     */
    public static final FieldKey DESCRIPTION           = FieldKey.getFieldKey(1);
    public static final FieldKey CREATOR               = FieldKey.getFieldKey(2);
    /**
     * Keys with a second number are values within a field; for example 3, 2 is the time inside
     * field 3.
     */
    public static final FieldKey START_DATE            = FieldKey.getFieldKey(3, 1);
    public static final FieldKey START_TIME            = FieldKey.getFieldKey(3, 2);
    public static final FieldKey END_DATE              = FieldKey.getFieldKey(4, 1);
    public static final FieldKey END_TIME              = FieldKey.getFieldKey(4, 2);
    public static final FieldKey ACCESS                = FieldKey.getFieldKey(5);
    public static final FieldKey TYPE                  = FieldKey.getFieldKey(6);
    public static final FieldKey COMPLETED_INFO        = FieldKey.getFieldKey(7);
    public static final FieldKey COMPLETED_DATE        = FieldKey.getFieldKey(7, 1);
    public static final FieldKey COMPLETED_TIME        = FieldKey.getFieldKey(7, 2);
    public static final FieldKey REPEAT_INFO           = FieldKey.getFieldKey(8);
    public static final FieldKey REPEAT_END_PICK_DATE  = FieldKey.getFieldKey(8, 1);
    public static final FieldKey REPEAT_TYPE           = FieldKey.getFieldKey(8, 2);
    public static final FieldKey REPEAT_FREQUENCY      = FieldKey.getFieldKey(8, 3);
    public static final FieldKey REPEAT_ON_INFO        = FieldKey.getFieldKey(8, 4);
    public static final FieldKey REPEAT_TIME_ZONE      = FieldKey.getFieldKey(8, 5);
    public static final FieldKey REPEATE_EXCEPTIONS    = FieldKey.getFieldKey(8, 6);
    public static final FieldKey TIMELESS_DATE         = FieldKey.getFieldKey(9);
    public static final FieldKey LINKS_ENTITIES        = FieldKey.getFieldKey(10, 1);
    public static final FieldKey LINKS_CONTACTS        = FieldKey.getFieldKey(10, 2);
    public static final FieldKey LINKS_TRACKERS        = FieldKey.getFieldKey(10, 3);
    public static final FieldKey LINKS_PRODUCTS        = FieldKey.getFieldKey(10, 4);
    public static final FieldKey LINKS_VEHICLES        = FieldKey.getFieldKey(10, 5);
    public static final FieldKey USERS                 = FieldKey.getFieldKey(11);
    public static final FieldKey ALARM                 = FieldKey.getFieldKey(12);
    public static final FieldKey NOTES                 = FieldKey.getFieldKey(13);
    public static final FieldKey NOTE_TYPE             = FieldKey.getFieldKey(14);
    public static final FieldKey ATTENDANCE            = FieldKey.getFieldKey(15);
    public static final FieldKey EVENT_FLAGS           = FieldKey.getFieldKey(16);
    public static final FieldKey LOCATION              = FieldKey.getFieldKey(19);
    public static final FieldKey NOTIFY_OWNER          = FieldKey.getFieldKey(20);
    public static final FieldKey DELIV_CLASS           = FieldKey.getFieldKey(22);
    public static final FieldKey ORDER_XREF            = FieldKey.getFieldKey(23);
    public static final FieldKey NON_MOVABLE           = FieldKey.getFieldKey(24);
}
