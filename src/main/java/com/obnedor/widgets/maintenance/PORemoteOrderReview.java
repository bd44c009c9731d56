/*
 * Adapts the remote order review panel to purchase orders by supplying a vendor input and label,
 * its own authorization key and mode P, and adding a po only flag of 1 to the parameters returned
 * by the superclass.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.inputs.InputField;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.widgets.files.WidgetParameters;

public class PORemoteOrderReview extends RemoteOrderReview {
    @Override
    public WidgetParameters getParameters() {
        WidgetParameters param = super.getParameters();
        param.addParameter("po only", "1");
        return param;
    }

    @Override
    protected String getAuthorizationKey()
    {
        return "POE.REMOTE.REVIEW";
    }
    @Override
    protected String getCustomerLabel()
    {
        return "Vendor";
    }
    @Override
    protected InputField getCustomerInput()
    {
        return new InputField( "Vendor Name",
                new VendorValidation(), -1, true );
    }
    @Override
    protected String getMode()
    {
        return "P";
    }
}
