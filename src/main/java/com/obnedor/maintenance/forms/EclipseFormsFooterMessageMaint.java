/*
 * Shows a read-only three-column table with one row per standard form, whose second and third
 * cells act as buttons that open the editor for that form's branch-specific footer message or
 * footer font size control record. initContent builds the table through createTable, and the
 * frame-open event fills it through display, which stores each row's two control record ids as
 * additional data under named keys. A single click on a button column reads the matching id back
 * and passes it to editControl, which runs editRecord on the application thread pool. editRecord
 * reads the record, builds its editor and shows it as a dialog.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.control.ControlMaint;
import com.obnedor.maintenance.control.ControlRecordEditor;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class EclipseFormsFooterMessageMaint extends ContentPane implements InputChangeListener, TableInputChangeListener
{

	/**
	 * Created in createTable and then used by display and the click listener, so createTable must
	 * run before display adds rows.
	 */
	private EclipseTable		table;
	private EMenu[] menus; 

	/**
	 * Model column indexes that also index the cols array in createTable, so they must stay
	 * distinct and within 0 to 2.
	 */
	private static final int	FORM_COLUMN			= 0,
								MESSAGE_COLUMN		= 1,
								FONT_COLUMN			= 2;
	
	/**
	 * Keys for the per-row additional data that display writes and the click handler reads; both
	 * sides must use the same key.
	 */
	private static final String	MESSAGE_CTRL_IDS	= "Message Ctrl Ids",
								FONT_CTRL_IDS		= "Font Control Ids";
	
	public	static final 	String	TOOLTIP_EDIT 	= 	"Click to Edit Branch Specific Control Record.";
		

	public boolean hasExternalMenus()
	{
		return true;
	}


	/**
	 * Builds a new one-item File menu on each call, and its Exit item is routed to actionPerformed
	 * on this pane.
	 */
	public Component[] getExternalMenus () {
		menus = new EMenu[1];
		menus[0] = new EMenu ("File", 'F');
		menus[0].addItem ("Exit", 120, 0, this);
		
		return menus;
	}
 
    public void initContent ()
    {
    	setLayout(new BorderLayout());
    	createTable();
    	add(table.getScrollContainer(), BorderLayout.CENTER);
    }
    
    /**
     * Only the Exit command is handled; any other command does nothing.
     */
    public void actionPerformed(ActionEvent e) {
    	String cmd = e.getActionCommand();
    	if (cmd.equals ("Exit"))
    		closeWindow();
    	}

    /**
     * Rows are filled only once the frame opens, after initContent has already created the table.
     */
    public void frameOpened(EclipseFrameEvent e)
    {
    	display();
    }


	public void createTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[FORM_COLUMN] = TableColumnFactory.createReadOnlyColumn("Form", false, 20);
		cols[MESSAGE_COLUMN] = TableColumnFactory.createReadOnlyColumn("Footer Message", 
				                    new EclipseButtonRenderer(0), 30, 30, 30);
		cols[FONT_COLUMN] = TableColumnFactory.createReadOnlyColumn("Footer Font Size", 
											new EclipseButtonRenderer(0), 30, 30, 30);	
		
		// One condition object is attached to both button columns, so both show the same edit
		// tooltip.
		EToolTipCondition condition = new EToolTipCondition( "Branch_Specific_Edit");	
		condition.setToolTipOnAnyMatch( EclipseFormsFooterMessageMaint.TOOLTIP_EDIT );
		cols[MESSAGE_COLUMN].addToolTipCondition( condition );
		cols[FONT_COLUMN].addToolTipCondition( condition );	

		table = new EclipseTable( cols, false, false, false);
		table.setAutoResizeMode (EclipseTable.AUTO_RESIZE_LAST_COLUMN);
		table.setVisibleRowCount( 11 );
		table.addTableInputChangeListener(this);
		table.setToolTipEnabled( true );
		
		table.addMouseListener ( new MouseAdapter() {
			public void mouseClicked (MouseEvent e) {

				int row = table.rowAtPoint (e.getPoint ());
				int col = table.columnAtPoint (e.getPoint ());

				// A negative row means the click hit no row, and the row >= 0 test skips such
				// clicks.
				if (e.getClickCount () == 1 && row >= 0) {
					// The view column is converted to the model index so the check still works if
					// the columns have been reordered on screen.
					int modCol = table.convertColumnIndexToModel (col);
					if (modCol == MESSAGE_COLUMN || modCol == FONT_COLUMN) {
						String id = "";
						// For example, a click on row 4 in the Footer Font Size column reads
						// FONT_CTRL_IDS for row 4, which gives EF.FOOTER.FONT.SIZE.INV.
						if(modCol == MESSAGE_COLUMN)
							id = table.getAdditionalData(MESSAGE_CTRL_IDS, row).toString();
						else
							id = table.getAdditionalData(FONT_CTRL_IDS, row).toString();
							
						editControl(id);
					}
				}
			}
		});
	}

	public String getTitle()
	{
		return "Eclipse Forms Footer Message Maintenance";
	}

	
	
	protected void display()
	{
		// forms, messageControlIds and fontControlIds are parallel arrays in which entry i of each
		// belongs to the same form, and the loop bounds all three by forms.length, so they must
		// keep the same length and order.
		String[] forms = {"Acknowledgements", "Bids", "Credit Memos", "Direct POs", "Invoices",
					      "Pick Tickets", "Purchase Order Bids", "Purchase Orders", "Return Goods", "Ship Tickets",
					      "Statements", "Yard Tickets"};
		
		String[] messageControlIds = {"ECLIPSE.FORMS.FOOTER.ACK","ECLIPSE.FORMS.FOOTER.BID",
									  "ECLIPSE.FORMS.FOOTER.CRD","ECLIPSE.FORMS.FOOTER.DIR",
									  "ECLIPSE.FORMS.FOOTER.INV","ECLIPSE.FORMS.FOOTER.PICK",
									  "ECLIPSE.FORMS.FOOTER.POB","ECLIPSE.FORMS.FOOTER.PO",
									  "ECLIPSE.FORMS.FOOTER.RGQ","ECLIPSE.FORMS.FOOTER.SHIP",
									  "ECLIPSE.FORMS.FOOTER.STMT","ECLIPSE.FORMS.FOOTER.YARD"};
	

		String[] fontControlIds = {"EF.FOOTER.FONT.SIZE.ACK","EF.FOOTER.FONT.SIZE.BID",
				                   "EF.FOOTER.FONT.SIZE.CRD","EF.FOOTER.FONT.SIZE.DIR",
				                   "EF.FOOTER.FONT.SIZE.INV","EF.FOOTER.FONT.SIZE.PICK",
				                   "EF.FOOTER.FONT.SIZE.POB","EF.FOOTER.FONT.SIZE.PO",
				                   "EF.FOOTER.FONT.SIZE.RGQ","EF.FOOTER.FONT.SIZE.SHIP",
				                   "EF.FOOTER.FONT.SIZE.STMT","EF.FOOTER.FONT.SIZE.YARD"};
		
		for (int i = 0; i < forms.length; i++) {
			// Rows are appended, so row i here matches loop index i only when the table starts
			// empty.
			table.addRow();  
			table.setValueAtAbsolute(forms[i], i, FORM_COLUMN, false);
			table.setValueAtAbsolute("Branch Footer Message", i, MESSAGE_COLUMN, false);
			table.setValueAtAbsolute("Branch Font Size", i, FONT_COLUMN, false);
			table.setAdditionalData(MESSAGE_CTRL_IDS, messageControlIds[i], i);
			table.setAdditionalData(FONT_CTRL_IDS, fontControlIds[i], i);
		}
		setTitle("Eclipse Forms Footer Message Maintenance");
	}
	
	/**
	 * The edit is handed to ApplicationThreadPool, so the mouse listener returns at once and the
	 * record read and dialog happen on a pool thread.
	 */
	private void editControl(String ctrl_id) {

		Runnable r = new Runnable (){
			public void run() {
				editRecord(EclipseFormsFooterMessageMaint.this, ctrl_id, "");
			} 
		};
		ApplicationThreadPool.submit(r);
	}
	
	/**
	 * @param id - String value of the CMP you want to edit
	 */
	public void editRecord(ContentPane pane, String id, String disp) {
		ControlParameterEditor recordMaint = null;

		EDynArray cmpRec = Tools.readRecord("CMP", id);
		try {
			recordMaint = (ControlParameterEditor) ControlRecordEditor.getEditor(cmpRec).newInstance();
		} catch (Exception e) {
			String msg = "Could not get instance of the editor for this control record";
			ErrorLogDialog.showDialog(pane, msg, ControlMaint.class.getName(), e);
			return;
		}
		
		// initValues runs before showDialog, so the editor already holds the id, display text and
		// record when it appears.
		recordMaint.initValues(id, disp, cmpRec, false);

		// Only editors that are also ContentPanes are shown; an editor of any other type is
		// initialised but never displayed.
		if (recordMaint instanceof ContentPane)
			EclipseWindowController.showDialog (pane, (ContentPane) recordMaint, true);	
	}	
}
