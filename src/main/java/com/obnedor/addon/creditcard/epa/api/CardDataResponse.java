/*
 * Holds one card-read result as thirteen public fields, each with a plain getter and setter that
 * read or write the field and do nothing else. Because the fields are public, callers can also
 * skip the accessors, and both routes change the same state. No setter checks its input, so any
 * String field may be null, and chip_present is false until it is set.
 */
package com.obnedor.addon.creditcard.epa.api;

public class CardDataResponse {
	
	public String account_name;
	public String card_type;
	/**
	 * Primitive boolean, so an instance whose chip_present was never set reports false rather than
	 * null. Its getter isChip_present uses the JavaBeans is-prefix for booleans.
	 */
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
	
	/**
	 * Accessor names keep the field's underscores. Under JavaBeans naming, getAccount_name yields
	 * the property account_name, so renaming either the field or the accessor changes the property
	 * name that bean-based tools see.
	 */
	public String getAccount_name() {
		return account_name;
	}
	
	public String getCard_type() {
		return card_type;
	}
	
	public boolean isChip_present() {
		return chip_present;
	}
	
	public String getCommand() {
		return command;
	}
	
	public String getEntry_method_used() {
		return entry_method_used;
	}
	
	public String getEntry_mode() {
		return entry_mode;
	}
	
	public String getExpiration_date() {
		return expiration_date;
	}
	
	public String getMasked_pan() {
		return masked_pan;
	}
	
	public String getService_code() {
		return service_code;
	}
	
	public String getStatus_code() {
		return status_code;
	}
	
	public String getStatus_message() {
		return status_message;
	}
	
	public String getUuid() {
		return uuid;
	}
	
	public String getWs_connection_identifier() {
		return ws_connection_identifier;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	public void setChip_present(boolean chip_present) {
		this.chip_present = chip_present;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setEntry_method_used(String entry_method_used) {
		this.entry_method_used = entry_method_used;
	}

	public void setEntry_mode(String entry_mode) {
		this.entry_mode = entry_mode;
	}

	public void setExpiration_date(String expiration_date) {
		this.expiration_date = expiration_date;
	}

	public void setMasked_pan(String masked_pan) {
		this.masked_pan = masked_pan;
	}

	public void setService_code(String service_code) {
		this.service_code = service_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public void setStatus_message(String status_message) {
		this.status_message = status_message;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setWs_connection_identifier(String ws_connection_identifier) {
		this.ws_connection_identifier = ws_connection_identifier;
	}
}
