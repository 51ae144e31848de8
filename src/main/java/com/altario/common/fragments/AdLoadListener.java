/*
 * Listens to one ad view while the carousel is loading and counts its final outcome into the
 * owning fragment. A success adds the view to fragment.adViews; a final failure only counts. When
 * fragment.adsProcessed reaches expectedAdCount, finishAdLoading runs. Failures are retried
 * through fragment.adViewHelper, with attempts tracked in retryCounts under the view's Integer
 * tag. All callbacks are ignored once fragment.adsLoaded is set.
 */
package com.altario.common.fragments;

import android.util.Log;
import android.util.SparseIntArray;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.util.AdParams;

public class AdLoadListener extends AdListener {

  final BaseAdCarouselFragment fragment;
  final PublisherAdView adView;

  final SparseIntArray retryCounts;

  final int adIndex;

  public AdLoadListener(
      BaseAdCarouselFragment fragment,
      PublisherAdView adView,
      SparseIntArray retryCounts,
      int adIndex) {
    this.fragment = fragment;
    this.adView = adView;
    this.retryCounts = retryCounts;
    this.adIndex = adIndex;
  }

  @Override
  public final void onAdLoaded() {

    // Callbacks after loading has finished, such as a timeout, are dropped so the view is not
    // added to a carousel already built.
    if (!fragment.adsLoaded) {
      fragment.adViews.add(adView);
      fragment.adsProcessed++;

      if (fragment.adsProcessed == fragment.expectedAdCount) {
        fragment.finishAdLoading();
      }
    }
  }

  @Override
  public final void onAdFailedToLoad(int i) {
    if (!fragment.adsLoaded) {
      // A SparseIntArray returns 0 for a missing key, so the first failure reads 0. The trace goes
      // 0, then 1, then 2, and the third failure stops retrying and counts the ad as processed.
      int retryCount = retryCounts.get((int) adView.getTag());

      if (retryCount >= 2) {
        fragment.adsProcessed++;

        if (fragment.adsProcessed == fragment.expectedAdCount) {
          fragment.finishAdLoading();
        }

      } else {

        retryCounts.put((int) adView.getTag(), retryCount + 1);

        Log.d("Ads", String.format(
                "Failed to load ad %d, retrying %d more times",
                adIndex,
                (2 - retryCount) + 1)
        );

        // The retry asks again for the same slot: page from the fragment's adType, position from
        // adIndex, tile index 1.
        AdParams.Builder builder = new AdParams.Builder();
        builder.pageNumber = fragment.adType;
        builder.position = adIndex;
        builder.tileIndex = 1;
        AdParams adParams = builder.build();

        fragment.adViewHelper.loadAd(
                fragment.getActivity(),
                adView,
                adParams);
      }
    }
  }
}
