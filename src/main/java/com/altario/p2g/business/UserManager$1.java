/*
 * Completion handler for the registration request built by UserManager.registerUser. On success it
 * stores the new user's ids, links the selected store to the user, logs and dispatches the
 * registration events, and only then tells the delegate. Every error path reports to the delegate
 * first and then logs a line chosen by the status code.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.callbacks.UserAuthenticationDelegate;

import java.util.Locale;

public class UserManager$1 implements WSCompletionHandler
{
	final UserManager manager;
	final UserAuthenticationDelegate delegate;

	public UserManager$1(final UserManager $manager, final UserAuthenticationDelegate $delegate)
	{
		manager = $manager;
		delegate = $delegate;
	}

	@Override
	public final void onCompletion(final Object responseObject, final ErrorMessage error)
	{
		// A null error means success, so the response must then be a User; a null one would fail
		// inside saveUserIdentifiers.
		if (error == null)
		{
			final User user = (User) responseObject;
			UserManager.saveUserIdentifiers(manager, user);

			UserManager.mapSelectedStoreToUser();

			Logger.getInstance().log(LoggerEventId.REGISTRATION, null);
			Logger.getInstance().dispatch(new UserManager$1$1(this));

			delegate.handleUserAuthenticationSuccess();
		}
		else if (error.code == 404)
		{
			delegate.handleUserAuthenticationError(null, error);
			Logger.getInstance().logError(String.format(Locale.ENGLISH, "%d %s", error.code, "Conflict"));
		}
		else if (error.code == 409)
		{
			delegate.handleUserAuthenticationError(null, error);
			// The log line is the code and a label, so a 409 gives "409 Conflict".
			Logger.getInstance().logError(String.format(Locale.ENGLISH, "%d %s", error.code, "Conflict"));
		}
		else if (error.code == 400)
		{
			// Only a 400 may carry a User; its ids are still saved, and its field errors, when
			// present, go to the delegate alongside the error.
			final User user = (User) responseObject;
			if (user != null)
			{
				UserManager.saveUserIdentifiers(manager, user);
				
				// report the field errors sent by the server, if there are any
				if (user.userError != null)
					delegate.handleUserAuthenticationError(user.userError, error);
				else
					delegate.handleUserAuthenticationError(null, error);
			}
			else
			{
				delegate.handleUserAuthenticationError(null, error);
			}
			Logger.getInstance().logError(String.format(Locale.ENGLISH, "%d %s", error.code, "Bad request"));
		}
		else
		{
			// Every other status code is reported and logged as a connectivity problem.
			delegate.handleUserAuthenticationError(null, error);
			Logger.getInstance().logError("No Internet connection");
		}
	}
}
