package com.intuit.dms.persistence.solarsessionregistry.api;

/**
 * The kind of client a registered session belongs to. Sessions opened by the desktop client are
 * of type Solar.
 */
public enum SessionType {
	Solar
}
