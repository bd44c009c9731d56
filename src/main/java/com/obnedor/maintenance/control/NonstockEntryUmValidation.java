package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class NonstockEntryUmValidation extends ControlRecordEditor {

    /** The control record data. */
    protected EDynArray controlRec;
    /** The new record. */
    private EDynArray newRec;
    /** The old record. */
    private EDynArray oldRec;
    /** The table. */
    private EclipseTable table;

    /**
     * {@inheritDoc}
     *
     * Builds the UI.
     */
    @Override
    protected JPanel buildUI() {

        JPanel panel = new JPanel(new BorderLayout());
        EclipseTableColumn cols[] = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createNumberColumn("Per Qty", 0, 0, true, 5);
        cols[1] = TableColumnFactory.createInputTableColumn("Per UM", null, 2, false, false, 2);

        table = new EclipseTable(cols, true, false);
        table.setHelpID("nonStockTable");
        table.addTableInputChangeListener(this);
        setTitle("Valid UM's");
        panel.add(table.getScrollContainer(), BorderLayout.CENTER);
        
        loadData();
        
        return panel;
    }

    /**
     * {@inheritDoc}
     *
     * Builds the new record to be written.
     */
    @Override
    public EDynArray getNewRecord() {

		// Table data is laid out with one attribute per row and one value per column. The output
		// is transposed: attribute 1 holds Per Qty and attribute 2 holds Per UM, with one value
		// per row.
		EDynArray tempVal = new EDynArray(table.getData());
		EDynArray retVal = new EDynArray();
		int rows = tempVal.dcount();
		
		for (int col = 1; col < 3; col++) //Columns on table
		{
			// Rows run from 1 to dcount. Empty cells are skipped but keep their row
			// position.
			for (int row = 1; row <= rows; row++) //Rows on table
			{
				if (!(tempVal.get(row, col, 1).toString().isEmpty())) //If value is not empty
				{
					retVal.set(col, row, tempVal.get(row, col, 1));
				}
			}
		}

        return retVal;
    }

    /**
     * {@inheritDoc}
     *
     * Gets the old record.
     * 
     */
    @Override
    public final EDynArray getOldRecord() {
        
        try 
        {
            // Argument 0 is the stored record, kept as oldRec for comparison on save. Argument 1
            // is the row-shaped data that the table loads.
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.OENONSTK.UM.DATA", 2);
            subr.call();

            oldRec = new EDynArray(subr.getArg(0));
            newRec = new EDynArray(subr.getArg(1));
        } 
        catch(SessionException ex) {
            LOGGER.error("There was an error getting VALID.PERS.UM control record", ex);
            // A null return tells loadData to leave the table empty.
            return null;
        }
        
        return newRec;
    }
    
    /**
     * {@inheritDoc}
     * 
     * When a table value has changed, the passed event is processed.
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt){
        
        // A duplicate puts back the cell's previous ID and selects it again, so the table never
        // keeps two equal UMs. Nothing is marked changed in that case.
        if (checkUmDups()) {
        	table.setValueAtAbsolute(evt.getOldID(), evt.getRow(), evt.getColumn(), false);
            table.selectCellAt(evt.getRow(), evt.getColumn());
        }
        else {
        	int curr_col = evt.getColumn();
            // If the 2nd column which is the UM, edited as ALL CAPS, change it to 
            // to lower case letters.
            if (curr_col == 1) {
               // UMs are kept in lower case. The duplicate check also lowercases, so "EA" and "ea"
               // clash.
               String um_val = table.getValueAt(evt.getRow(), curr_col).toString();
               um_val = um_val.toLowerCase();
               table.setValueAt(um_val, evt.getRow(), curr_col);
            }
            changed = true;
        }
    }
    
    /**
     * Loads the record data into the table.
     * 
     */
    protected final void loadData() {
        
        newRec = getOldRecord();
        if (newRec == null) {
            return;
        }
        
        int rows = newRec.dcount();
        
        for(int i = 1; i <= rows; i++) {
            
            // Empty attributes are skipped so that no blank rows are added.
            if(!newRec.get(i).toString().equals("")) {
                table.addRow(newRec.get(i));
            }
        }

    }

    /**
     *
     * Saves the data to the database.
     */
    @Override
    protected final int saveImpl() {

        boolean saveResult = saveData();

        if (saveResult) {
            return 3;
        }

        return 0;
    }  
    
    /**
     * Saves the data to the database.
     * @return true or false depending on success or failure of save.
     */
    private boolean saveData() {
            
            if (checkRequiredFields()) {
            
                // The record ID is set on every save before updateRecord uses it.
                controlID = "VAL.UM.PERS";
                newRec = getNewRecord();
                
                // Passed as the show-error flag to updateRecord. It is true only when the new
                // record differs from the old one.
                boolean prmptrsn = !newRec.equals(oldRec);
                
                Tools.updateRecord(this, controlID, newRec, oldRec, false, "", "CONTROL", prmptrsn, true);
                
                return true;
            }
            
       return false;
   }
    
    /**
     * Checks that a per unit of measure and a per unit
     * quantity are both present in each row in which either one is present.
     * 
     * @return true unless there is a missing field.
     * 
     */
    @Override
    public boolean checkRequiredFields() {
        
        for (int row = 0; row < table.getRowCount(); row++) {
            // A row is valid when both cells are filled or both are empty. The first half-filled
            // row stops the check with an error.
            if ((!table.getIDValueAt(row, 0).isEmpty() && table.getIDValueAt(row, 1).isEmpty()) || //If um qty is present but the um is blank
                (!table.getIDValueAt(row, 1).isEmpty() && table.getIDValueAt(row, 0).isEmpty())) {  //or If um is present but the um qty is blank
                String msg = "The Per Um and Um Qty are required.  Please correct.";
                EclipseOptionPane.showErrorMessage("entryerror", this, msg);
                // The UM cell is selected whichever of the two cells is blank.
                table.selectCellAt(row, 1);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks for duplicate units of measure in the table.
     * 
     * @return true if there is a duplicate.
     */
    private boolean checkUmDups() {

       String um_chk = "";
       String oth_um = "";
       int tot_cnt;
       
       tot_cnt = table.getRowCount();
       
       // This compares every pair of rows, ignoring case and blank cells. The first row that has a
       // match is selected and reported.
       for (int row = 0; row < tot_cnt; row++) {
           um_chk = table.getIDValueAt(row, 1).toString();
           um_chk = um_chk.toLowerCase();
           if (!um_chk.equals("")) {
               for (int rowa = 0; rowa < tot_cnt; rowa++) {
                   oth_um = table.getIDValueAt(rowa, 1);
                   oth_um = oth_um.toLowerCase();
                   if (!oth_um.equals("") && um_chk.equals(oth_um) && row != rowa) {
                       String msg = "Duplicate UMs are not allowed.  Please correct.";
                       EclipseOptionPane.showErrorMessage("umentryerror", this, msg);
                       table.selectCellAt(row, 1);
                       return true;
                   }
               }
           }
       }
       return false;
   }
    
    private static final String CLASS_NAME = NonstockEntryUmValidation.class.getName();
    
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    /** Used to indicate a change has happened **/
    protected boolean changed;

}
