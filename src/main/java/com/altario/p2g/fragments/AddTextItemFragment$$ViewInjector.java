/*
 * Looks up the add-item screen's category button, name field, speak button and add button in the
 * inflated layout, and routes their clicks and editor actions to the fragment's handler methods.
 * inject needs the layout to exist, since every lookup requires its view. reset clears the three
 * stored fields when the view is torn down.
 */
package com.altario.p2g.fragments;

import butterknife.ButterKnife;

import com.altario.ShopRiteCircular.R;

public class AddTextItemFragment$$ViewInjector<T extends AddTextItemFragment> extends Object implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    android.view.View view;
    // findRequiredView fails when the id is absent, and the description string names the field and
    // method for that error.
    view = finder.findRequiredView(source, R.id.add_free_text_item_spinner, "field 'mSpinnerButton' and method 'onClickAddFreeItemFromSpinner'");
    target.mSpinnerButton = finder.castView(view, R.id.add_free_text_item_spinner, "field 'mSpinnerButton'");
    // The debouncing listener drops a click that comes too soon after a previous one, so a double
    // tap does not open two dialogs.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.onClickAddFreeItemFromSpinner();
        }
      });
    view = finder.findRequiredView(source, R.id.add_free_text_item_name_field, "field 'mItemNameEditText' and method 'onEditorActionAddItem'");
    target.mItemNameEditText = finder.castView(view, R.id.add_free_text_item_name_field, "field 'mItemNameEditText'");
    ((android.widget.TextView) view).setOnEditorActionListener(
      new android.widget.TextView.OnEditorActionListener() {
        public boolean onEditorAction(android.widget.TextView p0, int p1, android.view.KeyEvent p2) {
          // The fragment's handler always returns true, which tells the TextView the action was
          // consumed.
          return target.onEditorActionAddItem(p0, p1, p2);
        }
      });
    view = finder.findRequiredView(source, R.id.add_free_text_item_speak, "field 'mSpeakItemNameButton' and method 'onClickSpeakFreeTextItemName'");
    target.mSpeakItemNameButton = finder.castView(view, R.id.add_free_text_item_speak, "field 'mSpeakItemNameButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.onClickSpeakFreeTextItemName();
        }
      });
    // The add button is bound only to its click handler, and no field keeps a reference to it.
    view = finder.findRequiredView(source, R.id.add_free_text_item_addButton, "method 'onClickAddToList'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.onClickAddToList(p0);
        }
      });
  }

  @Override
  public void reset(T target) {
    target.mSpinnerButton = null;
    target.mItemNameEditText = null;
    target.mSpeakItemNameButton = null;
  }
}
