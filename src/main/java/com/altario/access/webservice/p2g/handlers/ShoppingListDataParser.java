/*
 * Reads shopping list identities (Id and Name) from XML. The input is either a single entry whose
 * root is the list itself, or a document whose ShoppingList elements are each read by the same
 * entry parser.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.ShoppingListData;
import com.altario.access.webservice.GenericParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ShoppingListDataParser extends GenericParser {

    /**
     * Id is stored in value and Name in key; readers of ShoppingListData must use that pairing.
     */
    private static ShoppingListData parseShoppingListEntry(Element root) {
        ShoppingListData shoppingList = new ShoppingListData();
        shoppingList.value = getChildText(root, "Id");
        shoppingList.key = getChildText(root, "Name");
        return shoppingList;
    }

    public static ShoppingListData parseShoppingListData(String xml) {
        Document d = parseDocument(xml);
        Element root = d.getDocumentElement();
        ShoppingListData shoppingList = null;

        if (root != null && root.getChildNodes() != null) {
            shoppingList = parseShoppingListEntry(root);
        }

        return shoppingList;
    }

    public static List<ShoppingListData> parseShoppingLists(String xml) {
        List<ShoppingListData> shoppingLists = new ArrayList<ShoppingListData>();

        Document d = parseDocument(xml);
        Element root = d.getDocumentElement();

        // A null root gives null. Otherwise the result is a list, empty when no ShoppingList
        // elements exist.
        if (root == null) {
            shoppingLists = null;
        } else {
            // getElementsByTagName matches descendants at any depth in document order, so nested
            // ShoppingList elements are included too.
            NodeList shoppingListElements = root.getElementsByTagName("ShoppingList");
            for (int i = 0; i < shoppingListElements.getLength(); i++) {
                Element shoppingListEntry = (Element) shoppingListElements.item(i);

                if (shoppingListEntry != null && shoppingListEntry.getChildNodes() != null) {
                    shoppingLists.add(parseShoppingListEntry(shoppingListEntry));
                }
            }
        }

        return shoppingLists;
    }
}
