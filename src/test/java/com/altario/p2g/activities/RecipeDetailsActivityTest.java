package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.altario.AppTestSupport;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.enums.RecipeDetailsEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A recipe's details and adding its ingredients to the shopping list. */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailsActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        AppTestSupport.freshStart();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the category's recipes and taps the recipe, then waits for its details. */
    static RecipeDetailsActivity openRecipe(String category, String subcategory, String recipe) throws Exception {
        RecipesListActivity list = RecipesListActivityTest.openCategory(category, subcategory);
        RecipesCategoriesActivityTest.tap(list, R.id.recipes_list_view, R.id.recipesRow_name, recipe);
        final RecipeDetailsActivity details = (RecipeDetailsActivity) AppTestSupport.followStart(list);
        AppTestSupport.idleUntil(() -> details.findViewById(R.id.recipe_details_main_layout).getVisibility() == View.VISIBLE);
        return details;
    }

    private static List<String> texts(ViewGroup layout, int textId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView text = (TextView) layout.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString().trim());
            }
        }
        return texts;
    }

    private static String text(RecipeDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /** Waits until the list's sync with its server has answered (either way the screen says the items were added). */
    private static void toastAfterTheListSync(final String message) throws Exception {
        AppTestSupport.idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void theDetailsShowTheServedIngredientsDirectionsAndTimes() throws Exception {
        RecipeDetailsActivity details = openRecipe("Desserts", "Pies", "Apple Pie");
        assertEquals("Apple Pie", text(details, R.id.directions_title));
        assertTrue(text(details, R.id.prep_time).endsWith("30 min"));
        assertTrue(text(details, R.id.cook_time_textView).endsWith("50 min"));
        assertTrue(text(details, R.id.servings).endsWith("8"));
        assertEquals(Arrays.asList("For the filling", "6 apples", "1 cup sugar", "For the crust", "2 cups flour"),
                texts((ViewGroup) details.findViewById(R.id.recipe_details_ingredients_layout), R.id.directions_text));
        assertEquals(Arrays.asList("Fill the crust with sliced apples and sugar.", "Bake for 50 minutes."),
                texts((ViewGroup) details.findViewById(R.id.recipe_details_directions_layout), R.id.direction_step));
        assertTrue(shadowOf((WebView) details.findViewById(R.id.nutritional_web_view)).getLastLoadDataWithBaseURL().data
                .contains("<b>Calories</b> 300"));
    }

    @Test
    public void aRecipeWithoutACookTimeHidesIt() throws Exception {
        RecipeDetailsActivity details = openRecipe("Salads", "Green Salads", "Chicken Caesar Salad");
        assertEquals(View.GONE, details.findViewById(R.id.cook_time_textView).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.prep_time).getVisibility());
    }

    @Test
    public void addingTheIngredientsPutsThemOnTheListAndAddingOneAgainRaisesItsQuantity() throws Exception {
        RecipeDetailsActivity details = openRecipe("Desserts", "Pies", "Apple Pie");
        // a signed-in user who has a shopping list
        DataUtils.getAppPreferences().edit().putString("UserEmail", "me@example.com").putString("UserGuid", "guid-1")
                .putString("ShoppingListId", "1").commit();

        details.findViewById(R.id.recipes_addAllIngredients_button).performClick();
        toastAfterTheListSync(details.getString(R.string.recipe_details_add_all_success_label));
        ApplicationDatabaseAdapter store = ApplicationDatabaseAdapter.getInstance();
        for (String item : Arrays.asList("6 apples", "1 cup sugar", "2 cups flour")) {
            assertEquals(1, store.findRecipeItem(item).quantity);
        }
        assertNull(store.findRecipeItem("For the filling"));

        ViewGroup ingredients = (ViewGroup) details.findViewById(R.id.recipe_details_ingredients_layout);
        for (int i = 0; i < ingredients.getChildCount(); i++) {
            TextView text = (TextView) ingredients.getChildAt(i).findViewById(R.id.directions_text);
            if (text != null && text.getText().toString().trim().equals("6 apples")) {
                ingredients.getChildAt(i).findViewById(R.id.recipes_addToList_button).performClick();
            }
        }
        toastAfterTheListSync(details.getString(R.string.recipe_details_add_success_label));
        CircularItem apples = store.findRecipeItem("6 apples");
        assertEquals(2, apples.quantity);
        assertEquals(5008L, apples.getProductId());
    }

    @Test
    public void anUnknownRecipeOffersARetry() throws Exception {
        AppTestSupport.followStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailsActivity.class)
                .putExtra("recipeId", 999L).putExtra("fromScreen", RecipeDetailsEnum.RECIPE_DEFAULT);
        Robolectric.buildActivity(RecipeDetailsActivity.class, intent).setup();
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && RuntimeEnvironment.getApplication().getString(R.string.message_connectionError)
                        .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }
}
