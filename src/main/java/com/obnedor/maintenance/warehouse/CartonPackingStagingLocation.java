package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
 * This Eclipse component prompts for staging location and carton type.
 * When a master carton type is given outside master pack mode, the staging location
 * may also be a master carton number.
 */
 
public class CartonPackingStagingLocation extends ContentPane
{
	
	/**
	 * This is the constructor for the Staging Location prompt.
	 * @param carton_number Carton being updated.
	 * @param default_location Default staging location picked from carton packing data.
	 * @param carton_type Default carton type from carton packing data.
	 * @param staging_location Staging location.
	 * @param branch Branch for this carton.
	 * @param master_type Type of master carton
	 */
	public CartonPackingStagingLocation(String carton_number, String default_location, String carton_type, String staging_location, String branch, String master_type) 
	{			
		// carton_number, carton_type and master_type must not be null, because startsWith and
		// isEmpty are called on them. An empty master_type turns off master carton lookup.
		cartonType = carton_type;
		cartonNumber = carton_number;
		defaultLocation = default_location;
		stagingLocation = staging_location;
		// masterID is set only when a master carton scan is accepted.
		masterID = "";
		this.branch = branch;
		masterCartonType = master_type;
	}
	
	/**
	 * Overrides initContent and creates the panels.
	 */
	@Override
	public void initContent() 
	{ 
		// Carton numbers starting with "0010" are master cartons themselves, so in this mode the
		// staging location is taken as typed and never looked up as a master carton number.
		if (cartonNumber.startsWith("0010"))
			masterPackMode = true;
		createStagingPanel(); 
	}		
	
	/**
	 * Creates panels.
	 */
	protected void createStagingPanel()
	{
		packageTypes = Tools.readControlRecord("PACKAGE.TYPES");
		// Without a PACKAGE.TYPES control record, an empty list is used for validation.
		if (packageTypes == null) packageTypes = new EDynArray();
		DataValidation validTypes = new DataValidation(packageTypes, packageTypes, packageTypes);
		cartonTypeInput = new InputField(helpid + "cartonTypeInput", validTypes, 20, true);
		cartonTypeInput.setPreferredWidth(20);
		cartonTypeInput.addInputChangeListener(this);
		
		stagingLocationInput = new InputField(helpid+"stagingLocationInput", null, 20, true);
		stagingLocationInput.setPreferredWidth(20);
		stagingLocationInput.addInputChangeListener(this);
		
		directedLocationField = new JLabel(" ");
		directedLocationField.setHorizontalAlignment(JLabel.CENTER);

		// The directed location is shown one point larger and in bold, for example 12 becomes 13.
		float size = directedLocationField.getFont().getSize2D();
		directedLocationField.setFont(directedLocationField.getFont().deriveFont(size+1).deriveFont(Font.BOLD));

		directedLocationField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		JPanel directedLocationPanel = new JPanel(new BorderLayout());
		directedLocationPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		directedLocationPanel.add(directedLocationField, BorderLayout.CENTER);
		directedLocationPanel.setPreferredSize(new Dimension(125, 25));
		directedLocationPanel.setMinimumSize(new Dimension(125, 25));

		JPanel cartonTypePanel = new JPanel(new GridBagLayout());
		cartonTypePanel.setBorder(BorderFactory.createTitledBorder("Carton Type"));
		GridBagConstraints gc = Tools.createConstraints();			
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.gridx++;
		gc.weightx = 1;
		cartonTypePanel.add(cartonTypeInput, gc);
		
		JPanel cartonLocationPanel = new JPanel(new GridBagLayout());
		gc = Tools.createConstraints();			
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.25;
		cartonLocationPanel.add(new JLabel("Directed Location"), gc);
		gc.gridx++;
		gc.weightx = 0.75;
		cartonLocationPanel.add(directedLocationPanel, gc);
		
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.25;
		// The extra hint is shown under the same condition that inputValueChanged uses to look up
		// master cartons, so the label matches what a scan will do.
		if (!masterPackMode && !masterCartonType.isEmpty())
		{
			JLabel stageLocMasterCartonLabel = new JLabel("(Staging Loc/"+masterCartonType+" carton#)");
			Font font = stageLocMasterCartonLabel.getFont();
			// For example, a 12-point font becomes 10.2.
			float size2 = font.getSize() * 0.85f;    // reducing default font size
			stageLocMasterCartonLabel.setFont(font.deriveFont(size2));
			stageLocMasterCartonLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
	
			JPanel orderIDLabel = new JPanel(new BorderLayout());
			orderIDLabel.add(new JLabel("Staging Location"), BorderLayout.NORTH);
			orderIDLabel.add(stageLocMasterCartonLabel, BorderLayout.SOUTH);
			
			cartonLocationPanel.add(orderIDLabel, gc);
		}		
		else
			cartonLocationPanel.add(new JLabel("Staging Location"), gc);
		gc.gridx++;
		gc.weightx = 0.75;
		cartonLocationPanel.add(stagingLocationInput, gc);
		
		cartonLocationPanel.setBorder(BorderFactory.createTitledBorder("Carton Location"));
		
		setLayout(new BorderLayout());
		add(cartonTypePanel, BorderLayout.NORTH);
		add(cartonLocationPanel, BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}
	
    /**
     * Creates the button panel for the dialog.
     * @return The button panel for this dialog.
     */
    protected JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel(new GridBagLayout());

        GridBagConstraints gc1 = new GridBagConstraints();
        gc1.anchor = GridBagConstraints.NORTHWEST;
        gc1.insets = new Insets(5,5,5,5);
        gc1.gridheight = 1;
        gc1.gridwidth = 1;
        gc1.gridx = 0;
        gc1.gridy = 0;        

        okButton = new EButton("", "OK");
        cancelButton = new EButton("", "Cancel");
        
            
        okButton.setMnemonic('O');
        okButton.setActionCommand(OK_OPTION);
        okButton.addActionListener(this);
	
        cancelButton.setMnemonic('C');
        cancelButton.setActionCommand(CANCEL_OPTION);
        cancelButton.addActionListener(this);
	
        buttonPanel.add(okButton, gc1);
        gc1.gridx++;
		
        buttonPanel.add(cancelButton, gc1);
        // This pins the preferred size to the natural size of the two buttons.
        buttonPanel.setPreferredSize(buttonPanel.getPreferredSize());
	
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
		p.add(buttonPanel, BorderLayout.CENTER);

        return buttonPanel;
    }

	
    /**
     * This method is called by the eclipse framework to see if this Eclipse frame has menus
     * to be put on the main frame.  Returning <code>true</code>
     * means that {@link #getExternalMenus()} will be called to retrieve the menus.  Return
     * <code>false</code> for a frame that doesn't need to add more menus (or add any
     * menus itself such as dialogs).
     * @return If there are menus to be put on the main frame for this particular Eclipse frame.
     */
    @Override
	public boolean hasExternalMenus()
    {
        return false;
    }
    
    /**
     * Returns the title for this prompt.
     * @return The title for the prompt.
     */
    @Override
    public String getTitle()
    {
    	return "Carton Details - "+cartonNumber;
    }
 
    /**
     * Responds to the frameOpened event.
     * @param e The Eclipse frame event for which this is called.
     */
    @Override
	public void frameOpened(EclipseFrameEvent e)
    {                     
        // The values are loaded before focus moves, so the staging field already shows its value
        // when it gets focus.
        cartonTypeInput.setValue(cartonType);
        directedLocationField.setText(defaultLocation);
        stagingLocationInput.setValue(stagingLocation);
       
        // Once a carton type is known, move focus to the staging location.
		if (!cartonType.isEmpty()) 
			stagingLocationInput.requestFocus();                   
    }
    
	/**
     * Responds to the action events generated from the buttons.
     * Records the selected option and closes the window.
     * @param evt The event that triggered this action.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        String cmd = evt.getActionCommand();

        // Any other command leaves retValue unchanged but still closes the window.
        if (cmd.equals(OK_OPTION)) retValue = OK_OPTION;
        else if (cmd.equals(CANCEL_OPTION)) retValue = CANCEL_OPTION;
       
        closeWindow();
    }

    /**
     * Returns the selected option.
     * @return The option button that was selected OK or CANCEL
     */
    @Override
    public String getReturnValue()
    {
        return retValue;
    }
    
    /**
     * Determines whether or not the window can be closed.  This dialog cannot be
     * closed unless it was cancelled or both the carton type and the staging
     * location have been specified.
     */
    @Override
    public boolean windowCloseAllowed()
	{
		// retValue starts empty, so a close that did not come from Cancel has to pass the field
		// checks.
		if (retValue.equals(CANCEL_OPTION))
			return true;
		else if (cartonTypeInput.getID().isEmpty() || stagingLocationInput.getID().isEmpty())
		{
			String errMsg = "";
			// Only one error is reported. Carton type is checked first, then staging location.
			if (cartonTypeInput.getID().isEmpty())
				errMsg = "Carton Type must be specified.";
			else
				errMsg = "Staging Location must be specified.";
			EclipseOptionPane.showErrorMessage("StagingLocationError", this, errMsg);
			return false;
		}
		return true;
	}
	
	
	////////////////////////////////////////////////////////////////
	// General Methods
	////////////////////////////////////////////////////////////////
	
	protected String getCartonType() { return cartonType; }
	
	protected String getStagingLocation() { return stagingLocation; }

	protected String getMasterID() { return masterID; }
   
	
	//////////////////////////////////////////////////////////////////
	// LISTENING FOR VALUE CHANGES IN INPUT FIELDS
	//////////////////////////////////////////////////////////////////
	
	/**
	 * Listens for changes in the carton type and staging location input fields.
	 * @param evt The event being handled
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		String newDisp = evt.getNewDisplayString();
		String oldDisp = evt.getOldDisplayString();
		
		if (evt.getSource().equals(cartonTypeInput))
		{
			// Blanking a field restores the previous display value, so a value, once entered,
			// cannot be cleared.
			if (!newDisp.isEmpty())
				cartonType = newDisp;
			else
				cartonTypeInput.setValue(oldDisp);
		}
		
		else if (evt.getSource().equals((stagingLocationInput)))
		{
			if (!newDisp.isEmpty())
			{
				//Check to see if master ID is on the box
				//Call a new subr to get the staging location of the order when a master ID is found.
				if (!masterPackMode && !masterCartonType.isEmpty() && isMasterCarton(newDisp))
				{
					try
					{
						// The six arguments are: 0 carton number, 1 scanned value, 2 branch in; 3
						// staging location, 4 error message, 5 master ID out. An empty error
						// message means the scan was accepted.
						EclipseSubroutine subr = new EclipseSubroutine("PACK.MASTER.ID.VAL.ADDR", 6, true);
						subr.setParentPane(this);
						subr.setArg(0, cartonNumber);
						subr.setArg(1, newDisp);
						subr.setArg(2, branch);
						subr.call();
						String errorMsg = subr.getArg(4);
						if (errorMsg.isEmpty())
						{
							stagingLocation = subr.getArg(3);
							masterID = subr.getArg(5);
						}
						else
						{
							// On a rejected scan the field reverts, and stagingLocation and
							// masterID keep their earlier values.
							stagingLocationInput.setValue(oldDisp);
						}
					}
					catch (Exception ex)
					{
						// After a failed call, stagingLocation and masterID keep their earlier
						// values.
						LOGGER.error("Failed to complete call to subroutine PACK.MASTER.ID.VAL.ADDR.", ex);
					}
				}
				else
				{
					// A plain location clears any master ID from an earlier scan, so getMasterID()
					// only ever reports the master behind the current location.
					stagingLocation = newDisp;
					masterID = "";
				}
			}
			else
				stagingLocationInput.setValue(oldDisp);
		}
		// Once both fields hold values the prompt closes by itself, so scanning the second value
		// finishes it without pressing OK. retValue is not set here, so it stays empty unless a
		// button set it.
		if (!cartonTypeInput.getID().isEmpty() && !stagingLocationInput.getID().isEmpty())
			closeWindow();
	      
	}

	/**
	 * Checks to see if the scanned carton is a master carton.
	 * @param masterCartonID Master carton ID
	 * @return True if the carton ID is a master carton ID.
	 */
	private boolean isMasterCarton(String masterCartonID)
	{
		// A master carton ID is exactly 20 characters and starts with "0010". A 19-character value
		// with that prefix is treated as a plain location.
		if (masterCartonID.length() == 20 && masterCartonID.startsWith("0010"))
			return true;
		return false;
	}

		
	/** Instance Variables */
	protected InputField cartonTypeInput;
	protected InputField stagingLocationInput;
	protected EButton okButton;
	protected EButton cancelButton;
	protected JLabel directedLocationField;
		
	protected EDynArray packageTypes;
	
	protected String cartonNumber;
	protected String defaultLocation;
	protected String stagingLocation;
	protected String cartonType;
	protected String branch;
	protected String masterID;
	protected String masterCartonType;
	protected String retValue = "";
	
	protected boolean masterPackMode = false;
	
	protected static final String helpid = "cartonpackingstaginglocationprompt~";


			
	/** Logger for this class */
	protected static final Logger LOGGER = Logger.getLogger(CartonPackingStagingLocation.class);
	/**
	 * Identifies the cancel option returned by getReturnValue(). Valid options
	 * are OK_OPTION, CANCEL_OPTION.
	 */
	protected static final String CANCEL_OPTION = "CANCEL";

	/**
	 * Identifies the OK option returned by getReturnValue. Valid options are
	 * OK_OPTION, CANCEL_OPTION.
	 */
	protected static final String OK_OPTION = "OK";

	
}
