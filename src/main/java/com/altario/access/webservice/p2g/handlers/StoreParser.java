/*
 * Turns a JSON store-search reply into a list of Store objects, one per element of the "Stores"
 * array, in array order. Each store's scalar fields, its nested "Address" object and its
 * "MwgServices" array are copied only when the key is present, so absent keys leave the new
 * Store's fields as constructed. The service loop also sets the store's two boolean service flags.
 * A malformed value, such as a non-object array element or a non-numeric coordinate, throws
 * JSONException out of the whole call, and stores already built are lost.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.Store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreParser {
    public static List<Store> parseStores(JSONObject json) throws JSONException {
        List<Store> stores = new ArrayList<>();
        Store store;
        JSONObject storeObject;
        // A missing or null "Stores" key yields an empty list, not null, so callers can iterate
        // the result directly.
        if (json.has("Stores") && !json.isNull("Stores")) {
            JSONArray jsonArray = json.getJSONArray("Stores");
            for (int i = 0; i < jsonArray.length(); i++) {
                storeObject = jsonArray.getJSONObject(i);
                store = new Store();
                if (storeObject.has("ChainId")) store.chainId = storeObject.getString("ChainId");
                if (storeObject.has("StoreId")) store.storeId = storeObject.getString("StoreId");
                if (storeObject.has("PseudoStoreId"))
                    store.pseudoStoreId = storeObject.getString("PseudoStoreId");
                if (storeObject.has("Name")) store.name = storeObject.getString("Name");
                if (storeObject.has("MwgServices") && !storeObject.isNull("MwgServices")) {
                    JSONArray serviceArray = storeObject.getJSONArray("MwgServices");
                    List<MwgService> services = new ArrayList<>();
                    for (int j = 0; j < serviceArray.length(); j++) {
                        JSONObject serviceObject = serviceArray.getJSONObject(j);
                        MwgService service = new MwgService();
                        if (serviceObject.has("ServiceName")) {
                            service.name = serviceObject.getString("ServiceName");
                            // Names are compared ignoring case, and the flags are only set, never
                            // cleared, so a store is flagged when any one of its services matches;
                            // services named "Coupons" and "s2gsisterstore" set isSisterStore and
                            // leave the other flag untouched.
                            if (serviceObject.getString("ServiceName").equalsIgnoreCase("Shop2Gro"))
                                store.isShop2Gro = true;
                            if (serviceObject.getString("ServiceName").equalsIgnoreCase("S2GSisterStore"))
                                store.isSisterStore = true;
                        }
                        if (serviceObject.has("Uri")) service.url = serviceObject.getString("Uri");
                        // A service without "ServiceName" or "Uri" is still added, with those
                        // fields unset.
                        services.add(service);
                    }
                    store.mwgServices = services;
                }
                if (storeObject.has("Schedule"))
                    store.hours = storeObject.getString("Schedule");
                if (storeObject.has("Address") && !storeObject.isNull("Address")) {
                    JSONObject addressObject = storeObject.getJSONObject("Address");
                    if (addressObject.has("Address1")) store.address = addressObject.getString("Address1");
                    if (addressObject.has("City")) store.city = addressObject.getString("City");
                    if (addressObject.has("State")) store.state = addressObject.getString("State");
                    if (addressObject.has("PostalCode"))
                        store.postalCode = addressObject.getString("PostalCode");
                }
                if (storeObject.has("Phone")) store.phone = storeObject.getString("Phone");
                // An explicit JSON null Distance is skipped rather than passed to getDouble, which
                // throws JSONException for values it cannot read as a number.
                if (storeObject.has("Distance") && !storeObject.isNull("Distance")) {
                    store.distance = storeObject.getDouble("Distance");
                }
                if (storeObject.has("Latitude"))
                    store.latitude = storeObject.getDouble("Latitude");
                if (storeObject.has("Longitude")) {
                    store.longitude = storeObject.getDouble("Longitude");
                }
                stores.add(store);
            }
        }
        return stores;
    }
}
