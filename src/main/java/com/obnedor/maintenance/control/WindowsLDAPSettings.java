/*
 * Edits LDAP server settings stored in the WINDOWS.LDAP.SERVERS.DATA control record, which
 * initValues uses as the record ID whatever id is passed in. Field 1 holds one value per server,
 * with subvalues for host, port and SSL flag. Field 2 holds the encrypted KeyStore password, field
 * 3 the certificate number and field 4 the force-retry flag. buildUI creates the table and inputs,
 * then calls loadData, which needs them to exist. On save, getNewRecord rebuilds all four fields
 * and saveData writes them against a fresh read from getOldRecord.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.security.Crypt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.io.UnsupportedEncodingException;

import javax.swing.JPanel;

public class WindowsLDAPSettings extends ControlRecordEditor {


  private EclipseTable table;
  private EPasswordField passwordInput;
  private NumberInput certInput;
  private EclipseCheckBox forceRetryInput;

  /**
   * The same key is used by both Crypt.decryptString in loadData and Crypt.encryptString in
   * getNewRecord, so the two calls must keep sharing it.
   */
  private static final String PASSWORD_KEY = "YOUR_PASSWORD_KEY";
  private void loadData() {
    EDynArray data = getOldRecord();

    EDynArray tableData = new EDynArray();
    // Each value j of field 1 becomes table row j, with subvalues 1 to 3 going to the server, port
    // and SSL columns.
    for (int j = 1; j <= data.dcount(1); j++) {
      tableData.set(j, 1, data.toString(1,j,1));
      tableData.set(j, 2, data.toString(1,j,2));
      tableData.set(j, 3, data.toString(1,j,3));
    }
    table.setData(tableData);

    //Decrypt the saved password
    String password = data.toString(2);
    // An empty stored password is left blank rather than decrypted; if decryption fails, the error
    // is logged and shown and the field is cleared.
    if (!password.isEmpty()) {
	try {
	    password = Crypt.decryptString(password,PASSWORD_KEY);
	} catch (UnsupportedEncodingException ex) {
	    String message = "Unable to load Java KeyStore password!";
	    LOGGER.error(message,ex);
	    EclipseOptionPane.showErrorMessage("password_error",this,message);
	    password = "";
	}
    }
    passwordInput.setText(password);
    //ID is the cert number
    certInput.setID(data.toString(3));
    forceRetryInput.setSelected(data.toBoolean(4));
  }


  private boolean saveData() {
    Tools.updateRecord(this,controlID,getNewRecord(),getOldRecord(),false,"","CONTROL",false,true);
    return true;
  }


  @Override
  public void initValues(String id, String disp, EDynArray cmp_rec, boolean viewOnly) {
      super.initValues("WINDOWS.LDAP.SERVERS.DATA", disp, cmp_rec, viewOnly);
  }

  @Override
  protected JPanel buildUI() {
    JPanel panel = new JPanel(new BorderLayout());

    EclipseTableColumn[] cols = new EclipseTableColumn[3];
    cols[0] = TableColumnFactory.createInputTableColumn("LDAP Servers", null, -1, true, false, 50);
    cols[1] = TableColumnFactory.createNumberColumn("LDAP Ports",0,0,true,20);
    cols[2] = TableColumnFactory.createCheckBoxColumn("Use SSL", true);
    table = new EclipseTable(cols);
    table.setEnterToTabMap();
    // Registers this editor so inputValueChanged runs on every cell edit.
    table.addTableInputChangeListener(this);
    table.setHelpID("ldapTable");

    JPanel tablePanel = new JPanel(new BorderLayout());
    tablePanel.add(table.getScrollContainer(),BorderLayout.CENTER);

    //Information label
    ELabel info = new ELabel("help", "<html>LDAP server names or IP addresses can be listed. Do not include any prefix (e.g. ldap://) when listing servers. "
                             + "If the LDAP Port is left blank, then the default port will be used. The default port for non-SSL is 389 "
                             + "and the default port of SSL is 636.</html>");
    //Show the information text in italics
    info.setFont(info.getFont().deriveFont(Font.ITALIC));

    tablePanel.add(info, BorderLayout.SOUTH);

    InputPanel inputPanel = new InputPanel();

    passwordInput = new EPasswordField("keystore_password");
    certInput = new NumberInput("cert_id",0);
    forceRetryInput = new EclipseCheckBox("force_retry","Force Application Server to retry SSL certificate authorization");

    //Width of the certificate ID input
    certInput.setPreferredWidth(10);

    inputPanel.add("Java KeyStore Password (leave blank for default password)",passwordInput);
    inputPanel.add("LDAP Server Certificate Number (leave blank for default certificate)",certInput);
    inputPanel.add(forceRetryInput);

    panel.add(tablePanel, BorderLayout.CENTER);
    panel.add(inputPanel, BorderLayout.SOUTH);

    panel.setPreferredSize(new Dimension(600,400));
    loadData();
    return panel;
  }

  @Override
  public EDynArray getNewRecord() {
    EDynArray newRec = new EDynArray();

    int pos = 1;
    for (int i = 0; i < table.getRowCount(); i++) {
      // Rows without a server name are skipped and pos only advances on kept rows, so stored
      // values stay contiguous.
      if (!table.getDisplayValueAt(i,0).isEmpty()) {
        newRec.set(1,pos,1,table.getDisplayValueAt(i,0));
        newRec.set(1,pos,2,table.getDisplayValueAt(i,1));
        // The ID value of the checkbox column is stored as the SSL flag.
        newRec.set(1,pos,3,table.getIDValueAt(i,2));
        pos++;
      }
    }

    //Encrypt the Java Keystore Password
    String password = new String(passwordInput.getPassword());
    // A blank password is saved as blank; if encryption fails, a blank password is saved and the
    // error is logged and shown.
    if (!password.isEmpty()) {
	try {
	    password = Crypt.encryptString(password,PASSWORD_KEY);
	} catch(UnsupportedEncodingException ex) {
	    String message = "Unable to save Java KeyStore password!";
	    LOGGER.error(message,ex);
	    EclipseOptionPane.showErrorMessage("password_error",this,message);
	    password = "";
	}
    }
    newRec.set(2, password);
    newRec.set(3,certInput.getID());
    // The flag is stored as "1" when checked and as an empty string otherwise.
    newRec.set(4, forceRetryInput.isSelected() ? "1" : "");
    return newRec;
  }

  @Override
  public EDynArray getOldRecord() {
    // Reads the record from storage on every call instead of caching it.
    return Tools.readControlRecord(controlID);
  }

  @Override
  protected int saveImpl() {

    boolean saveResult = saveData();

    if (saveResult) {
      return 3;
    }

    return 0;
  }

  @Override
  public void inputValueChanged(TableInputChangeEvent evt) {
    // Entering 636 in the port column ticks Use SSL on that row; any other port leaves the
    // checkbox unchanged.
    if (evt.getColumn() == 1) {
      int row = evt.getRow();
      if (evt.getNewID().equals("636")) {
        table.setValueAtAbsolute("1", row, 2, false);
      }
    }
  }

  private static final Logger LOGGER = Logger.getLogger(WindowsLDAPSettings.class);
}
