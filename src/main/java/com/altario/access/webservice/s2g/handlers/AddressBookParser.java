/*
 * Builds an AddressBook from an XML reply and hands it to a UserDelegate. onResponse passes a 200
 * body to the inherited parse. startElement creates the book, the address list and each address as
 * their tags open, and marks leaf tags for text collection. endElement stores each leaf's text on
 * the current address or on the book and links the pieces as their tags close. The book is
 * delivered when the AddressBook tag closes; non-200 codes and parse failures deliver null.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.AddressBook;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.s2g.callback.UserDelegate;

import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddressBookParser extends XMLParser {
	private UserDelegate delegate;
	private int statusCode;
	private final String addressBookTag = "AddressBook";
	private final String addressesTag = "Addresses";
	private final String addressTag = "Address";
	private final String idTag = "Id";
	private final String street1Tag = "Street1";
	private final String street2Tag = "Street2";
	private final String street3Tag = "Street3";
	private final String cityTag = "City";
	private final String regionTag = "Region";
	private final String countryCodeTag = "CountryCode";
	private final String postalCodeTag = "PostalCode";
	private final String phone1Tag = "Phone1";
	private final String phone2Tag = "Phone2";
	private final String phone1IsMobileTag = "Phone1IsMobile";
	private final String phone2IsMobileTag = "Phone2IsMobile";
	private final String firstNameTag = "FirstName";
	private final String lastNameTag = "LastName";
	private final String defaultBillingIdTag = "DefaultBillingId";
	private final String defaultShippingIdTag = "DefaultShippingId";
	/**
	 * Built up across the parse callbacks and kept between parses; each is replaced only when its
	 * own opening tag appears.
	 */
	private AddressBook addressBook;
	private ArrayList<Address> addresses;
	private Address currentAddress;

	public AddressBookParser(UserDelegate delegate) {
		this.statusCode = -1;
		this.delegate = delegate;
	}

	@Override
	public final void onFinished() {
		// In this class it is called only after a parse exception, so it delivers a null book with
		// status 200.
		this.delegate.onAddressBook(null, statusCode);
	}

	@Override
	public final void onResponse(HttpResponse response) {
		// get the status code of the response
		statusCode = response.getStatusLine().getStatusCode();

		if (statusCode == 200) {
			HttpEntity entity = response.getEntity();
			// make sure the entity is not empty
			if (entity != null) {
				try {
					super.parse(entity);
				} catch (IllegalStateException e) {
					this.onFinished();
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					this.onFinished();
					e.printStackTrace();
				} catch (SAXException e) {
					this.onFinished();
					e.printStackTrace();
				} catch (FactoryConfigurationError e) {
					this.onFinished();
					e.printStackTrace();
				}
			}
		} else {
			// some sort of error was returned
			this.delegate.onAddressBook(null, statusCode);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (localName.equals(addressBookTag)) {
			// Delivered as soon as the AddressBook tag closes, with status 200.
			this.delegate.onAddressBook(this.addressBook, statusCode);
		} else if (localName.equals(addressesTag)) {
			// The list is attached only when Addresses closes; a book without an Addresses element
			// is delivered without this assignment.
			this.addressBook.addresses = this.addresses;
		} else if (localName.equals(addressTag)) {
			// Each closed Address is appended, so the list keeps document order, e.g. two Address
			// elements give a list of two.
			this.addresses.add(currentAddress);
		} else if (localName.equals(idTag)) {
			collecting = false;
			// This Id goes to the current address, never to the book, so it needs an open Address.
			this.currentAddress.id = text;
		} else if (localName.equals(street1Tag)) {
			collecting = false;
			this.currentAddress.street1 = text;

		} else if (localName.equals(street2Tag)) {
			collecting = false;
			this.currentAddress.street2 = text;

		} else if (localName.equals(street3Tag)) {
			collecting = false;
			this.currentAddress.street3 = text;

		} else if (localName.equals(cityTag)) {
			collecting = false;
			this.currentAddress.city = text;

		} else if (localName.equals(regionTag)) {
			collecting = false;
			this.currentAddress.region = text;
		} else if (localName.equals(countryCodeTag)) {
			collecting = false;
			this.currentAddress.countryCode = text;
		} else if (localName.equals(postalCodeTag)) {
			collecting = false;
			this.currentAddress.postalCode = text;
		} else if (localName.equals(phone1Tag)) {
			collecting = false;
			this.currentAddress.phone1 = text;
		} else if (localName.equals(phone2Tag)) {
			collecting = false;
			this.currentAddress.phone2 = text;
		} else if (localName.equals(phone1IsMobileTag)) {
			collecting = false;
			// Boolean.parseBoolean gives true only for "true" in any case; an empty value or "1"
			// gives false.
			this.currentAddress.phone1IsMobile = Boolean.parseBoolean(text);
		} else if (localName.equals(phone2IsMobileTag)) {
			collecting = false;
			this.currentAddress.phone2IsMobile = Boolean.parseBoolean(text);
		} else if (localName.equals(firstNameTag)) {
			collecting = false;
			this.currentAddress.firstName = text;
		} else if (localName.equals(lastNameTag)) {
			collecting = false;
			this.currentAddress.lastName = text;
		} else if (localName.equals(defaultBillingIdTag)) {
			collecting = false;
			// Both default ids are stored on the book rather than on currentAddress, so they need
			// the AddressBook open but not an Address.
			this.addressBook.primaryAddressId = text;
		} else if (localName.equals(defaultShippingIdTag)) {
			collecting = false;
			this.addressBook.label = text;
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (localName.equals(addressBookTag)) {
			// Opening AddressBook replaces any book from an earlier parse.
			this.addressBook = new AddressBook();
		} else if (localName.equals(addressesTag)) {
			this.addresses = new ArrayList<Address>();
		} else if (localName.equals(addressTag)) {
			this.currentAddress = new Address();
		} else if (localName.equals(idTag) || localName.equals(street1Tag)
				|| localName.equals(street2Tag) || localName.equals(street3Tag)
				|| localName.equals(cityTag) || localName.equals(regionTag)
				|| localName.equals(countryCodeTag)
				|| localName.equals(postalCodeTag)
				|| localName.equals(regionTag) || localName.equals(phone1Tag)
				|| localName.equals(phone2Tag)
				|| localName.equals(phone1IsMobileTag)
				|| localName.equals(phone2IsMobileTag)
				|| localName.equals(firstNameTag)
				|| localName.equals(lastNameTag)
				|| localName.equals(defaultBillingIdTag)
				|| localName.equals(defaultShippingIdTag)) {
			// Resetting text stops one leaf's value from carrying into the next; a leaf with no
			// content is stored as an empty string.
			collecting = true;
			text = "";
		}
	}
}
