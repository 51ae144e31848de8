/*
 * Reads the ItemId child text of an XML response's root element, returning null when the document
 * has no root.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.access.webservice.GenericParser;

import org.w3c.dom.Element;

public class AddProductParser extends GenericParser {

	public static String getItemId(String xml) {
		Element elem = parseDocument(xml).getDocumentElement();
		return (elem == null) ? null : getChildText(elem, "ItemId");
	}
}
