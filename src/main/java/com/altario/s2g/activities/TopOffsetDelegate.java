package com.altario.s2g.activities;

import com.altario.p2g.gui.delegates.LayoutMeasureDelegate;
import com.altario.s2g.gui.misc.AdjustableTopOffset;

/**
 * Passes the measured bar height to the list fragment as its top offset
 */
class TopOffsetDelegate implements LayoutMeasureDelegate {

    final StoreLocator locator;

    TopOffsetDelegate(StoreLocator storeLocator) {
        locator = storeLocator;
    }

    @Override
    public final void onHeightMeasured(int height) {
        // Does nothing unless the list fragment accepts a top offset.
        if (locator.listFragment instanceof AdjustableTopOffset) {
            ((AdjustableTopOffset) locator.listFragment).setTopOffset(height);
        }
    }
}
