/*
 * Shows, read-only, the last ranking of one price line for each branch: branch, rank, ranking
 * method, user, and the date and time of the ranking. initContent builds the table and an OK
 * button. frameOpened then calls a host subroutine and loads its result into the table, and OK
 * closes the window.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.table.ColumnGroup;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTimeRenderer;
import com.obnedor.table.GroupableTableHeader;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class PriceLineViewLastRank extends ContentPane
{
	/**
	 * id is passed to the data subroutine, and desc is appended to the window title.
	 */
	public PriceLineViewLastRank( String id, String desc )
	{
		this.id = id;
		this.desc = desc;
	}

    protected void createTable()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[6];

        // The first four headings end in \n so they span two lines, like Date and Time beneath
        // their shared group heading.
        cols[0] = TableColumnFactory.createBranchColumn( "Branch\n", false, 10, false, false );
        cols[1] = TableColumnFactory.createNumberColumn( "Rank\n", 0, 0, false, true, false, true, 8 );
        cols[2] = TableColumnFactory.createReadOnlyColumn( "Ranking Method\n", false, 30 );
        cols[3] = TableColumnFactory.createReadOnlyColumn( "User ID\n", false, 15 );
        cols[4] = TableColumnFactory.createDateColumn( "Date", false, 12 );
        cols[5] = TableColumnFactory.createReadOnlyColumn( "Time", new EclipseTimeRenderer(), false, 12 );

        table = new EclipseTable( cols, false, true );
        table.setGraphEnabled( false );
        table.setHelpID( "priceLineRankTable" );
        // The grouped header places Date and Time under one "Last Ranking" label, and it is built
        // from the table's column model, so the columns must already be in the table.
        ColumnGroup group = new ColumnGroup( "Last Ranking", null );
        group.add( cols[ 4 ] );
        group.add( cols[ 5 ] );
        GroupableTableHeader gth = new GroupableTableHeader( table.getColumnModel() );
        gth.addColumnGroup( group );
        table.setTableHeader( gth );
    }

    public void initContent()
    {
        createTable();
        JPanel button_panel = new JPanel( new FlowLayout() );
        button_panel.add( new EButton( "", "OK", 'O', this ) );
        setLayout( new BorderLayout() );
        JPanel table_panel = new JPanel( new BorderLayout() );
        table_panel.setBorder( new LabelBorder( table, table.getLineInfoComponent(), 3 ) );
        table_panel.add( table.getScrollContainer(), BorderLayout.CENTER );
        add( table_panel , BorderLayout.CENTER );
        add( button_panel, BorderLayout.SOUTH );
        setTitle( "Price Line Ranking - " + desc );
    }

    public void actionPerformed( ActionEvent e )
    {
        if( e.getActionCommand().equals( "OK" ) )
            closeWindow();
    }

    protected void display()
    {
        try
        {
            // The subroutine takes two arguments: the price line id goes in at 0, and the rows
            // come back at 1.
            EclipseSubroutine sub = new EclipseSubroutine( "PRC.LINE.LAST.RANK.DATA", 2 );
            sub.setArg( 0, id );
            sub.call();
			EDynArray data = new EDynArray( sub.getArg( 1 ) );
            table.setData(  data );
        }
        catch( Exception ex )
        {
	        // A failed call is only logged, which leaves the table empty with no message to the
	        // user.
	        LOGGER.error("Failed to complete subroutine call to PRC.LINE.LAST.RANK.DATA.", ex);
        }
    }

    public void frameOpened( EclipseFrameEvent e )
    {
        // Loading waits for frameOpened, after initContent has created the table that display
        // fills.
        display();
    }

    private String id;
    private EclipseTable table;
    private String desc;
    private static final Logger LOGGER = Logger.getLogger( PriceLineViewLastRank.class );
}
