package com.obnedor.locks;

import com.obnedor.ContentPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

/**
 *  Record locking routines. Anytime a record is locked, the procedure must
 * release it when done.
 */
public abstract class RecordLock {

	/** When attempting to get the current lock for a record, if that record is
	 * locked for editing in the same process, this constant is returned to
	 * notify the calling process this is the case. */
	public static final String MY_PROC_LOCK  = "$MY.PROC$";

	/** Creates a record lock.
	 * @param file_name the name of the file.
	 * @param record_id the ID of the record.
	 * @param lock_location identifies the area of the system that created the lock.
	 * @throws RecordLockException if the record was unable to be locked.
	 */
	static public void createRecordLock(String file_name, String record_id, String lock_location)
		throws RecordLockException {
		createRecordLock(file_name, record_id, lock_location, false);
	}

	/** Creates a record lock.
	 * @param file_name the name of the file.
	 * @param record_id the ID of the record.
	 * @param lock_location identifies the area of the system that created the lock.
	 * @param skip_read flag passed to the host indicating whether reading the record should be skipped.
	 * @throws RecordLockException if the record was unable to be locked.
	 */
	static public void createRecordLock(String file_name, String record_id, String lock_location, boolean skip_read)
		throws RecordLockException {

		// The host routine takes seven slots: 0 file, 1 record, 3 location and 6 skip-read go in;
		// 4 (lock owner) and 5 (error code) come back. Slots 2 and 5 are never set here.
		EclipseSubroutine subr = new EclipseSubroutine("CREATE.RECORD.LOCK", 7);

		subr.setArg(0, file_name);
		subr.setArg(1, record_id);
		subr.setArg(3, lock_location);
		subr.setArg(6, skip_read);

		try {
			subr.call();

			// Read before the error switch because code 3 reports the owner in the exception.
			String lock_user = subr.getArg(4);

			// Codes outside 0-4 fall through the switch and are treated as success.
			int error_code = Tools.uniInt(subr.getArg(5));
			switch (error_code) {
				case 0: break;
				case 1: throw new RecordLockException(file_name, RecordLockException.LockErrorCodes.YourSession);
				case 2: throw new RecordLockException(file_name, RecordLockException.LockErrorCodes.DifferentSession);
				case 3: throw new RecordLockException(file_name, lock_user);
				case 4: throw new RecordLockException(file_name, RecordLockException.LockErrorCodes.FatalError);
			}
		}
		catch(SessionException se) {
			LOGGER.error("Error calling CREATE.RECORD.LOCK on the host", se);
			throw new RecordLockException(file_name, RecordLockException.LockErrorCodes.FatalError);
		}
	}

	/** Deletes a record lock.
	 * @param file_name the name of the file containing the record.
	 * @param record_id the ID of the record to unlock.
	 * @throws RecordUnlockException if the record was unable to be unlocked.
	 */
	static public void deleteRecordLock(String file_name, String record_id)
		throws RecordUnlockException {

		// Three slots: 0 file, 1 record in; 2 error code out.
		EclipseSubroutine subr = new EclipseSubroutine("DELETE.RECORD.LOCK", 3);

		subr.setArg(0, file_name);
		subr.setArg(1, record_id);

		try {
			subr.call();

			// Code 2 and any code above 5 are not mapped and count as success.
			int error_code = Tools.uniInt(subr.getArg(2));
			switch (error_code) {
				case 0: break;
				case 1: throw new RecordUnlockException(file_name, RecordUnlockException.UnlockErrorCodes.DeleteLockFailed);
				case 3: throw new RecordUnlockException(file_name, RecordUnlockException.UnlockErrorCodes.LockNotFound);
				case 4: throw new RecordUnlockException(file_name, RecordUnlockException.UnlockErrorCodes.FatalError);
				case 5: throw new RecordUnlockException(file_name, RecordUnlockException.UnlockErrorCodes.NotYourLock);
			}
		}
		catch(SessionException se) {
			LOGGER.error("Error calling delete.RECORD.LOCK on the host", se);
		}
	}

	/** Determines if a given record is locked.
	 * @param file_name the name of the file.
	 * @param record_id the ID of the record to check the lock status.
	 * @return true if the record is locked, false otherwise.
	 */
	static public boolean isRecordLocked(String file_name, String record_id) {
		// Defaults to ignoring a lock held by the current process, so a caller's own lock reads as
		// unlocked.
		return isRecordLocked(file_name, record_id, true);
	}

	/** Determines if a given record is locked.
	 * @param file_name the name of the file
	 * @param record_id the ID of the record to check the lock status
	 * @param ignore_my_process flag indicating whether the lock should be considered
	 * if owned by the current process
	 * @return true if the record is locked, false otherwise
	 */
	static public boolean isRecordLocked(String file_name, String record_id, boolean ignore_my_process) {
		// Any non-empty result counts as locked, including MY_PROC_LOCK and the "[Assumed]-"
		// fallback.
		return !checkRecordLock(file_name, record_id, ignore_my_process).isEmpty();
	}

	/** Check the record lock and get the user name.
	 * @param file_name the name of the file.
	 * @param record_id the ID of the record.
	 * @return an empty string if not locked, containing the user if locked.
	 */
	static public String checkRecordLock(String file_name, String record_id) {
		return checkRecordLock(file_name, record_id, true);
	}
	
	/** Check the record lock and get the user name.
	 * @param file_name the name of the file
	 * @param record_id the ID of the record
	 * @param ignore_my_process flag indicating whether the lock should be considered
	 * if owned by the current process
	 * @return an empty string if not locked, containing the user if locked.
	 */
	static public String checkRecordLock(String file_name, String record_id, boolean ignore_my_process) {
		return checkRecordLock(file_name, record_id, ignore_my_process, false);
	}

	/** Check the record lock and get the user name and process id.
	 * @param file_name the name of the file
	 * @param record_id the ID of the record
	 * @param ingore_my_process flag indicating whether the lock should be considered
	 * if owned by the current process
	 * @param show_my_proc_locked flag indicating whether MY_PROC_LOCK should be returned
	 * when the record lock is held by the current process
	 * @return an empty string if not locked, containing the user if locked.
	 */
	static public String checkRecordLock(String file_name, String record_id, boolean ingore_my_process, boolean show_my_proc_locked) {

		// Stays empty when the host reports no lock or the call fails, so a failed check reads as
		// unlocked.
		String lock_user = "";
		
		// Slots: 0 file, 1 record, 5 ignore flag in; 2 locked flag, 3 owner, 6 own-process flag
		// out.
		EclipseSubroutine subr = new EclipseSubroutine("CHECK.RECORD.LOCK", 7);

		subr.setArg(0, file_name);
		subr.setArg(1, record_id);
		// The host receives "1" for true and an empty string for false rather than a boolean.
		subr.setArg(5, ingore_my_process ? "1" : "");

		try {
			subr.call();

			// did we find a lock?
			boolean is_locked = Tools.uniBoolean(subr.getArg(2));

			// yes - return the user name
			if(is_locked) {

				// get the user id of the lock owner
				lock_user = subr.getArg(3);
				
				// If the lock user is not specified then get the host session user id.
				// This will then show this user id as the locking user.
				if(lock_user.isEmpty()) {
					// Guarantees a non-empty result whenever a lock exists, so isRecordLocked
					// cannot mistake an ownerless lock for no lock.
					lock_user = "[Assumed]-" + EclipseSession.getUserID();
				}
				
				// Checked last so the marker replaces any owner name found above.
				if(show_my_proc_locked) {
					boolean my_proc_has_lock = Tools.uniBoolean(subr.getArg(6));
					if (my_proc_has_lock)
						lock_user = MY_PROC_LOCK;
				}
			}

		} catch(SessionException se) {
			LOGGER.error("Error calling CHECK.RECORD.LOCK on the host", se);
		}

		return lock_user;
	}

	/** Displays the standard error message to the user if locking a record
	 * fails.  If the commands within this method do not satisfy screen requirements
	 * it is recommended not to use this method and instead pop a message box and
	 * just return from that method that wanted to lock a record.
	 * @param parent the parent window to the option pane.
	 * @param ex the exception that was thrown.
	 */
	static public void handleStandardErrorMessage(ContentPane parent, RecordLockException ex) {
		// NoError is not handled and shows nothing.
		switch(ex.getErrorCode()) {
			case YourSession:
			case DifferentSession:
			case AnotherUser:
				parent.showMessage(ex.getErrorMessage());
				break;
			case FatalError:
				EclipseSession.getInstance().handleFatalException(ex, ex.getErrorMessage());
				break;
		}
	}

	/** Displays the standard error message to the user if unlocking a record
	 * fails.  If the commands within this method do not satisfy screen requirements
	 * it is recommended not to use this method and instead pop a message box and
	 * just return from that method that wanted to unlock a record.
	 * @param parent the parent window to the option pane.
	 * @param ex the exception that was thrown.
	 */
	static public void handleStandardErrorMessage(ContentPane parent, RecordUnlockException ex) {
		// NoError is not handled and shows nothing.
		switch(ex.getErrorCode()) {
			case LockNotFound:
			case NotYourLock:
				parent.showMessage(ex.getErrorMessage());
				break;
			case DeleteLockFailed:
				EclipseOptionPane.showErrorMessage("unlock_error", parent, ex.getErrorMessage());
				break;
			case FatalError:
				EclipseSession.getInstance().handleFatalException(ex, ex.getErrorMessage());
				break;
		}
	}

	/* Class Attributes */
	private static final Logger LOGGER = Logger.getLogger(RecordLock.class);
}
