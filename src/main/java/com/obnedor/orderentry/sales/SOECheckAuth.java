/*
 * Runs a check authorization form for one payment of an order, where pgen picks which payment's
 * ledger fields are read and written. init builds the widgets and must run before frameOpened,
 * which fills them from the ledger, decides the required fields from the collecting branch and a
 * control record, and enables the buttons from the stored approval code. Authorize sends the form
 * to the CK.AUTHORIZE subroutine, turns an empty reply into DECL or FAIL, may allow an override,
 * and on success writes the values back and closes. Void confirms, adds an order comment and
 * closes. Both paths set authProcess, which windowCloseAllowed reads.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Territory;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Displays a check authorization dialog.
 *
 */
public class SOECheckAuth extends ContentPane
   implements ActionListener {
  /**
   * Only stores the arguments; no widget exists until init runs, and the other methods use those
   * widgets.
   */
  public SOECheckAuth(Ledger order, int gen, int pgen, long payCheck, String collectBranch,
                      boolean viewOnly, String customerName, String payNumber) {
    this.order = order;
    this.gen = gen;
    this.pgen = pgen;
    this.payCheck = payCheck;
    this.collectBranch = collectBranch;
    this.customerName = customerName;
    this.payNumber = payNumber;
    setViewOnly(viewOnly);

  }

  /**
   * Initialize the content of this content pane.
   */
  public void initContent() {
    init();
  }

  /**
   * Return the title for this content area.
   */
  public String getTitle() {
    return "Check Authorization";
  }

  public boolean hasExternalMenus() {
    return false;
  }

  /**
   * Both buttons start disabled and frameOpened decides which to enable; the routing number
   * registers this pane as a listener so each accepted change is checked by
   * doInputChangeRoutingNum.
   */
  public void init() {
    setLayout(new BorderLayout());
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEtchedBorder());
    panel.setLayout(new BorderLayout());
    setBorder(BorderFactory.createEtchedBorder());

    orderID = new JLabel();
    orderID.setText(order.getID());

    cusName = new JLabel();
    cusName.setText(customerName);

    checkAmt = new NumberInput("checkamt", 2, 2, true);
    checkAmt.setPreferredWidth(15);
    checkAmt.setValue(Long.toString(payCheck));

    checkNum = new NumberInput("checknum", 0);
    checkNum.setValue(payNumber);

    routingNum = new NumberInput("routingnum", 0);
    routingNum.addInputChangeListener(this);

    acctNum = new NumberInput("acctnum", 0);

    checkType = new InputField("checktype", new DataValidation(",Personal,Company"), -1, true);

    idType = new InputField("idtype", new Validation("C:CK.ID.VALIDATION", ""), -1, true);
    idNum = new InputField("idnum", null, 40, true);
    apprCode = new InputField("apprCode", null, -1, true);
    // Display only: frameOpened and checkAuth set it, and setTypeValues and checkVoid read its ID.
    apprCode.setEditable(false);
    apprCodeMsg = new JLabel();
    apprCodeMsg.setForeground(Color.red);
    apprCodeMsg.setText(" ");

    authorize = new EButton("Authorize", "Authorize");
    authorize.addActionListener(this);
    authorize.setEnabled(false);

   voidBtn = new EButton("Void", "Void");
   voidBtn.addActionListener(this);
   voidBtn.setEnabled(false);


   infoLabel = new  JLabel();
   infoLabel.setForeground(Color.red);

    // status bar.
    EclipseStatusBar sbar = new EclipseStatusBar();
    // create entry panel.

    InputPanel infoPanel = new InputPanel();
    infoPanel.add(new JLabel("Order ID"), orderID);
    infoPanel.add(new JLabel("Customer"), cusName);
    infoPanel.add(new JSeparator(JSeparator.HORIZONTAL));

    InputPanel ip = new InputPanel();

    ip.add(new JLabel("Check Amount"), checkAmt);
    ip.add(new JLabel("Check Number"), checkNum);
    ip.add(new JLabel("Routing Number"), routingNum);
    ip.add(new JLabel("Account Number"), acctNum);
    ip.add(new JLabel("Check Type"), checkType);
    ip.add(new JLabel("ID Type"), idType);
    ip.add(new JLabel("ID Number"), idNum);
    ip.add(new JLabel("Approval Code"), apprCode);
    ip.add(new JLabel(""), apprCodeMsg);
    JPanel jpButton = new JPanel(new FlowLayout(FlowLayout.CENTER));
    jpButton.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0)); 
    jpButton.add(authorize);
    jpButton.add(voidBtn);

   sbar.add(infoLabel, 0.4);
    panel.add(infoPanel, BorderLayout.NORTH) ;
    panel.add(ip, BorderLayout.CENTER) ;
    panel.add(jpButton, BorderLayout.SOUTH) ;
    add(panel, BorderLayout.NORTH) ;

    add(sbar, BorderLayout.SOUTH);
  }

  /**
   * Notification method when the internal frame has been opened. Loads the stored check
   * values, sets up the required fields and enables the buttons.
   *
   * @param e the eclipse frame event.
   */

  public void frameOpened(EclipseFrameEvent e) {
   boolean noCkBrch = false;

   // firstHk is set true here and cleared at the end, so inside this method the button tests below
   // turn only on the approval code and svAmt.
   firstHk   = true;
   svAmt      = order.getField(Ledger.CASH_RECEIVED_CHECK, pgen);
   approveCode      = order.getField(Ledger.PD_CHECK_APPROVAL_CODE, pgen);
   // A stored approval code with no recorded check amount is shown as OVRD; for example a stored
   // code 123456 with an empty CASH_RECEIVED_CHECK becomes OVRD, which later enables both buttons.
   if ( ( ! approveCode.equals("") ) && ( svAmt.equals("") ) )
   	approveCode = "OVRD";
   checkType.setValue( order.getField(Ledger.PD_CHECK_TYPE, pgen));
   idType.setValue( order.getField(Ledger.PD_ID_TYPE, pgen));
   idNum.setValue(order.getField(Ledger.PD_ID_NUMBER, pgen));
   routingNum.setValue(order.getField(Ledger.PD_ROUTING_NUMBER, pgen));
   acctNum.setValue(order.getField(Ledger.PD_ACCOUNT_NUMBER, pgen));
   idType.setValue(order.getField(Ledger.PD_ID_TYPE, pgen));

   // An approval code of the literal text "true" forces view-only; any other value restores the
   // view_only setting.
   if( approveCode.equals("true"))
      setViewOnly(true);
   else
      setViewOnly(view_only);

   branch  = new Territory( collectBranch);

   String verf = branch.getField(Territory.VENDOR);
   String subsc = branch.getField(Territory.PROCESSOR);
   String host  = branch.getField(Territory.HOST_ID);
   String serv  = branch.getField(Territory.SERVICE_ID);

   // A branch with no vendor, processor, host or service ID counts as having no check service, and
   // only amount and number are then required.
   if( verf.equals("") && subsc.equals("") && host.equals("") && serv.equals(""))
                    noCkBrch = true;

   if ( noCkBrch)
   {
     addRequiredField(checkAmt, true, "Check Amount Required");
     addRequiredField(checkNum, true, "Check Number Required");
   } else {

     // The control record holds seven flags in values 1 to 7 of attribute 1, in the order amount,
     // number, check type, ID type, ID number, routing, account; a flag of 1 makes that field
     // required, and an empty record makes all seven required.
     EDynArray reqFields = Tools.readControlRecord("CK.REQUIRED.FIELDS");
     if( reqFields.length() != 0){
       addRequiredField(checkAmt, reqFields.get(1, 1).toInt() == 1,
                        "Check Amount Required");
       addRequiredField(checkNum, reqFields.get(1, 2).toInt() == 1,
                        "Check Number Required");
       addRequiredField(checkType, reqFields.get(1, 3).toInt() == 1,
                        "Check Type Required");
       addRequiredField(idType, reqFields.get(1, 4).toInt() == 1,
                        "ID Type Required");
       addRequiredField(idNum, reqFields.get(1, 5).toInt() == 1,
                        "ID Number Required");

       addRequiredField(routingNum, reqFields.get(1, 6).toInt() == 1,
                        "Routing Number Required");
       addRequiredField(acctNum, reqFields.get(1, 7).toInt() == 1,
                        "Account Number Required");
     } else {
       addRequiredField(checkAmt, true, "Check Amount Required");
       addRequiredField(checkNum, true, "Check Number Required");
       addRequiredField(checkType, true, "Check Type Required");
       addRequiredField(idType, true, "ID Type Required");
       addRequiredField(idNum, true, "ID Number Required");

       addRequiredField(routingNum, true, "Routing Number Required");
       addRequiredField(acctNum, true, "Account Number Required");
     }

   }

   // An empty code enables Authorize only; OVRD with no recorded amount enables both; any other
   // code with no recorded amount enables Void only; a nonempty code with a recorded amount
   // enables neither.
   if (approveCode.equals("") )
     authorize.setEnabled(true);
   else if (approveCode.equals("OVRD") && firstHk && svAmt.equals(""))
   {
     voidBtn.setEnabled(true);
     authorize.setEnabled(true);
   } else if ( firstHk && svAmt.equals(""))
     voidBtn.setEnabled(true);

  // Only OVRD, DECL and FAIL produce a banner; numeric or empty codes leave it blank.
  apprCodeMsg.setText(getApprCodeMsg(approveCode));
  apprCode.setValue(approveCode);
  firstHk = false;

  }

  /**
   * Respond to the authorize and void buttons.
   *
   * @param e the action event.
   */

  public void actionPerformed(ActionEvent e) {
    if (e.getSource().equals(authorize)) {
      // Stops when any field registered as required in frameOpened is missing.
      if (!checkRequiredFields())
         return;
      checkAuth();
    }
    else
      if ((e.getSource().equals(voidBtn))){
        checkVoid();
      }

  } //actionPerformed

  /**
   * Keeps the previous code in svApproveCode so an earlier OVRD survives a new decline, and the
   * subroutine's reply decides whether the window closes as authorized.
   */
  public void checkAuth() {

      InputField            field   = new InputField("apprCodeField", null,
                     -1, true);
      field.setPreferredWidth(15);
   svApproveCode  =  approveCode;

   infoLabel.setText("Sending Information ... ");
   try {
      // Arguments 0 to 5, 9 and 10 carry the form and branch; after the call argument 7 holds the
      // approval code and argument 8 the status text.
      OESubroutine subr = new OESubroutine(order, "CK.AUTHORIZE", 11);
      subr.setArg(0, checkNum.getID());
      subr.setArg(1, checkAmt.getID());
      subr.setArg(2, acctNum.getID());
      subr.setArg(3, routingNum.getID());
      subr.setArg(4, idType.getID());
      subr.setArg(5, idNum.getID());

      subr.setArg(9, checkType.getID());

      subr.setArg(10, collectBranch);

      subr.call();

      infoLabel.setText("");
      approveCode  =  subr.getArg(7);
      ckSatuts     =  subr.getArg(8);

      // An empty approval code means no approval: status BAD COMMUNICATIONS becomes FAIL, any
      // other status becomes DECL.
      if ( approveCode.equals("") ){
         if ( ckSatuts.equals("BAD COMMUNICATIONS")) {
            approveCode = "FAIL";
            errMsg    = "Authorization Failed: " + ckSatuts;
         }
         else {
            approveCode = "DECL";
            errMsg    = "Authorization Failed: " + ckSatuts;
         }

         // This text is only stored on the order if the final code is still DECL or FAIL.
         comment = errMsg;
         comment = comment + " - " + "Chk No.: ";
         comment = comment + checkNum.getID() + " ";
         comment = comment + "Amt: " ;
         comment = comment + Tools.oconv(checkAmt.getID().toString(), "MR2");

         comment = comment + "Rtng No.: " + routingNum.getID() + " ";
         comment = comment + "Acct No.: " + acctNum.getID();

         // level 2 may always override; level 1 only on communication failures
         boolean ovrdOK = false;
         int ovrdLevel = 0;
         ovrdLevel = Authorization.getLevel("CK.CHECK.AUTH.OVRD");
         if (ovrdLevel >= 2)
                ovrdOK = true;
         else {
             if (ovrdLevel >= 1) {
                 if (ckSatuts.equals("BAD COMMUNICATIONS"))
                     ovrdOK = true;
                 else
                     ovrdOK = false;
             } else {
                 ovrdOK = false;
             }
         }
         // This runs before the override prompt, so a code entered there still replaces OVRD.
         if( svApproveCode.equals("OVRD")) {
            approveCode = "OVRD";
            errMsg = errMsg + "\n Previously overridden transaction cannot";
            errMsg = errMsg + "\n be changed to DECL or FAIL.  Will remain";
            errMsg = errMsg + "\n as OVRD.";

         }
         if ( ovrdOK ) {
             errMsg = errMsg + "\n Do you want to override this (Y/N)?";
             int retVal = EclipseOptionPane.showConfirmDialog("OVRD", this, errMsg,
                          "Confirm Override",
                          EclipseOptionPane.YES_NO_OPTION,
                          EclipseOptionPane.QUESTION_MESSAGE);
                // Saves the DECL, FAIL or OVRD code first so an empty entry can restore it.
                if ( retVal == EclipseOptionPane.YES_OPTION) {
                  svApproveCode = approveCode;
                  EDynArray res;
                    // The prompt repeats for entries that are neither numeric nor OVRD until the
                    // loop's test on the raw dialog result ends it.
                    do {
                  approveCode = "";
                  res = EclipseOptionPane.showInputDialog("", this,
                         "Enter approval code or OVRD" , field );

                  approveCode = res.toString(1);
                    }while ( !Tools.isNumeric(approveCode) && !approveCode.equals("OVRD") && !res.equals("") );

                  if ( approveCode.equals("")){
                        approveCode = svApproveCode;
                  }
                }
            }
          // Overridden or newly approved results add no order comment.
          if ( approveCode.equals("DECL") || approveCode.equals("FAIL")) {
              OrderTools.addComment(order, comment);
          }

        }
        apprCodeMsg.setText(getApprCodeMsg(approveCode));
        apprCode.setValue(approveCode);

         // Any code other than DECL or FAIL, such as a numeric code or OVRD, counts as authorized;
         // apprCode was set just above, so setTypeValues stores the final code before the window
         // closes.
         if ( !approveCode.equals("DECL") && !approveCode.equals("FAIL")) {
            checkAuthorized = true;
            setTypeValues();
            EclipseOptionPane.showMessageDialog("", this, "Successful!", "Success"
                         + " " + "Authorization",
                         EclipseOptionPane.INFORMATION_MESSAGE);
          authProcess = true;
          closeWindow();
        }
      }
      catch (Exception e) {
         // If the call throws, the label keeps showing the sending message and the window stays
         // open.
         LOGGER.error(e);
      }

   }

   /**
    * Writes only the order comment; no ledger field is set here, and authProcess keeps
    * windowCloseAllowed from showing the cancel notice.
    */
   public void checkVoid(){
     int cont = 0;

     cont =  EclipseOptionPane.showConfirmDialog("VoidTrans", this, "Do you Really Want to Void this Transaction (Y/N)?",
                     "Void trans",
                     EclipseOptionPane.YES_NO_OPTION,
                     EclipseOptionPane.QUESTION_MESSAGE);
     if ( cont == EclipseOptionPane.YES_OPTION) {
       try{

            comment = "Check Transaction Voided for payment ";
            comment = comment + order.getID();
            comment = comment + order.getField(Ledger.INVOICE_ID, pgen) + " - ";
            comment = comment + "Check Number ";
            comment = comment + checkNum.getID() + " ";
            comment = comment + "Cleared - Check Amt ";
            comment = comment + Tools.oconv(checkAmt.getID(), "MR2") + " ";
            comment = comment + "Changed to $0.00 - ";
            comment = comment + "Appr Code: ";
            comment = comment + apprCode.getID();

            OrderTools.addComment(order, comment);
          EclipseOptionPane.showMessageDialog("",this,"Voided!");
          authProcess = true;
          closeWindow();

       } catch (Exception e) {
                  LOGGER.error(e);

       }
     }

   }

   /**
    * Any other code, including numeric codes and the empty string, yields an empty message.
    */
   public String getApprCodeMsg(String apprCode){
      String msg = "";

      if(  apprCode.equals("OVRD"))
         msg = "***Override***";
      else if(  apprCode.equals("DECL"))
         msg = "***Declined***";
      else if(  apprCode.equals("FAIL"))
         msg = "***Failed***";
      return msg
      ;
   }

  /**
   * Called before the window is closed. Shows a cancel notice when the transaction was not
   * processed; closing is always allowed.
   *
   * @return always true.
   */
  public boolean windowCloseAllowed(){

    // The cancel notice and two-second pause happen only on an editable form where neither
    // authorize nor void finished; the pause blocks the calling thread.
    if( !isViewOnly() && !authProcess){
          infoLabel.setText("Cancelling transaction");
          try
          {
            Thread.sleep(2000);
          }
          catch (Exception e)
          {
            LOGGER.error(e);
          }
      }

    return true;

  }

  /**
   * Registers the field through the inherited two-argument version only when req is true, so a
   * control flag other than 1 leaves it optional.
   */
  private void addRequiredField( InputField field, boolean req, String msg ) {
      if (req) {
          addRequiredField(field, msg);
      }
  }

  private void doInputChangeRoutingNum() {
    try {
      // Argument 1 returns a boolean; an invalid non-empty number is reported, cleared and
      // refocused, while an empty number never shows the error.
      OESubroutine subr = new OESubroutine(order, "CK.VAL.ROUTING.NUM", 2);
      subr.setArg(0, routingNum.getID());
      subr.call();
      boolean correct = Tools.uniBoolean(subr.getArg(1));
      if (!correct && !routingNum.getID().equals("")) {
        EclipseOptionPane.showErrorMessage("", this, "Invalid Routing Number");
        routingNum.clearValue();
        routingNum.requestFocus();
      }
    }
    catch (Exception e) {
      LOGGER.error(e);
    }

  }

  public void inputValueChanged(InputChangeEvent e) {
    Object src = e.getSource();
    // Only routing number changes are handled; other sources are ignored.
    if (src.equals(routingNum)) {
      doInputChangeRoutingNum();
    }

  } //inputValueChanged(InputChangeEvent e)

   /**
    * Writes the six check fields into payment pgen of the order; the approval code comes from the
    * apprCode widget, so that widget must hold the final code first.
    */
   public void setTypeValues() {

      order.setField(Ledger.PD_CHECK_TYPE, pgen, checkType.getID());
      order.setField(Ledger.PD_ID_TYPE, pgen, idType.getID());
      order.setField(Ledger.PD_ID_NUMBER, pgen, idNum.getID());
      order.setField(Ledger.PD_ROUTING_NUMBER, pgen, routingNum.getID());
      order.setField(Ledger.PD_ACCOUNT_NUMBER, pgen, acctNum.getID());
      order.setField(Ledger.PD_CHECK_APPROVAL_CODE, pgen, apprCode.getID());
   }

  /**
   * authProcess is set by a completed authorize or void and suppresses the cancel notice on close.
   */
  protected boolean checkAuthorized = false, authProcess = false;

  protected Territory branch;

  protected JLabel orderID;
  protected JLabel cusName;
  protected JLabel infoLabel;
  protected JLabel apprCodeMsg;

  protected NumberInput checkAmt;
  protected NumberInput checkNum;
  protected NumberInput routingNum;
  protected NumberInput acctNum;
  protected InputField checkType;
  protected InputField idType;
  protected InputField idNum;
  protected InputField apprCode;

  protected EButton    authorize;
  protected EButton    voidBtn;

  protected Ledger order;

  protected EDynArray valuesForCheckType;

  /**
   * pgen indexes every ledger read and write in this pane.
   */
  protected int   gen, pgen;
  protected long payCheck ;
  /**
   * svAmt is the recorded check amount for the payment; empty means none, which frameOpened uses
   * to allow Void.
   */
  protected String   collectBranch, svAmt;
  /**
   * approveCode is the current approval result and svApproveCode the value before the latest
   * authorize or override prompt.
   */
  protected String   approveCode, svApproveCode;
  protected String   ckSatuts;
  protected String   errMsg;
  protected String   comment;
  protected String   customerName;
  protected String   payNumber;

  protected boolean firstHk;

  private static final String CLASS_NAME          = SOECheckAuth.class.getName();
    private static final Logger        LOGGER             = Logger.getLogger(CLASS_NAME);
    private static final long    serialVersionUID = 1L;

} // class SOECheckAuth
