/*
 * Reads a tree of recipe categories from XML. parseCategoriesXml hands the root's children to
 * parseCategories, which builds each one with parseCategory. parseCategory calls parseCategories
 * again on a Subcategories child, so the two recurse to whatever depth the document nests.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.RecipeCategory;
import com.altario.access.webservice.GenericParser;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Parser for recipe categories */
public class RecipesCategoriesParser extends GenericParser {

    private static RecipeCategory parseCategory(Element element) {
        Element subCategories = findDirectChild(element, "Subcategories");
        RecipeCategory category = new RecipeCategory();

        // Id must be numeric, or parseLong throws NumberFormatException.
        category.categoryId = Long.parseLong(getChildText(element, "Id"));
        category.categoryName = getChildText(element, "Name");

        String numOfRecipes = getChildText(element, "RecipeCount");
        // RecipeCount is parsed only when non-empty, so a blank count leaves sortOrder at its
        // default rather than failing parseInt.
        if (!DataUtils.isEmpty(numOfRecipes)) {
            category.sortOrder = Integer.parseInt(numOfRecipes);
        }

        // When no Subcategories child is found, subcategories is not assigned here.
        if (subCategories != null) {
            category.subcategories = parseCategories(subCategories.getChildNodes());
        }

        return category;
    }

    private static List<RecipeCategory> parseCategories(NodeList categories) {
        List<RecipeCategory> categoryList = new ArrayList<RecipeCategory>();

        for (int i = 0; i < categories.getLength(); i++) {
            // Each child is cast to Element, so the list must contain only element nodes.
            Element category = (Element) categories.item(i);
            categoryList.add(parseCategory(category));
        }

        return categoryList;
    }

    public static List<RecipeCategory> parseCategoriesXml(String xml) {
        Document d = parseDocument(xml);
        Element root = d.getDocumentElement();
        List<RecipeCategory> categories = null;

        if (root != null) {
            categories = parseCategories(root.getChildNodes());
        }

        return categories;
    }
}
