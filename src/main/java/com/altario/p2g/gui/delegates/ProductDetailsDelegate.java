/*
 * Single callback telling the listener that a details view was closed.
 */
package com.altario.p2g.gui.delegates;

public interface ProductDetailsDelegate {

    public void onDetailsClosed();

}
