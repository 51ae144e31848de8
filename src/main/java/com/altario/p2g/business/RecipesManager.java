/*
 * Holds recipe browsing state in one shared instance and fetches that state from the recipes web
 * service. Each load method builds a GET URL from the configured service base and chain id, wraps
 * a RecipesManager$N handler in WSManagerRecipeApi listener objects, tags the request and enqueues
 * it on the shared Volley manager, returning at once. When the response arrives the handler writes
 * categories, recipes, recipeDetails or searchedCategories on this instance and then calls the
 * caller's delegate, so those fields should be read after the success callback. addToShoppingList
 * works directly on the local database instead.
 */
package com.altario.p2g.business;

import com.android.volley.Request;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.Recipe;
import com.altario.CircularData.p2g.data.RecipeCategory;
import com.altario.CircularData.p2g.data.RecipeDetails;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi$1;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi$10;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi$2;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi$3;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi$4;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi$7;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi$8;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi$9;
import com.altario.p2g.business.callbacks.RecipeCategoriesRetrieveDelegate;
import com.altario.p2g.business.callbacks.RecipeDetailsRetrieveDelegate;
import com.altario.p2g.business.callbacks.RecipeListRetrieveDelegate;
import com.altario.p2g.business.callbacks.RecipeSearchedCategoriesDelegate;

import java.util.ArrayList;
import java.util.List;

public final class RecipesManager {
    private static RecipesManager sInstance;

    public String text;

    public String searchQuery;


    public RecipeCategory category;
    public List<RecipeCategory> categories;
    /**
     * Package-private so RecipesManager$5 can assign it; callers outside the package read it
     * through getSearchedCategories, which does not return null.
     */
    List<RecipeCategory> searchedCategories;
    public RecipeCategory selectedCategory;
    public RecipeCategory previousCategory;
    public RecipeCategory currentCategory;


    public List<Recipe> recipes;


    public RecipeDetails recipeDetails;

    private RecipesManager() {
    }

    /**
     * Created on the first call and reused afterwards; with the constructor private, this is how
     * instances are obtained.
     */
    public static RecipesManager getInstance() {
        if (sInstance == null) {
            sInstance = new RecipesManager();
        }
        return sInstance;
    }

    /**
     * Adds a recipe ingredient to the shopping list or bumps the existing entry, returning true
     * when an existing entry was updated and false when a new one was inserted. name must be
     * non-null and is trimmed before lookup, so ' eggs ' and 'eggs' hit the same entry.
     */
    public static boolean addToShoppingList(String name, long recipeItemId) {
        ProductItem productItem;
        boolean face = true;
        String itemName = name.trim();
        productItem = ApplicationDatabaseAdapter.getInstance().findRecipeItem(itemName);
        if (productItem != null) {//user already have this index in Shopping List.
            // A stockCount of 1 restarts the quantity at 1; any other value adds one, e.g. 4
            // becomes 5.
            if (productItem.stockCount == 1) {
                productItem.quantity = 1;
            } else {
                ++productItem.quantity;
            }

            // Caps the quantity at 999: an entry already at 999 goes to 1000 here and is pulled
            // back to 999.
            if (productItem.quantity > 999) {
                productItem.quantity = 999;
            }

            //set the dirty bit based on the stock status.
            if (productItem.stockCount != 3) {
                productItem.stockCount = 2;
            }
            // Only a stockCount of 3 is kept and any other value has just become 2, e.g. 1 becomes
            // 2; updateDirtyBit persists that before updateAmount stores the quantity.
            ApplicationDatabaseAdapter.getInstance().updateDirtyBit(productItem);
            ApplicationDatabaseAdapter.getInstance().updateAmount(productItem);

        } else {//user does not have this Index in shopping list.
            // New entries start with quantity 1, stockCount 3, position 2, source 'Recipe',
            // timestamp 0 and the caller's recipeItemId as product id.
            CircularItem circularItem = new CircularItem();
            circularItem.setName(itemName);
            circularItem.setTimestamp(0L);
            circularItem.quantity = 1;
            circularItem.setSource("Recipe");
            circularItem.stockCount = 3;
            circularItem.setProductId(recipeItemId);
            circularItem.setPosition(2);
            // The id returned by the insert becomes the item's code as a decimal string, e.g. 42
            // gives '42'.
            long itemCode = ApplicationDatabaseAdapter.getInstance().insertShoppingListItem((ShoppingListItem) circularItem);
            circularItem.setCode(String.valueOf(itemCode));
            face = false;
        }
        return face;
    }

    /**
     * Requests all categories for the configured chain, and RecipesManager$1 stores them in
     * categories. With a base value B and chain id 7 the URL is B + 'Chain/7/Categories', so B
     * must end with '/'.
     */
    public final void loadCategories(RecipeCategoriesRetrieveDelegate delegate) {
        WSManagerRecipeApi api = WSManagerRecipeApi.getInstance();
        RecipesManager$1 handler = new RecipesManager$1(this, delegate);
        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getValue("RecipesServiceURL")).append("Chain/")
                .append(ConfigurationManager.getInstance().getIdentifier("ChainID")).append("/Categories");
        // Method 0 is Volley's GET; the body is null and the headers carry the recipes API key.
        // Both WSManagerRecipeApi listener objects are built around the same handler.
        Request request = new VolleyStringRequest(0, url.toString(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("RecipesApiKey"), null, null),
                new WSManagerRecipeApi$1(api, handler), new WSManagerRecipeApi$2(api, handler));
        // The tag marks the request as a categories fetch within the shared queue.
        request.setTag(WebServiceRequestEnum.GET_RECIPES_CATEGORIES);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * Fetches the recipes in one category; e.g. categoryId 42 with chain id 7 gives B +
     * 'Chain/7/Category/42', and RecipesManager$2 writes the list to recipes before calling the
     * delegate.
     */
    public final void loadRecipeList(RecipeListRetrieveDelegate delegate, long categoryId) {
        WSManagerRecipeApi api = WSManagerRecipeApi.getInstance();
        RecipesManager$2 handler = new RecipesManager$2(this, delegate);
        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getValue("RecipesServiceURL")).append("Chain/")
                .append(ConfigurationManager.getInstance().getIdentifier("ChainID")).append("/Category/").append(categoryId);
        Request request = new VolleyStringRequest(0, url.toString(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("RecipesApiKey"), null, null),
                new WSManagerRecipeApi$3(api, handler), new WSManagerRecipeApi$4(api, handler));
        request.setTag(WebServiceRequestEnum.GET_RECIPES_LIST);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * Fetches one recipe's details from B + 'Chain/<chain id>/Recipe/<recipeId>'; RecipesManager$4
     * stores the result in recipeDetails.
     */
    public final void loadRecipeDetails(RecipeDetailsRetrieveDelegate delegate, long recipeId) {
        WSManagerRecipeApi api = WSManagerRecipeApi.getInstance();
        RecipesManager$4 handler = new RecipesManager$4(this, delegate);
        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getValue("RecipesServiceURL")).append("Chain/")
                .append(ConfigurationManager.getInstance().getIdentifier("ChainID")).append("/Recipe/").append(recipeId);
        Request request = new VolleyStringRequest(0, url.toString(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("RecipesApiKey"), null, null),
                new WSManagerRecipeApi$7(api, handler), new WSManagerRecipeApi$8(api, handler));
        request.setTag(WebServiceRequestEnum.GET_RECIPES_DETAILS);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * The query is recorded in searchQuery before the request is sent, so the field holds the
     * newest query even while earlier searches are still in flight.
     */
    public final void searchCategories(RecipeSearchedCategoriesDelegate delegate, String query) {
        searchQuery = query;
        WSManagerRecipeApi api = WSManagerRecipeApi.getInstance();
        String currentQuery = searchQuery;
        RecipesManager$5 handler = new RecipesManager$5(this, delegate);
        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getValue("RecipesServiceURL")).append("Chain/")
                .append(ConfigurationManager.getInstance().getIdentifier("ChainID")).append("/Categories?q=").append(currentQuery);
        Request request = new VolleyStringRequest(0, url.toString(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("RecipesApiKey"), null, null),
                new WSManagerRecipeApi$9(api, handler), new WSManagerRecipeApi$10(api, handler));
        request.setTag(WebServiceRequestEnum.GET_RECIPES_SEARCH_CATEGORIES);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * Lazily creates an empty list so callers never get null; this list is the object
     * RecipesManager$5 clears on failure, and it is replaced when a search returns a list.
     */
    public final List<RecipeCategory> getSearchedCategories() {
        if (searchedCategories == null) {
            searchedCategories = new ArrayList<>();
        }
        return searchedCategories;
    }
}
