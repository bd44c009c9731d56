package com.obnedor.maintenance.product;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.calltracking.CallTrackingQueue;
import com.obnedor.files.Initials;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The <code>ProductActivityLog</code> is the frame for the display of
 * Product comments. 
 */
public class ProductActivityLog extends ContentPane 
	implements ActionListener, InputChangeListener, PageScrollListener, MouseListener
{

	/**
	 * Multi-column table of data.
	 */
	protected EclipseTable table;
	
	/** 
	 * Manager for the views used on the table.
	 */
	protected DefaultViewManager viewManager;
	
	/**
	 * The scroll pane containing the table.
	 */
	protected PageableScrollPane scrollPane;

	/** 
	 * Branch Id field.
	 */
	protected BranchInputField branchField;
	
	/** 
	 * Product Id field.
	 */
	protected InputField productField;
	
	/**
	 * Data used to intialize the view.
	 */
	protected String initBranch;
	
	/**
	 * Data used to intialize the view.
	 */
	protected String initProduct;
	
	/**
	 * The last line key read.
	 */
	protected String lastLgn;
	
	/**
	 * End of file flag.
	 */
	protected boolean endOfFile;
	
	/**
	 * Current page number.
	 */
	protected int currentPage;
	
	/**
	 * Last page number.
	 */
	protected int lastPage;
	
	/**
	 * Saved pages of data.
	 */
	protected Hashtable<Integer, EDynArray> pages;
	
	/**
	 * Saved IDs.
	 */
	protected Hashtable<Integer, EDynArray> lgns;

	/**
	 * Tbe lines label.
	 */
	protected JLabel linesLabel;

	/**
	 * The pages label.
	 */
	protected JLabel pagesLabel;
	
	/**
	 * The comment type label.
	 */
	protected JLabel commentTypeLabel;
		
	/** 
	 * Authorization levels for PRD ACTIVITY VIEW
	 */
	protected int authLevel;
	
	/**
	 * Authorization levels for BR COST ACTIVITY VIEW
	 */
	protected int brCostLevel;
	
	/**
	 * The select criteria dialog.
	 */
	protected ProductActivityLogSelect selectDialig;

	/** 
	 * Menu item to set view to Expanded comment view.
	 */
	protected ECheckBoxMenuItem expandedCheckMenu;	
    
    /** 
     * Menu item to set view to Synopsis comment view.
     */
    protected ECheckBoxMenuItem sypnosisCheckMenu;  
    
    /**
     * The type of comments to view
     */
    protected String commentTypeOption;
	
	/**
	 * Menu item to set view to Branch Cost comment type view.
	 */
	protected ECheckBoxMenuItem brCostTypeCheck;	
	
    /**
     * Menu item to set view to Branch Costs comment type view.
     */
    protected ECheckBoxMenuItem branchCostTypeCheck;	

    /** 
     * Menu item to set view to All comment type view.
     */
    protected ECheckBoxMenuItem allTypeCheck;
    
    /** 
     * Menu item to set view to Location comment type view.
     */
    protected ECheckBoxMenuItem locationTypeCheck;	
	
	/**
	 * Creates a new <code>ProductActivityLog</code>.
	 * @param br initial branch
	 * @param pn initial product
	 */
	public ProductActivityLog(String br, String pn)
	{
		// With no branch given, the default is the first value of the user's authorized branches.
		if (br == null || br.equals(""))
			br = UserInformation.getField(Initials.AUTH_BRANCHES).toString(1,1);
		initBranch = br;
		initProduct = pn; 
		
		brCostLevel = Authorization.getLevel("BR.COST.ACTIVITY.VIEW");
		
		// This must match one of the Comment Types menu labels, because updCommentType compares
		// the chosen command against it and only re-queries on a change.
		commentTypeOption = "Location & RF";
	}

	/**
	 * Returns the title.
	 * @return the title
	 */
	public String getTitle()
	{
	    return "Product Activity Log";
	}

	/**This frame has external menus
	 * @return true
	 */

	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * Returns the external menus.
	 * @return File, Line Item, View, Selection and Comment Types menus
	 */

	public Component[] getExternalMenus()
	{
		// The menus array is filled out of order, but the index sets the displayed order: File,
		// Line Item, View, Selection, Comment Types.
		EMenu[] menus = new EMenu[5];

		menus[0] = new EMenu("File", 'F');
		EMenu newQueueMenu = new EMenu("New Job Queue", 'N');
		newQueueMenu.addItem("Create User Queue", KeyEvent.VK_U, 0, this);
		newQueueMenu.addItem("Create Customer Queue", KeyEvent.VK_C, 0, this);
		newQueueMenu.addItem("Create Vendor Queue", KeyEvent.VK_V, 0, this);
		menus[0].add(newQueueMenu);
		menus[0].addItem("Open User Queue", KeyEvent.VK_Q, 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 0, this);		
		
		menus[3] = new EMenu("Selection", 'S');
		menus[3].addItem("Select Criteria", KeyEvent.VK_S, 0, this);
		menus[3].addItem("Clear Selection", KeyEvent.VK_C, 0, this);
		
		menus[1] = new EMenu("Line Item", 'L');
		menus[1].addItem("View References", 119, 119, this);
		menus[1].addItem("Edit References", KeyEvent.VK_E, 0, this);
		menus[1].addSeparator();
		menus[1].addItem("New Item", KeyEvent.VK_N, 0, this);			
		menus[1].addItem("Edit Item", KeyEvent.VK_I, KeyEvent.VK_I, this);
		menus[1].addItem("Append Item", KeyEvent.VK_A, 0, this);

		expandedCheckMenu = new ECheckBoxMenuItem("Expanded");	
		expandedCheckMenu.setSelected(true);
		expandedCheckMenu.setParentPane(this);
		
		sypnosisCheckMenu = new ECheckBoxMenuItem("Sypnosis");	
		sypnosisCheckMenu.setParentPane(this);
		
		ButtonGroup viewGroup = new ButtonGroup();
		viewGroup.add(expandedCheckMenu);
		viewGroup.add(sypnosisCheckMenu);
		
		expandedCheckMenu.addActionListener(this);
		sypnosisCheckMenu.addActionListener(this);	
	
		menus[2] = new EMenu("View");
		menus[2].setMnemonic('V');
		menus[2].add(expandedCheckMenu);
		menus[2].add(sypnosisCheckMenu);
		
		branchCostTypeCheck = new ECheckBoxMenuItem("Branch Costs");
		branchCostTypeCheck.setParentPane(this);
		
		locationTypeCheck = new ECheckBoxMenuItem("Location & RF");	
		locationTypeCheck.setParentPane(this);
		
		allTypeCheck = new ECheckBoxMenuItem("All");	
		allTypeCheck.setParentPane(this);
		
		ButtonGroup typeGroup = new ButtonGroup();
		typeGroup.add(branchCostTypeCheck);
		typeGroup.add(locationTypeCheck);
		typeGroup.add(allTypeCheck);
		
		branchCostTypeCheck.addActionListener(this);
		locationTypeCheck.addActionListener(this);
		allTypeCheck.addActionListener(this);
		
		menus[4] = new EMenu("Comment Types");
		menus[4].setMnemonic('T');
		menus[4].add(branchCostTypeCheck);
		menus[4].add(locationTypeCheck);
		menus[4].add(allTypeCheck);
		
		// Level -1 for the branch-cost authorization disables the whole Comment Types menu. In
		// that case no type item is selected, and commentTypeOption stays "Location & RF".
		if (brCostLevel == -1)
			menus[4].setEnabled(false);
		else
			locationTypeCheck.setSelected(true);
			
		return menus;
	}
	
	/**
	 * Handles action events (e.g. menu).
	 * @param evt event
	 */

	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
	
		if (cmd.equals("Exit"))
			closeWindow();

		else if (cmd.equals("Update"))
			getData();

		else if (cmd.equals("Select Criteria"))
		    showSelectDialog();

		else if (cmd.startsWith("Create "))
			newLog(cmd);
		
		else if (cmd.equals("Open User Queue"))
			EclipseWindowController.createWindow(this, new CallTrackingQueue());
		
		else if (cmd.endsWith(" References"))
			viewReferences(cmd);
		
		else if( cmd.equals("New Item"))
			newItem();
		
		else if (cmd.equals("Edit Item"))
			editItem(false);
		
		else if (cmd.equals("Append Item"))
			editItem(true);
		
		else if (cmd.equals("Sypnosis")){
            // View 0 is Synopsis and view 1 is Expanded, matching the order of the views array
            // built in initContent.
            if (sypnosisCheckMenu.isSelected())
                viewManager.setView(0);
        }
		
		else if (cmd.equals("Expanded")) {
		    if (expandedCheckMenu.isSelected())
		        viewManager.setView(1);
		}
		
		else if( cmd.equals("Clear Selection"))
			selectDialig.clearSelectData();
		
		else if(cmd.equals("Location & RF") ||
				cmd.equals("All") ||
				cmd.equals("Branch Costs"))
			updCommentType(cmd);
	}
	
	/**
	 * Create a new item referencing the product of the selected line.
	 */
	
	protected void newItem(){
		// The IDS data for a row has the form branch~product.lgn. Field 1 of the "." split is the
		// branch~product part. For example, "10~ABC.7" gives branch 10 and product ABC.
		String id = Tools.field(table.getAdditionalData("IDS", table.getSelectedRow()), ".", 1);
		String br = Tools.field(id, "~", 1);
		String pn = Tools.field(id, "~", 2);

		// The fifth value of the selection data becomes the source of the new entry.
		String source = selectDialig.getSelectData().toString(5);
		ProductActivityLogEntry entry = new ProductActivityLogEntry(br, pn, source);

		EclipseWindowController.createWindow(this, entry);
		
	}
	
	/**
	 * Edit or append to the selected item.
	 * @param appendNow whether or not to 'append'
	 */
	
	protected void editItem(boolean appendNow) {
		// Editing needs a selected row. A double-click on an empty table does nothing.
		if (table.getSelectedRow() < 0) return;
		
		String id = table.getAdditionalData("IDS", table.getSelectedRow()).toString();
		// Field 2 is the line key that identifies the entry to edit or append to.
		String lgn = Tools.field(id, ".", 2);
		id = Tools.field(id, ".", 1);
		String br = Tools.field(id, "~", 1);
		String pn = Tools.field(id, "~", 2);
		ProductActivityLogEntry entry = new ProductActivityLogEntry(br, pn, lgn, false, appendNow);
		EclipseWindowController.createWindow(this, entry);
	}
	
	/**
	 * Update the current view to display the selected comment type.
	 * @param cmd the selected comment type
	 */
	
	protected void updCommentType(String cmd){
		// Choosing the type already in effect is ignored. Any change discards the cached pages and
		// reloads from page 1.
		if( !commentTypeOption.equals(cmd)){
			commentTypeOption = cmd;
			commentTypeLabel.setText("Comment Types: "+cmd);
			clearData();
			getData();
		}
	}
	
	/**
	 * If click on View references, view only mode will
	 * be set to true and false otherwise.
	 * @param cmd command choosing between view or edit
	 */

	protected void viewReferences(String cmd)
	{
		boolean viewOnly = cmd.startsWith("View ");
		
		// Column index 3 holds the full comment, not the synopsis in column 4.
		String comment = table.getIDValueAt(table.getSelectedRow(), 3);
		Tools.viewEditString(this, comment, viewOnly);
	}
	
	/**
	 * Create a new tracking log with the default comment equal to that of the
	 * selected line item.
	 * @param cmd command
	 */

	protected void newLog(String cmd)
	{
		// Only the selected column is checked here. The selected row index is used further down,
		// after the dialog.
		if (table.getSelectedColumn() < 0)
			return;
		
		int width;
		String msg;
		Validation val;

		if (cmd.equals("Create User Queue"))
		{
			width = 8;
			msg = "Enter User";
			val = new Validation("INITIALS", "MCU");
		}
		
		else if (cmd.equals("Create Customer Queue"))
		{
			width = 20;
			msg = "Enter Customer";
			val = new CustomerValidation();
		}
		else
	 	{
			width = 20;
			msg = "Enter Vendor";
			val = new VendorValidation();
		}

		EDynArray ans = EclipseOptionPane.showInputDialog("newLog", this, msg, val, width);
		// An empty answer means the dialog was cancelled or nothing was entered, so no tracking
		// log is created.
		if (ans.equals(""))
			return;

		String comment = table.getIDValueAt(table.getSelectedRow(), 3);
		// Only the first value of the answer is used as the queue owner.
		TrackingLog log = TrackingLog.createNew(ans.toString(1,1,1), comment);
		CallTrackingEntry entry = new CallTrackingEntry(log);
		EclipseWindowController.createWindow(this, entry);
	}

	/**
	 * Shows the options dialog.
	 */

	protected void showSelectDialog()
	{
		String result = EclipseWindowController.showDialog(this, selectDialig, true);
		// Only an "Update" result from the dialog reruns the query. Any other result leaves the
		// current pages as they are.
		if (result.equals("Update"))
			getData();
	}

    /* (non-Javadoc)
     * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
     */
    public void inputValueChanged(InputChangeEvent evt)
    {
    	// Changing the branch or product invalidates the pages shown, so they are cleared until
    	// Update is pressed.
    	clearData();
    }

	/**
	 * Called when the window is opened.
	 * @param evt event
	 */

	public void frameOpened(EclipseFrameEvent evt)
	{
		
    	// The view authorization is checked on open rather than in the constructor. A user with
    	// level -1 sees the error and the window closes before any data is read.
    	authLevel = Authorization.getLevel("PRD.ACTIVITY.VIEW");
    	if (authLevel == -1) {
    		EclipseOptionPane.showAuthorizationError(this);
    		closeWindow();
    		return;
    	}
		
		// The initial query runs only when both the product and the branch are non-empty. The
		// constructor has already replaced an empty branch with the first authorized branch.
		if (! initProduct.equals("") && ! initBranch.equals(""))  {
			branchField.setValue(initBranch);
		    getData();
		}
	}
	
	/**
	 * Clears the last page number, flag, and saved pages.
	 */

	protected void clearData()
	{
    	pages = new Hashtable<Integer, EDynArray>();
    	lgns = new Hashtable<Integer, EDynArray>();
		currentPage = 1;
		lastPage = -1;
		lastLgn = "";
		endOfFile = false;
		table.setData(new EDynArray());
	}
	
	/**
	 * Gets the initial List of Product comments based on the 
	 * user entered selection criteria and the line items to
	 * the table.
	 */
	
	protected void getData()
	{
		// Every fresh query resets the cache and the resume key, so results always start again at
		// page 1.
		clearData();
		EDynArray lines = new EDynArray();
		EDynArray ids = new EDynArray();
		// initInfo goes in as "1" and comes back holding the product description. Subroutine value
		// marks (char 253) become newlines before it is shown in the product field.
		EDynArray initInfo = new EDynArray("1");
	    getLines(lines, ids, initInfo);

	    // The description is set even when no lines are found, so the title below always reflects
	    // the last lookup.
	    productField.setDisplayString(initInfo.toString(1).replace((char) 253, '\n'));
	    if (lines.equals("")) {
			String message = "No items were found.";
			EclipseOptionPane.showErrorMessage("getData", this, message);
			productField.requestFocus();
	    }
	    else {
			pages.put(new Integer(currentPage), lines);
	        lgns.put(new Integer(currentPage), ids);
			scrollPane.enablePageUp(false);
			scrollPane.enablePageDowm(!endOfFile);
			
			table.selectCellAt(0, 0);
	    }

	    setTitle("Product Activity Log - " + productField.getDisplayString());
	}
	
    /**
     * Reads the next block of lines and their IDs and shows them in the table.
     * @param lines receives the lines read
     * @param ids receives the IDs of the lines read
     * @param initInfo initial information, replaced by the returned value
     */
    public void getLines(EDynArray lines, EDynArray ids, EDynArray initInfo)
    {
	    try {
	    	EDynArray selection = new EDynArray();
	        selection.set(1, branchField.getID());
	        selection.set(2, productField.getID());
	        selection.set(3, authLevel + "");
	        selection.set(4, selectDialig.getSelectData());
	        
	        EclipseSubroutine subroutine = new EclipseSubroutine("JAVA.PRD.LOG.GET.LINES", 9);
	        subroutine.setArg(0, lastLgn);
	        subroutine.setArg(4, selection);
	        subroutine.setArg(5, selectDialig.getDownloadNumber() + "");
	        subroutine.setArg(6, initInfo);
	        subroutine.setArg(7, commentTypeOption);
	        subroutine.call();
	        // lastLgn must be saved before the error check. It is the resume key that the next
	        // call passes in argument 0 to continue after the last line read; an empty value
	        // starts from the beginning.
	        lastLgn = subroutine.getArg(0);
	        // A non-empty argument 8 marks a failure. The message shown comes from argument 7, the
	        // same slot the comment type was passed in, and the window closes without any paging
	        // state being updated.
	        if (! subroutine.getArg(8).equals("")) {
	        	EclipseOptionPane.showErrorMessage("getLines", this, subroutine.getArg(7));
				closeWindow();
	            return;
	        }
	        endOfFile = Tools.uniBoolean(subroutine.getArg(1));
	        // When the first block already reaches the end, lastPage becomes 1. Later pages fix
	        // lastPage themselves in nextPageSelected.
	        if (endOfFile)
                lastPage = 1;
			initInfo.setValue(subroutine.getArg(6));
			lines.setValue(subroutine.getArg(2));
			ids.setValue(subroutine.getArg(3));
	        int ct = lines.dcount();
        	for (int j = 1; j <= ct; j++)
        		lines.set(j, 5, Tools.field(lines.get(j, 4), Tools.AT_SSVM, 1)); // put synopsis directly in field 5
	        table.setData(lines, true, "IDS", ids);
	        setStatusBar();
	    }
        catch (Exception e)
        {
            String msg = "Error encountered while calling JAVA.PRD.LOG.GET.LINES.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            
            // After an exception, paging is treated as finished at the current page, so further
            // page-down requests find no more data instead of calling the subroutine again.
            endOfFile = true;
            lastPage = currentPage;
        }
    }

	/* (non-Javadoc)
     * @see com.obnedor.PageScrollListener#nextPageSelected()
     */
    public void nextPageSelected()
	{
		// Pages already read are kept by page number, so returning to a page redisplays it from
		// the cache instead of calling the subroutine again.
		EDynArray data = pages.get(new Integer(currentPage + 1));
		if (data != null) {
			++currentPage;
			table.setData(data, true, "IDS", lgns.get(new Integer(currentPage)));
			setStatusBar();
			scrollPane.enablePageUp(true);
			if (endOfFile)
				scrollPane.enablePageDowm(currentPage < lastPage);
			table.selectCellAt(0, 0);
		} else {
		    EDynArray lines = new EDynArray();
		    EDynArray ids = new EDynArray();
	        getLines(lines, ids, new EDynArray());
		
			// An empty block at end of file leaves currentPage unchanged. The previous page stays
			// displayed and is recorded as the last one. For example, if three pages were shown
			// and page 4 comes back empty, lastPage becomes 3.
			if (lines.equals("") && endOfFile)
			{
				lastPage = currentPage;
	            String message = "The last page was reached on " + lastPage;
				EclipseOptionPane.showMessageDialog("nextPageSelected", this, message, getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
	            scrollPane.enablePageUp(currentPage > 1);
	            scrollPane.enablePageDowm(false);
	            setStatusBar();
			}
			else
			{
			    ++currentPage;
                table.setData(lines, true, "IDS", ids);
			    pages.put(new Integer(currentPage), lines);
		        lgns.put(new Integer(currentPage), ids);
                scrollPane.enablePageUp(true);
                scrollPane.enablePageDowm(!endOfFile);
				if (endOfFile)
					lastPage = currentPage;
				setStatusBar();
				table.selectCellAt(0, 0);
			}
		}
	}

	/* (non-Javadoc)
     * @see com.obnedor.PageScrollListener#previousPageSelected()
     */
    public void previousPageSelected()
	{
		// Page 1 is the first page, so stepping back from it is rejected. The scroll pane normally
		// prevents this by disabling page up on page 1.
		if (currentPage < 2)
			throw new IllegalArgumentException("Cannot select page 0.");
		--currentPage;
		table.setData(pages.get(new Integer(currentPage)), true, "IDS", lgns.get(new Integer(currentPage)));
		table.selectCellAt(0, 0);
		setStatusBar();
        scrollPane.enablePageDowm(true);
        scrollPane.enablePageUp(currentPage > 1);
    }

    /* (non-Javadoc)
     * @see com.obnedor.PageScrollListener#gotoPageSelected()
     */
    public void gotoPageSelected() {}

	/**
	 * Sets the line and page info in the status bar.
	 */
	
	protected void setStatusBar()
	{
		// The total page count is known only once the end of data is reached. Until then, only the
		// current page number is shown.
		if (endOfFile)
			pagesLabel.setText(currentPage + " of " + lastPage);
		else
			pagesLabel.setText("" + currentPage);
	}

	/**
	 * Event handler for mouse events.
	 * Performs double-click on Edit Item item of menu.
	 * @param e mouse event
	 */
	
	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() == 2)
			editItem(false);		
	}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mouseDragged(MouseEvent e) {}

	public void mouseMoved(MouseEvent e) {}

	/*
	 * (non-Javadoc)
	 * @see com.obnedor.ContentPane#initContent()
	 */
	public void initContent()
	{
		// Two "Comment" columns share a header. Index 3 is the full text used by the Expanded
		// view, and index 4 is the synopsis filled by getLines.
		EclipseTableColumn columns[] = new EclipseTableColumn[5];
		columns[0] = TableColumnFactory.createReadOnlyColumn("User ID", false, 10);
		columns[1] = TableColumnFactory.createReadOnlyColumn("Date", false, 10);
		columns[2] = TableColumnFactory.createReadOnlyColumn("Time", false, 8);
		columns[3] = TableColumnFactory.createReadOnlyColumn("Comment", true, 40);
		columns[4] = TableColumnFactory.createReadOnlyColumn("Comment", false, 40); // for synopsis view

		TableView views[] = new TableView[2];
		views[0] = new TableView("Synopsis", new int[] {0,1,2,4});
		views[1] = new TableView("Expanded",new int[] {0,1,2,3});
		
		viewManager = new DefaultViewManager(columns, views, this);
		table = new EclipseTable(viewManager, false, false, false);
        table.setHelpID("productActivityLogTable");
        
		// Expanded is the starting view, which matches expandedCheckMenu being selected by
		// default.
		viewManager.setView(1);
		
		selectDialig = new ProductActivityLogSelect();
		branchField = new BranchInputField("branch_field",5);
		branchField.setAsInitialIDField( true);
		productField =  new InputField("product_field", new ProductValidation(), -1, false);
		pagesLabel = new JLabel();
		commentTypeLabel = new JLabel("Comment Types: "+commentTypeOption);
		linesLabel = table.getLineInfoComponent();
		
		EMenuItem[] items = new EMenuItem[7];
		items[0] = new EMenuItem("Edit Item");
		items[1] = new EMenuItem("Append Item");
		items[2] = new EMenuItem("View References");
		items[3] = new EMenuItem("Edit References");
		items[4] = new EMenuItem("Create User Queue", KeyEvent.VK_U);
		items[5] = new EMenuItem("Create Customer Queue", KeyEvent.VK_C);
		items[6] = new EMenuItem("Create Vendor Queue", KeyEvent.VK_V);

		// The popup items go to actionPerformed with the same command strings as the menu bar, so
		// both routes behave the same.
		for (int j = 0; j < 7; j++) {	
			items[j].addActionListener(this);
			items[j].setParentPane(this);
		}
		table.setPopupMenuItems(items);
		
		table.setVisibleRowCount(10);
		table.addMouseListener(this);
		branchField.addInputChangeListener(this);
		productField.addInputChangeListener(this);
		
		EclipseStatusBar statusBar = new EclipseStatusBar();
		statusBar.add(commentTypeLabel, 1.0);
		statusBar.add("Line ", linesLabel, 9, 0.1);
		statusBar.add("Page ", pagesLabel, 9, 0.0);
		
		scrollPane = table.getPageableScrollContainer();
		JPanel selectPanel = createSelectPanel();
		scrollPane.addPageScrollListener(this);
		
		this.setLayout(new BorderLayout());
		this.add(selectPanel, BorderLayout.NORTH);
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(statusBar, BorderLayout.SOUTH);
	
		// The IDs are set last, after the fields exist and their listeners are attached.
		branchField.setID(initBranch);
		productField.setID(initProduct);
	}

	/**
	 * Creates the select panel.
	 * @return select panel
	 */
	
	protected JPanel createSelectPanel()
	{
		EButton updateButton = new EButton("", "Update");
		updateButton.setMnemonic('p');
		updateButton.setActionCommand("Update");
        updateButton.addActionListener(this);
        updateButton.setFocusPainted(false);
		
        Insets insets = updateButton.getMargin();
		insets.top = 0;
		insets.bottom = 0;
		updateButton.setMargin(insets);
		
		JPanel selectPanel = new JPanel(new GridBagLayout());
		
		JLabel branchLabel = new JLabel("Branch");
		JLabel productLabel = new JLabel("Product");
		branchLabel.setDisplayedMnemonic('B');
		
		branchLabel.setLabelFor(branchField);
		productLabel.setLabelFor(productField);
		
		GridBagConstraints constraints = Tools.createConstraints();
		constraints.gridx = GridBagConstraints.RELATIVE;
		constraints.gridy = 0;

		constraints.weightx = 0.0;
		selectPanel.add(branchLabel, constraints);
		constraints.weightx = 0.1;
		selectPanel.add(branchField, constraints);		
		constraints.weightx = 0.0;
		selectPanel.add(productLabel, constraints);
		constraints.weightx = 1;
		selectPanel.add(productField, constraints);		
		constraints.weightx = 0;
		selectPanel.add(updateButton, constraints);		
		
		selectPanel.setBorder(BorderFactory.createEtchedBorder());
		
		return selectPanel;
	}

	/** String representation of the name of this class. */
	private static final String CLASS_NAME = ProductActivityLog.class.getName();

	/** Highest level logging mechanism. */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
