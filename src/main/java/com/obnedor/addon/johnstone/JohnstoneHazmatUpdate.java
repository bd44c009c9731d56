/*
 * A report pane that runs the JS.PHR.HAZMAT.LOAD phantom routine with a corporate file path and a
 * hazmat code file name. buildComponents reads saved defaults through the GET.SCREEN.INFO
 * subroutine for screen JS.DVR.HAZMAT.LOAD and falls back to fixed defaults when a value is blank.
 * runReportAllowed requires both fields, and getParameterList sends them in path-then-name order.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.ReportOptions;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;

public class JohnstoneHazmatUpdate extends AbstractReportPane {

    protected InputField filePath;
    protected InputField fileName;
    protected InputPanel mainPanel;
    protected ReportOptions report_options;
  
    public void buildComponents()
    {
        report_options = new ReportOptions(this, getReportTitle(), getPhantomRoutine());
        filePath = new InputField("filepath");
        fileName = new InputField("filename");
        mainPanel = new InputPanel();
        setLayout(new BorderLayout());

        mainPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        mainPanel.add("Corp File Path", filePath);
        mainPanel.add("Hazmat Code File", fileName);
        add(mainPanel, BorderLayout.CENTER);
       
        
        // Argument 0 names the screen, argument 1 names the setting, and argument 2 returns the
        // stored values: value 1,1 is the path and 1,2 is the file name.
        EclipseSubroutine eclipseSubroutine = new EclipseSubroutine("GET.SCREEN.INFO", 3, true);
        eclipseSubroutine.setArg(0, "JS.DVR.HAZMAT.LOAD");
        eclipseSubroutine.setArg(1, "PATH");
        String path = "";
        String name = "";

        try
        {
            eclipseSubroutine.call();
            EDynArray defaultValues = new EDynArray(eclipseSubroutine.getArg(2));
            path = defaultValues.toString(1,1);
            name = defaultValues.toString(1,2);
        }
        catch (SessionException ex)
        {
            // If the call fails, path and name stay empty, so the defaults below are used after
            // the warning.
            String message = "Retrieval of system PATH information - setting defaults";
            EclipseOptionPane.showMessageDialog("jhu", null, message, this.getTitle(), EclipseOptionPane.WARNING_MESSAGE);
            LOGGER.error(message, ex);
        }
        
        // Set a default value
        filePath.setValue(path.equals("")?"/corpout":path);
        fileName.setValue(name.equals("")?"hazardous.ftp":name);
    }

    public EDynArray getParameterList()
    {
        EDynArray params = new EDynArray();
        // The phantom routine receives the path first and the file name second.
        params.append(filePath.getID());
        params.append(fileName.getID());
        return params;
    }
    
    public boolean runReportAllowed()
    {
    	// The path is checked before the name, so only the first missing field is reported and
    	// gets focus.
    	if(filePath.getID().equals("")){
			EclipseOptionPane.showErrorMessage("Enter Path", this, "You must enter a file path", "Warning");
			filePath.requestFocus();
			return false;
		}else{
			if(fileName.getID().equals("")){
				EclipseOptionPane.showErrorMessage("Enter File Name", this, "You must enter a file name", "Warning");
				fileName.requestFocus();
				return false;
			}else{
				return true;
			}
		}
    }

    
 
    protected String getPhantomRoutine()
    {
        return "JS.PHR.HAZMAT.LOAD";
    }

    protected String getReportTitle()
    {
        return "Johnstone Hazmat Update";
    }

    public boolean hasPrintAbility()
    {
        return false;
    }

}
