package com.obnedor;

import com.obnedor.messaging.fx.datamodel.ConversationListInfo;
import com.intuit.dms.framework.logging.Logger;

import java.lang.ref.SoftReference;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Process-wide cache keyed by string. Every read and write of hash_map holds lock_obj, so callers
 * on any thread see a consistent map. Each entry records whether it is user specific or a CMP
 * record, so the bulk clear methods can pick out what to drop.
 */
public class StaticDataManager {

	// Prevent instantiation
	private StaticDataManager() {}

	/**
	 * Retrieve data for the given key.
	 * @param key Key to identify the dataset.
	 * @return Object, if the data exists.  Cast the object after retrieving.
	 * @return Null, if there is no data for the key.
	 */
	public static Object getData(String key) {
		synchronized (lock_obj) {
			StaticDataManager.DataNode node = hash_map.get(key);
			if (node == null)
				return null;

			// For a soft entry this can be null even though the key is present, once the collector
			// has reclaimed the value. Callers can't tell that apart from a missing key, and
			// hasData still returns true for it.
			return node.getData();
		}
	}

	/**
	 * Verify that data exists for the given key.
	 * @param key Key to identify the dataset.
	 * @return True, if the data exists.
	 * @return False, if there is no data for the key.
	 */
	public static boolean hasData(String key) {
		boolean b;
		synchronized (lock_obj) {
			// Only checks that the key is present. A soft entry whose value was collected still
			// counts as existing here.
			b = hash_map.containsKey(key);
		}
		return b;
	}

	/**
	 * Store data for the given key.
	 * @param key Key to identify the dataset.
	 * @param value Data to store.
	 * @param user_specific Indicate whether the dataset is user specific or universe specific.
	 *               This info is used when calling clearUserSpecificData( ).
	 * @param soft_reference True to hold the value with a SoftReference so that it may be
	 *               garbage collected when there is memory pressure.
	 */
	public static void setData(String key, Object value, boolean user_specific,
	                           boolean soft_reference) {
		synchronized (lock_obj) {
			StaticDataManager.DataNode node;
			if (soft_reference)
				node = new StaticDataManager.SoftDataNode(value, user_specific, false);
			else
				node = new StaticDataManager.StrongDataNode(value, user_specific, false);
			// Replaces any earlier node under the same key, along with its user and CMP flags. A
			// null value is stored as a real entry.
			hash_map.put(key, node);
		}
	}

	/**
	 * Store data for the given key.
	 * @param key Key to identify the dataset.
	 * @param value Data to store.
	 * @param user_specific Indicate whether the dataset is user specific, or universe specific.
	 *                This info is used when calling clearUserSpecificData( ).
	 * @param cmp_record Indicate whether the dataset is a CMP record, or not.
	 *               This info is used when calling clearCMPRecordData( ).
	 * @param soft_reference True to hold the value with a SoftReference so that it may be
	 *               garbage collected when there is memory pressure.
	 */
	public static void setData(String key, Object value, boolean user_specific, boolean cmp_record,
	                           boolean soft_reference) {
		synchronized (lock_obj) {
			StaticDataManager.DataNode node;
			if (soft_reference)
				node = new StaticDataManager.SoftDataNode(value, user_specific, cmp_record);
			else
				node = new StaticDataManager.StrongDataNode(value, user_specific, cmp_record);
			hash_map.put(key, node);
		}
	}

	/**
	 * Clear data stored specifically for the user - indicate on store.
	 */
	public static void clearUserSpecificData() {
		// Clear out user specific recently used conversation list
		ConversationListInfo.processUserLogin();

		// Runs after ConversationListInfo.processUserLogin, and that call is made outside the
		// lock.
		synchronized (lock_obj) {
			Set<String> set = hash_map.keySet();
			// The keys are copied to an array because removing from the map while walking its
			// keySet directly would make the iterator fail. With the snapshot, the loop direction
			// makes no difference.
			String[] keys = set.toArray(new String[0]); // Get an Array of keys; NOT AN Iterator
			int len = keys.length - 1;
			for (int i = len; i >= 0; --i) // Go backwards as some might be removed
			{
				try {
					String key = keys[i];
					StaticDataManager.DataNode node = hash_map.get(key);
					// Every key in the snapshot is still in the map, since the lock is held for
					// the whole loop, so node is not null here.
					if (node.isUserSpecific( )) // Remove from hash as well
						hash_map.remove(key);
				}
				catch (ConcurrentModificationException ex) {
					LOGGER.error("Error while attempting to clear user specified data.", ex);
				}
			}
		}
	}

	/**
	 * Clear the cached CMP updatable data, such as dynamic arrays.
	 */
	public static void clearCMPRecordData() {
		synchronized (lock_obj) {
			Set<String> set = hash_map.keySet();
			// Snapshot of the keys so that entries can be removed from the map while looping.
			String[] keys = set.toArray(new String[0]); // Get an Array of keys; NOT AN Iterator
			int len = keys.length - 1;
			for (int i = len; i >= 0; --i) // Go backwards as some might be removed
			{
				try {
					String key = keys[i];
					StaticDataManager.DataNode node = hash_map.get(key);
					if (node.isCmpRecord( )) // Remove from hash as well
						hash_map.remove(key);
				}
				catch (ConcurrentModificationException ex) {
					LOGGER.error("Error while attempting to clear CMP data.", ex);
				}
			}
			// Logged once per call, even when nothing was removed.
			LOGGER.debug("CMP Data cache has been cleared.");
		}
	}

	/**
	 * Remove the cached data stored under the given record key.
	 */
	public static void clearCachedRecordData(String record_id) {
		synchronized (lock_obj) {
			try {
				// A null or empty id is ignored rather than passed to remove.
				if (record_id != null && !record_id.equals(""))
					hash_map.remove(record_id);
			}
			catch (ConcurrentModificationException ex) {
				LOGGER.error("Error while attempting to clear cached record data.", ex);
			}
		}
	}

	/**
	 * Clear the OE view IDs and names.
	 */
	public static void clearOEViewCache( )
	{
		synchronized(lock_obj) {
			Set<String> set = hash_map.keySet();
			Iterator<String> iter = set.iterator( );
			while (iter.hasNext( ))
			{
				String key = iter.next( );
				// Matches keys by prefix, so every key built from these two prefixes is dropped,
				// for example "USER.OE.VIEWS.IDS~" followed by any suffix.
				if (key.startsWith(OE_VIEW_IDS) || key.startsWith(OE_VIEW_NAMES))
					iter.remove( ); // Remove through the iterator to keep iteration valid
			}
		}
	}

	/**
	 * Holder for a cached value plus the two flags that the clear methods filter on.
	 */
	private interface DataNode {

		public Object getData( );

		public boolean isUserSpecific( );

		public boolean isCmpRecord( );
	}

	private static class StrongDataNode implements DataNode {

		public StrongDataNode(Object data, boolean user_specific, boolean cmpRecord) {
			this.data = (data);
			this.user_specific = user_specific;  // user_specific = true if it is user or account specific
			this.cmpRecord = cmpRecord; // cmpRecord = true if it is CMP record data
		}

		public Object getData( ) {
			return this.data;
		}

		public boolean isUserSpecific( ) {
			return this.user_specific;
		}

		public boolean isCmpRecord( ) {
			return this.cmpRecord;
		}

		private boolean user_specific;
		private boolean cmpRecord;
		private Object data;
	}

	/**
	 * Holds its value through a SoftReference, so getData may later return null when the garbage
	 * collector has reclaimed it under memory pressure.
	 */
	private static class SoftDataNode implements DataNode {

		public SoftDataNode(Object data, boolean user_specific, boolean cmpRecord) {
			this.data = new SoftReference<Object>(data);
			this.user_specific = user_specific;  // user_specific = true if it is user or account specific
			this.cmpRecord = cmpRecord; // cmpRecord = true if it is CMP record data
		}

		public Object getData( ) {
			return this.data.get();
		}

		public boolean isUserSpecific( ) {
			return this.user_specific;
		}

		public boolean isCmpRecord( ) {
			return this.cmpRecord;
		}

		private boolean user_specific;
		private boolean cmpRecord;
		private SoftReference<Object> data;
	}

	/**
	 * Initialize the account data based on login call.
	 */
	public static void initAccountData( ) {
		synchronized (lock_obj) {
			try {
				// Fields 2 and 3 of the login data supply the develop-account flag and the ping
				// time.
				Boolean read_test = Tools.uniBoolean(InitialLogOnData.getInstance( ).getField(2));
				Integer ping_time = Tools.uniInt(InitialLogOnData.getInstance( ).getField(3));

				// A ping time of 0 falls back to 7. A null from uniInt would throw on unboxing
				// here, which drops into the catch below.
				if (ping_time == 0)
					ping_time = 7; // Default for Universe

				// These calls are made while lock_obj is already held. Java locks are reentrant,
				// so setData can take the same lock again without deadlock.
				setData(DEVELOP_ACCOUNT, read_test, false, false);
				setData(UNIVERSE_PING_TIME, ping_time, false, false);
			} catch (Exception ex) {
				LOGGER.error("Error while initializing account data.", ex);
				// Any failure, including bad login fields, stores the same defaults: not a develop
				// account, and a ping time of 7.
				setData(DEVELOP_ACCOUNT, false, false, false);
				setData(UNIVERSE_PING_TIME, 7, false, false);
			}
		}
	}

	/**
	 * Get a copy of the static data that is currently cached.
	 */
	public static HashMap<String, DataNode> getHashMap( ) {
		synchronized (lock_obj) {
			// This is a shallow clone. The map itself is new, but the DataNode objects are shared
			// with the cache.
			HashMap<String, DataNode> map = (HashMap) hash_map.clone( );
			return map;
		}
	}

	// Caches static data
	private static final HashMap<String, DataNode> hash_map = new HashMap<>( );
	private static final Object lock_obj = new Object( );

	// Data Mappings
	public static final String WORKGROUPS = "WORKGROUPS";
	public static final String DEVELOP_ACCOUNT = "$ECLIPSE.ACCOUNT$";
	public static final String USER_REMINDERS = "USER.REMINDERS";
	public static final String UNIVERSE_PING_TIME = "universe.ping.time";
	public static final String SOCKET_BROKER_PORT = "comm.monitor.port";

	// Cached Universe data
	public static final String UNIVERSE_ACCOUNT = "$UNIVERSE.ACCOUNT$";

	public static final String ETERM_CONFIG = "$ETERM.CONFIG$";
	public static final String SALES_LAST_ID_LIST = "SALES.LAST.ID.LIST";
	public static final String PURCH_LAST_ID_LIST = "PURCH.LAST.ID.LIST";
	public static final String TRANS_LAST_ID_LIST = "TRANS.LAST.ID.LIST";
	public static final String PAYABLE_LAST_ID_LIST = "PAYABLE.LAST.ID.LIST";
	public static final String CASH_LAST_ID_LIST = "CASH.LAST.ID.LIST";
	public static final String CUST_LAST_ID_LIST = "CUST.LAST.ID.LIST";
	public static final String VEND_LAST_ID_LIST = "VEN.LAST.ID.LIST";
	public static final String PRODUCT_LAST_ID_LIST = "PRODUCT.LAST.ID.LIST";
	public static final String WIP_LAST_ID_LIST = "WIP.LAST.ID.LIST";
	public static final String DATE_LAST_ID_LIST = "DATE.LAST.ID.LIST";
	public static final String SHIPVIA_LAST_ID_LIST = "SHIP.VIA.LAST.ID.LIST";
	public static final String CONTACT_LAST_ID_LIST = "CONTACT.LAST.ID.LIST";
	public static final String USER_LAST_ID_LIST = "USER.LAST.ID.LIST";
	public static final String PRICE_LINE_LAST_ID_LIST = "PRICE.LINE.LAST.ID.LIST";
	public static final String BUY_LINE_LAST_ID_LIST = "BUY.LINE.LAST.ID.LIST";
	public static final String GL_LAST_ID_LIST = "GL.LAST.ID.LIST";
	public static final String GL_TEMP_LAST_ID_LIST = "GL.TEMP.LAST.ID.LIST";
	public static final String SHIPMENT_LAST_ID_LIST = "SHIPMENT.LAST.ID.LIST";
	public static final String PRD_SEARCH_LAST_ID_LIST = "PRD_SEARCH_LAST_ID_LIST";
	public static final String SALES_LAST_ID = "SALES.LAST.ID";
	public static final String PURCH_LAST_ID = "PURCH.LAST.ID";
	public static final String TRANS_LAST_ID = "TRANS.LAST.ID";
	public static final String PAYABLE_LAST_ID = "PAYABLE.LAST.ID";
	public static final String CASH_LAST_ID = "CASH.LAST.ID";
	public static final String CUST_LAST_ID = "CUST.LAST.ID";
	public static final String VEND_LAST_ID = "VEN.LAST.ID";
	public static final String PRODUCT_LAST_ID = "PRODUCT.LAST.ID";
	public static final String WIP_LAST_ID = "WIP.LAST.ID";
	public static final String DATE_LAST_ID = "DATE.LAST.ID";
	public static final String SHIPVIA_LAST_ID = "SHIP.VIA.LAST.ID";
	public static final String CONTACT_LAST_ID = "CONTACT.LAST.ID";
	public static final String USER_LAST_ID = "USER.LAST.ID";
	public static final String PRICE_LINE_LAST_ID = "PRICE.LINE.LAST.ID";
	public static final String BUY_LINE_LAST_ID = "BUY.LINE.LAST.ID";
	public static final String GL_LAST_ID = "GL.LAST.ID";
	public static final String GL_TEMP_LAST_ID = "GL.TEMP.LAST.ID";
	public static final String SHIPMENT_LAST_ID = "SHIPMENT.LAST.ID";
	public static final String PRD_SEARCH_LAST_ID = "PRD_SEARCH_LAST_ID";
	/**
	 * The trailing "~" ends the prefix that clearOEViewCache matches on.
	 */
	public static final String OE_VIEW_IDS = "USER.OE.VIEWS.IDS~";
	public static final String OE_VIEW_NAMES = "USER.OE.VIEWS.NAMES~";
	public static final String ALL_LOCATIONS = "ALL.LOCATIONS";
	public static final String PHYSICAL_BR_LOCS = "PHYS.BR.LOCS";

	// Logger, specific to this class
	private static final Logger LOGGER = Logger.getLogger(StaticDataManager.class);


}
