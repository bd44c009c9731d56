/*
 * Collects a user ID and a time zone for the outgoing fax widget, both laid out on one row and
 * prefilled from the session user and TimeZoneUtil. getParameters stores the two IDs under "user
 * id" and "time zone", and loadData reads those keys back over the defaults. Closing is never
 * blocked.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.util.TimeZoneUtil;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

public class OutgoingFax extends AbstractWidgetParamPanel {
    
    private static final long serialVersionUID = -7625734937721997385L;
    
    protected InputField userInput;
    protected InputField timeZoneInput;
    
    public OutgoingFax() {
        // The width argument here is -1; the real width comes from setPreferredWidth on the next
        // line.
        userInput = new InputField("userInput", new Validation("S:VERF.USER.ID", "MCU"), -1, true);
        userInput.setPreferredWidth(20);
        userInput.setValue(EclipseSession.getUserID());
        
        timeZoneInput = new InputField("timeZoneInput", new Validation("S:VERF.TIME.ZONE", "MCU"), -1, true);
        timeZoneInput.setValue(TimeZoneUtil.getTimeZone());
        timeZoneInput.setPreferredWidth(15);
        
        setLayout(new GridBagLayout());
        
        GridBagConstraints c = Tools.createConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = 0;
        c.weightx = 0;
        add(new JLabel("User ID"), c);   
        
        // Both inputs carry weight 0.3 and both labels 0, so only the input columns take extra
        // width.
        c.weightx = 0.3;
        add(userInput, c);
        
        c.weightx = 0;
        add(new JLabel("Time Zone"), c);
        
        c.weightx = 0.3;
        add(timeZoneInput, c);       
    }

    
    
    @Override
    public WidgetParameters getParameters() {
        WidgetParameters param = new WidgetParameters();
        param.addParameter("user id", userInput.getID());
        param.addParameter("time zone", timeZoneInput.getID());
        return param;
    }

    @Override
    public boolean windowCloseAllowed(ContentPane contentPane) {
        // No field is required, so empty values are accepted.
        return true;
    }

    @Override
    public void loadData(WidgetParameters param)
    {   
        // Runs after the constructor, so stored values replace the session and time-zone defaults.
        userInput.setValue(param.getNonNullParamValue("user id"));
        timeZoneInput.setValue(param.getNonNullParamValue("time zone"));
    }
}
