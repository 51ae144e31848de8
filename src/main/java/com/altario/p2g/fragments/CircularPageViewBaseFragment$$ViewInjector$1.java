/*
 * Click listener that the view injector puts on the circular page image view. Each click that
 * passes the DebouncingOnClickListener debounce is forwarded, with the clicked view, to the
 * fragment's onCircularImageViewClicked.
 */
package com.altario.p2g.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class CircularPageViewBaseFragment$$ViewInjector$1 extends DebouncingOnClickListener {
    final CircularPageViewBaseFragment$$ViewInjector injector;
    final CircularPageViewBaseFragment fragment;

    CircularPageViewBaseFragment$$ViewInjector$1(CircularPageViewBaseFragment$$ViewInjector injector, CircularPageViewBaseFragment circularPageViewBaseFragment) {
        super();
        this.injector = injector;
        fragment = circularPageViewBaseFragment;
    }

    @Override
    public void doClick(View view) {
        fragment.onCircularImageViewClicked(view);
    }
}
