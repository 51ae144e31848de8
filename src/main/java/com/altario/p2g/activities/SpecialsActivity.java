/*
 * Lists one category's circular items. onCreate clears the manager's shared items list, binds an
 * adapter to that same list, and starts the load with a progress dialog. The manager answers
 * through handleItemsSuccess or handleItemsError, and both close the dialog. Each resume refreshes
 * the adapter and logs a page view. Row taps open the category details pager, and the row buttons
 * go to the row's quantity handler.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.callbacks.CircularItemsDelegate;
import com.altario.p2g.gui.adapters.CircularItemArrayAdapter;
import com.altario.p2g.gui.delegates.ProductRowDelegate;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

/**
 * The circular items of one category, the one held in SpecialsListManager.selectedCategory. A row
 * opens the product details; its buttons add the item to the shopping list or change its quantity.
 */
public class SpecialsActivity extends P2GSlideMainActivity implements CircularItemsDelegate, ProductRowDelegate {

    /**
     * Wraps manager.items itself, so after the list is filled or quantities change it only needs
     * notifyDataSetChanged.
     */
    private CircularItemArrayAdapter<CircularItem> itemAdapter;

    @Override
    public final int getLayoutResourceId() {
        return R.layout.p2g_specials;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SpecialsListManager manager = SpecialsListManager.getInstance();
        // Must be set before this screen starts, since its id drives the load and the details
        // extras.
        Category category = manager.selectedCategory;
        // A category named only by id (notification, deep link) gets the generic title.
        setTitleBar(category.categoryName != null ? category.categoryName : getString(R.string.mainWindow_tabBar_specialsText));

        ListView itemList = (ListView) findViewById(R.id.specials_item_list);
        // The category's items are loaded into the shared list, which the details pager reads too.
        manager.items.clear();
        itemAdapter = new CircularItemArrayAdapter<>(this, manager.items, this);
        itemList.setAdapter(itemAdapter);

        ActivityUtil.showProgressDialog(this);
        manager.loadCategoryItems(this, getStoreId(), category.categoryId);
    }

    /**
     * As on the circular screen, a notification launch uses the store the notification saved,
     * any other launch the saved "StoreId".
     */
    private String getStoreId() {
        // Enum constants are singletons, so == matches a NOTIFICATION extra; a missing extra is
        // null and reads the saved "StoreId" instead.
        if (getIntent().getSerializableExtra("fromScreen") == ProductDetailsEnum.NOTIFICATION) {
            return DataUtils.getProximityStoreId();
        }
        return DataUtils.getAppPreferences().getString("StoreId", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Quantities changed on the details screen are shown again.
        itemAdapter.notifyDataSetChanged();
        // Logged on every resume, including returns from the details screen.
        Logger.getInstance().logPageView("/planning/circular/category/");
    }

    @Override
    public void handleItemsSuccess() {
        ActivityUtil.dismissProgressDialogForActivity(this);
        // The manager has filled the shared list by now, so this redraws the rows from it.
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleItemsError(ErrorMessage errorMessage) {
        ActivityUtil.dismissProgressDialogForActivity(this);
        // For example, code 404 or 400 shows the get-specials error, while 500 shows the
        // connection error.
        int message = (errorMessage.code == 404 || errorMessage.code == 400)
                ? R.string.message_getSpecialsError : R.string.message_connectionError;
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.alert_ok, null).create().show();
    }

    /**
     * A row tap: the details pager opens on this item of the category.
     */
    @Override
    public void onProductQuantityChanged(int position, ProductItem product) {
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        intent.putExtra(ProductItem.class.getCanonicalName(), product.getProductId());
        intent.putExtra("Position", position);
        // The category id comes from the manager's selected category, not from the product.
        intent.putExtra("categoryId", SpecialsListManager.getInstance().selectedCategory.categoryId);
        intent.putExtra("fromScreen", ProductDetailsEnum.CATEGORY);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onProductButtonClicked(Button btn, ProductListViewHolder holder, ProductItem item) {
        // Here the row button calls addItem, while the ad landing screen calls insertItemToList.
        holder.quantityHandlerView.getQuantityHandler().addItem(item, item.getCategoryId(), holder);
    }

    @Override
    public void onProductImageButtonClicked(ImageButton imageButton, ProductListViewHolder holder, ProductItem item) {
        // Plus and minus are told apart by view id, and other image buttons do nothing. "Specials
        // Listing" names this screen to the handler.
        if (imageButton.getId() == R.id.productRow_plus_button) {
            holder.quantityHandlerView.getQuantityHandler().incrementQuantity(item, holder, false, "Specials Listing");
        } else if (imageButton.getId() == R.id.productRow_minus_button) {
            holder.quantityHandlerView.getQuantityHandler().changeQuantity(item,
                    ShoppingListManager.getInstance().getSectionName(item.getCategoryId()), false, null, holder, "Specials Listing");
        }
    }
}
