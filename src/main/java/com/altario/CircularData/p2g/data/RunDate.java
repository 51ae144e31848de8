/*
 * Holds a start date, an end date and a display label.
 */
package com.altario.CircularData.p2g.data;

import java.util.Date;

public class RunDate {
    public Date date;
    public String label;
    public Date endDate;
}
