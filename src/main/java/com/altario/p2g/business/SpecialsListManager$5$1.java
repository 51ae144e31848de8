/*
 * Orders page items by sort key for the page-items handler, which sorts each page's list before
 * storing it. Two keyless items compare equal, and because Collections.sort is stable they keep
 * their response order. Two keyed items use the key's own compareTo.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.CircularItem;

import java.util.Comparator;

/**
 * Compares by sort key. Items with a null key are placed after items that have a key.
 */
class SpecialsListManager$5$1 implements Comparator<CircularItem>
{
    final SpecialsListManager$5 handler;

    SpecialsListManager$5$1(final SpecialsListManager$5 handler)
    {
        this.handler = handler;
    }

    @Override
    public int compare(final CircularItem circularItem, final CircularItem otherItem)
    {
        int compareTo = 0;
        if (circularItem.getSortKey() != null && otherItem.getSortKey() != null) {
            compareTo = circularItem.getSortKey().compareTo(otherItem.getSortKey());
        } else if (circularItem.getSortKey() != null) {
            compareTo = -1;
        } else if (otherItem.getSortKey() != null) {
            compareTo = 1;
        }
        return compareTo;
    }
}
