/*
 * Edits the credit control settings of one customer Entity in a tabbed Swing form, or the default
 * credit record when no entity is given. initContent builds every input and tab, and frameOpened
 * then loads values through initData for a customer or through getDefaultEntity for the default
 * record. Each change is written straight into the in-memory entity by inputValueChanged or
 * actionPerformed, which also set changed_flag. Several entity fields pack many values into
 * numbered positions, so the positions read in initData must match the positions written on
 * change. Saving runs the required-field checks, checkAuthNames and the EFT update held by
 * eft_maint, and getReturnValue reports "save" to the caller.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Authorization;
import com.obnedor.ComponentBorderPanel;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.addon.creditcard.element.ElementCreditCardMaint;
import com.obnedor.addon.creditcard.epa.EPATransaction;
import com.obnedor.files.Entity;
import com.obnedor.inputs.ContactValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.CreditCardMaint;
import com.obnedor.maintenance.FieldLevelSecurity;
import com.obnedor.maintenance.control.JobLienDaysByState;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Implements EditabilityVerifier and TableRowListener so the EFT table can ask this form which
 * cells may be edited and can report deleted rows, both of which feed the change tracking.
 */
public
class CreditControlMaint
    extends ContentPane
    implements EditabilityVerifier,TableRowListener
    {
    /**
     * Builds the form for the default credit record. Field security is created for the customer
     * maintenance level key, no entity is held, and use_default is set so that frameOpened loads
     * the control record instead of a customer. This assignment runs after the field initializer
     * that sets use_default to false, so the true value is the one that stays.
     */
    public CreditControlMaint()
        {
        fld_lvl_security = new FieldLevelSecurity(this,"CUSTOMER.MAINT.LEVEL",2,"CUSTOMER.MAINT.LEVEL");
        fld_lvl_security.hasRestrictions();
        entity = null;
        use_default = true;
        }
    
    /**
     * Builds the form for an existing customer, with field security and view-only state supplied
     * by the caller. en must not be null, because its ID is read here to set the active entity ID.
     * initContent can still switch view_only on when the user lacks the credit edit key.
     */
    public
    CreditControlMaint(Entity en, FieldLevelSecurity field_security,boolean vonly)
        {
        entity = en;
        this.fld_lvl_security = field_security;
        view_only = vonly;
        setActiveID("ENTITY_ID",en.getID());
        }

    /**
     * Builds all inputs, panels and tabs, and must run before initData, which fills the inputs
     * created here. The branch is resolved first because useEPA depends on it: the entity's home
     * branch is used when present, otherwise the user's home branch from a subroutine call. A
     * failed call is only logged and leaves the branch blank, so useEPA is then decided with an
     * empty branch.
     */
    @Override
    public
    void initContent()
        {

   
            // Users without the credit edit key get a read-only form whatever the constructor was
            // told; every input registered through addViewOnlyComponent follows this flag once
            // setViewOnly runs in initData.
            if(!Authorization.checkKey("CUST.CREDIT.EDIT"))
	            {
	            view_only = true;
	            }
        
        useElement = Tools.isElementEnabled();

        cc_branch = "";
        
        if (entity != null)
            {
            cc_branch = entity.getField(Entity.HOME_BR).toString();
            }
        
        // if branch is empty, get user home branch
        if(cc_branch.isBlank())
            {
            // Argument 2 is set true before the call and argument 0 is read back as a dynamic
            // array; its first entry is taken as the branch.
            try
                {
                EclipseSubroutine subr = new EclipseSubroutine("BRS.USER.HOME.GET",4);
                subr.setArg(2, true);
                subr.call();
        
                EDynArray branches = new EDynArray(subr.getArg(0));
                
                cc_branch = branches.get(1).toString();
                }
            catch (SessionException e)
                {
                LOGGER.error("Failed to complete call to subroutine BRS.USER.HOME.GET.", e);
                }
            }
        
        // EPA applies only when it is enabled in general and also for this branch. Later code
        // picks the EPA card field when useEPA is true, the Element card field when only
        // useElement is true, and the plain credit card field otherwise.
        useEPA = Tools.isEPAEnabled() && EPATransaction.checkEPABranch(cc_branch);
        
        setTitle("Credit Control Parameters");
        setLayout(new BorderLayout());

        // The checkbox panels are stacked in the centre in the order added, the tabbed credit
        // fields sit to the east, and the status bar goes at the bottom with the view-only state
        // known at this point.
        add(createUsePane(), BorderLayout.NORTH);
        JPanel mp = new JPanel(new BorderLayout());
        InputPanel box_panel = new InputPanel();
        box_panel.add(createCOD());
        box_panel.add(createPrintApproval());
        box_panel.add(createNoPrinting());
        box_panel.add(createAuthPersonel());
        box_panel.add(createChecksAccepted());
        box_panel.add(createApplyCredit());
        box_panel.add(createNoOE());
        
        mp.add(box_panel, BorderLayout.CENTER);
        
        mp.add(createFields(), BorderLayout.EAST);
        add(mp, BorderLayout.CENTER);
        add(createStatusBar(view_only), BorderLayout.SOUTH);
        
        // Keyboard bindings are set last; their actions refer to tabs, which createFields has
        // already created by this point.
        setActionMapforTabbedPane();
        }
    
   
    private void setActionMapforTabbedPane()
        {
        ActionMap amap = getActionMap();
        InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
        amap.put("credit-limit",new EAction(this)
            {
            @Override
            public void runAction(ActionEvent e)
                {
                tabs.setSelectedIndex(0);
                }
            });
        
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.ALT_MASK),"credit-limit");
        
        amap.put("additional-info",new EAction(this)
            {
            @Override
            public void runAction(ActionEvent e)
                {
                tabs.setSelectedIndex(1);
                }
            });
        
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_MASK),"additional-info");
        
        amap.put("eft-table",new EAction(this)
            {
            @Override
            public void runAction(ActionEvent e)
                {
                // The EFT shortcut checks isEnabledAt(2) first, so a user whose field security
                // denies EFT cannot reach that tab by keyboard either.
                if (tabs.isEnabledAt(2))
                    {
                    tabs.setSelectedIndex(2);
                    }
                }
            });
        
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.ALT_MASK),"eft-table");
        }

    /**
     * Creates the credit limit inputs and the four tabs. Every amount field is capped at max_len
     * and every percentage at max_percent_len. job_limit is created here but laid out on the Job
     * Information tab, so createJobInfTable must run after this point. The exception and temporary
     * limit inputs start disabled and are enabled later by initData or by their checkbox.
     */
    private
    JPanel createFields()
        {
        double max_len = 100000000000d;
        double max_percent_len = 1000; 
        credit_limit = new NumberInput("credit_limit",2,true);
        credit_limit.setMaximumRange(max_len);
        addViewOnlyComponent(credit_limit);
        credit_limit.addInputChangeListener(this);
        
        past_due_limit = new NumberInput("past_due_limit",2,true);
        past_due_limit.setMaximumRange(max_len);
        
        addViewOnlyComponent(past_due_limit);
        past_due_limit.addInputChangeListener(this);
        
        past_due_limit_pct = new NumberInput("past_due_limit_pct");
        past_due_limit_pct.setMaximumRange(max_percent_len);

        addViewOnlyComponent(past_due_limit_pct);
        past_due_limit_pct.addInputChangeListener(this);
 
        // Past due days are capped at 999.
        days = new NumberInput("days");
        days.setMaximumRange(999.0);
        addViewOnlyComponent(days);
        days.addInputChangeListener(this);
        
        job_limit = new NumberInput("job_limit",2,true);
        job_limit.setMaximumRange(max_len);
        addViewOnlyComponent(job_limit);
        job_limit.addInputChangeListener(this);
        
        order_limit = new NumberInput("order_limit",2,true);
        order_limit.setMaximumRange(max_len);
        addViewOnlyComponent(order_limit);
        order_limit.addInputChangeListener(this);
        
        deposit_stock = new NumberInput("deposit_stock");
        deposit_stock.setMaximumRange(max_percent_len);
        addViewOnlyComponent(deposit_stock);
        deposit_stock.addInputChangeListener(this);
        
        deposit_nonstock = new NumberInput("deposit_nonstock");
        deposit_nonstock.setMaximumRange(max_percent_len);
        addViewOnlyComponent(deposit_nonstock);
        deposit_nonstock.addInputChangeListener(this);
        
        // Both term code inputs are checked by the same verify validation; their IDs are stored in
        // TERMS and DIRECT_TERMS by inputValueChanged.
        term_codes = new InputField("term_codes",new Validation("S:VERF.INP.STERMS","MCU"),-1,true);
        direct_term_codes = new InputField("direct_term_codes",new Validation("S:VERF.INP.STERMS","MCU"),-1,true);
        addViewOnlyComponent(term_codes);
        term_codes.addInputChangeListener(this);
        
        addViewOnlyComponent(direct_term_codes);
        direct_term_codes.addInputChangeListener(this);

        // ovrd_inv uses an action listener rather than an input change listener, so its changes
        // reach actionPerformed, which stores "1" or "" in OVERRIDE_TERMS.
        ovrd_inv = new EclipseCheckBox("ovrd_inv","Override Invoice Terms");
        ovrd_inv.setEnterToTabMap(true);
        addViewOnlyComponent(ovrd_inv);
        ovrd_inv.setMnemonic('O');
        ovrd_inv.addActionListener(this);
        ovrd_inv.setHorizontalTextPosition(SwingConstants.LEFT);
        
        // The two section checkboxes are not registered as view-only components, so they are
        // disabled by hand below when view_only is set. Their dependent inputs stay disabled until
        // the box is ticked and the form is editable.
        small_orders_box = new EclipseCheckBox("Small_Order_Box", "Allow Credit Exceptions by Dollar Amount");
        small_orders_box.addInputChangeListener(this);
        max_order_limit = new NumberInput("max_order_limit", 2, true);
        max_order_limit.setMaximumRange(max_len);
        max_order_limit.addInputChangeListener(this);
        max_order_limit.setEnabled(false);
        max_daily_limit = new NumberInput("max_daily_limit", 2, true);
        max_daily_limit.setMaximumRange(max_len);
        max_daily_limit.addInputChangeListener(this);
        max_daily_limit.setEnabled(false);
        max_over_climit = new NumberInput("max_over_climit");
        max_over_climit.setMaximumRange(max_percent_len);
        max_over_climit.addInputChangeListener(this);
        max_over_climit.setEnabled(false);
        
        temp_climit_box = new EclipseCheckBox("Temp_CLimit_Box", "Temporary Credit Limit Settings");
        temp_climit_box.addInputChangeListener(this);
        temp_climit = new NumberInput("temp_credit_limit", 2, true);
        temp_climit.setMaximumRange(max_len);
        temp_climit.addInputChangeListener(this);
        temp_climit.setEnabled(false);
        temp_climit_exp_dt = new DateInput("temp_climit_exp_dt");
        temp_climit_exp_dt.setPreferredWidth(16);
        temp_climit_exp_dt.addInputChangeListener(this);
        temp_climit_exp_dt.setEnabled(false);
        temp_climit_exp_dt_long = new ELabel("");

        if( view_only )
            {
            small_orders_box.setEnabled(false);
            temp_climit_box.setEnabled(false);
            }
        
        
        // Labels go in column 0 and inputs in column 1 in the same order and count, with an empty
        // label matching ovrd_inv, so a new field needs its label added at the same position in
        // the first list.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        p.add(new JLabel("Credit Limit"),gc);
        p.add(new JLabel("Past Due Limit"),gc);
        p.add(new JLabel("Past Due Limit %"),gc);
        p.add(new JLabel("Past Due Days"),gc);
        p.add(new JLabel("Order Limit"),gc);
        p.add(new JLabel("Deposit % -Stock Items"),gc);
        p.add(new JLabel("Deposit % -Nonstock Items"),gc);
        p.add(new JLabel("Terms Code"),gc);
        p.add(new JLabel("Direct Terms Code"),gc);
        
        p.add(new JLabel(""),gc);
        gc.gridx = 1;

       
        gc.weightx = .5;
        p.add(credit_limit,gc);
        p.add(past_due_limit,gc);
        p.add(past_due_limit_pct,gc);

        p.add(days,gc);
        p.add(order_limit,gc);
        p.add(deposit_stock,gc);
        p.add(deposit_nonstock,gc);
        p.add(term_codes,gc);
        p.add(direct_term_codes,gc);
        p.add(ovrd_inv,gc); 

        gc.weightx = 0;
        gc.gridx = 0;
        
        JPanel ip = new JPanel(new GridBagLayout());
        ip.add(new JLabel("Maximum Order Limit"),gc);
        ip.add(new JLabel("Maximum Daily Limit"),gc);
        ip.add(new JLabel(("Maximum % over Credit Limit")),gc);
        gc.gridx = 1;
        gc.weightx = .5;
        ip.add(max_order_limit,gc);
        ip.add(max_daily_limit,gc);
        ip.add(max_over_climit,gc);
        
        // The exception limit inputs sit inside a border whose title is small_orders_box itself;
        // the temporary credit limit panel below uses the same pattern with temp_climit_box.
        ComponentBorderPanel bp = new ComponentBorderPanel(small_orders_box, ip);
        
        gc.gridx = 0;
        gc.gridwidth = 2;
        p.add(bp,gc);
        
        gc.gridwidth = 1;
        gc.weightx = 0;
        gc.gridx = 0;
        
        JPanel tp = new JPanel(new GridBagLayout());
        tp.add(new JLabel("Temporary Credit Limit"),gc);
        tp.add(new JLabel("Expiration Date"),gc);
        gc.gridx = 1;
        gc.weightx = .5;
        tp.add(temp_climit,gc);
        tp.add(temp_climit_exp_dt,gc);
        tp.add(temp_climit_exp_dt_long,gc);
        
        ComponentBorderPanel tbp = new ComponentBorderPanel(temp_climit_box, tp);
        
        gc.gridx = 0;
        gc.gridwidth = 2;
        p.add(tbp,gc);

        p.setBorder(BorderFactory.createTitledBorder(""));
        
        // Selecting a tab also moves focus to its first input: credit_limit, max_days or eft_table
        // for tabs 0, 1 and 2. Tab 3 gets no focus request. The shortcut actions and update both
        // select tabs through this method.
        tabs = new EclipseTabbedPane(JTabbedPane.TOP)
            {
            @Override
            public void setSelectedIndex(int index)
                {
                super.setSelectedIndex(index);
                if (index == 0)
                    {
                    credit_limit.requestFocus();
                    }
                else if (index == 1)
                    {
                    max_days.requestFocus();
                    }
                else if (index == 2)
                    {
                    eft_table.requestFocus();
                    }
                }
            };

        // The EFT panel is kept in eft_Panel so frameOpened can select it by component when
        // select_option is "EFT".
        eft_Panel = createEFTTable();
        tabs.addTab("Credit Limit",p,'L');
        tabs.addTab("Additional Info",additionalFields(),'I');
        tabs.addTab("EFT", eft_Panel,'T');
        tabs.addTab("Job Information",createJobInfTable(),'J');
        // The EFT tab stays in place but is disabled when field security does not authorize "EFT";
        // the Alt+T action checks this same state.
        tabs.setEnabledAt(2,fld_lvl_security.isAuthorized("EFT"));

        JPanel result = new JPanel(new BorderLayout());
        result.add(tabs,BorderLayout.CENTER);

        return result; 
        }
    
    /**
     * Builds the Additional Info tab. Inputs are added to the grid in the same order as their
     * labels, and the eight checkboxes below fill the GridLayout(8,1) box exactly, one per row.
     */
    private
    JPanel additionalFields()
        {
        // ids and values back both yes/no inputs below. initData shows a stored "N" as "No" and
        // any other non-empty code as "Yes", and leaves an empty code blank.
        EDynArray ids = new EDynArray("Y\u00fdN");
        EDynArray values = new EDynArray("Yes\u00fdNo");

        // max_days is the input that tab 1 focuses when selected, so it must exist before that tab
        // is chosen.
        max_days = new NumberInput("max_days",0,true);
        addViewOnlyComponent(max_days);
        max_days.addInputChangeListener(this);
        
        credit_manager = new InputField("credit_manager",new Validation("S:VERF.CREDIT.USER","MCU"),-1,true);
        addViewOnlyComponent(credit_manager);
        credit_manager.addInputChangeListener(this);
        
        ant_credit_inv = new InputField("ant_credit_inv",new DataValidation(ids,values),-1,true);
        addViewOnlyComponent(ant_credit_inv);
        ant_credit_inv.addInputChangeListener(this);
        incl_inv = new InputField("incl_inv",new DataValidation(ids,values),-1,true);
        addViewOnlyComponent(incl_inv);
        incl_inv.addInputChangeListener(this);
         
        // cc_info's ID is stored at position 11 of whichever card field is active, EPA, Element or
        // plain, both on load and on change.
        cc_info = new InputField("cc_info",new DataValidation(",None,Prompt,Required"),-1,true);
        addViewOnlyComponent(cc_info);
        cc_info.addInputChangeListener(this);
        
        
        ex_cus = new EclipseCheckBox("ex_cus","Exclude Customer Service Charges");
        ex_cus.setEnterToTabMap(true);
        ex_cus.setMnemonic('x');
        addViewOnlyComponent(ex_cus);
        ex_cus.addActionListener(this);
        
        // The credit release percentage override is capped at 1000.
        credit_release = new NumberInput("credit_release"); 
        credit_release.setMaximumRange(1000D);
        addViewOnlyComponent(credit_release);
        credit_release.addInputChangeListener(this);
        
        // For the default record this input is disabled and gets no change listener, so it only
        // shows the value loaded in initData and never writes back.
        open_order_days = new NumberInput("open order days");
        open_order_days.setMaximumRange(9999D);
        if(use_default)
            {
            open_order_days.setEnabled(false);
            }
        else
            {
            addViewOnlyComponent(open_order_days);
            open_order_days.addInputChangeListener(this);
            }
        
        // pass_along is capped at 100; its new ID goes straight to PASS_ALONG_PERC.
        pass_along = new NumberInput("pass_along",2,2,true);
        pass_along.setMaximumRange(100D);
        addViewOnlyComponent(pass_along);
        pass_along.addInputChangeListener(this);
        
        req_check = new EclipseCheckBox("req_check","Require Check Verification");
        req_check.setEnterToTabMap(true);
        addViewOnlyComponent(req_check);
        req_check.addInputChangeListener(this);

        excl_col = new EclipseCheckBox("excl_col","Exclude from Collection Invoices");
        excl_col.setEnterToTabMap(true);
        addViewOnlyComponent(excl_col);
        excl_col.addInputChangeListener(this);
        
        send_cc3 = new EclipseCheckBox("send_cc3");
        send_cc3.setText("Allow Sending Credit Card Level 3 Data for Customer");
        send_cc3.setEnterToTabMap(true);
        addViewOnlyComponent(send_cc3);
        send_cc3.addInputChangeListener(this);
        
        cc_save = new EclipseCheckBox("cc_save");
        cc_save.setText("Do NOT allow Credit Cards to be saved to this account");
        cc_save.setEnterToTabMap(true);
        addViewOnlyComponent(cc_save);
        cc_save.addInputChangeListener(this);
        
        allow_multi_close = new EclipseCheckBox("allow_multi_close");
        allow_multi_close.setText("Allow Payment of Mutliple Orders with a Credit Card");
        allow_multi_close.setEnterToTabMap(true);
        addViewOnlyComponent(allow_multi_close);
        allow_multi_close.addInputChangeListener(this);
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        p.add(new JLabel("Maximum Collection Days"),gc);
        p.add(new JLabel("Credit Manager"),gc);
        p.add(new JLabel("Credit Card Information"),gc);
        p.add(new JLabel("Credit Release Percentage Override"),gc);
        p.add(new JLabel("Credit Exposure Future Days"),gc);
        p.add(new JLabel("Pass-Along Disc. Holdback Percentage"),gc);
        p.add(new JLabel("Anticipation Credit Invoice"),gc);
        p.add(new JLabel("Include S/C Invoice in S/C Calculation"),gc);
        gc.gridx = 1;
        gc.weightx = .5;
        p.add(max_days,gc);
        p.add(credit_manager,gc);
        p.add(cc_info,gc);
        p.add(credit_release,gc);
        p.add(open_order_days,gc);
        p.add(pass_along,gc);
        p.add(ant_credit_inv,gc);
        p.add(incl_inv,gc);
        
        JPanel box_p = new JPanel(new GridLayout(8,1));
        
        box_p.add(excl_col);
        box_p.add(ex_cus);
        box_p.add(req_check);
        box_p.add(send_cc3);
        box_p.add(cc_save);
        box_p.add(allow_multi_close);
        
        // exclCR and exclWO are added last and fill the seventh and eighth rows of box_p.
        exclCR = new EclipseCheckBox("exclCR","Exclude from Automatic Write Off of Cash Receipts");        
        exclCR.setEnterToTabMap(true);      
        addViewOnlyComponent(exclCR);
        exclCR.addInputChangeListener(this);
        box_p.add(exclCR);
        
        exclWO = new EclipseCheckBox("exclWO","Exclude from Automatic Write Off of Invoice");
        exclWO.setEnterToTabMap(true);
        addViewOnlyComponent(exclWO);
        exclWO.addInputChangeListener(this);
        box_p.add(exclWO);
        
        setComponentAbove(incl_inv,ant_credit_inv);
        
        box_p.setBorder(BorderFactory.createTitledBorder(""));
        
        JPanel p2 = new JPanel(new BorderLayout());
        
        p2.add(p,BorderLayout.CENTER);
        p2.add(box_p,BorderLayout.SOUTH);
        
        p2.setBorder(BorderFactory.createTitledBorder(""));
        
        return p2;
        }
    
    /**
     * Builds the top row of options. The three "Use" boxes use action listeners and are handled in
     * actionPerformed, where ticking one clears the other two. total_credit_hold uses an input
     * change listener and is stored at CREDIT_INFO position 12.
     */
    private
    JPanel createUsePane()
        {
        total_credit_hold = new EclipseCheckBox("total_credit_hold", "Total Credit Hold");
        total_credit_hold.setToolTipText("Total Credit Hold applies a credit hold to all ship-to entities for this bill-to customer.");
        total_credit_hold.setEnterToTabMap(true);
        total_credit_hold.addInputChangeListener(this);
        addViewOnlyComponent(total_credit_hold);
        
        use_default_box = new EclipseCheckBox("use_default_box","Use Default");
        use_default_box.setEnterToTabMap(true);
        use_default_box.setMnemonic('U');
        
        use_default_box.addActionListener(this);
        addViewOnlyComponent(use_default_box);
        
        use_parent_box = new EclipseCheckBox("use_parent_box","Use Parent");
        use_parent_box.setEnterToTabMap(true);
        use_parent_box.addActionListener(this);
        use_parent_box.setMnemonic('P');
        addViewOnlyComponent(use_parent_box);
        
        use_billto_box = new EclipseCheckBox("use_billto_box","Use Bill-To");
        use_billto_box.setEnterToTabMap(true);
        use_billto_box.addActionListener(this);
        use_billto_box.setMnemonic('B');
        addViewOnlyComponent(use_billto_box);
        
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER,20,5));
        
        p.add(use_default_box);
        p.add(use_parent_box);
        p.add(use_billto_box);
        p.add(total_credit_hold);
        p.setBorder(BorderFactory.createTitledBorder(""));
        
        return p;
        }
    
    /**
     * Works out which "Use" boxes may be enabled; initData calls it after the entity is loaded.
     * Default is allowed only when editing a customer. Parent is allowed when the parent ID has a
     * first value but no second one and the entity has no bill-to. Bill-to is allowed when the
     * ship-to flag is set and the bill-to flag is empty.
     */
    private
    void setFlags()
        {
        ok_default = !use_default;
        
        ok_parent = !entity.getField(Entity.PARENT_ID).toString(1,1).equals("") && entity.getField(Entity.PARENT_ID).toString(1,2).equals("") &&
            entity.getField(Entity.BILL_TO).toString().equals("");

        ok_billto = !entity.getField(Entity.SHIP_TO_FLAG).toString().equals("") && entity.getField(Entity.BILL_TO_FLAG).toString().equals("");
        }

    /**
     * select_option is set by the caller before the frame opens; frameOpened compares it with
     * "EFT" to decide which tab to show first.
     */
    public String getSelect_option()
        {
        return select_option;
        }

    public void setSelect_option(String select_option)
        {
        this.select_option = select_option;
        }

    @Override
    public boolean hasExternalMenus()
        {
        return true;
        }

    /**
     * Menu labels double as action commands, so each text here must match the string compared in
     * actionPerformed. Copy and Save are disabled in view-only mode, and copy also needs the
     * entity to be a bill-to.
     */
    @Override
    public
    Component[] getExternalMenus()
        {
        EMenu[] menus = new EMenu[2];
        menus[0] = new EMenu("File",'F');

        menus[0].addItem("Copy from Bill-To to Ship-To",'C',0,this).setEnabled(isCopyBillFieldsEnabled());
        menus[0].addSeparator();
        menus[0].addItem("Save",'S',0,this).setEnabled(!view_only);
        menus[0].addExitItem(this);
        menus[1] = new EMenu("Edit",'E');
        menus[1].addItem("Authorized Personnel",'A',0,this);
        menus[1].addItem("Default Credit Card Information",'D',0,this);

        return menus;
        }
    
    /**
     * True only when an entity is held, its bill-to flag converts to 1, and the form is editable;
     * a null entity gives false.
     */
    private boolean isCopyBillFieldsEnabled()
        {
        boolean isBillto = false;
        if(entity != null && Tools.uniInt(entity.getField(Entity.BILL_TO_FLAG)) == 1)
            {
            isBillto = true;
            }

        return isBillto & !view_only;
        }

    /**
     * Shows "Customer : " with the ID when editing a customer, the default title for the default
     * record, and a blank label when neither applies. The second slot shows the view-only label
     * from the base pane.
     */
    protected
    EclipseStatusBar createStatusBar(boolean view_only)
        {
        status_bar = new EclipseStatusBar();
        JLabel en_id = new JLabel("");
        if (!use_default && entity != null)
            {
            en_id.setText("Customer : " + entity.getID());
            }
        else if (use_default)
            {
            en_id.setText("Default Credit Control Parameters");
            }

        status_bar.add("",en_id,.5);
        status_bar.add("",getViewOnlyLabel(),0.5);
        return status_bar;
        }

    /**
     * Copies the stored values into the inputs, then applies view-only state, enablement rules and
     * the EFT table. The entity must be set first: frameOpened calls this for a customer, and
     * getDefaultEntity calls it for the default record. Running it again refills the inputs and
     * table but keeps the existing eft_maint.
     */
    public
    void initData()
        {
        installUserDefinedRequiredAbility();
        
        // USE_DFLT_BT_CR holds "1" for default, "2" for bill-to and "3" for parent.
        // actionPerformed writes the same codes, and any other value, including empty, leaves all
        // three boxes clear.
        if (entity.getField(Entity.USE_DFLT_BT_CR).toString().equals("1"))
            {
            use_default_box.setSelected(true);
            }
        else
            {
            if (entity.getField(Entity.USE_DFLT_BT_CR).toString().equals("2"))
                {
                use_billto_box.setSelected(true);
                }
            else
                {
                if (entity.getField(Entity.USE_DFLT_BT_CR).toString().equals("3"))
                    {
                    use_parent_box.setSelected(true);
                    }
                }
            }
        // CREDIT_INFO positions 1 to 9, 11 and 12 each back one checkbox. inputValueChanged writes
        // to the same positions, so the position of each box must stay the same on both sides.
        always_cod.setValue(entity.getField(Entity.CREDIT_INFO).toString(1,1));
        cod_when_ex.setValue(entity.getField(Entity.CREDIT_INFO).toString(1,2));
        print_appr_all.setValue(entity.getField(Entity.CREDIT_INFO).toString(1,3));
        print_appr_when_ex.setValue(entity.getField(Entity.CREDIT_INFO).toString(1,4));
        no_oe.setValue(entity.getField(Entity.CREDIT_INFO).toString(1,5));
        no_oe_when_ex.setValue(entity.getField(Entity.CREDIT_INFO).toString(1,6));
        no_oe_regardless.setValue(entity.getField(Entity.CREDIT_INFO).toString(1,7));
        no_printing_exceed.setValue(entity.getField(Entity.CREDIT_INFO).toString(1,8));
        no_printing_regardless.setValue(entity.getField(Entity.CREDIT_INFO).toString(1,9));
        total_credit_hold.setValue(entity.getField(Entity.CREDIT_INFO).toString(1,12));
 
        auth_personel.setValue(entity.getField(Entity.AUTH_REQD).toString());
        
        apply_credit.setValue(entity.getField(Entity.APPLY_CR_AGING).toString());
        apply_credit_to_pdue.setValue(entity.getField(Entity.APPLY_CR_PASTD).toString());
        
        company_check.setValue(entity.getField(Entity.COD_PAY).toString(1,1));
        personal_check.setValue(entity.getField(Entity.COD_PAY).toString(1,2));

        try
            {
            // CR_LIMIT_INFO entries (1,1,1) to (1,1,4) hold the credit, past due, job and order
            // amounts; (1,2,1) to (1,2,5) hold days, stock deposit, nonstock deposit, past due
            // percent and open order days; (1,3,n) holds the exception flag and three limits;
            // (1,4,n) the temporary limit and date. Amounts are converted with MR2 and the other
            // numbers with MR0#3.
            credit_limit.setValue(Tools.oconv(entity.getField(Entity.CR_LIMIT_INFO).get(1,1,1),"MR2"));
            past_due_limit.setValue(Tools.oconv(entity.getField(Entity.CR_LIMIT_INFO).get(1,1,2),"MR2"));
            past_due_limit_pct.setValue(Tools.oconv(entity.getField(Entity.CR_LIMIT_INFO).get(1,2,4),"MR0#3"));
            order_limit.setValue(Tools.oconv(entity.getField(Entity.CR_LIMIT_INFO).get(1,1,4),"MR2"));
            job_limit.setValue(Tools.oconv(entity.getField(Entity.CR_LIMIT_INFO).get(1,1,3),"MR2"));
            days.setValue(Tools.oconv(entity.getField(Entity.CR_LIMIT_INFO).get(1,2,1),"MR0#3"));
            deposit_stock.setValue(Tools.oconv(entity.getField(Entity.CR_LIMIT_INFO).get(1,2,2),"MR0#3"));
            deposit_nonstock.setValue(Tools.oconv(entity.getField(Entity.CR_LIMIT_INFO).get(1,2,3),"MR0#3"));

            // The exception limits load only when the flag at (1,3,1) is "1". Their inputs are
            // enabled and made required before the values are set, so a flagged record with empty
            // limits fails the required check on save.
            if (entity.getField(Entity.CR_LIMIT_INFO).toString(1,3,1).equals("1"))
                {
                small_orders_box.setSelected(true);
                max_order_limit.setEnabled(!view_only);
                max_daily_limit.setEnabled(!view_only);
                max_over_climit.setEnabled(!view_only);
                
                doRequireCreditExceptions();
            
                max_order_limit.setValue(Tools.oconv(entity.getField(Entity.CR_LIMIT_INFO).get(1,3,2),"MR2"));
                max_daily_limit.setValue(Tools.oconv(entity.getField(Entity.CR_LIMIT_INFO).get(1,3,3),"MR2"));
                max_over_climit.setValue(Tools.oconv(entity.getField(Entity.CR_LIMIT_INFO).get(1,3,4),"MR0#3"));
                }
            // A non-empty temporary limit ticks its box. The long-date label and the expiration
            // date requirement depend on the values just loaded, so both calls come after setDate.
            if (!(entity.getField(Entity.CR_LIMIT_INFO).toString(1,4,1).equals("")))
                {
                temp_climit_box.setSelected(true);
                temp_climit.setEnabled(!view_only);
                temp_climit_exp_dt.setEnabled(!view_only);
                temp_climit.setValue(Tools.oconv(entity.getField(Entity.CR_LIMIT_INFO).get(1,4,1),"MR2"));
                temp_climit_exp_dt.setDate(entity.getField(Entity.CR_LIMIT_INFO).get(1,4,2).toString());
                
                displayTemporaryCreditLimitExpLongDate();
                doRequireTempCreditLimit();
                }
            }
        catch (SessionException ex)
            {
            LOGGER.error("Failed to set the credit limit info fields.", ex);
            }
        
        try
            {
            // An empty stored value means no override: the DAYS.IN.FUTURE.OPEN.ORDER control value
            // is shown and marked not overridden. Otherwise the stored value is shown and marked
            // overridden. The change handler follows the same rule when the user clears the field.
            if(entity.getField(Entity.CR_LIMIT_INFO).get(1,2,5).toString().isEmpty())
                {
                String recID = "DAYS.IN.FUTURE.OPEN.ORDER";
                String open_order_days_value = Tools.readControlRecord(recID).toString();
                
                open_order_days.setValue(open_order_days_value);
                open_order_days.setOverriden(false);
                }
             else
                {
                open_order_days.setValue(Tools.oconv(entity.getField(Entity.CR_LIMIT_INFO).get(1,2,5),"MR0#3"));
                open_order_days.setOverriden(true);
                }
            }
        catch (SessionException ex)
            {
            LOGGER.error("Failed to set the Open Order days.", ex);
            }
        
        String term = entity.getField(Entity.TERMS).toString();
        term_codes.setValue(term);
        direct_term_codes.setValue(entity.getField(Entity.DIRECT_TERMS).toString());
        
        if (entity.getField(Entity.OVERRIDE_TERMS).toString().equals("1"))
            {
            ovrd_inv.setSelected(true);
            }

        // The stored code becomes the ID and a matching display string is set by hand; incl_inv
        // below is handled the same way.
        ant_credit_inv.setID(entity.getField(Entity.CRED_ANT_FLAG).toString());
        if (entity.getField(Entity.CRED_ANT_FLAG).toString().equals(""))
            {
            ant_credit_inv.setDisplayString("");
            }
        else
            {
            if (entity.getField(Entity.CRED_ANT_FLAG).toString().equals("N"))
                {
                ant_credit_inv.setDisplayString("No");
                }
            else
                {
                ant_credit_inv.setDisplayString("Yes");
                }           
            }

        incl_inv.setID(entity.getField(Entity.ENABLE_SC).toString());
        if (entity.getField(Entity.ENABLE_SC).toString().equals(""))
            {
            incl_inv.setDisplayString("");
            }
        else
            {
            if (entity.getField(Entity.ENABLE_SC).toString().equals("N"))
                {
                incl_inv.setDisplayString("No");
                }
            else 
                {
                incl_inv.setDisplayString("Yes");
                }
            } 

        if (entity.getField(Entity.EXCLUDE_SVC_CH).toString().equals("1"))
            {
            ex_cus.setSelected(true);
            }
        
        max_days.setValue(entity.getField(Entity.MAX_COLLECT_DAYS));
        
        // cc_info reads position 11 of the EPA field when useEPA is true, of the Element field
        // when only useElement is true, and of the plain credit card field otherwise.
        if(useEPA)
            {
            cc_info.setValue(entity.getField(Entity.EPA_CC).get(1,11));
            }
        else if(useElement)
            {
            cc_info.setValue(entity.getField(Entity.ELEMENT_CC).get(1,11));
            }
        else
            {
            cc_info.setValue(entity.getField(Entity.CREDIT_CARD).get(1,11));
            }
        credit_manager.setValue(entity.getField(Entity.CREDIT_MANAGER));
        credit_release.setValue(entity.getField(Entity.CREDIT_RELEASE_PERC).toString());          
        pass_along.setValue(entity.getField(Entity.PASS_ALONG_PERC).toString());          
        req_check.setValue(entity.getField(Entity.REQ_CHECK_VERF).toString());        

        // For EPA and Element, only an exact "Y" at position 15 ticks send_cc3. For the plain
        // field an empty value, "1" or anything starting with "Y" also ticks it, so a customer
        // with nothing stored shows ticked. Changes always write back "Y" or "N".
        if(useEPA)
            {
            if (entity.getField(Entity.EPA_CC).get(1,15).toString().equals("Y"))
                {
                send_cc3.setSelected(true);
                }
            else
                {
                send_cc3.setSelected(false);
                }
            }
        else if(useElement)
            {
            if (entity.getField(Entity.ELEMENT_CC).get(1,15).toString().equals("Y"))
                {
                send_cc3.setSelected(true);
                }
            else
                {
                send_cc3.setSelected(false);
                }
            }
        else if (entity.getField(Entity.CREDIT_CARD).get(1,15).toString().startsWith("Y") || entity.getField(Entity.CREDIT_CARD).get(1,15).toString().equals("1") || entity.getField(Entity.CREDIT_CARD).get(1,15).toString().equals(""))

            {
            send_cc3.setSelected(true);
            }
        else
            {
            send_cc3.setSelected(false);
            }        
        
        // cc_save reads CREDIT_INFO position 11; ticking it later is refused while the plain card
        // field holds a card.
        cc_save.setValue(entity.getField(Entity.CREDIT_INFO).get(1,11).toString());

        // The stored field records a disallow, so "0" ticks the allow box and any other value,
        // including empty, clears it; the change handler writes the inverse.
        if(entity.getField(Entity.DISSALLOW_MULTI_CC).toString().equals("0"))
            {
            allow_multi_close.setSelected(true);
            }
        else
            {
            allow_multi_close.setSelected(false);
            }
        
        excl_col.setValue(entity.getField(Entity.EX_COLLECT_INV).toString());
        exclCR.setValue(entity.getField(Entity.EXCL_CR_WRITEOFF).toString());
        exclWO.setValue(entity.getField(Entity.EXCL_INV_WRITEOFF).toString());

        job_type.setValue(entity.getField(Entity.JOB_TYPE).toString());
        job_nature.setValue(entity.getField(Entity.JOB_NATURE).toString());
        job_contractor.setValue(entity.getField(Entity.JOB_CONTRACTOR).toString());
        job_owner.setValue(entity.getField(Entity.JOB_OWNER).toString());
        job_lien_filed.setValue(entity.getField(Entity.JOB_LIEN_FILED).toString());
        job_lien_filing_date.setDate(entity.getField(Entity.JOB_FILING_DT).toString());
        // Empty lien days mean the state default from JobLienDaysByState, shown as not overridden.
        // A stored value is shown as overridden. The change handler applies the same rule when the
        // field is cleared.
        String lien_days = entity.getField(Entity.JOB_LIEN_DAYS).toString();
        if(lien_days.isEmpty())
            {
            job_lien_days.setValue(JobLienDaysByState.getJobLienDays(entity.getField(Entity.STATE).toString()));
            job_lien_days.setOverriden(false);
            }
        else
            {
            job_lien_days.setValue(entity.getField(Entity.JOB_LIEN_DAYS).toString());
            job_lien_days.setOverriden(true);
            }
        try
            {
            // The subroutine takes the contact ID in argument 0 and returns the display text in
            // the same argument, so the argument is set again before the second call. A failure
            // leaves both contacts without display text.
            EclipseSubroutine get_contact = new EclipseSubroutine("SEL.CONV.CONTACT.SHORT",1);
            get_contact.setArg(0,entity.getField(Entity.JOB_CONTACT1).toString());
            get_contact.call();
            job_contact1.setID(entity.getField(Entity.JOB_CONTACT1).toString());
            job_contact1.setDisplayString(get_contact.getArg(0));
            
            get_contact.setArg(0,entity.getField(Entity.JOB_CONTACT2).toString());
            get_contact.call();
            job_contact2.setID(entity.getField(Entity.JOB_CONTACT2).toString());
            job_contact2.setDisplayString(get_contact.getArg(0));
            }
        catch (SessionException e)
            {
            LOGGER.error("Failed to complete call to subroutine JAVA.CONTACT.FIND.", e);
            }

        // View-only state is applied only after every value is loaded, and setFlags runs before
        // the "Use" boxes are disabled below.
        setViewOnly(view_only);
        
        setFlags();
        
        boolean totalCreditHold = false;
        
        // A non-bill-to entity cannot change total credit hold here. Instead the bill-to record is
        // read and its CREDIT_INFO position 12 checked; when that hold is set, all three "Use"
        // boxes are disabled.
        if(!Tools.uniBoolean(entity.getField(Entity.BILL_TO_FLAG)))
            {
            total_credit_hold.setEnabled(false);
            Entity bill_to = new Entity(entity.getField(Entity.BILL_TO).toString());
            totalCreditHold = Tools.uniBoolean(new EDynArray(bill_to.getField(Entity.CREDIT_INFO)).get(1,12).toString());
            }
        
        if(!ok_billto || totalCreditHold)
            use_billto_box.setEnabled(false);
        
        if(!ok_parent || totalCreditHold)
            use_parent_box.setEnabled(false);
        
        if(!ok_default || totalCreditHold)
            use_default_box.setEnabled(false);

        // A filed lien enables the filing date only when the form is editable and makes it
        // required with the MUST_FILING_DATE message.
        if (job_lien_filed.isSelected())
            {
            job_lien_filing_date.setEnabled(!view_only);
            addRequiredField(job_lien_filing_date,MUST_FILING_DATE);
            }
            
        else
            {
            job_lien_filing_date.setEnabled(false);
            }

        // The default record is titled "Default". A name that is blank after trimming leaves the
        // title set in initContent unchanged.
        String ent_name = entity.getField(Entity.NAME).toString();
        if (use_default)
            {
            ent_name = "Default";
            }
        
        if(!ent_name.trim().equals(""))
            {
            setTitle("Credit Control Parameters - "  + ent_name);
            }

        // Builds one EFT row per entry counted under position 4 of EFT_INFO. Column 1 gets the
        // account number as displayed, column 2 the ABA number, column 3 the active flag, and
        // column 4 the full account number. Account numbers prefixed "ENC:" are decrypted after
        // those four characters are dropped.
        EDynArray secureAchFlag = Tools.readControlRecord("SECURE.ACH.ACCTS");
        EDynArray eft_info = entity.getField(Entity.EFT_INFO);
        
        int ct = eft_info.get(1,4).dcount(1,1);
        EDynArray eft_data = new EDynArray();

        for (int i=1; i <= ct; i++)
            {
            String achAccNum = eft_info.toString(1,5,i);
            if (achAccNum.startsWith("ENC:"))
                {
                achAccNum = Tools.decryptPassword(achAccNum.substring(4));
                }
            boolean isSecure = secureAchFlag.get(1).toBoolean();
            String displayValue = achAccNum;
            
            // When the SECURE.ACH.ACCTS flag is set, only the last four characters stay visible:
            // "123456789" becomes "****6789", while "1234" or anything shorter becomes "****". An
            // empty number stays empty.
            if (isSecure && achAccNum.length() > 0)
                {
                int len = achAccNum.length();
                displayValue = len > 4
                    ? "****" + achAccNum.substring(len - 4)
                    : "****"; 
                }
 
            eft_data.set(i,1,displayValue);
            eft_data.set(i,2,eft_info.toString(1,4,i));
            eft_data.set(i,3,eft_info.toString(1,6,i));
            eft_data.set(i,4,achAccNum);
            }
            
        eft_table.setData(eft_data);
        
        // eft_maint is created only on the first load, with the table, entity and use_default it
        // is given then; later initData calls refill the table and reuse it.
        if (eft_maint == null)
            {
            eft_maint = new EFTMaint(this,eft_table, entity,use_default);
            }
        }

    /**
     * Handles menu commands, matched by their text, and the action-listener checkboxes, matched by
     * source. Each branch that edits the entity also sets changed_flag, so closing the window asks
     * to save.
     */
    @Override
    public
    void actionPerformed(ActionEvent e)
        {
        String cmd = e.getActionCommand();
        
        if (cmd.equals("Authorized Personnel"))
            {
            // The authorized personnel dialog opens only when the flag is ticked; otherwise the
            // user is told and focus goes back to the checkbox. When the dialog returns "save",
            // its entity replaces the one held here.
            if(!auth_personel.isSelected())
                {
                EclipseOptionPane.showMessageDialog("MustSetAuthPersonnel",this,"You must have customer's authorized personnel only flag set to View/Load the authorized list!","Select Authorized Personnel");
                auth_personel.requestFocus();
                return;
                }
            CustAuthMaint cam = new CustAuthMaint(entity,view_only);
            EclipseWindowController.showDialog(this,cam,true);
            if (cam.getReturnValue().equals("save"))
                {
                entity = cam.getEntity();
                changed_flag = true;
                }

            }
        else if (cmd.equals("Default Credit Card Information"))
            {
            
            // When cc_save is ticked, cards must not be stored for this account, so the dialog is
            // refused before it opens.
            if(cc_save.isSelected())
                {
                String no_cc_msg = "This account is set to not allow credit cards. Change the \n'Do Not allow Credit Cards to be saved to this account' setting \n" +
                    " on the Additional Customer Credit Data screen to N before \nadding credit card information.";
                     EclipseOptionPane.showErrorMessage("",this,no_cc_msg);
                     return;
                }
            
            if(!useElement && !useEPA)
                {
                // The plain card path lets CreditCardMaint edit this array, and writes it back to
                // CREDIT_CARD only when the dialog returns "Update".
                EDynArray credit = entity.getField(Entity.CREDIT_CARD);

                String display_entity = new String(entity.getID());

                if(use_default)
                    {
                    display_entity = "Default";
                    }

                CreditCardMaint ccm = new CreditCardMaint(credit,view_only);
                ccm.setStatusBarEntityDisplay("Customer : " + display_entity );
                String s = EclipseWindowController.showDialog(this,ccm,true);

                if (s.equals("Update"))
                    {
                    entity.setField(Entity.CREDIT_CARD,credit);
                    changed_flag = true;
                    }
                }
            else
                {
                
                // For EPA or Element, the dialog gets an address array: name at 1, the first two
                // address lines at 2, zip, city and state at 3, the first email at 4 and the first
                // phone at 5. The edited card array is written back to the EPA or Element field
                // only on "Update".
                EDynArray addressOverride = new EDynArray();
                addressOverride.set(1,entity.getField(Entity.NAME));
                addressOverride.set(2,entity.getField(Entity.ADDRESS).get(1,1));
                addressOverride.set(2,2,entity.getField(Entity.ADDRESS).get(1,2));
                addressOverride.set(3,entity.getField(Entity.ZIP_CODE));
                addressOverride.set(3,2,entity.getField(Entity.CITY));
                addressOverride.set(3,3,entity.getField(Entity.STATE));
                addressOverride.set(4,entity.getField(Entity.EMAIL_ADDR).get(1,1));
                addressOverride.set(5,entity.getField(Entity.PHONES).get(1,1));
                EDynArray elementCredit = new EDynArray();

                String elementDisplayEntity = new String(entity.getID());
                
                if(useEPA)
                    {
                    elementCredit = entity.getField(Entity.EPA_CC);
                    }
                else
                    {
                    elementCredit = entity.getField(Entity.ELEMENT_CC);
                    }
                    
                if(use_default)
                    {
                    elementDisplayEntity = "Default";
                    }

                ElementCreditCardMaint ccm = new ElementCreditCardMaint(elementCredit,addressOverride,entity.getAccountManager(),view_only,true,useEPA, cc_branch);
                ccm.setStatusBarEntityDisplay("Customer : " + elementDisplayEntity );
                String s = EclipseWindowController.showDialog(this,ccm,true);

                if (s.equals("Update"))
                    {
                    if(useEPA)
                        {
                        entity.setField(Entity.EPA_CC,elementCredit);
                        }
                    else
                        {
                        entity.setField(Entity.ELEMENT_CC,elementCredit);
                        }
                    changed_flag = true;
                    }
                }
            }
        else if (cmd.equals("Exit"))
            {
            closeWindow();
            }
        else if (cmd.equals("Save"))
            {
            // Save runs the rule-based check, then the required-field check, then update; a
            // failure in either check stops before anything is written.
            if(checkRequiredFieldsByRule() && checkRequiredFields()) update();
            }
 
        else if (cmd.equals("Copy from Bill-To to Ship-To"))
            {
            EclipseWindowController.showDialog(this,new PushBilltoFields(entity),true);
            }
        
        else if (e.getSource().equals(no_printing_exceed))
            {
            // CREDIT_INFO positions 8 and 9 get "1" or "" from getBoxState; the change listener
            // writes these same positions from its own events.
            EDynArray u = entity.getField(Entity.CREDIT_INFO);
            u.set(1,8,getBoxState(no_printing_exceed));
            entity.setField(Entity.CREDIT_INFO,u.toString());
            changed_flag = true;
            }
        else if (e.getSource().equals(no_printing_regardless))
            {
            EDynArray u = entity.getField(Entity.CREDIT_INFO);
            u.set(1,9,getBoxState(no_printing_regardless));
            entity.setField(Entity.CREDIT_INFO,u.toString());
            changed_flag = true;
            }
        else if (e.getSource().equals(ovrd_inv))
            {
            entity.setField(Entity.OVERRIDE_TERMS,getBoxState(ovrd_inv));
            changed_flag = true;
            }
        else if (e.getSource().equals(use_default_box))
            {
            // The three "Use" boxes act as one choice: ticking one clears the other two and stores
            // its code, and unticking the current one stores "".
            changed_flag = true;
            if (use_default_box.isSelected())
                {
                use_parent_box.setSelected(false);
                use_billto_box.setSelected(false);
                entity.setField(Entity.USE_DFLT_BT_CR,"1");
                }
            else
                {
                entity.setField(Entity.USE_DFLT_BT_CR,"");
                }
            }
        else if (e.getSource().equals(use_parent_box))
            {
            if (use_parent_box.isSelected())
                {
                use_default_box.setSelected(false);
                use_billto_box.setSelected(false);
                entity.setField(Entity.USE_DFLT_BT_CR,"3");
                }
            else
                {
                entity.setField(Entity.USE_DFLT_BT_CR,"");
                }
            changed_flag = true;

            }
        else if (e.getSource().equals(use_billto_box))
            {
            if (use_billto_box.isSelected())
                {
                use_default_box.setSelected(false);
                use_parent_box.setSelected(false);
                entity.setField(Entity.USE_DFLT_BT_CR,"2");
                }
            else
                {
                entity.setField(Entity.USE_DFLT_BT_CR,"");
                }
            changed_flag = true;
            }
        else if (e.getSource().equals(ex_cus))
            {
            entity.setField(Entity.EXCLUDE_SVC_CH,getBoxState(ex_cus));
            changed_flag = true;
            }
        }

    /**
     * Returns true without writing anything in view-only mode. Otherwise it checks the authorized
     * names, then lets eft_maint save the EFT table. Success clears changed_flag and sets ret_val
     * to "save"; failure switches to the EFT tab so the user can correct it.
     */
    private
    boolean update()
        {
        if (view_only)
            {
            return true;
            }

        if (!checkAuthNames())
            {
            return false;
            }
 
        boolean update_ok = eft_maint.updateEFT();

        if (update_ok)
            {
            changed_flag = false;
            ret_val = "save";
            }
        else if(tabs.getSelectedIndex() != 2)
            {
            tabs.setSelectedIndex(2);
            }
        return update_ok;
        }
    /**
     * Handles every input change event. changed_flag is set first, even when the new value is then
     * rejected. CR_LIMIT_INFO and CREDIT_INFO are read once up front: branches edit u and write it
     * back themselves, while CREDIT_INFO edits are written by the single setField at the end,
     * which every branch reaches except the refused cc_save change.
     */
    @Override
    public
    void inputValueChanged(InputChangeEvent e)
        {
        changed_flag = true;
        
        EDynArray u = entity.getField(Entity.CR_LIMIT_INFO);
        EDynArray credit_info = entity.getField(Entity.CREDIT_INFO);
        
        if (e.getSource().equals(credit_limit))
            {
            String s = "";
        
            // A credit limit below the past due limit is rejected: the old value is restored and
            // focused, and the past due limit is left as is.
            if (checkLimits(true,false))
                {
                try
                    {
                    s = Tools.iconv(credit_limit.getID(),"MR2");
                    u.set(1,1,1,s);
                    entity.setField(Entity.CR_LIMIT_INFO,u);
                    }
                catch (SessionException ex)
                    {
                    LOGGER.error("Failed to set the credit limit ID.", ex);
                    }
                }
            else
                {
                credit_limit.setValue(e.getOldID());
                credit_limit.requestFocus();
                }
            }
        else if (e.getSource().equals(deposit_stock))
            {
            u.set(1,2,2,deposit_stock.getID());
            entity.setField(Entity.CR_LIMIT_INFO,u.toString());
            }
        
        else if (e.getSource().equals(past_due_limit))
            {
            // On rejection checkLimits has already cleared and focused past_due_limit, so nothing
            // is stored here.
            if ( checkLimits(false,false))
                {
                String s = past_due_limit.getID();
                try
                    {
                    s = Tools.iconv(s,"MR2");
                    u.set(1,1,2,s);
                    entity.setField(Entity.CR_LIMIT_INFO,u.toString());
                    }
                catch (SessionException ex)
                    {
                    LOGGER.error("Failed to set the past due limit.", ex);
                    }
                }
            }
        else if (e.getSource().equals(past_due_limit_pct))
            {
            u.set(1,2,4,past_due_limit_pct.getID());
            entity.setField(Entity.CR_LIMIT_INFO,u.toString());
            }
        else if (e.getSource().equals(order_limit))
            {
            String s = order_limit.getID();
            try
                {
                s = Tools.iconv(s,"MR2");
                u.set(1,1,4,s);
                entity.setField(Entity.CR_LIMIT_INFO,u.toString());
                }
            catch (SessionException ex)
                {
                LOGGER.error("Failed to set the Order limit.", ex);
                }
            }
        else if (e.getSource().equals(small_orders_box))
            {
            // Ticking stores "1" at (1,3,1) and enables the three limits only when editable.
            // Unticking empties (1,3,1) through (1,3,4) and the inputs. Either way the
            // required-field rules then follow the box state.
            if(Tools.uniBoolean(e.getNewID()))
                {
                u.set(1,3,1,"1");
                }
            else
                {
                u.set(1,3,1,"");
                u.set(1,3,2,"");
                u.set(1,3,3,"");
                u.set(1,3,4,"");
                }
            
            entity.setField(Entity.CR_LIMIT_INFO,u.toString());
            
            if(Tools.uniBoolean(e.getNewID()))
                {
                max_order_limit.setEnabled(!view_only);
                max_daily_limit.setEnabled(!view_only);
                max_over_climit.setEnabled(!view_only);
                }
            else
                {
                max_order_limit.setValue("");
                max_order_limit.setEnabled(false);
                max_daily_limit.setValue("");
                max_daily_limit.setEnabled(false);
                max_over_climit.setValue("");
                max_over_climit.setEnabled(false);
                }
            
            doRequireCreditExceptions();
            }

        else if (e.getSource().equals(max_order_limit))
            {
            // On failure checkSmallLimits has already restored and focused the old order limit;
            // the daily limit is restored by the else branch below.
            if (checkSmallLimits(false,e))
                {
                String s = max_order_limit.getID();
                try
                    {
                    s = Tools.iconv(s,"MR2");
                    u.set(1,3,2,s);
                    entity.setField(Entity.CR_LIMIT_INFO,u.toString());
                    }
                catch (SessionException ex)
                    {
                    LOGGER.error("Failed to set the Maximum Order Limit.", ex);
                    }
                }
            }
        else if (e.getSource().equals(max_daily_limit))
            {
            if (checkSmallLimits(true,e))
                {
                String s = max_daily_limit.getID();
                try
                    {
                    s = Tools.iconv(s,"MR2");
                    u.set(1,3,3,s);
                    entity.setField(Entity.CR_LIMIT_INFO,u.toString());
                    }
                catch (SessionException ex)
                    {
                    LOGGER.error("Failed to set the Maximum Daily Limit.", ex);
                    }
                }
            else
                {
                max_daily_limit.setValue(e.getOldID());
                max_daily_limit.requestFocus();
                }
            }
        else if (e.getSource().equals(max_over_climit))
            {
            u.set(1,3,4,max_over_climit.getID());
            entity.setField(Entity.CR_LIMIT_INFO,u.toString());
            }
        else if (e.getSource().equals(days))
            {
            u.set(1,2,1,days.getID());
            entity.setField(Entity.CR_LIMIT_INFO,u.toString());
            }
       else if (e.getSource().equals(deposit_nonstock))
           {
           u.set(1,2,3,deposit_nonstock.getID());
            entity.setField(Entity.CR_LIMIT_INFO,u.toString());
            }
       else if (e.getSource().equals(job_limit))
            {
            String s = job_limit.getID();
            try
                {
                s = Tools.iconv(s,"MR2");
                u.set(1,1,3,s);
                entity.setField(Entity.CR_LIMIT_INFO,u.toString());
                }
            catch (SessionException ex)
                {
                LOGGER.error("Failed to set the job limit.", ex);
                }
            }
        else if (e.getSource().equals(temp_climit_box))
            {
            // Unticking removes both temporary entries and clears the inputs, then drops the date
            // requirement and blanks the long date label. Ticking only enables the inputs; the
            // requirement follows once a limit is entered.
            if(!Tools.uniBoolean(e.getNewID()))
                {
                u.set(1,4,1,"");
                u.set(1,4,2,"");
                }
            entity.setField(Entity.CR_LIMIT_INFO,u.toString());
            if(Tools.uniBoolean(e.getNewID()))
                {
                temp_climit.setEnabled(!view_only);
                temp_climit_exp_dt.setEnabled(!view_only);
                }
            else
                {
                temp_climit.setValue("");
                temp_climit.setEnabled(false);
                temp_climit_exp_dt.setValue("");
                temp_climit_exp_dt.setEnabled(false);
                doRequireTempCreditLimit();
                displayTemporaryCreditLimitExpLongDate();
                }
            }
        else if (e.getSource().equals(temp_climit))
            {
            String s = "";
               
               // The temporary limit is compared against the past due limit. On failure the old
               // temporary limit is restored, and the past due limit is left alone because
               // triggeredByCreditLimit is passed as true.
               if (checkLimits(true, true))
                   {
                   try
                       {
                       s = Tools.iconv(temp_climit.getID(),"MR2");
                       u.set(1,4,1,s);
                       entity.setField(Entity.CR_LIMIT_INFO,u);
                       
                       doRequireTempCreditLimit();
                       }
                   catch (SessionException ex)
                       {
                       LOGGER.error("Failed to set the credit limit ID.", ex);
                       }
                   }
               else
                   {
                   temp_climit.setValue(e.getOldID());
                   temp_climit.requestFocus();
                   }
               }
          else if (e.getSource().equals(temp_climit_exp_dt))
               {
               // An empty date is stored at once. Otherwise MAX.DAYS.TMP.CLIMIT.WRN gives how many
               // days after today are allowed without asking. If the host date converts to 20000
               // and the record holds 30, a date of 20030 is stored directly while 20031 asks, and
               // No or Cancel restores the old value and display. A missing or empty record means
               // no question.
               boolean doUpdate = temp_climit_exp_dt.getEclipseDate().equals("");
               if (!doUpdate)
                   {
                   EDynArray rec = Tools.readControlRecord("MAX.DAYS.TMP.CLIMIT.WRN");
                   
                   if(rec != null && !rec.get(1,1).equals(""))
                       {
                       int maxDays = rec.get(1,1).toInt();
                   
                       int maxDate = Tools.uniInt(ToolsDateTime.getHostDate());
                       maxDate += maxDays;
         
                       doUpdate = (Tools.uniInt(temp_climit_exp_dt.getEclipseDate()) <= maxDate);
                       }
                   else
                       {
                       doUpdate = true;
                       }
                   
                   if (!doUpdate)
                       {
                       SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM d, yyyy");
                       String WarningMsg = "Are you sure you want " + formatter.format(temp_climit_exp_dt.getDate()) + "?";
                       int opt = EclipseOptionPane.showYesNoCancelDialog("temp_cred_warn", this, WarningMsg);
                       
                       if (opt == EclipseOptionPane.YES_OPTION)
                           {
                           doUpdate = true;
                           }
                       }
                   }
               if (doUpdate)
                   {
                   u.set(1,4,2,temp_climit_exp_dt.getEclipseDate());
                   entity.setField(Entity.CR_LIMIT_INFO,u);
                   displayTemporaryCreditLimitExpLongDate();
                   }
               else
                   {
                   temp_climit_exp_dt.setValue(e.getOldID());
                   temp_climit_exp_dt.setDisplayString(e.getOldDisplayString());
                   temp_climit_exp_dt.requestFocus();
                   }
               }

        else if (e.getSource().equals(term_codes))
            {
            entity.setField(Entity.TERMS,term_codes.getID());
            }
        else if (e.getSource().equals(direct_term_codes))
            {
            entity.setField(Entity.DIRECT_TERMS,direct_term_codes.getID());
            }
        else if (e.getSource().equals(open_order_days))
            {
            // An empty or zero entry reverts to the control record default, clears the stored
            // (1,2,5) and shows it as not overridden. Any other number is stored and shown as
            // overridden. Entering 0 therefore shows the control value again and stores "".
            if(open_order_days.getID().isEmpty() || 
             (Tools.uniInt(open_order_days.getID()) == 0))
                {
                String recID = "DAYS.IN.FUTURE.OPEN.ORDER";
                String open_order_days_value = Tools.readControlRecord(recID).toString();
                open_order_days.setValue(open_order_days_value, open_order_days_value, false);
                open_order_days.setOverriden(false);
                u.set(1,2,5,"");
                }
             else
                {
                open_order_days.setOverriden(true);
                u.set(1,2,5,open_order_days.getID());
                }
            entity.setField(Entity.CR_LIMIT_INFO,u.toString());
            }
        else if (e.getSource().equals(max_days))
            {
            entity.setField(Entity.MAX_COLLECT_DAYS,max_days.getID());
            }
        else if (e.getSource().equals(credit_manager))
            {
            entity.setField(Entity.CREDIT_MANAGER,credit_manager.getID());
            }
        else if (e.getSource().equals(cc_info))
            {
            if(useEPA)
                {
                EDynArray u2 = entity.getField(Entity.EPA_CC);
                u2.set(1,11,cc_info.getID());
                entity.setField(Entity.EPA_CC, u2);
                }
            else if(useElement)
                {
                EDynArray u2 = entity.getField(Entity.ELEMENT_CC);
                u2.set(1,11,cc_info.getID());
                entity.setField(Entity.ELEMENT_CC, u2);
                }
            else
                {
                EDynArray u2 = entity.getField(Entity.CREDIT_CARD);
                u2.set(1,11,cc_info.getID());
                entity.setField(Entity.CREDIT_CARD, u2);
                }
            }
        else if (e.getSource().equals(credit_release))
            {
            entity.setField(Entity.CREDIT_RELEASE_PERC,e.getNewID());
            }
        else if (e.getSource().equals(excl_col))
            {
            entity.setField(Entity.EX_COLLECT_INV,e.getNewID());
            }
        else if (e.getSource().equals(req_check))
            {
            entity.setField(Entity.REQ_CHECK_VERF,e.getNewID());
            }
        else if (e.getSource().equals(send_cc3))
            {

            // send_cc3 always writes "Y" or "N" at position 15 of the active card field, so the
            // empty value that loads as ticked for the plain field becomes "Y" once changed.
            String sendCC3Value = "Y";
            if (!send_cc3.isSelected())
                {
                sendCC3Value = "N";
                }
            if(useEPA)
                {
                EDynArray u2 = entity.getField(Entity.EPA_CC);
                u2.set(1,15,sendCC3Value);
                entity.setField(Entity.EPA_CC, u2);
                }

            else if(useElement)
                {
                EDynArray u2 = entity.getField(Entity.ELEMENT_CC);
                u2.set(1,15,sendCC3Value);
                entity.setField(Entity.ELEMENT_CC, u2);
                }
            else
                {
                EDynArray u2 = entity.getField(Entity.CREDIT_CARD);
                u2.set(1,15,sendCC3Value);
                entity.setField(Entity.CREDIT_CARD, u2);
                }
            }
        else if(e.getSource().equals(cc_save))
            {
            // Ticking cc_save is refused while the plain card field has a value at position 2; the
            // box is cleared and focused, and the method returns before the final CREDIT_INFO
            // write.
            if (cc_save.isSelected() && entity.getField(Entity.CREDIT_CARD).get(1,2).toBoolean())
                {
                String cc_msg = "Credit cards exist for this account. Delete any \nsaved credit cards before setting this field to N.";
                EclipseOptionPane.showErrorMessage("NoCreditCardSave", this, cc_msg);
                cc_save.setValue("");
                cc_save.requestFocus();
                return;
                }

            credit_info.set(1,11,e.getNewID());
            }
       else if(e.getSource().equals(allow_multi_close))
           {
           // The stored field is a disallow flag, so ticking the allow box stores "0" and clearing
           // it stores "1".
           entity.setField(Entity.DISSALLOW_MULTI_CC,allow_multi_close.isSelected() ? "0" : "1");
           }
        else if(e.getSource().equals(exclCR))
            {
            entity.setField(Entity.EXCL_CR_WRITEOFF,e.getNewID());
            }
        else if (e.getSource().equals(exclWO))
            {
            entity.setField(Entity.EXCL_INV_WRITEOFF,e.getNewID());
            }
        else if (e.getSource().equals(pass_along))
            {
            entity.setField(Entity.PASS_ALONG_PERC,e.getNewID());
            }
        else if (e.getSource().equals(always_cod))
            {
            credit_info.set(1,1,e.getNewID());
            }
        else if (e.getSource().equals(cod_when_ex))
            {
            credit_info.set(1,2,e.getNewID());
            }
        else if (e.getSource().equals(print_appr_all))
            {
            credit_info.set(1,3,e.getNewID());
            }
        else if (e.getSource().equals(print_appr_when_ex))
            {
            credit_info.set(1,4,e.getNewID());
            }
        else if (e.getSource().equals(no_oe))
            {
            credit_info.set(1,5,e.getNewID());
            }
        else if (e.getSource().equals(no_oe_when_ex))
            {
            credit_info.set(1,6,e.getNewID());
            }
        else if (e.getSource().equals(no_oe_regardless))
            {
            credit_info.set(1,7,e.getNewID());
            }
        else if (e.getSource().equals(no_printing_exceed))
            {
            credit_info.set(1,8,e.getNewID());
            }
        else if (e.getSource().equals(no_printing_regardless))
            {
            credit_info.set(1,9,e.getNewID());
            }
        else if(e.getSource().equals(total_credit_hold))
            {
            credit_info.set(1,12,e.getNewID());
            }
        else if (e.getSource().equals(auth_personel))
            {
            // Clearing the flag while authorized names exist asks first. Yes clears the names, the
            // allowed amounts and the flag; No ticks the box again and keeps "1".
            if(auth_personel.isSelected())
                {
                entity.setField(Entity.AUTH_REQD,"1");
                }
            else
                {
                if(entity.getField(Entity.AUTH_NAMES).toBoolean())
                    {
                    int i = EclipseOptionPane.showConfirmDialog("ClearPersonnelWarning",this,"This will clear the authorized personnel list! OK?","Clear Personnel List",EclipseOptionPane.YES_NO_OPTION);
                    if(i == EclipseOptionPane.YES_OPTION)
                        {
                        entity.setField(Entity.AUTH_NAMES,"");
                        entity.setField(Entity.AMT_ALLOWED,"");
                        entity.setField(Entity.AUTH_REQD,"");
                        }
                    else
                        {
                        auth_personel.setSelected(true);
                        entity.setField(Entity.AUTH_REQD,"1");
                        }
                    }
                else
                    {
                    entity.setField(Entity.AUTH_REQD,"");
                    }
                }
            }
        else if (e.getSource().equals(company_check))
            {
            EDynArray cod_pay = entity.getField(Entity.COD_PAY);
            cod_pay.set(1,1,e.getNewID());
            entity.setField(Entity.COD_PAY,cod_pay);
            }
        else if (e.getSource().equals(personal_check))
            {
            EDynArray cod_pay = entity.getField(Entity.COD_PAY);
            cod_pay.set(1,2,e.getNewID());
            entity.setField(Entity.COD_PAY,cod_pay);
            }
        else if (e.getSource().equals(apply_credit))
            {
            entity.setField(Entity.APPLY_CR_AGING,e.getNewID());
            }
        else if (e.getSource().equals(apply_credit_to_pdue))
            {
            entity.setField(Entity.APPLY_CR_PASTD,e.getNewID());
            }
        else if (e.getSource().equals(ant_credit_inv))
            {
            changed_flag = true;
            entity.setField(Entity.CRED_ANT_FLAG,ant_credit_inv.getID());
            }
        else if (e.getSource().equals(incl_inv))
            {
            changed_flag = true;
            entity.setField(Entity.ENABLE_SC,incl_inv.getID());
            }
        else if(e.getSource().equals(job_type))
            {
            entity.setField(Entity.JOB_TYPE,job_type.getID());
            }
        else if(e.getSource().equals(job_nature))
            {
            entity.setField(Entity.JOB_NATURE,job_nature.getID());
            }
        else if(e.getSource().equals(job_lien_days))
            {
            // Clearing lien days brings back the state default and stores an empty value, so the
            // stored field is only set when the user overrides it.
            if(job_lien_days.getID().isEmpty())
                {
                job_lien_days.setValue(JobLienDaysByState.getJobLienDays(entity.getField(Entity.STATE).toString()));
                job_lien_days.setOverriden(false);
                entity.setField(Entity.JOB_LIEN_DAYS,"");
                }
            else
                {
                job_lien_days.setOverriden(true);
                entity.setField(Entity.JOB_LIEN_DAYS,job_lien_days.getID());
                }
            }
        else if(e.getSource().equals(job_contractor))
            {
            entity.setField(Entity.JOB_CONTRACTOR,job_contractor.getID());
            }
        else if(e.getSource().equals(job_owner))
            {
            entity.setField(Entity.JOB_OWNER,job_owner.getID());
            }
        else if(e.getSource().equals(job_contact1))
            {
            entity.setField(Entity.JOB_CONTACT1,job_contact1.getID());
            }
        else if(e.getSource().equals(job_contact2))
            {
            entity.setField(Entity.JOB_CONTACT2,job_contact2.getID());
            }
        else if(e.getSource().equals(job_lien_filed))
            {
            // Ticking enables the filing date and makes it required. Unticking disables and clears
            // it, stores the now empty date and removes the requirement.
            entity.setField(Entity.JOB_LIEN_FILED,job_lien_filed.getValue());
            if(job_lien_filed.isSelected())
                {
                job_lien_filing_date.setEnabled(true);
                addRequiredField(job_lien_filing_date, MUST_FILING_DATE);
                }
            else
                {            
                job_lien_filing_date.setEnabled(false);
                job_lien_filing_date.setValue("");
                entity.setField(Entity.JOB_FILING_DT,job_lien_filing_date.getEclipseDate());
                removeRequiredField(job_lien_filing_date);
                }
        }
        else if(e.getSource().equals(job_lien_filing_date))
            {
            entity.setField(Entity.JOB_FILING_DT,job_lien_filing_date.getEclipseDate());
            }
        // Writes back the CREDIT_INFO copy read at the top; branches that edit credit_info rely on
        // this line to reach the entity.
        entity.setField(Entity.CREDIT_INFO,credit_info);
        }
    /**
     * Without a temporary limit the expiration date is cleared and no longer required; with one,
     * the date becomes required with the MUST_CRLIMTEMP_DT message.
     */
    private void doRequireTempCreditLimit()
        {
        if(temp_climit.getID().equals(""))
            {
            temp_climit_exp_dt.setValue("");
            removeRequiredField(temp_climit_exp_dt);
            }
         else
            {
            addRequiredField(temp_climit_exp_dt,MUST_CRLIMTEMP_DT);
            }
        }
    /**
     * An expiration that converts to 0, meaning no date, leaves the label empty. If today converts
     * to 20000, an expiration of 19999 shows "Expired On" in red, and 20000 or later shows "Valid
     * Until" in the label value colour.
     */
    private void displayTemporaryCreditLimitExpLongDate()
    {
    String ExpirationLongDate = "";
    int todayDate = Tools.uniInt(ToolsDateTime.getHostDate());
    int expDate = Tools.uniInt(temp_climit_exp_dt.getEclipseDate());
    SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM d, yyyy"); 
        
    if (expDate > 0)
        {
        if (todayDate > expDate)
            {
            ExpirationLongDate = "Expired On " + formatter.format(temp_climit_exp_dt.getDate());
            temp_climit_exp_dt_long.setForeground(Color.RED);
            }
        else
            {
            ExpirationLongDate = "Valid Until " + formatter.format(temp_climit_exp_dt.getDate());
            temp_climit_exp_dt_long.setForeground(UIManager.getColor("EclipseLabelValueColor"));
            }
        }
    temp_climit_exp_dt_long.setText(ExpirationLongDate);
    }
    /**
     * Keeps the three exception limits required exactly while small_orders_box is ticked, each
     * with its own message.
     */
    private void doRequireCreditExceptions()
        {
        if(small_orders_box.isSelected())
            {
            addRequiredField(max_order_limit, MUST_CREX_ORDER);
            addRequiredField(max_daily_limit, MUST_CREX_DAILY);
            addRequiredField(max_over_climit, MUST_CREX_PCTCL);
            }
        else
            {
            removeRequiredField(max_order_limit);
            removeRequiredField(max_daily_limit);
            removeRequiredField(max_over_climit);
            }
        }
    
    /**
     * Runs only when authorized personnel is ticked. The subroutine gets the entity ID in argument
     * 0, the current names in argument 2 and "1" in argument 5; a non-empty argument 2 afterwards
     * passes, an empty one shows an error and blocks the save. A SessionException is printed and
     * the check passes.
     */
    private boolean checkAuthNames()
        {
        if(auth_personel.isSelected())
            {
            EclipseSubroutine conSub = new EclipseSubroutine("SOE.GET.AUTH.ORDER.BY",6);
            conSub.setArg(0,entity.getID());
            conSub.setArg(2,entity.getField(Entity.AUTH_NAMES));
            conSub.setArg(5,"1");

            try
                {
                conSub.call();
                EDynArray authNames = new EDynArray(conSub.getArg(2));

                if(!authNames.equals(""))
                    {
                    return true;
                    }

                EclipseOptionPane.showErrorMessage("NoContactsError",this,"You have no contacts/authorization names set up for this customer");
                return false;
                }
            catch (SessionException e)
                {
                e.printStackTrace();
                return true;
                }
            }
        return true;
        }
    
    /**
     * Converts a checkbox to the stored form: "1" when ticked, "" otherwise.
     */
    private
    String getBoxState(EclipseCheckBox box)
        {
        if (box.isSelected())
            {
            return "1";
            }
        return "";
        }
    /**
     * Returns "save" while there are unsaved edits; otherwise ret_val, which is "save" after a
     * successful update and "" after changes were discarded.
     */
    @Override
    public
    String getReturnValue()
        {
        if (changed_flag)
            {
            return "save";
            }
        return ret_val;
        }
    
    public
    Entity getEntity()
        {
        return entity;
        }
    
    /**
     * Compares the past due limit with the credit limit, or with the temporary limit when
     * triggeredByTempLimit is set; empty IDs are converted by uniDouble. With past due 1000 and
     * credit 800 the error shows and false is returned, while equal values pass. Only when the
     * credit limit did not trigger the check is the past due limit cleared and focused; otherwise
     * the caller restores its own field.
     */
    private
    boolean checkLimits(boolean triggeredByCreditLimit, boolean triggeredByTempLimit)
        {
        String pdue = past_due_limit.getID();
        String crd;
        
        if(!triggeredByTempLimit)
            {
            crd = credit_limit.getID();
            }
        else
            {
            crd = temp_climit.getID();
            }
        
        double dp,dc;
        dp = Tools.uniDouble(pdue);
        dc = Tools.uniDouble(crd);
        
        if (dp > dc)
            {
            EclipseOptionPane.showErrorMessage("PastDueWarning",this,
                "Past due must be less than or equal to credit limit");
            if (!triggeredByCreditLimit)
                {
                past_due_limit.setValue("","");
                past_due_limit.requestFocus();
                }
            return false;
            }
        return true;
        }
    
    /**
     * Fails when the order limit exceeds the daily limit and the daily limit is positive, or is
     * zero and the daily limit triggered the check. Order 500 with daily 300 fails; order 500 with
     * daily 0 passes when the order limit triggered it. Only an order-limit trigger restores the
     * old order value here.
     */
    private
    boolean checkSmallLimits(boolean triggeredByMaxDailyLimit, InputChangeEvent ev)
        {
        boolean retValue = true;
        String day_lim = max_daily_limit.getID();
        String ord_lim = max_order_limit.getID();
        
        double dl,ol;
        
        dl = Tools.uniDouble(day_lim);
        ol = Tools.uniDouble(ord_lim);
        
        if ((ol > dl)  && ((dl > 0) || (dl == 0 && triggeredByMaxDailyLimit)))
            {
            EclipseOptionPane.showErrorMessage("DailyLimitWarning",this,
                "Maximum Daily Limit must be greater than or equal to Maximum Order Limit");
            if (!triggeredByMaxDailyLimit)
                {
                max_order_limit.setValue(ev.getOldID());
                max_order_limit.requestFocus();
                }
            retValue =  false;
            }
        return retValue;
        }

    /**
     * A view-only form always closes. With unsaved edits the required fields must pass before the
     * save prompt appears. Yes runs the rule checks and update and closes only on success; No
     * discards by clearing changed_flag and ret_val; any other answer keeps the window open.
     */
    @Override
    public
    boolean windowCloseAllowed()
        {
        if (view_only)
            {
            return true;
            }

        if (changed_flag)
            {
            if (!checkRequiredFields())
                {
                return false;
                }
            
             int i = EclipseOptionPane.showSaveDialog("saveCredit",this);

            if (i == EclipseOptionPane.YES_OPTION)
                {
                if (!checkRequiredFieldsByRule())
                    {
                    return false;
                    }
                if (!update())
                    {
                    return false;
                    }
                ret_val = "save";
                return true;
                }
            if (i == EclipseOptionPane.NO_OPTION)
                {
                changed_flag = false;
                ret_val = "";
                return true;
                }

            return false;
            }
        
        return true;
        }
    
    /**
     * Loads the CUSTOMER.CREDIT.DEFAULT control record as an entity with ID "DEFAULT", using an
     * empty array when the record is missing, then fills the form through initData.
     */
    protected
    void getDefaultEntity()
        {
        EDynArray rec = Tools.readControlRecord("CUSTOMER.CREDIT.DEFAULT");
        if (rec == null)
            {
            rec = new EDynArray();
            }
         entity = new Entity("DEFAULT",rec);

        initData();
        }

    /**
     * Loads data when the frame opens: a held customer goes through initData with focus on
     * always_cod, and anything else loads the default record. select_option "EFT" opens the EFT
     * tab for a customer only.
     */
    @Override
    public
    void frameOpened(EclipseFrameEvent e)
        {
        if (entity != null && !use_default)
            {
            initData();
            always_cod.requestFocus();
            if(select_option.equals("EFT"))
            	tabs.setSelectedComponent(eft_Panel);
            }
        else
            {
            getDefaultEntity();
            }
        }

    /**
     * Builds the COD box; always_cod and cod_when_ex map to CREDIT_INFO positions 1 and 2.
     */
    private
    JPanel createCOD()
        {
        JPanel p = new JPanel(new GridLayout(2,1));
        always_cod = new EclipseCheckBox("always_cod","Always");
        always_cod.setEnterToTabMap(true);
        
        cod_when_ex = new EclipseCheckBox("cod_when_ex","When Credit Limit Exceeded");
        cod_when_ex.setEnterToTabMap(true);
        addViewOnlyComponent(always_cod);
        addViewOnlyComponent(cod_when_ex);
        always_cod.addInputChangeListener(this);
        cod_when_ex.addInputChangeListener(this);
        p.add(always_cod);
        p.add(cod_when_ex);
        p.setBorder(BorderFactory.createTitledBorder("COD"));
        return p;
        }
    
    /**
     * Builds the print approval box; its two checkboxes map to CREDIT_INFO positions 3 and 4.
     */
    private
    JPanel createPrintApproval()
        {
        JPanel p = new JPanel(new GridLayout(2,1));
        print_appr_all = new EclipseCheckBox("print_appr_all","On All Shipping Tickets");
        print_appr_all.setEnterToTabMap(true);
        print_appr_when_ex = new EclipseCheckBox("print_appr_when_ex","When Credit Limit Exceeded");
        print_appr_when_ex.setEnterToTabMap(true);
        addViewOnlyComponent(print_appr_all);
        addViewOnlyComponent(print_appr_when_ex);
        print_appr_all.addInputChangeListener(this);
        print_appr_when_ex.addInputChangeListener(this);
        p.add(print_appr_all);
        p.add(print_appr_when_ex);
        p.setBorder(BorderFactory.createTitledBorder("Print Approval Required Message"));
        return p;
        }
    
    /**
     * Builds the no order entry box; no_oe, no_oe_when_ex and no_oe_regardless map to CREDIT_INFO
     * positions 5, 6 and 7.
     */
    private
    JPanel createNoOE()
        {
        JPanel p = new JPanel(new GridLayout(3,1));
        no_oe = new EclipseCheckBox("no_oe","Always");
        no_oe.setEnterToTabMap(true);
        no_oe_when_ex = new EclipseCheckBox("no_oe_when_ex","When Credit Limit Exceeded, Unless Authorized");
        no_oe_when_ex.setEnterToTabMap(true);
        no_oe_regardless = new EclipseCheckBox("no_oe_regardless","Regardless of Credit Limit, Unless Authorized");
        no_oe_regardless.setEnterToTabMap(true);
        addViewOnlyComponent(no_oe);
        addViewOnlyComponent(no_oe_when_ex);
        addViewOnlyComponent(no_oe_regardless);
        no_oe.addInputChangeListener(this);
        no_oe_regardless.addInputChangeListener(this);
        no_oe_when_ex.addInputChangeListener(this);
        p.add(no_oe);
        p.add(no_oe_when_ex);
        p.add(no_oe_regardless);
        p.setBorder(BorderFactory.createTitledBorder("No Order Entry"));

        return p;
        }
    
    /**
     * Builds the authorized personnel box. Its flag is stored in AUTH_REQD, gates the Authorized
     * Personnel menu item, and makes update call the name check.
     */
    private
    JPanel createAuthPersonel()
        {
        JPanel p = new JPanel(new GridLayout(1,1));
        auth_personel = new EclipseCheckBox("auth_personel","Only Customer's Authorized Personnel May Place Order");
        auth_personel.setEnterToTabMap(true);
        auth_personel.addInputChangeListener(this);
        addViewOnlyComponent(auth_personel);
        p.add(auth_personel);
        
        p.setBorder(BorderFactory.createTitledBorder("Authorized Personnel"));
        return p;
        }
    
    /**
     * Builds the checks accepted box; company_check maps to COD_PAY position 1 and personal_check
     * to position 2.
     */
    private
    JPanel createChecksAccepted()
        {
        JPanel p = new JPanel(new GridLayout(2,1));
        personal_check = new EclipseCheckBox("personal_check","Personal");
        personal_check.setEnterToTabMap(true);
        addViewOnlyComponent(personal_check);
        company_check = new EclipseCheckBox("company_check","Company");
        company_check.setEnterToTabMap(true);
        addViewOnlyComponent(company_check);
        personal_check.addInputChangeListener(this);
        company_check.addInputChangeListener(this);
        p.add(personal_check);
        p.add(company_check);
        p.setBorder(BorderFactory.createTitledBorder("Checks Accepted"));
 
        return p;
        }
    
    /**
     * Builds the apply credits box; its two checkboxes map to APPLY_CR_AGING and APPLY_CR_PASTD.
     */
    private
    JPanel createApplyCredit()
        {
        JPanel p = new JPanel(new GridLayout(2,1));
        apply_credit = new EclipseCheckBox("apply_credit","To Oldest Bucket When Aging Account");
        apply_credit.setEnterToTabMap(true);
        apply_credit.addInputChangeListener(this);
        addViewOnlyComponent(apply_credit);
        p.add(apply_credit);
        apply_credit_to_pdue = new EclipseCheckBox("apply_credit_to_pdue","To Oldest Bucket for Past Due Limit Calculation");
        apply_credit_to_pdue.setEnterToTabMap(true);
        apply_credit_to_pdue.addInputChangeListener(this);
        addViewOnlyComponent(apply_credit_to_pdue);
        p.add(apply_credit_to_pdue);
        p.setBorder(BorderFactory.createTitledBorder("Apply Credits"));
        return p;
        }
    
    /**
     * Builds the no printing box; its two checkboxes map to CREDIT_INFO positions 8 and 9.
     */
    private
    JPanel createNoPrinting()
        {
        no_printing_exceed = new EclipseCheckBox("no_printing_exceed","When Credit Limit Exceeded, Unless Authorized");
        no_printing_exceed.setEnterToTabMap(true);
        no_printing_regardless = new EclipseCheckBox("no_printing_regardless"," Regardless of Credit Limit, Unless Authorized");
        no_printing_regardless.setEnterToTabMap(true);
        addViewOnlyComponent(no_printing_exceed);
        addViewOnlyComponent(no_printing_regardless);
        no_printing_exceed.addInputChangeListener(this);
        no_printing_regardless.addInputChangeListener(this);
        
        JPanel p = new JPanel(new GridLayout(2,1));
        p.add(no_printing_exceed);
        p.add(no_printing_regardless);
        p.setBorder(BorderFactory.createTitledBorder("No Printing of Shipping Ticket"));
        return p;
        }
    
    /**
     * Builds the three-column EFT table and reads forceMicr from position 9 of CR.AUTO.POST.OPTS
     * when that record is present and not empty. The table sends its edits, row events and
     * editability questions back to this form.
     */
    protected
    JPanel createEFTTable()
        {
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createInputTableColumn("Bank Account #",null,-1,true,false,true,25);
        cols[1] = TableColumnFactory.createInputTableColumn("Customer ABA #",null,-1,true,false,true,25);
        cols[2] = TableColumnFactory.createCheckBoxColumn("Active",true,-1,6);
        cols[2].setHelpID("activeColumn");
        
        EDynArray crOpts = Tools.readControlRecord("CR.AUTO.POST.OPTS");
        if (crOpts != null && !crOpts.equals(""))
            {
            forceMicr = crOpts.get(9).toBoolean();
            }

        eft_table = new EclipseTable(cols,true);
        eft_table.setEnterToTabMap();
        addViewOnlyComponent(eft_table);
        eft_table.setHelpID("creditControlMaintTable");
        eft_table.addTableInputChangeListener(this);
        eft_table.addTableRowListener(this);
        eft_table.setEditabilityVerifier(this);
        
        JPanel p = new JPanel(new BorderLayout());
        p.add(eft_table.getScrollContainer());
        return p;
        }
    
    /**
     * Builds the Job Information tab around job_limit, which createFields made earlier. Contact
     * validation is scoped to the entity ID, which is empty for the default record because no
     * entity is held yet when this runs.
     */
    protected
    JPanel createJobInfTable()
        {
        job_lien_days = new NumberInput("job_lien_days",5,0,0,true,null,null);
        job_lien_days.addInputChangeListener(this);
        addViewOnlyComponent(job_lien_days);
        job_lien_days.setName("jobLienDays_nm");

        job_type = new InputField("job_type",new ControlValidation("VALID.JOB.TYPES"),50,true);
        job_type.addInputChangeListener(this);
        addViewOnlyComponent(job_type);

        job_nature = new InputField("job_nature",new ControlValidation("VALID.JOB.NATURE.TYPES"),50,true);
        job_nature.addInputChangeListener(this);
        addViewOnlyComponent(job_nature);

        job_contractor = new InputField("job_contractor",null,35,true);
        job_contractor.addInputChangeListener(this);
        addViewOnlyComponent(job_contractor);
        
        job_owner = new InputField("job_owner",null,35,true);
        job_owner.addInputChangeListener(this);
        addViewOnlyComponent(job_owner);
        
        String entityID = "";
        if (entity != null)
            {
            entityID = entity.getID();
            }
        
        ContactValidation contact_val = new ContactValidation("S:VERF.CONTACT.ID,"+entityID,
            "CALL SEL.CONV.CONTACT.SHORT");
        
        job_contact1 = new InputField("job_contact1",contact_val,35,true);
        job_contact1.addInputChangeListener(this);
        addViewOnlyComponent(job_contact1);
        
        job_contact2 = new InputField("job_contact2",contact_val,35,true);
        job_contact2.addInputChangeListener(this);
        addViewOnlyComponent(job_contact2);
        
        job_lien_filed = new EclipseCheckBox("job_lien_filed", "");
        job_lien_filed.setEnterToTabMap(true);
        job_lien_filed.addInputChangeListener(this);
        addViewOnlyComponent(job_lien_filed);
        
        job_lien_filing_date = new DateInput("lien_filing_date");
        job_lien_filing_date.setPreferredWidth(16);
        job_lien_filing_date.addInputChangeListener(this);
        addViewOnlyComponent(job_lien_filing_date);
        
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        
        p.add(new JLabel("General Contractor"),gc);
        p.add(new JLabel("Property Owner"),gc);
        p.add(new JLabel("Primary Contact"),gc);
        p.add(new JLabel("Secondary Contact"),gc);
        p.add(new JLabel("Job Limit"),gc);
        p.add(new JLabel("Job Type"),gc);
        p.add(new JLabel("Nature of Project"),gc);
        p.add(new JLabel("Lien Days"),gc);
        p.add(new JLabel("Lien Filed"),gc);
        p.add(new JLabel("Lien Filing Date"),gc);
        
        gc.gridx = 1;
        gc.weightx = .5;
        
        p.add(job_contractor,gc);
        p.add(job_owner,gc);
        p.add(job_contact1,gc);
        p.add(job_contact2,gc);
        p.add(job_limit,gc);
        
        p.add(job_type,gc);
        p.add(job_nature,gc);
        p.add(job_lien_days,gc);
        p.add(job_lien_filed,gc);
        p.add(job_lien_filing_date,gc);
    
        setComponentAbove(incl_inv,ant_credit_inv);
    
        return p;
        }
    
    /**
     * The Active column (index 2) can be edited only when forceMicr is set and the row has both an
     * account number and an ABA number; this check allows every other column.
     */
    @Override
    public
    boolean verifyEditability(int row, int col)
        {
        if (col == 2)
            {
            if (!forceMicr)
                {
                return false;
                }
                
            if (eft_table.getIDValueAt(row,0).equals("") || eft_table.getIDValueAt(row,1).equals(""))
                {
                return false;
                }
            }
        
        return true;
        }
    
    /**
     * Only edits from the table model that eft_maint accepts through checkValueChange mark the
     * form as changed.
     */
    @Override
    public
    void inputValueChanged(TableInputChangeEvent evt)
        {
        if (evt.getSource().equals(eft_table.getModel()) && eft_maint.checkValueChange(evt.getNewID(),evt.getOldID(),evt.getRow(),evt.getColumn()))
            {
            changed_flag = true;
            }
        }

    /**
     * Only deleted rows mark the form changed here; other row events leave changed_flag alone.
     */
    @Override
    public
    void tableRowChanged(TableRowEvent e)
        {
        if (e.getType() == TableRowEvent.ROW_DELETED)
            {
            changed_flag = true;
            }
        }

    /**
     * The record every handler edits in place. It is replaced by the dialog's entity after a saved
     * authorized personnel dialog, and by getDefaultEntity for the default form.
     */
    private Entity entity;
    private FieldLevelSecurity fld_lvl_security;
    private boolean useElement;
    private boolean useEPA;
    private boolean view_only;
    /**
     * Set only by the no-argument constructor. It selects the default record, keeps the default
     * "Use" box disabled, and disables the open order days input.
     */
    private boolean use_default = false;
    /**
     * The branch used to decide useEPA and passed to the EPA and Element card dialog.
     */
    private String cc_branch = "";
    
    private NumberInput credit_limit;
    private NumberInput past_due_limit,past_due_limit_pct;
    private NumberInput order_limit,max_order_limit,max_daily_limit,max_over_climit;
    private NumberInput job_limit,deposit_stock,deposit_nonstock,days,open_order_days,temp_climit;
    private DateInput temp_climit_exp_dt;
    private ELabel temp_climit_exp_dt_long;
    private InputField term_codes,direct_term_codes;

    private EclipseCheckBox ovrd_inv,use_default_box,use_parent_box,use_billto_box,
                            no_printing_exceed,no_printing_regardless,small_orders_box,
                             temp_climit_box;
    
    private EclipseCheckBox total_credit_hold;
    
    /**
     * Computed by setFlags; initData disables each "Use" box whose flag is false.
     */
    private boolean ok_default,ok_parent,ok_billto;
    
    /**
     * Set by any edit and cleared by a successful update or a discard. While true, getReturnValue
     * reports "save" and closing asks the user what to do.
     */
    private boolean changed_flag = false;
    /**
     * Read from the auto post options; the Active column of the EFT table is editable only when
     * this is true.
     */
    public boolean forceMicr = false;
    /**
     * Returned by getReturnValue when nothing is left unsaved.
     */
    private String ret_val = "";
    private EclipseStatusBar status_bar;
    private NumberInput job_lien_days;
    private InputField job_type,job_nature;
    private InputField job_contractor,job_owner,job_contact1,job_contact2;
    private EclipseCheckBox job_lien_filed;
    private DateInput job_lien_filing_date;
    private NumberInput max_days;
    private InputField credit_manager;
    private InputField ant_credit_inv;
    private InputField incl_inv;
    private InputField cc_info;
    private EclipseCheckBox ex_cus;
    private EclipseCheckBox req_check;
    private EclipseCheckBox excl_col;
    private EclipseCheckBox send_cc3;
    private EclipseCheckBox cc_save;
    private EclipseCheckBox exclCR;
    private EclipseCheckBox exclWO;
    private NumberInput pass_along;
    private NumberInput credit_release;
    private EclipseTabbedPane tabs;
    private EclipseCheckBox always_cod;
    private EclipseCheckBox cod_when_ex;
    private EclipseCheckBox print_appr_all;
    private EclipseCheckBox print_appr_when_ex;
    private EclipseCheckBox no_oe,no_oe_when_ex,no_oe_regardless;
    private EclipseCheckBox allow_multi_close;
    private EclipseCheckBox auth_personel;
    private EclipseCheckBox personal_check,company_check;
    private EclipseCheckBox apply_credit,apply_credit_to_pdue;
    
    private EclipseTable eft_table;
    private EFTMaint eft_maint;
    public static final String DEFAULT = "DEFAULT";
    /**
     * Messages shown by the required-field checks for the fields registered with addRequiredField.
     */
    private final String MUST_FILING_DATE = "There is no Lien Filing Date. You must specify a Lien Filing Date.";
    private final String MUST_CRLIMTEMP_DT = "There is no Expiration Date. You must specify an Expiration Date for the Temporary Credit Limit.";
    private final String MUST_CREX_ORDER = "Credit Exception Maximum Order Limit is required.";
    private final String MUST_CREX_DAILY = "Credit Exception Maximum Daily Limit is required.";
    private final String MUST_CREX_PCTCL = "Credit Exception Maximum % over Credit Limit is required.";
    /**
     * Set through setSelect_option; "EFT" makes frameOpened open the EFT tab.
     */
    private String select_option = "";
    private JPanel eft_Panel;
    private static final Logger LOGGER = Logger.getLogger(CreditControlMaint.class);
 }
