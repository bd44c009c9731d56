package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * Base for authorization-level editors; subclasses must fill newRec, controlRec and descriptionRec
 * before buildData runs.
 */
public abstract class EntityMaintAuthorizationLevels extends ControlRecordEditor 
{
  protected EDynArray newRec;
  protected EDynArray controlRec;
  protected EDynArray descriptionRec;
  protected EclipseTable table;

  
  protected static final int DESC_COL = 0;
  protected static final int AUTH_LVL_COL = 1;
  /**
   * Attribute numbers in the records: 1 holds input IDs, 2 holds levels and 3 holds descriptions,
   * all multivalued per table row.
   */
  protected static final int INP_ID_ATB = 1;
  protected static final int AUTH_LVL_ATB = 2;
  protected static final int AUTH_DESC_ATB = 3; 
  
  public EntityMaintAuthorizationLevels()
  {
  }
  
  /**
   * @see com.obnedor.maintenance.control.ControlRecordEditor#buildUI()
   */
  @Override
  protected JPanel buildUI()
  {
    InputPanel myPanel = new InputPanel();
    
    //setup the layout
    myPanel.setLayout(new GridLayout(1,1));
    
    myPanel.add(createTable().getScrollContainer(), 0);

    return myPanel;
  }
  
  /**
   * Creates the authorization level table.
   * @return the table
   */
  private EclipseTable createTable() 
  {
    // setup the table
    EclipseTableColumn[] columns = createTableColumns();
    
    // create the table
    table = new EclipseTable(columns, false, false);
    table.setHelpID("maintTable");
    
    // register the table
    table.addTableInputChangeListener(this);
    
    return table;  
  }
  
  
  /**
   * Create the columns of the table.
   * @return Array of columns
   */
  private EclipseTableColumn[] createTableColumns()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    
    cols[DESC_COL] = TableColumnFactory.createReadOnlyColumn("Field Description", false, 30); 
    cols[AUTH_LVL_COL] = TableColumnFactory.createNumberColumn("Auth Level Required", 0, 0, true, 3);

    return cols;
  }

  
  @Override
  public void inputValueChanged(TableInputChangeEvent e)
  {
    
    // if the value is empty, negative, or larger than two digits, restore the old value in the table
    if ((e.getNewID().equals("")) || (Tools.uniInt(e.getNewID()) < 0) || (Tools.uniInt(e.getNewID())> 99))
      table.setValueAt(e.getOldID(), e.getRow(), e.getColumn());
    else
      newRec.set(AUTH_LVL_ATB,e.getRow() + 1, e.getNewID());
     
      
  }
  
  @Override
  public EDynArray getNewRecord()
  {
    return newRec;
  }
  
  /**
   * Fills the table from the description and new records.
   */
  protected void buildData() 
  {
    
    //create a temporary variable to hold the table information
    EDynArray tblData = new EDynArray();
    
    //create a variable to hold the descriptionrec line count
    int recCount = descriptionRec.dcount(AUTH_LVL_ATB);
       
    //if the line counts do not match
    if (recCount!=newRec.dcount(AUTH_LVL_ATB))
    {  
      //set the auth level and input id attributes to those in the descriptionrec 
      newRec.set(AUTH_LVL_ATB, descriptionRec.get(AUTH_LVL_ATB));
      newRec.set(INP_ID_ATB, descriptionRec.get(INP_ID_ATB));
    }
    
    // loop through all the lines  
    for (int i = 1; i <= recCount; i++)
    {
      //if the description and auth level are not empty
      if (!(descriptionRec.get(AUTH_DESC_ATB,i).equals(""))&&(!newRec.get(AUTH_LVL_ATB,i).equals("")))
      {
        // set the value if the description to the correct column in the table data
        tblData.set(i, DESC_COL+1, Tools.replace(descriptionRec.get(AUTH_DESC_ATB,i),"Hot Key","Menu Item"));
        // set the value of the auth level to the correct column in the table
        tblData.set(i, AUTH_LVL_COL+1, newRec.get(AUTH_LVL_ATB,i));
      }
    }
 
    // set the table data to the correct values
    table.setData(tblData);

  }
  
  @Override
  protected int saveImpl()
  {
    StringBuffer reason = new StringBuffer();
    // A return value of 6 means the user confirmed the reason; otherwise nothing is saved and that
    // value is returned.
    int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("Entity Level Reason", this, false, reason);
    if ( reasonRetVal == EclipseOptionPane.YES_OPTION) 
    {
      String     changeReason = reason.toString();
      if(changeReason.equals(""))     
        changeReason = "**";
     
      Tools.updateRecord( this, controlID, getNewRecord(), controlRec, false, 
                        changeReason, "CONTROL",false, true );
            
      reasonRetVal = 3;
    }

    return reasonRetVal;
  }


}
