/*
 * Checks how ConfigurationManager layers its values: a shipped set is read at start, values set at
 * run time override it, and only what save() wrote survives a restart. Each test begins from
 * AppTestSupport.freshStart(), so the singleton and stored preferences from an earlier test cannot
 * leak in.
 */
package com.altario.CircularConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.altario.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationManagerTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the second test also calls it partway through to simulate a
        // restart, which is how it shows that unsaved values disappear.
        AppTestSupport.freshStart();
    }

    @Test
    public void shippedValuesComeFirstAndDownloadedValuesWinOverThem() {
        ConfigurationManager configuration = ConfigurationManager.getInstance();
        // "1" is the shipped value, while CountryCode has no shipped value, so null is expected
        // until something sets it.
        assertEquals("1", configuration.getValue("ChainID"));
        assertNull(configuration.getValue("CountryCode"));

        configuration.setValue("ChainID", "42");
        configuration.setValue("CountryCode", "7");

        // getSetting and getIdValue must return the overridden values too, so the run-time layer
        // applies to every reader and not only to getValue.
        assertEquals("42", configuration.getSetting("ChainID"));
        assertEquals("7", configuration.getIdValue("CountryCode"));
        // the address of the configuration itself stays the shipped one
        assertEquals("1", configuration.getLocalValue("ChainID"));
    }

    @Test
    public void savedValuesAreThereAfterARestartAndUnsavedOnesAreNot() throws Exception {
        ConfigurationManager configuration = ConfigurationManager.getInstance();
        configuration.setValue("UserServiceURL", "http://localhost/user/");
        configuration.save();
        // Set after save(), so this value exists only in memory and must be gone after the restart
        // below.
        configuration.setValue("CountryCode", "not saved");

        AppTestSupport.freshStart();

        assertEquals("http://localhost/user/", ConfigurationManager.getInstance().getUrl("UserServiceURL"));
        assertNull(ConfigurationManager.getInstance().getValue("CountryCode"));
        // The saved value must sit under its own key in the "app.configuration" preferences file,
        // since that file is what the restart reads back.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("app.configuration", Context.MODE_PRIVATE)
                .contains("UserServiceURL"));
    }

    @Test
    public void flagsAndNumbersReadTheirText() {
        ConfigurationManager configuration = ConfigurationManager.getInstance();
        configuration.setValue("SignOutEnabled", "TRUE");
        configuration.setValue("DisableS2G", "no");
        // Covers "TRUE" in upper case, a word that is not true, a number with spaces around it and
        // text that is not a number.
        configuration.setValue("P2G_MyMixxPosition", " 3 ");
        configuration.setValue("MyMixxItemsNumber", "three");

        assertTrue(configuration.isEnabled("SignOutEnabled"));
        assertFalse(configuration.getBoolean("DisableS2G"));
        assertFalse(configuration.isFeatureEnabled("Missing"));
        assertEquals(3, configuration.getInt("P2G_MyMixxPosition"));
        // "three" cannot be parsed, so getInt gives 0 instead of throwing; a missing key reads as
        // false for the flag getters, and getValue with a default returns that default.
        assertEquals(0, configuration.getInt("MyMixxItemsNumber"));
        assertEquals("42", configuration.getValue("Missing", "42"));
    }
}
