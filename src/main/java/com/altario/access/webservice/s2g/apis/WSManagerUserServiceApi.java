/*
 * Handles user-account calls. It fetches the address book, posts a new address as an XML document,
 * and requests a password reset through a GET with the email in the query string. Each call wraps
 * a parser holding the caller's UserDelegate in a WSHandler and sends it through
 * WebServiceManager, and xmlEscape protects text placed in the XML body.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.CircularData.s2g.data.Address;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.UserDelegate;
import com.altario.access.webservice.s2g.handlers.AddAddressParser;
import com.altario.access.webservice.s2g.handlers.AddressBookParser;
import com.altario.access.webservice.s2g.handlers.ResetPasswordParser;
import com.altario.util.DataUtils;

/**
 * S2g API wrapper class used to define and make calls to
 * the WebServiceManager class.
 */
public class WSManagerUserServiceApi {

    private static WSManagerUserServiceApi instance = null;

    public static WSManagerUserServiceApi getInstance() {
        if (instance == null) {
            instance = new WSManagerUserServiceApi();
        }
        return instance;
    }

    /**
     * Replaces the five XML special characters with entities, so a<b&c becomes a&lt;b&amp;c. The
     * ampersand goes first, or the ampersands of entities added by later steps would be escaped
     * again into &amp;lt;. String.valueOf makes a null value the text null.
     */
    private static String xmlEscape(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static void fetchAddressBook(UserDelegate userDelegate, String url, String args) {
        WSHandler handler = null;

        handler = new WSHandler(new AddressBookParser(userDelegate));
        // null fills the methodType position here.
        WebServiceManager.getInstance().get(url, args, null, handler);

    }

    public static void addAddress(UserDelegate userDelegate, String url, String args, Address address, String addressType) {
        WSHandler handler = null;
        StringBuilder data = new StringBuilder();
        data.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        data.append("<Address>");
        // Only the exact string billing marks the address as default billing, and any other value
        // marks it default shipping. A null addressType throws NullPointerException.
        if(addressType.equals("billing")) {
            data.append("<IsDefaultBilling>true</IsDefaultBilling>");
        }
        else {
            data.append("<IsDefaultShipping>true</IsDefaultShipping>");
        }
        data.append("<Street1>").append(xmlEscape(address.street1)).append("</Street1>");
        data.append("<Street2>").append(xmlEscape(address.street2)).append("</Street2>");
        data.append("<Street3>").append(xmlEscape(address.street3)).append("</Street3>");
        data.append("<City>").append(xmlEscape(address.city)).append("</City>");
        data.append("<Region>").append(xmlEscape(address.region)).append("</Region>");
        data.append("<PostalCode>").append(xmlEscape(address.postalCode)).append("</PostalCode>");
        data.append("<CountryCode>").append(xmlEscape(address.countryCode)).append("</CountryCode>");
        // Both phone elements always carry IsMobile="true", and Phone2 is written even when it is
        // empty.
        data.append("<Phone1 IsMobile=\"true\">").append(xmlEscape(address.phone1)).append("</Phone1>");
        data.append("<Phone2 IsMobile=\"true\">").append(xmlEscape(address.phone2)).append("</Phone2>");
        data.append("<FirstName>").append(xmlEscape(address.firstName)).append("</FirstName>");
        data.append("<LastName>").append(xmlEscape(address.lastName)).append("</LastName>");
        data.append("</Address>");


        // AddAddressParser receives the submitted address as well as the delegate.
        handler = new WSHandler(new AddAddressParser(userDelegate, address));
        // "text/xml" goes in the position createList uses for its content type.
        WebServiceManager.getInstance().post(url, args, null, "text/xml", data.toString(), handler);

    }

    public static void resetPassword(UserDelegate userDelegate, String url, String methodType, String email, String authToken) {
        WSHandler handler = null;

        // methodType is placed in the path after storeGroupId/, and the email is passed through
        // DataUtils.urlEncode before it is appended as the email query parameter.
        StringBuilder modifiedUrl = new StringBuilder(url).append("forgotpassword/storeGroupId/").append(methodType).append("?email=").append(DataUtils.urlEncode(email));

        handler = new WSHandler(new ResetPasswordParser(userDelegate));
        WebServiceManager.getInstance().get(modifiedUrl.toString(), authToken, null, handler);
    }

}
