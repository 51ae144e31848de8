/*
 * Orders categories by name ignoring case, and is used to sort the categories reply before it is
 * stored. It never returns 0, so two names that are equal apart from case compare as 1.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.Category;

import java.util.Comparator;

class SpecialsListManager$1$1 implements Comparator<Category>
{
    final SpecialsListManager$1 handler;

    SpecialsListManager$1$1(final SpecialsListManager$1 handler)
    {
        this.handler = handler;
    }

    @Override
    public int compare(final Category category, final Category otherCategory)
    {
        int n = -1;
        if (category.categoryName.compareToIgnoreCase(otherCategory.categoryName) >= 0) {
            n = 1;
        }
        return n;
    }
}
