/*
 * Records why a record lock failed as one of the LockErrorCodes, with the file name and, when
 * another user holds the lock, that user's name; getErrorMessage turns these into the text shown
 * to the user.
 */
package com.obnedor.locks;

/**
 * RecordLockException.  Indicates a Record could not be locked.
 *
 * For where Record's are locked, this is usually captured.
 */
public class RecordLockException extends Exception {

	private String file_name;
	private LockErrorCodes errorCode;

	private String userHoldingLock;

	public enum LockErrorCodes {
		NoError,
		YourSession,
		DifferentSession,
		AnotherUser,
		FatalError
	}

	/**
	 * Constructor.
	 */
	public RecordLockException(String file_name, LockErrorCodes errorCode) {
		this.errorCode = LockErrorCodes.NoError;
		// The holder starts empty, so the error-code constructor alone gives the generic wording
		// for AnotherUser.
		userHoldingLock = "";

		this.file_name  = file_name;
		this.errorCode  = errorCode;
	}

	/**
	 * Constructor.
	 */
	public RecordLockException(String file_name, String userHoldingLock) {
		this(file_name, RecordLockException.LockErrorCodes.AnotherUser);

		this.userHoldingLock = userHoldingLock;
	}

	public LockErrorCodes getErrorCode() {
		return errorCode;
	}

	public final String getErrorMessage() {
		switch(errorCode) {
			case YourSession:
				return "You already have this record locked.";
			case DifferentSession:
				return "You already have this record locked in another session.";
			case AnotherUser:
				// A null or empty holder gives the generic wording; a holder of "abc" gives:
				// Record locked by user "abc".
				return (userHoldingLock != null && !userHoldingLock.isEmpty()) ? "Record locked by user \"" + userHoldingLock + "\"." : "Record locked by another user.";
			case FatalError:
				return "Fatal error when attempting to read from file \"" + file_name + "\" when creating record lock!";
			// NoError has no message, so it returns an empty string.
			default:
				return "";
		}
	}
}
