/*
 * Keeps the fragment's delivery URL and its store-specified flag in a Bundle, so both survive when
 * the fragment is recreated. Each key is prefixed with this class's name. save calls the parent
 * first, while restore calls it last. A null bundle leaves the target untouched.
 */
package com.altario.s2g.fragments;

import android.os.Bundle;

import icepick.Injector;

public class StoreInformationFragment$$Icicle<T extends StoreInformationFragment> extends Injector.Object<T> {
  private static final Injector.Helper keyHelper = new Injector.Helper("com.altario.s2g.fragments.StoreInformationFragment$$Icicle.");

  public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.deliveryUrl = keyHelper.getString(state, "fulfillmentDeliveryUrl");
    target.storeSpecified = keyHelper.getBoolean(state, "storeSpecified");
    super.restore(target, state);
  }

  public void save(T target, Bundle state) {
    super.save(target, state);
    keyHelper.putString(state, "fulfillmentDeliveryUrl", target.deliveryUrl);
    keyHelper.putBoolean(state, "storeSpecified", target.storeSpecified);
  }
}
