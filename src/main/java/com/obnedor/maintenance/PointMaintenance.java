/*
 * Edits the stock and direct point values of a product or price line, held in a BranchatedFile,
 * one program at a time. initContent must run before the pane is used: it builds the field keys,
 * the table, the program and calculation-method fields, and the title. Choosing a program starts a
 * change set on the file and calls display. display finds the program in the file's program-points
 * list, or appends it, and points the table's stock and direct columns at that program's position.
 * The calculation method switches both point columns between one and zero decimal places. Save
 * commits and reopens changes; Next Program settles unsaved changes and then clears the screen.
 */
package com.obnedor.maintenance;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;

import javax.swing.JLabel;

/**
 * A class to manage the point file branchated file.
 */
public class PointMaintenance extends com.obnedor.ContentPane implements
        com.obnedor.inputs.InputChangeListener {

    /**
     * Constant to indicate that the Points file is for a product.
     */
    public static final String PRODUCT = "Product";

    /**
     * Constant to indicate that the Points file is for a price line
     */
    public static final String PRICE_LINE = "Price Line";

    /**
     * initKeys and display act only on PRODUCT and PRICE_LINE, so for any other type no keys are
     * built. cal sets the method that display first shows: empty or "M..." gives Multiplier,
     * anything else Percentage.
     */
    public PointMaintenance(String file_type, com.obnedor.files.BranchatedFile points_file, String cal, boolean view_only) {
        type = file_type;
        file = points_file;
        cal_string = cal;
        this.view_only = view_only;
    }

    public void frameOpened(com.obnedor.EclipseFrameEvent evt) {
        // ID-only mode covers the table and the method field registered in createTable and
        // initContent, so only the program can be picked until display turns the mode off.
        program.requestFocus();
        setIDOnly(true);
    }

    /**
     * Initialize the field keys for the columns.
     */
    private void initKeys() {
        // The default keys come from the branch file classes. The headings are the same for both
        // types.
        if (type.equals(PRICE_LINE)) {
            keys = new com.obnedor.files.FieldKey[3];
            keys[0] = com.obnedor.files.PriceLineBranch.BRANCH_LIST;
            keys[1] = com.obnedor.files.PriceLineBranch.STOCK_POINT;
            keys[2] = com.obnedor.files.PriceLineBranch.DIRECT_POINT;
        } else if (type.equals(PRODUCT)) {
            keys = new com.obnedor.files.FieldKey[3];
            keys[0] = com.obnedor.files.ProductBranch.BRANCHES;
            keys[1] = com.obnedor.files.ProductBranch.STOCK_POINT;
            keys[2] = com.obnedor.files.ProductBranch.DIRECT_POINT;
        }
        headings = new String[] { "Branch/Terr", "Stock", "Direct" };
    }

    /**
     * Initialize the field keys for the columns.
     */
    private void initKeys(int program_pos) {
        // This overload writes into the array built by initKeys(), so that method must run first.
        // Only the stock and direct keys change: they come from field 4 for price lines or field
        // 31 for products, with program_pos as the second argument and 1 or 2 as the third. For
        // example, the first program added gives program_pos 2, so the stock key is getFieldKey(4,
        // 2, 1).
        if (type.equals(PRICE_LINE)) {
            keys[0] = com.obnedor.files.PriceLineBranch.BRANCH_LIST;
            keys[1] = com.obnedor.files.FieldKey.getFieldKey(4,
                    program_pos, 1);
            keys[2] = com.obnedor.files.FieldKey.getFieldKey(4,
                    program_pos, 2);
        } else if (type.equals(PRODUCT)) {
            keys[0] = com.obnedor.files.ProductBranch.BRANCHES;
            keys[1] = com.obnedor.files.FieldKey.getFieldKey(31,
                    program_pos, 1);
            keys[2] = com.obnedor.files.FieldKey.getFieldKey(31,
                    program_pos, 2);
        }
        // The table is null only before createTable. Once it exists, the new keys are pushed to it
        // so the columns read the selected program.
        if (table != null)
            table.setDisplayKeys(keys);
    }

    /**
     * Create the table that backs this class.
     */
    private void createTable() {
        // changeMRConversion finds these columns by the identifiers "stock" and "direct", so the
        // names must stay in step.
        com.obnedor.table.EclipseTableColumn[] cols = new com.obnedor.table.EclipseTableColumn[3];
        cols[0] = com.obnedor.table.TableColumnFactory.createBranchColumn(
                headings[0], false, 10, true, false);
        cols[1] = com.obnedor.table.TableColumnFactory
                .createNumberColumn(headings[1], 1, 1, true, true, false, false, 10);
        cols[1].setIdentifier("stock");
        cols[2] = com.obnedor.table.TableColumnFactory
                .createNumberColumn(headings[2], 1, 1, true, true, false, false, 10);
        cols[2].setIdentifier("direct");

        table = new com.obnedor.table.BranchatedTable(cols, keys);
        // Registering with both modes lets the pane lock the table while it is view-only or while
        // it waits for a program.
        addViewOnlyComponent(table);
        addIDOnlyComponent(table);
    }

    /**
     * Set the number of decimal places for points data.
     */
    private void changeMRConversion(String mr_type) {
        // The casts depend on createNumberColumn supplying EclipseNumberEditor and
        // EclipseNumberRenderer for these columns.
        com.obnedor.table.EclipseNumberEditor editor1 = (com.obnedor.table.EclipseNumberEditor) table
                .getColumn("stock").getCellEditor();
        com.obnedor.table.EclipseNumberRenderer renderer1 = (com.obnedor.table.EclipseNumberRenderer) table
                .getColumn("stock").getCellRenderer();
        com.obnedor.table.EclipseNumberEditor editor2 = (com.obnedor.table.EclipseNumberEditor) table
                .getColumn("direct").getCellEditor();
        com.obnedor.table.EclipseNumberRenderer renderer2 = (com.obnedor.table.EclipseNumberRenderer) table
                .getColumn("direct").getCellRenderer();
        // An ID starting with "M" sets 1 on both editors and renderers. Any other ID, including an
        // empty one, sets 0. Editors and renderers are changed together so typed and shown values
        // agree.
        if (mr_type.startsWith("M")) {
            editor1.setMRAndDecimalPlaces(1);
            editor2.setMRAndDecimalPlaces(1);
            renderer1.setMRAndDecimalPlaces(1);
            renderer2.setMRAndDecimalPlaces(1);
        } else {
            editor1.setMRAndDecimalPlaces(0);
            editor2.setMRAndDecimalPlaces(0);
            renderer1.setMRAndDecimalPlaces(0);
            renderer2.setMRAndDecimalPlaces(0);
        }
    }

    /**
     * Listen for field changes.
     */
    public void inputValueChanged(com.obnedor.inputs.InputChangeEvent evt) {
        // A method change rewrites cal_string as "M" or "P", reformats the columns, empties the
        // table and reloads it through display.
        if (evt.getSource().equals(cal_method)) {
            if (evt.getNewID().startsWith("M"))
                cal_string = "M";
            else
                cal_string = "P";
            changeMRConversion(evt.getNewID());
            table.clearTable();
            display();
        } else if (evt.getSource().equals(program)) {
            // A change set is opened before display, because display may write a new program entry
            // into the file. The program field is then disabled so the program can't change while
            // that edit is open; only Next Program enables it again.
            file.startChanges();
            display();
            program.setEnabled(false);
        }
    }

    /**
     * Update the readout for the selected program.
     */
    public void display() {
        // Position 1 is used when the program field is empty. A listed program gets its list
        // position plus one, so programs start at 2.
        int pp_id = 1;

        if (type.equals(PRICE_LINE)) {
            if (!program.getID().equals("")) {
                EDynArray program_points = file.getValue().get(7);
                // A positive result from Tools.locate is taken as found. For example, a program
                // third in the list gives pos 3 and pp_id 4.
                int pos = Tools.locate(program.getID(), program_points, 1, 0);
                if (pos > 0) {
                    pp_id = pos + 1;
                } else {
                    // A missing program is appended and written back to the file. For example,
                    // with two programs listed, dcount gives 2, the new one goes at position 3 and
                    // pp_id becomes 4.
                    int next_id = program_points.dcount(1) + 1;
                    pp_id = next_id + 1;
                    program_points.set(1, next_id, program.getID());
                    file.setField(
                            com.obnedor.files.PriceLineBranch.PROGRAM_POINTS,
                            program_points);
                }
            }
        } else if (type.equals(PRODUCT)) {
            // Products keep their program list in attribute 55 rather than 7, but the steps are
            // the same as for price lines.
            if (!program.getID().equals("")) {
                EDynArray program_points = file.getValue().get(55);
                int pos = Tools.locate(program.getID(), program_points, 1, 0);
                if (pos > 0) {
                    pp_id = pos + 1;
                } else {
                    int next_id = program_points.dcount(1) + 1;
                    pp_id = next_id + 1;
                    program_points.set(1, next_id, program.getID());
                    file.setField(
                            com.obnedor.files.ProductBranch.PROGRAM_POINTS,
                            program_points);
                }
            }
        }

        // An empty cal_string or one starting with "M" selects Multiplier; any other value selects Percentage.
        if (!cal_string.equals("") && !cal_string.startsWith("M"))
            cal_method.setValue("Percentage");
        else
            cal_method.setValue("Multiplier");
        // Keys must be switched before setData so the table loads the selected program's columns.
        initKeys(pp_id);

        // Reapplied after the method is set so the decimal places match the method now shown.
        changeMRConversion(cal_method.getID());

        table.setData(file);
        setIDOnly(false);
    }

    /**
     * Function to let this class know it is allowed to use external menus.
     */
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Deals with the actions for the menu items.
     */
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        String command = evt.getActionCommand();

        if (command.equals("Exit")) {
            closeWindow();
        } else if (command.equals("Save")) {
            // Starting again right after the commit keeps a change set open, so further edits are
            // tracked after a save.
            file.commitChanges();
            file.startChanges();
        } else if (command.equals("Next Program")) {
            // Clears the screen only when windowCloseAllowed agrees: nothing changed, or the user
            // saved or discarded.
            if (windowCloseAllowed()) {
                program.setValue("");
                cal_method.setValue("");                
                table.clearTable();
                program.setEnabled(true);
                program.requestFocus();
                setIDOnly(true);
                // windowCloseAllowed may have set isClosing. It is reset because the window stays
                // open, so the program field's focus-lost handling works again.
                isClosing = false;
            }
        }
    }

    /**
     * Returns an array containing this items external menus.
     */
    public java.awt.Component[] getExternalMenus() {
        // A new menu array is built on each call and kept in menus. The table adds its standard
        // items between the two separators.
        menus = new com.obnedor.EMenu[1];

        menus[0] = new com.obnedor.EMenu("File", 'F', this, this);
        menus[0].addItem("Next Program", 'N', 46, this, false, true);
        menus[0].addSeparator();
        table.addStandardMenuItems(menus[0], false, true);
        menus[0].addSeparator();
        menus[0].addItem("Save", 'S', 0, true, true);
        menus[0].addItem("Exit", 'x', 0, this);
        return menus;
    }

    /**
     * Asks whether unsaved changes should be kept before closing.
     */
    public boolean windowCloseAllowed() {
        // A dialog result of 6 commits and 1 discards, and both allow the close. Any other result
        // refuses it, keeping the window and the changes.
        if (file.isChanged()) {
            int op = com.obnedor.EclipseOptionPane.showSaveDialog(this);
            if (op == 6) {
                file.commitChanges();
                return true;
            } else if (op == 1) {
                file.ignoreChanges();
                return true;
            } else
                return false;
        } else {
            // With nothing changed, any open change set is dropped. isClosing is set so the
            // program field's focus-lost handler doesn't start a new display during the close.
            if (file.hasChangeStack())
                file.ignoreChanges();
            isClosing = true;
            return true;
        }
    }

    /**
     * Initialize this class.
     */
    public void initContent() {
        // Keys must exist before createTable, which hands them to the table.
        initKeys();
        createTable();

        com.obnedor.EclipseStatusBar bar = new com.obnedor.EclipseStatusBar();

        if (type.equals(PRODUCT)) {
            bar.add("Product : ", new JLabel(id), 0.3);
        } else if (type.equals(PRICE_LINE)) {
            bar.add("Price Line : ", new JLabel(id), 0.3);
        }

        bar.add("", getViewOnlyLabel(), 0.3);
        bar.add("", table.getHierarchyLabel(), 0.2);
        bar.add("", table.getLineInfoComponent(), 0.2);

        // method field
        cal_method = new com.obnedor.inputs.InputField("calc method",
                new DataValidation(",Multiplier,Percentage"), -1, false);
        // Listening here makes a method change reformat, clear and reload the table.
        cal_method
                .addInputChangeListener(this);
        addViewOnlyComponent(cal_method);
        addIDOnlyComponent(cal_method);

        // program field
        createProgram();
        // The program field is registered only for view-only mode, so it stays usable in ID-only
        // mode, when a program has to be picked.
        addViewOnlyComponent(program);

        // input panel
        com.obnedor.inputs.InputPanel p = new com.obnedor.inputs.InputPanel();
        p.add("Program", 'P', program);
        p.add("Calculation Method", 'M', cal_method);
        setLayout(new java.awt.BorderLayout());
        add(p, java.awt.BorderLayout.NORTH);
        add(table.getScrollContainer(),
                java.awt.BorderLayout.CENTER);
        add(bar, java.awt.BorderLayout.SOUTH);

        String desc = "";
        String file_name = "PRODUCT";
        if (type.equals(PRICE_LINE))
            file_name = "PRICE.LINE";
        // Value 1 of the record supplies the title description. A missing record becomes an empty
        // array, giving a title with no description.
        EDynArray name = Tools.readRecord(file_name, id, 1);
        if (name == null)
            name = new EDynArray();
        desc = name.get(1, 1, 1).toString();
        if (desc.equals(""))
            setTitle(type + " Point Maintenance ");
        else
            setTitle(type + " Point Maintenance - " + desc);
    }

    /**
     * Construct the program field.
     */
    private void createProgram() {
        EDynArray valid_progs = Tools
                .readControlRecord("VALID.POINTS.PROGS");
        if (valid_progs == null)
            valid_progs = new EDynArray();
        // Only attribute 1 of the control record is kept. Each value's first subvalue is the
        // program; when its second subvalue reads as true, it is appended in parentheses, so "A"
        // with "B" becomes "A (B)".
        valid_progs.setValue(valid_progs.get(1));

        int ct = valid_progs.dcount(1);
        for (int i = 1; i <= ct; i++) {
            if (valid_progs.toBoolean(1, i, 2)) {
                valid_progs.set(1, i, valid_progs.toString(1, i, 1) + " ("
                        + valid_progs.toString(1, i, 2) + ")");
            } else {
                valid_progs.set(1, i, valid_progs.toString(1, i, 1));
            }
        }

        program = new com.obnedor.inputs.InputField(
                "program", new DataValidation(valid_progs),
                -1, true);
        program.setPreferredWidth(25);
        program.addInputChangeListener(this);
        // A lasting loss of focus with the program left empty, outside a close, fires a synthetic
        // change event. display then runs with position 1 and the program field is disabled.
        program.getEditor().addFocusListener(
                new java.awt.event.FocusAdapter() {
                    public void focusLost(java.awt.event.FocusEvent evt) {
                        if (!evt.isTemporary()
                                && program.getID().equals("")
                                && !isClosing) {
                            com.obnedor.inputs.InputChangeEvent evt2 = new com.obnedor.inputs.InputChangeEvent(
                                    program, "", "", " ", " ");
                            inputValueChanged(evt2);
                        }
                    }
                });
    }

    // Instance Data ---------------------------------------
    private String cal_string = "";
    private String id = "";
    private com.obnedor.files.BranchatedFile file;
    private com.obnedor.EMenu[] menus;
    private com.obnedor.table.BranchatedTable table;
    private String type;
    private com.obnedor.files.FieldKey[] keys;
    private String[] headings;
    private com.obnedor.inputs.InputField cal_method;
    private com.obnedor.inputs.InputField program;
    /**
     * Set when a close is allowed with no changes and cleared by Next Program. It keeps the
     * focus-lost handler from acting while the window closes.
     */
    private Boolean isClosing = false;
}
