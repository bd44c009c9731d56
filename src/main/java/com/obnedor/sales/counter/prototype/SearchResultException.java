package com.obnedor.sales.counter.prototype;

/**
 * A customer or vendor search that the host answered with an error message (or that timed out);
 * the message is shown in the search popup.
 */
public class SearchResultException extends Exception {
	private static final long serialVersionUID = 1L;

	public SearchResultException(String message) {
		super(message);
	}
}
