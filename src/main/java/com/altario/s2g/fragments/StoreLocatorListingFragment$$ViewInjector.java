/*
 * Binds the view with id store_locator_list in the source to the fragment's storeListingListView,
 * failing if that view is absent, and sets the field back to null on reset.
 */
package com.altario.s2g.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.altario.ShopRiteCircular.R;

public class StoreLocatorListingFragment$$ViewInjector<T extends com.altario.s2g.fragments.StoreLocatorListingFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.store_locator_list, "field 'storeListingListView'");
    target.storeListingListView = finder.castView(view, R.id.store_locator_list, "field 'storeListingListView'");
  }

  @Override public void reset(T target) {
    target.storeListingListView = null;
  }
}
