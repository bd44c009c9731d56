package com.obnedor.maintenance.forms;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.Switchable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Setup switchable for Eclipse Forms. This screen is to be used to determine
 * the setup variables needed for Eclipse Forms to work properly such as the
 * location of any logo files.
 */
public class EclipseFormsSetup extends Switchable implements ActionListener, InputChangeListener {

  /**
   * Constructor (assumes not view only). See another constructor for details.
   */
  public EclipseFormsSetup() {
    this(false);
  }

  /**
   * Constructor which takes a view only flag.
   * 
   * @param view_only
   *          If true, screen is view only
   */
  public EclipseFormsSetup(
      boolean view_only
  ) {
    // Recorded before the PDF check and the panel build, so later steps can read it; nothing in
    // this class reads it afterwards.
    this.view_only = view_only;
    // Runs before displayDefaultTab can use isPDFEnabled. If the subroutine call fails, arg 1 is
    // still read, so the flag depends on whatever the argument holds.
    checkPDFArchiveEnabled();

    successSecurityIcon = ImageLoader.getImageIcon("accept.png"); //green check
    warningSecurityIcon = ImageLoader.getImageIcon("error_warn.png"); //yellow warning triangle
    errorSecurityIcon = ImageLoader.getImageIcon("agt_action_fail.png"); //red stop sign

    // add layers to window
    setLayout(new BorderLayout());
    // Builds every field here, so the fields are non-null before wasSelected fills them from the
    // control record.
    add(buildDefaultSettingsPanel(), BorderLayout.CENTER);
  } // public constructor

  /**
   * Builds the panel displayed when the Default Settings tab is selected. This
   * tab contains input fields which control certain default setting for Forms.
   * This class listens for input changes on these fields.
   * 
   * @return JPanel containing all the input fields
   */
  protected JPanel buildDefaultSettingsPanel() {
    EDynArray printer_list;
    // If the printer-list call fails, an empty list goes to DataValidation, so the Default Printer
    // field has no valid choices.
    try {
      // call subroutine to get list of printer Q's
      EclipseSubroutine subr = new EclipseSubroutine("GET.PRINTER.LIST", 1);
      subr.call();
      printer_list = new EDynArray(subr.getArg(0));
    } catch (SessionException se) {
      LOGGER.error("Could Not Get Printer Listing", se);
      printer_list = new EDynArray();
    }

    // build fields
    logoPath = new InputField(helpid + "logopath", null, -1, true);
    checkSignatureFile = new InputField(helpid + "checkSig", null, -1, true);
    faxPrefix = new InputField(helpid + "faxprefix", null, 10, true);
    faxHost = new InputField(helpid + "faxhost", null, 10, true);
    defaultPrinter = new InputField(helpid + "defaultprinter", new DataValidation(printer_list), 5, true);
    documentsPerBatch = new InputField(helpid + "documentsperbatch", null, 3, true);
    eclipseHost = new InputField(helpid + "eclipsehost", null, 35, true);
    eclipsePort = new InputField(helpid + "eclipseport", null, 10, true);

    // Pick list for the PDF archiving field. Value 1 is the label shown, and value 2 of the
    // selection is written to attribute 9 in inputValueChanged.
    EDynArray validPDF = new EDynArray();
    validPDF.set(1, 1, "Yes");
    validPDF.set(1, 2, "No");
    validPDF.set(1, 3, "By Form");
    enablePDF = new InputField(helpid + "enablepdf", new DataValidation(validPDF), 11, false);
    pdfNetworkPath = new InputField(helpid + "pdftemppath", null, -1, true);
    pdfLocalPath = new InputField(helpid + "pdflocalpath", null, -1, true);
    defaultPDF = new InputField(helpid + "defaultpdf", new Validation("IMG.PROFILE", ""), 15, false);
    // Read-only displays filled from other control records. They get no change listener, so they
    // never set defaultChanged.
    pdfProcessorField = new InputField("pdfProcessor_inp");
    pdfProcessorField.setEnabled(false);
    pdfProcessorField.setDisplayString(Tools.readControlRecord("ECLIPSE.FORMS.PDF.PROCESSOR").toString());
    winSecurityButton = new EButton("eclipseSecurityButton", "");
    winSecurityButton.addActionListener(this);
    // Width 20 keeps the button icon-sized. The height comes from the path field, which may still
    // be 0 before layout.
    winSecurityButton.setPreferredSize(new Dimension(20, pdfNetworkPath.getHeight()));

    // These fields hold Windows-style paths, so backslashes must be accepted.
    logoPath.setBackSlashAllowed(true);
    checkSignatureFile.setBackSlashAllowed(true);
    pdfNetworkPath.setBackSlashAllowed(true);
    pdfLocalPath.setBackSlashAllowed(true);
    formscapeHost = new InputField(helpid + "formscapehost", null, 35, true);
    formscapePort = new InputField(helpid + "formscapeport", null, 10, true);

    httpTransferField = new InputField("httpTransfer_inp");
    httpTransferField.setEnabled(false);
    // Shows only attribute 2 of the HTTP.TRANSFER record.
    httpTransferField.setDisplayString(Tools.readControlRecord("HTTP.TRANSFER").toString(2));

    showUnitPrice = new EclipseCheckBox(helpid + "showunitprice");
    showUnitPrice.addInputChangeListener(this);

    customFaxSheet = new EclipseCheckBox(helpid + "customfax");
    customFaxSheet.addInputChangeListener(this);

    // build panel and add fields to it
    InputPanel ip = new InputPanel();
    ip.add("Eclipse Application Server Address", eclipseHost);
    ip.add("Eclipse Application Server Port", eclipsePort);
    ip.add("Eclipse Application Proxy Server", httpTransferField);

    ip.add("Eclipse Forms Server Address", formscapeHost);
    ip.add("Eclipse Forms Server Port", formscapePort);

    ip.add(new JSeparator(SwingConstants.HORIZONTAL));

    ip.add("Default Logo File Location", logoPath);
    ip.add("Check Signature File Location", checkSignatureFile);
    ip.add(new JSeparator(SwingConstants.HORIZONTAL));

    ip.add("PDF Temporary Local Path", pdfLocalPath);

    JPanel securityPanel = new JPanel(new BorderLayout());
    securityPanel.add(pdfNetworkPath, BorderLayout.CENTER);
    securityPanel.add(winSecurityButton, BorderLayout.EAST);

    ip.add("PDF Temporary Network Path", securityPanel);
    ip.add("Enable PDF Archiving", enablePDF);
    ip.add("Default PDF Profile", defaultPDF);
    ip.add("Eclipse Forms PDF Processor", pdfProcessorField);
    ip.add(new JSeparator(SwingConstants.HORIZONTAL));

    ip.add("Fax Prefix", faxPrefix);
    ip.add("Fax Server Name", faxHost);
    ip.add("Default Printer", defaultPrinter);
    ip.add("Documents Per Batch", documentsPerBatch);
    ip.add("Show Unit Price by Order Unit of Measure", showUnitPrice);
    ip.add("Use Custom Fax Sheet", customFaxSheet);

    return ip;
  } // buildDefaultSettingsPanel function

  /**
   * Returns the additional menu items required by Forms Setup Screen.
   * 
   * @return Array of JMenuItems
   * 
   * @see com.obnedor.switcher.Switchable#getAdditionalFileMenuItems()
   */
  protected JMenuItem[] getAdditionalFileMenuItems() {
    EMenuItem[] items = new EMenuItem[2];

    // Save
    items[0] = new EMenuItem("Save");
    // Ctrl+S and Ctrl+L send the commands "Save" and "Log", which actionPerformed matches by text.
    // Renaming a menu item would break that match.
    items[0].setMnemonic(KeyEvent.VK_S);
    items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, false));
    items[0].addActionListener(this);

    // Log
    items[1] = new EMenuItem("Log");
    items[1].setMnemonic(KeyEvent.VK_L);
    items[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK, false));
    items[1].addActionListener(this);

    return items;
  } // getAdditionalFileMenuItems

  /**
   * Gets the default settings for Forms and displays the Default Settings tab.
   * This method is called whenever parent screen is switched to.
   * 
   * @see com.obnedor.switcher.Switchable#wasSelected()
   */
  protected void wasSelected() {
    // Rereads the record each time the screen is shown, so unsaved edits made elsewhere are
    // replaced by the stored values.
    getDefaultSettings();
    displayDefaultTab();
  } // wasSelected

  /**
   * When parent screen is deselected, the active Switchable is asked if it is
   * ok with the panel being deselected.
   * 
   * @return Boolean value, true if window close allowed, false if not
   * 
   */
  protected boolean willBeDeselected() {
    return windowCloseAllowed();
  } // willBeDeselected

  /**
   * Subroutine to save the settings for Default Settings. This subroutine is
   * called by actionPerformed (when save is selected) and by
   * windowCloseAllowed.
   * 
   * @param prompt
   *          Boolean value - True if a prompt should be issued asking the user
   *          if they want to save before an action is performed
   * 
   * @return Boolean value, always true
   */
  protected boolean saveDefaultSettings(
      boolean prompt
  ) {
    // only update record if something changed
    if (defaultChanged) {
      // defaultChanged gets set to true if input changed listener gets called
      defaultChanged = false;

      // The flag is cleared before the prompt, so declining discards the changes for this session
      // and a later close does not ask again.
      if (prompt) {
        int answer = EclipseOptionPane.showConfirmDialog("eclipseformssetup~saveChanges", getContentPane(),
            "Do you wish to save your changes?", "Eclipse Forms Setup", EclipseOptionPane.YES_NO_OPTION,
            EclipseOptionPane.QUESTION_MESSAGE);

        // if user declines, skip saving
        if (answer == EclipseOptionPane.NO_OPTION) return true;
      }

      // otherwise, update record
      Tools.updateRecord(getContentPane(), DEFAULT_CTRL, defaultSettings, origDefaultSettings, false, "", "CONTROL",
          false, true);
    }
    return true;
  }

  /**
   * Gets the default settings for Forms. Defaults the forms server port if it
   * is not set.
   */
  protected void getDefaultSettings() {
    // Keeps a separate copy of the record as read, so updateRecord can compare it with the edited
    // copy.
    defaultSettings = Tools.readControlRecord(DEFAULT_CTRL);
    origDefaultSettings = new EDynArray(defaultSettings);
    // Sets a default forms server port of 24500 when none is stored. This counts as an edit only
    // if the user also changes a field.
    if (defaultSettings.get(17, 2).equals("")) defaultSettings.set(17, 2, "24500");
  } // getDefaultSettings

  /**
   * Displays the default settings tab. Shows the current default settings for
   * Forms in the input fields.
   */
  private void displayDefaultTab() {
    // The value is set before the listener is added, so loading does not mark the settings as
    // changed. Each call to this method adds the listener again, so repeated selections can
    // register it more than once.
    logoPath.setValue(defaultSettings.get(1).toString());
    logoPath.addInputChangeListener(this);
    checkSignatureFile.setValue(defaultSettings.get(16).toString());
    checkSignatureFile.addInputChangeListener(this);
    faxPrefix.setValue(defaultSettings.get(3).toString());
    faxPrefix.addInputChangeListener(this);
    faxHost.setValue(defaultSettings.get(5).toString());
    faxHost.addInputChangeListener(this);
    defaultPrinter.setValue(defaultSettings.get(6).toString());
    defaultPrinter.addInputChangeListener(this);
    documentsPerBatch.setValue(defaultSettings.get(7).toString());
    documentsPerBatch.addInputChangeListener(this);
    eclipseHost.setValue(defaultSettings.get(15, 1).toString());
    eclipseHost.addInputChangeListener(this);
    eclipsePort.setValue(defaultSettings.get(15, 2).toString());
    eclipsePort.addInputChangeListener(this);

    // When PDF archiving is not licensed, the field shows "Not Allowed", gets no listener, and
    // attribute 9 is never rewritten from it.
    if (isPDFEnabled) {
      enablePDF.setValue(defaultSettings.get(9).toString());
      enablePDF.addInputChangeListener(this);
    } else {
      enablePDF.setValue("Not Allowed");
    }

    pdfNetworkPath.setValue(defaultSettings.get(10).toString());
    pdfNetworkPath.addInputChangeListener(this);
    pdfLocalPath.setValue(defaultSettings.get(19).toString());
    pdfLocalPath.addInputChangeListener(this);
    defaultPDF.setValue(defaultSettings.get(11).toString());
    defaultPDF.addInputChangeListener(this);
    formscapeHost.setValue(defaultSettings.get(17, 1).toString());
    formscapeHost.addInputChangeListener(this);
    formscapePort.setValue(defaultSettings.get(17, 2).toString());
    formscapePort.addInputChangeListener(this);

    // checked only if the field is set
    if (defaultSettings.get(8).equals("")) showUnitPrice.setSelected(false);
    else showUnitPrice.setSelected(true);

    if (defaultSettings.get(18).equals("")) customFaxSheet.setSelected(false);
    else customFaxSheet.setSelected(true);

    checkWinSecurityIcon();
  }

  public void checkWinSecurityIcon() {
    // If the call fails, arg 0 is still parsed. A non-numeric result throws NumberFormatException.
    EclipseSubroutine subr = new EclipseSubroutine("EFORMS.WINSECR.CHECK", 1);
    try {
      subr.call();
    } catch (SessionException ex) {
      LOGGER.error("Could Not Call FORMS.IS.PDF.ENABLED", ex);
      isPDFEnabled = false;
    }

    // Result codes: 1 ok, 2 settings missing, 3 settings incorrect, 4 no network path. Any other
    // value leaves the button icon unchanged.
    int result = Integer.parseInt(subr.getArg(0).toString());
    //for int returned from EFORMS.WINSECR.CHECK 1 == ok, 2 == warn, 3 == error 4 == no network path in forms
    switch (result) {
      case 1:
        winSecurityButton.setIcon(successSecurityIcon);
        winSecurityButton.setToolTipText("Security Settings Active");
        break;
      case 2:
        winSecurityButton.setIcon(warningSecurityIcon);
        winSecurityButton.setToolTipText("Security Settings Missing");
        break;
      case 3:
        winSecurityButton.setIcon(errorSecurityIcon);
        winSecurityButton.setToolTipText("Security Settings Incorrect");
        break;
      // Case 4 has no break and falls into default, which does nothing.
      case 4:
        winSecurityButton.setIcon(errorSecurityIcon);
        winSecurityButton.setToolTipText("PDF Network Path Missing");

      default:
        break;
    }
  }

  /**
   * Called from Window Controller to determine if window can be closed. Window
   * can be closed if changes are saved or discarded
   * 
   * @see com.obnedor.switcher.Switchable#windowCloseAllowed()
   */
  public boolean windowCloseAllowed() {
    return saveDefaultSettings(true);
  } // windowCloseAllowed

  /**
   * Method which gets called if any InputField's value is changed
   * 
   * @ param evt InputChangeEvent object. This object will hold onto the source
   * of the event.
   */
  public void inputValueChanged(
      InputChangeEvent evt
  ) {
    // get a copy of the source
    Object src = evt.getSource();

    // compare source vs all input fields
    if (src.equals(logoPath)) defaultSettings.set(1, logoPath.getDisplayString().replace('\n', ' '));
    else if (src.equals(checkSignatureFile)) defaultSettings.set(16, checkSignatureFile.getDisplayString().replace('\n', ' '));
    else if (src.equals(faxPrefix)) defaultSettings.set(3, faxPrefix.getDisplayString());
    else if (src.equals(faxHost)) defaultSettings.set(5, faxHost.getDisplayString());
    else if (src.equals(defaultPrinter)) defaultSettings.set(6, defaultPrinter.getDisplayString());
    else if (src.equals(documentsPerBatch)) defaultSettings.set(7, documentsPerBatch.getDisplayString());
    else if (src.equals(showUnitPrice)) defaultSettings.set(8, (showUnitPrice.isSelected() ? "1" : ""));
    else if (src.equals(eclipseHost)) defaultSettings.set(15, 1, Tools.trim(eclipseHost.getDisplayString()));
    else if (src.equals(eclipsePort)) defaultSettings.set(15, 2, Tools.trim(eclipsePort.getDisplayString()));
    else if (src.equals(enablePDF)) defaultSettings.set(9, enablePDF.getValue().get(2));
    else if (src.equals(pdfNetworkPath)) { defaultSettings.set(10, pdfNetworkPath.getDisplayString().replace('\n', ' ')); }
    else if (src.equals(pdfLocalPath)) defaultSettings.set(19, pdfLocalPath.getDisplayString().replace('\n', ' '));
    else if (src.equals(defaultPDF)) defaultSettings.set(11, defaultPDF.getDisplayString());
    else if (src.equals(formscapeHost)) defaultSettings.set(17, 1, Tools.trim(formscapeHost.getDisplayString()));
    else if (src.equals(formscapePort)) defaultSettings.set(17, 2, Tools.trim(formscapePort.getDisplayString()));
    else if (src.equals(customFaxSheet)) defaultSettings.set(18, (customFaxSheet.isSelected() ? "1" : ""));
    else return;

    // otherwise data change, set changed flag
    defaultChanged = true;
  }

  /**
   * Called when evt occurs in the parents screen
   * 
   * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
   */
  public void actionPerformed(
      ActionEvent evt
  ) {
    String cmd = evt.getActionCommand();

    if (cmd.equals("Save")) {
      saveDefaultSettings(false);
    } else if (cmd.equals("Log")) {
      MaintenanceLog maintLog = new MaintenanceLog("CONTROL", "ECLIPSE.FORMS.DEFAULTS", "Eclipse Forms - Default Settings");
      EclipseWindowController.showDialog(getContentPane(), maintLog, true);
    } else if (evt.getSource().equals(winSecurityButton)) {
      // The record key is the third "/"-separated piece of the network path, upper-cased. Example:
      // "//srv/share" gives "WINSECR~SRV". The field's current text is used, even if it has not
      // been saved yet.
      winSecurityControlRecord =
          Tools.readControlRecord("WINSECR~" + Tools.field(pdfNetworkPath.getDisplayString(), "/", 3).toUpperCase());
      origWinSecurityControlRecord = new EDynArray(winSecurityControlRecord);
      EclipseFormsWindowsSecurityPopup popup = new EclipseFormsWindowsSecurityPopup(winSecurityControlRecord);
      EclipseWindowController.showDialog(getContentPane(), popup, true);
      // Return option 3 means the popup was accepted. The record is saved only if its contents
      // differ from what was read.
      if (popup.getReturnOption() == 3) {
        winSecurityControlRecord = new EDynArray(popup.getReturnValue());
        if (!winSecurityControlRecord.equals(origWinSecurityControlRecord)) {
          Tools.updateRecord(
              getContentPane(),
              "WINSECR~" + Tools.field(pdfNetworkPath.getDisplayString(), "/", 3).toUpperCase(),
              winSecurityControlRecord,
              origWinSecurityControlRecord,
              false,
              "",
              "CONTROL",
              false,
              true);
          // Cached control data is cleared so this session reads the new record. Other users still
          // have to restart.
          StaticDataManager.clearCMPRecordData();
          EclipseOptionPane.showConfirmDialog(
              "relogWarn",
              getContentPane(),
              "Users will have to restart Solar for these changes to take effect.",
              "Restart Warning",
              EclipseOptionPane.OK_OPTION,
              EclipseOptionPane.WARNING_MESSAGE);
        }
        //refresh the security icon
        checkWinSecurityIcon();
      }

    }
  } // actionPerformed method

  public String getPDFEnabled() {
    return enablePDF.getDisplayString();
  }

  protected void checkPDFArchiveEnabled() {
    // Arg 0 is "ALL". Arg 1 is "1" when archiving is enabled. As with the other calls, arg 1 is
    // still read if the call fails.
    EclipseSubroutine subr = new EclipseSubroutine("FORMS.IS.PDF.ENABLED", 3);
    subr.setArg(0, "ALL");

    try {
      subr.call();
    } catch (SessionException ex) {
      LOGGER.error("Could Not Call FORMS.IS.PDF.ENABLED", ex);
      isPDFEnabled = false;
    }

    isPDFEnabled = subr.getArg(1).toString().equals("1");
    return;
  }

  protected InputField logoPath;
  protected InputField checkSignatureFile;
  protected InputField faxPrefix;
  protected InputField faxHost;
  protected InputField defaultPrinter;
  protected InputField documentsPerBatch;
  protected EclipseCheckBox showUnitPrice;
  protected InputField eclipseHost;
  protected InputField eclipsePort;
  protected InputField enablePDF;
  protected InputField pdfNetworkPath;
  protected InputField pdfLocalPath;
  protected InputField defaultPDF;
  protected InputField pdfProcessorField;
  protected InputField httpTransferField;
  protected InputField formscapeHost;
  protected InputField formscapePort;
  protected EButton winSecurityButton;
  protected Icon successSecurityIcon;
  protected Icon warningSecurityIcon;
  protected Icon errorSecurityIcon;
  protected EclipseCheckBox customFaxSheet;

  // subroutine arg data
  protected EDynArray defaultSettings;
  protected EDynArray origDefaultSettings;
  protected EDynArray winSecurityControlRecord;
  protected EDynArray origWinSecurityControlRecord;

  // data change flags
  protected boolean defaultChanged;
  protected boolean isPDFEnabled;

  // view_only flag
  protected boolean view_only;

  /**
   * Logging instance
   */
  protected static final Logger LOGGER = Logger.getLogger(EclipseFormsSetup.class);

  protected static final String DEFAULT_TAB = "Default Settings";
  protected static final String DEFAULT_CTRL = "ECLIPSE.FORMS.DEFAULTS";

  private static final String helpid = "eclipseformssetup~";
} // class
