/*
 * Swing screen that edits one entity's customer point settings, which are kept per program in the
 * entity's PNT_DATA field. At open, the program field has focus and the other inputs are in
 * ID-only mode. Choosing a program in inputValueChanged picks a slot number, point_id, inside
 * all_pnt_data. runDisplay and displayData then unpack that slot, or the WORK.MISC template it
 * points to with a "~~" prefix, into the target fields and an eight-column table. Edits set the
 * shared should_save flag, and fileIt packs the table (or just the template reference) back into
 * the same slot and stores the whole field on the entity.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseNumberEditor;
import com.obnedor.table.EclipseNumberRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Acts as its own listener for header inputs and table cells and as the table's
 * EditabilityVerifier, so all three callbacks share the is_template, point_id and should_save
 * state below.
 */
public class CustomerPointMaintenance
    extends ContentPane
    implements InputChangeListener, TableInputChangeListener, EditabilityVerifier
{
    private EclipseTable table;
    private InputField customer;
    /**
     * program picks the slot; template, target and qualify hold the header values filed with that
     * slot.
     */
    private InputField program;
    private InputField template;
    private InputField target;
    private NumberInput qualify;

    /**
     * Source and destination of PNT_DATA; fileIt writes the whole field back here.
     */
    private Entity entity;

    public CustomerPointMaintenance(Entity e, boolean view_only)
    {
        super("Customer Points Maintenance - " + e.getField(Entity.NAME).toString());
        this.view_only = view_only;
        this.entity = e;
        // all_pnt_data is read here and read again by nextProgram each time the user moves to
        // another program.
        all_pnt_data = entity.getField(Entity.PNT_DATA) ;
    }

    public void initContent()
    {
        setLayout(new BorderLayout());

        add(createInputFields(), BorderLayout.NORTH);
        add(createTable(), BorderLayout.CENTER);

        status_bar = new EclipseStatusBar();
        JLabel cus_label = new JLabel("Customer :  " + entity.getID());
        // Only displayData fills this label, and only while the shown slot is a template
        // reference.
        template_label = new JLabel();
        template_label.setForeground(Color.red);

        status_bar.add("", cus_label, 0.4);                //panel width
        status_bar.add("", template_label, 0.3);
        status_bar.add("", getViewOnlyLabel(), 0.2);
        status_bar.add("", table.getLineInfoComponent(), 0.1);
        add(status_bar, BorderLayout.SOUTH);
    }

    private JPanel createTable()
    {
        // A single MiscValidation serves every cell of column 0, and its validation type is the
        // one set by the most recent entry; the table listener reads it right after a change.
        val = new MiscValidation("", "");//validation for table generic cell editor

        JPanel p = new JPanel();
        EclipseTableColumn[] cols = new EclipseTableColumn[8];
        cols[0] = TableColumnFactory.createInputTableColumn("*ALL, DESC, /Price Line, !Group", val, -1, true, false, true, 35);

        //Type
        EDynArray type_ids = new EDynArray("*\u00fd%");
        EDynArray type_tbl = new EDynArray("* - Multiplier\u00fd% - Percentage");
        DataValidation dv = new DataValidation(type_ids, type_ids, type_tbl);

        cols[1] = TableColumnFactory.createInputTableColumn("Type", dv, -1, false, false, 6);
        // Stock and direct sale use the Misc editor and renderer, which change precision per row
        // according to the Type column.
        cols[2] = new EclipseTableColumn("Stock Sale",      new MiscNumberEditor(), new MiscNumberRenderer(), new NumberCellComparator(), true, 12);
        cols[3] = new EclipseTableColumn("Direct Sale",     new MiscNumberEditor(), new MiscNumberRenderer(), new NumberCellComparator(), true, 12);
        cols[4] = TableColumnFactory.createCheckBoxColumn("Override", true, 10);
        cols[5] = TableColumnFactory.createCheckBoxColumn("Qualify", true, 10);
        cols[6] = TableColumnFactory.createDateColumn("Effective Date", true, 15);
        cols[7] = TableColumnFactory.createDateColumn("Expire Date", true, 15);


        // Deleting a row changes only the table, so the override marks the screen dirty for the
        // Save and close prompts.
        table = new EclipseTable(cols) {
            public void deleteRow(int row) {
                super.deleteRow(row);
                should_save = true;
            }
        };
        table.setEditabilityVerifier(this);
        table.setEnterToTabMap();
        p.setLayout(new BorderLayout());
        table.addTableInputChangeListener(this);
        p.add(table.getScrollContainer(), BorderLayout.CENTER);

        // The table follows view-only mode and is also held in ID-only mode until a program is
        // displayed.
        addViewOnlyComponent(table);
        addIDOnlyComponent(table);

        return p;
    }

    private JPanel createInputFields()
    {
        customer = new InputField("Customer", null, -1, true);

        // Read-only; frameOpened fills it with the entity name.
        customer.setEditable(false);

        // template
        this.template = new InputField("Template",
                new Validation("WORK.MISC,,,PNTS~", "MCU"), 20, true);
        this.template.addInputChangeListener(this);
        this.target = new NumberInput("Target", 2, 2, true);
        this.target.addInputChangeListener(this);
        this.template.setPreferredWidth(10);
        this.qualify = new NumberInput("Qualify", 2, 2, true);
        this.qualify.addInputChangeListener(this);

        program = new InputField("Program", getProgramValidation(), -1, true);
        // When the program field permanently loses focus while empty, a change event with a blank
        // new ID is sent, so the default slot 2 is loaded; temporary focus loss is ignored.
        program.getEditor().addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary() && program.getID().equals("")) {
                    InputChangeEvent ev = new InputChangeEvent(program, " ", " ", "", "");
                    inputValueChanged(ev);
                }
            }
        });
        program.addInputChangeListener(this);
        program.setVerifyOnDuplicates(true);

        // target and qualify follow both view-only and ID-only mode, template only ID-only mode.
        addViewOnlyComponent(target);
        addViewOnlyComponent(qualify);
        addIDOnlyComponent(template);
        addIDOnlyComponent(target);
        addIDOnlyComponent(qualify);

        // Three grid rows: Customer spanning three columns, then Program and Template, then the
        // two targets.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridwidth = 1;
        gc.gridy = 0;
        p.add(new JLabel("Customer"), gc);
        gc.gridx++;
        gc.weightx = 1;
        gc.gridwidth = 3;
        p.add(customer, gc);

        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 0;
        gc.gridwidth = 1;
        p.add(new JLabel("Program"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(program, gc);
        gc.gridx++;
        gc.weightx = 0;
        p.add(new JLabel("Template"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(template, gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Minimum Target"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(target, gc);

        gc.gridx++;
        gc.weightx = 0;
        p.add(new JLabel("Qualifying Target"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(qualify, gc);

        return p;
    }

    /**
     * Builds the program choices from the first attribute of control record VALID.POINTS.PROGS; a
     * missing record gives an empty list, which inputValueChanged treats as "always use slot 2".
     */
    private DataValidation getProgramValidation()
    {

        EDynArray e = Tools.readControlRecord("VALID.POINTS.PROGS");

        if (e == null)
        {
            e = new EDynArray();
        }

        e.setValue(e.get(1));

        int ct = e.dcount(1);

        // Each entry becomes its first subvalue, plus the second in parentheses when present; for
        // example, subvalues X and Y give "X (Y)". That text is also the key looked up in
        // all_pnt_data.
        for (int i = 1; i <= ct; i++) {
            if (!e.toString(1, i, 2).equals("")) {
                e.set(1, i, e.toString(1, i, 1) + " (" + e.toString(1, i, 2) + ")");
            } else {
                e.set(1, i, e.get(1, i, 1));
            }
            // Programs that already have an entry in all_pnt_data get a leading *, which
            // inputValueChanged strips before use.
            int pos = Tools.locate(e.toString(1, i), all_pnt_data, 1, 1, 0);
            if (pos > 0) {
                e.set(1, i, "*" + e.toString(1, i));
            }
        }

        e.setValue(Tools.trim(e, '\u00fd', 2));
        e.setValue(Tools.trim(e, '\u00fc', 2));

        // The same array serves as IDs and as display text, so the chosen ID is the full label,
        // including any * mark.
        DataValidation dv = new DataValidation(e, e);
        return dv;
    }

    public Component[] getExternalMenus()
    {
        // actionPerformed compares the command text against these item names, so a renamed item
        // also needs its matching equals test changed.
        EMenu[] menu = new EMenu[2];
        menu[0] = new EMenu("File", 'F', this, this);
        menu[0].addItem("Next Program", KeyEvent.VK_N, 46, this);
        menu[0].addItem("Save Template", KeyEvent.VK_T, 0, this, true, true);
        menu[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
        menu[0].addSeparator();
        menu[0].addExitItem(this);
        menu[1] = new EMenu("Edit", 'E', this, this);
        menu[1].addItem("Copy Line", KeyEvent.VK_C, 0, this,true, true);
        menu[1].addItem("Edit Points", KeyEvent.VK_P, 0, this, false, true);
        menu[1].addItem("Find Product", KeyEvent.VK_F, 0, this,  false, true);
        return menu;
    }

    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Program selects and loads a slot, template turns the slot into a template reference, and
     * target or qualify edits are flagged as overrides while a template is shown.
     */
    public void inputValueChanged(InputChangeEvent e)
    {
        if (e.getSource().equals(program))
        {
            DataValidation dv = (DataValidation)program.getValidation();
            String new_id = e.getNewID();
            EDynArray pnt_data;
            // With no program list configured, every customer uses slot 2.
            if (!dv.getIDList().toString().equals(""))
            {

                if (new_id.startsWith("*"))
                {
                    program.setValue(new_id.substring(1, new_id.length()));
                    new_id = new_id.substring(1, new_id.length());
                }
                if (!new_id.equals(""))
                {
                    // Program names are the subvalues of value 1, and the data for entry k sits in
                    // value k + 2, so a program found at position 3 uses slot 5.
                    point_id = Tools.locate(new_id, all_pnt_data, 1, 1, 0);

                    if (point_id > 0)
                    {
                        point_id += 2;
                    }
                    else
                    {
                        // An unknown program is appended: with 2 names listed, pp_ct is 2 and
                        // point_id is 5, the name becomes entry 3, and an empty slot is inserted
                        // at value 5.
                        int pp_ct = all_pnt_data.get(1, 1).dcount(1, 1);
                        point_id = pp_ct + 3;
                        all_pnt_data.insert(1, 1, point_id - 2, new_id);
                        all_pnt_data.insert(1, point_id, "");
                    }

                }
                else
                {
                    point_id = 2;
                }

                // raise reverses the lower applied by fileIt and restores the slot's own value
                // structure for displayData.
                pnt_data = all_pnt_data.get(1, point_id).raise(1);
            }
            else
            {
                point_id = 2;
                pnt_data = all_pnt_data.get(1, point_id).raise(1);
            }

            runDisplay(pnt_data);
            // The program stays locked until nextProgram, so point_id keeps pointing at the
            // displayed slot while it is edited.
            program.setEnabled(false);
        }
        else if (e.getSource().equals(template))
        {
            if (e.getNewID().equals(""))
            {
                is_template = false;
                template_label.setText("");
            }
            else
            {
                // Choosing a template replaces the slot with "~~" plus its ID; displayData sees
                // the prefix and loads the WORK.MISC record instead of stored rows.
                all_pnt_data.set(1, point_id, "~~" + e.getNewID());
                EDynArray pnt_data = all_pnt_data.raise(1, point_id, 1);
                runDisplay(pnt_data);
            }
        }
        else if (e.getSource().equals(target))
        {
            // While a template is shown, an edited target is marked overridden, so fileIt stores
            // it next to the template reference.
            if (is_template)
            {
                target.setOverriden(true);
            }
        }
        else if (e.getSource().equals(qualify))
        {
            if (is_template)
            {
                qualify.setOverriden(true);
            }
        }

        // Program changes, including the blank one sent by the focus listener, only load data and
        // do not make the screen dirty.
        if(!e.getSource().equals(program))
        {
            should_save = true;
        }
    }

    public void inputValueChanged(TableInputChangeEvent e)
    {
        int col = e.getColumn();
        int row = e.getRow();

        // Changing Type clears both sale amounts, because their precision and range depend on the
        // type.
        if (col == 1)
        {
            table.setValueAtAbsolute("", row, 2, false);
            table.setValueAtAbsolute("", row, 3, false);
        }
        else if (col == 0 && table.getIDValueAt(row, 1).equals(""))
        {
            // A new line defaults to the * type, which also unlocks columns 2 to 7 in
            // verifyEditability.
            table.setValueAtAbsolute("*", row, 1, false);
        }

        // MiscValidation strips the / or ! prefix before lookup, so the new ID arrives without it.
        // The prefix is restored and the description rebuilt; for example, "/ABC" is kept as
        // "/ABC" with getDesc text.
        if (col == 0 && (val.getValidationType() == PRICE_LINE ||
            val.getValidationType() == GROUP))
        {
            String id = '/'+e.getNewID();

            if (val.getValidationType() == GROUP)
                id = '!'+ e.getNewID();

            String desc = getDesc(id);
            table.setIDValueAt(id, row, col, false);
            table.setDisplayValueAt(desc , row, col, false);
        }
        should_save = true;
    }

    /**
     * Reloads PNT_DATA from the entity, so anything already filed by fileIt is kept, and resets
     * header and table for a new choice; point_id stays until the next selection.
     */
    protected void nextProgram()
    {
        all_pnt_data = entity.getField(Entity.PNT_DATA);
        is_template = false;
        table.clearTable();
        template.setValue("");
        template_label.setText("");
        target.setValue("");
        target.setOverriden(false);
        qualify.setValue("");
        qualify.setOverriden(false);
        program.setValue("");
        program.setEnabled(true);
        program.requestFocus();
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("Next Program") && windowCloseAllowed())
        {
            nextProgram();
        }

        if (cmd.equals("Edit Points"))
        {
            // Opens a modal points table for the currently chosen program ID.
            PointsMaintenanceTable pmt = new PointsMaintenanceTable(entity, view_only,program.getID());
            EclipseWindowController.showDialog(this, pmt, true);
        }

        //copy line
        if (cmd.equals("Copy Line"))
        {
            int i = table.getSelectedRow();
            if (i < 0)
            {
                EclipseOptionPane.showErrorMessage("MaintEnt CustPointMaint 1", this, "A row must be selected first");
                return;
            }
            String s = "";
            for (int j = 0; j <= 7; j++)
            {
                s = s + table.getValueAtAbsolute(i, j).toString();
                if (j < 7)
                {
                    s = s + "\u00fd";
                }
            }
            table.insertRow(i + 1, new EDynArray(s));
            should_save = true;
        }


        if (cmd.equals("Find Product"))
        {
            boolean found =false;

            InputField in = new InputField("", new ProductValidation("MCU"), 50, true);
            in.setPreferredWidth(30);

            EDynArray res = EclipseOptionPane.showInputDialog("MaintEnt CustPointMaint 2",this, "Product description", in, "Find Item");

            // A null result means the dialog was cancelled.
            if (res == null)
            {
                return;
            }

            String u = res.get(1).toString();

            // Selects the first row whose column-0 ID equals the chosen product and stops there.
            for(int i=0;i<table.getRowCount();i++)
            {
                    if (u.equals(table.getIDValueAt(i, 0)))
                    {
                       table.selectCellAt(i,0);
                       found = true;
                       break;
                    }
            }

            if(!found && res != null && !res.toString().equals(""))
            {
                EclipseOptionPane.showMessageDialog("MaintEnt CustPointMaint 3", this, "Product is not in the table", "Product Not Found", EclipseOptionPane.INFORMATION_MESSAGE);
            }
        }
        if(cmd.equals("Save Template"))
        {
            saveTemplate();
        }
        // Save files the slot, clears the dirty flag, and returns to program selection without any
        // prompt.
        if(cmd.equals("Save"))
        {
            fileIt();
            should_save = false;
            nextProgram();
        }
    }

    public Entity getEntity()
    {
        return entity;
    }

    public void frameOpened(EclipseFrameEvent evt)
    {
        // Without the CUST.POINTS key the window is closed; access level 1 forces read-only mode
        // in addition to the constructor's setting.
        if (!Authorization.checkKey("CUST.POINTS"))
        {
            EclipseOptionPane.showAuthorizationError(this);
            closeWindow(false);
        }

        int level = Authorization.getLevel("CUST.POINTS");

        if (level == 1)
        {
            view_only = true;
        }

        setViewOnly(view_only);
        // ID-only mode stays on until runDisplay clears it after a program is loaded.
        setIDOnly(true);

        customer.setValue(entity.getField(Entity.NAME).toString());
        program.requestFocus();

    }

    /**
     * The finally block leaves ID-only mode even when displayData throws, so the screen is still
     * usable after a logged failure.
     */
    private void runDisplay(EDynArray pnt_data)
    {
                  try {
                      displayData(pnt_data);
                  } catch (Exception ex) {
                      LOGGER.error("Failed to display data.", ex);
                  } finally {
                      setIDOnly(false);
                  }

    }


    private void displayData(EDynArray data)
    {
        // Rebuilt from the string form, so replacing it with a template record below leaves the
        // caller's array untouched.
        EDynArray pnt_data = new EDynArray(data.toString());

        String min_ovrd = "";
        String qual_ovrd = "";
        String template_id = "";

        is_template = false;

        // A first value starting with ~~ is a template reference. Values 10 and 13 may hold
        // overridden targets, and the rows come from WORK.MISC record PNTS~ plus the ID, or are
        // empty if that record is missing.
        if (pnt_data.toString(1, 1).startsWith("~~"))
        {
            if(pnt_data.toBoolean(1, 10))
            {
                min_ovrd = pnt_data.toString(1, 10);
            }
            if(pnt_data.toBoolean(1, 13))
            {
                qual_ovrd = pnt_data.toString(1, 13);
            }
            template_id = pnt_data.toString(1, 1).substring(2, pnt_data.toString(1, 1).length());
            is_template = true;
            EDynArray e = Tools.readRecord("WORK.MISC", "PNTS~" + template_id);
            if (e == null)
            {
                e = new EDynArray();
            }
            pnt_data.setValue(e);
        }

        // Slot layout: 1 IDs, 2 stock sale, 3 expire date, 4 effective date, 5 direct sale, 6
        // override, 11 type flag, 12 qualify, with 10 and 13 the minimum and qualifying targets;
        // getSaveData writes the same positions.
        EDynArray pns = pnt_data.raise(1, 1, 1);
        EDynArray pnts = pnt_data.raise(1, 2, 1);

        EDynArray exps = pnt_data.raise(1, 3, 1);
        EDynArray efft_dts = pnt_data.raise(1, 4, 1);
        EDynArray dirs = pnt_data.raise(1, 5, 1);
        EDynArray ovrds = pnt_data.raise(1, 6, 1);
        EDynArray types = pnt_data.raise(1, 11, 1);
        EDynArray quals = pnt_data.raise(1, 12, 1);

        // An override wins over the template's own target and flags the field, which is how fileIt
        // later knows to keep it.
        if(!min_ovrd.equals(""))
        {
            target.setValue(min_ovrd);
            target.setOverriden(true);
        }
        else
        {
            target.setValue(pnt_data.toString(1, 10));
        }

        if(!qual_ovrd.toString().equals(""))
        {
            qualify.setValue(qual_ovrd);
            qualify.setOverriden(true);
        }
        else
        {
            qualify.setValue(pnt_data.toString(1, 13));
        }

        if(is_template)
        {
            template_label.setText("Template");
            template.setValue(template_id);
        }
        else
        {
            template_label.setText("");
        }

        //Breaks down multi-valued into independent values, calls from table and fills other columns.
        int ct = pns.dcount(1);
        EDynArray table_data = new EDynArray();

        // Each row keeps its index i, so a blank ID leaves that row number unset. Column 1 carries
        // the ID and description as two subvalues.
        for (int i = 1; i <= ct; i++)
        {
            if (!pns.toString(1, i).equals(""))
            {
                String pn_id = pns.toString(1, i);
                String desc = getDesc(pn_id);

                table_data.set(i, 1, 1, pn_id);
                table_data.set(i, 1, 2, desc);
                if(types.toBoolean(1,i))
                {
                    table_data.set(i, 2, "%");
                }
                else
                    table_data.set(i, 2, "*");
                table_data.set(i, 3, pnts.toString(1, i));
                table_data.set(i, 4, dirs.toString(1, i));
                table_data.set(i, 5, ovrds.toString(1, i));
                table_data.set(i, 6, quals.toString(1, i));
                table_data.set(i, 7, efft_dts.toString(1, i));
                table_data.set(i, 8, exps.toString(1, i));

            }
        }
        table.setData(table_data);
    }

    /**
     * Builds column-0 text from the ID's prefix: / reads PRICE.LINE, ! reads PRICE-GRP, and
     * anything else reads PRODUCT. Prefixed kinds show the ID before the record text, products
     * show only the text, and a missing record gives empty text, e.g. "/ABC -  ".
     */
    private String getDesc(String id)
    {
        if (id.equals(""))
        {
            return "";
        }
        if (id.equals("*ALL"))
        {
            return "*ALL";
        }
        if (id.startsWith("/"))
        {
            String real_id = id.substring(1, id.length());

            EDynArray e = Tools.readRecord("PRICE.LINE", real_id, 1);
            if (e == null)
            {
                e = new EDynArray();
            }
            return id + " -  " + e.toString();
        }
        if (id.startsWith("!"))
        {
            String real_id = id.substring(1, id.length());

            EDynArray e = Tools.readRecord("PRICE-GRP", real_id, 1);
            if (e == null)
            {
                e = new EDynArray();
            }
            return id + " - " + e.toString();
        }

        EDynArray e = Tools.readRecord("PRODUCT", id, 1);
        if (e == null)
        {
            e = new EDynArray();
        }
        return e.toString();
    }

    /**
     * Answers "save" whenever changes are flagged; return_val is never changed in this class, so
     * otherwise the result is empty.
     */
    public String getReturnValue()
    {
        if (should_save)
        {
            return "save";
        }
        return return_val;
    }

    /**
     * Yes files the data but leaves should_save set, so getReturnValue still answers "save"; No
     * drops the flag; Cancel blocks the close; any other answer allows it.
     */
    public boolean windowCloseAllowed()
    {
        if(should_save)
        {
            int i = EclipseOptionPane.showSaveDialog(this);
            if (i == EclipseOptionPane.YES_OPTION)
            {
                fileIt();
                return true;
            }
            else if (i == EclipseOptionPane.NO_OPTION)
            {
                should_save = false;
                return true;
            }
            else if (i == EclipseOptionPane.CANCEL_OPTION)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Template slots are read-only. Otherwise column 0 is always editable, other columns need an
     * ID in column 0, and columns 2 to 7 also need a type; a row with an ID but no type allows
     * only columns 0 and 1.
     */
    public boolean verifyEditability(int row, int col)
    {
        if(is_template)
        {
            return false;
        }
        if (col!=0 && table.getIDValueAt(row,0).equals(""))
        {
            return false;
        }
        if (col!=1 && col!=0 && table.getIDValueAt(row, 1).equals(""))
        {
            return false;
        }
        return true;
    }

    /**
     * Reverses displayData's layout. Rows without an ID are skipped and index counts only kept
     * rows, so IDs A, blank, B become entries 1 and 2; type % becomes "1" and anything else empty.
     */
    private EDynArray getSaveData()
    {
        int index = 1;
        EDynArray pnt_data = new EDynArray();
        for (int i = 0; i < table.getRowCount(); i++)
        {
            if (!table.getIDValueAt(i, 0).equals(""))
            {
                pnt_data.set(1, 1, index, table.getIDValueAt(i, 0));
                pnt_data.set(1, 2, index, table.getIDValueAt(i, 2));
                pnt_data.set(1, 3, index, table.getIDValueAt(i, 7));
                pnt_data.set(1, 4, index, table.getIDValueAt(i, 6));
                pnt_data.set(1, 5, index, table.getIDValueAt(i, 3));
                pnt_data.set(1, 6, index, table.getIDValueAt(i, 4));
                String type = table.getIDValueAt(i, 1);
                if(type.equals("%"))
                {
                    type = "1";
                }
                else
                {
                    type = "";
                }
                pnt_data.set(1, 11, index, type);
                pnt_data.set(1, 12, index, table.getIDValueAt(i, 5));
                index++;
            }
        }
        pnt_data.set(1, 10, target.getID());
        pnt_data.set(1, 13, qualify.getID());
        return pnt_data;
    }

    /**
     * A template with an ID is filed as "~~" plus the ID and any overridden targets at 10 and 13;
     * otherwise the table rows are filed. lower folds the slot into value point_id, which must
     * come from an earlier program selection.
     */
    protected void fileIt()
    {

        EDynArray pnt_data = new EDynArray();

        if (is_template && !template.getID().equals(""))
        {
            String template_id = template.getID();
            pnt_data.setValue("~~" + template_id);

            if (target.isOverriden())
            {
                pnt_data.set(1, 10, target.getID());
            }
            if(qualify.isOverriden())
            {
                pnt_data.set(1, 13, qualify.getID());
            }
        }
        else
        {
             pnt_data.setValue(getSaveData());
        }

        all_pnt_data.set(1, point_id, pnt_data.lower(1));
        entity.setField(Entity.PNT_DATA, all_pnt_data);

    }//end of fileIt()

    /**
     * Writes the current rows and targets, not a template reference, to WORK.MISC under PNTS~ plus
     * the ID, the key displayData reads. A cancelled or blank ID does nothing, NEW in any case is
     * refused, and write errors are only logged.
     */
    protected void saveTemplate()
    {
        Validation validate = new Validation("S:VERF.CPOINTS.TEMPLATE", "");
        InputField template_field = new InputField("template_field", validate, -1, true);
        template_field.setPreferredWidth(20);
        EDynArray temp_id = EclipseOptionPane.showInputDialog("MaintEnt CustPointMaint 4",this, "Enter Save ID", template_field);

        if (temp_id == null)
        {
            return;
        }

        String real_id = temp_id.toString(1, 1, 1);

        if (real_id.equals(""))
        {
            return;
        }
        if (real_id.equalsIgnoreCase("NEW"))
        {
            EclipseOptionPane.showErrorMessage("MaintEnt CustPointMaint 5", this, "New is not a valid template id.");
            return;
        }
        try
        {
            Tools.writeRecord("WORK.MISC", "PNTS~" + real_id, getSaveData());
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to write record to WORK.MISC.", ex);
        }

    }

    /**
     * Dirty flag, set by header and cell edits, row deletion and Copy Line; cleared by Save or by
     * No in the close prompt.
     */
    private boolean should_save = false;
    private EclipseStatusBar status_bar;
    private JLabel template_label;

    /**
     * True while the displayed slot is a template reference; it locks table editing and turns
     * target edits into overrides.
     */
    private boolean is_template = false;

    private MiscValidation val;
    private String return_val = "";

    /**
     * Attribute 1 holds every program: value 1 lists program names, value 2 is the default slot,
     * and value k + 2 belongs to the kth name.
     */
    private EDynArray all_pnt_data;
    /**
     * The slot currently shown, which fileIt writes to.
     */
    private int point_id;

    /**
     * Kinds recorded by MiscValidation for the last validated column-0 entry.
     */
    static final int PRICE_LINE = 1;
    static final int PRODUCT = 2;
    static final int GROUP = 3;
    static final int ALL = 4;

    private static final Logger LOGGER = Logger.getLogger(CustomerPointMaintenance.class);

    /**
     * validate picks the lookup from the entry's prefix before delegating: *ALL uses an empty
     * validation string, / checks PRICE.LINE, ! checks F:PRICE-GRP, and others S:VERF.PRD.ID. /
     * and ! entries are passed on upper-cased and without the prefix.
     */
    public class MiscValidation
    extends Validation
    {

        private int val_type = 0;

        public MiscValidation(String val, String con)
        {
            super(val, con);
        }

        public void setValidationType(int type)
        {
            this.val_type = type;
        }

        public int validate(InputField field, Object word, boolean help, String validation_mode)
        {
            String target = word.toString();

            if (target.toUpperCase().equals("*ALL"))
            {
                setValidationString("");
                setConversion("MCU");
                setValidationType(ALL);

            }
            else if (target.startsWith("/"))
            {
                setValidationString("PRICE.LINE");
                conversion = "MCU";
                target = target.substring(1, target.length()).toUpperCase();
                setValidationType(PRICE_LINE);
            }
            else if (target.startsWith("!"))
            {
                setValidationString("F:PRICE-GRP");
                target = target.substring(1, target.length()).toUpperCase();
                setValidationType(GROUP);
            }
            else
            {
                setValidationString("S:VERF.PRD.ID");
                conversion = "TPRODUCT;X;1;1";
                setValidationType(PRODUCT);
            }

            return super.validate(field, target, help, validation_mode);
        }

        public int getValidationType()
        {
            return val_type;
        }


    }

    /**
     * Sets input limits from the row's Type before delegating: % rows pass 0 to
     * setMRAndDecimalPlaces with at most 4 characters up to 9999, and * rows pass 1 with a maximum
     * of 99.99. A row matching neither keeps the previous settings.
     */
    protected class MiscNumberEditor
    extends EclipseNumberEditor
    {
        public MiscNumberEditor()
        {
            super(1, 1, true, null, false);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col)
        {
            if (table.getValueAt(row, 1).toString().indexOf("%") >= 0)
            {
                input.setMRAndDecimalPlaces(0);
                input.setMaximumCharacters(4);
                input.setMaximumRange(9999.0);

            }
            else if (table.getValueAt(row, 1).toString().indexOf("*") >= 0)
            {
                input.setMRAndDecimalPlaces(1);
                input.setMaximumCharacters(4);
                input.setMaximumRange(99.99);
            }

            Component result = super.getTableCellEditorComponent(table, value, isSelected, row, col);
            input.setFocusParent((EComponent) table);
            return result;
        }
    }

    /**
     * The format is reset on every call for the row being drawn: % rows show no fraction digits
     * and * rows show one.
     */
    protected class MiscNumberRenderer
    extends EclipseNumberRenderer
    {
        public MiscNumberRenderer()
        {
            super(1, 1, true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int col)
        {

            if (table.getValueAt(row, 1).toString().indexOf("%") >= 0)
            {
                setMRConversion(0);
                format.setMaximumFractionDigits(0);
            }
            else if (table.getValueAt(row, 1).toString().indexOf("*") >= 0)
            {
                setMRConversion(1);
                format.setMaximumFractionDigits(1);
            }

            EclipseNumberRenderer renderer = (EclipseNumberRenderer)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

            return renderer;
        }
    }//end of Number renderer

} //end of CustomerPointMaintenance
