/*
 * Binds the About screen's text views and buttons to the fields of an AboutFragment and routes
 * each widget's click to the matching fragment handler. `inject` looks up every widget in
 * `source`, casts it, stores it on the target and attaches a click listener where a handler
 * exists. `reset` clears those stored fields again. The two calls pair up: the fragment injects
 * when its view is built and resets when the view is destroyed.
 */
package com.altario.p2g.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.ShopRiteCircular.R;

public class AboutFragment$$ViewInjector<T extends AboutFragment> implements ButterKnife.Injector<T> {
    /**
     * Each lookup uses `findRequiredView`, so a layout missing any of these ids fails here. The
     * quoted description names the field or method that needed the view and goes into that error
     * message.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.about_retailerName_textView, "field 'mAappNameTextView'");
        // `castView` gets its own description naming only the field, so a wrong widget type is
        // reported against the field rather than the click method.
        target.mAappNameTextView = (TextView) finder.castView(view, R.id.about_retailerName_textView, "field 'mAappNameTextView'");
        view = (View) finder.findRequiredView(source, R.id.about_version_textView, "field 'mVersionTextView'");
        target.mVersionTextView = (TextView) finder.castView(view, R.id.about_version_textView, "field 'mVersionTextView'");
        view = (View) finder.findRequiredView(source, R.id.about_screen_mwg_website_button, "field 'mOpenMWGWebsiteButton' and method 'onOpenMWGWebsiteClicked'");
        target.mOpenMWGWebsiteButton = (Button) finder.castView(view, R.id.about_screen_mwg_website_button, "field 'mOpenMWGWebsiteButton'");
        // `DebouncingOnClickListener` drops clicks that arrive too quickly after one already
        // handled, so a fast double tap runs the fragment handler once instead of opening two
        // screens or dialogs.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    // `clickedView` is ignored. Every listener is built for a single view and
                    // always calls its own handler.
                    @Override public void doClick(
                            android.view.View clickedView
                            ) {
                        target.onOpenMWGWebsiteClicked();
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.about_retailerPrivacy_button, "field 'mRetailerPrivacyPolicyButton' and method 'onRetailerPrivacyPolicyClicked'");
        target.mRetailerPrivacyPolicyButton = (Button) finder.castView(view, R.id.about_retailerPrivacy_button, "field 'mRetailerPrivacyPolicyButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View clickedView
                            ) {
                        target.onRetailerPrivacyPolicyClicked();
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.about_mwgPrivacy_button, "field 'mPrivacyPolicyButton' and method 'onPrivacyPolicyClicked'");
        target.mPrivacyPolicyButton = (Button) finder.castView(view, R.id.about_mwgPrivacy_button, "field 'mPrivacyPolicyButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View clickedView
                            ) {
                        target.onPrivacyPolicyClicked();
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.about_coupons_privacy_policy, "field 'mCouponsPrivacyPolicyButton' and method 'onCouponsPrivacyPolicyClicked'");
        target.mCouponsPrivacyPolicyButton = (Button) finder.castView(view, R.id.about_coupons_privacy_policy, "field 'mCouponsPrivacyPolicyButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View clickedView
                            ) {
                        target.onCouponsPrivacyPolicyClicked();
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.about_changeLanguage_button, "field 'mLanguageButton' and method 'onLanguageButtonClicked'");
        target.mLanguageButton = (Button) finder.castView(view, R.id.about_changeLanguage_button, "field 'mLanguageButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View clickedView
                            ) {
                        target.onLanguageButtonClicked();
                    }
                });
        // The retailer website row is looked up only for its click handler. No field stores it, so
        // `reset` has nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.about_retailerWebsite_relativeLayout, "method 'onOpenChainWebsiteClicked'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View clickedView
                            ) {
                        target.onOpenChainWebsiteClicked();
                    }
                });
    }

    /**
     * Clears exactly the seven fields that `inject` assigned, so the fragment no longer holds
     * views from a destroyed layout. The click listeners stay attached to the views themselves and
     * are not removed here.
     */
    @Override public void reset(T target) {
        target.mAappNameTextView = null;
        target.mVersionTextView = null;
        target.mOpenMWGWebsiteButton = null;
        target.mRetailerPrivacyPolicyButton = null;
        target.mPrivacyPolicyButton = null;
        target.mCouponsPrivacyPolicyButton = null;
        target.mLanguageButton = null;
    }
}
