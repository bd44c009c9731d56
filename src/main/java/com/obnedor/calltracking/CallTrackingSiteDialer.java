/*
 * Builds the Dial menu, binds Alt+0 to a dial action, asks which connection to use and then opens
 * it. createDialMenu adds a Solar item only when EclipseSiteConnector.canEnableFeature() is true,
 * and then sets the shared static flag that getDialMode reads. As a result, getDialMode offers the
 * Solar/Eterm choice only after such a menu has been built, and otherwise returns Eterm without
 * asking. dialSite then opens either the site connection or an Eterm window.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermDialer;
import com.obnedor.remote.EclipseSiteConnector;

import java.awt.Event;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class CallTrackingSiteDialer
{
   public static final int DIAL_MODE_SOLAR = 0;
   public static final int DIAL_MODE_ETERM = 1;
   public static final int DIAL_MODE_CANCEL = 2;

   public static EMenu createDialMenu(
      ActionListener listener, char dial_mnemonic, char eterm_mnemonic,
      int eterm_accelerator, char solar_mnemonic, int solar_accelerator,
      boolean view_only, boolean id_only)
   {
      EMenu dial_menu = new EMenu("Dial", dial_mnemonic);
      dial_menu.addItem(
         "Eterm", eterm_mnemonic, eterm_accelerator, listener, view_only,
         id_only);
      if(EclipseSiteConnector.canEnableFeature() == true)
      {
         dial_menu.addItem(
            "Solar", solar_mnemonic, solar_accelerator, listener, view_only,
            id_only);
         solar_dialing_enabled = true;
      }
      return dial_menu;
   }

   public static void createKeyStrokeAction(ContentPane pane, EAction action)
   {
      // Alt+0 fires the action whenever focus is anywhere inside the pane, because the stroke goes
      // in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map and is tied to the action by the key
      // dial_site.
      KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_0, Event.ALT_MASK);
      ActionMap amap = pane.getActionMap();
      InputMap imap = pane.getInputMap(
         JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      amap.put("dial_site", action);
      imap.put(stroke, "dial_site");
   }

   public static int getDialMode(ContentPane pane)
   {
      int dial_mode = DIAL_MODE_ETERM;
      if(solar_dialing_enabled == true)
      {
         String[] options = {"Solar", "Eterm", "Cancel"};
         char[] mnemonics = {'S', 'E', 'C'};
         int opt = EclipseOptionPane.showOptionDialog(
            "dial_options", pane, "Select method of connection:",
            "Dialing Options", EclipseOptionPane.PLAIN_MESSAGE, options,
            mnemonics, 0);
         // The option index maps straight onto the mode constants: Solar at index 0 gives
         // DIAL_MODE_SOLAR, Eterm at 1 gives DIAL_MODE_ETERM and Cancel at 2 gives
         // DIAL_MODE_CANCEL, so the order of the options array must match them; any negative
         // result is also treated as cancel.
         dial_mode = (opt < 0 ? DIAL_MODE_CANCEL : opt);
      }
      return dial_mode;
   }

   public static void dialSite(
      ContentPane pane, String id, boolean through_solar)
   {
      if(through_solar == true)
      {
         EclipseSiteConnector.connectToSite(
            pane, id, 2);
      }
      else
      {
         EclipseWindowController.createWindow(pane, new EtermDialer(id));
      }
   }

   /**
    * Only createDialMenu sets this flag and nothing here clears it, so once one menu has received
    * the Solar item, every later getDialMode call in any pane shows the choice dialog.
    */
   private static boolean solar_dialing_enabled = false;
}
