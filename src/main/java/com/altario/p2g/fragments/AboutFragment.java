/*
 * Shows the About screen: app name, version text and buttons for websites, privacy policies and
 * language selection. When the view is created, the layout is inflated, widgets are injected, and
 * each link button is hidden when its feature flag is off or its configured link is blank. Clicks
 * log an analytics event and then open a configured URL or the in-app browser. When multi-language
 * is enabled, a single-choice dialog saves the picked language code in shared preferences and
 * relaunches the home activity. Resuming the fragment logs page-view and page-load events.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.CircularData.p2g.data.enums.LanguageEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.AboutActivity;
import com.altario.p2g.activities.BrowserActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.HashMap;
import java.util.Locale;

public class AboutFragment extends AdvertisedFragment {

    @InjectView(R.id.about_screen_mwg_website_button)
    Button mOpenMWGWebsiteButton;

    @InjectView(R.id.about_retailerPrivacy_button)
    Button mRetailerPrivacyPolicyButton;

    @InjectView(R.id.about_mwgPrivacy_button)
    Button mPrivacyPolicyButton;

    @InjectView(R.id.about_changeLanguage_button)
    Button mLanguageButton;

    @InjectView(R.id.about_retailerName_textView)
    TextView mAappNameTextView;

    @InjectView(R.id.about_version_textView)
    TextView mVersionTextView;

    @InjectView(R.id.about_coupons_privacy_policy)
    Button mCouponsPrivacyPolicyButton;

    /**
     * Stays null unless the MultiLanguageEnabled config flag is true. It is built in
     * `setupLanguageSelector`, which also makes the language button visible, and it is read by the
     * language dialog.
     */
    public ArrayAdapter languageAdapter;

    /**
     * Index of the current language in `LanguageEnum.values()`. It is used as the dialog's
     * initially checked row and stays 0 when no enum entry matches the language code.
     */
    private int selectedLanguageIndex;

    /**
     * Creates a new instance of the class/object.
     */
    public static Fragment newInstance() {
        return new AboutFragment();
    }

    @Override
    protected final int getAdPlacement() {
        return 14;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The about layout is inflated into `nonAdvertisableContainer` before
        // `ButterKnife.inject`, because every injected lookup is required. If those widgets were
        // not yet inside `view`, injection would fail.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        nonAdvertisableContainer.setLayoutResource(R.layout.p2g_about_screen);
        nonAdvertisableContainer.inflate();

        ButterKnife.inject(this, view);

        mAappNameTextView.setText(R.string.retailerConfig_appDisplayName);

        final String versionNumber = DataUtils.getVersionName();
        // Appends to the label already set by the layout rather than replacing it: the existing
        // text, then a space, then the version name from `DataUtils`.
        mVersionTextView.setText(new StringBuilder(mVersionTextView.getText()).append(" ").append(versionNumber));

        final ConfigurationManager config = ConfigurationManager.getInstance();
        // Each link button is hidden on its own condition. The MWG button depends on a feature
        // flag, and the three policy buttons depend on their link strings being blank. The
        // retailer website row is never hidden here.
        if (!config.isFeatureEnabled("FeatureShowMwgLink")) {
            mOpenMWGWebsiteButton.setVisibility(View.GONE);
        }

        if (DataUtils.isBlank(config.getString("RetailerPolicyLink"))) {
            mRetailerPrivacyPolicyButton.setVisibility(View.GONE);
        }

        if (DataUtils.isBlank(config.getString("PrivacyPolicyLink"))) {
            mPrivacyPolicyButton.setVisibility(View.GONE);
        }

        if (DataUtils.isBlank(config.getString("CouponPolicyLink"))) {
            mCouponsPrivacyPolicyButton.setVisibility(View.GONE);
        }

        // Without this flag the language button keeps whatever visibility the layout gives it, and
        // `languageAdapter` stays null.
        if (ConfigurationManager.getInstance().getBoolean("MultiLanguageEnabled")) {
            setupLanguageSelector();
        }

        return view;
    }

    /**
     * Picks the current language and prepares the choices for the dialog. It starts from the
     * device locale's language code, and a code saved earlier by the dialog under "languageCode"
     * overrides it. For example, if the locale gives "en" but "es" was saved, "es" is searched
     * for.
     */
    private void setupLanguageSelector() {
        String selectedLanguage = Locale.getDefault().getLanguage();

        // use the saved language code if it exists
        final SharedPreferences languagePreferences = getActivity().getSharedPreferences("languageSharedPrefs", Context.MODE_PRIVATE);
        selectedLanguage = languagePreferences.getString("languageCode", selectedLanguage);

        // find the matching index of the language
        String selectedLanguageName = "";
        // A linear scan takes the first enum entry whose code matches. If none matches, the button
        // text stays empty and the index keeps its previous value.
        for (int i = 0; i < LanguageEnum.values().length; i++) {
            if (LanguageEnum.values()[i].languageCode.equals(selectedLanguage)) {
                selectedLanguageIndex = i;
                selectedLanguageName = LanguageEnum.values()[i].displayName;
                break;
            }
        }

        // `ArrayAdapter` renders each row from the enum entry's `toString()`. The dialog later
        // casts items back to `LanguageEnum` to read their codes.
        languageAdapter = new ArrayAdapter<LanguageEnum>(getActivity(), android.R.layout.select_dialog_singlechoice, LanguageEnum.values());
        languageAdapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);

        mLanguageButton.setText(selectedLanguageName);
        mLanguageButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // `reset` runs after `super.onDestroyView()` and nulls the injected view fields, so they
        // must not be used until the next `onCreateView`.
        ButterKnife.reset(this);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so returning to this screen logs another page
        // view and browse event.
        Logger.getInstance().logPageView("/general/about/");
        Logger.getInstance().dispatch(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", "/general/about/");
            put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
        }});

        // Skips the page-load log when the hosting activity is already finishing.
        if (!getActivity().isFinishing()) {
            Logger.getInstance().log(LoggerEventId.PAGE_LOAD, "<Name>" + AboutActivity.class.getSimpleName() + "</Name>");
        }
    }

    /**
     * Each click handler logs an "About" analytics event with an empty label and value -1, then
     * opens its target. URLs are read from configuration at click time, not cached when the view
     * is built.
     */
    @OnClick(R.id.about_retailerWebsite_relativeLayout)
    void onOpenChainWebsiteClicked() {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
            {
                put("KeyEventCategory", "About");
                put("KeyEventAction", "Retailer website");
                put("KeyEventLabel", "");
                put("KeyEventValue", -1);
            }
        });

        final String retailerWebsiteURL = ConfigurationManager.getInstance().getString("ChainWebSiteLink");
        ActivityUtil.openUrl(getActivity(), retailerWebsiteURL);
    }

    @OnClick(R.id.about_screen_mwg_website_button)
    void onOpenMWGWebsiteClicked() {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {

            {
                put("KeyEventCategory", "About");
                put("KeyEventAction", "Mwg Link");
                put("KeyEventLabel", "");
                put("KeyEventValue", -1);
            }
        });

        final String mwgWebsiteURL = ConfigurationManager.getInstance().getString("MWGWebSiteLink");
        ActivityUtil.openUrl(getActivity(), mwgWebsiteURL);
    }

    @OnClick(R.id.about_retailerPrivacy_button)
    void onRetailerPrivacyPolicyClicked() {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
            {
                put("KeyEventCategory", "About");
                put("KeyEventAction", "retailer privacy policy");
                put("KeyEventLabel", "");
                put("KeyEventValue", -1);
            }
        });

        final Bundle args = new Bundle();
        // Opens the in-app `BrowserActivity` with the page chosen by the "browser.Page" extra,
        // rather than passing the RetailerPolicyLink value whose blankness decided this button's
        // visibility.
        args.putSerializable("browser.Page", BrowserEnum.PRIVACY_POLICY);
        ActivityUtil.launchActivityClearTop(getActivity(), BrowserActivity.class, false, args, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @OnClick(R.id.about_mwgPrivacy_button)
    void onPrivacyPolicyClicked() {

        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
            {
                put("KeyEventCategory", "About");
                put("KeyEventAction", "privacy policy");
                put("KeyEventLabel", "");
                put("KeyEventValue", -1);
            }
        });

        final Bundle args = new Bundle();
        // The same launch as the retailer policy, but with `MWG_PRIVACY_POLICY` as the page.
        args.putSerializable("browser.Page", BrowserEnum.MWG_PRIVACY_POLICY);
        ActivityUtil.launchActivityClearTop(getActivity(), BrowserActivity.class, false, args, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @OnClick(R.id.about_coupons_privacy_policy)
    void onCouponsPrivacyPolicyClicked() {

        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
            {
                put("KeyEventCategory", "About");
                put("KeyEventAction", "Coupon Policy");
                put("KeyEventLabel", "");
                put("KeyEventValue", -1);
            }
        });

        final String couponPolicyURL = ConfigurationManager.getInstance().getString("CouponPolicyLink");
        ActivityUtil.openUrl(getActivity(), couponPolicyURL);
    }

    @OnClick(R.id.about_changeLanguage_button)
    void onLanguageButtonClicked() {

        // Picking a row applies it at once, because the dialog has no confirm button. The row at
        // `selectedLanguageIndex` starts checked, and a cancel just closes the dialog with no
        // change.
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).setSingleChoiceItems(languageAdapter, selectedLanguageIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final String languageCode = ((LanguageEnum) languageAdapter.getItem(which)).languageCode;

                // The language is applied through `DisplayUtils` and then saved under the same
                // preferences file and key that `setupLanguageSelector` reads. This makes the
                // choice survive the relaunch and show as selected next time.
                DisplayUtils.setLanguageCode(languageCode);

                // save the selected language code
                final SharedPreferences languagePreferences = getActivity().getSharedPreferences("languageSharedPrefs", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = languagePreferences.edit();
                editor.putString("languageCode", languageCode);
                // `apply()` commits the edit to memory immediately and writes it to disk in the
                // background, so the relaunch that follows does not wait on disk I/O.
                editor.apply();

                // Relaunches `HomeActivity` so screens are rebuilt under the newly set language
                // code.
                ActivityUtil.launchActivityWithAnimationAndFlags(getActivity(), HomeActivity.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
            }
        }).setCancelable(true).create();
        dlg.show();
    }
}
