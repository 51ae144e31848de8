/*
 * Completion handler for UserManager.getEmailCampaigns: on success the response is passed to the
 * delegate unchanged as an ArrayList, and on error the delegate is told without the error details.
 */
package com.altario.p2g.business;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.p2g.business.callbacks.EmailCampaignsDelegate;

import java.util.ArrayList;

public class UserManager$7 implements WSCompletionHandler
{
	@Override
	public final void onCompletion(final Object responseObject, final ErrorMessage error)
	{
		if (error == null)
		{
			delegate.handleEmailCampaignsSuccess((ArrayList) responseObject);
		}
		else
		{
			delegate.handleEmailCampaignsError();
		}
	}

	final UserManager manager;
	final EmailCampaignsDelegate delegate;

	public UserManager$7(final UserManager $manager, final EmailCampaignsDelegate $delegate)
	{
		manager = $manager;
		delegate = $delegate;
	}
}
