/*
 * Displays and maintains the mill test report (MTR) records of one product in a Swing content
 * pane. The constructor stores the product and its original MTR-required flag, and initContent
 * builds the branch, checkbox, as-of date, table, menus and status bar. Update calls load, which
 * runs the MTR.MAINT.LOAD subroutine and fills the table with rows and per-row image flags under
 * the HAS_IMG key. Menu, popup and double-click commands read the selected row to open the product
 * MTR dialog, the imaging dialog or the purchase order. The changed flag, set from the checkbox,
 * decides whether checkSave prompts on close before saveData writes the flag into the product
 * object.
 */
package com.obnedor.maintenance.product;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.Product;
import com.obnedor.imaging.ImagingDialog;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * The pane is its own listener for the button, the menu and popup commands, and the checkbox
 * changes.
 */
public class MillTestReportMaintenance extends ContentPane 
								implements	ActionListener, 
											InputChangeListener,
											TableInputChangeListener
{
	private static final Logger LOGGER = Logger.getLogger(MillTestReportMaintenance.class);
	
	protected BranchInputField	branches;
	protected EclipseCheckBox   MTRRequired;
	/**
	 * The string form of the product's MTR_REQUIRED field as read in the constructor; initContent
	 * seeds the checkbox with it, and inputValueChanged compares against it.
	 */
	protected String			origMTRRequired;
	protected DateInput displayAOD;
	protected EButton			updateButton;
	protected EclipseTable			table;
	/**
	 * Four menus, built in createMenus and handed to the frame by getExternalMenus.
	 */
	protected EMenu[]			menus;
	protected EclipseStatusBar		statusBar;
	protected JLabel			lineLabel;
	protected ELabel			pnLabel;
	protected ELabel			viewOnlyLabel;
	protected Product			product;
	/**
	 * The icon drawn by MTRCellRenderer in image-column cells whose row has an image.
	 */
	protected Image				mtrImage;
	

	/**
	 *	Constructor, creates the maintenance for the given product.
	 */
	public MillTestReportMaintenance(Product product, boolean view_only)
	{
		this.product = product;
		origMTRRequired = new EDynArray(product.getField(Product.MTR_REQUIRED)).toString();
		setTitle("Mill Test Report Maintenance - "+product.getField(Product.DESC_LINE_1));

		setViewOnly(view_only);
	}

	/**
	 *	Called when the frame is opened.
	 *
	 *	@param	evt	The frame event.
	 */
	public void frameOpened(EclipseFrameEvent evt)
	{
		// The table stays empty after opening because load runs only on Update or after the MTR
		// dialog reports an update.
		branches.setDisplayString("ALL");
		branches.requestFocus();
	}

	/**
	 *	Called when a value is changed in one of the inputs on the form.
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		//	Checks if the MTRRequired is updated
		if ( evt.getSource().equals(MTRRequired) )
		{
			// This is true only while the checkbox value differs from the original, so toggling it
			// back clears changed and checkSave no longer prompts.
			changed = 
				!MTRRequired.getValue().toString().equals(origMTRRequired);
		}		
	}
	

	/**
	 * 	Called when an action is performed.
	 *
	 *	@param	evt	The action event.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		// Each command is the label of the Update button, a menu item or a popup item, so renaming
		// a label breaks its branch here.
		if ( cmd.equals("Update") )
		{
			load();
			table.requestFocus();
			// After a reload, focus moves to the first row's heat number column.
			table.selectCellAt(0, 1);
		}
		else if ( cmd.equals("Exit") )
			closeWindow();
		else if ( cmd.equals("New Product MTR") )
			doProductMTRInformation(true);
		else if ( cmd.equals("Product MTR Information") )
			doProductMTRInformation(false);
		else if ( cmd.endsWith("MTR Image") )
			displayImageDialog();
		else if ( cmd.equals("View Purchase Order") )
			viewEditOrder(true);
		else if ( cmd.equals("Edit Purchase Order") )
			viewEditOrder(false);
		
	}

	/**
	 *	Returns the row currently selected, checks if one is selected first.
	 * 
	 * 	@return	int	The row, -1 if no row is selected.
	 */
	
	private int getRow()
	{
		// Callers must return when the result is negative; the error message has already been
		// shown by then.
		int row = table.getSelectedRow();

		if ( row < 0 )
		{
			EclipseOptionPane.showErrorMessage("rowError", this, "A row must be selected first!");
		}
		
		return row;
	}

	private void doProductMTRInformation(boolean createNew)
	{
		// For a new MTR the id stays empty and the order stays null; otherwise both come from the
		// selected row.
		String mtrID = "";
		String oid = "";
		
		Ledger order = null;	
		if ( !createNew )
		{
			int row = getRow();
			if ( row < 0 )
				return;
			
			mtrID = table.getValueAtAbsolute(row, COL_MTR_ID).toString();
			oid = table.getValueAtAbsolute(row, COL_PO).toString();
			
			order = null;
			// A purchase order column value of "N/A" means the row has no order, so the dialog
			// gets a null Ledger.
			if ( !oid.equals("N/A") )
				order = Ledger.readLedger(this, oid, false, null);
					
		}
		
		ProductMTRInformation dialog =
			new ProductMTRInformation(	mtrID, 
									 	order, 
									 	product, 
									 	isViewOnly(), 
									 	createNew);
		EclipseWindowController.showDialog(this, dialog, true);
		
		if (dialog.getUpdated())
		{
			// The id is taken from the dialog because a new MTR only gets its id there. After the
			// reload the loop finds that MTR's row to reselect it, and falls back to row 0 when no
			// row matches.
			mtrID = dialog.getMTRID();
			load();

			int row = 0;
			
			int cnt = table.getRowCount();
			for (int x=0; x<cnt; x++)
			{
				if (mtrID.equals(table.getValueAtAbsolute(x, COL_MTR_ID)))
				{
					row = x;
					break;
				}
			}
			
			table.requestFocus();
			table.selectCellAt(row, 1);
		}
	}

	protected void viewEditOrder(boolean vonly)
	{
		int row = getRow();
		if ( row < 0 )
			return;
		
		// The order id is the row's purchase order, a dot, then the product id. For example, order
		// P100 and product 778 give "P100.778".
		String id = table.getValueAtAbsolute(row, COL_PO).toString()+"."+
					product.getID();
		
		Tools.viewEditString(this, id, vonly);
	}

	/**
	*	Loads the records into the table for the given branch and product.
	*/
	protected void load()
	{
		try
		{
			// The subroutine has six arguments: 0 to 2 are inputs (branch, product, internal as-of
			// date) and 3 to 5 are outputs (table rows, has-image flags, error message).
			EclipseSubroutine subr = 
				new EclipseSubroutine("MTR.MAINT.LOAD", 6, true);
		
			subr.setParentPane(this);
			subr.setArg(0, branches.getID());
			subr.setArg(1, product.getID());
			subr.setArg(2, displayAOD.getID());

			subr.call();

			String errorMsg = subr.getArg(5).toString();
			// A non-empty error message stops the load before clearTable, so the rows shown before
			// stay in place.
			if (!errorMsg.isEmpty())
			{
				EclipseOptionPane.showErrorMessage("loadError", this, errorMsg);	
				return;
			}

			origTableData = new EDynArray(subr.getArg(3));

			EDynArray hasImgs = new EDynArray(subr.getArg(4));
			
			table.clearTable();
			// The image flags are attached as additional data under HAS_IMG, where the renderer
			// and displayImageDialog later read them by row.
			table.setData(origTableData, true, HAS_IMG, hasImgs);
			
			// An empty entry at get(1) is treated as a result with no rows.
			if ( origTableData.get(1).equals("") )
				
				EclipseOptionPane.showMessageDialog("noMTRs", this,
					"There are currently no MTRs attached to this product "+
					"for the Branch/Territory selected.");
		}
		catch(Exception ex)
		{
			// A failed call is only logged, and the user sees no message.
			LOGGER.error("Failed to complete call to subroutine MTR.MAINT.LOAD", ex);
		}
	}

	/**
	 *	Creates and places all of the components onto the frame.
	 */
	public void initContent()
	{
		// Users whose MTR.EDIT level is below 1 are forced into view-only mode, whatever the
		// constructor was given.
		auth_level = Authorization.getLevel("MTR.EDIT");
		
		if (auth_level < 1)
			setViewOnly(true);

		mtrImage = ImageLoader.getImage("image.gif");

		branches = new BranchInputField("Branch", 10, true, false);
		branches.setPreferredWidth(15);
		branches.setAsInitialIDField(true);
		
		MTRRequired = new EclipseCheckBox("MTRRequired", "Requires Mill Test Reports");
		MTRRequired.addInputChangeListener(this);
		// Seeding the checkbox with the original value keeps changed false until the user toggles
		// it.
		MTRRequired.setValue(origMTRRequired);
		
		displayAOD = new DateInput("displayAOD", false);
		
		// This must run after displayAOD is created, because it writes both the display string and
		// the id of that input.
		setDisplayAOD();

		updateButton = new EButton("update", "Update", 'U', this);

		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));

		// Columns run left to right: the branch label, the branch input across two cells, the
		// checkbox, the date label, the date input, then the Update button.
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		topPanel.add(Tools.createLabel(branches.getBranchLabel(), 'B', branches), gc);
		
		gc.gridx = 1;
		gc.weightx = 2;
		gc.gridwidth = 2;
		topPanel.add(branches, gc);
		
		gc.gridx = 3;
		gc.weightx = 1;
		gc.gridwidth = 1;
		topPanel.add(MTRRequired, gc);
		
		gc.gridx = 4;
		gc.weightx = 0;
		gc.gridwidth = 1;
		topPanel.add(new JLabel("Display As of Date"), gc);

		gc.gridx = 5;
		gc.weightx = 1;
		gc.gridwidth = 1;
		topPanel.add(displayAOD, gc);
		
		gc.gridx = 6;
		gc.weightx = .2;
		gc.gridwidth = 1;
		topPanel.add(updateButton, gc);
			
		createMenus();

		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(createTable(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	protected void setDisplayAOD()
	{
		//Date is set based on the control record MTR.DISP.MONTHS
		int displayMonths = Tools.readControlRecord("MTR.DISP.MONTHS").toInt();
		// A control record value of zero falls back to 12 months.
		if (displayMonths == 0)
			displayMonths = 12;
		
		Calendar cal = Calendar.getInstance();
		
		int currentMonth = cal.get(Calendar.MONTH)+1;
		int currentYear =  cal.get(Calendar.YEAR);
		int newMonth = currentMonth;
		int adjustYears = 0;
		
		// The loop subtracts whole years until the month stays positive. For March with 12 months:
		// 3-12=-9, so displayMonths becomes 0 and the year drops by one, giving March 1 of last
		// year. For March with 15 months: 3-15=-12, then 3-3=0, then 3-(-9)=12, giving December 1
		// two years back.
		while (true)
		{
			newMonth = currentMonth - displayMonths;
			
			//The new month is greater than 0 so it does not span over a year.
			if (newMonth > 0)
			{
				// Calendar months are zero-based, hence the -1, and the day is pinned to the first
				// of the month.
				cal.set(Calendar.MONTH, newMonth - 1);
				cal.set(Calendar.DATE, 1);
				cal.set(Calendar.YEAR, currentYear - adjustYears);
				try
				{
				    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
					// The date is formatted in the user's default time zone, shown as MM/dd/yyyy,
					// and converted with the D4/ code into the id that load passes as argument 2.
					sdf.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
					String date = sdf.format(cal.getTime()).toString();
					displayAOD.setDisplayString(date);			
					displayAOD.setID(Tools.iconv(date, "D4/"));
				}
				catch (Exception e)
				{
					LOGGER.error("Failed to transform the date into a simple date format.", e);
				}
				return;
			}
			else
			{
				//This needs to be repeated if the years are spanned so you have to decrement 12 months from the current date
				displayMonths -= 12;
				adjustYears++;
			}
		}
	}
		
	/**
	 *	Creates the table for the MTR information.
	 *
	 *	@return	Container	The container of the table.
	 */
	private Container createTable()
	{
		// The eight slots are indexed by the COL_ constants, but the only view lists seven of them
		// and leaves out COL_PN.
		EclipseTableColumn[] cols = new EclipseTableColumn[8];

		cols[COL_BRANCH] = TableColumnFactory.createReadOnlyColumn("Receive Branch", false, 8);
		cols[COL_HEAT]   = TableColumnFactory.createReadOnlyColumn("Heat Number", false, 25);
		cols[COL_VENDOR] = TableColumnFactory.createReadOnlyColumn("Vendor", false, 35);
		cols[COL_PO]	  = TableColumnFactory.createReadOnlyColumn("Purchase Order", false, 20);
		
		cols[COL_RECV_DATE] = TableColumnFactory.createDateColumn("Receive Date", false, 12);
		cols[COL_MTR_IMG]   = TableColumnFactory.createReadOnlyColumn("MTR Image", false, 12);
		cols[COL_MTR_ID]     = TableColumnFactory.createReadOnlyColumn("MTR ID", false, 12);
		cols[COL_PN]     = TableColumnFactory.createReadOnlyColumn("Product ID", false, 10);	// Displays the product ID of this MTR Record
		
		EToolTipCondition tip = new EToolTipCondition("imageTip", HAS_IMG);
		tip.setToolTipOnAnyMatch("Double-Click to View Image");
		// Index 5 is COL_MTR_IMG: its tooltip shows only on rows whose HAS_IMG data matches, and
		// its renderer draws the icon in place of text.
		cols[5].addToolTipCondition(tip);
		cols[5].setCellRenderer(new MTRCellRenderer());
		
		
		TableView[] views = new TableView[1];
		views[0] = new TableView("Main View",
			new int[] { COL_BRANCH,  COL_HEAT, COL_VENDOR, COL_PO, COL_RECV_DATE,
						COL_MTR_IMG, COL_MTR_ID});

		DefaultViewManager viewManager = new DefaultViewManager(cols, views, this);
		viewManager.setUniqueViewManagerID(0);
		table = new EclipseTable(viewManager, false, false, true, false);
		table.setHelpID("millTestReportMaintenanceTable");
		table.addTableInputChangeListener(this);
		table.setToolTipEnabled(true);
		
		table.setEnterToTabMap();
		
		addViewOnlyComponent(table);		//	Lets the ContentPane know what 
		addIDOnlyComponent(table);			//  components to disable when the
											//	window is view only.
											
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				// On a double-click, the image column opens the clicked row's image. The purchase
				// order column calls viewEditOrder, which uses the selected row through getRow.
				if (evt.getClickCount() == 2)
				{
					int row = table.rowAtPoint(evt.getPoint());
					int col = table.columnAtPoint(evt.getPoint());
					
					//Double-click on the image or purchase order column.
					if (row >= 0)
					{
						// The view column is converted to the model index so the check still holds
						// when columns are moved or hidden.
						if (table.convertColumnIndexToModel(col) == COL_MTR_IMG)
						{
							displayImageDialog(row);
						} else if (table.convertColumnIndexToModel(col) == COL_PO)
							viewEditOrder(false);
					}
				}
			}	
		});	
		
		setTablePopupMenus();
		
		return table.getScrollContainer();
	}


	private void setTablePopupMenus()
	{
		// These labels must match the commands in actionPerformed.
		table.addPopupItem("Product MTR Information", this, false, false);
		table.addPopupItem("View MTR Image", this, false, false);
		table.addPopupSeparator();
		table.addPopupItem("View Purchase Order",    this, false, false);
		table.addPopupItem("Edit Purchase Order",    this, false, false);
	}

	private void displayImageDialog()
	{
		int row = getRow();
		if ( row < 0 ) 
			return;
		
		displayImageDialog(row);
	}

	private void displayImageDialog(int row)
	{
		// Rows without an image flag do nothing, and no message is shown.
		if (Tools.uniBoolean(
					  table.getAdditionalData(HAS_IMG, row)))
		{
			// The active MTR_ID is set from the row's ID value before the imaging dialog is built
			// with this pane.
			setActiveID("MTR_ID", table.getIDValueAtAbsolute(row, COL_MTR_ID).toString());
			ImagingDialog imgDialog = new ImagingDialog(this);
			EclipseWindowController.showDialog(this, imgDialog, false);
		}
	}
	
	/**
	 *	Creates the status bar for this screen.
	 *
	 *	@return	EclipseStatusBar	The status bar.
	 */
	private EclipseStatusBar createStatusBar()
	{
		lineLabel 		= table.getLineInfoComponent();
		pnLabel  		= new ELabel("pnLabel","Product : "+product.getID());
		viewOnlyLabel 	= new ELabel("viewOnlyLabel", "");

		if (isViewOnly())
		{
			viewOnlyLabel.setForeground(Color.red);
			viewOnlyLabel.setText("View Only");
		}
			
		statusBar = new EclipseStatusBar();
		statusBar.add(pnLabel, 1.0);
		statusBar.add(viewOnlyLabel, 0.5);
		// The line-info label gets a fixed width of 15 and no share of extra space.
		statusBar.add(lineLabel, 15, 0.0);

		return statusBar;
	}

	protected void createMenus()
	{
		// The items pass this pane as listener, so each label is routed through actionPerformed.
		menus = new EMenu[4];

		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("New Product MTR", 'N', KeyEvent.VK_N, this, true, false);
		menus[0].addItem("Exit", 'X', KeyEvent.VK_X, this, false, false);

		menus[1] = new EMenu("Edit", 'E');
		menus[1].addSeparator();
		menus[1].addItem("Product MTR Information", 'M', KeyEvent.VK_M, this, false, true);
		
		menus[2] = new EMenu("View", 'w');
		menus[2].setParentPane(this);
		menus[2].addItem("MTR Image", 'I', KeyEvent.VK_I, this, true, true);

		menus[3] = new EMenu("Order", 'O');
		menus[3].addItem("View Purchase Order", 'W', KeyEvent.VK_W, this, false, true);
		menus[3].addItem("Edit Purchase Order", 'P', KeyEvent.VK_P, this, false, true);
		
	}

	/**
	 *	Called to determine if external menus should be displayed.
	 *
	 *	@return	boolean only returns true.
	 */

	 public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 *	Called to get the external menus in the frame
	 *
	 *	@return Component[] The menus in the frame.
	 */
	public Component[] getExternalMenus()
	{
		return menus;
	}

	/**
	 *	Called per content pane whenever an attempt is made to close the
	 *	window.
	 *
	 *	@return true if the window is allowed to close.
	 */
	public boolean windowCloseAllowed()
	{
		// The window closes only if checkSave allows it.
		return checkSave();
	}

	/**
	 *	Checks whether the data has changed since being saved, and if it
	 *	has, prompts the user whether to save.
	 *
	 *	@return boolean true if no need to save or the data is safe.
	 */
	protected boolean checkSave()
	{
		// A prompt appears only in editable mode with a changed checkbox. Yes saves, No closes
		// without saving, and Cancel keeps the window open.
		if ( !view_only && changed )
		{
			int ans = EclipseOptionPane.showSaveDialog("saveRecord", this);
			if ( ans == EclipseOptionPane.YES_OPTION )
				saveData();

			else if ( ans == EclipseOptionPane.CANCEL_OPTION )
				return false;
		}
		
		return true;
	}
	
	
	protected void saveData()
	{
		// A checked box is stored as "1" and an unchecked one as an empty string.
		product.setField(Product.MTR_REQUIRED, MTRRequired.isSelected() ? "1" 
																		: ""); 
	}

	/**
	 * getTableCellRendererComponent records whether an image-column cell's row has an image and
	 * blanks its text, and paint then draws mtrImage centred in that cell.
	 */
	public class MTRCellRenderer extends EclipseDisplayRenderer implements ImageObserver
	{

		public Component getTableCellRendererComponent(	JTable jtable,
	    							    			Object value, 
	    							    			boolean isSelected,
	       											boolean hasFocus, 
	       											int row, 
	       											int col)
		{
			// One renderer instance serves every cell, so the flag is reset before each cell is
			// evaluated.
			hasMTRImg = false;
			disp_value.setValue(value);
			super.getTableCellRendererComponent(jtable, value, 
												isSelected, hasFocus, 
												row, col);
			
			int modCol = table.convertColumnIndexToModel(col);

			if (modCol == COL_MTR_IMG && jtable instanceof EclipseTable)
			{
				if (Tools.uniBoolean(
					  ((EclipseTable)jtable).getAdditionalData(HAS_IMG, row)))
				{
					hasMTRImg = true;
				}
				
				getTextLabel().setText("");	
			}
			
			return this;
		}
		
		public void paint(Graphics g)
		{
			super.paint(g);

			int modCol = table.convertColumnIndexToModel(col);
			
			if ( modCol == COL_MTR_IMG && hasMTRImg )
			{
				drawImageInCellCenter(mtrImage, g, this);
			}
		}
		
		private void drawImageInCellCenter(Image img, Graphics g, JComponent comp)
		{
			int w = img.getWidth(comp);
			int h = img.getHeight(comp);
	
			// The image is centred in the cell: a 60x20 cell with a 16x16 image gives x=30-8=22
			// and y=20-16-2=2. When the height difference is odd, the extra pixel goes to the top
			// margin.
			int x = comp.getWidth() / 2 - w / 2;
			int y = comp.getHeight() - h - (comp.getHeight() - h) / 2;
	
			g.drawImage(img, x, y, comp);
		}

		
		private EDynArray disp_value = new EDynArray();
		private boolean hasMTRImg = false;
	}  

	/**
	 * Holds the rows from subroutine argument 3 of the last successful load.
	 */
	protected EDynArray origTableData = new EDynArray();
	protected boolean changed = false;
	protected int auth_level;

	/**
	 * These are model column indexes; createTable places columns at these slots, and row lookups
	 * read COL_MTR_ID and COL_PO by them.
	 */
	public static final int COL_BRANCH 	 = 0;
	public static final int COL_HEAT		 = 1;
	public static final int COL_VENDOR 	 = 2;
	public static final int COL_PO 		 = 3;
	public static final int COL_RECV_DATE = 4;
	public static final int COL_MTR_IMG 	 = 5;
	public static final int COL_MTR_ID	 = 6;
	public static final int COL_PN = 7;	// Displays the product ID of this MTR Record

	/**
	 * The key under which the per-row image flags are stored and looked up in the table.
	 */
	private static final String HAS_IMG = "HAS_IMG";
}
