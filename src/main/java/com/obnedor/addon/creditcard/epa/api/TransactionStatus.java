/*
 * Holds the same thirteen public fields as CardDataResponse but has no accessors, so code reads
 * and writes the fields directly.
 */
package com.obnedor.addon.creditcard.epa.api;

public class TransactionStatus {

	public String account_name;
	public String card_type;
	public boolean chip_present;
	public String command;
	public String entry_method_used;
	public String entry_mode;
	public String expiration_date;
	public String masked_pan;
	public String service_code;
	public String status_code;
	public String status_message;
	public String uuid;
	public String ws_connection_identifier;
}
