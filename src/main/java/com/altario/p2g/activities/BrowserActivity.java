/*
 * Shows a web page in a WebView, chosen by the BrowserEnum in the intent extra "browser.Page", and
 * logs analytics for that choice. onCreate sets up the WebView and may log a page view named by an
 * extra. onResume loads the page only while the WebView has no URL yet. It takes the URL from
 * configuration, stored preferences or intent extras, shows a progress dialog, logs events, and
 * then attaches CustomWebViewClient. That client hides the dialog when a page finishes and shows
 * it again when another starts. BACK first walks the WebView history before leaving to the home
 * screen.
 */
package com.altario.p2g.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.SignInManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BrowserActivity extends P2GSlideMainActivity
{
    /**
     * Intent extra key for a page name that onCreate passes to Logger.logPageView. When the extra
     * is absent, onCreate logs no page view.
     */
    public static final String GA_BROWSER_PAGE_VIEW = "gaPageView";
    /**
     * Intent extra key whose value is turned into text with String.valueOf and put in front of the
     * virtual pantry and coupons log payloads. A missing extra becomes the text "null".
     */
    public static final String BI_PARAMS = "biParams";

    /**
     * The layout must contain the ids title_bar and browser_webview, because onCreate looks both
     * up and uses them without null checks.
     */
    @Override
    public final int getLayoutResourceId()
    {
        return R.layout.p2g_browser_webview;
    }

    /**
     * Assigned in onCreate and read by onKeyDown and onResume. A null URL here is how onResume
     * tells that nothing has been loaded yet.
     */
    private WebView webView;

    /**
     * Joins the map as "?k1=v1&k2=v2". For example, {uguid=a, email=b} gives "?uguid=a&email=b".
     * An empty map gives "", and callers skip appending in that case. Keys are appended exactly as
     * stored and values are URL-encoded, "@" aside.
     */
    private static String buildQueryString(Map<String,String> params)
    {
        StringBuilder builder = new StringBuilder();

        if (params.size() > 0)
        {
            builder.append("?");
            for (Map.Entry<String, String> param : params.entrySet())
            {
                builder.append(param.getKey());
                builder.append("=");
                builder.append(Uri.encode(param.getValue(), "@"));
                builder.append("&");
            }

            // Drops the trailing separator left by the loop. For example "?uguid=a&" becomes
            // "?uguid=a", and a single entry gives "?uguid=a".
            if (builder.length() > 0)
            {
                builder.setLength(builder.length() - "&".length());
            }
        }

        return builder.toString();
    }

    /**
     * Pairs the progress dialog with page loads inside the WebView. onResume shows the dialog
     * itself for the first load and installs this client only after its switch.
     */
    private class CustomWebViewClient extends WebViewClient
    {
        /**
         * Used to get a reference to the activity.
         */
        private final BrowserActivity activity;

        public CustomWebViewClient(BrowserActivity browserActivity) {
            super();
            activity = browserActivity;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Closes the dialog opened either by onPageStarted or by onResume's explicit
            // showProgressDialog call.
            ActivityUtil.dismissDialogForActivity(activity);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            super.onPageStarted(view, url, icon);
            // Each new navigation inside the WebView, such as following a link on the page, brings
            // the dialog back until onPageFinished runs.
            ActivityUtil.showProgressDialog(activity);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Reached for BACK only when onKeyDown does not consume the key, which means the WebView
        // has no earlier page. It leaves for home and passes in the slider state.
        ActivityUtil.returnToHome(this, isSliderOpen());
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View titleBar = findViewById(R.id.title_bar);
        titleBar.setVisibility(View.GONE);

        webView = (WebView)findViewById(R.id.browser_webview);
        // JavaScript and DOM storage are turned on for the loaded sites. The three file-access
        // settings further down are turned off, so pages cannot read local files through file
        // URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with the wide viewport makes pages laid out for a wide screen
        // start zoomed out to fit the width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Callers must start this activity with extras. getExtras() returns null otherwise, and
        // the next line dereferences the result.
        Bundle bundle = getIntent().getExtras();

        if(bundle.getString(GA_BROWSER_PAGE_VIEW) != null)
        {
            Logger.getInstance().logPageView(bundle.getString(GA_BROWSER_PAGE_VIEW));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes BACK while the WebView has history, so BACK steps back one page. Any other case
        // gets the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // onResume runs on every return to the activity. This check limits loading to the first
        // time, so coming back keeps the current page and its history. The sign-in branches load
        // nothing, so they run again on the next resume.
        if(webView.getUrl() == null)
        {
            Intent intent = getIntent();

            // A cast of a non-BrowserEnum value would throw here. A missing extra skips the whole
            // block, so no page loads and no client is set.
            BrowserEnum browserPage = (BrowserEnum) intent
                    .getSerializableExtra("browser.Page");

            if(browserPage != null)
            {
                switch(browserPage)
                {
                    // Most cases follow the same pattern: load a configuration string looked up by
                    // key, then show the progress dialog.
                    case ZERO_YOUR_POINTS_PROGRAM_DETAILS:

                        webView.loadUrl(ConfigurationManager.getInstance().getStringValue("RewardsInfoLink"));
                        ActivityUtil.showProgressDialog(this);

                        break;
                    case EDIT_PREFERENCES_ITEM:

                        webView.loadUrl(ConfigurationManager.getInstance().getStringValue("EditPreferencesURL"));
                        ActivityUtil.showProgressDialog(this);

                        break;
                    case CALENDAR_OF_EVENTS_ITEM:

                        webView.loadUrl(ConfigurationManager.getInstance().getStringValue("CalendarOfEventsURL"));
                        ActivityUtil.showProgressDialog(this);

                        break;
                    case MARKET_MIXX:

                        webView.loadUrl(ConfigurationManager.getInstance().getStringValue("MediaBlogURL"));
                        ActivityUtil.showProgressDialog(this);

                        break;
                    case YOUTUBE_ITEM:

                        webView.loadUrl(ConfigurationManager.getInstance().getStringValue("MediaYouTubeURL"));
                        ActivityUtil.showProgressDialog(this);

                        break;
                    case PINTEREST_ITEM:

                        webView.loadUrl(ConfigurationManager.getInstance().getStringValue("MediaPinterestURL"));
                        ActivityUtil.showProgressDialog(this);

                        break;
                    case INSTAGRAM_ITEM:

                        webView.loadUrl(ConfigurationManager.getInstance().getStringValue("MediaInstagramURL"));
                        ActivityUtil.showProgressDialog(this);

                        break;
                    case MWG_PRIVACY_POLICY:

                        // An initial scale of 200 means 200 percent, so both policy pages open
                        // zoomed in instead of at the overview scale.
                        webView.setInitialScale(200);
                        webView.loadUrl(ConfigurationManager.getInstance().getStringValue("PrivacyPolicyLink"));

                        ActivityUtil.showProgressDialog(this);

                        break;
                    case PRIVACY_POLICY:

                        webView.setInitialScale(200);
                        webView.loadUrl(ConfigurationManager.getInstance().getStringValue("RetailerPolicyLink"));

                        ActivityUtil.showProgressDialog(this);

                        break;
                    case FACEBOOK_ITEM:

                        webView.loadUrl(ConfigurationManager.getInstance().getStringValue("MediaFacebookURL"));
                        // Facebook and Twitter also log a page view and dispatch a browse event.
                        // That event carries the same screen name plus the chain id from
                        // configuration.
                        Logger.getInstance().logPageView("/general/facebook/");

                        Logger.getInstance().dispatch(new HashMap<String, Object>() {{
                            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                            put("KeyLotameScreenName", "/general/facebook/");
                            put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
                        }});

                        ActivityUtil.showProgressDialog(this);
                        break;
                    case TWITTER_ITEM:

                        webView.loadUrl(ConfigurationManager.getInstance().getStringValue("MediaTwitterURL"));
                        Logger.getInstance().logPageView("/general/twitter/");

                        Logger.getInstance().dispatch(new HashMap<String, Object>() {{
                            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                            put("KeyLotameScreenName", "/general/twitter/");
                            put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
                        }});

                        ActivityUtil.showProgressDialog(this);
                        break;
                    case GIFT_CARD_ITEM:
                    {
                        StringBuilder giftCardURL = new StringBuilder(ConfigurationManager.getInstance().getStringValue("GiftCardsURL"));
                        String userEmail = DataUtils.getAppPreferences().getString("UserEmail", "");

                        if (!DataUtils.isBlank(userEmail))
                        {
                            giftCardURL = giftCardURL.append("&email=").append(Uri.encode(userEmail, "@"));
                        }

                        webView.loadUrl(giftCardURL.toString());
                        // The log payload holds the URL inside CDATA, then the stored email
                        // unencoded, then the "SourceLocation" extra. StringBuilder.append(Object)
                        // writes "null" when that extra is missing.
                        StringBuilder giftCardParams = new StringBuilder(String.format("<URL><![CDATA[%s]]></URL>", giftCardURL))
                                .append(String.format("<Email>%s</Email>", userEmail))
                                .append(getIntent().getSerializableExtra("SourceLocation"));

                        Logger.getInstance().log(LoggerEventId.MENU_GIFT_CARDS, giftCardParams.toString());
                        Logger.getInstance().logPageView("/general/GiftCards/");

                        ActivityUtil.showProgressDialog(this);

                        break;
                    }
                    // The two reward detail cases log analytics with event value -1. They load the
                    // URL from the "RewardProgramLink" extra instead of from configuration, so a
                    // missing extra passes null to loadUrl.
                    case YOUR_POINTS_PROGRAM_DETAILS:

                        Logger.getInstance().logPageView("/YourPointsDetailPage");
                        Logger.getInstance().logAnalytics(new HashMap<String, Object>()
                        {{
                            put("KeyEventCategory", "Shopping List");
                            put("KeyEventAction", "View Details");
                            put("KeyEventLabel", "yourpoints");
                            put("KeyEventValue", -1);
                        }});

                        Logger.getInstance().dispatch(new HashMap<String, Object>()
                        {{
                            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                            put("KeyLotameScreenName", "/YourPointsDetailPage");
                            put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
                        }});

                        webView.loadUrl(getIntent().getStringExtra("RewardProgramLink"));
                        ActivityUtil.showProgressDialog(this);

                        break;
                    case TOP_SHOPPER_BENEFITS_DETAILS:

                        Logger.getInstance().logPageView("/TopShopperDetailPage");
                        Logger.getInstance().logAnalytics(new HashMap<String, Object>()
                        {{
                            put("KeyEventCategory", "Shopping List");
                            put("KeyEventAction", "View Details");
                            put("KeyEventLabel", "Top Shopper");
                            put("KeyEventValue", -1);
                        }});

                        Logger.getInstance().dispatch(new HashMap<String, Object>()
                        {{
                            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                            put("KeyLotameScreenName", "/TopShopperDetailPage");
                            put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
                        }});

                        webView.loadUrl(getIntent().getStringExtra("RewardProgramLink"));
                        ActivityUtil.showProgressDialog(this);

                        break;
                    case QR_CODE:

                        // The URL comes directly from the "browser.URL" extra, unchanged.
                        String url = getIntent().getStringExtra("browser.URL");
                        webView.loadUrl(url);
                        ActivityUtil.showProgressDialog(this);

                        break;
                    case VIRTUAL_PANTRY_ITEM:
                        // When signed out, this clears SignInManager.menuClass, shows the sign-in
                        // alert and loads no page. The coupons branch does the same with a
                        // different message and a true last argument.
                        if (!SignInManager.getInstance().isSignedIn())
                        {
                            SignInManager.getInstance().menuClass = null;
                            showSignInMessageAlert(false, getString(R.string.signInAlert_virtualPantry), false);
                        }
                        else
                        {
                            StringBuilder virtualPantryURL = new StringBuilder(ConfigurationManager.getInstance().getStringValue("VirtualPantryURL"));
                            String userUGUID = DataUtils.getAppPreferences().getString("UserGuid", "");
                            String userEmail = DataUtils.getAppPreferences().getString("UserEmail", "");
                            String userFSN = DataUtils.getAppPreferences().getString("UserFSN", "");
                            String userFirstName = DataUtils.getAppPreferences().getString("UserFirstName", "");

                            Map<String, String> params = new LinkedHashMap<String,String>();
                            if (!DataUtils.isBlank(userUGUID))
                            {
                                params.put("uguid", userUGUID);
                            }

                            if (!DataUtils.isBlank(userEmail))
                            {
                                params.put("email", userEmail);
                            }

                            if (!DataUtils.isBlank(userFSN))
                            {
                                params.put("fsn", userFSN);
                            }

                            if (!DataUtils.isBlank(userFirstName))
                            {
                                params.put("firstname", userFirstName);
                            }

                            String serializedQueryString = buildQueryString(params);
                            // An empty map yields "", which counts as blank here, so the base URL
                            // stays unchanged.
                            if (!DataUtils.isBlank(serializedQueryString))
                            {
                                virtualPantryURL = virtualPantryURL.append(serializedQueryString);
                            }

                            webView.loadUrl(virtualPantryURL.toString());
                            // Like the precondition in onCreate, this relies on getExtras() not
                            // being null. The logged URL is the full one, query included.
                            String biParams = String.valueOf(getIntent().getExtras().get(BI_PARAMS));
                            String pantryParams = biParams
                                    + "<EmailAddress>"
                                    + userEmail
                                    + "</EmailAddress>"
                                    + "<URL>"
                                    + virtualPantryURL.toString()
                                    + "</URL>";

                            Logger.getInstance().log(LoggerEventId.MENU_VIRTUAL_PANTRY, pantryParams);
                            ActivityUtil.showProgressDialog(this);
                        }
                        break;
                    case COUPONS_ITEM:
                        if (!SignInManager.getInstance().isSignedIn())
                        {
                            SignInManager.getInstance().menuClass = null;
                            showSignInMessageAlert(false, getString(R.string.signInAlert_coupons), true);
                        }
                        else
                        {

                            StringBuilder couponsUrl = new StringBuilder(ConfigurationManager.getInstance().getStringValue("CouponsURL"));
                            String userGuid = DataUtils.getAppPreferences().getString("UserGuid", "");

                            if (!DataUtils.isBlank(userGuid))
                            {
                                // Unlike buildQueryString, the guid is appended without encoding.
                                // It starts its own "?", so CouponsURL must not already contain a
                                // query.
                                couponsUrl = couponsUrl.append("?uguid=").append(userGuid);
                            }

                            String biParams = String.valueOf(getIntent().getExtras().get(BI_PARAMS));

                            String userEmail = DataUtils.getAppPreferences().getString("UserEmail", "");

                            String couponsParams = biParams
                                    + "<EmailAddress>"
                                    + userEmail
                                    + "</EmailAddress>"
                                    + "<URL>"
                                    + couponsUrl.toString()
                                    + "</URL>";

                            webView.loadUrl(couponsUrl.toString());
                            Logger.getInstance().log(LoggerEventId.MENU_COUPONS_WEBSITE, couponsParams);
                            ActivityUtil.showProgressDialog(this);
                        }
                        break;
                    default:
                        break;
                }

                // Set after the switch for every non-null page value, including the sign-in
                // branches and the default case, where nothing was loaded.
                webView.setWebViewClient(new CustomWebViewClient(this));
            }
        }

    }
}
