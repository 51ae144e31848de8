/*
 * Completion handler for the recipe-details request. A non-null result is cast to RecipeDetails
 * and stored on the manager before the success callback. A null result is logged from its error
 * code before the error callback.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.RecipeDetails;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.logging.Logger;
import com.altario.p2g.business.callbacks.RecipeDetailsRetrieveDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

import java.util.Locale;

class RecipesManager$4 implements WSCompletionHandler {
    final RecipesManager manager;
    final RecipeDetailsRetrieveDelegate delegate;

    RecipesManager$4(RecipesManager recipesManager, RecipeDetailsRetrieveDelegate recipeDetailsRetrieveDelegate) {
        this.manager = recipesManager;
        this.delegate = recipeDetailsRetrieveDelegate;
    }

    @Override
    public final void onCompletion(Object returnedObject, ErrorMessage errorMessage) {
        // Failure is signalled only by a null result, so errorMessage must be non-null in that
        // case.
        if (returnedObject != null) {
            // The cast throws ClassCastException if the result is anything other than a
            // RecipeDetails; storing first lets the success callback read manager.recipeDetails.
            this.manager.recipeDetails = (RecipeDetails) returnedObject;
            this.delegate.handleRecipeDetailsSuccess();
            return;
        }
        String errMsg;
        // Three outcomes: 404 logs '404 Bad request' and resets rating actions; -1 logs the fixed
        // no-connection message without a reset; any other code, e.g. 401, logs '401 Unexpected
        // response code' and resets.
        switch (errorMessage.code) {
            case 404:
                errMsg = String.format(Locale.getDefault(), "%d Bad request", new Object[]{Integer.valueOf(errorMessage.code)});
                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                break;
            case -1:
                errMsg = "No Internet connection";
                break;
            default:
                errMsg = String.format(Locale.getDefault(), "%d Unexpected response code", new Object[]{Integer.valueOf(errorMessage.code)});
                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                break;
        }
        Logger.getInstance().logError(errMsg);
        this.delegate.handleRecipeDetailsError();
    }
}
