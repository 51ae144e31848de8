/*
 * Robolectric tests for the receipt screens against a StandInServer: the receipt list with its
 * filter and sort panel, a receipt's details, and e-mailing a receipt. signIn repeats the app's
 * start-up over plain HttpURLConnection calls. It loads the server's app configuration into
 * ConfigurationManager, stores the user's guid and e-mail address, and stores a session token from
 * the server's auth/token endpoint. The shown helper reads receipt numbers out of the list
 * adapter, so a whole ordering is compared as one string. Some tests replace the stored token to
 * drive token renewal. sentEmails asks the server directly which e-mails it has recorded.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AppTestSupport;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Receipt;
import com.altario.CircularData.p2g.data.ReceiptItem;
import com.altario.ShopRiteCircular.R;
import com.altario.standin.StandInServer;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs RC1-RC3: the user's receipts with filter and sort, a receipt's lines and tenders, e-mailing a receipt. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptListingActivityTest {

    /** Jane of the stand-in accounts; her receipts are 3, 45 and 120 days old. */
    public static final String JANE = "7d3f0c52-0d6a-4c55-9a36-2f1c7e0b1a01";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // DEFAULT_PORT is used because the configuration downloaded in signIn points the app at
        // the server.
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        signIn(server, "auth-key", JANE);
    }

    @After
    public void tearDown() {
        // the progress dialog is kept in a static field, which outlives the test's windows
        ActivityUtil.dismissProgressDialog();
        server.stop();
    }

    /** A fresh app with the user signed in and holding a session token of the authorization service. */
    public static void signIn(StandInServer server, String authorizationKey, String guid) throws Exception {
        // Runs before any value below is written, so that whatever freshStart resets cannot
        // discard them.
        AppTestSupport.freshStart();
        // the configuration start-up downloads
        JSONArray config = new JSONObject(call(server.baseUrl() + "appconfig/android", "GET", "app-config-key", null)).getJSONArray("AppConfig");
        // Each configuration entry holds a Key and a Data string, and both are copied as they
        // come.
        for (int i = 0; i < config.length(); i++) {
            ConfigurationManager.getInstance().setValue(config.getJSONObject(i).getString("Key"), config.getJSONObject(i).getString("Data"));
        }
        // Set after the download, so it replaces any AuthorizationApiKey the downloaded
        // configuration carried; one test passes "wrong-key" to make token renewal fail.
        ConfigurationManager.getInstance().setValue("AuthorizationApiKey", authorizationKey);
        DataUtils.getAppPreferences().edit().putString("UserGuid", guid).putString("UserEmail", "jane@example.com").commit();
        // The token request always sends "auth-key", whatever authorizationKey is. Sign-in
        // therefore gets a valid token even when the configured key is wrong, and only the app's
        // own renewal uses that configured key.
        String token = new JSONObject(call(server.baseUrl() + "auth/token", "POST", "auth-key", "{\"UserId\":\"" + guid + "\"}")).getString("Token");
        storeToken(token);
    }

    static void storeToken(String token) {
        // This file and key are what DataUtils.getAuthToken("authorization.token") reads back in
        // the assertions below.
        DataUtils.getAppContext().getSharedPreferences("authorization.token.preferences", 0).edit()
                .putString("authorization.token", token).commit();
    }

    /**
     * The authorization value is sent verbatim as the Authorization header. A body is written as
     * UTF-8 only when it is non-null, and the whole response is returned as one UTF-8 string.
     * HttpURLConnection throws on an error status, so a refused call fails the test.
     */
    static String call(String url, String method, String authorization, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", authorization);
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at the end of the stream.
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private ReceiptListingActivity openReceipts() {
        return Robolectric.buildActivity(ReceiptListingActivity.class).setup().get();
    }

    private static ListView list(ReceiptListingActivity activity) {
        return (ListView) activity.findViewById(R.id.receipts_list_view);
    }

    /** The receipt numbers the list shows, once it shows any answer. */
    private static String shown(final ReceiptListingActivity activity) throws Exception {
        // Waits only for an adapter to be set; an adapter with no rows makes the result the empty
        // string.
        AppTestSupport.idleUntil(() -> list(activity).getAdapter() != null);
        ListAdapter adapter = list(activity).getAdapter();
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Numbers are joined with single spaces and no leading space, for example "R1001 R1002
            // R1003".
            numbers.append(i == 0 ? "" : " ").append(((Receipt) adapter.getItem(i)).receiptNumber);
        }
        return numbers.toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsTheUsersReceiptsNewestFirst() throws Exception {
        ReceiptListingActivity activity = openReceipts();
        assertEquals("R1001 R1002 R1003", shown(activity));
        // Builds row 0 straight from the adapter to check the totals it binds, without laying out
        // the list.
        View row = list(activity).getAdapter().getView(0, null, list(activity));
        assertEquals("Total: $12.89", text(row, R.id.receipts_total_textView));
        assertEquals("Savings: $2.29", text(row, R.id.receipts_savings_textView));
    }

    @Test
    public void theChosenDaysAndOrderAreAskedForAgain() throws Exception {
        ReceiptListingActivity activity = openReceipts();
        shown(activity);
        activity.findViewById(R.id.title_bar_refine_layout).performClick();
        // The refine panel opens through posted work, so the looper runs before the panel's lists
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView filters = (ListView) activity.findViewById(R.id.filter_list);
        ListView sorts = (ListView) activity.findViewById(R.id.sort_list);
        // the rows as the panel binds them: "All receipts" checked, then "Last 90 days" and "Highest total first" ticked
        filters.getAdapter().getView(0, null, filters);
        ((CheckBox) filters.getAdapter().getView(2, null, filters).findViewById(R.id.checkBox)).performClick();
        ((CheckBox) sorts.getAdapter().getView(2, null, sorts).findViewById(R.id.checkBox)).performClick();
        // Applying the choices sends a new request with the ticked days and sort order.
        activity.findViewById(R.id.filter_apply_button).performClick();
        // the 120-day-old receipt is left out, the others come highest total first
        AppTestSupport.idleUntil(() -> "R1002 R1001".equals(shown(activity)));
    }

    @Test
    public void theFilterPanelKeepsItsChoicesWhenTheDeviceTurns() throws Exception {
        org.robolectric.android.controller.ActivityController<ReceiptListingActivity> controller =
                Robolectric.buildActivity(ReceiptListingActivity.class).setup();
        shown(controller.get());
        controller.get().findViewById(R.id.title_bar_refine_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a device rotation does; the panel's
        // filter list must still be present and bound afterwards.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ListView filters = (ListView) controller.get().findViewById(R.id.filter_list);
        assertEquals("All receipts", ((CheckBox) filters.getAdapter().getView(0, null, filters).findViewById(R.id.checkBox)).getText().toString());
    }

    @Test
    public void aUserWithoutReceiptsSeesTheEmptyText() throws Exception {
        // Signs in again as a user with no receipts, replacing the token and guid stored by setUp.
        signIn(server, "auth-key", "0b1c2d3e-0000-4000-8000-000000000003");
        ReceiptListingActivity activity = openReceipts();
        assertEquals("", shown(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyElement).getVisibility());
    }

    @Test
    public void aStaleTokenIsRenewedAndTheListAskedForAgain() throws Exception {
        // Overwrites the valid token from setUp, so the first list request is refused and a
        // renewal must happen.
        storeToken("stale-token");
        ReceiptListingActivity activity = openReceipts();
        assertEquals("R1001 R1002 R1003", shown(activity));
        // After a successful renewal the stored token is the new one, not the stale one.
        assertNotEquals("stale-token", DataUtils.getAuthToken("authorization.token"));
    }

    @Test
    public void aTokenThatCannotBeRenewedEndsInTheRetryAlert() throws Exception {
        // With "wrong-key" configured, the app's renewal fails, while signIn's own token request
        // still succeeds.
        signIn(server, "wrong-key", JANE);
        storeToken("stale-token");
        final ReceiptListingActivity activity = openReceipts();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && activity.getString(R.string.message_connectionError).equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        // The failed renewal leaves the stale token stored.
        assertEquals("stale-token", DataUtils.getAuthToken("authorization.token"));
    }

    private ReceiptDetailsActivity openFirstReceipt() throws Exception {
        ReceiptListingActivity activity = openReceipts();
        shown(activity);
        // Row 0 is the newest receipt, R1001, which sentEmails later asks the server about.
        list(activity).performItemClick(null, 0, 0);
        final ReceiptDetailsActivity details = (ReceiptDetailsActivity) AppTestSupport.followStart(activity);
        // The details screen loads the receipt asynchronously, so the helper waits for the
        // expandable list's adapter.
        AppTestSupport.idleUntil(() -> ((ExpandableListView) details.findViewById(R.id.receipt_details_expandableListView)).getExpandableListAdapter() != null);
        return details;
    }

    @Test
    public void aReceiptShowsItsLinesByCategoryAndItsTenders() throws Exception {
        ReceiptDetailsActivity details = openFirstReceipt();
        ExpandableListAdapter lines = ((ExpandableListView) details.findViewById(R.id.receipt_details_expandableListView)).getExpandableListAdapter();
        // Lines are grouped by category into two groups; the names are gathered group by group in
        // the order the adapter gives.
        assertEquals(2, lines.getGroupCount());
        StringBuilder names = new StringBuilder();
        for (int g = 0; g < lines.getGroupCount(); g++) {
            for (int c = 0; c < lines.getChildrenCount(g); c++) {
                names.append(((ReceiptItem) lines.getChild(g, c)).getName()).append(';');
            }
        }
        assertEquals("Whole Milk 1 gal;Cheddar Cheese 8 oz;Bananas;", names.toString());
        assertEquals("Visa $12.89", text(details.getWindow().getDecorView(), R.id.receiptsDetails_tenderDetails_textView));
        assertEquals("$12.05", text(details.getWindow().getDecorView(), R.id.receiptsDetails_subtotalBottom_textView));
    }

    private EmailListActivity openEmail() throws Exception {
        ReceiptDetailsActivity details = openFirstReceipt();
        // On the receipt details screen, this button opens the e-mail screen.
        details.findViewById(R.id.sl_manage_list_button).performClick();
        return (EmailListActivity) AppTestSupport.followStart(details);
    }

    private JSONArray sentEmails() throws Exception {
        // The server's record of e-mails sent for R1001, read with the user's current session
        // token.
        String link = server.baseUrl() + "receipts/chain/1/userId/" + JANE + "/receipts/R1001/email";
        return new JSONObject(call(link, "GET", DataUtils.getAuthToken("authorization.token"), null)).getJSONArray("Emails");
    }

    @Test
    public void aReceiptIsEmailedToTheAddressGiven() throws Exception {
        EmailListActivity email = openEmail();
        ((EditText) email.findViewById(R.id.email_list_to)).setText("friend@example.com");
        email.findViewById(R.id.email_list_send_button).performClick();
        // Waits for both the server's record of the e-mail and the sent alert, since these arrive
        // asynchronously.
        AppTestSupport.idleUntil(() -> sentEmails().length() == 1 && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && email.getString(R.string.message_emailSent).equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertEquals("friend@example.com", sentEmails().getJSONObject(0).getString("EmailAddressTo"));
        // The sender is the e-mail address signIn stored for the user.
        assertEquals("jane@example.com", sentEmails().getJSONObject(0).getString("EmailAddressFrom"));
    }

    @Test
    public void aWrongAddressIsRefusedBeforeSending() throws Exception {
        EmailListActivity email = openEmail();
        ((EditText) email.findViewById(R.id.email_list_to)).setText("friend-at-example");
        email.findViewById(R.id.email_list_send_button).performClick();
        // Validation happens on the spot, so one looper pass is enough to show the alert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(email.getString(R.string.message_emailInvalid),
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        // The server recorded no e-mail, so the invalid address was refused before any request was
        // sent.
        assertEquals(0, sentEmails().length());
    }
}
