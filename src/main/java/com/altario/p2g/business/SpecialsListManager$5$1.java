package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.CircularItem;

import java.util.Comparator;

/**
 * Compares by sort key. A null key on either side yields 0, which leaves that pair unordered.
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
        }
        return compareTo;
    }
}
