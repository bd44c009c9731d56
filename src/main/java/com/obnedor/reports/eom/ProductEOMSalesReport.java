/*
 * Builds and runs the parameter screen for a product end-of-month sales report, in one of two
 * modes chosen by the queue ID given to the constructor. With an empty ID the fields are filled
 * from per-user saved defaults; with an ID the stored arguments of that queued report are read
 * back through the PH.READ.ARGS subroutine. Every input reports changes to inputValueChanged,
 * which keeps dependent fields enabled, locked or cleared and marks queued reports as changed.
 * Before a run, runReportAllowed validates the fields and sets cost_string, and getParameterList
 * then packs the fields into positional attributes for the routines named by getPhantomRoutine.
 * createComponents must run before either load path, since both write straight into the fields.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Acts as its own listener for every input field and for the Save Settings menu item, so all field
 * and menu events come back into this class.
 */
public class ProductEOMSalesReport
		extends AbstractReportPane
        implements InputChangeListener, ActionListener
{
	/**
	 * sqID selects the mode: empty means a new report, otherwise it names the queued report whose
	 * arguments loadReport reads. sched is kept and returned, with a title filled in, by
	 * getSchedule.
	 */
	public ProductEOMSalesReport(String sqID, EDynArray sched)
	{
		super("S");
		systemQueueID = sqID;
		schedule = sched;
	}

	/**
	 * Empty queue ID and empty schedule, so reportFrameOpened takes the saved-defaults path.
	 */
	public ProductEOMSalesReport()
	{
		this("", new EDynArray());
	}

	/**
	 * Saved defaults must be loaded into the default fields before getReportInfo copies them into
	 * the inputs; a queued report skips both and uses its stored arguments.
	 */
	public void reportFrameOpened(EclipseFrameEvent ev)
	{
		if (systemQueueID.isEmpty())
		{
			getUserScreenDefaults();
			getReportInfo();
		}
		else
			loadReport();
	}

	/**
	 * Reads the stored arguments of the queued report and writes them into the screen fields. Each
	 * argument read here has the layout of the getParameterList entry three positions lower; for
	 * example argument 8 and parameter 5 both hold the select code followed by its chosen values,
	 * and argument 17 mirrors parameter 14. Argument 1 carries the queue ID in and argument 0
	 * carries an error text out.
	 */
	protected void loadReport()
	{
	    try
	    {
	        EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
	        sbr.setArg(1, systemQueueID);

	        sbr.call();

	        String err = sbr.getArg(0);
	        // A non-empty argument 0 means the settings could not be read; the fields keep the
	        // values createComponents gave them.
	        if (!err.isEmpty())
	        {
	            EclipseOptionPane.showErrorMessage(
                    "loadReportError", this, "Can not load report settings.");
	            return;
	        }

	        // Load DRPT options
	        report_options.setDRPT(new EDynArray(sbr.getArg(2)));

	        // Branches
	        EDynArray branches = new EDynArray(sbr.getArg(4));
	        // A branch argument starting with $BRLIST$ is a list reference that is resolved for
	        // the stored user through getCurrentBranches; anything else is used directly as the
	        // branch ID, with argument 5 as its display text.
	        if (branches.get(1, 1).toString().startsWith("$BRLIST$"))
	        {
	            String userID = sbr.getArg(3); // UserID
	            String brList = branches.toString(); // $BRLIST$...
	            String brDisp = sbr.getArg(5); // BrDisp

	            // The result holds the branch IDs in attribute 1 and their display text in
	            // attribute 2.
	            branches = getCurrentBranches(brList, brDisp, userID);

	            branch.setID(branches.get(1).toString());
	            branch.setDisplayString(branches.get(2).toString());
	        }
	        else
	        {
	            branch.setID(branches.toString());
	            branch.setDisplayString(sbr.getArg(5)); // BrDisp
	        }

	        // Start Date
            String date = sbr.getArg(6);
            // When the stored text does not convert to a Date the method returns null, and the raw
            // text is put into the field instead so a stored date expression is kept as written.
            Date dt = ToolsDateTime.convertDateEclipseToJava(date);
            if (dt != null)
                start_date.setDate(dt);
            else
                start_date.setValue(date);

            // End Date
            date = sbr.getArg(7);
            dt = ToolsDateTime.convertDateEclipseToJava(date);
            if (dt != null)
                end_date.setDate(dt);
            else
                end_date.setValue(date);

            // Select By
            EDynArray arg = new EDynArray(sbr.getArg(8));
            // Value 1 is the select code and the rest are the chosen entries; deleting value 1
            // leaves only the entries. variable_field is filled after select_by because the
            // select_by branch of inputValueChanged clears variable_field.
            select_by.setValue(arg.get(1, 1));
            arg.delete(1, 1);
            variable_field.setValue(arg);

            // Addl Select By
            arg = new EDynArray(sbr.getArg(9));
            addl_select_by.setValue(arg.get(1, 1));
            arg.delete(1, 1);
            addl_variable_field.setValue(arg);

            // Quantity Type
            String type = sbr.getArg(10);
            // Locate gives the 1-based position of the stored type in qty_ids; the display text is
            // taken from the same position of qty_disp. A type not in the list is set by ID alone.
            int pos = Tools.locate(type, qty_ids, 1, 0);
            if (pos > -1)
                quantity_type.setValue(type, qty_disp.toString(1, pos));
            else
                quantity_type.setValue(type);

            // Sort By
            sort_by.setValue(new EDynArray(sbr.getArg(11)).toString(1, 1));

            // Customer Level
            customer_level.setValue(new EDynArray(sbr.getArg(11)).toString(1, 2));

            // Cost option
            cost_string = new EDynArray(sbr.getArg(12)).toString(1, 1);

            // Show Costs
            String costOpt = new EDynArray(sbr.getArg(12)).toString(1, 2);
            // The stored single letter is expanded back to Yes, Only or No for display.
            show_cost.setValue(costOpt, getYesNoOnlyDisplay(costOpt));

            // Report Option/Page Break
            EDynArray detailBreak = new EDynArray(sbr.getArg(13));
            // Value 1 is Detail or Summary; the page break box is ticked only when value 2 is
            // exactly Yes.
            reportOption.setValue(detailBreak.toString(1, 1));
            boolean pgBr = detailBreak.toString(1, 2)
                                .contentEquals("Yes");
            pageOption.setSelected(pgBr);

            // Status
            status.setValue(getStatusNames(new EDynArray(sbr.getArg(14))));

            // Argument 15 is handed to the inherited selection criteria, the counterpart of
            // getSelectionCriteria in getParameterList.
            super.setSelectionCriteria(new EDynArray(sbr.getArg(15)));

            // Select Branch
            selectBranch.setValue(sbr.getArg(16));

            // Include Data
            String includeData = sbr.getArg(17).toString();
            //...1 = Stock
            //...2 = Transfers
            //...3 = Credits
            //...4 = Directs
            //...5 = Vendor Consignment
            //...6 = Customer Consignment
            //...7 = Vendor-Customer Consignment
            //...8 = Vendor ID
            //...9 = CustomerID
            //...10 = Work Order Material Detail
            EDynArray incItems = new EDynArray(Tools.field(includeData, "~", 1));
            // Values 11 to 13 of the first piece, past the list above, are the DTS option, the DTS
            // customer ID and the suppress-sales flag.
            stockOption.setValue(incItems.toString(1, 1));
            transferOption.setValue(incItems.toString(1, 2));
            creditOption.setValue(incItems.toString(1, 3));
            directOption.setValue(incItems.toString(1, 4));
            vendor_consign.setValue(incItems.toString(1, 5));
            cust_consign.setValue(incItems.toString(1, 6));
            vencust_consign.setValue(incItems.toString(1, 7));

            // A stored vendor ID unlocks the field and shows field 1 of its ENTITY record as the
            // name, or the ID itself when no record is found. An empty ID restores the locked N/A
            // placeholder that setVendorCustomerInputFields also uses.
            String vendorID = incItems.toString(1, 8);
            if (!vendorID.isEmpty())
            {
                EDynArray name = Tools.readRecord("ENTITY", vendorID, 1);
                if (name == null)
                    name = new EDynArray(vendorID);
                vendor_input.setValue(vendorID, name.toString());
                vendor_input.setEditable(true);
            }
            else
            {
                vendor_input.setValue("", "N/A");
                vendor_input.setEditable(false);
            }

            // Same lookup and lock rules as the vendor ID, applied to the consignment customer.
            String custID = incItems.toString(1, 9);
            if (!custID.isEmpty())
            {
                EDynArray name = Tools.readRecord("ENTITY", custID, 1);
                if (name == null)
                    name = new EDynArray(custID);
                customer_input.setValue(custID, name.toString());
                customer_input.setEditable(true);
            }
            else
            {
                customer_input.setValue("", "N/A");
                customer_input.setEditable(false);
            }

            // The DTS customer gets the same name lookup; its editable state is left as it is
            // here.
            dts_option.setValue(incItems.toString(1, 11));
            String dtsCustID = incItems.toString(1, 12);
            if (dtsCustID.isEmpty())
            {
                dts_customer.setValue("", "N/A");
            }
            else
            {
                EDynArray name = Tools.readRecord("ENTITY", dtsCustID, 1);
                if (name == null)
                    name = new EDynArray(dtsCustID);
                dts_customer.setValue(dtsCustID, name.toString());
            }
            work_orderOption.setValue(incItems.toString(1, 10));
            // Value 13 starts with the suppress-sales flag, before the first "~".
            suppress_sales.setValue(incItems.toString(1, 13));

            String serialID = Tools.field(includeData, "~", 2);
            pos = Tools.locate(serialID, serial_ids, 1, 0);
            if (pos > -1)
                serial_number.setValue(serialID, serial_disp.toString(1, pos));
            else
                serial_number.setValue(serialID);

            // The third "~" piece is the show-kits choice.
            kit_input.setValue(Tools.field(includeData, "~", 3));

            // EDI Trading partner
            String tradingID = Tools.field(includeData, "~", 4).toString();
            // A non-empty fourth piece means the report was saved with Generate EDI on, since
            // getParameterList writes the partner only then. The box is ticked and the partner
            // enabled while the audit vendor is disabled, the same exclusive state the generateEDI
            // handler sets.
            if (!tradingID.isEmpty())
            {
                EDynArray name = Tools.readRecord("ENTITY", tradingID, 1);
                if (name == null)
                    name = new EDynArray(tradingID);

                // Only value 1 of field 1 of the record is used as the partner name.
                tradingPartner.setValue(tradingID, name.toString(1, 1));
                tradingPartner.setEnabled(true);
                generateEDI.setSelected(true);
                auditVendor.setEnabled(false);

            }
            else
            {
                tradingPartner.setValue("");
                tradingPartner.setEnabled(false);
                generateEDI.setSelected(false);
                auditVendor.setEnabled(true);

            }

            // The fifth piece holds the respect-print flag, the no-duplicates flag and the audit
            // vendor ID as values 1 to 3, written as 1 or 0 and an ID by getParameterList.
            EDynArray addlOptions = new EDynArray(Tools.field(includeData, "~", 5));
            EDI867RespectPrt.setValue(addlOptions.toString(1, 1));
            EDI867NoDups.setValue(addlOptions.toString(1, 2));

            String auditID = addlOptions.toString(1, 3);
            String auditName = "";
            // The audit vendor name is looked up only while that field is editable and has an ID;
            // otherwise the ID is shown with a blank name.
            if(auditVendor.isEditable() && !auditID.isEmpty())
            {
                EDynArray name = Tools.readRecord("ENTITY", auditID, 1);
                if (name == null)
                    name = new EDynArray(auditID);
                auditName = name.toString(1, 1);

            }
            auditVendor.setValue(auditID, auditName);
	    }
	    catch (Exception e) { LOGGER.error(this, e); }
	}

	/**
	 * Chooses by first letter only: Y gives Yes, O gives Only, and anything else, including an
	 * empty string, gives No. For example "Y" and "Yes" both give Yes.
	 */
	public String getYesNoOnlyDisplay(String option)
	{
	    if (option.startsWith("Y"))
	        return "Yes";
	    else if (option.startsWith("O"))
	        return "Only";
	    else
	        return "No";
	}

	/**
	 * Resolves a stored branch list for a user. The request record carries the user ID in
	 * attribute 3, the list in 10 and its display in 11; the subroutine returns the record in
	 * argument 0 and attributes 10 and 11 of the reply become attributes 1 and 2 of the result.
	 * After an exception the error is logged and whatever was filled so far is returned.
	 */
	public EDynArray getCurrentBranches(String brList, String brDisp, String userID)
	{
	    EDynArray branches = new EDynArray();
        try
        {
            EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST", 1);
            EDynArray args = new EDynArray();
            args.set(3, userID); // UserID
            args.set(10, brList);
            args.set(11, brDisp);
            sbr.setArg(0, args);
            sbr.call();
            args = new EDynArray(sbr.getArg(0));
            branches.set(1, args.get(10));
            branches.set(2, args.get(11));
        }
        catch (Exception e) { LOGGER.error(this, e); }
        return branches;
	}

    /**
     * createComponents must come first because each tab builder places the fields it creates into
     * its panels.
     */
    @Override
    protected void buildComponents()
    {
        createComponents();
        tabbedPane = new EclipseTabbedPane();
        tabbedPane.addTab("General", buildGeneralTab());
        tabbedPane.addTab("Include/Exclude", buildIncludeExcludeTab());
        tabbedPane.addTab("Additional", buildAdditionalTab());
        // Clicking a tab heading does not take keyboard focus away from the input fields.
        tabbedPane.setRequestFocusEnabled(false);

        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Puts the EDI 867 options in a titled box, then places the panel in the NORTH slot of a
     * BorderLayout so it keeps its preferred height.
     */
    private Component buildAdditionalTab()
    {
        InputPanel tab = new InputPanel();
        InputPanel boxPanel = new InputPanel();
        boxPanel.setBorder(BorderFactory.createTitledBorder("EDI 867 Options"));
        boxPanel.add(EDI867RespectPrt);
        boxPanel.add(EDI867NoDups);
        boxPanel.add("867 Audit Vendor", auditVendor);
        tab.add(boxPanel);

        //To fix stretching first row in InputPanel
        JPanel p = new JPanel(new BorderLayout());
        p.add(tab, BorderLayout.NORTH);
        return p;

    }

    /**
     * Only the Save Settings command is handled; it saves the current field values as the user's
     * defaults.
     */
    public void actionPerformed(ActionEvent event)
    {
        if (event.getActionCommand().equals("Save Settings"))
            setUserScreenDefaults();
    }

    /**
     * Lays out the General tab. The Start/End date row and the later rows share one
     * GridBagConstraints object, so each later grid inherits the insets, anchor, fill and row set
     * for the first.
     */
    private Component buildGeneralTab()
    {
        JPanel gridpanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        InputPanel tab = new InputPanel();

        tab.add("Br/Tr/All", branch);

        // Each cell gets 2 pixels below and 5 to the right, and stretches horizontally from the
        // left.
        c.insets = new Insets(0, 0, 2, 5);
        c.anchor = GridBagConstraints.WEST;
        c.fill   = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.weightx = 0.0;
        gridpanel.add(new JLabel("Start"), c);
        // Labels take no extra width while the two date fields take 0.5 each, so any spare width
        // is split evenly between them.
        c.weightx = 0.5;
        c.gridx++;
        gridpanel.add(start_date, c);
        c.weightx = 0.0;
        c.gridx++;
        gridpanel.add(new JLabel("End"), c);
        c.weightx = 0.5;
        c.gridx++;
        gridpanel.add(end_date, c);
        tab.add("Dates", gridpanel);
        tab.addSeparator();

        tab.add("Select By", select_by);
        tab.add(variable_label, variable_field);
        tab.addSeparator();

        tab.add("Additional Selection", addl_select_by);
        tab.add(addl_variable_label, addl_variable_field);
        tab.addSeparator();

        // Sort By and the page break box sit in one row with equal weights of 0.1.
        gridpanel = new JPanel(new GridBagLayout());
        c.gridx = 0;
        c.weightx = 0.1;
        gridpanel.add(sort_by, c);
        c.gridx++;
        gridpanel.add(pageOption, c);
        tab.add("Sort By", gridpanel);

        c.gridx = 0;
        tab.add("Select Branch", selectBranch);
        tab.add("Customer Level", customer_level);
        tab.add("Detail/Summary", reportOption);
        tab.add("Quantity Type", quantity_type);
        tab.add("Status", status);
        tab.add("Serial Numbers", serial_number);
        tab.add("Show Costs", show_cost);
        tab.add("Show Kits as Components", kit_input);

        tab.addSeparator();

        // The Generate EDI and lot summary boxes share a row, above the trading partner it
        // enables.
        gridpanel = new JPanel(new GridBagLayout());
        c.gridx = 0;
        c.weightx = 0.1;
        gridpanel.add(generateEDI, c);
        c.gridx++;
        gridpanel.add(combineLOT, c);
        tab.add(gridpanel);

        c.gridx = 0;
        tab.add("Trading Partner", tradingPartner);

        //To fix stretching first row in InputPanel
        JPanel p = new JPanel(new BorderLayout());
        p.add(tab, BorderLayout.NORTH);
        return p;

    }

    /**
     * Adds a single File menu entry, Save Settings, with mnemonic T and Ctrl+T as accelerator;
     * actionPerformed matches on this same label text.
     */
    protected EMenuItem[] addAdditionalFileMenuItems()
    {
        EMenuItem[] item = new EMenuItem[1];

        item[0] = new EMenuItem("Save Settings", 'T');
        item[0].addActionListener(this);
        item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK, false));
        item[0].setParentPane(this);

        return item;
    }

    /**
     * Groups the include and exclude choices; the consignment ID fields sit under the three
     * consignment options that unlock them, and the DTS customer under its option.
     */
    private Component buildIncludeExcludeTab()
    {
        InputPanel tab = new InputPanel();

        InputPanel boxPanel = new InputPanel();
        boxPanel.setBorder(BorderFactory.createTitledBorder("Includes"));
        boxPanel.add("Stock/Non-Stock", stockOption);
        boxPanel.add("Transfers", transferOption);
        boxPanel.add("Directs", directOption);
        tab.add(boxPanel);
        tab.addSeparator();

        tab.add("Credits", creditOption);
        tab.add("Work Order Material Detail", work_orderOption);
        tab.addSeparator();

        tab.add("Vendor Consign", vendor_consign);
        tab.add("Customer Consign", cust_consign);
        tab.add("Vendor-Customer Consign", vencust_consign);
        tab.add("Consignment Vendor", vendor_input);
        tab.add("Consignment Customer", customer_input);
        tab.addSeparator();

        tab.add("Direct Through Stock", dts_option);
        tab.add("DTS Customer", dts_customer);
        tab.addSeparator();

        tab.add("Suppress Sales if Prc Br = Shp Br (Y/N)? ", suppress_sales);

        //To fix stretching first row in InputPanel
        JPanel p = new JPanel(new BorderLayout());
        p.add(tab, BorderLayout.NORTH);
        return p;

    }

    /**
     * Creates every input with its list of choices and starting value. Each one registers this
     * pane as listener, so any change reaches inputValueChanged.
     */
    protected void createComponents()
    {
        // Branch
        branch = new BranchInputField("branch_inp", 10, 1, false, false);
        branch.setAsInitialIDField(true);
        branch.addInputChangeListener(this);

        // DateInput fields with verification
        start_date = new DateInput("startDate_inp", true);
        start_date.addInputChangeListener(this);
        end_date = new DateInput("endDate_inp", true);
        end_date.addInputChangeListener(this);

        end_date.setPreferredWidth(10);
        start_date.setPreferredWidth(10);

        new StartEndDateVerifier(start_date, end_date, this);

        // Select Field Validation
        sel_codes = new EDynArray("Price Line\u00fdSell Group\u00fdBuy Line\u00fdBuy Group\u00fdProduct\u00fdProduct Select Code\u00fdProduct Lifecycle");

        // Both select fields accept the same seven codes. The order of sel_codes matches
        // validations and file_codes: Product is the fifth code, so it uses validations[4] and
        // file code 5, PNLIST.
        select_by = new InputField("selectBy_inp", new DataValidation(sel_codes), 19, true);
        select_by.addInputChangeListener(this);

        // Addl Selection Field Validation
        addl_select_by = new InputField("addl_inp", new DataValidation(sel_codes), 19, true);
        addl_select_by.addInputChangeListener(this);

        // Validate selection field code
        validations = new Validation[7];
        // Slot n-1 validates the values entered for select code n.
        validations[0] = new Validation("PRICE.LINE", "MCU");
        validations[1] = new Validation("PRICE-GRP,1", "");
        validations[2] = new Validation("BUY.LINE", "");
        validations[3] = new Validation("PRICE-GRP,1", "");
        validations[4] = new ProductValidation();
        validations[5] = new ControlValidation("VALID.PRD.SELECT");
        validations[6] = new Validation("S:VERF.LIFECYCLE", "");

        // Both select fields share one validation array object.
        addl_validations = validations;

        // Possible File Codes
        file_codes = new EDynArray();
        // Positions 2, 4 and 7 are never set, so Sell Group, Buy Group and Product Lifecycle get
        // an empty file code.
        file_codes.set(1, "PLINES");
        file_codes.set(3, "BLINES");
        file_codes.set(5, "PNLIST");
        file_codes.set(6, "SCD");

        variable_label = new ELabel("variable_lbl", "");
        // Starts with the Price Line validation, which matches the first select code.
        variable_field = new InputField("variable_inp", validations[0], 30, true, "Price Line", "");
        variable_field.setMultipleInputMaxLenghtSaveListName(15);
        variable_field.addInputChangeListener(this);

        addl_variable_label = new ELabel("addl_lbl", "");
        addl_variable_field = new InputField("addlVariable_inp", addl_validations[0], 30, true, "Price Line", "");
        addl_variable_field.setMultipleInputMaxLenghtSaveListName(15);
        addl_variable_field.addInputChangeListener(this);

        // IDs and display text both come from the static product location type lists.
        quantity_type = new InputField("qty_val", new DataValidation(qty_ids, qty_disp), 30, true, "Quantity Type Selection", "QUANTITY SELECTION");
        quantity_type.addInputChangeListener(this);

        // Choices are the PROD.STATUS names plus ALL, which is also the starting value.
        status = new InputField("status_inp", new DataValidation(getProductStatus()), 30, true, "Product Status Selection", "STATUS SELECTION");
        status.setValue("ALL");
        status.setMultipleInputMaxLenghtSaveListName(15);
        status.addInputChangeListener(this);

        // Sort By
        EDynArray sortList = new EDynArray();

        sortList.set(1, 1, "Customer");
        sortList.set(1, 2, "Product");
        sortList.set(1, 3, "Writer");
        sortList.set(1, 4, "In Salesperson");
        sortList.set(1, 5, "Out Salesperson");
        sortList.set(1, 6, "Zip Code");
        sortList.set(1, 7, "3 Digit Zip");
        sortList.set(1, 8, "Select Code");
        sortList.set(1, 9, "Product Select Code");
        sortList.set(1, 10, "Buy Line");
        sortList.set(1, 11, "Line (price)");
        sortList.set(1, 12, "State");
        sortList.set(1, 13, "Branch");
        sortList.set(1, 14, "Branch By Price Line");
        sortList.set(1, 15, "Cust PO#");
        sortList.set(1, 16, "Customer By Budget Group");
        sortList.set(1, 17, "Commodity Code");
        sortList.set(1, 18, "Customer By Commodity Code");
        sortList.set(1, 19, "Sales Order Picker");
        sortList.set(1, 20, "Buy Group");
        sortList.set(1, 21, "Sell Group");
        sortList.set(1, 22, "Customer by Sell Group");
        sortList.set(1, 23, "Customer by Product");
        // The same list is passed for both IDs and display text, so the stored sort value is the
        // name itself.
        Validation sort_val = new DataValidation(sortList, sortList);

        sort_by = new InputField("sort_inp", sort_val, 26, true);
        // Customer is the start value; Generate EDI needs a sort beginning with Branch, which only
        // Branch and Branch By Price Line do.
        sort_by.setValue("Customer");
        sort_by.addInputChangeListener(this);

        EDynArray branchOpts = new EDynArray();
        branchOpts.set(1, 1, "Pricing");
        branchOpts.set(1, 2, "Shipping");
        selectBranch = new InputField("selectBranch_inp", new DataValidation(branchOpts), 8, false);
        selectBranch.setValue("Pricing");
        selectBranch.addInputChangeListener(this);

        EDynArray custOpts = new EDynArray();
        custOpts.set(1, 1, "Bill-To");
        custOpts.set(1, 2, "Ship-To");
        custOpts.set(1, 3, "Parent");
        customer_level = new InputField("customerLvl_inp", new DataValidation(custOpts), 10, false);
        customer_level.setValue("Ship-To");
        customer_level.addInputChangeListener(this);

        // Detail or Summary
        EDynArray reportOpts = new EDynArray();
        reportOpts.set(1, 1, "Detail");
        reportOpts.set(1, 2, "Summary");
        reportOption = new InputField("reportOption_inp", new DataValidation(reportOpts), 7, true);
        reportOption.setValue("Detail");
        reportOption.addInputChangeListener(this);

        DataValidation serial_val = new DataValidation(serial_ids, serial_disp);
        serial_number = new InputField("serialNumber_inp", serial_val, 10, false);
        serial_number.addInputChangeListener(this);

        // Yes, No, Only
        EDynArray ynoList = new EDynArray();
        ynoList.set(1, 1, "Yes");
        ynoList.set(1, 2, "No");
        ynoList.set(1, 3, "Only");

        // Stored IDs are Yes, No or Only; getParameterList sends only the first letter.
        show_cost = new InputField("showCost_inp", new DataValidation(ynoList, ynoList), 6, false);
        show_cost.setValue("Yes", "Yes");
        show_cost.addInputChangeListener(this);

        kit_input = new InputField("kit_inp", new DataValidation(ynoList, ynoList), 10, false);
        kit_input.setValue("No", "No");
        kit_input.addInputChangeListener(this);

        pageOption = new EclipseCheckBox("page_chx", "Page Break");
        pageOption.setSelected(false);
        pageOption.addInputChangeListener(this);

        generateEDI = new EclipseCheckBox("generate_chx", "Generate EDI");
        generateEDI.setSelected(false);
        generateEDI.addInputChangeListener(this);

        combineLOT = new EclipseCheckBox("combinate_lot", "Show Lot Item Summary");
        // Starts ticked when the LOT.SUMMARY setting is 1, the value runReportAllowed writes after
        // a successful check.
        combineLOT.setSelected(getScreenSetting("LOT.SUMMARY").equals("1"));
        combineLOT.addInputChangeListener(this);

        // Stays disabled until Generate EDI is ticked.
        tradingPartner = new InputField("partner_inp", new VendorValidation(), 20, true);
        tradingPartner.setEnabled(false);
        tradingPartner.addInputChangeListener(this);

        stockOption = new InputField("stock_inp", new DataValidation(",Include,Exclude"), 7, false);
        stockOption.setValue("Include");
        stockOption.addInputChangeListener(this);

        transferOption = new InputField("transfer_inp", new DataValidation(",Include,Exclude,Only"), 7, false);
        transferOption.setValue("Exclude");
        transferOption.addInputChangeListener(this);

        directOption = new InputField("direct_inp", new DataValidation(",Include,Exclude,Only"), 7, false);
        directOption.setValue("Include");
        directOption.addInputChangeListener(this);

        creditOption = new InputField("credit_inp", new DataValidation(",Include,Exclude,Only"), 7, false);
        creditOption.setValue("Include");
        creditOption.addInputChangeListener(this);

        work_orderOption = new InputField("work_inp", new DataValidation(",Include,Exclude,Only"), 7, false);
        work_orderOption.setValue("Exclude");
        work_orderOption.addInputChangeListener(this);

        // The four consignment and DTS options share these IDs; only the text changes. An ID
        // starting with O, that is One, unlocks the matching ID field.
        EDynArray idList = new EDynArray();
        idList.set(1, 1, "Include");
        idList.set(1, 2, "Exclude");
        idList.set(1, 3, "One");
        EDynArray displayList = new EDynArray();
        displayList.set(1, 1, "Include - All Vendor Consignments");
        displayList.set(1, 2, "Exclude - All Vendor Consignments");
        displayList.set(1, 3, "One     - Specify Vendor for Consignments");
        vendor_consign = new InputField("vendor_inp", new DataValidation(idList, displayList), 7, true);
        vendor_consign.setValue("Include");
        vendor_consign.addInputChangeListener(this);
        displayList.set(1, 1, "Include - All Customer Consignments");
        displayList.set(1, 2, "Exclude - All Customer Consignments");
        displayList.set(1, 3, "One     - Specify Customer for Consignments");
        cust_consign = new InputField("consign_inp", new DataValidation(idList, displayList), 7, true);
        cust_consign.setValue("Include");
        cust_consign.addInputChangeListener(this);
        displayList.set(1, 1, "Include - All Vendor-Cust Consignments");
        displayList.set(1, 2, "Exclude - All Vendor-Cust Consignments");
        displayList.set(1, 3, "One     - Specify Vendor and Customer for Consignments");
        vencust_consign = new InputField("vencust_inp", new DataValidation(idList, displayList), 7, true);
        vencust_consign.setValue("Include");
        vencust_consign.addInputChangeListener(this);

        // Stays locked with an N/A placeholder until a One option unlocks it; nulls are allowed so
        // the locked blank ID passes validation.
        vendor_input = new InputField("vndr_inp", new Validation("S:VERF.VEN.ID", ""), -1, false);
        vendor_input.setEditable(false);
        vendor_input.setValue("", "N/A");
        vendor_input.setNullsAllowed(true);
        vendor_input.addInputChangeListener(this);

        customer_input = new InputField("customer_inp", new Validation("S:VERF.CUS.ID", ""), -1, false);
        customer_input.setEditable(false);
        customer_input.setValue("", "N/A");
        customer_input.setNullsAllowed(true);
        customer_input.addInputChangeListener(this);

        displayList.set(1, 1, "Include - All Direct Through Stocks");
        displayList.set(1, 2, "Exclude - All Direct Through Stocks");
        displayList.set(1, 3, "One     - Specify Customer for Direct Through Stock");
        dts_option = new InputField("dts_inp", new DataValidation(idList, displayList), 7, true);
        dts_option.setValue("Exclude");
        dts_option.addInputChangeListener(this);

        dts_customer = new InputField("dtsCustomer_inp", new Validation("S:VERF.CUS.ID", ""), -1, false);
        dts_customer.setEditable(false);
        dts_customer.setValue("", "N/A");
        dts_customer.setNullsAllowed(true);
        dts_customer.addInputChangeListener(this);


        // Nulls are not allowed, so the suppress flag must always hold a Y or N answer.
        suppress_sales = new InputField("suppress_sales", new YNValidation(), 1, false);
        suppress_sales.setValue("suppress", "No");
        suppress_sales.setNullsAllowed(false);
        suppress_sales.addInputChangeListener(this);

        // Both EDI 867 boxes are sent as 1 or 0 in the fifth "~" piece of the include data.
        EDI867RespectPrt = new EclipseCheckBox("edi867_chx", "867 Respect Print Flag = N (Y/N)");
        EDI867RespectPrt.setSelected(false);
        EDI867RespectPrt.addInputChangeListener(this);

        EDI867NoDups = new EclipseCheckBox("edi867No_chx", "867 Do Not Send Duplicates (Y/N)");
        EDI867NoDups.setSelected(false);
        EDI867NoDups.addInputChangeListener(this);

        // Enabled by default and disabled whenever Generate EDI is on, so only one of audit vendor
        // and trading partner is in use.
        auditVendor = new InputField("auditvendor", new VendorValidation(), 20, true);
        auditVendor.setEnabled(true);
        auditVendor.addInputChangeListener(this);
    }

    /**
     * Routes each change by its source field. Only queued reports are marked changed, which makes
     * windowCloseAllowed ask before closing; getParameterList clears the mark.
     */
    public void inputValueChanged(InputChangeEvent e)
    {
        if (!systemQueueID.isEmpty())
            changed = true;

        String new_id = e.getNewID();
        if (e.getSource().equals(select_by))
        {
            variable_field.setValue("", "");
            variable_label.setText(new_id);
            variable_field.setMultipleDialogTitle(new_id);

            // Find the validation for enter select code
            int valiPos = Tools.locate(new_id, sel_codes, 1, 0);
            // Locate is 1-based: Buy Line is found at 3, so the field takes validations[2] and
            // file code 3, BLINES. An unknown code leaves the cleared field with its previous
            // validation.
            if (valiPos > 0)
            {
                variable_field.setValidation(validations[valiPos - 1]);

                Validation[] addlValidations = new Validation[6];
                for (int x = 0; x < addlValidations.length; x++)
                    if (x != (valiPos - 1))
                        addlValidations[x] = validations[x];

                variable_field.setMultipleInputFileCode(file_codes.toString(valiPos));

                // Choosing Product Lifecycle forces the report to Detail.
                if (new_id.equals("Product Lifecycle"))
                {
                    reportOption.setValue("Detail");
                }
            }
        }
        else if (e.getSource().equals(addl_select_by))
        {
            addl_variable_field.setValue("", "");
            addl_variable_label.setText(new_id);
            addl_variable_field.setMultipleDialogTitle(new_id);

            // Same lookup as for the main select code, applied to the additional selection field.
            int x = Tools.locate(new_id, sel_codes, 1, 0);

            if (x > 0)
            {
                addl_variable_field.setValidation(validations[x - 1]);
                addl_variable_field.setMultipleInputFileCode(file_codes.toString(x));
                if (new_id.equals("Product Lifecycle"))
                {
                    reportOption.setValue("Detail");
                }
            }
        }
        else if (e.getSource().equals(vendor_consign))
            setVendorCustomerInputFields();
        else if (e.getSource().equals(vencust_consign))
        {
            setVendorCustomerInputFields();
            // With One chosen the cursor moves to the consignment vendor field; otherwise it moves
            // on to the DTS option.
            if (vencust_consign.getID().startsWith("O"))
                vendor_input.requestFocus();
            else
                dts_option.requestFocus();
        }
        else if (e.getSource().equals(cust_consign))
            setVendorCustomerInputFields();
        else if (e.getSource().equals(dts_option))
            setDtsOptions();
        else if (e.getSource().equals(stockOption))
            setDtsStockOptions(true);
        else if (e.getSource().equals(generateEDI))
        {
            // Turning EDI on requires a sort order starting with Branch. Otherwise the box is
            // unticked and the user is sent to the sort field. Accepted, the partner is enabled
            // and the audit vendor disabled and cleared; turning EDI off clears and disables the
            // partner and re-enables the audit vendor.
            if (generateEDI.isSelected())
            {
                if (!sort_by.getID().startsWith("Branch"))
                {
                    showError("Generate EDI: Sort by must be: Branch..");
                    generateEDI.setSelected(false);
                    tabbedPane.setSelectedHeading("General");
                    sort_by.requestFocus();
                }
                else
                {
                    tradingPartner.setEnabled(true);
                    auditVendor.setEnabled(false);
                    auditVendor.setValue("");
                }
            }
            else
            {
                tradingPartner.setEnabled(false);
                tradingPartner.setValue("");
                auditVendor.setEnabled(true);

            }
        }
        else if (e.getSource().equals(sort_by))
        {
            // Changing the sort away from Branch while EDI is on only warns; runReportAllowed then
            // blocks the run.
            if (generateEDI.isSelected() && !sort_by.getID().startsWith("Branch"))
                showError("Generate EDI: Sort by must be: Branch..");
        }
        else if (e.getSource().equals(tradingPartner))
        {
            // isEDIVendor checks this entity, so vendor must be set before the call; a partner
            // without EDI IDs is cleared.
            vendor = new Entity(tradingPartner.getID());
            if (!isEDIVendor())
                tradingPartner.setValue("");
        }
        else if (e.getSource().equals(auditVendor))
        {
            // The audit vendor goes through the same EDI check and is cleared when it fails.
            vendor = new Entity(auditVendor.getID());
            if (!isEDIVendor())
                auditVendor.setValue("");

        }

    }

    /**
     * With One chosen the customer field is unlocked and focused; the N/A placeholder is cleared
     * but an ID already entered is kept. Any other choice resets it to locked N/A.
     */
    private void setDtsOptions()
    {
        if (dts_option.getID().startsWith("O"))
        {
            if (dts_customer.getDisplayString().equals("N/A"))
                dts_customer.setValue("", "");
            dts_customer.setEditable(true);
            dts_customer.requestFocus();
        }
        else
        {
            dts_customer.setValue("", "N/A");
            dts_customer.setEditable(false);
        }
    }

    /**
     * Excluding stock forces transfers and directs to Exclude, shows N/A and disables both. When
     * stock is included again both are enabled; userSet true, from a user change, also resets them
     * to Include directs and Exclude transfers, while false, from getReportInfo, keeps the values
     * just loaded.
     */
    private void setDtsStockOptions(boolean userSet)
    {
        if(stockOption.getID().startsWith("E"))
        {
            transferOption.setEnabled(false);
            transferOption.setValue("Exclude", "N/A");
            directOption.setEnabled(false);
            directOption.setValue("Exclude");
            directOption.setDisplayString("N/A");
        }
        else
        {
            transferOption.setEnabled(true);
            directOption.setEnabled(true);
            if(userSet)
            {
                directOption.setValue("Include");
                transferOption.setValue("Exclude");
            }
        }
    }

    /**
     * The vendor field is unlocked when vendor or vendor-customer consignment is One, and the
     * customer field when customer or vendor-customer consignment is One. vendorAllowed and
     * customerAllowed record the unlocked state so a repeat call does not wipe an ID already
     * typed; runReportAllowed also uses them to require that ID.
     */
    private void setVendorCustomerInputFields()
    {
        if (!vendor_consign.getID().startsWith("O") &&
            !vencust_consign.getID().startsWith("O"))
        {
            vendor_input.setValue("", "N/A");
            vendor_input.setEditable(false);
            vendorAllowed = false;
        }
        else if(!vendorAllowed)
        {
            vendor_input.setValue("");
            vendor_input.setEditable(true);
            vendorAllowed = true;
        }

        if (!cust_consign.getID().startsWith("O") &&
            !vencust_consign.getID().startsWith("O"))
        {
            customer_input.setValue("", "N/A");
            customer_input.setEditable(false);
            customerAllowed = false;
        }
        else if(!customerAllowed)
        {
            customer_input.setValue("");
            customer_input.setEditable(true);
            customerAllowed = true;
        }
    }

    /**
     * Same as getProductStatus(true): the list ends with ALL.
     */
    public EDynArray getProductStatus()
    {
        return getProductStatus(true);
    }

    /**
     * Status names come from value list 1 of the PROD.STATUS control record, or an empty list when
     * it is missing. ALL is added as the last value only when requested, so the positions before
     * it are the codes that getStatCodes produces.
     */
    public EDynArray getProductStatus(boolean includeAll)
    {
            EDynArray product_stat = Tools.readControlRecord("PROD.STATUS");
            if (product_stat == null)
                product_stat = new EDynArray("");
            if (includeAll)
                product_stat.append(1, "ALL");
            return product_stat;
    }

    // Convert All to number
    public String getStatCodes(EDynArray prod_stat)
    {
        String result = "";
        EDynArray all_stat = getProductStatus(false);
        if (prod_stat.toString().equals("ALL"))
            prod_stat = all_stat;

        // Counts the values in attribute 1, as set apart by the value separator.
        int count = Tools.dcount(prod_stat, '\u00fd');
        int i;

        for (i = 1; i <= count; i++)
        {
            int loc = Tools.locate(prod_stat.get(1, i), all_stat, 1, 0);
            if (loc > 0)
                result = result + Integer.toString(loc) + "\u00fd";
        }

        // With no match a lone separator is added, so the final substring removes it and returns
        // an empty string instead of failing on a length of minus one.
        if (result.equals(""))
            result = result + "\u00fd";

        return result.substring(0, result.length() - 1);
    }

    public EDynArray getStatusNames(EDynArray statusCodes)
    {
        EDynArray statusNames = new EDynArray();

        EDynArray allStatus = getProductStatus(false);
        if (statusCodes.toString().equals("ALL"))
            statusNames = allStatus;
        else
        {
            int count = Tools.dcount(statusCodes, '\u00fd');
            int x;
            for (x = 1; x <= count; x++)
            {
                int statusNumber = statusCodes.get(1, x).toInt();
                statusNames.set(1, x, allStatus.get(1, statusNumber));
            }
        }
        return statusNames;
    }

    /**
     * Packs the fields into attributes 1 to 15 in the order the report routines read them, the
     * same order loadReport reads three positions higher. Clearing changed here stops
     * windowCloseAllowed from warning once the parameters have been taken.
     */
    protected EDynArray getParameterList()
    {
        changed = false;
        String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();

        EDynArray params = new EDynArray();
        params.set(1, br_list);
        params.set(2, br_disp);
        params.set(3, start_date.getID());
        params.set(4, end_date.getID());

        // Code and chosen values are joined by the value separator; loadReport later removes value
        // 1 to split them again.
        params.set(5, select_by.getID() + "\u00fd" + variable_field.getID());
        params.set(6, addl_select_by.getID() + "\u00fd" + addl_variable_field.getID());

        params.set(7, quantity_type.getID());

        String level = sort_by.getID() + "\u00fd" + customer_level.getID();
        params.set(8, level);

        // cost_string is set by runReportAllowed; only the first letter of Show Costs, Y, N or O,
        // is sent.
        String cost_data = cost_string + "\u00fd" + show_cost.getID().charAt(0);
        params.set(9, cost_data);

        params.set(10, reportOption.getID() + "\u00fd" +
                    (pageOption.isSelected() ? "Yes" : "No"));

        // A blank status is replaced by A before being turned into position codes.
        String stat_id = status.getID();
        if (stat_id.equals(""))
            stat_id = "A";
        params.set(11, getStatCodes(new EDynArray(stat_id)));

        params.set(12, getSelectionCriteria());

        //== Include data
        params.set(13, selectBranch.getID());

        EDynArray include_items = new EDynArray();
        include_items.set(1, 1, stockOption.getID());
        include_items.set(1, 2, transferOption.getID());
        include_items.set(1, 3, creditOption.getID());
        include_items.set(1, 4, directOption.getID());
        include_items.set(1, 5, vendor_consign.getID());
        include_items.set(1, 6, cust_consign.getID());
        include_items.set(1, 7, vencust_consign.getID());
        include_items.set(1, 8, vendor_input.getID());
        include_items.set(1, 9, customer_input.getID());
        include_items.set(1, 10, work_orderOption.getID());
        include_items.set(1, 11, dts_option.getID());
        include_items.set(1, 12, dts_customer.getID());

        String additional_include_items = "~" + serial_number.getID() + "~" + kit_input.getID() + "~";

        // The partner is written only while Generate EDI is ticked, so loadReport reads an empty
        // fourth piece as EDI off.
        if (generateEDI.isSelected())
            additional_include_items += tradingPartner.getID();

        additional_include_items += "~" + (EDI867RespectPrt.isSelected() ? "1" : "0");
        additional_include_items += "\u00fd" + (EDI867NoDups.isSelected() ? "1" : "0");
        additional_include_items += "\u00fd" + auditVendor.getID();

        include_items.set(1, 13, suppress_sales.getID() + additional_include_items);

        params.set(14, include_items);

        // Attribute 15 carries the lot summary choice as 1 or 0.
        params.set(15, (combineLOT.isSelected() ? "1" : "0"));

        return params;
    }

    public String getReportTitle()
    {
        return "Product Sales Report";
    }

    /**
     * Returns two routine names and the screen ID joined by the value separator.
     */
    protected String getPhantomRoutine()
    {
        String routines = "SLS.PHR.PROD.SUM";
        routines += ("\u00fd" + "SLS.DVR.PROD.SUM");
        routines += ("\u00fd" + getScreenID());
        return routines;
    }

    protected String getSchedule()
    {
        // An empty first value of the schedule is filled with the report title; the stored
        // schedule itself is changed.
        if (schedule.get(1, 1).equals(""))
            schedule.set(1, 1, getReportTitle());
        return schedule.toString();
    }

    protected String getSystemQueueID()
    {
        return systemQueueID;
    }

    /**
     * First sets cost_string: from the inherited cost option unless Show Costs is No, in which
     * case it is fixed to 3. The checks then run in order, and the first failure shows its
     * message, opens the tab holding the field, focuses it and skips the rest. An empty
     * cost_string blocks the run with no message here.
     */
    public boolean runReportAllowed()
    {
        boolean runReport = true;

        if (!show_cost.getID().equals("No"))
            cost_string = getCostOption();
        else
            cost_string = "3";

        if (branch.getID().equals(""))
        {
            showError("Branch field can not be blank");
            tabbedPane.setSelectedHeading("General");
            branch.requestFocus();
            runReport = false;
        }
        else if (start_date.getID().equals(""))
        {
            showError("Start date field can not be blank");
            tabbedPane.setSelectedHeading("General");
            start_date.requestFocus();
            runReport = false;
        }
        else if (end_date.getID().equals(""))
        {
            showError("End date can not be blank");
            tabbedPane.setSelectedHeading("General");
            end_date.requestFocus();
            runReport = false;
        }
        else if (status.getID().equals(""))
        {
            showError("Status field can not be blank");
            tabbedPane.setSelectedHeading("General");
            status.requestFocus();
            runReport = false;
        }
        else if (customer_level.getID().equals(""))
        {
            showError("Customer-Level field can not be blank");
            tabbedPane.setSelectedHeading("General");
            customer_level.requestFocus();
            runReport = false;
        }
        else if (customerAllowed &&
                 customer_input.getID().equals(""))
        {
            showError("Consignment Customer field can not be blank");
            tabbedPane.setSelectedHeading("Include/Exclude");
            customer_input.requestFocus();
            runReport = false;
        }
        else if (vendorAllowed &&
                 vendor_input.getID().equals(""))
        {
            showError("Consignment Vendor field can not be blank");
            tabbedPane.setSelectedHeading("Include/Exclude");
            vendor_input.requestFocus();
            runReport = false;
        }
        else if (dts_option.getID().startsWith("One") &&
                 dts_customer.getID().isEmpty())
        {
            showError("Direct Through Stock Customer field can not be blank");
            tabbedPane.setSelectedHeading("Include/Exclude");
            dts_customer.requestFocus();
            runReport = false;
        }
        else if (cost_string == null || cost_string.equals(""))
            runReport = false;
        else if (generateEDI.isSelected() && !sort_by.getID().startsWith("Branch"))
        {
            showError("Generate EDI: Sort by must be: Branch..");
            runReport = false;
        }
        else if (select_by.getID().equals(addl_select_by.getID()) && select_by.getID() != null && !select_by.getID().isEmpty())
        {
            showError("Select by and Additional Select by must be different.");
            runReport = false;
        }

        if(runReport)
        {
            // Only a passing check stores the lot choice, as 1 or blank, for createComponents to
            // read next time.
            setScreenSetting("LOT.SUMMARY", combineLOT.isSelected() ? "1" : "");
        }

        return runReport;
    }

    /**
     * Only a queued report with unsaved changes asks for confirmation; any answer but Yes keeps
     * the window open.
     */
    public boolean windowCloseAllowed()
    {
        if (changed && !systemQueueID.isEmpty())
        {
            int ret = EclipseOptionPane.showConfirmDialog("ExitOK", this,
                "You are about to exit without saving your changes.\nUpdate to your report parameters will be lost unless you select one of\nPrint/Hold/etc from the File menu.\nDo you want to continue?",
                getReportTitle(), EclipseOptionPane.YES_NO_OPTION);

            if (ret != EclipseOptionPane.YES_OPTION)
                return false;
        }

        return true;
    }

    protected void showError(String msg)
    {
        EclipseOptionPane.showErrorMessage("showError", this, msg);
    }

    /**
     * Loads the saved defaults that setUserScreenDefaults writes through lowerString(1), reading
     * them back with raise(1) into attributes 1 to 22. With nothing saved, built-in values are
     * used. Each attribute is then copied into its default field, ready for getReportInfo.
     */
    protected void getUserScreenDefaults()
    {
        String defaults = getScreenSetting(USER_SCREEN_SETTINGS);
        if (!defaults.equals(""))
            screenDefaults = new EDynArray(defaults).raise(1);
        else
        {
            screenDefaults = new EDynArray();
            screenDefaults.set(1, ""); // Start Date
            screenDefaults.set(2, ""); // End Date
            screenDefaults.set(3, "Customer"); // Sort By
            screenDefaults.set(4, "Pricing"); // Select Branch
            screenDefaults.set(5, "Ship-To"); // Customer Level
            screenDefaults.set(6, "Detail"); // Detail Summary
            screenDefaults.set(7, "None"); // Serial Numbers
            screenDefaults.set(8, "Yes"); // Show Cost
            screenDefaults.set(9, "No"); // Show Kits
            if (!screenDefaults.get(10).toString().equals(""))
            {
                screenDefaults.set(10, stockOption.getValue());
                screenDefaults.set(11, transferOption.getValue());
                screenDefaults.set(12, directOption.getValue());
                screenDefaults.set(13, creditOption.getValue());
                screenDefaults.set(14, work_orderOption.getValue());
                screenDefaults.set(15, vendor_consign.getValue());
                screenDefaults.set(16, cust_consign.getValue());
                screenDefaults.set(17, vencust_consign.getValue());
                screenDefaults.set(18, vendor_input.getValue());
                screenDefaults.set(19, customer_input.getValue());
                screenDefaults.set(20, dts_option.getValue());
                screenDefaults.set(21, dts_customer.getValue());
                screenDefaults.set(22, suppress_sales.getValue());
            }
            else
            {
                screenDefaults.set(10, "Include"); // Stocking Items
                screenDefaults.set(11, "Exclude"); // Transfers
                screenDefaults.set(12, "Include"); // Direct
                screenDefaults.set(13, "Include"); // Credits
                screenDefaults.set(14, "Exclude"); // WOMD Detail
                screenDefaults.set(15, "Include"); // Vendor Consignment
                screenDefaults.set(16, "Include"); // Customer Consignment
                screenDefaults.set(17, "Include"); // Vendor-Customer Consignment
                screenDefaults.set(20, "Exclude");
                screenDefaults.set(22, "No"); // Supress Sales
            }
        }

        // Attributes 1 to 9 are the General tab values and 10 to 22 the Include/Exclude values.
        defaultSD  = screenDefaults.get(1).toString();
        defaultED  = screenDefaults.get(2).toString();
        defaultSort = screenDefaults.get(3).toString();
        defaultSelectBranch = screenDefaults.get(4).toString();
        defaultCustLvl = screenDefaults.get(5).toString();
        defaultDetSum = screenDefaults.get(6).toString();
        defaultSerialNumbers = screenDefaults.get(7).toString();
        defaultShowCosts = screenDefaults.get(8).toString();
        defaultShowKit = screenDefaults.get(9).toString();

        defaultStocking = screenDefaults.get(10).toString();
        defaultTransfers = screenDefaults.get(11).toString();
        defaultDirects = screenDefaults.get(12).toString();
        defaultCredits = screenDefaults.get(13).toString();
        defaultWOMD = screenDefaults.get(14).toString();
        defaultVendConsign = screenDefaults.get(15).toString();
        defaultCustConsign = screenDefaults.get(16).toString();
        defaultVCConsign = screenDefaults.get(17).toString();
        defaultConsignVend = screenDefaults.get(18).toString();
        defaultConsignCust = screenDefaults.get(19).toString();
        defaultDTS = screenDefaults.get(20).toString();
        defaultDTSCust = screenDefaults.get(21).toString();
        defaultSuppressSales = screenDefaults.get(22).toString();

        // A suppress flag saved as 1 or 0 becomes Yes or No, so the field always gets a word.
        if(defaultSuppressSales.equalsIgnoreCase("1"))
            defaultSuppressSales = "Yes";
        else if(defaultSuppressSales.equalsIgnoreCase("0"))
            defaultSuppressSales = "No";
    }

    /**
     * Takes a snapshot of the fields through setReportInfo and builds the same 22 attributes. The
     * dates are kept only when ToolsDateTime.isVariableDate accepts them; any other date is saved
     * blank. The settings are written only when they differ from screenDefaults, which is then
     * updated so a second save with no edits writes nothing.
     */
    protected void setUserScreenDefaults()
    {
        setReportInfo();
        EDynArray userDefaults = new EDynArray();
        if (defaultSD != null &&
            ToolsDateTime.isVariableDate(defaultSD))
            userDefaults.set(1, defaultSD);
        else
            userDefaults.set(1, "");

        if (defaultED != null &&
            ToolsDateTime.isVariableDate(defaultED))
            userDefaults.set(2, defaultED);
        else
            userDefaults.set(2, "");

        userDefaults.set(3, defaultSort);
        userDefaults.set(4, defaultSelectBranch);
        userDefaults.set(5, defaultCustLvl);
        userDefaults.set(6, defaultDetSum);

        userDefaults.set(7, defaultSerialNumbers);
        userDefaults.set(8, defaultShowCosts);
        userDefaults.set(9, defaultShowKit);

        userDefaults.set(10, defaultStocking);
        userDefaults.set(11, defaultTransfers);
        userDefaults.set(12, defaultDirects);
        userDefaults.set(13, defaultCredits);
        userDefaults.set(14, defaultWOMD);
        userDefaults.set(15, defaultVendConsign);
        userDefaults.set(16, defaultCustConsign);
        userDefaults.set(17, defaultVCConsign);
        userDefaults.set(18, defaultConsignVend);
        userDefaults.set(19, defaultConsignCust);
        userDefaults.set(20, defaultDTS);
        userDefaults.set(21, defaultDTSCust);
        userDefaults.set(22, defaultSuppressSales);

        if (!userDefaults.equals(screenDefaults))
        {
            setScreenSetting(USER_SCREEN_SETTINGS, userDefaults.lowerString(1));
            saveScreenSettings();
            screenDefaults = userDefaults;
        }
    }

    /**
     * Puts the default values into the fields, then re-runs the DTS, stock and consignment rules,
     * in that order, so locked and enabled states match the loaded values. Stock runs with userSet
     * false to keep the loaded transfer and direct values.
     */
    private void getReportInfo()
    {
        if (defaultSD != null)
        {
            start_date.setDate(defaultSD);
            start_date.setDisplayString(defaultSD);
        }
        if (defaultED != null)
        {
            end_date.setDate(defaultED);
            end_date.setDisplayString(defaultED);
        }

        sort_by.setValue(defaultSort);
        selectBranch.setValue(defaultSelectBranch);
        customer_level.setValue(defaultCustLvl);
        reportOption.setValue(defaultDetSum);

        // Serial defaults are saved as display text; None maps to N, Inbound to I, and anything
        // else to A shown as ALL.
        if (defaultSerialNumbers.equals("None"))
            serial_number.setValue("N", defaultSerialNumbers);
        else if (defaultSerialNumbers.equals("Inbound"))
            serial_number.setValue("I", defaultSerialNumbers);
        else
            serial_number.setValue("A", "ALL");

        show_cost.setValue(defaultShowCosts, getYesNoOnlyDisplay(defaultShowCosts));
        kit_input.setValue(defaultShowKit);

        stockOption.setValue(defaultStocking);
        transferOption.setValue(defaultTransfers);
        directOption.setValue(defaultDirects);
        creditOption.setValue(defaultCredits);
        work_orderOption.setValue(defaultWOMD);
        vendor_consign.setValue(defaultVendConsign);
        cust_consign.setValue(defaultCustConsign);
        vencust_consign.setValue(defaultVCConsign);
        vendor_input.setValue(defaultConsignVend);
        customer_input.setValue(defaultConsignCust);
        dts_option.setValue(defaultDTS);
        dts_customer.setValue(defaultDTSCust);
        suppress_sales.setValue(defaultSuppressSales);

        setDtsOptions();
        setDtsStockOptions(false);
        setVendorCustomerInputFields();
    }

    /**
     * Copies the current fields into the default fields. Dates, Detail/Summary and serial numbers
     * use display text, so serial is saved as None, Inbound or ALL, the words getReportInfo maps
     * back.
     */
    private void setReportInfo()
    {
        defaultSD = start_date.getDisplayString();
        defaultED = end_date.getDisplayString();
        defaultSort = sort_by.getValue().toString();
        defaultSelectBranch = selectBranch.getValue().toString();
        defaultCustLvl = customer_level.getValue().toString();
        defaultDetSum = reportOption.getDisplayString();
        defaultSerialNumbers = serial_number.getDisplayString();
        defaultShowCosts = show_cost.getValue().toString();
        defaultShowKit = kit_input.getValue().toString();
        defaultStocking = stockOption.getValue().toString();
        defaultTransfers = transferOption.getValue().toString();
        defaultDirects = directOption.getValue().toString();
        defaultCredits = creditOption.getValue().toString();
        defaultWOMD = work_orderOption.getValue().toString();
        defaultVendConsign = vendor_consign.getValue().toString();
        defaultCustConsign = cust_consign.getValue().toString();
        defaultVCConsign = vencust_consign.getValue().toString();
        defaultConsignVend = vendor_input.getValue().toString();
        defaultConsignCust = customer_input.getValue().toString();
        defaultDTS = dts_option.getValue().toString();
        defaultDTSCust = dts_customer.getValue().toString();
        defaultSuppressSales = suppress_sales.getValue().toString();

        if(defaultSuppressSales.equalsIgnoreCase("1"))
            defaultSuppressSales = "Yes";
        else if(defaultSuppressSales.equalsIgnoreCase("0"))
            defaultSuppressSales = "No";
    }

    /**
     * A vendor whose EDI_IDS field is empty gets an error message and fails the check; the caller
     * clears the field.
     */
    private boolean isEDIVendor()
    {
        if (vendor.getField(Entity.EDI_IDS).equals(""))
        {
            showError("Vendor is not set up for EDI");
            return false;
        }

        return true;
    }

    /**
     * Empty means a new report; otherwise it names the queued report to load and tracks changes
     * for.
     */
    private String systemQueueID = "";
    private EDynArray schedule = new EDynArray();

    /**
     * The defaults last loaded or saved; setUserScreenDefaults compares against it to skip writing
     * unchanged settings.
     */
    private EDynArray screenDefaults;
    /**
     * Set by any field change on a queued report and cleared by getParameterList;
     * windowCloseAllowed warns while it is set.
     */
    private boolean changed = false;

    /**
     * These default fields hold attributes 1 to 22 of the saved user settings, in the order
     * getUserScreenDefaults lists them.
     */
    private String defaultSD;
    private String defaultED;
    private String defaultSort;
    private String defaultSelectBranch;
    private String defaultCustLvl;
    private String defaultDetSum;
    private String defaultSerialNumbers;
    private String defaultShowCosts;
    private String defaultShowKit;
    private String defaultStocking;
    private String defaultTransfers;
    private String defaultDirects;
    private String defaultCredits;
    private String defaultWOMD;
    private String defaultVendConsign;
    private String defaultCustConsign;
    private String defaultVCConsign;
    private String defaultConsignVend;
    private String defaultConsignCust;
    private String defaultDTS;
    private String defaultDTSCust;
    private String defaultSuppressSales;

    private BranchInputField branch;

    private DateInput start_date;
    private DateInput end_date;

    private InputField select_by;
    private InputField addl_select_by;
    private InputField variable_field;
    private InputField addl_variable_field;
    private InputField quantity_type;
    private InputField status;

    private InputField sort_by;
    private InputField show_cost;
    private InputField serial_number;
    private InputField customer_level;
    private InputField vendor_consign;
    private InputField cust_consign;
    private InputField vencust_consign;
    private InputField vendor_input;
    private InputField customer_input;
    private InputField dts_option;
    private InputField dts_customer;
    private InputField suppress_sales;
    private InputField kit_input;
    private InputField selectBranch;
    private InputField reportOption;
    private EclipseCheckBox pageOption;

    private InputField stockOption;
    private InputField directOption;
    private InputField transferOption;
    private InputField creditOption;
    private InputField work_orderOption;

    private EclipseCheckBox generateEDI;
    private EclipseCheckBox combineLOT;
    private InputField tradingPartner;
    /**
     * The last trading partner or audit vendor checked; isEDIVendor reads its EDI IDs.
     */
    protected Entity vendor;

    private EclipseCheckBox EDI867RespectPrt;
    private EclipseCheckBox EDI867NoDups;
    private InputField auditVendor;

    /**
     * Indexed by select code position minus one; both select fields use this same array.
     */
    private Validation[] validations;
    private Validation[] addl_validations;
    private EDynArray file_codes;
    private EDynArray sel_codes;

    /**
     * Set in runReportAllowed and sent in parameter 9; loadReport fills it from argument 12.
     */
    private String cost_string = "";

    private ELabel variable_label;
    private ELabel addl_variable_label;
    private EclipseTabbedPane tabbedPane;

    /**
     * Track whether the consignment vendor and customer fields are unlocked; set only in
     * setVendorCustomerInputFields.
     */
    private boolean vendorAllowed = false;
    private boolean customerAllowed = false;

    /**
     * Attribute 1 of the product location types gives the quantity type IDs and attribute 2 their
     * display text, read once when the class loads.
     */
    private static final EDynArray qty_ids = Tools.getProdLocTypes(3, 1).get(1);
    private static final EDynArray qty_disp = Tools.getProdLocTypes(3, 1).get(2);

    private static final EDynArray serial_ids = new EDynArray("A\u00fdI\u00fdN");
    private static final EDynArray serial_disp = new EDynArray("ALL\u00fdInbound\u00fdNone");

    /**
     * Key under which the user's saved defaults are stored and read.
     */
    private static final String USER_SCREEN_SETTINGS = "Product EOM Sales Report Report Settings";
}
