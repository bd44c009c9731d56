package com.obnedor.uet;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class handles the maintenance of the UET Codes table. Each row
 * contains the following data:
 * 		Code
 * 		Type
 * 		Description
 * 		Auto Group
 * 		PC
 * 		Cost
 * 		Auto Log
 * 		Required Entry
 */

public class UETCodesMaint extends ContentPane implements ActionListener,
															InputChangeListener,
															TableInputChangeListener,
															DeleteabilityVerifier
{
							/** 
							 * Table column indexes.
							 */
	private static final int CODE_COL = 0;
	/**
	 * Column indexes run from 0 to 7 and also fix the attribute order of each saved row; saveData
	 * writes column N to attribute N+1, so Code goes to 1 and Required Entry goes to 8.
	 */
	private static final int TYPE_COL = 1;
	private static final int DESC_COL = 2;
	private static final int GROUP_COL = 3;
	private static final int PC_COL = 4;
	private static final int COST_COL = 5;
	private static final int LOG_COL = 6;
	private static final int REQ_COL = 7;
	
	@Override
	public void frameOpened(final EclipseFrameEvent e)
	{
	  // The table is filled only after the key check passes, so an unauthorized user never sees
	  // the rows loaded by getData.
	  if (Authorization.checkKey("UET.MAINT")) {
		table.setData(tableData);    // Pass the rest of the data over to the table
	  } else {
	    EclipseOptionPane.showErrorMessage("notAuth", this,
	    		"You are not authorized to access this screen.");
        closeWindow(false);
	  }
	}

								/**
								 * Table data change checking.  We need an indication that the table is being editted
								 * to determine if we need to prompt for saving changes.
								 */
	@Override
	public void inputValueChanged(final TableInputChangeEvent e){

        int col = e.getColumn();
        int row = e.getRow();
        String newVal = e.getNewID();
        String oldVal = e.getOldID();

		// A Code, Description or Type edit that is rejected puts back both the old ID and the old
		// display string and returns early, so changed is not set.
		if( col == CODE_COL ){
			if( newVal == null || newVal.isEmpty()){
				table.setValueAtAbsolute(oldVal,row,col,false);
				table.setDisplayValueAt(e.getOldDisplayString(),row,col,true);
				return;
			} else {  // Check for duplicate ID
				boolean duplicate_found = false;
				int cnt = table.getRowCount();
				// The scan skips the row being edited, so re-entering a row's own code does not
				// count as a duplicate. It stops at the first match.
				for( int x = 0; x < cnt && !duplicate_found; x++ ){
					if( x != row ){
						if( newVal.equals(table.getIDValueAt(x,CODE_COL)))
							duplicate_found = true;
					}
				}
				if( duplicate_found ){
					EclipseOptionPane.showErrorMessage("alreadyListed", this, newVal+" is already listed.");
					table.setValueAtAbsolute(oldVal,row,col,false);
					table.setDisplayValueAt(e.getOldDisplayString(),row,col,true);
					// Reselect a cell after restoring the old value
					if( row > 0 ) row--;
					table.selectCellAt(row,col);
					return;
				}
			}
		} else if( col == TYPE_COL ){
			// NEW is the extra choice in the Type column's validation. It opens type maintenance
			// instead of storing the literal value.
			if( newVal.equals("NEW") ){
		        EDynArray activeTypes = new EDynArray(getActiveTypes());
		        
		        // The row's current type is added to the in-use list even if no other row still
		        // uses it.
		        if( Tools.locate(oldVal,activeTypes,1) < 0 ) activeTypes.append(oldVal);
		        
		        UETTypeMaint typeMaint = new UETTypeMaint(activeTypes);
		        EclipseWindowController.showDialog(this,typeMaint,true);
		        String newType = typeMaint.getNewType();
				// A dialog that returns no type is treated as a cancel and the cell is restored.
				if( newType == null || newType.isEmpty() ){
					table.setValueAtAbsolute(oldVal,row,col,false);
					table.setDisplayValueAt(e.getOldDisplayString(),row,col,true);
					return;
				} else {
					table.setIDValueAt(newType,row,col,false);
					table.setDisplayValueAt(newType,row,col,true);
				}
			}
		} else if( col == DESC_COL ){
			if( newVal == null || newVal.isEmpty() ){
				table.setValueAtAbsolute(oldVal,row,col,false);
				table.setDisplayValueAt(e.getOldDisplayString(),row,col,true);
				return;
			}
		} else if( col == GROUP_COL ){
			// The stored value is only the part before the first dash. For example, "A1 -
			// Assembly" is stored as "A1", which matches the IDs built in initContent.
			String dispVal = Tools.field(newVal,"-",1).trim();
			table.setValueAtAbsolute(dispVal,row,col,false);
			table.setDisplayValueAt(dispVal,row,col,false);
		}
		// changed is only raised when the final ID differs from the old one. Choosing the same
		// value again leaves the prompt-to-save state as it was.
		if( !newVal.equals(oldVal) )
				changed = true;
	}

	/**
	 * This method pulls the types that are in use from the UET codes table.
	 * @return - active types.
	 */
	public EDynArray getActiveTypes(){
	      // Blank types are left out and duplicates are dropped, so each in-use type appears once,
	      // in the order it first occurs in the table.
	      EDynArray activeTypes = new EDynArray();
	      
	      int cnt = table.getRowCount();
	      for( int x = 0; x < cnt; x++ ){
	    	  String type = table.getIDValueAt(x,TYPE_COL).toString();
	    	  if( !type.isEmpty() && Tools.locate(type,activeTypes,1) < 0 ) activeTypes.append(type);
	      }
	      
	      return activeTypes;
	}
	
	@Override
	public void actionPerformed(final ActionEvent e){
		String cmd = e.getActionCommand();

		if( cmd.equals("Exit") ){
	          closeWindow();
	    } else if( cmd.equals("Save") ){
	    	// Save does nothing when nothing has changed, so no subroutine call is made.
	    	if( changed ){
	    		saveData();
	    	}
		} else if( cmd.equals("Type Maintenance") ){
	        UETTypeMaint typeMaint = new UETTypeMaint(getActiveTypes());
	        EclipseWindowController.showDialog(this,typeMaint,true);
		}
	}

	/**
	 * Confirms the deletion of a row and remembers its UET code so the
	 * record can be deleted by its identifier when the data is saved.
	 * @return true/false indicating whether the table can delete this row
	 * @param	row	Row to be deleted.
	 */
	@Override
	public boolean verifyDeleteability(int row){

		String UETCode = table.getIDValueAt(row,CODE_COL);

	    // Prompt for deletion
		if( row > -1 && ! UETCode.isEmpty()){
		    int ans = EclipseOptionPane.showConfirmDialog("Delete", this,
		              "Are you sure you want to delete the "+UETCode+" UET code?",
		              "Delete UET Code", EclipseOptionPane.YES_NO_OPTION,
		              EclipseOptionPane.QUESTION_MESSAGE);
		    
		    // Anything other than the "yes" answer code, 6, keeps the row.
		    if( ans != EclipseOptionPane.YES_OPTION ) return false;
		    
		    // The code is queued here, before the row disappears, because saveData only sends the
		    // rows that remain in the table.
		    deleteUETCodes.append(UETCode); // Add to the list of codes to be deleted upon saving
		    changed = true;
		}

		return true;
	}
	
	/**
	 * Saves the table data to the database.
	 * @return false if required fields are missing or the update fails, otherwise true
	 */
	private boolean saveData(){

		// requiredFields returns true when something is missing, so the save is refused and the
		// window stays open.
		if( requiredFields() ) return false;
		
		try {

		      // Set up subroutine call:
		      EclipseSubroutine sub = new EclipseSubroutine("UET.UPDATE.CODES", 2); // 2 arguments

		      EDynArray tblData = new EDynArray();
		      
		      // Convert table data to variants for the subr call
		      int cnt = table.getRowCount();
		      for( int row = 0; row < cnt; row++ ){
		    	  // tblData is 1-based in both row and attribute, so table row 0 becomes row 1 of
		    	  // the argument.
		    	  tblData.set(row+1,CODE_COL+1,table.getIDValueAt(row,CODE_COL));
		    	  tblData.set(row+1,TYPE_COL+1,table.getIDValueAt(row,TYPE_COL));
		    	  tblData.set(row+1,DESC_COL+1,table.getIDValueAt(row,DESC_COL));
		    	  tblData.set(row+1,GROUP_COL+1,table.getIDValueAt(row,GROUP_COL));
		    	  tblData.set(row+1,PC_COL+1,table.getIDValueAt(row,PC_COL));
		    	  tblData.set(row+1,COST_COL+1,table.getIDValueAt(row,COST_COL));
		    	  tblData.set(row+1,LOG_COL+1,table.getIDValueAt(row,LOG_COL));
		    	  tblData.set(row+1,REQ_COL+1,table.getIDValueAt(row,REQ_COL));
		      }
			  sub.setArg(0, tblData);      // UET codes data
			  sub.setArg(1, deleteUETCodes); // UET codes to be deleted
		      sub.call();
		      
	    } catch (Exception ex){
	      LOGGER.error("Failed to complete subroutine call to UET.UPDATE.CODES.", ex);
	      EclipseOptionPane.showErrorMessage("saveFailed", this, "The UET codes could not be saved.");
	      return false;
	    }

		// changed is cleared only after the subroutine call succeeds.
		changed = false;
		return true;
	}
	
	/**
	 * Prompts before closing if changes have been made to the table.
	 * 
	 * @return True if it is OK to close the window.
	 */
	@Override
	public boolean windowCloseAllowed(){
		int ans;
		if( changed ){
			ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
			// 6 means save, and closing is blocked if the save fails. 0
			// cancels the close, and any other answer discards the changes.
			if( ans == EclipseOptionPane.YES_OPTION ){
				if( !saveData() ) return false;
			} else if( ans == EclipseOptionPane.CANCEL_OPTION ){
				return false;
			}
			changed = false;
		}
		return true;
	}
	
	public boolean requiredFields(){
	    boolean foundRequired = false;

	    String UETCode = "";
	    int cnt = table.getRowCount();
	    int col = 0;
	    int row = 0;
	    // Rows with a blank Code are not checked. Only the first row missing a value is reported,
	    // with Type checked before Description.
	    for( row = 0; row < cnt && ! foundRequired; row++){
		      UETCode = table.getIDValueAt(row,CODE_COL);
		      if( ! UETCode.isEmpty()){
		    	  if( table.getIDValueAt(row,TYPE_COL).isEmpty() ){
		    		  col = TYPE_COL;
		    		  foundRequired = true;
		    		  // The break leaves the loop before the row++ step, so row still points at
		    		  // the offending row when its cell is selected.
		    		  break;
		    	  } else if( table.getIDValueAt(row,DESC_COL).isEmpty() ){
		    		  col = DESC_COL;
		    		  foundRequired = true;
		    		  break;
		    	  }
		      }
	    }
	  
	    if( foundRequired ){
			EclipseOptionPane.showErrorMessage("ReqFields", this,
					"The Type and Description are required on UET Code "+UETCode+".");
			table.selectCellAt(row,col);
	    }
	    return foundRequired;
	}
	
	@Override
	public void initContent(){

		getData();

	    // Auto Group Codes Data Validation Setup
	    EDynArray qaCodes = Tools.readControlRecord("QUAL.AUTO.CODES");
	    // A missing control record produces an empty Auto Group list instead of a null.
	    if( qaCodes == null ) qaCodes = new EDynArray();
	    EDynArray autoCodes = new EDynArray();
	    EDynArray autoCodeIDs = new EDynArray();
	    int pos = 0;
        int codesCnt = qaCodes.dcount();
        for( int i = 1; i <= codesCnt; i++ ){
          String code = qaCodes.get(i).toString();
          if( ! code.isEmpty() ){
        	  // pos only counts non-blank codes, so the display list and the ID list stay aligned
        	  // with no gaps.
        	  pos++;
        	  autoCodes.set(1,pos,code);
        	  autoCodeIDs.set(1,pos,Tools.field(code,"-",1).trim());
          }
        }
        
        // Auto Log Data Validation Setup
        EDynArray autoLogs = new EDynArray("Yes\u00fdNo\u00fdRF");

	    // Required Entry Data Validation Setup
        EDynArray promptsListIDs = new EDynArray();
        // The Required Entry IDs are the positions 1 to n in promptsList, so the stored value is
        // an index into that list, not its text.
        int cnt = promptsList.dcount(1);
        for( int i = 1; i <= cnt; i++) promptsListIDs.append(1,i);
		EclipseTableColumn[] cols = new EclipseTableColumn[8];
		cols[CODE_COL] = TableColumnFactory.createInputTableColumn(
						"Code",
						new Validation("","MCU"),
						-1,
						false,
						false,
						10);

		cols[TYPE_COL] = TableColumnFactory.createInputTableColumn(
						"Type",
						new Validation("QUAL.TYPES,1,NEW","MCU"),
						-1,
						false,
						false,
						5);
		
		cols[DESC_COL] = TableColumnFactory.createInputTableColumn(
						"Description",
						null,
						-1,
						false,
						false,
						40);

		cols[GROUP_COL] = TableColumnFactory.createInputTableColumn(
						"Auto Group",
						new DataValidation(autoCodeIDs,autoCodes),
						-1,
						true,
						false,
						10);

		cols[PC_COL] = TableColumnFactory.createCheckBoxColumn(
						"PC",
						2);

		cols[COST_COL] = TableColumnFactory.createNumberColumn(
						"Cost",
						2,
						2,
						true,
						8);

		cols[LOG_COL] = TableColumnFactory.createInputTableColumn(
						"Auto Log",
						new DataValidation(autoLogs,autoLogs),
						-1,
						false,
						false,
						4);

		cols[REQ_COL] = TableColumnFactory.createInputTableColumn(
						"Required Entry",
						new DataValidation(promptsListIDs,promptsList),
						-1,
						true,
						false,
						20,
						"Required Entry",
						"UET.REQ.ENTRY");

		// The table is built here, but its data is only set in frameOpened after the key check.
		table = new EclipseTable(cols);
	    table.addTableInputChangeListener(this);
	    table.addPopupItem("Type Maintenance",this);
	    table.setDeleteabilityVerifier(this);
	    table.setHelpID("uetTable");
	    
	    this.setLayout(new BorderLayout());

	    JPanel t = new JPanel(new BorderLayout());
	    t.add(table.getScrollContainer(),"Center");
	    t.setBorder( new LabelBorder( table, getViewOnlyLabel(), 3 ) );
	    this.add(t,"Center");

		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add(new JLabel(""),  0.85);
		sbar.add(table.getLineInfoComponent(), 0.15);
	    this.add(sbar,"South");
	    
	    this.setTitle("UET Codes Maintenance");
	}

	/**
	 * Retrieves the data for the table
	 */
	public void getData(){
	    try {
	
			EclipseSubroutine subr = new EclipseSubroutine("UET.GET.CODES", 2);
	        subr.call();
			tableData = new EDynArray(subr.getArg(0));
			promptsList = new EDynArray(subr.getArg(1));

	    } catch (Exception ex){
	      LOGGER.error("Failed to complete subroutine call to GET.UET.CODES.", ex);
	    }
	}
	
	@Override
	public Component[] getExternalMenus(){

		EMenu[] menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", 'S', 0, this);
		menus[0].addSeparator();
    	menus[0].addExitItem(this);
    	
    	menus[1] = new EMenu("Edit", 'E');
    	menus[1].setParentPane(this);
	    menus[1].addSeparator();
	    menus[1].addItem("Type Maintenance", 'T', 0, this);
	      
	    return menus;
	}

	@Override
	public boolean hasExternalMenus(){
		return true;
	}
	
	private EDynArray deleteUETCodes = new EDynArray();
	private EclipseTable table;
	private EDynArray tableData;
	public EDynArray promptsList;
	private boolean changed = false;
	private static final Logger LOGGER = Logger.getLogger(UETCodesMaint.class);


}
