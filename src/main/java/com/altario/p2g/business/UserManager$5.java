/*
 * Completion handler for UserManager.getClubs, which loads the store group's club list. The list
 * replaces the manager's clubs. If a user was signed in when the handler was made, a second GET
 * fetches that user's enrollment for those clubs and UserManager$6 reports the result; otherwise
 * the delegate hears of success at once. Errors from the first request go straight to the
 * delegate.
 */
package com.altario.p2g.business;

import com.android.volley.Request;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Club;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi$13;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi$14;
import com.altario.p2g.business.callbacks.ClubsGetDelegate;

import java.util.List;

final class UserManager$5 implements WSCompletionHandler
{
	@Override
	public final void onCompletion(final Object responseObject, final ErrorMessage error)
	{
		if (error == null)
		{
			manager.clubs = (List<Club>) responseObject;

			// With a user signed in, the user's enrollment is fetched before success is reported.
			if (refreshClubs)
			{
				final UserManager _this = manager;
				final ClubsGetDelegate clubsGetDelegate = delegate;

				// request the user's enrollment for the loaded clubs
				final WSManagerUserApi wsManagerUserApi = WSManagerUserApi.getInstance();

				final List<Club> clubs = _this.clubs;

				// The delegate is handed on, so it hears nothing until the enrollment reply
				// arrives.
				final UserManager$6 completionHandler = new UserManager$6(_this, clubsGetDelegate);
				final StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getStringValue("ClubsServiceURL"))
						.append("storeGroups/")
						.append(ConfigurationManager.getInstance().getIdValue("StoreGroupID"))
						.append("/users/")
						.append(wsManagerUserApi.preferences.getString("UserGuid", ""))
						.append("/clubs");
				// Method 0 is a GET; the success parser is given the loaded clubs and, like the
				// error handler, the UserManager$6 handler.
				final Request request = new VolleyStringRequest(0, url.toString(), null,
						VolleyWebServiceManager.buildHeaders(null, "application/vnd.altario.user-clubs-enrollment+xml", null),
						new WSManagerUserApi$13(wsManagerUserApi, clubs, completionHandler), new WSManagerUserApi$14(wsManagerUserApi, completionHandler));
				request.setTag(WebServiceRequestEnum.GET_CLUBS_FOR_USER);
				VolleyWebServiceManager.getInstance().enqueue(request);
			}
			else
			{
				delegate.handleGetClubsSuccess();
			}
		}
		else
		{
			delegate.handleGetClubsError(error);
		}
	}

	final UserManager manager;
	/**
	 * Read once at construction, so a sign-in or sign-out while the first request runs does not
	 * change which path the reply takes.
	 */
	final boolean refreshClubs;
	final ClubsGetDelegate delegate;

	UserManager$5(final UserManager $manager, final ClubsGetDelegate $delegate)
	{
		manager = $manager;
		refreshClubs = SignInManager.isSignedIn();
		delegate = $delegate;
	}
}
