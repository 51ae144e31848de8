/*
 * Event payload handed to the logger after a successful registration: a map filled in its
 * constructor with the registration event id and the configured chain id.
 */
package com.altario.p2g.business;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;

class UserManager$1$1 extends HashMap<String, Object>
{
	final UserManager$1 handler;

	UserManager$1$1(final UserManager$1 $handler)
	{
		super();
		handler = $handler;
		put("KeyEventId", LoggerEventId.LOTAME_REGISTERED);
		put("KeyLotameChainId", ConfigurationManager.getInstance().getIdValue("ChainID"));
	}
}
