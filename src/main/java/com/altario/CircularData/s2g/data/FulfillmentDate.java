package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable date entry; the flags all start false and the date is null unless passed in.
 */
public class FulfillmentDate implements Serializable {

    /**
     * Selected date flag.
     * Default to false.
     */
    public boolean selected = false;
    /**
     * Disable fulfillment date.
     * Default to false.
     */
    public boolean disabled = false;
    /**
     * Today flag.
     * Default to false.
     */
    public boolean today = false;
    /**
     * In past.
     * Default to false.
     */
    public boolean past = false;
    public Date date;
    public String dateLabel;

    public FulfillmentDate() {
    }

    /**
     * Sets only the date; every flag stays false and the label stays null.
     */
    public FulfillmentDate(Date date) {
        this.date = date;
    }

}
