/*
 * Catalogue of the error conditions the card-terminal integration reports, each constant carrying
 * two message texts and a level string. Every constant overrides the three abstract getters, so a
 * caller picks a constant and asks for the text suited to its reader: getTechErrorMsg for
 * technical staff, getUserErrorMsg for end users, and getLevel for the support group the case
 * belongs to. getErrorStackTrace is shared by all constants and formats any exception the same way
 * whichever constant it is called on. The constants hold no state, so they can be used from
 * anywhere.
 */
package com.obnedor.addon.creditcard.tripos;

public enum TriPosErrorType {
	
	// Notes:
	// TechErrorMsg is used by developers and Technical users.
	// UserErrorMsg is used by normal, non-technical users.
	
	OS_NOT_WINDOWS() {
		public String getTechErrorMsg() {
			return "You must be running on a Windows machine for triPOS to locate the configuration files.";
		}
		public String getUserErrorMsg() {
			return "You must be running on a Windows machine for triPOS to locate the configuration files.\nContact Support for more assistance.";
		}
		public String getLevel() {
			return "Eclipse Support Team";
		}
	},
	
	CONFIG_FILE_NOT_FOUND {
		public String getTechErrorMsg() {
			return "TriPOS Configuration file is required to establish communication with Chip & PIN device.";
		}
		public String getUserErrorMsg() {
			return "triPOS file is not configured in Eclipse.\nContact Support for more assistance.";
		}
		public String getLevel() {
			return "Eclipse Support Team";
		}
	},
	
	DEVELOPER_ENTITIES_NOT_DEFINED {
		public String getTechErrorMsg() {
			return "An error has occurred while retrieving Developer Identities (Dev Key & Secret) from triPOS configuration file.";
		}
		public String getUserErrorMsg() {
			return "An error has occurred while retrieving information from triPOS configuration file.\nContact Support for more assistance.";
		}
		public String getLevel() {
			return "Eclipse Support Team";
		}		
	},
	
	CONFIG_FILE_NOT_READ {
		public String getTechErrorMsg() {
			return "The triPOS configuration information cannot be accessed. An error has occurred while trying to read the triPOS configuration file. ";
		}
		public String getUserErrorMsg() {
			return "The triPOS configuration information cannot be accessed.\nContact Support for more assistance.";
		}
		public String getLevel() {
			return "Eclipse Support Team";
		}		
	},
	
	/**
	 * From here through NO_RAW_RESPONSE the level string names the development group. Every other
	 * constant returns the support group's value. So routing by getLevel separates transport,
	 * request and response faults from platform, configuration, transaction, branch, code and lane
	 * faults.
	 */
	COMMUNICATION_ERROR {
		public String getTechErrorMsg() {
			return "An error has occurred while while sending request to triPOS.";
		}
		public String getUserErrorMsg() {
			return "There was a communication error with the Chip & PIN device.";
		}
		public String getLevel() {
			return "Eclipse Dev Team";
		}
	},

	HTTP_COMMUNICATION_ERROR {
		public String getTechErrorMsg() {
			return "An error has occurred while sending request to triPOS.";
		}
		public String getUserErrorMsg() {
			return "There was a communication error with triPOS.";
		}
		public String getLevel() {
			return "Eclipse Dev Team";
		}		
	},

	REQUESTING_ERROR {
		public String getTechErrorMsg() {
			return "An error has occurred while the request is being built.";
		}
		public String getUserErrorMsg() {
			return "There was a communication error with the Chip & PIN device.";
		}
		public String getLevel() {
			return "Eclipse Dev Team";
		}
	},
	
	RESPONSE_NOT_PARSED {
		public String getTechErrorMsg() {
			return "An error has been occurred while trying to process the triPOS JSON response.";
		}
		public String getUserErrorMsg() {
			return "There was a communication error: Error reading triPOS response.";
		}
		public String getLevel() {
			return "Eclipse Dev Team";
		}
	},
	
	NO_RESPONSE {
		public String getTechErrorMsg() {
			return "No response from triPOS was received.";
		}
		public String getUserErrorMsg() {
			return "No response from triPOS.";
		}
		public String getLevel() {
			return "Eclipse Dev Team";
		}
	},
	
	/**
	 * The user text is only a label ending in a colon and a space, with no detail of its own.
	 */
	NO_RAW_RESPONSE {
		public String getTechErrorMsg() {
			return "An error has been received from triPOS response and there is no raw response.";
		}
		public String getUserErrorMsg() {
			return "Element triPOS Response: ";
		}
		public String getLevel() {
			return "Eclipse Dev Team";
		}
	},
	
	RETURN_CANNOT_BE_PROCESSED {
		public String getTechErrorMsg() {
			return "Processor error: Processor does not support Return transaccion against Debit Sale.";
		}
		public String getUserErrorMsg() {
			return "An automated Return payment cannot be processed against a Debit Sale.\n" + 
				    "Please enter card information or choose a saved card to process a\n" +
				    "Refund transaction.";
		}
		public String getLevel() {
			return "Eclipse Support Team";
		}
	},
	
	/**
	 * The technical text names the configuration flag isDebitRefundSupported, which is the setting
	 * to check when this error is raised.
	 */
	REFUND_CANNOT_BE_APPLIED {
		public String getTechErrorMsg() {
			return "Configuration error: isDebitRefundSupported is set to false in the triPOS configuration file.";
		}
		public String getUserErrorMsg() {
			return "Refunds cannot be applied to debit-only cards.\n" +
					"Card configuration must be set to support debit refunds.";
		}
		public String getLevel() {
			return "Eclipse Support Team";
		}
	},
	
	/**
	 * For this constant and the following branch, activation-code and lane constants, the
	 * technical and user texts are the same string. INVALID_LANE differs only in the capital L of
	 * Lane, so an edit to one text leaves the pair out of step unless both are changed.
	 */
	PAYMENT_BRANCH_MISMATCH {
		public String getTechErrorMsg() {
			return "Branch Validation Failed. The payment branch must match the PinPad branch set up during PinPad Setup.";
		}
		public String getUserErrorMsg() {
			return "Branch Validation Failed. The payment branch must match the PinPad branch set up during PinPad Setup.";
		}
		public String getLevel() {
			return "Eclipse Support Team";
		}
	},
	
	NO_TRIPOS_BRANCH {
		public String getTechErrorMsg() {
			return "No triPOS branch is assigned for the selected payment branch.\n" +
					"Use triPOS Maintenance to add this branch for payment purposes.";
		}
		public String getUserErrorMsg() {
			return "No triPOS branch is assigned for the selected payment branch.\n" +
					"Use triPOS Maintenance to add this branch for payment purposes.";
		}
		public String getLevel() {
			return "Eclipse Support Team";
		}
	},
	
	NO_TRIPOS_BRANCH_PAY_ACCT {
		public String getTechErrorMsg() {
			return "No triPOS branch is assigned for storing credit cards. \n" +
					"Use triPOS Maintenance to add this branch."; 
		}
		public String getUserErrorMsg() {
			return "No triPOS branch is assigned for storing credit cards. \n" +
					"Use triPOS Maintenance to add this branch."; 
		}
		public String getLevel() {
			return "Eclipse Support Team";
		}
	},
	
	INVALID_CODE {
		public String getTechErrorMsg() {
			return "Invalid activation code";
		}
		public String getUserErrorMsg() {
			return "Invalid activation code";
		}
		public String getLevel() {
			return "Eclipse Support Team";
		}
	},
	
	INVALID_LANE {
		public String getTechErrorMsg() {
			return "Invalid lane ID";
		}
		public String getUserErrorMsg() {
			return "Invalid Lane ID";
		}
		public String getLevel() {
			return "Eclipse Support Team";
		}
	};
		
	/**
	 * Declared abstract so each constant must supply its own text; adding a constant without all
	 * three overrides does not compile.
	 */
	public abstract String getTechErrorMsg();
	public abstract String getUserErrorMsg();
	public abstract String getLevel();
		
	/**
	 * Builds the exception's toString followed by ": ", then one entry per stack frame, each
	 * prefixed with a tab and a space and ended with a newline. The first frame therefore sits on
	 * the same line as the exception text. An exception with no frames yields just its toString
	 * and ": ".
	 */
	public String getErrorStackTrace(Exception exc) {
    	StringBuilder stackTrace = new StringBuilder();
        
        stackTrace.append(exc.toString()).append(": ");
        
        StackTraceElement[] element = exc.getStackTrace();
        
        for(StackTraceElement e: element) { 
            stackTrace.append("\t ").append(e.toString()).append("\n"); 
        }
        
        return stackTrace.toString();
    }
}
