/*
 * Lists the coupons held in DigitalCouponManager.displayedCoupons inside the content stub that
 * RefinableFragment provides, and ties the refine panel to the manager's couponFacets and
 * sortFacets. initFacets fetches coupons behind a progress dialog; handleCouponsRetrieveSuccess
 * dismisses it, replays a call that waited on sign-in and opens the filters from the facets.
 * fetchData filters and sorts the shared list in place and redraws the rows. Row taps open
 * CouponsDetailActivity at the row index, and button taps clip through addToShoppingList with this
 * fragment as the callback.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.activities.CouponsDetailActivity;
import com.altario.p2g.business.DigitalCouponManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.callbacks.CouponsRetrieveDelegate;
import com.altario.p2g.business.callbacks.CouponsUpdateDelegate;
import com.altario.p2g.gui.adapters.CouponsAdapter;
import com.altario.p2g.gui.delegates.CouponsDelegate;
import com.altario.util.ActivityUtil;

import java.util.ArrayList;

/**
 * The digital coupons of the chain (or of the signed-in card), filtered by category and sorted
 * through the refine panel. A coupon's button clips it to the card, and a row opens its details.
 */
public class CouponsListingFragment extends RefinableFragment implements CouponsRetrieveDelegate, CouponsDelegate, CouponsUpdateDelegate {

    /**
     * Found in the layout inflated into the stub; subclasses use it to scroll to a coupon.
     */
    protected ListView couponsListView;
    /**
     * Shown by the list when it has no rows; the retrieve callbacks pick its text.
     */
    protected TextView emptyTextView;
    /**
     * Wraps the manager's list itself, so changes to that list show after notifyDataSetChanged.
     */
    protected CouponsAdapter couponsAdapter;

    public static CouponsListingFragment newInstance() {
        return new CouponsListingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        // The stub must be inflated before the lookups below, because the list and empty text only
        // exist in this layout.
        mContentStub.setLayoutResource(R.layout.p2g_coupons_list_fragment);
        mContentStub.inflate();

        couponsListView = (ListView) v.findViewById(R.id.coupons_list);
        emptyTextView = (TextView) v.findViewById(R.id.coupons_empty_text);
        // Row callbacks (clip and open) come back to this fragment through CouponsDelegate.
        couponsAdapter = new CouponsAdapter(getActivity(), DigitalCouponManager.getInstance().displayedCoupons, this);
        couponsListView.setAdapter(couponsAdapter);
        couponsListView.setEmptyView(emptyTextView);

        // After a restore the coupons the manager still holds are shown again; a fresh start
        // fetches them in initFacets.
        if (savedInstanceState != null) {
            // Rebuilds the refine panel from the facets still held by the manager.
            openFilters(DigitalCouponManager.getInstance().couponFacets, DigitalCouponManager.getInstance().sortFacets);
        }
        return v;
    }

    @Override
    protected int getAdPlacement() {
        return 4;
    }

    @Override
    protected void setFilterFacets(ArrayList<Facet> facets) {
        // Facets chosen in the refine panel are kept on the manager, which fetchData filters by.
        DigitalCouponManager.getInstance().couponFacets = facets;
    }

    @Override
    protected void setSortFacets(ArrayList<Facet> facets) {
        DigitalCouponManager.getInstance().sortFacets = facets;
    }

    /**
     * The coupons are filtered and sorted in memory; nothing is fetched again.
     */
    @Override
    protected void fetchData() {
        DigitalCouponManager manager = DigitalCouponManager.getInstance();
        manager.filterByFacets();
        // The sort runs after filtering, on the list the adapter shows, so the rows come out
        // filtered and in order.
        manager.applySortCriteria(manager.displayedCoupons);
        couponsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initFacets() {
        // Dismissed by whichever retrieve callback answers.
        ActivityUtil.showProgressDialog(getActivity());
        DigitalCouponManager.getInstance().fetchCoupons(this, MenuEnum.COUPONS_ITEM);
    }

    /**
     * Back from the sign-in that a clip asked for, the coupons are fetched again for the card; the
     * clip is replayed once they are in.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both checks are needed: a pending resume without a completed sign-in does not fetch
        // again.
        if (SignInManager.getInstance().resumeAfterSignIn && SignInManager.isSignedIn()) {
            initFacets();
        }
    }

    @Override
    public void handleCouponsRetrieveSuccess() {
        // Dismissed through the activity before the isAdded check, so the dialog goes away even
        // when the fragment has left.
        ActivityUtil.dismissProgressDialogForActivity(getActivity());
        if (SignInManager.getInstance().resumeAfterSignIn) {
            // Cleared before the replay so the pending call runs once and a later onResume does
            // not fetch again.
            SignInManager.getInstance().resumeAfterSignIn = false;
            SignInManager.getInstance().runNextPendingCall();
        }
        if (isAdded()) {
            emptyTextView.setText(R.string.coupons_empty_text);
            // The facets are built from the loaded coupons, so the refine panel is set up now.
            openFilters(DigitalCouponManager.getInstance().couponFacets, DigitalCouponManager.getInstance().sortFacets);
        }
    }

    @Override
    public void handleCouponsRetrieveError(String errorMessage) {
        ActivityUtil.dismissProgressDialogForActivity(getActivity());
        if (isAdded()) {
            // Only the message "coupons_not_found" counts as an empty result; any other message,
            // null included, shows the connection error.
            emptyTextView.setText("coupons_not_found".equals(errorMessage) ? R.string.coupons_empty_text : R.string.message_connectionError);
        }
    }

    /**
     * Only an available coupon is clipped; a taken one stays as it is.
     */
    @Override
    public void onCouponClicked(Coupon coupon) {
        if (WSConstants.statusAvailable.equals(coupon.state)) {
            // This fragment is passed as the delegate, so the result comes to
            // handleCouponUpdateSuccess or handleCouponUpdateError below.
            DigitalCouponManager.getInstance().addToShoppingList(new Object[]{this, coupon});
        }
    }

    @Override
    public void onCouponIndexClicked(int index) {
        Intent intent = new Intent(getActivity(), CouponsDetailActivity.class);
        // The index is a position in displayedCoupons, the same list the details pager pages
        // through.
        intent.putExtra("Position", index);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void handleCouponUpdateSuccess(Coupon updatedCoupon) {
        if (isAdded()) {
            // Rows are redrawn from the shared list so the clipped coupon shows its new state.
            couponsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleCouponUpdateError() {
        if (isAdded()) {
            // Only shown while attached, because the dialog needs the activity.
            new AlertDialog.Builder(getActivity()).setMessage(R.string.coupon_clip_error)
                    .setPositiveButton(R.string.alert_ok, null).create().show();
        }
    }
}
