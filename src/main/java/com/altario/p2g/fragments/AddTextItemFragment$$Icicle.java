/*
 * Keeps the fragment's selected category position in a Bundle, so the category choice survives the
 * fragment being recreated.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;

import icepick.Injector;

public class AddTextItemFragment$$Icicle<T extends AddTextItemFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.altario.p2g.fragments.AddTextItemFragment$$Icicle.");

  public void restore(T target, Bundle state) {
    // A null Bundle means nothing was saved, so the field keeps its current value.
    if (state == null) {
      return;
    }
    target.selectedCategoryPosition = H.getInt(state, "mSelectedCategoryPosition");
    super.restore(target, state);
  }

  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mSelectedCategoryPosition", target.selectedCategoryPosition);
  }
}
