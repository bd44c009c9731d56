/*
 * Edits the options of one G/L template in a dialog that reads from and writes back to two dynamic
 * arrays: the template record and the user options. Callers pass the arrays in and read them back
 * through the getters once the dialog closes. The widgets are built by initContent and its create
 * helpers. When the frame opens, frameOpened applies view-only mode and then display copies the
 * arrays into the widgets. OK calls save, which writes the widgets back into the same arrays,
 * unless the dialog is view-only.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class GLTemplateOptionDialog extends ContentPane {
    private InputField full_desc_field, short_desc_field, 
                       internal_desc_field;

    private EclipseRadioButton total_line_none, total_line_double, 
                               total_line_single, actual_result,
                               reverse_result;

    private NumberInput indent_field;

    /**
     * No copies are made, so save changes the very arrays the caller passed in. Template record
     * positions used: 1 result flag, 3 to 5 descriptions. User options use value 1 only: subvalue
     * 1 is indent, 3 is total line, 5 is suppress heading.
     */
    private EDynArray gl_rec = null, user_opts = null;

    public GLTemplateOptionDialog() {
        this( null, null);
    }

    public GLTemplateOptionDialog( EDynArray gl_rec, EDynArray user_opts) {
        this( gl_rec, user_opts, false);
    }

    /**
     * A null array is replaced by an empty one, so display and save can index both arrays without
     * null checks. In that case the caller must read the result back through getGLRec or
     * getUserOpts.
     */
    public GLTemplateOptionDialog( EDynArray rec, EDynArray opts,
                                   boolean v_only) {
        this.gl_rec = rec;
        this.user_opts = opts;

        if ( gl_rec  == null ) gl_rec  = new EDynArray();
        if ( user_opts == null ) user_opts = new EDynArray();

        this.v_only = v_only;
    }

    /**
     * setViewOnly runs before display, so the " [ View Only ]" title suffix and the disabled
     * components are in place by the time the values are shown.
     */
    public void frameOpened( EclipseFrameEvent e ) {
        setViewOnly( v_only );
        display();
    }

    /**
     * Reverses the mapping in display. Actual results store "1" at position 1 and reversed results
     * store "". Radio-button groups guarantee exactly one choice in each pair is saved.
     */
    protected void save() {
        gl_rec.set( 3, full_desc_field.getID() );
        gl_rec.set( 4, short_desc_field.getID() );
        gl_rec.set( 5, internal_desc_field.getID() );

        if ( actual_result.isSelected() ) gl_rec.set( 1, "1");
        else gl_rec.set( 1, "" );
        
        user_opts.set( 1, 1, indent_field.getID() );
        user_opts.set( 1, 5, suppress_heading.getValue() );
        
        // Clears the whole total-line entry first, so switching from double to single does not
        // leave the old sub-subvalue 2 flag behind. Choosing none leaves it empty.
        user_opts.set( 1, 3, "" );
        if ( total_line_double.isSelected() ) user_opts.set( 1, 3, 2, "1" );
        else if ( total_line_single.isSelected() ) 
            user_opts.set( 1, 3, 1, "1" );
    }

    public void actionPerformed( ActionEvent e ) {
        if ( e.getActionCommand().equals( "OK" ) ) {
            // In view-only mode OK just closes and ret_val stays CANCEL, so nothing is saved and
            // the caller sees no change.
            if ( ! isViewOnly() ) {
                save();
                ret_val = OK;
            }

            closeWindow();
        } else if ( e.getActionCommand().equals( "Cancel" ) ) 
            closeWindow();
    }

    public EDynArray getGLRec() { return gl_rec; }
    public EDynArray getUserOpts() { return user_opts; }

    protected void display() {
        full_desc_field.setValue( gl_rec.get( 3 ).toString() );
        short_desc_field.setValue( gl_rec.toString( 4 ) );
        internal_desc_field.setValue( gl_rec.toString( 5 ) );

        indent_field.setValue( user_opts.toString( 1, 1 ) );
        suppress_heading.setValue( user_opts.toString( 1, 5 ) );

        if ( gl_rec.toBoolean( 1 ) ) actual_result.setSelected( true );
        else reverse_result.setSelected( true );

        // Reads the total-line flags in order: empty means none, a true sub-subvalue 2 means
        // double, a true sub-subvalue 1 means single. For example, "" in subvalue 1 and "1" in
        // subvalue 2 selects double.
        if ( ! user_opts.toBoolean( 1, 3 ) ) {
            total_line_none.setSelected( true );
        } else if ( user_opts.toBoolean( 1, 3, 2 ) ) {
            total_line_double.setSelected( true );
        } else if ( user_opts.toBoolean( 1, 3, 1 ) ) {
            total_line_single.setSelected( true );
        } else {
            // A non-empty entry with neither flag set is reset to empty, so the arrays match the
            // None button that is shown.
            user_opts.set( 1, 3, "" );
            total_line_none.setSelected( true );
        }

        if ( v_only ) setTitle( getTitle() + " [ View Only ]" );
    }

    public void initContent() {
        setLayout( new BorderLayout() );
        add( createUpper(), BorderLayout.NORTH );
        JPanel p = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
        p.add( new EButton( "", "OK", 'O', this ) );
        p.add( new EButton( "", "Cancel", 'C', this ) );
        add( p, BorderLayout.SOUTH );

        setTitle( "G/L Template Options" );
    }

    private JPanel createDesc() {
        InputPanel p = new InputPanel();

        full_desc_field = new InputField( "full_desc_field", null, -1, true );
        full_desc_field.setPreferredWidth( 20 );
        short_desc_field = new InputField( "short_desc_field", null, -1, true );
        internal_desc_field = new InputField( "internal_desc_field", null, -1, 
                                              true );

        p.add( "Full Description", full_desc_field );
        p.add( "Short Description", short_desc_field );
        p.add( "Internal Description", internal_desc_field );
        p.setBorder( BorderFactory.createTitledBorder( "Description" ) );

        addViewOnlyComponent( full_desc_field );
        addViewOnlyComponent( short_desc_field );
        addViewOnlyComponent( internal_desc_field );

        // Fills the short description only while it is still blank, taking the first 15
        // characters. For example, "Accounts Receivable Trade" (25 chars) becomes "Accounts
        // Receiv". Once the short description has text, later edits to the full description leave
        // it alone.
        full_desc_field.addInputChangeListener( new InputChangeListener() {
            public void inputValueChanged( InputChangeEvent e ) {
                String new_id = e.getNewID();

                if ( short_desc_field.getID().equals( "" ) ) {
                    if ( new_id.length() > 15 )
                        short_desc_field.setValue( new_id.substring( 0, 15 ) );
                    else
                        short_desc_field.setValue( new_id );
                }
            }
        });

        return p;
    }

    private JPanel createTotal() {
        InputPanel p = new InputPanel();

        ButtonGroup b = new ButtonGroup();
        total_line_none = new EclipseRadioButton( "none", "None       " );
        total_line_double = new EclipseRadioButton( "double_line", 
                                                    "==========" );
        total_line_single = new EclipseRadioButton( "single_line", 
                                                    " ------------------" );

        addViewOnlyComponent( total_line_none );
        addViewOnlyComponent( total_line_double );
        addViewOnlyComponent( total_line_single );

        b.add( total_line_none );
        b.add( total_line_double );
        b.add( total_line_single );

        // The buttons are shown as none, single, double. This is independent of the group order
        // and of the flag numbers 1 (single) and 2 (double) that save writes.
        p.add( "", total_line_none );
        p.add( "", total_line_single );
        p.add( "", total_line_double );
        
        p.setBorder( BorderFactory.createTitledBorder( "Total Line" ) );

        return p;
    }

    private JPanel createBottom() {
        indent_field = new NumberInput( "indent_field" );
        indent_field.setPreferredWidth( 5 );

        suppress_heading = new EclipseCheckBox( "suppress_heading",
            "Suppress Heading" );
        // Places the text to the left of the box so it reads like the label beside the indent
        // field.
        suppress_heading.setHorizontalTextPosition( SwingConstants.LEFT );

        JPanel p = new JPanel( new GridBagLayout() );
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = gc.gridy = 0;
        p.add( new JLabel( "# of spaces to indent" ), gc );

        gc.gridx++;
        p.add( indent_field, gc );

        gc.gridx++;
        // The blank label is the only cell with weight, so it takes any extra width and pushes the
        // checkbox to the right edge.
        gc.weightx = 1;
        p.add( new JLabel( "            "), gc );

        gc.gridx++;
        gc.weightx = 0;
        p.add( suppress_heading, gc );

        actual_result = new EclipseRadioButton( "actual_results", 
                                                "Actual Results" );
        reverse_result = new EclipseRadioButton( "reversed_results",
                                                 "Reversed Results" );
        ButtonGroup b= new ButtonGroup();
        b.add( actual_result );
        b.add( reverse_result );

        JPanel rpane = new JPanel( new FlowLayout( FlowLayout.CENTER, 10, 0 ) );
        rpane.add( actual_result );
        rpane.add( reverse_result );
        rpane.setBorder( BorderFactory.createTitledBorder( "Results" ) );

        // The second row spans all four columns so the Results box is centered under the whole
        // first row.
        gc.gridx = 0; gc.weightx = 0; gc.gridy++;
        gc.anchor = GridBagConstraints.CENTER;
        gc.gridwidth = 4;
        p.add( rpane, gc );

        addViewOnlyComponent( suppress_heading );
        addViewOnlyComponent( indent_field );
        addViewOnlyComponent( reverse_result );
        addViewOnlyComponent( actual_result );

        return p;
    }

    private JPanel createUpper() {
        JPanel p = new JPanel( new BorderLayout() );
        p.add( createDesc(), BorderLayout.CENTER );
        p.add( createTotal(), BorderLayout.EAST );
        p.add( createBottom(), BorderLayout.SOUTH );

        return p;
    }

    public String getReturnValue() { return ret_val; }

    /**
     * Starts as CANCEL and becomes OK only after a successful save, so closing by Cancel or by the
     * window reports CANCEL.
     */
    private String ret_val = CANCEL;
    private boolean v_only;
    private EclipseCheckBox suppress_heading;

    public static final String OK = "OK";
    public static final String CANCEL = "CANCEL";
}
