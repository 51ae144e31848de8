/*
 * Implemented by components that accept an integer top offset set from outside.
 */
package com.altario.s2g.gui.misc;

public interface AdjustableTopOffset {

  void setTopOffset(int top);
}
