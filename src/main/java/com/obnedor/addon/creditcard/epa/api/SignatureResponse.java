/*
 * Holds one signature-capture result as seven public String fields, with matching getters and
 * setters that pass values in and out unchanged. Every field starts null and stays null until it
 * is set, including signature_data, so readers must handle a missing signature.
 */
package com.obnedor.addon.creditcard.epa.api;

public class SignatureResponse {

	public String command;
	public String form_flow_name;
	/**
	 * Stored exactly as given; nothing here decodes it or checks it against signature_format,
	 * which is a separate free-form String.
	 */
	public String signature_data;
	public String signature_format;
	public String status_code;
	public String status_message;
	public String ws_connection_identifier;
	
	public String getCommand() {
		return command;
	}
	public String getForm_flow_name() {
		return form_flow_name;
	}
	public String getSignature_data() {
		return signature_data;
	}
	public String getSignature_format() {
		return signature_format;
	}
	public String getStatus_code() {
		return status_code;
	}
	public String getStatus_message() {
		return status_message;
	}
	public String getWs_connection_identifier() {
		return ws_connection_identifier;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public void setForm_flow_name(String form_flow_name) {
		this.form_flow_name = form_flow_name;
	}
	public void setSignature_data(String signature_data) {
		this.signature_data = signature_data;
	}
	public void setSignature_format(String signature_format) {
		this.signature_format = signature_format;
	}
	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}
	public void setStatus_message(String status_message) {
		this.status_message = status_message;
	}
	public void setWs_connection_identifier(String ws_connection_identifier) {
		this.ws_connection_identifier = ws_connection_identifier;
	}
}
