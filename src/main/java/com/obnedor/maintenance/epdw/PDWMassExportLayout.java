/*
 * Edits the control record that defines the mass export table's columns, with one row per column
 * giving meta item, width, alignment and label. frameOpened loads the record into the table and
 * keeps it in oldData. windowCloseAllowed compares that copy with the current rows (blank meta
 * rows dropped) and offers to save. Choosing a meta item rejects duplicates and items whose
 * attribute 22 is "Price", then fills width (clamped 1–99), alignment and label from that item's
 * PDW.META record.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

public class PDWMassExportLayout extends ContentPane implements TableInputChangeListener {

    public void initContent() {
        setTitle("PDW Mass Export Screen Layout Editor");
        setLayout(new BorderLayout());
        add(buildTable(),BorderLayout.CENTER);
    }

    private Component buildTable(){
        // Column order matches the positions PDWMassExport reads: meta item, width, alignment,
        // label as values 1 to 4.
        EclipseTableColumn[] cols = new EclipseTableColumn[4];
        cols[0] = TableColumnFactory.createInputTableColumn("PDW Meta Item",new Validation("S:VERF.PDW.META","TPDW.META;X;1;1"),28,false,false);
        cols[1] = TableColumnFactory.createNumberColumn("Default Width",0,0,true,2);
        cols[2] = TableColumnFactory.createInputTableColumn("Align",new Validation("D:,L,R","MCU"),1,false,false);
        cols[3] = TableColumnFactory.createInputTableColumn("Column Label",null,29,false,false);
        
        layoutTable = new EclipseTable(cols,true,false);
        layoutTable.setHelpID("layoutTable");
        layoutTable.addPopupItem("Meta Maintenance",this,false);

        layoutTable.addTableInputChangeListener(this);
        layoutTable.setEditabilityVerifier(new EditabilityVerifier(){
            // Width, alignment and label stay locked until the row has a meta item in column 0.
            public boolean verifyEditability(int row, int col) {
                if (col == 0) {
                    return true;
                }

                if (layoutTable.getIDValueAtAbsolute(row, 0).isEmpty()) {
                    return false;
                }
                return true;
            }
        });

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(layoutTable.getScrollContainer(),BorderLayout.CENTER);

        return panel;
    }

    @Override
    public boolean hasExternalMenus() {return true;}

    @Override
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File",'F');
        menus[0].addItem("Meta Maintenance",KeyEvent.VK_M,KeyEvent.VK_M,this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        return menus;
    }

    public void frameOpened(EclipseFrameEvent evt) {
        // Kept as the baseline for the change check in windowCloseAllowed.
        oldData = Tools.readControlRecord("PDW.UD.SOLAR.EXPORT.SCRN");
        layoutTable.setData(oldData);
    }

    @Override
    public boolean windowCloseAllowed() {
        // When nothing changed the window closes without a prompt, and an answer other than yes or
        // cancel closes it without saving.
        EDynArray newData = getTableData();        
        if(!oldData.toString().equals(newData.toString())){
            int ans = EclipseOptionPane.showSaveDialog("pdwMassExportLayoutSave",this);
            // 6 saves the layout, 0 keeps the window open
            if(ans == EclipseOptionPane.YES_OPTION){
                Tools.writeRecord("CONTROL","PDW.UD.SOLAR.EXPORT.SCRN",newData);
            } else if (ans == EclipseOptionPane.CANCEL_OPTION){
                return false;
            }           
        }
        return true;
    }

    private EDynArray getTableData() {
        EDynArray data = layoutTable.getData();
        int dataCt = data.dcount();

        // Removes rows from the end backward so deleting a row does not shift rows not yet
        // checked; with rows 2 and 3 blank, row 3 goes first, then row 2.
        for (int i = dataCt; i > 0; i--) {
            if (data.get(i, 1).toString().isEmpty()) {
                data.remove(i);
            }
        }

        return data;
    }

    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();

        if(cmd.equals("Exit")){
            closeWindow(true);
        } else if (cmd.equals("Meta Maintenance")) {
            // Needs a selected row with a meta item; with no selection nothing happens.
            int row = layoutTable.getSelectedRow();
            if(row >= 0){
                if(!layoutTable.getIDValueAtAbsolute(row, 0).toString().isEmpty()){
                    PDWMetaMaintenance meta = new PDWMetaMaintenance(layoutTable.getIDValueAtAbsolute(row, 0));
                    EclipseWindowController.showDialog(this,meta,false);
                } else {
                    EclipseOptionPane.showErrorMessage("noMetaData",this,"There is not any Meta item selected.");
                }
            }
        }
    }

    public void inputValueChanged(TableInputChangeEvent evt) { 
        int row = evt.getRow();
        int col = evt.getColumn();
        if(col == 0 && !evt.getNewID().toString().isEmpty()){
            int tableCt = layoutTable.getRowCount();
            for (int i = 0; i < tableCt; i++) {
                if (i != row && layoutTable.getIDValueAtAbsolute(i, 0).equals(evt.getNewID())) {
                    EclipseOptionPane.showErrorMessage("alreadyOnLine", this, "Already on Line " + (i + 1) + ".");
                    layoutTable.setValueAtAbsolute("", row, col, false);
                    return;
                }              
            }

            EDynArray metaData = Tools.readRecord("PDW.META",evt.getNewID());
            if(metaData.get(22).toString().equals("Price")){
                EclipseOptionPane.showErrorMessage("PriceError",this,"You Can Not View Pricing Meta Items.");
                layoutTable.setValueAtAbsolute("",row,col,false);
                return;
            }

            // Fits the two-digit width column: a stored width of 0 becomes 1 and 150 becomes 99.
            int width = metaData.get(2).toInt();
            if(width < 1){width = 1;}
            if(width > 99){width = 99;}

            layoutTable.setValueAtAbsolute(width,row,1,false);
            layoutTable.setValueAtAbsolute(metaData.get(3),row,2,false);
            layoutTable.setValueAtAbsolute(metaData.get(1),row,3,false);
        }
    }

    private EclipseTable layoutTable;
    private EDynArray oldData;
}
