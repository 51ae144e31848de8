/*
 * Callback for BeaconManager.download; it is called only after the response has parsed into a
 * Beacon.
 */
package com.altario.beacon.callback;

import com.altario.beacon.model.Beacon;

/**
 * Told the beacon of a store, as BeaconManager.download got it from the web service.
 */
public interface BeaconDelegate {

    void onBeaconReceived(Beacon beacon);
}
