package com.obnedor;

import com.obnedor.files.FieldKey;
import com.obnedor.files.OrderTools;
import com.obnedor.files.ReminderMessage;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.table.MenuTableDialog;

/**
 * This class maintains a collection of tools that are used to build a set of sequential actions 
 * and to display them to the user and collect the responses. The responses are in the form of  
 * predefined data structures so that they can be processed by other methods.
 */  
public class ActionManager {

    /**
     * This constructor is declared protected so that it can be called by subclasses. This class 
     * only contains static methods.
     */
    protected ActionManager() {
        // no-op
    }

    /* -------------------------- SECTION 1 --------------------------- */
    /* ------------------------ BUILDING THE LIST --------------------- */
    
    /**
     * This method adds an action with the given information into the dynamic array of actions 
     * provided. This is the complete file structure used to describe the details about a single 
     * action.
     *
     * @param actions a <code>EDynArray</code> object containing the dynamic array of actions to 
     * use.
     * @param type a <code>Object</code> containing the type of the action to add.
     * @param act_id a <code>Object</code> containing the ID for the action to add. This value is 
     * used to identify the response and is not shown to the user.
     * @param abort_ok a <code>boolean</code> value indicating if the user may abort the entire 
     * action list when processing this action.
     * @param text a <code>Object</code> containing the descriptive text for this action to be 
     * displayed to the user.
     * @param sound a <code>Object</code> containing the name of the sound to play with the action.
     * @param data a <code>Object</code> containing the dynamic array of data values used to 
     * describe the action.
     * @param placement an <code>int</code> defining where to add this new action into the list. 
     * With 1 defining the start of the list. If not greater than 0, it is added at the end of the 
     * list. 
     * @see #displayActions
     */
    public static void addAction(EDynArray actions, Object type, Object act_id, boolean abort_ok, Object text, Object sound, Object data, int placement) {
        /* The first step creates the main description record for the action.
           The delimiters of the text are lowered by two levels. */
        EDynArray action = new EDynArray();
        // Each header field sits at a fixed value position that displayActions later splits on, so
        // the order of these keys must stay in step with DATA_KEY; everything from value 7 onward
        // is treated as action data.
        action.set(ActionManager.TYPE_KEY,    type);
        action.set(ActionManager.ACT_ID_KEY,  act_id);
        // The abort flag is stored as "1" or empty rather than a boolean, and getAbort reads it
        // back through Tools.uniBoolean.
        action.set(ActionManager.ABORT_KEY,   abort_ok ? "1" : "");
        // The text is lowered two levels so its own delimiters cannot be mistaken for the value
        // marks of the action record; each display method raises it by two again before showing
        // it.
        action.set(ActionManager.TEXT_KEY,    Tools.lower(text, 2));
        action.set(ActionManager.SOUND_KEY,   sound);
        action.set(ActionManager.DATA_KEY,    data);
            
        /* Next, we need to see if we should append the action to the end of the list or insert it
           elsewhere. If the value for where to place it is greater than 0 then place it there. */
        if (placement > 0) actions.insert(placement, action);
            
        /* If the placement value isn't greater than 0 then this can safely be appended to the end 
           of the list. */
        else actions.set(-1, action);
    }
    
    
    /**
     * This method adds an authorization request into the dynamic array of actions provided. This 
     * tool is used to build the data structure rather than manually entering all of the pieces, 
     * and this provides consistency to the construction of this action.
     *
     * @param actions a <code>EDynArray</code> object containing the dynamic array of actions to 
     * use.
     * @param actID a <code>Object</code> containing the ID for the action to add. This value is 
     * used to identify the response and is not shown to the user.
     * @param abortOK a <code>boolean</code> value indicating if the user may abort the entire 
     * action list when processing this action.
     * @param text a <code>Object</code> containing the display text to be shown to the user.
     * @param sound a <code>Object</code> containing the name of the sound to play with this 
     * authorization request.
     * @param key a <code>Object</code> containing the authorization key required.
     * @param level an <code>int</code> value describing the level of authorization required.
     * @param comment a <code>Object</code> containing the comment to be added.
     * @param oid a <code>Object</code> containing the order ID to authorize. If empty, a general 
     * authorization is requested.
     * @param gen an <code>int</code> value defining the order generation to be authorized.
     * @param placement an <code>int</code> defining where to add this new action into the list. 
     * With 1 defining the start of the list. If not greater than 0, it is added at the end of the 
     * list. 
     * @param allDetail a <code>Object</code> describing the detail for the entire order.
     * @param oneDetail a <code>Object</code> describing the detail for a single entry.
     * @see #authorizeAction
     */
    public static void addAuthAction(EDynArray actions, Object actID, boolean abortOK, Object text, Object sound, Object key, int level, Object comment, Object oid, int gen, int placement, Object allDetail, Object oneDetail) {
        // first, get the prompt and comment based on their text, since they are predefined prompts.
        String inText = PromptsManager.getPrompt(text.toString());
        // Both the text and the comment are looked up as predefined prompts, so neither argument
        // may be null; toString is called on each one.
        String inComment = PromptsManager.getPrompt(comment.toString());
            
        /* The data for this action is the key, level, comment, order ID, generation, and details.
           The delimiters of the comment and details are lowered by two levels. */
        EDynArray data = new EDynArray();
        // Key, level and comment go in values 1 to 3. The order ID and generation share value 4 as
        // subvalues 1 and 2, and the two details share value 5 in the same way. authorizeAction
        // reads back these exact positions.
        data.set(1, 1,    key);
        data.set(1, 2,    level);
        data.set(1, 3,    Tools.lower(inComment, 2));
        data.set(1, 4, 1, oid);
        data.set(1, 4, 2, gen);
        data.set(1, 5, 1, Tools.lower(allDetail, 2));
        data.set(1, 5, 2, Tools.lower(oneDetail, 2));
        
        // now add the action into the list
        ActionManager.addAction(actions, ActionManager.AUTHORIZATION, actID, abortOK, inText, sound, data, placement);
    }
    
    
    
    /**
     * This method adds a confirmation request into the dynamic array of actions provided.
     *
     * @param actions a <code>EDynArray</code> object containing the dynamic array of actions to 
     * use.
     * @param actID a <code>Object</code> containing the ID for the action to add. This value is 
     * used to identify the response and is not shown to the user.
     * @param abortOK a <code>boolean</code> value indicating if the user may abort the entire 
     * action list when processing this action.
     * @param text a <code>Object</code> containing the display text to be shown to the user.
     * @param sound a <code>Object</code> containing the name of the sound to play with this 
     * confirmation request.
     * @param placement an <code>int</code> defining where to add this new action into the list. 
     * With 1 defining the start of the list. If not greater than 0, it is added at the end of the 
     * list. 
     * @param solarType the confirmation style; "OK_CANCEL" shows OK/Cancel buttons, anything 
     * else shows Yes/No buttons.
     * @see #confirmAction
     */
    public static void addConfirmAction(EDynArray actions, Object actID, boolean abortOK, Object text, Object sound, int placement, Object solarType) {
        // first, get the prompt based on its text, since it is a predefined prompt.
        String inText = PromptsManager.getPrompt(text.toString());
            
        /* The data for this action is the confirmation style used when displaying the
           confirmation screen. */
        EDynArray data = new EDynArray();
        // The style is stored at value 5 of the data, not value 1, and confirmAction reads it from
        // that same position. Moving it on one side only would silently fall back to Yes/No
        // buttons.
        data.set(1, 5, solarType);
        
        // now add the action into the list
        ActionManager.addAction(actions, ActionManager.CONFIRMATION, actID, abortOK, inText, sound, data, placement);
    }
    
    
    /**
     * This method adds a freeform action to a dynamic array of actions.
     *
     * @param actions a <code>EDynArray</code> object containing the dynamic array of actions to 
     * use.
     * @param actID a <code>Object</code> containing the ID for the action to add. This value is 
     * used to identify the response and is not shown to the user.
     * @param abortOK a <code>boolean</code> value indicating if the user may abort the entire 
     * action list when processing this action.
     * @param text a <code>Object</code> containing the display text to be shown to the user.
     * @param sound a <code>Object</code> containing the name of the sound to play with this 
     * freeform request.
     * @param desc <code>Object</code> description of this freeform action.
     * @param reqd <code>boolean</code> value indicating if the user is required to fill in a text 
     * reponse.
     * @param width <code>int</code> number of characters to display in a freeform text area.
     * @param placement an <code>int</code> defining where to add this new action into the list. 
     * With 1 defining the start of the list. If not greater than 0, it is added at the end of the 
     * list. 
     * @see #textAreaAction
     */
    public static void addFreeformAction(EDynArray actions, Object actID, boolean abortOK, Object text, Object sound, Object desc, boolean reqd, int width, int placement) {
        // first, get the prompt based on its text, since it is a predefined prompt.
        String inText = PromptsManager.getPrompt(text.toString());
            
        /* The data for this action is the description of the freeform response window, followed by 
           whether a response is reqd and how many characters wide to display the text window. */
        EDynArray data = new EDynArray();
        // The reqd flag is stored as a boolean and textAreaAction reads it back with
        // Tools.uniBoolean. A width of zero or less is passed through unchanged.
        data.set(1, 1,    desc);
        data.set(1, 2,    reqd);
        data.set(1, 3,    width);
        
        // now add the action into the list
        ActionManager.addAction(actions, ActionManager.FREEFORM, actID, abortOK, inText, sound, data, placement);
    }

    
    
    /**
     * This method adds a message action in to the dynamic array of actions provided. A message 
     * may either be shown in a dialog or, when it is the last action and neither an error nor a 
     * prompt, as a note on the parent pane.
     *
     * @param actions a <code>EDynArray</code> object containing the dynamic array of actions to 
     * use.
     * @param actID a <code>Object</code> containing the ID for the action to add. This value is 
     * used to identify the response and is not shown to the user.
     * @param abortOK a <code>boolean</code> value indicating if the user may abort the entire 
     * action list when processing this action.
     * @param text a <code>Object</code> containing the display text to be shown to the user.
     * @param sound a <code>Object</code> containing the name of the sound to play with this 
     * message.
     * @param msgType <code>int</code> describing the type of message.
     * @param doCont <code>boolean</code> flag stored with the message; if true the message is 
     * never shown as a note.
     * @param title <code>Object</code> title of the message.
     * @param placement an <code>int</code> defining where to add this message into the list. With 
     * 1 defining the start of the list. If not greater than 0, it is added at the end of the list. 
     * @see #messageAction
     */
    public static void addMessageAction(EDynArray actions, Object actID, boolean abortOK, Object text, Object sound, int msgType, boolean doCont, Object title, int placement) {
        // first, get the prompt and title based on their text, since they are predefined prompts.
        String inText = PromptsManager.getPrompt(text.toString());
        // The title is resolved as a prompt here, so a null title throws. An empty title is
        // replaced by the parent's title only later, in messageAction.
        String inTitle = PromptsManager.getPrompt(title.toString());
        
        /* The data for this action is the message type, the continue flag and the message 
           title. */
        EDynArray data = new EDynArray();
        // Value 3 is left empty on purpose: messageAction reads only values 1, 2 and 4.
        data.set(1, 1,    msgType);
        data.set(1, 2,    doCont);
        data.set(1, 4,    inTitle);
        
        // add the action into the list 
        ActionManager.addAction(actions, ActionManager.MESSAGE, actID, abortOK, inText, sound, data, placement);    
    }
    
    
    
    /**
     * This method adds a prompt action into the dynamic array of actions provided. This method is 
     * used to build the data structures necessary to describe the input and is used to provide 
     * consistent formats for the creation of prompts.
     *
     * @param actions a <code>EDynArray</code> object containing the dynamic array of actions to 
     * use.
     * @param actID a <code>Object</code> containing the ID for the action to add. This value is 
     * used to identify the response and is not shown to the user.
     * @param abortOK a <code>boolean</code> value indicating if the user may abort the entire 
     * action list when processing this action.
     * @param text a <code>Object</code> containing the descriptive text for this action to be 
     * displayed to the user.
     * @param sound a <code>Object</code> containing the name of the sound to play with the action.
     * @param verf <code>Object</code> code used for validation of the prompt.
     * @param conv <code>Object</code> code used for conversion of the prompt.
     * @param length <code>int</code> maximum size of the prompt response.
     * @param dflt <code>Object</code> default value to set in the prompt.
     * @param placement an <code>int</code> defining where to add this new action into the list. 
     * With 1 defining the start of the list. If not greater than 0, it is added at the end of the 
     * list. 
     * @see #promptAction
     */
    public static void addPromptAction(EDynArray actions, Object actID, boolean abortOK, Object text, Object sound, Object verf, Object conv, int length, Object dflt, int placement) {
        // first, get the prompt based on its text, since it is a predefined prompt.
        String inText = PromptsManager.getPrompt(text.toString());
        
        /* The data for this action is the verf and conv codes, and the length and default values.
           The length is raised to 0 if it is negative. */
        EDynArray data = new EDynArray();
        // The verf is lowered two levels so its delimiters survive inside the data record;
        // promptAction raises it by two again. A negative length is clamped to 0, and 0 later
        // means no truncation and no preferred width.
        data.set(1, 1,    Tools.lower(verf, 2));
        data.set(1, 2,    conv);
        data.set(1, 3,    length >= 0 ? length : 0);
        data.set(1, 4,    dflt);
        
        // now add the action into the list
        ActionManager.addAction(actions, ActionManager.PROMPT, actID, abortOK, inText, sound, data, placement);
    }

   
    /**
     * Adds a menu table action. The list argument becomes the action text and supplies the display
     * entries, and no sound is ever attached.
     */
    public static void addTableAction(EDynArray actions, Object actID, Object list, Object ids, Object title, int placement, boolean abortOK) {
        // first, get the list and title based on their text, since they are predefined prompts.
        String inList = PromptsManager.getPrompt(list.toString());
        String inTitle = PromptsManager.getPrompt(title.toString());
        
        /* The data for the menu table action includes the title and related ids.
           The delimiters of the ids are lowered by one level. */
        EDynArray data = new EDynArray();
        // The ids are lowered only one level, unlike other data, and menuTableAction raises them
        // back with Tools.raise.
        data.set(1, 1,    inTitle);
        data.set(1, 2,    Tools.lower(ids, 1));

        // add the action into the list of actions
        ActionManager.addAction(actions, ActionManager.MENU_TABLE, actID, abortOK, inList, "", data, placement);
    }


    /* ------------------------ SECTION 2 ------------------------------ */
    /* ------------------ SINGLE-STEP DISPLAY -------------------------- */

    
    public static boolean displayActions(ContentPane parent, EDynArray actions) {
        // call the method which takes four parameters and return the result
        return ActionManager.displayActions(parent, actions, new EDynArray(), false);
    }

    
    /**
     * Uses the full overload with only_one false, so every action in the list is processed.
     */
    public static boolean displayActions(ContentPane parent, EDynArray actions, EDynArray resps) {
        // call the method which takes four parameters and return the result
        return ActionManager.displayActions(parent, actions, resps, false);
    }


    /**
     * This method is used to display the list of actions provided and collect the responses into 
     * an array that are passed in. This method drives the display of each action at a time with 
     * each action called from this method by the appropriate method.
     *
     * @param parent a <code>ContentPane</code> that's the parent of this pane.
     * @param actions a <code>EDynArray</code> object containing the dynamic array of actions to 
     * use. Processed actions are removed from it.
     * @param resps a <code>EDynArray</code> object containing the responses array.
     * @param only_one a <code>boolean</code> value indicating if only one action is to be 
     * processed at a time, allowing for individual processsing of each action.
     * @return a <code>boolean</code> value indicating if the entire action list should be aborted 
     * or not.
     * @see #addAction
     */
    public static boolean displayActions(ContentPane parent, EDynArray actions, EDynArray resps, boolean only_one) {
        // first, get the number of actions and the ending value for the number to process
        int act_ct = actions.dcount();
        // When only_one is set, just the first action is taken from the list. The rest stay in
        // actions, so a caller can call again to process the next one.
        int end_ct = only_one ? 1 : act_ct;
            
        // The loop stops as soon as any action returns true, and the actions after it remain in
        // the list unprocessed.
        boolean abort = false;
            
            
        /* Process the specific number of actions requested in the array of actions using a for 
           loop, stopping early if an action asks to abort. */
        for (int j = 1; j <= end_ct && !abort; j++) {
            // create the value for the last action to use
            boolean is_last = (j == act_ct);
                
                
            /* Now the system must remove the next action from the list for processing. */
            EDynArray temp = actions.remove(1);
            // The action is always taken from position 1 because each removal shifts the list up.
            // For example, with 3 actions the second pass removes what was originally the second
            // one.
            int count = temp.dcount(1);
            
            // the action header goes up to the data key, the data from there to the end
            EDynArray action = new EDynArray(Tools.field(temp, EDynArray.AT_VM, 1, ActionManager.DATA_KEY.vm_pos - 1));
            // The data is every value from DATA_KEY up to the end. For example, with a 12-value
            // record, values 7 to 12 become data values 1 to 6, which is why data is read from
            // position 1.
            EDynArray data = new EDynArray(Tools.field(temp, EDynArray.AT_VM, ActionManager.DATA_KEY.vm_pos, count));
            // The original record is released because only the split copies are used from here on.
            temp = null;

            
            // the system first finds this item's type for processing
            String type = action.toString(ActionManager.TYPE_KEY);
                
            /* With this known we then need to process the action with the matching method. If the 
               action is not recognized then nothing is done with it. */
            // after processing the action, the appropriate boolean is returned.
            if (type.equals(ActionManager.AUTHORIZATION)) {
                // Each handler appends its own response and returns the abort status. An
                // unrecognised type appends nothing and leaves abort false.
                abort = ActionManager.authorizeAction(parent, action, data, resps, is_last);
            } else if (type.equals(ActionManager.CONFIRMATION)) {
                abort = ActionManager.confirmAction(parent, action, data, resps, is_last);
            } else if (type.equals(ActionManager.PROMPT)) {
                abort = ActionManager.promptAction(parent, action, data, resps, is_last);
            } else if (type.equals(ActionManager.MESSAGE)) {
                abort = ActionManager.messageAction(parent, action, data, resps, is_last);
            } else if (type.equals(ActionManager.MENU_TABLE)) {
                abort = ActionManager.menuTableAction(parent, action, data, resps, is_last);
            } else if (type.equals(ActionManager.UET_ABC)) {
                abort = ActionManager.eventAction(parent, action, data, resps, is_last);
            } else if (type.equals(ActionManager.REMINDER)) {
                abort = ActionManager.reminderAction(parent, action, data, resps, is_last);
            } else if (type.equals(ActionManager.FREEFORM)) {
                abort = ActionManager.textAreaAction(parent, action, data, resps, is_last);
            }
        }
        // Reports whether the last processed action asked to abort.
        return abort;
    }

    

    /* ------------------------ SECTION 3 ----------------------------- */
    /* ----------------------- SINGLE ACTIONS -------------------------- */

    
    /**
     * This method makes an authorization request contained in the arguments provided. This returns 
     * the boolean value indicating if the action should be aborted or not. The returned response 
     * has the following values:
     *     <PRE>
     *     1::1::1           (Authorized flag)
     *           2           (Level)
     *           3           (Authorizer)
     *     </PRE>
     *
     * @param parent a <code>ContentPane</code> that's the parent of this pane.
     * @param action a <code>EDynArray</code> object containing the action being processed.
     * @param data a <code>EDynArray</code> object containing the data portion of the action.
     * @param resps a <code>EDynArray</code> object containing the responses array.
     * @param is_last a <code>boolean</code> value indicating if the action being processed is the 
     * last one of the list or not.
     * @return a <code>boolean</code> value indicating the abort status.
     * @see #appendResponse(EDynArray, EDynArray, Object)
     */
    protected static boolean authorizeAction(ContentPane parent, EDynArray action, EDynArray data, EDynArray resps, boolean is_last) {
        // first, extract the text and data values
        String prompt = Tools.raise(action.get(ActionManager.TEXT_KEY), 2);
        // The data positions match the layout written by addAuthAction.
        String key = data.toString(1, 1);
        int level = Tools.uniInt(data.toString(1, 2));
        String comment =  data.toString(1, 3);
        String oid =  data.toString(1, 4, 1);
        // The detail is raised two levels to undo the lowering done when the action was built.
        EDynArray detail = data.get(1, 5).raise(2);
        
        // the system needs to display the authorizer depending on if the order id is specified
        String auth_user = "";
            
        // An empty order ID requests a general authorization; otherwise the authorization is made
        // against that order.
        if (oid.equals("")) {
            /* If the order id is empty then the authorization is requested through the 
               getAuthorization dialog. */
            auth_user = Authorization.getAuthorization(parent, prompt, key, level, "", detail);
        } else {
            /* If the order id has a value then the authorization is requested through the 
               OrderTools.isUserAuthorized method. */
            auth_user = OrderTools.isUserAuthorized(prompt, key, parent, level, comment, oid, detail);
        }
        
        
        /* The result is built in the data structure described and saved through the 
           appendResponse method. Next we must return the abort status, which in this case is only 
           checked if the authorizer is empty. */
        EDynArray result = new EDynArray();
        // An empty authorizer means authorization was not granted. The flag is then empty, and the
        // level and authorizer are still recorded.
        result.set(1, 1, 1,    auth_user.equals("") ? "" : "1");
        result.set(1, 1, 2,    "" + level);
        result.set(1, 1, 3,    auth_user);
        ActionManager.appendResponse(resps, action, result);
        // A granted authorization never aborts; a refusal aborts only if the action allows it.
        return (auth_user.equals("") ? ActionManager.getAbort(action) : false);
    }
    
    
    /**
     * Shows a confirm dialog and records "1" when the user accepts, or an empty response
     * otherwise.
     */
    public static boolean confirmAction(ContentPane parent, EDynArray action, EDynArray data, EDynArray resps, boolean is_last) {
        // first, pull out the text and confirmation style
        String text = Tools.raise(action.get(ActionManager.TEXT_KEY), 2);
        String title = parent.getTitle();
        // The style is read from data value 5, which is where addConfirmAction stores it.
        String conf_type = data.get(1, 5).toString();
        
        // now the prompt is displayed which gives a return value in the form of a button code
        int option = EclipseOptionPane.YES_NO_OPTION;
        // The option code chooses the button set: 2 for OK/Cancel, 5 for Yes/No.
        if (conf_type.equals("OK_CANCEL")) option = EclipseOptionPane.OK_CANCEL_OPTION;
        else option = EclipseOptionPane.YES_NO_OPTION;
        // The dialog uses the parent pane's title. The final argument 2 is passed through as is.
        int ans = EclipseOptionPane.showConfirmDialog("f1", parent, text,
            title,
            option,
            EclipseOptionPane.QUESTION_MESSAGE);
        
        // then the button that is pushed is found. if accepted then the system returns 1.
        boolean ok;
        // The accepting button code depends on the style: 3 means OK was pressed, and 6 means Yes
        // was pressed.
        if (conf_type.equals("OK_CANCEL"))
            ok = (ans == EclipseOptionPane.OK_OPTION);
        else
            ok = (ans == EclipseOptionPane.YES_OPTION);
                
        /* Then the response data structure based on this information needs to be appended
           and abort needs to be returned. */
        ActionManager.appendResponse(resps, action, ok ? "1" : "");
        // Declining aborts the list only when the action allows aborting.
        return ok ? (false) : (ActionManager.getAbort(action));
    }
        
        
        
    /**
     * This method makes a prompt request contained in the arguments provided as actions. This 
     * returns the boolean value indicating if the action should be aborted or not as well as the 
     * text response. The returned values are as follows.
     *     <PRE>
     *     1::               (response)
     *     </PRE>
     *
     * @param parent a <code>ContentPane</code> that's the parent of this pane.
     * @param action a <code>EDynArray</code> object containing the action being processed.
     * @param data a <code>EDynArray</code> object containing the data portion of the action.
     * @param resps a <code>EDynArray</code> object containing the responses array.
     * @param is_last a <code>boolean</code> value indicating if the action being processed is the 
     * last one of the list or not.
     * @return a <code>boolean</code> value indicating the abort status.
     * @see #appendResponse(EDynArray, EDynArray, Object)
     */
    public static boolean promptAction(ContentPane parent, EDynArray action, EDynArray data, EDynArray resps, boolean is_last) {
        // first, extract the text, verf, and conv values and get the length and current value
        String text = Tools.raise(action.get(ActionManager.TEXT_KEY), 2);
        // attribute marks in the text are shown as spaces
        text = text.replace('\u00fe', ' ');

        // The verf was lowered two levels when stored and is raised back here.
        String verf = Tools.raise(data.toString(1, 1), 2);
        String conv = data.toString(1, 2);
        // A width of 0 means unlimited; addPromptAction never stores a negative width.
        int width = Tools.uniInt(data.toString(1, 3));
        EDynArray value = data.get(1, 4);
            
        // The exact conv "YN" uses a Yes/No button dialog. Other convs that start with "YN" use
        // the input field path instead.
        if (conv.equals("YN")) {
            // For YN, we have two options: Yes and No
       
            // Default to yes if "Y" or "1", else default to no.
            int defaultVal = 1;
            // The default index is 0 for Yes and 1 for No, so a "Y" or "1" default preselects Yes.
            if (value.equals("Y") || value.equals("1"))
                defaultVal = 0;
    
            // Pull out the answer and deal with it
            int opt = EclipseOptionPane.showOptionDialog("ff", parent, text,
                parent.getTitle(),
                EclipseOptionPane.QUESTION_MESSAGE,
                new String[]{"Yes", "No"},
                new char[]{'Y', 'N'}, defaultVal);
            // Yes records "1". No, or closing the dialog, records an empty response and aborts
            // only if the action allows it.
            if (opt == 0) {
                ActionManager.appendResponse(resps, action, new EDynArray("1"));
                return false;
            } else {
                ActionManager.appendResponse(resps, action);
                return getAbort(action);
            }
        }
        else {
            // Build the input field
            InputField field = ActionManager.buildInputField(verf, conv, width, value);
        
            // Display the input dialog
            EDynArray ans = EclipseOptionPane.showInputDialog("f2", parent, text, field);

            // pull out the answer and deal with it if not empty and not cancelled
            if (ans == null || ans.get(1, 1, 1).equals("")) {
                // A cancelled dialog or an empty answer gets the same treatment: an empty
                // response, and an abort decided by the action's flag.
                ActionManager.appendResponse(resps, action);
                return getAbort(action);
            } else {
                // make sure the string fits within the maximum width defined
                String ansID = ans.get(1, 1, 1).toString();
                // The answer is cut to the width only when a width is set. For example, width 5
                // turns "ABCDEFG" into "ABCDE".
                if (ansID.length() > width && width > 0) {
                    ansID = ansID.substring(0, width);
                }
                ActionManager.appendResponse(resps, action, new EDynArray(ansID));
                return false;
            }
        }
    }
    
    
    /**
     * This method makes a message request contained in the arguments provided. This returns the 
     * boolean value indicating if the action should be aborted or not. An empty response is 
     * appended for the action.
     *
     * @param parent a <code>ContentPane</code> that's the parent of this pane.
     * @param action a <code>EDynArray</code> object containing the action being processed.
     * @param data a <code>EDynArray</code> object containing the data portion of the action.
     * @param resps a <code>EDynArray</code> object containing the responses array.
     * @param is_last a <code>boolean</code> value indicating if the action being processed is the 
     * last one of the list or not.
     * @return a <code>boolean</code> value indicating the abort status.
     * @see #appendResponse(EDynArray, EDynArray)
     */
    public static boolean messageAction(ContentPane parent, EDynArray action, EDynArray data, EDynArray resps, boolean is_last) {
        // first, extract the text, title and flags
        String text = Tools.raise(action.get(ActionManager.TEXT_KEY), 2);
        // Message type "1" is treated as an error and anything else as information. The continue
        // flag stored at value 2 is read here as is_prompt.
        String title = data.toString(1, 4);
        boolean is_error = data.toString(1, 1).equals("1");
        boolean is_prompt = Tools.uniBoolean(data.get(1, 2));
        // Only the last action, when it is neither an error nor flagged, is shown as a note on the
        // parent instead of in a dialog.
        boolean is_note = is_last && !is_error && !is_prompt;
            
        // save the message type (0 for error and 1 for information)
        int type = is_error ? EclipseOptionPane.ERROR_MESSAGE : EclipseOptionPane.PLAIN_MESSAGE;
        // if there is no title then use the parent's title
        if (title.equals("")) title = parent.getTitle();
            
        // if this should be displayed as a note, deal with it through the notification pane
        if (is_note) {
            // A note needs no acknowledgement from the user, yet an empty response is still
            // appended below.
            parent.showMessage(text);
        } else {
            // otherwise display it in a dialog
            EclipseOptionPane.showConfirmDialog("f3", parent,
                text,
                title,
                EclipseOptionPane.OK_OPTION,
                type);
        }
        // A message always records an empty response, and the action's abort flag is returned even
        // though the user made no choice.
        ActionManager.appendResponse(resps, action);
        return getAbort(action);
    }
        
        
    
    /**
     * This method makes a menu table request contained in the arguments provided. This returns the 
     * boolean value indicating if the action should be aborted. The returned value is the 
     * internal id of the selected entry.
     *
     * @param parent a <code>ContentPane</code> that's the parent of this pane.
     * @param action a <code>EDynArray</code> object containing the action being processed.
     * @param data a <code>EDynArray</code> object containing the data portion of the action.
     * @param resps a <code>EDynArray</code> object containing the responses array.
     * @param is_last a <code>boolean</code> value indicating if the action being processed is the 
     * last one of the list or not.
     * @return a <code>boolean</code> value indicating the abort status.
     * @see #appendResponse(EDynArray, EDynArray, Object)
     */
    public static boolean menuTableAction(ContentPane parent, EDynArray action, EDynArray data, EDynArray resps, boolean is_last) {
        // first, the title, internal ids and display values are extracted
        String title = data.toString(1, 1);
        // The ids were lowered one level when stored and are raised back here; the display text
        // was lowered two levels.
        EDynArray ids = new EDynArray(Tools.raise(data.toString(1, 2)));
        EDynArray disps = new EDynArray(Tools.raise(action.get(ActionManager.TEXT_KEY), 2));
            
        // if either ids or disps is empty, use the other one
        if (ids.equals("")) ids = disps;
        else if (disps.equals("")) disps = ids;
            
        // the table is created and the selection is requested
        MenuTableDialog table = new MenuTableDialog(parent, title, disps, ids);
        table.setResizeWindowToFitTitle(true);
        table.showDialog();
        // An empty ID means that nothing was chosen or the dialog was cancelled.
        String id = table.getSelectedID();
            
        /* If 'id' is empty then nothing was selected or the cancel button was pressed. 
           Either way there is no response and the abort value of the action tells if the 
           process should be aborted. If 'id' is not empty then it is appended and false is 
           returned. */
        if (id.equals("")) {
            ActionManager.appendResponse(resps, action);
            return getAbort(action);
        } else {
            // The selected id is the response.
            ActionManager.appendResponse(resps, action, id);
            return false;
        }
    }
        
        
    /**
     * This method calls the eventAction method, defining a previousReply set to null.
     *
     * @param parent <code>ContentPane</code> screen to which the eventAction dialog will be attached.
     * @param action <code>EDynArray</code> containing the action to be processed.
     * @param data <code>EDynArray</code> containing the data portions of the action to be processed.
     * @param resps <code>EDynArray</code> containing the responses array.
     * @param is_last <code>boolean</code> indicating if this action is the last in the list.
     * @return <code>boolean</code> indicating the result of the call to OEActionManager.eventAction
     * @see com.obnedor.orderentry.OEActionManager#eventAction
     */
    public static boolean eventAction(ContentPane parent, EDynArray action, EDynArray data, EDynArray resps, boolean is_last) {
        // Passes a null previous reply through to the order-entry handler, which produces the
        // result.
        return OEActionManager.eventAction(parent, null, action, data, resps, is_last);
    }
    
    /**
     * This method processes the reminders associated with the action.
     *
     * @param parent <code>ContentPane</code> screen to which the reminder will be attached.
     * @param action <code>EDynArray</code> containing the action to be processed.
     * @param data <code>EDynArray</code> containing the data portions of the action to be processed.
     * @param resps <code>EDynArray</code> containing the responses array.
     * @param isLast <code>boolean</code> indicating if this action is the last in the list.
     * @return <code>boolean</code> always false.
     */
    public static boolean reminderAction(ContentPane parent, EDynArray action, EDynArray data, EDynArray resps, boolean isLast) {
    
        // build reminder
        String cn = data.toString(1, 1);
        // The positions read here follow the reminder data layout; values 2, 7, 8 and 11 are not
        // used.
        int trigger = Tools.uniInt(data.toString(1, 3));
        
        // Each list was lowered two levels and is raised back before being passed on as a string.
        EDynArray triggers = data.get(1, 4).raise(2);
        
        EDynArray titles = data.get(1, 5).raise(2);
        EDynArray notes = data.get(1, 6).raise(2);
        EDynArray ids = data.get(1, 9).raise(2);
        EDynArray categories = data.get(1, 10).raise(2);
        boolean joinCategAtView = Tools.uniBoolean(data.get(1, 12));
        EDynArray disp_onces = data.get(1, 13).raise(2);    
        
        ReminderMessage reminder = new ReminderMessage(cn, parent, triggers.toString(), titles.toString(), notes.toString(), ids.toString(), categories.toString(), disp_onces.toString());
        // display messages as needed
        reminder.displayReminder(trigger, joinCategAtView);
        // A reminder never aborts the list and never appends a response.
        return false;
    }
        
        
    /**
     * This method makes a text area request contained in the arguments provided. This returns the 
     * boolean value indicating if the action should be aborted. The returned value is the text 
     * entered by the user.
     *
     * @param parent <code>ContentPane</code> that's the parent of this pane.
     * @param action <code>EDynArray</code> object containing the action being processed.
     * @param data <code>EDynArray</code> object containing the data portion of the action.
     * @param resps <code>EDynArray</code> object containing the responses array.
     * @param is_last <code>boolean</code> value indicating if the action being processed is the 
     * last one of the list or not.
     * @return <code>boolean</code> value indicating the abort status.
     * @see #appendResponse(EDynArray, EDynArray, Object)
     */
    public static boolean textAreaAction(ContentPane parent, EDynArray action, EDynArray data, EDynArray resps, boolean is_last)
    {
        // first, the title and settings of the text area are extracted
        String title = data.toString(1, 1);

        // The width stored by addFreeformAction becomes the column count.
        boolean reqd = Tools.uniBoolean(data.toString(1, 2));
        int cols = Tools.uniInt(data.toString(1, 3));
        
        if (title.equals("")){
            // An empty description falls back to a fixed title.
            title = "Reason For Change"; 
        }
        
        // freeform text display will default to 3 rows
        int rows = 3;
        boolean view_only = false;;
        // Cancel is offered only when the action allows aborting, and blank text is allowed only
        // when a response is not required.
        boolean cancel_allowed = getAbort(action);
        boolean blank_allowed = !reqd;
        
        // the dialog is created and the text is requested
        TextAreaDialog dialog = new TextAreaDialog("f6", title, rows, cols, 
                view_only, cancel_allowed, blank_allowed);

        // Any result other than "OK" is treated as a cancel.
        String ans = EclipseWindowController.showDialog(parent, dialog,true);
        boolean cancel = !ans.equals("OK"); 
        
        // The text is lowered one level so that its delimiters stay inside a single response
        // value.
        EDynArray resp_data = new EDynArray(Tools.lower(dialog.getID(), 1));

        /* The entered text is always appended as the response. If cancelled, the abort value 
           of the action tells if the process should be aborted; otherwise false is returned. */
        ActionManager.appendResponse(resps, action, resp_data);
        // The text is recorded even on cancel, and cancelling aborts only if the action allows it.
        return (cancel)? 
                getAbort(action) : false;        
    }


    /* ----------------------- SECTION 4 ------------------------------- */
    /* ------------------------- TOOLS ---------------------------------- */

    
    /**
     * This method builds an empty return value for the action and saves it to the dynamic array 
     * which defines the responses.
     *
     * @param resps a <code>EDynArray</code> object containing the responses array.
     * @param action a <code>EDynArray</code> object containing the action being processed.
     * @see #promptAction
     */        
    protected static void appendResponse(EDynArray resps, EDynArray action) {
        // only called with the action, so add a blank array for the resp data
        ActionManager.appendResponse(resps, action, new EDynArray());
    }
    
    /**
     * This method builds a return value and saves it to the dynamic array which defines the 
     * responses. Attribute 1 holds the action ids and attribute 2 the response data.
     *
     * @param resps a <code>EDynArray</code> object containing the responses array.
     * @param action a <code>EDynArray</code> object containing the action being processed.
     * @param resp_data <code>Object</code> response data to be stored for the action.
     * @see #promptAction        
     */        
    protected static void appendResponse(EDynArray resps, EDynArray action, Object resp_data) {
        // first, find the position of the data in these two dynamic arrays
        int resp_pos = resps.dcount(1) + 1;

        // record the act ID for this action. If blank then use the type instead
        String act_id = action.toString(ActionManager.ACT_ID_KEY);
        // The action type stands in for an empty action ID, so responses to unnamed actions can
        // still be located by type.
        if (act_id.equals(""))
            act_id = action.toString(ActionManager.TYPE_KEY);

        // add the act_id to the array
        resps.set(1, resp_pos, act_id);
            
        // if resp_data isn't null then add this to the responses
        if (resp_data != null)
            resps.set(2, resp_pos, resp_data);
    }
    
    /**
     * This method returns the abort flag for this action. It is in its own method to isolate it.
     *
     * @param action a <code>EDynArray</code> object containing the action being processed.
     * @return a <code>boolean</code> value indicating the abort status.
     */
    protected static boolean getAbort(EDynArray action) {
        // call method to get the abort value out and return it
        return Tools.uniBoolean(action.get(ActionManager.ABORT_KEY));
    }        


    /**
     * Build an input field used for prompt user input. The input field may be general, or it may 
     * be a special product field based on the type of prompt requested.
     *
     * @param verf <code>String</code> containing the validation requested.
     * @param conv <code>String</code> containing the conversion requested.
     * @param width <code>int</code> containing the width desired for the field.
     * @param value <code>EDynArray</code> containing the value of the field.
     * @return <code>InputField</code> constucted for the requested prompt.
     */
    protected static InputField buildInputField(String verf, String conv, int width, EDynArray value) { 
        // Chooses the field type by checking conv first, so a "YN" conv wins over a product verf.
        InputField field;

        // Special casing for YN conversions, otherwise check for verfs.
        if (conv.startsWith("YN")) {
            // Here conv merely starts with "YN", so a trailing "_" that allows nulls still
            // matches.
            field = buildYNInputField(conv, width, value);
        }
        else if (verf.startsWith("S:VERF.PRD.ID")) {
            field = buildProductInputField(width);
        }
        else {
	    // Every other verf and conv pair gets a generic validated field.
	    field = buildGenericInputField(verf, conv, width);
	}

        // Set the preferred width to the width if larger than 10, otherwise to the
        // width+1 if larger than 0.
        if (width > 10)
            field.setPreferredWidth(width);
        else if (width > 0)
            field.setPreferredWidth(width + 1);

        // If value was passed in then set the field to it.
        if (value != null)
            field.setValue(value);

        // Return the new field.
        return field;
    }


    /**
     * Builds a Yes/No input field.
     *
     * @param conv <String> conversion code which define the nulls allowed terminator.
     * @param width <int> width of the input field.
     * @param value <EDynArray> initial value of the field.
     *
     * @return <InputField> created with the YNValidation.
     */
    private static InputField buildYNInputField(String conv, int width, EDynArray value) {
	// Set the required columns to the value if larger than zero.
        int cols = (width > 0) ? width : -1;

        // Set nulls allowed if the conversion ends with "_".
	boolean nulls_allowed = conv.endsWith("_");

	// Create the InputField.
	InputField field = new InputField("", new YNValidation(), cols, nulls_allowed);

	// Make the value mapped data if it isn't.
	if (value.toString().startsWith("Y")) {
	    // A "Y…" or "N…" value is changed in place: the original text moves to value 2 and value 1
	    // becomes "1" or "0". This alters the caller's array.
	    value.set(2, value.get(1));
	    value.set(1, "1");
	}
	else if (value.toString().startsWith("N")) {
	    value.set(2, value.get(1));
	    value.set(1, "0");
	}

	return field;
    }


    /**
     * Builds a Product ID input field.
     *
     * @param width <int> width of the input field.
     *
     * @return <InputField> created with the ProductValidation.
     */
    private static InputField buildProductInputField(int width) {
	// Set the required columns to the value if larger than zero.
        int cols = (width > 0) ? width : -1;

        // Product fields always allow nulls.
        Validation val = new ProductValidation();

        // Build the InputField using the ProductValidation.
        InputField field = new InputField("", val, cols, true);

        return field;
    }


    /**
     * Builds a Generic input field.
     *
     * @param verf <String> verf which defines the validity of the input.
     * @param conv <String> conversion code of the input.
     * @param width <int> width of the input field.
     *
     * @return <InputField> created with the Validation.
     */
    private static InputField buildGenericInputField(String verf, String conv, int width) {
	// Set the required columns to the value if larger than zero.
        int cols = (width > 0) ? width : -1;

	// Build the Validation
	Validation val = new Validation(verf, conv);

    	// Create the InputField.
	InputField field = new InputField("", val, cols, true);

        return field;
    }


    /* ------------------------  VARIABLES  ----------------------------- */

    /** The type of the action is at value 1 of the action. */
    protected static final FieldKey TYPE_KEY = FieldKey.getFieldKey(1, 1);
    
    /** The ID of the action is at value 2 of the action. This is not used for display. */
    protected static final FieldKey ACT_ID_KEY = FieldKey.getFieldKey(1, 2);
    
    /** Whether the entire action list may be aborted when processing this item is at value 3. */
    protected static final FieldKey ABORT_KEY = FieldKey.getFieldKey(1, 3);

    /** The descriptive text to present to the user is at value 4. */
    protected static final FieldKey TEXT_KEY = FieldKey.getFieldKey(1, 4);

    /** The name of the sound to play when presenting the action is at value 5. */
    protected static final FieldKey SOUND_KEY = FieldKey.getFieldKey(1, 5);
    
    /** The no-redisplay flag is at value 6. */
    public static final FieldKey NO_REDISPLAY = FieldKey.getFieldKey(1, 6);

    /** The remaining data associated with an action starts at value 7. */
    public static final FieldKey DATA_KEY = FieldKey.getFieldKey(1, 7);

    /** Type used for authorization. */
    public static final String AUTHORIZATION = "UT.AUTH";

    /** Type used for confirmation. */
    public static final String CONFIRMATION = "CONFIRM"; 

    /** Type used for prompting. */
    public static final String PROMPT = "PROMPT";  
 
    /** Type used for message display. */
    public static final String MESSAGE = "MESSAGE";  

    /** Type used for table selection. */
    public static final String MENU_TABLE = "TABLE";  

    /** Type used for event actions. (OE) */
    public static final String UET_ABC = "UET.ABC"; 

    /** Type used for reminder actions. */
    public static final String REMINDER = "REMINDER";

    /** Type used for freeform text display. */
    public static final String TEXT_AREA = "FREEFORM";

    /** Type used for freeform text display. */
    public static final String FREEFORM = TEXT_AREA; 
    /** Normal message display. */
    public static final int MSG_NORMAL = 0; 

    /** Blinking message display. */
    public static final int MSG_BLINK = 1;

    /** Reverse(dark background, light text) message display. */
    public static final int MSG_REVERSE = 2;   



}



/* ------------------------ DATA HIERARCHY ------------------------
    
    --- ACTION ---
    
    acts::action(n)
          *
          1::type
          2::action id
          3::abort
          4::text for the display
          5::sound
          6::no redisplay flag
          7::data::
          *        
               
    
            
    --- AUTHORIZATION ACTION DATA ---
    
          1::key
          2::level
          3::comment
          4::1::order ID
             2::generation
          5::1::detail for the entire order
             2::detail for a single entry
     
     
     
    --- PROMPT ACTION DATA ---

          1::verf
          2::conv
          3::maximum size
          4::default value
     
     
     
    --- CONFIRMATION ACTION DATA --- 
    
          5::confirmation style (OK_CANCEL, otherwise Yes/No)
    
     
    --- MESSAGE ACTION DATA ---  
                         
          1::message type
          2::continue flag
          4::optional title for the message
         
         
         
    --- MENU TABLE ACTION DATA --- 
    
          1::optional title for the table
          2::internal ids of the entries
         
     

    --- REMINDER ACTION DATA --- 

          1::cn
          3::trigger
          4::trigger events
          5::titles of the reminders
          6::notes of the reminders
          9::ids of the reminders
          10::reminder categories
          12::join categories at view flag
          13::display once flags
    
    

    --- FREEFORM TEXT REQUEST ---
    
          1::description of the text area
          2::response required flag
          3::width of the text area
*/
