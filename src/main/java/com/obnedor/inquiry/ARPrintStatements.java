/*
 * Lets a user print accounts-receivable customer statements by handing a parameter list to the
 * BATCH.PHR.STATEMENTS phantom routine, with optional e-mail, fax and FTP delivery.
 * buildComponents lays out an input panel and Message, FTP Info and Additional tabs.
 * reportFrameOpened then calls BATCH.STATEMENTS.INIT to load the selection list, sort and invoice
 * choices, fax defaults, authorization keys and saved control settings. Input listeners keep
 * dependent fields in step, and runReportAllowed checks the customer rules before runReport packs
 * every input through getParameterList. The auth_level that shouldShowPane sets, and the sel_list
 * and ctrl_settings that reportFrameOpened loads, are read later, so those calls must come first.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.orderentry.ar.BatchFTPMaint;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.PhantomExecute;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

@SuppressWarnings({ "serial", "rawtypes", "unchecked" })
public class ARPrintStatements extends AbstractReportPane
{
    // Fills the customer field when the frame opens, is kept equal to the customer field's ID by
    // its listener, and is the key for the ENTITY read in getParameterList.
    private String				 customerID				= "";
    private DateInput            data_through;
    private DateInput            age_as_of;
    private BranchInputField     home_branches;
    private BranchInputField     sale_branches;
    private InputField           customer_input;
    private InputField           selection_input;
    private InputField           print_inv_input;
    private InputField           batch_sort_input;
    private InputField           stmt_cycle_input;
    // Reset by displayMessage and the message editor's focus listener to name the branch whose
    // message is shown.
    private JLabel               stmtMessageBranch;        // label to hold the Statement Message Branch
    private EclipseCheckBox      override_stmt_flag;
    private EclipseCheckBox      include_home_branch;
    private TextAreaInput        statement_message;
    // Built once by buildMenuItems; index 0 is Last Status and index 1 is Fax Setup.
    private EMenuItem[] addl_menu_item; // Additional menu items
    // Taken from ftpMaint in createAdditionalMenus; only element 0 is toggled by enableFTP, so it
    // must be filled before enableFTP runs.
    private EMenu[] batchFTPMenu;					// FTP menu
    private InputField ftp_option;						// send via FTP
    private NumberInput          min_bal_input;											// minimum balance to process
    private BatchFTPMaint        ftpMaint;
    // Holds the Additional tab; its getSelections result replaces additionalOptions on each
    // "Additional Options Changed" action.
    private AdditionalStatementOptions additionalMaint;

    // sel_list, fax_data, lastStatus and ctrl_settings stay null until reportFrameOpened fills
    // them from BATCH.STATEMENTS.INIT. additionalOptions starts empty and is replaced from the
    // Additional tab.
    private EDynArray            sel_list, fax_data, lastStatus, ctrl_settings, additionalOptions; // statement selection list
    // Set by shouldShowPane, where -1 blocks the pane. Until then it keeps Java's default of 0,
    // which buildInputPanel and buildSelectionList would read.
    private int                  auth_level;
    private boolean              has_ftp;
    // Stored by getMenuAction and compared against EMAIL and FAX in runReportAllowed,
    // getParameterList and runReport.
    private MenuAction menuAction;

    public ContentPane getMessageReceiverContentPane() {
        return null;
    }

    public ARPrintStatements()
    {
        super("S");
        additionalOptions = new EDynArray();
    }

    public ARPrintStatements(String customerID)
    {
        super("S");
        additionalOptions = new EDynArray();
        this.customerID = customerID;
    }

    // Edits and saves the statement fax defaults. The control record STMT.FAX.DATA is loaded,
    // given fixed defaults for values 3 to 5 if missing, and wrapped at attribute 29 of an outer
    // array for FaxMemoSetup.
    private void setupFax()
    {
        EDynArray fax_drpt = new EDynArray();
        // This local shadows the fax_data field; only the OK branch copies it into the field.
        EDynArray fax_data = Tools.readControlRecord("", "STMT.FAX.DATA", true);

        if (fax_data == null)
        {
            fax_data = new EDynArray();
            fax_data.set(1, 3, "Accounts Payable");
            fax_data.set(1, 4, "Accounts Receivable");
            fax_data.set(1, 5, "Invoice");
        }

        // Values 1, 2, 9 and 10 are overwritten on every call, whatever the stored record held;
        // value 10 records the current user.
        fax_data.set(1, 1, "999-999-9999");
        fax_data.set(1, 2, "");

        fax_data.set(1, 9, "");
        fax_data.set(1, 10, EclipseSession.getUserID());

        fax_drpt.set(29, fax_data);

        FaxMemoSetup fax_setup = new FaxMemoSetup(fax_drpt, false, true, false);

        fax_setup.setAllowSavingOnly(true);
        String ret_val = EclipseWindowController.showDialog(this, fax_setup, true);

        // Only an OK result writes the control record and refreshes the field, so a cancelled
        // dialog leaves both unchanged and runReport keeps using the old fax data.
        if (ret_val == "OK")
        {
            fax_data.setValue(fax_setup.getFaxOptions());
            Tools.writeRecord("CONTROL", "STMT.FAX.DATA", fax_data);
            this.fax_data.setValue(fax_data);
        }
    }

    public MenuAction getMenuAction(ActionEvent evt)
    {
        menuAction = super.getMenuAction(evt);
        return menuAction;
    }

    public String getReportTitle()
    {
        return "STATEMENTS";
    }

    public String getPhantomRoutine()
    {
        return "BATCH.PHR.STATEMENTS";
    }

    // Builds attribute 1 of the phantom parameters; positions 1 to 19 are filled in fixed order
    // and the phantom routine reads them by position. It reads ctrl_settings, so reportFrameOpened
    // must have loaded it first.
    public EDynArray getParameterList()
    {
        EDynArray params = new EDynArray();
        // Control settings values 11 and 12 are merged into one array and sent together at
        // position 16.
        EDynArray additional = new EDynArray(ctrl_settings.get(1, 11));
				additional.set(1, 2, ctrl_settings.get(1, 12));
				
        // Position 1 is filled only when the ENTITY record for customerID has attribute 115;
        // otherwise it stays unset.
        EDynArray cnRec = Tools.readRecord("ENTITY", customerID, 115);
        if (cnRec != null) {
            params.set(1, 1, cnRec.lower(1));
				}
				
        params.set(1, 2, data_through.getID());
        params.set(1, 3, age_as_of.getID());
        // Branch, customer and selection IDs are lowered one delimiter level so each multi-valued
        // list fits inside a single position of attribute 1.
        params.set(1, 4, new EDynArray(home_branches.getID()).lower(2));
        params.set(1, 5, include_home_branch.isSelected());
        params.set(1, 6, new EDynArray(sale_branches.getID()).lower(2));
        params.set(1, 7, new EDynArray(customer_input.getID()).lower(2));
        params.set(1, 8, new EDynArray(selection_input.getID()).lower(2));
        params.set(1, 9, print_inv_input.getID());
        params.set(1, 10, batch_sort_input.getID());
        params.set(1, 11, stmt_cycle_input.getID());
        params.set(1, 12, "");
        params.set(1, 13, ftp_option.getID()); // ftp option
        params.set(1, 14, override_stmt_flag.isSelected());
				params.set(1, 15, min_bal_input.getValue().get(1));
				params.set(1, 15, 2, true);
        params.set(1, 16, additional.lower(2));
        params.set(1, 17, additionalOptions.lowerString(2));
        // Positions 18 and 19 tell the phantom which delivery menu started the run; a plain print
        // leaves both false.
        params.set(1, 18, menuAction == MenuAction.EMAIL); // email
        params.set(1, 19, menuAction == MenuAction.FAX); // fax

        return params;
    }

    // Keeps the age date tied to the data-through date. When the display string holds "25" at
    // index 3 and 4, the age date becomes the numeric date ID plus one; for example, ID 20000
    // gives an age date of 20001. In every other case, including a non-numeric ID, it copies the
    // data-through value unchanged.
    private void handleDataThroughChange()
    {
        boolean set_value = true;
        String id = data_through.getID();
        try
        {
            if (Tools.isNumeric(id))
            {
                int ecl_date = Integer.parseInt(id);
                String disp = data_through.getDisplayString();
                if (disp.substring(3, 5).equals("25"))
                {
                    age_as_of.setDate(String.valueOf(++ecl_date));
                    set_value = false;
                }
            }
        }
        catch (NumberFormatException e)
        {
            // Only logged; set_value is still true here, so the age date falls back to a plain
            // copy.
            LOGGER.error("Failed to convert string to an integer.", e, null);
        }
        if (set_value)
        {
            age_as_of.setValue(data_through.getValue());
        }
    }

    // Funnels every focus move to one place so the focus rule can change for all callers together.
    private void queueFocusRequest(InputField field)
    {
        field.requestFocus();
    }

    // Gatekeeper run before a report. E-mail and fax need exactly one customer, and option 1 needs
    // a customer. An empty customer with any other option needs a Yes to run for everyone. Only an
    // allowed run saves the FTP settings.
    public boolean runReportAllowed()
    {
        boolean runReport = true;

        // 253 is the value mark separating multiple customers
        if ((menuAction == MenuAction.EMAIL || menuAction == MenuAction.FAX) && (customer_input.getID().equals("") || customer_input.getID().indexOf(EDynArray.VM) >= 0))
        {
            // For example, an e-mail run with two customers separated by a value mark stops here,
            // and so does one with no customer.
            String msg = "E-mail/Fax option is for single customers only.";
            EclipseOptionPane.showErrorMessage("runReportAllowed", this, msg);
            queueFocusRequest(customer_input);
            runReport = false;
        }
        else if (customer_input.getID().equals(""))
        {
            if (selection_input.getID().equals("1"))
            {
                EclipseOptionPane.showErrorMessage("runReportAllowed", this, "A customer must be entered.");
                queueFocusRequest(customer_input);
                runReport = false;
            }
            else
            {
                String strAction = "print";
                if (menuAction == MenuAction.FAX)
                {
                    strAction = "fax";
                }
                int result = EclipseOptionPane.showYesNoCancelDialog("runReportAllowed", this, "Are you sure you want to " + strAction + " ALL Customers?");
                queueFocusRequest(customer_input);
                // No and Cancel both block the run; focus has already gone back to the customer
                // field either way.
                if (result != EclipseOptionPane.YES_OPTION) {
                    runReport = false;
				}
            }
        }
        if (runReport) {
            saveControlSettings();
        }

        return runReport;
    }

    private void saveControlSettings()
    {
        if (ftpMaint != null)
        {
            ftpMaint.saveRequired();
        }
    }

    // Sets the starting inputs, then loads server defaults. Any customerID passed to the
    // constructor is set into the customer field first, so buildSelectionList below picks option
    // 1.
    public void reportFrameOpened(EclipseFrameEvent ev)
    {
        if (!customerID.trim().equals(""))
        {

            EDynArray customerName = Tools.readRecord("ENTITY", customerID, 1);

            // Throws if the ENTITY read returns null.
            customer_input.setValue(customerID, customerName.toString());
        }
        home_branches.setSelectedBranchesToAll();
        home_branches.setDisplayString("ALL");
        sale_branches.setSelectedBranchesToAll();
        sale_branches.setDisplayString("ALL");
        include_home_branch.setSelected(true);
        print_inv_input.setValue("No");

        // The subroutine has seven argument slots; this method reads results from slots 0 to 5.
        EclipseSubroutine subr = new EclipseSubroutine("BATCH.STATEMENTS.INIT", 7);

        try
        {
            subr.call();
            sel_list = new EDynArray(subr.getArg(0));
            EDynArray sort_opts = new EDynArray(subr.getArg(1));
            // Attribute 2 of the sort options is used as both the valid IDs and their
            // descriptions, and attribute 1 is the default sort.
            DataValidation sort_val = new DataValidation(sort_opts.get(2), sort_opts.get(2));
            batch_sort_input.setValidation(sort_val);
            batch_sort_input.setValue(sort_opts.get(1));
            EDynArray inv_list = new EDynArray(subr.getArg(2));
            DataValidation print_val = new DataValidation(inv_list, inv_list);
            print_inv_input.setValidation(print_val);
            fax_data = new EDynArray(subr.getArg(3));
            EDynArray authkeys = new EDynArray(subr.getArg(4));
            ctrl_settings = new EDynArray(subr.getArg(5));
            // Control settings value 8 is the saved FTP flag; "1" shows Yes and enables the FTP
            // menu.
            ftp_option.setID(ctrl_settings.get(1, 8).toString());
            ftp_option.setDisplayString(ctrl_settings.get(1, 8).equals("1") ? "Yes" : "No");
            enableFTP(ctrl_settings.get(1, 8).equals("1"));
            // Attribute 2 of the authorization keys must be "1" for the FTP option to be editable
            // at all, whatever its saved value.
            has_ftp = authkeys.get(2).toString().equals("1");
            ftp_option.setEnabled(has_ftp);
            // Attribute 3 of the control settings is kept for the Last Status dialog, and
            // attribute 2 is a preset message passed to displayMessage.
            lastStatus = new EDynArray(ctrl_settings.get(3));
            buildSelectionList();
            displayMessage(ctrl_settings.get(2).toString());
        }
        catch (Exception ex)
        {
            String msg = "Error encountered while calling BATCH.STATEMENT.INIT.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    // Saves pending FTP setup when the frame closes, the same save runReportAllowed does before a
    // run.
    public void frameClosing(EclipseFrameEvent evt)
    {
        saveControlSettings();
    }

    private void enableFTP(boolean enableFTP)
    {
        if (enableFTP)
        {
            batchFTPMenu[0].setEnabled(true);
        }
        else
        {
            batchFTPMenu[0].setEnabled(false);
        }
    }

    // Gives the statement options numeric IDs matching their positions in sel_list; for example,
    // three options get IDs "1", "2" and "3". Option 1 is preselected for authorization level 1 or
    // when a customer is already entered, otherwise option 2.
    private void buildSelectionList()
    {
        EDynArray sel_ids = new EDynArray();
        for (int i = 1; i <= sel_list.dcount(1); i++)
        {
            sel_ids.set(1, i, String.valueOf(i));
        }
        selection_input.setValidation(new DataValidation(sel_ids, sel_list));
        int pos = (auth_level == 1 || !customer_input.getID().isEmpty()) ? 1 : 2;
        selection_input.setValue(String.valueOf(pos), sel_list.toString(1, pos));
    }

    // Shows the message for the first selected home branch only. An empty argument makes it read
    // control record STMT.MESSAGE:<first branch>; a non-empty argument is shown as given.
    private void displayMessage(String stmtMessage)
    {
        EDynArray branches = new EDynArray(home_branches.getID());
        stmtMessageBranch.setText("Message for Home Branch: " + branches.toString(1, 1));
        if (stmtMessage.isEmpty())
        {
            String ctrlId = "STMT.MESSAGE:" + branches.toString(1, 1);
            stmtMessage = Tools.readControlRecord(ctrlId).toString();
        }
        statement_message.setID(stmtMessage);
    }

    // Writes the same text to the message record of every selected home branch; for example,
    // branches A and B update STMT.MESSAGE:A and STMT.MESSAGE:B together.
    private void saveMessage()
    {
        EDynArray branches = new EDynArray(home_branches.getID());
        int ct = branches.dcount(1);
        String ctrl_id = "STMT.MESSAGE:";
        String msg = statement_message.getID();
        for (int i = 1; i <= ct; i++)
        {
            String br = branches.toString(1, i);
            Tools.writeRecord("CONTROL", ctrl_id + br, msg);
        }
    }

    public void lastStatus()
    {
        TextAreaDialog dialog = new TextAreaDialog("f2", "Last Batch Status", 15, 75, true, false)
        {
            public void initContent()
            {
                super.initContent();
                EDynArray lStat = new EDynArray();
                lStat.set(1, lastStatus);
                setID(lStat.toString().replace('\u00fc', ' '));
            }
        };
        EclipseWindowController.showDialog(this, dialog, false);
    }

    // Builds the items on the first call only, so listeners are not added twice. A copy of the
    // array is returned, so callers cannot swap entries in the cached array.
    protected EMenuItem[] addAdditionalFileMenuItems()
    {
        if (addl_menu_item == null)
        { // Only add once!
            buildMenuItems();
        }

        return addl_menu_item.clone();
    }

    // Adds Last Status (Ctrl+L) and Fax Setup (Ctrl+S), whose actions call lastStatus and
    // setupFax.
    private void buildMenuItems()
    {
        addl_menu_item = new EMenuItem[2];
        addl_menu_item[0] = new EMenuItem("Last Status", KeyEvent.VK_L);
        addl_menu_item[0].addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                lastStatus();
            }
        });
        addl_menu_item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK, false));

        addl_menu_item[1] = new EMenuItem("Fax Setup", KeyEvent.VK_S);
        addl_menu_item[1].addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                setupFax();
            }
        });
        addl_menu_item[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
    }

    // Returns the FTP menu and keeps it in batchFTPMenu for enableFTP. Returns null when
    // buildFTPPanel has not yet created ftpMaint.
    protected JMenu[] createAdditionalMenus()
    {
        if (ftpMaint != null)
        {
            batchFTPMenu = ftpMaint.getFTPMenu();
            return batchFTPMenu;
        }
        else
        {
            return null;
        }
    }

    // The input panel is built before the message tab because the message tab's listeners read
    // home_branches. The FTP and Additional tabs create ftpMaint and additionalMaint, which later
    // calls need.
    public void buildComponents()
    {
        setLayout(new BorderLayout());
        add(buildInputPanel(), BorderLayout.NORTH);

        EclipseTabbedPane baseTabs = new EclipseTabbedPane(SwingConstants.BOTTOM);
        baseTabs.addTab("Message", buildMessagePanel(), KeyEvent.VK_M);
        baseTabs.addTab("FTP Info", buildFTPPanel(), KeyEvent.VK_I);
        baseTabs.addTab("Additional", buildAdditionalTabPanel(), KeyEvent.VK_A);
        add(baseTabs, BorderLayout.CENTER);

        setTitle("Print Statements");
    }

    // Creates all input fields and the listeners that tie them together. Both dates start at the
    // current date, and the data-through date cannot be blank.
    private InputPanel buildInputPanel()
    {
        Date cur_date = Calendar.getInstance().getTime();
        data_through = new DateInput("DateThrough", true);
        data_through.setDate(cur_date);
        data_through.setNullsAllowed(false);
        data_through.addInputChangeListener(new InputChangeListener()
        {
            public void inputValueChanged(InputChangeEvent ev)
            {
                handleDataThroughChange();
            }
        });

        age_as_of = new DateInput("AgeDate", true);
        age_as_of.setDate(cur_date);
        age_as_of.addInputChangeListener(new InputChangeListener()
        {
            public void inputValueChanged(InputChangeEvent ev)
            {
                // Clearing the age date refills it with the data-through ID, so the parameter list
                // never sends a blank age date.
                if (age_as_of.getID().length() == 0)
                {
                    age_as_of.setID(data_through.getID());
                }
            }
        });

        home_branches = new BranchInputField("HomeBranch", 15, true, false);
        home_branches.addInputChangeListener(new InputChangeListener()
        {
            public void inputValueChanged(InputChangeEvent ev)
            {
                // A change of home branches reloads the message for the new first branch from its
                // control record.
                displayMessage("");
            }
        });

        include_home_branch = new EclipseCheckBox("IncludeHomeBranch");
        include_home_branch.setEnterToTabMap(true);

        sale_branches = new BranchInputField("SaleBranch", 15, true, false);

        // Levels below 2, including the default 0, give the multi-input list an empty title
        // instead of "Customers".
        String multi_input_title = (auth_level < 2) ? "" : "Customers";
        CustomerValidation val = new CustomerValidation();
        val.setConversion("TENTITY;X;1;1");
        customer_input = new InputField("Customer", val, 35, true, multi_input_title, "STMT");

        customer_input.addInputChangeListener(new InputChangeListener()
        {
            public void inputValueChanged(InputChangeEvent ev)
            {
                // Entering a customer forces statement option 1; sel_list must already be loaded
                // by reportFrameOpened.
                if (customer_input.getID().length() > 0)
                {
                    selection_input.setValue("1", sel_list.toString(1, 1));
                }

                customerID = customer_input.getID();
            }
        });

        selection_input = new InputField("Selection", new DataValidation(), 30, false, "Statement Options", "");
        selection_input.addInputChangeListener(new InputChangeListener()
        {
            // If any selected option is 1, the selection is reduced to option 1 alone and focus
            // goes to an empty customer field. Otherwise the customer is cleared, since only
            // option 1 uses a customer. For example, options "1" and "3" together collapse to "1".
            public void inputValueChanged(InputChangeEvent ev)
            {
                EDynArray opts = new EDynArray(selection_input.getID());
                int ct = opts.dcount(1);
                int pos;
                boolean cust = false;
                for (int i = 1; i <= ct; i++)
                {
                    pos = Tools.uniInt(opts.toString(1, i));
                    if (pos == 1)
                    {
                        cust = true;
                    }

                }
                if (cust)
                {
                    selection_input.setValue("1", sel_list.toString(1, 1));
                    if (customer_input.getID().equals(""))
                    {
                        queueFocusRequest(customer_input);
                    }
                }
                else
                {
                    customer_input.setValue("", "", true);
                }
            }
        });

        print_inv_input = new InputField("PrintInvoices", null, 30, false);

        override_stmt_flag = new EclipseCheckBox("Override");
        override_stmt_flag.addInputChangeListener(new InputChangeListener()
        {
            public void inputValueChanged(InputChangeEvent ev)
            {
                // Checking the override with no customer asks for confirmation but never unchecks
                // the box. Yes moves focus on to batch sort; No or Cancel sends it back to the
                // customer field.
                if (override_stmt_flag.isSelected())
                {
                    if (customer_input.getID().length() == 0)
                    {
                        String msg = "Do you want this override applied for all customers?";
                        int ans = EclipseOptionPane.showYesNoCancelDialog("inputValueChanged", ARPrintStatements.this, msg);
                        if (ans != EclipseOptionPane.YES_OPTION)
                        {
                            queueFocusRequest(customer_input);
                        }
                        else
                        {
                            queueFocusRequest(batch_sort_input);
                        }
                    }
                }
            }
        });
        override_stmt_flag.setEnterToTabMap(true);

        batch_sort_input = new InputField("BatchSort", null, 16, true);

        stmt_cycle_input = new InputField("StatementCycle", new ControlValidation("VLD.STMT.CYCLES"), 30, true, "Statement Cycles Selection", "");
				min_bal_input = new NumberInput("MinBalProcess", 2, 2, true);
        ftp_option = new InputField("FTPOption", new YNValidation(), 3, false);
        ftp_option.addInputChangeListener(new InputChangeListener()
        {
            public void inputValueChanged(InputChangeEvent ev)
            {
                // The FTP menu follows the Yes/No field, where ID "1" means Yes.
                enableFTP(ftp_option.getID().equals("1"));
            }
        });

        InputPanel input_panel = new InputPanel();
        input_panel.add("Data Through", data_through);
        input_panel.add("Age as of", age_as_of);
        input_panel.add("Home Branches", home_branches);
        input_panel.add("Include Blank Home Branch", include_home_branch);
        input_panel.add("Sale Branches", sale_branches);
        input_panel.add("Customer", 'C', customer_input);
        input_panel.add("Statement Options", selection_input);
        input_panel.add("Also Print Invoices", print_inv_input);
        input_panel.add("Ovrd Cust Batch Stmt Flag", override_stmt_flag);
        input_panel.add("Batch Sort By", batch_sort_input);
        input_panel.add("Customer Statement Cycle", stmt_cycle_input);
        input_panel.add("Minimum Balance to Process", min_bal_input);
        input_panel.add("Send via FTP", ftp_option);

        return input_panel;
    }

    // Builds the Message tab: a branch label above an editor whose every change is saved at once
    // through saveMessage.
    private TabPanel buildMessagePanel()
    {
        JPanel msg_panel = new JPanel(new BorderLayout());
        msg_panel.setBorder(new LabelBorder(this, new JLabel("<html>Statement <u>M</u>essage</html>"), LabelBorder.TOP_LEFT));

        stmtMessageBranch = new JLabel("Home Branch");
        msg_panel.add(stmtMessageBranch, BorderLayout.NORTH);

        statement_message = new TextAreaInput("StatementMessage", 3, 58);
        statement_message.getEditor().addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                // With more than one home branch the label turns red and lists them all, because
                // saving writes the text to each branch.
                final EDynArray branches = new EDynArray(home_branches.getID());
                if (branches.dcount(1) > 1)
                {
                    stmtMessageBranch.setForeground(Color.red);
                    stmtMessageBranch.setText("Editing Message for Home Branches: " + home_branches.getDisplayString());
                }
            }

            public void focusLost(FocusEvent e)
            {
                // Losing focus restores the black label naming only the first branch.
                stmtMessageBranch.setForeground(Color.black);
                EDynArray branches = new EDynArray(home_branches.getID());
                stmtMessageBranch.setText("Message for Home Branch: " + branches.toString(1, 1));
            }
        });
        statement_message.addInputChangeListener(new InputChangeListener()
        {
            public void inputValueChanged(InputChangeEvent ev)
            {
                saveMessage();
            }
        });
        msg_panel.add(statement_message, BorderLayout.CENTER);

        TabPanel tab = new TabPanel(this);
        tab.setLayout(new BorderLayout());
        tab.add(msg_panel, BorderLayout.CENTER);
        return tab;
    }

    // Creates the FTP editor that createAdditionalMenus and saveControlSettings depend on, reading
    // its setup from control record BATCH.STMT.FTP.INFO.
    private TabPanel buildFTPPanel()
    {
        ftpMaint = new BatchFTPMaint(this, "STMT", new EDynArray(), report_options);
        ftpMaint.setFTPSource("CONTROL", "BATCH.STMT.FTP.INFO");

        TabPanel ftpTab = new TabPanel(this);
        ftpTab.setLayout(new BorderLayout());
        ftpTab.add(ftpMaint, BorderLayout.NORTH);

        return ftpTab;
    }

    private Component buildAdditionalTabPanel()
    {
        // The editor receives the current additionalOptions; later changes arrive through the
        // "Additional Options Changed" action.
        additionalMaint = new AdditionalStatementOptions(this, additionalOptions);

        TabPanel addlTab = new TabPanel(this);
        addlTab.setLayout(new BorderLayout());
        addlTab.add(additionalMaint, BorderLayout.NORTH);

        return addlTab;
    }

    // Records the authorization level for AR.STATEMENT, and only level -1 is refused with an error
    // message.
    public boolean shouldShowPane(ContentPane parent)
    {
        boolean userCanAccess = true;
        auth_level = Authorization.getLevel("AR.STATEMENT");
        if (auth_level == -1)
        {
            String msg = "You do not have the proper authority to print statements.";
            EclipseOptionPane.showErrorMessage("shouldShowPane", this, msg);
            userCanAccess = false;
        }
        return userCanAccess;
    }

    // Hold is offered only when Eclipse Forms is disabled.
    public boolean hasHoldAbility() {
        if (EclipseForms.isEclipseFormsEnabled())
            return false;
        return true;
    }

    // Passes "STATEMENT" in argument 0 and returns the form name from argument 1. On any failure
    // it logs and falls back to "STATEMENT".
    public String getFormToPrint() {
        EclipseSubroutine subr = new EclipseSubroutine("PRINTER.FORM.GET", 4);
        subr.setArg(0, "STATEMENT");
        try
        {
            subr.call();
            return subr.getArg(1);
        }
        catch(Exception ex) {
            LOGGER.error("Failed to complete call to subroutine PRINTER.FORM.GET.", ex);
            return "STATEMENT";
        }
    }

    public void actionPerformed(ActionEvent evt)
    {
        super.actionPerformed(evt);

        String cmd = evt.getActionCommand();
        if ("Additional Options Changed".equals(cmd)) {
            // Run after the events already queued have been handled.
            Runnable doRun = new Runnable() {
                public void run()
                {
                    // If any of attributes 1 to 3 of the Additional selections is non-empty,
                    // statement option 1 is forced and locked. Clearing all three unlocks the
                    // option but keeps its current value.
                    additionalOptions = additionalMaint.getSelections();
                    boolean forceRunType;
                    if (additionalOptions.toString(1).isEmpty() && additionalOptions.toString(2).isEmpty() && additionalOptions.toString(3).isEmpty()) {
                        forceRunType = false;
                    } else {
                        forceRunType = true;
                    }
                    if (forceRunType) { // Force the "Individual Customer" selection as something checked on the additional tab.
                        selection_input.setEnabled(false);
                        selection_input.setValue("1", "Individual Customer(s)");
                    } else {
                        selection_input.setEnabled(true);
                    }
                }            
            };
            SwingUtilities.invokeLater(doRun);
        }
        
    }

    // A fax run sends a copy of fax_data with value 2 set to the single customer that
    // runReportAllowed has checked. The stored fax defaults are left unchanged, and the window
    // closes only when the run succeeds.
    protected void runReport(int option)
    {
        Boolean success = false;
        EDynArray faxData = null;
        if (menuAction == MenuAction.FAX)
        {
            faxData = new EDynArray(fax_data);
            faxData.set(1, 2, customer_input.getID());
        }

        success = PhantomExecute.runReport(this, option, getReportTitle(), getPhantomRoutine(), getParameterList(), report_options, column_setup_type, faxData, getFormToPrint(), report_currency);

        if (success)
        {
            closeWindow();
        }
    }

    // Used as the logger name and as the class passed to the error dialog in reportFrameOpened.
    private static final String  CLASS_NAME = ARPrintStatements.class.getName();
    private static final Logger LOGGER     = Logger.getLogger(CLASS_NAME);
}
