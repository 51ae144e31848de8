/*
 * Click listener that the view injector puts on the retry button. Each click that passes the
 * DebouncingOnClickListener debounce calls the fragment's onRetryButtonClicked, which hides the
 * retry views and reloads the image.
 */
package com.altario.p2g.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class CircularPageViewBaseFragment$$ViewInjector$2 extends DebouncingOnClickListener {
    final CircularPageViewBaseFragment$$ViewInjector injector;
    final CircularPageViewBaseFragment fragment;

    CircularPageViewBaseFragment$$ViewInjector$2(CircularPageViewBaseFragment$$ViewInjector injector, CircularPageViewBaseFragment circularPageViewBaseFragment) {
        super();
        this.injector = injector;
        fragment = circularPageViewBaseFragment;
    }

    @Override
    public void doClick(View view) {
        fragment.onRetryButtonClicked();
    }
}
