/*
 * Single callback reporting a pair of relative left and top coordinates.
 */
package com.altario.p2g.gui.delegates;

public interface CoordinateProductDelegate {

    public void onCoordinates(float leftRelative, float topRelative);

}
