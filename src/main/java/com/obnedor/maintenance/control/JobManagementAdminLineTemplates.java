/*
 * Shows the job management line templates as a read-only three-column table of name, product id
 * and description. The table is first filled from the JOBMGMT.ADMIN control record while the panel
 * is built, then replaced with jmAdmin.getJMLineTemplates() each time the panel is selected.
 * Nothing here is editable, so leaving the panel never prompts or saves.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class JobManagementAdminLineTemplates extends Switchable
{
	private static final long serialVersionUID = 1L;
	
	JobManagementAdmin jmAdmin;
    protected EclipseTable table;

    public JobManagementAdminLineTemplates( JobManagementAdmin jmAdmin )
    {
        super();
        this.jmAdmin = jmAdmin;

        setLayout(new BorderLayout());
        add( buildLineTemplatesPanel(), BorderLayout.NORTH );
    }

    protected JPanel buildLineTemplatesPanel()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createReadOnlyColumn( "Name", false, 16 );
        cols[1] = TableColumnFactory.createReadOnlyColumn( "Product Id", false, 10 );
        cols[2] = TableColumnFactory.createReadOnlyColumn( "Description", false, 50 );
        table = new EclipseTable( cols, false, false );
        table.setHelpID( "lineTemplateTable" );
        table.setEnterToTabMap();
        table.setBorder( BorderFactory.createEmptyBorder() );

        JPanel jm_panel = new JPanel( new BorderLayout() );
                
        jm_panel.add( table, BorderLayout.NORTH );
        jm_panel.add( table.getScrollContainer(), BorderLayout.CENTER );
        jm_panel.setBorder( BorderFactory.createEmptyBorder() );
        // This initial fill uses the raw control record; the first wasSelected call overwrites it
        // with the admin's line template data.
        setTableData( getOldRecord() );
        return jm_panel;
    }

    protected void setTableData( EDynArray record )
    {
        table.setData( record );
    }

	@Override
	protected void wasSelected()
    {
        display();
    }

    public void display()
    {
        EDynArray jmSettings = jmAdmin.getJMLineTemplates();
        setTableData( jmSettings );
    }

    public EDynArray getOldRecord()
    {
        return Tools.readControlRecord( "JOBMGMT.ADMIN" );
    }

    @SuppressWarnings( "unchecked" )
    public EDynArray getNewRecord()
    {
        EDynArray retVal = getOldRecord();
        
        return retVal;
    }

    /**
     * Always allows closing or switching away, since this panel never holds unsaved edits.
     */
    public boolean windowCloseAllowed()
    {
        return true;
    }

    public boolean willBeDeselected()
    {
        return windowCloseAllowed();
    }
}
