package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.CircularItem;

import java.util.Comparator;

/**
 * Orders items by sort key. Items without keys sort after items with keys and keep their
 * relative order.
 */
class SpecialsListManager$2$1 implements Comparator<CircularItem>
{
    final SpecialsListManager$2 handler;

    SpecialsListManager$2$1(final SpecialsListManager$2 handler)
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
