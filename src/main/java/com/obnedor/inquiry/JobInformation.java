/*
 * Shows an accounts-receivable job inquiry for one customer: job limit, open orders, sales and
 * total exposure, lien dates, contractor and contact details, and an aging table. The constructor
 * only stores the lookup keys, and initContent must run before anything else because it builds
 * every label the rest of the class writes into. When the frame opens, or the customer field
 * changes to a non-empty ID, getData calls the AR.GET.JOB.INFO subroutine and spreads its three
 * returned arrays over those labels and the aging table. Aging bucket names are fetched once and
 * then read from the shared static data cache.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.ToolsLocale;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * This class generates the Job Information inquiry.
 */
public class JobInformation extends ContentPane implements InputChangeListener
{
    private static final String CLASS_NAME = JobInformation.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Customer entry field, created in createContent; when it is disabled, frameOpened takes that
     * as the sign that a customer was supplied and loads data straight away.
     */
    private InputField customer_input;
    /**
     * Built lazily on the first getExternalMenus call and then reused.
     */
    private EMenu[] menus;
    /**
     * Two-column aging grid: column 0 holds the nine row captions and column 1 holds the amounts
     * that getData writes.
     */
    private EclipseTable agingTable;
    private ELabel job_limit_amt;
    private ELabel open_ords_amt;
    private ELabel pb_open_ords_amt;
    private ELabel sales_amt;
    private ELabel total_job_amt;
    private ELabel total_per;
    private ELabel lien_date;
    private ELabel state_lien_days;
    private ELabel ship_date;
    private ELabel contractor_lbl;
    private ELabel owner_lbl;
    private ELabel contact1_lbl;
    private ELabel contact2_lbl;
    private ELabel type_job_lbl;
    private ELabel nature_project_lbl;
    private ELabel lien_filed_lbl;
    private ELabel filing_date_lbl;
    private EclipseStatusBar status_bar;
    /**
     * Currency formatter assigned in getData before any formatAmt call, because formatAmt depends
     * on it.
     */
    private NumberFormat formatter;
    private String cus_id;          // key - Customer ID
    private String aod;             // key - Add on del Flag
    private String xtype;           // key - XREF Type, "DEFAULT" when empty
    private boolean bt_only;        // key - BT ONLY
    private EDynArray partial_auth;  // key - Partial Auth list

    /**
     * Constructor for JobInformation.
     *
     * @param cus_id explicit customer ID argument
     * @param aod add on del flag
     * @param xtype cross reference type; "DEFAULT" is used when empty
     * @param bt_only flag to indicate if only B-T orders should be included in calculation of PB Open Orders amount.
     * @param partial_auth partial authorization flags; an empty list is used when null
     */
    public JobInformation(String cus_id, String aod, String xtype, boolean bt_only,
                          EDynArray partial_auth)
    {
        // An empty cross-reference type is swapped for "DEFAULT", so the subroutine never gets an
        // empty argument 2.
        if (xtype.isEmpty())
        {
            xtype = "DEFAULT";
        }
        // A null partial-auth list becomes an empty one, so getData always passes an array as
        // argument 4.
        if (partial_auth == null)
        {
            partial_auth = new EDynArray();
        }
        this.cus_id = cus_id;
        this.aod = aod;
        this.xtype = xtype;
        this.bt_only = bt_only;
        this.partial_auth = partial_auth;
    }

    /**
     * For creating objects and initialize the contents
     */
    public void initContent()
    {
        setPreferredSize(new java.awt.Dimension(550, 350));
        setLayout(new java.awt.BorderLayout(5, 5));

        // createContent has to run before the status bar and the lookup below, because it creates
        // customer_input and every value label.
        add(createContent());
        status_bar = new EclipseStatusBar();
        status_bar.setSize(200, 20);
        // customer_label is set up by its field initializer, so it already exists here even though
        // it is declared at the bottom of the class.
        status_bar.add("Customer : ", customer_label, 0.4);
        add(status_bar, java.awt.BorderLayout.SOUTH);
        // With a supplied ID, the ENTITY record provides the display name. The field is then
        // filled and locked, which makes frameOpened load data without waiting for input. If the
        // record is not found, the field stays editable.
        if (cus_id != null)
        {
            EDynArray name = Tools.readRecord("ENTITY", cus_id, 1);
            if (name != null)
            {
                customer_input.setValue(cus_id, name.toString());
                customer_input.setEnabled(false);
            }
        }
    }

    /**
     * Method that gets called whenever an input field has changed
     */
    public void inputValueChanged(InputChangeEvent e)
    {
        // Only the customer field triggers a reload. The new ID replaces cus_id first, so getData
        // queries the customer just picked, and an empty ID leaves the screen as it was.
        if (e.getSource().equals(customer_input))
        {
            cus_id = e.getNewID();

            if (!cus_id.isEmpty())
            {
                getData();
            }
        }
    }

    /**
     * Populates the form whenever the frame is opened.
     */
    public void frameOpened(EclipseFrameEvent e)
    {
        // A disabled field means initContent found a valid customer, so the data loads at once.
        // Otherwise the screen switches to ID-only entry and puts focus in the customer field.
        if ((customer_input != null) && (!customer_input.isEnabled()))
        {
            getData();
        }
        else
        {
            setIDOnly(true);
            customer_input.requestFocus();
        }
    }

    /**
     * Method that retrieves the data for the given customer ID.
     */
    private void getData()
    {
        // Sends the five key values to AR.GET.JOB.INFO and then reads argument 5 as aging data, 6
        // as job data and 7 as customer job data. Every label, the aging table and the status bar
        // customer text come from those three arrays.
        EclipseSubroutine subr = null;

        try
        {
            subr = new EclipseSubroutine("AR.GET.JOB.INFO", 8);
            subr.setArg(0, cus_id);
            subr.setArg(1, aod);
            subr.setArg(2, xtype);
            // The subroutine gets "1" for B-T-only and an empty string otherwise.
            subr.setArg(3, bt_only ? "1" : ""); // Left empty if false
            subr.setArg(4, partial_auth); // flag to inquire on partial auth data
            subr.call();

            EDynArray aging_data = new EDynArray(subr.getArg(5));
            EDynArray job_data = new EDynArray(subr.getArg(6));
            EDynArray cus_job_info = new EDynArray(subr.getArg(7));

            //format the values
            formatter = NumberFormat.getCurrencyInstance(ToolsLocale.createLocaleFromString("USA"));
            // The percent formatter uses the default locale, while amounts use the locale built
            // from "USA".
            NumberFormat PercentFormat = NumberFormat.getPercentInstance();
            PercentFormat.setMinimumFractionDigits(2);

            //Job Data section
            job_limit_amt.setText(formatAmt(job_data.get(1)));
            open_ords_amt.setText(formatAmt(job_data.get(2)));
            pb_open_ords_amt.setText(formatAmt(job_data.get(10)));
            sales_amt.setText(formatAmt(job_data.get(3)));

            total_job_amt.setText(formatAmt(job_data.get(4)));

            // The percentage is only shown when the job limit in job_data is not zero. Example:
            // exposure 7500 over a limit
            // 10000 gives 0.75, which shows as "75.00%" with two minimum fraction digits.
            if((job_data.get(1)).toDouble() != 0)
            {
                total_per.setText("  " + PercentFormat.format((job_data.get(4)).toDouble() / (job_data.get(1)).toDouble()));
            }
            else
            {
                total_per.setText("");
            }

            ship_date.setText(job_data.get(5).toString());
            // The state and lien-day count share one label. For example, values "CA" and "90" show
            // as "CA / 90".
            state_lien_days.setText(job_data.get(6).toString() + " / " + job_data.get(7).toString());

            // The estimated lien date is shown only when a last ship date exists. Otherwise the
            // label is blanked to a single space. Example: date "05/01/24" with 30 days gives
            // "05/01/24  (30 Days from Now)".
            if(ship_date.getText().trim().isEmpty())
            {
                lien_date.setText(" ");
            }
            else
            {
                lien_date.setText(job_data.get(8).toString() + "  (" + job_data.get(9).toString() + " Days from Now)");
            }

            //Customer Job Data section
            contractor_lbl.setText(formatTxt(cus_job_info.get(1).toString()));
            owner_lbl.setText(formatTxt(cus_job_info.get(2).toString()));
            type_job_lbl.setText(formatTxt(cus_job_info.get(5).toString()));
            nature_project_lbl.setText(formatTxt(cus_job_info.get(6).toString()));

            lien_filed_lbl.setText(cus_job_info.get(7).toBoolean() ? "Yes": "No");
            // The filing date goes through Tools.oconv with the "D2/" conversion code before
            // display.
            filing_date_lbl.setText(Tools.oconv(cus_job_info.get(8),"D2/"));

            //Now populate the aging information.
            agingTable.setValueAt(formatAmt(aging_data.get(1)), 0, 1);
            agingTable.setValueAt(formatAmt(aging_data.get(2)), 1, 1);
            agingTable.setValueAt(formatAmt(aging_data.get(3)), 2, 1);
            agingTable.setValueAt(formatAmt(aging_data.get(4)), 3, 1);
            agingTable.setValueAt(formatAmt(aging_data.get(5)), 4, 1);
            agingTable.setValueAt(formatAmt(aging_data.get(6)), 5, 1);
            agingTable.setValueAt(formatAmt(aging_data.get(7)), 6, 1);
            agingTable.setValueAt(formatAmt(aging_data.get(8)), 7, 1);
            agingTable.setValueAt(formatAmt(aging_data.get(9)), 8, 1);

            // The contact lookups have their own try block. If they fail, the contact labels keep
            // their old text, but the job data above is already shown and the customer label below
            // is still updated.
            try
            {
                // One subroutine object is used for both contacts. Argument 0 carries the contact
                // key in and the display text out, so it has to be reset before the second call.
                EclipseSubroutine get_contact = new EclipseSubroutine("SEL.CONV.CONTACT.SHORT", 1);
                get_contact.setArg(0, cus_job_info.get(3).toString());
                get_contact.call();

                contact1_lbl.setText(formatTxt(get_contact.getArg(0)));

                get_contact.setArg(0, cus_job_info.get(4).toString());
                get_contact.call();

                contact2_lbl.setText(formatTxt(get_contact.getArg(0)));
            }
            catch (SessionException e)
            {
                LOGGER.error("Failed to complete call to subroutine SEL.CONV.CONTACT.SHORT", e);
            }

            // The status bar changes only after the main call succeeds. If AR.GET.JOB.INFO fails,
            // the log gets the error and every label keeps its previous text.
            customer_label.setText(cus_id);
        }
        catch (SessionException e)
        {
            LOGGER.error("Failed to complete call to subroutine AR.GET.JOB.INFO", e);
        }
    }

    //Creates the main panel to be displayed
    private Component createContent()
    {
        // Layout: customer entry at the top, with amounts and aging on the left beside two right
        // columns. In each right column the captions are on the left and the values on the right,
        // so they match row by row.
        JPanel panelComponent = new JPanel(new BorderLayout(5,5));

        JPanel wrapper;
        JPanel leftPanel;
        JPanel rightPanel;
        JPanel rightPanel_1;
        JPanel rightPanel_2;

        // Main Panel
        wrapper = new JPanel();
        wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
        wrapper.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        leftPanel = new JPanel(new BorderLayout(5,5));
        leftPanel.add(createLeftUpperGrid(), BorderLayout.NORTH);
        leftPanel.add(createAgingPanel(), BorderLayout.CENTER);

        rightPanel = new JPanel();
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.X_AXIS));

        rightPanel_1 = new JPanel(new BorderLayout(5,16));
        rightPanel_1.add(createRightUpperGrid_1(), BorderLayout.NORTH);
        rightPanel_1.add(createGeneralJobPanel_1(), BorderLayout.CENTER);

        rightPanel_2 = new JPanel(new BorderLayout(5,16));
        rightPanel_2.add(createRightUpperGrid_2(), BorderLayout.NORTH);
        rightPanel_2.add(createGeneralJobPanel_2(), BorderLayout.CENTER);

        rightPanel.add(rightPanel_1);
        rightPanel.add(rightPanel_2);

        wrapper.add(leftPanel);
        wrapper.add(rightPanel);

        // Customer ID
        InputPanel customerPanel = new InputPanel();
        // Input to this field is checked with the "S:VERF.CUS.ID" validation. This panel registers
        // as listener, so every accepted change reaches inputValueChanged.
        customer_input = new InputField("Customer", new Validation("S:VERF.CUS.ID", ""), 35, false);
        customer_input.addInputChangeListener(this);
        customer_input.setAsInitialIDField(true);
        customerPanel.add(new JLabel("Customer"), customer_input);

        panelComponent.add(customerPanel, BorderLayout.NORTH);
        panelComponent.add(wrapper, BorderLayout.CENTER);

        return panelComponent;
    }

    //Creates the general job panel to be displayed
    private JPanel createGeneralJobPanel_1()
    {
    	// The caption column of the general job section. Its eight rows must stay in the same
    	// order as the value labels added in createGeneralJobPanel_2, or captions and values will
    	// no longer line up.
    	JPanel returnedPanel = new JPanel(new BorderLayout(5,5));
    	InputPanel jobPanel = new InputPanel();

        jobPanel.add(new JLabel("General Contractor:"));
        jobPanel.add(new JLabel("Property Owner:"));
        jobPanel.add(new JLabel("Primary Contact:"));
        jobPanel.add(new JLabel("Secondary Contact:"));
        jobPanel.add(new JLabel("Job Type"));
        jobPanel.add(new JLabel("Nature of Project"));
        jobPanel.add(new JLabel("Lien Filed"));
        jobPanel.add(new JLabel("Lien Filing Date"));

        returnedPanel.add(jobPanel, BorderLayout.NORTH);
    	return returnedPanel;
    }

    private JPanel createGeneralJobPanel_2()
    {
    	// Creates the eight value labels that getData fills, all colored with the
    	// "EclipseLabelValueColor" UI default. The order they are added must match the captions in
    	// createGeneralJobPanel_1.
    	JPanel returnedPanel = new JPanel(new BorderLayout(5,5));
    	InputPanel jobPanel = new InputPanel();

    	contractor_lbl = new ELabel("General Contractor");
        contractor_lbl.setForeground(UIManager.getColor("EclipseLabelValueColor"));
    	owner_lbl = new ELabel("Property Owner");
    	owner_lbl.setForeground(UIManager.getColor("EclipseLabelValueColor"));
    	contact1_lbl = new ELabel("Primary Contact");
    	contact1_lbl.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        contact2_lbl = new ELabel("Secondary Contact");
        contact2_lbl.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        type_job_lbl = new ELabel("Type of Job");
        type_job_lbl.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        nature_project_lbl = new ELabel("Nature of Project");
        nature_project_lbl.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        lien_filed_lbl = new ELabel("Lien Filed");
        lien_filed_lbl.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        filing_date_lbl = new ELabel("Lien Filing Date");
        filing_date_lbl.setForeground(UIManager.getColor("EclipseLabelValueColor"));

        jobPanel.add(contractor_lbl);
        jobPanel.add(owner_lbl);
        jobPanel.add(contact1_lbl);
        jobPanel.add(contact2_lbl);
        jobPanel.add(type_job_lbl);
        jobPanel.add(nature_project_lbl);
        jobPanel.add(lien_filed_lbl);
        jobPanel.add(filing_date_lbl);

        returnedPanel.add(jobPanel, BorderLayout.NORTH);
    	return returnedPanel;
    }

    //Creates the aging panel to be displayed
    private Component createAgingPanel()
    {
        JPanel agingPanel = new JPanel(new BorderLayout(5, 5));
        agingPanel.setBorder(BorderFactory.createTitledBorder("A/R Aging"));

        // Column 0 is for captions and column 1 is right-aligned for amounts. Both are read-only
        // and the table itself is disabled, so nothing can be edited.
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createReadOnlyColumn(" ", false, 10);
        cols[1] = TableColumnFactory.createReadOnlyColumn(" ", "RIGHT", 10);

        agingTable = new EclipseTable(cols, false);

        // Get the Labels to be used for the age titles
        EDynArray age_labels = new EDynArray(getLabels());
        EDynArray headerColumn = new EDynArray(); //Creating new Dynarray here instead of column names

        headerColumn.append(age_labels.get(1).toString());
        headerColumn.append(age_labels.get(2).toString());
        headerColumn.append(age_labels.get(3).toString());
        headerColumn.append(age_labels.get(4).toString());
        headerColumn.append(age_labels.get(5).toString());
        headerColumn.append(age_labels.get(6).toString());
        headerColumn.append("Total A/R");
        headerColumn.append("Credit Limit");
        headerColumn.append("Credit Avail");

        // No header is shown. setData loads the nine captions and the visible row count is set to
        // nine, so every row shows without scrolling.
        agingTable.setTableHeader(null);
        agingTable.setData(headerColumn);
        agingTable.setVisibleRowCount(9);
        agingTable.setEnabled(false);

        agingPanel.add(agingTable.getScrollContainer(), BorderLayout.NORTH);

        return agingPanel;
    }

    // Aging bucket names, cached in the static data after the first lookup
    private String getLabels()
    {
        EclipseSubroutine subr = null;
        // The bucket names are looked up in the shared static data under "AR_AGING_BUCKET_NAMES".
        // Only a null or empty entry triggers the subroutine call.
        String aging_labels = (String) StaticDataManager.getData("AR_AGING_BUCKET_NAMES");

        if(aging_labels == null || aging_labels.equals(""))
        {
            subr = new EclipseSubroutine("AR.AGING.BUCKET.NAMES", 2);
            // Argument 1 is sent as "1" and the names come back in argument 0, which is then
            // cached for later screens.
            subr.setArg(1, "1");

            try
            {
                subr.call();
                aging_labels = subr.getArg(0);
                StaticDataManager.setData("AR_AGING_BUCKET_NAMES", aging_labels, true, false);
            }
            catch(SessionException e)
            {
                // On a session failure the user sees an error dialog, its extra details go to the
                // log, and the method returns the uncached value.
                String msg = "Error encountered while calling AR.AGING.BUCKET.NAMES.";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
        }

        return aging_labels;
    }

    private JPanel createRightUpperGrid_1()
    {
    	JPanel rightGrid = new JPanel(new GridBagLayout());
    	rightGrid.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    	GridBagConstraints gc2 = new GridBagConstraints();
        gc2.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gc2.fill = java.awt.GridBagConstraints.BOTH;
        gc2.gridwidth = 1;
        gc2.gridheight = 1;
        gc2.weightx = 1;
        gc2.weighty = 1;

        gc2.gridx = 0;
        gc2.gridy = 0;
        // gridy is incremented before each add, so row 1 is a blank spacer and the three captions
        // go in rows 2 to 4, matching the value rows in createRightUpperGrid_2.
        gc2.gridy++;
        rightGrid.add(new JLabel(" "), gc2);
        gc2.gridy++;
        rightGrid.add(new JLabel("Last Ship Date:"), gc2);
        gc2.gridy++;
        rightGrid.add(new JLabel("State / Lien Days:"), gc2);
        gc2.gridy++;
        rightGrid.add(new JLabel("Estimated Lien Date:"), gc2);

        return rightGrid;
    }

    private JPanel createRightUpperGrid_2()
    {
        JPanel rightGrid = new JPanel(new GridBagLayout());
        rightGrid.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        GridBagConstraints gc2 = new GridBagConstraints();
        gc2.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gc2.fill = java.awt.GridBagConstraints.BOTH;
        gc2.gridwidth = 1;
        gc2.gridheight = 1;
        gc2.weightx = 1;
        gc2.weighty = 1;

        gc2.gridx = 0;
        gc2.gridy = 0;

        // These three labels are filled by getData. They take the same rows 2 to 4 as the captions
        // in createRightUpperGrid_1.
        ship_date = new ELabel("Ship Date", "", 2);
        ship_date.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        state_lien_days = new ELabel("Lien Days", "", 2);
        state_lien_days.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        lien_date = new ELabel("Lien Date", "", 2);
        lien_date.setForeground(UIManager.getColor("EclipseLabelValueColor"));

        gc2.gridy++;
        rightGrid.add(new JLabel(" "), gc2);
        gc2.gridy++;
        rightGrid.add(ship_date, gc2);
        gc2.gridy++;
        rightGrid.add(state_lien_days, gc2);
        gc2.gridy++;
        rightGrid.add(lien_date, gc2);

        return rightGrid;
    }

    private JPanel createLeftUpperGrid()
    {
        JPanel leftGrid = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gc.fill = java.awt.GridBagConstraints.BOTH;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 1;
        gc.weighty = 1;

        //Left-justified labels:
        gc.gridx = 0;
        gc.gridy = 0;
        // The five captions fill rows 1 to 5 of column 0. Only Job Limit gets a 5-pixel bottom
        // gap, which separates it from the rows below.
        gc.gridy++;
        JLabel job_limit_lbl = new JLabel("Job Limit"); //Has a bottom border
        job_limit_lbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        leftGrid.add(job_limit_lbl, gc);
        gc.gridy++;
        leftGrid.add(new JLabel("Open Orders"), gc);
        gc.gridy++;
        leftGrid.add(new JLabel("PB Open Orders"), gc);
        gc.gridy++;
        leftGrid.add(new JLabel("Sales"), gc);
        gc.gridy++;
        leftGrid.add(new JLabel("Total Job Exposure"), gc);

        //Operator signs:
        gc.gridx = 1;
        // The operator signs go in column 1, rows 3 to 5: "-" beside PB Open Orders, "+" beside
        // Sales and "=" beside Total Job Exposure.
        gc.gridy = 3;
        gc.weightx = 1;
        leftGrid.add(new JLabel("-"), gc);
        gc.gridy++;
        leftGrid.add(new JLabel("+"), gc);
        gc.gridy++;
        leftGrid.add(new JLabel("="), gc);

        //Job Information:
        gc.gridx = 2;
        gc.gridy = 0;
        gc.weightx = 1;

        job_limit_amt = new ELabel("Job Limit", "", 4);
        job_limit_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        job_limit_amt.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        open_ords_amt = new ELabel("Open Orders", "", 4);
        open_ords_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        pb_open_ords_amt = new ELabel("Total Job Exposure", "", 4);
        pb_open_ords_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        sales_amt = new ELabel("Sales", "", 4);
        sales_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        total_job_amt = new ELabel("Total Job Exposure", "", 4);
        total_job_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        total_per = new ELabel("Total Job Exposure", "", 2);
        total_per.setForeground(UIManager.getColor("EclipseLabelValueColor"));

        // A one-pixel black line under Sales is drawn above the total, like the rule on a sum.
        sales_amt.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));

        //Amount labels:
        gc.gridy++;
        leftGrid.add(job_limit_amt, gc);
        gc.gridy++;
        leftGrid.add(open_ords_amt, gc);
        gc.gridy++;
        leftGrid.add(pb_open_ords_amt, gc);
        gc.gridy++;
        leftGrid.add(sales_amt, gc);
        gc.gridy++;
        leftGrid.add(total_job_amt, gc);
        gc.gridx = 3;
        gc.gridy = 5;
        gc.weightx = 3;
        leftGrid.add(total_per, gc);

        return leftGrid;
    }

    /**
     * Title shown for this inquiry window.
     */
    public String getTitle()
    {
        return "A/R Job Information";
    }

    public boolean hasExternalMenus()
    {
        return true;
    }

    public java.awt.Component[] getExternalMenus()
    {
        // The menu array is built on first request and then reused.
        if (menus == null)
        {
            createMenus();
        }
        return menus;
    }

    protected void createMenus()
    {
        // One File menu with an exit item. Choosing it sends an "Exit" command to actionPerformed.
        menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        menus[0].addExitItem(this);
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Only the "Exit" command is handled, and it closes this window.
        if (e.getActionCommand().equals("Exit"))
        {
            closeWindow();
        }
    }

    /**
     * Turns a raw amount into a currency string with the formatter set in getData. Input equal to
     * "" counts as zero. Other input is trimmed and parsed, so " 1500.5" becomes 1500.5 before
     * formatting. Unparsable text is logged and shown as zero.
     */
    private String formatAmt(Object amt)
    {
        double val = 0;

        try
        {
            if (!amt.equals(""))
            {
                val = Double.parseDouble(amt.toString().trim());
            }
            else
            {
                val = 0;
            }
        }
        catch (NumberFormatException e)
        {
            LOGGER.error("Failed to convert amt to double..", e);
            val = 0;
        }

        return this.formatter.format(val);
    }

    /**
     * An empty value is replaced by a single space, so the label still shows a space instead of an
     * empty string.
     */
    private String formatTxt(String string)
    {
        return string.isEmpty() ? " ": string;
    }

    /**
     * Shown in the status bar and set to the customer ID after each successful load.
     */
    private JLabel customer_label = new JLabel();
}
