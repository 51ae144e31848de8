/*
 * Holds one fulfillment time slot: start, end and display times, a description and a length in
 * milliseconds; toString renders only start and end.
 */
package com.altario.CircularData.s2g.data;

import android.text.format.DateFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

public class FulfillmentTime implements Serializable {
    public Date startTime;
    public Date endTime;
    public Date displayTime;

    public String description;
    public long durationMillis;

    @Override
    public String toString() {
        // Each end gets a two-digit 12-hour time with AM/PM, upper-cased: 9:05 and 17:30 give
        // "09:05 AM - 05:30 PM".
        String start = DateFormat.format("hh:mm A", this.startTime).toString().toUpperCase(Locale.getDefault());
        String end = DateFormat.format("hh:mm A", this.endTime).toString().toUpperCase(Locale.getDefault());
        return start + " - " + end;
    }

}
