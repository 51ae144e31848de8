package com.altario.p2g.business;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;

import com.android.volley.Request;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.CircularData.p2g.data.enums.SortTypesEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.apis.WSManagerCouponsApi;
import com.altario.access.webservice.p2g.apis.WSManagerCouponsApi$1;
import com.altario.access.webservice.p2g.apis.WSManagerCouponsApi$2;
import com.altario.access.webservice.p2g.apis.WSManagerCouponsApi$3;
import com.altario.access.webservice.p2g.apis.WSManagerCouponsApi$4;
import com.altario.access.webservice.p2g.apis.WSManagerCouponsApi$5;
import com.altario.access.webservice.p2g.apis.WSManagerCouponsApi$6;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.callbacks.CouponsRetrieveDelegate;
import com.altario.p2g.business.callbacks.CouponsTotalValueDelegate;
import com.altario.p2g.business.callbacks.CouponsUpdateDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Digital Coupon manager class.
 */
public class DigitalCouponManager {

    /**
     * Lazily created by getInstance and kept for the process; not synchronized, so the first call
     * is expected on one thread.
     */
    private static DigitalCouponManager instance = null;
    /**
     * The coupon being acted on; set by addToShoppingList and cleared by the update handler after
     * success or failure.
     */
    public Coupon selectedCoupon;

    /**
     * Hidden class constructor.
     */
    private DigitalCouponManager() {
        // ensures no other instances of this class can be created
    }

    /**
     * Returns the singleton instance of this class.
     * 
     * @return the singleton instance of this class
     */
    public static DigitalCouponManager getInstance() {
        if (instance == null) {
            instance = new DigitalCouponManager();
        }
        return instance;
    }

    /**
     * List of Coupons Facets.
     */
    public ArrayList<Facet> couponFacets = new ArrayList<Facet>();

    /**
     * List of Digital Coupons Sort Facets.
     */
    public ArrayList<Facet> sortFacets = new ArrayList<Facet>();

    /**
     * List of MyMixx Coupons.
     */
    public List<Coupon> myMixxCoupons = new ArrayList<Coupon>();

    /**
     * List of Digital Coupons.
     */
    public List<Coupon> coupons = new ArrayList<Coupon>();

    /**
     * List of Coupons displayed to the user.
     */
    public List<Coupon> displayedCoupons = new ArrayList<Coupon>();

    /**
     * Total value of the coupons loaded on the card.
     */
    public String totalValue;

    /**
     * Saves a coupon in local database.
     */
    public static void saveCoupon(Coupon coupon) {

        ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(coupon);
    }

    /**
     * Applies the specified sort type option on the list of coupons param.
     * 
     * @param coupons list of coupons to apply the sort to
     * @param sortType sort type option to apply
     */
    private void sortCoupons(List<Coupon> coupons, SortTypesEnum sortType) {

        // Sorting is in place on the given list. WEBSERVICE_SORT does not sort the argument; it
        // rebuilds displayedCoupons from coupons in service order instead.
        switch (sortType) {
            case EXPIRATION_DATE_DESC :
                Collections.sort(coupons, new DigitalCouponManager$9(this));
                break;
            case EXPIRATION_DATE_ASC :
                Collections.sort(coupons, new DigitalCouponManager$8(this));
                break;
            case BRAND_ASC :
                Collections.sort(coupons, new DigitalCouponManager$7(this));
                break;
            case BRAND_DESC :
                Collections.sort(coupons, new DigitalCouponManager$6(this));
                break;
            case AMOUNT_ASC :
                Collections.sort(coupons, new DigitalCouponManager$5(this));
                break;
            case AMOUNT_DESC :
                Collections.sort(coupons, new DigitalCouponManager$4(this));
                break;
            case WEBSERVICE_SORT :
                filterByFacets();
                break;
            default :
                break;
        }
    }

    /**
     * Cancels the pending coupons total value and MyMixx coupons list requests.
     */
    public static void requestCouponsListAndTotal() {

        // Only cancels pending requests of these two kinds; nothing is issued here despite the
        // method name.
        VolleyWebServiceManager.getInstance().cancelAll(WebServiceRequestEnum.GET_COUPONS_LIST_TOTAL);
        VolleyWebServiceManager.getInstance().cancelAll(WebServiceRequestEnum.GET_MY_MIXX_COUPONS_LIST);
    }

    /**
     * Cancels the pending Digital Coupons list requests.
     */
    public static void requestCouponsList() {

        VolleyWebServiceManager.getInstance().cancelAll(WebServiceRequestEnum.GET_COUPONS_LIST);
    }

    /**
     * Loads the coupon and sort facets unless resuming after sign in, then applies the configured sort type
     * on the list of Digital Coupons.
     */
    static void prepareCouponsSorting(DigitalCouponManager manager) {

        // On resume after sign in the facets are kept, so the user's selections survive; otherwise
        // sort facets are appended again on each call, so sortFacets grows unless cleared
        // elsewhere.
        if (!SignInManager.getInstance().resumeAfterSignIn) {
            manager.couponFacets = (ArrayList<Facet>) loadFacets(manager.coupons);

            String[] sortCriteria = DataUtils.getAppContext().getResources()
                    .getStringArray(R.array.p2g_sort_criteria_array);

            // Each sort facet's id is its position in the resource array, which applySortCriteria
            // later uses as an index into SortTypesEnum.values(), so both orders must match.
            for (int i = 0; i < sortCriteria.length; i++) {
                Facet sortFacet = new Facet();
                sortFacet.facetId = i;
                sortFacet.count = 1;
                sortFacet.name = sortCriteria[i];

                manager.sortFacets.add(sortFacet);
            }
        }

        // Applies the configured sort only when the setting names an enum constant exactly; an
        // unknown or missing name leaves coupons unsorted.
        for (SortTypesEnum sortType : SortTypesEnum.values()) {
            if (sortType.name().equals(ConfigurationManager.getInstance().getSetting("CouponsSortingType"))) {
                manager.sortCoupons(manager.coupons, sortType);
            }
        }
    }

    /**
     * Replaces the selected coupon with its copy from the list of displayed coupons.
     */
    static void refreshSelectedCoupon(DigitalCouponManager manager) {

        if (manager.selectedCoupon != null) {
            // Lists compare by Coupon.equals, so a freshly loaded equal coupon replaces the stale
            // reference.
            if (manager.displayedCoupons.contains(manager.selectedCoupon)) {
                manager.selectedCoupon = manager.displayedCoupons.get(manager.displayedCoupons
                        .indexOf(manager.selectedCoupon));
            }
        }
    }

    /**
     * Marks the selected coupon as taken in the displayed and MyMixx lists.
     */
    static void markSelectedCouponTaken(DigitalCouponManager manager) {

        // Both lists may hold the same coupon; each is updated independently. The state field
        // carries the taken status here.
        if (manager.displayedCoupons.contains(manager.selectedCoupon)) {
            Coupon coupon = manager.displayedCoupons.get(manager.displayedCoupons
                    .indexOf(manager.selectedCoupon));
            coupon.state = WSConstants.statusTaken;
        }

        if (manager.myMixxCoupons.contains(manager.selectedCoupon)) {
            Coupon coupon = manager.myMixxCoupons.get(manager.myMixxCoupons.indexOf(manager.selectedCoupon));
            coupon.state = WSConstants.statusTaken;
        }
    }

    /**
     * Clears the selected coupon.
     */
    static Coupon clearSelectedCoupon(DigitalCouponManager manager) {

        // Always returns null so callers can assign the cleared value inline.
        manager.selectedCoupon = null;
        return null;
    }

    /**
     * Fetches a list of Coupons with the param target.
     * 
     * @param couponsRetrieveCallback the delegate notified when the coupons are retrieved or the request fails
     * @param mMenuType type of coupon to fetch : mymixx or digital coupons
     */
    public final void fetchCoupons(final CouponsRetrieveDelegate couponsRetrieveCallback,
            final MenuEnum mMenuType) {

        WSManagerCouponsApi couponsApi = WSManagerCouponsApi.getInstance();
        DigitalCouponManager$1 completionHandler = new DigitalCouponManager$1(this, mMenuType,
                couponsRetrieveCallback);

        SignInManager.getInstance();
        // Signed-in users get a per-card URL that includes the stored FSN; anonymous users get the
        // chain-wide list.
        boolean signedIn = SignInManager.isSignedIn();

        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getUrl("CouponsServiceURL"))
                .append(ConfigurationManager.getInstance().getSetting("ChainID"));

        if (signedIn) {
            url.append("/fsn/").append(couponsApi.preferences.getString("UserFSN", ""));
        }

        // The coupons list asks for all coupons; the MyMixx list asks only for available ones.
        if (mMenuType == MenuEnum.COUPONS_ITEM) {
            url.append("?filterBy=all&target=all");
        }
        else {
            url.append("?filterBy=available&target=all");
        }

        Request request = new VolleyStringRequest(0, url.toString(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("CouponsApiKey"),
                        null, null),
                new WSManagerCouponsApi$1(couponsApi, completionHandler),
                new WSManagerCouponsApi$2(couponsApi, completionHandler));

        // The request tag lets requestCouponsList or requestCouponsListAndTotal cancel it later.
        if (mMenuType == MenuEnum.COUPONS_ITEM) {
            request.setTag(WebServiceRequestEnum.GET_COUPONS_LIST);
        }
        else {
            request.setTag(WebServiceRequestEnum.GET_MY_MIXX_COUPONS_LIST);
        }

        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * Fetches the total value of the coupons loaded on the card.
     * 
     * @param couponsTotalValueDelegate the delegate notified when the value is retrieved or the request fails
     */
    public final void fetchCouponsTotalValue(final CouponsTotalValueDelegate couponsTotalValueDelegate) {

        WSManagerCouponsApi couponsApi = WSManagerCouponsApi.getInstance();
        DigitalCouponManager$2 completionHandler = new DigitalCouponManager$2(this, couponsTotalValueDelegate);

        // Always builds a per-card URL; with no stored FSN the path segment is empty.
        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getUrl("CouponsServiceURL"))
                .append(ConfigurationManager.getInstance().getSetting("ChainID")).append("/fsn/")
                .append(couponsApi.preferences.getString("UserFSN", ""))
                .append("/value?filterBy=oncard&target=all");

        Request request = new VolleyStringRequest(0, url.toString(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("CouponsApiKey"),
                        null, null),
                new WSManagerCouponsApi$3(couponsApi, completionHandler),
                new WSManagerCouponsApi$4(couponsApi, completionHandler));
        request.setTag(WebServiceRequestEnum.GET_COUPONS_LIST_TOTAL);

        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * Loads a list of facets' names associated with the specified list of coupons.
     * 
     * @param coupons list of coupons to load associated facets for
     * @return list of facets' names associated with the coupons
     */
    static List<Facet> loadFacets(List<Coupon> coupons) {
        List<Facet> couponFacets = new ArrayList<Facet>();

        Cursor cursor = null;

        try {
            // A failed query is logged and treated as no categories, giving an empty facet list.
            cursor = ApplicationDatabaseAdapter.getInstance().queryCategories(true);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        // One facet per category that has at least one coupon; the break stops after the first
        // match, so counts are not accumulated. With categories 3 and 7 and coupons only in 7, one
        // facet results.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                for (Coupon coupon : coupons) {
                    if (coupon.getCategoryId() != cursor.getLong(cursor.getColumnIndex("_id"))) {
                        continue;
                    }

                    Facet facet = new Facet();
                    facet.displayName = coupon.getId();
                    facet.facetId = coupon.getCategoryId();
                    facet.name = cursor.getString(cursor.getColumnIndex("name"));
                    facet.count = 0;

                    couponFacets.add(facet);
                    break;
                }
            }
            while (cursor.moveToNext());
            return couponFacets;
        }
        else {
            return couponFacets;
        }
    }

    /**
     * Applies the selected sort facet on the specified list of coupons, or the web service sort if none is selected.
     */
    public final void applySortCriteria(List<Coupon> displayedCoupons) {

        // Defaults to the web service order when no sort facet is selected; only the first
        // selected facet counts.
        int sortIndex = SortTypesEnum.WEBSERVICE_SORT.value;

        for (int i = 0; i < sortFacets.size(); i++) {
            Facet facet = sortFacets.get(i);

            if (facet.selected) {
                sortIndex = i;
                break;
            }
        }

        sortCoupons(displayedCoupons, SortTypesEnum.values()[sortIndex]);
    }

    /**
     * Loads the coupon to the user's loyalty card, or asks the user to sign in first.
     */
    public final void addToShoppingList(Object[] args) {
        CouponsUpdateDelegate couponsUpdateDelegate = (CouponsUpdateDelegate) args[0];
        // args holds the delegate then the coupon; the same array is replayed after sign in, so
        // its order must not change.
        selectedCoupon = (Coupon) args[1];

        // Logs the add-to-list event before the request is sent, so it is logged even if the
        // request later fails.
        if (SignInManager.getInstance().isSignedIn()) {

            StringBuilder contextInfo = new StringBuilder();
            contextInfo.append("<Name>").append(selectedCoupon.getName()).append("</Name>");
            contextInfo.append("<ItemId>").append(selectedCoupon.getId()).append("</ItemId>");
            contextInfo.append("<CategoryId>").append(selectedCoupon.getCategoryId()).append("</CategoryId>");
            contextInfo.append("<Source>").append("DigitalCoupons").append("</Source>");
            contextInfo.append("<ListId>")
                    .append(DataUtils.getAppPreferences().getString("ShoppingListId", "")).append("</ListId>");

            Logger.getInstance().log(LoggerEventId.ADD_TO_LIST, contextInfo.toString());

            WSManagerCouponsApi couponsApi = WSManagerCouponsApi.getInstance();
            DigitalCouponManager$3 completionHandler = new DigitalCouponManager$3(this, couponsUpdateDelegate);
            Coupon coupon = selectedCoupon;

            StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getUrl("CouponsServiceURL"))
                    .append(ConfigurationManager.getInstance().getSetting("ChainID")).append("/")
                    .append(couponsApi.preferences.getString("UserFSN", ""));
            String couponId = coupon.getId();

            // Method 2 is a PUT with an XML body carrying only the coupon id.
            VolleyStringRequest request = new VolleyStringRequest(2, url.toString(),
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?><Coupons><Coupon><CouponId>" + couponId
                            + "</CouponId></Coupon></Coupons>",
                    VolleyWebServiceManager.buildHeaders(
                            ConfigurationManager.getInstance().getApiKey("CouponsApiKey"), null, "text/xml"),
                    new WSManagerCouponsApi$5(couponsApi, completionHandler),
                    new WSManagerCouponsApi$6(couponsApi, completionHandler));
            request.bodyContentType = "text/xml";
            request.setTag(WebServiceRequestEnum.PUT_COUPON_TO_LOYALTY_CARD);

            VolleyWebServiceManager.getInstance().enqueue(request);
        }
        else {
            // Only one pending call is kept: the latest add replaces any earlier one and is
            // replayed on this singleton after sign in.
            SignInManager.getInstance().pendingCalls.clear();
            SignInManager.getInstance().pendingCalls.add(new MethodInfo(getClass().getCanonicalName(),
                    instance, DataUtils.getCallerMethodName(), args));

            Intent signinBroadcast = new Intent(BusinessConstants.SIGN_IN_NEEDED);
            DataUtils.getAppContext().sendBroadcast(signinBroadcast);
        }
    }

    /**
     * Limits the number of MyMixx Coupons to display to the user.
     */
    public final void limitMyMixxCoupons() {
        displayedCoupons.clear();

        // Shows at most the first five MyMixx coupons; with three, all three are shown.
        if (myMixxCoupons.size() >= 5) {
            for (int i = 0; i < 5; i++) {
                displayedCoupons.add(myMixxCoupons.get(i));
            }
        }
        else {
            displayedCoupons.addAll(myMixxCoupons);
        }
    }

    /**
     * Applies the coupon facets on the list of displayed coupons.
     */
    public final void filterByFacets() {
        displayedCoupons.clear();

        // A coupon matching several selected facets is added once per match.
        for (Coupon coupon : coupons) {
            for (Facet facet : couponFacets) {
                if (facet.selected && coupon.getCategoryId() == facet.facetId) {
                    displayedCoupons.add(coupon);
                }
            }
        }

        // No selection, or no matches, falls back to showing every coupon.
        if (displayedCoupons.isEmpty()) {
            displayedCoupons.addAll(coupons);
        }
    }
}
