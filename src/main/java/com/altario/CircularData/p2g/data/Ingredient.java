/*
 * Holds a recipe ingredient as a shopping list entry and prints it as quantity, unit and name.
 */
package com.altario.CircularData.p2g.data;

import com.altario.util.DataUtils;

import java.io.Serializable;

public class Ingredient extends ShoppingListItem
        implements Serializable
{
    public String quantity;
    public int amount;
    public String unit;
    public boolean optional;
    public boolean isHeading;
    public int order;

    @Override
    public final void setName(String ingredientName)
    {
        this.name = ingredientName;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        // Each part that DataUtils.isBlank does not report as blank is appended, and every part
        // but the name is followed by a space. Example: quantity "2", unit "cups" and name "flour"
        // give "2 cups flour"; a blank quantity with "pinch" and "salt" gives "pinch salt".
        StringBuilder result = new StringBuilder();

        if (!DataUtils.isBlank(this.quantity)) {
            result.append(this.quantity).append(" ");
        }
        if (!DataUtils.isBlank(this.unit)) {
            result.append(this.unit).append(" ");
        }
        if (!DataUtils.isBlank(this.getName())) {
            result.append(this.getName());
        }
        return result.toString();
    }
}
