/*
 * Lists the kinds of order-close event that BodyPanel.fireOrderCloseEvent sends to
 * OrderCloseListener. Each constant overrides toString to return exactly its own constant name, so
 * toString matches name() for every value.
 */
package com.obnedor.orderentry.sales.closing;

public enum CloseCounterEventType {
	/**
	 * A constant with a body is an anonymous subclass, so getClass() on a constant is not
	 * CloseCounterEventType; use getDeclaringClass() when the enum type is needed.
	 */
	ORDER_HOVER() {
		public String toString() {
			return "ORDER_HOVER";
		}
	},
	ORDER_SELECTED() {
		public String toString() {
			return "ORDER_SELECTED";
		}
	},
	ORDER_SELECTED_LOAD() {
		public String toString() {
			return "ORDER_SELECTED_LOAD";
		}
	},
	PAYMENT_METHOD_SELECTED() {
		public String toString() {
			return "PAYMENT_METHOD_SELECTED";
		}
	},
	APPLY_PAYMENT() {
		public String toString() {
			return "APPLY_PAYMENT";
		}
	},
	APPLY_CREDIT_CARD() {
		public String toString() {
			return "APPLY_CREDIT_CARD";
		}
	},
	EDIT_ORDER() {
		public String toString() {
			return "EDIT_ORDER";
		}
	},
	EDIT_TOTALS() {
		public String toString() {
			return "EDIT_TOTALS";
		}
	},
	SELECT_NEW_ORDER() {
		public String toString() {
			return "SELECT_NEW_ORDER";
		}
	},
	FINALIZE_SIGNATURE() {
		public String toString() {
			return "FINALIZE_SIGNATURE";
		}
	},
	FINALIZE_PRINT() {
		public String toString() {
			return "FINALIZE_PRINT";
		}
	},
	FINALIZE_DISABLE() {
		public String toString() {
			return "FINALIZE_DISABLE";
		}
	},
	COLLECT_BODY_INFO() {
		public String toString() {
			return "COLLECT_BODY_INFO";
		}
	},
	COLLECT_CASH_OVRD() {
		public String toString() {
			return "COLLECT_CASH_OVRD";
		}
	},
	PAYMENT_METHOD_CHANGED() {
		public String toString() {
			return "PAYMENT_METHOD_CHANGED";
		}
	},
	ENABLE_SIGNATURE_CAPTURE() {
		public String toString() {
			return "ENABLE_SIGNATURE_CAPTURE";
		}
	},
	ORDER_LOCK_ERROR() {
		public String toString() {
			return "ORDER_LOCK_ERROR";
		}
	},
	CLOSE_MULTIPLE() {
		public String toString() {
			return "CLOSE_MULTIPLE";
		}
	},
	ENABLE_TRIPOS_SIGN_CAPTURE() {
		public String toString() {
			return "ENABLE_TRIPOS_SIGN_CAPTURE";
		}
	},
	SET_TRIPOS_SIGN_CAPTURE() {
		public String toString() {
			return "SET_TRIPOS_SIGN_CAPTURE";
		}
	},
	ENABLE_BTN_TRIPOS_SIGN_CAPTURE() {
		public String toString() {
			return "ENABLE_BTN_TRIPOS_SIGN_CAPTURE";
		}
	};
	
	/**
	 * Because toString is abstract here, every constant must supply a body, and a new constant
	 * without one will not compile.
	 */
	abstract public String toString();
}
