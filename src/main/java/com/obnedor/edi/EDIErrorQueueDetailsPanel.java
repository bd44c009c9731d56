package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;

public class EDIErrorQueueDetailsPanel extends ContentPane{

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(EDIErrorQueueDetailsPanel.class);
	private EDynArray resultArray = null;
	private EclipseTable eclipseTable = null;
	private String errorId;
	private EMenuItem addSubIdMenu = null;
	private EMenuItem addSubIdPopMenu = null;
	private EDIErrorQueueMaintenancePanel errorQueueMaintenance = null;

	/**
	 * Default constructor needed for panels/dialogs on the application menu.
	 */
	public EDIErrorQueueDetailsPanel() {
		super("EDI Error Queue Details");
	}
	/*
	 * Parametrized constructor
	 */
	public EDIErrorQueueDetailsPanel(String errorId, EDIErrorQueueMaintenancePanel errorQueueMaintenance) {
		this.errorId = errorId;
		this.errorQueueMaintenance = errorQueueMaintenance;
	}
	
	/**
	 * Invoked when this content frame is first opened.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		getErrorQueueDataBasedonErrorId();
	}
	
	/**
	 * Sets the minimum size of EDIErrorQueueDetails 
	 */
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Initializes the content pane objects.
	 */
	@Override
	public void initContent() {
		setTitle("EDI Error Queue Details");
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(800, 800));
		setBorder(BorderFactory.createTitledBorder("EDI Error Details"));
		add(createEclipseTable().getScrollContainer(), BorderLayout.CENTER);
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}
	/**
	 * Will return the external menus, which means the external menus will be show in the main Menubar.
	 */
	@Override
	public Component[] getExternalMenus() {
		// Three slots are made but only two menus are filled; the last stays null.
		EMenu[] externalMenus = new EMenu[3];

		EMenu fileMenu = new EMenu("File", 'F', this, this);
		fileMenu.setParentPane(this);
		fileMenu.addItem("Delete", 'D', KeyEvent.VK_D, this, false, false);
		fileMenu.addItem("PrinT", 'T', KeyEvent.VK_T, this, false, false);
		fileMenu.addExitItem(this);
		EMenu optionsMenu = new EMenu("Options", 'O', this, this);
		optionsMenu.setParentPane(this);
		optionsMenu.addItem("Auto Setup", 'A', KeyEvent.VK_A, this, false, false);
		optionsMenu.addItem("Requeue", 'R', KeyEvent.VK_R, this, false, false);
		optionsMenu.addItem("Profile Maint", 'P', KeyEvent.VK_P, this, false, false);
		addSubIdMenu = optionsMenu.addItem("Add Sub-ID", 'S', KeyEvent.VK_S, this, false, false);

		externalMenus[0] = fileMenu;
		externalMenus[1] = optionsMenu;
		return externalMenus;
	}
	/**
	 * Handles the action commands initiated from the menus.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String menuCmd = evt.getActionCommand();
		switch (menuCmd) {
		case "PrinT":
			printData();
			break;
		case "Delete":
			deleteData();
			break;
		case "Auto Setup":
			autoSetup();
			break;
		case "Requeue":
			reQueue();
			break;
		case "Profile Maint":
			profileMaintenance();
			break;
		case "Add Sub-ID":	
			addSubId();
			break;
		case "Exit":
			closeWindow();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean windowCloseAllowed() {
		return true;
	}
	
	private EclipseTable createEclipseTable() {
		EclipseTableColumn[] columns = new EclipseTableColumn[1];
		columns[0] = TableColumnFactory.createReadOnlyColumn("", false, 15);
		eclipseTable = new EclipseTable(columns, false, false);
		eclipseTable.getTableHeader().setEnabled(false);
		eclipseTable.setAutoCreateRowSorter(false);
		eclipseTable.setEditable(false);
		eclipseTable.setHelpID("EDIErrorQueue_DetailsTable");
		eclipseTable.setPopupMenuItems(getContextMenu());
		return eclipseTable;
	}
	/**
	 * get the data based on selected error queue row data from EDI.ERROR.QUEUE subroutine
	 */
	private void getErrorQueueDataBasedonErrorId() {

		try {
			// The same seven-argument routine serves GET, AUTOSETUP, REQUEUE, DELETE and LOAD; arg
			// 3 is the command, arg 4 the returned error text, and arg 0 carries the record both
			// ways.
			EclipseSubroutine errorQueueSubroutine = new EclipseSubroutine("EDI.ERROR.QUEUE.MAIN", 7);
			errorQueueSubroutine.setArg(0, resultArray);
			errorQueueSubroutine.setArg(1, errorId);
			// Pass GET as CMD
			errorQueueSubroutine.setArg(3, "GET");
			// call the subroutine
			errorQueueSubroutine.call();
			// get the return message
			String errorMsg = errorQueueSubroutine.getArg(4);
			// if we get the error after call the subroutine
			if (!errorMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("get_error", this, errorMsg);
				// closeWindow does not return from this method, so the table is still filled from
				// whatever arg 0 holds.
				closeWindow();
			}
			// dyn array will return into first argument of the subroutine
			resultArray = new EDynArray(errorQueueSubroutine.getArg(0));
			EDynArray tableData = new EDynArray();
			// getting all records from resultArray
			for (int i = 1; i <= resultArray.dcount(); i++) {
				// Each record is one table row; char 253 (the value mark) is shown as '^' so a
				// multi-valued record stays on a single readable line.
				tableData.set(i, -1, resultArray.get(i).toString().replace((char) 253, '^'));
			}
			eclipseTable.setData(tableData, false, "", "");
			
			// Add Sub-ID is offered only when the first record carries the "Partner Sub-ID Not
			// Found" text; the menu item and its popup twin are kept in step.
			boolean enableAddSubIdMenu = resultArray.get(1).toString().contains("Partner Sub-ID Not Found");
			addSubIdMenu.setEnabled(enableAddSubIdMenu);
			// addSubIdPopMenu is built by getContextMenu during initContent, so it exists by the
			// time the frame opens.
			addSubIdPopMenu.setEnabled(enableAddSubIdMenu);
		} catch (SessionException e) {
			LOGGER.error("Error while retrieving the Error Queue Datas " + e.fillInStackTrace());
		}
	}
	/**
	 * previewing  the data based on selected error queue row data from EDI.PRINT.DOC.ID subroutine
	 */
	private void printData() {
		try {
			EDynArray clonedPData =  resultArray.clone();
			// The first two records are dropped from the copy before printing; the clone leaves
			// resultArray itself untouched for the other actions.
			clonedPData.delete(1);
			clonedPData.delete(1);
			EclipseSubroutine printSubroutine = new EclipseSubroutine("EDI.PRINT.DOC.ID", 4);
			printSubroutine.setArg(0, clonedPData);
			// Pass VIEW as CMD
			printSubroutine.setArg(1, "VIEW");
			// call the subroutine
			printSubroutine.call();
			// get the return message
			String errroMsg = printSubroutine.getArg(2);
			// get the return value
			String docId = printSubroutine.getArg(3);
			// if we get the documentId after call the subroutine
			if (!docId.equals("")) {
				ReportViewer viewer = new ReportViewer(docId, false);
				viewer.setPreferredSize(new Dimension(1000, 1000));
				EclipseWindowController.showDialog(this, viewer, false, true);
			} else {
				// If we get any error message
				if (errroMsg.equals(""))
					errroMsg = "Unable to Generate Document";
				EclipseOptionPane.showErrorMessage("print_error", this, errroMsg);
			}
		} catch (Exception e) {
			LOGGER.error("Error while previewing the the Error Queue Datas " + e.fillInStackTrace());
		}
	}
	/**
	 * invoke the EDI.ISA.MAINT eterm program
	 */
	private void profileMaintenance() {
		EtermLoader.openProgramInEterm("EDI.ISA.MAINT", null);
	}
	/**
	 * autosetup  the data based on selected error queue row data from EDI.ERROR.QUEUE subroutine
	 */
	private void autoSetup() {
		try {
			EclipseSubroutine errorQueueSubroutine = new EclipseSubroutine("EDI.ERROR.QUEUE.MAIN", 7);
			errorQueueSubroutine.setArg(0, resultArray);
			errorQueueSubroutine.setArg(1, errorId);
			// Pass AUTOSETUP as CMD
			errorQueueSubroutine.setArg(3, "AUTOSETUP");
			// call the subroutine
			errorQueueSubroutine.call();
			// get the return message
			String errorMsg = errorQueueSubroutine.getArg(4);
			// if we have any error after execute the subroutine
			if (!errorMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("autoSetup_error", this, errorMsg);
				return;
			}
			/**
			 * if not we are expecting arg-5 implies the id to open in EDI.ISA.MAINT and arg-6 implies
			 * the set-up messages
			 */
			String id = errorQueueSubroutine.getArg(5);
			EDynArray autpsetupMsg = new EDynArray(errorQueueSubroutine.getArg(6));
			for (int i = 1; i <= autpsetupMsg.dcount(); i++)
				EclipseOptionPane.showMessageDialog("autosetup_msg", this, autpsetupMsg.get(i));
			EtermLoader.openProgramInEterm("EDI.ISA.MAINT", id);
		} catch (SessionException e) {
			LOGGER.error("Error while retrieving the Error Queue Datas " + e.fillInStackTrace());
		}
	}
	/**
	 * requeue  the data based on selected error queue row data from EDI.ERROR.QUEUE subroutine
	 */
	private void reQueue() {
		try {
			// A clone is sent so the subroutine cannot write into resultArray through arg 0.
			EDynArray requeueArray = resultArray.clone();
			EclipseSubroutine errorQueueSubroutine = new EclipseSubroutine("EDI.ERROR.QUEUE.MAIN", 7);
			errorQueueSubroutine.setArg(0, requeueArray);
			errorQueueSubroutine.setArg(1, errorId);
			errorQueueSubroutine.setArg(3, "REQUEUE");
			// call the subroutine
			errorQueueSubroutine.call();
			// get the return message
			String errorMsg = errorQueueSubroutine.getArg(4);
			// if we have any error after execute the subroutine
			if (!errorMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("requeue_error", this, errorMsg);
				return;
			}
			EclipseOptionPane.showMessageDialog("requeue", this, "Error Queue data is successfully requeued");
			// The parent list is reloaded before closing so the requeued entry's new state shows
			// there at once.
			errorQueueMaintenance.loadEDIErrorsData();
			closeWindow();
		} catch (SessionException e) {
			LOGGER.error("Error while retrieving the Error Queue Datas " + e.fillInStackTrace());
		}
	}
	/**
	 * addSubId  the data based on selected error queue row data from EDI.ERROR.QUEUE.ADD.SUBID and get send code list
	 */
	private void addSubId() {
		EDynArray shipAccountIdDynArray = null;
		InputField shipAccountIdInputField = new InputField("shipAccountId", new Validation("S:VERF.CUS.ID", ""),
				-1, true);
		shipAccountIdDynArray = EclipseOptionPane.showInputDialog("ship_accId", this, "Enter Eclipse Ship To Account:", shipAccountIdInputField);
		// A blank result means the input dialog was cancelled or left empty, so nothing is sent.
		if(shipAccountIdDynArray.toString().isBlank()) {
			return;
		}
		// Getting Value from EDynArray
		String shipAccountId = shipAccountIdDynArray.get(1, 1, 1).toString();
		if(shipAccountId == null || shipAccountId.isBlank()  ){
			EclipseOptionPane.showErrorMessage("error_msg", this, "Eclipse Ship To Account ID is required!");
			return;
		}
		EDynArray subIdDataArray = new EDynArray();
		subIdDataArray.set(1, shipAccountId);
		try {
			EclipseSubroutine initSubroutine = new EclipseSubroutine("EDI.ERROR.QUEUE.ADD.SUBID", 4);
			initSubroutine.setArg(0, "INIT");
			initSubroutine.setArg(1, resultArray);
			initSubroutine.setArg(2, subIdDataArray);
			// call the subroutine
			initSubroutine.call();
			// get the return message
			String errorMsg = initSubroutine.getArg(3);
			// if we have any error after execute the subroutine
			if (!errorMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("addsubId_error", this, errorMsg);
				return;
			}
			// INIT hands back the filled sub-id record in arg 2; field 5 holds the send ids, field
			// 4 the partner name and field 8 a flag.
			subIdDataArray = new EDynArray(initSubroutine.getArg(2));
			getSendCodeList(subIdDataArray);
			// When field 8 is true the entry is requeued at once, which also reloads the parent
			// list and closes this window; otherwise only the reload and close are done here.
			if(Tools.uniBoolean(subIdDataArray.get(8))) {
				reQueue();
			}else { //refresh the list in EDI Error Queue Main Panel
				errorQueueMaintenance.loadEDIErrorsData();
				closeWindow();
			}
		} catch (SessionException e) {
			LOGGER.error("Error while retrieving the Error Queue Datas " + e.fillInStackTrace());
		}
	}
	/**
	 * get send code list based on selected error queue row data from EDI.ERROR.QUEUE.ADD.SUBID
	 */
	private void getSendCodeList(EDynArray subIdDataArray) {
		String sendIDS = subIdDataArray.get(5).toString();
		// The send-code prompt appears only when the record has send ids.
		if(!sendIDS.isEmpty()) {
			String tradingPartnerName = subIdDataArray.get(4).toString().trim();
			// Option type 5 and the answer 6 are the values this dialog is given and checked
			// against; any other answer skips adding a code.
			int isAddCode = EclipseOptionPane.showConfirmDialog("addsendCode", this,
					"Send Codes have been set up for '"+tradingPartnerName+"'. Add this code to the Send Code Table?","Add Send Code", EclipseOptionPane.YES_NO_OPTION);
			if(isAddCode == EclipseOptionPane.YES_OPTION) {
				try {
					EclipseSubroutine getCodeListSubroutine = new EclipseSubroutine("EDI.ERROR.QUEUE.ADD.SUBID",4);
					getCodeListSubroutine.setArg(0, "GET.CODE.LIST");
					getCodeListSubroutine.setArg(2, subIdDataArray);
					// call the subroutine
					getCodeListSubroutine.call();
					// get the return message
					String errorMsg = getCodeListSubroutine.getArg(3);
					// if we have no error after execute the subroutine
					if (errorMsg.equals("")) {
						subIdDataArray = new EDynArray(getCodeListSubroutine.getArg(2));
						// Field 7 of the returned record is raised one level and handed to the
						// picker; a null or blank result means no code was chosen.
						String returnVal = EclipseWindowController.showDialog(this, new EDIErrorQueueAddSubIDPanel(subIdDataArray.get(7).raise(1)),
								true);
						if (returnVal != null && !returnVal.isBlank())
							updateNewCode(returnVal, subIdDataArray);
						// On success the method ends here; the error dialog below is reached only
						// when the subroutine reported a message.
						return;
					}
					EclipseOptionPane.showErrorMessage("getsendcodelist_error", this, errorMsg);
				} catch (SessionException e) {
					LOGGER.error("Error while retrieving the send code list: " +e.fillInStackTrace());
				}
			}
		}
	}
	/**
	 * update new send code business logic to EDI.ERROR.QUEUE.ADD.SUBID
	 */
	public void updateNewCode(String newCode, EDynArray subIdDynArray) {
		try {
			subIdDynArray.set(2, newCode);
			EclipseSubroutine initSubroutine = new EclipseSubroutine("EDI.ERROR.QUEUE.ADD.SUBID", 4);
			initSubroutine.setArg(0, "NEW.CODE.ADD");
			initSubroutine.setArg(2, subIdDynArray);
			initSubroutine.call();
			// get the return message
			String errorMsg = initSubroutine.getArg(3);
			// if we have any error after execute the subroutine
			if (!errorMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("updatecode_error", this, errorMsg);
			}
		} catch (SessionException e) {
			LOGGER.error("Error while updating new send code: " +e.fillInStackTrace());
		}
	}
	/**
	 * deleteData for deleting the data based on selected error queue row data from EDI.ERROR.QUEUE
	 */
	private void deleteData() {
		int isDeleteRequired = EclipseOptionPane.showDeleteDialog(this, "Do you want to delete?", new StringBuffer());
		// A result of 1 from the delete dialog declines the delete; any other value goes ahead.
		if(isDeleteRequired == EclipseOptionPane.NO_OPTION) {
			return;
		}
		try {
			EclipseSubroutine errorQueueSubroutine = new EclipseSubroutine("EDI.ERROR.QUEUE.MAIN", 7);
			// Only the error id is needed to delete; arg 0 is left unset.
			errorQueueSubroutine.setArg(1, errorId);
			// Pass DELETE as CMD
			errorQueueSubroutine.setArg(3, "DELETE");
			// call the subroutine
			errorQueueSubroutine.call();
			// get the return message
			String errorMsg = errorQueueSubroutine.getArg(4);
			// if we have any error after execute the subroutine
			if (!errorMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("delete_error", this, errorMsg);
				return;
			}
			EclipseOptionPane.showMessageDialog("delete", this, "Error Queue data is successfully deleted");
			errorQueueMaintenance.loadEDIErrorsData();
			closeWindow();
		} catch (SessionException e) {
			LOGGER.error("Error while retrieving the Error Queue Datas " + e.fillInStackTrace());
		}
	}
	/**
	 * Get the Menu Items for RightClick menu
	 * @return eMenuItems
	 */
	private EMenuItem[] getContextMenu() {
		// The Add Sub-ID item is kept in a field so its enabled state can follow the File menu's
		// item.
		EMenuItem[] eMenuItems = new EMenuItem[6];

		eMenuItems[0] = new EMenuItem("Auto Setup");
		eMenuItems[0].addActionListener(this);
		eMenuItems[1] = new EMenuItem("Requeue");
		eMenuItems[1].addActionListener(this);
		eMenuItems[2] = new EMenuItem("Profile Maint");
		eMenuItems[2].addActionListener(this);
		addSubIdPopMenu = new EMenuItem("Add Sub-ID");
		addSubIdPopMenu.addActionListener(this);
		eMenuItems[3] = addSubIdPopMenu;
		eMenuItems[4] = new EMenuItem("PrinT");
		eMenuItems[4].addActionListener(this);
		eMenuItems[5] = new EMenuItem("Delete");
		eMenuItems[5].addActionListener(this);
		return eMenuItems;
	}
}
