/*
 * Builds a Store from a store-details JSON object. Top-level ids are copied when present, and the
 * Services array becomes a list of service names. The MwgServices array becomes MwgService objects
 * and also sets the isShop2Gro and isSisterStore flags. The Sections array supplies name, hours,
 * phone, address and coordinates from any section typed Store.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.Store;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Parser for store details */
public class StoreDetailsParser {

    /**
     * response must be non-null, and absent keys leave fields unset. For the three arrays, isNull
     * is checked as well, since has alone is true for a key mapped to JSON null.
     */
    public static Store parseStore(JSONObject response) throws JSONException {
        Store store = new Store();

        if (response.has("ChainId")) {
            store.chainId = response.getString("ChainId");
        }

        if (response.has("StoreId")) {
            store.storeId = response.getString("StoreId");
        }

        if (response.has("PseudoStoreId")) {
            store.pseudoStoreId = response.getString("PseudoStoreId");
        }

        if (response.has("Services") && !response.isNull("Services")) {
            JSONArray services = response.getJSONArray("Services");
            ArrayList<String> service_list = new ArrayList<String>();
            // Each Services entry must be an object with a Name, or a JSONException ends the
            // parse.
            for (int h = 0; h < services.length(); h++) {
                JSONObject service = services.getJSONObject(h);
                service_list.add(service.getString("Name"));
            }
            store.storeServices = service_list;
        }

        if (response.has("MwgServices") && !response.isNull("MwgServices")) {
            JSONArray services = response.getJSONArray("MwgServices");
            ArrayList<MwgService> mwg_services = new ArrayList<MwgService>();
            for (int h = 0; h < services.length(); h++) {
                JSONObject mwg_service = services.getJSONObject(h);
                MwgService mwg_service_obj = new MwgService();

                if (mwg_service.has("ServiceName")) {
                    mwg_service_obj.name = mwg_service.getString("ServiceName");
                    // Names are matched ignoring case, and the flags are only ever set to true
                    // here, so any matching entry turns them on. Example: ServiceName "shop2gro"
                    // sets isShop2Gro.
                    if (mwg_service.getString("ServiceName").equalsIgnoreCase("Shop2Gro")) {
                        store.isShop2Gro = true;
                    }
                    if (mwg_service.getString("ServiceName").equalsIgnoreCase("S2GSisterStore")) {
                        store.isSisterStore = true;
                    }
                }

                if (mwg_service.has("Uri")) {
                    mwg_service_obj.url = mwg_service.getString("Uri");
                }

                mwg_services.add(mwg_service_obj);
            }
            store.mwgServices = mwg_services;
        }

        if (response.has("Sections") && !response.isNull("Sections")) {
            JSONArray sections = response.getJSONArray("Sections");

            // Every section whose TypeIdentifier is Store, ignoring case, overwrites the store
            // fields, so with several such sections the last one wins; other sections are ignored.
            for (int h = 0; h < sections.length(); h++) {
                JSONObject section = sections.getJSONObject(h);

                if (section.has("TypeIdentifier")
                        && section.getString("TypeIdentifier").equalsIgnoreCase("Store")) {
                    // Name, Schedule and Phone are required in a Store section; getString throws
                    // JSONException if one is missing.
                    store.name = section.getString("Name");
                    store.hours = section.getString("Schedule");
                    store.phone = section.getString("Phone");

                    // Address is optional, and each of its four fields is copied only when
                    // present.
                    if (section.has("Address") && !section.isNull("Address")) {
                        JSONObject address = section.getJSONObject("Address");

                        if (address.has("Address1")) {
                            store.address = address.getString("Address1");
                        }
                        if (address.has("City")) {
                            store.city = address.getString("City");
                        }
                        if (address.has("State")) {
                            store.state = address.getString("State");
                        }
                        if (address.has("PostalCode")) {
                            store.postalCode = address.getString("PostalCode");
                        }
                    }
                    // Latitude and Longitude are required; org.json's getDouble also accepts
                    // numeric strings such as "40.7".
                    store.latitude = section.getDouble("Latitude");
                    store.longitude = section.getDouble("Longitude");
                }
            }
        }

        return store;
    }
}
