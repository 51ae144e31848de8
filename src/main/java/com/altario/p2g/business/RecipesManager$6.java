/*
 * Completion handler for the recipe email request. Any non-null result counts as success, and a
 * null result resets the app-rating required actions and calls the error callback.
 */
package com.altario.p2g.business;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.p2g.business.callbacks.EmailDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

public class RecipesManager$6 implements WSCompletionHandler {
    final RecipesManager manager;
    final EmailDelegate delegate;

    public RecipesManager$6(RecipesManager recipesManager, EmailDelegate emailDelegate) {
        this.manager = recipesManager;
        this.delegate = emailDelegate;
    }

    @Override
    public final void onCompletion(Object returnedObject, ErrorMessage errorMessage) {
        // The result's content is not inspected and errorMessage is not read, so a null
        // errorMessage is tolerated here.
        if (returnedObject != null) {
            this.delegate.handleEmailSuccess();
            return;
        }
        AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
        this.delegate.handleEmailError();
    }
}
