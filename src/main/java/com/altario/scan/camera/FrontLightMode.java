package com.altario.scan.camera;

import android.content.SharedPreferences;

/**
 * Enumerates settings of the preference controlling the front light.
 */
public enum FrontLightMode {

  /** Always on. */
  ON,
  /** On only when ambient light is low. */
  AUTO,
  /** Always off. */
  OFF;

  public static FrontLightMode fromPreferences(SharedPreferences prefs) {
    // Falls back to OFF when the key is missing. A stored value that is not ON, AUTO or OFF makes
    // valueOf throw.
    String v = prefs.getString("preferences_front_light_mode", OFF.toString());
    return v == null ? OFF : valueOf(v);
  }
}
