/*
 * Public completion handler for a recipe-list request that writes any non-null result into
 * manager.recipes before calling the list delegate. A null result is turned into a logged message
 * from its error code before the delegate is called.
 */
package com.altario.p2g.business;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.logging.Logger;
import com.altario.p2g.business.callbacks.RecipeListRetrieveDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

import java.util.List;
import java.util.Locale;

/**
 * Public, with a public constructor, so it can be built from outside this package with a manager
 * and a list delegate.
 */
public class RecipesManager$3 implements WSCompletionHandler {
    final RecipesManager manager;
    final RecipeListRetrieveDelegate delegate;

    public RecipesManager$3(RecipesManager recipesManager, RecipeListRetrieveDelegate recipeListRetrieveDelegate) {
        this.manager = recipesManager;
        this.delegate = recipeListRetrieveDelegate;
    }

    @Override
    public final void onCompletion(Object returnedObject, ErrorMessage errorMessage) {
        // errorMessage.code is dereferenced on every path below, so errorMessage must be non-null.
        if (returnedObject != null) {
            // Storing the list first lets the delegate read manager.recipes inside its callback.
            this.manager.recipes = (List) returnedObject;
            if (this.manager.recipes.isEmpty()) {
                this.delegate.handleRecipeListSuccess(errorMessage.code);
                return;
            } else {
                this.delegate.handleRecipeListError();
                return;
            }
        }
        String errMsg;
        // For -1 the message is fixed and rating state is untouched; for other codes, e.g. 404,
        // the text is '404 Unexpected response code' and the app-rating required actions are
        // reset.
        switch (errorMessage.code) {
            case -1:
                errMsg = "No Internet connection";
                break;
            default:
                errMsg = String.format(Locale.getDefault(), "%d Unexpected response code", new Object[]{Integer.valueOf(errorMessage.code)});
                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                break;
        }
        Logger.getInstance().logError(errMsg);
        this.delegate.handleRecipeListSuccess(errorMessage.code);
    }
}
