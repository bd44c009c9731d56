/*
 * Shows one order's generations in a top table and its product lines in a bottom table inside a
 * vertical split pane, with columns, views and labels that depend on the order's mode. getData
 * makes a single subroutine call when the frame opens and attaches parallel side arrays
 * (generation IDs, manifest IDs, line IDs, product numbers) to each table under string keys, so
 * later code can read them per row. Selecting or focusing a row in either table leads to
 * highlightGID, which shades other generations in both tables, selects the matching row in the
 * other table and records currGID and currPN. The return menu items close the window, and callers
 * can then read where to go through getReturnToTab, getReturnToGID and getReturnToPN. getData
 * writes into both tables, so it depends on buildComponents having created them.
 */
package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.InputValidationTools;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
*	This window shows the generations of an order.
*/
public class OEShipmentDetail extends AbstractReportPane implements ActionListener, TableViewChangeListener
{
	private static final long serialVersionUID = 1L;
	private Ledger order;
	/**
	 * Source of the order and of the menu handlers' context; both handler instances receive it.
	 */
	private LedgerGen orderGen;
	/**
	 * Generation to highlight on open; reportFrameOpened parses it as an int, so it must be an
	 * integer string.
	 */
	private String initGID;
	/**
	 * Taken from the order once; it picks the column sets, column names, views, the saved-view key
	 * and the column selection prefix.
	 */
	private String mode;

	private EclipseTable genTable;
	private EclipseTable detailTable;
	private DefaultViewManager viewManager;

	/**
	 * Parallel arrays filled by getData; genData holds the visible row values, while genGIDs and
	 * genManifestIDs are attached to the same rows under the GIDS and MFST keys.
	 */
	private EDynArray genData,genGIDs,genManifestIDs;
	/**
	 * Parallel to detailData and attached under GIDS, LDIDS and PNS, so each product line can be
	 * tied back to its generation, line ID and product number.
	 */
	private EDynArray detailData,detailGIDs,detailLDIDs,detailPNs;

	private JLabel viewLabel, viewOnlyLabel;

	/**
	 * Generation currently highlighted; it starts as initGID and changes only at the end of
	 * highlightGID, and the table handlers compare against it to skip repeat highlighting.
	 */
	private String currGID;
	/**
	 * Product number of the last selected detail row; it stays null until a detail row is selected
	 * or highlightGID selects one.
	 */
	private String currPN;
	/**
	 * Empty until one of the return actions sets it, just before the window closes.
	 */
	private String returnToTab = "";
	/**
	 * Key under which frameClosed saves the detail view; built from mode, so each mode keeps its
	 * own view.
	 */
	private String dfltViewID = "";
	private String viewName;

	/**
	 * Built-in views; tableViewChanged treats any view index outside this array as user-defined.
	 */
	private TableView [] views;
	
	protected Image mfstImage;
	protected JSplitPane shipDetailPane;
	
	private OrderEntryMenuHandler orderEntryMenus;
	
	/**
	 * Keys pairing the side arrays with table rows; several methods use the same strings as
	 * literals, so those literals must match these values.
	 */
	protected static final String GIDS = "GIDS";
	protected static final String MANIFESTS = "MFST";
	protected static final String LDIDS = "LDIDS";
	protected static final String PNS = "PNS";

	private static final Logger LOGGER = Logger.getLogger(OEShipmentDetail.class);
	
	public OEShipmentDetail (LedgerGen orderGen,String initGID)
	{
		super(NO_SELECTION_TYPE);
		setNoWindowCloseIfUnvalidated(true);

		this.orderGen = orderGen;
		this.initGID = initGID;

		order = orderGen.getLedger();

		mode = order.getMode();
		
		// For example, mode "S" gives the key "SOEShipmentDetail".
		dfltViewID = mode + "OEShipmentDetail";

		currGID = initGID;

		// Matches the name of views[0], which is "Quantity Detail" in every mode.
		viewName = "Quantity Detail";

		setTitle(getReportTitle() + " for " + orderGen.getLedger().getID());
	
		// getColumnSelectionPrefixCode reads mode, so mode has to be assigned first; if mode were
		// still null it would fall back to "SOE.SHIP.DET".
		template_selection.setColumnSelectionPrefixCode(getColumnSelectionPrefixCode());
	}

	public void reportFrameOpened(EclipseFrameEvent evt)
	{
		getData();
		// A value of zero or less means no generation is pre-highlighted; a non-numeric initGID
		// makes parseInt throw a NumberFormatException.
		if( Integer.parseInt(initGID) > 0 )
			highlightGID(initGID, true);
	}
	
	private void getData()
	{
		try
		{
			//input is the order number; args 1-3 hold the generation table data,
			//args 4-7 hold the product detail table data
			OESubroutine subr = new OESubroutine(order,"JAVA.GET.OE.SHP.DTLS",8,false);
			// Argument 0 is the only input; arguments 1 to 7 are read back after the call.
			subr.setArg(0,order.getID() );

			subr.call();

			genGIDs = new EDynArray(subr.getArg(1));
			genData = new EDynArray(subr.getArg(2));
			genManifestIDs = new EDynArray(subr.getArg(3));

			detailGIDs = new EDynArray(subr.getArg(4));
			detailData = new EDynArray(subr.getArg(5));
			detailLDIDs = new EDynArray(subr.getArg(6));
			detailPNs = new EDynArray(subr.getArg(7));

			// Keys and arrays are paired by position, so getAdditionalData("GIDS", row) returns
			// the genGIDs entry for that row.
			Object[] keys = new Object[]{GIDS, MANIFESTS};
			Object[] addl = new Object[]{genGIDs, genManifestIDs};
			genTable.setData(genData,true,keys,addl);

			Object[] detKeys = new Object[]{GIDS, LDIDS, PNS};
			Object[] detAddl = new Object[]{detailGIDs, detailLDIDs, detailPNs};
			detailTable.setData(detailData,true,detKeys,detAddl);

			detailTable.requestFocus();
		}
		catch(Exception e)
		{
			// Any failure is only logged, and the tables keep whatever was set before the
			// exception.
			LOGGER.error("Failed to complete call to subroutine JAVA.GET.OE.SHP.DTLS.", e);
		}
	}

	public boolean windowCloseAllowed() {
		// Closing is always allowed.
		return true;
	}

	public void frameClosed(EclipseFrameEvent evt)
	{
	    // Saved as a pixel string; buildComponents reads it back under the same key.
	    setScreenSetting("SplitPanePosition", "" + shipDetailPane.getDividerLocation());
		setScreenSetting(dfltViewID, "" + viewManager.getView());
	}

	protected void buildComponents()
	{
		// The status bar is built first because it creates viewLabel, which tableViewChanged
		// writes to later.
		EclipseStatusBar statusBar = createStatusBar();
		createGenTable();
		createDetailTable();

		setLayout(new BorderLayout(0,5));

		mfstImage = ImageLoader.getImage("accept.png");

		JPanel gen = new JPanel(new BorderLayout());
		gen.setBorder(BorderFactory.createTitledBorder("Order Generations"));
		gen.add(genTable.getScrollContainer(),BorderLayout.CENTER);

		JPanel detail = new JPanel(new BorderLayout());
		detail.setBorder(BorderFactory.createTitledBorder("Product Details"));
		detail.add(detailTable.getScrollContainer(),BorderLayout.CENTER);

		// Restores the divider position from frameClosed; if there is none or it is blank, the
		// divider goes to half the height instead.
		String splitPanePos = getScreenSetting("SplitPanePosition");
		shipDetailPane = null;
	    System.gc();
	    shipDetailPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,true,gen,detail);
	    shipDetailPane.setOneTouchExpandable(true);
	    shipDetailPane.setDividerSize(10);
	    if (splitPanePos != null && !splitPanePos.trim().equals("")) {
	        shipDetailPane.setDividerLocation(Tools.uniInt(splitPanePos));
	    } else {
	        shipDetailPane.setDividerLocation(0.5);
	    }

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(shipDetailPane, BorderLayout.CENTER);

		add(mainPanel,BorderLayout.CENTER);
		add(statusBar,BorderLayout.SOUTH);
	}

	private void createGenTable()
	{
		EclipseTableColumn[] columns = createGenTableColumns();
		// Anonymous subclass so that only the manifest column shows a tooltip.
		genTable = new EclipseTable(columns,false,true) {

			private static final long serialVersionUID = 1L;

			//shows the manifest ID as the tooltip of the manifest column
			public String getToolTipText(MouseEvent event) {
				String s = null;
				int row = genTable.rowAtPoint( event.getPoint() );

				int col = genTable.columnAtPoint( event.getPoint() );
				col = genTable.convertColumnIndexToModel( col );

				if (row >= 0 && row < genTable.getRowCount()) {
					// Model column 6 is the Manifest column, which exists only in mode "S" (seven
					// columns), so in other modes no tooltip appears; converting to a model index
					// keeps this right when columns are moved.
					if (col == 6) {
						s = getManifestID(row);
					}
				}

				return s;
			}
		};

		genTable.setHelpID("orderGenerationTable");
		genTable.setVisibleRowCount(5);
		genTable.addTableInputChangeListener(this);

		// Selection changes and focus gains both route to genTableChanged, so moving back into the
		// table re-checks its selected generation.
		genTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				int row = genTable.getSelectedRow();
				genTableChanged(row);
			}
		});

		genTable.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent evt)
			{
				int row = genTable.getSelectedRow();
				genTableChanged(row);
			}
			public void focusLost(FocusEvent evt) {;}
		});
	}

	private void genTableChanged(int row)
	{
		// getSelectedRow returns -1 when nothing is selected, and that case is ignored.
		if(row >= 0)
		{
			String genGID = genTable.getAdditionalData("GIDS",row).toString();
			// Moving between rows of the same generation does nothing, because currGID already
			// matches.
			if(!currGID.equals(genGID))
			{
				highlightGID(genGID,true);
				// Puts focus back on the generation table after the highlight.
				genTable.requestFocus();
			}
		}
	}

	private void createDetailTable()
	{
		EclipseTableColumn[] columns = createDetailTableColumns();
		createDetailTableViews();

		// The view is switched only when input validation on this pane returns 0; any other result
		// keeps the current view.
		viewManager = new DefaultViewManager(columns,views,this)
		{
			public void setView(int view)
			{
				if (InputValidationTools.findAndDoInputValidation(OEShipmentDetail.this) == 0)
					super.setView(view);
			}
		};

		detailTable = new EclipseTable(viewManager,false,true,true);
		detailTable.setHelpID("productDetailTable");
		detailTable.setVisibleRowCount(20);

		// Lets tableViewChanged update the status bar label whenever the view changes.
		viewManager.addTableViewChangeListener(this);

		detailTable.addTableInputChangeListener(this);

		detailTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				int row = detailTable.getSelectedRow();
				detailTableChanged(row);
			}
		});

		detailTable.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent evt)
			{
				int row = detailTable.getSelectedRow();
				detailTableChanged(row);
			}
			public void focusLost(FocusEvent evt) {;}
		});

		// Comes last because it installs popup items on detailTable, which must already exist.
		setTableMenus();
	}

	private void detailTableChanged(int row)
	{
		if(row >= 0)
		{
			String detailGID = detailTable.getAdditionalData("GIDS",row).toString();
			if(!currGID.equals(detailGID))
			{
				highlightGID(detailGID,false);
				detailTable.requestFocus();
			}
			// Unlike the highlight, currPN is updated on every selection, even within the same
			// generation.
			currPN = this.getDetailPN(row);
		}
	}

	public void tableViewChanged(TableViewChangeEvent ev)
	{
		// In mode "S" there are five views, so index 3 names the label "Purchasing Detail", while
		// 5 or -1 takes the user-defined view name.
		int newView = ev.getNewView();
		// Views within the views array are built-in and named from it; anything else is treated
		// as a user-defined view.
		if (newView >= 0 && newView < views.length)
			viewName = views[newView].getName();
		else
			viewName = viewManager.getUDView();
		viewLabel.setText(viewName);
	}

	private EclipseTableColumn[] createGenTableColumns()
	{
		// The column count per mode must match the name count from getGenColumnNames and the field
		// order of genData.
		String[] names = getGenColumnNames();

		EclipseTableColumn[] cols = null;

		if (mode.equals("S"))
		{
			cols = new EclipseTableColumn[7];
			cols[0] = TableColumnFactory.createReadOnlyColumn(names[0],false,20);		//Order Status
			cols[1] = TableColumnFactory.createReadOnlyColumn(names[1],true,30);		//Process Status
			cols[2] = TableColumnFactory.createReadOnlyColumn(names[2],false,15);		//Ship Via Code
			cols[3] = TableColumnFactory.createReadOnlyColumn(names[3],false,8);		//Ship Branch
			cols[4] = TableColumnFactory.createReadOnlyColumn(names[4],false,8);		//Price Branch
			cols[5] = TableColumnFactory.createDateColumn(names[5],false,12);			//Ship Date
			cols[6] = TableColumnFactory.createReadOnlyColumn(names[6],false,8);		//Manifest
			// The manifest cell shows an image rather than text; see the renderer at the end of
			// the class.
			cols[6].setCellRenderer(new OEShipmentDetailCellRenderer());
		}
		else
		{
			cols = new EclipseTableColumn[5];
			cols[0] = TableColumnFactory.createReadOnlyColumn(names[0],false,20);		//Order Status
			cols[1] = TableColumnFactory.createReadOnlyColumn(names[1],false,15);		//Ship Via Code
			cols[2] = TableColumnFactory.createReadOnlyColumn(names[2],false,8);		//Receive Branch
			cols[3] = TableColumnFactory.createReadOnlyColumn(names[3],false,8);		//Price Branch
			cols[4] = TableColumnFactory.createDateColumn(names[4],false,12);			//Receive Date
		}

		return cols;
	}

	private EclipseTableColumn[] createDetailTableColumns()
	{
		String[] names = getDetailColumnNames();

		// Always 21 columns in every mode; views choose subsets by index, and columns 18 and 19
		// are in no built-in view.
		EclipseTableColumn[] cols = new EclipseTableColumn[21];
		cols[0] = TableColumnFactory.createReadOnlyColumn(names[0],true,35); //description
		cols[1] = TableColumnFactory.createReadOnlyColumn(names[1],false,12); //ordered qty	
		cols[2] = TableColumnFactory.createReadOnlyColumn(names[2],false,12); //shipped qty
		cols[3] = TableColumnFactory.createReadOnlyColumn(names[3],false,12); //open qty
		cols[4] = TableColumnFactory.createNumberColumn(names[4],2,0,false,12); //unit price
		cols[4].setCellRenderer(new OECellNumberRenderer(2,0,true,true));
		cols[5] = TableColumnFactory.createNumberColumn(names[5],2,0,false,12); //extended price
		cols[5].setCellRenderer(new OECellNumberRenderer(2,0,true,true));
		cols[6] = TableColumnFactory.createNumberColumn(names[6],2,0,false,12); //COGS
		cols[6].setCellRenderer(new OECellNumberRenderer(2,0,true,true));
		cols[7] = TableColumnFactory.createNumberColumn(names[7],2,0,false,12); //extended cogs
		cols[7].setCellRenderer(new OECellNumberRenderer(2,0,true,true));
		cols[8] = TableColumnFactory.createNumberColumn(names[8],2,0,false,12); //comm
		cols[8].setCellRenderer(new OECellNumberRenderer(2,0,true,true));
		cols[9] = TableColumnFactory.createNumberColumn(names[9],2,0,false,12); //extended comm
		cols[9].setCellRenderer(new OECellNumberRenderer(2,0,true,true));
		cols[10] = TableColumnFactory.createNumberColumn(names[10],2,0,false,12); //cogs gp %
		cols[11] = TableColumnFactory.createNumberColumn(names[11],2,0,false,12); //comm gp %
		cols[12] = TableColumnFactory.createReadOnlyColumn(names[12],false,12); //buy line
		cols[13] = TableColumnFactory.createDateColumn(names[13],false,12); //date of last purchase
		cols[14] = TableColumnFactory.createNumberColumn(names[14],0,0,false,12); //order cycle
		cols[15] = TableColumnFactory.createNumberColumn(names[15],0,0,false,12); //average lead time
		cols[16] = TableColumnFactory.createDateColumn(names[16],false,12); //next purchase date
		cols[17] = TableColumnFactory.createDateColumn(names[17],false,12); //plenty date
		cols[18] = TableColumnFactory.createReadOnlyColumn(names[18], false, 10);
		cols[19] = TableColumnFactory.createReadOnlyColumn(names[19], false, 5);
		cols[20] = TableColumnFactory.createReadOnlyColumn(names[20],false,10); //cut group
		
		// Only the extended price, extended COGS and extended comm columns are totaled.
		cols[5].setIsTotaled(true);
		cols[7].setIsTotaled(true);
		cols[9].setIsTotaled(true);

		return cols;
	}

	private void createDetailTableViews()
	{
		// Index arrays refer to positions in createDetailTableColumns, so reordering columns there
		// requires updating these arrays.
		views = null;

		if (mode.equals("S"))
		{
			views = new TableView[5];
			views[0] = new TableView("Quantity Detail",new int[]{0,1,2,3});
			views[1] = new TableView("COGS Detail",new int[]{0,2,4,5,6,7,10});
			views[2] = new TableView("Comm Detail",new int[]{0,2,4,5,8,9,11});
			views[3] = new TableView("Purchasing Detail",new int[]{0,12,13,14,15,16,17});
			views[4] = new TableView("Cut Group Detail",new int[]{0,1,2,3,20});
		}
		else
		{
			views = new TableView[3];
			views[0] = new TableView("Quantity Detail",new int[]{0,1,2,3});
			views[1] = new TableView("Cost Detail",new int[]{0,2,4,5});
			views[2] = new TableView("Purchasing Detail",new int[]{0,12,13,14,15,16,17});
		}
	}

	private String[] getGenColumnNames()
	{
		String[] names = null;

		if (mode.equals("S"))
		{
			names = new String[7];
			names[0] = "Order Status";			//order status
			names[1] = "Process Status";			//process status
			names[2] = "Ship Via";			//ship via
			names[3] = "Ship Branch";						//ship branch
			names[4] = "Price Branch";						//price branch
			names[5] = "Ship Date";						//ship date
			names[6] = "Manifest";
		}
		else
		{
			names = new String[5];
			names[0] = "Order Status";			//order status
			names[1] = "Ship Via";			//ship via
			names[2] = "Recv Branch";						//receive branch
			names[3] = "Price Branch";						//price branch
			names[4] = "Recv Date";						//receive date
		}

		return names;
	}

	private String[] getDetailColumnNames()
	{
		// Only entries 2, 4 and 5 differ by mode: "S" gets ship and price wording, and every other
		// mode gets receive and cost wording.
		String[] names = new String[21];
		
		names[0] = "Product Description";		//description
		names[1] = "Ordered Qty";			//ordered qty
		
		if (mode.equals("S"))
		{
			names[2] = "Ship Qty";			//shipped qty
			names[4] = "Unit Price";				//unit price
			names[5] = "Extended Price";		//extended price
		}
		else
		{
			names[2] = "Recv Qty";			//received qty
			names[4] = "Unit Cost";				//unit cost
			names[5] = "Extended Cost";		//extended cost

		}
		
		names[3] = "Open Qty";			//open qty
		names[6] = "COGS";					//COGS
		names[7] = "Extended COGS";		//extended cogs
		names[8] = "Comm";					//comm
		names[9] = "Extended Comm";		//extended comm
		names[10] = "COGS GP%";			//cogs gp%
		names[11] = "Comm GP%";				//comm gp%
		names[12] = "Buy Line";
		names[13] = "Last Line Buy";
		names[14] = "Order Cycle"; //order cycle
		names[15] = "Average Lead Time"; //average lead time
		names[16] = "Next Purchase Date"; //next purchase date
		names[17] = "Plenty Date"; //plenty date
		names[18] = "Product ID";
		names[19] = "Line Number";
		names[20] = "Cut Group"; //cut group
		
		return names;
	}

	private EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar result = new EclipseStatusBar();

		viewLabel = new JLabel();
		viewLabel.setForeground(Color.red);
		viewLabel.setFont(viewLabel.getFont().deriveFont(Font.BOLD));
		// Starts with the default view name; tableViewChanged replaces it later.
		viewLabel.setText(viewName);

		viewOnlyLabel = new JLabel();
		viewOnlyLabel.setForeground(Color.red);
		if(order.isViewOnly())
			viewOnlyLabel.setText("View Only");

		// The view label gets most of the bar's width (0.8) and the view-only label the rest
		// (0.2).
		result.add(viewLabel,11,.8);
		result.add(viewOnlyLabel,8,.2);

		return result;
	}

	/**
	*	Returns the GID for the given row of the generation table.
	*/
	private String getGenGID(int row)
	{
		return genTable.getAdditionalData("GIDS",row).toString();
	}

	/**
	*	Returns the GID for the given row of the product detail table.
	*/
	private String getDetailGID(int row)
	{
		return detailTable.getAdditionalData("GIDS",row).toString();
	}

	private String getManifestID(int row)
	{
		return genTable.getAdditionalData("MFST",row).toString();
	}

	/**
	*	When the user selects a generation, this method colors the rows of
	*	the other generations in both tables and selects the matching row
	*	in the table that does not have the focus.
	*/
	protected void highlightGID(String highlightGID,boolean genTableSelected)
	{
		// Limits each table to one programmatic selection: only the first matching row is
		// selected.
		boolean focusSet = false;
		// Clears the previous shading first; without this, rows from an earlier highlight would
		// stay colored.
		genTable.clearRowColors();
		for(int i=0;i<genTable.getRowCount();i++)
		{
			String gid = getGenGID(i);
			if(!gid.equals(highlightGID))
			{
				// Rows of other generations are shaded, and rows of the chosen generation keep
				// their normal color.
				genTable.setRowColor(i,OrderTools.GEN_HIGHLIGHT_COLOR);
			}
			else if (detailTable.isFocusOwner() && !focusSet)
			{
				genTable.changeSelection(i,0,false,false);
				focusSet = true;
			}

		}

		// Reset for the second pass. For example, with generation rows 1, 2 and 3, highlightGID
		// "2" and the generation table focused, rows 1 and 3 are shaded in both tables, and the
		// first detail row of generation 2 is selected and its product stored in currPN.
		focusSet = false;
		detailTable.clearRowColors();
		for(int i=0;i<detailTable.getRowCount();i++)
		{
			String gid = getDetailGID(i);
			if(!gid.equals(highlightGID))
				detailTable.setRowColor(i,OrderTools.GEN_HIGHLIGHT_COLOR);
			else if (genTable.isFocusOwner() && !focusSet)
			{
				detailTable.changeSelection(i,0,false,false);
				currPN = this.getDetailPN(i);
				focusSet = true;
			}
		}

		repaint();

		// Set only after both passes have run.
		currGID = highlightGID;
	}

	protected EMenuItem[] addAdditionalFileMenuItems()
	{
		// actionPerformed compares the action command against these same texts; "Build It" has no
		// case of its own and goes to the default branch.
		EMenuItem[] item = new EMenuItem[3];

		item[0] = new EMenuItem("Return to Body",KeyEvent.VK_B);
		item[0].addActionListener(this);
		item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,ActionEvent.CTRL_MASK,false));
		item[0].setParentPane(this);

		item[1] = new EMenuItem("Return to Status",KeyEvent.VK_S);
		item[1].addActionListener(this);
		item[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.CTRL_MASK,false));
		item[1].setParentPane(this);

		item[2] = new EMenuItem("Build It",KeyEvent.VK_I);
		item[2].addActionListener(this);
		item[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,ActionEvent.CTRL_MASK,false));
		item[2].setParentPane(this);

		return item;
	}

	protected JMenu[] createAdditionalMenus()
	{
		JMenu[] extra_menus = new EMenu[3];

		//search menu
		extra_menus[0] = new EMenu("Search",'R',this,this);
		((EMenu) extra_menus[0]).addItem("Find Product",KeyEvent.VK_F,KeyEvent.VK_F,this);
		
		// Kept in a field because the default branch of actionPerformed calls it, so these menus
		// must be built before such actions arrive.
		orderEntryMenus = new OrderEntryMenuHandler(this, this, orderGen, null);
		extra_menus[1] = orderEntryMenus.buildMaintenanceMenu();
		extra_menus[2] = orderEntryMenus.buildInquiryMenu();

		return extra_menus;
	}

	protected void setTableMenus() 
	{
		// A separate handler instance that serves only the detail table's popup menu.
		OrderEntryMenuHandler orderEntryTableMenus = new OrderEntryMenuHandler(this, this, orderGen, null);
		
		JMenuItem[] items = new JMenuItem[2];
		items[0] = orderEntryTableMenus.createTableInquiryMenu();
		items[1] = orderEntryTableMenus.createTableProductMenu();
		
		boolean[] multi = new boolean[items.length];
		// No popup item is marked for multi-row use.
		for (int j = 0; j < multi.length; j++)
			multi[j] = false;
	
		detailTable.setPopupMenuItems(items, multi);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		switch (cmd)
		{
		case "Return to Body":
			returnToBody(); break;
		case "Return to Status":
			returnToStatus(); break;
		case "Find Product":
			doFindProduct(); break;
		default:
		{
			// getDetailRow shows an error and returns -1 when no row is selected, and the action
			// is then skipped.
			int row = getDetailRow();
			if (row < 0)
				return;
			// Every other command, from the maintenance, inquiry and popup menus, gets the
			// selected line's product number and line ID.
			String pn = getDetailPN(row);
			String ldid = getDetailLDID(row);
			orderEntryMenus.handleMenuAction(e, pn, ldid);
		}
		}
	}

	/***
	 * Asks for a product and selects its line in the detail table. Shows an
	 * error if the product is not found, and a selection dialog if it is on
	 * more than one line.
	 */
	private void doFindProduct()
	{
		String message = "Search for product";
		Validation val = new ProductValidation();
		EDynArray ans = EclipseOptionPane.showInputDialog("SearchForProduct",this,message,val,35);
		// Cancelling the dialog or leaving its first field blank ends the search.
		if ( (ans == null) || (ans.equals(1,"") ) )
			return;
		String pn = ans.toString(1);
		EDynArray list = new EDynArray();
		EDynArray ids = new EDynArray();
		int listCt = findProductIDInTable(ids, list, pn);
		if (listCt < 1) {
			// The message uses field 2 of the answer, while the search itself uses field 1.
			message = "Product not found: " + ans.toString(2) + '.';
			EclipseOptionPane.showErrorMessage("ProductNotOnGen", this, message);
		}
		else if (listCt == 1) {
			// A single match selects that row directly; ids holds row indices as strings in
			// 1-based positions.
			int line_to = ids.toInt(1, 1);
		    detailTable.selectCellAt(line_to, 1);
		} else {
			// For several matches, the dialog lists them, for example rows 3 and 7 shown as "Line
			// #4" and "Line #8" with IDs "3" and "7", and the chosen ID is converted back into a
			// row index.
			MenuTableDialog menuTable = new MenuTableDialog(this, list, ids);
			menuTable.showDialog();
			if (menuTable.getSelectedRow() >= 0) {
			    int lineTo = Tools.uniInt(menuTable.getSelectedID());
				detailTable.selectCellAt(lineTo, 0);
			}
		}
	}

	
	/***
	 * Fills ids and list with the detail rows of the given product and
	 * returns their count.
	 */
	private int findProductIDInTable(EDynArray ids, EDynArray list, String pn) {
		String qtyDesc = "Ship Qty";
		// Only mode "P" gets the receive label here; every other mode gets "Ship Qty".
		if (mode.equals("P"))
			qtyDesc = "Recv Qty";
		int listCt = 0;
		int rowCt = detailTable.getRowCount();
		for (int row = 0; row < rowCt; row++) {
			String rowPN =  detailTable.getAdditionalData("PNS",row).toString();
			if (rowPN.equals(pn)) {
				// Column 2 holds the shipped or received quantity.
				String qty = detailTable.getIDValueAt(row,2);
				listCt++;
				ids.set(1, listCt, Integer.toString(row));
				list.set(1, listCt, 1, "Line #" + Integer.toString(row + 1));
				list.set(1, listCt, 2, qtyDesc + " : " + qty);
			}
		}
		return listCt;
	}

	private int getDetailRow()
	{
		int row = detailTable.getSelectedRow();
		// Also rejects a selection index beyond the current row count.
		if(row < 0 || row >= detailTable.getRowCount())
		{
			EclipseOptionPane.showErrorMessage("actionPerformed1",this,"An item in Product Details must be selected");
			return -1;
		}
		return row;
	}

	private String getDetailLDID(int row)
	{
		String ldid = detailTable.getAdditionalData("LDIDS",row).toString();
		return ldid;
	}

	private String getDetailPN(int row)
	{
		String pn = detailTable.getAdditionalData("PNS",row).toString();
		return pn;
	}

	public String getEntityType(String mode)
	{
		// The parameter shadows the mode field, so the result depends only on the argument;
		// anything other than "P" or "T" gives "Customer".
		if(mode.equals("P"))
			return "Vendor";
		else if( mode.equals("T"))
			return "Branch";
		else
			return "Customer";
	}

	protected EDynArray getParameterList()
	{
		EDynArray params = new EDynArray();
		// Field 1 is taken from detailData.lowerString(1) and field 2 is the order ID; this reads
		// detailData, so getData must have succeeded first.
		params.set(1, detailData.lowerString(1));
		params.set(2, orderGen.getLedger().getID());

		return params;
	}

	/**
	*	This method returns the tab, if any, that the user was on
	*	before he/she initiated a transfer.  Used in Status and Body, which
	*	ask for this information each time they are built.
	*/
	public String getReturnToTab()
	{
		return returnToTab;
	}
	
	public String getReturnToGID()
	{
		// Returns the last highlighted generation, so a caller can reposition after the window
		// closes.
		return currGID;
	}

	public String getReturnToPN()
	{
		return currPN;
	}

	protected String getReportTitle()
	{
		return "Order Shipment Detail";
	}

	protected String getPhantomRoutine()
	{
		return "OE.PHR.SHIP.DET.PRINT";
	}

	public String getColumnSelectionPrefixCode()
	{
		String prefix;

		// "P" gives the P prefix, and any other value, including null or empty, gives the S
		// prefix.
		if (mode != null && !mode.isEmpty() && mode.equals("P"))
			prefix = "POE.SHIP.DET";
		else
			prefix = "SOE.SHIP.DET";

		return prefix;
	}

	public boolean hasFaxAbility() {
		return false;
	}

	

	private void returnToBody()
	{
		// The tab is set before closing, so a caller that reads getReturnToTab after the close
		// sees it.
		returnToTab = "Body";
		closeWindow();
	}
	
	private void returnToStatus()
	{
		returnToTab = "Status";
		closeWindow();
	}

	public class OEShipmentDetailCellRenderer extends EclipseDisplayRenderer implements ImageObserver
	{
		/**
		 * Per-render flag that paint reads to decide whether to draw the manifest image.
		 */
		private boolean hasMfstImg = false;

		public Component getTableCellRendererComponent(JTable jtable,Object value,boolean isSelected,boolean hasFocus,int row,int col)
		{
			// Reset on each call because one renderer instance paints every cell in the column.
			hasMfstImg = false;
			disp_value.setValue(value);
			super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);

		    // Returns null when no MFST data is attached to the table yet.
		    if(genTable.getAdditionalData("MFST") == null)
		    	return null;
			String manifestID = genTable.getAdditionalData("MFST",row).toString();
			if(!manifestID.equals(""))
				hasMfstImg = true;

			// The text is cleared, so a cell with a manifest ID shows only the image and other
			// cells stay blank.
			getTextLabel().setText("");

		    return this;
		}

		public void paint(Graphics g)
		{
			super.paint(g);
			if(hasMfstImg)
				drawImageInCellCenter(mfstImage,g,this);
		}

		private void drawImageInCellCenter(Image img,Graphics g,JComponent comp)
		{
			int w = img.getWidth(comp);
			int h = img.getHeight(comp);
			int x = comp.getWidth()/2 - w/2;
			// Centers the image in the cell; for a 60 by 21 cell and a 16 by 16 image, x is 30 - 8
			// = 22, and y is 5 - 5/2 = 3, so integer division puts the odd pixel above the image.
			int y = comp.getHeight() - h - (comp.getHeight()-h)/2;
			g.drawImage(img,x,y,comp);
		}

		private EDynArray disp_value = new EDynArray();
	}
}
