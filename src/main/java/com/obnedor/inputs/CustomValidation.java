package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 *  This class instantiates a dialog that contains panels for selecting parts of a validation string to build a custom validation for a field.
 *  The class uses InputFields to gather information that is used to build the custom validation string.
 *
 *
 */


public class CustomValidation extends ContentPane {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the dialog with the given title and initial validation string.
     */
    public CustomValidation(final String title, final String valString, final boolean viewOnly) {
        if (!title.isEmpty()) {
            this.val_title = title;
        }
        this.val_string = valString;
        // The placeholder "<Custom>" counts as no validation string.
        if (valString.equals("<Custom>")) {
            val_string = "";
        }
        view_only = viewOnly;
    }

    @Override
    public void initContent() {
        // The file list has to be loaded before setInitialDisplay, because setOption("File") reads
        // it.
        getUniverseFiles();

        valStringField = new InputField("valid_string", null, -1, true);
        valStringField.addInputChangeListener(this);
        addViewOnlyComponent(valStringField);
        // increase the font size
        final float size = valStringField.getFont().getSize2D();
        valStringField.setFont(valStringField.getFont().deriveFont(size + 2.0f));
        // increase the border space
        valStringField.setBorder(BorderFactory.createEmptyBorder(7, 0, 7, 0));

        // The first entry after "D:" is empty, which allows a blank type.
        typeField = new InputField("type", new Validation("D:,Control,File,Subroutine,List", ""), 15, true);
        typeField.addInputChangeListener(this);
        addViewOnlyComponent(typeField);

        optionField = new InputField("option", new Validation("", ""), -1, true, " ", "");
        optionField.addInputChangeListener(this);
        addViewOnlyComponent(optionField);

        // Control type attributes and options
        idAttrField = new NumberInput("idAttr", 0, 0, true);
        idAttrField.addInputChangeListener(this);
        addViewOnlyComponent(idAttrField);
        dispAttrLabel = new ELabel("dispAttr", "Help Attribute");
        dispAttrField = new NumberInput("dispAttr", 0, 0, true);
        dispAttrField.addInputChangeListener(this);
        addViewOnlyComponent(dispAttrField);
        // File type attributes and options- uses idAttrField from above for attributes

        // Subroutine type attributes and options
        paramField = new InputField("Param", null, -1, true, "Parameters", "");
        paramField.addInputChangeListener(this);
        addViewOnlyComponent(paramField);
        // No param option for List type

        final JPanel tpanel = new InputPanel();
        tpanel.setBorder(BorderFactory.createEtchedBorder());
        tpanel.add("Validation String", valStringField);

        // construct a panel that holds the attribute value
        attrPanel = new JPanel(new GridLayout(1, 4, 20, 0));
        attrPanel.add(idAttrField);
        attrPanel.add(dispAttrLabel);
        attrPanel.add(dispAttrField);
        attrPanel.add(new ELabel(" ", " "));

        final JPanel mpanel = new JPanel(new GridBagLayout());
        mpanel.setBorder(BorderFactory.createEtchedBorder());
        final TitledBorder border = BorderFactory.createTitledBorder("Build Validation String");
        border.setTitleColor(Color.blue);
        mpanel.setBorder(border);
        GridBagConstraints gc = Tools.createConstraints();
        mpanel.add(new ELabel("valType", "Validation Type"), gc);
        gc.gridx = 1;
        gc.weightx = .5;
        mpanel.add(typeField, gc);
        gc.gridx = 0;
        gc.weightx = 0.0;
        gc.gridy = 1;
        // optionLabel and attrParamLabel are built as fields, so they already exist here. Their
        // text is set later by setOption.
        mpanel.add(optionLabel, gc);
        gc.gridx = 1;
        gc.weightx = 1.0;
        mpanel.add(optionField, gc);
        gc.gridx = 0;
        gc.weightx = 0.0;
        gc.gridy = 2;
        mpanel.add(attrParamLabel, gc);
        gc.gridx = 1;
        gc.weightx = 1.0;
        mpanel.add(attrPanel, gc);
        gc.gridx = 1;
        gc.weightx = 1.0;
        // The parameter field shares grid cell (1,2) with attrPanel; setOption shows only one of
        // them at a time.
        mpanel.add(paramField, gc);

        // build the middle panel out of the build validation panel created above
        final JPanel cpanel = new JPanel();
        cpanel.setLayout(new BorderLayout());
        cpanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        cpanel.add(mpanel, BorderLayout.CENTER);

        final JPanel bpanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        bpanel.add(new EButton("", "OK", 'O', this));
        bpanel.add(new EButton("", "Cancel", 'C', this));

        setLayout(new BorderLayout());
        add(tpanel, BorderLayout.NORTH);
        add(cpanel, BorderLayout.CENTER);
        add(bpanel, BorderLayout.SOUTH);

        setPreferredSize(new Dimension(525, 200));
        setInitialDisplay();
        setViewOnly(view_only);
    }

    /**
     * Set the initial content of the fields based on the validation string passed to the dialog
     */

    public void setInitialDisplay() {
        String initType = "";
        String initVal = "";

        // determine what type of validation is in the validation string

        if (val_string.startsWith("C:")) {
            initType = "Control";
        } else if (val_string.startsWith("F:")) {
            initType = "File";
        } else if (val_string.startsWith("S:")) {
            initType = "Subroutine";
        } else if (val_string.startsWith("L:")) {
            initType = "List";
        }

        // set your default validation type and visible options based on this
        // (also sets stuff to null that is used if a valid string exists).
        // Do this for each type.

        valStringField.setValue(val_string);
        typeField.setValue(initType);

        // take the part of the string after the type prefix

        if (!initType.isEmpty()) {
            // The text after the first colon, e.g. "C:REC,2,3" gives "REC,2,3".
            initVal = Tools.field(val_string, ':', 2);
        }

        // Now using field to get the pertinent data out of the string and
        // place it where it needs to go

        if (initType.startsWith("C")) {
            optionField.setValue(Tools.field(initVal, ',', 1));
            idAttrField.setValue(Tools.field(initVal, ',', 2));
            dispAttrField.setValue(Tools.field(initVal, ',', 3));
        } else if (initType.startsWith("F")) {
            optionField.setValue(Tools.field(initVal, ',', 1));
            idAttrField.setValue(Tools.field(initVal, ',', 2));
        } else if (initType.startsWith("S")) {
            optionField.setValue(Tools.field(initVal, ',', 1));

            // Everything after the first comma is taken, so for "S:SUB,A,B" the params are "A,B".
            final int comma = initVal.indexOf(',');
            String params = comma >= 0 ? initVal.substring(comma + 1) : "";
            params = params.replaceAll(",", "\u00FD");

            paramField.setValue(params);
        } else if (initType.startsWith("L")) {
            // Commas become value marks so the multi-value option field shows one entry per list
            // item.
            final String list = initVal.replaceAll(",", "\u00FD");
            optionField.setValue(list);
        }

        // Applied after the values are set, so the option field gets the matching validation for
        // the parsed type.
        setOption(initType);
    }

    /**
     * Shows the labels and fields that apply to the given validation type.
     */
    public void setOption(final String type) {
        if (type.startsWith("C")) {
            optionLabel.setText("Control ID");
            optionField.setValidation(new Validation("CONTROL", "MCU"));
            optionField.setMultipleAllowed(false);
            optionField.setMultipleDialogTitle(" ");
            attrParamLabel.setText("Attribute");
            optionField.setVisible(true);
            attrPanel.setVisible(true);
            dispAttrLabel.setVisible(true);
            dispAttrField.setVisible(true);
            paramField.setVisible(false);
        } else if (type.startsWith("F")) {
            optionLabel.setText("File Name");
            // The file validation is a "D:" list built from the files loaded in getUniverseFiles.
            optionField.setValidation(new Validation("D:" + universeFiles.toString(1), "MCU"));
            optionField.setMultipleAllowed(false);
            optionField.setMultipleDialogTitle(" ");
            attrParamLabel.setText("Help Attribute");
            optionField.setVisible(true);
            attrPanel.setVisible(true);
            dispAttrLabel.setVisible(false);
            dispAttrField.setVisible(false);
            paramField.setVisible(false);
        } else if (type.startsWith("S")) {
            optionLabel.setText("Subroutine");
            optionField.setValidation(new Validation("OC", "MCU"));
            optionField.setMultipleAllowed(false);
            optionField.setMultipleDialogTitle(" ");
            attrParamLabel.setText("Parameters");
            optionField.setVisible(true);
            attrPanel.setVisible(false);
            dispAttrLabel.setVisible(false);
            dispAttrField.setVisible(false);
            paramField.setVisible(true);
        } else if (type.startsWith("L")) {
            optionLabel.setText("List");
            optionField.setValidation(new Validation("", ""));
            optionField.setMultipleAllowed(true);
            optionField.setMultipleDialogTitle("List");
            attrParamLabel.setText("");
            optionField.setVisible(true);
            attrPanel.setVisible(false);
            dispAttrLabel.setVisible(false);
            dispAttrField.setVisible(false);
            paramField.setVisible(false);
        } else {
            optionLabel.setText("");
            optionField.setValidation(new Validation("", ""));
            optionField.setMultipleAllowed(false);
            optionField.setMultipleDialogTitle(" ");
            attrParamLabel.setText("");
            optionField.setVisible(false);
            attrPanel.setVisible(false);
            dispAttrLabel.setVisible(false);
            dispAttrField.setVisible(false);
            paramField.setVisible(false);
        }
    }

    /**
     * Catch the input changes from the input fields and use the data to built the new validation string
     */
    @Override
    public void inputValueChanged(final InputChangeEvent evt) {

        final Object src = evt.getSource();
        if (src == typeField) {

            // The dependent fields are cleared, so a type change throws away the old option and
            // attributes. The prefix is then rebuilt from the new type's first letter.
            final String new_id = evt.getNewID();

            setOption(new_id);
            optionField.setValue("");
            idAttrField.setValue("");
            dispAttrField.setValue("");
            paramField.setValue("");

            if (!new_id.isEmpty()) {
                valStringField.setValue(new_id.substring(0, 1) + ":");
                optionField.requestFocus();
            } else {
                valStringField.setValue("");
                valStringField.requestFocus();
            }

        } else if (src != valStringField) { // prevent changes to the value string from re-parsing
            // place all the field values into a validation option string
            String type = typeField.getID();
            // Throws when the type is empty, e.g. when editing options while no type is chosen.
            type = type.substring(0, 1);

            String val = type + ":" + optionField.getID();

            if (val.startsWith("C")) {
                int idAttr = Tools.uniInt(idAttrField.getID());
                // The display attribute is added only after a positive ID attribute, giving
                // "C:REC,2,3". A lone display attribute is dropped.
                if (idAttr > 0) {
                    val = val + "," + idAttr;
                    final int dispAttr = Tools.uniInt(dispAttrField.getID());
                    if (dispAttr > 0) {
                        val = val + "," + dispAttr;
                    }
                }
                valStringField.setValue(val);
            } else if (val.startsWith("F")) {
                final int idAttr = Tools.uniInt(idAttrField.getID());
                if (idAttr > 0) {
                    val = val + "," + idAttr;
                }
                valStringField.setValue(val);
            } else if (val.startsWith("S")) {
                String param = paramField.getID();
                if (!param.isEmpty()) {
                    param = param.replaceAll("\u00FD", ",");
                    val = val + "," + param;
                }
                valStringField.setValue(val);
            } else if (val.startsWith("L")) {
                // The whole string is converted, turning list value marks into commas, e.g.
                // "L:A,B".
                val = val.replaceAll("\u00FD", ",");
                valStringField.setValue(val);
            }
        }
    }

    /**
     * OK keeps the built validation string, Cancel just closes the dialog.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        if (e.getActionCommand().equals("OK")) {
            val_string = valStringField.getID();

            // a type prefix without an option is treated as no validation
            final String option = Tools.field(val_string, ":", 2);
            // A bare prefix such as "C:" counts as no validation.
            if (option.isEmpty() && (val_string.startsWith("C:") || val_string.startsWith("F:") || val_string.startsWith("S:") || val_string.startsWith("L:"))) {
                val_string = "";
            }
            closeWindow();
        } else if (e.getActionCommand().equals("Cancel")) {
            closeWindow();
        }
    }

    @Override
    public boolean windowCloseAllowed() {
        return true;
    }

    @Override
    public String getTitle() {
        return val_title;
    }

    /**
     * Returns the validation string built in this dialog.
     */
    public String getValidation() {
        return val_string;
    }

    /**
     * This procedure retrieves the list of valid files from the universe side
     */

    public void getUniverseFiles() {
        final EclipseSubroutine subr = new EclipseSubroutine("SOLAR.GET.UV.FILES", 1);

        try {
            subr.call();

            universeFiles = new EDynArray(subr.getArg(0));

            // remove from the list any files that start with "&" or are "QUEUE.DESIGN"

            final int cnt = universeFiles.dcount(1);
            // Goes backward so that removals do not shift entries still to be checked. The loop
            // also visits index 0.
            for (int vm = cnt; vm >= 0; vm--) {
                if (universeFiles.get().toString(1, vm).startsWith("&") || universeFiles.get().toString(1, vm).equals("QUEUE.DESIGN")) {
                    universeFiles.remove(1, vm);
                }
            }

        } catch (final Exception se) {
            final String error_message = "Failed to complete call to subroutine SOLAR.GET.UV.FILES.";
            EclipseOptionPane.showErrorMessage("error_get_uv_files", this, error_message);
            LOGGER.error("Failed to complete call to retrieve Universe Files");
            // On failure the file list is left empty, so the File type offers no files.
            universeFiles = new EDynArray();
        }
    }

    private String val_title = "Custom Validation";
    private String val_string = "";
    private InputField valStringField;
    private InputField typeField;
    private InputField optionField;
    private NumberInput idAttrField;
    private NumberInput dispAttrField;
    private InputField paramField;
    private JPanel attrPanel;
    private ELabel dispAttrLabel;
    private ELabel optionLabel = new ELabel("", "");
    private ELabel attrParamLabel = new ELabel("", "");
    private EDynArray universeFiles;

    private static final Logger LOGGER = Logger.getLogger(CustomValidation.class);
}
