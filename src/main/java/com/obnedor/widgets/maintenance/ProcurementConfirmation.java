/*
 * Builds a one-row form for choosing branches, which items to include and a buyer, and turns those
 * choices into a WidgetParameters object. The constructor fills in defaults and lays out the
 * fields. getParameters saves each field's ID under fixed keys, and loadData reads the same keys
 * back into the fields, so the two must keep matching key names and separators. windowCloseAllowed
 * keeps the window open while the branch or item selection is empty.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

public class  ProcurementConfirmation extends AbstractWidgetParamPanel {


   private static final long serialVersionUID = -6961014038032421546L;
   protected BranchInputField br_inp;
   protected InputField sel_inp;       // all, unprinted, printed
   protected InputField buyer_inp;
   /**
    * Constructor
    */
   public ProcurementConfirmation() {
      super();
      setLayout(new GridBagLayout());
      // Which BranchInputField constructor is used depends on whether the "PROCURE.QUEUE.T.ACCESS"
      // key check passes; the two forms take different argument lists, so the branch field is
      // built differently for each group of users.
      br_inp = Authorization.checkKeyWithoutSuperuser("PROCURE.QUEUE.T.ACCESS")? new BranchInputField("Branch", 10, 19, false, true): new BranchInputField("Branch", 10, true, false);
      br_inp.setPreferredWidth(6);
      br_inp.setAsInitialIDField(true);
      sel_inp =  new InputField("Sel_Items", new DataValidation("All"+'\u00fd'+"Printed"+'\u00fd'+"Unprinted"), -1, false);
      sel_inp.setValue("All");
      sel_inp.setPreferredWidth(8);
      buyer_inp =  new InputField("Buyer", new Validation("S:VERF.USER.ID", ""), -1, true);
      buyer_inp.setPreferredWidth(16);
      // The buyer defaults to the session user, shown as "id - name".
      buyer_inp.setID(EclipseSession.getUserID());
      buyer_inp.setDisplayString( EclipseSession.getUserID() + " - " + UserInformation.getField(Initials.NAME));
      // Every component goes on row 0, and gridx RELATIVE puts each one to the right of the last.
      // Labels get weightx 0 and the fields get 0.33, 0.33 and 0.34, which add up to 1, so spare
      // width is split among the three fields only.
      GridBagConstraints gc = new GridBagConstraints();
      gc.anchor = GridBagConstraints.WEST;
      gc.insets = new Insets(5, 5, 5, 0);
      gc.fill = GridBagConstraints.HORIZONTAL;
      gc.gridy = 0;
      gc.gridx = GridBagConstraints.RELATIVE;
      gc.gridwidth = 1;
      gc.gridheight = 1;
      gc.weightx = 0;
      gc.weighty = 0;

      JLabel l = new JLabel("Branch");
      l.setDisplayedMnemonic('B');
      l.setLabelFor(br_inp);
      add(l, gc);
      gc.weightx = 0.33;
      // A right inset of 5 after each field, and 0 after each label, keeps a label close to its
      // own field while spacing the pairs apart.
      gc.insets.right = 5;
      add(br_inp, gc);

      gc.weightx = 0;
      gc.insets.right = 0;
      l = new JLabel("Selected Items");
      l.setDisplayedMnemonic('d');
      l.setLabelFor(sel_inp);
      add(l, gc);
      gc.weightx = 0.33;
      gc.insets.right = 5;
      add(sel_inp, gc);
      gc.weightx = 0;
      gc.insets.right = 0;
      l = new JLabel("Buyer ID");
      l.setDisplayedMnemonic('I');
      l.setLabelFor(buyer_inp);
      add(l, gc);
      gc.weightx = 0.34;
      gc.insets.right = 5;
      add(buyer_inp, gc);
      gc.weightx = 0;
   }

   /**
    * Use to construct the parameters object
    * 
    * @return A complete parameters object
    */
   public WidgetParameters getParameters() {
      WidgetParameters param = new WidgetParameters();
      param.addParameter("branch", br_inp.getID().replace('\u00fd', ','));
      param.addParameter("selected items", sel_inp.getID());
      param.addParameter("buyer id", buyer_inp.getID());
      param.addParameter("display branch", br_inp.getDisplayString());
      return param;
   }

   /**
    * Override this method if you want to put up a dialog stopping the close
    */

   public boolean windowCloseAllowed(ContentPane contentPane) {
      // The fields are checked in order, and only the first empty one gets an error message and
      // focus.
      if (br_inp.getID().equals("")) {
         EclipseOptionPane.showErrorMessage("eb1", contentPane, "Branch is required");
         br_inp.requestFocus();
         return false;
      }
      
      if (sel_inp.getID().equals("")) {
         EclipseOptionPane.showErrorMessage("eb2", contentPane, "Select Item  is required");
         sel_inp.requestFocus();
         return false;
      }

      return true;
   }

   /**
    * Load the parameters.
    * 
    * @param param The parameters
    */

   public void loadData(WidgetParameters param) {
      if ( param.getNonNullParamValue("display branch").equalsIgnoreCase("ALL") ) {
         br_inp.setValue(new EDynArray( param.getNonNullParamValue("display branch") ));
      }
      else {
         br_inp.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
      }        
      sel_inp.setValue(param.getNonNullParamValue("selected items"));
      buyer_inp.setValue(param.getNonNullParamValue("buyer id"));
     }
}
