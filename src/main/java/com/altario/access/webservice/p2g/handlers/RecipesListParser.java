/*
 * Converts a container of recipe elements into Recipe objects holding id, title, thumbnail URL and
 * a category name. parseRecipesXml applies this to the document root. parseRecipes is protected so
 * a subclass can apply it to a nested container instead.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Recipe;
import com.altario.access.webservice.GenericParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Parser for list of recipes */
public class RecipesListParser extends GenericParser {

    /**
     * Each child of e is one recipe, cast to Element; its Id must be numeric, or parseLong throws.
     */
    protected static List<Recipe> parseRecipes(Element e) {
        NodeList recipes = e.getChildNodes();
        List<Recipe> recipeList = new ArrayList<Recipe>();

        for (int i = 0; i < recipes.getLength(); i++) {
            Element recipe = (Element) recipes.item(i);
            Recipe tmpRecipe = new Recipe();
            tmpRecipe.recipeId = Long.parseLong(getChildText(recipe, "Id"));
            tmpRecipe.title = getChildText(recipe, "Name");
            tmpRecipe.imageUrl = getChildText(recipe, "ThumbnailImage");

            // Use the parent of the last category if it has one
            Element categories = findDirectChild(recipe, "Categories");
            NodeList categoryList = categories.getChildNodes();
            // Only the last category child is used, so Categories must be present and non-empty.
            // Example: [Breakfast, Pancakes with Parent Breakfast] gives "Breakfast"; without that
            // Parent it gives "Pancakes".
            Element category = (Element) categoryList.item(categoryList.getLength() - 1);
            Element parentCategory = findDirectChild(category, "Parent");
            if (parentCategory != null) {
                tmpRecipe.categoryName = getChildText(parentCategory, "Name");
            } else {
                tmpRecipe.categoryName = getChildText(category, "Name");
            }

            recipeList.add(tmpRecipe);
        }

        return recipeList;
    }

    public static List<Recipe> parseRecipesXml(String xml) {
        Document d = parseDocument(xml);
        Element root = d.getDocumentElement();
        List<Recipe> recipeList = null;

        if (root != null) {
            recipeList = parseRecipes(root);
        }

        return recipeList;
    }

}
