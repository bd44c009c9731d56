package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.table.TableRowSorter;

public class EDIErrorQueueMaintenancePanel extends ContentPane {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(EDIErrorQueueMaintenancePanel.class);
	private final String[] COLUMNNAMES = new String[] {"Error ID","Error Description"};
	private EDynArray resultArray = null;
	private EclipseTable table= null;
	/**
	 * Default constructor needed for panels/dialogs on the application menu.
	 */
	public EDIErrorQueueMaintenancePanel() {
		super("EDI Error Queue Maintenance");
	}
	
	/**
	 * Invoked when this content frame is first opened.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		resultArray = new EDynArray();
		loadEDIErrorsData();
	}
	
	
	/**
	 * Initialize All panel components
	 */
	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(800, 500));
		setBorder(BorderFactory.createTitledBorder("EDI Errors"));
		add(createEclipseTable().getScrollContainer(),BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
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
		EMenu[] externalMenus = new EMenu[3];

		EMenu fileMenu = new EMenu("File", 'f', this, this);
		fileMenu.setParentPane(this);
		fileMenu.addExitItem(this);

		externalMenus[0] = fileMenu;
		return externalMenus;
	}
	/**
	 * Handles the action commands initiated from the menus.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String menuCmd = evt.getActionCommand();
		switch (menuCmd) {
		case "Exit":
			closeWindow();
			break;
		case "View Details":
			//open the errorQueueDetails
			openErrorQueueDetails();
			break;
		default:
			break;
		}
	}

	/**
	 * Invoked before a close request for this window is allowed.
	 * @return true if allowed, otherwise false.
	 */
	@Override
	public boolean windowCloseAllowed() {
		return true;
	}
	/**
	 * Create the main EDI Error Queue Table with mouse Listener and context menu items
	 * @return table
	 */
	private EclipseTable createEclipseTable() {
		// The override makes every cell read-only whatever the column settings say.
		table = new EclipseTable(buildColumns(), false, false, false, false) {
			private static final long serialVersionUID = -4667056683310192778L;
			@Override
			public boolean isCellEditable(int row, int col) {return false;}
		};
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a double click opens the details; single clicks just change the selection.
				if(e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2) {
					openErrorQueueDetails();
				}
			}
		});

		table.setPopupMenuItems(getContextMenu());
		// The sorter wraps the table model directly, so the model must be an EclipseTableModel.
		table.setRowSorter(new TableRowSorter<>((EclipseTableModel)table.getModel()));
		table.getTableHeader().setEnabled(false);
        table.setHelpID("EDIErrorQueueTable");
		return table;
	}
	/**
	 * EDI Error table Columns array
	 * @return columns
	 */
	private EclipseTableColumn[] buildColumns() {
		EclipseTableColumn [] columns = new EclipseTableColumn[2];
		
		columns[0] = TableColumnFactory.createReadOnlyColumn(COLUMNNAMES[0], false,15);
		columns[0].setMaxWidth(100);
		columns[1] = TableColumnFactory.createReadOnlyColumn(COLUMNNAMES[1], false,30);
		return columns;
	}
	/**
	 * Loading Error Queue data to Table for other functions(Auto Setup, Requeue, Add Sub-id, Delete) call the same function to refresh the table
	 */
	public void loadEDIErrorsData() {
		try {
			// if resultArray already have some data then clear to get new one
			if(resultArray != null) {
				// The existing array is cleared in place before being sent as arg 0 for LOAD.
				resultArray.clearValue();
			}
			EclipseSubroutine errorQueueSubroutine = new EclipseSubroutine("EDI.ERROR.QUEUE.MAIN",7);
			errorQueueSubroutine.setArg(0, resultArray);
			errorQueueSubroutine.setArg(3, "LOAD");
			//call the subroutine
			errorQueueSubroutine.call();
			//get the return message
			String errorMsg = errorQueueSubroutine.getArg(4);
			//if we get the error after calling the subroutine
			if(!errorMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("load_error", this,errorMsg);
				// The window is closed on error, but the method goes on to read the count and may
				// still show a message.
				closeWindow(false);
			}
			// Arg 2 holds the number of errors found; zero clears the table and shows a
			// notice.
			int length= Tools.uniInt(errorQueueSubroutine.getArg(2));
			if(length == 0) {
				table.setData(new EDynArray());
				EclipseOptionPane.showMessageDialog("load_error", this,"No Errors Found!!!");
				return;
			}
			resultArray = new EDynArray(errorQueueSubroutine.getArg(0));
			// load the error data onto the table
			table.setData(resultArray);
		} catch (SessionException e) {
			LOGGER.error("Error while retrieving the Error Queue Datas "+e.fillInStackTrace());
		}
	}
	/**
	 * Open the Selected Error Queue table row  to Error Queue Details Panel to see the details
	 */
	private void openErrorQueueDetails() {
		// The selected row indexes the view, which the row sorter may order differently from the
		// model.
		int selectedRow = table.getSelectedRow();
		//get the Error ID from id column
		String errorId=  table.getIDValueAt(selectedRow, 0);
		EclipseWindowController.showDialog(this,new EDIErrorQueueDetailsPanel(errorId, this), true);
	}
	/**
	 * Get the context Menu items for RIght Click menu.
	 * @return eMenuItems
	 */
	private EMenuItem[] getContextMenu() {
		EMenuItem[] eMenuItems = new EMenuItem[1];
		
		eMenuItems[0] = new EMenuItem("View Details");
		eMenuItems[0].addActionListener(this);
		return eMenuItems;
	}
    
	/**
	 * Create a status bar at the bottom of the panel to show current line info of the panel.
	 * @return statusBar
	 */
	private JPanel createStatusBar() {
		EclipseStatusBar statusBar = new EclipseStatusBar();
		// The line-info component belongs to the table, so the table must be created before the
		// status bar.
		statusBar.add("", table.getLineInfoComponent(), 10, 0.5);
		return statusBar;
	}   
}
