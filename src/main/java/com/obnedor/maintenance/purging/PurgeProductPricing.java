/*
 * Collects the settings for a product-pricing purge and hands them to the phantom routine
 * PURGE.PHR.PROD.PRICING as a numbered parameter list. The input panel builds four required
 * fields, and runReportAllowed lets the run go ahead only when checkRequiredFields passes.
 * Clearing the keep count or the price sheets field puts its default back, so neither is left
 * blank. An extra File menu item calls CHECK.PROD.PRICING.PURGE and shows the message it returns.
 */
package com.obnedor.maintenance.purging;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class PurgeProductPricing extends AbstractReportPane {
    private static final long serialVersionUID = 1L;
    private static final String KEEP_DEFAULT = "1";
    private static final String PRICE_SHEET_DEFAULT = "*ALL*";
    private InputField priceLines;
    private InputField priceSheets;
    private DateInput purgeDate;
    private NumberInput keepCount;
    private EMenuItem checkPurgeMenu;

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Only the Check Incomplete Purge item is handled here, and any other source is ignored.
        // checkPurgeMenu is set in addAdditionalFileMenuItems, which must run before this
        // comparison can match.
        if (evt.getSource().equals(checkPurgeMenu)) {
            checkPurge();
            return;
        }
    }

    @Override
    protected EMenuItem[] addAdditionalFileMenuItems() {
        checkPurgeMenu = new EMenuItem("Check Incomplete Purge");
        checkPurgeMenu.addActionListener(this);
        return new EMenuItem[] {checkPurgeMenu};
    }

    @Override
    protected void buildComponents() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(createInputPanel(), BorderLayout.NORTH);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);

    }

    private void checkPurge() {
        // The subroutine gets one argument slot, and after the call slot 0 holds the text for the
        // dialog. If the call throws, the error is only logged and no dialog appears.
        EclipseSubroutine subr = new EclipseSubroutine("CHECK.PROD.PRICING.PURGE", 1);
        try {
            subr.call();
            String msg = subr.getArg(0);
            EclipseOptionPane.showMessageDialog("incompleteMessage", this, msg, "Incomplete Purge Report");
        } catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine CHECK.PROD.PRICING.PURGE.", e);
        }

    }

    private JPanel createInputPanel() {
        InputPanel panel = new InputPanel();
        purgeDate = new DateInput("purgeIn");
        keepCount = new NumberInput("countIn");
        keepCount.setNegativesAllowed(false);
        keepCount.addInputChangeListener(this);
        // Price lines are checked against F:PRICE.LINE, while price sheets have no validation and
        // accept any text.
        priceLines = new InputField("priceLinesIn", new Validation("F:PRICE.LINE", "MCU"), 12, true, "Price Line Selection", "");
        priceLines.addInputChangeListener(this);
        priceSheets = new InputField("priceSheetsIn", null, 20, true, "Price Sheets Selection", "");
        priceSheets.addInputChangeListener(this);
        // The keep count starts at 1 and the sheets at *ALL*; inputValueChanged puts the same
        // defaults back when either field is cleared.
        keepCount.setValue(KEEP_DEFAULT);
        priceSheets.setValue(PRICE_SHEET_DEFAULT);
        // All four fields are registered as required, and checkRequiredFields in runReportAllowed
        // uses them to block a run that has an empty field.
        addRequiredField(purgeDate, "Purge Date cannot be empty!");
        addRequiredField(keepCount, "Keep count cannot be empty!");
        addRequiredField(priceLines, "Price Lines cannot be empty!");
        addRequiredField(priceSheets, "Price Sheets cannot be empty!");
        panel.add(new ELabel("purgeDateLb", "Purge Date"), purgeDate);
        panel.add(new ELabel("keepCountLb", "Keep Count"), keepCount);
        panel.add(new ELabel("priceLineLb", "Price Line"), priceLines);
        panel.add(new ELabel("priceSheetsLb", "Price Sheets"), priceSheets);
        return panel;
    }

    @Override
    public EDynArray getParameterList() {
        EDynArray paramList = new EDynArray();
        // The list fills positions 1 to 5 in this order, and position 5 holds the user's
        // authorized branches rather than screen input.
        paramList.set(1, purgeDate.getID());
        paramList.set(2, keepCount.getID());
        paramList.set(3, priceLines.getID());
        paramList.set(4, getPriceSheetIDs());
        paramList.set(5, UserInformation.getField(Initials.AUTH_BRANCHES));
        return paramList;
    }

    @Override
    protected String getPhantomRoutine() {
        return "PURGE.PHR.PROD.PRICING";
    }

    /**
     * If *ALL* appears anywhere in the sheet IDs, only *ALL* is sent. For example, an entry with
     * *ALL* next to other sheet IDs is sent as just *ALL*.
     */
    private String getPriceSheetIDs() {
        String ids = priceSheets.getID();
        if (ids.contains("*ALL*")) {
            return PRICE_SHEET_DEFAULT;
        }
        return ids;
    }

    @Override
    protected String getReportTitle() {
        return "Product Prices Purging";
    }

    @Override
    public boolean hasPrintAbility() {
        return false;
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();
        // Non-blank values are left alone. Only a cleared keep count or price sheets field is
        // reset, while the date and price lines can stay empty until the required-field check
        // catches them.
        if (!evt.getNewID().isBlank()) {
            return;
        }

        if (src.equals(priceSheets)) {
            priceSheets.setValue(PRICE_SHEET_DEFAULT);
        } else if (src.equals(keepCount)) {
            keepCount.setValue(KEEP_DEFAULT);
        }
    }

    @Override
    protected boolean runReportAllowed() {
        return checkRequiredFields();
    }
}
