/*
 * A Swing pane that runs and watches a backend printer-switch process for one session UUID. It
 * shows the exceptions in a table, the chosen printer in a detail pane, and a progress bar with
 * three counters. Each backend command goes to the control routine through an EclipseSubroutine,
 * with the opcode in argument 5 and the session GUID in argument 4. A BackgroundTask worker reads
 * the session's control record every 1.5 seconds and publishes snapshots; its process and done
 * methods update the labels, table and lower pane on the event thread. The worker thread and the
 * event thread share the counters totRecs, recsProcessed, excFound and recsUpdated, and the flag
 * aborted.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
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

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

public class EclipseFormsPrinterSwitchExcept extends ContentPane implements PropertyChangeListener {

	private static final long serialVersionUID = -7299067302914986533L;

	private EclipseStatusBar statusBar;

	/**
	 * The three counter labels are written both by repaintStats and by the worker's process
	 * method, so either path can overwrite the other's last value.
	 */
	private JLabel valPrintProcessed = new ELabel("valPrint_lbl");
	private JLabel valExcEncountered = new ELabel("valExc_lbl");
	private JLabel valExcOutstanding = new ELabel("valOut_lbl");

	private EButton btnCancel;
	
	protected JProgressBar progressBar;
	private JLabel lblProcessingPrinters;

	/**
	 * Every backend call sends this GUID, and the worker builds the control record key from it as
	 * "CTRL*" plus the GUID, so it must be set before any command or poll runs.
	 */
	private UUID seshGUID;
	/**
	 * Holds the total number of printers. The worker sets it to 100 before its first poll and then
	 * to attribute 1 of the control record; doCancel treats 0 as nothing to cancel.
	 */
	private int totRecs;
	/**
	 * Counts exceptions settled in this pane, through incrementUpdated and through row deletions;
	 * the outstanding count is excFound minus this value, so 5 found with 2 updated shows 3.
	 */
	private int recsUpdated = 0;
	/**
	 * Parsed from the constructor string by Tools.uniInt; the value 1 selects the mode that reads
	 * the pending exceptions of a session.
	 */
	private int actionType = 0;

	/**
	 * Set by stopProcessing and cleared by updateStats; it ends the worker's polling loop and
	 * picks the text that done shows.
	 */
	private Boolean aborted = false;
	private Boolean closeAble;
	
	/**
	 * Printer IDs already counted in recsUpdated; it is created on first use so that a printer
	 * edited twice is counted once.
	 */
	private List<String> printerList;

	public int recsProcessed;
	public int excFound;
	public String errMessage;
	
	private EclipseFormsPrinterSwitchNet switchParent;

	protected ExceptionTable exceptionTable;

	//for display panel
	private JPanel displayPanel;

	private JSplitPane splitPane;

	protected EclipseFormsPrinterSwitchDetails detailBodyPane;
	private JPanel detailPanel;
	private JPanel progressBarPanel;
	private JPanel progressPanel;
	private boolean displayProgress;
	public ActionEvent evt;
	
	public ExceptionTableModel exceptionTableModel;
	
	protected BackgroundTask statusMonitor;

	/**
	 * Opcodes sent as argument 5 of the control routine, one for each backend command built below.
	 */
	protected static final int PAUSE_UPDATE = 3;
	protected static final int RESUME_UPDATE = 4;
	protected static final int CANCEL_AND_UNDO = 5;
	protected static final int CLEANUP = 6;
	protected static final int PROCESS_PENDING = 7;
	protected static final int DELETE_EXCEPTIONS = 8;
	protected static final int UPDATE_UNDO = 9;

	protected static final int ARG_COUNT = 8;

	/**
	 * Component names that let the two swap methods find which panel currently sits in
	 * displayPanel.
	 */
	private static final String DETAIL_NAME = "printerDetails";
	private static final String PROGRESS_NAME = "progressDetails";

	/**
	 * With "1" the constructor creates a new session GUID, shows the progress area and leaves
	 * initContent uncalled; any other value builds the UI at once with no GUID, so setGUID must
	 * come before any backend command.
	 */
	public EclipseFormsPrinterSwitchExcept(String actionType) {
		super();
		this.actionType = Tools.uniInt(actionType);

		progressBar = new JProgressBar();
		closeAble = true;

		if (this.actionType == 1) {
			seshGUID = UUID.randomUUID();
			displayProgress = true;
		}
		else {
			displayProgress = false;
			initContent();
		}
	}

	public EclipseFormsPrinterSwitchExcept() {
		this("0");
	}

	@Override
	public void initContent() {

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = Tools.createConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		setLayout(gbl);
		setTitle("Eclipse Forms Printer Update Exceptions");
		
		//exception table panel
		JPanel exceptionsPanel = new JPanel();
		GridBagLayout gbl_exceptionsPanel = new GridBagLayout();
		gbl_exceptionsPanel.columnWeights = new double[] {0.0, 0.0};
		gbl_exceptionsPanel.rowWeights = new double[] {0.0, Double.MIN_VALUE};
		exceptionsPanel.setLayout(gbl_exceptionsPanel);

		exceptionTable = new ExceptionTable("Printer Name", "Printer Path");
		GridBagConstraints gc_exceptionTable = Tools.createConstraints();
		gc_exceptionTable.weightx = 1.0;
		gc_exceptionTable.anchor = GridBagConstraints.NORTH;
		gc_exceptionTable.fill = GridBagConstraints.BOTH;
		gc_exceptionTable.gridx = 1;
		gc_exceptionTable.gridy = 1;
		exceptionsPanel.add(exceptionTable, gc_exceptionTable);

		// The exception table sits in the top half and the swappable detail or progress area in
		// the bottom half; the one-touch divider lets either half be collapsed.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, exceptionsPanel,createDisplayPanel());
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(10);

		add(splitPane, gbc);

		progressBarPanel = new JPanel();
		String processingText;
		if (actionType == 1)
			processingText = "Reading Printer Exceptions...";
		else
			processingText = "Processing Printers";

		GridBagLayout gbl_progressPanel = new GridBagLayout();
		progressBarPanel.setLayout(gbl_progressPanel);
		lblProcessingPrinters = new JLabel(processingText);
		GridBagConstraints gc_progress = Tools.createConstraints();
		gc_progress.anchor = GridBagConstraints.NORTHWEST;
		gc_progress.gridx = 0;
		gc_progress.gridy = 0;
		progressBarPanel.add(lblProcessingPrinters, gc_progress);
		lblProcessingPrinters.setLabelFor(progressBar);
		progressBar.setStringPainted(true);
		
		gc_progress.weightx = 1.0;
		gc_progress.anchor = GridBagConstraints.NORTH;
		gc_progress.fill = GridBagConstraints.HORIZONTAL;
		gc_progress.gridx = 0;
		gc_progress.gridy = 1;
		progressBarPanel.add(progressBar, gc_progress);

		JPanel buttonPanel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) buttonPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		GridBagConstraints gc_buttonPanel = Tools.createConstraints();
		gc_buttonPanel.anchor = GridBagConstraints.SOUTHEAST;
		gc_buttonPanel.gridx = 1;
		gc_buttonPanel.gridy = 1;
		gc_buttonPanel.weightx = 0;
		progressBarPanel.add(buttonPanel, gc_buttonPanel);

		btnCancel = new EButton("cancelUpdate","Cancel");
		btnCancel.setEnabled(true);
		btnCancel.addActionListener(this);

		buttonPanel.add(btnCancel);
		
		// The progress row is visible only when the pane was constructed in read mode (actionType
		// 1).
		progressBarPanel.setVisible(displayProgress);

		gbc.gridy = 3;
		gbc.weighty = 0;
		add(progressBarPanel, gbc);
		
		//status panel
		JPanel statsPanel = new JPanel();
		statsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		statusBar = new EclipseStatusBar();
		statusBar.add("Printers Processed: ",valPrintProcessed,15,0.25);
		statusBar.add("Exceptions Encountered: ",valExcEncountered,15,0.25);
		statusBar.add("Exceptions Outstanding: ",valExcOutstanding,15,0.50);
		// The status bar takes grid row 2, so it sits between the split pane at row 0 and the
		// progress row at row 3; both have weighty 0 so that only the split pane grows.
		gbc.gridy = 2;
		gbc.weighty = 0;
		add(statusBar, gbc);
		
		// In read mode reading starts as soon as the layout is built, which needs the GUID made by
		// the constructor.
		if (actionType == 1)
			readData();

		// While processing runs, a parent window is made non-closable and view-only; doCancel
		// undoes both.
		if (switchParent != null) {
			switchParent.setCloseAble(false);
			switchParent.setViewOnly(true);
		}
	}

	/**
	 * Both lower panels are built here, but only the detail panel is added; the progress panel is
	 * swapped in by setDisplayToProgressBar.
	 */
	protected JPanel createDisplayPanel () {

		displayPanel = new JPanel(new BorderLayout());
		
		createDetailPanel();
		createProgressPanel();
		
		displayPanel.add(detailPanel, BorderLayout.CENTER);

		return displayPanel;
	}

	protected JPanel createDetailPanel () {

		detailBodyPane = new EclipseFormsPrinterSwitchDetails(this, exceptionTable);
		detailPanel =new JPanel(new BorderLayout());
		detailPanel.add(new JScrollPane(detailBodyPane), BorderLayout.CENTER);
		detailPanel.setBorder(BorderFactory.createTitledBorder("Printer Details"));
		detailPanel.setName(DETAIL_NAME);

		return detailPanel;
	}

	protected JPanel createProgressPanel () {

		progressPanel = new JPanel(new BorderLayout());
		progressPanel.setBorder(BorderFactory.createTitledBorder("Printer Details"));

		final String body = "<html><body><font color=blue size=5><br><i>Eclipse is processing printer updates.<br/>Any exceptions encountered shall be displayed in the table above.<br/> Click on a printer name to see details here.<br/> Double click a printer name to launch maintenance window.</font></body></html>";

		JEditorPane bodyPanel = new JEditorPane();
		bodyPanel.setBackground(getBackground());
		bodyPanel.setOpaque(false);

		bodyPanel.setContentType("text/html");
		bodyPanel.setEditable(false); 
		bodyPanel.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		bodyPanel.setText(body);
		bodyPanel.setCaretPosition(0);
		
		JPanel textPanel = new JPanel(new BorderLayout());
		textPanel.add(bodyPanel, BorderLayout.CENTER);

		progressPanel.add(textPanel, BorderLayout.CENTER);
		progressPanel.setName(PROGRESS_NAME);

		return progressPanel;
	}
	
	/**
	 * Takes the progress panel out by its name, puts the detail panel in the center and shows row
	 * 0. Because it looks panels up by name, it can run again when the detail panel is already
	 * showing.
	 */
	private void setDisplayToDetailPanel() {
		for (int ct=0; ct<displayPanel.getComponentCount(); ct++) {
			Component comp = displayPanel.getComponent(ct);
			if (comp instanceof JPanel) {
				String name = ((JPanel)comp).getName();
				if (name != null && name.equals(PROGRESS_NAME))
					displayPanel.remove(comp);
			}		
		}
		displayPanel.add(detailPanel, BorderLayout.CENTER);
		this.repaint();
		detailBodyPane.displayRow(0, false);
	}
	
	/**
	 * The reverse swap, which also sets the pane view-only; the worker calls it through
	 * invokeLater so that it runs on the event thread.
	 */
	private void setDisplayToProgressBar() {
		for (int ct=0; ct<displayPanel.getComponentCount(); ct++) {
			Component comp = displayPanel.getComponent(ct);
			if (comp instanceof JPanel) {
				String name = ((JPanel)comp).getName();
				if (name != null && name.equals(DETAIL_NAME))
					displayPanel.remove(comp);
			}		
		}
		displayPanel.add(progressPanel, BorderLayout.CENTER);
		setViewOnly(true);
		this.repaint();
	}

	public UUID getGUID() {
		return seshGUID;
	}

	public void setGUID(UUID seshGUID) {
		this.seshGUID = seshGUID;
	}
	
	/**
	 * Switches an already built pane into read mode and starts reading; it needs initContent to
	 * have run (for the label) and a GUID to be set.
	 */
	public void loadPrevious() {
		actionType = 1;
		String processingText;
			processingText = "Reading Printer Exceptions...";

		lblProcessingPrinters.setText(processingText);
		if (switchParent != null)
			switchParent.setViewOnly(true);
		readData();
	}

	/**
	 * The monitor is started before the PROCESS_PENDING call, so polling of the control record
	 * runs alongside the backend work; a failed call only shows an error, and the monitor keeps
	 * polling.
	 */
	private void readData() {
		//now initiate background action
		updateStats();

		EclipseSubroutine subr = new EclipseSubroutine(getControlRoutine(), ARG_COUNT, this);
		
		subr.setArg(5,PROCESS_PENDING);
		subr.setArg(4,seshGUID.toString());
		try {
			subr.call();
		}
		catch (SessionException e) {
			subCallError(e.getMessage());
		}
	}
	
	/*
	 * starts the background task that monitors the progress of the update
	 */
	public void updateStats() {

		 // Clearing aborted first matters, because a flag left over from an earlier cancel would
		 // stop the new loop at once; the bar stays indeterminate until the worker sees real
		 // progress.
		 aborted = false;
		 progressBar.setIndeterminate(true);
		 statusMonitor = new BackgroundTask();
		 statusMonitor.addPropertyChangeListener(this);
		 statusMonitor.execute();
	}
	
	public int getTotRecs() {
    	return totRecs + 0;
	}
    
    public void setTotRecs(String totRecs) {
    	this.totRecs = Tools.uniInt(totRecs);
    }
    
    public void setTotRecs(int totRecs) {
    	this.totRecs = totRecs;
    }
    
    public int getRecsProcessed() {
    	return recsProcessed;
    }
    
    public void setRecsProcessed(String recsProcessed) {
    	this.recsProcessed = Tools.uniInt(recsProcessed);
    }

    public void setRecsProcessed(int recsProcessed) {
       	this.recsProcessed = recsProcessed;
    }
	    
    public void setRecsUpdated(int recsUpdated) {
    	this.recsUpdated = recsUpdated;
    }
	    
    public String getExcFound() {
    	return Integer.toString(excFound);
    }
	    
    public void setExcFound(String excFound) {
    	this.excFound = Tools.uniInt(excFound);
    }
	    
    public void setExcFound(int excFound) {
       	this.excFound = excFound;
    }
    
    /**
     * For example, excFound 7 with recsUpdated 4 returns 3; nothing stops the result from going
     * negative.
     */
    public int getExcOutstanding() {
       	return excFound - recsUpdated;
    }

    public int getExcEncountered() {
       	return excFound ;
    }

    public String getErrMessage() {
    	return errMessage;
    }
    
    /**
     * Gives the same result as setValExcOutstanding, working out the value inline.
     */
    public void updateOutstanding(){
    	int rp = excFound - recsUpdated;
    	valExcOutstanding.setText(String.format("%d", rp));
    }
	/**
	 * Counts each printer ID at most once: calling it twice with the same ID adds 1 to recsUpdated
	 * only the first time.
	 */
	public void incrementUpdated(String printerID){
		if (printerList == null) {
			printerList = new ArrayList<String>();
			printerList.add(printerID);
			recsUpdated++;
		}
		else {
			if (!printerList.contains(printerID)) {
				printerList.add(printerID);
				recsUpdated++;
			}
		}
    }

    private void setValExcOutstanding() {
    	valExcOutstanding.setText(String.format("%d", getExcOutstanding()));
    }
    
    private void setValExcEncountered() {
    	valExcEncountered.setText(String.format("%d", getExcEncountered()));
    }

    private void setValPrintProcessed() {
    	valPrintProcessed.setText(String.format("%d", getRecsProcessed()));
    }
    
    public void setParent(EclipseFormsPrinterSwitchNet parent) {
    	switchParent = parent;
    }

	/**
	 * Reacts only to the "Cancel" command, and closes the window only when doCancel returns true,
	 * meaning the user did not back out.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("Cancel")) {
			if (doCancel())
				closeWindow(false);
			return;
		}
	}
	
	private void pausePhantom() {
		EclipseSubroutine subr = new EclipseSubroutine(getControlRoutine(), ARG_COUNT, this);
		
		subr.setArg(5,PAUSE_UPDATE);
		subr.setArg(4,seshGUID.toString());
		try {
			subr.call();
		}
		catch (SessionException e) {
			subCallError(e.getMessage());
		}
	}
	
	private void resumePhantom() {
		EclipseSubroutine subr = new EclipseSubroutine(getControlRoutine(), ARG_COUNT, this);
		
		subr.setArg(5,RESUME_UPDATE);
		subr.setArg(4,seshGUID.toString());
		try {
			subr.call();
		}
		catch (SessionException e) {
			subCallError(e.getMessage());
		}
	}
	
	/**
	 * aborted is set and the worker cancelled even when the CLEANUP call fails. cancel(true)
	 * interrupts the worker's sleep, whose InterruptedException is ignored, and the loop then
	 * exits on the aborted check.
	 */
	private void stopProcessing() {
		EclipseSubroutine subr = new EclipseSubroutine(getControlRoutine(), ARG_COUNT, this);
		
		subr.setArg(5,CLEANUP);
		subr.setArg(4,seshGUID.toString());
		try {
			subr.call();
		}
		catch (SessionException e) {
			subCallError(e.getMessage());
		}
		aborted = true;
		statusMonitor.cancel(true);
		
	}
	
	private void undoUpdates() {
		EclipseSubroutine subr = new EclipseSubroutine(getControlRoutine(), ARG_COUNT, this);
		
		subr.setArg(5,CANCEL_AND_UNDO);
		subr.setArg(4,seshGUID.toString());
		try {
			subr.call();
		}
		catch (SessionException e) {
			subCallError(e.getMessage());
		}
	}
	/**
	 * Shows an error dialog naming the control routine and the session error text; callers carry
	 * on after it.
	 */
	private void subCallError(String msg) {
		String errorString = "Error calling " + getControlRoutine() + System.lineSeparator() + msg;
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, errorString, getTitle());
	}

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Forwards the worker's progress percentage (0 to 100) to the bar; done sets it back to 0.
        if ("progress" == evt.getPropertyName()) {
            int progress = (Integer) evt.getNewValue();
            progressBar.setValue(progress);
        }

    }

	/*
	 * cancel the maintenance, which allow undoing changes
	 */
	protected Boolean doCancel() {
		// With no total known, nothing has been started, so cancel succeeds at once with no
		// backend call.
		if (totRecs == 0)
			return true;
		
		// The backend is paused while the dialog is open. Cancel resumes it and keeps the window
		// open; Yes undoes the processed updates and then stops; No stops and keeps them.
		this.pausePhantom();

		final String msg = "Do you want to undo updates already processed?";
		ContentPane comp;
		// The dialog is shown over the parent window when there is one, otherwise over this pane.
		if (switchParent == null)
			comp = this;
		else
			comp = switchParent;
		int ret = EclipseOptionPane.showConfirmDialog("undo_updates",
				comp, msg,"Cancel Printer Update", EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		if (ret == EclipseOptionPane.CANCEL_OPTION){
			this.resumePhantom();
			return false;
		}
		else {
			if (ret == EclipseOptionPane.YES_OPTION)
				undoUpdates();
		}

		stopProcessing();
		if (switchParent != null) {
			switchParent.setCloseAble(true);
			switchParent.setViewOnly(false);
		}
		return true;
	}

	@Override
	public boolean windowCloseAllowed() {
		if (closeAble)
			return true;
		else
			return false;
	}

	/**
	 * A parent's routine name takes precedence; the literal is used only when no parent is set.
	 */
	private String getControlRoutine() {
		if (switchParent != null)
			return switchParent.getControlRoutine();
		else
			return "ECL.FORMS.SWAP.PTR.INFO";
	}

	protected void setCloseAble(Boolean cf) {
		closeAble = cf;
	}
	
	/**
	 * Clears the table and loads an empty array with "PrinterID" as the name for its additional
	 * data.
	 */
	public void clearTable() {
		exceptionTable.exceptionScrollTable.clearTable();
		exceptionTable.exceptionScrollTable.setData(new EDynArray(""), false, "PrinterID", "");
	}
	
	protected void repaintStats() {
		setValExcOutstanding();
		setValPrintProcessed();
		setValExcEncountered();
	}
	
	/**
	 * Shows the selected row in the detail pane; getSelectedRow turns no selection into row 0.
	 */
	public void displayRow() {
		detailBodyPane.displayRow(exceptionTable.getSelectedRow(), true);
	}
	
	public EDynArray getAdditionalData(Object key) {
		return exceptionTable.exceptionScrollTable.getAdditionalData(key);
	}

	protected class ExceptionTable extends JScrollPane {

		private static final long serialVersionUID = -2015745969470342362L;
		protected EclipseTable exceptionScrollTable;


		/* EclipseTable with a custom data model that keeps track of deleted rows.
		 * Double clicking a row opens the printer maintenance window.
		 */
		ExceptionTable(String title1, String title2) {

			exceptionScrollTable = new EclipseTable(createColumnHeadings(title1, title2),false,false);
			exceptionTableModel = new ExceptionTableModel(exceptionScrollTable.getColumnModel());
			exceptionScrollTable.setModel(exceptionTableModel);
			exceptionTableModel.addTableModelListener(new MyTableModelListener(exceptionScrollTable));
			exceptionScrollTable.setName("exceptionScrollTable");
			exceptionScrollTable.setHelpID("switchTable");
			// A double click looks up the row under the mouse, but the name and path come from the
			// table's selected row; the first click of the double click normally selects that same
			// row.
			exceptionScrollTable.addMouseListener(new MouseListener() {			
				
				@Override
				public void mouseClicked(MouseEvent evt) {
					if (evt.getClickCount() == 2) {
						int row = exceptionScrollTable.rowAtPoint(evt.getPoint());
						if (row >= 0 && row <= exceptionScrollTable.getRowCount()) {
							String printerName = getPrinterName(row);
							String printerPath = getPrinterPath(row);
							updatePrinter(printerName, printerPath);
						}
					}
				}

				@Override
				public void mousePressed(MouseEvent e) {
				}
				
				@Override
				public void mouseReleased(MouseEvent e) {
				}
				
				@Override
				public void mouseEntered(MouseEvent e) {
				}
				
				@Override
				public void mouseExited(MouseEvent e) {
				}
								
			});

			Dimension default_dim = new Dimension(exceptionScrollTable.getPreferredSize().width,300);
			setTableSize(default_dim);
			setViewportView(exceptionScrollTable);
			
			// Acts only once a selection change has settled. It swaps the lower pane back to
			// details, which can replace the progress text during a run, and shows the chosen row.
			exceptionScrollTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							if (!e.getValueIsAdjusting()) {
								int row = exceptionTable.getSelectedRow();
								setDisplayToDetailPanel();
								detailBodyPane.displayRow(row, true);
							}
						}
					});


		}


		public void setValueAt(boolean b, int currentRow, int i) {
			exceptionScrollTable.setValueAt(b, currentRow, i);
			
		}
		
		/**
		 * Reads the "PrinterID" additional data of the selected row and returns its first value,
		 * taken with get(1,1,1).
		 */
		public String getPrinterID(int row){
			int tmpRow = exceptionScrollTable.getSelectedRow();
			EDynArray tmp = new EDynArray(exceptionScrollTable.getAdditionalData("PrinterID", tmpRow));
			return tmp.get(1,1,1).toString();
		}
		
		/**
		 * The name is column 0 and the path is column 1 of the selected row's display values.
		 */
		public String getPrinterName(int row) {
			int tmpRow = exceptionScrollTable.getSelectedRow();
			EDynArray tmp = new EDynArray(exceptionScrollTable.getDisplayValueAt(tmpRow,0));
			return tmp.get(1,1,1).toString();
		}
		
		public String getPrinterPath(int row) {
			int tmpRow = exceptionScrollTable.getSelectedRow();
			EDynArray tmp = new EDynArray(exceptionScrollTable.getDisplayValueAt(tmpRow,1));
			return tmp.get(1,1,1).toString();
		}
		
		public Object getValueAt(int row, int col) {
			return exceptionScrollTable.getValueAt(row, col);
		}
		
		/**
		 * Sends UPDATE_UNDO for the printer, then opens the maintenance form. Only if the form
		 * reports a change does it tick the Done column (index 2), refresh the details, count the
		 * printer once, refresh the outstanding label and send DELETE_EXCEPTIONS. The return value
		 * tells the caller whether the printer changed.
		 */
		public Boolean updatePrinter(String printer, String printerPath) {
			int row = getSelectedRow();
			String printerID = getPrinterID(row);
			EclipseSubroutine subr = new EclipseSubroutine(getControlRoutine(), ARG_COUNT);

			subr.setArg(5,UPDATE_UNDO);
			subr.setArg(4,seshGUID.toString());
			subr.setArg(7, printerID);
			try {
				subr.call();
			}
			catch (SessionException e) {
				subCallError(e.getMessage());
			}
			
			//now open a window with printer details
			EclipseFormsPrinterMaintenance printerDetailForm = new EclipseFormsPrinterMaintenance(printer, printerPath);
			EclipseWindowController.showDialog(EclipseFormsPrinterSwitchExcept.this, printerDetailForm, true);
			if (printerDetailForm.printerChanged()) {
				printer = printerDetailForm.getPrinterName();
				printerPath = printerDetailForm.getPrinterPath();
				if (!getValueAt(row,2).equals(true))
					setValueAt(true,row,2);
				detailBodyPane.displayRow(row, true);
			    incrementUpdated(printerID);
			    setValExcOutstanding();
			    //call subr to allow printer to be deleted from list
				subr = new EclipseSubroutine(getControlRoutine(), ARG_COUNT);

				subr.setArg(5,DELETE_EXCEPTIONS);
				subr.setArg(4,seshGUID.toString());
				subr.setArg(7, printerID);
				try {
					subr.call();
				}
				catch (SessionException e) {
					subCallError(e.getMessage());
				}
			}
			return printerDetailForm.printerChanged();			
		}

		/**
		 * A snapshot whose first attribute is null leaves the table as it is.
		 */
		public void setData(EDynArray data, EDynArray addlData) {
			if (data.get(1) == null)
				return;
			exceptionScrollTable.setData(data, true, "PrinterID", addlData);
		}

		public void setTableSize(Dimension d) {
			exceptionScrollTable.setPreferredScrollableViewportSize(d);
		}
		
		/**
		 * Turns -1 (no selection) into 0, so callers get row 0 whenever nothing is selected.
		 */
		public int getSelectedRow(){
			int row = exceptionScrollTable.getSelectedRow();
			if (row < 0)
				row = 0;
			return row;
		}

		public EclipseTable getTable () {
			return exceptionScrollTable;
		}

		/**
		 * Create an array of column header objects
		 * @param title1 
		 * @param title2 
		 */
		private EclipseTableColumn[] createColumnHeadings(String title1, String title2) {

			// Two input columns of width 25 for name and path, then the "Done" check column at
			// index 2 that updatePrinter ticks.
			EclipseTableColumn[] columnSettings = {
					TableColumnFactory.createInputTableColumn(title1,null,25,true,false,false),
					TableColumnFactory.createInputTableColumn(title2,null,25,true,false,false),
					TableColumnFactory.createCheckMarkColumn("Done",7,7,7,JLabel.CENTER)
			};

			return columnSettings;
		}

	}
	
	/**
	 * Groups the per-row DELETE events of one multi-row delete into a single backend call.
	 */
	private class MyTableModelListener implements TableModelListener {
		
		EclipseTable table;
		private int rowsDeleted;
		private int rowsCount;
		private int[] selectedRows;
		
		MyTableModelListener(EclipseTable table) {
			this.table = table;
		}
		@Override
		public void tableChanged(TableModelEvent e) {
			if (e.getType() == TableModelEvent.DELETE) {
				// The first DELETE of a batch records how many rows were selected and their
				// positions; each later event adds to rowsDeleted until the counts match.
				if (rowsCount == 0) {
					rowsCount = table.getSelectedRows().length;
					selectedRows = table.getSelectedRows();
				}				
				rowsDeleted++;
				// For example, with 3 rows selected the third DELETE event gathers the 3 saved
				// printer IDs, sends them in one DELETE_EXCEPTIONS call and adds 3 to recsUpdated.
				if (rowsDeleted == rowsCount) {
					//all rows deleted
					//get the printerID's, which we'll pass to backend
					EDynArray printersToDelete = new EDynArray();
					for (int rowCtr: selectedRows) {
						EDynArray ptrToDel = ((ExceptionTableModel)table.getModel()).getDeletedAddlData(rowCtr);
						printersToDelete.append(ptrToDel);
					}
					int pc = printersToDelete.dcount();
					if (pc > 0) {
						EclipseSubroutine subr = new EclipseSubroutine(getControlRoutine(), ARG_COUNT);
						subr.setArg(5, DELETE_EXCEPTIONS);
						subr.setArg(4, seshGUID.toString());
						subr.setArg(7, printersToDelete);
						try {
							subr.call();
						} catch (SessionException e1) {
							subCallError(e1.getMessage());
						}
						recsUpdated += rowsDeleted;
						setValExcOutstanding();
					}
					// Both counters are reset so that the next delete starts a new batch; if no
					// IDs were found, recsUpdated is left unchanged.
					rowsCount = 0;
					rowsDeleted = 0;		
				}
				
			}
		}

	}
	/*
	 * custom model that remembers the data of deleted rows.
	 */
	private class ExceptionTableModel extends EclipseTableModel {

		private static final long serialVersionUID = 722047746024350575L;
		private EDynArray deletedRowData;
		private EDynArray deletedAddlData;
		
		public ExceptionTableModel(TableColumnModel columnModel) {
			super(columnModel);
			deletedRowData = new EDynArray();
			deletedAddlData = new EDynArray();
		}
		@Override
		public void deleteRow(int pos) {
			// The row is saved before the parent class removes it, so it can still be read
			// afterwards; it is stored under its position at the time of deletion.
			deletedRowData.set(pos, getRow(pos));
			super.deleteRow(pos);
		}
		@Override
		public void deleteAddlRow(int pos) {
			// The row's PrinterID is saved under its position, which matches the selected-row
			// positions MyTableModelListener uses to look it up.
			deletedAddlData.set(pos, getAdditionalData("PrinterID", pos));
			super.deleteAddlRow(pos);
		}
		
		public EDynArray getDeletedAddlData(int pos) {
			return deletedAddlData.get(pos);
		}
		
		public EDynArray getDeletedData(int pos) {
			return deletedRowData.get(pos);
		}
	}
	/*
	 * Get the status of the print forms switch and update progress bar and totals accordingly
	 * data is stored in a record called CTRL*<session GUID>
	 *   attr1 = total number of printers
	 *   attr2 = no of printers processed
	 *   attr3 = no of printers with exceptions
	 *   attr4 = printer IDs
	 *   attr5 = printer names
	 *   attr6 = printer paths
	 *   attr7 = 1 when the record is to be skipped
	 */
	private class BackgroundTask extends SwingWorker<Void, ProgressStats> {

		@Override
		protected Void doInBackground() throws Exception {
			int progress = 0;
			int nullCntr = 0;
			// The placeholder of 100 lets the loop start before the first read supplies the real
			// total.
			totRecs = 100;
			setProgress(0);

			// Swaps the lower pane to the progress text and sets the window view-only, on the
			// event thread, before polling starts.
			SwingUtilities.invokeLater(EclipseFormsPrinterSwitchExcept.this::setDisplayToProgressBar);

			// Polling stops when the processed count reaches the total, after 100 polls that found
			// no record or a record marked skipped (about 150 seconds in all), or when aborted is
			// set.
			while (progress < totRecs && nullCntr < 100 && !aborted) {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException ignore) {}

				//read pending printer port data to find progress stats
				EDynArray progressData = Tools.readRecord("PEND.PRINT.PORT","CTRL*" + seshGUID);
	            if (progressData == null || "1".equals(progressData.toString(7) )){
	            	//null counter needed in the event of premature termination
	            	nullCntr ++;
	            } else {
					int tempTotRecs = Tools.uniInt(progressData.toString(1));
					totRecs = tempTotRecs;
					recsProcessed = Tools.uniInt(progressData.toString(2));
					excFound = Tools.uniInt(progressData.toString(3));
					progress = recsProcessed;

					// For example, 30 processed of 120 gives 25 percent. A total of 0 gives 100
					// percent and also ends the loop, since a progress of 0 is not less than 0.
					if (totRecs == 0)
						setProgress(100);
					else
						setProgress(progress *100/totRecs);

					//build printer details from the control record
					EDynArray printerDetails = new EDynArray();	
					EDynArray addlDetails = new EDynArray();	
					
					// The printer names (attribute 5) and paths (attribute 6) become attributes 1
					// and 2 of the table data, and the IDs (attribute 4) become the additional
					// data; ProgressStats transposes both.
					printerDetails.append(1,progressData.get(5).toString());
					printerDetails.append(2,progressData.get(6).toString());
					addlDetails.append(1,progressData.get(4).toString());

					// Progress is known only once at least one printer is done or the total is 0;
					// the change is made on the event thread.
					if (progress > 0 || totRecs == 0)
						SwingUtilities.invokeLater(() -> progressBar.setIndeterminate(false));
					//pass to the process handler
					this.publish(new ProgressStats(tempTotRecs, recsProcessed, excFound, printerDetails,addlDetails,recsUpdated));

				}

				
			}
			return null;
		}

		@Override
		/*
		 * Action taken for each update received from doInBackground
		 */
		protected void process(List<ProgressStats> stats) {
			// Only the newest snapshot of a batch is shown; older ones that were merged into the
			// same call are skipped.
			ProgressStats stat = stats.get(stats.size() - 1);
			valPrintProcessed.setText(String.format("%d", stat.recordsProcessed));
			valExcEncountered.setText(String.format("%d", stat.exceptionsFound));
			valExcOutstanding.setText(String.format("%d", stat.getOutstanding()));

			EDynArray tempData = stat.getPrinterData();
			EDynArray addlData = stat.getAddlData();
			//no printer data to show
			if (tempData.get(1,1).equals(""))
				return;
			exceptionTable.setData(tempData,addlData);
		}

		@Override
		/*
		 * finished processing via background method
		 */
		protected void done() {
			String processingText;
			if (aborted)
				processingText = "Process Aborted.";
			else
				processingText = "Processing Complete.";

			lblProcessingPrinters.setText(processingText);
			
			showProgress(false);
			setDisplayToDetailPanel();
	        setProgress(0);
		}
	}
	/**
	 * A fixed snapshot handed from the worker thread to process; the total it is given is not
	 * stored.
	 */
	private static class ProgressStats {
		private int recordsProcessed;
		private int recordsUpdated;
		private int exceptionsFound;
		private EDynArray printerDetails;
		private EDynArray addlDetails;
		
		/**
		 * Converts the string counts with Tools.uniInt and hands them to the int constructor.
		 */
		ProgressStats(String totalRecords, String recordsProcessed, String exceptionsFound,EDynArray printerDetails,EDynArray addlDetails,int recordsUpdated) {
			this(Tools.uniInt(totalRecords),Tools.uniInt(recordsProcessed),Tools.uniInt(exceptionsFound),printerDetails,addlDetails,recordsUpdated); 
		}
		
		ProgressStats(int totalRecords, int recordsProcessed, int exceptionsFound, EDynArray printerDetails,EDynArray addlDetails,int recordsUpdated) {
			this.recordsProcessed = recordsProcessed;
			this.exceptionsFound = exceptionsFound;
			this.printerDetails = printerDetails;
			this.addlDetails = addlDetails;
			this.recordsUpdated = recordsUpdated;
		}

		/**
		 * Returns the transposed form of the stored data, which is the form exceptionTable.setData
		 * receives.
		 */
		protected EDynArray getPrinterData() {
			return printerDetails.transpose();
		}
		protected EDynArray getAddlData() {
			return addlDetails.transpose();
		}
		/**
		 * Uses the recsUpdated value taken when the snapshot was made, so 6 found with 2 updated
		 * gives 4 even if more updates follow.
		 */
		public int getOutstanding() {
			return exceptionsFound - recordsUpdated;
		}
	}

    /**
     * Hides or shows the whole progress row, including the Cancel button; done hides it.
     */
    public void showProgress(boolean showProgressBar) {
        progressBarPanel.setVisible(showProgressBar);
    }

}
