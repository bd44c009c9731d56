package com.obnedor.maintenance.sprc;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * This screen configures customer categories/thresholds that affect SPRC
 * 
 */
public class CustomerCategorySettings extends Switchable implements ActionListener, InputChangeListener, TableInputChangeListener {

	private EclipseTable dataTable;
	private boolean dataChanged;
	//radio buttons for customer category calculation
	private EclipseRadioButton useDollars;
	private EclipseRadioButton useQuantity;
	
	private static final Logger LOGGER = Logger.getLogger(CustomerCategorySettings.class);
	
	public CustomerCategorySettings() {
		super();
		setLayout(new BorderLayout(0, 5));
		setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

		add(createSizeFactorPanel(), BorderLayout.NORTH);
		add(createDataTable(), BorderLayout.CENTER);
	}
	
	
	 /**
	  * Reloads the threshold data when the panel is selected.
	  */
	 
	@Override
	protected void wasSelected() {
		clearData();
		getCustCatData();
	}

	/**
	 * This method returns the additional items for the "File" menu.
	 */
	@Override
	protected JMenuItem[] getAdditionalFileMenuItems() {
		EMenuItem[] items = new EMenuItem[3];
		items[0] = new EMenuItem("Save");
		items[0].setMnemonic('S');
		items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
		items[0].addActionListener(this);
		items[1] = new EMenuItem("Change Log");
		items[1].setMnemonic('L');
		items[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK, false));
		items[1].addActionListener(this);
		items[2] = new EMenuItem("Delete");
		items[2].setMnemonic('D');
		items[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK, false));
		items[2].addActionListener(this);
		return items;
	}	
	 
	/**
	 * This method populates the data table with existing data by calling sprc.thresholds.get and sets
	 * the radio button for the threshold type. It returns the data read.
	 */
	private EDynArray getCustCatData() {
		EDynArray tableData = new EDynArray();
		EclipseSubroutine subr = new EclipseSubroutine("SPRC.THRESHOLDS.GET", 3);
			try {
				subr.call();
				String errMsg = subr.getArg(2);
				// A non-empty error text leaves the table as it is and returns an empty array.
				if (errMsg.equals("")) {
					tableData = new EDynArray(subr.getArg(0));

					EDynArray displayTableData = dataTable.getData();
					int columnCt = dataTable.getColumnCount();
					int rowCt, colCt;		
		
					// The stored data has no label column, so stored column c goes to display
					// column c+1; column 1 keeps the size labels.
					for (rowCt = 0;  rowCt < 6;  rowCt++) {//need to loop through rows 1 - 6						
						for (colCt = 1; colCt <columnCt; colCt++) {
							displayTableData.set(rowCt+1, colCt+1, tableData.get(rowCt + 1, colCt));
						}						
					}
					//now replace the table data
					dataTable.setData(displayTableData);
					//now set the radio button
					if (subr.getArg(1).equals("DOLLARS")) {
						useDollars.setSelected(true);
					} else {
						useQuantity.setSelected(true);
					}	
				} else {
					EclipseOptionPane.showErrorMessage("ThresholdError", getContentPane(), errMsg);
				}
			} catch (SessionException e) {
				LOGGER.error("Error while making call to subroutine SPRC.THRESHOLDS.GET", e);
				EclipseOptionPane.showErrorMessage("ThresholdError", getContentPane(), "Unable to read the threshold data.");
				clearData();
			}

			return tableData;		
	}
	/**
	 * This method processes a save request.  If any data has changed, we prompt for a reason
	 * and do the save.  The method returns true or false for success
	 */
	private boolean saveData() {
		boolean returnVal=true;

		if (dataChanged) {

			StringBuffer buffer = new StringBuffer();
			int op = EclipseOptionPane.showReasonForChangeDialog("reason",
				getContentPane(), false, "Do you want to save this threshold data?",
				buffer, 4);
			
			// Option 1 discards the edits and reloads the saved data; option 0 cancels, so the
			// pane stays open.
			if (op == EclipseOptionPane.NO_OPTION) {
				dataChanged = false;
				clearData();
				getCustCatData();
				returnVal=true;
			} else if (op == EclipseOptionPane.CANCEL_OPTION) {
				returnVal=false;
			} else {
				String reason = buffer.toString();
				 EDynArray tableData = new EDynArray();		
				 String thresholdType = "DOLLARS";
				 int columnCt = dataTable.getColumnCount();
				 int rowCt, colCt;		
			
				 for (rowCt = 0;  rowCt < 6;  rowCt++) {//need to loop through rows 1 - 6						
						for (colCt = 1; colCt < columnCt; colCt++) {
							// Only the first value of each cell is saved, and display column c is
							// written to stored column c, which drops the label column.
							tableData.set(rowCt+1, colCt, new EDynArray(dataTable.getValueAt(rowCt,colCt)).get(1,1,1));
						}						
					}
					//determine whether it's using dollars or quantity
					if (useQuantity.isSelected()) {
						thresholdType = "QUANTITY";
					}			
					//now make the subr call to update
					EclipseSubroutine subr = new EclipseSubroutine("SPRC.THRESHOLDS.UPD", 4);
					try {
						subr.setArg(0, tableData);
						subr.setArg(1, thresholdType);
						subr.setArg(2, reason);
						subr.call();
						String errMsg = subr.getArg(3);
						if (!errMsg.equals("")) {
							EclipseOptionPane.showErrorMessage("ThresholdError", getContentPane(), errMsg);
							return false;
						}
					} catch (SessionException e) {
						LOGGER.error("Error while making call to subroutine SPRC.THRESHOLDS.UPD", e);
						// A failed update leaves dataChanged set, so the user is asked again
						// later.
						return false;
					}
				 dataChanged = false;
				 returnVal=true;					
			}
		}
	    return(returnVal);

	 }

	 
	 /**
	 * Clears out all of the fields
	 */
	 private void clearData() {
		//set the display table data
		EDynArray displayTableData = dataTable.getData();
		int columnCt = dataTable.getColumnCount();
		int rowCt, colCt;		
			
		for (rowCt = 0;  rowCt < 6;  rowCt++) {//need to loop through rows 1 - 6						
			for (colCt = 1; colCt < columnCt; colCt++) {
				// Column 1 with the size labels is left alone.
				displayTableData.set(rowCt+1, colCt+1, "");
			}						
		}
		dataTable.setData(displayTableData);
	 }
	 
	 /**
	  * Handles a request to delete the threshold data
	  */
	 private void deleteData(){
		 int rVal = EclipseOptionPane.showConfirmDialog("Delete", getContentPane(),
					"Are you sure you want to delete this threshold data?", "Delete Threshold", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		 // Only the value 6 from this dialog leads to the delete.
		 if (rVal == EclipseOptionPane.YES_OPTION) {
			EclipseSubroutine subr = new EclipseSubroutine("SPRC.THRESHOLDS.DEL", 1);
			try {
				subr.call();
			} catch (SessionException e) {
				LOGGER.error("Error while making call to subroutine SPRC.THRESHOLDS.DEL", e);
				EclipseOptionPane.showErrorMessage("ThresholdError", getContentPane(), "Unable to delete the threshold data.");
				return;
			}
			// The table is cleared only after the delete call succeeds.
			dataChanged = false;
			clearData();
		 }
	 }
	 
	 /**
	 * Opens the change log for the threshold data.
	 */
	protected void showChangeLog() {
		MaintenanceLog log = new MaintenanceLog("CONTROL","SPRC.THRESHOLDS", "");
		EclipseWindowController.createWindow(getContentPane(), log);
	} 
	
	@Override
	protected boolean willBeDeselected() {
		// Switching away from this panel runs the same save prompt as closing the window.
		return windowCloseAllowed();
	}

	@Override
	public boolean windowCloseAllowed() {
		return saveData();
	}
	
	 /**
	 * Creates and returns gui to render Customer Category Thresholds panel.
	 */
	 private Container createSizeFactorPanel() {
	    //create and name radio buttons; add to button group
	    useDollars = new EclipseRadioButton("INV_DOLLARS", "Invoice Dollars");
	    useDollars.addInputChangeListener(this);
		useQuantity = new EclipseRadioButton("INV_QUANTITY", "Invoice Quantity");
		useQuantity.addInputChangeListener(this);
		ButtonGroup grp = new ButtonGroup();
	    grp.add(useDollars);
	    grp.add(useQuantity);
	    //put them horizontally into  box
		Box buttons = Box.createHorizontalBox();	    
		buttons.add(Box.createHorizontalStrut(12));	
		buttons.add(useDollars);
		buttons.add(Box.createHorizontalStrut(6));
		buttons.add(useQuantity);
		buttons.setAlignmentX(Component.LEFT_ALIGNMENT); // keep buttons left justified in panel
			
		JLabel factorLabel = new JLabel("Calculate customer size using:");
		factorLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel thresholdLabel = new JLabel("Threshold Values");
		thresholdLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		Box p = Box.createVerticalBox(); //used to lay out the labels and the buttons vertically
		p.add(factorLabel);	    
		p.add(Box.createVerticalStrut(5));
		p.add(buttons);
		p.add(Box.createVerticalStrut(10));
		p.add(thresholdLabel);
		
	    return p;	
	 }

	 /**
	 * Returns the container to display the table of threshold data
	 */
	private Container createDataTable(){
		EclipseTableColumn[] cols = createTableColumns();

		dataTable = new EclipseTable(cols, false, false);	
		dataTable.setHelpID("custCategoryTable");
		dataTable.setName("CAT_THRESHOLD");
		dataTable.addTableInputChangeListener(this);
		//now add the row headers
		EDynArray data = new EDynArray();
		data.set(1,1,"Huge");
		data.set(2,1,"Large");
		data.set(3,1,"Medium");
		data.set(4,1,"Small");
		data.set(5,1,"Tiny");
		data.set(6,1,"Very Tiny");
		
		dataTable.setData(data);
		
		return dataTable.getScrollContainer();
	}
	
		
	/**
	 * Creates and returns table columns for panel
	 */
	private EclipseTableColumn[] createTableColumns(){
		
		EDynArray categories = Tools.readControlRecord("SPRC.CUST.CATEGORY");
		
		// One number column per value in the control record, plus the label column at index 0.
		int colCount = Tools.dcount(categories, (char)0xfd);	
		String colHelpId = "CUSTOM_CATEGORY";
		EclipseTableColumn[] cols = new EclipseTableColumn[colCount+1];
			
		//create first column which is the label
		cols[0] = TableColumnFactory.createReadOnlyColumn("Size", false, 10);		
		
		for (int i=1;i<=colCount;i++){
			cols[i] = TableColumnFactory.createNumberColumn(categories.get(1,i).toString(), 0, 0, true, 12);
			cols[i].setHelpID(colHelpId);
		}		
		return cols;
	}
	
	 @Override
	 public void inputValueChanged(TableInputChangeEvent evt) {
			int row = evt.getRow();
			int col = evt.getColumn();
			String errMsg = "";
			// Blanking a cell skips the ordering check and still marks the data changed.
			if ( new EDynArray(dataTable.getValueAt(row, col)).get(1,1,1).equals("") ) {
				dataChanged = true;
			} else {
				//skip any rows whose value is 0 or empty
				//verify threshold values for the column are in valid decreasing order
				double currValue = Tools.uniDouble(new EDynArray(dataTable.getValueAt(row, col)).get(1,1,1));
				double comparedValue=0.0;
				//Loop through all rows and verify comparison.
				//Rows above the current row must hold larger values, rows below it smaller values.
				for (int rowCt = 0; rowCt < 6; rowCt++) {
					comparedValue = Tools.uniDouble(new EDynArray(dataTable.getValueAt(rowCt, col)).get(1,1,1));
					if (rowCt > row) {
						if ( comparedValue != 0 && comparedValue >= currValue ) {
							errMsg = "Threshold must be greater than previous row. " +
									"For example, the threshold  entered for Small must be greater than the threshold entered for Tiny.";
							break;
						}
						
					} else if ( rowCt < row) {
						//the rows above this one must have a larger value
						if ( comparedValue != 0 && comparedValue <= currValue ) {
							errMsg = "Threshold must be less than next row. " +
									"For example, the threshold entered for Small must be less than the threshold entered for Medium.";
							break;
						}
					}
				}
				if ( !"".equals(errMsg)) {
					EclipseOptionPane.showErrorMessage("ThresholdError", getContentPane(), errMsg);
					// An invalid value is blanked and does not mark the data changed.
					dataTable.setValueAt("", row, col);
					return;
				} else {
					dataChanged = true;
				}
			}
	 }

	 
	 /**
	 * Method responds to changes in the size factor radio buttons.
	 */
	 @Override
	 public void inputValueChanged(InputChangeEvent evt) {
		int op = EclipseOptionPane.showConfirmDialog("changeQuantity", getContentPane(), "Do you want to clear the threshold data?");
		// The table is cleared only when the answer is 3, but any radio change marks the data
		// changed.
		if (op == EclipseOptionPane.OK_OPTION) {
			clearData();
		}
		dataChanged = true; 
	 }
	 
		
	 @Override
	 public void actionPerformed(ActionEvent e) {
		 String cmd = e.getActionCommand();

			if (cmd.equals("Save")) {
				saveData();
			} else if (cmd.equals("Delete")) {
				deleteData();
			} else if (cmd.equals("Change Log")) {
				showChangeLog();
			}
	 }
}
