package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.orderentry.OEDynamicFieldsPanel.PanelIds;
import com.obnedor.userdefined.FieldSelectorPanel;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * This is the screen used to design User Defined Fields panels.
 * <p>
 * Extensions: N/A
 *
 */
public class OEPanelDesigner extends ContentPane {  
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new OEPanelDesigner.
     * <p>
     * Extensions: N/A
     */
    public OEPanelDesigner() {
        this(false, "S"); 
    } //-OEPanelDesigner

    /**
     * Constructs a new OEPanelDesigner with the passed mode.
     * <p>
     * Extensions: N/A
     *
     * @param isUserDesign  if the designer is for user level design
     * @param oeMode        the mode of the order entry system
     */
    public OEPanelDesigner( boolean isUserDesign, String oeMode ) {
        this.isUserDesign = isUserDesign;
        this.panelId = "";
        this.oeMode = oeMode;
        setTitle( USER_LVL_TITLE );
        // The user-level title is set first and replaced when the screen designs templates.
        if( !isUserDesign ) setTitle( TEMPLATE_TITLE );
    } //-OEPanelDesigner
    
    /**
     * The handler for all action events.
     * <p>
     * Extensions: <code>checkCloseAllowed</code>, <code>deleteTemplate</code>, <code>loadTemplate</code>
     *
     * @param evt  the Action Event to be processed
     */
    @Override
    public void actionPerformed( ActionEvent evt ) {
        String cmd = evt.getActionCommand();

        //Check which menu option has been selected
        if( cmd.equals("Delete") ) {
               if( deleteTemplate() ) loadTemplate();
        }
        else if( cmd.equals("Next Item") ) {
            if( checkCloseAllowed() ) loadTemplate();
        }
        else if( cmd.equals("Save") ) {
            // Save reuses the close check, so it saves only when something has changed and the
            // user answers yes.
            checkCloseAllowed();
        }
        else if( cmd.equals("Exit") ) {
            closeWindow();
        }
    } //-actionPerformed
    
    /**
     * Checks if screen is changed and if updates should be saved.
     * <p>
     * Extensions: <code>isChanged</code>, <code>showYesNoCancelDialog</code>
     *
     * @return boolean value of the check
     */
    public boolean checkCloseAllowed() {
        if( fieldSelectPane.isChanged() ) {
            int ans = EclipseOptionPane.showYesNoCancelDialog("saveDialog",this,"Do you want to save the changes?");
            // The dialog result is compared with raw codes: 6 saves first and blocks the close if
            // saving fails, 0 cancels the close, and any other answer drops the changes.
            if (ans == EclipseOptionPane.YES_OPTION) {        
                if( !saveData() ) return false;
            } else if (ans == EclipseOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        return true;
    } //-checkCloseAllowed
    
    /**
     * Method for validating entered ID.
     * <p>
     * Extensions: <code>readRecord</code>, <code>showErrorMessage</code>
     *
     * @param id  ID to be validated
     * @return boolean value of the validation   
     */
    private boolean checkNewID(String id) {
        // An empty id fails without a message, and the prompt loop simply asks again.
        if( id.isEmpty() ) return false;
        if( id.equals("NEW") ) {
            EclipseOptionPane.showErrorMessage("newIdNEW",this,"Do not create a new ID called 'NEW'.");
            return false;
        }
        if( id.indexOf(" ") >= 0 || id.indexOf("'") >= 0 
                                    || id.indexOf("[") >= 0 || id.indexOf("]") >= 0 
                                    || id.indexOf("\"") >= 0 || id.indexOf("*") >= 0) {
            EclipseOptionPane.showErrorMessage("newIdError",this,"Invalid character or space in new ID.");
            return false;
        }
        // Templates are keyed as "PRODUCT~0~" + id, the same key deleteTemplate uses.
        EDynArray rec = Tools.readRecord("UD.FIELDS.TEMPLATE","PRODUCT~0~" + id);
        if( rec!=null ) {
            EclipseOptionPane.showErrorMessage("newIdDup",this,"ID " + id + " is already in use!");
            return false;
        }
        // The id must also not match an existing record in INITIALS, so a template id cannot clash
        // with one kept for a user id.
        rec = Tools.readRecord("INITIALS",id);
        if( rec!=null ) {
            EclipseOptionPane.showErrorMessage("newIdDup",this,"ID " + id + " is reserved to user ID!");
            return false;
        }
        
        return true;
    } //-checkNewID
    
    /**
     * Method for deleting a template.
     * <p>
     * Extensions: <code>showConfirmDialog</code>, <code>deleteRecord</code>, <code>showErrorMessage</code>
     *
     * @return boolean value of confirm if successful or there is no existing template   
     */
    public boolean deleteTemplate() {
        // With no template loaded there is nothing to delete, and true lets the caller go on to
        // prompt for the next template.
        if( !templateId.isEmpty() ) {
            int ans = EclipseOptionPane.showConfirmDialog("deleteDialog",this,"Do you want to delete the current template?");
            // Only a result of 3 counts as confirmation; any other answer leaves the template in
            // place and returns false, so nothing is reloaded.
            if( ans!=EclipseOptionPane.OK_OPTION ) return false;

            String result = Tools.deleteRecord("UD.FIELDS.TEMPLATE","PRODUCT~0~" + templateId);
            // An empty string from deleteRecord means success; anything else is shown as the error
            // text.
            if( !result.isEmpty() ) {
                EclipseOptionPane.showErrorMessage("deleteError",this,result);
                return false;
            }
        }
        return true;
    } //-deleteTemplate
    
    /**
     * Refills the tables from the used and unused data and updates the title.
     * <p>
     * Extensions: N/A
     *
     */
    public void display() {
        fieldSelectPane.getUsedTable().clearTable();
        fieldSelectPane.getUnusedTable().clearTable();
        fieldSelectPane.getUsedTable().setData(fieldSelectPane.getUsedData());
        fieldSelectPane.getUnusedTable().setData(fieldSelectPane.getUnusedData());
        fieldSelectPane.updateRowColors();
        // In template mode with no template id the title set in the constructor stays as it is.
        if( isUserDesign ) setTitle( PanelIds.getPanelDisplayStringFromId(panelId)+" "+USER_LVL_TITLE );
        else if( !templateId.isEmpty() ) setTitle( PanelIds.getPanelDisplayStringFromId(panelId)+" "+TEMPLATE_TITLE + " - " + templateId);
    } //-display
    
    /**
     * Handler for when frame is opened.
     * <p>
     * Extensions: <code>promptPanelToDesign</code>, <code>setupFields</code>, <code>display</code>
     *
     * @param evt  the Eclipse Frame Event to be processed
     */
    @Override
    public void frameOpened( EclipseFrameEvent evt ) {
        EDynArray results;
        boolean promptTemplate = false;

        if( !isUserDesign ) promptTemplate = true;
        results = promptPanelToDesign( promptTemplate );
        // Position 1 is the panel id and position 2 the template id; either may be empty if the
        // prompt was cancelled.
        panelId = results.get(1).toString();
        templateId = results.get(2).toString();
        setupFields();
        display();
    } //-frameOpened
    
    /**
     * Handler for getting the external menus.
     * <p>
     * Extensions: N/A
     *
     * @return menu tabs for the frame
     */
    @Override
    public java.awt.Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File",'F');
        menus[0].addItem("Next Item",'N',KeyEvent.VK_PERIOD,this);
        menus[0].addSeparator();
        menus[0].addItem("Save",'S',0,this);
        menus[0].addItem("Delete",'D',KeyEvent.VK_D,this);
        menus[0].addSeparator();
        menus[0].addItem("Exit",'x',0,this);
        return( menus );
    } //-getExternalMenus
    
    /**
     * Returns the panelId for this screen.
     * <p>
     * Extensions: N/A
     *
     * @return  panelId of this object
     */
    public String getPanelId() {
        return panelId;
    } //-getPanelId
    
    /**
     * Returns the validation for displaying user defined templates.
     * <p>
     * Extensions: <code>call</code>, <code>showErrorMessage</code>, <code>field</code>
     *
     * @param panelId      the panel id to display templates for
     * @param parent       the parent frame to display errors on
     * @param allowNew     if a "New" option should be allowed
     * @return             the validation created
     */
    public static DataValidation getTemplateIdValidation( String panelId, ContentPane parent, boolean allowNew ) {
        EDynArray displays = new EDynArray();
        EclipseSubroutine subr = new EclipseSubroutine("GET.UD.FLDS.TEMPLATE.IDS",4);
        
        try {
            subr.setArg(0,panelId); 
            subr.setArg(1,0); 
            subr.call();
            String errMsg = subr.getArg(3);
            if( !errMsg.isEmpty() ) {
                EclipseOptionPane.showErrorMessage("errorGetTemplateIDs",parent,errMsg);
                // Returning null on failure leaves the template field with no validation.
                return null;
            }
            displays.setValue(new EDynArray(subr.getArg(2)));
            int ct=displays.dcount();
            for( int idx=1; idx<=ct; idx++ ) {
                // Each returned entry has the form TYPE~ID; only the second field is kept, so the
                // list shows bare ids.
                displays.set(idx,Tools.field(displays.get(idx),"~",2)); //just store the ID NOT the type.
            }
            // "New" goes in front of the list, and promptPanelToDesign recognises it by comparing
            // against "NEW" after upper-casing.
            if( allowNew ) displays.insert(1,"New");
        } catch( Exception ex ) {
            LOGGER.error("Failed to complete call to subroutine GET.UD.FLDS.TEMPLATE.IDS.",ex);
            return null;
        }
        return( new DataValidation(displays.lower(1)) );
    } //-getTemplateIdValidation
    
    /**
     * Returns all the IDs from the used table as a dynamic array line.
     * <p>
     * Extensions: <code>getUsedData</code>
     *
     * @return  line of used IDs
     */
    private EDynArray getUsedIds() {
        EDynArray usedData = fieldSelectPane.getUsedData();
        EDynArray usedIds = new EDynArray();

        int ct = usedData.dcount();
        for( int idx=1; idx <= ct; idx++ ) {
             // Each used row is id then display text in the first value; only the id is sent on
             // save.
             usedIds.set(idx,usedData.get(idx,1,1)); //just the id
        }
        return( usedIds );
    } //-getUsedIds
    
    /**
     * Build frame components
     * <p>
     * Extensions: N/A
     *
     */
    @Override
    public void initContent() {
        //Creation of a FieldSelectorPanel object
        fieldSelectPane = new FieldSelectorPanel("On Panel","Not Used");
        setLayout(new java.awt.BorderLayout());
        add(fieldSelectPane,java.awt.BorderLayout.CENTER);
    } //-initContent
    
    /**
     * Checks if object contains external menus.
     * <p>
     * Extensions: N/A
     *
     * @return boolean value of if object contains external menus
     */
    @Override
    public boolean hasExternalMenus() {
        // The File menu is offered only in template design mode.
        if( !isUserDesign ) return true;
        return false;
    } //-hasExternalMenus
    
    /**
     * Checks if cut menu options is enabled
     * <p>
     * Extensions: N/A
     *
     * @return boolean value of if cut menu is enabled
     */
    @Override
    protected boolean isCutMenuEnabled() {
        return false;
    } //-isCutMenuEnabled
   
    /**
     * Checks if copy menu options is enabled
     * <p>
     * Extensions: N/A
     *
     * @return boolean value of if copy menu is enabled
     */
    @Override
    protected boolean isCopyMenuEnabled() {
        return false;
    } //-isCopyMenuEnabled
  
    /**
     * Checks if paste menu options is enabled
     * <p>
     * Extensions: N/A
     *
     * @return boolean value of if paste menu is enabled
     */
    @Override
    protected boolean isPasteMenuEnabled() {
        return false;
    } //-isPasteMenuEnabled

    /**
     * Method for loading the passed in template.
     * <p>
     * Extensions: <code>setChanged</code>, <code>promptPanelToDesign</code>, <code>display</code>,
     * <code>setupFields</code>
     *
     */
    private void loadTemplate() {
        // The changed flag is reset before the new prompt; checkCloseAllowed has already been
        // through the save question for the previous template.
        fieldSelectPane.setChanged(false);
        fieldSelectPane.getUsedTable().clearTable();
        fieldSelectPane.getUnusedTable().clearTable();
        setTitle(TEMPLATE_TITLE);
        EDynArray results = promptPanelToDesign(true);
        panelId = results.get(1).toString();
        templateId = results.get(2).toString();
        if( !templateId.isEmpty() ) {
            setupFields();
            display();
        }
    } //-loadTemplate

    /**
     * Prompts the user to select a panel to design and, if applicable, a template ID to modify.
     * <p>
     * Extensions: <code>set</code>, <code>getPanelIdValidation</code>, 
     * <code>getTemplateIdValidation</code>, <code>showInputDialog</code>, <code>closeWindow</code>, <code>setValidation</code>,
     * <code>clearValue</code>, <code>setValue</code>, <code>toString</code>, <code>toUpperCase</code>,
     * <code>checkNewID</code>, <code>isEmpty</code> 
     *
     * @param promptTemplate  if we need the template ID prompted for this panel
     * @return                the EDynArray line of user inputs to edit
     */
    private EDynArray promptPanelToDesign( final boolean promptTemplate ) {
        EDynArray initInfo = new EDynArray();
        EDynArray result;
        
        // Outside mode "S" no prompt is shown and only a panel id is returned; position 2 stays
        // empty, so loadTemplate skips setupFields and display.
        if( !oeMode.equals("S") ) {
            initInfo.set(1,PanelIds.PRODUCT.getId()); //Send out a dummy value.
            return initInfo;
        }
            
        final InputField templateIdField = new InputField("templateId",null,20,true);
        final InputField panelIdField = new InputField("panelId",PanelIds.getPanelIdValidation(),20,false);
        panelIdField.addInputChangeListener(new InputChangeListener() {
            @Override
            public void inputValueChanged(InputChangeEvent evt) {
                String panelId = panelIdField.getID();
                if( promptTemplate ) {
                    // Changing the panel rebuilds the template list for that panel and clears any
                    // old choice, because template ids belong to a single panel.
                    templateIdField.setValidation(getTemplateIdValidation(panelId,OEPanelDesigner.this,true));
                    templateIdField.setValue("");
                }
            }
        });
        ELabel[] labels = new ELabel[1]; 
        InputField[] fields = new InputField[1]; 

        if( promptTemplate ) {
            labels = new ELabel[2];
            fields = new InputField[2];
            labels[0] = new ELabel("panelIdLabel","Information Panel");
            fields[0] = panelIdField;
            labels[1] = new ELabel("templateIdLabel","Template ID");
            fields[1] = templateIdField;
        } else {
            labels = new ELabel[1];
            fields = new InputField[1];
            labels[0] = new ELabel("panelIdLabel","Information Panel");
            fields[0] = panelIdField;
        }

        result = null;
        String panelIdStr = "";
        String templateIdStr = "";
        // Loops until the result line holds something; a blank template choice clears it and shows
        // the prompt again, while cancel closes the window and returns whatever has been gathered.
        while( initInfo.equalsString("") ) { // not already pre-set
            result = EclipseOptionPane.showInputDialog("initInfo",this,labels,fields,"Initial Designer Information");
            // A cancelled or empty dialog closes the screen, and the caller still reads positions
            // 1 and 2 of the returned line, which are then empty.
            if( result==null || result.toString().equals("") ) {
                closeWindow();
                return initInfo;
            }
            panelIdStr = panelIdField.getID();
            if( promptTemplate ) {
                // Template ids are upper-cased before comparing, so "new" typed in any case starts
                // the new-template path.
                templateIdStr = templateIdField.getID().toUpperCase();
                if( templateIdStr.equals("NEW") ) {
                    templateIdStr = "";
                    templateIdField.setValue("");
                    // The validation is removed so a free-form id can be typed instead of being
                    // limited to the existing template list.
                    templateIdField.setValidation(null);
                    while( templateIdStr.isEmpty() ) {
                        result = EclipseOptionPane.showInputDialog("newTemplate",this,"New Template ID",templateIdField,"New Template ID");
                        if( result==null || result.toString().equals("") ) {
                            closeWindow();
                            return initInfo;
                        }
                        templateIdStr = result.toString(1,1,1).toUpperCase();
                        // A rejected id is blanked so the inner loop prompts again; only cancel
                        // leaves it.
                        if( !checkNewID(templateIdStr) ) templateIdStr = "";
                    }
                    // Marks the screen changed so that leaving a brand-new template triggers the
                    // save prompt even when no field was moved.
                    fieldSelectPane.setChanged(true);
                }
                if( templateIdStr.isEmpty() ) {
                    initInfo.clearValue();
                    continue;
                }
                initInfo.set(2,templateIdStr);
            }
            if( !panelIdStr.isEmpty() ) initInfo.set(1,panelIdStr);
        }
        return( initInfo );
    } //-promptPanelToDesign
    
    /**
     * Save method for internal/external save.  Verifies the used IDs, calls the subroutine, and handles errors. 
     * <p>
     * Extensions: <code>getUsedIds</code>, <code>isEmpty</code>, <code>showErrorMessage</code>, <code>lower</code>, 
     * <code>call</code>, <code>getArg</code>, <code>toString</code>, <code>setReturnValue</code>, <code>setChanged</code> 
     *
     * @return boolean value of success of save
     */
    private boolean saveData() {
        String errMsg;
        EDynArray newUsedIds;
        
        newUsedIds = getUsedIds();
        // At least one field must be on the panel before a save is sent.
        if( newUsedIds.toString().isEmpty() ) {
            errMsg = "On Panel side requires at least one field.";
            EclipseOptionPane.showErrorMessage("errorCounterFields",this,errMsg);
            return false;
        }

            EclipseSubroutine subr = new EclipseSubroutine("JAVA.SET.UD.PANEL.DESIGN",4);
        try {
            subr.setArg(0,panelId); 
            // lower(1) drops one delimiter level so the ids go out as a single value list rather
            // than attributes.
            subr.setArg(1,newUsedIds.lower(1).toString()); //strip off outermost <1>
            subr.setArg(2,templateId);
            subr.call();
            errMsg = subr.getArg(3);
            if( !errMsg.isEmpty() ) {
                EclipseOptionPane.showErrorMessage("errorSetDesign",this,errMsg);
                return false;
            }
        } catch( Exception ex ) {
            LOGGER.error("Failed to complete call to subroutine JAVA.SET.UD.PANEL.DESIGN.",ex);
            return false;
        }
        // Tells the caller the design was saved so the panel gets redrawn.
        setReturnValue("REDISPLAY");
        fieldSelectPane.setChanged(false);
        return true;
    } //-saveData
    
    /**
     * Retrieves all the active and inactive user-defined fields for the selected panel (using the JAVA.GET.UD.FIELDS subroutine).
     * <p>
     * Extensions: <code>call</code>, <code>getArg</code>, <code>showErrorMessage</code>, <code>toString</code>, 
     * <code>field</code>, <code>uniInt</code>, <code>dcount</code>, <code>getUnusedData</code>, 
     * <code>locate</code>, <code>set</code>, <code>delete</code>, <code>append</code>, <code>getUsedData</code>,
     * <code>equalsString</code>, <code>warn</code>
     *
     */
    private void setupFields() {
        EDynArray fields = new EDynArray();
        // Both lists are replaced with new arrays so nothing from the last panel or template is
        // carried over, even if the subroutine call below fails.
        fieldSelectPane.setUsedData(new EDynArray());
        fieldSelectPane.setUnusedData(new EDynArray());
        fieldSelectPane.getUnusedData().setValue(fields);
            
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.UD.FIELDS",8);
        try {
            subr.setArg(0,panelId); 
            subr.setArg(1,ALL); 
            subr.setArg(2,"2"); //All Display Types.
            subr.setArg(3,templateId);
            subr.call();
            // The error text comes back in argument 7; the data results are in arguments 4 to 6,
            // matched by position.
            String errMsg = subr.getArg(7);
            if( !errMsg.isEmpty() ) {
                EclipseOptionPane.showErrorMessage("errorGetFields",this,errMsg);
                return;
            }
            
            EDynArray fieldIds = new EDynArray(subr.getArg(4));
            EDynArray fieldNames = new EDynArray(subr.getArg(5));
            EDynArray inUseFlags = new EDynArray(subr.getArg(6));
            
            int size = fieldIds.dcount();
            for( int pos=1; pos<=size; pos++ ) {
                int currentUnusedPos, usedPos;
                String id = fieldIds.get(pos).toString();
                // The id is stored as TYPE~ID; only the leading type decides the inactive marker,
                // with type 2 treated as inactive.
                int type = Tools.uniInt(Tools.field(id,"~",1)); //just the TYPE;
                String display = fieldNames.get(pos).toString();
                usedPos = inUseFlags.get(pos).toInt();
                
                String value = id + "\u00fc" + display;
                if( type == 2 ) value += "*"; //Inactive
                // The unused list is searched for the exact display string, so the inactive '*'
                // marker must be appended before the lookup or a match would be missed.
                currentUnusedPos = fieldSelectPane.getUnusedData().locate(value,1);
                if( usedPos > 0 ) {
                    // The in-use flag doubles as the field's position on the panel, so a field
                    // with flag 3 lands in used slot 3 whatever order the subroutine returned it
                    // in.
                    fieldSelectPane.getUsedData().set(usedPos,value);
                    // A field that is on the panel is removed from the unused list if an earlier
                    // entry already put it there, so no field shows on both sides.
                    if( currentUnusedPos > 0 ) fieldSelectPane.getUnusedData().delete(currentUnusedPos);
                } else {
                    // Appended only when the lookup finds nothing (a negative result), which keeps
                    // duplicate ids from producing repeated unused rows.
                    if( currentUnusedPos < 0 ) fieldSelectPane.getUnusedData().append(value);
                }
            }

            //remove any blank positions in the usedData array
            size = fieldSelectPane.getUsedData().dcount();
            // Walks backwards so that deleting a blank slot does not shift the positions still to
            // be checked; the gaps come from placing fields by their in-use position, which can
            // leave earlier slots unset.
            for( int pos=size; pos>=1; pos-- ) {
                if( fieldSelectPane.getUsedData().get(pos).equalsString("") ) {
                    fieldSelectPane.getUsedData().delete(pos);
                }
            }
        } catch( Exception ex ) {
            LOGGER.warn("Unable to retrieve User Defined Fields",ex);
        }
    } //-setupFields

    /**
     * Checks if this screen can be closed.
     * <p>
     * Extensions:  <code>checkCloseAllowed</code>
     *
     * @return boolean value of the screen can be closed
     */
    @Override
    public boolean windowCloseAllowed() {
        return( checkCloseAllowed() );
    } //-windowCloseAllowed

    // Variable Declarations   
    private String templateId = "";
    private String oeMode;
    private FieldSelectorPanel fieldSelectPane; 
    // Member Variables
    private boolean isUserDesign;
    private String panelId;
    //Constants
    private static final String USER_LVL_TITLE = "Panel User Design";
    private static final String TEMPLATE_TITLE = "Panel Template Design";
    private static final String ALL = "ALL";
    
    private static final Logger LOGGER = Logger.getLogger(OEPanelDesigner.class);
    
} //== class:OEPanelDesigner ====================================================================================================
