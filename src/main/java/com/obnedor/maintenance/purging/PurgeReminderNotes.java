package com.obnedor.maintenance.purging;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.ReportPhantomScheduler;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/** This window purges the Reminder Notes as per the filter criteria.
 */
@SuppressWarnings("unused")
public class PurgeReminderNotes extends ContentPane implements InputChangeListener, ActionListener {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(PurgeReminderNotes.class);

    /** holds the date to enter */
    private DateInput expireDateBefore;

    /** the schedule chosen in the scheduler dialog, sent with the purge; empty when begun at once */
    private EDynArray schedule = new EDynArray();

    /** array of menus */
    private EMenu[] menus;

    /** Constructor
    */
    public PurgeReminderNotes() {
        super("Purge Reminder Notes");
    }

    /** Initializes the content
    */
    public void initContent() {
        setLayout(new BorderLayout());
        expireDateBefore = new DateInput("expireDate");
        add(createField(), BorderLayout.NORTH);
    } // initContent


    /** constructs the input panel
    * @return the populated input panel
    */
    protected InputPanel createField() {
        InputPanel inputPanel = new InputPanel();
        expireDateBefore.setPreferredWidth(45);
        expireDateBefore.setNullsAllowed(true);
        inputPanel.add(new ELabel("expireDate", "Purge Reminder Notes with Expire Date Before "), expireDateBefore);
        return inputPanel;
    } // createField

    
    /** Start the purging process */
    private void begin() {
    	// The dialog options 5 and 2 and the answer code 6 are passed through to EclipseOptionPane
    	// unchanged; only a response of 6 starts the purge.
    	int response = EclipseOptionPane.showConfirmDialog("YesOrNo", this, "Are You Sure You Want to Purge All Reminder Notes with Expire Dates Before : "+
                ToolsDateTime.convertEclipseDate(expireDateBefore.getID()), getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
    	if (response == EclipseOptionPane.YES_OPTION) {
            try {
            	// JAVA.PH.EXE starts the named phantom with 21 argument slots, of which the first
            	// three and the schedule are filled here.
            	EclipseSubroutine remNotes = new EclipseSubroutine("JAVA.PH.EXE", 21);
            	remNotes.setArg(0, "REMINDER.PHR.PURGE");// Phantom routine name
            	remNotes.setArg(1, expireDateBefore.getID());         //IN.DATE(Expire Date before)
            	// HOLD is passed as the WITH.HOLD argument of the phantom call.
            	remNotes.setArg(2, "HOLD");                           //WITH.HOLD
            	remNotes.setArg(4, schedule);                         //schedule
            	remNotes.call();
            	EclipseOptionPane.showMessageDialog("status", this,  "The process has started successfully in the background.");
            } catch(SessionException  e) {
            	EclipseOptionPane.showErrorMessage("Phantom_Call_Err", this, "Unable to call Subroutine REMINDER.PHR.PURGE..Check logs for more information :"+e.getMessage());
            	LOGGER.error("Failed to run the Phantom process REMINDER.PHR.PURGE"+e.getMessage());
        	} catch(Exception e) {
            	EclipseOptionPane.showErrorMessage("", this, "An unexpected error occurred. Please check logs for referece"+e.getMessage());
        	}
    	}
    	return;
    }
    
    /** Schedule the purging process */
    private void scheduleCall(){
    	// Slot 1 of the scheduler data holds the title shown for the scheduled job.
    	EDynArray data = new EDynArray();
    	String title = "Purge Reminder Notes";
    	data.set(1, title);
    	ReportPhantomScheduler rps = new ReportPhantomScheduler(data);
    	EclipseWindowController.showDialog(this, rps, true);
    	// The purge is only started when the scheduler dialog closes with OK, and it then goes
    	// through the same confirmation as Begin, with the chosen schedule.
    	if (rps.getCloseOption().equals("OK")) {
    		schedule = new EDynArray(rps.getReturnValue());
    		begin();
    		schedule = new EDynArray();
    	}
    }
    
    /** Indicates if the pane has custom external menus.
     * @return true if the pane has custom menus, othersie false
     */
    public boolean hasExternalMenus() {
		return true;
	} // hasExternalMenus


	/**
	 * Retrieves the external menus within the pane.
	 *
	 * @return items as an array of Components
	 */
	public Component[] getExternalMenus() {
		// A new menu array is built on every call and replaces the old field value.
		menus = new EMenu[2];

    	// File menu
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Exit", 'X', KeyEvent.VK_UNDEFINED, this, false, true);

		// Advanced menu
		menus[1] = new EMenu("Advanced", 'A');
		menus[1].setParentPane(this);
		menus[1].addItem("Begin", 'B', KeyEvent.VK_B, this, false, true);
		menus[1].addItem("Schedule", 'S', KeyEvent.VK_S, this, false, true);
		
		return menus;
    } // getExternalMenus

    public void actionPerformed(ActionEvent evt) {
    	String cmd = evt.getActionCommand();
    	// The commands must match the item labels added in getExternalMenus exactly.
    	switch (cmd) {
    		case "Exit": closeWindow(); break;
    		case "Begin": begin(); break;
    		case "Schedule": scheduleCall(); break;
    		default: break;
    	}
    }


} // class PurgeReminderNotes
