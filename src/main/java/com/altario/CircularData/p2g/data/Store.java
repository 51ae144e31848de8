/*
 * Plain data holder with public fields and no checks.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Store as read from the store web services and the local STORES table. It is passed between
 * screens in Intents and Bundles, so it is Serializable.
 */
public class Store implements Serializable {
    public String chainId;
    public String storeId;
    public String pseudoStoreId;
    public String name;
    public String address;
    public String city;
    public String state;
    public String postalCode;
    public String phone;
    public String hours;
    public double distance;
    public double latitude;
    public double longitude;
    /**
     * Only the declared type is List, so the list actually assigned and its MwgService elements
     * must be Serializable for the Store to be put in an Intent or Bundle.
     */
    public List<MwgService> mwgServices;
    public ArrayList<String> storeServices;
    public boolean isShop2Gro;
    public boolean isSisterStore;
    /** True for a store that is itself another store's online sister store. */
    public boolean isSister;
    public String sisterPseudoId;
    public String sisterStoreId;
}
