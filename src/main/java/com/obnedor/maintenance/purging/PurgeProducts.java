/*
 * Lets the user purge products by choosing either price lines or buy lines and entering line IDs,
 * each validated against the matching file. getParameterList turns the chosen option into a
 * one-word line type and sends it, with the entered IDs, to PURGE.PHR.PRODUCT. runReportAllowed
 * stops the run when a line type is chosen but no IDs are entered.
 */
package com.obnedor.maintenance.purging;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class PurgeProducts extends AbstractReportPane {

    protected SelectionComboInput selectByInput;

    public PurgeProducts() {
        super(NO_SELECTION_TYPE);
    }

    private static final String HELP_ID = "PurgeProducts~";

    @Override
    protected void buildComponents() {
        setPreferredSize(new Dimension(300, 50));
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(createInputPanel(), BorderLayout.NORTH);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    protected JPanel createInputPanel() {
        // The two choices are split on the þ delimiter, and the validations and plural labels
        // below follow the same order, Price Line first, then Buy Line.
        EDynArray selections = new EDynArray("Price Line\u00feBuy Line");
        Validation[] vals = new Validation[] { new Validation("F:PRICE.LINE", "MCU"), new Validation("F:BUY.LINE", "MCU") };
        selectByInput = new SelectionComboInput("filterInput", selections, "Select By", vals, true, new String[] { "Price Lines", "Buy Lines" });
        selectByInput.getInputField().setHelpID(HELP_ID + "selectByInput");
        InputPanel panel = new InputPanel();
        panel.setBorder(BorderFactory.createTitledBorder(""));
        panel.add(selectByInput.getSelectionBox(), selectByInput.getInputField());
        return panel;
    }

    @Override
    protected String getReportTitle() {
        return "Purge Products";
    }

    @Override
    protected String getPhantomRoutine() {
        return "PURGE.PHR.PRODUCT";
    }

    @Override
    public EDynArray getParameterList() {
        EDynArray paramList = new EDynArray();
        String input = selectByInput.getCurrentSelectionValue();
        // The line type is the text before the first space. "Price Line" gives "Price", "Buy Line"
        // gives "Buy", and the unselected "Select By" gives "Select", which is sent as an empty
        // type. Every choice shown contains a space.
        int pos = input.indexOf(' ');
        String lineType = input.substring(0, pos);
        if (lineType.equals("Select")) {
            lineType = "";
        }
        String lineData = selectByInput.getCurrentFieldID();
        paramList.set(1, lineType);
        paramList.set(2, lineData);
        return paramList;
    }

    @Override
    protected boolean runReportAllowed() {
        // Validations for Select by Area
        String lineData = selectByInput.getCurrentFieldID();
        // The check only applies once a line type is picked. With "Price Line" picked and no IDs,
        // it warns the user, puts focus back on the field and blocks the run.
        if (!selectByInput.getCurrentSelectionValue().equals("Select By") && (lineData == null || lineData.isEmpty())) {
            EclipseOptionPane.showErrorMessage(HELP_ID + "selectByValue", this, "Select by " + selectByInput.getCurrentSelectionValue() + " Missing Required Value(s)", "Warning");
            selectByInput.getInputField().requestFocus();
            return false;
        }
        return true;
    }

}
