/*
 * Completion handler for the recipe-list request. It assigns any non-null result to
 * manager.recipes before choosing a delegate callback, and on a null result it builds a log
 * message from the error code.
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

class RecipesManager$2 implements WSCompletionHandler {
    /**
     * Singleton whose recipes field holds the most recently returned list.
     */
    final RecipesManager manager;
    final RecipeListRetrieveDelegate delegate;

    RecipesManager$2(RecipesManager recipesManager, RecipeListRetrieveDelegate recipeListRetrieveDelegate) {
        this.manager = recipesManager;
        this.delegate = recipeListRetrieveDelegate;
    }

    @Override
    public final void onCompletion(Object returnedObject, ErrorMessage errorMessage) {
        // errorMessage.code is read on every branch below, so the handler relies on errorMessage
        // being non-null.
        if (returnedObject != null) {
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
        // Code -1 yields the fixed 'No Internet connection' message with no rating reset; any
        // other code, e.g. 503, yields '503 Unexpected response code' and resets the app-rating
        // required actions.
        switch (errorMessage.code) {
            case -1:
                errMsg = "No Internet connection";
                break;
            default:
                errMsg = String.format(Locale.getDefault(), "%d Unexpected response code", new Object[]{Integer.valueOf(errorMessage.code)});
                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                break;
        }
        // The message is logged before the delegate is notified.
        Logger.getInstance().logError(errMsg);
        this.delegate.handleRecipeListSuccess(errorMessage.code);
    }
}
