/*
 * Completion handler for UserManager.updateUser: a non-null response is cached as the current user
 * at once, a fresh copy is requested to arrive later, and the delegate hears of success. With no
 * response it gets the error's message, so the error must then be present.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.p2g.business.callbacks.UserRetrieveDelegate;
import com.altario.p2g.business.callbacks.UserUpdateDelegate;

final class UserManager$4 implements WSCompletionHandler
{
	@Override
	public final void onCompletion(final Object responseObject, final ErrorMessage error)
	{
		if (responseObject != null)
		{
			manager.retrieveUser((UserRetrieveDelegate) null);
			UserManager.saveRetrievedUser(manager, (User) responseObject);

			delegate.onUserUpdatedWithSuccess();
		}
		else
		{
			delegate.onUserUpdatedWithError(error.message);
		}
	}

	final UserManager manager;
	final UserUpdateDelegate delegate;

	UserManager$4(final UserManager $manager, final UserUpdateDelegate $delegate)
	{
		manager = $manager;
		delegate = $delegate;
	}
}
