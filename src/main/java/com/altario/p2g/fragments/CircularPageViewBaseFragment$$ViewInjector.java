/*
 * Binds a CircularPageViewBaseFragment to its inflated layout. inject, reached through
 * ButterKnife.inject in onCreateView, finds the image view, retry button, spinner and error text
 * by id, stores them in the fragment's fields and attaches the two click listeners. reset, reached
 * through ButterKnife.reset in onDestroyView, clears the four fields.
 */
package com.altario.p2g.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.altario.ShopRiteCircular.R;
import com.altario.p2g.gui.misc.TouchImageView;

public class CircularPageViewBaseFragment$$ViewInjector<T extends CircularPageViewBaseFragment> implements Injector<T> {
    @Override
    public void inject(Finder finder, T target, Object source) {
        View view;
        // findRequiredView requires each id to exist in the layout, so every layout returned by
        // getLayoutId must contain all four views.
        view = (View) finder.findRequiredView(source, R.id.circulars_circularPage_imageView, "field 'circularPageImageView' and method 'onCircularImageViewClicked'");
        target.circularPageImageView = finder.castView(view, R.id.circulars_circularPage_imageView, "field 'circularPageImageView'");
        view.setOnClickListener(new CircularPageViewBaseFragment$$ViewInjector$1(this, target));
        view = (View) finder.findRequiredView(source, R.id.circular_image_retry_button, "field 'retryButton' and method 'onRetryButtonClicked'");
        target.retryButton = finder.castView(view, R.id.circular_image_retry_button, "field 'retryButton'");
        view.setOnClickListener(new CircularPageViewBaseFragment$$ViewInjector$2(this, target));
        target.progressBar = finder.castView((View) finder.findRequiredView(source, R.id.circular_page_view_spinner, "field 'progressBar'"), R.id.circular_page_view_spinner, "field 'progressBar'");
        target.retryTextView = finder.castView((View) finder.findRequiredView(source, R.id.circular_image_error_textView, "field 'retryTextView'"), R.id.circular_image_error_textView, "field 'retryTextView'");
    }

    @Override
    public void reset(T target) {
        // Nulling the fields drops the fragment's references to the destroyed views; they must not
        // be used again until the next inject.
        target.circularPageImageView = null;
        target.retryButton = null;
        target.progressBar = null;
        target.retryTextView = null;
    }
}
