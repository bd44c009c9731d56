/*
 * Edits a four-attribute upload file format record (record type, record length, delimiter, delete
 * characters) in a small dialog with OK and Cancel buttons. initContent must run first: it builds
 * the inputs and loads each one from the record passed to the constructor. Any input change sets
 * the changed flag. On OK, actionPerformed writes the inputs back into that same record object
 * only if the flag is set, then closes the window.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.RowPanel;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class EditFileFormat extends ContentPane implements InputChangeListener
  {
    /**
     * The caller's record, modified in place on OK; attribute 1 is the type, 2 the length, 3 the
     * delimiter character and 4 the delete characters.
     */
    protected EDynArray origRecord;
    protected JPanel fieldDialogPanel;
    protected InputField typeInput;
    protected InputField delimitInput;
    protected InputField deleteInput;
    protected NumberInput recLengthInput;
    /**
     * Set by inputValueChanged for any of the four inputs and never reset, so one edit causes all
     * four attributes to be rewritten on OK.
     */
    protected boolean changed = false;

    public EditFileFormat(EDynArray rec)
    {
        origRecord = rec;
    }

    /**
     * initContent sets up the GUI
     */
    public void initContent()
    {
        fieldDialogPanel = new JPanel(new BorderLayout(2,15));
        InputPanel formatPanel = new InputPanel();
        String value = origRecord.toString(1);
        Validation typeVal = new Validation("D:,Blocked,Variable","");
        
        typeInput = new InputField("typeInput", typeVal,10,true);
        typeInput.addInputChangeListener(this);
        typeInput.setValue(value,value);
        typeInput.setPreferredWidth(15);
        
        formatPanel.add("Record Type",typeInput);
        
        value = origRecord.toString(2);
        recLengthInput = new NumberInput("recLengthInput",3,0,false);
        recLengthInput.addInputChangeListener(this);
        // Together with the minimum below, limits the record length to 0 through 999.
        recLengthInput.setMaximumRange(999);
        recLengthInput.setMinimumRange(0);
        recLengthInput.setValue(value,value);
        formatPanel.add("Record Length",recLengthInput);
        
        value = origRecord.toString(3);
        String id = "T - Tab";
        // Only a stored comma selects the comma option; any other stored delimiter, even an empty
        // one, is shown as "T - Tab" and is saved back as a tab if anything is changed.
        if(value.equals(","))
        {
            id = "C - Comma";
        }
        
        Validation lenVal = new Validation("D:,C - Comma,T - Tab","");
        delimitInput = new InputField("delimitInput",lenVal,10,true);
        delimitInput.addInputChangeListener(this);
        // The ID and the display are both the option label; on save the ID
        // is read back and tested only for a leading "C".
        delimitInput.setValue(id,id);

        
        formatPanel.add("Delimiter Character",delimitInput);   
        
        value = origRecord.toString(4);
        deleteInput = new InputField("deleteInput",null,10,true);
        deleteInput.addInputChangeListener(this);
        deleteInput.setValue(value,value);
        formatPanel.add("DElete Characters",deleteInput);
        
        RowPanel buttonPanel = new RowPanel();
        EButton button = new EButton("okButton", "OK");
        button.setMnemonic( 'O' );
        button.addActionListener(this);
        buttonPanel.add(button);
        button = new EButton("cancelButton", "Cancel");
        button.setMnemonic( 'C' );
        button.addActionListener(this);
        buttonPanel.add(button);
        fieldDialogPanel.add(buttonPanel, BorderLayout.SOUTH);
        fieldDialogPanel.add(formatPanel,BorderLayout.CENTER);
        add(fieldDialogPanel,BorderLayout.CENTER);
        setTitle("Upload File Format");
    }


    /**
     *  actionPerformed is called when the OK or Cancel buttons are pressed
     *  @param ev is the ActionEvent, use this method to catch button presses for save and close
     */
    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();
        if(cmd.equals("OK"))
        {
            // Cancel, and OK with no edits, skip this block and only close, so the record is left
            // untouched.
            if(changed)
            {
                origRecord.set(1,typeInput.getID());
                origRecord.set(2,recLengthInput.getID());
                origRecord.set(4,deleteInput.getID());                
                String val = delimitInput.getID();
                // Only the first letter of the option label is tested, e.g. "C - Comma" stores ","
                // and "T - Tab" stores a tab character.
                if(val.startsWith("C"))
                {
                    origRecord.set(3,",");
                }
                else
                {
                    origRecord.set(3,"\t");                    
                }
            }
        }

        // Runs for every action command, so the window closes after both OK and Cancel.
        closeWindow();
    }

    /**
     @param ev is the InputChange event
    */
    public void inputValueChanged(InputChangeEvent ev)
    {
        changed = true;
    }
    
  }
