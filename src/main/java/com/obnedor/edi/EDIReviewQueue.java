/*
 * Abstract Swing pane that lists EDI review queue records of one queue type ("810" or "856") in a
 * table, with a filter panel above it and a status bar below it. initContent must run first,
 * because it builds the filter panel, the table (columns read from a REPORT.FORMATS record) and
 * the popup menu that later methods use. frameOpened checks authorization and, when a single queue
 * ID was given, preloads that record. Otherwise update reads the filter selection, and
 * getTransactionData calls a subroutine that fills the table with row data plus parallel
 * additional data: queue IDs, message text and status info. Menu commands reach actionPerformed
 * and act on the selected row, reading the queue record from the file that getFileName picks,
 * either the live file or an archive.
 */
package com.obnedor.edi;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.utils.ShipTrackingExtractor;
import com.obnedor.reports.ReportColumnSelection;
import com.obnedor.reports.ReportTemplateSelection;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Subclasses supply the table views, extra popup items and the Edit and Options menus. The pane
 * registers itself on its own table as the input-change listener.
 */
public abstract class EDIReviewQueue extends ContentPane implements TableInputChangeListener{

	private static final long serialVersionUID = 1L;
    /**
     * Reassigned from the table's "Queue IDS" additional data after each row deletion, so it
     * tracks row positions.
     */
    protected EDynArray queueIDs;
    protected EDynArray statusInfo;
    protected EclipseTable queueTable;
    /**
     * Position 1 holds the view type and position 10 an archive file name. Positions 17 and 18
     * hold the queue ID and receive date when frameOpened preloads a single record.
     */
    protected EDynArray selectionData; // selection data from update()
    /**
     * Passed as argument 2 of the selection subroutine; it is still null if the data was loaded by
     * frameOpened before any update.
     */
    protected String branchSelection;
    protected DefaultViewManager view_manager; // for table views
	protected static Image povqImage; //POVQ image threshold icon
	protected static Image delImage;  //deleted image
	protected static Image clrImage;	//cleared image
	
    /**
     * Keys under which the row-parallel data is stored in the table; the lookups below use the
     * same literal strings.
     */
    protected static final String QUEUE_IDS = "Queue IDS";
    protected static final String MESSAGE_DATA = "Message Data";
    protected static final String STATUS_INFO = "Status Info";
	/**
	 * REPORT.FORMATS record. Attribute 1 lists column positions in display order, and attributes
	 * 3, 4 and 9 hold each position's width, type code and title.
	 */
	private EDynArray tableColumnData;
	/**
	 * getFileName compares this with "Archived" to choose the file that records are read from.
	 */
	private String viewType;
	private EDynArray tableData;
    private String queueType;
    /**
     * An empty string means normal browsing. A non-empty value opens the pane on that one record:
     * it triggers the preload, drops the Edit menu and allows the switch to an archive file.
     */
    private String queueID;
    private String recvDate;

    // EDI Message Filters Panel
    protected EDIReviewQueueFiltersPanel filterPanel;

    /**
     * Only stores the parameters; no components exist until initContent runs.
     */
    public EDIReviewQueue(String title, String queueType, String queueID, String recvDate) {
    	super(title);
        this.queueType = queueType;
        this.queueID = queueID;
        this.recvDate = recvDate;
    }
    
	/**
	 * Empty queue ID and receive date give a normal, unfiltered queue pane.
	 */
	public EDIReviewQueue(String title, String queueType) {
	   this(title, queueType, "", ""); 
	}
	
    public void initContent() {
        setLayout(new BorderLayout());

        // Filters panel
        filterPanel = new EDIReviewQueueFiltersPanel(queueType , this);
        add(filterPanel, BorderLayout.NORTH);

        // Must run before createStatusBar, which reads the table's line-info component.
        queueTable = getQueueTable();
		queueTable.setPopupMenuItems(createPopUpMenus());
        add(queueTable.getScrollContainer(),BorderLayout.CENTER);

        // Status Bar
        add(createStatusBar(),BorderLayout.SOUTH);
    }

    private EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("", new JLabel(""), 1.0);
        bar.add(queueTable.getLineInfoComponent(), 8, 0.0);
        return(bar);
    }
    
    /**
     * Five fixed items come first and the subclass items follow. A null result from
     * createChildPopUpMenus is treated as no child items.
     */
    private EMenuItem[] createPopUpMenus(){
		EMenuItem[] childMenus = createChildPopUpMenus();
		if(childMenus == null) childMenus = new EMenuItem[0];
		EMenuItem[] popup_items = new EMenuItem[5 + childMenus.length];
    	//Create child menus first then put them in the array.
    	popup_items[0] = new EMenuItem("View PO",KeyEvent.VK_P);
    	popup_items[0].addActionListener(this);
    	popup_items[0].setParentPane(this);
    	popup_items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK));  
    	popup_items[1] = new EMenuItem("Vendor Item Detail",KeyEvent.VK_I);
    	popup_items[1].addActionListener(this);
    	popup_items[1].setParentPane(this);
    	popup_items[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK));  
    	popup_items[2] = new EMenuItem("Archive Detail",KeyEvent.VK_H);
    	popup_items[2].addActionListener(this);
    	popup_items[2].setParentPane(this);
    	popup_items[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK));  
    	popup_items[3] = new EMenuItem("Contract Detail",KeyEvent.VK_N);
    	popup_items[3].addActionListener(this);
    	popup_items[3].setParentPane(this);
    	popup_items[3].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK));  
    	popup_items[3].setVisible(false);//hid the menu from pop up
    	popup_items[4] = new EMenuItem("EDI Additional Document Information",KeyEvent.VK_F);
    	popup_items[4].addActionListener(this);
    	popup_items[4].setParentPane(this);
    	popup_items[4].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK));  
      	popup_items[4].setVisible(false); //hid the menu from pop up
    	
    	for(int i=0; i < childMenus.length; i++) {	
    		// With 2 child items the array has 7 slots, so child 0 lands at (7 - 2) + 0 = 5 and
    		// child 1 at 6.
    		int menuIndex = (popup_items.length - childMenus.length) + i;
    		popup_items[menuIndex] = childMenus[i];  //child menus are already set as action listeners
    	}
    	return popup_items;
    }

    public void frameOpened(EclipseFrameEvent evt) {
    	boolean hasAuth = Authorization.checkKey("EDI.IN.REVIEW");
    	// Closing the window does not return here, so the method returns itself before the preload
    	// below when the key check fails.
    	if(!hasAuth) { closeWindow(); return; }
		// Preload for a single record. viewType starts as "Active" so the live file is used unless
		// getTransactionData reports an archive directory.
		if(!queueID.isEmpty()){ 
			selectionData = new EDynArray(); 
			selectionData.set(17, queueID);   //RVWQ_ID 
			selectionData.set(18, recvDate); //RVWQ_RECV_DATE
			viewType = "Active";
			getTransactionData();
        }
		
    }

	/**
	 * Totals are shown only for the 810 queue. The tooltip override converts the view column to
	 * the model column before delegating, so column reordering does not change which tooltip is
	 * shown.
	 */
	private EclipseTable getQueueTable(){
		boolean showTotals = false;
		if(queueType.equals(INVOICE_QUEUE)) showTotals = true;
		EclipseTableColumn[] columns = createTableColumns();
		TableView[] views = createTableViews();
		view_manager = new DefaultViewManager(columns,views, this);
        EclipseTable table = new EclipseTable(view_manager, false, true, showTotals) {
            public String getToolTipText(MouseEvent event) {
                int row = rowAtPoint(event.getPoint());
                int col = columnAtPoint(event.getPoint());
                col = convertColumnIndexToModel(col);
                return(EDIReviewQueue.this.getTooltipText(row, col));
            }
        };
        table.addTableInputChangeListener(this);		
        table.setHelpID("ediReviewTable");
		table.addMouseListener(new MouseAdapter(){
    			public void mouseClicked(MouseEvent e){
    				int row = table.rowAtPoint(e.getPoint());
    				int col = table.columnAtPoint(e.getPoint());
    				if(row >= 0){
    					int modCol = table.convertColumnIndexToModel(col);
    					// Model column 12 is cols[12]; for the 810 queue createTableColumns fills
    					// it with the status icon column (i == 13). A click there opens the status
    					// message.
    					if(modCol == 12){
    						displayImageDialog(row, col);
    					}
    				}
    			}
		});
        return(table);
	}	
	
    /**
     * Returning null means Swing shows no tooltip; subclasses can override this to supply text per
     * cell.
     */
    public String getTooltipText(int row, int col) {
        return(null);
    }

    /**
     * Loop index i is the 1-based display position and fills cols[i-1]. The "R" type check wins
     * over every index-based rule, and the title-based total flag applies whichever branch built
     * the column. One extra slot is reserved for the Message column, and a second for "Select" on
     * the 856 queue.
     */
    private EclipseTableColumn[] createTableColumns() {
		setTableColumnData();
		EDynArray tableColumnList = tableColumnData.get(1);
		int colCount = tableColumnList.dcount(1);
		EclipseTableColumn[] cols;
		// The 856 queue has an extra "Select" column after the message column
		if(queueType.equals(VSN_QUEUE))
			cols = new EclipseTableColumn[colCount + 2];
		else
			cols = new EclipseTableColumn[colCount + 1];
		for(int i = 1; i <= colCount; i++){
			// Example: if the list's third value is 7, column 3 takes its width, type and title
			// from value 7 of attributes 3, 4 and 9.
			int columnPosition = Tools.uniInt(tableColumnList.get(1, i));
			int columnWidth = Tools.uniInt(tableColumnData.get(3, columnPosition));
			String columnType = tableColumnData.get(4, columnPosition).toString();
			String columnTitle = tableColumnData.get(9, columnPosition).toString();
			if(columnType.equals("R")){
				cols[i-1] = TableColumnFactory.createNumberColumn(columnTitle, 2, 2, false, true, false, true, columnWidth);
			}
			else if((queueType.equals(INVOICE_QUEUE) && (i == 10 || i == 12 || i == 16)) || (!queueType.equals(INVOICE_QUEUE) && i == 5)){
				cols[i-1] = TableColumnFactory.createDateColumn(columnTitle, false, 10, true);
			}
			else if(queueType.equals(INVOICE_QUEUE) && i == 13){
				// Status icon column
				povqImage = ImageLoader.getImage("error_warn.png");
				delImage = ImageLoader.getImage("delete_small.png");
				clrImage = ImageLoader.getImage("accept.png");
				cols[i-1] = TableColumnFactory.createReadOnlyColumn(columnTitle, false, 1);
				cols[i-1].setCellRenderer(new EDIReviewQueueCellRenderer());
			}
			else if(queueType.equals(INVOICE_QUEUE) && (i == 19 || i == 22)){
				cols[i-1] = TableColumnFactory.createCheckMarkColumn(columnTitle);
			}
			else if(queueType.equals(INVOICE_QUEUE) && i == 23){
				cols[i-1] = TableColumnFactory.createReadOnlyColumn(columnTitle, true, columnWidth);
			}
			else if(queueType.equals(INVOICE_QUEUE) && i == 25){
				cols[i-1] = TableColumnFactory.createInputTableColumn(columnTitle, null, 10, true, false);
			}
			else{
				cols[i-1] = TableColumnFactory.createReadOnlyColumn(columnTitle, false, columnWidth);
			}
			if(queueType.equals(INVOICE_QUEUE) && (columnTitle.equals("Vendor Invoice Amt")
					|| columnTitle.equals("Reconciled Amt") || columnTitle.equals("Difference"))){
				cols[i-1].setIsTotaled(true);
			}
		}
		// Example: with 20 listed columns on the 856 queue the array has 22 slots, with Message at
		// index 20 and Select at 21.
		cols[colCount] = new EclipseTableColumn("Message", new MessageCellEditor(),
				new ImageBooleanCellRenderer(ImageLoader.getImageIcon("note.gif")), null, true, 7);
		if(queueType.equals(VSN_QUEUE))
			cols[colCount + 1] = TableColumnFactory.createCheckBoxColumn("Select");
		return cols;
    }

    protected abstract TableView[] createTableViews();
    protected abstract EMenuItem[] createChildPopUpMenus();
    protected abstract EMenu createEditMenu();
    
	public boolean hasExternalMenus() { return(true); }


	/**
	 * Builds File, an Edit menu only when no single queue ID was given, View, and Options when the
	 * subclass returns one.
	 */
	public Component[] getExternalMenus() {
		ArrayList<EMenu> menus = new ArrayList<EMenu>() ;

		//--- file menu ---
		com.obnedor.EMenu fileMenu = new com.obnedor.EMenu("File",'F') ;
		fileMenu.setParentPane(this);
		fileMenu.addExitItem(this) ;
		menus.add(fileMenu) ;
		
		//--- edit menu ---
		if(queueID.equals("")){
	    	EMenu editMenu = createEditMenu();
			if(editMenu != null) menus.add(editMenu);
		}
		//--- view menu ---
		com.obnedor.EMenu viewMenu = new com.obnedor.EMenu("View",'V') ;
		viewMenu.setParentPane(this);
		viewMenu.addItem("View PO",KeyEvent.VK_P,KeyEvent.VK_P, this) ;

		viewMenu.addSeparator() ;
		viewMenu.addItem("Vendor Item Detail",KeyEvent.VK_I,KeyEvent.VK_I, this) ;

		viewMenu.addItem("Archive Detail",KeyEvent.VK_H,KeyEvent.VK_H, this) ;

		// Added but hidden, so it is not shown in the menu.
		viewMenu.addItem("Contract Detail",KeyEvent.VK_W,KeyEvent.VK_W, this).setVisible(false);
		
		if(queueType.equals(INVOICE_QUEUE)) {
			// The template selection gets its prefix and the saved suffix before its user-defined
			// items are built into the View menu.
			templateSelection.setColumnSelectionPrefixCode("EDI.VENDOR.DETAIL");
			templateSelection.setColumnSelectionSuffixCode(getScreenSetting("UD_COLUMN_TEMPLATE_SELECTION"));
			
			viewMenu.addItem("Configure Vendor Item Detail", KeyEvent.VK_F, KeyEvent.VK_F, this) ;
			viewMenu.add(templateSelection.createUDMenuItems(this));
		}
		else if(queueType.equals(VSN_QUEUE)){
			viewMenu.addItem("View Tracking Number",KeyEvent.VK_T, KeyEvent.VK_T, this);
		}
		menus.add(viewMenu) ;
		//--- options menu ---
		EMenu optionMenu = createOptionsMenu();
		if(optionMenu != null) menus.add(optionMenu) ;
		return menus.toArray(new EMenu[0]) ;
	}
	protected abstract EMenu createOptionsMenu() ;

    public void setTableColumnData(){
		// Example: queue type "810" reads record "EDI.810.QUEUE*DEFAULT".
		String reportFormatID = "EDI." + queueType + ".QUEUE*DEFAULT";
		tableColumnData = new EDynArray(Tools.readRecord("REPORT.FORMATS",reportFormatID));
	}

    /**
     * Takes the view type from position 1 of the filter selection, then reloads the table.
     */
    public void update(){
    	selectionData = filterPanel.getSelectionData();
    	viewType = selectionData.get(1).toString();
        branchSelection = filterPanel.getBranchSelection();
        getTransactionData();
    }
	
    /**
     * Clears the table and genRec and resets the perfect-match button text before reloading.
     * Subroutine inputs are type (0), branch (2) and selection (3); outputs are IDs (1), rows (4),
     * messages (5), archive directory (6) and status info (7).
     */
    public void getTransactionData(){
    	queueTable.clearTable();
    	genRec.clear();
    	filterPanel.selectPerfectMatchButton.setText(selectAllPerfectMatch);
    	// Get the data from the queue file	
	try{
		EclipseSubroutine subr = new EclipseSubroutine("EDI.REVIEW.QUEUE.SEL.IDS",8);
		subr.setArg(0,queueType);
		subr.setArg(2,branchSelection);
		subr.setArg(3, selectionData);
		subr.call();
		queueIDs = new EDynArray(subr.getArg(1));
		tableData = new EDynArray(subr.getArg(4));
		EDynArray messageData = new EDynArray(subr.getArg(5)); 
		EDynArray statusInfo = new EDynArray(subr.getArg(7));
		// Only in single-record mode: a non-empty archive directory D switches reads to file
		// "EDI.IN.REVIEW.ARC.D".
		if(!queueID.equals("")){
			String archiveDir = subr.getArg(6).toString();
			if(!archiveDir.equals("")) {
				viewType = "Archived";
				selectionData.set(10, "EDI.IN.REVIEW.ARC." + archiveDir);
			}
		}
		// For each 856 row, value 11 is moved out of the row into genRec, keyed by the row's first
		// value. Rows whose fourth value equals PERFECT_MATCH get 0 put back in that place.
		if(queueType.equals(VSN_QUEUE)){
			for(int x=1;x <= tableData.dcount(); x++){
				genRec.put(tableData.get(x, 1).toString(), tableData.get(x,11));
				//TableData: Array of various attribute values shown in the EclipseTable. 
				tableData.delete(x, 11);
				if(tableData.get(x,4).equals(PERFECT_MATCH)){
					tableData.append(x,11,0);
				}
			}
		}
		// keys[i] names addl[i]; the additional-data lookups elsewhere use these names.
		Object[] keys = { QUEUE_IDS,MESSAGE_DATA, STATUS_INFO };
		Object[] addl = { queueIDs, messageData, statusInfo };
		//populate table with all data
		queueTable.setData(tableData, true, keys, addl);
	}
	catch(Exception e){
		String msg = "Error retrieving EDI Queue Data";
		String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
		LOGGER.error(msg, e, addlInfo);
	}
    }

	/**
	 * Vendor Item Detail selected option.  Displays the received data of the selected
	 * queue record in a report viewer.
	 */
	public void viewVendorItemDetail(){
		// Get the selected row
		int row = queueTable.getSelectedRow();
		// A beep, and nothing more, when no row is selected.
		if(row < 0){
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// Get the queue id
		String queueID = queueTable.getAdditionalData("Queue IDS",row).toString();
		// Get the EDI queue for the record
		EDynArray queueRecord;
		try{
			String ediFile = getFileName();
			// The subroutine is used when a receive date is set and the file name starts with
			// EDI.IN.REVIEW in any case, which covers both the live file and the
			// EDI.IN.REVIEW.ARC. names. Otherwise the record is read straight from the file.
			if(recvDate != null && ediFile != null && !recvDate.equals("") && ediFile.toUpperCase().startsWith("EDI.IN.REVIEW")){
				EclipseSubroutine subr = new EclipseSubroutine("EDI.GET.RVWQ.REC", 5);
				subr.setArg(0, queueID);								
				subr.setArg(1, recvDate);
				subr.call();
				queueRecord = new EDynArray(subr.getArg(2));
			}else
				queueRecord = Tools.readRecord(ediFile,queueID);
		}
		catch(Exception e){
			String msg = "Error viewing Vendor Item Detail";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			EclipseOptionPane.showErrorMessage("viewerror",this,"Unable to view Vendor Item Detail");
			return;
		}
		// Send the subroutine, and get the formatted report document.
		try{
			EclipseSubroutine subr = new EclipseSubroutine("EDI.VIEW.DETAIL",3);
			subr.setArg(0,queueRecord);
			if(queueType.equals(INVOICE_QUEUE)) {
				EDynArray columnSelection = new EDynArray(templateSelection.getSelectedColumns(false, "EDI 810 Invoice Review Queue"));
				// Blank first entry ahead of the selected columns
				columnSelection.insert(1, "");
				subr.setArg(2, columnSelection);
			}
			subr.call();
			String errorMsg = subr.getArg(1);
			String docID = subr.getArg(2);
			EDynArray docIDn = new EDynArray(docID);
			// No error and a non-blank first document value opens the viewer. Any blank document
			// value shows "not found", even when an error message came back. Otherwise the error
			// text is shown.
			if("".equals(errorMsg) && !"".equals(docIDn.get(1).toString())){  	
				ReportViewer viewer =  new ReportViewer(docID, true) ;
		        EclipseWindowController.createWindow(this,viewer);
			}
			else if("".equals(docIDn.get(1).toString())){        	//Report not found
				EclipseOptionPane.showErrorMessage("reportnotfound",this,"View Item Detail Report Not Found!");
			}
			else {																//Error message
				EclipseOptionPane.showErrorMessage("errormessage",this, errorMsg);
			}
		}
		catch(Exception e){
			String msg = "Error viewing Vendor Item Detail";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	protected void viewPO(){
		// Get the selected row
		int row = queueTable.getSelectedRow();
		if(row < 0){
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		String queueID = queueTable.getAdditionalData("Queue IDS",row).toString();
		String fileName =getFileName();

		// The PO number is attribute 3, value 13 of the queue record.
		String poID= Tools.trim(Tools.readRecord(fileName,queueID,3,13)).toString();
		// The PO number is cut to the order length in field 67. Example: length 8 turns
		// "123456789012" into "12345678".
		int orderLength = Integer.parseInt(Common.getField(67));
		int poLength = poID.length();
		if(poLength > orderLength)
			poID = poID.substring(0, orderLength);
		Tools.viewEditString(this, poID, true, false, false, false, false, false, false, true);
		return;
	}

	protected void viewTrack(){
		// Get the selected row
		int row = queueTable.getSelectedRow();
		if(row < 0){
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		String queueID = queueTable.getAdditionalData("Queue IDS",row).toString();
		String fileName =getFileName();

		// Attribute 3, value 184 of the queue record is looked up as a reference. The tracking
		// dialog opens only when the reference's first value contains "TRACKING".
		String word= Tools.trim(Tools.readRecord(fileName,queueID,3,184)).toString();
		EDynArray ref = Tools.getReference(word);
		if(ref != null && ref.get(1).toString().contains("TRACKING")){
			ShipTrackingExtractor.showShippingDialog(ShipTrackingExtractor.extractTrackingNumbers(ref.toString()), this);
		}
		return;
	}
	
    /**
     * The clear flags and date go to the delete subroutine, which returns a count (5) and the
     * deleted IDs (6). The count message is shown only above msgBase; for example, a count of 3
     * with msgBase 0 shows "3 Items Cleared."
     */
    public void clear(EDynArray ids, int msgBase, String delDate, boolean clearMatch, boolean clearReceived, boolean clearApproved){
		try{
			EclipseSubroutine subr = new EclipseSubroutine("EDI.REVIEWQ.DELETE",7);
			subr.setArg(0,ids);
			subr.setArg(1, delDate);
			subr.setArg(2, clearMatch);
			subr.setArg(3, clearReceived);
			subr.setArg(4, clearApproved);
			subr.call();
			int clearCount = Tools.uniInt(subr.getArg(5));
			if(clearCount > msgBase){
				String clearMessage = clearCount + " Item";
				if(clearCount > 1) clearMessage = clearMessage + "s";
				clearMessage = clearMessage + " Cleared.";
				EclipseOptionPane.showMessageDialog("Cleared Message", this, clearMessage);
			}
			EDynArray deletedIDs = new EDynArray(subr.getArg(6));
			int deleteCount = deletedIDs.dcount();
			// The ID list is 1-based, hence i+1; each deleted ID removes its row from the table.
			for(int i=0;i<deleteCount;i++) {
				deleteByID(deletedIDs.get(i+1));
			}
		}
		catch(Exception e){
			String msg = "Error clearing queue IDS";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	
    }

    private void deleteByID(Object ID) {
    	EDynArray qIds = queueTable.getAdditionalData("Queue IDS");
    	// locate returns a 1-based position, or 0 when the ID is absent, which gives row -1 and an
    	// early return.
    	int row = qIds.locate(ID, 1) - 1;
    	if(row < 0) return;
    	queueTable.deleteRow(row);
    	// Refreshed because deleting a row shifts the positions of the rows after it.
    	queueIDs = queueTable.getAdditionalData("Queue IDS");
    }

    public void deleteRecord(){
		// Get the row requested to delete
		int row = queueTable.getSelectedRow();
		if(row < 0){
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		
		EDynArray queueID = queueTable.getAdditionalData("Queue IDS",row);
		// msgBase 1 suppresses the message when a single record is deleted.
		clear(queueID, 1, "",false,false,false);
    }

	/**
	 * Contract Detail option
	 */
	public void viewContractDetail(){
		// Get the selected row
		int row = queueTable.getSelectedRow();
		if(row < 0){
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// Get the queue id and vendor name
		String queueID = queueTable.getAdditionalData("Queue IDS",row).toString();
		// The vendor name comes from display column 3 of the selected row.
		String vendorName = queueTable.getDisplayValueAt(row, 3);
		
		EclipseWindowController.createWindow(this, new EDIContractDetail(queueID, vendorName));
	}

	/**
	 * Archive Detail option
	 */
	public void viewArchiveDetail(){
		// Get the selected row
		int row = queueTable.getSelectedRow();
		if(row < 0){
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// Get the queue id
		String queueID = queueTable.getAdditionalData("Queue IDS",row).toString();
		EDIReviewQueueArchiveDetailDialog archiveDialog = new EDIReviewQueueArchiveDetailDialog(queueID, getFileName());
		EclipseWindowController.createWindow(this,archiveDialog);
		// When the dialog reports the record deleted, the same row index is removed from the
		// table.
		if(archiveDialog.isRecordDeleted())
			queueTable.deleteRow(row);
	}

	
	protected String getFileName(){
		String fileName;
		// Archived views read the file name stored at selection position 10; any other view uses
		// the live review file.
		if(viewType.equals("Archived")){
			fileName = selectionData.get(10).toString();
		}
		else{
			fileName =  "EDI.IN.REVIEW"; 
		}
		return fileName;
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if(cmd.equals("Exit")){
			closeWindow();
		}
		else if(cmd.equals("Update")) {
			update();
		}
		else if (cmd.equals("View PO")){
    		viewPO();
		}
		else if(cmd.equals("Vendor Item Detail")) {
            viewVendorItemDetail();
        }
        else if(cmd.equals("Archive Detail")) {
            viewArchiveDetail();
        }
        else if(cmd.equals("Contract Detail")) {
        	viewContractDetail();
        }
        else if(cmd.equals("View Tracking Number")){
        	viewTrack();
        }
		else if(cmd.equals("Delete")) {
            deleteRecord();
        }
		// This is a separate if chain, so these two commands are tested even after an earlier
		// branch matched.
		if(cmd.equals("Configure Vendor Item Detail")) { 
	        	ReportColumnSelection col_sel = new ReportColumnSelection("EDI.VENDOR.DETAIL","810 Vendor Item Detail");
	        	EclipseWindowController.showDialog(this,col_sel,true);
	        }
	        else if(cmd.startsWith("$ud_")) 
	        {
	            // The second "_"-separated field of the command is saved as the template suffix;
	            // the value "prompt" clears the suffix instead.
	            String suffix = Tools.field(e.getActionCommand(),"_",2);
	            setScreenSetting("UD_COLUMN_TEMPLATE_SELECTION",suffix);
	            if(suffix.equals("prompt"))
	                templateSelection.setColumnSelectionSuffixCode("");
	            else
	                templateSelection.setColumnSelectionSuffixCode(suffix);    	
	        }
	}

	/**
	 * View message
	 */
	protected void viewMessage(int row){
		// Get the row requested...and make sure it's >= 0
		if(row >= 0){
			String messageData = queueTable.getAdditionalData("Message Data",row).toString();
			// Shows the row's message text from the "Message Data" additional data.
			TextAreaDialog messageWindow = new TextAreaDialog("Message","Message",5,70,true);
			messageWindow.setID(messageData);
		    EclipseWindowController.showDialog(this,messageWindow,true);
		}
	}


	/**
	 * Message cell editor
	 */
	private class MessageCellEditor extends DefaultCellEditor implements Runnable {

		private static final long serialVersionUID = 1L;
		private int row;
		private String value;
		
		/**
		 * The editor is a read-only field, so starting an edit opens the message dialog and never
		 * changes text.
		 */
		public MessageCellEditor(){
			super(new JTextField("Viewing..."));
			((JTextField)editorComponent).setEditable(false);
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value,boolean isSelected, int row, int col){
			this.row = row;
			this.value = value.toString();
			return editorComponent;
		}

		/**
		 * Returns the value captured when editing began, so stopping the edit leaves the cell
		 * unchanged.
		 */
		public Object getCellEditorValue(){
			return value;
		}
		
		/**
		 * Mouse press, release and click events start an edit, as does an ActionEvent whose
		 * command is "Message".
		 */
		public boolean isCellEditable(EventObject evt) {
			boolean mouseCellEvent = false;
			if(evt instanceof MouseEvent){
				int mouseValue = ((MouseEvent)evt).getID();
				if (mouseValue == MouseEvent.MOUSE_PRESSED ||
		                mouseValue == MouseEvent.MOUSE_RELEASED ||
		                mouseValue == MouseEvent.MOUSE_CLICKED) {
					mouseCellEvent =  true;
				}
			}
			// See if action event created by the table model
			boolean actionCellEvent = ((evt instanceof ActionEvent) &&
						((ActionEvent)evt).getActionCommand().equals("Message"));
			return (mouseCellEvent || actionCellEvent);
        }
		
		public boolean shouldSelectCell(EventObject evt){
			if(isCellEditable(evt)) run();
			return true;
		}

		/**
		 * Stops editing after the modal dialog closes, so the cell does not stay in editor mode.
		 */
		public void run() {
			viewMessage(row);
			fireEditingStopped();
		}		
		
	}
	
	/**
	 * Create the cell renderer class
	 */
    public class EDIReviewQueueCellRenderer extends EclipseDisplayRenderer implements ImageObserver {

		private boolean hasPovqImg = false;
		private boolean hasClrImg = false;
		private boolean hasDelImg =false;

		/**
		 * One renderer instance serves every row, so the flags are reset before each cell. The
		 * status type is the first "~" field of the row's status info, and the text is blanked so
		 * only the icon is drawn.
		 */
		public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			hasPovqImg = false;
			hasClrImg = false;
			hasDelImg = false;
			super.getTableCellRendererComponent( jtable, value, isSelected, hasFocus, row, col );
			if( queueTable.getAdditionalData( "Status Info" )  == null )
				return null ;

			String statusType = Tools.field( queueTable.getAdditionalData("Status Info",row).toString(), "~", 1 );
		
			if( !statusType.equals( "" ) ){	
				if( statusType.equals( "CLEARED" ) )
					hasClrImg = true;
				else if( statusType.equals( "DELETED" ) )
					hasDelImg = true;
				else if( statusType.equals( "VARIANCE" ) )
					hasPovqImg = true;
			}
			getTextLabel().setText("");
			return( this );
		}
	
		public void paint( Graphics g )
		{
			if ( queueTable == null ) {
				return;
			}
		
			super.paint( g);
			// Only one flag can be set per cell, so this order has no effect for a single cell.
			if( hasPovqImg )
				drawImageInCellCenter( povqImage, g, this );
    		else if( hasClrImg )
    			drawImageInCellCenter( clrImage, g, this );
    		else if( hasDelImg )
    			drawImageInCellCenter( delImage, g, this );
		}
	
		private void drawImageInCellCenter(Image img, Graphics g, JComponent comp) {
			int w = img.getWidth(comp);
			int h = img.getHeight(comp);
			int x = ( ( comp.getWidth()/2 )   - ( w/2 ) );
			// Example: a 40x20 cell with a 16x16 image gives x = 20 - 8 = 12 and y = 4 - 2 = 2.
			// With an odd gap the extra pixel goes above the image.
			int y = (comp.getHeight() - h ) - (  ( comp.getHeight() - h)/2 );
			g.drawImage( img, x, y, comp );
		}
	}    

    private void displayImageDialog(int row, int col){
		// Get the row requested...and make sure it's >= 0
		if(row >= 0){
			// The status message is the second "~" field; no dialog opens when it is blank.
			String status_msg = Tools.field( queueTable.getAdditionalData("Status Info", row).toString(), "~", 2 );
			if( !status_msg.equals( "" ) ){
				TextAreaDialog messageWindow = new TextAreaDialog("Status","Status",5,70,true);
				messageWindow.setID(status_msg);
			    EclipseWindowController.showDialog(this,messageWindow,true);
			}
		}
	}

    public static final String INVOICE_QUEUE = "810";
    public static final String VSN_QUEUE = "856";
    private static final String CLASS_NAME = EDIReviewQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	/**
	 * Holds the 856 values taken out of the table data, keyed by each row's first value; it is
	 * cleared on every reload.
	 */
	protected Map<String,EDynArray> genRec = new HashMap<String,EDynArray>();
	protected boolean selectAll, isItemSelected=false, isOldRec=false;
	public static final String PERFECT_MATCH="Perfect match";
	/**
	 * Text the perfect-match button is reset to on every reload.
	 */
	private String selectAllPerfectMatch = "Select All Perfect Matches";
	protected boolean isCancel =false;
	/**
	 * Used for the 810 user-defined column templates and for the column selection in
	 * viewVendorItemDetail.
	 */
	private ReportTemplateSelection templateSelection = new ReportTemplateSelection(this);
}
