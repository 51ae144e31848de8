/*
 * Holds one serializable key and value string pair.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

public class ShoppingListData implements Serializable {
    public String key;
    public String value;

    public ShoppingListData() {
    }
}
