/*
 * Holds the reminders for one context as parallel lists of triggers, titles, notes, reminder ids,
 * categories and display-once flags, and shows those whose trigger matches a requested area. The
 * lists come either from delimited strings passed to a constructor or from the REMINDER.GET host
 * subroutine in loadData. Both paths read the REMINDER.CATEGORIES control record, which
 * getCategoryInfo searches for each reminder's colour and read-request setting. The lists are
 * indexed from 1, and index i of every list describes the same reminder. Area-based reminders go
 * to the parent pane's showMessage, while logon and logoff reminders open one confirmation dialog
 * each.
 */
package com.obnedor.files;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.orderentry.OrderEntry;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;

/**
 * Encapsulates reminders for a given context and displays them.
 */
public class ReminderMessage {


    /**
     *  Builds a reminder message from already raised reminder data.
     *  The id, category and display-once lists are left empty; every category defaults to zero.
     **/
    public ReminderMessage(String id,ContentPane parent, String trigger_list, String title_list, String note_list)
    {
        // call ext constructor with needed but empty field data:
        this (id,parent, trigger_list, title_list, note_list, "", "", "");

    }




    /**
     * Builds a reminder message from already raised reminder data, including reminder ids, categories
     * and display-once flags.
     **/

    public ReminderMessage(String id,ContentPane parent, String trigger_list, String title_list, String note_list,
                           String id_list,String category_list, String dispOnceList)
    {
        this.id = id;
        this.parent = parent;
        // Each raw string becomes a dynamic array, so the callers' strings must keep one entry per
        // reminder at matching positions.
        this.trigger_list = new EDynArray(trigger_list);

        this.title_list = new EDynArray(title_list);
        this.note_list = new EDynArray(note_list);
        this.id_list = new EDynArray(id_list);
        this.category_list = new EDynArray(category_list);
        this.disp_once_list = new EDynArray (dispOnceList);

        // without categories, every note gets category 0
        int ctNotes = this.note_list.dcount();
        // Defaults are filled only when the category list is entirely empty; a partial list is
        // kept as given. For example, three notes and no categories give the categories "0", "0",
        // "0".
        if (this.category_list.dcount() == 0 && ctNotes > 0)
            for (int i = 1; i <= ctNotes; i++)
                this.category_list.set(i,"0");

        // The control record is read once per instance, and getCategoryInfo reads it again for
        // each reminder displayed.
        reminderCategRec = Tools.readControlRecord("REMINDER.CATEGORIES");
    }


    /**
     * Delegates with empty price and ship branches, so REMINDER.GET receives empty strings in
     * arguments 5 and 6.
     */
    public ReminderMessage(String id, ContentPane parent)
    {
        this(id, parent, "", "");
    }


    /**
     * General purpose reminder message displaying; reminders associated with the given ID are loaded,
     * possibly including those associated with a price branch.  See "displayParentlessReminder" below, for context-less reminders.
     */
    public ReminderMessage(String id, ContentPane parent, String priceBranch, String shipBranch)
    {
        // These fields must be set before loadData, which passes id and both branches to the
        // subroutine.
        this.id = id;
        this.parent = parent;
        this.priceBranch = priceBranch;
        this.shipBranch = shipBranch;

        reminderCategRec = Tools.readControlRecord("REMINDER.CATEGORIES");
        loadData();
    }

    /**
     * A failed call is only logged. Lists not yet reassigned keep their previous contents, which
     * in the four-argument constructor are the empty arrays from the field initialisers, so
     * nothing is shown.
     */
    protected void loadData ()
    {
        try
        {
            // inputs: 0 id, 2 "0", 5 price branch, 6 ship branch
            // outputs: 2 triggers, 3 titles, 4 notes, 7 reminder ids, 8 categories, 10 display-once flags
            EclipseSubroutine sbr = new EclipseSubroutine("REMINDER.GET", 11);
            sbr.setArg(0, id);
            sbr.setArg(2, "0");
            sbr.setArg(5, priceBranch);
            sbr.setArg(6, shipBranch);

            sbr.call();

            trigger_list = new EDynArray(sbr.getArg(2));
            title_list = new EDynArray(sbr.getArg(3));
            note_list = new EDynArray(sbr.getArg(4));
            id_list = new EDynArray(sbr.getArg(7));
            category_list = new EDynArray(sbr.getArg(8));
            disp_once_list = new EDynArray(sbr.getArg(10));
        }
        catch (Exception e)
        {
            LOGGER.error("Failed to complete call to subroutine REMINDER.GET.", e);
        }
    }

    /**
     *  The allowable ECLIPSE flags for reminder messages.
     *  Each enum in the following list is associated with a reminder message type.
     */

    public enum Area {

        SOE_BODY                ("1"),
        SOE_HEADER              ("2"),
        SOE_STATUS              ("3"),
        TOE_BODY                ("7"),
        TOE_HEADER              ("8"),
        TOE_STATUS              ("9"),
        DIRECT_BODY             ("10"),
        DIRECT_STATUS           ("12"),
        AR_INQUIRY              ("14"),
        RF_SHIPPING             ("18"),
        CUSTOMER_MAINT          ("23"),
        CASH_RECEIPTS           ("24"),
        SOE_DETAIL_SCHEDULING   ("27"),
        POE_BODY                ("4"),
        POE_HEADER              ("5"),
        POE_STATUS              ("6"),
        AP_INQUIRY              ("13"),
        RF_RECEIVING            ("17"),
        VENDOR_MAINT            ("25"),
        AP_ENTRY                ("26"),
        POE_DETAIL_SCHEDULING   ("28"),
        DIRECT_HEADER           ("11"),
        ACTIVITY_LOG_ENTRY      ("15"),
        ACTIVITY_LOG_VIEWING    ("16"),
        FIRST_LOGON             ("19"),
        FIRST_LOGOFF            ("20"),
        LOGON                   ("21"),
        LOGOFF                  ("22");

        private String hostFlag;

        private Area(String hostFlag) {
            this.hostFlag = hostFlag;
        }

        public String getHostFlag() {
            return hostFlag;
        }
    }



    /**
     * Raises attribute 1 of the control record by one level and looks up the category id among the
     * values of its first attribute. For a match at position pos, the result holds the entries at
     * pos from attributes 2, 3 and 4, and displayReminder reads the second as a colour and the
     * third as the read-request flag. An unknown id returns an empty array, so no colour is
     * applied.
     */
    private EDynArray getCategoryInfo (String id) {
        EDynArray info = new EDynArray();
        EDynArray data = reminderCategRec.get(1).raise(1);
        int pos = data.get(1).locate(id, 1, 1);
        if (pos > 0) {
            info.set(1, data.get(2, pos, 1));
            info.set(2, data.get(3, pos, 1));
            info.set(3, data.get(4, pos, 1));
        }
        return info;
    }


    public void displayReminder(int hostReminderFlag, boolean joinCategAtView)
    {
        // The integer must lie between 1 and 28, the same range as the Area flags. For example, 29
        // or 0 returns without showing anything, while 27 becomes "27" and is matched against the
        // triggers.
        String area = Integer.toString(hostReminderFlag).trim();
        if ((hostReminderFlag > 28) || (hostReminderFlag <= 0))
        {
            return;
        }

        displayReminder(area, joinCategAtView);
    }

    public void displayReminder(Area area)
    {
        // Area callers always get one message per reminder; category joining is only reachable
        // through the integer overload.
        displayReminder(area.getHostFlag(), false);
    }

    private void displayReminder(String hostReminderFlag, boolean joinCategAtView) {
        // The loop runs over the category list's length, and the other lists are read at the same
        // index.
        int ctr = category_list.dcount();
        Color color;
        EDynArray mixedMessage = new EDynArray();
        EDynArray mixedReminderIDs = new EDynArray();
        boolean flushMixedMessage = false;
        String mixedCategory = "";
        Color mixedColor = null;
        boolean mixedRequestToRead = false;

        // Only an OrderEntry parent can suppress a reminder or cancel its read request; any other
        // pane shows every matching reminder.
        OrderEntry order = null;
        if (parent instanceof OrderEntry) {
            order = (OrderEntry)parent;
        }

        String remId;
        String category;
        String nextCategory;
        String dfltCategColor;
        EDynArray categInfo;
        boolean requestToRead;

        for (int i = 1; i <= ctr; i++) {
            remId = id_list.get(i).toString();
            category = category_list.get(i).toString();
            categInfo = getCategoryInfo(category);
            dfltCategColor = categInfo.get(2).toString();
            color = null;
            if (!dfltCategColor.isEmpty()) {
                color = Tools.stringToColor(dfltCategColor);
            }
            // The read request starts from the category setting. An order can only turn it off,
            // and only when the category asked for it.
            requestToRead = categInfo.get(3).toBoolean();
            boolean displayOnce = disp_once_list.get(i).toBoolean();
            boolean showReminder = true;
            if (order != null) {
                if (requestToRead) {
                    requestToRead = order.shouldRequestReadReminder(remId);
                }
                showReminder = order.shouldShowReminder(remId, displayOnce);
            }


            if (showReminder) {
                // Holding this authorization key clears the read request for every reminder shown.
                if (Authorization.checkKey("BYPASS.REMINDER.REQ.READ")) {
                    requestToRead = false;
                }

                nextCategory = "";
                // At the last index nextCategory stays empty, so a group with a non-empty category
                // ends there.
                if (i < ctr) nextCategory = category_list.get(i+1).toString();
                String thisFlag = trigger_list.get(i).toString().trim();
                // Titles and notes are trimmed, and a matching entry with both empty is skipped.
                if (hostReminderFlag.equals(thisFlag)) {
                    String mess_title = title_list.get(i).toString().trim();
                    String mess_note = note_list.get(i).toString().trim();
                    if (!mess_title.equals("") || !mess_note.equals("")) {
                        // Joined mode shows only the notes and drops the titles. For example, with
                        // matching categories A, A, B: the first A starts a group and the second
                        // is added to it. Because the next category is B, the two A notes are
                        // shown as one message, and then B forms its own group and is flushed at
                        // the last index.
                        if (joinCategAtView) {
                            // a pending group of another category is shown before this note starts a new one
                            if (!mixedMessage.toString().isEmpty() && !category.equals(mixedCategory)) {
                                parent.showMessage(mixedMessage.toString(), mixedColor, mixedRequestToRead, mixedReminderIDs);
                                mixedMessage.setValue("");
                                mixedReminderIDs.setValue("");
                            }
                            // notes of one category are collected and shown together
                            if (!mixedMessage.toString().isEmpty()) {
                                mixedMessage.append(1, mess_note);
                                mixedReminderIDs.append(remId);
                            } else {
                                mixedMessage.setValue(mess_note);
                                mixedReminderIDs.setValue(remId);
                            }
                            mixedCategory = category;
                            mixedColor = color;
                            mixedRequestToRead = requestToRead;
                            if (!category.equals(nextCategory)) {
                                flushMixedMessage = true;
                            }
                            // The last index always flushes; a group whose final entries were
                            // skipped is shown after the loop.
                            if (i == ctr || flushMixedMessage) {
                                parent.showMessage(mixedMessage.toString(), color, requestToRead, mixedReminderIDs);
                                mixedMessage.setValue("");
                                mixedReminderIDs.setValue("");
                                flushMixedMessage = false;
                            }
                        } else {
                            // Separate mode shows one message per reminder, joining the title and
                            // note as "title :\nnote" and sending that reminder's id alone.
                            String message = mess_title + " :\n" + mess_note;
                            parent.showMessage(message, color, requestToRead, new EDynArray(remId));
                        }
                    }
                }
            }
        }
        if (!mixedMessage.toString().isEmpty()) {
            parent.showMessage(mixedMessage.toString(), mixedColor, mixedRequestToRead, mixedReminderIDs);
        }
    }



    /**
     * Each matching reminder gets its own OK dialog with no parent component, with no category,
     * display-once or read-request handling. The title is used untrimmed, and the note is raised
     * one level before display.
     */
    private void displayParentlessReminder(Area area) {
        String hostReminderFlag = area.getHostFlag();
        for (int i = 1; i <= trigger_list.dcount(); i++) {
            String thisFlag = trigger_list.get(i).toString().trim();
            if (hostReminderFlag.equals(thisFlag)) {
                String mess_title = title_list.get(i).toString();
                String mess_note = note_list.get(i).raise(1).toString();
                EclipseOptionPane.showConfirmDialog("displayParentlessReminderMessages", null,
                        mess_note, mess_title, EclipseOptionPane.OK_OPTION);
            }
        }
    }

    public void displayLogoutMessages() {
        // Reminders for the first logoff are shown before those for every logoff.
        displayParentlessReminder( Area.FIRST_LOGOFF);
        displayParentlessReminder( Area.LOGOFF);
    }

    public void displayLogonMessages() {
        // Reminders for the first logon are shown before those for every logon.
        displayParentlessReminder(Area.FIRST_LOGON);
        displayParentlessReminder(Area.LOGON);
    }


    private String         id;
    /**
     * The branches are set only by the four-argument constructor and are read only by loadData.
     */
    private String         priceBranch;
    private String         shipBranch;
    private ContentPane    parent;
    private EDynArray      reminderCategRec;

    // dynamic-array parallel matrix fields:
    private EDynArray    trigger_list    = new EDynArray();
    private EDynArray    title_list      = new EDynArray();
    private EDynArray    note_list       = new EDynArray();
    private EDynArray    id_list         = new EDynArray();
    private EDynArray    disp_once_list  = new EDynArray();
    private EDynArray    category_list   = new EDynArray();

    private static final Logger LOGGER = Logger.getLogger(ReminderMessage.class);
}
