/*
 * Pairs a page id string with a list of circular items.
 */
package com.altario.CircularData.p2g.data;

import java.util.List;

public class CircularPageItemIndex {
    public String pageId;
    public List<CircularItem> items;
}
