/*
 * Parses XML replies about a user account into User objects: parseUser reads a full profile,
 * parseUserError reads an id, a first name and the first error message, and parseErrorMessage
 * pulls out one error description string. All three rely on GenericParser's parseDocument and
 * child-lookup helpers. They return null when the document has no root element, or, for
 * parseErrorMessage, when the input is blank.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.UserError;
import com.altario.access.webservice.GenericParser;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Generic User Deserialization Helpers
 */
public class UserParser extends GenericParser {

  public static User parseUser(String aXml) {
    User user = null;
    Document document = parseDocument(aXml);
    Element element = document.getDocumentElement();
    if (element == null) {
      user = null;
    } else {
      user = new User();
      Element child = findDirectChild(element, "FirstName");
      user.firstName = getNodeText(child);
      user.lastName = getChildText(element, "LastName");
      user.email = getChildText(element, "Email");
      user.guid = getChildText(element, "Id");
      user.fsn = getChildText(element, "FSN");
      user.customerAdGuid = getChildText(element, "CustomerAdGuid");
      // Boolean.valueOf gives true only for the text "true" in any letter case; a missing element
      // or any other text gives false.
      user.acceptTerms = Boolean.valueOf(getChildText(element, "AcceptTerms"));
      child = findDirectChild(element, "PhoneNumbers");
      user.homePhone = getChildText(child, "Home");
      user.workPhone = getChildText(child, "Work");
      user.mobilePhone = getChildText(child, "Mobile");
      Element addressesElement = findDirectChild(element, "Addresses");
      // Each of the five address fields is chosen on its own: a blank shipping value is replaced
      // by the billing one, so the result can mix both addresses. For example, shipping ZipCode
      // "12345" with no City, plus billing City "Springfield", gives zipCode 12345 and city
      // Springfield. A billing value that is also blank is kept as it is.
      Element addressElement = findDirectChild(addressesElement, "Shipping");
      String zip = getChildText(addressElement, "ZipCode");
      String state = getChildText(addressElement, "State");
      String city = getChildText(addressElement, "City");
      String address1 = getChildText(addressElement, "Address1");
      String address2 = getChildText(addressElement, "Address2");
      // Missing shipping values fall back to the billing address
      addressElement = findDirectChild(addressesElement, "Billing");
      if (DataUtils.isBlank(zip)) {
        zip = getChildText(addressElement, "ZipCode");
      }
      if (DataUtils.isBlank(state)) {
        state = getChildText(addressElement, "State");
      }
      if (DataUtils.isBlank(address1)) {
        address1 = getChildText(addressElement, "Address1");
      }
      if (DataUtils.isBlank(address2)) {
        address2 = getChildText(addressElement, "Address2");
      }
      if (DataUtils.isBlank(city)) {
        city = getChildText(addressElement, "City");
      }
      user.zipCode = zip;
      user.city = city;
      user.state = state;
      user.address = address1;
      user.address2 = address2;

      child = findDirectChild(element, "PreferredStore");
      user.storeId = getChildText(child, "Id");
    }
    return user;
  }

  /**
   * Only the first message becomes user.userError; later messages are parsed and then dropped.
   */
  public static User parseUserError(String aXml) {
    User user = null;
    Document document = parseDocument(aXml);
    Element element = document.getDocumentElement();
    if (element == null) {
      user = null;
    } else {
      user = new User();
      Element idElement = findDirectChild(element, "Id");
      Element firstNameElement = findDirectChild(element, "FirstName");
      Element messagesElement = findDirectChild(element, "Messages");
      if (idElement != null) {
        // Here the Id text goes to userId, whereas parseUser stores it in guid.
        user.userId = getNodeText(idElement);
      }
      if (firstNameElement != null) {
        user.firstName = getNodeText(firstNameElement);
      }
      if (messagesElement != null) {
        // Without a Messages child, the loop below walks the root's own child elements, so the
        // first of them supplies Code and Description for userError.
        element = messagesElement;
      }
      List list = new ArrayList();
      NodeList nodeList = element.getChildNodes();
      int i = 0;
      while (i < nodeList.getLength()) {
        // Non-element children, such as whitespace text nodes between elements, are skipped
        // before the cast.
        if (!(nodeList.item(i) instanceof Element)) {
          i++;
          continue;
        }
        Element messageElement = (Element) nodeList.item(i);
        UserError userError = new UserError();
        userError.code = getChildText(messageElement, "Code");
        userError.message = getChildText(messageElement, "Description");
        list.add(userError);
        i++;
      }
      // With no element children the list stays empty, and userError is left as the new User set
      // it.
      if (!list.isEmpty()) {
        user.userError = ((UserError) list.get(0));
      }

    }
    return user;
  }

  public static String parseErrorMessage(String anErrorMessage) {

    String message = null;
    // Input that DataUtils.isBlank flags returns null without being parsed.
    if (DataUtils.isBlank(anErrorMessage)) {
      message = null;
    } else {
      Document doc = parseDocument(anErrorMessage);
      Element element = doc.getDocumentElement();
      if (element != null) {
        // Only the first direct Message child is read; a missing root or Message child yields
        // null.
        element = findDirectChild(element, "Message");
        if (element != null) {
          message = getChildText(element, "Description");
        }
      }
    }
    return message;
  }
}
