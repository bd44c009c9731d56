package com.obnedor;

/**
 * Session data that is identified by a key and filled through setData.
 */
public interface UserSessionDataContainer {
    /**
     * Names the session data this container receives.
     */
    String getDataKey();
    void setData(EDynArray data);
}
