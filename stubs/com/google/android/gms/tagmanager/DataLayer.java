// Stand-in for Google Tag Manager's DataLayer: keeps the pushed events in memory.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {
    public static final String EVENT_KEY = "event";

    private final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

    public void pushEvent(String eventName, Map<String, Object> update) {
        // The event is only recorded here, whereas Tag Manager's data layer also merges the values
        // into its model.
        Map<String, Object> event = new HashMap<String, Object>(update);
        event.put(EVENT_KEY, eventName);
        events.add(event);
    }

    public List<Map<String, Object>> getEvents() {
        return events;
    }
}
