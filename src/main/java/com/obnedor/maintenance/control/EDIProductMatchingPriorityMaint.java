/*
 * Edits a control record that ranks product-matching types and holds an allowed cost variance.
 * buildUI fills dfltRec with nine default types, builds the table and variance inputs, then calls
 * display. display loads the stored record, appends any default types it lacks, and fills the
 * widgets. The move buttons reorder rows, and restoreDefaultValues resets them. The variance
 * inputs follow the allow_variance code and the ledDetEnabled flag, which display and the Enabled
 * checkbox of the LED.DET.ID row both set. On save, getTableData packs the rows into attributes 1
 * to 3 and the variance into attribute 4.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.OrdinalArrowButton;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class to maintain the product matching priority
 */
public class EDIProductMatchingPriorityMaint extends ControlRecordEditor implements InputChangeListener, TableInputChangeListener {
    /**
     * One row per matching type: column 0 carries the type key as ID and its description as
     * display, and column 1 carries the enabled flag.
     */
    private EclipseTable table;
    private OrdinalArrowButton moveUpButton;
    private OrdinalArrowButton moveDownButton;
    private EButton defaultButton;
    /**
     * Default record in the stored layout: attribute 1 holds keys, 2 descriptions and 3 enabled
     * flags, one value position per type, and attribute 4 holds the variance type and amount. It
     * is the fallback in display and the source for restoreDefaultValues.
     */
    private EDynArray dfltRec;
    private NumberInput variance_amt;
    private InputField allow_variance;
    /**
     * True while the LED.DET.ID row is enabled; it decides whether the variance amount can be
     * edited.
     */
    private boolean ledDetEnabled;

    protected JPanel buildUI() {
        // Built before the widgets because display, called at the end, falls back to it or merges
        // from it.
        dfltRec = new EDynArray();
        dfltRec.set(1, 1, "UPC");
        dfltRec.set(2, 1, "UPC Code");
        dfltRec.set(3, 1, true);
        dfltRec.set(1, 2, "EAN");
        dfltRec.set(2, 2, "EAN Code");
        dfltRec.set(3, 2, true);
        dfltRec.set(1, 3, "CUST.VEND.PART");
        dfltRec.set(2, 3, "Customer/Vendor Part Number");
        dfltRec.set(3, 3, true);
        dfltRec.set(1, 4, "USER.DEFINED");
        dfltRec.set(2, 4, "User Defined IDs");
        dfltRec.set(3, 4, true);
        dfltRec.set(1, 5, "CATALOG");
        dfltRec.set(2, 5, "Catalog ID");
        dfltRec.set(3, 5, true);
        dfltRec.set(1, 6, "KEYWORD");
        dfltRec.set(2, 6, "Key Words");
        dfltRec.set(3, 6, true);
        dfltRec.set(1, 7, "DESCRIPTION");
        dfltRec.set(2, 7, "Product Description");
        dfltRec.set(3, 7, true);
        dfltRec.set(1, 8, "INT.PN");
        dfltRec.set(2, 8, "Internal Eclipse Part Number");
        dfltRec.set(3, 8, true);
        
        // LED.DET.ID is the one default type that starts disabled, so a fresh record leaves the
        // variance amount switched off.
        dfltRec.set(1, 9, "LED.DET.ID");
        dfltRec.set(2, 9, "Ledger Detail ID and Unit Cost");
        dfltRec.set(3, 9, false);
        
        dfltRec.set(4,1,"N");   //  default variance type: none
        dfltRec.set(4,2,"");    //  default variance amount: blank

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createTablePanel(), BorderLayout.CENTER);
        panel.add(createButtonPanel(), BorderLayout.SOUTH);

        // Must run after createTablePanel has created table, allow_variance and variance_amt,
        // since display writes into all three.
        display();
        return panel;
    }
    
    
    
    public JPanel createTablePanel() {
        JPanel tblPanel = new JPanel(new BorderLayout());

        // Column 1 is the checkbox that inputValueChanged(TableInputChangeEvent) watches by index.
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createInputTableColumn("Product Matching Type", null, 50, false, false, 35);
        cols[1] = TableColumnFactory.createCheckBoxColumn("Enabled", true);

        table = new EclipseTable(cols, false, false);
        table.setEnterToTabMap();
        table.setVisibleRowCount(10);
        table.addTableInputChangeListener(this);
        table.setHelpID("ediProductMatchTable");
        
        // The amount starts disabled; setVarianceField and the table listener enable it only for a
        // P or D type while LED.DET.ID is enabled.
        variance_amt = new NumberInput("variance_amt");
        addViewOnlyComponent(variance_amt);
        variance_amt.setEnabled(false);
        variance_amt.setPreferredWidth(8);
        variance_amt.addInputChangeListener(this);
        // ids, disp and tbl_disp list the same three codes N, P and D in the same order, with
        // None, Percentage and Dollars as their display text.
        EDynArray ids = new EDynArray("N\u00fdP\u00fdD");
		EDynArray tbl_disp = new EDynArray("N\u00fcNone\u00fdP\u00fcPercentage\u00fdD\u00fcDollars");
		EDynArray disp = new EDynArray("None\u00fdPercentage\u00fdDollars");
		
        allow_variance = new InputField("allow_variance", new DataValidation(ids, disp, tbl_disp), -1, true);
        allow_variance.addInputChangeListener(this);
        addViewOnlyComponent(allow_variance);
        allow_variance.setPreferredWidth(8);
        
        JPanel allow_p = new JPanel(new GridBagLayout());
        GridBagConstraints g = Tools.createConstraints();
        g.gridx = 0;
        g.gridy = 0;
        allow_p.add(new JLabel("Allowed Cost Variance"), g);
        g.gridx++;
        g.weightx=.5;
        allow_p.add(allow_variance, g);
        g.gridx++;
        g.weightx=.5;
        allow_p.add(variance_amt, g);
        allow_p.setBorder(BorderFactory.createTitledBorder("Ledger Detail ID and Unit Cost Variance"));
        

        tblPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
        tblPanel.add(allow_p, BorderLayout.SOUTH);

        return tblPanel;
    }

    public JPanel createButtonPanel() {
        // actionPerformed dispatches on the commands Move Up, Move Down and Default Values,
        // matching the labels given here.
        moveUpButton = new OrdinalArrowButton(1, "Move Up");
        defaultButton = new EButton("default_btn", "Default Values");
        moveDownButton = new OrdinalArrowButton(0, "Move Down");

        setButtonEnabled(true);
        moveUpButton.setMnemonic('U');
        moveDownButton.setMnemonic('M');
        defaultButton.setMnemonic('F');

        moveUpButton.addActionListener(this);
        moveDownButton.addActionListener(this);
        defaultButton.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(moveUpButton);
        buttonPanel.add(moveDownButton);
        buttonPanel.add(defaultButton);
        
        
        
        return buttonPanel;
    }

    private void setButtonEnabled(boolean status) {
        moveUpButton.setEnabled(status);
        moveDownButton.setEnabled(status);
        defaultButton.setEnabled(status);
    }

    public EDynArray getNewRecord() {
        EDynArray data = getTableData();
        return data;
    }

    /**
     * Reads the stored record afresh on each call, so saveData compares against what is on file at
     * save time, not what display loaded.
     */
    public EDynArray getOldRecord() {
        return Tools.readControlRecord("EDI.PN.PRIORITY");
        
        
    }

    public void restoreDefaultValues() {
        EDynArray tableData = new EDynArray();

        // Counts the values in attribute 1 (nine for the defaults) and rebuilds every row from
        // dfltRec, discarding the order and flags the user set.
        int dCnt = Tools.dcount(dfltRec.get(1), '\u00fd');
        for (int i=1; i<=dCnt; i++) {
            String type = dfltRec.get(1, i).toString();
            String typeDisplay = dfltRec.get(2, i).toString();
            String enabled = dfltRec.get(3, i).toString();
            tableData.set(i, 1, 1, type);
            tableData.set(i, 1, 2, typeDisplay);
            tableData.set(i, 2, 1, enabled);
        }
        table.setData(tableData, true);
        // Resets the variance to None with a blank, disabled amount; ledDetEnabled keeps its
        // current value.
        allow_variance.setValue("N","None");
		variance_amt.setID("");
		variance_amt.setEnabled(false);
    }

    private EDynArray getTableData() {
        EDynArray data = new EDynArray();

        // Table row i (0-based) becomes value position i+1 in attributes 1 to 3. A row with a
        // blank type is skipped, but its position is still used, so later rows keep their numbers.
        int cnt = table.getRowCount();
        for (int i = 0; i < cnt; i++) {
            String type = table.getIDValueAt(i, 0);
            if (!type.equals("")) {
                data.set(1, i + 1, table.getIDValueAt(i, 0));
                data.set(2, i + 1, table.getDisplayValueAt(i, 0));
                data.set(3, i + 1, table.getIDValueAt(i, 1));
            }
          
        }
        // attribute 4 holds the cost variance type and amount
        data.set(4,1,allow_variance.getID()); 
        data.set(4,2,variance_amt.getID());
        return data;

    }

    private void display() {
        EDynArray tableData = new EDynArray();

        EDynArray dataRec = getOldRecord();

        // An empty stored record means nothing was saved yet, so dfltRec itself is shown as is.
        if (dataRec.equals(""))
        {
            dataRec = dfltRec;
        }
        else {
            // Each default key not found in stored attribute 1 is appended after the stored
            // entries, with its default description and flag, so the saved order is kept. Example:
            // a record holding only UPC and EAN shows those two first, then the other seven
            // defaults in default order.
            int dfltCnt = Tools.dcount(dfltRec.get(1), '\u00fd');
            for (int i=1; i<=dfltCnt; i++)
            {
                String dfltKey = dfltRec.toString(1, i);
                String dfltDesc = dfltRec.toString(2, i);
                String dfltEnabled = dfltRec.toString(3, i);
                // A negative position is taken to mean the key is absent.
                int pos = Tools.locate(dfltKey, dataRec.get(1), 1, 0);
                if (pos < 0) {
                    dataRec.append(1, dfltKey);
                    dataRec.append(2, dfltDesc);
                    dataRec.append(3, dfltEnabled);
                }
            }
        }

        int dCnt = Tools.dcount(dataRec.get(1), '\u00fd');
        for (int i=1; i<=dCnt; i++) {
            String type = dataRec.get(1, i).toString();
            String typeDisplay = dataRec.get(2, i).toString();
            String enabled = dataRec.get(3, i).toString();
            tableData.set(i, 1, 1, type);
            tableData.set(i, 1, 2, typeDisplay);
            tableData.set(i, 2, 1, enabled);
            
            // display only ever sets the flag to true; it relies on the field starting false.
            if (type.equals("LED.DET.ID") && Tools.uniBoolean(enabled)) {
            	ledDetEnabled = true;
            }
        }
        table.setData(tableData, true);
        
        
        // The variance is applied after the rows so that setVarianceField sees the ledDetEnabled
        // value just derived.
        String varType = dataRec.toString(4,1);
        String varAmt = dataRec.toString(4,2);
        setVarianceField(varType,varAmt);
    }
    
    /**
     * Returns 3 on a completed save and 0 when saveData refused it.
     */
    protected int saveImpl() {
        boolean saveResult = saveData();
        
        if(saveResult)
        	return 3;
        
        return 0;
    }

    private void moveUp() {
        // row is 0-based, while moveButtonTableRow takes 1-based positions. Example: selected row
        // 2 gives fromRow 3 and toRow 2, which moves the row above its neighbour. A row of -1
        // means getSingleSelectedRow has already shown an error.
        int row = getSingleSelectedRow(table);
        if (row == 0) {
            EclipseOptionPane.showErrorMessage("MoveUpTask", this, "Cannot move the first row up.");
        }
        else if (row != -1)
            moveButtonTableRow(row + 1, row);
    }

    private void moveDown() {
        // Example: selected row 1 gives fromRow 2 and toRow 3. Once position 2 is deleted,
        // inserting at 3 puts the row after its former lower neighbour.
        int row = getSingleSelectedRow(table);
        if (row == table.getRowCount() -1) {
            EclipseOptionPane.showErrorMessage("MoveDownTask", this, "Cannot move the last row down.");
        }
        else if (row != -1)
            moveButtonTableRow(row + 1, row + 1 + 1);
    }

    /**
     * If exactly one row of the table is not selected, an error message appears and a value of
     * -1 is returned. Otherwise returns the index (0-based) of the selected row.<br><br>
     *
     * Note that this method does not actually set the selection of the table.
     */
    private int getSingleSelectedRow(EclipseTable table) {
        if (table.getSelectedRowCount() < 1) {
            EclipseOptionPane.showErrorMessage("selRow01", this, "You must select a row first.");
            return -1;
        } else if (table.getSelectedRowCount() > 1) {
            EclipseOptionPane.showErrorMessage("selRow01", this, "You cannot select multiple rows for this operation.");
            return -1;
        } else {
            return table.getSelectedRow();
        }
    }

    private void moveButtonTableRow(int fromRow, int toRow)  {
        if (fromRow == toRow) return;
        // In the table's data array, row n (0-based) is attribute n+1; the row is deleted,
        // reinserted, and the table reloaded.
        EDynArray tableData = table.getData();
        EDynArray moveRow = tableData.get(fromRow);
        tableData.delete(fromRow);
        tableData.insert(toRow, moveRow);
        table.setData(tableData, true);
        // Converts the 1-based destination back to a 0-based row, so the moved row stays selected.
        toRow--;
        table.selectCellAt(toRow, 0);
    }

    public void actionPerformed(ActionEvent event) {
        String cmd = event.getActionCommand();
        // The superclass handles every command first; only the three commands below are handled
        // here.
        super.actionPerformed(event);
        if (cmd.equals("Move Up")) {
            moveUp();
        } else if (cmd.equals("Move Down")) {
            moveDown();
        } else if (cmd.equals("Default Values")) {
            restoreDefaultValues();
        }
    }

    public void inputValueChanged(InputChangeEvent evt) {
        // Changing the type blanks the amount, and setVarianceField then reapplies the decimals
        // and enabling for the new type. Events from variance_amt also reach this method but are
        // ignored.
        if (evt.getSource().equals(allow_variance)) {
            setVarianceField(evt.getNewID(), "");
        }
    }
    
    public void inputValueChanged(TableInputChangeEvent evt) {
		int col = evt.getColumn(); 
		int row = evt.getRow();
		
		// Only toggling the Enabled checkbox of the LED.DET.ID row changes the variance inputs.
		if (col == 1) {
			String matchID = table.getIDValueAt(row, 0);
			if (matchID.equals("LED.DET.ID")) {
				if (Tools.uniBoolean(table.getIDValueAt(row, col))) {
					ledDetEnabled = true;
				} else {
					ledDetEnabled = false;
				}
				
				String allowType = allow_variance.getID();
				allow_variance.setEnabled(ledDetEnabled);
				// The amount is editable only when the row is enabled and the type is P or D; with
				// N it stays disabled.
				variance_amt.setEnabled(ledDetEnabled && (allowType.equals("P") || allowType.equals("D")));
			}
		}
    }
    
    private void setVarianceField(String var_type, String var_amt) {
        // A code that Tools.uniBoolean rejects, or any code other than N, D or P, falls back to
        // None with a blank, disabled amount.
        if (Tools.uniBoolean(var_type)) {
            if (var_type.equals("N")) {
                allow_variance.setValue("N","None");
                variance_amt.setEnabled(false);
                variance_amt.setValue("");
            } else if (var_type.equals("D")) {
                // Dollars take two decimal places and percentages one; the amount is enabled only
                // while ledDetEnabled is true.
                allow_variance.setValue("D","Dollar Amount");
                variance_amt.setEnabled(ledDetEnabled);
            variance_amt.setMRAndDecimalPlaces(2);
            variance_amt.setValue(var_amt);
            } else if (var_type.equals("P")) {
				allow_variance.setValue("P","Percentage");
				variance_amt.setMRAndDecimalPlaces(1);
				variance_amt.setValue(var_amt);
				variance_amt.setEnabled(ledDetEnabled);
			} else {
                allow_variance.setValue("N","None");
                variance_amt.setEnabled(false);
                variance_amt.setValue("");
            }
        } else {
            allow_variance.setValue("N","None");
            variance_amt.setEnabled(false);
            variance_amt.setValue("");
        }
    }
    private boolean saveData(){
    	
    	// Any type other than N needs an amount. On refusal, focus moves to the amount and nothing
    	// is written.
    	if (!allow_variance.getID().equals("N") && variance_amt.getID().equals("")){
    		EclipseOptionPane.showErrorMessage("EPNMatchPri",this,"You must enter a cost variance value!");
    		variance_amt.requestFocus();
    		return false;
    	} else{
    		// Writes the table rows and variance as the new record, against the freshly read old
    		// record, under controlID.
    		Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
    		return true;
    	}
    	
    }
    
}
