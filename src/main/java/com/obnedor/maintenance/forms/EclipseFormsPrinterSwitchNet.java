package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.reports.PhantomExecute;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * 	Utility allows customer to update network printer paths used by Eclipse forms.
 * 	Uses EclipseFormsPrinterSwitchExcept to display exceptional cases found during the update.
 *
 */
public class EclipseFormsPrinterSwitchNet extends ContentPane implements ActionListener {

	/* Menu Components */
	private EMenu menus[];
	private EButton beginButton;
	private EButton clearButton;
	private EButton loadButton;

	private Boolean closeAble;
	private Boolean fromSave = false;		// flag to indicate save was performed before close
	private Boolean runBefore = false;

	private int reportFlag;
	private int backgroundFlag;					// flag to indicate if process should run in the background

	private char pathSep = '\\';				// printer path separator
	private InputField currPrintPath;
	private InputField newPrintPath;

	private String phantomRoutine;				// name of phantom
	private String controlRoutine;				// name of subroutine for controlling phantom

	private String reportTitle = "Eclipse Forms Printer Update Utility Exception Report";	// report title
	private UUID seshGUID;
	private EclipseFormsPrinterSwitchExcept printerExcept;

	protected static final int REPORT_ACTION = 1;
	protected static final int CHK_PREV_ACTION = 2;
	protected static final int CLEANUP = 6;
	protected static final int ARG_COUNT = 8;

	protected static final Logger LOGGER = Logger.getLogger(EclipseFormsPrinterSwitchNet.class);

	private static final long serialVersionUID = 3784420663763753309L;

	public EclipseFormsPrinterSwitchNet() {

		phantomRoutine = "ECL.PH.FORMS.SWAP.PTR";
		controlRoutine = "ECL.FORMS.SWAP.PTR.INFO";
		reportFlag = REPORT_ACTION;
		backgroundFlag = 0;
		closeAble = true;
		// Each instance gets its own random session key, used for the rest of the window's life.
		seshGUID = UUID.randomUUID();
		printerExcept = new EclipseFormsPrinterSwitchExcept();
	}

	/** (non-Javadoc)
	 * @return hasExternalMenus
	 * @see com.obnedor.ContentPane#hasExternalMenus()
	 */
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/** (non-Javadoc)
	 * @return getExternalMenus 
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	@Override
	public Component[] getExternalMenus() {
		return menus;
	}

	/** 
	 * Obtain begin, clear, and load buttons to View the toolbar.
	 * @return (EButton[]) Array consisting of begin, clear, and load buttons
	 * @see com.obnedor.ContentPane#getPredefinedToolbarButtons()
	 */
	@Override
	public EButton[] getPredefinedToolbarButtons() {
		
		ImageIcon beginIcon = getBeginActionIcon();
		
		// If the icon cannot be loaded, the button falls back to showing its text description.
		if (beginIcon == null) {
			beginButton = new EButton("beginButton", getBeginActionDescription());
		} else {
			beginButton = new EButton("beginButton", beginIcon);
		}

		/* Remove border and margin around the toolbar buttons */
		beginButton.setMargin(new Insets(2, 0, 2, 0));
		beginButton.setBorderPainted(false);
		beginButton.setFocusPainted(false);
		beginButton.setFocusable(false);
		beginButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				beginButton.setBorderPainted(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				beginButton.setBorderPainted(false);
			}
		});
		beginButton.setToolTipText(getBeginActionToolTip());
		beginButton.setActionCommand("Begin");
		beginButton.addActionListener(this);
		// Only the begin button is registered as view-only. Clear and load stay usable after a run
		// so exceptions can still be managed.
		addViewOnlyComponent(beginButton);

		ImageIcon clearIcon = getDeleteActionIcon();
		if (clearIcon == null) {
			clearButton = new EButton("clearButton", getDeleteActionDescription());
		} else {
			clearButton = new EButton("clearButton", clearIcon);
		}

		// Remove border and margin around the toolbar buttons
		clearButton.setMargin(new Insets(2, 0, 2, 0));
		clearButton.setBorderPainted(false);
		clearButton.setFocusPainted(false);
		clearButton.setFocusable(false);
		clearButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				clearButton.setBorderPainted(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				clearButton.setBorderPainted(false);
			}
		});
		clearButton.setToolTipText(getDeleteActionToolTip());
		clearButton.setActionCommand("Clear");
		clearButton.addActionListener(this);

		ImageIcon loadIcon = getLoadPreviousActionIcon();
		if (loadIcon == null) {
			loadButton = new EButton("loadButton", getLoadPreviousActionDescription());
		} else {
			loadButton = new EButton("loadButton", loadIcon);
		}
		// Remove border and margin around the toolbar buttons
		loadButton.setMargin(new Insets(2, 0, 2, 0));
		loadButton.setBorderPainted(false);
		loadButton.setFocusPainted(false);
		loadButton.setFocusable(false);
		loadButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				loadButton.setBorderPainted(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				loadButton.setBorderPainted(false);
			}
		});
		loadButton.setToolTipText(getLoadPreviousActionToolTip());
		loadButton.setActionCommand("Load");
		loadButton.addActionListener(this);

		ArrayList<EButton> buttonList = new ArrayList<EButton>();
		buttonList.add(beginButton);
		// The toolbar shows the buttons in this order: Begin, Load Previous, Clear All.
		buttonList.add(loadButton);
		buttonList.add(clearButton);

		// Transfer to array to return to superclass.
		EButton[] buttons = new EButton[buttonList.size()];
		return buttonList.toArray(buttons);
	}

	/**
	 * Custom display interface
	 */
	@Override
	public void initContent() {

		setLayout(new BorderLayout(0, 0));

		JPanel mainPanel = new JPanel();
		add(mainPanel, BorderLayout.NORTH);
		GridBagLayout gbl_mainPanel = new GridBagLayout();
		mainPanel.setLayout(gbl_mainPanel);
		GridBagConstraints gc_labels = Tools.createConstraints();
		GridBagConstraints gc_fields = Tools.createConstraints();

		ELabel lblCurPrintPath = new ELabel("currPrintPath", "Current Printer Path");
		gc_labels.gridx = 0;
		gc_labels.gridy = 0;
		mainPanel.add(lblCurPrintPath, gc_labels);

		// Backslashes must be accepted because the path separator checked in checkUpdateAllowed is
		// a backslash.
		currPrintPath = new InputField("currPrintPath", null, -1, false);
		lblCurPrintPath.setLabelFor(currPrintPath);
		currPrintPath.setBackSlashAllowed(true);
		gc_fields.gridx = 1;
		gc_fields.gridy = 0;
		gc_fields.weightx = 1;
		mainPanel.add(currPrintPath, gc_fields);

		ELabel lblNewPrinterPath = new ELabel("newPrintPath", "New Printer Path");
		gc_labels.gridx = 0;
		gc_labels.gridy = 1;
		mainPanel.add(lblNewPrinterPath, gc_labels);

		newPrintPath = new InputField("newPrintPath", null, -1, false);
		lblNewPrinterPath.setLabelFor(newPrintPath);
		newPrintPath.setBackSlashAllowed(true);
		gc_fields.gridx = 1;
		gc_fields.gridy = 1;
		mainPanel.add(newPrintPath, gc_fields);
		
		JPanel exceptionsPanel = new JPanel();
		GridBagLayout gbl_exceptionsPanel = new GridBagLayout();
		GridBagConstraints gc_exceptions = Tools.createConstraints();
		gc_exceptions.gridx = 0;
		gc_exceptions.gridy = 0;
		gc_exceptions.fill = GridBagConstraints.BOTH;
		gc_exceptions.weightx = 1;
		gc_exceptions.weighty = 1;
		exceptionsPanel.setLayout(gbl_exceptionsPanel);
		exceptionsPanel.add(printerExcept, gc_exceptions);
		add(exceptionsPanel, BorderLayout.CENTER);

		setTitle("Eclipse Forms Printer Update Utility");

		addViewOnlyComponent(currPrintPath);
		addViewOnlyComponent(newPrintPath);

		createMenus();
    }

	/** (non-Javadoc)
	 * @see com.obnedor.ContentPane#hasPrintAbility()
	 */
	public boolean hasPrintAbility() {
		return false;
	}

	//////////////////////
	// Menu Creation
	//////////////////////

	private void createMenus() {
		// Display interface menu.
		menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F', this, this);
		EMenuItem beginMenuItem = menus[0].addItem("Begin", KeyEvent.VK_B, 0, true, true);
		beginMenuItem.setIcon(getBeginActionIcon());
		EMenuItem loadMenuItem = menus[0].addItem("Load Previous", "Load", KeyEvent.VK_L, 0, this, true, true);
		loadMenuItem.setIcon(getLoadPreviousActionIcon());
		
		EMenuItem clearMenuItem = menus[0].addItem("Clear All", "Clear", KeyEvent.VK_C, 0, this, true, true);
		clearMenuItem.setIcon(getDeleteActionIcon());
		
		EMenuItem saveMenuItem = menus[0].addItem("Save", KeyEvent.VK_S, 0, true, true); 
		menus[0].addSeparator();
		EMenuItem resetMenuItem = menus[0].addItem("Reset Display", "Reset", KeyEvent.VK_R, 0, this, true, true);

		menus[0].addSeparator();
		menus[0].addExitItem();

		// These items are taken out of view-only handling so that Load, Clear, Save and Reset stay
		// available while the display is locked.
		removeViewOnlyComponent(loadMenuItem);
		removeViewOnlyComponent(clearMenuItem);
		removeViewOnlyComponent(saveMenuItem);
		removeViewOnlyComponent(resetMenuItem);
	}

	public ImageIcon getBeginActionIcon() {
		return ImageLoader.getImageIcon("play16.gif");
	}

	public ImageIcon getDeleteActionIcon() {
		return ImageLoader.getImageIcon("delete_small.png");
	}

	public ImageIcon getLoadPreviousActionIcon() {
		return ImageLoader.getImageIcon("folder_open.gif");
	}

	/**
	 * Obtain text description of begin toolbar button
	 * @return Text description of action.
	 */
	public String getBeginActionDescription() {
		return "Begin";
	}

	/**
	 * Obtain text description of clear toolbar button
	 * @return Text description of action.
	 */
	public String getDeleteActionDescription() {
		return "Clear All";
	}

	/**
	 * Obtain text description of loadPrevious toolbar button
	 * @return Text description of action.
	 */
	public String getLoadPreviousActionDescription() {
		return "Load Previous";
	}

	public String getBeginActionToolTip() {
		return "Begin processing updates to network printer paths";
	}

	/**
	 * Returns toolTipText for delete action
	 * @return Text description of action.
	 */
	public String getDeleteActionToolTip() {
		return "Clear all previous exceptions from table.";
	}

	/**
	 * Returns toolTipText for load previous details action.
	 * @return Text description of action.
	 */
	public String getLoadPreviousActionToolTip() {
		return "Load previously encountered exceptions into the table.";
	}

	protected String getReportTitle() {
		return reportTitle;
	}

	/**
	 * Return name of phantom to be run.
	 * @return String
	 */
	protected String getPhantomRoutine() {
		return phantomRoutine;
	}

	/**
	 * Return name of subroutine for controlling phantom.
	 * @return String
	 */
	protected String getControlRoutine() {
		return controlRoutine;
	}

	protected EDynArray getParameterList() {
		// Create parameter list to use when running the phantom report
		EDynArray parameterList = new EDynArray();

		parameterList.insert(1, currPrintPath.getID());
		parameterList.insert(2, newPrintPath.getID());

		parameterList.insert(3, reportFlag);
		parameterList.insert(4, backgroundFlag);

		// The session key ties the phantom's output to this window. The Clear, cleanup and load
		// calls all pass the same seshGUID.
		parameterList.insert(5, seshGUID);				// session key
		parameterList.insert(6, REPORT_ACTION);

		// Positions 1 to 6 are fixed: current path, new path, report flag, background flag,
		// session key and action. Inserting out of order or renumbering shifts every later value.
		return new EDynArray(parameterList);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		String cmd = evt.getActionCommand();

		if (cmd.equals("Exit"))	{

			// The window is closed first and the session data is cleaned afterwards.
			closeWindow();
			cleanUp();

		} else if (cmd.equals("Interactive")) {

			backgroundFlag = 0;

		} else if (cmd.equals("Background")) {

			backgroundFlag = 1;

		} else if (cmd.equals("Begin")) {
		
			Boolean beginAllowed = checkUpdateAllowed();

			if (beginAllowed) {

				// The first Begin only sets runBefore. Each later Begin first calls beginAgain,
				// which cleans session data through the control routine and resets the counters
				// and table, so results from the previous run do not mix in.
				if (runBefore) {
					beginAgain();
				} else {
					runBefore = true;
				}

				// In background mode the window closes right after the phantom is started.
				// Interactive mode instead starts the progress display before the phantom, so the
				// table follows the run.
				if (backgroundFlag == 1) {

					// This runs before the phantom in both branches, so data left by an earlier
					// run under this session key is cleared first.
					clearPreviousUndo();

					runPhantomUpdate();

					closeWindow();

				} else {

					clearPreviousUndo();

					performUpdate();

					runPhantomUpdate();
				}
			}
		} else if (cmd.equals("Clear")) {
			
			String confirmMessage = "This action clears all exceptions currently displayed in the table. "
					+ "To access them again, you must re-select.";
			int resp = EclipseOptionPane.showConfirmDialog("confirmClear", this, confirmMessage);
			// proceed only on confirmation (response 3)
			if (resp == EclipseOptionPane.OK_OPTION) {
				
				// get printer IDs of displayed exceptions
				EDynArray ptrsToClear = printerExcept.getAdditionalData("PrinterID");
	
				// clear table		
				beginAgain();
	
				// clear stored exception data
				EclipseSubroutine subr = new EclipseSubroutine(getControlRoutine(), ARG_COUNT);
				// Argument 5 carries the action code and argument 4 the session key, the same
				// layout cleanUp and clearPreviousUndo use. Argument 7 lists the printer IDs whose
				// stored exceptions are cleared.
				subr.setArg(5, 8);
				subr.setArg(4, seshGUID.toString());
				subr.setArg(7, ptrsToClear);
	
				try {
					subr.call();
				} catch (SessionException e1) {
					subCallError(e1.getMessage());
				}
	
				// put view back to normal
				setViewOnly(false);
			}

		} else if (cmd.equals("Load")) {
			
			// Parent and session key are set before loading so that the exceptions shown belong to
			// this session.
			printerExcept.setParent(this);
			printerExcept.setGUID(seshGUID);
			
			printerExcept.loadPrevious();
			
		} else if (cmd.equals("Save")) {
			// Disregard exceptions on save.
			fromSave = true;
			closeWindow();
			cleanUp();

		} else if (cmd.equals("Reset")) {
			
			beginAgain();
			setViewOnly(false);
		}
	}

	private Boolean checkUpdateAllowed() {
		// Checks if necessary information has been supplied

		String currPath = currPrintPath.getID();
		if (currPath.equals("")) {
			showErrorMsg("Current Printer Path ", 1);
			currPrintPath.requestFocus();
			return false;
		} 
		
		String newPath = newPrintPath.getID();
		if (newPath.equals("")) {
			showErrorMsg("New Printer Path ", 1);
			newPrintPath.requestFocus();
			return false;			
		}

		// The comparison is exact and case-sensitive, so paths differing only in letter case count
		// as different.
		if (newPath.equals(currPath)) {
			showErrorMsg("Current Path and New Path cannot be the same.", 2);
			return false;
		}

		// Both paths are known non-empty here because blank input returned above, so charAt(length
		// - 1) cannot go out of range.
		char lastCurr = currPath.charAt(currPath.length() -1);
		char lastNew = newPath.charAt(newPath.length() -1);
		
		// A trailing separator must match on both sides. For example, "\\srv\old\" with
		// "\\srv\new" is rejected, while "\\srv\old" with "\\srv\new" passes.
		if ((lastCurr == pathSep) || (lastNew == pathSep)) {
			if (lastCurr != lastNew) {
				showErrorMsg("If one of the printer paths entered ends with the " + pathSep + " character then both must.", 2);
				return false;
			}
		}				
		
		return true;
	}

	/**
	 * Display Error message 
	 * @param whatError - String representing which input screen item caused the error, or the full message
	 * @param indx - int flag (1 - input item blank; 2 - message shown as is)
	 */
	public void showErrorMsg(String whatError, int indx) {

		String errorString = "";

		// Any other indx leaves the message empty, and the dialog is still shown.
		switch (indx)	{

	 	  case 1 :
			  errorString = whatError + " must not be blank!";
			break;

		  case 2 :
			  errorString = whatError; 
			 break;

		  default :
			  ;
		}

		EclipseOptionPane.showErrorMessage("showErrorMsg", this, errorString, getTitle());
	}

	private void performUpdate() {
		
		printerExcept.setParent(this);
		printerExcept.setGUID(seshGUID);
		
		printerExcept.showProgress(true);
		printerExcept.updateStats();
		
	}

	private void runPhantomUpdate() {

		int reportOption = 3;

		// The parameter list is copied again, so the phantom gets its own array.
		EDynArray parameters = new EDynArray(getParameterList());

		String phantom = getPhantomRoutine();

		PhantomExecute.startReport(this, reportOption, getReportTitle(), phantom, parameters, null, "");
	}

	private void clearPreviousUndo() {

		try {
			EclipseSubroutine subr = new EclipseSubroutine(controlRoutine, ARG_COUNT, this);
			subr.setArg(5, CHK_PREV_ACTION);
			subr.setArg(4, seshGUID.toString());

			subr.call();

		} catch (SessionException e) {
			// A failure here is only logged, so Begin still goes on and starts the update.
			LOGGER.error("Could not remove info from previous update", e);
		}
	}

	private void beginAgain() {
		// Clean up old session
		cleanUp();

		// Clear Table and Status
		printerExcept.setRecsProcessed(0);
		printerExcept.setTotRecs(0);
		printerExcept.setExcFound(0);
		printerExcept.setRecsUpdated(0);

		printerExcept.clearTable();
		printerExcept.displayRow();
		printerExcept.repaintStats();
		closeAble = true;
	}

	private void cleanUp() {

		// clean up session data through the control routine
		EclipseSubroutine subr = new EclipseSubroutine(getControlRoutine(), ARG_COUNT, this);
		subr.setArg(5, CLEANUP);
		subr.setArg(4, seshGUID.toString());

		try {
			subr.call();

		} catch (SessionException e) {
			// The error is shown to the user but not rethrown. Callers such as Exit and beginAgain
			// continue regardless.
			subCallError(e.getMessage());
		}
	}

	protected void setCloseAble(Boolean cf) {
		closeAble = cf;
	}

	@Override
	public boolean windowCloseAllowed() {

		// The cancel prompt is only consulted when records were counted. Its answer is stored in
		// closeAble and stays in effect for later close attempts until the table is cleared.
		if (!fromSave) {
			if (printerExcept.getTotRecs() !=0) {
				closeAble =printerExcept.doCancel();
			}
		}
		return closeAble;
	}

	private void subCallError(String msg) {
		String errorString = "Error calling " + getControlRoutine() + System.lineSeparator() + msg;
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, errorString, getTitle());
	}
}
