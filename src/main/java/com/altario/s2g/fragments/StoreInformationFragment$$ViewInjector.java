/*
 * Binds the fragment's view fields to views looked up by id in the source, and wires its click and
 * editor-action handlers. Each lookup goes through findRequiredView, whose description string
 * names the field or method that needs the view. castView then converts the view to the field's
 * type. Clicks are forwarded through debouncing listeners to the fragment's handler methods, and
 * the zip-code editor forwards actionId and event to its handler. reset nulls every field that
 * inject assigned, so the fragment drops its references to these views.
 */
package com.altario.s2g.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import com.altario.ShopRiteCircular.R;

public class StoreInformationFragment$$ViewInjector<T extends StoreInformationFragment> implements ButterKnife.Injector<T> {
  /**
   * The local view variable is reused for each view that needs both a field and a listener, so the
   * listener goes on the same object that is stored in the field.
   */
  @Override public void inject(Finder finder, final T target, Object source) {
    View view;
    target.addressText = finder.castView((View) finder.findRequiredView(source, R.id.store_details_address_street_tv, "field 'addressText'"), R.id.store_details_address_street_tv, "field 'addressText'");
    target.sisterStoreDivider = finder.findRequiredView(source, R.id.store_details_sister_store_layout_divider, "field 'sisterStoreDivider'");
    // This description names both the field and the method because one view serves both;
    // ButterKnife puts it into the failure message when the view is missing.
    view = finder.findRequiredView(source, R.id.store_details_delivery_enter_zipcode_et, "field 'zipCodeEditText' and method 'onZipCodeEditorAction'");
    target.zipCodeEditText = finder.castView(view, R.id.store_details_delivery_enter_zipcode_et, "field 'zipCodeEditText'");
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(TextView textView,
            int actionId,
            KeyEvent event) {
          return target.onZipCodeEditorAction(actionId, event);
        }
      });
    target.deliveryRangeResponseText = finder.castView((View) finder.findRequiredView(source, R.id.store_details_delivery_range_response_tv, "field 'deliveryRangeResponseText'"), R.id.store_details_delivery_range_response_tv, "field 'deliveryRangeResponseText'");
    view = finder.findRequiredView(source, R.id.storeLocator_preferredStore_button, "field 'preferredStoreBtn' and method 'onClickPreferredStore'");
    target.preferredStoreBtn = finder.castView(view, R.id.storeLocator_preferredStore_button, "field 'preferredStoreBtn'");
    // DebouncingOnClickListener ignores rapid repeated clicks, so a quick double tap does not run
    // onClickPreferredStore twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.onClickPreferredStore();
        }
      });
    view = finder.findRequiredView(source, R.id.store_details_phone_layout, "field 'phoneLayout' and method 'onClickPhoneLayout'");
    target.phoneLayout = finder.castView(view, R.id.store_details_phone_layout, "field 'phoneLayout'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.onClickPhoneLayout();
        }
      });
    target.deliveryRangeLayout = finder.castView((View) finder.findRequiredView(source, R.id.store_details_delivery_services_range_layout, "field 'deliveryRangeLayout'"), R.id.store_details_delivery_services_range_layout, "field 'deliveryRangeLayout'");
    target.deliveryRangeTitle = finder.castView((View) finder.findRequiredView(source, R.id.store_details_delivery_range_text, "field 'deliveryRangeTitle'"), R.id.store_details_delivery_range_text, "field 'deliveryRangeTitle'");
    target.sisterStoreTitle = finder.castView((View) finder.findRequiredView(source, R.id.store_details_sister_store_tag, "field 'sisterStoreTitle'"), R.id.store_details_sister_store_tag, "field 'sisterStoreTitle'");
    target.sisterStoreLayout = finder.castView((View) finder.findRequiredView(source, R.id.store_details_sister_store_layout, "field 'sisterStoreLayout'"), R.id.store_details_sister_store_layout, "field 'sisterStoreLayout'");
    target.sisterStoreInformationalText = finder.castView((View) finder.findRequiredView(source, R.id.store_details_sister_store_tv, "field 'sisterStoreInformationalText'"), R.id.store_details_sister_store_tv, "field 'sisterStoreInformationalText'");
    // The address layout is bound only for its click handler; no field keeps it, so reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.storeLocator_details_address_relativeLayout, "method 'onClickAddressLayout'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.onClickAddressLayout();
        }
      });
  }

  /**
   * reset must null each field that inject assigns; a field added to inject but not here would
   * keep its view referenced after the fragment's view is destroyed.
   */
  @Override public void reset(T target) {
    target.addressText = null;
    target.sisterStoreDivider = null;
    target.zipCodeEditText = null;
    target.deliveryRangeResponseText = null;
    target.preferredStoreBtn = null;
    target.phoneLayout = null;
    target.deliveryRangeLayout = null;
    target.deliveryRangeTitle = null;
    target.sisterStoreTitle = null;
    target.sisterStoreLayout = null;
    target.sisterStoreInformationalText = null;
  }
}
