/*
 * Checks UserParser's three XML readers: a full user profile, an error answer that carries a list
 * of messages, and a bare error message.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altario.CircularData.p2g.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserParserTest {

    @Test
    public void readsTheUserAndFillsMissingShippingFieldsFromBilling() {
        // Shipping holds only City, while Billing holds the address, city, state and zip code.
        User user = UserParser.parseUser("<User><FirstName>Ann</FirstName><LastName>Lee</LastName><FSN>4100</FSN>"
                + "<AcceptTerms>true</AcceptTerms><PhoneNumbers><Home>555-0100</Home></PhoneNumbers>"
                + "<Addresses><Shipping><City>Newark</City></Shipping>"
                + "<Billing><Address1>1 Main St</Address1><City>Trenton</City><State>NJ</State><ZipCode>07001</ZipCode></Billing></Addresses>"
                + "<PreferredStore><Id>12</Id></PreferredStore></User>");

        assertEquals("Ann", user.firstName);
        assertEquals("4100", user.fsn);
        assertTrue(user.acceptTerms);
        assertEquals("555-0100", user.homePhone);
        // City comes from Shipping ("Newark", not Billing's "Trenton") because Shipping has one;
        // address, state and zip are absent there and so are taken from Billing.
        assertEquals("Newark", user.city);
        assertEquals("1 Main St", user.address);
        assertEquals("NJ", user.state);
        assertEquals("07001", user.zipCode);
        // The store id is read from the nested PreferredStore/Id element.
        assertEquals("12", user.storeId);
    }

    @Test
    public void anErrorAnswerGivesItsFirstMessage() {
        // With two messages present, only the first one (E1) becomes userError and the second is
        // ignored.
        User user = UserParser.parseUserError("<User><Id>9</Id><Messages>"
                + "<Message><Code>E1</Code><Description>Email in use</Description></Message>"
                + "<Message><Code>E2</Code><Description>Second</Description></Message></Messages></User>");

        assertEquals("9", user.userId);
        assertEquals("E1", user.userError.code);
        assertEquals("Email in use", user.userError.message);

        assertEquals("Bad password", UserParser.parseErrorMessage(
                "<Error><Message><Description>Bad password</Description></Message></Error>"));
        // Blank input gives null rather than an exception.
        assertNull(UserParser.parseErrorMessage(" "));
    }
}
