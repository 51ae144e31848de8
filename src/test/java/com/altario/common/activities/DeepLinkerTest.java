package com.altario.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.altario.AccountTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.enums.TypeNotificationEnum;
import com.altario.common.MWGApp;
import com.altario.p2g.activities.AdLandingPageProductsActivity;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.activities.CouponListingActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.activities.RecipeDetailsActivity;
import com.altario.p2g.activities.RecipesCategoriesActivity;
import com.altario.p2g.activities.RecipesListActivity;
import com.altario.p2g.activities.SpecialsActivity;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1.2, deep links: a link into the app opens the screen its path names, with the ids it carries. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkerTest {

    private StandInServer server;
    /**
     * Returned by freshStartWith; its package manager is used to resolve each link.
     */
    private MWGApp app;

    @Before
    public void setUp() throws Exception {
        // Started on port 0 rather than the default port used by other tests, and passed to
        // freshStartWith so the fresh app is set up against this server.
        server = StandInServer.start(0);
        app = AccountTestSupport.freshStartWith(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the link as a browser would, and returns the screen it starts (null for none). */
    private Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager shows that the app's declared intent filters route
        // such links to DeepLinker, not merely that DeepLinker can handle the intent when it is
        // started directly.
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinker.class.getName(), handler.activityInfo.name);
        DeepLinker linker = Robolectric.buildActivity(DeepLinker.class, view).setup().get();
        // DeepLinker does its work during setup and then finishes; getNextStartedActivity returns
        // null when no screen was started, and the negative cases rely on that.
        assertTrue(linker.isFinishing());
        return shadowOf(linker).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Every screen opened from a link carries the DEEP_LINK notification type in its
        // "typeNotification" extra.
        assertEquals(TypeNotificationEnum.DEEP_LINK, started.getSerializableExtra("typeNotification"));
    }

    @Test
    public void eachLinkTypeOpensItsScreenWithItsId() {
        Intent started = open("circular://app/ad/SPRING-BBQ");
        assertOpens(AdLandingPageProductsActivity.class, started);
        assertEquals("SPRING-BBQ", started.getStringExtra("acid_key"));

        started = open("circular://app/circular/W51/page/2/store/101");
        assertOpens(CircularPageViewActivity.class, started);
        assertEquals("W51", started.getStringExtra("circularId"));
        assertEquals("2", started.getStringExtra("circularPageNumber"));
        // The trailing store/101 segment sets the proximity store as a side effect rather than
        // through an extra.
        assertEquals("101", DataUtils.getProximityStoreId());

        started = open("circular://app/category/7");
        assertOpens(SpecialsActivity.class, started);
        // The category id is not passed as an extra; it is placed on the selected category of the
        // SpecialsListManager singleton instead.
        assertEquals(7L, SpecialsListManager.getInstance().selectedCategory.categoryId);
        // no store in the link: the served configuration's DefaultStoreId
        assertEquals("102", DataUtils.getProximityStoreId());

        started = open("circular://app/product/103/circular/W51");
        assertOpens(ProductDetailsActivity.class, started);
        assertEquals("103", started.getStringExtra("itemId"));
        assertEquals("W51", started.getStringExtra("circularId"));

        started = open("circular://app/recipe/42");
        assertOpens(RecipeDetailsActivity.class, started);
        // Recipe ids are parsed into long extras, while circular and product ids stay strings.
        assertEquals(42L, started.getLongExtra("recipeId", 0));
        // With no id, a recipe link falls back to the recipe categories screen.
        assertOpens(RecipesCategoriesActivity.class, open("circular://app/recipe"));

        started = open("circular://app/recipe-category/3");
        assertOpens(RecipesListActivity.class, started);
        assertEquals(3L, started.getLongExtra("recipeCategoryId", 0));
        // Recipe-category links also carry SCREEN_ID 5.
        assertEquals(5, started.getIntExtra("SCREEN_ID", 0));

        started = open("circular://app/coupon/C-77");
        assertOpens(CouponListingActivity.class, started);
        assertEquals("C-77", started.getStringExtra("couponId"));

        // A link with no path opens the home screen.
        started = open("circular://app");
        assertOpens(HomeActivity.class, started);
    }

    @Test
    public void aCategoryLinkWithoutANumericIdOpensNothingAndARecipeOneOpensTheRecipeCategories() {
        // Category links need a numeric id and start nothing without one, whereas recipe and
        // recipe-category links fall back to the categories screen when the id is not a number.
        assertNull(open("circular://app/category"));
        assertNull(open("circular://app/category/abc"));
        assertOpens(RecipesCategoriesActivity.class, open("circular://app/recipe/abc"));
        assertOpens(RecipesCategoriesActivity.class, open("circular://app/recipe-category/abc"));
    }

    @Test
    public void noLinkOpensAnythingWhenDeepLinkingIsOffAndAnUnknownTypeOnlySetsTheStore() {
        // Turning the flag off at run time with setValue is enough; the link is then ignored
        // entirely, including its store segment, so the proximity store stays empty.
        ConfigurationManager.getInstance().setValue("DeepLinkingEnabled", "false");
        assertNull(open("circular://app/recipe/42/store/101"));
        assertEquals("", DataUtils.getProximityStoreId());

        ConfigurationManager.getInstance().setValue("DeepLinkingEnabled", "true");
        // The unknown type "weekly-ad" starts no screen, but its store segment is still applied.
        assertNull(open("circular://app/weekly-ad/5/store/101"));
        assertEquals("101", DataUtils.getProximityStoreId());
    }
}
