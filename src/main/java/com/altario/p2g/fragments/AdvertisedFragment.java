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

/**
 * Base for screens with a banner ad. Subclasses inflate their own layout into
 * nonAdvertisableContainer and supply the page number through getAdPlacement.
 */
public abstract class AdvertisedFragment extends Fragment implements AppEventListener {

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
        // The same page number is used both to create the view and to load the ad. The load
        // request also sets tile index 1.
        adView = adViewHelper.createAdView( getActivity(), new AdParams.Builder().pageNumber( getAdPlacement() ).build(), this );
        adContainer.addView( adView );
        AdParams adParams = new AdParams.Builder().tileIndex( 1 ).pageNumber( getAdPlacement() ).build();
        adViewHelper.loadAd( getActivity(), adView, adParams );
        return view;
    }

    protected abstract int getAdPlacement();

    @Override
    public void onDestroyView() {
        // adView is set only in onCreateView. The null checks cover lifecycle calls made before
        // any view exists.
        if( adView != null ) {
            adContainer.removeAllViews();
            adView.a.a();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if( adView != null ) {
            adView.a.d();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if( adView != null ) {
            adView.a.c();
        }
    }

    @Override
    public void onAppEvent( String eventName, String eventInfo) {
        AdViewHelper.handleAdDeepLink( getActivity(), eventInfo );
    }
}
