/*
 * Stand-in for the ERP host server (not part of the client): its web services beside the session
 * service, implementing the client's own service interfaces.
 */
package standin.host;

import com.intuit.dms.application.uvcache.api.UniverseCacheService;
import com.intuit.dms.business.orderentry.api.OrderInformationService;
import com.intuit.dms.business.users.api.UserHistoryService;
import com.intuit.dms.framework.domainobjects.orderentry.OrderGen;
import com.intuit.dms.framework.domainobjects.orderentry.Payment;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;
import com.obnedor.framework.webserviceutilities.WebServiceException;
import com.obnedor.framework.webserviceutilities.XmlConverter;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * The services the client looks up besides ClientSessionService.
 */
final class HostServices {

	private static final Logger LOGGER = Logger.getLogger(HostServices.class.getName());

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
	 * The user's order history, which the host's order entry keeps: the UserHistory asked for
	 * comes back as it is, with no orders.
	 */
	static final class UserHistory implements UserHistoryService {

		@Override
		public String getOrderHistory(SessionToken session, String userHistoryXml) {
			return userHistoryXml;
		}
	}

	/**
	 * Order information from the orders of file LEDGER (see data/records/LEDGER.txt): an order that
	 * is not there is not found (an OrderGen with an empty order id, as UserHistoryPanel reads it).
	 * What a host program computes (credit, amounts due under new terms, applied payments, tickets)
	 * comes back as sent.
	 */
	static final class OrderInformation implements OrderInformationService {

		private static final String NOT_FOUND = "<orderServiceResults><orderGen><orderID></orderID></orderGen></orderServiceResults>";

		private final HostData data;

		OrderInformation(HostData data) {
			this.data = data;
		}

		/** the generation of the invoice asked for (the first when none is) */
		@Override
		public String getOrderGenInformation(SessionToken session, String orderGenXml) {
			OrderGen asked = read(orderGenXml, OrderGen.class);
			return results(asked.getOrderID(), 8, asked.getInvoiceID(), null);
		}

		/** the order generation of the payment's generation id and the payment */
		@Override
		public String getOrderInfo(SessionToken session, String paymentXml) {
			Payment asked = read(paymentXml, Payment.class);
			return results(asked.getOrderID(), 12, asked.getGid(), asked);
		}

		@Override
		public String getCustomerAllCreditInfo(String customerCreditXml) {
			return "<customerCreditServiceResults>" + customerCreditXml + "</customerCreditServiceResults>";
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
			LOGGER.info("Ticket print (printTicket) is the host's own work: its printer is returned unchanged");
			return printerXml;
		}

		/**
		 * The generation whose value of the attribute is the id asked for (1 when none is): its
		 * OrderGen (LEDGER attributes, one value a generation, see the client's Ledger: 1 bill-to,
		 * 2 price ü ship branch, 5 ship-to, 6 status, 8 invoice, 12 generation id, 15 total, 29
		 * terms, 68 ordered by; the mode is the id's first letter) and, when one is asked for, the
		 * payment: the total due, no payment made, in the home currency.
		 */
		private String results(String orderId, int attribute, String id, Payment asked) {
			String record = data.readRecord("LEDGER", orderId);
			if (record == null)
				return NOT_FOUND;
			List<String> values = DynArrays.split(DynArrays.extract(record, attribute, 0), DynArrays.VM);
			int gen = Math.max(values.indexOf(id) + 1, 1);
			String payment = asked == null ? "" : element("payment", "orderID", orderId, "gid", id, "paymentType", String.valueOf(asked.getPaymentType()),
					"orderTotal", DynArrays.extract(record, 15, gen), "amountDue", DynArrays.extract(record, 15, gen),
					"terms", DynArrays.extract(record, 29, gen), "currencyRate", "1");
			String mode = orderId.substring(0, 1);
			String billTo = DynArrays.extract(record, 1, gen);
			String name = DynArrays.extract(Objects.toString(data.readRecord("ENTITY", billTo), ""), 1, 0);
			String status = OrderGen.convertCharToStatus((DynArrays.extract(record, 6, gen) + " ").charAt(0), mode).name();
			List<String> branches = DynArrays.split(DynArrays.extract(record, 2, gen) + DynArrays.SVM, DynArrays.SVM);
			return "<orderServiceResults>" + element("orderGen", "orderID", orderId, "generationID", DynArrays.extract(record, 12, gen),
					"invoiceID", DynArrays.extract(record, 8, gen), "generation", String.valueOf(gen), "mode", mode, "status", status,
					"billToCustomer", billTo, "billToCustomerDisplay", name, "shipToCustomer", DynArrays.extract(record, 5, gen),
					"priceBranch", branches.get(0), "shipBranch", branches.get(1), "orderedBy", DynArrays.extract(record, 68, gen),
					"orderedByDisplay", DynArrays.extract(record, 68, gen))
					+ payment + "</orderServiceResults>";
		}

		/** an element of the names and texts given in pairs */
		private static String element(String name, String... fields) {
			StringBuilder xml = new StringBuilder("<" + name + ">");
			for (int i = 0; i < fields.length; i += 2)
				xml.append('<').append(fields[i]).append('>').append(fields[i + 1].replace("&", "&amp;").replace("<", "&lt;"))
						.append("</").append(fields[i]).append('>');
			return xml.append("</").append(name).append('>').toString();
		}

		private static <T> T read(String xml, Class<T> type) {
			try {
				return XmlConverter.xmlToObject(xml, type);
			} catch (WebServiceException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
	}
}
