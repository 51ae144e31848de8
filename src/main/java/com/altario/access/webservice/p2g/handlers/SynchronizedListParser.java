/*
 * Reads an XML list-sync reply and builds one ProductItem per "Item" element, recording each
 * item's ListItemId, ClientId and Result so callers can match server results to local entries.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.access.webservice.GenericParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SynchronizedListParser extends GenericParser {

    public static List<ProductItem> parseItems(String aXml) {
        List<ProductItem> list = new ArrayList<>();
        ProductItem item = null;
        Document document = GenericParser.parseDocument(aXml);
        Element element = document.getDocumentElement();
        // A document without a root element returns null instead of an empty list, so callers must
        // handle both null and an empty result.
        if (element == null) {
            list = null;
        } else {

            // getElementsByTagName matches "Item" elements at any depth below the root, in
            // document order.
            NodeList items = element.getElementsByTagName("Item");

            for (int i = 0; i < items.getLength(); i++) {
                Element itemElement = (Element) items.item(i);
                if (itemElement != null
                        && itemElement.getChildNodes() != null) {
                    item = new ProductItem();
                    // The list item id is stored in the upc field and the client id in code.
                    item.upc = getChildText(itemElement, "ListItemId");
                    item.setCode(getChildText(itemElement, "ClientId"));
                    // Result is stored as raw text in syncStatus; no interpretation happens here.
                    item.syncStatus = getChildText(itemElement, "Result");
                    list.add(item);
                }

            }

        }
        return list;
    }
}
