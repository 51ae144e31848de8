/*
 * Tracks classic Bluetooth discovery through broadcasts that the caller registers. A flag records
 * whether a discovery is under way, and onListeningStopped cancels a discovery that is still
 * running. The flag is written by the receiver and read by onListeningStopped, which relies on the
 * receiver having run for the broadcasts in between.
 */
package com.altario.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Watches the Bluetooth adapter while an LE scan runs. A classic discovery started meanwhile takes
 * the radio from the LE scan and can make the Bluetooth stack fail, so a discovery still running
 * when listening stops is cancelled. The caller registers the receiver for the adapter's state
 * and discovery actions when a scan starts and unregisters it before onListeningStopped.
 */
public class BluetoothCrashResolver {

    /**
     * Log tag for every message of this class.
     */
    private static final String TAG = "BluetoothCrashResolver";

    /**
     * Used only to look up the Bluetooth system service when a discovery must be cancelled.
     */
    public final Context context;

    /**
     * Set between ACTION_DISCOVERY_STARTED and ACTION_DISCOVERY_FINISHED.
     */
    boolean discoveryRunning;

    /**
     * Only the two discovery actions change the flag; other actions are only logged or ignored.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Utils.logDebug(TAG, "Bluetooth discovery started during the scan");
                discoveryRunning = true;
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Utils.logDebug(TAG, "Bluetooth discovery finished");
                discoveryRunning = false;
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                Utils.logDebug(TAG, "Bluetooth state changed to "
                        + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
            }
        }
    };

    public BluetoothCrashResolver(Context context) {
        this.context = context;
    }

    /**
     * Does nothing unless a discovery-started broadcast arrived without a matching finished one.
     */
    public void onListeningStopped() {
        if (discoveryRunning) {
            BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            adapter.cancelDiscovery();
            // Cleared at once, so a second call does not cancel again before a new discovery
            // starts.
            discoveryRunning = false;
            Utils.logDebug(TAG, "cancelled the discovery that ran during the scan");
        }
    }
}
