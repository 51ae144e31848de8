/*
 * Handles the reply to the request that loads the selected coupon onto the user's loyalty card. On
 * success it zeroes stockCount on dirty local products whose source is DigitalCoupons and marks
 * the selected coupon taken in the in-memory lists. It also saves the coupon to the local shopping
 * list, counts a rating action and notifies the delegate. On failure it logs, resets rating
 * actions unless the code is -1, and notifies the delegate. In both cases the selected coupon is
 * cleared last.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.logging.Logger;
import com.altario.p2g.business.callbacks.CouponsUpdateDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

import java.util.ArrayList;

class DigitalCouponManager$3 implements WSCompletionHandler {
    final DigitalCouponManager manager;
    final CouponsUpdateDelegate delegate;

    DigitalCouponManager$3(DigitalCouponManager manager,CouponsUpdateDelegate delegate) {
        super();
        this.manager = manager;
        this.delegate = delegate;
    }

    @Override
    public void onCompletion(Object responseObject, ErrorMessage error) {
        if (error == null) {
            ArrayList<ProductItem> dirtyProducts = ApplicationDatabaseAdapter
                    .getInstance().getDirtyProducts();

            if (dirtyProducts != null && !dirtyProducts.isEmpty()) {
                for (ProductItem prodItem : dirtyProducts) {
                    if (prodItem.getSource().equals("DigitalCoupons")) {
                        prodItem.stockCount = 0;
                        ApplicationDatabaseAdapter.getInstance().updateDirtyBit(
                                prodItem);
                    }
                }
            }

            // The delegate receives manager.selectedCoupon, so these steps must run before
            // clearSelectedCoupon at the end sets it to null.
            DigitalCouponManager.markSelectedCouponTaken(manager);

            DigitalCouponManager.getInstance();
            DigitalCouponManager.saveCoupon(manager.selectedCoupon);

            AppRatingUtils.incrementRequiredActions(DataUtils.getAppContext(),
                    "RateCouponCounterEnable");

            delegate.handleCouponUpdateSuccess(manager.selectedCoupon);
        }
        else {
            String errorMessage;

            // The no-connection code -1 leaves the rating action counters unchanged; any other
            // failure resets them.
            if (error.code == -1) {
                errorMessage = "No Internet connection";
            }
            else {
                errorMessage = "%d Unexpected response code";

                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
            }

            Logger.getInstance().logError(errorMessage);

            delegate.handleCouponUpdateError();
        }

        DigitalCouponManager.clearSelectedCoupon(manager);
    }
}
