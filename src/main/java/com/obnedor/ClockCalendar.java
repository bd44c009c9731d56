/*
 * A read-only status screen that shows port, user, time, account, terminal ID and release version,
 * with two calendar panels below. initContent builds the rows into an InputPanel and then starts a
 * repeating Swing Timer. The timer rewrites the time field from getTimeString on the event thread.
 * All fields are set non-editable, so the screen only displays values.
 */
package com.obnedor;

import com.obnedor.client.ClientResources;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.Timer;

public class ClockCalendar extends ContentPane {

    /**
     * Both panels start on the current date without double-click activation and have no listeners,
     * so they are for display only.
     */
    private CalendarPanel cpcpDisplay1 = new CalendarPanel();
    private CalendarPanel cpanelDisplay2 = new CalendarPanel();

    private InputField portNumber;
    private InputField userID;
    private InputField accountName;
    private InputField timeValue;
    private InputField termID;
    private InputField termVer;

    private Timer refresh_timer;

    public ClockCalendar (){
        super();
    }

    public void initContent() {

        InputPanel myInputPanel = new InputPanel();
        RowPanel clockPanel = new RowPanel();
        RowPanel row1 = new RowPanel();
        RowPanel row2 = new RowPanel();

        // The trailing space is part of the text shown in the Version field.
        String termVerString = Tools.getReleaseVersion(true) + " ";

        this.setLayout(new java.awt.BorderLayout());
        this.setTitle("Clock/Calendar");

        portNumber = new InputField("port_inp");
        portNumber.setValue(EclipseSession.getSocketPortID()); 					// Return the Port ID
        portNumber.setEditable(false);
        row1.add("Port", portNumber, 0.2);

        userID = new InputField("user_inp");
        userID.setValue(EclipseSession.getUserID()); 							// Return the User ID
        userID.setEditable(false);
        row1.add("User", userID, 0.2);

        timeValue = new InputField("time_inp");
        timeValue.setValue(getTimeString()); 			                        // Return the time
        timeValue.setEditable(false);
        // Unlike the other fields, the time field is added without a label.
        row1.add(timeValue, 0.2);

        accountName = new InputField("account_inp");
        accountName.setValue(EclipseSession.getCurrentAccountName()); 			// Return the current account name
        accountName.setEditable(false);
        row2.add("Account", accountName, 0.2);

        termID = new InputField("termId_inp");
        termID.setValue(ClientResources.getTerminalID()); 						// Return the Termial ID
        termID.setEditable(false);
        row2.add("Terminal ID", termID, 0.3);

        termVer = new InputField("termVer_inp", null, 25, true);
        termVer.setValue(termVerString); 						// Return the release version
        termVer.setEditable(false);
        row2.add("Version", termVer, 0.5);

        clockPanel.add(cpcpDisplay1, 0.5);
        clockPanel.add(cpanelDisplay2, 0.5);

        myInputPanel.add(row1);
        myInputPanel.add(row2);
        myInputPanel.add(clockPanel);

        this.add(myInputPanel);

        // If initContent runs again, the old timer is stopped first; otherwise two timers would
        // keep updating the same field.
        if (refresh_timer != null) {
            refresh_timer.stop();
            refresh_timer = null;
        }
        // A 1 ms delay with repeats on means the time is refreshed as often as the event thread
        // lets the timer fire.
        refresh_timer = new Timer (1, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                timeValue.setValue(getTimeString()); 			// Return the time
            }
        });

        refresh_timer.setRepeats(true);
        refresh_timer.start();
        
    }

    /**
     * Builds a 12-hour "hh:mm:ss" string with no AM/PM marker from the current default-zone time.
     */
    public String getTimeString(){

        Calendar now = Calendar.getInstance();
        Integer hr24 = now.get(Calendar.HOUR_OF_DAY);
        Integer hr;
        // Only hours above 12 are reduced, so 13:05:09 shows as "01:05:09", noon stays "12" and
        // midnight shows as "00".
        if (hr24.intValue() > 12) hr = hr24.intValue()-12;
        else                      hr = hr24;
        Integer min = now.get(Calendar.MINUTE);
        Integer sec = now.get(Calendar.SECOND);
        // Each part below 10 gets a leading "0", so every part is two digits wide.
        String return_string = ((hr.intValue()<10) ? "0" : "" ) + hr.toString() + ":" +
                ((min.intValue()<10) ? "0" : "" ) + min.toString() + ":" +
                ((sec.intValue()<10) ? "0" : "") + sec.toString();
        return return_string;
    }
}
