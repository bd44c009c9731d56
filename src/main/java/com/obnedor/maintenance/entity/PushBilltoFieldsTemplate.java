/*
 * Maintains Copy From Bill-To to Ship-To templates, each a WORK.MISC record keyed "CFBS~" plus the
 * template ID whose attribute 1 lists field numbers 1 to 9 and whose attribute 2 holds each
 * field's value at the same position. initContent builds the ID field and nine option fields, and
 * frameOpened picks the startup path from the constructor flags: prompt for a new ID, pick a
 * template to load, or wait for an ID. display reads a record and parseFields spreads it into the
 * fields; updateFieldsData and updateTemplate rebuild and write it. The changed flag links edits
 * to the save prompt in trySave, which guards closing, New and Next Item. must_load and fieldsData
 * are read by the caller after the window closes.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Maintenance window for the Copy From Bill-To to Ship-To templates stored
 * in WORK.MISC.
 *
 */
@SuppressWarnings({"serial"})
public class PushBilltoFieldsTemplate extends ContentPane implements InputChangeListener{
    // Choosing or typing a value here fires inputValueChanged, which calls display for that ID.
    private InputField template_id;

    // Neither new nor load mode, so frameOpened only puts focus on the Template ID field.
    public PushBilltoFieldsTemplate(){
        super();
    }

    // With load_mode true, frameOpened asks for a template at once and closes the window if none
    // is chosen.
    public PushBilltoFieldsTemplate(boolean load_mode){
        super();
        this.load_mode = load_mode;
    }

    // Shows fieldsData supplied by the caller instead of a stored record, because display skips
    // the read while is_new_template is set. changed starts true so that closing without saving
    // still brings up the save prompt.
    public PushBilltoFieldsTemplate(boolean is_new_template,EDynArray fieldsData ){
        super();
        this.is_new_template = is_new_template;
        this.fieldsData = fieldsData;
        changed = true;
    }

    // Tells the frame to take its menus from getExternalMenus.
    @Override
    public boolean hasExternalMenus(){
        return true;
    }

    /**
     * this function will generate the menu system for this screen.
     */
    @Override
    public Component[] getExternalMenus(){
        // A single File menu. actionPerformed compares its command against these item names, so
        // renaming an item here needs a matching change there.
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("Load", KeyEvent.VK_L, KeyEvent.VK_L, this, true, true);
        menus[0].addItem("New", KeyEvent.VK_N, 0, this, true, false);
        menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        return menus;
    }

    // Runs after initContent has built the fields, which the calls below rely on.
    @Override
    public void frameOpened(EclipseFrameEvent e) {

        if(is_new_template){
            String newId = getNewTemplateID();
            // A cancelled or blank ID clears changed first so that closing the window does not
            // offer to save an empty template.
            if(newId == null){
                changed = false;
                closeWindow();
            }else{
                display(newId);                
            }

        }else{
            setIDOnly(true);
            if(load_mode){
                // The picker reuses the Template ID field's validation, so it lists the same IDs
                // as that field.
                EDynArray templateName =	EclipseOptionPane.showInputDialog("comfirm_copy_fields", this , 
                        "Select a template to load" , template_id.getValidation());
                
                if (Tools.uniBoolean(templateName)){
                    template_id.setValue(templateName);
                    // display reads the record before loadTemplate closes the window, so
                    // fieldsData holds the chosen template when the caller reads it.
                    display(template_id.getID());
                    loadTemplate();
                }
                else{ 
                    closeWindow();
                }
            }else {
                template_id.requestFocus();
            }
        }
    }

    /**
     * Display a requested template from the WORK.MISC database.
     * @param templateID    the template to display
     */
    public void display(String templateID){
        
        // Moves out of the ID-only state so the nine option fields can be edited.
        template_id.setValue(templateID);
        setIDOnly(false);

        // A new template keeps the fieldsData it already has, whether empty or supplied to the
        // constructor, and stays marked as changed.
        if(!is_new_template){
            fieldsData =  Tools.readRecord("WORK.MISC", "CFBS~"+ templateID);
            // A missing record is treated as empty, so every field shows its default below.
            if(fieldsData == null){ 
                fieldsData = new EDynArray();
            }
            changed = false;        
        }
        
        // Parse out fields data
        parseFields();
    }

    // Looks up each field number in attribute 1 and takes the value at the same position in
    // attribute 2. For example, if attribute 1 holds 3,1 and attribute 2 holds No,Yes, then field
    // 1 (currentCred_id) is found at position 2 and shows Yes. A number not found gives the
    // default, which is Yes for the first five fields and Default for the four branch-override
    // fields.
    private void parseFields(){
        int currentCred_pos = fieldsData.locate(currentCred_id,1,1);
        if (currentCred_pos > 0)
            currentCred_inpt.setValue(fieldsData.get(2,currentCred_pos));
        else
            currentCred_inpt.setValue("Yes");
        
        int creditMan_pos = fieldsData.locate(creditMan_id,1,1);
        if (creditMan_pos > 0)
            creditMan_inpt.setValue(fieldsData.get(2,creditMan_pos));
        else
            creditMan_inpt.setValue("Yes");
        
        int homeBr_pos = fieldsData.locate(homeBr_id,1,1);
        if (homeBr_pos > 0)
            homeBr_inpt.setValue(fieldsData.get(2,homeBr_pos));
        else
            homeBr_inpt.setValue("Yes");
        
        int exclude_pos = fieldsData.locate(exclude_id,1,1);
        if (exclude_pos > 0)
            exclude_inpt.setValue(fieldsData.get(2,exclude_pos));
        else
            exclude_inpt.setValue("Yes");
        
        int comPlan_pos = fieldsData.locate(comPlan_id,1,1);
        if (comPlan_pos >0)
            comPlan_inpt.setValue(fieldsData.get(2,comPlan_pos));
        else
            comPlan_inpt.setValue("Yes");
        
        int outSales_pos = fieldsData.locate(outSales_id,1,1);
        if (outSales_pos > 0)
            outSales_inpt.setValue(fieldsData.get(2,outSales_pos));
        else
            outSales_inpt.setValue("Default");
        
        int inSales_pos = fieldsData.locate(inSales_id,1,1);
        if (inSales_pos > 0)
            inSales_inpt.setValue(fieldsData.get(2, inSales_pos));
        else
            inSales_inpt.setValue("Default");
        
        int terms_pos = fieldsData.locate(terms_id,1,1);
        if (terms_pos > 0)
            terms_inpt.setValue(fieldsData.get(2,terms_pos));
        else
            terms_inpt.setValue("Default");
        
        int prcClass_pos = fieldsData.locate(prcClass_id,1,1);
        if (prcClass_pos > 0)
            prcClass_inpt.setValue(fieldsData.get(2,prcClass_pos));
        else
            prcClass_inpt.setValue("Default");

}    
    /** update fieldsData array */
    private void updateFieldsData(){

        // Starts from a new array, so nothing from the loaded record survives a save except what
        // is now in the fields. The literals 1 to 9 match the *_id constants that parseFields
        // searches for, so the two methods must stay in step.
        fieldsData = new EDynArray();

        fieldsData.append(1,1);
        fieldsData.append(2,currentCred_inpt.getID());

        fieldsData.append(1,2);
        fieldsData.append(2,creditMan_inpt.getID());

        fieldsData.append(1,3);
        fieldsData.append(2,homeBr_inpt.getID());

        fieldsData.append(1,4);
        fieldsData.append(2,exclude_inpt.getID());

        fieldsData.append(1,5);
        fieldsData.append(2,comPlan_inpt.getID());

        fieldsData.append(1,6);
        fieldsData.append(2,outSales_inpt.getID());

        fieldsData.append(1,7);
        fieldsData.append(2,inSales_inpt.getID());

        fieldsData.append(1,8);
        fieldsData.append(2,terms_inpt.getID());

        fieldsData.append(1,9);
        fieldsData.append(2,prcClass_inpt.getID());
    }

    @Override
    public void initContent(){
        // get list of all current template ids and fill in "select from"
        try{
            // Fills the ID select list. Because this runs before the fields exist, a failure here
            // still lets the screen open.
            EclipseSubroutine sub = new EclipseSubroutine("CFBS.GET.TEMPLATE.LIST",1);
            sub.call();
            // The IDs come back one per attribute; Tools.lower turns them into the values of
            // attribute 1 that the select list uses. A failed call is logged and leaves an empty
            // list.
            template_list = new EDynArray(Tools.lower(new EDynArray(sub.getArg(0))));
        }catch(Exception ex){
            LOGGER.error("Failed to execute subroutine call to CFBS.GET.TEMPLATE.LIST", ex);
            template_list = new EDynArray();
        }

        // With no stored templates, template_val becomes null and the Template ID field is built
        // without a select list. addTemplateIDToList and removeTemplateIDFromList create a new
        // validation when they find it null.
        if (!template_list.toString().equals("")){
            template_val.setDataList(template_list,template_list);
        } else {
            template_val = null;
        }

        // The leading comma puts an empty choice first in each list.
        DataValidation single_val = new DataValidation(",No,Yes");
        DataValidation br_val = new DataValidation(",No,Default,Br Override,Both");

        template_id = new InputField("Template ID", template_val,-1, true);
        template_id.addInputChangeListener(this);
        
        currentCred_inpt = new InputField("currentCred_inpt", single_val,-1, true);
        currentCred_inpt.addInputChangeListener(this);
        
        creditMan_inpt = new InputField("creditMan_inpt", single_val,-1, true);
        creditMan_inpt.addInputChangeListener(this);
        
        homeBr_inpt = new InputField("homeBr_inpt", single_val,-1, true);
        homeBr_inpt.addInputChangeListener(this);
        
        exclude_inpt = new InputField("exclude_inpt", single_val,-1, true);
        exclude_inpt.addInputChangeListener(this);
        
        comPlan_inpt = new InputField("comPlan_inpt", single_val,-1, true);
        comPlan_inpt.addInputChangeListener(this);
        
        outSales_inpt = new InputField("outSales_inpt", br_val,-1, true);
        outSales_inpt.addInputChangeListener(this);
        
        inSales_inpt = new InputField("inSales_inpt", br_val,-1, true);
        inSales_inpt.addInputChangeListener(this);
        
        terms_inpt = new InputField("terms_inpt", br_val,-1, true);
        terms_inpt.addInputChangeListener(this);

        prcClass_inpt = new InputField("comPlan_inpt", br_val,-1, true);
        prcClass_inpt.addInputChangeListener(this);

        InputPanel p = new InputPanel();

        p.add("Template ID", template_id);
        p.add("Current Credit Settings (See next Table)", currentCred_inpt);
        p.add("Credit Manager", creditMan_inpt);
        p.add("Home Branch", homeBr_inpt);
        p.add("Exclude From Service Charges", exclude_inpt);
        p.add("Commission Plan", comPlan_inpt);
        p.add("Outside Salesperson (Br Override)", outSales_inpt);
        p.add("Inside Salesperson (Br Override)", inSales_inpt);
        p.add("Terms Code (Br Override)", terms_inpt);
        p.add("Price Class (Br Override)", prcClass_inpt);

        // These fields are registered with the ID-only state, so they follow setIDOnly:
        // setIDOnly(true) below puts them in that state until an ID is displayed.
        addIDOnlyComponent(currentCred_inpt);
        addIDOnlyComponent(creditMan_inpt);
        addIDOnlyComponent(homeBr_inpt);
        addIDOnlyComponent(exclude_inpt);
        addIDOnlyComponent(comPlan_inpt);
        addIDOnlyComponent(outSales_inpt);
        addIDOnlyComponent(inSales_inpt);
        addIDOnlyComponent(terms_inpt);
        addIDOnlyComponent(prcClass_inpt);

        setLayout(new BorderLayout());
        add(p,BorderLayout.NORTH);
        setIDOnly(true);
        setTitle("Copy From Bill-To to Ship-To Template");
                
    }

    /** update the current template */
    private void updateTemplate(){

        // With a blank ID nothing is written and changed stays true, so a later close still
        // prompts to save.
        if("".equals(template_id.getID()))
            return;
        
        updateFieldsData();

        EDynArray rec = fieldsData;
        
        // Writes over any record already stored under this ID.
        Tools.writeRecord("WORK.MISC", "CFBS~" + template_id.getID(), rec);

        changed = false;
        // After the first save the template counts as stored, so later display calls read it from
        // WORK.MISC.
        is_new_template = false;
    }

    /* Process menu items */
    @Override
    public void actionPerformed(ActionEvent e){
        String cmd = e.getActionCommand();
        if(cmd.equals("Exit"))
            closeWindow();
        else if(cmd.equals("New"))
            newItem();
        else if(cmd.equals("Next Item"))
            nextItem();
        else if(cmd.equals("Save")) {
            // Save does nothing when there are no unsaved edits.
            if(changed)
                updateTemplate();
        }
        else if(cmd.equals("Delete"))
            deleteTemplate();
        else if (cmd.equals("Load"))
            loadTemplate();
    }

    // Sets must_load for the caller and closes the window. The close goes through
    // windowCloseAllowed, so unsaved edits are still offered for saving first.
    private void loadTemplate(){
        must_load = true;
        closeWindow();
    }
    
    /**
     * Delete the current WORK.MISC item
     */
    private void deleteTemplate(){
        int op = EclipseOptionPane.showConfirmDialog("actionPerformed", this, "Are you sure you want to delete this Template?", this.getTitle(), EclipseOptionPane.YES_NO_OPTION);
        if(op == EclipseOptionPane.YES_OPTION){
            // The record is deleted only if it can be read. The list entry and the fields are
            // cleared after a Yes answer either way.
            if(Tools.readRecord("WORK.MISC", "CFBS~" + template_id.getID()) != null)
                Tools.deleteRecord("WORK.MISC", "CFBS~" + template_id.getID());
            changed = false;
            removeTemplateIDFromList(template_id.getID());
            is_new_template = false;
            clear();
        }
    }

    // Returning false from trySave, which happens when the save prompt is cancelled, keeps the
    // window open.
    @Override
    public boolean windowCloseAllowed(){
        return trySave(true);
    }

    /**
     * If there are unsaved changes this prompts to save first.  When closing,
     * it also offers to load the saved template.
     */
    public boolean trySave(boolean closing){
        // Stays true unless the user cancels the save prompt. Answering No discards the edits and
        // still allows the action to go on.
        boolean close_ok = true;
        if(changed){

            int op = EclipseOptionPane.showSaveDialog(this,template_id.getID());
            
            boolean upd_ok = false;
            if(op == EclipseOptionPane.YES_OPTION)
                upd_ok = true;
            else if(op == EclipseOptionPane.NO_OPTION)
                upd_ok = false;
            else
                close_ok = false;
            if(upd_ok){ // trying to update and exit
                updateTemplate();
                if(closing){
                    // The load offer comes only when closing and only after a save, so a template
                    // that is loaded has already been written.
                    int loadOption = EclipseOptionPane.showConfirmDialog("load Template", this, 
                            "Do you want to load template " + template_id.getID() + " now?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
                    if(loadOption == EclipseOptionPane.YES_OPTION){
                        must_load = true; 
                    }
                }
            }
        }

        return close_ok;
    }

    /** inputValueChanged method required by {@link InputChangeListener InputChangeListener}. */
    @Override
    public void inputValueChanged(InputChangeEvent e){
        // Selecting another ID redisplays it. For a stored template that also resets changed, so
        // edits to the previous template are not prompted for here.
        if(e.getSource().equals(template_id)){
          display(template_id.getID());
        }else if( e.getSource().equals(currentCred_inpt) || e.getSource().equals(creditMan_inpt) || 
                e.getSource().equals(homeBr_inpt) || e.getSource().equals(exclude_inpt) || 
                e.getSource().equals(comPlan_inpt) || e.getSource().equals(outSales_inpt) || 
                e.getSource().equals(inSales_inpt) || e.getSource().equals(terms_inpt) || 
                e.getSource().equals(prcClass_inpt) ){
          // Any edit to one of the nine option fields marks the template as unsaved.
          changed = true;
        }
    }

    /**
     * Clear all fields in the display.
     */
    private void clear(){

        // Empties the data as well as the display, so a later save cannot reuse values from the
        // previous template.
        fieldsData = new EDynArray();

        template_id.clearValue();
        
        currentCred_inpt.clearValue();
        
        creditMan_inpt.clearValue();
        
        homeBr_inpt.clearValue();
        
        exclude_inpt.clearValue();
        
        comPlan_inpt.clearValue();
        
        outSales_inpt.clearValue();
        
        inSales_inpt.clearValue();
        
        terms_inpt.clearValue();

        prcClass_inpt.clearValue();
        
        template_id.requestFocus();
        // Returns to the state set up in initContent, with only the Template ID field ready for
        // input.
        setIDOnly(true);
        changed = false;
    }

    /**
     * display a blank popup ready for a new id
     */
    private void newItem(){

        // Goes ahead only if the save prompt is not cancelled. Cancelling the ID prompt leaves the
        // screen cleared.
        if(trySave(false)){
            clear();
            String id = getNewTemplateID();
            if(id != null){
                display(id);
            }
        }
    }

    /**
     *  Grabs a new id from the user.
     */
    private String getNewTemplateID(){
        String new_id = null;
        EDynArray user_entered_data;
        EDynArray temp_rec;
        boolean should_keep_trying = true;

        // Repeats until the user cancels, enters a blank ID, or enters an ID with no stored
        // record.
        while(should_keep_trying){

            user_entered_data = EclipseOptionPane.showInputDialog("getNewID1", this, "Enter new template ID", 10);
            if( user_entered_data == null){
                new_id = null;
                should_keep_trying = false;
                break;
            }else if(user_entered_data.toString(1,1,1).equals("")){
                new_id = null;
                should_keep_trying = false;
                break;
            }else{
                // Upper-cases the entry before the lookup, so "abc" is checked as "CFBS~ABC" and
                // saved under ABC.
                new_id = user_entered_data.toString(1,1,1).toUpperCase();
                new_id = Tools.trim(new_id, ' ', 4);
                temp_rec = Tools.readRecord("WORK.MISC","CFBS~"+ new_id);
                // An ID that already exists shows an error and asks again, never opening the
                // existing template.
                if(temp_rec != null){
                    EclipseOptionPane.showErrorMessage("getNewID2" ,this,
                            "Template " + new_id + " already exists. Choose another name");
                }else{
                    should_keep_trying = false;
                    // otherwise we are set
                    addTemplateIDToList(new_id); 
                    // Marks the ID as unsaved and new, so display shows defaults instead of
                    // reading a record, and closing without saving brings up the prompt.
                    changed = true;
                    // indicate this is a new template
                    is_new_template = true;
                }
            }
        }
        return new_id;
    }

    /**
     *  Menu item called to clear the screen for the next item. First check for any
     *  unsaved changes as to not lose the changes being made.
     *
     */
    private void nextItem(){
        // The clear runs only when trySave does not report a cancel.
        if(trySave(false)){ // one last chance to save or cancel this operation
            clear();
        }
    }

    /**
     * adds a new template to our list of all available templates and refreshes
     * the values and display values of the template ID select list.
     */
    private void addTemplateIDToList(String template_id_to_add){
        // A null ID is ignored. Refreshing the data list lets the new ID be picked from the
        // Template ID select list straight away.
        if(template_id_to_add != null){
                // IDs added here keep the case they were entered in, as the initial list keeps
                // the stored IDs.
                template_list.append(1, template_id_to_add);
            if(template_val == null)
                template_val = new DataValidation();
            template_val.setDataList(template_list, template_list);
        }
    }

    // Removes the first entry in attribute 1 that matches the ID and refreshes the select list. An
    // ID not in the list leaves it unchanged.
    private void removeTemplateIDFromList(String template_id_to_remove){
        if(template_id_to_remove != null){
            int pos = Tools.locate(template_id_to_remove, template_list,1,0);
            if(pos > 0){
                template_list.delete(1,pos);
                if(template_val == null)
                    template_val = new DataValidation();
                template_val.setDataList(template_list, template_list);
            }
        }
    }

    // relevant components
    private InputField currentCred_inpt;
    private InputField creditMan_inpt;
    private InputField homeBr_inpt;
    private InputField exclude_inpt;
    private InputField comPlan_inpt;
    private InputField outSales_inpt;
    private InputField inSales_inpt;
    private InputField terms_inpt;
    private InputField prcClass_inpt;

    //flag to indicate unsaved changes
    private boolean changed = false;
    // Set by loadTemplate or by a Yes to the load offer in trySave, and read by the caller through
    // getMustload after the window closes.
    private boolean must_load = false;

    public static final String CANCEL = "CANCEL";
    public static final String OK = "OK";

    //our list of all template ids
    private EDynArray template_list;
    // Field numbers stored in attribute 1 of a record. parseFields searches for these values and
    // updateFieldsData writes the same numbers, so changing one breaks reading of stored records.
    public static final int currentCred_id = 1;
    public static final int creditMan_id = 2;
    public static final int homeBr_id = 3;
    public static final int exclude_id = 4;
    public static final int comPlan_id = 5;
    public static final int outSales_id = 6;
    public static final int inSales_id = 7;
    public static final int terms_id = 8;
    public static final int prcClass_id = 9;

    //flag to indicate if this window has been created to fill an empty new template
    private boolean is_new_template = false;

    //flag for load mode
    private boolean load_mode = false;

     //used to initialize the template ID IRT select from
    private DataValidation template_val = new DataValidation();
    // Holds the record being edited in the layout read by parseFields and written by
    // updateFieldsData. It is replaced on display, on save and on clear.
    private EDynArray fieldsData = new EDynArray();

    /**
     * Gets the fieldsData array (to retrieve new data)
     * @return the fieldsData array
     */
    public EDynArray getFieldsData(){
        // Returns the array held in the field. It is rebuilt from the inputs only by a save, so
        // unsaved edits are not included.
        return fieldsData;
    }
    /**
     * Gets the must_load flag
     * @return the must_load flag
     */
    public boolean getMustload(){
    	return must_load;
    }

    private static final Logger LOGGER = Logger.getLogger(PushBilltoFieldsTemplate.class);

}
