package com.obnedor.maintenance.pricing;

/**
 * Custom Exception for Quick Matrix Line Maintenance.
 */
public class QuickMatrixLinesException extends Exception {

	/**
	 * Construct an Exception object with given message, Matrix ID and error code.
	 * 
	 * @param mx_id Matrix ID associated with the error
	 * @param mx_message Matrix ID information associated with the error
	 * @param error_code Code Description of the error
	 */
	public QuickMatrixLinesException(final String mx_id,
	        final String mx_message, final String error_code) {
		// The message has the form "Error Code : E1, Matrix ID : M1, info".
		super("Error Code : " + error_code
		        + ", Matrix ID : " + mx_id
		        + ", " + mx_message);
		this.mx_id = mx_id;
		this.mx_message = mx_message;
		this.error_code = error_code;
	}

	/**
	 * Set additional data associated with the exception.
	 * 
	 * @param addl_data Optional additional data
	 */
	public void setAdditionalData(final String addl_data) {
		this.addl_data = addl_data;
	}

	/**
	 * Return the set additional data object.
	 * 
	 * @return Additional data object
	 */
	public String getAdditionalData() {
		return addl_data;
	}

	/**
	 * Return the matrix ID from the error.
	 * 
	 * @return Matrix ID
	 */
	public String getInvalidMatrixID() {
		return mx_id;
	}

	/**
	 * Return the matrix ID information from the error.
	 * 
	 * @return Matrix ID information
	 */
	public String getMatrixIDInformation() {
		return mx_message;
	}

	/**
	 * Return the error code from the error.
	 * 
	 * @return Error Code
	 */
	public String getErrorCode() {
		return error_code;
	}
	
	/**
	 * Fields default to empty strings, so getAdditionalData returns "" until it is set. The
	 * constructor may still store null values.
	 */
	private String mx_id = "";
	private String mx_message = "";
	private String error_code = "";
	private String addl_data = "";
}
