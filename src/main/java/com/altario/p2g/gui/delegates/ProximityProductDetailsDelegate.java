/*
 * Callbacks for dismissing a details view and for choosing a CircularItem.
 */
package com.altario.p2g.gui.delegates;

import com.altario.CircularData.p2g.data.CircularItem;

public interface ProximityProductDetailsDelegate {

    public void onDetailsDismissed();

    public void onProductSelected(CircularItem item);

}
