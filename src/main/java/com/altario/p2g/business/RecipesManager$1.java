/*
 * Completion handler for the recipe-categories request. A non-null result is stored as the
 * manager's category list and the delegate's success callback runs. A null result is turned into a
 * log message from its error code before the error callback runs.
 */
package com.altario.p2g.business;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.logging.Logger;
import com.altario.p2g.business.callbacks.RecipeCategoriesRetrieveDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

import java.util.List;
import java.util.Locale;

class RecipesManager$1 implements WSCompletionHandler {
    /**
     * Shared singleton whose categories field receives the parsed result.
     */
    final RecipesManager manager;
    final RecipeCategoriesRetrieveDelegate delegate;

    RecipesManager$1(RecipesManager recipesManager, RecipeCategoriesRetrieveDelegate recipeCategoriesRetrieveDelegate) {
        this.manager = recipesManager;
        this.delegate = recipeCategoriesRetrieveDelegate;
    }

    @Override
    public final void onCompletion(Object returnedObject, ErrorMessage errorMessage) {
        // A null result is taken as failure, so errorMessage must be non-null whenever
        // returnedObject is null.
        if (returnedObject != null) {
            // The unchecked cast replaces any previous list wholesale, and it is stored before the
            // delegate is told so the success callback can read manager.categories.
            this.manager.categories = (List) returnedObject;
            this.delegate.handleRecipeCategoriesSuccess();
            return;
        }
        String errMsg;
        // Code -1 logs a fixed message and leaves rating state alone; any other code, e.g. 500,
        // logs '500 Unexpected response code' and resets the app-rating required actions.
        switch (errorMessage.code) {
            case -1:
                errMsg = "No Internet connection";
                break;
            default:
                // The number is formatted with the device's default locale, so its digits follow
                // that locale.
                errMsg = String.format(Locale.getDefault(), "%d Unexpected response code", new Object[]{Integer.valueOf(errorMessage.code)});
                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                break;
        }
        Logger.getInstance().logError(errMsg);
        this.delegate.handleRecipeCategoriesError();
    }
}
