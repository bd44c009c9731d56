/*
 * Displays the details of one bank reconciliation match in two stacked tables: the imported bank
 * transactions above and the matched orders below. The constructor builds both tables and stores
 * the match id. Each time the frame opens, frameOpened calls setData. setData runs the subroutine
 * BNK.RECON.GET.MATCH through a worker thread, keeps the two returned dynamic arrays in fields and
 * loads them into the tables. The tables must exist and the id must be set before setData runs.
 */
package com.obnedor.gl.bank.recon;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class BankReconciliationDisplayManual extends ContentPane implements ActionListener, InputChangeListener, TableInputChangeListener {

	/**
	 * The panel is built before the id is assigned, which is harmless because the id is read only
	 * when the frame opens.
	 */
	public BankReconciliationDisplayManual(String bankRecManualId) {
		super("Bank Reconciliation - Match Details");
		setLayout(new BorderLayout());
		add(createCenterPanel(), BorderLayout.CENTER);
		this.bankRecManualId = bankRecManualId;
	}
	
	/**
	 * Data is loaded on each frame open rather than in the constructor, so the subroutine call
	 * happens only once the window is shown.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		setData();
	}
	
	/**
	 * The 2-by-1 GridLayout gives the two titled panels equal height with 5-pixel gaps. The outer
	 * vertical BoxLayout panel holds that grid inside a 10-pixel empty border.
	 */
	private JPanel createCenterPanel() {
        JPanel dPanel = new JPanel(new BorderLayout());
        dPanel.setBorder(BorderFactory.createTitledBorder("Reconciled Imported Transactions"));
        dPanel.add(createImportedSelectedTable(), BorderLayout.CENTER);
        
        JPanel ePanel = new JPanel(new BorderLayout());
        ePanel.setBorder(BorderFactory.createTitledBorder("Reconciled Orders"));
        ePanel.add(createEclipseSelectedTable(), BorderLayout.CENTER);
        
        JPanel fPanel = new JPanel(new GridLayout(2, 1, 5, 5));
        fPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fPanel.add(dPanel);
        fPanel.add(ePanel);
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(fPanel);
		
		return panel;
	}

	/**
	 * Columns are placed by the IMP_COL constants, so those constants must stay within 0–5 to fit
	 * the six-slot array. Check and Batch are defined, but the only view shows just date,
	 * description, debit and credit.
	 */
	private Container createImportedSelectedTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[IMP_COL_DATE] = TableColumnFactory.createDateColumn("Date", false, 8);
		cols[IMP_COL_DESC] = TableColumnFactory.createReadOnlyColumn("Description", false, 8);
		cols[IMP_COL_CHECK] = TableColumnFactory.createReadOnlyColumn("Check", false, 8);
		cols[IMP_COL_DEBIT] = TableColumnFactory.createNumberColumn("Debit", 12, 2, 0, false, 10);
		cols[IMP_COL_CREDIT] = TableColumnFactory.createNumberColumn("Credit", 12, 2, 0, false, 10);
		cols[IMP_COL_BATCH] = TableColumnFactory.createReadOnlyColumn("Batch", false, 8);
        // Totaling the two amount columns lets the sums of the imported debits and credits be
        // compared with the order totals below.
        cols[IMP_COL_DEBIT].setIsTotaled(true);
		cols[IMP_COL_CREDIT].setIsTotaled(true);

		TableView[] views = new TableView[1];
		views[0] = new TableView("Main View", new int[]{IMP_COL_DATE, IMP_COL_DESC, IMP_COL_DEBIT, IMP_COL_CREDIT});

		DefaultViewManager viewMan = new DefaultViewManager(cols, views, this);
		viewMan.setUniqueViewManagerID(1);
		
		// This assignment must happen before setData, which loads importedReconciled into this
		// field.
		importSelectTable = new EclipseTable(viewMan, false, false, true, true);

		return importSelectTable.getScrollContainer();
	}

	/**
	 * Thirteen columns are indexed by the ORDS_COL constants 0–12. The Default view shows five of
	 * them: order, source, post date, debit, then credit. That order differs from the array order,
	 * where credit is 7 and debit is 8.
	 */
	private Container createEclipseSelectedTable() {

		EclipseTableColumn[] cols = new EclipseTableColumn[13];
		cols[ORDS_COL_ORDER] = TableColumnFactory.createReadOnlyColumn("Order", false, 20);
		cols[ORDS_COL_BRANCH] = TableColumnFactory.createReadOnlyColumn("Branch", false, 20);
		cols[ORDS_COL_SOURCE] = TableColumnFactory.createReadOnlyColumn("Source", false, 20);
		cols[ORDS_COL_REC_DT] = TableColumnFactory.createDateColumn("Reconciled Date", false, 20);
		cols[ORDS_COL_POST_DT] = TableColumnFactory.createDateColumn("Post Date", false, 20);
		cols[ORDS_COL_TYPE] = TableColumnFactory.createReadOnlyColumn("Type", false, 20);
		cols[ORDS_COL_REFERENCE] = TableColumnFactory.createReadOnlyColumn("Reference: Batch/Check/Description", false, 20);
		cols[ORDS_COL_CREDIT] =TableColumnFactory.createNumberColumn("Credit", 2, 0, false, true, false, true, 20, -1, -1, 0, null, true);
		cols[ORDS_COL_DEBIT] = TableColumnFactory.createNumberColumn("Debit", 2, 0, false, true, false, true, 20, -1, -1, 0, null, true);
		// Both check-box columns, Reconciled and Cleared, receive !view_only, so whether they
		// accept edits follows that flag.
		cols[ORDS_COL_RECONCILED] = TableColumnFactory.createCheckBoxColumn("Reconciled", !view_only, 20);
		cols[ORDS_COL_BATCH] = TableColumnFactory.createReadOnlyColumn("Batch", false, 20);
		cols[ORDS_COL_CLEARED] = TableColumnFactory.createCheckBoxColumn("Cleared", !view_only, 20);
		cols[ORDS_COL_CLEARED_DT] = TableColumnFactory.createDateColumn("Cleared Date", false, 20);

		cols[ORDS_COL_CREDIT].setIsTotaled(true);
		cols[ORDS_COL_DEBIT].setIsTotaled(true);
		
		TableView[] views = new TableView[1];
		views[0] = new TableView("Default", new int[]{ORDS_COL_ORDER, ORDS_COL_SOURCE, ORDS_COL_POST_DT, ORDS_COL_DEBIT, ORDS_COL_CREDIT});

		DefaultViewManager viewMan = new DefaultViewManager(cols, views, this);
		viewMan.setUniqueViewManagerID(1);
		eclipseSelectTable = new EclipseTable(viewMan, false, false, true, true);

		return eclipseSelectTable.getScrollContainer();
	}
	
	/**
	 * The boolean from getReconciledData is ignored. On the error branch both arrays are replaced
	 * with empty ones, so the tables show nothing. On an exception, the fields keep whatever they
	 * held before.
	 */
	public void setData() {
		getReconciledData();
		eclipseSelectTable.setData(eclipseReconciled);
		importSelectTable.setData(importedReconciled);
	}
	
    /**
     * Runs the subroutine on a worker through executeWithoutUI and then reads the worker's result.
     * It returns true only when the subroutine's error argument is blank.
     */
    private boolean getReconciledData() {
        EclipseThreadResultsWorker<Boolean> fxRun = new EclipseThreadResultsWorker<>() {
            @Override
            public Boolean run() {
                try {
					// Six argument slots are used: slot 0 receives the match id; slots 1 and 2
					// return the imported rows and the order rows; slot 3 returns the match type;
					// slot 5 returns the error text.
					EclipseSubroutine subr = new EclipseSubroutine("BNK.RECON.GET.MATCH", 6);
					subr.setArg(0, bankRecManualId);
					subr.call();
					String err = subr.getArg(5);
					// A blank error string means success. The match type is appended to the title,
					// so a type of "Manual" gives "Bank Reconciliation - Match Details - Manual".
					if (err.isBlank()) {
						importedReconciled = new EDynArray(subr.getArg(1));
						eclipseReconciled = new EDynArray(subr.getArg(2));
						String type = subr.getArg(3);
						setTitle("Bank Reconciliation - Match Details - " + type);
						return true;
					} else {
						// The fields are reset to empty arrays before the message is shown, so the
						// later setData call clears both tables instead of showing stale rows.
						importedReconciled = new EDynArray();
						eclipseReconciled = new EDynArray();
						EclipseOptionPane.showErrorMessage("reconErr", BankReconciliationDisplayManual.this, err);
					}
				} catch (Exception e) {
					// Any exception from the call is logged here, and control falls through to
					// return false.
					LOGGER.error("Failed to complete call to subroutine BNK.RECON.GET.MANUAL.", e);
                }
                return false;
            }
        };
        EclipseThreadHelper.executeWithoutUI(fxRun);
        // getResult is read after executeWithoutUI returns, and booleanValue turns the worker's
        // Boolean into the method's result.
        return fxRun.getResult().booleanValue(); 
    }

	/*
	 * INSTANCE VARIABLES
	 */

	protected EclipseTable importSelectTable;
	protected EclipseTable eclipseSelectTable;
	protected JPanel tablePanel;
	/**
	 * This empty default is always replaced in the constructor. It is the key sent as argument 0
	 * of the subroutine.
	 */
	private String bankRecManualId = "";
	/**
	 * Written inside the worker's run method and read by setData after the worker returns. The
	 * field holds the imported-transaction rows.
	 */
	private EDynArray importedReconciled;
	/**
	 * Holds the matched order rows from argument 2 and feeds eclipseSelectTable.
	 */
	private EDynArray eclipseReconciled;

	/** 0 - Date <BR>   */
	protected static final int IMP_COL_DATE = 0;
	/** 1 - Description <BR>   */
	protected static final int IMP_COL_DESC = 1;
	/** 2 - Check number <BR>   */
	protected static final int IMP_COL_CHECK = 2;
	/** 3 - Debit amount <BR>   */
	protected static final int IMP_COL_DEBIT = 3;
	/** 4 - Credit amount <BR>   */
	protected static final int IMP_COL_CREDIT = 4;
	/** 5 - Batch <BR>   */
	protected static final int IMP_COL_BATCH = 5;

	/** 0 - Order number <BR>   */
	protected static final int ORDS_COL_ORDER = 0;
	/** 1 - Branch <BR>   */
	protected static final int ORDS_COL_BRANCH = 1;
	/** 2 - Source <BR>   */
	protected static final int ORDS_COL_SOURCE = 2;
	/** 3 - Reconciled date <BR>   */
	protected static final int ORDS_COL_REC_DT = 3;
	/** 4 - Post date <BR>   */
	protected static final int ORDS_COL_POST_DT = 4;
	/** 5 - Type <BR>   */
	protected static final int ORDS_COL_TYPE = 5;
	/** 6 - Reference <BR>   */
	protected static final int ORDS_COL_REFERENCE = 6;
	/** 7 - Credit amount <BR>   */
	protected static final int ORDS_COL_CREDIT = 7;
	/** 8 - Debit amount <BR>   */
	protected static final int ORDS_COL_DEBIT = 8;
	/** 9 - Reconciled status <BR>   */
	protected static final int ORDS_COL_RECONCILED = 9;
	/** 10 - Batch <BR>   */
	protected static final int ORDS_COL_BATCH = 10;
	/** 11 - Cleared status <BR>   */
	protected static final int ORDS_COL_CLEARED = 11;
	/** 12 - Cleared date <BR>   */
	protected static final int ORDS_COL_CLEARED_DT = 12;

	/** Yes <BR>   */
	protected static final int YES_OPTION = 0;

	/** No <BR>   */
	protected static final int NO_OPTION = 1;
	
	/** Close <BR>   */
	protected static final int CLOSE_OPTION = -1;

	/* Logger instance */
	protected static final Logger LOGGER = Logger.getLogger(BankReconciliationDisplayManual.class);

}
