/*
 * User callbacks on status codes plus an AddressBook one; AddAddressParser and AddressBookParser
 * call the first two.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.AddressBook;

public interface UserDelegate {
	public void onUserStatus(int statusCode);
	public void onAddressBook(AddressBook addressBook, int statusCode);
	public void onUserError(int statusCode);
}
