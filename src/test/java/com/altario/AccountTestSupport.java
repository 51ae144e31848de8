package com.altario;

import com.altario.CircularData.p2g.data.Store;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.common.MWGApp;
import com.altario.p2g.business.StoreManager;
import com.altario.standin.StandInServer;
import com.altario.util.DataUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** What the account tests share: the app started with the configuration the stand-in server hands out. */
public final class AccountTestSupport {

    public static final String JANE_GUID = "7d3f0c52-0d6a-4c55-9a36-2f1c7e0b1a01";
    public static final String SAM_GUID = "9b6e2a41-5c1d-4f7e-8a2b-3c4d5e6f7a02";

    private AccountTestSupport() {
    }

    /**
     * A fresh start with every value of the server's app configuration, as after the download, and
     * past the launcher screen (which clears the application's "initialized" flag).
     */
    public static MWGApp freshStartWith(StandInServer server) throws Exception {
        Properties config = new Properties();
        // The resource is read as UTF-8 so that non-ASCII values survive. Properties.load on an
        // InputStream would use ISO-8859-1 instead.
        Reader reader = new InputStreamReader(StandInServer.class.getResourceAsStream("/standin/appconfig.properties"), StandardCharsets.UTF_8);
        try {
            config.load(reader);
        } finally {
            reader.close();
        }
        // Keys and values are flattened into alternating pairs, the form freshStart(String...)
        // reads two at a time.
        List<String> keysAndValues = new ArrayList<String>();
        for (String key : config.stringPropertyNames()) {
            keysAndValues.add(key);
            // Only the placeholder is replaced; for example "{base}auth/token" becomes the
            // server's base URL followed by "auth/token".
            keysAndValues.add(config.getProperty(key).replace("{base}", server.baseUrl()));
        }
        MWGApp app = AppTestSupport.freshStart(keysAndValues.toArray(new String[0]));
        // Set after the start, so the app behaves as if its launcher screen had already run.
        app.initialized = false;
        return app;
    }

    /** The store chosen earlier in the store locator. */
    public static void storeSelected() {
        Store store = new Store();
        store.storeId = "12";
        store.pseudoStoreId = "P12";
        store.name = "Main Street";
        // The store is inserted first so the database already holds the row the selection refers
        // to.
        ApplicationDatabaseAdapter.getInstance().insertStore(store);
        StoreManager.getInstance().selectStore(store);
    }

    /** A session token from the authorization service (AuthorizationTokenURL), kept as the app keeps it. */
    public static void sessionToken(StandInServer server) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "auth/token").openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("Authorization", "auth-key");
        post.setDoOutput(true);
        // The body names the first seeded account, so the token belongs to that user.
        post.getOutputStream().write(("{\"UserId\":\"" + JANE_GUID + "\"}").getBytes(StandardCharsets.UTF_8));
        String answer = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Mode 0 is a private preferences file. commit writes synchronously, so the token is there
        // before the test goes on.
        DataUtils.getAppContext().getSharedPreferences("authorization.token.preferences", 0).edit()
                .putString("authorization.token", answer.replaceAll(".*\"Token\":\"([^\"]*)\".*", "$1"))
                .putString("authorization.secret", answer.replaceAll(".*\"Secret\":\"([^\"]*)\".*", "$1")).commit();
    }

    /** What the server holds at that path (GET, no key). */
    public static String serverHolds(StandInServer server, String path) throws Exception {
        return new String(new java.net.URL(server.baseUrl() + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The preferences a sign-in of the seeded account leaves behind. */
    public static void signedInAsJane() {
        // Unlike signedInAsSam, this sign-in also stores a UserFSN value.
        DataUtils.getAppPreferences().edit().putString("UserGuid", JANE_GUID).putString("UserEmail", "jane@example.com")
                .putString("UserFSN", "41234567890").commit();
    }

    /** The user id and e-mail a sign-in of the second seeded account leaves behind. */
    public static void signedInAsSam() {
        DataUtils.getAppPreferences().edit().putString("UserGuid", SAM_GUID).putString("UserEmail", "sam@example.com").commit();
    }
}
