/*
 * Chooses and adds the product details pager for the calling screen. onCreate reads the
 * ProductDetailsEnum in "fromScreen" and the product id. It then adds a fragment built from the
 * extras that screen sent, always tagged "parent". For the other screens it shows a progress
 * dialog and asks SpecialsListManager for the named circular item. As the
 * ProximityProductDetailsDelegate, this activity then either opens the proximity pager or forwards
 * to the circular page and finishes.
 */
package com.altario.p2g.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.p2g.data.enums.TypeNotificationEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.fragments.ProductDetailsAdFragment;
import com.altario.p2g.fragments.ProductDetailsCategoryFragment;
import com.altario.p2g.fragments.ProductDetailsCircularFragment;
import com.altario.p2g.fragments.ProductDetailsProximityFragment;
import com.altario.p2g.fragments.ProductDetailsShoppingListFragment;
import com.altario.p2g.gui.delegates.ProximityProductDetailsDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

/**
 * Hosts the product details pager that fits the screen named by the "fromScreen" extra: the
 * shopping list, a circular page, a category, an ad landing page, or a notification or deep link
 * naming one circular item, which is loaded before its pager opens.
 */
public class ProductDetailsActivity extends P2GSlideMainActivity implements ProximityProductDetailsDelegate {

    @Override
    public int getLayoutResourceId() {
        return R.layout.p2g_activity_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(getString(R.string.productDetail_title_text));

        ProductDetailsEnum fromScreen = (ProductDetailsEnum) getIntent().getSerializableExtra("fromScreen");
        // After a restore the fragment manager brings the pager back by itself. A subclass started
        // without "fromScreen" (ProductScanActivity) adds its own pager.
        if (savedInstanceState != null || fromScreen == null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        // Bundle.getLong gives 0 when the key is absent, as on the shopping-list path, which uses
        // only a position.
        long productId = extras.getLong(ProductItem.class.getCanonicalName());
        // Each case reads only the keys its caller puts. The ad landing page, for example, sends
        // Position, the product id and categoryId, which become ProductDetailsAdFragment's
        // arguments.
        switch (fromScreen) {
            case SHOPPING_LIST:
                openDetails(ProductDetailsShoppingListFragment.newInstance(extras.getInt("Position")));
                break;
            case CIRCULAR_PAGE:
                openDetails(ProductDetailsCircularFragment.newInstance(extras.getInt("page.number"), extras.getInt("Position"), productId));
                break;
            case CATEGORY:
                openDetails(ProductDetailsCategoryFragment.newInstance(extras.getLong("categoryId"), extras.getInt("Position"), productId));
                break;
            case AD_LANDING_PAGE:
                openDetails(ProductDetailsAdFragment.newInstance(extras.getInt("Position"), productId, extras.getLong("categoryId")));
                break;
            default:
                // A notification or a deep link names a circular and an item; the item is loaded
                // first and comes back through onProductSelected or onDetailsDismissed.
                ActivityUtil.showProgressDialog(this);
                // The item is looked up for the proximity store id that DataUtils returns.
                SpecialsListManager.getInstance().handleProductDetailsNotification(DataUtils.getProximityStoreId(),
                        extras.getString("circularId"), extras.getString("itemId"), this);
                break;
        }
    }

    /**
     * The pager is added under the tag "parent", which BaseProductFragment looks up.
     */
    private void openDetails(Fragment fragment) {
        // Every caller runs while the container holds no pager yet, so add is used, not replace.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "parent").commit();
    }

    @Override
    public void onProductSelected(CircularItem item) {
        // Closes the dialog from onCreate's default case; the pager then opens at position 0 in
        // the loaded item's category.
        ActivityUtil.dismissProgressDialogForActivity(this);
        openDetails(ProductDetailsProximityFragment.newInstance(getIntent().getStringExtra("circularId"), getIntent().getStringExtra("itemId"),
                item.getCategoryId(), 0, (TypeNotificationEnum) getIntent().getSerializableExtra("typeNotification")));
    }

    /**
     * The item could not be loaded, so its circular is shown instead.
     */
    @Override
    public void onDetailsDismissed() {
        ActivityUtil.dismissProgressDialogForActivity(this);
        Intent intent = new Intent(this, CircularPageViewActivity.class);
        intent.putExtra("circularId", getIntent().getStringExtra("circularId"));
        // NOTIFICATION tells the circular screen how it was started, and the typeNotification
        // extra is carried along unchanged.
        intent.putExtra("fromScreen", ProductDetailsEnum.NOTIFICATION);
        intent.putExtra("typeNotification", getIntent().getSerializableExtra("typeNotification"));
        // CLEAR_TOP drops any activities above an existing circular page instance, and finish()
        // removes this screen, so back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
