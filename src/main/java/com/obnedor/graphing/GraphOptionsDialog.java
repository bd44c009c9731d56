/*
 * Edits a working copy of a GraphOptions in four tabbed panels and applies it to the original only
 * on OK. The constructor fills copyOpts from the original. initContent then builds the tabs, each
 * bound to that copy, and the OK, Cancel and Reset row. OK writes the copy back and closes. Cancel
 * closes and leaves the original untouched. Reset copies the original's values back over the
 * working copy.
 */
package com.obnedor.graphing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class GraphOptionsDialog
	extends ContentPane
    implements ActionListener
{
    private EclipseTabbedPane optionTabs;
    private JPanel actionPanel;
    private ColorOptionPanel colorPanel;
    private JPanel titlePanel;
    private GalleryOptionPanel galleryPanel;
    private ScaleOptionPanel scalePanel;
    private JButton okButton, cancelButton, resetButton;

    /**
     * The options passed in by the caller; only the OK branch writes to them.
     */
    private GraphOptions origOpts;
    /**
     * Working copy that the option panels are built on, so edits stay out of origOpts until OK.
     */
    private GraphOptions copyOpts;
/** Create a <code>GraphOptionsDialog</code> with specified <code>GraphOptions</code>
*/
public GraphOptionsDialog( GraphOptions go )
{
    origOpts = go;
    copyOpts = new GraphOptions();
    // The panels start from the caller's values but edit this separate object.
    copyOpts.setValue( go );

    setLocation( 100, 100 );
    setTitle( "Graph Options" );
}
public void initContent()
{
    buildOptionTabs();
    buildActionPanel();

    setLayout( new BorderLayout( 5, 5 ) );
    add( optionTabs, BorderLayout.CENTER );
    add( actionPanel, BorderLayout.SOUTH );
}
private void buildActionPanel()
{
    actionPanel = new JPanel();

    okButton = new EButton( "", "OK" );
    okButton.setMnemonic( KeyEvent.VK_O );
    okButton.addActionListener( this );

    cancelButton = new EButton( "", "Cancel" );
    cancelButton.setMnemonic( KeyEvent.VK_C );
    cancelButton.addActionListener( this );

    resetButton = new EButton( "", "Reset" );
    resetButton.setMnemonic( KeyEvent.VK_R );
    resetButton.addActionListener( this );

    actionPanel.add( okButton );
    actionPanel.add( cancelButton );
    actionPanel.add( resetButton );

    actionPanel.setSize( 400, 50 );
}
/** Handle OK, Cancel, and Reset buttons
*/
public void actionPerformed( ActionEvent e )
{
    if ( e.getSource().equals( okButton ) )
    {
        // Copying the working copy into the original is the only point where the dialog's edits
        // reach the caller's options, so it must happen before the window closes.
        origOpts.setValue( copyOpts );
        closeWindow();
    }
    else if ( e.getSource().equals( cancelButton ) )
    {
        closeWindow();
    }
    else if ( e.getSource().equals( resetButton ) )
    {
        // Reset keeps the dialog open and restores the working copy from origOpts. origOpts still
        // holds the values the dialog opened with, because only OK writes to it.
        copyOpts.setValue( origOpts );
    }
}
private void buildOptionTabs()
{
    optionTabs = new EclipseTabbedPane( SwingConstants.TOP );
    buildTitlePanel();

    galleryPanel = new GalleryOptionPanel( copyOpts );
    colorPanel = new ColorOptionPanel( copyOpts );
    scalePanel = new ScaleOptionPanel( copyOpts, this );

    optionTabs.addTab( "Graph Type Gallery", galleryPanel, 'G' );
    optionTabs.addTab( "Titles and Text", titlePanel, 'T' );
    optionTabs.addTab( "Color Options", colorPanel, 'L' );
    optionTabs.addTab( "Graph Scale & Display", scalePanel, 'A' );
}
private void buildTitlePanel()
{
    // Builds the titles tab: five TextOptionPanels on the working copy, each under a titled
    // border, placed in a grid bag.
    titlePanel = new JPanel();

    // Option ids: text, font, color
    TextOptionPanel gTitle = new TextOptionPanel( copyOpts, 1,
                                                  3, 2 );

    TextOptionPanel xTitle = new TextOptionPanel( copyOpts, 13,
                                                  15, 14 );

    TextOptionPanel yTitle = new TextOptionPanel( copyOpts, 9,
                                                  11, 10 );

    // Option ids: font, color
    TextOptionPanel aTitle = new TextOptionPanel( copyOpts, 33,
                                                  34 );

    TextOptionPanel zTitle = new TextOptionPanel( copyOpts, 7,
                                                  6 );

    gTitle.setBorder( new javax.swing.border.TitledBorder( "North Title" ) );
    xTitle.setBorder( new javax.swing.border.TitledBorder( "South Title" ) );
    yTitle.setBorder( new javax.swing.border.TitledBorder( "West Title" ) );
    aTitle.setBorder( new javax.swing.border.TitledBorder( "Axis Text" ) );
    zTitle.setBorder( new javax.swing.border.TitledBorder( "Legend Text" ) );

    titlePanel.setLayout( new GridBagLayout() );
    GridBagConstraints c = Tools.createConstraints();
    // One constraints object is reused, and GridBagLayout clones it on each add. So the weightx of
    // 1.0 applies to all five panels, and the later weighty change reaches none of them.
    c.weightx = 1.0;
    titlePanel.add( gTitle, c );
    titlePanel.add( xTitle, c );
    titlePanel.add( yTitle, c );
    titlePanel.add( aTitle, c );
    titlePanel.add( zTitle, c );
    c.weighty = 1.0;
    titlePanel.add( new JLabel() );
}
}
