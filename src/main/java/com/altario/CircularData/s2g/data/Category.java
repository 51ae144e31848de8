/*
 * Holds one product category: id, name, code, image, sort order and product counts.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

public class Category implements Serializable {
    public long categoryId;
    public int productCount;
    public int suggestedProductCount;
    public String name;

    public int sortOrder;

    public String imageUrl;

    public String code;
}
