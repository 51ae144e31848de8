/*
 * Holds the process-wide current Configuration in its single enum instance, which the managers
 * read when they build requests.
 */
package com.altario.beacon.business;

import com.altario.beacon.model.Configuration;

/**
 * Holds the beacon configuration: set by Configuration.start(), or read back from storage by
 * Utils.loadConfiguration when a service starts on its own.
 */
public enum ConfigurationManager {

    INSTANCE;

    public Configuration configuration;
}
