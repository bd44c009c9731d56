/*
 * Edits a customer's commission override record, which holds three percentage inputs, a review
 * date and a multi-line reason, all kept in one entity field. The constructor builds the form,
 * loads the field through fillData, then applies the view-only state. Key presses in the reason
 * area and input change events from the other inputs set changed_flag. OK writes the field back
 * through saveData only when that flag is set, and getReturnValue reports "save" on the same flag.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.help.HelpContentPane;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Editor for a customer's commission override percentages, review date
 * and reason.
 */
public class CustCommissionOverride extends ContentPane implements ActionListener, InputChangeListener{

    public CustCommissionOverride(Entity en, boolean v_only) {
	// In view-only mode the title gets a " [View Only]" suffix.
	super( v_only ? " Customer Commission Override [View Only]" : " Customer Commission Override" );

	entity = en;

	reason_text_field =  new JTextArea(10,10);
	setLayout( new BorderLayout() );
	add(createFields(), BorderLayout.NORTH);
	JScrollPane scroll = new JScrollPane(reason_text_field);
	scroll.setBorder( BorderFactory.createCompoundBorder(
		BorderFactory.createTitledBorder("Reason"), BorderFactory.createEmptyBorder( 0,0,0,0 )) );
	add(scroll, BorderLayout.CENTER);
	add(okPanel(), BorderLayout.SOUTH);

	// only save if its really changed!!
	KeyAdapter ka = new KeyAdapter() {
	    // Any key press counts as a change, including keys that leave the text as it was.
	    public void keyPressed(KeyEvent e) {
		changed_flag = true;
	    }
	};
	reason_text_field.addKeyListener( ka );

	// fillData must run after createFields, because it writes into the inputs created there.
	// setViewOnly comes last for the same reason.
	fillData();
	setViewOnly( v_only );
    }

    protected JPanel createFields() {
	JPanel p = new JPanel();
	writer = new NumberInput("writerInput");
	inside = new NumberInput("insideInput");
	outside = new NumberInput("outsideInput");
	review_date =  new DateInput("");

	writer.setPreferredWidth( 15 );
	writer.addInputChangeListener( this );
	inside.addInputChangeListener( this );
	outside.addInputChangeListener( this );

	review_date.addInputChangeListener( this );

	Box b_writer = Box.createHorizontalBox();
	b_writer.add(writer);
	b_writer.add( new JLabel(" %" ));

	Box b_inside = Box.createHorizontalBox();
	b_inside.add(inside);
	b_inside.add( new JLabel(" %" ));

        Box b_outside = Box.createHorizontalBox();
        b_outside.add(outside);
        b_outside.add( new JLabel(" %" ));

	p.setLayout( new GridBagLayout() );
	GridBagConstraints gc = Tools.createConstraints();
	p.add( new JLabel("Writer"), gc );

	p.add( new JLabel("Inside"), gc );

	p.add( new JLabel("Outside"), gc );
	p.add( Tools.createLabel("Review Date", 'R', review_date), gc );

	// The value column is filled in the same order as the label column above it. When adding a
	// field, add its label and its value at matching positions.
	gc.gridx = 1;
	gc.weightx = 1.0;
	p.add( b_writer, gc );
	p.add( b_inside, gc );
	p.add( b_outside, gc );
	p.add( review_date, gc );

	p.setBorder( BorderFactory.createTitledBorder("") );
	return p;
    }


    protected JPanel okPanel() {
	ok = new EButton("", "OK");
	ok.setMnemonic('O');
	ok.addActionListener(this);

	cancel = new EButton("", "Cancel");
	cancel.setMnemonic('C');
	cancel.addActionListener(this);

	help = new EButton("", "Help");
	help.setMnemonic('H');
	help.addActionListener(this);

	JPanel p = new JPanel();

	p.setLayout( new FlowLayout(FlowLayout.CENTER, 5, 10) );
	p.add(ok);
	p.add(cancel);
	p.add(help);

	return p;
    }

    protected void fillData() {
	// The values are, in order: writer, inside, outside, the review date in internal form, and the
	// reason.
	EDynArray overrides = entity.getField(entity.COMM_OVRD);

	// set disp value
	writer.setValue( overrides.get(1,1).toString() );
	inside.setValue( overrides.get(1,2).toString() );
	outside.setValue( overrides.get(1,3).toString() );

	review_date.setID( overrides.get(1,4).toString() );

	// turn the stored line markers back into newlines
	reason_text_field.setText( overrides.get(1,5).toString().replace( '\u00FC', '\n') );
    }

    /**
     * A fresh array is built and stored, so anything the field held past its fifth value is
     * replaced.
     */
    protected void saveData() {
	// create array
	EDynArray overrides = new EDynArray();

	// set id values
	overrides.set(1,1, writer.getID() );
	overrides.set(1,2, inside.getID() );
	overrides.set(1,3, outside.getID() );

	// put in internal date
	overrides.set(1,4, review_date.getID() );

	overrides.set(1,5, reason_text_field.getText().replace( '\n', '\u00FC') );

	// save values
	entity.setField(entity.COMM_OVRD, overrides.toString() );
    }

    public void setViewOnly(boolean vonly) {
	writer.setEditable( !vonly );
	inside.setEditable( !vonly );
        outside.setEditable( !vonly );
	review_date.setEditable( !vonly );
	reason_text_field.setEditable( !vonly );
    }

    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();

	// Both Cancel and an unchanged OK close the window without writing anything to the entity.
	if ( cmd.equals("OK") ) {
	    // only change if it was changed!
	    if ( changed_flag ) {
		saveData();
		closeWindow();
	    } else
		closeWindow();
	} else if (cmd.equals("Cancel")) {
	    closeWindow();
	} else if (cmd.equals("Help")) {
	    loadHelp();
	}

	return;
    }

    protected void loadHelp() {
	HelpContentPane hp = HelpContentPane.createHelpPane( "Customer_Commission_Overrides.hs" );
	if ( hp.shouldInit() )
	    hp.initContent();
	EclipseWindowController.createWindow( this, hp );
    }

    public void inputValueChanged(InputChangeEvent e) {
	changed_flag = true;

	// A review date change only sets the flag, because no range check applies to it.
	if ( e.getSource().equals( writer ) ) {
	    forceNumber( writer );
	} else if ( e.getSource().equals( outside ) ) {
	    forceNumber( outside );
	} else if ( e.getSource().equals( inside ) ) {
	    forceNumber( inside );
	}
    }

    private void forceNumber( NumberInput field ) {
	// don't error this test if the field contains NOTHING!!
	if ( field.getID().equals("") )
	    return;

	// ensure this is less than 1000
	int i = Integer.parseInt(field.getID());
	// The rule checks the integer value. For example, 999 is kept, while 1000 beeps, clears the
	// field and returns focus to it. An ID that is not an integer makes Integer.parseInt throw
	// NumberFormatException.
	if ( i >= 1000 ) {
	    Toolkit.getDefaultToolkit().beep();
	    field.setValue("");
	    field.requestFocus();
	}
    }

    /**
     * The result depends only on changed_flag, which this class sets but never clears.
     */
    public String getReturnValue() {
	if ( changed_flag )
	    return "save";
	return "";
    }

    public Entity getEntity() {
	return entity;
    }

    // Variables declaration - do not modify
    private NumberInput writer;
    private NumberInput inside;
    private NumberInput outside;
    private DateInput   review_date;
    private JTextArea reason_text_field;

    private EButton ok;
    private EButton cancel;
    private EButton help;
    // End of variables declaration

    /** Main class - entity object model for this file */
    private Entity entity;

    /** used to determine if user changed anything in the document */
    private boolean changed_flag;
}
