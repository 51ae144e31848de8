package com.altario.logging;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;

/**
 * Singleton holding the Google API client and fused location provider used for location retrieval.
 */

class GoogleServicesLocationManager {

    private static GoogleServicesLocationManager instance;

    /**
     * Lazily created with no locking, so the first call is expected on a single thread.
     */
    public static GoogleServicesLocationManager getInstance() {
        if (instance == null) {
            instance = new GoogleServicesLocationManager();
        }

        return instance;
    }

    /**
     * These fields start out null and are set outside this class; callers must check them before
     * use.
     */
    FusedLocationProviderApi fusedLocationProviderApi;
    GoogleApiClient apiClient;

    private GoogleServicesLocationManager() {}

}
