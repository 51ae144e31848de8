package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.altario.AppTestSupport;
import com.altario.ShopRiteCircular.R;
import com.altario.standin.RecipesService;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** E-mailing a recipe. */
@RunWith(RobolectricTestRunner.class)
public class EmailListActivityTest {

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

    private static EmailListActivity emailRecipe(String category, String subcategory, String recipe) throws Exception {
        RecipeDetailsActivity details = RecipeDetailsActivityTest.openRecipe(category, subcategory, recipe);
        DataUtils.getAppPreferences().edit().putString("UserEmail", "me@example.com").putString("UserFirstName", "Pat").commit();
        details.findViewById(R.id.recipes_emailRecipe_button).performClick();
        return (EmailListActivity) AppTestSupport.followStart(details);
    }

    private static String dialogMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aRecipeIsSentToTheAddressGiven() throws Exception {
        EmailListActivity email = emailRecipe("Desserts", "Cakes", "Lemon Sponge Cake");
        ((EditText) email.findViewById(R.id.email_list_to)).setText("friend@example.com");
        email.findViewById(R.id.email_list_send_button).performClick();

        final String sent = email.getString(R.string.message_emailSent);
        AppTestSupport.idleUntil(() -> sent.equals(dialogMessage()));
        assertEquals(1, RecipesService.sentEmails().size());
        String request = RecipesService.sentEmails().get(0);
        assertTrue(request.contains("<Recipient>friend@example.com</Recipient>"));
        assertTrue(request.contains("<Sender>me@example.com</Sender>"));
        assertTrue(request.contains("<Subject><![CDATA[Lemon Sponge Cake]]></Subject>"));
    }

    @Test
    public void anInvalidAddressIsRefusedBeforeAnythingIsSent() throws Exception {
        EmailListActivity email = emailRecipe("Desserts", "Cakes", "Lemon Sponge Cake");
        ((EditText) email.findViewById(R.id.email_list_to)).setText("friend-at-example");
        email.findViewById(R.id.email_list_send_button).performClick();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_emailInvalid), dialogMessage());
        assertTrue(RecipesService.sentEmails().isEmpty());
    }
}
