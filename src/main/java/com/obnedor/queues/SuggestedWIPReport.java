/*
 * Collects the inputs for the suggested work order report and turns them into a numbered parameter
 * list for the report run. Values passed to the constructor seed the buy line, product and branch
 * fields when buildComponents runs. getParameterList then reads the fields back into slots 1 to 6.
 * The "Begin (No Print)" action sets the no_print flag for a single run, which changes only slot
 * 3.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseWindowController;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;

/**
 * Used to print Suggested Work Orders
 */
public class SuggestedWIPReport extends AbstractReportPane
{

/* Constructors 
 */

   public SuggestedWIPReport()
   {
       // Empty strings leave the buy line, product and branch blank when buildComponents seeds the
       // fields.
       this("","","");
   }   
   // constructor with parameters
   public SuggestedWIPReport(String bline, String pn, String branch)
   {
      super("P"); 
      this.bline = bline;
      this.branches = branch;
      this.pn = pn;
   }

  @Override
  public ContentPane getMessageReceiverContentPane()
  {
      return null;
  }

   @Override
   public void buildComponents()
   {
       buy_line = new InputField("buy_line", new Validation("S:VERF.BLNE.ID","MCU"), -1, true);
       purchase_branch = new BranchInputField("purchase_branch", 20, true,true);
       productField = new InputField("product_field",new ProductValidation() , -1, false);
       purchase_branch.setAsInitialIDField(true);
       buy_line.setValue(new EDynArray(bline));
       // A Product is built from pn only to fetch its description, which is shown next to the
       // product id.
       Product tempProd = new Product(pn);
       productField.setValue(pn, tempProd.getField(Product.DESCRIPTION));
       purchase_branch.setValue(new EDynArray(branches));
       print_branches = new InputField("print_branches", new YNValidation(), 5, true);
       ignore_field = new InputField("ignore_field", new YNValidation(), 5, true);
       // Both yes/no fields start with an empty id displayed as "No". That empty id is what slots
       // 4 and 6 carry unless the user picks a value, or unless slot 6 is forced to "1".
       print_branches.setID("");
       print_branches.setDisplayString("No");
       ignore_field.setID("");
       ignore_field.setDisplayString("No");

       InputPanel p = new InputPanel();
       p.add("Buy Line (Blank = ALL)", buy_line);
       p.add("Product", productField);
       p.add("Purchasing Branch", purchase_branch);
       p.add("Print Individual Branches", print_branches);
       p.add("Ignore \"Suggest On All?\"",ignore_field);
       add(p);
   }

   @Override
   public String getReportTitle()
   {
      return "Suggested Work Order";
   }

   @Override
   public String getPhantomRoutine()
   {
      return "AUTO.PURCH.PH";
   }

/**
 * Add Print Setup Menu 
 */
   @Override
   public JMenu[ ] createAdditionalMenus()
   {
      // A single extra menu, whose "Print Setup" item is dispatched back to actionPerformed by its
      // text.
      EMenu menu[] = new EMenu[1];
       
      menu[0] = new EMenu("Print Options", 'P');
      menu[0].addItem("Print Setup", 'S', 'S', this);
      return menu;
   }   
      
/**
 * Add option to Begin without Printing
 */
   @Override
   protected EMenuItem[] addAdditionalFileMenuItems()
   {
    	EMenuItem[] menu_items = new EMenuItem[1];
    	menu_items[0] = new EMenuItem("Begin (No Print)", KeyEvent.VK_B);
    	menu_items[0].addActionListener(this);
    	menu_items[0].setParentPane(this);
    	return menu_items;
   }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The base pane handles the event first, and then the two commands added by this pane are
        // checked by their text.
        super.actionPerformed(e);
        if (e.getActionCommand().equals("Print Setup"))
			EclipseWindowController.showDialog(this,new SPOReportSetUp(), true);
		else
			if (e.getActionCommand().equals("Begin (No Print)"))
			{
				// The flag is set only for this run and reset afterwards, so later runs from this
				// pane send "0" in slot 3 again.
				no_print = true;
				if (runReportAllowed())
					runReport(3);
				no_print = false;
			}
        
    }   

   @Override
   public EDynArray getParameterList()
   {
      EDynArray u = new EDynArray();
      // Slots start at 1. Slot 1 holds the selected branches as one string, and the slot 6 rule
      // below compares that string with "ALL".
      u.set(1,purchase_branch.getSelectedBranches());
      u.set(2, buy_line.getID());
      if (no_print)
        u.set(3, "1"); 
      else
        u.set(3, "0"); 
      // Slot 4 carries the "Print Individual Branches" id as entered, including the empty default.
      u.set(4, print_branches.getID());        
      u.set(5, productField.getID());
      // a specific branch with a specific buy line always ignores "Suggest On All?"
      if (!purchase_branch.getSelectedBranches().equals("ALL")&&!"".equals(buy_line.getID()))
    	  u.set(6, "1");
        else
            u.set(6, ignore_field.getID());
      return u;
   }

   private InputField buy_line;
   private BranchInputField purchase_branch;
   private InputField print_branches, ignore_field;
   private InputField productField;
   private boolean no_print = false;
   private String bline;
   private String branches;
   private String pn;
}
