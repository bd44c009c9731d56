/*
 * Implements a Swing input field that pairs a stored id with its display text, placing a
 * required-field label, a text editor and up to two buttons in one panel. Pressing Enter, pressing
 * the primary button or moving focus away runs doValidation, which either hands the text to the
 * field's Validation object directly or submits that work as a task. The outcome reaches the field
 * through the validate callbacks: one match is stored through doSelectionMadeTask and
 * selectionMade, and several matches are listed in an InputFieldPopup. Writes to the id, display,
 * editability and mask state run through InputThreadSafeRunner under a shared read/write lock. The
 * is_validating_flag makes getID and getDisplayString wait until a running validation ends. When
 * the field is placed under a ContentPane, hierarchyChanged installs rule-driven disabled,
 * required and color properties that refresh on value, editability, focus and order-entry changes.
 */
package com.obnedor.inputs;

import com.obnedor.ChangeableInput;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EFocusHandler;
import com.obnedor.EFocusTransferState;
import com.obnedor.EFocusTraversalPolicy;
import com.obnedor.EMenuItem;
import com.obnedor.EPopupMenu;
import com.obnedor.ETree;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseUIDefaults;
import com.obnedor.EventDispatchDelegate;
import com.obnedor.ImageLoader;
import com.obnedor.ReadWriteLockTools;
import com.obnedor.StaticDataManager;
import com.obnedor.SuperUserActions;
import com.obnedor.ThreadManager;
import com.obnedor.Tools;
import com.obnedor.UserPreferences;
import com.obnedor.customize.EclipseComponentRefreshDelegate;
import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.customize.properties.AbstractProperty;
import com.obnedor.customize.properties.BackgroundColorProperty;
import com.obnedor.customize.properties.DisabledProperty;
import com.obnedor.customize.properties.ForegroundColorProperty;
import com.obnedor.customize.properties.PropertyConstants;
import com.obnedor.customize.properties.RequiredProperty;
import com.obnedor.customize.rules.RulesCache;
import com.obnedor.customize.setup.CustomizationPropertiesSetup;
import com.obnedor.dnd.ETransferHandler;
import com.obnedor.editions.SolarEdition;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.reports.export.DragableMouseListener;
import com.obnedor.reports.export.ReportExportable;
import com.obnedor.reports.export.ReportingTools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableUI;
import com.obnedor.table.FocusProxyAction;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.client.uif.threading.EventType;
import com.intuit.dms.client.uif.threading.TaskManager;
import com.intuit.dms.client.uif.threading.TaskManagerProvider;
import com.intuit.dms.client.uif.threading.ThreadEventMethod;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Listens to its own popup (mode changes, selections and visibility), to both buttons and to the
 * editor's Enter action, and sends them all into actionPerformed and the popup callbacks below.
 */
public class InputField extends JPanel
        implements PropertyChangeListener, ActionListener, MouseListener,
        PopupMenuListener, EComponent, ChangeableInput, ReportExportable, InternalFieldIDSupport,
        HierarchyListener, EclipseCustomizableComponent {

    private static final long serialVersionUID = 1L;

    /**
     * Gray hint text painted over the editor by paintChildren; it is only drawn when non-null and
     * while watermarkVisible is true, which the value setters switch on whenever the editor text
     * is blank.
     */
    private String watermarkText;

    /**
     * Property name fired by setEditableImpl whenever editability actually flips; the custom
     * disabled, required and color properties attach listeners to this name so that they can
     * re-evaluate.
     */
    public static final String EDITABLE_PROPERTY = "setEditable";

    @Deprecated
    public InputField() {
        // Empty help ID, no validation (setValidation substitutes a default Validation), a limit
        // of 20 characters and nulls allowed.
        this("", null, 20, true);
    }

    /**
     * Constructor for this class.
     *
     * @param help_id
     */
    public InputField(String help_id) {
        this(help_id, null, 20, true);
    }

    public InputField(String help_id, Validation validation, int columns, boolean nulls_allowed) {
        // An empty multiple-input title means no multiple-value dialog is built, so the secondary
        // button is removed.
        this(help_id, validation, columns, nulls_allowed, "", "");
    }

    public InputField(String help_id,
                      Validation validation, int columns, boolean nulls_allowed,
                      String multiple_input_title, String file_code) {
        // Passes an empty ID conversion and no dialog properties for the multiple-input dialog.
        this(help_id, validation, columns, nulls_allowed, multiple_input_title, file_code, "", null);
    }

    public InputField(String help_id,
                      Validation validation, int columns, boolean nulls_allowed,
                      String multiple_input_title, String file_code, String multiple_input_id_convert,
                      MultiInputDialogProperties multiProps) {

        // The field registers itself as the first popup listener before any popup exists;
        // createPopup copies every entry of this list onto each new popup, so it must be filled
        // before initComponents or getPopupMenu run.
        popupListeners = new Vector<PopupMenuListener>();
        popupListeners.add(this);
        setHelpID(help_id);
        // Builds the editor and buttons; every later step here reads editor or the buttons, so
        // this call must come first.
        initComponents();

        // Focus highlight color and border come from the look-and-feel keys, and the disabled
        // color comes from the standard "control" background.
        active_bg = UIManager.getColor("InputField.highlight");
        active_border = UIManager.getBorder("InputField.highlightBorder");
        disabled_bg = UIManager.getColor("control");
        // Only a non-empty title enables multiple values; the dialog receives the same validation
        // and column count plus the file code, ID conversion and properties given here.
        if (multiple_input_title != null
                && !multiple_input_title.equals("")) {
            allow_multiples = true;
            multi_title = multiple_input_title;
            display_list = new EDynArray();
            multi_display = "";
            multiple_input_dialog = new MultipleInputDialog("InputField", multi_title, validation, 7, columns);
            multiple_input_dialog.setFileCode(file_code);
            multiple_input_dialog.setIDConvert(multiple_input_id_convert);
            multiple_input_dialog.setMultiInputDialogProps(multiProps);
        } else {
            allow_multiples = false;
            removeSecondaryButton();
        }

        // Runs after allow_multiples is set because the secondary key binding is only installed
        // when multiples are allowed.
        installKeyboardActions();
        installListeners();
        // Also adds or removes the primary button to match the validation and discards any popup.
        setValidation(validation);
        // The column count becomes the document's character limit; a value of 0 or less means
        // insertString never truncates.
        setMaximumCharacters(columns);
        // Display width until the screen sets its own (setPreferredWidth): the columns, at most
        // (and without a limit) the default field's 20.
        editor.setColumns(columns > 0 ? Math.min(columns, 20) : 20);
        setNullsAllowed(nulls_allowed);
        // The popup is built lazily by getPopupMenu on first use.
        popup = null;
        enableReporting();

        // hierarchyChanged uses parent changes to find the ContentPane and install the
        // customization rules for this help ID.
        addHierarchyListener(this);
    }

    /**
     * Returns the JComponent that is draggable
     */
    public JComponent getDraggableComponent() {
        // The editor's own component is the one the reporting drag listener is attached to, not
        // the surrounding panel.
        return (JComponent) getEditor().getEditorComponent();
    }

    /**
     * Returns the components on which the reporting mouse listeners
     * are installed and uninstalled.
     */
    public JComponent[] getMouseComponents() {
        return new JComponent[]{getDraggableComponent()};
    }

    // for reporting drag/drop
    protected DragableMouseListener draggableMouseListener;

    /**
     * Enables the Reportable interface
     */
    protected void enableReporting() {
        // if the feature is enabled then add the reporting capabilities
        if (ReportingTools.isReportingDraggable()) {
            // if the listener for dragging is not in place
            if (draggableMouseListener == null) {
                // then create one
                draggableMouseListener = new DragableMouseListener(this, getReportableFieldID());
                // The listener receives the editor's current border and the component itself, so
                // it has both to work with when a drag starts.
                Border b = getDraggableComponent().getBorder();
                draggableMouseListener.setSavedBorder(b);
                draggableMouseListener.setDraggableComponent(getDraggableComponent());
            }
            // add the listener
            for (JComponent c : getMouseComponents()) {
                c.addMouseListener(draggableMouseListener);
                c.addMouseMotionListener(draggableMouseListener);
            }
        } // otherwise if it was enabled remove all the listeners
        else if (draggableMouseListener != null) {
            for (JComponent c : getMouseComponents()) {
                c.removeMouseListener(draggableMouseListener);
                c.removeMouseMotionListener(draggableMouseListener);
            }
            // Dropping the reference means a later enable builds a fresh listener with the border
            // current at that time.
            draggableMouseListener = null;
        }
    }

    @Override
    public boolean isCurrentFocusOwner() {
        AbstractThreadSafeRunner runner = new AbstractThreadSafeRunner() {
            @Override
            public void run() {
                Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                boolean b = c == editor;
                result = new Boolean(b);
            }
        };
        return ((Boolean) EventThreadRunner.runMethod(runner)).booleanValue();
    }

    // used to return the unique report id
    public String getReportableFieldID() {
        // The help ID doubles as the report field ID, so two fields sharing a help ID report under
        // the same ID.
        return getHelpID();
    }

    /**
     * A field counts as validated when its Validation offers a lookup button or has a non-empty
     * validation string; doValidation and selectionMade use this to decide whether empty input can
     * be accepted without a lookup.
     */
    public boolean hasValidation() {
        Validation val = getValidation();
        if (val == null)
            return false;
        if (val.hasButton() || !val.getValidationString().equals(""))
            return true;
        return false;
    }

    /**
     * Sets the ID conversion used by the multiple input dialog
     *
     * @param idConvert
     */
    public void setMultipleInputIDConvert(String idConvert) {
        if (multiple_input_dialog != null)
            multiple_input_dialog.setIDConvert(idConvert);
    }

    /**
     * Method that sets the max lenght for the save list name
     *
     * @param maxLenghtSaveListName
     */
    public void setMultipleInputMaxLenghtSaveListName(int maxLenghtSaveListName) {
        if (multiple_input_dialog != null)
            multiple_input_dialog.setMaxLenghtSaveListName(maxLenghtSaveListName);
    }

    public String getPreValidationText() {
        // The trimmed editor text last handed to validation by doValidation, including a recalled
        // last ID when ".." was typed.
        return pre_validation_text;
    }

    public InputFieldPopup getPopupMenu() {
        // Popups are created on demand through a worker run with runNowWithSwingUI; the null check
        // is repeated inside popupLock so two callers cannot both build and install a popup.
        if (popup == null) {
            (new EclipseThreadResultsWorker<Void>() {
                @Override
                protected Void run() {
                    synchronized (popupLock) {
                        if (popup == null)
                            popup = createPopup();
                    }
                    return null;
                }
            }).runNowWithSwingUI();
        }
        return popup;
    }

    public void setMultipleInputFileCode(String code) {
        if (multiple_input_dialog != null)
            multiple_input_dialog.setFileCode(code);
    }

    public Validation getValidation() {
        return validation;
    }

    public void setMultiInputDialogProps(MultiInputDialogProperties props) {
        if (multiple_input_dialog != null)
            multiple_input_dialog.setMultiInputDialogProps(props);
    }

    public void setValidation(Validation val) {
        // A null argument is replaced by a default Validation, so code elsewhere can call
        // validation methods without a null check once the constructor has run.
        validation = (val != null) ? val : new Validation();
        if (!validation.hasButton())
            removeButton();
        else
            addButton();

        if (multiple_input_dialog != null)
            multiple_input_dialog.setValidation(validation);

        // Button icons are only replaced when the validation supplies one, so a validation without
        // icons keeps whatever icon the buttons already show.
        ImageIcon pri_icon = validation.getPrimaryButtonIcon();
        ImageIcon sec_icon = validation.getSecondaryButtonIcon();
        if (primary_button != null && pri_icon != null)
            primary_button.setIcon(pri_icon);
        if (secondary_button != null && sec_icon != null)
            secondary_button.setIcon(sec_icon);

        // Drops the current popup so that the next getPopupMenu builds one with the new validation
        // modes, which createPopup reads from validation.
        recreatePopup();

        invalidate();
        revalidate();
    }

    /**
     * Adds or removes the primary button according to the current validation
     */
    public void recreateButton() {
        // Same button rule as setValidation, applied to the current validation without replacing
        // it.
        if (!validation.hasButton())
            removeButton();
        else
            addButton();
    }

    /**
     * Discards the current popup; it does not create a new one
     */
    public void recreatePopup() {
        // The popup is read once into a local so that the null test and teardown work on the same
        // instance even if another thread touches the field.
        InputFieldPopup popup = this.popup;
        if (popup != null) {
            synchronized (popupLock) {
                this.popup = null;

                // Teardown removes the popup's editor key actions and detaches the registered
                // popup menu listeners from the discarded popup.
                teardownPopup(popup);
            }
        }
    }

    public boolean allowsMultiples() {
        return allow_multiples;
    }

    public void setFocusRunnable(Runnable run) {
        focus_runnable = run;
    }

    public void setMaximumCharacters(int max_chars) {
        // Only an InputEditorDocument carries a limit; configureEditor installs one, but a
        // subclass editor could use another document, in which case the call does nothing.
        Document d = editor.getDocument();
        if (d instanceof InputEditorDocument)
            ((InputEditorDocument) d).setNumCols(max_chars);
    }

    public void setDisplayString(String disp) {
        // Routed through InputThreadSafeRunner, whose SET_DISPLAY_STRING case runs
        // setDisplayStringImpl under the write lock.
        EventThreadRunner.runMethod(new InputThreadSafeRunner(ThreadEventMethod.SET_DISPLAY_STRING, disp));
    }

    public void setDisplayStringImpl(String disp) {
        // Runs under the write lock taken by the runner. multi_display keeps the untruncated text
        // while display is cut to the document limit: with a limit of 10, a 14-character value
        // keeps its first 10 characters in display.
        int max = 0;
        Document d = editor.getDocument();
        if (d instanceof InputEditorDocument) {
            max = ((InputEditorDocument) d).getMaxChars();
        }
        String s = disp;
        multi_display = disp;
        if (max > 0 && s.length() > max) {
            s = s.substring(0, max);
        }

        // The editor placeholder is never stored as real multiple-value text.
        if (allow_multiples && multi_display.equals("**Multiple**"))
            multi_display = "";

        // char 253 separates multiple values
        if (allow_multiples && disp.indexOf(253) >= 0) {
            display = s;
            if (editor != null)
                editor.setText("**Multiple**");
        } else {
            display = s;
            if (editor != null) {
                editor.setText(display);
                // Re-selects the text when the field is focused so that typing replaces the newly
                // set value.
                if (selectWhenFocused() && editor.hasFocus())
                    selectAll();
            }
        }

        // Re-applies the rule-driven mask after every display change, using the separate
        // user-defined mask flag so that the programmatic mask set by setMasked is left alone.
        if (disabledProperty != null) {
            setMasked(disabledProperty.isMasked(this), true);
        } else {
            setMasked(false, true);
        }
    }

    public int doValidation(boolean help, boolean is_transfering_focus) {
        // Help requests use the validation's default help mode; everything else validates in
        // QUESTION_MODE (0).
        int mode = help ? validation.getDefaultHelpMode() : QUESTION_MODE;
        return doValidation(help, mode, is_transfering_focus, false);
    }

    public int doValidation(boolean help, boolean is_transfering_focus,
                            boolean force_validation) {
        int mode = help ? validation.getDefaultHelpMode() : QUESTION_MODE;
        return doValidation(help, mode, is_transfering_focus, force_validation);
    }

    /**
     * Returns 0 when the field can be left (nothing to check, or the value was accepted), 2 when
     * validation was submitted as a task and its outcome is still pending, and otherwise the code
     * returned by Validation.validate. Disabled or read-only fields skip validation entirely.
     */
    public int doValidation(boolean help, int validation_mode, boolean is_transfering_focus,
                            boolean force_validation) {
        boolean do_handle_etree = false;

        if (isEnabled() && isEditable()) {
            int is_valid = 0;
            // The text is taken from the editor, not from the stored display, so unsaved typing is
            // what gets validated.
            String disp = Tools.trim(editor.getText(), 1);
            // ".." recalls the last id
            if (disp.equals("..")) {
                String last_id = LastValidationList.getLastID(this);
                // If there is no last ID for this field, the ".." text itself is validated.
                if (last_id != null && !last_id.equals(""))
                    disp = last_id;
            }
            String new_disp = disp;

            pre_validation_text = new_disp;

            // A multi-valued id whose editor still shows the placeholder was not edited, so only a
            // pending tree selection is applied.
            if (allow_multiples && internalGetID().indexOf(253) >= 0 && new_disp.equals("**Multiple**")) {
                handleETreeHolder();
                return 0;
            }

            if (!help)
                validation_mode = QUESTION_MODE;

            String internal_disp_trimmed = Tools.trim(internalGetDisplayString(), 1);

            // Does Validation this is set if we find out the fields content changes
            boolean do_validation = false;

            // The first matching branch wins: forced validation, then empty text on a field
            // without validation (accepted at once), then help, then empty text (validated only
            // when nulls are not allowed), then text that differs from the stored display, then an
            // unchanged display that already has an id.
            if (force_validation) {
                do_validation = true;
            } else if (new_disp.equals("") && !hasValidation()) {
                doSelectionMadeTask(new_disp, new_disp, false);
                is_valid = 0;
            } else if (help) {
                do_validation = true;
            } else if (new_disp.equals("")) {
                if (!nulls_allowed)
                    do_validation = true;
            } else if (!new_disp.equals(internal_disp_trimmed)) {
                do_validation = true;
            }
            // an id that is already set (e.g. by the ETree) needs no validation
            else if (!id.equals("")) {
                do_validation = false;
                setDisplayStringImpl(internalGetDisplayString());
                is_valid = 0;
                do_handle_etree = true;
            } else if (new_disp.toUpperCase().equals(internal_disp_trimmed.toUpperCase())) {
                do_validation = true;
            }

            // Clearing a nullable field that held a value stores an empty selection without
            // calling the validation, even when a branch above asked for validation.
            if (!help && new_disp.equals("") && nulls_allowed && !new_disp.equals(internal_disp_trimmed)) {
                doSelectionMadeTask(new_disp, new_disp, false);
                is_valid = 0;
            } else if (do_validation) {
                final int orig_val_mode = validation_mode;
                // A tree with a saved path pending needs the result before handleETreeHolder runs,
                // so the field switches to same-thread validation; the field-wide flag stays set
                // afterwards.
                if (etreeHolder != null && etreeHolder.hasSavedPathPending())
                    doValidationOnSameThread = true;

                if (doValidationOnSameThread) {
                    is_valid = doValidationImpl(help, orig_val_mode, new_disp);
                    // Same-thread validation applies the pending tree path only when the result
                    // was 0.
                    do_handle_etree = (is_valid == 0);
                } else {
                    // The caller sees 2 until the submitted task finishes validating.
                    is_valid = 2;
                    Runnable task = new ValidationRunnable(help, orig_val_mode, new_disp, is_transfering_focus);

                    // InputFields that are not located in a ContentPane have no
                    // task manager, so the shared pool is used for them
                    if (getContentPane() == null)
                        ApplicationThreadPool.submit(task);
                    else
                        (getContentPane().getTaskManager()).submitTask(task);
                }
            } else
                do_handle_etree = (is_valid == 0);

            if (do_handle_etree) {
                handleETreeHolder();
            }

            return is_valid;
        } else {
            // Non-editable or disabled fields still apply a pending tree selection and report that
            // focus may leave.
            handleETreeHolder();
            return 0;
        }
    }

    /**
     * Carries the validation arguments into a task for the pane's task manager or the shared pool,
     * so validation runs off the calling thread.
     */
    protected class ValidationRunnable implements Runnable {
        protected boolean help;
        protected int origValMode;
        protected String newDisp;
        protected boolean isTransferingFocus;

        public ValidationRunnable(boolean help, int origValMode, String newDisp, boolean isTransferingFocus) {
            super();
            this.help = help;
            this.origValMode = origValMode;
            this.newDisp = newDisp;
            this.isTransferingFocus = isTransferingFocus;
        }

        public void run() {
            // Claims the validation flag for the worker thread; if another thread already holds
            // it, lockValidation leaves that owner in place and the check below skips this run.
            lockValidation();
            if (is_validating_flag && Thread.currentThread() != validating_flag_owner) {
                return;
            }

            int result = doValidationImpl(help, origValMode, newDisp);

            // A result of 1 releases the flag at once and clears any pending focus transfer so
            // that focus stays in the field; for any other result the flag stays set until a
            // method that calls unlockValidation runs.
            if (result == 1) {
                unlockValidation();
                if (isTransferingFocus) {
                    EFocusHandler.clearFocusTransferState(InputField.this);
                }
            }
        }
    }

    public boolean isTableCellEditor() {
        return is_cell_editor;
    }

    /**
     * Cell editors drop the required label from the panel so that the editor fills the table cell.
     */
    public void setIsTableCellEditor(boolean is_cell_editor) {
        this.is_cell_editor = is_cell_editor;
        if (is_cell_editor) {
            remove(reqd_label);
        }
    }

    public void setTableCellEditor(AbstractCellEditor cellEditor) {
        // A non-null editor switches the field into cell-editor mode; passing null switches the
        // mode off but does not re-add the label.
        this.cellEditor = cellEditor;
        is_cell_editor = (cellEditor != null);
        if (is_cell_editor)
            remove(reqd_label);
    }

    public AbstractCellEditor getTableCellEditor() {
        return cellEditor;
    }

    public EclipseTable getTable() {
        // Without a cell editor there are no listeners to search, so no table can be found.
        if (cellEditor == null)
            return null;

        // return the first EclipseTable among the cell editor listeners
        CellEditorListener[] listeners = cellEditor.getCellEditorListeners();
        for (CellEditorListener listener : listeners)
            if (listener instanceof EclipseTable)
                return (EclipseTable) listener;

        return null;
    }

    protected int doValidationImpl(boolean help, int validation_mode, String new_disp) {
        // The mode travels to the validation as a decimal string, so mode 1 is passed as "1".
        return validation.validate(this, new_disp, help, Integer.toString(validation_mode));
    }

    public void setMultipleAllowed(boolean allowed) {
        // Only the secondary button is shown or hidden here; the keyboard binding for the
        // secondary action is decided once by installKeyboardActions during construction.
        allow_multiples = allowed;

        if (allow_multiples)
            addSecondaryButton();
        else
            removeSecondaryButton();
    }

    public void setMultipleDialogTitle(String title) {
        if (multiple_input_dialog != null)
            multiple_input_dialog.setTitle(title);
    }

    public int getBaseline(int width, int height) {
        // Negative sizes return 0 instead of being passed on; otherwise the baseline is the editor
        // component's, so layouts line this panel up by its text.
        if (width < 0 || height < 0)
            return 0;

        return (editor == null) ? super.getBaseline(width, height) : editor.getEditorComponent().getBaseline(width, height);
    }

    protected JButton createButton() {
        // The primary button also reports mouse presses to this field so that mousePressed can
        // record whether the popup was open before the click.
        InputFieldButton result = new InputFieldButton("");
        result.setToolTipText("Selection List (F10)");
        result.addMouseListener(this);
        return result;
    }

    protected JButton createSecondaryButton() {
        return new MultiInputFieldButton("");
    }

    protected Action createHelpAction() {
        // Bound to F10; runs a help lookup through canReleaseFocus and moves focus on only when
        // the result is 0 (accepted).
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                int val = canReleaseFocus(null, true, false);
                if (val == 0) {
                    transferFocus();
                }
            }
        };
    }

    protected Action createSecondaryAction() {
        return getSecondaryAction();
    }

    protected KeyStroke getSecondaryActionKeyStroke() {
        // Ctrl+Alt+M on key press opens the multiple-input dialog, matching the secondary button's
        // tooltip.
        return KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK, false);
    }

    protected ActionListener createSecondaryButtonActionListener() {
        return getSecondaryAction();
    }

    protected AbstractAction getSecondaryAction() {
        // Built once and shared by the key binding and the secondary button. If the editor does
        // not have focus, the dialog is deferred as the focus transfer target action so it opens
        // once focus arrives; otherwise it runs as a task.
        if (secondary_action == null) {
            secondary_action = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (!editor.hasFocus()) {
                        EFocusHandler.setTransferTargetAction(InputField.this, new Runnable() {
                            public void run() {
                                doMultiSelect();
                            }
                        });
                        return;
                    } else {
                        Runnable task = new Runnable() {
                            public void run() {
                                doMultiSelect();
                            }
                        };

                        // Fields outside a ContentPane have no task manager, so the shared
                        // application pool runs the dialog.
                        if (getContentPane() == null)
                            ApplicationThreadPool.submit(task);
                        else
                            getContentPane().getTaskManager().submitTask(task);
                    }
                }
            };
        }

        return secondary_action;
    }

    public void performSecondaryAction() {
        // Does nothing for fields without multiple values; otherwise focuses the field and opens
        // the dialog on the calling thread.
        if (!allowsMultiples())
            return;

        requestFocus();
        doMultiSelect();
    }

    protected void doMultiSelect() {
        // Uses internalGetValue so that the dialog opens without waiting for a running validation;
        // attribute 2 is replaced by multi_display so the full multi-valued display reaches the
        // dialog.
        EDynArray data = new EDynArray();
        EDynArray values = internalGetValue();
        values.set(2, multi_display);

        int ct = values.dcount(1);
        // Each stored value i becomes dialog row i, with the id in the first column and the
        // display in the second; two ids give two rows.
        for (int i = 1; i <= ct; i++) {
            data.set(i, 1, 1, values.get(1, i));
            data.set(i, 1, 2, values.get(2, i));
        }

        multiple_input_dialog.setTableData(data);
        multiple_input_dialog.showDialog(getContentPane());
        // Values are only written back when the user pressed OK and actually changed the table.
        if (multiple_input_dialog.getReturnValue().equals("OK") && multiple_input_dialog.tableHasChanged()) {
            values = new EDynArray();
            data = multiple_input_dialog.getTableData();
            ct = data.dcount();
            for (int i = 1; i <= ct; i++) {
                // skip blank rows
                if (!data.get(i, 1, 1).equals("")) {
                    values.set(1, i, data.get(i, 1, 1));
                    values.set(2, i, data.get(i, 1, 2));
                }
            }

            // Stores the collected ids and displays and moves focus on, as a popup selection
            // would.
            doSelectionMadeTask(values.toString(1), values.toString(2), true);
        }
    }

    protected void configureEditor() {
        // Installs the document that enforces the character limit, filters backslashes and closes
        // the popup while typing.
        editor.setDocument(new InputEditorDocument());

        if (editor instanceof JComponent) {
            InputMap imap = ((JComponent) editor).getInputMap();

            // Maps Ctrl+H to "none" so that the text component's default binding for it no longer
            // fires.
            imap.put(KeyStroke.getKeyStroke("ctrl H"), "none");
        }
    }

    protected InputFieldPopup createPopup() {
        // The popup reports mode changes to propertyChange, which re-runs validation in the chosen
        // mode, and reports selections to actionPerformed.
        InputFieldPopup result = new InputFieldPopup(this);
        result.setValidationModes(validation.getValidationModes());
        result.addPropertyChangeListener("mode", this);
        result.addActionListener(this);

        installPopupMenuListeners(result);

        // The popup cannot take focus, so the editor keeps it and the popup is driven by the
        // editor key bindings installed next.
        result.setFocusable(false);
        installPopupKeyboardActions(result);
        return result;
    }

    private void installPopupMenuListeners(InputFieldPopup popup) {
        // Every listener recorded in popupListeners, the field itself included, is attached to the
        // new popup.
        for (PopupMenuListener listener : popupListeners)
            popup.addPopupMenuListener(listener);
    }

    private void uninstallPopupMenuListeners(InputFieldPopup popup) {
        for (PopupMenuListener listener : popupListeners)
            popup.removePopupMenuListener(listener);
    }

    public void addPopupMenuListener(PopupMenuListener listener) {
        // The listener is recorded under popupLock so that popups built later also get it; the
        // current popup, read under the same lock, gets it immediately.
        InputFieldPopup popup;
        synchronized (popupLock) {
            popup = this.popup;
            popupListeners.add(listener);
        }

        if (popup != null)
            popup.addPopupMenuListener(listener);
    }

    public void removePopupMenuListener(PopupMenuListener listener) {
        // Mirrors addPopupMenuListener: future popups no longer get the listener and the current
        // one loses it.
        InputFieldPopup popup;
        synchronized (popupLock) {
            popup = this.popup;
            popupListeners.remove(listener);
        }

        if (popup != null)
            popup.removePopupMenuListener(listener);
    }

    protected void selectionMade(String new_id, String new_disp) {
        // Stores the new id and display itself, since no old values are passed.
        selectionMade(new_id, new_disp, null, null);
    }

    protected void selectionMade(String newId, String newDisp, String oldId, String oldDisplay) {
        // Transfers focus after the selection by default.
        selectionMade(newId, newDisp, oldId, oldDisplay, true);
    }

    /**
     * When oldId is given, the caller (doSelectionMadeTask) has already stored the new values and
     * passes the previous ones for the change event; otherwise the values are stored here and the
     * current ones serve as old values.
     */
    protected void selectionMade(String newId, String newDisp, String oldId, String oldDisplay, boolean doTransfer) {
        String old_id = id;

        String old_disp = internalGetDisplayString();

        if (oldId != null) {
            old_id = oldId;
            old_disp = oldDisplay;
        } else {
            setID(newId);
            setDisplayString(newDisp);
        }

        // The selection ends the validation cycle, so waiting readers of getID and
        // getDisplayString are released here.
        unlockValidation();

        EComponent transferTarget = null;
        EFocusTraversalPolicy eftp = null;
        ContentPane cp = getContentPane();
        Component triggerTarget = null;

        if (cp != null)
            eftp = cp.getEFocusTraversalPolicy();

        // The traversal policy's transfer target is used only when a transfer state is actually
        // set; without one, no focus transfer happens.
        if (eftp != null) {
            if (doTransfer) {
                transferTarget = eftp.getTransferStateNewTarget();
                triggerTarget = eftp.getTransferTriggerTarget();
            }
            if (!eftp.isTransferStateSet()) {
                doTransfer = false;
                transferTarget = null;
            }
        }

        if (doTransfer) {
            //a little bit of a patch for the EclipseTable 
            if (isTableCellEditor() && editor.getEditorComponent().hasFocus())
                EFocusHandler.canReleaseFocus(this, transferTarget, false, false);
        }

        handleFocusAfterSelect();

        // Fields with no validation and nulls disallowed mark themselves required while empty, so
        // an empty selection shows the required marker.
        if (!nulls_allowed && !hasValidation()) {
            if (newDisp.equals(""))
                setIsRequired(true);
            else
                setIsRequired(false);
        }

        // For Duplicates 
        if (!old_id.equals(newId) || (validate_on_enter && verf_on_dups)) {
            fireInputChangedWithoutTask(old_id, old_disp, newId, newDisp);
        }

        // Non-empty ids other than "new" are recorded in StaticDataManager under this field's
        // LastValidationList identifier.
        if (validation != null && validation.getValidationString() != null) {
            String identifier = LastValidationList.getIdentifier(this, true);
            if (identifier != null && !identifier.equals("") && !newId.equalsIgnoreCase("new") && !newId.equals("")) {
                StaticDataManager.setData(identifier, newId, true, false);
            }
        }

        // table cell editors skip the focus handling below
        if (!isTableCellEditor()) {

            Runnable r = null;
            EFocusTransferState state = null;

            if (cp != null)
                state = cp.getEFocusTransferState();

            // The pending target action is read and the transfer state cleared under the state's
            // monitor, so another thread cannot set a new action between the two steps.
            if (state != null) {
                synchronized (state) {
                    r = EFocusHandler.getTransferTargetAction(this);
                    EFocusHandler.clearFocusTransferState(this);
                }
            } else
                EFocusHandler.clearFocusTransferState(this);

            // A pending target action, such as a deferred dialog or focus move, replaces the
            // normal focus transfer.
            if (r != null)
                r.run();
            else if (doTransfer) {
                if (transferTarget != null) {
                    transferTarget.requestFocus();

                    // When the transfer was triggered by a button that is the target, or whose
                    // grandparent is the target's parent, the button is clicked with a 200 ms
                    // press so the user's click is not lost.
                    if (triggerTarget instanceof AbstractButton) {
                        Component triggerParent = null;

                        triggerParent = triggerTarget.getParent();

                        if (triggerParent != null)
                            triggerParent = triggerParent.getParent();

                        if (triggerTarget == transferTarget ||
                                (triggerParent != null && triggerParent == ((Component) transferTarget).getParent()))
                            ((AbstractButton) triggerTarget).doClick(200);
                    }

                } else
                    focusTransferHandler();
            }
        }
    }

    protected void handleFocusAfterSelect() {
        // A screen-supplied focus runnable replaces the default step of letting EFocusHandler
        // allow the transfer.
        if (focus_runnable != null)
            focus_runnable.run();
        else
            EFocusHandler.allowTransfer(this);
    }

    protected void focusTransferHandler() {
        // Focus is moved on only when this field still has it, so a user who already clicked
        // elsewhere is not pulled back.
        if (editor.getEditorComponent().hasFocus()) {
            EFocusHandler.transferFocus(this, false, false);
        }
    }

    public boolean isPopupVisible() {
        // Reads the field once so that the null test and isVisible use the same popup.
        InputFieldPopup popup = this.popup;

        if (popup == null)
            return false;
        return popup.isVisible();
    }

    public void hidePopup() {
        // Releases the validation flag before hiding so that readers waiting on the result are not
        // blocked by a dismissed popup.
        unlockValidation();

        InputFieldPopup popup = this.popup;
        if (popup != null)
            popup.setVisible(false);
    }

    protected ActionListener createButtonActionListener() {
        return this;
    }

    protected ActionListener createEditorActionListener() {
        return this;
    }

    protected void installPopupKeyboardActions(InputFieldPopup popup) {
        // Page, home, end and escape keys are bound on the editor while a popup exists; the up and
        // down actions are only kept here and are placed in the action map while the popup is
        // visible (setUpDownActions), so arrows drive the popup only then.
        JComponent ed_comp = (JComponent) getEditor().getEditorComponent();
        ActionMap amap = ed_comp.getActionMap();
        InputMap imap = ed_comp.getInputMap(JComponent.WHEN_FOCUSED);

        amap.put("pgUpAction", popup.createPgUpAction());
        amap.put("pgDownAction", popup.createPgDownAction());
        amap.put("homeAction", popup.createHomeAction());
        amap.put("endAction", popup.createEndAction());
        amap.put("escAction", createEscapeAction());

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "upAction");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "downAction");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "pgUpAction");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "pgDownAction");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, Event.CTRL_MASK), "homeAction");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, Event.CTRL_MASK), "endAction");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escAction");

        popup_up_action = popup.createUpAction();
        popup_down_action = popup.createDownAction();
    }

    protected void teardownPopup(InputFieldPopup popup) {
        // Removes the popup's actions from the editor's action map and forgets the stored up and
        // down actions before detaching the menu listeners.
        JComponent ed_comp = (JComponent) getEditor().getEditorComponent();
        ActionMap amap = ed_comp.getActionMap();
        InputMap imap = ed_comp.getInputMap(JComponent.WHEN_FOCUSED);

        amap.put("pgUpAction", null);
        amap.put("pgDownAction", null);
        amap.put("homeAction", null);
        amap.put("endAction", null);
        amap.put("escAction", null);

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "upAction");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "downAction");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "pgUpAction");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "pgDownAction");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, Event.CTRL_MASK), "homeAction");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, Event.CTRL_MASK), "endAction");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escAction");

        popup_up_action = null;
        popup_down_action = null;

        uninstallPopupMenuListeners(popup);
    }

    protected Action createEscapeAction() {
        // Escape cancels the popup, clearing any pending focus transfer so that focus stays in the
        // field.
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cancelPopup();
            }
        };
    }

    protected void setUpDownActions(boolean install) {
        // Called with true when the popup becomes visible and false when it hides, so the arrow
        // keys only move through the popup list while it is shown.
        ActionMap amap = ((JComponent) getEditor().getEditorComponent()).getActionMap();

        if (install) {
            amap.put("upAction", popup_up_action);
            amap.put("downAction", popup_down_action);
        } else {
            amap.put("upAction", null);
            amap.put("downAction", null);
        }
    }

    protected void cancelPopup() {
        // Clearing the transfer state first means hiding the popup does not move focus to a
        // pending target.
        EFocusHandler.clearFocusTransferState(this);
        hidePopup();
    }

    // PropertyChangeListener
    public void propertyChange(PropertyChangeEvent e) {
        // Only registered for the popup's "mode" property, whose new value is an Integer mode; the
        // field re-validates as a help request in that mode, treating it as a focus transfer.
        unlockValidation();
        doValidation(true, ((Integer) e.getNewValue()).intValue(), true, false);
    }

    protected void doSelectionMadeTask(String newID, String disp, boolean doTransfer) {
        // For a transfer without an existing state, this field records itself as the transfer
        // source so that selectionMade can move focus afterwards.
        if (doTransfer) {
            EFocusTransferState state = EFocusHandler.getFocusTransferState(getContentPane());

            if (state == null) {
                EFocusHandler.setFocusTransferState(this, null, false);
            } else {
                synchronized (state) {
                    if (!state.getHasState())
                        EFocusHandler.setFocusTransferState(this, null, false);
                }
            }
        }

        // An empty display falls back to the id, so ("123", "") shows "123".
        final String newDisplay = (disp != null && !"".equals(disp)) ? disp : newID;
        // Old values are captured before the new ones are stored so that selectionMade can report
        // the change correctly.
        final String oldId = id;
        final String oldDisplay = internalGetDisplayString();

        setID(newID);
        setDisplayString(newDisplay);

        final boolean f_doTransfer = doTransfer;
        final String f_newID = newID;

        Runnable r = new Runnable() {
            public void run() {
                selectionMade(f_newID, newDisplay, oldId, oldDisplay, f_doTransfer);
                handleETreeHolder();
            }
        };

        // Runs at once outside a pane, in same-thread mode or off the event thread; on the event
        // thread it is queued on the pane's task manager.
        if (getContentPane() == null || doValidationOnSameThread || !SwingUtilities.isEventDispatchThread())
            r.run();
        else
            getContentPane().getTaskManager().submitTask(r);
    }

    /**
     * Tree whose saved selection path is applied once this field's validation settles; gaining
     * focus clears it.
     */
    protected ETree etreeHolder = null;

    public void setETreeHolder(ETree etreeHolder) {
        this.etreeHolder = etreeHolder;
    }

    public void handleETreeHolder() {
        // The saved path is applied once and the tree is then forgotten, so repeated calls do
        // nothing.
        if (etreeHolder != null && etreeHolder.hasSavedPathPending()) {
            etreeHolder.setSelectionPathUsingSavedPath(true);
            etreeHolder = null;
        }
    }

    // ActionListener - reacts to the action of the button AND pressed enter key
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        if (src.equals(editor)) {
            // The popup must exist before its visibility is tested below.
            getPopupMenu(); /* Create the popup if needed */

            // With the popup closed, Enter validates (forced when validate-on-enter is set, or
            // only when the text changed) or simply moves focus; with it open, Enter takes the
            // highlighted row.
            if (!popup.isVisible()) {
                EFocusHandler.setFocusTransferState(this, null, false);
                if (validate_on_enter)
                    doValidation(false, true, true);
                else if (shouldValidateField())
                    doValidation(false, true);
                else
                    focusTransferHandler();
            } else
                doSelectionFromPopup();
        } else if (src.equals(popup)) {
            doSelectionFromPopup();
        } else if (src.equals(primary_button)) {
            // mousePressed recorded that the popup was open, so this click only closes it.
            if (hiding_popup) {
                hidePopup();
                hiding_popup = false;
            } else if (!editor.hasFocus()) {
                EFocusHandler.setTransferTargetAction(this, new Runnable() {
                    public void run() {
                        transferFocus();
                    }
                });
                return;
            } else
                doValidation(true, validation.getDefaultHelpMode(), false, false);
        } else if (e.getActionCommand().equals("Last ID")) {
            // ".." is recalled as the last ID by doValidation; "." is validated as typed.
            editor.setText("..");
            doValidation(false, false);
        } else if (e.getActionCommand().equals("Last ID List")) {
            editor.setText(".");
            doValidation(false, false);
        } else if (e.getActionCommand().equals("Copy Help ID to Clipboard")) {
            copyHelpIDToClipboard();
        } else if (e.getActionCommand().equals("Customize Input Field Properties")) {
            // Open Properties Dialog
            CustomizationPropertiesSetup.showPropertiesDialog(getContentPane(), this);
        }
    }

    private void doSelectionFromPopup() {
        // The popup is hidden first, which also releases the validation flag.
        hidePopup();

        // Table cell editors register a focus proxy so that, after the selection, the table moves
        // to the next column cell through its own action.
        if (isTableCellEditor()) {
            EclipseTable table = getTable();
            if (table == null) {
                (new EclipseThreadWorker() {
                    protected Void run() {
                        if (!isShowing())
                            LOGGER.error("Cannot select from popup for offscreen null-table child - mostly harmless(?)");
                        else
                            LOGGER.error("Cannot select from popup for onscreen null-table child - possible problem (!)");
                        return null;
                    }
                }).runLaterWithSwingUI();
                // A cell editor without an EclipseTable listener cannot continue, so the failure
                // is logged on the Swing thread and thrown.
                throw new IllegalStateException("Table cell editor owned by null table.");
            }

            ActionMap amap = table.getActionMap();
            Action action = amap.get("selectNextColumnCell");
            ActionEvent aEvent = new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "selectNextColumnCell");

            EclipseTableUI eTabUI = (EclipseTableUI) table.getUI();
            EFocusHandler.setTransferTargetAction(table, new FocusProxyAction(eTabUI, action, aEvent));
        }

        InputFieldPopup popup = getPopupMenu();
        // Takes the popup's selected id and the first display cell of the selected row.
        doSelectionMadeTask(popup.getSelectedID(), popup.getSelectedDisplayData().toString(1, 1, 1), true);
    }

    @Override
    public void copyHelpIDToClipboard() {
        // A missing or empty help ID shows a warning instead of copying an empty string.
        String help_id = getHelpID();
        if (help_id == null || help_id.isEmpty()) {
            String message = "Warning! No Help ID found for this Input Field!";
            EclipseOptionPane.showWarningMessage("no_help", getContentPane(), message);
        } else {
            Tools.copyStringToClipboard(help_id);
        }
    }

    /**
     * Set on each button press to whether the popup was visible, so that the following click can
     * close the popup instead of reopening it.
     */
    protected boolean hiding_popup = false;

    public void mousePressed(MouseEvent e) {
        // A press arrives before the button's action event, which is why the popup state is
        // recorded here.
        hiding_popup = (popup != null && isPopupVisible());
        editor.requestFocus();
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Clears any pending focus transfer, turns the primary button into its close icon and
        // binds the arrow keys to the popup.
        EFocusHandler.clearFocusTransferState(this);

        ((InputFieldButton) primary_button).setMode(InputField.X_MODE);

        setUpDownActions(true);
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // A validation-supplied icon takes precedence over the default question icon when the
        // popup closes.
        if (validation != null && validation.getPrimaryButtonIcon() != null)
            ((InputFieldButton) primary_button).setIcon(validation.getPrimaryButtonIcon());
        else
            ((InputFieldButton) primary_button).setMode(InputField.QUESTION_MODE);

        setUpDownActions(false);
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        cancelPopup();
    }

    public void clearValue() {
        clearValue(true);
    }

    public void clearValue(boolean shouldReSendEvent) {

        // When no change event is sent, the background rule's value-change listener will not fire,
        // so it is refreshed here instead.
        if (!shouldReSendEvent && backgroundColorProperty != null && backgroundColorProperty.doRefreshOnValueChange()) {
            refreshCustomBackgroundColorProperty();
        }

        setValue("", "", shouldReSendEvent);
    }

    public void setIDLength(int length) {
        // 0 or less means no limit; with 5, the id "ABCDEFG" is stored as "ABCDE".
        max_id_length = length;
    }

    private void setIDImpl(String id) {
        // Truncates to max_id_length when a positive limit is set, and marks the field validated
        // so that closing the window is not blocked by the initial ID check.
        if (max_id_length > 0 && id.length() > max_id_length)
            this.id = id.substring(0, max_id_length);
        else
            this.id = id;
        setHasBeenValidated();
    }

    public void setID(String id) {
        // Written under the write lock so that readers holding the read lock in getValue see a
        // consistent id.
        ReadWriteLockTools.getWriteLock(lock);
        try {
            setIDImpl(id);
        } finally {
            ReadWriteLockTools.releaseWriteLock(lock);
        }
    }

    public String getID() {
        // Reads the id under the read lock, then waits through checkValidationLock for any
        // validation another thread is running; it repeats if the id changed meanwhile, so the
        // value returned is the one after validation.
        String ret;
        do {
            ret = null;
            ReadWriteLockTools.getReadLock(lock);
            try {
                ret = id;
            } finally {
                ReadWriteLockTools.releaseReadLock(lock);
            }
            checkValidationLock();
        } while ((id != null || ret != null) && !(id.equals(ret)));
        return ret;
    }

    public String internalGetID() {
        // Returns the raw field with no lock and no waiting, for callers such as doValidation that
        // run inside the validation itself.
        return id;
    }

    public String getDisplayString() {
        // Same wait-and-reread loop as getID, applied to the display text.
        String ret;
        do {
            ret = null;
            ReadWriteLockTools.getReadLock(lock);
            try {
                ret = display;
            } finally {
                ReadWriteLockTools.releaseReadLock(lock);
            }
            checkValidationLock();
        } while (display != ret && (display == null || !display.equals(ret)));
        return ret;
    }

    public String internalGetDisplayString() {
        // Raw display text with no lock and no waiting.
        return display;
    }

    public void setValue(String value) {
        // Uses one string as both id and display.
        setValue(value, value);
    }

    public void setValue(String id, String display, boolean shouldReSendEvent) {
        // The flag decides whether input change listeners are notified of the new value.
        EventThreadRunner.runMethod(new InputThreadSafeRunner(ThreadEventMethod.SET_VALUE, id, display, shouldReSendEvent));
    }

    public void setValue(String id, String display) {
        // Sets both parts without notifying change listeners.
        EventThreadRunner.runMethod(new InputThreadSafeRunner(ThreadEventMethod.SET_VALUE, id, display, false));
    }

    private void setValueImpl(String id, String display, boolean shouldReSendEvent) {
        // Runs under the runner's write lock; getID takes the read lock as well, which a
        // ReentrantReadWriteLock allows for the thread holding the write lock.
        String oldID = getID();
        String oldDisp = getDisplayString();
        setID(id);
        setDisplayString(display);

        if (shouldReSendEvent)
            fireInputChangedWithoutTask(oldID, oldDisp, id, display);

        // The watermark shows only while the editor text is blank.
        setWatermarkVisible(editor.getText().trim().equals(""));

        // Layout and repaint are only needed when a watermark is configured.
        if (watermarkText != null) {
            invalidate();
            revalidate();
            repaint();
        }
    }

    public void setValue(EDynArray value) {
        EventThreadRunner.runMethod(new InputThreadSafeRunner(ThreadEventMethod.SET_VALUE_EDYN, value));
    }

    private void setValueImpl(EDynArray value) {
        // Attribute 1 holds the id, attribute 2 the display and attribute 3 the overridden flag;
        // an empty display falls back to the id as stored, which is already cut to max_id_length.
        setID(value.toString(1));
        String disp = value.toString(2);
        if ("".equals(disp))
            disp = id;
        setDisplayString(disp);
        setOverriden(value.toBoolean(3));

        setWatermarkVisible(editor.getText().trim().equals(""));

        if (watermarkText != null) {
            invalidate();
            revalidate();
            repaint();
        }
    }

    public EDynArray getValue() {
        // Returns the same three-attribute layout that setValue(EDynArray) reads, with the
        // overridden flag as "1" or "0".
        EDynArray result = new EDynArray();
        ReadWriteLockTools.getReadLock(lock);
        try {
            result.set(1, getID());
            result.set(2, getDisplayString());
            result.set(3, isOverriden() ? "1" : "0");
        } finally {
            ReadWriteLockTools.releaseReadLock(lock);
        }
        return result;
    }

    /**
     * Like getValue, but reads the id and display directly without
     * waiting for a running validation
     */
    public EDynArray internalGetValue() {
        // Used by doMultiSelect so that opening the dialog never blocks on a running validation.
        EDynArray result = new EDynArray();
        ReadWriteLockTools.getReadLock(lock);
        try {
            result.set(1, internalGetID());
            result.set(2, internalGetDisplayString());
            result.set(3, isOverriden() ? "1" : "0");
        } finally {
            ReadWriteLockTools.releaseReadLock(lock);
        }
        return result;
    }

    public void setCaretPosition(int pos) {
        editor.setCaretPosition(pos);
    }

    public void setButtonToolTips(String button1, String button2) {
        // Null leaves the current tooltip, and a missing button is skipped.
        if (button1 != null && primary_button != null)
            primary_button.setToolTipText(button1);

        if (button2 != null && secondary_button != null)
            secondary_button.setToolTipText(button2);
    }

    public void setNullsAllowed(boolean allowed) {
        nulls_allowed = allowed;
    }

    public void setBackSlashAllowed(boolean allowed) {
        // InputEditorDocument drops a typed backslash unless this is set.
        allow_back_slash = allowed;
    }

    public boolean getNullsAllowed() {
        return nulls_allowed;
    }

    public void setOverriden(boolean overriden) {
        // Overridden values are shown in bold; the change runs under the write lock through the
        // runner.
        EventThreadRunner.runMethod(new InputThreadSafeRunner(ThreadEventMethod.SET_OVERRIDEN,
                new Boolean(overriden)));
    }

    private void setOverridenImpl(boolean overriden) {
        is_overriden = overriden;
        if (editor != null)
            editor.setFont(editor.getFont().deriveFont(is_overriden ? Font.BOLD : Font.PLAIN));
    }

    public boolean isOverriden() {
        boolean b = false;
        ReadWriteLockTools.getReadLock(lock);
        try {
            b = is_overriden;
        } finally {
            ReadWriteLockTools.releaseReadLock(lock);
        }
        return b;
    }

    public void setPreferredWidth(int num_chars) {
        // Runs setPreferredWidthImpl under the write lock through the runner.
        EventThreadRunner.runMethod(new InputThreadSafeRunner(ThreadEventMethod.SET_PREFERRED_WIDTH, new Integer(num_chars)));
    }

    private void setPreferredWidthImpl(int num_chars) {
        // With an editor, the width is set in columns; without one, it is computed: an 'm' 8 px
        // wide and 10 characters give 80 px, plus each button's preferred width.
        if (editor != null) {
            editor.setColumns(num_chars);
        } else {
            FontMetrics fm = getFontMetrics(getFont());

            if (num_chars > 0) {
                Dimension size = getPreferredSize();
                size.width = fm.charWidth('m') * num_chars;

                if (primary_button != null)
                    size.width += primary_button.getPreferredSize().width;

                if (secondary_button != null)
                    size.width += secondary_button.getPreferredSize().width;

                setPreferredSize(size);
            }
        }
    }

    public void selectAll() {
        // The SELECT_ALL case is the only runner case that does not take the write lock.
        EventThreadRunner.runMethod(new InputThreadSafeRunner(ThreadEventMethod.SELECT_ALL));
    }

    private void selectAllImpl() {
        if (editor != null)
            editor.selectAll();
    }

    public void setEditable(boolean editable) {
        // A direct call is not a rule refresh, so disablePropertyOverride may still keep the field
        // read-only when the disabled rule applies.
        setEditable(editable, false);
    }

    private void setEditable(boolean editable, boolean byDisableProperty) {
        // Passes the requested state through the disabled rule before it is applied under the
        // write lock.
        editable = disablePropertyOverride(editable, is_editable, byDisableProperty);
        EventThreadRunner.runMethod(new InputThreadSafeRunner(ThreadEventMethod.SET_EDITABLE, new Boolean(editable)));
    }

    /**
     * Returns the state to apply and records in wasDisabledByProperty whether the rule caused it.
     * Example: after the screen calls setEditable(false), a refresh whose rule no longer disables
     * passes (true, refreshing), finds the field not disabled by the rule and currently read-only,
     * and keeps it read-only, so a rule never reopens a field the screen closed.
     */
    private boolean disablePropertyOverride(boolean setEditable, boolean currentStatus, boolean refreshingProperty) {
        // Check if we need to override/propagate the regular disable property if
        // present
        if (disabledProperty != null && (setEditable || refreshingProperty)) {
            boolean shouldDisable = disabledProperty.isDisabled(InputField.this);

            if (setEditable) {
                if (shouldDisable) {
                    // Override to disable if property serves to disable
                    setEditable = false;
                    wasDisabledByProperty = true;
                } else if (refreshingProperty && !wasDisabledByProperty && !currentStatus) {
                    // Prevent property from setting screen editable
                    setEditable = false;
                } else {
                    wasDisabledByProperty = false;
                }
            } else {
                // A plain request to make the field read-only clears the flag; a rule refresh that
                // disables sets it.
                wasDisabledByProperty = refreshingProperty;
            }
        } else {
            wasDisabledByProperty = false;
        }

        return setEditable;
    }

    /**
     * Current editability, read by isEditable and compared in setEditableImpl to decide whether
     * the property change fires.
     */
    protected boolean is_editable = true;

    private void setEditableImpl(boolean editable) {
        // Edition-disabled and masked fields are forced read-only whatever the caller asked for.
        if (edition_disabled) {
            editable = false;
            wasDisabledByProperty = false;
        }

        if (isMasked()) {
            editable = false;
            wasDisabledByProperty = false;
        }

        boolean was_editable = is_editable;
        is_editable = editable;

        if (editor != null) {
            editor.setEditable(editable);
            // Read-only fields use the disabled color for both focus states and drop the highlight
            // border.
            if (!editable) {
                inactive_bg = disabled_bg;
                active_bg = disabled_bg;
                editor.setBackground(inactive_bg);
                editor.setForeground(Color.black);

                if (active_border != null) {
                    editor.setBorder(originalFieldBorder);
                }
            } else {
                active_bg = UIManager.getColor("InputField.highlight");
                inactive_bg = default_bg;
                // The highlight border is only applied to a focused field when both this field and
                // the user preferences enable highlighting.
                if (editor.getEditorComponent().hasFocus()) {
                    editor.setForeground(Color.black);
                    boolean do_highlight = (isHighlightEnabled() && UserPreferences.getBooleanField(UserPreferences.USE_HIGHLIGHT));
                    if (active_border != null && do_highlight)
                        editor.setBorder(active_border);
                } else {
                    if (active_border != null) {
                        editor.setBorder(originalFieldBorder);
                    }
                    editor.setBackground(inactive_bg);
                    editor.setForeground(default_fg);
                }
            }
        }

        // A button is enabled only when the field is both editable and enabled.
        if (primary_button != null)
            if (editable)
                primary_button.setEnabled(is_enabled);
            else
                primary_button.setEnabled(editable);

        if (secondary_button != null)
            if (editable)
                secondary_button.setEnabled(is_enabled);
            else
                secondary_button.setEnabled(editable);

        // The event fires only on an actual change, which is what the custom properties' listeners
        // react to.
        if (was_editable != is_editable) {
            firePropertyChange(EDITABLE_PROPERTY, was_editable, is_editable);
        }

        // The required marker is redrawn, since its display may depend on editability.
        updateRequiredLabel();
    }

    public boolean isEditable() {
        // Taking and releasing the read lock makes the caller wait for any thread currently
        // holding the write lock before the flag is read.
        ReadWriteLockTools.getReadLock(lock);
        ReadWriteLockTools.releaseReadLock(lock);
        return is_editable;
    }

    /**
     * Two independent masks: is_masked is set by setMasked and is_masked_ud by the display refresh
     * from the disabled rule; the field is shown masked while either is set.
     */
    protected boolean is_masked = false;
    protected boolean is_masked_ud = false;

    public void setMasked(boolean masked) {
        EventThreadRunner.runMethod(new InputThreadSafeRunner(ThreadEventMethod.SET_MASKED,
                new Boolean(masked), new Boolean(false)));
    }

    private void setMasked(boolean masked, boolean ud_property) {
        // Passes the user-defined flag that selects which of the two masks is changed.
        EventThreadRunner.runMethod(new InputThreadSafeRunner(ThreadEventMethod.SET_MASKED,
                new Boolean(masked), new Boolean(ud_property)));
    }

    protected void setMaskedImpl(boolean masked, boolean ud_property) {
        // Setting a mask to its current value does nothing.
        if (ud_property) {
            if (is_masked_ud == masked)
                return;
            is_masked_ud = masked;
        } else {
            if (is_masked == masked)
                return;
            is_masked = masked;
        }


        if (is_masked || is_masked_ud) {
            // Masking forces the field read-only and hides the value; unmasking does not make the
            // field editable again, which is left to setEditable.
            setEditableImpl(false);
            editor.setText("***");
        } else {
            // if we restore the mask and the text is *** that means nobody changed
            // the text so we can sent back to the display
            if (editor.getText().equals("***"))
                editor.setText(getDisplayString());
        }
    }

    public boolean isMasked() {
        // Reports only the programmatic mask; the rule-driven mask is not included.
        ReadWriteLockTools.getReadLock(lock);
        ReadWriteLockTools.releaseReadLock(lock);
        return is_masked;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A direct call is not a rule refresh.
        setEnabled(enabled, false);
    }

    private void setEnabled(boolean enabled, boolean byProperty) {
        // Unlike setEditable, this runs setEnabledImpl on the calling thread without the runner or
        // the write lock.
        enabled = disablePropertyOverride(enabled, is_enabled, byProperty);
        setEnabledImpl(enabled);
    }

    public void setEnabledReal(boolean enabled) {
        // Toggles the editor's Swing enabled state, where setEnabledImpl only toggles its
        // editability; the buttons are left alone and the edition check is not applied.
        enabled = disablePropertyOverride(enabled, is_enabled, false);
        is_enabled = enabled;
        if (editor != null) {
            editor.setEnabled(enabled);
            if (!enabled) {
                active_bg = disabled_bg;
                inactive_bg = disabled_bg;

                ((JTextComponent) editor).setDisabledTextColor(Color.black);

                editor.setForeground(Color.black);
            } else {
                active_bg = UIManager.getColor("InputField.highlight");
                inactive_bg = default_bg;
                editor.setForeground(default_fg);
            }
        }
    }

    private void setEnabledImpl(boolean enabled) {
        // Edition-disabled fields stay disabled whatever the caller asked for.
        if (edition_disabled) {
            enabled = false;
            wasDisabledByProperty = false;
        }

        is_enabled = enabled;
        if (editor != null) {
            editor.setEditable(enabled);
            if (!enabled) {
                active_bg = disabled_bg;
                inactive_bg = disabled_bg;

                ((JTextComponent) editor).setDisabledTextColor(Color.black);

                editor.setForeground(Color.black);
            } else {
                active_bg = UIManager.getColor("InputField.highlight");
                inactive_bg = default_bg;

                editor.setForeground(default_fg);
            }
        }

        // Buttons follow the same rule as in setEditableImpl: enabled only when the field is both
        // enabled and editable.
        if (primary_button != null)
            if (enabled)
                primary_button.setEnabled(is_editable);
            else
                primary_button.setEnabled(enabled);

        if (secondary_button != null)
            if (enabled)
                secondary_button.setEnabled(is_editable);
            else
                secondary_button.setEnabled(enabled);

        // Repaints the editor with its unfocused colors for the new state.
        componentDeactivated(null);
    }

    public boolean isEnabled() {
        // Reports the field's own flag rather than the panel's Component state.
        return is_enabled;
    }

    public void transferFocus() {
        // Starts traversal from the editor component, which is what actually holds focus.
        if (editor != null)
            editor.getEditorComponent().transferFocus();
        else
            super.transferFocus();
    }

    public void requestFocus() {
        // Runs requestFocusImpl under the write lock through the runner.
        EventThreadRunner.runMethod(new InputThreadSafeRunner(ThreadEventMethod.REQUEST_FOCUS));
    }

    public void requestFocusImpl() {
        // Only asks for focus when the editor does not already have it.
        if (editor != null) {
            if (!editor.hasFocus())
                editor.requestFocusInWindow();
        } else
            super.requestFocusInWindow();
    }

    public boolean requestFocus(boolean temporary) {
        Boolean b = (Boolean) EventThreadRunner.runMethod(
                new InputThreadSafeRunner(ThreadEventMethod.REQUEST_FOCUS_RETURN, new Boolean(temporary)));
        // A null runner result is reported as a failed request.
        if (b == null)
            return false;
        return b.booleanValue();
    }

    /**
     * Requests focus for the editor, passing the temporary flag through;
     * returns false if the editor already has focus
     */
    private boolean requestFocusImpl(boolean temporary) {
        if (editor != null) {
            if (!editor.hasFocus()) {
                return editor.requestFocus(temporary);
            } else {
                return false;
            }
        } else
            return super.requestFocus(temporary);
    }

    public boolean requestFocusInWindow() {
        Boolean b = (Boolean) EventThreadRunner.runMethod(
                new InputThreadSafeRunner(ThreadEventMethod.REQUEST_FOCUS_IN_WINDOW));
        // A null runner result is reported as false.
        if (b == null)
            return false;
        return b.booleanValue();
    }

    private boolean requestFocusInWindowImpl() {
        // Returns false when the editor already has focus, as no request is made.
        if (editor != null) {
            if (!editor.hasFocus())
                return editor.requestFocusInWindow();
        } else
            return super.requestFocusInWindow();
        return false;
    }

    public InputFieldEditor getEditor() {
        return editor;
    }

    public Font getFont() {
        // The panel's font is the editor's font, so font changes reach the text.
        return (editor == null) ? super.getFont() : editor.getFont();
    }

    public void setFont(Font font) {
        if (editor == null) {
            super.setFont(font);
        } else {
            editor.setFont(font);
        }
    }

    public void setDisabledBackground(Color c) {
        // Re-applies the current editable and enabled states so that the new disabled color shows
        // at once.
        disabled_bg = c;
        setEditable(isEditable());
        setEnabled(isEnabled());
    }

    public void setActiveBackground(Color c) {
        active_bg = c;
    }

    public Color getActiveBackground() {
        return active_bg;
    }

    public boolean isHighlightEnabled() {
        return highlight_enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlight_enabled = enabled;
    }

    public void setSelectWhenFocused(boolean select) {
        sel_when_focused = select;
    }

    public boolean selectWhenFocused() {
        return sel_when_focused;
    }

    public void setAsInitialIDField(boolean is_id_field) {
        // An initial ID field that has never been validated may let its window close without
        // validation (canReleaseFocusImpl).
        this.is_id_field = is_id_field;
    }

    public void setVerifyOnDuplicates(boolean verf_on_dups) {
        this.verf_on_dups = verf_on_dups;
    }

    public void setValidateOnEnter(boolean validate_on_enter) {
        this.validate_on_enter = validate_on_enter;
    }

    public boolean getValidateOnEnter() {
        return validate_on_enter;
    }

    /**
     * Whether this field was marked as the initial ID field of its screen.
     */
    public boolean isInitialIDField() {
        return is_id_field;
    }

    /**
     * Resets the validated state; this has to be called externally.
     */
    public void resetIDFieldState() {
        // Only this method clears the flag; setIDImpl and both fire methods set it.
        has_validated = false;
    }

    protected boolean hasBeenValidated() {
        return has_validated;
    }

    protected final void setHasBeenValidated() {
        has_validated = true;
    }

    /**
     * Adds an InputChangeListener; other listener types are ignored
     */
    public synchronized void addInputChangeListener(EventListener l) {
        if (l instanceof InputChangeListener)
            addInputListener((InputChangeListener) l);
    }

    private void addInputListener(InputChangeListener l) {
        // Listeners are stored in the event delegate under the input-change type.
        eventDelegate.addEventListener(EventType.INPUT_CHANGE_LISTENER, l);
    }

    public synchronized void removeInputChangeListener(InputChangeListener l) {
        eventDelegate.removeEventListener(EventType.INPUT_CHANGE_LISTENER, l);
    }

    protected void fireInputChanged(String old_id, String old_disp, String new_id, String new_disp) {
        // Delivered through the delegate's task-based path, which uses the pane's task manager
        // supplied in initComponents.
        InputChangeEvent evt = new InputChangeEvent(this, old_id, old_disp, new_id, new_disp);
        eventDelegate.fireEventUsingTask(EventType.INPUT_CHANGE_LISTENER, evt);
        setHasBeenValidated();
    }

    protected void fireInputChangedWithoutTask(String old_id, String old_disp, String new_id, String new_disp) {
        // Delivered directly on the calling thread; selectionMade and setValueImpl use this path.
        InputChangeEvent evt = new InputChangeEvent(this, old_id, old_disp, new_id, new_disp);
        eventDelegate.fireEvent(EventType.INPUT_CHANGE_LISTENER, evt);
        setHasBeenValidated();
    }

    public void setIsRequired(boolean is_req) {
        // Stored first so that the label runner reads the new value.
        required = is_req;
        updateRequiredLabel();
    }

    public boolean getIsRequired() {
        return required;
    }

    protected void updateRequiredLabel() {
        // The classic look shows a red "*" or, when not required, paints the label in its
        // background color so the width stays; other themes show an icon on the editor's text
        // prompt, or on the label when there is no prompt.
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            @Override
            public void run() {
                if (EclipseUIDefaults.getSolarTheme().useClassicLookAndFeel()) {
                    if (required) {
                        reqd_label.setForeground(Color.red);
                        reqd_label.setText("*");
                        reqd_label.setToolTipText("Required Field");
                    } else {
                        reqd_label.setForeground(reqd_label.getBackground());
                        reqd_label.setToolTipText(null);
                    }
                } else {
                    if (required) {
                        Icon icon = getRequiredIcon(DEFAULT_REQUIRED_ICON_SIZE);
                        if (editor != null && textPrompt != null) {
                            textPrompt.setIcon(icon);
                            textPrompt.setToolTipText("Required Field");
                        } else {
                            reqd_label.setIcon(icon);
                            reqd_label.setToolTipText("Required Field");
                        }
                    } else {
                        if (editor != null && textPrompt != null) {
                            textPrompt.setIcon(null);
                            textPrompt.setToolTipText(null);
                        } else {
                            reqd_label.setIcon(null);
                            reqd_label.setToolTipText(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Point size used for the required icon when no text prompt size is given.
     */
    public static final int DEFAULT_REQUIRED_ICON_SIZE = 11;

    /**
     * Returns the required field icon
     *
     * @return Icon
     */
    public static Icon getRequiredIcon(int pt) {
        // A size of 0 or less is derived from a plain label's font: a 12-point font gives 8, and a
        // 16-point font gives 12, which is capped at 11.
        if (pt <= 0) {
            JLabel testLabel = new JLabel();
            pt = Math.min(testLabel.getFont().getSize() - 4, DEFAULT_REQUIRED_ICON_SIZE);
        }

        Icon icon =
                EclipseIcon.REQUIRED.getImage(pt,
                        new Color(255, 0, 0, 160),
                        new Color(0, 0, 0, 0));
        return icon;
    }

    public void addRequiredSpace() {
        // Reserves the label's width with a "*" that updateRequiredLabel paints in the background
        // color while the field is not required.
        reqd_label.setText("*");
    }

    public void removeRequiredSpace() {
        reqd_label.setText("");
    }

    /**
     * Shows the context menu below the field
     */
    private void display_popup_menu(MouseEvent e) {
        // The menu is positioned at the click's x coordinate, directly below the field.
        boolean is_editable_and_enabled = (isEditable() && isEnabled());
        EPopupMenu popup_menu = getPopupMenu(is_editable_and_enabled);
        // so we don't move focus if they pressed on button
        EFocusHandler.clearFocusTransferState(this);
        popup_menu.show(this, e.getPoint().x, getPreferredSize().height);
    }

    private EPopupMenu getPopupMenu(boolean is_editable_and_enabled) {
        // Builds a new menu on each call, so the enabled states always reflect the field's current
        // state.
        EPopupMenu popup_menu = new EPopupMenu();
        //Needed for Customization
        EMenuItem customize_input_menu_item = null;
        
        JMenuItem cut_menu_item = popup_menu.add(ETransferHandler.getCutAction());
        cut_menu_item.setText("Cut");
        cut_menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
        cut_menu_item.setVerifyInputWhenFocusTarget(false);

        JMenuItem copy_menu_item = popup_menu.add(ETransferHandler.getCopyAction());
        copy_menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        copy_menu_item.setText("Copy");
        copy_menu_item.setVerifyInputWhenFocusTarget(false);

        JMenuItem paste_menu_item = popup_menu.add(ETransferHandler.getPasteAction());
        paste_menu_item.setText("Paste");
        paste_menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
        paste_menu_item.setVerifyInputWhenFocusTarget(false);

        EMenuItem last_id_menu_item = new EMenuItem("Last ID");
        last_id_menu_item.setVerifyInputWhenFocusTarget(false);
        last_id_menu_item.addActionListener(this);
        popup_menu.add(last_id_menu_item);

        EMenuItem last_id_list_menu_item = new EMenuItem("Last ID List");
        last_id_list_menu_item.setVerifyInputWhenFocusTarget(false);
        last_id_list_menu_item.addActionListener(this);
        popup_menu.add(last_id_list_menu_item);
        
        // Copying the help ID and customizing properties appear only for customizable fields and
        // authorized super users; the separator is added only once even when both items appear.
        if (isCustomizationAllowed()) {
            // Checking Super User Mode Permissions for the INPUT FIELD HELP ID
            boolean putHelpID = SuperUserActions.COPY_HELP_ID.isAuthorized();
            if (putHelpID) {
                popup_menu.addSeparator();
                EMenuItem copy_help_clipboard_menu_item = new EMenuItem("Copy Help ID to Clipboard");
                copy_help_clipboard_menu_item.setVerifyInputWhenFocusTarget(false);
                copy_help_clipboard_menu_item.addActionListener(this);
                popup_menu.add(copy_help_clipboard_menu_item);
            }

            // Show Customization Only if Super User
            if (SuperUserActions.CUSTOMIZE_PROPERTIES.isAuthorized()) {
                if (!putHelpID)
                    popup_menu.addSeparator();
                customize_input_menu_item = new EMenuItem("Customize Input Field Properties");
                customize_input_menu_item.setVerifyInputWhenFocusTarget(false);
                customize_input_menu_item.addActionListener(this);
                popup_menu.add(customize_input_menu_item);
            }
        }
        
        // Cut and paste need an editable, enabled field; copy stays enabled.
        cut_menu_item.setEnabled(is_editable_and_enabled);
        paste_menu_item.setEnabled(is_editable_and_enabled);

        String last_id = LastValidationList.getLastID(this);
        EDynArray last_list = LastValidationList.getLastValidationList(this);
        // The last-ID items are enabled only when this field has a history to recall.
        last_id_menu_item.setEnabled((last_id != null && !last_id.equals("")) && is_editable_and_enabled);
        last_id_list_menu_item.setEnabled((last_list != null && !last_list.toString().equals("")) && is_editable_and_enabled);

        if (SuperUserActions.CUSTOMIZE_PROPERTIES.isAuthorized() && customize_input_menu_item != null)
            customize_input_menu_item.setEnabled(isCustomizationAllowed());
        
        return popup_menu;
    }

    /**
     * Displays the context menu on a popup trigger
     */
    protected void popup_menu_action_handler(MouseEvent e) {
        // Checked on press and on release because the popup trigger arrives on a different one of
        // the two depending on the platform.
        boolean afterFocus = true;
        if (e.isPopupTrigger()) {
            if (!editor.isCurrentFocusOwner()) {
                // Don't show the pop-up menu (get focus) if validation needs to happen
                if (InputValidationTools.focusedFieldShouldBeValidated(editor.getContentPane())) {
                    return;
                } else {
                    afterFocus = editor.getEditorComponent().requestFocusInWindow();
                }
            }
            // The menu only appears when the editor already has focus or its focus request was
            // accepted.
            if (afterFocus) {
                display_popup_menu(e);
            }
        }
    }

    protected void initComponents() {
        // The label sits WEST, the editor CENTER and the button panel EAST, with the primary
        // button at the panel's west and the secondary one at its east.
        setLayout(new BorderLayout());

        editor = createEditor();
        primary_button = createButton();
        secondary_button = createSecondaryButton();
        button_panel = new JPanel(new BorderLayout());

        reqd_label = new JLabel("");
        reqd_label.setForeground(reqd_label.getBackground());

        add(reqd_label, BorderLayout.WEST);

        if (editor != null) {
            configureEditor();
            // The editor's initial background and border become the defaults that the highlight
            // and disable logic restore.
            inactive_bg = editor.getBackground();
            default_bg = editor.getBackground();
            originalFieldBorder = editor.getBorder();

            add(editor.getEditorComponent(), BorderLayout.CENTER);

            if (!EclipseUIDefaults.getSolarTheme().useClassicLookAndFeel())
                createTextPrompt();
        }

        updateRequiredLabel();

        if (primary_button != null || secondary_button != null)
            add(button_panel, BorderLayout.EAST);

        if (primary_button != null) {
            configureButton(primary_button);
            addButton();
        }

        if (secondary_button != null) {
            configureSecondaryButton(secondary_button);
            addSecondaryButton();
        }

        // Right-click handling is installed on the editor component, not on the panel.
        editor.getEditorComponent().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                popup_menu_action_handler(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup_menu_action_handler(e);
            }
        });

        // Event delivery uses the pane's task manager and gets null when the field is not inside a
        // ContentPane.
        eventDelegate = new EventDispatchDelegate(new TaskManagerProvider() {
            public TaskManager getTaskManager() {
                if (getContentPane() != null)
                    return getContentPane().getTaskManager();
                return null;
            }
        });
    }

    protected TextPrompt textPrompt;

    public void createTextPrompt() {
        // Only text-component editors get a prompt, placed at the east edge, where
        // updateRequiredLabel puts the required icon.
        if (editor instanceof JTextComponent)
            textPrompt = new TextPrompt("", (JTextComponent) editor,
                    TextPrompt.Show.ALWAYS, BorderLayout.EAST);
    }

    /**
     * Get the textPrompt for adding and removing icons
     *
     * @return The TextPrompt object
     */
    public TextPrompt getTextPrompt() {
        return textPrompt;
    }

    protected void addButton() {
        // Button changes are made through EventThreadRunner so they happen with other Swing work.
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            public void run() {
                if (primary_button != null)
                    button_panel.add(primary_button, BorderLayout.WEST);
            }
        });
    }

    protected void addSecondaryButton() {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            public void run() {
                if (secondary_button != null)
                    button_panel.add(secondary_button, BorderLayout.EAST);
            }
        });
    }

    protected void removeButton() {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            public void run() {
                if (primary_button != null && button_panel != null)
                    button_panel.remove(primary_button);
            }
        });

    }

    protected void removeSecondaryButton() {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            public void run() {
                button_panel.remove(secondary_button);
            }
        });
    }

    protected void installListeners() {
        // Editor Enter and the primary button go to actionPerformed; the secondary button goes to
        // the secondary action.
        if (editor != null && (editor_action_listener = createEditorActionListener()) != null)
            editor.addActionListener(editor_action_listener);
        if (primary_button != null && (primary_button_action_listener = createButtonActionListener()) != null)
            primary_button.addActionListener(primary_button_action_listener);
        if (secondary_button != null && (secondary_button_action_listener = createSecondaryButtonActionListener()) != null)
            secondary_button.addActionListener(secondary_button_action_listener);
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // Gaining focus forgets any pending tree path, so a selection applied later cannot
                // act on an outdated tree.
                etreeHolder = null;
            }

            public void focusLost(FocusEvent e) {
            }
        });
    }

    protected void installKeyboardActions() {
        Action help_action = createHelpAction();
        Action secondary_action = createSecondaryAction();
        ActionMap amap = getActionMap();
        // Bindings are on the panel for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they work while the
        // editor inside it has focus.
        InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        if (help_action != null) {
            amap.put("helpAction", help_action);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, false), "helpAction");
        }

        if (secondary_action != null && allow_multiples) {
            amap.put("secondaryAction", secondary_action);

            KeyStroke sec_key = getSecondaryActionKeyStroke();

            // A subclass returning no key stroke gets Ctrl+Alt+S instead.
            if (sec_key == null)
                sec_key = KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.ALT_MASK | Event.CTRL_MASK, false);

            imap.put(sec_key, "secondaryAction");
        }

        amap.put("undo-action", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Ctrl+Z writes the stored value back, which discards typing since the last stored
                // value.
                InputField.this.setValue(InputField.this.getValue());
            }
        });

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK), "undo-action");
    }

    protected InputFieldEditor createEditor() {
        return new DefaultInputEditor(this);
    }

    protected void configureButton(JButton button) {
        // Buttons never take focus on click, so the editor keeps it and the field's validation is
        // not triggered by the click.
        button.setRequestFocusEnabled(false);
        button.setFocusPainted(false);
    }

    protected void configureSecondaryButton(JButton button) {
        button.addMouseListener(this);
        button.setRequestFocusEnabled(false);
        button.setFocusPainted(false);
    }

    public void componentActivated(Object source) {
        // Before host data is loaded the user preference cannot be read, so highlighting defaults
        // to on.
        boolean do_highlight = true;

        if (UserPreferences.isHostDataInitialized())
            do_highlight = (isHighlightEnabled() && UserPreferences.getBooleanField(UserPreferences.USE_HIGHLIGHT));

        if (active_bg != null && do_highlight) {
            editor.setForeground(Color.black);
            // table cell editors get the background highlight instead of the focus border
            if (is_enabled && !EclipseUIDefaults.getSolarTheme().useClassicLookAndFeel() && active_border != null && !is_cell_editor)
                editor.setBorder(active_border);
            else
                editor.setBackground(active_bg);
            invalidate();
            repaint();
        }

        if (selectWhenFocused())
            selectAll();

        // The watermark is hidden while the field has focus.
        setWatermarkVisible(false);
    }

    public void componentDeactivated(Object source) {
        if (active_border != null) {
            editor.setBorder(originalFieldBorder);
        }
        // Restores the unfocused colors and shows the watermark again only when the editor text is
        // blank.
        editor.setBackground(isEditable() ? inactive_bg : disabled_bg);
        editor.setForeground(isEditable() ? default_fg : Color.black);

        setWatermarkVisible(editor.getText().trim().equals(""));
    }

    // ChangeableInput

    final protected static int FOCUS_STAYS = -2;
    final protected static int FOCUS_NEXT = -1;
    final protected static int FOCUS_UP = 0;
    final protected static int FOCUS_DOWN = 1;
    final protected static int FOCUS_LEFT = 2;
    final protected static int FOCUS_RIGHT = 3;

    public boolean isValidating() {
        return is_validating_flag;
    }

    /**
     * When true, doValidation validates on the current thread instead of submitting a task, and
     * doSelectionMadeTask runs its follow-up immediately.
     */
    protected boolean doValidationOnSameThread = false;

    public int canReleaseFocus(EComponent new_target, boolean help, boolean window_close) {
        // Off the event thread, validation is forced onto the calling thread so that the result is
        // known before returning; the previous mode is restored in finally, even on an exception.
        int ret = 0;
        boolean doSet = doValidationOnSameThread;
        try {
            if (!SwingUtilities.isEventDispatchThread())
                setValidationOnSameThread(true);
            ret = canReleaseFocusImpl(new_target, help, window_close);
        } finally {
            setValidationOnSameThread(doSet);
        }
        return ret;
    }

    // returns 0 when focus may leave, 1 when it must stay and 2 while validation is still running
    private int canReleaseFocusImpl(EComponent new_target, boolean help, boolean window_close) {
        // Checks, in order: an unvalidated initial ID field while the window closes, a read-only
        // field, and a target that skips verification all allow leaving; a refusing InputVerifier
        // keeps focus.
        if (window_close && isInitialIDField() && !hasBeenValidated()) {
            return 0;
        }

        if (!isEditable())
            return 0;

        if (new_target != null &&
                !new_target.getVerifyInputWhenFocusTarget())
            return 0;

        if (getInputVerifier() != null &&
                !getInputVerifier().shouldYieldFocus(this))
            return 1;

        // Ensures a popup exists so that its visibility can be checked and it can be hidden below.
        InputFieldPopup popup = getPopupMenu();

        synchronized (this) {
            // A validation already running that was not started for help, with no popup shown, is
            // reported as pending.
            if (is_validating_flag && !isPopupVisible() && !help)
                return 2;
        }

        int result = doValidation(help, true);

        switch (result) {
            case 0:
                // With show-popup-always, an open popup keeps focus even after a successful
                // validation.
                if (popup != null && popup.isVisible() && validation.getShowPopupAlways())
                    return 1;
                // On success the popup is hidden and the validation flag released.
                if (popup != null)
                    popup.setVisible(false);
                unlockValidation();
                return result;
            case 1:
                return result;
            case 2:
                return result;
            default:
                // Any result other than 0, 1 or 2 keeps focus.
                return 1;
        }
    }

    public ContentPane getContentPane() {
        // The editor locates the ContentPane; null when the field is not inside one.
        return editor.getContentPane();
    }

    protected EComponent focus_parent = null;

    public EComponent getFocusParent() {
        return focus_parent;
    }

    public void setFocusParent(EComponent parent) {
        focus_parent = parent;
    }

    protected void checkValidationLock() {
        // Returns at once when no validation runs or when the current thread owns it, so the
        // validating thread never waits on itself.
        synchronized (this) {
            if (!is_validating_flag)
                return;
            if (validating_flag_owner == Thread.currentThread()) {
                return; // already own the lock.
            }

            is_blocking = true;
        }
        // The waiter sleeps on this field's monitor until unlockValidation clears the flag and
        // calls notifyAll.
        Runnable r = new Runnable() {
            public void run() {
                synchronized (InputField.this) {
                    if (is_blocking) {
                        try {
                            while (is_validating_flag)
                                InputField.this.wait();
                            is_blocking = false;
                        } catch (InterruptedException e) {
                            is_blocking = false;
                            return;
                        }
                    }
                }
            }
        };

        try {
            // On the event thread the waiting happens in a background job while this loop keeps
            // dispatching events, so the UI stays responsive until is_blocking clears; other
            // threads wait directly.
            if (SwingUtilities.isEventDispatchThread()) {
                EventQueue theQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                while (is_blocking) {
                    ThreadManager.processNextEvent(theQueue);
                    if (r != null) {
                        ThreadManager.startJob("InputField.checkValidationLock()", r);
                        r = null;
                    }
                }
            } else
                r.run();
        } catch (InterruptedException e) {
            is_blocking = false;
        }
    }

    /**
     * Volatile so that the dispatch loop in checkValidationLock sees the flag change made on
     * another thread.
     */
    private volatile boolean is_validating_flag = false;
    private Object validating_flag_owner;
    private boolean is_blocking = false;

    protected synchronized void lockValidation() {
        // The first caller becomes the owner; later calls leave the owner unchanged.
        if (is_validating_flag)
            return;

        is_validating_flag = true;
        validating_flag_owner = Thread.currentThread();
    }

    protected synchronized void unlockValidation() {
        if (is_validating_flag) {
            is_validating_flag = false;
            validating_flag_owner = null;
        }

        // Notifies even when the flag was already clear, so a waiter is always woken.
        notifyAll();
    }

    // validation support
    public final void validateInvalid() {
        // Beeps, releases waiting readers, selects the text so the user can retype, and hides the
        // popup decoration.
        Toolkit.getDefaultToolkit().beep();
        unlockValidation();

        selectAll();

        InputFieldPopup popup = this.popup;
        if(popup != null)
            popup.showDecorationVisible(false);
    }

    public final void validateAllData(EDynArray all_data) {
        // A total of -1 marks a complete, non-incremental result set.
        processInitialValidationResults(all_data, -1, false);
    }

    public final void validateIncrementalStart(EDynArray start_data, int total_num_ids) {
        processInitialValidationResults(start_data, total_num_ids, true);
    }

    private void processInitialValidationResults(EDynArray data, int tot_ids, boolean is_incremental) {
        // No results store an empty selection without moving focus; a single result, or an exact
        // match, selects directly and moves focus unless the popup must always show; anything else
        // lists the results in the popup.
        int num_valid = data.dcount(1);
        if (num_valid == 0) {
            doSelectionMadeTask("", "", false);
        } else if (!validation.getShowPopupAlways() && (num_valid == 1 || validation.getExactMatchFlag())) {
            if( isPopupVisible() ) {
                hidePopup();
            }
            doSelectionMadeTask(data.toString(1), data.toString(2, 1, 1), true);
        } else {
            Runnable r = (new ValidationResultsRunnable(data, tot_ids, is_incremental));

            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                try {
                    // Popup work runs on the event thread; off it, the runnable is waited for and
                    // any exception from the wait is ignored.
                    SwingUtilities.invokeAndWait(r);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Fills and shows one page of results in the popup on the event thread.
     */
    protected class ValidationResultsRunnable implements Runnable {
        protected EDynArray data;
        protected int tot_ids;
        protected boolean is_incremental;

        public ValidationResultsRunnable(EDynArray data, int tot_ids, boolean is_incremental) {
            this.data = data;
            this.tot_ids = tot_ids;
            this.is_incremental = is_incremental;
        }

        public void run() {
            InputFieldPopup popup = getPopupMenu();
            EDynArray hdr = validation.getHeaderInfo();
            if (hdr != null)
                popup.setHeadingInfo(hdr);

            popup.setValidationMode(validation.getValidationMode());

            // Beeps when the validation changed its mode, and otherwise for table cell editors.
            if (validation.validationModeChanged())
                Toolkit.getDefaultToolkit().beep();
            else if (isTableCellEditor())
                getToolkit().beep();

            int totalNumberOfResults = -1;
            int startResult = -1;
            // When the validation holds all record ids, the page is numbered from 1 of that total;
            // otherwise both numbers are -1.
            if (validation != null && validation.getAllRecordIds() != null) {
                totalNumberOfResults = validation.getAllRecordIds().dcount(1);
                startResult = 1;
            }

            popup.showPage(data, startResult, totalNumberOfResults);
        }
    }

    /**
     * Thrown by resetValidation when it is called on a field that is not a table cell editor.
     */
    public class UnauthorizedLockReset extends Exception {
        public UnauthorizedLockReset() {
            super();
        }

        public UnauthorizedLockReset(String message, Throwable cause) {
            super(message, cause);
        }

        public UnauthorizedLockReset(String message) {
            super(message);
        }
    }

    private static final String CLASS_NAME = EclipseTable.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    public void resetValidation() throws UnauthorizedLockReset {
        // Only table cell editors may force the flag clear; any other field logs and throws.
        if (!isTableCellEditor()) {
            UnauthorizedLockReset e =
                    new UnauthorizedLockReset("Attempt to reset validation on non-table InputField");
            LOGGER.error(this, e);
            throw e;
        }

        // A set flag is cleared with a warning so that readers blocked in getID are released.
        if (is_validating_flag) {
            Exception e = new Exception("Releasing stale Validation Lock");
            LOGGER.warn(this, e);
            unlockValidation();
        }
    }

    // Help ID Methods 
   
    protected String help_id = "";

    public final void setHelpID(String help_id) {
        // The help ID is also the component name, the report ID, the rules lookup key and the
        // default customization text.
        this.help_id = help_id;
        setName(help_id);
    }

    public String getHelpID() {
        return help_id;
    }
    
    //////////////////////////////////////////
    // Eclipse Customizable Input Field implementation
    protected DisabledProperty disabledProperty;
    protected RequiredProperty requiredProperty;
    protected BackgroundColorProperty backgroundColorProperty;
    protected ForegroundColorProperty foregroundColorProperty;

    /**
     * Clears all four properties, then stops for an empty help ID or when the rules cache has
     * nothing for this pane and help ID. Each property found is applied at once and optionally
     * re-applied on value changes or editability changes; order-entry refresh is registered only
     * if some property asks for it.
     */
    private void installCustomProperties(ContentPane pane, Container container) {
        disabledProperty = null;
        requiredProperty = null;
        backgroundColorProperty = null;
        foregroundColorProperty = null;

        boolean oe_refresh = false;

        // No rules setup for empty help ID
        if (help_id == null || help_id.isEmpty()) {
            return;
        }

        // Look up rules for this particular input field
        AbstractProperty[] properties =
                RulesCache.getInstance().getProperties(pane.getName(),
                        ComponentTypes.InputField.toString(), help_id);

        // Bail out if there are no properties found for this specific input
        // field
        if (properties == null) {
            return;
        }

        // Add to map list of customizable components
        pane.addCustomizableComponent(this);

        for (AbstractProperty property : properties) {
            // Disabled property
            if (property instanceof DisabledProperty) {
                disabledProperty = (DisabledProperty) property;

                // Set up order entry reset
                oe_refresh =
                        oe_refresh || disabledProperty.doRefreshOnOrderEntryUpdate();

                // Disable on setup
                refreshCustomDisabledProperty();

                // Disable on input value change
                if (disabledProperty.doRefreshOnValueChange()) {
                    addInputChangeListener(new InputChangeListener () {
                        @Override
                        public void inputValueChanged(InputChangeEvent evt) {
                            refreshCustomDisabledProperty();
                        }
                    });
                }

                // Disable on enable change
                if (disabledProperty.doRefreshOnEnableChange()) {
                    addPropertyChangeListener(EDITABLE_PROPERTY,
                            new PropertyChangeListener () {
                                public void propertyChange(
                                        PropertyChangeEvent evt) {
                                    refreshCustomDisabledProperty();
                                }
                            });
                }
            }
            // Set screen required on required property change
            else if (property instanceof RequiredProperty) {
                requiredProperty = (RequiredProperty) property;

                oe_refresh = (oe_refresh || requiredProperty.doRefreshOnOrderEntryUpdate());

                // Set required value on set up
                refreshCustomRequiredProperty(pane, container);

                if (requiredProperty.doRefreshOnValueChange()) {
                    addInputChangeListener(new InputChangeListener () {
                        public void inputValueChanged(InputChangeEvent evt) {
                            refreshCustomRequiredProperty(pane, container);
                        }
                    });
                }

                if (requiredProperty.doRefreshOnEnableChange()) {
                    addPropertyChangeListener(EDITABLE_PROPERTY,
                            new PropertyChangeListener () {
                                public void propertyChange(
                                        PropertyChangeEvent evt) {
                                    refreshCustomRequiredProperty(pane,
                                            container);
                                }
                            });
                }
            }
            // Set Background Color
            else if (property instanceof BackgroundColorProperty) {
                // The background before any rule is kept so that
                // refreshCustomBackgroundColorProperty can restore it when the rule stops
                // applying.
                init_default_bg = default_bg;
                backgroundColorProperty = (BackgroundColorProperty) property;

                oe_refresh =
                        (oe_refresh ||
                                backgroundColorProperty.doRefreshOnOrderEntryUpdate());

                // Apply the background color on set up
                refreshCustomBackgroundColorProperty();

                if (backgroundColorProperty.doRefreshOnValueChange()) {
                    addInputChangeListener(new InputChangeListener () {
                        public void inputValueChanged(InputChangeEvent evt) {
                            refreshCustomBackgroundColorProperty();
                        }
                    });
                }

                if (backgroundColorProperty.doRefreshOnEnableChange()) {
                    addPropertyChangeListener(EDITABLE_PROPERTY,
                            new PropertyChangeListener () {
                                public void propertyChange(
                                        PropertyChangeEvent evt) {
                                    refreshCustomBackgroundColorProperty();
                                }
                            });
                }
            }
            // Set Foreground Color
            else if (property instanceof ForegroundColorProperty) {
                foregroundColorProperty = (ForegroundColorProperty) property;

                // Set up order entry refresh
                oe_refresh =
                        (oe_refresh ||
                                foregroundColorProperty.doRefreshOnOrderEntryUpdate());

                // Apply the foreground color on set up
                refreshCustomForegroundColorProperty();

                if (foregroundColorProperty.doRefreshOnValueChange()) {
                    addInputChangeListener(new InputChangeListener () {
                        public void inputValueChanged(InputChangeEvent evt) {
                            refreshCustomForegroundColorProperty();
                        }
                    });
                }

                if (foregroundColorProperty.doRefreshOnEnableChange()) {
                    addPropertyChangeListener(EDITABLE_PROPERTY,
                            new PropertyChangeListener () {
                                public void propertyChange(
                                        PropertyChangeEvent evt) {
                                    refreshCustomForegroundColorProperty();
                                }
                            });
                }
            }
        }


        // Register with the order entry for properties that refresh on its update
        if (oe_refresh) {
            // The order entry is the pane itself or its nearest OrderEntry ancestor; without one,
            // the order-entry refresh is not registered.
            OrderEntry oe = null;
            if (pane instanceof OrderEntry) {
                oe = (OrderEntry) pane;
            } else {
                oe = Tools.findContainerParentObject(pane,
                        OrderEntry.class);
            }

            if (oe != null) {
                oe.addCustomComponentToRefresh(this);
            }
        }
    }

    public void setStandardEnabled(boolean enabled) {
        // Stored only; no shown code here reads this flag beyond its getter.
        is_standard_enabled = enabled;
    }
    
    public boolean isStandardEnabled() {
        return is_standard_enabled;
    }

    @Override
    public void refreshCustomPropertiesOnFocusRegained() {
        // Each property is refreshed on focus regain only if it asked for that.
        if (disabledProperty != null && disabledProperty.doRefreshOnFocusRegained()) {
            refreshCustomDisabledProperty();
        }

        if (requiredProperty != null && requiredProperty.doRefreshOnFocusRegained()) {
            refreshCustomRequiredProperty(getContentPane(), this.getParent());
        }

        if (backgroundColorProperty != null && backgroundColorProperty.doRefreshOnFocusRegained()) {
            refreshCustomBackgroundColorProperty();
        }

        if (foregroundColorProperty != null && foregroundColorProperty.doRefreshOnFocusRegained()) {
            refreshCustomForegroundColorProperty();
        }
    }

    @Override
    public void refreshCustomPropertiesOnFieldChanged() {
        // Each property is refreshed on a watched field change only if it asked for that.
        if (disabledProperty != null && disabledProperty.doRefreshOnFieldChanged()) {
            refreshCustomDisabledProperty();
        }

        if (requiredProperty != null && requiredProperty.doRefreshOnFieldChanged()) {
            refreshCustomRequiredProperty(getContentPane(), this.getParent());
        }

        if (backgroundColorProperty != null && backgroundColorProperty.doRefreshOnFieldChanged()) {
            refreshCustomBackgroundColorProperty();
        }

        if (foregroundColorProperty != null && foregroundColorProperty.doRefreshOnFieldChanged()) {
            refreshCustomForegroundColorProperty();
        }
    }

    @Override
    public void refreshCustomPropertiesOnOrderEntryUpdate() {
        if (disabledProperty != null) {
            if (disabledProperty.doRefreshOnOrderEntryUpdate()) {
                refreshCustomDisabledProperty();
            }
        }

        if (requiredProperty != null) {
            // Find out screen contents
            ContentPane parent = this.getContentPane();
            if (parent == null) {
                parent = Tools.findContainerParentObject(this, ContentPane.class);
            }
            if (requiredProperty.doRefreshOnOrderEntryUpdate()) {
                refreshCustomRequiredProperty(parent, this.getParent());
            }
        }

        if (backgroundColorProperty != null && backgroundColorProperty.doRefreshOnOrderEntryUpdate()) {
            refreshCustomBackgroundColorProperty();
        }

        if (foregroundColorProperty != null && foregroundColorProperty.doRefreshOnOrderEntryUpdate()) {
            refreshCustomForegroundColorProperty();
        }
    }

    public void refreshCustomDisabledProperty() {
        // Shouldn't happen
        if (disabledProperty == null) {
            return;
        }

        // Check field disabled
        boolean shouldDisable = disabledProperty.isDisabled(InputField.this);
        // Passes as a rule refresh, so disablePropertyOverride will not reopen a field the screen
        // made read-only.
        setEditable(!shouldDisable, true);
    }

    // Applies the required property when it is set up; also used to reset it
    // on order entry refresh
    public void refreshCustomRequiredProperty(ContentPane pane, Container container) {
        // Shouldn't happen
        if (pane == null || requiredProperty == null) {
            return;
        }

        boolean isRequired = requiredProperty.isRequired(InputField.this);
        // Marks the field and registers it with the pane's rule-required fields, passing the
        // rule's prompt and exception keys; otherwise the registration is removed.
        if (isRequired) {
            setIsRequired(true);

            // Its input field's responsibility to add the required field to the
            // ContentPane
            pane.addRequiredFieldByRule(InputField.this,
                    requiredProperty.getRequiredPrompt(), container,
                    requiredProperty.getExceptionKeys());
        } else {
            setIsRequired(false);
            pane.removeRequiredFieldByRule(InputField.this);
        }
    }

    public void refreshCustomBackgroundColorProperty() {
        // Should not happen
        if (backgroundColorProperty == null) {
            return;
        }

        // Change background only in case there is a property check
        // succeeding
        if (isEditable() && isEnabled()) {
            if (backgroundColorProperty.isPropertyExecuted(InputField.this)) {
                default_bg = backgroundColorProperty.getBackgroundColor(InputField.this);
                inactive_bg = default_bg;
            } else {
                // property not executing: restore the initial default background
                default_bg = init_default_bg;
                inactive_bg = default_bg;
            }
            if (editor != null) {
                editor.setBackground(default_bg);
            }
        } else {
            // Disable editor bg color
            editor.setBackground(disabled_bg);
        }
    }

    @Override
    public void refreshCustomForegroundColorProperty() {
        // Should not happen
        if (foregroundColorProperty == null) {
            return;
        }

        // Change foreground only in case there is a property check
        // succeeding
        if (isEditable() && isEnabled()) {
            if (foregroundColorProperty.isPropertyExecuted(InputField.this)) {
                default_fg = foregroundColorProperty.getForegroundColor(InputField.this);
            } else {
                default_fg = UIManager.getColor("TextField.foreground");
            }

            if (editor != null) {
                editor.setForeground(default_fg);
            }
        } else {
            // Disable editor fg color
            editor.setForeground(Color.black);
        }
    }

    /**
     * Makes this field refresh its custom properties when the given
     * InputField or EclipseCheckBox changes; other components are ignored
     */
    public void addComponentRefreshListener(EComponent component) {
        // Input fields notify through change events and check boxes through action events; any
        // other component is ignored.
        if (component instanceof InputField) {
            ((InputField) component).addInputChangeListener(new EclipseComponentRefreshDelegate(this));
        } else if (component instanceof EclipseCheckBox) { // Custom component
            // refresh listener for
            // EclipseCheckBox is the
            // action listener
            ((EclipseCheckBox) component).addActionListener(new EclipseComponentRefreshDelegate(this));
        }
    }

    public ArrayList<String> getComponentRefreshHelpIDs() {
        ArrayList<String> helpIDs = new ArrayList<String>();

        // Collect the help IDs of all properties, without duplicates
        EDynArray fields = new EDynArray();
        // All properties' help IDs are appended into one array and then copied, skipping empty
        // ones and duplicates.
        if (disabledProperty != null) {
            fields.append(disabledProperty.getComponentRefreshHelpIDs());
        }
        if (requiredProperty != null) {
            fields.append(requiredProperty.getComponentRefreshHelpIDs());
        }
        if (backgroundColorProperty != null) {
            fields.append(backgroundColorProperty.getComponentRefreshHelpIDs());
        }
        if (foregroundColorProperty != null) {
            fields.append(foregroundColorProperty.getComponentRefreshHelpIDs());
        }

        String help_id = "";
        for (int attb = 1; attb <= fields.dcount(); attb++) {
            help_id = fields.toString(attb);
            if (!help_id.isEmpty() && !helpIDs.contains(help_id)) {
                helpIDs.add(help_id);
            }
        }

        return helpIDs;
    }

    // HTML formatted custom explanation to describe what properties are set on this field
    // to be used in the properties dialog
    // NOTE: HTML tags are to be compatible with the JLabel HTML dialog, not web
    public String getCustomizationExplanation() {
        String explanation = "";

        boolean rule_found = false;

        // Add description text
        explanation =
                "<font color=\"#00AA00\" size=\"+2\">The Input Field <b>" + getCustomizationText() +
                        "</b></font>";

        // Each configured property adds a line; a disabled rule on a required field adds a red
        // conflict warning.
        if (disabledProperty != null) {
            rule_found = true;
            explanation += "<br>" + disabledProperty.getPropertySetup();

            // Make sure that this isn't a required field
            // we need to give a warning if it is
            if (required) {
                // Red warning as a list item
                explanation += "<font color=\"#FF0000\"><br>&nbsp;&nbsp;&#149;&nbsp;Potential Conflict Found: This is a required field but is disabled by rule!";
            }
        }

        if (requiredProperty != null) {
            rule_found = true;
            explanation += "<br>" + requiredProperty.getPropertySetup();
        }

        if (backgroundColorProperty != null) {
            rule_found = true;
            explanation += "<br>" + backgroundColorProperty.getPropertySetup();
        }

        if (foregroundColorProperty != null) {
            rule_found = true;
            explanation += "<br>" + foregroundColorProperty.getPropertySetup();
        }

        // A field without rules returns an empty string instead of the heading alone.
        return (rule_found ? explanation : "");
    }

    //////////////////////////////////////////
    // Eclipse Customizable Input Field Properties Dialog implementation
    // Custom user defined text for the fields
    protected String custom_text = "";

    public void setCustomizationText(String custom_text) {
        this.custom_text = custom_text;
    }

    public String getCustomizationText() {
        // With no custom text, help ID "ABC" gives "\"ABC\" Field".
        if (custom_text.isEmpty()) {
            return "\"" + getHelpID() + "\" Field";
        } else {
            return custom_text + " Field";
        }
    }

    // Flag enabling customization popup functionality for the input fields
    protected boolean is_customizable = true;

    @Override
    public void setCustomizationAllowed(boolean is_customizable) {
        this.is_customizable = is_customizable;
    }

    public final boolean isCustomizationAllowed() {
        return is_customizable;
    }

    @Override
    public boolean isUserDefinedRequiredAllowed() {
        // If we can customize input field and the parent allows user defined
        // required property
        // then a component may change it's required status for user reasons
        ContentPane parent = this.getContentPane();

        // Bail out in case we are adding a component to an untracked container
        if (parent == null) {
            return false;
        }

        return isCustomizationAllowed() &&
                parent.isUserDefinedRequiredAllowed();
    }

    public ComponentTypes getComponentType() {
        return ComponentTypes.InputField;
    }

    // Properties customization not allowed
    protected ArrayList<PropertyConstants.Properties> propertiesNotAllowed =
            new ArrayList<PropertyConstants.Properties>();

    public void
    addCustomizationPropertyNotAllowed(PropertyConstants.Properties property) {
        // Each property is recorded once.
        if (!propertiesNotAllowed.contains(property)) {
            propertiesNotAllowed.add(property);
        }
    }

    public final ArrayList<PropertyConstants.Properties>
    getCustomizationPropertiesNotAllowed() {
        return propertiesNotAllowed;
    }

    // Get screen name, component type and component help screen ID
    public String getComponentID() {
        // Drops the "com.obnedor." prefix, 12 characters: pane "com.obnedor.x.Pane" with help ID
        // "A~B" gives "x.Pane~", the component type, then "~A^B".
        String parent_class = editor.getContentPane().getName();

        // drop the package prefix
        if (parent_class.startsWith("com.obnedor")) {
            parent_class = parent_class.substring(12);
        }

        // '~' separates the parts of the id, so replace it inside the help ID with '^'
        return parent_class + '~' + getComponentType() + '~' +
                getHelpID().replace('~', '^');
    }

    @Override
    public void hierarchyChanged(HierarchyEvent evt) {
        // Only an event whose flags are exactly PARENT_CHANGED is handled.
        if (evt.getChangeFlags() == HierarchyEvent.PARENT_CHANGED) {
            // Find out screen contents
            Container c = evt.getChangedParent();
            final ContentPane parent = ContentPane.findParentContentPane(c);
            Container temp = this.getParent();
            // The nearest JPanel ancestor is the container passed on for required-field
            // registration.
            while (temp != null && !(temp instanceof JPanel)) {
                temp = temp.getParent();
            }
            final Container container = temp;
            if (parent != null && container != null) {
                // Properties are installed on the Swing thread; a field the edition marks as
                // disabled is disabled and made read-only, and edition_disabled keeps it that way.
                EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
                    public Void run() {
                        // Fire the installation of the properties
                        installCustomProperties(parent, container);
                        if (SolarEdition.getInstance().isScreenComponentDisabled(parent.getClass().getCanonicalName(), help_id)) {
                            setEnabled(false);
                            setEditable(false);
                            edition_disabled = true;
                        }
                        return null;
                    }
                });
            }
        }
    }

    /*
     * Whether the editor text differs from the internal display value
     * (or duplicates are verified on enter), so the field needs validation
     */
    public boolean shouldValidateField() {
        String currentText = "";
        boolean foundText = false;
        // Just in case it is not a JTextField
        if (editor.getEditorComponent() instanceof JTextField) {
            currentText = ((JTextField) editor.getEditorComponent()).getText();
            foundText = true;
        } else if (editor instanceof TextAreaInput.TextAreaEditor &&
                editor.getInputField() != null &&
                editor.getInputField() instanceof TextAreaInput) {
            TextAreaInput tinp = (TextAreaInput) editor.getInputField();
            currentText = tinp.getTextArea().getText();
            foundText = true;
        }

        // Check if internal value has changed from displayed value of the Editor
        return ((foundText && !internalGetDisplayString().equals(currentText) &&
                !currentText.equals("**Multiple**")) || (validate_on_enter && verf_on_dups));
    }

    public EDynArray getPage(int startID) {
        // Page requests from the popup go straight to the validation.
        return validation.getPage(startID);
    }

    public String toString() {
        return super.toString() + ",Validation=" + validation;
    }


    public synchronized void setValidationOnSameThread(boolean does_validation_on_same_thread) {
        // Synchronized so that canReleaseFocus's save and restore of the mode pair with other
        // writers.
        doValidationOnSameThread = does_validation_on_same_thread;
    }

    public boolean isValidatingOnTheSameThread() {
        return doValidationOnSameThread;
    }

    ////// internal field id support

    public int getInternalFieldId() {
        return internalFieldId;
    }

    public void setInternalFieldId(int internalFieldId) {
        this.internalFieldId = internalFieldId;
    }

    ////// watermark support

    private boolean watermarkVisible = true;

    @Override
    protected void paintChildren(Graphics g) {
        // Children are painted first so that the watermark lies over the editor, 6 px in from its
        // left edge on the editor's text baseline.
        super.paintChildren(g);
        // draw the watermark text over the editor
        if (watermarkText != null && watermarkVisible && editor != null) {
            Rectangle bounds = editor.getEditorComponent().getBounds();
            int y = bounds.y + getBaseline(bounds.width, bounds.height);
            Color svColor = g.getColor();
            g.setColor(Color.gray);
            g.drawString(watermarkText, bounds.x + 6, y);
            g.setColor(svColor);
        }
    }

    public void setWatermarkText(String text) {
        // Setting null removes the watermark; layout and repaint follow either way.
        watermarkText = text;
        invalidate();
        revalidate();
        repaint();
    }

    private void setWatermarkVisible(boolean vis) {
        // Layout and repaint happen only when a watermark exists and its visibility actually
        // changes.
        boolean needsRepaint = watermarkText != null && vis != watermarkVisible;
        watermarkVisible = vis;
        if (needsRepaint) {
            invalidate();
            revalidate();
            repaint();
        }
    }

    public void setMultipleInputEditable(boolean view_only) {
        // Always enables the secondary button and passes the flag through to the dialog unchanged.
        if (secondary_button != null)
            secondary_button.setEnabled(true);
        if (multiple_input_dialog != null)
            multiple_input_dialog.setViewOnly(view_only);
    }

    ////// some members needed (or useful)
    protected InputFieldEditor editor;
    protected JButton primary_button;
    protected JButton secondary_button;
    protected JPanel button_panel;
    protected boolean is_overriden;
    protected ActionListener editor_action_listener;
    protected ActionListener primary_button_action_listener;
    protected ActionListener secondary_button_action_listener;
    protected InputVerifier input_verifier;
    /**
     * Stored id and display text; written under the write lock and read either through the waiting
     * getters or the raw internal getters.
     */
    protected String id = "";
    protected String display = "";
    protected boolean nulls_allowed = true;
    protected boolean is_enabled = true;
    protected boolean edition_disabled = false;
    /**
     * True while the current read-only state came from the disabled rule; disablePropertyOverride
     * uses it to decide whether a rule refresh may reopen the field.
     */
    protected boolean wasDisabledByProperty = false;
    /**
     * Background captured when a background rule is installed and restored when the rule no longer
     * applies.
     */
    protected Color init_default_bg;
    protected Color default_bg;
    protected Color inactive_bg;
    protected Color active_bg;
    protected Color disabled_bg;
    protected Border originalFieldBorder;
    protected Border active_border;
    protected Color default_fg = UIManager.getColor("TextField.foreground");
    protected boolean is_id_field = false;
    protected boolean has_validated = false;
    protected boolean highlight_enabled = true;
    protected boolean sel_when_focused = true;
    protected boolean validate_on_enter = false;
    protected boolean verf_on_dups;
    protected boolean is_standard_enabled = true;

    protected Validation validation;
    /**
     * Lazily built popup; it is created and discarded under popupLock, and readers copy it into a
     * local before use.
     */
    protected InputFieldPopup popup;
    protected Vector<PopupMenuListener> popupListeners = null;
    protected Object popupLock = new Object();
    protected boolean allow_multiples = true;
    protected boolean allow_back_slash = false;
    protected String multi_title = "";
    protected String pre_validation_text = "";
    protected AbstractAction secondary_action;
    protected EDynArray display_list;
    protected String multi_display;
    protected MultipleInputDialog multiple_input_dialog;
    protected Action popup_down_action;
    protected Action popup_up_action;
    /**
     * Guards id, display, editability, mask and overridden state for the runner and the getters.
     */
    protected ReentrantReadWriteLock lock = new InputReadWriteLock();
    /**
     * A read/write lock whose write lock logs an error, then still locks, when the thread that
     * owns the validation flag asks for the write lock while any read lock is held.
     */
    public class InputReadWriteLock extends ReentrantReadWriteLock {
        public InputReadWriteLock(boolean fair) {
            super(fair);
        }

        public InputReadWriteLock() {
            this(false);
        }

        /**
         * Created once per lock and returned by writeLock(), so every writer goes through the
         * check below.
         */
        InputReadWriteLock.WriteLock writeOverrideLock = new InputReadWriteLock.WriteLock(this);

        public InputReadWriteLock.WriteLock writeLock() {
            return writeOverrideLock;
        }

        public class WriteLock extends ReentrantReadWriteLock.WriteLock {
            protected WriteLock(ReentrantReadWriteLock lock) {
                super(lock);
            }

            public void lock() {
                // getReadLockCount counts read holds from all threads, so the check fires
                // whichever thread holds the read lock.
                if (is_validating_flag && validating_flag_owner == Thread.currentThread() && lock.getReadLockCount() > 0) {
                    Error err = new Error("Attempting Read-Lock/Validation WriteLock dead-lock");
                    LOGGER.error("!!!Attempting deadlock operation!!!", err);
                }
                super.lock();
            }
        }
    }

    /**
     * Optional action run after a selection in place of the default EFocusHandler transfer.
     */
    protected Runnable focus_runnable;

    /**
     * Id length limit used by setIDImpl; 0 or less means no limit.
     */
    protected int max_id_length = 0;

    protected boolean is_cell_editor = false;

    // these are used for rendering purposes
    protected boolean required = false;

    /**
     * Required marker at the panel's west edge; removed for table cell editors.
     */
    protected JLabel reqd_label;

    // event support
    protected EventDispatchDelegate eventDelegate;
    /**
     * -1 until setInternalFieldId assigns an ID.
     */
    protected int internalFieldId = -1;

    protected AbstractCellEditor cellEditor;

    /**
     * Button mode for the question icon; also the validation mode used for every non-help
     * validation.
     */
    protected static final int QUESTION_MODE = 0;

    /**
     * Button mode for the close icon, shown while the popup is open.
     */
    protected static final int X_MODE = 1;

    ////////// custom button icon support
    public static ImageIcon MULTI_ICON =
            ImageLoader.getImageIcon("multi_icon.gif");

    public static ImageIcon X_ICON;

    static {
        X_ICON = ImageLoader.getImageIcon("x_icon.gif");
    }

    public static Icon QUESTION_ICON = EclipseIcon.CARET_DOWN.getImage(16f, new Color(51, 51, 51));

    ///////////

    public static class InputFieldButton extends EButton {
        public InputFieldButton(String help_id) {
            if (QUESTION_ICON != null)
                setIcon(QUESTION_ICON);
            else
                setText("?");
            setHorizontalAlignment(SwingConstants.LEFT);
            setHorizontalTextPosition(SwingConstants.LEFT);
            setIconTextGap(0);
            setMargin(new Insets(0, 5, 0, 5));
            setFocusPainted(false);
            setFocusable(false);
        }

        public void requestFocus() {
        }

        public void setMode(int mode) {
            // Without both icons, the button keeps what it has; any mode other than QUESTION_MODE
            // and X_MODE throws.
            if (QUESTION_ICON == null || X_ICON == null)
                return;

            switch (mode) {
                case QUESTION_MODE:
                    setIcon(QUESTION_ICON);
                    break;
                case X_MODE:
                    setIcon(X_ICON);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid Mode");
            }
        }
    }

    /**
     * Secondary button showing the multiple-values icon, or "M" without it; like the primary
     * button, it never takes focus.
     */
    public class MultiInputFieldButton extends EButton {
        public MultiInputFieldButton(String help_id) {
            if (MULTI_ICON != null)
                setIcon(MULTI_ICON);
            else
                setText("M");
            setToolTipText("Multiple Items (Ctrl-Alt-M)");
            setMargin(new Insets(1, 0, 0, 1));
            setFocusPainted(false);
            setFocusable(false);
        }

        public void requestFocus() {
        }
    }

    /**
     * Plain document that applies the field's character limit, backslash filter and popup
     * dismissal to every insert.
     */
    public class InputEditorDocument extends PlainDocument {
        private int max_chars = 0;

        public void setNumCols(int cols) {
            max_chars = cols;
        }

        public int getMaxChars() {
            return max_chars;
        }

        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

            // Typing closes an open popup and clears any pending focus transfer.
            if (isPopupVisible())
                cancelPopup();

            // Only an insert that is exactly one backslash is dropped when backslashes are
            // disallowed.
            if (str.equals("\\") && !allow_back_slash)
                return;

            // With duplicate verification, any non-empty insert after the start clears the stored
            // id so that the text is looked up again.
            if (offs > 0 && !str.equals("") && verf_on_dups) {
                id = "";
            }

            if (max_chars <= 0) {
                super.insertString(offs, str, a);
            } else {
                // Room is the limit minus the whole document length: with a limit of 5 and 3
                // characters present, pasting "abcd" inserts "ab".
                int len = getLength();
                int rem = Math.max(0, max_chars - len);
                if (rem < str.length()) {
                    super.insertString(offs, str.substring(0, rem), a);
                } else {
                    super.insertString(offs, str, a);
                }

            }
        }
    }

    ///////////

    protected class InputThreadSafeRunner extends AbstractThreadSafeRunner {
        public InputThreadSafeRunner(ThreadEventMethod method, Object... params) {
            super(method, params);
        }

        public void run() {
            // Cleared first so that cases without a return value report null.
            result = null;

            switch (method) {
                case SET_ENABLED:
                    ReadWriteLockTools.getWriteLock(lock);
                    try {
                        setEnabledImpl(((Boolean) params[0]).booleanValue());
                    } finally {
                        ReadWriteLockTools.releaseWriteLock(lock);
                    }
                    break;
                case SET_DISPLAY_STRING:
                    ReadWriteLockTools.getWriteLock(lock);
                    try {
                        setDisplayStringImpl(params[0].toString());
                    } finally {
                        ReadWriteLockTools.releaseWriteLock(lock);
                    }
                    break;
                case SET_VALUE:
                    ReadWriteLockTools.getWriteLock(lock);
                    try {
                        setValueImpl(params[0].toString(), params[1].toString(), ((Boolean) params[2]).booleanValue());
                    } finally {
                        ReadWriteLockTools.releaseWriteLock(lock);
                    }
                    break;
                case SET_VALUE_EDYN:
                    ReadWriteLockTools.getWriteLock(lock);
                    try {
                        setValueImpl((EDynArray) params[0]);
                    } finally {
                        ReadWriteLockTools.releaseWriteLock(lock);
                    }
                    break;
                case SET_OVERRIDEN:
                    ReadWriteLockTools.getWriteLock(lock);
                    try {
                        setOverridenImpl(((Boolean) params[0]).booleanValue());
                    } finally {
                        ReadWriteLockTools.releaseWriteLock(lock);
                    }
                    break;
                case SET_PREFERRED_WIDTH:
                    ReadWriteLockTools.getWriteLock(lock);
                    try {
                        setPreferredWidthImpl(((Integer) params[0]).intValue());
                    } finally {
                        ReadWriteLockTools.releaseWriteLock(lock);
                    }
                    break;
                case SET_EDITABLE:
                    ReadWriteLockTools.getWriteLock(lock);
                    try {
                        setEditableImpl(((Boolean) params[0]).booleanValue());
                    } finally {
                        ReadWriteLockTools.releaseWriteLock(lock);
                    }
                    break;
                case SET_MASKED:
                    ReadWriteLockTools.getWriteLock(lock);
                    try {
                        setMaskedImpl(((Boolean) params[0]).booleanValue(), ((Boolean) params[1]).booleanValue());
                    } finally {
                        ReadWriteLockTools.releaseWriteLock(lock);
                    }
                    break;
                case REQUEST_FOCUS:
                    ReadWriteLockTools.getWriteLock(lock);
                    try {
                        requestFocusImpl();
                    } finally {
                        ReadWriteLockTools.releaseWriteLock(lock);
                    }
                    break;
                case REQUEST_FOCUS_RETURN:
                    ReadWriteLockTools.getWriteLock(lock);
                    try {
                        result = new Boolean(requestFocusImpl(((Boolean) params[0]).booleanValue()));
                    } finally {
                        ReadWriteLockTools.releaseWriteLock(lock);
                    }
                    break;
                case REQUEST_FOCUS_IN_WINDOW:
                    ReadWriteLockTools.getWriteLock(lock);
                    try {
                        result = new Boolean(requestFocusInWindowImpl());
                    } finally {
                        ReadWriteLockTools.releaseWriteLock(lock);
                    }
                    break;
                case SELECT_ALL:
                    selectAllImpl();
                    break;
            }
        }
    }
}
