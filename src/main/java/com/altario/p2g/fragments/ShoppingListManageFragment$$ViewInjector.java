/*
 * Binds the manage-list fragment's five buttons and three separator views from an inflated layout
 * into its fields, and nulls them again on reset. inject looks up each id through the finder in
 * the source object, which the fragment passes as the root view given to ButterKnife.inject, and
 * fails with the quoted field description if a view is absent. The fragment reads these fields
 * directly, so reset must run only once they are no longer used.
 */
package com.altario.p2g.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.altario.ShopRiteCircular.R;

public class ShoppingListManageFragment$$ViewInjector<T extends ShoppingListManageFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView converts the found View to the field's declared type, Button here, so a layout id
    // bound to a different widget type fails at this step rather than later.
    view = finder.findRequiredView(source, R.id.shoppingList_deleteAllItems_button, "field 'clearAllItemsButton'");
    target.clearAllItemsButton = finder.castView(view, R.id.shoppingList_deleteAllItems_button, "field 'clearAllItemsButton'");
    view = finder.findRequiredView(source, R.id.shoppingList_deleteAllCheckedItems_button, "field 'clearAllCheckedOffItemsButton'");
    target.clearAllCheckedOffItemsButton = finder.castView(view, R.id.shoppingList_deleteAllCheckedItems_button, "field 'clearAllCheckedOffItemsButton'");
    view = finder.findRequiredView(source, R.id.shoppingList_uncheckAllItems_button, "field 'uncheckAllItemsButton'");
    target.uncheckAllItemsButton = finder.castView(view, R.id.shoppingList_uncheckAllItems_button, "field 'uncheckAllItemsButton'");
    view = finder.findRequiredView(source, R.id.shoppingList_emailList_button, "field 'emailListButton'");
    target.emailListButton = finder.castView(view, R.id.shoppingList_emailList_button, "field 'emailListButton'");
    view = finder.findRequiredView(source, R.id.shoppingList_cancel_button, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.shoppingList_cancel_button, "field 'cancelButton'");
    // The separators are plain View fields, so the found view is assigned without any cast.
    view = finder.findRequiredView(source, R.id.separator_1, "field 'manageListEmailShoppingListSeparator'");
    target.manageListEmailShoppingListSeparator = view;
    view = finder.findRequiredView(source, R.id.separator_2, "field 'manageListClearItemsSeparator'");
    target.manageListClearItemsSeparator = view;
    view = finder.findRequiredView(source, R.id.separator_3, "field 'manageListClearCheckedOffItemsSeparator'");
    target.manageListClearCheckedOffItemsSeparator = view;
  }

  /**
   * Clears all eight references so the fragment holds no views after teardown; any later read of
   * these fields, such as in onClick, sees null.
   */
  @Override public void reset(T target) {
    target.clearAllItemsButton = null;
    target.clearAllCheckedOffItemsButton = null;
    target.uncheckAllItemsButton = null;
    target.emailListButton = null;
    target.cancelButton = null;
    target.manageListEmailShoppingListSeparator = null;
    target.manageListClearItemsSeparator = null;
    target.manageListClearCheckedOffItemsSeparator = null;
  }
}
