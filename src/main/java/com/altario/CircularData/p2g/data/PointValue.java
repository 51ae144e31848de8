/*
 * Records a point amount of a given type at a date.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

public class PointValue implements Serializable {
    public Date date;
    public double points;
    public int pointType;
}
