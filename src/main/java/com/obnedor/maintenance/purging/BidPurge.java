/*
 * Lets the user set two day thresholds and start the server-side PURGE.PH.BID process through
 * JAVA.PH.EXE. initContent builds the inputs first and then pre-fills them from the control
 * records BID.PURGE.DAYS.PRC and BID.PURGE.DAYS, using 30 and 60 when a record is empty. Begin
 * checks that neither field is blank and asks for confirmation. It then passes both values
 * together with the sched field. Schedule stores the dialog's result in sched, runs Begin, then
 * puts back a fresh sched, so a later plain Begin does not reuse an old schedule.
 */
package com.obnedor.maintenance.purging;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.reports.ReportPhantomScheduler;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

 public class BidPurge extends ContentPane {

   private static final long serialVersionUID = 1L;
   private static final Logger LOGGER = Logger.getLogger(BidPurge.class);


   /**
    * Both inputs are created in createPanel and later read by getData and isValidFields.
    */
   private NumberInput pricingExpireInput;
   private NumberInput shipExpireInput;
   /**
    * Holds the schedule chosen in the scheduler dialog; it is sent as argument 4 on Begin and
    * returns to the "Bid Purge" title once the scheduled run has been handled.
    */
   private EDynArray sched = new EDynArray("Bid Purge");

   public BidPurge() {
      super("Bid Purge");
   }

   /**
    * Creates all the objects for the display, and adds them to the content
    * pane
    */
   @Override
   public void initContent() {
      setLayout(new BorderLayout());
      setPreferredSize(new Dimension(300, 100));

      // createPanel must run before getDisplayData, because getDisplayData writes into the inputs
      // that createPanel creates.
      add(createPanel(), BorderLayout.NORTH);
      getDisplayData();
   }

   /**
    * @return true indicating that the methods below have been overridden to
    * handle the external menu.
    */
   @Override
   public boolean hasExternalMenus() {
      return true;
   }

   /**
    * @return a list of menu items that should go on the regular menu.
    * @see com.obnedor.ContentPane#getExternalMenus()
    */
   @Override
   public Component[] getExternalMenus() {

      EMenu[] menus = new EMenu[2];
      menus[0] = new EMenu("File", 'F');
      menus[0].addItem("Begin", 108, KeyEvent.VK_B, this, false, true);
      menus[0].addItem("Schedule", 108, KeyEvent.VK_S, this, false, true);

      // The exit item reports to this pane, where actionPerformed's "Exit" case closes the window.
      ActionListener closeFtrListener = this;
      menus[0].addExitItem(closeFtrListener);

      return menus;

   }

   /**
    * Called when one of the views internal or external menus is clicked.
    *
    * @param evt Event for determining the action command of the menu.
    */
   @Override
   public void actionPerformed(final ActionEvent evt) {
      String menuClicked = evt.getActionCommand();

      // Commands are matched by the menu labels set in getExternalMenus, and any other command
      // does nothing.
      switch (menuClicked) {
         case "Begin" -> begin();
         case "Schedule" -> scheduleCall();
         case "Exit" -> closeWindow();
      }
   }

   private JPanel createPanel() {
      pricingExpireInput = new NumberInput("Minimum Days Past Pricing Expire Before Purge", 5, 0, 0, true, null, null);
      // The field is also marked required here, but begin relies on isValidFields to block blank
      // values.
      pricingExpireInput.setIsRequired(true);

      shipExpireInput = new NumberInput("Minimum Days Past Ship Date Before Purge", 5, 0, 0, true, null, null);
      shipExpireInput.setIsRequired(true);


      final InputPanel panel = new InputPanel();
      panel.add("Minimum Days Past Pricing Expire Before Purge", pricingExpireInput);
      panel.add("Minimum Days Past Ship Date Before Purge", shipExpireInput);

      return panel;
   }

   private void getDisplayData() {
      // An empty control record falls back to 30, so an empty BID.PURGE.DAYS.PRC shows 30 and a
      // stored "45" shows 45.
      String priceDays = Tools.readControlRecord("BID.PURGE.DAYS.PRC").toString();
      pricingExpireInput.setValue(priceDays.isEmpty() ? "30" : priceDays);
      // The same rule applies here with a default of 60, and the record is read a second time to
      // get the shown value.
      shipExpireInput.setValue(Tools.readControlRecord("BID.PURGE.DAYS").toString().isEmpty() ? "60" : Tools.readControlRecord("BID.PURGE.DAYS").toString());

   }

   private void begin() {
      // When validation fails, an error has already been shown and no confirmation or call
      // follows.
      if (isValidFields()) {
         final int response = EclipseOptionPane.showConfirmDialog("YesOrNo", this,
                 "Are You Sure You Want to Purge? Bids Will Be Unrecoverable After Purge", getTitle(),
                 EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

         // Only YES starts the purge; NO returns, and any other response also falls through
         // without doing anything.
         if (response == EclipseOptionPane.YES_OPTION) {
            try {

               final EclipseSubroutine getNetworkConf = new EclipseSubroutine("JAVA.PH.EXE", 21);
               getNetworkConf.setArg(0, "PURGE.PH.BID");
               getNetworkConf.setArg(1, getData());
               getNetworkConf.setArg(2, "HOLD");
               // The schedule goes in argument 4 and argument 3 is left unset; on an immediate
               // Begin, sched still holds only the "Bid Purge" title.
               getNetworkConf.setArg(4, sched);
               getNetworkConf.call();
               EclipseOptionPane.showMessageDialog("status", this,  "The process has started successfully in the background.");
            } catch (final SessionException e) {
               EclipseOptionPane.showErrorMessage("Phantom_Call_Err", this,
                       "Unable to call Subroutine PURGE.PH.BID.Check logs for more information :" + e.getMessage());
               LOGGER.error("Failed to run the Phantom process PURGE.PH.BID" + e.getMessage());
            }

         }
         else if (response == EclipseOptionPane.NO_OPTION) {
            return;
         }

      }

   }

   private EDynArray getData() {
      final EDynArray args = new EDynArray();

      // Values are sent as their displayed strings, with pricing days in field 1 and ship days in
      // field 2.
      args.set(1, pricingExpireInput.getDisplayString());
      args.set(2, shipExpireInput.getDisplayString());

      return args;
   }

   private void scheduleCall() {
      final EDynArray data = new EDynArray();
      // The scheduler gets its title at field 1, value 1.
      data.set(1, 1, "Bid Purge");
      final ReportPhantomScheduler rps = new ReportPhantomScheduler(data);
      // The dialog's return value is used only when it closes with OK.
      final String ret_val = EclipseWindowController.showDialog(this, rps, true);
      if (rps.getCloseOption().equals("OK")) {
         sched.setValue(ret_val);
         begin();
         // The reset runs after begin even if the user declined the confirmation or the call
         // failed.
         sched = new EDynArray("Bid Purge");
      }
   }

   private boolean isValidFields() {
      // isBlank also treats whitespace-only input as missing; pricing is checked first, so only
      // one error shows at a time and focus moves to that field.
      if (pricingExpireInput.getDisplayString().isBlank()) {
         EclipseOptionPane.showErrorMessage("compErr", this,
                 "Minimum Days Past Pricing Expire Before Purge is not defined.");
         pricingExpireInput.requestFocus();
         return false;
      } else if (shipExpireInput.getDisplayString().isBlank()) {
         EclipseOptionPane.showErrorMessage("compErr", this,
                 "Minimum Days Past Ship Date Before Purge is not defined.");
         shipExpireInput.requestFocus();
         return false;
      }
      return true;
   }



   }
