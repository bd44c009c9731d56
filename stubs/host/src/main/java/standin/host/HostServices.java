/*
 * Stand-in for the ERP host server (not part of the client): its web services beside the session
 * service, implementing the client's own service interfaces.
 */
package standin.host;

import com.intuit.dms.application.uvcache.api.UniverseCacheService;
import com.intuit.dms.business.orderentry.api.OrderInformationService;
import com.intuit.dms.business.users.api.UserHistoryService;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services the client looks up besides ClientSessionService.
 */
final class HostServices {

	private HostServices() {
	}

	/**
	 * The host's cache of values by key, in memory: a key never set reads as "" (the values the
	 * host's phantom jobs write, such as progress counts, are not made here).
	 */
	static final class UniverseCache implements UniverseCacheService {

		private final Map<String, String> values = new ConcurrentHashMap<String, String>();

		@Override
		public String getValue(String key) {
			return values.getOrDefault(key, "");
		}

		@Override
		public String[] getValues(String[] keys) {
			String[] found = new String[keys.length];
			for (int i = 0; i < keys.length; i++)
				found[i] = getValue(keys[i]);
			return found;
		}

		@Override
		public void setValue(String key, String value) {
			values.put(key, value);
		}

		@Override
		public void clearValue(String key) {
			values.remove(key);
		}
	}

	/**
	 * The user's order history: the stand-in holds no orders (order entry is the host's
	 * program), so the UserHistory asked for comes back as it is, with no orders.
	 */
	static final class UserHistory implements UserHistoryService {

		@Override
		public String getOrderHistory(SessionToken session, String userHistoryXml) {
			return userHistoryXml;
		}
	}

	/**
	 * Order information: the stand-in holds no orders, so every order asked for is not found (an
	 * OrderGen with an empty order id, as UserHistoryPanel reads it); what a host program computes
	 * (payments, credit, amounts due, tickets) comes back as sent.
	 */
	static final class OrderInformation implements OrderInformationService {

		private static final String NOT_FOUND = "<orderServiceResults><orderGen><orderID></orderID></orderGen></orderServiceResults>";

		@Override
		public String getOrderGenInformation(SessionToken session, String orderGenXml) {
			return NOT_FOUND;
		}

		@Override
		public String getOrderInfo(SessionToken session, String paymentXml) {
			return NOT_FOUND;
		}

		@Override
		public String getCustomerAllCreditInfo(String customerCreditXml) {
			return customerCreditXml;
		}

		@Override
		public String getAmountDueWithNewTerms(SessionToken session, String paymentXml, String terms) {
			return paymentXml;
		}

		@Override
		public String lockOrder(SessionToken session, String orderId, int generation) {
			return "";
		}

		@Override
		public void unlockOrder(SessionToken session, String orderId, int generation) {
		}

		@Override
		public String applyPayment(SessionToken session, String paymentXml, int generation, String terminalId, String signaturesXml) {
			return NOT_FOUND;
		}

		@Override
		public String printTicket(SessionToken session, String paymentXml, String printerXml) {
			return printerXml;
		}
	}
}
