/*
 * Groups named filter options under a facet name.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Facet implements Serializable {
    public String name;
    public ArrayList<FacetOption> options;
}
