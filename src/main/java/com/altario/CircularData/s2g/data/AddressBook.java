/*
 * Holds a labelled list of addresses and the id of the primary one.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressBook implements Serializable {
    public String primaryAddressId;
    public String label;
    public ArrayList<Address> addresses;
}
