package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ETextPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ScrollablePanel;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DatetimeInputManager;
import com.obnedor.inputs.EclipseLayerPane;
import com.obnedor.inputs.SwingDecorationLayer;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.UIManager;

/**
 * Panel that displays consolidated note information for PVRQueue
 * Contains a scrollable panel which contains a set of eTextPanes
 *
 */
public class PVRQueueNotesPane extends JPanel
{
    /**
     * Constructor
     *
     * @param parentContentPane the content pane this note pane is displayed in
     * @param initialRecID the record ID whose notes are loaded initially
     */
    public PVRQueueNotesPane(ContentPane parentContentPane, String initialRecID)
    {
        super();

        this.parentContentPane = parentContentPane;
        this.initialRecID = initialRecID;

        // The initial load runs during construction, so every field it touches (notes panel,
        // constraints, decoration pane) must already be set; initNotesPanel creates them before
        // calling loadNotes.
        initNotesPanel();
    }

    /**
     * Initialize the notes panel
     */
    private void initNotesPanel()
    {
        notesPanel = new ScrollablePanel(new GridBagLayout());
        notesPanel.setBackground(Color.white);
        notesPanel.setScrollableWidth(ScrollablePanel.ScrollableSizeHint.FIT);

        // Repeats the layout, background and width hint already passed or set above; removing
        // either block alone leaves the panel unchanged.
        notesPanel.setLayout(new GridBagLayout());
        notesPanel.setBackground(Color.white);
        notesPanel.setScrollableWidth(ScrollablePanel.ScrollableSizeHint.FIT);

        // create the GridBagConstraints object used to add the note entries to the notes panel
        notesPanelGC = Tools.createConstraints();
        // One constraints object is shared by every appended note; gridy is its row counter, so it
        // must persist between appends rather than being recreated.
        notesPanelGC.fill = GridBagConstraints.BOTH;
        notesPanelGC.anchor = GridBagConstraints.CENTER;
        notesPanelGC.gridy = 0;
        notesPanelGC.gridx = 0;
        notesPanelGC.insets = new Insets(5, 5, 5, 5);
        notesPanelGC.weightx = 1.0;

        // put the notes panel into a scroll panel
        JScrollPane notesScrollPanel = new JScrollPane(notesPanel);
        notesScrollPanel.getViewport().setBackground(Color.white);

        // create the decoration pane and notes label panel
        SwingDecorationLayer decorationLayer = new SwingDecorationLayer();
        decorationLayer.setText("Loading Notes, Please Wait...");
        // The layer pane overlays the loading message on the scroll pane; loadNotes turns it on
        // and its finally block turns it off.
        notesDecorationPane = new EclipseLayerPane(notesScrollPanel, decorationLayer);
        notesDecorationPane.setBorder(BorderFactory.createTitledBorder("Notes"));

        // set the layout and add the components
        setLayout(new BorderLayout());
        add(notesDecorationPane, BorderLayout.CENTER);

        // add the existing notes for the record that was passed in
        loadNotes(new EDynArray(initialRecID), "");
    }

    /**
     * Clears all the notes
     */
    public void clearNotes()
    {
        // Only the components are removed; notesPanelGC.gridy keeps counting, so later notes go
        // into higher rows and pane names continue from the old count.
        notesPanel.removeAll();
        notesPanel.repaint();
    }

    /**
     * Save and assign a note
     *
     * @param selectedRecordIDs - a set of multiple records to assign manually
     * @param noteText - the notes to save
     * @param createdBy - the user ID who created the note
     * @param assignToUser - the user ID to assign the records to
     */
    protected void saveAssignNote(
        EDynArray selectedRecordIDs, String noteText, String createdBy, String assignToUser)
    {
        // create a new eclipse subroutine object
        EclipseSubroutine subr = new EclipseSubroutine("PVRQ.ASSIGN.NOTE", 6);
        // Argument slots: 0 to 3 are inputs, 4 returns the timestamp and 5 the error message,
        // which is why six slots are allocated.
        subr.setArg(0, selectedRecordIDs);
        subr.setArg(1, noteText);
        subr.setArg(2, createdBy);
        subr.setArg(3, assignToUser);

        try
        {
            // call the backend subroutine
            subr.call();

            // if the error messsage was set in the return arguments then inform the user and do not continue
            String errMsg = subr.getArg(5);
            // When the backend reports an error, nothing is appended, so the panel never shows a
            // note that was not saved.
            if (!StringUtils.isEmpty(errMsg))
            {
                EclipseOptionPane.showErrorMessage(
                    "errorAssignNote", parentContentPane, "An error was encountered: " + errMsg,
                        "Error assigning note");
                return;
            }

            // get the timestamp returned by the back end subroutine, to append to notes panel
            String timeStamp = subr.getArg(4);

            // Reached only on a clean call; the appended entry uses the backend timestamp rather
            // than local time.
            appendNote(noteText, createdBy, assignToUser, timeStamp);
        }
        catch (Exception e)
        {
            // log error if subroutine call unsuccessful
            LOGGER.error("Error calling PVRQ.ASSIGN.NOTE", e);
        }
    }

    /**
     * Appends a note entry to the notes panel
     *
     * @param noteText - the note text
     * @param createdBy - the user ID who created the note
     * @param assignToUser - the user ID the records are assigned to
     * @param timestamp - the timestamp for the note
     */
    private void appendNote(
        final String noteText, final String createdBy, final String assignToUser, final String timestamp)
    {
        // execute the add note entry in the swing UI - any amend to the contents MUST be done in the swing
        // UI to avoid this threading it is caused and the contents being half loaded, thus showing blank on
        // first load, or throwing exceptions on some load cycles
        EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker<Void>()
        {
            /**
              * {@inheritDoc}
              */
            @Override
            protected Void run()
            {
                // convert the eclipse datetime value to a java date time to create stamp for note
                EDynArray calendar = new EDynArray();

                // With no timestamp the calendar stays empty and the date cell renders blank
                // instead of failing to convert.
                if (!StringUtils.isEmpty(timestamp))
                {
                    calendar = ToolsDateTime.convertEclipseDatetime(timestamp,
                        DatetimeInputManager.getUsersDefaultTimeZone().toTimeZone());
                }

                // create a string buffer to contain the note details
                StringBuffer noteBuffer = new StringBuffer();

                if (!StringUtils.isEmpty(assignToUser))
                {
                    noteBuffer.append("<b>Assigned To:</b> ").append(assignToUser);
                    noteBuffer.append(" - ");
                }

                if (!StringUtils.isEmpty(noteText))
                {
                    noteBuffer.append("<b>Notes:</b> ").append(noteText);
                }

                // create a new text pane, named after its grid row
                ETextPane notesHeaderPane = new ETextPane("NotePanel" + notesPanelGC.gridy);

                // set the formatted text for the note panel, use HTML for formatting
                StringBuffer noteBody = new StringBuffer("<html>");
                noteBody.append("<table><tr>");

                // append the user name if the user field has been set
                if (!StringUtils.isEmpty(createdBy))
                {
                    noteBody.append("<td><b>Created By:</b></td>");
                    noteBody.append("<td>").append(createdBy).append("</td>");
                }

                // Positions 1 to 3 of the converted calendar are joined with spaces into the bold
                // date cell.
                noteBody.append("<td><b>").append(calendar.toString(1)).append(" ").
                        append(calendar.toString(2)).append(" ").append(calendar.toString(3)).append("</b></td></tr></table>");

                noteBody.append("<table><tr><td>").append(noteBuffer).append("</td></tr></table>");
                noteBody.append("</html>");

                // set the content type for the pane, used for HTML formatting
                notesHeaderPane.setContentType("text/html");

                // Newlines become HTML breaks because the pane renders HTML; loadNotes converts
                // multivalue marks to newlines first so multiline notes survive.
                notesHeaderPane.setText(noteBody.toString().replace("\n", "<br/>"));
                notesHeaderPane.setEditable(false);
                notesHeaderPane.setBackground(null);
                notesHeaderPane.setBorder(null);
                notesHeaderPane.setForeground(
                    UIManager.getColor("EclipseLabelValueColor"));

                // add the note panel to the grid bag
                notesPanelGC.weighty = 1;
                notesPanel.add(notesHeaderPane, notesPanelGC);

                // add a separator between header and details
                notesPanelGC.gridy++;
                notesPanelGC.weighty = .5;
                JSeparator separator = new JSeparator();
                notesPanel.add(separator, notesPanelGC);
                notesPanelGC.gridy++;

                // scroll the pane to the most recent note
                notesPanel.scrollRectToVisible(separator.getBounds());

                return null;
            }
        });
    }

    /**
     * Load the notes for a selected record
     *
     * @param recordsIDs the set of IDs to return the notes for for
     * @param selectionFile the selection file that records should be retrieved from
     */
    protected void loadNotes(final EDynArray recordsIDs, final String selectionFile)
    {
        // do nothing if the notes record ID is empty
        if (recordsIDs == null || recordsIDs.toString().isEmpty())
        {
            return;
        }

        // Shown before the background work starts; the finally block below always hides it,
        // including on error or early return.
        notesDecorationPane.showDecoration(true);

        // execute the load notes now on a background thread
        EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker<Void>()
        {
            /**
              * {@inheritDoc}
              */
            @Override
            protected Void run()
            {
                // create a new eclipse subroutine object
                EclipseSubroutine subr = new EclipseSubroutine("PVRQ.GET.NOTES", 7);
                // Slots 2 to 5 return parallel lists and slot 6 the error message, hence seven
                // slots.
                subr.setArg(0, recordsIDs);
                subr.setArg(1, selectionFile);

                try
                {
                    // call the backend subroutine
                    subr.call();

                    // get the required fields from the return arguments
                    final EDynArray createdBys = new EDynArray(subr.getArg(2)).raise(1);
                    final EDynArray notesTexts = new EDynArray(subr.getArg(3)).raise(1);
                    final EDynArray assignTos = new EDynArray(subr.getArg(4)).raise(1);
                    final EDynArray timestamps = new EDynArray(subr.getArg(5)).raise(1);
                    final String errMsg = subr.getArg(6);

                    // if the error messsage was set in the return arguments then inform the user and stop immediately
                    if (!StringUtils.isEmpty(errMsg))
                    {
                        EclipseOptionPane.showErrorMessage(
                            "errorRetrievingNotes", parentContentPane,
                            "An error was encountered: " + errMsg, "Error retrieving notes");

                        return null;
                    }

                    // execute the add note entry in the swing UI, any amend to the contents MUST be done in the swing
                    // UI to avoid this threading it is caused and the contents being half loaded, thus showing blank on
                    // first load, or throwing exceptions on some load cycles
                    EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker<Void>()
                    {
                        /**
                          * {@inheritDoc}
                          */
                        @Override
                        protected Void run()
                        {
                            // for each entry returned by the called subroutine append the note information to the screen
                            int ct = notesTexts.dcount();
                            for (int i = 1; i <= ct; i++)
                            {
                                String notesText = notesTexts.toString(i);
                                String createdBy = createdBys.toString(i);
                                String assignTo = assignTos.toString(i);
                                String timestamp = timestamps.toString(i);

                                // replace EDynamicArray chars with new line so note is formatted correctly when displayed
                                notesText = notesText.replace('\u00fd', '\n');

                                // appendNote schedules its own Swing task, so each note is added
                                // by a further queued UI task.
                                appendNote(notesText, createdBy, assignTo, timestamp);
                            }

                            return null;
                        }
                    });
                }
                catch (Exception e)
                {
                    // log error if subroutine call unsuccessful
                    LOGGER.error("Error calling PVR.GET.NOTES", e);
                }
                finally
                {
                    // execute hide decoration pane in the swing UI non blocking
                    EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker<Void>()
                    {
                        /**
                          * {@inheritDoc}
                          */
                        @Override
                        protected Void run()
                        {
                            // hide the decoration pane
                            notesDecorationPane.showDecoration(false);
                            return null;
                        }
                    });
                }

                return null;
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // Private Member Variables
    //
    ////////////////////////////////////////////////////////////////////////////////

    /** contains the calling screens content pane */
    private ContentPane parentContentPane;

    /** used to add a new note entry row to the screen */
    private GridBagConstraints notesPanelGC;

    /** the record ID whose notes are loaded initially */
    private String initialRecID;

    /** implementation of compent that can scroll where the size may be specified */
    private ScrollablePanel notesPanel;

    /** decoration pane enabling a loading message to be placed over the notes panel while loading */
    private EclipseLayerPane notesDecorationPane;

    ////////////////////////////////////////////////////////////////////////////////
    //
    // Static Variables
    //
    ////////////////////////////////////////////////////////////////////////////////

    /** Logger object */
    private static final Logger LOGGER = Logger.getLogger(PVRQueueNotesPane.class);
}
