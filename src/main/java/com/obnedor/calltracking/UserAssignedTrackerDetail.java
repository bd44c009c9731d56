/*
 * Shows the trackers assigned to one user in a four-column table, filled from data passed in by
 * the caller, such as the Detail action of TrackerTimeSuggestionTable. The user ID appears in a
 * read-only field. View Tracker, from either the File menu or the table popup, opens the selected
 * row's tracker, and Exit closes the window.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

public class UserAssignedTrackerDetail extends ContentPane{
    
    private EclipseTable table;
    private EDynArray data;
    private String user;
    
    /**
     * Only stores the user and data; initContent builds the components and loads the table.
     */
    public UserAssignedTrackerDetail( String user, EDynArray data) {
        this.data = data;
        this.user = user;
    }
    public boolean hasExternalMenus() {
        return true;
    }
    
    public Component [] getExternalMenus() {
        EMenu [] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        // This menu item sends the same "View Tracker" command as the table popup, so one branch
        // in actionPerformed serves both.
        menus[0].addItem("View Tracker", 'T', 0, this);
        menus[0].addSeparator();
        menus[0].addExitItem( this);
        return menus;
    }
    public void initContent() {
        EclipseTableColumn []cols = new EclipseTableColumn[ 4];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Tracker ID", false, 15);
        cols[1] = TableColumnFactory.createDateColumn("Start Date", false, 15);
        cols[2] = TableColumnFactory.createNumberColumn("Assigned Time", 2, 2, false, true, false,false, 15);
        cols[3] = TableColumnFactory.createNumberColumn("Actual Time", 2, 2, false, true, false,false, 15);
        
         table = new EclipseTable( cols, false);
        table.addPopupItem("View Tracker", this, true);
        InputField field = new InputField( "", null, -1, true);
        field.setEditable( false);
        field.setValue( user);
        InputPanel p = new InputPanel();
        p.add("User ID", field);
        setLayout(new BorderLayout());
        add(p, BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        setTitle("User Assigned Tracker Detail");
        // The data is converted with Tools.raise and loaded last, after the table is in place.
        table.setData( new EDynArray( Tools.raise( data)));
    }

    public void actionPerformed( ActionEvent e) {
        String cmd = e.getActionCommand();
        if ( cmd.equals("View Tracker")) {
            // A negative row means nothing is selected, and then no tracker is opened.
            int row = table.getSelectedRow();
            if ( row >= 0)
                Tools.viewEditString(this, table.getIDValueAt( row,0), false);
        } else if ( cmd.equals("Exit"))
            closeWindow();
    }
    
}
