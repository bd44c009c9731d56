package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 *
 * This form is used to maintain the customer invoice consolidation control record.
 *  
 * Details about the control record supported by this form are,
 * Desc sequence 1 - Customer PO#
 * Desc sequence 2 - Tax Jurisdiction code
 * Desc sequence 3 - Sales Source code
 * Desc sequence 4 - Inside Salesperson
 * Desc sequence 5 - Ouside Salesperson
 * Desc sequence 6 - Ship to Number
 * Desc sequence 7 - Writer Employee Number
 * 
 */
public class CustInvConsolidationParams extends ControlRecordEditor implements TableInputChangeListener {
    
    protected EclipseTable table;
    
    /**
     * Stores the descriptions of the parameters, one per attribute
     */
    protected String descriptions =
        "Customer PO #\u00feTax Jurisdiction\u00fe"
        + "Sales Source\u00fe"
        + "Inside Salesperson\u00fe"
        + "Outside Salesperson\u00fe"
        + "Ship-To\u00fe"
        + "Writer";
    
    private EDynArray oldRecord;
    
    private static final Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);
    
    /**
     * The UI .
     * @return The top UI
     */
    @Override
    protected JPanel buildUI() {
        JPanel editPanel = new JPanel(new BorderLayout());
        saveButton.setEnabled(false);
        editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
        
        return editPanel;
    }
    
    /**
     * Creates the UI Table Panel
     *   - Text label describing what  the table does
     *   - Table for setting the values of various fileds that are checked
     *   for for customer invoice consolidation
     * 
     * @return JPanel for the table
     */
    protected JPanel buildSelectionPanel(){
        
        JPanel selectionPanel = new JPanel(new BorderLayout(2, 15));
        String labelText = "<html>Which fields need to match from the original sales order to"
            + "<br/>" + "create separate return orders? Yes = Match</html>";
        
        // add the label at the north
        ELabel label = new ELabel("helpLabel", labelText);
        Font font = getFont();
        font = new Font(font.getName(), Font.ITALIC, font.getSize());
        label.setFont(font);
        selectionPanel.add(label, BorderLayout.NORTH);
        
        // create the table 
        EDynArray data =new EDynArray(descriptions);
        // Loaded before the table is built; each value i of the record's first attribute becomes
        // the Yes/No for parameter i.
        oldRecord = getOldRecord();
        for (int i=1 ; i<=data.dcount();i++){
            // Sub-value 1 keeps the raw stored value as the cell ID and sub-value 2 shows Yes/No,
            // so an unsaved blank shows as No.
            data.set(i, 2, 1, oldRecord.toString(1, 1, i));
            data.set(i, 2, 2, Tools.uniBoolean(oldRecord.get(1, 1, i))? "Yes":"No");
        }
        // If the stored record's attribute count differs from the parameter count, Save is enabled
        // at once so the record can be rewritten to the full layout.
        if (data.dcount()!=oldRecord.dcount()){
            saveButton.setEnabled(true);
        }
        
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Parameter", false);
        cols[1] = TableColumnFactory.createYNColumn("Value", true, false, 5);

        table = new EclipseTable(cols, false);
        table.addTableInputChangeListener(this);
        table.setBorder(BorderFactory.createLineBorder(Color.gray));

        
        // add the table to the center
        selectionPanel.add(table, BorderLayout.CENTER);
        table.setData(data);
        table.setHelpID("returnEntryTable");
        selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
        return selectionPanel;
    }
    
    @Override
    public void inputValueChanged(TableInputChangeEvent ev){        
        saveButton.setEnabled(true);
    }
    
    /**
     * Save this control record
     * 
     * @return 3 if saved, 0 if not saved or on error
     */
    @Override
    protected int saveImpl() {
        
        int reasonRetVal = 0;
        EDynArray newRecord = getNewRecord();
        
        StringBuffer reason = new StringBuffer();
        // Only 6 leads to a write; any other answer returns 0 and keeps the edits.
        int yesNo = EclipseOptionPane.showReasonForChangeDialog(getTitle(), this, false, reason);
        if (yesNo == EclipseOptionPane.YES_OPTION) {
            
            String changeReason = reason.toString();
            if (changeReason.equals("")) {
                changeReason = "**";
            }

            // The baseline is the record read while building the panel, not a fresh read.
            String errMsg = Tools.updateRecord(this, controlID, newRecord, oldRecord, false, changeReason, "CONTROL", false, true);
            if (!errMsg.equals("")) {
                reasonRetVal = 0;
                String message = "Control file could not be updated: " + errMsg;
                EclipseOptionPane.showMessageDialog("ErrDialog", null, message, getTitle(), EclipseOptionPane.ERROR_MESSAGE);
                LOGGER.error(message);                
            }
            else {
                reasonRetVal = 3;
            }
        }        
        return reasonRetVal;
    }
    
    /**
     * Called when the window is attempting to be closed.  WIll prompt the
     * user to save any changes if the data has been modified before allowing
     * the window to close.
     * 
     * @return true to allow the window to close, false to cancel the close.
     */
    @Override
    public boolean windowCloseAllowed() {
        // tryUpdate returning 0 blocks the close, so a failed or refused save keeps the window
        // open.
        if (tryUpdate() == 0)
            return false;
        return true;
    }
    
    /**
     * @return a new EDynArray from all the values in the screen to save to
     * the database.
     */
    @Override
    public EDynArray getNewRecord(){
        
        EDynArray newRecord = new EDynArray();
        EDynArray data = table.getData();
        // Writes each row's stored ID into one value of attribute 1, in table row order, matching
        // how buildSelectionPanel reads them.
        for (int i=1 ; i<=data.dcount() ; i++){
            newRecord.set(1, 1 ,i, data.get(i, 2, 1)); 
        }
        return newRecord;
    }   
    
}
