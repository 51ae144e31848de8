/*
 * Builds the beacon module configuration from app configuration values and starts it on the
 * background thread spawned after each app configuration reply. It reads the chain ID, API key,
 * feature switches, region radius and service URL from ConfigurationManager. It adds the stored
 * UserGuid only when SignInManager reports a signed-in user.
 */
package com.altario.p2g.business;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.beacon.model.Configuration.ConfigurationBuilder;
import com.altario.util.DataUtils;

class StartUpManager$2 implements Runnable {
    final StartUpManager manager;

    StartUpManager$2(StartUpManager startUpManager) {
        this.manager = startUpManager;
    }

    @Override
    public void run() {
        final String chainID = ConfigurationManager.getInstance().getLocalValue("ChainID");
        final String lotameRegionRadius = ConfigurationManager.getInstance().getValue("OuterRegionRadius");

        // Extract the member ID if one exists
        SignInManager signInManager = SignInManager.getInstance();
        String userGuid = "";
        // Signed-out users pass an empty user GUID, even if a UserGuid is still stored.
        if(signInManager.isSignedIn()) {
            userGuid = this.manager.preferences.getString("UserGuid", "");
        }

        final String userGuid2 = userGuid;

        // Boolean.parseBoolean gives false for a missing value or any text other than "true" in
        // any case, so each feature stays off unless configured as true.
        final ConfigurationBuilder mwgConfigBuilder = new ConfigurationBuilder(chainID, DataUtils.getAdvertisingId(), this.manager.context.getPackageName(), this.manager.context).proximityApiKey(ConfigurationManager.getInstance().getApiKey("ProximityApiKey")).beaconEnabled(Boolean.parseBoolean(ConfigurationManager.getInstance().getValue("BeaconEnabled"))).geoEnabled(Boolean.parseBoolean(ConfigurationManager.getInstance().getValue("GeoEnabled"))).userGUID(userGuid2);

        // Only set the radius if the field is not blank
        if(!DataUtils.isBlank(lotameRegionRadius)) {
            mwgConfigBuilder.storesRadius(lotameRegionRadius);
        }

        // The proximity service address; without one the beacon module keeps its own
        mwgConfigBuilder.proximityServiceURL(ConfigurationManager.getInstance().getValue("ProximityServiceURL"));

        // build() comes after every setter, and start runs on this worker thread, not the UI
        // thread.
        mwgConfigBuilder.build().start();
    }
}
