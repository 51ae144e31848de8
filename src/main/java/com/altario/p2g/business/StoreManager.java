/*
 * Keeps the app's store state in one shared instance, runs store searches and store detail fetches
 * against the store web service, and keeps the local STORES table in step. A search sends one
 * request per configured service and counts the answers in serviceIndex. When the last answer
 * arrives, the results gathered in stores are copied to a background thread that prunes and
 * upserts the table. Selecting a store saves its ids in shared preferences and, when S2G is
 * enabled, links its sister store, fetching it first when it is not stored. sisterPending marks
 * that follow-up fetch so fetchStoreDetails can tell its answer apart. Much of the state lives in
 * public fields shared between web service callbacks and the sync thread.
 */
package com.altario.p2g.business;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.apis.WSManagerStoreApi;
import com.altario.logging.Logger;
import com.altario.logging.LoggerUtils;
import com.altario.p2g.business.callbacks.StoreDetailsDelegate;
import com.altario.p2g.business.callbacks.StoresRetrieveDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manager for all application store work and state
 */
public final class StoreManager
{
    /**
     * The application singleton
     */
    private static StoreManager instance;


    /**
     * Store that updateSisterStore writes sister links into; selectStore sets it together with
     * selectedStore, and the constructor does not restore it, so it stays null after a restart
     * until a store is selected.
     */
    public Store currentStore;
    /**
     * Restored in the constructor from the StoreId preference; searches keep its row when clearing
     * the STORES table, and mapStoreToUser and getSisterStore read it without a null check.
     */
    public Store selectedStore;
    public String radius;

    public String searchQuery;
    public String searchRegion;

    public Class serviceClass;
    public Bundle savedState;

    /**
     * Results of the current search: cleared when a search starts and filled as each service
     * answers, so with two services it holds both answers once the second arrives.
     */
    public List<Store> stores = new ArrayList<Store>();
    /**
     * Copy source for the sync thread; callbacks clear it on each successful answer and
     * appendStores fills it only on the last one.
     */
    List<Store> pendingStores = new ArrayList<Store>();
    /**
     * Shared preferences holding the selected store's StoreId and PseudoStoreId and the
     * StoreRadius value read at start.
     */
    final SharedPreferences preferences;

    private StoreManager()
    {
        preferences = DataUtils.getAppPreferences();

        // Only a case-insensitive "false" for DisableS2G enables both Shop2Gro and Uma; any other
        // value, such as "true" or "no", leaves Uma alone.
        String key = ConfigurationManager.getInstance().getString("DisableS2G");
        String falseValue = Boolean.toString(false);

        if (key.equalsIgnoreCase(falseValue)) {
            services = new String[] { Shop2GroApiString, UmaApiString };
        } else {
            services = new String[] { UmaApiString };
        }


        // When the config has a StoreLocatorRadius, a non-blank StoreRadius preference wins over
        // it; with no config value the radius is "20" and the preference is ignored.
        if(!DataUtils.isBlank(ConfigurationManager.getInstance().getString("StoreLocatorRadius"))) {
            if(DataUtils.isBlank(preferences.getString("StoreRadius", ""))) {
                radius = ConfigurationManager.getInstance().getString("StoreLocatorRadius");
            } else {
                radius = preferences.getString("StoreRadius", "");
            }
        } else {
            radius = "20";
        }

        //check if current store was persisted to local storage
        String storeId = preferences.getString("StoreId", "");

        //if current store was persisted to local storage, retrieve it
        if(!DataUtils.isBlank(storeId)) {
            // findStoreById returns null when no row matches, so selectedStore can still be null
            // here.
            selectedStore = ApplicationDatabaseAdapter.getInstance().findStoreById(storeId);
        }
    }

    public static StoreManager getInstance()
    {
        // Created on the first call, which therefore runs the constructor's preference,
        // configuration and database reads.
        if(instance == null)
            instance = new StoreManager();
        return instance;
    }

    /**
     * A null store clears both fields and skips persisting and sister linking, but categories are
     * still marked stale and logging is re-initialised.
     */
    public void selectStore(Store store) {

        selectedStore = store;
        currentStore = selectedStore;

        if(store != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("PseudoStoreId", store.pseudoStoreId);
            editor.putString("StoreId", store.storeId);
            // apply writes the preferences asynchronously, while the in-memory values are visible
            // to later getString calls at once.
            editor.apply();

            String key = ConfigurationManager.getInstance().getString("DisableS2G");
            String falseValue = Boolean.toString(false);

            //link the sister store when S2G is enabled
            if (key.equalsIgnoreCase(falseValue) && !store.isSister && store.mwgServices != null) {
                // Each S2GSisterStore service is handled: a stored sister is linked at once;
                // otherwise sisterPending is raised before fetchStoreDetails so its answer goes to
                // the sister branch and not to selectStore again.
                for(MwgService service : store.mwgServices) {
                    if("S2GSisterStore".equalsIgnoreCase(service.name)) {
                        final String sisterPseudoId = service.getServiceId();
                        if (ApplicationDatabaseAdapter.getInstance().findStoreById(sisterPseudoId) == null) {
                            StoreManager.getInstance().sisterPending = true;
                            // The service id is looked up as stored but fetched with stripPrefix
                            // applied; the anonymous delegate links the answer through
                            // updateSisterStore, which writes into the currentStore set above.
                            StoreManager.getInstance().fetchStoreDetails(stripPrefix(sisterPseudoId), new StoreDetailsDelegate() {
                                @Override
                                public void handleStoreDetailsSuccess(Store successDetails) {
                                    StoreManager.getInstance().updateSisterStore(successDetails);
                                }

                                @Override
                                public void handleStoreDetailsError() {
                                    //nothing to do when the sister store cannot be fetched
                                }
                            });
                        } else {
                            StoreManager.getInstance().updateSisterStore(ApplicationDatabaseAdapter.getInstance().findStoreById(sisterPseudoId));
                        }
                    }
                }
            }
        }
        // Runs for every selection, null included; logger init errors are only printed so a
        // selection never fails on them.
        SpecialsListManager.getInstance().categoriesStale = true;

        try {
            LoggerUtils.getInstance(DataUtils.getAppContext()).init(ConfigurationManager.getInstance().getParameters());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setRadius(String radius) {
        // radius must be non-null; an unchanged value skips the write, and a new one is saved
        // under the StoreLocatorRadius configuration key.
        if(!radius.equals(this.radius)) {
            this.radius = radius;
            ConfigurationManager.getInstance().setValue("StoreLocatorRadius", radius);
            ConfigurationManager.getInstance().save();
        }
    }

    //fetch one store at a time
    public void fetchStoreDetails(String storeId, final StoreDetailsDelegate delegate){
        WSManagerStoreApi.getInstance().fetchStoreDetails(storeId, new WSCompletionHandler() {
            @Override
            public void onCompletion(Object object, ErrorMessage errorMessage) {
                //fetch request success
                if(errorMessage == null){
                    Store store = (Store) object;

                    // Every fetched store, sister or not, is inserted into the database before any
                    // branching.
                    ApplicationDatabaseAdapter.getInstance().insertStore(store);

                    // sisterPending tells a normal fetch apart from the follow-up fetch of a
                    // sister store. On a normal fetch the store is selected, which starts the
                    // sister's fetch where one is needed, and the delegate is told. When the
                    // sister fetch succeeds, the flag is cleared and its own delegate is told.
                    if(!sisterPending) {
                        StoreManager.getInstance().selectStore(store);
                        // selectStore links the sister store itself: it fetches it only while S2G
                        // is on and it is not stored, and sets sisterPending then. A second fetch
                        // here would come back as the sister fetch and hand the delegate the
                        // sister store, so the delegate gets the selected store.
                        if(sisterPending || !store.isSister) {
                            delegate.handleStoreDetailsSuccess(store);
                            return;
                        }
                        if(store.isSister || store.mwgServices == null) {
                            delegate.handleStoreDetailsSuccess(store);
                            return;
                        }
                        for(MwgService service : store.mwgServices) {
                            if(service.name.equalsIgnoreCase("S2GSisterStore")) {
                                if(!DataUtils.isBlank(preferences.getString("StoreId", ""))) {
                                    currentStore = store;
                                }
                                sisterPending = true;
                                String sisterPseudoId = service.getServiceId();
                                fetchStoreDetails(stripPrefix(sisterPseudoId), delegate);
                                return;
                            }
                        }
                        // a store without a sister store has nothing more to link either
                        delegate.handleStoreDetailsSuccess(store);
                    } else {
                        // Example: fetching store A whose sister B is unstored. A is inserted,
                        // selectStore(A) raises the flag and fetches B, and A's delegate gets A;
                        // B's answer arrives here, clears the flag and reaches selectStore's
                        // delegate, which links B.
                        sisterPending = false;
                        delegate.handleStoreDetailsSuccess(store);
                    }
                }
                //fetch error
                else {
                    // Each failure is logged with its code and the delegate is told; the flag is
                    // cleared so a failed sister fetch does not make the next ordinary fetch look
                    // like one.
                    if(errorMessage.code == 400)
                        Logger.getInstance().logError(String.format(Locale.getDefault(), "%d Bad request", errorMessage.code));
                    else if(errorMessage.code == -1) //no network
                        Logger.getInstance().logError(String.format(Locale.getDefault(), "%d Unexpected response code", errorMessage.code));
                    else
                        Logger.getInstance().logError(String.format(Locale.getDefault(), "%d Bad request", errorMessage.code));
                    delegate.handleStoreDetailsError();
                    sisterPending = false;
                }
            }
        });
    }

    /**
     * Raised when a new search starts while a sync thread is alive; the running thread checks it
     * before each upsert and stops, and syncStores resets it before starting its own thread.
     */
    public boolean syncing;

    /**
     * Finds the first run of four letters or digits and removes every occurrence of that run, not
     * just the first: "XY12345" gives "345", "abcdabcd" gives "", and "a-b" is returned unchanged.
     */
    public static String stripPrefix(String id) {
        //removes the first run of four alphanumeric characters
        Pattern letter = Pattern.compile("[0-9a-zA-Z]{4}");
        Matcher match = letter.matcher(id);
        if(match.find())
            return id.replace(match.group(0), "");
        else
            return id;
    }

    /**
     * Latest sync thread; an older thread that sees it replaced stops its upsert loop.
     */
    public Thread thread;

    /**
     * processing should not change while the thread runs; appendStores passes a fresh copy for
     * that reason.
     */
    public void syncStores(final List<Store> processing) {
        //check if stores are no longer valid - delete them
        thread = new Thread() {

            @Override
            public void run() {

                for(Store store : StoreManager.getAllStores()) {
                    // Rows missing from processing are deleted, except the row matching the
                    // PseudoStoreId preference, which is kept with distance -1; whether a row
                    // counts as missing depends on Store's equals.
                    if (!processing.contains(store) && !store.pseudoStoreId.equals(preferences.getString("PseudoStoreId", ""))) {
                        ApplicationDatabaseAdapter.getInstance().database.delete("STORES", "pseudo_id=?", new String[] { store.pseudoStoreId });
                    }
                    else if(!processing.contains(store) && store.pseudoStoreId.equals(preferences.getString("PseudoStoreId", ""))) {
                        store.distance = -1d;

                        ApplicationDatabaseAdapter adapter = ApplicationDatabaseAdapter.getInstance();

                        ContentValues values = new ContentValues();

                        values.put("distance", store.distance);

                        adapter.database.update("STORES", values, "pseudo_id=?", new String[] { store.pseudoStoreId });
                    }
                }

                //upsert
                for(Store store : processing) {
                    // The pruning above always completes; only this loop can be cut short, by a
                    // new search raising syncing or by a newer thread replacing this one.
                    if(syncing)
                        break;

                    if(StoreManager.this.thread != this)
                        break;

                    // Existence is checked by storeId, while the deletes and updates above match
                    // on pseudo_id.
                    if(ApplicationDatabaseAdapter.getInstance().findStoreById(store.storeId) != null) {
                        ApplicationDatabaseAdapter.getInstance().updateStore(store);
                    } else {
                        ApplicationDatabaseAdapter.getInstance().insertStore(store);
                    }
                }
            }
        };

        // syncing is reset before start so the new thread does not stop on a flag raised for the
        // previous one.
        syncing = false;
        thread.start();
    }

    /**
     * One request per service is sent at once; answers may come in any order, and serviceIndex
     * only counts them. City and region go into the path as given.
     */
    public void fetchStoresByRegion(String city, String region, final StoresRetrieveDelegate delegate) {
        serviceIndex = 0;
        stores.clear();
        // Raising syncing tells a running sync thread to stop upserting the previous results.
        syncing = thread != null && thread.isAlive();

        String unit = ConfigurationManager.getInstance().getValue("StoreLocatorUnitOfMeasure");
        String radius;

        for (String service : services) {
            radius = this.radius;

            WSManagerStoreApi.getInstance().fetchStores(new StringBuilder(ConfigurationManager.getInstance().getString("StoreLocatorServiceURL"))
                    .append("chain/")
                    .append(ConfigurationManager.getInstance().getValue("ChainID"))
                    .append("/region/")
                    .append(region)
                    .append("/city/")
                    .append(city)
                    .append("/radius/")
                    .append(radius)
                    .append("/unit/")
                    .append(unit)
                    .append("/page/1/size/32767?mwgservice=")
                    .append(service)
                    .toString(), new WSCompletionHandler() {
                @Override
                public void onCompletion(Object object, ErrorMessage errorMessage) {
                    if (errorMessage == null) {
                        final List<Store> retrievedStores = (List<Store>) object;

                        //update database - delete old store entries except the selected store
                        if (selectedStore != null) {
                            // Each successful answer empties the table except the selected store's
                            // row; the sync thread later writes the gathered stores back.
                            ApplicationDatabaseAdapter.getInstance().database.delete("STORES", "pseudo_id!=?", new String[] { String.valueOf(selectedStore.pseudoStoreId) });
                        } else {
                            ApplicationDatabaseAdapter.getInstance().database.delete("STORES", null, null);
                        }

                        // The stores of every service queried add up: the list was emptied when
                        // the search started.
                        pendingStores.clear();

                        // With two services the first answer moves serviceIndex from 0 to 1 and
                        // only appends; the second sees 1 == length - 1, resets to 0, appends with
                        // done set, which starts the sync, and reports success. With S2G disabled
                        // the single answer is the last.
                        if(serviceIndex < services.length - 1) {
                            serviceIndex++;
                            appendStores(retrievedStores, false);
                        } else {
                            serviceIndex = 0;
                            appendStores(retrievedStores, true);
                            delegate.handleStoresRetrieveSuccess();
                        }
                    }
                    //store retrieval error
                    else {
                        if (errorMessage.code == 404) {
                            Logger.getInstance().logError(String.format("%d No content", errorMessage.code));
                            // A 404 from one service is not final while other services are still
                            // pending. When it comes last, the stores the others found are the
                            // outcome; with none, the 404 is reported.
                            if(serviceIndex < services.length - 1) {
                                serviceIndex++;
                            } else {
                                serviceIndex = 0;
                                finishAfterNotFound(delegate);
                            }
                            return;
                        } else if (errorMessage.code == 400)
                            Logger.getInstance().logError(String.format(Locale.getDefault(), "%d Bad request", errorMessage.code));
                        else if (errorMessage.code == -1) //no network
                            Logger.getInstance().logError("No Internet connection");
                        else
                            Logger.getInstance().logError(String.format(Locale.getDefault(), "%d Unexpected response code", errorMessage.code));
                        // Any other error ends the search at once: the counter is reset and the
                        // code reported, whatever the other services still owe.
                        serviceIndex = 0;
                        delegate.handleStoresRetrieveError(errorMessage.code);
                    }
                }
            });
        }
    }

    /**
     * Same search as fetchStoresByLatLng, around a zip code:
     * {StoreLocatorServiceURL}chain/{ChainID}/zip/{zip}/radius/{radius}/unit/{unit}/page/1/size/32767?mwgservice={service}
     */
    public void fetchStoresByZipCode(String zipCode, final StoresRetrieveDelegate delegate) {
        // zipCode goes into the path unencoded.
        fetchStoresAround("zip/" + zipCode, delegate);
    }

    /**
     * Only the call with done set copies the gathered stores and starts a sync; callers clear
     * pendingStores first so it holds this search's stores alone.
     */
    private void appendStores(List<Store> incoming, boolean done) {
        if(!incoming.isEmpty())
            stores.addAll(incoming);
        if(done) {
            // stores is copied into pendingStores, and the sync thread iterates over its own copy
            // rather than the public stores list.
            pendingStores.addAll(stores);
            syncStores(new ArrayList<Store>(pendingStores));
        }
    }

    /**
     * The last service to answer found no stores: the search ends with the stores the other
     * services found, or with the 404 when none did.
     */
    private void finishAfterNotFound(StoresRetrieveDelegate delegate) {
        if (stores.isEmpty()) {
            delegate.handleStoresRetrieveError(404);
        } else {
            // An empty list is appended only to start the sync with the stores already gathered.
            appendStores(new ArrayList<Store>(), true);
            delegate.handleStoresRetrieveSuccess();
        }
    }

    /**
     * Reads every STORES row; the sync thread calls it from its background thread.
     */
    public static List<Store> getAllStores() {
        return ApplicationDatabaseAdapter.getInstance().getAllStores();
    }

    /**
     * Sent as the mwgservice query parameter; Shop2Gro is queried only when DisableS2G is "false".
     */
    static final String Shop2GroApiString = "Shop2Gro";
    static final String UmaApiString = "Uma";

    /**
     * Set once in the constructor; its length decides how many answers end a search.
     */
    public String[] services;
    /**
     * Number of answers received in the current search; it is reset to 0 when a search starts,
     * ends or fails.
     */
    public int serviceIndex;

    public void fetchStoresByLatLng(double lat, double lng, final StoresRetrieveDelegate delegate) {
        // Doubles concatenate through Double.toString, so 40.5 and -74.25 give
        // "latlong/40.5,-74.25" whatever the locale.
        fetchStoresAround("latlong/" + lat + "," + lng, delegate);
    }

    /**
     * Shared by the zip and lat/lng searches; location is the path segment after the chain id, and
     * the answers are handled as in fetchStoresByRegion.
     */
    private void fetchStoresAround(String location, final StoresRetrieveDelegate delegate) {
        serviceIndex = 0;
        stores.clear();
        syncing = thread != null && thread.isAlive();

        for (String service : services) {
            String radius = this.radius;
            String unit = ConfigurationManager.getInstance().getValue("StoreLocatorUnitOfMeasure");

            WSCompletionHandler completionHandler = new WSCompletionHandler() {
                @Override
                public void onCompletion(Object object, ErrorMessage errorMessage) {
                    if (errorMessage == null) {
                        List<Store> retrievedStores = (List<Store>) object;

                        //update database - delete old store entries except the selected store
                        if (selectedStore != null) {
                            ApplicationDatabaseAdapter.getInstance().database.delete("STORES", "pseudo_id!=?", new String[] { String.valueOf(selectedStore.pseudoStoreId) });
                        } else {
                            ApplicationDatabaseAdapter.getInstance().database.delete("STORES", null, null);
                        }

                        pendingStores.clear();

                        if(serviceIndex < services.length - 1) {
                            serviceIndex++;
                            appendStores(retrievedStores, false);
                        } else {
                            serviceIndex = 0;
                            appendStores(retrievedStores, true);
                            delegate.handleStoresRetrieveSuccess();
                        }
                    }
                    //store retrieval error
                    else {
                        if (errorMessage.code == 404) {
                            Logger.getInstance().logError(String.format("%d No content", errorMessage.code));
                            if(serviceIndex < services.length - 1) {
                                serviceIndex++;
                            } else {
                                serviceIndex = 0;
                                finishAfterNotFound(delegate);
                            }
                            return;
                        } else if (errorMessage.code == 400)
                            Logger.getInstance().logError(String.format(Locale.getDefault(), "%d Bad request", errorMessage.code));
                        else if (errorMessage.code == -1) //no network
                            Logger.getInstance().logError("No Internet connection");
                        else
                            Logger.getInstance().logError(String.format(Locale.getDefault(), "%d Unexpected response code", errorMessage.code));
                        serviceIndex = 0;
                        delegate.handleStoresRetrieveError(errorMessage.code);
                    }
                }
            };

            WSManagerStoreApi.getInstance().fetchStores(new StringBuilder(ConfigurationManager.getInstance().getString("StoreLocatorServiceURL"))
                    .append("chain/")
                    .append(ConfigurationManager.getInstance().getValue("ChainID"))
                    .append("/")
                    .append(location)
                    .append("/radius/")
                    .append(radius)
                    .append("/unit/")
                    .append(unit)
                    .append("/page/1/size/32767?mwgservice=")
                    .append(service)
                    .toString(), completionHandler);
        }
    }

    public void mapStoreToUser() {
        // selectedStore must be set; the call sends only its storeId.
        String storeId = selectedStore.storeId;
        WSManagerStoreApi.getInstance().mapStore(storeId);
    }

    public String getRadius() {
        // A blank radius, for example after setRadius(""), falls back to the configured
        // StoreLocatorRadius.
        if(DataUtils.isBlank(radius)) {
            radius = ConfigurationManager.getInstance().getString("StoreLocatorRadius");
        }
        return radius;
    }

    public Store getSisterStore() {
        // selectedStore must be set; the result is null when no stored row matches its
        // sisterStoreId.
        String sisterStoreId = selectedStore.sisterStoreId;
        Store sisterStore = ApplicationDatabaseAdapter.getInstance().findStoreById(sisterStoreId);

        return sisterStore;
    }

    /**
     * Raised just before a sister store is fetched; the next fetchStoreDetails answer or error
     * clears it.
     */
    public boolean sisterPending;

    public void updateSisterStore(Store sister) {
        // currentStore must be set, which selectStore does before calling here.
        currentStore.sisterPseudoId = sister.pseudoStoreId;
        currentStore.sisterStoreId = sister.storeId;

        //update matching entries in store list
        for(Store entry : stores) {
            // Entries of stores that are the sister itself take the sister's own sister ids; other
            // entries are untouched.
            if(entry.pseudoStoreId.equalsIgnoreCase(sister.pseudoStoreId)) {
                entry.sisterPseudoId = sister.sisterPseudoId;
                entry.sisterStoreId = sister.sisterStoreId;
            }
        }

        ApplicationDatabaseAdapter adapter = ApplicationDatabaseAdapter.getInstance();
        ContentValues values = new ContentValues();
        values.put("sister_pseudo_id", currentStore.sisterPseudoId);
        values.put("sister_store_id", currentStore.sisterStoreId);
        // Only the sister columns of currentStore's row are written; an absent row is not created.
        adapter.database.update("STORES", values, "pseudo_id=?", new String[] { String.valueOf(currentStore.pseudoStoreId) });
    }

}
