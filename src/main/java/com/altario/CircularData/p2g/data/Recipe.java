/*
 * Holds a recipe summary: id, title, image url, description and category name.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

public class Recipe implements Serializable, Cloneable {
    public long recipeId;
    public String title;
    public String imageUrl;
    public String description;
    public String categoryName;

    public Recipe() {}
}
