/*
 * Abstract base screen whose lifecycle hooks do work shared by the app's activities. onCreate
 * picks the theme from a stored mode flag and may restart the app through the splash screen.
 * onResume, onPause and onDestroy drive the optional ad view and a broadcast receiver that turns
 * sign-in-needed and authentication-request broadcasts into a sign-in alert or a session sign-in
 * screen. onStop sets wasSentToBackGround when the whole app leaves the foreground, and the next
 * onResume re-initialises logging, refetches app config and re-retrieves the user. After a
 * successful user update, the clubs fetch opens the clubs screen; the file also provides fragment
 * transaction helpers and several alert dialogs.
 */
package com.altario.common.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.WSConstants;
import com.altario.ShopRiteCircular.R;
import com.altario.common.MWGApp;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.logging.LoggerUtils;
import com.altario.p2g.activities.ClubsActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.SignInActivity;
import com.altario.p2g.activities.SplashActivity;
import com.altario.p2g.activities.SessionSignInActivity;
import com.altario.p2g.business.BusinessConstants;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StartUpManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.ClubsGetDelegate;
import com.altario.p2g.business.callbacks.UserRetrieveDelegate;
import com.altario.p2g.business.callbacks.UserUpdateDelegate;
import com.altario.p2g.fragments.dialogs.AppRatingDialogFragment;
import com.altario.s2g.activities.StoreLocator;
import com.altario.s2g.business.CartManager;
import com.altario.util.ActivityUtil;
import com.altario.util.AdParams;
import com.altario.util.AdViewHelper;
import com.altario.util.AppRatingConstants.AppRatingEnumScreens;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

import java.util.HashMap;

/**
 * Abstract, so only subclasses are shown; the lint suppression silences the warning that this
 * activity has no manifest entry. It implements the ad event, clubs and user callbacks so it can
 * pass itself as the delegate to the managers it calls.
 */
@SuppressLint("Registered")
public abstract class BaseActivity extends AppCompatActivity implements AppEventListener, ClubsGetDelegate, UserRetrieveDelegate, UserUpdateDelegate
{
    /**
     * Stays null until loadAd runs, which is why every lifecycle method null-checks it before
     * pausing, resuming or destroying it.
     */
    public PublisherAdView adView = null;

    /**
     * Set by loadAd from adType, narrowed to a short, so a value outside the short range wraps:
     * 70000 becomes 4464.
     */
    public short adPage;
    /**
     * Tile index copied into the ad parameters on every loadAd call.
     */
    public short adTile = 1;
    /**
     * Built lazily on the first onResume and reused on every later resume.
     */
    private IntentFilter signInFilter, sessionFilter;

    /**
     * Read once when the activity is constructed; holds the P2G alert counter and the
     * SignInAlertShown flag.
     */
    final SharedPreferences sharedPreferences = DataUtils.getAppPreferences();

    /**
     * Reset to the default screen in onCreate and read in onResume, so a subclass must assign it
     * after calling super.onCreate for its own value to count.
     */
    public AppRatingEnumScreens appRatingEnumScreens;

    /**
     * Set in onStop when the whole app goes to the background; onResume consumes it and clears it
     * so the refresh runs once per return to the foreground.
     */
    public boolean wasSentToBackGround;

    /**
     * ActivityUtil.onFinish runs before the activity actually finishes.
     */
    public void finish() {

        ActivityUtil.onFinish(this);
        super.finish();
    }

    public PublisherAdView getAdView() {

        return this.adView;
    }

    /**
     * Default sign-in alert text, used by showSignInMessageAlert when it is given a null message;
     * subclasses can override it to supply their own text.
     */
    public String getMessage() {

        return "";
    }

    /**
     * Hides the progress indicator first so it does not stay over the alert; the non-cancelable
     * alert's OK button only dismisses it.
     */
    public void handleGetClubsError(final ErrorMessage error) {

        ActivityUtil.hideProgress(this);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.clubs_terms_get_connection_error).setCancelable(false).
                setPositiveButton(getString(R.string.alert_ok), null);
        builder.show();

    }

    /**
     * The ClubsTrigger extra is always the string "BaseActivity", because it uses the simple name
     * of BaseActivity.class rather than of the running subclass.
     */
    public void handleGetClubsSuccess() {

        ActivityUtil.hideProgress(this);

        final Bundle extras = new Bundle();
        extras.putString("ClubsTrigger", BaseActivity.class.getSimpleName());
        ActivityUtil.startActivityWithExtras(this, ClubsActivity.class, false, extras, R.anim.slide_in_bottom, R.anim.no_slide);

    }

    /**
     * A null bundle takes the plain launch path, so callers need not build an empty Bundle.
     */
    public void launchSignIn(Bundle extras) {

        if(extras != null) {

            ActivityUtil.launchActivityWithExtras(this, SignInActivity.class, false, extras, R.anim.slide_in_bottom, R.anim.no_slide);
        }
        else {

            ActivityUtil.launchActivity(this, SignInActivity.class, false, R.anim.slide_in_bottom, R.anim.no_slide);
        }
    }

    /**
     * Builds ad parameters with adType as the page number, creates a fresh ad view into adView,
     * and puts it in the view whose id is adViewId, which must be a LinearLayout or the cast
     * fails. Each call replaces the adView reference.
     */
    public void loadAd(final int adType, final int adViewId) {

        final AdParams.Builder paramBuilder = new AdParams.Builder();
        paramBuilder.tileIndex = this.adTile;
        paramBuilder.pageNumber = adType;

        final AdParams params = paramBuilder.build();
        final AdViewHelper adViewHelper = new AdViewHelper();
        this.adPage = (short) adType;
        this.adView = adViewHelper.createAdView(this, params, this);

        final LinearLayout container = (LinearLayout) findViewById(adViewId);

        // If the created view already has a parent, it is detached from this container, loaded,
        // then added back; otherwise it is added first and loaded afterwards.
        if(this.adView.getParent() != null) {

            container.removeView(this.adView);
            adViewHelper.loadAd(this, this.adView, params);
            container.addView(this.adView);
        }
        else {

            container.addView(this.adView);
            adViewHelper.loadAd(this, this.adView, params);
        }
    }

    /**
     * Sends an analytics event with the fixed category "Header Navigation", an empty label and the
     * value -1; only the action varies.
     */
    public void logCategoryHeaderGAEvent(final String action) {

        final HashMap<String, Object> eventParams = new HashMap<String, Object>(){{
            put("KeyEventCategory", "Header Navigation");
            put("KeyEventAction", action);
            put("KeyEventLabel", "");
            put("KeyEventValue", -1);
        }};

        final Logger logger = Logger.getInstance();
        logger.logAnalytics(eventParams);
    }

    /**
     * Same event shape as the header event, but the caller supplies the category.
     */
    public void logCategoryMenuGAEvent(final String navTitle, final String action) {

        final HashMap<String, Object> eventParams = new HashMap<String, Object>(){{
            put("KeyEventCategory", navTitle);
            put("KeyEventAction", action);
            put("KeyEventLabel", "");
            put("KeyEventValue", -1);
        }};

        final Logger logger = Logger.getInstance();
        logger.logAnalytics(eventParams);
    }

    /**
     * Required by AppEventListener; ad app events are ignored.
     */
    public void onAppEvent(final String name, final String info) {
        // nothing to do
    }

    /**
     * The theme is set after super.onCreate but before any layout a subclass inflates, so
     * subclasses must call this first. A stored OnShop2Grow of true selects MainTheme_S2G; false
     * or an absent key keeps MainTheme.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final SharedPreferences sdPreferences = DataUtils.getAppPreferences();
        final boolean isS2GMode = sdPreferences.getBoolean("OnShop2Grow", false);
        int theme = R.style.MainTheme;
        if(isS2GMode) {
            theme = R.style.MainTheme_S2G;
        }
        this.setTheme(theme);

        this.appRatingEnumScreens = AppRatingEnumScreens.RATING_DEFAULT_CLASS;

        final MWGApp app = (MWGApp) DataUtils.getAppContext();

        // When the application object reports initialized, a normal launch restarts the app: the
        // splash screen is started with CLEAR_TOP, this activity finishes and the process is
        // killed. A launch from a notification instead clears the flag and carries on.
        if(app.initialized) {
            boolean fromNotificationCenter = getIntent().getBooleanExtra("fromNotification", false);
            if(!fromNotificationCenter) {
                final Intent intent = new Intent(this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                MWGApp.killApp();
            }else {
                ((MWGApp) DataUtils.getAppContext()).initialized = false;
            }
        }
        ActivityUtil.onActivityCreated();
    }

    @Override
    public void onDestroy() {
        if(this.adView != null) {
            // The ad view follows each lifecycle step: destroyed here, paused and resumed below.
            this.adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Unregistering here pairs with the registration in onResume, so the receiver reacts to
     * broadcasts only while this activity is in the foreground.
     */
    @Override
    public void onPause() {

        if(this.adView != null) {
            this.adView.pause();
        }
        ActivityUtil.safeUnregisterReceiver(this, broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // The rating dialog is looked up by AppRatingDialogFragment's simple name as its tag, so a
        // dialog already attached under that tag is not shown a second time on a repeated resume.
        if(AppRatingUtils.shouldShowRating(this, this.appRatingEnumScreens)){
            Fragment fragment =
                    getSupportFragmentManager().findFragmentByTag(AppRatingDialogFragment.class.getSimpleName());

                if(fragment == null){
                    AppRatingUtils.showRatingDialog(getSupportFragmentManager());
                }
            }

        // A notificationID extra means the screen was opened from a geofence coupon notification.
        // It is logged and sent to analytics, then removed so that later resumes with the same
        // intent do not log it again.
        if(getIntent().hasExtra("notificationID")){
            Logger logger = Logger.getInstance();
            logger.log(LoggerEventId.NOTIFICATION_ACK,
                    "<notificationSource>Geofence</notificationSource>"+
                    "<notificationType>Coupon</notificationType>"+
                    "<notificationAction>Opened</notificationAction> ");

            final HashMap<String,Object> analyticData = new HashMap<String, Object>();
            analyticData.put("KeyEventCategory","Geofence");
            analyticData.put("KeyEventAction","notification acknowledged");
            analyticData.put("KeyEventLabel","Opened");
            analyticData.put("KeyEventValue",1);
            logger.logAnalytics(analyticData);
            getIntent().removeExtra("notificationID");//delete extra
        }

        if(this.adView != null) {
            this.adView.resume();
        }

        // Created once and reused on later resumes. Both actions are compared ignoring case. A
        // sign-in-needed broadcast shows the sign-in alert with showSignInAlert set to true and
        // the message taken from getMessage. An authentication request opens the session sign-in
        // screen.
        if(this.broadcastReceiver == null) {
            this.broadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, final Intent intent) {

                    ActivityUtil.hideProgress(BaseActivity.this);

                    if(intent.getAction().equalsIgnoreCase(BusinessConstants.SIGN_IN_NEEDED)) {
                        showSignInMessageAlert(true, null, false);
                    }
                    else if(intent.getAction().equalsIgnoreCase(WSConstants.AUTHENTICATION_REQUEST_ACTION)) {
                        ActivityUtil.launchActivityWithOptions(BaseActivity.this, SessionSignInActivity.class, false, R.anim.slide_in_bottom, R.anim.no_slide, true);
                    }
                }
            };
        }

        if(this.signInFilter == null) {
            this.signInFilter = new IntentFilter(BusinessConstants.SIGN_IN_NEEDED);
        }

        if(this.sessionFilter == null) {
            this.sessionFilter = new IntentFilter(WSConstants.AUTHENTICATION_REQUEST_ACTION);
        }

        // The same receiver is registered with both filters; a single unregisterReceiver call
        // removes every filter registered for it.
        registerReceiver(this.broadcastReceiver, this.signInFilter);
        registerReceiver(this.broadcastReceiver, this.sessionFilter);

        // The logger is re-initialised first, and any exception is only printed so the rest of the
        // resume still runs. startUpPending is set before fetchAppConfig is called. The user is
        // re-retrieved only when signed in, with this activity as the delegate whose callbacks do
        // nothing here.
        if(this.wasSentToBackGround) {
            try {
                LoggerUtils.getInstance(getApplicationContext()).init(ConfigurationManager.getInstance().getLoggerConfiguration());
            } catch (Exception e) {
                e.printStackTrace();
            }

            final Logger logger = Logger.getInstance();
            logger.log(LoggerEventId.APPLICATION_BECAME_ACTIVE, null);
            final StartUpManager manager = StartUpManager.getInstance();
            manager.startUpPending = true;
            manager.fetchAppConfig();

            if(SignInManager.getInstance().isSignedIn()) {
                final UserManager userManager = UserManager.getInstance();
                userManager.retrieveUser(this);
            }
            this.wasSentToBackGround = false;
        }
    }

    @Override
    public void onStop() {
        // The background check runs before super.onStop. Only when the whole app is in the
        // background is the inactive event logged and the event queue flushed, not when moving
        // between this app's own screens.
        if(ActivityUtil.isAppInBackground(this)) {
            this.wasSentToBackGround = true;
            final Logger logger = Logger.getInstance();
            logger.log(LoggerEventId.APPLICATION_BECAME_INACTIVE, null);
            Logger.getInstance().flushEvents();
        }

        super.onStop();
    }

    @Override
    public void onUserRetrievedWithError() {
        // Nothing to do here.
    }

    @Override
    public void onUserRetrievedWithSuccess(final User user) {
        // Nothing to do here.
    }

    /**
     * Hides progress, resets the session and records SignInAlertShown as true before any alert
     * shows. A message that DataUtils.isEmpty reports as empty is replaced by the default
     * update-error text. OK goes to the home screen.
     */
    @Override
    public void onUserUpdatedWithError(String message) {

        ActivityUtil.hideProgress(this);

        final UserManager uManager = UserManager.getInstance();
        uManager.resetSession();

        this.sharedPreferences.edit().putBoolean("SignInAlertShown", true).apply();

        if(DataUtils.isEmpty(message)) {
            message = getString(R.string.terms_user_update_error);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).
                setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int which) {

                        ActivityUtil.launchActivityWithOptions(BaseActivity.this, HomeActivity.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
                    }
                });
        builder.show();
    }

    /**
     * Fetches clubs with this activity as the ClubsGetDelegate it implements.
     */
    @Override
    public void onUserUpdatedWithSuccess() {

        final UserManager uManager = UserManager.getInstance();
        uManager.getClubs(this);
    }

    /**
     * Passes no animations, so the empty varargs array leaves the transaction's default animations
     * in place.
     */
    public void openFragment(final int containerViewId, final Fragment openingFragment, final boolean shouldRemovePrevious, final String tag) {
        openFragmentWithAnimation(containerViewId, openingFragment, shouldRemovePrevious, tag);
    }

    /**
     * Two animation ids set enter and exit; four also set pop enter and pop exit. Any other count,
     * such as 1 or 3, is silently ignored. The transaction is always added to the back stack, so
     * Back undoes either the replace or the add.
     */
    public void openFragmentWithAnimation(final int containerViewId,
                                           final Fragment openingFragment,
                                           final boolean shouldRemovePrevious,
                                           final String tag,
                                           final int... animations) {

        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction trans = manager.beginTransaction();
        if(animations.length == 2) {
            trans.setCustomAnimations(animations[0], animations[1]);
        }
        else if(animations.length == 4) {
            trans.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }

        if(shouldRemovePrevious) {
            trans.replace(containerViewId, openingFragment, tag);
        }
        else {
            trans.add(containerViewId, openingFragment, tag);
        }

        trans.addToBackStack(null);
        // The transaction does nothing until it is committed.
        trans.commit();
    }

    /**
     * Unlike the other alerts this one stays cancelable, and OK simply dismisses it.
     */
    public void showNoAdsAlert() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_getAdProductsFailed);
        builder.setPositiveButton(R.string.alert_ok, null);

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The dialog is shown while the stored counter is 0 through 4, so on the first five calls. The
     * counter is increased before showing, even if the user then picks No. For example, a stored 4
     * shows the dialog and saves 5, and the next call sees 5 and skips it. Yes, or any call past
     * the limit, logs "Warning Continue Yes", cancels the cart timer and opens the home screen
     * with menuVisible true. No only logs and stays.
     */
    public void showP2GNavigationAlert() {
        final int alertCounter = sharedPreferences.getInt("P2GAlertMessageCounter", 0);

        if (alertCounter <= 4) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("P2GAlertMessageCounter", alertCounter + 1).apply();

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.message_enterP2GSection)).setCancelable(false).
                    setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {

                            final HashMap<String, Object> eventParams = new HashMap<String, Object>(){{
                                put("KeyEventCategory", "mComm Home Navigation");
                                put("KeyEventAction", "Home Page");
                                put("KeyEventLabel", "Warning Continue Yes");
                                put("KeyEventValue", -1);
                            }};

                            final Logger logger = Logger.getInstance();
                            logger.logAnalytics(eventParams);

                            final CartManager mgr = CartManager.getInstance();
                            mgr.cancelTimer();

                            final Bundle extras = new Bundle();
                            extras.putBoolean("menuVisible", true);
                            ActivityUtil.startActivityWithExtras(BaseActivity.this, HomeActivity.class, true, extras, R.anim.slide_out_right, R.anim.slide_in_left);
                        }
                    }).setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {

                    final HashMap<String, Object> eventParams = new HashMap<String, Object>() {{
                        put("KeyEventCategory", "mComm Home Navigation");
                        put("KeyEventAction", "Home Page");
                        put("KeyEventLabel", "Warning Continue No");
                        put("KeyEventValue", -1);
                    }};

                    final Logger logger = Logger.getInstance();
                    logger.logAnalytics(eventParams);
                }
            });
            builder.create().show();
        } else {

            final HashMap<String, Object> eventParams = new HashMap<String, Object>(){{
                put("KeyEventCategory", "mComm Home Navigation");
                put("KeyEventAction", "Home Page");
                put("KeyEventLabel", "Warning Continue Yes");
                put("KeyEventValue", -1);
            }};

            final Logger logger = Logger.getInstance();
            logger.logAnalytics(eventParams);

            final CartManager mgr = CartManager.getInstance();
            mgr.cancelTimer();

            final Bundle extras = new Bundle();
            extras.putBoolean("menuVisible", true);
            ActivityUtil.startActivityWithExtras(BaseActivity.this, HomeActivity.class, true, extras, R.anim.slide_out_right, R.anim.slide_in_left);
        }
    }

    /**
     * The alert cannot be cancelled, so the user must pick a button. OK opens the store locator,
     * passing StoreManager's saved state as extras when there is one. Cancel clears the pending
     * serviceClass.
     */
    public void showPleaseSelectStoreAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_selectStore).setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {

                final StoreManager storeManager = StoreManager.getInstance();
                if(storeManager.savedState != null) {
                    ActivityUtil.startActivityWithExtras(BaseActivity.this, StoreLocator.class, false, storeManager.savedState, R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else {
                    ActivityUtil.launchActivityWithOptions(BaseActivity.this, StoreLocator.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
                }
            }
        }).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {

                final StoreManager storeManager = StoreManager.getInstance();
                storeManager.serviceClass = null;
            }
        }).setCancelable(false).create().show();
    }

    /**
     * A null message falls back to getMessage, which is empty unless a subclass overrides it. Both
     * branches set resumeAfterSignIn and clear requiresSignIn before opening sign-in. With
     * showSignInAlert false, sign-in gets a StoreLocator extra that is true only when
     * showStoreLocator_onSuccess is true and no store is selected, and Cancel clears menuClass and
     * serviceClass. With showSignInAlert true, sign-in opens without extras and Cancel clears the
     * pending calls.
     */
    public void showSignInMessageAlert(final boolean showSignInAlert, String message, final boolean showStoreLocator_onSuccess) {

        if(message == null) {
            message = getMessage();
        }

        if(!showSignInAlert) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setCancelable(false).
                    setPositiveButton(getString(R.string.alert_signIn), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {

                            final SignInManager manager = SignInManager.getInstance();
                            manager.resumeAfterSignIn = true;
                            manager.requiresSignIn = false;

                            final Bundle extras = new Bundle();
                            extras.putBoolean("StoreLocator", showStoreLocator_onSuccess && StoreManager.getInstance().selectedStore == null);
                            launchSignIn(extras);
                        }
                    }).setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    final SignInManager manager = SignInManager.getInstance();
                    manager.menuClass = null;
                    StoreManager.getInstance().serviceClass = null;
                }
            });
            builder.create().show();
        }
        else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setCancelable(false).
                    setPositiveButton(getString(R.string.alert_signIn), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {

                            final SignInManager manager = SignInManager.getInstance();
                            manager.resumeAfterSignIn = true;
                            manager.requiresSignIn = false;
                            launchSignIn(null);
                        }
                    }).setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {

                    final SignInManager manager = SignInManager.getInstance();
                    manager.pendingCalls.clear();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Null until the first onResume creates it; onPause hands this field to
     * safeUnregisterReceiver.
     */
    private BroadcastReceiver broadcastReceiver;
}
