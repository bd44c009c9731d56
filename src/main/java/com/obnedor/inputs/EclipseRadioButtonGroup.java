package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;

/**
 * <code>EclipseRadioButtonGroup</code> is a container for <code>EclipseRadioButton</code>s
 *  that manages the GUI (rows and columns) as well as the ButtonGroup behavior
 * <p/>
 */
public class EclipseRadioButtonGroup extends JPanel implements InputChangeListener {

    /**
     * Holds every button created by create(); getValue and setSelectedButton walk it rather than
     * the panel's components.
     */
    private ButtonGroup button_group;
    private String[] values;
    private int initial_sel;
    private String title;

    /**
     * <code>EclipseRadioButtonGroup</code> Constructor
     *
     * @param help_id     field help id string
     * @param values      array of strings identifying button names
     * @param rows        number of rows to display the buttons
     * @param cols        number of columns to display the buttons
     * @param initial_sel index of initial choice (0 based) or -1 for none
     */
    public EclipseRadioButtonGroup(String help_id, String[] values, int rows, int cols, int initial_sel) {
        // GridLayout places the buttons row by row in the order of values; rows and cols are
        // passed straight through, so a zero in one means "as many as needed".
        super(new GridLayout(rows, cols));
        this.help_id = help_id;
        setName(help_id);
        setValues(values);
        // Must be stored before create(), which compares each button index against it to pick the
        // initial selection.
        setInitialSelect(initial_sel);
        // Runs last because it reads help_id, values and initial_sel set above.
        create();
    }

    /**
     * <code>EclipseRadioButtonGroup</code> Constructor with help_id defaulted to ""
     *
     * @param values      array of strings identifying button names
     * @param rows        number of rows to display the buttons
     * @param cols        number of columns to display the buttons
     * @param initial_sel index of initial choice (0 based)
     */
    public EclipseRadioButtonGroup(String[] values, int rows, int cols, int initial_sel) {
        this("", values, rows, cols, initial_sel);
    }


    /**
     * <code>EclipseRadioButtonGroup</code> Constructor
     *
     * @param help_id     field help id string
     * @param values      array of strings identifying button names
     * @param rows        number of rows to display the buttons
     * @param cols        number of columns to display the buttons
     * @param initial_sel index of initial choice (0 based) or -1 for none
     * @param title       box title
     * @param parent      if not null, and implements ActionListener add this as an action listener for each radio button
     */
    public EclipseRadioButtonGroup(String help_id, String[] values, int rows, int cols, int initial_sel, String title,
                                   ContentPane parent) {
        super(new GridLayout(rows, cols));

        // help_id and parent are assigned before create() so each button gets the prefixed help id
        // and the parent's action listener.
        this.help_id = help_id;
        this.parent = parent;
        setValues(values);
        setInitialSelect(initial_sel);

        setTitle(title);
        setName(help_id);

        // The titled border is built from the title argument directly; a null title gives a border
        // with no text.
        TitledBorder t = new TitledBorder(title);
        t.setTitleJustification(TitledBorder.LEFT);
        setBorder(t);
        create();
    }

    /**
     * <code>EclipseRadioButtonGroup</code> Constructor with parent not specified
     *
     * @param help_id     field help id string
     * @param values      array of strings identifying button names
     * @param rows        number of rows to display the buttons
     * @param cols        number of columns to display the buttons
     * @param initial_sel index of initial choice (0 based) or -1 for none
     * @param title       box title
     */
    public EclipseRadioButtonGroup(String help_id, String[] values, int rows, int cols, int initial_sel, String title) {
        this(help_id, values, rows, cols, initial_sel, title, null);
    }

    /**
     * <code>EclipseRadioButtonGroup</code> Constructor with help_id defaulted to ""
     *
     * @param values      array of strings identifying button names
     * @param rows        number of rows to display the buttons
     * @param cols        number of columns to display the buttons
     * @param initial_sel index of initial choice (0 based)
     * @param title       box title
     */
    public EclipseRadioButtonGroup(String[] values, int rows, int cols, int initial_sel, String title) {
        this("", values, rows, cols, initial_sel, title);
    }

    /**
     * <code>EclipseRadioButtonGroup</code> Constructor
     *
     * @param help_id     field help id string
     * @param values      array of strings identifying button names
     * @param rows        number of rows to display the buttons
     * @param cols        number of columns to display the buttons
     * @param initial_sel index of initial choice (0 based) or -1 for none
     * @param title       box title
     * @param mnemonic    char to be used as mnemonic
     */
    public EclipseRadioButtonGroup(String help_id, String[] values, int rows, int cols, int initial_sel,
                                   String title, char mnemonic) {
        super(new GridLayout(rows, cols));
        this.help_id = help_id;
        setValues(values);
        setInitialSelect(initial_sel);
        setTitle(title);
        setName(help_id);
        // create() must run before the label is made, since initial_button is only assigned inside
        // it.
        create();
        JLabel label = Tools.createLabel(title, mnemonic, this);
        // With initial_sel of -1 or out of range initial_button stays null, so the mnemonic has no
        // button to focus.
        label.setLabelFor(initial_button);
        setBorder(new LabelBorder(this, label, LabelBorder.TOP_LEFT));
    }

    /**
     * <code>EclipseRadioButtonGroup</code> Constructor with help_id defaulted to ""
     *
     * @param values      array of strings identifying button names
     * @param rows        number of rows to display the buttons
     * @param cols        number of columns to display the buttons
     * @param initial_sel index of initial choice (0 based)
     * @param title       box title
     * @param mnemonic    char to be used as mnemonic
     */
    public EclipseRadioButtonGroup(String[] values, int rows, int cols, int initial_sel, String title, char mnemonic) {
        this("", values, rows, cols, initial_sel, title, mnemonic);
    }

    /**
     * inner method to create the GUI
     */
    private void create() {
        button_group = new ButtonGroup();
        for (int button_number = 0; button_number < getValues().length; button_number++) {
            // Per-button help id is "<value> Button", prefixed by the group's help id when that is
            // non-empty, e.g. "Type Yes Button" for help_id "Type" and value "Yes".
            String button_help_id = values[button_number] + " Button";
            if (!help_id.equals("")) {
                button_help_id = help_id + " " + button_help_id;
            }
            EclipseRadioButton button = new EclipseRadioButton(button_help_id, values[button_number]);
            // forward input change events from the buttons so
            // this group looks like a single entity
            button.addInputChangeListener(this);

            // An initial_sel of -1, or any index outside the values, leaves every button
            // unselected.
            if (button_number == getInitialSelect()) {
                button.setSelected(true);
                initial_button = button;
            }

            // if a parent is specified, add an action listener if it knows how to handle one.
            if (null != parent && parent instanceof ActionListener) {
                button.addActionListener((ActionListener) parent);
            }

            // Adding to the ButtonGroup makes the buttons mutually exclusive; adding to the panel
            // is what displays them.
            button_group.add(button);
            add(button);
        }
    }

    /**
     * get the value of the selected radio button
     */
    public String getValue() {
        // Elements come back in insertion order, so the first selected button found is returned.
        Enumeration<AbstractButton> e = button_group.getElements();
        while (e.hasMoreElements()) {
            EclipseRadioButton button = (EclipseRadioButton) e.nextElement();
            if (button.isSelected()) {
                return button.getText();
            }
        }
        // Empty string means no button is selected, not a button whose text is empty.
        return "";
    }

    /**
     * set the selected button
     *
     * @param button_text text string identifying the button to be selected
     */
    public void setSelectedButton(String button_text) {
        Enumeration<AbstractButton> e = button_group.getElements();
        while (e.hasMoreElements()) {
            EclipseRadioButton button = (EclipseRadioButton) e.nextElement();
            // Matching is exact and case-sensitive; text that matches no button leaves the current
            // selection unchanged.
            if (button.getText().equals(button_text)) {
                button.setSelected(true);
            }
        }
    }

    /**
     * set the value list for this control
     *
     * @param values The values to set.
     */
    private void setValues(String[] values) {
        this.values = values;
    }

    /**
     * get the values list for this control
     *
     * @return The values.
     */
    private String[] getValues() {
        return values;
    }

    /**
     * set the index to the item that is to be initially selected
     *
     * @param initial_sel The initial_sel to set.
     */
    private void setInitialSelect(int initial_sel) {
        this.initial_sel = initial_sel;
    }

    /**
     * get the index of the item that is to be initially selected
     *
     * @return The initial_sel.
     */
    private int getInitialSelect() {
        return initial_sel;
    }

    /**
     * set the group title for this control
     *
     * @param title The title to set.
     */
    private void setTitle(String title) {
        this.title = title;
    }

    /**
     * get the group title for this control
     *
     * @return The title.
     */
    public String getTitle() {
        return title;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling only the panel would leave the child buttons clickable, so each radio button
        // is switched as well.
        for (int i = 0; i < getComponentCount(); ++i) {
            Component comp = getComponent(i);
            if (comp instanceof EclipseRadioButton) {
                ((EclipseRadioButton) comp).setEnabled(enabled);
            }
        }
        super.setEnabled(enabled);
    }

    /**
     * add an EButtonGroupChangeListener to the current button group
     *
     * @param listener an EButtonGroupChangeListener to be added
     */
    public synchronized void addButtonSelectionListener(EButtonGroupChangeListener listener) {
        listenerList.add(EButtonGroupChangeListener.class, listener);
    }

    /**
     * remove an EButtonGroupChangeListener from the current button group
     *
     * @param listener an EButtonGroupChangeListener to be removed
     */
    public synchronized void removeButtonSelectionListener(EButtonGroupChangeListener listener) {
        listenerList.remove(EButtonGroupChangeListener.class, listener);
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        //if a button selection changes, fire an EButtonGroupChange event
        Object source = evt.getSource();
        // Only events raised by radio buttons are forwarded; other sources are ignored.
        if (source instanceof EclipseRadioButton) {
            fireButtonSelectionChanged((EclipseRadioButton) source);
        }
    }

    /**
     * fire an EButtonGroupChangeEvent to listeners
     *
     * @param buttonSelected an EclipseRadioButton
     */
    protected void fireButtonSelectionChanged(final EclipseRadioButton buttonSelected) {
        // Listeners are notified on the application thread pool, not on the calling thread, so
        // they run after this method returns and may run off the Swing event thread.
        Runnable r = new Runnable() {
            public void run() {
                fireButtonSelectionChangedImpl(buttonSelected);
            }
        };

        ApplicationThreadPool.submit(r);
    }

    /**
     * fire an EButtonGroupChangeEvent to listeners
     *
     * @param buttonSelected an EclipseRadioButton
     */
    protected void fireButtonSelectionChangedImpl(EclipseRadioButton buttonSelected) {
        EButtonGroupChangeEvent evt = new EButtonGroupChangeEvent(buttonSelected);
        // getListeners returns a snapshot array, so listeners added or removed during notification
        // do not affect this pass.
        EButtonGroupChangeListener[] listeners = listenerList.getListeners(EButtonGroupChangeListener.class);
        for (EButtonGroupChangeListener listener : listeners) {
            listener.selectedButtonChanged(evt);
        }
    }

    // object data
    private String help_id = "";
    /**
     * Set by create() only when initial_sel names a real index; otherwise null.
     */
    private EclipseRadioButton initial_button;
    private ContentPane parent = null;
    private EventListenerList listenerList = new EventListenerList();

}
