/*
 * Builds a maintenance panel that lists users with a per-user Eclipse Forms override and lets that
 * list be edited and saved through the server subroutine ECLIPSE.FORMS.CMP.OVRD. init creates the
 * subroutine handle, the explanatory HTML text and a two-column table, then calls getData, which
 * calls the subroutine with GET in argument 0 and loads argument 1 into the table. Table edits set
 * the shared changed flag. The Save menu item, window close and tab deselection all lead to
 * saveData, which sends the table back with UPD and clears the flag once the call succeeds.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.DataValidation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.FilterFieldContainer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class EclipseFormsUserControl extends Switchable implements ActionListener {
    /**
     * Owner window, used as the parent of every dialog and asked to close when loading fails.
     */
    private ContentPane parent;
    private boolean forms_enabled;
    /**
     * Set by any table edit and cleared only after a successful UPD; while it is true, closing or
     * leaving the tab prompts to save.
     */
    private boolean changed;
    private EclipseTable userTable;
    /**
     * One subroutine handle shared by load and save: argument 0 carries the command and argument 1
     * carries the user data in both directions.
     */
    private EclipseSubroutine subr;
    
    
    /** Creates the panel */
    public EclipseFormsUserControl(ContentPane parent, boolean forms_enabled) {
        super();
        this.parent = parent;
        this.forms_enabled = forms_enabled;
        init();
    }
    
    
    /** Initializes the form */
    protected void init() {
        // Must be created before getData runs further down in init, since getData calls through
        // this handle.
        subr = new EclipseSubroutine( "ECLIPSE.FORMS.CMP.OVRD", 2 );
        changed = false;
        setLayout(new BorderLayout());
        
        // Panel should explain the system-wide settings for Eclipse Forms and what this
        // screen will be used to set (and what that means).
        //
        JEditorPane infoPanel = new JEditorPane();
        infoPanel.setBackground(this.getBackground());
        infoPanel.setOpaque(false);
        infoPanel.setContentType("text/html");
        infoPanel.setEditable(false);
        infoPanel.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        String msg = "<html><br>";
        msg += "Eclipse Forms is currently ";
        // The wording flips with the system setting: when Forms is enabled system-wide, this
        // screen is for disabling it per user, and the reverse.
        msg += (forms_enabled ? "<b>enabled</b>" : "<b>disabled</b>");
        msg += " for the system. Use this screen to ";
        msg += (forms_enabled ? "disable" : "enable");
        msg += " Eclipse Forms for individual<br>users.";
        msg += "<br>&nbsp;";
        infoPanel.setText(msg);
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
        topPanel.add(infoPanel);
        
        JEditorPane tablePanel = new JEditorPane();
        tablePanel.setBackground(this.getBackground());
        tablePanel.setOpaque(false);
        tablePanel.setContentType("text/html");
        tablePanel.setEditable(false);
        tablePanel.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        String msg2 = "<html>Use the table below to ";
        msg2 += (forms_enabled ? "disable" : "enable");
        msg2 += " Eclipse Forms for specific users:";
        tablePanel.setText(msg2);
        JPanel midPanel = new JPanel(new BorderLayout());
        midPanel.add(tablePanel, BorderLayout.NORTH);
        topPanel.add(midPanel);
        
        // Limits the override column to the two choices Disabled and Enabled.
        EDynArray validation_array = new EDynArray();
        validation_array.append(1, "Disabled");
        validation_array.append(1, "Enabled");
        DataValidation validation = new DataValidation(validation_array);
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        // Column 0 shows the user ID and cannot be edited; column 1 holds the override, edited
        // through the validation list above.
        cols[0] = TableColumnFactory.createReadOnlyColumn("User ID", false, 30);
        cols[1] = TableColumnFactory.createInputTableColumn("Eclipse Forms Override", validation, 8,
                                                            false, false, true, 30);
        userTable = new EclipseTable(cols);
        userTable.setHelpID( "eclipseFormsUserControlTable" );
        // Any edit marks the panel as changed, which is what makes closing or switching tabs
        // prompt to save.
        userTable.addTableInputChangeListener(new TableInputChangeListener() {
            public void inputValueChanged(TableInputChangeEvent evt) {
                changed = true;
            }
        });
        TableSortDescriptor table_sort = new TableSortDescriptor();
        table_sort.addColumn(0, 0);
        // Builds a filter field over the user ID column, shown above the table.
        FilterFieldContainer filterFieldContainer = userTable.getFilterFieldContainerForColumn(0, table_sort);
        
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(filterFieldContainer.getPanel(), BorderLayout.NORTH);
        centerPanel.add(userTable.getScrollContainer(), BorderLayout.CENTER);
        
        // Runs after the table and filter exist but before the panels are added to this component.
        getData();
        
        add(topPanel, BorderLayout.NORTH);
        add(centerPanel, BorderLayout.CENTER);
    }
    
    
    /** Get current user assignments from server */
    private void getData() {
        try {
            subr.setArg( 0, "GET" );
            subr.call();
        } catch ( SessionException se ) {
			String msg = "Unable to retrieve user information!";
            EclipseOptionPane.showErrorMessage("forms_error_1", parent, msg);
            LOGGER.error(msg, se);
			parent.closeWindow( false );
        }
        TableSortDescriptor table_sort = new TableSortDescriptor();
        table_sort.addColumn(0, 0);
        // The server returns the user list in argument 1, which is wrapped and loaded as the table
        // data.
        EDynArray data = new EDynArray( subr.getArg( 1 ) );
        userTable.setNewDeleleteOk( false );
        userTable.setData( data );
        // Sorts once by user ID and then turns off header sorting, so that order stays fixed.
        userTable.setSort( table_sort, false );
        ( (EclipseTableHeader)userTable.getTableHeader() ).setSortable( false );
    }
    
    
    /** Adds a Save item to the File menu */
    protected JMenuItem[] getAdditionalFileMenuItems() {
        EMenuItem[] items = new EMenuItem[1];
        
        // The label "Save" is also the action command that actionPerformed matches.
        items[0] = new EMenuItem("Save");
        items[0].setMnemonic('S');
        items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, false));
        items[0].addActionListener(this);
        
        return items;
    }
    
    
    /** Save current user assignemnts to server */
    private boolean saveData() {
        
        // Three outcomes: Cancel returns false, which blocks a close or deselect. Yes sends UPD.
        // No returns true without saving and leaves changed set.
        int ans = EclipseOptionPane.showConfirmDialog("save", parent, "Save changes to user settings?",
                                        parent.getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
        
        if ( ans == EclipseOptionPane.CANCEL_OPTION ) return false;
        if ( ans == EclipseOptionPane.YES_OPTION ) {
            try {
                EDynArray data = userTable.getData();
                subr.setArg( 0, "UPD" );
                subr.setArg( 1, data );
                subr.call();
            } catch ( SessionException se ) {
				String msg = "Unable to update user information!";
                EclipseOptionPane.showErrorMessage("forms_error_2", parent, msg);
                LOGGER.error(msg, se);
                return false;
            }
            // Cleared only after the server call succeeds; a failed UPD keeps the edits marked
            // unsaved.
            changed = false;
        }
        return true;
    }
    
    
    /** Only handles Save */
    public void actionPerformed(ActionEvent evt) {
        String action = evt.getActionCommand();
        // The Save menu item is the only source this panel registers itself on.
        if (action.equals("Save")) {
            saveData();
        }
    }
    
    
    /** Allows the saving of data */
    public boolean windowCloseAllowed() {
        // An unchanged panel closes without any prompt.
        if (changed) {
            return saveData();
        } else {
            return true;
        }
    }
    
    
    /** Allow tab closure */
    public boolean willBeDeselected(){
        // Gives the same answer as windowCloseAllowed, so leaving the tab with unsaved edits
        // brings up the same save prompt.
        return windowCloseAllowed();
    }
    
	private static Logger LOGGER = Logger.getLogger(EclipseFormsUserControl.class);
}
