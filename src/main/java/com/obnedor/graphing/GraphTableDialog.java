/*
 * Lets the user pick one category column and one or more value columns from a table of available
 * columns, set a title, and graph the caller's data. initContent builds a GraphOptions, the title
 * field, the three-column selection table, the Create and Exit buttons, and a toolbar on the same
 * options. The table listener keeps domain_column and range_ct in step with the check boxes.
 * Create checks both before graphSelection hands the data, the column names and the checked value
 * columns to FXChartFactory.
 */
package com.obnedor.graphing;

import com.obnedor.ContentPane;
import com.obnedor.DynArray;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.graphing.render.FXChartFactory;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/** Dialog for choosing the table columns to graph
* @see GraphContainer
* @see GraphOptions
* @see GraphPane
*/
public class GraphTableDialog extends ContentPane
                              implements ActionListener,
                                         GraphChangeListener,
                                         InputChangeListener,
                                         TableInputChangeListener
{
    protected String default_title;
    protected EButton create_button, exit_button;

    /**
     * Display name of the row whose category box is checked, or null when none is.
     */
    protected String domain_column;

    /**
     * Number of checked value boxes as counted by inputValueChanged; never taken below zero.
     */
    protected int range_ct;

    protected GraphOptions gop;
    protected int last_graph_type;

    protected DynArray data, orig_data, columns;

    protected EclipseTable column_table;

    protected InputField graph_title;
public GraphTableDialog( String default_title,
                         DynArray columns_in,
                         DynArray data_in )
{
    super( "Graph Options for " + default_title );
    this.default_title = default_title;
    orig_data = new DynArray( data_in );
    data = data_in;
	columns = columns_in;

	domain_column = null;
    range_ct = 0;
}
public void initContent()
{
    gop = new GraphOptions();
	gop.addGraphChangeListener( this );
    last_graph_type = gop.getGraphType();

	createActionMap();

	graph_title = new InputField( "", null, -1, true );
	graph_title.setEditable( true );
	// The field is seeded from the options' current north title before the options take the
	// dialog's default title. Typing writes back through inputValueChanged, and stateChanged
	// copies later title changes into the field.
	graph_title.setID( gop.getNorthTitle() );
	graph_title.addInputChangeListener( this );
	gop.setNorthTitle( default_title );

	// Column 0 holds the names, 1 the category box and 2 the value box. The listener and
	// graphSelection use these indexes, and a checked box reads as the id "1".
	EclipseTableColumn[] columns_table_column = {
		TableColumnFactory.createReadOnlyColumn( "Available Columns",
		                                         false, 20 ),
		TableColumnFactory.createCheckBoxColumn( "Category (X-Axis)", 12 ),
		TableColumnFactory.createCheckBoxColumn( "Values (Y-Axis)", 12 )					     };
	column_table = new EclipseTable( columns_table_column, false, false );
    column_table.setGraphEnabled( false );
	column_table.addTableInputChangeListener( this );
	// One row per entry of columns, in order, so entry i sits on row i-1.
	column_table.setData( new EDynArray( columns.toString() ) );

	JPanel title_panel = makeTitledPanel( graph_title, "Graph Title" );

	JPanel create_exit_panel = new JPanel();
    create_button = new EButton( "", "Create" );
    exit_button = new EButton( "", "Exit" );
    create_button.setMnemonic( KeyEvent.VK_C );
    exit_button.setMnemonic( KeyEvent.VK_X );
    create_button.addActionListener( this );
    exit_button.addActionListener( this );
	create_exit_panel.setLayout( new FlowLayout( FlowLayout.CENTER ) );
	create_exit_panel.add( create_button );
    create_exit_panel.add( exit_button );

    JPanel main_panel = new JPanel( new BorderLayout() );
    main_panel.add( title_panel, BorderLayout.NORTH );
    main_panel.add( makeTitledPanel( column_table.getScrollContainer(),
                                     "Graph Data" ), BorderLayout.CENTER );
    main_panel.add( create_exit_panel, BorderLayout.SOUTH );
    setLayout( new BorderLayout() );
    add( main_panel, BorderLayout.CENTER );

    GraphToolBar gtb = new GraphToolBar( this, gop );
    add( gtb, BorderLayout.NORTH );
}
/** Map F12 key to closeWindow();
*/
private void createActionMap()
{
	// Bound under the ancestor-of-focused-component condition, so F12 closes the dialog wherever
	// focus is inside it.
	InputMap imap = getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
	ActionMap amap = getActionMap();

	EAction f12 = new EAction( this )
	{
		public void runAction( ActionEvent e )
		{
			GraphTableDialog.this.closeWindow();
        }
	};

	amap.put( "f12", f12 );
	imap.put( KeyStroke.getKeyStroke( KeyEvent.VK_F12, 0 ), "f12" );
}
public void inputValueChanged( InputChangeEvent e )
{
        gop.setNorthTitle( graph_title.getID() );
}
/** Keeps a single category column selected and counts the selected value columns.
*/
public void inputValueChanged( TableInputChangeEvent e )
{
    int column = e.getColumn();
    int row = e.getRow();

	if ( column == 1 )
	{
        // Checking a category box clears any other category row and this row's own value box, so
        // no column is both category and value.
        if ( e.getNewID().equals( "1" ) )
        {
            if ( domain_column != null )
            {
                // The previous category's row is found by locating its name in columns and
                // subtracting one, which matches the row i-1 layout. A result below zero skips the
                // clear.
                int previous_row = Tools.locate( domain_column, columns, 1 ) - 1;
                if ( previous_row >= 0 ) column_table.setValueAtAbsolute( "0", previous_row, 1, false );
            }
            if ( column_table.getIDValueAt( row, 2 ).equals( "1" ) )
            {
                column_table.setValueAtAbsolute( "0", row, 2, false );
                // The count drops with the cleared box. For example, values checked on rows 0 and
                // 2 give range_ct 2. Checking the category on row 2 then clears that value box and
                // leaves 1.
                if ( range_ct > 0 ) range_ct--;
            }
            domain_column = column_table.getDisplayValueAt( row, 0 );
        }
        else // category deselected
        {
            domain_column = null;
        }
    }
    else if ( column == 2 )
    {
        if ( e.getNewID().equals( "1" ) )    // value, selected
        {
            range_ct++;

            // A row just checked as a value loses its category mark, and the dialog has no
            // category until another one is checked.
            if ( column_table.getIDValueAt( row, 1 ).equals( "1" ) )
            {
                column_table.setValueAtAbsolute( "0", row, 1, false );
                domain_column = null;
            }
        }
        else // value deselected
        {
            if ( range_ct > 0 ) range_ct--;
        }
    }
}
public void actionPerformed( ActionEvent evt )
{
    Object cmd = evt.getActionCommand();
    if ( cmd.equals( "Exit" ) )
    {
        closeWindow();
    }
    else if ( cmd.equals( "Create" ) )
    {
        // Create needs a category and at least one value. Each missing choice shows an error and
        // leaves the dialog open.
        if ( domain_column == null )
        {
            EclipseOptionPane.showErrorMessage( "actionPerformed1", this,
                    "You must select a category to graph." );
            return;
        }
        if ( range_ct <= 0 )
        {
            EclipseOptionPane.showErrorMessage( "actionPerformed2", this,
					"You must select at least one value to graph." );
            return;
        }
        graphSelection();
    }
}
protected JPanel makeTitledPanel( Component comp, String title )
{
    JPanel panel = new JPanel( new BorderLayout() );
    panel.add( comp );
    panel.setBorder( BorderFactory.createTitledBorder( title ) );
    return( panel );
}
/**
* @param source Source of the change
* @param option Option id that changed
* @param value New value of the option
*/
public void stateChanged( Object source, int option, Object value )
{
    // 4 is the graph type option, 1 the north title
    if ( option == GraphOptions.GRAPH_TYPE ) last_graph_type = gop.getGraphType();
    else if ( option == GraphOptions.NORTH_TITLE )
    {
        graph_title.setDisplayString( gop.getNorthTitle() );
    }
}
/** Create a Graph using the selections made within the table
*/
private void graphSelection()
{
    EDynArray selected_columns = new EDynArray();
    int ranges = 0;
    // Collects the names of rows whose value box is checked into 1-based positions. With columns
    // A, B, C and B and C checked, selected_columns holds B at 1 and C at 2.
    for ( int i = 1; i <= columns.count(); i++ )
    {
        if ( column_table.getIDValueAt( i-1, 2 ).equals( "1" ) )
        {
            ranges++;
            String display_value = column_table.getDisplayValueAt( i-1, 0 );
            selected_columns.set( ranges, display_value );
        }
    }
    // The options returned by the factory replace gop, and the next line stops this dialog from
    // listening to them.
    gop = FXChartFactory.graphData( new EDynArray( data ), domain_column,
						            new EDynArray( columns ), selected_columns, gop );
    gop.removeGraphChangeListener( this );
    // data is reset from orig_data, so a later Create starts from the caller's original rows.
    data = new DynArray( orig_data );
}
}
