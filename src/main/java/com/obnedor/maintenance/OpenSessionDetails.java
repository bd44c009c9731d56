/*
 * Lists the signed-in user's open sessions and lets the user tick stale ones and log them out.
 * shouldShowPane counts the sessions with SOLAR.USER.SESSION.COUNT and records the current
 * session's UUID. The same subroutine then fills the table in refreshData, storing each row's UUID
 * as side data under SID_KEY. isCurrentSessionRow compares that side data with the recorded UUID.
 * Both renderers use it to gray the current row, and EditableCheck uses it to stop that row being
 * ticked. currentSessionUUID is set only in shouldShowPane, so that method must run before the
 * table is filled or drawn. Ticked rows are sent to SOLAR.USER.SESSION.KILL, and the table is then
 * reloaded.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseMultilineDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;

public class OpenSessionDetails extends ContentPane implements TableInputChangeListener {

    private final int SESSION_TOKEN_UUID = 1;
    private final int MACHINE_NAME = 2;
    private final int IP_ADDRESS = 3;
    private final int TERMINAL_ID = 4;
    private final int START_TIME = 5;

    private static final Logger logger =
            Logger.getLogger(OpenSessionDetails.class);

    /**
     * Key for the per-row UUID list attached to the table in refreshData and read back by row
     * index.
     */
    private static final String SID_KEY = "sid";
    
    /**
     * The IP of the row whose UUID matches currentSessionUUID, captured in refreshData. It stays
     * null if no row matches.
     */
    private String currentSessionUUID;
    private String currentSessionIP;
    /**
     * When true, frameOpened shows the multiple-login warning after the first load.
     */
    private boolean showWarning;
    private EclipseTable sessionTable;

    public OpenSessionDetails() {
        this(false);
    }

    public OpenSessionDetails(boolean showWarning) {
        this.showWarning = showWarning;
    }

    @Override
    public void initContent() {
        setTitle("My Logged On Sessions");

        String text = "<html><body><font face=\"Arial\">The following table lists your currently logged in sessions.  If you are no longer logged in to any of these sessions, log them out by selecting the session and pressing <nobr><b>Log Out Selected Sessions</b></nobr>.<p>Your Current Solar session is grayed out and cannot be logged out.</p></font></body></html>";
        JEditorPane desc = new JEditorPane("text/html", text);
        desc.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
        desc.setBackground(UIManager.getColor("Label.background"));
        desc.setOpaque(false);
        desc.setFocusable(false);
        desc.setEditable(false);
        desc.setFont(UIManager.getFont("Label.font"));

        // Only the preferred width is shrunk. This keeps the HTML text from setting the layout's
        // width, while its preferred height is kept.
        Dimension prefSize = desc.getPreferredSize();
        prefSize.width = 10;
        desc.setPreferredSize(prefSize);

        SLRenderer renderer = new SLRenderer();
        // Column indexes are 0 for the tick box, 1 for log-in time, 2 for computer, 3 for IP and 4
        // for terminal. refreshData fills column n from data attribute n+1, and the code below
        // reads the IP from column 3 and the tick from column 0.
        EclipseTableColumn[] cols = { TableColumnFactory.createCheckBoxColumn("Log Out?", true, 7),
                         TableColumnFactory.createReadOnlyColumn("Log In Time", new LoginTimeRenderer(), false, 15),
                         TableColumnFactory.createReadOnlyColumn("Computer Name", renderer, false, 18),
                         TableColumnFactory.createReadOnlyColumn("IP Address", renderer, false, 15),
                         TableColumnFactory.createReadOnlyColumn("Terminal Id", renderer, false, 10)};

        TableSortDescriptor sortBy = new TableSortDescriptor();
        // The initial sort uses the log-in time column.
        sortBy.addColumn(1, 1);

        sessionTable = new EclipseTable(cols, false);
        sessionTable.setEditabilityVerifier(new EditableCheck());
        sessionTable.setSort(sortBy);
        sessionTable.addTableInputChangeListener(this);

        JPanel buttons = new JPanel();
        EButton b = new EButton("DONE", "Done");
        b.addActionListener(this);
        buttons.add(b);
        b = new EButton("LOGOUT-SESSION", "Log Out Selected Sessions");
        // The command is set explicitly so that actionPerformed receives "Logout" for this button.
        b.setActionCommand("Logout");
        b.addActionListener(this);
        buttons.add(b);

        Component sp = sessionTable.getScrollContainer();

        GroupLayout layout = new GroupLayout(this);
        layout.setAutoCreateContainerGaps(false);
        layout.setAutoCreateGaps(false);
        layout.setHorizontalGroup(layout.createParallelGroup().addComponent(desc).addComponent(sp).addComponent(buttons));
        layout.setVerticalGroup(layout.createSequentialGroup().addComponent(desc).addComponent(sp).addComponent(buttons));
        setLayout(layout);
    }

    /**
     * Any other OpenSessionDetails counts as the same content, whatever its showWarning setting.
     */
    @Override
    public boolean contentEquals(Object src) {
        return src instanceof OpenSessionDetails;
    }

    /**
     * Shown only when the user has more than one session. For example, a count of 1 or 0 returns
     * false. Any failure of the call is rethrown as an Error. The current UUID is captured here as
     * a side effect, for later use by the row checks.
     */
    @Override
    public boolean shouldShowPane(ContentPane parent) {
        //Count number of sessions right now...
        SessionToken currentSession = EclipseSession.getSessionDelegate().getSessionToken();

        EclipseSubroutine subr = new EclipseSubroutine("SOLAR.USER.SESSION.COUNT", 3);
        subr.setArg(0, currentSession.getUserId());

        currentSessionUUID = currentSession.getUuid();

        try {
            subr.call();
        } catch (Exception e) { throw new Error(e); }

        if (Tools.uniInt(subr.getArg(1)) <= 1) return false;

        return true;
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        refreshData();

        if (showWarning) {
            EclipseOptionPane.showMessageDialog("MULTI_SESSION", this, "<html><body>It appears that you are logged into Solar multiple times.<br>If this is not the case, please use the following<br>screen to log out all invalid sessions.</body></html>", "Multiple Logged in Sessions", EclipseOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Returns the session count reported by the subroutine. On any failure it shows an error,
     * closes the window and returns 1.
     */
    private int refreshData() {
        try {
            SessionToken currentSession = EclipseSession.getSessionDelegate().getSessionToken();
            EclipseSubroutine subr = new EclipseSubroutine("SOLAR.USER.SESSION.COUNT", 3);
            subr.setArg(0, currentSession.getUserId());
            subr.call();

            int resultSize = Tools.uniInt(subr.getArg(1));
            // Each session is value `row` of attribute 1, with fields in sub-values. Sub-value 1
            // is the UUID, 2 the machine, 3 the IP, 4 the terminal and 5 the start time.
            EDynArray resultSet = new EDynArray(subr.getArg(2));
            EDynArray tableData = new EDynArray();
            EDynArray sessionIds = new EDynArray();

            // The loop runs to the count in argument 1, not to the size of the list, so rows past
            // that count are ignored.
            for (int i=0; i < resultSize; i++) {
                int row = i+1;

                // The start time goes to column 1 and is shown by LoginTimeRenderer. For example,
                // sub-value 2, the machine name, lands in column 3's slot 3, which is shown as
                // column 2.
                tableData.set(row, 2, resultSet.toString(1, row, 5));
                tableData.set(row, 3, resultSet.toString(1, row, 2));
                tableData.set(row, 4, resultSet.toString(1, row, 3));
                tableData.set(row, 5, resultSet.toString(1, row, 4));

                String uuid = resultSet.toString(1, row, 1);
                sessionIds.set(row, uuid);
                
                //Grab this rows IP address, this will be used in inputValueChanged
                if (uuid.equals(currentSessionUUID))
                  currentSessionIP = resultSet.toString(1, row, 3);
            }

            // The sort is read before setData and applied again after it, so a refresh keeps the
            // user's current order.
            TableSortDescriptor svSort = sessionTable.getSort();
            sessionTable.setData(tableData, false, SID_KEY, sessionIds);
            sessionTable.setSort(svSort);
            
            return resultSize;
        } catch (Exception e) {
            EclipseOptionPane.showErrorMessage("OPEN_ERROR", this, "<html><body>There was an error reading your open sessions.  If this<br>problem persists, please contact your System Administrator</body></html>");
            logger.error("Error reading open sessions", e);
            e.printStackTrace();
            closeWindow();
            return 1;
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();

        if (cmd.equals("Done")) {
            closeWindow();
        } else if (cmd.equals("Logout")) {
            logoutSelectedSessions();
        }
    }

    /**
     * Reacts only when a row's tick box is ticked. If the row's IP is empty or equal to
     * currentSessionIP, the tick stands without a prompt. If the IP is different, the user must
     * confirm, and any answer other than Yes clears the tick again.
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        int col = evt.getColumn();
        int row = evt.getRow();

        if (col == 0) {
            if (Tools.uniBoolean(evt.getNewID())) {
                //Confirm before selecting a session opened from another IP address
                String selectedIp = sessionTable.getIDValueAt(row, 3);
                if (!(selectedIp.equals("")) && !(selectedIp.equals(currentSessionIP))) {
                    String msg = "<html><body>You have selected a session that was opened on a different<br>computer.  If this Solar session is still running then <br>logging it out could cause problems.<br>Are you sure you want to select this session to be logged out?";
                    int answer = EclipseOptionPane.showConfirmDialog("CONFIRM_SELECT", this, msg, "Select to Log Out?", EclipseOptionPane.YES_NO_OPTION);
                    if (answer != EclipseOptionPane.YES_OPTION) sessionTable.setIDValueAt("", row, col, false);
                }
            }
        }
    }

    /**
     * Compares the UUID stored for this row with the UUID captured in shouldShowPane.
     */
    private boolean isCurrentSessionRow(int row) {
        String rowSession = sessionTable.getAdditionalData(SID_KEY, row).toString();
        return currentSessionUUID.equals(rowSession);
    }

    /**
     * Collects the UUIDs of rows whose column 0 holds "1". The current session's row is never
     * among them, because EditableCheck keeps its box read-only. The table is reloaded even when
     * nothing was ticked.
     */
    private void logoutSelectedSessions() {

        EDynArray sessionsToKill = new EDynArray();
        int cullCount = 0;
        int ct = sessionTable.getRowCount();

        //Go through table's 0th column and find tagged rows
        for (int i=0; i < ct; i++) {
            String selected = sessionTable.getIDValueAt(i, 0);
            if (selected.equals("1")) {
                String uuid = sessionTable.getAdditionalData(SID_KEY, i).toString();
                sessionsToKill.append(uuid);
                cullCount++;
            }
        }

        if (cullCount > 0) {

            SessionToken currentSession = EclipseSession.getSessionDelegate().getSessionToken();
            String userId = currentSession.getUserId();

            //At the very least, put into log File
            StringBuilder details = new StringBuilder();

            // Written at error level so that the record of the logout request lands in the log.
            details.append("User requested killing ").append(cullCount).append(" user Sessions as stale duplicates.\n");
            details.append("My Session: ").append(currentSessionUUID).append('\n');
            details.append("Cull List : ").append(sessionsToKill.toString());

            logger.error(details.toString());

            EclipseSubroutine subr = new EclipseSubroutine("SOLAR.USER.SESSION.KILL", 2);
            subr.setArg(0, userId);
            subr.setArg(1, sessionsToKill);

            try {
                subr.call();
            } catch (SessionException err) {
                throw new Error(err);
            }
        }

        refreshData();
    }

    /**
     * Grays the text of the current session's row in single-line cells.
     */
    private class SLRenderer extends EclipseDisplayRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int col) {

            Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            if (isCurrentSessionRow(row)) { label.setForeground(Color.gray); }
            return result;
        }
    }

    /**
     * Applies the same graying to multi-line cells.
     */
    private class MLRenderer extends EclipseMultilineDisplayRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int col) {

            Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            if (isCurrentSessionRow(row)) { text_area.setForeground(Color.gray); }
            return result;
        }
    }

    /**
     * Shows the start-time column, whose cell value is epoch milliseconds as text, as a date label
     * on the left and a time label on the right. The time shown is the currentTime field, which is
     * set only by calcDisplayValues through getDisplayValue.
     */
    private class LoginTimeRenderer extends SLRenderer {
        private String currentDate;
        private String currentTime;
        private DateFormat dateFormat;
        private DateFormat timeFormat;
        private JLabel timeLabel;

        public LoginTimeRenderer() {
            super();
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            timeLabel = new JLabel();
            // Copies the date label's UI and, in the renderer below, its colours and font, so both
            // halves look alike, including the gray of the current row.
            timeLabel.setUI(label.getUI());
            timeLabel.setHorizontalAlignment(JLabel.TRAILING);
            panel.removeAll();
            panel.setLayout(new BorderLayout());
            panel.add(label, BorderLayout.WEST);
            panel.add(timeLabel, BorderLayout.EAST);
        }

        @Override
        public String getDisplayValue(Object src) {
            calcDisplayValues(src.toString());
            return currentDate;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int col) {

            Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            timeLabel.setBackground(label.getBackground());
            timeLabel.setForeground(label.getForeground());
            timeLabel.setFont(label.getFont());
            timeLabel.setText(currentTime);

            return result;
        }

        /**
         * Shows "Today" when the day, month and year all match now. It shows "Yesterday" when the
         * month and year match and the day is one less; for example, a stamp on the 14th while
         * today is the 15th of the same month gives "Yesterday". Otherwise it shows the short date
         * format. Text that is not a number gives "Unknown" and an empty time.
         */
        private void calcDisplayValues(String value) {
            try {
                long millis = Long.valueOf(value).longValue();
                Calendar today = Calendar.getInstance();
                Calendar dTime = Calendar.getInstance();
                dTime.setTimeInMillis(millis);

                int tDay = today.get(Calendar.DAY_OF_MONTH);
                int tMonth = today.get(Calendar.MONTH);
                int tYear = today.get(Calendar.YEAR);

                int dDay = dTime.get(Calendar.DAY_OF_MONTH);
                int dMonth = dTime.get(Calendar.MONTH);
                int dYear = dTime.get(Calendar.YEAR);

                if (dYear == tYear && dMonth == tMonth && dDay == tDay) currentDate = "Today";
                else if (dYear == tYear && dMonth == tMonth && dDay == (tDay-1)) currentDate = "Yesterday";
                else currentDate = dateFormat.format(dTime.getTime());

                currentTime = timeFormat.format(dTime.getTime());
            } catch (Exception e) {
                currentDate = "Unknown";
                currentTime = "";
            }
        }

    }

    /**
     * Only the tick-box column is editable, and only on rows that are not the current session.
     */
    private class EditableCheck implements EditabilityVerifier {
        public boolean verifyEditability(int row, int col) {
            return col == 0 && !isCurrentSessionRow(row);
        }
    }
    
}
