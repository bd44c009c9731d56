/*
 * Actions panel for dictionary imports: it picks the import field that serves as the record ID and
 * sets three options (create on no match, update on match, ignore empty fields). recordIDField
 * draws its choices from the inherited fieldValidation, so it offers the loaded profile's labels,
 * and setImportProfileImpl keeps the profile for converting between field descriptions and field
 * IDs. Stored data holds the field ID while the widget shows its description, and the ignore-empty
 * option is stored inverted.
 */
package com.obnedor.importutils.actions;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.files.ImportMap;
import com.obnedor.files.ImportProfile;
import com.obnedor.importutils.ImportMapper;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class DictionaryActionsClass extends AbstractActionsClass {

    protected EclipseCheckBox createAllOption = new EclipseCheckBox( "create_no_match", "Create new record when no match is found using the Record ID." );
    protected EclipseCheckBox updateOnMatchOption = new EclipseCheckBox( "update_match", "Update existing record when match is found using the Record ID." );
    /**
     * Stored inverted at index 4: "1" there means this box is unchecked.
     */
    protected EclipseCheckBox ignoreEmptyFieldsOPtion = new EclipseCheckBox( "ignore_empty", "Ignore empty fields found in the import file. Do not clear existing data when importing." );

    protected InputField recordIDField;

    /**
     * Null until a profile is set; setPanelData and getPanelData then fall back to empty strings.
     */
    protected ImportProfile profile;

    public DictionaryActionsClass(ImportMapper owner) {
        super(owner);
        // Holds a single placeholder choice until setImportProfile replaces the string with the
        // profile's labels.
        fieldValidation.setValidationString( "D:Select Import Field" );

        // Uses the shared fieldValidation object, so a profile load updates this field's options
        // without touching the field itself.
        recordIDField = new InputField("create_fields", fieldValidation, 50, true);

        InputPanel ip = new InputPanel();
        ip.add("Field used as the record ID", recordIDField);

        /*
         * Add the listeners
         */
        createAllOption.addInputChangeListener( this );
        updateOnMatchOption.addInputChangeListener( this );
        recordIDField.addInputChangeListener( this );
        ignoreEmptyFieldsOPtion.addInputChangeListener( this );
        /*
         * Add each component to the view-only list
         */
        mapper.addViewOnlyComponent( createAllOption );
        mapper.addViewOnlyComponent( updateOnMatchOption );
        mapper.addViewOnlyComponent( ignoreEmptyFieldsOPtion );
        mapper.addViewOnlyComponent( recordIDField );
        /*
         * Create the panel for this tab
         */
        JPanel actionsPanel = new JPanel( new GridBagLayout() );
        GridBagConstraints gc = new GridBagConstraints();

        /*
         * Add the record ID field and the options
         */
        gc.anchor = GridBagConstraints.LINE_START;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 0;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets = new Insets( 5, 5, 5, 5 );
        actionsPanel.add( ip, gc);

        gc.gridy++;
        actionsPanel.add( createAllOption, gc );

        gc.gridy++;
        gc.insets = new Insets( 0, 5, 5, 5 );
        actionsPanel.add( updateOnMatchOption, gc );

        gc.gridy++;
        actionsPanel.add( ignoreEmptyFieldsOPtion, gc );

        // An empty label with weightx 1 takes the spare width, so the column above stays packed to
        // the left.
        gc.gridy++;
        gc.weightx = 1;
        gc.insets = new Insets( 0, 0, 0, 0 );
        actionsPanel.add( new JLabel(), gc );
        // Adds everything to the panel
        add(actionsPanel, BorderLayout.NORTH);
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        mapper.markChanged();
    }

    /**
     * Called by the final setImportProfile after the field choices have been refilled.
     */
    protected void setImportProfileImpl(ImportProfile ip, ImportMap im) {
        profile = ip;
    }

    @Override
    public boolean doesPanelContainNoErrors(boolean bContinue) {
        // The record ID is checked first; only when it is set does the action check run, requiring
        // create or update (or both). Only one message is ever shown.
        String message = "";

        if( recordIDField.getID().isEmpty() ) {
            message = "Record ID field must be specified!";
            recordIDField.requestFocus();
        }
        else if( !createAllOption.isSelected() && !updateOnMatchOption.isSelected() )
            message = "Record creation/update action must be specified!";

        if( !message.isEmpty() ) {
            if( bContinue ) {
                // With bContinue, a Yes answer accepts the panel despite the problem; a No answer
                // returns to the Actions tab and fails.
                message += "\u00FEDo you want to continue?";
                int ans = EclipseOptionPane.showConfirmDialog( "no_option", mapper, message, mapper.getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE );
                if( ans == EclipseOptionPane.YES_OPTION )
                    return true;
                mapper.requestFocus( ImportMapper.Tabs.ACTIONS );
                return false;
            }else{
                EclipseOptionPane.showErrorMessage( "no_option", mapper, message );
                mapper.requestFocus( ImportMapper.Tabs.ACTIONS );
                return false;
            }
        }

        return true;
    }

    @Override
    public void setPanelData(EDynArray data) {
        // (1,1) holds a field ID, which the profile turns into the description the field displays;
        // with no profile or no match the field is left blank.
        String recordID = data.toString(1,1);

        createAllOption.setSelected(data.toString(1,2).equals("1"));
        updateOnMatchOption.setSelected(data.toString(1,3).equals("1"));
        // Inverted: a stored "0" or an empty value selects the checkbox, and only "1" clears it.
        ignoreEmptyFieldsOPtion.setSelected(!data.toString(1,4).equals("1"));

        String recordDesc = "";

        if( profile != null )
            recordDesc = profile.getFieldDescription( recordID );

        if( recordDesc == null )
            recordDesc = "";
        // The description is passed as both the ID and the display text, so getID later returns
        // the description.
        recordIDField.setValue( recordDesc, recordDesc, false );
    }

    @Override
    public EDynArray getPanelData() {
        EDynArray data = new EDynArray();

        // getID gives the description set in setPanelData or chosen by the user; the profile maps
        // it back to a field ID, and null becomes "".
        String recordDesc = recordIDField.getID();
        String recordID = "";

        if( profile != null )
            recordID = profile.getFieldID( recordDesc );

        data.set(1, 1, recordID == null ? "" : recordID);
        // Explicit "1" and "0" are written; setPanelData treats anything except "1" as unselected.
        data.set(1, 2, createAllOption.isSelected() ? "1" : "0");
        data.set(1, 3, updateOnMatchOption.isSelected() ? "1" : "0");
        // Inverse of the read in setPanelData: a checked box writes "0".
        data.set(1, 4, ignoreEmptyFieldsOPtion.isSelected() ? "0" : "1");

        return data;
    }

    @Override
    public void clearDisplay() {

    }

    @Override
    public String getDeveloperHelpDetails() {
        // The text follows the four positions written by getPanelData, including the inverted
        // meaning of @AM4.
        String desc = "";
        desc = "@AM1 contains the Field ID to match on for the dictionary";
        desc += "\u00FEIf @AM2 = \"1\" Then \"Create new record\" is selected";
        desc += "\u00FEIf @AM3 = \"1\" Then \"Update record on match\" is selected";
        desc += "\u00FEIf @AM4 = \"1\" Then \"Ignore empty fields found\" is NOT selected";
        return desc;
    }

}
