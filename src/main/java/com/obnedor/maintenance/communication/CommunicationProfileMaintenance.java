/*
 * Edits communication profiles stored as COMM.PROFILE records: positional records whose position
 * 15 holds the type (FTP, SFTP or FTPS) and whose other positions hold connection settings. The
 * window starts in ID-only mode. Entering an ID fires inputValueChanged, which calls loadData to
 * read the record and hand it to display. The New command instead asks for an unused ID. display
 * fills the card for the record's type from profileRecord, and getProfileRecordFromScreen does the
 * reverse, building a record from that card for saveProfile and testProfile. Edits set the shared
 * changed flag, which windowCloseAllowed checks to offer a save before the window closes, another
 * profile loads or a new one starts.
 */
package com.obnedor.maintenance.communication;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * CommunicationProfileMaintenance provides the UI for maintaining FTP, SFTP
 * and FTPS profiles.
 * <p>
 * The panel consists of 4 primary sections:
 * <ul>
 * <li>Identifier Panel including Profile ID and Profile Type
 * <li>Card Panel for the FTP, SFTP or FTPS specific settings
 * <li>Buttons for testing the connection
 * <li>Menu for saving, creating, deleting and viewing Change Log
 * 
 */
public class CommunicationProfileMaintenance extends ContentPane implements InputChangeListener, KeyListener
{

	private static final long	serialVersionUID	= -7945557218432083296L;
	public final static Logger LOGGER = Logger.getLogger( CommunicationProfileMaintenance.class );

	// ID Fields
	private InputField profileId;
	/**
	 * Its value picks both the visible card and the set of record positions that are read and
	 * written.
	 */
	private InputField profileType;
	/**
	 * Limits the type field to the values of the list built in initContent; display and
	 * getProfileRecordFromScreen branch only on "FTP", "SFTP" and "FTPS".
	 */
	private DataValidation profileTypeValidation; 

	// Type-specific cards
	private JPanel ftpCardsPanel;
	
	// FTP Fields
	private InputField ftpAddress;
	private NumberInput ftpPort;
	private InputField ftpDirectory;
	private EclipseCheckBox ftpPassive;
	private InputField ftpFileName;
	private InputField ftpUser;
	private EPasswordField ftpPassword;
	private NumberInput ftpTimeout;
	
	// SFTP Fields
	private InputField sftpAddress;
	private NumberInput sftpPort;
	private InputField sftpDirectory;
	private InputField sftpFileName;
	private InputField sftpUser;
	private EPasswordField sftpPassword;
	private InputField sftpPrivateKey;
    private InputField sftpPublicKey;
	private EPasswordField sftpPassphrase;
	private NumberInput sftpTimeout;
	
	//FTPS Fields
	private InputField  ftpsAddress;
    private NumberInput ftpsPort;
    private InputField  ftpsDirectory;
    private EclipseCheckBox  ftpsPassive;
    private InputField  ftpsFileName;
    private InputField  ftpsUser;
    private EPasswordField ftpsPassword;
    private InputField  ftpsCaPath;
    private InputField  ftpsClientKeyPath;
    private InputField  ftpsClientCertPath;
    private EPasswordField ftpsClientKeyPassPhrase;
    private NumberInput ftpsTimeout;

	// Data Fields
	private EDynArray profileRecord;

	/**
	 * Set by any card edit and by New, cleared only after a successful save; windowCloseAllowed
	 * uses it to decide whether to offer a save.
	 */
	private boolean changed;

	// ID of the profile whose data is on screen; saves are written under this ID.
	private String loadedId = "";

	/**
	 * Builds every field of all three cards before the cards are added, because each create*Card
	 * method lays out and registers listeners on fields that must already exist.
	 */
	public void initContent()
	{
		// Create the component.
		profileId = new InputField("profileId", new Validation("S:VERF.FTP.PROFILE", "MCU"), 35, false);
		profileId.setAsInitialIDField(true);
		profileTypeValidation = new DataValidation(new EDynArray("FTP\u00fdSFTP\u00fdFTPS"));
		profileType = new InputField("profileType", profileTypeValidation, 20, false);

		// Initialise cards component
		ftpCardsPanel = new JPanel(new CardLayout());

		// FTP type
		ftpAddress = new InputField("ftpAddress", null, 50, false);
		// Port fields take no negatives and have a maximum of 65535, so accepted ports fall in 0
		// to 65535.
		ftpPort = new NumberInput("ftpPort",5);
		ftpPort.setNegativesAllowed(false);
		ftpPort.setMaximumRange(65535);
		ftpDirectory = new InputField("ftpDirectory", null, 50, true);
		ftpPassive= new EclipseCheckBox("ftpPassive");
		ftpFileName = new InputField("ftpFileName", null, 50, true);
		ftpUser = new InputField("ftpUser", null, 50, true);
		ftpPassword = new EPasswordField("ftpPassword",50);
	    // Only the upper limit of 3600 seconds is set here; the lower limit of 120 is enforced in
	    // inputValueChanged.
	    ftpTimeout = new NumberInput("ftpTimeout",0);
	    ftpTimeout.setNegativesAllowed(false);
	    ftpTimeout.setMaximumRange(3600);
	    ftpTimeout.setEditable(true);
		// The card name must equal the type string, because display passes the type straight to
		// CardLayout.show.
		ftpCardsPanel.add(createFtpCard(), "FTP");

		// Initialise SFTP cards
		sftpAddress = new InputField("sftpAddress", null, 50, false);
		sftpPort = new NumberInput("sftpPort" ,5);
		sftpPort.setNegativesAllowed(false);
		sftpPort.setMaximumRange(65535);
		sftpDirectory = new InputField("sftpDirectory", null, 50, true);
		sftpFileName = new InputField("sftpFileName", null, 50, true);
		sftpUser = new InputField("sftpUser", null, 50, true);
		sftpPassword = new EPasswordField("sftpPassword", 50);
		sftpTimeout = new NumberInput("sftpTimeout",0);
		sftpTimeout.setNegativesAllowed(false);
		sftpTimeout.setMaximumRange(3600);
		sftpTimeout.setEditable(true);
		
		sftpPrivateKey = new InputField("sftpPrivateKey", null, 50, true);
		sftpPublicKey = new InputField("sftpPublicKey", null, 50, true);
		
		sftpPassphrase = new EPasswordField("sftpPassPhrase", 50);
		ftpCardsPanel.add(createSftpCard(), "SFTP");

		//Initialize FTPS cards
		
		ftpsAddress = new InputField("ftpsAddress", null, 50, false);
		ftpsPort = new NumberInput("ftpsPort", 5);
		ftpsPort.setNegativesAllowed(false);
		ftpsPort.setMaximumRange(65535);
		// Five characters is enough for the largest port, 65535.
		ftpsPort.setMaximumCharacters(5);
		ftpsDirectory = new InputField("ftpsDirectory", null, 50, true);
		ftpsPassive = new EclipseCheckBox("ftpsPassive");
		ftpsFileName = new InputField("ftpsFileName", null, 50, true);
		ftpsUser = new InputField("ftpsUser", null, 50, true);
		ftpsPassword = new EPasswordField("ftpsPassword",50);
		ftpsTimeout = new NumberInput("ftpsTimeout",0);
		ftpsTimeout.setNegativesAllowed(false);
		ftpsTimeout.setMaximumRange(3600);
		ftpTimeout.setEditable(true);
		ftpsCaPath = new InputField("ftpsCaPath",null,50,true);
		ftpsClientKeyPath = new InputField("ftpsClientKeyPath",null,50,true);
		ftpsClientCertPath = new InputField("ftpsClientCertPath",null,50,true);
		ftpsClientKeyPassPhrase = new EPasswordField("ftpsClientKeyPassPhrase",50);
		ftpCardsPanel.add(createFtpsCard(),"FTPS");
		
		// Add the ID panel and card layout
		setLayout(new BorderLayout(5, 5));
		// The ID panel sits at the top, the type cards fill the centre and the test button sits at
		// the bottom.
		add(createIdPanel(), BorderLayout.PAGE_START);
		add(ftpCardsPanel, BorderLayout.CENTER);

		// Add buttons at the bottom
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		EButton testButton = new EButton("test", "Test Connection");
		testButton.setMargin(new Insets(5, 15, 5, 15));
		testButton.setMnemonic('T');
		testButton.setActionCommand("Test");
		// Routed to actionPerformed through the "Test" command, which runs testProfile.
		testButton.addActionListener(this);
		buttonPanel.add(testButton, BorderLayout.CENTER);

		add(buttonPanel, BorderLayout.PAGE_END);

		pack();

		setTitle("Communication Profile Maintenance");

		// These components are registered so that the setIDOnly calls in frameOpened, loadData,
		// createNew and deleteProfile act on them.
		addIDOnlyComponent(profileType);
		addIDOnlyComponent(ftpAddress);
		addIDOnlyComponent(ftpPort);
		addIDOnlyComponent(ftpDirectory);
		addIDOnlyComponent(ftpPassive);
		addIDOnlyComponent(ftpFileName);
		addIDOnlyComponent(ftpUser);
		addIDOnlyComponent(ftpPassword);
		addIDOnlyComponent(ftpTimeout);
		addIDOnlyComponent(testButton);

	}

	/**
	 * The pane is offered only to users whose COMM.PROFILE.EDIT level is above zero; a level of 0
	 * or less hides it.
	 */
	public boolean shouldShowPane(ContentPane parent)
	{
		int authLevel = Authorization.getLevel("COMM.PROFILE.EDIT");
		if (authLevel <= 0)
		{
			return false;
		}
		return true;
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		// actionPerformed handles the commands "New", "Save", "Delete" and "Change Log" that these
		// items produce.
		EMenu fileMenu = new EMenu("File", 'F', this, this);

		EMenuItem newProfile = fileMenu.addItem("New", 'N', KeyEvent.VK_N, this);
		// Turning off input verification lets New be chosen while the focused field holds a value
		// that would fail its verifier.
		newProfile.setVerifyInputWhenFocusTarget(false);
		fileMenu.addSeparator();
		fileMenu.addItem("Save", 'S', 0, this, true, true);
		fileMenu.addItem("Delete", 'D', 0, this, true, true);
		fileMenu.addItem("Change Log", 'L', 0, this, false, true);

		return new EMenu[] { fileMenu };
	}

	/**
	 * Each opening starts with only the ID fields active, until a profile is loaded or created.
	 */
	public void frameOpened(EclipseFrameEvent evt)
	{
		setIDOnly(true);
	}

	/**
	 * Dispatches on the action command only; the event source is read but not used to choose a
	 * branch.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		Object src = ev.getSource();

		if (cmd.equals("New"))
		{
			createNew();
		}
		else if (cmd.equals("Save"))
		{
			// The menu Save writes straight away with no confirmation prompt, unlike the prompt
			// shown through windowCloseAllowed.
			saveProfile(false);
		}
		else if (cmd.equals("Delete"))
		{
			deleteProfile();
		}
		else if (cmd.equals("Change Log"))
		{
			viewChangeLog();
		}
		else if (cmd.equals("Test"))
		{
			testProfile();
		}

	}

	/**
	 * Opens the change log for whatever ID the field holds, which may differ from loadedId if the
	 * user has typed a new ID.
	 */
	private void viewChangeLog()
    {
        String id=profileId.getID();
        MaintenanceLog log=new MaintenanceLog("COMM.PROFILE",id,id);
        EclipseWindowController.showDialog(this, log, true);        
    }

    /**
     * Handles three kinds of source: the ID field loads a profile, the type field switches cards,
     * and any other field marks the screen as changed. After that, a timeout field's value is
     * range-checked.
     */
    public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		String oldValue = evt.getNewID();
		// Trimmed so that surrounding spaces do not defeat the empty check or break
		// Integer.parseInt.
		String initialValue = evt.getOldID().trim();
		String newValue = evt.getNewID().trim(); 
		
	    if (src.equals(profileId))
		{
			// windowCloseAllowed runs before loading, so pending edits are saved or discarded
			// first; if the save fails, the new profile is not loaded.
			if (Tools.uniBoolean(profileId.getID()) && windowCloseAllowed())
			{
				loadData();
			}
		}
		else if (src.equals(profileType))
		{
			// Only position 15 of the loaded record changes. display then refills the new card
			// from profileRecord, so shared positions 1 to 6 (address, port, directory, file name,
			// user, password) carry over, while screen edits not yet saved are cleared.
			profileRecord.set(15, profileType.getDisplayString());
			display();
		}
		else
		{
			changed = true;
		}
	    
	    // Validating range of ftpTimeout
	    if(src.equals(ftpTimeout))
	    {
	    // The empty and "0" tests come first, so parseInt is not reached for an empty value. For
	    // example, 60 fails 60 < 120, the message is shown and the field is reset to 120 with
	    // focus returned; 300 passes.
	    if (newValue.equalsIgnoreCase("") || newValue.equalsIgnoreCase("0") || Integer.parseInt(newValue) < 120 || Integer.parseInt(newValue) > 3600)
        {
            EclipseOptionPane.showMessageDialog(
                    "ftpTimeoutMsg",
                    this,
                    "The range for the Timeout is 120 to 3600");
            ((NumberInput) evt.getSource()).setValue("120");
            ((NumberInput) evt.getSource()).requestFocus();
        }
	    
	    }
	    
	 // Validating range of sftpTimeout
         if(src.equals(sftpTimeout)) 
         {
           // Same 120 to 3600 check as the FTP timeout, applied to the SFTP card.
           if (newValue.equalsIgnoreCase("") || newValue.equalsIgnoreCase("0") || Integer.parseInt(newValue) < 120 || Integer.parseInt(newValue) > 3600)
           {
               EclipseOptionPane.showMessageDialog(
                       "sftpTimeoutMsg",
                       this,
                       "The range for the Timeout is 120 to 3600");
               ((NumberInput) evt.getSource()).setValue("120");
               ((NumberInput) evt.getSource()).requestFocus();
           }
		 }
         // Validating range of ftpsTimeout
         if(src.equals(ftpsTimeout))
         {
           // Same 120 to 3600 check, applied to the FTPS card.
           if (newValue.equalsIgnoreCase("") || newValue.equalsIgnoreCase("0") || Integer.parseInt(newValue) < 120 || Integer.parseInt(newValue) > 3600)
           {
               EclipseOptionPane.showMessageDialog(
                       "ftpsTimeoutMsg",
                       this,
                       "The range for the Timeout is 120 to 3600");
               ((NumberInput) evt.getSource()).setValue("120");
               ((NumberInput) evt.getSource()).requestFocus();
           }
         }
	}

	/**
	 * Password fields report edits only through this key listener, since the card builders
	 * register them with addKeyListener rather than as input change listeners.
	 */
	public void keyTyped(KeyEvent e)
    {
        changed = true;
	}
	
	public void keyPressed(KeyEvent e)
	{
		
	}
	
	public void keyReleased(KeyEvent e)
	{
		
	}


	/**
	 * Returns true if there are no edits. With edits, the result of the save prompt decides, and
	 * that is false only when there is no profile ID, the address carries a protocol prefix or
	 * the record update fails.
	 */
	public boolean windowCloseAllowed()
	{
		boolean close_allowed = true;

		if (changed)
		{
			// A declined prompt still returns true, so closing or switching goes ahead and the
			// edits are dropped.
			close_allowed = saveProfile(true);
		}

		return close_allowed;
	}

	/**
	 * Builds a fresh record from the card that matches the type field only, so values typed on the
	 * other cards are never included.
	 */
	private EDynArray getProfileRecordFromScreen()
	{
		String type = profileType.getID();
		
		EDynArray newRec = new EDynArray();

		if (type.equals("FTP"))
		{
			newRec.set(1, ftpAddress.getDisplayString());
			newRec.set(2, ftpPort.getValue().toString());
			newRec.set(3, ftpDirectory.getValue().toString());
			newRec.set(4, ftpFileName.getValue().toString());
			newRec.set(5, ftpUser.getValue().toString());
			// The password arrives as a char array, so it is converted to a String before it is
			// stored.
			newRec.set(6, new String(ftpPassword.getPassword()));
			newRec.set(7, ftpPassive.getValue().toString());
			// Position 17 holds the timeout for all three types; positions 8 to 10 are SFTP-only
			// and 11 to 14 are FTPS-only.
			newRec.set(17, ftpTimeout.getValue().toString());
		}
		else if (type.equals("SFTP"))
		{
			newRec.set(1, sftpAddress.getDisplayString());
			newRec.set(2, sftpPort.getDisplayString());
			newRec.set(3, sftpDirectory.getDisplayString());
			newRec.set(4, sftpFileName.getDisplayString());
			newRec.set(5, sftpUser.getDisplayString());
			newRec.set(6, new String(sftpPassword.getPassword()));
			newRec.set(8, sftpPrivateKey.getDisplayString());
			newRec.set(9, sftpPublicKey.getDisplayString());
			newRec.set(10, new String(sftpPassphrase.getPassword()));
			newRec.set(17, sftpTimeout.getValue().toString());
		}
		else if (type.equals("FTPS"))
		{
			newRec.set(1, ftpsAddress.getValue().toString());
            newRec.set(2, ftpsPort.getValue().toString());
            newRec.set(3, ftpsDirectory.getValue().toString());
            newRec.set(4, ftpsFileName.getValue().toString());
            newRec.set(5, ftpsUser.getValue().toString());
            newRec.set(6, new String(ftpsPassword.getPassword()));
            newRec.set(7, ftpsPassive.getValue().toString());
            newRec.set(11, ftpsCaPath.getValue().toString());
            newRec.set(12, ftpsClientKeyPath.getValue().toString());
            newRec.set(13, ftpsClientCertPath.getValue().toString());
            newRec.set(14, new String(ftpsClientKeyPassPhrase.getPassword()));
            newRec.set(17, ftpsTimeout.getValue().toString());
		    
		}
		else
		{
		    // An unknown type yields an empty record with no type in position 15.
		    LOGGER.warn("Attempted to save unsupported Profile Type: " + type);
		    return new EDynArray();
		}

		// The type is written last, after a known branch has run, so the record always says which
		// layout it follows.
		newRec.set(15, type);
		return newRec;
	}

	/**
	 * Returns false when nothing can be saved or the save fails, and true after a successful write
	 * or when the user declines the prompt. showConfirm is true only on the windowCloseAllowed
	 * path.
	 */
	private boolean saveProfile(boolean showConfirm)
	{
		// Without a loaded or newly created ID there is no key to write under.
		if (loadedId.isEmpty())
		{
			return false;
		}
		
		EDynArray newRec = getProfileRecordFromScreen();
		
		String address = newRec.toString(1).toLowerCase();
		Pattern p = Pattern.compile("^(\\w+://)");
		Matcher m = p.matcher(address);
		if (m.find())
		{
		    EclipseOptionPane.showErrorMessage("prefixError", this, "A protocol prefix (" + m.group(0) + ") on the Address is not allowed, please remove the protocol from the Address");
		    return false;
		}
			
		

		// The prefix check runs before the prompt, so a bad address blocks closing or switching
		// even if the user would have declined to save.
		if (showConfirm)
		{
			int ans = EclipseOptionPane.showSaveDialog("Save Profile", this);

			// 6 is the dialog's "yes" answer
			if (!(ans == EclipseOptionPane.YES_OPTION))
			{
				// Any answer other than YES counts as discard and lets the caller continue.
				return true;
			}

		}

		// With no stored record (a new profile), an empty old record is used so updateRecord
		// treats every position as new.
		EDynArray oldRec = Tools.readRecord("COMM.PROFILE", loadedId);

		if (oldRec == null)
		{
			oldRec = new EDynArray();
		}

		try
		{
            // A non-empty return from updateRecord is taken as failure, and changed stays true so
            // the next close prompts again.
            if (!Tools.updateRecord(this, loadedId, newRec, oldRec,false, "", "COMM.PROFILE", true, true).isEmpty())
            {
                return false;
            }
			changed = false;
		}
		catch (Exception ex)
		{
		    LOGGER.error("Failed to complete call to subroutine JAVA.UPDATE.RECORD.", ex);
		    EclipseOptionPane.showErrorMessage("saveError", this, "Failed to save profile:\n" + ex.getMessage());
		    return false;
		}

		// True is returned only after updateRecord reports no error.
		return true;
	}

	/**
	 * Works on the ID currently in the field; an empty ID does nothing.
	 */
	private void deleteProfile()
	{
		if (profileId.getID().isEmpty())
		{
			return;
		}
		
		int ans = EclipseOptionPane.showDeleteDialog("deleteProfile", this, "COMM.PROFILE", new StringBuffer());

		if (ans == EclipseOptionPane.YES_OPTION)
		{
			// When no stored record exists, for example for a profile created but never saved, the
			// screen is left as is.
			EDynArray oldRec = Tools.readRecord("COMM.PROFILE", profileId.getID());

			if (oldRec == null)
			{
				return;
			}

			// The empty new record together with the true flag asks updateRecord to delete;
			// afterwards the screen returns to the state frameOpened sets up.
			Tools.updateRecord(this, profileId.getID(), new EDynArray(), oldRec, true, "COMM.PROFILE", true);
			clearFields();
			setIDOnly(true);
			profileId.setValue("");
			profileId.requestFocus();
			profileId.resetIDFieldState();
			profileType.setValue("");
			profileRecord = null;
			// Clearing loadedId makes saveProfile refuse to write until another profile is loaded
			// or created.
			loadedId = "";
		}
	}

	/**
	 * The record read here becomes profileRecord, which display and type switching work from.
	 */
	private void loadData()
	{
		String id = profileId.getID();

		profileRecord = Tools.readRecord("COMM.PROFILE", id);
		// loadedId is set at load time, so later saves go to this ID even if the ID field is
		// edited afterwards.
		loadedId = id;

		setIDOnly(false);

		display();
	}

	/**
	 * Paints profileRecord onto the card named by its position 15 and shows that card.
	 */
	private void display()
	{
		// Clearing first means values left on another card by an earlier profile do not linger
		// behind the card being shown.
		clearFields();
		
		// If position 15 holds none of the three types, no card's fields are filled, and
		// CardLayout.show finds no card of that name and leaves the current card showing.
		String type = profileRecord.toString(15);
		profileType.setValue(type);
		
		if (type.equals("FTP"))
		{
			ftpAddress.setValue(profileRecord.toString(1));
			ftpPort.setValue(profileRecord.toString(2));
			ftpDirectory.setValue(profileRecord.toString(3));
			ftpFileName.setValue(profileRecord.toString(4));
			ftpUser.setValue(profileRecord.toString(5));
			ftpPassword.setText(profileRecord.toString(6));
			ftpPassive.setValue(profileRecord.toString(7));
			// A missing, empty or "0" stored timeout is shown as 120 so the field starts inside
			// the accepted range; a stored "300" is shown as 300.
			if ((profileRecord.toString(17) == null) || profileRecord.toString(17).isEmpty() || profileRecord.toString(17).equals("0"))
            {
                ftpTimeout.setValue("120");
            }
			else
			{
			ftpTimeout.setValue(profileRecord.toString(17));
			}
		}
		else if (type.equals("SFTP"))
		{
			sftpAddress.setValue(profileRecord.toString(1));
			sftpPort.setValue(profileRecord.toString(2));
			sftpDirectory.setValue(profileRecord.toString(3));
			sftpFileName.setValue(profileRecord.toString(4));
			sftpUser.setValue(profileRecord.toString(5));
			sftpPassword.setText(profileRecord.toString(6));
			sftpPrivateKey.setValue(profileRecord.toString(8));
			sftpPublicKey.setValue(profileRecord.toString(9));
			sftpPassphrase.setText(profileRecord.toString(10));
			if ((profileRecord.toString(17) == null) || profileRecord.toString(17).isEmpty() || profileRecord.toString(17).equals("0"))
            {
                sftpTimeout.setValue("120");
            }
			else
			{
			sftpTimeout.setValue(profileRecord.toString(17));
			}
		}
		else if(type.equals("FTPS"))
		{
			ftpsAddress.setValue(profileRecord.toString(1));
			ftpsPort.setValue(profileRecord.toString(2));
			ftpsDirectory.setValue(profileRecord.toString(3));
			ftpsFileName.setValue(profileRecord.toString(4));
			ftpsUser.setValue(profileRecord.toString(5));
			ftpsPassword.setText(profileRecord.toString(6));
			if ((profileRecord.toString(17) == null) || profileRecord.toString(17).isEmpty() || profileRecord.toString(17).equals("0"))
            {
                ftpsTimeout.setValue("120");
            }
			else
			{
			ftpsTimeout.setValue(profileRecord.toString(17));
			}
			ftpsPassive.setValue(profileRecord.toString(7));
			ftpsCaPath.setValue(profileRecord.toString(11));
			ftpsClientKeyPath.setValue(profileRecord.toString(12));
			ftpsClientCertPath.setValue(profileRecord.toString(13));
			ftpsClientKeyPassPhrase.setText(profileRecord.toString(14));
		}
		
		// The CardLayout names match the type strings used when the cards were added in
		// initContent.
		CardLayout layout = (CardLayout) ftpCardsPanel.getLayout();
		layout.show(ftpCardsPanel, type);
	}

	/**
	 * Starts a new profile only once pending edits are settled, then asks for an ID that has no
	 * stored record yet.
	 */
	private void createNew()
	{
		if (windowCloseAllowed())
		{
			clearFields();
			profileId.setValue("");
			loadedId = "";

			// A record that holds only the type makes display show an empty FTP card as the
			// starting point.
			profileRecord = new EDynArray();
			profileRecord.set(15, "FTP");
			display();
			
			InputField newProfile = new InputField("newProfile", new Validation("", "MCU"), 20, false);
			newProfile.setPreferredWidth(20);

			EDynArray ret = EclipseOptionPane.showInputDialog("createNewProfile", this, "Enter New Profile ID", newProfile);

			// An empty result from the dialog means the user cancelled, which returns the screen
			// to ID-only mode.
			if (!ret.toString().equals(""))
			{
				String id = ret.toString(1, 1, 1);

				// An existing record rejects the ID and leaves the screen cleared, with no ID
				// loaded.
				if (Tools.readRecord("COMM.PROFILE", id) != null)
				{
					EclipseOptionPane.showErrorMessage("createNewError", this, "Profile already exists with the ID " + id);
					return;
				}
				profileId.setValue(id);
				loadedId = id;
				// The ID field is disabled so the new ID cannot be changed before the first save.
				profileId.setEnabled(false);
				setIDOnly(false);
				
				// Marked as changed straight away so that leaving the new profile offers a save
				// even before anything is typed.
				changed = true;
				ftpAddress.requestFocus();
			}
			else
			{
				clearFields();
				profileId.setValue("");
				profileId.resetIDFieldState();
				setIDOnly(true);
			}
		}
	}
	
	
	/**
	 * Tests the values on screen, saved or not, through the FTP.PROFILE.TEST subroutine; nothing
	 * is written.
	 */
	private void testProfile()
	{
		String type = profileType.getDisplayString();
		EDynArray record = getProfileRecordFromScreen();

		EclipseSubroutine subr = new EclipseSubroutine("FTP.PROFILE.TEST", 3);
		// Argument 0 carries the record in; arguments 1 and 2 return the outcome and the error
		// text.
		subr.setArg(0, record);

		try
		{
			subr.call();
		}
		catch (Exception e)
		{
			LOGGER.error("Could not run FTP Profile Test", e);
			EclipseOptionPane.showErrorMessage("callError", this, "Failed calling test routine:\n" + e.getMessage());
			return;
		}

		// Only the exact string "1" counts as success; any other value shows the error text from
		// argument 2.
		boolean testOk = subr.getArg(1).equals("1");
		String errorText = subr.getArg(2);

		if (testOk)
		{
			EclipseOptionPane.showConfirmDialog("testSuccess", this, type + " Connection OK", "Profile Test Result", EclipseOptionPane.OK_OPTION,
					EclipseOptionPane.INFORMATION_MESSAGE);
		}
		else
		{
			EclipseOptionPane.showConfirmDialog("testError", this, errorText, "Profile Test Result", EclipseOptionPane.OK_OPTION, EclipseOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Empties the fields of all three cards, whichever card is visible.
	 */
	private void clearFields()
	{
		ftpAddress.setValue("");
		ftpPort.setValue("");
		ftpDirectory.setValue("");
		ftpPassive.setValue("");
		ftpFileName.setValue("");
		ftpUser.setValue("");
		ftpPassword.setText("");
		ftpTimeout.setText("");
		
		sftpAddress.setValue("");
		sftpPort.setValue("");
		sftpDirectory.setValue("");
		sftpFileName.setValue("");
		sftpUser.setValue("");
		sftpPassword.setText("");
		sftpTimeout.setText("");
		
		sftpPrivateKey.setValue("");
		sftpPublicKey.setValue("");
		sftpPassphrase.setText("");
		
		ftpsAddress.setValue("");
        ftpsPort.setValue("");
        ftpsDirectory.setValue("");
        ftpsFileName.setValue("");
        ftpsUser.setValue("");
        ftpsPassword.setText("");
        ftpsTimeout.setText("");
        ftpsPassive.setValue("");
        ftpsCaPath.setValue("");
        ftpsClientKeyPath.setValue("");
        ftpsClientCertPath.setValue("");
        ftpsClientKeyPassPhrase.setText("");
	}

	/**
	 * Lays out the ID row (label, field, New button) above the type row. Both fields report to
	 * inputValueChanged.
	 */
	private JPanel createIdPanel()
	{
		JPanel idPanel = new JPanel(new BorderLayout(5, 5));
		JLabel profileLabel = new JLabel("Profile", SwingConstants.TRAILING);
		JLabel typeLabel = new JLabel("Type", SwingConstants.TRAILING);
		// Label for Profile Id
		profileLabel.setDisplayedMnemonic('P');
		// setLabelFor lets the label's mnemonic move focus to the field it names.
		profileLabel.setLabelFor(profileId);
		profileLabel.setPreferredSize(new Dimension(45, 15));

		// Label for Profile Type
		typeLabel.setDisplayedMnemonic('T');
		typeLabel.setLabelFor(profileType);
		typeLabel.setPreferredSize(new Dimension(45, 15));

		// New button
		EButton newButton = new EButton("newProfile","New Profile");
		newButton.setMnemonic('N');
		newButton.setActionCommand("New");
		newButton.addActionListener(this);
		// Like the New menu item, this button can take focus without first running the current
		// field's input verifier.
		newButton.setVerifyInputWhenFocusTarget(false);

		// Add elements to scren and handle events
		profileId.setPreferredWidth(35);
		profileId.addInputChangeListener(this);
		profileType.setPreferredWidth(10);
		profileType.addInputChangeListener(this);

		// FlowLayout keeps the label, ID field and button on one line at their preferred sizes.
		JPanel profilePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		profilePanel.add(profileLabel);
		profilePanel.add(profileId);
		profilePanel.add(newButton);

		idPanel.add(profilePanel,BorderLayout.CENTER);

		JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		typePanel.add(typeLabel);
		typePanel.add(profileType);
		idPanel.add(typePanel,BorderLayout.PAGE_END);
		
		return idPanel;
	}
	
	/**
	 * Lays out the FTPS fields and registers this pane as their listener, so that edits reach
	 * inputValueChanged or keyTyped and set changed.
	 */
	private JPanel createFtpsCard()
    {
        InputPanel ftpsPanel = new InputPanel();
        ftpsPanel.add("Server Address",ftpsAddress);
        ftpsPanel.add("Port",ftpsPort);
        ftpsPanel.add("Directory",ftpsDirectory);
        ftpsPanel.add("Passive",ftpsPassive);
        ftpsPanel.add("File Name",ftpsFileName);
        ftpsPanel.add("User",ftpsUser);
        ftpsPanel.add("Password",ftpsPassword);
        ftpsPanel.add("Timeout (Sec)",ftpsTimeout);
        ftpsPanel.add("CA Certificate Path",ftpsCaPath);
        ftpsPanel.add("Client Certificate Path",ftpsClientCertPath);
        ftpsPanel.add("Client Key Path",ftpsClientKeyPath);
        ftpsPanel.add("Client Key PassPhrase",ftpsClientKeyPassPhrase);
        
        ftpsAddress.addInputChangeListener(this);
        ftpsPort.addInputChangeListener(this);
        ftpsDirectory.addInputChangeListener(this);
        ftpsFileName.addInputChangeListener(this);
        ftpsPassive.addInputChangeListener(this);
        ftpsUser.addInputChangeListener(this);
        // Password fields use key listeners, so typing in them marks the screen as changed through
        // keyTyped.
        ftpsPassword.addKeyListener(this);
        ftpsTimeout.addInputChangeListener(this);
        ftpsCaPath.addInputChangeListener(this);
        ftpsClientKeyPath.addInputChangeListener(this);
        ftpsClientCertPath.addInputChangeListener(this);
        ftpsClientKeyPassPhrase.addKeyListener(this);

        ftpsPanel.setBorder(BorderFactory.createTitledBorder("FTPS"));

        // Placing the form at NORTH of a BorderLayout keeps it at its preferred height at the top
        // of the card instead of stretching it.
        JPanel outerPanel = new JPanel(new BorderLayout());
        outerPanel.add(ftpsPanel,BorderLayout.NORTH);
        return outerPanel;
    }

	/**
	 * Lays out the SFTP fields, including the key paths and passphrase, and wires their change
	 * reporting the same way as the FTPS card.
	 */
	private JPanel createSftpCard()
	{
		InputPanel sftpPanel = new InputPanel();
		sftpPanel.add("Server Address",sftpAddress);
		sftpPanel.add("Port",sftpPort);
		sftpPanel.add("Directory",sftpDirectory);
		sftpPanel.add("File Name",sftpFileName);
		sftpPanel.add("User",sftpUser);
		sftpPanel.add("Password",sftpPassword);
		sftpPanel.add("Timeout (Sec)", sftpTimeout);
	    
	        	    
		sftpPanel.add("Private Key",sftpPrivateKey);
		sftpPanel.add("Public Key",sftpPublicKey);
		sftpPanel.add("Passphrase",sftpPassphrase);
		
		sftpAddress.addInputChangeListener(this);
		sftpPort.addInputChangeListener(this);
		sftpDirectory.addInputChangeListener(this);
		sftpFileName.addInputChangeListener(this);
		// The SFTP password and passphrase report edits through keyTyped rather than
		// inputValueChanged.
		sftpPassword.addKeyListener(this);
		sftpTimeout.addInputChangeListener(this);
		
		sftpUser.addInputChangeListener(this);
		
		sftpPrivateKey.addInputChangeListener(this);
		sftpPublicKey.addInputChangeListener(this);
		sftpPassphrase.addKeyListener(this);
		
		sftpPanel.setBorder(BorderFactory.createTitledBorder("SFTP"));

		JPanel outerPanel = new JPanel(new BorderLayout());
		outerPanel.add(sftpPanel,BorderLayout.NORTH);
		return outerPanel;
	}

	/**
	 * Lays out the FTP fields; the layout and wiring pattern matches the other two cards.
	 */
	private JPanel createFtpCard()
	{
		InputPanel ftpPanel = new InputPanel();
		ftpPanel.add("Server Address",ftpAddress);
		ftpPanel.add("Port",ftpPort);
		ftpPanel.add("Directory",ftpDirectory);
		ftpPanel.add("Passive",ftpPassive);
		ftpPanel.add("File Name",ftpFileName);
		ftpPanel.add("User",ftpUser);
		ftpPanel.add("Password",ftpPassword);
		ftpPanel.add("Timeout (Sec)", ftpTimeout);
		// Each text and number field reports to inputValueChanged, which sets changed and
		// range-checks ftpTimeout.
		ftpAddress.addInputChangeListener(this);
		ftpPort.addInputChangeListener(this);
		ftpDirectory.addInputChangeListener(this);
		ftpFileName.addInputChangeListener(this);
		ftpPassive.addInputChangeListener(this);
		ftpUser.addInputChangeListener(this);
		ftpPassword.addKeyListener(this);
		ftpTimeout.addInputChangeListener(this);
		

		ftpPanel.setBorder(BorderFactory.createTitledBorder("FTP"));

		JPanel outerPanel = new JPanel(new BorderLayout());
		outerPanel.add(ftpPanel,BorderLayout.NORTH);
		return outerPanel;
	}

}
