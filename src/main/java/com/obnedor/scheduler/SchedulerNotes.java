/*
 * Shows, in a read-only table, each user on a scheduler event record with their attendance and one
 * note per user. The record is passed in at construction, initContent builds the three-column
 * table and OK button, and loadData fills the table only when the frame opens, so the table must
 * already exist by then. Any action delivered to actionPerformed closes the window.
 */
package com.obnedor.scheduler;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.files.SchedulerEvent;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * Displays the user's attendance and notes.
 */
public class SchedulerNotes
extends ContentPane
{
    private EclipseTable table;
    private SchedulerEvent evt_rec;

    /**
     * Creates the window.
     */
    public SchedulerNotes(SchedulerEvent evt_rec)
    {
        super("User Notes");
        this.evt_rec = evt_rec;
    }

    public void actionPerformed(ActionEvent ev)
    {
        closeWindow();
    }

    public void frameOpened(EclipseFrameEvent ev)
    {
        loadData();
    }

    public void initContent()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createReadOnlyColumn("User", false, 15);     //col. 1 = user ID
        cols[1] = TableColumnFactory.createReadOnlyColumn("Attending", false, 12);//col. 2 = attending
        cols[2] = TableColumnFactory.createReadOnlyColumn("Notes", true, 35);     //col. 3 = notes
        table = new EclipseTable(cols, false);
        table.setHelpID("SchedulerNotesTable");

        EButton ok = new EButton("", "OK");
        ok.setMnemonic('O');
        ok.addActionListener(this);

        JPanel button = new JPanel();
        button.add(ok);
        
        setLayout(new BorderLayout());
        
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(button, BorderLayout.SOUTH);
    }
    
    private void loadData()
    {
        // The loop counts the values in row 1 of the converted users, and row 2 supplies what
        // column 1 shows.
        EDynArray users = Tools.convertIDS(evt_rec.getEField(SchedulerEvent.USERS, true), "TINITIALS;X;3;3");
        EDynArray notes = evt_rec.getEField(SchedulerEvent.NOTES, true);
        EDynArray note_types = evt_rec.getEField(SchedulerEvent.NOTE_TYPE, true);
        EDynArray attendance = evt_rec.getEField(SchedulerEvent.ATTENDANCE, true);
        EDynArray data = new EDynArray();
        
        int ct = users.dcount(1);
        
        for(int i = 1; i <= ct; i++)
        {
            // Finds the 1-based position of "P" among this user's note types, and the note at that
            // position is shown; for types "X" then "P", pos is 2. A pos of 0 leaves the note
            // empty.
            int pos = Tools.locate("P", note_types.get(1, i), 1, 1, 1);
            String note;

            if(pos > 0)
                note = notes.get(1, i, pos).toString();
            else
                note = "";
            
            String att = attendance.get(1, i).toString();
            
            // Only "Y" and "N" are translated, so any other code, empty included, shows as
            // Unknown.
            if(att.equals("Y"))
                att = "Yes";
            else
                if(att.equals("N"))
                    att = "No";
                else
                    att = "Unknown";
            
            data.set(i, 1, users.get(2, i));
            data.set(i, 2, att);
            data.set(i, 3, note);
            // Runs after each row is added, so the last call shows every row; with no users it
            // never runs.
            table.setData(data);
        }
    }
}
