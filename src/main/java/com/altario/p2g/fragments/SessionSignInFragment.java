/*
 * Asks a user whose email is already stored to sign in again, typing only a password.
 * authenticate() takes one of two paths. When VolleyWebServiceManager holds a pending request, it
 * enqueues its own PUT request and passes this fragment into an AuthenticationResultHandler.
 * Otherwise it registers a success receiver and a failure receiver and hands the call to
 * WSManagerAuthorizationApi. Either success sets the shared authenticated flag and finishes the
 * host activity, and failures show a dialog that may offer a retry. onPause clears the pending
 * request, which sends later attempts down the broadcast path.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import java.util.HashMap;

import org.json.JSONObject;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.SessionConfig;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.AuthenticationResultHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.s2g.apis.WSManagerAuthorizationApi;
import com.altario.access.webservice.s2g.apis.WSManagerAuthorizationApi$5;
import com.altario.access.webservice.s2g.apis.WSManagerAuthorizationApi$6;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.SignInManager;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

public class SessionSignInFragment extends SignInFragment {

    @InjectView(R.id.signin_email_editText)
    @Optional
    EditText emailEditText;
    @InjectView(R.id.signin_password_editText)
    @Optional
    EditText passwordEditText;
    @InjectView(R.id.signin_forgotPassword_button)
    @Optional
    protected Button forgotPasswordButton;

    /**
     * Created on the first broadcast-path authenticate() and reused after that. When either one
     * fires, it unregisters both, and onDetach unregisters any that exist.
     */
    BroadcastReceiver successReceiver;
    BroadcastReceiver failureReceiver;
    /**
     * Built once on demand, like the receivers.
     */
    private IntentFilter successFilter;
    private IntentFilter failureFilter;


    /**
     * Returns a plain new instance with no arguments set.
     */
    public static SessionSignInFragment navigateAfterSignIn() {
        SessionSignInFragment fragment = new SessionSignInFragment();


        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.common_sign_in, container, false);
        // Must run before the fields below are used, because ByteKnife injection is what fills
        // them.
        ButterKnife.inject(this, view);

        // Cleared each time the view is created; only onTokenPosted or the success receiver sets
        // it back to true.
        ServicesApiEntryManager.getInstance().authenticated = false;

        SharedPreferences preferences = DataUtils.getAppPreferences();
        // Shows the stored email, or an empty string if none is saved. The field is then disabled
        // so only the password can be edited, and an alpha of 128 out of 255 dims its background
        // to about half.
        emailEditText.setText(preferences.getString("UserEmail", ""));
        emailEditText.getBackground().setAlpha(128);
        emailEditText.setEnabled(false);

        Logger.getInstance().logPageView("/mcom/verifyPassword/SignIn");

        // An anonymous HashMap subclass with an initializer block builds the event map inline.
        Logger.getInstance().dispatch(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", "/mcom/verifyPassword/SignIn");
            put("KeyLotameChainId", ConfigurationManager.getInstance().getString("ChainID"));
        }});

        if (ConfigurationManager.getInstance().getBoolean("FeatureForgotPasswordDisabled")) {
            // GONE removes the button from the layout entirely instead of leaving an empty gap.
            forgotPasswordButton.setVisibility(View.GONE);
        }


        return view;
    }

    @Override
    public void onTokenPostError(final ErrorMessage errorMessage) {
        // Dismisses the progress dialog that authenticate() showed before the error alert appears.
        ActivityUtil.dismissDialogForActivity(activity);

        // A 404 only offers OK; any other error offers a retry

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        if (errorMessage.code == 404) {
            alertDialogBuilder.setPositiveButton(getString(R.string.alert_ok), null);
        } else {
            alertDialogBuilder
                    .setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            authenticate();
                        }
                    }).setNegativeButton(getString(R.string.alert_cancel), null);
        }

        // Not cancelable, so the user has to pick one of the buttons; errorMessage.message is
        // shown unchanged.
        alertDialogBuilder.setMessage(errorMessage.message)
                .setCancelable(false);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onTokenPosted() {
        // Sets the shared flag before the host activity closes with the slide-to-top animations.
        ServicesApiEntryManager.getInstance().authenticated = true;

        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
    }

    @OnClick(R.id.signin_forgotPassword_button)
    @Override
    void forgotPasswordClicked() {
        // The injector's click listener calls this method, and the behavior comes entirely from
        // the base class.
        super.forgotPasswordClicked();
    }

    @Override
    public void onDetach() {
        // Released before the base class lets go of the activity they were registered on.
        if (successReceiver != null) {
            // A receiver may already have unregistered itself in onReceive, so this can be called
            // on one that is no longer registered.
            ActivityUtil.unregisterReceiverSafely(activity, successReceiver);
        }
        if (failureReceiver != null) {
            ActivityUtil.unregisterReceiverSafely(activity, failureReceiver);
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen cancels the resume, drops queued calls and clears the pending
        // request. A later authenticate() then finds pendingRequest null and takes the broadcast
        // path.
        SignInManager.getInstance().resumeAfterSignIn = false;
        ServicesApiEntryManager.getInstance().pendingCalls.clear();
        VolleyWebServiceManager.getInstance().pendingRequest = null;
    }

    protected void authenticate() {
        // Shown on both paths; dismissed in onTokenPostError and in both receivers.
        ActivityUtil.showProgressDialog(activity);
        if (VolleyWebServiceManager.getInstance().pendingRequest != null) {
            // Built from the typed email and password. When its host, path or token is null, the
            // configured or stored values below are used instead.
            SessionConfig sessionConfig = new SessionConfig.SessionConfigBuilder(emailEditText.getText().toString(), passwordEditText.getText().toString()).build();
            VolleyWebServiceManager volleyWebServiceManager = VolleyWebServiceManager.getInstance();
            // For example, with host null, the configured AuthenticateExistingTokenURL has
            // {authorizationtoken} replaced by the stored authorization token. With host set, the
            // {authorizationToken} placeholder in host (capital T) is replaced by
            // sessionConfig.token instead.
            String restUrl = sessionConfig.host == null
                    ? ConfigurationManager.getInstance().getUrl("AuthenticateExistingTokenURL")
                    .replace("{authorizationtoken}", DataUtils.getAuthToken("authorization.token"))
                    : sessionConfig.host.replace("{authorizationToken}", sessionConfig.token);
            String storeGroupId = sessionConfig.path == null
                    ? ConfigurationManager.getInstance().getString("StoreGroupID") : sessionConfig.path;
            // When present, the session token also serves as the header secret; otherwise the
            // stored authorization secret is used.
            String secret = sessionConfig.token == null
                    ? DataUtils.getAuthToken("authorization.secret") : sessionConfig.token;
            WSManagerAuthorizationApi authorizationApi = WSManagerAuthorizationApi.getInstance();
            AuthenticationResultHandler listener = new AuthenticationResultHandler(volleyWebServiceManager, this);
            // JSONObject.quote escapes each value and wraps it in quotes, so quotes or backslashes
            // in a password keep the body valid JSON.
            String body = "{\"Email\" : " + JSONObject.quote(sessionConfig.userId)
                    + ", \"Password\" : " + JSONObject.quote(sessionConfig.sessionKey)
                    + ", \"StoreGroupId\" : " + JSONObject.quote(storeGroupId) + "}";
            // 2 is Volley's PUT method
            VolleyStringRequest request = new VolleyStringRequest(2, restUrl, body,
                    VolleyWebServiceManager.buildHeaders(secret, null, "application/json"),
                    new WSManagerAuthorizationApi$5(authorizationApi, listener),
                    new WSManagerAuthorizationApi$6(authorizationApi, listener));
            request.setTag(WebServiceRequestEnum.PUT_AUTHENTICATE_EXISTING_AUTHORIZATION_TOKEN);
            request.bodyContentType = "application/json";
            VolleyWebServiceManager.getInstance().enqueue(request);
        } else {
            // Receivers and filters are kept across calls, so a retry reuses the same objects
            // instead of building new ones.
            if (successReceiver == null) {
                successReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Both receivers are unregistered on either outcome, so only the first
                        // broadcast after each registration is handled.
                        ActivityUtil.unregisterReceiverSafely(context, successReceiver);
                        ActivityUtil.unregisterReceiverSafely(context, failureReceiver);
                        ActivityUtil.dismissDialogForActivity(activity);
                        ServicesApiEntryManager.getInstance().authenticated = true;

                        activity.finish();
                        activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
                    }
                };
            }

            if (successFilter == null) {
                successFilter = new IntentFilter(BusinessConstants.umAuthenticationReady);
            }

            if (failureReceiver == null) {
                failureReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        ActivityUtil.unregisterReceiverSafely(context, successReceiver);
                        ActivityUtil.unregisterReceiverSafely(context, failureReceiver);
                        ActivityUtil.dismissDialogForActivity(activity);

                        // The message may be missing; each branch below fills in a default.
                        ErrorMessage msg = (ErrorMessage) intent.getSerializableExtra("Error Message");
                        Bundle extras = intent.getExtras();

                        // For example, an "Error code" of 404 with no message shows the
                        // account-not-found text and an OK button. Any other code, such as 500,
                        // shows the generic connection error with Retry, which calls
                        // authenticate() again, and Cancel.
                        if (extras.get("Error code").equals(404)) {
                            if (null == msg) {
                                msg = new ErrorMessage();
                                msg.message = getString(R.string.message_accountNotFound);
                            }

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                            alertDialogBuilder.setMessage(msg.message)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.alert_ok), null);

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();

                        } else {
                            if (null == msg) {
                                msg = new ErrorMessage();
                                msg.message = getString(R.string.message_genericConnectionError);
                            }

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                            alertDialogBuilder.setMessage(msg.message)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.alert_retry),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialogInterface,
                                                                    final int i) {
                                                    authenticate();
                                                }
                                            }
                                    ).setNegativeButton(getString(R.string.alert_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialogInterface,
                                                            final int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }
                            );

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    }
                };
            }

            if (this.failureFilter == null) {
                this.failureFilter = new IntentFilter(BusinessConstants.umAddAuthenticationError);
            }

            // Registered again on every pass through this branch, because the receivers unregister
            // themselves after one broadcast.
            activity.registerReceiver(successReceiver, successFilter);
            activity.registerReceiver(failureReceiver, failureFilter);

            // The event is logged with an empty label and a value of -1.
            Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                put("KeyEventCategory", "Verify Password");
                put("KeyEventAction", "Sign In");
                put("KeyEventLabel", "");
                put("KeyEventValue", -1);
            }});

            ServicesApiEntryManager utilityManager = ServicesApiEntryManager.getInstance();
            // This path uses the raw field text, the configured store group and the stored secret,
            // and never builds a SessionConfig.
            String userId = emailEditText.getText().toString();
            String passwordValue = passwordEditText.getText().toString();
            String restUrl = ConfigurationManager.getInstance().getUrl("AuthenticateExistingTokenURL").replace("{authorizationtoken}", DataUtils.getAuthToken("authorization.token"));
            // The outcome is awaited through the two receivers registered above.
            WSManagerAuthorizationApi.getInstance().authenticateUser(utilityManager, restUrl, userId, passwordValue, ConfigurationManager.getInstance().getString("StoreGroupID"), DataUtils.getAuthToken("authorization.secret"), "application/json");
        }
    }

    @OnClick(R.id.signin_submitSignIn_button)
    @Override
    void onSignInClicked() {
        // Only delegates to the base class; the injector's submit listener calls this method.
        super.onSignInClicked();
    }
}
