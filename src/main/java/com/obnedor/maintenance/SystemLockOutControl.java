/*
 * Edits one control record, SYSTEM.LOCKOUT.CTRL, which holds a lockout end date and time, a bypass
 * password and a Yes/No flag. initContent reads the record, builds the input fields and fills them
 * from positions 1 to 4. Every editable field reports edits through inputValueChanged, which sets
 * the shared changed flag. Save checks that a future lockout has a password, then writes the
 * fields back through update and clears the flag. windowCloseAllowed reads the same flag to offer
 * saving before the window closes.
 */
package com.obnedor.maintenance;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SystemLockOutControl extends ContentPane implements InputChangeListener
{
  private static final long serialVersionUID = 3357707899872890738L;

  private EMenu[] menu;
  /**
   * Any input change sets this flag, and only update clears it; both Save and window closing
   * depend on it.
   */
  private boolean changed;
  /**
   * This is the record as read once in initContent; loadData reads from it, while update builds a
   * separate array to write.
   */
  private EDynArray system;
  private InputField startDateInput;
  private InputField startTimeInput;
  private InputField timeZoneInput;
  private InputField password;
  private InputField disable;
  private EDynArray selectOptions;

  public SystemLockOutControl()
  {
    super("System Lock Out Control");
  }

  public void initContent()
  {
    // The record must be read before loadData runs at the end of this method, because loadData
    // reads positions 1 to 4 from it.
    system = Tools.readControlRecord("SYSTEM.LOCKOUT.CTRL");
    startDateInput = new DateInput("date",false);
    startDateInput.addInputChangeListener(this);
    startTimeInput = new InputField("Time",new Validation("","MTH"),7,true);
    startTimeInput.addInputChangeListener(this);
    // The zone field is display-only: it is disabled and has no change listener, so it never marks
    // the form changed.
    timeZoneInput = new InputField("Zone",null,3,false);
    timeZoneInput.setEnabled(false);
	password = new InputField("Password",null,15,true);
	password.addInputChangeListener(this);
	disable = new InputField("Disable",new YNValidation(),1,false);
	disable.addInputChangeListener(this);
	startDateInput.setPreferredWidth(10);
	startTimeInput.setPreferredWidth(10);
	timeZoneInput.setPreferredWidth(10);
	password.setPreferredWidth(10);	
	disable.setPreferredWidth(10);
    setLayout(new BorderLayout());    
    add(createInputs(),"North");
    loadData();
  }

  private JPanel createInputs()
  {
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.weightx = 0.0;
    // Column 0 holds the labels. The date, time and zone fields sit in columns 1, 3 and 5, and the
    // double increments leave columns 2 and 4 empty.
    p.add(new JLabel("Lock Out System Access Until"),gc);    
    gc.gridx++;
    gc.weightx = 1.0;
    p.add(startDateInput,gc);
    gc.gridx++;
    gc.weightx = 0.0;
    gc.gridx++;
    gc.weightx = 1.0;
    p.add(startTimeInput,gc);
    gc.gridx++;
    gc.weightx = 0.0;
    gc.gridx++;
    gc.weightx = 1.0;
    p.add(timeZoneInput,gc);
    gc.gridx = 0;
    gc.weightx = 0.0;
    gc.gridy++;
    p.add(new JLabel("Lock Out Bypass Password"),gc);
    gc.gridx++;
    gc.weightx = 1.0;
    // Spanning five columns lets the password field stretch under the date, time and zone columns.
    gc.gridwidth = 5;
    p.add(password,gc);
    gc.gridy++;
    gc.gridx = 0;
    gc.gridwidth = 1;
    gc.weightx = 0.0;
    p.add(new JLabel("Disable System Admin Phantom? (Y/N)"),gc);    
    gc.gridx++;
    gc.weightx = 1.0;
    gc.gridwidth = 5;
    p.add(disable,gc);
    gc.gridy++;
    gc.gridx = 0;
    gc.gridwidth = 1;
    gc.weightx = 0.0;
    gc.anchor = GridBagConstraints.CENTER;
    gc.fill = GridBagConstraints.NONE;                
    return p;
  }

  private void loadData()
  {
    try
    {
    	// The date and time fields each get the stored value as their ID and a converted string
    	// for display. Save parses the display strings, while update writes the IDs.
    	startDateInput.setValue(system.get(1).toString(),Tools.oconv(system.get(1), "D2/"));
    	startTimeInput.setValue(system.get(2).toString(),Tools.oconv(system.get(2), "MTH"));
    	// The time zone comes from a session field, not from the lockout record.
    	timeZoneInput.setValue(Common.getField(65));
    	password.setValue(system.get(3));
      
    	// Any stored value other than "1", including an empty one, shows as No with ID 0.
    	if (system.get(4).equals("1"))
    	{
    		disable.setValue("1","Yes");
    	}
    	else
    	{
    		disable.setValue("0","No");
    	}        
    }
    catch (SessionException e)
    {
    	// A session failure only prints the trace, so the fields set before the failure keep their
    	// values and the rest stay empty.
    	e.printStackTrace();
    }
  }

  public boolean hasExternalMenus()
  {
    return true;
  }

  public Component[] getExternalMenus()
  {
    menu = new EMenu[1];

    menu[0] = new EMenu("File",'F',this,this);
    menu[0].addItem("Save",KeyEvent.VK_S,KeyEvent.VK_S,this,false,false);
    menu[0].addExitItem(this);
    // Save is enabled whether or not anything has changed; saving an unchanged form writes
    // nothing.
    menu[0].getItem(0).setEnabled(true);
    return menu;
  }  

  public void inputValueChanged(InputChangeEvent evt)
  {
    changed = true;
  }

  public void actionPerformed(ActionEvent ev)
  {
    String cmd = ev.getActionCommand();
    if(cmd.equals("Exit"))
    	closeWindow();
    if(cmd.equals("Save"))
    {
    	try
        {
    		// A lockout ending in the future requires a bypass password; the display strings are
    		// parsed as MM/dd/yy hh:mm, and text that fails to parse is saved without that check.
    		if (password.getID().equals("") && new SimpleDateFormat("MM/dd/yy hh:mm").parse(startDateInput.getDisplayString() + " " + startTimeInput.getDisplayString()).after(new Date()))
    		{
    		  EclipseOptionPane.showWarningMessage("",this,"Need password with future lockout specified");
    		  // Clearing the password after the warning leaves changed set, so the form still
    		  // counts as unsaved.
    		  password.setValue("");
    		  password.getEditor().requestFocus();
    		}
    		else 
    			if (changed)
    			 update();
        }
        catch (ParseException e)
        {
    		e.printStackTrace();
    		if (changed)
    		  update();
        }
    }
  }

  public boolean windowCloseAllowed()
  {
    int res;
    if(changed)
    {
      res = EclipseOptionPane.showSaveDialog("CloseWithSave?",this);
      // 1 closes without saving, 6 saves first, anything else keeps the window open
      switch(res)
      {
        case EclipseOptionPane.NO_OPTION:
          return true;
        case EclipseOptionPane.YES_OPTION:      	  
          // Closing reuses the Save command path. If the password check blocks the save, changed
          // stays true and the window stays open.
          actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Save"));
    	  return !changed;
        default:
          return false;
      }
    }
    return true;
  }
  
  private void update()
  {
 	 // A fresh array is built for each save, so only positions 1 to 4 are ever written.
 	 selectOptions = new EDynArray();
  	 selectOptions.set(1, startDateInput.getID());
     selectOptions.set(2, startTimeInput.getID());
     selectOptions.set(3, password.getID());
     // Position 4 is set only for a Yes answer; for No it is left unset instead of being written
     // as 0.
     if (disable.getID().equals("1"))
     {
       selectOptions.set(4, disable.getID());
     }
  	 // The record is written to the CONTROL file under the same key that initContent read.
  	 Tools.writeRecord("CONTROL","SYSTEM.LOCKOUT.CTRL", selectOptions);
  	// Clearing the flag here is what lets windowCloseAllowed return true after a save.
  	changed = false;
  }
}
