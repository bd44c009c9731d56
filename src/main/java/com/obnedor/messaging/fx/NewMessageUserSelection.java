/*
 * Lets the user enter message recipients in a table, one user ID per row. Each entered ID is
 * looked up as a UserInfo and checked for whether that user may receive messages; accepted rows
 * show the name, schedule and online status, and a fresh row is added for the next entry. This
 * pane registers as a listener on each looked-up user, so later data updates refresh or remove the
 * matching rows on the Swing UI thread. Pressing OK collects the non-blank IDs into userList in
 * table order, which getUserList returns.
 */
package com.obnedor.messaging.fx;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.messaging.fx.datamodel.MessagingDataListener;
import com.obnedor.messaging.fx.datamodel.MessagingDataProvider;
import com.obnedor.messaging.fx.datamodel.UserInfo;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class NewMessageUserSelection
        extends ContentPane
        implements TableInputChangeListener, MessagingDataListener {

    private EclipseTable table;
    private EButton okButton;
    private EButton cancelButton;

    /**
     * Filled only by the OK button, with IDs appended under attribute 1; it stays empty when
     * Cancel closes the window.
     */
    private EDynArray userList = new EDynArray();

    public NewMessageUserSelection() {

        super("New Message");
    }

    public EDynArray getUserList() {

        return userList;
    }

    private JPanel createButtonPanel() {

        okButton = new EButton("ok_button", "OK", 'O', this);
        cancelButton = new EButton("cancel_button", "Cancel", 'C', this);

        JPanel button_panel = new JPanel(new FlowLayout());

        button_panel.add(okButton);
        button_panel.add(cancelButton);

        return button_panel;
    }

    @Override
    public void initContent() {

        setLayout(new BorderLayout());

        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        Validation validation = new Validation("S:VERF.MESSAGE.ID", "CALL SEL.CONV.INITIALS") {
            @Override
            public String[] getValidationModes() {
                return new String[] {"Personal Groups", "Valid Message IDs"};
            }

            @Override
            public int getDefaultHelpMode() {
                // Alternates between the two modes: a current mode of 0 gives 0 + 1 = 1 < 2, so
                // help opens in mode 1; a current mode of 1 gives 2 >= 2, so help opens in mode 0.
                if (Tools.uniInt(getValidationMode()) + 1 >= getValidationModes().length) {
                    return 0;
                }
                return 1;
            }
        };
        // Only this first column takes typed input and runs the validation; the other two columns
        // are filled in by the code.
        cols[0] = TableColumnFactory.createInputTableColumn("User", validation, -1, true, false, true, 25);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Schedule", false, 50);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Status", false, 15);

        table = new EclipseTable(cols);
        table.setHelpID("messageTable");

        table.addTableInputChangeListener(this);
        // inputValueChanged appends each later row, so this one row is all the table needs at
        // start.
        table.addRow(); // the row the first user is entered in; inputValueChanged adds the next

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(table.getScrollContainer(), BorderLayout.CENTER);

        add(tablePanel, BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {

        int row = evt.getRow();
        int col = evt.getColumn();
        // The ID value holds the typed user ID even after the display value is replaced by the
        // user's name below, so every lookup in this class reads IDs rather than display text.
        String userID = table.getIDValueAtAbsolute(row, col);

        // Clearing a user cell removes its whole row instead of leaving a gap.
        if (userID.isEmpty()) {
            table.deleteRow(row);
            return;
        }

        UserInfo userInfo = UserInfo.getUserInfo(userID);
        // Registering before updateData means any update reported for this user reaches
        // dataUpdated and updateTableFor.
        userInfo.addListener(this);
        userInfo.updateData();

        // retrieve other data
        String name = userInfo.getName();
        String schedule = userInfo.getSchedule();
        boolean message_ok = userInfo.isMessageOk();

        // The rejected row is blanked in every column and the cursor returns to its first cell, so
        // the user can type another ID in place.
        if (!message_ok) {
            EclipseOptionPane.showErrorMessage("no_messaging", this, "This user is not able to receive messages.", "Eclipse Conversations");
            for (int c = 0; c < table.getColumnCount(); c++) {
                table.setValueAtAbsolute("", row, c, false);
            }
            table.selectCellAt(row, 0);
            return;
        }

        // user is valid, update table
        if (table.getRowCount() == row + 1) {
            table.addRow();
        }
        table.selectCellAt(row + 1, 0);
        table.setDisplayValueAt(name, row, 0, false);
        table.setDisplayValueAt(schedule, row, 1, false);
        table.setDisplayValueAt(userInfo.getOnlineStatus(), row, 2, false);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {

        Object src = evt.getSource();

        if (src == okButton) {
            String user;
            // The counter is 1-based and reads row attb - 1; rows that are blank or only
            // whitespace, such as the trailing entry row, are skipped.
            for (int attb = 1; attb <= table.getRowCount(); attb++) {

                user = table.getIDValueAtAbsolute(attb - 1, 0);
                if (user.trim().isEmpty()) {
                    continue;
                }

                userList.append(1, user);
            }

            // With no users the dialog stays open, because this return skips closeWindow.
            if (userList.dcount(1) == 0) {
                EclipseOptionPane.showMessageDialog("no_users", this, "You have not selected any users to send a message to.", "Eclipse Conversations", EclipseOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }

        // Reached by Cancel and by OK with at least one user.
        closeWindow();
    }

    @Override
    public void dataUpdated(MessagingDataProvider data) {

        // Updates from other provider types are ignored; the table edit is queued on the Swing UI
        // thread.
        if (data instanceof UserInfo userInfo) {
            new EclipseThreadWorker() {
                @Override
                protected Void run() {

                    updateTableFor(userInfo);
                    return null;
                }
            }.runLaterWithSwingUI();
        }
    }

    private void updateTableFor(UserInfo userInfo) {
        String userId = userInfo.getUserId();
        String user;

        // update matching rows, removing users who cannot receive messages
        for (int row = 0; row < table.getRowCount(); row++) {
            user = table.getIDValueAtAbsolute(row, 0);

            if (user.equalsIgnoreCase(userId)) {
                if (!userInfo.isMessageOk()) {
                    warnBadUser(userId);
                    table.deleteRow(row);
                    // Stepping back rechecks the row that slid into this index: with rows 0 to 2,
                    // deleting row 1 sets row to 0, and the loop then reads the old row 2 at index
                    // 1.
                    row--;
                } else {
                    table.setDisplayValueAt(userInfo.getName(), row, 0, false);
                    table.setDisplayValueAt(userInfo.getSchedule(), row, 1, false);
                    table.setDisplayValueAt(userInfo.getOnlineStatus(), row, 2, false);
                }
            }
        }
    }

    private void warnBadUser(String userId) {

        // The error dialog is queued through a worker with runLaterWithoutUI rather than shown
        // directly inside the row loop in updateTableFor.
        new EclipseThreadWorker() {
            @Override
            protected Void run() {

                EclipseOptionPane.showErrorMessage("no_messaging", NewMessageUserSelection.this, "User " + userId + " is not able to receive messages.", "Eclipse Conversations");
                return null;
            }
        }.runLaterWithoutUI();
    }
}
