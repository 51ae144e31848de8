/*
 * Holds one menu entry's label, icon, badge count, state flags, menu type, nesting level and
 * ordering values.
 */
package com.altario.CircularData.p2g.data;

import com.altario.CircularData.p2g.data.enums.MenuEnum;

public class GenericMenuItem
{
    public int menuId;
    public String label;
    public boolean enabled;
    public int badgeCount;
    public boolean selected;
    public MenuEnum type;
    public int iconResId;
    public int level;
    public int sortOrder;
    public int displayOrder;
}
