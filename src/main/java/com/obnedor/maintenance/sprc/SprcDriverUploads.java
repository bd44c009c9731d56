/*
 * Uploads a local SPRC data file for processing on the server. The user picks an upload type and
 * an .xml or .txt file. runReportAllowed checks the required fields and the suffix, then copies
 * the file into the &HOLD& area under a newly generated ID. getParameterList passes that ID, with
 * the type's ID, to the SPRC.PH.UPLOADS routine. When the frame opens, the SPRC.SIZE.STATUS
 * control record is read so that choosing Customer Size/Sensitivity can warn about an existing
 * build.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSuffixFileFilter;
import com.obnedor.Tools;
import com.obnedor.UVFileOutputStream;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class SprcDriverUploads extends AbstractReportPane implements ActionListener
{
    private final Logger LOGGER = Logger.getLogger(SprcDriverUploads.class
            .getName());
    /**
     * True when the first value of the SPRC.SIZE.STATUS control record is PENDING or BUILT; set
     * each time the frame opens.
     */
    private boolean buildExists;
    private InputField inFile;
    private InputField type;
    /**
     * Name of the copied file in &HOLD&. It stays empty until runReportAllowed has generated one.
     */
    private String holdFileID = "";

    /**
     * Parameter 1 is the upload type's ID and parameter 2 is the hold file name.
     */
    protected EDynArray getParameterList()
    {
        EDynArray params = new EDynArray();
        params.set(1, type.getID());
        params.set(2, holdFileID);
        return params;
    }

    public boolean hasHoldAbility()
    {
        return false;
    }

    public boolean hasPrintAbility()
    {
        return false;
    }

    protected String getPhantomRoutine()
    {
        return "SPRC.PH.UPLOADS";
    }

    protected String getReportTitle()
    {
        return "Strategic Pricing Uploads";
    }

    public void buildComponents()
    {

        setLayout(new BorderLayout());
        JPanel topPanel = new JPanel(new BorderLayout());

        // ----- Selection of SPRC Upload Type---------------------------------
        JPanel typePanel = new JPanel(new BorderLayout());
        typePanel.setBorder(BorderFactory.createTitledBorder("Upload Type"));

        type = new InputField(
                "Type",
                new DataValidation(
                        ",Customer Size/Sensitivity,Matrix Customer/Product,Matrix Sell Group,Product Core Status,Sell Group Visibility"),
                -1, true);
        // Both inputs are required, and type changes are reported to inputValueChanged for the
        // build warning.
        addRequiredField(type, "You must select an upload type.");
        type.addInputChangeListener(this);
        typePanel.add(type, BorderLayout.CENTER);

        // ----------Choose File To Upload -------------------------------------

        JPanel filePanel = new JPanel(new BorderLayout());
        filePanel.setBorder(BorderFactory.createTitledBorder("File Name"));

        // The chooser filter shows .xml and .txt files.
        FileChooserValidation inFileValidation = new FileChooserValidation(
                false, new EclipseSuffixFileFilter("SPA Files (*.xml,*.txt)",
                        "txt", new String[] { "xml", "txt" }));
        inFile = new InputField("Input File", inFileValidation, 200, true);
        addRequiredField(inFile, "You must select a file to upload.");
        filePanel.add(inFile, BorderLayout.CENTER);


        // add everything to the top panel
        topPanel.add(typePanel, BorderLayout.NORTH);
        topPanel.add(filePanel, BorderLayout.CENTER);
        add(topPanel, BorderLayout.NORTH);

    }

    public void reportFrameOpened(EclipseFrameEvent evt)
    {
        checkExistingBuild();
    }

    public boolean windowCloseAllowed()
    {
        return true;
    }

    /**
     * Returns true only when the required fields are filled, the path ends in .xml or .txt, and
     * the file was copied to &HOLD&. The suffix is the last four characters, so "C:\data\size.txt"
     * gives ".txt". The comparison is case-sensitive, so ".TXT" is refused.
     */
    public boolean runReportAllowed()
    {
        boolean reportAllowed = false;
        if (checkRequiredFields())
        {
            UVFileOutputStream out;
            String fileName, sufx;
            int len;
            fileName = inFile.getID();
            len = fileName.length();

            sufx = fileName.substring(len - 4, len);
            if (!sufx.equals(".xml") && !sufx.equals(".txt"))
            {
                EclipseOptionPane.showErrorMessage("fileWarning", this,
                        "You must select an .xml or .txt file.");
                return reportAllowed;
            }
            else
                reportAllowed = true;

            try
            {
                // Get a unique ID to set the hold file name.
                holdFileID = Tools.getNewID("NEXT.SPOOLER", "UP:", "R%5",
                        "&HOLD&", false);
                // The hold name is a new NEXT.SPOOLER ID with the file's suffix appended, for
                // example the new ID followed by ".txt".
                holdFileID += sufx;
                // Write file to UV hold to spool to Phantom.
                out = new UVFileOutputStream("&HOLD&", holdFileID);
                File dataFile = new File(fileName);
                out.write(dataFile);
                out.close();
            }
            catch (Exception ex)
            {
                // On any failure the user is told and the run is refused, although holdFileID may
                // already hold the new name.
                EclipseOptionPane.showErrorMessage("failed upload", this,
                        "Could not upload data from selected file.");
                LOGGER.error("Could not upload data from selected file."
                        + " Exception " + ex);
                reportAllowed = false;
            }
        }
        return reportAllowed;
    }

    /**
     * Only the Exit command is handled.
     */
    public void actionPerformed(ActionEvent e)
    {
        String action;
        action = e.getActionCommand();
        if (action.equals("Exit"))
            closeWindow();
    }

    public void inputValueChanged(InputChangeEvent evt)
    {
        Object src;
        src = evt.getSource();

        // Warns when Customer Size/Sensitivity is picked while a size build is pending or built;
        // the choice itself is not blocked.
        if (src.equals(type) && buildExists
                && (type.getID()).equals("Customer Size/Sensitivity"))
        {
            EclipseOptionPane
                    .showErrorMessage("purgeWarning", this,
                            "Customer Size Upload file already exists.");
        }
    }

    private void checkExistingBuild()
    {
        EDynArray sizeCtrl = Tools.readControlRecord("SPRC.SIZE.STATUS");
        String status = sizeCtrl.get(1).toString();
        // Any status other than PENDING or BUILT, including an empty one, counts as no existing
        // build.
        if ((!status.equals("PENDING")) && (!status.equals("BUILT")))
        {
            buildExists = false;
        }
        else
        {
            buildExists = true;
        }
    }

}
