/*
 * Collects a branch and a builder/project customer in a dialog before a tract housing order
 * starts. The branch field's selection feeds the customer lookup through setPrcBranch. Picking a
 * customer stores the bill-to and ship-to ids, which callers read through the getters along with
 * isCanceled. windowCloseAllowed blocks closing until both a branch and a ship-to are set, and
 * canceled starts true with only the OK button clearing it. A static helper separately prompts for
 * a new plan name.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.TTYData;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.OrderEntityInput;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * This is the class that implements the code for the initial order tract housing wizard panel.
 * It shows the initial order options for doing a tract housing order on the New Order wizard panel.
 */
public class InitialTractHousingOrder extends ContentPane
{
	/**
	 * Its current selection is the branch that the customer lookup searches under, and the
	 * customer field refuses focus while it is empty.
	 */
	private BranchInputField			branchField;
	private OrderEntityInput 			customerField; 	// master field to select name...
	private EButton 					okButton, 
										cancelButton;
	/**
	 * Start as empty strings so the getters and windowCloseAllowed never see null; each stays
	 * empty until the matching field reports a selection.
	 */
	private String 						ship_br, billto, shipto;

	public InitialTractHousingOrder()
	{
		super("Initial Tract Housing Order");
		ship_br = "";
		billto = "";
		shipto = "";
	}

	public void showDialog(ContentPane parent)
	{
		// Shows this pane as a dialog over parent; afterwards the getters and isCanceled report
		// what the user chose.
		EclipseWindowController.showDialog( parent, this, true );
	}
	
	public String getBranch()
	{
		return ship_br;
	}
	
	public String getBillTo()
	{
		return billto;
	}
	
	public String getShipTo()
	{
		return shipto;
	}
	
	public boolean isCanceled()
	{
		// Reports true unless the OK button was the last thing to set the flag, because the field
		// starts true.
		return canceled;
	}
	
	@Override
	public void initContent()
	{
		// setup the ship_branch list field and give the billto field a way to use it
		// for the AR lookup purposes.
		String ship_branch = TTYData.getField(9).toString();
		
		branchField = new BranchInputField( "branch_input", 10, false, false, false );
		// The lookup starts with whatever branch is selected at this moment; later branch changes
		// reach it through setPrcBranch in inputValueChanged.
		customerField = new OrderEntityInput("S", branchField.getSelectedBranches().toString(), true, true);
		customerField.addFocusListener(
		    new FocusAdapter(){
		        @Override
                public void focusGained(FocusEvent e)
		        {
		            // With no branch selected, focus goes back to the branch field, so a customer
		            // can never be picked before a branch.
		            if ( branchField.getSelectedBranches().toString().isEmpty() )
		            {
		                branchField.requestFocus();
		            }
		        }
		    }       
		);
		
		if ( ship_branch != null && !ship_branch.isEmpty() )
		{
			// A preset branch is copied straight into ship_br because inputValueChanged sets
			// ship_br only when the branch field fires a change.
			ship_br = ship_branch; // just in case we don't change the selection in this wizard panel!
			branchField.setValue( ship_branch );
			customerField.setPrcBranch( ship_branch );
		}
		branchField.addInputChangeListener(this);
		customerField.addInputChangeListener(this);
		
		InputPanel ip = new InputPanel();
		ip.add( new JLabel("Branch"), branchField);
		ip.add( new JLabel("Builder / Project"), customerField );
		
		JPanel buttonPanel = new JPanel( new FlowLayout() );
		
		okButton = new EButton("ok_button", "OK");
		cancelButton = new EButton("cancel_button", "Cancel");
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		okButton.setMnemonic('O');
		cancelButton.setMnemonic('C');
		
		// Clicking Cancel does not run the focused field's input verifier, so an incomplete entry
		// cannot block cancelling.
		cancelButton.setVerifyInputWhenFocusTarget(false);
		
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		setLayout( new BorderLayout() );
		add(ip, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		
		// F12 shortcut to cancel
        InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        imap.put(KeyStroke.getKeyStroke("F12"),"Cancel");
        
        ActionMap amap = getActionMap();
        amap.put("Cancel", new AbstractAction() {
           public void actionPerformed( ActionEvent evt )
           {
        	   	// Both fields are allowed to be empty before closing, and then the action cancels
        	   	// the same way the Cancel button does.
        	   	customerField.setNullsAllowed(true);
        	   	branchField.setNullsAllowed(true);
        	   	canceled = true;
        		closeWindow(false);
           }
        });
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// When the branch was preset, focus skips straight to the customer field.
		if ( !branchField.getValue().toString(1, 1).isEmpty() )
		{
			customerField.requestFocus();
		}
	}
	
	@Override
	public void actionPerformed( ActionEvent evt )
	{
		Object source = evt.getSource();
		
		if ( source == okButton )
		{
			canceled = false;
			closeWindow();
			return;
		}
		else if( source == cancelButton )
		{
			canceled = true;
			closeWindow(false);
			return;
		}
	}
	
	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object source = evt.getSource();
		
		if ( source == branchField )
		{
			// Keeps the chosen branch and points the customer lookup at it, so customers are
			// searched under the new branch.
			ship_br = evt.getNewID();
			customerField.setPrcBranch( ship_br );
			customerField.addInputChangeListener( this );
		}
		else if ( source == customerField )
		{
			// Records the customer's ids and moves focus to OK, since nothing else is left to
			// enter.
			billto = customerField.getBt();  // this is just to have them here.. use single billto for AR
			shipto = customerField.getSt();  // this is just to have them here
			okButton.requestFocus();
		}
	}
	
	@Override
	public boolean windowCloseAllowed()
	{
		boolean retval = true;
		// Only the branch and ship-to are required; billto is not checked. Focus moves to the
		// first missing field, the branch when it is empty and otherwise the customer.
		if ( shipto.isEmpty() || ship_br.isEmpty() )
		{
			EclipseOptionPane.showErrorMessage
							("no_plan_error", this, 
							 "A valid branch and customer must be selected!");
			
			if ( ship_br.isEmpty() )
				branchField.requestFocus();
			else
				customerField.requestFocus();
			
			retval = false;
		}
		
		return retval;
	}
	
	public static String getNewPlanDescription(ContentPane parent){
		// Passes an empty description, so the field opens blank.
		return getNewPlanDescription(parent,"");
	}
	
	public static String getNewPlanDescription(ContentPane parent, String currentDesc){
		
		// Holds up to 75 characters; a non-empty currentDesc is shown as the starting text, and
		// the first value of the answer is returned trimmed.
		InputField newPlan = new InputField("new_plan", null, 75, true);
		
		if(currentDesc != null && !currentDesc.isEmpty()){
			newPlan.setDisplayString(currentDesc);
		}
		
		newPlan.setPreferredWidth(35);
		
		EDynArray ans = EclipseOptionPane.showInputDialog("new_plan", 
				parent, "Enter New Plan Name", newPlan);
		
		return ans.toString(1,1).trim();
	}
	
	/**
	 * Declared here with a default of true, so a dialog closed any way other than through OK reads
	 * as cancelled.
	 */
	private boolean canceled = true;	
}
