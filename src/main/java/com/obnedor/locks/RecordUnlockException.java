package com.obnedor.locks;

/**
 * RecordUnlockException indicates a lock could not be removed from a Record.
 *
 * For where Records are unlocked, this is usually captured.
 */
public class RecordUnlockException extends Exception {

	public enum UnlockErrorCodes {
		NoError,
		NotYourLock,
		DeleteLockFailed,
		LockNotFound,
		FatalError
	}

	private String file_name;
	private UnlockErrorCodes errorCode;

	/**
	 * Constructor.
	 */
	public RecordUnlockException(String file_name, UnlockErrorCodes errorCode) {
		this.file_name = file_name;
		this.errorCode = errorCode;
	}

	public UnlockErrorCodes getErrorCode() {
		return errorCode;
	}

	public final String getErrorMessage() {
		switch(errorCode) {
			case NotYourLock:
				return "Record is locked by another user and/or session!";
			case DeleteLockFailed:
				return "Unable to delete record lock from the lock table!";
			case LockNotFound:
				return "The record lock was not found.";
			case FatalError:
				return "Fatal error when attempting to read from file \"" + file_name + "\" when deleteing record lock!";
			// Reached only for NoError.
			default:
				return "";
		}
	}
}
