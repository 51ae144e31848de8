/*
 * Parses recipe search results, whose recipes sit under a Recipes child of the root, by passing
 * that child to the inherited parseRecipes. A null root yields null.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Recipe;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Parser for recipe search results */
public class SearchRecipesListParser extends RecipesListParser {

    public static List<Recipe> parseSearchRecipes(String xml) {
        Document d = parseDocument(xml);
        Element root = d.getDocumentElement();
        List<Recipe> recipeList = null;

        if (root != null) {
            recipeList = parseRecipes(findDirectChild(root, "Recipes"));
        }

        return recipeList;
    }
}
