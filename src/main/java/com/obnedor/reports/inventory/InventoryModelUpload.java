/*
 * Screen for uploading an XML inventory model file: the user picks which model fields to apply,
 * the file is copied into a new &HOLD& record, and the record ID, target branch and field flags
 * are built into the parameter list for INV.PH.MODELING.UPLOAD. buildComponents lays out the form,
 * seeds the checkboxes from saved screen settings and locks the inputs when setUserAuthorization
 * finds the user's product maintenance level too low. runReportAllowed validates the choices,
 * writes the hold record and, through verifyOvrdBranch, reads the model's branch and confirms any
 * override. Those two methods set holdFileID and updateBranch, which getParameterList then reads.
 * actionPerformed keeps the expiration controls in step with the Minimum Quantity box and handles
 * saving settings.
 */
package com.obnedor.reports.inventory;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseSuffixFileFilter;
import com.obnedor.Tools;
import com.obnedor.UVFileOutputStream;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InventoryModelUpload extends AbstractReportPane
	implements ActionListener {
	private final Logger LOGGER = Logger.getLogger(
			InventoryModelUpload.class.getName() );
	private InputField inFile;
	private EclipseCheckBox itemSafetyFactor;
	private EclipseCheckBox buyPackage;
	private EclipseCheckBox packageDiv;
	private EclipseCheckBox minQuantityOverride;
	private ButtonGroup radioButtons = new ButtonGroup();
	private DateInput expireDate;
	private EclipseRadioButton expireButton;
	private EclipseRadioButton noExpire;
	/**
	 * Set only by setUserAuthorization; false makes the inputs read-only or disabled and makes
	 * reportFrameOpened show the authorization error.
	 */
	private boolean isUserAuthorized;
	/**
	 * Keys under which saveSettings stores each checkbox state and getScreenSettingValue reads it
	 * back.
	 */
	private static final String BUY_PACKAGE_SETTING = "Buy Package Setting";
	private static final String PACKAGE_DIV_SETTING = "Package Div Setting";
	private static final String MIN_QUANTITY_SETTING = "Min Quantity Setting";
	private static final String ITEM_SF_SETTING = "Item SF Setting";
	/**
	 * ID of the &HOLD& record holding the uploaded file; empty until runReportAllowed writes it,
	 * and cleared again when an override branch is declined.
	 */
	private String holdFileID = "";
	/**
	 * Branch sent as parameter 2: the branch read from the model file, or the override branch once
	 * the user confirms it.
	 */
	private String updateBranch = "";
	private BranchInputField overrideBranch;

	/**
	 * Attribute 1 is the hold record ID, 2 the update branch and 3 the field flags. Within flags,
	 * 1 is item safety factor, 2.1 minimum quantity, 2.2 the expiration date ID only when Expire
	 * on is chosen (unset for No Expire), 3 buy package and 4 package divisible.
	 */
	protected EDynArray getParameterList() {
		EDynArray params = new EDynArray();
		params.set( 1, holdFileID );
		params.set( 2, updateBranch );

		EDynArray flags = new EDynArray();
		flags.set( 1, itemSafetyFactor.isSelected() );
		flags.set( 2, 1, minQuantityOverride.isSelected() );
		if( expireButton.isSelected() ) {
			flags.set( 2, 2, expireDate.getID() );
		}
		flags.set( 3, buyPackage.isSelected() );
		flags.set( 4, packageDiv.isSelected() );
		params.set( 3, flags.lower( 1 ) );

		return params;
	}

	public boolean hasHoldAbility() {
		return false;
	}

	public boolean hasPrintAbility() {
		return false;
	}

	protected String getPhantomRoutine() {
		return "INV.PH.MODELING.UPLOAD";
	}

    protected String getReportTitle() {
		return "Inventory Model Upload";
	}

	public void buildComponents() {
		this.setLayout( new BorderLayout() );

		JPanel topPanel = new JPanel( new BorderLayout() );

		JPanel filePanel = new JPanel( new BorderLayout() );
		filePanel.setBorder( BorderFactory.
		                     createTitledBorder( "Inventory Model File" ) );
		FileChooserValidation inFileValidation =
			new FileChooserValidation( false,
				new EclipseSuffixFileFilter( "XML Files", "xml" ) );
		// Accepts .xml files only and is registered through addRequiredField, which
		// runReportAllowed checks via checkRequiredFields before any other test.
		inFile = new InputField( "Input File", inFileValidation, 60, true );
		addRequiredField( inFile,
		                  "You must enter a value for the Inventory Model File" );
		filePanel.add( inFile, BorderLayout.CENTER );

		JPanel brPanel = new JPanel( new BorderLayout() );
		brPanel.setBorder( BorderFactory.createTitledBorder( "Override Branch" ) );
		overrideBranch = new BranchInputField( "Branch", 20, false, false, true);
		overrideBranch.setPreferredWidth( 10 );
		brPanel.add( overrideBranch, BorderLayout.CENTER );

		topPanel.add( filePanel, BorderLayout.NORTH );
		topPanel.add( brPanel, BorderLayout.CENTER );

		add( topPanel, BorderLayout.NORTH );

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout( new GridLayout( 5, 1 ) );
		centerPanel.setBorder( BorderFactory.
		                       createTitledBorder( "Fields to Upload" ) );
		// Each checkbox starts from its saved setting; with nothing saved, getScreenSettingValue
		// returns true, so a first-time user sees all four ticked.
		itemSafetyFactor = new EclipseCheckBox( "Item Safety Factor",
		                                        "Item Safety Factor",
		                                        getScreenSettingValue(
		                                            ITEM_SF_SETTING ) );
		centerPanel.add( itemSafetyFactor );
		buyPackage = new EclipseCheckBox( "Buy Package", "Buy Package",
		                                  getScreenSettingValue(
		                                      BUY_PACKAGE_SETTING ) );
		centerPanel.add( buyPackage );
		packageDiv = new EclipseCheckBox( "Buy Package Divisible",
		                                  "Buy Package Divisible",
		                                  getScreenSettingValue(
		                                      PACKAGE_DIV_SETTING ) );
		centerPanel.add( packageDiv );
		// Kept in a local because it also decides below whether the expiration controls start
		// disabled.
		boolean minQuantitySetting = getScreenSettingValue( MIN_QUANTITY_SETTING );
		minQuantityOverride = new EclipseCheckBox( "Minimum Quantity",
		                                           "Minimum Quantity",
		                                           minQuantitySetting );
		// The listener enables or disables the expiration controls whenever this box changes.
		minQuantityOverride.addActionListener( this );
		centerPanel.add( minQuantityOverride );
		add( centerPanel, BorderLayout.CENTER );

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout( new GridLayout( 2, 2 ) );
		bottomPanel.setBorder( BorderFactory.
		                       createTitledBorder(
		                           "Minimum Quantity Expiration Date" ) );
		noExpire = new EclipseRadioButton( "No Expire", "No Expiration Date");
		noExpire.addActionListener( this );
		radioButtons.add( noExpire );
		bottomPanel.add( noExpire );
		bottomPanel.add( new JLabel( "" ) );
		expireButton = new EclipseRadioButton( "Expire Date", "Expire on" );
		expireButton.addActionListener( this );
		// Expire on is the default choice, with the date set one year ahead of the current time
		// just below.
		expireButton.setSelected( true );
		radioButtons.add( expireButton );
		bottomPanel.add( expireButton );
		Calendar gc = Calendar.getInstance();
		gc.add( Calendar.YEAR, 1 );
		expireDate = new DateInput( "Expiration Date", gc.getTime() );
		bottomPanel.add( expireDate );

		add( bottomPanel, BorderLayout.SOUTH );

		// Default screen to the stored values and disable appropriate fields
		if( !minQuantitySetting ) {
			datePanelSetEnabled( false );
		}

		// Every input except the override branch field becomes read-only or disabled for a user
		// who fails the authorization check.
		setUserAuthorization();
		if( !isUserAuthorized ) {
			inFile.setEditable( false );
			itemSafetyFactor.setEnabled( false );
			buyPackage.setEnabled( false );
			packageDiv.setEnabled( false );
			minQuantityOverride.setEnabled( false );
			expireDate.setEditable( false );
			expireButton.setEnabled( false );
			noExpire.setEnabled( false );
		}
	}

	/**
	 * Shows the authorization error each time the frame opens for a user that setUserAuthorization
	 * rejected; the screen still opens, with its inputs locked.
	 */
	public void reportFrameOpened( EclipseFrameEvent evt ) {
		if( !isUserAuthorized ) {
			EclipseOptionPane.showAuthorizationError( "Auth Error", this );
		}
	}

	/**
	 * Adds a Save Settings item with mnemonic S; actionPerformed handles it by matching the
	 * command "Save Settings".
	 */
	public EMenuItem[] addAdditionalFileMenuItems() {
		EMenuItem[] items = new EMenuItem[1];
		items[0] = new EMenuItem( "Save Settings", KeyEvent.VK_S );
		items[0].addActionListener( this );
		return items;
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public boolean windowCloseAllowed() {
		return true;
	}

	/**
	 * Checks run in order, and the first failure stops the rest: required fields, at least one
	 * field ticked, a future expiration date when Expire on is chosen, then a confirmation when
	 * Minimum Quantity is ticked. Only if all of these pass is the file copied into a new &HOLD&
	 * record and the branch checked.
	 */
	public boolean runReportAllowed() {
		boolean reportAllowed = true;
		Calendar today = Calendar.getInstance();
		if( checkRequiredFields() ) {
			if( !itemSafetyFactor.isSelected() && !buyPackage.isSelected() &&
			        !packageDiv.isSelected() && !minQuantityOverride.isSelected() ) {
				EclipseOptionPane.
				showErrorMessage( "no selection", this,
				                  "No fields were selected to be uploaded. " +
				                  	"Please select at least one field to be uploaded" );
				reportAllowed = false;
			}
			else if( expireDate.getDate().before( today.getTime() ) &&
			         expireButton.isSelected() ) {
				EclipseOptionPane.showErrorMessage( "invalid date", this,
				                                    "The expire date must be after the current date." );
				reportAllowed = false;
			}
			else if( minQuantityOverride.isSelected() ) {
				// Declining this warning cancels the run before any file is written.
				int op = EclipseOptionPane.showConfirmDialog( "updMin", this,
				         	"Uploading the Minimum Quantity will change the Maximum Quantity and Expiration Date." +
				          "  Continue?",
				          getTitle(), EclipseOptionPane.YES_NO_OPTION );
				if( op != EclipseOptionPane.YES_OPTION ) {
					reportAllowed = false;
				}
			}

			// Upload the file to the hold file for this user
			if( reportAllowed ) {
				try {
					// Takes a fresh ID with the prefix UP: from the NEXT.SPOOLER counter for the
					// &HOLD& file, so each run writes its own record.
					holdFileID = Tools.
					getNewID( "NEXT.SPOOLER", "UP:", "R%5", "&HOLD&", false );
					UVFileOutputStream out =
						new UVFileOutputStream( "&HOLD&", holdFileID );
					// The path in inFile is read from disk and streamed whole into the hold
					// record.
					File dataFile = new File( inFile.getID() );
					out.write( dataFile );
					out.close();

					// Read the model's branch and confirm any override branch
					if( !overrideBranch.equals( "" ) )
						reportAllowed = verifyOvrdBranch();
				}
				catch( Exception ex ) {
					// A failure in ID allocation or writing ends up here; the user sees a generic
					// message and the exception goes to the log.
					EclipseOptionPane.
					showErrorMessage( "failed upload", this,
					                  "Document failed during upload process. " );
					LOGGER.error( "Document failed during upload process. Exception " + ex );
					reportAllowed = false;
				}
			}
		}
		return reportAllowed;
	}

	/**
	 * Menu commands are matched by action command first, and other events by their source
	 * component. Unchecking Minimum Quantity disables the whole expiration group, while the radio
	 * buttons enable or disable only the date field.
	 */
	public void actionPerformed( ActionEvent e ) {
		String action = e.getActionCommand();
		Object src = e.getSource();

		if( action.equals( "Save Settings" ) ) {
			saveSettings();
		}
		else if( action.equals( "Exit" ) ) {
			closeWindow();
		}
		else if( src.equals( minQuantityOverride ) ) {
			if( minQuantityOverride.isSelected() ) {
				datePanelSetEnabled( true );
			}
			else {
				datePanelSetEnabled( false );
			}
		}
		else if( src.equals( noExpire ) ) {
			expireDate.setEnabled( false );
		}
		else if( src.equals( expireButton ) ) {
			expireDate.setEnabled( true );
		}
	}

	/**
	 * Stores the four checkbox states as "true"/"false" strings, which getScreenSettingValue
	 * parses on the next build; the expiration choice and date are not saved.
	 */
	private void saveSettings() {
		setScreenSetting( BUY_PACKAGE_SETTING,
		                  buyPackage.isSelected() ? "true" : "false" );
		setScreenSetting( PACKAGE_DIV_SETTING,
		                  packageDiv.isSelected() ? "true" : "false" );
		setScreenSetting( MIN_QUANTITY_SETTING,
		                  minQuantityOverride.isSelected() ? "true" : "false" );
		setScreenSetting( ITEM_SF_SETTING,
		                  itemSafetyFactor.isSelected() ? "true" : "false" );
	}

	/**
	 * Enables or disables the date field and both radio buttons together; the current radio
	 * selection is left unchanged.
	 */
	private void datePanelSetEnabled( boolean enabled ) {
		expireDate.setEnabled( enabled );
		expireButton.setEnabled( enabled );
		noExpire.setEnabled( enabled );
	}

	/**
	 * An unsaved setting comes back empty and defaults to true. Otherwise Boolean.valueOf ignores
	 * case, so "TRUE" gives true and any other text, such as "yes", gives false.
	 */
	private boolean getScreenSettingValue( String settingID ) {
		boolean returnValue = true;
		String settingValue = getScreenSetting( settingID );
		if( !settingValue.equals( "" ) ) {
			returnValue = Boolean.valueOf( settingValue).booleanValue();
		}
		return returnValue;
	}

	/**
	 * Starts as authorized and clears the flag on the first failing check: a PRODUCT.MAINT level
	 * of -1 or below 2 fails outright. Otherwise, when the PRODUCT.MAINT.LEVEL control record is
	 * non-empty and the user has a level, INVMA is looked up in attribute 1 and the value at the
	 * same position in attribute 2 is the minimum. For example, a minimum of 5 fails a user at
	 * level 3 and passes one at level 5.
	 */
	private void setUserAuthorization() {
		isUserAuthorized = true;
		int productMaintLevel = Authorization.getLevel( "PRODUCT.MAINT" );
		int productLevel = Authorization.getLevel( "PRODUCT.MAINT.LEVEL" );
		EDynArray controlLevels = Tools.
		readControlRecord( "PRODUCT.MAINT.LEVEL");
		// Check if user is locked out of the Product Maintenance module
		if( productMaintLevel == -1 ) {
			isUserAuthorized = false;
		}
		else if( productMaintLevel < 2 ) {
			isUserAuthorized = false;
		}
		else if( !controlLevels.toString().equals( "" ) &&
		         productLevel != -1 ) {
			// Compare the user's level against the level required for INVMA
			int pos = Tools.locate( "INVMA", controlLevels, 1, 1 );
			if( productLevel <
			        new Integer( controlLevels.get( 2, pos ).toString() ).intValue() ) {
				isUserAuthorized = false;
			}
		}
	}

	/**
	 * Calls INV.MODELING.BR.EXTRACT with the hold record ID in argument 0; it returns the model's
	 * branch in argument 1 and error text in argument 2. On errors it shows a warning, moves focus
	 * to the branch field and returns false, keeping the hold record.
	 */
	private boolean verifyOvrdBranch() {
		Boolean branchOK = false;

		try {
			EclipseSubroutine subr =
				new EclipseSubroutine( "INV.MODELING.BR.EXTRACT", 3 );
			subr.setArg( 0, holdFileID );

			subr.call();

			String errs = subr.getArg( 2 );
			if( !errs.equals( "" ) ) {
				EclipseOptionPane.showErrorMessage( "Error Parsing Branch", this, errs, "Warning" );
				overrideBranch.requestFocus();
			}
			else {
				String originalBranch = subr.getArg( 1 );
				// Set before the comparison, so a blank or matching override sends the model's own
				// branch.
				updateBranch = originalBranch;

				// check branches
				if( overrideBranch.getID().equals( "" ) ||
					overrideBranch.getID().equals( originalBranch ) ) {
					branchOK = true;
				}
				// branches don't match, confirm update
				else {
					// Example: a model built for branch 10 with override 20 asks for confirmation.
					// Yes makes 20 the update branch and returns true; No deletes the hold record,
					// clears holdFileID, leaves updateBranch at 10 and returns false.
					int opt = EclipseOptionPane.showConfirmDialog( "validBranchUpdate", this,
						"WARNING!! Inventory Model File was generated for Br# " + originalBranch +
						".  Are you sure you want to update Br# " + overrideBranch.getID() + "?", "",
						EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE );

					// not confirmed, clean up
					if( opt != EclipseOptionPane.YES_OPTION ) {
						Tools.deleteRecord( "&HOLD&", holdFileID );
						holdFileID = "";
					}
					else {
						updateBranch = overrideBranch.getID();
						branchOK = true;
					}
				}
			}
		} catch( Exception e ) {
			// A failed call is only logged; branchOK stays false, so runReportAllowed stops the
			// run without showing a message.
			LOGGER.error( "Failed to complete call to subroutine INV.MODELING.BR.EXTRACT.", e );
		}

		return branchOK;
	}

}
