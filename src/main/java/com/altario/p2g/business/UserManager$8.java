/*
 * Completion handler for UserManager.putClubs: success starts a refresh of the user with no
 * delegate and reports success at once without waiting for it; an error is reported with the raw
 * response and the error.
 */
package com.altario.p2g.business;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.p2g.business.callbacks.ClubsPutDelegate;
import com.altario.p2g.business.callbacks.UserRetrieveDelegate;

final class UserManager$8 implements WSCompletionHandler
{
	@Override
	public final void onCompletion(final Object responseObject, final ErrorMessage error)
	{
		if (error == null)
		{
			manager.retrieveUser((UserRetrieveDelegate) null);
			delegate.handleClubsPutSuccess();
		}
		else
		{
			delegate.handleClubsPutError(responseObject, error);
		}
	}

	final UserManager manager;
	final ClubsPutDelegate delegate;

	UserManager$8(final UserManager $manager, final ClubsPutDelegate $delegate)
	{
		manager = $manager;
		delegate = $delegate;
	}
}
