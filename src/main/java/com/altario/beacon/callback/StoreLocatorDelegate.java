/*
 * Called after both success and failure of StoreManager.download; stores is null when the request
 * failed or the answer was unreadable.
 */
package com.altario.beacon.callback;

import com.altario.beacon.model.Stores;

/**
 * Told the stores around a location, as StoreManager.download got them, and whether the device's
 * GPS was off at that time.
 */
public interface StoreLocatorDelegate {

    void onStoresReceived(Stores stores, boolean isGpsDisabled);
}
