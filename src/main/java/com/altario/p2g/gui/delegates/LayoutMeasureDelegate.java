/*
 * Single callback carrying a measured height; MovingBar calls it once after measuring.
 */
package com.altario.p2g.gui.delegates;

public interface LayoutMeasureDelegate {
    public void onHeightMeasured(int bottomBarHeight);
}
