/*
 * Shows a welcome dialog whose body is inflated into a stub inside a shared modal layout. The
 * positive button marks sign-in as required and opens the sign-in screen, while the negative
 * button only closes the dialog. Notifications are switched off when the view is built and
 * switched back on by either button and by view teardown. Each button logs an analytics map with
 * the same keys, differing only in the action text.
 */
package com.altario.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.p2g.activities.SignInActivity;
import com.altario.p2g.business.SignInManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.HashMap;

/**
 * Dialog offering to sign in / register or to just browse.
 */
public class WelcomeFragment extends DialogFragment {

    /**
     * Takes no arguments and puts nothing in the fragment's arguments, so the dialog's content
     * comes only from the layouts.
     */
    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater
                                           inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p2g_retailer_custom_modal_alert, container, false);
        // The generic modal layout holds a ViewStub, and the welcome content goes into it here.
        ViewStub stub = (ViewStub) view.findViewById(R.id.dialog_stub);
        // The layout resource has to be set before inflate(), because a stub with no layout cannot
        // be inflated.
        stub.setLayoutResource(R.layout.p2g_benefit_statement_alert_content);
        stub.inflate();
        // Notifications stay off while the dialog is showing; each button and onDestroyView turn
        // them back on, so every way out of this dialog has to restore them.
        DataUtils.setNotificationEnabled(false);
        Button button = (Button) view.findViewById(R.id.retailer_custom_modal_positive_button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons close the dialog the same way.
                dismiss();
                DataUtils.setNotificationEnabled(true);
                // The flag is set on the shared SignInManager instance before the activity launch,
                // so it is already true by the time the sign-in screen is started.
                SignInManager.getInstance().requiresSignIn = true;
                // The new screen slides in from the right while this one slides out to the left.
                ActivityUtil.launchActivityWithAnimation(getActivity(), SignInActivity.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
                //Log a analytics value
                HashMap<String, Object> analyticValueMap = new HashMap<String, Object>() {{
                    put("KeyEventCategory", "Register Home");
                    put("KeyEventAction", "Sign In / Register");
                    put("KeyEventLabel", "");
                    put("KeyEventValue", -1);
                }};
                Logger.getInstance().logAnalytics(analyticValueMap);
            }
        });

        button = (Button) view.findViewById(R.id.retailer_custom_modal_negative_button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                DataUtils.setNotificationEnabled(true);
                //Log a analytics value
                HashMap<String, Object> analyticValueMap = new HashMap<String, Object>() {{
                    put("KeyEventCategory", "Register Home");
                    put("KeyEventAction", "Just Browse");
                    put("KeyEventLabel", "");
                    put("KeyEventValue", -1);
                }};
                Logger.getInstance().logAnalytics(analyticValueMap);
            }
        });

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // This also runs when the dialog is closed by back or an outside touch, where neither
        // button listener fires.
        DataUtils.setNotificationEnabled(true);
    }
}
