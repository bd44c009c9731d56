package com.obnedor.files;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseProgressDialog;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.util.Hashtable;

import javax.swing.SwingUtilities;

/**
 * Contains methods used by subclasses of AbstractFile to send changes to the UniVerse server.
 */
public class UpdateHandler {
	
	/**
	 * Sends changes to the server if there are any.
	 * @param parent  Calling view.
	 * @param file  File instance to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @return  false if the save was cancelled or failed; otherwise true.
	 */
	public static boolean updateRecord(ContentPane parent, AbstractFile file, int session_id) {
        return updateRecord(parent, file, session_id, true, false, null);
	}
	
	/**
	 * Sends changes to the server if there are any.
	 * @param parent  Calling view.
	 * @param file  File instance to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @param skip_prompt  true to prevent the update dialog from being displayed.
	 * @return  false if the save was cancelled or failed; otherwise true.
	 */
	public static boolean updateRecord(ContentPane parent, AbstractFile file, int session_id, boolean skip_prompt) {
		return updateRecord(parent, file, session_id, true, skip_prompt, null);
	}
	
	/**
	 * Sends changes to the server if there are any.
	 * @param parent  Calling view.
	 * @param file  File instance to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @param release_lock  true to release the lock on the record.
	 * @param results  Data object that will contain the results of the update.
	 * @return  false if the save was cancelled or failed; otherwise true.
	 */
	public static boolean updateRecord(ContentPane parent, AbstractFile file, int session_id, boolean release_lock,
	                                   UpdateResults results) {
		return updateRecord(parent, file, session_id, release_lock, false, results);
	}
	
	/**
	 * Sends changes to the server if there are any.
	 * @param parent  Calling view.
	 * @param file  File instance to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @param release_lock  true to release the lock on the record.
	 * @param skip_prompt  true to prevent the update dialog from being displayed.
	 * @param results  Data object that will contain the results of the update.
	 * @return  false if the save was cancelled or failed; otherwise true.
	 */
	public static boolean updateRecord(ContentPane parent, AbstractFile file, int session_id, boolean release_lock,
									   boolean skip_prompt, UpdateResults results) {
		return updateRecord(parent, file, session_id, release_lock, skip_prompt, null, results);
	}
	
	/**
	 * Sends changes to the server if there are any.
	 * @param parent  Calling view.
	 * @param file  File instance to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @param release_lock  true to release the lock on the record.
	 * @param skip_prompt  true to prevent the update dialog from being displayed.
	 * @param updateComment  The default update comment to use.
	 * @param results  Data object that will contain the results of the update.
	 * @return  false if the save was cancelled or failed; otherwise true.
	 */
	public static boolean updateRecord(ContentPane parent, AbstractFile file, int session_id, boolean release_lock,
									   boolean skip_prompt, String updateComment, UpdateResults results) {
		// Check order matters: view-only and change-stack states throw before the unchanged test,
		// so an unchanged file in either state still fails loudly instead of returning true.
		if (file.isViewOnly())
			throw new IllegalArgumentException("Attempted to update a view only file.");
		else if (file.hasChangeStack())
			throw new IllegalArgumentException("Attempted to update a file with an active change stack.");
		else if (!file.isChanged()) {
			// Nothing to send, so the lock is the only thing left to clean up; the result reports
			// changed=false and the call still counts as success.
			if (release_lock)
				releaseLock(parent, file, session_id);
			setResults(results, false, null);
			return true;
		} else if (skip_prompt) {
			StringBuffer comment;
			// A caller-supplied comment bypasses the log reason lookup entirely, so no reason
			// dialog appears even when the file's log reason is 'R'.
			if (updateComment != null)
				comment = new StringBuffer(updateComment);
			else
				comment = getReasonForChange(parent, file);
			// The delete flag is always false here; deletion goes only through deleteRecord.
			return writeRecord(parent, file, comment, release_lock, false, results, session_id);
		} else {
			StringBuffer comment = new StringBuffer();
			// The dialog fills the comment buffer in place, which is why an empty StringBuffer is
			// created first and passed in.
			int ans = EclipseOptionPane.showSaveDialog(parent, file.getFileCode(), comment);
			// 6 proceeds with the save. 1 discards the changes but still counts as success. Any
			// other answer returns false and leaves the lock held.
			if (ans == EclipseOptionPane.YES_OPTION) {
				return writeRecord(parent, file, comment, release_lock, false, results, session_id);
			} else if (ans == EclipseOptionPane.NO_OPTION) {
				// Choosing not to save is treated like an unchanged file: the lock is released on
				// request and the result says nothing changed.
				if (release_lock)
					releaseLock(parent, file, session_id);
				setResults(results, false, null);
				return true;
			} else
				return false;
		}
	}
	
	/**
	 * Sends changes to the server if there are any. Also sends changes to the child file if it is being used.
	 * @param parent  Calling view.
	 * @param parent_file  StandardFile instance to update.
	 * @param child_file  BranchatedFile instance (child of parent_file) to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @return  false if the save was cancelled or failed; otherwise true.
	 */
	public static boolean updateRecord(ContentPane parent, StandardFile parent_file, BranchatedFile child_file,
									   int session_id) {
		return updateRecord(parent, parent_file, child_file, session_id, true, false, null);
	}
	
	/**
	 * Sends changes to the server if there are any. Also sends changes to the child file if it is being used.
	 * @param parent  Calling view.
	 * @param parent_file  StandardFile instance to update.
	 * @param child_file  BranchatedFile instance (child of parent_file) to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @param skip_prompt  true to prevent the update dialog from being displayed.
	 * @return  false if the save was cancelled or failed; otherwise true.
	 */
	public static boolean updateRecord(ContentPane parent, StandardFile parent_file, BranchatedFile child_file,
									   int session_id, boolean skip_prompt) {
		return updateRecord(parent, parent_file, child_file, session_id, true, skip_prompt, null);
	}
	
	/**
	 * Sends changes to the server if there are any. Also sends changes to the child file if it is being used.
	 * @param parent  Calling view.
	 * @param parent_file  StandardFile instance to update.
	 * @param child_file  BranchatedFile instance (child of parent_file) to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @param release_locks  true to release the locks on the records.
	 * @param results  Data object that will contain the results of the update.
	 * @return  false if the save was cancelled or failed; otherwise true.
	 */
	public static boolean updateRecord(ContentPane parent, StandardFile parent_file, BranchatedFile child_file,
									   int session_id, boolean release_locks, UpdateResults results) {
		return updateRecord(parent, parent_file, child_file, session_id, release_locks, false, results);
	}
	
	/**
	 * Sends changes to the server if there are any. Also sends changes to the child file if it is being used.
	 * @param parent  Calling view.
	 * @param parent_file  StandardFile instance to update.
	 * @param child_file  BranchatedFile instance (child of parent_file) to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @param release_locks  true to release the locks on the records.
	 * @param skip_prompt  true to prevent the update dialog from being displayed.
	 * @param results  Data object that will contain the results of the update.
	 * @return  false if the save was cancelled or failed; otherwise true.
	 */
	public static boolean updateRecord(ContentPane parent, StandardFile parent_file, BranchatedFile child_file,
									   int session_id, boolean release_locks, boolean skip_prompt,
									   UpdateResults results) {
		// Both files must pass each check; one view-only or change-stacked file rejects the whole
		// linked update.
		if (parent_file.isViewOnly() || child_file.isViewOnly())
			throw new IllegalArgumentException("Attempted to update a view only file.");
		else if (parent_file.hasChangeStack() || child_file.hasChangeStack())
			throw new IllegalArgumentException("Attempted to update a file with an active change stack.");
		else if (!parent_file.isChanged() && !child_file.isChanged()) {
			if (release_locks)
				releaseLocks(parent, parent_file, child_file, session_id);
			setResults(results, false, null);
			return true;
		} else if (skip_prompt) {
			// Unlike the single-file path, no caller comment can be supplied, so the reason dialog
			// is driven only by the two files' log reasons.
			StringBuffer comment = getReasonForChange(parent, parent_file, child_file);
			return writeRecord(parent, parent_file, child_file, session_id, comment, release_locks, false, results);
		} else {
			StringBuffer comment = new StringBuffer();
			// The dialog shows both file codes and fills the comment buffer in place. The answer
			// codes match the single-file path: 6 saves, 1 discards, anything else cancels.
			int ans = EclipseOptionPane.showSaveDialog("", parent, parent_file.getFileCode(),
			                                     child_file.getFileCode(), comment);
			if (ans == EclipseOptionPane.YES_OPTION)
				return writeRecord(parent, parent_file, child_file, session_id, comment, release_locks, false, results);
			else if (ans == EclipseOptionPane.NO_OPTION) {
				if (release_locks)
					releaseLocks(parent, parent_file, child_file, session_id);
				setResults(results, false, null);
				return true;
			} else
				return false;
		}
	}
	
	/**
	 * Sends a delete request to the server if the update is allowed.
	 * @param parent  Calling view.
	 * @param parent_file  StandardFile instance to update.
	 * @param child_file  BranchatedFile instance (child of parent_file) to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @return  true if the record was deleted; otherwise false.
	 */
	public static boolean deleteRecord(ContentPane parent, StandardFile parent_file, BranchatedFile child_file,
	                                   int session_id) {
		return deleteRecord(parent, parent_file, child_file, session_id, false, null);
	}
	
	/**
	 * Sends a delete request to the server if the update is allowed.
	 * @param parent  Calling view.
	 * @param parent_file  StandardFile instance to update.
	 * @param child_file  BranchatedFile instance (child of parent_file) to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @param results  Data object that will contain the results of the update.
	 * @return  true if the record was deleted; otherwise false.
	 */
	public static boolean deleteRecord(ContentPane parent, StandardFile parent_file, BranchatedFile child_file,
	                                   int session_id, UpdateResults results) {
		return deleteRecord(parent, parent_file, child_file, session_id, false, results);
	}
	
	/**
	 * Sends a delete request to the server if the update is allowed.
	 * @param parent  Calling view.
	 * @param parent_file  StandardFile instance to update.
	 * @param child_file  BranchatedFile instance (child of parent_file) to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @param skip_prompt  true to prevent the update dialog from being displayed.
	 * @param results  Data object that will contain the results of the update.
	 * @return  true if the record was deleted; otherwise false.
	 */
	public static boolean deleteRecord(ContentPane parent, StandardFile parent_file, BranchatedFile child_file,
	                                   int session_id, boolean skip_prompt, UpdateResults results) {
		// The same guard order as updateRecord; a change stack on either file rejects the delete
		// before any prompt is shown.
		if (parent_file.isViewOnly() || child_file.isViewOnly()) {
			throw new IllegalArgumentException("Attempted to delete a view only file.");
		} else if (parent_file.hasChangeStack() || child_file.hasChangeStack()) {
			throw new IllegalArgumentException("Attempted to delete a file with an active change stack.");
		} else {
			StringBuffer comment = new StringBuffer();
			boolean should_delete;
			// Skipping the prompt means the delete always proceeds; only the log reason setting
			// can still show a reason dialog.
			if (skip_prompt) {
				should_delete = true;
				comment = getReasonForChange(parent, parent_file, child_file);
			} else {
				int ans = EclipseOptionPane.showDeleteDialog(parent, parent_file.getFileCode(), comment);
				should_delete = ans == EclipseOptionPane.YES_OPTION;
			}
			// Deletes always release locks, since the sixth argument to writeRecord is true
			// regardless of any caller preference.
			if (should_delete)
				return writeRecord(parent, parent_file, child_file, session_id, comment, true, true, results);
			else
				return false;
		}
	}
	
	/**
	 * Sends a delete request to the server if the update is allowed.
	 * @param parent  Calling view.
	 * @param file  AbstractFile instance to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @return  true if the record was deleted; otherwise false.
	 */
	public static boolean deleteRecord(ContentPane parent, AbstractFile file, int session_id) {
		return deleteRecord(parent, file, session_id, false, null);
	}
	
	/**
	 * Sends a delete request to the server if the update is allowed.
	 * @param parent  Calling view.
	 * @param file  AbstractFile instance to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @param results  Data object that will contain the results of the update.
	 * @return  true if the record was deleted; otherwise false.
	 */
	public static boolean deleteRecord(ContentPane parent, AbstractFile file, int session_id, UpdateResults results) {
		return deleteRecord(parent, file, session_id, false, results);
	}
	
	/**
	 * Sends a delete request to the server if the update is allowed.
	 * @param parent  Calling view.
	 * @param file  AbstractFile instance to update.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 * @param skip_prompt  true to prevent the update dialog from being displayed.
	 * @param results  Data object that will contain the results of the update.
	 * @return  true if the record was deleted; otherwise false.
	 */
	public static boolean deleteRecord(ContentPane parent, AbstractFile file, int session_id, boolean skip_prompt,
	                                   UpdateResults results) {
		if (file.isViewOnly())
			throw new IllegalArgumentException("Attempted to delete a view only file.");
		else if (file.hasChangeStack())
			throw new IllegalArgumentException("Attempted to delete a file with an active change stack.");
		else {
			StringBuffer comment = new StringBuffer();
			boolean should_delete;
			if (skip_prompt) {
				should_delete = true;
				comment = getReasonForChange(parent, file);
			} else {
				// The comment buffer is filled by the dialog; only answer 6 deletes, and every
				// other answer returns false without touching the lock.
				int ans = EclipseOptionPane.showDeleteDialog("deleteDialog", parent, file.getFileCode(), comment);
				should_delete = ans == EclipseOptionPane.YES_OPTION;
			}
			if (should_delete) {
				return writeRecord(parent, file, comment, true, true, results, session_id);
			} else
				return false;
		}
	}
	
	/**
	 * Calls a UniVerse subroutine that releases the lock on the specified file and id.
	 * @param parent  Calling view.
	 * @param file  AbstractFile instance to release lock for.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 */
	public static void releaseLock(ContentPane parent, AbstractFile file, int session_id) {
		// Single-element lock sets; the two-file variant joins entries with the field mark so both
		// arrays stay index-aligned.
		EDynArray file_codes = new EDynArray(file.getFileCode());
		EDynArray ids = new EDynArray(file.getID());
		releaseLocks(parent, file_codes, ids, session_id);
	}
	
	/**
	 * Calls a UniVerse subroutine that releases the lock on the specified parent file, child file,
	 * and id.
	 * @param parent  Calling view.
	 * @param parent_file  StandardFile instance to release lock for.
	 * @param child_file  BranchatedFile instance to release lock for.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 */
	public static void releaseLocks(ContentPane parent, StandardFile parent_file, BranchatedFile child_file,
									int session_id) {
		// File codes and ids must be in the same order, parent first, because the subroutine pairs
		// them by position.
		EDynArray file_codes = new EDynArray(parent_file.getFileCode() + "\u00fe" +
												child_file.getFileCode());
		EDynArray ids = new EDynArray(parent_file.getID() + "\u00fe" +
									  child_file.getID());
		releaseLocks(parent, file_codes, ids, session_id);
	}
	
	/**
	 * Calls a UniVerse subroutine that releases the lock on the specified file code and id.
	 * @param parent  Calling view.
	 * @param file_codes  Dynamic array list of file codes that make up the lock set.
	 * @param ids  Dynamic array list of record ids that make up the lock set.
	 * @param session_id  Session identifier, set to -1 if not running in multi-session mode.
	 */
	public static void releaseLocks(ContentPane parent, EDynArray file_codes, EDynArray ids, int session_id) {
		// A session failure is shown and logged but not rethrown, so callers always continue as if
		// the lock were released.
		try {
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.RELEASE.LOCK", 2, session_id);
			subr.setArg(0, file_codes);
			subr.setArg(1, ids);
			subr.call();
		} catch (SessionException e) {
			String msg = "Error encountered while calling JAVA.RELEASE.LOCK.";
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	/**
	 * Gets the log reason for a given file.
	 * @param file  The file to get the log reason for.
	 * @return  Value from field 6 of the file's FD.
	 */
	public static String getLogReason(AbstractFile file) {
		// A null file yields an empty reason, which lets the single-file getReasonForChange pass a
		// null child.
		if (file == null)
			return "";
		return getLogReason(file.getFileCode());
	}
	
	/**
	 * Gets the log reason for a given file code.
	 * @param file_code  The file code to get the log reason for.
	 * @return  Value from field 6 of the file's FD.
	 */
	public static String getLogReason(String file_code) {
		// The cache lives in shared static data, so a file code is read from FILE.DEFINE at most
		// once per cache lifetime.
		Hashtable reasons = getLogReasons();
		String log_rsn = (String) reasons.get(file_code);
		if (log_rsn == null) {
			// A missing FD record is cached as an empty string, so it is not re-read and never
			// triggers a reason prompt.
			EDynArray tmp = Tools.readRecord("FILE.DEFINE", file_code, 6);
			if (tmp == null)
				log_rsn = "";
			else
				log_rsn = tmp.toString();
			reasons.put(file_code, log_rsn);
		}
		return log_rsn;
	}
	
	/**
	 * Writes to only one file.
	 */
	private static boolean writeRecord(ContentPane parent, AbstractFile file, StringBuffer comment,
									  boolean release_locks, boolean delete_record, UpdateResults results,
									  int session_id) {
		try {
			// Argument slot 3 is left unset because the subroutine returns its error message
			// there.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.RECORD", 8, session_id);
			subr.setArg(0, file.getID());
			subr.setArg(1, file.getValue());
			
			EDynArray oldVal = file.getOldValue();
			// A file with no old value, for example a new record, sends an empty array rather than
			// null.
			if (oldVal == null)
				oldVal = new EDynArray();
			subr.setArg(2, oldVal);
			subr.setArg(4, delete_record);
			subr.setArg(5, comment);
			subr.setArg(6, file.getFileCode());
			subr.setArg(7, release_locks);
			subr.call();
			
			String error_message = subr.getArg(3);
			// An empty error string is the only success signal. On success the server's copy of
			// the record in slot 1 becomes the file's value, so later saves diff against what was
			// actually stored.
			if (error_message.equals("")) {
				setResults(results, true, null);
				file.setValue(file.getID(), new EDynArray(subr.getArg(1)), false, false);
				return true;
			} else {
				EclipseOptionPane.showErrorMessage("UpdateHandler.writeRecord(1)", parent, error_message);
				// A server-side error still reports changed=true, unlike a session exception,
				// which reports false.
				setResults(results, true, error_message);
				return false;
			}
		} catch (SessionException e) {
			String msg = "Error encountered while calling JAVA.UPDATE.RECORD.";
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			setResults(results, false, e.getMessage());
			return false;
		}
	}
	
	/**
	 * Writes to linked files.
	 */
	private static boolean writeRecord(ContentPane parent, StandardFile parent_file, BranchatedFile child_file,
									  int session_id, StringBuffer comment, boolean release_locks,
									  boolean delete_record, UpdateResults results) {
		try {
			// Slots 7 and 8 are outputs: the error message and whether anything changed. The
			// listener drives a progress dialog while child records are updated.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.RECORD.BR", 12, session_id);
			SubroutineListener subListener = new SubroutineListener(parent);
			subr.setUvSubroutineListener(subListener);
			subr.setArg(0, parent_file.getFileCode());
			subr.setArg(1, parent_file.getID());
    		subr.setArg(2, parent_file.getOldValue());
			subr.setArg(3, parent_file.getValue());
			subr.setArg(4, child_file.getFileCode());
			subr.setArg(5, child_file.getOldValue());
			subr.setArg(6, child_file.getValue());
			subr.setArg(9, delete_record);
			subr.setArg(10, comment);
			subr.setArg(11, release_locks);
			subr.call();
			
			String error_message = subr.getArg(7);
			// The changed flag comes from the server here, so an update that touched nothing
			// reports false even on success.
			boolean changed = Tools.uniBoolean(subr.getArg(8));
			if (error_message.equals("")) {
				setResults(results, changed, null);
				// Both files take their new values from the server's output slots 3 and 6, keeping
				// each in step with the stored records.
				parent_file.setValue(parent_file.getID(), new EDynArray(subr.getArg(3)), false, false);
				child_file.setValue(child_file.getID(), new EDynArray(subr.getArg(6)), false, false);
				return true;
			} else {
				EclipseOptionPane.showErrorMessage("UpdateHandler.writeRecord(2)", parent, error_message);
				setResults(results, changed, error_message);
				return false;
			}
		} catch (SessionException e) {
			String msg = "Error encountered while calling JAVA.UPDATE.RECORD.BR.";
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			setResults(results, false, e.getMessage());
			return false;
		}
	}
	
	/**
	 * Displays a dialog asking for a reason for the change. Included as a convenience to calling
	 * programs that use the skip_prompt argument for the updateRecord methods. The reason is only
	 * requested if the file's "log reason" setting (field 6 of the FD) is 'R' or 'Y'.
	 * @param parent  Calling view.
	 * @param file  File instance involved in update.
	 * @return  Change reason entered.
	 */
	private static StringBuffer getReasonForChange(ContentPane parent, AbstractFile file) {
		return getReasonForChange(parent, file, null);
	}
	
	/**
	 * Displays a dialog asking for a reason for the change. Included as a convenience to calling
	 * programs that use the skip_prompt argument for the updateRecord methods. The reason is only
	 * requested if either file's "log reason" setting (field 6 of the FD) is 'R' or 'Y'.
	 * @param parent  Calling view.
	 * @param parent_file  File instance involved in update.
	 * @param child_file  File instance involved in update.
	 * @return  Change reason entered.
	 */
	private static StringBuffer getReasonForChange(ContentPane parent, AbstractFile parent_file,
												   AbstractFile child_file) {
		// Either file asking for a reason is enough to prompt once. A required reason on either
		// file makes the single comment required for both.
		String log_reason_parent = getLogReason(parent_file);
		String log_reason_child = getLogReason(child_file);
		StringBuffer comment = new StringBuffer();
		if (log_reason_parent.equals("R") || log_reason_parent.equals("Y") ||
			log_reason_child.equals("R") || log_reason_child.equals("Y")) {
			boolean required = (log_reason_parent.equals("R") || log_reason_child.equals("R"));
			EclipseOptionPane.showReasonForChangeDialog("", parent, required, "", comment, EclipseOptionPane.OK_OPTION);
		}
		return comment;
	}
	
	/**
	 * A null results object is allowed and is simply ignored, which is why the convenience
	 * overloads pass null.
	 */
	private static void setResults(UpdateResults results, boolean changed, String error_message) {
		if (results != null) {
			results.changed = changed;
			results.error_message = error_message;
		}
	}
	
	/**
	 * The map is registered on first use so that every later lookup shares the same instance.
	 */
	private static Hashtable getLogReasons() {
		Hashtable log_reasons = (Hashtable) StaticDataManager.getData("FD.LOG.REASONS");
		if (log_reasons == null) {
			log_reasons = new Hashtable();
			StaticDataManager.setData("FD.LOG.REASONS", log_reasons, false, true);
		}
		return log_reasons;
	}
	
	/**
	 * Data object that is used to return the results of an update from any of the updateRecord methods.
	 */
	public static class UpdateResults {
		/**
		 * Each UpdateResults instance holds the results of the update it was passed to.
		 */
		public boolean changed;
		public String error_message;
	}
	
	private static class SubroutineListener implements UvSubroutineListener {
		boolean firstPass = true;
		int maxValue = 0;
		ContentPane dispParent;
		EclipseProgressDialog progressDialog;
		public SubroutineListener(ContentPane parent) {
			dispParent = parent;
		}
		@Override
		public String onMessage(String message) {
			/*
			 * The first message that comes in is an integer that indicates the maximum value
			 * or number of children records being updated. All messages after that are composed of
			 * the current count and the file code of the current record. If an additional message
			 * is received after all children have been updated it will be the word "CLOSE", telling
			 * us to dispose of the progress dialog.
			 */
			if (firstPass) {
				// The first message sets the maximum for the progress dialog. The dialog is shown
				// on the Swing event thread because messages arrive while the subroutine call is
				// running.
				firstPass = false;
				this.maxValue = Tools.uniInt(message);
				this.progressDialog = new EclipseProgressDialog("Updating Children", 
						"Updating Children.. 0 of " + this.maxValue, this.maxValue, false, false, false, false);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						progressDialog.showDialog(dispParent);
					}
				});
				return "";
			} else {
				// After closeDialog the code still parses the CLOSE text as a count and name pair,
				// and the progress message is updated anyway.
				if (message.equals("CLOSE")) {
					this.progressDialog.closeDialog();
				}
				EDynArray arr = new EDynArray(message);
				// Later messages are a dynamic array: value 1 holds the current count and value 2
				// holds the file code being updated.
				int count = Tools.uniInt(arr.get(1,1));
				String msg = arr.get(1,2).toString();
				this.progressDialog.setProgressMessage("Updating " + msg + ".. " + count + " of " + this.maxValue);
				this.progressDialog.setValue(count);
				return "";
			}
		}
	}
	
	private final static String CLASS_NAME = UpdateHandler.class.getName();
	private final static Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
