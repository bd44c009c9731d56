/*
 * Edits the additional fields of a ship-via record held in an EDynArray that the caller passes in.
 * initContent builds the inputs and lays them out in titled panels. frameOpened copies values from
 * the array into those inputs and then applies the view-only flag. An OK action writes the inputs
 * back into the same array object through saveData; any other action closes without writing, so
 * the caller sees changes only after OK.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ShipViaMaintAdditional extends ContentPane implements ActionListener
{
    protected InputField start_input;
    protected InputField first_input;
    protected NumberInput interval_input;
    protected EclipseCheckBox manifest_box;
    protected EclipseCheckBox disable_rf_box;
    protected EclipseCheckBox place_orders_box;
    protected NumberInput lead_time_input;
    protected NumberInput perc_upcharge_input;
    protected NumberInput min_upcharge_input;
    protected InputField vehicle_input;
    protected InputField ud_docs_input;
    protected InputField status_input;
    protected InputField woe_input;
    /**
     * Same object the caller passed in, so saveData changes the caller's data in place. Attribute
     * 9 groups the four delivery values (values 1 to 4) and attribute 28 groups the two upcharge
     * values; the other inputs each map to a single attribute.
     */
    protected EDynArray sdata;
    /**
     * Only read in frameOpened, where it is passed to setViewOnly for the components registered at
     * the end of initContent.
     */
    protected boolean view_only;

    /**
     * Only stores references; the input fields stay null until initContent runs, so frameOpened
     * depends on initContent having been called first.
     */
    public ShipViaMaintAdditional(EDynArray ship_via_data, boolean view_only)
    {
        sdata = ship_via_data;
        this.view_only = view_only;
    }

    /**
     * Only the exact command "OK" saves; the Cancel button, or any other command, falls through to
     * closeWindow with the array unchanged.
     */
    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();

        if (cmd.equals("OK"))
        {
            saveData();
        }

        closeWindow();
    }

    /**
     * Writes each input to the same attribute and value position that frameOpened read it from, so
     * the two methods must stay in step when a field is added or moved.
     */
    protected void saveData()
    {
        sdata.set(9, 1, start_input.getID());
        sdata.set(9, 2, first_input.getID());
        sdata.set(9, 3, interval_input.getID());
        sdata.set(9, 4, manifest_box.isSelected());
        sdata.set(16, disable_rf_box.isSelected());
        sdata.set(25, lead_time_input.getID());
        sdata.set(34, place_orders_box.isSelected());
        sdata.set(28, 1, perc_upcharge_input.getID());
        sdata.set(28, 2, min_upcharge_input.getID());
        // These two were raised one level with raise(1) when loaded, so they are passed through
        // Tools.lower before being stored, mirroring the load.
        sdata.set(32, Tools.lower(status_input.getID()));
        sdata.set(23, Tools.lower(ud_docs_input.getID()));
        sdata.set(33, woe_input.getID());
        sdata.set(15, vehicle_input.getID());
    }

    /**
     * Fills every input from sdata; it dereferences the fields built in initContent.
     */
    public void frameOpened(EclipseFrameEvent ev)
    {
        // The time inputs show a converted display string but keep the raw stored value as their
        // ID, so saveData writes back the stored form rather than the displayed text.
        start_input.setDisplayString(
            ToolsDateTime.convertEclipseTime(sdata.get(9, 1)));
        start_input.setID(sdata.toString(9, 1));
        first_input.setDisplayString(
            ToolsDateTime.convertEclipseTime(sdata.get(9, 2)));
        first_input.setID(sdata.toString(9, 2));
        interval_input.setValue(sdata.get(9, 3));
        manifest_box.setSelected(sdata.toBoolean(9, 4));
        disable_rf_box.setSelected(sdata.toBoolean(16));
        // Lead time is loaded with setID instead of setValue; saveData reads it back with getID.
        lead_time_input.setID(sdata.toString(25));
        place_orders_box.setSelected(sdata.toBoolean(34));
        perc_upcharge_input.setValue(sdata.get(28, 1));
        min_upcharge_input.setValue(sdata.get(28, 2));
        // raise(1) is applied to the stored value before it is displayed; saveData lowers it
        // again.
        status_input.setValue(sdata.get(32).raise(1));
        ud_docs_input.setValue(sdata.get(23).raise(1));
        woe_input.setValue(sdata.get(33));
        vehicle_input.setValue(sdata.get(15));

        // Runs after every value is loaded, so the inputs are already filled before view-only is
        // applied.
        setViewOnly(view_only);
    }

    /**
     * Layout result: Additional Data fills the center, Delivery Info sits above Credit Card
     * Information on the east side, and the OK and Cancel buttons run along the bottom.
     */
    public void initContent()
    {
        //
        //  Delivery Info
        //
        start_input = new InputField("", new TimeValidation(), 10, true);
        first_input = new InputField("", new TimeValidation(), 10, true);
        interval_input = new NumberInput("intervalInput");
        manifest_box = new EclipseCheckBox("manifestCheckBox", "");

        start_input.setPreferredWidth(10);

        InputPanel ip3 = new InputPanel();
        ip3.add("Delivery Start Time", start_input);
        ip3.add("First Delivery Time", first_input);
        ip3.add("Delivery Interval", interval_input);
        ip3.add("Auto Manifest Load", manifest_box);
        ip3.setBorder(BorderFactory.createTitledBorder("Delivery Info"));

        //
        //  Credit Card Info
        //
        perc_upcharge_input = new NumberInput("perUpchargeInput", 1, 1, true);
        min_upcharge_input = new NumberInput("minUpchargeInput", 2, 2, true);

        InputPanel ip4 = new InputPanel();
        ip4.add("Percent Upcharge %", perc_upcharge_input);
        ip4.add("Minimum Upcharge", min_upcharge_input);
        ip4.setBorder(BorderFactory.createTitledBorder("Credit Card Information"));
        //
        //  Additional
        //
        vehicle_input = new InputField("", new Validation("EQUIPMENT,1",
                    "MCU"), 10, true);
        ud_docs_input = new InputField("",
                new ControlValidation("C:UD.SHIP.FORMATS,2"), 30, true,
                "SOE User Defined Docs", "");
        status_input = new InputField("",
                new ControlValidation("VALID.INPROCESS.STATUSES"), 20, true,
                "Order In-Process Statuses", "");

        // Input field for the WOE description.
        woe_input = new InputField("", null, 45, true);
        lead_time_input = new NumberInput("leadTimeInput");
        disable_rf_box = new EclipseCheckBox("disableRfCheckBox", "");
        place_orders_box = new EclipseCheckBox("placeOrdersCheckBox", "");

        vehicle_input.setPreferredWidth(10);

        InputPanel ip5 = new InputPanel();
        ip5.add("Associate Equipment ID (Vehicle)", vehicle_input);
        ip5.add("SOE User Defined Documents", ud_docs_input);
        ip5.add("Order Inprocess Statuses", status_input);

        ip5.add("WOE Description", woe_input);
        ip5.add("Lead Time Days", lead_time_input);
        ip5.add("Disable RF", disable_rf_box);
        ip5.add("Place Orders On Review", place_orders_box);

        ip5.setBorder(BorderFactory.createTitledBorder("Additional Data"));

        //
        //  Buttons
        //
        JPanel buttons = new JPanel();
        // Both buttons send their events to this pane's actionPerformed, and their action commands
        // decide whether saveData runs.
        EButton ok = new EButton("", "OK");
        ok.setMnemonic('O');
        ok.addActionListener(this);
        EButton cancel = new EButton("", "Cancel");
        cancel.addActionListener(this);
        cancel.setMnemonic('C');
        buttons.add(ok);
        buttons.add(cancel);

        //
        //  Layout
        //
        JPanel bp = new JPanel(new BorderLayout());
        bp.add(ip3, BorderLayout.CENTER);
        bp.add(ip4, BorderLayout.SOUTH);

        JPanel mp = new JPanel(new BorderLayout());
        mp.add(ip5, BorderLayout.CENTER);
        mp.add(bp, BorderLayout.EAST);

        setLayout(new BorderLayout());
        add(mp, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        setTitle("Ship Via Maint  Additional Data");
        // Only components registered here are affected by setViewOnly in frameOpened, so a new
        // input must also be added to this list or it stays editable in view-only mode.
        addViewOnlyComponent(start_input);
        addViewOnlyComponent(first_input);
        addViewOnlyComponent(interval_input);
        addViewOnlyComponent(manifest_box);
        addViewOnlyComponent(disable_rf_box);
        addViewOnlyComponent(place_orders_box);
        addViewOnlyComponent(lead_time_input);
        addViewOnlyComponent(perc_upcharge_input);
        addViewOnlyComponent(min_upcharge_input);
        addViewOnlyComponent(vehicle_input);
        addViewOnlyComponent(ud_docs_input);
        addViewOnlyComponent(status_input);
        addViewOnlyComponent(woe_input);
    }
}
