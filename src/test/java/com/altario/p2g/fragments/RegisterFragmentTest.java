/*
 * Builds RegisterActivity with an empty intent against a StandInServer and checks the campaign
 * rows it adds to register_email_campaigns once the campaigns are answered: one row per offered
 * campaign, each with a checkbox whose text is the campaign name and whose check state is its
 * default opt-in.
 */
package com.altario.p2g.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.altario.AccountTestSupport;
import com.altario.AppTestSupport;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.activities.RegisterActivity;
import com.altario.standin.StandInServer;
import com.altario.util.ActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job A4: the registration form offers the e-mail campaigns of the store group, with their default opt-ins. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        AccountTestSupport.freshStartWith(server);
    }

    @After
    public void tearDown() {
        ActivityUtil.dismissProgressDialog();
        server.stop();
    }

    /**
     * Each campaign row is a child view holding its own checkbox, so the box is looked up inside
     * the child at that index; an index past the last row makes getChildAt return null and the
     * lookup throw NullPointerException.
     */
    private static CheckBox box(LinearLayout campaigns, int index) {
        return (CheckBox) campaigns.getChildAt(index).findViewById(R.id.registration_email_campaign_checkbox);
    }

    @Test
    public void theCampaignsOfferedAtRegistrationGetAnOptInBoxEach() throws Exception {
        // An empty intent opens the form for a new registration rather than an edit.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
        final LinearLayout campaigns = (LinearLayout) activity.findViewById(R.id.register_email_campaigns);
        // Rows are only added once the campaigns are answered, so their presence is awaited before
        // the count is checked.
        AppTestSupport.idleUntil(() -> campaigns.getChildCount() > 0);
        // "Store events" is only offered when editing, "Pharmacy" nowhere in the app
        assertEquals(2, campaigns.getChildCount());
        assertEquals("Weekly ad", box(campaigns, 0).getText().toString());
        assertTrue(box(campaigns, 0).isChecked());
        assertEquals("Recipes", box(campaigns, 1).getText().toString());
        assertFalse(box(campaigns, 1).isChecked());
    }
}
