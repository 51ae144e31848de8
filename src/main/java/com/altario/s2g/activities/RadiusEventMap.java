package com.altario.s2g.activities;

import java.util.HashMap;

/**
 * Analytics event map for a new search radius set with the slider
 */
class RadiusEventMap extends HashMap<String, Object> {

    final RadiusSeekBarListener listener;
    final int radius;

    RadiusEventMap(RadiusSeekBarListener radiusSeekBarListener, int rad) {
        listener = radiusSeekBarListener;
        radius = rad;
        put("KeyEventCategory", "Store Locator");
        put("KeyEventAction", "set search radius");
        // The label holds the radius in the slider's units, for example step 4 logs "20".
        put("KeyEventLabel", Integer.toString(radius));
    }
}
