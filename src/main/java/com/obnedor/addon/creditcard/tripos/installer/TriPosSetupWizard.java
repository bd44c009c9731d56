/*
 * Runs a three-screen wizard that collects triPOS account and lane settings and then installs
 * triPOS. Field edits reach inputValueChanged, which checks the current screen and stores its
 * settings and a completeness flag in screensInfo, one row per step; that flag decides whether
 * Next is enabled. Back and Next move currentStep, and changeScreen shows the CardLayout card for
 * that step. Install passes screensInfo to TriPosSetupUtilities.initialize on a SwingWorker
 * thread. The installer reports back through the Observer callback, which refreshes the summary
 * text and the progress bar.
 */
package com.obnedor.addon.creditcard.tripos.installer;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.ETextPane;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Territory;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Acts as its own listener for buttons, menu items, field changes and installer notifications, so
 * every event ends up in actionPerformed, inputValueChanged or update.
 */
public class TriPosSetupWizard extends ContentPane implements ActionListener,
						InputChangeListener, Observer 
{
	private static final long serialVersionUID = 1L;
	private static final Logger	LOGGER = Logger.getLogger(TriPosSetupWizard.class.getName());
	/**
	 * Counts only the screens that have a card of their own; the progress and completed steps
	 * reuse the third card and change only its title.
	 */
	private final int NUM_STEPS = 3;
	/**
	 * Column numbers within a screensInfo row: 1 holds the card name, 2 says whether the screen's
	 * data is complete, and 3 holds the collected settings array.
	 */
	private final int SCREEN_ID_FIELD = 1;
	private final int COMPLETE_DATA_FIELD = 2;
	private final int DATA_FIELD  = 3;
	/**
	 * Shown in the read-only Market field, so the market check in setConfigurationData finds it
	 * filled.
	 */
	private final String MARKET_CODE_OPT = "Retail";
	/**
	 * Compared with the Cancel button's action command in actionPerformed; FINISH_BTN is also the
	 * label that button gets once installation ends.
	 */
	private final String CANCEL_BTN = "Cancel";
	private final String FINISH_BTN = "Finish";
	
	private JLabel titleLbl;
	private JLabel instructionLbl;
	private EButton backBtn, nextBtn, cancelBtn, installBtn;
	private JPanel wizardPanel;
	private InputField branchField;
	private InputField companyName;
	private InputField accountID;
	private InputField accountToken;
	private InputField terminalID;
	private InputField acceptorID;
	private InputField marketCode;
	private NumberInput serverListPort;
	private InputField laneId;
	private InputField device;
	private InputField comPort;
	private EclipseCheckBox testMode;
	private EclipseCheckBox emvSupported;
	private EclipseCheckBox manualEntryAllowed;
	private EclipseCheckBox cscSupported;
	private EclipseCheckBox mobilePmtsAllowed;
	private CustomizedTextPane setupSummary;
	private JProgressBar progressBar;
	private EMenu[] menus;
	private TriPosSetupUtilities installer;
	
	/**
	 * Indexed by step number (getNumStep). setConfigurationData and setLaneInformationData write
	 * rows 1 and 2, and the whole array is what initialize receives.
	 */
	private EDynArray screensInfo;
	/**
	 * One-based and equal to getNumStep of the screen on show; Back and Next change it before
	 * changeScreen runs.
	 */
	private int currentStep = 1;
	/**
	 * isTriPosRunning is true between the worker's STARTED and DONE states, and isTriPosCompleted
	 * is set at DONE; windowCloseAllowed reads both. isSuccessful is written by the background
	 * thread and read by the DONE handler.
	 */
	private boolean isTriPosCompleted = false;
	private boolean isTriPosRunning = false;
	private boolean isSuccessful = false;
	
	/**
	 * Each constant gives its step number, card name (toString), title, instruction and optional
	 * image to changeTitle. The last two steps have no card of their own and only retitle the
	 * third card during and after installation.
	 */
	public enum ConfigurationStep 
	{
		CONFIGURATION_INFORMATION 
		{
			public String toString() 
			{
				return "ConfigurationInformation" ;
			}
			@Override
			public int getNumStep() 
			{
				return 1;
			}

			@Override
			public String getDescription() 
			{
				return "Configuration Information";
			}

			@Override
			public String getMessage() 
			{
				StringBuffer msg = new StringBuffer();
				msg.append("Complete the account configuration information. ");
				msg.append("The system populates Acceptor and Account fields.");
				
				return msg.toString();
			}

			@Override
			public ImageIcon getImage() 
			{
				return null;
			}
		},
		LANE_SETTING_INFORMATION 
		{
			public String toString() 
			{
				return "LaneSettingInformation";
			}
			@Override
			public int getNumStep() 
			{
				return 2;
			}

			@Override
			public String getDescription() 
			{
				return "Default Lane Setting and Serial/USB Information";
			}

			@Override
			public String getMessage() 
			{
				return "Enter the default terminal settings.";
			}

			@Override
			public ImageIcon getImage() 
			{
				return null;				
			}
			
		},
		READY_TO_INSTALL 
		{
			public String toString() 
			{
				return "ReadyToInstall";
			}
			@Override
			public int getNumStep() 
			{
				return 3;
			}

			@Override
			public String getDescription() 
			{
				return "Ready to Install triPOS";
			}

			@Override
			public String getMessage() 
			{
				return "The wizard is ready to begin installation. Click Install to continue.";
			}

			@Override
			public ImageIcon getImage()
			{				
				return null;
			}
		},
		INSTALLATION_PROGRESS 
		{
			public String toString()
			{
				return "InstallationProgress";
			}

			@Override
			public int getNumStep() 
			{
				return 4;
			}

			@Override
			public String getDescription()
			{
				return "Installation Progress";
			}

			@Override
			public String getMessage() 
			{
				String message = "Please wait for the Installation to finish. This process may take a few minutes.";

				return message;
			}

			@Override
			public ImageIcon getImage() 
			{
			    // The only step with an image; changeTitle hands it to the summary pane, which
			    // paints it centred behind the text while installation runs.
			    return ImageLoader.getImageIcon("loader.gif"); 				
			}
		},
		INSTALLATION_COMPLETED 
		{
			public String toString() 
			{
				return "InstallationCompleted";
			}
			@Override
			public int getNumStep() 
			{
				return 5;
			}

			@Override
			public String getDescription() 
			{
				return "Installation Completed";
			}

			@Override
			public String getMessage() 
			{
				return " ";
			}

			@Override
			public ImageIcon getImage()
			{
				
				return null;
			}
		};
		
		public abstract String toString();
		public abstract int getNumStep();
		public abstract String getDescription();
		public abstract String getMessage();
		public abstract ImageIcon getImage();
	}
	
	/**
	 * Seeds rows 1 and 2 as incomplete, so Next stays off until their handlers mark them complete.
	 */
	public TriPosSetupWizard() 
	{
		screensInfo = new EDynArray();
		screensInfo.set(ConfigurationStep.CONFIGURATION_INFORMATION.getNumStep(),
						SCREEN_ID_FIELD, 
						ConfigurationStep.CONFIGURATION_INFORMATION.toString());
		screensInfo.set(ConfigurationStep.CONFIGURATION_INFORMATION.getNumStep(),
						COMPLETE_DATA_FIELD, 
						false);
		screensInfo.set(ConfigurationStep.LANE_SETTING_INFORMATION.getNumStep(), 
						ConfigurationStep.LANE_SETTING_INFORMATION.toString());
		screensInfo.set(ConfigurationStep.LANE_SETTING_INFORMATION.getNumStep(),
						COMPLETE_DATA_FIELD, 
						false);	
	}
	
	/**
	 * Panels are built in this order because createTitlePanel calls changeTitle, which uses
	 * setupSummary made in createProgressInstallationPanel, and the lane panel shows terminalID,
	 * which the configuration panel creates. The button panel comes last and reads currentStep,
	 * which is still 1 at that point.
	 */
	@Override
	public void initContent() 
	{
		setTitle("triPos Setup");
		setLayout(new BorderLayout());
		
		wizardPanel = new JPanel();
		wizardPanel.setLayout(new CardLayout());
		wizardPanel.add(createConfigInformationPanel(), ConfigurationStep.CONFIGURATION_INFORMATION.toString());
		wizardPanel.add(createLaneInformationPanel(), ConfigurationStep.LANE_SETTING_INFORMATION.toString());
		wizardPanel.add(createProgressInstallationPanel(), ConfigurationStep.READY_TO_INSTALL.toString());
		
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BorderLayout());
		infoPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		infoPanel.add(createTitlePanel(ConfigurationStep.CONFIGURATION_INFORMATION.getNumStep()), BorderLayout.NORTH);
		infoPanel.add(wizardPanel, BorderLayout.CENTER);
		add(infoPanel, BorderLayout.CENTER);
		
		add(createButtonPanel(), BorderLayout.SOUTH);		
	}
	
	/**
	 * Updates the title, the instruction and the summary pane's background image for a step. A
	 * step without an image clears the previous one, which is how the loading image goes away at
	 * completion.
	 */
	private void changeTitle(ConfigurationStep step)
	{
		String captionTxt = "<html><b><p style=\"font-size:1.2em\">" + step.getDescription() + "</p></html>";
		titleLbl.setText(captionTxt);
		titleLbl.repaint();
		titleLbl.validate();
		
		instructionLbl.setText(step.getMessage());
		instructionLbl.repaint();
		instructionLbl.validate();
		
		Image image = step.getImage() != null ? step.getImage().getImage() : null;
		setupSummary.setImage(image);
		setupSummary.repaint();
		setupSummary.validate();		
	}
	
	/**
	 * Creates the title and instruction labels, fills them for the first step, and then lays them
	 * out with the triPOS icon on the right.
	 */
	private Container createTitlePanel(int step)
	{
		JPanel panel = new JPanel();
		JPanel pTitle = new JPanel();
		
		titleLbl = new JLabel();
		instructionLbl = new JLabel();
		
		ImageIcon triposIcon = ImageLoader.getImageIcon("tripos-icon.png");
		// Must follow the label creation above, because changeTitle writes to both labels.
		changeTitle(ConfigurationStep.CONFIGURATION_INFORMATION);		
		
		pTitle.setLayout(new FlowLayout(FlowLayout.LEFT));
		pTitle.add(titleLbl);
		pTitle.setBackground(Color.WHITE);
		
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(""));
		panel.setBackground(Color.WHITE);
		panel.add(pTitle, BorderLayout.CENTER);
		panel.add(new JLabel(triposIcon), BorderLayout.EAST);
		panel.add(instructionLbl, BorderLayout.SOUTH);

		return panel;
	}
	
	/**
	 * Builds the step 1 form. Account ID, Account Token, Terminal ID and Acceptor ID are read-only
	 * and are filled from the branch lookup in inputValueChanged. Only the editable fields and
	 * Market are listened to.
	 */
	private Container createConfigInformationPanel()
	{
		companyName = new InputField("accountID", null, -1, true);
		branchField = new BranchInputField("branch_field", 30, false, true, false);
		accountID = new InputField("accountID", null, -1, true);
		accountToken = new InputField("accountToken", null, -1, true);
		terminalID = new InputField("terminalID", null, -1, true);
		acceptorID = new InputField("acceptorID", null, -1, true);
		marketCode = new InputField("marketCode", null, -1, true);		
		serverListPort = new NumberInput("serverListenerPort");
		testMode = new EclipseCheckBox("testMode", "Check this box for Test/Certification mode, uncheck for Production mode.");		
		
		String desc = "Check this box to enable EMV cards. EMV cards are also known as ";
		desc += "Chip Cards, Smart or IC cards.";
		emvSupported = new EclipseCheckBox("emvSupported",desc);
		
		accountID.setEditable(false);
		accountToken.setEditable(false);
		terminalID.setEditable(false);
		acceptorID.setEditable(false);
		marketCode.setEditable(false);
		
		companyName.addInputChangeListener(this);
		branchField.addInputChangeListener(this);
		serverListPort.addInputChangeListener(this);
		marketCode.addInputChangeListener(this);
		testMode.addInputChangeListener(this);
		emvSupported.addInputChangeListener(this);
		
		marketCode.setDisplayString(MARKET_CODE_OPT);
		// Seeds the port with one that the utilities report as free, so the required port value is
		// filled from the start.
		int portAvailable = TriPosSetupUtilities.getServerPortAvailable();
		serverListPort.setValue(String.valueOf(portAvailable));		
		serverListPort.setPreferredWidth(5);
		serverListPort.setHorizontalAlignment(SwingConstants.LEFT);	
		
		InputPanel inputPanel = new InputPanel();		
		inputPanel.add("Company Name: ", companyName);
		inputPanel.add("Branch:", branchField);
		inputPanel.add("Acceptor ID (Merchant ID):", acceptorID);
		inputPanel.add("Account ID:", accountID);
		inputPanel.add("Account Token:", accountToken);
		inputPanel.add("Market:", marketCode);
		inputPanel.add("Server Listener Port:", serverListPort ); 
		inputPanel.add("Test Mode:", testMode);
		inputPanel.add("EMV Supported:", emvSupported);
		
		inputPanel.setBorder(BorderFactory.createTitledBorder(""));
		
		return inputPanel;
	}
	
	/**
	 * Builds the step 2 form. The first port whose text lacks "in use" becomes the default. If
	 * every port is in use or none are listed, comPort starts blank and the step stays incomplete
	 * until the user picks a port.
	 */
	private Container createLaneInformationPanel()
	{
		EDynArray ports = TriPosSetupUtilities.getPortsAvailable();
		EDynArray devices = TriPosSetupUtilities.getDevicesAvailable();
		String portAvailable = "";
		// dcount(1) is the number of values in attribute 1 of the port list; the scan stops at the
		// first free one.
		for (int c = 1; c <= ports.dcount(1); c++)
		{
			if(!ports.get(1, c).toString().contains("in use"))
			{
				portAvailable = ports.get(1, c).toString();
				break;
			}				
		}
		         
		laneId = new InputField("laneId", null, -1, true);
        // The device and port lists become the fields' DataValidation choices.
        device = new InputField("device", new DataValidation(devices), 20, true);
        comPort = new InputField("comPort", new DataValidation(ports), 14, true);        
        manualEntryAllowed = new EclipseCheckBox("manualEntry");
        cscSupported = new EclipseCheckBox("cscSupported");
        mobilePmtsAllowed = new EclipseCheckBox("mobilePmtsAllowed");
        
        // Defaults are lane 1, manual entry and CSC on, and contactless off; this matches the rule
        // in inputValueChanged that CSC follows manual entry.
        laneId.setValue("1");
        manualEntryAllowed.setSelected(true);
        cscSupported.setSelected(true);
        mobilePmtsAllowed.setSelected(false);
        
        manualEntryAllowed.setToolTipText("Set to true to allow manual entry of card account numbers on the PIN pad.");
        cscSupported.setToolTipText("Set to true to prompt cardholder to enter card security code for keyed card entry.");
        mobilePmtsAllowed.setToolTipText("Set to true to allow MSD contactless entry.");

        
        laneId.addInputChangeListener(this);
        device.addInputChangeListener(this);
        comPort.addInputChangeListener(this);
        manualEntryAllowed.addInputChangeListener(this);
        cscSupported.addInputChangeListener(this);
        mobilePmtsAllowed.addInputChangeListener(this);
        
        device.setDisplayString(TriPosSetupUtilities.Device.INGENICO_iS250.toString());
        comPort.setDisplayString(portAvailable);
        
        InputPanel inputPanel = new InputPanel();
        // terminalID is created by the configuration panel but shown only here;
        // setLaneInformationData copies its value into the lane settings.
        inputPanel.add("Terminal ID: ", terminalID);
        inputPanel.add("Lane:", laneId);
		inputPanel.add("Contactless Payments Allowed:", mobilePmtsAllowed);
		inputPanel.add("Manual Entry Allowed:", manualEntryAllowed);
		inputPanel.add("Require CVV for Manual Card Entry:", cscSupported);
		inputPanel.add("Device:", device);
		inputPanel.add("Com Port Number:", comPort);   
		inputPanel.add(new JLabel("Note: If a COM port number in the drop-down list is marked as 'in use', it means that the port is currently being used."));
		inputPanel.setBorder(BorderFactory.createTitledBorder(""));

		return inputPanel;
	}
	
	/**
	 * The summary pane is transparent and takes the panel background, so the image
	 * CustomizedTextPane paints stays visible. HONOR_DISPLAY_PROPERTIES makes the HTML use the
	 * label font set below. The progress bar stays hidden until the worker starts.
	 */
	private Container createProgressInstallationPanel()
	{
		setupSummary = new CustomizedTextPane();
		setupSummary.setComponentPopupMenu(Tools.buildCutCopyPasteContextMenu());
		
		setupSummary.setBackground(getBackground());
		setupSummary.setOpaque(false);
		setupSummary.setContentType("text/html");
		setupSummary.setEditable(false);
		setupSummary.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		setupSummary.setFont(UIManager.getFont("Label.font"));
		Dimension size = new Dimension(80, 60);
		setupSummary.setPreferredSize(size);
		setupSummary.setMinimumSize(size);
		
		JTextComponent summaryLabel = setupSummary;
		JPanel summaryPanel = new JPanel(new BorderLayout());
		summaryPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Setup Summary"),
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setVisible(false);
		JScrollPane sp = new JScrollPane(summaryLabel);
		sp.setViewportBorder(null);
		sp.setBackground(getBackground());
		summaryPanel.add(sp, BorderLayout.CENTER);
		summaryPanel.add(progressBar, BorderLayout.SOUTH);

		return summaryPanel;
	}
	
	/**
	 * Action commands are set apart from the labels, so the cancel branch of actionPerformed
	 * compares commands rather than button text.
	 */
	private Container createButtonPanel() 
	{
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		String helpid = "tripossetupwizard~";

		backBtn = new EButton(helpid + "backbutton", "< Back");
		nextBtn = new EButton(helpid + "nextbutton", "Next >");
		installBtn = new EButton(helpid + "finishbutton", "Install");
		cancelBtn = new EButton(helpid + "cancelbutton", "Cancel");

		backBtn.setActionCommand("Back");
		nextBtn.setActionCommand("Next");
		installBtn.setActionCommand("Install");
		cancelBtn.setActionCommand("Cancel");

		backBtn.setMnemonic('B');
		nextBtn.setMnemonic('N');
		installBtn.setMnemonic('F');
		cancelBtn.setMnemonic('C');

		backBtn.addActionListener(this);
		nextBtn.addActionListener(this);
		installBtn.addActionListener(this);
		cancelBtn.addActionListener(this);

		buttonPanel.add(backBtn, this);
		buttonPanel.add(nextBtn, this);
		buttonPanel.add(installBtn, this);
		buttonPanel.add(cancelBtn, this);

		// The buttons now exist and currentStep is still 1, so only Cancel ends up enabled.
		setEnabledButtons();

		return buttonPanel;
	}
	
	/**
	 * Sets the buttons for currentStep: at step 1 only Cancel; between 1 and NUM_STEPS, Back, Next
	 * and Cancel; at NUM_STEPS, Install and Cancel. Any other value changes nothing.
	 */
	private void setEnabledButtons()
	{
		if(currentStep == 1)
		{
			backBtn.setEnabled(false);
			nextBtn.setEnabled(false);
			cancelBtn.setEnabled(true);
			installBtn.setEnabled(false);
			return;
		}
		
		if(currentStep > 1 && currentStep < NUM_STEPS)
		{
			backBtn.setEnabled(true);
			nextBtn.setEnabled(true);
			cancelBtn.setEnabled(true);
			installBtn.setEnabled(false);
			return;
		}
		
		if(currentStep == NUM_STEPS)
		{
			backBtn.setEnabled(false);
			nextBtn.setEnabled(false);
			cancelBtn.setEnabled(true);
			installBtn.setEnabled(true);
			return;
		}
	}
	
	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	/**
	 * The Exit item is handled by the last branch of actionPerformed through its "Exit" command,
	 * because its source is not one of the buttons.
	 */
	@Override
	public Component[] getExternalMenus()
	{
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Exit", 120, 0, this);

		return menus;
	}
	
	/**
	 * Refuses to open off Windows, or when neither of the two add-on ids is enabled, and shows an
	 * error in either case.
	 */
	@Override
	public boolean shouldShowPane(ContentPane parent) 
	{		
		if(!TriPosSetupUtilities.isWinOperatingSystem())
		{
			String message = "You must be running on a Windows machine for triPOS to install the required ";
			message += "driver and software.\n Contact Eclipse Support for more assistance.";
			EclipseOptionPane.showErrorMessage("no_win_os", parent, message, "triPOS Setup");
			return false;
		}
		else if((AddOnProducts.isAddOnEnabled(9) ||
		 		 AddOnProducts.isAddOnEnabled(86)) == false)		
		{
			String message = "Element Credit Card Companion not authorized.";
			EclipseOptionPane.showErrorMessage("no_addon", parent, message, "triPOS Setup");
			return false;
		}

		return true;
	}
	
	/**
	 * Closes at once with closeWindow(false) for a user without admin rights, or when triPOS is
	 * already installed.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt) 
	{
		if(TriPosSetupUtilities.isSystemAdminUser())
		{
			if (TriPosSetupUtilities.isTriPOSInstalled())
			{
				String msg = "triPOS is already installed.";
				EclipseOptionPane.showWarningMessage("triPos_installed", this, msg);
				closeWindow(false);
			}
		}
		else
		{
			StringBuffer msg = new StringBuffer("You do not have sufficient privileges to complete this installation.");
			msg.append("\nLog on as an administrator or run Solar as administrator and then ");
			msg.append("\nretry this installation.");
			EclipseOptionPane.showWarningMessage("no_admin_privileges", this, msg.toString());
			closeWindow(false);
		}
	}

	/**
	 * While installation runs, closing is always refused. Otherwise the user must confirm, and the
	 * wording depends on whether installation has finished.
	 */
	@Override
	public boolean windowCloseAllowed() 
	{
		String msg = "";
		int opt;
		
		if(!isTriPosCompleted)
		{
			if(isTriPosRunning)
			{
				msg = "You cannot close the setup window during installation.";
				EclipseOptionPane.showWarningMessage("", this, msg, "triPOS Installer");			
				return false;
			}
			else
			{
				msg = "Are you sure you want to cancel triPOS Installation?";
				opt = EclipseOptionPane.showConfirmDialog("", this, msg, "triPOS Setup", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				if(opt != EclipseOptionPane.YES_OPTION) return false;	
			}			
		}
		else
		{
			msg = "Are you sure you want to close setup window?";
			opt = EclipseOptionPane.showConfirmDialog("", this, msg, "triPOS Setup", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if(opt != EclipseOptionPane.YES_OPTION) return false;	
		}

		return true;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource().equals(backBtn)) 
		{
			// Going back from 2 to 1 disables Back. Next follows the stored flag of the screen
			// returned to, so data already completed need not be entered again.
			if(--currentStep == 1) backBtn.setEnabled(false);
			nextBtn.setEnabled(screensInfo.get(currentStep, COMPLETE_DATA_FIELD).toBoolean());
			changeScreen();
		}
		else if(e.getSource().equals(nextBtn)) 
		{
			// Example: on step 1 with complete data, Next makes currentStep 2, enables Back and
			// sets Next from row 2's flag, which is true only once the COM port is valid. From
			// step 2, changeScreen then sets the step 3 buttons itself.
			if(++currentStep > 1)
			{
				backBtn.setEnabled(true);
				nextBtn.setEnabled(screensInfo.get(currentStep, COMPLETE_DATA_FIELD).toBoolean());
			}			
			changeScreen();
		}
		else if(e.getSource().equals(cancelBtn))
		{
			// The command picks the closeWindow argument: true while the button still says Cancel,
			// false once it has become Finish. matches takes a regex, but these words hold no
			// special characters.
			if (e.getActionCommand().matches(CANCEL_BTN))
			{
				closeWindow(true);
			}				
			else if (e.getActionCommand().matches(FINISH_BTN))
				closeWindow(false);			
		}
		else if (e.getSource().equals(installBtn)) 
		{
			// The installer runs off the event thread, so the window keeps repainting while update
			// pushes output and progress to it.
			SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() 
			{			
				@Override
				protected Void doInBackground() throws Exception 
				{				
					installer = new TriPosSetupUtilities();
					installer.addObserver(TriPosSetupWizard.this);					
					// An exception thrown here is kept inside the worker and never read, so
					// isSuccessful stays false and the DONE handler reports failure.
					isSuccessful = installer.initialize(screensInfo);
					return null;
				}
			};
			
			worker.execute();
			// SwingWorker delivers state changes on the event thread after this handler returns,
			// so a listener added right after execute() still receives STARTED.
			worker.addPropertyChangeListener(new PropertyChangeListener() 
			{
				@Override
				public void propertyChange(PropertyChangeEvent event) 
				{					
					switch (event.getPropertyName()) 
					{
						case "state": 
							switch ((SwingWorker.StateValue) event.getNewValue()) 
							{
								case DONE : 
									// Re-enables the button as Finish and sets both flags, so
									// closing now asks only for confirmation.
									cancelBtn.setEnabled(true);
									cancelBtn.setText(FINISH_BTN);
									
									changeTitle(ConfigurationStep.INSTALLATION_COMPLETED);
									String msg = isSuccessful ? "TriPos Installation Completed." : "TriPos Installation Failed.";
									EclipseOptionPane.showMessageDialog("", TriPosSetupWizard.this, msg, "TriPos Setup");							
									progressBar.setVisible(false);
									isTriPosCompleted = true;
									isTriPosRunning = false;
									break;
									
								case STARTED:
									// Shows the loading image, locks every button and marks the
									// install as running, which makes windowCloseAllowed refuse.
									changeTitle(ConfigurationStep.INSTALLATION_PROGRESS);
									backBtn.setEnabled(false);
									nextBtn.setEnabled(false);
									installBtn.setEnabled(false);
									cancelBtn.setEnabled(false);
									progressBar.setVisible(true);
									isTriPosRunning = true;
									break;
									
								default:
									break;
							}
							break;
	
						default:
							break;
					}
				}
			});
		}
		else if (e.getActionCommand().equals("Exit")) 
		{
			closeWindow(true);
		}
	}	
	
	/**
	 * Maps currentStep to its enum constant, retitles, and shows the card named after that step.
	 * Install is disabled first and enabled again only at step 3.
	 */
	private void changeScreen()
	{		
		installBtn.setEnabled(false);
		ConfigurationStep step = null;
		int curStep = currentStep;
		
		switch (curStep) 
		{
			case 1:	step = ConfigurationStep.CONFIGURATION_INFORMATION; 	
					break;
					
			case 2: step = ConfigurationStep.LANE_SETTING_INFORMATION;
					break;
					
			case 3: step = ConfigurationStep.READY_TO_INSTALL; 
					backBtn.setEnabled(true);
					nextBtn.setEnabled(false);
					installBtn.setEnabled(true);
					break;	
					
			default: break;
		}		
		
		changeTitle(step);
		CardLayout cl = (CardLayout) wizardPanel.getLayout();
		cl.show(wizardPanel, step.toString());		
	}

	/**
	 * Routes field changes. A branch change reloads the Element account data and re-checks both
	 * screens; step 1 fields re-check the configuration; the server port is checked for
	 * availability; lane fields re-check the lane screen.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) 
	{
		Object src = evt.getSource();

		if(src.equals(branchField))
		{
			EDynArray addl_data = loadBranchInformation();
			
			if(addl_data != null)
			{
				accountID.setValue(addl_data.get(1, 1));
				accountToken.setValue(addl_data.get(1, 2));
				terminalID.setValue(addl_data.get(1, 3));
				acceptorID.setValue(addl_data.get(1, 4));
			}
			else // No Element information
			{
				accountID.setValue("");
				accountToken.setValue("");
				terminalID.setValue("");
				acceptorID.setValue("");
			}
			
			// The lane screen is re-checked too, because the branch fills terminalID, which goes
			// into the lane settings, just as acceptorID is required by the configuration check.
			setLaneInformationData(!comPort.getDisplayString().trim().isEmpty() &&
								   !comPort.getDisplayString().contains("in use"));
			setConfigurationData();
		}
		else if(src.equals(companyName) || src.equals(marketCode) || 
				src.equals(testMode)	|| src.equals(emvSupported))
			setConfigurationData();
		else if(src.equals(serverListPort))
		{
			String serverPort = serverListPort.getDisplayString().trim();
			// A blank or unavailable port brings a warning and is replaced with a free one.
			if(!serverPort.isEmpty() && TriPosSetupUtilities.isServerPortAvailable(Integer.valueOf(serverPort)))
				setConfigurationData();
			else
			{
				String msg = "Server Port is not available.";
				EclipseOptionPane.showWarningMessage("", this, msg, "Configuration Information");
				int portAvailable = TriPosSetupUtilities.getServerPortAvailable();
				serverListPort.setValue(String.valueOf(portAvailable));
			}
		}
		else if(src.equals(comPort) ||  src.equals(device) || 
				src.equals(laneId) || src.equals(manualEntryAllowed) || src.equals(cscSupported) ||
				src.equals(mobilePmtsAllowed))
		{
			if(src.equals(manualEntryAllowed))
			{
				// CSC follows manual entry: when manual entry is off, CSC is cleared and disabled;
				// when it is on, CSC is checked and editable.
				cscSupported.setSelected(manualEntryAllowed.isSelected());
				cscSupported.setEnabled(manualEntryAllowed.isSelected());
			}

			// The lane screen is complete only when comPort is non-blank and not marked "in use";
			// the other lane fields have defaults.
			setLaneInformationData(!comPort.getDisplayString().trim().isEmpty() && 
								   !comPort.getDisplayString().contains("in use"));
		}		
	}
	
	/**
	 * Reads the branch record, finds the first processor entry equal to "ELEMENT", and returns
	 * that entry's additional data, whose values 1 to 4 become account ID, token, terminal ID and
	 * acceptor ID. Returns null when the call fails or no ELEMENT entry exists, and an empty array
	 * when the entry has no additional data.
	 */
	private EDynArray loadBranchInformation()
	{
		EDynArray terr = new EDynArray();
		boolean error = false;

		try
		{
			// Three arguments: argument 0 carries the branch in, and argument 1 brings the branch
			// record back.
			EclipseSubroutine subr = new EclipseSubroutine("BRANCH.MAINT.GET.DATA", 3);
			subr.setArg(0, branchField.getDisplayString());
			subr.call();
			terr.setValue(subr.getArg(1));
		} 
		catch(Exception e)
		{
			String msg = "Error encountered while calling BRANCH.MAINT.GET.DATA.";
			// The failure is logged with any text the user adds in the dialog; the error flag then
			// skips parsing and null is returned.
			String addlInfo = ErrorLogDialog.showDialog(this, msg, "", e);
			LOGGER.error(msg, e, addlInfo);			
			error = true;
		}

		if(!error)
		{
			Territory branch = new Territory(branchField.getDisplayString(), terr);
			EDynArray elementData = new EDynArray();

			// Get Information of ELEMENT Processor
			int tot_ct = Tools.dcount(branch.getField(Territory.PROCESSOR), (char) 253);
			int pos = 0;

			for (int i = 1; i <= tot_ct; i++)
			{
				// Skips blank entries and any not exactly "ELEMENT", since matches compares the
				// whole string.
				if(Tools.trim(branch.getField(FieldKey.getFieldKey(6, i))).equals("") ||
				   !branch.getField(FieldKey.getFieldKey(6, i)).toString().matches("ELEMENT"))
					continue;

				// elementData serves only to detect a match; pos records which entry's field 10 to
				// read.
				elementData.set(1, 1, branch.getField(FieldKey.getFieldKey(6, i)));
				elementData.set(1, 2, branch.getField(FieldKey.getFieldKey(7, i)));
				elementData.set(1, 3, branch.getField(FieldKey.getFieldKey(8, i)));
				elementData.set(1, 4, branch.getField(FieldKey.getFieldKey(9, i)));
				pos = i;

				break;
			}

			if(elementData.toString().isEmpty())
			{
				String msg = "No Element Processor is available for the selected branch.\nUse Branch ";
				msg += "Maintenance>Credit Card Setup to assign the Additional Credit Card Information.";
				EclipseOptionPane.showWarningMessage("noElementWarning", this, msg, "Configuration Information");
				return null;
			}
			
			// Additional processor information for the ELEMENT entry
			FieldKey addl_field = FieldKey.getFieldKey(10, pos);
			// The matching entry's additional data goes through raise(1) before use. When it is
			// empty, a warning is shown but the array is still returned, so the caller fills the
			// fields with blanks.
			EDynArray addl_data = new EDynArray(branch.getField(addl_field)).raise(1);
			if(addl_data.toString().isEmpty()) 
			{
				String msg = "There is no additional information for Element Processor this branch.";
				EclipseOptionPane.showWarningMessage("noAddInfoWarning", this, msg, "Configuration Information");
			}				
			
			return addl_data;
		}
		
		return null;
	}
	
	/**
	 * Needs company, acceptor, port and market to be non-blank. If any is blank, row 1 is marked
	 * incomplete, its data is cleared, Next is disabled and focus moves to Branch, since the
	 * acceptor comes from the branch. Otherwise it builds the settings and marks row 1 complete.
	 */
	private void setConfigurationData()
	{
		String company = companyName.getDisplayString().trim();
		String acceptor = acceptorID.getDisplayString().trim();
		String market = marketCode.getDisplayString().trim();
		String serverPort = serverListPort.getDisplayString().trim();
		
		if(company.isEmpty() || acceptor.isEmpty() || 
		   serverPort.isEmpty() || market.isEmpty())
		{
			screensInfo.set(ConfigurationStep.CONFIGURATION_INFORMATION.getNumStep(),
					COMPLETE_DATA_FIELD, //Second field indicates if the Next Button is enabled or not
					false);
			screensInfo.set(ConfigurationStep.CONFIGURATION_INFORMATION.getNumStep(),
					DATA_FIELD,
					"");
			nextBtn.setEnabled(false);			
			branchField.requestFocus();	
			return;
		}
		
		// Keyed by TriPosSetupUtilities constants, so the positions line up with what initialize
		// reads from row 1.
		EDynArray data = new EDynArray();
		
		data.set(TriPosSetupUtilities.COMPANY_NAME, company);
		data.set(TriPosSetupUtilities.BRANCH, branchField.getDisplayString().trim());
		data.set(TriPosSetupUtilities.ACCEPTOR_ID, acceptor);
		data.set(TriPosSetupUtilities.ACCOUNT_ID,accountID.getDisplayString());
		data.set(TriPosSetupUtilities.ACCOUNT_TOKEN,accountToken.getDisplayString());
		data.set(TriPosSetupUtilities.TERMINAL_ID, terminalID.getDisplayString());
		data.set(TriPosSetupUtilities.MARKET_CODE, marketCode.getDisplayString().trim());
		data.set(TriPosSetupUtilities.SERVER_PORT, serverPort);
		data.set(TriPosSetupUtilities.TEST_MODE, testMode.isSelected());
		data.set(TriPosSetupUtilities.EMV_SUPPORTED, emvSupported.isSelected());
		
		screensInfo.set(ConfigurationStep.CONFIGURATION_INFORMATION.getNumStep(),
						COMPLETE_DATA_FIELD, 
						true);
		screensInfo.set(ConfigurationStep.CONFIGURATION_INFORMATION.getNumStep(),
						DATA_FIELD,
						data);
		nextBtn.setEnabled(true);	
	}
	
	/**
	 * enableNxt sets both Next and row 2's flag. Example: comPort "COM3" with a blank lane gives
	 * true and stores lane "1" with the current check boxes; a blank comPort clears row 2.
	 */
	private void setLaneInformationData(boolean enableNxt)
	{
		nextBtn.setEnabled(enableNxt);
		
		if(enableNxt)
		{
			EDynArray data = new EDynArray();
			// The terminal ID sits at position 1 of the lane settings.
			data.set(1, terminalID.getDisplayString());
			data.set(TriPosSetupUtilities.LANE_ID, laneId.getDisplayString().trim().isEmpty() ? "1" :
						laneId.getDisplayString().trim());
			data.set(TriPosSetupUtilities.MANUAL_ENTRY,manualEntryAllowed.isSelected());
			data.set(TriPosSetupUtilities.DEVICE, device.getDisplayString().trim());
			data.set(TriPosSetupUtilities.COM_PORT_NUMBER, comPort.getDisplayString().trim());
			data.set(TriPosSetupUtilities.CSC_SUPPORTED, cscSupported.isSelected());
			data.set(TriPosSetupUtilities.CONTACT_LESS_MSD_ENTRY, mobilePmtsAllowed.isSelected());
			
			screensInfo.set(ConfigurationStep.LANE_SETTING_INFORMATION.getNumStep(),
					COMPLETE_DATA_FIELD, 
					true);
			screensInfo.set(ConfigurationStep.LANE_SETTING_INFORMATION.getNumStep(),
							DATA_FIELD,
							data);
		}
		else
		{
			screensInfo.set(ConfigurationStep.LANE_SETTING_INFORMATION.getNumStep(),
							COMPLETE_DATA_FIELD, 
							false);
			screensInfo.set(ConfigurationStep.LANE_SETTING_INFORMATION.getNumStep(),
							DATA_FIELD,
							"");			
		}	
	}
	
	/**
	 * Ignores notifications from any other Observable. Each notification rewrites the whole
	 * summary from the installer's full output, turning newlines into <br> and tabs into four
	 * non-breaking spaces, and sets the bar to getProgress.
	 */
	@Override
	public void update(Observable installer, Object value) 
	{
		if(installer == this.installer) 
		{
			setupSummary.setText("<html>" + 
								 this.installer.getOutput().replace("\n", "<br>").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;") + 
								 "</html>");
			progressBar.setValue(this.installer.getProgress());
		}
	}
	
	/**
	 * A text pane that draws an optional image centred under its text. super.paintComponent runs
	 * after the image so the text lands on top, and being non-opaque the pane does not paint over
	 * the image. Example: a 400x300 pane with a 32x32 image draws it at (184, 134).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static class CustomizedTextPane extends ETextPane 
	{
		Image waitImage;

		private CustomizedTextPane() 
		{
			setOpaque(false);
			waitImage = null;
		}

		public void setImage(Image image) 
		{
			waitImage = image;
		}

		@Override
		public void paintComponent(Graphics g) 
		{
			if(waitImage != null) 
			{
				int x = (getWidth()  - waitImage.getWidth(null)) / 2;
				int y = (getHeight() - waitImage.getHeight(null)) / 2;
				g.drawImage(waitImage, x, y, this);
			}
			super.paintComponent(g);
		}
	}
}
