/*
 * Edits the carton packing settings held in positions 7 to 10 of a terminal record. The
 * constructor keeps the passed record, builds the form and fills it from that record. The OK,
 * Cancel and Help buttons all go through actionPerformed, which records the chosen command and
 * closes the window. Afterwards getReturnValue gives the caller the record with the edited values
 * written back in. That happens only after OK in an editable pane; in every other case it returns
 * an empty string.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.help.HelpManager;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * Allows packer to toggle on/off certain settings
 * part of the whole carton packing form.
 */
public class TerminalPackMaint extends ContentPane implements ActionListener {
	private InputField cartonTypeField;
	private EclipseCheckBox scanOnBox;
	private EclipseCheckBox autoStatusBox;
	private ButtonGroup optionGroup;
	private EclipseRadioButton optionOneQty;
	private EclipseRadioButton optionFullQty;
	private EclipseRadioButton optionPromptQty;
	
	/**
	 * The record passed to the constructor. It supplies the initial field values and is the base
	 * that getTtyData starts from.
	 */
	private EDynArray origTtyData;
	
	/**
	 * Set only by actionPerformed. It stays null if the window closes without OK or Cancel, and
	 * then getReturnValue returns "".
	 */
	private String return_value;
	private String help_id;
	  
    public static final String OK_OPTION = "OK";  
    public static final String CANCEL_OPTION = "Cancel"; 
	
	public TerminalPackMaint(EDynArray ttyData, boolean viewOnly) {

		setTitle("Carton Packing Settings - " + ttyData.toString(1));
	
		setHelpID("packTerminalMaint");
		
		setName("ttyPackMaint~" + help_id);

		origTtyData = ttyData; 
		  
		initComponents(viewOnly);
	}
	
	public void actionPerformed(ActionEvent e){
		String cmd = e.getActionCommand();
		if(OK_OPTION.equals(cmd)){         	    //****act on 'OK'****            	  
    		return_value = OK_OPTION;  
    		closeWindow(true);      	  
		}else if(cmd.equals(CANCEL_OPTION)){    //****act on 'Cancel****
    		return_value = CANCEL_OPTION;  
    		closeWindow(false);     	
		}else if(cmd.equals("Help")){           //****act on 'Help****
	        HelpManager.showFieldLevelHelp();      	        	 
		}
	}
	  
    public String getReturnValue() {
      	// View-only panes return "" even after OK, so callers cannot tell a view-only OK from a
      	// Cancel by this value.
      	if(OK_OPTION.equals(return_value) && !isViewOnly()){
    		return getTtyData().toString();
      	}else{
      		return "";
      	}
    }

	/**
	 * Starts from origTtyData and overwrites position 7 (carton type), 8 (scan on), 9 (auto
	 * status) and 10 (quantity option code "O", "F" or "P"). If no option were selected, position
	 * 10 would keep its old value, but initFields always selects one of the three.
	 */
	private EDynArray getTtyData() {
		EDynArray ttyData = new EDynArray(origTtyData);
		ttyData.set(7, cartonTypeField.getID());
		ttyData.set(8, scanOnBox.isSelected());
		ttyData.set(9, autoStatusBox.isSelected());
		if(optionOneQty.isSelected())
			ttyData.set(10, "O");
		else if(optionFullQty.isSelected())
			ttyData.set(10, "F");
		else if(optionPromptQty.isSelected())
			ttyData.set(10, "P");
		return ttyData;
	}
  
    private void initComponents(boolean view_only) {      
        setLayout(new BorderLayout(0, 5)); 
        setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
        
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
        
        EButton ok = new EButton(OK_OPTION, OK_OPTION);  
        ok.setMnemonic('O');
        ok.addActionListener(this);
        panel.add(ok);
        
        EButton cancel = new EButton(CANCEL_OPTION, CANCEL_OPTION);  
        cancel.setMnemonic('C');
        cancel.addActionListener(this);
        panel.add(cancel);

        EButton help = new EButton("Help", "Help");                       
        help.setMnemonic('H');
        help.addActionListener(this); 
        panel.add(help);
              
        // initFields must run before setViewOnly, because it registers the components that
        // setViewOnly acts on.
        this.add(initFields(), BorderLayout.CENTER);  
        this.add(panel, BorderLayout.SOUTH); 
        setViewOnly(view_only);        
    }
	
	private JPanel initFields() {
		//carton type field
		EDynArray packageTypes = Tools.readControlRecord("PACKAGE.TYPES");
		// A missing control record becomes an empty array, so the carton type validation is built
		// from an empty list rather than null.
		if (packageTypes == null) {
			packageTypes = new EDynArray();
		}
		DataValidation validTypes = new DataValidation(packageTypes, packageTypes, packageTypes);
		cartonTypeField = new InputField("Carton Type", validTypes, 20, true);
		
		//check boxes	
		scanOnBox = new EclipseCheckBox("scanOn", "Scan On");
		autoStatusBox = new EclipseCheckBox("autoPack", "Auto Pack Order Status");
		
		//radio buttons
		optionOneQty = new EclipseRadioButton("Pack One Quantity", "Pack One Quantity");
		optionFullQty = new EclipseRadioButton("Pack Full Quantity", "Pack Full Quantity");
		optionPromptQty = new EclipseRadioButton("Prompt For Quantity", "Prompt For Quantity");
		
		optionGroup = new ButtonGroup();
		optionGroup.add(optionOneQty);
		optionGroup.add(optionFullQty);
		optionGroup.add(optionPromptQty);
		
		InputPanel optionPanel = new InputPanel();
		optionPanel.setBorder(BorderFactory.createTitledBorder("Pack Quantity Option"));
		optionPanel.add(optionOneQty);
		optionPanel.add(optionFullQty);
		optionPanel.add(optionPromptQty);
		
		// Registered so that setViewOnly in initComponents can lock these inputs when the pane is
		// view-only.
		addViewOnlyComponent(cartonTypeField);
		addViewOnlyComponent(scanOnBox);
		addViewOnlyComponent(autoStatusBox);
		addViewOnlyComponent(optionOneQty);
		addViewOnlyComponent(optionFullQty);
		addViewOnlyComponent(optionPromptQty);
		
		cartonTypeField.setValue(origTtyData.toString(7));
		scanOnBox.setValue(origTtyData.toString(8));
		autoStatusBox.setValue(origTtyData.toString(9));
		// Only the first letter counts. "F…" selects full, "P…" selects prompt, and anything else,
		// including "" or "O", selects one. For example, a stored "Prompt" selects the prompt
		// option and is saved back as just "P".
		String opt = origTtyData.toString(10);
		if(opt.startsWith("F"))
			optionFullQty.setSelected(true);
		else if(opt.startsWith("P"))
			optionPromptQty.setSelected(true);
		else
			optionOneQty.setSelected(true);

		InputPanel panel = new InputPanel();
		panel.add("Default Carton Type", cartonTypeField);
		panel.add(scanOnBox);
		panel.add(autoStatusBox);
		panel.add(optionPanel);
		
		return panel;
	}
	
	public boolean windowCloseAllowed(){
		return true;
	}
}
