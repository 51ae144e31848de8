/*
 * Holds a category's id, name and sort order, and displays as its name wherever toString is used.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

public class Category implements Serializable {
    public long categoryId;
    public String categoryName;
    public int sortOrder;

    public Category() {}

    public Category(long categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.sortOrder = 0;
    }

    @Override
    public String toString() {
        // Returns null when categoryName is unset.
        return this.categoryName;
    }
}
