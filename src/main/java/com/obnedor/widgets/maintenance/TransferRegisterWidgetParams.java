/*
 * Edits the parameters of a transfer register widget: start and end dates, from and to branches,
 * and a transfer status chosen from four coded values. The status codes and their display texts
 * are kept in two parallel arrays, statusIDS and statusDisps. The status input validates against
 * both, and loadData uses them to turn a saved code back into its text. A red label shows the
 * maximum range in days, read from the WIDGET.TRQ.DATES control record, and closing is always
 * allowed.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;

public class TransferRegisterWidgetParams
    extends AbstractWidgetParamPanel
{
    private BranchInputField fromInput;
    private BranchInputField toInput;
    private DateInput        startDateInput;
    private DateInput        endDateInput;
    private InputField       statusInput;
    /**
     * statusIDS holds the codes 1 to 4 in the same positions as the texts in statusDisps; the two
     * must stay aligned for the lookup in loadData to show the right text.
     */
    private EDynArray        statusIDS;
    private EDynArray        statusDisps = new EDynArray();

    public TransferRegisterWidgetParams()
    {
        // set(1, n, text) puts each text at value n of attribute 1, matching code n in statusIDS.
        statusDisps.set(1, 1, "Shipped and Received");
        statusDisps.set(1, 2, "Shipped/Not Received");
        statusDisps.set(1, 3, "Disputed");
        statusDisps.set(1, 4, "Received/Not Shipped");

        statusIDS = new EDynArray("1\u00fd2\u00fd3\u00fd4");

        startDateInput = new DateInput("startDateInput", true);
        startDateInput.setPreferredWidth(10);
        endDateInput = new DateInput("endDateInput", true);
        endDateInput.setPreferredWidth(10);

        // The verifier is given both date inputs, and no reference to it is kept.
        new StartEndDateVerifier(startDateInput, endDateInput, null);

        startDateInput.addInputChangeListener(new InputChangeListener() {

            @Override
            public void inputValueChanged(InputChangeEvent e)
            {
                // Choosing a start date copies it into an empty end date; an end date that is
                // already entered is left alone.
                if (endDateInput.getID().equals(""))
                {
                    endDateInput.setID(e.getNewID());
                }
            }

        });

        fromInput = new BranchInputField("fromInput", 15, true);
        toInput = new BranchInputField("toInput", 15, true);
        statusInput = new InputField("statusInput", new DataValidation(statusIDS, statusDisps), -1, true);
        // Disputed, code 3, is the default status.
        statusInput.setValue("3", "Disputed");

        //Maximum number of days in past and future that data is retrieved for
        EDynArray widgetTRQSettings = Tools.readControlRecord("WIDGET.TRQ.DATES");

        ELabel maxDays = new ELabel("maxDates");
        maxDays.setForeground(Color.red);
        //Defaults to 365 when the control record has no value
        maxDays.setText("Max Days In Future/Past to retrieve data is: "
                + (widgetTRQSettings.get(1).toString().isEmpty() ? "365" : widgetTRQSettings.get(1).toString()));

        ELabel startDateLabel = new ELabel("startDate", "Start Date");
        ELabel endDateLabel = new ELabel("endDate", "End Date");
        ELabel fromBranchLabel = new ELabel("fromBranch", "From Branch");
        ELabel toBranchLabel = new ELabel("toBranch", "To Branch");
        ELabel statusLabel = new ELabel("status", "Status");

        InputPanel ip = new InputPanel();

        ip.add(startDateLabel, startDateInput);
        ip.add(endDateLabel, endDateInput);
        ip.add(fromBranchLabel, fromInput);
        ip.add(toBranchLabel, toInput);
        ip.add(statusLabel, statusInput);

        ip.setBorder(BorderFactory.createTitledBorder(""));

        setLayout(new BorderLayout());

        add(maxDays, BorderLayout.NORTH);
        add(ip);

    }

    @Override
    public WidgetParameters getParameters()
    {
        WidgetParameters param = new WidgetParameters();

        param.addParameter("start date", startDateInput.getID());
        param.addParameter("end date", endDateInput.getID());
        param.addParameter("to", toInput.getID().replace('\u00fd', ','));
        param.addParameter("to display", toInput.getDisplayString());
        param.addParameter("from", fromInput.getID().replace('\u00fd', ','));
        param.addParameter("from display", fromInput.getDisplayString());
        param.addParameter("status", statusInput.getID());

        return param;
    }

    @Override
    public boolean windowCloseAllowed(ContentPane contentPane)
    {
        // None of the inputs is required, so this always returns true.
        return true;
    }

    @Override
    public void loadData(WidgetParameters param)
    {

        toInput.setSelectedBranches(new EDynArray(param.getNonNullParamValue("to").replace(',', '\u00fd')));

        toInput.setDisplayString(param.getNonNullParamValue("to display").toString());
        fromInput.setSelectedBranches(new EDynArray(param.getNonNullParamValue("from").replace(',', '\u00fd')));

        fromInput.setDisplayString(param.getNonNullParamValue("from display").toString());

        String selectedStartDate = param.getNonNullParamValue("start date");

        startDateInput.setID(selectedStartDate, DateInput.VariableDating.ALLOW);

        String selectedEndDate = param.getNonNullParamValue("end date");

        endDateInput.setID(selectedEndDate, DateInput.VariableDating.ALLOW);

        String selectedStatus = param.getNonNullParamValue("status");

        // Tools.locate gives the position of the saved code in statusIDS. For example, code 2 is
        // at position 2, so the display text becomes Shipped/Not Received.
        int statusPos = Tools.locate(selectedStatus, statusIDS, 1, 0);
        statusInput.setID(selectedStatus);
        statusInput.setDisplayString(statusDisps.get(1, statusPos).toString());
    }

}
