package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AppTestSupport;
import com.altario.ShopRiteCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.p2g.business.RecipesManager;
import com.altario.standin.StandInServer;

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

/** Recipe categories: browse them, search them and search the recipes of a found category. */
@RunWith(RobolectricTestRunner.class)
public class RecipesCategoriesActivityTest {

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

    /** The rows the list shows (without its header and footer), each the text of its name view. */
    static List<String> rows(Activity activity, int listId, int nameId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> names = new ArrayList<String>();
        if (list.getAdapter() != null) {
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                names.add(((TextView) rows.getView(i, null, list).findViewById(nameId)).getText().toString());
            }
        }
        return names;
    }

    /** Taps the row with this text, as the user would (the list's header comes first). */
    static void tap(Activity activity, int listId, int nameId, String name) {
        ListView list = (ListView) activity.findViewById(listId);
        int row = rows(activity, listId, nameId).indexOf(name);
        View view = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list);
        list.performItemClick(view, row + 1, row);
    }

    private static List<String> categoryRows(Activity activity) {
        return rows(activity, R.id.recipes_list_categories, R.id.recipesCategoryRow_name);
    }

    private static void tapCategory(Activity activity, String name) {
        tap(activity, R.id.recipes_list_categories, R.id.recipesCategoryRow_name, name);
    }

    /** Starts the app (which downloads the configuration) and taps the recipes tile of the home screen. */
    static RecipesCategoriesActivity openCategories(String... changedKeysAndValues) throws Exception {
        HomeActivity home = (HomeActivity) AppTestSupport.followStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
        for (int i = 0; i < changedKeysAndValues.length; i += 2) {
            ConfigurationManager.getInstance().setValue(changedKeysAndValues[i], changedKeysAndValues[i + 1]);
        }
        ViewGroup tiles = (ViewGroup) home.findViewById(R.id.quick_menu_fragment_main_layout);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            Object tag = tiles.getChildAt(i).getTag();
            if (tag instanceof GenericMenuItem && ((GenericMenuItem) tag).type == MenuEnum.RECIPES_ITEM) {
                tiles.getChildAt(i).performClick();
            }
        }
        return (RecipesCategoriesActivity) AppTestSupport.followStart(home);
    }

    private static Activity search(Activity activity, String words) throws Exception {
        if (activity.findViewById(R.id.recipes_searchRecipe_editText) == null) {
            activity.findViewById(R.id.recipes_search_imageButton).performClick();
        }
        EditText box = (EditText) activity.findViewById(R.id.recipes_searchRecipe_editText);
        box.setText(words);
        box.onEditorAction(EditorInfo.IME_ACTION_GO);
        return words.trim().isEmpty() ? null : AppTestSupport.followStart(activity);
    }

    @Test
    public void theCategoriesAreListedAndACategoryShowsItsSubcategories() throws Exception {
        final RecipesCategoriesActivity home = openCategories();
        AppTestSupport.idleUntil(() -> !categoryRows(home).isEmpty());
        assertEquals(Arrays.asList("Main Dishes", "Desserts", "Salads"), categoryRows(home));

        tapCategory(home, "Desserts");
        assertEquals(Arrays.asList("Pies", "Cakes"), categoryRows(AppTestSupport.followStart(home)));
    }

    @Test
    public void aSearchListsOnlyTheCategoriesAndRecipesThatMatch() throws Exception {
        final RecipesCategoriesActivity home = openCategories();
        AppTestSupport.idleUntil(() -> !categoryRows(home).isEmpty());

        Activity found = search(home, "lemon");
        assertEquals(Arrays.asList("Main Dishes (1)", "Desserts (1)"), categoryRows(found));
        tapCategory(found, "Desserts (1)");
        Activity subcategories = AppTestSupport.followStart(found);
        assertEquals(Arrays.asList("Cakes (1)"), categoryRows(subcategories));

        tapCategory(subcategories, "Cakes (1)");
        Activity recipes = AppTestSupport.followStart(subcategories);
        assertEquals(Arrays.asList("Lemon Sponge Cake"), rows(recipes, R.id.recipes_list_view, R.id.recipesRow_name));
    }

    @Test
    public void theRecipeSearchAsksForAsManyRecipesAsTheCategoryCounts() throws Exception {
        final RecipesCategoriesActivity home = openCategories();
        AppTestSupport.idleUntil(() -> !categoryRows(home).isEmpty());
        Activity found = search(home, "tomato sauce");
        assertEquals(Arrays.asList("Main Dishes (2)"), categoryRows(found));
        tapCategory(found, "Main Dishes (2)");
        Activity subcategories = AppTestSupport.followStart(found);
        assertEquals(Arrays.asList("Pasta (2)"), categoryRows(subcategories));

        // the count the row shows is the page size the search asks for
        RecipesManager.getInstance().previousCategory.subcategories.get(0).sortOrder = 1;
        tapCategory(subcategories, "Pasta (1)");
        Activity recipes = AppTestSupport.followStart(subcategories);
        assertEquals(Arrays.asList("Spaghetti with Tomato Sauce"), rows(recipes, R.id.recipes_list_view, R.id.recipesRow_name));
    }

    @Test
    public void anEmptySearchAsksForWordsAndANoMatchSearchSaysSo() throws Exception {
        final RecipesCategoriesActivity home = openCategories();
        AppTestSupport.idleUntil(() -> !categoryRows(home).isEmpty());

        assertNull(search(home, "   "));
        TextView label = (TextView) home.findViewById(R.id.recipes_no_content_label);
        assertEquals(home.getString(R.string.message_recipesSearchTermMissing), label.getText().toString());
        assertNull(shadowOf(home).peekNextStartedActivity());

        Activity found = search(home, "caviar");
        assertEquals(View.VISIBLE, found.findViewById(R.id.recipes_no_content_label).getVisibility());
        assertEquals(found.getString(R.string.recipesSearch2_recipesNotFound_message),
                ((TextView) found.findViewById(R.id.recipes_no_content_label)).getText().toString());
    }

    @Test
    public void aWrongKeyGetsTheConnectionErrorWithARetry() throws Exception {
        openCategories("RecipesApiKey", "not-the-key");
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && RuntimeEnvironment.getApplication().getString(R.string.message_connectionError)
                        .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }
}
