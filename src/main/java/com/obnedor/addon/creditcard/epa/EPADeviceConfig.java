/*
 * Loads one workstation's EPA device settings through the EPA.GET.CONFIG subroutine and exposes
 * them through getters. Failures do not throw; setError records an EPAErrorType with user and
 * technical messages, and callers check getHasError before reading the values. Device fields stay
 * null when the constructor stops at an error.
 */
package com.obnedor.addon.creditcard.epa;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.intuit.dms.framework.logging.Logger;

public class EPADeviceConfig {

	private static final Logger LOGGER = Logger.getLogger(EPADeviceConfig.class.getName());
	private boolean hasError = false;
	private String errorMsg = "";
	private String techErrorMsg = "";
	private EPAErrorType error;
	private String branch, deviceIP, devicePort, deviceSN, deviceHN, mode;	
	private int activeLane;
	private String customer_id, store_number, verification_code, agent_id, access_token, enabled, desc;
	private boolean branchValidation;
	private EPAFileConfiguration epaUtility = new EPAFileConfiguration();

	/**
	 * The labels are compared with the stored mode text in getMode.
	 */
	private enum DeviceMode {
		DEV{public String toString() {return "Dev/QA";}},
		TEST{public String toString() {return "Pre-Production/Test";}},
		PROD{public String toString() {return "Production";}};

		public abstract String toString();
	}
	
	public EPADeviceConfig(String computerName) {
		EDynArray epaData = new EDynArray();
		// A blank name falls back to value 1,1 of the workstation info.
		if(computerName.isBlank()) {
			EDynArray ipAddress = epaUtility.getWorkStationInfo();
			computerName = ipAddress.get(1,1).toString();
		}
		try {
			EclipseSubroutine sub = new EclipseSubroutine("EPA.GET.CONFIG",3);
			sub.setArg(0, computerName);				
			sub.call();
			epaData = new EDynArray(sub.getArg(1));
			String errMsg = sub.getArg(2);
			// A non-empty error from the subroutine stops loading, so every device field stays
			// null.
			if(!errMsg.equals("")) {
				this.setError(EPAErrorType.CONFIG_FILE_NOT_READ);
				return;
			}
		} catch (SessionException e) {
			// A failed call is only logged; epaData stays empty, so the check below then reports
			// CONFIG_NOT_PRESENT.
			LOGGER.error("Error getting EPA Device Data",e);
		}
		
		if(epaData.get(1).toString().equals("")) {
			this.setError(EPAErrorType.CONFIG_NOT_PRESENT);
			return;
		}

		// Settings are read from values 4 to 17 and value 22 of the first attribute.
		this.branch = epaData.get(1,4).toString();
		this.deviceIP = epaData.get(1,5).toString();
		this.devicePort = epaData.get(1,6).toString();
		this.deviceSN = epaData.get(1,7).toString();
		this.deviceHN = epaData.get(1,8).toString();
		this.mode = epaData.get(1,9).toString();
		this.activeLane = epaData.get(1,10).toInt();
		this.customer_id = epaData.get(1,11).toString();
		this.store_number = epaData.get(1,12).toString();
		this.verification_code = epaData.get(1,13).toString();
		this.agent_id = epaData.get(1,14).toString();
		this.access_token = epaData.get(1,15).toString();
		this.enabled = epaData.get(1,16).toString();
		this.desc = epaData.get(1,17).toString();
		this.branchValidation = epaData.get(1,22).toBoolean();
	}
	
	public boolean getHasError() {
		return this.hasError;
	}
	
	public String getErrorMsg() {
		// errorMsg is normally filled by setError; the fallback uses the error type's own message
		// when it is empty.
		if(errorMsg.isEmpty() && error != null) return error.getUserErrorMsg();
		return errorMsg;
	}
	
	public String getTechErrorMsg() {
		return techErrorMsg;
	}
	
	private void setError(EPAErrorType e) {
		setError(e, "");
	}
	
	/**
	 * The shorter overloads pass an empty technical message and a null exception.
	 */
	private void setError(EPAErrorType e, String techErrMsg) {
		setError(e, techErrMsg, null);
	}
	
	private void setError(EPAErrorType e, String techErrMsg, Exception exc) {
		this.error = e;
		this.hasError = true;
		errorMsg = error.getUserErrorMsg();
		// For example, a technical detail of "X" gives the type's technical text, a newline, then
		// "X"; an empty detail adds nothing.
		techErrorMsg = error.getTechErrorMsg() + (!techErrMsg.isEmpty() ? "\n" + techErrMsg : "");
		// With an exception, the error is logged with that exception and its stack trace is added
		// to the technical message.
		if(exc != null) {
			LOGGER.error(error.getTechErrorMsg(), exc);
			techErrorMsg+= "\n" + error.getErrorStackTrace(exc);
		}else {
			LOGGER.error(techErrorMsg);
		}

	}
	
	public String getBranch() {
		return branch;
	}
	
	public EPAErrorType getError() {
		return error;
	}

	public String getDeviceIP() {
		return deviceIP;
	}

	public String getDevicePort() {
		return devicePort;
	}
	
	public String getDeviceSN() {
		return deviceSN;
	}

	public String getDeviceHN() {
		return deviceHN;
	}

	//a device's ENVIRONMENT_ID is 1=development; 2=test; 3= production
	public String getMode() {
		// Dev/QA gives 1 and Pre-Production/Test gives 2; any other text, including an empty one,
		// gives 3.
		if(mode.equals(DeviceMode.DEV.toString())) {
			return "1";
		}else if (mode.equals(DeviceMode.TEST.toString())) {
			return "2";
		}else {
			return "3";
		}
	}

	public int getActiveLane() {
		return activeLane;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public String getStore_number() {
		return store_number;
	}

	public String getVerification_code() {
		return verification_code;
	}

	public String getAgent_id() {
		return agent_id;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getEnabled() {
		return enabled;
	}

	public String getDesc() {
		return desc;
	}

	public boolean getBranchValidation() {
		return branchValidation;
	}
	
	/**
	 * The same instance the constructor used for workstation lookup.
	 */
	public EPAFileConfiguration getEpaUtility() {return epaUtility;}

	
}
