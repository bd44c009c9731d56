package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseMinimizablePane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.files.Contact;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderFieldKey;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.PhoneNumberValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.maintenance.entity.CustomerPOLayoutMaintenance;
import com.obnedor.orderentry.sales.SOEHeader;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.tools.ContactInfoUpdate;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

 /**
 * The session summary pane of the multi-shipment order entry session.  This
 * pane will display information that can be applied to all shipments, as well
 * as allow access to each individual shipment.  The pane can be expanded,
 * collapsed or hidden.
 * <p>
 * The pane is not active for the "T" order entry mode.
 *
 */
public class OESummaryPane extends EclipseMinimizablePane implements
                                                          TreeSelectionListener,
                                                          GenerationListener,
                                                          InputChangeListener
{
    /** The session calling this pane. */
    private OrderEntry order_entry;
    /** The ledger currently displayed. */
    private Ledger ledger;

    /**
     * Creates a new instance of OESummaryPane with the given calling window.
     * @param order_entry the session calling this pane.
     * @param init_mode the typical ledger mode description.
     * @param collapse_direction the compass orientation the pane will collapse towards.
     * @param summary_state the current state of the pane "EXPAND", "HIDE" or otherwise collapsed
     */
    public OESummaryPane(OrderEntry order_entry, String init_mode, Direction collapse_direction, String summary_state)
    {
        super(new BorderLayout(), "Order Summary", "Order Summary Pane", collapse_direction, 20, 175);
        this.order_entry = order_entry;
        // In "T" mode most public methods return at once, and the pane state and position are
        // reported as empty strings.
        if (init_mode.equals("T"))
        {
            mode_allowed = false;
        }
        copy_gens = new EclipseCheckBox("copy~gens", "Copy to all shipments");
        copy_gens.setToolTipText("Check this box to copy any changes to header fields to all open shipments.");
        EDynArray copy_option = Tools.readControlRecord("OE.COPY.CHNGS");
        if (copy_option != null)
        {
            // The control record switches the copy box on only for the exact value "On" in its
            // first value; if the record is missing, the box stays unchecked.
            copy_gens.setSelected(copy_option.toString(1, 1).equals("On"));
        }
        po_number = new SummaryInputField("po~number", new Validation(), 30, true);
        po_number.addInputChangeListener(this);
        po_number.setEnabled(false);
        po_number.getEditor().getEditorComponent().addKeyListener(new KeyAdapter(){

            public void keyTyped(KeyEvent e)
            {
                // A '~' typed into the P/O number is dropped, so it cannot reach the stored value.
                if (e.getKeyChar() == '~')
                {
                    e.consume();
                }
            }

        });
        po_number.getEditor().setInputVerifier(new InputVerifier(){

            public boolean verify(JComponent input)
            {
                JTextField po_num = (JTextField)input;
                boolean validPO = po_num.getText().equals("");
                if (!validPO)
                {
                    // The format layout is skipped when no layout is set up, when a host
                    // validation routine already checks the P/O, or when the current shipment
                    // status is "B"; an empty P/O always passes.
                    if (cus_po_format_validation == null || (cus_po_validation != null) ||
                        ledger.getField(Ledger.ORDER_STATUS, ledger.getGen()).equals("B"))
                    {
                        validPO = true;
                    }
                    else
                    {
                        validPO = cus_po_format_validation.HasValidCustomerPOformatLayout(po_num.getText());
                    }
                }
                return validPO;
            }

        });
        release_number = new SummaryInputField("rel~number", new Validation(), 30, true);
        release_number.addInputChangeListener(this);
        release_number.setEnabled(false);
        ordered_by = new SummaryInputField("ordered~by", new Validation(), 24, true);
        ordered_by.addInputChangeListener(this);
        ordered_by.setEnabled(false);
        phone_number = new SummaryInputField("phone~number", new PhoneNumberValidation(), 20, true);
        phone_number.addInputChangeListener(this);
        phone_number.setEnabled(false);
        email_address = "";

        JPanel northPanel = createNorthPanel(init_mode);

        if (northPanel != null)
        {
            add(northPanel, BorderLayout.NORTH);
        }
        shipmentTree = new OEShipmentTree(order_entry);
        shipmentTree.init();
        shipmentTree.addTreeSelectionListener(this);
        add(shipmentTree, BorderLayout.CENTER);
        JPanel southPanel = createSouthPanel(init_mode);
        if (southPanel != null)
        {
            add(southPanel, BorderLayout.SOUTH);
        }
        // Any summary_state other than "EXPAND" or "HIDE", including an empty one, gives a
        // collapsed pane with the tree visible.
        if (summary_state.equals("EXPAND"))
        {
            expand();
            shipmentTree.setVisible(true);
        }
        else if (summary_state.equals("HIDE"))
        {

            hidePane();
            shipmentTree.setVisible(false);
       }
        else
        {
            collapse();
            shipmentTree.setVisible(true);
        }
    }

    /**
     * Creates the top panel for the order summary pane that contains the user
     * define fields and header fields for sales orders.
     * @param init_mode the typical ledger mode description.
     * @return the top panel for the order summary pane.
     */
    private JPanel createNorthPanel(String init_mode)
    {
        JPanel northPanel = new JPanel(new BorderLayout());

        // udSummary must be created before createTabbedPanel or createUserDefinedPane, because
        // both read its content panel.
        udSummary = new OESummaryUserDefinedPane(init_mode);

        if (udSummary.isUserDefinedContentFound())
        {
            if (init_mode.equals("S"))
            {
                northPanel.add(createTabbedPanel(init_mode), BorderLayout.CENTER);
            }
            else
            {
                northPanel.add(createUserDefinedPane(init_mode, true), BorderLayout.CENTER);
            }
        }
        else
        {
            // With no user defined content, the header panel replaces the north panel; for any
            // mode other than "S" this is null, and the caller then adds no north panel.
            northPanel = createHeaderPane(init_mode);
        }
        return northPanel;
    }

    /**
     * Creates a tabbed pane for the top half of the order summary pane, only
     * when user defined information exists.  If no user defined fields are
     * found the order summary pane is created without the tabbed pane.  When
     * the tabbed pane is needed one tab displays the fields on the "Header"
     * tab associated with sales orders and the second tab displays any
     * user defined fields.
     * @param init_mode the typical ledger mode description.
     * @return the tabbed pane of order header and user defined data.
     */
    private EclipseTabbedPane createTabbedPanel(String init_mode)
    {
        EclipseTabbedPane tabPane = new EclipseTabbedPane(JTabbedPane.TOP)
        {

            public void setSelectedIndex(int index)
            {
                // Leaving for the "Additional" tab (index 1) is refused while a non-empty P/O
                // fails the customer format layout, unless the current shipment status is "B";
                // focus goes back to the P/O field and the selection stays unchanged.
                if (!isViewOnly() && index == 1)
                {
                    String po_num = po_number.getEditor().getText();
                    if (!(po_num.equals("")))
                    {
                        if (cus_po_format_validation != null)
                        {
                            if (!ledger.getField(Ledger.ORDER_STATUS, ledger.getGen()).equals("B"))
                            {
                                if (!cus_po_format_validation.HasValidCustomerPOformatLayout(po_num))
                                {
                                    po_number.requestFocus();
                                    return;
                                }
                            }
                        }
                    }
                }
                super.setSelectedIndex(index);
            }

        };
        JPanel header = createHeaderPane(init_mode);
        // If there is no header panel, the "Header" tab is disabled, so index 1 is selected
        // directly and the saved tab choice is not used.
        if (header == null)
        {
            tabPane.addTab("Header", new JPanel());
            tabPane.setEnabledAt(0, false);
        }
        else
        {
            tabPane.addTab("Header", header);
        }
        tabPane.addTab("Additional", createUserDefinedPane(init_mode, false));
        if (header == null)
        {
            tabPane.setSelectedIndex(1);
        }
        else
        {
            String key = "UD_SUMMARY_TAB_" + init_mode;
            int tab_selection = Tools.uniInt(order_entry.getScreenSetting(key));
            // The bound is checked with ">" rather than ">=", so a saved index equal to the tab
            // count still reaches setSelectedIndex; with two tabs, a stored "2" is kept, while "3"
            // falls back to 0.
            if (tab_selection > tabPane.getTabCount())
            {
                tab_selection = 0;
            }
            tabPane.setSelectedIndex(tab_selection);
        }
        tabPane.addChangeListener(new ChangeListener(){

            public void stateChanged(ChangeEvent e)
            {
                EclipseTabbedPane tabPane = (EclipseTabbedPane)e.getSource();
                int tab_selection = tabPane.getSelectedIndex();
                if (tab_selection >= 0)
                {
                    String key = "UD_SUMMARY_TAB_" + init_mode;
                    // Every tab change is saved per mode, so the next session of the same mode
                    // opens on the same tab.
                    order_entry.setScreenSetting(key, tab_selection + "");
                }
            }

        });

        return tabPane;
    }

    /**
     * Creates a plain user defined pane either with a titled border when the
     * tabbed panel is not needed or with a simple panel when the tabbed panel
     * is used.
     * @param init_mode the typical ledger mode description.
     * @param add_border flag to compose pane with a titled border or as a simple panel.
     * @return the panel displaying user defined fields.
     */
    private JPanel createUserDefinedPane(String init_mode, boolean add_border)
    {
        JPanel panel = new JPanel(new BorderLayout());

        panel.add(udSummary.getUserDefinedContentTablePanel());
        if (add_border){
            panel.setBorder(BorderFactory.createTitledBorder("Additional"));
        }

        return panel;
    }

    /**
     * Creates the header field panel of sales orders when the order entry mode
     * is a multi-shipment sales order session.
     * @param init_mode the typical ledger mode description.
     * @return the panel displaying the header fields of sales orders.
     */
    private JPanel createHeaderPane(String init_mode)
    {
        if (init_mode.equals("S"))
        {
            InputPanel ip = new InputPanel();
            ip.add(copy_gens);
            ip.add("P/O Number", po_number);
            ip.add("Release Number", release_number);
            ip.add("Ordered By", ordered_by);
            ip.add("Phone Number", phone_number);

            return ip;
        }
        else
        {
            return null;
        }
    }

    /**
     * Creates the bottom panel of the order summary pane when in a multi-shipment
     * sales order session.  A single button to manage shipments is created
     * in the panel when those conditions are met, otherwise no panel is created.
     * @param init_mode the typical ledger mode description.
     * @return the panel to manage multiple shipments when applicable.
     */
    private JPanel createSouthPanel(String init_mode)
    {
        if (init_mode.equals("S"))
        {
            orderMode = "S";
            manageButton = new EButton("combine", "Manage Shipments");
            manageButton.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e)
                {
                    consolidateShipments();
                }

            });
            JPanel panel = new JPanel(new FlowLayout());
            panel.add(manageButton);

            return panel;
        }
        else
        {
            return null;
        }
    }

    /**
     * Builds and displays a dialog to offer the user various options to
     * consolidate the shipments into more compact groupings when possible.
     * When the user makes a selection and the shipments were changed, the
     * ledger is redisplayed, otherwise no action is taken.
     */
    private void consolidateShipments()
    {
        final String DO_NOTHING = "Do Nothing";
        final String SHIP_COMPLETE = "Ship Order Complete";
        final String BO_COMPLETE = "Consolidate Back Orders";
        final String SHIP_AVAIL = "Ship What's Available";
        EDynArray display_list = new EDynArray();
        EDynArray id_list = new EDynArray();
        display_list.append(1, DO_NOTHING);
        display_list.append(1, SHIP_COMPLETE);
        display_list.append(1, BO_COMPLETE);
        display_list.append(1, SHIP_AVAIL);
        // The identifiers are a copy of the display text, so the selected row number, not the
        // identifier, is passed as the option to the host.
        id_list = display_list.clone();

        MenuTableDialog dialog = new MenuTableDialog(order_entry, "Manage Shipment Options", display_list, id_list);
        dialog.showDialog();
        int option = dialog.getSelectedRow();
        // Row 0 is "Do Nothing", and a value below 0 means nothing was chosen; in both cases no
        // host call is made. Rows 1 to 3 are passed on unchanged.
        if (option <= 0)
        {
            return;
        }
        try
        {
            int gen = ledger.getGen();
            OESubroutine subr = new OESubroutine(ledger, "OE.MERGE.SHIPMENTS", 4);
            subr.setArg(0, ledger.getID());
            subr.setArg(1, gen);
            subr.setArg(2, option);
            subr.call();
            // The fourth argument returns whether the host changed the shipments; only then is the
            // ledger reset to shipment 1 and redisplayed.
            boolean changed = Tools.uniBoolean(subr.getArg(3));
            if (!changed)
            {
                return;
            }
            // After a merge, shipment numbers may no longer match the old ones, so display
            // restarts at shipment 1 before the tree is reloaded.
            ledger.setGen(1, false);
            order_entry.displayLedger(true);
            loadShipments();
        }
        catch (SessionException se)
        {
            LOGGER.error("Unable to complete call to OE.MERGE.SHIPMENTS!", se);
            String message = "Solar was unable to complete the call to the host.\u00feThe shipments were not consolidated.";
            EclipseOptionPane.showErrorMessage("no~call", order_entry, message);
        }
    }

    /**
     * Returns a boolean as true when if the mode is one that is recognized,
     * otherwise false.
     * @return flag indicating if this pane recognizes the current mode.
     */
    public boolean isModeAllowed()
    {
        return mode_allowed;
    }

    /**
     * Returns the current state of the order summary pane as obtained from the
     * parent class.  When the mode is not recognized by this pane, no state is
     * returned.
     * @return the state of the session summary pane.
     */
    public String getPaneState()
    {
        if (!mode_allowed)
        {
            return "";
        }
        return super.getPaneState();
    }

    /**
     * Returns the current position of the order summary pane as obtained from
     * the parent, when the mode is recognized by this pane, or an empty string
     * is returned.
     * @return the position of the pane in the calling split pane.
     */
    public String getPanePosition()
    {
        if (!mode_allowed)
        {
            return "";
        }
        return super.getPanePosition();
    }

    /**
     * Clears the order summary pane of shipment data, and user defined fields,
     * as well as the sales order header fields.
     */
    public void clear()
    {
        if (!mode_allowed)
        {
            return;
        }
        shipmentTree.clear();
        udSummary.clearUserDefinedContent();
        if (orderMode.equals("S"))
        {
            po_number.setValue("");
            release_number.setValue("");
            ordered_by.setValue("");
            phone_number.setValue("");
        }
    }

    /**
     * Loads shipment data into the summary pane when the pane allows the mode
     * to be displayed.  If the summary pane is not allowed to display the mode,
     * the method does not perform any tasks.
     */
    public void loadShipments()
    {
        if (!mode_allowed)
        {
            return;
        }
        ledger = order_entry.getLedger();
        if (shipmentTree != null)
        {
            shipmentTree.loadShipments(ledger);
            loadGenerationData(ledger.getGen(), true);
        }
    }

    /**
     * Called when the generation is changed or when it is determined that the
     * fields need to be reloaded.  The sales order header fields are loaded
     * along with the user defined fields in the table, reflecting the given
     * generation of the shipments.
     * @param gen the generation or shipment number.
     * @param force_refresh the refresh flag indicating a reload of the fields is needed.
     */
    protected void loadGenerationData(int gen, boolean force_refresh)
    {
        // Reloading is skipped only when the same shipment is requested again without
        // force_refresh; last_gen starts at -1, so the first load always runs.
        if (gen == last_gen && !force_refresh)
        {
            return;
        }
        last_gen = gen;
        if (orderMode.equals("S"))
        {
            loadSalesGenerationData(gen);
        }
        loadUserDefinedContent(gen);
    }

    /**
     * Extracts and loads information found in sales order shipments such as
     * the P/O number and order by, along with contact information such as phone
     * number and email address.  A review of the validation routine is required
     * and the contact field is validated against the contact file.
     * @param gen the generation or shipment number to review.
     */
    protected void loadSalesGenerationData(int gen)
    {
        EclipseSubroutine subr = new EclipseSubroutine("OESUM.GET.ENT.DATA", 4);
        String billTo = ledger.getField(Ledger.BILL_TO_ENTITY);
        String shipTo = ledger.getField(Ledger.SHIP_TO_ENTITY);
        subr.setArg(0, billTo);
        subr.setArg(1, shipTo);
        try
        {
            subr.call();
        }
        catch (SessionException err)
        {
            // A failed host call is turned into an Error instead of being handled, so the caller
            // receives an unchecked failure.
            throw new Error("Error updating Order Summary Pane", err);
        }
        boolean poGen = false;
        if (ledger.getField(Ledger.ORDER_STATUS, gen).equals("Y"))
        {
            poGen = true;
        }
        String cusPos = subr.getArg(2);
        boolean contVal = Tools.uniBoolean(subr.getArg(3));

        order_by_validation = new Validation("S:VERF.ORDERED.BY," + shipTo + ",New", "TCONTACT;X;3;3");

        // The host routine for the P/O is dropped when the third argument is empty or the shipment
        // status is "Y"; with no validator set, the P/O input verifier falls back to the format
        // layout.
        if ((cusPos == null) || cusPos.isEmpty() || poGen)
        {
            cus_po_validation = null;
        }
        else
        {
            String validationRoutine = "S:VERF.CUS.PO.NUM,";
            validationRoutine = validationRoutine.concat(ledger.getField(Ledger.PRODUCT_ENTITY, gen));
            cus_po_validation = new Validation(validationRoutine, "");
        }
        ordered_by.setValidation(order_by_validation);
        po_number.setValidation(cus_po_validation);

        String po_num = ledger.getEField(Ledger.TRANSACTION_ID, gen).toString();
        String rel_num = ledger.getEField(Ledger.RELEASE_NO, gen).toString();
        String order_by = ledger.getEField(Ledger.ORDERED_BY, gen).toString();
        String phone = ledger.getEField(Ledger.PHONE_NO, gen).toString();
        String email = ledger.getEField(Ledger.EMAIL_ADDRESS, gen).toString();
        String status = ledger.getEField(Ledger.ORDER_STATUS, gen).toString();

        po_number.setValue(po_num);
        po_number.revalidate();
        String ent_id = ledger.getField(Ledger.PRODUCT_ENTITY);
        Entity entity = new Entity(ent_id);
        // The format layout comes from the product entity first and from the dollar entity only
        // when the product entity has none; null means neither has one enabled.
        cus_po_format_validation = new CustomerPOLayoutMaintenance(entity, true);
        if (!cus_po_format_validation.isCustomerPOformatValidationEnabled())
        {
            ent_id = ledger.getField(Ledger.DOLLAR_ENTITY);
            entity = new Entity(ent_id);
            cus_po_format_validation = new CustomerPOLayoutMaintenance(entity, true);
            if (!cus_po_format_validation.isCustomerPOformatValidationEnabled())
            {
                cus_po_format_validation = null;
            }
        }
        release_number.setValue(rel_num);
        phone_number.setValue(phone);
        boolean isPO = status.equals("Y");
        // The ordered-by value is looked up as a contact number only when the host enables contact
        // validation, the value is numeric, and the status is not "Y".
        order_num_val = contVal && Tools.isNumeric(order_by) && !isPO;
        validateOrderedBy(order_by, phone, email);
        setContactMediaValidations();
    }

    /**
     * Loads any user defined information found in the table of fields in the
     * summary pane to reflect the information for the shipment chosen.
     * @param gen the generation or shipment number to review.
     */
    protected void loadUserDefinedContent(int gen)
    {
        udSummary.refreshUserDefinedContent(ledger, gen);
    }

    /**
     * Accepts an id to check against contact information and updates the order
     * by field value and phone number when the id is located in the contact
     * file.
     * @param id the id of a ordered by contact if possible.
     */
    protected void validateOrderedBy(String id)
    {
        validateOrderedBy(id, null, null);
    }

    /**
     * Accepts an id to check against contact information and updates the order
     * by field value and phone number when the id is loaded in the contact
     * file.  The order_num_sharp flag is set to true to indicate a possible
     * number is being returned, otherwise the original id and its value is
     * returned.
     * @param id the id of a ordered by contact if possible.
     * @param phoneNumber the phone number of the new phone.
     * @param emailAddress the desired email address.
     */
    protected void validateOrderedBy(String id, String phoneNumber, String emailAddress)
    {
        order_num_sharp = false;
        Contact contact = null;
        String value = id;
        // For "New", the contact maintenance dialog opens only when contacts are validated or the
        // Ship-To entity requires authorization; the new contact number is then used with a "#"
        // prefix.
        if (id.compareToIgnoreCase("New") == 0)
        {
            boolean authReq = Tools.uniBoolean(Tools.readRecord("ENTITY", ledger.getField(Ledger.SHIP_TO_ENTITY), Entity.AUTH_REQD));
            if (validate_contact || authReq)
            {
                String bt_ent_id = ledger.getField(Ledger.DOLLAR_ENTITY);
                Contact new_contact = new Contact("NEW", false, bt_ent_id, order_entry);
                ContactMaint cmContact = new ContactMaint(new_contact, ledger.isViewOnly());
                cmContact.disableEntityField();
                EclipseWindowController.showDialog(order_entry, cmContact, true);

                try
                {
                    EclipseSubroutine subr = new EclipseSubroutine("JAVA.READ.CONTACT", 10);
                    subr.setArg(0, new_contact.getID());
                    subr.call();
                    // A non-empty seventh argument from the contact read ends the process: the
                    // ordered-by field is cleared and no phone or email is set.
                    if (!subr.getArg(6).isEmpty())
                    {
                        ordered_by.clearValue(false);
                        return;
                    }
                }
                catch (Exception e)
                {
                    LOGGER.error("Failed to complete call to subroutine JAVA.READ.CONTACT.", e);
                }
                id = "#" + new_contact.getID();
            }
        }
        if (id.startsWith("#"))
        {
            order_num_sharp = true;
            // The one-based substring from position 2 removes the leading "#"; for example "#1234"
            // becomes "1234".
            String contactNumber = Tools.subString(2, 999, id);
            contact = new Contact(contactNumber, order_entry);
            value = contact.getField(Contact.LAST_NAME) + ", " + contact.getField(Contact.FIRST_NAME) + ' ' + contact.getField(Contact.MIDDLE_NAME);
            id = contactNumber;
        }
        else if (order_num_val)
        {
            contact = new Contact(id, order_entry);
            value = contact.getField(Contact.LAST_NAME) + ", " + contact.getField(Contact.FIRST_NAME) + ' ' + contact.getField(Contact.MIDDLE_NAME);
        }
        if (phoneNumber == null)
        {
            if (contact != null)
            {
                phone_number.setValue(contact.getWorkPhone());
            }
            // When no ordered-by is given and contacts are validated, the Ship-To's own phone and
            // email are used instead.
            if (id.isEmpty() && validate_contact)
            {
                phone_number.setValue(Tools.readRecord("CUSTOMER", ledger.getField(Ledger.SHIP_TO_ENTITY), 17, 1));
            }
        }
        else
        {
            phone_number.setValue(phoneNumber);
        }
        if (emailAddress == null)
        {
            if (contact != null)
            {
                email_address = contact.getEmailAddress();
            }
            if (id.isEmpty() && validate_contact)
            {
                email_address = getShipToEmailAsHeaderTab(ledger.getField(Ledger.SHIP_TO_ENTITY));
            }
        }
        else
        {
            email_address = emailAddress;
        }
        // The field keeps the contact number as its identifier and shows the name as "Last, First
        // Middle".
        ordered_by.setValue(id, value);
    }

    /**
     * When contact validation is enforced and the ordered by field is left empty,
     * the email address found at the Ship-To level is used.
     * @param stCn The Ship-To customer or contact number.
     * @return the email address set in the email friendly form
     */
    private String getShipToEmailAsHeaderTab(String stCn)
    {
        String email = "";
        EclipseSubroutine sub = new EclipseSubroutine("EMAIL.SET.ADDR", 6);
        try
        {
            sub.setArg(0, "SEND@CUSTOMER");
            sub.setArg(2, stCn);
            sub.call();
            email = sub.getArg(0);
        }
        catch (Exception ex)
        {
            String msg = "Error encountered while calling EMAIL.SET.ADDR.";
            String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
        return email;
    }

    /**
     * Sets the validation of the phone field based on whether the ordered by
     * field has a value.  When contacts are validated and an ordered by is set,
     * the phone number is validated against the contact record; otherwise it
     * is validated against the Ship-To entity.
     */
    private void setContactMediaValidations()
    {
        // The phone is checked against the Ship-To entity unless contacts are validated and an
        // ordered-by is set; in that case it is checked against the ledger's ordered-by contact.
        String type = "E~" + ledger.getField(Ledger.SHIP_TO_ENTITY);
        if (validate_contact && !ordered_by.getID().isEmpty())
        {
            type = "C~" + ledger.getField(Ledger.ORDERED_BY);
        }
        phone_number.setValidation(new PhoneNumberValidation(type));
    }

    /**
     * Performs format validation when necessary.  When the entity does not
     * have the validation set up, an empty PO is used, or the order status is
     * "B", the validation is skipped.  When the format does not match, a
     * dialog displays the reason and the PO is not allowed.
     * @param cusPO the P/O number to check.
     * @return true if the PO matches, otherwise false.
     */
    private boolean validateCusPOformat(String cusPO)
    {
        boolean validCusPO = true;

        if (cus_po_format_validation != null)
        {
            if (!cusPO.equals("") && !ledger.getField(Ledger.ORDER_STATUS, ledger.getGen()).equals("B"))
            {
                if (!cus_po_format_validation.HasValidCustomerPOformatLayout(cusPO))
                {
                    String err_msg = cus_po_format_validation.getCustomerPOFormatErrMessage("P/O Number");
                    EclipseOptionPane.showErrorMessage("po_nomatch_format", order_entry, err_msg);
                    validCusPO = false;
                }
            }
        }
        return validCusPO;
    }

    /**
     * Performs a duplicate customer PO number check.  When a duplicate is
     * found, the user is asked to confirm it; declining rejects the P/O number.
     * @param cusPO the P/O number to check.
     * @return true if the P/O is not invalid, or false when an invalid P/O is entered.
     */
    private boolean validateforDuplicateCusPO(String cusPO)
    {
        boolean validCusPO = true;
        String check = OrderTools.checkDupCusPO(order_entry, ledger.getField(Ledger.PRODUCT_ENTITY), cusPO);
        if (!check.equals(""))
         {
            int op = EclipseOptionPane.showConfirmDialog("Duplicate PO", order_entry, check, "Duplicate Customer PO", EclipseOptionPane.YES_NO_OPTION);
            // A result of 1 from the confirm dialog declines the duplicate; any other answer
            // accepts the P/O.
            if (op == EclipseOptionPane.NO_OPTION)
            {
                validCusPO = false;
            }
        }
        return validCusPO;
    }

    /**
     * Sets the flag to indicate that this window and its data is to be viewable
     * in a read-only state or for full editable viewing. In addition, enabling
     * or disabling the sales order header fields is performed.
     * @param view_only the view_only is true for read only viewing; false for editing.
     */
    public void setViewOnly(boolean view_only)
    {
        this.view_only = view_only;
        if (orderMode.equals("S"))
        {
            if (ledger != null && ledger.isJobMgmt())
            {
                // On job management orders, the job management superuser key keeps the P/O
                // editable even in view-only mode; otherwise editing also needs the edit key and a
                // session that is not view only.
                if (Authorization.checkKey("JOB.MGMT.SUPERUSER") || !view_only && Authorization.checkKey("SOE.JM.EDIT.CUST.PO"))
                {
                    po_number.setEditable(true);
                }
                else
                {
                    po_number.setEditable(false);
                }
            }
            else
            {
                EclipseThreadHelper.threadsafeEnable(po_number, !view_only);
            }
            EclipseThreadHelper.threadsafeEnable(release_number, !view_only);
            EclipseThreadHelper.threadsafeEnable(ordered_by, !view_only);
            EclipseThreadHelper.threadsafeEnable(phone_number, !view_only);
            enableManageShipments(!view_only);
        }
    }

    /**
     * Enables or disabled the ability to obtain the menu to manage shipments.
     * @param enable when true, the user is allowed to use the "Manage Shipments"
     * facilities, otherwise the menu option will be disabled.
     */
    public void enableManageShipments(boolean enable)
    {
        // manageButton exists only in "S" mode, so this must not be called in other modes.
        manageButton.setEnabled(enable);
    }

    /**
     * Returns the indicator of whether the contents of the order entry session
     * can be changed by the user.
     * @return false when the screen can be edited; or true when it is view only.
     */
    public boolean isViewOnly()
    {
        return view_only;
    }

    /**
     * Updates the ledger with new information from the order entry pane.
     * @param key the location to store the value.
     * @param value the value to place into the key.
     * @param init_comment the initial comment for the field change message.
     */
    protected void updateLedger(OrderFieldKey key, String value, String init_comment)
    {
        if (!mode_allowed)
        {
            return;
        }
        int sv_gen = ledger.getGen();
        // The old value is read before any shipment is changed, so the change comment always
        // reports the value of the shipment that was current on entry.
        String old_value = ledger.getField(key);
        // setGen moves the ledger's current shipment, so every branch must end by restoring sv_gen
        // before update; otherwise the update and the comment would apply to whichever shipment
        // the loop stopped on.
        if (copy_gens.isSelected())
        {
            EDynArray gids = ledger.getAllGensEField(Ledger.GEN_ID);
            for (int gen = 1; gen <= gids.dcount(1); gen++)
            {
                ledger.setGen(gen, false);
                if (orderMode.equals("S"))
                {
                    String status = ledger.getField(Ledger.ORDER_STATUS);
                    String invn = ledger.getField(Ledger.INVOICE_ID);
                    // The "&&" binds tighter than "||", so a shipment is skipped when it is
                    // invoiced and is not the one being edited, or whenever its status is "X", "Y"
                    // or "$", even if it is the current shipment.
                    if (!(invn.isEmpty()) && !(sv_gen == gen)
                       ||status.equals("X")
                       || status.equals("Y")
                       || status.equals("$"))
                    {
                        continue;
                    }
                    ledger.setField(key, value);
                }
            }
        }
        else
        {
            ledger.setField(key, value);
        }
        ledger.setGen(sv_gen, false);
        ledger.update(order_entry);
        String comment = init_comment + old_value + " to " + value;
        OrderTools.addComment(ledger, comment);

        //If the screen displays the ledger header info, then the info must be reloaded
        EclipseTabbedPane tab_panel = order_entry.getTabbedPane();
        if (tab_panel.getTitleAt(tab_panel.getSelectedIndex()).equals("Header"))
        {
            TabPanel panel = order_entry.getOEHeader().getPanel();
            SOEHeader header = null;
            if (panel instanceof SOEHeader)
            {
                header = (SOEHeader)panel;
                header.setFocusAfterUpdate(false);
            }
            order_entry.displayLedger(true, true, false);
            if (header != null)
            {
                header.setFocusAfterUpdate(true);
            }
        }
    }

    /**
     * Handles the minimize and maximize button events and the transfer of the
     * event to the parent class for proper handling.
     * @param evt the event describing the action from an event listener.
     */
    public void actionPerformed(ActionEvent evt)
    {
        if (!mode_allowed)
        {
            return;
        }
        super.actionPerformed(evt);
        // The tree follows the pane's visibility after the parent handles the event; on "Expand",
        // shipments are reloaded because they may have changed while the pane was collapsed.
        shipmentTree.setVisible(isVisible());
        String command = evt.getActionCommand();
        if (command.equals("Expand"))
        {
            shipmentTree.loadShipments(ledger);
        }
        invalidate();
        revalidate();
    }

    /**
     * Takes action on the event and review the source with various objects
     * within the pane.  Based on which object acts the information is updated
     * and takes place.
     * @param evt the event describing the action from an event listener.
     */
    public void inputValueChanged(InputChangeEvent evt)
    {
        Object source = evt.getSource();
        String new_id = evt.getNewID();
        String old_id = evt.getOldID();
        String old_disp = evt.getOldDisplayString();
        if (source == po_number)
        {
            boolean ok_to_go;
            // valid_fmt keeps the format result separately, because ok_to_go is later overwritten
            // by the duplicate check and both results decide whether the old value is restored and
            // focus is requested.
            boolean valid_fmt = ok_to_go = validateCusPOformat(new_id);
            boolean valid_old = true;
            if (ok_to_go)
            {
                ok_to_go = validateforDuplicateCusPO(new_id);
                // After a declined duplicate, the old P/O is checked against the format too; if
                // the old value would fail the format as well, focus stays in the field so a valid
                // value must be entered.
                if (!ok_to_go && cus_po_format_validation != null &&
                    !ledger.getField(Ledger.ORDER_STATUS, ledger.getGen()).equals("B"))
                {
                    valid_old = cus_po_format_validation.HasValidCustomerPOformatLayout(old_id);
                }
            }
            if (ok_to_go)
            {
                updateLedger(Ledger.TRANSACTION_ID, new_id, "Changed Customer PO # from ");
            }
            else
            {
                // The old value is put back only when the new one had a valid format or a routine
                // validator is set; a value with a bad format is left in place for the user to
                // correct.
                if (valid_fmt || cus_po_validation != null)
                {
                    po_number.setValue(old_id, old_disp);
                }
                if (!valid_fmt || !valid_old)
                {
                    po_number.requestFocus();
                }
            }
        }
        else if (source == release_number)
        {
            updateLedger(Ledger.RELEASE_NO, new_id, "Changed Release # from ");
        }
        else if (source == ordered_by)
        {
            // validateOrderedBy sets order_num_sharp and email_address and fills the phone field,
            // so it must run before the three ledger updates that read those values.
            validateOrderedBy(new_id);
            updateLedger(Ledger.ORDERED_BY,
                         order_num_sharp ? "#" + ordered_by.getID() : ordered_by.getID(),
                         "Changed Ordered By from ");
            updateLedger(Ledger.PHONE_NO, phone_number.getID(), "Changed Phone Number from ");
            updateLedger(Ledger.EMAIL_ADDRESS, email_address, "Changed Email Address from ");
            setContactMediaValidations();
        }
        else if (source == phone_number)
        {
            String actionFor = "Ship To";
            String id = ledger.getField(Ledger.SHIP_TO_ENTITY);
            if (validate_contact && !ordered_by.getID().isEmpty())
            {
                actionFor = "Contact";
                id = ordered_by.getID();
            }
            ContactInfoUpdate messageDialog = new ContactInfoUpdate(actionFor, id, "Phone Number", phone_number.getID(), evt.getOldID(), ledger.getID());
            String result = EclipseWindowController.showDialog(order_entry, messageDialog, true);
            // Only an explicit "Cancel" restores the previous phone number; a null result from the
            // dialog still writes the new number to the ledger.
            if (result != null && result.equals("Cancel"))
            {
                phone_number.setID(evt.getOldID());
                phone_number.setDisplayString(evt.getOldDisplayString());
                return;
            }
            updateLedger(Ledger.PHONE_NO, new_id, "Changed Phone Number from ");
        }
    }

    /**
     * Responds to the generation changed event.  The request from another object
     * is sent to the shipmentTree gui object then for refreshment and a follow
     * up request is made to load the generation data for with the appropriate
     * fields.
     * @param event the expanded generation event to process.
     */
    public void generationChanged(GenerationChangedEvent event)
    {
        if (!mode_allowed)
        {
            return;
        }
        shipmentTree.generationChanged(event);
        loadGenerationData(event.getNewGen(), false);
    }

    /**
     * Responds to the selection change event.  The request to change to the new
     * generation is performed asynchronously via a threadworker for processing.
     * The new selected node is then reviewed for the correct generation number.
     * Once the correct object is found it is reviewed against the current object
     * of old, to ensure that the two are not the same. When the objects differ,
     * the generation number is obtain from the shipments base node and then
     * asked to change the current generation.
     * @param event the expanded selection change event to process.
     */
    public void valueChanged(TreeSelectionEvent event)
    {
        if (!mode_allowed)
        {
            return;
        }
        TreePath node1 = event.getNewLeadSelectionPath();
        TreePath node2 = event.getOldLeadSelectionPath();
        DefaultMutableTreeNode new_node = null;
        DefaultMutableTreeNode old_node = null;

        if (node1 != null)
        {
            new_node = (DefaultMutableTreeNode)node1.getLastPathComponent();
        }
        if (node2 != null)
        {
            old_node = (DefaultMutableTreeNode)node2.getLastPathComponent();
        }
        // A first selection with no previous lead path, or a cleared selection, is ignored; only
        // moving from one node to another node changes the shipment.
        if (new_node != null && old_node != null)
        {
            if (new_node == old_node)
            {
                return;
            }
            final Object shipment_node = new_node.getUserObject();
            if (shipment_node instanceof OEShipmentNode)
            {
                final int gen = ((OEShipmentNode)shipment_node).getGen();
                // The shipment change runs on a worker thread with the content pane, so the event
                // thread is not blocked during the ledger switch.
                new EclipseThreadWorker<Void>()
                    {
                    protected Void run()
                    {
                        order_entry.setGen(gen, true);
                        return null;
                    }

                }.runWithContentPane(order_entry);
            }
        }
    }

    /** The last generation reviewed. */
    private int last_gen = -1;
    /** The tree of shipments for use with multi-shipment sales orders. */
    private OEShipmentTree shipmentTree;
    /** The pane displaying user defined fields. */
    private OESummaryUserDefinedPane udSummary;
    /** The customer po format validation used for the order.*/
    private CustomerPOLayoutMaintenance cus_po_format_validation;

    /** The check box to copy header changes to all open shipments. */
    private EclipseCheckBox copy_gens;
    /** The P/O number for the multi-shipment session. */
    private SummaryInputField po_number;
    /** The release number for the multi-shipment session. */
    private SummaryInputField release_number;
    /** The ordered by field for the multi-shipment session. */
    private SummaryInputField ordered_by;
    /** The phone number field for the multi-shipment session. */
    private SummaryInputField phone_number;

    /** Validator for the P/O number. */
    private Validation cus_po_validation = null;
    /** Validator for the ordered_by field. */
    private Validation order_by_validation = null;

    /** The button that displays the menu to manage shipments. */
    private EButton manageButton;

    /** The view only state of the session. */
    private boolean view_only;
    /** The set to indicate if the ordered by is numeric. */
    private boolean order_num_val = false;
    /** The set to indicate if the ordered by is a id value, otherwise is an alpha entry. */
    private boolean order_num_sharp = false;

    /** The mode that defines the panel. */
    private String orderMode = "";

    /** The selected email address for the contact. */
    private String email_address;
    /** The flag that indicates the mode is currently allowed for the summary pane. */
    private boolean mode_allowed = true;
    /** The flag is on when contacts are required for orders. */
    private boolean validate_contact = readValidateContact();

    /**
     * Reads the contact validation control record.
     * @return the record's flag, or false when the record is not set up.
     */
    private static boolean readValidateContact()
    {
        EDynArray rec = Tools.readControlRecord("OE.VAL.CUS.CONTACT");
        return rec != null && rec.toBoolean();
    }

    /**
    * An input field of the summary pane that does not allow user defined
    * required settings.
    */
    private class SummaryInputField extends InputField
    {
        /** Creates a summary input field.
        * @param help_id the id to connect to the HelpSet file.
        * @param validation the validation used with this input field.
        * @param columns the column width of the input field.
        * @param nulls_allowed true or false whether blanks are acceptable.
        */
        public SummaryInputField(String help_id, Validation validation, int columns, boolean nulls_allowed)
        {
            super(help_id, validation, columns, nulls_allowed, "", "");
        }

        /**
        * Indicates that user defined required settings are not allowed on this input field.
        * @return false this field is not required.
        */
        public boolean isUserDefinedRequiredAllowed()
        {
            return false;
        }
    }

    /** A String reference for the name of this class, for logger usage. */
    private static final String CLASS_NAME = OESummaryPane.class.getName();

    /**
     * The logger is used to log messages for this class. It is initialized
     * using the class name as the parameter.
     */
    private static final Logger LOGGER = Logger.getLogger(OESummaryPane.class);
} // end class OESummaryPane
