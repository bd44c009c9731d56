/*
 * Edits the per-state job lien days control record and looks days up from it. The record holds a
 * default in attribute 1 and two parallel multivalue lists in attributes 2 (state codes) and 3
 * (days). buildUI lists every state from VALID.STATES in a table and shows each state's stored
 * days. getNewRecord writes the table rows back as the two parallel lists. saveImpl asks for a
 * reason unless prompting is switched off.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Job Lien Days By State
 */
public class JobLienDaysByState extends ControlRecordEditor {
    
    /**
     * Attribute numbers in the record; a state at position n of STATES_ROW has its days at
     * position n of LIEN_DAYS_ROW.
     */
    public static final int DEFAULT_DAYS_ROW = 1;

    public static final int STATES_ROW = 2;
    
    public static final int LIEN_DAYS_ROW = 3;
    

    @Override
    protected JPanel buildUI() {
        JPanel panel = new JPanel(new BorderLayout());

        EDynArray states = Tools.readControlRecord("VALID.STATES");
        EDynArray oldRec = this.getOldRecord();
        EclipseTableColumn cols[] = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createReadOnlyColumn("State", false, 10);
        cols[1] = TableColumnFactory.createNumberColumn("Lien Days", 5, 0, 0, true, 4);

        this.table = new EclipseTable(cols, false);
        this.table.setData(this.formatRec(states, oldRec));
        this.table.setEnterToTabMap();
        this.table.setHelpID("jobLienTable");
        
        panel.add(this.upperPanel(), BorderLayout.NORTH);
        panel.add(this.table.getScrollContainer(), BorderLayout.CENTER);

        this.defaultLienDays.setValue(oldRec.get(JobLienDaysByState.DEFAULT_DAYS_ROW, 1));
        // shouldPrompt is cleared around tryUpdate so that, if this call reaches saveImpl, no
        // reason dialog appears while the screen is still being built. It is restored for later
        // saves made by the user.
        this.setPrompt(false);
        this.tryUpdate();
        this.setPrompt(true);
        return panel;
    }
    
    private InputPanel upperPanel() {
        InputPanel retVal = new InputPanel();
       
        this.defaultLienDays = new NumberInput("DefLeadTime");
        this.defaultLienDays.setIntegerPlaces(5);

        this.defaultLienDays.addInputChangeListener(this);

        retVal.add("Default Lien Days", this.defaultLienDays);
        return retVal;
    }

    /**
     * Rows follow the VALID.STATES order, not the stored order. Example: valid states [AZ, CA]
     * with stored states [CA] and days [30] give rows AZ/"" and CA/30. A stored state that is no
     * longer valid gets no row, so the next save drops it.
     */
    private EDynArray formatRec(EDynArray states, EDynArray oldRec) {
        EDynArray formatRec = new EDynArray();
        
        for(int pos = 1; pos <= states.dcount(1); ++pos) {
            formatRec.set(pos, 1, states.get(1,pos));
            int recPos = oldRec.locate(states.get(1,pos), STATES_ROW, 0);
            formatRec.set(pos, 2, recPos > 0 ? (Object) oldRec.get(LIEN_DAYS_ROW, recPos) : "");
        }
        
        return formatRec;
    }


    @Override
    public EDynArray getNewRecord() {
        EDynArray tableData = this.table.getData();
        EDynArray newRecord = new EDynArray();
        newRecord.set(DEFAULT_DAYS_ROW, 1, this.defaultLienDays.getID());
        
        // One multivalue per table row, keeping the two lists aligned. A blank days cell is
        // written as an empty value, which getJobLienDays treats as "use the default".
        for(int i = 1; i <= tableData.dcount(); ++i) {
            newRecord.set(STATES_ROW, i, tableData.toString(i,1,1));
            newRecord.set(LIEN_DAYS_ROW, i, tableData.toString(i,2,1));
        }
        
        return newRecord;
    }


    @Override
    protected int saveImpl() {
        int reasonRetVal = 3;
        StringBuffer reason = new StringBuffer();
        
        if(this.shouldPrompt) {
            reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("updateRecord", this, false, "", reason, 2);
        }
        
        if(reasonRetVal == 3) {
            // When the prompt was skipped or left blank, "**" is recorded as the reason, so the
            // update never gets an empty one.
            if(reason.toString().isEmpty()) {
                reason.append("**");
            }
            this.saveData(reason.toString());
        }
        
        return reasonRetVal;
    }

    private void saveData(String reason) {
        Tools.updateRecord(this, controlID, this.getNewRecord(), this.getOldRecord(), false, reason, "CONTROL", false, true);
    }
    
    /**
     * Starts from the default in attribute 1. If the state is found in attribute 2, the value at
     * the same position in attribute 3 replaces it, unless that value is empty. Example: TX
     * absent, or present with blank days, returns the default.
     */
    public static String getJobLienDays(String state) {
        EDynArray lien_days = Tools.readControlRecord("JOB.LIEN.DAYS.BY.STATE");
        String retVal = lien_days.get(DEFAULT_DAYS_ROW).toString();
        
        int statePos = lien_days.get(STATES_ROW).raise(1).locate(state, 0);
        
        if(statePos > 0) {
            String days = lien_days.get(LIEN_DAYS_ROW).get(1, statePos).toString();
            if(!days.isEmpty()) {
                retVal = days;
            }
        }
        
        return retVal;
    }
    
    private void setPrompt(boolean b) {
        this.shouldPrompt = b;
    }


    private NumberInput defaultLienDays;
    private EclipseTable table;
    private boolean shouldPrompt = true;
}
