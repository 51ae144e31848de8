/*
 * Handles the reply to a coupon list request that fetchCoupons builds for either the full Digital
 * Coupons list or the MyMixx list. On success it refills the matching list in the shared manager.
 * It then either rebuilds facets, filtering and sorting, or trims the list to five. After that it
 * points the selected coupon at its refreshed copy and notifies the delegate. On failure it logs a
 * message chosen from the error code and passes an error key to the delegate.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.logging.Logger;
import com.altario.p2g.business.callbacks.CouponsRetrieveDelegate;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;

class DigitalCouponManager$1 implements WSCompletionHandler {
    final DigitalCouponManager manager;
    final MenuEnum menu;
    final CouponsRetrieveDelegate delegate;

    DigitalCouponManager$1(DigitalCouponManager manager, MenuEnum menu, CouponsRetrieveDelegate delegate) {
        super();
        this.manager = manager;
        this.menu = menu;
        this.delegate = delegate;
    }

    @Override
    public void onCompletion(Object responseObject, ErrorMessage error) {
        if (error == null) {
            switch (menu) {
                case COUPONS_ITEM :
                    // Clearing before addAll replaces the list instead of appending, so repeated
                    // fetches do not duplicate coupons.
                    manager.coupons.clear();
                    manager.coupons.addAll((List<Coupon>) responseObject);

                    // Order matters: facets and the configured sort are applied to coupons first.
                    // filterByFacets then copies coupons into displayedCoupons, and
                    // applySortCriteria sorts that copy.
                    DigitalCouponManager.prepareCouponsSorting(manager);

                    manager.filterByFacets();
                    manager.applySortCriteria(manager.displayedCoupons);

                    break;
                case MY_MIXX :
                    manager.myMixxCoupons.clear();
                    manager.myMixxCoupons.addAll((List<Coupon>) responseObject);

                    // Rebuilds displayedCoupons from at most the first five MyMixx coupons, so the
                    // selected-coupon refresh below looks in the MyMixx view.
                    manager.limitMyMixxCoupons();

                    break;
                default :
                    break;
            }

            // Runs for every menu type, including the default case where no list was changed.
            DigitalCouponManager.refreshSelectedCoupon(manager);

            delegate.handleCouponsRetrieveSuccess();
        }
        else {
            int errorCode = error.code;

            String errorMessage;

            // Only a 404 reaches the delegate as coupons_not_found; every other code is only
            // logged and passed on as an empty key, with -1 logged as a missing Internet
            // connection.
            if (errorCode == HttpURLConnection.HTTP_NOT_FOUND) {
                errorMessage = String.format("%d No content", errorCode);
                Logger.getInstance().logError(errorMessage);

                delegate.handleCouponsRetrieveError("coupons_not_found");
            }
            else {
                if (errorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    errorMessage = String.format(Locale.ENGLISH, "%d Bad request", errorCode);
                }
                else
                    if (errorCode == -1) {
                        errorMessage = "No Internet connection";
                    }
                    else {
                        errorMessage = String.format(Locale.ENGLISH, "%d Unexpected response code", errorCode);
                    }

                Logger.getInstance().logError(errorMessage);
                delegate.handleCouponsRetrieveError("");
            }
        }
    }
}
