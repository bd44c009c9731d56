/*
 * Runs the header tab of sales order entry, a Swing panel of input fields bound to the current gen
 * of a Ledger order. orderLoaded or setOrder rebuild the panel through createPanel; doDisplay then
 * calls SOE.HEADER.INIT, stores the flags it returns, fills the fields from the ledger, and has
 * setCenterPanel place either the tax-jurisdiction fields or the usage-type fields. Each field
 * edit reaches inputValueChanged, which passes the value to updateItem; that records gen-specific
 * edits in upd_array for copy mode, and updateField writes the value through setOrderValue, queues
 * a change comment and calls SOE.HEADER.UPD through updateRun. Leaving the tab runs required-field
 * and P/O layout checks, an optional copy-to-all-gens dialog and a user prompt dialog. The Edit
 * and Tools menus from getExternalMenus come back through actionPerformed to open dialogs for
 * related order data.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ComponentBorderPanel;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Contact;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderFieldKey;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EmailInput;
import com.obnedor.inputs.EmailValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.PhoneNumberValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.CustomerCreditInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ClassificationMaint;
import com.obnedor.maintenance.ProductCertificationMaintenance;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.maintenance.entity.CustomerPOLayoutMaintenance;
import com.obnedor.maintenance.entity.EntityAdditionalAddress;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.orderentry.EntityComment;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OEChangeEntity;
import com.obnedor.orderentry.OEHeader;
import com.obnedor.orderentry.OEHeaderCopyChanges;
import com.obnedor.orderentry.OEHeaderFormType;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.UserPromptInput;
import com.obnedor.orderentry.opportunity.OpportunityMaintenance;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.tools.ContactInfoUpdate;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Header tab for one sales order. Its widgets are recreated by each createPanel call, and most of
 * its behaviour flags (use_ava, check_po, check_release, check_auth, validate_contact, no_reprice,
 * the freight defaults and copy_mode) are refreshed by doDisplay from the SOE.HEADER.INIT
 * arguments, so they describe the last displayed gen.
 */
public class SOEHeader extends OEHeader implements ActionListener, InputChangeListener
{
    /**
     * The ledger being edited. getField and setField calls without a gen act on the current gen,
     * which checkRequiredField can move with setGen. clearAllData sets it to null, after which
     * isLeavingTabOK lets the user leave and disableUnauthorizedFields does nothing.
     */
    protected Ledger order;
    protected JPanel center_panel, instr_panel;
    /**
     * Holds the Edit and Tools menus built by the last getExternalMenus call; doCheckAuth scans
     * index 1 and does nothing while this is null.
     */
    protected EMenu[] menu;
    protected BranchInputField br;
    protected DateInput order_date;
    protected InputField writer, out_slsmn, in_slsmn, sales_src, tax_jur, tax_ex_id, tax_ex_code;
    protected InputField phone_num, picker, checker, cus_rel, order_by;
    protected InputField cus_po, terms_field, export_only, export_status, frt_out_box, frt_in_box, quote_status;
    protected InputField ava_usage_type;
    protected InputField prt_style;
    protected EclipseCheckBox prt_MTR;
    protected EmailInput email;
    protected TextAreaInput shp_instr, internal_notes;
    /**
     * Non-null only when SOE.HEADER.INIT returned a second ent_data value. While set, the P/O
     * InputVerifier skips the layout check, and doCustomerPOChange restores the old P/O even after
     * a failed layout check.
     */
    protected Validation cus_po_validation;
    /**
     * Layout rules for the customer P/O, taken from the product entity or else the dollar entity;
     * null when neither has layout validation enabled, which turns off every layout check in this
     * class.
     */
    protected CustomerPOLayoutMaintenance cus_po_format_validation;
    /**
     * Built by doDisplay from the first ent_data value with the TCONTACT lookup arguments, or null
     * when that value is missing; createPanel passes whatever it holds at that moment, and
     * doDisplay installs the current one with setValidation.
     */
    protected Validation order_by_validation;
    protected ProductCertificationMaintenance prd_cert_maint;
    /**
     * Created on first use by doSplitCommision and reused afterwards; each opening calls init with
     * the current order so it shows fresh data.
     */
    protected SOESalespersonPercent slsmn_pct;

    private JLabel usage_label, quote_stat_label, print_style_label, juris_label, exempt_id_label, exempt_code_label;
    /**
     * gl_sales_type pairs sales-source values: attribute 1 matches the user's authorized sources
     * and is what sales_src shows, attribute 2 is the ID saved on the ledger. cus_name and address
     * are filled by doAdditionalAddress for the address dialog.
     */
    private EDynArray gl_sales_type, cus_name, address;
    /**
     * True when the Bill-to address was chosen in doAdditionalAddress; then the dialog opens
     * read-only and nothing is written back.
     */
    private boolean add_view_only;

    /**
     * order_entry and orderEntry are separate: orderEntry is set only when the parent is an
     * OrderEntry and stays null otherwise, so the null checks below skip shipment pane refreshes
     * and the leave-tab prompt for other hosts.
     */
    public SOEHeader(ContentPane parent, EDynArray gl_sales_type)
    {
        super(parent);
        if (parent instanceof OrderEntry)
            orderEntry = (OrderEntry) parent;
        else
            orderEntry = null; 
        this.gl_sales_type = gl_sales_type;
    }

    // //////////////////////////////////////////////////////////////////
    // ORDER LOAD METHODS
    //////////////////////////////////////////////////////////////////////

    @Override
    public void orderLoaded(LedgerGen ledger_gen)
    {
        // createPanel has to run before the validation changes below, because it replaces
        // picker_validation and checker_validation with new unfiltered objects each time it builds
        // the panel.
        order = ledger_gen.getLedger();
        createPanel();
        updatePickerValidation();
        
        if (checker_validation != null)
        {
            // Unless the first value of this control record is exactly 1, checkers are limited to
            // the stock branch, e.g. stock branch 20 gives the validation string
            // S:VERF.CHECKER,20; a blank or any other value also applies the limit.
            EDynArray checkAll = Tools.readControlRecord("OE.ALLOW.CHECKER.ALL.BRS");
            if (!checkAll.get(1).toString().equals("1"))
            {
                String stk_branch = order.getField(Ledger.STOCK_BRANCH);
                checker_validation.setValidationString("S:VERF.CHECKER," + stk_branch);
            }
        }
        
        // br is created by createPanel just above, so it exists by this point; the price branch is
        // shown right away, before doDisplay runs.
        br.setValue(order.getEField(Ledger.PRICE_BRANCH));
    }

    /**
     * Same steps as orderLoaded for a caller that already holds the Ledger rather than a
     * LedgerGen: rebuild the panel, narrow picker and checker validation to the stock branch if
     * required, then show the price branch.
     */
    public void setOrder(Ledger order)
    {
        this.order = order;
        createPanel();
        updatePickerValidation();
        
        if (checker_validation != null)
        {
            EDynArray checkAll = Tools.readControlRecord("OE.ALLOW.CHECKER.ALL.BRS");
            if (!checkAll.get(1).toString().equals("1"))
            {
                String stk_branch = order.getField(Ledger.STOCK_BRANCH);
                checker_validation.setValidationString("S:VERF.CHECKER," + stk_branch);
            }
        }
        
        if (br != null)
            br.setValue(order.getEField(Ledger.PRICE_BRANCH));
    }

    /**
     * Does nothing; the header fields change only when displayInformation or doDisplay runs.
     */
    @Override
    public void orderUpdated()
    {
    }

    // //////////////////////////////////////////////////////////////////
    // USER INTERFACE CONTROL METHODS
    // //////////////////////////////////////////////////////////////////////

    /** Set up the panel with all the input fields needed for this form */
    protected void createPanel()
    {
        // On a reload the old panels and required-field rules are removed first, so only the new
        // widgets for this order stay in the layout and receive rules.
        if (fieldsLoaded)
            removeFields();
        fieldsLoaded = true;

        setLayout(new BorderLayout());
        setBackground(Color.white);
        setOpaque(true);
        br = new BranchInputField("Branch", 10);
        br.addInputChangeListener(this);
        // Every editable field below follows this pattern: this class listens for its changes and
        // it is registered with order_entry as a view-only component, so view-only mode can lock
        // it. export_status and prt_MTR are never registered, and prt_style is registered only
        // when forms are disabled.
        order_entry.addViewOnlyComponent(br);

        // Create center panel with header information
        center_panel = new JPanel(new GridBagLayout());
        // The grid holds three label and field column pairs: labels in columns 0, 2 and 4 with
        // weightx 0, fields in columns 1, 3 and 5. Row 3 of each pair holds a separator spanning
        // two columns. The same gc object is kept in a field and reused by setCenterPanel for rows
        // 4 and down of columns 4 and 5.
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.insets = new Insets(3, 10, 3, 10);
        JLabel br_label = Tools.createLabel("Branch #", 'r', br);
        center_panel.add(br_label, gc);
        gc.gridy = 1;
        center_panel.add(new JLabel("Date Ordered"), gc);
        gc.gridy = 3;
        gc.gridwidth = 2;
        center_panel.add(new JSeparator(SwingConstants.HORIZONTAL), gc);
        gc.gridwidth = 1;
        gc.gridy = 4;
        center_panel.add(new JLabel("Written by"), gc);
        gc.gridy = 5;
        center_panel.add(new JLabel("Out Salesperson"), gc);
        gc.gridy = 6;
        center_panel.add(new JLabel("In Salesperson"), gc);
        gc.gridy = 7;
        center_panel.add(new JLabel("Sales Source"), gc);
        gc.gridy = 8;
        center_panel.add(new JLabel("Freight In Exempt"), gc);
        // The middle labels run to row 9, one row deeper than the left column, because Freight Out
        // Exempt sits under Payment Terms.
        gc.gridx = 2;
        gc.gridy = 0;
        center_panel.add(new JLabel("Customer P/O #"), gc);
        gc.gridy = 1;
        center_panel.add(new JLabel("Customer Rel #"), gc);
        gc.gridy = 3;
        gc.gridwidth = 2;
        center_panel.add(new JSeparator(SwingConstants.HORIZONTAL), gc);
        gc.gridwidth = 1;
        gc.gridy = 4;
        center_panel.add(new JLabel("Picked by"), gc);
        gc.gridy = 5;
        center_panel.add(new JLabel("Checked by"), gc);
        gc.gridy = 6;
        center_panel.add(new JLabel("Export Order"), gc);
        gc.gridy = 7;
        center_panel.add(new JLabel("Export Status"), gc);
        gc.gridy = 8;
        center_panel.add(new JLabel("Payment Terms"), gc);
        gc.gridy = 9;
        center_panel.add(new JLabel("Freight Out Exempt"), gc);
        // The right column gets only rows 0 to 3 here; what goes below row 3 depends on the tax
        // mode and is placed by setCenterPanel.
        gc.gridx = 4;
        gc.gridy = 0;
        center_panel.add(new JLabel("Ordered by"), gc);
        gc.gridy = 1;
        center_panel.add(new JLabel("Phone Number"), gc);
        gc.gridy = 2;
        center_panel.add(new JLabel("Email Address"), gc);
        gc.gridy = 3;
        gc.gridwidth = 2;
        center_panel.add(new JSeparator(SwingConstants.HORIZONTAL), gc);
        gc.gridwidth = 1;
        // From here on fields are placed in the odd columns; weightx 1 lets them take the spare
        // width, and gc keeps weightx 1 for the rest of this method and for everything
        // setCenterPanel adds.
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 1;

        center_panel.add(br, gc);
        gc.gridy = 1;
        order_date = new DateInput("Date Ordered");
        // The order date may not be earlier than 01/02/1968.
        Date MinimumDate = new Date(0);
        try
        {
            SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
            MinimumDate = dateformat.parse("01/02/1968");
        }
        catch (ParseException parseEx)
        {
        }

        order_date.setMinimumDateRequired(MinimumDate, true);
        order_date.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(order_date);
        center_panel.add(order_date, gc);
        gc.gridy = 4;

        // The writer, both salesperson fields, the terms, the picker and the checker take their
        // allowed values from server validation routines named in the Validation strings.
        writer = new InputField("Writer", new Validation("S:VERF.USER.ID", "MCU"), 10, true);
        writer.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(writer);
        center_panel.add(writer, gc);
        gc.gridy = 5;
        out_slsmn = new InputField("Out Salesperson", new Validation("S:VERF.SALESMAN", "MCU"), 10, true);
        out_slsmn.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(out_slsmn);
        center_panel.add(out_slsmn, gc);
        gc.gridy = 6;
        in_slsmn = new InputField("In Salesperson", new Validation("S:VERF.SALESMAN", "MCU"), 10, true);
        in_slsmn.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(in_slsmn);
        center_panel.add(in_slsmn, gc);
        gc.gridy = 7;
        // Builds the sale-source choices from the user's authorized sources: each source is looked
        // up in attribute 1 of gl_sales_type, and its attribute-2 value becomes the ID at the same
        // position. A source with no match leaves an empty ID at that position.
        EDynArray sources = UserInformation.getField(Initials.AUTH_SALE_SOURCES);
        int count = Tools.dcount(sources, '\u00fd');
        EDynArray sources_ids = new EDynArray();
        for (int i = 1; i <= count; i++)
        {
            int pos = gl_sales_type.locate(sources.toString(1, i), 1, 1);
            if (pos > 0)
            {
                sources_ids.set(1, i, gl_sales_type.get(2, pos));
            }
        }

        // count starts as the number of authorized sources and drops by one for each of CREDIT and
        // DIR found in attribute 2 of the whole gl_sales_type table, not of the user's list; e.g.
        // two authorized sources with both codes present in the table leaves count at 0.
        int pos = Tools.locate("CREDIT", gl_sales_type, 2, 0);
        if (pos > 0)
            count--;

        pos = Tools.locate("DIR", gl_sales_type, 2, 0);
        if (pos > 0)
            count--;

        EDynArray gl_sources = Tools.readControlRecord("GL.SALES.TYPE");
        if (gl_sources == null)
            gl_sources = new EDynArray();

        // The only difference between the two branches is the last constructor argument, true when
        // count is 0; the choice list and the validation are the same.
        if (count == 0)
        {
            sales_src = new InputField("Sales Source", new DataValidation(sources_ids, sources), -1, true);
        }
        else
        {
            sales_src = new InputField("Sales Source", new DataValidation(sources_ids, sources), -1, false);
        }

        sales_src.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(sales_src);
        center_panel.add(sales_src, gc);
        gc.gridy = 8;

        // freight in exempt flag
        EDynArray ynIDsFreight = new EDynArray("1\u00fd0\u00fd");
        EDynArray ynDispsFreight = new EDynArray("Yes\u00fdNo\u00fd");
        DataValidation frtVal = new DataValidation(ynIDsFreight, ynDispsFreight);
        frt_in_box = new InputField("freight in", frtVal, 3, false);
        frt_in_box.addInputChangeListener(this);
        frt_in_box.setNullsAllowed(true);
        order_entry.addViewOnlyComponent(frt_in_box);
        center_panel.add(frt_in_box, gc);

        gc.gridx = 3;
        gc.gridy = 0;
        cus_po = new InputField("Customer PO", new Validation(), 30, true);
        cus_po.setPreferredWidth(10);
        cus_po.addInputChangeListener(this);
        // Typed tilde characters are consumed before they reach the P/O text, so a P/O cannot
        // contain one.
        cus_po.getEditor().getEditorComponent().addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
                if (e.getKeyChar() == '~')
                {
                    e.consume();
                }
            }
        });
        // A blank P/O always passes. A non-blank P/O is checked against the customer layout only
        // when a layout exists, no server P/O validation is set and the current gen's status is
        // not B; in every other case it passes. Under the Swing InputVerifier contract a false
        // result keeps focus in the editor.
        cus_po.getEditor().setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean verify(JComponent input)
            {
                JTextField po_num = (JTextField) input;
                boolean validPO = po_num.getText().equals("");
                if (!validPO)
                {
                    if ((cus_po_format_validation != null) && (cus_po_validation == null) && !order.getField(Ledger.ORDER_STATUS, order.getGen()).equals("B"))
                    {
                        validPO = cus_po_format_validation.HasValidCustomerPOformatLayout(po_num.getText());
                    }
                    else
                    {
                        validPO = true;
                    }
                }
                return validPO;
            }
        });
        order_entry.addViewOnlyComponent(cus_po);
        center_panel.add(cus_po, gc);
        gc.gridy = 1;
        cus_rel = new InputField("Release", new Validation(), 30, true);
        cus_rel.addInputChangeListener(this);
        center_panel.add(cus_rel, gc);
        order_entry.addViewOnlyComponent(cus_rel);

        gc.gridy = 4;
        // Created unfiltered here; updatePickerValidation, which orderLoaded, setOrder and
        // doDisplay call after this, may narrow it to the stock branch. checker_validation below
        // gets the same treatment inline.
        picker_validation = new Validation("S:VERF.PICKER", "MCU");
        picker = new InputField("Picker", picker_validation, 20, true);
        picker.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(picker);
        center_panel.add(picker, gc);
        gc.gridy = 5;
        
        checker_validation = new Validation("S:VERF.CHECKER", "MCU"); 
        checker = new InputField("Checker", checker_validation, 20, true);
        checker.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(checker);
        center_panel.add(checker, gc);
        gc.gridy = 6;
        // Export flag
        EDynArray ynIDsExp = new EDynArray("1\u00fd0");
        EDynArray ynDispsExp = new EDynArray("Yes\u00fdNo");
        DataValidation valOut = new DataValidation(ynIDsExp, ynDispsExp);
        export_only = new InputField("export", valOut, 3, false);
        export_only.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(export_only);
        center_panel.add(export_only, gc);

        gc.gridy = 7;
        // Display only: no validation, not editable, and neither listened to nor registered as a
        // view-only component; doDisplay fills it from EXPORT_STATUS.
        export_status = new InputField("export_status", null, 10, true);
        center_panel.add(export_status, gc);
        export_status.setEditable(false);
        gc.gridy = 8;
        terms_field = new InputField("Terms", new Validation("S:VERF.INP.STERMS", "MCU"), 12, true);
        terms_field.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(terms_field);
        center_panel.add(terms_field, gc);
        gc.gridy = 9;
        frt_out_box = new InputField("freight out", frtVal, 3, false);
        frt_out_box.setNullsAllowed(true);
        frt_out_box.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(frt_out_box);
        center_panel.add(frt_out_box, gc);
        gc.gridx = 5;
        gc.gridy = 0;
        // Uses whatever order_by_validation holds now, which is null before the first doDisplay;
        // doDisplay later replaces the validation with setValidation and revalidates.
        order_by = new InputField("Ordered By", order_by_validation, 25, true);
        order_by.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(order_by);
        center_panel.add(order_by, gc);
        gc.gridy = 1;
        // This plain phone validation is temporary; setContactMediaValidations replaces it with
        // one tied to the ship-to entity or the ordered-by contact.
        phone_num = new InputField("Phone No", new PhoneNumberValidation(), 20, true);
        phone_num.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(phone_num);
        center_panel.add(phone_num, gc);
        gc.gridy = 2;
        email = new EmailInput("email", 53, true);
        email.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(email);
        center_panel.add(email, gc);

        // tax fields are placed by setCenterPanel
        tax_jur = new InputField("Tax Jurisdiction", new Validation("F:TAX.CODES", "MCU"), 10, true);
        tax_jur.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(tax_jur);

        tax_ex_id = new InputField("Tax Exempt Id", new Validation(), 20, true);
        tax_ex_id.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(tax_ex_id);
        tax_ex_code = new InputField("Tax Exempt Type", new Validation("C:VALID.TAX.EXEMPT.TYPES", ""), 20, true);
        tax_ex_code.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(tax_ex_code);
        quote_status = new InputField("Quote Status", new Validation("C:VALID.OE.QUOTE.STATUSES", ""), 20, true);
        quote_status.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(quote_status);
        
        ava_usage_type = new InputField("Avalara Usage Type", null, 20, true);
        ava_usage_type.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(ava_usage_type);

        prt_style = new InputField("Print Style", new Validation("F:PRINT.STYLES", "MCU"), 10, true); 
        // With forms enabled prt_style is still created, because doDisplay and clearAllData set
        // its value, but it gets no listener and setCenterPanel never adds it to the panel.
        if (!EclipseForms.isEclipseFormsEnabled())
        {
            prt_style.addInputChangeListener(this);
            order_entry.addViewOnlyComponent(prt_style);
        }

        // Listened to but not registered as a view-only component, so view-only mode does not lock
        // it through order_entry.
        prt_MTR = new EclipseCheckBox("Print MTR", "Print MTR's");
        prt_MTR.addInputChangeListener(this);
        
        //initialize the labels
        usage_label = new JLabel("Avalara Usage Type");
        quote_stat_label = new JLabel("Quote Status");
        print_style_label = new JLabel("Print Style");
        
        juris_label = new JLabel("Tax Jurisdiction");
        exempt_id_label = new JLabel("Tax Exempt ID #");
        exempt_code_label = new JLabel("Tax Exempt Code");
        order_by.setPreferredWidth(10);
        add(center_panel, BorderLayout.NORTH);

        // Bottom Panel
        instr_panel = new JPanel(new GridLayout(1, 2, 0, 0));
        shp_instr = new TextAreaInput("Shipping Instructions", 3, 38);
        shp_instr.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(shp_instr);

        shp_instr_label = Tools.createLabel("Shipping Instructions", 'I', shp_instr);
        JPanel shp_p = new JPanel(new BorderLayout());
        shp_p.add(shp_instr, BorderLayout.CENTER);
        shp_p.setBorder(new LabelBorder(shp_instr, shp_instr_label, 1));
        internal_notes = new TextAreaInput("Internal Notes", 3, 38);
        internal_notes.addInputChangeListener(this);
        order_entry.addViewOnlyComponent(internal_notes);
        JPanel p = new JPanel(new BorderLayout());
        p.add(internal_notes, BorderLayout.CENTER);
        LabelBorder internal_notes_border = new LabelBorder(p, new JLabel("Internal Notes"), 1);
        p.setBorder(internal_notes_border);
        instr_panel.add(shp_p);
        instr_panel.add(p);
        add(instr_panel, BorderLayout.CENTER);
        // Starts a new list of change comments for SOE.HEADER.UPD; updateRun empties it again
        // after each call that does not throw.
        comments = new EDynArray();
    }

    /**
     * Sets use_ava and places rows 4 and down of columns 4 and 5, then the Print MTR box. It only
     * adds components, so doDisplay removes the previous set before each call; it reads order
     * without a null check when use_ava is set or the control value is not blank.
     */
    public void setCenterPanel()
    {
        // Check for Avalara
        String avalaraDate = Tools.readRecord("CONTROL", "AVALARA.OPTIONS").get(1).toString();
        String shipDate = "0";
        if (order != null)
        {
            shipDate = order.getField(Ledger.SHIP_DATE, order.getGen());
            if (!order.getField(Ledger.RETURN_TAX_DATE, order.getGen()).isEmpty())
            {
                shipDate = order.getField(Ledger.RETURN_TAX_DATE, order.getGen());
            }
        }
        use_ava = (!avalaraDate.equals("")) && (Tools.uniInt(avalaraDate) <= Tools.uniInt(shipDate));
        // a gen shipped before the Avalara date still uses Avalara if it has an Avalara conversion tax
        if (!use_ava && Tools.uniInt(avalaraDate) > Tools.uniInt(shipDate) && !avalaraDate.equals("") && 
        		!order.getField(Ledger.AVALARA_CONV_TAX, order.getGen()).isEmpty())
        {
        	use_ava = true;
        }
        
        if (use_ava)
        {
            // Usage-type layout: usage type in row 4, quote status in row 5 and print style in row
            // 6 when forms are disabled; the tax jurisdiction and exemption fields are left off
            // the panel.
            gc.gridx = 4;
            gc.gridy = 4;
            center_panel.add(usage_label, gc);
            gc.gridy = 5; 
            center_panel.add(quote_stat_label, gc);
            if (!EclipseForms.isEclipseFormsEnabled())
            {
                gc.gridy = 6; 
                center_panel.add(print_style_label, gc);
            }
            gc.gridx = 5;
            gc.gridy = 4; 
            
            String ship_cn = order.getField(Ledger.SHIP_TO_ENTITY, order.getGen());
            String bill_cn = order.getField(Ledger.BILL_TO_ENTITY, order.getGen());
            String usage_type = Tools.readRecord("ENTITY",ship_cn, 221).toString();
            if (usage_type.equals("") && !ship_cn.equals(bill_cn))
                usage_type = Tools.readRecord("ENTITY",bill_cn, Entity.AVALARA_USAGE_TYPE).toString();
            
            center_panel.add(ava_usage_type, gc);
            gc.gridy = 5; 
            center_panel.add(quote_status, gc);
            if (!EclipseForms.isEclipseFormsEnabled())
            {
                gc.gridy = 6; 
                center_panel.add(prt_style, gc);
            }
        }
        else
        {
            // Jurisdiction layout: jurisdiction, exempt ID, exempt code and quote status in rows 4
            // to 7, and print style in row 8 when forms are disabled.
            gc.gridx = 4;
            gc.gridy = 4;
            center_panel.add(juris_label, gc);
            gc.gridy = 5;
            center_panel.add(exempt_id_label, gc);
            gc.gridy = 6;
            center_panel.add(exempt_code_label, gc);
            gc.gridy = 7;
            center_panel.add(quote_stat_label, gc);
            if (!EclipseForms.isEclipseFormsEnabled())
            {
                gc.gridy = 8;
                center_panel.add(print_style_label, gc);
            }
            gc.gridx = 5;
            gc.gridy = 4;
            center_panel.add(tax_jur, gc);
            gc.gridy = 5;
            center_panel.add(tax_ex_id, gc);
            gc.gridy = 6;
            center_panel.add(tax_ex_code, gc);
            gc.gridy = 7;
            center_panel.add(quote_status, gc);
            if (!EclipseForms.isEclipseFormsEnabled())
            {
                gc.gridy = 8;
                center_panel.add(prt_style, gc);
            }
        }
        
        // gc.gridy still holds the last row used, so the checkbox lands one row lower in column 5;
        // e.g. jurisdiction layout with forms disabled ends at row 8, so Print MTR goes in row 9,
        // while the usage-type layout with forms enabled ends at row 5 and puts it in row 6.
        gc.gridy++;
        center_panel.add(prt_MTR,gc);
    }

    /**
     * Called from createPanel when fields already exist: clears the required-field rules held by
     * order_entry and takes both panels out of this container, so the next build starts from an
     * empty layout.
     */
    protected void removeFields()
    {
        order_entry.removeAllRequiredFieldsByRule();
        remove(center_panel);
        remove(instr_panel);
        center_panel = null;
        instr_panel = null;
    }

    /** Process changes made to the header input fields */
    public void inputValueChanged(InputChangeEvent e)
    {
         // This local orderEntry hides the field of the same name and is worked out from
         // order_entry again on each event; it is only used to refresh the shipment pane.
         OrderEntry orderEntry = null; 
         if (order_entry instanceof OrderEntry)
                orderEntry = (OrderEntry) order_entry;
        // Dispatches on the component that fired. Most branches pass a ledger key, a description
        // and a led_attb string to updateItem; that string is also the key copy mode uses to
        // replay the edit on other gens.
        Object src = e.getSource();
        if (src.equals(cus_po))
        {
            // Tabs in the P/O become spaces and the ends are trimmed, e.g. ' A1<tab>B2 ' becomes
            // 'A1 B2'; the cleaned value is written back to the field before doCustomerPOChange
            // validates and saves it.
            String custPo = Tools.replace(e.getNewID(), "\t", " ").trim();
            cus_po.setValue(custPo, custPo, false);
            doCustomerPOChange(custPo, e.getOldID());
            if (orderEntry != null) 
                orderEntry.updateShipmentPane();
        }
        else if (src.equals(terms_field))
        {
            // split terms may not be set on an invoiced gen
            String splitFlag="";
            // Attribute 33 of the TERMS record is read as the split flag, and any non-blank value
            // counts as split terms. If the current gen already has an invoice ID, the old ID and
            // display are put back and the method returns before anything is saved.
            if(!terms_field.getID().equals(""))
            {
             EDynArray value=Tools.readRecord("TERMS", terms_field.getID(),33);
             if(value!=null)
               splitFlag=value.get(1).toString();
             if(!splitFlag.equals("")&& !order.getField(Ledger.INVOICE_ID, order.getGen()).equals(""))
             {
               EclipseOptionPane.showErrorMessage(null,order_entry,"You can not Change Terms to Split Terms on an Invoiced Gen.\nPlease Reopen the Gen Before Changing to Split Terms!!","Invalid payment term");  
               terms_field.setID(e.getOldID());
               terms_field.setDisplayString(e.getOldDisplayString());
               return ;
             }
            }
            doInputChange(Ledger.TERMS, terms_field, "Payment Terms", "29");
        }
        else if (src.equals(phone_num))
        {
            // A phone edit opens a ContactInfoUpdate dialog aimed at the ship-to entity, or at the
            // ordered-by contact when contacts are validated and ordered-by is set. A Cancel
            // result restores the old number and saves nothing; a null or any other result goes on
            // to save.
            String actionFor = "Ship To";
            String id = order.getField(Ledger.SHIP_TO_ENTITY, order.getGen());
            if (validate_contact && !order_by.getID().isEmpty())
            {
                actionFor = "Contact";
                id = order_by.getID();
            }
            ContactInfoUpdate messageDialog = new ContactInfoUpdate(actionFor, id, "Phone Number", phone_num.getID(), e.getOldID(), order.getID());
            String result = EclipseWindowController.showDialog(order_entry, messageDialog, true);
            if (result != null)
            {
                if (result.equals("Cancel"))
                {
                    phone_num.setID(e.getOldID());
                    phone_num.setDisplayString(e.getOldDisplayString());
                    return;
                }
            }
            doInputChange(Ledger.PHONE_NO, phone_num, "Phone Number", "71");
            if (orderEntry != null)
                orderEntry.updateShipmentPane();
        }
        else if (src.equals(internal_notes))
        {
            doInternalNotesInputChange();
        }
        else if (src.equals(order_date))
        {
            doDateInputChange();
        }
        else if (src.equals(sales_src))
        {
            doInputChange(Ledger.SALES_SOURCE, sales_src, "Sale Source", "3");
        }
        else if (src.equals(order_by))
        {
            // After doOrderByField, clearing ordered-by while contacts are validated restores the
            // ship-to phone and email that doDisplay captured and saves both. The contact-media
            // validations are rebuilt afterwards because their target depends on whether
            // ordered-by is set.
            doOrderByField();
            if (order_by.getID().isEmpty() && validate_contact)
            {
                phone_num.setValue(shipTo_phone_num);
                doInputChange(Ledger.PHONE_NO, phone_num, "Phone Number", "71");
                email.setValue(shipTo_email_add);
                doInputChange(Ledger.EMAIL_ADDRESS, email, "Email Address", "136,15");
            }
            setContactMediaValidations();
            if (orderEntry != null)
                orderEntry.updateShipmentPane();
        }
        else if (src.equals(tax_jur))
        {
            // The raw ID is passed on; doTaxJurField keeps only the part before the first tilde.
            doTaxJurField(e.getNewID());
        }
        else if (src.equals(br))
        {
            doBranchInputChange();
        }
        else if (src.equals(writer))
        {
            doInputChange(Ledger.WRITER, writer, "Written By", "73");
        }
        else if (src.equals(out_slsmn))
        {
            doInputChange(Ledger.SALESMAN, out_slsmn, "Out Salesperson", "72");
            checkSplitComms("O");
        }
        else if (src.equals(in_slsmn))
        {
            doInputChange(Ledger.SALESMAN_IN, in_slsmn, "In Salesperson", "34");
            checkSplitComms("I");
        }
        else if (src.equals(cus_rel))
        {
            doInputChange(Ledger.RELEASE_NO, cus_rel, "Release Number", "65");
            if (orderEntry != null)
                orderEntry.updateShipmentPane();
        }
        else if (src.equals(picker))
        {
            doInputChange(Ledger.PICKER, picker, "Picked By", "66");
        }
        else if (src.equals(checker))
        {
            doInputChange(Ledger.CHECKER, checker, "Checked By", "136,12");
        }
        else if (src.equals(shp_instr))
        {
            doShipInstInputChange();
        }
        else if (src.equals(tax_ex_id))
        {
            doInputChange(Ledger.TAX_EXEMPT_NO, tax_ex_id, "Tax Exempt ID #", "61");
        }
        else if (src.equals(tax_ex_code))
        {
            doInputChange(Ledger.TAX_CODE, tax_ex_code, "Tax Exempt Code", "101");
        }
        else if (src.equals(frt_in_box))
        {
            doFreightInChange(e.getNewID());
        }
        else if (src.equals(frt_out_box))
        {
            doFreightOutChange(e.getNewID());
        }
        else if(src.equals(export_only))
        {
            doExportChange(e.getNewID());
        }
        else if (src.equals(quote_status))
        {
            doInputChange(Ledger.QUOTE_STATUS, quote_status, "Quote Status", "136,5");
        }
        else if (src.equals(ava_usage_type))
        {
            // Marks the field as overridden on screen; setOrderValue also sets
            // AVALARA_USAGE_TYPE_OVRD to 1 on each gen it writes.
            ava_usage_type.setOverriden(true);
            doInputChange(Ledger.AVALARA_USAGE_TYPE, ava_usage_type, "Avalara Usage Type", "136,6");
        }
        else if (src.equals(prt_style))
        {
            doInputChange(Ledger.PRINT_STYLE, prt_style, "Print Style", "77");
        }
        else if (src.equals(prt_MTR))
        {
            // Unchecking Print MTR needs a Yes to go ahead; any other answer re-checks the box and
            // saves nothing. Checking it saves without asking.
            if (!prt_MTR.isSelected())
            {
                int ret_val = EclipseOptionPane.showConfirmDialog("Print MTR", order_entry, "WARNING!  This will clear all the Print MTR settings on this order.  Continue?", "Print MTR", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                if (ret_val != EclipseOptionPane.YES_OPTION)
                {
                    prt_MTR.setSelected(true);
                    return;
                }
            }
            // The checkbox overload of doInputChange saves 1 when selected and 0 when not.
            doInputChange(Ledger.PRINT_MTR, prt_MTR, "Print MTR's", "127,6");
            
        }
        else if (src.equals(email))
        {
            String emailID = "";
            String emailDisp = "";
            if (!email.getID().isEmpty())
            {
                String emailName = Tools.trim(Tools.field(email.getID().toString(), '<', 1), 2);
                emailID = Tools.field(email.getID().toString(), '<', 2);
                if (emailID.isEmpty())
                    emailID = email.getID().toString();
                else
                    emailID = Tools.field(emailID, '>', 1);
                emailDisp = email.getDisplayString().toString();
                if (Tools.dcount(email.getID(), '\u00fb') == 1)
                {
                    if (emailName.isEmpty())
                        emailName = emailID;
                    emailID = emailID + "\u00fb" + emailName;
                }

                // If the display text did not change the handler ends with no dialog and no save;
                // a cleared email skips this check and goes to the dialog.
                if (emailDisp.equals(e.getOldDisplayString()))
                    return;
            }

            // Same ContactInfoUpdate target choice as for the phone, but the dialog gets the
            // parsed address from getEmailAddress rather than the raw ID.
            String actionFor = "Ship To";
            String id = order.getField(Ledger.SHIP_TO_ENTITY, order.getGen());
            if (validate_contact && !order_by.getID().isEmpty())
            {
                actionFor = "Contact";
                id = order_by.getID();
            }
            ContactInfoUpdate messageDialog = new ContactInfoUpdate(actionFor, id, "Email Address", email.getEmailAddress(), e.getOldID(), order.getID());
            String result = EclipseWindowController.showDialog(order_entry, messageDialog, true);
            if (result != null)
            {
                if (result.equals("Cancel"))
                {
                    email.setID(e.getOldID());
                    email.setDisplayString(e.getOldDisplayString());
                    return;
                }
            }
            // The rebuilt ID and display are applied only after the dialog, so Cancel restores the
            // old ID instead of the parsed form; a cleared email is saved empty.
            if (!email.getID().isEmpty())
            {
                email.setID(emailID);
                email.setDisplayString(emailDisp);
            }
            doInputChange(Ledger.EMAIL_ADDRESS, email, "Email Address", "136,15");
        }
    }

    /**
     * Displays with first_time_display_info, which isLeavingTabOK sets to true and the ordered-by
     * and tax-jurisdiction handlers set to false; afterwards it runs one required-field check if a
     * caller requested it with setCheckRequiredAfterDisplay.
     */
    @Override
    public void displayInformation()
    {
        displayInformation(first_time_display_info);
        if (isCheckRequiredAfterDisplay())
        {
            checkRequiredField(true, false);
            setCheckRequiredAfterDisplay(false);
        }
    }

    public void displayInformation(boolean first_time)
    {
        doDisplay(first_time);
    }

    /**
     * Tells the host that this tab supplies its own menus through getExternalMenus.
     */
    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    /**
     * Returns false at the first missing requirement. With displayMessage set it also moves the
     * order and host to the failing gen, shows the message and focuses the field. When not closing
     * only the current gen is checked; when closing, gens 1 to getNumGens are checked in order, so
     * the lowest failing gen is reported.
     */
    public boolean checkRequiredField(boolean displayMessage, boolean isClosing)
    {
        // Forces a first display so check_po, check_release, check_auth and use_ava describe this
        // order before they are tested.
        if (!has_been_visited)
            doDisplay(true);
        // An empty branch fails only when a message is wanted; with displayMessage false this
        // check passes.
        if (br.getID().equals("") && displayMessage)
        {
            EclipseOptionPane.showErrorMessage("Valid Branch", order_entry, "You must select a valid branch.");
            requestFieldFocus(BRANCH_FIELD);
            return false;
        }
        // For job orders the P/O is required only of users holding JOB.MGMT.SUPERUSER; for other
        // users jobok is false and the P/O check below is skipped.
        boolean jobok = true; //job mgmt superuser
        if (order.isJobMgmt())
        	jobok = Authorization.checkKey("JOB.MGMT.SUPERUSER");
        
        int firstGen;
        int lastGen;
        if (!isClosing)
        {
            firstGen = order.getGen();
            lastGen = order.getGen();
        }
        else
        {
            firstGen = 1;
            lastGen = order.getNumGens();
        }
        for (int genIt = firstGen; genIt <= lastGen; ++genIt)
        {
            // Gens with status X, $ or Y are skipped by every check below.
            if (order.getField(Ledger.ORDER_STATUS, genIt).equals("X") || 
                 order.getField(Ledger.ORDER_STATUS, genIt).equals("$") ||
                 order.getField(Ledger.ORDER_STATUS, genIt).equals("Y") )
                continue;
            // A blank P/O fails when check_po and jobok are both true and the gen's status is not
            // B.
            if (order.getField(Ledger.TRANSACTION_ID, genIt).equals("") && 
                 check_po &&
                 jobok &&
                 !order.getField(Ledger.ORDER_STATUS, genIt).equals("B"))               
            {
                if (displayMessage)
                {
                    // Switching the order and the host to the failing gen before the message lets
                    // the user see and fix that gen's value; the same switch is repeated in each
                    // check below.
                    int newGen = genIt;
                    order.setGen(newGen);
                    if (order_entry instanceof OrderEntry)
                    {
                        ((OrderEntry) order_entry).setGen(newGen, true, true, true);
                    }
                    EclipseOptionPane.showErrorMessage("Require PO", order_entry, "P/O Number is required.");
                    requestFieldFocus(PO_NUMBER_FIELD);
                }
                return false;
            }
            // A blank release number fails when check_release is set, except on status B gens.
            if (order.getField(Ledger.RELEASE_NO, genIt).equals("") &&
                    check_release &&
                    !order.getField(Ledger.ORDER_STATUS, genIt).equals("B"))
            {
                if (displayMessage)
                {
                    int newGen = genIt;  
                    order.setGen(newGen);
                    if (order_entry instanceof OrderEntry)
                    {
                        ((OrderEntry) order_entry).setGen(newGen, true, true, true);
                    }
                    EclipseOptionPane.showErrorMessage("Require Release Number", order_entry, "Release Number is required.");
                    requestFieldFocus(REL_NUMBER_FIELD);
                    // Remembered so the next doDisplay with focus_after_update set focuses this
                    // field instead of the P/O field, then clears it.
                    focus_after_upd_target = REL_NUMBER_FIELD;
                }
                return false;
            }
            // Ordered-by is required whenever check_auth is set; unlike the P/O and release
            // checks, status B gens are not exempt.
            if (order.getField(Ledger.ORDERED_BY, genIt).equals("") && check_auth)
            {
                if (displayMessage)
                {
                    int newGen = genIt;  
                    order.setGen(newGen);
                    if (order_entry instanceof OrderEntry)
                    {
                        ((OrderEntry) order_entry).setGen(newGen, true, true, true);
                    }
                    EclipseOptionPane.showErrorMessage("Require Order By", order_entry, "Ordered By is required.");
                    requestFieldFocus(ORDER_BY_FIELD);
                    focus_after_upd_target = ORDER_BY_FIELD;
                }
                return false;
            }
            // A blank jurisdiction fails only in jurisdiction mode; with use_ava set the
            // jurisdiction is not required.
            if (order.getField(Ledger.TAX_JUR, genIt).equals("") && !use_ava)
            {
                if (displayMessage)
                {
                    int newGen = genIt;  // Ensure our Gen change is visible all the way up to the tab
                    order.setGen(newGen);
                    if (order_entry instanceof OrderEntry)
                    {
                        ((OrderEntry) order_entry).setGen(newGen, true, true, true);
                    }
                    EclipseOptionPane.showErrorMessage("Require Tax Jurisdiction", order_entry, "Tax Jurisdiction is required.");
                    requestFieldFocus(TAX_JUR_FIELD);
                    focus_after_upd_target = TAX_JUR_FIELD;
                }
                return false;
            }
        }
        return true;
    }

    /** return result of actual isLeavingTabOK call */
    @Override
    public boolean isLeavingTabAllowedImpl()
    {
        return (isLeavingTabOK());
    }

    /**
     * Required-field rules are kept by the host; this passes the tab itself so the host can check
     * rules against its fields.
     */
    @Override
    protected boolean checkRequiredFieldsByRule()
    {
        return (order_entry.checkRequiredFieldsByRule(this));
    }

    /** Execute all task required when leaving the header tab. */
    private boolean isLeavingTabOK()
    {
        // Order of checks: required fields with messages, P/O layout, then the copy-to-all dialog,
        // then the leave-tab prompt. Any false result keeps the user on the tab; a missing or
        // view-only order may always leave.
        if (order == null)
            return true;
        if (order.isViewOnly())
            return true;
        if (!checkRequiredField(true, false)) return false;

        // The layout check is repeated here because a P/O already on the order may not match a
        // layout set up after it was entered.
        if (!validatePOformatValidation(cus_po.getID()))
        {
            requestFieldFocus(PO_NUMBER_FIELD);
            return false;
        }

        // copy mode is prompt
        if (copy_mode == 2 && !upd_array.equals("") && order.getNumGens() >= 2)
        {
            // getOpenGens lists the current gen first, so the dialog appears only when at least
            // one other open gen exists; e.g. gens 1 to 3 with gen 2 invoiced and gen 1 current
            // gives 1 and 3, and the dialog shows.
            EDynArray gen_mv = getOpenGens();
            if (gen_mv.dcount(1) > 1)
            {
                OEHeaderCopyChanges chg_dialog = new OEHeaderCopyChanges(order, upd_array);
                String ret = EclipseWindowController.showDialog(order_entry, chg_dialog, true);
                // Cancel keeps the user on the tab
                if (ret.equals("CANCEL"))
                {
                    return false;
                }
                else if (!ret.equals(""))
                {
                    // Any answer other than CANCEL or empty applies every pending change to all
                    // open gens and empties the list; an empty answer leaves the changes pending
                    // for the next exit.
                    updateAllGens();
                    upd_array.setValue("");                                                 
                }
            }
        }
        doPrompt();

        // The next displayInformation call is treated as a first-time display again.
        first_time_display_info = true;
        return true;
    }

    public boolean hasBeenVisited()
    {
        return (has_been_visited);
    }

    /**
     * An unvisited tab does not block closing; a visited one runs the same leaving checks as a tab
     * switch through isLeavingTabAllowed.
     */
    @Override
    public boolean windowCloseAllowed()
    {
        if (has_been_visited)
            return isLeavingTabAllowed();
        else
            return true;
    }

    //////////////////////////////////////////////////////////////////////
    // USER INPUT METHODS
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Dispatches on the menu item text, so each string here has to match the text used in
        // getExternalMenus exactly; On, Off and Prompt come from the Copy To All items.
        String cmd = e.getActionCommand();

        if (cmd.equals("Additional Information"))
        {
            doAdditionalInfo();
        }
        else if (cmd.equals("Additional Address"))
        {
            doAdditionalAddress();
        }
        else if (cmd.equals("Salesperson Split Commission"))
        {
            doSplitCommision("", "");
        }
        else if (cmd.equals("EDI"))
        {
            doEDI();
        }
        else if (cmd.equals("Change Ship-To"))
        {
            doChangeShipTo();
        }
        else if (cmd.equals("Job Maintenance"))
        {
            doJobMaintenance();
        }
        else if (cmd.equals("Sales Opportunity Maintenance"))
        {
            doOpportunityMaintenance();
        }
        else if (cmd.equals("Product Certification Maintenance"))
        {
            doProductCert();
        }
        else if (cmd.equals("Customer Credit Inquiry"))
        {
            doCustomerCreditTask();
        }
        else if (cmd.equals("Form Type Override"))
        {
            doFormTypeOverrides();
        }
        else if (cmd.equals("Standard Instructions"))
        {
            // Standard Instructions opens comment id 2 and Standard Notes id 3; doStandardNotes
            // uses the id to choose which text area to record and focus.
            doStandardNotes(2);
        }
        else if (cmd.equals("Standard Notes"))
        {
            doStandardNotes(3);
        }
        else if (cmd.equals("On") || cmd.equals("Off") || cmd.equals("Prompt"))
        {
            doCheckBoxTask(cmd);
        }
        else if (cmd.equals("Send to Locker"))
        {
            OrderTools.doParcelPending(orderEntry, order, order.getGen());
        }
    }

    /**
     * Builds new Edit and Tools menus on each call and stores them in menu, which doCheckAuth
     * later scans. The three copy-mode items are recreated too and grouped so only one can be
     * selected; setCopyMode marks the one matching copy_mode on the next display.
     */
    public Component[] getExternalMenus()
    {
        menu = new EMenu[2];
        menu[0] = new EMenu("Edit", 'E', order_entry, order_entry);
        menu[0].setParentPane(order_entry);
        menu[0].addItem("Additional Information", 100, 100, this, false, false);
        menu[0].addSeparator();
        menu[0].addItem("Additional Address", 'T', 'T', this, false, false);
        menu[0].addItem("Salesperson Split Commission", 'S', 0, this, false, false);
        menu[0].addItem("EDI", 'E', 'E', this, false, false);
        menu[0].addItem("Product Certification Maintenance", 'P', 0, this, false, false);
        menu[0].addItem("Change Ship-To", 'H', 0, this, true, false);
        menu[0].addItem("Job Maintenance", 'J', 'J', this, false, false);
        menu[0].addItem("Sales Opportunity Maintenance", 'Y', 'Y', this, false, false);
        // Both optional items are added after Change Ship-To, so they do not change its position.
        if (AddOnProducts.isAddOnEnabled(105))
            menu[0].addItem("Send to Locker", 'L', 'L', this, false, false);
        if (EclipseForms.isEclipseFormsEnabled())
            menu[0].addItem("Form Type Override", 'O', 'O', this, false, false);
        // Item 6 is "Change Ship-To" by insertion order: Additional Information, separator,
        // Additional Address, Split Commission, EDI, Product Certification, then that item. It casts to OrderEntry, so it
        // is disabled for other hosts. Adding or reordering items above it changes which item is
        // disabled.
        if (!(order_entry instanceof OrderEntry))
        {
            menu[0].getItem(6).setEnabled(false);
        }
        menu[1] = new EMenu("Tools", 'O', order_entry, order_entry);
        menu[1].addItem("Customer Credit Inquiry", 'C', 0, this, false, false);
        // Added without a listener and disabled, so choosing it does nothing.
        menu[1].addItem("Shipping Companies", 'P', 'P', false, false).setEnabled(false);
        menu[1].addItem("Standard Instructions", 'I', 'I', this, false, false);
        menu[1].addItem("Standard Notes", 'N', 'N', this, false, false);
        menu[1].addSeparator();
        // A ButtonGroup makes On, Off and Prompt mutually exclusive; each one sends its own text
        // to actionPerformed.
        EMenu copy_menu = new EMenu("Copy To All");
        copy_menu.setMnemonic('y');
        on_item = new ECheckBoxMenuItem("On", 'O');
        on_item.setParentPane(order_entry);
        on_item.addActionListener(this);
        off_item = new ECheckBoxMenuItem("Off", 'f');
        off_item.setParentPane(order_entry);
        off_item.addActionListener(this);
        prompt_item = new ECheckBoxMenuItem("Prompt", 'P');
        prompt_item.setParentPane(order_entry);
        prompt_item.addActionListener(this);
        ButtonGroup bg = new ButtonGroup();
        bg.add(on_item);
        bg.add(off_item);
        bg.add(prompt_item);
        copy_menu.add(on_item);
        copy_menu.add(off_item);
        copy_menu.add(prompt_item);
        menu[1].add(copy_menu);
        return menu;
    }

    // Disable the fields the user is not authorized to edit
    public void disableUnauthorizedFields()
    {
        // Apart from internal notes and the job-order P/O, this only makes fields non-editable and
        // never makes them editable again, so a field locked once stays locked until createPanel
        // builds a new one. It runs on the first display of a visit and after every updateField.
        if (order == null) return;

        String slsman = order.getField(Ledger.SALESMAN);
        String wrtr = order.getField(Ledger.WRITER);
        String user = EclipseSession.getUserID();
        String jobno = "";
        
        // For job orders the job number is the first seven characters of the generic index; for
        // other orders jobno stays empty and the P/O rule at the end is skipped.
        if (order.isJobMgmt())
            jobno = order.getField(Ledger.GENERIC_INDEX).substring(0, 7);
        
        // Level 2 or higher on SOE.WRITER.EDIT always leaves the writer editable.
        if (((Authorization.getLevel("SOE.WRITER.EDIT") < 2) && (!(wrtr.equals(user)) || (Authorization.getLevel("SOE.WRITER.EDIT") != 1)))) 
        // Disable writer only if authority is 0, or if authority is 1 and user is not writing the order.
            writer.setEditable(false);

        // user can edit salesperson fields if SOE.SALESPERSON.EDIT (default)
        // or if we're not using default and it's his/her order
        if (!Authorization.checkKey("SOE.SALESPERSON.EDIT") && !slsman.equals(user))
        {
            out_slsmn.setEditable(false);
        }

        // The in salesperson follows the same rule as the out salesperson but compares the user
        // with SALESMAN_IN.
        if (!Authorization.checkKey("SOE.SALESPERSON.EDIT") && !order.getField(Ledger.SALESMAN_IN).equals(user))
        {
            in_slsmn.setEditable(false);
        }
        // Sales source is locked only when this control record's first value is true and the user
        // lacks SOE.SALES.SOURCE.EDIT.
        EDynArray slsSrcCtrlRec = Tools.readControlRecord("DISABLE.EDIT.SALES.SOURCE");
        boolean disableSlsSrc = slsSrcCtrlRec.get(1).toBoolean();
        if (disableSlsSrc && !Authorization.checkKey("SOE.SALES.SOURCE.EDIT"))
        {
            sales_src.setEditable(false);
        }
        
        // The price branch is locked for users holding SOE.DISALLOW.PRCBR.CHG, checked without the
        // superuser override, and for every DTS purchase order, sales order or shipment.
        boolean isDts = (order.isDTSPurchaseOrder() || order.isDTSSalesOrder() || order.isDTSShipment());
        
        if (Authorization.checkKeyWithoutSuperuser("SOE.DISALLOW.PRCBR.CHG") || isDts)
        {
            br.setEditable(false);
        }
        // Tax edit level 1 locks only the jurisdiction; level 0 or below also locks the usage type
        // and both exemption fields; level 2 and up leaves all four editable.
        int tax_level = Authorization.getLevel("SOE.TAX.EDIT");
        if (tax_level <= 1)
        {
            tax_jur.setEditable(false);
        }
        
        if (tax_level <= 0)
        {
            ava_usage_type.setEditable(false);
            tax_ex_code.setEditable(false);
            tax_ex_id.setEditable(false);
        }

        if (!Authorization.checkKey("SOE.PAYMENT.TERMS.EDIT"))
        {
            terms_field.setEditable(false);
        }

        // On a view-only order, internal notes are made editable again for users holding
        // SOE.EDIT.VIEW.ONLY.NOTES.
        if (Authorization.checkKey("SOE.EDIT.VIEW.ONLY.NOTES") && order.isViewOnly())
        {
            internal_notes.setEditable(true);
        }

        // On job orders the P/O is editable for JOB.MGMT.SUPERUSER, and otherwise only when the
        // order is not view-only and the user holds SOE.JM.EDIT.CUST.PO.
        if (jobno != "")
        {
        	if (!Authorization.checkKey("JOB.MGMT.SUPERUSER") && (order.isViewOnly() || !Authorization.checkKey("SOE.JM.EDIT.CUST.PO")))
   		   {
   		   		cus_po.setEditable(false);	
   		   }
   		   else
   		   {
   			   cus_po.setEditable(true);
   		   }
        }
    }

    /** Ask the user if the line items should be update with new pricing. */
    private void askToUpdatePrice()
    {
        // no_reprice comes from SOE.HEADER.INIT, with N when blank: P always asks, N reprices
        // without asking on an uninvoiced gen and asks on an invoiced one. Any other value leaves
        // update_price false, as does closed-period editing of a view-only order.
        update_price = false;
        if (order.isViewOnly() && order.isEditClosedPeriod())
            return;

        // If we shouldn't reprice then there is no need to ask
        if (no_reprice.startsWith("Y"))
            return;

        String invoice = order.getField(Ledger.INVOICE_ID);
        boolean prompt_reprice = no_reprice.startsWith("P") || (no_reprice.startsWith("N") && !invoice.isEmpty());
        if (prompt_reprice)
        {
            int ret_val = EclipseOptionPane.showConfirmDialog("Reprice All", order_entry, "Reprice all items?", "Reprice", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if (ret_val == EclipseOptionPane.YES_OPTION)
                update_price = true;
        }
        else if (no_reprice.startsWith("N") && invoice.isEmpty())
        {
            update_price = true;
        }
    }

    /** Update the database with the given value in the given field */
    protected void updateField(OrderFieldKey ledger_key, String new_value)
    {
        // Saves to the current gen only; an empty gen list makes setOrderValue use its single-gen
        // branches.
        updateField(ledger_key, new_value, new EDynArray(""));
    }

    /** Update <code>new_value</code> to the appropriate database field specified by <code>ledger_key</code>. */
    protected void updateField(OrderFieldKey ledger_key, String new_value, EDynArray gen_mv)
    {
        // Picks a comment prefix for the field; fields not listed get an empty prefix, and the
        // freight keys build their own messages. setOrderValue then changes the ledger in memory,
        // and SOE.HEADER.UPD receives the change together with the gen list before field
        // permissions are applied again.
        if (comments == null)
            comments = new EDynArray();
        String comment = "";
        String conv_delim = "";
        if (ledger_key == Ledger.TRANSACTION_ID)
            comment = "Changed Customer PO # from ";
        else if (ledger_key == Ledger.TERMS)
            comment = "Changed Terms from ";
        else if (ledger_key == Ledger.TAX_JUR)
            comment = "Tax Jurisdiction Changed from ";
        else if (ledger_key == Ledger.RELEASE_NO)
            comment = "Changed Release # from ";
        else if (ledger_key == Ledger.WRITER)
            comment = "Changed Writer from ";
        else if (ledger_key == Ledger.SALESMAN_IN)
            comment = "Changed In Salesperson from ";
        else if (ledger_key == Ledger.SALESMAN)
            comment = "Changed Out Salesperson from ";
        else if (ledger_key == Ledger.TAX_EXEMPT_NO)
            comment = "Changed Tax Exempt from ";
        else if (ledger_key == Ledger.TAX_JUR)
            comment = "Changed Geocode from ";
        else if (ledger_key == Ledger.TAX_CODE)
            comment = "Changed Tax Exempt Code from ";
        else if (ledger_key == Ledger.PICKER)
            comment = "Changed Picked By from ";
        else if (ledger_key == Ledger.CHECKER)
            comment = "Changed Checked By from ";
        else if (ledger_key == Ledger.ORDERED_BY)
            comment = "Changed Ordered By from ";
        else if (ledger_key == Ledger.PHONE_NO)
            comment = "Changed Phone Number from ";
        else if (ledger_key == Ledger.EMAIL_ADDRESS)
            comment = "Changed Email Address from ";
        else if (ledger_key == Ledger.SALES_SOURCE)
            comment = "Changed Sales Source from ";
        else if (ledger_key == Ledger.FRT_EXEMPT_IN)
            comment = "Changed Freight In Exempt from ";
        else if (ledger_key == Ledger.FRT_EXEMPT_OUT)
            comment = "Changed Freight Out Exempt from ";
        else if (ledger_key == Ledger.ORDER_DATE)
        {
            comment = "Changed Order Date from ";
            // Order dates get @@ in front of the old and new values, e.g. 'Changed Order Date from
            // @@<old> to @@<new>'.
            conv_delim = "@@";
        }
        else if (ledger_key == Ledger.EXPORT_ONLY)
            comment = "Changed Export Order from ";
        else if (ledger_key == Ledger.LEDGER_NOTATIONS)
            comment = "Changed Internal Notes from ";
        setOrderValue(ledger_key, new_value, gen_mv, comment, conv_delim);

        try
        {
            // A failure here is shown and logged only; the in-memory ledger change made by
            // setOrderValue stays in place.
            updateRun(gen_mv);
            disableUnauthorizedFields();
        }
        catch (Exception e)
        {
            String msg = "Error encountered while updating the ledger.";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Sets the order field with <code>new_value</code> for all gens specified by <code>gen_mv</code>
     * 
     * @return true if a value was changed
     */
    private boolean setOrderValue(OrderFieldKey ledger_key, String new_value, EDynArray gen_mv, String init_comment, String conv_delim)
    {
        // This comment uses the current gen's old value; the multi-gen branches rebuild it for
        // each gen. A comment is queued only when a value differs, but the field is written either
        // way, e.g. 'Changed Picked By from AB to CD'.
        String comment = init_comment + conv_delim + order.getField(ledger_key) + " to " + conv_delim + new_value;
        boolean updated = false;
        // The price branch ignores gen_mv and is written for the current gen only.
        if (ledger_key.equals(Ledger.PRICE_BRANCH))
        {
            if (!order.getField(ledger_key).equals(new_value))
            {
                comments.set(1, -1, comment);
                updated = true;
            }
            order.setField(Ledger.PRICE_BRANCH, new_value);
        }
        else if (ledger_key.equals(Ledger.TAX_JUR))
        {
            // Set override flag.
            if (!gen_mv.equals(""))
            {
                // Every gen in the list gets the override flag 1, even when its value was already
                // equal; only the differing gens add a comment.
                for (int i = 1; i <= gen_mv.dcount(1); i++)
                {
                    int gen = gen_mv.toInt(1, i);
                    if (!order.getField(Ledger.TAX_JUR, gen).equals(new_value))
                    {
                        comment = init_comment + conv_delim + order.getField(ledger_key, gen) + " to " + conv_delim + new_value;
                        comments.set(1, -1, comment);
                        updated = true;
                    }
                    order.setField(Ledger.TAX_JUR, gen, new_value);
                    order.setField(Ledger.TAX_JUR_OVRD, gen, "1");
                }
            }
            else
            {
                if (!order.getField(Ledger.TAX_JUR).equals(new_value))
                {
                    comments.set(1, -1, comment);
                    updated = true;
                }
                order.setField(Ledger.TAX_JUR, new_value);
                order.setField(Ledger.TAX_JUR_OVRD, "1");
            }
        }
        else if (ledger_key.equals(Ledger.TAX_EXEMPT_NO))
        {
            // Set override flag.
            if (!gen_mv.equals(""))
            {
                for (int i = 1; i <= gen_mv.dcount(1); i++)
                {
                    int gen = gen_mv.toInt(1, i);
                    if (!order.getField(Ledger.TAX_EXEMPT_NO, gen).equals(new_value))
                    {
                        comment = init_comment + conv_delim + order.getField(ledger_key, gen) + " to " + conv_delim + new_value;
                        comments.set(1, -1, comment);
                        updated = true;
                    }
                    order.setField(Ledger.TAX_EXEMPT_NO, gen, new_value);
                    order.setField(Ledger.TAX_EXEMPT_NO_OVRD, gen, "1");
                }
            }
            else
            {
                if (!order.getField(Ledger.TAX_EXEMPT_NO).equals(new_value))
                {
                    comments.set(1, -1, comment);
                    updated = true;
                }
                order.setField(Ledger.TAX_EXEMPT_NO, new_value);
                order.setField(Ledger.TAX_EXEMPT_NO_OVRD, "1");
            }
        }
        else if (ledger_key.equals(Ledger.FRT_EXEMPT_IN))
        {
            // Freight flags keep their own default and override rules in updateFreightExempt,
            // which also queues its own comments.
            updated = updateFreightExempt(FREIGHT_IN, gen_mv, new_value);
        }
        else if (ledger_key.equals(Ledger.FRT_EXEMPT_OUT))
        {
            updated = updateFreightExempt(FREIGHT_OUT, gen_mv, new_value);
        }
        else if (ledger_key.equals(Ledger.SHIP_ADDRESS))
        {
            // The ship address ignores gen_mv; the caller passes the whole multi-gen address,
            // already edited for the current gen.
            if (!order.getField(ledger_key).equals(new_value))
            {
                comments.set(1, -1, comment);
                updated = true;
            }
            order.setOrderField(Ledger.SHIP_ADDRESS, new_value);
        }
        else if (ledger_key.equals(Ledger.AVALARA_USAGE_TYPE))
        {
            // Same per-gen pattern as the jurisdiction, with AVALARA_USAGE_TYPE_OVRD set to 1 on
            // every gen written.
            if (!gen_mv.equals(""))
            {
                for (int i = 1; i <= gen_mv.dcount(1); i++)
                {
                    int gen = gen_mv.toInt(1, i);
                    if (!order.getField(Ledger.AVALARA_USAGE_TYPE, gen).equals(new_value))
                    {
                        comment = init_comment + conv_delim + order.getField(ledger_key, gen) + " to " + conv_delim + new_value;
                        comments.set(1, -1, comment);
                        updated = true;
                    }
                    order.setField(Ledger.AVALARA_USAGE_TYPE, gen, new_value);
                    order.setField(Ledger.AVALARA_USAGE_TYPE_OVRD, gen, "1");
                }
            }
            else
            {
                if (!order.getField(Ledger.AVALARA_USAGE_TYPE).equals(new_value))
                {
                    comments.set(1, -1, comment);
                    updated = true;
                }
                order.setField(Ledger.AVALARA_USAGE_TYPE, new_value);
                order.setField(Ledger.AVALARA_USAGE_TYPE_OVRD, "1");
            }
        }
        else
        {
            // e.g. a gen list of 1 and 3 where gen 1 already has the new value queues one comment
            // for gen 3 and writes the value to both.
            if (!gen_mv.equals(""))
            {
                for (int i = 1; i <= gen_mv.dcount(1); i++)
                {
                    int gen = gen_mv.toInt(1, i);
                    if (!order.getField(ledger_key, gen).equals(new_value))
                    {
                        comment = init_comment + conv_delim + order.getField(ledger_key, gen) + " to " + conv_delim + new_value;
                        comments.set(1, -1, comment);
                        updated = true;
                    }
                    order.setField(ledger_key, gen, new_value);
                }
            }
            else
            {
                if (!order.getField(ledger_key).equals(new_value))
                {
                    comments.set(1, -1, comment);
                    updated = true;
                }
                order.setField(ledger_key, new_value);
            }
        }
        return updated;
    }

    /** Whether changed internal notes should also be written to the direct gen */
    protected boolean shouldCopyNotesToPO(OrderFieldKey ledger_key)
    {
        // True only for internal notes on a status D order whose INT.NOTES.COPY control value is
        // true. The control record is read once and cached in copy_notes_to_po; a missing record
        // is cached as empty.
        if (ledger_key != Ledger.LEDGER_NOTATIONS)
            return false;

        if (!order.getField(Ledger.ORDER_STATUS).equals("D"))
            return false;

        if (copy_notes_to_po == null)
        {
            EDynArray rec = Tools.readControlRecord("INT.NOTES.COPY");
            if (rec == null)
                copy_notes_to_po = "";
            else
                copy_notes_to_po = rec.toString();
        }

        return (Tools.uniBoolean(copy_notes_to_po));
    }

    /** Update the order field and remember the change for copying to the other gens */
    protected void updateItem(OrderFieldKey ledger_key, String new_value, String attb_desc, String led_attb)
    {
        // Record gen specific changes unless copy mode is off
        if (copy_mode != 0 && ledger_key.isGenSpecific())
        {
            // In copy modes 1 and 2, gen-specific edits are kept in upd_array: attribute 2 holds
            // the value, 3 the description and 4 the led_attb string. A repeated description
            // reuses its slot, so editing Picked By twice keeps one entry with the latest value; a
            // negative locate result appends at dcount plus 1.
            int pos = upd_array.locate(attb_desc, 3, 0);
            if (pos < 0)
                pos = upd_array.dcount(3) + 1;
            upd_array.set(2, pos, new_value);
            upd_array.set(3, pos, attb_desc);
            upd_array.set(4, pos, led_attb);

            // upd_keys turns the led_attb string back into the ledger key when updateAllGens
            // replays the entry.
            upd_keys.put(led_attb, ledger_key);
        }

        if (shouldCopyNotesToPO(ledger_key))
        {
            // Notes are written to the current gen and the direct gen in one update; the return
            // skips the copy-mode step below for this path.
            int dir_gen = order.getDirectGen();

            if (dir_gen > 0)
            {
                EDynArray gen_mv = new EDynArray(order.getGen() + "\u00fd" + dir_gen);
                updateField(ledger_key, new_value, gen_mv);
                return;
            }
            // When the direct gen is not positive, the notes are saved like any other field.
        }
        // Writes to the current gen first; in copy mode 1 the same value is then pushed to the
        // other open gens.
        updateField(ledger_key, new_value);

        // copy mode is on
        if (copy_mode == 1)
        {
            // Mode 1 applies all pending changes to every open gen at once and empties the list,
            // which also writes the current gen a second time.
            updateAllGens();
            upd_array.clearValue();
        }
    }

    /** Perform all updates noted in the array upd_array. */
    private void updateAllGens()
    {
        // Replays each pending entry on the open gens in the order first recorded; each entry
        // makes its own updateField call and so its own SOE.HEADER.UPD call.
        EDynArray gen_mv = getOpenGens();
        int ct = upd_array.dcount(3);
        for (int i = 1; i <= ct; i++)
        {
            updateField(upd_keys.get(upd_array.get(4, i).toString()), upd_array.toString(2, i), gen_mv);
        }
    }

    /**
     * Retrieves a set of all open generations that will be used to update gen values on those existing gens.
     * 
     * @return EDynArray of open gens.
     */
    private EDynArray getOpenGens()
    {
        // Starts with the current gen, then adds each other gen with no invoice ID and a status
        // other than Y or $; e.g. current gen 2 of 4 with gen 3 invoiced gives 2, 1, 4. During
        // closed-period editing only the current gen is returned.
        int gen_ct = order.getNumGens();
        EDynArray gen_status = order.getAllGensEField(Ledger.ORDER_STATUS);
        EDynArray invoices = order.getAllGensEField(Ledger.INVOICE_ID);

        String curr_gen = "" + order.getGen();
        EDynArray gen_mv = new EDynArray(curr_gen);

        if (!order.isEditClosedPeriod())
        { // if editing a closed gen, update only on that gen
            for (int gen = 1; gen <= gen_ct; gen++)
            {
                if (invoices.equals(1, gen, "") && !curr_gen.equals("" + gen) && !gen_status.equals(1, gen, "Y") && !gen_status.equals(1, gen, "$"))
                    gen_mv.set(1, -1, gen);
            }
        }
        return gen_mv;
    }

    private void updateRun()
    {
        updateRun(new EDynArray());
    }

    /** Update all edits to an order */
    private void updateRun(EDynArray gen_mv)
    {
        // Argument 5 returns an error message. comments and update_price are reset only when the
        // call does not throw, so after an exception the same comments are sent again on the next
        // update.
        EDynArray upd_err_msg = new EDynArray();
        try
        {
            OESubroutine sbr = new OESubroutine(order, "SOE.HEADER.UPD", 7);
            sbr.setParentPane(order_entry);
            sbr.setArg(0, order.getID());
            sbr.setArg(1, "" + order.getGen());
            sbr.setArg(2, update_price); // reprice?
            sbr.setArg(3, comments); // standard field comments
            sbr.setArg(4, OrderTools.getHeaderViewOnlyMode(order)); // edit or view only mode
            sbr.setArg(6, gen_mv);
            sbr.call();
            // upd_err_msg is assigned only after a successful call, so a thrown exception leaves
            // it empty and skips the redisplay below.
            upd_err_msg = new EDynArray(sbr.getArg(5));
            comments.setValue("");
            update_price = false;
        }
        catch (Exception e)
        {
            String msg = "Error encountered while calling SOE.HEADER.UPD.";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
        // Only the first value of the error message is shown.
        if (!upd_err_msg.toString().equals(""))
        {
            EclipseOptionPane.showErrorMessage("Update Message", order_entry, upd_err_msg.toString(1));
            // To revert the change made by the user, turn off closed period editing and redisplay the information.
            order.setEditClosedPeriod(false);
            doDisplay(false);
        }
    }

    /** Based on the value in the Order By field, display the contact name if possible */
    protected void updateContact()
    {
        // A leading '#' marks a contact number, e.g. '#1234' loads contact 1234; a purely numeric
        // value is read as a contact only when contacts are validated.
        Contact contact = null;
        String value = order_by.getID();
        if (value.startsWith("#"))
        {
            String contactNumber = Tools.subString(2, 999, value);
            contact = new Contact(contactNumber, orderEntry);
        }
        else if (validate_contact && (Tools.isNumeric(value)))
        {
            contact = new Contact(value, orderEntry);
        }

        // For a contact, the display becomes 'Last, First Middle', and the contact's work phone
        // and email replace the order's and are saved.
        if (contact != null)
        {
            value = contact.getField(Contact.LAST_NAME).toString() + ", " + contact.getField(Contact.FIRST_NAME).toString() + " "
                    + contact.getField(Contact.MIDDLE_NAME).toString();

            String workPhone = contact.getWorkPhone();
            phone_num.setValue(workPhone);
            updateItem(Ledger.PHONE_NO, workPhone, "Phone Number", "71");
            String emailAddress = contact.getEmailAddress();
            email.setValue(emailAddress);
            updateItem(Ledger.EMAIL_ADDRESS, emailAddress, "Email Address", "136,15");
        }
        // The ordered-by ID is saved unchanged either way; only the display string changes to the
        // contact name.
        order_by.setDisplayString(value);
        updateItem(Ledger.ORDERED_BY, order_by.getID(), "Ordered By", "68");
    }

    /**
     * Allows the caller to request the {@link InputField} associated with the given parameter be focused.
     * 
     * <p>This method is safe to call from non-UI threads.</p>
     * 
     * @param field - the string constant which identifies the Header tab InputField to focus; use only those InputField
     *          focus constants defined in {@link SOEHeader}
     */
    public void requestFieldFocus(final String field)
    {
        // On the Swing thread the constant is mapped to its field and focus is requested unless
        // the field already has it; on any other thread the same call is queued to run later on
        // the Swing thread.
        if (EclipseThreadHelper.isThreadForSwingUI())
        {
            InputField fieldInstance;
            switch (field)
            {
                case PO_NUMBER_FIELD:
                    fieldInstance = cus_po;
                    break;
                case REL_NUMBER_FIELD:
                    fieldInstance = cus_rel;
                    break;
                case ORDER_BY_FIELD:
                    fieldInstance = order_by;
                    break;
                case SALES_SOURCE:
                    fieldInstance = sales_src;
                    break;
                case TAX_JUR_FIELD:
                    fieldInstance = tax_jur;
                    break;
                case BRANCH_FIELD:
                    fieldInstance = br;
                    break;
                default:
                    fieldInstance = null;
                    break;
            }

            if (!fieldInstance.hasFocus())
            {
                fieldInstance.requestFocus();
            }
        }
        else
        {
            // Calls requestFieldFocus again from the Swing thread, where the first branch then
            // runs.
            new EclipseThreadWorker()
            {
                @Override
                protected Void run()
                {
                    requestFieldFocus(field);
                    return null;
                }

            }.runLaterWithSwingUI();
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // USER INTERFACE UPDATE METHODS
    ///////////////////////////////////////////////////////////////////////

    private void doInputChange(OrderFieldKey field_key, EclipseCheckBox box_field, String attb_desc, String led_attb)
    {
        // The checkbox value is saved as 1 or 0.
        String box_selected = box_field.isSelected() ? "1" : "0";
        updateItem(field_key, box_selected, attb_desc, led_attb);
    }

    private void doInputChange(OrderFieldKey field_key, InputField inp_field, String attb_desc, String led_attb)
    {
        // Saves the field's ID rather than its display text.
        updateItem(field_key, inp_field.getID(), attb_desc, led_attb);
    }

    /** A change was made to the date field */
    private void doDateInputChange()
    {
        // A blank date is not saved; the ledger's current date is put back into the field.
        if (order_date.getDisplayString().equals(""))
            order_date.setDate(order.getField(Ledger.ORDER_DATE));
        else
            updateItem(Ledger.ORDER_DATE, order_date.getEclipseDate(), "Date Ordered", "4");
    }

    /** Update the database when the shipping instructions have been changed */
    private void doShipInstInputChange()
    {
        String tmp = Tools.trim(Tools.lower(shp_instr.getID()), '\u00fc', 2);
        updateItem(Ledger.SHIPPING_INSTRUCTIONS, tmp, "Shipping Instructions", "74");
    }

    /** Updated when the internal notes have been modified */
    private void doInternalNotesInputChange()
    {
        String tmp = Tools.trim(Tools.lower(internal_notes.getID()), '\u00fc', 2);
        updateItem(Ledger.LEDGER_NOTATIONS, tmp, "Internal Notes", "80");
    }

    /** Update branch information depending on the change made to the branch code */
    private void doBranchInputChange()
    {
        // Repricing is asked first so that update_price goes out with the same SOE.HEADER.UPD call
        // as the branch. The branch skips updateItem, so copy mode never copies it to other gens.
        askToUpdatePrice();
        
        // When the host is an OrderEntry it is told prices may have changed, and the body and the
        // shipment pane are redisplayed.
        updateField(Ledger.PRICE_BRANCH, br.getSelectedBranches().toString());
        if (order_entry instanceof OrderEntry)
        {
            ((OrderEntry) order_entry).setPossiblePriceChanged(true);
            ((OrderEntry) order_entry).getOEBody().doDisplayInformation();
            ((OrderEntry) order_entry).updateShipmentPane();
        }
    }

    /** Validate the customer P/O # against an optional specialized layout */
    private boolean validatePOformatValidation(String po_num)
    {
        // Blank P/Os, status B gens and entities without layout validation all pass; a P/O that
        // fails the layout shows the layout's own error message and returns false.
        boolean isValid = true;
        if ((cus_po_format_validation != null) && !po_num.equals("") && !order.getField(Ledger.ORDER_STATUS, order.getGen()).equals("B"))
        {
            if (!cus_po_format_validation.HasValidCustomerPOformatLayout(po_num))
            {
                String err_msg = cus_po_format_validation.getCustomerPOFormatErrMessage("Customer P/O #");
                EclipseOptionPane.showErrorMessage("po_nomatch_format", order_entry, err_msg);
                isValid = false;
            }
        }
        return isValid;
    }

    /** Verify and update the database with the new customer P/O # */
    private void doCustomerPOChange(String new_id, String old_id)
    {
        // Steps: layout check, then a duplicate check against other orders of the product entity.
        // A No on the duplicate prompt rejects the new P/O and also checks whether the old one
        // fits the layout, so focus returns to the field when it does not.
        boolean valid_fmt = true;
        boolean valid_old = true;

        boolean ok_to_go = validatePOformatValidation(new_id);
        if (!ok_to_go) valid_fmt = false;

        if (ok_to_go)
        {
            // A non-empty result is the duplicate warning text; an empty result means no duplicate
            // was found.
            String check = OrderTools.checkDupCusPO(order_entry, order.getField(Ledger.PRODUCT_ENTITY), new_id);
            if (!check.equals(""))
            {
                int op = EclipseOptionPane.showConfirmDialog("Duplicate PO", order_entry, check, "Duplicate Customer PO", EclipseOptionPane.YES_NO_OPTION);
                if (op == EclipseOptionPane.NO_OPTION)
                {
                    ok_to_go = false;
                    if ((cus_po_format_validation != null) && !order.getField(Ledger.ORDER_STATUS, order.getGen()).equals("B"))
                    {
                        valid_old = cus_po_format_validation.HasValidCustomerPOformatLayout(old_id);
                    }
                }
            }
        }

        // Saves cus_po's ID, which the caller has already replaced with the trimmed value.
        if (ok_to_go)
        {
            updateItem(Ledger.TRANSACTION_ID, cus_po.getID(), "Customer P/O", "13");
        }
        else
        {
            // restore the old value unless the new one failed the format check
            if (valid_fmt || (cus_po_validation != null))
            {
                cus_po.setValue(old_id);       // reset what we had (or null)
            }
            if (!valid_fmt || !valid_old)
                requestFieldFocus(PO_NUMBER_FIELD);
        }
    }

    private void doFreightInChange(String newID)
    {
        // An empty newID returns the flag to the entity default in updateFreightExempt; 1 or 0
        // sets an override.
        updateItem(Ledger.FRT_EXEMPT_IN, newID, "Freight In Exempt", "69,0,2");
    }

    private void doFreightOutChange(String newID)
    {
        updateItem(Ledger.FRT_EXEMPT_OUT, newID, "Freight Out Exempt", "69,0,1");
    }

    private void doExportChange(String newID)
    {
        // Export Yes is refused if any gen of the order, not just the current one, has status P in
        // either case; the field is reset to No and nothing is saved.
        EDynArray statuses = order.getAllGensEField(Ledger.ORDER_STATUS);
        int ct = statuses.dcount(1);
        String curr_status = "";
        for (int i = 0; i < ct; i++)
        {
            curr_status = statuses.toString(1, i + 1);
            if (curr_status.toUpperCase().equals("P") && newID.equals("1"))
            {
                EclipseOptionPane.showErrorMessage("ExportError", orderEntry, "Export Orders cannot contain Pickup Now gens");
                export_only.setID("0");
                export_only.setDisplayString("No");
                return;
            }
        }
        // Any ID other than 0, blank included, is saved as 1.
        updateItem(Ledger.EXPORT_ONLY, newID.equals("0") ? "0" : "1", "Export Only", "127,3");
    }

    /** Open the contact maintenance task if a new ordered by is to be added */
    private void doOrderByField()
    {
        // Typing New in any case opens contact maintenance for a new contact under the dollar
        // entity when contacts are validated or the ship-to entity requires authorization. Without
        // either, New goes to updateContact as an ordinary value.
        first_time_display_info = false;
        if (order_by.getID().compareToIgnoreCase("New") == 0)
        {
        	boolean authReq = Tools.uniBoolean(Tools.readRecord ("ENTITY", order.getField(Ledger.SHIP_TO_ENTITY), Entity.AUTH_REQD));
        	//if ship-to require authorization or the company is validated on ordering
        	if (validate_contact || authReq)
            {
                String bt_ent_id = order.getField(Ledger.DOLLAR_ENTITY);
                Contact new_contact = new Contact("NEW", false, bt_ent_id, orderEntry);
                ContactMaint cmContact = new ContactMaint(new_contact, order.isViewOnly());
                cmContact.disableEntityField();
                EclipseWindowController.showDialog(order_entry, cmContact, true);
                try
                {
                    EclipseSubroutine subr = new EclipseSubroutine("JAVA.READ.CONTACT", 10);
                    subr.setArg(0, new_contact.getID());
                    subr.call();
                    // A non-empty argument 6 from JAVA.READ.CONTACT after the dialog clears
                    // ordered-by and returns without saving; a subroutine exception is only logged
                    // and the new contact ID is still used.
                    if (!subr.getArg(6).isEmpty())
                    {
                        order_by.clearValue(false);
                        return;
                    }
                }
                catch (Exception e)
                {
                    LOGGER.error("Failed to complete call to subroutine JAVA.READ.CONTACT.", e);
                }
                // Saved as '#' plus the contact ID, the form updateContact and doDisplay read as a
                // contact number.
                order_by.setValue("#" + new_contact.getID());
            }
        }
        updateContact();
    }

    /** Update the tax jurisdiction field when the geocode is changed */
    private void doTaxJurField(String new_id)
    {
        // Keeps only the text before the first tilde, e.g. 'ABC~description' saves 'ABC';
        // first_time_display_info false makes the next displayInformation a repeat display.
        first_time_display_info = false;
        String pass_new_id = Tools.field(new_id, "~", 1);

        // The field is marked overridden on screen, and setOrderValue sets TAX_JUR_OVRD to 1 on
        // each gen it writes.
        tax_jur.setOverriden(true);
        tax_jur.setID(pass_new_id);

        updateItem(Ledger.TAX_JUR, tax_jur.getID(), "Tax Jurisdiction", "79");
        disableUnauthorizedFields();
    }

    /** Display the header tab additional data task */
    private void doAdditionalInfo()
    {
        // The dialog works on the order object directly; updateRun then sends the order to
        // SOE.HEADER.UPD for the current gen only.
        SOEHeaderAdditionalData header_addl = new SOEHeaderAdditionalData(order);
        EclipseWindowController.showDialog(order_entry, header_addl, true);
        updateRun();
    }

    /** Display the additional address task */
    private void doAdditionalAddress()
    {
        // Bill-to shows the dollar entity's own name and address read-only. Ship-to shows the
        // current gen's ship name, or the product entity name when that is blank, with address
        // values 1 and 2 and the additional lines from value 7. Only an OK on the Ship-to side
        // saves anything.
        EDynArray cust_address = new EDynArray();
        EDynArray addressChoices = new EDynArray("Bill-to\u00fdShip-to");
        
        MenuTableDialog menuDialog = new MenuTableDialog(order_entry, addressChoices, addressChoices);
        menuDialog.setTitle("Additional Address");
        menuDialog.setResizeWindowToFitTitle(true);
        menuDialog.showDialog();
        String selected = menuDialog.getSelectedID();
        if (selected.equals(""))
            return;
        Entity entity; // BT vs PT must update the correct record
        if (selected.equals("Bill-to"))
        {
            String ent_id = order.getField(Ledger.DOLLAR_ENTITY);
            entity = new Entity(ent_id);
            cus_name = new EDynArray(entity.getField(Entity.NAME).toString() + "\u00fd" + entity.getField(Entity.ADDL_NAME).toString());
            cust_address = entity.getField(Entity.ADDRESS);
            add_view_only = true;
        }
        else
        {
            add_view_only = false;
            String ent_id = order.getField(Ledger.PRODUCT_ENTITY);
            entity = new Entity(ent_id);
            EDynArray shp_addr = order.getEField(Ledger.SHIP_ADDRESS);
            EDynArray shp_name = shp_addr.get(1, order.getGen(), 6);
            if (!shp_name.toString().equals(""))
                cus_name = shp_name.raise(2);
            else
                cus_name = new EDynArray(entity.getField(Entity.NAME).toString() + "\u00fd" + entity.getField(Entity.ADDL_NAME).toString());
            address = order.getEField(Ledger.SHIP_ADDRESS).raise(1); // Main Ledger
            cust_address.set(1, 1, address.get(1, 1));
            cust_address.set(1, 2, address.get(1, 2));
            for (int i = 1; i <= address.dcount(1, 7); i++)
                cust_address.set(1, i + 2, address.get(1, 7, i));
        }
        EntityAdditionalAddress addressDialog;
        // View-only and job orders open the dialog read-only; otherwise it can restore the
        // entity's original address.
        if (order.isViewOnly() || add_view_only || order.isJobMgmt())
        {
            addressDialog = new EntityAdditionalAddress(cus_name, cust_address, true);
        }
        else
        {
            addressDialog = new EntityAdditionalAddress(cus_name, cust_address, false);
            addressDialog.setRestoreOriginal(true, entity);
        }
        String sel = EclipseWindowController.showDialog(order_entry, addressDialog, true);
        if (sel.equals("OK") && !add_view_only)
        {
            EDynArray order_shp_addr = order.getAllGensEField(Ledger.SHIP_ADDRESS);
            EDynArray ename = addressDialog.getEntityName();
            EDynArray eaddress = addressDialog.getEntityAddress();

            // With city verification on and a changed first address line, OEChangeEntity verifies
            // the new address, and only a changed name is saved here before returning.
            if (cityVerf && !order.getField(Ledger.SHIP_ADDRESS).equals(eaddress.toString(1, 1)))
            {
                OEChangeEntity change = new OEChangeEntity(order, false, order_entry, getCopyFlag());
                change.setAddressVerification(eaddress.toString());
                EclipseWindowController.showDialog(order_entry, change, true);
                // update ship-to name if changed
                if (!ename.toString().equals(cus_name.toString()))
                {
                    order_shp_addr.set(1, order.getGen(), 6, Tools.lower(ename, 2));
                    updateField(Ledger.SHIP_ADDRESS, order_shp_addr.toString());
                }
                return;
            }
            // update ship-to name if changed
            if (!ename.toString().equals(cus_name.toString()))
                order_shp_addr.set(1, order.getGen(), 6, Tools.lower(ename, 2));
            // main address
            order_shp_addr.set(1, order.getGen(), 1, eaddress.get(1, 1));
            order_shp_addr.set(1, order.getGen(), 2, eaddress.get(1, 2));
            // additional address
            EDynArray temp_addl_addr = new EDynArray();
            // Dialog values 3 to 5 become the additional address lines in value 7 of the current
            // gen; the whole multi-gen address is then saved in one SHIP_ADDRESS update.
            temp_addl_addr.set(1, 1, eaddress.get(1, 3));
            temp_addl_addr.set(1, 2, eaddress.get(1, 4));
            temp_addl_addr.set(1, 3, eaddress.get(1, 5));
            order_shp_addr.set(1, order.getGen(), 7, temp_addl_addr.lower(2));
            updateField(Ledger.SHIP_ADDRESS, order_shp_addr.toString());
        }
    }

    /** Display the split commission percent data entry tasks */
    private void doSplitCommision(String initMsg, String slsType)
    {
        if (slsmn_pct == null)
            slsmn_pct = new SOESalespersonPercent();
        slsmn_pct.setInitMessage(initMsg);
        slsmn_pct.setInitTab(slsType);
        slsmn_pct.init(order);
        EclipseWindowController.showDialog(order_entry, slsmn_pct, true);
    }

    /** Display the EDI info tasks */
    private void doEDI()
    {
        ClassificationMaint classificationMaint = new ClassificationMaint("O", order.getID());
        EclipseWindowController.showDialog(order_entry, classificationMaint, true);
    }

    /** Display the Certification data entry task */
    private void doProductCert()
    {
        // The dialog is built on first use from the bill-to entity name and the order's CERT_DATA
        // and then kept, so CERT_DATA is not read again on later openings. A non-null result is
        // saved as the new CERT_DATA.
        if (prd_cert_maint == null)
        {
            Entity bt = ((OrderEntry) order_entry).getLedgerGen().getBTEntity();
            String id = order.getField(Ledger.DOLLAR_ENTITY);
            String name = bt.getField(Entity.NAME).toString(1, 1);
            EDynArray cert = order.getEField(Ledger.CERT_DATA);
            prd_cert_maint = new ProductCertificationMaintenance(name, id, cert, order.isViewOnly());
        }

        String result = EclipseWindowController.showDialog(order_entry, prd_cert_maint, true);
        if (result != null)
        {
            updateField(Ledger.CERT_DATA, result);
        }
    }

    /** Display the order entry edit change ship-to task */
    private void doChangeShipTo()
    {
        OrderTools.changeEntity((OrderEntry) order_entry, order, getCopyFlag());
    }

    // //////////////////////////////////////////////////////////////////
    // USER INTERFACE DISPLAY METHODS
    // //////////////////////////////////////////////////////////////////////

    /** Display the Job maintenance task. */
    private void doJobMaintenance()
    {
    	// After the dialog closes, updateRun sends the order for the current gen and the shipment
    	// pane refreshes when the host is an OrderEntry.
    	SOEHeaderJobMaintenance header_jobM = new SOEHeaderJobMaintenance(order);
        EclipseWindowController.showDialog(order_entry, header_jobM, true, true);
        updateRun();
        if (orderEntry != null)
            orderEntry.updateShipmentPane();
    }

    /**
     * Open the opportunity maintenance task for the order.
     * 
     * oppId is the job name for a job order, otherwise the order/gen; oppType is JOB or BID accordingly.
     */
    private void doOpportunityMaintenance()
    {
        String oppId = "";
        String oppType = "";

        // Only a No answer cancels; any other answer goes on with the job name as the opportunity
        // ID.
        if (!order.getField(Ledger.JOB_NAME).toString().isEmpty())
        {
            int ret_val = EclipseOptionPane.showConfirmDialog("Job Opportunity", order_entry, "WARNING!  This Sales Order is linked to a Job.  Continue?", "Job_Opportunity", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if (ret_val == EclipseOptionPane.NO_OPTION)
                return;
            oppId = order.getField(Ledger.JOB_NAME).toString();
            oppType = "JOB";
        }
        else
        {
            oppId = order.getID().toString() + "." + Tools.padRight(order.getField(Ledger.GEN_ID).toString(), '0', 4);
            oppType = "BID";
        }
        OpportunityMaintenance opp_maint = new OpportunityMaintenance(oppId, oppType);
        EclipseWindowController.showDialog(order_entry, opp_maint, false);
    }

    /** Set whether display_information is allowed to set the focus on the customer P/O # field */
    public void setFocusAfterUpdate(boolean do_focus)
    {
        focus_after_update = do_focus;
    }

    public boolean isFocusAfterUpdate()
    {
        return focus_after_update;
    }

    /** Update the fields in the header panel based on the new information retrieve via a call to SOE.HEADER.INIT. */
    private void doDisplay(boolean first_time)
    {
        // Needs createPanel to have run for this order. It calls SOE.HEADER.INIT for the current
        // gen, rebuilds the tax area, refreshes the state flags from the returned arguments and
        // loads every field from the ledger. If the call throws, the fields keep their old values,
        // but view-only handling, the invoice date message and focus still run.
        String printedInvoiceDate = "";
        boolean exception = false;
        EDynArray ent_data = null;
        String src = "";
        OESubroutine sbr = null;
        boolean catalog_required = false;
        EDynArray valid_cats = new EDynArray();
        if (order == null)
        {
            LOGGER.error("Order Object is null. Cannot display data in SOE Header",new IllegalArgumentException("order is null"));
            exception = true;
        }
        else
        {
            // upd_array and upd_keys are reset only on the first display of a visit; clearAllData
            // clears has_been_visited, so a new order starts with no pending copies.
            if (!has_been_visited)
            {
                upd_array = new EDynArray();
                upd_keys = new Hashtable<String, OrderFieldKey>();
            }
            ent_data = new EDynArray();
            // The ledger holds the attribute-2 ID; the field is given the attribute-1 value found
            // at the same position.
            int position = Tools.locate(order.getField(Ledger.SALES_SOURCE), gl_sales_type, 2, 0);
            src = gl_sales_type.toString(1, position);

            // Arguments 0, 1 and 6 go in; arguments 2 to 5 and 7 to 15 are read back below.
            sbr = new OESubroutine(order, "SOE.HEADER.INIT", 16);
            sbr.setParentPane(order_entry);
            sbr.setArg(0, order.getID());
            sbr.setArg(1, "" + order.getGen()); // generation(up to 4 dgt)
            sbr.setArg(6, first_time);
            try
            {
                sbr.call();
            }
            catch (Exception e)
            {
                exception = true;
                String msg = "Error encountered Calling SOE.HEADER.INIT.";
                String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
            // The components placed by the previous setCenterPanel, which used the old use_ava,
            // are removed before setCenterPanel works out use_ava again; removing a component that
            // is not in the panel does nothing in Swing.
            if (!exception)
            {
            	//remove the tax fields
            	if (use_ava)
                {
                    center_panel.remove(usage_label);
                    center_panel.remove(ava_usage_type);
                }
                else
                {
                    center_panel.remove(juris_label);
                    center_panel.remove(exempt_id_label);
                    center_panel.remove(exempt_code_label);
                    center_panel.remove(tax_jur);
                    center_panel.remove(tax_ex_id);
                    center_panel.remove(tax_ex_code);
                }
            	
            	//remove the status label and input field
            	center_panel.remove(quote_stat_label);
                
                if (!EclipseForms.isEclipseFormsEnabled())
                {
                    center_panel.remove(print_style_label);
                    center_panel.remove(prt_style);
                }
                center_panel.remove(quote_status);
                center_panel.remove(prt_MTR);             
                
                // re-add the fields for the current tax mode
                setCenterPanel();
                                
                // Permissions are applied on the first display of a visit; after that updateField
                // applies them again after each save.
                if (!has_been_visited)
                    disableUnauthorizedFields();
                has_been_visited = true;
                catalog_required = Tools.uniBoolean(sbr.getArg(2));
                valid_cats.setValue(sbr.getArg(3));
                ent_data.setValue(sbr.getArg(4));
                // ent_data: value 1 is the ordered-by validation string, a second value turns on
                // server P/O validation, value 3 is the contact-validation flag, and values 4 and
                // 5 are the ship-to phone and email used when ordered-by is cleared.
                validate_contact = ent_data.toBoolean(3);
                shipTo_phone_num = ent_data.toString(4);
                shipTo_email_add = ent_data.toString(5);
                String msgs = sbr.getArg(5);

                // Arguments 7 to 9 set the P/O and release requirements and the geocode mode, 10
                // the repricing mode, 11 the authorized branches, 12 the ordered-by requirement,
                // 13 the copy mode, 14 city verification and 15 the freight defaults and printed
                // invoice date.
                check_po = Tools.uniBoolean(sbr.getArg(7));
                check_release = Tools.uniBoolean(sbr.getArg(8));
                use_tax = Tools.uniBoolean(sbr.getArg(9));
                no_reprice = sbr.getArg(10);
                if (no_reprice.isEmpty())
                    no_reprice = "N";
                // Branch choices are validated against the branches returned in argument 11.
                entity_auth_brs = new EDynArray(sbr.getArg(11));
                br.setSelectedBranches(order.getEField(Ledger.PRICE_BRANCH));

                br.setValidation(new BranchValidation(-1, false, entity_auth_brs));

                check_auth = Tools.uniBoolean(sbr.getArg(12));
                // setCopyMode keeps a copy mode the user picked from the menu over the value
                // returned here.
                setCopyMode(sbr.getArg(13));
                cityVerf = Tools.uniBoolean(sbr.getArg(14));
                EDynArray addlInfo = new EDynArray(sbr.getArg(15));
                // Freight defaults become exactly 1 or 0, e.g. a blank first value gives 0.
                defaultFrIn = addlInfo.get(1, 1).toString().equals("1") ? "1" : "0";
                defaultFrOut = addlInfo.get(1, 2).toString().equals("1") ? "1" : "0";
                printedInvoiceDate = addlInfo.get(1, 3).toString();
                // Without a first ent_data value ordered-by gets no validation.
                if (ent_data.dcount(1) >= 1)
                    order_by_validation = new Validation(ent_data.get(1).toString(), "TCONTACT;X;3;3");
                else
                    order_by_validation = null;

                if (ent_data.dcount(2) >= 1)
                {
                    String validationRoutine = "S:VERF.CUS.PO.NUM,";
                    validationRoutine = validationRoutine.concat(order.getField(Ledger.PRODUCT_ENTITY));
                    cus_po_validation = new Validation(validationRoutine, "");
                }
                else
                    cus_po_validation = null;

                // With use_tax set, the jurisdiction uses geocode validation; otherwise it keeps
                // the TAX.CODES validation given by createPanel.
                if (use_tax)
                    tax_jur.setValidation(new Validation("S:VERF.GEOCODE", ""));

                order_by.setValidation(order_by_validation);
                order_by.revalidate();
                cus_po.setValidation(cus_po_validation);
                cus_po.revalidate();

                // The P/O layout comes from the product entity, then the dollar entity, and is
                // null when neither has layout validation enabled.
                String ent_id = order.getField(Ledger.PRODUCT_ENTITY);
                Entity entity = new Entity(ent_id);
                cus_po_format_validation = new CustomerPOLayoutMaintenance(entity, true);
                if (!cus_po_format_validation.isCustomerPOformatValidationEnabled())
                {
                    ent_id = order.getField(Ledger.DOLLAR_ENTITY);
                    entity = new Entity(ent_id);
                    cus_po_format_validation = new CustomerPOLayoutMaintenance(entity, true);
                    if (!cus_po_format_validation.isCustomerPOformatValidationEnabled())
                    {
                        cus_po_format_validation = null;
                    }
                }

                br.setSelectedBranches(order.getEField(Ledger.PRICE_BRANCH));
                order_date.setDate(order.getField(Ledger.ORDER_DATE));
                writer.setValue(order.getField(Ledger.WRITER));
                out_slsmn.setValue(order.getField(Ledger.SALESMAN));
                in_slsmn.setValue(order.getField(Ledger.SALESMAN_IN));
                sales_src.setValue(src);
                cus_po.setValue(order.getField(Ledger.TRANSACTION_ID));
                cus_po.setCaretPosition(0);
                cus_rel.setValue(order.getField(Ledger.RELEASE_NO));
                cus_rel.setCaretPosition(0);
                tax_jur.setValue(order.getField(Ledger.TAX_JUR));
                tax_jur.setOverriden(order.getEField(Ledger.TAX_JUR_OVRD).toBoolean());
                tax_ex_id.setValue(order.getField(Ledger.TAX_EXEMPT_NO));
                tax_ex_code.setValue(order.getField(Ledger.TAX_CODE));
                // The ID is loaded first and the display is then turned into a contact name the
                // same way updateContact does it, but nothing is saved here.
                order_by.setID(order.getField(Ledger.ORDERED_BY));
                // Display the contact name instead of the id.
                String value = order_by.getID();
                if (order_by.getID().startsWith("#"))
                {
                    String contactNumber = Tools.subString(2, 999, value);
                    Contact contact = new Contact(contactNumber, orderEntry);
                    value = contact.getField(Contact.LAST_NAME) + ", " + contact.getField(Contact.FIRST_NAME) + " " + contact.getField(Contact.MIDDLE_NAME);
                }
                else if (ent_data.toBoolean(3) && Tools.isNumeric(value))
                {
                    Contact contact = new Contact(value, orderEntry);
                    value = contact.getField(Contact.LAST_NAME) + ", " + contact.getField(Contact.FIRST_NAME) + " " + contact.getField(Contact.MIDDLE_NAME);
                }
                order_by.setDisplayString(value);
                phone_num.setValue(order.getField(Ledger.PHONE_NO));
                // Picker validation is narrowed again before the picker value is set, so the value
                // is checked against the stock branch list.
                updatePickerValidation();
                picker.setValue(order.getField(Ledger.PICKER));
                checker.setValue(order.getField(Ledger.CHECKER));
                prt_style.setValue(order.getField(Ledger.PRINT_STYLE));
                prt_MTR.setValue(order.getField(Ledger.PRINT_MTR));
                String terms = order.getField(Ledger.TERMS);
                terms_field.setValue(terms);
                shp_instr.setID(order.getField(Ledger.SHIPPING_INSTRUCTIONS).replace('\u00fc', '\u00fd'));
                internal_notes.setID(order.getField(Ledger.LEDGER_NOTATIONS).replace('\u00fc', '\u00fd'));
                setFrtExempt(FREIGHT_IN);
                setFrtExempt(FREIGHT_OUT);
                // Field for export flag.
                export_only.setID("0");
                export_only.setDisplayString("No");
                // The export field is first set to No and then switched to Yes by
                // setExportOnlyEnabled when the ledger flag is 1.
                setExportOnlyEnabled();
                export_status.setValue(order.getField(Ledger.EXPORT_STATUS));
                quote_status.setValue(order.getField(Ledger.QUOTE_STATUS));
                ava_usage_type.setValue(order.getField(Ledger.AVALARA_USAGE_TYPE));
                ava_usage_type.setOverriden(order.getEField(Ledger.AVALARA_USAGE_TYPE_OVRD).toBoolean());
                // The email field keeps the full stored value as its ID but shows only the first
                // element of its raised form as the display text.
                EDynArray emailID = new EDynArray(order.getField(Ledger.EMAIL_ADDRESS));
                String addr = emailID.raise(1).get(1, 1, 1).toString();
                email.setID(emailID.toString());
                email.setDisplayString(addr);
                setContactMediaValidations();

                // Messages returned in argument 5 are shown through OEActionManager.
                if (!msgs.equals(""))
                    OEActionManager.displayActions(order_entry, order, new EDynArray(""), new EDynArray(msgs), new EDynArray(), false);
            }

            // A view-only order puts the whole host into view-only mode;
            // verifyEditableFieldsInViewOnly then reopens the fields allowed for this user.
            if (order.isViewOnly())
            {
                // set order entry UI as view only mode.
                order_entry.setViewOnly(true);
                verifyEditableFieldsInViewOnly();
            }
            else if (catalog_required)
            {
                // The catalog input is limited to the returned list when one exists and is free
                // text otherwise; a blank answer saves nothing.
                Validation catalog_validation = new Validation();
                if (valid_cats.dcount(1) > 0)
                    catalog_validation = new DataValidation(valid_cats);

                InputField cat_field = new InputField("Catalog", catalog_validation, 20, true);
                cat_field.setPreferredWidth(15);
                EDynArray catalog = EclipseOptionPane.showInputDialog("Product Catalog", order_entry, "Product Catalog", cat_field, "Product Catalog", true);
                if (!catalog.equals(1, 1, 1, ""))
                {
                    updateField(Ledger.PRODUCT_CATEGORY, catalog.toString(1, 1, 1));
                }
            }

            // A printed invoice date from argument 15 is converted and shown as a message on the
            // host.
            if (!printedInvoiceDate.equals(""))
            {
                printedInvoiceDate = ToolsDateTime.convertEclipseDate(printedInvoiceDate);
                order_entry.showMessage("Invoice Print Date : " + (printedInvoiceDate));
            }

            // focus_after_upd_target, set by checkRequiredField, wins over the default P/O focus
            // once and is then cleared.
            if (focus_after_update)
            {
                if (focus_after_upd_target.isEmpty())
                {
                    cus_po.requestFocus();
                }
                else
                {
                    requestFieldFocus(focus_after_upd_target);
                    focus_after_upd_target = "";
                }
            }

            // Refresh customizable components
            parent_content_pane.refreshCustomizableComponents();
        }
    }

    /**
     *Validate the fields with viewonly mode restriction and enable them as editable.
     * 
     */
    public void verifyEditableFieldsInViewOnly()
    {
        // If user is allowed to edit fields during edit closed period (creating DIFFS).
        if (!order.isEditClosedPeriod())
        {
            doCheckAuth();  // disable special notes fields if no auth.
        }
        else
        {
            // Closed-period editing reopens the P/O, release, ordered-by, phone and both note
            // areas.
            cus_po.setEditable(true);
            cus_rel.setEditable(true);
            order_by.setEditable(true); 
            phone_num.setEditable(true);
            shp_instr.setEditable(true);
            internal_notes.setEditable(true);
        }

        // The notes key reopens and focuses internal notes in either case, undoing the lock
        // doCheckAuth may have applied.
        boolean notes_ok = Authorization.checkKey("SOE.EDIT.VIEW.ONLY.NOTES");

        if (notes_ok)
        {
            internal_notes.setEditable(true);
            internal_notes.requestFocus();
        }
    }

    private void setContactMediaValidations()
    {
        // Phone and email validations target 'E~' plus the ship-to entity, or 'C~' plus the
        // order's ORDERED_BY value when contacts are validated and ordered-by is set, e.g. '#77'
        // gives 'C~#77'.
        String type  = "E~" + order.getField(Ledger.SHIP_TO_ENTITY);
        if (validate_contact && !order_by.getID().isEmpty()) {
            type = "C~" + order.getField(Ledger.ORDERED_BY);
        }
        
        phone_num.setValidation(new PhoneNumberValidation(type));
        email.setValidation(new EmailValidation(type));
    }

    /**
     * reset export field based on gen status
     */
    public void setExportOnlyEnabled()
    {
        // This only sets the display to Yes; doDisplay sets No before calling it.
        String exp = order.getField(Ledger.EXPORT_ONLY);
        boolean exp_lock = Tools.uniBoolean(order.getField(Ledger.EXPORT_LOCKED));
        // The field is unlocked only when the ledger lock flag is false and the order is new or
        // had its entity changed; otherwise exp_lock ends up true.
        if (!exp_lock && !order.isNewItem() && !order.isChangedEntity()) // not a New Item nor a Change ShipTo
        {
            exp_lock = true;
        }
        
        boolean exp_allowed = Authorization.checkKey("SOE.EXPORT.ALLOWED");
        if (exp.equals("1"))
        {
            export_only.setID("1");
            export_only.setDisplayString("Yes");
        }

        String ordStat = order.getEField(Ledger.ORDER_STATUS).toString();

        // The export flag can't be changed on status 'X' or 'I' orders.
        if ((exp_lock && !exp_allowed) || ordStat.equals("X") || ordStat.equals("I"))
        {
            export_only.setEnabled(false);
        }
        else
        {
            export_only.setEnabled(true);
        }
    }

    /** Open the Standard Notes task */
    private void doStandardNotes(int id)
    {
        // id 2 is instructions and 3 is notes; for notes, view-only mode 1 becomes 2 when the user
        // holds SOE.EDIT.VIEW.ONLY.NOTES.
        int editAllowed = OrderTools.getHeaderViewOnlyMode(order);
        
        //if notes and user is allowed to edit view only notes then edit mode is on
        if ((editAllowed == 1) && (id == 3) && Authorization.checkKey("SOE.EDIT.VIEW.ONLY.NOTES"))
        {
            editAllowed = 2;
        }
        
        // The dialog saves to the order itself; displayInformation then reloads the fields from
        // the server.
        EntityComment.getStandardComment(getDialogParent(), order, 0, id, editAllowed);
        displayInformation();
        // When copy mode is on or prompt, non-blank text is saved again through updateItem so it
        // is recorded for copying to other gens, and the text area gets focus.
        if (copy_mode != 0)
        {
            if (id == 2)
            {
                if (!shp_instr.getID().toString().equals(""))
                {
                    doShipInstInputChange();
                }
                shp_instr.requestFocus();
            }
            else if (id == 3)
            {
                if (!internal_notes.getID().toString().equals(""))
                {
                    doInternalNotesInputChange();
                }
                internal_notes.requestFocus();
            }
        }
    }

    /** Open the Customer Credit Inquiry task */
    private void doCustomerCreditTask()
    {
        // Opens credit inquiry for the order's dollar and product entities.
        CustomerCreditInquiry customerCredit = new CustomerCreditInquiry(order.getField(Ledger.DOLLAR_ENTITY), order.getField(Ledger.PRODUCT_ENTITY), "", "");
        EclipseWindowController.showDialog(order_entry, customerCredit,false);
    }

    /** Display the OE Header Form Type Override Task */
    private void doFormTypeOverrides()
    {
        // Like doAdditionalInfo, the dialog edits the order directly and updateRun then sends it
        // for the current gen.
        OEHeaderFormType formType = new OEHeaderFormType(order);
        EclipseWindowController.showDialog(order_entry, formType, true);
        updateRun();
    }

    /** Disable the notes menu items and internal notes the user is not authorized to edit. */
    private void doCheckAuth()
    {
        // Scans the Tools menu: Standard Instructions is always disabled, Standard Notes only
        // without SOE.EDIT.VIEW.ONLY.NOTES, and a match on either also makes internal notes
        // non-editable. Nothing happens before getExternalMenus has built the menus.
        JMenuItem item = null;

        boolean notes_ok = Authorization.checkKey("SOE.EDIT.VIEW.ONLY.NOTES");
        if (menu != null)
        {
            for (int i = 0; i < menu[1].getItemCount(); i++)
            {
                item = menu[1].getItem(i);
                if (item != null && (item.getText().equals("Standard Instructions") || (item.getText().equals("Standard Notes") && !notes_ok)))
                {
                    item.setEnabled(false);
                    internal_notes.setEditable(false);
                }
            }
        }
    }

    /** Execute the user prompting task if necessary to allow users to input additional information */
    private void doPrompt()
    {
        // Hosts other than OrderEntry never see the prompt.
        if (orderEntry != null)
        {
            // Created once from the host's ship-to entity and the gen current at that time, then
            // reused on later exits.
            if (leave_tab_prompt == null)
            {
                leave_tab_prompt = new UserPromptInput(orderEntry.getStEntity(), 2, order, order.getGen(), "", order.isNewItem(), order.isViewOnly());
            }

            // Shown only when the prompt itself says it has something to show.
            if (leave_tab_prompt.shouldDisplay())
            {
                EclipseWindowController.showDialog(order_entry, leave_tab_prompt, true);
            }
        } 
    }

    /** Check the appropriate check box based on the passed in value */
    private void setCopyMode(String cmode)
    {
        // If the user selected a menu item, keep that choice every time header info is displayed;
        // SOE.HEADER.INIT returns the previous value, which would override the current value.
        if (!selectedCopyMode)
        {
            if (cmode.equals("On")) // copy mode is enable?
            {
                copy_mode = 1;
                if (on_item != null)
                    on_item.setSelected(true);
            }
            else if (cmode.equals("Prompt"))
            {
                copy_mode = 2; // set copy mode to prompt
                if (prompt_item != null)
                    prompt_item.setSelected(true);
            }
            else
            {
                copy_mode = 0; // copy mode is disabled
                if (off_item != null)
                    off_item.setSelected(true);
            }
        }
        else
        // user has selected a copy mode..
        {
            // copy_mode is 0 for off, 1 for on and 2 for prompt, the same values the On, Off and
            // Prompt branches above set.
            switch (copy_mode)
            {
                case 0:
                    off_item.setSelected(true);
                    break;
                case 1:
                    on_item.setSelected(true);
                    break;
                case 2:
                    prompt_item.setSelected(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the state of the FrtExempt Input field using the current Ledger record
     * 
     * @param freightIn
     *            (boolean) Freight In (true) or Freight Out (false)
     */
    private void setFrtExempt(boolean freightIn)
    {
        OrderFieldKey key;
        OrderFieldKey ovrdKey;
        InputField exempt;
        if (freightIn)
        {
            key = Ledger.FRT_EXEMPT_IN;
            ovrdKey = Ledger.FRT_EXEMPT_IN_OVRD;
            exempt = frt_in_box;
        }
        else
        {
            key = Ledger.FRT_EXEMPT_OUT;
            ovrdKey = Ledger.FRT_EXEMPT_OUT_OVRD;
            exempt = frt_out_box;
        }
        // The override flag marks the field as overridden on screen; the ledger flag decides the
        // value, true showing 1/Yes and anything else 0/No.
        boolean ovrd = order.getEField(ovrdKey).toBoolean();
        exempt.setOverriden(ovrd);
        if (Tools.uniBoolean(order.getEField(key)))
        {
            exempt.setValue("1", "Yes");
        }
        else
        {
            exempt.setValue("0", "No");
        }
    }

    /**
     * Updates the FrtExempt Ledger field and sets the overriden flag as appropriate.
     * 
     * @param setFrtIn
     *            (boolean) Freight In (true) or Freight Out (false)
     * 
     * @return (Boolean) True if a gen's flag was changed, false if not
     */
    private boolean updateFreightExempt(boolean setFrtIn, EDynArray gen_mv, String new_value)
    {
        // defaultFrIn and defaultFrOut come from doDisplay, so this depends on a display having
        // run for the order.
        boolean updated = false;
        String comment = "";

        String defaultFrt = "";
        // Set field names based on Flag
        OrderFieldKey key;
        OrderFieldKey ovrdKey;
        InputField frtInput;
        // Determine the default value
        if (setFrtIn)
        {
            key = Ledger.FRT_EXEMPT_IN;
            ovrdKey = Ledger.FRT_EXEMPT_IN_OVRD;
            defaultFrt = defaultFrIn;
            frtInput = frt_in_box;
        }
        else
        {
            key = Ledger.FRT_EXEMPT_OUT;
            ovrdKey = Ledger.FRT_EXEMPT_OUT_OVRD;
            defaultFrt = defaultFrOut;
            frtInput = frt_out_box;
        }
        // An empty value means return to the default
        boolean returnToDefault = new_value.isEmpty();
        // "New" for this gen is the passed in value
        String newFrt = new_value.equals("1") ? "1" : "0";

        // update the ledger fields
        // If there is a gen_mv, we're changing multiple gens, otherwise change just this gen
        if (!gen_mv.equals(""))
        {
            // e.g. default 0, gens 1 and 2 with gen 2 overridden to 1, and a blank entry: gen 1
            // already matches with no override and is left alone, while gen 2 is reset to 0, its
            // override cleared and a comment queued.
            for (int i = 1; i <= gen_mv.dcount(1); i++)
            {
                int gen = gen_mv.toInt(1, i);
                String origFrt = order.getField(key, gen).equals("1") ? "1" : "0";

                if (returnToDefault)
                {
                    // For each gen: If the "Original" is not "Default" then changes were made, or if the ledger field
                    // on this gen is not blank (i.e. override flag is still set), changes were made
                    if (!(origFrt.equals(defaultFrt)) || !(order.getField(ovrdKey, gen).isEmpty()))
                    {
                        updated = true;
                        newFrt = defaultFrt; // For each gen: If there are changes, then ledger field is reset to the
                        // default
                        comment = getFrtDefaultComment(setFrtIn, defaultFrt);
                        order.setField(ovrdKey, gen, "");// For each gen: If there are changes, then the override is
                        // reset
                        frtInput.setOverriden(false); // even though all gens may not have been updated, for the purpose
                        // of display, no gen is overridden
                        comments.set(1, -1, comment); // add the change comment
                        order.setField(key, gen, newFrt); // For each gen: ledger field is reset to default

                    }
                    // The display is reset to the default on each pass of the loop, whether or not
                    // that gen changed.
                    frtInput.setValue(defaultFrt, defaultFrt == "0" ? "No" : "Yes", false); // display field is reset
                    // to default
                }
                else
                {
                    // For this particular gen, anything changed at all?
                    if (!origFrt.equals(newFrt))
                    {
                        // A non-blank entry sets the override on each gen whose value changes,
                        // even when the new value equals the default.
                        updated = true;
                        comment = getFrtChangeComment(setFrtIn, origFrt, newFrt);
                        order.setField(ovrdKey, gen, "1"); // For each gen: override is set, because the gen is
                        // different than default

                        comments.set(1, -1, comment); // add the change comment
                        order.setField(key, gen, newFrt); // For each gen: ledger field is updated with new value
                        frtInput.setOverriden(true);
                    }
                }
            }
        }
        // if no gen_mv exist, just update this gen.
        else
        {
            // Unlike the multi-gen path, the flag and the comment are written once after the
            // checks, and only when something changed.
            String origFrt = order.getField(key).equals("1") ? "1" : "0";
            if (returnToDefault)
            {
                // If the "Original" is not "Default" then changes were made, or if the fields are "Overridden" then
                // changes were made
                if (!(origFrt.equals(defaultFrt)) || !(order.getField(ovrdKey).isEmpty()))
                {
                    updated = true;
                    newFrt = defaultFrt; // If there are changes, then ledger field is reset to the default
                    comment = getFrtDefaultComment(setFrtIn, defaultFrt);
                    order.setField(ovrdKey, ""); // If there are changes, then the override is reset
                    frtInput.setOverriden(false);
                }
                frtInput.setValue(defaultFrt, defaultFrt == "0" ? "No" : "Yes", false); // display field is reset
                // to default
            }
            else
            {
                // For this particular gen, anything changed at all?
                if (!origFrt.equals(newFrt))
                {
                    updated = true;
                    comment = getFrtChangeComment(setFrtIn, origFrt, newFrt);
                    order.setField(ovrdKey, "1"); // override is set, because the gen is different than default
                    frtInput.setOverriden(true);
                }
            }
            if (updated)
            {
                order.setField(key, newFrt); // ledger field is updated
                comments.set(1, -1, comment); // add the change comment
            }
        }
        return updated;
    }

    /**
     * e.g. freight in changed from 0 to 1 gives 'Freight in exempt flag changed from: N to: Y'.
     */
    private String getFrtChangeComment(boolean freightIn, String origFrt, String newFrt)
    {
        String comment = "Freight " + (freightIn ? "in" : "out") + " exempt flag changed from: " + (origFrt.equals("1") ? "Y" : "N") + " to: " + (newFrt.equals("1") ? "Y" : "N");
        return comment;
    }

    /**
     * e.g. freight out back to a default of 1 gives 'Freight out exempt flag returned to default:
     * Y'.
     */
    private String getFrtDefaultComment(boolean freightIn, String defaultFrt)
    {
        String comment = "Freight " + (freightIn ? "in" : "out") + " exempt flag returned to default: " + (defaultFrt.equals("1") ? "Y" : "N");
        return comment;
    }

    @Override
    public void clearAllData()
    {
        // Empties every field, drops the per-order validations and the visited flag, and lets go
        // of the order. Menus, copy mode and upd_array stay as they are until the next first
        // display resets the pending list.
        writer.setValue("");
        out_slsmn.setValue("");
        in_slsmn.setValue("");
        sales_src.setValue("");
        frt_in_box.setValue("");
        frt_out_box.setValue("");
        export_only.setValue("");
        export_status.setValue("");
        quote_status.setValue("");
        email.setValue("");
        prt_style.setValue("");
        prt_MTR.setValue("");
        tax_jur.setValue("");
        tax_ex_code.setValue("");
        tax_ex_id.setValue("");
        ava_usage_type.setValue("");
        phone_num.setValue("");
        picker.setValue("");
        checker.setValue("");
        cus_rel.setValue("");
        order_by.setValue("");
        cus_po.setValue("");
        terms_field.setValue("");
        shp_instr.setID("");
        internal_notes.setID("");

        cus_po_validation = null;
        order_by_validation = null;
        has_been_visited = false;

        // With order null, isLeavingTabOK returns true and disableUnauthorizedFields returns at
        // once until setOrder or orderLoaded supplies a new ledger.
        order = null;
    }

    /**
     * Read by displayInformation, which runs one required-field check and then clears the flag.
     */
    public boolean isCheckRequiredAfterDisplay()
    {
        return checkRequiredAfterDisplay;
    }

    public void setCheckRequiredAfterDisplay(boolean checkRequiredAfterDisplay)
    {
        this.checkRequiredAfterDisplay = checkRequiredAfterDisplay;
    }
    
    private void checkSplitComms(String sls_type)
    {
        // if there is a split commission and this field is changed we alert the user.
        EDynArray comm_data = order.getEField(Ledger.COMMISION_INFO);
        // The commission data is raised and the salesperson type code, O or I, is searched for in
        // it; a hit opens the split-commission dialog on that type with a review message.
        EDynArray types = comm_data.raise(1,1,1,3);
        int split_pos = Tools.locate(sls_type, types, 1); 
        if (split_pos > 0)
        {
            doSplitCommision("There are split commissions in effect for\n" +
                "this sales order - Please review.", sls_type);
        }
    }
    
    /**
     * If control is established to restrict user from picking items for that branch, filter the data validation
     */
    private void updatePickerValidation()
    {
        // Same rule as the checker: unless the control record's first value is exactly 1, pickers
        // are limited to the stock branch, e.g. branch 20 gives S:VERF.PICKER,20.
        if (picker_validation != null)
        {
            // see if we have to filter the picker.            
            EDynArray pickAll = Tools.readControlRecord("OE.ALLOW.PICKER.ALL.BRS");
            if (!pickAll.get(1).toString().equals("1"))
            {
                String stkBranch = order.getField(Ledger.STOCK_BRANCH);
                picker_validation.setValidationString("S:VERF.PICKER," + stkBranch);
            }
        }
    }
    
    /**
     * Passed to doDisplay as first_time; true after leaving the tab, false after ordered-by or
     * jurisdiction edits.
     */
    private boolean first_time_display_info = true;
    /**
     * null means the INT.NOTES.COPY control record has not been read yet; after the first read it
     * holds the record text or empty.
     */
    private String copy_notes_to_po = null; 
    /**
     * Built on the first exit through doPrompt and reused for the rest of this tab's life.
     */
    private UserPromptInput leave_tab_prompt;
    
    /**
     * Queued change comments, one value each in attribute 1, sent as argument 3 of SOE.HEADER.UPD
     * and emptied after each call that does not throw.
     */
    private EDynArray comments;
    /**
     * Set from SOE.HEADER.INIT arguments 7, 8 and 9 on each display.
     */
    private boolean check_po, check_release, use_tax;
    /**
     * Set by setCenterPanel; when true the tax jurisdiction is not required and the usage-type
     * layout is used.
     */
    private boolean use_ava = false;
    /**
     * Repricing mode from argument 10, N when blank; askToUpdatePrice reads only its first letter.
     */
    private String no_reprice;
    private boolean update_price = false;   // user chose to update price.
    protected EDynArray entity_auth_brs;    // entity authorization
    protected boolean check_auth;
    protected boolean has_been_visited = false; // Has this tab been visited before and currently displays information?
    /**
     * Created by getExternalMenus and null before it runs, which setCopyMode checks when applying
     * the server copy mode.
     */
    private ECheckBoxMenuItem prompt_item, off_item, on_item;
    /**
     * Null when the parent given to the constructor is not an OrderEntry.
     */
    private OrderEntry orderEntry;
    /**
     * Shared by createPanel and setCenterPanel; it still holds the last row and settings of
     * whichever ran last.
     */
    private GridBagConstraints gc;
    /**
     * Each holds exactly 1 or 0 after doDisplay and is the value a blank freight entry goes back
     * to.
     */
    private String defaultFrIn;
    private String defaultFrOut;
    /**
     * Set on the first createPanel so later calls remove the old panels first.
     */
    private boolean fieldsLoaded = false; // Are fields loaded?
    /**
     * Pending gen-specific edits for copy mode in attributes 2 to 4; isLeavingTabOK passes it to
     * OEHeaderCopyChanges and treats an empty value as nothing to copy.
     */
    private EDynArray upd_array = new EDynArray();
    protected Hashtable<String, OrderFieldKey> upd_keys; // associated each input field with the appropriate ledger_key
                                                            // value
    protected Validation picker_validation;
    /**
     * Replaced by each createPanel call and narrowed to the stock branch by orderLoaded and
     * setOrder unless the control record allows all branches.
     */
    protected Validation checker_validation;
    protected JLabel shp_instr_label;
    protected ComponentBorderPanel cbp;
    /**
     * From argument 14; when set, a changed ship-to address line goes through OEChangeEntity in
     * doAdditionalAddress.
     */
    protected boolean cityVerf;
    /**
     * From ent_data value 3; decides whether numeric ordered-by values are contacts and whether
     * phone and email dialogs target the contact.
     */
    protected boolean validate_contact;
    /**
     * Ship-to phone and email from ent_data values 4 and 5, put back into the fields when
     * ordered-by is cleared while contacts are validated.
     */
    protected String shipTo_phone_num;
    protected String shipTo_email_add;

    protected EDynArray gl_sources;
    protected boolean checkRequiredAfterDisplay = false;
    protected boolean focus_after_update = true;  // Should a field have focus after update
    /**
     * Empty means the P/O field gets focus after a display; otherwise it names a field constant
     * for requestFieldFocus and is cleared once used.
     */
    protected String focus_after_upd_target = "";

    /** Constant indicating the Customer P/O # field for use in requestFieldFocus's method args */
    public static final String PO_NUMBER_FIELD = "PO_NUMBER_FIELD";

    /** Constant indicating the Release # field for use in requestFieldFocus's method args */
    public static final String REL_NUMBER_FIELD = "REL_NUMBER_FIELD";

    /** Constant indicating The Order By field for use in requestFieldFocus's method args */
    public static final String ORDER_BY_FIELD = "ORDER_BY_FIELD";

    /** Constant indicating The Sales Source field for use in requestFieldFocus's method args */
    public static final String SALES_SOURCE = "SALES_SOURCE";

    /** Constant indicating The Tax Jurisdiction field for use in requestFieldFocus's method args */
    public static final String TAX_JUR_FIELD = "tax jur field";

    /** Constant indicating The Branch field for use in requestFieldFocus's method args */
    public static final String BRANCH_FIELD = "branch field";

    
    /**
     * Passed to ErrorLogDialog and used as the logger name.
     */
    private static final String CLASS_NAME =  SOEHeader.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Selectors for setFrtExempt and updateFreightExempt: true picks the inbound ledger keys,
     * default and field, false the outbound ones.
     */
    private static final boolean FREIGHT_IN = true;
    private static final boolean FREIGHT_OUT = false;
}
