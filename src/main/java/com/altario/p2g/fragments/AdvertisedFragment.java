/*
 * Wraps a subclass's screen in a shared layout that holds a banner ad. onCreateView inflates that
 * layout, exposes a view stub that the subclass fills with its own content, and creates and loads
 * the ad using the subclass's placement. The lifecycle overrides resume, pause and destroy the ad
 * along with the fragment. Ad app events are handed on as deep links.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.ShopRiteCircular.R;
import com.altario.util.AdParams;
import com.altario.util.AdViewHelper;

public abstract class AdvertisedFragment extends Fragment implements AppEventListener {

    /**
     * Set in onCreateView, so subclasses must call super.onCreateView before inflating their
     * layout into it.
     */
    protected ViewStub nonAdvertisableContainer;
    public PublisherAdView adView;
    private AdViewHelper adViewHelper;
    private LinearLayout adContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.advertisable_base_layout, container, false );
        nonAdvertisableContainer = (ViewStub) view.findViewById( R.id.main_non_advertisable_container );
        adContainer = (LinearLayout) view.findViewById( R.id.small_ad_banner_layout );

        adViewHelper = new AdViewHelper();
        AdParams.Builder builder = new AdParams.Builder();
        // The subclass's placement becomes the page number. The view is created from params built
        // before tileIndex is set, and the params used for loading are built again with tileIndex
        // 1.
        builder.pageNumber = getAdPlacement();
        adView = adViewHelper.createAdView( getActivity(), builder.build(), this );
        adContainer.addView( adView );
        builder.tileIndex = 1;
        AdParams adParams = builder.build();
        adViewHelper.loadAd( getActivity(), adView, adParams );
        return view;
    }

    /**
     * Placement number for this screen, sent as the ad page number.
     */
    protected abstract int getAdPlacement();

    @Override
    public void onDestroyView() {
        // The container is emptied before the ad is destroyed, so the layout no longer holds the
        // destroyed view.
        if( adView != null ) {
            adContainer.removeAllViews();
            adView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if( adView != null ) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if( adView != null ) {
            adView.pause();
        }
    }

    @Override
    public void onAppEvent( String eventName, String eventInfo) {
        // Only eventInfo is passed on, and the event name is not used.
        AdViewHelper.handleAdDeepLink( getActivity(), eventInfo );
    }
}
