/*
 * Searches mill test report (MTR) records by heat number, product or vendor and lists the hits in
 * an eight-column table. The Update button calls load, which passes the criteria to the
 * HEAT.NUMBER.SEARCH subroutine. load fills the table with the returned rows and stores a per-row
 * HAS_IMG flag as additional data. Buttons, the four menus and the table popup all share
 * actionPerformed, which acts on the product field or the selected row: it opens product
 * maintenance, the ledgers, the purchase order or the MTR image. initContent must run before any
 * handler, because it creates the fields, table and menus those handlers read.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.Product;
import com.obnedor.imaging.ImagingDialog;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class HeatNumberSearch extends ContentPane implements ActionListener, TableInputChangeListener 
{
	public HeatNumberSearch()
	{
		super();
		
		setTitle("Heat Number Search");
	}
	
	/* ---- Event Handlers ---- */ 
	public void actionPerformed(ActionEvent e)
	{ 	
		// Every command is routed by its text, so a menu item and a popup item with the same label
		// run the same branch.
		String cmd = e.getActionCommand(); 
		if (cmd.equals("Update"))
		{
			load();
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow(); 
		}
		else if (cmd.equals("searchOptions"))
		{
			Component source = (Component) e.getSource();
			int width = source.getParent().getWidth();
			// The popup is placed relative to the button, shifted left by its parent's width.
			// Example: in a 300-wide panel with the button at x 280, the popup opens at x -20 in
			// button coordinates, which lines it up with the panel's left edge.
			selectMenu.show(source, source.getX()-width, source.getY());
		}
		else if (cmd.endsWith("MTR Image"))
		{
			// endsWith matches both the View menu's "MTR Image" and the popup's "View MTR Image".
			displayImageDialog();
		}
		else if (cmd.equals("Product Maintenance"))
		{	
			// getPN has already shown an error when it returns empty, so this branch only has to
			// skip opening the window.
			String pn = getPN();
			if(!pn.isEmpty())
			{
				EclipseWindowController.createWindow(this,new ProductMaint(pn, false));
			}
		}
		else if (cmd.equals("Future Ledger"))
		{
			String pn = getPN();
			
			if(!pn.isEmpty())
			{
				// The branch comes from the selected row and is empty when no row is selected but
				// the product field is filled.
				EclipseWindowController.createWindow(this, new ProductFutureLedger(pn, getBranch()));
			}
		}
		else if (cmd.equals("History Ledger"))
		{
			String pn = getPN(); 
			if(!pn.isEmpty())
			{
				EclipseWindowController.createWindow(this, new InventoryHistoryLedger(pn, "", getBranch()));
			}
		} 
		else if (cmd.equals("View Purchase Order"))
		{
			viewEditOrder(true);
		} 
		else if (cmd.equals("Edit Purchase Order"))
		{
			viewEditOrder(false);
		}
	} 
	
	/**
	 * Returns a negative row after showing the error, so every caller must check for a negative
	 * value and stop.
	 */
	private int getRow() {
		int row = table.getSelectedRow(); 
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("rowError", this, "A row must be selected first!");
		}
		return row;
	}

	private String getPN()
	{
		// A product typed in the search field takes precedence over the table, which is consulted
		// only when the field is blank. The error appears only when both are blank.
		String pn = productField.getID();
		if (pn.isEmpty())
		{
			// get PN of selected line of the table
			int row = table.getSelectedRow();
			if (row > -1)
				pn = table.getIDValueAtAbsolute(row, COL_PROD);
			if (pn.isEmpty())
			{   
				EclipseOptionPane.showErrorMessage("rowError", this, "A product must be selected first!");
			}
		}
		return pn;
	}
	
	private String getBranch()
	{
		// Unlike getPN, no error is shown when nothing is selected; the branch simply stays empty.
		String br = "";
		// get branch of selected line of the table
		int row = table.getSelectedRow(); 
		if (row > -1)
			br = table.getIDValueAtAbsolute(row, COL_BRANCH); 
		return br;
	}
	
	
	/**
	 * Opens the MTR information dialog modally for the selected row's MTR and order. If the dialog
	 * reports an update, the table is reloaded and the same row index is reselected.
	 */
	private void doProductMTRInformation() { 
		int row = getRow();
		if (row < 0) {

			return;

		}
		String mtrID = table.getValueAtAbsolute(row, COL_MTR_ID).toString();
		String oid = table.getValueAtAbsolute(row,COL_OID).toString();
		Ledger order = Ledger.readLedger(this, oid, false, null);
		ProductMTRInformation dialog = new ProductMTRInformation(mtrID, order, product, false); 
		EclipseWindowController.showDialog(this, dialog, true);
		if (dialog.getUpdated()) {
			load(); 
			int cnt = table.getRowCount(); 
			if (row> cnt) {
				row = 0;
			}

			// Focus must return to the table before selectCellAt so the reselected row is the
			// active one after the reload.
			table.requestFocus();
			table.selectCellAt(row, 1);
		}
	}
	
	/**
	 * Opens the order in the Order Edit window.
	 * 
	 * @param vonly If true, the order is opened in view mode only. Otherwise the order is opened in edit mode.
	 */
	protected void viewEditOrder(boolean vonly) 
	{ 
		int row = getRow();
		if (row < 0) {

			return;

		}

		// Only a row with a non-empty order ID opens anything; otherwise the method returns
		// silently.
		String id = table.getValueAtAbsolute(row, COL_OID).toString();

		if(!id.isEmpty()){ 
			String pn = table.getIDValueAtAbsolute(row, COL_PROD).toString();

			if(!pn.isEmpty()){
				// Joins the order and product IDs with a dot. Example: order 1234 and product 5678
				// become "1234.5678".
				id = id + "." + pn;
			}
			Tools.viewEditString(this, id, vonly);
		}
	}
	
	/**
	 * Loads data from SUB for display
	*/
	protected void load() 
	{
		// At least one criterion is required. The no-image checkbox alone counts, so checking it
		// allows a search with all three fields blank.
		if(heatNumberField.getID().isEmpty() && productField.getID().isEmpty() && entityField.getID().isEmpty() && !noImageField.isSelected())
		{
			EclipseOptionPane.showWarningMessage("updateWarning", this, "First Enter a Heat Number, Product, or Vendor.");
			return;
		}
		EclipseSubroutine subr;
		try {
			// Uses seven arguments. Slots 0 to 3 carry the criteria in, slot 4 returns the row
			// data, slot 5 the per-row image flags and slot 6 an error message.
			subr = new EclipseSubroutine("HEAT.NUMBER.SEARCH", 7, true);
			subr.setParentPane(this);
			subr.setArg(0, getHeatSearch());
			subr.setArg(1, productField.getID());
			subr.setArg(2, entityField.getID()); 
			subr.setArg(3, noImageField.isSelected());
			subr.call();

			// On an error message the method returns before clearTable, so the previous results
			// stay on screen.
			String errorMsg = subr.getArg(6).toString();
			if (!errorMsg.isEmpty()) {
				EclipseOptionPane.showErrorMessage("loadError", this, errorMsg);
				return;
			}
			table.clearTable();
			// Slot 5 is attached under the HAS_IMG key, where the tooltip condition, the cell
			// renderer and displayImageDialog read it per row.
			table.setData(new EDynArray(subr.getArg(4)), true, HAS_IMG, new EDynArray(subr.getArg(5)));
		}catch (Exception ex) {      
			// Any failure is only logged; the user gets no message.
			LOGGER.error("Failed to complete call to subroutine HEAT.NUMBER.SEARCH", ex);
		} 
	} 
	
	public String getHeatSearch(){
		// Keeps a trailing "." or "/" that the user typed. Otherwise Equals appends ".", Contains
		// appends "/" and Starts With leaves the value bare. Example: "A12" in Contains mode is
		// sent as "A12/".
		String heatSearch = heatNumberField.getID();
		if (heatSearch.endsWith(".") || heatSearch.endsWith("/"))
		{
			// do nothing, already has appended search operator 
		}
		else if (selectEquals.isSelected())
		{
			heatSearch = heatSearch + ".";  
		}
		else if (selectContains.isSelected())
		{
			heatSearch = heatSearch + "/";  
		}
		return heatSearch;
	}
	
	@Override
	public void initContent()
	{ 
		heatNumberField = new InputField("Heat Number", new Validation("", "MCU"), 25, true);
		productField = new InputField("Product", new ProductValidation(), 35, true);
		entityField = new InputField("Vendor", new Validation("S:VERF.VEN.ID", "TENTITY;X;1;1"), 30, true);
		noImageField = new EclipseCheckBox("NoImage", "Show Only Heat Numbers Without Images");
		
		EButton searchButton = new EButton("Search_button", SEARCH_ICON); 
		searchButton.addActionListener(this);
		// The search button sends "searchOptions", which actionPerformed answers by showing the
		// match-mode popup.
		searchButton.setActionCommand("searchOptions");
		searchButton.setPreferredSize(new Dimension(20, 20));
		
		selectStartsWith = new ERadioButtonMenuItem("Starts With");
		selectEquals = new ERadioButtonMenuItem("Equals");
		selectContains = new ERadioButtonMenuItem("Contains"); 
		ButtonGroup selectGroup = new ButtonGroup();
		selectGroup.add(selectStartsWith);
		selectGroup.add(selectEquals);
		selectGroup.add(selectContains); 
		selectMenu = new JPopupMenu();
		selectMenu.add(selectStartsWith);
		selectMenu.add(selectEquals); 
		selectMenu.add(selectContains);
		
		// Starts With is the default, so getHeatSearch adds no operator until another mode is
		// picked.
		selectStartsWith.setSelected(true);
		JPanel heatPanel = new JPanel(new BorderLayout());
		heatPanel.add(heatNumberField, BorderLayout.CENTER);
		heatPanel.add(searchButton, BorderLayout.EAST);
		EButton update_button = new EButton("update_btn", "Update"); 
		update_button.addActionListener(this);
		update_button.setMnemonic('U');
		
		InputPanel p1 = new InputPanel();  
		p1.add("Heat Number", heatPanel);
		p1.add("Product", productField); 
		p1.add("Vendor", entityField); 
		p1.add("", noImageField); 
		
		// The empty labels fill the top and bottom cells of the 3x1 grid, which centres the Update
		// button vertically beside the input panel.
		GridLayout gl = new GridLayout(3,1);
		JPanel p2 = new JPanel(gl); 
		p2.add(new JLabel(""));
		p2.add(update_button);
		p2.add(new JLabel(""));
		
		p2.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 7)); 
		
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(p1, BorderLayout.CENTER); 
		topPanel.add(p2, BorderLayout.EAST); 
		
		topPanel.setBorder(BorderFactory.createTitledBorder("")); 
		
		createMenus();  
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);  
		add(createTable(), BorderLayout.CENTER);
		// createStatusBar reads the table's line-info component, so it has to run after
		// createTable has assigned table.
		add(createStatusBar(), BorderLayout.SOUTH);
	}  
	
	private Container createTable() {

		// Declare the columns that will appear in the table and in the Main View.
		EclipseTableColumn[] cols = new EclipseTableColumn[8];

		// Each column sits at the array index given by its COL_ constant. These are the model
		// indexes that getValueAtAbsolute, getIDValueAtAbsolute and convertColumnIndexToModel rely
		// on.
		cols[COL_MTR_ID] = TableColumnFactory.createReadOnlyColumn("MTR ID", false, 15);
		cols[COL_HEAT] = TableColumnFactory.createReadOnlyColumn("Heat Number", false, 25);
		cols[COL_PROD] = TableColumnFactory.createReadOnlyColumn("Product Description", false, 35); 
		cols[COL_OID] = TableColumnFactory.createReadOnlyColumn("Purchase Order", false, 20); 
		cols[COL_DATE] = TableColumnFactory.createDateColumn("Receive Date", false, 10); 
		cols[COL_BRANCH] = TableColumnFactory.createReadOnlyColumn("Receive Branch", false, 8); 
		cols[COL_ENTITY] = TableColumnFactory.createReadOnlyColumn("Vendor", false, 35);
		cols[COL_MTR_IMG] = TableColumnFactory.createReadOnlyColumn("MTR Image", false, 10); 
		// The tooltip appears on image cells whose row carries a matching HAS_IMG value.
		EToolTipCondition tip = new EToolTipCondition("imageTip", HAS_IMG);
		tip.setToolTipOnAnyMatch("Double-Click to View Image");
		cols[COL_MTR_IMG].addToolTipCondition(tip);

		cols[COL_MTR_IMG].setCellRenderer(new MTRCellRenderer());
		
		TableView[] views = new TableView[1] ;

		// The single view shows all eight columns in model order.
		views[0] = new TableView("Main View", new int[]{COL_MTR_ID, COL_HEAT, COL_PROD, COL_OID, COL_DATE, COL_BRANCH, COL_ENTITY, COL_MTR_IMG});
		
		DefaultViewManager viewManager = new DefaultViewManager(cols, views, this);
		viewManager.setUniqueViewManagerID(0);
		
		table = new EclipseTable(viewManager, false, false, true, false); 
		table.addTableInputChangeListener(this);
		table.setToolTipEnabled(true);
		table.setEnterToTabMap();
		table.setHelpID("heatTable");
		
		addViewOnlyComponent(table);
		addIDOnlyComponent(table);
		
		table.addMouseListener(new MouseAdapter() {
			
			/**
			* A double click on the MTR image column displays the image.
			* A double click on the purchase order column opens the order for editing.
			*/
			public void mouseClicked(MouseEvent evt) {
				// rowAtPoint returns -1 below the last row, and the view column is converted to a
				// model index so the check still holds after columns are reordered. viewEditOrder
				// works from the selected row, not from the clicked point.
				if (evt.getClickCount() == 2) {
					int row = table.rowAtPoint(evt.getPoint());
					int col = table.columnAtPoint(evt.getPoint());
					if (row >= 0){
						if (table.convertColumnIndexToModel(col) == COL_MTR_IMG) { 
							displayImageDialog(row);
						} else if (table.convertColumnIndexToModel(col) == COL_OID) {
							viewEditOrder(false);
						} 
					}
				}

			}
		});
		
		setTablePopupMenus();

		return table.getScrollContainer();
	}
	
	/**
	 * Creates and assembles the menus.
	 */
	protected void createMenus(){
		// The four menus are handed to the framework through getExternalMenus.
		menus = new EMenu[4]; 
		
		// -- File Menu -- 
		menus[0] = new EMenu("File",'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Exit", 'X', 'X', this, false, true);
		
		//-- Edit Menu -- 
		menus[1] = new EMenu("Edit", 'E'); 
		menus[1].setParentPane(this);
		menus[1].addSeparator(); 
		menus[1].addItem("Product Maintenance", 'P', 'P', this, true, true);
		menus[1].addSeparator(); 
		menus[1].addItem("Future Ledger", 'F', 'F', this, true, true);
		menus[1].addItem("History Ledger", 'H', 'H', this, true, true);
		
		// -- View Menu --   
		menus[2] = new EMenu("View", 'w'); 
		menus[2].setParentPane(this);
		menus[2].addItem("MTR Image", 'I', 'I', this, true, true); 
		
		// -- Order Menu -- 
		menus[3] = new EMenu("Order", 'O');
		menus[3].setParentPane(this);
		menus[3].addItem("View Purchase Order", 'W', 'W', this, true, true); 
		menus[3].addItem("Edit Purchase Order", 'O', 'O', this, true, true);
	}
	
	
	/* ---- Table Popup Methods ---- */
	/**
	* Set popup menu for table to allow for these options.
	*/
	private void setTablePopupMenus()
	{
		// The popup label "View MTR Image" reaches the same branch as the menu's "MTR Image"
		// through the endsWith check.
		table.addPopupItem("View MTR Image", this,false,false);  
		
		table.addPopupSeparator();
		table.addPopupItem("Product Maintenance", this,false,false);
		
		table.addPopupSeparator();
		table.addPopupItem("Future Ledger", this,false,false);
		table.addPopupItem("History Ledger", this,false,false);
		
		table.addPopupSeparator();
		table.addPopupItem("View Purchase Order", this,false,false); 
		table.addPopupItem("Edit Purchase Order", this,false,false);
	}
	 
	 /**
	   * This window supplies its own menus.
	   */
	  public boolean hasExternalMenus(){
	    
	    return true; 
	  }
	  
	  public Component[] getExternalMenus(){
	    return menus;  
	  }
	  
	  /**
	   * Creates status bar and add components to it.
	   * @return The status bar.
	   */
	  private EclipseStatusBar createStatusBar(){
			
			// The empty label gets weight 1.0 and the line counter 0.0, so any extra width goes to
			// the empty label.
			lineLabel = table.getLineInfoComponent(); 
			statusBar = new EclipseStatusBar();  

			statusBar.add(new ELabel("",""), 1.0);
			statusBar.add(lineLabel, 15, 0.0); 
			
			return statusBar;
		}
	 
	  
	  /**
	    * Displays the MTR image of the selected row, if it has one.
	    */
	   private void displayImageDialog()
	   {  
		   	// Acts on the selected row, unlike the double-click path, which passes the clicked row
		   	// directly.
		   	int row = getRow();
			if (row < 0) {
				return;
			}
		    displayImageDialog(row); 
	   }

	   private void displayImageDialog(int row) {
		   
		   // A row whose HAS_IMG flag is not true does nothing, and no message is shown.
		   Object hasImg = table.getAdditionalData(HAS_IMG, row); 
		   if(Tools.uniBoolean(hasImg))
		   {
			  // The dialog receives only this pane, so the MTR ID must be set on the pane before
			  // the dialog is built.
			  setActiveID("MTR_ID", table.getIDValueAtAbsolute(row, COL_MTR_ID).toString());
			  
			  ImagingDialog imgDialog = new ImagingDialog(this);
			  EclipseWindowController.showDialog(this, imgDialog, false); 
		   }
	   }
	   
	  /**
	   * One renderer instance serves every cell. getTableCellRendererComponent records in
	   * hasMTRImg whether the cell's row has an image, and paint uses that flag for the cell being
	   * drawn.
	   */
	  public class MTRCellRenderer extends EclipseDisplayRenderer implements ImageObserver {
			
					private EDynArray disp_value = new EDynArray();
					private boolean hasMTRImg = false; 
					
					@Override
					public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

						// Resetting the flag first keeps a previous cell's image flag from leaking
						// into this one.
						hasMTRImg = false;  
						// Set the disp_value to new value.
						disp_value.setValue(value);

						// Display the appropriate data using the super class.
						super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
						
						// Uses the enclosing screen's table to map the view column back to the
						// model column.
						int modCol = table.convertColumnIndexToModel(col); 
						if ((modCol == COL_MTR_IMG) && (jtable instanceof EclipseTable)) {
							
							Object imgAdd = ((EclipseTable) jtable).getAdditionalData(HAS_IMG, row); 
							if(Tools.uniBoolean(imgAdd))
							{
								hasMTRImg = true;
							}
							// Don't display any text.
							getTextLabel().setText("");
							
						}

						return this;
					}
					
					/*
					 * (non-Javadoc)
					 * 
					 * @see java.awt.Component#paint(java.awt.Graphics)
					 */
					public void paint(Graphics g) {

						super.paint(g);
						
						// Draws the icon only in the image column and only when the last
						// configured cell's row had an image.
						int modCol = table.convertColumnIndexToModel(col); 
						if ((modCol == COL_MTR_IMG) && hasMTRImg) {
							
							drawImageInCellCenter(mtrImage, g, this); 
						}
					}
			
			private void drawImageInCellCenter(Image img, Graphics g, JComponent comp) {

				// Get image width and height.
				int w = img.getWidth(comp); 
				int h = img.getHeight(comp); 

				// Move image to center of cell.
				int x = comp.getWidth() / 2 - w / 2; 
				int y = comp.getHeight() - h - (comp.getHeight() - h) / 2;

				// Draw image
				g.drawImage(img, x, y, comp);
			} 
				}
	  
	  
	  // 
	  // -- Global Variables --
	  //
	  
	  //image shown in the MTR Image column
	  protected Image mtrImage = ImageLoader.getImage("image.gif");
	  protected EDynArray origTableData = new EDynArray();
	  protected boolean changed = false;
	  
	  // columns
	  public static final int COL_MTR_ID = 0;
	  public static final int COL_HEAT = 1;
	  public static final int COL_PROD = 2;
	  public static final int COL_OID = 3;  
	  public static final int COL_DATE = 4;
	  public static final int COL_BRANCH = 5; 
	  public static final int COL_ENTITY = 6;
	  public static final int COL_MTR_IMG = 7;  
	  
	  /**
	   * The key under which the per-row image flags are stored and looked up.
	   */
	  protected static final String HAS_IMG = "HAS_IMG";  
	  
	  protected InputField heatNumberField;
	  protected InputField productField; 
	  protected InputField entityField; 
	  protected EclipseCheckBox noImageField; 
	  protected EclipseTable table; 
	  protected EMenu[] menus; 
	  protected EclipseStatusBar statusBar;	// Status bar at the bottom of the screen.
	  protected JLabel lineLabel;	// Line counter label for the table.
	  protected JPopupMenu selectMenu; 
	  protected ERadioButtonMenuItem selectStartsWith;
	  protected ERadioButtonMenuItem selectEquals;
	  protected ERadioButtonMenuItem selectContains; 
	  protected static final ImageIcon SEARCH_ICON = ImageLoader.getImageIcon("search.png");
	  protected Product product;
	  protected String pn;
	  private static final Logger LOGGER = Logger.getLogger(HeatNumberSearch.class);
}
