package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.altario.AppTestSupport;
import com.altario.ShopRiteCircular.R;
import com.altario.standin.StandInServer;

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

/** The recipes of a category. */
@RunWith(RobolectricTestRunner.class)
public class RecipesListActivityTest {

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

    static List<String> recipeRows(Activity activity) {
        return RecipesCategoriesActivityTest.rows(activity, R.id.recipes_list_view, R.id.recipesRow_name);
    }

    /** From the home screen: recipes, then the category and its subcategory, as the user taps them. */
    static RecipesListActivity openCategory(String category, String subcategory) throws Exception {
        final RecipesCategoriesActivity categories = RecipesCategoriesActivityTest.openCategories();
        AppTestSupport.idleUntil(() -> !RecipesCategoriesActivityTest.rows(categories, R.id.recipes_list_categories, R.id.recipesCategoryRow_name).isEmpty());
        RecipesCategoriesActivityTest.tap(categories, R.id.recipes_list_categories, R.id.recipesCategoryRow_name, category);
        Activity subcategories = AppTestSupport.followStart(categories);
        RecipesCategoriesActivityTest.tap(subcategories, R.id.recipes_list_categories, R.id.recipesCategoryRow_name, subcategory);
        final RecipesListActivity recipes = (RecipesListActivity) AppTestSupport.followStart(subcategories);
        AppTestSupport.idleUntil(() -> !recipeRows(recipes).isEmpty());
        return recipes;
    }

    @Test
    public void aCategoryListsItsRecipes() throws Exception {
        RecipesListActivity recipes = openCategory("Main Dishes", "Pasta");
        assertEquals(Arrays.asList("Spaghetti with Tomato Sauce", "Baked Ziti with Chicken"), recipeRows(recipes));
        assertEquals("Pasta", ((TextView) recipes.findViewById(R.id.title_bar_title_text)).getText().toString());
    }

    @Test
    public void anUnknownCategoryIsReportedAsNotFound() throws Exception {
        AppTestSupport.followStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // as a link to a recipe category opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipesListActivity.class)
                .putExtra("SCREEN_ID", 5).putExtra("recipeCategoryId", 999L).putExtra("fromScreen", true);
        Robolectric.buildActivity(RecipesListActivity.class, intent).setup();
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && RuntimeEnvironment.getApplication().getString(R.string.message_recipesNotFoundError)
                        .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }
}
