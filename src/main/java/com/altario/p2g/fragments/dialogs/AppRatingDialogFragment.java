/*
 * Shows a prompt to rate the app with three choices: rate now, remind later, or never. Each click
 * may record a flag in the private "RATE_APP" preferences and logs an analytics event. The dialog
 * then closes. Rating opens the store listing only when the network is available; otherwise an
 * error alert is shown. Every resume logs a page view and a browse event, so showing the prompt
 * again logs them again.
 */
package com.altario.p2g.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.WebServiceManager;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.util.BrowserUtils;

import java.util.HashMap;

public class AppRatingDialogFragment extends DialogFragment implements
    View.OnClickListener
{
    /**
     * Kept as fields so onClick can tell the buttons apart by object identity instead of by view
     * id.
     */
    private Button rateButton;
    private Button remindLaterButton;
    private Button noRateButton;

    public static AppRatingDialogFragment newInstance()
    {
        AppRatingDialogFragment toRet = new AppRatingDialogFragment();

        return toRet;
    }


    /**
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A forced inverse background is requested only below API 11. On newer versions the
        // argument is false.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity()).setInverseBackgroundForced(
                        Build.VERSION.SDK_INT < 11);
        // Inflated with a null parent because the AlertDialog supplies the container when setView
        // attaches it.
        View view =
                getActivity().getLayoutInflater().inflate(R.layout.common_rate_app_dialog,
                        null);
        builder.setView(view);

        rateButton = (Button) view.findViewById(R.id.rate);
        remindLaterButton = (Button) view.findViewById(R.id.rate_later);
        noRateButton = (Button) view.findViewById(R.id.no_rate);

        // All three buttons share this fragment as their listener; onClick branches on which view
        // fired.
        rateButton.setOnClickListener(this);
        remindLaterButton.setOnClickListener(this);
        noRateButton.setOnClickListener(this);

        return builder.create();
    }


    @Override
    public void onResume()
    {
        // onResume runs every time the fragment returns to the foreground, not just the first
        // time, so both events repeat on each resume.
        Logger.getInstance().logPageView("/planning/ratemyapp/");
        Logger.getInstance().dispatch(
                new HashMap<String, Object>()
                {
                    {
                        put("KeyEventId",
                                LoggerEventId.LOTAME_BROWSE_APP);
                        put("KeyLotameScreenName", "/planning/ratemyapp/");
                        put("KeyLotameChainId",
                                ConfigurationManager.getInstance().getValue("ChainID"));
                    }
                });
        super.onResume();
    }


    @Override
    public void onClick(View view)
    {
        // A single editor is shared by every branch. Nothing is written until apply() after the
        // if-chain.
        SharedPreferences.Editor editor =
                getActivity().getSharedPreferences(
                        "RATE_APP", Context.MODE_PRIVATE).edit();

        if (view == rateButton)
        {
            // The network check comes before any attempt to open the store listing.
            if (WebServiceManager.isNetworkAvailable())
            {
                try
                {
                    BrowserUtils.openPlayStoreListing(getActivity(),getActivity().getPackageName());
                    // The flag is set only if openPlayStoreListing returns without an
                    // ActivityNotFoundException. If the listing can't open, the flag stays unset,
                    // but the analytics event below is still logged.
                    editor.putBoolean("PREF_NO_RATING", true);
                }
                catch (android.content.ActivityNotFoundException e)
                {
                    e.printStackTrace();
                }
                Logger.getInstance().logAnalytics(
                        new HashMap<String, Object>()
                        {
                            {
                                put("KeyEventCategory", "Rating Popup");
                                put("KeyEventAction", "rate app");
                                put("KeyEventLabel", "");
                                put("KeyEventValue", -1);
                            }
                        });
            } else
            {
                // The error alert's OK button calls dismiss() on this fragment, closing the rating
                // dialog behind it.
                String message =
                        getString(R.string.rate_app_message_connectionError);
                final AlertDialog dialog =
                        new AlertDialog.Builder(getActivity()).setMessage(
                                message).setPositiveButton(
                                R.string.alert_ok,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int whichButton)
                                    {
                                        dismiss();
                                    }
                                }).setCancelable(false).create();
                // This path writes no preference. Control still falls through to apply() and
                // dismiss() at the end of onClick.
                dialog.show();
            }
        } else if (view == remindLaterButton)
        {
            // "Remind later" only sets its own flag. PREF_NO_RATING is left untouched.
            editor.putBoolean("PREF_REMIND_LATER", true);
            Logger.getInstance().logAnalytics(
                    new HashMap<String, Object>()
                    {
                        {
                            put("KeyEventCategory", "Rating Popup");
                            put("KeyEventAction", "Remind me");
                            put("KeyEventLabel", "");
                            put("KeyEventValue", -1);
                        }
                    });
        } else if (view == noRateButton)
        {
            editor.putBoolean("PREF_NO_RATING", true);
            Logger.getInstance().logAnalytics(
                    new HashMap<String, Object>()
                    {
                        {
                            put("KeyEventCategory", "Rating Popup");
                            put("KeyEventAction", "No thanks");
                            put("KeyEventLabel", "");
                            put("KeyEventValue", -1);
                        }
                    });
        }

        // apply() saves in the background and returns at once. If the click matched no button, it
        // applies an empty edit.
        editor.apply();
        // Every click path that reaches here closes the prompt, whatever the branch above did.
        dismiss();
    }
}
