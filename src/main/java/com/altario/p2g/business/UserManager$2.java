/*
 * Completion handler for the sign-in request built by UserManager.authenticateUser. Success stores
 * the user's ids and email, logs the sign-in and dispatches an event carrying the user's guid
 * before telling the delegate. Errors go to the delegate and are then logged by status code.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.callbacks.UserAuthenticationDelegate;

import java.util.Locale;

public class UserManager$2 implements WSCompletionHandler
{
	final UserManager manager;
	final UserAuthenticationDelegate delegate;

	public UserManager$2(final UserManager $manager, final UserAuthenticationDelegate $delegate)
	{
		manager = $manager;
		delegate = $delegate;
	}

	@Override
	public final void onCompletion(final Object responseObject, final ErrorMessage error)
	{
		// The cast happens before the error check, so on error paths the user may be null and is
		// tested before use; a successful reply must carry a user.
		final User user = (User) responseObject;
		if (error == null)
		{
			UserManager.saveUserIdentifiers(manager, user);
			
			// The stored email is what retrieveUser and updateUser later put in their URLs.
			manager.preferences.edit().putString("UserEmail", user.email).apply();

			Logger.getInstance().log(LoggerEventId.SIGN_IN, null);

			final String lotameUserId = user.guid;

			Logger.getInstance().dispatch(new UserManager$2$1(this, lotameUserId));

			delegate.handleUserAuthenticationSuccess();
		}
		else if (error.code == 404)
		{
			delegate.handleUserAuthenticationError(null, error);
			Logger.getInstance().logError(String.format(Locale.getDefault(), "%d %s", error.code, "Conflict"));
		}
		else if (error.code == 400)
		{
			if (user != null)
			{
				UserManager.saveUserIdentifiers(manager, user);
				// report the field errors sent by the server, if there are any
				if (user.userError != null)
					delegate.handleUserAuthenticationError(user.userError, null);
				else
					delegate.handleUserAuthenticationError(null, error);
			}
			else
			{
				delegate.handleUserAuthenticationError(null, error);
			}

			Logger.getInstance().logError(String.format(Locale.getDefault(), "%d %s", error.code, "Bad request"));
		}
		else
		{
			delegate.handleUserAuthenticationError(null, error);
			Logger.getInstance().logError("No Internet connection");
		}
	}
}
