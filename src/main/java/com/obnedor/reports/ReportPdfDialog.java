/*
 * Asks the user to confirm or override the folder where PDF reports are stored, with OK and Cancel
 * buttons. The path field is prefilled from the path given to the constructor, which may come from
 * ReportOptions, and otherwise from the user's record and then a control record. Each button
 * records which one closed the pane before closing it, and windowCloseAllowed refuses an OK close
 * while the field is empty. Callers read getResult and getPdfPath once the pane has closed.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class ReportPdfDialog extends ContentPane {	
  private static final long serialVersionUID = 1L;
  private static int OK = 0;
  private static int CANCEL = 1;
  private static String OK_COMMAND="ok_pressed";
  private static String CANCEL_COMMAND="cancel_pressed";
  private static String CONFIRM_MSG =
    "Confirm the path to PDF report storage, or specify an override. " +
    "The path entered must be accessible from the Eclipse Forms server.";
  private InputField pdfPathInput;
  /**
   * Starts as CANCEL, so a pane closed by any means other than the OK button reports CANCEL.
   */
  private int closeOption = CANCEL; 
  private String pdfPath;
  
  public ReportPdfDialog()
  {
    this("");
  }

  public ReportPdfDialog(ReportOptions opt)
  {
	this(opt.getPdfPath());
  }

  public ReportPdfDialog(String path)
  {
	pdfPath = path;
  }
  
  public void initContent()
  {
    JPanel confirmPanel = new JPanel();
    pdfPathInput = new InputField("pdfPath", null, -1, false);
    pdfPathInput.setBackSlashAllowed(true);
    confirmPanel.setLayout(new BoxLayout(confirmPanel, BoxLayout.PAGE_AXIS));
    Component label = (new TextAreaInput("labelAreaInput", -1, 65));
    ((TextAreaInput)label).setEditable(false);
    ((TextAreaInput)label).setValue(CONFIRM_MSG);
    label = ((TextAreaInput)label).getTextArea();
    confirmPanel.add(label);
    confirmPanel.add(pdfPathInput);
    pdfPathInput.setValue(buildPdfPath());
    pdfPathInput.setIsRequired(true);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    EButton cancelButton = new EButton("Cancel", "Cancel");
    cancelButton.setMnemonic('C');
    cancelButton.setActionCommand(CANCEL_COMMAND);
    cancelButton.addActionListener(this);
    // Clicking Cancel therefore does not trigger validation of the required path field first.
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
    setTitle("Confirm PDF Path");
    setPreferredSize(new Dimension(540, 115));
  }
    
  public void actionPerformed(ActionEvent ev) {
    if (ev.getActionCommand().equals(OK_COMMAND)) {
      closeOption = OK;
      closeWindow();
    }
    if (ev.getActionCommand().equals(CANCEL_COMMAND)) {
      closeOption = CANCEL;
      closeWindow();
    }
   }
  
  public boolean windowCloseAllowed() 
  {
    // Only an OK close with an empty field is blocked, and the field is refilled with the default
    // path. A Cancel close always succeeds.
    if (pdfPathInput.getID().equals("") && closeOption == OK) {
      EclipseOptionPane.showErrorMessage("pathRequired", this, "PDF path is required.");
      pdfPathInput.setValue(buildPdfPath());
      pdfPathInput.requestFocus();
      return false;
    }
    return true;
  }
  
  /**
   * Each source is used only if the previous one gave an empty string, and a null constructor path
   * counts as empty. For example, a null path and an empty user field yield the control record
   * value.
   */
  private String buildPdfPath() {
    String path = "";
    if (pdfPath != null) {
      path = pdfPath;
    }
    if (path.contentEquals("")) {
      path = UserInformation.getField(Initials.EF_PDF_DIR).toString();
    }
    if (path.equals("")) {
      path = Tools.readControlRecord("PDF.REPORT.DIR").toString();
    }
    return path;
  }
  
  public String getPdfPath() {
    // Returns the field's current contents rather than the constructor's path, so initContent must
    // have run first.
    return pdfPathInput.getID();
  }

  /*
   * User option for confirm dialog modified (OK) or unchanged (CANCEL).
   */
  protected int getResult() {
    return closeOption;
  }
}
