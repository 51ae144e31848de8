/*
 * Binds RefinableFragment's refine strip and content stub from a source view. The strip is
 * required, so its lookup throws when the id is absent, while the stub is optional. reset nulls
 * both, and the subclass injector calls these before binding its own views.
 */
package com.altario.p2g.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.altario.ShopRiteCircular.R;

public class RefinableFragment$$ViewInjector<T extends RefinableFragment> implements Injector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.selected_filter_layout_view, "field 'mRefineHorizontalScrollView'");
    target.mRefineHorizontalScrollView = finder.castView(view, R.id.selected_filter_layout_view, "field 'mRefineHorizontalScrollView'");
    view = finder.findOptionalView(source, R.id.refinable_fragment_content, null);
    target.mContentStub = finder.castView(view, R.id.refinable_fragment_content, "field 'mContentStub'");
  }

  @Override public void reset(T target) {
    target.mRefineHorizontalScrollView = null;
    target.mContentStub = null;
  }
}
