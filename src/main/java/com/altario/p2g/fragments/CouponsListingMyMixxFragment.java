/*
 * Shows MyMixxHeaderFragment as a child above a list backed by DigitalCouponManager's
 * displayedCoupons. Each time the view is made it starts two separate requests, the MY_MIXX
 * coupons and the total value of the card's coupons, both answered to this fragment. The coupon
 * callbacks hide the header's loading spinner and redraw the list; the value callbacks write the
 * value, or "Error code", into the header's summary item at the index read from configuration key
 * MyMixxClippedCouponsPosition. A successful clip redraws the rows and asks for the total value
 * again.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.activities.CouponsDetailActivity;
import com.altario.p2g.business.DigitalCouponManager;
import com.altario.p2g.business.callbacks.CouponsRetrieveDelegate;
import com.altario.p2g.business.callbacks.CouponsTotalValueDelegate;
import com.altario.p2g.business.callbacks.CouponsUpdateDelegate;
import com.altario.p2g.gui.adapters.CouponsAdapter;
import com.altario.p2g.gui.delegates.CouponsDelegate;

/**
 * The MyMixx screen: the summary tiles of MyMixxHeaderFragment above the first available coupons
 * of the card. This fragment fills the clipped coupons tile with the value of the coupons on the
 * card.
 */
public class CouponsListingMyMixxFragment extends Fragment implements CouponsRetrieveDelegate, CouponsTotalValueDelegate,
        CouponsDelegate, CouponsUpdateDelegate {

    /**
     * The child that owns the summary tiles and the loading spinner; created once and found again
     * after a restore.
     */
    private MyMixxHeaderFragment headerFragment;
    /**
     * Wraps the manager's shared list, so the coupons fetched for MY_MIXX show after
     * notifyDataSetChanged.
     */
    private CouponsAdapter couponsAdapter;

    public static CouponsListingMyMixxFragment newInstance() {
        return new CouponsListingMyMixxFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p2g_coupons_mymixx_fragment, container, false);

        // On a fresh start the header is added; after a restore the child manager has brought it
        // back already, and adding it again would place a second header in the container.
        if (savedInstanceState == null) {
            headerFragment = new MyMixxHeaderFragment();
            getChildFragmentManager().beginTransaction().add(R.id.my_mixx_header_container, headerFragment).commit();
        } else {
            // Looked up by its container id, the same one it was added to.
            headerFragment = (MyMixxHeaderFragment) getChildFragmentManager().findFragmentById(R.id.my_mixx_header_container);
        }

        ListView couponsListView = (ListView) view.findViewById(R.id.coupons_list);
        couponsAdapter = new CouponsAdapter(getActivity(), DigitalCouponManager.getInstance().displayedCoupons, this);
        couponsListView.setAdapter(couponsAdapter);

        // Both requests run on every view creation, restores included, and their answers may
        // arrive in either order.
        DigitalCouponManager.getInstance().fetchCoupons(this, MenuEnum.MY_MIXX);
        DigitalCouponManager.getInstance().fetchCouponsTotalValue(this);
        return view;
    }

    @Override
    public void handleCouponsRetrieveSuccess() {
        if (isAdded()) {
            // The spinner lives in the header, not in this layout.
            headerFragment.couponsLoadingProgress.setVisibility(View.GONE);
            couponsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleCouponsRetrieveError(String errorMessage) {
        if (isAdded()) {
            // On failure only the spinner is hidden; the list keeps whatever the shared list
            // holds.
            headerFragment.couponsLoadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleCouponsTotalValueSuccess() {
        if (isAdded()) {
            // The configured value is parsed as an integer index, for example "2" updates summary
            // item 2; the value shown is the manager's totalValue.
            headerFragment.updateSummaryItem(Integer.valueOf(ConfigurationManager.getInstance().getValue("MyMixxClippedCouponsPosition")),
                    DigitalCouponManager.getInstance().totalValue, R.drawable.brandable_icon_main_coupons,
                    getString(R.string.mymixx_items_coupons_text), MenuEnum.CLIPPED_COUPONS);
        }
    }

    @Override
    public void handleCouponsTotalValueError() {
        if (isAdded()) {
            // Same summary item as on success, with the literal text "Error code" in place of the
            // value.
            headerFragment.updateSummaryItem(Integer.valueOf(ConfigurationManager.getInstance().getValue("MyMixxClippedCouponsPosition")),
                    "Error code", R.drawable.brandable_icon_main_coupons, getString(R.string.mymixx_items_coupons_text), MenuEnum.CLIPPED_COUPONS);
        }
    }

    /**
     * Only an available coupon is clipped; a taken one stays as it is.
     */
    @Override
    public void onCouponClicked(Coupon coupon) {
        if (WSConstants.statusAvailable.equals(coupon.state)) {
            // This fragment is the delegate, so the clip result comes to handleCouponUpdateSuccess
            // or handleCouponUpdateError here.
            DigitalCouponManager.getInstance().addToShoppingList(new Object[]{this, coupon});
        }
    }

    @Override
    public void onCouponIndexClicked(int index) {
        Intent intent = new Intent(getActivity(), CouponsDetailActivity.class);
        // Index into displayedCoupons, the list the details screen pages through.
        intent.putExtra("Position", index);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * A clipped coupon raises the value on the card, so the value is fetched again.
     */
    @Override
    public void handleCouponUpdateSuccess(Coupon updatedCoupon) {
        if (isAdded()) {
            couponsAdapter.notifyDataSetChanged();
            DigitalCouponManager.getInstance().fetchCouponsTotalValue(this);
        }
    }

    @Override
    public void handleCouponUpdateError() {
        if (isAdded()) {
            // Shown only while attached, because the dialog needs the activity.
            new AlertDialog.Builder(getActivity()).setMessage(R.string.coupon_clip_error)
                    .setPositiveButton(R.string.alert_ok, null).create().show();
        }
    }
}
