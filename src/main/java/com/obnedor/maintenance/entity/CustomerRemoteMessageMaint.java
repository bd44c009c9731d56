/*
 * Lets a user pick one order type for a customer and edit four lists of user IDs who get remote
 * messages for that type, kept in a delimited record owned by the caller. The constructor lifts
 * attribute 1 of that record into messageInfo. When the frame opens, getOrderType reads the
 * REMOTE.ORDER.TYPES control record and builds parallel description and ID lists plus a per-entry
 * type ID list, then offers the non-retired descriptions in a pick dialog. display maps the chosen
 * description to an entry position held in typeIdPosition and fills the fields from it. OK runs
 * save only after some input changed, writing the fields into that entry and then back into the
 * caller's record.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.help.HelpContentPane;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CustomerRemoteMessageMaint extends ContentPane implements java.awt.event.ActionListener, InputChangeListener {

    private InputField messed_login,
            messed_new_order,
            messed_order_change,
            order_queue_user;
    private String cus_name;
    private boolean view_only;
    /**
     * The caller's record; save replaces its attribute 1 in place, so the caller sees the edit
     * through its own reference.
     */
    private EDynArray oldMessageInfo;
    /**
     * One entry per customer order type: fields 1 to 4 hold user ID lists (login, order change,
     * new order, queue users) and field 6 holds the order type ID.
     */
    private EDynArray messageInfo;
    /**
     * order_list and typeIdList share positions with the control record entries, so one position
     * gives both the description and the ID of a type.
     */
    private EDynArray order_list;
    private EDynArray typeIdList;
    /**
     * Parallel to messageInfo: position n holds the order type ID of entry n.
     */
    private EDynArray orderTypeIds;
    private EDynArray order_types;

    public CustomerRemoteMessageMaint(String name, EDynArray mess_info, boolean view_only) {
        super();
        cus_name = name;
        this.view_only = view_only;
        oldMessageInfo = mess_info;
        // Raising attribute 1 one level turns each of its values into its own entry, so later code
        // can address it as messageInfo(position, field).
        messageInfo = new EDynArray(Tools.raise(mess_info.get(1), 1));
    }

    public void initContent() {
        this.setTitle("Remote Message Maintenance");
        messed_login = new InputField("", new Validation("S:VERF.USER.ID", "MCU"), 20, true, "Users", "");
        messed_new_order = new InputField("", new Validation("S:VERF.USER.ID", "MCU"), 20, true, "Users", "");
        messed_order_change = new InputField("", new Validation("S:VERF.USER.ID", "MCU"), 20, true, "Users", "");
        order_queue_user = new InputField("", new Validation("S:VERF.USER.ID", "MCU"), 20, true, "Users", "");
        messed_login.setPreferredWidth(20);
        messed_login.addInputChangeListener(this);
        messed_new_order.addInputChangeListener(this);
        messed_order_change.addInputChangeListener(this);
        order_queue_user.addInputChangeListener(this);
        JPanel center = new JPanel(new java.awt.GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        center.add(new JLabel("Users Messaged Upon Log In"), gc);
        center.add(new JLabel("Users Messaged With New Order Number"), gc);
        center.add(new JLabel("Users Messaged With Order Changes"), gc);
        center.add(new JLabel("Remote Order Queue Users"), gc);
        gc.gridx = 1;
        gc.weightx = 1.0;
        center.add(messed_login, gc);
        center.add(messed_new_order, gc);
        center.add(messed_order_change, gc);
        center.add(order_queue_user, gc);
        center.setBorder(BorderFactory.createTitledBorder(""));
        this.setLayout(new BorderLayout());
        // Display-only; frameOpened fills it with the chosen type, so initContent must run first.
        order_type_field = new InputField("", null, -1, true);
        order_type_field.setEnabled(false);
        InputPanel cus_pane = new InputPanel();
        JTextField jt = new JTextField(cus_name);
        jt.setEnabled(false);
        cus_pane.add("Customer", jt);
        cus_pane.add("Order Type", order_type_field);
        this.add(cus_pane, BorderLayout.NORTH);
        this.add(center, BorderLayout.CENTER);
        this.add(okPane(), BorderLayout.SOUTH);
    }

    public void frameOpened(EclipseFrameEvent e) {
        EDynArray order = getOrderType();
        // The same non-retired description list is passed for both arguments, so the selected ID
        // is a description, which display then looks up in order_list.
        MenuTableDialog types_dialog = new MenuTableDialog(this, "Order Types", null, order, order);
        types_dialog.setTableSize(200, 100);
        types_dialog.showDialog();
        int row = types_dialog.getSelectedRow();
        typeDescription = types_dialog.getSelectedID();
        // Cancelling the pick closes the window, and nothing is displayed or saved.
        if (row < 0) {
            closeWindow();
            return;
        }
        order_type_field.setValue(types_dialog.getSelectedDisplayData().toString(1, 1, 1));
        display(typeDescription);
        if (view_only) {
            setTitle(getTitle() + " ***** View Only*****");
        }
        setViewOnlyMode(view_only);
    }

    private JPanel okPane() {
        ok = new EButton("", "OK");
        ok.setMnemonic('O');
        cancel = new EButton("", "Cancel");
        cancel.setMnemonic('C');
        ok.addActionListener(this);
        cancel.addActionListener(this);
        help = new EButton("", "Help");
        help.addActionListener(this);
        help.setMnemonic('H');
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 10));
        p.add(ok);
        p.add(cancel);
        p.add(help);
        return p;
    }

    private EDynArray getOrderType() {
        order_types = Tools.readControlRecord("", "REMOTE.ORDER.TYPES", true);
        if (order_types == null) {
            EclipseOptionPane.showErrorMessage("MaintEnt CustRemoteMsgMaint 1", this, "No valid order types defined");
            order_types = new EDynArray("");
        }
        int count = Tools.dcount(order_types, '\u00fe');
        EDynArray sel_type = new EDynArray("");
        order_list = new EDynArray("");
        typeIdList = new EDynArray("");
        for (int i = 0; i < count; i++) {
            order_list.set(i + 1, order_types.get(i + 1, 2));
            typeIdList.set(i + 1, order_types.get(i + 1, 1));
            // RETIRED types are left out of the pick list only; they still go into order_list and
            // typeIdList so positions stay aligned with order_types.
            if (!order_types.equals(i + 1, 1, "RETIRED")) {
                sel_type.insert(-1, order_types.get(i + 1, 2));
            }
        }
        // Lowering moves each list's entries into values of attribute 1, which is why display
        // reads them as (1, position).
        sel_type = sel_type.lower(1);
        order_list = order_list.lower(1);
        typeIdList = typeIdList.lower(1);

        // order type ID for each customer entry; entries without a stored ID
        // fall back to the order type at the same position
        int customerTypesCount = Tools.dcount(messageInfo, '\u00fe');
        orderTypeIds = new EDynArray("");
        for (int i = 0; i < customerTypesCount; i++) {
            int amPosition = i + 1;
            String thisTypeID = messageInfo.toString(amPosition, 6);
            // For example, if entry 2 has a blank field 6, orderTypeIds(2) takes typeIdList value
            // 2, the type at the same position in the control record.
            if (!thisTypeID.equals("")) {
                orderTypeIds.set(amPosition, thisTypeID);
            } else {
                orderTypeIds.set(amPosition, typeIdList.toString(1, amPosition));
                // Logged with a fresh exception for a stack trace; processing continues with the
                // fallback ID.
                LOGGER.error("Blank Order Type ID found on configuration", new IllegalStateException());
            }
        }
        return sel_type;
    }

    public String getReturnValue() {
        // "save" tells the opener an input changed, whether or not OK was pressed.
        if (changed) {
            return "save";
        }
        return "";
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (e.getSource().equals(ok)) {
            if (changed) {
                save();
            }
            closeWindow();
        } else if (e.getSource().equals(cancel)) {
            closeWindow();
        } else if (e.getSource().equals(help)) {
            loadHelp();
        }

    }

    protected void loadHelp() {
        HelpContentPane h = HelpContentPane.createHelpPane("Customer_Remote_Message_Maintenance.hs");
        EclipseWindowController.createWindow(this, h);
    }

    public void save() {
        // Both guards stop a save when no type was chosen or display never resolved an entry;
        // typeIdPosition starts at 0.
        if (typeDescription.equals("")) {
            return;
        }

        if (typeIdPosition < 1) {
            return;
        }
        // Field numbers match what display reads, so login goes to 1, order changes to 2, new
        // orders to 3 and queue users to 4.
        messageInfo.set(typeIdPosition, 1, Tools.lower(messed_login.getID(), 1));
        messageInfo.set(typeIdPosition, 2, Tools.lower(messed_order_change.getID(), 1));
        messageInfo.set(typeIdPosition, 3, Tools.lower(messed_new_order.getID(), 1));
        messageInfo.set(typeIdPosition, 4, Tools.lower(order_queue_user.getID(), 1));

        // store the entry's order type ID alongside the user lists
        messageInfo.set(typeIdPosition, 6, orderTypeIds.get(typeIdPosition));
        oldMessageInfo.set(1, messageInfo.lower(1));
    }

    public void inputValueChanged(InputChangeEvent e) {
        changed = true;
    }

    public void display(String type) {
        // Re-enabled first, since a type in ex_groups2 disables these two fields and they would
        // otherwise stay disabled.
        messed_login.setEnabled(true);
        messed_order_change.setEnabled(true);
        int typePosition = Tools.locate(type, order_list, 1, 0);
        // An unknown description leaves the fields empty and typeIdPosition unchanged.
        if (typePosition < 1) {
            return;
        }
        String typeId = typeIdList.toString(1, typePosition);
        typeIdPosition = Tools.locate(typeId, orderTypeIds, 0);
        if (typeIdPosition < 1) {
            // A type with no customer entry yet is appended; with 3 entries, typeIdPosition
            // becomes 4 and save writes a new entry 4.
            orderTypeIds.insert(-1, typeId);
            typeIdPosition = Tools.dcount(orderTypeIds, '\u00fe');
        }

        // Fields 2 and 3 are read crosswise to the screen order: new order from 3, order changes
        // from 2.
        messed_login.setValue(messageInfo.raise(typeIdPosition, 1, 1));
        messed_new_order.setValue(messageInfo.raise(typeIdPosition, 3, 1));
        messed_order_change.setValue(messageInfo.raise(typeIdPosition, 2, 1));
        order_queue_user.setValue(messageInfo.raise(typeIdPosition, 4, 1));
        // Looks up the control record at the chosen type's own position in the control record.
        int e_pos = Tools.locate(order_types.get(typePosition, 1), ex_groups2, 0);
        if (e_pos > 1) {
            messed_login.setDisplayString("**Not Available**");
            messed_login.setID("");
            messed_login.setEnabled(false);
            messed_order_change.setDisplayString("**Not Available**");
            messed_order_change.setID("");
            messed_order_change.setEnabled(false);
        }
    }

    public void setViewOnlyMode(boolean v) {
        messed_login.setEditable(!v);
        messed_new_order.setEditable(!v);
        messed_order_change.setEditable(!v);
        order_queue_user.setEditable(!v);
    }
    /**
     * Type IDs for which the login and order change lists are not offered.
     */
    private final String ex_groups2 = "\u00feSFA\u00fePALM\u00feMBX\u00feRDC";
    private boolean changed = false;
    private EButton ok,
            cancel,
            help;
    private String typeDescription;
    private InputField order_type_field;
    private int typeIdPosition;
    private final Logger LOGGER = Logger.getLogger(CustomerRemoteMessageMaint.class);
}
