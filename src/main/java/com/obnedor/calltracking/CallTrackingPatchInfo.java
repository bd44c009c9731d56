/*
 * Edits the list of release and patch-file pairs stored in a tracking log, shown as a two-column
 * table. The constructor builds the table and status bar, and frameOpened loads field 45
 * (releases) and field 46 (patch files) line by line into the table. Table edits go through
 * inputValueChanged, which rejects a release already used in another row and warns about a patch
 * path not found on disk. On close, windowCloseAllowed offers to save, checks every release again
 * for duplicates and writes both columns back to fields 45 and 46 together.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class CallTrackingPatchInfo 
    extends ContentPane 
    implements ActionListener, TableInputChangeListener
{
    // TableInputChangeListener
    // --------------------------------------------------
    
    public void inputValueChanged(TableInputChangeEvent evt) {
        int col=evt.getColumn();
        int row=evt.getRow();
        String id=evt.getNewID();
        // The flag is set before any check, so even an edit that gets rejected below still causes
        // the save prompt on close.
        changed=true;
        if (col==0) {
            int ct=table.getRowCount();
            for (int r=0;r<ct;r++) {
                // Row and column indexes are 0-based here, so the message adds 1; each other row
                // holding the same release shows an error and the edited cell is put back to its
                // previous release.
                if (r!=row && id.equals(table.getIDValueAt(r,col))) {
                    String msg=id + " already exists in row "+(r+1);
                    EclipseOptionPane.showErrorMessage("inputValueChanged1", this, msg, getTitle());
                    table.setValueAtAbsolute(evt.getOldID(),row,col,false);
                }
            }
        } else {
            // A blank path is accepted; a non-blank path that does not exist only raises a warning
            // and the value stays in the table.
            if (!id.trim().equals("") && !Tools.doesFileExist(id)) {
                String msg="Warning - " + id + " does not exist!";
                EclipseOptionPane.showMessageDialog("inputValueChanged2", this, msg, getTitle(), EclipseOptionPane.WARNING_MESSAGE);
            }
        }
    }
    
    
    // Public Methods
    // --------------------------------------------------

   
    public CallTrackingPatchInfo(TrackingLog log) {
        this.tracking_log = log;
        initComponents();
        createContent();
    }
    
    public String getTitle() {
        return "Call Tracking Patch Information - " + tracking_log.getID();
    }
    
    public String getReturnValue() {
        return "";
    }
    
    public void frameOpened(EclipseFrameEvent evt){
        changed=false;
        display();
    }
    public boolean windowCloseAllowed() {
        // A view-only pane never prompts, and an unchanged pane closes at once.
        if (changed && !isViewOnly()) {
            String msg="Save changes?";
            int result=EclipseOptionPane.showConfirmDialog("windowCloseAllowed", this, msg, getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION);
            // Closing the dialog or choosing Cancel keeps the window open; only OK_OPTION saves,
            // and any other answer closes without saving.
            if (result == EclipseOptionPane.CLOSED_OPTION || result == EclipseOptionPane.CANCEL_OPTION)
                return false;
            else if (result == EclipseOptionPane.OK_OPTION) {
                EDynArray data=table.getData();
                EDynArray files=new EDynArray();
                EDynArray releases=new EDynArray();
                
                // check for duplicate releases
                int lines=data.dcount();
                for (int line=1;line<=lines;line++) {
                    EDynArray release=data.get(line,1,1);
                    EDynArray file=data.get(line,2,1);
                    int pos=Tools.locate(release,releases,1,1);
                    if (pos > 0) {
                        msg="There is a duplicate of " + release + " in row " + line;
                        EclipseOptionPane.showErrorMessage("windowCloseAllowed2", this, msg, getTitle());
                        return false;
                    }
                    releases.set(1,line,release);
                    files.set(1,line,file);
                }
                // Both fields are rebuilt from the table, so rows deleted in the table disappear
                // from the log.
                tracking_log.setField(45,releases);
                tracking_log.setField(46,files);             
            }
            return true;
        }
        return true;
    }
    
    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        if (command.equals("Exit")) {
            closeWindow();
        } else if (command.equals("Copy Line")) {
            int row=table.getSelectedRow();
            // Nothing happens when no row is selected (getSelectedRow below 0).
            if (row >= 0 && row < table.getRowCount()) {
                EDynArray new_row=new EDynArray();
                new_row.set(1,1,table.getIDValueAt(row,0));
                new_row.set(1,2,table.getIDValueAt(row,1));
                // The copy is inserted at the selected index and the selection then moves to the
                // row after it.
                table.insertRow(row, new_row);
                table.selectCellAt(row+1,0);
                changed=true;
            }
        }
    }
    public boolean hasExternalMenus() {
        return true;
    }
    
    public Component[] getExternalMenus() {
        EMenu menu=new EMenu("File", 'F');
        menu.addItem("Copy Line", KeyEvent.VK_L, 0, this);
        menu.addItem("Exit", 0, 0, this);
        return new EMenu[] { menu};
    }


    // Protected Methods
    // --------------------------------------------------

    protected boolean changed;
    protected TrackingLog tracking_log;
    protected EclipseTable table;
    protected JLabel view_only_label;
    
    public static String OK_OPTION = "Ok";
    public static String CANCEL_OPTION = "Cancel";

    
    protected void initComponents() {
        Validation rel_val=new ControlValidation("VALID.RELS");

        EclipseTableColumn[] column = new EclipseTableColumn[2];
        // The release column is checked against the control list VALID.RELS; patch paths have no
        // validator.
        column[0] = TableColumnFactory.createInputTableColumn("Release", rel_val, 7, false, false, true, 7, 7, 7);
        column[1] = TableColumnFactory.createInputTableColumn("Patch File", null, -1, false, false, true, 25);
        table = new EclipseTable(column, true, true, false);
        table.setVisibleRowCount(7);
        table.addTableInputChangeListener(this);
        EMenuItem menu=new EMenuItem("Copy Line", 1);
        menu.setActionCommand("Copy Line");
        menu.addActionListener(this);
        table.setPopupMenuItems(new EMenuItem[] {menu});
        addViewOnlyComponent(table);
        
        view_only_label=new JLabel();
        view_only_label.setForeground(Color.red);
    }
    
    protected void createContent() {
        EclipseStatusBar bar=new EclipseStatusBar();
        bar.add("Tracker ID: ",new JLabel(tracking_log.getID()), 13, 0.0);
        bar.add(view_only_label, 1.0);
        
        setLayout(new BorderLayout());
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(bar, BorderLayout.SOUTH);
    }
    
    public void setViewOnly(boolean view_only) {
        // The red status-bar label mirrors the view-only state before the base class applies it to
        // the table.
        view_only_label.setText(view_only ? "View Only" : "");
        super.setViewOnly(view_only);
    }
    
    protected void display() {
        EDynArray data=new EDynArray();
        // The row count comes from field 46 alone, so releases in field 45 beyond the last patch
        // file are not loaded.
        int ct=tracking_log.getField(46).dcount(1);
        for (int line=1;line<=ct;line++) {
            data.set(line,1,tracking_log.getField(45,line));
            data.set(line,2,tracking_log.getField(46,line));
        }
        table.setData(data);
    }
    
}
