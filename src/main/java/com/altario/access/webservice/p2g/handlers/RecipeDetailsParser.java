/*
 * Builds a RecipeDetails from a recipe XML document by reading fixed children of the root: id,
 * image and name, the direction steps, the ingredients, nutrition HTML, servings and the cook and
 * preparation times. parseRecipeDetails drives the parse and hands the Ingredients element to
 * parseIngredients. Both walk child node lists by index and cast each node to Element, so those
 * containers must hold only element children. A null document root yields null.
 */
package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.p2g.data.Ingredient;
import com.altario.CircularData.p2g.data.RecipeDetails;
import com.altario.CircularData.p2g.data.RecipeDirectionsStep;
import com.altario.access.webservice.GenericParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Parser for recipe details */
public class RecipeDetailsParser extends GenericParser {

    /**
     * Each child of the Ingredients element becomes one Ingredient, in document order. Each child
     * must carry a numeric Order, or parseInt throws NumberFormatException.
     */
    private static List<Ingredient> parseIngredients(Element e) {
        NodeList ingredients = e.getChildNodes();
        List<Ingredient> ingredientList = new ArrayList<Ingredient>();

        for (int i = 0; i < ingredients.getLength(); i++) {
            Element ingredient = (Element) ingredients.item(i);
            // The name is decoded from HTML first, so the trailing-colon test below sees plain
            // text.
            String name = Html.fromHtml(getChildText(ingredient, "Name")).toString();

            Ingredient tmpIngredient = new Ingredient();
            tmpIngredient.setCode(getChildText(ingredient, "Id"));
            tmpIngredient.quantity = getChildText(ingredient, "Measurement");
            tmpIngredient.unit = getChildText(ingredient, "MeasurementType");
            // A name ending in ':' marks a heading rather than an ingredient
            if (name.endsWith(":")) {
                tmpIngredient.isHeading = true;
                // Example: "For the sauce:" becomes a heading named "For the sauce".
                tmpIngredient.setName(name.substring(0, name.length()-1));
            } else {
                tmpIngredient.setName(name);
            }

            tmpIngredient.order = Integer.parseInt(getChildText(ingredient, "Order"));
            ingredientList.add(tmpIngredient);
        }

        return ingredientList;
    }

    public static RecipeDetails parseRecipeDetails(String xml) {
        Document d = parseDocument(xml);
        Element root = d.getDocumentElement();
        RecipeDetails recipe = null;
        if (root != null) {
            recipe = new RecipeDetails();

            // Id must be a numeric string, or Long.parseLong throws NumberFormatException.
            recipe.id = Long.parseLong(getChildText(root, "Id"));
            recipe.image = getChildText(root, "Image");
            recipe.name = getChildText(root, "Name");

            // Directions is used without a null check. Each of its children holds its own
            // Directions text and a numeric Number.
            Element direction = findDirectChild(root, "Directions");
            NodeList directionsList = direction.getChildNodes();
            List<RecipeDirectionsStep> directions = new ArrayList<RecipeDirectionsStep>();

            for (int i = 0; i < directionsList.getLength(); i++) {
                Element directionStep = (Element) directionsList.item(i);
                RecipeDirectionsStep tmp = new RecipeDirectionsStep();
                tmp.text = getChildText(directionStep, "Directions");
                // stepNumber comes from the element, not the loop index, so steps keep the
                // numbering the document gives.
                tmp.stepNumber = Integer.parseInt(getChildText(directionStep, "Number"));
                directions.add(tmp);
            }

            recipe.directions = directions;
            recipe.ingredients = parseIngredients(findDirectChild(root, "Ingredients"));
            recipe.nutritionFactsHtml = getChildText(findDirectChild(root, "NutritionalInfo"), "FactsHtml");
            recipe.servings = getChildText(root, "Servings");
            findDirectChild(root, "Tags");

            recipe.tags = new ArrayList<>();
            // Time is looked up once for each of the two fields read from it.
            recipe.cookTime = getChildText(findDirectChild(root, "Time"), "CookTime");
            recipe.preparationTime = getChildText(findDirectChild(root, "Time"), "PreparationTime");
        }

        return recipe;
    }
}
