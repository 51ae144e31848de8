/*
 * Sends user-service requests for password reset, the address book and adding an address, and
 * formats addresses for display. The address-book and add-address requests record themselves with
 * ServicesApiEntryManager as the pending call, so a 401 reply triggers reauthorization and can
 * replay them; the reset request is not recorded. Replies arrive through the UserDelegate
 * callbacks, which store the address book and broadcast ready or error intents on the application
 * context. formatAddress and saveAddress are static and use no instance state.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.AddressBook;
import com.altario.access.webservice.s2g.apis.WSManagerUserServiceApi;
import com.altario.access.webservice.s2g.callback.UserDelegate;
import com.altario.util.DataUtils;

public class UserManager implements UserDelegate
{
	// Members
	public AddressBook addressBook;
	public Address primaryAddress;
	public Address secondaryAddress;
	
	// Other member
	public final SharedPreferences preferences;
	private Context context;
	
	// Singleton
	public static UserManager instance;

	private UserManager()
	{
		this.preferences = DataUtils.getAppPreferences();
		this.context = DataUtils.getAppContext();
	}

	public static UserManager getInstance()
	{
		if( instance == null )
		{
			instance = new UserManager();
		}
		return instance;
	}
	
	// Helper to send Reset Password request
	public final void fetchUser( String strUserName )
	{
		// Sends a password-reset request for the given user name. It is not recorded as a pending
		// call, so a 401 reply is not replayed; the reset-password actions are broadcast from
		// onUserError.
		WSManagerUserServiceApi.getInstance().resetPassword(
				this,
				ConfigurationManager.getInstance().getUrl( "UserServiceURL" ),
				ConfigurationManager.getInstance().getId( "StoreGroupID" ),
				strUserName,
				ConfigurationManager.getInstance().getApiKey( "UserApiKey" ) );
	}
	
	// Address manager
	public static String formatAddress( Address ActivityAddress )
	{
		// Builds a multi-line string: a name line, each street on its own line, a "city, region,
		// postal" line, then each phone; an address with all ten tested fields empty gives "Empty
		// address". The emptiness test calls isEmpty, so each of those fields must be non-null.
		// street3 is tested there but never printed.
		StringBuilder FormattedAddressString = new StringBuilder();
		StringBuilder AddressString = new StringBuilder();
		
		// All fields empty
		if(	ActivityAddress.street1.isEmpty() &&
			ActivityAddress.street2.isEmpty() &&
			ActivityAddress.street3.isEmpty() &&
			ActivityAddress.postalCode.isEmpty() &&
			ActivityAddress.firstName.isEmpty() &&
			ActivityAddress.lastName.isEmpty() &&
			ActivityAddress.city.isEmpty() &&
			ActivityAddress.region.isEmpty() &&
			ActivityAddress.phone1.isEmpty() &&
			ActivityAddress.phone2.isEmpty() )
			FormattedAddressString.append( "Empty address" );
		else
		{
			// Name address
			if( !DataUtils.isBlank( ActivityAddress.firstName ) )
				FormattedAddressString.append( ActivityAddress.firstName ).append( " " );
			
			if( !DataUtils.isBlank( ActivityAddress.lastName ) )
				FormattedAddressString.append( ActivityAddress.lastName );

			// Normal address
			if( !DataUtils.isBlank( ActivityAddress.street1 ) )
				FormattedAddressString.append( "\n" ).append( ActivityAddress.street1 );
			if( !DataUtils.isBlank( ActivityAddress.street2 ) )
				FormattedAddressString.append( "\n" ).append( ActivityAddress.street2 );
			
			// The newline separating name and streets from the city line is added only when
			// something precedes it, and is removed again below if the city line stays empty.
			if( FormattedAddressString.length() > 0 )
				FormattedAddressString.append( "\n" );
			if( !DataUtils.isBlank( ActivityAddress.city ) )
				AddressString.append( ActivityAddress.city ).append( ", " );
			if( !DataUtils.isBlank( ActivityAddress.region ) )
				AddressString.append( ActivityAddress.region ).append( ", " );
			// Without a postal code the comma of the trailing ", " is removed: city "Oak" and
			// region "NV" give "Oak, NV, ", and deleting index 7 leaves "Oak, NV " with its space.
			if( !DataUtils.isBlank( ActivityAddress.postalCode ) )
				AddressString.append( ActivityAddress.postalCode );
			else if( AddressString.length() > 2 )
				AddressString.deleteCharAt( AddressString.length() - 2 );
				
			// With no city, region or postal code the newline from above is dropped, so first name
			// "Ann" and phone "555" format as "Ann " followed by "\n555".
			if( AddressString.length() == 0 )
			{
				if( FormattedAddressString.length() > 0 )
					FormattedAddressString.deleteCharAt( FormattedAddressString.length() - 1 );
			}
			else
				FormattedAddressString.append( AddressString );
			
			// Phone numbers
			if( !DataUtils.isBlank( ActivityAddress.phone1 ) )
				FormattedAddressString.append( "\n" ).append( ActivityAddress.phone1 );
			if( !DataUtils.isBlank( ActivityAddress.phone2 ) )
				FormattedAddressString.append( "\n" ).append( ActivityAddress.phone2 );
		}
	
		return FormattedAddressString.toString();
	}
	
	/**
	 * Stores only the address id, under the given key in "user.preferences"; apply writes in the
	 * background.
	 */
	public static void saveAddress( Address ActivityAddress, String AddressParamName )
	{
		SharedPreferences UserPreferences = DataUtils.getAppContext().getSharedPreferences( "user.preferences", Context.MODE_PRIVATE );
		SharedPreferences.Editor preferencesEditor = UserPreferences.edit();

		preferencesEditor.putString( AddressParamName, ActivityAddress.id );
		preferencesEditor.apply();
	}
	
	// Fetch address book
	public final void fetchAddressBook()
	{
		// The URL is the configured base followed by
		// userid/<UserGuid>/chainId/<ChainID>/addresses?email=<URL-encoded email>, with an empty
		// string for a missing UserGuid or email.
		StringBuilder RequestUrl = new StringBuilder();
		RequestUrl.append( ConfigurationManager.getInstance().getUrl( "UserServiceURL" ) );
		RequestUrl.append( "userid/" ).append( this.preferences.getString( "UserGuid", "" ) ).append( "/" ).append( "chainId/" ).append( ConfigurationManager.getInstance().getId( "ChainID" ) );
		RequestUrl.append( "/addresses" ).append( "?email=" ).append( DataUtils.urlEncode( this.preferences.getString( "UserEmail", "" ) ) );

		// Bookkeeping
		MethodInfo MethodInfo = new MethodInfo( this.getClass().getCanonicalName(), instance, DataUtils.getCallerMethodName(), null );
		// Recorded with null args, so a replay looks up a no-argument fetchAddressBook.
		ServicesApiEntryManager.getInstance().setPendingCall( MethodInfo );

		// Async call
		WSManagerUserServiceApi.getInstance().fetchAddressBook(
				this,
				RequestUrl.toString(),
				ConfigurationManager.getInstance().getApiKey( "UserApiKey" ) );
	}
	
	// Add an address to the address book; MethodArgs[0] is the Address and MethodArgs[1] the
	// address type, "delivery" or "billing", which makes it the default shipping or billing
	// address. The server's id for it is written into the same Address.
	public final void addAddress( Object... MethodArgs )
	{
		StringBuilder RequestUrl = new StringBuilder();
		RequestUrl.append( ConfigurationManager.getInstance().getUrl( "UserServiceURL" ) );
		RequestUrl.append( "userid/" ).append( this.preferences.getString( "UserGuid", "" ) ).append( "/" ).append( "chainId/" ).append( ConfigurationManager.getInstance().getId( "ChainID" ) );
		RequestUrl.append( "/addresses" ).append( "?email=" ).append( DataUtils.urlEncode( this.preferences.getString( "UserEmail", "" ) ) );

		// Bookkeeping
		MethodInfo MethodInfo = new MethodInfo( this.getClass().getCanonicalName(), instance, DataUtils.getCallerMethodName(), MethodArgs );
		// Recorded with the argument array, so a replay finds this varargs method through its
		// Object[] parameter and resends the same Address and type.
		ServicesApiEntryManager.getInstance().setPendingCall( MethodInfo );

		// Async call
		WSManagerUserServiceApi.getInstance().addAddress(
				this,
				RequestUrl.toString(),
				ConfigurationManager.getInstance().getApiKey( "UserApiKey" ),
				(Address) MethodArgs[0],
				(String) MethodArgs[1] );
	}
	
	@Override
	public final void onAddressBook( AddressBook addClass, int HttpCode )
	{
		// On 200 the received book replaces addressBook wholesale.
		if( HttpCode == 200 )
		{
			// Bookkeeping
			ServicesApiEntryManager.getInstance().popPendingCall();
			
			addressBook = addClass;
			
			// Broadcast success
			context.sendBroadcast( new Intent( BusinessConstants.umAddressBookReady ) );
		}
		else
		{
			// Broadcast error
			Intent BroadcastIntent = new Intent( BusinessConstants.umAddressBookError );
			// On 401 no intent is sent and the pending call stays for replay after authorization.
			// On 403 the timer stops and the error is broadcast, and the pending call is also left
			// in place. Any other code pops the call and broadcasts.
			BroadcastIntent.putExtra( "Error code", HttpCode );

			// Fetch authorization if unauthorized response code is received
			if( HttpCode == 401 )
			{
				// Bookkeeping
				CartManager.getInstance().cancelTimer();

				// Refresh authorization
				ServicesApiEntryManager.getInstance().requestAuthorization();
			}
			else if( HttpCode == 403 )	// Forbidden
			{
				// Bookkeeping
				CartManager.getInstance().cancelTimer();

				// Broadcast
				context.sendBroadcast( BroadcastIntent );
			}
			else
			{
				// Bookkeeping
				ServicesApiEntryManager.getInstance().popPendingCall();
			
				// Broadcast
				context.sendBroadcast( BroadcastIntent );
			}
		}	
	}
	
	/**
	 * Reports through the add-address actions; codes are handled as in onAddressBook.
	 */
	@Override
	public final void onUserStatus( int HttpCode )
	{
		if( HttpCode == 200 )
		{
			// Bookkeeping
			ServicesApiEntryManager.getInstance().popPendingCall();
			
			// Broadcast success
			context.sendBroadcast( new Intent( BusinessConstants.umAddAddressReady ) );
		}
		else
		{
			// Broadcast error
			Intent BroadcastIntent = new Intent( BusinessConstants.umAddAddressError );
			BroadcastIntent.putExtra( "Error code", HttpCode );
			
			// Fetch authorization if unauthorized response code is received
			if( HttpCode == 401 )
			{
				// Bookkeeping
				CartManager.getInstance().cancelTimer();

				// Refresh authorization
				ServicesApiEntryManager.getInstance().requestAuthorization();
			}
			else if( HttpCode == 403 )	// Forbidden
			{
				// Bookkeeping
				CartManager.getInstance().cancelTimer();

				// Broadcast
				context.sendBroadcast( BroadcastIntent );
			}
			else
			{
				// Bookkeeping
				ServicesApiEntryManager.getInstance().popPendingCall();
			
				// Broadcast
				context.sendBroadcast( BroadcastIntent );
			}
		}
	}

	// Handle reset password response
	@Override
	public final void onUserError( int HttpCode )
	{
		// 204 means the reset succeeded; other codes send the error code under "ExtraErrorCode",
		// not the "Error code" key used elsewhere.
		if( HttpCode == 204 )
		{
			context.sendBroadcast( new Intent( BusinessConstants.umResetPasswordSuccess ) );
		}
		else
		{
			Intent BroadcastIntent = new Intent( BusinessConstants.umResetPasswordError );
			BroadcastIntent.putExtra( "ExtraErrorCode", HttpCode );
			context.sendBroadcast( BroadcastIntent );
		}
	}
}
