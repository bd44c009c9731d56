/*
 * Fax Setup maintenance pane that collects fax type, feedback, home area code, dialing logic,
 * resolution, exchange mode and dialing prefix, plus lists of branches, local area codes and their
 * exchanges. frameOpened seeds the area-code list with two placeholder entries, a blank and "New".
 * The menu actions and field listeners then edit the lists in place and set IsValuechanged. On
 * close, upDate packs everything into dataArray by attribute number, and getReturnValue turns that
 * array into the result string.
 */
package com.obnedor.maintenance;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class FaxSetup extends ContentPane {
	
	private InputField	faxTypeField;
	private InputField	feedbackField;
	private InputField	homeAreaCodeField;
	private InputField	dailingLogicField;
	private InputField	resolutionField;
	private InputField  exchangesAreField;
	private InputField  dailingPrefixField;
	
	private EMenu[] 	menu;
	
	/**
	 * Dialing mode passed to the constructor; initContent maps it to the initial Dailing Logic
	 * choice.
	 */
	private String valid;
	private boolean IsValuechanged;
	
	
	private MultipleInputDialog	branchInputScreen;

	private EDynArray dataArray;
	private String	ids;
	private EDynArray areaCodeArray;
	/**
	 * Exchange lists for each real area code, kept one value behind areaCodeArray because of its
	 * two placeholder entries.
	 */
	private EDynArray subAreaCodeArray=new EDynArray();
	private EDynArray initial_branch_Array=new EDynArray();
	/**
	 * Last used value position in attribute 1 of areaCodeArray; new codes are appended at
	 * valueMark+1.
	 */
	private int	valueMark;
	
	
	public FaxSetup(){
		// An empty dialing mode falls to the "7 Digit" branch in initContent.
		this("","");
	}
	
	public FaxSetup(String dailing, String id)
	{
		valid=dailing;
		ids=id;
	}
	
	public String getTitle()
	{
		return("Fax Setup");
	}
	public Component[] getExternalMenus()
	{
		menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F',this,this);
	
		// Items sit at index 0 Branches, 1 Local Exchanges, 2 Toll Exchanges and 3 Exit;
		// inputValueChanged toggles items 1 and 2 by index.
		menu[0].addItem("Branches", KeyEvent.VK_B, 98, false,true);
		menu[0].addItem("Local Exchanges", KeyEvent.VK_L, 108, false,true);
		// Starts disabled to match the "Local" default of the Exchanges are field.
		menu[0].addItem("Toll Exchanges", KeyEvent.VK_T, 116,false, true).setEnabled(false);
		menu[0].addItem("Exit", KeyEvent.VK_X, 0,false, true);
	
		return menu;
	}

	public void actionPerformed(ActionEvent event)
	{
		String cmd = event.getActionCommand();
		
		if (cmd.equals("Branches"))
		{
			// The dialog is seeded with the last accepted branch list, so reopening it shows
			// earlier entries.
			branchInputScreen = new MultipleInputDialog("Branch", new
				BranchValidation(-1, true), "", "Branches", initial_branch_Array,
				 20, 10, true, "");
		
			
			String ok_Cancel = branchInputScreen.showDialog(this);
			if (ok_Cancel.equals("OK"))
			{
				initial_branch_Array = new EDynArray(Tools.raise(branchInputScreen.getData()));
				IsValuechanged=true;
				
			}
		}
	
		if (cmd.equals("Local Exchanges")){
			exchange();
		}
		
		if (cmd.equals("Toll Exchanges")){
			exchange();
		}
			
		if(cmd.equals("Exit"))
		{
			closeWindow();
		}
		
	}
	
	public boolean windowCloseAllowed(){
		if(IsValuechanged){
			upDate();
			// The returned string is discarded here; building dataArray is what lets the caller
			// read it later through getReturnValue.
			getReturnValue();
		}
				// Closing always goes ahead; there is no save or discard prompt.
				return true;
	}
	
	public void exchange(){
		
		
			EDynArray selection = EclipseOptionPane.showInputDialog("Area Exchange", this, "", new DataValidation(areaCodeArray));
			
			if (selection.dcount() != 0) {
			   	// "New" is the second placeholder that frameOpened puts into the selectable list.
			   	if (selection.get(1).equals("New")){	
			   		valueMark+=1;
			   		EDynArray newAreaCode = EclipseOptionPane.showInputDialog("New Area Code", this, "Enter the New Area Code");
			   		areaCodeArray.append(1,valueMark,newAreaCode.get(1));
			   		IsValuechanged=true;
			   	}
				else {	
					int initial_sel=Tools.locate(selection.get(1),areaCodeArray,1,1);
			
					EDynArray initial_sub=new EDynArray(); 
					// The sub-list index is the area code's position minus 2, skipping the blank
					// and "New" entries; a code at position 3 uses sub-list value 1.
					initial_sub.setValue(Tools.raise(subAreaCodeArray.get(1,initial_sel-2))); 
					String	initial_string = Tools.raise(initial_sub);
					EDynArray initial_new = new EDynArray(initial_string);
			   	
					MultipleInputDialog exchange = new MultipleInputDialog("SubAreaCode", null,"","Exchanges are", initial_new, 20, 10, true,""); 
					String ok_Cancel=exchange.showDialog(this);
					
					
					int find = Tools.locate(selection.get(1),areaCodeArray,1,1);
											
					if (ok_Cancel.equals("OK")){	
						subAreaCodeArray.set(1,find-2,Tools.lower(exchange.getData()));
						IsValuechanged=true;
					}
				}
			}
	}
	public void upDate(){
		
		
		 dataArray = new EDynArray();

		
		
		// The attribute numbers used here set the layout of the string that getReturnValue
		// produces.
		dataArray.set(12,feedbackField.getID());
		
        if (branchInputScreen == null) { 
            dataArray.set(13,"");
        } 
        else {
        	dataArray.set(13,branchInputScreen.getData());
        }
  
        if (areaCodeArray == null) {
        	areaCodeArray.remove(1,1);
        	areaCodeArray.remove(1,1);
        	dataArray.set(10,"");
        } 
        else {
        	// Drops the two placeholder values so the stored list holds only real area codes.
        	areaCodeArray.remove(1,1);
        	areaCodeArray.remove(1,1);
            dataArray.set(10,areaCodeArray);
         
        }
       if (subAreaCodeArray == null) { 
            dataArray.set(11,"");
        } 
        else {
        	
        	dataArray.set(11,subAreaCodeArray);
        }
	
        
        dataArray.set(15,resolutionField.getID());
        dataArray.set(16,dailingPrefixField.getID());
        
       // The display string is trimmed, so the " Faxlink" choice, or any value other than the two
       // VSI names, is stored as "FL".
       if (faxTypeField.getDisplayString().trim().equals("VSI*FAX")) {
                 dataArray.set(17,"VF");
            } 
        else if(faxTypeField.getDisplayString().trim().equals("VSI-FAX GOLD")){
            	 dataArray.set(17,"VFG");
        		
        } 
        else 
            dataArray.set(17,"FL");
		
		
		
	}
	
	public boolean hasExternalMenus()
	{
		return true;
	}
	public void inputValueChanged(InputChangeEvent ev)
	{
		
		if(ev.getSource().equals(exchangesAreField)){
			
			// Only one of the Local and Toll exchange menus is enabled at a time, matching the
			// chosen mode.
			if ((exchangesAreField.getDisplayString()).equals("Toll")){
				menu[0].getItem(1).setEnabled(false);
				menu[0].getItem(2).setEnabled(true);
			}
			else{
				menu[0].getItem(1).setEnabled(true);
				menu[0].getItem(2).setEnabled(false);
			}

			}
		
		if(ev.getSource().equals(homeAreaCodeField)){
			// A home area code that is missing from the local list can be appended on
			// confirmation, which makes it selectable in exchange().
			int loc = Tools.locate(homeAreaCodeField.getID(),areaCodeArray,1,1);
			if (loc < 0)
			{
				int locat=EclipseOptionPane.showConfirmDialog("Warning",this, "Home Area Code is not in local list. Add(Y/N) ?", "Warning");
		    	if (locat==EclipseOptionPane.OK_OPTION){
		    		valueMark+=1;	
		   			areaCodeArray.append(1,valueMark,homeAreaCodeField.getID());
		    	}
			}
		  }
		
		// Any field edit, even one that cancels the add prompt, marks the screen as changed.
		IsValuechanged=true;
		
		
	}
	
	public void initContent()
	{
		// On "NT" only VSI-FAX GOLD is offered and no default is set; otherwise VSI*FAX is
		// preselected.
		String osType = Common.getField(12);		
		if (osType.toUpperCase().equals("NT"))
		{
			
			faxTypeField = new InputField("Fax Type",new DataValidation(",VSI-FAX GOLD,"), 10, true);
		
		}
		else{
			faxTypeField = new InputField("Fax Type",new DataValidation(",VSI*FAX,VSI-FAX GOLD, Faxlink"), 10, true);
			faxTypeField.setValue("VSI*FAX");
		}
		faxTypeField.addInputChangeListener(this);
		
	
			
		feedbackField = new InputField("Feedback");
		feedbackField.addInputChangeListener(this);

		homeAreaCodeField = new InputField("Home Area Code");
		homeAreaCodeField.addInputChangeListener(this);
		
	
		dailingLogicField = new InputField("Dailing Logic", new DataValidation(",7 Digit,10 Digit, Never 1"), 10, true);
		dailingLogicField.addInputChangeListener(this);
		// Overwritten by the branches below; the default for an unrecognised mode ends up as "7
		// Digit".
		dailingLogicField.setValue("10 Digit");
		if (valid.equals("Normal"))
		{
			dailingLogicField.setValue("10 Digit");
		}
		else if (valid.equals("1-Never"))
		{
			dailingLogicField.setValue("Never 1");
		}else 
		{
			dailingLogicField.setValue("7 Digit");
		}
		    
		
		resolutionField = new InputField("Resolution", new DataValidation(",Normal,Fine"), 10, true);
		resolutionField.setValue("Normal");
		resolutionField.addInputChangeListener(this);
		
		
		exchangesAreField = new InputField("Exchanges are", new DataValidation(",Local,Toll"), 10, true);
		exchangesAreField.setValue("Local");
		exchangesAreField.addInputChangeListener(this);
		

		dailingPrefixField = new InputField("Dailing Prefix");
		dailingPrefixField.addInputChangeListener(this);
		

		InputPanel Ipane = new InputPanel();
		
		Ipane.add(new JLabel("Fax Type"), faxTypeField);
		Ipane.add(new JLabel("Feedback"), feedbackField);
		Ipane.add(new JLabel("Home Area Code"), homeAreaCodeField);
		Ipane.add(new JLabel("Dailing Logic"), dailingLogicField);
		Ipane.add(new JLabel("Resolution"), resolutionField);
		Ipane.add(new JLabel("Exchanges are"), exchangesAreField);
		Ipane.add(new JLabel("Dailing Prefix"), dailingPrefixField);
		

		setLayout(new BorderLayout());
		add(Ipane);			
	}
    
	public String getReturnValue(){
		
		// Empty until upDate has run at least once.
		if(dataArray==null)
			return "";
		else
			return dataArray.toString();
	}
	
	
	
	public void frameOpened(EclipseFrameEvent evt){	
		
		areaCodeArray = new EDynArray();
		// upDate runs before the placeholders are appended, so its two removals act on the
		// still-empty list.
		upDate();
		areaCodeArray.append(1,1," ");
		areaCodeArray.append(1,2,"New");
		
		// Matches the two placeholder values just appended, so the first added code lands at value
		// 3.
		valueMark=2;
		
	}

}
