package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.help.HelpManager;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Credit Card Settings window for Eclipse.
 */
public class CreditCardSetting extends ContentPane implements ActionListener, InputChangeListener {

    // Instance Variables
    private EclipseRadioButtonGroup radioButton;
    private EclipseCheckBox epaCardPresent;
    private EclipseCheckBox triposCardPresent;
    private EclipseCheckBox signCapt;
    private EclipseCheckBox epaSignCapt;

 // Key-based data
    private EDynArray data;
    private String return_value;
    private boolean changed;
    private String help_id;
    
    // Attribute positions
    public static final int TRIPOS_CARD_PRESENT_ATTNUM = 12;
    public static final int SIGN_CAPTURE_ATTNUM = 13;
    public static final int EPA_CARD_PRESENT_ATTNUM = 14;
    public static final int EPA_SIGN_CAPTURE_ATTNUM = 15;
    // Enabled Value
    public static final String ENABLED = "1";
    // Key Names/Values
    public static final String OK_OPTION = "OK";
    public static final String CANCEL_OPTION = "Cancel";
    private static final String HELP_OPTION = "Help";


    //Constructors
    /**
     * Constructs a PIN pad setting window given a data and boolean of whether view_only mode is set to true or false
     * @param data
     * @param viewOnly
    */
    public CreditCardSetting(EDynArray data, boolean viewOnly){
        // Attribute 1 of the data is shown in the title.
        setTitle("Ingenico PIN Pad - " + data.get(1).toString());
        setHelpID("PinpadSetting");
        //Name contains key to ID field.
        setName("ttyPinPadSetting~" + help_id);
        // The window edits a copy, so the caller's array is unchanged, and the result comes back
        // as a string from getReturnValue().
        this.data = new EDynArray(data);
        initComponents(viewOnly);
    }

    /**
     * Creates the window's contents
    */
    private void initComponents(boolean view_only){
       setLayout(new BorderLayout(0, 5));
        // Establish overall space from parent window around edges
       setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

        // Establish the buttons that are going to be present
       JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));

       EButton ok = new EButton(OK_OPTION, OK_OPTION);
       ok.setMnemonic('O');
       ok.addActionListener(this);
       p.add(ok);
       EButton cancel = new EButton(CANCEL_OPTION, CANCEL_OPTION);
       cancel.setMnemonic('C');
       cancel.addActionListener(this);
       p.add(cancel);
       EButton help = new EButton(HELP_OPTION, HELP_OPTION);
       help.setMnemonic('H');
       help.addActionListener(this);
       p.add(help);
 
         // Set up the field display portion of the screen
        add(initFields(), BorderLayout.CENTER);
        add(p, BorderLayout.SOUTH);
        // View only mode is set after the fields exist, since it acts on the components registered
        // through addViewOnlyComponent.
        setViewOnly(view_only);
}

    /**
     * Initialize associated fields
     */
    private JPanel initFields(){
        JLabel note1 = new JLabel("NOTE: If triPOS device is enabled, the system ignores the PIN Debit");
        JLabel note2 = new JLabel("Enabled set in Branch Maintenance.");
        JLabel note3 = new JLabel("if triPOS & EPA card present option are both selected, Solar will try to initate");
        JLabel note4 = new JLabel("payment process by activating EPA PIN pad first.");
        
        //EPA check box for Card Present
        epaCardPresent = new EclipseCheckBox("epaCardPresentEnabled", "Connect to EPA when Card Present Selected.");
        epaCardPresent.addInputChangeListener(this);
        epaCardPresent.setSelected(data.get(EPA_CARD_PRESENT_ATTNUM).toBoolean());
        
        //TriPOS check box for Card Present
        triposCardPresent = new EclipseCheckBox("triposCardPresentEnabled", "Connect to TriPOS when Card Present Selected.");
        triposCardPresent.addInputChangeListener(this);
        triposCardPresent.setSelected(data.get(TRIPOS_CARD_PRESENT_ATTNUM).toBoolean());
        //TriPOS check box for Signature Capture only
        signCapt = new EclipseCheckBox("signCaptureEnabled", "Connect to TriPOS for Signature Capture Only.");
        signCapt.addInputChangeListener(this);
        signCapt.setSelected(data.get(SIGN_CAPTURE_ATTNUM).toBoolean());
        //EPA check box for Signature Capture only
        epaSignCapt = new EclipseCheckBox("signCaptureEnabled", "Connect to EPA for Signature Capture Only.");
        epaSignCapt.addInputChangeListener(this);
        epaSignCapt.setSelected(data.get(EPA_SIGN_CAPTURE_ATTNUM).toBoolean());
        
        addViewOnlyComponent(epaCardPresent);
        addViewOnlyComponent(epaSignCapt);
        addViewOnlyComponent(triposCardPresent);
        addViewOnlyComponent(signCapt);


        // Use InputPanel to arrange the stuff
        InputPanel panel = new InputPanel();
        panel.add(note1);
        panel.add(note2);
        panel.add(note3);
        panel.add(note4);
        panel.add(epaCardPresent);
        panel.add(epaSignCapt);
        panel.add(triposCardPresent);
        panel.add(signCapt);
        
        return panel;
    }

    /**
     * Listen for OK, Cancel and Help button actions
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals(HELP_OPTION))
            HelpManager.showFieldLevelHelp();
        else{
            // OK and Cancel both close the window; only the stored command tells them apart.
            return_value = cmd;
            closeWindow(false);
        }
    }

    /**
     * Listen for field value changes
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt){
        // Every change rewrites all four flags from the boxes, so data always matches what is
        // shown.
        changed = true;
        //Update all values in data.
        data.set(TRIPOS_CARD_PRESENT_ATTNUM, triposCardPresent.isSelected());
        data.set(SIGN_CAPTURE_ATTNUM, signCapt.isSelected());
        data.set(EPA_CARD_PRESENT_ATTNUM, epaCardPresent.isSelected());
        data.set(EPA_SIGN_CAPTURE_ATTNUM, epaSignCapt.isSelected());
    }

    /**
     * Returns the updated data if OK was pressed and something changed
     */
    @Override
    public String getReturnValue(){
        // An empty string means nothing to apply: Cancel, view only mode or no change.
        // return_value is only set by a button, so closing another way leaves it null.
        if (OK_OPTION.equals(return_value) && !isViewOnly() && changed)
            return data.toString();
        return "";
    }

    /**
     * Verify closure
     */
    @Override
    public boolean windowCloseAllowed(){
        return true;
    }

}
