/*
 * Shows a searchable queue of outgoing EDI documents in a table and lets the user view, edit,
 * re-status, acknowledge and delete them. The filter fields at the top feed a five-position
 * criteria array to a SearchItemDialog. It calls back itemFound once per matching row and
 * searchEnded when finished. Each row keeps its raw fields as named additional data, and the menu,
 * popup, tooltip, editability and renderer code all read those values back by key. Status changes,
 * deletes and manual 997 posting go through server subroutines that return an error message, and a
 * successful call re-runs the search. buildLayout must run before the menus, parameters or search
 * are used, because it creates the table, the view manager and the inputs they rely on.
 */
package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EDIOutgoingStatusQueue
	extends ContentPane
    implements
    	ActionListener,
    	InputChangeListener,
    	ListSelectionListener,
    	TableInputChangeListener,
        SearchListener,
    	EditabilityVerifier
{
	/**
	 * Start and end of the date range sent as positions 1 and 2 of the search criteria; both are
	 * watched by a StartEndDateVerifier.
	 */
	private DateInput startDateInput;
	private DateInput endDateInput;
	/**
	 * Filter fields for positions 3 to 5 of the search criteria; initParam can also fill them from
	 * widget parameters.
	 */
	private InputField tradingPartnerInput;
	private InputField docTypeInput;	
	private InputField statusInput;
	/**
	 * Status choices used both by the editable Status column and by the Change Status prompt, so
	 * both offer the same values.
	 */
	private ControlValidation validChangeStatuses;
	/**
	 * Fixed list of statuses accepted by the Status filter field, distinct from the statuses a row
	 * may be changed to.
	 */
	private DataValidation validFilterStatuses;
	
	/**
	 * Widget parameters; when not null, frameOpened fills the filters from them and starts a
	 * search at once.
	 */
	private WidgetParameters param;
	private EclipseTable table;
	private DefaultViewManager viewManager;
	private EMenu[] menus;
	/**
	 * Kept so valueChanged can enable or disable the archive-detail action in both the menu bar
	 * and the table popup, depending on the selected row.
	 */
	private EMenuItem archiveDetailMenuItem;
	private EMenuItem archiveDetailPopup;
	private EButton updateButton;
	private SearchItemDialog searchDialog;
		
	/**
	 * Static icons for the 997 column, loaded in createTable and drawn by every
	 * EDIOutgoingStatusQueueCellRenderer.
	 */
	private static Image rejectImage;
	private static Image errorsImage;
	
	// keys of the additional data stored for each table row
	private static final String TRADING_PARTNER = "Trading Partner";
	/**
	 * Every key here must match the key used in itemFound, because the tooltip, renderer and
	 * actions look data up by these exact strings.
	 */
	private static final String VENDOR_NAME = "Vendor Name";
	private static final String DOC_TYPE = "Doc Type";
	private static final String REFERENCE_ID = "Reference Id";
	private static final String STATUS = "Status";
	private static final String FN_ACK_INFO = "Func Ack Info";
	private static final String ENTRY_DATE = "Entry Date";
	
	/**
	 * The EDI Id key identifies the queue entry that the view, edit, 997, status-change and delete
	 * actions send to the server.
	 */
	private static final String EDI_ID = "EDI Id";
	private static final String SENDER_ISA = "Sender ISA";
	private static final String SENDER_GS = "Sender GS";
	private static final String RECEIVER_ISA = "Receiver ISA";
	private static final String RECEIVER_GS = "Receiver GS";
	private static final String ISA_CTRL_NO = "ISA Control#";		
	private static final String GS_CTRL_NO = "GS Control#";

	private static final String ST_CTRL_NO = "ST Control#";	
	
	private static final String ENVELOPED_DATE = "Enveloped Date";
	
	/**
	 * Doc Group Type and EDI Archive Id are stored per row but have no table column; they appear
	 * only in the status tooltip and drive the archive-detail action.
	 */
	private static final String DOC_GROUP_TYPE = "Doc Group Type";
	private static final String EDI_ARCH_ID = "EDI Archive Id";

	/**
	 * Tooltips for the 997 column: code R gets the rejected text and code E gets the warning text.
	 */
	private static final String TOOLTIP_REJECTED = "Document Rejected";
	private static final String TOOLTIP_WARNING =
		"Document Accepted But Errors Were Noted";		
	
	// the order of the columns in the columns array - starting with 0
	private static final int TRADING_PARTNER_COLUMN = 0;
	/**
	 * Indexes into the 17-element column array built in createTable. Views and the editability and
	 * tooltip checks refer to columns through these, so each value must stay unique and below 17.
	 */
	private static final int VENDOR_NAME_COLUMN = 1;
	private static final int TRANSACTION_SET_COLUMN = 2;
	private static final int REFERENCE_ID_COLUMN = 3;
	private static final int STATUS_COLUMN = 4;
	private static final int ENTRY_DATE_COLUMN = 5;
	private static final int FN_ACK_FLAG_COLUMN = 6;
	private static final int EDI_ID_COLUMN = 7;
	private static final int SENDER_ISA_COLUMN = 8;
	private static final int SENDER_GS_COLUMN = 9;
	private static final int RECEIVER_ISA_COLUMN = 10;
	private static final int RECEIVER_GS_COLUMN = 11;
	private static final int ISA_CTRL_COLUMN = 12;
	private static final int GS_CTRL_COLUMN = 13;
	private static final int ST_CTRL_COLUMN = 14;	
	private static final int ENVELOPED_DATE_COLUMN = 15;
	private static final int DOC_TYPE_COLUMN = 16;
	
    private final static String helpid = "edioutgoingstatus~";

	/**
	 * Do not remove this field.
	 */
	private static final long serialVersionUID = -5669656200582241925L;

	/**
	 * Without parameters, frameOpened leaves the filters empty and does not search until Update is
	 * pressed.
	 */
	public EDIOutgoingStatusQueue()
    {
        super();
        this.param = null;
    }
    
    public EDIOutgoingStatusQueue(WidgetParameters param)
    {
        super();
        this.param=param;
    }
	
    /**
     * Copies the five parameter values into the filter inputs. The inputs are created in
     * createInputFields, so this works only after buildLayout.
     */
    protected void initParam()
	{
        startDateInput.setValue(param.getNonNullParamValue("start date"));
        endDateInput.setValue(param.getNonNullParamValue("end date"));
        tradingPartnerInput.setValue(param.getNonNullParamValue("trading partner"));
        docTypeInput.setValue(param.getNonNullParamValue("doc type"));
        statusInput.setValue(param.getNonNullParamValue("status"));
	}
	
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	/**
	 * Builds the menus on first request. createMenus needs viewManager, so the table must already
	 * exist.
	 */
	public Component[] getExternalMenus()
	{
		if (menus == null)
			createMenus();
		
		return menus;
	}

	/**
	 * Builds three menus: File with the document actions and Exit, Change View with the table's
	 * view list, and Options with the search-length setting. Item labels double as action commands
	 * in actionPerformed, and setMenusEnabled also matches two of them by text.
	 */
	private void createMenus()
	{
		menus = new EMenu[3];
		
		
		/* File Menu */
		menus[0] = new EMenu("File", 'F', this, this);
		
		menus[0].addItem("View Document", KeyEvent.VK_W, KeyEvent.VK_W,
			this, false, false);
		menus[0].addItem("Edit Document", KeyEvent.VK_E, KeyEvent.VK_E,
			this, false, false);
		menus[0].addSeparator();
		menus[0].addItem("Change Status", KeyEvent.VK_S, KeyEvent.VK_S,
			this, false, false);
		
		menus[0].addItem("Create Manual 997", KeyEvent.VK_M, KeyEvent.VK_M,
			this, false, false);
		// The returned item is kept so its enabled state can follow the selected row's archive id.
		archiveDetailMenuItem = menus[0].addItem("View 997 Archive Detail", KeyEvent.VK_H, KeyEvent.VK_H,
				this, false, false);
		menus[0].add(archiveDetailMenuItem);
		menus[0].addSeparator();
		menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D,
			this, false, false);
		menus[0].addItem("Delete By Date", KeyEvent.VK_B, KeyEvent.VK_B,
			this, false, false);
		menus[0].addSeparator();
		menus[0].addExitItem();
		
		/* View Menu */
		menus[1] = new EMenu("Change View", 'V', this, this);
		// The view submenu comes from the view manager, so its entries match the views created in
		// createViews.
		JMenu table_view = viewManager.getViewMenu("Views");
		table_view.setMnemonic('V');
		menus[1].add(table_view);
		
		/* Options Menu */
		menus[2] = new EMenu("Options", 'P', this, this);
		menus[2].addItem("Set Preferred Search Length", KeyEvent.VK_P, 0, this);
	}

    /**
     * Builds the layout first, so the table exists before the search dialog is linked to it for
     * backloading.
     */
    public void initContent()
    {
        buildLayout();

        // default to update button
        updateButton.requestFocus(); 
        
        // create search dialog
        searchDialog =
            new SearchItemDialog(
                this,
                "EDI Outgoing Status Queue Search",
                "Selecting items ....");
        searchDialog.addSearchListener(this);
        searchDialog.enableUDBackloading(table);  
    }  

    private void buildLayout()
    {
        // Creates the table only once, so calling buildLayout again keeps the existing table,
        // columns and views.
        if (table == null) {
            createTable();
        }

        setLayout(new BorderLayout());

        add(createInputFields(), BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }

	
    /**
     * Re-runs the search with the current filters. The table is emptied first so results from the
     * previous search are not mixed with new rows. Rows then arrive through itemFound and the run
     * ends in searchEnded.
     */
    private void update()
    {
        // enable menus
        setMenusEnabled(true);

        // clear table of data
        table.setData(new EDynArray(""));

        // do the search...
        searchDialog.startSearch(
            "QUEUE.SELECT.EOSQ",
			getPassedData(),
            "QUEUE.FILTER.EOSQ",
			getPassedData(),
            "",
            "");
    }
    
    /**
     * Positions 1 to 5 carry start date, end date, trading partner, doc type and status, in that
     * order, as the server routines expect.
     */
    private EDynArray getPassedData()
    {
        EDynArray u = new EDynArray("");
        u.set(1, startDateInput.getID());
        u.set(2, endDateInput.getID());
        u.set(3, tradingPartnerInput.getID());
        u.set(4, docTypeInput.getID());
        u.set(5, statusInput.getID());
        return u;    
    }       
    	
	/**
	 * Enables or disables every item in the menu bar except Exit and Set Preferred Search Length,
	 * which stay enabled so the window can always be closed and the search length set. Null items,
	 * such as Swing separators, are skipped.
	 */
	private void setMenusEnabled(boolean setting)
	{
		if (menus != null) {
			for (int i=0;i<menus.length;i++) {
				
				for (int j=0;j<menus[i].getItemCount();j++) {
					
					JMenuItem item = menus[i].getItem(j);
					if (item != null) {
						
						// Items are matched by label text, so renaming either of these items in
						// createMenus would let it be disabled.
						if (!item.getText().equals("Exit") &&
							!item.getText().equals("Set Preferred Search Length") ) {
							
							item.setEnabled(setting);						
						}
						else {
							item.setEnabled(true);						
						}
					}
				}
			}
		}	
	}

	/**
	 * Dispatches on the action command string. Each branch must match a label used in createMenus,
	 * setPopupMenuItems or the Update button, or that action does nothing.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		}
		else if (cmd.equals("Update")) {
            // Clearing the table before update ensures the rows shown come only from the new
            // search.
            table.clearTable();
            update();
		}
		else if (cmd.equals("View Document")) {
			viewEditDocument(true);
		}
		else if (cmd.equals("Edit Document")) {
			viewEditDocument(false);
		}		
        else if (cmd.equals("Change Status")) {
            changeStatus();
        } 
		else if (cmd.equals("Create Manual 997")) {
			createManual997();
		}	        
		else if (cmd.equals("View 997 Archive Detail")) {
			viewArchiveDetail();
		}		        
        else if (cmd.equals("Delete")) {
            deleteRecord();
        }
        else if (cmd.equals("Delete By Date")) {
			deleteByDate();
        }	        
        else if (cmd.equals("Set Preferred Search Length")) {
            if (searchDialog != null) 
                searchDialog.setPreferedSearchLength(this, true);
        }	        
	}

	/**
	 * Filter edits have no immediate effect; a new search runs only when Update is pressed.
	 */
	public void inputValueChanged(InputChangeEvent e)
	{
		// nothing to do
	}

	/**
	 * Handles an edit in the Status column. If the new value differs from the old one and the user
	 * confirms, the status is applied to all selected rows, which can include more than the edited
	 * one. If the user declines, the old value is written back into the cell.
	 */
	public void inputValueChanged(TableInputChangeEvent e)
	{
		int col =e.getColumn(), row=e.getRow();
		if(col==STATUS_COLUMN) {
            String oldStatus = e.getOldID();
            String newStatus = e.getNewID();
			if (! newStatus.equals(oldStatus)) {
				if(confirmStatusChange()) {
					updateStatus(e.getNewID());
				} else {
					table.setValueAtAbsolute(oldStatus, row, col, false);
				}
			}
		}
	}
	
	/**
	 * Runs on each selection change. The archive-detail menu item and popup item are enabled only
	 * when the selected row has a non-empty archive id. With no selection (row -1) they keep their
	 * last state.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		int row = table.getSelectedRow();
		if(row>=0) {
			String hasFnAck = table.getAdditionalData(EDI_ARCH_ID,row).toString();
			if (!hasFnAck.equals("")) {		
				this.archiveDetailMenuItem.setEnabled(true);
				this.archiveDetailPopup.setEnabled(true);
			} else {
				this.archiveDetailMenuItem.setEnabled(false);	
				this.archiveDetailPopup.setEnabled(false);
			}
		}		
	}
	
	/**
	 * Opens the selected row in EDIDataEditor, read-only when vonly is true. The reference id
	 * passed to the editor is read from field 7 of the EDI.OUT.STATUS record for that EDI id.
	 */
	private void viewEditDocument(boolean vonly)
	{
		int row=table.getSelectedRow();
		String ediID = table.getAdditionalData(EDI_ID,row).toString();
		String referenceID = Tools.readRecord("EDI.OUT.STATUS",ediID,7).toString();		
		// A row without an EDI id opens no editor.
		if (!ediID.equals("")) {
			EDIDataEditor dataEditor =
				new EDIDataEditor(ediID, "EDI.OUT", 		
				Character.valueOf((char)254),Character.valueOf((char)253),
				referenceID,vonly);    	
					
				EclipseWindowController.createWindow(this, dataEditor);
			}
	}
	
	/**
	 * Opens the 997 archive detail for the selected row when it has a non-empty archive id;
	 * otherwise nothing happens.
	 */
	private void viewArchiveDetail()
	{
		int row=table.getSelectedRow();
		String archiveID = table.getAdditionalData(EDI_ARCH_ID,row).toString();				
		if (!archiveID.equals("")) {
				EDIReviewQueueArchiveDetailDialog archiveDialog = 
					new EDIReviewQueueArchiveDetailDialog(archiveID);
				EclipseWindowController.createWindow(this, archiveDialog);
			}
	}	
	
	/**
	 * After the user confirms, asks the server to post a 997 for the selected row's EDI id.
	 * Argument 1 comes back as an error message: if non-empty it is shown; if empty, a success
	 * notice is shown and the queue is reloaded. Exceptions from the call are only printed.
	 */
	public void createManual997() {

		int row=table.getSelectedRow();
		String ediID = table.getAdditionalData(EDI_ID,row).toString();

		String msg = "Are you sure you want to manually create a 997?";
		String title = "Manual 997";

		int ans =
			EclipseOptionPane.showConfirmDialog(
			"edioutgoingstatus~manual997",
				this,
				msg,
				title,
				EclipseOptionPane.YES_NO_OPTION,
				EclipseOptionPane.QUESTION_MESSAGE);

		if (ans == EclipseOptionPane.YES_OPTION) {
			EclipseSubroutine subr =
				new EclipseSubroutine("EDI.997.POST.MAN", 2);

			subr.setArg(0, ediID);

			try {
				subr.call();

				String errMsg = subr.getArg(1);
				if (!errMsg.equals(""))
					EclipseOptionPane.showErrorMessage(
						"edioutgoingstatus~manual997Error",
						this,
						errMsg);
				else {
					EclipseOptionPane.showMessageDialog(
						"edioutgoingstatus~manuallyPosted997", 
						this,
						"EDI 997 Posted Manually");
					update();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Returns true only when the user answers Yes; any other answer, including closing the dialog,
	 * counts as No.
	 */
	public boolean confirmStatusChange()
	{
        String msg = "Are you sure you want to change the Status for the selected items?";
        String title = "Confirm Status Change";
		int ans =
            EclipseOptionPane.showConfirmDialog(
			"edioutgoingstatus~updateStatus",
                this,
                msg,
                title,
                EclipseOptionPane.YES_NO_OPTION,
                EclipseOptionPane.QUESTION_MESSAGE);

		if (ans == EclipseOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}    
    
    /**
     * Change status
     */
    public void changeStatus()
    {
		String newStatus = "";
        
        // show dialog for new status
		InputField statusInput =
            new InputField(
                "edioutgoingstatus~ChangeStatus",
				validChangeStatuses,
                12,
                true);
		statusInput.setPreferredWidth(12);

		String prompt = "Change Status to ";
        EDynArray statusVal =
		EclipseOptionPane.showInputDialog(
		"edioutgoingstatus~statusChange", this, prompt, statusInput);
                
		newStatus = statusVal.toString(1);
		
		if (newStatus.length() > 0)
			updateStatus(newStatus);
    }

    /**
     * Collects the EDI id of every selected row into one array, so a single server call updates
     * them all.
     */
    public void updateStatus(String newStatus)
    {
        EDynArray queueIDS = new EDynArray();
        
        // get queue ids...
        int[] selRows = table.getSelectedRows();
        for (int i = 0; i < selRows.length; i++) {

			String qID = table.getAdditionalData(EDI_ID,selRows[i]).toString();
            queueIDS.set(-1, qID);
        }
        
        // then update
        doStatusUpdate(queueIDS, newStatus);
    }
    
    /**
     * Calls EDI.OUT.STATUS.CHANGE with the ids in argument 0 and the status in argument 1.
     * Argument 2 returns an error message. If it is non-empty, the error is shown and the table is
     * left as is; if it is empty, the search is re-run to show the new statuses.
     */
    public void doStatusUpdate(EDynArray queueIDS, String newStatus)
    {
        try {
            EclipseSubroutine subr =
                new EclipseSubroutine("EDI.OUT.STATUS.CHANGE", 3);
            subr.setArg(0, queueIDS);
            subr.setArg(1, newStatus);

			subr.call();

			String errorMsg = subr.getArg(2);
			if (! errorMsg.equals("")) {
                EclipseOptionPane.showErrorMessage(
				"edioutgoingstatus~statusChangeError",
                    this,
                    errorMsg,
                    "Status Change Error");
				return;
			}

			update();
        }
        catch (Exception ex) {
			ex.printStackTrace();
        }    
    }
   
    /**
     * Delete record from queues
     */
    public void deleteRecord()
    {
        String msg = "Are you sure you want to delete the selected records?";
        String title = "Confirm Delete";
		int ans =
            EclipseOptionPane.showConfirmDialog(
            "edioutgoingstatus~deleteRecord",
                this,
                msg,
                title,
                EclipseOptionPane.YES_NO_OPTION,
                EclipseOptionPane.QUESTION_MESSAGE);

		if (ans == EclipseOptionPane.YES_OPTION) {
            // do the deletion
            EDynArray queueIDS = new EDynArray();
            
            // get queue ids...
            int[] selRows = table.getSelectedRows();
            for (int i = 0; i < selRows.length; i++) {

				String qID = table.getAdditionalData(EDI_ID,selRows[i]).toString();
                queueIDS.set(-1, qID);
            }
            
			doDeleteRecord(queueIDS,"");
        }
    }

	/**
	 * Prompts for a cutoff date and sends the EDI ids of every loaded row, not just the selected
	 * ones, with that date to the delete routine. An empty date or an empty table sends nothing.
	 */
	public void deleteByDate()
	{
		DateInput dateInput =
			new DateInput("edioutgoingstatus~deleteByDate");
		dateInput.setPreferredWidth(10);

		String prompt = "Delete all queue entries older than";
		EDynArray dateVal =
			EclipseOptionPane.showInputDialog(
				"edioutgoingstatus~delByDateConfirm",
				this,
				prompt,
				dateInput);

		String entryDate = dateVal.toString(1);
		if (entryDate.length() > 0) {
			// do the deletion
			EDynArray queueIDS = new EDynArray();
			
			// get queue ids...
			int nRows = table.getRowCount();
			for (int row = 0; row < nRows; row++) {
				queueIDS.append(table.getAdditionalData(EDI_ID,row));
			}
			
			if (queueIDS.dcount()>0) {
				doDeleteRecord(queueIDS,entryDate);
			}
		}
	}

    /**
     * Calls EDI.OUT.STATUS.DELETE with the ids in argument 0 and the cutoff date, or an empty
     * string, in argument 1. Argument 2 returns an error message. It is shown if non-empty;
     * otherwise the queue is reloaded.
     */
    public void doDeleteRecord(EDynArray queueIDS,String delByDate)
    {
        try {
            EclipseSubroutine subr =
                new EclipseSubroutine("EDI.OUT.STATUS.DELETE", 3);
            subr.setArg(0, queueIDS);
			subr.setArg(1,delByDate);

			subr.call();

			String errorMsg = subr.getArg(2);
			if (! errorMsg.equals("")) {
                EclipseOptionPane.showErrorMessage(
                    "edioutgoingstatus~deleteError",
                    this,
                    errorMsg,
                    "Deletion Error");
				return;
			}

			update();
        }
        catch (Exception ex) {
			ex.printStackTrace();
        }    
    }
	
	
	/**
	 * Builds the filter row: five inputs, each in its own titled box, plus the Update button, laid
	 * out left to right in one GridBagLayout row by incrementing gridx. Each minimum size is set
	 * to its preferred size so the fields keep their width when the window shrinks.
	 */
	private JPanel createInputFields()
	{
		startDateInput =
			new DateInput("edioutgoingstatus~StartDate",		true);
		startDateInput.setPreferredWidth(10);
		startDateInput.setMinimumSize(startDateInput.getPreferredSize());
		startDateInput.addInputChangeListener(this);

		endDateInput = new DateInput("edioutgoingstatus~EndDate", true);
		endDateInput.setPreferredWidth(10);
		endDateInput.setMinimumSize(endDateInput.getPreferredSize());
		endDateInput.addInputChangeListener(this);
		
        new StartEndDateVerifier(startDateInput, endDateInput, this);
		
		tradingPartnerInput =
		new InputField(
		"edioutgoingstatus~Trading Partner",
		new Validation(
			"EDI.ISA,3",
			"TEDI.ISA;X;3;3"),
		35,
		true);
		tradingPartnerInput.setPreferredWidth(25);
		tradingPartnerInput.setMinimumSize(
			tradingPartnerInput.getPreferredSize());

		docTypeInput =
		new InputField(
		"edioutgoingstatus~Doc Type",
		new Validation("C:VALID.EDI.TS", ""),
		12,
		true);
		docTypeInput.setPreferredWidth(5);
		docTypeInput.setMinimumSize(docTypeInput.getPreferredSize());

        // Only these four statuses can be chosen in the filter, separated by the same delimiter
        // character used elsewhere in this file.
        validFilterStatuses = new DataValidation("HOLD\u00FDSEND\u00FDSENT\u00FDACK ERROR"); 

		statusInput =
		new InputField(
		"edioutgoingstatus~Status",
			validFilterStatuses,
		12,
		true);                                                                            		 
		statusInput.setPreferredWidth(12);
		statusInput.setMinimumSize(statusInput.getPreferredSize());

		// create a button
		updateButton = new EButton("updateButton", "Update");
		updateButton.setMnemonic('d');
		updateButton.setActionCommand("Update");
		updateButton.addActionListener(this);
		updateButton.setMinimumSize(updateButton.getPreferredSize());

		// put it all together
		JPanel topPanel = new JPanel(new GridBagLayout());

		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(2, 2, 2, 2);

		gc.gridy = 0;
		gc.gridx = -1;
		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.weightx = 1.0;
		gc.weighty = 1.0;

		topPanel.add(createTitledBox("Start Date", (Component)startDateInput), gc);
		gc.gridx++;
		topPanel.add(createTitledBox("End Date", (Component)endDateInput), gc);
		gc.gridx++;
		topPanel.add(
			createTitledBox("Trading Partner", (Component)tradingPartnerInput),
			gc);
		gc.gridx++;
		topPanel.add(createTitledBox("Doc Type", (Component)docTypeInput), gc);
		gc.gridx++;
		topPanel.add(createTitledBox("Status", (Component)statusInput), gc);		

		gc.gridx++;
		// The larger top inset moves the button down from the top of its cell, beside the boxed
		// fields.
		gc.insets = new Insets(20, 5, 10, 0);
		topPanel.add(updateButton, gc);

		topPanel.setBorder(BorderFactory.createTitledBorder(""));

		return topPanel;
	}

    /**
     * Wraps a component in a panel with a titled border. The component sits at the top, so it
     * keeps its preferred height when the cell grows.
     */
    private JPanel createTitledBox(String title, Component com1)
    {
        JPanel p = new JPanel(new BorderLayout());
        if (com1 != null) {
            p.add(com1, BorderLayout.NORTH);
        }

        p.setBorder(BorderFactory.createTitledBorder(title));

        return p;
    }



	/**
	 * Builds the 17 columns, the two views and the table. Only the Status column is an input
	 * column, and further limits on it come from verifyEditability. The 997 column gets a custom
	 * renderer that draws an icon instead of text.
	 */
	private synchronized void createTable()
	{
		table = null;
		System.gc();

        // Must be created before the Status column and before changeStatus, which both use it.
        validChangeStatuses = new ControlValidation("VALID.EDI.STATUS");

		// these columns map to the attributes of this queue

		EclipseTableColumn[] cols = new EclipseTableColumn[17];
		cols[TRADING_PARTNER_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("Trading Partner", false, 25);
		cols[VENDOR_NAME_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("Vendor Name", false, 30);
		cols[TRANSACTION_SET_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("Doc", false, 5);
		cols[REFERENCE_ID_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("Reference ID", false, 20);
		cols[STATUS_COLUMN] =
			TableColumnFactory.createInputTableColumn(
			"Status", validChangeStatuses, 10, false, false, 10);
		cols[ENTRY_DATE_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("Entry Date/Time", false, 20);
		cols[FN_ACK_FLAG_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("997", false, 5);	
		cols[EDI_ID_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("EDI ID#", false, 8);
		cols[SENDER_ISA_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("Sender ISA ID", false, 20);
		cols[SENDER_GS_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("Sender GS ID", false, 15);
		cols[RECEIVER_ISA_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("Receiver ISA ID", false, 15);
		cols[RECEIVER_GS_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("Receiver GS ID", false, 15);
		cols[ISA_CTRL_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("ISA Control#", false, 15);
		cols[GS_CTRL_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("GS Control#", false, 12);
		cols[ST_CTRL_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("ST Control#", false, 12);
		cols[ENVELOPED_DATE_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("Enveloped Date/Time", false, 20);
		cols[DOC_TYPE_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("Type", false, 6);
			 
			// Stored in static fields so the renderer's paint can use them; they are loaded before
			// the renderer is attached.
			errorsImage = ImageLoader.getImage("error_warn.png");	
			rejectImage = ImageLoader.getImage("delete_small.png");
			
			cols[FN_ACK_FLAG_COLUMN].setCellRenderer(new EDIOutgoingStatusQueueCellRenderer());

        // create a couple of views
        TableView[] views = createViews();

        viewManager = new DefaultViewManager(cols, views, this);

        // create table
		table = new EclipseTable(viewManager, false, true, false) {
			/**
			 * Do not remove this field.
			 */
			private static final long serialVersionUID = -3638661798144300042L;

			// Returns tooltips for two columns. On Status, for SENT or ACK ERROR rows, it builds a
			// 997 id from the row's stored envelope data. On the 997 column it explains the E and
			// R codes. Any other cell, or a point outside the rows, gets no tooltip.
			public String getToolTipText(MouseEvent e)
			{
			if (table == null)
			return null;

			int row = rowAtPoint(e.getPoint());

			if (row<0 || row >=getRowCount())
			return null;

			int column = table.columnAtPoint(e.getPoint());

			if(column==STATUS_COLUMN) {
			String status = table.getIDValueAt(row,column);
			if (status!=null && ! status.equals("")) {
			if (status.equals("SENT") || status.equals("ACK ERROR")) {
			// These literal keys must equal the key constants used in itemFound, or the lookups
			// return nothing.
			String recISA = table.getAdditionalData("Receiver ISA",row).toString();
			String recGS =	table.getAdditionalData("Receiver GS",row).toString();

			String gsCtrl =	table.getAdditionalData("GS Control#",row).toString();

			String stCtrl =	table.getAdditionalData("ST Control#",row).toString();

			String docType = table.getAdditionalData("Doc Group Type",row).toString();

			String sendGS =	table.getAdditionalData("Sender GS",row).toString();

			// Both control numbers are padded with '0' to width 9 by Tools.padWithChar before
			// joining. The result reads "997 Id : " followed by receiver ISA, receiver GS, GS
			// control, ST control, doc group type and sender GS, separated by "~".
			gsCtrl= Tools.padWithChar(gsCtrl,'R','0',9);
			stCtrl= Tools.padWithChar(stCtrl,'R','0',9);

			String fnAckId = "997 Id : ";
			fnAckId =  fnAckId + recISA + "~" + recGS + "~" +
			gsCtrl + "~" + stCtrl + "~" + docType + "~" + sendGS;

			return fnAckId;
			}

			}
			}

			if(column==FN_ACK_FLAG_COLUMN) {

			String ackCode = table.getIDValueAt(row,column);
			if (ackCode!=null && !ackCode.equals("")) {
			if (ackCode.equals("E")) {
			return TOOLTIP_WARNING;
			} else if (ackCode.equals("R"))
			return TOOLTIP_REJECTED;
			}
			}

			return null;

			}
			};

		
		table.setPreferredScrollableViewportSize(
			new Dimension(table.getColumnModel().getTotalColumnWidth(), 500));

		// set default view
		viewManager.setView(0);
		
		// add popup menuitems to table
		setPopupMenuItems(table);
		
		// Listeners are registered only after the table and views are complete, so events from the
		// setup steps above do not reach this pane.
		table.setAutoResizeMode(EclipseTable.AUTO_RESIZE_ALL_COLUMNS);
		table.addTableInputChangeListener(this);
		table.getSelectionModel().addListSelectionListener(this);
		table.setEditabilityVerifier(this);

        // set help
        table.setToolTipEnabled(true);
        table.setHelpID("ediStatusTable");
		
		// A double-click on a data row opens the selected document read-only, the same as View
		// Document.
		table.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if(e.getClickCount() == 2) {
						int row = table.rowAtPoint(e.getPoint());
						if(row >= 0) {
							viewEditDocument(true);
						}
					}
				}
			});			

	}

	/**
	 * The empty label takes the spare width, so the table's line-info component stays at the right
	 * edge.
	 */
	private EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add(new JLabel(), 1.0);
		bar.add(table.getLineInfoComponent(), 8, 0.0);
		return bar;
	}
	
	/**
	 * The popup offers the same document actions as the File menu. The archive-detail item is kept
	 * so valueChanged can enable or disable it.
	 */
	private void setPopupMenuItems(EclipseTable table) {
		table.addPopupItem(createMenuItem("View Document"), false, false);
		table.addPopupItem(createMenuItem("Edit Document"), false, false);    
		archiveDetailPopup = createMenuItem("View 997 Archive Detail");
		table.addPopupItem(archiveDetailPopup, false, false);
		table.addPopupSeparator();
		table.addPopupItem(createMenuItem("Change Status"), false, false);                
		table.addPopupItem(createMenuItem("Create Manual 997"), false, false);	                
		table.addPopupItem(createMenuItem("Delete"), false, false);
		table.addPopupItem(createMenuItem("Delete By Date"), false, false);
	}
	
	/**
	 * Each popup item reports to this pane's actionPerformed, using its label as the command.
	 */
	private EMenuItem createMenuItem(String name) {
		EMenuItem item;
		item = new EMenuItem(name);
		item.setParentPane(this);
		item.addActionListener(this);
		return item;
	}
	
	/**
	 * Returns the same five criteria, in the same positions, as getPassedData.
	 */
	protected EDynArray getSelectCriteria()
	{
		EDynArray u = new EDynArray();
		u.set(1, startDateInput.getID());
		u.set(2, endDateInput.getID());
		u.set(3, tradingPartnerInput.getID());
		u.set(4, docTypeInput.getID());
		u.set(5, statusInput.getID());    
		return u;
	}
	
	public String getTitle()
	{
		return "EDI Outgoing Status Queue";
	}

	/**
	 * Menus start disabled until a search returns rows. When parameters were given, the filters
	 * are filled from them and a search runs at once.
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		setMenusEnabled(false);
		
		if (param != null) {
			initParam();
			updateButton.setEnabled(true);
			table.clearTable();
			update();
		}
	}
	
    /**
     * Called when a search has ended
     * @param source the search dialog
	 */
    public void searchEnded(Object source)
    {
		if (table.getRowCount() > 0) {
			// enable menus
			setMenusEnabled(true);

			if (table.hasSavedSort()) {
				table.setSavedTableSort();
			}

			// set focus to table and select first row
			table.requestFocus();
			table.selectCellAt(0, VENDOR_NAME_COLUMN);
		}
		else {
			EclipseOptionPane.showMessageDialog(
				"f7",
				this,
				"No Documents found!",
				"Search Results",
				EclipseOptionPane.INFORMATION_MESSAGE);
			setMenusEnabled(false);
		}
	}

    /**
     * Called when an item is found
     * @param source the search dialog
     * @param id the id of the item
     * @param data the data found
     */
    public void itemFound(Object source, String id, String data)
    {
		EDynArray temp = new EDynArray(id);

		String tradingPartner     = temp.toString(1, 1);
		String vendorName         = temp.toString(1, 2);
		String docType            = temp.toString(1, 3);
		String referenceId        = temp.toString(1, 4);
		String status             = temp.toString(1, 5);
		String entryDate          = temp.toString(1, 6);
		String fnAckInfo          = temp.toString(1, 7);
		String ediId              = temp.toString(1, 8);
		String senderISA          = temp.toString(1, 9);
		String senderGS           = temp.toString(1, 10);
		String receiverISA        = temp.toString(1, 11);
		String receiverGS         = temp.toString(1, 12);
		String ISACtrl            = temp.toString(1, 13);
		String GSCtrl             = temp.toString(1, 14);
		String STCtrl			  = temp.toString(1, 15);
		String envelopedDate      = temp.toString(1, 16);
		String docGroupType       = temp.toString(1, 17);
		String ediArch		      = temp.toString(1, 18);
		
		
		table.addRow(temp);
		// addRow appends, so the new row is at index count minus one; for example, after the fifth
		// row is added the count is 5 and its data goes to index 4.
		int row = table.getRowCount();

		// keep the row's fields as additional data on the new row
		table.setAdditionalData(TRADING_PARTNER   ,tradingPartner  ,row-1);
		table.setAdditionalData(VENDOR_NAME       ,vendorName      ,row-1);
		table.setAdditionalData(DOC_TYPE          ,docType         ,row-1);
		table.setAdditionalData(REFERENCE_ID      ,referenceId     ,row-1);
		table.setAdditionalData(STATUS            ,status          ,row-1);
		table.setAdditionalData(ENTRY_DATE        ,entryDate       ,row-1);
		table.setAdditionalData(FN_ACK_INFO       ,fnAckInfo       ,row-1);
		table.setAdditionalData(EDI_ID            ,ediId           ,row-1);
		table.setAdditionalData(SENDER_ISA        ,senderISA       ,row-1);
		table.setAdditionalData(SENDER_GS         ,senderGS        ,row-1);
		table.setAdditionalData(RECEIVER_ISA      ,receiverISA     ,row-1);
		table.setAdditionalData(RECEIVER_GS       ,receiverGS      ,row-1);
		table.setAdditionalData(ISA_CTRL_NO       ,ISACtrl         ,row-1);
		table.setAdditionalData(GS_CTRL_NO        ,GSCtrl          ,row-1);		
		table.setAdditionalData(ST_CTRL_NO        ,STCtrl          ,row-1);		
		table.setAdditionalData(ENVELOPED_DATE    ,envelopedDate   ,row-1);
		table.setAdditionalData(DOC_GROUP_TYPE    ,docGroupType    ,row-1);
		table.setAdditionalData(EDI_ARCH_ID       ,ediArch         ,row-1);
		
	}
	

	/**
	 * Defines the two views over the shared column array: Status shows the working columns (0 to
	 * 6) and Envelope Details shows the EDI id and envelope columns (7 to 16).
	 */
	private TableView[] createViews()
	{
		// create views
		TableView[] views = new TableView[2];

		views[0] =
			new TableView(
			"Status",
			new int[] {
					TRADING_PARTNER_COLUMN,
					VENDOR_NAME_COLUMN,
					TRANSACTION_SET_COLUMN,
					REFERENCE_ID_COLUMN,
					STATUS_COLUMN,
					ENTRY_DATE_COLUMN,
					FN_ACK_FLAG_COLUMN});	

		views[1] =
			new TableView(
			"Envelope Details",
			new int[] {
					EDI_ID_COLUMN,
					SENDER_ISA_COLUMN,
					SENDER_GS_COLUMN,
					RECEIVER_ISA_COLUMN,
					RECEIVER_GS_COLUMN,
					ISA_CTRL_COLUMN,
					GS_CTRL_COLUMN,
					ST_CTRL_COLUMN,
					ENVELOPED_DATE_COLUMN,
					DOC_TYPE_COLUMN});
			
		return views;
	}

	public boolean windowCloseAllowed()
	{
		return true;
	}

	
	/**
	 * Allows edits only in the Status column, and only when the pane is not view-only. Rows in
	 * ENVELOPED or ACK ERROR status cannot be edited. SENT rows can be edited only for transaction
	 * sets 820 and 852. For example, SENT 850 is locked, SENT 820 is editable, and HOLD 850 is
	 * editable.
	 */
	public boolean verifyEditability(int row, int col)
	{
		if (table == null) {
			return false;
		}
		if (!isViewOnly()) {
			if(col==STATUS_COLUMN) {
				String oldStatus = table.getIDValueAt(row, STATUS_COLUMN);
				String tranSet = table.getIDValueAt(row, TRANSACTION_SET_COLUMN);
				if(oldStatus.equals("ENVELOPED") || oldStatus.equals("ACK ERROR")) {//these cells shouldn't be editible
					return false;
				} 
				else if(oldStatus.equals("SENT") && !(tranSet.equals("820") || tranSet.equals("852"))) {//sent 820 and 852 tranSet should be editable all other sent should not
					return false;
				}
				
				return true;
			}
		}
	
		return false;
	}
	
	/**
	 * Draws the 997 column as an icon instead of text: a reject icon for code R, a warning icon
	 * for code E, and nothing otherwise. It reads the code from the row's stored 997 info, not
	 * from the cell value.
	 */
	public class EDIOutgoingStatusQueueCellRenderer
	extends EclipseDisplayRenderer implements ImageObserver
	{
		
		/**
		 * Set while preparing a cell and read in paint. One renderer instance serves every cell,
		 * so the flags are reset on each call.
		 */
		private boolean hasRejectImg = false;
		private boolean hasErrorsImg = false;
						
		public EDIOutgoingStatusQueueCellRenderer()
		{
		}

		public Component getTableCellRendererComponent(JTable jtable,
		                   Object value,
		                   boolean isSelected,
		                   boolean hasFocus,
		                   int row,
		                   int col)
		{
			// Reset first so an icon chosen for an earlier row does not carry over to this one.
			hasRejectImg = false;
			hasErrorsImg = false;

			super.getTableCellRendererComponent(jtable,value,isSelected,hasFocus,row,col);
			
			// Returns early when no 997 info data exists yet, which happens when the table is
			// empty.
			if (table.getAdditionalData(FN_ACK_INFO) == null) //To handle empty table data
				return null;
			String statusType = table.getAdditionalData(FN_ACK_INFO,row).toString();

			if (! statusType.equals("")) {
				if (statusType.equals("R")) 
					hasRejectImg = true;
				else if (statusType.equals("E")) 
					hasErrorsImg = true;
			}

			// The text is blanked so only the icon appears in the cell.
			getTextLabel().setText("");
			return(this);
		}

		public void paint(Graphics g)
		{
			if (table == null) return; // avoid an NPE before the table exists
			super.paint(g);

			// If both flags were set, the reject icon would take precedence, although the code
			// sets at most one.
			if (hasRejectImg) {
				drawImageInCellCenter(rejectImage,g,this);
			} else if (hasErrorsImg) {
				drawImageInCellCenter(errorsImage,g,this);
			}

		}

		/**
		 * Centers the image in the component. For example, a 40×20 cell with a 16×16 image gives x
		 * = 20 − 8 = 12 and y = 20 − 16 − 2 = 2. With odd leftover space, integer division puts
		 * the extra pixel above the image.
		 */
		private void drawImageInCellCenter(Image img, Graphics g,JComponent comp)
		{

			int w = img.getWidth(comp);
			int h = img.getHeight(comp);

			int x = (comp.getWidth()/2)-w/2;
			int y = comp.getHeight() - h -((comp.getHeight()-h)/2);

			g.drawImage(img,x,y,comp);
		}

	}
	
}
