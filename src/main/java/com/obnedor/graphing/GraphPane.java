package com.obnedor.graphing;

import com.obnedor.DynArray;
import com.obnedor.EMenu;
import com.obnedor.EPopupMenu;
import com.obnedor.Tools;
import com.obnedor.graphing.table.GraphTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/** Displays graph data or its data grid.
* The <code>GraphPane</code> class creates, initializes, and alternates between the
* <code>GraphCanvas</code> and <code>GraphTable</code> components.
* @see GraphContainer
* @see GraphOptions
* @see GraphTable
*/

public class GraphPane extends JPanel
                        implements GraphChangeListener, MouseListener, ActionListener
{
    /**
     * Holds mouse menu data; popups read the live list from graph_options each time instead.
     */
    protected DynArray mouse_options;
    protected int graph_type, old_graph_type;
    protected GraphCanvas graph_panel;
    protected GraphTable data_grid;
    protected GraphOptions graph_options;
    protected GraphContainer graph_container;

    /**
     * Type ids must match the values GraphOptions reports for option 4; DATA_GRID swaps the canvas
     * for the table.
     */
    public static final int BAR_GRAPH_2D = 0,
                            BAR_GRAPH_3D = 1,
                            LINE_GRAPH_2D = 2,
                            LINE_GRAPH_3D = 3,
                            PIE_GRAPH_2D = 4,
                            PIE_GRAPH_3D = 5,
                            DATA_GRID = 6,
                            DEFAULT_GRAPH = BAR_GRAPH_3D;
/** Creates a <code>GraphPane</code> instance listening to the given
* <code>GraphOptions</code> and <code>GraphContainer</code>.
* @param options <code>GraphOptons</code> which will be rendered on.
* @param container <code>GraphContainer</code> controlling the <code>GraphOptions</code>
* and sending you <code>GraphChangeEvents</code>
*/
public GraphPane( GraphOptions options, GraphContainer container )
{
    graph_options = options;
    graph_container = container;
    // -1 marks that nothing has been added yet, so the first setGraphType removes nothing.
    old_graph_type = -1;
    data_grid = new GraphTable( options, container );
    graph_panel = new GraphCanvas( options );

    graph_options.addGraphChangeListener( this );
    addMouseListener( this );
    setLayout( new BorderLayout() );
    setGraphType( options.getGraphType() );

    ToolTipManager.sharedInstance().registerComponent( this );  // turn on tool tips
}
/** Build a popup menu
*/
private EPopupMenu buildPopup( int col )
{
    EPopupMenu menu = new EPopupMenu();
    DynArray names = graph_options.getMouseOptions();
    int ct = names.count();
    // DynArray positions start at 1. An entry with more than one value becomes a submenu, an empty
    // string becomes a separator, and anything else becomes an item.
    for ( int j = 1; j <= ct; j++ )
    {
        if ( names.count( j ) > 1 ) menu.add( buildMenu( names.get( j ), col ) );
        else if ( names.toString( j ).equals( "" ) ) menu.addSeparator();
        else menu.add( buildMenuItem( names.toString( j ), col ) );
    }
    return menu;
}
/** Build/return a menu
*/
private JMenu buildMenu( DynArray names, int col )
{
    EMenu menu = new EMenu( names.toString( 1 ) );
    int ct = names.count();
    // Position 1 holds the submenu label, so its children start at position 2.
    for ( int j = 2; j <= ct; j++ )
    {
        if ( names.count( j ) > 1 ) menu.add( buildMenu( names.get( j ), col ) );
        else if ( names.toString( j ).equals( "" ) ) menu.addSeparator();
        else menu.add( buildMenuItem( names.toString( j ), col ) );
    }
    return menu;
}
/** Build/return a menu item
*/
private JMenuItem buildMenuItem( String text, int col )
{
    JMenuItem item = new JMenuItem( text );
    item.addActionListener( this );
    // The command is the item text, then the 0xfe delimiter, then the column. actionPerformed
    // splits it back into position 1 (name) and position 2 (column).
    item.setActionCommand( ( text + (char)0xfe ) + col );
    return item;
}
public void actionPerformed( ActionEvent evt )
{
    DynArray data = new DynArray( evt.getActionCommand() );
    String name = data.toString( 1 );
    int col = Tools.uniInt( data.toString( 2 ) );
    graph_container.fireGraphEvent( new GraphEvent( this, col, name ) );
}
public void mouseReleased( MouseEvent e )
{
    int x = e.getX();
    int y = e.getY();

    // getColumnSelected always returns -1, so neither the popup branch nor the click branch below
    // is ever reached.
    int col = getColumnSelected( x, y );
    if ( col >= 0 )
    {
        if ( e.isPopupTrigger() )
        {
            EPopupMenu menu = buildPopup( col );
            menu.show( this, x, y );
        }
        else
        {
            // A plain click sends a null name, which marks it apart from a named popup action.
            graph_container.fireGraphEvent( new GraphEvent( this, col, null ) );
        }
    }
}
public void mouseClicked( MouseEvent e ) {}
public void mousePressed( MouseEvent e ) {}
public void mouseEntered( MouseEvent e ) {}
public void mouseExited( MouseEvent e ) {}
public void mouseDragged( MouseEvent e ) {}
public void mouseMoved( MouseEvent e ) {}
/** Returns the tool tip text of the graph canvas.
*/
public String getToolTipText()
{
    return graph_panel.getToolTipText();
}
public String getToolTipText( MouseEvent evt )
{
    // The data grid shows no tool tips.
    if ( graph_options.getGraphType() == DATA_GRID ) return null;

    int x = evt.getX();
    int y = evt.getY();

    int col = getColumnSelected( x, y );
    // This requires col > 0, while mouseReleased accepts 0; with the -1 return, no tip is ever
    // shown.
    if ( col > 0 ) return getToolTipText();
    else return null;
}
/** Determine which column is displayed at the point specified.
*/
private int getColumnSelected( int x, int y )
{
    return( -1 );
}
public void stateChanged( Object source, int option, Object value )
{
    // 4 is the graph type option
    if ( option == GraphOptions.GRAPH_TYPE ) setGraphType( graph_options.getGraphType() );
}
/** Set the type of graph to display.
* @param type GraphPane ID for the graph type desired. Constants: <br>
* GraphPane.BAR_GRAPH_2D = 0<br>
* GraphPane.BAR_GRAPH_3D = 1<br>
* GraphPane.LINE_GRAPH_2D = 2<br>
* GraphPane.LINE_GRAPH_3D = 3<br>
* GraphPane.PIE_GRAPH_2D = 4<br>
* GraphPane.PIE_GRAPH_3D = 5<br>
* GraphPane.DATA_GRID = 6<br>
*/
protected void setGraphType( int type )
{
    // Only the component added last time is removed, so exactly one view is a child of the pane at
    // any moment.
    if ( old_graph_type > -1 )
    {
        if ( old_graph_type == DATA_GRID ) remove( data_grid.getScrollContainer() );
        else remove( graph_panel );
    }
    old_graph_type = type;

    if ( type == DATA_GRID )
    {
        add( data_grid.getScrollContainer() );
        ( (JComponent)data_grid.getScrollContainer() ).revalidate();
    }
    else add( graph_panel );
    // Laying out and repainting right away makes the swapped child show without waiting for the
    // next layout pass.
    doLayout();
    repaint();
}
}
