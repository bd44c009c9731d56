/*
 * Report pane that posts recurring journal entries by starting the JE.PHR.POST phantom routine.
 * Its only option, the Include/Exclude pair, is sent as the parameter list. Begin starts the run,
 * Schedule passes the event on to the report options, and Close closes the pane.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.PhantomExecute;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class RecurringJEPost extends AbstractReportPane {
    public ContentPane getMessageReceiverContentPane() { return null; }

    protected void buildComponents() {
        JPanel p = new JPanel( new FlowLayout( FlowLayout.CENTER, 30, 0 ) );
        // Include starts selected, and the button group keeps exactly one of the two selected.
        include = new EclipseRadioButton( "include", "Include", true );
        include.setMnemonic( 'I' );
        exclude = new EclipseRadioButton( "exclude", "Exclude", false );
        exclude.setMnemonic( 'x' );
        ButtonGroup group = new ButtonGroup();
        group.add( include );
        group.add( exclude );

        p.add( include );
        p.add( exclude );

        JPanel bp = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
        bp.add( new EButton( "","Begin", 'B', this ) );
        bp.add( new EButton( "","Schedule", 'S', this ) );
        bp.add( new EButton( "","Close", 'C', this ) );

        addF12Action();

        setLayout( new BorderLayout() );
        p.setBorder( BorderFactory.createTitledBorder( "A/P Recurring" ) );
        add( p, BorderLayout.NORTH );
        add( bp, BorderLayout.SOUTH );
    }

    public void actionPerformed( ActionEvent e ) {
        String cmd = e.getActionCommand();

        if ( cmd.equals( "Begin" ) ) {
            // The parameter list is built at the moment Begin is pressed, so it reflects the
            // current radio choice.
            PhantomExecute.startReport( this, 3,
                    getReportTitle(), getPhantomRoutine(), 
                    getParameterList(), report_options, column_setup_type,
                    null, true );
        } else if ( cmd.equals( "Schedule" ) ) { 
            // The same ActionEvent is handed to report_options, which handles scheduling itself.
            report_options.actionPerformed( e );
        } else if ( cmd.equals( "Close" ) ) closeWindow();
    }

    public boolean hasExternalMenus() { return false; }
    public EButton[] getPreDefinedToolbarButtons() { return null; }

    /**
     * Include sends a one-value array holding "1". Exclude sends an empty array.
     */
    public EDynArray getParameterList() {
        if ( include.isSelected() ) return new EDynArray( "1" );
        return new EDynArray();
    }

    protected String getPhantomRoutine() { return "JE.PHR.POST"; }
    protected String getReportTitle() { return "Recurring Journal Entry Posting"; }
    public boolean runReportAllowed() { return true; }

    private EclipseRadioButton include, exclude;
}
