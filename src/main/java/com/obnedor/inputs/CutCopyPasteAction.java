/*
 * Wraps a cut, copy or paste action and runs it on the Swing UI thread through
 * EclipseThreadHelper. The wrapped action is picked by name at construction or replaced through
 * setAction(Action). Each invocation rebuilds the event with the focused component as its source.
 */
package com.obnedor.inputs;

import com.obnedor.dnd.ETransferHandler;
import com.obnedor.table.EclipseTable;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.TransferHandler;
import javax.swing.plaf.UIResource;
import javax.swing.text.JTextComponent;

/**
 * Cut, copy or paste action that forwards to the TransferHandler action,
 * targeting the permanent focus owner instead of the event source.
 * Pasting into a non-editable or disabled text component is ignored.
 */
public class CutCopyPasteAction extends UIAction implements UIResource
{
    private Action cutCopyOrPasteAction ;
    public CutCopyPasteAction(String name)
    {
        super(name);
        setAction(name);
    }
    
    
    /**
     * A name other than "copy", "cut" or "paste" leaves the current action unchanged. From the
     * constructor that means null, and actionPerformed then does nothing.
     */
    public void setAction(String name) 
    {
        if (name.equals ("copy")) 
        {
            cutCopyOrPasteAction = TransferHandler.getCopyAction();
        } 
        else if (name.equals ("cut")) 
        {
            cutCopyOrPasteAction = TransferHandler.getCutAction();
        } 
        else if (name.equals ("paste")) 
        {
            cutCopyOrPasteAction = TransferHandler.getPasteAction();
        } 
    }
    
    public void setAction(Action newAction) 
    {
        this.cutCopyOrPasteAction = newAction;
    }    
    
    public Action getAction() 
    {
        return cutCopyOrPasteAction ;
    }    

    public void actionPerformed(final ActionEvent evt)
    {      
        EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker()
        {
            protected Void run()
            {
                if (cutCopyOrPasteAction == null)
                {
                    return null;
                }
                // The permanent focus owner stays on the component the user was working in while
                // focus is temporarily elsewhere, such as a popup menu. The event source is used
                // only when no permanent owner exists.
                Object target = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();                

                if (target== null)
                {
                    target  = evt.getSource();
                }    
                // TransferHandler's paste action carries the name "paste", so this check skips
                // pasting into text that cannot be changed.
                if (cutCopyOrPasteAction.getValue("Name").equals("paste") && target instanceof JTextComponent 
                        && (! ((JTextComponent)target).isEditable()|| ! ((JTextComponent)target).isEnabled()))
                {
                    return null;
                }            
                if (target instanceof EclipseTable)
                {
                    // Set before the transfer runs, so the shared handler sees it during this
                    // action.
                    ETransferHandler.getInstance().setSpecialAction(0);
                }
                // TransferHandler's actions work on the event's source component, hence the new
                // event. Its ID, command, time and modifiers are copied from the original.
                cutCopyOrPasteAction.actionPerformed(new ActionEvent(target, evt.getID(), evt.getActionCommand(), evt.getWhen(), evt.getModifiers()));                
                return null;
            }
        });
        
    }

}
