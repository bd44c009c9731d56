package com.obnedor.userdefined;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * Base of the user-defined maintenance windows: one record per id, picked in an id field whose
 * first choice is "New", with a name, a key table and a data source that is either a file with
 * a dictionary (data source 1) or a subroutine (data source 2). The subclass builds the top panel
 * and the status bar and reads, writes and deletes the records; this class lays the window out,
 * holds the data source inputs and runs the New, Next Item, Save, Delete and Exit actions.
 */
public abstract class UserDefinedContentPane extends ContentPane {
    private static final long serialVersionUID = 1L;

    // **************************************************************************
    // Static Members
    // **************************************************************************
    protected static final int SOURCE_FILE = 1;
    protected static final int SOURCE_PROGRAM = 2;

    private static final String FILE_CARD = "File";
    private static final String PROGRAM_CARD = "Program";

    // **************************************************************************
    // Attributes
    // **************************************************************************
    protected InputField idField;
    protected InputField nameField;
    protected EButton newButton;
    protected EclipseTable keyTable;
    protected EDynArray fieldIds = new EDynArray();
    protected EDynArray fieldNames = new EDynArray();
    protected Validation core_keys;

    protected InputField fileID;
    protected InputField dictionaryID;
    protected InputField subroutineName;
    protected EclipseRadioButton fileButton;
    protected EclipseRadioButton programButton;
    protected int data_source = SOURCE_FILE;

    protected EclipseStatusBar statusBar;
    protected ELabel statusBarLabel;
    protected EMenuItem deleteItemMenu;

    protected boolean changed = false;
    protected boolean newIdCreated = false;
    protected boolean singleEdit = false;

    private Validation dictionaryValidation;
    private JPanel sourceCards;

    // **************************************************************************
    // Constructors
    // **************************************************************************
    /**
     * @param title      the window title
     * @param singleEdit true when the window edits only the id it is opened with, so no other id
     *                   can be chosen or created
     */
    public UserDefinedContentPane(String title, boolean singleEdit) {
        super(title);
        this.singleEdit = singleEdit;
    }

    // **************************************************************************
    // Subclass hooks
    // **************************************************************************
    /** Adds a newly saved id to fieldIds and fieldNames. */
    protected abstract void addId(String id);

    /** Starts a new id; returns true when one was created. */
    protected abstract boolean createNewId();

    protected abstract JPanel createStatusBar();

    /** Builds the panel with the id field, the New button, the name and the key table. */
    protected abstract JPanel createTopPanel();

    /** Deletes the current record on the host; returns true when it is gone. */
    protected abstract boolean deleteId();

    protected abstract DataValidation getIdValidation();

    /** Loads the ids and names offered by the id field. */
    protected abstract void getInitialData();

    /** Shows the record of the id in idField. */
    protected abstract void loadData();

    /** Returns the position (from 1) of id in source, or -1 when it is not there. */
    protected abstract int locateId(EDynArray source, String id);

    /** Saves the shown record; returns true when it was saved. */
    protected abstract boolean saveData();

    // **************************************************************************
    // Implementations
    // **************************************************************************
    @Override
    public void initContent() {
        setLayout(new BorderLayout());

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(createDataSourcePanel(), BorderLayout.CENTER);
        bottom.add(createStatusBar(), BorderLayout.SOUTH);

        add(createTopPanel(), BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        // The inputs exist now, so the id list can be loaded into them.
        getInitialData();
    }

    /**
     * Builds the data source choice: a file with one of its dictionaries, or a subroutine. Only
     * the inputs of the chosen source are shown.
     */
    private JPanel createDataSourcePanel() {
        fileButton = new EclipseRadioButton("fileSource", "File", true);
        fileButton.setActionCommand(FILE_CARD);
        fileButton.addActionListener(this);

        programButton = new EclipseRadioButton("programSource", "Program");
        programButton.setActionCommand(PROGRAM_CARD);
        programButton.addActionListener(this);

        ButtonGroup group = new ButtonGroup();
        group.add(fileButton);
        group.add(programButton);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(fileButton);
        buttons.add(programButton);

        fileID = new InputField("fileId", new Validation("FILE.DEFINE,1", "MCU"), 25, true);
        fileID.addInputChangeListener(this);

        // The dictionary lookup is scoped to the chosen file by loadFilePanel.
        dictionaryValidation = new Validation("S:VERF.DICT", "MCU");
        dictionaryID = new InputField("dictionaryId", dictionaryValidation, 25, true);
        dictionaryID.addInputChangeListener(this);

        subroutineName = new InputField("subroutineName", new Validation("S:VERF.PGM.NAME", "MCU"), 25, true);
        subroutineName.addInputChangeListener(this);

        InputPanel filePanel = new InputPanel();
        filePanel.add("File", fileID);
        filePanel.add("Dictionary", dictionaryID);

        InputPanel programPanel = new InputPanel();
        programPanel.add("Subroutine", subroutineName);

        sourceCards = new JPanel(new CardLayout());
        sourceCards.add(filePanel, FILE_CARD);
        sourceCards.add(programPanel, PROGRAM_CARD);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Data Source"));
        panel.add(buttons, BorderLayout.NORTH);
        panel.add(sourceCards, BorderLayout.CENTER);

        addIDOnlyComponent(fileButton);
        addIDOnlyComponent(programButton);
        addIDOnlyComponent(fileID);
        addIDOnlyComponent(dictionaryID);
        addIDOnlyComponent(subroutineName);

        return panel;
    }

    /**
     * Switches the data source: 1 shows the file and dictionary, 2 the subroutine.
     */
    protected void toggleDataSource(int source) {
        data_source = source;
        ((CardLayout) sourceCards.getLayout()).show(sourceCards, (source == SOURCE_PROGRAM) ? PROGRAM_CARD : FILE_CARD);
    }

    /**
     * Scopes the dictionary lookup to the file in fileID.
     */
    protected void loadFilePanel() {
        dictionaryValidation.setValidationString("S:VERF.DICT," + fileID.getID());
    }

    /**
     * Returns the key table rows in one field, the way they are stored in the record.
     */
    protected String getKeyTableData() {
        keyTable.stopEditing();
        return keyTable.getData().lowerString(1);
    }

    /**
     * Checks the required fields and, when check_data_source is set, the inputs of the chosen data
     * source. Shows a message on the first one missing and returns false.
     */
    protected boolean checkRequiredFields(boolean check_data_source) {
        if (checkRequiredFields() != true) {
            return(false);
        }

        if (check_data_source == true) {
            InputField missing = null;
            String message = null;

            if (data_source == SOURCE_PROGRAM) {
                if (subroutineName.getID().isEmpty()) {
                    missing = subroutineName;
                    message = "Subroutine is required";
                }
            } else if (fileID.getID().isEmpty()) {
                missing = fileID;
                message = "File is required";
            } else if (dictionaryID.getID().isEmpty()) {
                missing = dictionaryID;
                message = "Dictionary is required";
            }

            if (missing != null) {
                EclipseOptionPane.showErrorMessage("checkRequiredFields", this, message);
                missing.requestFocus();
                return(false);
            }
        }

        return(true);
    }

    /**
     * Asks for a new id until one is given that is valid and not in use, or the user cancels.
     * With clear_fields set every input is cleared first, except the components in no_clear.
     * The new id is put in idField and the window leaves ID-only mode.
     */
    protected boolean createNewId(boolean clear_fields, WeakHashMap<Component, WeakReference<Component>> no_clear) {
        String id = "";
        boolean created = false;

        while (created == false) {
            EDynArray ans = EclipseOptionPane.showInputDialog("enterNewId", this, "Enter New ID", "", 20);
            id = ans.toString(1, 1).toUpperCase().trim();

            // An empty answer means cancel.
            if (id.isEmpty()) {
                break;
            }

            if (id.equals("NEW")) {
                EclipseOptionPane.showErrorMessage("newIdNEW", this, "Do not create a new ID called 'NEW'.");
            } else if ((id.indexOf(' ') >= 0) || (id.indexOf('~') >= 0) || (id.indexOf('\'') >= 0)
                    || (id.indexOf('"') >= 0) || (id.indexOf('[') >= 0) || (id.indexOf(']') >= 0)) {
                EclipseOptionPane.showErrorMessage("newIdError", this, "Invalid character or space in new ID.");
            } else if (locateId(fieldIds, id) > 0) {
                EclipseOptionPane.showErrorMessage("newIdDup", this, "ID " + id + " is already in use!");
            } else {
                created = true;
            }
        }

        if (created == false) {
            return(false);
        }

        if (clear_fields == true) {
            clearFieldsExcept(no_clear);
        }

        idField.setValue(id, id);
        fileButton.setSelected(true);
        toggleDataSource(SOURCE_FILE);

        newIdCreated = true;
        changed = true;
        setIDOnly(false);
        nameField.requestFocus();

        return(true);
    }

    private void clearFieldsExcept(WeakHashMap<Component, WeakReference<Component>> no_clear) {
        if (e_components == null) {
            return;
        }

        for (Component comp : e_components.toArray(new Component[0])) {
            if ((no_clear != null) && no_clear.containsKey(comp)) {
                continue;
            }

            if (comp instanceof InputField) {
                ((InputField) comp).clearValue(false);
            } else {
                ((EComponent) comp).clearValue();
            }
        }

        keyTable.clearTable();
    }

    @Override
    public void clearAllFields() {
        super.clearAllFields();
        keyTable.clearTable();
    }

    /**
     * Deletes the shown id through deleteId, drops it from fieldIds and fieldNames and returns to
     * ID-only mode.
     */
    protected boolean deleteImpl() {
        if (deleteId() != true) {
            return(false);
        }

        int pos = locateId(fieldIds, idField.getDisplayString());

        if (pos > 0) {
            fieldIds.remove(pos);
            fieldNames.remove(pos);
        }

        resetToIdOnly();

        return(true);
    }

    /**
     * Leaves the shown id and returns to ID-only mode for the next one.
     */
    protected void nextItemImpl() {
        resetToIdOnly();
    }

    private void resetToIdOnly() {
        clearAllFields();
        statusBarLabel.setText("");
        fileButton.setSelected(true);
        toggleDataSource(SOURCE_FILE);

        changed = false;
        newIdCreated = false;

        setIDOnly(true);
        idField.resetIDFieldState();
        idField.requestFocus();
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        setIDOnly(true);
        idField.requestFocus();
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        Object source = evt.getSource();

        if (source == idField) {
            String newId = evt.getNewID();

            if (newId.isEmpty()) {
                return;
            }

            // A change of id first settles the unsaved edits of the previous one; the old id is put
            // back meanwhile so a save stores the record that was actually edited.
            if (changed == true) {
                idField.setValue(evt.getOldID(), evt.getOldDisplayString());

                if (checkCloseAllowed() != true) {
                    return;
                }

                idField.setValue(newId, evt.getNewDisplayString());
            }

            if (newId.equals("New")) {
                if (createNewId() != true) {
                    idField.resetIDFieldState();
                    idField.requestFocus();
                }
            } else {
                changed = false;
                newIdCreated = false;
                loadData();
            }
        } else {
            changed = true;

            // A new file makes the chosen dictionary meaningless.
            if (source == fileID) {
                dictionaryID.setValue("");
                loadFilePanel();
            }
        }
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        changed = true;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();

        if (cmd.equals("New")) {
            if (checkCloseAllowed() == true) {
                createNewId();
            }
        } else if (cmd.equals("Next Item")) {
            if (checkCloseAllowed() == true) {
                nextItemImpl();
            }
        } else if (cmd.equals("Save")) {
            if (changed == true) {
                saveData();
            }
        } else if (cmd.equals("Delete")) {
            deleteImpl();
        } else if (cmd.equals(FILE_CARD)) {
            changed = true;
            toggleDataSource(SOURCE_FILE);
        } else if (cmd.equals(PROGRAM_CARD)) {
            changed = true;
            toggleDataSource(SOURCE_PROGRAM);
        } else if (cmd.equals("Exit")) {
            closeWindow();
        }
    }

    @Override
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);

        // A window opened for one id offers no other.
        if (singleEdit == false) {
            menus[0].addItem("New", KeyEvent.VK_N, 0, this, false, false);
            menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this, true, true);
            menus[0].addSeparator();
        }

        menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
        deleteItemMenu = menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
        menus[0].addSeparator();
        menus[0].addExitItem(this);

        return(menus);
    }

    @Override
    public boolean hasExternalMenus() {
        return(true);
    }

    @Override
    public boolean windowCloseAllowed() {
        return(checkCloseAllowed());
    }

    /**
     * Offers to save unsaved changes. Returns false when the user cancels or the save fails.
     */
    private boolean checkCloseAllowed() {
        if (changed == false) {
            return(true);
        }

        int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);

        if (ans == EclipseOptionPane.YES_OPTION) {
            return(saveData());
        } else if (ans == EclipseOptionPane.CANCEL_OPTION) {
            return(false);
        }

        changed = false;
        newIdCreated = false;

        return(true);
    }
}
