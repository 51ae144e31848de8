/*
 * Holds a fulfillment type string with its list of district options.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Fulfillment implements Serializable {
    public String type;
    public ArrayList<DistrictOption> districts;
}
