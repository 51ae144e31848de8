/*
 * Plain data holder of a recipe.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.List;

/**
 * Full recipe as returned by the recipe details service.
 */
public class RecipeDetails implements Serializable {
    public long id;
    public String name;
    public String image;
    /**
     * Java serialization reaches these lists too, so RecipeDirectionsStep and Ingredient, and the
     * concrete list classes, must be Serializable, or writing a RecipeDetails throws
     * NotSerializableException.
     */
    public List<RecipeDirectionsStep> directions;
    public List<Ingredient> ingredients;
    public String nutritionFactsHtml;
    public String servings;
    public List<String> tags;
    public String cookTime;
    public String preparationTime;
}
