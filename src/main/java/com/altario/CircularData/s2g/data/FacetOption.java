/*
 * Holds one filter option's name and value, both set by its constructor.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

public class FacetOption implements Serializable {
    public String name;
    public String value;

    public FacetOption(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
