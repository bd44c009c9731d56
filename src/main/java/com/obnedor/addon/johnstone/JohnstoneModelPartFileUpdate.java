/*
 * Report pane that launches the JS.PH.MODEL.BUILD phantom routine and shows the server's operating
 * system type before the run. buildComponents reads value 4 of the SITE.NAME control record into
 * osDesignation and maps it to a label. getParameterList later turns the same value into a Windows
 * flag for the phantom. If the read fails, an error dialog is shown, the label stays blank and
 * osDesignation may remain null.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.ReportOptions;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;

public class JohnstoneModelPartFileUpdate extends AbstractReportPane 
{
    protected ReportOptions     reportOptions;
    protected EclipseLabel      osLabel;
    /**
     * Control record read in getSystemParameters; getParameterList reads it again when building
     * the phantom's parameters.
     */
    protected EDynArray         osDesignation;   
    
    public void buildComponents()
    {
        reportOptions = new ReportOptions( this, getReportTitle(), getPhantomRoutine() );    
        InputPanel mainPanel = new InputPanel();
        InputPanel inputPanel = new InputPanel();        
        osLabel = new EclipseLabel("");
        
        inputPanel.add("Server OS Type:", osLabel );
        setLayout( new BorderLayout() );
        mainPanel.add(inputPanel);
        
        this.add( mainPanel, BorderLayout.CENTER );

        try
        {
            // On failure the screen is still built; only the OS label is left empty.
            getSystemParameters();
        }
        catch( Exception ex )
        {   
            String errMsg = "Server system information could not be obtained";
            EclipseOptionPane.showMessageDialog("jmpfu", null, errMsg, getTitle(), JOptionPane.ERROR_MESSAGE );
            LOGGER.error(errMsg, ex);
        }
    }

    protected void getSystemParameters() throws Exception
    {
        osDesignation = Tools.readControlRecord( "SITE.NAME" ); 

        // The three known codes get readable names, and any other value in position 4 is shown
        // exactly as stored.
        if(osDesignation.get(4).toString().equals( "NT" ) )  // windows
        {
            osLabel.setText("Windows");
        }
        else if(osDesignation.get(4).toString().equals( "AIX" ) ) // aix
        {
            osLabel.setText("AIX");
        }
        else if(osDesignation.get(4).toString().equals( "RHEL" ) ) // linux
        {
            osLabel.setText("Linux");
        }
        else 
        {
            osLabel.setText( osDesignation.get(4).toString() );
        }    
    }

    public boolean hasPrintAbility()
    {
        return false;
    }

    public boolean runReportAllowed()
    {
        return true;
    }
    
    protected String getPhantomRoutine()
    {
        return "JS.PH.MODEL.BUILD";
    }
    
    public EDynArray getParameterList()
    {   
        EDynArray params = new EDynArray();    
        
        // The null check covers a failed control-record read, and in that case the flag is false.
        boolean windows = osDesignation != null && osDesignation.get(4).equals("NT");
        // The phantom receives two values: the Windows flag first, then an empty second entry.
        params.append( windows ); 
        params.append( "" ); 
       
        return (params);
    }
    
    protected String getReportTitle()
    {
        return "Johnstone Model/Part File Updates";
    }
}
