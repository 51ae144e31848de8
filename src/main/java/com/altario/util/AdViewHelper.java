/*
 * Creates banner ad views and loads ads into them for the app's screens. createAdView sizes a view
 * from integer resources, sets the ad unit from the configuration and attaches an app-event
 * listener. A caller then calls loadAd, which targets the request with the AdParams values and the
 * stored store id. handleAdDeepLink is the step a listener can use to turn an ad's app event into
 * navigation, by passing the link to the DeepLinker activity.
 */
package com.altario.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.common.activities.DeepLinker;

/**
 * Makes the banner ad views of the screens and asks for their ads, targeted at the page, tile,
 * carousel slot and selected store.
 */
public class AdViewHelper {

    /**
     * A banner view for the configured ad unit; its app events go to the listener.
     */
    public PublisherAdView createAdView(Context context, AdParams params, AppEventListener listener) {
        final PublisherAdView adView = new PublisherAdView(context);
        // The two integer resources are passed straight to AdSize, so they are read as
        // density-independent width and height, not pixels.
        adView.setAdSizes(new AdSize(context.getResources().getInteger(R.integer.google_ads_width),
                context.getResources().getInteger(R.integer.google_ads_height)));
        // The ad unit comes from the configuration downloaded at start-up, so this must run after
        // ConfigurationManager holds the "AdUnitID" value.
        adView.setAdUnitId(ConfigurationManager.getInstance().getValue("AdUnitID"));
        adView.setAppEventListener(listener);
        return adView;
    }

    /**
     * Asks for an ad for the view; the view's AdListener hears how it went.
     */
    public void loadAd(Context context, PublisherAdView adView, AdParams params) {
        final PublisherAdRequest.Builder request = new PublisherAdRequest.Builder()
                .addCustomTargeting("page", String.valueOf(params.pageNumber))
                .addCustomTargeting("tile", String.valueOf(params.tileIndex))
                .addCustomTargeting("store", DataUtils.getAppPreferences().getString("StoreId", ""));
        // A position of 0 marks an ad outside a carousel, so no "pos" key is sent at all; for
        // example the third carousel slot sends pos=3.
        if (params.position > 0) {
            request.addCustomTargeting("pos", String.valueOf(params.position));
        }
        adView.loadAd(request.build());
    }

    /**
     * An ad's app event carries a deep link into the app; it is opened like any other link.
     */
    public static void handleAdDeepLink(Activity activity, String link) {
        // Sending the link as the intent's data to DeepLinker lets an ad link go through the same
        // routing as links from outside the app.
        final Intent intent = new Intent(activity, DeepLinker.class);
        intent.setData(Uri.parse(link));
        activity.startActivity(intent);
    }
}
