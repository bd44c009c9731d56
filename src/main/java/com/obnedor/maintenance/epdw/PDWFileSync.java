/*
 * Lets a user pick price or buy lines, a PDW key and an Eclipse dictionary, then runs a
 * server-side search that fills a seven-column table pairing Eclipse products with PDW records,
 * and starts phantom reports that sync those pairs. frameOpened checks authorization and sets
 * defaults, initContent builds the inputs and layout, and actionPerformed routes every menu, popup
 * and button command. doSearch hands criteria to searchDialog, which calls itemFound once per row
 * and searchEnded at the end. promptData links those two callbacks, filterData is shared by the
 * filter builder, searches and the quick schedule, and scheduleOptions carries the Schedule choice
 * to runPhantom.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiInputDialogProperties;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * One instance serves as the action listener for menus, popups and the Update button, as the
 * search listener for searchDialog, and as the change listener for eclipseDict.
 */
public class PDWFileSync extends ContentPane implements ActionListener, SearchListener, InputChangeListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays empty until the Schedule option stores the scheduler's result; runPhantom builds its
     * schedule from whatever is here when Sync runs.
     */
    private String scheduleOptions = "";
	protected SelectionComboInput selectLine;
	protected InputField sortBy;
	protected EclipseCheckBox quickSync;
	protected EclipseCheckBox metadata;
	protected InputField eclipseDict;
	protected InputField indexes;
	protected InputField pdwKey;
	protected EButton newButton;

	protected EclipseTable table;					// The table showing the data
	protected EclipseTable selDataTable;					// The table showing selected fields

	protected DefaultViewManager viewManager;		// The view manager controlling persistent views
	/**
	 * Holds 1-based table row numbers of rows flagged for prompting; itemFound appends to it,
	 * searchEnded reads it, and doSearch clears it before each new search.
	 */
	protected EDynArray promptData;
	/**
	 * Filter criteria returned by PDWFilterBuilder; cleared when the builder hands back nothing
	 * but separators, and parsed through PDWTools.parseFilterInfo for searches, match dialogs and
	 * quick sync.
	 */
	protected EDynArray filterData;
	protected SearchItemDialog searchDialog;

	protected EDynArray mapData;
	
	/**
	 * Its text doubles as state: actionPerformed compares it to "Filter Applied" to tell whether a
	 * filter was in force before the latest edit.
	 */
	protected JLabel filteredLabel;

	private EMenu[] menus;

	// Table column positions
	private static final int ECL_KEY = 0;
	/**
	 * Product number column, read for Product Maint, for match dialogs and as the first list sent
	 * to the sync phantom.
	 */
	private static final int ECL_ID = 1;
	private static final int ECL_DESC = 2;
	private static final int PDW_KEY = 3;
	private static final int PDW_ID = 4;
	private static final int PDW_DESC = 5;
	/**
	 * Status column: itemFound rewrites " SYN " to "Synced", doSearchOne refuses rows showing
	 * "Synced", and runPhantom syncs only rows showing "*NEW*".
	 */
	private static final int STAT = 6;
	
	// Dialog popup data array column numbers
	protected static final int DATA_HEAD = 1;		// The heading for the column
	protected static final int DATA_PROMPT = 2;		// The prompt for the dialog field
	protected static final int DATA_VALUE = 3;		// The value of the dialog field
	protected static final int DATA_WIDTH = 4;		// The width of the dialog field
	protected static final int DATA_CTRL = 5;		// The special control of the dialog field
	
	private static final String CLASS_NAME = PDWFileSync.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	/* Start Event Methods */

	// Handle any actions generated
	public void actionPerformed( ActionEvent ev )
	{
		String cmd = ev.getActionCommand();
		if ( cmd.equals( "Update" ) )
		{
			// checkFields returns the label of the first missing required field, or an empty
			// string when the search may go ahead.
			String errorField = checkFields();
			if(!errorField.isEmpty())
			{
				EclipseOptionPane.showErrorMessage("search_invalid", this, errorField+" is required.");
				return;
			}
			doSearch();
		}
		else if ( cmd.equals( "Search" ) )					// Find a PDW match for the selected product
		{
			doSearchOne();
		}
		else if ( cmd.equals( "Filter" ) )					// Edit the search filter
		{
			PDWFilterBuilder pdwFilter = new PDWFilterBuilder();
			pdwFilter.setFilterData(filterData);
			EclipseWindowController.showDialog(this, pdwFilter, true, true);
			filterData = pdwFilter.getFilterData();
			// Value separators (char 253) are turned into spaces before trimming, so a filter that
			// holds only separators and no criteria counts as empty.
			if (filterData.toString().replace((char)253,' ').trim().isEmpty())
			{
	        	// The label must be read before it is cleared, so that a new search runs only when
	        	// a filter that was applied is now removed; clearing when no filter existed does
	        	// not search again.
	        	boolean oldFilterExists = filteredLabel.getText().equals("Filter Applied");
	        	filteredLabel.setText("");
				filterData.clearValue();
	        	if (oldFilterExists && checkFields().isEmpty()) 
	        	{
	        		doSearch();
	        	}
			}
			else
			{
	            filteredLabel.setText("Filter Applied");
	            // The search reruns only if required fields pass; checkFields may show a
	            // confirmation dialog along the way.
	            if (checkFields().isEmpty()) 
	            {
	            	doSearch();
	            }
			}
		}
		else if ( cmd.equals( "Product Maint" ) )					// Get details of the product
		{
			String productNum = table.getIDValueAt(table.getSelectedRow(), ECL_ID);
			// An empty product number in the selected row means nothing is opened.
			if(!productNum.isEmpty())
			{
				ProductMaint productMaint = new ProductMaint(productNum);
				EclipseWindowController.createWindow(this, productMaint);				
			}
		}
		else if (cmd.equals("Data Viewer"))
		{
			String pdw_id = table.getIDValueAt(table.getSelectedRow(), PDW_ID);
			if(!pdw_id.isEmpty())
			{
				PDWDataViewer pdwViewer = new PDWDataViewer("", pdw_id, true);
				EclipseWindowController.createWindow(this, pdwViewer);
			}
			
		}
		else if ( cmd.equals( "Schedule" ) )
		{
			schedule();
		}
		else if ( cmd.equals( "Quick Sync Schedule" ) )
		{
			quickSchedule();
		}
		else if ( cmd.equals( "Sync" ) )
    	{
			// The sync phantom is started first, then the window closes.
			runPhantom();
			closeWindow();
    	}
		else if ( cmd.equals( "Exit" ) )
		{
			closeWindow();
		}
	}
	
	/**
	 * Checks PDW Key, then Eclipse Dict, then the line selection, moving focus to the first field
	 * that fails. An empty line is not an error if the user confirms running for all lines;
	 * declining returns "Line".
	 */
	private String checkFields()
	    {
	        if (pdwKey.getDisplayString().isEmpty())
	        {
	            pdwKey.requestFocus();
	            return "PDW Key";
	        }
	        if (eclipseDict.getDisplayString().isEmpty())
	        {
	            eclipseDict.requestFocus();
						return "Eclipse Dict";
				}

				if (selectLine.getInputField().getDisplayString().isEmpty())
				{
					int ans =
							EclipseOptionPane.showConfirmDialog("AllLinesMsg", this, "No " + selectLine.getCurrentSelectionValue()
									+ " selected, do you want to run it for ALL lines?");
					if (ans != EclipseOptionPane.OK_OPTION)
					{
						selectLine.getInputField().requestFocus();
				return "Line";
					}
			}
	        return "";
	    }

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		// The menu array is rebuilt on every call and kept in the menus field.
		menus = new EMenu[2];
		menus[0] = new EMenu("File",'F',this,this);
		menus[0].addItem("Sync",'Y','Y',this, true, true);
		menus[0].addItem("Search",'R', 'R', this, true, true);
		menus[0].addItem("Filter",'F', 'F', this);
		menus[0].addSeparator();
		menus[0].addItem("Data Viewer", 'D', 'D', this, true, true);
		menus[0].addItem("Product Maint",'P', 'P', this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Exit",KeyEvent.VK_F1, KeyEvent.VK_F12, this);
		menus[1] = new EMenu("Options",'O', this, this);
		menus[1].addItem("Schedule",'S','S',this,false,false);
		menus[1].addItem("Quick Sync Schedule",'Q', 'Q', this, false, false);
		return menus;
	}

	// Call when this window is first opened to display
	public void frameOpened( EclipseFrameEvent evt )
	{
		// Value 2 of the result is the authorization flag and value 1 the message shown when it is
		// false; returning right after closing skips the default setup below.
		EDynArray pdwAuth = PDWTools.checkAuth();
		if (!pdwAuth.toBoolean(2)) 
		{
			EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1) );
			closeWindow(false);
			return;
		}
		selectLine.getInputField().requestFocus();
		// indexes shows "All" with the ID "Include", the first pair of the parallel lists built in
		// initContent.
		sortBy.setValue("Description");
		indexes.setValue("All");
		indexes.setID("Include");
		quickSync.setSelected(true);
		// Starts in ID-only mode; searchEnded turns it off only once a search returns rows, and
		// turns it back on when a search returns none.
		setIDOnly(true);
	}

	/* End Event Methods */

	// Initialize the contents
    public void initContent()
	{
    	// Make sure the title is correct
        setTitle("PDW Sync Utility");
        promptData = new EDynArray();
        filterData = new EDynArray();

		// Build the options selection list
		EDynArray selections = new EDynArray("Price Line\u00feBuy Line");
		String[] titles = { "Price Lines", "Buy Lines" };
        
        Validation pVal = new Validation("PRICE.LINE,1", "MCU");
        pVal.setMultiConversion("TPRICE.LINE;X;1;1");
        Validation bVal = new Validation("BUY.LINE,1", "MCU");
        bVal.setMultiConversion("TBUY.LINE;X;1;1");
        
        // Display texts and IDs are parallel lists, so All maps to Include, Not Synced to Exclude
        // and Synced to Only.
        EDynArray indexValidDisp = new EDynArray();
        indexValidDisp.append("All");
        indexValidDisp.append("Not Synced");
        indexValidDisp.append("Synced");
        EDynArray indexValidIds = new EDynArray();
        indexValidIds.append("Include");
        indexValidIds.append("Exclude");
        indexValidIds.append("Only");

        EDynArray dictData = new EDynArray();
        // The list of allowed Eclipse dictionaries comes from this subroutine; if the call throws
        // SessionException the error is logged and dictData stays empty for eclipseDict's
        // validation.
        EclipseSubroutine subr = new EclipseSubroutine("EPDW.SYNC.MAINT.GET",1);
		try
		{
			subr.call();
	        dictData = new EDynArray(subr.getArg(0));
		}
		catch (SessionException ex)
		{
		    LOGGER.error("Failed to complete call to subroutine EPDW.SYNC.MAINT.GET.", ex);
		}
                
        // The two entries are in selection order, Price Line then Buy Line, and differ only in the
        // third argument.
        MultiInputDialogProperties[] multiProps = {
                new MultiInputDialogProperties(2,true,"JAVA.PHYS.PLINE.GET.IDS",new Object[] {"","",""},"PLINES"),
                new MultiInputDialogProperties(2,true,"JAVA.PHYS.PLINE.GET.IDS",new Object[] {"","","1"},"BLINES") };
        selectLine = new SelectionComboInput("select_input", selections, "Price Line", new Validation[] {pVal,bVal}, true, titles, multiProps);
		sortBy = new InputField("customer", new DataValidation(",Description,Catalog Number,UPC,Part Number"), 35, false);
		quickSync = new EclipseCheckBox("useCusPN");
		metadata = new EclipseCheckBox("printCol");
		eclipseDict = new InputField("eclipseDict", new DataValidation(dictData) , 30, false);
		indexes = new InputField("indexes", new DataValidation(indexValidIds.lower(1), indexValidDisp.lower(1)) , 7, false);
		pdwKey = new InputField("pdwKey", new Validation("S:VERF.PDW.META.INDEXED","TPDW.META;X;1;1"), 25, false);
		newButton = new EButton("newButton", "Update");

		selectLine.getInputField().setPreferredWidth(13);
		eclipseDict.setPreferredWidth(13);
		sortBy.setPreferredWidth(10);
		quickSync.setEnterToTabMap(true);
		metadata.setEnterToTabMap(true);
		// Lets inputValueChanged normalize each new dictionary ID as it is entered.
		eclipseDict.addInputChangeListener(this);
		
		// Listener for the search dialog
		searchDialog = new SearchItemDialog( this, "Search Items", "Searching for Match", 100 );
		// Search results come back to itemFound and searchEnded on this pane.
		searchDialog.addSearchListener( this );
		newButton.addActionListener(this);
		
		filteredLabel = new ELabel("filter label");
		filteredLabel.setForeground(Color.red);
		filteredLabel.setText("");

		setLayout( new BorderLayout() );
		add( buildNorthPanel(), BorderLayout.NORTH );
		add( buildTablePanel(), BorderLayout.CENTER );
		// Must run after buildTablePanel, because the table field is only created there.
		searchDialog.enableUDBackloading(table);
	}

	private Component buildNorthPanel()
    {
		JPanel northPanel = new JPanel( new BorderLayout() );
		JPanel fieldsPanel = new JPanel( new GridBagLayout() );
        InputPanel ip1 = new InputPanel();
		ip1.add( selectLine.getSelectionBox(),selectLine.getInputField());
		ip1.add( "Matching Indexes", indexes);

        InputPanel ip2 = new InputPanel();
		ip2.add( "PDW Key", pdwKey);
		ip2.add( "Eclipse Dict", eclipseDict );

		InputPanel ip3 = new InputPanel();
		ip3.add( "Quick Sync", quickSync );
		ip3.add( "Load Metadata", metadata );
		
		InputPanel ip4 = new InputPanel();
		ip4.add(" ",new JLabel(" "));
		ip4.add( newButton );

        GridBagConstraints c = Tools.createConstraints();
        // A gridx of -1 is GridBagConstraints.RELATIVE, so each panel goes to the right of the
        // previous one in row 0.
        c.gridx = -1;
        c.gridy = 0;
        // Weights share extra width: the two field panels take 1.5 each, the check boxes 0.5 and
        // the button panel 1.2.
        c.weightx = 1.5;
        fieldsPanel.add( ip1, c );
        c.weightx = 1.5;
        fieldsPanel.add( ip2, c );
        c.weightx = 0.5;
        fieldsPanel.add( ip3, c );
        c.weightx = 1.2;
        fieldsPanel.add( ip4, c );

		northPanel.add( fieldsPanel, BorderLayout.NORTH );

		return( northPanel );
    }

	// Build the components for the table panel
	private Component buildTablePanel()
	{
		// Column order must match the index constants above and the field order of each row added
		// in itemFound.
		EclipseTableColumn[] cols =  {
				TableColumnFactory.createReadOnlyColumn( "Product Dict", false, 10 ),
				TableColumnFactory.createReadOnlyColumn( "Product ID", false, 6 ),
				TableColumnFactory.createReadOnlyColumn( "Product Description", false, 30 ),
				TableColumnFactory.createReadOnlyColumn( "PDW Key", false, 10 ),
				TableColumnFactory.createReadOnlyColumn( "PDW ID", false, 6 ),
				TableColumnFactory.createReadOnlyColumn( "PDW Description", false, 10 ),
				TableColumnFactory.createReadOnlyColumn( "Status", false, 3 ),
				};

		// Create the table
		table = new EclipseTable( cols, false, true );
		table.setEnterToTabMap();
		table.setHelpID("pdwFileSyncUtilTable");
		// Each popup item is also registered through addIDOnlyComponent, so setIDOnly covers it
		// along with the rest of the pane.
		EMenuItem cDataItem = new EMenuItem("Search");
		cDataItem.setParentPane(this);
		cDataItem.addActionListener(this);
		// Ctrl+R, Ctrl+D and Ctrl+P give the popup items the same keys as their File menu entries.
		cDataItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,InputEvent.CTRL_DOWN_MASK));
		table.addPopupItem(cDataItem, false, false);
        addIDOnlyComponent(cDataItem);
		
		EMenuItem cDataItem2 = new EMenuItem("Data Viewer");
		cDataItem2.setParentPane(this);
		cDataItem2.addActionListener(this);
		cDataItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,InputEvent.CTRL_DOWN_MASK));
		table.addPopupItem(cDataItem2, false, false);
        addIDOnlyComponent(cDataItem2);

		EMenuItem cDataItem3 = new EMenuItem("Product Maint");
		cDataItem3.setParentPane(this);
		cDataItem3.addActionListener(this);
		cDataItem3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,InputEvent.CTRL_DOWN_MASK));
		table.addPopupItem(cDataItem3, false, false);
        addIDOnlyComponent(cDataItem3);
		
		JPanel outPanel = new JPanel( new BorderLayout() );
		outPanel.add( table.getScrollContainer(), BorderLayout.CENTER );
		outPanel.add( createStatusBar( table ), BorderLayout.SOUTH );

		return( outPanel );
	}

	private void schedule()
	{
		EDynArray data = new EDynArray();
		data.set(1,1,"PDW Sync Report");
		ReportPhantomScheduler rps = new ReportPhantomScheduler(data);
		EclipseWindowController.showDialog(this,rps,true);
		// Stored regardless of how the dialog closed, unlike quickSchedule, which proceeds only on
		// "OK".
		scheduleOptions = rps.getReturnValue();
	}

	private void quickSchedule()
	{
		// Runs the same required-field checks as Update before any dialog appears.
		String errorField = checkFields();
		if(!errorField.isEmpty())
		{
			EclipseOptionPane.showErrorMessage("search_invalid", this, errorField+" is required.");
			return;
		}
		EDynArray data = new EDynArray();
        data.set(1,1,"PDW Sync Report");
		ReportPhantomScheduler rps = new ReportPhantomScheduler(data);
		EclipseWindowController.showDialog(this,rps,true);
		if (!rps.getCloseOption().equals("OK")) return;
		EDynArray schedule = new EDynArray(rps.getReturnValue());

		String purgeTitle = "PDW Sync Report";
		ReportOptions rptOpts = new ReportOptions( this, purgeTitle );
		rptOpts.setSchedule( schedule );

		EDynArray search_data = new EDynArray();
		// The same eight criteria doSearch sends, so the quick sync phantom selects rows the same
		// way the screen search does.
		search_data.set(1,selectLine.getCurrentFieldValue().get(1));
		// "Buy Line" maps to BUY.LINE, and any other selection maps to LINE.
		search_data.set(2,selectLine.getCurrentSelectionValue().equalsIgnoreCase("Buy Line") ? "BUY.LINE" : "LINE");
		search_data.set(3,sortBy.getID());
		search_data.set(4,indexes.getID());
		search_data.set(5,eclipseDict.getID());
		search_data.set(6,pdwKey.getID());
		search_data.set(7,quickSync.getValue());
        search_data.set(8,PDWTools.parseFilterInfo(filterData));
		
		EDynArray reportParams = new EDynArray();
		// lowerString(1) packs the whole criteria array into field 1 of the report parameters.
		reportParams.set(1,search_data.lowerString(1));
		// Metadata loading is requested only when Load Metadata is ticked and the dictionary is
		// not "@ID"; e.g. dictionary PRODUCT~X with key K gives PRODUCT~X, char 253, K. Otherwise
		// the field is empty.
		reportParams.set(2,Tools.uniBoolean(metadata.getValue()) && !eclipseDict.getID().equals("@ID") ? new EDynArray(eclipseDict.getID()+(char)253+pdwKey.getID()) : "" );
		// Field 3 carries only the first selected line value.
		reportParams.set(3,selectLine.getCurrentFieldValue().get(1, 1));

		// The window closes once the quick sync report is started.
		PhantomExecute.startReport( this, 3, purgeTitle, "EPDW.PH.QSYNC", reportParams, rptOpts, null, null);
		closeWindow();
	}
	
	private void runPhantom()
	{
		EDynArray schedule = new EDynArray(scheduleOptions);
		
		String purgeTitle = "PDW Sync Report";
		ReportOptions rptOpts = new ReportOptions( this, purgeTitle );
		rptOpts.setSchedule( schedule );
		
		int toSyncCount = 0;
		EDynArray SyncItems = new EDynArray();
		// Gathers every row whose status is "*NEW*" into parallel lists: if rows 0 and 3 are new,
		// their product IDs land in field 1 values 1 and 2 and their PDW IDs in field 2 values 1
		// and 2.
		for (int i = 0; i < table.getRowCount(); i++) 
		{
			if( table.getIDValueAt(i,STAT).equals("*NEW*"))
			{
				toSyncCount++;
				SyncItems.set(1, toSyncCount, table.getIDValueAt(i, ECL_ID));
				SyncItems.set(2, toSyncCount, table.getIDValueAt(i, PDW_ID));
			}
		}	
		
		EDynArray reportParams = new EDynArray();
		reportParams.set(1,SyncItems.get(1));
		reportParams.set(2,SyncItems.get(2));
		// Same metadata rule as quickSchedule: a dictionary and key pair only when Load Metadata
		// is ticked and the dictionary is not "@ID".
		reportParams.set(3,Tools.uniBoolean(metadata.getValue()) && !eclipseDict.getID().equals("@ID") ? new EDynArray(eclipseDict.getID()+(char)253+pdwKey.getID()) : "" );
		reportParams.set(4,selectLine.getCurrentFieldValue().get(1, 1));
		
		PhantomExecute.startReport( this, 3, purgeTitle, "EPDW.PH.SYNC", reportParams, rptOpts, null, null);
	}


	/* Other methods */

	// Do the search
	private void doSearch()
	{
		// Must be cleared because itemFound appends row numbers; leftover entries would prompt for
		// rows of the previous search.
		promptData.clearValue();		// clearing any previous data
		table.clearTable();
		// Headers show the chosen dictionary ID and the PDW key text, so they change with every
		// search.
		table.getColumnModel().getColumn( ECL_KEY ).setHeaderValue( eclipseDict.getID() );
		table.getColumnModel().getColumn( PDW_KEY ).setHeaderValue( pdwKey.getDisplayString() );

		EDynArray search_data = new EDynArray();
		search_data.set(1,selectLine.getCurrentFieldValue().get(1));
		search_data.set(2,selectLine.getCurrentSelectionValue().equalsIgnoreCase("Buy Line") ? "BUY.LINE" : "LINE");
		search_data.set(3,sortBy.getID());
		search_data.set(4,indexes.getID());
		search_data.set(5,eclipseDict.getID());
		search_data.set(6,pdwKey.getID());
		search_data.set(7,quickSync.getValue());
        search_data.set(8,PDWTools.parseFilterInfo(filterData));
		
        // The same criteria array goes to both the select and the filter subroutines.
        searchDialog.startSearch("EPDW.SYNC.SELECT", search_data, "EPDW.SYNC.FILTER", search_data,"");
	}
	
	private void doSearchOne()
	{
		// Only the "Synced" status blocks a new match; "*NEW*" and any other status go on to the
		// dialog.
		String status = table.getIDValueAt(table.getSelectedRow(), STAT);
		if(status.equals("Synced"))
		{
			EclipseOptionPane.showErrorMessage("search_invalid", this,"This Product is Already Synced!");
		}
		else
		{
			String productNum = table.getIDValueAt(table.getSelectedRow(), ECL_ID);
			if(!productNum.isEmpty())
			{
				String pdwId = table.getIDValueAt(table.getSelectedRow(),PDW_ID);
				PDWFileSyncSearch m = new PDWFileSyncSearch(productNum,pdwId,pdwKey.getValue());
                m.setFilterData(PDWTools.parseFilterInfo(filterData));
				m.setDoSyncUpdate(false);
				EclipseWindowController.showDialog(this, m, true, true);
				EDynArray acceptedData = m.getAcceptedData();
				// If the dialog returns nothing accepted, the row stays unchanged; otherwise
				// fields 1 to 4 fill PDW ID, PDW description, PDW key and status.
				if ( Tools.uniBoolean( acceptedData ) )
				{
					table.setValueAt(acceptedData.toString(1), table.getSelectedRow(), PDW_ID);
					table.setValueAt(acceptedData.toString(2), table.getSelectedRow(), PDW_DESC);	
					table.setValueAt(acceptedData.toString(3), table.getSelectedRow(), PDW_KEY);	
					table.setValueAt(acceptedData.toString(4), table.getSelectedRow(), STAT);	
				}
			}
		}
	}

	// Build the status bar for this particular screen
	protected EclipseStatusBar createStatusBar( EclipseTable tName )
	{
		EclipseStatusBar bar = new EclipseStatusBar();
		// The blank label takes 0.8 of the width, leaving 0.1 each for the filter label and the
		// table's line info.
		bar.add( "", new JLabel(""), 0.8 );
		bar.add( "", filteredLabel, 0.1 );
		bar.add( "", tName.getLineInfoComponent(), 0.1 );

		return( bar );
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		// Any dictionary ID other than "@ID" gets the PRODUCT~ prefix, e.g. ABC becomes
		// PRODUCT~ABC; the startsWith check stops an ID that already has the prefix from getting
		// it twice.
		if (evt.getSource().equals(eclipseDict) && !evt.getNewID().equals("@ID") && !evt.getNewID().startsWith("PRODUCT~"))
		{
			eclipseDict.setID("PRODUCT~"+evt.getNewID());	
		}
	}

	@Override
	public void itemFound(Object source, String id, String data)
	{
		// The id argument carries the whole row; value 7 is its status.
		EDynArray itemData = new EDynArray(id);
		if(itemData.get(1, 7).equals(" SYN "))
		{
			// The server code " SYN ", spaces included, becomes "Synced", the text doSearchOne
			// checks for.
			itemData.set(1,7,"Synced".toString());
		}
		
		table.addRow(itemData);
		// When value 8 is true, the row count right after adding equals the new row's 1-based
		// position; a third row records 3, which searchEnded turns back into index 2.
		if(itemData.toBoolean(1,8)) {
			int row = table.getRowCount();
			promptData.append(row);
		}
	}

	@Override
	public void searchEnded(Object source)
	{
		// An empty result leaves the table in ID-only mode and skips all prompting.
		if ( table.getRowCount() > 0 )
		{
			if(promptData.dcount()>0)
			{
				for(int i=1;i<=promptData.dcount();i++)
				{
					// Stored numbers are 1-based, so 1 is subtracted to get the table index;
					// positions below 0 are skipped.
					int tableRowPos = promptData.get(i).toInt()-1;
					if (tableRowPos >= 0)
					{
						String productNum = table.getIDValueAt(tableRowPos, ECL_ID);
						String pdwId = table.getIDValueAt(tableRowPos,PDW_ID);
						PDWFileSyncSearch m = new PDWFileSyncSearch(productNum, pdwId, pdwKey.getValue());
						m.setFilterData(PDWTools.parseFilterInfo(filterData));
						m.setDoSyncUpdate(false);
						EclipseWindowController.showDialog(this, m, true, true);
						EDynArray acceptedData = m.getAcceptedData();
						// Unlike doSearchOne, the dialog's result is written back without first
						// checking that anything was accepted.
						table.setValueAt(acceptedData.toString(1), tableRowPos, PDW_ID);
						table.setValueAt(acceptedData.toString(2), tableRowPos, PDW_DESC);    
						table.setValueAt(acceptedData.toString(3), tableRowPos, PDW_KEY); 
						table.setValueAt(acceptedData.toString(4), tableRowPos, STAT);
						// Closing the match dialog without choosing an option stops prompting for
						// the remaining rows.
						if (!m.isOptionChosen())
							break;
					}
				}
			}
			// The saved sort is applied only after all prompting, so the row numbers in promptData
			// still match the order in which rows were added.
			if ( table.hasSavedSort() )
			    table.setSavedTableSort();		// Turn on any saved sort
			// Selects the first cell and gives the table focus so the user can go straight to the
			// results.
			table.selectCellAt( 0, 0 );
			table.requestFocus();
			setIDOnly(false);
		}
		else
		{
			setIDOnly(true);
		}
	}
}
