/*
 * Callback carrying a boolean status and an optional result object.
 */
package com.tc;

public interface TCStatusListener {
	void onTCStatus(boolean newStatus, Object newObject);
}
