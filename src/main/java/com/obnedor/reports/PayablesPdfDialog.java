/*
 * Asks the user whether to generate a payables PDF, whether to open it on screen, and which
 * storage path to use. The constructors fix the branch and a starting path, and initContent builds
 * the checkboxes, path field and buttons. inputValueChanged then unlocks the path field and screen
 * option only for users holding the EF.UPD.NET.LOC authorization. Each path edit is checked by a
 * host subroutine, and a rejected path falls back to buildPdfPath. The buttons record OK or Cancel
 * in closeOption before closing, and windowCloseAllowed can refuse an OK. Callers read getResult,
 * getGenPdf, getPdfToScreen and getPdfPath afterwards.
 */
package com.obnedor.reports;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class PayablesPdfDialog extends ContentPane  {

  private static final long serialVersionUID = 1;
    
  public static int OK = 0;
  public static int CANCEL = 1;
  private static String OK_COMMAND = "ok_pressed";
  private static String CANCEL_COMMAND = "cancel_pressed";
  private static String CONFIRM_MSG="Confirm the path to payables PDF storage, or specify an override. The path entered must be accessible from the Eclipse Forms server.";
  private static String MULTIPLE="Multiple";
  private InputField pdfPathInput;
  private EclipseCheckBox generatePDFcb, sendToScreencb;
  /**
   * Starts as CANCEL, so a window closed without pressing a button reports Cancel.
   */
  private int closeOption = CANCEL;
  private String pdfPath, svPdfPath, branch;
  private boolean multiBranch, pathAuthorized;
  
  /**
   * Will obtain default image pdf path 
   *   from the control record for the branch.
   */
  public PayablesPdfDialog(String br) {
    this(br, "");
  }
  
    /**
      *Just use this pdfPath if provided
     */
  public PayablesPdfDialog(String br, String path) {
    branch = br;
    if (path == null || path.equals("")) {
      // pdfPath is still null here, so buildPdfPath falls through to the branch control record
      // EF.PAY.IMG.LOC.
      pdfPath = buildPdfPath();
    }
    else {
      pdfPath = path;
    }
    multiBranch = false;
  }
  
  /**
   * Can be used for multi-branch export.  No default 
   * pdf path is used if there are multiple branches.
   */
  public PayablesPdfDialog(EDynArray branches) {
    // With more than one branch no control record applies, so the field starts empty; buildPdfPath
    // later yields the "Multiple" placeholder instead.
    if(branches.dcount(1) > 1) {
      branch = "";
      pdfPath = "";
      multiBranch = true;
    } else {
      branch = branches.toString(1);
      pdfPath = buildPdfPath();
      multiBranch = false;
    }
  }
    

  public void initContent() {
    JPanel confirmPanel = new JPanel();
    confirmPanel.setLayout(new BoxLayout(confirmPanel, BoxLayout.PAGE_AXIS));
    
    JPanel cbPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 0.1;

    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.LINE_START;
    generatePDFcb = new EclipseCheckBox("generatePDF", "Generate Payables PDF"); 
    generatePDFcb.addInputChangeListener(this);
    cbPanel.add(generatePDFcb, c);
    
    c.gridy = 1;
    sendToScreencb = new EclipseCheckBox("toScreen", "Open PDF on Screen"); 
    sendToScreencb.addInputChangeListener(this);
    cbPanel.add(sendToScreencb, c);
    confirmPanel.add(cbPanel);

    pdfPathInput = new InputField("pdfPath", null, -1, false);
    pdfPathInput.setBackSlashAllowed(true);
    pdfPathInput.addInputChangeListener(this);
    pdfPathInput.setValue(pdfPath);
    Component label = new TextAreaInput("labelAreaInput", -1, 65);
    ((TextAreaInput)label).setEditable(false);
    ((TextAreaInput)label).setValue(CONFIRM_MSG);
    // Only the inner text area is added to the panel, not the TextAreaInput wrapper.
    label= ((TextAreaInput)label).getTextArea();
    
    confirmPanel.add(label);
    confirmPanel.add(pdfPathInput);
        
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    EButton cancelButton = new EButton("Cancel", "Cancel");
    cancelButton.setMnemonic('C');     
    cancelButton.setActionCommand(CANCEL_COMMAND);
    cancelButton.addActionListener(this);
    // turn off validation for this button
    cancelButton.setVerifyInputWhenFocusTarget(false);
    buttonPanel.add(cancelButton);

    EButton okButton = new EButton("OK", "OK");
    okButton.setMnemonic('O');     
    okButton.setActionCommand(OK_COMMAND);
    okButton.addActionListener(this);
    okButton.requestFocusInWindow();
    buttonPanel.add(okButton);
    confirmPanel.add(buttonPanel);
    add(confirmPanel);
    setTitle("Generate Payables PDF Document");
    setPreferredSize(new Dimension(540, 165));

    // The path field and the screen checkbox start locked; only checking Generate, together with
    // this authorization, unlocks them.
    pathAuthorized = Authorization.isUserAuthorized(this,"EF.UPD.NET.LOC", 0, new EDynArray(""));
    pdfPathInput.setEditable(false);
    sendToScreencb.setEnabled(false);
    
  }
    
  public void actionPerformed(java.awt.event.ActionEvent ev) {

    if(ev.getActionCommand().equals(OK_COMMAND)) {
      closeOption = OK;
      closeWindow();
    } 
    if(ev.getActionCommand().equals(CANCEL_COMMAND)) {
      closeOption = CANCEL;
      closeWindow();
    }
  }
  
  public void inputValueChanged(com.obnedor.inputs.InputChangeEvent ev) {
    Object source = ev.getSource();
    if (source == generatePDFcb) {
      boolean genPdf = generatePDFcb.isSelected();
      // For example, an authorized user who checks Generate gets an editable, required path, while
      // an unauthorized user keeps the read-only default path.
      pdfPathInput.setIsRequired(pathAuthorized && genPdf);
      pdfPathInput.setEditable(pathAuthorized && genPdf);
      sendToScreencb.setEnabled(pathAuthorized && genPdf);
    }
    else if (source == sendToScreencb) {
      if (sendToScreencb.isSelected()) {
        // The typed path is saved so that unchecking the screen option can put it back, since no
        // path is needed when the PDF goes to the screen.
        svPdfPath = pdfPathInput.getID();
        pdfPathInput.setValue("");
        pdfPathInput.setIsRequired(false);
        pdfPathInput.setEditable(false);
      } else {
        pdfPathInput.setValue(svPdfPath);
        pdfPathInput.setIsRequired(generatePDFcb.isSelected() && pathAuthorized);
        // Editability follows authorization alone here, while the required flag also depends on
        // Generate being checked.
        pdfPathInput.setEditable(pathAuthorized);
        svPdfPath = "";
      }
    }
    else if (source == pdfPathInput) {
      if (! validatePath(pdfPathInput.getID())) {
        // A rejected path is replaced by the constructor's path, the control record path, or
        // "Multiple" for several branches.
        pdfPathInput.setValue(buildPdfPath());
      }
    }
  }
  
  public boolean windowCloseAllowed() {
    // OK with an empty path is refused when a PDF is generated and not sent to the screen; Cancel always closes.
    if (pdfPathInput.getID().equals("") && closeOption == OK && generatePDFcb.isSelected() && ! sendToScreencb.isSelected()) {
      EclipseOptionPane.showErrorMessage("pathRequired", this, "PDF path is required.");
      // Refills the field with the default so the user has a starting value to correct.
      pdfPathInput.setValue(buildPdfPath());
      pdfPathInput.requestFocus();
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * A path given to the constructor wins; the control record is read only when pdfPath is null or
   * empty.
   */
  private String buildPdfPath() {
    String path = "";
    if (multiBranch) {
      path = MULTIPLE;
    } else {
      if(pdfPath != null) {
        path = pdfPath;
      }
      if (path.equals("")) {
        path = Tools.readControlRecord(branch, "EF.PAY.IMG.LOC", false).toString();
      }
    }
    return path;
  }

  private boolean validatePath(String path) {
    boolean validPath = true;
    // Argument 0 carries the path in, argument 1 returns a status text and argument 2 an error
    // message. The path passes only when the error is empty and the status is exactly "EF
    // Success".
    EclipseSubroutine efValidImgLoc = new EclipseSubroutine("EF.VALID.NET.LOC.SUB", 3);
    efValidImgLoc.setArg(0, path);
     try {
       efValidImgLoc.call();
     } catch(SessionException e) {
       ErrorLogDialog.showDialog(this, "Could not communicate with host to validate network location."
               , PayablesPdfDialog.class.getName(), e);
       // A communication failure counts as an invalid path, which makes the caller restore the
       // default.
       return false;
     }
    String response = efValidImgLoc.getArg(1);
    String errMsg = efValidImgLoc.getArg(2);
    if (! errMsg.equals("")) {
      EclipseOptionPane.showErrorMessage("", this, errMsg);
      return false;
    }
    if (! response.equals("EF Success")) {
      EclipseOptionPane.showErrorMessage("", this, "Eclipse Forms could not access the network location");
      return false;
    }
    return validPath;
  }
  
  public String getPdfPath() {
    if (pdfPathInput != null) {
      String path = pdfPathInput.getID();
      // "Multiple" is only a display placeholder, so callers receive an empty path instead.
      if (path.equals(MULTIPLE)) {
        return "";
      } else {
        return path;
      }
    } else {
      return "";
    }
  }
  
  public boolean getPdfToScreen() {
    // Returns false before initContent has created the checkbox; getGenPdf behaves the same way.
    if (sendToScreencb != null) {
      return sendToScreencb.isSelected();
    } else {
      return false;
    }
  }
  
  public boolean getGenPdf() {
    if (generatePDFcb != null) {
      return generatePDFcb.isSelected();
    } else {
      return false;
    }
  }
  
  public int getResult() {
    return closeOption;
  }


  public boolean isPayImageOn() {
    // Payables imaging counts as on when CONTROL.BR holds a non-empty EF.PAY.IMG.LOC value.
    // readBaseControl returns "" on any exception, so a failed read also means off.
    if (readBaseControl().equals("")) {
      return false;
    } else {
      return true;
    }
  }

  private String readBaseControl() {
    String fileName = "CONTROL.BR";
    String controlID = "EF.PAY.IMG.LOC";
    EclipseSubroutine subr;
    String result;
    try {
      // The record value comes back in argument 3.
      subr = new EclipseSubroutine("JAVA.READ.RECORD", 5);
      subr.setArg(0, fileName);
      subr.setArg(1, controlID);
      subr.call();
      result = subr.getArg(3);
    } catch( Exception e) {
      result = "";
    }
    return result;
  }
  
  @Override
  public boolean shouldShowPane(ContentPane parent) {
    if (!isPayImageOn()) {
      // The pane is skipped but reported as OK, so the caller continues. getGenPdf still reports
      // false if the checkboxes were never built.
      closeOption = OK;
      return false;
    }
    else {
      return true;
    }
  }

}
