/*
 * Builds the parameter pane for a report of card charge totals per merchant, run through the
 * CC.PHR.NDC.TOT routine. buildComponents loads the merchant IDs from the server and defaults the
 * merchant field to the first one. When the frame opens with no merchants, the window closes.
 * runReportAllowed requires a merchant and a date before getParameterList packs them into
 * attributes 1 and 2.
 */
package com.obnedor.addon.creditcard;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;

public class NDCTotalReport extends AbstractReportPane {
   
   public NDCTotalReport(){
      super();
   }

   /**
    * Returns null, so this pane names no content pane to receive messages.
    */
   public ContentPane getMessageReceiverContentPane() { return null; }

   protected void buildComponents() {
      merchant_list = new EDynArray();
      EclipseSubroutine sub = new EclipseSubroutine("CREDIT.CARD.MERCHANT.LIST",3);
      sub.setArg(0,"NDC"); // merchant list type
      try{
         sub.call();
         merchant_list.setValue(sub.getArg(1)); // returned dynamic array of ndc merchant ids
      }catch(Exception ex){
         // On failure the list stays empty, which makes reportFrameOpened close the window.
         LOGGER.error("Failed to complete call to subroutine CREDIT.CARD.MERCHANT.LIST.", ex);
      }
      merchant = new InputField("merchant",new DataValidation(merchant_list),-1, true);
      merchant.setValue(merchant_list.toString(1,1));
      charge_date = new DateInput("startdate", new Date(), true);
      merchant.setPreferredWidth(15);
      InputPanel p = new InputPanel();
      p.add("Merchant Number", merchant);
      p.add("Charge Date", charge_date);
      setLayout(new BorderLayout());
      add(p, BorderLayout.NORTH);
      p.setBorder(BorderFactory.createTitledBorder(""));      
   }

   public void reportFrameOpened(EclipseFrameEvent e){
      // The window closes without a report when the server returned no merchant IDs.
      if(merchant_list.toString().equals("")){
         EclipseOptionPane.showErrorMessage("No NDC numbers",this,"There are Not any NDC Merchant numbers defined");
         closeWindow(false);
      }
   }

   protected String getPhantomRoutine(){return "CC.PHR.NDC.TOT";}
   protected String getReportTitle(){return "NDC Totals Report";}

   public boolean runReportAllowed(){
      if(merchant.getID().equals("")){
         EclipseOptionPane.showErrorMessage("Enter a merchant num",this,"Please enter a merchant number");
         merchant.requestFocus();
         return false;
      }
      if(charge_date.getID().equals("")){
         EclipseOptionPane.showErrorMessage("Enter a start date",this,"Please enter a start date");
         charge_date.requestFocus();
         return false;
      }
      return true;
   }

   public EDynArray getParameterList(){
      EDynArray e = new EDynArray();
      // Choosing "all" sends every listed merchant ID except the first value, as multiple values
      // in attribute 1.
      if(merchant.getID().equalsIgnoreCase("all")) {
         EDynArray temp = new EDynArray(merchant_list);
         temp.delete(1,1);
         e.set(1,temp);
      }else e.set(1,merchant.getID());
      e.set(2, charge_date.getID());
      return e;
   }

   private static final Logger LOGGER =
      Logger.getLogger(NDCTotalReport.class);

   protected InputField merchant;
   protected DateInput charge_date;
   protected EDynArray merchant_list;
}
