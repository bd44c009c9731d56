/*
 * Maintains a table of bank lockbox rows, with a lockbox ID, cash G/L account, batch ID prefix and
 * fallback customer on each row. buildUI creates the table, makes it read-only when add-on 112 is
 * not enabled, and then loads the rows and the control record through a subroutine. On save, each
 * row must have a G/L account. A reason is then asked for, and the table is turned into a record
 * with one field per column and one value per row. The record is written with Tools.updateRecord,
 * and the window closes when the save returns 3.
 */
package com.obnedor.maintenance.control;

import com.obnedor.AddOnProducts;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 *  This class provides a means for maintaining multiple bank lockboxes
 *  for Auto Cash Receipt entry.
 *
 */

public class AutoCashReceiptsMultiLockbox
    extends ControlRecordEditor
 {
    /**
     * Holds the lockbox rows; it is created in buildUI before any data is loaded.
     */
    protected EclipseTable table;
    /**
     * The control record returned by the load subroutine, passed as the old record on update.
     */
    protected EDynArray controlRec;
    protected boolean changed;

    private static final String CLASS_NAME =
		AutoCashReceiptsMultiLockbox.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * These are zero-based indexes into the column array. Table data is one-based, so reads use
     * the index plus 1; for example, CASH_GL_COL 1 reads data column 2.
     */
    private static final int LOCKBOX_COL = 0;
    private static final int CASH_GL_COL = 1;
    private static final int BATCH_ID_COL = 2;
    private static final int CUS_NOT_FND_COL = 3;

    /**
     * Method called to setup UI.
     */
    @Override
    protected JPanel buildUI() {
        InputPanel myPanel = new InputPanel();

        // The table must exist before its scroll container is added and before buildData fills it.
        createTable();
        myPanel.add(table.getScrollContainer(), 5);
        setTitle("Auto Cash Multiple Lockbox Update");

		try {
			// If this check throws, the exception is only logged, and the table stays editable.
			if (AddOnProducts.isAddOnEnabled(112) == false) {
				// without the lockbox add-on the table is read only
				EclipseOptionPane.showMessageDialog(
					"authError",
					this,
					"You are not authorized to edit the control record "
						+ controlID,
					"Authorization Error",
					EclipseOptionPane.ERROR_MESSAGE);
				table.setEditable(false);
			}
		} catch (Exception ex) {
			LOGGER.error("Failed to access LockBox.", ex);
		}

        // Rows load after the editability decision, so a read-only table still shows the data.
        buildData();
		return myPanel;
    }

     @Override
     public void actionPerformed(java.awt.event.ActionEvent e) {
        // The window closes only on status 3. A validation failure (1) or a declined reason dialog
        // keeps it open.
        if (e.getSource() == saveButton) {
            int status = tryUpdate();

            if (status == 3) {
                closeWindow(false);
            }
        } else if (e.getSource() == cancelButton) {
            closeWindow(false);
        } else if (e.getSource() == logButton) {
            viewLog();
        }
    }

    /**
     * Build data for the model.
     */
    protected void buildData() {
        // Clearing first keeps a reload from adding rows on top of the existing ones.
        table.clearTable();
        try{
             // The subroutine returns two arguments: argument 0 is the control record and argument
             // 1 holds the table rows.
             EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.MLOCKBOX.DATA",2);
             subr.call();
             controlRec = new EDynArray(subr.getArg(0));
             EDynArray tblData = new EDynArray(subr.getArg(1));
             int rows = tblData.dcount();

             for(int i = 1; i <= rows; i++) {
            	 // Blank rows are skipped, so they never reach the table.
            	 if(!tblData.get(i).toString().equals(""))
                 table.addRow(tblData.get(i));
                }
             }catch(SessionException ex){
        	 	// On failure the table stays empty, and controlRec keeps its previous value.
        	 	LOGGER.error("There was an error getting AUTO.CASH.MLOCKBOX control record", ex);
                }

     }

     /**
      *  createTable Creates the Table for the Panel.
      */
     private void createTable() {

         EclipseTableColumn[] columns = createTableColumns();

         table = new EclipseTable(columns, true,false);
         table.addTableInputChangeListener(this);
         table.setHelpID("lockboxTable");
     }

     /**
      * Create table Columns for the table within panel.
      */
     private EclipseTableColumn[] createTableColumns() {
         EclipseTableColumn[] cols = new EclipseTableColumn[4];

         // Each column is placed at its index constant, so the constants and the array stay in
         // step.
         cols[LOCKBOX_COL] = TableColumnFactory.createInputTableColumn("LockBox ID", null,(short)15,false,false, 15);

         cols[CASH_GL_COL] = TableColumnFactory.createInputTableColumn(
         "Cash G/L Account", new Validation("S:VERF.BANK.ID", "TGENLED;X;3;3"),(short) 30,false,false,30);

        cols[BATCH_ID_COL] = TableColumnFactory.createInputTableColumn("Batch ID Prefix", null,(short) 30,false,false,30);

         cols[CUS_NOT_FND_COL] = TableColumnFactory.createInputTableColumn("C/R Customer If Not Found",new Validation("S:VERF.CUS.ID", "TENTITY;X;1;1"),(short) 35,true,false, 35);

         return cols;
     }
     /**
      *   Listen for changes in the table info
     */
     @Override
     public void inputValueChanged(TableInputChangeEvent e) {
        changed = true;
     }
     /**
      *   convert the row data into a one row array
     */
     @Override
     public EDynArray getNewRecord(){
         // Transposes rows into fields: table row r, column c becomes field c, value r. For
         // example, the G/L account on row 2 is set at (2, 2). Columns run from 1 to 4 because
         // CUS_NOT_FND_COL + 2 = 5 is exclusive, and rows run from 1 to dcount minus 1.
         EDynArray tempVal = new EDynArray(table.getData());
         EDynArray retVal = new EDynArray();
         int rows = tempVal.dcount();
         for (int row = 1; row < rows; row++) {
             for (int col = 1; col < (CUS_NOT_FND_COL + 2); col++) {
                 retVal.set(col,row,tempVal.get(row,col,1));
                 }
             }
            return retVal;
                } //getNewRecord()

    @Override
    protected int saveImpl() {
         /*
          * first step validate before we go any further:
          * every row needs a G/L account.
          */
        StringBuffer reason = new StringBuffer();
        EDynArray tempVal = new EDynArray(table.getData());
        int rows = tempVal.dcount();
        // Uses the same row range as getNewRecord. The first row with an empty G/L account stops
        // the save with status 1, before the reason dialog appears.
        for(int row = 1; row < rows; row++ ){
        	if (tempVal.get(row,(CASH_GL_COL + 1),1).toString().equals("")){
        		int reasonRetVal = 1;
        		String msg = "GL Account number required on row " + row;
        		EclipseOptionPane.showErrorMessage("multiLockboxControl",this,msg);
	            return reasonRetVal;
        	}
        }
        // The reason dialog appears only after every checked row has a G/L account.
        int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("Auto Cash Reason",this,false,reason);
        if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
            //if coming in as ""; set to ** for display / edit error handling
            String changeReason = reason.toString();
            if (changeReason.equals("")) changeReason = "**" ;
            // The new record is rebuilt from the table at this moment and compared against the
            // controlRec loaded by buildData.
            Tools.updateRecord(this,controlID,getNewRecord(),controlRec,false,changeReason,"CONTROL", false, true);
            reasonRetVal = 3;
            }//reasonRetVal == 6
        // Returns 3 after an update; otherwise it returns the dialog's own result.
        return (reasonRetVal);
        }
}
