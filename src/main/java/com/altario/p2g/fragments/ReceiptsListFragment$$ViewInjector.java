/*
 * Binds the receipts list and its empty-state text view from a source view into
 * ReceiptsListFragment's fields, after the base injector has bound RefinableFragment's views;
 * reset clears them after the base reset.
 */
package com.altario.p2g.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.altario.ShopRiteCircular.R;

public class ReceiptsListFragment$$ViewInjector<T extends ReceiptsListFragment> extends RefinableFragment$$ViewInjector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    // Runs first so the refine strip and content stub are bound before this fragment's own views.
    super.inject(finder, target, source);

    View view;
    // Both lookups are optional, so an id missing from the layout is not an error at lookup time.
    view = finder.findOptionalView(source, R.id.receipts_list_view, null);
    target.receiptsListView = finder.castView(view, R.id.receipts_list_view, "field 'receiptsListView'");
    view = finder.findOptionalView(source, R.id.emptyElement, null);
    target.receiptsEmptyTextView = finder.castView(view, R.id.emptyElement, "field 'receiptsEmptyTextView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.receiptsListView = null;
    target.receiptsEmptyTextView = null;
  }
}
