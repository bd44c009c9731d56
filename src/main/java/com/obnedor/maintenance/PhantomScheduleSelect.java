package com.obnedor.maintenance;

import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;

import javax.swing.JPanel;

/**
 * This class allows the user to select which phantoms to schedule to be unscheduled.
*/
public class PhantomScheduleSelect extends com.obnedor.ContentPane implements java.awt.event.ActionListener{

/**
 * Creates a new instance of PhantomScheduleSelect.
 */
public PhantomScheduleSelect(){
    // The no-argument form always includes the forward ID field.
    this(true);
}

/**
 * Creates a new instance of PhantomScheduleSelect.
 * @param forward boolean
 */
public PhantomScheduleSelect(boolean forward){
    // The forward flag is only read when the layout is built, so changing it after initContent has
    // no effect on the shown fields.
    forward_flag = forward;
    
    // The stored values start empty rather than null, so frameOpened can copy them into the input
    // fields before any setter is called.
    gt_date = "";
    lt_date = "";
    time = "";
    pattern = "";
    forward_to = "";
}

/**
 * Gets the title for the panel.
 * @return java.lang.String
 */
public String getTitle(){
    return "Phantom Schedule Select";
}

/**
 * Returns the value of the button pressed on the selection screen.
 * @see CANCEL_OPTION 
 * @see UPDATE_OPTION 
 * @return java.lang.String
 */
public String getReturnValue(){
    return return_value;
}

/**
 * Processes any action events for this class.
 * @param evt java.awt.event.ActionEvent
 */
public void actionPerformed(java.awt.event.ActionEvent evt){
    String command = evt.getActionCommand();
    
    // Field values are copied back only on OK, so Cancel or closing the window leaves the previous
    // selection untouched.
    if(command.equals("OK")){
        return_value = UPDATE_OPTION;
        gt_date = gt_date_field.getID();
        lt_date = lt_date_field.getID();
        time = time_field.getID();
        pattern = pattern_field.getID();
        // The forward field is read even when it was never added to the layout; its value is then
        // whatever setForwardID last put there.
        forward_to = forward_field.getID();
        closeWindow();
    }
    else if(command.equals("Cancel")){
        return_value = CANCEL_OPTION;
        closeWindow();
    }
}

/**
 * Clears any previously selected fields.
 */
public void clearSelection(){
    // Only the stored values are cleared; the input fields pick up the empty values at the next
    // frameOpened.
    gt_date = "";
    lt_date = "";
    time = "";
    pattern = "";
    forward_to = "";
}

/**
 * Sets the selected greater than date.
 * @param d java.lang.String
 */
public void setGTDate(String d){
    gt_date = d;
}

/**
 * Returns the selected greater than date.
 * @return java.lang.String
 */
public String getGTDate(){
    return gt_date;
}

/**
 * Sets the selected less than date.
 * @param d java.lang.String
 */
public void setLTDate(String d){
    lt_date = d;
}

/**
 * Returns the selected less than date.
 * @return java.lang.String
 */
public String getLTDate(){
    return lt_date;
}

/**
 * Sets the selected time.
 * @param value java.lang.String
 */
public void setTime(String value){
    time = value;
}

/**
 * Returns the selected time.
 * @return java.lang.String
 */
public String getTime(){
    return time;
}

/**
 * Sets the selected pattern.
 * @param p java.lang.String
 */
public void setPattern(String p){
    pattern = p;
}

/**
 * Returns the selected pattern.
 * @return java.lang.String
 */
public String getPattern(){
    return pattern;
}

/**
 * Sets the selected forward user ID.
 * @param forward_id java.lang.String
 */
public void setForwardID(String forward_id){
    forward_to = forward_id;
}
/**
 * Returns the selected forward user ID.
 * @return java.lang.String
 */
public String getForwardID(){
    return forward_to;
}

/**
 * Pushes the stored selection into the fields each time the window opens, so setters called
 * between openings are shown.
 */
public void frameOpened(com.obnedor.EclipseFrameEvent evt){
    gt_date_field.setDate(gt_date);
    lt_date_field.setDate(lt_date);
    time_field.setValue(time);
    pattern_field.setValue(pattern);
    forward_field.setValue(forward_to);
    
    // The time field is given a formatted display string only when Tools.uniBoolean accepts the
    // stored time.
    if(Tools.uniBoolean(time))
        time_field.setDisplayString(ToolsDateTime.convertEclipseTime(time));
    
    // Defaults to cancel, so a window closed without pressing OK or Cancel reports CANCEL_OPTION.
    return_value = CANCEL_OPTION;
}
/**
 * Initializes this classes contents.
 */
public void initContent(){
    // Components are built only once; reopening the window reuses them and relies on frameOpened
    // to refresh their values.
    if(shown)
        return;
        
    shown = true;
    initComponents();
    buildLayout();
}
    
/**
 * Initializes the components to be contained on this class.
 */
protected void initComponents(){
    Validation forward_valid = new Validation("F:INITIALS", "MCU");
    
    gt_date_field = new com.obnedor.inputs.DateInput("");
    lt_date_field = new com.obnedor.inputs.DateInput("");
    time_field = new com.obnedor.inputs.InputField("", new TimeValidation(), -1, true);
    pattern_field = new com.obnedor.inputs.InputField("", null, -1, true);
    forward_field = new com.obnedor.inputs.InputField("", forward_valid, -1, true);
    
    java.awt.Dimension size = gt_date_field.getPreferredSize();
    // Only the greater-than date field is widened to 100 pixels; the other fields keep their own
    // preferred sizes.
    size.width = 100;
    gt_date_field.setPreferredSize(size);
}

/**
 * Constructs the layout for this class.
 */
protected void buildLayout(){
    com.obnedor.inputs.InputPanel panel = new com.obnedor.inputs.InputPanel();
    panel.add("Select Dates <", 'D', lt_date_field);
    panel.add("Select Dates >", 'A', gt_date_field);
    panel.add("Select Times <", 'T', time_field);
    panel.add("Select Pattern", 'P', pattern_field);
    
    // The forward field is always created but only shown when the forward flag is set.
    if(forward_flag)
        panel.add("Select Forward ID", 'F', forward_field);
            
    com.obnedor.EButton ok_button = new com.obnedor.EButton("", "OK");
    ok_button.setActionCommand("OK");
    ok_button.setMnemonic('O');
    ok_button.addActionListener(this);
    
    com.obnedor.EButton cancel_button = new com.obnedor.EButton("", "Cancel");
    cancel_button.setActionCommand("Cancel");
    cancel_button.setMnemonic('C');
    cancel_button.addActionListener(this);

    JPanel buttons = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER));
    buttons.add(ok_button);
    buttons.add(cancel_button);
    
    setLayout(new java.awt.BorderLayout());
    add(panel);
    add(buttons, java.awt.BorderLayout.SOUTH);
}

protected boolean shown = false;

protected com.obnedor.inputs.DateInput gt_date_field;
protected com.obnedor.inputs.DateInput lt_date_field;
protected com.obnedor.inputs.InputField time_field;
protected com.obnedor.inputs.InputField pattern_field;
protected com.obnedor.inputs.InputField forward_field;

protected String gt_date;
protected String lt_date;
protected String time;
protected String pattern;
protected String forward_to;

protected String return_value;
protected boolean forward_flag;

/**
 * getReturnValue compares against these values, so they must stay distinct.
 */
public static final String CANCEL_OPTION = "Cancel";
public static final String UPDATE_OPTION = "Update";

}
