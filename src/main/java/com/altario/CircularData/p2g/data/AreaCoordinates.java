/*
 * Holds the four edges of a rectangular area as ints; no order between the edges is enforced.
 */
package com.altario.CircularData.p2g.data;

public class AreaCoordinates {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
