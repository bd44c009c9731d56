/*
 * Edits the SOE.OVERPAY.THRESHOLD control record. Attribute 1 is a percentage, attribute 2 is a
 * minimum amount due, and attribute 3 is an example amount due used to preview the largest payment
 * allowed. buildUI creates the input fields through getSetupPanel and getExamplePanel before it
 * reads the record into them. It then computes the first preview. Every change to an input goes
 * through inputValueChanged, which warns about percentages from 1 to 99 and then recomputes the
 * preview. saveImpl writes a record rebuilt from the fields against the one first read, then calls
 * SOEOverpaymentThreshold.reinitialize.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.NumberInput;
import com.obnedor.orderentry.sales.SOEOverpaymentThreshold;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SalesOverpaymentThreshold extends ControlRecordEditor {
   /**
    * Record as read in buildUI. It is passed to updateRecord as the previous version, and
    * inputValueChanged compares against its percentage.
    */
   private EDynArray oldRecord;
   private NumberInput perc_field;
   private NumberInput total_field;
   private NumberInput amount_due_field;
   private JLabel max_allow_field;

   protected JPanel buildUI() {
      JPanel panel = new JPanel(new BorderLayout());

      JPanel north_panel = new JPanel(new BorderLayout());
      JEditorPane line_one = new JEditorPane();
      line_one.setBackground(getBackground());
      line_one.setOpaque(false);
      line_one.setContentType("text/html");
      line_one.setEditable(false);
      line_one.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
      String msg = "<html>The system prevents a cash or check payment from being collected if the payment is:</html>";
      line_one.setText(msg);
      north_panel.add(line_one,BorderLayout.NORTH);
      north_panel.add(getSetupPanel(),BorderLayout.CENTER);
      panel.add(north_panel,BorderLayout.NORTH);
      panel.add(getExamplePanel(),BorderLayout.CENTER);
 
      // Read only after both panels are built, because the lines below set values into fields
      // those panels create.
      oldRecord = Tools.readControlRecord("SOE.OVERPAY.THRESHOLD");
 
      int perc_value = oldRecord.toInt(1);
      int total_value = oldRecord.toInt(2);
      int due_value = oldRecord.toInt(3);
 
      // A stored percentage below 100 loads as 0, and calculateMaximumAllowed shows a value under
      // 100 as "No Payment Limit".
      if (perc_value < 100) perc_value=0;
      perc_field.setValue(""+perc_value);
      // Each field gets the raw stored value as its ID and the result of Tools.oconvMR with 2 as
      // its display text.
      total_field.setValue(""+total_value,Tools.oconvMR(total_value,2));
      amount_due_field.setValue(""+due_value,Tools.oconvMR(due_value,2));
      calculateMaximumAllowed();
      perc_field.requestFocus();
      return panel;
   }

   private JPanel getSetupPanel() {
      perc_field = new NumberInput("perc_threshold", 0);
      perc_field.setPreferredWidth(4);
      total_field = new NumberInput("total_threshold", 2, 2,true);
      total_field.setPreferredWidth(8);
      perc_field.addInputChangeListener(this);
      total_field.addInputChangeListener(this);

      JPanel param_panel = new JPanel(new BorderLayout());

      GridBagConstraints gc = new GridBagConstraints();
      gc.insets = new Insets(5, 2, 5, 2);

      JPanel perc_panel = new JPanel(new GridBagLayout());
      gc.gridx = 0;
      gc.gridy = 0;
      perc_panel.add(new JLabel("Greater than "));
      gc.gridx++;
      perc_panel.add(perc_field);
      gc.gridx++;
      perc_panel.add(new JLabel("% of the amount due"));

      param_panel.add(perc_panel,BorderLayout.NORTH);

      JPanel and_panel = new JPanel(new FlowLayout());
      and_panel.add(new JLabel("AND"));
      // Added with no constraint, so BorderLayout puts the AND row in CENTER, between the
      // percentage row in NORTH and the total row in SOUTH.
      param_panel.add(and_panel);

      JPanel total_panel = new JPanel(new GridBagLayout());
      gc.gridx = 0;
      gc.gridy = 0;
      total_panel.add(new JLabel("The amount due is at least $"));
      gc.gridx++;
      total_panel.add(total_field);

      param_panel.add(total_panel,BorderLayout.SOUTH);
      return param_panel;
   }
   private JPanel getExamplePanel() {
      JPanel example_panel = new JPanel(new BorderLayout());

      // Only a preview input per the message below, yet buildRecordData still stores its value as
      // attribute 3.
      amount_due_field = new NumberInput("amount_due", 2, 2,true);
      amount_due_field.setPreferredWidth(10);
      amount_due_field.addInputChangeListener(this);

      max_allow_field = new JLabel();
      max_allow_field.setFont(max_allow_field.getFont().deriveFont(Font.BOLD));
      JEditorPane line_one = new JEditorPane();
      line_one.setBackground(getBackground());
      line_one.setOpaque(false);
      line_one.setContentType("text/html");
      line_one.setEditable(false);
      line_one.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
      String msg = "<html>Use the following field to see an example of the maximum payment allowed for a<br>specific amount due. <i>(This field does not affect the settings for this control record).</i></html>";
      line_one.setText(msg);

      JPanel detail_panel = new JPanel(new BorderLayout());

      GridBagConstraints gc = new GridBagConstraints();
      gc.insets = new Insets(0, 2, 0, 2);

      JPanel north_panel = new JPanel(new GridBagLayout());
      gc.gridx = 0;
      gc.gridy = 0;
      north_panel.add(new JLabel("If the amount due is $"),gc);
      gc.gridx++;
      north_panel.add(amount_due_field,gc);

      JPanel center_panel = new JPanel(new FlowLayout());
      center_panel.add(new JLabel("then the maximum payment allowed is"));

      JPanel south_panel = new JPanel(new FlowLayout());
      south_panel.add(max_allow_field);
      detail_panel.add(north_panel,BorderLayout.NORTH);
      detail_panel.add(center_panel,BorderLayout.CENTER);
      detail_panel.add(south_panel,BorderLayout.SOUTH);

      gc.gridy++;
      gc.gridx = 0;

      example_panel.add(line_one,BorderLayout.NORTH);
      example_panel.add(detail_panel,BorderLayout.CENTER);
      example_panel.setBorder(BorderFactory.createTitledBorder("Example Threshold"));
      return example_panel;
   }

   private void calculateMaximumAllowed() {

      // Each value is read from a field's ID, not from its display text.
      long totalDue = Tools.uniLong(amount_due_field.getID());
      long overpayment_percentage = Tools.uniLong(perc_field.getID());
      long minimum_due = Tools.uniLong(total_field.getID());

      // No cap applies when the amount due is under the minimum or the percentage is under 100.
      // For example, a minimum of 50000 and an amount due of 40000 shows "No Payment Limit".
      if ((totalDue < minimum_due) || (overpayment_percentage < 100)) {
         max_allow_field.setText("No Payment Limit");
         return;
      }

      // With a percentage of 150 and an amount due of 10000, percentage is 1.5 and limit is
      // 15000.0. That value is converted by Tools.uniDouble and divided by 100 to give the dollar
      // amount shown.
      double percentage = overpayment_percentage / (double)100;
      double limit = totalDue * percentage;
      double pennyValue = Tools.uniDouble(limit) / (double) 100;
      max_allow_field.setText("$"+getDollarValue(pennyValue));
   }

   private String getDollarValue(double amt) {

      // Always shows exactly two decimals with digits grouped in threes; in an English locale
      // 1234.5 becomes "1,234.50".
      DecimalFormat formatter = new DecimalFormat();
      formatter.setMinimumIntegerDigits(1);
      formatter.setMinimumFractionDigits(2);
      formatter.setMaximumFractionDigits(2);
      formatter.setGroupingSize(3);
      String formatted = formatter.format(amt);
      return formatted.toString();
   }

   public EDynArray getNewRecord() { 
      return buildRecordData();
   }

   protected int saveImpl() {
      // The new record is written with oldRecord as its previous version, and
      // SOEOverpaymentThreshold.reinitialize is only called after that write.
      Tools.updateRecord(this,controlID,buildRecordData(),oldRecord,false,"","CONTROL",0,true);
      SOEOverpaymentThreshold.reinitialize();
      return 3;
   }
  
   private EDynArray buildRecordData() {
      EDynArray recData = new EDynArray();

      // The attribute positions match those read in buildUI.
      recData.set(1,perc_field.getID());
      recData.set(2,total_field.getID());
      recData.set(3,amount_due_field.getID());

      return recData;
   }
  
   public void inputValueChanged(InputChangeEvent evt) {
      // The dialog appears only when the new percentage differs from the stored one and lies from
      // 1 to 99. 0 and values of 100 or more pass without a warning. For example, with 150 stored,
      // typing 50 opens the dialog.
      if (evt.getSource() == perc_field) {
         int new_perc_value = Tools.uniInt(perc_field.getID());
         int old_perc_value = oldRecord.toInt(1);
         if ((new_perc_value != old_perc_value)&& (new_perc_value < 100) && (new_perc_value > 0)) {
           String message = "Warning! The percentage threshold must be at least 100%\u00fe"
                   + "of the amount due. Percentages less than 100% will be\u00fe"
                   + "removed and ignored. Do you want to continue?";
           int ans = EclipseOptionPane.showOptionDialog("perc_warning",this,message, 
                   "Overpayment Threshold", EclipseOptionPane.WARNING_MESSAGE,
                   new String[]{"Yes","No"},1);
            // An answer of 1, the second option "No", puts back the previous ID and display text.
            // Any other answer sets the field to 0.
            if (ans==1){
               perc_field.setValue(evt.getOldID(), evt.getOldDisplayString());
               perc_field.requestFocus();
            }else{ //clear out field for less than 100 
               perc_field.setValue("0");
            }
         }
      }
      // Runs for every change to any of the three fields, including after the percentage was put
      // back or set to 0 above.
      calculateMaximumAllowed();
   }
}
