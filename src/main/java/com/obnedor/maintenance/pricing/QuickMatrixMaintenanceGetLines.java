/*
 * Fetches one page of quick matrix lines by calling the host subroutine JAVA.MATRIX.ALL.GET.LINES
 * and keeps both the request values and the returned arrays in fields, which the getters then
 * expose. Each getLines overload passes its arguments on to the full version, using a null
 * listener or an empty product line where the caller gives none. If the first host call throws, a
 * stand-by warning is queued on the parent's task manager and the call is retried once. If the
 * retry also fails, the shared show_warning flag is cleared, open messages are closed, and
 * getInvalidMatrix builds the exception that is thrown.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;

public class QuickMatrixMaintenanceGetLines
{
	public void getLines(int type, String branch_id, String mx_cc, String mx_pp,
	                     String mx_eff, String exp_date, EDynArray matrix_setup, EDynArray matrix_ids,
	                     int cur_page, int last_page, String prev_root, String next_root,
	                     String minimum_display_lines, boolean redisplay,
	                     ContentPane parent, MatrixDataListener listener,
	                     boolean add_data) throws QuickMatrixLinesException {
		// add_data stays in this field for later calls through any overload until this overload
		// sets it again; callHost sends it as argument 18, "1" when true and "" otherwise.
		this.add_data = add_data;
		getLines(type, branch_id, mx_cc, mx_pp, mx_eff, exp_date, matrix_setup, matrix_ids,
		         cur_page, last_page, prev_root, next_root, minimum_display_lines, redisplay,
		         parent, listener);
	}

	public void getLines(int type, String branch_id, String mx_cc, String mx_pp, String mx_eff,
	                     String exp_date, EDynArray matrix_setup, EDynArray matrix_ids, int cur_page,
	                     int last_page, String prev_root, String next_root,
	                     String minimum_display_lines, boolean redisplay, ContentPane parent)
	                     throws QuickMatrixLinesException {
		// Passes a null listener, so callHost attaches no subroutine listener to the host call.
		getLines(type, branch_id, mx_cc, mx_pp, mx_eff, exp_date, matrix_setup, matrix_ids,
		         cur_page, last_page, prev_root, next_root, minimum_display_lines, redisplay,
		         parent, null);
	}

	public void getLines(int type, String branch_id, String mx_cc, String mx_pp, String mx_eff,
	                     String exp_date, EDynArray matrix_setup, EDynArray matrix_ids, int cur_page,
	                     int last_page, String prev_root, String next_root,
	                     String minimum_display_lines, boolean redisplay, ContentPane parent,
	                     MatrixDataListener listener)
	                     throws QuickMatrixLinesException {
		getLines(type, branch_id, mx_cc, mx_pp, mx_eff, exp_date, matrix_setup, matrix_ids,
		         cur_page, last_page, prev_root, next_root, minimum_display_lines, redisplay,
		         parent, listener, "");
	}

	/**
	 * Calls a Eclipse Subroutine to get the current page of quick matrix lines.
	 *
	 * @param type (Matrix maintenance type)
	 * @param branch_id (Branch Id)
	 * @param mx_cc (Matrix Category Code)
	 * @param mx_pp (Matrix Price Plan)
	 * @param mx_eff (Matrix Effective Date)
	 * @param exp_date (Matrix Expiration Date)
	 * @param matrix_setup (Matrix setup details)
	 * @param matrix_ids (Information of the Matrix Ids on Current Page)
	 * @param cur_page (Page Number to Display)
	 * @param last_page (Last Page)
	 * @param prev_root (Previous Root)
	 * @param next_root (Next Root)
	 * @param minimum_display_lines (Minimum Number of Display Lines)
	 * @param redisplay
	 * @param parent (Frame calling subroutine)
	 * @param listener UvSubroutineListener.
	 * @param pline Product line to check on search based on restrictions
	 * @exception QuickMatrixLinesException
	 * @see com.obnedor.EclipseSubroutine
	 * @see com.obnedor.logging.ErrorLogDialog
	 */
	public void getLines(int type, String branch_id, String mx_cc, String mx_pp, String mx_eff,
	                     String exp_date, EDynArray matrix_setup, EDynArray matrix_ids, int cur_page,
	                     int last_page, String prev_root, String next_root,
	                     String minimum_display_lines, boolean redisplay, ContentPane parent,
	                     MatrixDataListener listener, String pline) throws QuickMatrixLinesException {
		// callHost and retryHost read the request from these fields rather than from parameters,
		// so all inputs must be stored before the first call.
		this.type = type;
		this.branch_id = branch_id;
		this.mx_cc = mx_cc;
		this.mx_pp = mx_pp;
		this.mx_eff = mx_eff;
		this.exp_date = exp_date;
		this.matrix_setup = matrix_setup;
		this.matrix_ids = matrix_ids;
		this.cur_page = cur_page;
		this.last_page = last_page;
		this.prev_root = prev_root;
		this.next_root = next_root;
		this.minimum_display_lines = minimum_display_lines;
		this.redisplay = redisplay;
		this.parent = parent;
		this.pline = pline;

		try {
			callHost(listener, false);
		} catch (Exception ex) {
			// The runnable and retryHost share show_warning, and the runnable reads it only when
			// the task manager runs it. If the retry has already failed and cleared the flag, no
			// warning appears; if the retry succeeds, the flag stays true and the warning is
			// shown.
			show_warning = true;
			Runnable r = new Runnable() {
				public void run() {
					if ( show_warning ) {
						String message =
							"Warning! An error was detected when retrieving matrix information."
							+ "\u00fe" +
							"Please stand by while Eclipse tries to get more information...";
						parent.showMessage(message);
					}
				}
			};

			parent.getTaskManager().submitAsynchronousTask(r);
			// The retry runs on this thread right after the warning task is queued, so getLines
			// returns only after the second call succeeds or its exception is thrown.
			retryHost();
		}
	}

	/**
	 * Makes one second attempt with no listener and with argument 20 set to "1". Any failure here
	 * ends in a QuickMatrixLinesException, not a further retry.
	 */
	private void retryHost() throws QuickMatrixLinesException {
		try {
			callHost(null, true);
		} catch ( Exception ex ) {
			show_warning = false;
			// Closes the stand-by warning, if it was already shown, before getInvalidMatrix opens
			// the error dialog.
			parent.closeAllMessages();
			throw getInvalidMatrix();
		}
	}

	private void callHost(MatrixDataListener listener, boolean log_matrix_ids) throws Exception {
		EclipseSubroutine subr
			= new EclipseSubroutine("JAVA.MATRIX.ALL.GET.LINES", 22);

		subr.setArg(0, type);
		subr.setArg(1, branch_id);
		subr.setArg(2, ((mx_cc != null) ? mx_cc : ""));
		subr.setArg(3, ((mx_pp != null) ? mx_pp : ""));
		subr.setArg(4, mx_eff);
		subr.setArg(5, exp_date);
		// matrix_setup must be non-null because toString is called on it directly, unlike
		// matrix_ids, mx_cc and mx_pp, which fall back to "".
		subr.setArg(6, matrix_setup.toString());
		subr.setArg(7, ((matrix_ids != null) ? matrix_ids.toString() : ""));
		subr.setArg(8, cur_page);
		subr.setArg(9, last_page);
		subr.setArg(10, prev_root);
		subr.setArg(11, next_root);
		subr.setArg(17, minimum_display_lines);
		subr.setArg(18, ((add_data) ? "1" : ""));
		subr.setArg(19, redisplay);
		subr.setArg(20, ((log_matrix_ids) ? "1" : "0"));
		subr.setArg(21, pline);


		if (listener != null ) {
			subr.setUvSubroutineListener(listener);
		}

		//Do not close on error
		subr.setCloseOnError(false);

		// No result field changes unless this call returns, so after a failed first attempt the
		// fields still hold the request values for the retry.
		subr.call();


		// These are new EDynArray objects built from the returned strings, so getMatrixSetup and
		// getMatrixIds no longer return the arrays the caller passed in.
		matrix_setup = new EDynArray(subr.getArg(6));
		matrix_ids = new EDynArray(subr.getArg(7));
		matrix_updated = new EDynArray(); // empty reset arrays
		matrix_new     = new EDynArray(); // empty reset arrays
		// cur_page and last_page are never read back, so their getters return the values passed
		// into getLines.
		prev_root = subr.getArg(10);
		next_root = subr.getArg(11);
		list_val_basis = new EDynArray(subr.getArg(12));
		list_basis     = new EDynArray(subr.getArg(13));
		cost_val_basis = new EDynArray(subr.getArg(15));
		cost_basis     = new EDynArray(subr.getArg(16));

		end_of_file = Tools.uniBoolean(subr.getArg(14));
	}

	/**
	 * Builds the exception from the three values that JAVA.MATRIX.GET.INVALID returns, and falls
	 * back to one built from "", "" and "0" if that call fails. In either case the finally block
	 * shows the error log dialog for parent and attaches the dialog's returned text as additional
	 * data. The exception is returned for retryHost to throw.
	 */
	private QuickMatrixLinesException getInvalidMatrix() {
		EclipseSubroutine subr = new EclipseSubroutine("JAVA.MATRIX.GET.INVALID", 3);
		QuickMatrixLinesException qmle= new QuickMatrixLinesException("", "", "0");

		try {
			subr.call();
			qmle = new QuickMatrixLinesException(subr.getArg(0),
			                                     subr.getArg(1),
			                                     subr.getArg(2));
		} catch (Exception e) {
			// fall back to the default exception
		} finally {
			String msg = "A data error occured while retrieving matrix data!";
			String addlInfo =
				ErrorLogDialog.showDialog(parent, msg, parent.getClass().getName(), qmle);

			qmle.setAdditionalData(addlInfo);
		}

		return qmle;
	}

	public int getType() {
		return type;
	}

	public String getBranchID() {
		return branch_id;
	}

	public String getMatrixCC() {
		return mx_cc;
	}

	public String getMatrixPP() {
		return mx_pp;
	}

	public String getMatrixExpDate() {
		return exp_date;
	}

	public EDynArray getMatrixSetup() {
		return matrix_setup;
	}

	public EDynArray getMatrixIds() {
		return matrix_ids;
	}

	public int getCurrentPage() {
		return cur_page;
	}

	public int getLastPage() {
		return last_page;
	}

	public String getPreviousRoot() {
		return prev_root;
	}

	public String getNextRoot() {
		return next_root;
	}

	public String getMinimumDisplayLines() {
		return minimum_display_lines;
	}

	public boolean wasRedisplayed() {
		return redisplay;
	}

	public EDynArray getMatrixUpdated() {
		return matrix_updated;
	}

	public EDynArray getMatrixNew() {
		return matrix_new;
	}

	public EDynArray getListValBasis() {
		return list_val_basis;
	}

	public EDynArray getListBasis() {
		return list_basis;
	}

	public EDynArray getCostValBasis() {
		return cost_val_basis;
	}

	public EDynArray getCostBasis() {
		return cost_basis;
	}

	public boolean isEndOfFile() {
		return end_of_file;
	}

	/**
	 * Starts true and is set true again in getLines' catch before the runnable is queued; only
	 * retryHost's failure path sets it false.
	 */
	private boolean show_warning = true;
	private ContentPane parent;
	private int type;
	private String branch_id;
	private String mx_cc;
	private String mx_pp;
	private String mx_eff;
	private String exp_date;
	private String pline;
	private EDynArray matrix_setup;
	private EDynArray matrix_ids;
	private int cur_page;
	private int last_page;
	private String prev_root;
	private String next_root;
	private String minimum_display_lines;
	private boolean redisplay ;
	private EDynArray matrix_updated;
	private EDynArray matrix_new;
	private EDynArray list_val_basis;
	private EDynArray list_basis;
	private EDynArray cost_val_basis;
	private EDynArray cost_basis;
	private boolean end_of_file;
	private boolean add_data;
}
