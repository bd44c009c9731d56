/*
 * Collects the options for a suggested purchase order report and runs the phantom routine
 * AUTO.PURCH.PH. buildComponents creates a buy line input, a purchasing branch input and three
 * yes/no flags, prefilled from the constructor's buy line and branch. getParameterList packs
 * these, the no_print flag and the "Search For New Branches" check box into one dynamic array.
 * runReport refuses to start without a purchasing branch. "Begin (No Print)" runs option 3 with
 * no_print set, and the Additional menu opens print setup.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;

public class SuggestedPOReport extends AbstractReportPane
{
  private InputField buy_line;
  private BranchInputField purchase_branch;
  private InputField print_branches;
  private InputField ignore_field;
  private InputField second_target;

  private String bline;
  private String branches;

  public SuggestedPOReport()
  {
    // Without arguments, the buy line and branch start blank.
    this("", "");
  }

  public SuggestedPOReport(String bline, String branch)
  {
    super("P");
    this.bline = bline;
    this.branches = branch;
  }

  public ContentPane getMessageReceiverContentPane()
  {
    return null;
  }

  public void buildComponents()
  {
    buy_line = new InputField("buy_line", new Validation("S:VERF.BLNE.ID", "MCU"), -1, true, "Buy Line Selection", "");
    purchase_branch = new BranchInputField("purchase_branch", 20, true);
    purchase_branch.setAsInitialIDField(true);
    buy_line.setValue(new EDynArray(bline));
    purchase_branch.setValue(new EDynArray(branches));

    print_branches = new InputField("print_branches", new YNValidation(), 5, true);
    ignore_field = new InputField("ignore_field", new YNValidation(), 5, true);
    second_target = new InputField("second_target", new YNValidation(), 5, true);

    // Each yes/no flag starts with an empty ID and shows "No"; getParameterList sends the ID, so
    // an untouched flag goes out as "".
    print_branches.setID("");
    print_branches.setDisplayString("No");
    ignore_field.setID("");
    ignore_field.setDisplayString("No");
    second_target.setID("");
    second_target.setDisplayString("No");

    InputPanel p = new InputPanel();
    p.add("Buy Line (Blank = ALL)", buy_line);
    p.add("Purchasing Branch", purchase_branch);
    p.add("Print Individual Branches", print_branches);
    p.add("Ignore \"Suggest On All?\"", ignore_field);
    p.add("Include Target Level 2?", second_target);
    add(p);
  }

  public String getReportTitle()
  {
    return "Suggested Purchase Order";
  }

  public String getPhantomRoutine()
  {
    return "AUTO.PURCH.PH";
  }

  public JMenu[] createAdditionalMenus()
  {
    EMenu[] menu = new EMenu[1];
    menu[0] = new EMenu("Additional", 'A');
    menu[0].addItem("Print Setup", 'S', KeyEvent.VK_S, this);
    menu[0].addSeparator();

    checkBoxItem = new ECheckBoxMenuItem();
    checkBoxItem = new ECheckBoxMenuItem("Search For New Branches", 'B');
    // Starts unchecked; getParameterList sends its state as attribute 9, and it exists only after
    // createAdditionalMenus has run.
    checkBoxItem.setSelected(false);
    menu[0].add(checkBoxItem);
    return menu;
  }

  protected EMenuItem[] addAdditionalFileMenuItems()
  {
    EMenuItem[] menu_items = new EMenuItem[1];
    menu_items[0] = new EMenuItem("Begin (No Print)", 'B');
    menu_items[0].addActionListener(this);
    menu_items[0].setParentPane(this);
    return menu_items;
  }

  public void actionPerformed(ActionEvent e)
  {
    // The base class sees every command first, including "Begin (No Print)", before the extra
    // commands here are checked.
    super.actionPerformed(e);
    if (e.getActionCommand().equals("Print Setup"))
    {
      EclipseWindowController.showDialog(this, new SPOReportSetUp(), true);
    }
    else if (e.getActionCommand().equals("Begin (No Print)"))
    {
      // The flag is set only for this run and cleared afterwards, so later runs print normally.
      no_print = true;
      if(runReportAllowed()) {
        // runReport(3) goes through the override below, so the purchasing branch check applies to
        // no-print runs too.
        runReport(3);
      }
      no_print = false;
    }
  }

  public EDynArray getParameterList()
  {
    String br_disp = Tools.getBranchDisplayParameter(purchase_branch.getDisplayString(), "1");
    String br_list = Tools.getBranchListParameter();

    EDynArray u = new EDynArray();
    // Layout: 1 branch list, 2 buy line ID, 3 no-print flag, 4 individual branch printing, 6
    // ignore flag, 7 branch display, 8 target level 2, 9 check box; attribute 5 is left unset.
    u.set(1, br_list);
    u.set(2, buy_line.getID());
    // No Print Run specified
    if (no_print)
    {
      u.set(3, "1");
    }
    else
    {
      u.set(3, "0");
    }
    u.set(4, print_branches.getID());                                                // printing individual branches
    // The Ignore input counts only when the branch is ALL or the buy line is blank; for example,
    // buy line "ABC" with a single branch forces attribute 6 to "1" whatever the input says.
    if (purchase_branch.getSelectedBranches().equals("ALL") || buy_line.getID().equals(""))
    {
      u.set(6, ignore_field.getID());
    }
    else
    {
      u.set(6, "1");
    }

    u.set(7, br_disp);
    u.set(8, second_target.getID());
    u.set(9, checkBoxItem.isSelected());
    return u;
  }

  protected void runReport(int option) {
      // An empty purchasing branch shows a warning, moves focus to that field and skips the base
      // run, for every runReport option.
      if (purchase_branch.getID().isEmpty()){
          EclipseOptionPane.showWarningMessage("Branch", this, "Please select a Purchasing Branch first.");
          purchase_branch.requestFocus();
      } else {
          super.runReport(option);
      }

  }

  private boolean no_print = false;
  private ECheckBoxMenuItem checkBoxItem;
}
