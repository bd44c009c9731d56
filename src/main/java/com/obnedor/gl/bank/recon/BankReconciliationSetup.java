/*
 * Collects the balance and date of the previous bank statement in a small dialog. createMainPanel
 * builds the two inputs and registers each with this pane, both as its change listener and as a
 * view-only component. Every change marks the pane as changed and copies both current values into
 * fields, which callers read through the getters. Accept asks to close the window, and
 * windowCloseAllowed keeps it open, unless the pane is view-only, until an edit has been made and
 * both inputs hold a value.
 */
package com.obnedor.gl.bank.recon;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class BankReconciliationSetup extends ContentPane
    implements ActionListener, InputChangeListener
{
  private static final long serialVersionUID = 1L;

  /**
   * Reset at the end of initContent, so only changes after the content is built count;
   * windowCloseAllowed refuses to close while it is false.
   */
  private boolean isChanged;
  
  protected NumberInput previousBalance;
  protected DateInput previousDate;
  
  protected ELabel branch_id_label;
  
  protected boolean view_only;

  
  private EButton accept_btn;
  private EButton cancel_btn;
  
  /**
   * Snapshots taken on every input change; both stay null if no input ever changes.
   */
  private EDynArray previousBankDate;
  private EDynArray previousBankBalance;

  public BankReconciliationSetup(boolean view_only)
  {
    super("Bank Reconciliation - Initial Setup");
    this.view_only = view_only;
    setMinimumSize(new Dimension(350, 40));
    // view_only is stored before this call, so isViewOnly already reports the right value while
    // the view-only state is applied.
    setViewOnly(view_only);
  }
  
  @Override
  public void initContent() 
  {
	setLayout(new BorderLayout());
    
	add(createMainPanel(), BorderLayout.CENTER);
	add(createButtons(),BorderLayout.SOUTH);
	
	// Cleared after both panels exist, so the dialog always starts as unedited.
	isChanged = false;
  }
  
  private JPanel createButtons()
  {
    JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
    
    accept_btn = new EButton("aceppt_btn","Accept");
    accept_btn.addActionListener(this);
    cancel_btn = new EButton("cancel_btn","Cancel");
    cancel_btn.addActionListener(this);
    
    p.add(accept_btn);
    
    return p;
  }
  
  protected JPanel createMainPanel()
  {
    JPanel main_panel = new JPanel(new BorderLayout());
    main_panel.setBorder(BorderFactory.createEtchedBorder());
    
    // Both inputs are kept in fields because windowCloseAllowed and inputValueChanged read them
    // later.
    previousBalance = new NumberInput("prevVal", 14, 2, 2, true, null, null);
    previousDate = new DateInput("prevDate");
    
    // Lets a negative statement balance be entered.
    previousBalance.setNegativesAllowed(true);
    
    initializeInput(previousBalance);
    initializeInput(previousDate);
    
    InputPanel  main_input_panel = new InputPanel();
    
    main_input_panel.add("Previous Bank Statement Balance", previousBalance);
    main_input_panel.add("Previous Bank Statement Date", previousDate);
    
    main_panel.add(main_input_panel, BorderLayout.CENTER);
    
    return main_panel;
  }
  
  
  /**
   * Makes the input report changes to inputValueChanged and follow this pane's view-only state.
   */
  private void initializeInput(InputField input)
  {
    input.addInputChangeListener(this);
    addViewOnlyComponent(input);
  }
  
  
  @Override
  public boolean isViewOnly()
  {
    return view_only;
  }
  
  @Override
  public void frameOpened(EclipseFrameEvent evt) 
  {
    setReturnValue("");
  }
  

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    String cmd = evt.getActionCommand();
    
    // Only the "Accept" command is handled; any other command leaves the dialog open.
    if(cmd.equals("Accept"))
    {
      closeWindow();
    }
  }
  
  @Override
  public void inputValueChanged(InputChangeEvent evt)
  {
    // Each change refreshes both snapshots, not only the one that changed, so the getters always
    // return a matching pair.
    isChanged = true;
    previousBankDate=previousDate.getValue();
    previousBankBalance=previousBalance.getValue();
  
  }
  
  @Override
  public boolean windowCloseAllowed()
  {
    // A view-only dialog closes without any checks.
    if( view_only ) 
      return true;
    
    if( !isChanged )
    {
      EclipseOptionPane.showErrorMessage("errorBal", this, "Please set the Previous Bank Balance and Date");
      return false;
    }
    
    // The balance and the date are checked separately so the message names the missing value.
    if(previousBalance.getID().isBlank())
    {
    	EclipseOptionPane.showErrorMessage("errorBal", this, "Please set the Previous Bank Balance");
        return false;
    }
    
    if(previousDate.getID().isBlank())
    {
    	EclipseOptionPane.showErrorMessage("errorBal", this, "Please set the Previous Bank Date");
        return false;
    }
    
    return true;
  }

/**
 * Returns the date captured at the last input change, or null if there was none.
 */
public EDynArray getPreviousBankDate() {
	return previousBankDate;
}

public EDynArray getPreviousBankBalance() {
	return previousBankBalance;
}
  
  //logger initialization
  private static final String CLASS_NAME = BankReconciliationSetup.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
  
}
