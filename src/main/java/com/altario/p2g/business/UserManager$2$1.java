/*
 * Event payload handed to the logger after a successful sign-in: a map filled in its constructor
 * with the sign-in event id, the configured chain id and the signed-in user's guid.
 */
package com.altario.p2g.business;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;

class UserManager$2$1 extends HashMap<String, Object>
{
	final UserManager$2 handler;
	final String lotameUserId;

	UserManager$2$1(final UserManager$2 $handler, final String $lotameUserId)
	{
		super();
		handler = $handler;
		lotameUserId = $lotameUserId;
		put("KeyEventId", LoggerEventId.LOTAME_SIGNED_IN);
		put("KeyLotameChainId", ConfigurationManager.getInstance().getIdValue("ChainID"));
		put("KeyLotameUserId", lotameUserId);
	}
}
