/*
 * An immutable settings object built through ConfigurationBuilder. The builder's constructor takes
 * the required chain, advertising id, package name and context, and its setters chain. start()
 * publishes the configuration in ConfigurationManager, stores it as JSON in the private
 * preferences under Utils.KEY_CONFIGURATION, and starts GeofencingService. The managers read
 * ConfigurationManager, so a request made before start() has no configuration to use.
 */
package com.altario.beacon.model;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.altario.beacon.Utils;
import com.altario.beacon.business.ConfigurationManager;
import com.altario.beacon.services.GeofencingService;

/**
 * Settings of the proximity module: the chain, the user, the app's package (the broadcast target
 * of notifications), the proximity service's address and API key, which features are on, the
 * stores radius and the most store regions to watch. Built with ConfigurationBuilder; start()
 * makes it the current one, saves it for services the system restarts, and starts
 * GeofencingService.
 */
public class Configuration {

    private final String chainId;
    private final String advertisingId;
    private final String packageName;
    private final String proximityApiKey;
    private final String userId;
    private final boolean beaconEnabled;
    private final boolean geoEnabled;
    /**
     * Kilometres, as an integer string.
     */
    private final String storesRadius;
    /**
     * There is no builder setter for this field, so it is always the builder default of 20.
     */
    private final int maxNumberOfStores;
    /**
     * Address of the proximity web service; null for the address the caller names.
     */
    private final String proximityServiceURL;
    /**
     * Transient keeps Gson from serialising the Context in start(); the context is only used
     * there, to reach the preferences and start the service.
     */
    private final transient Context context;

    Configuration(ConfigurationBuilder builder) {
        this.chainId = builder.chainId;
        this.advertisingId = builder.advertisingId;
        this.packageName = builder.packageName;
        this.proximityApiKey = builder.proximityApiKey;
        // The builder's userGUID is stored as userId, so the saved JSON names it userId.
        this.userId = builder.userGUID;
        this.beaconEnabled = builder.beaconEnabled;
        this.geoEnabled = builder.geoEnabled;
        this.storesRadius = builder.storesRadius;
        this.maxNumberOfStores = builder.maxNumberOfStores;
        this.proximityServiceURL = builder.proximityServiceURL;
        this.context = builder.context;
    }

    public String getChainId() {
        return chainId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProximityApiKey() {
        return proximityApiKey;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isBeaconEnabled() {
        return beaconEnabled;
    }

    public boolean isGeoEnabled() {
        return geoEnabled;
    }

    public String getStoresRadius() {
        return storesRadius;
    }

    public int getMaxNumberOfStores() {
        return maxNumberOfStores;
    }

    /**
     * The configured address of the proximity web service, or the given one when none is set.
     */
    public String getProximityServiceURL(String defaultURL) {
        // Null and empty both count as unset, so an empty string given to the builder still yields
        // defaultURL.
        return proximityServiceURL == null || proximityServiceURL.isEmpty() ? defaultURL : proximityServiceURL;
    }

    public void start() {
        // Set before the service is started, so code running in this process already finds this
        // configuration in ConfigurationManager.
        ConfigurationManager.INSTANCE.configuration = this;
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        context.getSharedPreferences(Utils.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(Utils.KEY_CONFIGURATION, new Gson().toJson(this)).apply();
        context.startService(new Intent(context, GeofencingService.class));
    }

    public static class ConfigurationBuilder {

        private final String chainId;
        private final String advertisingId;
        private final String packageName;
        private final Context context;
        private String proximityApiKey;
        private String userGUID;
        private boolean beaconEnabled;
        private boolean geoEnabled;
        /**
         * Kilometres, as a string; this default is kept unless storesRadius is called.
         */
        private String storesRadius = "5";
        private int maxNumberOfStores = 20;
        private String proximityServiceURL;

        /**
         * The four required values come through this constructor; every other value has a setter
         * or a default, and the beacon and geo features stay off unless enabled.
         */
        public ConfigurationBuilder(String chainId, String advertisingId, String packageName, Context context) {
            this.chainId = chainId;
            this.advertisingId = advertisingId;
            this.packageName = packageName;
            this.context = context;
        }

        public ConfigurationBuilder proximityApiKey(String proximityApiKey) {
            this.proximityApiKey = proximityApiKey;
            return this;
        }

        public ConfigurationBuilder beaconEnabled(boolean beaconEnabled) {
            this.beaconEnabled = beaconEnabled;
            return this;
        }

        public ConfigurationBuilder geoEnabled(boolean geoEnabled) {
            this.geoEnabled = geoEnabled;
            return this;
        }

        public ConfigurationBuilder userGUID(String userGUID) {
            this.userGUID = userGUID;
            return this;
        }

        public ConfigurationBuilder storesRadius(String storesRadius) {
            this.storesRadius = storesRadius;
            return this;
        }

        public ConfigurationBuilder proximityServiceURL(String proximityServiceURL) {
            this.proximityServiceURL = proximityServiceURL;
            return this;
        }

        /**
         * Each call copies the builder's current values, so one builder can produce several
         * configurations.
         */
        public Configuration build() {
            return new Configuration(this);
        }
    }
}
