/*
 * A GenericMenuItem that also carries a summary string.
 */
package com.altario.CircularData.p2g.data;

public class MyMixxSummaryItem extends GenericMenuItem {
    public String summary;
}
