/*
 * Keeps two string maps: shipped values, read once from a raw properties resource, and downloaded
 * values, restored from a private SharedPreferences file. Every lookup tries the downloaded map
 * first and falls back to the shipped one. getInstance builds the single instance lazily from the
 * application context. setValue changes only memory until save() rewrites the preferences file, so
 * values set without a save are gone on the next start.
 */
package com.altario.CircularConfiguration;

import android.content.Context;
import android.content.SharedPreferences;

import com.altario.ShopRiteCircular.R;
import com.altario.util.DataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The app's configuration: one key-to-value store. Local values ship with the app in
 * res/raw/configuration; the values of the downloaded app configuration are put with setValue,
 * kept by save() and win over local ones. The many getters are names for the same lookup.
 */
public class ConfigurationManager {

    /**
     * Name of the private SharedPreferences file that the constructor reads back and save()
     * rewrites.
     */
    private static final String PREFERENCES = "app.configuration";

    /**
     * Created by the first getInstance call, under that method's lock.
     */
    private static ConfigurationManager instance;

    /**
     * Set to have FileManager copy the shipped database over the device's one on its next start.
     */
    public boolean resetDatabase;

    /**
     * Filled only in the constructor and never changed afterwards, which is why getLocalValue
     * reads it without taking the lock.
     */
    private final Map<String, String> localValues = new HashMap<String, String>();

    /**
     * Downloaded values. They are read and written only inside synchronized methods, so getValue,
     * setValue, save and getConfigurationMap never see the map half-changed.
     */
    private final Map<String, String> values = new HashMap<String, String>();

    private ConfigurationManager(Context context) {
        Properties properties = new Properties();
        // If the resource cannot be read, the stack trace is printed and construction goes on with
        // whatever properties loaded, possibly none; getLocalValue then returns null for the
        // missing keys.
        try {
            InputStream in = context.getResources().openRawResource(R.raw.configuration);
            try {
                properties.load(in);
            } finally {
                // Closed in finally, so the stream is released even when load throws.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String key : properties.stringPropertyNames()) {
            localValues.put(key, properties.getProperty(key));
        }
        // Every stored value is turned into text with String.valueOf, so a non-string preference
        // entry still becomes a string here.
        for (Map.Entry<String, ?> entry : preferences(context).getAll().entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * Synchronized, so two threads calling at once cannot both build an instance and read the
     * resources twice.
     */
    public static synchronized ConfigurationManager getInstance() {
        if (instance == null) {
            instance = new ConfigurationManager(DataUtils.getAppContext());
        }
        return instance;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The downloaded value of the key, else its local value, else null.
     */
    public synchronized String getValue(String key) {
        String value = values.get(key);
        // Only null falls through to the local map. For example, a downloaded "x" beats a local
        // "y" for the same key, and a downloaded empty string also wins.
        return value != null ? value : localValues.get(key);
    }

    public String getValue(String key, String defaultValue) {
        String value = getValue(key);
        // The default replaces only null; an empty string is returned as it is.
        return value != null ? value : defaultValue;
    }

    /**
     * Only the value shipped with the app, for what is needed before the download.
     */
    public String getLocalValue(String key) {
        return localValues.get(key);
    }

    public synchronized void setValue(String key, String value) {
        // Memory only: the value is lost on restart unless save() runs after it.
        values.put(key, value);
    }

    /**
     * Keeps the values set so far for the next start.
     */
    public synchronized void save() {
        SharedPreferences.Editor editor = preferences(DataUtils.getAppContext()).edit();
        // Clearing first drops keys that are no longer in values, so after the commit the file
        // holds exactly this map.
        editor.clear();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously on the calling thread before save returns.
        editor.commit();
    }

    public String getSetting(String key) {
        return getValue(key);
    }

    public String getString(String key) {
        return getValue(key);
    }

    public String getStringValue(String key) {
        return getValue(key);
    }

    public String getApiKey(String key) {
        return getValue(key);
    }

    public String getUrl(String key) {
        return getValue(key);
    }

    public String getServiceUrl(String key) {
        return getValue(key);
    }

    public String getConfigValue(String key) {
        return getValue(key);
    }

    public String getConfigValueText(String key) {
        return getValue(key);
    }

    public String getKey(String key) {
        return getValue(key);
    }

    public String getKeyValue(String key) {
        return getValue(key);
    }

    public String getIdValue(String key) {
        return getValue(key);
    }

    public String getId(String key) {
        return getValue(key);
    }

    public String getIdentifier(String key) {
        return getValue(key);
    }

    public String getChainId(String key) {
        return getValue(key);
    }

    public String getProperty(String key) {
        return getValue(key);
    }

    public String lookupValue(String key) {
        return getValue(key);
    }

    /**
     * The menu entry of a label, "sortOrder;displayOrder;selected;enabled".
     */
    public String getMenuConfiguration(String label) {
        return getValue(label);
    }

    /**
     * True when the value is "true", whatever its case.
     */
    public boolean getBoolean(String key) {
        // parseBoolean(null) is false, so a missing key reads as false, as does any text other
        // than "true".
        return Boolean.parseBoolean(getValue(key));
    }

    public boolean isEnabled(String key) {
        return getBoolean(key);
    }

    public boolean isFeatureEnabled(String key) {
        return getBoolean(key);
    }

    public boolean isFlagSet(String key) {
        return getBoolean(key);
    }

    public boolean isAllowedValue(String key) {
        return getBoolean(key);
    }

    /**
     * True when the key has a non-blank value.
     */
    public boolean hasValue(String key) {
        return !DataUtils.isBlank(getValue(key));
    }

    public boolean isValidValue(String key) {
        return hasValue(key);
    }

    /**
     * The value as a number, 0 when it is missing or not a number.
     */
    public int getInt(String key) {
        try {
            // For example, " 42 " gives 42. For a missing key, trim throws NullPointerException
            // and "4.5" throws NumberFormatException; both are caught as RuntimeException and give
            // 0.
            return Integer.parseInt(getValue(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Every key with its value, downloaded values over local ones, and the ids the app keeps in its
     * preferences (device, user, store), which the logger takes from this map.
     */
    public synchronized Map<String, Object> getConfigurationMap() {
        // Local values are copied first and putAll then replaces them with downloaded ones of the
        // same key. The three ids are written last, so they override any configuration key of the
        // same name, and they are null when the app preferences lack them. A new map is built on
        // every call, so callers may change it.
        Map<String, Object> map = new HashMap<String, Object>(localValues);
        map.putAll(values);
        for (String key : new String[] {"DeviceGuid", "UserGuid", "StoreId"}) {
            map.put(key, DataUtils.getAppPreferences().getString(key, null));
        }
        return map;
    }

    public Map<String, Object> getConfiguration() {
        return getConfigurationMap();
    }

    public Map<String, Object> getLoggerConfiguration() {
        return getConfigurationMap();
    }

    public Map<String, Object> getLoggerURL() {
        return getConfigurationMap();
    }

    public Map<String, Object> getParameters() {
        return getConfigurationMap();
    }
}
