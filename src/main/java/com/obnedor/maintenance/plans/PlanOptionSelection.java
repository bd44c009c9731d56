/*
 * Lets the user either pick an existing plan option from a filterable single-column list or type a
 * new option name. The outcome is recorded for the caller to read through getDialogSelection and
 * getPlanDescription. planOptions feeds both the table, loaded in frameOpened, and the
 * duplicate-name check for new options. The result defaults to Canceled with an empty description.
 * It changes only when OK is pressed with a row selected, or when a unique new name is entered. In
 * view-only mode the New Option button is created but never added to the panel.
 */
package com.obnedor.maintenance.plans;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.FilterFieldContainer;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/** Allows an end-user to select a type of plan option. */
public class PlanOptionSelection extends ContentPane {

  /**
   * Canceled is also what the caller sees when the dialog closes without OK or New Option setting
   * a result, because that is the field's starting value.
   */
  public enum Selection {
    Canceled, Selected, New
  }

  /**
   * Constructor.
   * 
   * @param view_only The initialization for the view-only property.
   */
  public PlanOptionSelection(ContentPane parent, EDynArray planOptions, boolean view_only) {
    super("Plan Option Selection");
    setViewOnly(view_only);
    this.parent = parent;
    this.planOptions = planOptions;
  }

  /** Shows this dialog. */
  public void showDialog() {
    EclipseWindowController.showDialog(parent, this, true, true);
  }

  /** Get the plan description. */
  public String getPlanDescription() {
    return optionDescription;
  }

  /** Gets the resulting selection enumeration. */
  public Selection getDialogSelection() {
    return dialogSelection;
  }

  /** {@inheritDoc} */
  public void initContent() {
    setLayout(new BorderLayout());

    EclipseTableColumn[] cols = new EclipseTableColumn[1];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Plan Option", false, 50);

    table = new EclipseTable(cols, false, true);
    // The filter field is tied to column 0 and placed above the table.
    FilterFieldContainer filter = table.getFilterFieldContainerForColumn(0);

    JPanel tablePanel = new JPanel(new BorderLayout());
    tablePanel.add(filter.getPanel(), BorderLayout.NORTH);
    tablePanel.add(table.getScrollContainer(), BorderLayout.CENTER);

    add(tablePanel, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel(new FlowLayout());

    okButton = new EButton("ok", "OK");
    okButton.setMnemonic('O');
    okButton.addActionListener(this);

    newButton = new EButton("new_option", "New Option");
    newButton.setMnemonic('N');
    newButton.addActionListener(this);

    cancelButton = new EButton("cancel", "Cancel");
    cancelButton.setMnemonic('C');
    cancelButton.addActionListener(this);

    buttonPanel.add(okButton);
    if (!isViewOnly()) {
      buttonPanel.add(newButton);
    }
    buttonPanel.add(cancelButton);

    add(buttonPanel, BorderLayout.SOUTH);
  }

  /** {@inheritDoc} */
  public void actionPerformed(ActionEvent evt) {
    Object source = evt.getSource();

    if (source == okButton) {
      int row = table.getSelectedRow();

      // A negative row means nothing is selected; the error is shown and the dialog stays open
      // with the result unchanged.
      if (row < 0) {
        EclipseOptionPane.showErrorMessage("no_selection", this, "A valid row must be selected!");
        return;
      }

      optionDescription = table.getDisplayValueAt(row, 0);
      dialogSelection = Selection.Selected;
      closeWindow(false);
    } else if (source == newButton) {
      // option starts empty and keeps the last entry, so after a duplicate error the prompt
      // reopens prefilled with the rejected name.
      String option = "";
      boolean needed = true;
      while (needed) {
        // Set the new option value
        option = EclipseOptionPane.showInputDialog("new_option", this, "Enter Option Name", option, 50).toString(1, 1);

        // An empty entry ends the action without changing the result, leaving the dialog open.
        if ((option == null) || option.isEmpty()) {
          return;
        }

        needed = false;

        // Names are compared against entries 1 through dcount, ignoring case. For example, with
        // "Kitchen" listed, typing "KITCHEN" is rejected and the loop prompts again. A null
        // planOptions skips the check entirely.
        for (int am = 1; planOptions != null && am <= planOptions.dcount(); ++am) {
          if (planOptions.toString(am).equalsIgnoreCase(option)) {
            EclipseOptionPane.showErrorMessage("new_opt_error", this, "That option name is already being used!");
            needed = true;
            break;
          }
        }
      }

      optionDescription = option;
      dialogSelection = Selection.New;
      closeWindow(false);
    } else if (source == cancelButton) {
      dialogSelection = Selection.Canceled;
      closeWindow(false);
    }
  }

  /** {@inheritDoc} */
  public void frameOpened(EclipseFrameEvent evt) {
    // A null list leaves the table empty, matching the duplicate check in actionPerformed, which
    // also treats null as having no options.
    if (planOptions == null) {
      return;
    }

    table.setData(planOptions);
  }

  // Members
  private Selection dialogSelection = Selection.Canceled;
  private String optionDescription = "";
  private EDynArray planOptions;
  private EclipseTable table;

  private EButton okButton;
  private EButton newButton;
  private EButton cancelButton;
  private ContentPane parent;

}
