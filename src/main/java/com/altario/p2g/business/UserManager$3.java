/*
 * Completion handler for UserManager.retrieveUser: a non-null response, whatever the error,
 * becomes the manager's user and is cached in the preferences. The delegate may be null, as when
 * UserManager$4 and UserManager$8 refresh the user.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.p2g.business.callbacks.UserRetrieveDelegate;

final class UserManager$3 implements WSCompletionHandler
{
	@Override
	public final void onCompletion(final Object responseObject, final ErrorMessage error)
	{
		if (responseObject != null)
		{
			UserManager.saveRetrievedUser(manager, (User) responseObject);

			manager.user = (User) responseObject;
			if (delegate != null)
			{
				delegate.onUserRetrievedWithSuccess(manager.user);
			}
		}
		else
		{
			if (delegate != null)
			{
				delegate.onUserRetrievedWithError();
			}
		}
	}

	final UserManager manager;
	final UserRetrieveDelegate delegate;

	UserManager$3(final UserManager $manager, final UserRetrieveDelegate $delegate)
	{
		manager = $manager;
		delegate = $delegate;
	}
}
