package com.altario.logging;

import android.os.Handler;

import com.lotame.android.CrowdControl;

import java.util.Map;

/** Class that logs events to Lotame.
 */
class LoggerLotame {

    Handler handler;

    CrowdControl crowdControl;


    /** Builds the event string for Lotame from the event under "KeyEventId" and its associated
     * values. Returns null when there is no event or a value required by the event is missing.
     */
    static String buildLotameEventString(Map params) {

        if (params == null || params.size() <= 0) {
            return null;
        }
        String formattedString = null;

        Object event = params.get("KeyEventId");
        // Without a LoggerEventId under KeyEventId there is nothing to format, so null is
        // returned.
        if (event == null || !(event instanceof LoggerEventId)) {
            return null;
        }

        // Used to combine data elements into a Lotame record.
        String chainId = (String) params.get("KeyLotameChainId");

        // Store category id
        String categoryId = (String)params.get("KeyLotameCategoryId");
        // Empty or missing category and brand become "N/A", so the browse, cart and list strings
        // are always produced.
        if (categoryId == null || categoryId.equals("")) {
            categoryId = "N/A";
        }

        // Might be empty if a specific brand is not associated.
        String brandId = (String)params.get("KeyLotameBrandId");
        if (brandId == null || brandId.equals("")) {
            brandId = "N/A";
        }

        // For example LOTAME_ADD_TO_CART with category 12 and no brand gives
        // "AppAndroid:Cart:12:N/A".
        switch ((LoggerEventId)event) {

            case LOTAME_SIGNED_IN: // AppAndroid:ChainId:SignedIn
                // Events that need the chain id, screen name or search term return null when it is
                // missing instead of a partial string.
                if (chainId == null) {
                    break;
                }
                formattedString = String.format("%s:%s:%s", "AppAndroid", chainId, "SignedIn");
                break;

            case LOTAME_REGISTERED: // AppAndroid:ChainId:Registered
                if (chainId == null) {
                    break;
                }
                formattedString = String.format("%s:%s:%s", "AppAndroid", chainId, "Registered");
                break;

            case LOTAME_BROWSE_CIRCULAR: // AppAndroid:Browse:CategoryId
                formattedString = String.format("%s:%s:%s", "AppAndroid", "Browse", categoryId);
                break;

            case LOTAME_BROWSE_APP: // AppAndroid:ChainId:Browse:ScreenName
                String pageName = (String) params.get("KeyLotameScreenName");
                if (pageName == null || chainId == null) {
                    break;
                }
                formattedString = String.format("%s:%s:%s:%s", "AppAndroid", chainId, "Browse", pageName);
                break;

            case LOTAME_ADD_TO_CART: // AppAndroid:Cart:CategoryId:BrandId
                formattedString = String.format("%s:%s:%s:%s", "AppAndroid", "Cart", categoryId, brandId);
                break;

            case LOTAME_ADD_TO_LIST: // AppAndroid:List:CategoryId:BrandId
                formattedString = String.format("%s:%s:%s:%s", "AppAndroid", "List", categoryId, brandId);
                break;

            case LOTAME_SEARCH: // AppAndroid:Search:SearchTerm
                String searchWords = (String)params.get("KeyLotameSearchTerm");
                if (searchWords == null) {
                    break;
                }
                formattedString = String.format("%s:%s:%s", "AppAndroid", "Search", searchWords);
                break;
        }

        return formattedString;
    }

    /** Returns the single instance of this class.
     */
    static LoggerLotame getInstance() {
        return instance;
    }
    private static LoggerLotame instance = new LoggerLotame();

    /** Private constructor to prevent construction.
     */
    private LoggerLotame() {
    }
}
