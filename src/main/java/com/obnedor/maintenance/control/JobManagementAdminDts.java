/*
 * Edits the DTS purchase order settings, attributes 24 to 27 of the JOBMGMT.ADMIN control record:
 * ship via, location, shipper name and a flag for using the ship order ID as the tracking number.
 * display loads the values from jmAdmin.getJMSettings() when the panel is selected. Edits set a
 * changed flag, and on deselection or close saveData asks for confirmation and writes the merged
 * record, then has jmAdmin reload.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JobManagementAdminDts extends Switchable implements InputChangeListener
{
	private static final long serialVersionUID = 1L;
	
	JobManagementAdmin jmAdmin;
    
    private InputField dtsLocation;
    private InputField dtsShipVia;
    private InputField dtsShipper;
    protected EclipseCheckBox dtsShipOrdIdToTrack;
    
    private boolean changed;
    
    public JobManagementAdminDts(JobManagementAdmin jmAdmin)
    {
        this.jmAdmin = jmAdmin;
        setLayout(new BorderLayout());
        
        add(buildDtsPanel(), BorderLayout.NORTH);
    }
    
    protected JPanel buildDtsPanel()
    {
        dtsShipVia = new InputField("shipVia", new  Validation("S:VERF.BR.SHIPVIA", "MCU"), 16, true);
        dtsShipVia.setPreferredWidth( 20 );
        dtsShipVia.addInputChangeListener( this );
        
        dtsLocation = new InputField("location", new  Validation("S:VERF.LOC.FORMAT", ""), -1, true);
        dtsLocation.setPreferredWidth( 20 );
        dtsLocation.addInputChangeListener( this );
        
        dtsShipper = new InputField("shipper", new  Validation(), -1, true);
        dtsShipper.setPreferredWidth( 20 );
        dtsShipper.addInputChangeListener( this );
        
        dtsShipOrdIdToTrack = new EclipseCheckBox("DtsShipOrdIdTrack", "", false);
        dtsShipOrdIdToTrack.addInputChangeListener( this );
        
     	InputPanel ip = new InputPanel();
     	ip.add(new ELabel("","Create & Receive DTS PO Ship Via"), dtsShipVia);
     	ip.add(new ELabel("","Create & Receive DTS PO Location"), dtsLocation);
     	ip.add(new ELabel("","Shipper Name"), dtsShipper);
     	ip.add(new ELabel("","Set DTS Ship Order ID to Track#"), dtsShipOrdIdToTrack);
    	
        JPanel jm_panel = new JPanel( new BorderLayout() );
        jm_panel.add( ip, BorderLayout.NORTH );
        
        return jm_panel;
    }

	@Override
	protected void wasSelected()
    {
        display();
    }

    public void display()
    {
        // Uses the admin's settings array directly rather than a new EDynArray wrapper as the
        // default settings panel does, so it only reads from it.
        EDynArray jmSettings = jmAdmin.getJMSettings();
        
        dtsShipVia.setValue(jmSettings.get(24).toString());
        dtsLocation.setValue(jmSettings.get(25).toString());
        dtsShipper.setValue(jmSettings.get(26).toString());
        // Any value other than exactly "Y", including an empty attribute, leaves the box
        // unchecked.
        dtsShipOrdIdToTrack.setSelected((jmSettings.get(27).toString()).equals("Y"));
    }
    
	/**
	 * Unlike the default settings panel, no fields are required here. Cancel returns false and
	 * keeps the user on the panel; Yes writes the record; No returns true without writing
	 * anything.
	 */
	protected boolean saveData()
    {
        if( changed )
        {
            int ans = EclipseOptionPane.showConfirmDialog( "save", jmAdmin, "Save changes to Job Management Settings?", getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE );
            
            if ( ans == EclipseOptionPane.CANCEL_OPTION )
                return false;

            if( ans == EclipseOptionPane.YES_OPTION )
            {
                Tools.updateRecord( jmAdmin, "JOBMGMT.ADMIN", getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);                                 
                jmAdmin.loadData();
            }
            return true;
        }
        return false;
    }
    
    public EDynArray getOldRecord()
    {
    	return Tools.readControlRecord( "JOBMGMT.ADMIN" );
    }
    
    @SuppressWarnings("unchecked")
	public EDynArray getNewRecord()
    {
    	// Reads the control record fresh, so attributes owned by other panels keep their stored
    	// values and only 24 to 27 are replaced.
    	EDynArray retVal = getOldRecord();
    	
        retVal.set( 24, dtsShipVia.getID() );
        retVal.set( 25, dtsLocation.getID());
        retVal.set( 26, dtsShipper.getID());
        // Stores "Y" in attribute 27 when selected, which display reads back by comparing
        // against "Y".
        retVal.set( 27, dtsShipOrdIdToTrack.isSelected() ? "Y" : "");
        
        return retVal;
    }

    public void inputValueChanged( InputChangeEvent evt )
    {
        changed = true;
    }

    /**
     * changed is cleared only after saveData returns true, so a cancelled prompt leaves the edits
     * pending for the next attempt.
     */
    public boolean windowCloseAllowed()
    {
        if( changed )
        {
            if( !saveData() ) { return false; }
            changed = false;
            return true;
        }
        else
        {
            return true;
        }
    }

    public boolean willBeDeselected()
    {
        return windowCloseAllowed();
    }
}
