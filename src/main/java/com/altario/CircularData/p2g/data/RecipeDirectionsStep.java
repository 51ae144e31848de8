/*
 * Holds one numbered step of recipe directions, sortable by step number.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

public class RecipeDirectionsStep implements Serializable, Comparable {
    public int stepNumber;
    public String text;

    public RecipeDirectionsStep() {}

    @Override
    public int compareTo(Object step) {
        // Steps compare by stepNumber, so step 2 against step 5 gives -1; any other object, null
        // included, gives 1.
        if (RecipeDirectionsStep.class.isInstance(step)) {
            return this.stepNumber > ((RecipeDirectionsStep)step).stepNumber ? 1 : this.stepNumber < ((RecipeDirectionsStep)step).stepNumber ? -1 : 0;
        }
        return 1;
    }
}
