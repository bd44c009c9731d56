/*
 * Shows a form of seven required TPCx setup values, fills it from the TPCX.SETUP.MAINT.READ
 * subroutine when the frame opens, and decides on close whether the entered values may be kept.
 * initContent must run first because frameOpened and windowCloseAllowed both use the fields it
 * creates. windowCloseAllowed compares the values the user entered with the record loaded in
 * frameOpened. It writes a new TPCX.INFO control record only when nothing was loaded.
 */
package com.obnedor.addon.tpcx;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Add-on that permits maintenance of TPCx setup data
 *
 */
public class TpcxSetupMaintenance extends ContentPane {
  /** {@link Logger} to log data */
  private static final Logger logger = Logger.getLogger(TpcxSetupMaintenance.class);

  /**
   * Each field maps to a fixed attribute position of the setup record, 1 through 7 in declaration
   * order. frameOpened and windowCloseAllowed use the same positions, so reordering must change
   * both.
   */
  private InputField serverAddress;
  private InputField serverPort;
  private InputField httpAddress;
  private InputField systemId;
  private InputField spokeVersion;
  private InputField isaTemplate;
  private InputField priceCustomer;
  
  /**
   * The setup record as read in frameOpened. It stays null when the read fails before it is
   * assigned, and windowCloseAllowed writes a record only in that null case.
   */
  private EDynArray tpcxInfo;
  
  /*
   * (non-Javadoc)
   * 
   * @see com.obnedor.ContentPane#initContent()
   */
  @Override
  public void initContent() {
    setTitle("TPCx Setup Maintenance");

    serverAddress = new InputField("SERVER_ADDRESS", null, -1, true);
    serverPort = new NumberInput("SERVER_PORT", 0);
    httpAddress = new InputField("HTTP_ADDRESS", null, -1, true);
    systemId = new InputField("SYSTEM_ID", null, -1, true);
    spokeVersion = new InputField("SPOKE_VERSION", null, -1, true);
    isaTemplate = new InputField("ISA_TEMPLATE", new Validation("F:EDI.ISA", ""), -1, true);
    priceCustomer = new InputField("PRICE_CUSTOMER", new CustomerValidation(), -1, true);

    serverAddress.setPreferredWidth(20);
    
    // Registering each field with its own message lets checkRequiredFields in windowCloseAllowed
    // refuse to close while any of them is empty.
    addRequiredField(serverAddress, "The TPCx server address must be filled in");
    addRequiredField(serverPort, "The TPCx server port must be filled in");
    addRequiredField(httpAddress, "The TPCx Servlet address must be filled in");
    addRequiredField(systemId, "The TPCx system ID must be filled in");
    addRequiredField(spokeVersion, "The TPCx Spoke version must be filled in");
    addRequiredField(isaTemplate, "The TPCx ISA template must be filled in");
    addRequiredField(priceCustomer, "The TPCx dead stock pricing customer must be filled in");
    
    InputPanel p = new InputPanel();
    p.add("TPCx Server Address", serverAddress);
    p.add("TPCx Server Port", serverPort);
    p.add("TPCx Servlet Address", httpAddress);
    p.add("TPCx System ID", systemId);
    p.add("TPCx Spoke Version", spokeVersion);
    p.add("TPCx ISA Template", isaTemplate);
    p.add("Dead Stock Price Customer", priceCustomer);

    // Both buttons use this pane as their listener, so their clicks arrive in actionPerformed.
    JPanel buttons = new JPanel();
    EButton b = new EButton("OK_BUTTON", "OK");
    b.addActionListener(this);
    buttons.add(b);
    b = new EButton("CANCEL_BUTTON", "Cancel");
    b.addActionListener(this);
    buttons.add(b);

    setLayout(new BorderLayout());

    // Sets an empty border with 6 pixels above, 5 on the left and right, and none below.
    setBorder(BorderFactory.createEmptyBorder(6, 5, 0, 5));
    add(p, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obnedor.ContentPane#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();

    // OK calls closeWindow with no argument, while Cancel passes false. Other action commands are
    // ignored.
    if (cmd.equals("OK")) {
      closeWindow();
    } else if (cmd.equals("Cancel")) {
      closeWindow(false);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
   */
  @Override
  public void frameOpened(EclipseFrameEvent evt) {
    try {
      // Declares the subroutine with two arguments. Argument 0 comes back as the setup record, and
      // argument 1 as the customer name shown with the price customer ID.
      EclipseSubroutine subr = new EclipseSubroutine("TPCX.SETUP.MAINT.READ", 2);
      subr.call();
      tpcxInfo = new EDynArray(subr.getArg(0));

      String custName = subr.getArg(1);
      
      // Attributes 1 to 7 fill the fields in the same order that windowCloseAllowed reads them
      // back.
      serverAddress.setValue(tpcxInfo.toString(1));
      serverPort.setValue(tpcxInfo.toString(2));
      httpAddress.setValue(tpcxInfo.toString(3));
      systemId.setValue(tpcxInfo.toString(4));
      spokeVersion.setValue(tpcxInfo.toString(5));
      isaTemplate.setValue(tpcxInfo.toString(6));
      // The customer input takes both the ID from attribute 7 and the name from the second
      // subroutine argument.
      priceCustomer.setValue(tpcxInfo.toString(7), custName);
    } catch (Exception e) {
      // Any exception, whether from the call or from filling the fields, shows one error dialog
      // and logs the cause.
      EclipseOptionPane.showErrorMessage("LOAD_ERROR", this, "Error loading the TPCx setup data");
      logger.error("Error loading TPCx setup data", e);
    }
  }
  
  /**
   * This method determines if the add-on window is allowed to close. It verifies that all required fields
   * have values. If the entered data differs and no setup data was loaded, the new data is written to the
   * TPCX.INFO control record.
   * @return  true if all required fields have data and either no data was changed or the new data was
   *          successfully written
   */
  @Override
  public boolean windowCloseAllowed() {
    // Starts false, so a failed required-field check or a failed write keeps the window open.
    boolean closeOk = false;
    
    if (checkRequiredFields()) {     // All required fields have values
      // Rebuilds the record from the current ID of each field, in the same positions used when
      // loading.
      EDynArray newTpcxInfo = new EDynArray();
      newTpcxInfo.set(1, serverAddress.getID());
      newTpcxInfo.set(2, serverPort.getID());
      newTpcxInfo.set(3, httpAddress.getID());
      newTpcxInfo.set(4, systemId.getID());
      newTpcxInfo.set(5, spokeVersion.getID());
      newTpcxInfo.set(6, isaTemplate.getID());
      newTpcxInfo.set(7, priceCustomer.getID());
      
      // If the entered values match the loaded record, the window closes without writing anything.
      if (newTpcxInfo.equals(tpcxInfo)) {   // Data did not change
        closeOk = true;
      } else {
        // The record is written to the CONTROL file under key TPCX.INFO only when no record was
        // loaded.
        if (tpcxInfo == null) {
          try {
            Tools.writeRecord("CONTROL", "TPCX.INFO", newTpcxInfo);
            closeOk = true;
          } catch (Exception e) {
            // When the write fails, the user sees a message and closeOk stays false, so the window
            // stays open for another try.
            logger.error("Error updating TPCx setup data");
            EclipseOptionPane.showErrorMessage("UPDATE_ERROR", this, "Error saving data.  Please try again.");
            closeOk = false;
          }
        } 
      }
    }
    return closeOk;
  }
}
