/*
 * Resolves call-tracking input to a customer ID. With help, a tracker history dialog supplies the
 * ID. Without help, TrackingLog.findID maps the entered word to an ID. A found ID is fired as the
 * field's data and 0 is returned. Otherwise the word goes to CustomerValidation with help turned
 * off.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.ViewUserHistory;
import com.obnedor.files.TrackingLog;

import java.awt.Component;

public class CustomerCallTrackingValidation extends CustomerValidation
{
    Component parent;
    
    public CustomerCallTrackingValidation(Component parent)
    {
        super();
        this.parent = parent;
    }
    
    public int validate(InputField field, Object word, boolean help, String validation_mode)
    {
        
        EDynArray value = new EDynArray();
        
        if(help)
        {
                ViewUserHistory dialog = new ViewUserHistory(ViewUserHistory.TRACKERS);

                dialog.setSwitchableIDs(new EDynArray("6"));

                String cust_id  = EclipseWindowController.showDialog(field
                        .getContentPane(), dialog, true);

                if (dialog.getSelectionType() == ViewUserHistory.CUSTOMERS)
                {
                    // The user switched the dialog to customers, so the parent validates the pick
                    // by ID using the leading "." that CustomerValidation's help path also uses.
                    return super.validate(field,"."+cust_id,false, validation_mode);
                }
                
                value.setValue(cust_id + '\u00FE' + cust_id);
        }
        else
        {
            String cust_id  = TrackingLog.findID(word);
            
            if(cust_id == null || "".equals(cust_id))
            {
                // A null value sends the original word to the parent validation below.
                value = null;
            }
            else
            {
                value.setValue(cust_id + '\u00FE' + cust_id);
            }
        }
        
        if(value != null)
        {
            fireAllData(field, value);
        }
        else
        {
            return super.validate(field,word,false, validation_mode);
        }
        
        return 0;
    }
    
}
