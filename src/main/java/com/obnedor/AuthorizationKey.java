package com.obnedor;

/**
 * This holds one key name with its required level and details. It does no checking of its own.
 */
public class AuthorizationKey {

    private String auth_key;
    private int level;
    private String[] details;

    /**
     * Creates a new instance for the auth_key
     *
     * @param auth_key The key
     */
    public AuthorizationKey(String auth_key) {
        this(auth_key, 0, "");
    }

    /**
     * Creates a new instance for the auth_key
     *
     * @param auth_key
     * @param level
     */
    public AuthorizationKey(String auth_key, int level) {
        this(auth_key, level, "");
    }

    /**
     * Creates a new instance for the auth_key
     *
     * @param auth_key
     * @param level
     * @param detail (can be, but shouldn't be an attribute mark separated list)
     */
    public AuthorizationKey(String auth_key, int level, String detail) {
        // The detail argument becomes the single entry of details.
        this(auth_key, level, new String[] { detail });
    }

    /**
     * Creates a new instance for the auth_key
     *
     * @param auth_key
     * @param level
     * @param details
     */
    public AuthorizationKey(String auth_key, int level, String[] details) {
        this.auth_key = auth_key;
        setLevel(level);
        setDetails(details);
    }

    /**
     * Creates a new instance for the auth_key
     *
     * @param auth_key
     * @param detail (can be, but shouldn't be an attribute mark separated list)
     */
    public AuthorizationKey(String auth_key, String detail) {
        this(auth_key, 0, detail);
    }

    /**
     * Creates a new instance for the auth_key
     *
     * @param auth_key
     * @param details
     */
    public AuthorizationKey(String auth_key, String[] details) {
        this(auth_key, 0, details);
    }

    /**
     * @param level The level to set.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Adds the details
     *
     * @param detail (can be an attribute mark separated list)
     */
    public void setDetails(String detail) {
        setDetails(new String[] { detail });
    }

    /**
     * @param details The details to set.
     */
    public void setDetails(String[] details) {
        // The caller's array is stored directly, so later changes the caller makes to it are
        // visible here.
        this.details = details;
    }

    /**
     * @return Returns the auth_key.
     */
    public String getAuthorizationKey() {
        return auth_key;
    }

    /**
     * @return Returns the level.
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return Returns the details.
     */
    public String[] getDetails() {
        return details;
    }

}
