/*
 * Shows and edits an order's credit card authorization method, terms override, tax flag and
 * default reference number. The constructor stores its flags and calls initInfo, which fetches the
 * authorization type lists from the server and builds the fields. loadCard then fills the fields
 * from an optional card record and the JAVA.SOE.CREDIT.INFO.CNTL subroutine, and it records the
 * starting auth method and terms defaults. loadPasser copies the edited values into a caller's
 * array. check_terms_override reads the terms defaults stored by loadCard, so loadCard must run
 * before it.
 */
package com.obnedor.addon.creditcard;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CreditInfoComponent extends JPanel implements CreditCardSkeleton{

   /**
    * Each shorter constructor passes false for the flags it omits, so every path ends in the
    * six-argument constructor.
    */
   public CreditInfoComponent(
      ContentPane parent_pane,
      Ledger order,
      boolean has_cc){
      this(parent_pane, order, has_cc, false);
   }
   public CreditInfoComponent(
      ContentPane parent_pane,
      Ledger order,
      boolean has_cc,
      boolean auth_view_only){
      this(parent_pane, order, has_cc, auth_view_only, false);
   }
   public CreditInfoComponent(
      ContentPane parent_pane,
      Ledger order,
      boolean has_cc,
      boolean auth_view_only,
      boolean use_element){
      this(parent_pane, order, has_cc, auth_view_only, use_element, false);
   }
   public CreditInfoComponent(
      ContentPane parent_pane,
      Ledger order,
      boolean has_cc,
      boolean auth_view_only,
      boolean use_element,
      boolean use_epa){
      // The flags are stored before initInfo runs because initInfo reads auth_view_only to decide
      // which fields are shown.
      this.parent_pane = parent_pane;
      this.has_cc = has_cc;
      this.use_element = use_element;
      this.use_epa = use_epa;
      this.auth_view_only = auth_view_only;
      this.order = order;
      initInfo();
      // GridLayout with zero rows and one column stacks the single input panel added by initInfo
      // in one column.
      setLayout(new GridLayout(0,1));
   }

   public void setHasCC(boolean has_cc) { this.has_cc = has_cc; }

   /**
    * This only locks the fields; it never makes them editable again, leaves charge_tax alone and
    * does not store its argument.
    */
   public void setVisibility(boolean has_cc) {
      if(!has_cc){
         auth_method.setEditable(false);
         terms_override.setEditable(false);
         default_ref_field.setEditable(false);
      }
   }
   public boolean disablePreauth() {
      return no_preauth;
   }

   public void initInfo(){
      setBorder(BorderFactory.createEtchedBorder());
      // Argument 0 is the input; outputs come back in 1 to 4: a position into the display list for
      // new cards, the valid types, their display names and the no-preauth flag.
      EclipseSubroutine subr = new EclipseSubroutine("GET.CREDIT.CARD.AUTHTYPES", 5);
      subr.setArg(0, 0);
      try {
         subr.call();
         AUTH_TYPES = new EDynArray(subr.getArg(2));
         PRINT_AUTH_TYPES = new EDynArray(subr.getArg(3));
         NEW_AUTH_TYPE = new EDynArray(subr.getArg(1));
         no_preauth = new EDynArray(subr.getArg(4)).toBoolean();
      } catch (Exception e) {
         LOGGER.error("Failed to complete subroutine call to GET.CREDIT.CARD.AUTHTYPES.", e);
         AUTH_TYPES = new EDynArray("");
         PRINT_AUTH_TYPES = new EDynArray("");
         NEW_AUTH_TYPE = new EDynArray("");
      }
      // The auth field validates against AUTH_TYPES, and authTypeValid checks the same list.
      Validation auths = new DataValidation(AUTH_TYPES);
      Validation terms = new Validation("TERMS,1", "");
      auth_method = new InputField("authmethod",auths,-1, false);
      terms_override = new InputField("termsoverride",terms,-1, true);
      charge_tax = new EclipseCheckBox("chargetax", "Charge Tax");
      default_ref_field = new InputField("defaultref", null, 25, true);
      auth_method.setPreferredWidth(20);
      InputPanel ip = new InputPanel();
      // In auth-view-only mode the auth field is still created so the other methods can use it,
      // but it is not shown.
      if(!auth_view_only) ip.add(new JLabel("Auth Method"), auth_method);
      ip.add(new JLabel("Terms Override"), terms_override);
      ip.add(new JLabel("Charge Tax"), charge_tax);
      ip.add(new JLabel("Reference Number"),default_ref_field);
      if(auth_view_only) {
         terms_override.setEditable(false);
         charge_tax.setEnabled(false);
      }
      // Terms can only be edited by users who hold this authorization key, whatever the other
      // flags are.
      if(!Authorization.checkKey("SOE.PAYMENT.TERMS.EDIT")) terms_override.setEditable(false);
      add(ip);
   }

   public void loadCard() { loadCard(null); }

   /**
    * Attribute 1 of the card holds the auth type number at value 7, terms at 13, tax flag at 14,
    * and at value 2 the argument passed to the subroutine.
    */
   public void loadCard(EDynArray card){
      if(card != null){
         auth_method.setValue(convertAuthTypeToString(card.toString(1,7)));
         terms_override.setValue(card.toString(1,13));
      }
      // This is captured after the card value is applied but before the default below, so a card
      // without an auth type records "" here.
      orig_auth_method = auth_method.getID();
      try {
         OESubroutine subr = new OESubroutine(order,"JAVA.SOE.CREDIT.INFO.CNTL", 5, false);
         subr.setArg(0, order.getGen());
         if(card != null) subr.setArg(1, card.toString(1,2));
         subr.call();
         // Terms
         EDynArray terms = new EDynArray(subr.getArg(2));
         // The company default is the last value in attribute 1; with three values, the third is
         // used.
         int control_position = terms.dcount(1,1);
         cmp_default_terms = terms.get(1,1, control_position).toString();
         user_default_terms = order.getField(Ledger.TERMS);
         // Set the terms default on the orders new credit card, if there is one.
         if(terms_override.getID().equals("")) {
            if(!cmp_default_terms.equals("")) terms_override.setValue(cmp_default_terms);
            else terms_override.setValue(user_default_terms);
         }
         // Credit Authorizations
         EDynArray auth_info = new EDynArray(subr.getArg(3));
         // Default the auth method when none is set yet.
         if(auth_method.getID().equals(""))  auth_method.setValue(PRINT_AUTH_TYPES.get(1, NEW_AUTH_TYPE.get(1).toInt()).toString());
         EDynArray def_ref_no = new EDynArray(subr.getArg(4));
         // The subroutine returns which reference kind to default to, and setReferenceField turns
         // it into a value.
         setReferenceField(def_ref_no.toString());

      } catch (Exception e){
         String msg = "Error encountered when attempting to " +
                    "call \"JJAVA.SOE.CREDIT.INFO.CNTL\".";
         String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }
      // This sits outside the try so the tax flag is applied even when the subroutine call fails.
      if(card != null) charge_tax.setSelected(convertTax(card.toString(1,14)));
   }

   /**
    * This method sets the text field that will display a default reference number.
    * (NOTE: default means that this value can still be changed by the user.)
    *
    * @param ref_type the kind of reference to default to
    */
   private void setReferenceField(String ref_type) {
      String release_number = order.getField(Ledger.RELEASE_NO);
      String po_number = order.getField(Ledger.TRANSACTION_ID);
      String invoice_number = getInvoiceNumber();
      // Any other reference kind, or a matching kind whose order field is empty, falls through to
      // the invoice number.
      if(ref_type.equals("Release Number") && !(release_number.equals(""))) {
         default_ref_field.setValue(release_number);
      }else if(ref_type.equals("Customer PO") && !(po_number.equals(""))){
         default_ref_field.setValue(po_number);
      }else{
         default_ref_field.setValue(invoice_number);
      }
   }

   /**
    * For example order "S100", with an empty invoice id and generation id "1", gives "S100.001".
    */
   private String getInvoiceNumber() {
      // Order id, a dot, then the invoice id (or generation id) padded to 3 characters.
      String inv_id;
      if(!order.getField(Ledger.INVOICE_ID).equals("")) inv_id = order.getField(Ledger.INVOICE_ID).toString();
      else inv_id = order.getField(Ledger.GEN_ID).toString();
      inv_id = Tools.padRight(inv_id,'0', 3);
      return order.getID()+"."+inv_id;
   }

   public void loadPasser(EDynArray passer) {
      // Slot 13 gets the numeric position of the auth method and slot 29 its display text, while
      // 18 and 28 both carry the reference.
      passer.set(13,convertAuthTypeToInt(auth_method.getID()));
      passer.set(18,default_ref_field.getID());
      passer.set(26, terms_override.getID());
      passer.set(27, charge_tax.getValue());
      passer.set(28, default_ref_field.getID());
      passer.set(29, auth_method.getID());
      // This is so we can check for changes.
      if(orig_auth_method != null) passer.set(30, orig_auth_method);
   }


   /**
    * "-1" and "" both give ""; otherwise the number picks a display name by position, so "3" gives
    * the third PRINT_AUTH_TYPES value.
    */
   protected String convertAuthTypeToString(String auth_method){
      if(auth_method.equals("-1")) return "";
      return (auth_method.length() > 0)?
         PRINT_AUTH_TYPES.toString(1,Tools.uniInt(auth_method)):
         "";
   }

   protected String convertAuthTypeToInt(String auth_method){
      // The reverse of convertAuthTypeToString: it returns, as text, the position Tools.locate
      // reports for the display name.
      return "" + Tools.locate(auth_method, PRINT_AUTH_TYPES, 1, 0);
   }

   protected boolean convertTax(String tax_identifier){
      return Tools.uniBoolean(tax_identifier);
   }

   /**
    * Returns true when there is nothing to warn about or the user confirms. For example, order
    * terms N30 with override N10 and a non-empty default warns about overriding N30 with N10. The
    * second branch fires when the order's terms changed after loadCard and a company default
    * exists.
    */
   public boolean check_terms_override() {
      String default_terms;
      if(!cmp_default_terms.equals("")) default_terms = cmp_default_terms;
      else default_terms = user_default_terms;
      StringBuffer message = new StringBuffer("");
      if(!order.getField(Ledger.TERMS).equals(terms_override.getID()) && !default_terms.equals("") && !(terms_override.getID().equals(""))){
         message.append("You are overidding terms "+order.getField(Ledger.TERMS)+" with "+terms_override.getID()+".\n");
      }else if(!order.getField(Ledger.TERMS).equals(user_default_terms) && !cmp_default_terms.equals("") && !user_default_terms.equals("")){
         message.append("You are overidding terms "+order.getField(Ledger.TERMS)+" with "+cmp_default_terms+".\n");
      }
      if(Tools.uniBoolean(order.getField(Ledger.TAX_EXEMPT_NO)) && charge_tax.isSelected()) message.append("You are charging tax to a tax-exempt entity.\n");
      // Any appended warning makes the length greater than 1, so this detects that at least one
      // warning was added.
      if(message.length() > 1){
         message.append("Continue?");
         int res = EclipseOptionPane.showConfirmDialog("terms_override",
                                              parent_pane,
                                              message,
                                              parent_pane.getTitle(),
                                              EclipseOptionPane.YES_NO_OPTION);
         if(res == EclipseOptionPane.YES_OPTION) return true;
         return false;
      }else return true;

   }

   /**
    * The charge tax checkbox is not reset.
    */
   public void clear() {
      auth_method.setValue("");
      terms_override.setValue("");
      default_ref_field.setValue("");
   }

   public boolean authTypeValid(){
      // The entered ID counts as valid only when it is found in AUTH_TYPES at a position above 0.
      return (Tools.locate(auth_method.getID(), AUTH_TYPES, 1, 0) > 0);
   }

   public void setReferenceOnly() {
      // This passes authTypeValid only if "Reference Only" is in AUTH_TYPES.
      auth_method.setValue("Reference Only");
   }

   private static final String CLASS_NAME = CreditInfoComponent.class.getName();

   private static final Logger LOGGER =
      Logger.getLogger(CreditInfoComponent.CLASS_NAME);

   protected boolean has_cc;
   protected boolean use_element;
   protected boolean use_epa;
   protected boolean auth_view_only;
   protected InputField auth_method;
   protected InputField terms_override;
   protected InputField default_ref_field;
   protected EclipseCheckBox charge_tax;
   protected String orig_auth_method;
   protected String cmp_default_terms;
   protected String user_default_terms;
   protected Ledger order;
   protected EDynArray AUTH_TYPES;
   protected EDynArray PRINT_AUTH_TYPES;
   protected EDynArray NEW_AUTH_TYPE;
   protected ContentPane parent_pane;
   protected boolean no_preauth;
}
