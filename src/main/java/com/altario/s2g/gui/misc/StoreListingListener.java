/*
 * Callback with no arguments signalling that a store listing was updated.
 */
package com.altario.s2g.gui.misc;

public interface StoreListingListener {

	void onListingUpdated();
	
	
}
