package com.obnedor.maintenance.purging;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/** This window displays the entire contents of the purging activity file in a table.
 */
public class PurgingActivitySummaryLog extends ContentPane implements ActionListener {

    /**The panel to hold the components*/
    protected JPanel holder;

    /**Displays the table data*/
    protected EclipseTable logTable;

    /**The name of the purge activity file*/
    protected InputField purgeNameInput;

    /**The file name to load*/
    protected String fileName;

    /** Stores the current data in the table*/
    protected EDynArray tableData;

    /** The string representation of this classes name. */
    private static final String CLASS_NAME = PurgingActivitySummaryLog.class.getName();
    /** The logger used for logging this class' data  */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);


    /** Constructor
    * @param startFile the name of the purging activity file to load into the table
    */
    public PurgingActivitySummaryLog(String startFile) {
        setTitle("Purging Activity Summary Log");
        fileName = startFile;
    } // PurgingActivitySummaryLog

    /** Initializes the content
    */
    public void initContent() {
        holder = new JPanel(new BorderLayout());
        setLayout(new BorderLayout());

        // The user's time zone labels the Time column; when the user has none, the system setting
        // is used in its place.
        String userTimeZone = UserInformation.getField(Initials.TIME_ZONE).toString();

        if (userTimeZone.length() == 0) {
            //Use the system time zone variable
            userTimeZone = Common.getField(65);
        }//if

        //Create the columns for a table with the given number of columns
        EclipseTableColumn[] cols = new EclipseTableColumn[4];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Purge ID", false, 8);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Date", false, 8);
        // Column widths of 8, 8, 8 and 60 leave most of the room to the message text; only the
        // last column is given true.
        cols[2] = TableColumnFactory.createReadOnlyColumn("Time " + userTimeZone, false, 8);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Purge Log Messages", true, 60);

        //A new table with a scroll container is created
        logTable = new EclipseTable(cols, false, false, true, false);

        // The leading comma in the list allows a blank entry besides the three log names, and a
        // blank entry leaves the table unchanged.
        purgeNameInput = new InputField("purge_name", new DataValidation(",MAIN.LOG,PROD.LOG,TRACKING.LOG"), 35, true);
        purgeNameInput.addInputChangeListener(this);
        // Setting the start file here fills the field; the table itself is loaded when the frame
        // opens.
        purgeNameInput.setValue(fileName);

        //Add the input field and table to this
        add(purgeNameInput, BorderLayout.NORTH);
        add(logTable.getScrollContainer(), BorderLayout.CENTER);
    } // initContent

    /**
     * Updates the table content when the frame is opened
     * @param e The event
    */
    @Override
    public void frameOpened(EclipseFrameEvent e) {
       updateTable();
    } // frameOpened

    /**
     * Implemented from the InputChangeListener
     * @param evt Information about the input change
    */
    public void inputValueChanged(InputChangeEvent evt) {
        if (evt.getSource().equals(purgeNameInput)) {
            updateTable();
        } // if (invoking source is the input field)

    } // inputValueChanged

    /** Update the entire table from the server's current version of the file
    */
    public void updateTable() {
        // Only the first value of the field's contents is used as the log name.
        String logName = purgeNameInput.getValue().toString(1);

        //Only update when something has been added to the field
        if (!logName.equals("")) {
            // Argument 0 is the log name going in; argument 1 returns the rows.
            EclipseSubroutine subr = new EclipseSubroutine("PURGE.SUMMARY.GET.DATA", 2, true);
            subr.setArg(0, logName);
            try {
                subr.call();
            } catch (SessionException ex) {
                // On failure only a log entry is written, and the table is still rebuilt from
                // whatever argument 1 then holds.
                LOGGER.error("Failed to complete subroutine call to PURGE.SUMMARY.GET.DATA", ex);
            } // try

            // The returned data replaces the whole table on every refresh.
            tableData = new EDynArray(subr.getArg(1));

            logTable.setData(tableData);
        } // if (the log name is not blank)
    } // updateTable

} // class PurgingActivitySummaryLog
