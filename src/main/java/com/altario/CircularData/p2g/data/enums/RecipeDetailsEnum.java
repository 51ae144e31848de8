/*
 * Names the three ways a recipe detail can be reached: carousel, notification or default.
 */
package com.altario.CircularData.p2g.data.enums;

public enum RecipeDetailsEnum {

    CAROUSEL,
    RECIPE_NOTIFICATION,
    RECIPE_DEFAULT

}
