/*
 * Edits the parameters of a user job queue widget: the user whose queue is shown, an end date, a
 * type, and search filters chosen in a CallTrackingCriteriaDialog. The filters live in
 * search_criteria, an EDynArray that the Select Criteria button edits through the dialog and that
 * Clear Selection empties. getParameters flattens the filters to a delimited string, and loadData
 * rebuilds them from it. Closing needs a user ID that the session user is allowed to view, checked
 * against that user's Initials record.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.calltracking.CallTrackingCriteriaDialog;
import com.obnedor.files.Initials;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * User Job Queue widget.
 */
public class UserJobQueue
    extends AbstractWidgetParamPanel
    implements ActionListener
{

    protected InputField                 userInput;
    protected InputField                 typeInput;
    protected DateInput                  endDateInput;
    protected EButton                    selectButton;
    protected EButton                    clearButton;

    /**
     * This field is read after createPanel runs; createPanel reads the same authorization level
     * itself.
     */
    protected int                        authLevel;
    protected CallTrackingCriteriaDialog criteria_dialog;
    protected EDynArray                  search_criteria;

    /**
     * These are the allowed values for typeInput; the default that createPanel sets, Followup, is
     * one of them.
     */
    protected static final String        VALID_SELECTS = ",Followup,Action Required,Final Action,All";

    /**
     * Constructor
     */
    public UserJobQueue()
    {
        createPanel();
        authLevel = Authorization.getLevel("USER.JOB.QUEUE");
        search_criteria = new EDynArray("");
    }

    /**
     * Builds the main panel
     */
    protected void createPanel()
    {
        // User id field
        userInput = new InputField("userInput", new Validation("S:VERF.USER.ID,*JOBQ*", "MCU"), -1, true);
        userInput.setPreferredWidth(20);
        // The user field defaults to the logged-in session user.
        userInput.setValue(EclipseSession.getUserID());

        endDateInput = new DateInput("endDateInput", true);
        endDateInput.setPreferredWidth(7);

        // At authorization level 1 or below the user field is read-only, so the queue stays on the
        // session user's own ID.
        if (Authorization.getLevel("USER.JOB.QUEUE") <= 1)
        {
            userInput.setEditable(false);
        }

        typeInput = new InputField("typeInput", new DataValidation(VALID_SELECTS), 15, false);
        typeInput.setPreferredWidth(15);
        typeInput.setValue("Followup");

        selectButton = new EButton("selectButton", "Select Criteria");
        selectButton.setMnemonic('S');
        selectButton.addActionListener(this);

        clearButton = new EButton("clearButton", "Clear Selection");
        clearButton.setMnemonic('C');
        clearButton.addActionListener(this);

        InputPanel p = new InputPanel();
        p.setBorder(BorderFactory.createTitledBorder(""));

        p.add("User ID", userInput);
        p.add("End Date", endDateInput);
        p.add("Type", typeInput);

        JPanel b = new JPanel(new FlowLayout(FlowLayout.CENTER));
        b.add(selectButton);
        b.add(clearButton);

        setLayout(new BorderLayout());
        add(p, BorderLayout.CENTER);
        add(b, BorderLayout.SOUTH);
    }

    /**
     * finds parent contentpane
     */
    @Override
    protected ContentPane findContentPane()
    {
        // Returns the nearest ContentPane ancestor, or null when the panel is not inside one; the
        // criteria dialog is shown with it as the parent.
        return (ContentPane) SwingUtilities.getAncestorOfClass(ContentPane.class, this);
    }

    /**
     * Gets a set of CallTracking widget params from controls
     */
    @Override
    public WidgetParameters getParameters()
    {
        WidgetParameters params = new WidgetParameters();

        params.addParameter("user id", userInput.getID());
        params.addParameter("end date", endDateInput.getID());
        params.addParameter("type", typeInput.getID());

        String filters = search_criteria.toString();
        filters = filters.replace('\u00fe', ',');
        filters = filters.replace('\u00fd', '^');
        filters = filters.replace('\u00fc', '|');
        params.addParameter("filters", filters);

        return params;
    }

    /**
     * Loads the widget parameters into the controls
     */
    @Override
    public void loadData(WidgetParameters param)
    {
        userInput.setValue(param.getNonNullParamValue("user id"));

        String date = param.getNonNullParamValue("end date");
        // A value containing a slash is treated as formatted date text and set as the value; any
        // other value is set as the stored date ID.
        if (date.contains("/"))
        {
            endDateInput.setValue(date);
        }
        else
        {
            endDateInput.setID(date);
        }
        typeInput.setValue(param.getNonNullParamValue("type"));

        String filters = param.getNonNullParamValue("filters");
        filters = filters.replace(',', '\u00fe');
        filters = filters.replace('^', '\u00fd');
        filters = filters.replace('|', '\u00fc');
        search_criteria = new EDynArray(filters);
        if (Tools.trim(search_criteria, '\u00fe').equals(""))
        {
            clearButton.setEnabled(false);
        }
    }

    /**
     * Handles button presses
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        // The commands are compared with the labels given to the two buttons, so renaming a button
        // means changing these strings too.
        if (cmd.equals("Select Criteria"))
        {
            // The dialog is built once and then reused, and each opening first resets its user and
            // values to the current ones.
            if (criteria_dialog == null)
            {
                criteria_dialog = new CallTrackingCriteriaDialog(userInput.getID(), search_criteria);
            }
            criteria_dialog.setUser(userInput.getID());
            criteria_dialog.setValues(search_criteria);
            // The snapshot is taken before the modal dialog opens. search_criteria is not
            // reassigned in between, so a different string means the dialog changed that array,
            // and only then are its values copied back.
            String old_search = search_criteria.toString();
            EclipseMainWindow.showDialog(findContentPane(), criteria_dialog, true);
            if (!search_criteria.toString().equals(old_search))
            {
                search_criteria = criteria_dialog.getValues();
                if (Tools.trim(search_criteria, '\u00fe').equals(""))
                {
                    // Criteria that are all blank are reduced to an empty value and the Clear
                    // button is disabled; any other criteria re-enable it.
                    search_criteria.setValue("");
                    clearButton.setEnabled(false);
                }
                else
                {
                    clearButton.setEnabled(true);
                }
            }
        }
        else if (cmd.equals("Clear Selection"))
        {
            search_criteria.clearValue();
            clearButton.setEnabled(false);
        }
    }

    /**
     * Make sure filled fields are valid
     */
    @Override
    public boolean windowCloseAllowed(ContentPane contentPane)
    {
        if (userInput.getID().isEmpty())
        {
            EclipseOptionPane.showErrorMessage("userReq", contentPane, "User ID is required.", "User Job Queue");
            return false;
        }

        // After the required check, the queue owner's settings decide whether the session user may
        // view the queue.
        if (!verifyUser(userInput.getID()))
        {
            EclipseOptionPane.showMessageDialog("verifyUser", contentPane,
                    "You are not authorized to view this queue.", "User Job Queue");
            return false;
        }

        return true;
    }

    /**
     * Verify the user has rights to view job tracking records for other users
     */
    protected boolean verifyUser(String userID)
    {
        // Reads the Initials record of the queue owner named in the user field, not the session
        // user's record.
        Initials iniRecord = new Initials(userID);
        String maintIDs = iniRecord.getField(Initials.MAINT_USER_IDS).toString();

        // Access is restricted only when the owner has job tracking defaults and a non-empty
        // maintainer list. For example, a session user missing from a two-ID list gets a locate
        // result below 1 and is refused, while an empty list lets anyone through.
        if (!iniRecord.getField(Initials.JOB_TRACKING_DFLTS).toString(1, 8).equals("") && !maintIDs.equals(""))
        {
            if (Tools.locate(EclipseSession.getUserID(), maintIDs, 1, 0) < 1)
            {
                return false;
            }
        }
        return true;
    }
}
