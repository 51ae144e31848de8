/*
 * Holds the app preferences for the user services and builds the XML request bodies. serializeUser
 * and serializeClubs are static and need no instance. Both write a fixed element order by
 * appending to one StringBuilder. Text values are entity-encoded through TextUtils.htmlEncode, so
 * user input cannot break the markup.
 */
package com.altario.access.webservice.p2g.apis;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.altario.CircularData.p2g.data.Club;
import com.altario.CircularData.p2g.data.ClubGroup;
import com.altario.CircularData.p2g.data.ClubGroupElement;
import com.altario.CircularData.p2g.data.User;
import com.altario.util.DataUtils;

import java.util.List;

/**
 * Singleton for the user and clubs services: the app preferences that hold the user's ids, and the
 * XML bodies the user and clubs requests send. The requests themselves are built by UserManager
 * with this class's listeners.
 */
public final class WSManagerUserApi {

    /**
     * Set by the first getInstance call and reused afterwards.
     */
    private static WSManagerUserApi instance;
    public final SharedPreferences preferences;

    private WSManagerUserApi() {
        // Read once when the instance is built; later calls share this preferences object.
        this.preferences = DataUtils.getAppPreferences();
    }

    public static WSManagerUserApi getInstance() {
        if (instance == null) {
            instance = new WSManagerUserApi();
        }
        return instance;
    }

    /**
     * The user as the user service reads it: the elements UserParser reads back, plus the
     * registration values. The password goes only into a registration.
     */
    public static String serializeUser(User user, String emailProgramName, String registrationSource, String chainId,
                                       String storeId, String countryCode, boolean includePassword) {
        // Fields that are null are left out: element() writes nothing for them, so the service
        // receives no empty tags for them.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><User>");
        element(xml, "FirstName", user.firstName);
        element(xml, "LastName", user.lastName);
        element(xml, "Email", user.email);
        // For example, a profile update calls this with includePassword false, and no Password
        // element is written even when user.password is set.
        if (includePassword) {
            element(xml, "Password", user.password);
        }
        element(xml, "FSN", user.fsn);
        // Written as "true" or "false", and left out when acceptTerms is null.
        element(xml, "AcceptTerms", user.acceptTerms == null ? null : user.acceptTerms.toString());
        xml.append("<PhoneNumbers>");
        element(xml, "Home", user.homePhone);
        element(xml, "Work", user.workPhone);
        element(xml, "Mobile", user.mobilePhone);
        // The wrapper elements are always written. For example, a user with no phones still yields
        // "<PhoneNumbers></PhoneNumbers>".
        xml.append("</PhoneNumbers><Addresses><Shipping>");
        element(xml, "Address1", user.address);
        element(xml, "Address2", user.address2);
        element(xml, "City", user.city);
        element(xml, "State", user.state);
        element(xml, "ZipCode", user.zipCode);
        // countryCode comes from the caller, not from the User, and goes into the shipping
        // address.
        element(xml, "Country", countryCode);
        xml.append("</Shipping></Addresses><PreferredStore>");
        element(xml, "Id", storeId);
        xml.append("</PreferredStore>");
        element(xml, "ChainId", chainId);
        element(xml, "RegistrationSource", registrationSource);
        element(xml, "EmailProgram", emailProgramName);
        return xml.append("</User>").toString();
    }

    /**
     * The user's enrolment in each club, with the values of its elements, in the form the clubs
     * service answers it (ClubsDOMParser.updateClubs).
     */
    public static String serializeClubs(List<Club> clubs) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Clubs>");
        for (Club club : clubs) {
            // Any non-zero enrollmentState gives IsEnrolled="true"; for example, 2 gives "true"
            // and 0 gives "false".
            xml.append("<Club Id=\"").append(club.clubId).append("\" IsEnrolled=\"").append(club.enrollmentState != 0).append("\">");
            // A null groups list gives a Club element with no groups, and a null elements list
            // gives an empty Elements element, so both are accepted.
            if (club.groups != null) {
                for (ClubGroup group : club.groups) {
                    xml.append("<Group Id=\"").append(group.groupId).append("\"><Elements>");
                    if (group.elements != null) {
                        for (ClubGroupElement element : group.elements) {
                            // Unlike element(), a null defaultValue is not dropped: it is sent as
                            // empty content, for example <Element Id="7"></Element>.
                            xml.append("<Element Id=\"").append(element.elementId).append("\">")
                                    .append(TextUtils.htmlEncode(element.defaultValue == null ? "" : element.defaultValue))
                                    .append("</Element>");
                        }
                    }
                    xml.append("</Elements></Group>");
                }
            }
            xml.append("</Club>");
        }
        return xml.append("</Clubs>").toString();
    }

    /**
     * Shared by serializeUser. htmlEncode escapes the characters that are special in markup, such
     * as < > & and quotes, before the value goes between the tags.
     */
    private static void element(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append('<').append(name).append('>').append(TextUtils.htmlEncode(value)).append("</").append(name).append('>');
        }
    }
}
