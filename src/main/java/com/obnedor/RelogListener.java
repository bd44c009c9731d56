/*
 * Callback fired after a relog is performed.
 */
package com.obnedor;

import java.util.EventListener;

public interface RelogListener extends EventListener {
	void relogPerformed();
}
