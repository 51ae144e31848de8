/*
 * Completion handler for the user's club enrollment request sent by UserManager$5: on success the
 * returned list replaces the manager's clubs and the delegate hears of success; otherwise it gets
 * the error.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.Club;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.p2g.business.callbacks.ClubsGetDelegate;

import java.util.List;

final class UserManager$6 implements WSCompletionHandler
{
	@Override
	public final void onCompletion(final Object responseObject, final ErrorMessage error)
	{
		if (error == null)
		{
			manager.clubs = (List<Club>) responseObject;

			delegate.handleGetClubsSuccess();
		}
		else
		{
			delegate.handleGetClubsError(error);
		}
	}

	final UserManager manager;
	final ClubsGetDelegate delegate;

	UserManager$6(final UserManager $manager, final ClubsGetDelegate $delegate)
	{
		manager = $manager;
		delegate = $delegate;
	}
}
