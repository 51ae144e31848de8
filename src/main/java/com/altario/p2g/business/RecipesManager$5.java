/*
 * Completion handler for the category search. A non-empty result is stored and reported as
 * success, and an empty one is stored but reported as an error. A failure empties the previous
 * results before logging and reporting an error.
 */
package com.altario.p2g.business;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.logging.Logger;
import com.altario.p2g.business.callbacks.RecipeSearchedCategoriesDelegate;

import java.util.List;
import java.util.Locale;

class RecipesManager$5 implements WSCompletionHandler {
    final RecipesManager manager;
    final RecipeSearchedCategoriesDelegate delegate;

    RecipesManager$5(RecipesManager recipesManager, RecipeSearchedCategoriesDelegate recipeSearchedCategoriesDelegate) {
        this.manager = recipesManager;
        this.delegate = recipeSearchedCategoriesDelegate;
    }

    @Override
    public final void onCompletion(Object returnedObject, ErrorMessage errorMessage) {
        if (returnedObject != null) {
            // Assignment replaces the list reference, so a list obtained earlier from
            // getSearchedCategories keeps its old contents.
            this.manager.searchedCategories = (List) returnedObject;
            if (this.manager.searchedCategories.isEmpty()) {
                this.delegate.handleSearchedCategoriesError();
                return;
            } else {
                this.delegate.handleSearchedCategoriesSuccess();
                return;
            }
        }
        // Clearing in place empties the same list object that earlier callers got from
        // getSearchedCategories, so old results do not linger; the null check covers a failure
        // before any list exists.
        if (this.manager.searchedCategories != null) {
            this.manager.searchedCategories.clear();
        }
        String errMsg;
        // No branch here resets the app-rating required actions; -1 gives the fixed message and,
        // e.g., 500 gives '500 Unexpected response code'.
        switch (errorMessage.code) {
            case -1:
                errMsg = "No Internet connection";
                break;
            default:
                errMsg = String.format(Locale.getDefault(), "%d Unexpected response code", new Object[]{Integer.valueOf(errorMessage.code)});
                break;
        }
        Logger.getInstance().logError(errMsg);
        this.delegate.handleSearchedCategoriesError();
    }
}
