/*
 * Edits the price-cube settings kept in the SPRC.DEFAULTS control record, either the shared
 * default copy or a copy for one branch. A header row holds the hierarchy type and branch inputs.
 * Changing either input first runs windowCloseAllowed to handle unsaved edits, then loadData
 * refills the PriceCubeSettings panel. The Save menu item, deselection and window close all prompt
 * before saveData runs, and saveData picks its target from saveType and currBranch, which
 * inputValueChanged keeps in step with the header.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.switcher.Switchable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Contains settings for the tool.
 *
 */
public class DefaultSettings extends Switchable implements ActionListener, InputChangeListener {

    private PriceCubeSettings priceCubeSettings;
    private InputField hierarchyType;
    private BranchInputField branch;
    private boolean dataLoaded;
    /**
     * Decides where saveData writes: "Default" goes to the CONTROL file, anything else goes to
     * CONTROL.BR under a key built from currBranch.
     */
    private String saveType = "Default";
    /**
     * Branch suffix for the CONTROL.BR key; emptied whenever the Default type is chosen.
     */
    private String currBranch = "";
    private Logger logger;

    public DefaultSettings() {
        logger = Logger.getLogger(DefaultSettings.class);
        priceCubeSettings = new PriceCubeSettings(getContentPane());
        setLayout(new BorderLayout(0, 5));
        // Only the ID "Default" is tested elsewhere; any other ID chosen here is treated as
        // branch/territory.
        hierarchyType = new InputField("hierarchyType", 
                new DataValidation(new EDynArray("Default\u00fdBranch/Territory")),
                -1, false);
        hierarchyType.addInputChangeListener(this);
        hierarchyType.setValue("Default");
        branch = new BranchInputField("Branch", 10, 3, false, false);
        branch.addInputChangeListener(this);
        
		// The FlowLayout given here is replaced by the GridBagLayout set below, so only the grid
		// bag places the header's children.
		JPanel header = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JLabel blabel = new JLabel("Type", SwingConstants.CENTER);

		GridBagLayout gridbag = new GridBagLayout();
		header.setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		gridbag.setConstraints(blabel, c);
		header.add(blabel);

		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 1;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The type and branch inputs both get weight 0.5, so they split any extra header width
		// equally while the label keeps its natural size.
		c.weightx = 0.5;
		gridbag.setConstraints(hierarchyType, c);
		header.add(hierarchyType);
		
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 2;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;
		gridbag.setConstraints(branch, c);
		header.add(branch);

        add(header, BorderLayout.NORTH);
        add(priceCubeSettings, BorderLayout.CENTER);
        // Hidden until a non-default type is picked, because the Default record needs no branch.
        branch.setVisible(false);
        dataLoaded = false;
    }

    @Override
    public void inputValueChanged(InputChangeEvent e) {
        if (e.getSource().equals(hierarchyType)) {
            // If the user cancels the save prompt or the range table is incomplete, the old value
            // is put back, so the header still matches the data on screen.
            if (windowCloseAllowed()) {
                if (hierarchyType.getID().equals("Default")) {
                    branch.setVisible(false);
                    branch.setValue("");
                    currBranch = "";
                    saveType = "Default";
                }
                else {
                    branch.setVisible(true);
                    // Starts branch mode on element (1,1) of the user's authorized-branches field.
                    currBranch = UserInformation.getField(Initials.AUTH_BRANCHES).get(1, 1).toString();
                    branch.setValue(currBranch);
                    saveType = "Branch/Territory";
                }
                loadData();
            } else {hierarchyType.setValue(e.getOldID());}
        } else if (e.getSource().equals(branch)) {
        	if (windowCloseAllowed()) {
        		saveType = "Branch/Territory";
                // The display string becomes the key suffix that saveData uses for CONTROL.BR.
                currBranch = branch.getDisplayString();
            	loadData();
        	} else {branch.setValue(e.getOldID(), e.getOldDisplayString());}
        }
    }

    @Override
    protected void wasSelected() {
        // Loading waits until the screen is first shown.
        if (!dataLoaded)
            loadData();
    }

    @Override
    protected JMenuItem[] getAdditionalFileMenuItems() {
        EMenuItem[] items = new EMenuItem[1];
        items[0] = new EMenuItem("Save");
        items[0].setMnemonic('S');
        items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK, false));
        items[0].addActionListener(this);
        return items;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals("Save")) {
        	if (priceCubeSettings.isChanged()) {
        		if (!priceCubeSettings.isRangeTableComplete()) {
        			EclipseOptionPane.showErrorMessage("incomplete_table", getContentPane(), "All maximum values must be specified!");
        			return;
        		}
	            int ans = EclipseOptionPane.showSaveDialog("save_cube", getContentPane());
	            switch (ans) {
	            case EclipseOptionPane.YES_OPTION:
	                saveData();
	                priceCubeSettings.resetChanged();
	                break;
	            default:
	                break;
	            }
        	}
        }
    }

    @Override
    protected boolean willBeDeselected() {
        return windowCloseAllowed();
    }

    @Override
    protected boolean windowCloseAllowed() {
        boolean closeAllowed = true;
        if (priceCubeSettings.isChanged()) {
        	if (priceCubeSettings.isRangeTableComplete()) {
	            int ans = EclipseOptionPane.showSaveDialog("save_cube", getContentPane());
	            switch (ans) {
	            case EclipseOptionPane.NO_OPTION:
	                closeAllowed = true;
	                break;
	            case EclipseOptionPane.YES_OPTION:
	                saveData();
	                priceCubeSettings.resetChanged();
	                closeAllowed = true;
	                break;
	            default:
	                closeAllowed = false;
	                break;
	            }
        	} else {
        		EclipseOptionPane.showErrorMessage("incomplete_table", getContentPane(), "All maximum values must be specified!");
        		return false;
        	}
        }
        return closeAllowed;
    }
    /**
     * Reads the default record or the branch record for the current branch input. Fields 2 and 3
     * go to the panel as modifier and factor data.
     */
    private void loadData() {
    	try {
	        EDynArray settings;
	        if (hierarchyType.getID().equals("Default")) {
	            settings = Tools.readControlRecord("SPRC.DEFAULTS");
	        } else {
	            settings = Tools.readControlRecord(branch.getDisplayString(), "SPRC.DEFAULTS", true);
	        }
	        if (settings == null)
	        	settings = new EDynArray();
	        priceCubeSettings.setData(settings.raise(2, 1), settings.raise(3, 1));
    	}catch(Exception e) {
    		if (hierarchyType.getID().equals("Default")) {
    			EclipseOptionPane.showErrorMessage("DFLT_LOAD_ERR", getContentPane(), "There was an error loading default settings.");
                logger.error("Error loading default settings", e);
    		} else {
    			EclipseOptionPane.showErrorMessage("BRCH_LOAD_ERR", getContentPane(), "There was an error loading branch settings.");
    			logger.error("Error loading branch settings", e);
    		}
    	}
    }
    /**
     * Writes modifier data to field 2 and factor data to field 3, the same fields loadData reads.
     * An empty table leaves its field unset.
     */
    private void saveData() {
        EDynArray settings = new EDynArray();
        if (!priceCubeSettings.getModifierData().toString().isEmpty())
        	settings.set(2, priceCubeSettings.getModifierData().lower(1));
        if (!priceCubeSettings.getFactorData().toString().isEmpty())
        	settings.set(3, priceCubeSettings.getFactorData().lower(1));
        if (saveType.equals("Default"))
        	Tools.writeRecord("CONTROL", "SPRC.DEFAULTS", settings);
        else
        	Tools.writeRecord("CONTROL.BR", "SPRC.DEFAULTS~" + currBranch, settings);
    }
}
