/*
 * Shows sample prices worked out for one PDW ID in a read-only window. initContent builds an ID
 * and description header, a seven-column table and a status bar. frameOpened then calls loadData,
 * which sends the ID to the EPDW.SAMPLE.CALC.PRCS subroutine and fills the header and table from
 * what it returns. It then sets view-only mode from the PDW.IMPORT.EXPORT.MAP authorization level.
 * The File menu opens a PDWDataViewer for the same ID or closes the window. initContent must run
 * before frameOpened, because loadData writes into the fields and table that initContent creates.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PDWPriceSample extends ContentPane
{

	/**
	 * The ID is only stored here; nothing is loaded until frameOpened calls loadData.
	 */
	public PDWPriceSample( String queryID )
	{  pdwId = queryID;
		
	}
	
	public void actionPerformed(ActionEvent ev)
	{   String cmd = ev.getActionCommand(); 
	
		if ( cmd.equals("Exit"))
		    closeWindow();
        else if ( cmd.equals("PDW Data Viewer") )
        {
            // The viewer is given the ID this pane shows, so both windows refer to the same PDW
            // record.
            PDWDataViewer pdwViewer = new PDWDataViewer("", pdwId, false);
            EclipseWindowController.createWindow( this, pdwViewer );
        }
	}
	
    private void loadData()
    {   idInput.setValue( pdwId );
        
        try {
            EclipseSubroutine sbr;
            // Nine arguments: argument 0 carries the ID in, argument 1 returns the description,
            // and arguments 2 through 8 return seven value lists, one per table column in the
            // order buildTable creates them.
            sbr = new EclipseSubroutine("EPDW.SAMPLE.CALC.PRCS",9);

            sbr.setArg(0,pdwId);
            sbr.call();
            descInput.setValue( sbr.getArg(1));
            EDynArray tableData = new EDynArray();
            // Each returned list is lowered one level and stored as attribute n, so tableData
            // holds one attribute per column.
            tableData.set(1, new EDynArray(sbr.getArg(2)).lower(1));
            tableData.set(2, new EDynArray(sbr.getArg(3)).lower(1));
            tableData.set(3, new EDynArray(sbr.getArg(4)).lower(1));
            tableData.set(4, new EDynArray(sbr.getArg(5)).lower(1));
            tableData.set(5, new EDynArray(sbr.getArg(6)).lower(1));
            tableData.set(6, new EDynArray(sbr.getArg(7)).lower(1));
            tableData.set(7, new EDynArray(sbr.getArg(8)).lower(1));

            // Transposing turns the per-column attributes into per-row records; for example, the
            // first value of each of the seven lists becomes row 1.
            tableData = tableData.transpose();
            table.setData(tableData);
            
        } catch (Exception e) 
        {
            // On failure the table keeps its previous contents, though the description may already
            // have been set.
            LOGGER.error("Failed to complete call to subroutine EPDW.PRICE.MAP.GET.", e);
        }
    }

	public boolean hasExternalMenus() 
	{ return(true); }

	public Component[] getExternalMenus() 
	{ 
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F'); 
		menus[0].addItem( "PDW Data Viewer", KeyEvent.VK_P, KeyEvent.VK_P, this);
		
		menus[0].addSeparator();
		menus[0].addItem( "Exit", 120, 123, this );

		return menus;
	}

	public void frameOpened(EclipseFrameEvent ev)
	{  
	    // Data is loaded before the authorization check, so users limited to view-only still see
	    // the rows.
	    loadData();
        //  gather the Authorization for this entity.
        int auth_level = Authorization.getLevel("PDW.IMPORT.EXPORT.MAP");

        // A level below 2 forces view-only; otherwise the pane's own view_only flag decides.
        if(auth_level < 2)
        {   setViewOnly(true);  //  allow view, but no delete, edit or update.
        }
        else
        {   setViewOnly(view_only );
        }
	}
	
    public JPanel buildTopPanel()
    { 
        idInput = new InputField("idInput", null, 15, false);
        idInput.setEditable(false);
        descInput = new InputField("descInput", null, 35, true);
        descInput.setEditable(false);
        InputPanel p1 = new InputPanel();
        p1.add("PDW ID", idInput );
        p1.add("Description", descInput  );
        return(p1);
    }
    
    /**
     * Used to create the read-only table of sample prices.
     * 
     */

    private JPanel buildTable()
    {

        // Seven columns, matching subroutine arguments 2 to 8 in loadData.
        EclipseTableColumn cols[] = new EclipseTableColumn[7];

        cols[0] = TableColumnFactory.createReadOnlyColumn("Price Line", false, 5);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Price Sheet", false, 5);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Discount Class", false, 5);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Basis", false, 5);
        cols[4] = TableColumnFactory.createNumberColumn("Value", 3, 3, false, 5);
        cols[5] = TableColumnFactory.createReadOnlyColumn("Meta",false, 13);
        cols[6] = TableColumnFactory.createReadOnlyColumn("Zone/Sheet", false, 13);

        table = new EclipseTable(cols, false, false);

        table.setVisibleRowCount(12);

        table.setHelpID( "priceSheetTable" );
        // Registering the table lets setViewOnly in frameOpened apply to it as well.
        addViewOnlyComponent( table );

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(table.getScrollContainer(), BorderLayout.CENTER);
        return (panel);
    }
	/** Create the EclipseStatusBar */
	private JPanel buildStatusBar()
	{   EclipseStatusBar bar = new EclipseStatusBar();
		// The empty label has weight 1.0 against 0.3 for the line indicator, so it takes most of
		// the bar's width.
		bar.add(new JLabel( "" ), 10, 1.0);
		bar.add(table.getLineInfoComponent(), 5, 0.3);
		return( bar );
	}

	/** Initialize Screen */
	public void initContent()
	{   setLayout(new BorderLayout());
		add(buildTopPanel(), BorderLayout.NORTH);
		add(buildTable(), BorderLayout.CENTER);
		// The status bar must be built after buildTable, because it reads the table's line-info
		// component.
		add(buildStatusBar(), BorderLayout.SOUTH);
		
		setTitle("PDW Price Sample");
	}

    private final static String CLASS_NAME = PDWPriceSample.class.getName();
    private final static Logger LOGGER = Logger.getLogger( CLASS_NAME );

	private String pdwId; 
	private EclipseTable table;
	private InputField idInput, descInput;
	private EMenu[] menus;
}
