package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseStatusBar;
import com.obnedor.SessionException;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.maintenance.forms.EclipseFormsTypesTable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class to retrieve and present a grid allowing the user to configure different
 * forms overrides based on the form type
 */
public class OEHeaderFormType extends ContentPane {
  protected EclipseFormsTypesTable formsTable;
  protected EclipseStatusBar statusBar;
  protected Ledger ledger;

  protected EButton okButton;
  protected EButton cancelButton;

  protected EclipseCheckBox copyGensCheckbox;

  /**
   * Creates the form type overrides pane for the given order.
   */
  public OEHeaderFormType(Ledger ledger) {
    // The mode letter from the ledger, such as "S", is put in front of the title.
    super(ledger.getMode() + "OE Form Type Overrides");

    this.ledger = ledger;

    // This runs before the forms table is built, so any print style overrides are converted to
    // form types before the table reads them.
    doCheckPrintStyleConversion();

    formsTable = new EclipseFormsTypesTable(this, ledger);
    this.setViewOnly(ledger.isViewOnly());
  }

  /**
   * Uses a onetime conversion subroutine to convert Print Style overrides to
   * form types prior to using the form types table
   */
  private void doCheckPrintStyleConversion() {
    // Without the forms feature there are no form types to convert into.
    if (!EclipseForms.isEclipseFormsEnabled()) {
      return;
    }

    try {
      OESubroutine subr = new OESubroutine(ledger, "ECL.FORMS.CONV.ORD.PSTYLE", 4);
      subr.setArg(0, ledger.getID());
      subr.setArg(1, ledger.getGen());
      // Arg 2 indicates whether a Print Style (2) or a GEN (1)
      // is being passed in and whether to just check for
      // conversion or to still do one if necessary
      // 1 - just check if generation not yet converted
      subr.setArg(2, "1");
      subr.call();
    } catch (SessionException se) {
      // A failed check is only logged; the pane still opens using whatever form types exist.
      LOGGER.error("Unable to verify Print Styles have been converted to Form Types", se);
    }
  }

  public void initContent() {
    setLayout(new BorderLayout());
    add(formsTable.getTablePanel(), BorderLayout.CENTER);
    add(buildSouthPanel(), BorderLayout.SOUTH);

    setPreferredSize(new Dimension(getPreferredSize().width, 400));

    pack();

  }

  /**
   * Creates a composite of the copy generations checkbox the Ok / Cancel
   * buttons, and the status bar along the south portion of the screen / panel
   *
   * @return South border panel
   */
  public JPanel buildSouthPanel() {
    JPanel panel = new JPanel(new BorderLayout());

    if (ledger != null) {
      panel.add(createCopyGenPanel(), BorderLayout.NORTH);
    }

    panel.add(createButtonPanel(), BorderLayout.CENTER);
    panel.add(createStatusBar(), BorderLayout.SOUTH);

    return panel;
  }

  /**
   * Create Copy generation checkbox panel
   *
   * @return the panel with checkboxes
   */
  private JPanel createCopyGenPanel() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    if (ledger != null) {
      copyGensCheckbox = new EclipseCheckBox("copy_changes");
      copyGensCheckbox.setSelected(true);
      // Label adjective
      String adjective = "";

      if ("S".equals(ledger.getMode())) {
        adjective = "sales order ";
      }
      // If this is a direct sales order, default the update gen option to off
      if ("S".equals(ledger.getMode()) && "Y".equals(ledger.getField(Ledger.ORDER_STATUS))) {
        copyGensCheckbox.setSelected(false);
        adjective = "purchase order ";
      }
      // A view-only order can never copy changes, and the checkbox is locked off.
      if (isViewOnly()) {
        copyGensCheckbox.setSelected(false);
        copyGensCheckbox.setEnabled(false);
        addViewOnlyComponent(copyGensCheckbox);
      }

      copyGensCheckbox.setText("Copy changes to all open " + adjective + "generations");
      panel.add(copyGensCheckbox);
    }

    return panel;
  }

  /**
   * Create Ok/Cancel button panel
   *
   * @return ok/cancel panel
   */
  public JPanel createButtonPanel() {
    JPanel panel = new JPanel(new FlowLayout());

    okButton = new EButton("OK", "OK", 'O', this);
    cancelButton = new EButton("Cancel", "Cancel", 'C', this);

    panel.add(okButton);
    panel.add(cancelButton);

    return panel;
  }

  /**
   * @return eclipse status bar
   */
  protected EclipseStatusBar createStatusBar() {
    statusBar = new EclipseStatusBar();

    JLabel orderID = new JLabel("Order: " + ledger.getID());
    JLabel orderStat = new JLabel("Status: " + ledger.getField(Ledger.ORDER_STATUS));
    JLabel shipDate = new JLabel("Ship Date: " + ledger.getShipDate());
    JLabel vonly_label = new JLabel();
    vonly_label.setForeground(Color.red);
    if (ledger.isViewOnly()) {
      vonly_label.setText("View Only");
    }

    statusBar.add("", orderID, 15);
    statusBar.add("", orderStat, 15);
    statusBar.add("", shipDate, 15);
    statusBar.add("", vonly_label, 10);
    statusBar.add("", new JLabel(), 5, 1.0);

    return statusBar;
  }

  /**
   * Action performed.
   */
  public void actionPerformed(ActionEvent evt) {
    // Only OK saves; any other action, Cancel included, closes without saving.
    if (evt.getSource().equals(okButton)) {
      // Save changes to generation
      if (copyGensCheckbox != null) {
        // The checkbox is null when there is no ledger, and then the table keeps its own copy
        // setting.
        formsTable.setUpdateOtherGens(copyGensCheckbox.isSelected());
      }

      formsTable.saveTableData();
    }

    closeWindow();
  }

  /** Logger for output. */
  private static final Logger LOGGER = Logger.getLogger(OEHeaderFormType.class);
}
