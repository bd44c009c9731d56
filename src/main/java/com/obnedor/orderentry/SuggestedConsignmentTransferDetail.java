package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This screen will display details for the quantities suggested
 * for a consignment transfer.
 */
public class SuggestedConsignmentTransferDetail extends ContentPane implements ActionListener {

    /**
     * Creates the detail window for the given branch and customer.
     */
    public SuggestedConsignmentTransferDetail(String br, String cust) {
        branch = br;
        customer = cust;
    }

    /**
     * Provides the main title and the initial layout for
     * this window.
     */
    public void initContent() {
        setTitle("Suggested Consignment Transfer Detail");
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createCenterPanel(), BorderLayout.CENTER);
    }

    /**
     * This method will create the main center panel, which is
     * basically just a table for this class.
     */
    protected Container createCenterPanel() {
        EclipseTableColumn[] cols = new EclipseTableColumn[5];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Product ID", false);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Description", false, 40);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Order Quantity", false, 15);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Minimum", false);
        cols[4] = TableColumnFactory.createReadOnlyColumn("Maximum", false);

        main_table = new EclipseTable(cols, false);
        main_table.setVisibleRowCount(10);
        main_table.setHelpID("mainTableCenterPanel");

        return main_table.getScrollContainer();
    }

    /**
     * This method creates the top panel with the branch and
     * customer input fields.
     */
    protected JPanel createTopPanel() {
        branch_input = new InputField("BrchInp", null, -1, true);
        customer_input = new InputField("CustInp", null, -1, true);
        branch_input.setEditable(false);
        customer_input.setEditable(false);
        JPanel top_panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        //Set grid bag parameters
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(2, 5, 2, 5);
        gc.gridx = GridBagConstraints.RELATIVE;
        gc.gridy = 0;
        gc.gridheight =1;
        //Add the components
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        top_panel.add(new JLabel("Branch/Territory"), gc);
        gc.weightx = 0.5;
        top_panel.add(branch_input, gc);
        gc.weightx = 0.0;
        top_panel.add(new JLabel("Customer"), gc);
        gc.weightx = 0.5;
        top_panel.add(customer_input, gc);

        return top_panel;
    }

    /**
     * This method is required by ContentPane.  It returns true
     * to cause the application framework to retrieve
     * an array of EMenu objects.
     */
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * This method will return the menu bar for this window.
     * It creates this menu bar on the fly
     */
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        menus[0].addExitItem(this);
        return menus;
    }

    /**
     * Called when the frame is opened
     */
    public void frameOpened(EclipseFrameEvent ev) {
        // With a branch or customer missing, the window opens with an empty table and no
        // subroutine call is made.
        if (branch.equals("")) {
            EclipseOptionPane.showErrorMessage("frameOpened1", this,
                                     "       No Branch Supplied       ");
            return;
        }
        if (customer.equals("")) {
            EclipseOptionPane.showErrorMessage("frameOpened2", this,
                                     "       No Customer Supplied       ");
            return;
        }
        branch_input.setValue(branch);
        // Field 1 of the entity record is shown as the customer name.
        String disp_customer = Tools.readRecord("ENTITY", customer, 1).toString();
        customer_input.setValue(disp_customer);

        displayData();
    }

    /**
     * This method displays the primary data to the center panel table.
     */
    protected void displayData() {
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.SUGG.CONS.XFER.DET", 3);
        // Branch and customer are passed as one argument joined by "~", e.g. "100~C123".
        sub.setArg(0, branch + "~" + customer);

        try {
            sub.call();
            EDynArray data = new EDynArray(sub.getArg(1));
            String err_mess = sub.getArg(2);

            // Argument 2 holds an error message; the table is only loaded when it is empty. An
            // empty result still clears the table after the notice.
            if (err_mess.equals("")) {
                if (data.toString().equals("")) {
                    EclipseOptionPane.showErrorMessage("displayData1", this,
                                             "           No Items Found!             ");
                }
                main_table.setData(data);

                //Select first row if one exists
                if (main_table.getRowCount() > 0) {
                    main_table.selectCellAt(0, 0);
                }
            }
            else {
                EclipseOptionPane.showErrorMessage("displayData2", this, err_mess);
            }
        }
        catch (Exception ex) {
            // A failed call is only logged, and the table keeps its earlier contents.
            LOGGER.error("Failed to complete call to subroutine JAVA.SUGG.CONS.XFER.DET.", ex);
        }
    }

    /**
     * Closes the window when the Exit menu item is chosen.
     */
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if (cmd.equals("Exit")) {
            closeWindow();
        }
    }

    private String branch, customer;
    private InputField branch_input, customer_input;
    private EclipseTable main_table;

    private static final Logger LOGGER = Logger.getLogger(SuggestedConsignmentTransferDetail.class);
}
