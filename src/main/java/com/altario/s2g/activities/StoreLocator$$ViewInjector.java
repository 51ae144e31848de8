/*
 * Binds StoreLocator's views and its click and editor listeners from a finder source, then clears
 * the bound fields on reset. inject looks up each view ID, casts the result to the field's type
 * and stores it on the target. It reuses one local view, so each listener attaches to the view
 * found just before it. Only the radius slider is optional, and the location button is looked up
 * only to attach its click listener. reset nulls the five fields and leaves the listeners in
 * place.
 */
package com.altario.s2g.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altario.ShopRiteCircular.R;

/**
 * Auto generated View Injector initialized for {@link StoreLocator} by Butterknife
 */
public class StoreLocator$$ViewInjector<T extends StoreLocator> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // Reassigned before each lookup; every setter below acts on the view from the most recent
        // find call.
        View view;
        // Cast source to retrieve resources
        target.searchEditText = finder.castView((view = (View) finder.findRequiredView(source, R.id.storeLocator_enterZip_editText, "field 'searchEditText' and method 'onSearchFieldEditorAction'")), R.id.storeLocator_enterZip_editText, "field 'searchEditText'");

        // Set listeners
        ((TextView) view).setOnEditorActionListener(new SearchFieldEditorListener(this, target));
        target.navBarStoreLocatorListButton = finder.castView((view = (View) finder.findRequiredView(source, R.id.storeLocator_list_button, "field 'navBarStoreLocatorListButton' and method 'onClickStoreLocatorListbutton'")), R.id.storeLocator_list_button, "field 'navBarStoreLocatorListButton'");

        // Set listeners
        view.setOnClickListener(new ListButtonClickListener(this, target));
        target.navBarStoreLocatorMapButton = finder.castView((view = (View) finder.findRequiredView(source, R.id.storeLocator_map_button, "field 'navBarStoreLocatorMapButton' and method 'onClickStoreLocatorMapButton'")), R.id.storeLocator_map_button, "field 'navBarStoreLocatorMapButton'");

        // Set listeners
        view.setOnClickListener(new MapButtonClickListener(this, target));
        target.storeLocatorBar = finder.castView((view = (View) finder.findRequiredView(source, R.id.storeLocator_dragRadiusLayout_linearLayout, "field 'storeLocatorBar'")), R.id.storeLocator_dragRadiusLayout_linearLayout, "field 'storeLocatorBar'");

        // findOptionalView returns null instead of failing, so a layout without the slider is
        // accepted; StoreLocator.onCreate and searchStores check rangeSeekBar for null.
        target.rangeSeekBar = finder.castView((view = finder.findOptionalView(source, R.id.storeLocator_changeRadius_seekBar, null)), R.id.storeLocator_changeRadius_seekBar, "field 'rangeSeekBar'");

        // Set listeners
        view = (View) finder.findRequiredView(source, R.id.storeLocator_locationButton_imageView, "method 'onClickSearchStoresByCurrentLocation'");
        view.setOnClickListener(new CurrentLocationClickListener(this, target));
    }

    /**
     * Clears only the injected fields.
     */
    @Override
    public void reset(T target) {
        target.searchEditText = null;
        target.navBarStoreLocatorListButton = null;
        target.navBarStoreLocatorMapButton = null;
        target.storeLocatorBar = null;
        target.rangeSeekBar = null;
    }
}
