/*
 * Drives the credit card payment run by gathering pay-on dates, payable and posting branches, a
 * posting date and card types, and returning them through the inherited getter methods it
 * overrides. Menu items and toolbar buttons all route through actionPerformed by action command.
 * Preview checks the required fields and runs the report. Print and hold also ask for confirmation
 * and load payable IDs, then call printCreditCardPayments with 0 or 2. Selection criteria live in
 * sel_crit, which the dialog replaces and Clear Selection resets; check numbering, override and
 * the zero-dollar option return fixed values or do nothing.
 */
package com.obnedor.reports.ap;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.maintenance.control.ValidVendorCreditCardTypesSetup;
import com.obnedor.reports.AdditionalReportSelection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.ImageIcon;

/**
 * This class is used to construct the Credit Card Payments Window where the
 * user specifies the criteria for processing credit card payments.
 */

public class APCreditCardPayments
                        extends AbstractPrintCheck

{  
  
  public APCreditCardPayments()
  {
    
  }


  /**
   * Commands are matched by exact text, so each string must equal the command given in
   * getExternalMenus or getPredefinedToolbarButtons, and an unmatched command does nothing. "Hold"
   * runs the preview, while hold-file processing is "Hold Process Payments".
   */
  public void actionPerformed(ActionEvent ev)
  {
    String cmd = ev.getActionCommand();
    if (cmd.equals("Exit"))
    {
      closeWindow();
    }
    else if (cmd.equals("Hold"))
    {
      previewIt();
    }
    else if (cmd.equals("Process Payments"))
    {
      printIt(false);
    }
    else if (cmd.equals("Hold Process Payments"))
    {
      printIt(true);
    }
    else if (cmd.equals("Select Criteria"))
    {
      showSelectionCriteria();   
    }
    else if (cmd.equals("Clear Selection"))
    {
      // Swaps in a new empty array, so the next getSelectionCriteria returns the text of an empty
      // array.
      sel_crit = new EDynArray();
    }

  }
  
  protected String getCheckPostingDate()
  {
    return check_posting_date.getID();
  }
  
  /**
   * Wraps the card type field's ID string in a new dynamic array on each call.
   */
  protected EDynArray getCreditCardTypes()
  {
    return new EDynArray(card_types.getID());
  }


  protected boolean isCheckOverride()
  {
    return false;
  }


  protected String getZeroDollarChecksOption()
  {
    return "";
  }


  /**
   * The method is final and empty, so neither this class nor a subclass hands out a check number
   * through it.
   */
  protected final void getNextCheckNumber(boolean paper)
  {
    // No-op
  }


  /**
   * Both menus send their commands back to this pane as the listener. Exit is bound to F9, and the
   * Selection items are bound to S and C.
   */
  public Component[] getExternalMenus()
  {
    EMenu[] menus = new EMenu[2];

    menus[0] = new EMenu("File",'F');
    menus[0].addItem("Process Credit Card Payments (Print)","Process Payments",KeyEvent.VK_R,KeyEvent.VK_R,this,false,false);
    menus[0].addItem("Process Credit Card Payments (Hold)","Hold Process Payments",KeyEvent.VK_H,KeyEvent.VK_H,this,false,false);
    menus[0].addItem("Preview (to Hold File)","Hold",KeyEvent.VK_P,KeyEvent.VK_P,this,false,false);
    menus[0].addSeparator();
    menus[0].addItem("Exit",KeyEvent.VK_F9,0,this);
    menus[1] = new EMenu("Selection",'S');
    menus[1].addItem("Select Criteria",KeyEvent.VK_S,0,this);
    menus[1].addItem("Clear Selection", KeyEvent.VK_C, 0, this);
    
    return menus;
  }


  protected EDynArray getPayableBranches()
  {
    return payables_branch_input.getSelectedBranches();
  }


  protected String getPayOnEndDate()
  {
    return payon_end_date.getID();
  }
	
  protected String getPayOnStartDate()
  {
	  return payon_start_date.getID();
  }


  protected String getPostingBranch()
  {
    return posting_branch_input.getID();
  }


  /**
   * Both buttons carry the same commands as the matching File menu items, so a click follows the
   * same path through actionPerformed. They are not focusable, which leaves keyboard focus in the
   * input fields.
   */
  public EButton[] getPredefinedToolbarButtons()
  {
    ImageIcon print_icon = ImageLoader.getImageIcon("print.gif");
    final EButton print_button = new EButton("print_button", print_icon);
    print_button.setActionCommand("Process Payments");
    print_button.addActionListener(this);
    print_button.setMargin(new Insets(2, 0, 2, 0));
    print_button.setBorderPainted(false);
    print_button.setToolTipText("Process Credit Card Payments and print report");
    print_button.setFocusPainted(false);
    print_button.setFocusable(false);
    // Only show the button border while the mouse is over it.
    print_button.addMouseListener(new MouseAdapter()
    {
      public void mouseEntered(MouseEvent e)
      {
        print_button.setBorderPainted(true);
      }

      public void mouseExited(MouseEvent e)
      {
        print_button.setBorderPainted(false);
      }
    });

    ImageIcon hold_icon = ImageLoader.getImageIcon("hold.gif");
    final EButton hold_button = new EButton("hold_button", hold_icon);
    hold_button.setActionCommand("Hold Process Payments");
    hold_button.addActionListener(this);
    hold_button.setMargin(new Insets(2, 0, 2, 0));
    hold_button.setBorderPainted(false);
    hold_button.setToolTipText("Process Credit Card Payments and send report to hold file.");
    hold_button.setFocusPainted(false);
    hold_button.setFocusable(false);
    hold_button.addMouseListener(new MouseAdapter()
    {
      public void mouseEntered(MouseEvent e)
      {
        hold_button.setBorderPainted(true);
      }

      public void mouseExited(MouseEvent e)
      {
        hold_button.setBorderPainted(false);
      }
    });

    return new EButton[]{print_button, hold_button};
  }


  public String getReportTitle()
  {
    return "Credit Card Payment Preview Report";
  }


   protected String getSelectionCriteria()
  {
    return sel_crit.toString();
  }


  /**
   * Splits the error text into its values and shows each one in its own dialog, in turn; a
   * two-value error gives two dialogs. It returns true whatever the count, including zero values.
   */
  protected boolean handleGetPayableErrors(String error)
	{
		EDynArray err_msg = new EDynArray(error);
		
		int count = err_msg.dcount();
		
		for(int i=1;i<=count;i++)
		{
			String msg = err_msg.toString(i);
			EclipseOptionPane.showErrorMessage("payables_err",this,msg);
		}
		
		return true;
	}


  public boolean hasExternalMenus()
  {
    return true;
  }
  
  
  /**
   * Required fields are registered with their messages so that checkRequiredFields can refuse a
   * run. The start date allows nulls, while the end date is required. The posting date defaults to
   * today, converted from a Java Date by ToolsDateTime.
   */
  public void initContent()
  {
    payon_start_date = new DateInput("StartDate");
    payon_start_date.addInputChangeListener(this);
    payon_start_date.setNullsAllowed(true);
    payon_end_date = new DateInput("EndDate");
    new StartEndDateVerifier(payon_start_date, payon_end_date, this);
    addRequiredField(payon_end_date, "You must enter an end date.");
    
    payables_branch_input = new BranchInputField("PayableBranch",15, true, false, true);
    addRequiredField(payables_branch_input, "You must enter a payable branch.");
    posting_branch_input = new BranchInputField("PostingBranch",15, false, false, true);
    addRequiredField(posting_branch_input, "You must enter a posting branch.");
    String todays_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
    check_posting_date = new DateInput("PostDate", todays_date, false);
    check_posting_date.addInputChangeListener(this);
    addRequiredField(check_posting_date, "You must enter a posting date.");
    
    // The allowed card types are read once, when initContent builds the screen.
    EDynArray valid_card_types = ValidVendorCreditCardTypesSetup.getValidCardTypes();
    card_types = new InputField("CardTypes", new DataValidation(valid_card_types),
                          25,true, "Select Credit Card Types", "AP.PAY.CC.TYPES");
    InputPanel ip = new InputPanel();
    ip.add("Pay On Start Date", payon_start_date);
    ip.add("Pay On End Date", payon_end_date);
    ip.add("Payable Branches", payables_branch_input);
    ip.add("Posting Branch", posting_branch_input);
    ip.add("Posting Date", check_posting_date);
    ip.add("Credit Card Types", card_types);
    
    this.setLayout(new BorderLayout());
    this.add(ip, BorderLayout.CENTER);
    
    this.setTitle("Credit Card Payments");
  }
 

  /**
   * Only the start date and the posting date register this listener. A new start date is copied
   * into the end date only while the end date is empty, so entering a start date on a blank form
   * fills both. A posting date change is passed to validateDateChange.
   */
  public void inputValueChanged(InputChangeEvent ev)
  {
    Object source = ev.getSource();
    
    if (source == payon_start_date)
    {
      if (payon_end_date.getID().equals(""))
      {
        payon_end_date.setID(ev.getNewID());
      }
    }
    else if (source == check_posting_date)
    {
      validateDateChange();
    }
  }


  /**
   * ret_val starts true, so the confirmation dialog is always shown, and any answer but Yes stops
   * the run. After Yes, getPayableIDs(true) must leave payables_to_cut non-null for processing to
   * continue.
   */
  private boolean preProcessSetup()
  {
    boolean ret_val = true;
    
    if (ret_val)
    {
      // Make sure they are OK with the process.
      String msg = "Ready to process credit card payments?";
      int ans = EclipseOptionPane.showYesNoCancelDialog("print_confirm", this,msg);
      
      ret_val = (ans == EclipseOptionPane.YES_OPTION);
    }
    
    if (ret_val)
    {
      getPayableIDs(true);
      ret_val = payables_to_cut != null;
    }
    
        
    return ret_val;
  }
  
  private void previewIt()
  {
    if (checkRequiredFields())
    {
      runReport();
    }
  }
  
  /**
   * The && short-circuits, so the confirmation dialog appears only after every required field
   * passes. Hold maps to mode 2 and print maps to mode 0.
   */
  private void printIt(Boolean holdFlag)
  {
    if (checkRequiredFields() && preProcessSetup())
    {
      printCreditCardPayments(holdFlag ? 2 : 0);
    }
  }
  
  /**
   * The preview path uses the boolean overload of printCreditCardPayments, not the numeric mode
   * that printIt passes.
   */
  protected void runReport()
  {
    printCreditCardPayments(true);
  }
  
  
  /**
   * The dialog is built with the current sel_crit, and its result is read back from the same
   * dialog object.
   */
  private void showSelectionCriteria()
  {
    String title = "Credit Card Payment Selection Criteria";
    AdditionalReportSelection ars = new AdditionalReportSelection(title,"Y",sel_crit);
    String ret_val = EclipseWindowController.showDialog(this,ars,true);
    
    // The criteria update only when the dialog returns the text "1".
    if ("1".equals(ret_val))
    {
      sel_crit = new EDynArray(ars.getSelectionCriteria());
    }

  }

 
  
//  ================= Private variables ================================  
  private EDynArray sel_crit = new EDynArray();
  
//  ================= Protected variables ===============================
  protected InputField card_types;
  protected BranchInputField payables_branch_input;
  protected BranchInputField posting_branch_input;
  protected DateInput payon_end_date;
  protected DateInput payon_start_date;
  
}
