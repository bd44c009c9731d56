/*
 * Builds the notifications editor for an import profile: a top block of three checkboxes, each
 * unlocking one recipient field, and a six-column condition table below it. Edits from both parts
 * arrive through this object's listener methods, which call mapper.markChanged so the owning
 * mapper knows the profile changed. setImportProfile refills the shared Field-column validation
 * with the profile's labels, so the table can only offer field choices after a profile is loaded.
 * setPanelData and getPanelData convert between the widgets and a nested EDynArray: index 1 holds
 * the option flags and recipient lists, and index 2 holds the table rows.
 */
package com.obnedor.importutils;

import com.obnedor.EDynArray;
import com.obnedor.files.ImportMap;
import com.obnedor.files.ImportProfile;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class NotificationsPanel extends Switchable implements ImportPanelSwitchable, InputChangeListener, TableInputChangeListener, EditabilityVerifier {

    /**
     * Each checkbox governs whether its matching field (tracker, message, email) can be edited;
     * the link is kept in inputValueChanged, setPanelData and the setEnabled overrides below.
     */
    private EclipseCheckBox	createTrackerOption;
    private EclipseCheckBox	sendMessageOption;
    private EclipseCheckBox	sendEmailOption;

    private InputField		trackerField;
    private InputField		messageField;
    private InputField		emailField;

    /**
     * The column order set in createConditionPanel fixes the indices this class relies on: column
     * 1 is Operation and column 2 is Value.
     */
    private EclipseTable	table;
    private ImportMapper	mapper;

    /**
     * One instance is shared by the table's Field column; setImportProfile replaces its choice
     * string, so the column's options follow whichever profile is loaded.
     */
    private Validation		validFields;

    /**
     * mapper must be assigned before the two builders run, because both register components with
     * it.
     */
    public NotificationsPanel( ImportMapper mppr ) {
        mapper = mppr;
        setLayout( new BorderLayout() );
        add( createNotificationsPanel(), BorderLayout.NORTH );
        add( createConditionPanel(), BorderLayout.CENTER );
    }

    private JPanel createNotificationsPanel() {

        JPanel p = new JPanel( new GridBagLayout() );

        GridBagConstraints gc = new GridBagConstraints();

        InputPanel optionPane = new InputPanel();
        InputPanel idPane = new InputPanel();

        // Disabling a checkbox also locks its field, so a field cannot stay editable behind a
        // disabled option; enabling leaves the field as it is, because only the selection unlocks
        // it.
        createTrackerOption = new EclipseCheckBox( "tracker_option", "Create Tracker" ) {
            @Override
            public void setEnabled( boolean b ) {
                super.setEnabled( b );
                if( !b )
                    trackerField.setEditable( false );
            }
        };

        sendMessageOption = new EclipseCheckBox( "message_option", "Send Eclipse Message" ) {
            @Override
            public void setEnabled( boolean b ) {
                super.setEnabled( b );
                if( !b )
                    messageField.setEditable( false );
            }
        };

        sendEmailOption = new EclipseCheckBox( "email_option", "Send Email" ) {
            @Override
            public void setEnabled( boolean b ) {
                super.setEnabled( b );
                if( !b )
                    emailField.setEditable( false );
            }
        };

        // The tracker and message fields share the same user-ID validation; the email field gets
        // none.
        trackerField = new InputField( "tracker_field", new Validation( "S:VERF.USER.ID", "MCU" ), 20, true, "Users", "WORK.MISC" );
        messageField = new InputField( "message_field", new Validation( "S:VERF.USER.ID", "MCU" ), 20, true, "Users", "WORK.MISC" );
        emailField = new InputField( "email_field", null, 50, true, "Email Addresses", "WORK.MISC" );

        // Adds the input change listeners
        createTrackerOption.addInputChangeListener( this );
        sendMessageOption.addInputChangeListener( this );
        sendEmailOption.addInputChangeListener( this );
        trackerField.addInputChangeListener( this );
        messageField.addInputChangeListener( this );
        emailField.addInputChangeListener( this );

        // The checkboxes are registered with the mapper, not the fields; if the mapper disables a
        // checkbox, the setEnabled overrides above lock its field too.
        mapper.addViewOnlyComponent( createTrackerOption );
        mapper.addViewOnlyComponent( sendMessageOption );
        mapper.addViewOnlyComponent( sendEmailOption );

        mapper.addIDOnlyComponent( createTrackerOption );
        mapper.addIDOnlyComponent( sendMessageOption );
        mapper.addIDOnlyComponent( sendEmailOption );
        // Fields start read-only and open only when their checkbox is selected (inputValueChanged)
        // or loaded as selected (setPanelData).
        trackerField.setEditable( false );
        messageField.setEditable( false );
        emailField.setEditable( false );

        /*
         * Add all Options / Input Fields to the proper panel
         */
        optionPane.add( createTrackerOption );
        optionPane.add( sendMessageOption );
        optionPane.add( sendEmailOption );

        // Rows are added in the same order as the checkboxes, so each field sits level with its
        // option.
        idPane.add( "User ID(s)", trackerField );
        idPane.add( "User ID(s)", messageField );
        idPane.add( "Email Address(es)", emailField );

        /*
         * Position elements on the main panel
         */
        gc.gridx = 0;
        gc.gridy = 0;

        // Column 0 takes no extra width; column 1, with weightx 1.0 and horizontal fill, absorbs
        // the rest so the ID fields stretch with the window.
        gc.weightx = 0.0;
        gc.anchor = GridBagConstraints.LINE_START;
        gc.insets = new Insets( 5, 5, 0, 20 );
        p.add( optionPane, gc );

        gc.gridx++;

        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets( 5, 0, 0, 5 );
        p.add( idPane, gc );

        p.setBorder( BorderFactory.createTitledBorder( "Summary Notifications" ) );

        return p;

    }

    private JPanel createConditionPanel() {
        JPanel p = new JPanel( new BorderLayout() );

        // Condition validation
        validFields = new Validation( "", "" );

        // Field, Operation, Value, Single Notification, Tracker To, Email To
        EclipseTableColumn[] cols = new EclipseTableColumn[ 6 ];

        // The Field column uses validFields, whose choices stay empty until setImportProfile fills
        // them.
        cols[ 0 ] = TableColumnFactory.createInputTableColumn( "Field", validFields, 35, true, false, true, 25 );
        cols[ 1 ] = TableColumnFactory.createInputTableColumn( "Operation", getOperationValidation(), 18, true, false, true, 15 );
        cols[ 2 ] = TableColumnFactory.createInputTableColumn( "Value", null, 50, true, false, true, 30 );

        cols[ 3 ] = TableColumnFactory.createCheckBoxColumn( "Single Notification" );
        // Columns 4 and 5 reuse the same user-ID validation and the same lookup arguments as the
        // tracker and email fields above.
        cols[ 4 ] = TableColumnFactory.createInputTableColumn( "Send Tracker To", new Validation( "S:VERF.USER.ID", "MCU" ), 20, true, false, true, 20, -1, -1, 0, "Users", "WORK.MISC" );
        cols[ 5 ] = TableColumnFactory.createInputTableColumn( "Send Email To", null, 50, true, false, true, 30, -1, -1, 0, "Email Addresses", "WORK.MISC" );

        table = new EclipseTable( cols );
        mapper.addViewOnlyComponent( table );
        mapper.addIDOnlyComponent( table );

        // Per-cell editing goes through verifyEditability on this object.
        table.setEditabilityVerifier( this );
        table.setEnterToTabMap();
        table.addTableInputChangeListener( this );
        table.setHelpID( "conditionTable" );
        // Row events mark the profile changed as well, so adding or removing a row counts as an
        // edit even with no cell input.
        table.addTableRowListener( new TableRowListener() {
            @Override
            public void tableRowChanged( TableRowEvent evt ) {
                mapper.markChanged();
            }
        } );

        p.add( table.getScrollContainer(), BorderLayout.CENTER );
        p.setBorder( BorderFactory.createTitledBorder( "Conditional Notifications" ) );

        return p;
    }

    /**
     * Builds a choice list of seven operations, prefixed with "D:"; the "Default Value Used" text
     * must match exactly the literal tested in inputValueChanged and verifyEditability.
     */
    private Validation getOperationValidation() {
        EDynArray ops = new EDynArray();
        ops.append( 1, "Equal To" );
        ops.append( 1, "Not Equal To" );
        ops.append( 1, "Containing" );
        ops.append( 1, "Not Containing" );
        ops.append( 1, "Beginning With" );
        ops.append( 1, "Ending With" );
        ops.append( 1, "Default Value Used" );

        return new Validation( "D:" + ops, "" );
    }

    @Override
    public void inputValueChanged( InputChangeEvent evt ) {

        Object src = evt.getSource();

        if( src == createTrackerOption )
            trackerField.setEditable( createTrackerOption.isSelected() );

        if( src == sendMessageOption )
            messageField.setEditable( sendMessageOption.isSelected() );

        if( src == sendEmailOption )
            emailField.setEditable( sendEmailOption.isSelected() );

        mapper.markChanged();
    }

    @Override
    public void inputValueChanged( TableInputChangeEvent evt ) {
        int col = evt.getColumn();
        int row = evt.getRow();
        String value = evt.getNewID();

        mapper.markChanged();

        if( col == 1 && value.equals( "Default Value Used" ) )
            table.setValueAtAbsolute( "", row, 2, false );
    }

    @Override
    public boolean verifyEditability( int row, int col ) {

        // Prevents editing the Value for any fields that have Default Value Used for the Operation
        if( col == 2 && table.getIDValueAtAbsolute( row, 1 ).equals( "Default Value Used" ) )
            return false;

        return true;
    }

    @Override
    public void setImportProfile( ImportProfile ip, ImportMap im ) {
        // Counts the values in the label field's first position and copies each one into labs;
        // labels A and B give a validation string of "D:" followed by the two-value list.
        int labelCnt = ip.getField( ImportProfile.FIELD_LABEL ).dcount( 1 );
        String labels;
        EDynArray labs = new EDynArray();

        for( int j = 1; j <= labelCnt; j++ ) {
            labels = ip.getField( ImportProfile.FIELD_LABEL ).toString( 1, j );
            labs.append( 1, labels );
        }
        validFields.setValidationString( "D:" + labs.toString() );
    }

    @Override
    public boolean doesPanelContainNoErrors( boolean bContinue ) {
        return false;
    }

    @Override
    public void setPanelData( EDynArray e ) {
       // Index (1,2), (1,3) and (1,4) hold the tracker, message and email lists, which
       // getPanelData lowered by one level and are raised back here; (1,1,n) holds the flag for
       // option n.
       trackerField.setValue(e.raise(1, 2, 2));
       messageField.setValue(e.raise(1, 3, 2));
       emailField.setValue(e.raise(1, 4, 2));

       // Options and their fields follow the loaded flags, so selections from a previously
       // loaded profile do not carry over.
       createTrackerOption.setSelected(e.toString(1, 1, 1).equals("1"));
       trackerField.setEditable(e.toString(1, 1, 1).equals("1"));

       sendMessageOption.setSelected(e.toString(1, 1, 2).equals("1"));
       messageField.setEditable(e.toString(1, 1, 2).equals("1"));

       sendEmailOption.setSelected(e.toString(1, 1, 3).equals("1"));
       emailField.setEditable(e.toString(1, 1, 3).equals("1"));

       // Index 2 holds the table rows, raised back from the lowering done in getPanelData.
       table.setData(e.raise(2, 1));
    }

    @Override
    public EDynArray getPanelData() {
        EDynArray data = new EDynArray();

        // A flag and recipient list are written only when the field's first value is non-empty; a
        // selected option with an empty field leaves (1,1,n) empty, which setPanelData reads as
        // unselected.
        if (!trackerField.getValue().toString(1, 1).isEmpty()){
            data.set(1, 1, 1, createTrackerOption.isSelected() ? "1" : "");
            data.set(1, 2, trackerField.getValue().lower(2));
        }

        if (!messageField.getValue().toString(1, 1).isEmpty()){
            data.set(1, 1, 2, sendMessageOption.isSelected() ? "1" : "");
            data.set(1, 3, messageField.getValue().lower(2));
        }

        if (!emailField.getValue().toString(1, 1).isEmpty()){
            data.set(1, 1, 3, sendEmailOption.isSelected() ? "1" : "");
            data.set(1, 4, emailField.getValue().lower(2));
        }

        // Table rows are lowered one level so the whole table fits under index 2.
        data.set(2, table.getData().lower(1));
        return data;
    }

    @Override
    public void clearDisplay() {
        table.clearTable();
    }

}
