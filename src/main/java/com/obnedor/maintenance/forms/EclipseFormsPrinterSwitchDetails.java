/*
 * Shows an HTML comparison of a printer's current path and trays with the pending ones, for the
 * row clicked in an exception table. displayRow hands the work to ApplicationThreadPool. On that
 * thread, doDisplayRow reads the PRINT.PORT and PEND.PRINT.PORT records through fetchData, builds
 * the page, caches it per printer ID and posts it to the event thread. A sequence counter lets
 * only the most recent request update the pane, and removeData evicts a cached page so the next
 * display reads the records again.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class EclipseFormsPrinterSwitchDetails extends JPanel {
	
	private static final long serialVersionUID = -1929459942405285392L;
	private ContentPane parentPane;
	private EclipseFormsPrinterSwitchExcept.ExceptionTable exceptionTable;
	private JEditorPane historyPane;
	/**
	 * Built HTML pages keyed by printer ID.
	 */
	private HashMap <String, String> historyCache = new HashMap<String, String>();
	private String helpfulText;
	/**
	 * Incremented per display request; a queued pane update runs only if its number is still the
	 * latest.
	 */
	private final AtomicInteger displaySeq = new AtomicInteger();

	public EclipseFormsPrinterSwitchDetails(ContentPane parentPane, EclipseFormsPrinterSwitchExcept.ExceptionTable exTable) {
		// exTable is required, and parentPane must also be non-null because buildComponents reads
		// its background.
		if( exTable == null )
		{
			throw new IllegalArgumentException("A table must be specified!");
		}
		this.parentPane = parentPane;
		this.exceptionTable = exTable;
		buildComponents();
	}
	
	private void buildComponents() {

		// Appended beside the tray table on every built page.
		helpfulText = "<font color=blue size=5><i>" +
                      "Click on a printer above to see details here.<br/> "+
                      "Double click a printer above to launch the<br/>maintenance window.</i></font>";
		historyPane = new JEditorPane();
		historyPane.setEditable(false);
		historyPane.setBackground(parentPane.getBackground());
		// Transparent so the parent's background shows; HONOR_DISPLAY_PROPERTIES makes the HTML
		// use the component's font and colours where it sets none.
		historyPane.setOpaque(false);
		historyPane.setContentType("text/html");
		historyPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);	
		historyPane.setCaretPosition(0);
				
		this.setLayout(new BorderLayout());
		
		this.add(historyPane, BorderLayout.WEST);
		

	}
	



	public void showDialog(final ContentPane parent,
						   final Component comp,
						   final boolean modal) {
		// The dialog call is submitted to ApplicationThreadPool rather than run on the calling
		// thread.
		Runnable r = new Runnable() {
			public void run() {
		    	EclipseWindowController.showDialog(parent, comp, modal);
			}
		};
		ApplicationThreadPool.submit(r);	
	}
	

	public void clearDisplay(){
		// Does not advance displaySeq, so an update already queued for the latest request can
		// still replace the cleared text.
		historyPane.setText("");
	}
	
	/**
	 * The work runs on the pool thread, and the pane is updated on the event thread.
	 */
	public void displayRow(final int row, final boolean forceRefresh) {
		Runnable r = new Runnable () {
			public void run() {
				doDisplayRow(row,forceRefresh);
			}
		};
		ApplicationThreadPool.submit(r);
	}
	
	public void doDisplayRow(int row, boolean forceRefresh)
	{
		
		// Negative rows return before the counter moves, so they neither show anything nor cancel
		// a pending update.
		if (row < 0)
            return;
        
		// E.g. row 3 gets seq 1 and row 5 then gets seq 2; when row 3's update reaches the event
		// thread the counter is 2, so it is dropped.
		final int seq = displaySeq.incrementAndGet();
		String historyInfo = "";
		String printerID = exceptionTable.getPrinterID(row);
		if (! printerID.isEmpty() )
		{
			historyInfo = historyCache.get(printerID);
		}
		// The cache is used unless forceRefresh is set or it holds nothing for this ID; an empty
		// printer ID skips reading and building, so an empty page is cached under it and shown.
		if ( forceRefresh || (historyInfo == null) || (historyInfo.isEmpty()) ) 	
		{
			if(! printerID.isEmpty() )
    		{
				// Field 1 is the printer heading, 2 and 3 the current and new paths, and 4 and 5
				// the current and proposed tray lists.
				EDynArray printerData = fetchData(printerID);

				historyInfo = "<html>";
				historyInfo = historyInfo + "<body>";
				historyInfo = historyInfo + "<table><tr><td>";
				historyInfo = historyInfo + "<font color=black size = '4'><b>Printer: " + printerData.get(1) + "</b></font><br/>";
				
				// Build the table
				historyInfo = historyInfo +	"<table style='border:1px solid black; border-collapse:collapse; width:500px'>" +
											"<tr style='background-color:#EDEDED;'>";
					// ROW 1, column headers for table
					historyInfo = historyInfo + "<td><b>Current Path:</b> " + printerData.get(2) + "</td>";
					historyInfo = historyInfo + "<td><b>New Path:</b> " + printerData.get(3) + "</td>";
					historyInfo = historyInfo + "</tr>";
					historyInfo = historyInfo +	"<tr style='background-color:#EDEDED;'>";
					historyInfo = historyInfo + "<td><b>Current Trays</b></td>";
					historyInfo = historyInfo + "<td><b>Proposed Trays</b></td>";
					historyInfo = historyInfo + "</tr>";
					
					// Info
					int currentCnt = printerData.dcount(4);
					int newCnt = printerData.dcount(5);
					// Rows cover the longer tray list; e.g. 2 current and 3 proposed trays give 3
					// rows, and the third asks field 4 for a value past its count.
					int pathCnt = Math.max(currentCnt, newCnt);
					// Tray Rows
					for(int pctr=1; pctr <=pathCnt; pctr++)
					{
						String rowColour;
						// Tray rows alternate white for odd numbers and grey for even ones, so the
						// first tray row differs from the grey header rows.
						if(pctr%2 == 0){
							rowColour = "#EDEDED";
						}
						else{
							rowColour = "#FFFFFF"; 
						}
						historyInfo = historyInfo + "<tr style='background-color:" + rowColour + ";border:0.5px solid black'>";
							historyInfo = historyInfo + "<td>" + printerData.get(4, pctr) + "</td>";
							historyInfo = historyInfo + "<td>" + printerData.get(5, pctr) + "</td>";
						historyInfo = historyInfo + "</tr>";	
					}
				historyInfo = historyInfo + "</table>";
				historyInfo = historyInfo + "</td><td valign='top'><br/>";
				historyInfo = historyInfo + helpfulText;
				historyInfo = historyInfo + "</td></tr>";
			    historyInfo = historyInfo + "</table>";
			    historyInfo = historyInfo + "</body></html>";

    		}
			
			historyCache.put(printerID, historyInfo);
		}
		final String html = historyInfo;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (seq != displaySeq.get())
					return;
				historyPane.setText(html);
				historyPane.setCaretPosition(0);
			}
		});
	}

	/**
	 * Returns an empty array when the ID is empty, or after an error message when no pending
	 * record exists; doDisplayRow still builds and caches a page from it.
	 */
	private EDynArray fetchData(String printerID) {
		EDynArray printerInfo = new EDynArray("");
		if( printerID.isEmpty() )
		{
			return printerInfo;
		}
		
		EDynArray printPortRec = Tools.readRecord( "PRINT.PORT", printerID );
		EDynArray newSettings = Tools.readRecord("PEND.PRINT.PORT", printerID);
		if(newSettings == null)
		{
			String msg = "Could not find pending update to display. It may have been processed already.";
			EclipseOptionPane.showErrorMessage("noPendingUpdate", parentPane, msg);
			return printerInfo;
		}
		//Load header fields
		printerInfo.set(1, printPortRec.get(9));
		printerInfo.set(2, printPortRec.get(22));
		printerInfo.set(3, newSettings.get(1));
		// Load trays
		printerInfo.set(4, printPortRec.get(3));
		printerInfo.set(5, newSettings.get(2));
		return printerInfo;
	}

	public void removeData(String printerID) {
		// The next display of this printer rebuilds its page from the records.
		historyCache.remove(printerID);
	}
}
