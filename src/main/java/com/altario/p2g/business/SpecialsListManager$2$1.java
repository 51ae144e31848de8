package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.CircularItem;

import java.util.Comparator;

/**
 * Orders items by sort key. If either key is null the pair compares as equal, so items without
 * keys keep their relative order.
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
        }
        return compareTo;
    }
}
