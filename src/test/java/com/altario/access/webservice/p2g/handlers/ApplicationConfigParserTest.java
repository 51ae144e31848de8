/*
 * Checks that ApplicationConfigParser.parseAppConfig turns an "AppConfig" array of Key/Data
 * objects into a map from key to text.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationConfigParserTest {

    @Test
    public void readsEachKeyAndDataPair() throws Exception {
        Map<String, String> config = ApplicationConfigParser.parseAppConfig(new JSONObject(
                "{\"AppConfig\":[{\"Key\":\"ChainID\",\"Data\":\"7\"},{\"Key\":\"DisableS2G\",\"Data\":\"false\"}]}"));

        // The map holds strings only, so "false" stays text here rather than becoming a boolean.
        assertEquals(2, config.size());
        assertEquals("7", config.get("ChainID"));
        assertEquals("false", config.get("DisableS2G"));
    }

    @Test
    public void skipsEntriesWithoutKeyOrDataAndANullList() throws Exception {
        Map<String, String> config = ApplicationConfigParser.parseAppConfig(new JSONObject(
                "{\"AppConfig\":[{\"Key\":\"ChainID\"},{\"Data\":\"x\"},{\"Key\":\"StoreGroupID\",\"Data\":\"3\"}]}"));
        // Of three entries only the one with both Key and Data is kept; the entries missing one of
        // them are dropped without an error.
        assertEquals(1, config.size());
        assertEquals("3", config.get("StoreGroupID"));

        // A null array yields an empty map, not null.
        assertTrue(ApplicationConfigParser.parseAppConfig(new JSONObject("{\"AppConfig\":null}")).isEmpty());
    }
}
