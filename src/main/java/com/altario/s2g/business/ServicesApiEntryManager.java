/*
 * Coordinates service-URL discovery, authorization and a record of the last request, so that
 * request can run again once authorization succeeds. Managers call setPendingCall before sending a
 * request and popPendingCall when its reply settles it; on a 401 they leave the record and call
 * requestAuthorization. onAuthorized stores the returned token and secret. Then, depending on the
 * session flags, it either just broadcasts or replays the recorded call by reflection and restarts
 * the cart timer. onServicesApiEntry saves the returned service URLs to preferences or hands one
 * of them to StoreManager, according to the flag given to fetchServicesUrls.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.WSConstants;
import com.altario.access.webservice.s2g.apis.WSManagerAuthorizationApi;
import com.altario.access.webservice.s2g.apis.WSManagerServicesEntryApi;
import com.altario.access.webservice.s2g.callback.AuthorizationDelegate;
import com.altario.access.webservice.s2g.callback.ServicesApiEntryDelegate;
import com.altario.p2g.business.StoreManager;
import com.altario.util.DataUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ServicesApiEntryManager implements AuthorizationDelegate, ServicesApiEntryDelegate
{
	// Members
	public boolean authenticated;
	/**
	 * Application preferences, read for "UserGuid" and for the flags that steer URL building,
	 * authorization and the cart timer.
	 */
	private final SharedPreferences preferences;
	private Context context;
	/**
	 * Because setPendingCall clears it first, this list holds exactly one record right after that
	 * call; popPendingCall takes from the front and returns null when empty.
	 */
	public LinkedList< MethodInfo > pendingCalls;

	// Other member
	private boolean saveUrlsToPrefs;

	// Singleton
	private static ServicesApiEntryManager instance;

	private ServicesApiEntryManager()
	{
		this.preferences = DataUtils.getAppPreferences();
		this.context = DataUtils.getAppContext();
		this.pendingCalls = new LinkedList< MethodInfo >();
	}

	public static ServicesApiEntryManager getInstance()
	{
		if( instance == null )
		{
			instance = new ServicesApiEntryManager();
		}
		return instance;
	}

	// Get Service Urls
	public final void fetchServicesUrls( Object... MethodArgs )
	{
		// Params
		final Store Params = (Store)MethodArgs[0];
		// MethodArgs[0] must be a Store and MethodArgs[1] a Boolean; the flag is kept for
		// onServicesApiEntry, which reads it when the reply arrives.
		this.saveUrlsToPrefs = (Boolean)MethodArgs[1];

		// Stop the cart timer
		CartManager.getInstance().cancelTimer();

		// Build appropriate request url
		String Url = ConfigurationManager.getInstance().getUrl( "ShoppingApiEntryResourceURL" );
		// The configured URL is a template; {userid} becomes the stored UserGuid, or the session
		// id from the other UserManager when no UserGuid is stored or it is blank.
		if( DataUtils.isBlank( this.preferences.getString( "UserGuid", null ) ) )
		{
			Url = Url.replace( "{userid}", com.altario.p2g.business.UserManager.getInstance().getSessionId() );
		}
		else
		{
			Url = Url.replace( "{userid}", preferences.getString( "UserGuid", "" ) );
		}
		Url = Url.replace( "{storeid}", Params.storeId );

		// Bookkeeping
		MethodInfo MethodInfo = new MethodInfo( this.getClass().getCanonicalName(), instance, DataUtils.getCallerMethodName(), MethodArgs );
		// Recorded with the same argument array, so a 401 reply can lead to this method being
		// invoked again with the same store and flag.
		this.setPendingCall( MethodInfo );

		// WS call
		WSManagerServicesEntryApi.getInstance().fetchServicesEntry( this, Url, DataUtils.getAuthToken( "authorization.token" ), "application/json" );
	}

	// Get Authorization
	public final void requestAuthorization()
	{
		// Identifies the caller by UserGuid, or by session id when that is blank. The pending call
		// is left alone, so the record from the request that got the 401 is still there when
		// onAuthorized or onAuthorizationError replays it.
		String strAuthId = "";
		String abid = preferences.getString( "UserGuid", "" );
		strAuthId = DataUtils.isBlank( abid ) ? com.altario.p2g.business.UserManager.getInstance().getSessionId() : abid;
		WSManagerAuthorizationApi.getInstance().requestAuthorization(
				this,
				ConfigurationManager.getInstance().getUrl( "AuthorizationTokenURL" ),
				strAuthId,
				ConfigurationManager.getInstance().getApiKey( "AuthorizationApiKey" ),
				"vnd.acmemarket.session+json",
				"application/json" );
	}

	/**
	 * Keeps only the newest record: after setPendingCall(A) then setPendingCall(B), a replay runs
	 * B and A is lost.
	 */
	public final void setPendingCall( MethodInfo MethodInfo )
	{
		// TODO: think about this not being needed for calls such as services entry
		// (a flag could be added to the calls for this purpose)
		this.pendingCalls.clear();
		this.pendingCalls.addLast( MethodInfo );
	}

	public final MethodInfo popPendingCall()
	{
		return !this.pendingCalls.isEmpty() ? this.pendingCalls.removeFirst() : null;
	}

	/**
	 * Pops the record, then finds the method by name among those declared directly on the recorded
	 * class. With args it needs a single Object[] parameter, which varargs Object... methods such
	 * as addAddress have; with null args it needs no parameters, as fetchAddressBook is recorded.
	 * The replayed method normally records itself again before its request. Any exception,
	 * including a null record when nothing is pending, is caught and its stack trace printed;
	 * nothing is broadcast.
	 */
	private void retryPendingCall()
	{
		try
		{
			MethodInfo MethodInfo = this.popPendingCall();
			Class< ? > C = Class.forName( MethodInfo.className );
			if( MethodInfo.args != null )
			{
				@SuppressWarnings( "unchecked" )
				Class< Object >[] ParamsClass = new Class[] { Object[].class };
				Method Method = C.getDeclaredMethod( MethodInfo.methodName, ParamsClass );
				// The array is wrapped so invoke passes it as the one Object[] argument instead of
				// spreading its elements across parameters.
				Method.invoke( MethodInfo.target, new Object[] { MethodInfo.args } );
			}
			else
			{
				Method Method = C.getDeclaredMethod( MethodInfo.methodName );
				Method.invoke( MethodInfo.target );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return;
	}

	// Authorization callback
	@Override
	public final void onAuthorized(
		Map< String, String > ExtraData,
		boolean AuthorizationAlreadyPresent,
		boolean IsLoggedIn,
		boolean IsNewSession,
		ErrorMessage ErrorMessage,
		int HttpCode )
	{
		// Only 201 counts as success here; the token and secret go into their own preferences
		// file.
		if( HttpCode == 201 )
		{
			// Store the authorization token and secret
			SharedPreferences UserPreferences = context.getSharedPreferences( "authorization.token.preferences", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = UserPreferences.edit();
			editor.putString( "authorization.token", ExtraData.get( "authorization_token" ) );
			editor.putString( "authorization.secret", ExtraData.get( "authorization_secret" ) );
			// commit writes before returning, so the values are stored before any replay below. A
			// login with fresh authorization then broadcasts and falls through to the replay. A
			// new session or an authorization already present sets UserAlreadyAuthenticated,
			// broadcasts and returns without replay. Otherwise the replay runs only when a call is
			// pending, and with none the create-authorization action is broadcast.
			editor.commit();

			// Broadcast success
			if( IsLoggedIn && !AuthorizationAlreadyPresent )
				context.sendBroadcast( new Intent( BusinessConstants.umAuthenticationReady ) );
			else if( IsNewSession || AuthorizationAlreadyPresent )
			{
				this.preferences.edit().putBoolean( "UserAlreadyAuthenticated", true ).apply();
				context.sendBroadcast( new Intent( BusinessConstants.umAuthenticationReady ) );
				return;	// Pending calls are not run in this case
			}
			else
				if( this.pendingCalls.isEmpty() )										// No pending call to resume
				{
					context.sendBroadcast( new Intent( BusinessConstants.semCreateAuthorizationParsed ) );
					return;
				}

			// Run pending calls after authorization request is executed successfully
			this.retryPendingCall();
			
			// Refresh timer counter
			CartManager.getInstance().restartTimer();
		}
		else if( IsLoggedIn && !AuthorizationAlreadyPresent )
		{
			// The login failure action carries code and message, the create-authorization failure
			// only the code, and the last fallback no extras.
			Intent BroadcastIntent = new Intent( BusinessConstants.umAddAuthenticationError );
			BroadcastIntent.putExtra( "Error code", HttpCode );
			BroadcastIntent.putExtra( "Error Message", ErrorMessage );
			context.sendBroadcast( BroadcastIntent );
		}
		else if( !IsNewSession && !AuthorizationAlreadyPresent )
		{
			Intent BroadcastIntent = new Intent( BusinessConstants.semCreateAuthorizationError );
			BroadcastIntent.putExtra( "Error code", HttpCode );
			context.sendBroadcast( BroadcastIntent );
		}
		else
			context.sendBroadcast( new Intent( BusinessConstants.umAddAuthenticationError ) );
	}

	// Handle Authorization failure
	@Override
	public final void onAuthorizationError( ErrorMessage ErrorMessage, int HttpCode )
	{
		// A 204 reply is handled as success: the pending call is replayed, readiness is broadcast
		// and the cart timer restarts.
		if( HttpCode == 204 )
		{
			this.retryPendingCall();
			context.sendBroadcast( new Intent( BusinessConstants.umAuthenticationReady ) );
			CartManager.getInstance().restartTimer();
		}
		else
		{
			Intent BroadcastIntent = new Intent( BusinessConstants.umAddAuthenticationError );
			BroadcastIntent.putExtra( "Error code", HttpCode );
			BroadcastIntent.putExtra( "Error Message", ErrorMessage );
			context.sendBroadcast( BroadcastIntent );
		}
	}

	// Parse Service Urls
	@Override
	public final void onServicesApiEntry(
		HashMap< String, String > ServicesApiUrls,
		ErrorMessage ErrorMessage,
		int HttpCode )
	{
		if( HttpCode == 200 )
		{
			// Bookkeeping
			this.popPendingCall();
			
			// With the flag set, thirteen named URLs go to the "service.urls" file; otherwise only
			// the "fulfillments" URL is kept, in StoreManager.searchRegion.
			if( this.saveUrlsToPrefs )
			{
			    // Update values
				SharedPreferences UserPreferences = context.getSharedPreferences( "service.urls", Context.MODE_PRIVATE );
				SharedPreferences.Editor preferencesEditor = UserPreferences.edit();
	
				// A value v is stored as "v" with the quotes; a key absent from the map is stored
				// as the text null inside quotes, since concatenation turns null into "null".
				preferencesEditor.putString( "products.search",		"\"" + ServicesApiUrls.get( "products.search" ) + "\"" );			// Values are stored wrapped in quotes (strip them when reading)
				preferencesEditor.putString( "products.suggest",		"\"" + ServicesApiUrls.get( "products.suggest" ) + "\"" );
				preferencesEditor.putString( "product.sku",				"\"" + ServicesApiUrls.get( "product.sku" ) + "\"" );
				preferencesEditor.putString( "categories",				"\"" + ServicesApiUrls.get( "categories" ) + "\"" );
				preferencesEditor.putString( "categories.special",		"\"" + ServicesApiUrls.get( "categories.special" ) + "\"" );
				preferencesEditor.putString( "cart",					"\"" + ServicesApiUrls.get( "cart" ) + "\"" );
				preferencesEditor.putString( "cart.merge",				"\"" + ServicesApiUrls.get( "cart.merge" ) + "\"" );
				preferencesEditor.putString( "list.past-purchases",		"\"" + ServicesApiUrls.get( "list.past-purchases" ) + "\"" );
				preferencesEditor.putString( "list.lists",				"\"" + ServicesApiUrls.get( "list.lists" ) + "\"" );
				preferencesEditor.putString( "orders",					"\"" + ServicesApiUrls.get( "orders" ) + "\"" );
				preferencesEditor.putString( "payments",				"\"" + ServicesApiUrls.get( "payments" ) + "\"" );
				preferencesEditor.putString( "checkout",				"\"" + ServicesApiUrls.get( "checkout" ) + "\"" );
				preferencesEditor.putString( "fulfillments",			"\"" + ServicesApiUrls.get( "fulfillments" ) + "\"" );
				// commit is synchronous, so the URLs are saved before the ready broadcast below.
				preferencesEditor.commit();
			}
			else
			{
				// This won't be saved to prefs, so copy to remember
				StoreManager.getInstance().searchRegion = ServicesApiUrls.get( "fulfillments" );
			}

			// Broadcast success
			context.sendBroadcast( new Intent( BusinessConstants.semServiceUrlsReady ) );
			
			// Refresh timer counter
			if( preferences.getBoolean( "OnShop2Grow", false ) )
			{
				// The timer restarts only when that preference flag is true and a non-blank cart
				// URL is available.
				String url = DataUtils.getServiceUrl("cart");
				if( !DataUtils.isBlank( url ) )
					CartManager.getInstance().restartTimer();
			}
		}
		else
		{
			// Broadcast error
			Intent BroadcastIntent = new Intent( BusinessConstants.semServiceUrlsError );
			BroadcastIntent.putExtra( "Error code", HttpCode );
			BroadcastIntent.putExtra( "Error Message", ErrorMessage );

			// Fetch authorization if unauthorized response code is received
			if( HttpCode == 401 )
			{
				// Bookkeeping
				CartManager.getInstance().cancelTimer();

				// Refresh authorization
				this.requestAuthorization();
			}
			else
			{
				// Bookkeeping
				this.popPendingCall();
				context.sendBroadcast( BroadcastIntent );
			}
		}
	}

	// Handle Services Api Entry failure
	@Override
	public final void onAuthenticationError( ErrorMessage ErrorMessage, int HttpCode )
	{
		// The error code is the only extra; the message itself is not attached.
		Intent BroadcastIntent = new Intent( WSConstants.AUTHENTICATION_REQUEST_ACTION );
		BroadcastIntent.putExtra( "Error code", HttpCode );

		// A non-null error message stops the cart timer; otherwise the pending call is dropped
		if( ErrorMessage != null )
		{
			// Bookkeeping
			CartManager.getInstance().cancelTimer();
		}
		else
		{
			// Bookkeeping
			this.popPendingCall();
		}

		// Broadcast completion; the caller interprets the error code
		context.sendBroadcast( BroadcastIntent );
	}

}
