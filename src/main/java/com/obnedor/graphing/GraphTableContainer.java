/*
 * Hosts a graph for a shared GraphOptions and supplies its File and Graph Type menus. Menu
 * commands go to actionPerformed, which opens the options dialog, saves a JPEG, sets up the page,
 * prints, or sets the graph type on the options. The container listens to those options, so any
 * graph-type change, from the menus or elsewhere, comes back through stateChanged and moves the
 * check mark among the type items. That path needs getExternalMenus to have built the items first.
 */
package com.obnedor.graphing;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EMenu;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;

import javax.swing.ButtonGroup;
import javax.swing.KeyStroke;

public class GraphTableContainer extends ContentPane
                                    implements ActionListener, GraphChangeListener
{
	/**
	 * Page format used for printing. It starts as the landscape default and is replaced by the
	 * result of each Print Options dialog.
	 */
	protected PageFormat page_format;
	protected GraphContainer graph_container;
	protected GraphOptions graph_options;
	/**
	 * Built by getExternalMenus. Indexes 0 to 3 are bar, line, pie and data grid, the order
	 * setGraphType relies on.
	 */
	protected ECheckBoxMenuItem[] graph_type_menus;

	public GraphTableContainer( GraphOptions options, String title )
	{
		super( title );
		graph_options = options;
		options.addGraphChangeListener( this );
		graph_container = new GraphContainer( options, true );
		graph_container.setPreferredSize( new Dimension( 600, 400 ) );

		// Get default page format for printing
		page_format = GraphPrintable.getDefaultFormat();

		setLayout( new BorderLayout() );
		add( graph_container );
	}
public boolean hasExternalMenus()
{
	return( true );
}
public Component[] getExternalMenus()
{
	EMenu menus[] = new EMenu[2];
	menus[0] = new EMenu( "File", 'F' );
	menus[0].addItem( "Graph Options", 'G', 0, this );
	menus[0].addSeparator();
	menus[0].addItem( "Save as JPEG", 's', 0, this );
	menus[0].addItem( "Print Options", 'O', 0, this );
	menus[0].addItem( "Print Graph", 'P', 0, this );
	menus[0].addSeparator();
	menus[0].addItem( "Exit", 'x', 0, this );

	// A ButtonGroup lets only one type item be selected at a time, so the check-box items act as
	// radio choices.
	ButtonGroup group = new ButtonGroup();
	// Only the 2D bar, line and pie types and the data grid get items. A 3D type matches no case
	// in setGraphType's switch and leaves the previous item checked.
	graph_type_menus = new ECheckBoxMenuItem[4];
	graph_type_menus[0] = createMenuItem( "2D Bar Graph", group );
	graph_type_menus[1] = createMenuItem( "2D Line Graph", group );
	graph_type_menus[2] = createMenuItem( "2D Pie Graph", group );
	graph_type_menus[3] = createMenuItem( "Data Grid", group );

	graph_type_menus[0].setAccelerator( KeyStroke.getKeyStroke( "control 1" ) );
	graph_type_menus[1].setAccelerator( KeyStroke.getKeyStroke( "control 2" ) );
	graph_type_menus[2].setAccelerator( KeyStroke.getKeyStroke( "control 3" ) );
	graph_type_menus[3].setAccelerator( KeyStroke.getKeyStroke( "control 4" ) );

	menus[1] = new EMenu( "Graph Type" ); menus[1].setMnemonic( 'T' );
	menus[1].add( graph_type_menus[0] );
	menus[1].add( graph_type_menus[1] );
	menus[1].add( graph_type_menus[2] );
	menus[1].addSeparator();
	menus[1].add( graph_type_menus[3] );

	return( menus );
}
public ECheckBoxMenuItem createMenuItem( String cmd, ButtonGroup group )
{
	ECheckBoxMenuItem item = new ECheckBoxMenuItem( cmd );
	item.addActionListener( this );
	group.add( item );
	return( item );
}
public void actionPerformed( ActionEvent evt )
{
	String cmd = evt.getActionCommand();
	// Commands are matched against the menu label strings, so renaming an item also means changing
	// its branch here.
	if ( cmd.equals( "Exit" ) ) closeWindow();
	else if ( cmd.equals( "Save as JPEG" ) ) Tools.renderJPEG( graph_container.getContentPanel());
	else if ( cmd.equals( "Graph Options" ) )
	{
	    GraphOptionsDialog dialog = new GraphOptionsDialog( graph_options );
		// The dialog edits graph_options through its own copy, so the graph changes only if the
		// user presses OK there.
		EclipseWindowController.showDialog( this, dialog, true );
	}
	else if ( cmd.equals( "Print Options" ) )
	{
		// This will put up a dialog that allows the user to set the page format
		page_format = GraphPrintable.pageDialog( page_format );
	}
	else if ( cmd.equals( "Print Graph" ) )
	{
		// GraphPrintable submits the snapshot and the print dialog to the application thread pool,
		// so this returns without waiting.
		GraphPrintable.printGraphPane( graph_container.getContentPanel(), page_format );
	}
	else if ( cmd.equals( "2D Bar Graph" ) ) graph_options.setGraphType( GraphPane.BAR_GRAPH_2D );
	else if ( cmd.equals( "2D Line Graph" ) ) graph_options.setGraphType( GraphPane.LINE_GRAPH_2D );
	else if ( cmd.equals( "2D Pie Graph" ) ) graph_options.setGraphType( GraphPane.PIE_GRAPH_2D );
	else if ( cmd.equals( "Data Grid" ) ) graph_options.setGraphType( GraphPane.DATA_GRID );
}
public void stateChanged( Object source, int option, Object value )
{
    // 4 is the graph type option
    if ( option == GraphOptions.GRAPH_TYPE ) setGraphType();
}
protected void setGraphType()
{
    switch ( graph_options.getGraphType() )
    {
        case GraphPane.BAR_GRAPH_2D: graph_type_menus[0].setSelected( true ); break;
        case GraphPane.LINE_GRAPH_2D: graph_type_menus[1].setSelected( true ); break;
        case GraphPane.PIE_GRAPH_2D: graph_type_menus[2].setSelected( true ); break;
        case GraphPane.DATA_GRID: graph_type_menus[3].setSelected( true ); break;
    }
}
}
