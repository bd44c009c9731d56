/*
 * Dialog content that asks for a new physical location for one product within a count and control,
 * then checks it against the host through the parent load-in screen. The caller reads getResult
 * and, when it equals OK_OPTION, reads getReturnValue. On OK the typed text is first passed
 * through the parent's formatLocation and then validated. If validation fails, the parent's last
 * error is shown and the dialog stays open for another try.
 */
package com.obnedor.maintenance.physical;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A content pane for prompting the user for a physical location
 */
class PhysicalLocationPrompt extends ContentPane implements ActionListener {
  private static final long serialVersionUID = 1L;
  public static int OK_OPTION = 3;
  public static int CANCEL_OPTION = 0;

  private InputField locationInput;
  private EButton okButton;
  private EButton cancelButton;

  /**
   * Starts at -1, but the constructor replaces it with CANCEL_OPTION, so closing without a
   * successful OK reports a cancel.
   */
  private int result = -1;

  private String countId;
  private String controlId;
  private String productId;
  private String location;

  private PhysicalCountLoadIn physicalCountLoadInParent;

  /**
   * Constructs a new location prompt for the given count, control and product.
   * @param parent The load-in screen used to validate the location
   */
  public PhysicalLocationPrompt(String countId, String controlId, String productId,
      PhysicalCountLoadIn parent) {
    super("Physical Location");

    result = CANCEL_OPTION;

    this.countId = countId;
    this.controlId = controlId;
    this.productId = productId;
    this.physicalCountLoadInParent = parent;
    this.location = null;
  }

  /**
   * Invoked when an action occurs.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("OK")) {
      // locationInput is only created in initContent, so that must have run before an OK action
      // arrives.
      location = locationInput.getDisplayString();
      location = PhysicalCountLoadIn.formatLocation(location);


      // location keeps the formatted text even when validation fails, so getReturnValue is only
      // meaningful after getResult returns OK_OPTION.
      if (physicalCountLoadInParent.validateLocationOnHost(countId, controlId, location, productId)) {
        result = PhysicalLocationPrompt.OK_OPTION;
        closeWindow();
      }
      else {
        EclipseOptionPane.showErrorMessage("validation_error", this,
            physicalCountLoadInParent.getLastInputChangeErrorMessage());
      }
    }
    else if (e.getActionCommand().equals("Cancel")) {
      result = CANCEL_OPTION;
      closeWindow();
    }
  }

  /**
   * Returns the user's selection
   */
  public int getResult() {
    return result;
  }


  /**
   * Returns the entered location
   */
  public String getReturnValue() {
    return location;
  }


  /**
   * Initializes the content of the dialog.
   */
  public void initContent() {
    locationInput = new InputField("physical_location_prompt", null, -1, false);

    okButton = new EButton("ok", "OK", 'O', this);
    cancelButton = new EButton("Cancel", "Cancel", 'C', this);

    setLayout(new BorderLayout());

    InputPanel panel = new InputPanel();
    panel.setBorder(BorderFactory.createTitledBorder("New location"));
    panel.add("New location", locationInput);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    add(panel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);

    // The field opens with a fixed starting value instead of empty.
    locationInput.setValue("S~");
  }
}
