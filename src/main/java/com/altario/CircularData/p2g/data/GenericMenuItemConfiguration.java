/*
 * Describes one configurable menu entry: its label, target url, icon and title resources, menu
 * type and an optional position.
 */
package com.altario.CircularData.p2g.data;

import com.altario.CircularData.p2g.data.enums.MenuEnum;

public class GenericMenuItemConfiguration {
    public String label;
    public String url;
    public int iconResId;
    public int titleResId;
    public MenuEnum type;
    public int position;

    public GenericMenuItemConfiguration(String label, String url, int iconResId, int titleResId, MenuEnum type) {
        this.label = label;
        this.url = url;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.type = type;
    }

    public GenericMenuItemConfiguration(String label, String url, int iconResId, int titleResId, MenuEnum type, int position) {
        // Chains to the five-argument constructor, which leaves position at 0, and then sets it.
        this(label, url, iconResId, titleResId, type);
        this.position = position;
    }
}
