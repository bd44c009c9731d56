/*
 * Lets a user choose Default, Small Business or Enterprise and stores the matching code "0", "1"
 * or "2" in the MISC.DATA record keyed "EDITION~" plus the user name without its first two
 * characters. The pane is shown only when the upper-cased user name starts with "E:". On frame
 * open, loadData maps the stored code to a display value for the one input field. Edits set
 * changed_flag, and OK, the File menu's Save item and the close prompt call saveImpl, which maps
 * the field's display text back to a code through getNewRecord. initContent has to run first,
 * because the other methods use the field it creates.
 */
package com.obnedor.tools.small.business;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * Testing interface to change the Eclipse Small Business flag. It will set the
 * flag for the current user by writing MISC.DATA EDITION~USERNAME
 */
public class SmallBusinessSwitch extends ContentPane implements InputChangeListener {

   private static final String CLASS_NAME = Tools.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

   public SmallBusinessSwitch() {
      super();
      setTitle("Testing: Change Eclipse Edition");

      mainWindow = EclipseMainWindowFX.getInstance();
      // Upper-casing makes the "E:" test and the record key case-independent: "e:abc" becomes
      // "E:ABC", and the key is then "EDITION~ABC".
      system_user = mainWindow.getUserName().toUpperCase();
   }

   //=======================================
   public void initContent() {
      InputPanel standardPanel = new InputPanel();

      //* Create SmallBusinessFlag InputField *
      smallBusinessFlag = new InputField("SmallBusinessFlag", new Validation("D:Default\u00fdSmall Business\u00fdEnterprise", "MCU"), -1, true);
      smallBusinessFlag.setPreferredWidth(15);
      smallBusinessFlag.addInputChangeListener(this);
      standardPanel.add("Eclipse Edition", smallBusinessFlag);

      JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      EButton ok_button = new EButton("Ok", "OK");
      EButton cancel_button = new EButton("Cancel", "Cancel");
      ok_button.setMnemonic('O');
      cancel_button.setMnemonic('C');
      ok_button.addActionListener(this);
      cancel_button.addActionListener(this);
      button_panel.add(ok_button);
      button_panel.add(cancel_button);

      add(standardPanel, BorderLayout.NORTH);
      add(button_panel, BorderLayout.SOUTH);

   }

   public boolean shouldShowPane(ContentPane windowid) {
      // The substring(2) calls in loadData and saveImpl rely on this prefix being present, since
      // they drop exactly these two characters from the name.
      return system_user.startsWith("E:");
   }

   public void frameOpened(EclipseFrameEvent e) {
      loadData();
   }

   public boolean hasExternalMenus() {
      return true;
   }

   public java.awt.Component[] getExternalMenus() {
      EMenu[] menus = new EMenu[1];

      menus[0] = new EMenu("File", 'F', this);
      menus[0].addItem("Save", 'S', java.awt.event.KeyEvent.VK_S, this);
      menus[0].addSeparator();
      menus[0].addExitItem(this);

      return menus;
   }

   //*********************************************************************
   //*********************************************************************
   public EDynArray getNewRecord() {
      // The display text at value position 1 picks the code; for example "Small Business" gives
      // "1". Any text outside the three choices falls back to "0", the same code as Default.
      String display = (smallBusinessFlag.getValue().toString(1));
      String value;
      switch (display) {
         case "Default":
            value = "0";
            break;
         case "Small Business":
            value = "1";
            break;
         case "Enterprise":
            value = "2";
            break;
         default:
            value = "0";
            break;
      }
      newRec = new EDynArray();

      // The code is stored as a string in attribute 1 of a fresh record, which replaces any
      // earlier newRec.
      newRec.set(1, value);

      return newRec;
   }

   //*********************************************************************
   //*********************************************************************
   protected void saveImpl() {
      // Called for its side effect of refilling newRec, which the write below uses.
      getNewRecord();

      try {
         Tools.writeRecord("MISC.DATA", "EDITION~" + system_user.substring(2), newRec);
      } catch (Exception e) {
         // A failed write is logged and not rethrown, and changed_flag is cleared below either
         // way.
         LOGGER.error("Error writing MISC.DATA file: " + e);
      }

      changed_flag = false;
   }

   //*********************************************************************
   //*********************************************************************
   private void loadData() {
      oldRec = Tools.readRecord("MISC.DATA", "EDITION~" + system_user.substring(2));
      String value = "0";
      // A null record leaves the code at "0". Unknown codes map to Default here, just as unknown
      // text maps to "0" in getNewRecord, so loading and saving agree on the same three pairs.
      if (oldRec != null) {
         value = oldRec.get(1).toString();
      }
      String display;
      switch (value) {
         case "0":
            display = "Default";
            break;
         case "1":
            display = "Small Business";
            break;
         case "2":
            display = "Enterprise";
            break;
         default:
            display = "Default";
            break;
      }
      newRec = new EDynArray();
      smallBusinessFlag.setValue(display);
      // Cleared last, so the pane opens with no pending change.
      changed_flag = false;
   }

   //*********************************************************************
   // Events Methods
   //*********************************************************************
   public void inputValueChanged(InputChangeEvent evt) {
      changed_flag = true;
   }

   public boolean windowCloseAllowed() {
      boolean closeAllowed = true;

      // With no pending change the window closes. Otherwise the save dialog's result decides: 6
      // saves and closes, 0 keeps the window open, and any other value closes without saving.
      if (changed_flag) {
         int i = EclipseOptionPane.showSaveDialog("saveSmallBusinessSwitch", this);
         if (i == 6) {
            saveImpl();
            closeAllowed = true;
         } else if (i == 0)
            closeAllowed = false;
      }
      return closeAllowed;
   }

   public void actionPerformed(java.awt.event.ActionEvent e) {
      // Commands come from the two buttons ("Cancel", "OK") and the File menu ("Save", "Exit"). OK
      // and Save write only when something changed, and Save leaves the window open.
      if (e.getActionCommand().equals("Cancel")) {
         setReturnValue("Cancel");
         closeWindow(false);
      } else if (e.getActionCommand().equals("OK")) {
         if (changed_flag)
            saveImpl();
         setReturnValue("OK");
         closeWindow(false);
      } else if (e.getActionCommand().equals("Save")) {
         if (changed_flag)
            saveImpl();
      } else if (e.getActionCommand().equals("Exit")) {
         closeWindow();
      }
   }

   private InputField smallBusinessFlag;
   private boolean changed_flag;
   private EDynArray newRec;
   private EDynArray oldRec;
   private String system_user;
   private EclipseMainWindowFX mainWindow;
}
