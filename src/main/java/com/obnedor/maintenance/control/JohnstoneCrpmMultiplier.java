/*
 * Edits a price multiplier for each price basis, stored in the JS.PRICE.MAP control record.
 * setTableData builds one row per price basis name listed in attribute 2 of PRICE.LINE DEFAULT and
 * pairs it with the multiplier after the comma in the matching control attribute. Edits enable the
 * save button. saveImpl asks for a reason for the change, rebuilds each attribute as its original
 * prefix plus the new multiplier, and writes the result through Tools.updateRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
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

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JohnstoneCrpmMultiplier extends ControlRecordEditor implements TableInputChangeListener
{
	protected EclipseTable table;
	protected EDynArray record;
	protected boolean changed = false;
	protected int lastRow = -1;
	
    public JohnstoneCrpmMultiplier()
    {
        super();
    }

    private static final Logger LOGGER = Logger.getLogger( JohnstoneCrpmMultiplier.class );

	@Override
    protected JPanel buildUI()
    {
        JPanel editPanel = new JPanel( new BorderLayout() );
        saveButton.setEnabled( false );
        // controlID must be set before setTableData, because getOldRecord in ControlRecordEditor
        // is expected to read the record with this id.
        controlID = "JS.PRICE.MAP";
        
        editPanel.add( buildSelectionPanel(), BorderLayout.CENTER );
        
        setTableData();
        
        return editPanel;
    }
    
    protected JPanel buildSelectionPanel()
    {
        JPanel selectionPanel = new JPanel( new BorderLayout(2,15) );
        
    	EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Price Basis", false, 30);
        cols[1] = TableColumnFactory.createNumberColumn("Price Multiplier", 2, 4, 0, true, 8);

        table = new EclipseTable( cols, true );
        table.addTableInputChangeListener( this );
        table.setHelpID( "valueTable" );
        table.setEnterToTabMap();                
        table.setBorder(BorderFactory.createLineBorder(Color.gray));

        selectionPanel.add( table.getScrollContainer(), BorderLayout.CENTER );
        selectionPanel.setBorder( BorderFactory.createLineBorder( Color.gray ) );
        
        return selectionPanel;
    }

    
    /**
     * Row i pairs the price basis name in PRICE.LINE attribute 2, value i, with control attribute
     * i. An attribute "X,1.25" shows 1.25, and an attribute with no comma shows a blank
     * multiplier. The record read here is kept in the record field for getNewRecord and as the old
     * image when saving.
     */
    protected void setTableData()
    {
    	record = getOldRecord();
    	EDynArray data = new EDynArray();
    	EDynArray priceLine = Tools.readRecord("PRICE.LINE", "DEFAULT");
    	int count = priceLine.dcount(2);
    	for (int i = 1; i <= count; i++)
    	{
    		String name = priceLine.toString(2, i);
    		String value = record.toString(i);
    		int index = value.indexOf(",");
    		if (index == -1)
    		{
    			value = "";
    		}
    		else
    		{
    			value = value.substring(index + 1);
    		}
    		data.set(i, 1, name);
    		data.set(i, 2, value);
    	}
    	table.setData(data);
    	
    }

    
    public void inputValueChanged( TableInputChangeEvent ev )
    {
        // Any cell edit marks the editor dirty; there is no check that the new value differs from
        // the stored one.
        saveButton.setEnabled( true );
        changed = true;
    }
    
    protected int saveImpl()
    {
        // 3 is the same value returned after a successful save, so an unchanged editor reports as
        // saved.
        if( !changed ) { return 3; }
        
    	int reasonRetVal;

        EDynArray newRecord = getNewRecord();
        StringBuffer reason = new StringBuffer();
        String label = "Changes have been made. Do you want to save the changes?";
        
        // The dialog gathers the reason into the buffer. Any result other than OK is returned as
        // is and nothing is written.
        reasonRetVal = EclipseOptionPane.showReasonForChangeDialog( getTitle(), this, false, label, reason, 2 );
        if( reasonRetVal == EclipseOptionPane.OK_OPTION )
        {
            String changeReason = reason.toString();
            if( changeReason.equals( "" ) )
                changeReason = "**";
            
            String errMsg = Tools.updateRecord( this, controlID, newRecord, record, false, changeReason, "CONTROL", false, true );
            // The change flag is cleared only when the update succeeds.
            changed = !errMsg.equals( "" );
            if( !errMsg.equals( "" ) )
            {
                // A failed update returns 0 and keeps changed set, so the edits stay pending.
                reasonRetVal = 0;
                String message = "Control file could not be updated: " + errMsg;
                EclipseOptionPane.showMessageDialog( "ErrDialog", null, message, getTitle(), JOptionPane.ERROR_MESSAGE );
                LOGGER.error( message );
            }
            else
            {
                reasonRetVal = 3;
            }
        }
        return reasonRetVal;
    }
    
    @SuppressWarnings( "unchecked" )
    public EDynArray getNewRecord()
    {
    	EDynArray newRecord = new EDynArray();
    	EDynArray data = table.getData();
    	int count = data.dcount();
    	for (int i = 1; i <= count; i++)
    	{
    		String value = record.toString(i,1);
    		int index = value.indexOf(",");
    		if (index > -1)
    		{
    			value = value.substring(0, index);
    		}
    		String multiplier = data.toString(i, 2, 1);
    		if (!multiplier.equals(""))
    		{
    			value = value + "," + multiplier;
    		}
    		newRecord.set(i, value);
    	}
    	
        return newRecord;
    }
          
}
