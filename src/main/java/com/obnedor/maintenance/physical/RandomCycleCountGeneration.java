/*
 * Report pane that collects the options for a random cycle count run and hands them to the
 * PHYS.PHR.RANDOM.GEN phantom routine. buildComponents fills each field from the screen settings
 * saved on the last allowed run, with fixed fallbacks. runReportAllowed requires a branch and then
 * saves the current entries back as settings. getParameterList packs seven values, turning the
 * chosen product status descriptions into their positions in the PROD.STATUS control record.
 * Checking the reset box asks for confirmation, and the box is cleared unless the user confirms.
 */
package com.obnedor.maintenance.physical;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class RandomCycleCountGeneration extends AbstractReportPane {
  private BranchInputField branchField;
  private NumberInput numProdsField;
  private InputField prodStatsField;
  private EclipseCheckBox resetCheckBox;
  private NumberInput stockActiveField;
  private NumberInput nonstockActiveField;
  private InputField zeroOnHandQtyField;

  public ContentPane getMessageReceiverContentPane() {
    return null;
  }

  protected void buildComponents() {
    InputPanel myInputPanel = new InputPanel();
    RowPanel stockActivePanel = new RowPanel();
    RowPanel nonstockActivePanel = new RowPanel();
    String defaultBranch;
    String defaultNumProds;
    String defaultReset;
    String defaultProdStats;
    String defaultZOHQ;
    String defaultStockActive;
    String defaultNonstockActive;
    EDynArray prodStatsValidation;

    setLayout(new BorderLayout(5, 5));
    setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

    defaultBranch = getScreenSetting("branch");
    defaultNumProds = getScreenSetting("numProds");
    defaultReset = getScreenSetting("reset");
    defaultProdStats = getScreenSetting("prodStats");
    defaultZOHQ = getScreenSetting("ZOHQ");
    defaultStockActive = getScreenSetting("stockActive");
    defaultNonstockActive = getScreenSetting("nonstockActive");

    // Fallbacks apply only when no setting was saved, so a first run shows 100 products, Stock
    // status, Include, and 365 and 14 days. Branch and reset have no fallback and start from
    // whatever the setting holds, possibly empty.
    if (defaultNumProds.equals("")) defaultNumProds = "100";
    if (defaultZOHQ.equals("")) defaultZOHQ = "Include";
    if (defaultStockActive.equals("")) defaultStockActive = "365";
    if (defaultNonstockActive.equals("")) defaultNonstockActive = "14";
    if (defaultProdStats.equals("")) defaultProdStats = "Stock";

    // The entries deleted here are left out of the selectable statuses. getParameterList reads the
    // record again unmodified, so the positions it sends refer to the full record, not to this
    // trimmed list.
    prodStatsValidation = Tools.readControlRecord("PROD.STATUS");
    prodStatsValidation.delete(1, 3);
    prodStatsValidation.delete(1, 5);
    prodStatsValidation.delete(1, 7);

    branchField = new BranchInputField("Branch", 16, false);
    branchField.setValue(defaultBranch, defaultBranch);
    branchField.setAsInitialIDField(true);

    numProdsField = new NumberInput("NumProds");
    numProdsField.setValue(defaultNumProds);
    numProdsField.setIntegerPlaces(4);

    // Built as a multiple-selection field, so its value can hold several status descriptions at
    // once.
    prodStatsField = new InputField("ProdStats", new DataValidation(prodStatsValidation), 16, true,
        "Multiple Product Statuses", "");
    prodStatsField.setValue(defaultProdStats);

    resetCheckBox = new EclipseCheckBox("Reset");
    resetCheckBox.setValue(defaultReset);
    resetCheckBox.addInputChangeListener(this);

    stockActiveField = new NumberInput("StockActive");
    stockActiveField.setValue(defaultStockActive);
    stockActiveField.setIntegerPlaces(3);
    stockActivePanel.add(stockActiveField, 1.0);
    stockActivePanel.add(new JLabel("Days"), 0.0);

    nonstockActiveField = new NumberInput("NonstockActive");
    nonstockActiveField.setValue(defaultNonstockActive);
    nonstockActiveField.setIntegerPlaces(3);
    nonstockActivePanel.add(nonstockActiveField, 0.5);
    nonstockActivePanel.add(new JLabel("Days"), 0.0);

    zeroOnHandQtyField = new InputField("ZeroOnHandQty", new DataValidation(",Include,Exclude"), 16, true);
    zeroOnHandQtyField.setValue(defaultZOHQ);

    myInputPanel.add(new JLabel("Branch"), branchField);
    myInputPanel.add(new JLabel("# of Products"), numProdsField);
    myInputPanel.add(new JLabel("Product Status"), prodStatsField);
    myInputPanel.add(new JLabel("ReInitialize Random Counter"), resetCheckBox);
    myInputPanel.add(new JLabel("Only Stock Items With Activity In Last"), stockActivePanel);
    myInputPanel.add(new JLabel("Only Nonstock Items With Activity In Last"), nonstockActivePanel);
    myInputPanel.add(new JLabel("Zero On Hand Quantity"), zeroOnHandQtyField);

    add(myInputPanel);

    setTitle("Random Cycle Count Generation");
  }

  public void inputValueChanged(InputChangeEvent event) {
    int choice;

    // The confirmation runs only when the box becomes checked; unchecking it never prompts.
    if (event.getSource().equals(resetCheckBox) && resetCheckBox.isSelected()) {
      choice = EclipseOptionPane.showConfirmDialog("ResetCheck", this,
          "Checking this will reset the counter that keeps track of the last product counted!!", getTitle(),
          EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);

      // Both Cancel and closing the dialog count as a refusal and put the box back to unchecked,
      // so a reset reaches the parameter list only after an explicit OK.
      if (choice == EclipseOptionPane.CANCEL_OPTION || choice == EclipseOptionPane.CLOSED_OPTION) resetCheckBox.setSelected(false);
    }
  }

  /**
   * Returning false marks this report as having no print ability.
   */
  public boolean hasPrintAbility() {
    return false;
  }

  protected String getPhantomRoutine() {
    return "PHYS.PHR.RANDOM.GEN";
  }

  protected String getReportTitle() {
    return "Random Cycle Count Generation";
  }

  protected boolean runReportAllowed() {
    boolean retVal = true;

    // Branch is the only field checked here; the other inputs go through as entered.
    if (branchField.getID().equals("")) {
      retVal = false;
      EclipseOptionPane.showMessageDialog("", this, "Missing required field:" + "\n\tBranch", getTitle() + " Error",
          EclipseOptionPane.ERROR_MESSAGE);
    }

    if (retVal) {
      // An ALL selection is saved as the literal text, otherwise the first value of the branch
      // field is saved. Either way it can be restored by the setValue call in buildComponents.
      if (branchField.getDisplayString().equals("ALL")) setScreenSetting("branch", "ALL");
      else setScreenSetting("branch", branchField.getValue().get(1).toString());

      // Settings are written only when the run is allowed, so a rejected attempt leaves the
      // previous defaults in place.
      setScreenSetting("numProds", numProdsField.getValue().get(1).toString());
      setScreenSetting("reset", resetCheckBox.getValue());
      setScreenSetting("prodStats", prodStatsField.getValue().get(1).toString());
      setScreenSetting("ZOHQ", zeroOnHandQtyField.getValue().get(1).toString());
      setScreenSetting("stockActive", stockActiveField.getValue().get(1).toString());
      setScreenSetting("nonstockActive", nonstockActiveField.getValue().get(1).toString());
    }

    return retVal;
  }

  public EDynArray getParameterList() {
    EDynArray retVal = new EDynArray();
    EDynArray prodStatsIds = new EDynArray();
    // Read fresh on each call rather than reusing the trimmed validation list, so located
    // positions match the stored status record.
    EDynArray validationArray = Tools.readControlRecord("PROD.STATUS");
    // Number of status descriptions currently selected; with two statuses chosen, the loop runs
    // for i equal to 1 and 2.
    int count = prodStatsField.getValue().get(1).dcount(1);

    // Translate each selected status description to its position in the status control record
    for (int i = 1; i <= count; i++) prodStatsIds.set(1, i,
        validationArray.locate(prodStatsField.getValue().get(1, i), 1, 1));

    // The list has seven positions in a fixed order. Position 3 holds the translated status
    // positions rather than descriptions, and position 4 holds the check box value rather than a
    // field ID.
    retVal.set(1, branchField.getID());
    retVal.set(2, numProdsField.getID());
    retVal.set(3, prodStatsIds);
    retVal.set(4, resetCheckBox.getValue());
    retVal.set(5, stockActiveField.getID());
    retVal.set(6, nonstockActiveField.getID());
    retVal.set(7, zeroOnHandQtyField.getID());

    return retVal;
  }
}
