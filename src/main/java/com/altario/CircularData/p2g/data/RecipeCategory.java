/*
 * A Category that can hold nested subcategories, forming a tree.
 */
package com.altario.CircularData.p2g.data;

import java.util.List;

public class RecipeCategory extends Category {
    public List<RecipeCategory> subcategories;
}
