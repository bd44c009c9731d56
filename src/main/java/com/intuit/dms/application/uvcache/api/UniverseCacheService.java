package com.intuit.dms.application.uvcache.api;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * The host's cache of values by key.
 */
@WebService(name = "UniverseCacheService")
public interface UniverseCacheService {

	String getValue(@WebParam(name = "key") String key);

	String[] getValues(@WebParam(name = "keys") String[] keys);

	void setValue(@WebParam(name = "key") String key, @WebParam(name = "value") String value);

	void clearValue(@WebParam(name = "key") String key);
}
