/*
 * Provides a month and year picker for a card expiration date and rejects dates before the current
 * month. The month field offers IDs "01" to "12" with names, and the year field offers two-digit
 * IDs for twenty years starting with the current one. A change listener on both fields checks each
 * edit once the other field has a value, and it restores the edited field's old value when the
 * date is in the past. getID and getExpDateValue return MMYY, or "" until both parts are set.
 */
package com.obnedor.addon.creditcard;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class ExpirationDate extends JPanel implements InputChangeListener{
   public ExpirationDate(ContentPane pane){

      super(new GridBagLayout());
      this.parent_pane = pane;
      EDynArray mo_ids = new EDynArray();
      EDynArray mo_disps = new EDynArray();
      mo_ids.set(1,1,"01"); mo_disps.set(1,1,"Jan");
      mo_ids.set(1,2,"02"); mo_disps.set(1,2,"Feb");
      mo_ids.set(1,3,"03"); mo_disps.set(1,3,"March");
      mo_ids.set(1,4,"04"); mo_disps.set(1,4,"April");
      mo_ids.set(1,5,"05"); mo_disps.set(1,5,"May");
      mo_ids.set(1,6,"06"); mo_disps.set(1,6,"June");
      mo_ids.set(1,7,"07"); mo_disps.set(1,7,"July");
      mo_ids.set(1,8,"08"); mo_disps.set(1,8,"Aug");
      mo_ids.set(1,9,"09"); mo_disps.set(1,9,"Sept");
      mo_ids.set(1,10,"10"); mo_disps.set(1,10,"Oct");
      mo_ids.set(1,11,"11"); mo_disps.set(1,11,"Nov");
      mo_ids.set(1,12,"12"); mo_disps.set(1,12,"Dec");
      // The month field's editor is replaced so it holds at most two columns.
      exp_date_mo = new InputField("ExpireDtMonth", new DataValidation(mo_ids,mo_ids,mo_disps), 2, true){
         // Limit the month editor to 2 digits and move focus on once it is full.
         protected void configureEditor(){
            InputEditorDocument doc = new InputEditorDocument() {
               public void insertString(int offs, String str, AttributeSet attrs)
               throws BadLocationException {
                  super.insertString(offs, str, attrs);
                  // Focus moves on only when one typed character fills the field; pasting two
                  // characters at once does not move it.
                  if(str.length() == 1 && getLength() == 2) exp_date_mo.transferFocus();
               }
            };
            doc.setNumCols(2);
            editor.setDocument(doc);
         }
      };
      EDynArray yr_ids = new EDynArray();
      EDynArray yr_disps = new EDynArray();
      // Each year ID keeps the last two digits of the four-digit year, and the display shows the
      // full year.
      final int yr = Calendar.getInstance().get(Calendar.YEAR);
      for(int i = 0; i < 20; i++){
         String disp = Integer.toString(i+yr);
         yr_ids.set(1, -1, disp.substring(2));
         yr_disps.set(1, -1, disp);
      }
      exp_date_yr = new InputField("ExpireDtYear", new DataValidation(yr_ids, yr_ids, yr_disps), 2, true);
      exp_date_mo.setPreferredWidth(2);
      exp_date_yr.setPreferredWidth(2);
      GridBagConstraints gc = new GridBagConstraints();
      gc.gridwidth = 1;gc.gridheight=1;
      gc.anchor = GridBagConstraints.NORTHWEST;
      gc.fill = GridBagConstraints.HORIZONTAL;
      gc.gridy = 0;gc.gridx=GridBagConstraints.RELATIVE;
      gc.weighty = 0.0;
      gc.insets = new Insets(0,0,0,5);
      gc.weightx = 0.0;add(new JLabel("Mo"),gc);
      gc.weightx = 0.5;add(exp_date_mo,gc);
      gc.weightx = 0.0;add(new JLabel("Yr"),gc);
      gc.weightx = 0.5;gc.insets.right=0;add(exp_date_yr,gc);

      exp_date_mo.addInputChangeListener(this);
      exp_date_yr.addInputChangeListener(this);
   }
   public void inputValueChanged(InputChangeEvent e) {
      Object src = e.getSource();
      if(src == exp_date_mo || src == exp_date_yr){
         // The date is checked only when the other field already has a value, so filling in the
         // first field alone never triggers the error.
         InputField field2 = (src==exp_date_mo)?exp_date_yr:exp_date_mo;
         // Check for invalid expiration date
         if(field2.getID().length() > 0 && !isValidExpDate()) {
            EclipseOptionPane.showErrorMessage("invalid_date",parent_pane,
               "The expiration date entered is not valid.","Invalid Date");
            InputField field = (InputField)src;
            // Return to old value.
            field.setValue(e.getOldID(),e.getOldDisplayString());
            requestFocusOnInputField(field);
         }
      }
   }

   private void requestFocusOnInputField(final InputField field) {
      field.requestFocus();
   }


   protected String getExpDateValue() {
      String mo = exp_date_mo.getID();
      String yr = exp_date_yr.getID();
      String val = "";
      if(mo.length() > 0 && yr.length() > 0) {
         val = mo + yr;
      }
      return val;
   }

   public void setEditable(boolean edit){
      exp_date_mo.setEditable(edit);
      exp_date_yr.setEditable(edit);
   }
   /**
    * Dates are compared as YYMM numbers, so month 03 of year 27 becomes 2703. A date in the
    * current month counts as valid because of the >=.
    */
   protected boolean isValidExpDate() {
      String exp_date = getExpDateValue();
      // a partially completed date is not valid
      if (exp_date.length() != 4) {
         return false;
      }
      String month = exp_date.substring(0,2);
      String year = exp_date.substring(2);
      Calendar c = Calendar.getInstance();
      int curr_mo = c.get(Calendar.MONTH) + 1;
      String curr_yr = Integer.toString(c.get(Calendar.YEAR)).substring(2);
      String compare_entered, compare_current, st_curr_mo;
      compare_entered = year + month;
      int num_compare_entered = Tools.uniInt(compare_entered);
      // The current month is padded to two digits so it lines up with the two-digit month the user
      // entered.
      st_curr_mo = (curr_mo < 10)? "0"+curr_mo: ""+curr_mo;
      compare_current = curr_yr + st_curr_mo;
      int num_compare_current = Tools.uniInt(compare_current);
      return (num_compare_entered >= num_compare_current);
   }
   /**
    * Accepts "MM/YY" style values by splitting at the last non-digit. The month part is the text
    * before it, as in "03". Plain digits split after two characters, and two characters or
    * fewer become the month only.
    */
   protected void setValue(String value) {
      String mo="", yr="";
      int length = value.length();
      int separator = -1;
      // For example, "12/27" has its last non-digit at index 2, giving month "12" and year "27".
      for (int i=0; i<length; i++) {
         char x = value.charAt(i);
         // Remember the position of the last non-digit character.
         if (!Character.isDigit(x)) separator = i;
      }
      if (separator >= 0) {  // split at the last non-digit
         mo = value.substring(0, separator);
         yr = value.substring(separator+1);
      }
      else if (value.length()>2) {   // first two digits are the month
         mo = value.substring(0, 2);
         yr = value.substring(2);
      }
      else {                   // too short to hold a year
         mo = value;
      }
      exp_date_mo.setValue(mo);
      exp_date_yr.setValue(yr);
   }
   private InputField exp_date_mo;
   private InputField exp_date_yr;
   private ContentPane parent_pane;
   /**
    * Returns the same MMYY-or-empty value as getExpDateValue.
    */
   protected String getID() {
      String mo = exp_date_mo.getID();
      String yr = exp_date_yr.getID();
      String val = "";
      if(mo.length() > 0 && yr.length() > 0){
         val = mo + yr;
      }
      return val;
   }

   public void clear() {
      exp_date_mo.setValue("");
      exp_date_yr.setValue("");
   }
}
