/*
 * Holds one transaction result as twenty-five public fields, each paired with a getter and setter
 * that pass the value through without checks or conversion. Most fields are Strings that start
 * null. The two response codes are primitive ints, and ebt_info is an ArrayList of untyped
 * elements. Amounts, dates and times stay as text, so any parsing or formatting is left to the
 * caller.
 */
package com.obnedor.addon.creditcard.epa.api;

import java.util.ArrayList;

public class TransactionData {
		
	public String account_balance;
	public String account_num_masked;
	/**
	 * Kept as a String, so no rounding or numeric format is applied here, and an unset amount is
	 * null rather than zero.
	 */
	public String amount;
	public String auth_code;
	public String auth_date;
	public String auth_time;
	public String card_type;
	public String currency;
	/**
	 * The element type is Object, so callers must cast each entry themselves. The field is null
	 * until a list is set.
	 */
	public ArrayList<Object> ebt_info;
	public String exp_date;
	public String funding_method;
	/**
	 * Primitive int, so an unset code reads as 0 and cannot be told apart from a real 0. By
	 * contrast, response_code below is a String and reads null when unset.
	 */
	public int host_response_code;
	public String host_response_msg;
	public String invoice_num;
	public String network_id;
	public String orig_stan;
	public String partial_approval;
	public String reference_data;
	public String response_code;
	public String response_data;
	public String stan;
	public String token;
	/**
	 * Has the same int default as host_response_code: it reads 0 when never set.
	 */
	public int trans_resp_code;
	public String trans_resp_msg;
	public String uuid;
	
	public String getAccount_balance() {
		return account_balance;
	}
	public void setAccount_balance(String account_balance) {
		this.account_balance = account_balance;
	}
	public String getAccount_num_masked() {
		return account_num_masked;
	}
	public void setAccount_num_masked(String account_num_masked) {
		this.account_num_masked = account_num_masked;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getAuth_code() {
		return auth_code;
	}
	public void setAuth_code(String auth_code) {
		this.auth_code = auth_code;
	}
	public String getAuth_date() {
		return auth_date;
	}
	public void setAuth_date(String auth_date) {
		this.auth_date = auth_date;
	}
	public String getAuth_time() {
		return auth_time;
	}
	public void setAuth_time(String auth_time) {
		this.auth_time = auth_time;
	}
	public String getCard_type() {
		return card_type;
	}
	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	/**
	 * Returns the stored list itself, not a copy, so adding to or removing from the result changes
	 * this object's list.
	 */
	public ArrayList<Object> getEbt_info() {
		return ebt_info;
	}
	/**
	 * Keeps the caller's list reference, so any later changes the caller makes to that list also
	 * show up here.
	 */
	public void setEbt_info(ArrayList<Object> ebt_info) {
		this.ebt_info = ebt_info;
	}
	public String getExp_date() {
		return exp_date;
	}
	public void setExp_date(String exp_date) {
		this.exp_date = exp_date;
	}
	public String getFunding_method() {
		return funding_method;
	}
	public void setFunding_method(String funding_method) {
		this.funding_method = funding_method;
	}
	public int getHost_response_code() {
		return host_response_code;
	}
	public void setHost_response_code(int host_response_code) {
		this.host_response_code = host_response_code;
	}
	public String getHost_response_msg() {
		return host_response_msg;
	}
	public void setHost_response_msg(String host_response_msg) {
		this.host_response_msg = host_response_msg;
	}
	public String getInvoice_num() {
		return invoice_num;
	}
	public void setInvoice_num(String invoice_num) {
		this.invoice_num = invoice_num;
	}
	public String getNetwork_id() {
		return network_id;
	}
	public void setNetwork_id(String network_id) {
		this.network_id = network_id;
	}
	public String getOrig_stan() {
		return orig_stan;
	}
	public void setOrig_stan(String orig_stan) {
		this.orig_stan = orig_stan;
	}
	public String getPartial_approval() {
		return partial_approval;
	}
	public void setPartial_approval(String partial_approval) {
		this.partial_approval = partial_approval;
	}
	public String getReference_data() {
		return reference_data;
	}
	public void setReference_data(String reference_data) {
		this.reference_data = reference_data;
	}
	public String getResponse_code() {
		return response_code;
	}
	public void setResponse_code(String response_code) {
		this.response_code = response_code;
	}
	public String getResponse_data() {
		return response_data;
	}
	public void setResponse_data(String response_data) {
		this.response_data = response_data;
	}
	public String getStan() {
		return stan;
	}
	public void setStan(String stan) {
		this.stan = stan;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getTrans_resp_code() {
		return trans_resp_code;
	}
	public void setTrans_resp_code(int trans_resp_code) {
		this.trans_resp_code = trans_resp_code;
	}
	public String getTrans_resp_msg() {
		return trans_resp_msg;
	}
	public void setTrans_resp_msg(String trans_resp_msg) {
		this.trans_resp_msg = trans_resp_msg;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
}
