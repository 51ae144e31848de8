/*
 * Callbacks for a store row: a button tap with its source button, and selection of the store.
 */
package com.altario.s2g.gui.delegates;

import android.widget.Button;

import com.altario.CircularData.p2g.data.Store;

public interface StoreLocatorRowDelegate {

	void onStoreButtonClicked(Store store, Button btnSource);

	void onStoreSelected(Store store);
}
