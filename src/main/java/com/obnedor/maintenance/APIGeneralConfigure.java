/*
 * Lets a user view and edit the server-side API settings record. It shows two tabs: monitor
 * intervals in minutes, and trusted root certificate options. setData loads the record with the
 * GET.API.SETTINGS subroutine into apiSettings and fills the fields from fixed positions. saveData
 * writes the field values back into those same positions and sends the whole record with
 * SET.API.SETTINGS. Every field reports edits to inputValueChanged, which sets the changed flag.
 * The Save menu item, deselection and window closing all consult that flag, and they prompt or
 * block when a save fails.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class APIGeneralConfigure extends Switchable implements InputChangeListener, ActionListener
{
  /* ui elements */
  private NumberInput			monitor;
  private NumberInput			logPurge;
  private NumberInput			sessionTimeout;
  private NumberInput			authTimeout;
  private InputField            certificateName;
  private InputField            certificateType;
  private InputField            certificateFormat;
  private InputField            certificateAlgo;
  
  private InputField            sSLVersion;

  /**
   * The dirty flag. Any field edit sets it, and only a successful save or a No answer in
   * windowCloseAllowed clears it.
   */
  private boolean				changed = false;
  /**
   * The owning window. It is used as the parent of every dialog this screen shows.
   */
  private ContentPane			parent;
  
  /**
   * A positional record loaded by setData. Positions 3 to 6 hold intervals in seconds, positions
   * 12 to 15 hold certificate codes, and position 19 holds the SSL version. Positions not touched
   * here are sent back exactly as they were loaded.
   */
  private EDynArray				apiSettings;
  
  
  public APIGeneralConfigure(ContentPane parent)
  {
    GridBagConstraints	gc;
    
    this.parent = parent;
    
    gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.BOTH;
    gc.weightx = 0.98;
    gc.gridwidth = 5;
    
    EclipseTabbedPane tabs = new EclipseTabbedPane();
    
    tabs.add(createGeneralPanel(), "General Settings");
    // Mnemonic indexes 0 and 1 follow the order in which the tabs are added just above.
    tabs.setMnemonicAt(0, KeyEvent.VK_G);
    
    tabs.add(createCertInfoPanel(), "API Trusted Root Certificate Settings");
    tabs.setMnemonicAt(1, KeyEvent.VK_A);
    
    setLayout(new BorderLayout());
    add(tabs, BorderLayout.NORTH);

    
    // This must run after both panels are built, because it writes into the fields they create.
    setData();
  }
  
  
  private JPanel createPrivateKeyPanel()
  {
    InputPanel  ip;
    JPanel      p;
    LabelBorder	lb;
    String 		privateKeyFormat_ids, privateKeyFormat_disp;

    ip = new InputPanel();
    
    InputField  privateKeyPath;
    InputField  privateKeyFormat;
    InputField  privateKeyPassPhrase;

    
    // These fields are local, so their values are not read by setData or saveData.
    privateKeyPath = new InputField("privateKeyPath", null, 100, true);
    privateKeyPath.addInputChangeListener(this);
    
    /* Private Key Format Dropdown */
    privateKeyFormat_ids = "\u00fd" + "1" + "\u00fd" + "2";
    privateKeyFormat_disp = "\u00fd" + "PEM" + "\u00fd" + "DER";
    privateKeyFormat = new InputField("privateKeyFormat", new DataValidation(new EDynArray(privateKeyFormat_ids),
                                                               new EDynArray(privateKeyFormat_disp)), 50, true);
    privateKeyFormat.addInputChangeListener(this);
    
    /* Private Key Password field */
    privateKeyPassPhrase = new InputField("privateKeyPassPhrase", null, 100, true);
    privateKeyPassPhrase.addInputChangeListener(this);

    
    ip.add("PrivateKey Path", privateKeyPath);
    ip.add("Format (Default - DER)", privateKeyFormat );
    ip.add("Pass Phrase", privateKeyPassPhrase);
    
    JLabel privateKeySettingsLabel = new JLabel("Private key Settings");
    lb = new LabelBorder(this, privateKeySettingsLabel, 2);
    
    p = new JPanel(new BorderLayout());
    p.setBorder(BorderFactory.createCompoundBorder(lb, BorderFactory.createEmptyBorder(0, 5, 0, 5)));
    p.add(ip, BorderLayout.CENTER);
    
    return p;
  }
  
  
  
  private JPanel createCertInfoPanel()
  {
    InputPanel  ip;
    JPanel      p;
    String 		certType_ids, certType_disp;
    String 		certFormat_ids, certFormat_disp;
    String 		certAlgo_ids, certAlgo_disp;
    String 		sslVersion_disp;
    
    ip = new InputPanel();
    

    /* Certificate Name Field */
    this.certificateName = new InputField("certName", null, -1, true);
    certificateName.addInputChangeListener(this);

    /* Certificate Type Dropdown */
    certType_ids = "\u00fd" + "1" + "\u00fd" + "2" + "\u00fd" + "3";
    certType_disp = "\u00fd" + "C/S" + "\u00fd" + "Issuer" + "\u00fd" + "Cert Revocation";
    this.certificateType = new InputField("certType",
      new DataValidation(new EDynArray(certType_ids), new EDynArray(certType_disp)), -1, true);
    certificateType.addInputChangeListener(this);

    /* Certificate Format Dropdown */
    certFormat_ids = "\u00fd" + "1" + "\u00fd" + "2";
    certFormat_disp = "\u00fd" + "PEM" + "\u00fd" + "DER";
    this.certificateFormat = new InputField("certFormat",
      new DataValidation(new EDynArray(certFormat_ids), new EDynArray(certFormat_disp)), -1, true);
    certificateFormat.addInputChangeListener(this);

    /* Certificate Algorithm Dropdown */
    certAlgo_ids = "\u00fd" + "1" + "\u00fd" + "2";
    certAlgo_disp = "\u00fd" + "RSA" + "\u00fd" + "DSA";
    this.certificateAlgo = new InputField("certAlgo",
      new DataValidation(new EDynArray(certAlgo_ids), new EDynArray(certAlgo_disp)), -1, true);
    certificateAlgo.addInputChangeListener(this);
    
    // Unlike the other dropdowns, this list has labels but no separate ids.
    sslVersion_disp = "\u00fd" + "SSLv2" + "\u00fd" + "SSLv3" + "\u00fd" + "TLSv1" + "\u00fd" + "TLSv1.1" + "\u00fd" + "TLSv1.2";
    /* SSL Version Dropdown */
    this.sSLVersion = new InputField("SslVersion",
    new DataValidation(new EDynArray(sslVersion_disp)), -1, true);
    sSLVersion.addInputChangeListener(this);

    /* Add fields to input panel */
    ip.add("Name", certificateName);
    ip.add("Type (Default - Issuer)", certificateType);
    ip.add("Format (Default - DER)", certificateFormat);
    ip.add("Algorithim (Default - RSA)", certificateAlgo);
    ip.add("Security (SSL protocol version. Default - TLSv1)", sSLVersion);

    p = new JPanel(new BorderLayout());
    p.add(ip, BorderLayout.CENTER);
    
    return p;
  }
   
  private JPanel createGeneralPanel()
  {
    InputPanel  ip;
    JPanel      p;
    
    ip = new InputPanel();
    
    // Each field starts at 0 until setData replaces it with the stored value converted to minutes.
    monitor = new NumberInput("monitor", 0);
    logPurge = new NumberInput("logPurge", 0);
    sessionTimeout = new NumberInput("sessionTimeout", 0);
    authTimeout = new NumberInput("authTimeout", 0);
    
    monitor.setPreferredWidth(10);
    logPurge.setPreferredWidth(10);
    sessionTimeout.setPreferredWidth(10);
    authTimeout.setPreferredWidth(10);
    
    monitor.addInputChangeListener(this);
    logPurge.addInputChangeListener(this);
    sessionTimeout.addInputChangeListener(this);
    authTimeout.addInputChangeListener(this);
    
    ip.add("Interval to run the API monitor (in minutes)", monitor);
    ip.add("Interval to run the log purge monitor (in minutes)", logPurge);
    ip.add("Interval to check session timeouts (in minutes)", sessionTimeout);
    ip.add("Interval to check alternate auth key timeouts (in minutes)", authTimeout);
        

    p = new JPanel(new BorderLayout());
    p.add(ip, BorderLayout.CENTER);
    
    return p;
  }

  
  /** 
   * Supplies the Save item for the File menu
   */
  protected JMenuItem[] getAdditionalFileMenuItems()
  {
    // JMenuItem uses its text as its default action command, so "Save" here matches the check in
    // actionPerformed.
    EMenuItem[]		items;
    
    items = new EMenuItem[1];
    items[0] = new EMenuItem("Save");
    items[0].setMnemonic('S');
    items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, false));
    items[0].addActionListener(this);
    
    return items;
  }


  public void actionPerformed(ActionEvent e)
  {
    String		cmd;
    
    cmd = e.getActionCommand();
    
    if (cmd.equals("Save"))
    {
      // Setting the flag first means a failed save leaves it true, so the confirmation below is
      // not shown.
      changed = true;
      saveData();
      // The confirmation is shown only when saveData stored the settings and cleared changed.
      if (!changed)
        EclipseOptionPane.showMessageDialog("saved", parent, "Settings saved.");
    }
  }
  
  
  /**
   * Reloads the stored settings every time this screen is shown, which replaces whatever the
   * fields held before.
   */
  protected void wasSelected()
  { setData(); }
  
  
  protected boolean willBeDeselected()
  { return windowCloseAllowed(); }


  public boolean windowCloseAllowed()
  {  
    int		retVal;
    
    // When there are no edits, the dialog is skipped and leaving is allowed.
    if (changed)
    {
      retVal = EclipseOptionPane.showSaveDialog("save", parent);
      if (retVal == EclipseOptionPane.YES_OPTION)
      {
        // If the save fails, changed stays true and closing is refused, so the unsaved edits
        // remain on screen.
        saveData();
        if (changed)
          return false;
      }
      else if (retVal == EclipseOptionPane.CANCEL_OPTION)
        return false;
      else if (retVal == EclipseOptionPane.NO_OPTION)
        changed= false;
    }
    
    return true;
  }
  
  
  private void setData()
  {
    EclipseSubroutine	subr;
    String				errMessage = "";
    int monitorVal, logPurgeVal, sessionTimeoutVal, authTimeoutVal;
  
    
    try
    {
      subr = new EclipseSubroutine("GET.API.SETTINGS", 3);
      subr.call();
      
      apiSettings = new EDynArray(subr.getArg(0));
      // The message starts as an empty string, so the catch block can print it even if the call
      // fails before this line runs.
      errMessage = subr.getArg(2);

      /* Intervals are stored in seconds and shown in minutes */
      monitorVal = (Tools.uniInt(apiSettings.get(3).toString()) / 60);
      logPurgeVal = (Tools.uniInt(apiSettings.get(4).toString()) / 60);
      sessionTimeoutVal = (Tools.uniInt(apiSettings.get(5).toString()) / 60);
      authTimeoutVal = (Tools.uniInt(apiSettings.get(6).toString()) / 60);

      monitor.setValue(monitorVal+ "");
      logPurge.setValue(logPurgeVal + "");
      sessionTimeout.setValue(sessionTimeoutVal + "");
      authTimeout.setValue(authTimeoutVal + "");
      this.certificateName.setValue(apiSettings.get(12).toString());
      // Each certificate dropdown gets both its label and its id from the same stored code. A code
      // outside the known list shows an empty label.
      this.certificateType.setDisplayString(getCertTypeDisplayString(apiSettings.get(13).toString()));
      this.certificateFormat.setDisplayString(getFormatDisplayString(apiSettings.get(14).toString()));
      this.certificateAlgo.setDisplayString(getAlgorithmDisplayString(apiSettings.get(15).toString()));
      this.certificateType.setID(apiSettings.get(13).toString());
      this.certificateFormat.setID(apiSettings.get(14).toString());
      this.certificateAlgo.setID(apiSettings.get(15).toString());
      this.sSLVersion.setDisplayString(apiSettings.get(19).toString());
    }
    catch (Exception e)
    {
      // The exception is only printed, so any fields filled before the failure keep their new
      // values while the rest keep their old ones.
      System.out.println("Error encountered calling GET.API.SETTINGS" + " - " + errMessage);
    }
  }
  
  /**
   * Turns a stored certificate type code into the dropdown label. Any other code, including an
   * empty one, gives "".
   */
  private String getCertTypeDisplayString(String value)
  {
    switch(value)
    {
      case "1":
        return ("C/S");
      case "2":
        return ("Issuer");
      case "3":
        return ("Cert Revocation");
      default:
        return "";
    }
  }
  
  /**
   * Uses the same code-to-label mapping as the format dropdowns, 1 for PEM and 2 for DER.
   */
  private String getFormatDisplayString(String value)
  {
    switch(value)
    {
      case "1":
        return "PEM";
      case "2":
        return "DER";
      default:
        return "";
    }
  }
  
  /**
   * Code 1 maps to RSA and code 2 to DSA. Anything else gives an empty label.
   */
  private String getAlgorithmDisplayString(String value)
  {
    switch(value)
    {
      case "1":
        return "RSA";
      case "2":
        return "DSA";
      default:
        return "";
    }
  }
  
  private void saveData()
  {
    EclipseSubroutine	subr;
    int     monitorVal, logPurgeVal, sessionTimeoutVal, authTimeoutVal;
    
    try
    {
      // The fields are in minutes and the record is in seconds, so 5 minutes is stored as 300. An
      // empty or non-numeric field throws here, and in that case nothing is sent to the server.
      monitorVal = Integer.parseInt(monitor.getID().toString()) * 60;
      logPurgeVal = Integer.parseInt(logPurge.getID().toString()) * 60;
      sessionTimeoutVal = Integer.parseInt(sessionTimeout.getID().toString()) * 60;
      authTimeoutVal = Integer.parseInt(authTimeout.getID().toString()) * 60;

      // If setData never loaded the record, apiSettings is null. The exception then lands in the
      // catch block and shows the error dialog.
      apiSettings.set(3, monitorVal);
      apiSettings.set(4, logPurgeVal);
      apiSettings.set(5, sessionTimeoutVal);
      apiSettings.set(6, authTimeoutVal);
      
      /* Set all certificate values to array */
      apiSettings.set(12, certificateName.getID());
      apiSettings.set(13, certificateType.getID());
      apiSettings.set(14, certificateFormat.getID());
      apiSettings.set(15, certificateAlgo.getID());
      
      apiSettings.set(19, sSLVersion.getID());
      
      subr = new EclipseSubroutine("SET.API.SETTINGS", 1);
      subr.setArg(0, apiSettings);
      subr.call();
      // The flag is cleared only after the call returns without throwing. This is what
      // actionPerformed and windowCloseAllowed check to see whether the save succeeded.
      changed = false;
    }
    catch (Exception e)
    {
      System.out.println("Error encountered calling SET.API.SETTINGS");
      // The changed flag is left untouched, so callers still see unsaved edits.
      EclipseOptionPane.showMessageDialog("saveError", parent, "Settings could not be saved.");
    }
  }


  /**
   * Any field edit marks the screen dirty, whatever the new value is.
   */
  public void inputValueChanged(InputChangeEvent evt)
  { changed = true; }

}
